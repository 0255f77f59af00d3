/*
 * Builds the "SC" notification channel, id sc_channel_01, at default importance, and
 * NotificationChannel needs API 26.
 */
package app.game;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public abstract class NotificationChannels {
    public NotificationChannels() {
    }

    public static NotificationChannel createScChannel() {
        CharSequence channelName = "SC";
        String channelId = "sc_channel_01";

        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
