/*
 * Checks three static rules with no host launched: which slot styles each class may use, that the
 * drop distance leaves out height, and how a tutorial's start step sets the hint bits.
 */
package deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.Layout;
import app.render.Camera;
import app.render.Vector3;
import game.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules deck building and the tutorial rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacementRulesTest {
  /** Slot styles 1..3 are the back row (leader in the middle, archers and spells on the corners). */
  @Test
  public void eachClassHasItsSlots() {
    // Styles 1 to 9 cover the whole 3 x 3 board, so every class is checked on every slot.
    for (int style = 1; style <= 9; style++) {
      assertEquals("leader " + style, style == 2, Layout.isAcceptable(1, style));
      assertEquals("archer " + style, style == 1 || style == 3, Layout.isAcceptable(8, style));
      assertEquals("spell " + style, style == 1 || style == 3, Layout.isAcceptable(32, style));
      // All other classes are limited to the front rows, styles 4 to 9.
      for (int cls : new int[] {2, 4, 16, 64}) {
        assertEquals("class " + cls + " style " + style, style >= 4, Layout.isAcceptable(cls, style));
      }
    }
  }

  /** A dragged card is lifted to z = 5; it still drops onto the slot under it (within 5 units). */
  @Test
  public void dropDistanceIgnoresTheLift() {
    final Vector3 ghost = new Vector3();
    ghost.set(3f, 4f, 5f);
    final Vector3 slot = new Vector3();
    slot.set(0f, 0f, 0f);
    // With z counted the distance would be the square root of 50, about 7.07; the expected 5 from
    // x = 3, y = 4 shows the lift is ignored.
    assertEquals(5f, Camera.distance(slot, ghost), 1e-6f);
  }

  /** Only a tutorial started before step 12 shows the four card hints that unlock the reveal's button. */
  @Test
  public void lateStepsSkipTheCardHints() {
    Settings.startTutorial(11);
    assertTrue(Settings.tutorialActive);
    // Step 11 is before 12, so no hint is marked.
    assertEquals(0, Settings.tutorialHints);
    Settings.startTutorial(44);
    // Step 44 starts with 15, the value with all four low bits set, and the step is stored as
    // given.
    assertEquals(15, Settings.tutorialHints);
    assertEquals(44, Settings.tutorialStep);
  }
}
