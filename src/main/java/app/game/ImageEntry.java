/*
 * Pairs a texture with an int index; it has no behaviour.
 */
package app.game;

import app.render.Texture;

public final class ImageEntry {
	public Texture image;
    public int index;
}
