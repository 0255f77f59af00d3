package app.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import app.graphics.Canvas2;
import app.render.Game;
import app.render.Holder;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;

/**
 * Static holder for the canvases, sprites and textures shared by the menu screens; it is only used
 * through its static members.
 */
public abstract class Assets {

	public static int chapterIndex;

	public static float textScale;

	public static DisplayInfo bitmapCache;

	public static SceneObject backdrop;

	public static Sprite background, actionSprite;

	public static Canvas2 bgCanvas, cardCanvas, overlayCanvas, labelCanvas, buttonCanvas, bannerSprite;

	public static Texture coinBadge;

	public static Canvas2 bannerCanvas, bodyCanvas, canvasCoin, backgroundImage, buttonFont, backgroundSprite, panelCanvas;

	public static int animationFrame = 0;

	/**
	 * Builds a 256x64 label sprite: the optional button image stretched to fill it, then the text
	 * centred on it. Each call allocates a new canvas and texture.
	 */
	public static Sprite renderLabel(
		final Canvas2 button, final String text, final int offsetFlag) {
		final int textX = 4;
		final Canvas2 screen = new Canvas2();
		screen.create(256, 64);
		screen.clear();
		if(button != null) screen.drawBitmap((Bitmap) button.bitmap, 0, 0, 256, 64);
		// Resets the shared paint so style left by earlier draws does not carry into this label.
		Canvas2.resetPaint();
		// 256 - 32 = 224 px for the text, leaving a 16 px margin on each side.
		final float buttonWidth = 256 - 32;
		fitTextToWidth(screen, text, false, offsetFlag, textX, Paint.Align.CENTER, buttonWidth);
		// x = 128 is the horizontal centre, and baseline 36 sits near the middle of the 64 px
		// height.
		screen.drawText(text, 256/2f, 36);
		return World.createSprite(TextureRegistry.createFromBitmap((Bitmap) screen.bitmap));
	}

	/** Loads the backdrop image, builds the price badge on it and releases the image. */
	public static void drawBackdrop(){
		final Canvas2 shopBack =
			loadCanvas(2131558422);
		buildPriceBadge(backdrop.sprite,
			shopBack, World.profile.coins);
		// The loaded image is only needed while the badge is built and must not be used after
		// this.
		shopBack.recycle();
	}

	/** Creates an effect at the given position and adds it to the world. */
	public static CharacterState spawnParticle(int type, float x, float y, int side){
		CharacterState p = new CharacterState(type, 5, side, null);
		p.isSelected = false;
		p.position.set(x, y, 0);
		World.particles.add(p);
		return p;
	}

	/** Redraws the page for the given tab onto the body canvas and refreshes its image. */
	public static void drawScreen(int tab) {
		// Cleared first so nothing from the previous tab shows through. A tab value with no case
		// below leaves the page blank.
		bodyCanvas.clear();

		switch(tab){
		case 1:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			// With no active inventory, only the background is drawn.
			if(!InventoryState.isActive()) break;
			bodyCanvas.setFont(40, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			if((InventoryState.leftId & 64) == 0){
				final boolean remain = InventoryState.pickSlot(true).ready;
				if(!remain) bodyCanvas.drawText(Game.activity.getString(2131624024),
					256, 260);
			}else bodyCanvas.drawText(Game.activity.getString(2131624025), 256, 260);
			if(InventoryState.rightId > 1)
				bodyCanvas.drawText(Game.activity.getString(2131624274), 256, 330);
			break;
		case 10:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(40, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624021), 256, 30);
			bodyCanvas.setFont(40, false, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624309),
				460, 260-4, 110, 48);
			break;
		case 11:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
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
			bodyCanvas.drawBitmap((Bitmap) credit.bitmap,
				0, 0, 512, 512);
			credit.recycle();
			break;
		case 14:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131623968), 256, 30);
			bodyCanvas.setFont(44, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624341),
				420, 256, 150, 66);
			break;
		case 15:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624099), 256, 30);
			bodyCanvas.setFont(44, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, Game.activity.getString(2131623993),
				420, 256, 150, 65);
			break;
		case 9:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624021), 256, 30);
			if(World.profile.isPro) {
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
				// Drops the first two characters, so accountCode must be at least 2 characters
				// long or this throws.
				bodyCanvas.drawText(World.profile.accountCode.substring(2),
					24, 300);
				bodyCanvas.setFont(34, false, Paint.Align.CENTER);
				bodyCanvas.setColor(0xFFF00000);
				drawWrappedText(bodyCanvas, Game.activity.getString(2131624464),
					460, 256, 350, 38);
			}
			break;
		case 7:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624353), 256, 30);
			if(World.profile.isPro) {
				bodyCanvas.setFont(36, false, Paint.Align.RIGHT);
				bodyCanvas.resetColor();
				bodyCanvas.drawText(Game.activity.getString(2131624467),
					512-22, 90);
				bodyCanvas.setFont(40, false, Paint.Align.LEFT);
				bodyCanvas.setColor(0xFF00A000);
				bodyCanvas.drawText(World.profile.accountCode.substring(2),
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
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624053), 256, 30);
			bodyCanvas.setFont(36, false, Paint.Align.CENTER);
			// Rows sit 50 px apart at 94, 144, 194, 244 and 294. The last one, at 360, gets a 66
			// px gap.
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
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(
				Game.activity.getString(2131624383)+" " +
				bitmapCache.level,
				256, 30);
			bodyCanvas.setFont(32, true, Paint.Align.CENTER);
			int yOffset;
			// Chapters 0 to 2 get an extra match-info block. The stats then start at 146 + 76 =
			// 222 instead of 40 + 76 = 116.
			if(chapterIndex < 3) {
				bodyCanvas.drawText(
					Game.activity.getString(2131624482)+": " +
					bitmapCache.matchInfo.goal,
					370, 92);
				bodyCanvas.drawText(
					Game.activity.getString(2131624217)+": " +
					bitmapCache.matchInfo.side,
					142, 92);
				yOffset = 146;
				bodyCanvas.drawText(
					Game.activity.getString(2131624048)+": " +
					bitmapCache.matchInfo.mode,
					256, yOffset);
			}
			else yOffset = 40;
			yOffset +=76;
			// Flag bit 16 also adds the bottom row below, so rows are tightened from 54 to 44 px
			// to fit it.
			int rowStep = (Clock.optionFlags & 16) > 0 ? 44 : 54;
			bodyCanvas.setFont(28, true, Paint.Align.CENTER);
			bodyCanvas.drawText(
				Game.activity.getString(2131624405)+": " +
				bitmapCache.stats.matches,
				370, yOffset);
			bodyCanvas.drawText(
				Game.activity.getString(2131624406)+": " +
				bitmapCache.stats.wins,
				142, yOffset);
			yOffset +=rowStep;
			// Guarded against zero matches. The result is truncated, e.g. 2 wins of 3 matches
			// shows 66%.
			bodyCanvas.drawText(
				Game.activity.getString(2131624209)+": " +
				(bitmapCache.stats.matches == 0 ?
					0 : (int)((float)(bitmapCache.stats.wins * 100) /
					bitmapCache.stats.matches))+"%",
				370, yOffset);
			bodyCanvas.drawText(
				Game.activity.getString(2131624226)+": " +
				bitmapCache.stats.games,
				142, yOffset);
			yOffset +=rowStep;
			bodyCanvas.drawText(
				Game.activity.getString(2131624317)+": " +
				bitmapCache.stats.kills,
				370, yOffset);
			bodyCanvas.drawText(
				Game.activity.getString(2131624319)+": " +
				bitmapCache.stats.received,
				142, yOffset);
			yOffset +=rowStep;
			bodyCanvas.drawText(
				Game.activity.getString(2131624320)+": " +
				bitmapCache.stats.damage,
				256, yOffset);
			// Chapters above 2 have room for this row even with 54 px spacing, because their stats
			// start 106 px higher.
			if((Clock.optionFlags & 16) > 0 || chapterIndex > 2) {
				yOffset +=rowStep;
				bodyCanvas.setFont(26, true, Paint.Align.CENTER);
				bodyCanvas.drawText(
					Game.activity.getString(2131624318)+": " +
					bitmapCache.stats.maxCombo,
					374, yOffset);
				// Same zero guard and truncation as the win rate, using hits over shots.
				bodyCanvas.drawText(
					Game.activity.getString(2131624300)+": " +
				(bitmapCache.stats.shots == 0 ?
					0 : (int)((float)(bitmapCache.stats.hits * 100) /
					bitmapCache.stats.shots))+"%",
					142, yOffset);
			}
			break;
		case 4:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624214), 256, 30);
			bodyCanvas.setFont(50, false, Paint.Align.CENTER);
			bodyCanvas.drawText(
				Game.activity.getString(2131624215)+": " +
				World.profile.totalScore,
				256, 200-50);
			bodyCanvas.setFont(60, false, Paint.Align.LEFT);
			bodyCanvas.drawText(Game.activity.getString(2131624335)+": ", 280, 200+60);
			// Sets the colour directly on the shared paint, and it stays set after this tab until
			// the next resetColor.
			Canvas2.paint.setColor(0xFFFFE50F);
			// Integer division gives steps of 5: a score of 0 to 4 shows 300, 5 to 9 shows 600,
			// and 12 shows 900.
			bodyCanvas.drawText(String.valueOf(300 * (World.profile.totalScore / 5 + 1)),
				160, 200+60);
			// The 36 px icon covers x 120 to 156, just left of the price that starts at x 160.
			bodyCanvas.drawBitmap((Bitmap) bannerSprite.bitmap, 120, 230, 36, 36);
			break;
		case 5:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624171), 256, 30);
			bodyCanvas.setFont(40, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624122),
				460, 256, 120, 70);
			break;
		case 6:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624121), 256, 30);
			// Loaded here and recycled once drawn, so the bitmap lives only for this redraw.
			final Canvas2 creditMsg = loadCanvas(2131558406);
			bodyCanvas.setFont(50, false, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			drawWrappedText(bodyCanvas, Game.activity.getString(2131624120),
				400, 256, 240, 62);
			bodyCanvas.drawBitmap((Bitmap) creditMsg.bitmap,
				130, 114, 260, 52);
			creditMsg.recycle();
			break;
		case 17:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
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
			// Amounts are right-aligned to end at x 180 and labels start at x 220, leaving a 40 px
			// gutter.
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
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624170), 256, 30);
			bodyCanvas.setFont(32, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, ComboReference.text,
				450, 256, 100, 42);
			break;
		case 8:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624351), 256, 30);
			final Holder helpText = LoadMenuScreen.helpText;
			int margin;
			// Longer texts get a smaller font and line height.
			if(((String) helpText.value).length() < 160) {
				bodyCanvas.setFont(38, false, Paint.Align.CENTER);
				margin = 52;
			}
			else if(((String) helpText.value).length() < 240) {
				bodyCanvas.setFont(34, false, Paint.Align.CENTER);
				margin = 48;
			}
			else {
				bodyCanvas.setFont(30, false, Paint.Align.CENTER);
				margin = 44;
			}
			drawWrappedText(bodyCanvas, (String) helpText.value,
				440,
				256, 110, margin);
			break;
		case 2:
			bodyCanvas.drawBitmap(background.getImage().getBitmap(), 0, 0, 512, 512);
			bodyCanvas.setFont(36, true, Paint.Align.CENTER);
			bodyCanvas.resetColor();
			bodyCanvas.drawText(Game.activity.getString(2131624170), 256, 30);
			bodyCanvas.setFont(32, false, Paint.Align.CENTER);
			drawWrappedText(bodyCanvas, CoinOffer.text,
				450, 256, 100, 42);
			break;
		}
		// Runs after every tab, including unmatched ones, so the shown image picks up this redraw
		// or the cleared page.
		actionSprite.getImage().invalidate();
	}
}
