package widget;

import android.graphics.Typeface;

/**
 * Stand-in for the androidx text-view helper's font state under its shrunk name: whether an async
 * font may still be applied, the typeface it got, and the style to set it with.
 */
public class TextViewState {
    public boolean applied;
    public Typeface typeface;
    public int style;
}
