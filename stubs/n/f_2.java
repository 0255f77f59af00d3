package n;

import android.app.Notification;

/**
 * Stand-in for the androidx notification-compat API 29 helper (shrunk name n.f_2).
 */
public final class f_2 {
    private f_2() {
    }

    public static void a(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void b(Notification.Builder builder, Notification.BubbleMetadata bubbleMetadata) {
        builder.setBubbleMetadata(bubbleMetadata);
    }
}
