/*
 * Runs the battle board for a game drawn with OpenGL ES 2.0. Every member is static, so the units
 * list, effects list, event queue, nine slots, ghost piece and touch fields form one shared state
 * that update, render and the touch handlers all read and change. Each update call moves the
 * camera sway and the camera state machine, polls the server on a timer, and plays at most one
 * queued BattleEvent once effects and units are idle. It then advances unit states, scrolls panels
 * and updates effects; render draws slot highlights, opaque and transparent units, busy units,
 * effects and the aim line. trySpawnGhost and the hold check in update turn touches into a ghost
 * piece, and handleDrop turns the ghost into a slot placement or the aim line into an attack
 * request; initSlots has to run before render and these handlers, since they index slots and the
 * two models.
 */
package app.game;

import android.opengl.GLES20;

import game.Settings;
import math.Matrix2;
import app.render.Camera;
import app.render.FontRequest;
import app.render.Game;
import app.render.Model;
import app.render.ShaderProgram;
import app.render.Sprite;
import app.render.Texture;
import app.render.TextureRegistry;
import app.render.Toggle;
import app.render.Vector3;
import app.util.ItemType;

import java.util.ArrayList;

/**
 * Holds no instance state: every caller works on the same single board through the static members.
 */
public abstract class BattleManager {
   /**
    * Handed to camera.updatePose on every update; only its x and y are written, and only while
    * swaying, as the sway amount times upVector.
    */
   public static Vector3 swayOffset;
   /**
    * World width of the view. updateTouchPosition scales screen fractions by it, and the panel
    * scroll limits derive from it: at 50 the horizontal panels stop at plus or minus 24.5.
    */
   public static float viewSize = 50.0F;
   /**
    * Sway state: the phase advances by swayRate per second and the offset is swayAmplitude times
    * sin(phase).
    */
   public static float swayPhase;
   public static float swayAmplitude;
   public static float swayRate;
   /**
    * Fraction of the amplitude lost per second: each frame multiplies swayAmplitude by 1 -
    * deltaTime * swayDamping, and the sway stops once it falls below 0.05.
    */
   public static float swayDamping;
   /**
    * Aim line model, loaded in initSlots; render stretches it from aimVector to the touch point.
    */
   public static Model aimMesh;
   /**
    * Material of aimMesh; render rewrites its color entries 1 to 3 from the selected unit's
    * gravity bits on each frame the line shows.
    */
   public static Sprite aimRenderable;
   /**
    * Slot highlight model, drawn by render on each free slot that can take the dragged unit.
    */
   public static Model targetMesh;
   /**
    * Grows by 10 per second while a ghost exists and by 3 otherwise; render turns it into a
    * highlight scale of 5 + 0.2 * sin(pulseTime), so highlights pulse between 4.8 and 5.2.
    */
   public static float pulseTime;
   /**
    * Screen size in pixels; touch points and drag lengths are divided by these to get screen
    * fractions.
    */
   public static float screenWidth;
   public static float screenHeight;
   /**
    * Smallest drag, as a screen fraction, that scrolls a panel; drags between -0.005 and 0.005
    * give an offset of 0.
    */
   public static float dragThreshold = 0.005F;
   /**
    * Touch-down point in pixels. updateTouchPosition maps this point, not the current one, into
    * world space.
    */
   public static float downX;
   public static float downY;
   /**
    * isTouching must be set for drag scrolling, hold pickup and ghost spawning; isDragging is
    * needed as well before a drag offset or trySpawnGhost acts.
    */
   public static boolean isTouching;
   public static boolean isDragging;
   /**
    * Current touch point in pixels, compared with downX and downY to get drag length and
    * direction.
    */
   public static float currentX;
   public static float currentY;
   /**
    * Profile whose phase, wins, losses, hits, enabled flag and oneTimeFlags choose the prompt
    * shown when the camera doors finish opening.
    */
   public static GameProfile playerState;
   public static boolean isLocked;
   public static boolean isReady;
   /**
    * Copied from PlayerTurns.isMoving at battle reset and on turn events 8 and 10; while set, an
    * active poll sends request 5 instead of 4, and canStartWave returns false.
    */
   public static boolean isAltMode;
   /**
    * Cleared at battle reset and on turn events 8 and 10.
    */
   public static boolean timeoutSent;
   /**
    * In tutorial battles, server polling stops, event playback waits for playbackRunning,
    * visibility changes are skipped and the end bonus is granted.
    */
   public static boolean isTutorial;
   public static boolean playbackRunning = true;
   /**
    * Seconds of holding while a unit is selected; past 0.4 update picks the unit up and sets this
    * to -10000, so about 10000 more seconds would be needed before it fires again unless it is
    * reset.
    */
   public static float idleTimer;
   /**
    * Unit chosen by touch. Aiming and lifting act only on it; it is cleared when its piece is
    * removed and after every drop.
    */
   public static Piece selectedUnit;
   /**
    * Seconds left before the next queued event may play. It counts down only on frames where
    * nothing holds playback back, then is set to 0.2 between events, 3 before a battle end event
    * and 2 at a tutorial start.
    */
   public static float spawnCooldown = 0.5F;
   /**
    * Seconds since the last server poll. resetBattle starts it at -2, so the first poll comes two
    * seconds late; handleDrop sets it past the active-turn interval so a poll follows on the next
    * frame.
    */
   public static float waveTimer;
   /**
    * Ends of the current card row: the first card laid out and the last one. pushBetweenUnits and
    * the vertical scroll in update use them as the row's end points.
    */
   public static Piece firstPanelCard;
   public static Piece lastPanelCard;
   /**
    * createRenderable gives every new sprite defaultShader.
    */
   public static ShaderProgram defaultShader;
   public static ShaderProgram highlightShader;
   public static ShaderProgram glowShader;
   /**
    * View object: render computes its view matrix, and update poses it with swayOffset each frame.
    */
   public static FontRequest camera;
   /**
    * Final, but its contents change: attack event kind 9 overwrites it with the normalized
    * direction from attacker to target, and the camera sway moves along it, so the sway follows
    * the last attack.
    */
   public static final Vector3 upVector = new Vector3(0.0F, 1.0F, 0.0F);
   /**
    * Set while the camera sway runs; update clears it once the amplitude falls below 0.05.
    */
   public static boolean isSwaying = false;
   /**
    * Set while the crowd cheers of heavy hits are to stay silent; Piece reads it when an attack
    * lands and then plays only the hit sound.
    */
   public static boolean voicesOff = false;
   /**
    * Set to 0 by Piece when a 1024 unit fires its link beam (Bubble type 5). Nothing in the game
    * reads it.
    */
   public static float linkTimer;
   /**
    * Start point of the aim line; render draws from here to the touch point.
    */
   public static final Vector3 aimVector = new Vector3();
   /**
    * Shows the aim line in render; handleDrop reads it to treat a release as an attack aim, then
    * clears it.
    */
   public static boolean aimLineVisible = false;
   /**
    * Starts enabled in the static block; dropNormals turns it off, as initSlots does before
    * loading its models.
    */
   public static final Toggle keepNormals;
   /**
    * One-element material array handed to assignMaterials; initSlots fills it first with the aim
    * sprite, then with the highlight sprite.
    */
   public static final Sprite[] renderItems;
   /**
    * Temporary copy of a unit that follows a drag or marks a held unit. It is not in units, so
    * update and renderLayer handle it on their own, and clearGhostUnit releases it.
    */
   public static Piece ghostUnit;
   /**
    * All pieces on screen, stored raw and cast to Piece. The kind field tells them apart: 1 for
    * board units, 4 for panel cards, 2 for pieces added by event kind 23, and 5 for pieces moved
    * by the vertical panel scroll.
    */
   public static final ArrayList units;
   /**
    * Queue of BattleEvent objects; GameClient.playedEvents indexes the next one to play, and
    * update plays at most one per call.
    */
   public static final ArrayList waveEvents;
   /**
    * Active Bubble effects: updateEffects ages and removes them, render draws them, and some
    * categories hold back event playback.
    */
   public static final ArrayList effects;
   /**
    * Board slots, created by initSlots with styles 1 to 9. A weight of 0 marks a free slot; a
    * placement stores the unit's typeId as weight and the piece as state.
    */
   public static final Slot[] slots;

   static {
      // keepNormals starts enabled; the nine slots are made later by initSlots, so slots holds
      // nulls until then.
      Toggle toggle = new Toggle();
      toggle.enabled = true;
      keepNormals = toggle;
      renderItems = new Sprite[1];
      ghostUnit = null;
      units = new ArrayList();
      waveEvents = new ArrayList();
      effects = new ArrayList();
      slots = new Slot[9];
   }

   /**
    * Keeps each panel card's level equal to its card count, so the number a card shows follows
    * placements and pickups. Only kind 4 pieces are checked, and a frame is rebuilt only when the
    * count changed.
    */
   public static void refreshSpriteIds() {
      int size = units.size();

      for(int i = 0; i < size; ++i) {
         Piece p = (Piece)units.get(i);
         if (p.kind == 4) {
            // findCard gets false only while currentScreen is 262144, the same screen on which
            // spawnPanelUnits reads cardPool instead of cardList.
            boolean unlocked = ActionDispatcher.currentScreen != 262144;
            BillingState pack = GameClient.findCard(p.typeId, unlocked);
            // A card that findCard does not return leaves the piece as it is.
            if (pack != null) {
               int count = pack.count;
               if (count != p.level) {
                  p.level = count;
                  p.buildFrame(2);
               }
            }
         }
      }

   }

   /**
    * Removes one piece by identity and unlinks it: its textures are released, the selection is
    * cleared if it was selected, and the slot holding it is freed. A piece not in units is
    * ignored, and only the first slot referring to it is cleared.
    */
   public static void removeUnit(Piece unit) {
      int size = units.size();

      for(int i = 0; i < size; ++i) {
         if (units.get(i) == unit) {
            unit.releaseTextures();
            // Removing inside the loop is harmless here because the method returns right after.
            units.remove(i);
            if (selectedUnit == unit) {
               selectedUnit = null;
            }

            Slot linkedSlot = null;

            for(int j = 0; j < 9; ++j) {
               Slot s = slots[j];
               if ((Piece)s.state == unit) {
                  linkedSlot = s;
                  break;
               }
            }

            if (linkedSlot != null) {
               linkedSlot.state = null;
               // Weight 0 is what render, trySpawnGhost and handleDrop test to treat a slot as
               // free.
               linkedSlot.weight = 0;
            }

            return;
         }
      }

   }

   /**
    * Releases every unit and the ghost, as the board teardown of stage 12 does; the next screen
    * builds its own units.
    */
   public static void resetImages() {
      for(int i = 0; i < units.size(); ++i) {
         ((Piece)units.get(i)).releaseTextures();
      }

      units.clear();
      // Also hides the aim line when a ghost existed.
      clearGhostUnit();
   }

   /**
    * Without a ghost nothing happens, so aimLineVisible keeps its value in that case.
    */
   public static void clearGhostUnit() {
      if (ghostUnit != null) {
         ghostUnit.releaseTextures();
         ghostUnit = null;
         aimLineVisible = false;
      }
   }

   /**
    * Ends the effect started by event kind 28, which sets bit 0x100000 on a target and adds a type
    * 14 bubble. The first type 14 bubble found clears that bit on every unit and is marked
    * finished for updateEffects to remove; with no such bubble nothing changes.
    */
   public static void clearPhasedFlags() {
      int size = effects.size();

      for(int i = 0; i < size; ++i) {
         Bubble bubble = (Bubble)effects.get(i);
         if (bubble.type == 14) {
            int unitCount = units.size();

            for(int j = 0; j < unitCount; ++j) {
               ((Piece)units.get(j)).stats.gravity &= ~0x100000;
            }

            bubble.finished = true;
            return;
         }
      }

   }

   /**
    * Draws one frame in a fixed order: dispatcher objects, slot highlights, opaque units,
    * transparent units, busy units, effects, aim line, then the dispatcher's last pass. Depth
    * writes stay off from the transparent pass through the effects, so those drawings do not hide
    * one another by depth.
    */
   public static void render() {
      camera.computeViewMatrix();
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      GLES20.glEnable(GLES20.GL_BLEND);
      // Paired with setModelsVisible(true) and drawObjects(false) at the end. Any early return
      // added between them would leave them unbalanced.
      Settings.setModelsVisible(false);
      ActionDispatcher.drawObjects(true);
      // The view is computed again after the dispatcher's first pass, before any world drawing.
      camera.computeViewMatrix();
      // Slot highlights show only in state 6 on screen 64.
      if (GameRenderer.state == 6 && ActionDispatcher.currentScreen == 64) {
         GLES20.glDepthMask(false);
         if (ghostUnit != null) {
            pulseTime = Game.deltaTime * 10.0F + pulseTime;
         } else {
            pulseTime = Game.deltaTime * 3.0F + pulseTime;
         }

         float pulse = (float)Math.sin(pulseTime) * 0.2F;

         // highlight the free slots the dragged unit may be dropped on
         for(int i = 0; i < 9; ++i) {
            if (slots[i].weight == 0 && (ghostUnit == null || Layout.isAcceptable(ghostUnit.stats.paddingLeft, i + 1))) {
               // viewRef is the slot's center in world space; highlights and drops both measure
               // from it.
               Vector3 pos = (Vector3)slots[i].viewRef;
               float scale = pulse + 5.0F;
               // Game.vecE is shared scratch; buildTransform itself overwrites vecA to vecD, so
               // the output must be none of those.
               Matrix2 transform = Game.vecE;
               buildTransform(pos.x, pos.y, 0.0F, 0.0F, 0.0F, scale, scale, transform);
               targetMesh.draw(transform);
            }
         }

         GLES20.glDepthMask(true);
      }

      // Opaque pass with depth writes on, then the transparent pass (kind 1 pieces) with them off.
      // renderLayer skips busy pieces, which are drawn after both passes.
      renderLayer(false);
      GLES20.glDepthMask(false);
      renderLayer(true);
      int unitCount = units.size();

      // Busy pieces, such as actors set busy by events 9, 13 and 21, are drawn last, over the
      // others.
      for(int i = 0; i < unitCount; ++i) {
         Piece unit = (Piece)units.get(i);
         if (unit.busy) {
            unit.updateTransform();
            unit.tick();
         }
      }

      int effectCount = effects.size();

      for(int i = 0; i < effectCount; ++i) {
         Bubble bubble = (Bubble)effects.get(i);
         // The category picks texture, model and the value written to color[0]: a fixed 1 or 0.8
         // for some, bubble.depth for the rest, which updateEffects animates.
         int category = ItemType.categoryOf(bubble.type);
         Matrix2 transform = bubble.transform;
         switch(category) {
         case 0:
         case 1:
            Bubble.quadSprite.setTexture(0, bubble.image);
            Bubble.quadSprite.color[0] = 1.0F;
            Bubble.quadModel.draw(transform);
            break;
         case 2:
         case 3:
            Bubble.quadSprite.setTexture(0, Bubble.bubbleBitmap);
            Bubble.quadSprite.color[0] = bubble.depth;
            Bubble.quadModel.draw(transform);
            break;
         case 4:
            Bubble.beamSprite.setTexture(0, bubble.icon);
            Bubble.beamSprite.color[0] = bubble.depth;
            Bubble.beamModel.draw(transform);
            break;
         case 5:
            Bubble.quadSprite.setTexture(0, Bubble.frameBitmap);
            Bubble.quadSprite.color[0] = bubble.depth;
            Bubble.quadModel.draw(transform);
            break;
         case 6:
         case 7:
         case 11:
         case 12:
            Bubble.quadSprite.setTexture(0, bubble.icon);
            Bubble.quadSprite.color[0] = bubble.depth;
            Bubble.quadModel.draw(transform);
            break;
         case 8:
            Bubble.quadSprite.setTexture(0, bubble.icon);
            Bubble.quadSprite.color[0] = 0.8F;
            Bubble.quadModel.draw(transform);
            break;
         case 9:
         case 10:
            Bubble.quadSprite.setTexture(0, bubble.icon);
            Bubble.quadSprite.color[0] = bubble.depth;
            // Categories 9 and 10 are drawn with depth writes on, then switched off again for the
            // effects that follow.
            GLES20.glDepthMask(true);
            Bubble.quadModel.draw(transform);
            GLES20.glDepthMask(false);
            break;
         case 13:
            Bubble.quadSprite.setTexture(0, Bubble.ringBitmap);
            Bubble.quadSprite.color[0] = 1.0F;
            Bubble.quadModel.draw(transform);
            break;
         // Other categories draw nothing.
         default:
            break;
         }
      }

      // Depth writes are restored before the aim line and the dispatcher's last pass.
      GLES20.glDepthMask(true);
      // The aim line shows only in battle state 5, and only when it is longer than 4 units.
      if (GameRenderer.state == 5 && aimLineVisible) {
         Vector3 touchWorld = Game.vec3;
         updateTouchPosition();
         Vector3 start = aimVector;
         float length = Camera.distance(start, touchWorld);
         if (length > 4.0F) {
            Vector3 direction = Game.tempVector;
            direction.x = touchWorld.x - start.x;
            direction.y = touchWorld.y - start.y;
            direction.z = 0.0F;
            float startX = start.x;
            float startY = start.y;
            float heading = Camera.heading();
            Matrix2 transform = Game.vecE;
            // Scaled to 4 wide and as long as the gap to the touch point, turned by heading and
            // placed at the start point.
            buildTransform(startX, startY, 0.0F, 0.0F, heading, 4.0F, length, transform);
            // color[1] to color[3] follow the selected unit's gravity bits: bit 2 with bit 512
            // gives 0.8, 0.8, 0; bit 2 alone gives 0.3, 0.3, 1; no bit 2 gives 1, 0, 0.
            // selectedUnit has to be set whenever the line shows.
            int flags = selectedUnit.stats.gravity;
            if ((flags & 2) > 0) {
               if ((flags & 512) > 0) {
                  aimRenderable.color[1] = 0.8F;
                  aimRenderable.color[2] = 0.8F;
                  aimRenderable.color[3] = 0.0F;
               } else {
                  aimRenderable.color[1] = 0.3F;
                  aimRenderable.color[2] = 0.3F;
                  aimRenderable.color[3] = 1.0F;
               }
            } else {
               aimRenderable.color[1] = 1.0F;
               aimRenderable.color[3] = 0.0F;
               aimRenderable.color[2] = 0.0F;
            }

            aimMesh.draw(transform);
         }
      }

      // Closes the pair opened at the start of the frame.
      Settings.setModelsVisible(true);
      ActionDispatcher.drawObjects(false);
   }

   /**
    * Draws the pieces of one layer: the transparent pass takes kind 1 pieces, the opaque pass
    * every other kind. Busy pieces are left to render; the ghost goes last in its layer, so it
    * lands over the units drawn in the same pass.
    */
   public static void renderLayer(boolean transparentOnly) {
      if (!transparentOnly) {
         // rotationScale advances 0.1 per second and wraps by subtracting 1, for example 0.98 + 0.05
         // becomes 0.03. It advances only in the opaque pass, so once per frame.
         float phase = Game.deltaTime * 0.1F + Piece.rotationScale;
         Piece.rotationScale = phase;
         if (phase > 1.0F) {
            Piece.rotationScale = phase - 1.0F;
         }

         // The mesh's version follows the wrapped value, which stays between 0 and 1.
         Game.mainMesh.version = Piece.rotationScale;
      }

      int size = units.size();

      for(int i = 0; i < size; ++i) {
         Piece unit = (Piece)units.get(i);
         if (!unit.busy) {
            int kind = unit.kind;
            if (kind == 1 && transparentOnly || kind != 1 && !transparentOnly) {
               unit.updateTransform();
               unit.tick();
            }
         }
      }

      Piece ghost = ghostUnit;
      if (ghost != null) {
         int kind = ghost.kind;
         if (kind == 1 && transparentOnly || kind != 1 && !transparentOnly) {
            ghost.updateTransform();
            ghostUnit.tick();
         }
      }

   }

   /**
    * Scrolls a row of pieces of moveKind between its two end pieces and returns the x offset
    * applied this frame, or 0. It acts only for two distinct non-null ends while currentMode is 0.
    * A touch on the row moves it with the drag; otherwise the row springs back until left is at
    * rightLimit - 4 or further right and right is at leftLimit + 4 or further left.
    */
   public static float pushBetweenUnits(Piece left, Piece right, float rightLimit, float leftLimit, int moveKind) {
      if (left != null && right != null && left != right && ActionDispatcher.currentMode == 0) {
         Vector3 leftPos = left.position;
         float leftX = leftPos.x;
         Vector3 rightPos = right.position;
         // A row narrow enough to fit is not moved. Example with panel cards at viewSize 50: ends
         // at 20.5 and 4.5 give 20.5 - 4.5 + 8.5 = 24.5, less than the 49 between the limits, so 0
         // is returned.
         if (!(leftX - rightPos.x + 8.0F + 0.5F < rightLimit - leftLimit)) {
            Vector3 touchWorld = Game.vec3;
            updateTouchPosition();
            float rightStop = rightLimit - 4.0F;
            float leftStop = 4.0F + leftLimit;
            // Speed is 1.8 view widths, 90 units per second at viewSize 50.
            float speed = viewSize * 1.8F;
            if (isTouching) {
               float touchX = touchWorld.x;
               if (touchX > leftLimit && touchX < rightLimit) {
                  float touchY = touchWorld.y;
                  float rowY = leftPos.y;
                  // The touch has to lie strictly between the limits in x and within 6.5 units of
                  // the left end's y.
                  if (touchY > rowY - 6.5F && touchY < rowY + 6.5F) {
                     float offset;
                     if (isDragging) {
                        // The drag is the whole distance since touch-down and is applied again on
                        // every frame, so holding a drag keeps the row moving at a speed set by
                        // its length. Example: a drag of 0.1 screen width at viewSize 50 moves 9
                        // units per frame.
                        float drag = (currentX - downX) / screenWidth;
                        if (!(drag < dragThreshold) || !(drag > -dragThreshold)) {
                           offset = drag * speed;
                        } else {
                           offset = 0.0F;
                        }
                     } else {
                        offset = 0.0F;
                     }

                     // damp the drag once the row is pulled past its limits
                     float currentLeftX;
                     // Dragging left while the left end is already past rightStop scales the
                     // offset by 2 minus the overshoot, floored at 0: under 1 unit past the factor
                     // is above 1, at 1 past it is 1, at 1.5 past the offset is halved, and from 2
                     // past the row stops.
                     if (offset < 0.0F && (currentLeftX = leftPos.x) < rightStop) {
                        float factor = 2.0F - (rightStop - currentLeftX);
                        if (factor < 0.0F) {
                           factor = 0.0F;
                        }

                        offset *= factor;
                     } else if (offset > 0.0F) {
                        float currentRightX = rightPos.x;
                        if (currentRightX > leftStop) {
                           float factor = 2.0F - (currentRightX - leftStop);
                           if (factor < 0.0F) {
                              factor = 0.0F;
                           }

                           offset *= factor;
                        }
                     }

                     // The touch case returns here, so no spring-back runs while the row is held.
                     moveUnitsOfType(moveKind, offset, 0.0F);
                     return offset;
                  }
               }
            }

            float currentLeftX = leftPos.x;
            if (currentLeftX < rightStop) {
               // Spring-back step of deltaTime * speed, cut so the end lands exactly on its stop.
               float step = Game.deltaTime * speed;
               if (currentLeftX + step > rightStop) {
                  step = rightStop - currentLeftX;
               }

               moveUnitsOfType(moveKind, step, 0.0F);
               return step;
            }

            // One spring-back runs per frame at most; the right end is checked only when the left
            // end is at or beyond its stop.
            float currentRightX = rightPos.x;
            if (currentRightX > leftStop) {
               float step = -Game.deltaTime * speed;
               if (currentRightX + step < leftStop) {
                  step = leftStop - currentRightX;
               }

               moveUnitsOfType(moveKind, step, 0.0F);
               return step;
            }
         }
      }

      return 0.0F;
   }

   /**
    * Formats a duration as up to two parts, taken in the order days, hours, minutes, seconds and
    * skipping zero parts, with the separator string between parts. Example: 3,661,000 ms gives 1
    * hour and 1 minute and stops, dropping the second; 90,061,000 ms gives 1 day and 1 hour.
    */
   public static String formatDuration(long durationMs, boolean includeZero) {
      String separator = " " + Game.activity.getString(2131623974) + " ";
      boolean hasContent = false;
      // only seconds
      boolean justSeconds = durationMs < 60000L;
      // Each larger unit is taken out of durationMs before the next smaller one is computed.
      long days = durationMs / 86400000L;
      String result = "";
      int count;
      if (days > 0L) {
         durationMs -= 86400000L * days;
         StringBuilder builder = new StringBuilder("").append(days).append(" ");
         result = StringResources.appendResource(Game.activity, 2131624059, builder);
         hasContent = true;
         count = 1;
      } else {
         count = 0;
      }

      long hours = durationMs / 3600000L;
      if (hours > 0L) {
         if (hasContent) {
            result = result + separator;
         }

         durationMs -= 3600000L * hours;
         StringBuilder builder = new StringBuilder().append(result).append(hours).append(" ");
         result = StringResources.appendResource(Game.activity, 2131624142, builder);
         ++count;
         hasContent = true;
      }

      // Days and hours already make two parts.
      if (count == 2) {
         return result;
      }

      long minutes = durationMs / 60000L;
      if (minutes > 0L) {
         if (hasContent) {
            result = result + separator;
         }

         durationMs -= minutes * 60000L;
         StringBuilder builder = new StringBuilder().append(result).append(minutes).append(" ");
         result = StringResources.appendResource(Game.activity, 2131624230, builder);
         ++count;
         hasContent = true;
      }

      // Seconds appear only when the whole duration is under a minute or includeZero is set.
      // Example: 61,000 ms without includeZero gives just the minute, with it the minute and 1
      // second; 0 ms gives a zero-second text.
      if (count != 2) {
         long seconds = durationMs / 1000L;
         if (seconds >= 0L && (justSeconds || includeZero)) {
            if (hasContent) {
               // a bigger unit is already shown, so a zero seconds part is left out
               if (seconds == 0L) {
                  return result;
               }

               result = result + separator;
            }

            StringBuilder builder = new StringBuilder().append(result).append(seconds).append(" ");
            return StringResources.appendResource(Game.activity, 2131624346, builder);
         }
      }

      return result;
   }

   /**
    * Maps the touch-down point into Game.vec3, with the screen center at 0 and y also scaled by
    * the aspect ratio. x grows toward the left edge: at viewSize 50 and width 1000, downX 0 gives
    * 25 and downX 1000 gives -25; y is positive toward the top. Callers read Game.vec3 after the
    * call.
    */
   public static void updateTouchPosition() {
      Vector3 touchWorld = Game.vec3;
      float relativeX = 0.5F - downX / screenWidth;
      float size = viewSize;
      touchWorld.x = relativeX * size;
      touchWorld.y = (0.5F - downY / screenHeight) * size * GameRenderer.aspectRatio;
   }

   /**
    * Writes into out a transform built from a scale of (sx, sy, 1), a rotation and a translation:
    * scale is multiplied by rotation, then that product by translation, in Matrix2.multiply's
    * order. The scratch matrices Game.vecA to vecD are overwritten, so out must be another matrix.
    */
   public static void buildTransform(float tx, float ty, float tz, float rx, float ry, float sx, float sy, Matrix2 out) {
      Matrix2 translation = Game.vecA;
      translation.setTranslation(tx, ty, tz);
      Matrix2 rotation = Game.vecB;
      // roll is fixed at 0, so its sine is 0 and its cosine 1. Every caller here passes rx 0,
      // which reduces the rotation to a turn by ry in the x-y plane: values 0 and 5 are cos ry,
      // value 4 is sin ry, value 1 is -sin ry and value 10 is 1.
      double roll = 0.0F;
      float cosRoll = (float)Math.cos(roll);
      float cosX = (float)Math.cos(rx);
      float cosY = (float)Math.cos(ry);
      float sinRoll = (float)Math.sin(roll);
      float sinX = (float)Math.sin(rx);
      float sinY = (float)Math.sin(ry);
      float[] values = (float[])rotation.values;
      values[0] = cosX * cosY;
      values[4] = cosX * sinY;
      values[8] = -sinX;
      values[12] = 0.0F;
      float sinRollSinX = sinRoll * sinX;
      values[1] = sinRollSinX * cosY - cosRoll * sinY;
      values[5] = cosRoll * cosY + sinRollSinX * sinY;
      values[9] = sinRoll * cosX;
      values[13] = 0.0F;
      float sinXCosRoll = sinX * cosRoll;
      values[2] = sinRoll * sinY + sinXCosRoll * cosY;
      values[6] = sinXCosRoll * sinY - sinRoll * cosY;
      values[10] = cosRoll * cosX;
      values[14] = 0.0F;
      values[3] = 0.0F;
      values[7] = 0.0F;
      values[11] = 0.0F;
      values[15] = 1.0F;
      Matrix2 scale = Game.vecC;
      scale.setScale(sx, sy, 1.0F);
      Matrix2 combined = Game.vecD;
      scale.multiply(rotation, combined);
      combined.multiply(translation, out);
   }

   /**
    * Sets out to the spawn point of a board cell: cells 1 to 3, 4 to 6 and 7 to 9 form rows at y
    * magnitudes 15.5, 9.8 and 4.1, and in each row the cells sit at x -7, 0 and 7. flipped chooses
    * the positive-y half. Example: cell 5 flipped gives (0, 9.8, 0); unflipped, (0, -9.8, 0).
    */
   public static void setSpawnOffset(int col, boolean flipped, Vector3 out) {
      if (flipped) {
         if (col < 4) {
            out.y = 15.499998F;
         } else if (col < 7) {
            out.y = 9.799999F;
         } else {
            out.y = 4.1F;
         }
      } else if (col < 4) {
         out.y = -15.499998F;
      } else if (col < 7) {
         out.y = -9.799999F;
      } else {
         out.y = -4.1F;
      }

      // Any cell outside 1, 4, 7 and 2, 5, 8 goes to x 7, out-of-range values included; cell 0
      // lands in the first row at x 7.
      if (col != 1 && col != 4 && col != 7) {
         if (col != 2 && col != 5 && col != 8) {
            out.x = 7.0F;
         } else {
            out.x = 0.0F;
         }
      } else {
         out.x = -7.0F;
      }

      out.z = 0.0F;
   }

   /**
    * Walks backward because finished bubbles are removed by index. A bubble's age is in
    * seconds; past limit the bubble is still updated once, then removed in the same pass.
    */
   public static void updateEffects() {
      for(int index = effects.size() - 1; index >= 0; --index) {
         Bubble bubble = (Bubble)effects.get(index);
         if ((bubble.age += Game.deltaTime) > bubble.limit) {
            bubble.finished = true;
         }

         int type = bubble.type;
         Vector3 pos = bubble.position;
         switch(ItemType.categoryOf(type)) {
         // Categories 0, 1 and 8 hand movement and drawing to Bubble.update and Bubble.draw; the
         // other categories build bubble.transform here for render.
         case 0:
         case 1:
            bubble.update(16.0F);
            bubble.draw(1.0F, 0.0F);
            break;
         case 2:
         case 3: {
            bubble.update(4.0F);
            if (type == 4) {
               // Type 4 spins the opposite way from the rest of its category. elapsed serves as
               // the spin angle here.
               bubble.elapsed -= Game.deltaTime * 8.0F;
            } else {
               bubble.elapsed = Game.deltaTime * 8.0F + bubble.elapsed;
            }

            // phase serves as both scale factors.
            float phase = bubble.phase;
            buildTransform(pos.x, pos.y, 1.0F, 0.0F, bubble.elapsed, phase, phase, bubble.transform);
            bubble.depth = 0.7F;
            break;
         }
         case 4:
            // depth swings between -1 and 1, about 3.2 times per second, and render writes it to
            // color[0], so the beam flickers.
            bubble.depth = (float)Math.sin(bubble.age * 20.0F);
            break;
         case 5: {
            bubble.update(4.0F);
            float angle = bubble.elapsed = Game.deltaTime * 8.0F + bubble.elapsed;
            // Same spin speed as categories 2 and 3, drawn at 1.2 times phase and at depth 0.5.
            float scale = bubble.phase * 1.2F;
            buildTransform(pos.x, pos.y, 1.0F, 0.0F, angle, scale, scale, bubble.transform);
            bubble.depth = 0.5F;
            break;
         }
         case 6:
         case 7: {
            // Grows from scale 1 by 0.5 per second while depth fades from 1 to 0 over the bubble's
            // limit. Example: with a limit of 2 seconds, at age 1 the scale is 1.5 and the depth
            // 0.5.
            float time = bubble.age;
            float scale = 0.5F * time + 1.0F;
            bubble.depth = 1.0F - time / bubble.limit;
            buildTransform(pos.x, pos.y, 1.0F, 0.0F, 0.0F, scale, scale, bubble.transform);
            break;
         }
         case 8:
            bubble.update(5.0F);
            bubble.draw(4.0F, -2.6F);
            break;
         case 9: {
            // Bobs between 3 and 9 units above the position, at 5 radians per second.
            float bob = (float)Math.sin(bubble.age * 5.0F) * 3.0F + 6.0F;
            buildTransform(pos.x, pos.y + bob, pos.z, 0.0F, 0.0F, 0.65F, 1.2F, bubble.transform);
            bubble.depth = 1.0F;
            break;
         }
         case 10: {
            float bob = (float)Math.sin(bubble.age * 5.0F) * 3.0F + 6.0F;
            // Mirror of category 9: below the position, with a negative y scale so the image is
            // flipped.
            buildTransform(pos.x, pos.y - bob, pos.z, 0.0F, 0.0F, 0.65F, -1.2F, bubble.transform);
            bubble.depth = 1.0F;
            break;
         }
         case 11: {
            // Smaller and lower variant: between 3.5 and 6.5 units above, at a scale of 0.4 by
            // 0.8.
            float bob = (float)Math.sin(bubble.age * 5.0F) * 1.5F + 5.0F;
            buildTransform(pos.x, pos.y + bob, pos.z, 0.0F, 0.0F, 0.4F, 0.8F, bubble.transform);
            bubble.depth = 1.0F;
            break;
         }
         case 12: {
            // falls onto the origin, travels to the position, rises and starts over
            int state = bubble.value;
            Vector3 origin = bubble.origin;
            Vector3 target = bubble.target;
            if (state == 1) {
               // Falls at 25 units per second and snaps onto origin.y when it passes it.
               float y = target.y -= Game.deltaTime * 25.0F;
               float originY = origin.y;
               if (y < originY) {
                  target.y = originY;
                  bubble.value = 2;
                  bubble.icon = ResourceCache.loadCached(2131558614);
               }
            } else if (state == 2) {
               // The direction runs from origin to the position and is recomputed each frame;
               // target moves along it at 13 units per second until it is within 1.3 of the
               // position.
               float dx = pos.x - origin.x;
               float dy = pos.y - origin.y;
               float dist = (float)Math.sqrt(dy * dy + dx * dx);
               float delta = Game.deltaTime;
               float newX = target.x = dx / dist * delta * 13.0F + target.x;
               float newY = target.y = delta * (dy / dist) * 13.0F + target.y;
               float restX = pos.x - newX;
               float restY = pos.y - newY;
               if ((float)Math.sqrt(restY * restY + restX * restX) < 1.3000001F) {
                  bubble.value = 3;
                  bubble.elapsed = 0.0F;
               }
            } else if (state == 3) {
               // elapsed is reused as a timer: 0.2 s here and 0.3 s in state 5, before the cycle
               // restarts 15 units above origin.
               if ((bubble.elapsed += Game.deltaTime) > 0.2F) {
                  bubble.icon = ResourceCache.loadCached(2131558615);
                  bubble.value = 4;
               }
            } else if (state == 4) {
               // Rises at 25 units per second until more than 1 unit above the position.
               if ((target.y = Game.deltaTime * 25.0F + target.y) > pos.y + 1.0F) {
                  bubble.elapsed = 0.0F;
                  bubble.value = 5;
               }
            } else if (state == 5 && (bubble.elapsed += Game.deltaTime) > 0.3F) {
               target.copyFrom(origin);
               target.y += 15.0F;
               bubble.value = 1;
            }

            // Every stage draws at target, not at the bubble's position.
            buildTransform(target.x, target.y, pos.z, 0.0F, 0.0F, 0.65F, 1.2F, bubble.transform);
            bubble.depth = 1.0F;
            break;
         }
         default:
            break;
         }

         // Finished bubbles give back their image texture before removal; icons are not released
         // here.
         if (bubble.finished) {
            Texture image = bubble.image;
            if (image != null) {
               TextureRegistry.release(image);
               bubble.image = null;
            }

            effects.remove(index);
         }
      }

   }

   /**
    * Starts a ghost from a drag, or moves the current ghost with the touch; update calls it in
    * state 6 on screen 64. A drag on the selected panel card lifts a new piece off it, and a drag
    * on the selected board unit takes that unit back off the board.
    */
   public static void trySpawnGhost() {
      if (isTouching && isDragging) {
         Vector3 touchWorld = Game.vec3;
         updateTouchPosition();
         Piece ghost = ghostUnit;
         if (ghost == null) {
            if (selectedUnit != null) {
               Piece unit = findUnitAtTouch();
               if (unit != null) {
                  // Panel card (kind 4) case.
                  int kind = unit.kind;
                  if (kind == 4) {
                     int freeSlots = 0;

                     for(int i = 0; i < 9; ++i) {
                        if (slots[i].weight == 0) {
                           ++freeSlots;
                        }
                     }

                     // A card lifts only when some slot is free, the tutorial is off or past step
                     // 47, the drag goes mostly toward larger screen y and by more than 1% of the
                     // screen width, the card is the selected unit, and its level is above 0.
                     if (freeSlots > 0 && (!Settings.tutorialActive || Settings.tutorialStep > 47) && currentY - downY > Math.abs(currentX - downX) && (currentY - downY) / screenWidth > 0.01F && unit == selectedUnit && unit.level > 0) {
                        Layout stats = unit.stats;
                        int typeId = unit.typeId;
                        int category;
                        // A card with any of gravity bits 0x7000, a paddingLeft of 32 or 8, or
                        // typeId 135 may be on the board only once; a second copy shows a message
                        // instead.
                        if (((stats.gravity & 0x7000) > 0 || (category = stats.paddingLeft) == 32 || category == 8 || typeId == 135) && countUnitsOfKind(typeId) > 0) {
                           ActionDispatcher.showEntry(13, 2.5F, Game.activity.getString(2131624250), -43691, 8);
                           return;
                        }

                        // Bit 0x4000 allows at most two board units carrying it: with two already
                        // placed, count is 2 and the drag is refused.
                        if ((stats.gravity & 0x4000) > 0) {
                           int size = units.size();
                           int count = 0;

                           for(int i = 0; i < size; ++i) {
                              Piece other = (Piece)units.get(i);
                              if (other.kind == 1 && (other.stats.gravity & 0x4000) > 0) {
                                 ++count;
                              }
                           }

                           if (count > 1) {
                              ActionDispatcher.showEntry(66, 2.5F, Game.activity.getString(2131624251), -43691, 8);
                              return;
                           }
                        }

                        // The ghost needs a slot that is free and accepts the card's paddingLeft;
                        // it is a kind 1 copy lifted to z 5. The card count is not lowered here;
                        // handleDrop lowers it when the ghost is placed.
                        for(int i = 0; i < 9; ++i) {
                           Slot slot = slots[i];
                           if (slot.weight == 0 && Layout.isAcceptable(unit.stats.paddingLeft, slot.style)) {
                              Piece source = selectedUnit;
                              ghostUnit = new Piece(source.typeId, 1, 1, source.stats);
                              ghostUnit.position.copyFrom(selectedUnit.position);
                              ghostUnit.position.z = 5.0F;
                              Settings.playSoundOnce(Settings.pickUpSound);
                              return;
                           }
                        }

                        // No free slot accepts the card: a message is shown and no ghost is made.
                        ActionDispatcher.showEntry(12, 2.5F, Game.activity.getString(2131624249), -43691, 8);
                        return;
                     }

                     return;
                  }

                  // A board unit lifts on a drag of more than 1% of the screen width along either
                  // axis, provided it is the selected unit.
                  if (kind == 1 && (Math.abs(currentY - downY) / screenWidth > 0.01F || Math.abs(currentX - downX) / screenWidth > 0.01F) && unit == selectedUnit) {
                     Settings.playSoundOnce(Settings.pickUpSound);
                     Piece source = selectedUnit;
                     ghostUnit = new Piece(source.typeId, 1, 1, source.stats);
                     ghostUnit.position.copyFrom(selectedUnit.position);
                     Piece newGhost = ghostUnit;
                     newGhost.position.z = 5.0F;
                     // The unit goes back to hand: its card count rises by one, panel levels are
                     // refreshed, and the board piece is removed, which also frees its slot.
                     BillingState pack = GameClient.findCard(newGhost.typeId, true);
                     if (pack != null) {
                        ++pack.count;
                     }

                     refreshSpriteIds();
                     removeUnit(unit);
                     return;
                  }
               }
            }
         } else if (ghost.kind == 1) {
            Vector3 pos = ghost.position;
            pos.x = touchWorld.x;
            pos.y = touchWorld.y;
         }
      }

   }

   /**
    * Returns the piece at cell colorSlot on teamId's side, creating it when none exists. A piece
    * there of another typeId is removed and replaced. A reused piece keeps its current stats;
    * rebuildUnits copies the new stats in afterwards.
    */
   public static Piece spawnUnit(int unitCode, int teamId, int colorSlot, Layout stats) {
      Piece unit = findUnitByCode(colorSlot, PlayerTurns.isOwnedBy(teamId));
      if (unit != null && unit.typeId != unitCode) {
         removeUnit(unit);
         unit = null;
      }

      if (unit == null) {
         unit = new Piece(unitCode, 1, 1, stats);
         // isSelected records the owning side, which findUnitByCode matches on and setSpawnOffset
         // uses to pick the half.
         boolean owned = unit.isSelected = PlayerTurns.isOwnedBy(teamId);
         unit.colorIndex = colorSlot;
         unit.wobbleA = 0.0F;
         setSpawnOffset(colorSlot, owned, unit.position);
         units.add(unit);
      }

      return unit;
   }

   /**
    * Lays out the cards matching paddingLeft in a row at y = -12, starting from x = (viewSize -
    * 8)/2 - 0.5 and moving 8 units left each time: 20.5, 12.5, 4.5 at viewSize 50. firstPanelCard is
    * the first, rightmost card. With a single card, lastPanelCard keeps its old value, which
    * clearHudUnits resets to null.
    */
   public static void spawnPanelUnits(int paddingLeft) {
      float offsetX = (viewSize - 8.0F) * 0.5F - 0.5F;
      ArrayList list;
      if (ActionDispatcher.currentScreen == 262144) {
         list = GameClient.cardPool;
      } else {
         list = GameClient.cardList;
      }

      int size = list.size();
      int count = 0;

      for(int i = 0; i < size; ++i) {
         BillingState pack = (BillingState)list.get(i);
         Layout stats = pack.stats;
         if (stats.paddingLeft == paddingLeft) {
            // Panel pieces are kind 4 and start with a level equal to the card count.
            Piece unit = new Piece(pack.typeId, 4, pack.count, stats);
            unit.isSelected = false;
            unit.position.set(offsetX, -12.0F, 0.0F);
            units.add(unit);
            ++count;
            if (count == 1) {
               firstPanelCard = unit;
            } else {
               lastPanelCard = unit;
            }

            offsetX -= 8.0F;
         }
      }

   }

   /**
    * Creates a sprite with defaultShader, the given texture in slot 0 replacing any texture
    * already there, and color entries 0 to 3 all set to 1.
    */
   public static Sprite createRenderable(Texture texture) {
      Sprite sprite = new Sprite();
      sprite.shader = defaultShader;
      ArrayList textures = sprite.textures;
      if (textures.size() >= 0) {
         if (textures.size() > 0) {
            textures.set(0, texture);
         } else {
            textures.add(0, texture);
         }
      }

      float[] color = sprite.color;
      color[0] = 1.0F;
      color[1] = 1.0F;
      color[2] = 1.0F;
      color[3] = 1.0F;
      return sprite;
   }

   /**
    * Removes every panel card (kind 4), walking backward so removals skip no entry, and resets
    * both row ends.
    */
   public static void clearHudUnits() {
      lastPanelCard = null;
      firstPanelCard = null;

      for(int i = units.size() - 1; i >= 0; --i) {
         Piece p = (Piece)units.get(i);
         if (p.kind == 4) {
            p.releaseTextures();
            units.remove(i);
         }
      }

   }

   /**
    * Decodes an event target code: bit 16 selects the right slot's player and the rest is the
    * cell. Example: 21 is cell 5 on the right player's side; 5 is cell 5 on the left player's
    * side.
    */
   public static Piece findUnitByFlags(int idx) {
      int owner;
      if ((idx & 16) > 0) {
         owner = PlayerTurns.rightSlot.playerId;
         idx -= 16;
      } else {
         owner = PlayerTurns.leftSlot.playerId;
      }

      return findUnitByCode(idx, PlayerTurns.isOwnedBy(owner));
   }

   /**
    * Returns the first piece of any kind on the given side whose colorIndex equals code, or null.
    */
   public static Piece findUnitByCode(int code, boolean side) {
      int count = units.size();

      for(int i = 0; i < count; ++i) {
         Piece unit = (Piece)units.get(i);
         if (unit.isSelected == side && unit.colorIndex == code) {
            return unit;
         }
      }

      return null;
   }

   /**
    * Matches typeId, not the kind field: returns the first piece whose typeId equals the argument,
    * or null.
    */
   public static Piece findUnitByKind(int kind) {
      int count = units.size();

      for(int i = 0; i < count; ++i) {
         Piece unit = (Piece)units.get(i);
         if (unit.typeId == kind) {
            return unit;
         }
      }

      return null;
   }

   /**
    * Returns the first piece whose box holds the point in Game.vec3, which this method reads but
    * does not refresh; callers wanting a fresh point call updateTouchPosition first. Only pieces
    * with paddingBottom above 0 or typeId below 10 can be hit.
    */
   public static Piece findUnitAtTouch() {
      Vector3 touchWorld = Game.vec3;
      int size = units.size();

      for(int i = 0; i < size; ++i) {
         Piece p = (Piece)units.get(i);
         if (p.stats.paddingBottom > 0 || p.typeId < 10) {
            // The category of the piece's kind sets the box: category 0 is a square of half-size
            // 2.5 * scale, categories 1 to 4 a box of half-sizes 4 and 6.5 times scale, and other
            // categories cannot be hit. The bounds are strict, so a touch exactly on an edge
            // misses.
            int category = ItemType.categoryOf(p.kind);
            float halfX;
            float halfY;
            if (category != 0) {
               if (category != 1 && category != 2 && category != 3 && category != 4) {
                  continue;
               }

               float scale = p.scale;
               halfX = 4.0F * scale;
               halfY = scale * 6.5F;
            } else {
               halfX = p.scale * 2.5F;
               halfY = halfX;
            }

            Vector3 pos = p.position;
            float x = pos.x;
            float touchX = touchWorld.x;
            if (x - halfX < touchX && x + halfX > touchX) {
               float y = pos.y;
               float touchY = touchWorld.y;
               if (y - halfY < touchY && y + halfY > touchY) {
                  return p;
               }
            }
         }
      }

      return null;
   }

   /**
    * Builds the battle screen: clears the scene, sets state 5, matches units to PlayerTurns.slots,
    * loads unit sounds, and adds the HUD sprites and both player rows. In a tutorial the left
    * player moves first and the first event waits 2 seconds; waveTimer starts at -2 and the camera
    * target angle is 3.2.
    */
   public static void resetBattle() {
      ActionDispatcher.clearScene();
      GameClient.pendingChat = "";
      GameClient.actionParam = "";
      GameRenderer.state = 5;
      if (isTutorial) {
         PlayerTurns.currentId = PlayerTurns.leftSlot.playerId;
      }

      isAltMode = PlayerTurns.isMoving();
      timeoutSent = false;
      // rebuildUnits runs before the sound loop, so the loop sees this battle's units.
      rebuildUnits();
      if (Settings.soundEnabled && Settings.soundPool != null) {
         int size = units.size();

         for(int i = 0; i < size; ++i) {
            Piece p = (Piece)units.get(i);
            if (p.kind == 1) {
               int typeId = p.typeId;
               if (typeId == 518) {
                  // -1 marks a sound not yet loaded; each is loaded once through SoundPool.load
                  // with priority 1 and its id kept.
                  if (Settings.unitSound518 == -1) {
                     Settings.unitSound518 = Settings.soundPool.load(Game.activity, 2131558468, 1);
                  }
               } else if (typeId == 520) {
                  if (Settings.unitSound520 == -1) {
                     Settings.unitSound520 = Settings.soundPool.load(Game.activity, 2131558502, 1);
                  }
               } else if (typeId == 2005) {
                  if (Settings.unitSound2005 == -1) {
                     Settings.unitSound2005 = Settings.soundPool.load(Game.activity, 2131558477, 1);
                  }
               } else if (typeId == 2302 && Settings.unitSound2302 == -1) {
                  Settings.unitSound2302 = Settings.soundPool.load(Game.activity, 2131558478, 1);
               }
            }
         }
      }

      ActionDispatcher.addSprite(0.05F, 0.2F, 0.44F, 0.0F, -2.5F, 32, 0, createRenderable(TextureRegistry.createFromResource(2131558546)), true);
      ActionDispatcher.refreshStatusTexture();
      ActionDispatcher.statusButton = ActionDispatcher.addSprite(0.11F, 0.11F, 0.44F, 0.0F, -3.0F, 32, 100, ActionDispatcher.statusLabel, false);
      // The timer label is drawn from 12000 ms before its sprite is added.
      ActionDispatcher.refreshTimerTexture(12000L);
      ActionDispatcher.timerRedrawCountdown = 0.0F;
      ActionDispatcher.timerWarning = ActionDispatcher.addSprite(0.22F, 0.11F, -0.44F, 0.0F, -3.0F, 32, 0, ActionDispatcher.timerLabel, false);
      ActionDispatcher.timerWarning.visible = false;
      if (isTutorial) {
         ActionDispatcher.addSprite(0.11F, 0.11F, -0.42F, -0.02F, -3.0F, 32, 68, createRenderable(TextureRegistry.createFromResource(2131558558)), true);
      }

      // Row width steps with the aspect ratio: below 1.6 it is 0.6, below 1.7 it is 0.7, else 0.9;
      // height is one eighth of the width and the two rows sit at plus and minus (aspect - height)
      // / 2. Example: aspect 1.5 gives width 0.6, height 0.075 and rows at plus and minus 0.7125.
      float aspect = GameRenderer.aspectRatio;
      float rowWidth;
      if (aspect < 1.6F) {
         rowWidth = 0.6F;
      } else if (aspect < 1.7F) {
         rowWidth = 0.7F;
      } else {
         rowWidth = 0.9F;
      }

      float rowHeight = rowWidth / 8.0F;
      float rowOffset = (aspect - rowHeight) * 0.5F;
      // pickSlot(false) fills the bottom row, kept in ownRowSprite; pickSlot(true) fills the top
      // row.
      ItemInfo slot = PlayerTurns.pickSlot(false);
      Sprite ownRow = ActionDispatcher.ownRowSprite = ActionDispatcher.renderRow(null, slot.name, slot.value, slot.count, PlayerTurns.counter, true);
      float bottom = -rowOffset;
      ActionDispatcher.addButton(rowWidth, rowHeight, 0.0F, bottom, -26.0F, 32, 0, ownRow, true);
      float hintX = -0.38F;
      // The extra button appears only when the own slot holds playerState.playerId, bit 64 of
      // battleFlags is clear, and no tutorial runs. It pushes the hint button right to -0.26.
      if (slot.playerId == playerState.playerId && (PlayerTurns.battleFlags & 64) == 0 && !isTutorial) {
         ActionDispatcher.addButton(0.1F, 0.1F, -0.38F, bottom, -26.5F, 32, 39, createRenderable(TextureRegistry.createFromResource(2131558553)), true);
         hintX = -0.26F;
      }

      // The button at hintX is left out while a tutorial runs.
      if (!Settings.tutorialActive) {
         ActionDispatcher.addButton(0.1F, 0.1F, hintX, bottom, -26.5F, 32, 38, ActionDispatcher.settingsIcon, false);
      }

      slot = PlayerTurns.pickSlot(true);
      ActionDispatcher.addButton(rowWidth, rowHeight, 0.0F, rowOffset, -26.0F, 32, 0, ActionDispatcher.renderRow(null, slot.name, slot.value, slot.count, 0, false), true);
      if (isTutorial) {
         spawnCooldown = 2.0F;
      }

      waveTimer = -2.0F;
      Settings.setTargetAngle(3.2F);
   }

   /**
    * Looks in cardPool when currentScreen is 262144 and in cardList otherwise, the same choice
    * spawnPanelUnits makes.
    */
   public static boolean hasCardOfClass(int paddingLeft) {
      ArrayList list;
      if (ActionDispatcher.currentScreen == 262144) {
         list = GameClient.cardPool;
      } else {
         list = GameClient.cardList;
      }

      int size = list.size();

      for(int i = 0; i < size; ++i) {
         if (((BillingState)list.get(i)).stats.paddingLeft == paddingLeft) {
            return true;
         }
      }

      return false;
   }

   /**
    * Creates the nine slots and loads the aim and highlight models. It has to run before render,
    * update and the touch handlers, which read slots[i] fields directly.
    */
   public static void initSlots() {
      int i = 0;

      while(i < 9) {
         Slot slot = new Slot();
         slot.weight = 0;
         slot.viewRef = new Vector3();
         slot.state = null;
         slots[i] = slot;
         // i is raised before style is set, so slot i gets style i + 1, the numbering that render
         // and trySpawnGhost pass to Layout.isAcceptable.
         ++i;
         slot.style = i;
      }

      int frame = Game.frameCount;
      dropNormals();
      aimMesh = new Model();
      aimMesh.load(Game.openResource(2131558400));
      // renderItems is reused: it holds the aim sprite for aimMesh, then the highlight sprite for
      // targetMesh.
      Sprite[] items = renderItems;
      items[0] = aimRenderable = createRenderable(ResourceCache.loadCached(2131558525));
      aimMesh.assignMaterials(items);
      targetMesh = new Model();
      targetMesh.load(Game.openResource(2131558748));
      items[0] = createRenderable(ResourceCache.loadCached(2131558567));
      targetMesh.assignMaterials(items);
   }

   /**
    * Advances one frame of battle logic in a fixed order: camera sway, camera state, server
    * polling and event playback, unit states and off-board removal, panel scrolling, hold pickup,
    * effects, the dispatcher, then drag spawning. Event playback sits in a labelled block that is
    * left early whenever an effect or unit is still busy.
    */
   public static void update() {
      ArrayList events = waveEvents;
      Vector3 up = upVector;
      if (isSwaying) {
         float delta = Game.deltaTime;
         float phase = swayPhase = swayRate * delta + swayPhase;
         float amplitude = swayAmplitude;
         // Example: an amplitude of 1 with damping 2 and a deltaTime of 0.02 becomes 0.96 on this
         // frame.
         if ((swayAmplitude = amplitude - delta * amplitude * swayDamping) < 0.05F) {
            swayAmplitude = 0.0F;
            isSwaying = false;
         }

         float offset = swayAmplitude * (float)Math.sin(phase);
         // swayOffset is written only while swaying, but it is handed to camera.updatePose every
         // frame, so it must be assigned before update runs.
         Vector3 sway = swayOffset;
         sway.y = up.y * offset;
         sway.x = up.x * offset;
      }

      camera.updatePose(swayOffset);
      // Camera states by category: 2 turns the angle toward targetAngle, 3 opens the doors, 4
      // closes them and then runs cameraAction.
      int cameraState = ItemType.categoryOf(Settings.cameraState);
      if (cameraState == 2) {
         float targetAngle = Settings.targetAngle;
         float angle = Settings.cameraAngle;
         // Turns by 2.5 per second toward targetAngle; on reaching it the angle is clamped, a
         // sound plays and state 4 begins.
         if (targetAngle < angle) {
            float next = Settings.cameraAngle = angle - Game.deltaTime * 2.5F;
            float limit = Settings.targetAngle;
            if (next < limit) {
               Settings.cameraAngle = limit;
               Settings.playSoundOnce(Settings.cameraActionSound);
               Settings.cameraState = 4;
            }
         } else {
            float next = Settings.cameraAngle = Game.deltaTime * 2.5F + angle;
            float limit = Settings.targetAngle;
            if (next > limit) {
               Settings.cameraAngle = limit;
               Settings.playSoundOnce(Settings.cameraActionSound);
               Settings.cameraState = 4;
            }
         }

         Settings.updateCamera(0.0F);
      } else if (cameraState == 3) {
         float elapsed = Settings.cameraTime;
         // cameraTime rises by 12 per second up to 10, then state 2 starts. The prompts below are
         // checked only on the frame the doors finish opening.
         if ((Settings.cameraTime = Game.deltaTime * 12.0F + elapsed) > 10.0F) {
            Settings.cameraTime = 10.0F;
            Settings.cameraState = 2;
            // Outside tutorials in state 5, battleKind chooses which profile counter picks the
            // prompt.
            if (GameRenderer.state == 5 && !isTutorial) {
               int tick = ActionDispatcher.battleKind;
               if (tick == 2) {
                  int phase = playerState.phase;
                  if (phase == 1) {
                     Settings.startTutorial(61);
                     Settings.advanceTutorial(null);
                  } else if (phase == 3) {
                     Settings.startTutorial(85);
                     Settings.advanceTutorial(null);
                  } else if (phase == 5) {
                     Settings.showIcon(512, 2);
                     Settings.showMessage(Game.activity.getString(2131624343));
                  }
               } else if (tick == 3) {
                  GameProfile profile = playerState;
                  int progress = profile.wins;
                  if (progress == 2) {
                     Settings.showIcon(502, 2);
                     Settings.showMessage(Game.activity.getString(2131624360));
                  } else if (progress == 8 && (profile.stage & 1) == 0) {
                     Settings.showIcon(526, 2);
                     Settings.showMessage(Game.activity.getString(2131624490));
                  }
               } else if (tick == 4) {
                  int progress = playerState.losses;
                  if (progress == 2) {
                     Settings.showIcon(1019, 2);
                     Settings.showMessage(Game.activity.getString(2131624003));
                  } else if (progress == 4) {
                     Settings.showIcon(537, 2);
                     Settings.showMessage(Game.activity.getString(2131623980));
                  } else if (progress == 6) {
                     Settings.showIcon(2302, 2);
                     Settings.showMessage(Game.activity.getString(2131624069));
                  } else if (progress == 8) {
                     Settings.showIcon(2006, 2);
                     Settings.showMessage(Game.activity.getString(2131624488));
                  }
               } else if (tick == 5) {
                  int hits = playerState.hits;
                  if (hits == 1) {
                     Settings.showIcon(514, 2);
                     Settings.showMessage(Game.activity.getString(2131624007));
                  } else if (hits == 10 || hits == 71) {
                     Settings.showIcon(514, 2);
                     Settings.showMessage(Game.activity.getString(2131624008));
                  }
               }
            } else {
               // Otherwise each screen starts its tutorial from the profile's phase, its enabled
               // flag or oneTimeFlags.
               int column = ActionDispatcher.currentScreen;
               if (column == 64) {
                  GameProfile profile = playerState;
                  if (!profile.enabled || profile.phase < 2) {
                     Settings.startTutorial(44);
                     Settings.advanceTutorial(null);
                  }
               } else if (column == 256) {
                  if (Settings.tutorialActive && playerState.phase < 3) {
                     Settings.startTutorial(83);
                     Settings.advanceTutorial(null);
                  }
               } else if (column == 512) {
                  if (!playerState.enabled) {
                     Settings.startTutorial(11);
                     Settings.advanceTutorial(null);
                  }
               } else if (column == 262144) {
                  GameProfile profile = playerState;
                  int flags = profile.oneTimeFlags;
                  // Bit 16 of profile.oneTimeFlags records that this prompt was shown. It is saved to
                  // file at once, so the prompt appears only once.
                  if ((flags & 16) == 0) {
                     profile.oneTimeFlags = flags | 16;
                     profile.saveToFile();
                     Settings.startTutorial(100);
                     Settings.advanceTutorial(null);
                  }
               }
            }
         }

         // The doors move apart by cameraTime each way and the camera value follows at 1.5 times
         // it, so 15 when fully open.
         Settings.leftDoorNode.local.setTranslation(Settings.cameraTime, 0.0F, 0.0F);
         Settings.rightDoorNode.local.setTranslation(-Settings.cameraTime, 0.0F, 0.0F);
         Settings.updateCamera(Settings.cameraTime * 1.5F);
      } else if (cameraState == 4) {
         // cameraTime falls by 12 per second. The first time it reaches 0 while cameraAtRest is
         // clear, only cameraAtRest is set; on the next frame it drops below 0 again and the
         // action runs.
         if ((Settings.cameraTime -= Game.deltaTime * 12.0F) < 0.0F) {
            Settings.cameraTime = 0.0F;
            if (Settings.cameraAtRest) {
               // Actions 1, 5, 6, 8, 9, 12 and 13 set state 1 here; the others do not change it
               // here. Actions 10 and 14 fall back to 11 and 15 with a message when their list is
               // empty.
               switch(Settings.cameraAction) {
               case 1:
                  ActionDispatcher.clearScene();
                  Settings.cameraState = 1;
                  ActionDispatcher.buildScreen(16);
                  break;
               case 2:
                  ActionDispatcher.clearScene();
                  Settings.setTargetAngle(3.6F);
                  ActionDispatcher.buildScreen(512);
                  break;
               case 3:
                  ActionDispatcher.clearScene();
                  Settings.setTargetAngle(0.8F);
                  ActionDispatcher.buildScreen(256);
                  break;
               case 4: {
                  ActionDispatcher.clearScene();
                  Settings.setTargetAngle(2.8F);
                  ArrayList cards = GameClient.cardList;
                  int size = cards.size();

                  for(int i = 0; i < size; ++i) {
                     BillingState pack = (BillingState)cards.get(i);
                     // Stage 4 refills every card to its full count before the mode is applied.
                     pack.count = pack.maxCount;
                  }

                  ActionDispatcher.buildScreen(64);
                  break;
               }
               case 5:
                  ActionDispatcher.clearScene();
                  Settings.cameraState = 1;
                  ActionDispatcher.buildScreen(128);
                  break;
               case 6:
                  ActionDispatcher.clearScene();
                  Settings.cameraState = 1;
                  ActionDispatcher.buildScreen(2048);
                  break;
               case 7:
                  // Action 7 starts a battle through resetBattle.
                  resetBattle();
                  break;
               case 8:
                  GameClient.requestIfStale(14);
                  Settings.cameraState = 1;
                  break;
               case 9:
                  ActionDispatcher.clearScene();
                  Settings.cameraState = 1;
                  ActionDispatcher.buildScreen(16384);
                  break;
               case 10:
                  if (GameClient.leagueEntriesA.size() == 0) {
                     Settings.startCameraAction(11);
                     ActionDispatcher.showEntry(7, 3.0F, Game.activity.getString(2131624244), -65536, 8);
                     Settings.setTargetAngle(0.4F);
                     break;
                  }

                  ActionDispatcher.clearScene();
                  Settings.setTargetAngle(4.0F);
                  ActionDispatcher.buildScreen(32768);
                  break;
               case 11:
                  ActionDispatcher.clearScene();
                  ActionDispatcher.buildScreen(1024);
                  Settings.setTargetAngle(0.4F);
                  break;
               case 12: {
                  // Action 12 also releases the cached images and removes the buttons matching
                  // flags 44, then sets currentScreen to 0 without building a screen.
                  int size = units.size();

                  for(int i = 0; i < size; ++i) {
                     ((Piece)units.get(i)).releaseTextures();
                  }

                  units.clear();
                  clearGhostUnit();
                  ArrayList entries = ResourceCache.keyedEntries;
                  int entryCount = entries.size();

                  for(int i = 0; i < entryCount; ++i) {
                     ((ImageEntry)entries.get(i)).image.release();
                  }

                  entries.clear();
                  ActionDispatcher.removeButtonsByFlags(44);
                  // A currentMode of -1 is kept; any other mode goes back to 0.
                  if (ActionDispatcher.currentMode != -1) {
                     ActionDispatcher.currentMode = 0;
                  }

                  ActionDispatcher.currentScreen = 0;
                  Settings.cameraState = 1;
                  break;
               }
               case 13:
                  ActionDispatcher.clearScene();
                  Settings.cameraState = 1;
                  ActionDispatcher.buildScreen(1048576);
                  break;
               case 14:
                  if (GameClient.pointsEntries.size() == 0) {
                     Settings.startCameraAction(15);
                     ActionDispatcher.showEntry(7, 3.0F, Game.activity.getString(2131624244), -65536, 8);
                     Settings.setTargetAngle(4.4F);
                     break;
                  }

                  ActionDispatcher.clearScene();
                  Settings.setTargetAngle(4.0F);
                  ActionDispatcher.buildScreen(2097152);
                  break;
               case 15:
                  ActionDispatcher.clearScene();
                  ActionDispatcher.buildScreen(131072);
                  Settings.setTargetAngle(4.4F);
                  break;
               default:
                  break;
               }
            } else {
               Settings.cameraAtRest = true;
            }
         }

         Settings.leftDoorNode.local.setTranslation(Settings.cameraTime, 0.0F, 0.0F);
         Settings.rightDoorNode.local.setTranslation(-Settings.cameraTime, 0.0F, 0.0F);
         Settings.updateCamera(Settings.cameraTime * 1.5F);
      }

      waveProcessing: {
         if (GameRenderer.state == 5) {
            // Server polling runs only while every queued event has been played (playedEvents at or
            // past the size) and currentMode is not -1.
            if (!isTutorial && GameClient.playedEvents >= events.size() && ActionDispatcher.currentMode != -1) {
               // Active turns poll every extraY seconds, others every extraZ.
               boolean active = PlayerTurns.isActive();
               float interval;
               if (active) {
                  interval = Settings.extraY;
               } else {
                  interval = Settings.extraZ;
               }

               // The interval is halved while active if either slot's playerId is 0. For example,
               // extraY 4 gives 2 s.
               float limit = active && (PlayerTurns.leftSlot.playerId == 0 || PlayerTurns.rightSlot.playerId == 0) ? interval * 0.5F : interval;
               // A poll is sent only while no response is awaited; the timer resets on each poll.
               if ((waveTimer += Game.deltaTime) > limit && !GameClient.waitingForResponse) {
                  waveTimer = 0.0F;
                  if (active) {
                     if (!isAltMode && !GameClient.isIdle()) {
                        GameClient.requestIfStale(4);
                     } else {
                        GameClient.requestIfStale(5);
                     }
                  } else {
                     GameClient.requestIfStale(11);
                  }
               }
            }

            // playedEvents indexes the next event to play. Events are held back while GameClient is
            // busy, and during the tutorial until playbackRunning is set.
            if ((!isTutorial || playbackRunning) && !GameClient.waitingForResponse && GameClient.playedEvents < events.size()) {
               int effectCount = effects.size();

               // wait until blocking effects are gone and all units are idle
               for(int i = 0; i < effectCount; ++i) {
                  int category = ItemType.categoryOf(((Bubble)effects.get(i)).type);
                  // Categories 0, 1, 4, 5, 7 and 8 hold back the next event; the other categories,
                  // such as the bobbing markers, do not.
                  if (category == 0 || category == 1 || category == 4 || category == 5 || category == 7 || category == 8) {
                     break waveProcessing;
                  }
               }

               int unitCount = units.size();

               for(int i = 0; i < unitCount; ++i) {
                  // Every piece in units, whatever its kind, must be in state 1.
                  if (((Piece)units.get(i)).state != 1) {
                     break waveProcessing;
                  }
               }

               // The cooldown drains only on frames that get this far, so time spent waiting on
               // effects or units does not count.
               if (!((spawnCooldown -= Game.deltaTime) > 0.0F)) {
                  BattleEvent event = (BattleEvent)events.get(GameClient.playedEvents);
                  eventRemoved: {
                     eventDone: {
                        // Type 11 skips straight to the battle end code.
                        if (event.type != 11) {
                           Piece actor;
                           // A positive primary encodes the acting unit as a slot code with bit 16
                           // marking the right side. See findUnitByFlags.
                           if (event.primary > 0) {
                              actor = findUnitByFlags(event.primary);
                           } else {
                              actor = null;
                           }

                           int kind = event.type;
                           ArrayList args = event.values;
                           eventFailed: {
                              // Kind 13 skips every handler below and goes to the move block after
                              // the switch.
                              if (kind != 13) {
                                 if (kind == 15) {
                                    if (actor != null) {
                                       actor.onTap(null);
                                    }

                                    // Kind 15: the actor reacts, then a unit of code tertiary
                                    // spawns at cell secondary for team quaternary.
                                    spawnUnit(event.tertiary, event.quaternary, event.secondary, event.layout);
                                    Settings.playSoundOnce(Settings.spawnSound);
                                    break eventDone;
                                 }

                                 if (kind == 18) {
                                    if (actor != null) {
                                       actor.onTap(null);
                                    }

                                    // Kind 18 resets the unit at cell secondary to the event's
                                    // stats, redraws its faces, removes its shield and adds a type
                                    // 8 bubble. A missing unit still plays the sound.
                                    boolean side = PlayerTurns.isOwnedBy(event.quaternary);
                                    Piece revived = findUnitByCode(event.secondary, side);
                                    if (revived != null) {
                                       Layout stats = revived.stats;
                                       stats.copyFrom(event.layout);
                                       revived.redrawFaceC();
                                       revived.redrawFaceA();
                                       if (stats.minHeight > 0) {
                                          revived.hasKnife = true;
                                          revived.redrawFaceB();
                                       }

                                       stats.maxWidth = 0;
                                       revived.hasShield = false;
                                       revived.redrawFaceD();
                                       revived.bounceTime = 0.0F;
                                       revived.flags |= 64;
                                       effects.add(new Bubble(8, null, revived.position, 0));
                                    }

                                    Settings.playSoundOnce(Settings.reviveSound);
                                    break eventDone;
                                 }

                                 if (kind == 21) {
                                    // Kind 21 needs an actor and exactly two target codes: the
                                    // actor heads to the midpoint between itself and the first
                                    // target, with the second as owner. Example: actor at (0, -10)
                                    // and first target at (0, 10) give a path to (0, 0).
                                    if (actor == null || args.size() != 2) {
                                       break eventFailed;
                                    }

                                    Piece first = findUnitByFlags((Integer)args.get(0));
                                    if (first == null) {
                                       break eventFailed;
                                    }

                                    Piece second = findUnitByFlags((Integer)args.get(1));
                                    if (second == null) {
                                       break eventFailed;
                                    }

                                    actor.owner = second;
                                    Vector3 firstPos = first.position;
                                    float firstX = firstPos.x;
                                    Vector3 actorPos = actor.position;
                                    float actorX = actorPos.x;
                                    float firstY = firstPos.y;
                                    float actorY = actorPos.y;
                                    actor.startPath(actorX, actorY, (firstX + actorX) * 0.5F, (firstY + actorY) * 0.5F);
                                    actor.state = 4;
                                    if (!isTutorial) {
                                       --actor.stats.visibility;
                                    }

                                    actor.busy = true;
                                    break eventDone;
                                 }

                                 if (kind == 23) {
                                    if (actor != null) {
                                       actor.onTap(null);
                                       // Kind 23 adds a kind 2 piece at the actor, lifted to z 5,
                                       // with pivotB the actor's point mirrored through the
                                       // origin: an actor at (7, -9.8) gives pivotB (-7, 9.8, 5).
                                       // Without an actor nothing is added.
                                       Piece projectile = new Piece(event.tertiary, 2, 1, event.layout);
                                       Vector3 actorPos = actor.position;
                                       float px = actorPos.x;
                                       float py = actorPos.y;
                                       projectile.isSelected = PlayerTurns.isOwnedBy(event.quaternary);
                                       projectile.pivotB = new Vector3(-px, -py, 5.0F);
                                       Vector3 start = projectile.pivotA = new Vector3(px, py, 5.0F);
                                       projectile.position.copyFrom(start);
                                       projectile.stateProgress = 0.0F;
                                       projectile.scale = 0.3F;
                                       projectile.colorIndex = 0;
                                       projectile.state = 9;
                                       units.add(projectile);
                                    }

                                    break eventDone;
                                 }

                                 switch(kind) {
                                 // Kind 8 ends a turn; tutorials swap currentId between the two
                                 // slots' players. Bits 0x8000 and 0x80000, set by kinds 20 and
                                 // 25, are cleared on every unit; bits 0x20000 and 0x40000, set by
                                 // kinds 22 and 24, only on units whose isSelected differs from
                                 // PlayerTurns.isMoving().
                                 case 8: {
                                    if (isTutorial) {
                                       int current = PlayerTurns.currentId;
                                       int left = PlayerTurns.leftSlot.playerId;
                                       PlayerTurns.currentId = current == left ? PlayerTurns.rightSlot.playerId : left;
                                    } else {
                                       GameClient.actionParam = "";
                                    }

                                    isAltMode = PlayerTurns.isMoving();
                                    timeoutSent = false;
                                    if (isTutorial) {
                                       ActionDispatcher.refreshStatusTexture();
                                    }

                                    int size = units.size();

                                    for(int i = 0; i < size; ++i) {
                                       Piece unit = (Piece)units.get(i);
                                       unit.stats.gravity &= ~0x88000;
                                       if (unit.isSelected != PlayerTurns.isMoving()) {
                                          unit.stats.gravity &= ~0x60000;
                                       }
                                    }

                                    Settings.stopLoopSound();
                                    break eventDone;
                                 }
                                 // Kind 9 goes to the move block after the switch.
                                 case 9:
                                    break;
                                 case 10:
                                    // Kind 10 resyncs the units with PlayerTurns.slots; the queue
                                    // is drained after it.
                                    isAltMode = PlayerTurns.isMoving();
                                    timeoutSent = false;
                                    rebuildUnits();
                                    ActionDispatcher.refreshStatusTexture();
                                    // The tutorial jumps to step 76 when no board unit can act.
                                    if (!hasMovingUnit() && Settings.tutorialActive && Settings.tutorialStep < 76) {
                                       Settings.startTutorial(76);
                                       Settings.advanceTutorial(null);
                                    }

                                    break eventDone;
                                 default: {
                                    // Other kinds apply to each target code in values. A missing
                                    // target fails the whole event, but targets handled before it
                                    // keep their changes.
                                    if (actor != null) {
                                       actor.onTap(args);
                                    }

                                    int argCount = args.size();

                                    argLoop:
                                    for(int i = 0; i < argCount; ++i) {
                                       Piece target = findUnitByFlags((Integer)args.get(i));
                                       if (target == null) {
                                          break eventFailed;
                                       }

                                       int eventKind = event.type;
                                       Layout stats = target.stats;
                                       // Targets with paddingBottom below 1 are skipped, except
                                       // for kind 6.
                                       if (eventKind == 6 || stats.paddingBottom >= 1) {
                                          Vector3 targetPos = target.position;
                                          switch(eventKind) {
                                          case 1:
                                             target.addAttack(event.secondary);
                                             // Sounds here play only for the first target code,
                                             // not once per target.
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.hitSound);
                                             }
                                             break;
                                          case 2:
                                             target.addAttack(event.secondary);
                                             target.addHealth(event.tertiary);
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.hitSound);
                                                Settings.playSoundOnce(Settings.sound476);
                                             }
                                             break;
                                          case 3: {
                                             // Kind 3 heals by secondary up to paddingRight: 7 of
                                             // 10 healed by 5 gives 10. A full unit is unchanged,
                                             // but the bubble still shows the amount.
                                             int amount = event.secondary;
                                             int hp = stats.paddingBottom;
                                             int maxHp = stats.paddingRight;
                                             if (hp < maxHp) {
                                                if ((stats.paddingBottom = hp + amount) > maxHp) {
                                                   stats.paddingBottom = maxHp;
                                                }

                                                target.refreshFace();
                                             }

                                             effects.add(new Bubble(2, null, targetPos, amount));
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.healSound);
                                             }
                                             break;
                                          }
                                          case 4:
                                             target.takeHit(event.secondary);
                                             if (i == 0) {
                                                Settings.playTickSound();
                                             }
                                             break;
                                          case 5:
                                             target.takeHit(event.secondary);
                                             target.addAttack(event.tertiary);
                                             if (i == 0) {
                                                Settings.playTickSound();
                                             }
                                             break;
                                          case 6:
                                             target.onPlaced();
                                             break;
                                          case 12: {
                                             // Kind 12 removes all of paddingBottom, then names
                                             // the slot whose playerId equals secondary, checking
                                             // the right slot first; with no match no message
                                             // shows.
                                             target.takeHit(stats.paddingBottom);
                                             target.onPlaced();
                                             int team = event.secondary;
                                             ItemInfo slot = PlayerTurns.rightSlot;
                                             if (slot.playerId != team) {
                                                slot = PlayerTurns.leftSlot;
                                                if (slot.playerId != team) {
                                                   slot = null;
                                                }
                                             }

                                             if (slot != null) {
                                                StringBuilder builder = new StringBuilder().append(slot.name).append(" ");
                                                ActionDispatcher.showEntry(3, 3.0F, StringResources.appendResource(Game.activity, 2131624333, builder), -65536, 0);
                                             }
                                             break;
                                          }
                                          case 14:
                                             target.queueSpawn();
                                             break;
                                          case 16: {
                                             // Kind 16 refills paddingBottom to paddingRight and
                                             // shows the amount restored: 4 of 10 shows 6.
                                             int hp = stats.paddingBottom;
                                             int maxHp = stats.paddingRight;
                                             if (hp < maxHp) {
                                                effects.add(new Bubble(2, null, targetPos, maxHp - hp));
                                                stats.paddingBottom = stats.paddingRight;
                                                target.refreshFace();
                                             }

                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.healSound);
                                             }
                                             break;
                                          }
                                          case 17:
                                             target.addHealth(event.secondary);
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.sound476);
                                             }
                                             break;
                                          case 19: {
                                             int amount = event.secondary;
                                             // Kind 19 changes visibility only outside tutorials.
                                             if (!isTutorial) {
                                                stats.visibility += amount;
                                             }

                                             target.onTap(null);
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.sound498);
                                             }
                                             break;
                                          }
                                          case 20:
                                             stats.gravity |= 0x8000;
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.sound503);
                                             }
                                             break;
                                          case 22:
                                             stats.gravity |= 0x20000;
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.sound505);
                                             }
                                             break;
                                          case 24:
                                             stats.gravity |= 0x40000;
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.sound512);
                                             }
                                             break;
                                          case 25:
                                             stats.gravity |= 0x80000;
                                             if (i == 0) {
                                                Settings.playSoundOnce(Settings.sound512);
                                             }
                                             break;
                                          case 26:
                                             target.addKnives(event.secondary);
                                             if (i == 0 && event.secondary > 0) {
                                                Settings.playSoundOnce(Settings.knifeSound);
                                             }
                                             break;
                                          case 27: {
                                             // Kind 27 adds secondary to the shield held in
                                             // maxWidth, floored at 0: 3 plus -5 gives 0.
                                             // hasShield is only set here, on a positive total; it
                                             // is not cleared at 0.
                                             int amount = event.secondary;
                                             int shield = stats.maxWidth;
                                             // firstShield picks swayB 0 for a new shield and
                                             // 0.523598 for a change to an existing one.
                                             boolean firstShield = shield == 0 && amount > 0;
                                             int total = shield + amount;
                                             stats.maxWidth = total;
                                             if (total < 0) {
                                                stats.maxWidth = 0;
                                             } else if (total > 0) {
                                                target.hasShield = true;
                                             }

                                             target.redrawFaceD();
                                             if (firstShield) {
                                                target.swayB = 0.0F;
                                             } else {
                                                target.swayB = 0.523598F;
                                             }

                                             target.flags |= 256;
                                             // A negative change with no actor plays the break
                                             // sound and adds a type 9 bubble.
                                             if (amount < 0 && actor == null) {
                                                Settings.playSoundOnce(Settings.shieldBreakSound);
                                                effects.add(new Bubble(9, null, targetPos, 0));
                                             }

                                             if (i == 0 && event.secondary > 0) {
                                                Settings.playSoundOnce(Settings.sound476);
                                             }
                                             break;
                                          }
                                          case 28:
                                             // Kind 28 marks one target only: breaking argLoop
                                             // ends the event after the first target that gets
                                             // handled. clearPhasedFlags later clears the bit on
                                             // all units.
                                             stats.gravity |= 0x100000;
                                             effects.add(new Bubble(14, null, targetPos, 0));
                                             if (i == 0 && event.secondary > 0) {
                                                Settings.playSoundOnce(Settings.sound476);
                                             }
                                             break argLoop;
                                          default:
                                             break;
                                          }
                                       }
                                    }

                                    break eventDone;
                                 }
                                 }
                              }

                              // kinds 9 and 13: the actor moves towards a single target
                              if (actor != null && args.size() == 1) {
                                 Piece target = findUnitByFlags((Integer)args.get(0));
                                 if (target != null) {
                                    int eventKind = event.type;
                                    Vector3 actorPos = actor.position;
                                    Vector3 targetPos = target.position;
                                    // Kind 9: the actor paths to the target in state 2, and its
                                    // visibility drops by one outside tutorials.
                                    if (eventKind == 9) {
                                       actor.owner = target;
                                       actor.startPath(actorPos.x, actorPos.y, targetPos.x, targetPos.y);
                                       actor.state = 2;
                                       if (!isTutorial) {
                                          --actor.stats.visibility;
                                       }

                                       Vector3 ownerPos = actor.owner.position;
                                       up.set(ownerPos.x - actorPos.x, ownerPos.y - actorPos.y, 0.0F);
                                       up.normalize();
                                       actor.busy = true;
                                       Settings.playSoundOnce(Settings.attackSound);
                                       break eventDone;
                                    }

                                    // Kind 13 stores the event value as the actor's level and uses
                                    // state 7 instead of 2. The extra sound plays only for
                                    // typeId 121.
                                    int value = event.secondary;
                                    actor.owner = target;
                                    actor.level = value;
                                    actor.startPath(actorPos.x, actorPos.y, targetPos.x, targetPos.y);
                                    actor.state = 7;
                                    actor.busy = true;
                                    if (actor.typeId == 121) {
                                       Settings.playSoundOnce(Settings.sound471);
                                    }

                                    break eventDone;
                                 }
                              }
                           }

                           // A failed event drains the rest of the queue. playedEvents is set to the
                           // last index and that final entry is removed, so playedEvents equals the
                           // size and nothing further plays. Units are then rebuilt from
                           // PlayerTurns.slots.
                           events.remove(GameClient.playedEvents = events.size() - 1);
                           rebuildUnits();
                           break eventRemoved;
                        }

                        // kind 11 ends the battle
                        GameRenderer.state = 6;
                        Settings.stopLoopSound();
                        int size = units.size();
                        int lost = 0;

                        for(int i = 0; i < size; ++i) {
                           Piece unit = (Piece)units.get(i);
                           if (unit.kind == 1 && unit.stats.paddingBottom < 1) {
                              ++lost;
                           }
                        }

                        // hasBonus needs fewer than three kind-1 units with paddingBottom below 1
                        // and a primary other than -3. The tutorial always sets it.
                        ActionDispatcher.hasBonus = lost < 3 && event.primary != -3 || isTutorial;
                        // Camera action 6 builds screen 2048 once the doors close.
                        Settings.startCameraAction(6);
                     }

                     if (event.type == 10) {
                        // Kind 10 drains the queue the same way, after its own rebuild. Every
                        // other finished event only advances playedEvents to the next entry.
                        events.remove(GameClient.playedEvents = events.size() - 1);
                     } else {
                        ++GameClient.playedEvents;
                     }
                  }

                  // An end event next gets a 3 second pause; any other next event 0.2 seconds.
                  if (GameClient.playedEvents < events.size() && ((BattleEvent)events.get(GameClient.playedEvents)).type == 11) {
                     spawnCooldown = 3.0F;
                     events.remove(events.size() - 1);
                  } else {
                     spawnCooldown = 0.2F;
                  }
               }
            }
         }
      }

      // Every piece updates; in state 5 any piece whose y leaves the band from -30 to 30 is
      // released and removed, walking backward so removals skip no piece.
      for(int i = units.size() - 1; i >= 0; --i) {
         Piece unit = (Piece)units.get(i);
         unit.updateState();
         if (GameRenderer.state == 5) {
            float y = unit.position.y;
            if (y > 30.0F || y < -30.0F) {
               unit.releaseTextures();
               units.remove(i);
            }
         }
      }

      // The ghost is not in units, so it updates separately.
      if (ghostUnit != null) {
         ghostUnit.updateState();
      }

      panelScroll: {
         if (GameRenderer.state == 6) {
            int column = ActionDispatcher.currentScreen;
            // Screen 64 scrolls the kind 4 cards between plus and minus 24.5 at viewSize 50, but
            // not while a ghost exists.
            if (column == 64) {
               if (ghostUnit == null) {
                  float half = viewSize * 0.5F;
                  pushBetweenUnits(firstPanelCard, lastPanelCard, half - 0.5F, 0.5F - half, 4);
               }
            } else if (column == 256) {
               if (ActionDispatcher.currentMode == 0) {
                  int frame = Game.frameCount;
                  updateTouchPosition();
                  if (isTouching) {
                     float offset;
                     if (isDragging) {
                        // The vertical drag is scaled by a fixed 40 instead of by viewSize.
                        float drag = (currentY - downY) / screenHeight;
                        if (!(drag < dragThreshold) || !(drag > -dragThreshold)) {
                           offset = drag * 40.0F;
                        } else {
                           offset = 0.0F;
                        }
                     } else {
                        offset = 0.0F;
                     }

                     float leftY;
                     // Vertical panel: the rest range runs from 9.8 for the first unit down to
                     // -11.5 for the last. The factor is 0.2 - overshoot, floored at 0, so a drag
                     // past an end is cut to at most a fifth and stops 0.2 units beyond.
                     // firstPanelCard and lastPanelCard must be set in this mode.
                     if (offset < 0.0F && (leftY = firstPanelCard.position.y) < 9.8F) {
                        float factor = 0.2F - (9.8F - leftY);
                        if (factor < 0.0F) {
                           factor = 0.0F;
                        }

                        offset *= factor;
                     } else if (offset > 0.0F) {
                        float rightY = lastPanelCard.position.y;
                        if (rightY > -11.5F) {
                           float factor = 0.2F - (rightY - -11.5F);
                           if (factor < 0.0F) {
                              factor = 0.0F;
                           }

                           offset *= factor;
                        }
                     }

                     moveUnitsOfType(5, 0.0F, offset);
                     // HUD sprites move by 0.04 of the world offset: a 10 unit scroll shifts them
                     // 0.4.
                     ActionDispatcher.shiftFlaggedSprites(0.0F, offset * 0.04F);
                  } else if (firstPanelCard.position.y < 9.8F) {
                     float step = Game.deltaTime * 40.0F;
                     float leftY = firstPanelCard.position.y;
                     if (leftY + step > 9.8F) {
                        step = 9.8F - leftY;
                     }

                     moveUnitsOfType(5, 0.0F, step);
                     ActionDispatcher.shiftFlaggedSprites(0.0F, step * 0.04F);
                  } else if (lastPanelCard.position.y > -11.5F) {
                     float step = -Game.deltaTime * 40.0F;
                     float rightY = lastPanelCard.position.y;
                     if (rightY + step < -11.5F) {
                        step = -11.5F - rightY;
                     }

                     moveUnitsOfType(5, 0.0F, step);
                     ActionDispatcher.shiftFlaggedSprites(0.0F, step * 0.04F);
                  }
               }
            } else if (column == 512) {
               // Screen 512 waits until cameraTime passes 9.95 and no message shows; in a tutorial
               // any piece with flag 32 holds the scroll. It scrolls kind 2 pieces between plus
               // and minus 14.5 at viewSize 50.
               if (Settings.cameraTime > 9.95F && Settings.messageSprite == null) {
                  if (Settings.tutorialActive) {
                     int size = units.size();

                     for(int i = 0; i < size; ++i) {
                        if ((((Piece)units.get(i)).flags & 32) > 0) {
                           break panelScroll;
                        }
                     }
                  }

                  float half = viewSize * 0.3F;
                  pushBetweenUnits(firstPanelCard, lastPanelCard, half - 0.5F, 0.5F - half, 2);
               }
            } else if (column == 1024) {
               if (ghostUnit == null) {
                  float half = viewSize * 0.5F;
                  // Screen 1024 shifts the flagged sprites opposite to the row, by 0.04 per unit
                  // of row offset.
                  ActionDispatcher.shiftFlaggedSprites(-pushBetweenUnits(firstPanelCard, lastPanelCard, half - 0.5F, 0.5F - half, 4) * 0.04F, 0.0F);
               }
            } else if (column == 262144) {
               // Screen 262144 scrolls even while a ghost exists.
               float half = viewSize * 0.5F;
               pushBetweenUnits(firstPanelCard, lastPanelCard, half - 0.5F, 0.5F - half, 4);
            }
         }
      }

      int column = ActionDispatcher.currentScreen;
      // idleTimer grows only while every earlier condition holds, since the && chain stops at the
      // first false one; releasing the touch does not reset it here.
      if ((GameRenderer.state == 5 || column == 64 || column == 1024) && ghostUnit == null && selectedUnit != null && isTouching && (idleTimer += Game.deltaTime) > 0.4F) {
         // holding on the selected unit picks it up for aiming
         idleTimer = -10000.0F;
         updateTouchPosition();
         Piece unit = findUnitAtTouch();
         if (unit != null && unit == selectedUnit) {
            aimLineVisible = false;
            clearGhostUnit();
            // The held ghost is kind 3 and keeps the unit's level. The side flag passed to moveTo
            // is true for a kind 1 unit on screen 64 and for any unit with isSelected set.
            ghostUnit = new Piece(unit.typeId, 3, unit.level, unit.stats);
            boolean side = ActionDispatcher.currentScreen == 64 && unit.kind == 1 || unit.isSelected;
            Vector3 pos = unit.position;
            ghostUnit.moveTo(pos.x, pos.y, side, true);
         }
      }

      // Effects update after the units, then the dispatcher; drag spawning runs last, only in
      // state 6 on screen 64.
      updateEffects();
      ActionDispatcher.update();
      if (GameRenderer.state == 6 && ActionDispatcher.currentScreen == 64) {
         trySpawnGhost();
      }

   }

   /**
    * Shifts every piece of the given kind by (dx, dy); the panel scrolls use it to move whole
    * rows.
    */
   public static void moveUnitsOfType(int kind, float dx, float dy) {
      int size = units.size();

      for(int i = 0; i < size; ++i) {
         Piece p = (Piece)units.get(i);
         if (p.kind == kind) {
            Vector3 pos = p.position;
            pos.x += dx;
            pos.y += dy;
         }
      }

   }

   /**
    * Sums card counts in cardList. A mask of 0 counts the cards with none of bits 0x7000; any
    * other mask counts the cards with at least one of its bits.
    */
   public static int sumUnitCounts(int gravityMask) {
      int size = GameClient.cardList.size();
      int total = 0;

      for(int i = 0; i < size; ++i) {
         BillingState pack = (BillingState)GameClient.cardList.get(i);
         if (gravityMask == 0) {
            if ((pack.stats.gravity & 0x7000) != 0) {
               continue;
            }
         } else if ((pack.stats.gravity & gravityMask) <= 0) {
            continue;
         }

         total += pack.count;
      }

      return total;
   }

   /**
    * Counts board units (kind 1): an argument of 0 counts all of them, any other value those with
    * that typeId.
    */
   public static int countUnitsOfKind(int kind) {
      int size = units.size();
      int count = 0;

      for(int i = 0; i < size; ++i) {
         Piece p = (Piece)units.get(i);
         if (p.kind == 1 && (kind == 0 || p.typeId == kind)) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts board units whose paddingLeft equals the argument.
    */
   public static int countUnitsOfCode(int paddingLeft) {
      int size = units.size();
      int count = 0;

      for(int i = 0; i < size; ++i) {
         Piece p = (Piece)units.get(i);
         if (p.kind == 1 && p.stats.paddingLeft == paddingLeft) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Drops the ghost into the nearest slot within 5 units, if that slot is free and accepts the
    * ghost's paddingLeft. The ghost is cleared afterward except when currentScreen is 262144.
    */
   public static void handleDrop() {
      Piece ghost = ghostUnit;
      if (ghost != null) {
         // Only a kind 1 ghost from a drag is placed; a kind 3 ghost from holding is just cleared.
         if (ghost.kind == 1) {
            Vector3 ghostPos = ghost.position;
            float bestDistance = 1000.0F;
            Slot bestSlot = null;

            // Nearest slot by center distance; equal distances keep the lower index.
            for(int i = 0; i < 9; ++i) {
               float distance = Camera.distance((Vector3)slots[i].viewRef, ghostPos);
               if (distance < bestDistance) {
                  bestSlot = slots[i];
                  bestDistance = distance;
               }
            }

            if (bestDistance > 5.0F) {
               bestSlot = null;
            }

            if (bestSlot != null && bestSlot.weight == 0 && Layout.isAcceptable(ghostUnit.stats.paddingLeft, bestSlot.style)) {
               Piece source = ghostUnit;
               Piece placed = new Piece(source.typeId, 1, 1, source.stats);
               Vector3 placedPos = placed.position;
               units.add(placed);
               Vector3 slotPos = (Vector3)bestSlot.viewRef;
               Vector3 sourcePos = source.position;
               // A ghost within 0.5 of the slot snaps into place; otherwise the new piece starts
               // at the ghost and paths to the slot. Either way colorIndex becomes the slot style,
               // 1 to 9.
               if (Camera.distance(slotPos, sourcePos) < 0.5F) {
                  placedPos.set(slotPos.x, slotPos.y, 0.0F);
                  placed.colorIndex = bestSlot.style;
               } else {
                  placed.startPath(sourcePos.x, sourcePos.y, slotPos.x, slotPos.y);
                  placedPos.set(sourcePos.x, sourcePos.y, 0.0F);
                  placed.colorIndex = bestSlot.style;
               }

               // The slot now holds the typeId as weight, which marks it taken, and the new piece
               // as state. The card count drops by one, the counterpart of the rise when a board
               // unit is lifted.
               int typeId = bestSlot.weight = source.typeId;
               bestSlot.state = placed;
               BillingState pack = GameClient.findCard(typeId, true);
               if (pack != null) {
                  --pack.count;
               }

               refreshSpriteIds();
               Settings.playSoundOnce(Settings.placeSound);
               // Tutorial steps follow the board: a paddingLeft 32 unit before step 59 goes to 59;
               // else a paddingLeft 2 unit at step 98 goes to 55 when no paddingLeft 32 unit is
               // placed and card 125 exists, else to 59; else more than two paddingLeft 16 units
               // before step 55 go to 95; else a step below 50 goes to 50 and step 91 to 52.
               if (Settings.tutorialActive) {
                  int fighterCount = countUnitsOfCode(16);
                  int guardCount = countUnitsOfCode(2);
                  int spellCount = countUnitsOfCode(32);
                  if (spellCount > 0 && Settings.tutorialStep < 59) {
                     Settings.startTutorial(59);
                     Settings.advanceTutorial(null);
                  } else if (guardCount > 0 && Settings.tutorialStep == 98) {
                     if (spellCount == 0 && GameClient.findCard(125, true) != null) {
                        Settings.startTutorial(55);
                     } else {
                        Settings.startTutorial(59);
                     }

                     Settings.advanceTutorial(null);
                  } else if (fighterCount > 2 && Settings.tutorialStep < 55) {
                     Settings.startTutorial(95);
                     Settings.advanceTutorial(null);
                  } else {
                     int step = Settings.tutorialStep;
                     if (step < 50) {
                        Settings.startTutorial(50);
                        Settings.advanceTutorial(null);
                     } else if (step == 91) {
                        Settings.startTutorial(52);
                        Settings.advanceTutorial(null);
                     }
                  }
               }
            }
         }

         // On screen 262144 the ghost is kept after the drop.
         if (ActionDispatcher.currentScreen != 262144) {
            clearGhostUnit();
         }
      }

      // An aim release checks the unit under the last Game.vec3 point. A result of 1 sends an
      // attack request; 0 and the negative results show a reason, except -5, which shows nothing.
      if (aimLineVisible) {
         int frame = Game.frameCount;
         Piece target = findUnitAtTouch();
         dropResult: {
            if (target != null) {
               Piece attacker = selectedUnit;
               if (target != attacker) {
                  Layout stats = target.stats;
                  int flags = stats.gravity;
                  int result;
                  // A target without gravity bit 32 gives 0.
                  if ((flags & 32) == 0) {
                     result = 0;
                  } else {
                     Layout attackerStats = attacker.stats;
                     int attackerFlags = attackerStats.gravity;
                     // Attackers with bit 2: a target with bit 1 gives -6; a target paddingLeft
                     // missing from the attacker's minWidth mask, or a clickable attacker against
                     // a target with bit 0x4000, gives -7; the same side needs attacker bit 256,
                     // else -3, and the other side bit 512, else -4.
                     if ((attackerFlags & 2) > 0) {
                        if ((flags & 1) > 0) {
                           result = -6;
                        } else {
                           int category = stats.paddingLeft;
                           if ((attackerStats.minWidth & category) == 0 || attackerStats.clickable && (flags & 16384) > 0) {
                              result = -7;
                           } else {
                              boolean targetSide = target.isSelected;
                              boolean attackerSide = attacker.isSelected;
                              if (targetSide == attackerSide && (attackerFlags & 256) == 0) {
                                 result = -3;
                              } else if (targetSide != attackerSide && (attackerFlags & 512) == 0) {
                                 result = -4;
                              } else {
                                 result = 1;
                              }
                           }
                        }
                     } else if (attackerStats.marginTop < 1) {
                        result = -5;
                     } else {
                        boolean targetSide = target.isSelected;
                        if (targetSide != attacker.isSelected) {
                           // a guard in the rows behind blocks the attack
                           Piece guard = findUnitByCode(target.colorIndex + 3, targetSide);
                           Layout guardStats;
                           // A blocker must have paddingBottom above 0 and gravity bit 8; cells
                           // plus 3 and plus 6 are checked, so a target in cell 2 is covered from
                           // cells 5 and 8.
                           if (guard == null || (guardStats = guard.stats).paddingBottom <= 0 || (guardStats.gravity & 8) <= 0) {
                              Piece rearGuard = findUnitByCode(target.colorIndex + 6, target.isSelected);
                              if (rearGuard == null) {
                                 result = 1;
                              } else {
                                 Layout rearStats = rearGuard.stats;
                                 if (rearStats.paddingBottom <= 0 || (rearStats.gravity & 8) <= 0) {
                                    result = 1;
                                 } else {
                                    result = -1;
                                 }
                              }
                           } else {
                              result = -1;
                           }
                        } else if ((attackerFlags & 4) == 0) {
                           result = -2;
                        } else {
                           result = 1;
                        }
                     }
                  }

                  switch(result) {
                  case -7:
                     ActionDispatcher.showEntry(28, 2.0F, Game.activity.getString(2131624242), -256, 32);
                     break dropResult;
                  case -6:
                     ActionDispatcher.showEntry(27, 2.0F, Game.activity.getString(2131624245), -256, 32);
                     break dropResult;
                  case -4:
                     ActionDispatcher.showEntry(25, 2.0F, Game.activity.getString(2131624236), -256, 32);
                     break dropResult;
                  case -3:
                     ActionDispatcher.showEntry(24, 2.0F, Game.activity.getString(2131624235), -256, 32);
                     break dropResult;
                  case -2:
                     ActionDispatcher.showEntry(23, 2.0F, Game.activity.getString(2131624234), -256, 32);
                     break dropResult;
                  case -1:
                     ActionDispatcher.showEntry(22, 2.0F, Game.activity.getString(2131624237), -256, 32);
                     break dropResult;
                  case 0:
                     ActionDispatcher.showEntry(21, 2.0F, Game.activity.getString(2131624240), -256, 32);
                     break dropResult;
                  case 1: {
                     Piece source = selectedUnit;
                     // Bit 2 attackers send action 7, others action 9, each with both cell codes;
                     // waveTimer is pushed past the active-turn interval so a poll goes out on the
                     // next frame.
                     if ((source.stats.gravity & 2) > 0) {
                        GameClient.setActionParam(7, source.cellCode(), target.cellCode());
                     } else {
                        GameClient.setActionParam(9, source.cellCode(), target.cellCode());
                        if (Settings.tutorialActive && Settings.tutorialStep < 70) {
                           Settings.startTutorial(70);
                           Settings.advanceTutorial(null);
                        }
                     }

                     waveTimer = Settings.extraY + 1.0F;
                     break;
                  }
                  default:
                     break;
                  }
               }
            }

            // After any aim release the selected unit returns to scale 1, gets flag 1 and is
            // deselected.
            Piece selected = selectedUnit;
            if (selected != null) {
               selected.baseScale = 1.0F;
               selected.flags |= 1;
            }

            selectedUnit = null;
         }

         aimLineVisible = false;
         return;
      }

      // A release with no aim line also deselects.
      Piece selected = selectedUnit;
      if (selected != null) {
         selected.baseScale = 1.0F;
         selected.flags |= 1;
      }

      selectedUnit = null;
   }

   /**
    * A new wave needs the client idle, isAltMode clear, an active turn, every queued event played
    * and currentMode not -1.
    */
   public static boolean canStartWave() {
      return GameClient.isIdle() && !isAltMode && PlayerTurns.isActive() && GameClient.playedEvents >= waveEvents.size() && ActionDispatcher.currentMode != -1;
   }

   /**
    * True when some board unit (kind 1) can act.
    */
   public static boolean hasMovingUnit() {
      int size = units.size();

      for(int i = 0; i < size; ++i) {
         Piece p = (Piece)units.get(i);
         if (p.kind == 1 && p.canAct()) {
            return true;
         }
      }

      return false;
   }

   public static void dropNormals() {
      keepNormals.enabled = false;
   }

   /**
    * Inclusive range: 3 to 5 gives 3 + floor(r * 3), so one of 3, 4 or 5; when max is at or below
    * min, min is returned.
    */
   public static int randomInRange(int min, int max) {
      return max <= min ? min : min + (int)(Math.random() * (max - min + 1));
   }

   /**
    * Makes units match PlayerTurns.slots. First, pieces with no entry for their cell and their
    * side's player are released and removed, walking backward; then each entry gets a piece
    * through spawnUnit, carrying the entry's stats.
    */
   public static void rebuildUnits() {
      for(int i = units.size() - 1; i >= 0; --i) {
         Piece p = (Piece)units.get(i);
         boolean side = p.isSelected;
         int colorIndex = p.colorIndex;
         int owner = PlayerTurns.pickSlot(side).playerId;
         ArrayList entries = PlayerTurns.slots;
         int size = entries.size();
         BillingStatus match = null;

         for(int j = 0; j < size; ++j) {
            BillingStatus entry = (BillingStatus)entries.get(j);
            if (entry.cell == colorIndex && entry.owner == owner) {
               match = entry;
               break;
            }
         }

         if (match == null) {
            p.releaseTextures();
            units.remove(i);
            if (selectedUnit == p) {
               selectedUnit = null;
            }
         }
      }

      ArrayList entries = PlayerTurns.slots;
      int size = entries.size();

      for(int i = 0; i < size; ++i) {
         BillingStatus entry = (BillingStatus)entries.get(i);
         Layout entryStats = entry.stats;
         Piece unit = spawnUnit(entry.typeId, entry.owner, entry.cell, entryStats);
         Layout stats = unit.stats;
         // Stats are copied in both branches; faces are redrawn only when one of the seven
         // compared fields changed. hasKnife and hasShield are set here but not cleared.
         if (stats.paddingTop == entryStats.paddingTop && stats.paddingRight == entryStats.paddingRight && stats.paddingBottom == entryStats.paddingBottom && stats.marginLeft == entryStats.marginLeft && stats.marginTop == entryStats.marginTop && stats.minHeight == entryStats.minHeight && stats.maxWidth == entryStats.maxWidth) {
            stats.copyFrom(entryStats);
         } else {
            stats.copyFrom(entryStats);
            unit.redrawFaceC();
            unit.redrawFaceA();
            if (stats.minHeight > 0) {
               unit.hasKnife = true;
               unit.redrawFaceB();
            }

            if (stats.maxWidth > 0) {
               unit.hasShield = true;
               unit.redrawFaceD();
            }
         }

         if (isTutorial) {
            // Tutorials keep visibility at 0.
            stats.visibility = 0;
         }
      }

   }
}
