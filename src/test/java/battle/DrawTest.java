/*
 * Builds the usual formation plus two extra pieces on cells 3 and 4, makes four opening attacks,
 * then presses End Turn until the battle leaves state 5 or 20 rounds pass. The last wave event
 * must have primary -2 for the draw. Button 510 must then be pressable, and its reply must add 10
 * coins and leave stats.top at 0.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.BattleEvent;
import app.game.BattleManager;
import app.game.GameRenderer;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Both leaders falling in one exchange: a draw (team id -2), settled as it ends, so request 2's reply shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {
  @Test
  public void leadersFallingTogetherDrawAndTheNextReplyShowsTheBalance() throws Exception {
    final Host host = Host.launch(Battles.QUIET);
    final int id = Battles.veteran(host);
    final int coins = Host.server.coins(id);
    // Adventure 1 with the spell on cell 3 and the healer on cell 4 besides the formation.
    host.press(9);
    host.press(22);
    Battles.formation(host);
    host.press(36);
    host.drag(194, 1478, 238, 895);
    host.press(37);
    host.drag(194, 1478, 842, 649);
    host.press(29);
    host.frames(150);

    // The leader hits the guard, two fighters the caster, the spell the healer; then only End Turn,
    // until the rival's leader kills ours (life 1) and falls to its counter blow (its life 2).
    final int[][] moves = {{2, 5}, {8, 4}, {9, 4}, {3, 6}};
    for (int[] m : moves) {
      Battles.aim(host, Battles.piece(m[0], false), Battles.piece(m[1], true));
      host.frames(60);
    }
    // The 20-round cap stops the loop if the battle never ends; each round allows 200 frames for
    // the rival to play.
    for (int i = 0; i < 20 && GameRenderer.state == 5; i++) {
      host.press(100);
      host.frames(200);
    }
    final ArrayList events = BattleManager.waveEvents;
    // Only the final recorded event is read, so the draw must be the last one added.
    assertEquals(-2, ((BattleEvent) events.get(events.size() - 1)).primary);

    // Two pieces lost: "Back to game" (510) sends request 2, whose reply holds a drawn adventure's 10 coins and no loss.
    assertTrue(host.press(510));
    assertEquals(coins + 10, BattleManager.playerState.coinBalance);
    // stats.top is read as the loss count, which a draw must leave at 0.
    assertEquals(0, BattleManager.playerState.stats.top);
  }
}
