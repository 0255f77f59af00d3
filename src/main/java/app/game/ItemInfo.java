package app.game;

/**
 * PlayerTurns compares kind against BattleManager.playerState.playerId to tell slots apart.
 */
public final class ItemInfo {
    public int count;
	
    public int kind;
	
    public String value;
	
    public String detail;
    
    public String name;
	
    public boolean selected;
}
