package n;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

/**
 * Stand-in for the androidx notification-compat API 21 helper (shrunk name n.b_2): each call sets
 * one property of the builder.
 */
public final class b_2 {
    private b_2() {
    }

    public static void a(Notification.Builder builder, String person) {
        builder.addPerson(person);
    }

    public static void b(Notification.Builder builder, String category) {
        builder.setCategory(category);
    }

    public static void c(Notification.Builder builder, int color) {
        builder.setColor(color);
    }

    public static void d(Notification.Builder builder, Notification publicVersion) {
        builder.setPublicVersion(publicVersion);
    }

    public static void e(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes) {
        builder.setSound(sound, audioAttributes);
    }

    public static void f(Notification.Builder builder, int visibility) {
        builder.setVisibility(visibility);
    }
}
