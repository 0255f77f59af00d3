package app.game;

import java.util.ArrayList;

/**
 * Static holder of the league info. The history list is created at class load and never replaced.
 */
public abstract class SessionState {

    public static final ArrayList history;

    public static long leagueStart;

    public static long totalMillis;

    public static long lastMillis;

    public static long leagueEnd;

    public static int leaguePlace;

    public static String userEmail;

    public static String leagueName;

    public static String leagueRules;

    static {
        history = new ArrayList();
    }

}
