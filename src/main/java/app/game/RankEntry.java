/*
 * Plain data row for one battle in a games list. It holds fields only, so the order in which rows
 * are filled and shown is decided by callers.
 */
package app.game;

/**
 * One row of a games list (replies 13 and 18): a battle between a top and a bottom player, each
 * with name, clan tag and badge count. playerId is the battle id sent back to watch or replay it.
 * lastSeen is in server milliseconds; 0 marks a special row.
 */
public final class RankEntry {

    public int playerId;

    public String topName;

    public String topTag;

    public int topCount;

    public String bottomName;

    public String bottomTag;

    public int bottomCount;

    public long lastSeen;

}
