/*
 * Global static engine state shared by all render code: the frame clock, resource reading, a
 * little-endian int reader and vertex layout offsets. updateDeltaTime must run once per frame,
 * because a second call in the same frame leaves deltaTime close to zero. The scratch vectors and
 * matrices are plain shared objects with no owner, so each result must be used before calling
 * anything that could overwrite it.
 */
package app.render;

import com.galterio.sc.MainActivity;
import math.Matrix2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The engine's shared state: the activity, frame time and count, the current draw state and
 * scratch objects that callers reuse instead of allocating. Each scratch result must be used
 * before the next caller overwrites it.
 */
public abstract class Game {
  /** Set by MainActivity.onCreate. */
  public static MainActivity activity;

  /** Seconds between the last two updateDeltaTime calls. */
  public static float deltaTime;
  public static int frameCount;
  /** Base of deltaTime; reset when the GL surface is created. */
  public static long lastTimeMillis;
  public static int mode;
  /** How far a released list springs back per frame: one unit per second. */
  public static float scrollStep;

  /** What Sprite.bind reads: matrices and vertex buffer of the mesh being drawn. */
  public static final Mesh mainMesh = new Mesh();

  /** Scratch direction: filled by callers, read by Camera.heading. */
  public static final Vector3 tempVector = new Vector3();
  public static final Vector3 vec3 = new Vector3();
  public static final Matrix2 vecA = new Matrix2(4), vecB = new Matrix2(4), vecC = new Matrix2(4),
      vecD = new Matrix2(4), vecE = new Matrix2(4);

  public static void updateDeltaTime() {
    final long now = System.currentTimeMillis();
    // For example, calls at 1000 ms and 1016 ms give deltaTime 0.016 s.
    deltaTime = (now - lastTimeMillis) / 1000.0F;
    lastTimeMillis = now;
    // scrollStep simply follows deltaTime, which is what gives one unit per second.
    scrollStep = deltaTime;
  }

  public static InputStream openResource(int id) {
    // Depends on activity, so it works only after MainActivity.onCreate has set it.
    return activity.getResources().openRawResource(id);
  }

  /** The whole raw resource as UTF-8 text. */
  public static String readText(int id) {
    // try-with-resources closes the stream on both success and error.
    try (InputStream in = openResource(id)) {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
      // The whole stream is collected before decoding, so a multi-byte UTF-8 character split
      // across two reads still decodes correctly.
      return out.toString("UTF-8");
    } catch (IOException e) {
      return "";
    }
  }

  /** The little-endian int at off, as the device writes its files. */
  public static int readInt(byte[] b, int off) {
    // & 0xFF stops bytes above 0x7F from sign-extending. For example, bytes 01 02 00 00 give
    // 0x0201 = 513.
    return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
  }

  /**
   * Byte offset of an attribute inside one vertex of the given MeshData.vertexFormat: position
   * (12 bytes) first, then the normal (12, bit 0x20), then the first UV pair (8, bit 0x100), then
   * the second (8, bit 0x200).
   */
  public static int attributeOffset(int format, int attribute) {
    // For example, with format 0x120 (normal and first UV) the normal is at 12, the first UV at 24
    // and the second UV at 32. Any attribute other than 0x20 or 0x100 gets the offset after both.
    int offset = 12;
    if (attribute == 0x20) return offset;
    if ((format & 0x20) > 0) offset += 12;
    if (attribute == 0x100) return offset;
    if ((format & 0x100) > 0) offset += 8;
    return offset;
  }
}
