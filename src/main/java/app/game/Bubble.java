/*
 * Builds and animates one short-lived effect whose setup is chosen by ItemType.fromCode(type).
 * Codes 0 and 1 draw the value onto a new texture with a minus or plus sign, and other codes load
 * a cached icon, the shared ring texture or a transform. update moves phase toward and away from 1
 * from age and limit, but it never changes age itself. draw turns phase and position into matrices
 * held in Game's shared scratch slots, and dispose frees the number texture.
 */
package app.game;

import android.graphics.Color;
import android.graphics.Paint;

import app.render.Camera;
import app.render.Game;
import app.render.Model;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import app.render.Vector3;
import app.graphics.Canvas2;
import math.Matrix2;
import app.util.ItemType;

public final class Bubble {

    /**
     * Code handed to ItemType.fromCode to pick the constructor branch.
     */
    public final int type;

    /**
     * The constructor sets this only for code 12, to 1; codes 0 and 1 draw the constructor
     * argument instead.
     */
    public int value;

    /**
     * Number texture that drawNumber builds for codes 0 and 1; dispose releases it and sets it
     * back to null.
     */
    public Texture image = null;
	
    /**
     * Cached icon loaded for code 4 and codes 6 to 12; null for the others.
     */
    public Texture icon;
    
    /**
     * Per-bubble matrix that BattleManager.buildTransform fills for codes 4 and 13; draw passes it
     * to its multiply.
     */
    public final Matrix2 transform;

    /**
     * This is the pos argument itself, so changes the caller makes to that vector move the bubble.
     */
    public final Vector3 position;

    public Vector3 origin;

    public Vector3 target;

    public float depth;

    public boolean finished;

    /**
     * End time that update compares age against; the last 1/rate of it is the shrink ramp.
     */
    public float limit;

    /**
     * draw scales x and y by this, and update drives it.
     */
    public float phase;

    public float age;

    public float elapsed;
    
    public static Model quadModel;
    
    public static Model beamModel;
    
    public static Sprite quadSprite;
    
    public static Sprite beamSprite;

    public static Texture bubbleBitmap = null;

    public static Texture frameBitmap;

    /**
     * The first code-13 bubble creates this lazily, and all later ones share it.
     */
    public static Texture ringBitmap = null;

    /**
     * One-shot flag: the next constructor shortens limit and clears it.
     */
    public static boolean useBigScale = false;

    /**
     * The value argument reaches only drawNumber. mainOrigin is only read, except in code 12,
     * where the object itself becomes origin.
     */
    public Bubble(int type, Vector3 mainOrigin, Vector3 pos, int value) {
        this.type = type;
        this.position = pos;
        this.finished = false;
        this.age = 0.0f;
        this.depth = 0.0f;
        this.transform = new Matrix2(4);

        // Each code sets limit, the upper bound update compares age against. Codes 9 to 13
        // use 10000.
        switch (ItemType.fromCode(this.type)) {
        // Code 0 draws value with a minus sign over a frame canvas. The canvas can be recycled at
        // once because drawNumber has already copied its bitmap.
        case 0: {
            Canvas2 frame = ActionDispatcher.loadCanvas(2131558444);
            drawNumber(frame, value, false);
            frame.recycle();

            limit = 1.0f;
            phase = 0.0f;
            break;
        }
        // Same as code 0 but with a plus sign and a shorter limit.
        case 1: {
            Canvas2 frame = ActionDispatcher.loadCanvas(2131558447);
            drawNumber(frame, value, true);
            frame.recycle();

            limit = 0.7f;
            phase = 0.0f;
            break;
        }
        // Codes 2 and 3 set only limit, so phase keeps its default of 0.
        case 2:
        case 3:
            limit = 0.7f;
            break;
        case 4:
            limit = 0.2f;
            
            this.icon = ResourceCache.loadCached(2131558726);
            // Game.tempVector is shared scratch. z is zeroed so that only the xy offset from
            // mainOrigin to position is normalized, and the value normalize returns sizes the
            // transform.
            Game.tempVector.x = this.position.x - mainOrigin.x;
            Game.tempVector.y = this.position.y - mainOrigin.y;
            Game.tempVector.z = 0.0f;
            
            float uH = Game.tempVector.normalize();
            BattleManager.buildTransform(mainOrigin.x, mainOrigin.y, 0.0f, 0.0f, Camera.heading(), uH * 0.4f, uH, this.transform);
            break;
        case 5:
            this.limit = 1.0f;
            break;
        case 6:
            this.icon = ResourceCache.loadCached(2131558690);
            limit = 0.8f;
            break;
        case 7:
            this.icon = ResourceCache.loadCached(2131558656);
            limit = 0.8f;
            break;
        case 8:
            this.icon = ResourceCache.loadCached(2131558734);
            limit = 0.6f;
            phase = 0.0f;
            break;
        case 9:
        case 10:
            this.icon = ResourceCache.loadCached(2131558615);
            limit = 10000.0f;
            break;
        case 11:
            this.icon = ResourceCache.loadCached(2131558664);
            limit = 10000.0f;
            break;
        case 12:
            this.icon = ResourceCache.loadCached(2131558615);
            limit = 10000.0f;
        
            // origin shares the caller's vector, while target is a fresh vector filled from it and
            // raised 15 on y.
            this.origin = mainOrigin;
            this.target = new Vector3();
            this.target.copyFrom(mainOrigin);
            this.target.y += 15.0f;
            this.value = 1;
            break;
        case 13:
            this.limit = 10000.0f;
            this.phase = 0.7f;
            
            // Because ringBitmap is static, it is loaded once and reused.
            if (ringBitmap == null) {
                ringBitmap = TextureRegistry.createFromResource(2131558669);
            }
                
            BattleManager.buildTransform(pos.x, pos.y, 1.0f, 0.0f, 0.0f, this.phase, this.phase, this.transform);
            break;
        default:
            break;
        }

        // Example: a code 8 bubble built while the flag is set gets limit 0.6 * 0.3 = 0.18, and
        // the cleared flag leaves later bubbles unchanged.
        if (useBigScale) {
            this.limit *= 0.3f;
            useBigScale = false;
        }
    }

    /**
     * Overwrites the shared Game.vecC and Game.vecA matrices. The scale is phase times scale, and
     * offsetY shifts y only.
     */
    public final void draw(float scale, float offsetY) {
        Matrix2 m = Game.vecC;
        
        // Example: phase 0.5 with scale 2 gives an x and y scale of 1, and z stays 1.
        float ph = this.phase * scale;
        m.setScale(ph, ph, 1.0f);
        
        Matrix2 t = Game.vecA;
        t.setTranslation(this.position.x, this.position.y + offsetY, this.position.z);        
        m.multiply(t, this.transform);
    }

    /**
     * Allocates a fresh 256 by 256 canvas and a new texture each call. Font and colour go through
     * Canvas2's static setters and paint, so they are shared rather than per canvas.
     */
    public final void drawNumber(Canvas2 c, int value, boolean plus) {
        Canvas2 t = new Canvas2();
        t.create(256, 256);
        t.clear();

        // Copying c's bitmap here is what lets the constructor recycle c as soon as this returns.
        t.drawBitmap(c.bitmap, 0, 0, 256, 256);

        float textSize = 140.0f;
        Canvas2.setFont(textSize, true, Paint.Align.CENTER);
        Canvas2.setColor(Color.WHITE);

        String s = String.valueOf(value);
        // The black outline is drawn first and the white fill goes on the same spot, so the fill
        // sits on top.
        Canvas2.setColor(Color.BLACK);
        t.drawTextOutline(s, textSize, textSize + 40, 8.0f);

        Canvas2.setColor(Color.WHITE);
        t.drawText(s, textSize, textSize + 40);

        // This is measured before the font drops to 100, so numberWidth is the width of the
        // size-140 number just drawn.
        float numberWidth = Canvas2.paint.measureText(String.valueOf(value));
        textSize = 100.0f;
        Canvas2.setFont(textSize, true, Paint.Align.CENTER);

        // Example: a measured width of 80 gives startX = 110 - 40 = 70, on baseline 180, the same
        // as the number's 140 + 40.
        String sign = plus ? "+" : "-";
        // the sign sits left of the number text
        float startX = 110.0f - numberWidth * 0.5f;
        Canvas2.setColor(Color.BLACK);
        t.drawTextOutline(sign, startX, 180.0f, 8.0f);

        Canvas2.setColor(Color.WHITE);
        t.drawText(sign, startX, 180.0f);

        this.image = TextureRegistry.createFromBitmap(t.bitmap);
    }

    /**
     * Releases the number texture, as BattleManager.updateEffects does when a bubble ends. icon
     * and the shared textures are left alone.
     */
    public final void dispose() {
        if (this.image != null) {
            TextureRegistry.release(this.image);
            this.image = null;
        }
    }

    /**
     * Grows the phase at the start, shrinks it near the limit, and holds it at 1 in between.
     */
    public final void update(float rate) {
        // With rate 4, inv is 0.25. age under 0.25 grows phase by 4 times deltaTime, and above
        // limit minus 0.25 it shrinks. A rate of 0 makes inv infinite and the step 0.
        float inv = 1.0f / rate;
        
        float f = this.age;
        
        if (f < inv) {
            this.phase += rate * Game.deltaTime;
            
        } else {
            // Example: with limit 1.0 and rate 4, shrinking starts once age passes 0.75.
            if (f > limit - inv) {
                this.phase -= rate * Game.deltaTime;
                
            } else {
                // Setting phase to exactly 1 discards any overshoot left by the growth ramp.
                this.phase = 1.0f;
            }
        }
    }
}
