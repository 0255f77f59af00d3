/*
 * Static-only conversions. All four subtract one, so code 1 maps to 0 and code 0 to -1, with no
 * range check.
 */
package app.util;

/**
 * The shrinker's enum helpers: each maps a 1-based enum code to its ordinal, x - 1.
 */
public final class ItemType {
  private ItemType() {}

  public static int categoryOf(int code) {
    return code - 1;
  }

  public static int resolveState(int code) {
    return code - 1;
  }

  public static int fromCode(int code) {
    return code - 1;
  }

  public static int ordinal(int code) {
    return code - 1;
  }
}
