package app.game;

public final class DisplayInfo {

    public final Bounds bounds;

    public final BadgeCounts options;

    public String description;

    public String title;

    public int top;

    public int left;

    public int type;
	
	/**
	 * Bounds and options are final, created here, and never null.
	 */
	public DisplayInfo() {
		bounds = new Bounds();
		options = new BadgeCounts();
	}
   
}
