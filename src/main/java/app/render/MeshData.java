/*
 * Holds one mesh's interleaved vertex buffer, index buffer and submeshes. Its two scans, the
 * bounding box and the farthest vertex, both read positions through transformed, which steps
 * through vertexBuffer by vertexStride floats per vertex and applies a world matrix.
 * assignMaterials goes through the submeshes in order and takes a consecutive run from the sprite
 * array.
 */
package app.render;

import math.Matrix2;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * GPU-ready data of one mesh: interleaved vertices (vertexStride floats each, position first),
 * 16-bit triangle indices and the submeshes that give each run of triangles its material.
 */
public final class MeshData {
  public FloatBuffer vertexBuffer;
  public ShortBuffer indexBuffer;
  public int vertexCount, indexCount, vertexFormat, vertexStride;
  public ArrayList subMeshes;
  public boolean hasFrames;
  public Camera[] bones;
  public Object frames;

  /** Axis-aligned box of all vertex positions transformed by world. */
  public final void computeBounds(Matrix2 world, Vector3 min, Vector3 max) {
    final float[] p = new float[3];
    for (int v = 0; v < vertexCount; v++) {
      transformed(world, v, p);
      // v == 0 seeds min and max with the first vertex, so whatever the caller had in them is
      // ignored. With vertexCount 0 both stay untouched.
      if (v == 0 || p[0] < min.x) min.x = p[0];
      if (v == 0 || p[1] < min.y) min.y = p[1];
      if (v == 0 || p[2] < min.z) min.z = p[2];
      if (v == 0 || p[0] > max.x) max.x = p[0];
      if (v == 0 || p[1] > max.y) max.y = p[1];
      if (v == 0 || p[2] > max.z) max.z = p[2];
    }
  }

  /** Writes into out the vertex, transformed by world, that lies farthest from centre. */
  public final void computeRadius(Matrix2 world, Vector3 centre, Vector3 out) {
    final float[] p = new float[3];
    // best starts below every squared distance, so the first vertex always wins the first
    // comparison. With no vertices, out is left unchanged.
    float best = -1f;
    for (int v = 0; v < vertexCount; v++) {
      transformed(world, v, p);
      final float dx = p[0] - centre.x, dy = p[1] - centre.y, dz = p[2] - centre.z;
      // Squared distances rank the same way as distances, so no square root is needed.
      final float d = dx * dx + dy * dy + dz * dz;
      // The strict > keeps the earliest vertex when several lie equally far away.
      if (d > best) {
        best = d;
        out.set(p[0], p[1], p[2]);
      }
    }
  }

  /**
   * Gives sprites[start + i] to submesh i (indices past the array keep their material) and
   * returns the index after the last one taken.
   */
  public final int assignMaterials(Sprite[] sprites, int start) {
    final int count = subMeshes.size();
    for (int i = 0; i < count; i++) {
      if (start + i < sprites.length) ((SubMesh) subMeshes.get(i)).material = sprites[start + i];
    }
    // For example, 3 submeshes with start 5 take sprites 5, 6 and 7 and return 8, even when the
    // array is shorter.
    return start + count;
  }

  private void transformed(Matrix2 world, int vertex, float[] out) {
    // base counts floats. For example, vertex 2 with stride 8 starts at float 16, and its position
    // is the first three floats there.
    final int base = vertex * vertexStride;
    final float x = vertexBuffer.get(base), y = vertexBuffer.get(base + 1), z = vertexBuffer.get(base + 2);
    final float[] m = world.values;
    // Only the first three rows of world are used, with m[3], m[7] and m[11] as the translation.
    // The fourth row never takes part.
    out[0] = x * m[0] + y * m[1] + z * m[2] + m[3];
    out[1] = x * m[4] + y * m[5] + z * m[6] + m[7];
    out[2] = x * m[8] + y * m[9] + z * m[10] + m[11];
  }
}
