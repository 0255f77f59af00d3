package util;

import android.util.Log;

/**
 * Stand-in for the billing library's debug logger under its shrunk name.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void error(String message) {
        Log.e("DebugLog", message);
    }
}
