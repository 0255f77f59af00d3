/*
 * Plain layout settings that copyFrom copies field by field, plus a static test on a code pair.
 */
package app.game;

public final class Layout {
	public int marginTop;
	public int marginLeft;	
	public int minWidth;
	public int minHeight;
	public int maxWidth;
	public int paddingRight;
	public int paddingLeft;
	public int paddingTop;
	public int paddingBottom;
	public int visibility = 0;
	public boolean clickable;
	public int gravity;
    
    /**
     * 41 is 1 | 8 | 32. Codes 1, 8 and 32 first need a matching h, then c passes if it shares a
     * bit with 41 or h >= 4. Example: c = 8, h = 3 gives true.
     */
    public final static boolean isAcceptable(int c, int h) {
        if (c == 1 && h != 2)
            return false;

        if ((c == 32 || c == 8) && h != 1 && h != 3)
            return false;
        
        return (c & 41) != 0 || h >= 4;
    }

	public final void copyFrom(Layout src) {
		this.gravity = src.gravity;
		this.paddingLeft = src.paddingLeft;
		this.paddingTop = src.paddingTop;
		this.paddingRight = src.paddingRight;
		this.paddingBottom = src.paddingBottom;
		this.marginLeft = src.marginLeft;
		this.marginTop = src.marginTop;
		this.visibility = src.visibility;
		this.clickable = src.clickable;
		this.minWidth = src.minWidth;
		this.minHeight = src.minHeight;
		this.maxWidth = src.maxWidth; 
	}
}
