/*
 * Starts the test server and stops it right away, so the host launches with the server down. The
 * test then checks the error card and its retry. It first retries while the server is still down,
 * then restarts the server and retries again. The same Host.server is reused for the restart.
 */
package errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.game.ActionDispatcher;
import app.game.GameClient;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import server.GameServer;
import start.Host;

/** Job 11: the server can't be reached at the start; the error card's retry works once it is back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionErrorTest {
  @Test
  public void errorCardAtStartRetriesOnceTheServerIsBack() throws Exception {
    Host.server = GameServer.start(0);
    Host.server.stop();
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    // Request 24 failed twice (one silent retry): the card offers retry 532 and exit 500.
    assertEquals(-1, ActionDispatcher.currentMode);
    assertEquals(24, GameClient.requestType);
    assertNotNull(Host.button(532));
    assertNotNull(Host.button(500));

    // Still down: the retry brings the card back.
    host.press(532);
    // 30 frames let the retried request fail again and put the card back.
    host.frames(30);
    assertNotNull(Host.button(532));

    Host.server.restart();
    host.press(532);
    host.frames(60);
    assertNull(Host.button(532));
    assertNull(Host.button(500));
    // Once the server is back, one retry clears both buttons and reaches state 6 with button 1.
    assertEquals(6, app.game.GameRenderer.state);
    assertNotNull(Host.button(1));
  }
}
