/*
 * Keeps a static list of textures loaded from bitmaps or raw resources, adding each one only when
 * its load reports at least one level. uploadAll later creates GL handles for them and uploads
 * their bitmaps.
 */
package app.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class TextureRegistry {
  public static final ArrayList<Texture> textures = new ArrayList<>();
  public static final ArrayList<Object> sources = new ArrayList<>();

  public static Texture createFromBitmap(Bitmap bitmap) {
    final Texture texture = new Texture();
    texture.keepBitmaps = true;
    // Both factories set keepBitmaps, so their textures qualify for uploadAll; a load result below
    // 1 returns null without registering.
    if (texture.loadBitmap(bitmap) < 1) return null;
    textures.add(texture);
    return texture;
  }

  /**
   * Loads a texture from a raw resource and registers it. */
  public static Texture createFromResource(int resource) {
    final Texture cached = new Texture();
    cached.keepBitmaps = true;
    cached.resourceId = resource;
    final InputStream ins = Game.activity.getResources().openRawResource(resource);
    if (ins == null || cached.loadStream(ins) < 1) return null;
    textures.add(cached);
    return cached;
  }

  /**
   * Generates GL handles for every kept texture and uploads its bitmaps;
   * drops the handles instead if any of them could not be generated. */
  public static void uploadAll() {
    final int textureCount = textures.size();
    textureLoop:
    for (int t = 0; t < textureCount; t++) {
      final Texture texture = textures.get(t);
      if (texture.mipCount == 0 || !texture.keepBitmaps) continue;

      // One handle is made per level. A zero handle means generation failed, and the labeled
      // continue then frees all of this texture's handles and moves on without uploading.
      GLES20.glGenTextures(texture.mipCount, texture.textureHandles, 0);
      for (int h = 0; h < texture.mipCount; h++) {
        if (texture.textureHandles[h] == 0) {
          GLES20.glDeleteTextures(texture.mipCount, texture.textureHandles, 0);
          continue textureLoop;
        }
      }
      for (int m = 0; m < texture.mipCount; m++) {
        Texture.uploadBitmap(texture.textureHandles[m], texture.bitmaps[m]);
      }
    }
  }

  public static void release(Texture texture) {
    final int textureCount = textures.size();
    for (int t = 0; t < textureCount; t++) {
      // Matching is by identity. The break after remove matters because removal shifts later items
      // and textureCount is cached.
      if (texture != textures.get(t)) continue;
      texture.release();
      textures.remove(t);
      break;
    }
  }
}
