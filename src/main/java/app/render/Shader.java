/*
 * Compiles one GL shader from source and keeps its name. When compiling fails, the shader is
 * deleted and handle is left at 0, so callers test handle to see whether it worked.
 */
package app.render;

import android.opengl.GLES20;

/**
 * One compiled GL shader.
 */
public final class Shader {
  /** GL shader name, 0 when compiling failed. */
  public int handle;

  public final void compile(int type, String source) {
    handle = GLES20.glCreateShader(type);
    // A zero handle means GL made no shader, and compiling is skipped.
    if (handle == 0) return;
    GLES20.glShaderSource(handle, source);
    GLES20.glCompileShader(handle);
    final int[] status = new int[1];
    GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, status, 0);
    if (status[0] == 0) {
      GLES20.glDeleteShader(handle);
      handle = 0;
    }
  }

  public final void delete() {
    if (handle != 0) GLES20.glDeleteShader(handle);
    // handle is reset, so a second delete makes no GL call.
    handle = 0;
  }
}
