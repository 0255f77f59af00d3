package tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.Piece;
import com.galterio.sc.R;
import game.Settings;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import start.Host;

/** Job 3 from the start: a new player's tutorial, its reminder, and the starter cards (request 25). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPlayerTutorialTest {
  @Test
  public void tutorialLeadsToTheStarterCardsAndPostsItsReminder() throws Exception {
    final long before = System.currentTimeMillis();
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);

    // Step 1 spoke and moved on to 2; it set the 24 h reminder alarm.
    assertEquals(2, Settings.tutorialStep);
    assertTrue(Host.bubbleShown());
    final AlarmManager manager = (AlarmManager) host.activity().getSystemService(Context.ALARM_SERVICE);
    final List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(manager).getScheduledAlarms();
    assertEquals(1, alarms.size());
    final long due = alarms.get(0).getTriggerAtMs() - before;
    assertTrue("due in " + due, due >= 86_400_000L && due < 86_400_000L + 120_000L);

    // Taps go through steps 2 and 3; step 3 hides the bubble and adds the start button (id 2).
    host.tap(200, 1700);
    assertEquals(3, Settings.tutorialStep);
    host.tap(200, 1700);
    assertNull(Settings.messageSprite);
    assertTrue(host.press(2));
    host.frames(60);

    // Request 25 dealt the starter cards face down; step 11 points at the first and waits at 21.
    assertEquals(512, ActionDispatcher.columnCount);
    assertEquals(21, Settings.tutorialStep);
    assertEquals(7, BattleManager.units.size());
    final Piece first = (Piece) BattleManager.units.get(0);
    assertEquals(101, first.typeId);
    assertNotNull(Settings.pointerEffect);

    // Tapping it turns it over and starts the card walk-through (step 22) with its bubble.
    host.tap(200, 1700);
    host.tap(540, 960);
    host.frames(40);
    assertEquals(22, Settings.tutorialStep);
    assertTrue(Host.bubbleShown());
    assertNull(ActionDispatcher.findButtonById(15));

    // The reminder, when due, is the tutorial's notification.
    assertEquals(1, host.alarms());
    assertEquals(1, host.notifications().size());
    assertTrue(host.notifications().get(0).endsWith(host.activity().getString(R.string.notif_daily)));
  }
}
