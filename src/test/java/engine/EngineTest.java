package engine;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.ResourceCache;
import app.render.MeshData;
import app.render.ShaderProgram;
import app.render.SkeletonNode;
import app.render.SubMesh;
import app.render.Texture;
import game.Settings;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/** Job 15: the box model loads with its nodes, the programs link, textures upload and re-upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
  @Test
  public void modelProgramsAndTexturesSurviveANewContext() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);

    for (String name : new String[] {"fBox", "fLeftDoor", "fRightDoor", "fLock", "fBG", "fCurtain", "fCShadow"}) {
      assertNotNull(name, Settings.scene.findNode(name));
    }
    int meshes = 0;
    for (Object o : Settings.scene.nodes) {
      final MeshData shape = ((SkeletonNode) o).shape;
      if (shape == null) continue;
      meshes++;
      for (Object s : shape.subMeshes) assertNotNull(((SubMesh) s).material);
    }
    assertTrue(meshes > 0);
    assertLinked(BattleManager.defaultShader);
    assertLinked(BattleManager.highlightShader);
    assertLinked(BattleManager.glowShader);

    final Texture label = ActionDispatcher.flashImage.getTexture();
    final Texture cached = ResourceCache.loadCached(2131558600);
    final int labelHandle = label.textureHandles[0], cachedHandle = cached.textureHandles[0];
    final ShaderProgram program = BattleManager.defaultShader;

    // A new GL context: the same objects get new GL names.
    host.pause();
    host.resume();
    assertSame(program, BattleManager.defaultShader);
    assertLinked(program);
    assertNotEquals(labelHandle, label.textureHandles[0]);
    assertNotEquals(0, label.textureHandles[0]);
    assertNotNull(label.getBitmap());
    assertNotEquals(cachedHandle, cached.textureHandles[0]);
    assertNotEquals(0, cached.textureHandles[0]);
  }

  private static void assertLinked(ShaderProgram program) {
    assertTrue(program.linked);
    assertNotEquals(0, program.programId);
  }
}
