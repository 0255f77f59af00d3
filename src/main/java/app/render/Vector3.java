/*
 * A mutable vector of three floats, used for both scratch work and stored positions. set and
 * copyFrom overwrite it in place.
 */
package app.render;

/**
 * A mutable 3-component float vector.
 */
public final class Vector3 {
  public float x, y, z;

  public Vector3() {}

  public Vector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public final void set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public final void copyFrom(Vector3 other) {
    this.x = other.x;
    this.y = other.y;
    this.z = other.z;
  }

  /**
   * Scales the vector to length 1 and returns the length it had. A zero vector stays zero.
   */
  public final float normalize() {
    final float length = (float) Math.sqrt(x * x + y * y + z * z);
    // For example, (3, 4, 0) becomes (0.6, 0.8, 0) and 5 is returned. The zero check avoids
    // dividing by zero.
    if (length != 0f) {
      x /= length;
      y /= length;
      z /= length;
    }
    return length;
  }
}
