/*
 * Launches with no saved profile and records each distinct GameRenderer.state over 90 single
 * frames. It checks that the start sequence ends on the main menu with the client ready, and that
 * the new player's load-account button and tutorial bubble are shown.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.GameClient;
import app.game.GameRenderer;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 1: a new player starts; the title (2), loading (3) and zoom (4) lead to the main menu (6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
  @Test
  public void newPlayerReachesTheMainMenu() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    // Only changes are recorded: the list starts with the launch state and grows when a frame ends
    // in a different state, so 2, 2, 4, 4, 6 becomes 2, 4, 6.
    final List<Integer> states = new ArrayList<>();
    states.add(GameRenderer.state);
    for (int i = 0; i < 90; i++) {
      host.frames(1);
      if (GameRenderer.state != states.get(states.size() - 1)) states.add(GameRenderer.state);
    }
    // Loading (3) begins and ends within the frame that handles the reply to request 24.
    assertEquals(List.of(2, 4, 6), states);
    // requestType holds the last request sent; 24 is the one whose reply led to the menu.
    assertEquals(24, GameClient.requestType);
    assertTrue(BattleManager.isReady);
    assertEquals(16, ActionDispatcher.currentScreen);
    assertEquals(0, ActionDispatcher.currentMode);
    // A new player's menu: "load account" and the tutorial's first words.
    assertNotNull(Host.button(1));
    assertTrue(Host.bubbleShown());
  }
}
