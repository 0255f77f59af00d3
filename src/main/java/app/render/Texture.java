/*
 * Makes and keeps one GL texture. loadStream checks the container header, reads the picture bytes,
 * decodes them with BitmapFactory and passes the bitmap to loadBitmap, which creates the GL name
 * and uploads the bitmap through uploadBitmap. After a lost context, reload rebuilds the texture
 * from kept bitmaps or reads resourceId again, and release deletes the GL names. Every method that
 * calls GL needs a current GL context on the calling thread.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A GL texture made from a Bitmap or from a raw "IS Texture File" resource. With keepBitmaps the
 * bitmaps stay so TextureRegistry.uploadAll can upload them again after the GL context is lost;
 * without it they are dropped after the upload and reload reads resourceId again.
 */
public final class Texture {
  /** Shared by every decode; callers may change it. */
  public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

  public int resourceId;
  public boolean keepBitmaps;
  public int mipCount;
  public int[] textureHandles;
  public Bitmap[] bitmaps;

  /**
   * Reads the container: 16 bytes starting with "IS Texture File", then 16 bytes holding the
   * version (int at 0, at most 1), a float at 8 and the format (int at 12). Format 1 is an int
   * length followed by that many picture bytes. Returns 1 on success, below 1 on failure.
   */
  public final int loadStream(InputStream in) {
    try {
      final byte[] header = new byte[16];
      // Each read must fill its buffer completely, so a stream that ends early fails the load.
      if (!readFully(in, header, 16)) return -1;
      final String magic = "IS Texture File";
      // Only the first 15 header bytes are compared; the 16th is not checked.
      for (int i = 0; i < 15; i++) {
        if (header[i] != magic.charAt(i)) return -1;
      }
      // The same 16-byte array is reused for the second block and then for the 4-byte length.
      if (!readFully(in, header, 16)) return -1;
      // For example, version 2 is rejected while 0 and 1 pass. The format must be exactly 1.
      if (Game.readInt(header, 0) > 1) return -1;
      if (Game.readInt(header, 12) != 1) return -1;
      if (!readFully(in, header, 4)) return -1;
      final int length = Game.readInt(header, 0);
      // A zero or negative length is rejected before the picture array is allocated.
      if (length <= 0) return -1;
      final byte[] data = new byte[length];
      if (!readFully(in, data, length)) return -1;
      unmask(data, length);
      final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length, decodeOptions);
      // BitmapFactory returns null for bytes it cannot decode, and that counts as a failure.
      if (bitmap == null) return -1;
      return loadBitmap(bitmap);
    } catch (IOException e) {
      return -1;
    } finally {
      // The stream is always closed here, whether the load worked or not, so a caller cannot read
      // it again.
      try {
        in.close();
      } catch (IOException ignored) {
      }
    }
  }

  /** Makes one GL texture of bitmap. Returns 1, or -1 when no GL name could be made. */
  public final int loadBitmap(Bitmap bitmap) {
    mipCount = 1;
    bitmaps = new Bitmap[] {bitmap};
    textureHandles = new int[1];
    GLES20.glGenTextures(1, textureHandles, 0);
    // On this early return mipCount is still 1 and bitmaps still holds the bitmap.
    if (textureHandles[0] == 0) return -1;
    uploadBitmap(textureHandles[0], bitmap);
    // Without keepBitmaps the only reference is dropped right after the upload. rebindTexture then
    // does nothing, and reload has to read the resource again.
    if (!keepBitmaps) bitmaps = null;
    return 1;
  }

  public final Bitmap getBitmap() {
    return bitmaps == null ? null : bitmaps[0];
  }

  /** Uploads the kept bitmaps again into the existing GL textures, after they were drawn on. */
  public final void rebindTexture() {
    if (bitmaps == null || textureHandles == null) return;
    // Each level is uploaded again into its existing name. Without both arrays the method returns
    // at once.
    for (int m = 0; m < mipCount; m++) uploadBitmap(textureHandles[m], bitmaps[m]);
  }

  /**
   * Makes new GL textures, as after a context loss: from the kept bitmaps, or else from the raw
   * resource the texture was read from.
   */
  public final void reload() {
    if (bitmaps != null) {
      // New names are made because the old ones were lost with the context.
      textureHandles = new int[mipCount];
      GLES20.glGenTextures(mipCount, textureHandles, 0);
      rebindTexture();
    } else if (resourceId != 0) {
      // loadStream replaces the handles and bitmaps. With neither bitmaps nor resourceId, no
      // texture is made.
      loadStream(Game.openResource(resourceId));
    }
  }

  /** Deletes the GL textures and drops the bitmaps. */
  public final void release() {
    // The mipCount check skips the delete call after an earlier release has already set it to 0.
    if (textureHandles != null && mipCount > 0) GLES20.glDeleteTextures(mipCount, textureHandles, 0);
    textureHandles = null;
    mipCount = 0;
    bitmaps = null;
  }

  public static void uploadBitmap(int handle, Bitmap bitmap) {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
    // Linear filtering and edge clamping are set on the bound texture before the bitmap is copied
    // into level 0.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
  }

  /**
   * Prepares the stored picture bytes for BitmapFactory. Nothing is decoded here: the bytes are
   * left as they are, so the container must hold a plain PNG.
   */
  public static void unmask(byte[] data, int length) {
  }

  private static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
    // read may return fewer bytes than asked for, so the loop keeps reading until the count is
    // reached or the stream ends.
    int done = 0;
    while (done < length) {
      final int n = in.read(buffer, done, length - done);
      if (n < 0) return false;
      done += n;
    }
    return true;
  }
}
