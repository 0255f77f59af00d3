/*
 * Plain holder. With three indices per triangle, offset 4 starts at index 12.
 */
package app.render;

/**
 * A run of triangles of one mesh drawn with one material; offset and count are in triangles.
 */
public final class SubMesh {
  public Sprite material;
  public int offset, count;
}
