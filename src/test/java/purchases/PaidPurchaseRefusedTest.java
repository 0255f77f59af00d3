/*
 * Makes the store return a paid purchase for the normal pack that fails the client's signature
 * check. It then confirms the refusal in the PurchaseListener log and that nothing follows it: no
 * saved purchase, no request 28, no coins granted and no token consumed.
 */
package purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.GameClient;
import game.Settings;
import ir.mservices.market.StoreStandIn;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import start.Host;

/**
 * The store answers paid (the test's own call), but the purchase is not signed with the key the
 * client checks: the client refuses it, sends nothing to the game server and grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidPurchaseRefusedTest {
  @Test
  public void paidBuyFailsTheSignatureCheck() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    final int player = host.restore("Payer");
    host.frames(30);
    assertTrue(host.press(6));
    // Coins are read from the server before buying, so an unchanged balance afterwards shows
    // nothing was granted.
    final int coins = Host.server.coins(player);
    assertTrue(host.press(50));
    // allowOnePurchase makes the next store answer paid, which is why host.store() below returns
    // true.
    StoreStandIn.allowOnePurchase();
    assertTrue(host.press(1012));
    assertTrue(host.store());

    // Only the first PurchaseListener log entry is read, and it must name the sku sc_normal.
    assertTrue(ShadowLog.getLogsForTag("PurchaseListener").get(0).msg.contains("Signature verification failed for sku sc_normal"));
    assertNull(Settings.purchase);
    assertNotEquals(28, GameClient.requestType);
    assertEquals(coins, Host.server.coins(player));
    // An empty consumedTokens shows the refused purchase was never consumed.
    assertTrue(StoreStandIn.consumedTokens.isEmpty());
  }
}
