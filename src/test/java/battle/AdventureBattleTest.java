/*
 * Drives one adventure battle for a veteran player. After entry the renderer is in state 5 and the
 * rival slot is named Adventure 1. The test aims at a leader behind its guard and expects a
 * refusal with nothing sent. It then attacks the opposing fighter on cell 8 and checks both lives
 * and the hit sound. Finally it lets 31 s pass so the timer hands the turn over and back.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.game.GameClient;
import app.game.GameRenderer;
import app.game.Piece;
import app.game.PlayerTurns;
import game.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Adventure 1 from the menu (request 14), a refused and an allowed attack (request 4), the turn timer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdventureBattleTest {
  @Test
  public void adventureStartsAnAttackPlaysAndTheTimerEndsTheTurn() throws Exception {
    final Host host = Host.launch(Battles.QUIET);
    Battles.veteran(host);
    Battles.adventure(host);
    assertEquals(5, GameRenderer.state);
    assertEquals("Adventure 1", PlayerTurns.rightSlot.name);

    final Piece mine = Battles.piece(8, false), foe = Battles.piece(8, true);
    // The enemy leader on cell 2 stands behind its guard on cell 5: refused with message 22, nothing sent.
    Battles.aim(host, mine, Battles.piece(2, true));
    assertTrue(Host.messages().contains(22));
    // An empty actionParam shows that the refused aim prepared no action.
    assertEquals("", GameClient.actionParam);

    // paddingBottom holds a piece's life and marginTop its hit amount, as the assertions below use
    // them.
    final int life = mine.stats.paddingBottom, foeLife = foe.stats.paddingBottom;
    // Cleared so the sound checked below can only come from this attack.
    shadowOf(Settings.soundPool).clearPlayed();
    Battles.aim(host, mine, foe);
    host.frames(60);
    // Event 9: the fighter walks over, hits, and takes the counter blow.
    assertEquals(foeLife - mine.stats.marginTop, foe.stats.paddingBottom);
    assertEquals(life - foe.stats.marginTop, mine.stats.paddingBottom);
    assertTrue(shadowOf(Settings.soundPool).wasResourcePlayed(2131558516));

    // The turn runs out on the client's clock: it sends "8", the opponent plays, the turn comes back.
    final int turns = PlayerTurns.counter;
    // The clock moves 31 s, then 450 frames give the opponent time to play.
    host.later(31);
    host.frames(450);
    assertEquals(turns + 2, PlayerTurns.counter);
    assertEquals(PlayerTurns.leftSlot.playerId, PlayerTurns.currentId);
  }
}
