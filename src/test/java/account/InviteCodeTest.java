/*
 * Runs the app through Host against its test server. It enables feature 8, then adds a player at
 * adventure 2 and restores it, so that button 1004 opens the invite panel. A malformed code keeps
 * the dialog open with the bad-code message. A valid code closes it, sets the server balance to
 * 1100 and shows message 9.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;
import com.galterio.sc.R;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** The invite-code panel of an early player: a malformed code is refused, SC#### goes out as request 26. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteCodeTest {
  @Test
  public void malformedCodeRefusedThenCodeRedeemed() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    Host.server.setFeatures(8);
    final int id = Host.server.addPlayer("Bob");
    Host.server.setAdventure(id, 2);
    host.restore(id);
    assertTrue("invite panel", host.press(1004));

    host.text("SC1000");
    host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    final TextView status = host.dialog().findViewById(R.id.input_message_text);
    // Same string resource as the bad-code message in AccountChecksTest.
    assertEquals(host.activity().getString(2131624174), status.getText().toString());

    host.text("SC1234");
    host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    // A null dialog means the valid code closed the panel rather than showing a new message.
    assertNull(host.dialog());
    assertEquals(1100, Host.server.coins(id));
    assertTrue("reward message", Host.messages().contains(9));
  }
}
