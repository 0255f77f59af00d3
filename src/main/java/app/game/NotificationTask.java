/*
 * Schedules a local notification. run builds a Notification showing the app name and the message,
 * then sets a one-shot wake-up alarm that, delayMs later, sends a broadcast to
 * MyNotificationPublisher carrying the notification and its id. A Notification.Builder is filled
 * from a mostly blank Notification object, with branches by API level for the channel, extras and
 * people. The same notificationId is the request code of both pending intents, so scheduling again
 * with an id already in use replaces the earlier alarm, while distinct ids run side by side. run
 * reads Game.activity, which has to be set before it executes.
 */
package app.game;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.render.Game;

import com.galterio.sc.MainActivity;
import com.galterio.sc.MyNotificationPublisher;
import com.galterio.sc.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class NotificationTask implements Runnable {
    public final String message;
    public final int notificationId;
    public final long delayMs;
    public NotificationTask(int notificationId, long delayMs, String messageText) {
        this.message = messageText;
        this.notificationId = notificationId;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        MainActivity context = Game.activity;
        // persons and invisibleActions start empty and nothing in run adds to them, so every block
        // below that would handle one of their entries is skipped.
        ArrayList actions = new ArrayList();
        ArrayList persons = new ArrayList();
        ArrayList invisibleActions = new ArrayList();
        // A fresh Notification serves only as a source of values. Apart from when,
        // audioStreamType, icon and the auto-cancel flag set here, its fields keep their defaults
        // and are copied into the builder below.
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList people = new ArrayList();
        notification.icon = 2131492864;
        String appName = Game.activity.getString(R.string.app_name);
        CharSequence contentTitle = appName;
        // Title and text are cut to their first 5120 characters; a 6000-character message, for
        // example, is shown as characters 0 through 5119.
        if (contentTitle != null && appName.length() > 5120) {
            contentTitle = appName.subSequence(0, 5120);
        }

        String messageText = this.message;
        CharSequence contentText = messageText;
        if (contentText != null && messageText.length() > 5120) {
            contentText = messageText.subSequence(0, 5120);
        }

        // Auto-cancel is the only flag set. The flag tests below therefore give setOngoing(false),
        // setOnlyAlertOnce(false), setAutoCancel(true) and false as the high-priority argument to
        // setFullScreenIntent, so a tap on the notification removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        int flags;
        // From API 31 a PendingIntent has to declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_CANCEL_CURRENT drops any matching pending intent before the new one is made.
        // Both pending intents below use these flags.
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        Intent launchIntent = new Intent(Game.activity, MainActivity.class);
        int id = this.notificationId;
        // Tapping the notification starts MainActivity. The request code keeps the intents for
        // different ids apart, because intent extras are ignored when pending intents are matched.
        PendingIntent contentIntent = PendingIntent.getActivity(Game.activity, id, launchIntent, flags);
        Bundle legacyExtras = new Bundle();
        Notification.Builder builder;
        // From API 26 a notification needs a channel, here "sc_channel_01", so that branch builds
        // with the context and channel id; older versions use the plain builder constructor.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = n.e_2.a(context, "sc_channel_01");
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                .setContentTitle(contentTitle).setContentText(contentText).setContentInfo(null).setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0).setProgress(0, 0, false);
        if (Build.VERSION.SDK_INT < 23) {
            builder.setLargeIcon((Bitmap) null);
        } else {
            n.c.b(builder, null);
        }

        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
        // The action list is always empty, so this never throws.
        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next().getClass();
            throw new ClassCastException();
        }

        builder.setShowWhen(true);
        n.a_2.i(builder, false);
        n.a_2.g(builder, null);
        n.a_2.j(builder, null);
        n.a_2.h(builder, false);
        n.b_2.b(builder, null);
        n.b_2.c(builder, 0);
        n.b_2.f(builder, 0);
        n.b_2.d(builder, null);
        n.b_2.e(builder, notification.sound, notification.audioAttributes);
        // Below API 28, people are passed to the builder as strings. With persons empty, no URIs
        // are gathered, and people is rebuilt from whatever merged holds.
        if (Build.VERSION.SDK_INT < 28) {
            int personCount = persons.size();
            ArrayList personUris = new ArrayList(personCount);
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }

            int uriCount = personUris.size();
            int capacity = people.size() + uriCount;
            k.c merged = new k.c(capacity);
            merged.addAll(personUris);
            merged.addAll(people);
            people = new ArrayList(merged);
        }

        if (!people.isEmpty()) {
            Iterator peopleIterator = people.iterator();
            while (peopleIterator.hasNext()) {
                n.b_2.a(builder, (String) peopleIterator.next());
            }
        }

        Bundle extras;
        // invisibleActions is empty, so extras ends up null and legacyExtras stays an empty
        // Bundle; the branch that fills the car extension bundles is not taken.
        if (invisibleActions.size() > 0) {
            extras = new Bundle();
            Bundle carExtensions = extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }

            Bundle legacyCarExtensions = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                Integer.toString(0);
                if (invisibleActions.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }

            carExtensions.putBundle("invisible_actions", invisibleBundle);
            legacyCarExtensions.putBundle("invisible_actions", invisibleBundle);
            extras.putBundle("android.car.EXTENSIONS", carExtensions);
            legacyExtras.putBundle("android.car.EXTENSIONS", legacyCarExtensions);
        } else {
            extras = null;
        }

        // From API 24, extras are set on the builder here. Below that they are set just before
        // build instead.
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setExtras(extras);
            n.d_2.e(builder, null);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            n.e_2.b(builder, 0);
            n.e_2.e(builder, null);
            n.e_2.f(builder, null);
            n.e_2.g(builder, 0L);
            n.e_2.d(builder, 0);
            // The channel id is a non-empty literal, so on API 26 and later sound, defaults,
            // lights and vibration are always cleared on the builder, and alerting follows the
            // channel's own settings.
            if (!TextUtils.isEmpty("sc_channel_01")) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }

        if (Build.VERSION.SDK_INT >= 28) {
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
        }

        if (Build.VERSION.SDK_INT >= 29) {
            n.f_2.a(builder, true);
            n.f_2.b(builder, null);
        }

        // The two newer branches build the same way; only below API 24 is legacyExtras set on the
        // builder first.
        Notification builtNotification;
        if (Build.VERSION.SDK_INT >= 26) {
            builtNotification = builder.build();
        } else if (Build.VERSION.SDK_INT >= 24) {
            builtNotification = builder.build();
        } else {
            builder.setExtras(legacyExtras);
            builtNotification = builder.build();
        }

        Intent publisherIntent = new Intent(Game.activity, MyNotificationPublisher.class);
        publisherIntent.putExtra("notification_id", id);
        publisherIntent.putExtra("notification", builtNotification);
        // The broadcast carries the built notification as a parcelable extra under "notification"
        // and its id under "notification_id". With the same request code and flags as above, it
        // replaces any pending broadcast already made for that id.
        PendingIntent broadcast = PendingIntent.getBroadcast(Game.activity, id, publisherIntent, flags);

        // The trigger time is wall-clock time: with a delayMs of 3600000, the alarm is due one
        // hour after run executes, not one hour after the task was constructed.
        long triggerAt = System.currentTimeMillis() + delayMs;
        AlarmManager alarmManager = (AlarmManager) Game.activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes a sleeping device. For apps targeting API 19 or later, set is inexact,
        // so delivery can come somewhat after triggerAt. An alarm set with a pending intent equal
        // to one already scheduled cancels the earlier alarm first.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, broadcast);
    }
}
