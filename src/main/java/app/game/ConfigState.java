package app.game;

import java.util.ArrayList;

public abstract class ConfigState {

    public static final ArrayList completedQueue;

    public static final ArrayList pendingQueue;

    public static String cachedKey;

    public static int errorCode;

    public static int maxRetries;

    public static int retryCount;

    public static long lastUpdate;

    public static long nextUpdate;

    public static long timeoutMillis;

    static {
        completedQueue = new ArrayList();
        pendingQueue = new ArrayList();
        // Default timeout is 120000 ms, which is two minutes. Both queues are final and never
        // replaced.
        timeoutMillis = 120000;
    }

}
