/*
 * Restores a player named Bob, presses the profile (4) and rename (70) buttons, and types into the
 * dialog. "Zoooo" fails the repeated-character check, so the dialog stays open with that message.
 * "Rostam" closes it and becomes the player's tag.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;
import app.game.BattleManager;
import com.galterio.sc.R;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Rename from the profile screen: a refused name keeps the dialog open, an accepted one goes out as request 21. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenameTest {
  @Test
  public void renameThroughTheDialog() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    host.restore("Bob");
    host.press(4);
    host.press(70);
    host.text("Zoooo");
    host.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
    final TextView status = host.dialog().findViewById(R.id.input_message_text);
    // Read from the still-open dialog, which a refused name must not close.
    assertEquals(host.activity().getString(R.string.dialog_label_phrase_repeating_char_validation_error), status.getText().toString());

    host.text("Rostam");
    host.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
    assertNull(host.dialog());
    assertEquals("Rostam", BattleManager.playerState.tag);
    // After the rename, button 71 is shown and button 70 is gone.
    assertNotNull(Host.button(71));
    assertNull(Host.button(70));
  }
}
