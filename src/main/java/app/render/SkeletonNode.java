package app.render;

import math.Matrix2;

/**
 * Node linking left and right nodes, holding local and world matrices.
 */
public final class SkeletonNode {
  public Matrix2 local, world;
  public boolean visible;
  public String label;
  public SkeletonNode left, right;
  public MeshData shape;
}
