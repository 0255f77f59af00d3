package app.game;

import java.util.ArrayList;

/**
 * Static session holder. The history list is created at class load and never replaced.
 */
public abstract class SessionState {

    public static final ArrayList history;

    public static long startMillis;

    public static long totalMillis;

    public static long lastMillis;

    public static long endMillis;

    public static int sessionCount;

    public static String userEmail;

    public static String userName;

    public static String userToken;

    static {
        history = new ArrayList();
    }

}
