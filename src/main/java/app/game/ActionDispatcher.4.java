package app.game;

import android.content.Intent;
import android.net.Uri;
import app.canvas.Canvas2;
import app.render.Game;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.TextureRegistry;
import com.galterio.sc.MainActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shared static state for menus and the shop, plus the tap dispatcher. All fields are static, so
 * every screen reads and writes the same values.
 */
public abstract class ActionDispatcher  {
    public static String label;
    public static SceneObject backButton;
    public static SceneObject coinSprite;
    public static int selectedIndex;
    public static Sprite background;
    public static Sprite buttonTexture;
    public static int chapterIndex;
    /**
     * Balance to restore when shop changes are cancelled (cases 12 and 531).
     */
    public static int backupCoins;
    public static String lastMessage;
    public static ResourceCache bitmapCache;

    public static float scrollX = 0.0F;
    public static float scrollY = 0.0F;
    public static int animationFrame = 0;
    public static Sprite cachedIcon;
    public static Sprite actionSprite;
    public static Canvas2 backgroundSprite;
    public static Canvas2 bgCanvas;
    public static Canvas2 canvasSmall;
    public static Canvas2 canvasCoin;
    public static Canvas2 bannerCanvas;
    public static Canvas2 backgroundImage;
    public static Canvas2 bannerSprite;
    public static Canvas2 buttonCanvas;
    public static Canvas2 bodyCanvas;
    public static Canvas2 cardCanvas;
    public static Sprite gemIcon = null;
    public static Canvas2 labelCanvas;
    public static Canvas2 badgeSprite;
    public static Canvas2 overlayCanvas;
    public static Canvas2 background2;
    public static int modeCode;
    public static int columnCount;
    public static int gameMode;
    public static boolean hasBonus;
    public static int animationTick;
    public static float scrollOffset;
    /**
     * Groups digits by thousands, so 1234567 formats as "1,234,567".
     */
    public static final DecimalFormat numberFormat = new DecimalFormat("#,###,###");
    /**
     * Holds one InventoryDelta per typeId with a nonzero net change. Case 530 sends it, and the
     * buy and sell cases keep it that way.
     */
    public static final ArrayList inventoryDeltas = new ArrayList<>();
    public static final ArrayList pendingEntries = new ArrayList<>();

    // Handles a tapped UI action id; returns 1 when the id is known, 0 otherwise
    public static int dispatchAction(int actionId) {
        // The id ranges are tested before the switch. Ids 110-139 and 6000-6999 never reach a case
        // label, and case 100 is handled here as well.
        if (actionId >= 110 && actionId < 140) {
            // Rank list row (ids 110-139)
            if (!ServerRequests.waitingForResponse) {
                columnCount = 0;
                animationTick = 1;
                ArrayList entries;
                if (gameMode == 1) {
                    entries = ServerRequests.cardSetA;
                } else {
                    entries = ServerRequests.cardSetB;
                }
                // The row is the id minus 110, so id 113 selects the fourth entry. A row past the
                // end of the list does nothing, but the tap is still reported as handled.
                int index = actionId - 110;
                if (index < entries.size()) {
                    ServerRequests.battleId = ((RankEntry) entries.get(index)).playerId;
                    // gameMode 1 reads cardSetA and requests 10; any other mode reads cardSetB and
                    // requests 19. The list and the request must stay paired.
                    if (gameMode == 1)  ServerRequests.requestIfStale(10); else ServerRequests.requestIfStale(19);
                    GameController.beginCountdown(0);
                    return 1;
                }
            }
            return 1;
        } else if (actionId >= 6000 && actionId < 7000) {
            // Open the list entry at position (id - 6000)
            ArrayList messages = ServerRequests.getListByType(chapterIndex);
            if (messages != null) {
                // The entry index is the id minus 6000, so id 6002 opens the third entry of the
                // current chapter's list.
                bitmapCache = (ResourceCache) messages.get(actionId - 6000);
                applyState(3);
            }
            return 1;
        } else if (actionId == 100) {
            if (!GameWorld.canStartWave())
                return 1;
            // While a scripted step is active, the wave cannot start before step 77. The check
            // below can therefore only move step 77 on to 78.
            if (GameWorld.isTutorial || (GameController.stepActive && GameController.step <= 76))
                return 1;
            ServerRequests.setActionParam(8, 0, 0);
            // The wave timer is set one unit past stretchY.
            GameWorld.waveTimer = GameController.stretchY + 1.0F;
            if (GameController.stepActive && GameController.step < 78) {
                GameController.setLevel(78);
                GameController.setSpeech(null);
            }
            return 1;
        } else {
            switch (actionId) {
                case 1: {
                    // The waitingForResponse guard used throughout keeps a second request from
                    // being issued while one is outstanding. The tap is still reported as handled.
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    String sa7 = Game.activity.getString(2131624097);
                    Game.activity.postNativeEvent(1, EventType.EVENT_LOAD_BY_UID, sa7, 14, true);
                    return 1;
                }
                case 2:
                    if (!ServerRequests.waitingForResponse) {
                        GameController.dismissAll();
                        ServerRequests.requestIfStale(25);
                    }
                    return 1;
                case 3:
                    applyState(7);
                    return 1;
                case 4:
                    GameController.setTargetAngle(4.4F);
                    // 65536 * 2 is 131072.
                    applyState2(65536 * 2);
                    return 1;
                case 5:
                    if (!ServerRequests.waitingForResponse)
                        ServerRequests.requestIfStale(15);
                    return 1;
                case 6:
                    GameController.setTargetAngle(0.8F);
                    applyState2(256);
                    GameController.dismissAll();
                    return 1;
                case 7:
                    if (!ServerRequests.waitingForResponse)
                        ServerRequests.requestIfStale(22);
                    return 1;
                case 8:
                    GameController.setTargetAngle(2.0F);
                    // Opening this section sets scrollX to 10.5, the same limit that case 66
                    // clamps against.
                    scrollX = 10.5F;
                    applyState2(4096);
                    return 1;
                case 9:
                    GameController.setTargetAngle(2.4F);
                    applyState2(8192);
                    GameController.dismissAll();
                    // The tutorial moves to step 43 only when a step is active and the profile is
                    // below level 2. Otherwise the step flag is cleared, which is a no-op if it
                    // was already false.
                    if (!GameController.stepActive || GameWorld.profile.level >= 2)
                        GameController.stepActive = false;
                    else {
                        GameController.setLevel(43);
                        GameController.setSpeech(null);
                    }
                    return 1;
                case 10:
                    if (!ServerRequests.waitingForResponse)
                        ServerRequests.requestIfStale(29);
                    return 1;
                case 11:
                    if (GameController.stepActive)
                        return 1;
                    updateLayoutMode();
                    GameController.beginCountdown(1);
                    return 1;
                case 12:
                    if (GameController.stepActive) {
                        GameController.dismissAll();
                        GameController.stepActive = false;
                    }
                    // With pending inventory changes, a confirmation card is shown. Its two ids
                    // match cases 530 (send the changes) and 531 (restore backupCoins) below.
                    // Without changes, the balance is restored from backupCoins directly before
                    // leaving.
                    if (inventoryDeltas.size() > 0)
                        drawCard(Game.activity.getString(2131624034), Game.activity.getString(2131624035),
                                Game.activity.getString(2131624036), null, 530, 531);
                    else {
                        GameController.beginCountdown(1);
                        GameWorld.profile.maxTime = backupCoins;
                    }
                    return 1;
                case 13:
                    Game.activity.finish();
                    return 1;
                case 14:
                    animationTick = 1;
                    columnCount= 0;
                    GameController.beginCountdown(4);
                    return 1;
                case 15:
                    // Only modeCode 16 takes the second branch. There, an unregistered profile or
                    // one below level 2 is forced to gameMode 2 before the countdown.
                    if (modeCode != 16) {
                        GameController.beginCountdown(3);
                    } else {
                        GameProfile profile = GameWorld.profile;
                        if (!profile.registered || profile.level < 2)
                            gameMode = 2;
                        GameController.beginCountdown(1);
                        if (GameController.stepActive)
                            GameController.dismissAll();
                    }
                    return 1;
                case 16:
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    ServerRequests.requestIfStale(8);
                    return 1;
                case 17:
                    if (!ServerRequests.waitingForResponse)
                        ServerRequests.requestIfStale(16);
                    return 1;
                case 19:
                    AppState.wakePending = false;
                    shareScreenshot();
                    return 1;
                case 20:
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    ServerRequests.buildSelectedCards();
                    // The scroll starts 2.0 before scrollMax.
                    scrollX = GameController.scrollMax - 2.0F;
                    GameController.beginCountdown(5);
                    return 1;
                case 21:
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    ServerRequests.requestIfStale(33);
                    return 1;
                case 22:
                    if (!ensureFeatureUnlocked())
                        return 1;
                    animationTick = 2;
                    GameController.beginCountdown(4);
                    GameController.dismissAll();
                    return 1;
                case 23:
                case 24:
                case 77:
                    // These sections need profile level 5
                    if (GameWorld.profile.level < 5) {
                        showEntry(2, 2.0F, Game.activity.getString(2131624238), -65536, 8);
                        return 1;
                    }
                    if (!ensureFeatureUnlocked())
                        return 1;
                    if (actionId == 77)
                        animationTick = 5;
                    else
                        animationTick = actionId - 20;
                    GameController.beginCountdown(4);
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
                    animationTick = 10;
                    columnCount = 0;
                    GameController.beginCountdown(4);
                    return 1;
                case 29:
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    ServerRequests.buildSelectedCards();
                    // The battle id is derived from animationTick, one less than it, so tick 1
                    // sends 0.
                    ServerRequests.battleId = animationTick - 1;
                    // An unregistered profile requests 1 and shows countdown 0. A registered one
                    // goes straight to countdown 8.
                    if (!GameWorld.profile.registered) {
                        ServerRequests.requestIfStale(1);
                        GameController.beginCountdown(0);
                    } else
                        GameController.beginCountdown(8);
                    GameController.dismissAll();
                    return 1;
                case 30: {
                    // Each unit toggle below returns early when the active unit already has the
                    // requested code, so the HUD is not rebuilt for a repeated tap.
                    int currentCode = GameWorld.leftPaddle.activeUnit.unitCode;
                    if (currentCode != 1) {
                        GameWorld.clearHudUnits();
                        GameWorld.spawnPanelUnits(1);
                        setToggleBitmaps(actionId, 1, currentCode);
                    }
                    return 1;
                }
                case 31: {
                    if (!GameWorld.hasWaveEntry(2))
                        return 1;
                    // During a scripted step, this toggle needs more than two units of code 16 on
                    // the field.
                    if (GameController.stepActive && GameWorld.countUnitsOfCode(16) <= 2)
                        return 1;
                    int currentCode = GameWorld.leftPaddle.activeUnit.unitCode;
                    if (currentCode == 2)
                        return 1;
                    GameWorld.clearHudUnits();
                    GameWorld.spawnPanelUnits(2);
                    setToggleBitmaps(actionId, 2, currentCode);
                    // Only step 96 advances, to 97. Other steps are left unchanged by this toggle.
                    if (GameController.stepActive && GameController.step == 96) {
                        GameController.setLevel(97);
                        GameController.setSpeech(null);
                    }
                    return 1;
                }
                case 32: {
                    // During a scripted step, this toggle is blocked through step 49. It then
                    // jumps steps 50 and 51 to step 90.
                    if (!GameWorld.hasWaveEntry(16) || GameController.stepActive && GameController.step <= 49)
                        return 1;
                    int currentCode = GameWorld.leftPaddle.activeUnit.unitCode;
                    if (currentCode == 16)
                        return 1;
                    GameWorld.clearHudUnits();
                    GameWorld.spawnPanelUnits(16);
                    setToggleBitmaps(actionId, 16, currentCode);
                    if (GameController.stepActive && GameController.step < 52) {
                        GameController.setLevel(90);
                        GameController.setSpeech(null);
                    }
                    return 1;
                }
                case 33: {
                    if (!GameWorld.hasWaveEntry(8))
                        return 1;
                    int currentCode = GameWorld.leftPaddle.activeUnit.unitCode;
                    if (currentCode == 8)
                        return 1;
                    GameWorld.clearHudUnits();
                    GameWorld.spawnPanelUnits(8);
                    setToggleBitmaps(actionId, 8, currentCode);
                    return 1;
                }
                case 34: {
                    if (!GameWorld.hasWaveEntry(128))
                        return 1;
                    int currentCode = GameWorld.leftPaddle.activeUnit.unitCode;
                    if (currentCode == 128)
                        return 1;
                    GameWorld.clearHudUnits();
                    GameWorld.spawnPanelUnits(128);
                    setToggleBitmaps(actionId, 128, currentCode);
                    return 1;
                }
                case 35: {
                    if (!GameWorld.hasWaveEntry(4))
                        return 1;
                    int currentCode = GameWorld.leftPaddle.activeUnit.unitCode;
                    if (currentCode == 4)
                        return 1;
                    GameWorld.clearHudUnits();
                    GameWorld.spawnPanelUnits(4);
                    setToggleBitmaps(actionId, 4, currentCode);
                    return 1;
                }
                case 36: {
                    // During a scripted step, this toggle needs at least one unit of code 2 on the
                    // field. Steps below 57 then move to 57.
                    if (!GameWorld.hasWaveEntry(32) || GameController.stepActive && GameWorld.countUnitsOfCode(2) <= 0)
                        return 1;
                    int currentCode = GameWorld.leftPaddle.activeUnit.unitCode;
                    if (currentCode == 32)
                        return 1;
                    GameWorld.clearHudUnits();
                    GameWorld.spawnPanelUnits(32);
                    setToggleBitmaps(actionId, 32, currentCode);
                    if (GameController.stepActive && GameController.step < 57) {
                        GameController.setLevel(57);
                        GameController.setSpeech(null);
                    }
                    return 1;
                }
                case 37: {
                    if (!GameWorld.hasWaveEntry(64))
                        return 1;
                    int currentCode = GameWorld.leftPaddle.activeUnit.unitCode;
                    if (currentCode == 64)
                        return 1;
                    GameWorld.clearHudUnits();
                    GameWorld.spawnPanelUnits(64);
                    setToggleBitmaps(actionId, 64, currentCode);
                    return 1;
                }
                case 38:
                    if (GameWorld.isTutorial)
                        toggleMuteButton(true);
                    applyState(1);
                    return 1;
                case 39:
                    // 112 is 16 + 32 + 64, so any of those three bits in leftId shows the message
                    // instead of opening state 16.
                    if ((PlayerTurns.leftId & 112) > 0)
                        showEntry(2, 2.0F, Game.activity.getString(2131624025), -65536, 32);
                    else
                        applyState(16);
                    return 1;
                case 41:
                case 42:
                case 40:
                case 43:
                    if (!ServerRequests.waitingForResponse) {
                        GameController.dismissAll();
                        GameController.stepActive = false;
                        GameController.beginCountdown(0);
                        // Ids 40-43 map to battle ids 1-4 (id minus 39) for request 6.
                        ServerRequests.battleId = actionId - 39;
                        ServerRequests.requestIfStale(6);
                        if (actionId == 42) {
                            // The cast widens the first operand, so the product is computed in
                            // long and cannot overflow int.
                            long cA = (long) GameController.cooldownCapC * GameController.cooldownIntervalC;
                            Game.activity.postEventToUi(1, cA, Game.activity.getString(2131624112));
                        } else if (actionId == 41) {
                            String sm3 = Game.activity.getString(2131624113);
                            Game.activity.postEventToUi(3, (long) GameController.cooldownCapB * GameController.cooldownIntervalB, sm3);
                        }
                    }
                    return 1;
                case 45:
                case 46:
                case 47:
                case 48:
                    GameController.dismissAll();
                    GameController.stepActive = false;
                    GameController.beginCountdown(0);
                    // Ids 45-48 map to battle ids 1-4 (id minus 44) for request 7. Unlike 40-43,
                    // there is no waitingForResponse guard here.
                    ServerRequests.battleId = actionId - 44;
                    ServerRequests.requestIfStale(7);
                    return 1;
                case 50:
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
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    GameController.beginCountdown(0);
                    ServerRequests.requestIfStale(17);
                    return 1;
                case 62:
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    GameController.beginCountdown(0);
                    ServerRequests.requestIfStale(34);
                    return 1;
                case 63:
                    // Each tab button returns early when its chapter is already shown. This avoids
                    // removing and laying out the same buttons again. setButtonTexts receives the
                    // pressed id first and the other tab second.
                    if (chapterIndex == 1)
                        return 1;
                    setButtonTexts(63, 64, Game.activity.getString(2131624404), Game.activity.getString(2131624254));
                    removeButtonsByFlags(65536);
                    layoutItems(1, 0, 32776);
                    return 1;
                case 64: {
                    if (chapterIndex == 2)
                        return 1;
                    setButtonTexts(64, 63, Game.activity.getString(2131624254), Game.activity.getString(2131624404));
                    removeButtonsByFlags(65536);
                    ArrayList entries = ServerRequests.leaderboardA;
                    // The starting scroll is derived from the local player's position in
                    // leaderboardA, so the list opens near the player's own row.
                    layoutItems(2, computeScrollOffset(ServerRequests.indexOfLocalPlayer(entries), entries.size()), 32776);
                    return 1;
                }
                case 65:
                    GameController.beginCountdown(11);
                    return 1;
                case 66:
                    // Switching to mode 1 redraws from the cached cardSetA, while mode 2 asks the
                    // server (18). Neither does anything if that mode is already active.
                    if (!ServerRequests.waitingForResponse && gameMode != 1) {
                        removeButtonsByFlags(65536);
                        gameMode =1;
                        // A scroll past 10.5 is pulled back to 9.0 when entering mode 1.
                        if (scrollX > 10.5F)
                            scrollX = 9.0F;
                        ArrayList rows = ServerRequests.cardSetA;
                        if (rows.size() > 0)
                            drawRankRows(rows, false);
                        setButtonTexts(66, 67, Game.activity.getString(2131624057), Game.activity.getString(2131624253));
                        return 1;
                    }
                    return 1;
                case 67:
                    if (!ServerRequests.waitingForResponse && gameMode != 2) {
                        gameMode =2;
                        removeButtonsByFlags(65536);
                        ServerRequests.requestIfStale(18);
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
                    TextUtil.appendWithSuffix(Game.activity, 2131624094, builder, " ");
                    activity.postNativeEvent(0, EventType.EVENT_CHANGE_NAME,
                            TextUtil.appendToString(Game.activity, 2131624095, builder), 20, true);
                    return 1;
                }
                case 71: {
                    MainActivity activity = Game.activity;
                    StringBuilder builder = new StringBuilder();
                    TextUtil.appendWithSuffix(Game.activity, 2131624094, builder, " ");
                    activity.postNativeEvent(0, EventType.EVENT_CHANGE_NAME,
                            TextUtil.appendToString(Game.activity, 2131624096, builder), 20, true);
                    return 1;
                }
                case 72:
                    showEntry(40, 2.5F, Game.activity.getString(2131624243), -171, 8);
                    return 1;
                case 73: {
                    // Buy one unit of the selected type
                    Piece ghostUnit = GameWorld.ghostUnit;
                    int g = ghostUnit.typeId;
                    int b = GameController.getBonusValue(GameController.getFlagIndex(ghostUnit.stats.flags));
                    // The price is the base value raised by priceMarkupPercent, using integer
                    // division. For example, a base of 50 with a 20 percent markup gives 120 * 50
                    // / 100 = 60, and a base of 7 with 10 percent gives 770 / 100 = 7, because the
                    // fraction is dropped.
                    b = (GameController.priceMarkupPercent + 100) * b / 100;
                    GameProfile profile = GameWorld.profile;
                    // The purchase is refused when the price exceeds the balance, so maxTime never
                    // goes negative here. A price exactly equal to the balance is allowed and
                    // leaves 0.
                    if (b > profile.maxTime)
                        showEntry(32, 3.0F, Game.activity.getString(2131624277), -43691, 8);
                    else {
                        // Builds the payload as "type#delta" pairs joined by "#", with no
                        // separator before the first pair. For example, deltas (5, +2) and (9, -1)
                        // give "5#2#9#-1", and an empty list gives "". A new send is refused while
                        // a response is pending, so the payload is not overwritten mid-request.
                        profile.maxTime = profile.maxTime - b;
                        drawBackdrop();
                        refreshCounterPanel(true, false);
                        // Coins are deducted even when no card of this type is found. Only the
                        // displayed count is skipped in that case, and the delta below is still
                        // recorded.
                        SpawnCount spawnCount = ServerRequests.findCard(g, false);
                        if (spawnCount != null) {
                            spawnCount.count = spawnCount.count + 1;
                            spawnCount.shownCount = spawnCount.count;
                            // The store download page is opened, then the activity is finished
                            // whether or not the link opened.
                            GameWorld.refreshSpriteIds();
                        }
                        int n = inventoryDeltas.size();
                        // inventoryDeltas keeps at most one entry per typeId, and never one with a
                        // zero delta. A buy after an earlier sell cancels it out, and the entry is
                        // removed. Removing inside the loop is only done just before returning, so
                        // the index never goes stale.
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
                    Piece ghostUnit1 = GameWorld.ghostUnit;
                    int v = ghostUnit1.typeId;
                    int b1 = GameController.getBonusValue(GameController.getFlagIndex(ghostUnit1.stats.flags));
                    // The refund uses the same marked-up price, then scales it by refundPercent.
                    // For example, a price of 60 with a 50 percent refund gives 60 * 50 / 100 =
                    // 30. Both steps truncate.
                    int ee = (GameController.priceMarkupPercent + 100) * b1 / 100;
                    ee = ee * GameController.refundPercent / 100;
                    SpawnCount spawnCount = ServerRequests.findCard(v, false);
                    if (spawnCount != null) {
                        // Selling stops at zero, so the count never goes negative. When no card of
                        // this type exists, nothing changes at all: no refund and no delta.
                        if (spawnCount.count == 0)
                            return 1;
                        spawnCount.count = spawnCount.count - 1;
                        spawnCount.shownCount = spawnCount.count;
                        GameWorld.refreshSpriteIds();
                        GameWorld.profile.maxTime = GameWorld.profile.maxTime + ee;
                        drawBackdrop();
                        // The first argument is false once the last unit of this type is sold.
                        refreshCounterPanel(spawnCount.count > 0, false);
                        int n = inventoryDeltas.size();
                        for (int i = 0; i < n; i++) {
                            InventoryDelta entry = (InventoryDelta) inventoryDeltas.get(i);
                            if (entry.typeId == v) {
                                entry.delta = entry.delta - 1;
                                // A sell that cancels earlier buys drops the entry rather than
                                // keeping a zero delta, so 530 only sends real changes.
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
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    ServerRequests.buildSelectedCards();
                    // This expects GameData.opponents to hold at least one entry. The first one is
                    // always used.
                    ServerRequests.battleId = ((OpponentEntry) GameData.opponents.get(0)).id;
                    scrollX = 10.0F;
                    GameController.beginCountdown(13);
                    return 1;
                case 76:
                    GameController.beginCountdown(15);
                    return 1;
                case 78:
                    if (chapterIndex == 3)
                        return 1;
                    setButtonTexts(78, 79, Game.activity.getString(2131624404), Game.activity.getString(2131624254));
                    removeButtonsByFlags(65536);
                    layoutItems(3, 0, 2097160);
                    return 1;
                case 79: {
                    if (chapterIndex == 4)
                        return 1;
                    setButtonTexts(79, 78, Game.activity.getString(2131624254), Game.activity.getString(2131624404));
                    removeButtonsByFlags(65536);
                    ArrayList entries = ServerRequests.leaderboardB;
                    layoutItems(4, computeScrollOffset(ServerRequests.indexOfLocalPlayer(entries), entries.size()), 2097160);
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
                    if (!GameWorld.profile.registered)
                        ServerRequests.requestIfStale(24);
                    else
                        ServerRequests.requestIfStale(2);
                    return 1;
                case 503:
                    ServerRequests.requestIfStale(1);
                    return 1;
                case 504:
                    ServerRequests.requestIfStale(4);
                    return 1;
                case 505:
                    ServerRequests.requestIfStale(5);
                    return 1;
                case 506:
                    ServerRequests.requestIfStale(3);
                    return 1;
                case 508:
                    ServerRequests.requestIfStale(6);
                    return 1;
                case 509:
                    GameController.beginCountdown(3);
                    return 1;
                case 510:
                case 522:
                    AppState.state = 6;
                    columnCount= 0;
                    ServerRequests.requestIfStale(2);
                    GameController.beginCountdown(0);
                    return 1;
                case 511:
                    ServerRequests.requestIfStale(7);
                    return 1;
                case 512:
                    ServerRequests.requestIfStale(8);
                    return 1;
                case 513:
                    ServerRequests.requestIfStale(9);
                    return 1;
                case 514:
                    if (!ServerRequests.isIdle())
                        return 1;
                    ServerRequests.setActionParam(12, 0, 0);
                    return 1;
                case 515:
                    ServerRequests.requestIfStale(13);
                    return 1;
                case 516:
                    ServerRequests.requestIfStale(10);
                    return 1;
                case 517:
                    ServerRequests.requestIfStale(11);
                    return 1;
                case 518:
                    updateLayoutMode();
                    GameController.beginCountdown(1);
                    return 1;
                case 519:
                    if (!GameWorld.isTutorial)
                        ServerRequests.requestIfStale(12);
                    GameController.stopLoopSound();
                    AppState.state = 6;
                    updateLayoutMode();
                    GameController.beginCountdown(1);
                    return 1;
                case 520:
                    ServerRequests.requestIfStale(14);
                    return 1;
                case 521:
                    ServerRequests.requestIfStale(15);
                    return 1;
                case 523:
                    ServerRequests.requestIfStale(16);
                    return 1;
                case 524:
                    ServerRequests.requestIfStale(17);
                    return 1;
                case 525:
                    GameController.beginCountdown(11);
                    return 1;
                case 526:
                    ServerRequests.requestIfStale(18);
                    return 1;
                case 527:
                    ServerRequests.requestIfStale(19);
                    return 1;
                case 528:
                    ServerRequests.requestIfStale(20);
                    return 1;
                case 529:
                    ServerRequests.requestIfStale(22);
                    return 1;
                case 530: {
                    // Send the pending inventory changes as "type#delta#type#delta..."
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    GameController.beginCountdown(0);
                    StringBuilder sb6 = new StringBuilder();
                    int n = inventoryDeltas.size();
                    for (int i = 0; i < n; i++) {
                        InventoryDelta entry = (InventoryDelta) inventoryDeltas.get(i);
                        if (sb6.length() > 0)
                            sb6.append("#");
                        sb6.append(entry.typeId);
                        sb6.append("#");
                        sb6.append(entry.delta);
                    }
                    ServerRequests.selectedCards = sb6.toString();
                    ServerRequests.requestIfStale(23);
                    return 1;
                }
                case 531:
                    // Cancelling the shop rolls the balance back to backupCoins. inventoryDeltas
                    // is not cleared here.
                    GameWorld.profile.maxTime = backupCoins;
                    GameController.beginCountdown(1);
                    return 1;
                case 532:
                    ServerRequests.requestIfStale(24);
                    return 1;
                case 533:
                    ServerRequests.requestIfStale(25);
                    return 1;
                case 534:
                    ServerRequests.requestIfStale(26);
                    return 1;
                case 535:
                    ServerRequests.requestIfStale(27);
                    return 1;
                case 536: {
                    GameProfile profile = GameWorld.profile;
                    profile.registered = false;
                    // The saved profile file is deleted after the in-memory reset. If the world is
                    // not ready yet, the state drops to 3 and no countdown starts.
                    profile.reset();
                    Game.activity.deleteFile("sc_profile.pro");
                    AppState.state = 6;
                    gameMode =1;
                    if (!GameWorld.isReady) {
                        AppState.state = 3;
                        return 1;
                    }
                    GameController.beginCountdown(1);
                    return 1;
                }
                case 537: {
                    float width = GameWorld.screenWidth;
                    openUrl("myket://download/com.example.sc", false);
                    Game.activity.finish();
                    return 1;
                }
                case 538:
                    updateLayoutMode();
                    GameController.beginCountdown(1);
                    return 1;
                case 539: {
                    String sa7a = Game.activity.getString(2131624097);
                    Game.activity.postNativeEvent(1, EventType.EVENT_LOAD_BY_UID, sa7a, 14, false);
                    return 1;
                }
                case 540:
                    ServerRequests.requestIfStale(29);
                    return 1;
                case 541: {
                    String sm24 = Game.activity.getString(2131624026);
                    // The value posted is the time left until GameData.deadline plus 120000.
                    long co = GameData.deadline - ServerRequests.getElapsedTime();
                    Game.activity.postEventToUi(2, co + 120000L, sm24);
                    ServerRequests.requestIfStale(30);
                    return 1;
                }
                case 542:
                    ServerRequests.requestIfStale(31);
                    return 1;
                case 543:
                    ServerRequests.requestIfStale(32);
                    return 1;
                case 544:
                    ServerRequests.requestIfStale(34);
                    return 1;
                case 545:
                    GameController.beginCountdown(15);
                    return 1;

                case 1000:
                    return 1;

                case 1001:
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    ServerRequests.requestIfStale(9);
                    return 1;

                case 1002:
                    if (ServerRequests.isIdle()) {
                        drawCard(Game.activity.getString(2131624034), Game.activity.getString(2131624040),
                                Game.activity.getString(2131624041), null, 514, 501);
                    }
                    return 1;

                case 1003:
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    if (!GameWorld.isTutorial)
                        ServerRequests.requestIfStale(12);
                    GameController.stopLoopSound();
                    AppState.state= 6;
                    updateLayoutMode();
                    GameController.beginCountdown(1);
                    return 1;

                case 1004: {
                    MainActivity activity = Game.activity;
                    // This case has no return and runs on into 1005, so it also sets level 81.
                    activity.postNativeEvent(2, EventType.EVENT_INTRO_CODE_GOT, activity.getString(2131624093), 6, true);
                }
                    // falls through
                case 1005:
                    GameController.setLevel(81);
                    GameController.setSpeech(null);
                    return 1;

                case 1006: {
                    GameProfile profile = GameWorld.profile;
                    // Bit 2 of saveType is set and saved before leaving the app. The rating is
                    // therefore recorded even if neither link opens.
                    profile.saveType |= 2;
                    profile.saveToFile();
                    // The store app link is tried first. Only when openUrl reports failure is the
                    // web page opened, with the second argument true.
                    if (!openUrl("myket://comment?id=com.example.sc", false)) {
                        openUrl("http://myket.ir/app/com.example.sc", true);
                    }
                    return 1;
                }

                case 1007: {
                    // Toggle sound effects
                    if (!GameController.soundEnabled) {
                        GameController.loadSounds();
                    } else {
                        GameController.soundEnabled = false;
                    }
                    SceneObject btnSFX = findButtonById(actionId);
                    if (btnSFX != null) {
                        // The old button texture is released before the skin is replaced, so each
                        // toggle frees the texture it drops.
                        TextureRegistry.release(btnSFX.skin.textureId());
                        btnSFX.skin = musicIcon();
                    }
                    GameProfile profile = GameWorld.profile;
                    // Settings are written to file only for a registered profile, so an
                    // unregistered toggle lasts only for the session.
                    if (profile.registered) {
                        profile.saveToFile();
                    }
                    return 1;
                }

                case 1008: {
                    GameController.musicEnabled =!GameController.musicEnabled;
                    SceneObject btnMusic = findButtonById(actionId);
                    if (btnMusic != null) {
                        TextureRegistry.release(btnMusic.skin.textureId());
                        btnMusic.skin = soundIcon();
                    }
                    GameProfile profile = GameWorld.profile;
                    if (profile.registered) {
                        profile.saveToFile();
                    }
                    return 1;
                }

                case 1009: { // contact
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, Game.activity.getString(2131623976));
                    // The body with tag and multiplier is added only for a registered profile.
                    // Otherwise the mail has just the address and subject.
                    if (GameWorld.profile.registered) {
                        StringBuilder sb = new StringBuilder();
                        TextUtil.appendWithSuffix(Game.activity, 2131624474, sb, ": ");
                        sb.append(GameWorld.profile.tag);
                        sb.append("\n");
                        TextUtil.appendWithSuffix(Game.activity, 2131624213, sb, ": ");
                        emailIntent.putExtra(Intent.EXTRA_TEXT,
                                sb.append(GameWorld.profile.multiplier).append("\n").toString());
                    }
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // intent, so it is only called when one resolves.
                    if (emailIntent.resolveActivity(Game.activity.getPackageManager()) != null) {
                        Game.activity.startActivity(emailIntent);
                    }
                    return 1;
                }

                case 1010:
                    applyState(6);
                    return 1;

                case 1011:
                    openUrl((String) ServerRequests.connectionState.payload, false);
                    return 1;

                case 1012:
                    launchPurchase();
                    return 1;

                case 1013:
                    if (ServerRequests.waitingForResponse)
                        return 1;
                    // Cases 1013, 1018 and 19 all call shareScreenshot. Only 1013 sets wakePending
                    // true, and only 1013 is blocked while a response is pending.
                    AppState.wakePending = true;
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
                    AppState.wakePending = false;
                    shareScreenshot();
                    return 1;

                case 1020:
                    // Quick chat ids 1020-1033 only store the text in pendingChat. Nothing is sent
                    // here.
                    ServerRequests.pendingChat = Game.activity.getString(2131624078);
                    return 1;

                case 1021:
                    ServerRequests.pendingChat = Game.activity.getString(2131624074);
                    return 1;

                case 1022:
                    ServerRequests.pendingChat = Game.activity.getString(2131624081);
                    return 1;

                case 1023:
                    ServerRequests.pendingChat = Game.activity.getString(2131624084);
                    return 1;

                case 1024:
                    ServerRequests.pendingChat = Game.activity.getString(2131624079);
                    return 1;

                case 1025:
                    ServerRequests.pendingChat = Game.activity.getString(2131624076);
                    return 1;

                case 1026:
                    ServerRequests.pendingChat = Game.activity.getString(2131624082);
                    return 1;

                case 1027:
                    ServerRequests.pendingChat = Game.activity.getString(2131624073);
                    return 1;

                case 1028:
                    ServerRequests.pendingChat = Game.activity.getString(2131624072);
                    return 1;

                case 1029:
                    ServerRequests.pendingChat = Game.activity.getString(2131624083);
                    return 1;

                case 1030:
                    ServerRequests.pendingChat = Game.activity.getString(2131624077);
                    return 1;

                case 1031:
                    ServerRequests.pendingChat = Game.activity.getString(2131624075);
                    return 1;

                case 1032:
                    ServerRequests.pendingChat = Game.activity.getString(2131624080);
                    return 1;

                case 1033:
                    ServerRequests.pendingChat = Game.activity.getString(2131624085);
                    return 1;
            }
            // Unknown ids fall out of the switch and return 0. Every handled id returns 1,
            // including taps that were ignored by a guard.
            return 0;
        }
    }



}
