/*
 * Opens the purchase intro for the rare pack, buys from it and lets the store answer unpaid. It
 * then checks that nothing was saved, sent or granted, that the player stays in the shop, and that
 * a second pack's button still reaches the store.
 */
package purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.game.ActionDispatcher;
import app.game.GameClient;
import game.Settings;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/**
 * A shop button's first tap shows the purchase intro; its buy button launches the store for that
 * button's product; the store answers unpaid, nothing is granted and the player stays in the shop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnpaidPurchaseTest {
  @Test
  public void unpaidBuyComesBackCancelled() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    final int player = host.restore("Buyer");
    host.frames(30);
    assertTrue(host.press(6));
    final int coins = Host.server.coins(player);

    assertTrue(host.press(51));
    // The first press of 51 opens the intro (mode 10) and launches nothing, so store() has no
    // answer to give and returns false.
    assertEquals(10, ActionDispatcher.currentMode);
    assertFalse(host.store());
    assertTrue(host.press(1012));
    // lastMessage holds the sku of the launched product.
    assertEquals("sc_rare", ActionDispatcher.lastMessage);
    // peekNextStartedActivity leaves the launch queued, so host.store() below still finds and
    // answers it.
    final Intent buy = shadowOf(host.activity()).peekNextStartedActivity().getParcelableExtra("BUY_INTENT");
    assertEquals("sc_rare", buy.getStringExtra("sku"));

    assertTrue(host.store());
    assertNull(Settings.purchase);
    assertNotEquals(28, GameClient.requestType);
    assertEquals(coins, Host.server.coins(player));
    // The player is still on screen 256, the store screen the free and coin packs also use.
    assertEquals(256, ActionDispatcher.currentScreen);
    // The cancelled buy leaves nothing in progress: the next tap launches the store again.
    assertTrue(host.press(50));
    // A single press of 50 reaches the store here, with no intro first, and the sku becomes
    // sc_normal.
    assertEquals("sc_normal", ActionDispatcher.lastMessage);
    assertTrue(host.store());
  }
}
