package app.game;

/**
 * Same shape as BillingState, but a distinct type.
 */
public final class BillingStatus {
    public int typeId;
    public int owner;
    public int cell;
    public Layout stats;
}
