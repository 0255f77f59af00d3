/*
 * Walks a registered player through the play-off from info screen to open match. It checks the fee
 * is charged once, that the registration bit, button and reminder alarm appear, and that the
 * league stays shut while the match is open. Coins are always read from the server, so each charge
 * is checked as a difference from the starting balance.
 */
package league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.ConfigState;
import app.game.RowData;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import server.GameServer;
import start.Host;

/**
 * Job 7 from the start: play-off info (29), registering (30) with its reminder, the own schedule
 * (31) with both players' levels and the match button, a second 30 without a second fee, and the
 * cooldown that keeps the league shut while the match is open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayOffTest {
  @Test
  public void registrationSetsItsReminderAndTheOpenMatchShutsTheLeague() throws Exception {
    Host.server = GameServer.start(0);
    Host.server.setFeatures(16);
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    final int id = host.restore("Cupper");
    // The balance is taken before registering so the fee shows as coins - 100, whatever the
    // restored player started with.
    final int coins = Host.server.coins(id);

    assertTrue(host.press(10));
    assertEquals(524288, ActionDispatcher.currentScreen);
    assertTrue(host.press(25));
    assertTrue(host.press(541));
    assertEquals(coins - 100, Host.server.coins(id));
    // Bit 0x2000 of combo is checked alone, and the other bits are left free.
    assertTrue((BattleManager.playerState.combo & 0x2000) != 0);
    assertNotNull(Host.button(26));
    final AlarmManager alarms = (AlarmManager) host.activity().getSystemService(Context.ALARM_SERVICE);
    // Any scheduled alarm passes here; ReminderTest checks which notification id it carries and
    // when it fires.
    assertTrue(shadowOf(alarms).getScheduledAlarms().size() > 0);
    // Already registered: 26 and its OK (541) send 30 again, answered from the state without a second fee.
    assertTrue(host.press(26));
    assertTrue(host.press(541));
    assertEquals(coins - 100, Host.server.coins(id));
    // After the second OK no panel remains open (mode 0), and the balance is still coins - 100.
    assertEquals(0, ActionDispatcher.currentMode);

    // Registration closes and the first round starts; five minutes on, the cached info is stale.
    Host.server.drawPlayOff();
    host.later(301);
    host.back();
    // While the match is open the league stays shut (toast 46).
    assertTrue(host.press(5));
    // Pressing 5 leaves the screen at 16 rather than opening the league, and message 46 is shown
    // instead.
    assertEquals(16, ActionDispatcher.currentScreen);
    assertTrue(Host.messages().contains(46));
    assertTrue(host.press(10));
    final RowData match = (RowData) ConfigState.completedQueue.get(0);
    // hostId equal to the player's id shows the player sits on the host side of the row.
    assertEquals(id, match.hostId);
    // Both rows show a level (0 would read "None").
    assertTrue(match.topValue > 0 && match.bottomValue > 0);
    assertNotNull(Host.button(28));
  }
}
