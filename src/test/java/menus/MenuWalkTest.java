/*
 * Restores a player and walks the main menu. It opens the profile and live-games screens and
 * leaves them, opens and dismisses the settings panel, and finally exits with Back. After each
 * step currentScreen and currentMode are read to confirm the dispatcher returned to screen 16 with
 * no panel.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 2: from the main menu screens open and Back returns; a panel opens and closes; Back on the menu exits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuWalkTest {
  @Test
  public void screensAndPanelsOpenAndClose() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    assertTrue(host.restore("Walker") > 0);
    host.tap(540, 1850); // the one-time welcome bubble
    // All eight menu buttons must exist before any is pressed; the message names the one that is
    // missing.
    for (int id : new int[] {3, 4, 5, 6, 7, 8, 9, 13}) assertNotNull("menu button " + id, Host.button(id));

    // Profile, then the Back key.
    assertTrue(host.press(4));
    assertEquals(131072, ActionDispatcher.currentScreen);
    host.back();
    assertEquals(16, ActionDispatcher.currentScreen);

    // Live games with their rows (count badges), left by the screen's own back marker.
    assertTrue(host.press(8));
    assertEquals(4096, ActionDispatcher.currentScreen);
    assertNotNull(Host.button(110));
    assertTrue(host.press(11));
    // The 30 frames let the transition back finish before the screen value is read.
    host.frames(30);
    assertEquals(16, ActionDispatcher.currentScreen);

    // The settings panel opens over the menu; a tap beside it closes it.
    assertTrue(host.press(3));
    assertEquals(7, ActionDispatcher.currentMode);
    assertNotNull(Host.button(1007));
    // The point (50, 50) lies outside the settings panel, so the tap closes it and mode drops to
    // 0.
    host.tap(50, 50);
    assertEquals(0, ActionDispatcher.currentMode);
    assertEquals(16, ActionDispatcher.currentScreen);

    // Back on the main menu leaves the game.
    host.back();
    assertTrue(host.activity().isFinishing());
  }
}
