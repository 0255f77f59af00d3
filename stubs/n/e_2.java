package n;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the androidx notification-compat API 26 helper (shrunk name n.e_2): a makes a
 * builder for a channel, the others set one property each.
 */
public final class e_2 {
    private e_2() {
    }

    public static Notification.Builder a(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void b(Notification.Builder builder, int badgeIconType) {
        builder.setBadgeIconType(badgeIconType);
    }

    public static void d(Notification.Builder builder, int groupAlertBehavior) {
        builder.setGroupAlertBehavior(groupAlertBehavior);
    }

    public static void e(Notification.Builder builder, CharSequence settingsText) {
        builder.setSettingsText(settingsText);
    }

    public static void f(Notification.Builder builder, String shortcutId) {
        builder.setShortcutId(shortcutId);
    }

    public static void g(Notification.Builder builder, long timeoutMs) {
        builder.setTimeoutAfter(timeoutMs);
    }
}
