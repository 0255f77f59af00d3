package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import app.draw.Canvas2;
import app.render.Game;
import app.render.MeshDrawer;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import app.render.Vector3;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Holds only static members. All menu state and sprites are shared globally rather than kept per
 * instance.
 */
public abstract class ActionDispatcher {
   public static int menuMode;
   public static int selectedButtonId;
   public static int pressedButtonId;
   public static float menuScale;
   public static String statusMessage;
   public static GameController controller;
   public static SceneObject titleObject;
   public static SceneObject panelObject;
   public static SceneObject overlayObject;
   public static SceneObject cursorObject;
   public static SceneObject highlightObject;
   public static SceneObject popupObject;
   public static MeshDrawer meshDrawer;
   public static Sprite backgroundSprite;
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
   public static Sprite coinSprite;
   public static Canvas2 tabCanvas;
   public static Sprite gemSprite;
   public static Canvas2 slotCanvas;
   public static Sprite tickSprite;
   public static Canvas2 coinCanvas;
   public static Texture menuTexture;
   public static Canvas2 gemCanvas;
   public static Texture effectPool;
   public static Canvas2 starCanvas;
   public static Canvas2 lockCanvas;
   public static Canvas2 buttonFont;
   public static Canvas2 labelCanvas;
   public static Canvas2 frameCanvas;
   public static Canvas2 tooltipCanvas;
   public static Canvas2 badgeIconCanvas;
   public static Canvas2 ribbonCanvas;
   public static int scrollIndex;
   public static int pageIndex;
   public static int pageCount;
   public static int itemCount;
   public static boolean needsRefresh;
   public static String pendingMessage;
   public static float x;
   public static float y;
   /**
    * Groups digits by thousands with the default locale's grouping separator. For example, 1234567
    * becomes "1,234,567" where that separator is a comma.
    */
   public static final DecimalFormat numberFormat = new DecimalFormat("#,###,###");
   public static int tapCount = 0;
   public static int frameCounter = 0;
   public static boolean menuVisible = false;
   public static boolean dialogVisible = false;
   public static float scrollOffset = 0.0F;
   public static float scrollVelocity = 0.0F;
   public static Sprite highlightSprite = null;
   public static Sprite shadowSprite = null;
   public static final ArrayList pendingItems = new ArrayList<>();
   public static final ArrayList visibleItems = new ArrayList<>();
   public static final ArrayList removedItems = new ArrayList<>();

   public static Sprite buildCountBadge(Canvas2 background, String label, int count) {
      Canvas2 badge = new Canvas2();
      badge.setSize(256, 64);
      badge.beginFrame();
      badge.drawBitmap((Bitmap) background.bitmap, 0, 0, 256, 64);
      Canvas2.setColor(-1);
      // A zero count shows a single centred string and no icon or number.
      if (count == 0) {
         Canvas2.setFont(44.0F, false, Paint.Align.CENTER);
         badge.drawText(Game.activity.getString(2131624470), 128.0F, 42.0F);
      } else {
         // The icon covers x 194..246, and the count is centred on it at x 220. The label is
         // fitted into 180 px and right-aligned to end at 188, just left of the icon.
         badge.drawBitmap((Bitmap) badgeIconCanvas.bitmap, 194, 6, 52, 52);
         if (count > 99) {
            Canvas2.setFont(40.0F, true, Paint.Align.CENTER);
         } else {
            Canvas2.setFont(34.0F, true, Paint.Align.CENTER);
         }

         badge.drawText(String.valueOf(count), 220.0F, 42.0F);
         fitTextToWidth(badge, label, false, 44, 2, Paint.Align.RIGHT, 180.0F);
         badge.drawText(label, 188.0F, 42.0F);
      }

      return BattleManager.createRenderable(TextureRegistry.createFromBitmap((Bitmap) badge.bitmap));
   }

   public static Sprite buildPriceBadge(Sprite sprite, Canvas2 background, int price) {
      Canvas2 badge = new Canvas2();
      String priceText = numberFormat.format(price);
      if (sprite == null) {
         badge.setSize(256, 64);
      } else {
         // With a sprite given, its existing bitmap is redrawn in place instead of a new 256x64
         // one being allocated.
         badge.setBitmap(sprite.getTexture().getBitmap());
      }

      badge.beginFrame();
      badge.drawBitmap((Bitmap) background.bitmap, 0, 0, 256, 64);
      Canvas2.paint.setColor(-6897);
      fitTextToWidth(badge, priceText, false, 70, 4, Paint.Align.CENTER, 210.0F);
      float textWidth = Canvas2.paint.measureText(priceText);
      // fitTextToWidth has just set the font, so measureText returns the fitted width. For a 100
      // px price the coin covers x 46..90 and the centred text spans about 95..195, which keeps
      // coin and text together as the width changes.
      badge.drawBitmap((Bitmap) coinCanvas.bitmap, 96 - (int) (textWidth * 0.5F), 10, 44, 44);
      badge.drawText(priceText, 145.0F, 50.0F);
      if (sprite == null) {
         return BattleManager.createRenderable(TextureRegistry.createFromBitmap((Bitmap) badge.bitmap));
      }

      // reuse the sprite's own bitmap and push the redrawn pixels to its texture
      sprite.getTexture().rebindTexture();
      return sprite;
   }

   public static void buildItemList(int groupId, ArrayList items) {
      // Item buttons and pieces share one x sequence that steps 8 units per item. If
      // OPPONENT_VIEW_SIZE were 24, the first x would be 7.5, then -0.5, then -8.5.
      float offsetX = (BattleManager.OPPONENT_VIEW_SIZE - 8.0F) * 0.5F - 0.5F;
      Canvas2 background = loadCanvas(2131558432);
      int size = items.size();
      if (size == 0) {
         return;
      }

      addSprite(0.3F, 0.075F, 0.0F, -0.1F, -3.0F, groupId, 0,
            createTextButton(background, Game.activity.getString(2131624307), 256, 64, -1, 60, Paint.Align.CENTER), true);
      int count = 0;
      for (int index = 0; index < size; index++) {
         TaskInfo task = (TaskInfo) items.get(index);
         // Item buttons carry groupId with bit 0x10000 set, which keeps them apart from the header
         // button that uses plain groupId.
         addSprite(0.3F, 0.075F, -offsetX * 0.04F, -0.19F, -3.0F, groupId | 0x10000, 0,
               createTextButton(background, task.label, 256, 64, -1, 60, Paint.Align.CENTER), true);
         Piece piece = new Piece(task.width, 4, task.height, task.style);
         piece.isSelected = false;
         piece.position.set(offsetX, -12.0F, 0.0F);
         BattleManager.units.add(piece);
         // The first piece becomes leftPaddle. Each later piece overwrites rightPaddle, so after
         // the loop rightPaddle is the last item's piece.
         if (++count == 1) {
            BattleManager.leftPaddle = piece;
         } else {
            BattleManager.rightPaddle = piece;
         }

         offsetX -= 8.0F;
      }

      background.release();
   }

   public static void buildStatsMenu() {
      Sprite rowBackground = BattleManager.createRenderable(TextureRegistry.createFromResource(2131558547));
      // One rowBackground sprite is added for all five rows. Each strip sits at z -2.5 and its
      // label at z -3.0 on the same y.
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
      // The grid has three columns 8 units apart and rows 15.25 units apart (10, -5.25, -20.5,
      // -35.75, -51). The row strips above are 0.61 apart, which is 15.25 * 0.04.
      float firstColumn = (BattleManager.OPPONENT_VIEW_SIZE - 8.0F) * 0.5F - 0.5F;
      // leftPaddle is the top-left cell. rightPaddle is set below to the bottom-left cell (3041 at
      // -51).
      BattleManager.leftPaddle = spawnParticle(3001, firstColumn, 10.0F, 1);
      float secondColumn = firstColumn - 8.0F;
      Vector3 position = spawnParticle(3002, secondColumn, 10.0F, 1).position;
      // A cell's world position maps to button space as x = -pos.x * 0.04 and y = (pos.y - 5.1) *
      // 0.04. For example, (7.5, 10) gives (-0.3, 0.196).
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 45,
            buildPriceBadge(null, labelCanvas, GameEngine.getBonusValue(1) * 5), true);
      float thirdColumn = secondColumn - 8.0F;
      position = spawnParticle(3003, thirdColumn, 10.0F, 1).position;
      float buttonX = -position.x * 0.04F;
      float buttonY = (position.y - 5.1F) * 0.04F;
      Canvas2 font = buttonFont;
      NumberFormat format = numberFormat;
      addButton(0.24F, 0.06F, buttonX, buttonY, -3.0F, 65800, 50,
            renderLabel(font, format.format(GameEngine.getScaledValue(1, 20)) + " " + Game.activity.getString(2131624056), 54), true);
      spawnParticle(3011, firstColumn, -5.25F, 1);
      position = spawnParticle(3012, secondColumn, -5.25F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 46,
            buildPriceBadge(null, labelCanvas, GameEngine.getBonusValue(2) * 4), true);
      position = spawnParticle(3013, thirdColumn, -5.25F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 51,
            renderLabel(buttonFont, format.format(GameEngine.getScaledValue(2, 16)) + " " + Game.activity.getString(2131624056), 54), true);
      spawnParticle(3021, firstColumn, -20.5F, 1);
      position = spawnParticle(3022, secondColumn, -20.5F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 47,
            buildPriceBadge(null, labelCanvas, GameEngine.getBonusValue(3) * 3), true);
      position = spawnParticle(3023, thirdColumn, -20.5F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 52,
            renderLabel(buttonFont, format.format(GameEngine.getScaledValue(3, 12)) + " " + Game.activity.getString(2131624056), 54), true);
      position = spawnParticle(3031, firstColumn, -35.75F, 1).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 48,
            buildPriceBadge(null, labelCanvas, GameEngine.getBonusValue(4) * 2), true);
      position = spawnParticle(3032, secondColumn, -35.75F, 2).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 53,
            renderLabel(buttonFont, format.format(GameEngine.getScaledValue(4, 2)) + " " + Game.activity.getString(2131624056), 54), true);
      position = spawnParticle(3032, thirdColumn, -35.75F, 3).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 54,
            renderLabel(buttonFont, format.format((int) (GameEngine.getScaledValue(4, 3) * 0.9F)) + " " + Game.activity.getString(2131624056), 54), true);
      position = (BattleManager.rightPaddle = spawnParticle(3041, firstColumn, -51.0F, 10000)).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 55,
            renderLabel(buttonFont, format.format((int) (GameEngine.getScaledValue(1, 100) * 1.1F)) + " " + Game.activity.getString(2131624056), 54), true);
      position = spawnParticle(3041, secondColumn, -51.0F, 50000).position;
      addButton(0.24F, 0.06F, -position.x * 0.04F, (position.y - 5.1F) * 0.04F, -3.0F, 65800, 56,
            renderLabel(buttonFont, format.format(GameEngine.getScaledValue(1, 500)) + " " + Game.activity.getString(2131624056), 54), true);
      position = spawnParticle(3052, thirdColumn, -51.0F, 1).position;
      buttonX = -position.x * 0.04F;
      buttonY = (position.y - 5.1F) * 0.04F;
      Canvas2 lastFont = buttonFont;
      int extraAmount = GameEngine.getScaledValue(3, 10);
      // This button's amount is the sum of two scaled values: getScaledValue(4, 2) +
      // getScaledValue(3, 10).
      addButton(0.24F, 0.06F, buttonX, buttonY, -3.0F, 65800, 57,
            renderLabel(lastFont, format.format(GameEngine.getScaledValue(4, 2) + extraAmount) + " " + Game.activity.getString(2131624056), 54), true);
      addLockedSlotIcons();
   }

   public static Sprite createTextButton(Canvas2 background, String text, int width, int height, int color, int textSize, Paint.Align align) {
      Canvas2 canvas = new Canvas2();
      canvas.setSize(width, height);
      canvas.beginFrame();
      if (background != null) {
         canvas.drawBitmap((Bitmap) background.bitmap, 0, 0, width, height);
      }

      float canvasWidth = width;
      // Text may take at most 90% of the width; for example, 230.4 of 256 px.
      fitTextToWidth(canvas, text, false, textSize, 2, align, canvasWidth - canvasWidth / 10.0F);
      float textX;
      // Left and right text keep a 4 px margin from the edge, and any other alignment is centred.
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
         // The outline is drawn first so the coloured fill from drawText lands on top of it. The
         // baseline at 0.65 * height is 41.6 for a 64 px canvas.
         canvas.drawOutlinedText(text, textX, height * 0.65F, 4.0F);
      }

      Canvas2.setColor(color);
      canvas.drawText(text, textX, height * 0.65F);
      return BattleManager.createRenderable(TextureRegistry.createFromBitmap((Bitmap) canvas.bitmap));
   }

   public static void buildStatsPanel() {
      Canvas2 smallBackground = loadCanvas(2131558432);
      Canvas2 wideBackground = loadCanvas(2131558434);
      float sectionGap;
      float rowGap;
      // Bit 0x10 adds the bonus section further down, so both gaps shrink to keep the extra rows
      // on the panel.
      if ((GameEngine.gameMode & 0x10) > 0) {
         sectionGap = 0.16F;
         rowGap = 0.1F;
      } else {
         sectionGap = 0.21F;
         rowGap = 0.12F;
      }

      // The score row, its effect sprite and its icon are built only once, while id -3 is absent.
      // Later calls leave the shown score unchanged.
      if (findButtonById(-3) == null) {
         BadgeCounts scoreBadges = BattleManager.playerState.badges;
         // Placements count far more than plain successes. For example, 10 successes, 1 first, 2
         // seconds and 1 bonus first give 10 + 500 + 400 + 100 = 1010.
         int score = scoreBadges.successes + 500 * scoreBadges.firstPlaces + 200 * scoreBadges.secondPlaces
               + 100 * scoreBadges.thirdPlaces + 100 * scoreBadges.bonusFirstPlaces;
         addSprite(0.3F, 0.075F, 0.21F, 0.62F, -3.0F, 131080, -3,
               createTextButton(null, String.valueOf(score), 256, 64, -3355444, 60, Paint.Align.LEFT), true);
         addSprite(0.1F, 0.11F, 0.0F, 0.64F, -3.0F, 131080, 62, BattleManager.createRenderable(effectPool), false);
         addSprite(0.07F, 0.07F, 0.34F, 0.63F, -3.0F, 131080, 80,
               BattleManager.createRenderable(TextureRegistry.createFromResource(2131558555)), true);
      }

      if ((BattleManager.playerState.flags & 8) > 0) {
         // The name button is removed and re-added on every call, so the name on screen always
         // matches playerState.
         removeButtonsById(-2);
         addSprite(0.68F, 0.085F, 0.14F, 0.52F, -3.0F, 131080, -2,
               createTextButton(wideBackground, BattleManager.playerState.playerName, 512, 64, -1, 38, Paint.Align.CENTER), true);
         // Button 71 is shown only while flag 0x10 is clear and is removed once that flag is set.
         // Button 70 is dropped whenever flag 8 is set.
         if ((BattleManager.playerState.flags & 0x10) == 0) {
            if (findButtonById(71) == null) {
               addSprite(0.26F, 0.065F, -0.34F, 0.52F, -3.0F, 131080, 71,
                     renderLabel(buttonFont, Game.activity.getString(2131624023), 50), true);
            }
         } else {
            removeButtonsById(71);
         }

         removeButtonsById(70);
      } else if (findButtonById(70) == null) {
         addSprite(0.26F, 0.065F, 0.32F, 0.52F, -3.0F, 131080, 70,
               renderLabel(buttonFont, Game.activity.getString(2131624352), 50), true);
      }

      // Id 72 marks that the progress bar and every row below it already exist. In that case only
      // the backgrounds are released and nothing is rebuilt.
      if (findButtonById(72) != null) {
         smallBackground.release();
         wideBackground.release();
         return;
      }

      PlayerState player = BattleManager.playerState;
      // The stage total is stageCount * 5 in int arithmetic before the float division. For
      // example, progress 6 with stageCount 3 gives 6 / 15 = 0.4.
      float progressRatio = (float) player.progress / (player.stageCount * 5);
      Canvas2 progressBar = new Canvas2();
      progressBar.setSize(512, 64);
      progressBar.beginFrame();
      progressBar.drawBitmap((Bitmap) wideBackground.bitmap, 0, 0, 512, 64);
      Canvas2 fillCanvas = loadCanvas(2131558450);
      Bitmap fillBitmap = (Bitmap) fillCanvas.bitmap;
      Rect destination = new Rect();
      Rect source = new Rect();
      destination.left = 36;
      // The fill is 268 px wide at most but takes only 256 px of the source, so it is stretched
      // sideways. At a ratio of 0.4 the destination runs 36..143 (107 px) and the source runs
      // 0..102.
      destination.right = 36 + (int) (progressRatio * 268.0F);
      destination.top = 12;
      destination.bottom = 52;
      source.left = 0;
      source.right = (int) (256.0F * progressRatio);
      source.top = 0;
      source.bottom = 64;
      ((Canvas) progressBar.canvas).drawBitmap(fillBitmap, source, destination, Canvas2.paint);
      fillCanvas.release();
      Canvas2 barFrame = loadCanvas(2131558451);
      // The frame is drawn after the fill so that it overlays the fill's edges.
      progressBar.drawBitmap((Bitmap) barFrame.bitmap, 30, 10, 280, 44);
      barFrame.release();
      Canvas2.setFont(46.0F, false, Paint.Align.RIGHT);
      Canvas2.setColor(-1);
      StringBuilder stageText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624213, stageText, ": ");
      progressBar.drawText(stageText.append(BattleManager.playerState.stageCount).toString(), 490.0F, 40.0F);
      Paint.Align align = Paint.Align.CENTER;
      Canvas2.setFont(40.0F, false, align);
      // The x of 170 is the middle of the fill area (36 + 268 / 2), so the "progress / total" text
      // sits centred on the bar.
      progressBar.drawText(BattleManager.playerState.progress + " / " + BattleManager.playerState.stageCount * 5, 170.0F, 44.0F);
      addSprite(0.68F, 0.085F, 0.0F, 0.42F, -3.0F, 131080, 72,
            BattleManager.createRenderable(TextureRegistry.createFromBitmap((Bitmap) progressBar.bitmap)), true);
      // With bit 0x10 clear the rows fall at 0.21, 0.09, -0.03, then -0.24, -0.36 and the coins
      // row at -0.48.
      float rowY = 0.42F - sectionGap;
      StringBuilder attemptsText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624405, attemptsText, ": ");
      addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, attemptsText.append(BattleManager.playerState.badges.attempts).toString(), 256, 64, -1, 36, align), true);
      StringBuilder successesText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624406, successesText, ": ");
      addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, successesText.append(BattleManager.playerState.badges.successes).toString(), 256, 64, -1, 36, align), true);
      rowY -= rowGap;
      StringBuilder rateText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624209, rateText, ": ");
      BadgeCounts badges = BattleManager.playerState.badges;
      int attempts = badges.attempts;
      // Zero attempts shows 0% instead of dividing by zero. Otherwise the percentage is truncated,
      // so 7 successes out of 9 attempts gives 77.
      addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, rateText.append(attempts == 0 ? 0 : (int) ((float) (badges.successes * 100) / attempts)).append("%").toString(), 256, 64,
                  -1, 36, align), true);
      StringBuilder streakText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624226, streakText, ": ");
      addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, streakText.append(BattleManager.playerState.badges.bestStreak).toString(), 256, 64, -1, 36, align), true);
      rowY -= rowGap;
      StringBuilder firstText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624317, firstText, ": ");
      addSprite(0.36F, 0.09F, 0.0F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, firstText.append(BattleManager.playerState.badges.firstPlaces).toString(), 256, 64, -1, 36, align), true);
      rowY -= rowGap;
      StringBuilder secondText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624319, secondText, ": ");
      addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, secondText.append(BattleManager.playerState.badges.secondPlaces).toString(), 256, 64, -1, 36, align), true);
      StringBuilder thirdText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131624320, thirdText, ": ");
      addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, thirdText.append(BattleManager.playerState.badges.thirdPlaces).toString(), 256, 64, -1, 36, align), true);
      rowY -= sectionGap;
      if ((GameEngine.gameMode & 0x10) > 0) {
         StringBuilder bonusAttemptsText = new StringBuilder();
         StringResources.appendResourceWithSuffix(Game.activity, 2131624407, bonusAttemptsText, ": ");
         addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
               createTextButton(smallBackground, bonusAttemptsText.append(BattleManager.playerState.badges.bonusAttempts).toString(), 256, 64, -1, 36, align), true);
         StringBuilder bonusSuccessesText = new StringBuilder();
         StringResources.appendResourceWithSuffix(Game.activity, 2131624408, bonusSuccessesText, ": ");
         addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
               createTextButton(smallBackground, bonusSuccessesText.append(BattleManager.playerState.badges.bonusSuccesses).toString(), 256, 64, -1, 36, align), true);
         float bonusRowY = rowY - rowGap;
         StringBuilder bonusRateText = new StringBuilder();
         StringResources.appendResourceWithSuffix(Game.activity, 2131624300, bonusRateText, ": ");
         BadgeCounts bonusBadges = BattleManager.playerState.badges;
         int bonusAttempts = bonusBadges.bonusAttempts;
         addSprite(0.36F, 0.09F, 0.2F, bonusRowY, -3.0F, 131080, 0,
               createTextButton(smallBackground, bonusRateText.append(bonusAttempts == 0 ? 0 : (int) ((float) (bonusBadges.bonusSuccesses * 100) / bonusAttempts)).append("%").toString(), 256,
                     64, -1, 36, align), true);
         StringBuilder bonusFirstText = new StringBuilder();
         StringResources.appendResourceWithSuffix(Game.activity, 2131624318, bonusFirstText, ": ");
         addSprite(0.36F, 0.09F, -0.2F, bonusRowY, -3.0F, 131080, 0,
               createTextButton(smallBackground, bonusFirstText.append(BattleManager.playerState.badges.bonusFirstPlaces).toString(), 256, 64, -1, 36, align), true);
         rowY = bonusRowY - sectionGap;
      }

      addSprite(0.36F, 0.09F, 0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, Game.activity.getString(2131624276) + ": " + BattleManager.sumUnitCounts(0), 256, 64, -1, 36, align), true);
      addSprite(0.36F, 0.09F, -0.2F, rowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, Game.activity.getString(2131624321) + ": " + BattleManager.sumUnitCounts(4096), 256, 64, -1, 36, align), true);
      float unitRowY = rowY - rowGap;
      addSprite(0.36F, 0.09F, 0.2F, unitRowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, Game.activity.getString(2131624098) + ": " + BattleManager.sumUnitCounts(8192), 256, 64, -1, 36, align), true);
      addSprite(0.36F, 0.09F, -0.2F, unitRowY, -3.0F, 131080, 0,
            createTextButton(smallBackground, Game.activity.getString(2131624211) + ": " + BattleManager.sumUnitCounts(16384), 256, 64, -1, 36, align), true);
      StringBuilder coinsText = new StringBuilder();
      StringResources.appendResourceWithSuffix(Game.activity, 2131623972, coinsText, ": ");
      addSprite(0.68F, 0.085F, 0.0F, unitRowY - rowGap, -3.0F, 131080, 0,
            createTextButton(wideBackground, coinsText.append(BattleManager.playerState.coins).toString(), 512, 64, -1, 36, align), true);
      smallBackground.release();
      wideBackground.release();
   }
}
