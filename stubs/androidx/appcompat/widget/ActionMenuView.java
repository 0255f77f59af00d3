/*
 * Only two fields here; androidx's ActionMenuView is a LinearLayoutCompat view.
 */
package androidx.appcompat.widget;

import widget.MenuPresenter;
import widget.ToolbarMenuListener;

/**
 * Stand-in for androidx ActionMenuView under its shrunk member names: s is its presenter, t the
 * listener of the toolbar that holds it.
 */
public class ActionMenuView {
    public MenuPresenter s;
    public ToolbarMenuListener t;
}
