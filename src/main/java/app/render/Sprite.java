/*
 * A material that binds itself for drawing. bind puts its program in use, uploads the
 * transformation, colour and extra-value uniforms that the program declares, binds textures to the
 * samplers it lists, and points each vertex attribute into Game.mainMesh.vertexBuffer.
 * Game.mainMesh must hold the right matrices and buffer before bind runs. Its nodeCache lets
 * sprites that share a program skip repeated glUseProgram calls.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import math.Matrix2;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A material: a shader program, texture slots and the values bind feeds to the program's
 * bindings (uniform 4 the transformation, 19 the colour, 22 the extra values; sampler i the
 * texture in slot i; attributes from the vertex buffer of Game.mainMesh).
 */
public final class Sprite {
  public ShaderProgram shader;
  /** Slot 0 is the diffuse texture. */
  public final ArrayList<Texture> textures = new ArrayList<>();
  /** RGBA. */
  public final float[] color = new float[4];
  /** tint[0] is the grow progress of a HUD button. */
  public final float[] tint = new float[4];
  /** Fed to uniform 22 (u_TexCoordAdd) as a vec2; uniforms[0] is the glow amount. */
  public final float[] uniforms = new float[2];

  /**
   * Private scratch space for the matrix product and its transposed copy, reused on every bind so
   * nothing is allocated per draw.
   */
  private final Matrix2 transformation = new Matrix2(4);
  private final float[] uploaded = new float[16];

  public final Texture getTexture() {
    // An empty list gives null, so callers must check the result.
    return textures.size() > 0 ? textures.get(0) : null;
  }

  /** Puts texture into slot; missing slots below it are filled with null. */
  public final void setTexture(int slot, Texture texture) {
    while (textures.size() <= slot) textures.add(null);
    // For example, setTexture(2, t) on an empty list gives [null, null, t].
    textures.set(slot, texture);
  }

  /**
   * Makes the program current and feeds it: model × view × projection, colour, extra values,
   * textures and the vertex attributes of Game.mainMesh.vertexBuffer. Does nothing without a
   * linked program.
   */
  public final void bind() {
    final ShaderProgram program = shader;
    if (program == null || !program.linked) return;
    final Mesh mesh = Game.mainMesh;
    // glUseProgram runs only when a different program was last used. Setting nodeCache to -1
    // forces the next call.
    if (mesh.nodeCache != program.programId) {
      GLES20.glUseProgram(program.programId);
      mesh.nodeCache = program.programId;
    }
    for (int i = 0; i < program.uniforms.size(); i++) {
      final UniformBinding binding = program.uniforms.get(i);
      // Only bindings 4, 19 and 22 are fed here. Any other index is left as it was.
      switch (binding.index) {
        case 4:
          // model × view × projection for row vectors; transposed so that the shader reads it
          // the usual GL way: u_mTransformation * position.
          mesh.minBounds.multiply(mesh.scale, transformation);
          Matrix.transposeM(uploaded, 0, transformation.values, 0);
          GLES20.glUniformMatrix4fv(binding.location, 1, false, uploaded, 0);
          break;
        case 19:
          GLES20.glUniform4fv(binding.location, 1, color, 0);
          break;
        case 22:
          GLES20.glUniform2fv(binding.location, 1, uniforms, 0);
          break;
      }
    }
    for (int i = 0; i < program.uniformIndices.size(); i++) {
      final UniformIndex sampler = program.uniformIndices.get(i);
      // A sampler whose slot has no texture, or whose texture has no GL names yet, is skipped, and
      // its unit keeps whatever was bound before.
      if (sampler.index >= textures.size()) continue;
      final Texture texture = textures.get(sampler.index);
      if (texture == null || texture.textureHandles == null) continue;
      // Sampler slot i always uses texture unit i, so slot numbers and unit numbers match.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + sampler.index);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureHandles[0]);
      GLES20.glUniform1i(sampler.location, sampler.index);
    }
    // One vertex spans up to the end of the last attribute.
    int vertexFloats = 0;
    for (int i = 0; i < program.attributes.size(); i++) {
      final AttributeBinding attribute = program.attributes.get(i);
      // For example, attributes at offset 0 (size 3) and offset 3 (size 2) give 5 floats per
      // vertex.
      vertexFloats = Math.max(vertexFloats, attribute.offset + attribute.size);
    }
    final FloatBuffer vertices = mesh.vertexBuffer;
    // When the loop ends, the shared buffer's position goes back to 0 for other readers.
    for (int i = 0; i < program.attributes.size(); i++) {
      final AttributeBinding attribute = program.attributes.get(i);
      ((Buffer) vertices).position(attribute.offset);
      // The buffer was just positioned at the attribute's offset, so GL starts reading that many
      // floats into each vertex. The stride is in bytes, hence × 4: 5 floats become 20 bytes.
      GLES20.glVertexAttribPointer(attribute.location, attribute.size, GLES20.GL_FLOAT, false, vertexFloats * 4, vertices);
      GLES20.glEnableVertexAttribArray(attribute.location);
    }
    ((Buffer) vertices).position(0);
  }
}
