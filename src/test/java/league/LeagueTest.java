/*
 * Walks the league screens from a restored profile. It checks the rules panel text, the
 * leaderboard's own row and the scrolling top list. It then checks the league-end reward, which it
 * reads through the test server's coin count. The id returned by restore links the player to the
 * server's records, so the reward check can compare coins before and after the claim.
 */
package league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import app.game.GameClient;
import app.game.SessionState;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 7 from the start: the league screen (15) and its rules, its trophy leaderboard (17) with the own row, and the league-end reward (16). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeagueTest {
  @Test
  public void leaderboardShowsTheOwnRowAndTheLeagueRewardIsClaimed() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    final int id = host.restore("Leaguer");
    assertTrue(host.press(5));
    // Button 5 opens the league screen, 1024.
    assertEquals(1024, ActionDispatcher.currentScreen);

    // The Rules panel (60) draws the league's own rules.
    assertTrue(host.press(60));
    assertEquals(2, ActionDispatcher.currentMode);
    assertEquals("A win against a player gives 10 to 15 trophies and 30 coins. The league runs 7 days. The top three get a leader"
        + " of tier 4, a leader of tier 3 and a leader of tier 2, each with 100 coins.", SessionState.leagueRules);
    // 1000 closes the rules panel before the leaderboard is opened.
    assertTrue(host.press(1000));

    // The trophy leaderboard opens on the rows around the player, the own row among them.
    assertTrue(host.press(61));
    assertEquals(32768, ActionDispatcher.currentScreen);
    final int own = GameClient.indexOfPlayer(GameClient.leagueEntriesB);
    assertTrue(own >= 0);
    // Rows are buttons 6000 plus their index in the list, so the own row's button comes from
    // indexOfPlayer.
    assertNotNull(Host.button(6000 + own));
    // The top list (tab 63) is longer than the band, so a drag moves its rows.
    assertTrue(host.press(63));
    final float top = Host.place(Host.button(6000))[1];
    host.drag(540, 1500, 540, 700);
    // A drag from y 1500 up to 700 must move row 0 above where it started.
    assertTrue(Host.place(Host.button(6000))[1] < top);

    // The league ends: on return the game shows the league-end screen, and its button claims the reward.
    Host.server.finishLeague();
    // The coins are read after the league ends but before the reward is claimed, so the later +100
    // is only the reward.
    final int coins = Host.server.coins(id);
    host.pause();
    host.away(21);
    // A return after 21 s away makes the client ask again, and it shows the league-end screen,
    // 16384.
    host.resume();
    assertEquals(16384, ActionDispatcher.currentScreen);
    assertTrue(host.press(17));
    assertEquals(512, ActionDispatcher.currentScreen);
    assertEquals(coins + 100, Host.server.coins(id));
    // The claim adds 100 coins and exactly one entry to cardListAlt.
    assertEquals(1, GameClient.cardListAlt.size());
  }
}
