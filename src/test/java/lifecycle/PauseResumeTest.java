/*
 * Checks pause and resume in three rounds. The first is a new player away for 25 s, who keeps the
 * tutorial. The second is a quick pause, which stops the looping warning sound, rebuilds the GL
 * view and gives a kept texture a new handle. The third is a saved player away for 25 s, who is
 * sent back to the main menu.
 */
package lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import app.game.ActionDispatcher;
import app.game.GameClient;
import app.render.Texture;
import app.render.TextureRegistry;
import game.Settings;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 14: pause stops the sounds; a return rebuilds the view and re-uploads textures; after 20 s away, the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseResumeTest {
  @Test
  public void returnRebuildsTheViewAndAfterTwentySecondsGoesHome() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    // A new player (no saved profile) is not sent home after 20 s away: the tutorial stays.
    final int firstRequest = GameClient.requestType;
    host.pause();
    // 25 seconds is past the 20 s limit, yet with no saved profile nothing is reset.
    host.away(25);
    host.resume();
    assertEquals(firstRequest, GameClient.requestType);
    assertTrue(Settings.tutorialActive);
    assertNotNull(Host.button(1));

    assertTrue(host.restore("Away") > 0);
    assertTrue(host.press(3));
    // The turn timer's looping warning, started as the game starts it.
    Settings.loopStreamId = Settings.soundPool.play(Settings.timerWarningSound, 0.6F, 0.6F, 4, -1, 1.0F);
    final GLSurfaceView view = host.activity().glView;
    Texture kept = null;
    // The last registered texture that keeps its bitmaps and has mip levels is used; if none
    // exists, kept stays null and the next line throws.
    for (Texture t : TextureRegistry.textures) if (t.keepBitmaps && t.mipCount > 0) kept = t;
    // The first GL handle is saved, and a different value after resume shows the texture was
    // uploaded again.
    final int handle = kept.textureHandles[0];

    host.pause();
    assertEquals(-1, Settings.loopStreamId);
    host.resume();
    assertNotSame(view, host.activity().glView);
    assertNotEquals(handle, kept.textureHandles[0]);
    // After a short pause the settings panel (mode 7) is still open.
    assertEquals(7, ActionDispatcher.currentMode);

    host.pause();
    // Now a saved profile exists, so 25 s away resets to the menu: request type 2, no panel,
    // screen 16 and button 5.
    host.away(25);
    host.resume();
    assertEquals(2, GameClient.requestType);
    assertEquals(0, ActionDispatcher.currentMode);
    assertEquals(16, ActionDispatcher.currentScreen);
    assertNotNull(Host.button(5));
  }
}
