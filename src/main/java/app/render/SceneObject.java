/*
 * State of one object in the 2-D layer. updateTransform must run again after position or scale
 * changes, because tint does not follow them by itself.
 */
package app.render;

import math.Matrix2;

/**
 * A drawable object of the 2-D layer (button, label, icon), drawn by its material with the
 * transform tint, which updateTransform builds from position and scale.
 */
public final class SceneObject {
  public Sprite sprite;
  public MeshDrawer material;
  /** Action id of a button. */
  public int animState;
  /** true while growing, false while shrinking. */
  public boolean dirty;
  public boolean active, visible;
  public int frameIndex, flags;
  public final Vector3 position = new Vector3();
  public float scaleX, scaleY;
  /** Start size. */
  public float posX, posY;
  /** Target size. */
  public float velocityX, velocityY;
  /** Progress 0 to 1. */
  public float rotation;
  public float width, height, targetWidth;
  public final Matrix2 tint = new Matrix2(4);

  /** tint = scale (scaleX, scaleY, 1), then translation by position. */
  public final void updateTransform() {
    tint.setIdentity();
    tint.setScale(scaleX, scaleY, 1.0F);
    // The translation is set after the scale, so position is not multiplied by scaleX or scaleY.
    tint.setTranslation(position.x, position.y, position.z);
  }
}
