package nested;

import android.view.View;

/**
 * Stand-in for the androidx nested-scrolling parent that reports what it consumed of the child's
 * unconsumed scroll, under its shrunk name.
 */
public interface ConsumingScrollingParent extends TypedScrollingParent {
    /** Adds the distance the parent consumed to consumed. */
    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
