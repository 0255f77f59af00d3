/*
 * Makes a veteran player, moves it to adventure 3, then plays adventure 1 twice with the server
 * giving up for the rival. Each round waits for offer mode 11, presses 1013 and inspects the
 * started ACTION_SEND intent and the JPEG it points to. It then leaves the app for 5 s, expects 50
 * more coins and message 9, and collects the battle's reward to reach the menu with mode 0.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import app.game.ActionDispatcher;
import battle.Battles;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import server.GameServer;
import start.Host;

/**
 * Share for a reward from each won battle (the rival gives up): the offer (panel 11, feature bit 4), the image as a
 * content Uri of the FileProvider, request 20 paying on return, and the menu after it without the coin shop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
  @Test
  public void shareThenRewardOnReturn() throws Exception {
    Host.server = GameServer.start(0);
    Host.server.setFeatures(4);
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    final int id = Battles.veteran(host);
    // Two won battles, each with its offer: each share pays (adventure 1's row shows up to phase 5).
    Host.server.setAdventure(id, 3);
    // Two rounds, so a share offered after an earlier share has paid must pay again.
    for (int offer = 0; offer < 2; offer++) {
      Battles.adventure(host);
      Host.server.giveUp(id);
      host.frames(200);
      assertEquals(11, ActionDispatcher.currentMode);
      // Read before pressing share so the later check counts only the share reward.
      final int coins = Host.server.coins(id);
      assertTrue(host.press(1013));

      final Intent share = host.started();
      assertEquals(Intent.ACTION_SEND, share.getAction());
      final Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
      // The stream is a content Uri under the FileProvider's shared_images path, not a file path.
      assertEquals("content://com.example.game.fileprovider/shared_images/image.jpg", uri.toString());
      assertEquals("image/jpeg", share.getType());
      try (InputStream in = new FileInputStream(new File(host.activity().getCacheDir(), "images/image.jpg"))) {
        // 0xFF 0xD8 is the JPEG start-of-image marker, so real image bytes were written to the
        // cache file.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
      }

      // Away longer than 2.2 s: request 20 pays on return.
      host.pause();
      // Five seconds away, between pause and resume.
      host.away(5);
      host.resume();
      assertEquals(coins + 50, Host.server.coins(id));
      assertTrue("reward message", Host.messages().contains(9));

      // The battle's reward (8), then Continue: the menu opens no panel (flag 128 would open the coin shop, 4).
      assertTrue(Battles.collect(host));
      assertEquals(16, ActionDispatcher.currentScreen);
      assertEquals(0, ActionDispatcher.currentMode);
    }
  }
}
