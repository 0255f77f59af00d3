/*
 * Unlike androidx NestedScrollView, it is a plain FrameLayout that neither scrolls nor takes part
 * in nested scrolling.
 */
package androidx.core.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx NestedScrollView: the scrolling view whose nested scrolls the billing
 * helper dispatches (only its place in the window is read).
 */
public class NestedScrollView extends FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }
}
