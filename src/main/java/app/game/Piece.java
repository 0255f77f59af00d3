/*
 * Represents one game object in a battle: a unit on the board, a card shown face-up or in hand, or
 * a card item, with the branch chosen by ItemType.ordinal(kind). The constructor copies the given
 * Layout into stats. It then draws the card frame or card item face into textures with buildFrame
 * or buildCardFace, and paints small number faces from stats. updateState moves the piece along
 * the straight path set by startPath or moveTo and steps it through its strike, return and pop-up
 * states. tick animates the flag-driven pulses and draws through static models and skeleton nodes
 * that every piece shares. tick draws with transform, which only updateTransform refreshes, so
 * that call must come before tick for the frame's position and scale to show. takeHit, addAttack,
 * addKnives and addHealth change stats, redraw the matching face and start its animation flag.
 */
package app.game;

import game.Settings;
import math.Matrix2;
import app.graphics.Canvas2;
import app.util.ItemType;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import app.render.Camera;
import app.render.Game;
import app.render.Model;
import app.render.SkeletonNode;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import app.render.Vector3;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class Piece {
  /**
   * These nodes, sprites and models are static, so every piece draws through the same instances.
   * tick and updateRender therefore set each node's visibility, local matrix and material right
   * before drawing this piece, and nothing set for one piece can be relied on for the next.
   */
  public static SkeletonNode turnNode;
  public static float rotationScale;
  public static SkeletonNode flipDamageNode;
  public static SkeletonNode attackNode;
  public static SkeletonNode guardNode;
  public static Sprite spinSprite;
  public static Sprite effectSprite;
  public static SkeletonNode typeNode;
  public static SkeletonNode lifeNode;
  public static SkeletonNode damageNode;
  public static SkeletonNode twoMovesNode;
  public static SkeletonNode disabledNode;
  public static SkeletonNode freezeNode;
  public static SkeletonNode manaNode;
  public static SkeletonNode damageGuardNode;
  public static SkeletonNode shieldNode;
  public static SkeletonNode handLifeNode;
  public static SkeletonNode handDamageNode;
  public static SkeletonNode flipLifeNode;
  public static Sprite faceSprite;
  public static Sprite shadowSprite;
  public static Sprite glowSpriteB;
  public static Sprite glowSpriteA;
  public static Sprite glowSpriteC;
  public static Model handModel;
  public static Model flipModel;
  public static Model unitModel;
  public static Sprite bodySprite;
  /**
   * Background bitmaps that redrawFaceA to redrawFaceD copy into each number face before printing
   * the number.
   */
  public static Canvas2 faceFrameA;
  public static Canvas2 faceFrameB;
  public static Canvas2 faceFrameC;
  public static Canvas2 faceFrameD;
  /**
   * cardBackTexture is the background of every card item face and the front shown for raw kind 2.
   * The tierGlow textures go into faceSprite slot 1 and the tierEmblem textures into effectSprite,
   * chosen by gravity bits 0x1000, 0x2000 and 0x4000.
   */
  public static Texture cardBackTexture;
  public static Texture tierGlowTexA;
  public static Texture tierGlowTexB;
  public static Texture tierGlowTexC;
  public static Texture tierEmblemTexA;
  public static Texture tierEmblemTexB;
  public static Texture tierEmblemTexC;

/**
 * Textures owned by this piece: cardNodeA holds the frame built by buildFrame and cardNodeB the
 * card item face built by buildCardFace. Each rebuild releases the previous texture, and
 * releaseTextures frees both. bodyNode is loaded only for ordinal 0 and set on bodySprite in tick.
 */
public Texture cardNodeA;
public Texture cardNodeB;
public Texture bodyNode;

/**
 * advance rewrites x and y on every call. z is set separately by the lift in updateState's
 * branches or by moveTo.
 */
public final Vector3 position;
    /**
     * pivotA is the start point of the current path and pivotB the offset from start to end, so
     * advance places the piece at pivotA + pivotB * stateProgress. Both are null until startPath
     * or a snapped moveTo sets them, and advance needs them set.
     */
    public Vector3 pivotA;
    public Vector3 pivotB;
    public final int typeId;
    /**
     * colorIndex feeds cellCode and the return point from BattleManager.setSpawnOffset.
     */
    public int colorIndex;
    public final int kind;
    /**
     * state selects updateState's branch through ItemType.ordinal, and 1 is the value the branches
     * set when the piece comes to rest. stateProgress runs from 0 to 1 within one move.
     */
    public int state;
    public float stateProgress;
    /**
     * angle is in radians and is also passed to buildTransform for raw kinds 2 and 5. The sway
     * values are phases for the face, shield and knife pulses in tick, and the wobble values are
     * phases for the turn marker, twoMovesNode and disabledNode.
     */
    public float angle, swayA, swayB, swayC, swayD, wobbleA, wobbleB, wobbleC;
    public float scale, baseScale;
    /**
     * bounceTime drives the 0x10 bounce and the 0x40 grow-in. spinTime drives typeNode. glowA to
     * glowC fade between 0 and 1 with gravity bits. attackTimer adds up waiting time in
     * updateState.
     */
    public float spinTime, glowA, glowB, glowC, attackTimer, bounceTime;
    // Bitfield: 1=ease scale to baseScale, 2=face C bump, 4=face A bump,
    //           8=fade-out, 0x10=bounce, 0x20=popup flip, 0x40=grow-in,
    //           0x80=knife sway, 0x100=shield sway.
    public int flags;
    /**
     * level is the badge number on the frame, the number in the name for type ids below 10, the
     * round on card item 3032, and the damage passed to owner.takeHit when updateState's case 6
     * path ends.
     */
    public int level;
    /**
     * owner is the piece this one strikes or returns to in updateState. It must be set before the
     * case 1, 6 or 7 branches run.
     */
    public Piece owner;
    public final Matrix2 transform;
    /**
     * stats is this piece's own copy of the given Layout, and its fields carry game values.
     * addAttack changes marginTop, addHealth changes paddingBottom and paddingRight, and takeHit
     * lowers paddingBottom. minHeight counts knives and maxWidth shields, paddingLeft picks art
     * and labels, and gravity is a bitfield of abilities and effects.
     */
    public final Layout stats;
    /**
     * These stay true after the count falls to 0 until tick's shrink sway ends, so the icon can
     * animate away before it hides.
     */
    public boolean hasKnife, hasShield;
    /**
     * faceTexA is drawn by redrawFaceC, faceTexB by redrawFaceA, faceTexC by redrawFaceB and
     * faceTexD by redrawFaceD. Each is null until first drawn. After that, redraws paint into its
     * existing bitmap and reload it.
     */
    public Sprite faceTexA, faceTexB, faceTexC, faceTexD;
    /**
     * isSelected flips the sign of several offsets, the target of return paths and the turn tests
     * in cellCode and canAct. busy is cleared when the case 2 or case 6 path of updateState ends.
     */
    public boolean isSelected, busy = false;

/**
 * Starts at state 1 with scale 1 and no flags. The number faces are drawn last because they read
 * stats after the card item branch has zeroed or set its fields.
 */
public Piece(int typeId, int kind, int level, Layout data) {
  this.position = new Vector3();
  this.pivotA = null;
  this.pivotB = null;
  this.transform = new Matrix2(4);
  this.stats = new Layout();

  // A null data keeps the new Layout's own defaults in stats.
  if (data != null) {
    this.stats.copyFrom(data);
  }
  this.level = level;
  this.typeId = typeId;
  this.flags = 0; glowA = 0f; glowB = 0f; glowC = 0f;
  this.scale = 1.0f; this.baseScale = 1.0f;
  this.kind = kind;
  this.cardNodeA = null;
  this.cardNodeB = null;
  this.state = 1;
  // Ordinals 1 and 2 build the frame at full size and ordinal 3 at half size, since buildFrame's
  // argument divides every dimension.
  switch (ItemType.ordinal(kind)) {
    case 3:
      buildFrame(2);
      break;

    case 2:
      buildFrame(1);
      break;

    case 1: {
      buildFrame(1);
      // tick turns angle from π down to 0 at 3 rad per second once flag 0x20 is set, so the turn
      // takes about 1.05 s.
      this.angle = 3.141592f;
      this.scale = 1.4f;
      break;
    }

    case 0: {
      // In GameRenderer state 5 a new unit starts at scale 0 with the grow-in flag 0x40. tick then
      // raises scale along 1.2·sin to a 1.2 peak and settles it at 1.
      if (GameRenderer.state == 5) {
        this.scale = 0.0f;
        this.bounceTime = 0.0f;
        this.flags |= 0x40;
      }
      this.bodyNode = ResourceCache.loadKeyed(typeId);
      this.wobbleB = 0.0f; this.wobbleC = 0.0f; this.spinTime = 0.0f;
      break;
    }

    case 4: {
      // 3000-series card item
      this.stats.paddingLeft = 0;
      this.stats.paddingRight = 0;
      this.stats.paddingTop = 0;
      this.stats.paddingBottom = 0;
      this.stats.marginTop = 0;
      this.stats.marginLeft = 0;
      // With these zeroed, the card item's face A prints 0 and canAct fails on visibility.
      this.stats.visibility = 0;
      // gravity picks the glow texture in updateRender: 0x1000 uses tierGlowTexA, 0x2000 tierGlowTexB
      // and 0x4000 tierGlowTexC, while 0 keeps the default shader.
      switch (typeId) {
        case 3011:
        case 3012:
        case 3013:
          this.stats.gravity = 0x1000;
          break;
        case 3021:
        case 3022:
        case 3023:
          this.stats.gravity = 0x2000;
          break;
        case 3051:
          this.stats.gravity = 0x2000;
          break;
        case 3031:
        case 3032:
          this.stats.gravity = 0x4000;
          break;
        case 3052:
          this.stats.gravity = 0x4000;
          break;
        default:
          this.stats.gravity = 0;
      }
      buildCardFace();
      this.angle = 3.141592f;
      break;
    }
  }

  // Face C is drawn only for gravity 0x20, the bit that also shows lifeNode and the card life
  // nodes. Faces B and D are drawn only with knives or shields, so faceTexA, faceTexC and faceTexD
  // can stay null. Face A is drawn for every piece.
  if ((this.stats.gravity & 0x20) > 0) {
    redrawFaceC();
  }
  redrawFaceA();
  if (this.stats.minHeight > 0) {
    this.hasKnife = true;
    redrawFaceB();
  }
  if (this.stats.maxWidth > 0) {
    this.hasShield = true;
    redrawFaceD();
  }
}

    // ========================================================================
    // Shared helpers
    // ========================================================================

    /** Appends {@code extra} to {@code name}, with a separator when {@code name} is not empty. */
    public static String join(String name, String extra) {
        // An empty name gives just extra. Otherwise the result is name, the separator string, a
        // space, then extra.
        StringBuilder sb = new StringBuilder();
        if (name.length() > 0) {
            sb.append(name);
            sb.append(Game.activity.getString(2131624033));
            sb.append(" ");
        }
        sb.append(extra);
        return sb.toString();
    }

    /** Draws the round banner with the given number. */
    public static void drawRoundBanner(Canvas2 canvas, int round) {
        // Draws a 46-pixel band of backgroundImage at y 350, then white centred text made of one
        // resource string, the number and a second resource, wrapped by drawWrappedText.
        canvas.drawBitmap(ActionDispatcher.backgroundImage.bitmap, 0, 350, 256, 46);
        Canvas2.setColor(0xffffffff);
        Canvas2.setFont(80.0f / 2.0f, false, android.graphics.Paint.Align.CENTER);
        StringBuilder b = new StringBuilder();
        b.append(Game.activity.getString(2131624010)).append(" ").append(round).append(" ");
        String text = StringResources.appendResource(Game.activity, 2131624011, b);
        ActionDispatcher.drawWrappedText(canvas, text, 230, 128, 380, 40);
    }

    /** Draws the refill count and, when time remains, the remaining time. */
    public static void drawBonusPanel(Canvas2 canvas, int typeId) {
        // getRefillCount returns the count and writes a second value into remaining[0], hence the
        // one-element array. The count panel needs a positive count and the time panel a positive
        // remaining value, so both, either or neither may show.
        long[] remaining = new long[1];
        int count = Settings.getRefillCount(typeId, remaining);
        Canvas2.setColor(0xffffffff);
        if (count > 0) {
            canvas.drawBitmap(ActionDispatcher.backgroundImage.bitmap, 0, 42, 256, 90);
            Canvas2.setFont(80.0f / 2.0f, false, android.graphics.Paint.Align.CENTER);
            StringBuilder b = new StringBuilder();
            b.append(count).append(" ");
            String text = StringResources.appendResource(Game.activity, 2131623984, b);
            ActionDispatcher.drawWrappedText(canvas, text, 230, 128, 75, 40);
        }
        if (remaining[0] > 0) {
            canvas.drawBitmap(ActionDispatcher.backgroundImage.bitmap, 0, 297, 256, 92);
            Canvas2.setFont(90.0f / 2.0f, false, android.graphics.Paint.Align.CENTER);
            canvas.drawText(Game.activity.getString(2131624263), 256 / 2.0f, 660 / 2.0f);
            Canvas2.setFont(80.0f / 2.0f, false, android.graphics.Paint.Align.CENTER);
            canvas.drawText(BattleManager.formatDuration(remaining[0] + 500, true), 256 / 2.0f, 760 / 2.0f);
        }
    }

    /** Recomputes {@code transform} from the piece's current position and scale. */
    public final void updateTransform() {
        // Raw kinds 2 and 5 use BattleManager.buildTransform, which also takes angle. Other kinds
        // get only scale and translation, so angle has no effect on their transform.
        Vector3 p = this.position;
        if (this.kind == 2 || this.kind == 5) {
            BattleManager.buildTransform(p.x, p.y, p.z, this.angle, 0f, this.scale, this.scale, this.transform);
            return;
        }
        // Game.vecC and Game.vecA are shared scratch matrices and are overwritten on each call.
        Matrix2 s = Game.vecC;
        float scl = this.scale;
        s.setScale(scl, scl, 1.0f);
        Matrix2 t = Game.vecA;
        t.setTranslation(p.x, p.y, p.z);
        s.multiply(t, this.transform);
    }

    /**
     * Redraws face A (marginTop for kind 1, marginLeft otherwise).
     */
    public final void redrawFaceA() {
        // The first call creates a 128 by 128 bitmap. Later calls paint into the bitmap faceTexB
        // already holds, and the reload at the end pushes it to the texture.
        Canvas2 canvas = new Canvas2();
        if (faceTexB == null) canvas.create(128, 128);
        else canvas.setBitmap(faceTexB.getTexture().getBitmap());
        canvas.clear();
        canvas.drawBitmap(faceFrameA.bitmap, 0, 0, 128, 128);

        String text = (this.kind == 1)
                ? String.valueOf(this.stats.marginTop)
                : String.valueOf(this.stats.marginLeft);
        ActionDispatcher.fitTextSize(canvas, text, false, 100, 4, android.graphics.Paint.Align.CENTER, 124);
        Canvas2.setColor(0xff000000);
        // The number is drawn twice at the same spot: a black outline first, then the coloured
        // fill on top.
        canvas.drawTextOutline(text, 74f, 220f / 2f, 128f / 64f * 3f);

        if (this.kind == 1) {
            // For kind 1, marginTop is compared with marginLeft. For example, marginTop 3 against
            // marginLeft 5 gives yellow, and 5 against 3 gives green.
            int myBase = this.stats.marginTop;
            int oppBase = this.stats.marginLeft;
            if (myBase < oppBase) Canvas2.setColor(0xffffff00);       // below → yellow
            else if (myBase > oppBase) Canvas2.setColor(0xff00ff00);  // above → green
            else Canvas2.setColor(0xffffffff);                        // equal → white
        } else {
            Canvas2.setColor(0xffffffff);
        }
        canvas.drawText(text, 74f, 220f / 2f);

        if (this.faceTexB == null) {
            this.faceTexB = BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        } else {
            this.faceTexB.getTexture().reload();
        }
    }

    /**
     * Redraws face B (knife count).
     */
    public final void redrawFaceB() {
        // Same reuse pattern as redrawFaceA, with faceTexC. With exactly one knife only the frame
        // shows; a count of 3 prints 3.
        Canvas2 canvas = new Canvas2();
        if (faceTexC == null) canvas.create(128, 128);
        else canvas.setBitmap(faceTexC.getTexture().getBitmap());
        canvas.clear();
        canvas.drawBitmap(faceFrameB.bitmap, 0, 0, 128, 128);
        // The number is only shown for more than one knife.
        if (this.stats.minHeight > 1) {
            String text = String.valueOf(this.stats.minHeight);
            ActionDispatcher.fitTextSize(canvas, text, false, 100, 4, android.graphics.Paint.Align.CENTER, 124);
            Canvas2.setColor(0xff000000);
            canvas.drawTextOutline(text, 64f, 180f / 2f, 128f / 64f * 3f);
            Canvas2.setColor(0xffffffff);
            canvas.drawText(text, 64f, 180f / 2f);
        }
        if (faceTexC == null) {
            faceTexC = BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        } else {
            faceTexC.getTexture().reload();
        }
    }

    /**
     * Redraws face C (paddingBottom for kind 1, paddingTop otherwise).
     */
    public final void redrawFaceC() {
        Canvas2 canvas = new Canvas2();
        // The drawing goes into faceTexA, which tick shows on lifeNode and updateRender shows on
        // handLifeNode or flipLifeNode.
        if (faceTexA == null) canvas.create(128, 128);
        else canvas.setBitmap(faceTexA.getTexture().getBitmap());
        canvas.clear();
        // This frame is narrower, 64 wide at x 32, and is centred on x 64 like the text.
        canvas.drawBitmap(faceFrameC.bitmap, 32, 0, 64, 128);

        String text = (this.kind == 1)
                ? String.valueOf(this.stats.paddingBottom)
                : String.valueOf(this.stats.paddingTop);
        ActionDispatcher.fitTextSize(canvas, text, false, 100, 4, android.graphics.Paint.Align.CENTER, 124);
        Canvas2.setColor(0xff000000);
        canvas.drawTextOutline(text, 32f + 32f, 220f / 2f, 128f / 64f * 3f);

        if (this.kind == 1) {
            // Red wins whenever paddingBottom is below paddingRight; only otherwise are
            // paddingRight and paddingTop compared. Example: paddingBottom 5, paddingRight 5 and
            // paddingTop 4 give green, while paddingBottom 3 and paddingRight 5 give red whatever
            // paddingTop is.
            if (this.stats.paddingBottom < this.stats.paddingRight) {
                Canvas2.setColor(0xffff0000);
            } else if (this.stats.paddingRight < this.stats.paddingTop) {
                Canvas2.setColor(0xffffff00);
            } else if (this.stats.paddingRight > this.stats.paddingTop) {
                Canvas2.setColor(0xff00ff00);
            } else {
                Canvas2.setColor(0xffffffff);
            }
        } else {
            Canvas2.setColor(0xffffffff);
        }
        canvas.drawText(text, 32f + 32f, 220f / 2f);

        if (this.faceTexA == null) {
            this.faceTexA = BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        } else {
            this.faceTexA.getTexture().reload();
        }
    }

    /**
     * Redraws face D (shield count).
     */
    public final void redrawFaceD() {
        // Unlike face B, any positive shield count is printed, and the font fit uses 90 instead of
        // 100. At 0 only the frame is drawn.
        Canvas2 canvas = new Canvas2();
        if (faceTexD == null) canvas.create(128, 128);
        else canvas.setBitmap(faceTexD.getTexture().getBitmap());
        canvas.clear();
        canvas.drawBitmap(faceFrameD.bitmap, 0, 0, 128, 128);
        if (this.stats.maxWidth > 0) {
            String text = String.valueOf(this.stats.maxWidth);
            ActionDispatcher.fitTextSize(canvas, text, false, 90, 4, android.graphics.Paint.Align.CENTER, 124);
            Canvas2.setColor(0xff000000);
            canvas.drawTextOutline(text, 64f, 180f / 2f, 128f / 64f * 3f);
            Canvas2.setColor(0xffffffff);
            canvas.drawText(text, 64f, 180f / 2f);
        }
        if (faceTexD == null) {
            faceTexD = BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        } else {
            faceTexD.getTexture().reload();
        }
    }

    /**
     * Whether this idle piece on the active side can act.
     */
    public final boolean canAct() {
        // Needs all of: paddingBottom at least 1; marginTop at least 1 when gravity has 0x10;
        // isSelected equal to BattleManager.isAltMode; gravity 0x2 or 0x10; 0x20000 clear;
        // visibility above 0; state 1. The selection, 0x12 and visibility tests match the ones
        // tick uses to show turnNode.
        if (this.stats.paddingBottom < 1) return false;
        if ((this.stats.gravity & 0x10) > 0 && this.stats.marginTop < 1) return false;
        if (this.isSelected != BattleManager.isAltMode) return false;
        if ((this.stats.gravity & 0x12) <= 0) return false;
        if ((this.stats.gravity & 0x20000) != 0) return false;
        if (this.stats.visibility <= 0) return false;
        return this.state == 1;
    }

    /**
     * Adds {@code n} to {@code stats.marginTop} (not below 0) and bumps face A.
     */
    public final void addAttack(int n) {
        // Example: marginTop 2 with n = -5 gives -3, which is raised to 0. Zeroing swayC restarts
        // the flag 4 pulse of face A from its start, even if one was already running.
        this.stats.marginTop += n;
        if (this.stats.marginTop < 0) this.stats.marginTop = 0;
        redrawFaceA();
        this.swayC = 0f;
        this.flags |= 4;
    }

    /**
     * Adds {@code h} knives (not below 0) and starts the knife sway.
     */
    public final void addKnives(int h) {
        // first is true only when going from no knives to some. That starts swayD at 0, where
        // updateSway's scale is 0.2, so the face grows in. Later changes start at π/6, where the
        // scale is already 1.0, so they only pulse.
        boolean first = this.stats.minHeight == 0 && h > 0;
        this.stats.minHeight += h;
        if (this.stats.minHeight < 0) {
            this.stats.minHeight = 0;
        } else if (this.stats.minHeight > 0) {
            // addKnives only sets hasKnife; tick clears it after the shrink sway once minHeight is
            // 0.
            this.hasKnife = true;
        }
        redrawFaceB();
        if (first) {
            this.swayD = 0f;
        } else {
            this.swayD = 0.523598f;
        }
        this.flags |= 0x80;
    }

    /** Adds {@code h} to paddingBottom and paddingRight (each at least 1) and bumps face C. */
    public final void addHealth(int h) {
        // Both values are floored at 1, so this cannot bring a piece to 0. Example: paddingBottom
        // 2 with h = -4 gives -2, raised to 1. refreshFace redraws face C and starts its pulse.
        this.stats.paddingBottom += h;
        this.stats.paddingRight += h;
        if (this.stats.paddingBottom < 1) this.stats.paddingBottom = 1;
        if (this.stats.paddingRight < 1) this.stats.paddingRight = 1;
        refreshFace();
    }

    /** Releases the four face textures and both card textures. */
    public final void releaseTextures() {
        // The fields are nulled so later redraws create new bitmaps instead of painting into
        // released ones.
        if (this.faceTexA != null) {
            TextureRegistry.release(this.faceTexA.getTexture());
            this.faceTexA = null;
        }
        if (this.faceTexB != null) {
            TextureRegistry.release(this.faceTexB.getTexture());
            this.faceTexB = null;
        }
        if (this.faceTexC != null) {
            TextureRegistry.release(this.faceTexC.getTexture());
            this.faceTexC = null;
        }
        if (this.faceTexD != null) {
            TextureRegistry.release(this.faceTexD.getTexture());
            this.faceTexD = null;
        }
        // resetBody reads cardNodeA or cardNodeB directly, so it needs them present and cannot
        // follow this call for kinds that use them.
        if (this.cardNodeA != null) {
            this.cardNodeA.release();
            this.cardNodeA = null;
        }
        if (this.cardNodeB != null) {
            this.cardNodeB.release();
            this.cardNodeB = null;
        }
    }

  /** Advances the attack / return / move state machine. */
  public final void updateState() {
    // s and pos are aliases of stats and position, so writing through them changes this piece.
    int stateOrdinal = ItemType.ordinal(this.state);
    Layout s = this.stats;
    Vector3 pos = this.position;
    switch (stateOrdinal) {
      case 1:
        // Case 1 uses step = progress·20 + 2, so the move speeds up from 2 to 22 progress units
        // per second. On arrival the strike runs once, then a return path starts.
        if (advance(this.stateProgress * 20.0f + 2.0f)) {
          if (this.owner.stats.minHeight == 0) {
            int damage = s.marginTop;
            // Damage below 3 gives no shake; otherwise the amplitude is damage/10, so 12 gives
            // 1.2. The shake and the cheers run only when the owner has no knives.
            float strength = damage < 3 ? 0.0f : damage / 10.0f;
            BattleManager.isSwaying = true;
            BattleManager.swayPhase = 0.0f;
            BattleManager.swayAmplitude = strength;
            BattleManager.swayDamping = 6.0f;
            BattleManager.swayRate = 120.0f;
            boolean voicesOff = BattleManager.voicesOff;
            if (Settings.soundEnabled) {
              int hitSound;
              // Hit sounds step by damage: below 4, 4 to 5, 6 to 7, 8 to 11, and 12 to 14. From 15
              // up all tiers share impactSound6 and differ only in the cheer rotation.
              if (damage < 4) {
                hitSound = Settings.impactSound1;
              } else if (damage < 6) {
                hitSound = Settings.impactSound2;
              } else if (damage < 8) {
                hitSound = Settings.impactSound3;
              } else if (damage < 12) {
                hitSound = Settings.impactSound4;
              } else if (damage < 15) {
                hitSound = Settings.impactSound5;
                if (!voicesOff) {
                  int step = Settings.cheerStep1;
                  // Each cheerStep moves one place per hit, so repeated hits in the same tier play
                  // its sounds in turn. A step value outside the cycle plays nothing and stays
                  // unchanged.
                  if (step == 1) {
                    Settings.soundPool.play(Settings.cheerSound1, 0.6f, 0.6f, 1, 0, 1.0f);
                    Settings.cheerStep1 = 2;
                  } else if (step == 2) {
                    Settings.soundPool.play(Settings.cheerSound2, 0.6f, 0.6f, 1, 0, 1.0f);
                    Settings.cheerStep1 = 3;
                  } else if (step == 3) {
                    Settings.soundPool.play(Settings.cheerSound4, 0.5f, 0.5f, 1, 0, 1.0f);
                    Settings.cheerStep1 = 1;
                  }
                }
              } else if (damage < 18) {
                hitSound = Settings.impactSound6;
                if (!voicesOff) {
                  int step = Settings.cheerStep2;
                  if (step == 1) {
                    Settings.soundPool.play(Settings.cheerSound3, 0.8f, 0.8f, 1, 0, 1.0f);
                    Settings.cheerStep2 = 2;
                  } else if (step == 2) {
                    Settings.soundPool.play(Settings.cheerSound4, 0.8f, 0.8f, 1, 0, 1.0f);
                    Settings.cheerStep2 = 3;
                  } else if (step == 3) {
                    Settings.soundPool.play(Settings.cheerSound2, 0.9f, 0.9f, 1, 0, 1.0f);
                    Settings.cheerStep2 = 1;
                  }
                }
              } else if (damage < 21) {
                hitSound = Settings.impactSound6;
                if (!voicesOff) {
                  int step = Settings.cheerStep3;
                  if (step == 1) {
                    Settings.soundPool.play(Settings.cheerSound5, 0.8f, 0.8f, 1, 0, 1.0f);
                    Settings.cheerStep3 = 2;
                  } else if (step == 2) {
                    Settings.soundPool.play(Settings.cheerSound6, 0.8f, 0.8f, 1, 0, 1.0f);
                    Settings.cheerStep3 = 1;
                  }
                }
              } else if (damage < 25) {
                hitSound = Settings.impactSound6;
                if (!voicesOff) {
                  int step = Settings.cheerStep4;
                  if (step == 1) {
                    Settings.soundPool.play(Settings.cheerSound7, 0.8f, 0.8f, 1, 0, 1.0f);
                    Settings.cheerStep4 = 2;
                  } else if (step == 2) {
                    Settings.soundPool.play(Settings.cheerSound8, 0.8f, 0.8f, 1, 0, 1.0f);
                    Settings.cheerStep4 = 1;
                  }
                }
              } else {
                hitSound = Settings.impactSound6;
                if (!voicesOff) {
                  int step = Settings.cheerStep5;
                  if (step == 1) {
                    Settings.soundPool.play(Settings.cheerSound9, 1.0f, 1.0f, 1, 0, 1.0f);
                    Settings.cheerStep5 = 2;
                  } else if (step == 2) {
                    Settings.soundPool.play(Settings.cheerSound10, 1.0f, 1.0f, 1, 0, 1.0f);
                    Settings.cheerStep5 = 1;
                  }
                }
              }
              // The hit sound plays at SoundPool priority 2, above the cheers' priority 1.
              Settings.soundPool.play(hitSound, 1.0f, 1.0f, 2, 0, 1.0f);
            }
            if (s.minHeight > 0 && Settings.soundEnabled) {
              Settings.soundPool.play(Settings.knifeSound, 1.0f, 1.0f, 2, 0, 1.0f);
            }
          } else if (Settings.soundEnabled) {
            Settings.soundPool.play(Settings.knifeSound, 1.0f, 1.0f, 2, 0, 1.0f);
          }
          // owner.takeHit uses up one of the owner's knives instead of taking marginTop when the
          // owner has any.
          this.owner.takeHit(s.marginTop);
          int counter = this.owner.stats.marginTop;
          // Counter damage: the owner's marginTop is dealt back, but only to a piece with gravity
          // 0x20, the same bit takeHit checks.
          if (counter > 0 && (s.gravity & 0x20) > 0) {
            takeHit(counter);
          }
          Vector3 target = Game.tempVector;
          // setSpawnOffset writes the return point into the shared Game.tempVector, which is read
          // at once by startPath.
          BattleManager.setSpawnOffset(this.colorIndex, this.isSelected, target);
          startPath(pos.x, pos.y, target.x, target.y);
          // startPath sets state 6. Assigning 3 afterwards keeps the new path but picks the branch
          // that follows it.
          this.state = 3;
          return;
        }
        pos.z = this.stateProgress * 5.0f;
        return;
      case 2:
        // Case 2 slows down: the step falls from 16 to 1 as progress rises, and z drops from 5 to
        // 0 on the way in.
        if (advance((1.0f - this.stateProgress) * 15.0f + 1.0f)) {
          this.state = 1;
          this.busy = false;
          pos.z = 0.0f;
          // Reaching this point during the tutorial before step 72 jumps the tutorial to 72.
          if (Settings.tutorialActive && Settings.tutorialStep < 72) {
            Settings.startTutorial(72);
            Settings.advanceTutorial(null);
          }
          break;
        }
        pos.z = (1.0f - this.stateProgress) * 5.0f;
        return;
      case 3: {
        float progress = this.stateProgress;
        // The step is 2 at progress 0, 12 at 0.5 and back to 2 at 1, so this move eases in and
        // out.
        if (advance(progress < 0.5f ? progress * 20.0f + 2.0f : (1.0f - progress) * 20.0f + 2.0f)) {
          this.attackTimer = 0.0f;
          this.state = 8;
          return;
        }
        pos.z = this.stateProgress * 5.0f;
        return;
      }
      case 4:
      case 5:
        // advance(8) ends after about 0.125 s of deltaTime. In state 5, scale follows progress
        // from 0.5 toward 1.7.
        if (advance(8.0f)) {
          this.state = 1;
        }
        if (this.state == 5) {
          this.scale = this.stateProgress * 1.2f + 0.5f;
          return;
        }
        break;
      case 6:
        // On arrival the owner takes level as damage, this piece starts fading out under flag 8,
        // and its paddingBottom is set to 0.
        if (advance(this.stateProgress * 20.0f + 2.0f)) {
          this.owner.takeHit(this.level);
          this.flags |= 8;
          this.state = 1;
          this.busy = false;
          s.paddingBottom = 0;
          return;
        }
        pos.z = this.stateProgress * 5.0f;
        return;
      case 7:
        // Waits until 0.2 s of deltaTime has added up, then heads for the owner's current
        // position.
        if ((this.attackTimer += Game.deltaTime) > 0.2f) {
          Vector3 target = this.owner.position;
          startPath(pos.x, pos.y, target.x, target.y);
          this.state = 2;
          BattleManager.clearPhasedFlags();
          return;
        }
        break;
      case 8:
        // advance(3) takes about a third of a second while scale grows from 0.3 to 1.4. Setting
        // flag 0x20 starts tick's turn of angle and makes isIdle true.
        if (advance(3.0f)) {
          this.flags |= 0x20;
          Settings.playSoundOnce(Settings.sound497);
          this.state = 10;
        }
        this.scale = this.stateProgress * 1.1f + 0.3f;
        return;
      case 9:
        // Waits for isIdle, then resets attackTimer for the next branch.
        if (isIdle()) {
          this.attackTimer = 0.0f;
          this.state = 11;
          return;
        }
        break;
      case 10:
        // attackTimer is not reset here, so it counts on from its last reset. The path heads for x
        // 0 and y 31 or -31, depending on isSelected.
        if ((this.attackTimer += Game.deltaTime) > 1.5f) {
          startPath(pos.x, pos.y, 0.0f, this.isSelected ? 31.0f : -31.0f);
          this.state = 12;
          return;
        }
        break;
      case 11:
        // advance(5) finishes after about 0.2 s.
        if (advance(5.0f)) {
          this.state = 1;
          return;
        }
        break;
      default:
        break;
    }
  }

  /** Draws the face of a 3000-series card item into {@code cardNodeB}. */
  public final void buildCardFace() {
    // The card face is 256 by 512; type ids not listed get only the cardBackTexture background.
    Canvas2 canvas = new Canvas2();
    canvas.create(256, 512);
    // Every card item starts from cardBackTexture. The switch then draws only on top of it, and an
    // unlisted type keeps the plain background.
    canvas.drawBitmap(cardBackTexture.getBitmap(), 0, 0, 256, 512);
    int type = this.typeId;
    switch (type) {
      case 3031:
        drawRoundBanner(canvas, 2);
        break;
      case 3032:
        drawRoundBanner(canvas, this.level);
        break;
      case 3041: {
        int amount = this.level;
        canvas.drawBitmap(ActionDispatcher.backgroundImage.bitmap, 0, 350, 256, 46);
        Canvas2.paint.setColor(-6897);
        Canvas2.setFont(80.0f / 2.0f, false, Paint.Align.CENTER);
        StringBuilder b = new StringBuilder();
        StringResources.appendResourceWithSuffix(Game.activity, 2131624010, b, " ");
        StringBuilder withAmount = b.append(ActionDispatcher.numberFormat.format(amount)).append(" ");
        ActionDispatcher.drawWrappedText(canvas, StringResources.appendResource(Game.activity, 2131624012, withAmount), 230, 128, 380, 40);
        break;
      }
      case 3051:
      case 3052:
        canvas.drawBitmap(ActionDispatcher.backgroundImage.bitmap, 0, 17, 256, 100);
        canvas.drawBitmap(ActionDispatcher.backgroundImage.bitmap, 0, 305, 256, 90);
        Canvas2.setColor(0xffffffff);
        Canvas2.setFont(80.0f / 2.0f, false, Paint.Align.CENTER);
        if (type == 3051) {
          canvas.drawText(Game.activity.getString(2131624374), 256.0f / 2.0f, 100.0f / 2.0f);
          canvas.drawText(Game.activity.getString(2131624373), 256.0f / 2.0f, 200.0f / 2.0f);
          ActionDispatcher.drawWrappedText(canvas, Game.activity.getString(2131624372), 230, 128, 338, 40);
        } else {
          canvas.drawText(Game.activity.getString(2131624376), 256.0f / 2.0f, 100.0f / 2.0f);
          canvas.drawText(Game.activity.getString(2131624374), 256.0f / 2.0f, 200.0f / 2.0f);
          ActionDispatcher.drawWrappedText(canvas, Game.activity.getString(2131624375), 230, 128, 338, 40);
        }
        break;
      case 3001:
        drawBonusPanel(canvas, 1);
        break;
      case 3002:
        drawRoundBanner(canvas, 5);
        break;
      case 3003:
        drawRoundBanner(canvas, 20);
        break;
      case 3011:
        drawBonusPanel(canvas, 2);
        break;
      case 3012:
        drawRoundBanner(canvas, 4);
        break;
      case 3013:
        drawRoundBanner(canvas, 16);
        break;
      case 3021:
        drawBonusPanel(canvas, 3);
        break;
      case 3022:
        drawRoundBanner(canvas, 3);
        break;
      case 3023:
        drawRoundBanner(canvas, 12);
        break;
      default:
        break;
    }
    // The old texture is released before it is replaced. The bitmap is loaded into the new texture
    // before canvas.recycle frees it, so these steps cannot be reordered.
    if (this.cardNodeB != null) this.cardNodeB.release();
    Texture texture = new Texture();
    this.cardNodeB = texture;
    texture.keepBitmaps = false;
    texture.loadBitmap(canvas.bitmap);
    canvas.recycle();
  }

  /** Draws the card frame into {@code cardNodeA}; {@code count} is the bitmap sample size. */
  public final void buildFrame(int count) {
    // count divides every size and coordinate with integer division. count 1 gives a 512 by 1024
    // frame; count 2 gives 256 by 512, where x 40 becomes 20. The same count is the decode sample
    // size, so the picture arrives at the matching scale.
    int paddingLeft = this.stats.paddingLeft;
    Canvas2 frame = new Canvas2();
    int sw = 512 / count;
    int sh = 1024 / count;
    frame.create(sw, sh);
    frame.drawBitmap(ActionDispatcher.backgroundSprite.bitmap, 0, 0, sw, sh);
    int tex = this.typeId;

    // Type art keyed by stats.paddingLeft.
    Canvas2 newTex;
    // paddingLeft 8 and 32 draw a Bubble bitmap directly. 16 and 128 choose between two art
    // canvases by whether typeId is above 2300. An unlisted value draws no art.
    switch (paddingLeft) {
      case 0:
      case 2:
        newTex = ActionDispatcher.loadCanvas(2131558448);
        break;
      case 1:
        newTex = ActionDispatcher.loadCanvas(2131558449);
        break;
      case 4:
        newTex = ActionDispatcher.loadCanvas(2131558411);
        break;
      case 8:
        frame.drawBitmap(Bubble.frameBitmap.getBitmap(), 40 / count, 2 / count, 432 / count, 432 / count);
        newTex = null;
        break;
      case 16:
      case 128:
        if (tex > 2300) {
          newTex = ActionDispatcher.loadCanvas(2131558441);
        } else {
          newTex = ActionDispatcher.loadCanvas(2131558454);
        }
        break;
      case 32:
        frame.drawBitmap(Bubble.bubbleBitmap.getBitmap(), 40 / count, 2 / count, 432 / count, 432 / count);
        newTex = null;
        break;
      case 64:
        newTex = ActionDispatcher.loadCanvas(2131558443);
        break;
      default:
        newTex = null;
        break;
    }

    // Only canvases loaded by the switch are drawn and recycled here. The Bubble bitmaps of cases
    // 8 and 32 leave newTex null and are not recycled.
    if (newTex != null) {
      frame.drawBitmap(newTex.bitmap, 40 / count, 2 / count, 432 / count, 432 / count);
      newTex.recycle();
    }

    // ── picture from the raw texture resource ──────
    Bitmap picture = null;
    // The picture comes from the raw resource that ResourceCache maps to typeId.
    InputStream stream = Game.activity.getResources().openRawResource(ResourceCache.resourceIdFor(tex));
    try {
      // Layout: 16 bytes whose first 15 must match the magic, then 16 bytes holding the version
      // int at 0, a float at 8 that is read and discarded, and the format int at 12. A bad magic,
      // a newer version, another format or an IOException leaves picture null, and the frame keeps
      // only what was drawn above.
      byte[] header = new byte[20];
      stream.read(header, 0, 16);
      // Check the "IS Texture File" magic.
      int matched = 0;
      while (matched < 15 && header[matched] == "IS Texture File".charAt(matched)) {
        matched++;
      }
      if (matched < 15) {
        stream.close();
      } else {
        stream.read(header, 0, 16);
        // version must be <= 1
        if (Game.readInt(header, 0) > 1) {
          stream.close();
        } else {
          ByteBuffer headerBuffer = ByteBuffer.wrap(header).order(ByteOrder.nativeOrder());
          ((Buffer) headerBuffer).position(8);
          headerBuffer.getFloat();
          int format = Game.readInt(header, 12);

          // ---- Load as Bitmap at 1/count subsampling ----------------------
          BitmapFactory.Options options = Texture.decodeOptions;
          options.inScaled = false;
          options.inSampleSize = count;
          if (format == 1) {
            // Format 1 continues with a 4-byte length and that many bytes. Texture.unmask is run
            // over them before BitmapFactory decodes them.
            stream.read(header, 0, 4);
            int len = Game.readInt(header, 0);
            byte[] imageBytes = new byte[len];
            stream.read(imageBytes, 0, len);
            stream.close();
            Texture.unmask(imageBytes, len);
            picture = BitmapFactory.decodeByteArray(imageBytes, 0, len, options);
            stream.close();
          } else {
            stream.close();
          }
        }
      }
    } catch (IOException e) {
      picture = null;
    }
    // The picture fills the same 432-pixel square as the art, then its bitmap is recycled.
    if (picture != null) {
      frame.drawBitmap(picture, 40 / count, 2 / count, 432 / count, 432 / count);
      picture.recycle();
    }

    // ── level badge ──
    if (this.level <= 1 || tex <= 10) {
      // Levels 0 and 1, and any level when typeId is 10 or less, skip the x-number badge. Only
      // level 0 draws the banner: one bold line on screen 0x40000, two lines on other screens.
      // Level 1 draws none.
      if (this.level == 0) {
        frame.drawBitmap(ActionDispatcher.bannerCanvas.bitmap, 4 / count, 0, 160 / count, 160 / count);
        if (ActionDispatcher.currentScreen == 0x40000) {
          Canvas2.setColor(0xff000000);
          Canvas2.setFont(70.0f / count, true, Paint.Align.CENTER);
          frame.drawText(Game.activity.getString(2131624282), 80.0f / count, 100.0f / count);
        } else {
          Canvas2.setColor(0xff000000);
          Canvas2.setFont(90.0f / count, false, Paint.Align.CENTER);
          frame.drawText(Game.activity.getString(2131624091), 80.0f / count, 66.0f / count);
          String secondLine = Game.activity.getString(2131624092);
          frame.drawText(secondLine, 80.0f / count, 120.0f / count);
        }
      }
    } else {
      // Example at count 1 with level 150: the x is drawn at 24, and the number starts at 18 plus
      // the width of x measured at size 60. It uses size 90 because the level is above 99.
      frame.drawBitmap(ActionDispatcher.bannerCanvas.bitmap, 4 / count, 0, 160 / count, 160 / count);

      Canvas2.setColor(0xff000000);
      Canvas2.setFont(60.0f / count, false, Paint.Align.LEFT);
      float cross = 24.0f / count;
      float baselineY = 110.0f / count;
      frame.drawText("x", cross, baselineY);
      float xAdvance = Canvas2.paint.measureText("x");
      float size = this.level > 99 ? 90.0f : 100.0f;
      Canvas2.setFont(size / count, false, Paint.Align.LEFT);
      frame.drawText(String.valueOf(this.level), 18.0f / count + xAdvance, baselineY);
    }

    // ── lower panel ────
    frame.drawBitmap(ActionDispatcher.bgCanvas.bitmap, 0, 390 / count, sw, 530 / count);

    // White is the name colour; fitTextSize below only picks the font size.
    Canvas2.setColor(0xffffffff);

  String name;
  // Type ids below 10 show the formatted level followed by a resource string. Larger ids are
  // checked against one resource id, then specific type ids, then the table. An unlisted id gives
  // an empty name, and the name panel is skipped.
  if (tex < 10) {
    StringBuilder b = new StringBuilder();
    b.append(ActionDispatcher.numberFormat.format(this.level)).append(" ");
    name = StringResources.appendResource(Game.activity, 2131624031, b);
  } else {
    int nameTexture = ResourceCache.resourceIdFor(tex);
    if (nameTexture == 2131558733) {
      name = Game.activity.getString(2131624468);
    } else if (tex == 1051) {
      name = Game.activity.getString(2131623997);
    } else if (tex == 1500) {
      name = Game.activity.getString(2131624141);
    } else if (tex == 2022) {
      name = Game.activity.getString(2131624371);
    } else {
      switch (tex) {
        case 121: name = Game.activity.getString(2131624188); break;
        case 122: name = Game.activity.getString(2131624366); break;
        case 123: name = Game.activity.getString(2131624485); break;
        case 124: name = Game.activity.getString(2131624386); break;
        case 125: name = Game.activity.getString(2131624368); break;
        case 126: name = Game.activity.getString(2131624334); break;
        case 132:
        case 524:
        case 1025:
          name = Game.activity.getString(2131624262);
          break;
        case 133: name = Game.activity.getString(2131624143); break;
        case 134:
        case 300:
        case 301:
        case 302:
          name = Game.activity.getString(2131624481);
          break;
        case 135: name = Game.activity.getString(2131624252); break;
        case 136: name = Game.activity.getString(2131624058); break;
        case 137: name = Game.activity.getString(2131624484); break;
        case 138: name = Game.activity.getString(2131624032); break;
        case 139: name = Game.activity.getString(2131624477); break;
        case 140: name = Game.activity.getString(2131624354); break;
        case 141: name = Game.activity.getString(2131624139); break;
        case 142: name = Game.activity.getString(2131623985); break;
        case 501: name = Game.activity.getString(2131624492); break;
        case 502: name = Game.activity.getString(2131624359); break;
        case 503: name = Game.activity.getString(2131624127); break;
        case 504: name = Game.activity.getString(2131624364); break;
        case 505: name = Game.activity.getString(2131624177); break;
        case 506: name = Game.activity.getString(2131624107); break;
        case 507: name = Game.activity.getString(2131624129); break;
        case 508: name = Game.activity.getString(2131624182); break;
        case 509: name = Game.activity.getString(2131623971); break;
        case 510: name = Game.activity.getString(2131623979); break;
        case 511: name = Game.activity.getString(2131624178); break;
        case 512: name = Game.activity.getString(2131624342); break;
        case 513: name = Game.activity.getString(2131624117); break;
        case 514: name = Game.activity.getString(2131624006); break;
        case 515: name = Game.activity.getString(2131623977); break;
        case 516: name = Game.activity.getString(2131624223); break;
        case 517: name = Game.activity.getString(2131624228); break;
        case 518: name = Game.activity.getString(2131623994); break;
        case 519: name = Game.activity.getString(2131623992); break;
        case 520: name = Game.activity.getString(2131624315); break;
        case 521: name = Game.activity.getString(2131624275); break;
        case 522: name = Game.activity.getString(2131624135); break;
        case 523: name = Game.activity.getString(2131624124); break;
        case 525: name = Game.activity.getString(2131624119); break;
        case 526: name = Game.activity.getString(2131624489); break;
        case 527: name = Game.activity.getString(2131624067); break;
        case 528: name = Game.activity.getString(2131624088); break;
        case 529: name = Game.activity.getString(2131624396); break;
        case 530: name = Game.activity.getString(2131624005); break;
        case 531: name = Game.activity.getString(2131624369); break;
        case 532: name = Game.activity.getString(2131624126); break;
        case 533: name = Game.activity.getString(2131624304); break;
        case 534: name = Game.activity.getString(2131624123); break;
        case 535: name = Game.activity.getString(2131624336); break;
        case 536: name = Game.activity.getString(2131624362); break;
        case 537: name = Game.activity.getString(2131624185); break;
        case 538: name = Game.activity.getString(2131624070); break;
        case 539: name = Game.activity.getString(2131624181); break;
        case 540: name = Game.activity.getString(2131624393); break;
        case 541: name = Game.activity.getString(2131624491); break;
        case 542: name = Game.activity.getString(2131624339); break;
        case 543: name = Game.activity.getString(2131624218); break;
        case 544: name = Game.activity.getString(2131624186); break;
        case 545: name = Game.activity.getString(2131624179); break;
        case 546: name = Game.activity.getString(2131624344); break;
        case 547: name = Game.activity.getString(2131624103); break;
        case 548: name = Game.activity.getString(2131624403); break;
        case 549: name = Game.activity.getString(2131623982); break;
        case 550: name = Game.activity.getString(2131624256); break;
        case 551: name = Game.activity.getString(2131624101); break;
        case 552: name = Game.activity.getString(2131624391); break;
        case 1001: name = Game.activity.getString(2131624361); break;
        case 1002: name = Game.activity.getString(2131624191); break;
        case 1003: name = Game.activity.getString(2131623990); break;
        case 1004: name = Game.activity.getString(2131624392); break;
        case 1005: name = Game.activity.getString(2131623969); break;
        case 1006: name = Game.activity.getString(2131624137); break;
        case 1007: name = Game.activity.getString(2131624128); break;
        case 1008: name = Game.activity.getString(2131623995); break;
        case 1009: name = Game.activity.getString(2131624224); break;
        case 1010: name = Game.activity.getString(2131624350); break;
        case 1011: name = Game.activity.getString(2131624486); break;
        case 1012: name = Game.activity.getString(2131624394); break;
        case 1013: name = Game.activity.getString(2131624102); break;
        case 1014: name = Game.activity.getString(2131624356); break;
        case 1015: name = Game.activity.getString(2131624283); break;
        case 1016: name = Game.activity.getString(2131624229); break;
        case 1017: name = Game.activity.getString(2131624216); break;
        case 1018: name = Game.activity.getString(2131624338); break;
        case 1019: name = Game.activity.getString(2131624002); break;
        case 1020: name = Game.activity.getString(2131624349); break;
        case 1021: name = Game.activity.getString(2131624231); break;
        case 1022: name = Game.activity.getString(2131624225); break;
        case 1023: name = Game.activity.getString(2131624132); break;
        case 1024: name = Game.activity.getString(2131624395); break;
        case 1026: name = Game.activity.getString(2131624331); break;
        case 1027: name = Game.activity.getString(2131624134); break;
        case 1028: name = Game.activity.getString(2131624358); break;
        case 1029: name = Game.activity.getString(2131624303); break;
        case 1030: name = Game.activity.getString(2131624111); break;
        case 1031: name = Game.activity.getString(2131624130); break;
        case 1032: name = Game.activity.getString(2131624184); break;
        case 1033: name = Game.activity.getString(2131624284); break;
        case 1034: name = Game.activity.getString(2131624337); break;
        case 1035: name = Game.activity.getString(2131624055); break;
        case 1036: name = Game.activity.getString(2131624476); break;
        case 1037: name = Game.activity.getString(2131623991); break;
        case 1038: name = Game.activity.getString(2131624104); break;
        case 1039: name = Game.activity.getString(2131623986); break;
        case 1040: name = Game.activity.getString(2131624305); break;
        case 1041: name = Game.activity.getString(2131623987); break;
        case 1042: name = Game.activity.getString(2131623996); break;
        case 1043: name = Game.activity.getString(2131624355); break;
        case 1044: name = Game.activity.getString(2131623978); break;
        case 1045: name = Game.activity.getString(2131624138); break;
        case 1046: name = Game.activity.getString(2131623981); break;
        case 1047: name = Game.activity.getString(2131624212); break;
        case 2001: name = Game.activity.getString(2131624176); break;
        case 2002: name = Game.activity.getString(2131624340); break;
        case 2003: name = Game.activity.getString(2131624357); break;
        case 2004: name = Game.activity.getString(2131624100); break;
        case 2005: name = Game.activity.getString(2131624066); break;
        case 2006: name = Game.activity.getString(2131624487); break;
        case 2007: name = Game.activity.getString(2131624180); break;
        case 2008: name = Game.activity.getString(2131624190); break;
        case 2009: name = Game.activity.getString(2131624064); break;
        case 2010: name = Game.activity.getString(2131624370); break;
        case 2011: name = Game.activity.getString(2131624192); break;
        case 2012: name = Game.activity.getString(2131624118); break;
        case 2013: name = Game.activity.getString(2131624065); break;
        case 2014: name = Game.activity.getString(2131624009); break;
        case 2015: name = Game.activity.getString(2131624000); break;
        case 2016: name = Game.activity.getString(2131624287); break;
        case 2017: name = Game.activity.getString(2131624289); break;
        case 2018: name = Game.activity.getString(2131624183); break;
        case 2019: name = Game.activity.getString(2131623970); break;
        case 2020: name = Game.activity.getString(2131624054); break;
        case 2301: name = Game.activity.getString(2131624363); break;
        case 2302: name = Game.activity.getString(2131624068); break;
        case 2303: name = Game.activity.getString(2131624131); break;
        case 2304: name = Game.activity.getString(2131624260); break;
        case 2305: name = Game.activity.getString(2131624106); break;
        case 2306: name = Game.activity.getString(2131623988); break;
        case 2307: name = Game.activity.getString(2131624290); break;
        default:
          name = "";
          break;
      }
    }
  }
    // The name panel is drawn only for a non-empty name, fitted to 460/count wide.
    if (name.length() > 0) {
      frame.drawBitmap(
          ActionDispatcher.frameCanvas.bitmap, 4 / count, 348 / count, 504 / count, 120 / count);
      float maxW = 460.0f / count;
      ActionDispatcher.fitTextSize(frame, name, false, 60 / count, 2 / count, Paint.Align.CENTER, maxW);
      frame.drawText(name, 256.0f / count, 410.0f / count);
    }

    // ── type label (pos(0,800) sized (512,110)) ──────
    if (this.stats.paddingLeft != 0x80) {
      // The label is skipped for paddingLeft 0x80. A type id below 10 overrides the paddingLeft
      // choice, and an unlisted paddingLeft draws an empty label on the band.
      String elem;
      if (tex < 10) elem = Game.activity.getString(2131624031);
      else if (this.stats.paddingLeft == 1) elem = Game.activity.getString(2131624187);
      else if (this.stats.paddingLeft == 2) elem = Game.activity.getString(2131624133);
      else if (this.stats.paddingLeft == 4) elem = Game.activity.getString(2131623999);
      else if (this.stats.paddingLeft == 8) elem = Game.activity.getString(2131624087);
      else if (this.stats.paddingLeft == 0x10) elem = Game.activity.getString(2131624365);
      else if (this.stats.paddingLeft == 0x20) elem = Game.activity.getString(2131624378);
      else if (this.stats.paddingLeft == 0x40) elem = Game.activity.getString(2131624051);
      else elem = "";

      frame.drawBitmap(ActionDispatcher.bodyCanvas.bitmap, 0, 800 / count, sw, 110 / count);
      float maxW = 460.0f / count;
      ActionDispatcher.fitTextSize(frame, elem, false, 70 / count, 2 / count, Paint.Align.CENTER, maxW);
      Canvas2.setColor(0xff000000);
      frame.drawTextOutline(elem, 256.0f / count, 870.0f / count, 4.0f / count);
      Canvas2.setColor(0xffffffff);
      frame.drawText(elem, 256.0f / count, 870.0f / count);
    }

    // ── ability line built from the gravity flags ──────────────
    int subLines = 0;
    // Skipped for paddingLeft 0x20 unless gravity has 0x10000, and in that case only one fixed
    // string is shown.
    if (this.stats.paddingLeft != 0x20 || (this.stats.gravity & 0x10000) > 0) {
    String sub;
    if (this.stats.paddingLeft == 0x20) {
    sub = Game.activity.getString(2131624326);
    } else {
      int f = this.stats.gravity;
      // abilityId is minWidth without its low 8 bits, so 0x0305 gives 3. It is looked up in
      // GameClient.abilityTexts, and an unmatched id adds an empty entry.
      int abilityId = this.stats.minWidth >> 8;
      sub = "";
      // Parts are added in the order 0x10, 8, 2, cleared 0x20, 1, 0x40, 4, 0x400, 0x10000, joined
      // by join. Example: gravity 0x28 adds the bit 8 string and, since 0x20 is set, nothing for
      // that bit, giving a single entry.
      if ((f & 0x10) > 0) {
    StringBuilder builder = new StringBuilder("");
    sub = StringResources.appendResource(Game.activity, 2131623983, builder);
      }
      if ((f & 8) > 0) {
    sub = join(sub, Game.activity.getString(2131624062));
      }
      if ((f & 2) > 0) {
      ArrayList<StringEntry> list = GameClient.abilityTexts;
      int size = list.size();
      String match = "";
      for (int i = 0; i < size; i++) {
        StringEntry entry = list.get(i);
        if (entry.id == abilityId) {
          match = entry.text;
          break;
        }
      }
      sub = join(sub, match);
      }
      // This part is added when the bit is clear, unlike the others, so any piece without 0x20
      // gets it.
      if ((f & 0x20) == 0) {
      sub = join(sub, Game.activity.getString(2131624145));
      }
      if ((f & 1) > 0) {
      sub = join(sub, Game.activity.getString(2131624379));
      }
      if ((f & 0x40) > 0) {
      sub = join(sub, Game.activity.getString(2131623936));
      }
      if ((f & 4) > 0) {
      sub = join(sub, Game.activity.getString(2131624114));
      }
      if ((f & 0x400) > 0) {
      sub = join(sub, Game.activity.getString(2131624280));
      }
      if ((f & 0x10000) > 0) {
      sub = join(sub, Game.activity.getString(2131624326));
      }
    }
    if (sub.length() > 0) {
      int maxW = 470 / count;
      Canvas2.setFont(60.0f / count, true, Paint.Align.CENTER);
      Canvas2.setColor(0xff000000);
      // The value drawWrappedText returns is kept as subLines and used as a line count to push the
      // description down.
      subLines = ActionDispatcher.drawWrappedText(frame, sub, maxW, 256 / count, 500 / count, 64 / count);
    }
    }

    // ── description, placed below the ability lines ─
    String desc;
    if (tex < 10) {
    desc = Game.activity.getString(2131624030);
    } else {
    desc = "";
    // A card description is found by matching entry.id to the type id; the first match wins, and
    // no match leaves desc empty.
    ArrayList<StringEntry> descList = GameClient.cardDescriptions;
    int descCount = descList.size();
      for (int i = 0; i < descCount; i++) {
        StringEntry entry = descList.get(i);
        if (entry.id == tex) {
          desc = entry.text;
          break;
        }
      }
    }
    if (desc.length() > 0) {
      int w = 470 / count;
      int lineStep = 64 / count;
      // Long text, or medium text under more than one ability line, uses size 60 with a step
      // 6/count smaller: 58 at count 1 and 29 at count 2. The start moves down one step per
      // ability line; count 1 with two lines and short text starts at 510 + 2·64 = 638.
      if (desc.length() > 70 || (subLines > 1 && desc.length() > 60)) {
    Canvas2.setFont(60.0f / count, false, Paint.Align.CENTER);
    lineStep -= (6 / count);
      } else {
    Canvas2.setFont(64.0f / count, false, Paint.Align.CENTER);
      }
      Canvas2.setColor(0xff000000);
      ActionDispatcher.drawWrappedText(
          frame, desc, w, 256 / count, 510 / count + subLines * lineStep, lineStep);
    }

    // Same order as in buildCardFace: release the old texture, load the new bitmap, then recycle
    // the canvas.
    if (this.cardNodeA != null) this.cardNodeA.release();
    Texture texture = new Texture();
    this.cardNodeA = texture;
    texture.keepBitmaps = false;
    texture.loadBitmap(frame.bitmap);
    frame.recycle();
  }

  /**
   * Zeroes paddingBottom and starts the flag 8 fade-out, after which tick sets gravity 0x80 and
   * stops drawing the unit. paddingLeft 0x20 adds Bubble effects 3 and 4 at the piece. Any other
   * value adds Bubble 7 and plays the type's effect.
   */
  public final void queueSpawn() {
      this.stats.paddingBottom = 0;
      this.flags |= 8;
      int side = this.stats.paddingLeft;
      Vector3 pos = this.position;
      if (side == 0x20) {
          Bubble spin = new Bubble(3, null, pos, 0);
          Bubble counterSpin = new Bubble(4, null, pos, 0);
          BattleManager.effects.add(spin);
          BattleManager.effects.add(counterSpin);
          // Type 1024 gives both spin effects a limit of 2.5.
          if (this.typeId == 1024) {
              spin.limit = 2.5f;
              counterSpin.limit = 2.5f;
          }
      } else {
          BattleManager.effects.add(new Bubble(7, null, pos, 0));
          Settings.playEffectFor(this.stats.paddingLeft, this.typeId);
      }
  }

  /**
   * Scale is sin(swayD)·1.6 + 0.2: 0.2 at 0, 1.8 at π/2, 1.0 at 5π/6 and 0.2 at π. tick stops at
   * 5π/6 while knives remain, which leaves scale at 1. With no knives left it runs on to π, so the
   * face shrinks away. The whole local matrix of the shared damageGuardNode is overwritten.
   */
  public final void updateSway() {
    float f = swayD;
    float theta = (float) Math.sin(f);
    float thetaScaled = theta * 1.6f;
    thetaScaled += 0.2f;
    Matrix2 damageGuardLocal = damageGuardNode.local;
    Camera.setTranslateScale(0f, 1f, -1f,
        thetaScaled, thetaScaled, damageGuardLocal);
  }

  /**
   * The 2302 sound plays before any check, so it sounds even when the hit is ignored. A hit is
   * ignored when paddingBottom is already 0 or less, when gravity has 0x8000, or when gravity
   * lacks 0x20.
   */
  public final void takeHit(int damage) {
      if (Settings.soundEnabled && this.typeId == 2302)
          Settings.playSound(Settings.unitSound2302);

      if (this.stats.paddingBottom <= 0) return;
      if ((this.stats.gravity & 0x8000) != 0) return;
      if ((this.stats.gravity & 0x20) == 0) return;

      // One knife absorbs the whole hit, whatever damage is, and paddingBottom is left
      // untouched.
      if (this.stats.minHeight > 0) {
          // A knife is used up instead.
          addKnives(-1);
      } else {
          // paddingBottom is not clamped here and can drop below 0; 3 minus 5 gives -2. The Bubble
          // 1 effect carries the damage amount.
          this.stats.paddingBottom -= damage;
          BattleManager.effects.add(new Bubble(1, null, this.position, damage));
          refreshFace();
      }
  }

  /**
   * When snapped, the piece is placed at (x, y, 12) with a path to (0, 8), or to (0, -8) when side
   * is set, since pivotB holds end minus start. Example: x 5, y 3, side false gives pivotB (-5,
   * 5), so advance ends at (0, 8). z stays 12 because advance writes only x and y. Without snapped
   * the piece jumps to (x, y, 0) at scale 1.5.
   */
  public final void moveTo(float x, float y, boolean side, boolean snapped) {
      Vector3 pos = this.position;
      if (snapped) {
          float sgn = side ? -8.0f : 8.0f;
          this.pivotB = new Vector3(-x, sgn - y, 12.0f);
          this.pivotA = new Vector3(x, y, 12.0f);
          pos.copyFrom(this.pivotA);
          this.stateProgress = 0;
          this.scale = 0.5f;
          this.state = 5;
      } else {
          pos.set(x, y, 0.0f);
          this.scale = 1.5f;
      }
  }

  /**
   * Same curve as updateSway, driven by swayB at 10 rad per second and written over the shared
   * shieldNode's local matrix.
   */
  public final void updateSwayB() {
    float f = swayB;
    float theta = (float) Math.sin(f);
    float thetaScaled = theta * 1.6f;
    thetaScaled += 0.2f;
    Matrix2 shieldLocal = shieldNode.local;
    Camera.setTranslateScale(0f, 2.3f, -0.8f,
        thetaScaled, thetaScaled, shieldLocal);
  }

  /**
   * Existing pivot vectors are reused and only a null one is allocated. Example from (2, 3) to (6,
   * -1): pivotA becomes (2, 3, 0) and pivotB (4, -4, 0). Callers in updateState overwrite the
   * state 6 set here to choose the branch that follows.
   */
  public final void startPath(float sx, float sy, float ex, float ey) {
    Vector3 pw = this.pivotB;
    if (pw == null) {
      this.pivotB = new Vector3(ex - sx, ey - sy, 0.0f);
    } else {
      pw.set(ex - sx, ey - sy, 0.0f);
    }
    Vector3 pt = this.pivotA;
    if (pt == null) {
      this.pivotA = new Vector3(sx, sy, 0.0f);
    } else {
      pt.set(sx, sy, 0.0f);
    }
    this.stateProgress = 0;
    this.state = 6;
  }

  /**
   * True while flag 0x20 is set or once angle is below π/2. A card resting at π without the flag
   * is not idle.
   */
  public final boolean isIdle() {
    return (this.flags & 0x20) > 0 || this.angle < 1.570796f;
  }

  /**
   * stateProgress grows by deltaTime·step and is clamped to 1; the call that reaches 1 returns
   * true. Example: deltaTime 0.016 and step 8 add 0.128 per call and finish on the eighth call. At
   * progress 1 the position is exactly pivotA + pivotB, the end point.
   */
  public final boolean advance(float step) {
    float progress = this.stateProgress;
    float stepped = Game.deltaTime * step;
    progress += stepped;
    this.stateProgress = progress;

    boolean done = false;
    if (this.stateProgress > 1.0f) {
      this.stateProgress = 1.0f;
      done = true;
    }

    Vector3 a = this.pivotA;
    float ax = a.x;
    Vector3 b = this.pivotB;
    float bx = b.x;
    float offsetX = bx * this.stateProgress;

    Vector3 position = this.position;
    position.x = ax + offsetX;

    float ay = a.y;
    float by = b.y;
    float offsetY = by * this.stateProgress;
    position.y = ay + offsetY;

    return done;
  }

    public final void refreshFace() {
        // The drawing lands in faceTexA, which lifeNode shows, and flag 2 pulses lifeNode for
        // about 0.22 s.
        redrawFaceC();
        // Zeroing swayA restarts the pulse from scale 1 even if one is already under way.
        this.swayA = 0f;
        this.flags |= 2;
    }

    /**
     * Returns {@code colorIndex}, with 16 added depending on the side and the current turn.
     */
public final int cellCode() {
  // Bit 16 is set when isSelected matches whether the left slot's player has the turn. For
  // colorIndex 3 on the left player's turn, a selected piece gives 19 and an unselected one gives
  // 3. A colorIndex that already has bit 16 keeps it.
  if (PlayerTurns.currentId == PlayerTurns.leftSlot.playerId) {
    return this.isSelected ? this.colorIndex | 16 : this.colorIndex;
  } else {
    return this.isSelected ? this.colorIndex : this.colorIndex | 16;
  }
}

  /**
   * mipCount and textureHandles are cleared before the rebuild, so the release inside buildFrame
   * or buildCardFace runs on a texture with no handles. The texture for the kind must exist.
   * Ordinal 0 and unlisted ordinals are left untouched.
   */
  public final void resetBody() {
    switch (ItemType.ordinal(this.kind)) {
      case 1:
      case 2:
          this.cardNodeA.mipCount = 0;
          this.cardNodeA.textureHandles = null;
          buildFrame(1);
          break;
      case 4:
          this.cardNodeB.mipCount = 0;
          this.cardNodeB.textureHandles = null;
          buildCardFace();
          break;
      case 3:
          this.cardNodeA.mipCount = 0;
          this.cardNodeA.textureHandles = null;
          buildFrame(2);
          break;
    }
  }

  /**
   * Ordinal 0 animates and draws a unit. Ordinals 1 and 4 run the angle turn and draw with
   * updateRender(true). Ordinals 2 and 3 draw with updateRender(false). Any other ordinal draws
   * nothing.
   */
  public final void tick() {
      boolean isObjective;

      switch (ItemType.ordinal(this.kind)) {
        case 0: {
          Layout s = this.stats;
          int gravity = s.gravity;

          // Faded-out units are not drawn.
          if ((gravity & 0x80) > 0) break;

          this.turnNode.visible = (gravity & 0x12) > 0 && s.visibility > 0
              && this.isSelected == BattleManager.isAltMode;
          this.guardNode.visible = (gravity & 8) > 0;
          this.attackNode.visible = (gravity & 0x10) > 0 && s.marginTop > 0;
          // lifeNode and damageNode are reset every frame, so a finished pulse leaves no scale
          // behind. shieldNode and damageGuardNode are reset only while their sway is off, because
          // updateSwayB and updateSway rewrite them whole.
          this.turnNode.local.setIdentity();
          this.lifeNode.local.setIdentity();
          this.damageNode.local.setIdentity();
          // The turn marker breathes between 1.25 and 1.35 as wobbleA advances 4 rad per second.
          if (this.turnNode.visible) {
            this.wobbleA += Game.deltaTime * 4.0f;
            float theta = (float) Math.sin(this.wobbleA);
            theta *= 0.05f;
            theta += 1.3f;
            this.turnNode.local.setScale(theta, theta, 1.0f);
          }

          // Only one scale animation runs per frame: the 0x10 bounce wins over flag 1 easing,
          // which wins over the 0x40 grow-in. The bounce lasts π/15, about 0.21 s, and peaks at
          // 1.2.
          if ((0x10 & this.flags) > 0) {
            this.bounceTime += Game.deltaTime * 15.0f;
            if (this.bounceTime > 3.141592f) {
              this.flags &= 0xffffffef;
              this.scale = 1.0f;
            } else {
              this.scale = (float) Math.sin(this.bounceTime) * 0.2f + 1.0f;
            }
          } else if ((this.flags & 1) > 0) {
            // Easing moves scale 4 per second toward baseScale from either side and clears flag 1
            // on arrival. Going from 1.5 to 1.0 takes 0.125 s.
            float m = this.baseScale;
            if (this.scale > m) {
              this.scale -= Game.deltaTime * 4.0f;
              if (this.scale < m) {
                this.scale = m;
                this.flags &= ~1;
              }
            } else {
              this.scale += Game.deltaTime * 4.0f;
              if (this.scale > m) {
                this.scale = m;
                this.flags &= ~1;
              }
            }
          } else if ((this.flags & 0x40) > 0) {
            // Grow-in passes 1.2 at π/2 and ends once 1.2·sin drops below 1, near bounceTime 2.16,
            // about 0.43 s in. Scale then snaps to 1.
            this.bounceTime += Game.deltaTime * 5.0f;
            if (this.bounceTime > 1.570796f && this.scale < 1.0f) {
              this.flags &= 0xffffffbf;
              this.scale = 1.0f;
            } else {
              this.scale = (float) Math.sin(this.bounceTime) * 1.2f;
            }
          }
          // A face pulse scales its node by 1 + sin of the phase, peaking at 2 halfway. After π
          // the flag clears, and the identity reset earlier in tick returns the node to normal
          // size.
          if ((0x2 & this.flags) > 0) {
            this.swayA += Game.deltaTime * 14.0f;
            if (this.swayA > 3.141592f) {
              this.flags &= 0xfffffffd;
            } else {
              float t = (float) Math.sin(this.swayA) + 1.0f;
              Camera.setTranslateScale(2.2f, 2.0f,
                  -0.5f, t, t,
                  this.lifeNode.local);
            }
          }
          if ((0x4 & this.flags) > 0) {
            this.swayC += Game.deltaTime * 14.0f;
            if (this.swayC > 3.141592f) {
              this.flags &= 0xfffffffb;
            } else {
              float t = 1f + (float) Math.sin(this.swayC);
              Camera.setTranslateScale(-2.2f, 2.0f,
                  -0.5f, t, t,
                  this.damageNode.local);
            }
          }
          // The shield sway advances 10 rad per second. Past 5π/6 (scale 1.0) it stops if shields
          // remain. With none left it keeps shrinking until π, then clears the flag and hasShield
          // so shieldNode hides.
          if ((0x100 & this.flags) > 0) {
            this.swayB += Game.deltaTime * 10.0f;
            if (this.swayB > 2.617993f) {
              if (s.maxWidth == 0) {
                updateSwayB();
                if (this.swayB > 3.141592f) {
                  this.flags &= 0xfffffeff;
                  this.hasShield = false;
                }
              } else {
                this.flags &= 0xfffffeff;
              }
            } else {
              updateSwayB();
            }
          } else {
            this.shieldNode.local.setIdentity();
          }
          // Same scheme for knives at 12 rad per second, ending with hasKnife cleared when
          // minHeight is 0.
          if ((0x80 & this.flags) > 0) {
            this.swayD += Game.deltaTime * 12.0f;
            if (this.swayD > 2.617993f) {
              if (s.minHeight == 0) {
                updateSway();
                if (this.swayD > 3.141592f) {
                  this.flags &= 0xffffff7f;
                  this.hasKnife = false;
                }
              } else {
                this.flags &= 0xffffff7f;
              }
            } else {
              updateSway();
            }
          } else {
            this.damageGuardNode.local.setIdentity();
          }
          // The fade-out shrinks 12 per second, so from scale 1 it ends in about 0.075 s. The
          // gravity 0x80 it sets makes later tick calls skip this unit.
          if ((0x8 & this.flags) > 0) {
            this.scale -= Game.deltaTime * 12.0f;
            if (this.scale < 0.1f) {
              this.scale = 0f;
              this.flags &= 0xfffffff7;
              s.gravity |= 0x80;
            }
          }
          if ((0x40 & s.gravity) > 0) {
            this.wobbleB += Game.deltaTime * 7.0f;
            this.twoMovesNode.local.rotateZ(wobbleB);
          }
          // disabledNode spins while glowC is above 0.05, using the glowC value from before this
          // frame's update below.
          if (this.glowC > 0.05f) {
            this.wobbleC -= Game.deltaTime * 3.0f;
            this.disabledNode.local.rotateZ(wobbleC);
          }
          int tierBits = s.gravity;
          // 0x1000 or 0x2000 pulses typeNode between 1.0 and 1.6; 0x4000 alone spins it.
          if ((0x3000 & tierBits) > 0) {
            this.spinTime += Game.deltaTime * 1.4f;
            float t = (float) Math.sin(this.spinTime);
            t *= 0.3f;
            t += 1.3f;
            this.typeNode.local.setScale(t, t, 1.0f);
          } else if ((0x4000 & tierBits) > 0) {
            this.spinTime += Game.deltaTime * 0.3f;
            this.typeNode.local.rotateY(this.spinTime);
          }
          this.lifeNode.visible = (0x20 & s.gravity) > 0;
          if (this.lifeNode.visible) {
            // renderItems is a one-slot scratch array. Each shown node gets this piece's face
            // texture just before the draw because the nodes are shared.
            BattleManager.renderItems[0] = this.faceTexA;
            this.lifeNode.shape.assignMaterials(BattleManager.renderItems, 0);
          }
          this.damageNode.visible = s.marginTop > 0;
          if (this.damageNode.visible) {
            BattleManager.renderItems[0] = this.faceTexB;
            this.damageNode.shape.assignMaterials(BattleManager.renderItems, 0);
          }
          this.shieldNode.visible = this.hasShield;
          if (this.shieldNode.visible) {
            BattleManager.renderItems[0] = this.faceTexD;
            this.shieldNode.shape.assignMaterials(BattleManager.renderItems, 0);
          }
          this.damageGuardNode.visible = this.hasKnife;
          if (this.damageGuardNode.visible) {
            BattleManager.renderItems[0] = this.faceTexC;
            this.damageGuardNode.shape.assignMaterials(BattleManager.renderItems, 0);
          }
          int currentGravity = s.gravity;
          // Each glow rises toward 1 while its gravity bit is set and falls toward 0 otherwise.
          // Its node shows above 0.05, and the value goes into the sprite's first uniform. With
          // 0x8000 set, glowA reaches 1 after 0.2 s; once the bit clears, it falls below 0.05
          // after about 0.32 s.
          if ((0x8000 & currentGravity) > 0) {
            this.glowA += Game.deltaTime * 5.0f;
            if (this.glowA > 1.0f) {
              this.glowA = 1.0f;
            }
          } else {
            this.glowA -= Game.deltaTime * 3.0f;
            if (this.glowA < 0f) {
              this.glowA = 0f;
            }
          }
          this.freezeNode.visible = this.glowA > 0.05f;
          this.glowSpriteA.uniforms[0] = this.glowA;
          if ((0x20000 & currentGravity) > 0) {
            this.glowB += Game.deltaTime * 7.0f;
            if (this.glowB > 1f) {
              this.glowB = 1.0f;
            }
          } else {
            this.glowB -= Game.deltaTime * 3.0f;
            if (this.glowB < 0f) {
              this.glowB = 0f;
            }
          }
          this.manaNode.visible = this.glowB > 0.05f;
          this.glowSpriteB.uniforms[0] = this.glowB;
          this.twoMovesNode.visible = (0x40 & currentGravity) > 0;
          // 0xc0000 covers two bits, and either one raises glowC.
          if ((0xc0000 & currentGravity) > 0) {
            this.glowC += Game.deltaTime * 5.0f;
            if (this.glowC > 1f) {
              this.glowC = 1.0f;
            }
          } else {
            this.glowC -= Game.deltaTime * 2.0f;
            if (this.glowC < 0f) {
              this.glowC = 0f;
            }
          }
          this.glowSpriteC.uniforms[0] = this.glowC;
          this.disabledNode.visible = this.glowC > 0.05f;
          this.typeNode.visible = (0x7000 & currentGravity) > 0;
          // Uses the same 0x1000, 0x2000, 0x4000 priority as updateRender. With none of these bits
          // the texture is left as it was, but typeNode is hidden.
          if ((0x1000 & currentGravity) > 0) {
            this.effectSprite.setTexture(0, tierEmblemTexA);
          } else if ((0x2000 & currentGravity) > 0) {
            this.effectSprite.setTexture(0, tierEmblemTexB);
          } else if ((0x4000 & currentGravity) > 0) {
            this.effectSprite.setTexture(0, tierEmblemTexC);
          }
          // bodySprite and unitModel are shared, so the body texture is set for this piece right
          // before the draw, which uses the transform from updateTransform.
          this.bodySprite.setTexture(0, this.bodyNode);
          this.unitModel.draw(this.transform);
          break;
        }
        case 1:
        case 4:
          // Flag 0x20 turns angle down at 3 rad per second and is cleared at 0. If playerState is
          // not enabled at that moment, the tutorial advances with this piece.
          if ((0x20 & this.flags) > 0) {
            this.angle -= Game.deltaTime * 3.0f;
            if (this.angle < 0) {
              this.angle = 0f;
              this.flags &= 0xffffffdf;
              isObjective = BattleManager.playerState.enabled;
              if (!isObjective) {
                Settings.advanceTutorial(this);
              }
            }
          }
          this.updateRender(true);
          break;
        case 2:
        case 3:
          this.updateRender(false);
          break;
        default:
          break;
      }
  }

    /**
     * Draws the card unless it is outside the visible width.
     */
    public final void updateRender(boolean withFace) {
        // half = (viewSize + scale·8)/2; viewSize 40 with scale 1 gives 24. With x outside -24 to
        // 24, nothing below runs and the card is not drawn.
        float fw = BattleManager.viewSize;
        float half = fw + scale * 8;
        half *= 0.5f;
        if (this.position.x < -half) return;
        if (this.position.x > half) return;

        int gv = this.stats.gravity;
        if ((gv & 0x1000) > 0) {
            this.faceSprite.setTexture(1, tierGlowTexA);
            this.faceSprite.shader = BattleManager.glowShader;
        } else if ((gv & 0x2000) > 0) {
            this.faceSprite.setTexture(1, tierGlowTexB);
            this.faceSprite.shader = BattleManager.glowShader;
        } else if ((gv & 0x4000) > 0) {
            this.faceSprite.setTexture(1, tierGlowTexC);
            this.faceSprite.shader = BattleManager.glowShader;
        } else {
            // Only the shader is reset here; slot 1 keeps the last tier glow texture that was set.
            this.faceSprite.shader = BattleManager.defaultShader;
        }

        // withFace picks the face-up nodes and flipModel; otherwise the hand nodes and handModel
        // are used. Visibility and materials are set on each call because the nodes are shared.
        this.shadowSprite.setTexture(0, cardNodeA);
        SkeletonNode nodeB = withFace ? flipLifeNode : handLifeNode;
        // The face C number shows only with a positive paddingRight and gravity 0x20. The face A
        // number shows with a positive marginLeft.
        nodeB.visible = (this.stats.paddingRight > 0 && (gv & 0x20) > 0);
        if (nodeB.visible) {
            BattleManager.renderItems[0] = faceTexA;
            nodeB.shape.assignMaterials(BattleManager.renderItems, 0);
        }
        SkeletonNode nodeC = withFace ? flipDamageNode : handDamageNode;
        nodeC.visible = (this.stats.marginLeft > 0);
        if (nodeC.visible) {
            BattleManager.renderItems[0] = faceTexB;
            nodeC.shape.assignMaterials(BattleManager.renderItems, 0);
        }
        if (withFace) {
            // Raw kind 2 shows cardBackTexture on its front; other kinds show cardNodeB from
            // buildCardFace.
            if (this.kind == 2) {
                spinSprite.setTexture(0, cardBackTexture);
            } else {
                spinSprite.setTexture(0, this.cardNodeB);
            }
            flipModel.draw(transform);
        } else {
            handModel.draw(transform);
        }
    }

  /**
   * Plays the type's effect, starts the flag 8 fade-out and adds Bubble 7 at the piece.
   */
  public final void onPlaced() {
    Settings.playEffectFor(this.stats.paddingLeft, this.typeId);
    this.flags |= 8;
    BattleManager.effects.add(new Bubble(7, null, this.position, 0));
    // gravity 0x100000 also clears the phased flags through BattleManager.
    if ((this.stats.gravity & 0x100000) > 0) {
      BattleManager.clearPhasedFlags();
    }
    // paddingLeft 1 starts a camera sway with amplitude 1 along upVector. upVector is set to (0.5,
    // ±1, 0) normalised, about (0.447, ±0.894, 0), with the sign from isSelected.
    if (this.stats.paddingLeft == 1) {
      Vector3 vz = BattleManager.upVector;
      vz.set(0.5f, (float) (this.isSelected ? 1 : -1), 0.0f);
      vz.normalize();
      BattleManager.isSwaying = true;
      BattleManager.swayPhase = 0.0f;
      BattleManager.swayAmplitude = 1.0f;
      BattleManager.swayDamping = 1.0f;
      BattleManager.swayRate = 80.0f;
    }
  }

  /**
   * paddingLeft 0x20 spawns its effect when paddingBottom is positive, plays a type-specific sound
   * and returns without the bounce. Every other tap ends with the 0x10 bounce from bounceTime 0.
   */
  public final void onTap(ArrayList queue) {
    int mode = this.stats.paddingLeft;
    if (mode == 0x20) {
      if (this.stats.paddingBottom > 0) {
        queueSpawn();
      }

      switch (this.typeId) {
        case 1023:
        case 1026:
          Settings.playSoundOnce(Settings.sound496);
          break;
        case 1024:
          // Type 1024 needs a non-null queue whose first item is an Integer, plus a unit that
          // findUnitByFlags finds for it. Bubble 5 then links the two positions.
          Piece other = BattleManager.findUnitByFlags((Integer) queue.get(0));
          Bubble tie = new Bubble(5, this.position, other.position, 0);
          Bubble.useBigScale = true;
          BattleManager.linkTimer = 0.0f;
          BattleManager.effects.add(tie);
          Settings.playSoundOnce(Settings.sound500);
          break;
        case 521:
          Settings.playSoundOnce(Settings.sound496);
          break;

        case 126:
          Settings.playSoundOnce(Settings.sound517);
          break;
        case 125:
          Settings.playSoundOnce(Settings.sound504);
          break;
        case 123:
          Settings.playSoundOnce(Settings.sound509);
          break;
        case 122:
        case 522:
          Settings.playSoundOnce(Settings.sound515);
          break;

        default:
          Settings.playSoundOnce(Settings.spellSound);
          break;
      }
      return;
    } else if (mode == 8 && queue != null) {
        // paddingLeft 8 with a queue marks the unit found for the queue's first Integer with
        // Bubble 6.
        BattleManager.effects.add(
                new Bubble(6, null, BattleManager.findUnitByFlags(((Integer) queue.get(0)).intValue()).position, 0));
    }
    this.bounceTime = 0;
    this.flags |= 0x10;
  }

}
