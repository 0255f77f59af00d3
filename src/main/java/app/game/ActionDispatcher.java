package app.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLES20;
import androidx.core.content.FileProvider;
import app.billing.async.BillingHelper;
import app.graphics.Canvas2;
import app.render.Game;
import app.render.MeshDrawer;
import app.render.Overlay;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import app.render.Vector3;
import billing2.BillingClient;
import com.galterio.sc.MainActivity;
import com.galterio.sc.R;
import game.Settings;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import math.Matrix2;

public abstract class ActionDispatcher {
   public static int menuMode;
   public static int selectedButtonId;
   public static int pressedButtonId;
   public static float menuScale;
   public static String statusMessage;
   public static Settings controller;
   public static SceneObject titleObject;
   public static SceneObject panelObject;
   public static SceneObject overlayObject;
   public static SceneObject cursorObject;
   public static SceneObject highlightObject;
   public static SceneObject popupObject;
   public static MeshDrawer meshDrawer;
   public static Sprite frameSprite;
   public static Sprite dividerSprite;
   public static Sprite leftArrowSprite;
   public static Sprite rightArrowSprite;
   public static Sprite closeSprite;
   public static Canvas2 backgroundCanvas;
   public static Sprite lockSprite;
   public static Canvas2 panelCanvas;
   public static Sprite checkSprite;
   public static Canvas2 headerCanvas;
   public static Sprite starSprite;
   public static Canvas2 footerCanvas;
   public static Canvas2 tabCanvas;
   public static Sprite gemSprite;
   public static Canvas2 slotCanvas;
   public static Sprite tickSprite;
   public static Canvas2 coinIcon;
   public static Texture menuTexture;
   public static Canvas2 gemCanvas;
   public static Texture effectPool;
   public static Canvas2 starCanvas;
   public static Canvas2 lockCanvas;
   public static Canvas2 buttonPlate;
   public static Canvas2 labelCanvas;
   public static Canvas2 frameCanvas;
   public static Canvas2 tooltipCanvas;
   public static Canvas2 ribbonCanvas;
   public static int scrollIndex;
   public static int pageIndex;
   public static int pageCount;
   public static int itemCount;
   public static boolean needsRefresh;
   public static String pendingMessage;
   public static float offsetX;
   public static float offsetY;
   /**
    * Groups digits in threes with the locale's grouping separator, so 1234567 prints as 1,234,567.
    * One shared instance formats prices, ranks, coin balances and bonus amounts throughout this
    * class.
    */
   public static final DecimalFormat numberFormat = new DecimalFormat("#,###,###");
   /**
    * Popup state. 0 means no popup, applyState stores its mode number here, and drawCard sets -1
    * while a card is open after saving the previous value in modeBeforeCard. In update, timed
    * requests are skipped while it is -1, and leaderboard paging runs only while it is 0.
    */
   public static int currentMode = 0;
   /**
    * Action id to dispatch when an addButton object finishes closing. update compares it with each
    * finished object's animState, so a value of 0 or below never dispatches anything and objects
    * closed with animState 0 never match.
    */
   public static int pendingActionId = 0;
   public static boolean inviteCodePromptShown = false;
   public static boolean dialogVisible = false;
   /**
    * Seconds accumulated toward the next timed server request of the current screen. update adds
    * deltaTime and resets it to 0 after sending. dispatchAction cases 8, 20, 66 and 75 preset it,
    * which changes how long the first wait is.
    */
   public static float requestTimer = 0.0F;
   /**
    * Accumulates deltaTime for the half-second screen refresh in update; the excess over 0.5 is
    * carried forward rather than dropped.
    */
   public static float screenRefreshTimer = 0.0F;
   /**
    * Cached sprite for refreshStatusTexture. It is null until the first call creates it; after
    * that, its own bitmap is redrawn and its texture rebound in place, so no new texture is made
    * per refresh.
    */
   public static Sprite statusLabel = null;
   /**
    * Cached sprite for refreshTimerTexture, handled the same way as statusLabel: created once,
    * then redrawn into its own bitmap and rebound.
    */
   public static Sprite timerLabel = null;
   public static final ArrayList pendingItems = new ArrayList<>();
   /**
    * Every object added by addSprite and addButton. drawObjects renders them in list order,
    * findButtonById searches from the end by animState, and removeObjects, removeObject and
    * removeButtonsByFlags delete from it.
    */
   public static final ArrayList activeButtons = new ArrayList<>();
   /**
    * SpriteInfo entries for shown messages. x counts elapsed seconds, y is the lifetime and index
    * is the caller's id. showEntry uses the id to find or stack entries, untrack uses it to close
    * one, and update drops entries whose time has run out.
    */
   public static final ArrayList activeNotifications = new ArrayList<>();

   /**
    * Draws a 256x64 badge on a copy of background. With a count the rank icon sits at x 194..246
    * with the count centred on it at x 220, and label is right aligned to end at x 188. The label
    * is shrunk in steps of 2 from size 44 until it is narrower than 180, so it cannot reach the
    * icon.
    */
   public static Sprite buildCountBadge(Canvas2 background, String label, int count) {
      Canvas2 badge = new Canvas2();
      badge.create(256, 64);
      badge.clear();
      badge.drawBitmap(background.bitmap, 0, 0, 256, 64);
      Canvas2.setColor(Color.WHITE);
      // A count of 0 replaces the whole content with one centred string and skips both the icon
      // and the label.
      if (count == 0) {
         Canvas2.setFont(44.0F, false, Paint.Align.CENTER);
         badge.drawText(Game.activity.getString(2131624470), 128.0F, 42.0F);
      } else {
         badge.drawBitmap(rankIcon.bitmap, 194, 6, 52, 52);
         // Three-digit counts get the smaller font so they stay inside the 52 px icon: 150 uses
         // size 28, while 42 uses size 34.
         if (count > 99) {
            Canvas2.setFont(28.0F, true, Paint.Align.CENTER);
         } else {
            Canvas2.setFont(34.0F, true, Paint.Align.CENTER);
         }

         badge.drawText(String.valueOf(count), 220.0F, 42.0F);
         // The label is fitted after the count has been drawn because Canvas2 font settings are
         // static. Fitting first would leave the count drawn at the label's size.
         fitTextSize(badge, label, false, 44, 2, Paint.Align.RIGHT, 180.0F);
         badge.drawText(label, 188.0F, 42.0F);
      }

      return BattleManager.createRenderable(TextureRegistry.createFromBitmap(badge.bitmap));
   }

   /**
    * Draws a price next to a coin icon on a 256x64 badge. With a null sprite a new bitmap and
    * sprite are made. With a sprite, its existing bitmap is cleared and redrawn, and the same
    * sprite object is returned, so the scene object holding it needs no change; drawBackdrop
    * relies on this to update the coin balance.
    */
   public static Sprite buildPriceBadge(Sprite sprite, Canvas2 background, int price) {
      Canvas2 badge = new Canvas2();
      String priceText = numberFormat.format(price);
      if (sprite == null) {
         badge.create(256, 64);
      } else {
         badge.setBitmap(sprite.getTexture().getBitmap());
      }

      badge.clear();
      badge.drawBitmap(background.bitmap, 0, 0, 256, 64);
      Canvas2.paint.setColor(-6897);
      // The price starts at size 70 and steps down by 4 until it is narrower than 210 px, so a
      // long amount shrinks instead of running off the badge.
      fitTextSize(badge, priceText, false, 70, 4, Paint.Align.CENTER, 210.0F);
      float textWidth = Canvas2.paint.measureText(priceText);
      // fitTextSize has just set the font, so measureText returns the fitted width. For a 100
      // px price the coin covers x 46..90 and the centred text spans about 95..195, which keeps
      // coin and text together as the width changes.
      badge.drawBitmap(coinIcon.bitmap, 96 - (int) (textWidth * 0.5F), 10, 44, 44);
      badge.drawText(priceText, 145.0F, 50.0F);
      if (sprite == null) {
         return BattleManager.createRenderable(TextureRegistry.createFromBitmap(badge.bitmap));
      }

      // reuse the sprite's own bitmap and push the redrawn pixels to its texture
      sprite.getTexture().rebindTexture();
      return sprite;
   }

   /**
    * Lays out one labelled button and one Piece per TaskInfo, stepping 8 world units left each
    * time. Item buttons get groupId with bit 0x10000 added, so shiftFlaggedSprites scrolls them
    * and removeButtonsByFlags(0x10000) clears them; the header label keeps groupId alone and stays
    * put. buildScreen calls this for the home and tournament screens.
    */
   public static void buildItemList(int groupId, ArrayList items) {
      // Item buttons and pieces share one x sequence that steps 8 units per item. If
      // viewSize were 24, the first x would be 7.5, then -0.5, then -8.5.
      float offsetX = (BattleManager.viewSize - 8.0F) * 0.5F - 0.5F;
      Canvas2 background = loadCanvas(2131558432);
      int size = items.size();
      // An empty list adds nothing, not even the header, but the background bitmap decoded by
      // loadCanvas is still recycled on this early return.
      if (size == 0) {
         background.recycle();
         return;
      }

      addSprite(0.3F, 0.075F, 0.0F, -0.1F, -3.0F, groupId, 0,
            createTextButton(background, Game.activity.getString(2131624307), 256, 64, -1, 60, Paint.Align.CENTER), true);
      int count = 0;
      for (int index = 0; index < size; index++) {
         TaskInfo task = (TaskInfo) items.get(index);
         // The label's x is the piece's world x mirrored and scaled by 0.04. With a first x of 7.5
         // the button sits at -0.3, and each later one sits 0.32 further along, since 8 world
         // units times 0.04 is 0.32. All labels share y -0.19.
         addSprite(0.3F, 0.075F, -offsetX * 0.04F, -0.19F, -3.0F, groupId | 0x10000, 0,
               createTextButton(background, task.label, 256, 64, -1, 60, Paint.Align.CENTER), true);
         Piece piece = new Piece(task.typeId, 4, task.count, task.style);
         piece.isSelected = false;
         // Every piece sits at world y -12, forming one row that lines up with the row of labels.
         piece.position.set(offsetX, -12.0F, 0.0F);
         BattleManager.units.add(piece);
         // The first piece becomes firstPanelCard. Each later piece overwrites lastPanelCard, so after
         // the loop lastPanelCard is the last item's piece.
         if (++count == 1) {
            BattleManager.firstPanelCard = piece;
         } else {
            BattleManager.lastPanelCard = piece;
         }

         offsetX -= 8.0F;
      }

      background.recycle();
   }

   /**
    * Builds the shop. It adds five full-width bands 0.61 apart, from y 0.705 down to -1.735, each
    * with a title, and a grid of store pieces three columns wide, 8 world units apart, in rows
    * 15.25 units apart. Every object uses flags 65800, which is 0x10000 | 0x100 | 8, so the whole
    * shop scrolls together through shiftFlaggedSprites. Buttons sit under their pieces at (-x *
    * 0.04, (y - 5.1) * 0.04). A piece row at y 10 puts its buttons at y 0.196, and rows 15.25
    * apart map to the same 0.61 step as the bands.
    */
   public static void buildStoreMenu() {
      Sprite rowBackground = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547));
      addSprite(1.0F, 0.09F, 0.0F, 0.705F, -2.5F, 65800, 0, rowBackground, true);
      String title = Game.activity.getString(2131624276);
      Paint.Align align = Paint.Align.CENTER;
      addSprite(0.32F, 0.08F, 0.0F, 0.705F, -3.0F, 65800, 0, createTextButton(null, title, 256, 64, -1, 50, align), true);
      addSprite(1.0F, 0.09F, 0.0F, 0.09499997F, -2.5F, 65800, 0, rowBackground, true);
      addSprite(0.32F, 0.08F, 0.0F, 0.09499997F, -3.0F, 65800, 0,
            createTextButton(null, Game.activity.getString(2131624321), 256, 64, -1, 50, align), true);
      addSprite(1.0F, 0.09F, 0.0F, -0.51500005F, -2.5F, 65800, 0, rowBackground, true);
      addSprite(0.32F, 0.08F, 0.0F, -0.51500005F, -3.0F, 65800, 0,
            createTextButton(null, Game.activity.getString(2131624098), 256, 64, -1, 50, align), true);
      addSprite(1.0F, 0.09F, 0.0F, -1.125F, -2.5F, 65800, 0, rowBackground, true);
      addSprite(0.32F, 0.08F, 0.0F, -1.125F, -3.0F, 65800, 0,
            createTextButton(null, Game.activity.getString(2131624211), 256, 64, -1, 50, align), true);
      addSprite(1.0F, 0.09F, 0.0F, -1.735F, -2.5F, 65800, 0, rowBackground, true);
      addSprite(0.32F, 0.08F, 0.0F, -1.735F, -3.0F, 65800, 0,
            createTextButton(null, Game.activity.getString(2131624377), 256, 64, -1, 50, align), true);
      float firstColumn = (BattleManager.viewSize - 8.0F) * 0.5F - 0.5F;
      // firstPanelCard is the top-left cell. lastPanelCard is set below to the bottom-left cell (3041 at
      // -51).
      BattleManager.firstPanelCard = addStorePiece(3001, firstColumn, 10.0F, 1);
      float secondColumn = firstColumn - 8.0F;
      Vector3 position = addStorePiece(3002, secondColumn, 10.0F, 1).position;
      // Button id 45 matches dispatchAction case 45, which sends request 7 with battleId 1.
      // canActivate checks the coin cost (50 - 45) * getTierValue(1), which is 5 times the tier
      // value, the same amount this badge shows; ids 46 to 48 pair the same way with multipliers
      // 4, 3 and 2.
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 45,
            buildPriceBadge(null, labelCanvas, Settings.getTierValue(1) * 5), true);
      float thirdColumn = secondColumn - 8.0F;
      position = addStorePiece(3003, thirdColumn, 10.0F, 1).position;
      float buttonX = -position.x * 0.04F;
      float buttonY = (position.y - 5.1F) * 0.04F;
      NumberFormat format = numberFormat;
      addButton(0.24F, 0.06F, buttonX, buttonY, -3.0F, 65800, 50,
            renderLabel(buttonPlate, format.format(Settings.getBonusValue(1, 20)) + " " + Game.activity.getString(2131624056), 54), true);
      // The first-column pieces of rows one to three (3001, 3011, 3021) get no price button here.
      // addFreeRefillIcons, called at the end, places ids 40 to 42 in those spots when refills are
      // available.
      addStorePiece(3011, firstColumn, -5.25F, 1);
      position = addStorePiece(3012, secondColumn, -5.25F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 46,
            buildPriceBadge(null, labelCanvas, Settings.getTierValue(2) * 4), true);
      position = addStorePiece(3013, thirdColumn, -5.25F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 51,
            renderLabel(buttonPlate, format.format(Settings.getBonusValue(2, 16)) + " " + Game.activity.getString(2131624056), 54), true);
      addStorePiece(3021, firstColumn, -20.5F, 1);
      position = addStorePiece(3022, secondColumn, -20.5F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 47,
            buildPriceBadge(null, labelCanvas, Settings.getTierValue(3) * 3), true);
      position = addStorePiece(3023, thirdColumn, -20.5F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 52,
            renderLabel(buttonPlate, format.format(Settings.getBonusValue(3, 12)) + " " + Game.activity.getString(2131624056), 54), true);
      position = addStorePiece(3031, firstColumn, -35.75F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 48,
            buildPriceBadge(null, labelCanvas, Settings.getTierValue(4) * 2), true);
      position = addStorePiece(3032, secondColumn, -35.75F, 2).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 53,
            renderLabel(buttonPlate, format.format(Settings.getBonusValue(4, 2)) + " " + Game.activity.getString(2131624056), 54), true);
      // Type 3032 appears twice in this row, with side 2 and then side 3. The second amount is
      // getBonusValue(4, 3) scaled by 0.9 and truncated, so a value of 1000 shows as 900.
      position = addStorePiece(3032, thirdColumn, -35.75F, 3).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 54,
            renderLabel(buttonPlate, format.format((int) (Settings.getBonusValue(4, 3) * 0.9F)) + " " + Game.activity.getString(2131624056), 54), true);
      // The cast truncates after scaling by 1.1, so a bonus value of 95 gives 104.5 and shows 104.
      position = (BattleManager.lastPanelCard = addStorePiece(3041, firstColumn, -51.0F, 10000)).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 55,
            renderLabel(buttonPlate, format.format((int) (Settings.getBonusValue(1, 100) * 1.1F)) + " " + Game.activity.getString(2131624056), 54), true);
      // Both cells in this row are type 3041. The last argument, 10000 in the cell above and 50000
      // here, is what addStorePiece passes to the Piece as its side value.
      position = addStorePiece(3041, secondColumn, -51.0F, 50000).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 56,
            renderLabel(buttonPlate, format.format(Settings.getBonusValue(1, 500)) + " " + Game.activity.getString(2131624056), 54), true);
      position = addStorePiece(3052, thirdColumn, -51.0F, 1).position;
      buttonX = -position.x * 0.04F;
      buttonY = (position.y - 5.1F) * 0.04F;
      int extraAmount = Settings.getBonusValue(3, 10);
      // This button's amount is the sum of two scaled values: getBonusValue(4, 2) +
      // getBonusValue(3, 10).
      addButton(0.24F, 0.06F, buttonX, buttonY, -3.0F, 65800, 57,
            renderLabel(buttonPlate, format.format(Settings.getBonusValue(4, 2) + extraAmount) + " " + Game.activity.getString(2131624056), 54), true);
      addFreeRefillIcons();
   }

   /**
    * Renders text into a new width x height bitmap, drawn over background when one is given, and
    * returns a sprite for it. The text is fitted into 90% of the width starting at textSize and
    * stepping by 2; a width of 256 allows 230.4 px. The baseline is at 65% of the height, 41.6 for
    * a height of 64. The color is set after any outline, so it becomes the fill color.
    */
   public static Sprite createTextButton(Canvas2 background, String text, int width, int height, int color, int textSize, Paint.Align align) {
      Canvas2 canvas = new Canvas2();
      canvas.create(width, height);
      canvas.clear();
      if (background != null) {
         canvas.drawBitmap(background.bitmap, 0, 0, width, height);
      }

      float canvasWidth = width;
      fitTextSize(canvas, text, false, textSize, 2, align, canvasWidth - canvasWidth / 10.0F);
      float textX;
      // The x anchor follows the alignment that fitTextSize put on the paint: 4 px in from the
      // left or right edge, or the centre for any other alignment.
      switch (align) {
         case LEFT:
            textX = 4.0F;
            break;
         case RIGHT:
            textX = canvasWidth - 4.0F;
            break;
         default:
            textX = canvasWidth / 2.0F;
            break;
      }

      // without a background the text gets an outline so it stays readable
      if (background == null) {
         Canvas2.resetPaint();
         canvas.drawTextOutline(text, textX, height * 0.65F, 4.0F);
      }

      Canvas2.setColor(color);
      canvas.drawText(text, textX, height * 0.65F);
      return BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
   }

   /**
    * Builds the profile statistics screen with flags 131080 (0x20000 | 8). The top part (score,
    * tag, and the name buttons 70 and 71) is reconciled on every call: missing parts are added and
    * parts that no longer apply are removed. The progress bar and every row below it are built
    * only while button 72 is absent. Feature bit 0x10 tightens the spacing so the extra bonus rows
    * fit.
    */
   public static void buildStatsPanel() {
      Canvas2 smallBackground = loadCanvas(2131558432);
      Canvas2 wideBackground = loadCanvas(2131558434);
      float sectionGap;
      float rowGap;
      if ((Settings.featureFlags & 0x10) > 0) {
         sectionGap = 0.16F;
         rowGap = 0.1F;
      } else {
         sectionGap = 0.21F;
         rowGap = 0.12F;
      }

      if (findButtonById(-3) == null) {
         BadgeCounts scoreBadges = BattleManager.playerState.extras;
         // The score uses the same weights as the table drawn by drawScreen case 17: 500, 200 and
         // 100 per first, second and third place, 100 per bonus first place and 1 per success. For
         // example, 10 successes, one first place and two third places give 10 + 500 + 200 = 710.
         int score = scoreBadges.successes + 500 * scoreBadges.firstPlaces + 200 * scoreBadges.secondPlaces
               + 100 * scoreBadges.thirdPlaces + 100 * scoreBadges.bonusFirstPlaces;
         addSprite(0.3F, 0.075F, 0.21F, 0.62F, -3.0F, 131080, -3,
               createTextButton(null, String.valueOf(score), 256, 64, -3355444, 60, Paint.Align.LEFT), true);
         // effectPool is a shared texture, so this object is added with active false and removing
         // it leaves the texture alone. Id 80 on the next line opens popup 17 through
         // dispatchAction.
         addSprite(0.1F, 0.11F, 0.0F, 0.64F, -3.0F, 131080, 62, BattleManager.createRenderable(effectPool), false);
         addSprite(0.07F, 0.07F, 0.34F, 0.63F, -3.0F, 131080, 80,
               BattleManager.createRenderable(TextureRegistry.createFromResource(2131558555)), true);
      }

      // Bit 8 of combo decides the layout: set, it shows the tag row (-2) plus button 71 unless
      // bit 0x10 is also set; clear, it shows button 70 alone. The tag row is removed and rebuilt
      // on each call, so a changed tag appears at once.
      if ((BattleManager.playerState.combo & 8) > 0) {
         removeObjects(-2);
         addSprite(0.68F, 0.085F, 0.14F, 0.52F, -3.0F, 131080, -2,
               createTextButton(wideBackground, BattleManager.playerState.tag, 512, 64, -1, 38, Paint.Align.CENTER), true);
         if ((BattleManager.playerState.combo & 0x10) == 0) {
            if (findButtonById(71) == null) {
               addSprite(0.26F, 0.065F, -0.34F, 0.52F, -3.0F, 131080, 71,
                     renderLabel(buttonPlate, Game.activity.getString(2131624023), 50), true);
            }
         } else {
            removeObjects(71);
         }

         removeObjects(70);
      } else if (findButtonById(70) == null) {
         addSprite(0.26F, 0.065F, 0.32F, 0.52F, -3.0F, 131080, 70,
               renderLabel(buttonPlate, Game.activity.getString(2131624352), 50), true);
      }

      // Button 72 is the progress bar. Once it exists, the rest of the panel is already on screen,
      // so only the two backgrounds are released before returning.
      if (findButtonById(72) != null) {
         smallBackground.recycle();
         wideBackground.recycle();
         return;
      }

      GameProfile player = BattleManager.playerState;
      // The stage total is playerLevel * 5 in int arithmetic before the float division. For
      // example, progress 6 with playerLevel 3 gives 6 / 15 = 0.4.
      float progressRatio = (float) player.streak / (player.playerLevel * 5);
      Canvas2 progressBar = new Canvas2();
      progressBar.create(512, 64);
      progressBar.clear();
      progressBar.drawBitmap(wideBackground.bitmap, 0, 0, 512, 64);
      Canvas2 fillCanvas = loadCanvas(2131558450);
      Bitmap fillBitmap = fillCanvas.bitmap;
      Rect destination = new Rect();
      Rect source = new Rect();
      destination.left = 36;
      // The destination width is ratio * 268 while the source takes ratio * 256 of the fill image,
      // so the fill is cropped, not squeezed. A ratio of 0.4 draws source x 0..102 into x 36..143.
      destination.right = 36 + (int) (progressRatio * 268.0F);
      destination.top = 12;
      destination.bottom = 52;
      source.left = 0;
      source.right = (int) (256.0F * progressRatio);
      source.top = 0;
      source.bottom = 64;
      progressBar.canvas.drawBitmap(fillBitmap, source, destination, Canvas2.paint);
      fillCanvas.recycle();
      Canvas2 barFrame = loadCanvas(2131558451);
      // The frame is drawn after the fill so its border covers the fill's edges.
      progressBar.drawBitmap(barFrame.bitmap, 30, 10, 280, 44);
      barFrame.recycle();
      Canvas2.setFont(46.0F, false, Paint.Align.RIGHT);
      Canvas2.setColor(Color.WHITE);
      StringBuilder stageText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624213, stageText, ": ");
      progressBar.drawText(stageText.append(BattleManager.playerState.playerLevel).toString(), 490.0F, 40.0F);
      Paint.Align align = Paint.Align.CENTER;
      Canvas2.setFont(40.0F, false, align);
      // Shows progress as "streak / total", for example 6 / 15, centred at x 170 over the bar. The
      // total is the same playerLevel * 5 used for the ratio.
      progressBar.drawText(BattleManager.playerState.streak + " / " + BattleManager.playerState.playerLevel * 5, 170.0F, 44.0F);
      addSprite(0.68F, 0.085F, 0.0F, 0.42F, -3.0F, 131080, 72,
            BattleManager.createRenderable(TextureRegistry.createFromBitmap(progressBar.bitmap)), true);
      // With bit 0x10 clear the rows fall at 0.21, 0.09, -0.03, then -0.24, -0.36 and the player id
      // row at -0.48.
      float rowY = 0.42F - sectionGap;
      StringBuilder attemptsText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624405, attemptsText, ": ");
      addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, attemptsText.append(BattleManager.playerState.extras.attempts).toString(), 256, 64, -1, 36, align), true);
      StringBuilder successesText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624406, successesText, ": ");
      addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, successesText.append(BattleManager.playerState.extras.successes).toString(), 256, 64, -1, 36, align), true);
      rowY -= rowGap;
      StringBuilder rateText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624209, rateText, ": ");
      BadgeCounts badges = BattleManager.playerState.extras;
      int attempts = badges.attempts;
      // The success rate is successes * 100 / attempts, truncated, so 7 of 9 gives 77. With zero
      // attempts it shows 0 instead of dividing.
      addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, rateText.append(attempts == 0 ? 0 : (int) ((float) (badges.successes * 100) / attempts)).append("%").toString(), 256, 64,
                  -1, 36, align), true);
      StringBuilder streakText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624226, streakText, ": ");
      addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, streakText.append(BattleManager.playerState.extras.bestStreak).toString(), 256, 64, -1, 36, align), true);
      rowY -= rowGap;
      StringBuilder firstText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624317, firstText, ": ");
      addSprite(0.36F, 0.09F, 0.0F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, firstText.append(BattleManager.playerState.extras.firstPlaces).toString(), 256, 64, -1, 36, align), true);
      rowY -= rowGap;
      StringBuilder secondText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624319, secondText, ": ");
      addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, secondText.append(BattleManager.playerState.extras.secondPlaces).toString(), 256, 64, -1, 36, align), true);
      StringBuilder thirdText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624320, thirdText, ": ");
      addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, thirdText.append(BattleManager.playerState.extras.thirdPlaces).toString(), 256, 64, -1, 36, align), true);
      rowY -= sectionGap;
      // The bonus block adds two rows and one more section gap only when feature bit 0x10 is set,
      // the same bit that chose the tighter spacing above.
      if ((Settings.featureFlags & 0x10) > 0) {
         StringBuilder bonusAttemptsText = new StringBuilder();
         StringResources.appendResourceWithSuffix(Game.activity, 2131624407, bonusAttemptsText, ": ");
         addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
               createTextButton(smallBackground, bonusAttemptsText.append(BattleManager.playerState.extras.bonusAttempts).toString(), 256, 64, -1, 36, align), true);
         StringBuilder bonusSuccessesText = new StringBuilder();
         StringResources.appendResourceWithSuffix(Game.activity, 2131624408, bonusSuccessesText, ": ");
         addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
               createTextButton(smallBackground, bonusSuccessesText.append(BattleManager.playerState.extras.bonusSuccesses).toString(), 256, 64, -1, 36, align), true);
         float bonusRowY = rowY - rowGap;
         StringBuilder bonusRateText = new StringBuilder();
         StringResources.appendResourceWithSuffix(Game.activity, 2131624300, bonusRateText, ": ");
         BadgeCounts bonusBadges = BattleManager.playerState.extras;
         int bonusAttempts = bonusBadges.bonusAttempts;
         addSprite(0.36F, 0.09F, 0.2F, bonusRowY, -3.0F, 131080, 0,
               createTextButton(smallBackground, bonusRateText.append(bonusAttempts == 0 ? 0 : (int) ((float) (bonusBadges.bonusSuccesses * 100) / bonusAttempts)).append("%").toString(), 256,
                     64, -1, 36, align), true);
         StringBuilder bonusFirstText = new StringBuilder();
         StringResources.appendResourceWithSuffix(Game.activity, 2131624318, bonusFirstText, ": ");
         addSprite(0.36F, 0.09F, -0.2F, bonusRowY, -3.0F, 131080, 0,
               createTextButton(smallBackground, bonusFirstText.append(BattleManager.playerState.extras.bonusFirstPlaces).toString(), 256, 64, -1, 36, align), true);
         rowY = bonusRowY - sectionGap;
      }

      // The four unit totals call BattleManager.sumUnitCounts with 0, 4096, 8192 and 16384, and
      // reuse the first four section titles of buildStoreMenu as their labels.
      addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, Game.activity.getString(2131624276) + ": " + BattleManager.sumUnitCounts(0), 256, 64, -1, 36, align), true);
      addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, Game.activity.getString(2131624321) + ": " + BattleManager.sumUnitCounts(4096), 256, 64, -1, 36, align), true);
      float unitRowY = rowY - rowGap;
      addSprite(0.36F, 0.09F, 0.2F, unitRowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, Game.activity.getString(2131624098) + ": " + BattleManager.sumUnitCounts(8192), 256, 64, -1, 36, align), true);
      addSprite(0.36F, 0.09F, -0.2F, unitRowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, Game.activity.getString(2131624211) + ": " + BattleManager.sumUnitCounts(16384), 256, 64, -1, 36, align), true);
      StringBuilder playerIdText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131623972, playerIdText, ": ");
      addSprite(0.68F, 0.085F, 0.0F, unitRowY - rowGap, -3.0F, 131080, 0,
            createTextButton(wideBackground, playerIdText.append(BattleManager.playerState.playerId).toString(), 512, 64, -1, 36, align), true);
      smallBackground.recycle();
      wideBackground.recycle();
   }

    /**
     * Which leaderboard list is shown, 1 to 4, set by layoutItems. Types below 3 get rank tints
     * and the coin icon in createPlayerCard, and the extra match block in drawScreen case 3.
     */
    public static int leaderboardType;
    public static float floatValue;
    public static String lastMessage;
    /**
     * The card tapped in a leaderboard, stored by dispatchAction for ids 6000 to 6999 and read by
     * drawScreen case 3.
     */
    public static DisplayInfo selectedEntry;
    /**
     * First and last rows of the visible window of a scrolling list. layoutItems and update move
     * them as rows are added and removed, buildScreen 8192 sets them for the level images, and
     * every removal method clears them when their object leaves activeButtons.
     */
    public static SceneObject firstRow;
    public static SceneObject lastRow;
    /**
     * Coin balance badge built in initTextures with flags 0, so flag-based removal never matches
     * it. buildScreen hides it first, and screens 256, 131072 and 262144 make it visible again and
     * redraw it through drawBackdrop.
     */
    public static SceneObject backdrop;
    public static SceneObject auxObject;
    public static Sprite spareSprite;
    public static Sprite reserveSprite;
    /**
     * Popup body sprite whose texture initTextures made from bodyCanvas.bitmap. drawScreen
     * repaints that bitmap and rebinds this texture, and applyState places the sprite as the panel
     * behind each popup's buttons.
     */
    public static Sprite actionSprite;
    public static Sprite statusSprite;
    public static Sprite labelSprite;
    public static Sprite exitIcon;
    public static Canvas2 overlayCanvas;
    public static Sprite continueLabel;
    public static Canvas2 bannerCanvas;
    public static Sprite settingsIcon;
    public static Canvas2 backgroundImage;
    public static Sprite profileIcon;
    public static Canvas2 badgeBackground;
    public static Sprite freeRefillIcon;
    public static Canvas2 backgroundSprite;
    public static Texture coinBadge;
    /**
     * Loaded on the first third-place badge in createPlayerCard and kept for later cards. The
     * first- and second-place icons, by contrast, are loaded and recycled for each card.
     */
    public static Canvas2 bronzeIcon;
    public static Canvas2 bodyCanvas;
    public static Canvas2 spareCanvas;
    public static Canvas2 lockedButtonPlate;
    public static Canvas2 bgCanvas;
    public static Canvas2 rankIcon;
    public static Canvas2 cardBackground;
    public static int stateValue;
    public static String textValue;

    /**
     * Clears every object whose frameIndex shares a bit with flags, walking backwards so removals
     * do not skip entries. Objects from addButton (bit 2) are not removed here: animState becomes
     * 0 and dirty false, so update plays their close animation and then removes them. Because 0
     * can never equal a positive pendingActionId, no action fires when they finish closing. All
     * other matching objects are removed at once.
     */
    public static void removeButtonsByFlags(int flags) {
        ArrayList objects = activeButtons;
        for (int index = objects.size() - 1; index >= 0; index--) {
            SceneObject object = (SceneObject) objects.get(index);
            int frameIndex = object.frameIndex;
            if ((frameIndex & flags) > 0) {
                if ((frameIndex & 2) > 0) {
                    object.animState = 0;
                    object.dirty = false;
                } else {
                    if (object.active) {
                        // Only active objects own their texture. Shared sprites such as
                        // markerSprite, freeRefillIcon and the button labels are added with active
                        // false, so removing one object does not release a texture other objects
                        // still draw.
                        TextureRegistry.release(object.sprite.getTexture());
                    }
                    objects.remove(index);
                    if (lastRow == object) {
                        lastRow = null;
                    }
                    if (firstRow == object) {
                        firstRow = null;
                    }
                }
            }
        }
    }

    /**
     * Paints one 1024x128 leaderboard card. The background is tinted by whose entry it is or by
     * rank. The rank number and level sit with the rank icon on the right, the title and optional
     * description are right aligned at x 770, the main stat is at the left, and up to three place
     * badges run along the bottom. Text settings are static Canvas2 state, so each setFont or
     * setColor holds until the next one.
     */
    public static Sprite createPlayerCard(DisplayInfo info) {
        float screenWidth = BattleManager.screenWidth;
        Canvas2 card = new Canvas2();
        card.create(1024, 128);
        card.clear();
        int color;
        // The entry whose playerId equals the player's id gets its own tint, ahead of any
        // rank tint.
        if (info.playerId == BattleManager.playerState.playerId) {
            color = -11141291;
        } else if (leaderboardType < 3) {
            int rank = info.rank;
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
            card.drawTintedBitmap(cardBackground.bitmap, 1024, color);
        } else {
            card.drawBitmap(cardBackground.bitmap, 0, 0, 1024, 128);
        }
        Canvas2.selectPrimaryFont();
        int type = info.rank;
        // Wider rank numbers get a smaller font: size 74 below 1000, 70 below 10000, and 66
        // otherwise, so a five-digit rank still fits beside the icon.
        if (type < 1000) {
            Canvas2.setFont(74, false, Paint.Align.CENTER);
        } else if (type < 10000) {
            Canvas2.setFont(70, false, Paint.Align.CENTER);
        } else {
            Canvas2.setFont(66, false, Paint.Align.CENTER);
        }
        NumberFormat format = numberFormat;
        card.drawText(format.format(info.rank), 940, 80);
        // The level is drawn centred at x 824, inside the 90 px rank icon that spans x 784..874,
        // so the number reads on top of the icon.
        card.drawBitmap(rankIcon.bitmap, 784, 14, 90, 90);
        Canvas2.selectSecondaryFont();
        if (info.level > 99) {
            Canvas2.setFont(56, false, Paint.Align.CENTER);
        } else {
            Canvas2.setFont(60, false, Paint.Align.CENTER);
        }
        String topText = String.valueOf(info.level);
        float largeSize = 76;
        card.drawText(topText, 824, largeSize);
        Canvas2.selectPrimaryFont();
        Paint.Align right = Paint.Align.RIGHT;
        // Canvas2 text settings are static, so whatever fitTextSize sets for the title is still in
        // effect for the drawText call below.
        fitTextSize(card, info.title, false, 56, 4, right, 500);
        float textRight = 770;
        float firstLine = 56;
        card.drawText(info.title, textRight, firstLine);
        // A description of one character or less is treated as empty and skipped, leaving the
        // title alone on the first line.
        if (info.description.length() > 1) {
            fitTextSize(card, info.description, false, 36, 4, right, 300);
            card.drawText(info.description, textRight, 104);
        }
        if (leaderboardType < 3) {
            card.drawBitmap(coinBadge.getBitmap(), 10, 4, 70, 74);
        } else {
            card.drawBitmap(effectPool.getBitmap(), 10, 3, 72, 74);
        }
        Paint.Align left = Paint.Align.LEFT;
        Canvas2.setFont(largeSize, false, left);
        Canvas2.setColor(-10338021);
        Bounds bounds = info.stats;
        card.drawText(format.format(bounds.left), 90, firstLine);
        Canvas2.setFont(48, false, left);
        // The two extra numbers appear only for types below 3 and only when at least one of them
        // is positive; once shown, both are drawn even if one is 0.
        if (leaderboardType < 3 && (bounds.right > 0 || bounds.bottom > 0)) {
            Canvas2.setColor(-16726528);
            String rightText = String.valueOf(bounds.right);
            float secondLine = 110;
            card.drawText(rightText, 320, secondLine);
            Canvas2.setColor(-2097152);
            card.drawText(String.valueOf(bounds.bottom), 420, secondLine);
        }
        BadgeCounts counts = info.badgeCounts;
        int badgeX;
        // Each badge present moves badgeX on by 84, starting from 28. With first and second
        // places, the second chip sits at 112 and a third at 196. A card with only third places
        // draws that chip at 28.
        if (counts.firstPlaces > 0) {
            Canvas2 icon = loadCanvas(2131558446);
            card.drawBitmap(badgeBackground.bitmap, 18, 80, 100, 34);
            card.drawBitmap(icon.bitmap, 28, 80, 34, 34);
            icon.recycle();
            Canvas2.paint.setColor(-6897);
            card.drawText(String.valueOf(counts.firstPlaces), 64, 110);
            badgeX = 112;
        } else {
            badgeX = 28;
        }
        if (counts.secondPlaces > 0) {
            Canvas2 icon = loadCanvas(2131558453);
            card.drawBitmap(badgeBackground.bitmap, badgeX - 10, 80, 100, 34);
            card.drawBitmap(icon.bitmap, badgeX, 80, 34, 34);
            icon.recycle();
            Canvas2.paint.setColor(Color.LTGRAY);
            card.drawText(String.valueOf(counts.secondPlaces), badgeX + 36, 110);
            badgeX += 84;
        }
        if (counts.thirdPlaces > 0) {
            if (bronzeIcon == null) {
                bronzeIcon = loadCanvas(2131558435);
            }
            card.drawBitmap(badgeBackground.bitmap, badgeX - 10, 80, 100, 34);
            card.drawBitmap(bronzeIcon.bitmap, badgeX, 80, 34, 34);
            Canvas2.paint.setColor(-621533);
            card.drawText(String.valueOf(counts.thirdPlaces), badgeX + 36, 110);
        }
        return BattleManager.createRenderable(TextureRegistry.createFromBitmap(card.bitmap));
    }

    /**
     * Draws text in lines no wider than maxWidth by breaking at spaces, putting each line
     * lineHeight below the previous one, and returns how many lines were drawn. Each pass keeps
     * the longest prefix that ends before a space and measures narrower than maxWidth, draws it,
     * and continues with the text after that space. x is used with whatever alignment the paint
     * has, so callers that set CENTER pass the centre x.
     */
    public static int drawWrappedText(Canvas2 canvas, String text, int maxWidth, int x, int y, int lineHeight) {
        int lines = 1;
        while (true) {
            float textWidth = Canvas2.paint.measureText(text);
            float maxW = maxWidth;
            if (!(textWidth > maxW)) {
                break;
            }
            // With no space left, the remaining text is drawn on one line even if it is still too
            // wide.
            int space = text.indexOf(' ', 0);
            if (space == -1) {
                canvas.drawText(text, x, y);
                return lines;
            }
            // Trace with maxWidth 100 and "aa bb cc". "aa" fits, so lastSpace becomes 2. "aa bb"
            // measures 90 and fits, so lastSpace becomes 5. The next space is -1, so the loop
            // stops, "aa bb" is drawn, and "cc" is left for the next pass, giving 2 lines.
            int lastSpace = 0;
            while (true) {
                String head = space == -1 ? text.substring(0, text.length()) : text.substring(0, space);
                if (space == -1 || !(Canvas2.paint.measureText(head) < maxW)) {
                    break;
                }
                int nextSpace = text.indexOf(' ', space + 1);
                lastSpace = space;
                space = nextSpace;
            }
            String rest;
            // lastSpace stays 0 when even the first word is too wide. The break then falls at the
            // first space anyway, so every pass still shortens the text.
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

    /**
     * Searches from the end, so when several objects share an id the most recently added one is
     * returned. null means no object has that id.
     */
    public static SceneObject findButtonById(int id) {
        ArrayList objects = activeButtons;
        for (int index = objects.size() - 1; index >= 0; index--) {
            SceneObject object = (SceneObject) objects.get(index);
            if (object.animState == id) {
                return object;
            }
        }
        return null;
    }

    /**
     * Decodes a drawable at its stored pixel size. inScaled false stops density scaling and
     * inSampleSize 1 keeps full resolution, so the pixel rectangles callers pass to drawBitmap
     * match the file. Only the bitmap is set on the returned canvas, and callers recycle it when
     * they are done.
     */
    public static Canvas2 loadCanvas(int id) {
        Canvas2 canvas = new Canvas2();
        Context app = Game.activity;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inSampleSize = 1;
        canvas.bitmap = BitmapFactory.decodeResource(app.getResources(), id, options);
        return canvas;
    }

    /**
     * Picks the icon for the current sound setting. dispatchAction case 1007 changes the setting
     * first, then releases the old texture and calls this, so the button shows the new state.
     */
    public static Sprite soundIcon() {
        if (Settings.soundEnabled) {
            return BattleManager.createRenderable(TextureRegistry.createFromResource(2131558557));
        }
        return BattleManager.createRenderable(TextureRegistry.createFromResource(2131558556));
    }

    /**
     * Picks the icon for the current music setting. Case 1008 flips Settings.musicEnabled before
     * calling this.
     */
    public static Sprite musicIcon() {
        if (Settings.musicEnabled) {
            return BattleManager.createRenderable(TextureRegistry.createFromResource(2131558563));
        }
        return BattleManager.createRenderable(TextureRegistry.createFromResource(2131558562));
    }

    /**
     * Loads the shared canvases, textures and sprites once; frameCanvas doubles as the guard, so
     * later calls return at once. coinIcon is loaded before the backdrop badge at the end because
     * buildPriceBadge draws it.
     */
    public static void initTextures() {
        if (frameCanvas != null) {
            return;
        }
        frameCanvas = loadCanvas(2131558414);
        coinIcon = loadCanvas(2131558416);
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

        // bodyCanvas is the drawing surface for popup bodies. actionSprite's texture is created
        // from its bitmap, so drawScreen paints on bodyCanvas and then rebinds actionSprite.
        bodyCanvas = new Canvas2();
        bodyCanvas.create(512, 512);
        actionSprite = BattleManager.createRenderable(TextureRegistry.createFromBitmap(bodyCanvas.bitmap));
        exitIcon = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558552));
        settingsIcon = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558561));
        profileIcon = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558554));
        freeRefillIcon = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558560));
        // The back marker of addMarker (ids 11, 12, 65, 76).
        markerSprite = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558655));

        continueLabel = renderLabel(buttonPlate, Game.activity.getString(2131624027), 50);
        Canvas2 buttonBack = loadCanvas(2131558422);
        // The backdrop first shows the coin balance at the time of this call, and drawBackdrop
        // redraws it later. Flags 0 keep it out of every flag-based removal, and it starts hidden.
        backdrop = addSprite(0.32F, 0.08F, -0.34F, 0.63F, -3.5F, 0, 0, buildPriceBadge(null, buttonBack, BattleManager.playerState.coinBalance), true);
        backdrop.visible = false;
        buttonBack.recycle();
    }

    /**
     * With createMesh true, builds the shared quad mesh that every object uses as its material.
     * Every call then resets the projection from the current aspect ratio, so later calls with
     * false only refresh the projection.
     */
    public static void setupOverlay(boolean createMesh) {
        if (createMesh) {
            MeshDrawer mesh = new MeshDrawer();
            mesh.camera = new Matrix2(4);
            meshDrawer = mesh;
            mesh.drawMode = GLES20.GL_TRIANGLE_STRIP;
            mesh.vertexCount = 4;
            // Four vertices of five floats each (x, y, z, u, v) at 4 bytes per float: 1 * 4 * 4 *
            // 5 = 80 bytes. The buffer is direct and in native byte order, as OpenGL needs for
            // client vertex arrays.
            mesh.vertices = ByteBuffer.allocateDirect(1 * 4 * 4 * 5).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // The strip order top-left, top-right, bottom-left, bottom-right makes two triangles
            // covering a unit quad centred on 0. v is 0 at the top, so bitmap row 0 appears at the
            // top. The buffer is rewound after the put so drawing reads from the first vertex.
            mesh.vertices.put(new float[]{
                    -0.500000f, +0.500000f, +1.000000f, +0.000000f, +0.000000f,
                    +0.500000f, +0.500000f, +1.000000f, +1.000000f, +0.000000f,
                    -0.500000f, -0.500000f, +1.000000f, +0.000000f, +1.000000f,
                    +0.500000f, -0.500000f, +1.000000f, +1.000000f, +1.000000f,});
            ((Buffer) mesh.vertices).position(0);
        }
        // Needs an earlier call with createMesh true; before that meshDrawer is null. The
        // projection is reset on every call from the current aspect ratio.
        meshDrawer.camera.setProjection(1.0f, GameRenderer.aspectRatio);
    }

    /**
     * True while any addButton object is closing: bit 2 marks addButton objects and dirty false
     * means closing. update removes each one when its animation ends, so this turns false after
     * the last close finishes.
     */
    public static boolean hasPendingButton() {
        ArrayList objects = activeButtons;
        int size = objects.size();
        for (int index = 0; index < size; index++) {
            SceneObject object = (SceneObject) objects.get(index);
            if ((object.frameIndex & 2) > 0 && !object.dirty) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps one class bit (1, 2, 4 and so on up to 128) to its label. Any other value, including 0
     * or combined bits, returns null. Together with iconIdForBit, this labels the toolbar buttons
     * 30 to 37.
     */
    public static Sprite createFlagLabel(int flag, boolean relative) {
        String text;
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
        // A relative label uses labelCanvas. Otherwise the background shows whether a card of that
        // class is held.
        Canvas2 cn = relative ? labelCanvas : (BattleManager.hasCardOfClass(flag) ? buttonPlate : lockedButtonPlate);
        return renderLabel(cn, text, 50);
    }

    /**
     * Moves only objects with bit 0x10000 in frameIndex, the bit given to list rows, shop items
     * and item lists. Headers, tabs and markers stay put while the list scrolls.
     */
    public static void shiftFlaggedSprites(float dx, float dy) {
        ArrayList objects = activeButtons;
        int size = objects.size();
        for (int index = 0; index < size; index++) {
            SceneObject object = (SceneObject) objects.get(index);
            if ((object.frameIndex & 65536) > 0) {
                Vector3 position = object.position;
                position.x += dx;
                position.y += dy;
                object.updateTransform();
            }
        }
    }

    /**
     * Returns false and shows a card when no card of class 1 is held.
     */
    public static boolean ensureFeatureUnlocked() {
        // The card's single button is 501, which dispatchAction treats as dismiss only.
        boolean unlocked = true;
        if (!BattleManager.hasCardOfClass(1)) {
            drawCard(Game.activity.getString(2131624099), Game.activity.getString(2131624265),
                    Game.activity.getString(2131624266), Game.activity.getString(2131624267), 501, 0);
            unlocked = false;
        }
        return unlocked;
    }

    public static void toggleMuteButton(boolean isActive) {
        // Buttons 68 and 69 swap skins and ids. A 68 button always becomes 69 and turns playback
        // off, whatever isActive is.
        SceneObject button = findButtonById(68);
        if (button != null) {
            TextureRegistry.release(button.sprite.getTexture());
            button.sprite.setTexture(0, TextureRegistry.createFromResource(2131558559));
            button.animState = 69;
            BattleManager.playbackRunning = false;
            return;
        }
        // Only with no 68 button and isActive false does 69 go back to 68 and playback turn on.
        // The old texture is released before the new one is set.
        if (!isActive) {
            SceneObject mutedButton = findButtonById(69);
            if (mutedButton != null) {
                TextureRegistry.release(mutedButton.sprite.getTexture());
                mutedButton.sprite.setTexture(0, TextureRegistry.createFromResource(2131558558));
                mutedButton.animState = 68;
                BattleManager.playbackRunning = true;
            }
        }
    }

    /**
     * The first time, with oneTimeFlags bit 8 clear, this opens popup 10 instead and records and
     * saves the flag. That popup's button 1012 calls launchPurchase again, which then goes on to
     * buy. The product id comes from lastMessage, which dispatchAction cases 50 to 57 set just
     * before calling.
     */
    public static void launchPurchase() {
        Settings.clearTutorialOverlays();
        Settings.tutorialActive = false;
        if ((BattleManager.playerState.oneTimeFlags & 8) == 0) {
            applyState(10);
            GameProfile profile = BattleManager.playerState;
            profile.oneTimeFlags |= 8;
            profile.saveToFile();
            return;
        }
        // skipIdle is set before the billing checks, whether or not a flow then starts.
        GameRenderer.skipIdle = true;
        String sku = lastMessage;
        BillingHelper bh = Settings.panel;
        // The flow starts only when a billing helper is present and Settings.stateFlag is set. Any
        // exception from the checks or the launch is caught and the method returns quietly.
        if (bh != null && Settings.stateFlag) {
            try {
                MainActivity activity = Game.activity;
                PurchaseListener listener = new PurchaseListener();
                bh.checkNotDisposed();
                bh.checkSetupDone("launchPurchaseFlow");
                ((BillingClient) bh.service).launchPurchaseFlow((Context) bh.context, activity, sku, listener);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the buy and sell panel of the counter screen (flags 262152, 0x40000 | 8). The buy
     * price badge 73 is rebuilt only when forceRedraw is set. isActive adds the sell label -2 and
     * the refund badge 74; false closes them with the addButton animation instead of removing
     * them. The price formula is the one dispatchAction cases 73 and 74 use, so the badges match
     * the coins that change hands.
     */
    public static void refreshCounterPanel(boolean isActive, boolean forceRedraw) {
        int bonus = Settings.getTierValue(Settings.getFlagIndex(BattleManager.ghostUnit.stats.gravity));
        // Integer math, multiplied before dividing. Example: bonus 200 and priceMarkupPercent 15 give
        // 115 * 200 / 100 = 230.
        int price = (Settings.priceMarkupPercent + 100) * bonus / 100;
        if (findButtonById(-1) == null) {
            Canvas2 cn = loadCanvas(2131558432);
            StringBuilder sb = new StringBuilder();
            StringResources.appendResourceWithSuffix(Game.activity, 2131624010, sb, " ");
            addButton(0.34f, 0.085f, -0.28f, 0.45f, -3f, 262152, -1,
                    createTextButton(cn, StringResources.appendResource(Game.activity, 2131624011, sb), 256, 64, -1, 40, Paint.Align.CENTER), true);
            cn.recycle();
        }
        if (forceRedraw) {
            removeObjects(73);
            addButton(0.28f, 0.07f, -0.28f, 0.35f, -3f, 262152, 73, buildPriceBadge(null, labelCanvas, price), true);
        }
        if (isActive) {
            if (findButtonById(-2) == null) {
                Canvas2 cn = loadCanvas(2131558432);
                addButton(0.34f, 0.085f, -0.28f, 0.2f, -3f, 262152, -2,
                        createTextButton(cn, Game.activity.getString(2131624347) + ":", 256, 64, -1, 40, Paint.Align.CENTER), true);
                cn.recycle();
            }
            // Badge 74 is rebuilt when forced or missing, and removeObjects first drops any stale
            // copy so only one remains.
            if (forceRedraw || findButtonById(74) == null) {
                removeObjects(74);
                Canvas2 cn = loadCanvas(2131558431);
                addButton(0.28f, 0.07f, -0.28f, 0.1f, -3f, 262152, 74,
                        buildPriceBadge(null, cn, price * Settings.refundPercent / 100), true);
                cn.recycle();
            }
        } else {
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

    /**
     * Reconciles the league home screen (flags 1032, 1024 | 8) against the clock. Each element is
     * added when its condition holds and it is missing, and removed when the condition fails.
     * update calls this every half second while currentScreen is 1024, so the view follows the
     * league's start, end and second window without a full rebuild.
     */
    public static void buildHomeScreen() {
        // For this league name only a single text line is shown, and no other home screen item is
        // built.
        if (SessionState.leagueName.equals("e")) {
            addSprite(0.8f, 0.1f, 0f, 0.2f, -3f, 1032, 0,
                    createTextButton(null, Game.activity.getString(2131624268), 512, 64, -1, 50, Paint.Align.CENTER), true);
            return;
        }
        long now = GameClient.getElapsedTime();
        // Both windows are half open, so a time equal to the end is already outside: now ==
        // leagueEnd counts as not in the first window.
        boolean inFirstWindow = now >= SessionState.leagueStart && now < SessionState.leagueEnd;
        boolean inSecondWindow = now >= SessionState.lastMillis && now < SessionState.totalMillis;
        if (findButtonById(-2) == null) {
            addSprite(1f, 0.12f, 0f, 0.69f, -2.5f, 1032, 0,
                    BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
            addSprite(0.8f, 0.1f, 0f, 0.68f, -3f, 1032, -2,
                    createTextButton(null, SessionState.leagueName, 512, 64, -1, 46, Paint.Align.CENTER), true);
        }

        // From the start on, the score (-3) and the coin badge (61) show; before it, both are
        // removed.
        if (now >= SessionState.leagueStart) {
            if (findButtonById(-3) == null) {
                addSprite(0.3f, 0.15f, -0.05f, 0.4f, -3f, 1032, -3,
                        createTextButton(null, String.valueOf(BattleManager.playerState.stats.left), 256, 128, -2842813, 130, Paint.Align.LEFT), true);
            }
            if (findButtonById(61) == null) {
                addSprite(0.15f, 0.18f, -0.3f, 0.43f, -3f, 1032, 61, BattleManager.createRenderable(coinBadge), false);
            }
        } else {
            removeObjects(-3);
            removeObjects(61);
        }

        // Button 14 appears only while both windows are open. Its label follows bit 1 of combo,
        // and it is removed as soon as either window closes.
        if (inSecondWindow && inFirstWindow) {
            removeObjects(-7);
            removeObjects(-9);
            removeObjects(-10);
            if (findButtonById(14) == null) {
                addButton(0.3f, 0.075f, 0.3f, 0.47f, -3f, 1032, 14,
                        (BattleManager.playerState.combo & 1) > 0
                                ? renderLabel(buttonPlate, Game.activity.getString(2131624049), 50)
                                : renderLabel(buttonPlate, Game.activity.getString(2131624381), 50), true);
            }
        } else {
            removeObjects(14);
        }

        // Outside the first window: before the start both -9 and -10 are removed; after it, combo
        // bit 1 set with bit 2 clear shows -9, and any other combination shows -10. Inside the
        // first window but outside the second, -7 with SessionState.userEmail replaces them.
        if (!inFirstWindow) {
            removeObjects(-7);
            if (now < SessionState.leagueStart) {
                removeObjects(-9);
                removeObjects(-10);
            } else {
                int combo = BattleManager.playerState.combo;
                if ((combo & 1) > 0 && (combo & 2) == 0) {
                    removeObjects(-10);
                    if (findButtonById(-9) == null) {
                        Canvas2 canvas = loadCanvas(2131558434);
                        addSprite(0.8f, 0.1f, 0f, 0.58000004f, -3f, 1032, -9,
                                createTextButton(canvas, Game.activity.getString(2131624480), 512, 64, -1, 40, Paint.Align.CENTER), true);
                        canvas.recycle();
                    }
                } else {
                    removeObjects(-9);
                    if (findButtonById(-10) == null) {
                        Canvas2 canvas = loadCanvas(2131558432);
                        addSprite(0.32f, 0.08f, 0f, 0.58000004f, -3f, 1032, -10,
                                createTextButton(canvas, Game.activity.getString(2131624110), 256, 64, -1, 60, Paint.Align.CENTER), true);
                        canvas.recycle();
                    }
                }
            }
        } else if (!inSecondWindow) {
            removeObjects(-9);
            removeObjects(-10);
            if (findButtonById(-7) == null) {
                Canvas2 canvas = loadCanvas(2131558434);
                addSprite(0.7f, 0.0875f, 0f, 0.58000004f, -3f, 1032, -7,
                        createTextButton(canvas, SessionState.userEmail, 512, 64, -1, 40, Paint.Align.CENTER), true);
                canvas.recycle();
            }
        }

        // The rules button 60 is centred before the start and moved to x 0.3 afterwards, making
        // room for the score at the left. An existing button is moved rather than rebuilt.
        float rulesButtonX = now < SessionState.leagueStart ? 0f : 0.3f;
        SceneObject rulesButton = findButtonById(60);
        if (rulesButton == null) {
            addButton(0.3f, 0.075f, rulesButtonX, 0.37f, -3f, 1032, 60,
                    renderLabel(buttonPlate, Game.activity.getString(2131624170), 50), true);
        } else {
            rulesButton.position.x = rulesButtonX;
            rulesButton.updateTransform();
        }

        // The countdown is rebuilt on every call so its time stays current. It counts to the
        // start, then to the end, and disappears from leagueEnd on.
        removeObjects(-4);
        if (now < SessionState.leagueEnd) {
            addSprite(0.64f, 0.08f, 0f, 0.23f, -3f, 1032, -4,
                    now < SessionState.leagueStart
                            ? countdownSprite(Game.activity.getString(2131624401), now, SessionState.leagueStart)
                            : countdownSprite(Game.activity.getString(2131624325), now, SessionState.leagueEnd), true);
        }

        // Before the start nothing below the countdown shows, so -5, -6 and -8 are removed and the
        // method stops here.
        if (now < SessionState.leagueStart) {
            removeObjects(-5);
            removeObjects(-6);
            removeObjects(-8);
            return;
        }

        if (inFirstWindow) {
            if (findButtonById(-5) == null) {
                Canvas2 canvas = loadCanvas(2131558432);
                StringBuilder sb = new StringBuilder();
                StringResources.appendResourceWithSuffix(Game.activity, 2131624048, sb, ": ");
                addSprite(0.32f, 0.08f, 0f, 0.11000001f, -3f, 1032, -5,
                        createTextButton(canvas, sb.append(BattleManager.playerState.stats.top).toString(), 256, 64, -1, 50, Paint.Align.CENTER), true);
                canvas.recycle();
            }
        } else {
            removeObjects(-5);
        }

        // -6 and -8 are added together and checked only through -6, so they appear and disappear
        // as a pair while combo bit 2 is clear.
        if ((BattleManager.playerState.combo & 2) == 0) {
            if (findButtonById(-6) == null) {
                Canvas2 canvas = loadCanvas(2131558432);
                StringBuilder sb = new StringBuilder();
                StringResources.appendResourceWithSuffix(Game.activity, 2131624482, sb, ": ");
                String total = sb.append(BattleManager.playerState.stats.bottom).toString();
                Paint.Align align = Paint.Align.CENTER;
                addSprite(0.32f, 0.08f, 0.17f, 7.450581e-09f, -3f, 1032, -6,
                        createTextButton(canvas, total, 256, 64, -1, 50, align), true);
                StringBuilder keptText = new StringBuilder();
                StringResources.appendResourceWithSuffix(Game.activity, 2131624217, keptText, ": ");
                addSprite(0.32f, 0.08f, -0.17f, 7.450581e-09f, -3f, 1032, -8,
                        createTextButton(canvas, keptText.append(BattleManager.playerState.stats.right).toString(), 256, 64, -1, 50, align), true);
                canvas.recycle();
            }
            return;
        }
        removeObjects(-6);
        removeObjects(-8);
    }

    /**
     * currentMode saved by drawCard before it sets -1; deactivateByFlags puts it back when the
     * card closes.
     */
    public static int modeBeforeCard;
    public static String title;
    /**
     * Drawn by drawObjects in its back pass as the sync indicator once a request has waited more
     * than 3000.
     */
    public static SceneObject backButton;
    public static Sprite shadowSprite;
    public static Canvas2 titleCanvas;
    public static Sprite arrowSprite;
    public static Canvas2 scoreCanvas;
    public static Canvas2 nameCanvas;
    public static Canvas2 infoCanvas;
    public static Canvas2 timerCanvas;
    public static Sprite crossSprite;
    public static Canvas2 hintCanvas;
    public static Texture texture;
    public static Canvas2 menuCanvas;
    public static Canvas2 listCanvas;
    public static Canvas2 statusCanvas;
    public static Canvas2 smallCanvas;
    public static Canvas2 priceCanvas;
    /**
     * Which game selector layout and list source applies. updateGameMode derives 0, 2 or 3 from
     * the profile phase, buildScreen 4096 and dispatchAction 66 set 1, and 67 sets 2. buildScreen
     * 16 picks its buttons by it, and the rank row ids read liveGames for 1 and recentGames
     * otherwise.
     */
    public static int gameMode;

    /**
     * Reconciles the tournament screen (flags 524296, 0x80000 | 8) against the clock; update
     * reruns it every half second while currentScreen is 524288. Before playOffStart only a
     * countdown shows. Before registrationEnd it shows either the entry offer or, when combo bit
     * 0x2000 is set, a registered notice. After that it shows a not-registered message or the
     * state of the first match in completedQueue. Buttons made with addButton are closed with
     * deactivate so they animate out, while plain sprites are removed.
     */
    public static void updateTournamentMenu() {
        long now = GameClient.getElapsedTime();
        if (findButtonById(-2) == null) {
            addSprite(1.0F, 0.12F, 0.0F, 0.69F, -2.5F, 524296, 0, BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
            addSprite(0.8F, 0.1F, 0.0F, 0.69F, -3.0F, 524296, -2,
                    createTextButton(null, Game.activity.getString(2131624291), 512, 64, -1, 46, Paint.Align.CENTER), true);
        }
        if (findButtonById(27) == null) {
            addButton(0.3F, 0.075F, -0.18F, 0.5F, -3.0F, 524296, 27, renderLabel(buttonPlate, Game.activity.getString(2131624170), 50), true);
        }
        // Each countdown is removed and rebuilt on every call so its text stays current.
        if (now < ConfigState.playOffStart) {
            removeObjects(-4);
            addSprite(0.64F, 0.08F, 0.0F, 0.38F, -3.0F, 524296, -4, countdownSprite(Game.activity.getString(2131624402), now, ConfigState.playOffStart), true);
            return;
        }
        if (now < ConfigState.registrationEnd) {
            removeObjects(-6);
            removeObjects(-4);
            // Not registered yet: the price badge 25 shows ConfigState.entryFee, and canActivate
            // checks coins and level before dispatching 25. The label -1 is added with it, and
            // both are checked through 25.
            if ((BattleManager.playerState.combo & 0x2000) <= 0) {
                deactivate(26);
                removeObjects(-5);
                if (findButtonById(25) == null) {
                    Canvas2 canvas = loadCanvas(2131558432);
                    addButton(0.34F, 0.085F, 0.18F, 0.55F, -3.0F, 524296, -1,
                            createTextButton(canvas, Game.activity.getString(2131624323), 256, 64, -1, 52, Paint.Align.CENTER), true);
                    addButton(0.3F, 0.075F, 0.18F, 0.45F, -3.0F, 524296, 25, buildPriceBadge(null, labelCanvas, ConfigState.entryFee), true);
                    canvas.recycle();
                }
                addSprite(0.64F, 0.08F, 0.0F, 0.27999997F, -3.0F, 524296, -4, countdownSprite(Game.activity.getString(2131624397), now, ConfigState.registrationEnd), true);
                return;
            }
            // Registered: the entry controls close, and button 26 with label -5 appear once; the
            // two are added together and checked through 26.
            deactivate(-1);
            removeObjects(-4);
            deactivate(25);
            if (findButtonById(26) == null) {
                addButton(0.3F, 0.075F, 0.18F, 0.5F, -3.0F, 524296, 26, renderLabel(buttonPlate, Game.activity.getString(2131624469), 50), true);
                Canvas2 canvas = loadCanvas(2131558434);
                addSprite(0.64F, 0.08F, 0.0F, 0.27999997F, -3.0F, 524296, -5,
                        createTextButton(canvas, Game.activity.getString(2131624479), 512, 64, -1, 50, Paint.Align.CENTER), true);
                canvas.recycle();
                return;
            }
        } else if ((BattleManager.playerState.combo & 0x2000) == 0) {
            deactivate(-1);
            removeObjects(-4);
            deactivate(25);
            deactivate(26);
            removeObjects(-5);
            if (findButtonById(-6) == null) {
                Canvas2 canvas = loadCanvas(2131558434);
                addSprite(0.64F, 0.08F, 0.0F, 0.27999997F, -3.0F, 524296, -6,
                        createTextButton(canvas, Game.activity.getString(2131624324), 512, 64, -1, 50, Paint.Align.CENTER), true);
                canvas.recycle();
                return;
            }
        } else {
            deactivate(-1);
            removeObjects(-4);
            deactivate(25);
            deactivate(26);
            removeObjects(-5);
            // Registered after registration has closed: only the first queued match is shown.
            ArrayList matches = ConfigState.completedQueue;
            if (matches.size() > 0) {
                RowData match = (RowData) matches.get(0);
                removeObjects(-7);
                // -8 is one of the row labels from showRowLabels. While it exists, the title -10
                // and the labels are kept; otherwise all three are added.
                if (findButtonById(-8) == null) {
                    addSprite(0.8F, 0.1F, 0.0F, 0.26F, -3.0F, 524296, -10, createTextButton(null, match.title, 512, 64, -1, 44, Paint.Align.CENTER),
                            true);
                    showRowLabels(match);
                }
                removeObjects(-11);
                long startTime = match.startTime;
                // The match still counts as open while now is no later than startTime +
                // ConfigState.matchDuration and its low four flag bits are 0.
                if (ConfigState.matchDuration + startTime >= now && (match.flags & 0xf) == 0) {
                    // Before its start the match shows a countdown to startTime. Once running, it
                    // counts down to startTime + matchDuration and offers button 28.
                    if (startTime > now) {
                        addSprite(0.68F, 0.085F, 0.0F, 0.38F, -3.0F, 524296, -11, countdownSprite(Game.activity.getString(2131624398), now, match.startTime),
                                true);
                        return;
                    }
                    addSprite(0.68F, 0.085F, 0.0F, 0.38F, -3.0F, 524296, -11,
                            countdownSprite(Game.activity.getString(2131624399), now, match.startTime + ConfigState.matchDuration), true);
                    // Button 28 is added once; dispatchAction 28 sets battleKind 10, and
                    // buildScreen 64 then shows start button 75.
                    if (findButtonById(28) == null) {
                        addButton(0.3F, 0.075F, 0.18F, 0.5F, -3.0F, 524296, 28, renderLabel(buttonPlate, Game.activity.getString(2131624382), 50), true);
                        return;
                    }
                } else {
                    // A finished or decided match closes button 28 and shows its result once as
                    // -12.
                    deactivate(28);
                    if (findButtonById(-12) == null) {
                        // The low four bits give the winning side: 1 means host and 2 means guest.
                        // A local player on that side gets the first text. Otherwise, bit 0x10 for
                        // a local host or 0x20 for a local guest picks one of two texts by
                        // match.result, and every other case gets the last text.
                        int flags = match.flags;
                        int winner = flags & 0xf;
                        // Pick the result message from the local player's side of the match
                        String text = winner == 1 && match.hostId == BattleManager.playerState.playerId || winner == 2 && match.guestId == BattleManager.playerState.playerId
                                ? Game.activity.getString(2131624292)
                                : (flags & 0x10) > 0 && match.hostId == BattleManager.playerState.playerId || (flags & 0x20) > 0 && match.guestId == BattleManager.playerState.playerId
                                ? match.result == 1 ? Game.activity.getString(2131624295) : Game.activity.getString(2131624293)
                                : Game.activity.getString(2131624294);
                        Canvas2 canvas = loadCanvas(2131558434);
                        Sprite sprite = createTextButton(canvas, text, 512, 64, -1, 46, Paint.Align.CENTER);
                        canvas.recycle();
                        addSprite(0.68F, 0.085F, 0.0F, 0.38F, -3.0F, 524296, -12, sprite, true);
                        return;
                    }
                }
            } else if (findButtonById(-7) == null) {
                Canvas2 canvas = loadCanvas(2131558434);
                addSprite(0.64F, 0.08F, 0.0F, 0.4F, -3.0F, 524296, -7,
                        createTextButton(canvas, Game.activity.getString(2131624479), 512, 64, -1, 50, Paint.Align.CENTER), true);
                canvas.recycle();
            }
        }
    }

    /**
     * Shows the running match's title -1 once and a countdown -2, rebuilt on every call, toward
     * startTime + matchDuration of the first completedQueue entry. Nothing happens while the queue
     * is empty. Flags 1048584 are 0x100000 | 8, and z -26 puts both objects in drawObjects' back
     * pass.
     */
    public static void updateMatchTimer() {
        ArrayList matches = ConfigState.completedQueue;
        if (matches.size() == 0) {
            return;
        }
        RowData match = (RowData) matches.get(0);
        if (findButtonById(-1) == null) {
            Canvas2 canvas = loadCanvas(2131558434);
            addButton(0.64F, 0.08F, 0.0F, 0.56F, -26.0F, 1048584, -1,
                    createTextButton(canvas, Game.activity.getString(2131624478), 512, 64, -1, 50, Paint.Align.CENTER), true);
            canvas.recycle();
        }
        removeObjects(-2);
        addSprite(0.64F, 0.08F, 0.0F, 0.42F, -26.0F, 1048584, -2, countdownSprite(Game.activity.getString(2131624325), GameClient.getElapsedTime(), match.startTime + ConfigState.matchDuration), true);
    }

    /**
     * Formats the time left between now and end with a label, showing an end already passed as
     * zero. With end 90000 and now 30000, 60000 is passed to formatDuration.
     */
    public static Sprite countdownSprite(String label, long now, long end) {
        long remaining = end - now;
        String text = label + ": " + BattleManager.formatDuration(remaining < 0L ? 0L : remaining, true);
        Canvas2 canvas = loadCanvas(2131558434);
        Sprite sprite = createTextButton(canvas, text, 512, 64, -1, 50, Paint.Align.CENTER);
        // The canvas is released only after createTextButton has built the sprite from it.
        canvas.recycle();
        return sprite;
    }

    /**
     * Mode 1 gives gameMode 2, modes 2 to 4 give 3, and every other mode gives 0.
     */
    public static void updateGameMode() {
        int mode = BattleManager.playerState.phase;
        if (mode != 1) {
            if (mode != 2 && mode != 3 && mode != 4) {
                gameMode = 0;
                return;
            }
            gameMode = 3;
            return;
        }
        gameMode = 2;
    }

    /**
     * Removes every object with this id, not only the newest, walking backwards so index shifts do
     * not skip any. Active objects release their texture and drop their sprite before leaving the
     * list.
     */
    public static void removeObjects(int id) {
        ArrayList objects = ActionDispatcher.activeButtons;
        for (int index = objects.size() - 1; index >= 0; index--) {
            SceneObject object = (SceneObject) objects.get(index);
            if (object.animState == id) {
                if (object.active) {
                    TextureRegistry.release(object.sprite.getTexture());
                    object.sprite = null;
                }
                objects.remove(index);
                // firstRow and lastRow are cleared so they never point at an object that
                // has left the list.
                if (lastRow == object) {
                    lastRow = null;
                }
                if (firstRow == object) {
                    firstRow = null;
                }
            }
        }
    }

    /**
     * Switches a pair of tab buttons: labelId gets the labelCanvas skin and buttonId the
     * buttonPlate skin, each with fresh text. The second button is changed only if the first one
     * exists.
     */
    public static void setButtonTexts(int labelId, int buttonId, String labelText, String buttonText) {
        SceneObject label = findButtonById(labelId);
        if (label != null) {
            if (label.active) {
                TextureRegistry.release(label.sprite.getTexture());
            }
            label.sprite = renderLabel(labelCanvas, labelText, 50);
            SceneObject button = findButtonById(buttonId);
            if (button != null) {
                if (button.active) {
                    TextureRegistry.release(button.sprite.getTexture());
                }
                button.sprite = renderLabel(buttonPlate, buttonText, 50);
            }
        }
    }

    /**
     * Removes this exact instance, found by identity from the end; other objects with the same id
     * stay. Both exits after the removal have the same effect.
     */
    public static void removeObject(SceneObject target) {
        ArrayList objects = ActionDispatcher.activeButtons;
        int index = objects.size() - 1;
        while (index >= 0) {
            if (target != (SceneObject) objects.get(index)) {
                index--;
                continue;
            }
            if (target.active) {
                TextureRegistry.release(target.sprite.getTexture());
                target.sprite = null;
            }
            objects.remove(index);
            if (lastRow == target) {
                lastRow = null;
            }
            if (firstRow == target) {
                firstRow = null;
                return;
            }
            break;
        }
    }

    /**
     * Unlike removeObjects, this deletes the old textures without checking active.
     */
    public static void refreshIcons(int id, int selected, int bit) {
        // Used by dispatchAction 30 to 37 when the class changes: id is the pressed button,
        // selected is its class bit, and bit is the class that was active. The pressed button is
        // redrawn as the current label, and the old class's button, found through iconIdForBit,
        // gets its held or locked skin back. Switching from class 1 to class 2 redraws 31 as
        // current and 30 as held.
        SceneObject selectedObject = findButtonById(id);
        if (selectedObject != null) {
            TextureRegistry.release(selectedObject.sprite.getTexture());
            selectedObject.sprite = createFlagLabel(selected, true);
        }
        SceneObject bitObject = findButtonById(iconIdForBit(bit));
        if (bitObject != null) {
            TextureRegistry.release(bitObject.sprite.getTexture());
            bitObject.sprite = createFlagLabel(bit, false);
        }
    }

    /**
     * Closes and forgets the first notification with this id. dirty false lets update animate its
     * object out, and later entries with the same id are left in place.
     */
    public static void untrack(int id) {
        ArrayList trackedObjects = ActionDispatcher.activeNotifications;
        int size = trackedObjects.size();
        for (int index = 0; index < size; index++) {
            SpriteInfo tracked = (SpriteInfo) trackedObjects.get(index);
            if (tracked.index == id) {
                tracked.transform.dirty = false;
                trackedObjects.remove(index);
                return;
            }
        }
    }

    /**
     * Effects are disposed and image canvases released before their lists are cleared. Then currentMode
     * and currentScreen go back to 0.
     */
    public static void clearScene() {
        ArrayList effects = BattleManager.effects;
        int size = effects.size();
        for (int index = 0; index < size; index++) {
            ((Bubble) effects.get(index)).dispose();
        }
        effects.clear();
        // 45 is 32 + 8 + 4 + 1. It covers title entries (32), screen objects and messages built
        // with bit 8, popup parts (4) and cards (1). addButton objects among them close with their
        // animation rather than vanish.
        removeButtonsByFlags(45);
        ArrayList images = ResourceCache.keyedEntries;
        int imageCount = images.size();
        for (int index = 0; index < imageCount; index++) {
            ((ImageEntry) images.get(index)).image.release();
        }
        images.clear();
        BattleManager.resetImages();
        currentMode = 0;
        currentScreen = 0;
    }

    /**
     * Draws visible objects in list order, so later objects cover earlier ones within a pass.
     * front true draws z from -18 upward, such as screen items at -3; front false draws z -18 and
     * below, such as popups at -29 to -32. An object at exactly -18 is drawn in both passes.
     */
    public static void drawObjects(boolean front) {
        ArrayList objects = ActionDispatcher.activeButtons;
        int size = objects.size();
        for (int index = 0; index < size; index++) {
            SceneObject object = (SceneObject) objects.get(index);
            if (object.visible) {
                Vector3 position = object.position;
                // Objects nearer than z = -18 are drawn in the front pass, the rest in the back pass
                if (front ? !(position.z < -18.0F) : !(position.z > -18.0F)) {
                    MeshDrawer meshDrawer = object.material;
                    meshDrawer.shader = object.sprite;
                    meshDrawer.transform = object.tint;
                    meshDrawer.draw();
                }
            }
        }
        // The sync indicator is drawn only in the back pass, and only while GameClient.waitingForResponse is set
        // and more than 3000 has passed since GameClient.throttleStart.
        if (!front && GameClient.waitingForResponse && GameClient.getElapsedTime() - GameClient.throttleStart > 3000L) {
            SceneObject indicator = backButton;
            MeshDrawer meshDrawer = indicator.material;
            meshDrawer.shader = indicator.sprite;
            meshDrawer.transform = indicator.tint;
            meshDrawer.draw();
        }
    }

    /**
     * Starts the close of the newest object with this id. It only has a visible effect on
     * addButton objects, which update animates out and removes.
     */
    public static void deactivate(int id) {
        SceneObject object = findButtonById(id);
        if (object != null) {
            object.dirty = false;
        }
    }

    /**
     * Scrolls the flagged list between the first and last rows by touch drag, damping the motion
     * past the ends and springing back when released. It runs only while no card is open, only
     * after the first row's open animation has grown it to within 0.01 of its target width, and
     * only when the rows span at least 1.35 including one row and a 0.02 margin.
     */
    public static void scrollList(SceneObject first, SceneObject last) {
        if (currentMode != -1 && first != null && last != null) {
            float width = first.scaleX;
            // Scrolling waits until first.scaleX is within 0.01 of its targetWidth.
            if (!(width < first.velocityX - 0.01F)) {
                Vector3 position = first.position;
                float top = position.y;
                float bottom = last.position.y;
                float height = first.scaleY;
                // Rows centred at 0.555 and -0.845 with height 0.12 span 1.4 + 0.12 + 0.02 = 1.54,
                // so they scroll. Five such rows span 0.56 + 0.12 + 0.02 = 0.70 and stay still.
                if (!(top - bottom + height + 0.02F < 1.35F)) {
                    // Touch coordinates become view units: x runs from -0.5 at the left to 0.5 at
                    // the right, and y from half the aspect ratio at the top downward, matching
                    // object positions.
                    ActionDispatcher.offsetX = BattleManager.downX / BattleManager.screenWidth - 0.5F;
                    ActionDispatcher.offsetY = (0.5F - BattleManager.downY / BattleManager.screenHeight) * GameRenderer.aspectRatio;
                    float halfHeight = height * 0.5F;
                    // The first row's centre must stay at or above 0.62 minus half a row, and the
                    // last row's at or below -0.73 plus half a row. A drag counts only when the
                    // touch is inside the 0.62 to -0.73 band and within the first row's width.
                    float upperLimit = 0.62F - halfHeight;
                    float lowerLimit = halfHeight + -0.73F;
                    if (BattleManager.isTouching) {
                        float y = ActionDispatcher.offsetY;
                        if (y < 0.62F && y > -0.73F) {
                            float x = ActionDispatcher.offsetX;
                            float centerX = position.x;
                            float halfWidth = width * 0.5F;
                            if (x > centerX - halfWidth && x < halfWidth + centerX) {
                                float delta;
                                if (BattleManager.isDragging) {
                                    // The drag is the finger's vertical travel as a fraction of
                                    // screen height, scaled by -2.5. Travel inside dragThreshold
                                    // in either direction counts as no drag.
                                    float drag = (BattleManager.downY - BattleManager.currentY) / BattleManager.screenHeight;
                                    float threshold = BattleManager.dragThreshold;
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
                                    // The damping factor shrinks to 0 as the overshoot grows: top
                                    // 0.5 against an upper limit of 0.56 gives 0.1 - 0.06 = 0.04,
                                    // so the move is cut to 4%.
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
                                shiftFlaggedSprites(0.0F, delta);
                                return;
                            }
                        }
                    }
                    // When released past an end, the list springs back by Game.scrollStep per
                    // frame, with the last step cut short so it stops exactly on the limit.
                    if (top < upperLimit) {
                        float scrollStep = Game.scrollStep;
                        shiftFlaggedSprites(0.0F, top + scrollStep > upperLimit ? upperLimit - top : scrollStep);
                        return;
                    }
                    if (bottom > lowerLimit) {
                        float scrollStep = -Game.scrollStep;
                        shiftFlaggedSprites(0.0F, bottom + scrollStep < lowerLimit ? lowerLimit - bottom : scrollStep);
                    }
                }
            }
        }
    }

    /**
     * Any object with at least one bit of mask set is deactivated. State -1 is left by going back
     * to modeBeforeCard, and any other currentMode becomes 0.
     */
    public static void deactivateByFlags(int mask) {
        ArrayList objects = ActionDispatcher.activeButtons;
        int size = objects.size();
        for (int index = 0; index < size; index++) {
            SceneObject object = (SceneObject) objects.get(index);
            if ((object.frameIndex & mask) > 0) {
                object.dirty = false;
            }
        }
        if (currentMode == -1) {
            currentMode = modeBeforeCard;
            return;
        }
        currentMode = 0;
    }

    /**
     * Writes a bundled image to images/image.jpg in the cache folder, builds a share message with
     * a random code, turns the file into a content URI and opens the share chooser. A failed write
     * is ignored, and the share still goes ahead with whatever file is in that place.
     */
    public static void shareScreenshot() {
        Bitmap bitmap = loadCanvas(2131558452).bitmap;
        try {
            File directory = new File(Game.activity.getCacheDir(), "images");
            directory.mkdirs();
            FileOutputStream stream = new FileOutputStream(directory + "/image.jpg");
            // JPEG quality 100 keeps the shared image as close to the source as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (IOException ignored) {}
        GameRenderer.resumePending = true;
        // A random 4821 gives the code SC4821, which goes between two resource strings in the
        // message.
        String code = "SC" + BattleManager.randomInRange(1001, 9999);
        StringBuilder builder = new StringBuilder();
        StringResources.appendResourceWithSuffix(Game.activity, 2131624327, builder, " ");
        builder.append(Game.activity.getString(2131624328));
        builder.append(" ");
        builder.append(code);
        builder.append(" ");
        StringResources.appendResourceWithSuffix(Game.activity, 2131624329, builder, "\n");
        String message = builder.append(Game.activity.getString(2131624330)).append("\nhttps://myket.ir/app/com.example.game")
                .toString();
        File directory = new File(Game.activity.getCacheDir(), "images");
        File imageFile = new File(directory, "image.jpg");
        // Build the content URI for the cached image from the provider's configured roots
        o.c strategy = FileProvider.c(Game.activity, "com.example.game.fileprovider");
        String canonicalPath;
        try {
            canonicalPath = imageFile.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + imageFile);
        }
        Map.Entry bestRoot = null;
        // Among the entries accepted by o.c.a for this path, the one whose directory path is
        // longest wins, so a nested root takes priority over its parent.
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
        // The relative path drops the root and its separator: root /r/images and file
        // /r/images/image.jpg give image.jpg, whether or not the root ends in a slash.
        String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                : canonicalPath.substring(rootPath.length() + 1);
        // The entry's key, encoded, becomes the first path segment, and the relative path follows
        // with its slashes left unencoded.
        String encodedPath = Uri.encode((String) bestRoot.getKey()) + "/" + Uri.encode(relativePath, "/");
        Uri uri = new Uri.Builder().scheme("content").authority(strategy.a).encodedPath(encodedPath).build();
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // The chosen app may read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the content resolver for the built URI.
            intent.setDataAndType(uri, Game.activity.getContentResolver().getType(uri));
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.putExtra("android.intent.extra.SUBJECT", Game.activity.getString(2131623976));
            intent.putExtra("android.intent.extra.TEXT", message);
            Context context = Game.activity;
            // The chooser lets the user pick the target app and takes its title from a resource
            // string.
            context.startActivity(Intent.createChooser(intent, context.getString(2131624308)));
        }
    }

    /**
     * Maps a class bit to its toolbar button id: 1 to 30, 2 to 31, 4 to 35, 8 to 33, 16 to 32, 32
     * to 36, 64 to 37 and 128 to 34. Any other value gives 0. dispatchAction cases 30 to 37 use
     * the same pairs in reverse.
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
     * Leaves the paint at the largest size in the sequence size, size - step and so on at which
     * text measures narrower than maxWidth; start 60 with step 4 tries 60, 56, 52 and onward. The
     * setting is static, so the caller's next drawText uses it.
     */
    public static void fitTextSize(Canvas2 canvas, String text, boolean bold, int size, int step, Paint.Align align, float maxWidth) {
        // Shrink the font by the given step until the text fits the width
        while (true) {
            Canvas2.setFont(size, bold, align);
            if (Canvas2.paint.measureText(text) < maxWidth) {
                return;
            }
            size -= step;
        }
    }

    public static String label;
    /**
     * Panel background sprite whose bitmap drawCard and drawScreen copy as the base of each card
     * and popup body.
     */
    public static Sprite background;
    public static Sprite buttonTexture;
    /**
     * coinBalance saved when screen 262144 opens. dispatchAction 12 (when there are no pending
     * changes) and 531 restore it, undoing shop buys and sells that were not sent.
     */
    public static int backupCoins;

    public static Canvas2 canvasSmall;
    public static Canvas2 canvasCoin;
    public static Canvas2 cardCanvas;
    public static Canvas2 badgePlate;
    public static Canvas2 background2;
    public static int returnScreen;
    public static int currentScreen;
    /**
     * When set, the result screen 2048 offers button 510 instead of 16 during an active game. It
     * is cleared there once the queued match result reaches its goal.
     */
    public static boolean hasBonus;
    /**
     * Battle type chosen by dispatchAction: 1, 2, 3, 4, 5 or 10. Case 29 sends battleKind - 1 as
     * battleId, and buildScreen 64 picks its start button by it.
     */
    public static int battleKind;
    public static float scrollOffset;
    /**
     * Net count change per unit type made on the counter screen. Buys add 1 and sells subtract 1,
     * and an entry that returns to 0 is dropped. Case 530 sends the entries, and case 12 asks
     * before leaving while any remain.
     */
    public static final ArrayList inventoryDeltas = new ArrayList<>();

    // Handles a tapped UI action id; returns 1 when the id is known, 0 otherwise
    public static int dispatchAction(int actionId) {
        // Ids 110 to 139 are the rank rows from drawRankRows (list index + 110). The tap is
        // consumed with 1 even when a request is pending or the index is past the end of the list.
        if (actionId >= 110 && actionId < 140) {
            // Rank list row (ids 110-139)
            if (!GameClient.waitingForResponse) {
                currentScreen = 0;
                battleKind = 1;
                ArrayList entries;
                if (gameMode == 1) {
                    entries = GameClient.liveGames;
                } else {
                    entries = GameClient.recentGames;
                }
                int index = actionId - 110;
                if (index < entries.size()) {
                    GameClient.battleId = ((RankEntry) entries.get(index)).playerId;
                    // gameMode 1 reads liveGames and requests 10; any other mode reads recentGames and
                    // requests 19. The list and the request must stay paired.
                    if (gameMode == 1)  GameClient.requestIfStale(10); else GameClient.requestIfStale(19);
                    Settings.startCameraAction(0);
                    return 1;
                }
            }
            return 1;
        } else if (actionId >= 6000 && actionId < 7000) {
            // Open the list entry at position (id - 6000)
            ArrayList messages = GameClient.getLeaderboardList(leaderboardType);
            // Player card ids from layoutItems are list index + 6000, built from this same
            // leaderboardType, so the index points at the entry that made the card.
            if (messages != null) {
                // The entry index is the id minus 6000, so id 6002 opens the third entry of the
                // current leaderboard's list.
                selectedEntry = (DisplayInfo) messages.get(actionId - 6000);
                applyState(3);
            }
            return 1;
        } else if (actionId == 100) {
            // Starting the wave is refused when it can't start or during the tutorial up to step
            // 76. Otherwise it sends the same action 8 and sets the same wave timer that the turn
            // timeout in update uses.
            if (!BattleManager.canStartWave())
                return 1;
            if (BattleManager.isTutorial || (Settings.tutorialActive && Settings.tutorialStep <= 76))
                return 1;
            GameClient.setActionParam(8, 0, 0);
            // The wave timer is set one unit past extraY.
            BattleManager.waveTimer = Settings.extraY + 1.0F;
            if (Settings.tutorialActive && Settings.tutorialStep < 78) {
                Settings.startTutorial(78);
                Settings.advanceTutorial(null);
            }
            return 1;
        } else {
            switch (actionId) {
                case 1: {
                    if (GameClient.waitingForResponse)
                        return 1;
                    String uidPrompt = Game.activity.getString(2131624097);
                    Game.activity.postNativeEvent(1, EventType.EVENT_LOAD_BY_UID, uidPrompt, 14, true);
                    return 1;
                }
                case 2:
                    if (!GameClient.waitingForResponse) {
                        Settings.clearTutorialOverlays();
                        GameClient.requestIfStale(25);
                    }
                    return 1;
                case 3:
                    applyState(7);
                    return 1;
                case 4:
                    Settings.setTargetAngle(4.4F);
                    // 65536 * 2 is 131072, the statistics screen. Cases 6, 8 and 9 open 256, 4096
                    // and 8192 the same way after setting the camera angle.
                    buildScreen(65536 * 2);
                    return 1;
                case 5:
                    if (!GameClient.waitingForResponse)
                        GameClient.requestIfStale(15);
                    return 1;
                case 6:
                    Settings.setTargetAngle(0.8F);
                    buildScreen(256);
                    Settings.clearTutorialOverlays();
                    return 1;
                case 7:
                    if (!GameClient.waitingForResponse)
                        GameClient.requestIfStale(22);
                    return 1;
                case 8:
                    Settings.setTargetAngle(2.0F);
                    // Opening this section sets requestTimer to 10.5, the same limit that case 66
                    // clamps against.
                    requestTimer = 10.5F;
                    buildScreen(4096);
                    return 1;
                case 9:
                    Settings.setTargetAngle(2.4F);
                    buildScreen(8192);
                    Settings.clearTutorialOverlays();
                    // The tutorial continues at step 43 only for a player below level 2; otherwise
                    // it is switched off.
                    if (!Settings.tutorialActive || BattleManager.playerState.playerLevel >= 2)
                        Settings.tutorialActive = false;
                    else {
                        Settings.startTutorial(43);
                        Settings.advanceTutorial(null);
                    }
                    return 1;
                case 10:
                    if (!GameClient.waitingForResponse)
                        GameClient.requestIfStale(29);
                    return 1;
                case 11:
                    if (Settings.tutorialActive)
                        return 1;
                    updateGameMode();
                    Settings.startCameraAction(1);
                    return 1;
                case 12:
                    if (Settings.tutorialActive) {
                        Settings.clearTutorialOverlays();
                        Settings.tutorialActive = false;
                    }
                    // With unsent shop changes a card asks first: its left button 530 sends them,
                    // and its right button 531 restores the saved coins. Without changes, the
                    // saved coins are restored and the screen is left.
                    if (inventoryDeltas.size() > 0)
                        drawCard(Game.activity.getString(2131624034), Game.activity.getString(2131624035),
                                Game.activity.getString(2131624036), null, 530, 531);
                    else {
                        Settings.startCameraAction(1);
                        BattleManager.playerState.coinBalance = backupCoins;
                    }
                    return 1;
                case 13:
                    Game.activity.finish();
                    return 1;
                case 14:
                    battleKind = 1;
                    currentScreen= 0;
                    // Starts battle kind 1 the same way a rank row does: battleKind 1 and the
                    // screen reset, then camera action 4.
                    Settings.startCameraAction(4);
                    return 1;
                case 15:
                    // Only returnScreen 16 takes the second branch. There, an unregistered profile or
                    // one below level 2 is forced to gameMode 2 before the countdown.
                    if (returnScreen != 16) {
                        Settings.startCameraAction(3);
                    } else {
                        GameProfile profile = BattleManager.playerState;
                        if (!profile.enabled || profile.playerLevel < 2)
                            gameMode = 2;
                        Settings.startCameraAction(1);
                        if (Settings.tutorialActive)
                            Settings.clearTutorialOverlays();
                    }
                    return 1;
                case 16:
                    if (GameClient.waitingForResponse)
                        return 1;
                    GameClient.requestIfStale(8);
                    return 1;
                case 17:
                    if (!GameClient.waitingForResponse)
                        GameClient.requestIfStale(16);
                    return 1;
                case 19:
                    GameRenderer.wakePending = false;
                    shareScreenshot();
                    return 1;
                case 20:
                    if (GameClient.waitingForResponse)
                        return 1;
                    GameClient.buildSelectedCards();
                    // The timer starts 2.0 before Settings.extraX.
                    requestTimer = Settings.extraX - 2.0F;
                    Settings.startCameraAction(5);
                    return 1;
                case 21:
                    if (GameClient.waitingForResponse)
                        return 1;
                    GameClient.requestIfStale(33);
                    return 1;
                case 22:
                    if (!ensureFeatureUnlocked())
                        return 1;
                    battleKind = 2;
                    Settings.startCameraAction(4);
                    Settings.clearTutorialOverlays();
                    return 1;
                case 23:
                case 24:
                case 77:
                    // These sections need profile level 5
                    if (BattleManager.playerState.playerLevel < 5) {
                        showEntry(2, 2.0F, Game.activity.getString(2131624238), -65536, 8);
                        return 1;
                    }
                    if (!ensureFeatureUnlocked())
                        return 1;
                    // Id 77 maps to battleKind 5, and 23 and 24 map to 3 and 4, so case 29 later
                    // sends battleId 4, 2 or 3.
                    if (actionId == 77)
                        battleKind = 5;
                    else
                        battleKind = actionId - 20;
                    Settings.startCameraAction(4);
                    return 1;
                case 25:
                    drawCard(Game.activity.getString(2131624034), Game.activity.getString(2131624037),
                            Game.activity.getString(2131624038), Game.activity.getString(2131624039), 541, 501);
                    return 1;
                case 26:
                    drawCard(Game.activity.getString(2131624034), Game.activity.getString(2131624042),
                            Game.activity.getString(2131624043), null, 541, 501);
                    return 1;
                case 27:
                    applyState(12);
                    return 1;
                case 28:
                    battleKind = 10;
                    currentScreen = 0;
                    Settings.startCameraAction(4);
                    return 1;
                case 29:
                    if (GameClient.waitingForResponse)
                        return 1;
                    GameClient.buildSelectedCards();
                    // The battle id is derived from battleKind, one less than it, so kind 1
                    // sends 0.
                    GameClient.battleId = battleKind - 1;
                    // An unregistered profile sends request 1 and takes camera action 0; a
                    // registered one goes to camera action 8.
                    if (!BattleManager.playerState.enabled) {
                        GameClient.requestIfStale(1);
                        Settings.startCameraAction(0);
                    } else
                        Settings.startCameraAction(8);
                    Settings.clearTutorialOverlays();
                    return 1;
                case 30: {
                    // The active class code lives in firstPanelCard.stats.paddingLeft. Class 1
                    // needs no ownership check, unlike the other seven buttons, which first
                    // require hasCardOfClass for their bit. Pressing the active class does
                    // nothing.
                    int currentCode = BattleManager.firstPanelCard.stats.paddingLeft;
                    if (currentCode != 1) {
                        BattleManager.clearHudUnits();
                        BattleManager.spawnPanelUnits(1);
                        refreshIcons(actionId, 1, currentCode);
                    }
                    return 1;
                }
                case 31: {
                    if (!BattleManager.hasCardOfClass(2))
                        return 1;
                    // During the tutorial, this switch waits until more than two units have code
                    // 16.
                    if (Settings.tutorialActive && BattleManager.countUnitsOfCode(16) <= 2)
                        return 1;
                    int currentCode = BattleManager.firstPanelCard.stats.paddingLeft;
                    if (currentCode == 2)
                        return 1;
                    BattleManager.clearHudUnits();
                    BattleManager.spawnPanelUnits(2);
                    refreshIcons(actionId, 2, currentCode);
                    // Tutorial step 96 moves on to 97 once the class 2 switch is made.
                    if (Settings.tutorialActive && Settings.tutorialStep == 96) {
                        Settings.startTutorial(97);
                        Settings.advanceTutorial(null);
                    }
                    return 1;
                }
                case 32: {
                    if (!BattleManager.hasCardOfClass(16) || Settings.tutorialActive && Settings.tutorialStep <= 49)
                        return 1;
                    int currentCode = BattleManager.firstPanelCard.stats.paddingLeft;
                    if (currentCode == 16)
                        return 1;
                    BattleManager.clearHudUnits();
                    BattleManager.spawnPanelUnits(16);
                    refreshIcons(actionId, 16, currentCode);
                    // At tutorial steps below 52, this switch jumps the tutorial to step 90.
                    if (Settings.tutorialActive && Settings.tutorialStep < 52) {
                        Settings.startTutorial(90);
                        Settings.advanceTutorial(null);
                    }
                    return 1;
                }
                case 33: {
                    if (!BattleManager.hasCardOfClass(8))
                        return 1;
                    int currentCode = BattleManager.firstPanelCard.stats.paddingLeft;
                    if (currentCode == 8)
                        return 1;
                    BattleManager.clearHudUnits();
                    BattleManager.spawnPanelUnits(8);
                    refreshIcons(actionId, 8, currentCode);
                    return 1;
                }
                case 34: {
                    if (!BattleManager.hasCardOfClass(128))
                        return 1;
                    int currentCode = BattleManager.firstPanelCard.stats.paddingLeft;
                    if (currentCode == 128)
                        return 1;
                    BattleManager.clearHudUnits();
                    BattleManager.spawnPanelUnits(128);
                    refreshIcons(actionId, 128, currentCode);
                    return 1;
                }
                case 35: {
                    if (!BattleManager.hasCardOfClass(4))
                        return 1;
                    int currentCode = BattleManager.firstPanelCard.stats.paddingLeft;
                    if (currentCode == 4)
                        return 1;
                    BattleManager.clearHudUnits();
                    BattleManager.spawnPanelUnits(4);
                    refreshIcons(actionId, 4, currentCode);
                    return 1;
                }
                case 36: {
                    // In the tutorial, this switch needs at least one unit with code 2.
                    if (!BattleManager.hasCardOfClass(32) || Settings.tutorialActive && BattleManager.countUnitsOfCode(2) <= 0)
                        return 1;
                    int currentCode = BattleManager.firstPanelCard.stats.paddingLeft;
                    if (currentCode == 32)
                        return 1;
                    BattleManager.clearHudUnits();
                    BattleManager.spawnPanelUnits(32);
                    refreshIcons(actionId, 32, currentCode);
                    // Tutorial steps below 57 jump to 57 after this switch.
                    if (Settings.tutorialActive && Settings.tutorialStep < 57) {
                        Settings.startTutorial(57);
                        Settings.advanceTutorial(null);
                    }
                    return 1;
                }
                case 37: {
                    if (!BattleManager.hasCardOfClass(64))
                        return 1;
                    int currentCode = BattleManager.firstPanelCard.stats.paddingLeft;
                    if (currentCode == 64)
                        return 1;
                    BattleManager.clearHudUnits();
                    BattleManager.spawnPanelUnits(64);
                    refreshIcons(actionId, 64, currentCode);
                    return 1;
                }
                case 38:
                    // In the tutorial, toggleMuteButton(true) first turns a 68 button into 69 and
                    // stops playback; popup 1 then opens either way.
                    if (BattleManager.isTutorial)
                        toggleMuteButton(true);
                    applyState(1);
                    return 1;
                case 39:
                    // 112 is 16 + 32 + 64, so any of those three bits in battleFlags shows the message
                    // instead of opening state 16.
                    if ((PlayerTurns.battleFlags & 112) > 0)
                        showEntry(2, 2.0F, Game.activity.getString(2131624025), -65536, 32);
                    else
                        applyState(16);
                    return 1;
                case 41:
                case 42:
                case 40:
                case 43:
                    if (!GameClient.waitingForResponse) {
                        Settings.clearTutorialOverlays();
                        Settings.tutorialActive = false;
                        Settings.startCameraAction(0);
                        // Ids 40 to 43 send battleId 1 to 4 with request 6.
                        GameClient.battleId = actionId - 39;
                        GameClient.requestIfStale(6);
                        if (actionId == 42) {
                            // The delay is cap times interval computed as a long, so large
                            // products stay exact: cap 1000 with interval 3600000 gives
                            // 3600000000, which is past the int range.
                            long refillDelay = (long) Settings.refillCap3 * Settings.refillInterval3;
                            Game.activity.postEventToUi(1, refillDelay, Game.activity.getString(2131624112));
                        } else if (actionId == 41) {
                            String packsNotice = Game.activity.getString(2131624113);
                            Game.activity.postEventToUi(3, (long) Settings.refillCap2 * Settings.refillInterval2, packsNotice);
                        }
                    }
                    return 1;
                case 45:
                case 46:
                case 47:
                case 48:
                    Settings.clearTutorialOverlays();
                    Settings.tutorialActive = false;
                    Settings.startCameraAction(0);
                    // Ids 45 to 48 send battleId 1 to 4 with request 7; canActivate has already
                    // checked the coin cost.
                    GameClient.battleId = actionId - 44;
                    GameClient.requestIfStale(7);
                    return 1;
                case 50:
                    // Each paid button stores its product id in lastMessage, which launchPurchase
                    // reads.
                    lastMessage="sc_normal";
                    launchPurchase();
                    return 1;
                case 51:
                    lastMessage="sc_rare";
                    launchPurchase();
                    return 1;
                case 52:
                    lastMessage="sc_epic";
                    launchPurchase();
                    return 1;
                case 53:
                    lastMessage="sc_leg_2";
                    launchPurchase();
                    return 1;
                case 54:
                    lastMessage="sc_leg_3";
                    launchPurchase();
                    return 1;
                case 55:
                    lastMessage="sc_coin_1";
                    launchPurchase();
                    return 1;
                case 56:
                    lastMessage="sc_coin_2";
                    launchPurchase();
                    return 1;
                case 57:
                    lastMessage="sc_special_2";
                    launchPurchase();
                    return 1;
                case 60:
                    applyState(2);
                    return 1;
                case 61:
                    if (GameClient.waitingForResponse)
                        return 1;
                    Settings.startCameraAction(0);
                    GameClient.requestIfStale(17);
                    return 1;
                case 62:
                    if (GameClient.waitingForResponse)
                        return 1;
                    Settings.startCameraAction(0);
                    GameClient.requestIfStale(34);
                    return 1;
                case 63:
                    // Each tab button returns early when its leaderboard is already shown. This
                    // avoids removing and laying out the same buttons again. setButtonTexts
                    // receives the pressed id first and the other tab second.
                    if (leaderboardType == 1)
                        return 1;
                    setButtonTexts(63, 64, Game.activity.getString(2131624404), Game.activity.getString(2131624254));
                    removeButtonsByFlags(65536);
                    // 32776 is 0x8000 | 8, the flags of screen 32768, so the new rows belong to
                    // that screen and are cleared with it.
                    layoutItems(1, 0, 32776);
                    return 1;
                case 64: {
                    if (leaderboardType == 2)
                        return 1;
                    setButtonTexts(64, 63, Game.activity.getString(2131624254), Game.activity.getString(2131624404));
                    removeButtonsByFlags(65536);
                    ArrayList entries = GameClient.leagueEntriesB;
                    // The starting scroll is derived from the local player's position in
                    // leagueEntriesB, so the list opens near the player's own row.
                    layoutItems(2, computeScrollOffset(GameClient.indexOfPlayer(entries), entries.size()), 32776);
                    return 1;
                }
                case 65:
                    Settings.startCameraAction(11);
                    return 1;
                case 66:
                    // Switching to mode 1 redraws from the cached liveGames, while mode 2 asks the
                    // server (18). Neither does anything if that mode is already active.
                    if (!GameClient.waitingForResponse && gameMode != 1) {
                        removeButtonsByFlags(65536);
                        gameMode =1;
                        // A timer past 10.5 is pulled back to 9.0 when entering mode 1.
                        if (requestTimer > 10.5F)
                            requestTimer = 9.0F;
                        ArrayList rows = GameClient.liveGames;
                        // An empty liveGames cache leaves the list blank here, since the old rows
                        // were already removed above.
                        if (rows.size() > 0)
                            drawRankRows(rows, false);
                        setButtonTexts(66, 67, Game.activity.getString(2131624057), Game.activity.getString(2131624253));
                        return 1;
                    }
                    return 1;
                case 67:
                    // Mode 2 clears the rows and asks the server with request 18. The timed
                    // request in update for screen 4096 runs only for gameMode 1, so it pauses in
                    // this mode.
                    if (!GameClient.waitingForResponse && gameMode != 2) {
                        gameMode =2;
                        removeButtonsByFlags(65536);
                        GameClient.requestIfStale(18);
                        setButtonTexts(67, 66, Game.activity.getString(2131624253), Game.activity.getString(2131624057));
                        return 1;
                    }
                    return 1;
                case 68:
                case 69:
                    toggleMuteButton(false);
                    return 1;
                case 70: {
                    MainActivity activity = Game.activity;
                    StringBuilder builder = new StringBuilder();
                    StringResources.appendResourceWithSuffix(Game.activity, 2131624094, builder, " ");
                    activity.postNativeEvent(0, EventType.EVENT_CHANGE_NAME,
                            StringResources.appendResource(Game.activity, 2131624095, builder), 20, true);
                    return 1;
                }
                case 71: {
                    MainActivity activity = Game.activity;
                    StringBuilder builder = new StringBuilder();
                    StringResources.appendResourceWithSuffix(Game.activity, 2131624094, builder, " ");
                    activity.postNativeEvent(0, EventType.EVENT_CHANGE_NAME,
                            StringResources.appendResource(Game.activity, 2131624096, builder), 20, true);
                    return 1;
                }
                case 72:
                    showEntry(40, 2.5F, Game.activity.getString(2131624243), -171, 8);
                    return 1;
                case 73: {
                    // Buy one unit of the selected type
                    Piece ghostUnit = BattleManager.ghostUnit;
                    int g = ghostUnit.typeId;
                    // This is the same formula as refreshCounterPanel: the tier value of the ghost
                    // unit's class raised by priceMarkupPercent, so the charge equals badge 73.
                    int b = Settings.getTierValue(Settings.getFlagIndex(ghostUnit.stats.gravity));
                    b = (Settings.priceMarkupPercent + 100) * b / 100;
                    GameProfile profile = BattleManager.playerState;
                    // The purchase is refused when the price exceeds the balance, so coinBalance never
                    // goes negative here. A price exactly equal to the balance is allowed and
                    // leaves 0.
                    if (b > profile.coinBalance)
                        showEntry(32, 3.0F, Game.activity.getString(2131624277), -43691, 8);
                    else {
                        profile.coinBalance = profile.coinBalance - b;
                        // drawBackdrop redraws the balance badge, and refreshCounterPanel(true,
                        // false) shows the sell controls now that a unit is owned, without
                        // rebuilding the price badge.
                        drawBackdrop();
                        refreshCounterPanel(true, false);
                        BillingState card = GameClient.findCard(g, false);
                        if (card != null) {
                            card.count = card.count + 1;
                            card.maxCount = card.count;
                            BattleManager.refreshSpriteIds();
                        }
                        // The loop returns right after changing or removing an entry, so it never
                        // continues over the shortened list. A sell followed by a buy of the same
                        // type brings delta back to 0 and drops the entry.
                        int n = inventoryDeltas.size();
                        for (int i = 0; i < n; i++) {
                            InventoryDelta entry = (InventoryDelta) inventoryDeltas.get(i);
                            if (entry.typeId == g) {
                                entry.delta = entry.delta + 1;
                                if (entry.delta == 0)
                                    inventoryDeltas.remove(i);
                                return 1;
                            }
                        }
                        InventoryDelta entry = new InventoryDelta();
                        entry.typeId = g;
                        entry.delta = 1;
                        inventoryDeltas.add(entry);
                    }
                    return 1;
                }
                case 74: {
                    // Sell one unit of the selected type
                    Piece ghostUnit = BattleManager.ghostUnit;
                    int v = ghostUnit.typeId;
                    int price = Settings.getTierValue(Settings.getFlagIndex(ghostUnit.stats.gravity));
                    int refund = (Settings.priceMarkupPercent + 100) * price / 100;
                    refund = refund * Settings.refundPercent / 100;
                    BillingState card = GameClient.findCard(v, false);
                    // Without a card for the type nothing is sold and no coins move; a count of 0
                    // also refuses the sale.
                    if (card != null) {
                        if (card.count == 0)
                            return 1;
                        card.count = card.count - 1;
                        card.maxCount = card.count;
                        BattleManager.refreshSpriteIds();
                        BattleManager.playerState.coinBalance = BattleManager.playerState.coinBalance + refund;
                        drawBackdrop();
                        // The sell controls close once the last unit is sold, because card.count >
                        // 0 becomes false.
                        refreshCounterPanel(card.count > 0, false);
                        int n = inventoryDeltas.size();
                        for (int i = 0; i < n; i++) {
                            InventoryDelta entry = (InventoryDelta) inventoryDeltas.get(i);
                            if (entry.typeId == v) {
                                entry.delta = entry.delta - 1;
                                if (entry.delta == 0)
                                    inventoryDeltas.remove(i);
                                return 1;
                            }
                        }
                        InventoryDelta entry = new InventoryDelta();
                        entry.typeId = v;
                        entry.delta = -1;
                        inventoryDeltas.add(entry);
                    }
                    return 1;
                }
                case 75:
                    if (GameClient.waitingForResponse)
                        return 1;
                    GameClient.buildSelectedCards();
                    // This expects ConfigState.completedQueue to hold at least one entry. The first one is
                    // always used.
                    GameClient.battleId = ((RowData) ConfigState.completedQueue.get(0)).id;
                    requestTimer = 10.0F;
                    Settings.startCameraAction(13);
                    return 1;
                case 76:
                    Settings.startCameraAction(15);
                    return 1;
                case 78:
                    if (leaderboardType == 3)
                        return 1;
                    setButtonTexts(78, 79, Game.activity.getString(2131624404), Game.activity.getString(2131624254));
                    removeButtonsByFlags(65536);
                    // 2097160 is 0x200000 | 8, the flags of screen 2097152.
                    layoutItems(3, 0, 2097160);
                    return 1;
                case 79: {
                    if (leaderboardType == 4)
                        return 1;
                    setButtonTexts(79, 78, Game.activity.getString(2131624254), Game.activity.getString(2131624404));
                    removeButtonsByFlags(65536);
                    ArrayList entries = GameClient.pointsEntriesAlt;
                    layoutItems(4, computeScrollOffset(GameClient.indexOfPlayer(entries), entries.size()), 2097160);
                    return 1;
                }
                case 80:
                    applyState(17);
                    return 1;
                case 500:
                    Game.activity.finish();
                    return 1;
                case 501: // dismiss only
                    return 1;
                case 502:
                    if (!BattleManager.playerState.enabled)
                        GameClient.requestIfStale(24);
                    else
                        GameClient.requestIfStale(2);
                    return 1;
                case 503:
                    GameClient.requestIfStale(1);
                    return 1;
                case 504:
                    GameClient.requestIfStale(4);
                    return 1;
                case 505:
                    GameClient.requestIfStale(5);
                    return 1;
                case 506:
                    GameClient.requestIfStale(3);
                    return 1;
                case 508:
                    GameClient.requestIfStale(6);
                    return 1;
                case 509:
                    Settings.startCameraAction(3);
                    return 1;
                case 510:
                case 522:
                    GameRenderer.state = 6;
                    currentScreen= 0;
                    GameClient.requestIfStale(2);
                    Settings.startCameraAction(0);
                    return 1;
                case 511:
                    GameClient.requestIfStale(7);
                    return 1;
                case 512:
                    GameClient.requestIfStale(8);
                    return 1;
                case 513:
                    GameClient.requestIfStale(9);
                    return 1;
                case 514:
                    if (!GameClient.isIdle())
                        return 1;
                    GameClient.setActionParam(12, 0, 0);
                    return 1;
                case 515:
                    GameClient.requestIfStale(13);
                    return 1;
                case 516:
                    GameClient.requestIfStale(10);
                    return 1;
                case 517:
                    GameClient.requestIfStale(11);
                    return 1;
                case 518:
                    updateGameMode();
                    Settings.startCameraAction(1);
                    return 1;
                case 519:
                    if (!BattleManager.isTutorial)
                        GameClient.requestIfStale(12);
                    Settings.stopLoopSound();
                    GameRenderer.state = 6;
                    updateGameMode();
                    Settings.startCameraAction(1);
                    return 1;
                case 520:
                    GameClient.requestIfStale(14);
                    return 1;
                case 521:
                    GameClient.requestIfStale(15);
                    return 1;
                case 523:
                    GameClient.requestIfStale(16);
                    return 1;
                case 524:
                    GameClient.requestIfStale(17);
                    return 1;
                case 525:
                    Settings.startCameraAction(11);
                    return 1;
                case 526:
                    GameClient.requestIfStale(18);
                    return 1;
                case 527:
                    GameClient.requestIfStale(19);
                    return 1;
                case 528:
                    GameClient.requestIfStale(20);
                    return 1;
                case 529:
                    GameClient.requestIfStale(22);
                    return 1;
                case 530: {
                    // Send the pending inventory changes as "type#delta#type#delta..."
                    if (GameClient.waitingForResponse)
                        return 1;
                    Settings.startCameraAction(0);
                    StringBuilder payload = new StringBuilder();
                    // Entries are joined with #: deltas (12, +2) and (7, -1) give "12#2#7#-1". The
                    // string goes out through selectedCards with request 23.
                    int n = inventoryDeltas.size();
                    for (int i = 0; i < n; i++) {
                        InventoryDelta entry = (InventoryDelta) inventoryDeltas.get(i);
                        if (payload.length() > 0)
                            payload.append("#");
                        payload.append(entry.typeId);
                        payload.append("#");
                        payload.append(entry.delta);
                    }
                    GameClient.selectedCards = payload.toString();
                    GameClient.requestIfStale(23);
                    return 1;
                }
                case 531:
                    BattleManager.playerState.coinBalance = backupCoins;
                    Settings.startCameraAction(1);
                    return 1;
                case 532:
                    GameClient.requestIfStale(24);
                    return 1;
                case 533:
                    GameClient.requestIfStale(25);
                    return 1;
                case 534:
                    GameClient.requestIfStale(26);
                    return 1;
                case 535:
                    GameClient.requestIfStale(27);
                    return 1;
                case 536: {
                    GameProfile profile = BattleManager.playerState;
                    // The profile is disabled, reset and its save file deleted before the state
                    // switch. If BattleManager.isReady is false, the renderer state becomes 3 and
                    // no camera action starts.
                    profile.enabled = false;
                    profile.reset();
                    Game.activity.deleteFile("sc_profile.pro");
                    GameRenderer.state = 6;
                    gameMode =1;
                    if (!BattleManager.isReady) {
                        GameRenderer.state = 3;
                        return 1;
                    }
                    Settings.startCameraAction(1);
                    return 1;
                }
                case 537: {
                    // Opens a store deep link and then closes the app.
                    openUrl("myket://download/com.example.sc", false);
                    Game.activity.finish();
                    return 1;
                }
                case 538:
                    updateGameMode();
                    Settings.startCameraAction(1);
                    return 1;
                case 539: {
                    String uidPrompt = Game.activity.getString(2131624097);
                    Game.activity.postNativeEvent(1, EventType.EVENT_LOAD_BY_UID, uidPrompt, 14, false);
                    return 1;
                }
                case 540:
                    GameClient.requestIfStale(29);
                    return 1;
                case 541: {
                    String waitNotice = Game.activity.getString(2131624026);
                    // The value posted is the time left until ConfigState.registrationEnd plus 120000.
                    long untilUpdate = ConfigState.registrationEnd - GameClient.getElapsedTime();
                    // With registrationEnd 500000 and elapsed time 380000, the event is posted
                    // with 240000.
                    Game.activity.postEventToUi(2, untilUpdate + 120000L, waitNotice);
                    GameClient.requestIfStale(30);
                    return 1;
                }
                case 542:
                    GameClient.requestIfStale(31);
                    return 1;
                case 543:
                    GameClient.requestIfStale(32);
                    return 1;
                case 544:
                    GameClient.requestIfStale(34);
                    return 1;
                case 545:
                    Settings.startCameraAction(15);
                    return 1;

                case 1000:
                    return 1;

                case 1001:
                    if (GameClient.waitingForResponse)
                        return 1;
                    GameClient.requestIfStale(9);
                    return 1;

                case 1002:
                    if (GameClient.isIdle()) {
                        drawCard(Game.activity.getString(2131624034), Game.activity.getString(2131624040),
                                Game.activity.getString(2131624041), null, 514, 501);
                    }
                    return 1;

                case 1003:
                    // Same steps as case 519, but ignored while a response is pending.
                    if (GameClient.waitingForResponse)
                        return 1;
                    if (!BattleManager.isTutorial)
                        GameClient.requestIfStale(12);
                    Settings.stopLoopSound();
                    GameRenderer.state= 6;
                    updateGameMode();
                    Settings.startCameraAction(1);
                    return 1;

                case 1004: {
                    // Case 1004 posts its native event, then falls through to the tutorial start
                    // it shares with 1005.
                    MainActivity activity = Game.activity;
                    activity.postNativeEvent(2, EventType.EVENT_INTRO_CODE_GOT, activity.getString(2131624093), 6, true);
                }
                    // falls through
                case 1005:
                    Settings.startTutorial(81);
                    Settings.advanceTutorial(null);
                    return 1;

                case 1006: {
                    GameProfile profile = BattleManager.playerState;
                    // Bit 2 of oneTimeFlags is set and saved before leaving the app. The rating is
                    // therefore recorded even if neither link opens.
                    profile.oneTimeFlags |= 2;
                    profile.saveToFile();
                    if (!openUrl("myket://comment?id=com.example.sc", false)) {
                        openUrl("http://myket.ir/app/com.example.sc", true);
                    }
                    return 1;
                }

                case 1007: {
                    // Toggle sound effects
                    if (!Settings.soundEnabled) {
                        Settings.loadSounds();
                    } else {
                        Settings.soundEnabled = false;
                    }
                    // Turning sound on goes through Settings.loadSounds, while turning it off only
                    // clears the flag. Either way the icon is swapped, and the profile is saved
                    // only when it is enabled.
                    SceneObject btnSFX = findButtonById(actionId);
                    if (btnSFX != null) {
                        TextureRegistry.release(btnSFX.sprite.getTexture());
                        btnSFX.sprite = soundIcon();
                    }
                    GameProfile profile = BattleManager.playerState;
                    if (profile.enabled) {
                        profile.saveToFile();
                    }
                    return 1;
                }

                case 1008: {
                    Settings.musicEnabled =!Settings.musicEnabled;
                    SceneObject btnMusic = findButtonById(actionId);
                    if (btnMusic != null) {
                        TextureRegistry.release(btnMusic.sprite.getTexture());
                        btnMusic.sprite = musicIcon();
                    }
                    GameProfile profile = BattleManager.playerState;
                    if (profile.enabled) {
                        profile.saveToFile();
                    }
                    return 1;
                }

                case 1009: { // contact
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, Game.activity.getString(2131623976));
                    // The body with tag and playerLevel is added only for a registered profile.
                    // Otherwise the mail has just the address and subject.
                    if (BattleManager.playerState.enabled) {
                        StringBuilder sb = new StringBuilder();
                        StringResources.appendResourceWithSuffix(Game.activity, 2131624474, sb, ": ");
                        sb.append(BattleManager.playerState.tag);
                        sb.append("\n");
                        StringResources.appendResourceWithSuffix(Game.activity, 2131624213, sb, ": ");
                        emailIntent.putExtra(Intent.EXTRA_TEXT,
                                sb.append(BattleManager.playerState.playerLevel).append("\n").toString());
                    }
                    // The mail app is launched only when one can handle the intent, so
                    // startActivity is not called when none is installed.
                    if (emailIntent.resolveActivity(Game.activity.getPackageManager()) != null) {
                        Game.activity.startActivity(emailIntent);
                    }
                    return 1;
                }

                case 1010:
                    applyState(6);
                    return 1;

                case 1011:
                    openUrl(GameClient.connectionState.subtitle, false);
                    return 1;

                case 1012:
                    launchPurchase();
                    return 1;

                case 1013:
                    if (GameClient.waitingForResponse)
                        return 1;
                    GameRenderer.wakePending = true;
                    shareScreenshot();
                    return 1;

                case 1014:
                    applyState(13);
                    return 1;

                case 1015:
                    applyState(14);
                    return 1;

                case 1016:
                    openUrl("https://www.studio.example/sc_agreement.html", true);
                    return 1;

                case 1017:
                    Game.activity.finish();
                    return 1;

                case 1018:
                    GameRenderer.wakePending = false;
                    shareScreenshot();
                    return 1;

                case 1020:
                    // Ids 1020 to 1033 are the fourteen buttons of popup 16; each stores one fixed
                    // string in GameClient.pendingChat.
                    GameClient.pendingChat = Game.activity.getString(2131624078);
                    return 1;

                case 1021:
                    GameClient.pendingChat = Game.activity.getString(2131624074);
                    return 1;

                case 1022:
                    GameClient.pendingChat = Game.activity.getString(2131624081);
                    return 1;

                case 1023:
                    GameClient.pendingChat = Game.activity.getString(2131624084);
                    return 1;

                case 1024:
                    GameClient.pendingChat = Game.activity.getString(2131624079);
                    return 1;

                case 1025:
                    GameClient.pendingChat = Game.activity.getString(2131624076);
                    return 1;

                case 1026:
                    GameClient.pendingChat = Game.activity.getString(2131624082);
                    return 1;

                case 1027:
                    GameClient.pendingChat = Game.activity.getString(2131624073);
                    return 1;

                case 1028:
                    GameClient.pendingChat = Game.activity.getString(2131624072);
                    return 1;

                case 1029:
                    GameClient.pendingChat = Game.activity.getString(2131624083);
                    return 1;

                case 1030:
                    GameClient.pendingChat = Game.activity.getString(2131624077);
                    return 1;

                case 1031:
                    GameClient.pendingChat = Game.activity.getString(2131624075);
                    return 1;

                case 1032:
                    GameClient.pendingChat = Game.activity.getString(2131624080);
                    return 1;

                case 1033:
                    GameClient.pendingChat = Game.activity.getString(2131624085);
                    return 1;
            }
            return 0;
        }
    }

    public static Overlay overlay;
    public static Canvas2 iconCanvas;

    // === Static methods ===
    public static void addTitleEntry(String title, boolean highlighted) {
        // Shows a 512x512 title tile as a notification with id 1002 when highlighted and 1001
        // otherwise, lasting 3.0. Both ids are 100 or above, so showEntry never pushes these tiles
        // down.
        SpriteInfo notification = new SpriteInfo();
        Canvas2 canvas = new Canvas2();
        canvas.create(512, 512);
        Canvas2 background = highlighted ? loadCanvas(2131558421) : loadCanvas(2131558419);
        canvas.drawBitmap(background.bitmap, 0, 0, 512, 512);
        background.recycle();
        Canvas2.setColor(Color.YELLOW);
        fitTextSize(canvas, title, false, 150, 10, Paint.Align.CENTER, 512.0F);
        canvas.drawText(title, 256.0F, 300.0F);
        Sprite sprite = BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        notification.index = highlighted ? 1002 : 1001;
        notification.x = 0.0F;
        notification.y = 3.0F;
        // The tile sits near the top or bottom depending on highlighted: an aspect ratio of 1.6
        // gives offset 0.56, so a highlighted tile goes to y 0.56 and the other to -0.56.
        float offset = (GameRenderer.aspectRatio - 0.4F) * 0.5F - 0.04F;
        notification.transform = addButton(0.4F, 0.4F, 0.24999999F, !highlighted ? -offset : offset, -26.5F, 32, 0, sprite, true);
        activeNotifications.add(notification);
    }

    /**
     * Redraws the 128x128 status button for the current game state into one cached sprite.
     */
    public static void refreshStatusTexture() {
        Canvas2 canvas = new Canvas2();
        // 1-3: game active, 4-5: game inactive
        int state;
        // A running game outside the tutorial counts as active: alt mode gives 3, a moving unit
        // gives 2, and otherwise 1. When not active, alt mode gives 5 and otherwise 4.
        if (PlayerTurns.isActive() && !BattleManager.isTutorial) {
            if (BattleManager.isAltMode) {
                state = 3;
            } else if (BattleManager.hasMovingUnit()) {
                state = 2;
            } else {
                state = 1;
            }
        } else if (BattleManager.isAltMode) {
            state = 5;
        } else {
            state = 4;
        }

        Sprite icon = statusLabel;
        // The first call creates a bitmap. Later calls redraw the cached sprite's own bitmap and
        // rebind its texture at the end.
        if (icon == null) {
            canvas.create(128, 128);
        } else {
            canvas.setBitmap(icon.getTexture().getBitmap());
        }

        canvas.clear();
        Canvas2 button = loadCanvas(2131558436);
        Paint.Align align = Paint.Align.CENTER;
        Canvas2.setFont(56.0F, false, align);
        Canvas2.setColor(Color.BLACK);
        switch (state) {
            case 1: {
                canvas.drawTintedBitmap(button.bitmap, 128, -11141291);
                canvas.drawText(Game.activity.getString(2131624090), 64.0F, 46.0F);
                canvas.drawText(Game.activity.getString(2131624409), 64.0F, 100.0F);
                break;
            }
            case 2: {
                canvas.drawBitmap(button.bitmap, 0, 0, 128, 128);
                canvas.drawText(Game.activity.getString(2131624090), 64.0F, 46.0F);
                canvas.drawText(Game.activity.getString(2131624409), 64.0F, 100.0F);
                break;
            }
            case 3: {
                canvas.drawTintedBitmap(button.bitmap, 128, -5592406);
                canvas.drawText(Game.activity.getString(2131624409), 64.0F, 46.0F);
                canvas.drawText(Game.activity.getString(2131624285), 64.0F, 96.0F);
                break;
            }
            case 4:
            case 5: {
                if (state == 4) {
                    canvas.drawTintedBitmap(button.bitmap, 128, -11141291);
                } else {
                    canvas.drawTintedBitmap(button.bitmap, 128, -3355648);
                }

                // In states 4 and 5, a positive PlayerTurns.rightId is drawn large over the
                // button, and the color then goes back to white.
                if (PlayerTurns.rightId > 0) {
                    Canvas2.setColor(1426063360);
                    Canvas2.setFont(110.0F, true, align);
                    canvas.drawText(String.valueOf(PlayerTurns.rightId), 64.0F, 100.0F);
                    Canvas2.setColor(Color.WHITE);
                }
                break;
            }
            default: {
                break;
            }
        }

        button.recycle();
        Sprite cached = statusLabel;
        if (cached == null) {
            statusLabel = BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        } else {
            cached.getTexture().rebindTexture();
        }
    }

    /**
     * Replaces the scrolling rows with one 1024x256 row per RankEntry, 0.23 apart from y 0.52. Row
     * ids are index + 110, which dispatchAction treats as rank rows; only the first 30 fall in its
     * 110 to 139 range. Flags 69640 are 0x10000 | 0x1000 | 8, so the rows scroll and belong to
     * screen 4096.
     */
    public static void drawRankRows(ArrayList list, boolean showTime) {
        Canvas2 rowBackground = loadCanvas(2131558412);
        removeButtonsByFlags(65536);
        int size = list.size();
        float y = 0.52F;
        for (int index = 0; index < size; index++) {
            RankEntry entry = (RankEntry) list.get(index);
            int id = index + 110;
            float screenWidth = BattleManager.screenWidth;
            Canvas2 row = new Canvas2();
            row.create(1024, 256);
            row.clear();
            row.drawBitmap(rowBackground.bitmap, 0, 0, 1024, 256);
            if (entry.topCount > 0) {
                row.drawBitmap(rankIcon.bitmap, 912, 32, 80, 80);
                Canvas2.setColor(Color.WHITE);
                if (entry.topCount > 99) {
                    Canvas2.setFont(60, true, Paint.Align.CENTER);
                } else {
                    Canvas2.setFont(68, true, Paint.Align.CENTER);
                }

                row.drawText(String.valueOf(entry.topCount), 952, 92);
            }

            Canvas2.setColor(Color.BLACK);
            String topText;
            // A name of eight dashes is a placeholder and is replaced with a fixed string; a tag
            // longer than one character is shown in brackets before the name.
            if (entry.topName.equals("--------")) {
                topText = Game.activity.getString(2131624227);
            } else if (entry.topTag.length() > 1) {
                topText = "(" + entry.topTag + ") " + entry.topName;
            } else {
                topText = entry.topName;
            }

            Paint.Align align = Paint.Align.RIGHT;
            float maxWidth = 700;
            fitTextSize(row, topText, true, 60, 4, align, maxWidth);
            float topBaseline = 92;
            row.drawText(topText, 892, topBaseline);
            // lastSeen 0 adds a bracketed label at the left end of the top line.
            if (entry.lastSeen == 0L) {
                Canvas2.setFont(50, true, Paint.Align.LEFT);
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

            fitTextSize(row, bottomText, true, 60, 4, Paint.Align.LEFT, maxWidth);
            float bottomBaseline = 200;
            row.drawText(bottomText, 32, bottomBaseline);
            if (entry.bottomCount > 0) {
                // The text width comes from the paint state left by fitTextSize, so the badge
                // follows the fitted text. The 52 is the 32 px left margin plus a 20 px gap, e.g.
                // 300 px of text puts the badge at x 352 and its number centred at 392.
                float badgeX = Canvas2.paint.measureText(bottomText) + 52;
                Canvas2.setColor(Color.WHITE);
                row.drawBitmap(rankIcon.bitmap, (int) badgeX, 140, 80, 80);
                if (entry.bottomCount > 99) {
                    Canvas2.setFont(60, true, Paint.Align.CENTER);
                } else {
                    Canvas2.setFont(68, true, Paint.Align.CENTER);
                }

                float textX = 80 / 2.0F + badgeX;
                row.drawText(String.valueOf(entry.bottomCount), textX, bottomBaseline);
            }

            // With showTime, the age since lastSeen is printed right aligned at x 980 on the
            // bottom line.
            if (showTime && entry.lastSeen > 0L) {
                Canvas2.setColor(Color.BLACK);
                Canvas2.setFont(50, false, align);
                StringBuilder builder = new StringBuilder().append(BattleManager.formatDuration(GameClient.getElapsedTime() - entry.lastSeen, false)).append(" ");
                row.drawText(StringResources.appendResource(Game.activity, 2131624004, builder), 980, bottomBaseline);
            }

            addSprite(0.92F, 0.2208F, 0.0F, y, -2.5F, 69640, id, BattleManager.createRenderable(TextureRegistry.createFromBitmap(row.bitmap)), true);
            y -= 0.23F;
        }

        rowBackground.recycle();
    }

    /**
     * Redraws the turn timer into one cached sprite, reusing its bitmap after the first call.
     */
    public static void refreshTimerTexture(long remainingMillis) {
        Canvas2 canvas = new Canvas2();
        Sprite label = timerLabel;
        if (label == null) {
            canvas.create(256, 128);
        } else {
            canvas.setBitmap(label.getTexture().getBitmap());
        }

        canvas.clear();
        Canvas2 background = loadCanvas(2131558427);
        canvas.drawBitmap(background.bitmap, 0, 0, 256, 128);
        background.recycle();
        Canvas2.setFont(52.0F, true, Paint.Align.CENTER);
        Canvas2.resetPaint();
        canvas.drawText(Game.activity.getString(2131624325), 128.0F, 40.0F);
        Canvas2.setColor(Color.WHITE);
        // round to whole seconds, never below zero
        int seconds = (int) ((remainingMillis + 500L) / 1000L);
        int shownSeconds = seconds < 0 ? 0 : seconds;
        StringBuilder builder = new StringBuilder().append(shownSeconds).append(" ");
        canvas.drawText(StringResources.appendResource(Game.activity, 2131624346, builder), 128.0F, 100.0F);
        Sprite cached = timerLabel;
        if (cached == null) {
            timerLabel = BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        } else {
            cached.getTexture().rebindTexture();
        }
    }

    /**
     * Fits text into a 64x64 square, at most 58 px wide, starting at size 54 and stepping by 4.
     * Popup 16 uses it for its language buttons.
     */
    public static Sprite createLabelTexture(String text) {
        Canvas2 canvas = new Canvas2();
        canvas.create(64, 64);
        canvas.clear();
        Canvas2.resetPaint();
        fitTextSize(canvas, text, false, 54, 4, Paint.Align.CENTER, 58.0F);
        canvas.drawText(text, 32.0F, 50.0F);
        return BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
    }

    /**
     * Adds the class toolbar: a background band and eight buttons in two rows of four, with ids 30
     * to 37 from iconIdForBit. Class 1 units are spawned first, and button 30 gets the
     * current-class skin while the others get their held or locked skin.
     */
    public static void addToolbarButtons(int flags) {
        addSprite(1.0F, 0.138F, 0.0F, -0.1525F, -2.5F, flags, 0, BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
        BattleManager.spawnPanelUnits(1);
        addSprite(0.25F, 0.0625F, -0.375F, -0.12F, -3.0F, flags, 30, createFlagLabel(1, true), true);
        addSprite(0.25F, 0.0625F, -0.125F, -0.12F, -3.0F, flags, 31, createFlagLabel(2, false), true);
        addSprite(0.25F, 0.0625F, 0.125F, -0.12F, -3.0F, flags, iconIdForBit(16), createFlagLabel(16, false), true);
        addSprite(0.25F, 0.0625F, 0.375F, -0.12F, -3.0F, flags, iconIdForBit(8), createFlagLabel(8, false), true);
        addSprite(0.25F, 0.0625F, -0.375F, -0.185F, -3.0F, flags, iconIdForBit(128), createFlagLabel(128, false), true);
        addSprite(0.25F, 0.0625F, -0.125F, -0.185F, -3.0F, flags, 35, createFlagLabel(4, false), true);
        addSprite(0.25F, 0.0625F, 0.125F, -0.185F, -3.0F, flags, iconIdForBit(32), createFlagLabel(32, false), true);
        addSprite(0.25F, 0.0625F, 0.375F, -0.185F, -3.0F, flags, iconIdForBit(64), createFlagLabel(64, false), true);
    }

    /**
     * Shows a message for lifetime seconds under id. A message already showing with that id is
     * restarted and reopened rather than duplicated. Otherwise, every message with an id below 100
     * moves down 0.13 and the new one takes y 0.41, so the newest is on top.
     */
    public static void showEntry(int id, float lifetime, String text, int textColor, int flags) {
        ArrayList notifications = ActionDispatcher.activeNotifications;
        int size = notifications.size();
        for (int search = 0; search < size; search++) {
            SpriteInfo existing = (SpriteInfo) notifications.get(search);
            if (existing.index == id) {
                existing.x = 0.0F;
                existing.y = lifetime;
                existing.transform.dirty = true;
                return;
            }
        }

        // push the existing regular entries down to make room for the new one
        for (int index = 0; index < size; index++) {
            SpriteInfo existing = (SpriteInfo) notifications.get(index);
            // Ids of 100 and above, such as the title tiles 1001 and 1002, keep their place.
            if (existing.index < 100) {
                SceneObject object = existing.transform;
                object.position.y -= 0.13F;
                object.updateTransform();
            }
        }

        SpriteInfo notification = new SpriteInfo();
        notification.x = 0.0F;
        notification.y = lifetime;
        notification.index = id;
        notification.transform = addButton(0.88F, 0.11F, 0.0F, 0.41F, -28.0F, flags, 0, createTextButton(null, text, 512, 64, textColor, 40, Paint.Align.CENTER), true);
        notifications.add(notification);
    }

    /**
     * Puts the shared free refill icon (ids 40, 41, 42) under store pieces 3001, 3011 and 3021
     * when Settings.getRefillCount reports refills for 1, 2 or 3 and the icon is not already
     * there. update repeats this every half second on the shop screen.
     */
    public static void addFreeRefillIcons() {
        if (Settings.getRefillCount(1, null) > 0 && findButtonById(40) == null) {
            Piece unit = BattleManager.findUnitByKind(3001);
            if (unit != null) {
                Vector3 position = unit.position;
                // Uses the same placement formula as the price buttons in buildStoreMenu, so the
                // icon takes the spot a price would have.
                addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 40, freeRefillIcon, false);
            }
        }

        if (Settings.getRefillCount(2, null) > 0 && findButtonById(41) == null) {
            Piece unit = BattleManager.findUnitByKind(3011);
            if (unit != null) {
                Vector3 position = unit.position;
                addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 41, freeRefillIcon, false);
            }
        }

        if (Settings.getRefillCount(3, null) > 0 && findButtonById(42) == null) {
            Piece unit = BattleManager.findUnitByKind(3021);
            if (unit != null) {
                Vector3 position = unit.position;
                addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 42, freeRefillIcon, false);
            }
        }
    }

    public static void layoutItems(int type, int start, int flags) {
        // A null list changes nothing, not even leaderboardType.
        ArrayList list = GameClient.getLeaderboardList(type);
        if (list == null) {
            return;
        }

        ActionDispatcher.leaderboardType = type;
        // A page holds at most 11 items. The end is clamped to the list size, e.g. start 22 with
        // 30 items shows indices 22 to 29. If start is past the end, nothing is added but
        // leaderboardType is still updated.
        int end = start + 11;
        if (end > list.size()) {
            end = list.size();
        }

        float y = 0.555F;
        for (int index = start; index < end; index++) {
            // firstRow keeps the first card of the page and lastRow ends up on the last one.
            // Step 0.14 from 0.555 puts an eleventh card at -0.845.
            SceneObject item = lastRow = addSprite(0.96F, 0.12F, 0.0F, y, -2.5F, flags | 0x10000, index + 6000, createPlayerCard((DisplayInfo) list.get(index)), true);
            if (index == start) {
                firstRow = item;
            }

            y -= 0.14F;
        }
    }

    /**
     * Shared labels for popup and card buttons. They are added with active false, so removing a
     * button keeps them for reuse.
     */
    public static Sprite okButtonLabel;
    public static Sprite closeButtonLabel;
	public static Sprite retryButtonLabel;

	static {
		currentMode = 0;
	}

	/**
	 * Opens a popup mode: it stores the mode, plays the popup sound, and paints the body with
	 * drawScreen. It then adds the panel at z -29 and its buttons at z -30, all with flags 4.
	 * Button 1000 is the plain close, and 1007 and 1008 toggle sound and music. A mode with no
	 * case here gets no panel.
	 */
	public static void applyState(int mode) {
		currentMode = mode;
		Settings.playSoundOnce(Settings.popupSound);
		drawScreen(currentMode);
		// Each mode lays out its panel background and its buttons
		switch (currentMode) {
			case 1:
				// The panel uses actionSprite, which drawScreen has just repainted for this mode.
				addButton(0.6f, 0.6f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.12f, 0.12f, 0.11f, 0.12f + 0.01f, -30f, 4, 1007, soundIcon(), true);
				addButton(0.12f, 0.12f, -0.11f, 0.12f + 0.01f, -30f, 4, 1008, musicIcon(), true);
				if (PlayerTurns.isActive() && !BattleManager.isTutorial) {
					// The offer shows only while bit 0x40 of battleFlags is clear and pickSlot(true) is
					// available. The label then depends on pickSlot(false).
					if ((PlayerTurns.battleFlags & 0x40) == 0 && PlayerTurns.pickSlot(true).selected) {
						String s = PlayerTurns.pickSlot(false).selected
								? Game.activity.getString(R.string.free_stone)
								: Game.activity.getString(R.string.free_power);
						addButton(0.36f, 0.09f, 0, 0.02f, -30f, 4, 1001, renderLabel(badgePlate, s, 40), true);
					}
					// The coin offer 1002 shows only while rightId is below 2.
					if (PlayerTurns.rightId < 2) {
						Canvas2 img = loadCanvas(R.drawable.ic_coin_neg);
						String s = Game.activity.getString(R.string.get_more);
						addButton(0.36f, 0.09f, 0, -0.09f, -30f, 4, 1002, renderLabel(img, s, 40), true);
						img.recycle();
					}
				} else {
					String s = Game.activity.getString(R.string.proficles);
					addButton(0.36f, 0.09f, 0, -0.07f, -30f, 4, 1003, renderLabel(badgePlate, s, 40), true);
				}
				addButton(0.36f, 0.09f, 0, -0.2f, -30f, 4, 1000, closeButtonLabel, false);
				break;
			case 2:
			case 3:
			case 12:
			case 17:
				addButton(0.9f, 0.9f, 0, 0, -29f, 4, 0, actionSprite, false);
				// These four modes share one large panel with a single close; their bodies differ
				// only in drawScreen.
				addButton(0.32f, 0.08f, 0, -0.35f, -30f, 4, 1000, okButtonLabel, false);
				break;
			case 4:
				addButton(0.6f, 0.6f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.28f, 0.07f, 0, -0.2f, -30f, 4, 1000, okButtonLabel, false);
				break;
			case 5:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				// Popup 5: 1004 posts the code entry and starts the tutorial, while 1005 starts
				// the tutorial without the entry.
				addButton(0.3f, 0.075f, 0.17f, -0.3f, -30f, 4, 1004, renderLabel(labelCanvas, Game.activity.getString(R.string.try_again), 40), true);
				addButton(0.3f, 0.075f, -0.17f, -0.3f, -30f, 4, 1005, closeButtonLabel, false);
				break;
			case 6:
				addButton(0.65f, 0.65f, 0, 0, -29f, 4, 0, actionSprite, false);
				// Popup 6: 1006 records the rating and opens the store page, and 1000 closes.
				addButton(0.28f, 0.07f, 0.15f, -0.25f, -30f, 4, 1006, okButtonLabel, false);
				addButton(0.28f, 0.07f, -0.15f, -0.25f, -30f, 4, 1000, closeButtonLabel, false);
				break;
			case 7:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.12f, 0.12f, 0.11f, -0.05f, -30f, 4, 1007, soundIcon(), true);
				addButton(0.12f, 0.12f, -0.06f, -0.05f, -30f, 4, 1008, musicIcon(), true);
				String s = Game.activity.getString(R.string.control);
				// Popup 7 buttons: 1010 opens popup 6, 1009 starts the mail, 1015 opens popup 14
				// and 1018 shares a screenshot.
				addButton(0.3f, 0.075f, 0.17f, -0.19f, -30f, 4, 1010, renderLabel(badgePlate, s, 50), true);
				s = Game.activity.getString(R.string.credits);
				addButton(0.3f, 0.075f, 0.17f, -0.3f, -30f, 4, 1009, renderLabel(badgePlate, s, 50), true);
				s = Game.activity.getString(R.string.cancel);
				addButton(0.3f, 0.075f, -0.17f, -0.19f, -30f, 4, 1015, renderLabel(badgePlate, s, 50), true);
				s = Game.activity.getString(R.string.clear_data);
				addButton(0.3f, 0.075f, -0.17f, -0.3f, -30f, 4, 1018, renderLabel(badgePlate, s, 50), true);
				addButton(0.22f, 0.22f, -0.25f, -0.04f, -30f, 4, 0, BattleManager.createRenderable(TextureRegistry.createFromResource(R.drawable.logo)), true);
				break;
			case 8:
				addButton(0.9f, 0.9f, 0, 0, -29f, 4, 0, actionSprite, false);
				// The buttons depend on the server notice id: 2 offers 1011 with a close, 3 offers
				// only 1011 and no close, and any other id shows a plain close.
				switch (GameClient.connectionState.id) {
					case 2:
						addButton(0.32f, 0.08f, 0.185f, -0.35f, -30f, 4, 1011, okButtonLabel, false);
						addButton(0.32f, 0.08f, -0.185f, -0.35f, -30f, 4, 1000, closeButtonLabel, false);
						break;
					case 3:
						addButton(0.32f, 0.08f, 0, -0.35f, -30f, 4, 1011, okButtonLabel, false);
						break;
					default:
						addButton(0.32f, 0.08f, 0, -0.35f, -30f, 4, 1000, okButtonLabel, false);
						break;
				}
				break;
			case 9:
				addButton(0.85f, 0.85f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.3f, 0.075f, 0, -0.32f, -30f, 4, 1000, okButtonLabel, false);
				break;
			case 10:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				// Popup 10 is the first-purchase notice; its 1012 runs launchPurchase again, which
				// now goes ahead.
				addButton(0.3f, 0.075f, 0, -0.3f, -30f, 4, 1012, okButtonLabel, false);
				break;
			case 11:
				addButton(0.7f, 0.7f, 0, 0, -29f, 4, 0, actionSprite, false);
				s = Game.activity.getString(R.string.low_life);
				// Popup 11's button 1013 shares a screenshot when no response is pending.
				addButton(0.3f, 0.075f, 0, -0.27f, -30f, 4, 1013, renderLabel(badgePlate, s, 50), true);
				break;
			case 13:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.28f, 0.07f, 0, -0.3f, -30f, 4, 1000, okButtonLabel, false);
				break;
			case 14:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				s = Game.activity.getString(R.string.okay);
				// Popup 14: 1016 opens the agreement page, and 1000 closes.
				addButton(0.3f, 0.075f, -0.17f, -.3f, -30f, 4, 1000, renderLabel(labelCanvas, s, 50), true);
				s = Game.activity.getString(R.string.cancel);
				addButton(0.3f, 0.075f, 0.17f, -.3f, -30f, 4, 1016, renderLabel(badgePlate, s, 50), true);
				break;
			case 15:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				s = Game.activity.getString(R.string.cancel);
				addButton(0.288f, 0.072f, 0.22f, -.3f, -30f, 4, 1016, renderLabel(badgePlate, s, 50), true);
				s = Game.activity.getString(R.string.credits);
				addButton(0.288f, 0.072f, -0.085f, -.3f, -30f, 4, 1009, renderLabel(badgePlate, s, 50), true);
				// Popup 15: 1017 finishes the activity.
				addButton(0.1f, 0.1f, -.3f, -.3f, -30f, 4, 1017, exitIcon, false);
				break;
			case 16:
				// Panel position depends on the screen's aspect ratio
				float panelY = 0.04f - ((GameRenderer.aspectRatio - 0.65f) * 0.5f);
				addButton(0.65f, 0.65f, -0.155f, panelY, -29f, 4, 0, actionSprite, false);
				// An aspect ratio of 1.65 gives panelY 0.04 - 0.5 = -0.46. The three rows of
				// language buttons then sit at panelY + 0.17 and step down 0.13 each.
				float y = panelY + 0.17f;
				String language = Game.activity.getString(R.string.lang_en);
				addButton(0.1f, 0.1f, -.32f, y, -30f, 4, 1020, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_it);
				addButton(0.1f, 0.1f, -.21f, y, -30f, 4, 1021, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_es);
				addButton(0.1f, 0.1f, -0.099999994f, y, -30f, 4, 1022, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_ru);
				addButton(0.1f, 0.1f, 0.010000005f, y, -30f, 4, 1023, createLabelTexture(language), true);
				y -= 0.13f;
				language = Game.activity.getString(R.string.lang_de);
				addButton(0.1f, 0.1f, -.375f, y, -30f, 4, 1024, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_fr);
				addButton(0.1f, 0.1f, -.265f, y, -30f, 4, 1025, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_pl);
				addButton(0.1f, 0.1f, -0.15499999f, y, -30f, 4, 1026, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_br);
				addButton(0.1f, 0.1f, -0.044999987f, y, -30f, 4, 1027, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_cn);
				addButton(0.1f, 0.1f, 0.06500001f, y, -30f, 4, 1028, createLabelTexture(language), true);
				y -= 0.13f;
				language = Game.activity.getString(R.string.lang_ro);
				addButton(0.1f, 0.1f, -.365f, y, -30f, 4, 1029, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_hu);
				addButton(0.1f, 0.1f, -0.26000002f, y, -30f, 4, 1030, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_vn);
				addButton(0.1f, 0.1f, -0.15500003f, y, -30f, 4, 1031, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_kr);
				addButton(0.1f, 0.1f, -0.050000034f, y, -30f, 4, 1032, createLabelTexture(language), true);
				language = Game.activity.getString(R.string.lang_th);
				addButton(0.1f, 0.1f, 0.054999962f, y, -30f, 4, 1033, createLabelTexture(language), true);
				break;
		}
	}

	/**
	 * Shows a 512x512 message card with a title, a description fitted to 460 px, up to two more
	 * lines, and one or two buttons whose ids dispatchAction runs. A card opened while another is
	 * up first removes the old one (flags 1). It stores currentMode in modeBeforeCard and sets -1,
	 * which deactivateByFlags undoes.
	 */
	public static void drawCard(String title, String description, String overview, String footer, int leftAction, int rightAction) {
		if (currentMode == -1)
			removeButtonsByFlags(1);
		Settings.playSoundOnce(Settings.popupSound);
		cardCanvas.clear();
		Bitmap bitmap = background.getTexture().getBitmap();
		float screenWidth = BattleManager.screenWidth;
		cardCanvas.drawBitmap(bitmap, 0, 0, 512, 512);
		cardCanvas.resetPaint();
		cardCanvas.setFont(44, false, Paint.Align.CENTER);
		cardCanvas.drawText(title, 256, 32);
		// Text lines are 82 apart: with both overview and footer they fall at 160, 242 and 324,
		// and with a footer alone at 190 and 354.
		int startY = 190;
		if (overview != null && footer != null)
			startY = 160;
		fitTextSize(cardCanvas, description, false, 48, 4, Paint.Align.CENTER, 512 - 52);
		cardCanvas.drawText(description, 256, startY);
		if (overview != null) {
			cardCanvas.drawText(overview, 256, startY + 82);
		}
		if (footer != null) {
			startY += 82 + 82;
			cardCanvas.drawText(footer, 256, startY);
		}
		buttonTexture.getTexture().rebindTexture();
		addButton(0.7f, 0.7f, 0, 0, -31f, 1, 0, buttonTexture, false);
		// With two buttons, the left action goes at +0.16 and the right at -0.16; a single button
		// is centred.
		if (leftAction > 0) {
			float xOffsetLeft = 0;
			if (rightAction > 0)
				xOffsetLeft = 0.16f;
			Sprite image;
			// The default branch sits in the middle but still applies only to codes not listed.
			// The listed codes use okButtonLabel, and all others use retryButtonLabel.
			switch (leftAction) {
				case 501:
				case 519:
				case 541:
					image = okButtonLabel;
					break;
				default:
					image = retryButtonLabel;
					break;
				case 514:
				case 522:
				case 530:
				case 536:
				case 537:
				case 538:
				case 539:
					image = okButtonLabel;
					break;
			}
			addButton(0.3f, 0.075f, xOffsetLeft, -0.24f, -32f, 1, leftAction, image, false);
		}
		if (rightAction > 0) {
			float xOffsetRight = 0;
			if (leftAction > 0)
				xOffsetRight = -0.16f;
			addButton(0.3f, 0.075f, xOffsetRight, -0.24f, -32f, 1, rightAction, closeButtonLabel, false);
		}
		ActionDispatcher.modeBeforeCard = currentMode;
		currentMode = -1;
	}

    public static Sprite markerSprite;
    public static Sprite ownRowSprite;
    public static SceneObject timerWarning;
    public static SceneObject statusButton;
    public static float timerRedrawCountdown;

    /**
     * Runs once per frame. It animates addButton objects and removes closed ones, dispatching
     * pendingActionId when a closed object carries it. It also ages notifications, refreshes the
     * current screen every 0.5, sends timed requests, pages leaderboard rows, and in renderer
     * state 5 handles the status button and the turn timer.
     */
    public static void update() {
        ArrayList buttons = activeButtons;
        for (int i = buttons.size() - 1; i > -1; i--) {
            SceneObject obj = (SceneObject) buttons.get(i);
            // Open animation: rotation rises by 10 per second of deltaTime to 1, so an open or a
            // close takes about 0.1. A closing object falls below 0 and is removed, after
            // dispatching when its id equals pendingActionId.
            if ((obj.frameIndex & 2) > 0) {
                if (obj.dirty) {
                    float rotation = obj.rotation;
                    if ((obj.rotation = Game.deltaTime * 10.0F + rotation) > 1.0F) {
                        obj.rotation = 1.0F;
                    }
                } else if ((obj.rotation -= Game.deltaTime * 10.0F) < 0.0F) {
                    int frame = pendingActionId;
                    if (frame > 0) {
                        int animState = obj.animState;
                        if (frame == animState && dispatchAction(animState) == 2) {
                            break;
                        }
                    }
                    removeObject(obj);
                    continue;
                }
                // Progress drives both the sprite's tint[0] and the size, which moves from posX
                // and posY (10% of the target, set in addButton) to velocityX and velocityY.
                // Progress 0.5 with a target of 0.3 gives 0.03 + 0.135 = 0.165.
                float[] data = obj.sprite.tint;
                float progress = obj.rotation;
                data[0] = progress;
                float startX = obj.posX;
                obj.scaleX = (obj.velocityX - startX) * progress + startX;
                float startY = obj.posY;
                obj.scaleY = (obj.velocityY - startY) * progress + startY;
                obj.updateTransform();
            }
        }
        ArrayList notifications = activeNotifications;
        for (int i = notifications.size() - 1; i >= 0; i--) {
            SpriteInfo info = (SpriteInfo) notifications.get(i);
            // x counts up by deltaTime. Once it passes the lifetime y, the entry closes and is
            // dropped, which is how showEntry's lifetime and restart take effect.
            if ((info.x += Game.deltaTime) > info.y) {
                info.transform.dirty = false;
                notifications.remove(i);
            }
        }
        // screenRefreshTimer is a half-step timer. Each time it passes 0.5 the excess is kept, so the
        // per-mode refresh runs at a steady 0.5 interval without drift.
        float elapsed = screenRefreshTimer + Game.deltaTime;
        screenRefreshTimer = elapsed;
        if (elapsed > 0.5F) {
            screenRefreshTimer = elapsed - 0.5F;
            // currentScreen holds a single-bit screen mode, and each case refreshes what that screen
            // shows.
            int mode = currentScreen;
            // Screen 16 opens popup 8 for a pending server notice when no popup is up, and clears
            // the notice id so it shows once. Screen 256 redraws the faces of the three free packs
            // and the refill icons unless cameraState is 5. Screens 1024, 524288 and 1048576 rerun
            // their builders.
            if (mode != 16) {
                if (mode != 256) {
                    if (mode != 1024) {
                        if (mode != 524288) {
                            if (mode == 1048576) {
                                updateMatchTimer();
                            }
                        } else {
                            updateTournamentMenu();
                        }
                    } else {
                        buildHomeScreen();
                    }
                } else if (Settings.cameraState != 5) {
                    Piece freePack1 = BattleManager.findUnitByKind(3001);
                    if (freePack1 != null) {
                        freePack1.buildCardFace();
                    }
                    Piece freePack2 = BattleManager.findUnitByKind(3011);
                    if (freePack2 != null) {
                        freePack2.buildCardFace();
                    }
                    Piece freePack3 = BattleManager.findUnitByKind(3021);
                    if (freePack3 != null) {
                        freePack3.buildCardFace();
                    }
                    addFreeRefillIcons();
                }
            } else {
                ServerNotice batch = GameClient.connectionState;
                if (batch.id > 0 && currentMode == 0) {
                    applyState(8);
                    batch.id = 0;
                }
            }
        }
        // requestTimer accumulates time toward the next request for this screen. It keeps growing while
        // a response is pending, so the request goes out on the first free frame once the interval
        // has passed. Modes 128 and 1048576 use Settings.extraX as the interval. Mode
        // 4096 uses 11 and only counts while gameMode is 1.
        int mode = currentScreen;
        modeSwitch: {
            if (mode != 128) {
                if (mode != 4096) {
                    if (mode != 8192) {
                        if (mode != 32768) {
                            if (mode == 1048576) {
                                if ((requestTimer += Game.deltaTime) > Settings.extraX && !GameClient.waitingForResponse && currentMode != -1) {
                                    requestTimer = 0.0F;
                                    GameClient.requestIfStale(32);
                                }
                                break modeSwitch;
                            }
                            if (mode != 2097152) {
                                break modeSwitch;
                            }
                        }
                        // Leaderboard screens 32768 and 2097152 page their 11-card window here
                        // while no popup is open: a card is added at one end and one is removed at
                        // the other, 0.14 apart.
                        if (currentMode == 0) {
                            scrollList(firstRow, lastRow);
                            SceneObject topRow = firstRow;
                            float topY = topRow.position.y;
                            // When the top card falls below 0.58 and an earlier entry exists
                            // (index above 0), a card for the previous index is added 0.14 above
                            // it. The bottom card is removed and lastRow moves to the one before
                            // it. A top card 6005 at 0.57 adds 6004 at 0.71.
                            if (topY < 0.58F) {
                                int animState = topRow.animState;
                                if (animState - 6000 > 0) {
                                    firstRow = addSprite(0.96F, 0.12F, 0.0F, topY + 0.12F + 0.02F, -2.5F, topRow.frameIndex, animState - 1, createPlayerCard((DisplayInfo) GameClient.getLeaderboardList(leaderboardType).get(animState - 6001)), true);
                                    SceneObject next = lastRow;
                                    lastRow = findButtonById(next.animState - 1);
                                    removeObject(next);
                                }
                            } else {
                                SceneObject last = lastRow;
                                // When the bottom card rises above -0.67 and the list has a later
                                // entry, the next index is added 0.14 below and the top card is
                                // removed, with firstRow moving to the following id. animState -
                                // 5999 is the next list index.
                                if (last.position.y > -0.67F) {
                                    int animState = last.animState;
                                    ArrayList list = GameClient.getLeaderboardList(leaderboardType);
                                    if (list != null && animState - 6000 < list.size() - 1) {
                                        SceneObject current = lastRow;
                                        lastRow = addSprite(0.96F, 0.12F, 0.0F, current.position.y - 0.12F - 0.02F, -2.5F, current.frameIndex, animState + 1, createPlayerCard((DisplayInfo) list.get(animState - 5999)), true);
                                        SceneObject oldTopRow = firstRow;
                                        firstRow = findButtonById(oldTopRow.animState + 1);
                                        removeObject(oldTopRow);
                                    }
                                }
                            }
                        }
                    } else {
                        scrollList(firstRow, lastRow);
                    }
                } else if (gameMode == 1 && (requestTimer += Game.deltaTime) > 11.0F && !GameClient.waitingForResponse && currentMode != -1) {
                    requestTimer = 0.0F;
                    GameClient.requestIfStale(13);
                }
            } else if ((requestTimer += Game.deltaTime) > Settings.extraX && !GameClient.waitingForResponse && currentMode != -1) {
                requestTimer = 0.0F;
                GameClient.requestIfStale(3);
            }
        }
        // In state 5 the status button slides toward y 0.05 or -0.05, by one unit per unit of
        // deltaTime, depending on BattleManager.isAltMode.
        if (GameRenderer.state == 5) {
            if (BattleManager.isAltMode) {
                statusButton.position.y += Game.deltaTime;
                Vector3 statusPos = statusButton.position;
                if (statusPos.y > 0.05F) {
                    statusPos.y = 0.05F;
                }
            } else {
                statusButton.position.y -= Game.deltaTime;
                Vector3 statusPos = statusButton.position;
                if (statusPos.y < -0.05F) {
                    statusPos.y = -0.05F;
                }
            }
            statusButton.updateTransform();
            if (!BattleManager.isTutorial) {
                long baseTime;
                long offsetTime;
                // The deadline offset depends on whose turn it is: rightTurnLength when the right
                // slot holds the current id, leftTurnLength otherwise.
                if (PlayerTurns.rightSlot.playerId == PlayerTurns.currentId) {
                    baseTime = GameClient.turnStartTime;
                    offsetTime = GameClient.rightTurnLength;
                } else {
                    baseTime = GameClient.turnStartTime;
                    offsetTime = GameClient.leftTurnLength;
                }
                // With turn start 100000, length 60000 and now 145000, 15000 remains, which is
                // inside the 20000 warning window.
                long remaining = baseTime + offsetTime - GameClient.getElapsedTime();
                // Below 20000 the warning shows. The timer warning slides in until its left edge
                // reaches x -0.5. Otherwise it slides back until its right edge is at -0.5, where
                // it is hidden.
                if (remaining < 20000L) {
                    float limit = timerWarning.scaleX * 0.5F + -0.5F;
                    // A loopStreamId of -1 means no warning sound is playing. A loop of -1
                    // makes SoundPool repeat the sound until stopped, so it is started only once.
                    if (Settings.soundEnabled && Settings.loopStreamId == -1) {
                        // The stream id returned by SoundPool.play is kept in loopStreamId. The
                        // sound plays at volume 0.6 on both channels with priority 4.
                        Settings.loopStreamId = Settings.soundPool.play(Settings.timerWarningSound, 0.6F, 0.6F, 4, -1, 1.0F);
                    }
                    SceneObject obj = timerWarning;
                    obj.visible = true;
                    obj.position.x += Game.deltaTime;
                    Vector3 ballPos = obj.position;
                    if (ballPos.x > limit) {
                        ballPos.x = limit;
                    }
                    obj.updateTransform();
                    // timerRedrawCountdown counts down to the next redraw of the timer texture,
                    // every 0.5. The hide branch sets it to 0, so the next warning redraws on its
                    // first frame.
                    if ((timerRedrawCountdown -= Game.deltaTime) < 0.0F) {
                        timerRedrawCountdown = 0.5F;
                        refreshTimerTexture(remaining);
                    }
                    // timeoutSent is set before the timeout action is sent, so later frames skip
                    // this send while it stays set.
                    if (remaining < 0L && !BattleManager.timeoutSent && !GameClient.waitingForResponse && BattleManager.canStartWave()) {
                        BattleManager.timeoutSent = true;
                        BattleManager.aimLineVisible = false;
                        GameClient.setActionParam(8, 0, 0);
                        BattleManager.waveTimer = Settings.extraY + 1.0F;
                        return;
                    }
                } else {
                    SceneObject obj = timerWarning;
                    if (obj.visible) {
                        float limit = -0.5F - obj.scaleX * 0.5F;
                        obj.position.x -= Game.deltaTime;
                        Vector3 ballPos = obj.position;
                        if (ballPos.x < limit) {
                            ballPos.x = limit;
                            obj.visible = false;
                            timerRedrawCountdown = 0.0F;
                        }
                        obj.updateTransform();
                    }
                }
            }
        }
    }

    /**
     * Decides what a tap on obj does before any normal handling; true means the caller may go on
     * with the tap. Some ids are dispatched at once and return false. Others pass only while no
     * request is pending. Shop buy buttons check coins, start buttons check units, ids 5 and 9
     * check for an upcoming match, and ids 14 and 28 need class 1 and a chosen name. Any id not
     * named in the chain returns true.
     */
    public static boolean canActivate(SceneObject obj) {
        int animState = obj.animState;
        done: {
            if (animState != 1) {
                checkWaiting: {
                    if (animState != 2) {
                        if (animState != 3 && animState != 13) {
                            checkName: {
                                if (animState != 14) {
                                    if (animState != 16 && animState != 17) {
                                        if (animState != 5) {
                                            // Ids that break to done are dispatched at once and
                                            // report false: 1, 3, 13, 19, 26, 27, 38, 39, 50 to
                                            // 57, 60, 73, 74, 500, 537, 1007 to 1009, 1016 and
                                            // 1017.
                                            if (animState == 500) {
                                                break done;
                                            }
                                            // Ids that break to checkWaiting pass only while no
                                            // response is pending: 2, 8, 10, 16, 17, 21, 40 to 43,
                                            // 61, 62, 510, 541, 1001 and 1003.
                                            if (animState == 510) {
                                                break checkWaiting;
                                            }
                                            if (animState == 537) {
                                                break done;
                                            }
                                            if (animState == 541 || animState == 1001 || animState == 1003) {
                                                break checkWaiting;
                                            }
                                            if (animState == 1016 || animState == 1017) {
                                                break done;
                                            }
                                            checkCost: switch (animState) {
                                                case 45:
                                                case 46:
                                                case 47:
                                                case 48:
                                                case 49:
                                                {
                                                    // Buy buttons 45 to 49 cost (50 - id) times
                                                    // getTierValue(id - 44). Button 45 needs 5 times
                                                    // tier 1 and 48 needs 2 times tier 4, the same
                                                    // figures buildStoreMenu prints. A player short of
                                                    // coins sees a card, and the tap stops.
                                                    int available = BattleManager.playerState.coinBalance;
                                                    animState -= 44;
                                                    int bonus = Settings.getTierValue(animState);
                                                    if (available < (50 - obj.animState) * bonus) {
                                                        drawCard(Game.activity.getString(2131624099),
                                                                Game.activity.getString(2131624277), null, null, 501, 0);
                                                        return false;
                                                    }
                                                    return true;
                                                }
                                                case 50:
                                                case 51:
                                                case 52:
                                                case 53:
                                                case 54:
                                                case 55:
                                                case 56:
                                                case 57:
                                                    break done;
                                                default:
                                                    switch (animState) {
                                                        case 1007:
                                                        case 1008:
                                                        case 1009:
                                                            break done;
                                                        default:
                                                            switch (animState) {
                                                                case 8:
                                                                case 10:
                                                                    break checkWaiting;
                                                                case 9:
                                                                    break checkCost;
                                                                default:
                                                                    checkSlot: switch (animState) {
                                                                        case 19:
                                                                            break done;
                                                                        case 20:
                                                                            break;
                                                                        case 21:
                                                                            break checkWaiting;
                                                                        default:
                                                                            switch (animState) {
                                                                                case 25:
                                                                                {
                                                                                    // Button 25 is handled here in full: with enough
                                                                                    // coins for the entry fee and the required level it
                                                                                    // is dispatched, otherwise a message shows. Either
                                                                                    // way false is returned.
                                                                                    if (BattleManager.playerState.coinBalance < ConfigState.entryFee) {
                                                                                        showEntry(32, 3.0F, Game.activity.getString(2131624277),
                                                                                                -43691, 8);
                                                                                        return false;
                                                                                    }
                                                                                    if (BattleManager.playerState.playerLevel < ConfigState.requiredLevel) {
                                                                                        StringBuilder builder = new StringBuilder();
                                                                                        StringResources.appendResourceWithSuffix(Game.activity, 2131624278, builder, " ");
                                                                                        StringBuilder suffixBuilder = builder.append(ConfigState.requiredLevel)
                                                                                                .append(" ");
                                                                                        showEntry(33, 3.0F, StringResources.appendResource(Game.activity, 2131624279, suffixBuilder),
                                                                                                -43691, 8);
                                                                                        return false;
                                                                                    }
                                                                                    dispatchAction(animState);
                                                                                    return false;
                                                                                }
                                                                                case 26:
                                                                                case 27:
                                                                                    break done;
                                                                                case 28:
                                                                                    break checkName;
                                                                                case 29:
                                                                                    break;
                                                                                default:
                                                                                    switch (animState) {
                                                                                        case 38:
                                                                                        case 39:
                                                                                            break done;
                                                                                        case 40:
                                                                                        case 41:
                                                                                        case 42:
                                                                                        case 43:
                                                                                            break checkWaiting;
                                                                                        default:
                                                                                            switch (animState) {
                                                                                                case 60:
                                                                                                    break done;
                                                                                                case 61:
                                                                                                case 62:
                                                                                                    break checkWaiting;
                                                                                                default:
                                                                                                    switch (animState) {
                                                                                                        case 73:
                                                                                                        case 74:
                                                                                                            break done;
                                                                                                        case 75:
                                                                                                            break checkSlot;
                                                                                                        default:
                                                                                                            return true;
                                                                                                    }
                                                                                            }
                                                                                    }
                                                                            }
                                                                            break;
                                                                    }
                                                                    // Start buttons 20, 29 and 75 need no pending
                                                                    // response, a unit with code 2, and at least five
                                                                    // units of kind 0. Each failed check shows its own
                                                                    // message.
                                                                    if (!GameClient.waitingForResponse) {
                                                                        if (BattleManager.findUnitByCode(2, false) == null) {
                                                                            showEntry(10, 2.5F, Game.activity.getString(2131624247),
                                                                                    -43691, 8);
                                                                            return false;
                                                                        }
                                                                        if (BattleManager.countUnitsOfKind(0) < 5) {
                                                                            showEntry(11, 2.5F, Game.activity.getString(2131624248),
                                                                                    -43691, 8);
                                                                            return false;
                                                                        }
                                                                        return true;
                                                                    }
                                                                    return false;
                                                            }
                                                    }
                                            }
                                        }
                                        // For a registered player, the first queued match blocks
                                        // ids 5 and 9 from 240000 before its start until its end.
                                        // remaining is the time to the end, so with a duration of
                                        // 600000, a start 180000 away gives 780000, which is under
                                        // 840000.
                                        if ((BattleManager.playerState.combo & 0x2000) > 0) {
                                            ArrayList rows = ConfigState.completedQueue;
                                            if (rows.size() > 0) {
                                                long remaining = ((RowData) rows.get(0)).startTime + ConfigState.matchDuration - GameClient.getElapsedTime();
                                                if (remaining > 0L && remaining < ConfigState.matchDuration + 240000L) {
                                                    showEntry(46, 2.0F, Game.activity.getString(2131624306), -65536, 8);
                                                    return false;
                                                }
                                            }
                                        }
                                        return !GameClient.waitingForResponse;
                                    }
                                    break checkWaiting;
                                }
                            }
                            // Ids 14 and 28 need class 1, and ensureFeatureUnlocked shows a card
                            // otherwise. Without combo bit 8, the name entry opens instead and the
                            // tap stops.
                            if (ensureFeatureUnlocked()) {
                                if ((BattleManager.playerState.combo & 8) == 0) {
                                    MainActivity activity = Game.activity;
                                    StringBuilder builder = new StringBuilder();
                                    StringResources.appendResourceWithSuffix(Game.activity, 2131624094, builder, " ");
                                    activity.postNativeEvent(0, EventType.EVENT_CHANGE_NAME, StringResources.appendResource(Game.activity, 2131624095, builder), 20, true);
                                    return false;
                                }
                                return true;
                            }
                            return false;
                        }
                        break done;
                    }
                }
                return !GameClient.waitingForResponse;
            }
        }
        dispatchAction(animState);
        return false;
    }

    /**
     * Adds a static object: scale is the final size, and frameIndex takes frame unchanged, so
     * update animates it only if frame itself has bit 2. The object is drawn with the shared
     * meshDrawer and is returned for callers that keep it.
     */
    public static SceneObject addSprite(float scaleX, float scaleY, float x, float y, float z, int frame, int anim, Sprite sprite, boolean active) {
        SceneObject obj = new SceneObject();
        obj.material = meshDrawer;
        obj.active = active;
        obj.scaleX = scaleX;
        obj.scaleY = scaleY;
        Vector3 pos = obj.position;
        pos.x = x;
        pos.y = y;
        pos.z = z;
        obj.visible = true;
        obj.updateTransform();
        obj.sprite = sprite;
        obj.frameIndex = frame;
        obj.animState = anim;
        activeButtons.add(obj);
        return obj;
    }

    /**
     * Starts a VIEW intent for url and reports whether startActivity threw. false lets a caller
     * try another link, as case 1006 does. Both branches build the same kind of intent, one
     * through the constructor and one through setData.
     */
    public static boolean openUrl(String url, boolean withUri) {
        try {
            if (withUri) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                Game.activity.startActivity(intent);
            } else {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                Game.activity.startActivity(intent);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Adds an animated object. velocityX and velocityY are the target size, posX, posY and the
     * starting size are 10% of it, rotation 0 is the animation progress, and dirty true means
     * opening. frameIndex gets bit 2, so update, removeButtonsByFlags and hasPendingButton treat
     * the object as a button. The sprite's tint[0] starts at 0 to match progress 0.
     */
    public static SceneObject addButton(float velocityX, float velocityY, float x, float y, float z, int frame, int anim, Sprite sprite, boolean active) {
        SceneObject obj = new SceneObject();
        obj.material = meshDrawer;
        obj.active = active;
        obj.velocityX = velocityX;
        obj.velocityY = velocityY;
        obj.scaleX = obj.posX = velocityX * 0.1F;
        obj.scaleY = obj.posY = velocityY * 0.1F;
        obj.rotation = 0.0F;
        Vector3 pos = obj.position;
        pos.x = x;
        pos.y = y;
        pos.z = z;
        obj.visible = true;
        obj.updateTransform();
        obj.sprite = sprite;
        obj.frameIndex = frame | 2;
        obj.animState = anim;
        obj.dirty = true;
        if (sprite != null) {
            sprite.tint[0] = 0.0F;
        }
        activeButtons.add(obj);
        return obj;
    }

    /**
     * Picks the first index of an 11-row page so that index sits sixth from the top, clamped to
     * the list. With count 30, index 12 gives 7; index 27, past count - 6, gives 19, so the page
     * ends at 29; index 3 gives 0.
     */
    public static int computeScrollOffset(int index, int count) {
        int offset = count - 11;
        if (index <= count - 6) {
            offset = index - 5;
        }
        if (offset < 0) {
            return 0;
        }
        return offset;
    }

    /**
     * Draws a 512x1024 image: base scaled into the top 786 px, the label plate at (130, 712), and
     * "level text count" centred at y 750. The sprite uses the highlight shader.
     */
    public static Sprite buildLevelImage(Canvas2 base, int level, int count) {
        Canvas2 canvas = new Canvas2();
        float screenWidth = BattleManager.screenWidth;
        canvas.create(512, 1024);
        canvas.clear();
        canvas.drawBitmap(base.bitmap, 0, 0, 512, 786);
        canvas.drawBitmap(backgroundImage.bitmap, 130, 712, 252, 54);
        Canvas2.setFont(60, false, Paint.Align.CENTER);
        Canvas2.setColor(Color.WHITE);
        canvas.drawText(level + " " + Game.activity.getString(2131624115) + " " + count, 256, 750);
        Sprite sprite = BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        sprite.shader = BattleManager.highlightShader;
        return sprite;
    }

    /**
     * Hit test against the object's rectangle centred on its position. The width uses the absolute
     * scaleX, so mirrored objects still hit, and edges are excluded. For an object at x 0 with
     * scaleX 0.3, a touch at 0.1 hits and one at 0.15 does not.
     */
    public static boolean containsPoint(SceneObject obj, float px, float py) {
        float scaleX = obj.scaleX;
        float absScaleX = scaleX < 0.0F ? -scaleX : scaleX;
        float scaleY = obj.scaleY;
        Vector3 pos = obj.position;
        float posX = pos.x;
        float posY = pos.y;
        float halfW = absScaleX * 0.5F;
        if (px > posX - halfW && px < posX + halfW) {
            float halfH = scaleY * 0.5F;
            if (py > posY - halfH && py < posY + halfH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the shared back marker at the top left (-0.42, 0.71). It is added with active false,
     * so removing it leaves markerSprite's texture intact.
     */
    public static void addMarker(int frame, int anim) {
        addSprite(0.16F, 0.08F, -0.42F, 0.71F, -3.5F, frame, anim, markerSprite, false);
    }

	/**
	 * Draws text centred on a 256x64 button plate. offsetFlag is the starting font size and textX
	 * is the step, fitting the text within 224 px. A null button leaves the background clear.
	 */
	public static Sprite renderLabel(
		final Canvas2 button, final String text, final int offsetFlag) {
		final int textX = 4;
		final Canvas2 screen = new Canvas2();
		screen.create(256, 64);
		screen.clear();
		if(button != null) screen.drawBitmap(button.bitmap, 0, 0, 256, 64);
		Canvas2.resetPaint();
		final float buttonWidth = 256 - 32;
		fitTextSize(screen, text, false, offsetFlag, textX, Paint.Align.CENTER, buttonWidth);
		screen.drawText(text, 256/2f, 36);
		return BattleManager.createRenderable(TextureRegistry.createFromBitmap(screen.bitmap));
	}

	/** Loads the backdrop image, builds the price badge on it and releases the image. */
	public static void drawBackdrop(){
		final Canvas2 shopBack =
			loadCanvas(2131558422);
		// Redraws into backdrop's own sprite, so the balance changes without creating a new object
		// or texture.
		buildPriceBadge(backdrop.sprite,
			shopBack, BattleManager.playerState.coinBalance);
		shopBack.recycle();
	}

	/** Creates a store piece at the given position and adds it to the world. */
	public static Piece addStorePiece(int type, float x, float y, int side){
		Piece p = new Piece(type, 5, side, null);
		p.isSelected = false;
		p.position.set(x, y, 0);
		BattleManager.units.add(p);
		return p;
	}

	/** Redraws the page for the given tab onto the body canvas and refreshes its image. */
	public static void drawScreen(int tab) {
		// Every mode starts from a cleared body, and a mode with no case leaves it blank.
		bodyCanvas.clear();

		switch(tab){
		case 1:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			// Outside an active game only the background shows.
			if(!PlayerTurns.isActive()) break;
			bodyCanvas.setFont(40, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			// With battleFlags bit 64 set, one message shows; otherwise a different message
			// appears only when pickSlot(true) is not selected.
			if((PlayerTurns.battleFlags & 64) == 0){
				final boolean remain = PlayerTurns.pickSlot(true).selected;
				if(!remain) bodyCanvas.drawText(Game.activity.getString(2131624024),
					256, 260);
			}else bodyCanvas.drawText(Game.activity.getString(2131624025), 256, 260);
			if(PlayerTurns.rightId > 1)
				bodyCanvas.drawText(Game.activity.getString(2131624274), 256, 330);
			break;
		case 10:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(40, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624021), 256, 30);
			bodyCanvas.setFont(40, false, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624309),
				460, 260-4, 110, 48);
			break;
		case 11:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(40, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624021), 256, 30);
			bodyCanvas.setFont(44, false, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624172),
				440, 256, 120, 56);
			break;
		case 16:
			final Canvas2 credit = loadCanvas(2131558420);
			bodyCanvas.drawBitmap(credit.bitmap,
				0, 0, 512, 512);
			credit.recycle();
			break;
		case 14:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131623968), 256, 30);
			bodyCanvas.setFont(44, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624341),
				420, 256, 150, 66);
			break;
		case 15:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624099), 256, 30);
			bodyCanvas.setFont(44, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, Game.activity.getString(2131623993),
				420, 256, 150, 65);
			break;
		case 9:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624021), 256, 30);
			// Without an enabled profile, only the title shows.
			if(BattleManager.playerState.enabled) {
				bodyCanvas.setFont(34, false, Paint.Align.CENTER);
				bodyCanvas.setColor(0xFFFFFF00);
				drawWrappedText(bodyCanvas, Game.activity.getString(2131624466)
					+" "+Game.activity.getString(2131624465)+" "+
					Game.activity.getString(2131624463), 460,
					256, 90, 38);
				bodyCanvas.resetColor();
				bodyCanvas.setFont(34, false, Paint.Align.RIGHT);
				bodyCanvas.drawText(Game.activity.getString(2131624467),
					512-22, 300);
				bodyCanvas.setFont(38, false, Paint.Align.LEFT);
				bodyCanvas.setColor(0xFF00A000);
				// Drops the first two characters, so playerName must be at least 2 characters
				// long or this throws.
				bodyCanvas.drawText(BattleManager.playerState.playerName.substring(2),
					24, 300);
				bodyCanvas.setFont(34, false, Paint.Align.CENTER);
				bodyCanvas.setColor(0xFFF00000);
				drawWrappedText(bodyCanvas, Game.activity.getString(2131624464),
					460, 256, 350, 38);
			}
			break;
		case 7:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624353), 256, 30);
			if(BattleManager.playerState.enabled) {
				bodyCanvas.setFont(36, false, Paint.Align.RIGHT);
				bodyCanvas.resetColor();
				bodyCanvas.drawText(Game.activity.getString(2131624467),
					512-22, 90);
				bodyCanvas.setFont(40, false, Paint.Align.LEFT);
				bodyCanvas.setColor(0xFF00A000);
				bodyCanvas.drawText(BattleManager.playerState.playerName.substring(2),
					24, 90);
				bodyCanvas.setFont(28, false, Paint.Align.RIGHT);
				bodyCanvas.resetColor();
				drawWrappedText(bodyCanvas, Game.activity.getString(2131624463),
					460, 512-22, 120, 32);
				bodyCanvas.setColor(0xFFF00000);
				drawWrappedText(bodyCanvas, Game.activity.getString(2131624464),
					460, 512-22, 190, 32);
			}
			break;
		case 13:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624053), 256, 30);
			bodyCanvas.setFont(36, false, Paint.Align.CENTER);
			// The lines fall at 94, 144, 194, 244 and 294, 50 apart, with a wider gap of 66 before
			// the last one at 360.
			bodyCanvas.drawText(Game.activity.getString(2131623989),
				256, 32*1+62);
			bodyCanvas.drawText(Game.activity.getString(2131624232),
				256, 32*2+80);
			bodyCanvas.drawText(Game.activity.getString(2131624105),
				256, 32*3+98);
			bodyCanvas.drawText(Game.activity.getString(2131624116),
				256, 32*4+116);
			bodyCanvas.drawText(Game.activity.getString(2131624261),
				256, 32*5+134);
			bodyCanvas.drawText(Game.activity.getString(2131624050),
				256, 32*6+168);
			break;
		case 3:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(
				Game.activity.getString(2131624383)+" " +
				selectedEntry.level,
				256, 30);
			bodyCanvas.setFont(32, true, Paint.Align.CENTER);
			int yOffset;
			// Leaderboard types below 3 get an extra match-info block. The stats then start at 146 + 76 =
			// 222 instead of 40 + 76 = 116.
			if(leaderboardType < 3) {
				bodyCanvas.drawText(
					Game.activity.getString(2131624482)+": " +
					selectedEntry.stats.bottom,
					370, 92);
				bodyCanvas.drawText(
					Game.activity.getString(2131624217)+": " +
					selectedEntry.stats.right,
					142, 92);
				yOffset = 146;
				bodyCanvas.drawText(
					Game.activity.getString(2131624048)+": " +
					selectedEntry.stats.top,
					256, yOffset);
			}
			else yOffset = 40;
			yOffset +=76;
			// Rows are 44 apart with feature bit 16 and 54 apart otherwise.
			int rowStep = (Settings.featureFlags & 16) > 0 ? 44 : 54;
			bodyCanvas.setFont(28, true, Paint.Align.CENTER);
			bodyCanvas.drawText(
				Game.activity.getString(2131624405)+": " +
				selectedEntry.badgeCounts.attempts,
				370, yOffset);
			bodyCanvas.drawText(
				Game.activity.getString(2131624406)+": " +
				selectedEntry.badgeCounts.successes,
				142, yOffset);
			yOffset +=rowStep;
			bodyCanvas.drawText(
				Game.activity.getString(2131624209)+": " +
				(selectedEntry.badgeCounts.attempts == 0 ?
					0 : (int)((float)(selectedEntry.badgeCounts.successes * 100) /
					selectedEntry.badgeCounts.attempts))+"%",
				370, yOffset);
			bodyCanvas.drawText(
				Game.activity.getString(2131624226)+": " +
				selectedEntry.badgeCounts.bestStreak,
				142, yOffset);
			yOffset +=rowStep;
			bodyCanvas.drawText(
				Game.activity.getString(2131624317)+": " +
				selectedEntry.badgeCounts.firstPlaces,
				370, yOffset);
			bodyCanvas.drawText(
				Game.activity.getString(2131624319)+": " +
				selectedEntry.badgeCounts.secondPlaces,
				142, yOffset);
			yOffset +=rowStep;
			bodyCanvas.drawText(
				Game.activity.getString(2131624320)+": " +
				selectedEntry.badgeCounts.thirdPlaces,
				256, yOffset);
			// Leaderboard types above 2 have room for this row even with 54 px spacing, because their stats
			// start 106 px higher.
			if((Settings.featureFlags & 16) > 0 || leaderboardType > 2) {
				yOffset +=rowStep;
				bodyCanvas.setFont(26, true, Paint.Align.CENTER);
				bodyCanvas.drawText(
					Game.activity.getString(2131624318)+": " +
					selectedEntry.badgeCounts.bonusFirstPlaces,
					374, yOffset);
				bodyCanvas.drawText(
					Game.activity.getString(2131624300)+": " +
				(selectedEntry.badgeCounts.bonusAttempts == 0 ?
					0 : (int)((float)(selectedEntry.badgeCounts.bonusSuccesses * 100) /
					selectedEntry.badgeCounts.bonusAttempts))+"%",
					142, yOffset);
			}
			break;
		case 4:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624214), 256, 30);
			bodyCanvas.setFont(50, false, Paint.Align.CENTER);
			bodyCanvas.drawText(
				Game.activity.getString(2131624215)+": " +
				BattleManager.playerState.playerLevel,
				256, 200-50);
			bodyCanvas.setFont(60, false, Paint.Align.LEFT);
			bodyCanvas.drawText(Game.activity.getString(2131624335)+": ", 280, 200+60);
			Canvas2.paint.setColor(0xFFFFE50F);
			// The reward is 300 times (level / 5 + 1) in integer math: level 4 gives 300, level 7
			// gives 600 and level 10 gives 900.
			bodyCanvas.drawText(String.valueOf(300 * (BattleManager.playerState.playerLevel / 5 + 1)),
				160, 200+60);
			bodyCanvas.drawBitmap(coinIcon.bitmap, 120, 230, 36, 36);
			break;
		case 5:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624171), 256, 30);
			bodyCanvas.setFont(40, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624122),
				460, 256, 120, 70);
			break;
		case 6:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624121), 256, 30);
			final Canvas2 creditMsg = loadCanvas(2131558406);
			bodyCanvas.setFont(50, false, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624120),
				400, 256, 240, 62);
			bodyCanvas.drawBitmap(creditMsg.bitmap,
				130, 114, 260, 52);
			creditMsg.recycle();
			break;
		case 17:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624302), 256, 30);
			bodyCanvas.setFont(34, false, Paint.Align.LEFT);
			
			bodyCanvas.drawText(Game.activity.getString(2131624317) + ":",
				220, 100);
			bodyCanvas.drawText(
				Game.activity.getString(2131624319) + ":",
				220, 170);
			bodyCanvas.drawText(
				Game.activity.getString(2131624320) + ":",
				220, 240);
			bodyCanvas.drawText(Game.activity.getString(2131624318) + ":",
				220, 310);
			bodyCanvas.drawText(Game.activity.getString(2131624406) + ":",
				220, 380);
			
			bodyCanvas.setFont(34, false, Paint.Align.RIGHT);
			// These weights match the score formula in buildStatsPanel: 500, 200, 100, 100 and 1.
			bodyCanvas.drawText("500 " + Game.activity.getString(2131624301),
				180, 100);
			bodyCanvas.drawText("200 " + Game.activity.getString(2131624301),
				180, 170);
			bodyCanvas.drawText("100 " + Game.activity.getString(2131624301),
				180, 240);
			bodyCanvas.drawText("100 " + Game.activity.getString(2131624301),
				180, 310);
			bodyCanvas.drawText("1 " + Game.activity.getString(2131624301),
				180, 380);
			break;
		case 12:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624170), 256, 30);
			bodyCanvas.setFont(32, false, Paint.Align.CENTER);
			// Rules are wrapped at 450 px with 42 px lines; mode 2 below does the same with
			// SessionState.leagueRules.
			drawWrappedText(bodyCanvas, ConfigState.rulesText,
				450, 256, 100, 42);
			break;
		case 8:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624351), 256, 30);
			final ServerNotice helpText = GameClient.connectionState;
			int margin;
			// Longer texts get a smaller font and line height.
			if(helpText.title.length() < 160) {
				bodyCanvas.setFont(38, false, Paint.Align.CENTER);
				margin = 52;
			}
			else if(helpText.title.length() < 240) {
				bodyCanvas.setFont(34, false, Paint.Align.CENTER);
				margin = 48;
			}
			else {
				bodyCanvas.setFont(30, false, Paint.Align.CENTER);
				margin = 44;
			}
			drawWrappedText(bodyCanvas, helpText.title,
				440,
				256, 110, margin);
			break;
		case 2:
			bodyCanvas.drawBitmap(background.getTexture().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624170), 256, 30);
			bodyCanvas.setFont(32, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, SessionState.leagueRules,
				450, 256, 100, 42);
			break;
		}
		// bodyCanvas draws on the bitmap that actionSprite's texture was made from, so rebinding
		// shows the new body.
		actionSprite.getTexture().rebindTexture();
	}

    public static boolean ratePromptShown = false;


    // Builds the buttons and labels of the screen for the given state.
    public static void buildScreen(int state) {
        Sprite sprite;
        int i2;
        // backdrop is hidden on every screen change, and only the screens that use it make it
        // visible again.
        backdrop.visible = false;
        // currentScreen is stored even for states that build nothing.
        currentScreen = state;
        switch (state) {
            case 64:
                BattleManager.pulseTime = 0.0f;
                // Each of the nine slots gets its spawn offset written into its viewRef vector, is
                // raised 17 on y, and has its weight cleared.
                for (i2 = 0; i2 < 9; i2++) {
                    BattleManager.setSpawnOffset(i2 + 1, false, (Vector3) BattleManager.slots[i2].viewRef);
                    Slot slot = BattleManager.slots[i2];
                    ((Vector3) slot.viewRef).y += 17.0f;
                    slot.weight = 0;
                }

                addSprite(1f, 0.12f, 0.0f, 0.69f, -2.5f, 72, 0, BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
                // addMarker adds the back control. Most screens use id 11, the counter screen uses
                // 12, and the two leaderboards use 65 and 76.
                addMarker(72, 11);

                // i2 is reused here as the action id: kind 1 gives 20, kind 10 gives 75, any other
                // kind gives 29. Kind 10 and the default share the same text.
                switch (battleKind) {
                    case 1:
                        sprite = renderLabel(buttonPlate, Game.activity.getString(2131624108), 40);
                        i2 = 20;
                        break;
                    case 10:
                        sprite = renderLabel(buttonPlate, Game.activity.getString(2131624382), 40);
                        i2 = 75;
                        break;
                    default:
                        sprite = renderLabel(buttonPlate, Game.activity.getString(2131624382), 40);
                        i2 = 29;
                        break;
                }
                addButton(0.36f, 0.09f, 0.0f, 0.69f, -3.0f, 72, i2, sprite, true);
                addToolbarButtons(72);
                break;

            case 128: {
                Canvas2 titleCanvas = loadCanvas(2131558434);
                String title = Game.activity.getString(2131624109);
                Paint.Align align = Paint.Align.CENTER;
                // z -26 puts screen 128 in the back pass with the popups; its button 21 sends
                // request 33.
                addButton(0.64f, 0.08f, 0.0f, 0.56f, -26.0f, 136, 0, createTextButton(titleCanvas, title, 512, 64, -1, 50, align), true);
                titleCanvas.recycle();
                Canvas2 tipBackground = loadCanvas(2131558433);
                // Pick one of ten tips at random.
                String tip;
                switch (BattleManager.randomInRange(1, 10)) {
                    case 1:
                        tip = Game.activity.getString(2131624200);
                        break;
                    case 2:
                        tip = Game.activity.getString(2131624201);
                        break;
                    case 3:
                        tip = Game.activity.getString(2131624202);
                        break;
                    case 4:
                        tip = Game.activity.getString(2131624203);
                        break;
                    case 5:
                        tip = Game.activity.getString(2131624204);
                        break;
                    case 6:
                        tip = Game.activity.getString(2131624205);
                        break;
                    case 7:
                        tip = Game.activity.getString(2131624206);
                        break;
                    case 8:
                        tip = Game.activity.getString(2131624207);
                        break;
                    case 9:
                        tip = Game.activity.getString(2131624208);
                        break;
                    default:
                        tip = Game.activity.getString(2131624458);
                        break;
                }
                Canvas2 tipCanvas = new Canvas2();
                tipCanvas.create(512, 128);
                tipCanvas.clear();
                tipCanvas.drawBitmap(tipBackground.bitmap, 0, 0, 512, 128);
                Canvas2.setColor(Color.WHITE);
                Canvas2.setFont(32, false, align);
                // align is CENTER here, so only the centre branch runs, wrapping at 461 px around
                // x 256.
                switch (align) {
                    case LEFT:
                        drawWrappedText(tipCanvas, tip, 461, 2, 46, 46);
                        break;
                    case RIGHT:
                        drawWrappedText(tipCanvas, tip, 461, 510, 46, 46);
                        break;
                    case CENTER:
                        drawWrappedText(tipCanvas, tip, 461, 256, 46, 46);
                        break;
                    default:
                        break;
                }
                addButton(0.8f, 0.192f, 0.0f, 0.38f, -26.0f, 136, 0, BattleManager.createRenderable(TextureRegistry.createFromBitmap(tipCanvas.bitmap)), true);
                tipBackground.recycle();
                addButton(0.32f, 0.08f, 0.0f, -0.35f, -26.0f, 136, 21, createTextButton(null, Game.activity.getString(2131624322), 256, 64, -65536, 60, align), true);
                break;
            }

            case 256:
                addMarker(state | 8, 11);
                buildStoreMenu();
                backdrop.visible = true;
                drawBackdrop();
                break;

            case 512: {
                int count = GameClient.cardListAlt.size();
                float f = 0.0f;

                for (int index = 0; index < count; index++) {
                    BillingState modification = (BillingState) GameClient.cardListAlt.get(index);

                    // Units are spaced 11.7 apart to the left: 0, -11.7, -23.4 and so on. The unit
                    // that brings units to size 1 becomes both panel ends. Every later unit
                    // replaces only lastPanelCard. If units already held units, firstPanelCard is
                    // left as it was.
                    Piece user = new Piece(modification.typeId, 2, modification.count, modification.stats);
                    user.isSelected = false;
                    user.position.set(f, 0.0f, 0.0f);
                    ArrayList units = BattleManager.units;
                    units.add(user);
                    if (units.size() == 1) {
                        BattleManager.firstPanelCard = user;
                        BattleManager.lastPanelCard = user;
                    } else {
                        BattleManager.lastPanelCard = user;
                    }
                    f -= 11.7f;
                }
                break;
            }

            case 1024: {
                int screenFlags = state | 8;
                addMarker(screenFlags, 11);
                // Home screen: buildHomeScreen adds the league parts first, then buildItemList
                // lays out SessionState.history.
                buildHomeScreen();
                buildItemList(screenFlags, SessionState.history);
                break;
            }

            case 2048: {
                Canvas2 headerCanvas = loadCanvas(2131558432);
                Canvas2 nameCanvas = loadCanvas(2131558434);

                // Find the most recent result event (type 11).
                ArrayList events = BattleManager.waveEvents;
                int index = events.size() - 1;
                BattleEvent lastEvent;
                while (true) {
                    if (index < 0) {
                        lastEvent = null;
                        break;
                    }
                    lastEvent = (BattleEvent) events.get(index);
                    if (lastEvent.type == 11) break;
                    index--;
                }
                boolean won;
                boolean specialScore;
                if (lastEvent != null) {
                    // primary -3 and -2 show fixed headers, and -1 names the left slot as winner
                    // with won false. Any other value is a player id matched against both slots.
                    int teamId = lastEvent.primary;

                    // The header for primary -3 plays a sound and counts as a win.
                    if (teamId == -3) {
                        addButton(0.44f, 0.110f, 0.000f, 0.35f, -26.0f, state | 8, 0, createTextButton(headerCanvas, Game.activity.getString(2131624475), 256, 64, -1, 36, Paint.Align.CENTER), true);
                        Settings.playSoundOnce(Settings.sound481);
                        won = true;
                        specialScore = false;
                    } else if (teamId != -2) {
                        ItemInfo winner;
                        ItemInfo loser = null;
                        if (teamId == -1) {
                            winner = PlayerTurns.leftSlot;
                            loser = PlayerTurns.rightSlot;
                            won = false;
                        } else {
                            winner = PlayerTurns.rightSlot;
                            // The right side is matched first. If both sides carry teamId as playerId,
                            // the right side becomes the winner and the loser lookup below returns
                            // the left side. If neither matches, both stay null.
                            if (winner.playerId != teamId) {
                                winner = PlayerTurns.leftSlot;
                                if (winner.playerId != teamId) {
                                    winner = null;
                                }
                            }
                            if (winner != null) {
                                int winnerId = winner.playerId;
                                ItemInfo right = PlayerTurns.rightSlot;
                                if (right.playerId == winnerId) {
                                    loser = PlayerTurns.leftSlot;
                                } else if (PlayerTurns.leftSlot.playerId == winnerId) {
                                    loser = right;
                                }
                            }
                            // As the code stands, won compares teamId with
                            // BattleManager.playerState.playerId.
                            won = teamId == BattleManager.playerState.playerId;
                        }

                        // secondary and tertiary are the score changes. -100 and -101 show fixed
                        // strings, and a positive secondary gets a + sign. Any secondary below -99
                        // sets specialScore.
                        int deltaA = lastEvent.secondary;
                        specialScore = deltaA < -99;
                        // A side whose playerId is 0 gets no score row.
                        if (winner != null && winner.playerId != 0) {
                            String scoreText = deltaA == -100 ? Game.activity.getString(2131624483)
                                    : deltaA == -101 ? Game.activity.getString(2131624071)
                                    : deltaA > 0 ? "+" + lastEvent.secondary : String.valueOf(deltaA);
                            addButton(0.8f, 0.1f, 0.0f, 0.5f, -26.0f, state | 8, 0, createTextButton(nameCanvas, winner.name + ": " + scoreText, 512, 64, -1, 40, Paint.Align.CENTER), true);
                        }
                        if (loser != null && loser.playerId != 0) {
                            int deltaB = lastEvent.tertiary;
                            String scoreText = deltaB == -100 ? Game.activity.getString(2131624483)
                                    : deltaB == -101 ? Game.activity.getString(2131624071) : String.valueOf(deltaB);
                            addButton(0.8f, 0.10f, 0.0f, 0.35f, -26.0f, state | 8, 0, createTextButton(nameCanvas, loser.name + ": " + scoreText, 512, 64, -1, 40, Paint.Align.CENTER), true);
                        }
                    } else {
                        addButton(0.44f, 0.110f, 0.000f, 0.35f, -26.0f, state | 8, 0, createTextButton(headerCanvas, Game.activity.getString(2131624061), 256, 64, -1, 36, Paint.Align.CENTER), true);
                        won = false;
                        specialScore = false;
                    }
                } else {
                    addButton(0.44f, 0.110f, 0.000f, 0.35f, -26.0f, state | 8, 0, createTextButton(headerCanvas, Game.activity.getString(2131624193), 256, 64, -1, 36, Paint.Align.CENTER), true);
                    won = false;
                    specialScore = false;
                }
                headerCanvas.recycle();
                nameCanvas.recycle();

                // After a win in an active game without a bonus, popup 11 opens when feature bit 4
                // is set and playerState.speed is below 4.
                if (won && PlayerTurns.isActive() && !hasBonus) {
                    if ((Settings.featureFlags & 4) > 0 && BattleManager.playerState.speed < 4) {
                        applyState(11);
                    }
                }

                // Clear the bonus flag once its goal has been reached
                if (hasBonus && specialScore) {
                    boolean reached;
                    // Reads the first item without a size check, so ConfigState.completedQueue must be
                    // non-empty whenever hasBonus and specialScore are both true. A win counts as
                    // reached only at value 1; a loss needs a value of at least
                    // ConfigState.errorCode.
                    int value = ((RowData) ConfigState.completedQueue.get(0)).result;
                    if (won) {
                        reached = value == 1;
                    } else {
                        reached = value >= ConfigState.errorCode;
                    }
                    hasBonus = !reached;
                }

                // The exit button is 510 during an active game with a bonus, or after a game when
                // cards exist; otherwise it is 16.
                if (PlayerTurns.isActive() && hasBonus) {
                    sprite = createTextButton(null, Game.activity.getString(2131624140), 256, 64, -256, 60, Paint.Align.CENTER);
                    addButton(0.30f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 510, sprite, true);
                } else if (PlayerTurns.isActive() || GameClient.cardList.size() == 0) {
                    sprite = createTextButton(null, Game.activity.getString(2131624028), 256, 64, -256, 60, Paint.Align.CENTER);
                    addButton(0.30f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 16, sprite, true);
                } else {
                    sprite = createTextButton(null, Game.activity.getString(2131624140), 256, 64, -256, 60, Paint.Align.CENTER);
                    addButton(0.30f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 510, sprite, true);
                }
                break;
            }

            case 8192: {
                addMarker(8200, 11);
                int phase = BattleManager.playerState.phase;
                float top = 0.08f;
                // At phase 5 and below, the phase image (id 22) comes first, and below phase 2
                // nothing follows it. The later rows are 1.1475 apart: after a phase row they
                // start at -1.0675, -2.215 and -3.3625, and without one at 0.08.
                if (phase <= 5) {
                    firstRow = addSprite(0.75f, 1.1475f, 0.0f, 0.08f, -3.0f, 73736, 22, buildLevelImage(loadCanvas(2131558407), BattleManager.playerState.phase, 5), true);
                    if (BattleManager.playerState.phase < 2) {
                        break;
                    }
                    top = -1.0675f;
                }
                SceneObject winsRow = addSprite(0.75f, 1.1475f, 0.0f, top, -3.0f, 73736, 23, buildLevelImage(loadCanvas(2131558408), BattleManager.playerState.wins, 8), true);
                // firstRow is not reset in this method. The wins row takes it only when neither
                // a phase row nor an earlier build has set it.
                if (firstRow == null) {
                    firstRow = winsRow;
                }
                float lossesTop = top - 1.1475f;
                lastRow = addSprite(0.75f, 1.1475f, 0.0f, lossesTop, -3.0f, 73736, 24, buildLevelImage(loadCanvas(2131558409), BattleManager.playerState.losses, 8), true);
                float hitsTop = lossesTop - 1.1475f;
                // lastRow ends as the hits row when hits is at most 80, otherwise as the losses
                // row.
                if (BattleManager.playerState.hits <= 80) {
                    lastRow = addSprite(0.75f, 1.1475f, 0.0f, hitsTop, -3.0f, 73736, 77, buildLevelImage(loadCanvas(2131558410), BattleManager.playerState.hits, 80), true);
                }
                break;
            }

            case 16384: {
                Canvas2 headerCanvas = loadCanvas(2131558432);
                Canvas2 titleCanvas = loadCanvas(2131558434);
                addButton(0.40f, 0.10f, 0.00f, 0.56f, -26.0f, 16392, 0, createTextButton(headerCanvas, Game.activity.getString(2131624194), 256, 64, -1, 46, Paint.Align.CENTER), true);
                addButton(0.80f, 0.10f, 0.00f, 0.45f, -26.0f, 16392, 0, createTextButton(titleCanvas, SessionState.leagueName, 512, 64, -1, 50, Paint.Align.CENTER), true);
                StringBuilder mediaLabel = new StringBuilder();
                StringResources.appendResourceWithSuffix(Game.activity, 2131624316, mediaLabel, ": ");
                int mediaCount = SessionState.leaguePlace;
                // Place 1 shows a word instead of a number.
                mediaLabel.append(mediaCount == 1 ? Game.activity.getString(2131624022) : String.valueOf(mediaCount));
                addButton(0.40f, 0.10f, 0.00f, 0.34f, -26.0f, 16392, 0, createTextButton(headerCanvas, mediaLabel.toString(), 256, 64, -1, 56, Paint.Align.CENTER), true);
                addButton(0.40f, 0.10f, 0.00f, -0.35f, -26.0f, 16392, 17, createTextButton(null, Game.activity.getString(2131624028), 256, 64, -256, 60, Paint.Align.CENTER), true);
                headerCanvas.recycle();
                titleCanvas.recycle();
                break;
            }

            case 32768: {
                Sprite header = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547));
                int screenFlags = state | 8;
                addSprite(1.0f, 0.12f, 0.0f, 0.69f, -3.0f, screenFlags, 0, header, true);
                addMarker(screenFlags, 65);
                ArrayList leaderboardList = GameClient.leagueEntriesB;
                int indexOfLocalPlayer = GameClient.indexOfPlayer(leaderboardList);
                // A player missing from the list gets one centred tab and the list from the top.
                // Otherwise there are two tabs and a page scrolled to the player's row.
                if (indexOfLocalPlayer == -1) {
                    addSprite(0.32f, 0.080f, 0.0f, 0.69f, -3.5f, screenFlags, 63, renderLabel(labelCanvas, Game.activity.getString(2131624404), 50), true);
                    layoutItems(1, 0, screenFlags);
                    return;
                }
                addSprite(0.32f, 0.080f, 0.2f, 0.69f, -3.5f, screenFlags, 63, renderLabel(buttonPlate, Game.activity.getString(2131624404), 50), true);
                addSprite(0.32f, 0.080f, -0.15f, 0.69f, -3.5f, screenFlags, 64, renderLabel(labelCanvas, Game.activity.getString(2131624254), 50), true);
                layoutItems(2, computeScrollOffset(indexOfLocalPlayer, leaderboardList.size()), screenFlags);
                break;
            }

            case 131072:
                addMarker(state | 8, 11);
                backdrop.visible = true;
                drawBackdrop();
                buildStatsPanel();
                break;

            case 262144:
                addMarker(state | 8, 12);
                backdrop.visible = true;
                drawBackdrop();
                // coinBalance is copied into backupCoins before inventoryDeltas is cleared.
                backupCoins = BattleManager.playerState.coinBalance;
                inventoryDeltas.clear();
                // 262144 | 8 are the counter screen flags, the same ones refreshCounterPanel uses.
                addToolbarButtons(262144 | 8);
                break;

            case 524288: {
                int screenFlags = state | 8;
                addMarker(screenFlags, 11);
                updateTournamentMenu();
                buildItemList(screenFlags, ConfigState.pendingQueue);
                break;
            }

            case 1048576:
                updateMatchTimer();
                break;

            case 2097152: {
                Sprite header = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547));
                int screenFlags = state | 8;
                addSprite(1.0f, 0.12f, 0.0f, 0.69f, -3.0f, screenFlags, 0, header, true);
                addMarker(screenFlags, 76);
                ArrayList points = GameClient.pointsEntriesAlt;
                int localIndex = GameClient.indexOfPlayer(points);
                if (localIndex == -1) {
                    addSprite(0.32f, 0.080f, 0.0f, 0.69f, -3.5f, screenFlags, 78, renderLabel(labelCanvas, Game.activity.getString(2131624404), 50), true);
                    layoutItems(3, 0, screenFlags);
                    return;
                }
                addSprite(0.32f, 0.080f, 0.2f, 0.69f, -3.5f, screenFlags, 78, renderLabel(buttonPlate, Game.activity.getString(2131624404), 50), true);
                addSprite(0.32f, 0.080f, -0.15f, 0.69f, -3.5f, screenFlags, 79, renderLabel(labelCanvas, Game.activity.getString(2131624254), 50), true);
                layoutItems(4, computeScrollOffset(localIndex, points.size()), screenFlags);
                break;
            }

            case 16: // game mode selector
                // A registered player with no queued matches triggers request 31 when no response
                // is pending.
                if ((BattleManager.playerState.combo & 8192) > 0) {
                    if (ConfigState.completedQueue.size() == 0) {
                        if (!GameClient.waitingForResponse) {
                            GameClient.requestIfStale(31);
                        }
                    }
                }
                switch (gameMode) {
                    case 0:
                        Settings.playSoundOnce(Settings.sound470);
                        addButton(0.30f, 0.075f, 0.0f, 0.35f, -26.0f, state | 8, 5, createTextButton(null, Game.activity.getString(2131624195), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.30f, 0.075f, 0.3f, -0.22f, -26.0f, state | 8, 6, createTextButton(null, Game.activity.getString(2131624385), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.30f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 7, createTextButton(null, Game.activity.getString(2131624020), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        // Feature bit 16 swaps both the lower-left button (id 10 instead of 4) and
                        // the small icon (profileIcon with id 4 instead of exitIcon with id 13).
                        if ((Settings.featureFlags & 16) > 0) {
                            addButton(0.30f, 0.075f, -0.3f, -0.22f, -26.0f, state | 8, 10, createTextButton(null, Game.activity.getString(2131624291), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        } else {
                            addButton(0.30f, 0.075f, -0.3f, -0.22f, -26.0f, state | 8, 4, createTextButton(null, Game.activity.getString(2131624255), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        }
                        addButton(0.30f, 0.075f, -0.3f, 0.22f, -26.0f, state | 8, 8, createTextButton(null, Game.activity.getString(2131624459), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.30f, 0.075f, 0.3f, 0.22f, -26.0f, state | 8, 9, createTextButton(null, Game.activity.getString(2131623965), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.10f, 0.10f, 0.12f, -0.65f, -26.0f, state | 8, 3, settingsIcon, false);
                        if ((Settings.featureFlags & 16) > 0) {
                            addButton(0.1f, 0.1f, -0.12f, -0.65f, -26.0f, state | 8, 4, profileIcon, false);
                        } else {
                            addButton(0.10f, 0.10f, -0.12f, -0.65f, -26.0f, state | 8, 13, exitIcon, false);
                        }
                        // oneTimeFlags bit 1 marks this one-time message. It is set and saved before
                        // the message shows, so the message appears only once across runs. Bits 4
                        // and 32 below follow the same pattern.
                        if ((BattleManager.playerState.oneTimeFlags & 1) == 0) {
                            GameProfile playerProfile = BattleManager.playerState;
                            playerProfile.oneTimeFlags |= 1;
                            playerProfile.saveToFile();
                            Settings.showIcon(514, 1);
                            Settings.showMessage(Game.activity.getString(2131624449));
                        }
                        break;

                    case 1:
                        Settings.startTutorial(1);
                        Settings.advanceTutorial(null);
                        addButton(0.32f, 0.08f, 0.0f, 0.35f, -26.0f, 8 | state, 1, createTextButton(null, Game.activity.getString(2131623973), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        if ((Settings.featureFlags & 32) > 0) {
                            applyState(14);
                        }
                        break;

                    case 2:
                        // When Settings.tutorialStep is 32, the current level and message are kept.
                        if (Settings.tutorialStep != 32) {
                            Settings.startTutorial(42);
                            Settings.advanceTutorial(null);
                        }
                        addButton(0.30f, 0.075f, 0.3f, 0.22f, -26.0f, state | 8, 9, createTextButton(null, Game.activity.getString(2131623965), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        break;

                    case 3:
                        addButton(0.3f, 0.075f, 0.3f, -0.22f, -26.0f, state | 8, 6, createTextButton(null, Game.activity.getString(2131624385), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.30f, 0.075f, 0.3f, 0.22f, -26.0f, state | 8, 9, createTextButton(null, Game.activity.getString(2131623965), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        if (BattleManager.playerState.phase > 2) {
                            addButton(0.3f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 7, createTextButton(null, Game.activity.getString(2131624020), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        }
                        GameProfile profile = BattleManager.playerState;
                        // inviteCodePromptShown is a static guard, so this prompt runs at most once
                        // per process. It also runs only while bit 0x800 is clear and phase is
                        // below 3.
                        if ((profile.combo & 0x800) == 0 && !inviteCodePromptShown && profile.phase < 3) {
                            inviteCodePromptShown = true;
                            if ((Settings.featureFlags & 8) > 0) {
                                applyState(5);
                            } else {
                                Settings.startTutorial(81);
                                Settings.advanceTutorial(null);
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Only when no popup is open, at most one follow-up shows. It is the level-up
                // popup 4 when combo bit 128 is set, else the rating popup 6 once per process,
                // else popup 9 once ever.
                if (currentMode == 0) {
                    if ((BattleManager.playerState.combo & 128) > 0) {
                        // -129 is ~128, so this clears only bit 128.
                        BattleManager.playerState.combo &= -129;
                        applyState(4);
                        Settings.playSoundOnce(Settings.sound481);
                        if (BattleManager.playerState.playerLevel > 2 && (BattleManager.playerState.oneTimeFlags & 32) == 0) {
                            GameProfile profile = BattleManager.playerState;
                            profile.oneTimeFlags |= 32;
                            profile.saveToFile();
                            Settings.showIcon(514, 1);
                            Settings.showMessage(Game.activity.getString(2131624458));
                            break;
                        }
                    } else if (BattleManager.playerState.phase > 2 && BattleManager.playerState.phase < 5 && !ratePromptShown && (Settings.featureFlags & 1) > 0 && (BattleManager.playerState.oneTimeFlags & 2) == 0) {
                        ratePromptShown = true;
                        applyState(6);
                        break;
                    } else if (BattleManager.playerState.enabled && BattleManager.playerState.playerLevel > 3 && (BattleManager.playerState.oneTimeFlags & 4) == 0) {
                        applyState(9);
                        GameProfile profile = BattleManager.playerState;
                        profile.oneTimeFlags |= 4;
                        profile.saveToFile();
                        break;
                    }
                }
                break;

            case 4096:
                i2 = state | 8;
                addSprite(1.0f, 0.12f, 0.0f, 0.69f, -3.0f, i2, 0, BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
                addMarker(i2, 11);
                addSprite(0.32f, 0.080f, 0.2f, 0.69f, -3.5f, i2, 66, renderLabel(labelCanvas, Game.activity.getString(2131624057), 50), true);
                addSprite(0.32f, 0.080f, -0.15f, 0.69f, -3.5f, i2, 67, renderLabel(buttonPlate, Game.activity.getString(2131624253), 50), true);
                // Opening 4096 sets gameMode 1, so case 66 does nothing until 67 switches away.
                gameMode = 1;
                break;

            default:
                break;
        }
    }

    public static Canvas2 sharedCanvas;
    public static float scaleFactor;

    /**
     * Draws a 512x64 list row (background, optional count badge, title, subtitle and
     * optional secondary count). Reuses the given sprite's bitmap when one is passed.
     */
    public static Sprite renderRow(Sprite sprite, String title, String subtitle, int count, int secondaryCount, boolean ownRow) {
        Canvas2 canvas = new Canvas2();
        if (sprite == null) {
            canvas.create(512, 64);
        } else {
            canvas.setBitmap(sprite.getTexture().getBitmap());
        }
        canvas.clear();
        // An own row uses the shared cardBackground; other rows load their own background and
        // recycle it.
        if (ownRow) {
            canvas.drawBitmap(cardBackground.bitmap, 0, 0, 512, 64);
        } else {
            Canvas2 background = loadCanvas(2131558426);
            canvas.drawBitmap(background.bitmap, 0, 0, 512, 64);
            background.recycle();
        }
        if (count > 0) {
            Canvas2.setColor(Color.WHITE);
            canvas.drawBitmap(rankIcon.bitmap, 456, 7, 50, 50);
            if (count > 99) {
                Canvas2.setFont(28.0f, true, Paint.Align.CENTER);
            } else {
                Canvas2.setFont(34.0f, true, Paint.Align.CENTER);
            }
            canvas.drawText(String.valueOf(count), 480.0f, 42.0f);
        }
        Canvas2.setColor(Color.BLACK);
        if (title.equals("--------")) {
            title = Game.activity.getString(2131624227);
        }
        Paint.Align align = Paint.Align.RIGHT;
        fitTextSize(canvas, title, true, 26, 2, align, 280.0f);
        // With a subtitle, the title moves up to y 26 and the subtitle goes at 52; without one,
        // the title sits at 40.
        if (subtitle.length() > 1) {
            canvas.drawText(title, 446.0f, 26.0f);
        } else {
            canvas.drawText(title, 446.0f, 40.0f);
        }
        if (subtitle.length() > 1) {
            fitTextSize(canvas, subtitle, false, 20, 2, align, 280.0f);
            canvas.drawText(subtitle, 446.0f, 52.0f);
        }
        // The secondary count is hidden during the tutorial.
        if (secondaryCount > 0 && !BattleManager.isTutorial) {
            Canvas2 icon = loadCanvas(2131558445);
            canvas.drawBitmap(icon.bitmap, 144, 26, 30, 30);
            Canvas2.setFont(26.0f, false, Paint.Align.LEFT);
            canvas.drawText(String.valueOf(secondaryCount), 176, 50.0f);
            icon.recycle();
        }
        if (sprite == null) {
            return BattleManager.createRenderable(TextureRegistry.createFromBitmap(canvas.bitmap));
        }
        sprite.getTexture().rebindTexture();
        return sprite;
    }

    /**
     * Rebuilds the two badges of a queued match, -8 and -9, from its top and bottom texts and
     * values, with the tournament screen flags 524296.
     */
    public static void showRowLabels(RowData rowData) {
        Canvas2 labelCanvas = loadCanvas(2131558432);
        removeObjects(-8);
        removeObjects(-9);
        addSprite(0.46f, 0.1058f, 0.0f, 0.16f, -3.0f, 524296, -8, buildCountBadge(labelCanvas, rowData.topText, rowData.topValue), true);
        addSprite(0.46f, 0.1058f, 0.0f, 0.04f, -3.0f, 524296, -9, buildCountBadge(labelCanvas, rowData.bottomText, rowData.bottomValue), true);
        labelCanvas.recycle();
    }
}
