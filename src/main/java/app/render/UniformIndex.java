/*
 * Pairs a uniform location with a caller-chosen index, filled by ShaderProgram.bindUniformIndex.
 */
package app.render;

public final class UniformIndex {
  public int location, index;

  public UniformIndex() {}
}
