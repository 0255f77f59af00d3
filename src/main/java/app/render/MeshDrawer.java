package app.render;

import math.Matrix2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a vertex buffer through a shader with the given transform
 * and camera matrices. */
public final class MeshDrawer {
  public int drawMode, vertexCount;
  public Matrix2 transform, camera;
  public Sprite shader;

  public FloatBuffer vertices;

  public MeshDrawer() {}

  /**
   * Points the main mesh at transform and camera, copies camera's 16 floats into scale, then
   * draws.
   */
  public final void draw() {
    final Mesh mesh = Game.mainMesh;
    mesh.minBounds = transform;
    mesh.center = camera;
    // Copy the camera matrix into the mesh's scale matrix.
    final Matrix2 scale = mesh.scale;
    for (int i = 0; i < 16; i++) {
      scale.values[i] = camera.values[i];
    }
    mesh.vertexBuffer = this.vertices;
    this.shader.bind();
    GLES20.glDrawArrays(drawMode, 0, vertexCount);
  }
}
