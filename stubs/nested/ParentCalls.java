/*
 * Calls the platform ViewParent directly, without ViewParentCompat's NestedScrollingParent2
 * routing or its AbstractMethodError catch.
 */
package nested;

import android.view.View;
import android.view.ViewParent;

/**
 * Stand-in for the androidx ViewParent compatibility calls under their shrunk name: each passes the
 * nested-scroll event to the platform parent.
 */
public final class ParentCalls {
    private ParentCalls() {
    }

    public static void onNestedPreScroll(ViewParent parent, View target, int dx, int dy, int[] consumed) {
        parent.onNestedPreScroll(target, dx, dy, consumed);
    }

    public static boolean onNestedPreFling(ViewParent parent, View target, float velocityX, float velocityY) {
        return parent.onNestedPreFling(target, velocityX, velocityY);
    }

    public static void onNestedScroll(ViewParent parent, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }
}
