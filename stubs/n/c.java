package n;

import android.app.Notification;
import android.graphics.drawable.Icon;

/**
 * Stand-in for the androidx notification-compat API 23 helper (shrunk name n.c).
 */
public final class c {
    private c() {
    }

    public static void b(Notification.Builder builder, Icon largeIcon) {
        builder.setLargeIcon(largeIcon);
    }
}
