package widget;

import android.graphics.Typeface;

/**
 * Stand-in for the androidx API 28 typeface helper under its shrunk name.
 */
public final class TypefaceHelper {
    private TypefaceHelper() {
    }

    /** The family of typeface at the given weight (API 28 and up), italic or not. */
    public static Typeface create(Typeface typeface, int weight, boolean italic) {
        return Typeface.create(typeface, weight, italic);
    }
}
