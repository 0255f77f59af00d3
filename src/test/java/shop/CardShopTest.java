/*
 * Buys one tier-2 guard and sells the only tier-1 guard in the card shop. The client balance
 * changes at once, while the server balance moves only after the confirmation sends request 23.
 * Cards are selected by tapping their positions, which sets ghostUnit to the tapped type before
 * the buy or sell button is pressed.
 */
package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
 * The card shop (request 22): one tier-2 guard bought (60 coins with the 20 % markup on 5 x 10),
 * the one tier-1 guard owned sold for half its price (12), after which no sell badge is offered;
 * after the confirmation card the changes go out as request 23 and the server's balance agrees.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardShopTest {
  @Test
  public void cardBoughtAndSoldAfterTheConfirmationCard() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    final int id = Host.server.addPlayer("Ann");
    host.restore(id);
    assertTrue(host.press(7));
    assertEquals(262144, ActionDispatcher.currentScreen);
    // The shop's first-visit hints (tutorial steps 100-102) each take a tap.
    for (int i = 0; i < 3; i++) host.tap(540, 300);
    assertTrue(host.press(31));
    // The guard count before buying is kept, so the buy is checked as exactly one more.
    final int guards = GameClient.findCard(1012, false).count;

    // Tapping the card at x 540 selects type 1012 as ghostUnit; the one at x 194 selects 1011.
    host.tap(540, 1478);
    assertEquals(1012, BattleManager.ghostUnit.typeId);
    assertTrue(host.press(73));
    // 1000 - 60 = 940, since 5 x 10 = 50 plus 20 % is 60.
    assertEquals(940, BattleManager.playerState.coinBalance);
    assertEquals(guards + 1, GameClient.findCard(1012, false).count);

    host.tap(194, 1478);
    assertEquals(1011, BattleManager.ghostUnit.typeId);
    assertTrue(host.press(74));
    // 940 + 12 = 952; with no 1011 left, its sell button 74 disappears.
    assertEquals(952, BattleManager.playerState.coinBalance);
    assertEquals(0, GameClient.findCard(1011, false).count);
    assertNull(Host.button(74));

    assertTrue(host.press(12));
    // Button 12 raises the confirmation card (mode -1); the server still holds 1000 because
    // nothing has been sent yet.
    assertEquals(-1, ActionDispatcher.currentMode);
    assertEquals(1000, Host.server.coins(id));
    assertTrue(host.press(530));
    // After 530 confirms, the 30 frames let the reply arrive, so the server and client both read
    // 952.
    host.frames(30);
    assertEquals(16, ActionDispatcher.currentScreen);
    assertEquals(952, Host.server.coins(id));
    assertEquals(952, BattleManager.playerState.coinBalance);
    assertNotNull(GameClient.findCard(1012, true));
    assertNull(GameClient.findCard(1011, true));
  }
}
