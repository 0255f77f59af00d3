/*
 * An id paired with text; GameProfile serializes lists of these.
 */
package app.game;

public final class StringEntry {

    public int id;

    public String text;

}
