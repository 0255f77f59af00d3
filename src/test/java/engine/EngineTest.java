/*
 * Checks the rendering layer twice. One test launches the host and asserts on loaded nodes, linked
 * shader programs and texture handles before and after a pause and resume. The other builds a mesh
 * file in memory and loads it through a stream that returns at most 100 bytes per read. The first
 * relies on shared static state that the launch fills; the second uses only a fresh Model.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.ResourceCache;
import app.render.MeshData;
import app.render.Model;
import app.render.ShaderProgram;
import app.render.SkeletonNode;
import app.render.SubMesh;
import app.render.Texture;
import game.Settings;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 15: the box model loads with its nodes, the programs link, textures upload and re-upload; a model file read in pieces. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
  @Test
  public void modelProgramsAndTexturesSurviveANewContext() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);

    // Each named node must exist in the loaded scene.
    for (String name : new String[] {"fBox", "fLeftDoor", "fRightDoor", "fLock", "fBG", "fCurtain", "fCShadow"}) {
      assertNotNull(name, Settings.scene.findNode(name));
    }
    int meshes = 0;
    for (Object o : Settings.scene.nodes) {
      final MeshData shape = ((SkeletonNode) o).shape;
      // Nodes without a shape are skipped, and the meshes > 0 check below makes sure the material
      // checks ran at least once.
      if (shape == null) continue;
      meshes++;
      for (Object s : shape.subMeshes) assertNotNull(((SubMesh) s).material);
    }
    assertTrue(meshes > 0);
    assertLinked(BattleManager.defaultShader);
    assertLinked(BattleManager.highlightShader);
    assertLinked(BattleManager.glowShader);

    final Texture label = ActionDispatcher.okButtonLabel.getTexture();
    final Texture cached = ResourceCache.loadCached(2131558600);
    // Handles are recorded before the context is lost so they can be compared after the resume.
    final int labelHandle = label.textureHandles[0], cachedHandle = cached.textureHandles[0];
    final ShaderProgram program = BattleManager.defaultShader;
    // A raw file that is no texture (a sound) fails to load; the cache and the re-upload pass it by.
    assertNull(ResourceCache.loadCached(2131558457));
    // The second call also returns null, so the failed load is not cached as a texture.
    assertNull(ResourceCache.loadCached(2131558457));

    // A new GL context: the same objects get new GL names.
    host.pause();
    host.resume();
    // The same program object is kept across pause and resume and linked again with a new id.
    assertSame(program, BattleManager.defaultShader);
    assertLinked(program);
    assertNotEquals(labelHandle, label.textureHandles[0]);
    assertNotEquals(0, label.textureHandles[0]);
    // The label keeps its bitmap, which the new upload to a fresh nonzero handle needs.
    assertNotNull(label.getBitmap());
    assertNotEquals(cachedHandle, cached.textureHandles[0]);
    assertNotEquals(0, cached.textureHandles[0]);
  }

  /** A version 1.2 mesh with two texture-coordinate layers, read from a stream that hands over 100 bytes a call. */
  @Test
  public void modelKeepsBothUvLayersWhenReadInPieces() {
    // The buffer is 280 bytes and is written in native order, so the loader must read it in that
    // order too.
    final ByteBuffer file = ByteBuffer.allocate(24 + 256).order(ByteOrder.nativeOrder());
    file.putInt(279707648).putInt(0).putDouble(1.2).putInt(256).putInt(0).putInt(0);
    // The second int after each marker equals the number of bytes that follow it: 244 and 236
    // reach the end of the buffer, 40 is the count 3 plus nine floats, and 20 covers five ints.
    file.putInt(279707652).putInt(244).putInt(279707649).putInt(236);
    file.putInt(279707650).putInt(40).putInt(3);
    for (float f : new float[] {0, 0, 0, 1, 0, 0, 0, 1, 0}) file.putFloat(f);
    file.putInt(279707651).putInt(20).putInt(1).putInt(3).putInt(0).putInt(1).putInt(2);
    // 56 is the ints 3 and 2 plus twelve floats, two values per vertex for three vertices and two
    // layers. The last block's 88 is four ints plus 72 zero bytes.
    file.putInt(279707654).putInt(56).putInt(3).putInt(2);
    final float[] uv = {0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f};
    for (float f : uv) file.putFloat(f);
    file.putInt(279707656).putInt(88).putInt(1).putInt(1).putInt(0).putInt(0).put(new byte[72]);
    // Capping each read at 100 bytes splits the 280-byte file over at least three reads, so a
    // loader that assumed one full read would lose data.
    final InputStream trickle = new FilterInputStream(new ByteArrayInputStream(file.array())) {
      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        return super.read(b, off, Math.min(len, 100));
      }
    };

    final Model model = new Model();
    model.load(trickle);
    final MeshData mesh = model.root.shape;
    // A stride of 7 is three position floats plus two floats for each of the two layers.
    assertEquals(7, mesh.vertexStride);
    for (int v = 0; v < 3; v++) {
      for (int layer = 0; layer < 2; layer++) {
        // uv is stored layer by layer (six floats each), while each vertex holds its layers side
        // by side after its position. Vertex 1, layer 1 reads uv[8] = 0.9 from buffer index 1 * 7
        // + 3 + 2 = 12.
        assertEquals(uv[layer * 6 + v * 2], mesh.vertexBuffer.get(v * 7 + 3 + layer * 2), 0f);
        assertEquals(uv[layer * 6 + v * 2 + 1], mesh.vertexBuffer.get(v * 7 + 4 + layer * 2), 0f);
      }
    }
  }

  private static void assertLinked(ShaderProgram program) {
    assertTrue(program.linked);
    assertNotEquals(0, program.programId);
  }
}
