/*
 * Collects the steps the battle tests repeat, each driven through a Host. veteran restores a
 * prepared player and formation places pieces by dragging from fixed screen points. adventure uses
 * formation to start a battle, and collect walks the result screen back to the menu. piece finds a
 * board piece by cell and side, and aim drags from one piece to another.
 */
package battle;

import app.game.BattleManager;
import app.game.Piece;
import java.io.OutputStream;
import java.io.PrintStream;
import start.Host;

/** Steps the battle tests share: a player past the tutorials, a formation, pieces on the board. */
public final class Battles {
  /**
   * Output sink passed to Host.launch by the battle tests; nothing is written anywhere.
   */
  static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

  private Battles() {}

  /** After the start: restores a new player who has won adventure 1 five times (no deck tutorial); its id. */
  public static int veteran(Host host) {
    host.frames(60);
    final int id = Host.server.addPlayer("Tester");
    Host.server.setAdventure(id, 5);
    // restore's return value is passed straight back as the player's id.
    return host.restore(id);
  }

  /** On the deck screen: the leader to cell 2, three fighters to cells 7-9, the guard to cell 5. */
  public static void formation(Host host) {
    // Each drag starts at x 194 or 540 on row 1478 and ends on a board cell. Presses 32 and 31
    // come between the drags.
    host.drag(194, 1478, 540, 895);
    host.press(32);
    host.drag(194, 1478, 842, 403);
    host.drag(540, 1478, 540, 403);
    host.drag(540, 1478, 238, 403);
    host.press(31);
    host.drag(194, 1478, 540, 649);
  }

  /** From the menu into adventure 1 with the formation placed (request 14). */
  public static void adventure(Host host) {
    host.press(9);
    host.press(22);
    formation(host);
    host.press(29);
    host.frames(150);
  }

  /** On the result screen: the reward (16 sends 8), a tap past its cards, and Continue (15) to the menu; false without 15. */
  public static boolean collect(Host host) {
    host.press(16);
    host.frames(100);
    host.tap(540, 960);
    // Captured before the trailing frames so the result is whether button 15 could be pressed.
    final boolean shown = host.press(15);
    host.frames(60);
    return shown;
  }

  /** The battle piece on this cell; top = the opponent's side. */
  public static Piece piece(int cell, boolean top) {
    for (Object o : BattleManager.units) {
      final Piece p = (Piece) o;
      // A match needs kind 1, colorIndex equal to the cell and isSelected equal to the side, as
      // this search uses them.
      if (p.kind == 1 && p.colorIndex == cell && p.isSelected == top) return p;
    }
    // null when nothing matches; passing that to aim throws on from.position.
    return null;
  }

  /** Aims from one piece and releases on another. */
  public static void aim(Host host, Piece from, Piece to) {
    // Host.screenOf turns each board position into screen x and y for the drag.
    final float[] a = Host.screenOf(from.position), b = Host.screenOf(to.position);
    host.drag(a[0], a[1], b[0], b[1]);
  }
}
