/*
 * Tests the token pattern directly through MainActivity.isValidTokenId, and the dialog checks by
 * driving PurchaseConfirmListener's OK handler with text in a fresh EditText. The check helper
 * clears GameRenderer.pendingActions, clicks, and then reports either the queued EVENT_CHANGE_NAME
 * with ActionDispatcher.label, or the status view's message. As the assertions show, type 0 checks
 * names, type 1 a restore token and type 2 an invite code. The second test launches the app
 * through Host because the strings and views need a live activity.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import app.game.ActionDispatcher;
import app.game.EventType;
import app.game.GameRenderer;
import app.game.PurchaseConfirmListener;
import com.galterio.sc.MainActivity;
import com.galterio.sc.R;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** The input checks of the account dialogs: the restore token, names and invite codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountChecksTest {
  /**
   * Static so the static check helper can reach it. Only nameAndCodeChecks sets it, so check
   * cannot run before that launch.
   */
  private static MainActivity activity;

  @Test
  public void tokenIsTwelveDigitsAndTwoLetters() {
    assertTrue(MainActivity.isValidTokenId("123456789012ab"));
    assertTrue(MainActivity.isValidTokenId("000000000000ZA"));
    assertFalse(MainActivity.isValidTokenId("12345678901ab"));
    assertFalse(MainActivity.isValidTokenId("123456789012abc"));
    assertFalse(MainActivity.isValidTokenId("12345678901a2b"));
    assertFalse(MainActivity.isValidTokenId("123456789012a1"));
    // In ASCII these sit just before A, after Z, before a and after z, so they probe both ends of
    // each letter range in both letter positions.
    for (String edge : new String[] {"@", "[", "`", "{"}) {
      assertFalse(edge, MainActivity.isValidTokenId("123456789012a" + edge));
      assertFalse(edge, MainActivity.isValidTokenId("123456789012" + edge + "a"));
    }
  }

  @Test
  public void nameAndCodeChecks() throws Exception {
    activity = Host.launch(new PrintStream(OutputStream.nullOutputStream())).activity();
    final String tooShort = activity.getString(R.string.dialog_label_validation_error);
    final String refused = activity.getString(R.string.dialog_label_phrase_repeating_char_validation_error);
    final String likeToken = activity.getString(R.string.dialog_label_token_validation_error);
    // Example: "ab" has 2 characters and is refused, "abc" with 3 passes, 20 characters pass and
    // 21 are refused.
    assertEquals(tooShort, check(0, "ab"));
    assertEquals("ok abc", check(0, "abc"));
    assertEquals("ok " + "ab".repeat(10), check(0, "ab".repeat(10)));
    assertEquals(tooShort, check(0, "ab".repeat(10) + "c"));
    // These four characters get the same message as a too-short name.
    for (String bad : new String[] {"Bo#b", "Bo&b", "Bo%b", "Bo\"b"}) assertEquals(bad, tooShort, check(0, bad));
    // Three equal characters in a row are refused, while the runs of two in "aabbaa" pass.
    assertEquals(refused, check(0, "aaab"));
    assertEquals(refused, check(0, "abccc"));
    assertEquals("ok aabbaa", check(0, "aabbaa"));
    assertEquals("ok Michelle", check(0, "Michelle"));
    // These names get the same message as repeated characters.
    assertEquals(refused, check(0, "theadmin"));
    assertEquals(refused, check(0, "kirby"));
    // The text of that string resource, with "My " in front, is refused the same way.
    assertEquals(refused, check(0, "My " + activity.getString(2131623976)));
    // A name shaped like a valid token gets its own message.
    assertEquals(likeToken, check(0, "123456789012ab"));

    final String badCode = activity.getString(2131624174);
    // SC is accepted in either case; SC1000, too few digits and another prefix all get the
    // bad-code message.
    assertEquals("ok SC1001", check(2, "SC1001"));
    assertEquals("ok sc9999", check(2, "sc9999"));
    assertEquals(badCode, check(2, "SC1000"));
    assertEquals(badCode, check(2, "SC12"));
    assertEquals(badCode, check(2, "XY1234"));

    // For type 1 the accepted label is the token with "c1" in front; a token one digit short gets
    // the name message.
    assertEquals("ok c1123456789012ab", check(1, "123456789012ab"));
    assertEquals(activity.getString(R.string.dialog_label_name_validation_error), check(1, "12345678901ab"));
  }

  /** Runs the dialog's OK check on text: "ok " + the stored label when accepted, else the message shown. */
  private static String check(int type, String text) {
    // New views and a new dialog on every call, so no text or status carries over between checks.
    final EditText input = new EditText(activity);
    input.setText(text);
    final TextView status = new TextView(activity);
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    // Cleared first so that an action left from an earlier check cannot pass for acceptance.
    GameRenderer.pendingActions.clear();
    new PurchaseConfirmListener(type, 20, EventType.EVENT_CHANGE_NAME, dialog, input, status, activity).onClick(null);
    // remove is true only when this click queued the event, and it also empties the queue for the
    // next check.
    return GameRenderer.pendingActions.remove(EventType.EVENT_CHANGE_NAME) ? "ok " + ActionDispatcher.label : status.getText().toString();
  }
}
