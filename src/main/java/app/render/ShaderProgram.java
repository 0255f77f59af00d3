/*
 * Wraps one GL program. link attaches two compiled shaders and marks the program linked only if
 * linking succeeds. The bind methods then look up names in that program and record the locations
 * they find in three lists. release deletes the program and empties the lists, so bindings must be
 * registered again after a new link.
 */
package app.render;

import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Wraps an OpenGL shader program together with the attribute
 * and uniform locations registered on it. */
public final class ShaderProgram {
  public int programId = 0;
  public boolean linked = false;

  public final ArrayList<UniformBinding> uniforms = new ArrayList<>();
  public final ArrayList<AttributeBinding> attributes = new ArrayList<>();
  public final ArrayList<UniformIndex> uniformIndices = new ArrayList<>();

  public Shader vertexShader, fragmentShader;

  public final Vector3 scratchA = new Vector3(), scratchB = new Vector3();

  public ShaderProgram() {}

  /**
   * Registers the named attribute if the program has it. */
  public final void bindAttribute(String name, int offset, int size) {
    final int location = GLES20.glGetAttribLocation(programId, name);
    // A missing name gives -1, so the binding is skipped and the list holds only names the program
    // has; size and offset are stored unchecked.
    if (location < 0 || location == GLES20.GL_INVALID_VALUE || location == GLES20.GL_INVALID_OPERATION) return;
    final AttributeBinding binding = new AttributeBinding();
    binding.size = size;
    binding.offset = offset;
    binding.location = location;
    attributes.add(binding);
  }

  /**
   * Registers the named uniform if the program has it. */
  public final void bindUniform(int index, String name) {
    // Same lookup as bindAttribute, but the result goes to uniforms; bindUniformIndex differs only
    // in storing a UniformIndex in uniformIndices.
    final int location = GLES20.glGetUniformLocation(programId, name);
    if (location < 0 || location == GLES20.GL_INVALID_VALUE || location == GLES20.GL_INVALID_OPERATION) return;
    final UniformBinding binding = new UniformBinding();
    binding.index = index;
    binding.location = location;
    uniforms.add(binding);
  }

  /**
   * Registers the named uniform if the program has it. */
  public final void bindUniformIndex(int index, String name) {
    final int location = GLES20.glGetUniformLocation(programId, name);
    if (location < 0 || location == GLES20.GL_INVALID_VALUE || location == GLES20.GL_INVALID_OPERATION) return;
    final UniformIndex binding = new UniformIndex();
    binding.location = location;
    binding.index = index;
    uniformIndices.add(binding);
  }

  /**
   * Links the vertex and fragment shaders into this program. */
  public final void link(Shader vertexShader, Shader fragmentShader) {
    // Linking twice does nothing, so release must run before relinking with other shaders.
    if (linked) return;
    programId = GLES20.glCreateProgram();
    if (programId == 0) return;

    GLES20.glAttachShader(this.programId, vertexShader.handle);
    GLES20.glAttachShader(this.programId, fragmentShader.handle);
    GLES20.glLinkProgram(programId);

    final int[] status = new int[1];
    GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, status, 0);
    // A zero status means the link failed: the program is deleted and linked stays false, so the
    // shaders are not kept.
    if (status[0] == 0) {
      GLES20.glDeleteProgram(this.programId);
      return;
    }
    this.vertexShader = vertexShader;
    this.fragmentShader = fragmentShader;
    this.linked = true;
  }

  public final void release() {
    if (!this.linked) return;
    GLES20.glDeleteProgram(programId);
    linked = false;
    this.programId = 0;
    attributes.clear();
    uniforms.clear();
    uniformIndices.clear();
  }
}
