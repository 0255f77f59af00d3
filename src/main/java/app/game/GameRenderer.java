/*
 * Runs the game's GL renderer. It turns events that other threads queue into state changes on the
 * GL thread, then draws the screen picked by the resolved value of `state`. `onSurfaceCreated`
 * sets GL state, starts billing setup while billing is not ready, and compiles the three shader
 * programs. On the first context it builds the overlay, fonts, camera and scene model; on later
 * contexts it reloads textures and resources. `onSurfaceChanged` stores the screen size, aspect
 * ratio and projection view size. `onDrawFrame` drains `pendingActions`, then draws. Most state
 * lives in static fields shared with `BattleManager`, `ActionDispatcher`, `Settings` and
 * `GameClient`.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.billing.async.BillingHelper;
import app.events.EventQueue;
import app.graphics.Canvas2;
import app.billing.async.HelperHolder;
import app.render.FontRequest;
import app.render.Game;
import app.render.Model;
import app.render.SceneObject;
import app.render.Shader;
import app.render.ShaderProgram;
import app.render.Sprite;
import app.render.TextureRegistry;
import app.render.Vector3;
import app.util.ItemType;

import billing2.BillingServiceConnection;
import billing2.InAppPurchaseHandler;

import com.galterio.sc.MainActivity;

import game.Settings;

import math.Matrix2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Main renderer of the game: applies the events queued in {@link #pendingActions} on the GL thread
 * and draws the current screen.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * Screen phase. `onDrawFrame` passes it through `ItemType.resolveState` and draws only for
     * resolved values 1 to 5. This file sets it to 2 at the end of first-time setup, to 4 once
     * battle assets are loaded, and to 3 or 6 from several events.
     */
    public static int state = 1;

    /**
     * Height divided by width, set in `onSurfaceChanged`. While it is below 1.0, `onDrawFrame`
     * skips the whole frame, events included. For example, 1080x1920 gives 1.78 and frames run,
     * while 1920x1080 gives 0.5625 and nothing is handled. The starting value 1 is not below 1, so
     * frames run before the first surface change.
     */
    public static float aspectRatio = 1f;

    /**
     * Compared with the current time in `onSurfaceCreated` against thresholds of 2200 ms and 20000
     * ms. This class only reads it.
     */
    public static long startTime;

    /**
     * `resumePending`, `skipIdle` and `wakePending` are read and cleared only in the ready branch
     * of `onSurfaceCreated`, where they decide whether a recreated surface sends request 20, skips
     * the idle reset once, or clears the scene and sends request 2.
     */
    public static boolean resumePending;
    public static boolean skipIdle;
    public static boolean wakePending;

    public static float pointerX;
    public static float pointerY;

    /** Events queued from other threads, handled at the start of each frame. */
    public static final List pendingActions = Collections.synchronizedList(new ArrayList());

    /**
     * Branches on `GameClient.responseCode`. Codes 0 and 1 build screen 16 and set state 6, unless
     * `cameraState` is 5, in which case only camera action 1 starts. Codes 8 and 16 set state 6
     * and start camera actions 6 and 9. Code 5 resets the battle, and any other code does nothing.
     * Event 7 calls it when the battle is ready, and the zoom branch of `onDrawFrame` calls it
     * once `viewSize` reaches its floor.
     */
    public static void handleBackKey() {
        switch (GameClient.responseCode) {
            case 0: case 1:
                // With `cameraState` 5, codes 0 and 1 only start camera action 1 and leave `state`
                // and the screen unchanged.
                if (Settings.cameraState == 5) {
                    Settings.startCameraAction(1);
                    return;
                }
                ActionDispatcher.buildScreen(16);
                state = 6;

                // Code 1 builds the same screen as code 0, then shows a card whose primary action
                // is 501 and whose secondary action is 0.
                if (GameClient.responseCode == 1) {
                    ActionDispatcher.drawCard(Game.activity.getString(2131623998), Game.activity.getString(2131624312),
                            Game.activity.getString(2131624313), Game.activity.getString(2131624314), 501, 0);
                }
                return;

            case 8:
                state = 6;
                Settings.startCameraAction(6);
                return;

            case 16:
                state = 6;
                Settings.startCameraAction(9);
                return;

            case 5:
                BattleManager.resetBattle();
                return;

            default:
                return;
        }
    }

    /**
     * Drains `pendingActions`, then draws. Event handlers only change shared state and queue
     * requests, so after all events the draw code sees the combined result for the frame. Each
     * drawing branch ends with `Game.updateDeltaTime`, except the asset-loading branch, which
     * returns without it.
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        // The guard covers event handling as well as drawing, so queued events wait in the list
        // until the aspect ratio is 1.0 or more again.
        if (!(aspectRatio < 1.0f)) {
            List actions = pendingActions;
            // The loop walks from the last index down and removes each entry, so events in one
            // frame are handled newest first. The size is read once before the loop. An event
            // another thread appends meanwhile lands above the indices still to visit, so it stays
            // in the list for the next frame.
            for (int i = actions.size() - 1; i > -1; i--) {
                switch (((EventType) actions.remove(i)).ordinal()) {
                    // Touch-down. It is ignored while `cameraState` is 5, and with `currentMode`
                    // -1 it only updates the touch position. Otherwise the piece under the touch
                    // becomes the selected unit.
                    case 0: {
                        if (Settings.cameraState == 5) {
                            break;
                        }
                        BattleManager.updateTouchPosition();
                        if (ActionDispatcher.currentMode != -1) {
                            Piece piece = BattleManager.findUnitAtTouch();
                            if (piece != null) {
                                // Touching any unit restarts `BattleManager.idleTimer`, even when
                                // it is already selected.
                                BattleManager.idleTimer = 0.0f;
                                Piece selected = BattleManager.selectedUnit;
                                // The selection moves only to a different piece: the old one goes
                                // back to scale 1.0 and the new one grows to 1.15. Bit 0 of
                                // `flags` is set on both after their scale changes. Touching the
                                // selected piece again leaves both scales as they are.
                                if (selected != piece) {
                                    if (selected != null) {
                                        selected.baseScale = 1.0f;
                                        selected.flags |= 1;
                                    }
                                    BattleManager.selectedUnit = piece;
                                    piece.baseScale = 1.15f;
                                    piece.flags |= 1;
                                }
                                // The aim line starts at the touched piece only in state 5, when a
                                // wave can start and the piece can act. During a tutorial it also
                                // needs a step past 68: for example, step 60 keeps the line hidden
                                // and step 69 shows it.
                                if (state == 5 && BattleManager.canStartWave() && piece.canAct()
                                        && (!Settings.tutorialActive || Settings.tutorialStep > 68)) {
                                    BattleManager.aimLineVisible = true;
                                    BattleManager.aimVector.copyFrom(piece.position);
                                }
                            }
                        }
                        break;
                    }

                    // Release. It is passed to `handleDrop` unless `cameraState` is 5, in which
                    // case it is dropped.
                    case 1:
                        if (Settings.cameraState == 5) {
                            break;
                        }
                        BattleManager.handleDrop();
                        break;

                    // Tap. It is tested first against overlay buttons according to `currentMode`.
                    // Only when nothing consumes it does it reach the board, by `currentScreen`.
                    case 2: {
                        int mode = ActionDispatcher.currentMode;
                        // While `cameraState` is 5, taps go through only in modes -1 and 15; in
                        // every other mode they are dropped.
                        if (mode != -1 && mode != 15 && Settings.cameraState == 5) {
                            break;
                        }
                        // Maps the touch to overlay coordinates: x runs from -0.5 at the left edge
                        // to 0.5 at the right. For example, `downX` 270 on a 1080-wide screen
                        // gives 0.25 - 0.5 = -0.25.
                        ActionDispatcher.offsetX = BattleManager.downX / BattleManager.screenWidth - 0.5f;
                        // y is flipped so that up is positive and scaled by `aspectRatio`. For
                        // example, `downY` 480 on a 1920-high screen with aspect 1.78 gives (0.5 -
                        // 0.25) * 1.78 = 0.44. The overlay is therefore one unit wide and
                        // `aspectRatio` units high.
                        ActionDispatcher.offsetY = (0.5f - BattleManager.downY / BattleManager.screenHeight) * aspectRatio;
                        ArrayList visibleButtons = ActionDispatcher.activeButtons;
                        int buttonCount = visibleButtons.size();
                        int currentMode = ActionDispatcher.currentMode;

                        // Only the branch for modes other than -1 and above 0 can clear this flag.
                        // A tap in mode -1 or in a positive mode therefore never reaches board
                        // handling, even when it hits no button.
                        boolean inputConsumed = true;
                        // Mode -1 considers only visible, dirty buttons. `deactivateByFlags` takes
                        // group 1 here, group 4 in positive modes and group 2 in the remaining
                        // modes.
                        if (currentMode == -1) {
                            for (int j = 0; j < buttonCount; j++) {
                                SceneObject obj = (SceneObject) visibleButtons.get(j);
                                if (obj.visible && obj.dirty) {
                                    int id = obj.animState;
                                    // Only ids from 500 to 999 count. The first such button under
                                    // the point ends the loop whether `canActivate` accepts it or
                                    // not, so overlapping buttons behind it are never tried.
                                    if (id >= 0 && id >= 500 && id < 1000
                                            && ActionDispatcher.containsPoint(obj, ActionDispatcher.offsetX, ActionDispatcher.offsetY)) {
                                        if (ActionDispatcher.canActivate(obj)) {
                                            ActionDispatcher.pendingActionId = obj.animState;
                                            // A new pending action restarts `requestTimer` only in
                                            // mode -1; the other branches leave it as it is.
                                            ActionDispatcher.requestTimer = 0.0f;
                                            Settings.playSoundOnce(Settings.clickSound);
                                            ActionDispatcher.deactivateByFlags(1);
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (currentMode > 0) {
                            // `panelHit` records a hit on a visible, dirty object with id 0, so a
                            // tap on the panel background does not close the panel.
                            boolean panelHit = false;
                            boolean handled = false;
                            for (int j = 0; j < buttonCount; j++) {
                                SceneObject obj = (SceneObject) visibleButtons.get(j);
                                if (obj.visible && obj.dirty && obj.animState >= 0
                                        && ActionDispatcher.containsPoint(obj, ActionDispatcher.offsetX, ActionDispatcher.offsetY)) {
                                    int id = obj.animState;
                                    // Ids from 1000 to 4999 activate and end the loop, with the
                                    // tap handled even if `canActivate` refuses. Other ids under
                                    // the point, except 0, are passed over and the loop goes on.
                                    if (id >= 1000 && id < 5000) {
                                        if (ActionDispatcher.canActivate(obj)) {
                                            ActionDispatcher.pendingActionId = obj.animState;
                                            Settings.playSoundOnce(Settings.clickSound);
                                            ActionDispatcher.deactivateByFlags(4);
                                        }
                                        handled = true;
                                        break;
                                    }
                                    if (id == 0) {
                                        panelHit = true;
                                    }
                                }
                            }
                            // A tap that hits neither a button nor the panel closes the panel, by
                            // clearing `pendingActionId` and deactivating group 4. This happens
                            // only when no button is already pending, and modes 5 and 15 never
                            // close this way. Event 3 applies the same rule.
                            if (!handled && !panelHit && !ActionDispatcher.hasPendingButton()) {
                                int modeNow = ActionDispatcher.currentMode;
                                if (modeNow != 5 && modeNow != 15) {
                                    ActionDispatcher.pendingActionId = 0;
                                    ActionDispatcher.deactivateByFlags(4);
                                }
                            }
                        } else if (!ActionDispatcher.hasPendingButton()) {
                            // In the remaining modes, buttons are scanned only when no button is
                            // pending, and the scan does not require `dirty`. Otherwise
                            // `inputConsumed` stays true and the tap is dropped.
                            boolean handled = false;
                            for (int j = 0; j < buttonCount; j++) {
                                SceneObject obj = (SceneObject) visibleButtons.get(j);
                                if (obj.visible && obj.animState >= 0
                                        && ActionDispatcher.containsPoint(obj, ActionDispatcher.offsetX, ActionDispatcher.offsetY)) {
                                    // Buttons with bit 2 of frameIndex set and a positive id
                                    // activate with their own sound. If canActivate refuses, the other sound
                                    // plays and the tap is still consumed. Any other hit button
                                    // consumes the tap only if dispatchAction returns a positive
                                    // value.
                                    if ((obj.frameIndex & 2) > 0 && obj.animState > 0) {
                                        if (ActionDispatcher.canActivate(obj)) {
                                            ActionDispatcher.pendingActionId = obj.animState;
                                            Settings.playSoundOnce(Settings.sound511);
                                            ActionDispatcher.deactivateByFlags(2);
                                            handled = true;
                                            break;
                                        }
                                        Settings.playSoundOnce(Settings.clickSound);
                                        handled = true;
                                        break;
                                    }
                                    // A hit button that `dispatchAction` rejects, by returning 0
                                    // or less, lets the scan go on to later buttons under the same
                                    // point.
                                    if (ActionDispatcher.dispatchAction(obj.animState) > 0) {
                                        Settings.playSoundOnce(Settings.clickSound);
                                        handled = true;
                                        break;
                                    }
                                }
                            }

                            // A tap that hit no button goes through to the board only when neither
                            // a speech sprite nor a message bubble is shown. Otherwise it
                            // dismisses them, or calls advanceTutorial(null) during a tutorial step.
                            if (!handled) {
                                SceneObject speech = Settings.iconSprite;
                                if (speech == null && Settings.messageSprite == null) {
                                    // This is the one place a mode-0 tap that hit no button is
                                    // released to the board: no speech sprite and no message
                                    // bubble are shown.
                                    inputConsumed = false;
                                } else {
                                    if (Settings.tutorialActive) {
                                        Settings.advanceTutorial(null);
                                    } else {
                                        if (speech != null) {
                                            speech.dirty = false;
                                            Settings.iconSprite = null;
                                        }
                                        Settings.hideMessage();
                                    }
                                    // A dismissed hint lets the tap through unless a tutorial step other than 21 runs
                                    inputConsumed = Settings.tutorialActive && Settings.tutorialStep != 21;
                                }
                            }
                        }

                        // Every path that handled a button, dismissed a hint or was blocked ends
                        // the event here.
                        if (inputConsumed) {
                            break;
                        }

                        // Board taps act only when currentScreen is 512 (the code after this block)
                        // or 262144 (the ghost unit handling here). Any other value ends the
                        // event.
                        int screen = ActionDispatcher.currentScreen;
                        if (screen != 512) {
                            if (screen != 262144) {
                                break;
                            }
                            // On screen 262144, tapping a unit replaces the ghost with a copy of
                            // its type and stats placed at (-5.5, 8.2). Tapping a unit of the same
                            // type as the current ghost does nothing, and tapping empty board does
                            // nothing.
                            BattleManager.updateTouchPosition();
                            Piece piece = BattleManager.findUnitAtTouch();
                            if (piece != null) {
                                Piece ghost = BattleManager.ghostUnit;
                                int typeId = piece.typeId;
                                int previousFlagIndex;
                                if (ghost != null) {
                                    if (typeId == ghost.typeId) {
                                        break;
                                    }
                                    // `previousFlagIndex` is the old ghost's gravity flag index,
                                    // or 0 with no ghost. The counter panel is told whether the
                                    // index changed. For example, no ghost and a new gravity index
                                    // of 2 give true, while the same index on both gives false.
                                    previousFlagIndex = Settings.getFlagIndex(ghost.stats.gravity);
                                } else {
                                    previousFlagIndex = 0;
                                }
                                // The old ghost is cleared before the new one is created, so
                                // `ghostUnit` never holds two pieces at once.
                                BattleManager.clearGhostUnit();
                                Layout stats = piece.stats;
                                (BattleManager.ghostUnit = new Piece(typeId, 3, 1, stats)).moveTo(-5.5f, 8.2f, false, false);
                                // The first argument tells the counter panel whether the tapped
                                // unit's level is above 0.
                                ActionDispatcher.refreshCounterPanel(piece.level > 0, previousFlagIndex != Settings.getFlagIndex(stats.gravity));
                                Settings.playSoundOnce(Settings.clickSound);
                            }
                            break;
                        }

                        // `vec` refers to the shared `Game.vec3` object, and its `x` is read only
                        // after `updateTouchPosition`, so any change that call makes to it is seen
                        // below.
                        Vector3 vec = Game.vec3;
                        BattleManager.updateTouchPosition();
                        // During a tutorial step, board taps are ignored until cameraTime passes
                        // 9.95.
                        if (Settings.tutorialActive && !(Settings.cameraTime > 9.95f)) {
                            break;
                        }
                        float touchX = vec.x;
                        float viewSize = BattleManager.viewSize;
                        // Only taps in the middle half of the view act. For example, with
                        // `viewSize` 25 the band is x from -6.25 to 6.25, both ends excluded.
                        if (touchX < viewSize * 0.25f && touchX > -viewSize * 0.25f) {
                            Piece piece = BattleManager.findUnitAtTouch();
                            // A tapped unit that is not idle gets bit 0x20 of `flags` and a sound.
                            // The idle scan below runs whether or not a unit was hit.
                            if (piece != null && !piece.isIdle()) {
                                piece.flags |= 0x20;
                                Settings.playSoundOnce(Settings.sound501);
                            }
                            ArrayList battleUnits = BattleManager.units;
                            int unitCount = battleUnits.size();
                            boolean allIdle = true;
                            // An empty unit list leaves `allIdle` true.
                            for (int j = 0; j < unitCount; j++) {
                                if (!((Piece) battleUnits.get(j)).isIdle()) {
                                    allIdle = false;
                                    break;
                                }
                            }
                            // With every unit idle, the continue button is added outside a
                            // tutorial, or in a tutorial once all four low bits of `tutorialHints`
                            // are set. For example, 0x0F passes and 0x0B does not. The
                            // `findButtonById(15)` test keeps this block from running while a
                            // button with id 15 exists.
                            if (allIdle && (!Settings.tutorialActive || (Settings.tutorialHints & 0xf) == 15)
                                    && ActionDispatcher.findButtonById(15) == null) {
                                // A disabled player state also starts tutorial 41 and advances it
                                // once before the button is added.
                                if (!BattleManager.playerState.enabled) {
                                    Settings.startTutorial(41);
                                    Settings.advanceTutorial(null);
                                }
                                ActionDispatcher.addButton(0.3f, 0.075f, 0.0f, -0.46f, -3.0f, 520, 15, ActionDispatcher.continueLabel, false);
                            }
                        }
                        break;
                    }

                    // Cancel. In mode -1 it does nothing. In a positive mode it closes the panel
                    // under the same rules as a tap outside it. Otherwise it acts only for
                    // resolved states 4 and 5.
                    case 3: {
                        int mode = ActionDispatcher.currentMode;
                        if (mode == -1) {
                            break;
                        }
                        if (mode > 0) {
                            if (ActionDispatcher.hasPendingButton()) {
                                break;
                            }
                            int modeNow = ActionDispatcher.currentMode;
                            if (modeNow != 5 && modeNow != 15) {
                                ActionDispatcher.pendingActionId = 0;
                                ActionDispatcher.deactivateByFlags(4);
                            }
                            break;
                        }
                        // In resolved state 5, the current screen picks a dispatch action. For
                        // example, screens 64, 256, 1024, 4096, 8192, 131072 and 524288 all send
                        // action 11.
                        int screen = ItemType.resolveState(state);
                        if (screen != 4) {
                            if (screen != 5) {
                                break;
                            }
                            // currentScreen values not listed here do nothing.
                            switch (ActionDispatcher.currentScreen) {
                                case 16:
                                    ActionDispatcher.dispatchAction(13);
                                    break;
                                case 64:
                                case 256:
                                case 1024:
                                case 4096:
                                case 8192:
                                case 131072:
                                case 524288:
                                    ActionDispatcher.dispatchAction(11);
                                    break;
                                case 32768:
                                    ActionDispatcher.dispatchAction(65);
                                    break;
                                case 262144:
                                    ActionDispatcher.dispatchAction(12);
                                    break;
                                case 2097152:
                                    ActionDispatcher.dispatchAction(76);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // In resolved state 4, the state changes only when the player state is
                        // enabled and its phase is above 1. In tutorial playback the mute button
                        // is toggled on first.
                        GameProfile player = BattleManager.playerState;
                        if (player.enabled && player.phase > 1) {
                            if (BattleManager.isTutorial) {
                                ActionDispatcher.toggleMuteButton(true);
                            }
                            ActionDispatcher.applyState(1);
                        }
                        break;
                    }

                    // Request failure. It always clears the waiting flag, then either retries once
                    // or shows the error card for the failed request type.
                    case 4: {
                        GameClient.waitingForResponse = false;
                        int type = GameClient.requestType;
                        if (type != 1 && type != 3 && type != 32) {
                            int retries = GameClient.requestRetries;
                            // Request types other than 1, 3 and 32 get one automatic retry. With
                            // requestRetries at 0, the counter moves to 1 and the same request type is
                            // sent again without an error card. A second failure, or any failure
                            // of types 1, 3 and 32, falls through to the error card. Nothing in
                            // this class sets requestRetries back to 0.
                            if (retries == 0) {
                                GameClient.requestRetries = retries + 1;
                                GameClient.requestIfStale(GameClient.requestType);
                                break;
                            }
                        }
                        // Maps the failed request type to the card's two action ids. For example,
                        // a first failure of type 2 is resent; a second failure shows the card
                        // with actions 502 and 500. Types not in the table, such as 12, 21 or 28,
                        // go on to the next event with no card.
                        int primaryAction;
                        int secondaryAction;
                        switch (GameClient.requestType) {
                            case 1: primaryAction = 503; secondaryAction = 500; break;
                            case 2: primaryAction = 502; secondaryAction = 500; break;
                            case 3: primaryAction = 506; secondaryAction = 500; break;
                            case 4: primaryAction = 504; secondaryAction = 500; break;
                            case 5: primaryAction = 505; secondaryAction = 500; break;
                            case 6: primaryAction = 508; secondaryAction = 509; break;
                            case 7: primaryAction = 511; secondaryAction = 509; break;
                            case 8: primaryAction = 512; secondaryAction = 500; break;
                            case 9: primaryAction = 513; secondaryAction = 501; break;
                            case 10: primaryAction = 516; secondaryAction = 518; break;
                            case 11: primaryAction = 517; secondaryAction = 519; break;
                            case 13: primaryAction = 515; secondaryAction = 501; break;
                            case 14: primaryAction = 520; secondaryAction = 518; break;
                            case 15: primaryAction = 521; secondaryAction = 518; break;
                            case 16: primaryAction = 523; secondaryAction = 500; break;
                            case 17: primaryAction = 524; secondaryAction = 525; break;
                            case 18: primaryAction = 526; secondaryAction = 501; break;
                            case 19: primaryAction = 527; secondaryAction = 518; break;
                            case 20: primaryAction = 528; secondaryAction = 501; break;
                            case 22: primaryAction = 529; secondaryAction = 518; break;
                            case 23: primaryAction = 530; secondaryAction = 531; break;
                            case 24: primaryAction = 532; secondaryAction = 500; break;
                            case 25: primaryAction = 533; secondaryAction = 0; break;
                            case 26: primaryAction = 534; secondaryAction = 501; break;
                            case 27: primaryAction = 535; secondaryAction = 501; break;
                            case 29: primaryAction = 540; secondaryAction = 518; break;
                            case 30: primaryAction = 541; secondaryAction = 501; break;
                            case 31: primaryAction = 542; secondaryAction = 501; break;
                            case 32: primaryAction = 543; secondaryAction = 500; break;
                            case 34: primaryAction = 544; secondaryAction = 545; break;
                            default: continue;
                        }
                        // Every failure card uses the same four strings; only the two action ids
                        // differ by request type.
                        ActionDispatcher.drawCard(Game.activity.getString(2131624044), Game.activity.getString(2131624045),
                                Game.activity.getString(2131624046), Game.activity.getString(2131624047), primaryAction, secondaryAction);
                        break;
                    }

                    // Dialog outcome. It always clears the waiting flag before the outcome is
                    // resolved.
                    case 5:
                        GameClient.waitingForResponse = false;
                        // dialogState is resolved through ItemType.resolveState. Outcomes 1, 2 and
                        // 14 also set state 6, clear currentScreen and start countdown 12 before
                        // their card. Unlisted outcomes do nothing.
                        switch (ItemType.resolveState(GameClient.dialogState)) {
                            case 1:
                                state = 6;
                                ActionDispatcher.currentScreen = 0;
                                Settings.startCameraAction(12);
                                ActionDispatcher.drawCard(Game.activity.getString(2131624125), Game.activity.getString(2131624471),
                                        Game.activity.getString(2131624472), Game.activity.getString(2131624473), 537, 500);
                                break;
                            case 2:
                                state = 6;
                                ActionDispatcher.currentScreen = 0;
                                Settings.startCameraAction(12);
                                ActionDispatcher.drawCard(Game.activity.getString(2131624219), Game.activity.getString(2131624220),
                                        Game.activity.getString(2131624221), Game.activity.getString(2131624222), 502, 500);
                                break;
                            case 3:
                                // After request 27, outcome 3 uses action 501 and also resets the
                                // camera. After any other request it uses action 536 and leaves
                                // the camera as it is.
                                if (GameClient.requestType == 27) {
                                    ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624281),
                                            null, null, 501, 0);
                                    Settings.resetCamera();
                                    break;
                                }
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624281),
                                        null, null, 536, 0);
                                break;
                            case 4:
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624388),
                                        Game.activity.getString(2131624389), Game.activity.getString(2131624390), 510, 0);
                                break;
                            case 5:
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624310),
                                        Game.activity.getString(2131624389), Game.activity.getString(2131624390), 510, 0);
                                break;
                            case 6:
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624311),
                                        null, null, 519, 0);
                                break;
                            case 7:
                                // Outcome 7 shows no card; it reinitialises textures and applies
                                // state 15.
                                ActionDispatcher.initTextures();
                                ActionDispatcher.applyState(15);
                                break;
                            case 8:
                                ActionDispatcher.drawCard(Game.activity.getString(2131624269), Game.activity.getString(2131624270),
                                        Game.activity.getString(2131624271), Game.activity.getString(2131624272), 538, 0);
                                break;
                            case 9:
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624198),
                                        Game.activity.getString(2131624199), null, 522, 0);
                                break;
                            case 10:
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624196),
                                        Game.activity.getString(2131624197), null, 522, 0);
                                break;
                            case 11:
                                // Outcome 11 starts a `ConsumeTask` on the UI thread, but only
                                // while `Settings.purchase` is set; otherwise it does nothing.
                                if (Settings.purchase != null) {
                                    ConsumeTask verifyTask = new ConsumeTask();
                                    Game.activity.runOnUiThread(verifyTask);
                                }
                                break;
                            case 13:
                                ActionDispatcher.removeObjects(21);
                                break;
                            case 14:
                                state = 6;
                                ActionDispatcher.currentScreen = 0;
                                Settings.startCameraAction(12);
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624460),
                                        Game.activity.getString(2131624461), Game.activity.getString(2131624462), 539, 500);
                                break;
                            case 16:
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624298),
                                        Game.activity.getString(2131624299), null, 522, 0);
                                break;
                            case 17:
                                // Outcome 17 empties `cardList` before its card is shown.
                                GameClient.cardList.clear();
                                ActionDispatcher.drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624296),
                                        Game.activity.getString(2131624297), null, 522, 0);
                                break;
                            default:
                                break;
                        }
                        break;

                    // Saves the player state, then marks it enabled. Unlike the other response
                    // events, it leaves `waitingForResponse` unchanged.
                    case 6:
                        BattleManager.playerState.saveToFile();
                        BattleManager.playerState.enabled = true;
                        break;

                    // Request success. It clears the waiting flag and `gameMode`, then acts on the
                    // request type that succeeded. Unlisted types do nothing more.
                    case 7: {
                        GameClient.waitingForResponse = false;
                        ActionDispatcher.gameMode = 0;
                        int type = GameClient.requestType;
                        switch (type) {
                            case 1: {
                                MainActivity activity = Game.activity;
                                String refillNotice = activity.getString(2131624112);
                                // Each UI event waits for its refill kind's cap times interval
                                // (ms), multiplied in long so that long waits do not overflow.
                                activity.postEventToUi(1, (long) Settings.refillCap3 * Settings.refillInterval3, refillNotice);
                                String packsNotice = activity.getString(2131624113);
                                // With int multiplication, for example, 5 * 600,000,000 would pass
                                // 2,147,483,647; the cast on the first operand gives 3,000,000,000
                                // instead.
                                activity.postEventToUi(3, (long) Settings.refillCap2 * Settings.refillInterval2, packsNotice);
                                Settings.startCameraAction(8);
                                break;
                            }
                            // Types 6 and 7 return to screen 256, and types 8 and 16 return to
                            // screen 16. Both pairs update the game mode and start camera action
                            // 2.
                            case 6:
                            case 7:
                                ActionDispatcher.updateGameMode();
                                ActionDispatcher.returnScreen = 256;
                                Settings.startCameraAction(2);
                                break;
                            case 8:
                            case 16:
                                ActionDispatcher.updateGameMode();
                                ActionDispatcher.returnScreen = 16;
                                Settings.startCameraAction(2);
                                break;
                            case 23:
                                Settings.startCameraAction(1);
                                break;
                            // Type 28 starts a `ConsumeTask` when a purchase is held. It then
                            // closes button group 2 and returns to screen 256 like types 6 and 7.
                            case 28:
                                if (Settings.purchase != null) {
                                    ConsumeTask consumeTask = new ConsumeTask();
                                    Game.activity.runOnUiThread(consumeTask);
                                }
                                ActionDispatcher.pendingActionId = 0;
                                ActionDispatcher.deactivateByFlags(2);
                                ActionDispatcher.updateGameMode();
                                ActionDispatcher.returnScreen = 256;
                                Settings.startCameraAction(2);
                                break;
                            case 2:
                            case 27:
                                // Type 27 also ends the tutorial and removes object groups 1 and 2
                                // before the shared handling below.
                                if (type == 27) {
                                    Settings.clearTutorialOverlays();
                                    Settings.tutorialActive = false;
                                    ActionDispatcher.removeObjects(1);
                                    ActionDispatcher.removeObjects(2);
                                }
                                ActionDispatcher.updateGameMode();
                                // With battle assets loaded, `handleBackKey` runs at once;
                                // otherwise `state` becomes 3.
                                if (BattleManager.isReady) {
                                    handleBackKey();
                                    break;
                                }
                                state = 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    }

                    // Leaves tutorial playback and resets the battle.
                    case 8:
                        GameClient.waitingForResponse = false;
                        BattleManager.isTutorial = false;
                        BattleManager.resetBattle();
                        break;

                    case 9: {
                        GameClient.waitingForResponse = false;
                        BattleManager.spawnCooldown = 0f;
                        // Response code 2 adds a red entry before the slots are read.
                        if (GameClient.responseCode == 2) {
                            ActionDispatcher.showEntry(1, 3f, Game.activity.getString(2131624246), -0x10000, 32);
                        }
                        // A slot whose detail is the string "0" adds no title. Otherwise the
                        // tracked entry 1001 (or 1002 for the `true` slot) is removed before its
                        // title is added, so a repeat response does not stack titles.
                        ItemInfo entry = PlayerTurns.pickSlot(false);
                        if (!entry.detail.equals("0")) {
                            ActionDispatcher.untrack(1001);
                            ActionDispatcher.addTitleEntry(entry.detail, false);
                        }
                        entry = PlayerTurns.pickSlot(true);
                        if (!entry.detail.equals("0")) {
                            ActionDispatcher.untrack(1002);
                            ActionDispatcher.addTitleEntry(entry.detail, true);
                        }
                        // The row sprite is drawn from a third `pickSlot(false)` call, not from
                        // the first entry.
                        entry = PlayerTurns.pickSlot(false);
                        ActionDispatcher.renderRow(ActionDispatcher.ownRowSprite, entry.name,
                                entry.value, entry.count, PlayerTurns.counter, true);
                        break;
                    }

                    case 10:
                        GameClient.waitingForResponse = false;
                        // With battleFlags 4, an entry is shown and countdown 1 starts. Otherwise watchedBattleId
                        // takes battleId and the player state is saved.
                        if (PlayerTurns.battleFlags == 4) {
                            ActionDispatcher.showEntry(5, 3f, Game.activity.getString(2131624239), -0x100, 0);
                            ActionDispatcher.updateGameMode();
                            Settings.startCameraAction(1);
                        } else {
                            BattleManager.isTutorial = false;
                            Settings.startCameraAction(7);
                            BattleManager.playerState.watchedBattleId = GameClient.battleId;
                            BattleManager.playerState.saveToFile();
                        }
                        break;

                    // Clears `watchedBattleId` and saves it at once.
                    case 11: {
                        GameClient.waitingForResponse = false;
                        GameProfile player = BattleManager.playerState;
                        player.watchedBattleId = 0;
                        player.saveToFile();
                        break;
                    }

                    // Starts tutorial playback, the reverse of event 8, and begins camera action
                    // 7.
                    case 12:
                        GameClient.waitingForResponse = false;
                        BattleManager.isTutorial = true;
                        BattleManager.playbackRunning = true;
                        Settings.startCameraAction(7);
                        break;

                    case 13:
                        GameClient.waitingForResponse = false;
                        // Events 13 and 14 differ only in the string and the display time: 4 s
                        // against 2.5 s.
                        ActionDispatcher.showEntry(9, 4f, Game.activity.getString(2131624241), -0xff0100, 0);
                        break;

                    case 14:
                        GameClient.waitingForResponse = false;
                        ActionDispatcher.showEntry(9, 2.5f, Game.activity.getString(2131624233), -0xff0100, 0);
                        break;

                    // Only clears the waiting flag.
                    case 15:
                        GameClient.waitingForResponse = false;
                        break;

                    case 16: {
                        GameClient.waitingForResponse = false;
                        // gameMode 1 reads liveGames, and every other mode reads recentGames.
                        // drawRankRows gets true only in gameMode 2.
                        ArrayList rankList = ActionDispatcher.gameMode == 1 ? GameClient.liveGames : GameClient.recentGames;
                        // An empty list removes the button group 0x10000 and shows a mode-specific
                        // message instead of rows.
                        if (rankList.size() == 0) {
                            ActionDispatcher.removeButtonsByFlags(0x10000);
                            if (ActionDispatcher.gameMode == 1) {
                                ActionDispatcher.showEntry(4, 2f, Game.activity.getString(2131624264), -0x100, 0);
                            } else {
                                ActionDispatcher.showEntry(8, 2f, Game.activity.getString(2131624273), -0x100, 0);
                            }
                        } else {
                            ActionDispatcher.drawRankRows(rankList, ActionDispatcher.gameMode == 2);
                        }
                        break;
                    }

                    // Syncs every pool card with the deck: a card found in the deck gets `count`
                    // and `maxCount` from the deck's `maxCount`, and a missing card gets 0 for
                    // both. Then screen 0x40000 opens at angle 1.2.
                    case 17: {
                        GameClient.waitingForResponse = false;
                        ArrayList cardPool = GameClient.cardPool;
                        int n = cardPool.size();
                        for (int j = 0; j < n; j++) {
                            BillingState item = (BillingState) cardPool.get(j);
                            BillingState deck = GameClient.findCard(item.typeId, true);
                            if (deck != null) {
                                item.count = item.maxCount = deck.maxCount;
                            } else {
                                item.maxCount = 0;
                                item.count = 0;
                            }
                        }
                        Settings.setTargetAngle(1.2f);
                        ActionDispatcher.buildScreen(0x40000);
                        break;
                    }

                    // Events 18 and 19 only send requests 26 and 21, and only while no response is
                    // awaited. They never clear the waiting flag.
                    case 18:
                        if (!GameClient.waitingForResponse) {
                            GameClient.requestIfStale(26);
                        }
                        break;

                    case 19:
                        if (!GameClient.waitingForResponse) {
                            GameClient.requestIfStale(21);
                        }
                        break;

                    // Refreshes whichever of screens 0x400, 0x20000 and 0x80000 is showing; on
                    // other screens it only clears the waiting flag.
                    case 20:
                        GameClient.waitingForResponse = false;
                        switch (ActionDispatcher.currentScreen) {
                            case 0x400:
                                ActionDispatcher.dispatchAction(14);
                                break;
                            case 0x20000:
                                ActionDispatcher.buildStatsPanel();
                                break;
                            case 0x80000:
                                ActionDispatcher.dispatchAction(28);
                                break;
                            default:
                                break;
                        }
                        break;

                    // Events 21 and 22 each set a camera angle, then build their screen.
                    case 21:
                        GameClient.waitingForResponse = false;
                        Settings.setTargetAngle(0.4f);
                        ActionDispatcher.buildScreen(0x400);
                        break;

                    case 22:
                        GameClient.waitingForResponse = false;
                        // Request 31 goes out before the panel opens only if combo bit 0x2000 is
                        // set and the elapsed time has passed ConfigState.registrationEnd.
                        if ((BattleManager.playerState.combo & 0x2000) > 0 && GameClient.getElapsedTime() > ConfigState.registrationEnd) {
                            GameClient.requestIfStale(31);
                        }
                        Settings.setTargetAngle(1.6f);
                        ActionDispatcher.buildScreen(0x80000);
                        break;

                    // Uses only the first entry of `completedQueue`, and does nothing when the
                    // queue is empty. On screen 0x80000 the row's labels are shown without any
                    // timing check.
                    case 23: {
                        GameClient.waitingForResponse = false;
                        ArrayList rows = ConfigState.completedQueue;
                        if (rows.size() > 0) {
                            RowData row = (RowData) rows.get(0);
                            if (ActionDispatcher.currentScreen == 0x80000) {
                                ActionDispatcher.showRowLabels(row);
                                break;
                            }
                            long timeDiff = row.startTime - GameClient.getElapsedTime();
                            // For a row not yet started, the remaining time is shown and a UI
                            // event is posted 60 s before the start. For example, `timeDiff`
                            // 300,000 ms posts it with a delay of 240,000 ms.
                            if (timeDiff > 0L) {
                                StringBuilder timeText = new StringBuilder().append(BattleManager.formatDuration(timeDiff, true)).append(" ");
                                ActionDispatcher.showEntry(43, 3f, StringResources.appendResource(Game.activity, 2131624400, timeText), -0x100, 0);
                                MainActivity activity = Game.activity;
                                activity.postEventToUi(2, timeDiff - 60000L, activity.getString(2131624306));
                                break;
                            }
                            // A row that expired less than matchDuration ago and has its low four
                            // flag bits clear shows the elapsed time. timeDiff is negative here.
                            if (timeDiff > -ConfigState.matchDuration && (row.flags & 0xf) == 0) {
                                StringBuilder timeText = new StringBuilder().append(BattleManager.formatDuration(timeDiff, true)).append(" ");
                                ActionDispatcher.showEntry(43, 3f, StringResources.appendResource(Game.activity, 2131624306, timeText), -0x10000, 0);
                            }
                        }
                        break;
                    }

                    // Events 24, 27 and 28 start camera actions 4, 10 and 14.
                    case 24:
                        GameClient.waitingForResponse = false;
                        Settings.startCameraAction(4);
                        break;

                    // Removes object group 21, as dialog outcome 13 does.
                    case 25:
                        GameClient.waitingForResponse = false;
                        ActionDispatcher.removeObjects(21);
                        break;

                    case 26:
                        GameClient.waitingForResponse = false;
                        break;

                    case 27:
                        GameClient.waitingForResponse = false;
                        Settings.startCameraAction(10);
                        break;

                    case 28:
                        GameClient.waitingForResponse = false;
                        Settings.startCameraAction(14);
                        break;

                    // Switches to game mode 1, resets the camera and sets `state` to 3.
                    case 29:
                        GameClient.waitingForResponse = false;
                        ActionDispatcher.gameMode = 1;
                        Settings.resetCamera();
                        state = 3;
                        break;

                    // Replaces the contents of `cardList` with those of `cardListAlt`, not the
                    // list object. It then returns to screen 16 through camera action 2.
                    case 30: {
                        GameClient.waitingForResponse = false;
                        ActionDispatcher.returnScreen = 16;
                        ArrayList cardList = GameClient.cardList;
                        cardList.clear();
                        cardList.addAll(GameClient.cardListAlt);
                        Settings.startCameraAction(2);
                        break;
                    }

                    case 31:
                        // Ignored while a response is awaited. Otherwise it switches to state 6,
                        // clears currentScreen and sends request 27.
                        if (GameClient.waitingForResponse) {
                            break;
                        }
                        state = 6;
                        ActionDispatcher.currentScreen = 0;
                        GameClient.requestIfStale(27);
                        break;

                    default:
                        break;
                }
            }

            // Runs on every frame that passes the aspect guard, after all events and before
            // drawing.
            GameClient.elapsedBase = System.currentTimeMillis();
            Game.frameCount++;

            // Drawing uses the resolved value. Values outside 1 to 5 draw nothing and do not call
            // `updateDeltaTime`.
            int s = ItemType.resolveState(state);
            // Menu and overlay branch. Blending is on only while `drawObjects` runs and is turned
            // off again before the frame ends.
            if (s == 1) {
                ActionDispatcher.update();
                BattleManager.camera.updatePose(BattleManager.swayOffset);
                BattleManager.camera.computeViewMatrix();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_BLEND);
                Settings.setModelsVisible(true);
                ActionDispatcher.drawObjects(false);
                GLES20.glDisable(GLES20.GL_BLEND);
                Game.updateDeltaTime();
                return;
            }
            // One-shot asset loading. It ends with `isReady` true and `state` 4, so it runs once
            // per process, and later surface creations reload instead. Sounds load only when sound
            // is enabled.
            if (s == 2) {
                if (Settings.soundEnabled) {
                    Settings.loadSounds();
                }
                ActionDispatcher.initTextures();
                Piece.rotationScale = 0.0f;
                BattleManager.clearHudUnits();
                Piece.unitModel = new Model();
                Piece.unitModel.load(Game.openResource(2131558403));
                Piece.handModel = new Model();
                Piece.handModel.load(Game.openResource(2131558402));
                Piece.flipModel = new Model();
                Piece.flipModel.load(Game.openResource(2131558401));
                Piece.cardBackTexture = TextureRegistry.createFromResource(2131558565);
                Piece.bodySprite = BattleManager.createRenderable(null);
                Piece.effectSprite = BattleManager.createRenderable(null);
                Piece.shadowSprite = BattleManager.createRenderable(null);
                Piece.spinSprite = BattleManager.createRenderable(null);
                // `faceSprite` is built from a cached texture, and its `textures` list is adjusted
                // right away.
                ArrayList frames = (Piece.faceSprite = BattleManager.createRenderable(ResourceCache.loadCached(2131558645))).textures;
                // Forces slot 1 of the faceSprite frame list to null. A list of two or more entries
                // has entry 1 replaced, a list of exactly one gets a null appended, and an empty
                // list is left as is.
                if (1 <= frames.size()) {
                    if (frames.size() > 1) {
                        frames.set(1, null);
                    } else {
                        frames.add(1, null);
                    }
                }
                // The three glow sprites and the six tier textures are stored in static fields of
                // `Piece` for all pieces to share.
                Piece.glowSpriteA = BattleManager.createRenderable(ResourceCache.loadCached(2131558579));
                Piece.glowSpriteB = BattleManager.createRenderable(ResourceCache.loadCached(2131558595));
                Piece.glowSpriteC = BattleManager.createRenderable(ResourceCache.loadCached(2131558576));
                Piece.tierGlowTexA = ResourceCache.loadCached(2131558648);
                Piece.tierGlowTexB = ResourceCache.loadCached(2131558646);
                Piece.tierGlowTexC = ResourceCache.loadCached(2131558647);
                Piece.tierEmblemTexA = ResourceCache.loadCached(2131558732);
                Piece.tierEmblemTexB = ResourceCache.loadCached(2131558730);
                Piece.tierEmblemTexC = ResourceCache.loadCached(2131558731);

                // One array serves all three card models, and only the listed slots are rewritten
                // between calls. The other slots carry over: handModel receives the unitModel
                // entries at slots 4 to 12, and flipModel receives those at slots 5 to 12.
                // Changing a slot for one model changes it for the later ones unless it is
                // rewritten before their call.
                Sprite[] cardMaterials = new Sprite[13];
                cardMaterials[0] = BattleManager.createRenderable(ResourceCache.loadCached(2131558567));
                cardMaterials[1] = BattleManager.createRenderable(ResourceCache.loadCached(2131558566));
                cardMaterials[2] = Piece.effectSprite;
                cardMaterials[3] = Piece.bodySprite;
                cardMaterials[4] = null;
                cardMaterials[5] = BattleManager.createRenderable(ResourceCache.loadCached(2131558564));
                cardMaterials[6] = null;
                cardMaterials[7] = null;
                cardMaterials[8] = null;
                cardMaterials[9] = Piece.glowSpriteA;
                cardMaterials[10] = Piece.glowSpriteB;
                cardMaterials[11] = BattleManager.createRenderable(ResourceCache.loadCached(2131558519));
                cardMaterials[12] = Piece.glowSpriteC;
                Piece.unitModel.assignMaterials(cardMaterials);
                // From here only slots 0 to 3 change for `handModel`: slots 0 and 1 take the
                // shadow and face sprites, and slots 2 and 3 are cleared so the effect and body
                // sprites are not used.
                cardMaterials[0] = Piece.shadowSprite;
                cardMaterials[1] = Piece.faceSprite;
                cardMaterials[3] = null;
                cardMaterials[2] = null;
                Piece.handModel.assignMaterials(cardMaterials);
                // `flipModel` gets the spin, shadow and face sprites in slots 0 to 2, with slots 3
                // and 4 cleared.
                cardMaterials[0] = Piece.spinSprite;
                cardMaterials[1] = Piece.shadowSprite;
                cardMaterials[2] = Piece.faceSprite;
                cardMaterials[4] = null;
                cardMaterials[3] = null;
                Piece.flipModel.assignMaterials(cardMaterials);

                // Nodes are looked up by name after `assignMaterials`. The quoted strings must
                // match node names in the model resources.
                Piece.turnNode = Piece.unitModel.findNode("turn");
                Piece.attackNode = Piece.unitModel.findNode("attack");
                Piece.guardNode = Piece.unitModel.findNode("guard");
                Piece.typeNode = Piece.unitModel.findNode("type");
                Piece.lifeNode = Piece.unitModel.findNode("life");
                Piece.damageNode = Piece.unitModel.findNode("damage");
                Piece.twoMovesNode = Piece.unitModel.findNode("two_moves");
                Piece.disabledNode = Piece.unitModel.findNode("disabled");
                Piece.shieldNode = Piece.unitModel.findNode("shield");
                Piece.freezeNode = Piece.unitModel.findNode("freeze");
                Piece.manaNode = Piece.unitModel.findNode("mana");
                Piece.damageGuardNode = Piece.unitModel.findNode("damage_guard");
                // The hand and flip models keep their own life and damage nodes, apart from those
                // of `unitModel`.
                Piece.handLifeNode = Piece.handModel.findNode("life");
                Piece.handDamageNode = Piece.handModel.findNode("damage");
                Piece.flipLifeNode = Piece.flipModel.findNode("life");
                Piece.flipDamageNode = Piece.flipModel.findNode("damage");
                Piece.faceFrameA = ActionDispatcher.loadCanvas(2131558439);
                Piece.faceFrameB = ActionDispatcher.loadCanvas(2131558437);
                Piece.faceFrameC = ActionDispatcher.loadCanvas(2131558438);
                Piece.faceFrameD = ActionDispatcher.loadCanvas(2131558440);
                // HUD units are cleared both before and after the card models are built.
                BattleManager.clearHudUnits();

                // Both bubble models use `BattleManager.renderItems`, with only slot 0 rewritten
                // between them. Its other slots are whatever that array already holds.
                Bubble.quadModel = new Model();
                Bubble.quadModel.load(Game.openResource(2131558404));
                Bubble.quadSprite = BattleManager.createRenderable(null);
                Sprite[] renderItems = BattleManager.renderItems;
                renderItems[0] = Bubble.quadSprite;
                Bubble.quadModel.assignMaterials(renderItems);

                Bubble.beamModel = new Model();
                Bubble.beamModel.load(Game.openResource(2131558400));
                renderItems[0] = Bubble.beamSprite = BattleManager.createRenderable(null);
                Bubble.beamModel.assignMaterials(renderItems);
                Bubble.bubbleBitmap = TextureRegistry.createFromResource(2131558720);
                Bubble.frameBitmap = TextureRegistry.createFromResource(2131558584);
                // Slots are set up before `isReady` turns true. `onSurfaceCreated` and event 7
                // read `isReady` to tell whether assets exist.
                BattleManager.initSlots();
                BattleManager.isReady = true;
                state = 4;
                return;
            }
            // Zoom-in branch. `viewSize` moves toward 17 at a rate of 0.87 * (size - 17) per
            // second and is clamped at 25, so it reaches the floor in finite time.
            if (s == 3) {
                float size = BattleManager.viewSize;
                boolean hit;
                // For example, size 100 with `deltaTime` 0.016 becomes 100 - 0.016 * 83 * 0.87 =
                // 98.84. Size 25.1 becomes 24.99, which is clamped to 25 and sets `hit`.
                if ((BattleManager.viewSize = size - Game.deltaTime * ((size - 25.0f + 8.0f) * 0.87f)) < 25.0f) {
                    BattleManager.viewSize = 25.0f;
                    hit = true;
                } else {
                    hit = false;
                }
                FontRequest camera = BattleManager.camera;
                float viewSize = BattleManager.viewSize;
                float viewHeight = aspectRatio * viewSize;
                ((Matrix2) camera.packageName).setViewSize(viewSize, viewHeight);
                // Once clamped, every later frame in this branch with positive `deltaTime` clamps
                // again. `handleBackKey` therefore runs on each such frame until `state` leaves
                // this branch.
                if (hit) {
                    handleBackKey();
                    // The curtain and its shadow are nodes of the scene model built during
                    // first-time setup in onSurfaceCreated.
                    Settings.curtainNode.visible = false;
                    Settings.curtainShadowNode.visible = false;
                }
                // Drawing matches the menu branch, except that the camera pose is not updated
                // here.
                BattleManager.camera.computeViewMatrix();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_BLEND);
                Settings.setModelsVisible(true);
                ActionDispatcher.drawObjects(false);
                GLES20.glDisable(GLES20.GL_BLEND);
                Game.updateDeltaTime();
                return;
            }
            // Battle branch, shared by resolved states 4 and 5.
            if (s == 4 || s == 5) {
                BattleManager.update();
                BattleManager.render();
                Game.updateDeltaTime();
                return;
            }
        }
    }

    /**
     * Called after the surface is created and whenever its size changes. It keeps the projection
     * view size in line with the new aspect ratio.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        BattleManager.screenHeight = height;
        float screenWidth = BattleManager.screenWidth = width;
        // For example, 1080x1920 gives 1920 / 1080 = 1.78.
        aspectRatio = BattleManager.screenHeight / BattleManager.screenWidth;
        ActionDispatcher.setupOverlay(false);
        GLES20.glViewport(0, 0, width, height);
        FontRequest camera = BattleManager.camera;
        float viewSize = BattleManager.viewSize;
        float viewHeight = aspectRatio * viewSize;
        ((Matrix2) camera.packageName).setViewSize(viewSize, viewHeight);
        // Scales with screen width. For example, width 1080 gives 1.08 * 0.002 = 0.00216.
        BattleManager.dragThreshold = screenWidth / 1000.0f * 0.002f;
    }

    /**
     * Runs on each new GL context. `BattleManager.isLocked` is false only before the first full
     * setup, which sets it at the end. After that, this method reloads GL objects and reuses the
     * existing program objects.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.3f, 1.0f);
        GLES20.glClearDepthf(1.0f);
        // The placeholder sprite goes in at index 0 of `TextureRegistry.sources` only on the first
        // context, so later contexts do not insert it again.
        boolean locked = BattleManager.isLocked;
        if (!locked) {
            Sprite placeholder = new Sprite();
            TextureRegistry.sources.add(0, placeholder);
        }
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LESS);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Game.lastTimeMillis = System.currentTimeMillis();

        // Billing setup runs until billing is ready. The helper is created once and kept in
        // Settings.panel.
        if (!Settings.stateFlag) {
            // The helper is built only while `Settings.panel` is null, so it and its `EventQueue`
            // survive later surface creations.
            if (Settings.panel == null) {
                Context context = Game.activity;
                BillingHelper newHelper = new BillingHelper();
                newHelper.eventQueue = new EventQueue(7);
                newHelper.debugEnabled = false;
                newHelper.publicKey = null;
                newHelper.context = context.getApplicationContext();
                newHelper.publicKey = "YOUR_BILLING_PUBLIC_KEY";
                Settings.panel = newHelper;
            }
            Settings.panel.checkNotDisposed();
            BillingHelper helper = Settings.panel;
            BillingSetupListener listener = new BillingSetupListener();
            helper.checkNotDisposed();
            if (helper.service != null) {
                throw new IllegalStateException("IAB helper is already set up.");
            }
            EventQueue queue = (EventQueue) helper.eventQueue;
            String serviceAction = helper.getMarketBindAddress();
            String servicePackage = helper.getMarketId();
            String publicKey = (String) helper.publicKey;
            // The backend takes the helper's queue, bind action, package and key. It starts
            // undisposed, with an empty error message.
            InAppPurchaseHandler backend = new InAppPurchaseHandler(queue, serviceAction, servicePackage, publicKey);
            backend.disposed = false;
            backend.errorMessage = "";
            // `HelperHolder` pairs the helper with the setup listener. The service connection and
            // every bind failure below report through it.
            HelperHolder setupCallback = new HelperHolder(helper, listener);
            helper.service = backend;
            Context bindContext = (Context) helper.context;
            backend.serviceConnection = new BillingServiceConnection(backend, setupCallback);
            // Bind the billing service; every failure is reported through the setup callback
            Intent intent = new Intent(backend.serviceAction);
            intent.setPackage(backend.servicePackage);
            List<ResolveInfo> services = bindContext.getPackageManager().queryIntentServices(intent, 0);
            // The intent is limited to one package, and binding is tried only when the package
            // manager resolves at least one service for it. A null or empty result, `bindService`
            // returning false, or an exception all end in `notifySetupFailed`.
            if (services != null && !services.isEmpty()) {
                try {
                    if (!bindContext.bindService(intent, backend.serviceConnection, Context.BIND_AUTO_CREATE)) {
                        setupCallback.notifySetupFailed();
                    }
                } catch (Exception e) {
                    setupCallback.notifySetupFailed();
                }
            } else {
                setupCallback.notifySetupFailed();
            }
        }

        // On a recreated context, the old programs and their shaders are released before new
        // sources are compiled. The same program objects are then linked again instead of being
        // replaced.
        if (BattleManager.isLocked) {
            BattleManager.defaultShader.release();
            BattleManager.defaultShader.vertexShader.delete();
            BattleManager.defaultShader.fragmentShader.delete();
            BattleManager.highlightShader.release();
            BattleManager.highlightShader.vertexShader.delete();
            BattleManager.highlightShader.fragmentShader.delete();
            BattleManager.glowShader.release();
            BattleManager.glowShader.vertexShader.delete();
            BattleManager.glowShader.fragmentShader.delete();
        }

        String vsSrcA = Game.readText(2131558750);
        String fsSrcA = Game.readText(2131558456);
        Shader defaultVertex = new Shader();
        defaultVertex.compile(GLES20.GL_VERTEX_SHADER, vsSrcA);
        Shader defaultFragment = new Shader();
        defaultFragment.compile(GLES20.GL_FRAGMENT_SHADER, fsSrcA);
        // A new program object is created only on the first context; afterwards the released one
        // is linked again.
        if (!BattleManager.isLocked) {
            BattleManager.defaultShader = new ShaderProgram();
        }
        BattleManager.defaultShader.link(defaultVertex, defaultFragment);
        BattleManager.defaultShader.bindUniform(4, "u_mTransformation");
        BattleManager.defaultShader.bindAttribute("a_Position", 0, 3);
        BattleManager.defaultShader.bindAttribute("a_TextureCoordinates", 3, 2);
        BattleManager.defaultShader.bindUniform(19, "u_Color");
        BattleManager.defaultShader.bindUniformIndex(0, "u_TextureUnit");

        String vsSrcB = Game.readText(2131558751);
        Shader highlightVertex = new Shader();
        highlightVertex.compile(GLES20.GL_VERTEX_SHADER, vsSrcB);
        Shader highlightFragment = new Shader();
        // The highlight program uses the same fragment source as the default program, compiled
        // into its own shader object.
        highlightFragment.compile(GLES20.GL_FRAGMENT_SHADER, fsSrcA);
        if (!BattleManager.isLocked) {
            BattleManager.highlightShader = new ShaderProgram();
        }
        BattleManager.highlightShader.link(highlightVertex, highlightFragment);
        BattleManager.highlightShader.bindUniform(4, "u_mTransformation");
        BattleManager.highlightShader.bindAttribute("a_Position", 0, 3);
        BattleManager.highlightShader.bindAttribute("a_TextureCoordinates", 3, 2);
        BattleManager.highlightShader.bindUniform(19, "u_Color");
        BattleManager.highlightShader.bindUniformIndex(0, "u_TextureUnit");

        String vsSrcC = Game.readText(2131558749);
        String fsSrcC = Game.readText(2131558455);
        Shader glowVertex = new Shader();
        glowVertex.compile(GLES20.GL_VERTEX_SHADER, vsSrcC);
        Shader glowFragment = new Shader();
        glowFragment.compile(GLES20.GL_FRAGMENT_SHADER, fsSrcC);
        if (!BattleManager.isLocked) {
            BattleManager.glowShader = new ShaderProgram();
        }
        BattleManager.glowShader.link(glowVertex, glowFragment);
        BattleManager.glowShader.bindUniform(4, "u_mTransformation");
        // Unlike the other two programs, the glow program binds `u_TexCoordAdd` and a second
        // texture unit, and has no `u_Color`.
        BattleManager.glowShader.bindUniform(22, "u_TexCoordAdd");
        BattleManager.glowShader.bindAttribute("a_Position", 0, 3);
        BattleManager.glowShader.bindAttribute("a_TextureCoordinates", 3, 2);
        BattleManager.glowShader.bindUniformIndex(0, "u_TextureUnit");
        BattleManager.glowShader.bindUniformIndex(1, "u_TextureUnit2");

        // There are three paths. Once battle assets exist, GL data is reloaded and units are
        // reset. After first setup but before asset loading, only GL data is reloaded. On the
        // first context, everything is built.
        if (BattleManager.isReady) {
            Game.mainMesh.nodeCache = -1;
            TextureRegistry.uploadAll();
            ResourceCache.reloadAll();
            ArrayList battleUnitsA = BattleManager.units;
            int nA = battleUnitsA.size();
            for (int i = 0; i < nA; i++) {
                ((Piece) battleUnitsA.get(i)).resetBody();
            }
            // The ghost body is reset only when currentScreen is 0x40000. Otherwise it is left as
            // is.
            if (ActionDispatcher.currentScreen == 0x40000) {
                Piece ghost = BattleManager.ghostUnit;
                if (ghost != null) {
                    ghost.resetBody();
                }
            }
            // A pending resume clears both flags. Request 20 goes out only when no response is
            // awaited, more than 2200 ms have passed since `startTime`, and `wakePending` is set.
            // For example, 1500 ms gives no request.
            if (resumePending) {
                resumePending = false;
                if (!GameClient.waitingForResponse && System.currentTimeMillis() - startTime > 2200L && wakePending) {
                    GameClient.requestIfStale(20);
                }
                wakePending = false;
            } else if (System.currentTimeMillis() - startTime > 20000L && BattleManager.playerState.enabled && ActionDispatcher.currentScreen != 0x40) {
                if (skipIdle) {
                    skipIdle = false;
                } else {
                    ActionDispatcher.clearScene();
                    state = 6;
                    Settings.resetCamera();
                    GameClient.requestIfStale(2);
                }
            }
        } else if (BattleManager.isLocked) {
            Game.mainMesh.nodeCache = -1;
            TextureRegistry.uploadAll();
            ResourceCache.reloadAll();
        } else {
            // First context only: the overlay, fonts, button textures, camera and scene are built
            // here.
            ActionDispatcher.setupOverlay(true);
            // The bundled font asset goes on the shared `Canvas2` paint, with filtering and
            // anti-aliasing on.
            Typeface font = Typeface.createFromAsset(Game.activity.getAssets(), "davat.ttf");
            Canvas2.paint = new Paint();
            Canvas2.paint.setFilterBitmap(true);
            Canvas2.paint.setAntiAlias(true);
            Canvas2.paint.setTypeface(font);
            ActionDispatcher.background = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558548));
            ActionDispatcher.cardCanvas = new Canvas2();
            // The 512x512 card canvas is created before its bitmap is turned into `buttonTexture`.
            ActionDispatcher.cardCanvas.create(512, 512);
            ActionDispatcher.buttonTexture = BattleManager.createRenderable(TextureRegistry.createFromBitmap(ActionDispatcher.cardCanvas.bitmap));
            Sprite backSpr = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558655));
            // The back button uses the shared `meshDrawer` material. It sits at the origin at z
            // -33 with scale 0.13 and starts visible but inactive.
            SceneObject backBtn = new SceneObject();
            backBtn.material = ActionDispatcher.meshDrawer;
            backBtn.active = false;
            backBtn.scaleX = 0.13f;
            backBtn.scaleY = 0.13f;
            Vector3 bPos = backBtn.position;
            bPos.x = 0.0f;
            bPos.y = 0.0f;
            bPos.z = -33.0f;
            backBtn.visible = true;
            backBtn.updateTransform();
            backBtn.sprite = backSpr;
            ActionDispatcher.backButton = backBtn;
            Canvas2 tex = ActionDispatcher.loadCanvas(2131558431);
            ActionDispatcher.buttonPlate = ActionDispatcher.loadCanvas(2131558430);
            ActionDispatcher.labelCanvas = ActionDispatcher.loadCanvas(2131558428);
            ActionDispatcher.badgePlate = ActionDispatcher.loadCanvas(2131558429);
            // Each label is drawn with size 50 on its own plate canvas.
            ActionDispatcher.okButtonLabel = ActionDispatcher.renderLabel(ActionDispatcher.labelCanvas, Game.activity.getString(2131623964), 50);
            ActionDispatcher.closeButtonLabel = ActionDispatcher.renderLabel(tex, Game.activity.getString(2131624060), 50);
            ActionDispatcher.retryButtonLabel = ActionDispatcher.renderLabel(ActionDispatcher.buttonPlate, Game.activity.getString(2131623966), 50);
            // tex is used only for the closeButtonLabel label, so it is released right after.
            tex.recycle();
            BattleManager.swayOffset = new Vector3(0.0f, 0.0f, 0.0f);
            FontRequest camera = new FontRequest();
            camera.identifier = new Vector3(0.0f, 1.0f, 0.0f);
            camera.query = new Vector3(0.0f, 1.0f, 0.0f);
            camera.certificates = new Vector3(0.0f, 1.0f, 1.0f);
            // The view matrix starts as identity.
            Matrix2 v = new Matrix2(4);
            camera.authority = v;
            v.setIdentity();

            Matrix2 p = new Matrix2(4);
            camera.packageName = p;
            // `yScale` = 1 / tan(0.5) ≈ 1.830, and with the divisor 1.0 x uses the same scale.
            // `onSurfaceChanged` and the zoom branch later call `setViewSize` on this same matrix
            // object.
            float yScale = 1.0f / (float) Math.tan(0.5f);
            float[] m = (float[]) p.values;
            m[0] = yScale / 1.0f;
            m[4] = 0.0f;
            m[8] = 0.0f;
            m[12] = 0.0f;
            m[1] = 0.0f;
            m[5] = yScale;
            m[9] = 0.0f;
            m[13] = 0.0f;
            m[2] = 0.0f;
            m[6] = 0.0f;
            m[10] = 1.010101f;
            m[14] = 1.0f;
            m[3] = 0.0f;
            m[7] = 0.0f;
            m[11] = -1.010101f;
            m[15] = 0.0f;

            BattleManager.camera = camera;
            camera.updatePose(BattleManager.swayOffset);
            // `mainMesh` holds the same projection matrix object as the camera, not a copy built
            // here.
            Game.mainMesh.center = (Matrix2) BattleManager.camera.packageName;
            BattleManager.clearHudUnits();

            Settings.scene = new Model();
            Settings.scene.load(Game.openResource(2131558405));
            Settings.sceneMatrix = new Matrix2(4);
            // The scene model is drawn through a matrix scaled by 1.25 on each axis.
            Settings.sceneMatrix.setScale(1.25f, 1.25f, 1.25f);
            Sprite sprite0 = BattleManager.createRenderable(ResourceCache.loadCached(2131558600));
            Sprite sprite1 = BattleManager.createRenderable(ResourceCache.loadCached(2131558604));
            Sprite sprite2 = BattleManager.createRenderable(ResourceCache.loadCached(2131558598));
            Sprite sprite3 = BattleManager.createRenderable(ResourceCache.loadCached(2131558601));
            Sprite[] mats = new Sprite[8];
            mats[0] = sprite0;
            mats[1] = sprite1;
            mats[2] = sprite2;
            mats[3] = sprite3;
            // Slots 3 and 4 share sprite3.
            mats[4] = sprite3;
            mats[5] = BattleManager.createRenderable(ResourceCache.loadCached(2131558602));
            mats[6] = BattleManager.createRenderable(ResourceCache.loadCached(2131558599));
            mats[7] = BattleManager.createRenderable(ResourceCache.loadCached(2131558603));
            Settings.scene.assignMaterials(mats);
            // Lookups go by the quoted node names. Renaming a node in the model resource requires
            // changing the string here.
            Settings.boxNode = Settings.scene.findNode("fBox");
            Settings.leftDoorNode = Settings.scene.findNode("fLeftDoor");
            Settings.rightDoorNode = Settings.scene.findNode("fRightDoor");
            Settings.lockNode = Settings.scene.findNode("fLock");
            Settings.backgroundNode = Settings.scene.findNode("fBG");
            Settings.curtainNode = Settings.scene.findNode("fCurtain");
            Settings.curtainShadowNode = Settings.scene.findNode("fCShadow");
            // Resets the camera state. Then `state` 2 makes the next frame load battle assets, and
            // `isLocked` sends later contexts down the reload path.
            Settings.cameraState = 1;
            Settings.cameraAction = 0;
            state = 2;
            BattleManager.isLocked = true;
        }
    }
}
