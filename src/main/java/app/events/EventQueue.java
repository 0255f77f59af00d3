/*
 * Writes in-app billing errors to the Android log under the tag IabHelper. The level field is only
 * stored by the constructor and is never read here.
 */
package app.events;

import android.util.Log;

/**
 * The billing logger. level is the android.util.Log priority it was made with (7 is ASSERT, so no
 * debug messages); errors are always written.
 */
public final class EventQueue {
    public final int level;

    public EventQueue(int level) {
        this.level = level;
    }

    public static void logError(String message) {
        Log.e("IabHelper", "In-app billing error: " + message);
    }
}
