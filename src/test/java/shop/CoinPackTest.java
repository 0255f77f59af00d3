/*
 * Sets a player to 300 coins and tries the 500-coin legendary pack, which is refused in a dialog
 * with nothing sent. It then buys the 300-coin epic pack, which opens the pack screen and leaves 0
 * on both the server and the client.
 */
package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.GameClient;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/**
 * Packs bought with coins (request 7): the legendary pack (500) is refused with 300 coins and
 * nothing is sent; the epic pack, which costs exactly the 300, is bought and leaves 0.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinPackTest {
  @Test
  public void packBoughtWithCoinsOrRefusedWhenShort() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    final int id = Host.server.addPlayer("Ann");
    // The balance is set before restore, so the client loads 300 rather than its default.
    Host.server.setCoins(id, 300);
    host.restore(id);
    assertTrue(host.press(6));
    assertEquals(300, BattleManager.playerState.coinBalance);

    // The legendary pack sits in the fourth row, below the screen: scroll the store up to it.
    host.drag(540, 1500, 540, 300);
    // Since 500 > 300, 48 opens a refusal dialog (mode -1) with button 501 instead of buying.
    assertTrue(host.press(48));
    assertEquals(-1, ActionDispatcher.currentMode);
    assertNotNull(Host.button(501));
    assertTrue(host.press(501));
    assertEquals(0, ActionDispatcher.currentMode);
    // The server still holds 300 and the screen is still 256, so no request went out.
    assertEquals(300, Host.server.coins(id));
    assertEquals(256, ActionDispatcher.currentScreen);

    assertTrue(host.press(47));
    // 300 - 300 = 0: the exact balance is enough, and the frames let the pack screen (512) open
    // with dealt cards.
    host.frames(60);
    assertEquals(512, ActionDispatcher.currentScreen);
    assertFalse(GameClient.cardListAlt.isEmpty());
    assertEquals(0, Host.server.coins(id));
    assertEquals(0, BattleManager.playerState.coinBalance);
  }
}
