/*
 * Restores a player with 50 coins, walks to the shop's cards and tries to buy one card of each
 * tier, checking the client balance and the owned count of card 1012 after each try. It then
 * leaves the card and checks that both the client and the server hold the full 50 again.
 */
package shop;

import static org.junit.Assert.assertEquals;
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
 * Card prices follow the card's tier: with 50 coins a tier-2 guard (60) is refused with the
 * "not enough coins" message, a tier-1 guard (24) is bought; leaving through the card's second
 * button gives the coins back and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopPriceTest {
  @Test
  public void priceByTierRefusedWhenShortAndRolledBack() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    // Sixty frames, two seconds of game time, let the requests made at launch finish before the
    // first press.
    host.frames(60);
    final int id = Host.server.addPlayer("Ann");
    // Set before the restore so the restored player arrives with exactly 50 coins.
    Host.server.setCoins(id, 50);
    host.restore(id);
    assertTrue(host.press(7));
    for (int i = 0; i < 3; i++) host.tap(540, 300);
    assertTrue(host.press(31));

    host.tap(540, 1478);
    assertEquals(1012, BattleManager.ghostUnit.typeId);
    // Counted before the attempt, so the check after it proves the refused purchase added no card.
    final int owned = GameClient.findCard(1012, false).count;
    assertTrue(host.press(73));
    assertTrue(Host.messages().contains(32));
    assertEquals(50, BattleManager.playerState.coinBalance);
    assertEquals(owned, GameClient.findCard(1012, false).count);

    host.tap(194, 1478);
    assertEquals(1011, BattleManager.ghostUnit.typeId);
    assertTrue(host.press(73));
    // The tier-1 price is taken: 50 - 24 = 26.
    assertEquals(26, BattleManager.playerState.coinBalance);

    host.frames(60); // the message goes; taps wait while it shrinks away
    assertTrue(host.press(12));
    assertTrue(host.press(531));
    host.frames(30);
    assertEquals(16, ActionDispatcher.currentScreen);
    // Leaving must undo the purchase on both sides, so the client and the server balance are
    // checked separately.
    assertEquals(50, BattleManager.playerState.coinBalance);
    assertEquals(50, Host.server.coins(id));
  }
}
