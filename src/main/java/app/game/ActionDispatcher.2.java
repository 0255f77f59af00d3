package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import app.billing.async.BillingHelper;
import app.graphics.Canvas2;
import app.math.Matrix2;
import app.render.Game;
import app.render.MeshDrawer;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import app.render.Vector3;
import billing2.BillingClient;
import com.galterio.sc.MainActivity;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public abstract class ActionDispatcher {
    public static int rankMode;
    public static float floatValue;
    public static String purchaseSku;
    public static DisplayInfo displayInfo;
    public static SceneObject coinSprite;
    public static SceneObject lastSprite;
    public static SceneObject panelObject;
    public static SceneObject backdrop;
    public static SceneObject auxObject;
    public static MeshDrawer quadMesh;
    public static Sprite spareSprite;
    public static Sprite reserveSprite;
    public static Sprite canvasSprite;
    public static Sprite statusSprite;
    public static Canvas2 frameCanvas;
    public static Sprite labelSprite;
    public static Canvas2 bannerSprite;
    public static Sprite coinTex;
    public static Canvas2 overlayCanvas;
    public static Sprite bestText;
    public static Canvas2 bannerCanvas;
    public static Sprite hintTex;
    public static Canvas2 backgroundImage;
    public static Sprite coinTex2;
    public static Canvas2 badgeBackground;
    public static Sprite scoreTex;
    public static Canvas2 backgroundSprite;
    public static Texture coinBadge;
    public static Canvas2 bronzeIcon;
    public static Texture effectPool;
    public static Canvas2 actionSprite;
    public static Canvas2 spareCanvas;
    public static Canvas2 buttonFont;
    public static Canvas2 labelCanvas;
    public static Canvas2 lockedButtonFont;
    public static Canvas2 bgCanvas;
    public static Canvas2 rankIcon;
    public static Canvas2 cardBackground;
    public static int stateValue;
    public static String textValue;
    public static final DecimalFormat numberFormat = new DecimalFormat("#,###,###");
    public static int activeMode = 0;
    public static boolean enabledFlag = false;
    public static float scrollX = 0.0F;
    public static float scrollY = 0.0F;
    public static Sprite primaryCachedSprite = null;
    public static Sprite secondaryCachedSprite = null;
    public static final ArrayList sceneObjects = new ArrayList<>();

    /**
     * Removes scene objects whose frameIndex shares a bit with flags. Objects that also carry bit
     * 2 stay in the list and are only reset.
     */
    public static void removeButtonsByFlags(int flags) {
        ArrayList objects = sceneObjects;
        // Walks backwards so removing by index does not skip the next element.
        for (int index = objects.size() - 1; index >= 0; index--) {
            SceneObject object = (SceneObject) objects.get(index);
            int frameIndex = object.frameIndex;
            if ((frameIndex & flags) > 0) {
                // Bit 2 objects are kept but get animState 0, so findButtonById no longer finds
                // them under their old id.
                if ((frameIndex & 2) > 0) {
                    object.animState = 0;
                    object.dirty = false;
                } else {
                    // Only active objects hold a registered texture to release.
                    if (object.active) {
                        TextureRegistry.release(object.skin.getTexture());
                    }
                    objects.remove(index);
                    // Clears the static shortcuts so they never point at an object that left the
                    // list.
                    if (lastSprite == object) {
                        lastSprite = null;
                    }
                    if (coinSprite == object) {
                        coinSprite = null;
                    }
                }
            }
        }
    }

    public static Sprite createPlayerCard(DisplayInfo info) {
        float screenWidth = BattleManager.screenWidth;
        Canvas2 card = new Canvas2();
        card.create(1024, 128);
        card.clear();
        int color;
        // The entry whose left value equals the player's coins gets its own tint, ahead of any
        // rank tint.
        if (info.left == BattleManager.playerState.coins) {
            color = -11141291;
        } else if (rankMode < 3) {
            int rank = info.type;
            if (rank == 1) {
                color = -6897;
            } else if (rank < 6) {
                color = -4144897;
            } else if (rank < 21) {
                color = -3309774;
            } else {
                color = 0;
            }
        } else {
            color = 0;
        }
        if (color != 0) {
            card.drawTinted((Bitmap) cardBackground.bitmap, 1024, color);
        } else {
            card.drawBitmap((Bitmap) cardBackground.bitmap, 0, 0, 1024, 128);
        }
        Canvas2.selectPrimaryFont();
        int type = info.type;
        // Larger numbers get a smaller font so the centred value at x 940 stays inside the card.
        if (type < 1000) {
            Canvas2.setTextStyle(74, false, Paint.Align.CENTER);
        } else if (type < 10000) {
            Canvas2.setTextStyle(70, false, Paint.Align.CENTER);
        } else {
            Canvas2.setTextStyle(66, false, Paint.Align.CENTER);
        }
        NumberFormat format = numberFormat;
        card.drawText(format.format(info.type), 940, 80);
        card.drawBitmap((Bitmap) rankIcon.bitmap, 784, 14, 90, 90);
        Canvas2.selectSecondaryFont();
        if (info.top > 99) {
            Canvas2.setTextStyle(56, false, Paint.Align.CENTER);
        } else {
            Canvas2.setTextStyle(60, false, Paint.Align.CENTER);
        }
        String topText = String.valueOf(info.top);
        float largeSize = 76;
        card.drawText(topText, 824, largeSize);
        Canvas2.selectPrimaryFont();
        String title = info.title;
        Paint.Align right = Paint.Align.RIGHT;
        // Canvas2 text settings are static, so whatever fitText sets for the title is still in
        // effect for the drawText call below.
        fitText(card, title, false, 56, 4, right, 500);
        String titleText = info.title;
        float textRight = 770;
        float firstLine = 56;
        card.drawText(titleText, textRight, firstLine);
        if (info.description.length() > 1) {
            fitText(card, info.description, false, 36, 4, right, 300);
            card.drawText(info.description, textRight, 104);
        }
        if (rankMode < 3) {
            card.drawBitmap(coinBadge.getBitmap(), 10, 4, 70, 74);
        } else {
            card.drawBitmap(effectPool.getBitmap(), 10, 3, 72, 74);
        }
        Paint.Align left = Paint.Align.LEFT;
        // largeSize is reused here as a font size after serving as a y position.
        Canvas2.setTextStyle(largeSize, false, left);
        Canvas2.setTextColor(-10338021);
        Bounds bounds = info.bounds;
        card.drawText(format.format(bounds.left), 90, firstLine);
        Canvas2.setTextStyle(48, false, left);
        if (rankMode < 3 && (bounds.right > 0 || bounds.bottom > 0)) {
            Canvas2.setTextColor(-16726528);
            String rightText = String.valueOf(bounds.right);
            float secondLine = 110;
            card.drawText(rightText, 320, secondLine);
            Canvas2.setTextColor(-2097152);
            card.drawText(String.valueOf(bounds.bottom), 420, secondLine);
        }
        Counts counts = info.options;
        // Each shown badge moves the next one right by 84, with its background starting 10 px left
        // of the icon. With gold and silver, silver sits at 112 and bronze at 196. Without gold,
        // silver sits at 28 and bronze at 112.
        int badgeX;
        if (counts.goldCount > 0) {
            Canvas2 icon = loadCanvas(2131558446);
            card.drawBitmap((Bitmap) badgeBackground.bitmap, 18, 80, 100, 34);
            card.drawBitmap((Bitmap) icon.bitmap, 28, 80, 34, 34);
            icon.recycle();
            Canvas2.paint.setColor(-6897);
            card.drawText(String.valueOf(counts.goldCount), 64, 110);
            badgeX = 112;
        } else {
            badgeX = 28;
        }
        if (counts.silverCount > 0) {
            Canvas2 icon = loadCanvas(2131558453);
            card.drawBitmap((Bitmap) badgeBackground.bitmap, badgeX - 10, 80, 100, 34);
            card.drawBitmap((Bitmap) icon.bitmap, badgeX, 80, 34, 34);
            icon.recycle();
            Canvas2.paint.setColor(-3355444);
            card.drawText(String.valueOf(counts.silverCount), badgeX + 36, 110);
            badgeX += 84;
        }
        if (counts.bronzeCount > 0) {
            // The bronze icon is cached in a static field and never recycled here; the gold and
            // silver icons are loaded and recycled on each call.
            if (bronzeIcon == null) {
                bronzeIcon = loadCanvas(2131558435);
            }
            card.drawBitmap((Bitmap) badgeBackground.bitmap, badgeX - 10, 80, 100, 34);
            card.drawBitmap((Bitmap) bronzeIcon.bitmap, badgeX, 80, 34, 34);
            Canvas2.paint.setColor(-621533);
            card.drawText(String.valueOf(counts.bronzeCount), badgeX + 36, 110);
        }
        // The card canvas is neither recycled nor kept; the returned sprite's texture is made from
        // its bitmap.
        return BattleManager.createRenderable(TextureRegistry.createFromBitmap((Bitmap) card.bitmap));
    }

    /**
     * Draws text broken at spaces into lines no wider than maxWidth where possible, moving down
     * lineHeight per line, and returns how many lines were drawn (at least 1). Example: if "ab cd"
     * fits but "ab cd ef" does not, it draws "ab cd" then "ef" and returns 2.
     */
    public static int drawWrappedText(Canvas2 canvas, String text, int maxWidth, int x, int y, int lineHeight) {
        int lines = 1;
        while (true) {
            float textWidth = Canvas2.paint.measureText(text);
            float maxW = maxWidth;
            if (!(textWidth > maxW)) {
                break;
            }
            int space = text.indexOf(' ', 0);
            // A single word wider than maxWidth cannot be broken; it is drawn on one line as it
            // is.
            if (space == -1) {
                canvas.drawText(text, x, y);
                return lines;
            }
            int lastSpace = 0;
            while (true) {
                // Each pass grows the head by one word while it still measures under maxWidth;
                // lastSpace ends as the last break point whose head fits.
                String head = space == -1 ? text.substring(0, text.length()) : text.substring(0, space);
                if (space == -1 || !(Canvas2.paint.measureText(head) < maxW)) {
                    break;
                }
                int nextSpace = text.indexOf(' ', space + 1);
                lastSpace = space;
                space = nextSpace;
            }
            String rest;
            // A lastSpace of 0 means even the first word did not fit, so the line breaks at the
            // first space and that one word may overflow maxWidth.
            if (lastSpace == 0) {
                rest = text.substring(space + 1, text.length());
                canvas.drawText(text.substring(0, space), x, y);
            } else {
                rest = text.substring(lastSpace + 1, text.length());
                canvas.drawText(text.substring(0, lastSpace), x, y);
            }
            y += lineHeight;
            lines++;
            text = rest;
        }
        canvas.drawText(text, x, y);
        return lines;
    }

    public static SceneObject findButtonById(int id) {
        ArrayList objects = sceneObjects;
        // Searches from the end, so the most recently added object with that id wins. Returns null
        // when no object has it.
        for (int index = objects.size() - 1; index >= 0; index--) {
            SceneObject object = (SceneObject) objects.get(index);
            if (object.animState == id) {
                return object;
            }
        }
        return null;
    }

    public static Canvas2 loadCanvas(int id) {
        Canvas2 canvas = new Canvas2();
        Context app = Game.activity;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the resource's pixel size on every screen density, and inSampleSize
        // 1 decodes it at full resolution. The caller owns the result and recycles it.
        options.inScaled = false;
        options.inSampleSize = 1;
        canvas.bitmap = BitmapFactory.decodeResource(app.getResources(), id, options);
        return canvas;
    }

    public static Sprite soundIcon() {
        if (TutorialController.soundEnabled) {
            return BattleManager.createRenderable(TextureRegistry.createFromResource(2131558557));
        }
        return BattleManager.createRenderable(TextureRegistry.createFromResource(2131558556));
    }

    public static Sprite musicIcon() {
        if (TutorialController.musicEnabled) {
            return BattleManager.createRenderable(TextureRegistry.createFromResource(2131558563));
        }
        return BattleManager.createRenderable(TextureRegistry.createFromResource(2131558562));
    }

    public static void initTextures() {
        // frameCanvas is the first field assigned, so once this method has begun, later calls
        // return at once.
        if (frameCanvas != null) {
            return;
        }
        frameCanvas = loadCanvas(2131558414);
        bannerSprite = loadCanvas(2131558416);
        overlayCanvas = loadCanvas(2131558417);
        bannerCanvas = loadCanvas(2131558415);
        backgroundImage = loadCanvas(2131558418);
        badgeBackground = loadCanvas(2131558423);
        backgroundSprite = loadCanvas(2131558442);
        bgCanvas = loadCanvas(2131558425);
        rankIcon = loadCanvas(2131558424);
        cardBackground = loadCanvas(2131558413);

        coinBadge = TextureRegistry.createFromResource(2131558573);
        effectPool = TextureRegistry.createFromResource(2131558729);

        actionSprite = new Canvas2();
        actionSprite.create(512, 512);
        canvasSprite = BattleManager.createRenderable(TextureRegistry.createFromBitmap((Bitmap) actionSprite.bitmap));
        coinTex = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558552));
        hintTex = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558561));
        coinTex2 = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558554));
        scoreTex = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558560));

        bestText = renderLabel(buttonFont, Game.activity.getString(2131624027), 50);
        Canvas2 buttonBack = loadCanvas(2131558422);
        // The backdrop starts hidden; the price badge is built from buttonBack before buttonBack
        // is recycled.
        backdrop = addSprite(0.32F, 0.08F, -0.34F, 0.63F, -3.5F, 0, 0, buildPriceBadge(null, buttonBack, BattleManager.playerState.maxTime), true);
        backdrop.visible = false;
        buttonBack.recycle();
    }

    public static void setupOverlay(boolean rs) {
        if (rs) {
            MeshDrawer mesh = new MeshDrawer();
            mesh.camera = new Matrix2(4);
            quadMesh = mesh;
            mesh.drawMode = 5;
            mesh.vertexCount = 4;
            // 80 bytes: 4 vertices of 5 floats (x, y, z, u, v) at 4 bytes each. The buffer is
            // rewound to position 0 after filling so reads start at the first vertex.
            mesh.vertices = ByteBuffer.allocateDirect(1 * 4 * 4 * 5).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mesh.vertices.put(new float[]{
                    -0.500000f, +0.500000f, +1.000000f, +0.000000f, +0.000000f,
                    +0.500000f, +0.500000f, +1.000000f, +1.000000f, +0.000000f,
                    -0.500000f, -0.500000f, +1.000000f, +0.000000f, +1.000000f,
                    +0.500000f, -0.500000f, +1.000000f, +1.000000f, +1.000000f,});
            ((Buffer) mesh.vertices).position(0);
        }
        // Needs an earlier call with rs true; before that quadMesh is null. The projection is
        // reset on every call from the current aspect ratio.
        MeshDrawer mesh = quadMesh;
        float aspectRatio = GameRenderer.aspectRatio;
        mesh.camera.setProjection(1.0f, aspectRatio);
    }

    public static boolean hasPendingButton() {
        ArrayList objects = sceneObjects;
        int size = objects.size();
        for (int index = 0; index < size; index++) {
            SceneObject object = (SceneObject) objects.get(index);
            // True when some object kept by removeButtonsByFlags (bit 2) is not dirty.
            if ((object.frameIndex & 2) > 0 && !object.dirty) {
                return true;
            }
        }
        return false;
    }

    public static Sprite createFlagLabel(int flag, boolean relative) {
        String text;
        // Only single-bit flags from 1 to 128 have a label; any other value, including combined
        // bits, returns null.
        switch (flag) {
            case 1:
                text = Game.activity.getString(2131624189);
                break;
            case 2:
                text = Game.activity.getString(2131624136);
                break;
            case 4:
                text = Game.activity.getString(2131624001);
                break;
            case 8:
                text = Game.activity.getString(2131624089);
                break;
            case 16:
                text = Game.activity.getString(2131624367);
                break;
            case 32:
                text = Game.activity.getString(2131624380);
                break;
            case 64:
                text = Game.activity.getString(2131624052);
                break;
            case 128:
                text = Game.activity.getString(2131624286);
                break;
            default:
                return null;
        }
        // A relative label uses labelCanvas. Otherwise the background shows whether the flag has a
        // wave entry.
        Canvas2 cn = relative ? labelCanvas : (BattleManager.hasWaveEntry(flag) ? buttonFont : lockedButtonFont);
        return renderLabel(cn, text, 50);
    }

    public static void shiftFlaggedSprites(float dx, float dy) {
        ArrayList objects = sceneObjects;
        int size = objects.size();
        for (int index = 0; index < size; index++) {
            SceneObject object = (SceneObject) objects.get(index);
            // Only objects with bit 65536 move; updateTransform applies the new position.
            if ((object.frameIndex & 65536) > 0) {
                Vector3 position = object.position;
                position.x += dx;
                position.y += dy;
                object.updateTransform();
            }
        }
    }

    /**
     * Returns false and shows a card when wave entry 1 is missing.
     */
    public static boolean ensureFeatureUnlocked() {
        boolean unlocked = true;
        if (!BattleManager.hasWaveEntry(1)) {
            drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624265),
                    Game.activity.getString(2131624266), Game.activity.getString(2131624267), 501, 0);
            unlocked = false;
        }
        return unlocked;
    }

    public static void toggleMuteButton(boolean isActive) {
        // Buttons 68 and 69 swap skins and ids. A 68 button always becomes 69 and turns spawning
        // off, whatever isActive is.
        SceneObject button = findButtonById(68);
        if (button != null) {
            TextureRegistry.release(button.skin.getTexture());
            button.skin.setTexture(0, TextureRegistry.createFromResource(2131558559));
            button.animState = 69;
            BattleManager.spawnEnabled = false;
            return;
        }
        // Only with no 68 button and isActive false does 69 go back to 68 and spawning turn on.
        // The old texture is released before the new one is set.
        if (!isActive) {
            SceneObject mutedButton = findButtonById(69);
            if (mutedButton != null) {
                TextureRegistry.release(mutedButton.skin.getTexture());
                mutedButton.skin.setTexture(0, TextureRegistry.createFromResource(2131558558));
                mutedButton.animState = 68;
                BattleManager.spawnEnabled = true;
            }
        }
    }

    public static void launchPurchase() {
        TutorialController.dismissAll();
        TutorialController.stepActive = false;
        // The first call only applies state 10, sets bit 8 and saves; the purchase flow starts
        // only on a later call once bit 8 is stored.
        if ((BattleManager.playerState.level & 8) == 0) {
            applyState(10);
            GameProfile profile = BattleManager.playerState;
            profile.level |= 8;
            profile.saveToFile();
            return;
        }
        // skipIdle is set even when billing is not ready and nothing is launched.
        GameRenderer.skipIdle = true;
        String sku = purchaseSku;
        BillingHelper bh = TutorialController.billingHelper;
        // The flow starts only with a helper and ready billing; an exception from the checks or
        // the launch ends the call without effect.
        if (bh != null && TutorialController.billingReady) {
            try {
                MainActivity activity = Game.activity;
                Animation listener = new Animation();
                bh.checkNotDisposed();
                bh.checkSetupDone("launchPurchaseFlow");
                ((BillingClient) bh.billingService).launchPurchase((Context) bh.context, activity, sku, listener);
            } catch (Exception e) {
            }
        }
    }

    public static void refreshCounterPanel(boolean isActive, boolean forceRedraw) {
        int bonus = TutorialController.getBonusValue(TutorialController.getFlagIndex(BattleManager.ghostUnit.stats.value));
        // Integer math, multiplied before dividing. Example: bonus 200 and bonusPercent 15 give
        // 115 * 200 / 100 = 230.
        int price = (TutorialController.bonusPercent + 100) * bonus / 100;
        if (findButtonById(-1) == null) {
            Canvas2 cn = loadCanvas(2131558432);
            StringBuilder sb = new StringBuilder();
            StringResources.appendResourceWithSuffix(Game.activity, 2131624010, sb, " ");
            addButton(0.34f, 0.085f, -0.28f, 0.45f, -3f, 262152, -1,
                    createTextButton(cn, StringResources.appendResource(Game.activity, 2131624011, sb), 256, 64, -1, 40, Paint.Align.CENTER), true);
            cn.recycle();
        }
        // Badge 73 is removed before it is added again, so only one copy ever shows the current
        // price.
        if (forceRedraw) {
            removeButtonsById(73);
            addButton(0.28f, 0.07f, -0.28f, 0.35f, -3f, 262152, 73, buildPriceBadge(null, labelCanvas, price), true);
        }
        if (isActive) {
            if (findButtonById(-2) == null) {
                Canvas2 cn = loadCanvas(2131558432);
                addButton(0.34f, 0.085f, -0.28f, 0.2f, -3f, 262152, -2,
                        createTextButton(cn, Game.activity.getString(2131624347) + ":", 256, 64, -1, 40, Paint.Align.CENTER), true);
                cn.recycle();
            }
            if (forceRedraw || findButtonById(74) == null) {
                removeButtonsById(74);
                Canvas2 cn = loadCanvas(2131558431);
                addButton(0.28f, 0.07f, -0.28f, 0.1f, -3f, 262152, 74,
                        buildPriceBadge(null, cn, price * TutorialController.itemPercent / 100), true);
                cn.recycle();
            }
        } else {
            // When inactive, the label and badge stay in the list and are only marked not dirty.
            SceneObject label = findButtonById(-2);
            if (label != null) {
                label.dirty = false;
            }
            SceneObject badge = findButtonById(74);
            if (badge != null) {
                badge.dirty = false;
            }
        }
    }

    public static void buildHomeScreen() {
        // For this user name only a single text line is shown, and no other home screen item is
        // built.
        if (SessionState.userName.equals("e")) {
            addSprite(0.8f, 0.1f, 0f, 0.2f, -3f, 1032, 0,
                    createTextButton(null, Game.activity.getString(2131624268), 512, 64, -1, 50, Paint.Align.CENTER), true);
            return;
        }
        long hx = GameClient.getElapsedTime();
        // Both windows include their start and exclude their end.
        boolean val = hx >= SessionState.startMillis && hx < SessionState.endMillis;
        boolean val_ = hx >= SessionState.lastMillis && hx < SessionState.totalMillis;
        if (findButtonById(-2) == null) {
            addSprite(1f, 0.12f, 0f, 0.69f, -2.5f, 1032, 0,
                    BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
            addSprite(0.8f, 0.1f, 0f, 0.68f, -3f, 1032, -2,
                    createTextButton(null, SessionState.userName, 512, 64, -1, 46, Paint.Align.CENTER), true);
        }

        if (hx >= SessionState.startMillis) {
            if (findButtonById(-3) == null) {
                addSprite(0.3f, 0.15f, -0.05f, 0.4f, -3f, 1032, -3,
                        createTextButton(null, String.valueOf(BattleManager.playerState.stats.score), 256, 128, -2842813, 130, Paint.Align.LEFT), true);
            }
            if (findButtonById(61) == null) {
                addSprite(0.15f, 0.18f, -0.3f, 0.43f, -3f, 1032, 61, BattleManager.createRenderable(coinBadge), false);
            }
        } else {
            removeButtonsById(-3);
            removeButtonsById(61);
        }

        if (val_ && val) {
            removeButtonsById(-7);
            removeButtonsById(-9);
            removeButtonsById(-10);
            // The text of button 14 is picked from combo bit 1 only when it is created; an
            // existing button is not relabelled.
            if (findButtonById(14) == null) {
                addButton(0.3f, 0.075f, 0.3f, 0.47f, -3f, 1032, 14,
                        (BattleManager.playerState.combo & 1) > 0
                                ? renderLabel(buttonFont, Game.activity.getString(2131624049), 50)
                                : renderLabel(buttonFont, Game.activity.getString(2131624381), 50), true);
            }
        } else {
            removeButtonsById(14);
        }

        // Once started but outside the first window, combo bit 1 set with bit 2 clear shows -9;
        // any other combo shows -10.
        if (!val) {
            removeButtonsById(-7);
            if (hx < SessionState.startMillis) {
                removeButtonsById(-9);
                removeButtonsById(-10);
            } else {
                int combo = BattleManager.playerState.combo;
                if ((combo & 1) > 0 && (combo & 2) == 0) {
                    removeButtonsById(-10);
                    if (findButtonById(-9) == null) {
                        Canvas2 canvas = loadCanvas(2131558434);
                        addSprite(0.8f, 0.1f, 0f, 0.58000004f, -3f, 1032, -9,
                                createTextButton(canvas, Game.activity.getString(2131624480), 512, 64, -1, 40, Paint.Align.CENTER), true);
                        canvas.recycle();
                    }
                } else {
                    removeButtonsById(-9);
                    if (findButtonById(-10) == null) {
                        Canvas2 canvas = loadCanvas(2131558432);
                        addSprite(0.32f, 0.08f, 0f, 0.58000004f, -3f, 1032, -10,
                                createTextButton(canvas, Game.activity.getString(2131624110), 256, 64, -1, 60, Paint.Align.CENTER), true);
                        canvas.recycle();
                    }
                }
            }
        } else if (!val_) {
            removeButtonsById(-9);
            removeButtonsById(-10);
            if (findButtonById(-7) == null) {
                Canvas2 canvas = loadCanvas(2131558434);
                addSprite(0.7f, 0.0875f, 0f, 0.58000004f, -3f, 1032, -7,
                        createTextButton(canvas, SessionState.email, 512, 64, -1, 40, Paint.Align.CENTER), true);
                canvas.recycle();
            }
        }

        // Button 60 sits at x 0 before the start time and at 0.3 after; an existing one is moved,
        // not rebuilt.
        float v13 = hx < SessionState.startMillis ? 0f : 0.3f;
        SceneObject v7 = findButtonById(60);
        if (v7 == null) {
            addButton(0.3f, 0.075f, v13, 0.37f, -3f, 1032, 60,
                    renderLabel(buttonFont, Game.activity.getString(2131624170), 50), true);
        } else {
            v7.position.x = v13;
            v7.updateTransform();
        }

        // The countdown is rebuilt on every call so its time stays current. It counts to the
        // start, then to the end, and disappears from endMillis on.
        removeButtonsById(-4);
        if (hx < SessionState.endMillis) {
            addSprite(0.64f, 0.08f, 0f, 0.23f, -3f, 1032, -4,
                    hx < SessionState.startMillis
                            ? buildTimedLabel(Game.activity.getString(2131624401), hx, SessionState.startMillis)
                            : buildTimedLabel(Game.activity.getString(2131624325), hx, SessionState.endMillis), true);
        }

        // Before the start time the score labels are removed and nothing below runs.
        if (hx < SessionState.startMillis) {
            removeButtonsById(-5);
            removeButtonsById(-6);
            removeButtonsById(-8);
            return;
        }

        if (val) {
            if (findButtonById(-5) == null) {
                Canvas2 canvas = loadCanvas(2131558432);
                StringBuilder sb = new StringBuilder();
                StringResources.appendResourceWithSuffix(Game.activity, 2131624048, sb, ": ");
                addSprite(0.32f, 0.08f, 0f, 0.11000001f, -3f, 1032, -5,
                        createTextButton(canvas, sb.append(BattleManager.playerState.stats.todayScore).toString(), 256, 64, -1, 50, Paint.Align.CENTER), true);
                canvas.recycle();
            }
        } else {
            removeButtonsById(-5);
        }

        if ((BattleManager.playerState.combo & 2) == 0) {
            // -6 and -8 are created together under the check for -6 alone, so they must also be
            // removed together, as below.
            if (findButtonById(-6) == null) {
                Canvas2 canvas = loadCanvas(2131558432);
                StringBuilder sb = new StringBuilder();
                StringResources.appendResourceWithSuffix(Game.activity, 2131624482, sb, ": ");
                String total = sb.append(BattleManager.playerState.stats.totalScore).toString();
                Paint.Align align = Paint.Align.CENTER;
                addSprite(0.32f, 0.08f, 0.17f, 7.450581e-09f, -3f, 1032, -6,
                        createTextButton(canvas, total, 256, 64, -1, 50, align), true);
                StringBuilder sb2 = new StringBuilder();
                StringResources.appendResourceWithSuffix(Game.activity, 2131624217, sb2, ": ");
                addSprite(0.32f, 0.08f, -0.17f, 7.450581e-09f, -3f, 1032, -8,
                        createTextButton(canvas, sb2.append(BattleManager.playerState.stats.keptScore).toString(), 256, 64, -1, 50, align), true);
                canvas.recycle();
            }
            return;
        }
        removeButtonsById(-6);
        removeButtonsById(-8);
    }
}
