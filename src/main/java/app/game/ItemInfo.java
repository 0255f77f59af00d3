package app.game;

/**
 * PlayerTurns compares playerId against BattleManager.playerState.playerId to tell slots apart.
 */
public final class ItemInfo {
    public int count;
	
    public int playerId;
	
    public String value;
	
    public String detail;
    
    public String name;
	
    public boolean selected;
}
