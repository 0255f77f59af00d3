package app.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import app.canvas.Canvas2;
import app.render.Game;
import app.render.MeshDrawer;
import app.render.SceneObject;
import app.render.Sprite;
import app.render.TextureRegistry;
import app.render.Vector3;
import java.util.ArrayList;

/**
 * Static holder for shared sprites, canvases and screen flags. buildScreen adds items for one
 * state at a time, and each state is a single bit.
 */
public abstract class Assets {

    public static Sprite hintText;
    public static Sprite coinImage;
    public static Sprite gemIcon;
    public static Sprite iconImage;
    public static Sprite background;
    public static Sprite actionSprite;
    public static Sprite flashImage;

    public static SceneObject backdrop;
    public static SceneObject coinSprite;
    public static SceneObject lastSprite;
    public static SceneObject hintLabel;

    public static ResourceCache bitmapCache;
    public static MeshDrawer meshDrawer;

    public static float offsetX;
    public static float offsetY;
    public static float textScale;
    public static float scrollX = 0.0f;
    /**
     * Selects which branch the state-16 screen builds: 0, 1, 2 or 3. Any other value runs only the
     * checks after that switch.
     */
    public static int gameMode;
    public static int chapterIndex;
    public static Sprite cachedLabel = null;
    public static final ArrayList inventoryDeltas = new ArrayList();
    public static final ArrayList activeButtons = new ArrayList();

    public static Canvas2 bgCanvas;
    public static Canvas2 canvasCoin;
    public static Canvas2 backgroundSprite;
    public static Canvas2 backgroundImage;
    public static Canvas2 buttonCanvas;
    public static Canvas2 background2;
    public static Canvas2 badgeSprite;
    public static Canvas2 labelCanvas;
    public static Canvas2 buttonFont;
    public static Canvas2 bannerSprite;
    public static Canvas2 cardCanvas;
    public static Canvas2 bannerCanvas;
    public static Canvas2 bodyCanvas;
    public static Canvas2 overlayCanvas;

    public static String label;
    public static boolean dirty = false;
    public static boolean hasBonus;
    public static boolean isDirty = false;

    public static int backupCoins;
    public static int modeCode;
    public static int columnCount;
    public static int animationTick;
    public static int currentMode = 0;

    // Builds the buttons and labels of the screen for the given state.
    public static void buildScreen(int state) {
        Sprite sprite;
        int i2;
        // Only states 256, 131072 and 262144 turn the backdrop back on.
        backdrop.visible = false;
        // modeCode is stored even for states that build nothing.
        modeCode = state;
        switch (state) {
            case 64:
                World.pulseTime = 0.0f;
                // Slots 0–8 map to spawn offsets 1–9. The 17-unit lift on y is applied after
                // setSpawnOffset has written into the same vector, and each slot's weight is
                // zeroed.
                for (i2 = 0; i2 < 9; i2++) {
                    World.setSpawnOffset(i2 + 1, false, (Vector3) World.slots[i2].viewRef);
                    Slot slot = World.slots[i2];
                    ((Vector3) slot.viewRef).y += 17.0f;
                    slot.weight = 0;
                }

                // 72 is 64 | 8, the tag shared by this screen's items.
                addSprite(1f, 0.12f, 0.0f, 0.69f, -2.5f, 72, 0, World.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
                addMarker(72, 11);

                // i2 is reused here as the action id: tick 1 gives 20, tick 10 gives 75, any other
                // tick gives 29. Tick 10 and the default share the same text.
                switch (animationTick) {
                    case 1:
                        sprite = renderLabel(buttonFont, Game.activity.getString(2131624108), 40);
                        i2 = 20;
                        break;
                    case 10:
                        sprite = renderLabel(buttonFont, Game.activity.getString(2131624382), 40);
                        i2 = 75;
                        break;
                    default:
                        sprite = renderLabel(buttonFont, Game.activity.getString(2131624382), 40);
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
                addButton(0.64f, 0.08f, 0.0f, 0.56f, -26.0f, 136, 0, createTextButton(titleCanvas, title, 512, 64, -1, 50, align), true);
                // The title canvas is recycled only after createTextButton has drawn from it.
                titleCanvas.recycle();
                Canvas2 tipBackground = loadCanvas(2131558433);
                // Pick one of ten tips at random.
                String tip;
                // Results 1–9 pick consecutive tips. Any other result falls through to the default
                // string.
                switch (World.randomInt(1, 10)) {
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
                tipCanvas.begin();
                tipCanvas.drawBitmap((Bitmap) tipBackground.bitmap, 0, 0, 512, 128);
                Canvas2.setTextColor(-1);
                Canvas2.setTextStyle(32, false, align);
                // align is always CENTER here, so only the middle branch runs. 256 is the centre
                // of the 512-wide canvas; 2 and 510 leave a 2-pixel margin at either edge.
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
                addButton(0.8f, 0.192f, 0.0f, 0.38f, -26.0f, 136, 0, World.createRenderable(TextureRegistry.createFromBitmap((Bitmap) tipCanvas.bitmap)), true);
                // tipBackground is recycled only after its bitmap has been drawn into tipCanvas.
                tipBackground.recycle();
                // As ARGB ints, -65536 is opaque red (0xFFFF0000), -1 elsewhere is white and -256
                // is yellow.
                addButton(0.32f, 0.08f, 0.0f, -0.35f, -26.0f, 136, 21, createTextButton(null, Game.activity.getString(2131624322), 256, 64, -65536, 60, align), true);
                break;
            }

            case 256:
                // state | 8 tags this screen's items with its own bit plus 8, e.g. 256 | 8 = 264.
                // Every state handled here is a single bit of at least 16, so bit 8 never collides
                // with it.
                addMarker(state | 8, 11);
                buildStatsMenu();
                backdrop.visible = true;
                drawBackdrop();
                break;

            case 512: {
                int count = Clock.cardListAlt.size();
                float f = 0.0f;

                for (int index = 0; index < count; index++) {
                    SpawnCount modification = (SpawnCount) Clock.cardListAlt.get(index);

                    // Units are spaced 11.7 apart to the left: 0, -11.7, -23.4 and so on. The unit
                    // that brings unitList to size 1 becomes both paddles. Every later unit
                    // replaces only rightPaddle. If unitList already held units, leftPaddle is
                    // left as it was.
                    CharacterState user = new CharacterState(modification.kind, 2, modification.level, modification.count);
                    user.isSelected = false;
                    user.position.set(f, 0.0f, 0.0f);
                    ArrayList units = World.unitList;
                    units.add(user);
                    if (units.size() == 1) {
                        World.leftPaddle = user;
                        World.rightPaddle = user;
                    } else {
                        World.rightPaddle = user;
                    }
                    f -= 11.7f;
                }
                break;
            }

            case 1024: {
                int cfgLong = state | 8;
                addMarker(cfgLong, 11);
                buildHomeScreen();
                buildItemList(cfgLong, PromoSchedule.entries);
                break;
            }

            case 2048: {
                Canvas2 headerCanvas = loadCanvas(2131558432);
                Canvas2 nameCanvas = loadCanvas(2131558434);

                // Find the most recent result event (type 11).
                ArrayList events = World.waveEvents;
                // The scan runs from the newest event backwards. lastEvent ends up null on an
                // empty list or when no type-11 event exists.
                int index = events.size() - 1;
                WaveEvent lastEvent;
                while (true) {
                    if (index < 0) {
                        lastEvent = null;
                        break;
                    }
                    lastEvent = (WaveEvent) events.get(index);
                    if (lastEvent.type == 11) break;
                    index--;
                }
                boolean won;
                boolean specialScore;
                if (lastEvent != null) {
                    int teamId = lastEvent.teamId;

                    // Apart from a matched side, teamId -3 is the only outcome that sets won to
                    // true. A teamId of -2 and a missing event both leave won false.
                    if (teamId == -3) {
                        addButton(0.44f, 0.110f, 0.000f, 0.35f, -26.0f, state | 8, 0, createTextButton(headerCanvas, Game.activity.getString(2131624475), 256, 64, -1, 36, Paint.Align.CENTER), true);
                        Settings.playSoundOnce(Settings.alertSound);
                        won = true;
                        specialScore = false;
                    } else if (teamId != -2) {
                        Contestant winner;
                        Contestant loser = null;
                        if (teamId == -1) {
                            winner = InventoryState.leftSide;
                            loser = InventoryState.rightSide;
                            won = false;
                        } else {
                            winner = InventoryState.rightSide;
                            // The right side is matched first. If both sides carry teamId as kind,
                            // the right side becomes the winner and the loser lookup below returns
                            // the left side. If neither matches, both stay null.
                            if (winner.kind != teamId) {
                                winner = InventoryState.leftSide;
                                if (winner.kind != teamId) {
                                    winner = null;
                                }
                            }
                            if (winner != null) {
                                int kind = winner.kind;
                                Contestant right = InventoryState.rightSide;
                                if (right.kind == kind) {
                                    loser = InventoryState.leftSide;
                                } else if (InventoryState.leftSide.kind == kind) {
                                    loser = right;
                                }
                            }
                            // As the code stands, won compares teamId with
                            // World.playerState.coins.
                            won = teamId == World.playerState.coins;
                        }

                        int deltaA = lastEvent.deltaA;
                        // -100 and -101 are sentinel scores shown as text below. Any deltaA below
                        // -99 marks the result as special.
                        specialScore = deltaA < -99;
                        // A side whose kind is 0 gets no score row.
                        if (winner != null && winner.kind != 0) {
                            // Only a positive deltaA gets a "+" prefix. Zero and other negatives
                            // print as plain numbers.
                            String scoreText = deltaA == -100 ? Game.activity.getString(2131624483)
                                    : deltaA == -101 ? Game.activity.getString(2131624071)
                                    : deltaA > 0 ? "+" + lastEvent.deltaA : String.valueOf(deltaA);
                            addButton(0.8f, 0.1f, 0.0f, 0.5f, -26.0f, state | 8, 0, createTextButton(nameCanvas, winner.name + ": " + scoreText, 512, 64, -1, 40, Paint.Align.CENTER), true);
                        }
                        if (loser != null && loser.kind != 0) {
                            int deltaB = lastEvent.deltaB;
                            // Unlike the winner's line, a positive deltaB gets no "+" prefix.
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

                // applyState(11) runs only on a win with an active inventory, no pending bonus,
                // feature bit 4 set and speed below 4.
                if (won && InventoryState.isActive() && !hasBonus) {
                    if ((Settings.featureFlags & 4) > 0 && World.playerState.speed < 4) {
                        applyState(11);
                    }
                }

                // Clear the bonus flag once its goal has been reached
                if (hasBonus && specialScore) {
                    boolean reached;
                    // Reads the first item without a size check, so GameData.items must be
                    // non-empty whenever hasBonus and specialScore are both true. A win counts as
                    // reached only at value 1; a loss needs a value of at least
                    // GameData.requiredCount.
                    int value = ((RowData) GameData.items.get(0)).value;
                    if (won) {
                        reached = value == 1;
                    } else {
                        reached = value >= GameData.requiredCount;
                    }
                    hasBonus = !reached;
                }

                // Button id 510 is shown while a bonus is pending, or when the inventory is
                // inactive and cardList has entries. Otherwise id 16 with the other label is
                // shown.
                if (InventoryState.isActive() && hasBonus) {
                    sprite = createTextButton(null, Game.activity.getString(2131624140), 256, 64, -256, 60, Paint.Align.CENTER);
                    addButton(0.30f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 510, sprite, true);
                } else if (InventoryState.isActive() || Clock.cardList.size() == 0) {
                    sprite = createTextButton(null, Game.activity.getString(2131624028), 256, 64, -256, 60, Paint.Align.CENTER);
                    addButton(0.30f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 16, sprite, true);
                } else {
                    sprite = createTextButton(null, Game.activity.getString(2131624140), 256, 64, -256, 60, Paint.Align.CENTER);
                    addButton(0.30f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 510, sprite, true);
                }
                break;
            }

            case 8192: {
                // 8200 is 8192 | 8. The rows below use 73736, which is 8200 | 65536.
                addMarker(8200, 11);
                int phase = World.playerState.phase;
                float top = 0.08f;
                if (phase <= 5) {
                    coinSprite = addSprite(0.75f, 1.1475f, 0.0f, 0.08f, -3.0f, 73736, 22, buildLevelImage(loadCanvas(2131558407), World.playerState.phase, 5), true);
                    // Phases 0 and 1 show only the phase row.
                    if (World.playerState.phase < 2) {
                        break;
                    }
                    top = -1.0675f;
                }
                SceneObject winsRow = addSprite(0.75f, 1.1475f, 0.0f, top, -3.0f, 73736, 23, buildLevelImage(loadCanvas(2131558408), World.playerState.wins, 8), true);
                // coinSprite is not reset in this method. The wins row takes it only when neither
                // a phase row nor an earlier build has set it.
                if (coinSprite == null) {
                    coinSprite = winsRow;
                }
                // Each row is 1.1475 high, and the next one starts that far below. With phase 3:
                // phase row at 0.08, wins at -1.0675, losses at -2.215, hits at -3.3625. With
                // phase above 5 the phase row is skipped and wins start at 0.08.
                float lossesTop = top - 1.1475f;
                lastSprite = addSprite(0.75f, 1.1475f, 0.0f, lossesTop, -3.0f, 73736, 24, buildLevelImage(loadCanvas(2131558409), World.playerState.losses, 8), true);
                float hitsTop = lossesTop - 1.1475f;
                // lastSprite ends as the hits row when hits is at most 80, otherwise as the losses
                // row.
                if (World.playerState.hits <= 80) {
                    lastSprite = addSprite(0.75f, 1.1475f, 0.0f, hitsTop, -3.0f, 73736, 77, buildLevelImage(loadCanvas(2131558410), World.playerState.hits, 80), true);
                }
                break;
            }

            case 16384: {
                Canvas2 headerCanvas = loadCanvas(2131558432);
                Canvas2 titleCanvas = loadCanvas(2131558434);
                addButton(0.40f, 0.10f, 0.00f, 0.56f, -26.0f, 16392, 0, createTextButton(headerCanvas, Game.activity.getString(2131624194), 256, 64, -1, 46, Paint.Align.CENTER), true);
                addButton(0.80f, 0.10f, 0.00f, 0.45f, -26.0f, 16392, 0, createTextButton(titleCanvas, PromoSchedule.title, 512, 64, -1, 50, Paint.Align.CENTER), true);
                StringBuilder mediaLabel = new StringBuilder();
                TextFormatter.appendResourceWithSuffix(Game.activity, 2131624316, mediaLabel, ": ");
                int mediaCount = PromoSchedule.count;
                // A count of exactly 1 shows a word instead of the number.
                mediaLabel.append(mediaCount == 1 ? Game.activity.getString(2131624022) : String.valueOf(mediaCount));
                addButton(0.40f, 0.10f, 0.00f, 0.34f, -26.0f, 16392, 0, createTextButton(headerCanvas, mediaLabel.toString(), 256, 64, -1, 56, Paint.Align.CENTER), true);
                addButton(0.40f, 0.10f, 0.00f, -0.35f, -26.0f, 16392, 17, createTextButton(null, Game.activity.getString(2131624028), 256, 64, -256, 60, Paint.Align.CENTER), true);
                headerCanvas.recycle();
                titleCanvas.recycle();
                break;
            }

            case 32768: {
                Sprite header = World.createRenderable(TextureRegistry.createFromResource(2131558547));
                int cfgLong3 = state | 8;
                addSprite(1.0f, 0.12f, 0.0f, 0.69f, -3.0f, cfgLong3, 0, header, true);
                addMarker(cfgLong3, 65);
                ArrayList leaderboardList = Clock.leagueEntriesB;
                int indexOfLocalPlayer = Clock.indexOfLocalPlayer(leaderboardList);
                // If the local player is not in the list, only one centred tab is shown and
                // layoutItems starts at offset 0. This return has the same effect as break, since
                // nothing follows the switch.
                if (indexOfLocalPlayer == -1) {
                    addSprite(0.32f, 0.080f, 0.0f, 0.69f, -3.5f, cfgLong3, 63, renderLabel(labelCanvas, Game.activity.getString(2131624404), 50), true);
                    layoutItems(1, 0, cfgLong3);
                    return;
                }
                addSprite(0.32f, 0.080f, 0.2f, 0.69f, -3.5f, cfgLong3, 63, renderLabel(buttonFont, Game.activity.getString(2131624404), 50), true);
                addSprite(0.32f, 0.080f, -0.15f, 0.69f, -3.5f, cfgLong3, 64, renderLabel(labelCanvas, Game.activity.getString(2131624254), 50), true);
                // When the player is found, two tabs appear at x 0.2 and -0.15, and the list is
                // scrolled using the player's index and the list size.
                layoutItems(2, computeScrollOffset(indexOfLocalPlayer, leaderboardList.size()), cfgLong3);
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
                // maxTime is copied into backupCoins before inventoryDeltas is cleared.
                backupCoins = World.playerState.maxTime;
                inventoryDeltas.clear();
                addToolbarButtons(262144 | 8);
                break;

            case 524288: {
                int cfgLong4 = state | 8;
                addMarker(cfgLong4, 11);
                buildResultMenu();
                buildItemList(cfgLong4, GameData.rankRows);
                break;
            }

            case 1048576:
                showLatestResult();
                break;

            case 2097152: {
                Sprite header = World.createRenderable(TextureRegistry.createFromResource(2131558547));
                int aglong = state | 8;
                addSprite(1.0f, 0.12f, 0.0f, 0.69f, -3.0f, aglong, 0, header, true);
                addMarker(aglong, 76);
                ArrayList points = Clock.pointsEntriesAlt;
                int localIndex = Clock.indexOfLocalPlayer(points);
                if (localIndex == -1) {
                    addSprite(0.32f, 0.080f, 0.0f, 0.69f, -3.5f, aglong, 78, renderLabel(labelCanvas, Game.activity.getString(2131624404), 50), true);
                    layoutItems(3, 0, aglong);
                    return;
                }
                addSprite(0.32f, 0.080f, 0.2f, 0.69f, -3.5f, aglong, 78, renderLabel(buttonFont, Game.activity.getString(2131624404), 50), true);
                addSprite(0.32f, 0.080f, -0.15f, 0.69f, -3.5f, aglong, 79, renderLabel(labelCanvas, Game.activity.getString(2131624254), 50), true);
                layoutItems(4, computeScrollOffset(localIndex, points.size()), aglong);
                break;
            }

            case 16: // game mode selector
                // The request goes out only when bit 8192 is set, no items are loaded and no
                // response is pending. Repeated rebuilds therefore don't send duplicate requests.
                if ((World.playerState.normal & 8192) > 0) {
                    if (GameData.items.size() == 0) {
                        if (!Clock.waitingForResponse) {
                            Clock.requestIfStale(31);
                        }
                    }
                }
                switch (gameMode) {
                    case 0:
                        Settings.playSoundOnce(Settings.menuSound);
                        addButton(0.30f, 0.075f, 0.0f, 0.35f, -26.0f, state | 8, 5, createTextButton(null, Game.activity.getString(2131624195), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.30f, 0.075f, 0.3f, -0.22f, -26.0f, state | 8, 6, createTextButton(null, Game.activity.getString(2131624385), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.30f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 7, createTextButton(null, Game.activity.getString(2131624020), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        // Feature bit 16 swaps both the lower-left button (id 10 instead of 4) and
                        // the small icon (gemIcon with id 4 instead of coinImage with id 13).
                        if ((Settings.featureFlags & 16) > 0) {
                            addButton(0.30f, 0.075f, -0.3f, -0.22f, -26.0f, state | 8, 10, createTextButton(null, Game.activity.getString(2131624291), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        } else {
                            addButton(0.30f, 0.075f, -0.3f, -0.22f, -26.0f, state | 8, 4, createTextButton(null, Game.activity.getString(2131624255), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        }
                        addButton(0.30f, 0.075f, -0.3f, 0.22f, -26.0f, state | 8, 8, createTextButton(null, Game.activity.getString(2131624459), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.30f, 0.075f, 0.3f, 0.22f, -26.0f, state | 8, 9, createTextButton(null, Game.activity.getString(2131623965), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.10f, 0.10f, 0.12f, -0.65f, -26.0f, state | 8, 3, hintText, false);
                        if ((Settings.featureFlags & 16) > 0) {
                            addButton(0.1f, 0.1f, -0.12f, -0.65f, -26.0f, state | 8, 4, gemIcon, false);
                        } else {
                            addButton(0.10f, 0.10f, -0.12f, -0.65f, -26.0f, state | 8, 13, coinImage, false);
                        }
                        // Character bit 1 marks this one-time message. It is set and saved before
                        // the message shows, so the message appears only once across runs. Bits 4
                        // and 32 below follow the same pattern.
                        if ((World.playerState.character & 1) == 0) {
                            PlayerProfile playerProfile = World.playerState;
                            playerProfile.character |= 1;
                            playerProfile.saveToFile();
                            Settings.setCharacterSprite(514, 1);
                            Settings.showMessage(Game.activity.getString(2131624449));
                        }
                        break;

                    case 1:
                        Settings.setLevel(1);
                        Settings.setMessageText(null);
                        addButton(0.32f, 0.08f, 0.0f, 0.35f, -26.0f, 8 | state, 1, createTextButton(null, Game.activity.getString(2131623973), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        if ((Settings.featureFlags & 32) > 0) {
                            applyState(14);
                        }
                        break;

                    case 2:
                        // When Settings.step is 32, the current level and message are kept.
                        if (Settings.step != 32) {
                            Settings.setLevel(42);
                            Settings.setMessageText(null);
                        }
                        addButton(0.30f, 0.075f, 0.3f, 0.22f, -26.0f, state | 8, 9, createTextButton(null, Game.activity.getString(2131623965), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        break;

                    case 3:
                        addButton(0.3f, 0.075f, 0.3f, -0.22f, -26.0f, state | 8, 6, createTextButton(null, Game.activity.getString(2131624385), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        addButton(0.30f, 0.075f, 0.3f, 0.22f, -26.0f, state | 8, 9, createTextButton(null, Game.activity.getString(2131623965), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        if (World.playerState.phase > 2) {
                            addButton(0.3f, 0.075f, 0.0f, -0.35f, -26.0f, state | 8, 7, createTextButton(null, Game.activity.getString(2131624020), 256, 64, -256, 60, Paint.Align.CENTER), true);
                        }
                        PlayerProfile profile = World.playerState;
                        // isDirty is a static guard, so this prompt runs at most once per process.
                        // It also runs only while bit 0x800 is clear and phase is below 3.
                        if ((profile.normal & 0x800) == 0 && !isDirty && profile.phase < 3) {
                            isDirty = true;
                            if ((Settings.featureFlags & 8) > 0) {
                                applyState(5);
                            } else {
                                Settings.setLevel(81);
                                Settings.setMessageText(null);
                            }
                        }
                        break;

                    default:
                        break;
                }
                if (currentMode == 0) {
                    if ((World.playerState.normal & 128) > 0) {
                        // -129 is ~128, so only bit 128 is cleared before state 4 is applied.
                        World.playerState.normal &= -129;
                        applyState(4);
                        Settings.playSoundOnce(Settings.alertSound);
                        if (World.playerState.multiplier > 2 && (World.playerState.character & 32) == 0) {
                            PlayerProfile g2 = World.playerState;
                            g2.character |= 32;
                            g2.saveToFile();
                            Settings.setCharacterSprite(514, 1);
                            Settings.showMessage(Game.activity.getString(2131624458));
                            // These breaks leave the state switch, which has the same effect as
                            // the break at the end of the case.
                            break;
                        }
                    } else if (World.playerState.phase > 2 && World.playerState.phase < 5 && !dirty && (Settings.featureFlags & 1) > 0 && (World.playerState.character & 2) == 0) {
                        dirty = true;
                        applyState(6);
                        break;
                    } else if (World.playerState.enabled && World.playerState.multiplier > 3 && (World.playerState.character & 4) == 0) {
                        applyState(9);
                        PlayerProfile g3 = World.playerState;
                        g3.character |= 4;
                        g3.saveToFile();
                        break;
                    }
                }
                break;

            case 4096:
                i2 = state | 8;
                addSprite(1.0f, 0.12f, 0.0f, 0.69f, -3.0f, i2, 0, World.createRenderable(TextureRegistry.createFromResource(2131558547)), true);
                addMarker(i2, 11);
                addSprite(0.32f, 0.080f, 0.2f, 0.69f, -3.5f, i2, 66, renderLabel(labelCanvas, Game.activity.getString(2131624057), 50), true);
                addSprite(0.32f, 0.080f, -0.15f, 0.69f, -3.5f, i2, 67, renderLabel(buttonFont, Game.activity.getString(2131624253), 50), true);
                // Leaves gameMode at 1, so the next build of state 16 takes the case-1 branch.
                gameMode = 1;
                break;

            default:
                break;
        }
    }
}
