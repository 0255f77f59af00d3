/*
 * Drives a league search from the main menu through the host's button presses and frame steps. The
 * first search is cancelled while still queued, and the second one finds an opponent and opens a
 * battle. Quick chat is then checked by waiting for the two caption messages. Battles.formation
 * must run before each press of 20, because the search is started from the formation screen.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import app.game.ActionDispatcher;
import app.game.GameRenderer;
import app.game.PlayerTurns;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** League play: matchmaking with the formation (3), cancelling it (33), a match and quick chat (5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchmakingTest {
  @Test
  public void searchCancelsThenFindsARivalWhoAnswersChat() throws Exception {
    final Host host = Host.launch(Battles.QUIET);
    // The account must already have played before the league search is reachable; the screen 64
    // assertion below depends on it.
    Battles.veteran(host);
    host.press(5);
    host.press(14);
    // The name is typed into a dialog and confirmed with its positive button before the formation
    // screen appears.
    host.text("Commander");
    host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals(64, ActionDispatcher.currentScreen);
    Battles.formation(host);
    host.press(20);
    // Past the first poll (2 s) the search is still queued: Cancel (21, request 33) shows and cancels it.
    host.frames(90);
    assertEquals(128, ActionDispatcher.currentScreen);
    assertTrue(host.press(21));
    assertEquals(64, ActionDispatcher.currentScreen);

    Battles.formation(host);
    host.press(20);
    // 240 frames give the second search time to be matched and the battle to be built (state 5).
    host.frames(240);
    assertEquals(5, GameRenderer.state);
    assertEquals("Arash", PlayerTurns.rightSlot.name);
    // An own unit on cell 2 shows that the board was built from the match's formation.
    assertNotNull(Battles.piece(2, false));

    // Quick chat: the line goes out with the next poll and both captions come back as bubbles.
    host.press(39);
    assertEquals(16, ActionDispatcher.currentMode);
    host.press(1020);
    // The loop stops at the first frame with caption 1001, for at most 150 frames; 1002 is
    // expected to be there by then too.
    for (int i = 0; i < 150 && !Host.messages().contains(1001); i++) host.frames(1);
    assertTrue(Host.messages().contains(1001));
    assertTrue(Host.messages().contains(1002));
  }
}
