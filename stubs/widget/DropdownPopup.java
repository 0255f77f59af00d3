package widget;

import android.view.View;

import menu.MenuPopup;

/**
 * Stand-in for the androidx overflow dropdown popup under its shrunk name: it opens at its anchor
 * view.
 */
public class DropdownPopup extends MenuPopup {
    public View anchorView;
    private boolean showing;

    @Override
    public boolean isShowing() {
        return this.showing;
    }

    /** Opens the popup at the anchor view, moved by x and y; nothing happens without an anchor. */
    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        // Only sets a flag, ignoring all arguments, unlike androidx.
        if (this.anchorView != null) {
            this.showing = true;
        }
    }
}
