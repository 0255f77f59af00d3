package menu;

/**
 * Stand-in for the androidx menu popup base class under its shrunk name.
 */
public abstract class MenuPopup {
    public abstract boolean isShowing();
}
