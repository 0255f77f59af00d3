package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import app.game.ActionDispatcher;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Share for a reward: the image goes out as a content Uri of the FileProvider, and request 20 pays on return. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
  @Test
  public void shareThenRewardOnReturn() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    final int id = host.restore("Bob");
    // The panel a won battle opens when the server offers the share reward (feature bit 4).
    ActionDispatcher.applyState(11);
    host.frames(30);
    assertTrue(host.press(1013));

    final Intent share = host.started();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    final Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    assertEquals("content://com.example.game.fileprovider/shared_images/image.jpg", uri.toString());
    assertEquals("image/jpeg", share.getType());
    try (InputStream in = new FileInputStream(new File(host.activity().getCacheDir(), "images/image.jpg"))) {
      assertEquals(0xFF, in.read());
      assertEquals(0xD8, in.read());
    }

    // Back within 2.2 s: no reward. Away longer after the next share: request 20 pays.
    host.pause();
    host.resume();
    assertEquals(1000, Host.server.coins(id));
    ActionDispatcher.applyState(11);
    host.frames(30);
    assertTrue(host.press(1013));
    host.pause();
    host.away(5);
    host.resume();
    assertEquals(1050, Host.server.coins(id));
    assertTrue("reward message", Host.messages().contains(9));
  }
}
