/*
 * Plain mutable flag. enabled starts false, as every boolean field does.
 */
package app.render;

/**
 * An on/off switch; the model loader keeps normals only while it is on.
 */
public final class Toggle {
  public boolean enabled;
}
