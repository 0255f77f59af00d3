package n;

import android.app.Notification;

/**
 * Stand-in for the androidx notification-compat API 20 helper (shrunk name n.a_2): each call sets
 * one property of the builder.
 */
public final class a_2 {
    private a_2() {
    }

    public static void g(Notification.Builder builder, String groupKey) {
        builder.setGroup(groupKey);
    }

    public static void h(Notification.Builder builder, boolean groupSummary) {
        builder.setGroupSummary(groupSummary);
    }

    public static void i(Notification.Builder builder, boolean localOnly) {
        builder.setLocalOnly(localOnly);
    }

    public static void j(Notification.Builder builder, String sortKey) {
        builder.setSortKey(sortKey);
    }
}
