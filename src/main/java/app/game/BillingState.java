package app.game;

/**
 * Plain mutable holder: ints start at 0 and stats at null.
 */
public final class BillingState {
    public int typeId;
    public int count;
    public int maxCount;
    public Layout stats;
}
