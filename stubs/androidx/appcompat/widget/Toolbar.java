/*
 * Holds only fields; androidx's Toolbar is a full ViewGroup.
 */
package androidx.appcompat.widget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for androidx Toolbar under its shrunk member names: a is its menu view, G the helper
 * that lists the menu providers.
 */
public class Toolbar {
    public ActionMenuView a;
    public final MenuProviders G = new MenuProviders();

    /** The menu providers added to the toolbar. */
    public static class MenuProviders {
        public final List a = new CopyOnWriteArrayList();
    }
}
