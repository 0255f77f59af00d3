package app.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import app.graphics.Canvas2;
import app.render.Game;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;

public abstract class Assets {
    public static int selectedIndex;
    public static BitmapCache bitmapCache;
    public static Sprite cachedItem;
    public static Texture coinBadge;
    public static Canvas2 sharedCanvas;
    public static Canvas2 highlightBackground;
    public static Canvas2 countBadge;
    public static float scaleFactor;
    public static int currentMode = 0;

    /**
     * Draws a 512x64 list row (background, optional count badge, title, subtitle and
     * optional secondary count). Reuses the given sprite's bitmap when one is passed.
     */
    public static Sprite renderRow(Sprite sprite, String str, String str2, int i, int i2, boolean z) {
        Canvas2 canvas2 = new Canvas2();
        if (sprite == null) {
            canvas2.createBlank(512, 64);
        } else {
            canvas2.setBitmap(sprite.getTexture().getBitmap());
        }
        // The reused bitmap still holds the previous row, so it must be cleared before anything is
        // drawn over it.
        canvas2.clear();
        if (z) {
            canvas2.drawBitmap((Bitmap) highlightBackground.bitmap, 0, 0, 512, 64);
        } else {
            Canvas2 background = loadCanvas(2131558426);
            canvas2.drawBitmap((Bitmap) background.bitmap, 0, 0, 512, 64);
            background.recycle();
        }
        if (i > 0) {
            // Color and text style are static, shared state, so each text step sets its own, and
            // 52 resets to black.
            Canvas2.setColor(-1);
            canvas2.drawBitmap((Bitmap) countBadge.bitmap, 456, 7, 50, 50);
            if (i > 99) {
                Canvas2.setTextStyle(40.0f, true, Paint.Align.CENTER);
            } else {
                Canvas2.setTextStyle(34.0f, true, Paint.Align.CENTER);
            }
            canvas2.drawText(String.valueOf(i), 480.0f, 42.0f);
        }
        Canvas2.setColor(-16777216);
        if (str.equals("--------")) {
            str = Game.activity.getString(2131624227);
        }
        Paint.Align align = Paint.Align.RIGHT;
        fitTextStyle(canvas2, str, true, 26, 2, align, 280.0f);
        // A subtitle of one character or none counts as absent: the title then sits at y=40,
        // otherwise at y=26 to leave room for the subtitle at y=52.
        if (str2.length() > 1) {
            canvas2.drawText(str, 446.0f, 26.0f);
        } else {
            canvas2.drawText(str, 446.0f, 40.0f);
        }
        if (str2.length() > 1) {
            fitTextStyle(canvas2, str2, false, 20, 2, align, 280.0f);
            canvas2.drawText(str2, 446.0f, 52.0f);
        }
        // The secondary count is hidden during the tutorial.
        if (i2 > 0 && !World.isTutorial) {
            Canvas2 icon = loadCanvas(2131558445);
            canvas2.drawBitmap((Bitmap) icon.bitmap, 144, 26, 30, 30);
            Canvas2.setTextStyle(26.0f, false, Paint.Align.LEFT);
            canvas2.drawText(String.valueOf(i2), 176, 50.0f);
            icon.recycle();
        }
        if (sprite == null) {
            return World.createRenderable(TextureRegistry.fromBitmap((Bitmap) canvas2.bitmap));
        }
        // Reuse path: the edited bitmap is refreshed in place and the same sprite is returned.
        sprite.getTexture().refresh();
        return sprite;
    }

    public static void showRowLabels(RowData rowData) {
        Canvas2 labelCanvas = loadCanvas(2131558432);
        // Drop the existing -8 and -9 objects first so labels never stack on repeated calls.
        removeObject(-8);
        removeObject(-9);
        addSceneObject(0.46f, 0.1058f, 0.0f, 0.16f, -3.0f, 524296, -8, createLabelSprite(labelCanvas, rowData.topText, rowData.topValue), true);
        addSceneObject(0.46f, 0.1058f, 0.0f, 0.04f, -3.0f, 524296, -9, createLabelSprite(labelCanvas, rowData.bottomText, rowData.bottomValue), true);
        labelCanvas.recycle();
    }
}
