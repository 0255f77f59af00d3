/*
 * Plain holder pairing one card type id with its net count change.
 */
package app.game;

/**
 * A pending shop change: the net number of cards of one type bought (positive) or sold
 * (negative) since the shop opened.
 */
public final class InventoryDelta {

    public int typeId;

    public int delta;

}
