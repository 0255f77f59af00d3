/*
 * Plain holder. Each triangle fills three index entries, so triangleCount triangles use 3 ×
 * triangleCount of indices.
 */
package app.render;

/**
 * Triangles of a mesh while it is built: three vertex indices and one material id per triangle.
 */
public final class IndexBatch {
  public Integer[] indices, materialIds;
  public int triangleCount;
}
