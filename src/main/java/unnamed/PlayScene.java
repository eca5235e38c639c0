/*
 * Runs the player character. On each tick, update counts down its timers, moves a numbered command
 * state machine forward when an animation ends or vertical speed crosses a threshold, and then
 * passes popped and held keys to handleKeys, which sets commands and velocities. updateMotion
 * applies those velocities in fixed point with 10 fractional bits. It calls clampPosition to
 * resolve walls and then floor or ceiling against the tile map, and it tracks water tiles with a
 * reused splash actor. drawExtra paints the HUD and also steps several per-paint timers that add
 * picked-up or rewarded cards to the inventory. recalcStats rebuilds the derived stats from level,
 * saved bonuses, reserve cards and the equipped hand item, and toSaveData and loadSave share one
 * fixed byte layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * State such as command, facing, posX, posY, health and mana is inherited and reached through
 * super. Positions and speeds are in fixed point, where 1024 units are one pixel, so 10240 is ten
 * pixels per tick.
 */
public final class PlayScene extends ActorState {

   /**
    * Set by isOnGround while standing on slope tile type 3 or 6, and cleared when there is no
    * ground. While it is set, the wall checks stop 32 pixels above the feet instead of 12, so the
    * rising slope is not taken for a wall.
    */
   private boolean onSlope;
   /**
    * Picks how isOnGround slows horizontal speed on a slope: two thirds when true, one half when
    * false. It is derived from the slope type and the mirrored flag.
    */
   private boolean downhill;
   /**
    * Set on the hero when health reaches zero in handleCollision and cleared by a retry or by
    * init. While it is set, command 11 runs the retry or game-over countdown instead of an
    * ordinary knockback landing, and updateMotion scales down acceleration and gravity.
    */
   public boolean inMenu;
   /**
    * Stored retries. canAddRetry allows at most one, a revive in command 11 spends it, and it is
    * saved as a single byte.
    */
   private int retryCount;
   /**
    * Chooses the sign text for zone 6: indices 0 to 7 each have their own message and label, and
    * any higher index shares one message.
    */
   private int signIndex;
   /**
    * Equipped item level, copied in equipSlot. The attack paths clamp it to 2 before packing it
    * into the effect parameter, and update spawns a skill effect only for levels 0 to 3.
    */
   public int weaponLevel;
   /**
    * Element of the equipped item, 0 to 4. It selects the ground and air attack commands, the
    * skill command in useSkill, and the cooldown in chargeCost.
    */
   public int weaponElement;
   /**
    * Index in hand of the equipped item. Key 8192 equips index plus one, and equipSlot wraps an
    * index past the end back to 0.
    */
   private int equippedIndex;
   /**
    * Set when isOnGround finds ground. Air attacks (commands 18 to 22) use it up to skip one
    * gravity step, so an attack that touches ground does not sink on that tick.
    */
   private boolean isGrounded;
   /**
    * Counts up each update and is reset to 0 when update enters command 5. updateMotion adds no
    * gravity in command 5 until it reaches 1, which holds the top of the jump for a tick.
    */
   private int idleTicks;
   /**
    * Allows one extra jump per time in the air. The air-jump keys set it, and each landing path in
    * update clears it.
    */
   private boolean airJumpUsed;
   /**
    * Set when dropping through a type 2 tile. clampPosition then skips ground checks until
    * downward speed reaches 20480 (20 pixels per tick).
    */
   private boolean droppingThrough;
   /**
    * Ticks the jump key has been held in command 24; tapReady fires at 2. While down is held in
    * command 8 on the ground, it also counts toward the camera lock at 10.
    */
   private int tapCount;
   /**
    * Pixel length of a full health, mana or experience bar; drawExtra scales the current value
    * against its maximum to this length.
    */
   private int barWidthScale = 67;
   /**
    * Icon frame for each element index 0 to 4, drawn beside the weapon gauge.
    */
   private static final int[] stageIcons = new int[]{54, 55, 50, 53, 35};
   /**
    * One row per item level 0 to 2: x, y, height, full width, and the rarity offset that is
    * subtracted before the gauge width is computed. drawExtra passes index 3 as width and index 2
    * as height to fillRect.
    */
   private static final int[][] hudRects = new int[][]{{144, 25, 1, 18, 1}, {167, 24, 3, 18, 4}, {190, 23, 5, 18, 7}};
   /**
    * Gauge fill color for each element index 0 to 4.
    */
   private final int[] elementColors = new int[]{5504912, 16095262, 16721771, 2877951, 9794559};
   /**
    * Frames left in the reward animation. queueCardReward starts it at the animation length, and
    * drawExtra counts it down once per paint.
    */
   private int rewardTimer;
   private int rewardCardId;
   private int rewardLevel;
   /**
    * Set from the key argument of triggerEvent; static so it can be read without a hero reference.
    */
   public static int pendingKey = -1;
   /**
    * Id of the last one-shot event fired; -1 after a new game or load. The idle card-slot
    * animation in drawExtra runs only while it is 0.
    */
   public int lastEventId;
   /**
    * Ten one-shot event flags: triggerEvent fires an id only while its byte is 0, and the flags
    * are saved and loaded with the game.
    */
   private byte[] eventFlags = new byte[10];
   /**
    * Direction the picked-up card flies, chosen in showCardPickup from the inventory's overflow
    * kind: true means the left slot.
    */
   private boolean pickupFliesLeft;
   private int pickupCardId;
   private int pickupSheetId;
   private int pickupFrame;
   /**
    * Paint countdown for the card flight: 5 to 1 while flying, 0 on the frame the card is added,
    * then down to -6 for the slot animation.
    */
   private int pickupTimer;
   private int pickupX;
   private int pickupY;
   private int dialogStep;
   /**
    * True while the probed tile is water. It halves horizontal motion, clips the drawn sprite at
    * the water line, stops dust effects, and blocks the skill and slot keys.
    */
   private boolean swimming;
   /**
    * Set while down is held in command 8 in water and cleared when no key is held; isLocked and
    * isInputFree both report it.
    */
   private boolean isPaused;
   private int waterDepth;
   /**
    * Set to 5 when a skill animation ends; isLocked stays true until it counts down past zero.
    */
   private int cooldownTimer;
   /**
    * Cooldown of the equipped skill, set from chargeCost when the skill fires. While it is
    * positive, the skill key shows a message instead of firing, and drawExtra draws a shrinking
    * overlay.
    */
   private int chargeTimer;
   /**
    * Set when the skill starts and cleared when its effect spawns, so it is true only between the
    * key press and the effect frame.
    */
   private boolean specialActive;
   private int bounceCount = 0;
   private int waterSurfaceY;
   /**
    * Companion actor drawn at the water surface. It is created on the first entry into water, kept
    * while swimming, and released once its exit animation ends.
    */
   private Actor splashSprite;
   /**
    * Selects the slope formula in isOnGround: when true each slope tile rises by its full width,
    * and when false a slope spans two tiles at half the rise per pixel.
    */
   private boolean alternateStep = true;
   /**
    * Toggles between 0 and 1 on each hit the hero survives; the new-game methods reset it.
    */
   private int stepParity;
   /**
    * Card list of capacity 60. hand holds up to 5 equippable items, one of them marked equipped,
    * and reserve holds up to 3 cards whose stat bonuses recalcStats applies.
    */
   public Inventory inventory;
   public Inventory hand;
   public Inventory reserve;
   /**
    * Experience needed for the next level: 15L²+2L after a level-up or load, where L is the level.
    */
   public int levelThreshold;
   private int gold;
   public int score;
   /**
    * Three skill rows of {skill id, use count, third value}; a -1 id marks an empty row. addSlot
    * fills the first empty row and useSlot increments the use count.
    */
   public int[][] slots;
   /**
    * Ticks left before each skill row can be used again. update counts them down, and useSlot sets
    * them from the skill's cooldown.
    */
   private int[] slotCooldowns;
   public int[] unlockFlags;
   public int selectedSlot;
   public int slotCount;
   /**
    * Saved permanent bonuses. recalcStats adds bonusLife to maxHealth, bonusMana to maxMana,
    * bonusDefense to attack, bonusSpeed to defense, bonusAttack to lifeBase and bonusScore to
    * attackBase.
    */
   private int bonusLife;
   private int bonusMana;
   private int bonusDefense;
   private int bonusSpeed;
   private int bonusAttack;
   private int bonusScore;
   /**
    * Stored overflow from healing and mana; heal caps it at 3000 and restoreMana at 2000. Keys 32
    * and 64 draw from it.
    */
   private int healthReserve;
   private int manaReserve;
   public boolean justLeveled;
   public int levelTicks;
   /**
    * Timer and starting length, so drawExtra can draw a bar at the fraction still left; getElement
    * returns 5 while the timer is positive.
    */
   private int hitFlashTimer;
   private int hitFlashMax;
   /**
    * Shake countdown; isLocked is true while it is positive, and startShake also sets the
    * inherited blink timer to the same length.
    */
   private int shakeTimer;
   private int shakeMax;
   /**
    * Grows with level and bonuses; a tenth of it feeds getMaxLife, rollChance and getCritRate.
    */
   public int lifeBase;
   public int attackBase;
   /**
    * Mana gained every 40 frames before the defenseBonus percentage is applied; recalcStats resets
    * it to 5.
    */
   private int manaRegen;
   /**
    * recalcStats zeroes these and then adds to them again from reserve cards through addStat.
    */
   private int attackBonus;
   private int defenseBonus;
   private int scoreBonus;
   private int healthBonus;
   private int retryBonus;
   private int goldBonus;
   private int powerBonus;
   /**
    * Attack used for skill effects: base attack plus the equipped item's defense value, without
    * its attack value.
    */
   private int specialPower;
   private int speedBonus;
   private int baseLife;
   private int bonusRate;
   /**
    * Plays the equip animation once after equipSlot when the hand holds more than one item;
    * drawExtra moves the frame forward on each paint.
    */
   private boolean cardAnimating;
   private int cardAnimFrame;
   /**
    * Snapshot taken by saveCheckpoint and written back by restoreCheckpoint.
    */
   private int savedLevel;
   private int savedHealth;
   private int savedMana;
   private int savedExperience;
   private int savedHealthReserve;
   private int savedManaReserve;
   private int savedGold;
   private int savedScore;
   /**
    * Up to five raw inventory entries recorded by saveCheckpoint; restoreCheckpoint adds them back
    * until the first null.
    */
   private byte[][] checkpointCards = new byte[5][];
   /**
    * 0 before walkTo starts a walk, 1 while walking; it goes back to 0 on arrival.
    */
   private int walkState;
   private boolean armed = true;
   /**
    * True from setCombo until something outside this class clears it. While it is true, handleKeys
    * marks matching presses and drawExtra shows the prompts.
    */
   public boolean hasPendingCombo;
   private boolean hasBonusFlag;
   /**
    * Up to three prompt keys 0 to 9 in the ones digit; 10 is added once the key has been pressed.
    * A negative entry ends the sequence.
    */
   private int[] pendingCombo = new int[3];
   /**
    * Pixel offset from the actor for each prompt key 0 to 9; each one is 60 pixels above, and some
    * are shifted 20 pixels to either side.
    */
   private static int[][] positionOffsets = new int[][]{{0, -60}, {-20, -60}, {0, -60}, {20, -60}, {-20, -60}, {0, -60}, {20, -60}, {0, -60},
         {0, -60}, {0, -60}};
   /**
    * Current combo length; it starts at 3 and is shown by drawExtra when it is at least 2 while
    * comboTimer is positive.
    */
   private int comboLevel;
   private int comboStart;
   private int hitIndex;
   /**
    * Ring of the tick counts of the last five hits; registerHit compares them to decide whether
    * the combo goes on.
    */
   private int[] hitTimes;
   private int comboTimer;
   private int tickCounter;
   /**
    * Reused for combo milestone text, so no new buffer is made per message.
    */
   private StringBuffer textBuffer = new StringBuffer();
   /**
    * Six shared entries, saved at byte 38 (one byte each) and byte 44 (two bytes each); new games
    * reset flags to -1 and counters to 0.
    */
   public static int[] slotFlags = new int[6];
   public static int[] slotCounters = new int[6];

   /**
    * Allocates the shared MenuScreen pixel arrays and fills each with one constant value, then
    * builds the empty skill rows and the three inventories. layoutCache is later drawn with
    * drawRGB and alpha as the cooldown overlays.
    */
   public PlayScene(int type, SpriteSheet sprite) {
      super(type, sprite);
      MenuScreen.pixelBuffer = new int[5040];

      for(int i = 0; i < MenuScreen.pixelBuffer.length; ++i) {
         MenuScreen.pixelBuffer[i] = 1684162461;
      }

      MenuScreen.highScores = new int[2100];

      for(int i = 0; i < MenuScreen.highScores.length; ++i) {
         MenuScreen.highScores[i] = -433380039;
      }

      MenuScreen.layoutCache = new int[484];

      for(int i = 0; i < MenuScreen.layoutCache.length; ++i) {
         MenuScreen.layoutCache[i] = -1291845632;
      }

      this.hitTimes = new int[5];
      this.slots = new int[3][3];
      this.slotCooldowns = new int[3];
      this.unlockFlags = new int[35];
      this.inventory = new Inventory(60);
      this.hand = new Inventory(5);
      this.reserve = new Inventory(3);
   }

   public final void update() {
      // extra is a general countdown: jumpTo sets it to 15 on death and the stagger sets it to 5.
      // Command 11 acts when it reaches 10 and 0.
      --super.extra;
      --super.cooldown;
      ++this.tickCounter;
      ++this.idleTicks;
      --this.chargeTimer;
      --this.cooldownTimer;
      // Standing still drops horizontal speed at once, except in landing command 2, which keeps
      // its slide; downward speed is always cleared on the ground.
      if (super.onGround) {
         if (super.command != 2) {
            super.nextVelX = 0;
         }

         super.verticalSpeed = 0;
      }

      if (super.health > 0) {
         // losing health while in water
         if (this.swimming && this.level.characterIndex >= 1 && Game.getInstance().frameCounter % 8 == 0) {
            // Type 6 skips calcDamage, so the hero loses exactly 3% of max health every 8 frames;
            // for example max health 560 gives 16 per hit.
            this.handleCollision(super.maxHealth * 3 / 100, 0, null, 6, -1, false, -1);
         }

         if (this.hitFlashTimer > 0) {
            --this.hitFlashTimer;
         }

         if (this.shakeTimer > 0) {
            --this.shakeTimer;
         }

         for(int i = 0; i < this.slots.length; ++i) {
            if (this.slotCooldowns[i] > 0) {
               --this.slotCooldowns[i];
            }
         }

         // Once field 13 of the equipped item plus score reaches 160, one-shot event 4 fires;
         // triggerEvent ignores any later call for the same id.
         if (this.hand.getItemField(13, this.hand.findEquipped(false)) + this.score >= 160 && !MenuScreen.godMode) {
            this.triggerEvent(4, 17, 0);
         }
      } else {
         // While dead, pending and held keys are dropped every tick, so nothing queued fires after
         // a revive.
         Game.getInstance().clearLastKey();
         Game.getInstance().resetKeys();
      }

      // periodic mana regeneration
      if (Game.getInstance().frameCounter % 40 == 0) {
         // For example manaRegen 5 with defenseBonus 20 restores 5*120/100 = 6 mana; passing false
         // puts none of the overflow into the reserve.
         this.restoreMana(this.manaRegen * (100 + this.defenseBonus) / 100, false);
      }

      // Each case moves the command on from the current animation or speed; the movement and
      // attack commands themselves are chosen in handleKeys.
      switch(super.command) {
         case 2:
         case 12:
            if (this.isAnimDone()) {
               this.setCommand(0, super.facing);
               this.airJumpUsed = false;
            }
            break;
         case 4:
            // -6144 is six pixels per tick upward. Once upward speed falls below it, the rising
            // command 4 becomes command 5, and idleTicks is reset for the gravity hold in
            // updateMotion.
            if (super.verticalSpeed > -6144) {
               this.setCommand(5, super.facing);
               this.idleTicks = 0;
            }
            break;
         case 5:
            // Falling faster than six pixels per tick moves from command 5 to the falling command
            // 6.
            if (super.verticalSpeed > 6144) {
               this.setCommand(6, super.facing);
            }
            break;
         case 6:
            if (super.onGround && this.isAnimDone()) {
               this.setCommand(2, super.facing);
               this.airJumpUsed = false;
               if (!this.swimming) {
                  // The landing dust effect is spawned only out of water.
                  this.spawnPooled(0, 54, super.posX, super.posY);
               }
            }
            break;
         case 7:
            if (this.isAnimDone()) {
               this.setCommand(8, super.facing);
            }
            break;
         case 9:
         case 10:
            if (this.isAnimDone()) {
               this.setCommand(0, super.facing);
            }
            break;
         case 11:
            // With inMenu false, command 11 is an ordinary knockback that lands into command 12.
            // With inMenu true (the hero has died), it counts extra down to a retry or game over.
            if (!this.inMenu) {
               if (super.onGround && this.isAnimDone()) {
                  this.setCommand(12, super.facing);
                  this.airJumpUsed = false;
                  if (!this.swimming) {
                     this.spawnPooled(0, 54, super.posX, super.posY);
                  }
               }
               break;
            }

            if (this.hasRetry()) {
               // jumpTo sets extra to 15 on death, so this message shows five ticks later and the
               // revive below comes at tick fifteen.
               if (super.extra == 10) {
                  this.level.showMessage(MenuScreen.messages[132], 10, 16624725, 16624725, false);
                  break;
               }

               if (super.extra == 0) {
                  this.setCommand(12, super.facing);
                  this.spawnPooled(4, 54, super.posX, super.posY);
                  this.airJumpUsed = false;
                  this.inMenu = false;
                  // The revive refills health and mana, spends one retry and clears inMenu, so
                  // later ticks take the ordinary branch.
                  this.refill(true, true);
                  --this.retryCount;
                  if (!this.swimming) {
                     this.spawnPooled(0, 54, super.posX, super.posY);
                  }
               }
               break;
            }

            if (super.extra == 0) {
               // No retry is left, so the engine shows game over when the countdown ends.
               super.engine.showGameOver();
            }
            break;
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
            if (this.isAnimDone()) {
               this.setCommand(0, super.facing);
            }
            break;
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
            if (this.isAnimDone()) {
               // When an air attack ends, the next state is chosen from ground contact and
               // vertical speed, using the same ±6144 thresholds as the jump states.
               if (super.onGround) {
                  this.setCommand(0, super.facing);
                  break;
               }

               if (super.verticalSpeed < -6144) {
                  this.setCommand(4, super.facing);
                  break;
               }

               if (super.verticalSpeed > 6144) {
                  this.setCommand(6, super.facing);
                  break;
               }

               this.setCommand(5, super.facing);
            }
            break;
         case 25:
            // Command 25 is entered from the slot-skill key and holds until the scene's cutscene
            // ends.
            if (!this.level.cutsceneActive) {
               this.setCommand(0, super.facing);
            }
            break;
         case 26:
            // Each skill animation spawns its effect on one fixed animTick (3 here, 2 or 1 in the
            // others), with a stronger shake and effect id for higher weapon levels; levels above
            // 3 spawn nothing.
            if (super.animTick == 3) {
               switch(this.weaponLevel) {
                  case 0:
                     GameScene.shake(5, 1);
                     this.spawnEffect(13, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  case 1:
                     GameScene.shake(8, 2);
                     this.spawnEffect(14, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  case 2:
                  case 3:
                     GameScene.shake(10, 3);
                     this.spawnEffect(15, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  default:
                     break;
               }

               this.specialActive = false;
            }

            if (this.isAnimDone()) {
               // A 5-tick cooldown after each skill keeps isLocked true, so the hero cannot be hit
               // or act again at once.
               this.cooldownTimer = 5;
               this.setCommand(0, super.facing);
            }
            break;
         case 27:
            if (super.animTick == 2) {
               GameScene.flash((this.weaponLevel << 1) + 2, 16777215);
               switch(this.weaponLevel) {
                  case 0:
                     GameScene.shake(6, 1);
                     this.spawnEffect(4, this.specialPower, 0, 0, 0, 36, 4, this.rollChance());
                     break;
                  case 1:
                     GameScene.shake(12, 2);
                     this.spawnEffect(5, this.specialPower, 0, 0, 0, 36, 4, this.rollChance());
                     break;
                  case 2:
                  case 3:
                     GameScene.shake(20, 3);
                     this.spawnEffect(6, this.specialPower, 0, 0, 0, 36, 4, this.rollChance());
                     break;
                  default:
                     break;
               }

               this.specialActive = false;
            }

            if (this.isAnimDone()) {
               this.cooldownTimer = 5;
               this.setCommand(0, super.facing);
            }
            break;
         case 28:
            if (this.isAnimDone()) {
               this.cooldownTimer = 5;
               this.setCommand(0, super.facing);
            }
            break;
         case 29:
            if (super.animTick == 2) {
               GameScene.flash((this.weaponLevel << 1) + 2, 16777215);
               switch(this.weaponLevel) {
                  case 0:
                     this.spawnEffect(7, this.specialPower, 0, 0, 0, 36, 2, this.rollChance());
                     break;
                  case 1:
                     this.spawnEffect(8, this.specialPower, 0, 0, 0, 36, 2, this.rollChance());
                     break;
                  case 2:
                  case 3:
                     this.spawnEffect(9, this.specialPower, 0, 0, 0, 36, 2, this.rollChance());
                     break;
                  default:
                     break;
               }

               this.specialActive = false;
            }

            if (this.isAnimDone()) {
               this.cooldownTimer = 5;
               this.setCommand(0, super.facing);
            }
            break;
         case 30:
            if (super.animTick == 1) {
               switch(this.weaponLevel) {
                  case 0:
                     GameScene.shake(5, 2);
                     this.spawnEffect(10, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  case 1:
                     GameScene.shake(8, 2);
                     this.spawnEffect(11, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  case 2:
                  case 3:
                     GameScene.shake(10, 4);
                     this.spawnEffect(12, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  default:
                     break;
               }

               this.specialActive = false;
            }

            if (this.isAnimDone()) {
               this.cooldownTimer = 5;
               this.setCommand(0, super.facing);
            }
            break;
         default:
            break;
      }

      this.handleKeys(false);
   }

   public final void enterShopZone() {
      super.zone = 1;
   }

   public final void enterExitZone() {
      super.zone = 3;
   }

   public final void enterInnZone() {
      super.zone = 4;
   }

   public final void enterBlockZone() {
      super.zone = 5;
   }

   public final void enterSignZone() {
      super.zone = 6;
   }

   public final void setSignIndex(int signIndex) {
      this.signIndex = signIndex;
   }

   public final void setTarget(int targetX, int targetY) {
      super.zone = 7;
      this.level.pendingScriptMode = targetX;
      this.level.pendingScriptStage = targetY;
   }

   public final void clearZone() {
      super.zone = 0;
   }

   /**
    * Reads one key event with popKey and handles it first, then acts on the held key from
    * getLastKey. With force false, nothing happens while the actor is dead or not visible.
    */
   public final void handleKeys(boolean force) {
      if (!force && !(super.health > 0 && super.visible)) {
         return;
      }

      Game clock = Game.getInstance();
      int pressed = clock.popKey();
      // Several key codes map to the same prompt digit; a matching entry gets 10 added so it is
      // drawn and counted as done. For example, entry 4 becomes 14 when code 1 or 2048 is popped.
      if (this.hasPendingCombo) {
         int slot = -1;
         switch(pressed) {
            case 1:
            case 2048:
               slot = this.findComboSlot(4);
               break;
            case 2:
            case 4096:
               slot = this.findComboSlot(6);
               break;
            case 4:
            case 512:
               slot = this.findComboSlot(2);
               break;
            case 8:
            case 16384:
               slot = this.findComboSlot(8);
               break;
            case 16:
               slot = this.findComboSlot(5);
               break;
            case 128:
               slot = this.findComboSlot(0);
               break;
            case 256:
               slot = this.findComboSlot(1);
               break;
            case 1024:
               slot = this.findComboSlot(3);
               break;
            case 8192:
               slot = this.findComboSlot(7);
               break;
            case 32768:
               slot = this.findComboSlot(9);
               break;
            default:
               break;
         }

         if (slot >= 0) {
            this.pendingCombo[slot] %= 10;
            this.pendingCombo[slot] += 10;
         }

         // With the bonus flag set, a key that matches no prompt is swallowed; a matching key
         // still goes on to its normal action.
         if (slot < 0 && this.hasBonusFlag) {
            return;
         }
      }

      switch(pressed) {
         case 1:
            // Left: in command 8 it only turns around. In the air it turns and pushes ten pixels
            // per tick left, or, when already facing left, adds the push only if there is no
            // horizontal speed.
            if (super.command == 8 && super.facing != Integer.MIN_VALUE) {
               this.setCommand(8, Integer.MIN_VALUE);
               break;
            }

            if (super.command >= 4 && super.command <= 6) {
               if (super.facing != Integer.MIN_VALUE) {
                  this.setCommand(super.command, Integer.MIN_VALUE);
                  if (!super.onGround) {
                     super.nextVelX = -10240;
                  }
                  break;
               }

               if (super.nextVelX == 0 && !super.onGround) {
                  super.nextVelX = -10240;
               }
            }
            break;
         case 2:
            // Right mirrors the left case with facing 0 and a positive push.
            if (super.command == 8 && super.facing != 0) {
               this.setCommand(8, 0);
               break;
            }

            if (super.command >= 4 && super.command <= 6) {
               if (super.facing != 0) {
                  this.setCommand(super.command, 0);
                  if (!super.onGround) {
                     super.nextVelX = 10240;
                  }
                  break;
               }

               if (super.nextVelX == 0 && !super.onGround) {
                  super.nextVelX = 10240;
               }
            }
            break;
         case 4:
            // Up ends command 8. In the air it gives the single extra jump at 24 pixels per tick
            // upward and clears both key states so the held-key section cannot start a second
            // jump.
            if (super.command == 8) {
               this.setCommand(0, super.facing);
               clock.clearLastKey();
               clock.resetKeys();
               break;
            }

            if (super.command >= 4 && super.command <= 6) {
               if (!this.airJumpUsed) {
                  super.verticalSpeed = -24576;
                  this.spawnJumpEffect();
                  this.setCommand(4, super.facing);
                  this.airJumpUsed = true;
               }

               clock.resetKeys();
               clock.clearLastKey();
            }
            break;
         case 8:
            switch(super.zone) {
               // Zone 5 cancels a down press back to idle before any other down handling.
               case 5:
                  this.setCommand(0, super.facing);
                  return;
               default:
                  if (super.command == 0) {
                     this.setCommand(7, super.facing);
                     break;
                  }

                  if (super.command != 7 && super.command != 8 || !this.isOnGround()) {
                     break;
                  }

                  // On tile type 2, which the wall and ceiling checks also let the actor pass,
                  // pressing down drops through. Gravity is restored and droppingThrough holds off
                  // ground checks until falling is fast enough.
                  if (super.tileType == 2) {
                     super.gravity = super.fallSpeed;
                     super.onGround = false;
                     this.droppingThrough = true;
                     this.setCommand(5, super.facing);
                     break;
                  }

                  this.level.setCameraLocked(true);
                  break;
            }
            break;
         case 16: {
            // On the ground inside an interaction zone the action key opens that zone's dialog
            // instead of attacking; zone is reset to 0, so the player has to enter again to reopen
            // it.
            if (super.onGround) {
               switch(super.zone) {
                  case 1:
                     this.level.openMenuDialog(100, MenuScreen.messages[139], MenuScreen.labels[27]);
                     this.setCommand(0, super.facing);
                     super.zone = 0;
                     clock.resetKeys();
                     return;
                  case 3:
                     this.setCommand(0, super.facing);
                     super.engine.enterExit();
                     return;
                  case 4:
                     this.level.openMenuDialog(102, MenuScreen.messages[140], MenuScreen.labels[28]);
                     this.setCommand(0, super.facing);
                     super.zone = 0;
                     clock.resetKeys();
                     return;
                  case 6:
                     if (this.signIndex < 8) {
                        this.level.openMenuDialog(101, MenuScreen.messages[157 + this.signIndex], MenuScreen.labels[19 + this.signIndex]);
                     } else {
                        this.level.openMenuDialog(101, MenuScreen.messages[182], MenuScreen.labels[30]);
                     }

                     this.setCommand(0, super.facing);
                     super.zone = 0;
                     clock.resetKeys();
                     return;
                  case 7:
                     this.level.openMenuDialog(103, "", MenuScreen.messages[199]);
                     this.setCommand(0, super.facing);
                     super.zone = 0;
                     clock.resetKeys();
                     return;
                  default:
                     break;
               }
            }

            // Attacks start only from idle, walking or the air states 4 to 6.
            if (super.command != 0 && super.command != 1 && super.command != 4 && super.command != 5 && super.command != 6) {
               break;
            }

            int attackType = 0;
            // The element picks a ground or air attack command and an attack type (0→3, 1→4, 2→0,
            // 3→2, 4→1). Air attacks cancel upward speed so the swing does not keep rising.
            switch(this.weaponElement) {
               case 0:
                  if (super.command != 4 && super.command != 5 && super.command != 6) {
                     this.setCommand(17, super.facing);
                  } else {
                     this.setCommand(22, super.facing);
                     if (super.verticalSpeed < 0) {
                        super.verticalSpeed = 0;
                     }
                  }

                  attackType = 3;
                  break;
               case 1:
                  if (super.command != 4 && super.command != 5 && super.command != 6) {
                     this.setCommand(13, super.facing);
                  } else {
                     this.setCommand(18, super.facing);
                     if (super.verticalSpeed < 0) {
                        super.verticalSpeed = 0;
                     }
                  }

                  attackType = 4;
                  break;
               case 2:
                  if (super.command != 4 && super.command != 5 && super.command != 6) {
                     this.setCommand(15, super.facing);
                  } else {
                     this.setCommand(20, super.facing);
                     if (super.verticalSpeed < 0) {
                        super.verticalSpeed = 0;
                     }
                  }

                  attackType = 0;
                  break;
               case 3:
                  if (super.command != 4 && super.command != 5 && super.command != 6) {
                     this.setCommand(16, super.facing);
                  } else {
                     this.setCommand(21, super.facing);
                     if (super.verticalSpeed < 0) {
                        super.verticalSpeed = 0;
                     }
                  }

                  attackType = 2;
                  break;
               case 4:
                  if (super.command != 4 && super.command != 5 && super.command != 6) {
                     this.setCommand(14, super.facing);
                  } else {
                     this.setCommand(19, super.facing);
                     if (super.verticalSpeed < 0) {
                        super.verticalSpeed = 0;
                     }
                  }

                  attackType = 1;
                  break;
               default:
                  break;
            }

            if (this.weaponLevel > 2) {
               this.weaponLevel = 2;
            }

            // The parameter packs attackType*3 + weaponLevel, and OR-ing facing sets bit 31 for
            // left; for example element 1 at level 2 facing left gives 14 with the top bit set.
            this.spawnEffect(20, super.attack, 0, super.posX, super.posY, 35, attackType * 3 + this.weaponLevel | super.facing, this.rollChance());
            break;
         }
         case 32:
            // Drinks only what is missing and what the reserve holds; for example max 560, health
            // 500 and reserve 40 heal 40 and leave the reserve at 0.
            if (super.health == super.maxHealth) {
               this.level.showMessage(MenuScreen.messages[135], 10, 16624725, 16624725, false);
               break;
            }

            if (super.health != super.maxHealth && this.healthReserve > 0) {
               int amount = Math.min(super.maxHealth - super.health, this.healthReserve);
               this.heal(amount, false);
               this.healthReserve -= amount;
            }
            break;
         case 64:
            // Same as the health potion, using manaReserve and the mana maximum.
            if (super.mana == super.maxMana) {
               this.level.showMessage(MenuScreen.messages[136], 10, 16624725, 16624725, false);
               break;
            }

            if (super.mana != super.maxMana && this.manaReserve > 0) {
               int amount = Math.min(super.maxMana - super.mana, this.manaReserve);
               this.restoreMana(amount, false);
               this.manaReserve -= amount;
            }
            break;
         case 128: {
            // The skill fires only from idle or walking and out of water, needs mana of at least
            // the equipped item's cost, and is refused while chargeTimer is positive.
            if (super.command != 0 && super.command != 1 || this.swimming) {
               break;
            }

            CharacterInfo equipped = this.hand.getGearAt(this.hand.findEquipped(true), false);
            if (super.mana >= equipped.cost) {
               if (this.chargeTimer > 0) {
                  this.level.showMessage(MenuScreen.messages[134], 10, 16624725, 16624725, false);
               } else {
                  GameScene.overlayFlag = true;
                  this.specialActive = true;
                  GameScene.cutsceneFlag = true;
                  this.level.startFlash(this, this.weaponElement);
                  this.level.flashPhase = 0;
                  // chargeTimer is set from chargeCost before mana is spent, and command 23 starts
                  // the skill.
                  this.chargeTimer = this.chargeCost();
                  this.spendMana(this.hand.getGearAt(this.hand.findEquipped(true), false).cost);
                  this.setCommand(23, super.facing);
               }
            } else {
               this.level.showMessage(MenuScreen.messages[133], 10, 16624725, 16624725, false);
            }

            // Keys are reset after every outcome, so a held key cannot repeat the skill or its
            // refusal message.
            clock.resetKeys();
            break;
         }
         case 256:
            // Diagonal up-left in the air uses the same single extra jump as up, with a leftward
            // push and left facing.
            if (super.command >= 4 && super.command <= 6) {
               if (!this.airJumpUsed) {
                  super.nextVelX = -10240;
                  super.verticalSpeed = -24576;
                  this.setCommand(4, Integer.MIN_VALUE);
                  this.spawnJumpEffect();
                  this.airJumpUsed = true;
               }

               clock.resetKeys();
               clock.clearLastKey();
            }
            break;
         case 1024:
            // Diagonal up-right mirrors the up-left air jump.
            if (super.command >= 4 && super.command <= 6) {
               if (!this.airJumpUsed) {
                  super.nextVelX = 10240;
                  super.verticalSpeed = -24576;
                  this.setCommand(4, 0);
                  this.spawnJumpEffect();
                  this.airJumpUsed = true;
               }

               clock.resetKeys();
               clock.clearLastKey();
            }
            break;
         case 8192:
            // Cycles through the hand; equipSlot wraps past the last item to 0, and stats are
            // recalculated without refilling.
            this.equipSlot(this.equippedIndex + 1);
            this.recalcStats(false, true);
            break;
         case 32768: {
            if (super.command != 0 && super.command != 1) {
               break;
            }

            // canUseSlot checks cooldown and cost before isSlotAllowed checks the stage, so a
            // blocked slot only reports its block when it could otherwise be used.
            if (this.slotCount > 0 && !this.swimming) {
               if (this.canUseSlot()) {
                  if (this.isSlotAllowed(this.selectedSlot)) {
                     this.level.startCutscene();
                     this.setCommand(25, super.facing);
                     break;
                  }

                  this.level.showMessage(MenuScreen.messages[137], 10, 16624725, 16624725, false);
                  break;
               }

               String message;
               // The refusal text is the cooldown message while cooling down; otherwise it names
               // the skill's cost type (1 or 2) followed by a shared suffix.
               if (this.slotCooldowns[this.selectedSlot] > 0) {
                  message = MenuScreen.messages[134];
               } else {
                  ItemTemplate skill = GameScene.weaponTypes[this.slots[this.selectedSlot][0]];
                  message = new StringBuffer().append(skill.costType == 1 ? MenuScreen.messages[166] : skill.costType == 2 ? MenuScreen.messages[167] : "")
                        .append(MenuScreen.messages[165]).toString();
               }

               this.level.showMessage(message, 10, 16624725, 16624725, false);
            }
            break;
         }
         default:
            break;
      }

      // keys held down
      switch(clock.getLastKey()) {
         case 1:
            // Held left or right does not steer in command 4 or above; in the air, steering comes
            // from the popped-key section.
            if (super.command >= 4) {
               return;
            }

            super.nextVelX = -10240;
            // When already walking the same way, the switch ends and the default camera and pause
            // reset is skipped, as it is for every held key.
            if (super.command == 1 && super.facing == Integer.MIN_VALUE) {
               break;
            }

            this.setCommand(1, Integer.MIN_VALUE);
            return;
         case 2:
            if (super.command >= 4) {
               return;
            }

            super.nextVelX = 10240;
            if (super.command == 1 && super.facing == 0) {
               break;
            }

            this.setCommand(1, 0);
            return;
         case 4:
            // Holding up from idle or walking starts windup command 24. The second held tick in 24
            // reaches tapReady and launches a full 24-pixel jump; releaseJump handles an earlier
            // release with a smaller jump.
            if (super.command == 0 || super.command == 1) {
               this.setCommand(24, super.facing);
            }

            if (super.command == 24) {
               ++this.tapCount;
               if (this.tapReady()) {
                  this.setCommand(4, super.facing);
                  super.verticalSpeed = -24576;
                  if (!this.swimming) {
                     this.spawnPooled(0, 54, super.posX, super.posY);
                  }

                  this.tapCount = 0;
                  return;
               }
            }
            break;
         case 8:
            // Holding down in command 8 on ground counts ticks and locks the camera at 10; in
            // water it sets isPaused instead.
            if (super.command == 8) {
               if (this.isOnGround()) {
                  ++this.tapCount;
                  if (this.tapCount >= 10) {
                     this.level.setCameraLocked(true);
                     this.tapCount = 0;
                  }
               }

               if (this.swimming) {
                  this.isPaused = true;
                  return;
               }
            }
            break;
         case 16:
            // A held action key does nothing more and skips the default reset below.
            return;
         case 256:
            if (super.command == 0 || super.command == 1) {
               this.setCommand(24, super.facing);
            }

            if (super.command == 24) {
               ++this.tapCount;
               if (this.tapReady()) {
                  this.setCommand(4, Integer.MIN_VALUE);
                  super.verticalSpeed = -24576;
                  super.nextVelX = -10240;
                  if (!this.swimming) {
                     this.spawnPooled(0, 54, super.posX, super.posY);
                  }

                  this.tapCount = 0;
                  return;
               }
            }
            break;
         case 1024:
            if (super.command == 0 || super.command == 1) {
               this.setCommand(24, super.facing);
            }

            if (super.command == 24) {
               ++this.tapCount;
               if (this.tapReady()) {
                  this.setCommand(4, 0);
                  super.verticalSpeed = -24576;
                  super.nextVelX = 10240;
                  if (!this.swimming) {
                     this.spawnPooled(0, 54, super.posX, super.posY);
                  }

                  this.tapCount = 0;
                  return;
               }
            }
            break;
         default:
            // With no key held, walking stops into command 2 and command 8 ends, then the camera
            // lock and water pause are cleared.
            if (super.command == 1) {
               this.setCommand(2, super.facing);
            } else if (super.command == 8) {
               this.setCommand(0, super.facing);
            }

            this.level.setCameraLocked(false);
            this.isPaused = false;
            break;
      }
   }

   /**
    * The windup threshold: a jump fires on the second counted tick in command 24.
    */
   private boolean tapReady() {
      return this.tapCount >= 2;
   }

   /**
    * Stops horizontal motion into another actor whose box spans left to right pixels around its
    * posX; speed is cleared only when moving toward it. With snap set, this actor's hitbox edge is
    * placed one pixel outside that span.
    */
   public final void blockAgainst(Actor other, int left, int top, int right, int bottom, boolean snap) {
      int leftEdge = other.posX + (left << 10);
      int rightEdge = other.posX + (right << 10);
      if (super.posX > other.posX) {
         if (super.nextVelX <= 0) {
            super.horizontalAccel = 0;
            super.velX = 0;
            super.nextVelX = 0;
            if (snap) {
               super.posX = rightEdge - (super.hitLeft - 1 << 10);
               return;
            }
         }
      } else if (super.nextVelX >= 0) {
         super.horizontalAccel = 0;
         super.velX = 0;
         super.nextVelX = 0;
         if (snap) {
            super.posX = leftEdge - (super.hitRight + 1 << 10);
         }
      }
   }

   /**
    * Reaching ground in command 5 moves to falling command 6, which update then lands into command
    * 2.
    */
   protected final void onLanded() {
      if (super.onGround && super.command == 5) {
         this.setCommand(6, super.facing);
      }
   }

   /**
    * Walking or standing with no ground below becomes command 5.
    */
   protected final void onAirborne() {
      if (super.command == 1 || super.command == 0) {
         this.setCommand(5, super.facing);
      }
   }

   /**
    * A head hit while idle or walking also drops to command 5.
    */
   protected final void onHeadHit() {
      if (super.command == 1 || super.command == 0) {
         this.setCommand(5, super.facing);
      }
   }

   /**
    * Paints the whole HUD and also runs timers that change game state: the combo timer, card
    * pickup, reward and equip animation all advance once per paint, not per update.
    */
   public final void drawExtra(Graphics graphics) {
      CharacterInfo equipped = Actor.hero.hand.getGearAt(this.hand.findEquipped(true), false);
      GameScene.iconSprite.drawFrame(graphics, 0, 0, 0, 0);
      int element = equipped.element;
      int power = equipped.rarity;
      int level = equipped.level;
      int progress = this.hand.getItemField(13, this.hand.findEquipped(false));
      int maxProgress = equipped.exp;
      graphics.setColor(this.elementColors[element]);
      // Levels 1 and 2 first fill the finished segments below, then the current segment is filled
      // in part; level 3 fills all three and sweeps a highlight across them every three frames.
      switch(level) {
         case 2:
            graphics.fillRect(hudRects[1][0], hudRects[1][1], hudRects[1][3], hudRects[1][2]);
            // falls through
         case 1:
            graphics.fillRect(hudRects[0][0], hudRects[0][1], hudRects[0][3], hudRects[0][2]);
            // falls through
         case 0: {
            int width;
            if (maxProgress != 0) {
               // For example level 0, rarity 2, progress 30 and exp 100 give 18*(2-1)/3 +
               // 18*30/300 = 6 + 1, a 7-pixel fill.
               width = hudRects[level][3] * (power - hudRects[level][4]) / 3 + hudRects[level][3] * progress / (maxProgress * 3);
            } else {
               width = hudRects[level][3] * (power - hudRects[level][4]) / 3;
            }

            graphics.fillRect(hudRects[level][0], hudRects[level][1], width, hudRects[level][2]);
            // An upgradable item flashes its whole segment for 3 frames in every 6.
            if (Actor.hero.hand.isUpgradable(this.hand.findEquipped(false)) && Game.getInstance().frameCounter % 6 < 3) {
               graphics.setColor(16777215);
               graphics.fillRect(hudRects[level][0], hudRects[level][1], hudRects[level][3], hudRects[level][2]);
            }
            break;
         }
         case 3:
            graphics.fillRect(hudRects[0][0], hudRects[0][1], hudRects[0][3], hudRects[0][2]);
            graphics.fillRect(hudRects[1][0], hudRects[1][1], hudRects[1][3], hudRects[1][2]);
            graphics.fillRect(hudRects[2][0], hudRects[2][1], hudRects[2][3], hudRects[2][2]);
            graphics.setColor(16777215);
            if (Game.getInstance().frameCounter % 9 < 3) {
               graphics.fillRect(hudRects[0][0], hudRects[0][1], hudRects[0][3], hudRects[0][2]);
               break;
            }

            if (Game.getInstance().frameCounter % 9 < 6) {
               graphics.fillRect(hudRects[1][0], hudRects[1][1], hudRects[1][3], hudRects[1][2]);
               break;
            }

            graphics.fillRect(hudRects[2][0], hudRects[2][1], hudRects[2][3], hudRects[2][2]);
            break;
         default:
            break;
      }

      GameScene.iconSprite.drawFrame(graphics, 221, 32, stageIcons[element], 0);
      graphics.setClip(0, 0, 240, 320);
      // Bars scale the current value to barWidthScale pixels; a zero maximum (maxHealth, maxMana or
      // levelThreshold) would divide by zero here.
      this.drawBar(graphics, 45, 9, super.health * this.barWidthScale / super.maxHealth, 3, 16767597, 16722432);
      this.drawBar(graphics, 45, 19, super.mana * this.barWidthScale / super.maxMana, 3, 7992319, 1869567);
      this.drawBar(graphics, 45, 30, super.experience * this.barWidthScale / this.levelThreshold, 3, 12451765, 2935830);
      RenderUtil.drawNumberRight(graphics, GameScene.iconSprite, 15, 51, 36, super.experienceLevel, false);
      RenderUtil.drawNumberRight(graphics, GameScene.iconSprite, 40, 162, 37, this.score, false);
      RenderUtil.drawNumberRight(graphics, GameScene.iconSprite, 25, 214, 37, this.gold, false);
      graphics.setClip(0, 0, 240, 320);
      if (this.hasRetry()) {
         GameScene.iconSprite.drawFrame(graphics, 133, 7, 137, 0);
      }

      SpriteSheet.sheets[37].drawFrame(graphics, 153, 6, element + 5, 0, 0);
      SpriteSheet.sheets[69].drawFrame(graphics, 217, 0, equipped.index, 0, 0);
      SpriteSheet hudSprite = SpriteSheet.sheets[37];
      graphics.setColor(0);
      graphics.fillRect(5, 283, 22, 22);
      graphics.fillRect(213, 283, 22, 22);
      // Reserve cups are 22 pixels tall, full at 2000 health or 1500 mana and capped at 22; for
      // example a reserve of 1000 health fills 11 pixels. The clip reveals the cup sprite from the
      // bottom.
      int healthHeight = Math.min(22, this.healthReserve * 22 / 2000);
      int manaHeight = Math.min(22, this.manaReserve * 22 / 1500);
      graphics.setClip(5, 305 - healthHeight, 22, healthHeight);
      GameScene.sparkSprite.drawFrame(graphics, 5, 283, 1, 0);
      graphics.setClip(213, 305 - manaHeight, 22, manaHeight);
      GameScene.sparkSprite.drawFrame(graphics, 213, 283, 2, 0);
      graphics.setClip(0, 0, 240, 320);
      GameScene.sparkSprite.drawFrame(graphics, 0, 275, 0, 0);
      GameScene.sparkSprite.drawFrame(graphics, 240, 275, Integer.MIN_VALUE, 0);
      GameScene.iconSprite.drawFrame(graphics, 28, 284, 38, 0);
      GameScene.iconSprite.drawFrame(graphics, 202, 284, 39, 0);
      hudSprite.drawFrame(graphics, 7, 312, 0, Game.getInstance().frameCounter % hudSprite.frameCounts[0], 0);
      hudSprite.drawFrame(graphics, 233, 312, Integer.MIN_VALUE, Game.getInstance().frameCounter % hudSprite.frameCounts[0], 0);

      // combo counter
      if (this.comboLevel >= 2 && this.comboTimer >= 1) {
         // registerHit sets comboTimer to 24, so this branch runs only on the first paint after a
         // hit; later paints use the plain frame until the timer reaches 0.
         if (this.comboTimer-- >= 24) {
            int digits = 1;
            int value = this.comboLevel;

            // Counts decimal digits to keep the number roughly centered; for example 123 gives 3
            // digits and x 205 + 4 = 209.
            for(int i = 0; i < 5 && value / 10 > 0; ++i) {
               value /= 10;
               ++digits;
            }

            SpriteSheet.sheets[37].drawFrame(graphics, 210, 59, 43, 0, 0);
            RenderUtil.drawNumberRight(graphics, GameScene.iconSprite, 1, 205 + digits * 3 / 2, 51, this.comboLevel, false);
         } else {
            SpriteSheet.sheets[37].drawFrame(graphics, 210, 59, 30, 0, 0);
            RenderUtil.drawNumberRight(graphics, GameScene.iconSprite, 111, 205, 54, this.comboLevel, false);
         }
      }

      // card flying into the inventory
      SpriteSheet pickupSprite = SpriteSheet.sheets[39];
      // pickupTimer starts at 5 and drops by one per paint; while positive the card sprite slides
      // linearly from its pickup point to a bottom corner over five frames.
      if (--this.pickupTimer > 0) {
         SpriteSheet pickupSheet = SpriteSheet.sheets[this.pickupSheetId];
         int drawX;
         int drawY;
         if (this.pickupFliesLeft) {
            // Left-bound flight: x shrinks toward 0, e.g. pickupX 100 at pickupTimer 4 gives 80, and y
            // moves toward 320 by one fifth per frame.
            drawX = this.pickupX * this.pickupTimer / 5;
            drawY = this.pickupY + (320 - this.pickupY) * (5 - this.pickupTimer) / 5;
         } else {
            // Right-bound flight: for example pickupX 100 at pickupTimer 4 gives 100 + 140/5 =
            // 128.
            drawX = this.pickupX + (240 - this.pickupX) * (5 - this.pickupTimer) / 5;
            drawY = this.pickupY + (320 - this.pickupY) * (5 - this.pickupTimer) / 5;
         }

         pickupSheet.drawFrame(graphics, drawX, drawY, this.pickupFrame, 0, 0);
      } else if (this.pickupTimer > -7) {
         // The card is added and announced only on the single frame when pickupTimer is exactly 0, so
         // it is never added twice.
         if (this.pickupTimer == 0) {
            SkillInfo card = Inventory.findItemDef(this.pickupCardId);
            GameScene scene = this.level;
            StringBuffer buffer = new StringBuffer().append(MenuScreen.messages[117]).append("\u3010");
            // Adding the first card fires one-shot event 0, with the message result passed as its
            // key.
            this.triggerEvent(0, 13, scene.showMessage(buffer.append(card.description).append("\u3011").toString(), 10, 16624725, 16624725, false));
            this.inventory.addItems(this.pickupCardId, 1, super.experienceLevel);
         }

         if (this.pickupFliesLeft) {
            pickupSprite.drawFrame(graphics, 16, 293, 1, -this.pickupTimer, 0);
         } else {
            pickupSprite.drawFrame(graphics, 224, 293, 1, -this.pickupTimer, 0);
         }
      } else if (this.lastEventId == 0) {
         // Both slot icons animate idly only when no pickup is showing and lastEventId is 0.
         pickupSprite.drawFrame(graphics, 16, 293, 1, Game.getInstance().frameCounter % pickupSprite.frameCounts[1], 0);
         pickupSprite.drawFrame(graphics, 224, 293, 1, Game.getInstance().frameCounter % pickupSprite.frameCounts[1], 0);
      }

      // The hit-flash bar sits at y 55 and pushes the shake bar 10 pixels lower when both show.
      int barY = 55;
      if (this.hitFlashTimer > 0) {
         if ((this.hitFlashTimer & 7) == 0) {
            // Every eighth paint while the hit flash lasts, a pooled effect spawns at the hero.
            this.spawnPooled(4, 54, super.posX, super.posY);
         }

         graphics.setColor(16777215);
         // The bar shrinks with the timer; for example 30 of 40 frames left draws 45 of 60 pixels.
         graphics.drawRect(8, 55, 60 * this.hitFlashTimer / this.hitFlashMax + 1, 3);
         graphics.setColor(15932671);
         graphics.fillRect(9, 56, 60 * this.hitFlashTimer / this.hitFlashMax, 2);
         barY += 10;
      }

      if (this.shakeTimer > 0) {
         graphics.setColor(16777215);
         graphics.drawRect(8, barY, 60 * this.shakeTimer / this.shakeMax + 1, 3);
         graphics.setColor(16761116);
         graphics.fillRect(9, barY + 1, 60 * this.shakeTimer / this.shakeMax, 2);
      }

      if (this.cardAnimating) {
         SpriteSheet cardSprite = SpriteSheet.sheets[37];
         // Plays animation 41 once, advancing a frame each paint, and stops when the frame count
         // is reached.
         cardSprite.drawFrame(graphics, 229, 40, 41, this.cardAnimFrame++, 0);
         if (this.cardAnimFrame == cardSprite.frameCounts[41]) {
            this.cardAnimating = false;
         }
      }

      if (this.chargeTimer > 0) {
         int cost = this.chargeCost();
         // Overlay height is 18 pixels at a full cooldown; for example cost 20 with 10 left draws
         // 9 pixels, anchored so it shrinks toward y 20.
         int height = this.chargeTimer * 18 / cost;
         graphics.drawRGB(MenuScreen.layoutCache, 0, 20, 218, 20 - height, 20, height, true);
      }

      // The selected slot icon sits 18 pixels after the previous one, with an overlay up to 11
      // pixels tall in proportion to its remaining cooldown.
      if (this.slotCount > 0 && this.isSlotAllowed(this.selectedSlot)) {
         GameScene.iconSprite.drawFrame(graphics, 58 + this.selectedSlot * 18, 36, 67 + this.selectedSlot, 0);
         ItemTemplate skill = GameScene.weaponTypes[this.slots[this.selectedSlot][0]];
         int totalCooldown = skill.cooldown;
         int left = 58 + this.selectedSlot * 18;
         int height = this.slotCooldowns[this.selectedSlot] * 11 / totalCooldown;
         graphics.drawRGB(MenuScreen.layoutCache, 0, 18, left, 47 - height, 18, height, true);
      }

      // rewardTimer counts down one per paint from the reward animation's length; the sprite
      // frame index rises from 0 to length-1 in step.
      if (this.rewardTimer-- > 0) {
         short length = SpriteSheet.sheets[79].frameCounts[0];
         SpriteSheet.sheets[79].drawFrame(graphics, 120, 110, 0, length - this.rewardTimer - 1, 0);
         // On the last reward frame the card is announced (special cards get a fixed message,
         // others their description) and added at the stored level.
         if (this.rewardTimer == 0) {
            SkillInfo card = Inventory.findItemDef(this.rewardCardId);
            if (card.isSpecial()) {
               this.level.showMessage(MenuScreen.messages[130], 10, 16624725, 16624725, false);
            } else {
               this.level.showMessage(new StringBuffer().append(MenuScreen.messages[131]).append(card.description).toString(), 10, 16624725, 16624725, false);
            }

            Actor.hero.inventory.addItems(this.rewardCardId, 1, this.rewardLevel);
            this.spawnPooled(4, 54, super.posX, super.posY);
         }
      }

      if (this.hasPendingCombo) {
         this.drawCombo(graphics);
      }
   }

   /**
    * A reward that arrives while one is playing is dropped, not queued.
    */
   public final void queueCardReward(int cardId, int itemLevel) {
      if (this.rewardTimer <= 0) {
         this.rewardTimer = SpriteSheet.sheets[79].frameCounts[0];
         this.rewardCardId = cardId;
         this.rewardLevel = itemLevel;
      }
   }

   public final boolean canReceive(int cardId) {
      // Refuses a card only while a reward animation is running and canAddItems accepts the card.
      if (this.rewardTimer > 0 && this.inventory.canAddItems(cardId, 1)) {
         return false;
      }
      return true;
   }

   /**
    * Fires each of the ten event ids at most once until the flags are cleared; it records the key,
    * shows the label as a notice and returns the hero to idle. An id of 10 or more throws.
    */
   public final void triggerEvent(int eventId, int labelIndex, int key) {
      if (this.eventFlags[eventId] != 0) {
         return;
      }

      pendingKey = key;
      this.lastEventId = eventId;
      this.eventFlags[eventId] = 1;
      this.level.showNotice(MenuScreen.labels[labelIndex]);
      this.setCommand(0, super.facing);
   }

   /**
    * Looks up the card's sprite sheet and frame by matching nameIndex. If no entry matches, the
    * values from the last pickup stay in place.
    */
   public final void showCardPickup(int cardId, int worldX, int worldY) {
      this.pickupCardId = cardId;
      this.dialogStep = 0;

      for(int i = 0; i < GameScene.skillInfos.length; ++i) {
         if (this.pickupCardId == GameScene.skillInfos[i].nameIndex) {
            this.pickupSheetId = GameScene.skillInfos[i].actorType;
            this.pickupFrame = GameScene.skillInfos[i].actorFrame;
            break;
         }
      }

      // World coordinates are fixed point with 10 fractional bits; shifting by 10 gives pixels,
      // and 49 is the same vertical screen offset used in paintSprite.
      this.pickupX = worldX - this.level.cameraX >> 10;
      this.pickupY = (worldY - this.level.cameraY >> 10) + 49;
      this.pickupTimer = 5;
      // An overflow kind of 1 sends the card to the left slot; any other result sends it right.
      if (Actor.hero.inventory.reserveOverflowKind(this.pickupCardId, 1) == 1) {
         this.pickupFliesLeft = true;
         return;
      }

      this.pickupFliesLeft = false;
   }

   /**
    * Draws a bar three pixels tall: one top line in lineColor and two lines in fillColor. A width
    * of zero or less draws nothing, so an empty stat hides its bar.
    */
   private void drawBar(Graphics graphics, int left, int top, int width, int height, int lineColor, int fillColor) {
      if (width <= 0) {
         return;
      }

      graphics.setColor(lineColor);
      graphics.drawLine(45, top, 45 + width, top);
      graphics.setColor(fillColor);

      for(int i = 1; i < 3; ++i) {
         graphics.drawLine(45, top + i, width + 45, top + i);
      }
   }

   /**
    * Runs one motion step: velocities come from last tick's next values, accelerations and gravity
    * update the next values, collision may shorten velX and velY, and only then is the position
    * moved.
    */
   public final void updateMotion() {
      this.advanceAnim();
      super.velX = super.nextVelX;
      super.velY = super.verticalSpeed;
      // While inMenu is set, acceleration is divided by 10 and gravity by 6 before they are
      // applied.
      if (this.inMenu) {
         super.horizontalAccel /= 10;
         super.gravity /= 6;
      }

      // Acceleration is capped at runSpeed in its own direction only, so a push in the opposite
      // direction is not clamped here.
      super.nextVelX += super.horizontalAccel;
      if (super.horizontalAccel > 0 && super.nextVelX > super.runSpeed) {
         super.nextVelX = super.runSpeed;
      }

      if (super.horizontalAccel < 0 && super.nextVelX < -super.runSpeed) {
         super.nextVelX = -super.runSpeed;
      }

      // Air attacks skip gravity on the tick after ground contact. Command 5 skips it while
      // idleTicks is 0, which gives the one-tick hang at the top of the jump.
      if (super.command >= 18 && super.command <= 22) {
         if (this.isGrounded) {
            this.isGrounded = false;
         } else {
            super.verticalSpeed += super.gravity;
         }
      } else if (super.command == 5 && this.idleTicks >= 1) {
         super.verticalSpeed += super.gravity;
      } else if (super.command != 5) {
         super.verticalSpeed += super.gravity;
      }

      // Vertical speed is capped at fallLimit in whichever direction gravity pulls.
      if (super.gravity > 0 && super.verticalSpeed > super.fallLimit) {
         super.verticalSpeed = super.fallLimit;
      }

      if (super.gravity < 0 && super.verticalSpeed < -super.fallLimit) {
         super.verticalSpeed = -super.fallLimit;
      }

      this.clampPosition();
      // While active the actor is kept inside the camera view; posX is the actor origin and the
      // bounds are pixel offsets shifted into fixed point.
      if (super.visible) {
         // A zero view width falls back to the screen's, as GameScene.isInView does.
         int width = this.level.viewWidth == 0 ? 240 << 10 : this.level.viewWidth;
         if (super.posX + (super.hitLeft << 10) < this.level.cameraX) {
            super.posX = this.level.cameraX - (super.hitLeft << 10);
            super.nextVelX = 0;
         } else if (super.posX + (super.hitRight << 10) > this.level.cameraX + width) {
            super.posX = this.level.cameraX + width - (super.hitRight << 10);
            super.nextVelX = 0;
         }
      }

      // Air attacks hold the horizontal position; in water, horizontal movement is halved, so
      // 10240 moves five pixels instead of ten.
      if (super.command < 18 || super.command > 22) {
         if (this.swimming) {
            super.posX += super.velX / 2;
         } else {
            super.posX += super.velX;
         }
      }

      super.posY += super.velY;
      // The water probe takes the tile one tile height above posY.
      int column = super.posX >> 10;
      int row = (super.posY >> 10) - this.tileMap.getTileHeight();
      boolean inWater;
      // water tiles, up to three deep
      if (this.tileMap.getTileAt(column, row) == 5) {
         this.waterDepth = -this.tileMap.getTileHeight();
         if (this.tileMap.getTileAt(column, row - this.tileMap.getTileHeight()) == 5) {
            this.waterDepth -= this.tileMap.getTileHeight();
            row -= this.tileMap.getTileHeight();
         }

         if (this.tileMap.getTileAt(column, row - this.tileMap.getTileHeight()) == 5) {
            this.waterDepth -= this.tileMap.getTileHeight();
            row -= this.tileMap.getTileHeight();
         }

         // The surface snaps to the top edge of the highest water tile found, then to fixed point;
         // for example row 85 with 16-pixel tiles gives 80, or 81920.
         this.waterSurfaceY = row / this.tileMap.getTileHeight() * this.tileMap.getTileHeight();
         this.waterSurfaceY <<= 10;
         inWater = true;
      } else {
         inWater = false;
      }

      if (inWater) {
         // On first entering water the splash companion is created once and reused; it differs
         // when characterIndex is at least 1.
         if (!this.swimming) {
            // Which splash actor type is spawned depends on characterIndex; the same actor is then
            // reset and reused on each entry into water.
            if (this.splashSprite == null) {
               if (this.level.characterIndex >= 1) {
                  this.splashSprite = this.level.spawnActorAt(76, -1);
               } else {
                  this.splashSprite = this.level.spawnActorAt(57, -1);
               }
            }

            this.splashSprite.clearState();
            this.splashSprite.drawLayer = 1;
            this.splashSprite.setFrame(0);
            this.bounceCount = 0;
            this.swimming = true;
         } else if (this.splashSprite != null) {
            // This compares frameIndex, not command, with 5.
            if (super.frameIndex == 5) {
               // While the hero's frame index is 5 the splash shows frame 2 and bounceCount grows.
               // Otherwise it settles to frame 1 once its entry animation ends or it leaves frame
               // 2.
               if (this.splashSprite.frameIndex != 2) {
                  this.splashSprite.setFrame(2);
               }

               ++this.bounceCount;
            } else if (this.splashSprite.frameIndex == 0 && this.splashSprite.isAnimDone()) {
               this.splashSprite.setFrame(1);
               this.bounceCount = 0;
            } else if (this.splashSprite.frameIndex == 2) {
               this.splashSprite.setFrame(1);
               this.bounceCount = 0;
            }
         }

         if (this.splashSprite != null) {
            // The splash follows the hero horizontally at the water surface; returning here skips
            // the exit handling.
            this.splashSprite.posX = super.posX;
            this.splashSprite.posY = this.waterSurfaceY;
            return;
         }
      } else {
         // Leaving water plays the splash's frame 0 again; the actor is released only after that
         // animation finishes, which may be several ticks later.
         if (this.splashSprite != null && this.swimming) {
            this.splashSprite.setFrame(0);
            this.swimming = false;
         }

         if (this.splashSprite != null && this.splashSprite.isAnimDone()) {
            this.splashSprite.releaseSlot();
            this.splashSprite = null;
            this.bounceCount = 0;
         }
      }
   }

   /**
    * Camera target behind the hero by 4/10 of the offset, or 6/10 when mirrored; for example an
    * offset of 102400 gives posX - 40960, or posX - 61440 when mirrored.
    */
   public final int followCameraX(int offset) {
      if (super.mirrored) {
         return super.posX - offset * 6 / 10;
      }
      return super.posX - (offset << 2) / 10;
   }

   /**
    * 50176 is 49 pixels in fixed point, the same vertical screen offset paintSprite adds. The rest
    * is scaled by 4/5, or by 5/7 on stage 3.
    */
   public final int followCameraY(int offset) {
      int relative = offset - 50176;
      if (GameScene.stage == 3) {
         return super.posY - relative * 5 / 7;
      }
      return super.posY - (relative << 2) / 5;
   }

   /**
    * The walls are resolved first so the floor and ceiling sweeps use the shortened horizontal
    * speed.
    */
   protected final void clampPosition() {
      this.resolveLeftWall();
      this.resolveRightWall();
      // While dropping through, ground checks are skipped until falling speed reaches 20480, so the actor
      // drops through the platform.
      if (this.droppingThrough) {
         if (super.verticalSpeed >= 20480) {
            this.droppingThrough = false;
            return;
         }
      } else {
         if (this.isOnGround()) {
            this.onLanded();
            return;
         }

         // onSlope is the sloped-surface flag; it is cleared whenever there is no ground
         // contact.
         this.onSlope = false;
         if (this.resolveCeiling()) {
            this.onHeadHit();
            return;
         }

         this.onAirborne();
      }
   }

   /**
    * Releasing a jump key during windup gives a short jump of 16 pixels per tick instead of the
    * held jump's 24, with the same direction and dust as the held case.
    */
   public final void releaseJump(int key) {
      if (key == 4) {
         if (super.command == 24) {
            this.setCommand(4, super.facing);
            super.verticalSpeed = -16384;
            if (!this.swimming) {
               this.spawnPooled(0, 54, super.posX, super.posY);
            }

            this.tapCount = 0;
            return;
         }
      } else if (key == 256) {
         if (super.command == 24) {
            this.setCommand(4, Integer.MIN_VALUE);
            super.verticalSpeed = -16384;
            super.nextVelX = -10240;
            if (!this.swimming) {
               this.spawnPooled(0, 54, super.posX, super.posY);
            }

            this.tapCount = 0;
            return;
         }
      } else if (key == 1024 && super.command == 24) {
         this.setCommand(4, 0);
         super.verticalSpeed = -16384;
         super.nextVelX = 10240;
         if (!this.swimming) {
            this.spawnPooled(0, 54, super.posX, super.posY);
         }

         this.tapCount = 0;
      }
   }

   /**
    * Cooldown frames for the skill by weaponLevel and weaponElement. Cases 0 and 1 fall through to the next
    * block when weaponElement is not 0 to 4, ending at 1, so the result is never zero, which the charge
    * overlay in drawExtra depends on.
    */
   private int chargeCost() {
      switch(this.weaponLevel) {
      case 0:
         switch(this.weaponElement) {
         case 0:
            return 16;
         case 1:
            return 11;
         case 2:
            return 10;
         case 3:
            return 12;
         case 4:
            return 10;
         }
      case 1:
         switch(this.weaponElement) {
         case 0:
            return 30;
         case 1:
            return 20;
         case 2:
            return 20;
         case 3:
            return 20;
         case 4:
            return 24;
         }
      default:
         switch(this.weaponElement) {
         case 0:
            return 45;
         case 1:
            return 35;
         case 2:
            return 33;
         case 3:
            return 30;
         case 4:
            return 37;
         default:
            return 1;
         }
      }
   }

   /**
    * Starts the skill animation for the element. Element 2 spawns its effect and a hit flash of
    * 30, 40 or 50 frames here, while the other elements spawn theirs from update on a fixed
    * animation tick. A base attack effect follows, as with the action key.
    */
   public final void useSkill() {
      int attackType = 0;
      switch(this.weaponElement) {
         case 0:
            this.setCommand(30, super.facing);
            attackType = 3;
            break;
         case 1:
            this.setCommand(26, super.facing);
            attackType = 4;
            break;
         case 2:
            GameScene.shake(5, this.weaponLevel << 1);
            this.setCommand(28, super.facing);
            attackType = 0;
            if (this.specialActive) {
               GameScene.flash((this.weaponLevel << 1) + 2, 16777215);
               switch(this.weaponLevel) {
                  case 0:
                     this.startHitFlash(30);
                     this.spawnEffect(1, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  case 1:
                     this.startHitFlash(40);
                     this.spawnEffect(2, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  case 2:
                  case 3:
                     this.startHitFlash(50);
                     this.spawnEffect(3, this.specialPower, 0, 0, 0, 36, 0, this.rollChance());
                     break;
                  default:
                     break;
               }

               this.specialActive = false;
            }
            break;
         case 3:
            this.setCommand(29, super.facing);
            attackType = 2;
            break;
         case 4:
            this.setCommand(27, super.facing);
            attackType = 1;
            break;
         default:
            break;
      }

      if (this.weaponLevel > 2) {
         this.weaponLevel = 2;
      }

      this.spawnEffect(20, super.attack, 0, super.posX, super.posY, 35, attackType * 3 + this.weaponLevel | super.facing, this.rollChance());
   }

   /**
    * Runs only when not moving right. It sweeps every tile row from two pixels below the head down
    * to above the feet, leftward from the current to the target column; tile types 2, 3 and 6 do
    * not block.
    */
   protected final boolean resolveLeftWall() {
      if (super.velX > 0) {
         return false;
      }

      int tileWidth = this.level.getMap().getTileWidth();
      int tileHeight = this.level.getMap().getTileHeight();
      int fromX = ((super.posX >> 10) + super.hitLeft) / tileWidth * tileWidth;
      int toX = ((super.posX + super.velX >> 10) + super.hitLeft) / tileWidth * tileWidth;
      int topY = ((super.posY >> 10) + super.hitTop + 2) / tileHeight * tileHeight;
      int bottomY;
      if (this.onSlope) {
         bottomY = ((super.posY >> 10) + super.hitBottom - 32) / tileHeight * tileHeight;
      } else {
         bottomY = ((super.posY >> 10) + super.hitBottom - 12) / tileHeight * tileHeight;
      }

      int[] hit = new int[]{0, 0};

      for(int rowY = topY; rowY <= bottomY; rowY += tileHeight) {
         if (this.sweepTiles(fromX, rowY, toX, rowY, -tileWidth, 0, hit)) {
            if (super.tileType != 2 && super.tileType != 6 && super.tileType != 3) {
               // Shortens velX so the left edge stops one pixel right of the blocking tile.
               super.velX = (hit[0] + tileWidth << 10) - (super.posX + (super.hitLeft << 10));
               return true;
            }

            return false;
         }
      }

      return false;
   }

   /**
    * Mirror of resolveLeftWall. For example a hit at x 160, hitRight 8 and the hero at 150 pixels
    * give velX (159 - 158) pixels, stopping one pixel short of the tile.
    */
   protected final boolean resolveRightWall() {
      if (super.velX < 0) {
         return false;
      }

      int tileWidth = this.level.getMap().getTileWidth();
      int tileHeight = this.level.getMap().getTileHeight();
      int fromX = ((super.posX >> 10) + super.hitRight) / tileWidth * tileWidth;
      int toX = ((super.posX + super.velX >> 10) + super.hitRight) / tileWidth * tileWidth;
      int topY = ((super.posY >> 10) + super.hitTop + 2) / tileHeight * tileHeight;
      int bottomY;
      if (this.onSlope) {
         bottomY = ((super.posY >> 10) + super.hitBottom - 32) / tileHeight * tileHeight;
      } else {
         bottomY = ((super.posY >> 10) + super.hitBottom - 12) / tileHeight * tileHeight;
      }

      int[] hit = new int[]{0, 0};

      for(int rowY = topY; rowY <= bottomY; rowY += tileHeight) {
         if (this.sweepTiles(fromX, rowY, toX, rowY, tileWidth, 0, hit)) {
            if (super.tileType != 2 && super.tileType != 6 && super.tileType != 3) {
               super.velX = (hit[0] - 1 << 10) - (super.posX + (super.hitRight << 10));
               return true;
            }

            return false;
         }
      }

      return false;
   }

   protected final boolean isOnGround() {
      // Moving upward can never land; the previous holding state is kept in wasOnGround for edge
      // detection.
      if (super.velY < 0) {
         super.wasOnGround = super.onGround;
         super.onGround = false;
         return false;
      }

      int tileWidth = this.level.getMap().getTileWidth();
      int tileHeight = this.level.getMap().getTileHeight();
      // Horizontal speed on slopes is cut to two thirds or a half, depending on downhill.
      if (this.onSlope) {
         if (this.downhill) {
            super.velX = (super.velX << 1) / 3;
         } else {
            super.velX /= 2;
         }
      }

      // Ground is probed in one column, the one under the origin after this tick's horizontal
      // move.
      int fromX = (super.posX + super.velX >> 10) / tileWidth * tileWidth;
      int toX = (super.posX + super.velX >> 10) / tileWidth * tileWidth;
      // The sweep runs from 20 pixels above the feet to 32 below the feet after the move, so
      // walking down a step or slope of up to 32 pixels keeps the actor on the ground.
      int topY = ((super.posY >> 10) + super.hitBottom - 20) / tileHeight * tileHeight;
      int bottomY = ((super.posY + super.velY >> 10) + super.hitBottom + 32) / tileHeight * tileHeight;
      super.wasOnGround = super.onGround;
      int[] hit = new int[]{0, 0};

      for(int columnX = fromX; columnX <= toX; columnX += tileWidth) {
         if (this.sweepTiles(columnX, topY, columnX, bottomY, 0, tileHeight, hit)) {
            // offset is the vertical move that puts the feet one pixel below the hit row.
            int offset = (hit[0] + 1 << 10) - (super.posY + (super.hitBottom << 10));
            // A type 2 surface counts only when it is reached within this tick's fall, so the
            // actor is not pulled down onto a platform further below.
            if (Math.abs(offset) > Math.abs(super.velY) && super.velY != 0 && hit[1] == 2) {
               return false;
            }

            int footX = super.posX + super.velX >> 10;
            int footY = (super.posY >> 10) + super.hitBottom;
            int surfaceY = hit[0] + 1;
            // tile types 3 and 6 are slopes
            switch(hit[1]) {
               // Type 3 slopes rise by one pixel per pixel across the tile, or with alternateStep
               // false half as much across a pair of tiles. For example footX 37, 16-pixel tiles
               // and surfaceY 96 give 91, or 94 on the gentler path.
               case 3: {
                  this.onSlope = true;
                  int slopeY;
                  if (this.alternateStep) {
                     slopeY = surfaceY - footX % tileWidth;
                  } else if (footX / tileWidth % 2 == 0) {
                     slopeY = surfaceY - footX % tileWidth / 2;
                  } else {
                     slopeY = surfaceY - (tileWidth / 2 + footX % tileWidth / 2);
                  }

                  // velY moves the feet onto the slope surface plus one pixel, in fixed point.
                  super.velY = slopeY + 1 - footY << 10;
                  super.verticalSpeed = 0;
                  if (super.mirrored) {
                     this.downhill = true;
                     break;
                  }

                  this.downhill = false;
                  break;
               }
               // Type 6 is the opposite slope: the height falls across the tile instead of rising.
               case 6: {
                  this.onSlope = true;
                  int slopeY;
                  if (this.alternateStep) {
                     slopeY = surfaceY - (tileWidth - footX % tileWidth);
                  } else if (footX / tileWidth % 2 == 1) {
                     slopeY = surfaceY - (tileWidth / 2 + tileWidth / 2 - footX % tileWidth / 2);
                  } else {
                     slopeY = surfaceY - (tileWidth / 2 - footX % tileWidth / 2);
                  }

                  super.velY = slopeY + 1 - footY << 10;
                  super.verticalSpeed = 0;
                  if (!super.mirrored) {
                     this.downhill = true;
                     break;
                  }

                  this.downhill = false;
                  break;
               }
               default:
                  this.onSlope = false;
                  super.velY = offset;
                  break;
            }

            // Standing turns gravity off and sets isGrounded for the air-attack step in
            // updateMotion.
            super.gravity = 0;
            super.verticalSpeed = 0;
            super.onGround = true;
            this.isGrounded = true;
            return true;
         }
      }

      // No ground in the sweep restores full gravity for the fall.
      super.gravity = super.fallSpeed;
      super.onGround = false;
      return false;
   }

   /**
    * Runs only when not moving down. It sweeps upward from the head; a hit on any tile other than
    * type 2 stops the head one pixel below that tile, cancels the upward speed and sets gravity to
    * 8192 so the fall starts.
    */
   protected final boolean resolveCeiling() {
      if (super.velY > 0) {
         return false;
      }

      int tileWidth = this.level.getMap().getTileWidth();
      int tileHeight = this.level.getMap().getTileHeight();
      int fromX = (super.posX + super.velX >> 10) / tileWidth * tileWidth;
      int toX = (super.posX + super.velX >> 10) / tileWidth * tileWidth;
      int topY = ((super.posY >> 10) + super.hitTop) / tileHeight * tileHeight;
      int bottomY = ((super.posY + super.velY >> 10) + super.hitTop) / tileHeight * tileHeight;
      int[] hit = new int[]{0, 0};
      int columnX = fromX;

      while(columnX <= toX) {
         if (!this.sweepTiles(columnX, topY, columnX, bottomY, 0, -tileHeight, hit)) {
            columnX += tileWidth;
            continue;
         }

         if (super.tileType != 2) {
            int offset = (hit[0] + tileHeight + 1 << 10) - (super.posY + (super.hitTop << 10));
            super.verticalSpeed = 0;
            super.velY = offset;
            super.gravity = 8192;
            return true;
         }
         break;
      }

      super.gravity = super.fallSpeed;
      return false;
   }

   public final boolean init(byte[] data) {
      super.init(data);
      // Bit 31 of frameFlags is the horizontal flip; facing is restored from it since save data does
      // not hold facing.
      if ((super.frameFlags & 0x80000000) != 0) {
         super.facing = Integer.MIN_VALUE;
      }

      this.hasPendingCombo = false;
      // The hero singleton outlives a game over: a stage starts with it out of the dying state.
      this.inMenu = false;
      this.onSlope = false;
      this.swimming = false;
      this.splashSprite = null;
      return true;
   }

   /**
    * A hit is ignored while isLocked is true, and a mobile attacker counts only when isNewInstance
    * accepts it. Type 0 goes through calcDamage, type 6 is taken as given, and other types apply
    * 0.
    */
   public final void handleCollision(int damage, int hitKind, Actor attacker, int type, int effect, boolean critical, int extra) {
      if (this.isLocked()) {
         return;
      }

      if (attacker != null && attacker.isMobile() && !this.isNewInstance(attacker)) {
         return;
      }

      int amount = 0;
      if (type == 0) {
         amount = this.calcDamage(damage, attacker, type);
      } else if (type == 6) {
         amount = damage;
      }

      new RandomUtil().nextBounded(11);
      super.handleCollision(amount, hitKind, attacker, type, effect, critical, extra);
      this.level.addEffect(super.posX, super.posY, amount, 0, super.mirrored ? 0 : 1);
      // In godMode health is held at 1, so the death branch below is not reached.
      if (MenuScreen.godMode && super.health <= 0) {
         super.health = 1;
      }

      if (super.health > 0) {
         this.stepParity = (this.stepParity + 1) % 2;
         // A surviving hit on the ground, from any effect other than 6, staggers in command 9 for
         // 5 ticks unless nextBounded(6) returns 0; every other surviving hit knocks the hero
         // back.
         if (super.onGround && effect != 6) {
            if (new RandomUtil().nextBounded(6) != 0) {
               this.setCommand(9, super.facing);
               super.extra = 5;
               return;
            }

            this.jumpTo(attacker);
            return;
         }

         this.jumpTo(attacker);
         return;
      }

      // Death: jumpTo sets extra to 15 first, so vibration runs for 30 and the flash for 15.
      // inMenu then routes command 11 to the retry countdown.
      Actor.hero.jumpTo(attacker);
      GameScene.setVibration(super.extra << 1);
      GameScene.flash(super.extra, 16711680);
      Actor.hero.inMenu = true;
      super.engine.onPlayerDeath();
   }

   public final boolean isBusy() {
      if (super.command != 9 && super.command != 11 && super.command != 12) {
         return false;
      }
      return true;
   }

   /**
    * Type 0 needs a non-null Character attacker for its rank. The result is at least 1 before the
    * random factor (100 + nextBounded(11))/100 scales it.
    */
   public final int calcDamage(int attack, Actor attacker, int type) {
      int damage = 1;
      switch(type) {
         case 0: {
            int penalty = 15;
            if (super.experienceLevel >= ((Character) attacker).rank) {
               penalty = 5;
            }

            // Damage is (attack - defense)*0.4 + 12 minus a level-gap penalty of 15 per level, or 5
            // once the level is at least the attacker's; e.g. attack 62, defense 12, equal levels
            // gives 32.
            damage = (attack - super.defense << 2) / 10 + 12 - (super.experienceLevel - ((Character) attacker).rank) * penalty;
            break;
         }
         case 6:
            damage = attack;
            break;
         default:
            break;
      }

      if (damage <= 0) {
         damage = 1;
      }

      return damage * (new RandomUtil().nextBounded(11) + 100) / 100;
   }

   /**
    * Pushes away from the attacker, left when the attacker is to the right, without changing
    * facing. Alive: a 14745 hop on the ground and 10 pixels per tick sideways. Dead: a smaller
    * hop, half the push, and extra set to 15.
    */
   private void jumpTo(Actor attacker) {
      int direction = super.facing;
      if (attacker != null) {
         direction = attacker.posX - super.posX > 0 ? Integer.MIN_VALUE : 0;
      }

      this.setCommand(11, super.facing);
      if (super.health > 0) {
         if (super.onGround) {
            super.verticalSpeed = -14745;
         } else {
            super.verticalSpeed = 0;
         }

         super.nextVelX = direction == Integer.MIN_VALUE ? -10240 : 10240;
         return;
      }

      if (super.onGround) {
         super.verticalSpeed = -9830;
      } else {
         super.verticalSpeed = 0;
      }

      super.nextVelX = direction == Integer.MIN_VALUE ? -5120 : 5120;
      super.extra = 15;
   }

   /**
    * Changes baseLife through recalcStats without refilling health or mana.
    */
   public final void setBonusRate(int bonusRate) {
      this.bonusRate = bonusRate;
      this.recalcStats(false, true);
   }

   /**
    * For example baseLife 1 and lifeBase 12 give 2.
    */
   public final int getMaxLife() {
      return this.baseLife + this.lifeBase / 10;
   }

   /**
    * Gain is scaled by scoreBonus percent, so 50 with a bonus of 20 adds 60. Only one level is
    * gained per call, even if the experience covers several thresholds.
    */
   public final void addExp(int amount) {
      if (super.health > 0 && !MenuScreen.godMode) {
         super.experience += amount * (this.scoreBonus + 100) / 100;
         if (super.experience >= this.levelThreshold) {
            this.levelUp(false);
         }
      }
   }

   /**
    * Healing only applies to a living hero. For example max 560, health 550, amount 30 and store
    * set put the extra 20 into the reserve.
    */
   public final void heal(int amount, boolean store) {
      if (super.health > 0 && amount > 0) {
         if (super.health + amount > super.maxHealth) {
            if (store && this.healthReserve <= 3000) {
               // Overflow beyond max health goes into the reserve, capped at 3000.
               this.healthReserve = Math.min(3000, this.healthReserve + amount + super.health - super.maxHealth);
            }
            super.health = super.maxHealth;
         } else {
            super.health += amount;
         }
      }
   }

   private void clearReserves() {
      this.healthReserve = 0;
      this.manaReserve = 0;
   }

   /**
    * True when health, reserve and the new amount together reach the maximum plus the 3000 reserve
    * cap, so the reserve cannot hold any more.
    */
   public final boolean isHealOverflow(int amount) {
      if (super.health + this.healthReserve + amount >= super.maxHealth + 3000) {
         return true;
      }
      return false;
   }

   /**
    * True when the amount goes past max health and the reserve still has room for the overflow.
    */
   public final boolean wouldOverheal(int amount) {
      if (this.isHealOverflow(amount)) {
         return false;
      }
      if (super.health + amount > super.maxHealth) {
         return true;
      }
      return false;
   }

   /**
    * Mana form of isHealOverflow, with the 2000 reserve cap.
    */
   public final boolean isManaOverflow(int amount) {
      if (super.mana + this.manaReserve + amount >= super.maxMana + 2000) {
         return true;
      }
      return false;
   }

   /**
    * Mana form of wouldOverheal.
    */
   public final boolean wouldOverfillMana(int amount) {
      if (this.isManaOverflow(amount)) {
         return false;
      }
      if (super.mana + amount > super.maxMana) {
         return true;
      }
      return false;
   }

   /**
    * The first score gain also fires one-shot event 3.
    */
   public final void addScore(int amount) {
      this.triggerEvent(3, 16, -1);
      this.score += amount;
   }

   public final int addHealthBonus(int value) {
      return value + this.healthBonus;
   }

   /**
    * For example a value of 200 with attackBonus 15 heals 30.
    */
   public final void healByPercent(int value) {
      this.heal(value * this.attackBonus / 100, false);
   }

   /**
    * Only positive amounts apply. Ids 0 to 19 each raise one stat field, and recalcStats passes
    * ids 0 to 13 for reserve cards.
    */
   public final void addStat(int stat, int amount) {
      if (amount <= 0) {
         return;
      }

      switch(stat) {
         case 0:
            super.maxHealth += amount;
            return;
         case 1:
            super.maxMana += amount;
            return;
         case 2:
            super.attack += amount;
            return;
         case 3:
            super.defense += amount;
            return;
         case 4:
            this.attackBase += amount;
            return;
         case 5:
            this.lifeBase += amount;
            return;
         case 6:
            this.attackBonus += amount;
            return;
         case 7:
            this.defenseBonus += amount;
            return;
         case 8:
            this.scoreBonus += amount;
            return;
         case 9:
            this.healthBonus += amount;
            return;
         case 10:
            this.retryBonus += amount;
            return;
         case 11:
            this.powerBonus += amount;
            return;
         case 12:
            this.goldBonus += amount;
            return;
         case 13:
            this.speedBonus += amount;
            return;
         case 14:
            this.bonusLife += amount;
            return;
         case 15:
            this.bonusMana += amount;
            return;
         case 16:
            this.bonusDefense += amount;
            return;
         case 17:
            this.bonusSpeed += amount;
            return;
         case 18:
            this.bonusScore += amount;
            return;
         case 19:
            this.bonusAttack += amount;
            break;
         default:
            break;
      }
   }

   /**
    * Computed from the equipped hand item's speed plus speedBonus.
    */
   public final int getMaxHealth() {
      CharacterInfo equipped = Actor.hero.hand.getGearAt(this.hand.findEquipped(true), false);
      return equipped.speed + this.speedBonus;
   }

   /**
    * Unlike heal, this does not check that the hero is alive.
    */
   public final void restoreMana(int amount, boolean store) {
      if (amount <= 0) {
         return;
      }

      if (super.mana + amount > super.maxMana) {
         if (store && this.manaReserve <= 2000) {
            // Mirror of heal: the reserve gains the overflow, capped at 2000.
            this.manaReserve = Math.min(2000, this.manaReserve + amount + super.mana - super.maxMana);
         }
         super.mana = super.maxMana;
      } else {
         super.mana += amount;
      }
   }

   /**
    * Sets each selected stat straight to its maximum, with no reserve involved.
    */
   public final void refill(boolean health, boolean mana) {
      if (health) {
         super.health = super.maxHealth;
      }

      if (mana) {
         super.mana = super.maxMana;
      }
   }

   /**
    * With free set, experience is not reduced. The threshold becomes 15L²+2L, so reaching level 2
    * needs 64. Stats are refilled to their new maxima.
    */
   public final void levelUp(boolean free) {
      if (!free) {
         super.experience -= this.levelThreshold;
      }

      ++super.experienceLevel;
      this.levelThreshold = 15 * super.experienceLevel * super.experienceLevel + (super.experienceLevel << 1);
      this.recalcStats(true, true);
      this.justLeveled = true;
      this.levelTicks = 0;
   }

   /**
    * Starts a fresh game at level 1 (threshold 16) with new inventories and item 20 equipped. The
    * GameScene tables and the static slot arrays are cleared every time; the hero's own one-shot
    * flags only when clearEvents is set.
    */
   public final void newGame(boolean clearEvents) {
      super.experienceLevel = 1;
      this.levelThreshold = 15 * super.experienceLevel * super.experienceLevel + super.experienceLevel;
      super.experience = 0;
      this.score = 0;
      this.gold = 0;
      this.stepParity = 0;
      this.inventory = new Inventory(60);
      this.hand = new Inventory(5);
      this.reserve = new Inventory(3);
      this.hand.addNewItem(20);
      this.equipSlot(0);
      this.recalcStats(true, true);

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i][0] = -1;
      }

      for(int i = 0; i < this.unlockFlags.length; ++i) {
         this.unlockFlags[i] = 0;
      }

      this.selectedSlot = -1;
      this.slotCount = 0;

      for(int i = 0; i < GameScene.eventFlags.length; ++i) {
         GameScene.eventFlags[i] = 0;
      }

      for(int i = 0; i < GameScene.visitedStages.length; ++i) {
         GameScene.visitedStages[i] = 0;
      }

      for(int i = 0; i < GameScene.optionFlags.length; ++i) {
         GameScene.optionFlags[i] = 0;
      }

      for(int i = 0; i < GameScene.seenCodes.length; ++i) {
         GameScene.seenCodes[i] = 0;
      }

      for(int i = 0; i < GameScene.chestFlags.length; ++i) {
         GameScene.chestFlags[i] = 0;
      }

      for(int i = 0; i < slotFlags.length; ++i) {
         slotFlags[i] = -1;
      }

      for(int i = 0; i < slotCounters.length; ++i) {
         slotCounters[i] = 0;
      }

      this.lastEventId = -1;
      if (clearEvents) {
         for(int i = 0; i < this.eventFlags.length; ++i) {
            this.eventFlags[i] = 0;
         }
      }

      for(int i = 0; i < this.slotCooldowns.length; ++i) {
         this.slotCooldowns[i] = 0;
      }

      this.hitFlashTimer = 0;
      this.hitFlashMax = 0;
      this.shakeTimer = 0;
      GameScene.specialExitFlag = 0;
      MenuScreen.godMode = false;
      MenuScreen.infiniteMode = false;
      GameScene.maxCharacter = 0;
      this.clearReserves();
   }

   /**
    * Same reset as newGame but with 50000 score and gold and extra starting cards. It clears the
    * hero's event flags unconditionally.
    */
   public final void newDebugGame() {
      super.experienceLevel = 1;
      this.levelThreshold = 15 * super.experienceLevel * super.experienceLevel + super.experienceLevel;
      super.experience = 0;
      this.score = 50000;
      this.gold = 50000;
      this.stepParity = 0;
      this.inventory = new Inventory(60);
      this.hand = new Inventory(5);
      this.reserve = new Inventory(3);
      this.hand.addNewItem(20);
      this.equipSlot(0);

      for(int i = 30; i < 35; ++i) {
         if (i >= 14 && i <= 28) {
            this.inventory.addItems(i, 70, 1);
         } else if (i != 59) {
            this.inventory.addItems(i, 1, 1);
         }
      }

      for(int i = 0; i < 60; ++i) {
         this.inventory.equipItem(i);
      }

      this.recalcStats(true, true);

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i][0] = -1;
      }

      for(int i = 0; i < this.unlockFlags.length; ++i) {
         this.unlockFlags[i] = 0;
      }

      this.selectedSlot = -1;
      this.slotCount = 0;

      for(int i = 0; i < GameScene.eventFlags.length; ++i) {
         GameScene.eventFlags[i] = 0;
      }

      for(int i = 0; i < GameScene.visitedStages.length; ++i) {
         GameScene.visitedStages[i] = 0;
      }

      for(int i = 0; i < GameScene.optionFlags.length; ++i) {
         GameScene.optionFlags[i] = 0;
      }

      for(int i = 0; i < GameScene.seenCodes.length; ++i) {
         GameScene.seenCodes[i] = 0;
      }

      for(int i = 0; i < GameScene.chestFlags.length; ++i) {
         GameScene.chestFlags[i] = 0;
      }

      for(int i = 0; i < slotFlags.length; ++i) {
         slotFlags[i] = -1;
      }

      for(int i = 0; i < slotCounters.length; ++i) {
         slotCounters[i] = 0;
      }

      this.lastEventId = -1;

      for(int i = 0; i < this.eventFlags.length; ++i) {
         this.eventFlags[i] = 0;
      }

      for(int i = 0; i < this.slotCooldowns.length; ++i) {
         this.slotCooldowns[i] = 0;
      }

      this.hitFlashTimer = 0;
      this.hitFlashMax = 0;
      this.shakeTimer = 0;
      GameScene.specialExitFlag = 0;
      MenuScreen.godMode = false;
      MenuScreen.infiniteMode = false;
      GameScene.maxCharacter = 0;
      this.clearReserves();
   }

   /**
    * Starts a fully set-up game: five hand items, most cards, every even inventory index equipped,
    * and skills 0, 5 and 10 in the three rows. clearReserves at the end zeroes the reserves set
    * earlier in the method.
    */
   public final void newCheatGame() {
      super.experienceLevel = 1;
      this.levelThreshold = 15 * super.experienceLevel * super.experienceLevel + super.experienceLevel;
      super.experience = 0;
      this.score = 5000;
      this.gold = 23550;
      this.stepParity = 0;
      this.inventory = new Inventory(60);
      this.hand = new Inventory(5);
      this.reserve = new Inventory(3);
      this.hand.addNewItem(20);
      this.hand.addNewItem(40);
      this.hand.addNewItem(10);
      this.hand.addNewItem(30);
      this.hand.addNewItem(0);
      this.equipSlot(0);
      this.healthReserve = 1000;
      this.manaReserve = 1000;

      for(int i = 0; i < 60; ++i) {
         if (i <= 43) {
            if (i >= 14 && i <= 28) {
               this.inventory.addItems(i, 70, 1);
            } else if (i != 59) {
               this.inventory.addItems(i, 1, 1);
            }
         }
      }

      for(int i = 30; i < 60; ++i) {
         if (i <= 43) {
            if (i >= 14 && i <= 28) {
               this.inventory.addItems(i, 70, 1);
            } else if (i != 59) {
               this.inventory.addItems(i, 1, 1);
            }
         }
      }

      for(int i = 0; i < 60; ++i) {
         if (i % 2 == 0) {
            this.inventory.equipItem(i);
         }
      }

      this.recalcStats(true, true);

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i][0] = -1;
      }

      for(int i = 0; i < GameScene.visitedStages.length; ++i) {
         GameScene.visitedStages[i] = 0;
      }

      for(int i = 0; i < GameScene.optionFlags.length; ++i) {
         GameScene.optionFlags[i] = 0;
      }

      for(int i = 0; i < this.unlockFlags.length; ++i) {
         this.unlockFlags[i] = 0;
      }

      for(int i = 0; i < slotFlags.length; ++i) {
         slotFlags[i] = -1;
      }

      for(int i = 0; i < slotCounters.length; ++i) {
         slotCounters[i] = 0;
      }

      this.lastEventId = -1;

      for(int i = 0; i < this.eventFlags.length; ++i) {
         this.eventFlags[i] = 0;
      }

      this.selectedSlot = -1;
      this.slotCount = 0;
      this.addSlot(0);
      this.addSlot(5);
      this.addSlot(10);

      for(int i = 0; i < GameScene.eventFlags.length; ++i) {
         GameScene.eventFlags[i] = 0;
      }

      for(int i = 0; i < GameScene.seenCodes.length; ++i) {
         GameScene.seenCodes[i] = 0;
      }

      for(int i = 0; i < GameScene.chestFlags.length; ++i) {
         GameScene.chestFlags[i] = 0;
      }

      for(int i = 0; i < slotFlags.length; ++i) {
         slotFlags[i] = -1;
      }

      for(int i = 0; i < slotCounters.length; ++i) {
         slotCounters[i] = 0;
      }

      this.lastEventId = -1;

      for(int i = 0; i < this.eventFlags.length; ++i) {
         this.eventFlags[i] = 0;
      }

      for(int i = 0; i < this.slotCooldowns.length; ++i) {
         this.slotCooldowns[i] = 0;
      }

      this.hitFlashTimer = 0;
      this.hitFlashMax = 0;
      this.shakeTimer = 0;
      GameScene.specialExitFlag = 0;
      MenuScreen.godMode = false;
      MenuScreen.infiniteMode = false;
      GameScene.maxCharacter = 0;
      this.clearReserves();
   }

   /**
    * Turns godMode on before recalcStats, so the level 31 stats (threshold 15*961+31 = 14446) get
    * the extra attack and mana. The GameScene event, seen-code and chest tables are not cleared
    * here.
    */
   public final void newGodGame() {
      MenuScreen.godMode = true;
      MenuScreen.infiniteMode = true;
      super.experienceLevel = 31;
      this.levelThreshold = 15 * super.experienceLevel * super.experienceLevel + super.experienceLevel;
      super.experience = 0;
      this.score = 500;
      this.gold = 500;
      this.stepParity = 0;
      this.inventory = new Inventory(60);
      this.hand = new Inventory(5);
      this.reserve = new Inventory(3);
      this.hand.addNewItem(49);
      this.hand.addNewItem(19);
      this.equipSlot(0);
      this.healthReserve = 1000;
      this.manaReserve = 1000;
      this.recalcStats(true, true);

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i][0] = -1;
      }

      for(int i = 0; i < GameScene.visitedStages.length; ++i) {
         GameScene.visitedStages[i] = 0;
      }

      for(int i = 0; i < GameScene.optionFlags.length; ++i) {
         GameScene.optionFlags[i] = 0;
      }

      for(int i = 0; i < this.unlockFlags.length; ++i) {
         this.unlockFlags[i] = 0;
      }

      for(int i = 0; i < slotFlags.length; ++i) {
         slotFlags[i] = -1;
      }

      for(int i = 0; i < slotCounters.length; ++i) {
         slotCounters[i] = 0;
      }

      this.selectedSlot = -1;
      this.slotCount = 0;
   }

   public final void equipSlot(int index) {
      // The equip animation plays only when there is another item to switch from.
      if (this.hand.items.size() > 1) {
         this.cardAnimating = true;
         this.cardAnimFrame = 0;
      }

      if (index >= this.hand.items.size()) {
         index = 0;
      }

      Inventory list = this.hand;
      // byte 3 of an entry marks the equipped item
      if (index >= 0 && index < list.items.size() && list.items.elementAt(index) != null) {
         int current = list.findEquipped(false);
         if (current >= 0) {
            byte[] previous = (byte[]) list.items.elementAt(current);
            previous[3] = 0;
            list.items.setElementAt(previous, current);
         }

         byte[] selected = (byte[]) list.items.elementAt(index);
         selected[3] = 1;
         list.items.setElementAt(selected, index);
      }

      this.equippedIndex = index;
      this.weaponElement = this.hand.getGearAt(this.hand.findEquipped(true), false).element;
      this.weaponLevel = this.hand.getGearAt(this.hand.findEquipped(true), false).level;
   }

   /**
    * Equips the first hand item whose element matches; a negative element or no match leaves the
    * equipment as it is.
    */
   public final void equipElement(int element) {
      if (element < 0) {
         return;
      }

      for(int i = 0; i < this.hand.items.size(); ++i) {
         if (element == this.hand.getGearAt(i, true).element) {
            this.equipSlot(i);
            this.recalcStats(false, true);
            return;
         }
      }
   }

   /**
    * Does not clamp at zero; the skill key checks mana before spending, and useSlot relies on
    * canUseSlot.
    */
   public final void spendMana(int amount) {
      if (amount < 0) {
         return;
      }

      super.mana -= amount;
   }

   public final void setScore(int score) {
      this.score = score;
   }

   public final void startHitFlash(int duration) {
      this.hitFlashTimer = duration;
      this.hitFlashMax = duration;
   }

   /**
    * The blink timer has the same length, so paintSprite blinks for exactly as long as isLocked is
    * held by the shake.
    */
   public final void startShake(int duration) {
      this.shakeTimer = duration;
      this.shakeMax = duration;
      super.blinkTimer = duration;
   }

   /**
    * Each unit picked up is worth six gold.
    */
   public final void addGold(int amount) {
      this.gold += amount * 6;
   }

   public final void spendGold(int amount) {
      this.gold -= amount;
   }

   public final int getGold() {
      return this.gold;
   }

   public final int getScore() {
      return this.score;
   }

   public final int getGoldBonus() {
      return this.goldBonus;
   }

   /**
    * Writes back the snapshot, adds the recorded cards back to the current inventory, then
    * recalculates stats with refill.
    */
   public final void restoreCheckpoint() {
      super.experienceLevel = this.savedLevel;
      this.levelThreshold = 15 * super.experienceLevel * super.experienceLevel + (super.experienceLevel << 1);
      super.health = this.savedHealth;
      super.mana = this.savedMana;
      super.experience = this.savedExperience;
      this.healthReserve = this.savedHealthReserve;
      this.manaReserve = this.savedManaReserve;
      this.gold = this.savedGold;
      this.score = this.savedScore;

      for(int i = 0; i < this.checkpointCards.length && this.checkpointCards[i] != null; ++i) {
         this.inventory.addRawItem(this.checkpointCards[i]);
      }

      this.recalcStats(true, true);
   }

   /**
    * Records at most the first five inventory entries, stopping at the first empty one.
    */
   public final void saveCheckpoint() {
      this.savedLevel = super.experienceLevel;
      this.savedHealth = super.health;
      this.savedMana = super.mana;
      this.savedExperience = super.experience;
      this.savedHealthReserve = this.healthReserve;
      this.savedManaReserve = this.manaReserve;
      this.savedGold = this.gold;
      this.savedScore = this.score;
      int i = 0;

      for(int saved = 0; i < 60 && (this.inventory.getRawItem(i) != null && saved < 5); ++saved, ++i) {
         this.checkpointCards[i] = this.inventory.getRawItem(i);
      }
   }

   /**
    * Rebuilds the stats from scratch: level base values, saved bonuses, reserve card bonuses, then
    * the equipped item. fill refills health and mana. clamp chooses whether current values are cut
    * to the new maxima or the maxima are raised to them.
    */
   public final void recalcStats(boolean fill, boolean clamp) {
      this.defenseBonus = 0;
      this.scoreBonus = 0;
      this.healthBonus = 0;
      this.retryBonus = 0;
      this.powerBonus = 0;
      this.goldBonus = 0;
      this.speedBonus = 0;
      // Base stats grow with level, e.g. level 3 gives max health 560, max mana 124 and attack
      // 36.
      super.maxHealth = 470 + super.experienceLevel * 30;
      super.maxMana = 88 + super.experienceLevel * 12;
      super.attack = 16 + (super.experienceLevel - 1) * 10;
      this.baseLife = 1;
      super.defense = 12;

      // Defense starts at 12 and gains 2 per level, or 3 from level 10 up.
      for(int i = 2; i <= super.experienceLevel; ++i) {
         super.defense += i / 10 + 2;
      }

      this.attackBase = super.experienceLevel;
      this.lifeBase = 9 + super.experienceLevel;
      this.attackBonus = 0;
      this.manaRegen = 5;
      super.maxHealth += this.bonusLife;
      super.maxMana += this.bonusMana;
      super.attack += this.bonusDefense;
      super.defense += this.bonusSpeed;
      this.lifeBase += this.bonusAttack;
      this.attackBase += this.bonusScore;

      // stat bonuses from cards in reserve
      for(int i = 0; i < this.reserve.items.size(); ++i) {
         int cardId = this.reserve.getItemField(0, i);
         int statLevel = this.reserve.getItemField(4, i);

         for(int j = 0; j < GameScene.skillInfos.length; ++j) {
            if (GameScene.skillInfos[j].nameIndex == cardId) {
               SkillInfo card = GameScene.skillInfos[j];
               int statType = this.reserve.getItemField(6, i);
               int cardLevel = this.reserve.getFlags(i);
               int value = card.computeBonus(statLevel, cardLevel);
               if (statType != 0 && value != 0) {
                  // Reserve stat types 30 to 43 map to addStat ids 0 to 13; for example type 33
                  // gives case 15, which raises defense.
                  switch(statType - 30 + 12) {
                     case 12:
                        Actor.hero.addStat(0, value);
                        break;
                     case 13:
                        Actor.hero.addStat(1, value);
                        break;
                     case 14:
                        Actor.hero.addStat(2, value);
                        break;
                     case 15:
                        Actor.hero.addStat(3, value);
                        break;
                     case 16:
                        Actor.hero.addStat(4, value);
                        break;
                     case 17:
                        Actor.hero.addStat(5, value);
                        break;
                     case 18:
                        Actor.hero.addStat(6, value);
                        break;
                     case 19:
                        Actor.hero.addStat(7, value);
                        break;
                     case 20:
                        Actor.hero.addStat(8, value);
                        break;
                     case 21:
                        Actor.hero.addStat(9, value);
                        break;
                     case 22:
                        Actor.hero.addStat(10, value);
                        break;
                     case 23:
                        Actor.hero.addStat(11, value);
                        break;
                     case 24:
                        Actor.hero.addStat(12, value);
                        break;
                     case 25:
                        Actor.hero.addStat(13, value);
                        break;
                     default:
                        break;
                  }
               }
            }
         }
      }

      CharacterInfo equipped = this.hand.getGearAt(Actor.hero.hand.findEquipped(true), false);
      // specialPower is taken before the item's attack is added, so skills use base attack plus
      // item defense.
      this.specialPower = super.attack + equipped.defense;
      super.attack = super.attack + equipped.attack;
      this.attackBase = this.attackBase + equipped.defense;
      this.baseLife += this.bonusRate;
      if (fill) {
         super.health = super.maxHealth;
         super.mana = super.maxMana;
      }

      if (clamp) {
         if (super.health > super.maxHealth) {
            super.health = super.maxHealth;
         }

         if (super.mana > super.maxMana) {
            super.mana = super.maxMana;
         }
      } else {
         // Without clamp, a loaded health or mana above the new maximum raises the maximum instead
         // of being cut.
         if (super.health > super.maxHealth) {
            super.maxHealth = super.health;
         }

         if (super.mana > super.maxMana) {
            super.maxMana = super.mana;
         }
      }

      // godMode adds 1100 attack and 2000 maximum mana, refills mana and fixes baseLife at 10.
      if (MenuScreen.godMode) {
         super.attack += 1100;
         super.maxMana += 2000;
         super.mana = super.maxMana;
         this.baseLife = 10;
      }

      if (MenuScreen.demoMode) {
         super.mana = 2000;
         super.maxMana = 2000;
      }
   }

   /**
    * Attack the hero would have with the strongest hand item equipped: current attack minus the
    * equipped item's share plus the best one.
    */
   public final int getBestAttack() {
      int best = 0;

      for(int i = 0; i < this.hand.items.size(); ++i) {
         CharacterInfo item = this.hand.getGearAt(i, true);
         if (item.attack > best) {
            best = item.attack;
         }
      }

      CharacterInfo equipped = Actor.hero.hand.getGearAt(this.hand.findEquipped(true), false);
      return best + (super.attack - equipped.attack);
   }

   /**
    * Succeeds when nextBounded(100) + 1 is at most baseLife + lifeBase/10 + retryBonus; for
    * example 1 + 1 + 0 succeeds only on draws of 1 or 2.
    */
   private boolean rollChance() {
      if (new RandomUtil().nextBounded(100) + 1 <= this.baseLife + this.lifeBase / 10 + this.retryBonus) {
         return true;
      }
      return false;
   }

   /**
    * Reports element 5 while a hit flash runs; otherwise it reports the equipped item's element.
    */
   public final int getElement() {
      if (this.hitFlashTimer > 0) {
         return 5;
      }

      return this.hand.getGearAt(this.hand.findEquipped(true), false).element;
   }

   public final int getCritRate() {
      return this.lifeBase / 10 + this.powerBonus;
   }

   /**
    * Reads the layout toSaveData writes. Multi-byte fields are little endian; entries of 7 bytes
    * are expanded to 8 with byte 7 zeroed, and each list ends at the first entry whose first byte
    * is 0. Inventory starts at 56, hand at 476, reserve at 511 and skill rows at 533.
    */
   public final void loadSave(byte[] data) {
      this.lastEventId = -1;
      MenuScreen.godMode = false;
      MenuScreen.infiniteMode = false;
      super.experienceLevel = StreamUtil.readField(data, 0, 1);
      this.levelThreshold = 15 * super.experienceLevel * super.experienceLevel + (super.experienceLevel << 1);
      super.experience = StreamUtil.readField(data, 1, 3);
      this.bonusLife = StreamUtil.readField(data, 4, 2);
      this.bonusMana = StreamUtil.readField(data, 6, 2);
      this.bonusDefense = StreamUtil.readField(data, 8, 2);
      this.bonusSpeed = StreamUtil.readField(data, 10, 2);
      this.bonusAttack = StreamUtil.readField(data, 12, 2);
      this.bonusScore = StreamUtil.readField(data, 14, 2);
      // Saved pixel positions are divided by 16 to give the spawn tile.
      GameScene.spawnTileX = StreamUtil.readField(data, 16, 2) / 16;
      GameScene.spawnTileY = StreamUtil.readField(data, 18, 2) / 16;
      this.gold = StreamUtil.readField(data, 20, 3);
      this.score = StreamUtil.readField(data, 23, 3);
      super.health = StreamUtil.readField(data, 26, 2);
      super.mana = StreamUtil.readField(data, 28, 2);
      this.healthReserve = StreamUtil.readField(data, 30, 3);
      this.manaReserve = StreamUtil.readField(data, 33, 3);
      // Unsigned, as toSaveData writes it: stage ids up to 255 (the prologue is 141).
      MenuScreen.currentLevel = data[36] & 0xFF;
      GameScene.maxCharacter = StreamUtil.readField(data, 37, 1);

      for(int i = 0; i < slotCounters.length; ++i) {
         slotFlags[i] = StreamUtil.readField(data, i + 38, 1);
      }

      for(int i = 0; i < slotCounters.length; ++i) {
         slotCounters[i] = StreamUtil.readField(data, 44 + (i << 1), 2);
      }

      int offset = 56;
      this.inventory.items.removeAllElements();
      this.hand.items.removeAllElements();
      this.reserve.items.removeAllElements();

      // 60 entries of 7 bytes fill 56 to 475, so the hand list at 476 never overlaps the inventory
      // list.
      for(int i = 0; i < 60 && data[offset] != 0; ++i) {
         byte[] entry = new byte[8];
         System.arraycopy(data, offset, entry, 0, 7);
         offset += 7;
         entry[7] = 0;
         this.inventory.addRawItem(entry);
      }

      offset = 476;

      for(int i = 0; i < 5 && data[offset] != 0; ++i) {
         byte[] entry = new byte[8];
         System.arraycopy(data, offset, entry, 0, 7);
         offset += 7;
         entry[7] = 0;
         this.hand.addRawItem(entry);
      }

      // The hand must be loaded before equipSlot reads the marked entry, and before recalcStats
      // reads the equipped item.
      this.equipSlot(Actor.hero.hand.findEquipped(false));
      offset = 511;

      for(int i = 0; i < 3 && data[offset] != 0; ++i) {
         byte[] entry = new byte[8];
         System.arraycopy(data, offset, entry, 0, 7);
         offset += 7;
         entry[7] = 0;
         this.reserve.addRawItem(entry);
      }

      offset = 532;

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i][0] = -1;
      }

      this.slotCount = 0;

      for(int i = 0; i < this.unlockFlags.length; ++i) {
         this.unlockFlags[i] = 0;
      }

      ++offset;
      // The selected slot sits at byte 532, and the rows follow from 533 in groups of three bytes;
      // a -1 id counts as an empty row.
      this.selectedSlot = StreamUtil.readField(data, 532, 1);

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i][0] = StreamUtil.readField(data, offset++, 1);
         this.slots[i][1] = StreamUtil.readField(data, offset++, 1);
         this.slots[i][2] = StreamUtil.readField(data, offset++, 1);
         if (this.slots[i][0] != -1) {
            ++this.slotCount;
         }
      }

      for(int i = 0; i < this.unlockFlags.length; ++i) {
         this.unlockFlags[i] = StreamUtil.readField(data, offset++, 1);
      }

      System.arraycopy(data, offset, GameScene.seenCodes, 0, GameScene.seenCodes.length);
      offset += GameScene.seenCodes.length;
      System.arraycopy(data, offset, GameScene.eventFlags, 0, GameScene.eventFlags.length);
      offset += GameScene.eventFlags.length;
      System.arraycopy(data, offset, GameScene.chestFlags, 0, GameScene.chestFlags.length);
      offset += GameScene.chestFlags.length;
      System.arraycopy(data, offset, GameScene.spareFlags, 0, GameScene.spareFlags.length);
      offset += GameScene.spareFlags.length;
      System.arraycopy(data, offset, GameScene.visitedStages, 0, GameScene.visitedStages.length);
      offset += GameScene.visitedStages.length;
      System.arraycopy(data, offset, this.eventFlags, 0, this.eventFlags.length);
      offset += this.eventFlags.length;
      GameScene.specialExitFlag = (byte) StreamUtil.readField(data, offset++, 1);
      // The byte cast sign-extends the single stored byte back to an int retry count.
      this.retryCount = (byte) StreamUtil.readField(data, offset++, 1);
      System.arraycopy(data, offset, GameScene.optionFlags, 0, GameScene.optionFlags.length);
      // Recalculated without clamp, so the loaded health and mana survive even above the new
      // maxima.
      this.recalcStats(false, false);

      for(int i = 0; i < this.slotCooldowns.length; ++i) {
         this.slotCooldowns[i] = 0;
      }

      this.hitFlashTimer = 0;
      this.hitFlashMax = 0;
      this.shakeTimer = 0;
   }

   /**
    * Writes the game into 3072 bytes, lowest byte first; unused bytes stay 0, which is what ends
    * each item list on load.
    */
   public final byte[] toSaveData() {
      byte[] data = new byte[3072];
      data[0] = (byte) super.experienceLevel;

      for(int i = 0; i < 3; ++i) {
         data[i + 1] = (byte) (super.experience >> (i << 3));
      }

      for(int i = 0; i < 2; ++i) {
         data[i + 4] = (byte) (this.bonusLife >> (i << 3));
         data[i + 6] = (byte) (this.bonusMana >> (i << 3));
         data[i + 8] = (byte) (this.bonusDefense >> (i << 3));
         data[i + 10] = (byte) (this.bonusSpeed >> (i << 3));
         data[i + 12] = (byte) (this.bonusAttack >> (i << 3));
         data[i + 14] = (byte) (this.bonusScore >> (i << 3));
      }

      for(int i = 0; i < 2; ++i) {
         data[i + 16] = (byte) (super.posX >> 10 >> (i << 3));
         data[i + 18] = (byte) (super.posY >> 10 >> (i << 3));
      }

      for(int i = 0; i < 3; ++i) {
         data[i + 20] = (byte) (this.gold >> (i << 3));
      }

      for(int i = 0; i < 3; ++i) {
         data[i + 23] = (byte) (this.score >> (i << 3));
      }

      // A save made while dead stores full health and mana instead of zero.
      if (super.health <= 0) {
         super.health = super.maxHealth;
         super.mana = super.maxMana;
      }

      for(int i = 0; i < 2; ++i) {
         data[i + 26] = (byte) (super.health >> (i << 3));
      }

      for(int i = 0; i < 2; ++i) {
         data[i + 28] = (byte) (super.mana >> (i << 3));
      }

      for(int i = 0; i < 3; ++i) {
         data[i + 30] = (byte) (this.healthReserve >> (i << 3));
      }

      for(int i = 0; i < 3; ++i) {
         data[i + 33] = (byte) (this.manaReserve >> (i << 3));
      }

      data[36] = (byte) MenuScreen.currentLevel;
      data[37] = (byte) GameScene.maxCharacter;

      for(int i = 0; i < slotCounters.length; ++i) {
         data[i + 38] = (byte) slotFlags[i];
      }

      for(int i = 0; i < slotCounters.length; ++i) {
         data[(i << 1) + 44] = (byte) slotCounters[i];
         data[(i << 1) + 45] = (byte) (slotCounters[i] >> 8);
      }

      int offset = 56;

      // Each entry writes only its first 7 bytes; byte 7 is not saved.
      for(int i = 0; i < 60 && this.inventory.getRawItem(i) != null; ++i) {
         for(int j = 0; j < 7; ++j) {
            data[offset++] = this.inventory.getRawItem(i)[j];
         }
      }

      offset = 476;

      for(int i = 0; i < 5 && this.hand.getRawItem(i) != null; ++i) {
         for(int j = 0; j < 7; ++j) {
            data[offset++] = this.hand.getRawItem(i)[j];
         }
      }

      offset = 511;

      for(int i = 0; i < 3 && this.reserve.getRawItem(i) != null; ++i) {
         for(int j = 0; j < 7; ++j) {
            data[offset++] = this.reserve.getRawItem(i)[j];
         }
      }

      offset = 532;
      ++offset;
      data[532] = (byte) this.selectedSlot;

      for(int i = 0; i < this.slots.length; ++i) {
         data[offset++] = (byte) this.slots[i][0];
         data[offset++] = (byte) this.slots[i][1];
         data[offset++] = (byte) this.slots[i][2];
      }

      for(int i = 0; i < this.unlockFlags.length; ++i) {
         data[offset++] = (byte) this.unlockFlags[i];
      }

      System.arraycopy(GameScene.seenCodes, 0, data, offset, GameScene.seenCodes.length);
      offset += GameScene.seenCodes.length;
      System.arraycopy(GameScene.eventFlags, 0, data, offset, GameScene.eventFlags.length);
      offset += GameScene.eventFlags.length;
      System.arraycopy(GameScene.chestFlags, 0, data, offset, GameScene.chestFlags.length);
      offset += GameScene.chestFlags.length;
      System.arraycopy(GameScene.spareFlags, 0, data, offset, GameScene.spareFlags.length);
      offset += GameScene.spareFlags.length;
      System.arraycopy(GameScene.visitedStages, 0, data, offset, GameScene.visitedStages.length);
      offset += GameScene.visitedStages.length;
      System.arraycopy(this.eventFlags, 0, data, offset, this.eventFlags.length);
      offset += this.eventFlags.length;
      data[offset++] = GameScene.specialExitFlag;
      data[offset++] = (byte) this.retryCount;
      System.arraycopy(GameScene.optionFlags, 0, data, offset, GameScene.optionFlags.length);
      return data;
   }

   /**
    * Three bytes: chapter and stage index after an engine sync, then the scene's characterIndex;
    * loadProgress passes them to MenuScreen in the same order.
    */
   public final byte[] saveProgress() {
      byte[] data = new byte[3];
      super.engine.sync();
      data[0] = (byte) super.engine.getChapter();
      data[1] = (byte) super.engine.getStageIndex();
      data[2] = (byte) this.level.characterIndex;
      return data;
   }

   public final void loadProgress(byte[] data) {
      MenuScreen.restoreProgress(data[0], data[1], data[2]);
   }

   /**
    * Polled every tick until it returns true. The first call turns toward the target and starts
    * walking at 8 pixels per tick; each later call keeps the walk command and speed, and arrival
    * is within 5 pixels.
    */
   protected final boolean walkTo(int targetX, int targetY) {
      switch(this.walkState) {
         case 0:
            if (Math.abs(targetX - super.posX) < 5120) {
               super.nextVelX = 0;
               this.walkState = 0;
               this.setCommand(0, super.facing);
               return true;
            }

            super.mirrored = targetX < super.posX;
            if (super.mirrored) {
               super.nextVelX = -8192;
               super.facing = Integer.MIN_VALUE;
            } else {
               super.nextVelX = 8192;
               super.facing = 0;
            }

            this.walkState = 1;
            this.setCommand(1, super.facing);
            break;
         case 1:
            if (super.command != 1) {
               this.setCommand(1, super.facing);
            }

            if (super.mirrored) {
               super.nextVelX = -8192;
               super.facing = Integer.MIN_VALUE;
            } else {
               super.nextVelX = 8192;
               super.facing = 0;
            }

            if (Math.abs(targetX - super.posX) < 5120) {
               super.nextVelX = 0;
               this.walkState = 0;
               this.setCommand(0, super.facing);
               return true;
            }
            break;
         default:
            break;
      }

      return false;
   }

   /**
    * Hiding stops horizontal motion and sets a grounded actor to idle; handleKeys ignores input
    * while the actor is not visible.
    */
   public final void setActive(boolean active) {
      super.visible = active;
      if (!super.visible) {
         super.nextVelX = 0;
         if (super.onGround) {
            this.setCommand(0, super.facing);
         }
      }
   }

   // Cleared for the wake-up on stage 1 in the second half (GameScene.enterStage); nothing reads
   // it yet.
   public final void setArmed(boolean armed) {
      this.armed = armed;
   }

   /**
    * A new sequence is ignored while one is pending. A negative value ends it early, so
    * setCombo(4, 6, -1, 1) asks for two keys with the bonus flag set.
    */
   public final void setCombo(int first, int second, int third, int bonus) {
      if (!this.hasPendingCombo) {
         this.pendingCombo[0] = first;
         this.pendingCombo[1] = second;
         this.pendingCombo[2] = third;
         this.hasBonusFlag = bonus > 0;
         this.hasPendingCombo = true;
      }
   }

   /**
    * Each marked entry adds 1 through value/10; for example {14, 6, -1} counts 2 entries with 1
    * done, so the combo is not complete.
    */
   public final boolean isComboComplete() {
      int count = 0;
      int done = 0;

      for(int i = 0; i < 3 && this.pendingCombo[i] >= 0; ++i) {
         ++count;
         done += this.pendingCombo[i] / 10;
      }

      if (done == count) {
         return true;
      }
      return false;
   }

   /**
    * Finds an unmarked entry equal to the key; marked entries are 10 or more, so they never match
    * again.
    */
   private int findComboSlot(int key) {
      for(int i = 0; i < 3; ++i) {
         if (this.pendingCombo[i] == key) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Draws each prompt at its offset from the hero, using frame 10 + 2*key, or the next frame once
    * it is marked, animated by the frame counter.
    */
   private void drawCombo(Graphics graphics) {
      SpriteSheet sprite = SpriteSheet.sheets[37];

      for(int i = 0; i < 3 && this.pendingCombo[i] >= 0; ++i) {
         int key = this.pendingCombo[i] % 10;
         int worldX = super.posX + (positionOffsets[key][0] << 10);
         int worldY = super.posY + (positionOffsets[key][1] << 10);
         int frameIndex;
         if (this.pendingCombo[i] / 10 > 0) {
            frameIndex = 10 + (key << 1) + 1;
         } else {
            frameIndex = 10 + (key << 1);
         }

         int screenX = worldX - this.level.cameraX >> 10;
         int screenY = worldY - this.level.cameraY >> 10;
         sprite.drawFrame(graphics, screenX, screenY, frameIndex, Game.getInstance().frameCounter % sprite.frameCounts[frameIndex], 0);
      }
   }

   /**
    * The jump effect is placed where the hero will be after one tick of the new velocity.
    */
   private void spawnJumpEffect() {
      this.spawnPooled(2, 54, super.posX + super.nextVelX, super.posY + super.verticalSpeed);
   }

   /**
    * Hits are stored in a ring of five tick counts. A combo starts at 3 when the third hit lands
    * within 24 ticks of the first, and each later hit within 24 ticks of the one before adds one.
    * A slower hit resets everything, and levels 50, 100, 200 and 400 award score.
    */
   public final void registerHit() {
      if (this.hitIndex >= 5) {
         this.hitIndex = 0;
      }

      if (this.comboStart == this.hitIndex) {
         ++this.comboStart;
         if (this.comboStart >= 5) {
            this.comboStart = 0;
         }
      }

      this.hitTimes[this.hitIndex] = this.tickCounter;
      if (this.hitIndex == 2 && this.comboLevel == 0) {
         // For example hits at ticks 10, 20 and 30 give a gap of 20, which starts a combo at level
         // 3.
         if (this.hitTimes[2] - this.hitTimes[0] > 24) {
            this.comboStart = 0;
            this.hitIndex = 0;
            this.comboLevel = 0;
            this.tickCounter = 0;
            return;
         }

         this.comboLevel = this.hitIndex + 1;
         this.comboTimer = 24;
      } else if (this.comboLevel >= 3) {
         int previous;
         if (this.hitIndex >= 1) {
            previous = this.hitIndex - 1;
         } else {
            previous = 4;
         }

         if (this.hitTimes[this.hitIndex] - this.hitTimes[previous] >= 24) {
            this.comboStart = 0;
            this.hitIndex = 0;
            this.comboLevel = 0;
            this.tickCounter = 0;
            return;
         }

         ++this.comboLevel;
         int bonus = 0;
         if (this.comboLevel == 50) {
            bonus = 10;
         } else if (this.comboLevel == 100) {
            bonus = 20;
         } else if (this.comboLevel == 200) {
            bonus = 40;
         } else if (this.comboLevel == 400) {
            bonus = 80;
         }

         if (bonus > 0) {
            this.addScore(bonus);
            this.textBuffer.delete(0, this.textBuffer.length());
            this.level.showMessage(this.textBuffer.append("\u3010").append(this.comboLevel).append(MenuScreen.messages[198]).append(bonus).append(MenuScreen.messages[31]).toString(), 20,
                  16777215, 16608101, false);
         }

         this.comboTimer = 24;
      }

      ++this.hitIndex;
   }

   /**
    * Fills the first empty row and selects row 0 if nothing is selected. With all three rows
    * taken, the index reaches 3 and the array access throws.
    */
   public final void addSlot(int skillId) {
      if (skillId < 0) {
         return;
      }

      int index = 0;

      for(int i = 0; i < this.slots.length && this.slots[i][0] != -1; ++i) {
         ++index;
      }

      this.slots[index][0] = skillId;
      this.slots[index][1] = 0;
      ++this.slotCount;
      if (this.selectedSlot == -1) {
         this.selectedSlot = 0;
      }
   }

   /**
    * Charges the skill's cost as mana or gold, counts the use and starts the cooldown; stage
    * limits are checked by the caller, not here.
    */
   public final void useSlot() {
      if (this.canUseSlot()) {
         ItemTemplate skill = GameScene.weaponTypes[this.slots[this.selectedSlot][0]];
         if (skill.costType == skill.manaCostType) {
            Actor.hero.spendMana(skill.cost);
         } else if (skill.costType == skill.goldCostType) {
            Actor.hero.spendGold(skill.cost);
         }

         ++this.slots[this.selectedSlot][1];
         this.slotCooldowns[this.selectedSlot] = GameScene.weaponTypes[this.slots[this.selectedSlot][0]].cooldown;
      }
   }

   /**
    * Needs a selected row of 0 or more, a finished cooldown, and enough mana or gold for the
    * skill's cost type.
    */
   private boolean canUseSlot() {
      if (this.slotCooldowns[this.selectedSlot] > 0) {
         return false;
      }

      ItemTemplate skill = GameScene.weaponTypes[this.slots[this.selectedSlot][0]];
      if (skill.costType == skill.manaCostType && Actor.hero.mana >= skill.cost) {
         return true;
      }

      if (skill.costType == skill.goldCostType && Actor.hero.gold >= skill.cost) {
         return true;
      }

      return false;
   }

   /**
    * Slot 0 is blocked when characterIndex is 3; slots above 1 have no stage limit.
    */
   public final boolean isSlotAllowed(int slot) {
      switch(slot) {
         case 0:
            if (this.level.characterIndex == 3) {
               return false;
            }
            break;
         case 1:
            // Slot 1 is blocked on stage 28, and when characterIndex is 4 except on stage 76.
            if (GameScene.stage != 28 && (this.level.characterIndex != 4 || GameScene.stage == 76)) {
               break;
            }

            return false;
         default:
            break;
      }

      return true;
   }

   public final boolean isInputFree() {
      if (this.isPaused) {
         return false;
      }
      return true;
   }

   /**
    * Also blocks hits during hit stun, knockback, skill animations, death, shake, the post-skill
    * cooldown, the water pause and while hidden.
    */
   public final boolean isLocked() {
      if (super.command >= 9 && super.command <= 11 || super.command >= 26 && super.command <= 30 || super.health <= 0 || this.shakeTimer > 0
            || this.cooldownTimer > 0 || this.isPaused || !super.visible) {
         return true;
      }
      return false;
   }

   private boolean hasRetry() {
      return this.retryCount > 0;
   }

   /**
    * At most one retry can be stored, and only a positive amount is accepted.
    */
   public final boolean canAddRetry(int amount) {
      return this.retryCount + amount <= 1 && amount > 0;
   }

   public final void addRetry() {
      ++this.retryCount;
   }

   public final void paintSprite(Graphics graphics, int cameraX, int cameraY) {
      // blink while the frame timer runs
      if (super.blinkTimer == 0 || --super.blinkTimer > 0 && (super.blinkTimer & 1) != 0) {
         int screenX = (super.posX >> 10) - cameraX;
         // The 49-pixel vertical offset matches the one in followCameraY and showCardPickup.
         int screenY = (super.posY >> 10) - cameraY + 49;
         int flipX = super.frameFlags & 0x80000000;
         int flipY = super.frameFlags & 0x40000000;
         int left;
         int right;
         // Flipped frames mirror the sheet bounds before the 240 by 320 screen cull.
         if (flipX != 0) {
            left = -super.sheet.maxX;
            right = -super.sheet.minX;
         } else {
            left = super.sheet.minX;
            right = super.sheet.maxX;
         }

         if (screenX + right < 0 || screenX + left > 240) {
            return;
         }

         int top;
         int bottom;
         if (flipY != 0) {
            top = -super.sheet.maxY;
            bottom = -super.sheet.minY;
         } else {
            top = super.sheet.minY;
            bottom = super.sheet.maxY;
         }

         if (screenY + bottom < 0 || screenY + top > 320) {
            return;
         }

         if (this.swimming) {
            // clip the sprite at the water line
            super.sheet.getFrameBounds(super.frameFlags, super.animTick, super.frameBounds);
            int clipLeft = super.frameBounds[0];
            byte clipTop = super.frameBounds[1];
            int clipRight = super.frameBounds[2];
            if (super.facing == Integer.MIN_VALUE) {
               clipLeft = -super.frameBounds[2];
               clipRight = -super.frameBounds[0];
            }

            // In water only the part above the surface line is drawn; faded frames go through
            // drawFade with the same mirrored bounds.
            int waterLine = (this.waterSurfaceY >> 10) + 49 - cameraY;
            super.sheet.drawClipped(graphics, screenX, screenY, super.frameFlags, super.animTick, super.paletteIndex, screenX + clipLeft, screenY + clipTop, screenX + clipRight, waterLine);
         } else if (!super.fading) {
            super.sheet.drawFrame(graphics, screenX, screenY, super.frameFlags, super.animTick, super.paletteIndex);
         } else {
            super.sheet.getFrameBounds(super.frameFlags, super.animTick, super.frameBounds);
            int clipLeft = super.frameBounds[0];
            byte clipTop = super.frameBounds[1];
            int clipRight = super.frameBounds[2];
            byte clipBottom = super.frameBounds[3];
            if (super.facing == Integer.MIN_VALUE) {
               clipLeft = -super.frameBounds[2];
               clipRight = -super.frameBounds[0];
            }

            this.drawFade(graphics, screenX, screenY, super.frameFlags, super.animTick, super.paletteIndex, clipLeft, clipTop, clipRight, clipBottom);
         }

         // The clip is reset to the full screen so later HUD drawing is not cut off.
         graphics.setClip(0, 0, 240, 320);
      }
   }
}
