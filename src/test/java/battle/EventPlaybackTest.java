/*
 * Shares helpers with EventKindsTest: a fixed reply with three units, a locally played battle
 * built from it, and a frame loop that waits for a given count of played events. reply() always
 * sends the same units and only the event string changes between calls. A test therefore knows
 * each unit's life and attack before every reply. The method checks heal capping, the draining of
 * the queue after an event on an empty cell, and the end event.
 */
package battle;

import static org.junit.Assert.assertEquals;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.GameClient;
import app.game.GameRenderer;
import app.game.PlayerTurns;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/**
 * Playback of a battle reply's events (GameClient.parseGameState, BattleManager.update): heals stop
 * at full life, an event naming a missing unit drains the queue and the board is rebuilt from the
 * reply's units, and the end event closes the battle on the result screen. Played locally
 * (BattleManager.isTutorial) so that no poll replaces the events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventPlaybackTest {
  /**
   * ME is also the left slot's and the player's id, and RIVAL the right slot's; units and events
   * name their owners by these values.
   */
  static final int ME = 7, RIVAL = 4242;

  /** A unit entry: type, owner, cell and the 19 layout fields (life of max, attack). */
  static String unit(int type, int owner, int cell, int gravity, int cls, int life, int max, int atk, int mask) {
    // max is written twice before life, and attack twice, followed by 1, the mask and ten zeros,
    // which makes the 19 fields after the cell.
    return type + "#" + owner + "#" + cell + "#" + gravity + "#" + cls + "#" + max + "#" + max + "#" + life + "#" + atk
        + "#" + atk + "#1#" + mask + "#0#0#0#0#0#0#0#0#0#0#";
  }

  static void reply(String events) {
    // The events sit between the units and the fixed trailer, so an empty string gives a reply
    // with no events.
    GameClient.parseGameState("0#" + ME + "#0#0#"
        + unit(1001, ME, 8, 0x30, 16, 3, 5, 2, 0) + unit(2005, ME, 4, 0x122, 64, 4, 4, 3, 0xFF)
        + unit(1002, RIVAL, 8, 0x30, 16, 4, 4, 3, 0) + "0#" + events + "0#30000#30000#0#0#0#0#1#");
  }

  /** A fresh start with a battle played locally: the reply's three units, no events yet. */
  static Host localBattle() throws Exception {
    final Host host = Host.launch(Battles.QUIET);
    host.frames(90);
    // The slot ids decide which side counts as own, so they must be set before the first reply is
    // parsed.
    BattleManager.playerState.playerId = PlayerTurns.leftSlot.playerId = ME;
    PlayerTurns.rightSlot.playerId = RIVAL;
    PlayerTurns.leftSlot.name = PlayerTurns.rightSlot.name = PlayerTurns.leftSlot.value = PlayerTurns.rightSlot.value = "Side";
    // Clearing the units leaves the reply's three as the only pieces when the board is reset.
    BattleManager.units.clear();
    BattleManager.isTutorial = BattleManager.playbackRunning = true;
    reply("");
    BattleManager.resetBattle();
    host.frames(60);
    return host;
  }

  /** Frames until the client has played n events. */
  static void playUntil(Host host, int n) {
    // The loop stops after 300 frames, so a queue that never reaches n returns quietly and the
    // following assertions fail instead of hanging.
    for (int i = 0; i < 300 && GameClient.playedEvents < n; i++) host.frames(1);
  }

  @Test
  public void healsCapAFailedEventRebuildsAndTheEndEventCloses() throws Exception {
    final Host host = localBattle();

    // Heal 5 on 3 of 5, then 2 damage on the rival's fighter (cell 8 | 16); then the rebuild the
    // client appends puts the reply's units back.
    GameClient.playedEvents = 0;
    reply("3#4#5#1#8#4#0#2#1#24#");
    playUntil(host, 2);
    // The heal of 5 on life 3 stops at the maximum 5 instead of 8; the 2 damage takes the rival
    // from 4 to 2.
    assertEquals(5, Battles.piece(8, false).stats.paddingBottom);
    assertEquals(2, Battles.piece(8, true).stats.paddingBottom);
    host.frames(90);
    // After 90 more frames the rebuild has put back the reply's values, 3 and 4.
    assertEquals(3, Battles.piece(8, false).stats.paddingBottom);
    assertEquals(4, Battles.piece(8, true).stats.paddingBottom);

    // The first event names the empty cell 9: the queue is drained at once, the heal after it never plays.
    GameClient.playedEvents = 0;
    reply("4#0#1#1#9#3#4#5#1#8#");
    playUntil(host, 1);
    // The drain counts both events as played even though only the first was reached, and
    // waveEvents still holds two entries.
    assertEquals(2, GameClient.playedEvents);
    assertEquals(2, BattleManager.waveEvents.size());
    host.frames(90);
    assertEquals(3, Battles.piece(8, false).stats.paddingBottom);

    // The end event: after its 3 s pause the battle closes on the result screen.
    GameClient.playedEvents = 0;
    reply("11#" + ME + "#30#0#");
    // 150 frames cover the end event's pause before the battle closes.
    host.frames(150);
    assertEquals(6, GameRenderer.state);
    assertEquals(2048, ActionDispatcher.currentScreen);
  }
}
