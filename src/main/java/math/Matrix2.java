/*
 * Wraps a float array used with android.opengl.Matrix. Single-element setters let a transform be
 * built piece by piece, and multiply goes through a private scratch buffer. Callers combine the
 * partial writers with setIdentity when they need the other parts cleared.
 */
package math;

import android.opengl.Matrix;

/**
 * A square float matrix, always 4 x 4 in this game, laid out like android.opengl.Matrix: element
 * (row r, column c) is values[c * size + r]. Points are row vectors multiplied from the left
 * (p' = p × M), so the translation sits in 3, 7, 11 (as in the camera's view matrix and in model
 * files) and a product applies its left factor first. The set and rotate methods write only their
 * own part: setScale the diagonal, setTranslation the translation, rotateY and rotateZ the upper
 * 3 x 3 block.
 */
public final class Matrix2 {
  public final float[] values;

  /**
   * Holds the product until it is complete, so multiply may write into one of its own inputs. It
   * is one buffer per Matrix2, shared by every multiply on this instance.
   */
  private final float[] scratch = new float[16];

  /** Starts as the identity. */
  public Matrix2(int size) {
    // setIdentity and multiply touch 16 floats and the setters use fixed indices up to 11, so size
    // must be 4.
    values = new float[size * size];
    setIdentity();
  }

  public final void setIdentity() {
    Matrix.setIdentityM(values, 0);
  }

  /** out = this × other: this is applied first, then other. out may be this or other. */
  public final void multiply(Matrix2 other, Matrix2 out) {
    Matrix.multiplyMM(scratch, 0, values, 0, other.values, 0);
    // The copy happens only after the whole product exists, which is what allows out to be this or
    // other.
    System.arraycopy(scratch, 0, out.values, 0, 16);
  }

  public final void setScale(float x, float y, float z) {
    values[0] = x;
    values[5] = y;
    values[10] = z;
  }

  public final void setTranslation(float x, float y, float z) {
    values[3] = x;
    values[7] = y;
    values[11] = z;
  }

  /** Becomes a pure rotation by angle radians about y. */
  public final void setRotation(float angle) {
    // Clears any scale and translation first; rotateY alone would keep the translation.
    setIdentity();
    rotateY(angle);
  }

  /** Rotation by angle radians about y; the translation is kept. */
  public final void rotateY(float angle) {
    final float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
    // All nine entries of the upper block are written, so an earlier scale or rotation there is
    // replaced, not combined.
    values[0] = c;  values[4] = 0f; values[8] = -s;
    values[1] = 0f; values[5] = 1f; values[9] = 0f;
    // Example: angle π/2 gives c = 0 and s = 1, so values[8] = -1 and values[2] = 1.
    values[2] = s;  values[6] = 0f; values[10] = c;
  }

  /** Rotation by angle radians about z, turning +x towards +y; the translation is kept. */
  public final void rotateZ(float angle) {
    final float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
    // Example: angle π/2 gives values[4] = 1 and values[1] = -1, so the x row becomes (0, 1, 0).
    values[0] = c;  values[4] = s;  values[8] = 0f;
    values[1] = -s; values[5] = c;  values[9] = 0f;
    values[2] = 0f; values[6] = 0f; values[10] = 1f;
  }

  /**
   * Orthographic projection of the 2-D layer: x from -scale/2 to scale/2, y from
   * -scale*aspect/2 to scale*aspect/2; z from 0 down to -100 maps to depth 0 to 1, so nearer
   * objects (larger z) are in front.
   */
  public final void setProjection(float scale, float aspect) {
    setIdentity();
    values[0] = 2f / scale;
    values[5] = 2f / (scale * aspect);
    // With row vectors, depth = z × values[10]: z = -100 gives 1 and z = 0 gives 0.
    values[10] = -0.01f;
  }

  /**
   * Reshapes a projection so that a width w and a height h fill the view at distance 1; the
   * depth terms are kept.
   */
  public final void setViewSize(float w, float h) {
    // Only the x and y scale change. Example: w = 4 gives values[0] = 0.5. values[10] and the
    // translation are kept as they were.
    values[0] = 2f / w;
    values[5] = 2f / h;
  }
}
