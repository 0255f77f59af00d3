/*
 * Plain holder for one battle event. Each instance gets its own empty target list when it is
 * constructed, so targets can be appended at once without a null check. Numeric fields left unset
 * stay 0, and layout stays null.
 */
package app.game;

import java.util.ArrayList;

/**
 * One battle event from a server reply, filled field by field by GameClient.parseGameState and
 * played one at a time from BattleManager.waveEvents. Which fields a type carries depends on the
 * type; the ones it does not carry stay 0, the list stays empty and layout stays null.
 */
public final class BattleEvent {
    /** Event kind 1..28; 0 ends the list in a reply, and 10 (rebuild) is only added locally. */
    public int type;
    /**
     * The acting unit as a slot code, with bit 16 for the right side (0 or less for none). The
     * end event (11) carries its result here instead.
     */
    public int primary;
    /** The amount, or the slot code of the unit an event of type 15, 18 or 23 places. */
    public int secondary;
    /** A second amount (types 2 and 5), or the unit's type id (types 15, 18 and 23). */
    public int tertiary;
    /** The owner of the unit an event of type 15, 18 or 23 places. */
    public int quaternary;
    /** Slot codes of the target units, each with bit 16 for the right side. */
    public final ArrayList<Integer> values;
    /** Stats of the unit an event of type 15, 18 or 23 places. */
    public Layout layout;

    public BattleEvent() {
        // values is final and created only here, so reusing an event means clearing this list, not
        // replacing it.
        this.values = new ArrayList<>();
    }
}
