/*
 * Mutable holder of the current draw state. Sprite.bind multiplies minBounds by scale to get its
 * transformation uniform, reads vertexBuffer for attributes, and uses nodeCache to skip switching
 * programs.
 */
package app.render;

import math.Matrix2;

import java.nio.FloatBuffer;

/**
 * The current draw state (Game.mainMesh) that Sprite.bind feeds to the shader: minBounds is the
 * model matrix, center the projection, maxBounds the view, scale the projection × view product.
 */
public final class Mesh {
  public Matrix2 minBounds, center, maxBounds;
  public final Matrix2 scale = new Matrix2(4);
  public FloatBuffer vertexBuffer;
  /** Frames of the mesh being drawn, when it has any. */
  public Object frames;
  /** Program last put in use; -1 forces the next bind to use its program again. */
  public int nodeCache = -1;
  /** Animation phase, 0 to 1. */
  public float version;
}
