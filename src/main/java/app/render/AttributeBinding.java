package app.render;

/**
 * Location, offset and stride stored by ShaderProgram.bindAttribute.
 */
public final class AttributeBinding {
  public int offset, stride;
  public int location; //which attribute is this in the shader glsl

}
