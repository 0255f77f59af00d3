package app.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;

import app.canvas.Canvas2;
import app.render.Game;
import app.render.IndexBatch;
import app.render.MeshDrawer;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import app.render.Vector3;
import com.galterio.sc.MainActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;

// Shared UI state, the per-frame update of buttons, notifications and timers, and the
// builders for sprites, buttons and labels. Further members of this class live in other source parts.
public abstract class Assets {
    public static Canvas2 bodyCanvas;
    public static Texture effectPool;
    public static Canvas2 buttonCanvas;
    public static Canvas2 bannerSprite;
    public static Canvas2 backgroundImage;
    public static Sprite coinImage;
    public static Canvas2 bannerCanvas;
    public static Canvas2 canvasCoin;
    public static Sprite bronzeIcon;
    public static Canvas2 bgCanvas;
    public static Canvas2 backgroundSprite;
    public static Sprite iconImage;
    public static Sprite flashImage;
    public static Sprite background;
    public static MeshDrawer meshDrawer;
    public static SceneObject ball;
    public static SceneObject hintLabel;
    public static SceneObject lastSprite;
    public static SceneObject coinSprite;
    public static DisplayInfo bitmapCache;
    public static String lastMessage;
    /**
     * Groups digits in threes, so 1234567 becomes "1,234,567". DecimalFormat is not thread-safe,
     * so this shared instance should stay on one thread.
     */
    public static final DecimalFormat numberFormat = new DecimalFormat("#,###,###");
    public static float textScale;
    public static int backupCoins;
    public static int chapterIndex;
    /**
     * -1 stops the timed requests in update. 0 allows row recycling and applying pending
     * connection state.
     */
    public static int currentMode = 0;
    public static int animationFrame = 0;
    public static float scrollX = 0.0F;
    public static float scrollY = 0.0F;
    public static Sprite cachedLabel = null;
    public static final ArrayList inventoryDeltas = new ArrayList();
    public static final ArrayList activeButtons = new ArrayList();
    public static final ArrayList activeNotifications = new ArrayList();
    public static String label;
    public static float offsetX;
    public static float offsetY;
    public static int animationTick;
    public static int columnCount;
    public static int gameMode;
    public static Canvas2 badgeSprite;
    public static Canvas2 overlayCanvas;
    public static Canvas2 background2;
    public static Canvas2 buttonFont;
    public static Canvas2 labelCanvas;
    public static Canvas2 panelCanvas;

    public static void update() {
        ArrayList buttons = activeButtons;
        // Walks the list from the end, so a removal at the current index does not shift the
        // entries still to be visited.
        for (int i = buttons.size() - 1; i > -1; i--) {
            SceneObject obj = (SceneObject) buttons.get(i);
            // Bit 2 of frameIndex marks animated buttons, which addButton always sets. Only these
            // grow and shrink here.
            if ((obj.frameIndex & 2) > 0) {
                // dirty true means growing. rotation serves as progress from 0 to 1, rising by 10
                // per unit of deltaTime, so a full grow takes 0.1 of that unit.
                if (obj.dirty) {
                    float rotation = obj.rotation;
                    if ((obj.rotation = Game.deltaTime * 10.0F + rotation) > 1.0F) {
                        obj.rotation = 1.0F;
                    }
                } else if ((obj.rotation -= Game.deltaTime * 10.0F) < 0.0F) {
                    int frame = animationFrame;
                    if (frame > 0) {
                        int animState = obj.animState;
                        if (frame == animState && dispatchAction(animState) == 2) {
                            break;
                        }
                    }
                    removeButton(obj);
                    continue;
                }
                // One progress value drives both tint[0] and the scale. The scale moves from the
                // start size in posX/posY to the target in velocityX/velocityY: start 0.04, target
                // 0.4 and progress 0.5 give scaleX 0.22.
                float[] data = obj.skin.tint;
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
        // Each entry's x accumulates its age and y holds its lifetime. An expired entry has its
        // transform's dirty flag cleared and is dropped.
        for (int i = notifications.size() - 1; i >= 0; i--) {
            SpriteInfo info = (SpriteInfo) notifications.get(i);
            if ((info.x += Game.deltaTime) > info.y) {
                info.transform.dirty = false;
                notifications.remove(i);
            }
        }
        // scrollY is a half-step timer. Each time it passes 0.5 the excess is kept, so the
        // per-mode refresh runs at a steady 0.5 interval without drift.
        float elapsed = scrollY + Game.deltaTime;
        scrollY = elapsed;
        if (elapsed > 0.5F) {
            scrollY = elapsed - 0.5F;
            // columnCount holds a single-bit screen mode, and each case refreshes what that screen
            // shows.
            int mode = columnCount;
            if (mode != 16) {
                if (mode != 256) {
                    if (mode != 1024) {
                        if (mode != 524288) {
                            if (mode == 1048576) {
                                showLatestResult();
                            }
                        } else {
                            buildResultMenu();
                        }
                    } else {
                        buildHomeScreen();
                    }
                } else if (TutorialController.state != 5) {
                    Piece piece1 = BattleManager.findUnitByKind(3001);
                    if (piece1 != null) {
                        piece1.buildCardFace();
                    }
                    Piece piece2 = BattleManager.findUnitByKind(3011);
                    if (piece2 != null) {
                        piece2.buildCardFace();
                    }
                    Piece piece3 = BattleManager.findUnitByKind(3021);
                    if (piece3 != null) {
                        piece3.buildCardFace();
                    }
                    addLockedSlotIcons();
                }
            } else {
                IndexBatch batch = GameClient.connectionState;
                // Pending entries in connectionState are applied only while currentMode is 0. The
                // count is then cleared so they apply once.
                if (batch.count > 0 && currentMode == 0) {
                    applyState(8);
                    batch.count = 0;
                }
            }
        }
        // scrollX accumulates time toward the next request for this screen. It keeps growing while
        // a response is pending, so the request goes out on the first free frame once the interval
        // has passed. Modes 128 and 1048576 use TutorialController.stretchX as the interval. Mode
        // 4096 uses 11 and only counts while gameMode is 1.
        int mode = columnCount;
        modeSwitch: {
            if (mode != 128) {
                if (mode != 4096) {
                    if (mode != 8192) {
                        if (mode != 32768) {
                            if (mode == 1048576) {
                                if ((scrollX += Game.deltaTime) > TutorialController.stretchX && !GameClient.waitingForResponse && currentMode != -1) {
                                    scrollX = 0.0F;
                                    GameClient.requestIfStale(32);
                                }
                                break modeSwitch;
                            }
                            if (mode != 2097152) {
                                break modeSwitch;
                            }
                        }
                        // Rows are recycled only while currentMode is 0. Mode 8192 drags rows but
                        // never recycles them.
                        if (currentMode == 0) {
                            handleDrag(coinSprite, lastSprite);
                            SceneObject coin = coinSprite;
                            float coinY = coin.position.y;
                            if (coinY < 0.58F) {
                                // Row ids are 6000 plus the list index, so the row above this one
                                // is list item animState - 6001. Id 6000 is the first item and has
                                // nothing above it.
                                int animState = coin.animState;
                                if (animState - 6000 > 0) {
                                    // Rows sit 0.14 apart (0.12 height plus 0.02 gap). With the
                                    // top row at y 0.55 and id 6003, the new row gets id 6002, y
                                    // 0.69 and list item 2.
                                    coinSprite = addSprite(0.96F, 0.12F, 0.0F, coinY + 0.12F + 0.02F, -2.5F, coin.frameIndex, animState - 1, createPlayerCard((DisplayInfo) GameClient.getListByType(chapterIndex).get(animState - 6001)), true);
                                    // The bottom row is dropped as a top one is added, so the row
                                    // count stays fixed and at most one row is recycled per frame.
                                    SceneObject next = lastSprite;
                                    lastSprite = findButtonById(next.animState - 1);
                                    removeButton(next);
                                }
                            } else {
                                SceneObject last = lastSprite;
                                if (last.position.y > -0.67F) {
                                    int animState = last.animState;
                                    ArrayList list = GameClient.getListByType(chapterIndex);
                                    // Adds below only while the bottom row is short of the last
                                    // item, whose id is 6000 + size - 1. With 10 items, a bottom
                                    // row of 6009 stops it.
                                    if (list != null && animState - 6000 < list.size() - 1) {
                                        SceneObject current = lastSprite;
                                        // list.get(animState - 5999) is the item for the new id
                                        // animState + 1.
                                        lastSprite = addSprite(0.96F, 0.12F, 0.0F, current.position.y - 0.12F - 0.02F, -2.5F, current.frameIndex, animState + 1, createPlayerCard((DisplayInfo) list.get(animState - 5999)), true);
                                        SceneObject oldCoin = coinSprite;
                                        coinSprite = findButtonById(oldCoin.animState + 1);
                                        removeButton(oldCoin);
                                    }
                                }
                            }
                        }
                    } else {
                        handleDrag(coinSprite, lastSprite);
                    }
                } else if (gameMode == 1 && (scrollX += Game.deltaTime) > 11.0F && !GameClient.waitingForResponse && currentMode != -1) {
                    scrollX = 0.0F;
                    GameClient.requestIfStale(13);
                }
            } else if ((scrollX += Game.deltaTime) > TutorialController.stretchX && !GameClient.waitingForResponse && currentMode != -1) {
                scrollX = 0.0F;
                GameClient.requestIfStale(3);
            }
        }
        // In state 5 the hint label slides toward y 0.05 or -0.05, by one unit per unit of
        // deltaTime, depending on BattleManager.isAltMode.
        if (GameRenderer.state == 5) {
            if (BattleManager.isAltMode) {
                hintLabel.position.y += Game.deltaTime;
                Vector3 hintPos = hintLabel.position;
                if (hintPos.y > 0.05F) {
                    hintPos.y = 0.05F;
                }
            } else {
                hintLabel.position.y -= Game.deltaTime;
                Vector3 hintPos = hintLabel.position;
                if (hintPos.y < -0.05F) {
                    hintPos.y = -0.05F;
                }
            }
            hintLabel.updateTransform();
            if (!BattleManager.isTutorial) {
                boolean waiting = GameClient.waitingForResponse;
                long baseTime;
                long offsetTime;
                // The deadline offset depends on whose turn it is: timeStampField when the right
                // slot holds the current id, timeOffsetField otherwise.
                if (PlayerTurns.rightSlot.id == PlayerTurns.currentId) {
                    baseTime = GameClient.timeField;
                    offsetTime = GameClient.timeStampField;
                } else {
                    baseTime = GameClient.timeField;
                    offsetTime = GameClient.timeOffsetField;
                }
                long remaining = baseTime + offsetTime - GameClient.getElapsedTime();
                // Below 20000 the warning shows. The ball slides in until its left edge reaches x
                // -0.5. Otherwise it slides back until its right edge is at -0.5, where it is
                // hidden.
                if (remaining < 20000L) {
                    float limit = ball.scaleX * 0.5F + -0.5F;
                    // A currentStreamId of -1 means no warning sound is playing. A loop of -1
                    // makes SoundPool repeat the sound until stopped, so it is started only once.
                    if (TutorialController.soundEnabled && TutorialController.currentStreamId == -1) {
                        TutorialController.currentStreamId = TutorialController.soundPool.play(TutorialController.timerSoundId, 0.6F, 0.6F, 4, -1, 1.0F);
                    }
                    SceneObject obj = ball;
                    obj.visible = true;
                    obj.position.x += Game.deltaTime;
                    SceneObject obj2 = ball;
                    Vector3 ballPos = obj2.position;
                    if (ballPos.x > limit) {
                        ballPos.x = limit;
                    }
                    obj2.updateTransform();
                    // textScale counts down to the next redraw of the timer texture, every 0.5.
                    // The hide branch sets it to 0, so the next warning redraws on its first
                    // frame.
                    if ((textScale -= Game.deltaTime) < 0.0F) {
                        textScale = 0.5F;
                        refreshTimerTexture(remaining);
                    }
                    // needsRedraw is set before the timeout action is sent, so later frames skip
                    // this send while it stays set.
                    if (remaining < 0L && !BattleManager.needsRedraw && !GameClient.waitingForResponse && BattleManager.canStartWave()) {
                        BattleManager.needsRedraw = true;
                        BattleManager.aimLineVisible = false;
                        GameClient.setActionParam(8, 0, 0);
                        BattleManager.waveTimer = TutorialController.stretchY + 1.0F;
                        return;
                    }
                } else {
                    SceneObject obj = ball;
                    if (obj.visible) {
                        float limit = -0.5F - obj.scaleX * 0.5F;
                        obj.position.x -= Game.deltaTime;
                        SceneObject obj2 = ball;
                        Vector3 ballPos = obj2.position;
                        if (ballPos.x < limit) {
                            ballPos.x = limit;
                            obj2.visible = false;
                            textScale = 0.0F;
                        }
                        obj2.updateTransform();
                    }
                }
            }
        }
    }

    /**
     * Decides whether a pressed button should go on to its normal action, based on its animState.
     * Some ids go to dispatchAction at once and return false. Some only need no pending server
     * response. Some check coins, level, units or a cooldown and show a message when the check
     * fails. Every id not listed returns true.
     */
    public static boolean canActivate(SceneObject obj) {
        int animState = obj.animState;
        // Leaving this block dispatches the id directly and returns false: ids 1, 3, 13, 19, 26,
        // 27, 38, 39, 50 to 57, 60, 73, 74, 500, 537, 1007 to 1009, 1016 and 1017.
        done: {
            if (animState != 1) {
                // Leaving this block returns true only while no request is pending: ids 2, 8, 10,
                // 16, 17, 21, 40 to 43, 61, 62, 510, 541, 1001 and 1003.
                checkWaiting: {
                    if (animState != 2) {
                        if (animState != 3 && animState != 13) {
                            // Ids 14 and 28 leave this block for the name check below. The feature
                            // must be unlocked, and while flag 8 is clear a change-name event is
                            // posted instead of activating.
                            checkName: {
                                if (animState != 14) {
                                    if (animState != 16 && animState != 17) {
                                        if (animState != 5) {
                                            if (animState == 500) {
                                                break done;
                                            }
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
                                            // Id 9 breaks out of this switch and, like id 5,
                                            // reaches the cooldown check further down.
                                            checkCost: switch (animState) {
                                                case 45:
                                                case 46:
                                                case 47:
                                                case 48:
                                                case 49:
                                                {
                                                    int available = BattleManager.playerState.coins;
                                                    // The bonus index runs 1 to 5 while the multiplier
                                                    // 50 - animState runs 5 to 1. For id 47 the player
                                                    // needs 3 * getBonusValue(3) coins.
                                                    animState -= 44;
                                                    int bonus = TutorialController.getBonusValue(animState);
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
                                                                    // Ids 20, 29 and 75 leave this switch for the unit
                                                                    // check below it.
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
                                                                                    if (BattleManager.playerState.coins < GameData.requiredCoins) {
                                                                                        showEntry(32, 3.0F, Game.activity.getString(2131624277),
                                                                                                -43691, 8);
                                                                                        return false;
                                                                                    }
                                                                                    if (BattleManager.playerState.level < GameData.requiredLevel) {
                                                                                        StringBuilder builder = new StringBuilder();
                                                                                        StringResources.appendResourceWithSuffix(Game.activity, 2131624278, builder, " ");
                                                                                        StringBuilder suffixBuilder = builder.append(GameData.requiredLevel)
                                                                                                .append(" ");
                                                                                        showEntry(33, 3.0F, StringResources.appendResource(Game.activity, 2131624279, suffixBuilder),
                                                                                                -43691, 8);
                                                                                        return false;
                                                                                    }
                                                                                    // Id 25 is handed to dispatchAction once both
                                                                                    // requirements pass, and still returns false so only
                                                                                    // dispatchAction handles it.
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
                                                                    // Passes only with no pending request, a unit found
                                                                    // by code 2, and at least five units of kind 0.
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
                                        // With flag 0x2000 set, the first entry's time plus the
                                        // cooldown marks when the action frees up. A positive
                                        // remainder blocks it, but remainders of cooldown + 240000
                                        // or more are ignored.
                                        if ((BattleManager.playerState.flags & 0x2000) > 0) {
                                            ArrayList rows = GameData.entries;
                                            if (rows.size() > 0) {
                                                long remaining = ((RowData) rows.get(0)).time + GameData.cooldown - GameClient.getElapsedTime();
                                                if (remaining > 0L && remaining < GameData.cooldown + 240000L) {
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
                            if (ensureFeatureUnlocked()) {
                                if ((BattleManager.playerState.flags & 8) == 0) {
                                    MainActivity activity = Game.activity;
                                    EventType event = EventType.EVENT_CHANGE_NAME;
                                    StringBuilder builder = new StringBuilder();
                                    StringResources.appendResourceWithSuffix(Game.activity, 2131624094, builder, " ");
                                    activity.postNativeEvent(0, event, StringResources.appendResource(Game.activity, 2131624095, builder), 20, true);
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
     * Adds a sprite at full size to activeButtons. update leaves it static unless frame has bit 2
     * set.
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
        obj.skin = sprite;
        obj.frameIndex = frame;
        obj.animState = anim;
        activeButtons.add(obj);
        return obj;
    }

    /**
     * Both branches open the same VIEW intent and differ only in whether the data goes to the
     * constructor or is set afterwards. Any exception, such as no app able to handle the link,
     * returns false instead of propagating.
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
     * Adds a button that grows from 10% of its target size (velocityX, velocityY). Bit 2 is forced
     * into frameIndex so update animates it, and dirty starts true for the grow phase.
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
        obj.skin = sprite;
        obj.frameIndex = frame | 2;
        obj.animState = anim;
        obj.dirty = true;
        // tint[0] starts at 0 to match the progress of 0 before the first update.
        if (sprite != null) {
            sprite.tint[0] = 0.0F;
        }
        activeButtons.add(obj);
        return obj;
    }

    /**
     * Returns the first index of an 11-row window that keeps index five rows from the top. The
     * result is clamped to the last full window and to 0. With count 20, index 8 gives 3 and index
     * 17 gives 9. With count 7, any index gives 0.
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
     * Draws the base image into the top 786 rows of a 512x1024 canvas. A 252x54 strip goes below
     * it, centred on x 256 (130 + 126), holding the level, label and count text on baseline 750.
     * The result becomes a highlighted sprite.
     */
    public static Sprite buildLevelImage(Canvas2 base, int level, int count) {
        Canvas2 canvas = new Canvas2();
        float screenWidth = BattleManager.screenWidth;
        canvas.create(512, 1024);
        canvas.clear();
        canvas.drawBitmap((Bitmap) base.bitmap, 0, 0, 512, 786);
        canvas.drawBitmap((Bitmap) backgroundImage.bitmap, 130, 712, 252, 54);
        Canvas2.setTextStyle(60, false, Paint.Align.CENTER);
        Canvas2.setTextColor(-1);
        canvas.drawText(level + " " + Game.activity.getString(2131624115) + " " + count, 256, 750);
        Sprite sprite = BattleManager.createRenderable(TextureRegistry.createFromBitmap((Bitmap) canvas.bitmap));
        sprite.shader = BattleManager.highlightShader;
        return sprite;
    }

    /**
     * Hit test against the object's rectangle centred on its position. scaleX is taken as absolute
     * so mirrored sprites still hit, and points on the edges do not count.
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

    public static void addMarker(int frame, int anim) {
        addSprite(0.16F, 0.08F, -0.42F, 0.71F, -3.5F, frame, anim, bronzeIcon, false);
    }
}
