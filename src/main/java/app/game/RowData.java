/*
 * Plain holder for one play-off match. For example, flags 0x21 means the host won (low bits 1) and
 * the guest's result bit 0x20 is set.
 */
package app.game;

/**
 * The player's own play-off match (reply 31). The low four bits of flags hold the winner (1 the
 * host, 2 the guest); bits 0x10 and 0x20 mark the host's or the guest's result. startTime is in
 * server milliseconds, and id is sent back as playoff_id.
 */
public final class RowData {

    public int id;

    public int flags;

    public int result;

    public int hostId;

    public String topText;

    public int guestId;

    public String bottomText;

    public int topValue;

    public int bottomValue;

    public long startTime;

    public String title;

}
