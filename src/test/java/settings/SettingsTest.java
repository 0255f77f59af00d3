/*
 * Writes a saved profile file before launch and checks that the client loads it, including the
 * sound setting. It toggles sound and music in the settings panel and compares the file saved then
 * with the live profile's serialization. Finally it sends the support mail and the rating, and
 * reads the rating flag back from the file. The static Settings flags travel inside the profile
 * bytes, so the test sets them opposite to the expected values before each load.
 */
package settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import app.game.ActionDispatcher;
import app.game.BadgeCounts;
import app.game.BattleManager;
import app.game.Bounds;
import app.game.GameProfile;
import com.galterio.sc.R;
import game.Settings;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import server.GameServer;
import start.Host;

/** Job 12: a start with a saved profile, the settings panel's toggles and links, and the file they save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
  /**
   * Stats and extras are set before reset; the same fresh profile is used both to write the file
   * and to read it back.
   */
  private static GameProfile newProfile() {
    final GameProfile profile = new GameProfile();
    profile.stats = new Bounds();
    profile.extras = new BadgeCounts();
    profile.reset();
    return profile;
  }

  /**
   * Exactly 20000 bytes must come back from one read; a shorter file fails, and bytes past 20000
   * are not compared.
   */
  private static byte[] savedFile(Application app) throws Exception {
    final byte[] data = new byte[20000];
    try (FileInputStream in = app.openFileInput("sc_profile.pro")) {
      assertEquals(20000, in.read(data));
    }
    return data;
  }

  private static int iconOf(int id) {
    return Host.button(id).sprite.getTexture().resourceId;
  }

  @Test
  public void savedProfileLoadsAndThePanelSavesItsToggles() throws Exception {
    // The file an earlier start saved: a registered player, sound off, music on.
    Host.server = GameServer.start(0);
    final int id = Host.server.addPlayer("Saved");
    final GameProfile saved = newProfile();
    saved.playerId = id;
    saved.playerName = Host.server.uid(id);
    // The static sound and music flags are set just before serialize, which writes them into the
    // file.
    Settings.soundEnabled = false;
    Settings.musicEnabled = true;
    final Application app = RuntimeEnvironment.getApplication();
    try (FileOutputStream out = app.openFileOutput("sc_profile.pro", 0)) {
      out.write(saved.serialize());
    }
    // Sound is turned back on, so an off value after launch can only have come from the file.
    Settings.soundEnabled = true;

    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    host.frames(60);
    assertTrue(BattleManager.playerState.enabled);
    assertEquals(Host.server.uid(id), BattleManager.playerState.playerName);
    assertEquals("Saved", BattleManager.playerState.tag);
    assertFalse(Settings.soundEnabled);
    // With sound off, no sound pool is built.
    assertNull(Settings.soundPool);
    assertNotNull(Host.button(5));
    // Button 5 present and button 1 absent: the saved player gets the full menu, not the new
    // player's load-account button.
    assertNull(Host.button(1));

    // Sound back on, music off: each button shows its own new state, and the file is saved.
    assertTrue(host.press(3));
    assertEquals(7, ActionDispatcher.currentMode);
    // Each icon shows the setting's current state, so sound shows off and music on before the
    // presses.
    assertEquals(R.raw.tex_btn_sound_off, iconOf(1007));
    assertEquals(R.raw.tex_btn_music_on, iconOf(1008));
    host.press(1007);
    host.press(1008);
    assertTrue(Settings.soundEnabled);
    assertNotNull(Settings.soundPool);
    assertFalse(Settings.musicEnabled);
    assertEquals(R.raw.tex_btn_sound_on, iconOf(1007));
    assertEquals(R.raw.tex_btn_music_off, iconOf(1008));
    final byte[] file = savedFile(app);
    // The file equals the live profile's serialization, so the toggles themselves saved it.
    assertArrayEquals(BattleManager.playerState.serialize(), file);
    // Read back as onCreate reads it: the same profile and settings.
    Settings.soundEnabled = false;
    Settings.musicEnabled = true;
    final GameProfile loaded = newProfile();
    loaded.deserialize(file);
    assertEquals(BattleManager.playerState.playerName, loaded.playerName);
    assertEquals(BattleManager.playerState.playerId, loaded.playerId);
    assertTrue(Settings.soundEnabled);
    assertFalse(Settings.musicEnabled);

    // Mail to support, with the player's tag in the body.
    final Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    final ResolveInfo mailer = new ResolveInfo();
    mailer.activityInfo = new ActivityInfo();
    mailer.activityInfo.packageName = "mail.app";
    mailer.activityInfo.name = "mail.app.Compose";
    // The package manager is given one handler for mailto SENDTO intents, so the mail intent has
    // an activity to start.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, mailer);
    host.press(1009);
    final Intent sent = shadowOf(host.activity()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, sent.getAction());
    assertEquals("support@studio.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    // The player's tag, Saved, is carried in the body.
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Saved"));

    // Rate: panel 6, then the store's comment page; the rating is remembered in the file.
    host.press(1010);
    // Button 1010 opens panel 6 first, and 1006 then opens the store's comment page.
    assertEquals(6, ActionDispatcher.currentMode);
    host.press(1006);
    assertEquals("myket://comment?id=com.example.sc", shadowOf(host.activity()).getNextStartedActivity().getDataString());
    loaded.deserialize(savedFile(app));
    // Bit 2 of oneTimeFlags is set in the file saved after rating.
    assertEquals(2, loaded.oneTimeFlags & 2);
  }
}
