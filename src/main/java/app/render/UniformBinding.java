package app.render;

/**
 * Uniform location paired with the caller's index, stored by bindUniform.
 */
public final class UniformBinding {
  public int location; //which uniform is this in the glsl shader
  public int index;

  public UniformBinding() {}
}
