/*
 * Restores from the first-run screen. Button 1 opens the token dialog, and an unknown token brings
 * up not-found card 501, which is then dismissed. A player added to the server afterwards is
 * restored by its uid, and the test expects that account's name, id and tag in playerState, screen
 * 16 with main-menu button 5, and sc_profile.pro written.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import app.game.ActionDispatcher;
import app.game.BattleManager;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Restore by token from the first-run screen: an unknown token is not found, a known one loads the account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestoreTest {
  @Test
  public void unknownTokenThenKnownToken() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    host.press(1);
    host.text("000000000000xy");
    host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    assertNotNull("not-found card", Host.button(501));
    host.press(501);

    final int id = Host.server.addPlayer("Bob");
    host.press(1);
    // The dialog is given the uid without its first two characters, yet the full uid comes back as
    // playerName.
    host.text(Host.server.uid(id).substring(2));
    host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Host.server.uid(id), BattleManager.playerState.playerName);
    assertEquals(id, BattleManager.playerState.playerId);
    assertEquals("Bob", BattleManager.playerState.tag);
    assertEquals(16, ActionDispatcher.currentScreen);
    assertNotNull("main menu", Host.button(5));
    // The profile file in the app's files directory shows the restore was stored, not only held in
    // memory.
    assertTrue(host.activity().getFileStreamPath("sc_profile.pro").exists());
  }
}
