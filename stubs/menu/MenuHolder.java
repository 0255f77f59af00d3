package menu;

/**
 * Stand-in for the androidx menu builder under its shrunk name: callbackHolder.value is the menu
 * view its callback reports to.
 */
public class MenuHolder {
    public CallbackHolder callbackHolder;

    /** Holds the object a menu reports its events to. */
    public static class CallbackHolder {
        public Object value;
    }
}
