/*
 * Restores a player, opens screen 8 and checks the live games the server lists, then watches one
 * and stops watching, and finally plays, pauses and restarts a replay from recent games. Each
 * check reads the client's and battle manager's static state right after a press, whose 30 frames
 * let the request finish.
 */
package watching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.GameClient;
import app.game.GameRenderer;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 8 from the start: live games (13), watching one (10, 11) and stopping (12); recent games (18) and a replay (19). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchingTest {
  @Test
  public void aLiveGameIsWatchedAndStoppedAndARecentGameReplays() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    host.restore("Watcher");
    assertTrue(host.press(8));
    assertEquals(4096, ActionDispatcher.currentScreen);
    // A non-empty list shows request 13 answered with at least one game to watch.
    assertTrue(GameClient.liveGames.size() > 0);

    // Watching: the battle shows and the spectator poll (11) runs; the menu's 1003 stops it (12).
    assertTrue(host.press(110));
    assertEquals(5, GameRenderer.state);
    // The watched battle is the one the client has open.
    assertEquals(GameClient.battleId, BattleManager.playerState.watchedBattleId);
    // 150 frames, five seconds of game time, give the spectator poll time to run.
    host.frames(150);
    assertEquals(11, GameClient.requestType);
    assertTrue(host.press(38));
    assertTrue(host.press(1003));
    assertEquals(12, GameClient.requestType);
    // Stopping clears the watched battle to 0.
    assertEquals(0, BattleManager.playerState.watchedBattleId);
    assertEquals(6, GameRenderer.state);
    host.frames(30);

    // Recent games: a replay plays; 68 pauses it and 69 goes on.
    assertTrue(host.press(8));
    assertTrue(host.press(67));
    assertTrue(host.press(110));
    assertEquals(5, GameRenderer.state);
    assertTrue(BattleManager.isTutorial);
    assertTrue(host.press(68));
    assertFalse(BattleManager.playbackRunning);
    // Button 69 shows only while the replay is paused.
    assertNotNull(Host.button(69));
    assertTrue(host.press(69));
    assertTrue(BattleManager.playbackRunning);
  }
}
