package app.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.graphics.Canvas2;
import app.render.Game;
import app.render.MeshDrawer;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import app.render.Vector3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public abstract class ActionDispatcher {
    public static int restoredState;
    public static String title;
    public static Popup popup;
    public static SceneObject pressedObject;
    public static SceneObject focusedObject;
    public static SceneObject syncIndicator;
    public static MeshDrawer drawer;
    public static Sprite backgroundSprite;
    public static Sprite frameSprite;
    public static Sprite shadowSprite;
    public static Canvas2 titleCanvas;
    public static Sprite arrowSprite;
    public static Canvas2 headerCanvas;
    public static Sprite lockSprite;
    public static Canvas2 scoreCanvas;
    public static Sprite starSprite;
    public static Canvas2 nameCanvas;
    public static Sprite coinSprite;
    public static Canvas2 infoCanvas;
    public static Sprite checkSprite;
    public static Canvas2 timerCanvas;
    public static Sprite crossSprite;
    public static Canvas2 hintCanvas;
    public static Texture texture;
    public static Canvas2 menuCanvas;
    public static Canvas2 listCanvas;
    public static Canvas2 statusCanvas;
    public static Canvas2 buttonCanvas;
    public static Canvas2 labelCanvas;
    public static Canvas2 smallCanvas;
    public static Canvas2 priceCanvas;
    public static int step;
    public static int difficulty;
    public static float pointerX;
    public static float pointerY;
    /**
     * Groups digits with commas, for example 1234567 becomes "1,234,567".
     */
    public static final DecimalFormat numberFormat = new DecimalFormat("#,###,###");
    public static int state = 0;
    public static int subState = 0;
    public static boolean paused = false;
    public static float scrollOffset = 0.0F;
    /**
     * List order is drawing order within each pass.
     */
    public static final ArrayList objects = new ArrayList<>();
    public static final ArrayList trackedObjects = new ArrayList<>();

    public static void updateTournamentMenu() {
        long now = Clock.now();
        if (findObject(-2) == null) {
            addObject(1.0F, 0.12F, 0.0F, 0.69F, -2.5F, 524296, 0, Engine.createSprite(TextureRegistry.loadBitmap(2131558547)), true);
            addObject(0.8F, 0.1F, 0.0F, 0.69F, -3.0F, 524296, -2,
                    textSprite(null, Game.context.getString(2131624291), 512, 64, -1, 46, Paint.Align.CENTER), true);
        }
        if (findObject(27) == null) {
            addButton(0.3F, 0.075F, -0.18F, 0.5F, -3.0F, 524296, 27, buttonSprite(buttonCanvas, Game.context.getString(2131624170), 50), true);
        }
        // The countdown object -4 is removed and added again on every call, so its text shows the
        // current remaining time.
        if (now < Tournament.startTime) {
            removeObjects(-4);
            addObject(0.64F, 0.08F, 0.0F, 0.38F, -3.0F, 524296, -4, countdownSprite(Game.context.getString(2131624402), now, Tournament.startTime), true);
            return;
        }
        if (now < Tournament.registrationEnd) {
            // This also removes the pre-start countdown and the after-registration message left
            // from other phases.
            removeObjects(-6);
            removeObjects(-4);
            // 0x2000 is positive, so the masked value is never negative and this test means the
            // bit is clear.
            if ((Engine.player.flags & 0x2000) <= 0) {
                deactivate(26);
                removeObjects(-5);
                if (findObject(25) == null) {
                    Canvas2 canvas = loadCanvas(2131558432);
                    addButton(0.34F, 0.085F, 0.18F, 0.55F, -3.0F, 524296, -1,
                            textSprite(canvas, Game.context.getString(2131624323), 256, 64, -1, 52, Paint.Align.CENTER), true);
                    addButton(0.3F, 0.075F, 0.18F, 0.45F, -3.0F, 524296, 25, numberSprite(null, labelCanvas, Tournament.entryFee), true);
                    canvas.release();
                }
                addObject(0.64F, 0.08F, 0.0F, 0.27999997F, -3.0F, 524296, -4, countdownSprite(Game.context.getString(2131624397), now, Tournament.registrationEnd), true);
                return;
            }
            // With the 0x2000 bit set, the register label and button are switched off and button
            // 26 with message -5 is shown instead.
            deactivate(-1);
            removeObjects(-4);
            deactivate(25);
            if (findObject(26) == null) {
                addButton(0.3F, 0.075F, 0.18F, 0.5F, -3.0F, 524296, 26, buttonSprite(buttonCanvas, Game.context.getString(2131624469), 50), true);
                Canvas2 canvas = loadCanvas(2131558434);
                addObject(0.64F, 0.08F, 0.0F, 0.27999997F, -3.0F, 524296, -5,
                        textSprite(canvas, Game.context.getString(2131624479), 512, 64, -1, 50, Paint.Align.CENTER), true);
                canvas.release();
                return;
            }
        } else if ((Engine.player.flags & 0x2000) == 0) {
            deactivate(-1);
            removeObjects(-4);
            deactivate(25);
            deactivate(26);
            removeObjects(-5);
            if (findObject(-6) == null) {
                Canvas2 canvas = loadCanvas(2131558434);
                addObject(0.64F, 0.08F, 0.0F, 0.27999997F, -3.0F, 524296, -6,
                        textSprite(canvas, Game.context.getString(2131624324), 512, 64, -1, 50, Paint.Align.CENTER), true);
                canvas.release();
                return;
            }
        } else {
            deactivate(-1);
            removeObjects(-4);
            deactivate(25);
            deactivate(26);
            removeObjects(-5);
            ArrayList matches = Tournament.matches;
            if (matches.size() > 0) {
                RowData match = (RowData) matches.get(0);
                removeObjects(-7);
                if (findObject(-8) == null) {
                    addObject(0.8F, 0.1F, 0.0F, 0.26F, -3.0F, 524296, -10, textSprite(null, match.title, 512, 64, -1, 44, Paint.Align.CENTER),
                            true);
                    showMatch(match);
                }
                removeObjects(-11);
                long startTime = match.startTime;
                // The match still counts as open while now is no later than startTime +
                // matchDuration and its low four flag bits are 0.
                if (Tournament.matchDuration + startTime >= now && (match.flags & 0xf) == 0) {
                    if (startTime > now) {
                        addObject(0.68F, 0.085F, 0.0F, 0.38F, -3.0F, 524296, -11, countdownSprite(Game.context.getString(2131624398), now, match.startTime),
                                true);
                        return;
                    }
                    addObject(0.68F, 0.085F, 0.0F, 0.38F, -3.0F, 524296, -11,
                            countdownSprite(Game.context.getString(2131624399), now, match.startTime + Tournament.matchDuration), true);
                    if (findObject(28) == null) {
                        addButton(0.3F, 0.075F, 0.18F, 0.5F, -3.0F, 524296, 28, buttonSprite(buttonCanvas, Game.context.getString(2131624382), 50), true);
                        return;
                    }
                } else {
                    deactivate(28);
                    if (findObject(-12) == null) {
                        int flags = match.flags;
                        // The low four flag bits hold the winner: 1 is the host and 2 is the
                        // guest. Bits 0x10 and 0x20 mark the host's and the guest's side for the
                        // match.result check below.
                        int winner = flags & 0xf;
                        // Pick the result message from the local player's side of the match
                        String text = winner == 1 && match.hostId == Engine.player.id || winner == 2 && match.guestId == Engine.player.id
                                ? Game.context.getString(2131624292)
                                : (flags & 0x10) > 0 && match.hostId == Engine.player.id || (flags & 0x20) > 0 && match.guestId == Engine.player.id
                                ? match.result == 1 ? Game.context.getString(2131624295) : Game.context.getString(2131624293)
                                : Game.context.getString(2131624294);
                        Canvas2 canvas = loadCanvas(2131558434);
                        Sprite sprite = textSprite(canvas, text, 512, 64, -1, 46, Paint.Align.CENTER);
                        canvas.release();
                        addObject(0.68F, 0.085F, 0.0F, 0.38F, -3.0F, 524296, -12, sprite, true);
                        return;
                    }
                }
            } else if (findObject(-7) == null) {
                Canvas2 canvas = loadCanvas(2131558434);
                addObject(0.64F, 0.08F, 0.0F, 0.4F, -3.0F, 524296, -7,
                        textSprite(canvas, Game.context.getString(2131624479), 512, 64, -1, 50, Paint.Align.CENTER), true);
                canvas.release();
            }
        }
    }

    /**
     * This does nothing when there are no matches. Otherwise it counts down to the end of the
     * first match and rebuilds object -2 on each call.
     */
    public static void updateMatchTimer() {
        ArrayList matches = Tournament.matches;
        if (matches.size() == 0) {
            return;
        }
        RowData match = (RowData) matches.get(0);
        if (findObject(-1) == null) {
            Canvas2 canvas = loadCanvas(2131558434);
            addButton(0.64F, 0.08F, 0.0F, 0.56F, -26.0F, 1048584, -1,
                    textSprite(canvas, Game.context.getString(2131624478), 512, 64, -1, 50, Paint.Align.CENTER), true);
            canvas.release();
        }
        removeObjects(-2);
        addObject(0.64F, 0.08F, 0.0F, 0.42F, -26.0F, 1048584, -2, countdownSprite(Game.context.getString(2131624325), Clock.now(), match.startTime + Tournament.matchDuration), true);
    }

    public static Sprite countdownSprite(String label, long now, long end) {
        long remaining = end - now;
        // A negative remainder is clamped to 0, so a passed deadline shows zero instead of a
        // negative time.
        String text = label + ": " + Engine.formatDuration(remaining < 0L ? 0L : remaining, true);
        Canvas2 canvas = loadCanvas(2131558434);
        Sprite sprite = textSprite(canvas, text, 512, 64, -1, 50, Paint.Align.CENTER);
        // The canvas is released only after textSprite has built the sprite from it.
        canvas.release();
        return sprite;
    }

    /**
     * Mode 1 gives difficulty 2, modes 2 to 4 give 3, and every other mode gives 0.
     */
    public static void updateDifficulty() {
        int mode = Engine.player.mode;
        if (mode != 1) {
            if (mode != 2 && mode != 3 && mode != 4) {
                difficulty = 0;
                return;
            }
            difficulty = 3;
            return;
        }
        difficulty = 2;
    }

    /**
     * The list is walked backwards so that remove(index) does not skip the entry that follows.
     * Every object with this id is removed.
     */
    public static void removeObjects(int id) {
        ArrayList objects = ActionDispatcher.objects;
        for (int index = objects.size() - 1; index >= 0; index--) {
            SceneObject object = (SceneObject) objects.get(index);
            if (object.id == id) {
                // A texture is deleted only when the object owns its sprite, because shared
                // sprites must survive.
                if (object.ownsSprite) {
                    TextureRegistry.deleteTexture(object.sprite.textureId());
                    object.sprite = null;
                }
                objects.remove(index);
                // Focused and pressed references are cleared so they never point at an object that
                // has left the list.
                if (focusedObject == object) {
                    focusedObject = null;
                }
                if (pressedObject == object) {
                    pressedObject = null;
                }
            }
        }
    }

    /**
     * The button is updated only if the label exists. Each old texture is deleted only when that
     * object owns its sprite.
     */
    public static void setButtonTexts(int labelId, int buttonId, String labelText, String buttonText) {
        SceneObject label = findObject(labelId);
        if (label != null) {
            if (label.ownsSprite) {
                TextureRegistry.deleteTexture(label.sprite.textureId());
            }
            label.sprite = buttonSprite(labelCanvas, labelText, 50);
            SceneObject button = findObject(buttonId);
            if (button != null) {
                if (button.ownsSprite) {
                    TextureRegistry.deleteTexture(button.sprite.textureId());
                }
                button.sprite = buttonSprite(buttonCanvas, buttonText, 50);
            }
        }
    }

    /**
     * Only the last entry that is the same instance as target is removed.
     */
    public static void removeObject(SceneObject target) {
        ArrayList objects = ActionDispatcher.objects;
        int index = objects.size() - 1;
        while (index >= 0) {
            if (target != (SceneObject) objects.get(index)) {
                index--;
                continue;
            }
            if (target.ownsSprite) {
                TextureRegistry.deleteTexture(target.sprite.textureId());
                target.sprite = null;
            }
            objects.remove(index);
            if (focusedObject == target) {
                focusedObject = null;
            }
            if (pressedObject == target) {
                pressedObject = null;
                return;
            }
            break;
        }
    }

    /**
     * Unlike removeObjects, this deletes the old textures without checking ownsSprite.
     */
    public static void refreshIcons(int id, int selected, int bit) {
        SceneObject selectedObject = findObject(id);
        if (selectedObject != null) {
            TextureRegistry.deleteTexture(selectedObject.sprite.textureId());
            selectedObject.sprite = iconSprite(selected, true);
        }
        SceneObject bitObject = findObject(iconIdForBit(bit));
        if (bitObject != null) {
            TextureRegistry.deleteTexture(bitObject.sprite.textureId());
            bitObject.sprite = iconSprite(bit, false);
        }
    }

    /**
     * Only the first tracked entry with this id is deactivated and removed. The method returns at
     * once, so the stale size is never used after the removal.
     */
    public static void untrack(int id) {
        ArrayList trackedObjects = ActionDispatcher.trackedObjects;
        int size = trackedObjects.size();
        for (int index = 0; index < size; index++) {
            TrackedObject tracked = (TrackedObject) trackedObjects.get(index);
            if (tracked.id == id) {
                tracked.target.active = false;
                trackedObjects.remove(index);
                return;
            }
        }
    }

    /**
     * Effects are disposed and image canvases released before their lists are cleared. Then state
     * and step go back to 0.
     */
    public static void clearScene() {
        ArrayList effects = Engine.effects;
        int size = effects.size();
        for (int index = 0; index < size; index++) {
            ((Effect) effects.get(index)).dispose();
        }
        effects.clear();
        Engine.resetEffects();
        clearLayer(45);
        ArrayList images = ImageCache.images;
        int imageCount = images.size();
        for (int index = 0; index < imageCount; index++) {
            ((CachedImage) images.get(index)).canvas.release();
        }
        images.clear();
        Engine.resetImages();
        state = 0;
        step = 0;
    }

    public static void drawObjects(boolean front) {
        ArrayList objects = ActionDispatcher.objects;
        int size = objects.size();
        for (int index = 0; index < size; index++) {
            SceneObject object = (SceneObject) objects.get(index);
            if (object.visible) {
                Vector3 position = object.position;
                // Objects nearer than z = -18 are drawn in the front pass, the rest in the back pass
                if (front ? !(position.z < -18.0F) : !(position.z > -18.0F)) {
                    MeshDrawer meshDrawer = object.drawer;
                    meshDrawer.sprite = object.sprite;
                    meshDrawer.tint = object.tint;
                    meshDrawer.draw();
                }
            }
        }
        // The sync indicator is drawn only in the back pass, and only while Clock.synced is set
        // and more than 3000 has passed since Clock.lastSyncTime.
        if (!front && Clock.synced && Clock.now() - Clock.lastSyncTime > 3000L) {
            SceneObject indicator = syncIndicator;
            MeshDrawer meshDrawer = indicator.drawer;
            meshDrawer.sprite = indicator.sprite;
            meshDrawer.tint = indicator.tint;
            meshDrawer.draw();
        }
    }

    public static void deactivate(int id) {
        SceneObject object = findObject(id);
        if (object != null) {
            object.active = false;
        }
    }

    public static void scrollList(SceneObject first, SceneObject last) {
        if (state != -1 && first != null && last != null) {
            float width = first.width;
            // Scrolling waits until first.width is within 0.01 of its targetWidth.
            if (!(width < first.targetWidth - 0.01F)) {
                Vector3 position = first.position;
                float top = position.y;
                float bottom = last.position.y;
                float height = first.height;
                // 1.35 is the visible band from y = 0.62 down to y = -0.73. The list scrolls only
                // when its span from first to last, plus one row height and 0.02, does not fit in
                // it.
                if (!(top - bottom + height + 0.02F < 1.35F)) {
                    ActionDispatcher.pointerX = Engine.touchX / Engine.screenWidth - 0.5F;
                    ActionDispatcher.pointerY = (0.5F - Engine.touchY / Engine.screenHeight) * Display.viewHeight;
                    float halfHeight = height * 0.5F;
                    // The limits keep a whole row inside the band. For example, with a row height
                    // of 0.1, the top row may not sit below 0.57 and the bottom row may not sit
                    // above -0.68.
                    float upperLimit = 0.62F - halfHeight;
                    float lowerLimit = halfHeight + -0.73F;
                    if (Engine.touching) {
                        float y = ActionDispatcher.pointerY;
                        if (y < 0.62F && y > -0.73F) {
                            float x = ActionDispatcher.pointerX;
                            float centerX = position.x;
                            float halfWidth = width * 0.5F;
                            if (x > centerX - halfWidth && x < halfWidth + centerX) {
                                float delta;
                                if (Engine.dragging) {
                                    float drag = (Engine.touchY - Engine.touchStartY) / Engine.screenHeight;
                                    float threshold = Engine.dragThreshold;
                                    // A drag scrolls only once its size, as a fraction of screen
                                    // height, reaches dragThreshold. It is then scaled by -2.5, so
                                    // a drag of 0.04 gives a delta of -0.1.
                                    if (!(drag < threshold) || !(drag > -threshold)) {
                                        delta = drag * -2.5F;
                                    } else {
                                        delta = 0.0F;
                                    }
                                } else {
                                    delta = 0.0F;
                                }
                                // Slow the drag down once the list is pulled past its ends
                                float damping;
                                if (delta < 0.0F && top < upperLimit) {
                                    // Damping falls off with the overshoot. When the top row is
                                    // 0.03 past its limit, only 7% of the drag applies, and from
                                    // 0.1 past onward the drag has no effect.
                                    damping = 0.1F - (upperLimit - top);
                                    if (damping < 0.0F) {
                                        damping = 0.0F;
                                    }
                                    delta *= damping;
                                } else if (delta > 0.0F && bottom > lowerLimit) {
                                    damping = 0.1F - (bottom - lowerLimit);
                                    if (damping < 0.0F) {
                                        damping = 0.0F;
                                    }
                                    delta *= damping;
                                }
                                scrollBy(0.0F, delta);
                                return;
                            }
                        }
                    }
                    // When not being dragged, the list springs back by Game.scrollStep per call.
                    // The last step is clipped so the row lands exactly on the limit.
                    if (top < upperLimit) {
                        float scrollStep = Game.scrollStep;
                        scrollBy(0.0F, top + scrollStep > upperLimit ? upperLimit - top : scrollStep);
                        return;
                    }
                    if (bottom > lowerLimit) {
                        float scrollStep = -Game.scrollStep;
                        scrollBy(0.0F, bottom + scrollStep < lowerLimit ? lowerLimit - bottom : scrollStep);
                    }
                }
            }
        }
    }

    /**
     * Any object with at least one bit of mask set is deactivated. State -1 is left by going back
     * to restoredState, and any other state becomes 0.
     */
    public static void deactivateByFlags(int mask) {
        ArrayList objects = ActionDispatcher.objects;
        int size = objects.size();
        for (int index = 0; index < size; index++) {
            SceneObject object = (SceneObject) objects.get(index);
            if ((object.flags & mask) > 0) {
                object.active = false;
            }
        }
        if (state == -1) {
            state = restoredState;
            return;
        }
        state = 0;
    }

    public static void shareScreenshot() {
        // The image is written to images/image.jpg under the cache dir at JPEG quality 100. An
        // IOException is swallowed and sharing still goes ahead with whatever file is there.
        Bitmap bitmap = (Bitmap) loadCanvas(2131558452).bitmap;
        try {
            File directory = new File(Game.context.getCacheDir(), "images");
            directory.mkdirs();
            FileOutputStream stream = new FileOutputStream(directory + "/image.jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (IOException ignored) {}
        Display.sharing = true;
        // The share text carries a code of "SC" followed by a random number in the range 1001 to
        // 9999.
        String code = "SC" + Engine.randomInt(1001, 9999);
        StringBuilder builder = new StringBuilder();
        TextUtil.appendString(Game.context, 2131624327, builder, " ");
        builder.append(Game.context.getString(2131624328));
        builder.append(" ");
        builder.append(code);
        builder.append(" ");
        TextUtil.appendString(Game.context, 2131624329, builder, "\n");
        String message = builder.append(Game.context.getString(2131624330)).append("\nhttps://myket.ir/app/com.example.game")
                .toString();
        File directory = new File(Game.context.getCacheDir(), "images");
        File imageFile = new File(directory, "image.jpg");
        // Build the content URI for the cached image from the provider's configured roots
        o.c strategy = FileProvider.c(Game.context, "com.example.game.fileprovider");
        String canonicalPath;
        try {
            canonicalPath = imageFile.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + imageFile);
        }
        Map.Entry bestRoot = null;
        // Of the roots that pass the check, the one with the longest path wins, so the most
        // specific root names the file.
        for (Map.Entry root : (Set<Map.Entry>) strategy.b.entrySet()) {
            String path = ((File) root.getValue()).getPath();
            if (o.c.a(canonicalPath, path)
                    && (bestRoot == null || path.length() > ((File) bestRoot.getValue()).getPath().length())) {
                bestRoot = root;
            }
        }
        if (bestRoot == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
        }
        String rootPath = ((File) bestRoot.getValue()).getPath();
        // The root and its separator are dropped. For example, root "/data/cache" and
        // "/data/cache/images/image.jpg" give "images/image.jpg". A root that already ends in "/"
        // has no separator to skip.
        String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                : canonicalPath.substring(rootPath.length() + 1);
        // The root key is encoded in full, while the relative path keeps its "/" separators.
        String encodedPath = Uri.encode((String) bestRoot.getKey()) + "/" + Uri.encode(relativePath, "/");
        Uri uri = new Uri.Builder().scheme("content").authority(strategy.a).encodedPath(encodedPath).build();
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, so the chosen app can read the
            // content URI.
            intent.addFlags(1);
            intent.setDataAndType(uri, Game.context.getContentResolver().getType(uri));
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.putExtra("android.intent.extra.SUBJECT", Game.context.getString(2131623976));
            intent.putExtra("android.intent.extra.TEXT", message);
            Context context = Game.context;
            context.startActivity(Intent.createChooser(intent, context.getString(2131624308)));
        }
    }

    /**
     * Only the single bits 1 through 128 map to ids 30 to 37. For example, 4 gives 35, and a value
     * with several bits set gives 0.
     */
    public static int iconIdForBit(int bit) {
        if (bit != 1) {
            if (bit != 2) {
                if (bit != 4) {
                    if (bit != 8) {
                        if (bit != 16) {
                            if (bit != 32) {
                                if (bit != 64) {
                                    if (bit != 128) {
                                        return 0;
                                    }
                                    return 34;
                                }
                                return 37;
                            }
                            return 36;
                        }
                        return 32;
                    }
                    return 33;
                }
                return 35;
            }
            return 31;
        }
        return 30;
    }

    /**
     * This leaves Canvas2.paint set to the first size whose measured width is below maxWidth. It
     * does not return the size.
     */
    public static void fitTextSize(Canvas2 canvas, String text, boolean bold, int size, int step, Paint.Align align, float maxWidth) {
        // Shrink the font by the given step until the text fits the width
        while (true) {
            Canvas2.setupPaint(size, bold, align);
            if (Canvas2.paint.measureText(text) < maxWidth) {
                return;
            }
            size -= step;
        }
    }
}
