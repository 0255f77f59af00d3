package app.game;

/**
 * Plain mutable holder: ints start at 0 and helper at null.
 */
public final class BillingState {
    public int responseCode;
    public int requestCode;
    public int state;
    public Layout helper;
}
