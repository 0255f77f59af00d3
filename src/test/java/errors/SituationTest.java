/*
 * Drives the server's special answers through a shared host. Each case sets the server's answer,
 * sends the app away long enough that the return sends request 2, and then presses the button on
 * the card that appears. The cases run in order on one profile: the ban still holds when not_found
 * runs, and not_found deletes the profile before the update case.
 */
package errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import app.game.ActionDispatcher;
import app.game.BattleManager;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 11: the server's % situations, each with its card and what the card's button does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SituationTest {
  private Host host;

  /** The server answers with word; a return after 25 s away sends request 2. */
  private void situation(String word) {
    // The answer is reset to null after the resume, so only the request triggered by the return
    // gets the special word.
    Host.server.situation(word);
    host.pause();
    host.away(25);
    host.resume();
    Host.server.situation(null);
  }

  @Test
  public void situationsShowTheirCards() throws Exception {
    host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    // The restored profile must be written to sc_profile.pro; the not_found case later checks that
    // the file is gone.
    assertTrue(host.restore("Tester") > 0);
    assertTrue(host.activity().getFileStreamPath("sc_profile.pro").exists());

    // Maintenance: retry 502 (request 2) brings the menu back.
    situation("maintenance");
    assertEquals(-1, ActionDispatcher.currentMode);
    assertNotNull(Host.button(500));
    assertTrue(host.press(502));
    assertEquals(0, ActionDispatcher.currentMode);
    assertEquals(16, ActionDispatcher.currentScreen);
    assertNotNull(Host.button(5));

    // Banned, with the tag and playerLevel to quote: panel 15, which neither Back nor a tap beside it
    // closes; its mail button (1009) quotes both to support.
    situation("banned%Cheater#x#7");
    assertEquals(15, ActionDispatcher.currentMode);
    // Both Back and the tap beside the panel must leave mode 15 open.
    host.back();
    host.tap(540, 150);
    assertEquals(15, ActionDispatcher.currentMode);
    final Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    final ResolveInfo mailer = new ResolveInfo();
    mailer.activityInfo = new ActivityInfo();
    mailer.activityInfo.packageName = "mail.app";
    mailer.activityInfo.name = "mail.app.Compose";
    // A mailto resolver is registered so that pressing 1009 can start an activity, which the next
    // line reads back.
    shadowOf(host.activity().getPackageManager()).addResolveInfoForIntent(mail, mailer);
    assertTrue(host.press(1009));
    final String body = shadowOf(host.activity()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    // The body must quote the tag and the level value 7 from the ban answer.
    assertTrue(body, body.contains("Cheater") && body.contains(": 7"));
    assertEquals(15, ActionDispatcher.currentMode);

    // Not found: 536 forgets the account and deletes the saved profile.
    situation("not_found");
    assertNull(Host.button(500));
    // 536 disables the player state and deletes the profile file, which leaves the start screen
    // with button 1.
    assertTrue(host.press(536));
    assertFalse(BattleManager.playerState.enabled);
    assertFalse(host.activity().getFileStreamPath("sc_profile.pro").exists());
    assertNotNull(Host.button(1));

    // Update (here on request 27): 537 opens the store page and closes the game.
    Host.server.situation("update");
    host.press(1);
    host.text("123456789012ab");
    host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    assertNotNull(Host.button(500));
    assertTrue(host.press(537));
    final Intent store = shadowOf(host.activity()).getNextStartedActivity();
    assertEquals("myket://download/com.example.sc", store.getDataString());
    // 537 starts the store page activity and then finishes the activity.
    assertTrue(host.activity().isFinishing());
  }
}
