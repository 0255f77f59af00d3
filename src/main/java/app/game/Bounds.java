/*
 * Holds four public int edges with no ordering checks between them.
 */
package app.game;

public final class Bounds {

    public int top;

    public int left;

    public int right;

    public int bottom;

}
