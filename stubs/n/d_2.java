package n;

import android.app.Notification;

/**
 * Stand-in for the androidx notification-compat API 24 helper (shrunk name n.d_2).
 */
public final class d_2 {
    private d_2() {
    }

    public static void e(Notification.Builder builder, CharSequence[] remoteInputHistory) {
        builder.setRemoteInputHistory(remoteInputHistory);
    }
}
