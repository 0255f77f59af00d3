package widget;

import android.view.View;

import menu.MenuHolder;
import menu.MenuPopup;

/**
 * Stand-in for the androidx action-menu presenter under its shrunk name: its menu, the view the
 * overflow opens from, the open overflow popup and the pending open request.
 */
public class MenuPresenter {
    public MenuHolder menu;
    public View menuView;
    public MenuPopup overflowPopup;
    public Object pendingOpen;
}
