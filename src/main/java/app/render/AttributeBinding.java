package app.render;

/**
 * Location, component count and float offset stored by ShaderProgram.bindAttribute.
 */
public final class AttributeBinding {
  public int size, offset;
  public int location; //which attribute is this in the shader glsl

}
