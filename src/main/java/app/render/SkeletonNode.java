package app.render;

import math.Matrix2;

/**
 * Node linking its first child and next sibling, holding local and world matrices.
 */
public final class SkeletonNode {
  public Matrix2 local, world;
  public boolean visible;
  public String label;
  public SkeletonNode nextSibling, firstChild;
  public MeshData shape;
}
