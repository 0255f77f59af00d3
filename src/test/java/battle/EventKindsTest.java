/*
 * Checks every remaining battle event kind by feeding hand-built event strings through
 * EventPlaybackTest's reply helpers and then asserting on the pieces' layout fields, flag bits,
 * effect bubbles and started sounds. One method runs sections in order (stats, status bits and the
 * turn change, death and spawn, moves) against a single locally played battle. Between sections it
 * runs extra frames so the client's appended rebuild restores the reply's three units. Each
 * section therefore starts from the same life and attack values.
 */
package battle;

import static battle.EventPlaybackTest.ME;
import static battle.EventPlaybackTest.RIVAL;
import static battle.EventPlaybackTest.localBattle;
import static battle.EventPlaybackTest.playUntil;
import static battle.EventPlaybackTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.game.BattleManager;
import app.game.Bubble;
import app.game.GameClient;
import app.game.Piece;
import app.game.PlayerTurns;
import game.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import start.Host;

/**
 * Every other kind of battle event, fed to the client's parser and played locally as in
 * EventPlaybackTest (own fighter on cell 8 = code 8, own healer on 4, the rival's fighter on 8 =
 * code 24): stat changes, status bits and the turn change, the moves of an actor, and the events
 * that kill, revive, spawn or show a card, each with its effect or sound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventKindsTest {
  /**
   * Shared so that play() can drive frames on the battle that the test method opens; it is set
   * before the first play() call.
   */
  static Host host;

  /** Plays a reply's events up to the one at index n - 1 (before the rebuild the client appends). */
  static void play(String events, int n) {
    // Zeroing the counter and clearing the sound log first makes n count only this reply's events,
    // and lets sounds() see only the sounds of this section.
    GameClient.playedEvents = 0;
    shadowOf(Settings.soundPool).clearPlayed();
    reply(events);
    playUntil(host, n);
  }

  static boolean bubble(int type) {
    // Every effect is cast to Bubble, so an effect of another class in the list would throw rather
    // than be skipped.
    for (Object o : BattleManager.effects) if (((Bubble) o).type == type) return true;
    return false;
  }

  /** Each of these raw sounds has been started. */
  static void sounds(int... ids) {
    final ShadowSoundPool pool = shadowOf(Settings.soundPool);
    // Each id is an offset from 2131558000; the check only needs at least one playback of that raw
    // resource since the log was cleared.
    for (int id : ids) assertFalse("sound " + id, pool.getResourcePlaybacks(2131558000 + id).isEmpty());
  }

  @Test
  public void everyEventKindPlaysItsChange() throws Exception {
    host = localBattle();
    // These are fetched once and asserted on after later replies, so the test relies on the same
    // Piece objects surviving each rebuild.
    final Piece own = Battles.piece(8, false), healer = Battles.piece(4, false), rival = Battles.piece(8, true);

    // Stats: attack + (1), attack + and life + (2), damage and attack + (5), life + (17), full heal
    // (16), knives (26), moves (19; kept at 0 in local play), shields gained and lost (27).
    play("1#0#2#1#8#2#0#1#2#1#24#5#0#1#1#1#24#17#0#1#1#8#16#0#1#8#26#0#2#1#8#19#0#1#1#8#"
        + "27#0#3#1#24#27#0#-1#1#24#", 9);
    // Own fighter starts at attack 2, life 3 of 5: attack +2 gives 4, life +1 gives 4 of 6, the
    // full heal gives 6 of 6, and the knife event's 2 lands in minHeight.
    assertEquals(4, own.stats.marginTop);
    assertEquals(6, own.stats.paddingBottom);
    assertEquals(6, own.stats.paddingRight);
    assertEquals(2, own.stats.minHeight);
    assertTrue(own.hasKnife);
    // Rival starts at attack 3, life 4 of 4: event 2 gives attack 4 and life 6 of 6, event 5 deals
    // 1 and adds 1 attack (life 5, attack 5), and the shields +3 then -1 leave 2.
    assertEquals(5, rival.stats.marginTop);
    assertEquals(5, rival.stats.paddingBottom);
    assertEquals(6, rival.stats.paddingRight);
    assertEquals(2, rival.stats.maxWidth);
    assertTrue(rival.hasShield);
    assertTrue(bubble(9));
    sounds(475, 476, 457, 493, 498, 484);
    host.frames(60);

    // Status bits: immune (20), frozen (22), 0x40000 (24), 0x80000 (25), phased: the first living
    // target only, with its ring (28); then the turn change (8) clears 0x88000 everywhere and
    // 0x60000 on the side that has moved.
    play("20#0#1#8#22#0#1#24#24#0#1#8#25#0#1#24#28#0#2#24#8#8#", 5);
    // Only bits 0x8000..0x100000 are compared. Own gets immune (0x8000) and 0x40000; the rival
    // gets frozen (0x20000) and 0x80000. Phase names 24 first, so only the rival gets 0x100000.
    assertEquals(0x8000 | 0x40000, own.stats.gravity & 0x1F8000);
    assertEquals(0x20000 | 0x80000 | 0x100000, rival.stats.gravity & 0x1F8000);
    assertTrue(bubble(14));
    sounds(503, 505, 512);
    playUntil(host, 6);
    assertEquals(RIVAL, PlayerTurns.currentId);
    // The turn change clears 0x88000 on both sides and 0x60000 on the moving own side, so own
    // drops to 0 and the rival keeps 0x20000 | 0x100000.
    assertEquals(0, own.stats.gravity & 0x1F8000);
    assertEquals(0x20000 | 0x100000, rival.stats.gravity & 0x1F8000);
    host.frames(60);

    // Death (6), revive with the event's stats (18), vanish (14), a new unit (15), the card an actor
    // plays (23), and giving up (12): that side's units die and the message names the player.
    play("6#1#24#18#0#8#1002#" + RIVAL + "#48#16#4#4#2#3#3#1#0#", 1);
    // Only the death event is played here, so flag 8 and bubble 7 are checked before the revive
    // runs.
    assertTrue((rival.flags & 8) != 0);
    assertTrue(bubble(7));
    playUntil(host, 2);
    // The revive's fields follow a reply unit's order from type onward but without the cell
    // (gravity 48, class 16, max 4 twice, life 2, attack 3 twice), so the rival returns at life 2
    // with flag 64.
    assertEquals(2, rival.stats.paddingBottom);
    assertTrue((rival.flags & 64) != 0);
    assertTrue(bubble(8));
    sounds(480);
    host.frames(60);
    play("14#0#1#24#15#0#5#1003#" + ME + "#48#16#8#8#8#1#1#1#0#23#4#0#2005#" + ME + "#290#64#4#4#4#3#3#1#255#12#"
        + ME + "#2#8#4#", 3);
    // Three events run here (vanish on 24, the new unit at cell 5, the card played by the actor on
    // cell 4); the give-up is left for the next step.
    assertEquals(0, rival.stats.paddingBottom);
    assertEquals(1003, Battles.piece(5, false).typeId);
    sounds(473);
    Piece card = null;
    for (Object o : BattleManager.units) if (((Piece) o).kind == 2) card = (Piece) o;
    assertNotNull(card);
    assertEquals(2005, card.typeId);
    playUntil(host, 4);
    // The give-up lists cells 8 and 4, so both own units end at life 0, message 3 appears and the
    // card piece is removed from the units.
    assertEquals(0, own.stats.paddingBottom);
    assertEquals(0, healer.stats.paddingBottom);
    assertTrue(Host.messages().contains(3));
    assertFalse(BattleManager.units.contains(card));
    host.frames(90);

    // Moves: an attack (9) with its strike back, a unit that throws itself at another (13), and a
    // unit that steps aside to strike a second one (21).
    play("9#8#24#13#24#3#1#4#21#4#8#24#", 1);
    // The attack from 8 on 24 leaves the attacker in state 2 with the struck rival in owner before
    // any damage is checked.
    assertEquals(2, own.state);
    assertSame(rival, own.owner);
    sounds(516);
    playUntil(host, 2);
    // Rival life 4 minus own attack 2 gives 2; the strike back of rival attack 3 takes own life 3
    // to 0.
    assertEquals(2, rival.stats.paddingBottom);
    assertEquals(0, own.stats.paddingBottom);
    assertEquals(7, rival.state);
    assertEquals(3, rival.level);
    playUntil(host, 3);
    // The throw costs the healer 3 of its 4 life. The healer's side-step strike of attack 3 then
    // takes the rival's remaining 2 to 0.
    assertEquals(1, healer.stats.paddingBottom);
    assertEquals(0, rival.stats.paddingBottom);
    assertEquals(4, healer.state);
    assertSame(rival, healer.owner);
  }
}
