/*
 * Registers a veteran player for the play-off and lets the round open. It then joins the player's
 * scheduled match from the schedule row and plays it until the rival gives up. The row fetched
 * from completedQueue before the join is the reference for the rival's id and name in the battle.
 * Its flags and the missing match button afterwards show the result reached the schedule.
 */
package league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import app.game.ActionDispatcher;
import app.game.ConfigState;
import app.game.GameRenderer;
import app.game.PlayerTurns;
import app.game.RowData;
import battle.Battles;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import server.GameServer;
import start.Host;

/** Job 7 from the start: joining the open play-off match (32) against the scheduled rival, and its outcome on the schedule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayOffMatchTest {
  @Test
  public void theMatchButtonStartsTheBattleWithTheScheduledRival() throws Exception {
    // The server and its features are set up before Host.launch, so the launched client talks to
    // this server from its first request.
    Host.server = GameServer.start(0);
    Host.server.setFeatures(16);
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    // Battles.veteran returns the player id that giveUp later needs to end the match.
    final int id = Battles.veteran(host);
    host.press(10);
    host.press(25);
    // Presses 10, 25 and 541 register for the play-off, the same steps PlayOffTest checks in
    // detail.
    host.press(541);
    // Registration closes and the round opens; the stale schedule is fetched again (31).
    Host.server.drawPlayOff();
    // 301 seconds is just past five minutes, so going back to 10 fetches the schedule again
    // instead of showing the cached one.
    host.later(301);
    host.back();
    host.press(10);
    // The first row of completedQueue is the player's own match; its guestId and bottomText are
    // compared with the battle's right slot below.
    final RowData match = (RowData) ConfigState.completedQueue.get(0);

    // The match asks for a name first, then the deck screen; the formation goes on and 75 joins.
    assertTrue(host.press(28));
    host.text("Finalist");
    host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals(64, ActionDispatcher.currentScreen);
    Battles.formation(host);
    assertTrue(host.press(75));
    // The 200 frames let the join reply arrive before GameRenderer.state and rightSlot are read.
    host.frames(200);
    assertEquals(5, GameRenderer.state);
    assertEquals(match.guestId, PlayerTurns.rightSlot.playerId);
    assertEquals(match.bottomText, PlayerTurns.rightSlot.name);
    // The reply to 32 marks the cached schedule stale.
    assertTrue(ConfigState.completedQueue.isEmpty());

    // The rival gives up; after the reward (8) Continue leads to the full menu, and the schedule shows the winner.
    Host.server.giveUp(id);
    host.frames(200);
    assertTrue(Battles.collect(host));
    assertTrue(host.press(10));
    // Only the low four bits of the refetched row's flags are compared; they read 1 once the
    // give-up is recorded.
    assertEquals(1, ((RowData) ConfigState.completedQueue.get(0)).flags & 0xf);
    assertNull(Host.button(28));
  }
}
