/*
 * Holds a scene object together with an x, y position and an index.
 */
package app.game;

import app.render.SceneObject;

public final class SpriteInfo {
	public SceneObject transform;
	public float x;
	public float y;
	public int index;
}
