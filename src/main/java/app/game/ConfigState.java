package app.game;

import java.util.ArrayList;

public abstract class ConfigState {

    public static final ArrayList completedQueue;

    public static final ArrayList pendingQueue;

    public static String rulesText;

    public static int errorCode;

    public static int requiredLevel;

    public static int entryFee;

    public static long playOffStart;

    public static long registrationEnd;

    public static long matchDuration;

    static {
        completedQueue = new ArrayList();
        pendingQueue = new ArrayList();
        // Default match duration is 120000 ms, which is two minutes. Both queues are final and never
        // replaced.
        matchDuration = 120000;
    }

}
