/*
 * Static geometry helpers used by the render code: a distance in the board plane, a heading angle
 * taken from the shared scratch vector, and a builder for a translate-and-scale matrix.
 */
package app.render;

import math.Matrix2;

/**
 * Small vector helpers, and the superclass of Model. The camera objects themselves are
 * FontRequest of kind 0.
 */
public abstract class Camera {

  /** Distance in the board plane (x, y): a ghost lifted to z = 5 still drops onto the slot under it. */
  public static float distance(Vector3 a, Vector3 b) {
    final float dx = a.x - b.x, dy = a.y - b.y;
    // z is left out on purpose, so points at different heights above the same x-y spot are 0
    // apart.
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * The angle, in radians, for which the rotation BattleManager.buildTransform builds turns +y
   * onto the direction of Game.tempVector in the x-y plane (+y goes to (-sin, cos)).
   */
  public static float heading() {
    final Vector3 v = Game.tempVector;
    // atan2(-x, y). For example, (0, 1) gives 0, and (-1, 0) gives π/2, because (-sin, cos) at π/2
    // is (-1, 0).
    return (float) Math.atan2(-v.x, v.y);
  }

  /** Writes a translation by (x, y, z) with scale (sx, sy, 1) into out. */
  public static void setTranslateScale(float x, float y, float z, float sx, float sy, Matrix2 out) {
    // out is reset first, so nothing from its earlier contents survives.
    out.setIdentity();
    out.setScale(sx, sy, 1.0F);
    out.setTranslation(x, y, z);
  }
}
