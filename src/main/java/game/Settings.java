package game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.galterio.sc.MainActivity;

import app.game.ActionDispatcher;
import app.game.BattleManager;
import app.game.Bubble;
import app.game.GameClient;
import app.game.Piece;
import app.game.ResourceCache;

import billing.Purchase;
import app.graphics.Canvas2;
import math.Matrix2;
import app.render.Game;
import app.render.Model;
import app.render.SceneObject;
import app.render.SkeletonNode;
import app.render.TextureRegistry;
import app.render.Vector3;
import app.billing.async.BillingHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Static game state: sound effects, the tutorial step machine, the tutorial
 * message / icon overlays, camera rotation and refill / price helpers.
 */
public abstract class Settings {

    // =========================================================================
    //  SOUND — SoundPool handles
    // =========================================================================

    /** Toggles all sound effects on/off. Set to {@code true} by {@link #loadSounds()}. */
    public static boolean soundEnabled = true;

    public static boolean musicEnabled = true;

    public static SoundPool soundPool;

    /** Stays -1 until the sounds have been loaded. */
    public static int clickSound = -1;
    public static int sound511;
    public static int sound501;
    public static int timerWarningSound;
    /** Played whenever a tutorial message is shown. */
    public static int messageSound;
    public static int sound481;
    public static int sound470;
    public static int popupSound;
    /** Played by {@link #startCameraAction(int)} once the camera timer passed 9. */
    public static int cameraActionSound;
    public static int pickUpSound;
    public static int spawnSound;
    public static int reviveSound;
    public static int sound476;
    public static int sound498;
    public static int healSound;
    public static int sound503;
    public static int sound505;
    public static int sound512;
    public static int shieldBreakSound;
    public static int attackSound;
    public static int tickSound1;
    public static int tickSound2;
    public static int sound471;
    public static int placeSound;
    public static int sound496;
    public static int sound500;
    public static int sound517;
    public static int sound504;
    public static int sound509;
    public static int sound515;
    public static int impactSound1;
    public static int impactSound2;
    public static int impactSound3;
    public static int impactSound4;
    public static int impactSound5;
    public static int impactSound6;
    public static int knifeSound;
    public static int sound497;
    public static int cheerSound1;
    public static int cheerSound2;
    public static int cheerSound3;
    public static int cheerSound4;
    public static int cheerSound5;
    public static int cheerSound6;
    public static int cheerSound7;
    public static int cheerSound8;
    public static int cheerSound9;
    public static int cheerSound10;
    public static int hitSound;
    public static int guardianSound1;
    public static int guardianSound2;
    public static int guardianSound3;
    public static int mageSound;
    public static int heroSound;
    public static int warriorSound2;
    public static int warriorSound1;
    /**
     * loadSounds never assigns these, and while they hold -1 playSound ignores them.
     */
    public static int unitSound520 = -1;
    public static int unitSound518 = -1;
    public static int unitSound2005 = -1;
    public static int unitSound2302 = -1;
    /** Stream id of the currently playing loop, -1 when none. */
    public static int loopStreamId = -1;
    public static int spellSound;

    // =========================================================================
    //  TUTORIAL / MESSAGE SYSTEM
    // =========================================================================

    /** {@code true} while the tutorial is running. */
    public static boolean tutorialActive;

    /** Current tutorial step index; 0 = no tutorial. */
    public static int tutorialStep;

    /** Bitmask of one-shot hints already shown in step 21. */
    public static int tutorialHints;

    /** Pointer effect that marks the current tutorial target. */
    public static Bubble pointerEffect;

    /** Target position of {@link #pointerEffect}. */
    public static final Vector3 pointerPosition = new Vector3();

    /** Speech bubble showing the current tutorial message. */
    public static SceneObject messageSprite;

    /** Icon shown next to the message bubble. */
    public static SceneObject iconSprite;

    // =========================================================================
    //  RENDERER — scene, models and camera
    // =========================================================================

    /** In-app billing helper, made by GameRenderer when the GL surface is created. */
    public static BillingHelper panel;
    public static Model scene;
    public static SkeletonNode boxNode;
    public static SkeletonNode leftDoorNode;
    public static SkeletonNode rightDoorNode;
    /** Receives the camera transform built by {@link #updateCamera(float)}. */
    public static SkeletonNode lockNode;
    /** Shown whenever the other models are hidden and vice versa. */
    public static SkeletonNode backgroundNode;
    public static SkeletonNode curtainNode;
    public static SkeletonNode curtainShadowNode;
    public static Matrix2 sceneMatrix;

    /** Camera phase: 1 = reset, 3 = rotating to target, 5 = action. */
    public static int cameraState;
    /**
     * Set by startCameraAction.
     */
    public static int cameraAction;
    /** Current yaw in radians. */
    public static float cameraAngle;
    /** Target yaw in radians. */
    public static float targetAngle;
    /** Time elapsed in the current camera phase. */
    public static float cameraTime;
    /**
     * true after resetCamera, false once startCameraAction runs.
     */
    public static boolean cameraAtRest;

    // =========================================================================
    //  GAME ECONOMY
    // =========================================================================

    public static int priceMultiplier;
    public static int tierValue1;
    public static int tierValue2;
    public static int tierValue3;
    public static int tierValue4;

    public static int refillCap1;
    public static int refillCap2;
    public static int refillCap3;
    public static int refillInterval1;
    public static int refillInterval2;
    public static int refillInterval3;

    /** Purchase that waits to be consumed after the server has taken it. */
    public static Purchase purchase;

    // =========================================================================
    //  MISC STATE
    // =========================================================================

    /** Query tail that GameClient appends to request 28, see {@link #buildPurchaseQuery}. */
    public static String statusText;
    /** {@code true} once the billing service is set up. */
    public static boolean stateFlag;
    /** Server configuration: feature bits, buy markup percent, sell percent. */
    public static int featureFlags;
    public static int priceMarkupPercent;
    public static int refundPercent;
    public static float extraX;
    public static float extraY;
    public static float extraZ;
    public static int cheerStep1 = 1;
    public static int cheerStep2 = 1;
    public static int cheerStep3 = 1;
    public static int cheerStep4 = 1;
    public static int cheerStep5 = 1;

    // =========================================================================
    //  EFFECT HELPERS
    // =========================================================================

    /**
     * Shows an animated pointer effect at {@link #pointerPosition}.
     *
     * @param effectType effect type passed to {@link Bubble}
     */
    public static void showPointer(int effectType) {
        // Overwrites pointerEffect without marking the old one. An earlier pointer stays in
        // BattleManager.effects unless removePointer ran first.
        pointerEffect = new Bubble(effectType, null, pointerPosition, 0);
        BattleManager.effects.add(pointerEffect);
    }

    /** Hides the icon, the message bubble and the pointer in one call. */
    public static void clearTutorialOverlays() {
        // Afterwards iconSprite is null, so showMessage needs a fresh icon from showIcon
        // first.
        SceneObject icon = iconSprite;
        if (icon != null) {
            icon.visible = false;
            iconSprite = null;
        }
        hideMessage();
        removePointer();
    }

    /** Hides the message bubble, if any. */
    public static void hideMessage() {
        SceneObject message = messageSprite;
        if (message != null) {
            message.visible = false;
            messageSprite = null;
        }
    }

    /** Marks the current pointer effect for removal, if any. */
    public static void removePointer() {
        Bubble pointer = pointerEffect;
        if (pointer != null) {
            // finished is the removal mark for effects. Clearing the field makes a second call do
            // nothing.
            pointer.finished = true;
            pointerEffect = null;
        }
    }

    // =========================================================================
    //  TUTORIAL
    // =========================================================================

    /**
     * Starts the tutorial at the given step.
     *
     * @param step first step; steps from 12 on start with all hints marked as shown
     */
    public static void startTutorial(int step) {
        tutorialActive = true;
        tutorialStep = step;
        if (step < 12) {
            tutorialHints = 0;
            return;
        }
        // 15 sets bits 1, 2, 4 and 8, which are all the one-shot hints of step 21, so a tutorial
        // started at step 12 or later never shows them.
        tutorialHints = 15;
    }

    /**
     * Advances the tutorial step machine.
     *
     * @param piece the unit that was just hit / clicked, or {@code null}
     */
    public static void advanceTutorial(Piece piece) {
        // A character hit during the explanation chains (steps 22 to 31) drops back to step 21, so
        // the hit is handled as a fresh hint choice. Steps 32 and above are not reset.
        if (piece != null) {
            int current = tutorialStep;
            if (current > 21 && current < 32) {
                tutorialStep = 21;
            }
        }

        // Steps with no case here, for example 0, 4, 32, 49 or 66, fall to default and leave
        // tutorialStep unchanged, so the tutorial stays there until something else changes the
        // step.
        switch (tutorialStep) {

            case 1: {
                // The icon has to exist before showMessage, which places the bubble relative to
                // iconSprite.
                showIcon(514, 1);
                showMessage(Game.activity.getString(2131624410));
                ++tutorialStep;
                MainActivity activity = Game.activity;
                // 86400000 ms is 24 hours.
                activity.postEventToUi(1, 86400000L, activity.getString(2131624288));
                break;
            }

            case 2:
                showMessage(Game.activity.getString(2131624411));
                ++tutorialStep;
                break;

            case 3:
                ActionDispatcher.addButton(0.3f, 0.075f, 0.3f, 0.22f, -26f, 24, 2,
                        ActionDispatcher.createTextButton(null, Game.activity.getString(2131624027), 256, 64, -256, 60,
                                Paint.Align.CENTER), true);
                pointerPosition.set(-7.5000005f, 5.5f, 27f);
                showPointer(10);
                hideMessage();
                tutorialStep = 0;
                break;

            case 11: {
                showIcon(514, 3);
                showMessage(Game.activity.getString(2131624412));
                Vector3 first = ((Piece) BattleManager.units.get(0)).position;
                pointerPosition.set(first.x, first.y, 27f);
                showPointer(10);
                tutorialStep = 21;
                break;
            }

            case 21: {
                hideMessage();
                // Without a character this step only hides the message and stays at 21.
                if (piece == null) {
                    break;
                }
                removePointer();
                int type = piece.stats.paddingLeft;
                if (type == 1) {
                    // Bits of tutorialHints: 4 for type 1, 8 for type 2, 1 for type 16, 2 for type
                    // 32. A set bit means that hint was already shown, and the hit is ignored.
                    int hints = tutorialHints;
                    if ((hints & 4) > 0) {
                        break;
                    }
                    tutorialHints = hints | 4;
                    showMessage(Game.activity.getString(2131624422));
                } else if (type == 2) {
                    int hints = tutorialHints;
                    if ((hints & 8) > 0) {
                        break;
                    }
                    tutorialHints = hints | 8;
                    showMessage(Game.activity.getString(2131624452));
                } else if (type == 16) {
                    int hints = tutorialHints;
                    // The type 16 hint fires only for id 101. Other type 16 characters leave the
                    // bit clear, so the hint can still appear later.
                    if ((hints & 1) <= 0 && piece.typeId == 101) {
                        tutorialHints = hints | 1;
                        Vector3 position = piece.position;
                        // Start of the pointer walk through steps 22 to 26, relative to the
                        // character at (x, y): (x + 4, y - 8), then (x - 4, y - 8), then (x, y -
                        // 2), then (x, y - 8.5).
                        pointerPosition.set(position.x + 4.0f, position.y - 8.0f, 10f);
                        showPointer(12);
                        showMessage(Game.activity.getString(2131624413));
                        tutorialStep = 22;
                    }
                } else if (type == 32) {
                    int hints = tutorialHints;
                    if ((hints & 2) > 0) {
                        break;
                    }
                    tutorialHints = hints | 2;
                    Vector3 position = piece.position;
                    pointerPosition.set(position.x, position.y - 3.0f, 10f);
                    showPointer(12);
                    showMessage(Game.activity.getString(2131624420));
                    tutorialStep = 31;
                }
                break;
            }

            case 22:
                // Steps 22 to 26 do not recreate the pointer effect from step 21; they only move
                // the shared pointerPosition.
                pointerPosition.x -= 8.0f;
                showMessage(Game.activity.getString(2131624414));
                ++tutorialStep;
                break;

            case 23:
                showMessage(Game.activity.getString(2131624415));
                ++tutorialStep;
                break;

            case 24:
                pointerPosition.x += 4.0f;
                pointerPosition.y += 6.0f;
                showMessage(Game.activity.getString(2131624416));
                ++tutorialStep;
                break;

            case 25:
                showMessage(Game.activity.getString(2131624417));
                ++tutorialStep;
                break;

            case 26:
                pointerPosition.y -= 6.5f;
                showMessage(Game.activity.getString(2131624418));
                ++tutorialStep;
                break;

            case 27:
                removePointer();
                showMessage(Game.activity.getString(2131624419));
                // Steps 27 and 31 both lead to 28, which hides the message and returns to 21 for
                // the next hint.
                tutorialStep = 28;
                break;

            case 28:
                hideMessage();
                tutorialStep = 21;
                break;

            case 31:
                removePointer();
                showMessage(Game.activity.getString(2131624421));
                tutorialStep = 28;
                break;

            case 41:
                pointerPosition.set(0f, -12f, 10f);
                showPointer(10);
                showMessage(Game.activity.getString(2131624423));
                tutorialStep = 0;
                break;

            case 42:
                pointerPosition.set(-7.5000005f, 5.5f, 27f);
                showPointer(10);
                showIcon(514, 1);
                showMessage(Game.activity.getString(2131624424));
                // 32 lies just above the 22 to 31 range that a character hit resets, and it has no
                // case, so the tutorial stays there.
                tutorialStep = 32;
                break;

            case 43:
                pointerPosition.set(0f, 5f, 8f);
                showPointer(10);
                tutorialStep = 0;
                break;

            case 44:
                showIcon(514, 3);
                showMessage(Game.activity.getString(2131624425));
                ++tutorialStep;
                break;

            case 45:
                showMessage(Game.activity.getString(2131624426));
                ++tutorialStep;
                break;

            case 46:
                showMessage(Game.activity.getString(2131624427));
                ++tutorialStep;
                break;

            case 47:
                showMessage(Game.activity.getString(2131624428));
                pointerPosition.set(0f, 0.3f, 10f);
                showPointer(12);
                ++tutorialStep;
                break;

            case 48: {
                removePointer();
                showMessage(Game.activity.getString(2131624429));
                Piece target = BattleManager.findUnitByKind(1037);
                // When the character is not found no pointer is shown, but the step still
                // advances.
                if (target != null) {
                    pointerPosition.set(-1.5f, 5.5f, 8f);
                    pointerEffect = new Bubble(13, target.position, pointerPosition, 0);
                    BattleManager.effects.add(pointerEffect);
                }
                ++tutorialStep;
                break;
            }

            case 50:
                removePointer();
                showMessage(Game.activity.getString(2131624430));
                pointerPosition.set(-2.5f, -2.5f, 8f);
                showPointer(10);
                ++tutorialStep;
                break;

            case 52:
                removePointer();
                showMessage(Game.activity.getString(2131624431));
                ++tutorialStep;
                break;

            case 53:
            case 74:
                hideMessage();
                ++tutorialStep;
                break;

            case 55:
                removePointer();
                showMessage(Game.activity.getString(2131624432));
                pointerPosition.set(-2.5f, -4.5f, 8f);
                showPointer(10);
                ++tutorialStep;
                break;

            case 57:
                removePointer();
                showMessage(Game.activity.getString(2131624433));
                ++tutorialStep;
                break;

            case 59: {
                // The old icon is dropped before showIcon creates a new one, which
                // showMessage then uses for placement.
                SceneObject icon = iconSprite;
                if (icon != null) {
                    icon.visible = false;
                    iconSprite = null;
                }
                hideMessage();
                showIcon(514, 1);
                showMessage(Game.activity.getString(2131624434));
                pointerPosition.set(0f, 17f, 8f);
                showPointer(11);
                ++tutorialStep;
                break;
            }

            case 61:
                showIcon(514, 1);
                showMessage(Game.activity.getString(2131624435));
                ++tutorialStep;
                break;

            case 62:
                showMessage(Game.activity.getString(2131624436));
                ++tutorialStep;
                break;

            case 63:
                showMessage(Game.activity.getString(2131624437));
                ++tutorialStep;
                break;

            case 64:
                showMessage(Game.activity.getString(2131624438));
                pointerPosition.set(0f, 9f, 10f);
                showPointer(12);
                ++tutorialStep;
                break;

            case 65:
                showMessage(Game.activity.getString(2131624439));
                // Skips step 66, which has no case of its own.
                tutorialStep += 2;
                break;

            case 67:
                removePointer();
                showMessage(Game.activity.getString(2131624440));
                ++tutorialStep;
                break;

            case 68: {
                showMessage(Game.activity.getString(2131624441));
                Piece player = BattleManager.findUnitByKind(101);
                if (player != null) {
                    Vector3 pos = new Vector3();
                    // Works on a copy, so raising the pointer source by 2.5 does not move the
                    // character itself.
                    pos.copyFrom(player.position);
                    pos.y += 2.5f;
                    pointerPosition.set(-1.5f, 14.0f, 8f);
                    pointerEffect = new Bubble(13, pos, pointerPosition, 0);
                    BattleManager.effects.add(pointerEffect);
                }
                ++tutorialStep;
                break;
            }

            case 70:
                hideMessage();
                removePointer();
                ++tutorialStep;
                break;

            case 72:
                showMessage(Game.activity.getString(2131624442));
                ++tutorialStep;
                break;

            case 73:
                showMessage(Game.activity.getString(2131624443));
                ++tutorialStep;
                break;

            case 76:
                showMessage(Game.activity.getString(2131624444));
                pointerPosition.set(-10.5f, 0f, 8f);
                showPointer(10);
                ++tutorialStep;
                break;

            case 78:
                removePointer();
                showMessage(Game.activity.getString(2131624445));
                ++tutorialStep;
                break;

            case 79:
                showMessage(Game.activity.getString(2131624446));
                ++tutorialStep;
                break;

            case 80:
                showMessage(Game.activity.getString(2131624447));
                tutorialStep = 0;
                tutorialActive = false;
                break;

            case 81:
                pointerPosition.set(-7f, -5f, 26.5f);
                showPointer(10);
                ++tutorialStep;
                break;

            case 83:
                showIcon(514, 1);
                showMessage(Game.activity.getString(2131624448));
                ++tutorialStep;
                break;

            case 84:
                clearTutorialOverlays();
                tutorialStep = 0;
                tutorialActive = false;
                break;

            case 85:
                showIcon(514, 1);
                showMessage(Game.activity.getString(2131624450));
                ++tutorialStep;
                break;

            case 86:
                showMessage(Game.activity.getString(2131624451));
                tutorialStep = 84;
                break;

            case 90: {
                removePointer();
                showMessage(Game.activity.getString(2131624453));
                Piece target = BattleManager.findUnitByKind(108);
                if (target != null) {
                    pointerPosition.set(-1.0f, 17.5f, 8f);
                    pointerEffect = new Bubble(13, target.position, pointerPosition, 0);
                    BattleManager.effects.add(pointerEffect);
                }
                ++tutorialStep;
                break;
            }

            case 95:
                removePointer();
                showMessage(Game.activity.getString(2131624454));
                pointerPosition.set(2.5f, -2.5f, 8f);
                showPointer(10);
                ++tutorialStep;
                break;

            case 97:
                removePointer();
                showMessage(Game.activity.getString(2131624455));
                ++tutorialStep;
                break;

            case 100:
                showIcon(514, 3);
                showMessage(Game.activity.getString(2131624456));
                ++tutorialStep;
                break;

            case 101:
                showMessage(Game.activity.getString(2131624457));
                ++tutorialStep;
                break;

            case 102:
                clearTutorialOverlays();
                tutorialStep = 0;
                tutorialActive = false;
                break;

            default:
                break;
        }
    }

    // =========================================================================
    //  MESSAGE / ICON OVERLAYS
    // =========================================================================

    /**
     * Shows the given text in a speech bubble placed next to {@link #iconSprite}.
     *
     * @param message text to display on screen
     */
    public static void showMessage(String message) {
        SceneObject previous = messageSprite;
        // The previous bubble is only hidden here; messageSprite is replaced at the end.
        if (previous != null) {
            previous.visible = false;
        }
        playSoundOnce(messageSound);

        // iconSprite must be set before this call; with no icon this dereferences null and throws
        // NullPointerException. The bubble sits 0.25 left of and 0.3 above the icon.
        Vector3 iconPosition = iconSprite.position;
        float x = iconPosition.x - 0.25f;
        float y = iconPosition.y + 0.3f;

        Canvas2 bubbleCanvas = new Canvas2();
        // 512 x 512 matches the size at which the frame image is drawn below.
        bubbleCanvas.create(512, 512);
        // Bubble background image
        Canvas2 frame = ActionDispatcher.loadCanvas(2131558419);
        bubbleCanvas.drawBitmap(frame.bitmap, 0, 0, 512, 512);
        // The frame is drawn into the bubble once, so its canvas is released right away.
        frame.recycle();

        Canvas2.setColor(Color.WHITE);
        ActionDispatcher.fitTextSize(bubbleCanvas, message, false, 60, 2, Paint.Align.CENTER, 1050.0f);

        // Measured with the shared paint after fitTextSize, so it reflects the text settings
        // that call left on it.
        float textWidth = Canvas2.paint.measureText(message);

        // Longer texts start higher, leaving room for more lines
        int firstLineY;
        // 388 and 760 are exclusive upper bounds. Example: a measured width of 500 falls in the
        // middle band and starts at y 200.
        if (textWidth < 388.0f) {
            firstLineY = 240;
        } else if (textWidth < 760.0f) {
            firstLineY = 200;
        } else {
            firstLineY = 148;
        }

        ActionDispatcher.drawWrappedText(bubbleCanvas, message, 390, 256, firstLineY, 92);

        messageSprite = ActionDispatcher.addButton(0.55f, 0.55f,
                x, y, -27f, 0, 0,
                BattleManager.createRenderable(TextureRegistry.createFromBitmap(bubbleCanvas.bitmap)), true);
    }

    /**
     * Shows the icon beside the message bubble, or removes it when {@code imageId} is 0.
     *
     * @param imageId  image to show, 0 for none
     * @param position vertical slot: 1 = low, 2 = middle, otherwise high
     */
    public static void showIcon(int imageId, int position) {
        // A new icon is added without hiding the previous one, so callers hide it first where
        // needed.
        if (imageId != 0) {
            // Vertical slot: 1 gives -0.6, 2 gives -0.2, any other value gives 0.25.
            iconSprite = ActionDispatcher.addButton(0.25f, 0.25f,
                    0.4f,
                    position != 1 ? position != 2 ? 0.25f : -0.2f : -0.6f,
                    -27f, 0, 0, BattleManager.createRenderable(ResourceCache.loadKeyed(imageId)), false);
            return;
        }
        // Only the reference is cleared; the icon already on screen keeps its visibility. A later
        // showMessage fails until a new icon is set.
        iconSprite = null;
    }

    // =========================================================================
    //  CAMERA — ROTATION & FOCUS
    // =========================================================================

    /**
     * Starts the camera action phase.
     *
     * @param action action stored in {@link #cameraAction}
     */
    public static void startCameraAction(int action) {
        cameraAction = action;
        cameraState = 5;
        cameraAtRest = false;
        // setTargetAngle resets cameraTime to 0, so the sound is skipped when a rotation has only
        // just started.
        if (cameraTime > 9.0f) {
            playSoundOnce(cameraActionSound);
        }
    }

    /**
     * Builds the camera transform from the current yaw and stores it in
     * {@link #lockNode}.
     *
     * @param eyeOffsetX horizontal offset applied after the rotation
     */
    public static void updateCamera(float eyeOffsetX) {
        // Game.vecA, vecB and vecD are shared scratch matrices, overwritten on every call. Each
        // multiply writes its result into its third argument, so m0 can be reset as soon as its
        // product has been used.
        Matrix2 m0 = Game.vecA;
        // Translating by -19.5, rotating, then translating back by +19.5 makes the yaw pivot
        // around a point 19.5 units along z instead of around the origin.
        m0.setTranslation(0.0f, 0.0f, -19.5f);
        Matrix2 m1 = Game.vecB;
        m1.setRotation(cameraAngle);
        Matrix2 m2 = Game.vecD;
        m0.multiply(m1, m2);

        m0.setTranslation(0.0f, 0.0f, 19.5f);
        m2.multiply(m0, m1);

        // The eye offset comes last, after the pivoted rotation, and the product goes straight
        // into lockNode.local.
        m0.setTranslation(eyeOffsetX, 0.0f, 0.0f);
        m1.multiply(m0, lockNode.local);
    }

    /**
     * Starts a smooth camera rotation to the given absolute yaw angle,
     * taking the shorter way around the circle.
     *
     * @param angleRad target yaw in radians
     */
    public static void setTargetAngle(float angleRad) {
        // A difference above π means the direct path is the long way round, so one side is shifted
        // by 2π. Example: current 0.2, target 6.0 gives a target of 6.0 - 6.283185 ≈ -0.283, a
        // turn of about 0.48 instead of 5.8. One shift only closes the gap when both angles lie
        // within one full turn of each other.
        if (Math.abs(angleRad - cameraAngle) > 3.141592f) {
            float current = cameraAngle;
            // This branch unwraps the current angle instead of the target, so targetAngle keeps
            // the caller's value. Example: current 6.0 with target 0.2 moves the current angle to
            // about -0.283.
            if (current > angleRad) {
                targetAngle = angleRad;
                cameraAngle = current - 6.283185f;
            } else {
                targetAngle = angleRad - 6.283185f;
            }
        } else {
            targetAngle = angleRad;
        }
        // Restarting the phase timer also matters to startCameraAction, which plays its sound only
        // once cameraTime has passed 9.
        cameraTime = 0.0f;
        cameraState = 3;
    }

    /** Resets the camera and the two doors to their start position. */
    public static void resetCamera() {
        cameraState = 1;
        cameraAtRest = true;
        leftDoorNode.local.setTranslation(0.0f, 0.0f, 0.0f);
        rightDoorNode.local.setTranslation(0.0f, 0.0f, 0.0f);
        // Must come before updateCamera, which builds the transform from cameraAngle. targetAngle
        // is left as it was.
        cameraAngle = 0.0f;
        updateCamera(0.0f);
    }

    /**
     * Shows or hides the main models; {@link #backgroundNode} gets the opposite state.
     *
     * @param show {@code true} to show the main models
     */
    public static void setModelsVisible(boolean show) {
        backgroundNode.visible = !show;
        boxNode.visible = show;
        leftDoorNode.visible = show;
        rightDoorNode.visible = show;
        lockNode.visible = show;
        // Applied only after every visibility flag has been set.
        scene.draw(sceneMatrix);
    }

    // =========================================================================
    //  SOUND LOADING
    // =========================================================================

    /** Creates the {@link SoundPool} and loads all sound effects on first call. */
    public static void loadSounds() {
        // Re-enables sound on every call, even when the pool already exists.
        soundEnabled = true;

        if (soundPool != null) {
            return;
        }
        if (soundPool == null) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // At most 10 streams play at once.
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attrs)
                    .setMaxStreams(10)
                    .build();
        }
        // clickSound doubles as the loaded marker; it leaves -1 only once this block has run.
        if (clickSound != -1) {
            return;
        }
        Context ctx = Game.activity;

        // Each load returns the sound id later passed to play; the last argument is the load
        // priority.
        clickSound          = soundPool.load(ctx, 2131558474, 1);
        sound511          = soundPool.load(ctx, 2131558511, 1);
        sound501          = soundPool.load(ctx, 2131558501, 1);
        timerWarningSound          = soundPool.load(ctx, 2131558479, 1);
        messageSound      = soundPool.load(ctx, 2131558510, 1);
        sound481          = soundPool.load(ctx, 2131558481, 1);
        sound470          = soundPool.load(ctx, 2131558470, 1);
        popupSound          = soundPool.load(ctx, 2131558483, 1);
        cameraActionSound = soundPool.load(ctx, 2131558482, 1);
        impactSound1          = soundPool.load(ctx, 2131558487, 1);
        impactSound2          = soundPool.load(ctx, 2131558488, 1);
        impactSound3          = soundPool.load(ctx, 2131558489, 1);
        impactSound4          = soundPool.load(ctx, 2131558490, 1);
        impactSound5          = soundPool.load(ctx, 2131558491, 1);
        impactSound6          = soundPool.load(ctx, 2131558492, 1);
        knifeSound          = soundPool.load(ctx, 2131558493, 1);
        sound497          = soundPool.load(ctx, 2131558497, 1);
        cheerSound1          = soundPool.load(ctx, 2131558458, 1);
        cheerSound2          = soundPool.load(ctx, 2131558459, 1);
        cheerSound3          = soundPool.load(ctx, 2131558460, 1);
        cheerSound4          = soundPool.load(ctx, 2131558461, 1);
        cheerSound5          = soundPool.load(ctx, 2131558462, 1);
        cheerSound6          = soundPool.load(ctx, 2131558463, 1);
        cheerSound7          = soundPool.load(ctx, 2131558464, 1);
        cheerSound8          = soundPool.load(ctx, 2131558465, 1);
        cheerSound9          = soundPool.load(ctx, 2131558466, 1);
        cheerSound10          = soundPool.load(ctx, 2131558467, 1);
        tickSound1        = soundPool.load(ctx, 2131558485, 1);
        tickSound2        = soundPool.load(ctx, 2131558486, 1);
        pickUpSound          = soundPool.load(ctx, 2131558472, 1);
        spawnSound          = soundPool.load(ctx, 2131558473, 1);
        reviveSound          = soundPool.load(ctx, 2131558480, 1);
        sound476          = soundPool.load(ctx, 2131558476, 1);
        healSound          = soundPool.load(ctx, 2131558457, 1);
        sound498          = soundPool.load(ctx, 2131558498, 1);
        sound503          = soundPool.load(ctx, 2131558503, 1);
        sound505          = soundPool.load(ctx, 2131558505, 1);
        sound512          = soundPool.load(ctx, 2131558512, 1);
        shieldBreakSound          = soundPool.load(ctx, 2131558484, 1);
        attackSound          = soundPool.load(ctx, 2131558516, 1);
        sound471          = soundPool.load(ctx, 2131558471, 1);
        placeSound          = soundPool.load(ctx, 2131558513, 1);
        sound496          = soundPool.load(ctx, 2131558496, 1);
        sound500          = soundPool.load(ctx, 2131558500, 1);
        sound517          = soundPool.load(ctx, 2131558517, 1);
        sound504          = soundPool.load(ctx, 2131558504, 1);
        sound509          = soundPool.load(ctx, 2131558509, 1);
        sound515          = soundPool.load(ctx, 2131558515, 1);
        hitSound          = soundPool.load(ctx, 2131558475, 1);
        guardianSound1   = soundPool.load(ctx, 2131558506, 1);
        guardianSound2   = soundPool.load(ctx, 2131558507, 1);
        guardianSound3   = soundPool.load(ctx, 2131558508, 1);
        mageSound        = soundPool.load(ctx, 2131558469, 1);
        heroSound      = soundPool.load(ctx, 2131558499, 1);
        warriorSound1       = soundPool.load(ctx, 2131558494, 1);
        warriorSound2       = soundPool.load(ctx, 2131558495, 1);
        spellSound          = soundPool.load(ctx, 2131558514, 1);
    }

    // =========================================================================
    //  SOUND PLAYBACK
    // =========================================================================

    /** Stops the currently playing loop stream, if any. */
    public static void stopLoopSound() {
        // loopStreamId is reset only after a stop; without a pool it keeps its value.
        SoundPool pool = soundPool;
        if (pool != null) {
            int streamId = loopStreamId;
            if (streamId != -1) {
                pool.stop(streamId);
                loopStreamId = -1;
            }
        }
    }

    /** Plays a one-shot sound; ids of -1 are ignored. */
    public static void playSound(int sfx) {
        // Unlike playSoundOnce, this does not check for a missing pool. Because soundEnabled
        // starts out true, loadSounds must have run first.
        if (soundEnabled && sfx != -1) {
            soundPool.play(sfx, 0.6f, 0.6f, 2, 0, 1.0f);
        }
    }

    /** Plays a low-priority sound if the pool exists. */
    public static void playSoundOnce(int sfx) {
        if (soundEnabled) {
            SoundPool pool = soundPool;
            if (pool != null) {
                // Priority 1 is below the 2 used by playSound, so SoundPool drops these streams
                // first when all 10 are busy.
                pool.play(sfx, 0.6f, 0.6f, 1, 0, 1.0f);
            }
        }
    }

    /**
     * Plays the sound of a unit, chosen by its type id or else by its class.
     *
     * @param unitClass class of the unit (its stats.paddingLeft)
     * @param typeId    type id of the unit; 518, 520 and 2005 have their own sounds
     */
    public static void playEffectFor(int unitClass, int typeId) {
        if (!soundEnabled) {
            return;
        }

        // A type id with its own sound takes precedence over the class.
        switch (typeId) {
            case 518:
                playSound(unitSound518);
                return;
            case 520:
                playSound(unitSound520);
                return;
            case 2005:
                playSound(unitSound2005);
                return;
            default:
                break;
        }

        // Classes are matched as exact values, not as bits, so a class of 5 plays hitSound.
        switch (unitClass) {
            case 1:
                // Class 1 layers two sounds at full volume and priority 3, above every other effect
                // here.
                soundPool.play(warriorSound1, 1.0f, 1.0f, 3, 0, 1.0f);
                soundPool.play(warriorSound2, 1.0f, 1.0f, 3, 0, 1.0f);
                return;
            case 4:
                soundPool.play(mageSound, 0.6f, 0.6f, 2, 0, 1.0f);
                return;
            case 16: {
                // Any result other than 1 or 2 plays the third sound.
                int ran = BattleManager.randomInRange(1, 3);
                if (ran == 1) {
                    soundPool.play(guardianSound1, 0.6f, 0.6f, 2, 0, 1.0f);
                } else if (ran == 2) {
                    soundPool.play(guardianSound2, 0.6f, 0.6f, 2, 0, 1.0f);
                } else {
                    soundPool.play(guardianSound3, 0.6f, 0.6f, 2, 0, 1.0f);
                }
                return;
            }
            case 128:
                soundPool.play(heroSound, 0.6f, 0.6f, 2, 0, 1.0f);
                return;
            default:
                soundPool.play(hitSound, 0.6f, 0.6f, 2, 0, 1.0f);
                return;
        }
    }

    /** Plays one of the two tick sounds at random. */
    public static void playTickSound() {
        if (!soundEnabled) {
            return;
        }
        // tickSound1 plays only when the draw is 1; every other result plays tickSound2.
        if (BattleManager.randomInRange(1, 3) != 1) {
            soundPool.play(tickSound2, 0.6f, 0.6f, 2, 0, 1.0f);
            return;
        }
        soundPool.play(tickSound1, 0.6f, 0.6f, 2, 0, 1.0f);
    }

    // =========================================================================
    //  PAYMENT
    // =========================================================================

    /**
     * Builds a {@code &}-separated query tail from a single purchase.
     *
     * @param purchase the purchase to report
     * @return {@code &signature=...&data=...&sku=...&token=...&store=myket}
     */
    public static String buildPurchaseQuery(Purchase purchase) {
        try {
            // Starts with & so it can be appended to a URL that already has a query. Each field
            // goes through URLEncoder, which throws NullPointerException on a null field.
            return "&signature=" + URLEncoder.encode(purchase.signature, "UTF-8")
                    + "&data="       + URLEncoder.encode(purchase.data, "UTF-8")
                    + "&sku="        + URLEncoder.encode(purchase.sku, "UTF-8")
                    + "&token="      + URLEncoder.encode(purchase.token, "UTF-8")
                    + "&store=myket";
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run.
            throw new RuntimeException(e);
        }
    }

    // =========================================================================
    //  GAME ECONOMY
    // =========================================================================

    /**
     * Returns the value of a tier times 10.
     *
     * @param tier tier index (1–4)
     * @return value, or 0 for an unknown tier
     */
    public static int getTierValue(int tier) {
        int raw;
        switch (tier) {
            case 1: raw = tierValue1; break;
            case 2: raw = tierValue2; break;
            case 3: raw = tierValue3; break;
            case 4: raw = tierValue4; break;
            default: return 0;
        }
        // Example: tierValue2 = 7 returns 70.
        return raw * 10;
    }

    /**
     * Returns the value of a tier scaled by {@link #priceMultiplier} and the count.
     *
     * @param tier  tier index (1–4)
     * @param count number of items
     * @return value, or 0 for an unknown tier
     */
    public static int getBonusValue(int tier, int count) {
        int raw;
        switch (tier) {
            case 1: raw = tierValue1; break;
            case 2: raw = tierValue2; break;
            case 3: raw = tierValue3; break;
            case 4: raw = tierValue4; break;
            default: return 0;
        }
        // Example: tierValue3 = 7, priceMultiplier 3 and count 4 give 84. The int product wraps
        // silently on overflow.
        return raw * priceMultiplier * count;
    }

    /**
     * Computes how many refills have accumulated since the refill start time
     * (up to a cap) and optionally the milliseconds until the next one.
     *
     * @param kind   1–3
     * @param holder out-param receiving the wait-time in ms (0 when capped), or {@code null}
     * @return accumulated refills, capped
     */
    public static int getRefillCount(int kind, long[] holder) {
        long rechargeStartTime;
        long interval;
        int dailyCap;

        // Each kind pairs its own start time in BattleManager.playerState with its own interval and cap.
        // Any other kind returns 0 and leaves holder untouched.
        switch (kind) {
            case 1: rechargeStartTime = BattleManager.playerState.startTime; interval = refillInterval1; dailyCap = refillCap1; break;
            case 2: rechargeStartTime = BattleManager.playerState.elapsedTime; interval = refillInterval2; dailyCap = refillCap2; break;
            case 3: rechargeStartTime = BattleManager.playerState.totalTime; interval = refillInterval3; dailyCap = refillCap3; break;
            default: return 0;
        }

        long now = GameClient.getElapsedTime();
        // Counts whole intervals since the refill start; long division truncates toward zero.
        // Example: start 1000, now 2500, interval 600 gives 1500 / 600 = 2. The interval must be
        // non-zero, because long division by zero throws ArithmeticException.
        int amount = (int) ((now - rechargeStartTime) / interval);
        // Clamp to the cap. With start 1000, interval 600 and now 4000, the raw count 5 becomes 3
        // for a cap of 3.
        if (amount > dailyCap) {
            amount = dailyCap;
        }
        if (holder != null) {
            // At the cap no further refill is pending, so the wait is reported as 0 instead of a
            // time to a refill that could not be counted.
            if (amount == dailyCap) {
                holder[0] = 0L;
                return amount;
            }
            // Time left until refill number amount + 1 completes. With the numbers above: (2 + 1)
            // * 600 + 1000 - 2500 = 300 ms.
            holder[0] = (amount + 1L) * interval + rechargeStartTime - now;
        }
        return amount;
    }

    /**
     * Maps the flag bits of a mask to an index.
     *
     * @param mask flag mask
     * @return 2, 3 or 4 for bits 0x1000, 0x2000, 0x4000; otherwise 1
     */
    public static int getFlagIndex(int mask) {
        // Bits are tested lowest first, so 0x3000 returns 2. A mask with none of the three bits
        // returns 1.
        if ((mask & 0x1000) > 0) return 2;
        if ((mask & 0x2000) > 0) return 3;
        if ((mask & 0x4000) > 0) return 4;
        return 1;
    }
}
