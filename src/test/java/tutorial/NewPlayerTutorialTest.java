/*
 * Plays a new player's path end to end through Host. Launch leaves the tutorial at step 2 with one
 * alarm about 24 h ahead; taps and button 2 then bring the starter cards, and turn() flips every
 * card. The deck tutorial and the battle tutorial follow until tutorialActive is false. Progress
 * is read from the static Settings fields (step, bubble, pointer), and alarms() fires the reminder
 * so its notification can be checked. read() and turn() tap the bubble point (200, 1700) with
 * capped retries, so a stuck step fails at the next assertion instead of looping.
 */
package tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.GameRenderer;
import app.game.Piece;
import battle.Battles;
import com.galterio.sc.R;
import game.Settings;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import start.Host;

/**
 * Job 3 from the start: a new player's tutorial, its reminder, the starter cards (request 25), the
 * deck tutorial and the battle tutorial of the first adventure (requests 1 and 14) to its end, and a second
 * battle once the training battle is won.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPlayerTutorialTest {
  @Test
  public void tutorialRunsFromTheStarterCardsThroughItsBattleAndPostsItsReminder() throws Exception {
    // Taken before launch, so the due time is measured from no later than when the alarm was set;
    // the window below allows 24 h plus up to two minutes for launch and frames.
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
    assertEquals(512, ActionDispatcher.currentScreen);
    assertEquals(21, Settings.tutorialStep);
    // The seven pieces are the dealt starter cards, the first of type 101.
    assertEquals(7, BattleManager.units.size());
    final Piece first = (Piece) BattleManager.units.get(0);
    assertEquals(101, first.typeId);
    assertNotNull(Settings.pointerEffect);

    // Tapping it turns it over and starts the card walk-through (step 22) with its bubble.
    host.tap(200, 1700);
    // The middle tap lands where step 11 points, on the first card.
    host.tap(540, 960);
    host.frames(40);
    assertEquals(22, Settings.tutorialStep);
    assertTrue(Host.bubbleShown());
    // Button 15 must not show yet; the loop below turns every card before pressing it.
    assertNull(ActionDispatcher.findButtonById(15));

    // The reminder, when due, is the tutorial's notification.
    assertEquals(1, host.alarms());
    assertEquals(1, host.notifications().size());
    assertTrue(host.notifications().get(0).endsWith(host.activity().getString(R.string.notif_daily)));

    // Every card turned and its hint read, 15 leads to the menu and its adventure button (9).
    for (Object card : new ArrayList<Object>(BattleManager.units)) turn(host, (Piece) card);
    // press returns false while 15 is missing, so a card left face down fails here.
    assertTrue(host.press(15));
    host.frames(60);

    // The deck tutorial places the formation and the spell; 29 registers the player (request 1) at
    // adventure phase 1 and starts adventure 1 (14), where the battle tutorial runs.
    host.press(9);
    host.press(22);
    // Taps bubbles until the tutorial waits at step 49, or 12 taps have passed.
    read(host, 49);
    Battles.formation(host);
    host.press(36);
    host.drag(194, 1478, 238, 895);
    host.press(29);
    // 150 frames give five seconds of game time for requests 1 and 14 and the battle's start.
    host.frames(150);
    assertEquals(62, Settings.tutorialStep);

    // Aiming opens at step 69; once every piece has acted, End Turn (100) leads to the tutorial's end.
    read(host, 69);
    for (Object o : new ArrayList<Object>(BattleManager.units)) {
      final Piece piece = (Piece) o;
      // Pieces with isSelected are the top, opponent's side and are skipped, as are pieces that
      // cannot act now.
      if (piece.isSelected || !piece.canAct()) continue;
      // The target is Battles.piece(7 + colorIndex % 3, true); colorIndex 4 gives cell 8.
      Battles.aim(host, piece, Battles.piece(7 + piece.colorIndex % 3, true));
      host.frames(60);
      read(host, 0);
    }
    assertEquals(77, Settings.tutorialStep);
    host.press(100);
    read(host, 0);
    assertFalse(Settings.tutorialActive);

    // The rival gives up: the won training battle ends level 1, so Continue leads to the menu, whose
    // Levels (9) open the deck screen without a tutorial, where a formation built freely starts a second battle.
    Host.server.giveUp(BattleManager.playerState.playerId);
    // 600 frames, twenty seconds of game time, let the give-up reach the client and the result
    // show.
    host.frames(600);
    assertTrue(Battles.collect(host));
    assertEquals(2, BattleManager.playerState.playerLevel);
    Battles.adventure(host);
    assertEquals(5, GameRenderer.state);
    assertFalse(Settings.tutorialActive);
  }

  /** Taps the bubbles through until the tutorial waits at this step (0: until no bubble shows). */
  static void read(Host host, int step) {
    // Capped at 12 taps so a tutorial that never reaches the step stops looping; the caller's next
    // assertion then fails.
    for (int i = 0; i < 12 && (step == 0 ? Host.bubbleShown() : Settings.tutorialStep != step); i++) host.tap(200, 1700);
  }

  /** Reads the bubbles through, scrolls the card into the middle band and taps it until it turns. */
  static void turn(Host host, Piece card) {
    // Up to 30 tries, each tap or drag running at least 30 frames.
    for (int i = 0; i < 30 && !card.isIdle(); i++) {
      final float x = Host.screenOf(card.position)[0];
      // Bubbles are read, or any step but 21 moved on, before the card is touched. A card left of
      // 300 px is dragged 200 px right (540 to 740), one right of 780 px 200 px left; only a card
      // inside that band is tapped.
      if (Host.bubbleShown() || Settings.tutorialStep != 21) host.tap(200, 1700);
      else if (x < 300 || x > 780) host.drag(540, 960, x < 300 ? 740 : 340, 960);
      else host.tap(x, 960);
    }
    // Forty more frames let the last turn finish before the next card.
    host.frames(40);
  }
}
