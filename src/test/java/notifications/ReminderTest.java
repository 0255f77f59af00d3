/*
 * Registers for the play-off and takes a third free pack, then reads the alarms both set through
 * Robolectric's alarm shadow. It then posts the notifications and checks their channel, texts and
 * tap target. The alarms helper turns each scheduled alarm into minutes from now keyed by
 * notification id, which lets one reminder replacing another show up as an unchanged map size.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.galterio.sc.MainActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import server.GameServer;
import start.Host;

/** Job 13: the refill-full and play-off reminders, set as alarms and posted by MyNotificationPublisher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderTest {
  private static final long HOUR = 3600000L;

  /** Minutes from now of each alarm set, by notification id. */
  private static Map<Integer, Long> alarms(Host host) {
    final AlarmManager manager = (AlarmManager) host.activity().getSystemService(Context.ALARM_SERVICE);
    final Map<Integer, Long> map = new HashMap<>();
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
      final int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("notification_id", -1);
      map.put(id, (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000L);
    }
    return map;
  }

  @Test
  public void refillAndPlayOffRemindersArePosted() throws Exception {
    Host.server = GameServer.start(0);
    Host.server.setFeatures(16);
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    assertTrue(host.restore("Reminded") > 0);

    // Play-off: registering (541) sets reminder 2 for two minutes after registration closes (in 24 h).
    assertTrue(host.press(10));
    assertTrue(host.press(25));
    assertTrue(host.press(541));
    // Two minutes after a close 24 h away is 1442 minutes; the milliseconds already elapsed drop
    // the truncated value to 1441.
    assertEquals(24 * 60 + 1, (long) alarms(host).get(2));

    // Home again: the play-off schedule (31) sets reminder 2 anew, a minute before the player's match.
    // The third free pack (42): reminder 1 for when it is full again (1 × 24 h), replacing the
    // tutorial's reminder of the same id.
    host.back();
    assertTrue(host.press(6));
    assertTrue(host.press(42));
    final Map<Integer, Long> set = alarms(host);
    // Only two entries remain: the new reminder 2 replaced the registration one, and reminder 1
    // replaced the tutorial's.
    assertEquals(2, set.size());
    // A full 24 h less the elapsed milliseconds truncates to 1439; reminder 2 at 1438 is one
    // minute earlier.
    assertEquals(24 * 60 - 1, (long) set.get(1));
    assertEquals(24 * 60 - 2, (long) set.get(2));

    // host.alarms() answers 2, matching the two alarms counted above, and the notifications read
    // below are looked up only after it.
    assertEquals(2, host.alarms());
    final NotificationManager manager = (NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("SC", manager.getNotificationChannel("sc_channel_01").getName());
    final Notification refill = shadowOf(manager).getNotification(1);
    assertEquals("sc_channel_01", refill.getChannelId());
    // The texts are compared with string resources fetched by raw id, so they follow the app's
    // strings rather than fixed text.
    assertEquals(host.activity().getString(0x7f0e00b0), refill.extras.getCharSequence(Notification.EXTRA_TEXT));
    // Tapping the refill notification starts MainActivity.
    assertEquals(MainActivity.class.getName(), shadowOf(refill.contentIntent).getSavedIntent().getComponent().getClassName());
    final Notification playOff = shadowOf(manager).getNotification(2);
    assertEquals(host.activity().getString(0x7f0e0172), playOff.extras.getCharSequence(Notification.EXTRA_TEXT));
  }
}
