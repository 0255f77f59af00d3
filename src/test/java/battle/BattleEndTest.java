/*
 * Gives up an adventure through buttons 38, 1002 and 514, then expects state 6 on result screen
 * 2048. The server already holds the 10 extra coins before anything is collected. Pressing 16
 * leaves the server balance unchanged, brings the client's coinBalance up to it and moves to
 * screen 512.
 */
package battle;

import static org.junit.Assert.assertEquals;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.GameRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** The end of a battle: giving up ("12"), the result screen and collecting the reward (8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleEndTest {
  @Test
  public void givingUpEndsTheAdventureAndItsRewardIsCollected() throws Exception {
    final Host host = Host.launch(Battles.QUIET);
    final int id = Battles.veteran(host);
    Battles.adventure(host);
    assertEquals(5, GameRenderer.state);
    // Taken after entering the battle, so only the ending's coins count.
    final int coins = Host.server.coins(id);

    host.press(38);
    host.press(1002);
    host.press(514);
    host.frames(200);
    assertEquals(6, GameRenderer.state);
    assertEquals(2048, ActionDispatcher.currentScreen);

    // A lost adventure still pays 10 coins, settled as it ended; the reply to 16 (request 8) shows them.
    assertEquals(coins + 10, Host.server.coins(id));
    host.press(16);
    // Unchanged, so collecting the reward does not pay a second time.
    assertEquals(coins + 10, Host.server.coins(id));
    assertEquals(coins + 10, BattleManager.playerState.coinBalance);
    assertEquals(512, ActionDispatcher.currentScreen);
  }
}
