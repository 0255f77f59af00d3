/*
 * Static turn state for two slots, compared against BattleManager.playerState.playerId; leftSlot
 * and rightSlot must be set before any method runs.
 */
package app.game;

import java.util.ArrayList;

public abstract class PlayerTurns {

    public static int counter;

    public static int battleFlags;

    public static int currentId;

    public static int rightId;

    public static final ArrayList slots;

    public static ItemInfo leftSlot;

    public static ItemInfo rightSlot;

    static {
        slots = new ArrayList();
    }

    public static boolean isActive() {
        return leftSlot.playerId == BattleManager.playerState.playerId
                || rightSlot.playerId == BattleManager.playerState.playerId;
    }

    /**
     * False on the local player's own turn; otherwise true if the local player holds a slot or
     * currentId is the right slot's player.
     */
    public static boolean isMoving() {
        if (currentId == BattleManager.playerState.playerId)
            return false;

        return leftSlot.playerId == BattleManager.playerState.playerId
                || rightSlot.playerId == BattleManager.playerState.playerId
                || currentId == rightSlot.playerId;
    }

    public static boolean isOwnedBy(int id) {
        return (rightSlot.playerId != BattleManager.playerState.playerId ? rightSlot
                : leftSlot).playerId == id;
    }

    /**
     * With the local player in a slot, first gives the other slot and false gives the local one;
     * with neither, first gives rightSlot.
     */
    public static ItemInfo pickSlot(boolean first) {
        return rightSlot.playerId == BattleManager.playerState.playerId ? (first ? leftSlot
                : rightSlot) : (first ? rightSlot : leftSlot);
    }

}
