package app.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import app.render.Game;
import app.render.Overlay;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.TextureRegistry;
import app.render.Vector3;
import graphics.Canvas2;
import java.util.ArrayList;

public abstract class ActionDispatcher {
    // === Static fields ===
    public static int chapterIndex;
    public static String lastMessage;
    public static ResourceCache currentEntry;
    public static SceneObject coinSprite;
    public static SceneObject lastSprite;
    public static SceneObject backButton;
    public static Canvas2 bodyCanvas;
    public static Canvas2 cardCanvas;
    public static Sprite slotMarker;
    public static Canvas2 bgCanvas;
    public static Canvas2 bannerCanvas;
    public static Overlay overlay;
    public static Canvas2 panelCanvas;
    public static Canvas2 frameCanvas;
    public static Canvas2 badgeCanvas;
    public static Canvas2 iconCanvas;
    public static int modeCode;
    public static int columnCount;
    public static int gameMode;
    public static int animationTick;
    public static boolean hasBonus;
    public static boolean isDirty = false;
    public static float scrollX = 0.0F;
    public static float scrollY = 0.0F;
    public static Sprite cachedIcon = null;
    public static Sprite cachedLabel = null;
    public static final ArrayList activeNotifications = new ArrayList<>();

    // === Static methods ===
    public static void addTitleEntry(String title, boolean highlighted) {
        Notification notification = new Notification();
        Canvas2 canvas = new Canvas2();
        canvas.setSize(512, 512);
        Canvas2 background = highlighted ? loadCanvas(2131558421) : loadCanvas(2131558419);
        canvas.drawBitmap((Bitmap) background.bitmap, 0, 0, 512, 512);
        // The loaded background is recycled once it has been copied into the new canvas and is not
        // used after that.
        background.recycle();
        Canvas2.setColor(-256);
        fitTextToWidth(canvas, title, false, 150, 10, Paint.Align.CENTER, 512.0F);
        canvas.drawText(title, 256.0F, 300.0F);
        Sprite sprite = World.createRenderable(TextureRegistry.createFromBitmap((Bitmap) canvas.bitmap));
        notification.id = highlighted ? 1002 : 1001;
        notification.age = 0.0F;
        notification.lifetime = 3.0F;
        // The entry sits at the screen edge, right when highlighted and left otherwise, e.g.
        // aspect ratio 1.0 gives (0.6 * 0.5) - 0.04 = 0.26.
        float offset = (ScreenMetrics.aspectRatio - 0.4F) * 0.5F - 0.04F;
        notification.sceneObject = addButton(0.4F, 0.4F, 0.24999999F, !highlighted ? -offset : offset, -26.5F, 32, 0, sprite, true);
        activeNotifications.add(notification);
    }

    public static void refreshStatusTexture() {
        Canvas2 canvas = new Canvas2();
        // 1-3: game active, 4-5: game inactive
        int state;
        if (GameState.isActive() && !World.isTutorial) {
            if (World.isAltMode) {
                state = 3;
            } else if (World.hasMovingUnit()) {
                state = 2;
            } else {
                state = 1;
            }
        } else if (World.isAltMode) {
            state = 5;
        } else {
            state = 4;
        }

        // After the first call the cached sprite's own bitmap is redrawn and rebound, so repeated
        // refreshes never create a new renderable.
        Sprite icon = cachedIcon;
        if (icon == null) {
            canvas.setSize(128, 128);
        } else {
            canvas.setBitmap(icon.getTexture().getBitmap());
        }

        canvas.clear();
        Canvas2 button = loadCanvas(2131558436);
        Paint.Align align = Paint.Align.CENTER;
        Canvas2.setTextSize(56.0F, false, align);
        Canvas2.setColor(-16777216);
        switch (state) {
            case 1: {
                canvas.drawTintedBitmap((Bitmap) button.bitmap, 128, -11141291);
                canvas.drawText(Game.activity.getString(2131624090), 64.0F, 46.0F);
                canvas.drawText(Game.activity.getString(2131624409), 64.0F, 100.0F);
                break;
            }
            case 2: {
                canvas.drawBitmap((Bitmap) button.bitmap, 0, 0, 128, 128);
                canvas.drawText(Game.activity.getString(2131624090), 64.0F, 46.0F);
                canvas.drawText(Game.activity.getString(2131624409), 64.0F, 100.0F);
                break;
            }
            case 3: {
                canvas.drawTintedBitmap((Bitmap) button.bitmap, 128, -5592406);
                canvas.drawText(Game.activity.getString(2131624409), 64.0F, 46.0F);
                canvas.drawText(Game.activity.getString(2131624285), 64.0F, 96.0F);
                break;
            }
            case 4:
            case 5: {
                if (state == 4) {
                    canvas.drawTintedBitmap((Bitmap) button.bitmap, 128, -11141291);
                } else {
                    canvas.drawTintedBitmap((Bitmap) button.bitmap, 128, -3355648);
                }

                // The number is only drawn when rightId is positive, and the colour is set again
                // afterwards because the paint is shared through static Canvas2 state.
                if (GameState.rightId > 0) {
                    Canvas2.setColor(1426063360);
                    Canvas2.setTextSize(110.0F, true, align);
                    canvas.drawText(String.valueOf(GameState.rightId), 64.0F, 100.0F);
                    Canvas2.setColor(-1);
                }
                break;
            }
            default: {
                break;
            }
        }

        button.recycle();
        Sprite icon1 = cachedIcon;
        if (icon1 == null) {
            cachedIcon = World.createRenderable(TextureRegistry.createFromBitmap((Bitmap) canvas.bitmap));
        } else {
            icon1.getTexture().rebindTexture();
        }
    }

    public static void drawRankRows(ArrayList list, boolean showTime) {
        Canvas2 rowBackground = loadCanvas(2131558412);
        // Every row below is added with flags 69640, which contains the 0x10000 bit passed here,
        // as do the item cards from layoutItems.
        removeButtonsByFlags(65536);
        int size = list.size();
        // Rows are 0.2208 high and step down by 0.23, leaving a 0.0092 gap, e.g. the fifth row is
        // centred at 0.52 - 4 * 0.23 = -0.40.
        float y = 0.52F;
        for (int index = 0; index < size; index++) {
            RankEntry entry = (RankEntry) list.get(index);
            int id = index + 110;
            float screenWidth = World.screenWidth;
            Canvas2 row = new Canvas2();
            row.setSize(1024, 256);
            row.clear();
            row.drawBitmap((Bitmap) rowBackground.bitmap, 0, 0, 1024, 256);
            if (entry.topCount > 0) {
                row.drawBitmap((Bitmap) badgeCanvas.bitmap, 912, 32, 80, 80);
                Canvas2.setColor(-1);
                if (entry.topCount > 99) {
                    Canvas2.setTextSize(60, true, Paint.Align.CENTER);
                } else {
                    Canvas2.setTextSize(68, true, Paint.Align.CENTER);
                }

                row.drawText(String.valueOf(entry.topCount), 952, 92);
            }

            Canvas2.setColor(-16777216);
            String topText;
            // The eight-dash name is a placeholder replaced by a localized string, and a tag is
            // only prefixed when it is longer than one character.
            if (entry.topName.equals("--------")) {
                topText = Game.activity.getString(2131624227);
            } else if (entry.topTag.length() > 1) {
                topText = "(" + entry.topTag + ") " + entry.topName;
            } else {
                topText = entry.topName;
            }

            Paint.Align align = Paint.Align.RIGHT;
            float maxWidth = 700;
            fitTextToWidth(row, topText, true, 60, 4, align, maxWidth);
            float topBaseline = 92;
            row.drawText(topText, 892, topBaseline);
            // A zero lastSeen adds a parenthesized note on the left, and the elapsed time further
            // down is only drawn when lastSeen is positive.
            if (entry.lastSeen == 0L) {
                Canvas2.setTextSize(50, true, Paint.Align.LEFT);
                row.drawText("(" + Game.activity.getString(2131624291) + ")", 30, topBaseline);
            }

            String bottomText;
            if (entry.bottomName.equals("--------")) {
                bottomText = Game.activity.getString(2131624227);
            } else if (entry.bottomTag.length() > 1) {
                bottomText = "(" + entry.bottomTag + ") " + entry.bottomName;
            } else {
                bottomText = entry.bottomName;
            }

            fitTextToWidth(row, bottomText, true, 60, 4, Paint.Align.LEFT, maxWidth);
            float bottomBaseline = 200;
            row.drawText(bottomText, 32, bottomBaseline);
            if (entry.bottomCount > 0) {
                // The text width comes from the paint state left by fitTextToWidth, so the badge
                // follows the fitted text. The 52 is the 32 px left margin plus a 20 px gap, e.g.
                // 300 px of text puts the badge at x 352 and its number centred at 392.
                float badgeX = Canvas2.paint.measureText(bottomText) + 52;
                Canvas2.setColor(-1);
                row.drawBitmap((Bitmap) badgeCanvas.bitmap, (int) badgeX, 140, 80, 80);
                if (entry.bottomCount > 99) {
                    Canvas2.setTextSize(80, true, Paint.Align.CENTER);
                } else {
                    Canvas2.setTextSize(68, true, Paint.Align.CENTER);
                }

                // Centres the count inside the 80 px badge drawn at badgeX.
                float textX = 80 / 2.0F + badgeX;
                row.drawText(String.valueOf(entry.bottomCount), textX, bottomBaseline);
            }

            if (showTime && entry.lastSeen > 0L) {
                Canvas2.setColor(-16777216);
                Canvas2.setTextSize(50, false, align);
                StringBuilder builder = new StringBuilder().append(World.formatDuration(Clock.now() - entry.lastSeen, false)).append(" ");
                row.drawText(TextUtil.appendString(Game.activity, 2131624004, builder), 980, bottomBaseline);
            }

            addSprite(0.92F, 0.2208F, 0.0F, y, -2.5F, 69640, id, World.createRenderable(TextureRegistry.createFromBitmap((Bitmap) row.bitmap)), true);
            y -= 0.23F;
        }

        rowBackground.recycle();
    }

    /**
     * Same reuse as refreshStatusTexture: only the first call allocates a 256x128 canvas and a
     * sprite.
     */
    public static void refreshTimerTexture(long remainingMillis) {
        Canvas2 canvas = new Canvas2();
        Sprite label = cachedLabel;
        if (label == null) {
            canvas.setSize(256, 128);
        } else {
            canvas.setBitmap(label.getTexture().getBitmap());
        }

        canvas.clear();
        Canvas2 background = loadCanvas(2131558427);
        canvas.drawBitmap((Bitmap) background.bitmap, 0, 0, 256, 128);
        background.recycle();
        Canvas2.setTextSize(52.0F, true, Paint.Align.CENTER);
        Canvas2.resetPaint();
        canvas.drawText(Game.activity.getString(2131624325), 128.0F, 40.0F);
        Canvas2.setColor(-1);
        // round to whole seconds, never below zero
        int seconds = (int) ((remainingMillis + 500L) / 1000L);
        // Truncation toward zero already turns anything down to -1499 ms into 0; the clamp only
        // catches -1500 ms and below, e.g. -1600 gives (-1100 / 1000) = -1, shown as 0.
        int shownSeconds = seconds < 0 ? 0 : seconds;
        StringBuilder builder = new StringBuilder().append(shownSeconds).append(" ");
        canvas.drawText(TextUtil.appendString(Game.activity, 2131624346, builder), 128.0F, 100.0F);
        Sprite label1 = cachedLabel;
        if (label1 == null) {
            cachedLabel = World.createRenderable(TextureRegistry.createFromBitmap((Bitmap) canvas.bitmap));
        } else {
            label1.getTexture().rebindTexture();
        }
    }

    public static Sprite createLabelTexture(String text) {
        Canvas2 canvas = new Canvas2();
        canvas.setSize(64, 64);
        canvas.clear();
        Canvas2.resetPaint();
        // A maximum width of 58 leaves 3 px on each side of the 64 px texture.
        fitTextToWidth(canvas, text, false, 54, 4, Paint.Align.CENTER, 58.0F);
        canvas.drawText(text, 32.0F, 50.0F);
        return World.createRenderable(TextureRegistry.createFromBitmap((Bitmap) canvas.bitmap));
    }

    /**
     * Eight labels of width 0.25 fill two rows at y -0.12 and -0.185, with columns centred at
     * -0.375, -0.125, 0.125 and 0.375 across a width of 1.0.
     */
    public static void addToolbarButtons(int flags) {
        addSprite(1.0F, 0.138F, 0.0F, -0.1525F, -2.5F, flags, 0, World.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
        World.spawnPanelUnits(1);
        addSprite(0.25F, 0.0625F, -0.375F, -0.12F, -3.0F, flags, 30, createFlagLabel(1, true), true);
        addSprite(0.25F, 0.0625F, -0.125F, -0.12F, -3.0F, flags, 31, createFlagLabel(2, false), true);
        addSprite(0.25F, 0.0625F, 0.125F, -0.12F, -3.0F, flags, toKeyCode(16), createFlagLabel(16, false), true);
        addSprite(0.25F, 0.0625F, 0.375F, -0.12F, -3.0F, flags, toKeyCode(8), createFlagLabel(8, false), true);
        addSprite(0.25F, 0.0625F, -0.375F, -0.185F, -3.0F, flags, toKeyCode(128), createFlagLabel(128, false), true);
        addSprite(0.25F, 0.0625F, -0.125F, -0.185F, -3.0F, flags, 35, createFlagLabel(4, false), true);
        addSprite(0.25F, 0.0625F, 0.125F, -0.185F, -3.0F, flags, toKeyCode(32), createFlagLabel(32, false), true);
        addSprite(0.25F, 0.0625F, 0.375F, -0.185F, -3.0F, flags, toKeyCode(64), createFlagLabel(64, false), true);
    }

    public static void showEntry(int id, float lifetime, String text, int textColor, int flags) {
        ArrayList notifications = ActionDispatcher.activeNotifications;
        int size = notifications.size();
        // An id that is already showing is refreshed in place: its age restarts and its lifetime
        // is replaced, nothing moves, and the new text and flags are ignored.
        for (int search = 0; search < size; search++) {
            Notification existing = (Notification) notifications.get(search);
            if (existing.id == id) {
                existing.age = 0.0F;
                existing.lifetime = lifetime;
                existing.sceneObject.dirty = true;
                return;
            }
        }

        // push the existing regular entries down to make room for the new one
        for (int index = 0; index < size; index++) {
            Notification existing = (Notification) notifications.get(index);
            // Only ids below 100 are pushed down by 0.13 each time; title entries use 1001 and
            // 1002, so they keep their place.
            if (existing.id < 100) {
                SceneObject object = existing.sceneObject;
                object.position.y -= 0.13F;
                object.updateTransform();
            }
        }

        Notification notification = new Notification();
        notification.age = 0.0F;
        notification.lifetime = lifetime;
        notification.id = id;
        notification.sceneObject = addButton(0.88F, 0.11F, 0.0F, 0.41F, -28.0F, flags, 0, createTextButton(null, text, 512, 64, textColor, 40, Paint.Align.CENTER), true);
        notifications.add(notification);
    }

    public static void addLockedSlotIcons() {
        // Each marker is added at most once, found again by its id 40, 41 or 42, and only while
        // its refill count is positive and its unit exists. The world position is mapped to screen
        // space as (-x * 0.04, (y - 5.1) * 0.04), e.g. a unit at (10, 7.6) gives (-0.4, 0.1).
        if (Settings.getRefillCount(1, null) > 0 && findButtonById(40) == null) {
            CharacterState unit = World.findUnitByKind(3001);
            if (unit != null) {
                Vector3 position = unit.position;
                addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 40, slotMarker, false);
            }
        }

        if (Settings.getRefillCount(2, null) > 0 && findButtonById(41) == null) {
            CharacterState unit = World.findUnitByKind(3011);
            if (unit != null) {
                Vector3 position = unit.position;
                addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 41, slotMarker, false);
            }
        }

        if (Settings.getRefillCount(3, null) > 0 && findButtonById(42) == null) {
            CharacterState unit = World.findUnitByKind(3021);
            if (unit != null) {
                Vector3 position = unit.position;
                addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 42, slotMarker, false);
            }
        }
    }

    public static void layoutItems(int type, int start, int flags) {
        ArrayList list = Clock.getListByType(type);
        if (list == null) {
            return;
        }

        ActionDispatcher.chapterIndex = type;
        // A page holds at most 11 items. The end is clamped to the list size, e.g. start 22 with
        // 30 items shows indices 22 to 29. If start is past the end, nothing is added but
        // chapterIndex is still updated.
        int end = start + 11;
        if (end > list.size()) {
            end = list.size();
        }

        float y = 0.555F;
        for (int index = start; index < end; index++) {
            // coinSprite keeps the first card of the page and lastSprite ends up on the last one.
            // Step 0.14 from 0.555 puts an eleventh card at -0.845.
            SceneObject item = lastSprite = addSprite(0.96F, 0.12F, 0.0F, y, -2.5F, flags | 0x10000, index + 6000, createPlayerCard((ResourceCache) list.get(index)), true);
            if (index == start) {
                coinSprite = item;
            }

            y -= 0.14F;
        }
    }
}
