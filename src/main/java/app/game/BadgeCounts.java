/*
 * Plain holder of a player's nine counters with no logic of its own, so the order and meaning of
 * the fields depend entirely on the code that fills and reads them.
 */
package app.game;

/**
 * Nine medal and match counters of a player, read by GameClient.parseMatchStats in this order.
 * The profile page shows them with the success rate and the score (500 for a first place, 200
 * for a second, 100 for a third or a bonus first place, 1 for each success).
 */
public final class BadgeCounts {

    public int attempts;

    public int successes;

    public int bestStreak;

    public int firstPlaces;

    public int secondPlaces;

    public int thirdPlaces;

    public int bonusAttempts;

    public int bonusSuccesses;

    public int bonusFirstPlaces;

}
