/*
 * Drives the game under Robolectric. launch points the client at a shared GameServer, binds the
 * store service, builds MainActivity and plays the GL renderer by hand. Every input (tap, drag,
 * press, back, dialog buttons, alarms, pause and resume) is followed by frames(). Before each
 * frame, frames() waits for any outstanding network reply, fixes the frame time to 33 ms, then
 * drains the main looper. Screen reads come from the static lists ActionDispatcher.activeButtons
 * and activeNotifications and are converted to 1080 x 1920 pixels by place and screenOf. command
 * parses one script line, runs it and prints the screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import app.game.ActionDispatcher;
import app.game.EventType;
import app.game.GameClient;
import app.game.BattleManager;
import app.game.GameRenderer;
import app.game.Piece;
import app.game.SpriteInfo;
import app.render.Game;
import app.render.SceneObject;
import app.render.Texture;
import com.galterio.sc.MainActivity;
import com.galterio.sc.R;
import game.Settings;
import ir.mservices.market.StoreStandIn;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import server.GameServer;

/**
 * The host's part that Robolectric lacks: it serves the stand-in server and store, launches
 * MainActivity, plays the GL surface (created, 1080 x 1920, a frame loop), delivers touches, Back,
 * dialog input, pause and resume and due alarms, and tells what the screen holds.
 */
public final class Host {
  /**
   * The surface size given to the renderer; every pixel conversion here (screenOf, place, shot)
   * scales by these, so changing one moves all taps and readings.
   */
  public static final int WIDTH = 1080, HEIGHT = 1920;
  /**
   * Static so it outlives a Host: launch starts it only while it is null and reuses it afterwards,
   * and tests reach it as Host.server to add players and set coins.
   */
  public static GameServer server;

  public final ActivityController<MainActivity> controller;
  public final PrintStream out;

  private Host(ActivityController<MainActivity> controller, PrintStream out) {
    this.controller = controller;
    this.out = out;
  }

  /** Starts the stand-ins and the activity, brings the surface up and runs the first frames. */
  public static Host launch(PrintStream out) throws IOException {
    if (server == null) server = GameServer.start(0);
    // Set before the activity is built, so requests made during setup already go to this server.
    GameClient.serverUrl = server.url();
    final Application app = RuntimeEnvironment.getApplication();
    final StoreStandIn store = StoreStandIn.install(app);
    final Intent bind = StoreStandIn.bindIntent();
    // Together, the two shadows make the game's bindService for the store intent resolve to a
    // service and connect to the installed store instance.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, StoreStandIn.COMPONENT, store);
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, StoreStandIn.resolveInfo());
    // setup() takes the activity through create, start and resume; no GL thread runs here, so the
    // surface is brought up by hand next.
    final Host host = new Host(Robolectric.buildActivity(MainActivity.class).setup(), out);
    host.surface();
    return host;
  }

  public MainActivity activity() {
    return controller.get();
  }

  /** What the GL thread does when a surface comes: created, then sized. */
  public void surface() {
    final GameRenderer renderer = activity().renderer;
    // Called with null GL arguments. Created comes before changed, the order GLSurfaceView's
    // thread uses on a new surface.
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
    idle();
  }

  /** Runs n frames of 1/30 s each, letting every request finish first. */
  public void frames(int n) {
    for (int i = 0; i < n; i++) {
      // Waiting first means a reply already in flight is handled in this frame, which keeps the
      // number of frames a request needs fixed.
      settleNetwork();
      // Backdating the last frame time by 33 ms makes each frame see a 1/30 s step however long
      // the wait above took, so 60 frames are always two seconds of game time.
      Game.lastTimeMillis = System.currentTimeMillis() - 33;
      activity().renderer.onDrawFrame(null);
      idle();
    }
  }

  private void settleNetwork() {
    // Gives up after 15 s of real time so an unanswered request cannot hang the run; the loop also
    // ends as soon as no request waits or a reply event is queued.
    final long end = System.currentTimeMillis() + 15000;
    while (GameClient.waitingForResponse && !replyQueued() && System.currentTimeMillis() < end) {
      // SystemClock.sleep only moves Robolectric's clock on; the Thread.sleep below gives the real
      // network thread time to answer.
      SystemClock.sleep(5);
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        // Keeps the interrupt flag set and stops waiting; the frame then runs without the reply.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** A reply has come in: the network thread has queued its event (waitingForResponse is cleared only when the frame handles it). */
  private static boolean replyQueued() {
    // Scans a copy, as the network thread may add to the queue while this runs.
    for (Object event : GameRenderer.pendingActions.toArray()) {
      // Touch and Back events are the ones this class feeds in, so any other queued event counts
      // as a reply.
      if (event != EventType.EVENT_TOUCH_DOWN && event != EventType.EVENT_TOUCH_UP && event != EventType.EVENT_TOUCH_CLICK
          && event != EventType.EVENT_BACK) return true;
    }
    return false;
  }

  private void idle() {
    // Runs every task posted to the main looper so far, including tasks those post in turn.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void touch(int action, float x, float y) {
    final long now = SystemClock.uptimeMillis();
    // Down time and event time are both now, with no meta state.
    final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    activity().glView.dispatchTouchEvent(event);
    // The event goes back to the pool once dispatched, so nothing may keep it after this.
    event.recycle();
  }

  public void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    // One frame between down and up lets the game handle the down on its own; the 30 frames after
    // give the result a second of game time.
    frames(1);
    touch(MotionEvent.ACTION_UP, x, y);
    frames(30);
  }

  public void drag(float x1, float y1, float x2, float y2) {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    frames(2);
    // Ten moves, each a tenth further: drag(194, 1478, 238, 895) sends step 5 at (216, 1186.5) and
    // step 10 at the end point.
    for (int step = 1; step <= 10; step++) {
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
      frames(1);
    }
    touch(MotionEvent.ACTION_UP, x2, y2);
    frames(30);
  }

  /** Taps the middle of the visible button with this id; false when none shows. */
  public boolean press(int id) {
    // Looks the id up among visible objects only; when none matches, nothing is tapped.
    final SceneObject button = button(id);
    if (button == null) return false;
    final float[] place = place(button);
    tap(place[0], place[1]);
    return true;
  }

  public void back() {
    // Calls the activity's Back handling directly rather than dispatching a key event.
    activity().onBackPressed();
    frames(30);
  }

  public void pause() {
    // The activity goes through onPause; idle then runs whatever that posted.
    controller.pause();
    idle();
  }

  /** The activity comes back and, as on a device, the GL view gets a new surface. */
  public void resume() {
    controller.resume();
    idle();
    // A new surface means the renderer is told created and sized again, as on a device after
    // resume.
    surface();
    frames(30);
  }

  public AlertDialog dialog() {
    // The latest dialog may already be dismissed; returning null then lets callers tell that it
    // closed.
    final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  /**
   * Replaces the text of the open dialog's input field; a dialog must be showing.
   */
  public void text(String text) {
    ((EditText) dialog().findViewById(R.id.input_edit_text)).setText(text);
  }

  public void dialogButton(int which) {
    // performClick runs the button's listener; the idle and 30 frames let the game act on the
    // answer and on any request it sends.
    dialog().getButton(which).performClick();
    idle();
    frames(30);
  }

  /** Fires every alarm set so far, as if its time had come. */
  public int alarms() {
    final AlarmManager manager = (AlarmManager) activity().getSystemService(Context.ALARM_SERVICE);
    final ShadowAlarmManager alarms = shadowOf(manager);
    int fired = 0;
    // Iterates a copy and cancels each fired alarm, so the next call fires only alarms set after
    // this one; the count returned is 1 for the tutorial's single reminder.
    for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
      alarms.fireAlarm(alarm);
      if (alarm.operation != null) manager.cancel(alarm.operation);
      fired++;
    }
    idle();
    return fired;
  }

  /** Restores a new registered player of the stand-in server by its token (button 1, dialog, OK); its id or -1. */
  public int restore(String tag) {
    return restore(server.addPlayer(tag));
  }

  /** Restores this player of the stand-in server by its token (button 1, dialog, OK); its id or -1. */
  public int restore(int id) {
    // Returns -1 when button 1 is not showing or no dialog opens after the press.
    if (!press(1) || dialog() == null) return -1;
    // The token typed is the server's uid without its first two characters.
    text(server.uid(id).substring(2));
    dialogButton(DialogInterface.BUTTON_POSITIVE);
    return id;
  }

  /** The last activity the game started (a chooser shows the intent it offers), or null. */
  public Intent started() {
    final Intent intent = shadowOf(activity()).peekNextStartedActivity();
    // A chooser is unwrapped to the intent it offers, and any other start is returned as it
    // stands. The intent is only peeked, so it stays queued.
    if (intent == null || !Intent.ACTION_CHOOSER.equals(intent.getAction())) return intent;
    return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
  }

  /** While paused: as if the pause had begun this many seconds earlier (GameRenderer.startTime is the pause time). */
  public void away(int seconds) {
    // away(3600) subtracts 3 600 000 ms; it belongs between pause and resume.
    GameRenderer.startTime -= seconds * 1000L;
  }

  /** As if this many seconds passed: the client's server-aligned clock moves on (its reply caches age); the next server time sets it back. */
  public void later(int seconds) {
    // later(60) adds 60 000 ms to the base.
    GameClient.serverTimeBase += seconds * 1000L;
  }

  /**
   * Script command on the stand-in server: "stop", "restart", "situation WORD" or "situation" (clears it),
   * "add TAG" (a registered player; prints its id), "coins ID N" (the player's balance), "adventure ID WINS", "features BITS",
   * "league" (the league ends), "playoff" (registration closes, the first round starts),
   * "giveup ID" (the rival of the player's running battle gives up).
   */
  public void server(String[] a) throws IOException {
    // a[0] must be present; numbers go through Integer.parseInt, so a malformed one throws
    // NumberFormatException and stops the script.
    switch (a[0]) {
      case "stop": server.stop(); break;
      case "restart": server.restart(); break;
      // Without a word the situation is set to null, which clears it.
      case "situation": server.situation(a.length > 1 ? a[1] : null); break;
      case "add": out.println("player " + server.addPlayer(a[1])); break;
      case "coins": server.setCoins(Integer.parseInt(a[1]), Integer.parseInt(a[2])); break;
      case "adventure": server.setAdventure(Integer.parseInt(a[1]), Integer.parseInt(a[2])); break;
      case "features": server.setFeatures(Integer.parseInt(a[1])); break;
      case "league": server.finishLeague(); break;
      case "playoff": server.drawPlayOff(); break;
      case "giveup": server.giveUp(Integer.parseInt(a[1])); break;
      default: out.println("unknown server command " + a[0]);
    }
  }

  /**
   * The store's purchase screens, as a device runs them, when the game has started
   * ProxyBillingActivity: the game pauses, the proxy runs the store's buy screen (the stand-in),
   * the answer goes back through the proxy, and the game resumes with a new surface. False when no
   * purchase screen was started.
   */
  public boolean store() {
    final Intent started = shadowOf(activity()).peekNextStartedActivity();
    // Any other start, or none, leaves the queue untouched and returns false, so started() still
    // sees it.
    if (started == null || started.getComponent() == null
        || !ir.myket.billingclient.util.ProxyBillingActivity.class.getName().equals(started.getComponent().getClassName())) return false;
    // Consumes the proxy's intent so a second store() call does not run it again.
    shadowOf(activity()).getNextStartedActivity();
    // The game is paused before the proxy starts, as on a device where the proxy comes to the
    // front.
    pause();
    final ir.myket.billingclient.util.ProxyBillingActivity proxy =
        Robolectric.buildActivity(ir.myket.billingclient.util.ProxyBillingActivity.class, started).setup().get();
    final org.robolectric.shadows.ShadowActivity.IntentForResult buy = shadowOf(proxy).getNextStartedActivityForResult();
    // When the proxy started no screen for a result, nothing is answered and the game just
    // resumes.
    if (buy != null) {
      final android.app.Activity screen = Robolectric.buildActivity(ir.mservices.market.StoreBuyActivity.class, buy.intent).setup().get();
      out.println("store screen: " + buy.intent.getStringExtra("sku") + " answered RESPONSE_CODE "
          + shadowOf(screen).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
      // Hands the screen's result code and intent to the proxy as the result of its request.
      shadowOf(proxy).receiveResult(buy.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
    idle();
    // resume brings a new surface and runs 30 frames, in which the game handles the purchase
    // answer.
    resume();
    return true;
  }

  /** Screen pixel of a board point (inverse of BattleManager.updateTouchPosition; x is mirrored). */
  public static float[] screenOf(app.render.Vector3 at) {
    final float size = app.game.BattleManager.viewSize;
    // Board point (0, 0) gives (540, 960); x grows leftward, so at.x = viewSize / 4 gives (0.5 -
    // 0.25) * 1080 = 270.
    return new float[] {(0.5F - at.x / size) * WIDTH, (0.5F - at.y / (size * GameRenderer.aspectRatio)) * HEIGHT};
  }

  /** Puts a finger down and keeps it there for n frames (a long press; "release" lifts it). */
  public void hold(float x, float y, int n) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    // No up event is sent; the finger stays down until release.
    frames(n);
  }

  public void release(float x, float y) {
    touch(MotionEvent.ACTION_UP, x, y);
    frames(30);
  }

  /** Script command "units": each board unit (typeId, kind, paddingLeft, pixel) and each deck slot (style, typeId held). */
  public void units() {
    for (Object o : new ArrayList<Object>(app.game.BattleManager.units)) {
      final app.game.Piece p = (app.game.Piece) o;
      final float[] s = screenOf(p.position);
      out.printf("  unit %d kind %d type %d at (%.0f, %.0f)%n", p.typeId, p.kind, p.stats.paddingLeft, s[0], s[1]);
    }
    final app.game.Piece ghost = app.game.BattleManager.ghostUnit;
    if (ghost != null) out.printf("  ghost %d kind %d%n", ghost.typeId, ghost.kind);
    // Looks at the nine slots 0 to 8; only those whose viewRef is a Vector3 have a board position
    // and are printed.
    for (int i = 0; i < 9; i++) {
      final app.game.Slot slot = app.game.BattleManager.slots[i];
      if (!(slot.viewRef instanceof app.render.Vector3)) continue;
      final float[] s = screenOf((app.render.Vector3) slot.viewRef);
      out.printf("  slot %d style %d holds %d at (%.0f, %.0f)%n", i, slot.style, slot.weight, s[0], s[1]);
    }
  }

  // ---- what the screen holds ----

  /** Script command "board": each battle piece's cell, side (top = the opponent's, Piece.isSelected), type, life, attack and pixel. */
  public void board() {
    for (Object o : new ArrayList<Object>(BattleManager.units)) {
      final Piece piece = (Piece) o;
      final float[] p = screenOf(piece.position);
      out.printf("  piece cell %d top %b type %d life %d atk %d at (%.0f, %.0f)%n", piece.colorIndex, piece.isSelected,
          piece.typeId, piece.stats.paddingBottom, piece.stats.marginTop, p[0], p[1]);
    }
  }

  public static List<SceneObject> visibleObjects() {
    final List<SceneObject> list = new ArrayList<>();
    // Reads a copy of the game's active buttons, skipping null entries and hidden ones.
    for (Object o : new ArrayList<Object>(ActionDispatcher.activeButtons)) {
      final SceneObject object = (SceneObject) o;
      if (object != null && object.visible) list.add(object);
    }
    return list;
  }

  public static SceneObject button(int id) {
    // animState serves as the button id; if two visible objects share it, the first wins.
    for (SceneObject object : visibleObjects()) if (object.animState == id) return object;
    return null;
  }

  /** Centre x, y and width, height in screen pixels. */
  public static float[] place(SceneObject object) {
    final float aspect = GameRenderer.aspectRatio;
    // position.x from -0.5 to 0.5 maps to 0 to 1080, and y is divided by the aspect ratio, so
    // position (0, 0) gives the centre (540, 960). Width uses the absolute scaleX, since a
    // mirrored object has a negative scale. Unlike screenOf, x is not mirrored.
    return new float[] {
      (object.position.x + 0.5F) * WIDTH, (0.5F - object.position.y / aspect) * HEIGHT,
      Math.abs(object.scaleX) * WIDTH, object.scaleY / aspect * HEIGHT
    };
  }

  public static Bitmap bitmapOf(SceneObject object) {
    // Null when the object has no sprite, texture or bitmap; shot skips such objects.
    if (object == null || object.sprite == null) return null;
    final Texture texture = object.sprite.getTexture();
    return texture == null ? null : texture.getBitmap();
  }

  /** The messages on the screen by id (their text shows in a shot), and the tutorial's bubble. */
  public static List<Integer> messages() {
    final List<Integer> messages = new ArrayList<>();
    for (Object o : new ArrayList<Object>(ActionDispatcher.activeNotifications)) {
      final SpriteInfo info = (SpriteInfo) o;
      // Only notifications whose transform shows count, and each is listed by its index.
      if (info.transform != null && info.transform.visible) messages.add(info.index);
    }
    return messages;
  }

  public static boolean bubbleShown() {
    return Settings.messageSprite != null && Settings.messageSprite.visible;
  }

  public List<String> notifications() {
    final List<String> list = new ArrayList<>();
    final NotificationManager manager = (NotificationManager) activity().getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification n : shadowOf(manager).getAllNotifications()) {
      // Each entry reads "channel: title / text"; the tutorial test checks its end against a
      // string resource.
      list.add(n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
          + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
    return list;
  }

  public void print(String command) {
    out.println("== " + command);
    out.println("state " + GameRenderer.state + "  screen " + ActionDispatcher.currentScreen + "  panel "
        + ActionDispatcher.currentMode + (Settings.tutorialActive ? "  tutorial step " + Settings.tutorialStep : ""));
    for (SceneObject object : visibleObjects()) {
      // Objects with animState 0 or less are not buttons and are left out.
      if (object.animState <= 0) continue;
      final float[] p = place(object);
      out.printf("  button %d at (%.0f, %.0f) %.0fx%.0f%n", object.animState, p[0], p[1], p[2], p[3]);
    }
    for (int message : messages()) out.println("  message " + message);
    if (bubbleShown()) out.println("  speech bubble");
    final AlertDialog dialog = dialog();
    if (dialog != null) {
      final TextView prompt = dialog.findViewById(R.id.input_message_text);
      final EditText edit = dialog.findViewById(R.id.input_edit_text);
      // The prompt and the input field may be missing from a dialog, so each is printed only when
      // found.
      out.println("  dialog \"" + shadowOf(dialog).getTitle() + "\" " + (prompt == null ? "" : prompt.getText())
          + (edit == null ? "" : " [" + edit.getText() + "]"));
    }
    for (String n : notifications()) out.println("  notification " + n);
  }

  /** Saves the 2-D layer: each visible object's bitmap at its place. */
  public void shot(String file) throws IOException {
    // Draws only the objects visibleObjects lists, over a fixed background colour.
    final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(screen);
    canvas.drawColor(0xFF00004C);
    for (SceneObject object : visibleObjects()) {
      final Bitmap bitmap = bitmapOf(object);
      if (bitmap == null || bitmap.isRecycled()) continue;
      final float[] p = place(object);
      // Each bitmap is scaled into its place: centre (540, 960) with size 200 x 100 gives
      // Rect(440, 910, 640, 1010).
      final Rect dst = new Rect((int) (p[0] - p[2] / 2), (int) (p[1] - p[3] / 2), (int) (p[0] + p[2] / 2), (int) (p[1] + p[3] / 2));
      canvas.drawBitmap(bitmap, null, dst, null);
    }
    try (FileOutputStream stream = new FileOutputStream(file)) {
      // PNG ignores the quality argument.
      screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
  }

  /** Runs one script line and prints the screen after it. */
  public void command(String line) throws IOException {
    // Splits once into the command and the rest; a holds the rest's words, while "text" takes the
    // rest unchanged so its spaces survive.
    final String[] w = line.trim().split("\\s+", 2);
    final String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
    switch (w[0]) {
      // Empty lines and a lone "#" return before print, so they produce no output.
      case "": case "#": return;
      case "tap": tap(Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
      case "press": if (!press(Integer.parseInt(a[0]))) out.println("no button " + a[0]); break;
      case "drag": drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3])); break;
      case "back": back(); break;
      case "frames": frames(Integer.parseInt(a[0])); break;
      case "text": text(w.length > 1 ? w[1] : ""); break;
      case "ok": dialogButton(DialogInterface.BUTTON_POSITIVE); break;
      case "cancel": dialogButton(DialogInterface.BUTTON_NEGATIVE); break;
      case "pause": pause(); break;
      case "resume": resume(); break;
      case "alarms": out.println("fired " + alarms()); break;
      case "shot": shot(a[0]); break;
      case "restore": out.println("player " + restore(a[0])); break;
      case "server": server(a); break;
      case "board": board(); break;
      case "token": text(server.uid(Integer.parseInt(a[0])).substring(2)); break;
      case "away": away(Integer.parseInt(a[0])); break;
      case "later": later(Integer.parseInt(a[0])); break;
      case "started": { final Intent i = started(); out.println("started " + (i == null ? null : i.toUri(0))); break; }
      case "store": if (!store()) out.println("no store screen"); break;
      case "units": units(); break;
      case "hold": hold(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Integer.parseInt(a[2])); break;
      case "release": release(Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
      // Other lines starting with "#" are comments; an unknown command is reported and the screen
      // is not printed.
      default: if (w[0].startsWith("#")) return; out.println("unknown command " + w[0]); return;
    }
    // The trimmed line heads the screen listing.
    print(line.trim());
  }
}
