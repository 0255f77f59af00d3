package app.game;

public final class DisplayInfo {

    public final Bounds stats;

    public final BadgeCounts badgeCounts;

    public String description;

    public String title;

    public int level;

    public int playerId;

    public int rank;
	
	/**
	 * stats and badgeCounts are final, created here, and never null.
	 */
	public DisplayInfo() {
		stats = new Bounds();
		badgeCounts = new BadgeCounts();
	}
   
}
