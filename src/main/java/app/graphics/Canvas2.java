/*
 * Wraps an ARGB bitmap and a Canvas that draws into it, with one static Paint shared by every
 * instance. create or setBitmap must be called before any draw, and after recycle both are null,
 * so later draws fail. Methods that change the paint for a single draw (the tint filter, the
 * outline stroke) put it back afterwards. setColor and setFont change it for every instance until
 * they are called again.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * A bitmap with a canvas drawing into it. All instances draw with the one shared paint, so text
 * size, colour and font set through the static setters stay until changed again.
 */
public final class Canvas2 {
  /** Shared by every Canvas2; GameRenderer gives it the game's font. */
  public static Paint paint = new Paint();

  /** The font paint had when selectSecondaryFont first switched it away. */
  private static Typeface primaryFont;

  public Bitmap bitmap;
  public Canvas canvas;

  public Canvas2() {}

  /** Draws into a new transparent w × h bitmap. */
  public final void create(int w, int h) {
    // ARGB_8888 gives the new bitmap an alpha channel, so untouched pixels stay transparent.
    setBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
  }

  /** Draws into an existing mutable bitmap, e.g. one a texture keeps. */
  public final void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    // A new Canvas is made for each bitmap because a Canvas stays tied to the bitmap it was
    // created with.
    this.canvas = new Canvas(bitmap);
  }

  /** Makes every pixel transparent. */
  public final void clear() {
    bitmap.eraseColor(Color.TRANSPARENT);
  }

  public final void drawBitmap(Bitmap source, int x, int y, int w, int h) {
    // The null source rectangle takes the whole source, which is stretched to fill w × h at (x,
    // y). For example, a 64×64 source drawn with w = 32 and h = 16 is squeezed unevenly.
    canvas.drawBitmap(source, null, new Rect(x, y, x + w, y + h), paint);
  }

  /** Draws source over the full height and the given width, multiplied by color. */
  public final void drawTintedBitmap(Bitmap source, int width, int color) {
    // MULTIPLY darkens each source pixel by color; white in color leaves the source unchanged.
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    // The destination height is this canvas's own bitmap height, so only the width is scaled by
    // the caller.
    canvas.drawBitmap(source, null, new Rect(0, 0, width, bitmap.getHeight()), paint);
    // The filter is removed at once because the paint is shared, and otherwise it would tint every
    // later draw on every instance.
    paint.setColorFilter(null);
  }

  public final void drawText(CharSequence text, float x, float y) {
    canvas.drawText(text, 0, text.length(), x, y, paint);
  }

  /** Draws only the outline of the text, strokeWidth wide, in the current colour. */
  public final void drawTextOutline(String text, float x, float y, float strokeWidth) {
    // Sets stroke style for this one draw only.
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    canvas.drawText(text, x, y, paint);
    // The style goes back to FILL and width 0 instead of the earlier values, so a stroke style set
    // before this call is not kept.
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(0.0F);
  }

  public final void resetColor() {
    paint.setColor(Color.BLACK);
  }

  /** Frees the bitmap; the Canvas2 must not be drawn with afterwards. */
  public final void recycle() {
    // The null check lets recycle be called twice without failing.
    if (bitmap != null) bitmap.recycle();
    bitmap = null;
    canvas = null;
  }

  public static void setColor(int color) {
    paint.setColor(color);
  }

  public static void setFont(float size, boolean bold, Paint.Align align) {
    paint.setTextSize(size);
    paint.setFakeBoldText(bold);
    paint.setTextAlign(align);
  }

  /** Back to plain filled black drawing; font, size, bold and alignment are kept. */
  public static void resetPaint() {
    // Style, stroke width, colour and filter are reset; text size, bold, alignment and typeface
    // stay as they were.
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(0.0F);
    paint.setColor(Color.BLACK);
    paint.setColorFilter(null);
  }

  /** The game's font (the one the paint was given). */
  public static void selectPrimaryFont() {
    // Until selectSecondaryFont has run once, primaryFont is null and the call changes nothing.
    if (primaryFont != null) paint.setTypeface(primaryFont);
  }

  /** The system's default font. */
  public static void selectSecondaryFont() {
    // Only the first switch records the font, so later calls never store the default font as the
    // primary one.
    if (primaryFont == null) primaryFont = paint.getTypeface();
    paint.setTypeface(Typeface.DEFAULT);
  }
}
