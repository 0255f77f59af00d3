package app.game;

/**
 * Same fields as BillingState, but a distinct type.
 */
public final class BillingStatus {
    public int responseCode;
    public int requestCode;
    public int state;
    public Layout helper;
}
