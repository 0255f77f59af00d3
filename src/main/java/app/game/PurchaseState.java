/*
 * Mutable purchase state: its list is created once and never replaced, its ints start at 0, and
 * helper starts null.
 */
package app.game;

import java.util.ArrayList;

public final class PurchaseState {
    public int count;

    public final ArrayList purchases;
    public int start;
    public int end;
    public int index;
    public int state;
    public Layout helper;

    public PurchaseState() {
        purchases = new ArrayList();
        this.start = 0;
        this.end = 0;
        this.index = 0;
        this.state = 0;
        this.helper = null;
    }
}
