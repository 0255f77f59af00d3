/*
 * Opens one of two free common packs and checks the result. Every card in cardListAlt must be in
 * the collection and be dealt on the board, and the ready count must fall from 2 to 1 with the
 * refill wait at most an hour. The cards are then turned until the continue button appears, which
 * returns to the store with the free pack still offered.
 */
package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.BillingState;
import app.game.GameClient;
import app.game.Piece;
import game.Settings;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** A free common pack from the store (request 6): its cards are dealt face down, join the collection, and the refill timer starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreePackTest {
  @Test
  public void freePackOpensAndItsCardsArrive() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    host.restore("Ann");
    assertTrue(host.press(6));
    assertEquals(256, ActionDispatcher.currentScreen);
    // Two packs are ready before opening.
    assertEquals(2, Settings.getRefillCount(1, null));

    assertTrue(host.press(40));
    host.frames(60);
    assertEquals(512, ActionDispatcher.currentScreen);
    assertFalse(GameClient.cardListAlt.isEmpty());
    for (Object o : GameClient.cardListAlt) {
      final BillingState card = (BillingState) o;
      assertNotNull(GameClient.findCard(card.typeId, true));
      boolean dealt = false;
      // A card counts as dealt when some unit of its type has kind 2.
      for (Object u : BattleManager.units) dealt |= ((Piece) u).typeId == card.typeId && ((Piece) u).kind == 2;
      assertTrue(dealt);
    }
    // The one-element array receives the wait until the next refill in milliseconds, which must
    // lie in (0, 3600000], at most an hour.
    final long[] wait = new long[1];
    assertEquals(1, Settings.getRefillCount(1, wait));
    assertTrue(wait[0] > 0 && wait[0] <= 3600000L);

    // Turn every card over; then "continue" leads back to the store, where one free pack is left.
    for (int i = 0; i < 12 && Host.button(15) == null; i++) {
      host.tap(540, 960);
      host.drag(700, 960, 420, 960);
    }
    assertTrue(host.press(15));
    host.frames(30);
    assertEquals(256, ActionDispatcher.currentScreen);
    // Button 40 is still offered for the one remaining free pack.
    assertNotNull(Host.button(40));
  }
}
