/*
 * A mutable box for one String, so several holders can share it and see a replacement.
 */
package app.render;

/**
 * Holds one string.
 */
public final class Holder {
  public String value;
}
