/*
 * Its onNestedPreScroll takes no target View, unlike NestedScrollingParent2's
 * onNestedPreScroll(target, dx, dy, consumed, type).
 */
package nested;

import android.view.View;

/**
 * Stand-in for the androidx nested-scrolling parent that is told the input type (0 touch,
 * 1 fling), under its shrunk name.
 */
public interface TypedScrollingParent {
    /** The parent takes what it wants of dx and dy before the child scrolls, writing it to consumed. */
    void onNestedPreScroll(int dx, int dy, int[] consumed, int type);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
}
