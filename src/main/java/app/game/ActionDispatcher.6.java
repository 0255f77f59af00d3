package app.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import app.graphics.Canvas2;
import app.render.Game;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import java.text.DecimalFormat;

/**
 * Shared UI state and the two builders for it: applyState lays out a mode's panel and drawCard
 * draws a card. Panels add their entries with flag 4 and cards with flag 1.
 */
public abstract class ActionDispatcher {
	public static final DecimalFormat numberFormat;
	public static int currentMode;
	public static DisplayInfo bitmapCache;
	public static Canvas2 backgroundSprite;
	public static Sprite background;
	public static Canvas2 overlayCanvas;
    public static Sprite flashImage;
    public static Sprite checkTexture;
    public static Canvas2 labelCanvas;
    public static Canvas2 buttonFont;
    public static Sprite buttonTexture;
	public static Sprite cachedItem;
    public static Sprite coinImage;
    public static SceneObject coinSprite;
    public static Canvas2 coinCanvas;
    public static Canvas2 badgeSprite;
    public static Texture coinBadge;
    public static Canvas2 bgCanvas;
    public static Canvas2 cardCanvas;
    public static Sprite actionSprite;
	public static Canvas2 bannerSprite;
	public static Canvas2 bodyCanvas;

	static {
		// Groups digits in threes, so 1234567 formats as "1,234,567" using the default locale's
		// separator.
		numberFormat = new DecimalFormat("#,###,###");
		currentMode = 0;
	}
	public static String label;
	public static int modeCode;
	public static int selectedIndex;
	public static float scrollX = 0;

	/**
	 * Sets the mode and draws the screen before any button is added. Each case adds the panel
	 * backdrop first, with action code 0 at depth -29, and its buttons at depth -30.
	 */
	public static void applyState(int mode) {
		currentMode = mode;
		Settings.playSoundOnce(Settings.sfxK);
		drawScreen(currentMode);
		// Each mode lays out its panel background and its buttons
		switch (currentMode) {
			case 1:
				addButton(0.6f, 0.6f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.12f, 0.12f, 0.11f, 0.12f + 0.01f, -30f, 4, 1007, soundIcon(), true);
				addButton(0.12f, 0.12f, -0.11f, 0.12f + 0.01f, -30f, 4, 1008, musicIcon(), true);
				if (InventoryState.isActive() && !World.isTutorial) {
					// The offer shows only while bit 0x40 of leftId is clear and pickSlot(true) is
					// available. The label then depends on pickSlot(false).
					if ((InventoryState.leftId & 0x40) == 0 && InventoryState.pickSlot(true).available) {
						String s = InventoryState.pickSlot(false).available
								? Game.activity.getString(R.string.free_stone)
								: Game.activity.getString(R.string.free_power);
						addButton(0.36f, 0.09f, 0, 0.02f, -30f, 4, 1001, renderLabel(badgeSprite, s, 40), true);
					}
					if (InventoryState.rightId < 2) {
						Canvas2 img = loadCanvas(R.drawable.ic_coin_neg);
						String s = Game.activity.getString(R.string.get_more);
						addButton(0.36f, 0.09f, 0, -0.09f, -30f, 4, 1002, renderLabel(img, s, 40), true);
						// img is loaded only for this label and is recycled once the label is
						// built. It must not be used after this line.
						img.recycleSelf();
					}
				} else {
					String s = Game.activity.getString(R.string.proficles);
					addButton(0.36f, 0.09f, 0, -0.07f, -30f, 4, 1003, renderLabel(badgeSprite, s, 40), true);
				}
				addButton(0.36f, 0.09f, 0, -0.2f, -30f, 4, 1000, checkTexture, false);
				break;
			case 2:
			case 3:
			case 12:
			case 17:
				addButton(0.9f, 0.9f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.32f, 0.08f, 0, -0.35f, -30f, 4, 1000, flashImage, false);
				break;
			case 4:
				addButton(0.6f, 0.6f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.28f, 0.07f, 0, -0.2f, -30f, 4, 1000, flashImage, false);
				break;
			case 5:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.3f, 0.075f, 0.17f, -0.3f, -30f, 4, 1004, renderLabel(labelCanvas, Game.activity.getString(R.string.try_again), 40), true);
				addButton(0.3f, 0.075f, -0.17f, -0.3f, -30f, 4, 1005, checkTexture, false);
				break;
			case 6:
				addButton(0.65f, 0.65f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.28f, 0.07f, 0.15f, -0.25f, -30f, 4, 1006, flashImage, false);
				addButton(0.28f, 0.07f, -0.15f, -0.25f, -30f, 4, 1000, checkTexture, false);
				break;
			case 7:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.12f, 0.12f, 0.11f, -0.05f, -30f, 4, 1007, soundIcon(), true);
				addButton(0.12f, 0.12f, -0.06f, -0.05f, -30f, 4, 1008, musicIcon(), true);
				// Declared in case 7 but in scope for the later cases. Cases 11, 14 and 15 assign
				// it before reading, which Java requires.
				String s = Game.activity.getString(R.string.control);
				addButton(0.3f, 0.075f, 0.17f, -0.19f, -30f, 4, 1010, renderLabel(badgeSprite, s, 50), true);
				s = Game.activity.getString(R.string.credits);
				addButton(0.3f, 0.075f, 0.17f, -0.3f, -30f, 4, 1009, renderLabel(badgeSprite, s, 50), true);
				s = Game.activity.getString(R.string.cancel);
				addButton(0.3f, 0.075f, -0.17f, -0.19f, -30f, 4, 1015, renderLabel(badgeSprite, s, 50), true);
				s = Game.activity.getString(R.string.clear_data);
				addButton(0.3f, 0.075f, -0.17f, -0.3f, -30f, 4, 1018, renderLabel(badgeSprite, s, 50), true);
				addButton(0.22f, 0.22f, -0.25f, -0.04f, -30f, 4, 0, World.createRenderable(TextureRegistry.createFromResource(R.drawable.logo)), true);
				break;
			case 8:
				addButton(0.9f, 0.9f, 0, 0, -29f, 4, 0, actionSprite, false);
				// Phase 2 shows both 1011 and 1000. Phase 3 shows only 1011, and any other phase
				// shows only 1000.
				switch (Clock.timing.phase) {
					case 2:
						addButton(0.32f, 0.08f, 0.185f, -0.35f, -30f, 4, 1011, flashImage, false);
						addButton(0.32f, 0.08f, -0.185f, -0.35f, -30f, 4, 1000, checkTexture, false);
						break;
					case 3:
						addButton(0.32f, 0.08f, 0, -0.35f, -30f, 4, 1011, flashImage, false);
						break;
					default:
						addButton(0.32f, 0.08f, 0, -0.35f, -30f, 4, 1000, flashImage, false);
						break;
				}
				break;
			case 9:
				addButton(0.85f, 0.85f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.3f, 0.075f, 0, -0.32f, -30f, 4, 1000, flashImage, false);
				break;
			case 10:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.3f, 0.075f, 0, -0.3f, -30f, 4, 1012, flashImage, false);
				break;
			case 11:
				addButton(0.7f, 0.7f, 0, 0, -29f, 4, 0, actionSprite, false);
				s = Game.activity.getString(R.string.low_life);
				addButton(0.3f, 0.075f, 0, -0.27f, -30f, 4, 1013, renderLabel(badgeSprite, s, 50), true);
				break;
			case 13:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				addButton(0.28f, 0.07f, 0, -0.3f, -30f, 4, 1000, flashImage, false);
				break;
			case 14:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				s = Game.activity.getString(R.string.okay);
				addButton(0.3f, 0.075f, -0.17f, -.3f, -30f, 4, 1000, renderLabel(labelCanvas, s, 50), true);
				s = Game.activity.getString(R.string.cancel);
				addButton(0.3f, 0.075f, 0.17f, -.3f, -30f, 4, 1016, renderLabel(badgeSprite, s, 50), true);
				break;
			case 15:
				addButton(0.8f, 0.8f, 0, 0, -29f, 4, 0, actionSprite, false);
				s = Game.activity.getString(R.string.cancel);
				addButton(0.288f, 0.072f, 0.22f, -.3f, -30f, 4, 1016, renderLabel(badgeSprite, s, 50), true);
				s = Game.activity.getString(R.string.credits);
				addButton(0.288f, 0.072f, -0.085f, -.3f, -30f, 4, 1009, renderLabel(badgeSprite, s, 50), true);
				addButton(0.1f, 0.1f, -.3f, -.3f, -30f, 4, 1017, coinImage, false);
				break;
			case 16:
				// Panel position depends on the screen's aspect ratio
				float panelY = 0.04f - ((Screen.aspectRatio - 0.65f) * 0.5f);
				addButton(0.65f, 0.65f, -0.155f, panelY, -29f, 4, 0, actionSprite, false);
				float y = panelY + 0.17f;
				String s2 = Game.activity.getString(R.string.lang_en);
				addButton(0.1f, 0.1f, -.32f, y, -30f, 4, 1020, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_it);
				addButton(0.1f, 0.1f, -.21f, y, -30f, 4, 1021, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_es);
				// Columns step by 0.11 from -0.32. Values such as -0.099999994f are that sum
				// computed in float, which is -0.1.
				addButton(0.1f, 0.1f, -0.099999994f, y, -30f, 4, 1022, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_ru);
				addButton(0.1f, 0.1f, 0.010000005f, y, -30f, 4, 1023, createLabelTexture(s2), true);
				y -= 0.13f;
				s2 = Game.activity.getString(R.string.lang_de);
				addButton(0.1f, 0.1f, -.375f, y, -30f, 4, 1024, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_fr);
				addButton(0.1f, 0.1f, -.265f, y, -30f, 4, 1025, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_pl);
				addButton(0.1f, 0.1f, -0.15499999f, y, -30f, 4, 1026, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_br);
				addButton(0.1f, 0.1f, -0.044999987f, y, -30f, 4, 1027, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_cn);
				addButton(0.1f, 0.1f, 0.06500001f, y, -30f, 4, 1028, createLabelTexture(s2), true);
				y -= 0.13f;
				s2 = Game.activity.getString(R.string.lang_ro);
				// This row steps by 0.105 from -0.365, while the row above steps by 0.11 from
				// -0.375.
				addButton(0.1f, 0.1f, -.365f, y, -30f, 4, 1029, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_hu);
				addButton(0.1f, 0.1f, -0.26000002f, y, -30f, 4, 1030, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_vn);
				addButton(0.1f, 0.1f, -0.15500003f, y, -30f, 4, 1031, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_kr);
				addButton(0.1f, 0.1f, -0.050000034f, y, -30f, 4, 1032, createLabelTexture(s2), true);
				s2 = Game.activity.getString(R.string.lang_th);
				addButton(0.1f, 0.1f, 0.054999962f, y, -30f, 4, 1033, createLabelTexture(s2), true);
				break;
		}
	}

	public static void drawCard(String title, String description, String overview, String footer, int leftAction, int rightAction) {
		// A mode of -1 means a card is already shown. Its flag-1 buttons are removed so the new
		// card's buttons replace them.
		if (currentMode == -1)
			removeButtonsByFlags(1);
		Settings.playSoundOnce(Settings.sfxK);
		cardCanvas.clear();
		Bitmap bitmap = background.getTexture().getBitmap();
		float screenWidth = World.screenWidth;
		cardCanvas.drawBitmap(bitmap, 0, 0, 512, 512);
		cardCanvas.resetPaint();
		cardCanvas.setFont(44, false, Paint.Align.CENTER);
		cardCanvas.drawText(title, 256, 32);
		// Lines are 82 px apart. With both overview and footer, the start moves up to 160 so the
		// three lines sit at 160, 242 and 324.
		int startY = 190;
		if (overview != null && footer != null)
			startY = 160;
		// Fits the description to 460 px on the 512 px card, leaving 26 px on each side.
		fitTextToWidth(cardCanvas, description, false, 48, 4, Paint.Align.CENTER, 512 - 52);
		cardCanvas.drawText(description, 256, startY);
		if (overview != null) {
			cardCanvas.drawText(overview, 256, startY + 82);
		}
		if (footer != null) {
			// The footer always goes two rows below the description, even without an overview.
			// With only a footer it lands at 354.
			startY += 82 + 82;
			cardCanvas.drawText(footer, 256, startY);
		}
		buttonTexture.getTexture().rebindTexture();
		addButton(0.7f, 0.7f, 0, 0, -31f, 1, 0, buttonTexture, false);
		// Codes of 0 or below add no button. With both buttons present, leftAction sits at +0.16
		// and rightAction at -0.16; a lone button is centered.
		if (leftAction > 0) {
			float xOffsetLeft = 0;
			if (rightAction > 0)
				xOffsetLeft = 0.16f;
			Sprite image;
			// The default branch sits in the middle but still applies only to codes not listed.
			// The listed codes use flashImage, and all others use cachedItem.
			switch (leftAction) {
				case 501:
				case 519:
				case 541:
					image = flashImage;
					break;
				default:
					image = cachedItem;
					break;
				case 514:
				case 522:
				case 530:
				case 536:
				case 537:
				case 538:
				case 539:
					image = flashImage;
					break;
			}
			addButton(0.3f, 0.075f, xOffsetLeft, -0.24f, -32f, 1, leftAction, image, false);
		}
		if (rightAction > 0) {
			float xOffsetRight = 0;
			if (leftAction > 0)
				xOffsetRight = -0.16f;
			addButton(0.3f, 0.075f, xOffsetRight, -0.24f, -32f, 1, rightAction, checkTexture, false);
		}
		// Saves the mode that was active before the card. If a card replaces another card, this
		// stores -1.
		ActionDispatcher.selectedIndex = currentMode;
		currentMode = -1;
	}
}
