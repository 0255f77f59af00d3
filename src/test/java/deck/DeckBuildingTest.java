/*
 * Follows the deck builder from a restored profile through screen-coordinate drags between the
 * card panel and the board. It checks which type sits in which slot and how many board pieces of
 * each type exist. The steps depend on one another: the archer checks need the leader already
 * placed, and the drag back needs it still there.
 */
package deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.Piece;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 4 from the start: cards dragged from the panel onto the 3 x 3 board, refused, and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeckBuildingTest {
  @Test
  public void cardsGoOntoTheBoardAndBack() throws Exception {
    // A print stream that discards everything silences the host's output.
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    host.restore("builder");
    assertTrue(host.press(9));
    assertTrue(host.press(22));
    host.frames(60);
    assertEquals(64, ActionDispatcher.currentScreen);
    // Four taps move the tutorial on far enough that the panel accepts drags.
    for (int i = 0; i < 4; i++) host.tap(200, 1700); // tutorial steps 45 to 48

    // The leader (class 1) from the panel lands on the middle back slot (style 2).
    host.drag(194, 1478, 540, 895);
    // slots[1] is the middle back slot, and weight holds the type id of the card standing there.
    assertEquals(1037, BattleManager.slots[1].weight);
    assertEquals(1, boardUnits(1037));

    // One archer may stand on the board; the second is refused with message 13.
    assertTrue(host.press(33));
    host.drag(194, 1478, 700, 895);
    assertEquals(501, BattleManager.slots[0].weight);
    assertFalse(Host.messages().contains(13));
    host.drag(194, 1478, 700, 895);
    assertTrue(Host.messages().contains(13));
    assertEquals(1, boardUnits(501));
    // The refused drop leaves no ghost behind.
    assertNull(BattleManager.ghostUnit);

    // The leader dragged off the board goes back: its slot is free again.
    host.drag(540, 895, 540, 1478);
    // Weight 0 marks an empty slot.
    assertEquals(0, BattleManager.slots[1].weight);
    assertEquals(0, boardUnits(1037));

    // A long press on a panel card shows it large (a kind 3 ghost) until the finger lifts.
    host.hold(194, 1478, 20);
    assertEquals(3, BattleManager.ghostUnit.kind);
    host.release(194, 1478);
    assertNull(BattleManager.ghostUnit);
  }

  private static int boardUnits(int typeId) {
    // Only kind 1 pieces count, so panel cards and ghosts of the same type are left out.
    int n = 0;
    for (Object o : BattleManager.units) if (((Piece) o).kind == 1 && ((Piece) o).typeId == typeId) n++;
    return n;
  }
}
