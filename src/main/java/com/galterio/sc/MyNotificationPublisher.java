/*
 * Shows a notification carried inside a broadcast. On Android O and newer it first registers the
 * channel from NotificationChannels, which must exist before posting, then posts the notification
 * extra under notification_id, which defaults to 0 when missing.
 */
package com.galterio.sc;

import app.game.NotificationChannels;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MyNotificationPublisher extends BroadcastReceiver
{
    public static final int UNUSED_FLAG = 0;

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager.createNotificationChannel(NotificationChannels.createScChannel());
        }

        Notification notification = (Notification) intent.getParcelableExtra("notification");
        int notificationId = intent.getIntExtra("notification_id", 0);

        notificationManager.notify(notificationId, notification);
    }
}
