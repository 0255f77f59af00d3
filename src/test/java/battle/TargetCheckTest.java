/*
 * Builds a board by hand and checks BattleManager.handleDrop's target rules by aiming from one
 * piece and releasing on another. Each refusal leaves GameClient.actionParam empty and adds its
 * message number. Each allowed move queues "code#actor#target", where top-side cells carry bit 16.
 * Pieces are added to the shared unit list in order, so the later casters and the guard's removal
 * change what earlier pieces may reach.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.BattleManager;
import app.game.GameClient;
import app.game.Layout;
import app.game.Piece;
import app.game.PlayerTurns;
import app.render.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** The target checks of a release (BattleManager.handleDrop): each refusal's message, and the moves sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TargetCheckTest {
  /**
   * Gravity and class bits that the placed pieces combine: LIFE marks a living unit, GUARD the
   * unit that shields the cell behind it, IMMUNE a unit casters can't reach, and FRIENDS or
   * ENEMIES picks a caster's allowed side.
   */
  static final int LIFE = 0x20, CAST = 2, FRIENDS = 256, ENEMIES = 512, GUARD = 8, IMMUNE = 1, FIGHT = 0x10;

  /**
   * gravity takes the flag bits, paddingLeft the class, paddingBottom and paddingRight life and
   * maximum, marginTop attack, and minWidth the class mask of a caster.
   */
  static Piece put(int cell, boolean top, int gravity, int cls, int atk, int life, int mask) {
    final Layout l = new Layout();
    l.gravity = gravity;
    l.paddingLeft = cls;
    l.paddingBottom = l.paddingRight = life;
    l.marginTop = atk;
    l.minWidth = mask;
    final Piece p = new Piece(1001, 1, 1, l);
    p.isSelected = top;
    // colorIndex holds the cell and isSelected the side, and setSpawnOffset takes both to place
    // the piece where a release can find it.
    p.colorIndex = cell;
    BattleManager.setSpawnOffset(cell, top, p.position);
    BattleManager.units.add(p);
    return p;
  }

  /** Aims from a and releases on t; returns the move it queued ("" when refused). */
  static String release(Piece a, Piece t) {
    // Clearing the parameter first makes an empty result mean refused rather than left over from
    // the previous release.
    GameClient.actionParam = "";
    BattleManager.selectedUnit = a;
    BattleManager.aimLineVisible = true;
    // The pointer is put exactly on the target's position, so the drop resolves to that piece.
    Game.vec3.set(t.position.x, t.position.y, 0.0F);
    BattleManager.handleDrop();
    return GameClient.actionParam;
  }

  @Test
  public void refusalsShowTheirMessageAndAllowedMovesCarryBothCodes() throws Exception {
    final Host host = Host.launch(Battles.QUIET);
    host.frames(30);
    PlayerTurns.leftSlot.playerId = PlayerTurns.currentId = BattleManager.playerState.playerId;
    PlayerTurns.rightSlot.playerId = 4242;
    BattleManager.units.clear();
    final Piece fighter = put(8, false, LIFE | FIGHT, 16, 2, 5, 0);
    final Piece friend = put(7, false, LIFE | FIGHT, 16, 2, 5, 0);
    final Piece leader = put(2, true, LIFE | FIGHT, 1, 3, 20, 0);
    put(5, true, LIFE | FIGHT | GUARD, 2, 1, 9, 0);
    final Piece foe = put(8, true, LIFE | FIGHT, 16, 3, 4, 0);
    final Piece wall = put(9, true, FIGHT, 16, 0, 4, 0);
    final Piece ghost = put(7, true, LIFE | FIGHT | IMMUNE, 16, 1, 4, 0);
    final Piece archer = put(1, true, LIFE | FIGHT | 0x4000, 8, 2, 3, 0);

    // The wall lacks the LIFE bit, so it is refused with message 21.
    assertEquals("", release(fighter, wall));
    assertTrue(Host.messages().contains(21));
    // The leader on cell 2 stands behind the guard on cell 5 and gives 22. A unit of the own side
    // gives 23.
    assertEquals("", release(fighter, leader));
    assertTrue(Host.messages().contains(22));
    assertEquals("", release(fighter, friend));
    assertTrue(Host.messages().contains(23));
    // On the own turn the opponent's cells carry bit 16.
    assertEquals("9#8#24", release(fighter, foe));

    final Piece healer = put(4, false, LIFE | CAST | FRIENDS, 64, 3, 4, 0xFF);
    // The mask 0xFF & ~16 is 0xEF, which drops class 16 but keeps class 8.
    final Piece bolt = put(6, false, LIFE | CAST | ENEMIES, 4, 2, 4, 0xFF & ~16);
    // The healer's FRIENDS on a foe gives 25. The bolt's ENEMIES on an own unit gives 24, the
    // immune ghost gives 27, and class 16 outside the bolt's mask gives 28.
    assertEquals("", release(healer, foe));
    assertTrue(Host.messages().contains(25));
    assertEquals("", release(bolt, healer));
    assertTrue(Host.messages().contains(24));
    assertEquals("", release(bolt, ghost));
    assertTrue(Host.messages().contains(27));
    assertEquals("", release(bolt, foe));
    assertTrue(Host.messages().contains(28));
    assertEquals("7#4#7", release(healer, friend));
    // A caster marked clickable reaches no unit of the 0x4000 tier.
    bolt.stats.clickable = true;
    assertEquals("", release(bolt, archer));
    bolt.stats.clickable = false;
    // With clickable cleared the archer, class 8 on top cell 1, is allowed and sent as 1 | 16 =
    // 17.
    assertEquals("7#6#17", release(bolt, archer));
    // The guard shields only the cell behind it: the enemy leader is free once the guard is gone.
    BattleManager.removeUnit(Battles.piece(5, true));
    // The leader on cell 2 becomes reachable once the guard on cell 5 is gone and is sent as 2 |
    // 16 = 18.
    assertEquals("9#8#18", release(fighter, leader));
  }
}
