package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for every object in a scene. Positions and speeds are fixed point with 10 fractional
 * bits, so ">> 10" gives pixels and "<< 10" turns pixels back into fixed point. Most methods read
 * this.level, so attachTo must run before init, clearState or any collision or spawn call.
 */
public class Actor {
   private static int idCounter = 0;
   public boolean attached;
   public boolean wasOnGround;
   public boolean onGround;
   protected int type;
   protected int blinkTimer;
   /**
    * Low 16 bits hold the frame index. Bit 31 mirrors the frame horizontally and bit 30 flips it
    * vertically; setFrame reads both bits.
    */
   protected int frameFlags;
   protected int frameIndex;
   protected int highBits;
   protected boolean mirrored;
   private boolean animEnded;
   private boolean looping;
   protected int animTick;
   protected short frameCount;
   protected int hitLeft;
   protected int hitRight;
   protected int hitTop;
   protected int hitBottom;
   private int altLeft;
   private int altRight;
   private int altTop;
   private int altBottom;
   public int slot;
   // positions and speeds are fixed point with 10 fractional bits
   public int posX;
   public int posY;
   public int targetX2;
   public int targetY2;
   public int velX;
   public int velY;
   public int nextVelX;
   public int verticalSpeed;
   public int pendingJump;
   public int gravity;
   public int accelX;
   public int fallLimit;
   public int runSpeed;
   protected int fallSpeed;
   protected int terrainType;
   public int speedFactor;
   public int facing;
   public int lives;
   public int health;
   public int extra;
   public int tileType;
   protected int bounces;
   public boolean visible;
   private SpriteSheet sprite;
   /**
    * Starts at a per-actor base that is a multiple of 1,000,000 and grows by one on every
    * successful setFrame. Another actor can compare it through isNewInstance to notice that this
    * actor changed frame.
    */
   private int uid;
   private int lastUid;
   protected SpriteSheet sheet;
   protected GameScene level;
   public MenuScreen palette;
   public MapRenderer tileMap;
   /**
    * One hero shared by all actors. create(0, ...) builds it once and then keeps returning the
    * same object.
    */
   public static PlayScene hero;
   private int lifeTicks;
   /**
    * Row 0 holds x speeds and row 1 holds y speeds, both in pixels per frame, for eight
    * directions. Mode 34 of spawnEffect uses one column per sprite.
    */
   private static final byte[][] wobbleOffsets = new byte[][]{{0, 6, 8, 6, 0, -6, -8, -6}, {-8, -6, 0, 6, 8, 6, 0, -6}};
   private static final int[] stepOffsets = new int[]{2, 5, 8, 11, 14};
   /**
    * Seven palettes of four RGB ints for Graphics.setColor. markColor must index a row (0..6), and
    * drawMark cycles through the four columns.
    */
   private static int[][] colorPalettes = new int[][]{{14417648, 10812634, 6291390, 61076}, {16708059, 16571812, 16762184, 16752456}, {16703456, 16557476, 16736097, 16718361}, {16055807, 10220031, 3467007, 2787071}, {14475007, 12165119, 9394687, 9709028}, {16708863, 16764159, 16738008, 16722085}, {16448250, 10132122, 4605510, 131586}};
   private int markX;
   private int markY;
   private boolean markVisible;
   private int markColor;
   private int animStep;
   /**
    * 20 px in fixed point. drawIndicator compares horizontal distance to the hero against this
    * value.
    */
   private int nearRange = 20480;
   private int farRange = 20480;
   private int frameSide = 33;
   private int frameUp = 32;
   private int frameDown = 34;
   private int frameDiag = 35;
   private int frameOffset = 23;
   private boolean indicatorOn;
   private int indicatorHeight;
   private int indicatorRange;
   private int indicatorOffset;
   private int fadeLevel;
   private int fadeMax;
   private int fadeMode;
   private boolean fadeDone;
   public boolean fading;
   public byte[] scratchBytes2 = new byte[4];

   /**
    * Each instance takes the next block of one million ids. uids from different actors stay apart
    * unless one actor changes frame a million times.
    */
   public Actor(int var1, SpriteSheet var2) {
      this.type = var1;
      this.sheet = var2;
      this.attached = false;
      this.uid = idCounter;
      idCounter += 1000000;
   }

   /**
    * Maps a type to its subclass, and unlisted types get a plain Actor. Type 0 is the hero
    * singleton; the sheet passed on later calls is ignored once the hero exists.
    */
   public static final Actor create(int var0, SpriteSheet var1) {
      switch (var0) {
         case 0:
            if (hero == null) {
               hero = new PlayScene(var0, var1);
            }

            return hero;
         case 1:
         case 2:
         case 3:
         case 7:
         case 8:
         case 10:
         case 11:
         case 15:
         case 16:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 26:
         case 27:
         case 61:
            return new Enemy(var0, var1);
         case 4:
         case 5:
         case 6:
         case 9:
         case 12:
         case 13:
         case 14:
         case 17:
         case 18:
         case 34:
            return new Unit(var0, var1);
         case 25:
         case 28:
         case 29:
         case 67:
            return new Predator(var0, var1);
         case 30:
         case 32:
         case 33:
         case 39:
         case 43:
         case 49:
         case 51:
         case 53:
         case 68:
         case 70:
         case 71:
         case 74:
         case 75:
         case 81:
         case 84:
            return new Creature(var0, var1);
         case 35:
         case 36:
         case 50:
         case 54:
         case 55:
         case 59:
         case 78:
            return new GameSprite(var0, var1);
         case 37:
         case 42:
         case 45:
         case 46:
         case 48:
         case 58:
         case 62:
         case 63:
            return new BattleSprite(var0, var1);
         default:
            return new Actor(var0, var1);
      }
   }

   /**
    * Counts down one per call and reports true once the count drops below zero. After setLife(40),
    * the first 40 calls return false and the 41st returns true. After setLife(0), the first call
    * already returns true.
    */
   protected final boolean expired() {
      return --this.lifeTicks < 0;
   }

   protected final void setLife(int var1) {
      this.lifeTicks = var1;
   }

   protected final int getLife() {
      return this.lifeTicks;
   }

   /**
    * Sets the actor up from a spawn record. Bytes 1-2 are the pixel x, bytes 3-4 the pixel y, and
    * byte 5 holds the starting frame plus the flip bits. Byte 7 is read only for type 84 and only
    * when the record is longer than 7 bytes.
    */
   public boolean init(byte[] var1) {
      // clearState runs first, so the type-specific speedFactor values below override the ones
      // clearState sets.
      this.clearState();
      this.visible = true;
      this.posX = StreamUtil.readField(var1, 1, 2) << 10;
      this.posY = StreamUtil.readField(var1, 3, 2) << 10;
      this.terrainType = this.level.getActorCategory(this.type);
      // '?' is 63, so only the low 6 bits of byte 5 pick the frame. That leaves bits 6 and 7 free
      // for the flip flags.
      int var2 = var1[5] & '?';
      switch (this.type) {
         case 34:
            this.speedFactor = 2;
            break;
         case 42:
            switch (var2) {
               case 0:
                  this.speedFactor = -2;
                  break;
               case 1:
                  this.speedFactor = -2;
            }
            break;
         case 43:
            this.speedFactor = -1;
            break;
         case 51:
            switch (var2) {
               case 0:
               case 5:
               case 6:
               case 7:
               case 29:
               case 30:
               case 34:
               case 35:
                  this.speedFactor = 1;
                  break;
               default:
                  this.speedFactor = -2;
            }
            break;
         case 77:
            this.speedFactor = 1;
            break;
         case 84:
            if (var1.length > 7) {
               switch (var1[7]) {
                  case 1:
                     this.speedFactor = -1;
                     break;
                  case 2:
                     this.speedFactor = 2;
                     break;
                  default:
                     this.speedFactor = -1;
               }
            }
      }

      // Bit 7 of byte 5 becomes the horizontal mirror flag (bit 31), and bit 6 becomes the
      // vertical flip flag (bit 30), before setFrame reads them.
      if ((var1[5] & 128) != 0) {
         var2 |= Integer.MIN_VALUE;
      }

      if ((var1[5] & 64) != 0) {
         var2 |= 1073741824;
      }

      this.indicatorOn = false;
      this.setFrame(var2);
      this.velY = 0;
      this.velX = 0;
      this.verticalSpeed = 0;
      this.nextVelX = 0;
      this.gravity = 0;
      this.pendingJump = 0;
      this.fallLimit = 15360;
      this.runSpeed = 20480;
      this.blinkTimer = 0;
      this.onGround = true;
      this.looping = true;
      this.fallSpeed = 8192;
      return true;
   }

   /**
    * A lighter reset for pooled sprites that are already attached. It takes pixel coordinates,
    * sets terrainType to 0 instead of looking it up, and leaves speedFactor and visible as they
    * were.
    */
   private void resetState(int var1, int var2, int var3) {
      this.posX = var2 << 10;
      this.posY = var3 << 10;
      this.terrainType = 0;
      this.velY = 0;
      this.velX = 0;
      this.verticalSpeed = 0;
      this.nextVelX = 0;
      this.gravity = 0;
      this.pendingJump = 0;
      this.fallLimit = 15360;
      this.runSpeed = 20480;
      this.blinkTimer = 0;
      this.onGround = true;
      this.looping = true;
      this.fallSpeed = 8192;
      this.setFrame(var1);
   }

   /**
    * Stores the scene, its engine and its map, and returns this so the call can be chained. The
    * slot is what releaseSlot later hands back to the scene.
    */
   public final Actor attachTo(GameScene var1, int var2) {
      this.slot = var2;
      this.attached = true;
      this.level = var1;
      this.palette = var1.getEngine();
      this.tileMap = var1.getMap();
      return this;
   }

   public final void releaseSlot() {
      this.level.removeActor(this.slot);
   }

   /**
    * A frame index outside 0..sheet.frameCount only updates frameFlags. The hit boxes, animation
    * state and uid then stay on the previous frame.
    */
   public final void setFrame(int var1) {
      this.frameFlags = var1;
      int var2 = var1 & '\uffff';
      if (var2 >= 0 && var2 <= this.sheet.frameCount) {
         // A mirrored frame swaps the left and right edges and negates them. For example, a box
         // from -4 to 10 becomes -10 to 4.
         if ((this.frameFlags & Integer.MIN_VALUE) == 0) {
            this.hitLeft = this.sheet.hitLefts[var2];
            this.hitRight = this.sheet.hitRights[var2];
            this.altLeft = this.sheet.altLefts[var2];
            this.altRight = this.sheet.altRights[var2];
         } else {
            this.hitLeft = -this.sheet.hitRights[var2];
            this.hitRight = -this.sheet.hitLefts[var2];
            this.altLeft = -this.sheet.altRights[var2];
            this.altRight = -this.sheet.altLefts[var2];
         }

         if ((this.frameFlags & 1073741824) == 0) {
            this.hitTop = this.sheet.hitTops[var2];
            this.hitBottom = this.sheet.hitBottoms[var2];
            this.altTop = this.sheet.altTops[var2];
            this.altBottom = this.sheet.altBottoms[var2];
         } else {
            this.hitTop = -this.sheet.hitBottoms[var2];
            this.hitBottom = -this.sheet.hitTops[var2];
            this.altTop = -this.sheet.altBottoms[var2];
            this.altBottom = -this.sheet.altTops[var2];
         }

         this.frameCount = this.sheet.frameCounts[var2];
         this.animTick = 0;
         this.animEnded = false;
         this.frameIndex = var2;
         // -268435456 is 0xF0000000, the top four flag bits. mirrored is true when any of them is
         // set, including the vertical flip bit.
         this.highBits = this.frameFlags & -268435456;
         this.mirrored = (this.frameFlags & -268435456) != 0;
         // Bumping uid lets other actors' isNewInstance treat each new frame, such as a fresh
         // attack frame, as a new hit source.
         ++this.uid;
      }
   }

   /**
    * With frameCount 4, animTick runs 1, 2, 3 and then reaches 4. A looping animation wraps to 0,
    * while a non-looping one holds at 3. Either way animEnded stays true until the next setFrame.
    */
   public final void advanceAnim() {
      ++this.animTick;
      if (this.animTick >= this.frameCount) {
         if (this.looping) {
            this.animTick = 0;
         } else {
            --this.animTick;
         }

         this.animEnded = true;
      }

   }

   public final boolean isAnimDone() {
      return this.animEnded;
   }

   /**
    * The order matters. Speeds for this frame are taken from nextVelX and verticalSpeed before
    * gravity is added, so gravity first shows up in the next frame. clampPosition can trim velX
    * and velY before they are added to the position.
    */
   public void update3() {
      this.advanceAnim();
      this.velX = this.nextVelX;
      this.velY = this.verticalSpeed;
      this.verticalSpeed += this.gravity;
      this.clampPosition();
      this.posX += this.velX;
      this.posY += this.velY;
   }

   protected void clampPosition() {
   }

   public void setActive(boolean var1) {
      this.visible = var1;
   }

   protected boolean canCollideWith(int var1, int var2) {
      return true;
   }

   public void update() {
   }

   protected boolean walkTo(int var1, int var2) {
      return true;
   }

   public void paintSprite(Graphics var1, int var2, int var3) {
      // while blinking, only every other frame is drawn
      if (this.blinkTimer == 0 || --this.blinkTimer > 0 && (this.blinkTimer & 1) != 0) {
         int var4 = (this.posX >> 10) - var2;
         int var5 = (this.posY >> 10) - var3;
         // The play area starts 49 px below the top of the 240x320 screen. drawMark uses the same
         // offset.
         var5 += 49;
         int var6 = this.frameFlags & Integer.MIN_VALUE;
         int var7 = this.frameFlags & 1073741824;
         int var8;
         int var9;
         if (var6 != 0) {
            var8 = -this.sheet.maxX;
            var9 = -this.sheet.minX;
         } else {
            var8 = this.sheet.minX;
            var9 = this.sheet.maxX;
         }

         // Culls against the sheet's bounding box, mirrored when the frame is mirrored, so frames
         // entirely off the 240 px width or 320 px height are never drawn.
         if (var4 + var9 < 0 || var4 + var8 > 240) {
            return;
         }

         int var10;
         int var11;
         if (var7 != 0) {
            var10 = -this.sheet.maxY;
            var11 = -this.sheet.minY;
         } else {
            var10 = this.sheet.minY;
            var11 = this.sheet.maxY;
         }

         if (var5 + var11 < 0 || var5 + var10 > 320) {
            return;
         }

         this.sheet.drawFrame(var1, var4, var5, this.frameFlags, this.animTick, this.terrainType);
      }
   }

   /**
    * Takes an inclusive rectangle in pixels. A box with zero width or height on either side never
    * overlaps, which lets frames with an empty box switch collision off.
    */
   public final boolean overlaps(int var1, int var2, int var3, int var4) {
      if (this.hitLeft != this.hitRight && this.hitTop != this.hitBottom && var1 != var3 && var2 != var4) {
         int var5 = (this.posX >> 10) + this.hitLeft;
         int var6 = (this.posX >> 10) + this.hitRight;
         int var7 = (this.posY >> 10) + this.hitTop;
         int var8 = (this.posY >> 10) + this.hitBottom;
         return var6 >= var1 && var5 <= var3 && var8 >= var2 && var7 <= var4;
      } else {
         return false;
      }
   }

   /**
    * Mode 0 tests the main box and mode 1 the alternate box. Any other mode leaves all edges at
    * zero and returns false.
    */
   protected final boolean hitsBox(Actor var1, int var2) {
      int var4 = 0;
      int var5 = 0;
      int var6 = 0;
      int var7 = 0;
      if (var2 == 0) {
         var4 = this.hitLeft;
         var5 = this.hitRight;
         var6 = this.hitTop;
         var7 = this.hitBottom;
      } else if (var2 == 1) {
         var4 = this.altLeft;
         var5 = this.altRight;
         var6 = this.altTop;
         var7 = this.altBottom;
      }

      if (var4 != var5 && var6 != var7) {
         int var8 = var4 + (this.posX >> 10);
         int var9 = var5 + (this.posX >> 10);
         int var10 = var6 + (this.posY >> 10);
         int var11 = var7 + (this.posY >> 10);
         return var1.overlaps(var8, var10, var9, var11);
      } else {
         return false;
      }
   }

   /**
    * Returns the position minus half of the given offset, both in fixed point.
    */
   public int screenX(int var1) {
      return this.posX - var1 / 2;
   }

   /**
    * Subtracts four fifths of how far the given value lies past 50176 (49 px). For example, 50176
    * + 5120 gives (5120 << 2) / 5 = 4096, which is 4 px.
    */
   public int screenY(int var1) {
      return this.posY - (var1 - 50176 << 2) / 5;
   }

   public void drawExtra(Graphics var1) {
   }

   /**
    * Returns true once per new uid of the other actor, so a hit that lasts several frames is
    * counted only once per frame change. Only one other actor is remembered, so alternating
    * between two actors counts again each time.
    */
   protected final boolean isNewInstance(Actor var1) {
      int var2 = var1.uid;
      if (var2 != this.lastUid) {
         this.lastUid = var2;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs only while moving left. Rows are sampled from 2 px below the top to 2 px above the
    * bottom, so floor and ceiling tiles at the box corners don't count as walls.
    */
   protected boolean resolveLeftWall() {
      if (this.velX >= 0) {
         return false;
      } else {
         int var1 = this.level.getMap().getOffsetX();
         int var2 = this.level.getMap().getOffsetY();
         int var3 = ((this.posX >> 10) + this.hitLeft) / var1 * var1;
         int var4 = ((this.posX + this.velX >> 10) + this.hitLeft) / var1 * var1;
         int var5 = ((this.posY + this.velY >> 10) + this.hitTop + 2) / var2 * var2;
         int var6 = ((this.posY + this.velY >> 10) + this.hitBottom - 2) / var2 * var2;
         int[] var7 = new int[]{0, 0};

         for(int var8 = var5; var8 <= var6; var8 += var2) {
            if (this.sweepTiles(var3, var8, var4, var8, -var1, 0, var7)) {
               // Cuts velX so that the left edge stops on the first pixel to the right of the
               // solid tile: tile x plus tile width.
               this.velX = (var7[0] + var1 << 10) - (this.posX + (this.hitLeft << 10));
               return true;
            }
         }

         return false;
      }
   }

   /**
    * The mirror of resolveLeftWall for rightward movement, with the same 2 px vertical inset.
    */
   protected boolean resolveRightWall() {
      if (this.velX <= 0) {
         return false;
      } else {
         int var1 = this.level.getMap().getOffsetX();
         int var2 = this.level.getMap().getOffsetY();
         int var3 = ((this.posX >> 10) + this.hitRight) / var1 * var1;
         int var4 = ((this.posX + this.velX >> 10) + this.hitRight) / var1 * var1;
         int var5 = ((this.posY + this.velY >> 10) + this.hitTop + 2) / var2 * var2;
         int var6 = ((this.posY + this.velY >> 10) + this.hitBottom - 2) / var2 * var2;
         int[] var7 = new int[]{0, 0};

         for(int var8 = var5; var8 <= var6; var8 += var2) {
            if (this.sweepTiles(var3, var8, var4, var8, var1, 0, var7)) {
               // Cuts velX so that the right edge stops one pixel left of the solid tile.
               this.velX = (var7[0] - 1 << 10) - (this.posX + (this.hitRight << 10));
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Moving up always leaves the ground. Otherwise the bottom edge is swept from where it is now
    * to where it will be, over columns inset 3 px from each side so walls touching the box are not
    * taken as floor.
    */
   protected boolean isOnGround() {
      if (this.velY < 0) {
         this.wasOnGround = this.onGround;
         this.onGround = false;
         return false;
      } else {
         int var1 = this.level.getMap().getOffsetX();
         int var2 = this.level.getMap().getOffsetY();
         int var3 = (this.posX + this.velX >> 10) + this.hitLeft + 3;
         int var4 = (this.posX + this.velX >> 10) + this.hitRight - 3;
         int var5 = var1 * (var3 / var1);
         int var6 = var1 * (var4 / var1);
         int var7 = (this.posY >> 10) + this.hitBottom;
         int var8 = (this.posY + this.velY >> 10) + this.hitBottom;
         int var9 = var2 * (var7 / var2);
         int var10 = var2 * (var8 / var2);
         // The previous onGround is saved before this check so callers can detect landing or
         // walking off an edge.
         this.wasOnGround = this.onGround;
         int[] var11 = new int[]{0, 0};

         for(int var12 = var5; var12 <= var6; var12 += var1) {
            if (this.sweepTiles(var12, var9, var12, var10, 0, var2, var11)) {
               this.gravity = 0;
               this.verticalSpeed = 0;
               // Places the bottom edge one pixel inside the tile row. The next frame's sweep
               // starts at the current bottom, so it finds the same tile straight away and the
               // actor stays grounded.
               this.velY = (var11[0] + 1 << 10) - (this.posY + (this.hitBottom << 10));
               this.onGround = true;
               return true;
            }
         }

         // Nothing solid below, so fallSpeed becomes the gravity for the next update3.
         this.gravity = this.fallSpeed;
         this.onGround = false;
         return false;
      }
   }

   /**
    * Runs only while velY is not positive. It sweeps the top edge upward to find a solid tile
    * overhead, over columns inset 2 px.
    */
   protected boolean resolveFloor() {
      if (this.velY > 0) {
         return false;
      } else {
         int var1 = this.level.getMap().getOffsetX();
         int var2 = this.level.getMap().getOffsetY();
         int var3 = (this.posX + this.velX >> 10) + this.hitLeft + 2;
         int var4 = (this.posX + this.velX >> 10) + this.hitRight - 2;
         int var5 = var1 * (var3 / var1);
         int var6 = var1 * (var4 / var1);
         int var7 = (this.posY >> 10) + this.hitTop;
         int var8 = (this.posY + this.velY >> 10) + this.hitTop;
         int var9 = var2 * (var7 / var2);
         int var10 = var2 * (var8 / var2);
         int[] var11 = new int[]{0, 0};

         for(int var12 = var5; var12 <= var6; var12 += var1) {
            if (this.sweepTiles(var12, var9, var12, var10, 0, -var2, var11)) {
               // Tile type 2 does not block from below, so the actor keeps rising through it and
               // only falling gravity is applied.
               if (this.tileType != 2) {
                  this.verticalSpeed = 0;
                  this.gravity = 8192;
                  // Places the top edge one pixel below the bottom of the tile that was hit.
                  // Upward speed is dropped and a fixed gravity of 8 px per frame squared starts
                  // the fall.
                  this.velY = (var11[0] + var2 + 1 << 10) - (this.posY + (this.hitTop << 10));
                  return true;
               }
               break;
            }
         }

         this.gravity = this.fallSpeed;
         return false;
      }
   }

   /**
    * Walks tile by tile from (var1, var2) to (var3, var4), inclusive. It moves along x when var5
    * is nonzero and otherwise along y by var6. var6 must then be nonzero, or the loop never
    * advances. On the first solid tile, out[0] gets that x or y and out[1] its tile type.
    * this.tileType is left at the last tile read even when nothing matches.
    */
   protected final boolean sweepTiles(int var1, int var2, int var3, int var4, int var5, int var6, int[] var7) {
      boolean var8 = false;
      MapRenderer var12 = this.level.getMap();
      if (var5 != 0) {
         if (var5 < 0) {
            while(var1 >= var3) {
               this.tileType = var12.getTileAt(var1, var2);
               if (this.matchesType(this.tileType)) {
                  var7[0] = var1;
                  var7[1] = this.tileType;
                  var8 = true;
                  break;
               }

               var1 += var5;
            }
         } else {
            while(var1 <= var3) {
               this.tileType = var12.getTileAt(var1, var2);
               if (this.matchesType(this.tileType)) {
                  var7[0] = var1;
                  var7[1] = this.tileType;
                  var8 = true;
                  break;
               }

               var1 += var5;
            }
         }
      } else if (var6 < 0) {
         while(var2 >= var4) {
            this.tileType = var12.getTileAt(var1, var2);
            if (this.matchesType(this.tileType)) {
               var7[0] = var2;
               var7[1] = this.tileType;
               var8 = true;
               break;
            }

            var2 += var6;
         }
      } else {
         while(var2 <= var4) {
            this.tileType = var12.getTileAt(var1, var2);
            if (this.matchesType(this.tileType)) {
               var7[0] = var2;
               var7[1] = this.tileType;
               var8 = true;
               break;
            }

            var2 += var6;
         }
      }

      return var8;
   }

   protected final boolean isSolidAt(int var1, int var2) {
      int var3 = this.level.getMap().getTileAt(var1, var2);
      return this.matchesType(var3);
   }

   /**
    * Tile types 1, 2, 3, 6 and 10 count as solid here. Subclasses can override this, and every
    * sweep, isSolidAt and findGroundY follow the override.
    */
   protected boolean matchesType(int var1) {
      return var1 == 2 || var1 == 1 || var1 == 10 || var1 == 3 || var1 == 6;
   }

   /**
    * Returns null when the scene has no free slot, and callers must check for it. The fixed-point
    * position is cut to whole pixels by resetState, so any fraction is dropped.
    */
   public final GameSprite spawnPooled(int var1, int var2, int var3, int var4) {
      GameSprite var5;
      if ((var5 = (GameSprite)this.level.spawnActorAt(var2, -1)) != null) {
         ((Actor)var5).resetState(var1, var3 >> 10, var4 >> 10);
         var5.speedFactor = 1;
         var5.behavior = 0;
      }

      return var5;
   }

   /**
    * Spawns effect sprites. var1 is the mode, var2 the owner id, var3 the horizontal value, var4
    * and var5 a fixed-point target point, var6 the actor type, var7 the frame, and var8 the facing
    * flag for mode 20. Any sprite the scene cannot allocate is skipped without error.
    * GameSprite.stepCount is static, so each spawn that resets it affects every GameSprite.
    */
   public final void spawnEffect(int var1, int var2, int var3, int var4, int var5, int var6, int var7, boolean var8) {
      Object var9 = null;
      switch (var1) {
         case 1:
         case 2:
         case 3:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               var10.posX = this.posX;
               var10.posY = this.posY;
               var10.setFrame(var7);
               var10.target = this;
               var10.facing = this.facing;
               var10.behavior = var1;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.hitType = var3;
               // Modes 10 and 12 give type 0, modes 13 to 15 give type 1, and every other mode
               // here gives type 2.
               if (var10.behavior != 10 && var10.behavior != 12 && var10.behavior != 12) {
                  if (var10.behavior != 13 && var10.behavior != 14 && var10.behavior != 15) {
                     var10.type = 2;
                  } else {
                     var10.type = 1;
                  }
               } else {
                  var10.type = 0;
               }

               var10.zone = var10.getZone();
            }
            break;
         }
         case 4:
         case 5:
         case 6: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               // Facing 0 places the sprite 50 px ahead on the positive x side, otherwise 50 px
               // behind. It starts 125 px above the spawner.
               var10.posX = this.facing == 0 ? this.posX + 51200 : this.posX - 51200;
               var10.posY = this.posY - 128000;
               var10.setFrame(var7);
               var10.target = this;
               var10.behavior = var1;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.hitType = var3;
               var10.type = 4;
               var10.targetX2 = this.posX;
               var10.side = this.facing;
               var10.zone = var10.getZone();
            }
            break;
         }
         case 7:
            for(int var11 = 0; var11 < 6; ++var11) {
               GameSprite var10;
               if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
                  var10.clearState();
                  var10.spawnIndex = var11;
                  // Six sprites in a row, 30, 50, ... 130 px ahead of the spawner and 40 px above
                  // it.
                  var10.posX = this.facing == 0 ? this.posX + (30 + var11 * 20 << 10) : this.posX - (30 + var11 * 20 << 10);
                  var10.posY = this.posY - 40960;
                  var10.facing = this.facing;
                  var10.setFrame(var7);
                  var10.target = this;
                  var10.behavior = var1;
                  var10.ownerId = var2;
                  var10.hitType = var3;
                  var10.type = 3;
                  var10.zone = var10.getZone();
               }
            }
            return;
         case 8:
            for(int var11 = 0; var11 < 12; ++var11) {
               GameSprite var10;
               if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
                  var10.clearState();
                  // Twelve sprites in two rows of six, spaced 20 px apart. The first row sits 48
                  // to 63 px above, the second 33 to 18 px above.
                  var10.posX = this.facing == 0 ? this.posX + (30 + var11 % 6 * 20 << 10) : this.posX - (30 + var11 % 6 * 20 << 10);
                  if (var11 / 6 == 0) {
                     var10.posY = this.posY - (48 + var11 % 6 * 3 << 10);
                  } else if (var11 / 6 == 1) {
                     var10.posY = this.posY + (-33 + var11 % 6 * 3 << 10);
                  }

                  var10.facing = this.facing;
                  var10.setFrame(var7);
                  var10.target = this;
                  var10.behavior = var1;
                  var10.ownerId = var2;
                  var10.hitType = var3;
                  var10.type = 3;
                  var10.zone = var10.getZone();
               }
            }
            return;
         case 9:
            for(int var11 = 0; var11 < 24; ++var11) {
               GameSprite var10;
               if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
                  var10.clearState();
                  var10.spawnIndex = var11 % 6;
                  var10.posX = this.facing == 0 ? this.posX + (30 + var11 % 6 * 20 << 10) : this.posX - (30 + var11 % 6 * 20 << 10);
                  if (var11 / 6 == 0) {
                     // Row 0 of 24 sits 75 to 105 px above. Rows 1 and 2 sit at fixed heights of
                     // 55 and 35 px above, and row 3 runs from 15 px above to 15 px below.
                     var10.posY = this.posY - (75 + var11 * 6 << 10);
                  } else if (var11 / 6 == 1) {
                     var10.posY = this.posY - 56320;
                  } else if (var11 / 6 == 2) {
                     var10.posY = this.posY - 35840;
                  } else {
                     var10.posY = this.posY + (-15 + var11 % 6 * 6 << 10);
                  }

                  var10.facing = this.facing;
                  var10.setFrame(var7);
                  var10.target = this;
                  var10.behavior = var1;
                  var10.ownerId = var2;
                  var10.hitType = var3;
                  var10.type = 3;
                  var10.zone = var10.getZone();
               }
            }
            return;
         case 20: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               ((Actor)var10).resetState(var7, var4 >> 10, var5 >> 10);
               var10.speedFactor = 1;
               var10.target = this;
               var10.behavior = 20;
               var10.ownerId = var2;
               var10.hitType = 0;
               var10.critical = var8;
               var10.zone = var10.getZone();
               // For actor type 36, frames 0 and 1 give type 2 and frame 3 gives type 3. Other
               // frames keep the type clearState left.
               if (var6 == 36 && var7 <= 1) {
                  var10.type = 2;
               } else if (var6 == 36 && var7 == 3) {
                  var10.type = 3;
               }
            }
            break;
         }
         case 21: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               var10.setFrame(var7);
               var10.target = this;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.behavior = var1;
               var10.hitType = var3;
               var10.posY = this.posY - 66560;
               // Facing Integer.MIN_VALUE launches toward negative x. Targets more than 60 px away
               // are covered in about 7 frames of horizontal travel, and nearer ones get a fixed
               // 12 px per frame.
               if (this.facing == Integer.MIN_VALUE) {
                  if (this.posX - var4 > 61440) {
                     var10.nextVelX = -(this.posX - var4) / 7;
                  } else {
                     var10.nextVelX = -12288;
                  }

                  var10.posX = this.posX - 51200;
               } else {
                  if (var4 - this.posX > 61440) {
                     var10.nextVelX = (var4 - this.posX) / 7;
                  } else {
                     var10.nextVelX = 12288;
                  }

                  var10.posX = this.posX + 51200;
               }

               // Starts moving down at 20 px per frame, slowed by a negative gravity of about 2.7
               // px per frame squared, and lives 40 frames.
               var10.verticalSpeed = 20480;
               var10.gravity = -2730;
               var10.setLife(40);
            }
            break;
         }
         case 22: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               var10.posX = this.posX;
               var10.posY = this.posY;
               var10.setFrame(10);
               var10.target = this;
               var10.behavior = var1;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.hitType = var3;
            }
            break;
         }
         case 23:
            for(int var11 = 0; var11 < 10; ++var11) {
               GameSprite var10;
               if ((var10 = (GameSprite)this.level.spawnActorAt(59, -1)) != null) {
                  var10.clearState();
                  var10.spawnIndex = var11;
                  if (var11 % 2 == 0) {
                     // Ten drops alternate between the left and right of a point 120 px right of
                     // the camera, which is mid-screen on the 240 px view. Each is offset by a
                     // random amount, and all start 5 px from the top of the level.
                     var10.posX = this.level.cameraX + 122880 - (RandomUtil.nextStaticBounded(70) << 10);
                  } else {
                     var10.posX = this.level.cameraX + 122880 + (RandomUtil.nextStaticBounded(70) << 10);
                  }

                  var10.posY = 5120;
                  var10.setFrame(17);
                  var10.target = this;
                  var10.behavior = var1;
                  GameSprite.stepCount = 0;
                  var10.ownerId = var2;
                  var10.hitType = var3;
               }
            }
            return;
         case 24: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(36, -1)) != null) {
               var10.clearState();
               var10.posX = this.level.cameraX + 5120;
               var10.posY = this.level.cameraY + 87040;
               var10.setFrame(4);
               var10.target = this;
               var10.behavior = var1;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.hitType = var3;
            }
            break;
         }
         case 25: {
            GameSprite var10 = (GameSprite)this.level.spawnActorAt(36, -1);
            // Ground height is measured under the hero even when neither turret can be allocated.
            int var12 = this.findGroundY(hero);
            if (var10 != null) {
               var10.clearState();
               // The two turrets stand 40 px apart at fixed level positions that depend on the
               // difficulty.
               if (Predator.isHardMode()) {
                  var10.posX = 672768;
               } else {
                  var10.posX = 380928;
               }

               var10.posY = var12;
               var10.setFrame(5);
               var10.target = this;
               var10.isTurret = true;
               var10.behavior = var1;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.hitType = var3;
            }

            GameSprite var13;
            if ((var13 = (GameSprite)this.level.spawnActorAt(36, -1)) != null) {
               var13.clearState();
               if (Predator.isHardMode()) {
                  var13.posX = 713728;
               } else {
                  var13.posX = 421888;
               }

               var13.posY = var12;
               var13.setFrame(5);
               var13.isTurret = true;
               var13.target = this;
               var13.behavior = var1;
               GameSprite.stepCount = 0;
               var13.counter = 0;
               var13.ownerId = var2;
               var13.hitType = var3;
            }

            GameSprite.tick = 0;
            return;
         }
         case 27:
            for(int var11 = 0; var11 < 6; ++var11) {
               GameSprite var10;
               if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
                  var10.clearState();
                  switch (var11) {
                     case 0:
                     case 1:
                        var10.posX = this.posX + (RandomUtil.nextStaticBounded(100) << 10);
                        var10.posY = this.posY - (RandomUtil.nextStaticBounded(100) << 10);
                        var10.isPersistent = true;
                        break;
                     case 2:
                     case 3:
                        if (!this.mirrored) {
                           var10.posX = this.posX + (RandomUtil.nextStaticBounded(100) + 50 << 10);
                        } else {
                           var10.posX = this.posX - (RandomUtil.nextStaticBounded(100) + 50 << 10);
                        }

                        var10.posY = this.posY - (RandomUtil.nextStaticBounded(100) << 10);
                        var10.isPersistent = true;
                        break;
                     case 4:
                     case 5:
                        if (!this.mirrored) {
                           var10.posX = this.posX + (RandomUtil.nextStaticBounded(100) + 50 << 10);
                        } else {
                           var10.posX = this.posX - (RandomUtil.nextStaticBounded(100) + 50 << 10);
                        }

                        var10.posY = this.posY + (RandomUtil.nextStaticBounded(100) << 10);
                        var10.isPersistent = true;
                  }

                  var10.setFrame(var7);
                  var10.target = this;
                  var10.behavior = var1;
                  GameSprite.stepCount = 0;
                  var10.counter = 0;
                  var10.ownerId = var2;
                  var10.hitType = var3;
               }
            }
            return;
         case 29: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               var10.setFrame(var7);
               var10.target = this;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.behavior = var1;
               var10.hitType = var3;
               var10.posX = !this.mirrored ? this.posX + 30720 : this.posX - 30720;
               var10.posY = this.posY - 25600;
               // Aimed so that the projectile reaches (var4, var5) after about 6 frames of travel; a
               // downward or horizontal speed over 15 px per frame is cut to 15 px, the other scaled.
               var10.nextVelX = (var4 - var10.posX) / 6;
               var10.verticalSpeed = (var5 - var10.posY) / 6;
               if (var10.verticalSpeed > 15360) {
                  var10.verticalSpeed = 15360;
                  int var14 = Math.abs((var5 - var10.posY) / 15360);
                  var10.nextVelX = (var4 - var10.posX) / var14;
               } else if (Math.abs(var10.nextVelX) > 15360) {
                  if (var4 - var10.posX > 0) {
                     var10.nextVelX = 15360;
                  } else {
                     var10.nextVelX = -15360;
                  }

                  int var14 = Math.abs((var4 - var10.posX) / 15360);
                  var10.verticalSpeed = (var5 - var10.posY) / var14;
               }

               var10.setLife(40);
            }
            break;
         }
         case 30: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               var10.target = this;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.behavior = var1;
               var10.hitType = var3;
               var10.posX = !this.mirrored ? this.posX + 40960 : this.posX - 40960;
               var10.posY = this.posY - 12288;
               // Aimed so that the projectile reaches (var4, var5) after about 4 frames of travel; a
               // downward or horizontal speed over 15 px per frame is cut to 15 px, the other scaled.
               var10.nextVelX = (var4 - var10.posX) / 4;
               var10.verticalSpeed = (var5 - var10.posY) / 4;
               if (var10.verticalSpeed > 15360) {
                  var10.verticalSpeed = 15360;
                  int var14 = Math.abs((var5 - var10.posY) / 15360);
                  var10.nextVelX = (var4 - var10.posX) / var14;
               } else if (Math.abs(var10.nextVelX) > 15360) {
                  if (var4 - var10.posX > 0) {
                     var10.nextVelX = 15360;
                  } else {
                     var10.nextVelX = -15360;
                  }

                  int var14 = Math.abs((var4 - var10.posX) / 15360);
                  var10.verticalSpeed = (var5 - var10.posY) / var14;
               }

               var10.isPersistent = true;
               var10.setLife(40);
               if (!this.mirrored) {
                  var10.setFrame(var7);
               } else {
                  var10.setFrame(var7 | Integer.MIN_VALUE);
               }
            }
            break;
         }
         case 33: {
            GameSprite[] var15 = new GameSprite[6];

            for(int var11 = 0; var11 < 6; ++var11) {
               var15[var11] = (GameSprite)this.level.spawnActorAt(55, -1);
               if (var15[var11] != null) {
                  var15[var11].clearState();
                  var15[var11].speedFactor = 3;
                  var15[var11].target = this;
                  var15[var11].behavior = var1;
                  // Six sprites 46 px apart, from 100 px ahead down to 130 px behind, and 42 px
                  // below the spawner.
                  var15[var11].posX = this.posX + (100 - var11 * 46 << 10);
                  var15[var11].posY = this.posY + 43008;
                  var15[var11].setFrame(10);
                  var15[var11].animTick = 3;
                  var15[var11].phase = 0;
               }
            }
            return;
         }
         case 34: {
            GameSprite[] var15 = new GameSprite[8];

            for(int var11 = 0; var11 < 8; ++var11) {
               var15[var11] = (GameSprite)this.level.spawnActorAt(55, -1);
               if (var15[var11] != null) {
                  var15[var11].clearState();
                  var15[var11].speedFactor = 3;
                  var15[var11].target = this;
                  GameSprite.stepCount = 0;
                  var15[var11].counter = 7;
                  var15[var11].ownerId = var2;
                  var15[var11].behavior = var1;
                  var15[var11].hitType = var3;
                  var15[var11].posX = this.posX - 29696;
                  var15[var11].posY = this.posY - 77824;
                  var15[var11].setFrame(0);
                  // Each of the eight sprites flies off in its own direction from wobbleOffsets.
                  // Their lifetimes are staggered at 5, 8, ... 26 frames.
                  var15[var11].nextVelX = wobbleOffsets[0][var11] << 10;
                  var15[var11].verticalSpeed = wobbleOffsets[1][var11] << 10;
                  var15[var11].phase = 0;
                  var15[var11].setLife(var11 * 3 + 5);
               }
            }
            return;
         }
         case 35: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(55, -1)) != null) {
               var10.clearState();
               var10.target = this;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.ownerId = var2;
               var10.isPersistent = true;
               var10.behavior = var1;
               var10.hitType = var3;
               var10.posX = this.posX + 30720;
               var10.posY = this.posY + 40960;
               if (!this.mirrored) {
                  var10.setFrame(3);
               } else {
                  // Integer.MIN_VALUE | 3: the same frame 3 as above, mirrored.
                  var10.setFrame(-2147483645);
               }
            }
            break;
         }
         case 36: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(59, -1)) != null) {
               var10.clearState();
               var10.target = this;
               GameSprite.stepCount = 0;
               var10.counter = 0;
               var10.behavior = var1;
               var10.posX = this.posX;
               var10.posY = this.posY;
               var10.verticalSpeed = this.verticalSpeed;
               var10.gravity = this.gravity;
               var10.setFrame(var7);
            }
            break;
         }
         case 37:
         case 39: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               var10.posX = var4;
               var10.posY = this.posY;
               var10.target = this;
               var10.ownerId = var2;
               var10.behavior = var1;
               var10.setFrame(var7);
               var10.lives = 0;
            }
            break;
         }
         case 38:
         case 48:
         case 53: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               if (this.facing == Integer.MIN_VALUE) {
                  // Starts just beyond the 240 px screen: 20 px left of it when facing
                  // Integer.MIN_VALUE, otherwise 260 px right of the camera.
                  var10.posX = this.level.cameraX - 20480;
               } else {
                  var10.posX = this.level.cameraX + 266240;
               }

               var10.posY = this.posY - 46080;
               var10.facing = this.facing;
               var10.setFrame(var7);
               // An allied Enemy's effect is aimed at the hero instead of at its spawner.
               if (this instanceof Enemy && ((Enemy)this).isMinion) {
                  var10.target = hero;
               } else {
                  var10.target = this;
               }

               var10.behavior = var1;
               var10.ownerId = var2;
               var10.counter = 0;
               var10.hitType = var3;
               // Mode 38 uses team 5, an owner id doubled from var2, and type -2.
               if (var10.behavior == 38) {
                  var10.zone = 5;
                  var10.ownerId = var2 << 1;
                  var10.type = -2;
               }
            }
            break;
         }
         case 40: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(55, -1)) != null) {
               var10.clearState();
               var10.posX = hero.posX + 7168;
               var10.posY = hero.posY - 31744;
               var10.target = this;
               var10.behavior = var1;
               var10.setFrame(9);
               var10.ownerId = var2;
               GameSprite.stepCount = 0;
               var10.counter = 0;
            }
            break;
         }
         case 41: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(78, -1)) != null) {
               var10.clearState();
               var10.posX = 0;
               var10.posY = 0;
               var10.target = this;
               var10.behavior = var1;
               var10.ownerId = var2;
               GameSprite.stepCount = 0;
               var10.counter = 0;
            }
            break;
         }
         case 45: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               ((Actor)var10).resetState(var7, var4 >> 10, var5 >> 10);
               var10.counter = 0;
               var10.target = this;
               var10.behavior = 45;
               var10.counter = 0;
            }
            break;
         }
         case 46: {
            // A popup with no points spawns nothing.
            if (var2 <= 0) {
               return;
            }

            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               var10.setFrame(var7);
               var10.posX = var4;
               var10.posY = var5;
               var10.behavior = var1;
               var10.ownerId = var2;
               var10.verticalSpeed = -18432;
            }
            break;
         }
         case 49: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               var10.posY = var5;
               var10.behavior = var1;
               var10.ownerId = var2;
               var10.hitType = var3;
               var10.target = this;
            }
            break;
         }
         case 51: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               if (this.facing == Integer.MIN_VALUE) {
                  var10.posX = this.posX - 25600;
                  var10.nextVelX = -20480;
                  var10.setFrame(var7 | Integer.MIN_VALUE);
               } else {
                  var10.posX = this.posX + 25600;
                  var10.nextVelX = 20480;
                  var10.setFrame(var7);
               }

               var10.posY = this.posY - 40960;
               var10.target = this;
               var10.behavior = var1;
               var10.ownerId = var2;
               var10.hitType = var3;
            }
            break;
         }
         case 52: {
            GameSprite var10;
            if ((var10 = (GameSprite)this.level.spawnActorAt(var6, -1)) != null) {
               var10.clearState();
               if (this.facing == Integer.MIN_VALUE) {
                  var10.posX = this.posX - 30720;
                  var10.nextVelX = -7680;
               } else {
                  var10.posX = this.posX + 30720;
                  var10.nextVelX = 7680;
               }

               var10.posY = this.posY - 51200;
               var10.verticalSpeed = -10240;
               var10.gravity = 4096;
               var10.facing = this.facing;
               var10.setFrame(var7);
               var10.target = this;
               var10.behavior = var1;
               var10.ownerId = var2;
               var10.extra = 0;
               var10.hitType = var3;
            }
            break;
         }
         default:
            break;
      }

   }

   /**
    * Chooses popup frame 15 for up to 100 points, 16 up to 300, 17 up to 500 and 18 above that.
    * Zero or negative points show nothing.
    */
   public final void spawnPointsPopup(int var1, int var2, int var3) {
      if (var1 > 0) {
         byte var4 = 0;
         if (var1 <= 100) {
            var4 = 15;
         } else if (var1 <= 300) {
            var4 = 16;
         } else if (var1 <= 500) {
            var4 = 17;
         } else {
            var4 = 18;
         }

         this.spawnEffect(46, var1, 0, var2, var3, 55, var4, false);
      }
   }

   public void handleCollision(int var1, int var2, Actor var3, int var4, int var5, boolean var6, int var7) {
      // Damage of zero or less is replaced by RandomUtil.nextStaticBounded(4) + 2.
      if (var1 <= 0) {
         var1 = RandomUtil.nextStaticBounded(4) + 2;
      }

      this.health -= var1;
   }

   public final boolean isMobile() {
      switch (this.type) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 34:
         case 61:
         case 67:
            return true;
         default:
            return false;
      }
   }

   public final boolean isPlatformType() {
      switch (this.type) {
         case 20:
         case 25:
         case 26:
         case 28:
         case 29:
            return true;
         default:
            return false;
      }
   }

   public final boolean isHazardType() {
      switch (this.type) {
         case 45:
         case 46:
         case 48:
         case 58:
         case 62:
         case 63:
            return true;
         default:
            return false;
      }
   }

   public final boolean isHero() {
      return this.type == 0;
   }

   public final boolean isFlyingType() {
      switch (this.type) {
         case 26:
         case 30:
         case 32:
         case 33:
            return true;
         default:
            return false;
      }
   }

   public final boolean isSpecialType() {
      return this.type == 26;
   }

   // Script command 12 stops a companion following; any Character can be one.
   public final boolean isCompanion() {
      return this instanceof Character;
   }

   /**
    * Resets motion and sets up type-specific speedFactor values. fallSpeed is left as it was,
    * while init and resetState set it. level must already be set, for the terrain column lookup.
    */
   public void clearState() {
      this.posX = 0;
      this.posY = 0;
      this.terrainType = 0;
      this.speedFactor = 0;
      this.velY = 0;
      this.velX = 0;
      this.verticalSpeed = 0;
      this.nextVelX = 0;
      this.gravity = 0;
      this.pendingJump = 0;
      this.fallLimit = 15360;
      this.runSpeed = 20480;
      this.blinkTimer = 0;
      this.onGround = true;
      this.looping = true;
      switch (this.type) {
         case 37:
            this.speedFactor = 1;
            break;
         case 47:
            this.speedFactor = -2;
            break;
         case 49:
            this.speedFactor = -1;
            break;
         case 75:
            this.speedFactor = -1;
            break;
         case 77:
            this.speedFactor = 1;
            break;
         case 80:
            this.speedFactor = 1;
            break;
         case 81:
            this.speedFactor = -1;
            break;
         case 82:
            this.speedFactor = -1;
            break;
         case 84:
            this.speedFactor = -1;
      }

      this.indicatorOn = false;
      this.terrainType = this.level.getActorCategory(this.type);
      // Frame 0 also reloads the hit boxes, so no box from the previous use of a pooled actor
      // carries over.
      this.setFrame(0);
      this.extra = 0;
      this.visible = true;
   }

   /**
    * Spawns var3 type-39 Creatures at the fixed-point point (var1, var2). var4 chooses activate()
    * over start(1). Slots the scene cannot supply are skipped.
    */
   public final void spawnBurst(int var1, int var2, int var3, boolean var4) {
      Object var5 = null;

      for(int var6 = 0; var6 < var3; ++var6) {
         Creature var8;
         if ((var8 = (Creature)this.level.spawnActorAt(39, -1)) != null) {
            var8.clearState();
            if (var4) {
               var8.activate();
            } else {
               var8.start(1);
            }

            var8.posX = var1;
            var8.posY = var2;
            var8.speedFactor = 1;
         }
      }

   }

   /**
    * A negative item id spawns nothing. Special items use actor type 71 with frame 14. Others take
    * their actor type from actorType and their frame from actorFrame.
    */
   public final void spawnPickup(int var1, int var2, int var3, int var4) {
      if (var3 >= 0) {
         SkillInfo var6 = Inventory.findItemDef(var3);
         Object var7 = null;
         Creature var5;
         if (var6.isSpecial()) {
            var5 = (Creature)this.level.spawnActorAt(71, -1);
         } else {
            var5 = (Creature)this.level.spawnActorAt(var6.actorType, -1);
         }

         if (var5 != null) {
            var5.clearState();
            var5.prepareAttack(var3, var4);
            if (var6.isSpecial()) {
               var5.setFrame(14);
            } else {
               var5.setFrame(var6.actorFrame);
            }

            var5.posX = var1;
            var5.posY = var2;
            var5.speedFactor = -1;
         }

      }
   }

   /**
    * Five type-70 Creatures, each with the frame at the same index of stepOffsets and its own
    * orbit index.
    */
   public final void spawnSparks() {
      Object var1 = null;

      for(int var2 = 0; var2 < 5; ++var2) {
         Creature var3;
         if ((var3 = (Creature)this.level.spawnActorAt(70, -1)) != null) {
            var3.clearState();
            var3.setFrame(stepOffsets[var2]);
            var3.spawnOrbit(var2);
            var3.speedFactor = 1;
         }
      }

   }

   public final void spawnByType(int var1, int var2, int var3, int var4, int var5) {
      switch (var1) {
         case 26:
            Enemy var8;
            if ((var8 = (Enemy)this.level.spawnActorAt(26, -1)) != null) {
               var8.clearState();
               ((Actor)var8).setupTarget(var2, var3, var4);
               var8.becomeMinion();
               var8.extra = var5;
            }
            break;
         case 30:
            Creature var10;
            if ((var10 = (Creature)this.level.spawnActorAt(var1, -1)) != null) {
               var10.clearState();
               ((Actor)var10).setupTarget(var2, var3, var4);
               var10.setAction(8, true);
               var10.timer = var5;
            }
            break;
         case 32:
            Creature var9;
            if ((var9 = (Creature)this.level.spawnActorAt(var1, -1)) != null) {
               var9.clearState();
               ((Actor)var9).setupTarget(var2, var3, var4);
               var9.setAction(0, true);
               var9.timer = 5;
            }
            break;
         case 33:
            Creature var7;
            if ((var7 = (Creature)this.level.spawnActorAt(33, -1)) != null) {
               var7.clearState();
               var7.posX = var2;
               var7.targetX2 = var2;
               var7.posY = var3;
               var7.targetY2 = var3;
               var7.nextVelX = 0;
               var7.facing = var4;
               var7.speedFactor = 1;
               // var5 of -1 puts the creature straight into action 4 where it stands. Any other
               // value drops it from 80 px above with 16 bounces and uses var5 as its timer.
               if (var5 == -1) {
                  var7.setAction(4, true);
               } else {
                  var7.posY -= 81920;
                  var7.verticalSpeed = 5120;
                  var7.bounces = 16;
                  // Moves the landing point 60 px toward the facing side when there is a ledge
                  // there: solid at foot level and open 20 px higher.
                  if (var4 == 0) {
                     if (var7.isSolidAt(var2 - 61440 >> 10, var3 >> 10) && !var7.isSolidAt(var2 - 61440 >> 10, var3 - 20480 >> 10)) {
                        var7.posX = var2 - 61440;
                     }
                  } else if (var7.isSolidAt(var2 + 61440 >> 10, var3 >> 10) && !var7.isSolidAt(var2 + 61440 >> 10, var3 - 20480 >> 10)) {
                     var7.posX = var2 + 61440;
                  }

                  var7.setAction(1, false);
                  var7.timer = var5;
               }
            }
      }

   }

   /**
    * Enters from the left edge of the camera when var3 is 0, otherwise 240 px to the right. It
    * starts 100 px above the target height. Its horizontal speed covers the gap in 5 frames; for
    * example, a 150 px gap gives 30 px per frame.
    */
   private void setupTarget(int var1, int var2, int var3) {
      this.targetY2 = var2;
      if (var3 == 0) {
         this.posX = this.level.cameraX;
         // The same 60 px ledge adjustment as in spawnByType, toward the entry side.
         if (this.isSolidAt(var1 - 61440 >> 10, var2 >> 10) && !this.isSolidAt(var1 - 61440 >> 10, var2 - 20480 >> 10)) {
            this.targetX2 = var1 - 61440;
         } else {
            this.targetX2 = var1;
         }
      } else {
         this.posX = this.level.cameraX + 245760;
         if (this.isSolidAt(var1 + 61440 >> 10, var2 >> 10) && !this.isSolidAt(var1 + 61440 >> 10, var2 - 20480 >> 10)) {
            this.targetX2 = var1 + 61440;
         } else {
            this.targetX2 = var1;
         }
      }

      this.posY = var2 - 102400;
      this.nextVelX = (this.targetX2 - this.posX) / 5;
      this.verticalSpeed = 20480;
      this.bounces = 4;
      this.facing = var3;
      this.speedFactor = 1;
   }

   public final Actor getHero() {
      return hero;
   }

   /**
    * The probe starts at var1's position after its pending speeds. It needs a solid tile somewhere
    * below, because the loop only stops when it finds one. Both the step and the rounding use the
    * tile width.
    */
   public final int findGroundY(Actor var1) {
      int var2 = this.tileMap.getOffsetX();
      int var3 = var1.posX + var1.nextVelX >> 10;
      int var4 = var1.posY + var1.verticalSpeed >> 10;
      int var5 = 0;

      // step down half a tile at a time until a solid tile is found
      do {
         var5 = this.tileMap.getTileAt(var3, var4);
         var4 += var2 >> 1;
      } while(!var1.matchesType(var5));

      // The row is stepped once more after the hit before rounding down. With 16 px tiles, a hit
      // at y 45 gives 53, then 48, returned as 48 << 10.
      return var4 / var2 * var2 << 10;
   }

   /**
    * The mark is shown for one drawMark call only. The attack flag stays set until that call
    * clears it.
    */
   public final void setMark(int var1, int var2, int var3) {
      this.markX = var1;
      this.markY = var2;
      this.markVisible = true;
      this.markColor = var3;
      Predator.setAttackFlag(true);
   }

   /**
    * Four concentric ellipses from 82x22 down to 32x8 around the mark. Each call moves every
    * colour one ring, so the rings appear to ripple.
    */
   public final void drawMark(Graphics var1) {
      if (this.markVisible) {
         int var2 = ++this.animStep & 3;
         int var3 = this.animStep + 1 & 3;
         int var4 = this.animStep + 2 & 3;
         int var5 = this.animStep + 3 & 3;
         var1.setColor(colorPalettes[this.markColor][var2]);
         var1.fillArc((this.markX - this.level.cameraX >> 10) - 41, (this.markY - this.level.cameraY >> 10) - 11 + 49, 82, 22, 0, 360);
         var1.setColor(colorPalettes[this.markColor][var3]);
         var1.fillArc((this.markX - this.level.cameraX >> 10) - 36, (this.markY - this.level.cameraY >> 10) - 9 + 49, 72, 18, 0, 360);
         var1.setColor(colorPalettes[this.markColor][var4]);
         var1.fillArc((this.markX - this.level.cameraX >> 10) - 29, (this.markY - this.level.cameraY >> 10) - 6 + 49, 58, 12, 0, 360);
         var1.setColor(colorPalettes[this.markColor][var5]);
         var1.fillArc((this.markX - this.level.cameraX >> 10) - 16, (this.markY - this.level.cameraY >> 10) - 4 + 49, 32, 8, 0, 360);
         this.markVisible = false;
         Predator.setAttackFlag(false);
      }

   }

   /**
    * While the actor is outside the view plus the indicator margins, an arrow is drawn on the
    * screen edge that points toward it from the hero.
    */
   protected final void drawIndicator(Graphics var1) {
      if (this.indicatorOn) {
         if (this.isOffscreen(this.posX, this.posY, this.indicatorHeight, this.indicatorRange)) {
            this.sprite = SpriteSheet.sheets[37];
            // Within 20 px horizontally, the arrow goes at the hero's x on the top or bottom edge.
            // Within 20 px vertically, it goes at the hero's y on the left or right edge.
            if (Math.abs(this.posX - hero.posX) <= this.nearRange) {
               int var2 = hero.posX;
               if (this.posY + this.indicatorOffset > hero.posY) {
                  this.sprite.drawFrame(var1, var2 - this.level.cameraX >> 10, 310 - this.frameOffset, this.frameDiag, Game.getInstance().frameCounter % this.sprite.frameCounts[this.frameDiag], 0);
               } else {
                  this.sprite.drawFrame(var1, var2 - this.level.cameraX >> 10, 59 + this.frameOffset, this.frameDown, Game.getInstance().frameCounter % this.sprite.frameCounts[this.frameDown], 0);
               }
            } else if (Math.abs(this.posY + this.indicatorOffset - hero.posY) <= this.farRange) {
               int var5 = hero.posY;
               if (this.posX - hero.posX > 0) {
                  this.sprite.drawFrame(var1, 230 - this.frameOffset, var5 - this.level.cameraY >> 10, this.frameUp, Game.getInstance().frameCounter % this.sprite.frameCounts[this.frameUp], 0);
               } else {
                  this.sprite.drawFrame(var1, 10 + this.frameOffset, var5 - this.level.cameraY >> 10, this.frameSide, Game.getInstance().frameCounter % this.sprite.frameCounts[this.frameSide], 0);
               }
            } else {
               // intersect the line to the hero with the screen edges
               int var3 = this.posY + this.indicatorOffset - hero.posY << 10;
               int var4 = 0;
               // Slope in 10-bit fixed point. The two branches above make sure this point is
               // reached only with more than 20 px of horizontal distance, so the divisor is not
               // zero.
               var4 = var3 / (this.posX - hero.posX);
               int var6 = (this.posY + this.indicatorOffset << 10) - var4 * this.posX;
               // Tries the edges in turn: x 10 px and 230 px from the camera, then y 59 px and 310
               // px. The arrow goes on the first edge whose crossing point is on screen.
               int var12 = this.level.cameraX + 10240;
               int var7 = var4 * var12 + var6 >> 10;
               int var9;
               if (this.posX <= hero.posX && !this.isOffscreen(var12, var7, 0, 0)) {
                  this.sprite.drawFrame(var1, 10 + this.frameOffset, var7 - this.level.cameraY >> 10, this.frameSide, Game.getInstance().frameCounter % this.sprite.frameCounts[this.frameSide], 0);
               } else if (this.posX > hero.posX && !this.isOffscreen(var9 = this.level.cameraX + 235520, var7 = var4 * var9 + var6 >> 10, 0, 0)) {
                  this.sprite.drawFrame(var1, 230 - this.frameOffset, var7 - this.level.cameraY >> 10, this.frameUp, Game.getInstance().frameCounter % this.sprite.frameCounts[this.frameUp], 0);
               } else {
                  int var10 = this.level.cameraY + 60416;
                  var9 = (var10 << 10) - var6;
                  var12 = var9 / var4;
                  if (this.posY <= hero.posY && !this.isOffscreen(var12, var10, 0, 0)) {
                     this.sprite.drawFrame(var1, var12 - this.level.cameraX >> 10, 59 + this.frameOffset, this.frameDown, Game.getInstance().frameCounter % this.sprite.frameCounts[this.frameDown], 0);
                  } else {
                     int var8 = this.level.cameraY + 317440;
                     var9 = (var8 << 10) - var6;
                     var12 = var9 / var4;
                     if (this.posY > hero.posY && !this.isOffscreen(var12, var8, 0, 0)) {
                        this.sprite.drawFrame(var1, var12 - this.level.cameraX >> 10, 310 - this.frameOffset, this.frameDiag, Game.getInstance().frameCounter % this.sprite.frameCounts[this.frameDiag], 0);
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * var3 widens the horizontal bounds and var4 the top bound, both in pixels. The bottom bound is
    * always 320 px below the camera, and the top test uses the position shifted by velY.
    */
   private boolean isOffscreen(int var1, int var2, int var3, int var4) {
      return var1 <= this.level.cameraX - (var3 << 10) || var1 >= this.level.cameraX + (var3 + 240 << 10) || var2 + this.velY <= this.level.cameraY - (var4 << 10) || var2 >= this.level.cameraY + 327680;
   }

   /**
    * Only var4, the vertical offset of the aimed point, is used. The margins are always 17 px
    * horizontally and 40 px vertically.
    */
   public final void startIndicator(boolean var1, int var2, int var3, int var4) {
      this.indicatorOn = true;
      this.indicatorHeight = 17;
      this.indicatorRange = 40;
      this.indicatorOffset = var4;
   }

   /**
    * Mode 0 runs the fade level up from 0 to 30 and mode 1 runs it down from 30 to 0, one step per
    * drawFade call. Any other mode keeps the old level and draws nothing.
    */
   public final void setFadeMode(int var1) {
      this.fadeMode = var1;
      this.fading = true;
      this.fadeDone = false;
      switch (var1) {
         case 0:
            this.fadeLevel = 0;
            break;
         case 1:
            this.fadeLevel = 30;
      }

      this.fadeMax = 30;
   }

   public final boolean isFadeDone() {
      return this.fadeDone;
   }

   public final void drawFade(Graphics var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8, int var9, int var10) {
      switch (this.fadeMode) {
         case 0:
            if (this.fadeLevel < 30) {
               ++this.fadeLevel;
               this.drawStrip(var1, this.fadeLevel, this.fadeMax, 0, this.sheet, var4, var5, var6, var2, var3, var7, var8, var9, var10, 5);
            }

            // Only mode 0 clears fading when it finishes. Mode 1 sets fadeDone alone.
            if (this.fadeLevel == 30) {
               this.fadeDone = true;
               this.fading = false;
            }
            break;
         case 1:
            if (this.fadeLevel > 0) {
               --this.fadeLevel;
               this.drawStrip(var1, this.fadeLevel, this.fadeMax, 0, this.sheet, var4, var5, var6, var2, var3, var7, var8, var9, var10, 5);
            }

            if (this.fadeLevel == 0) {
               this.fadeDone = true;
            }
      }

   }

   /**
    * Redraws the region row by row, width scaled by var2/var3 and centred. Each row is shifted
    * sideways along a cosine whose size shrinks as var2 nears var3. For example, a width of 100 at
    * level 15 of 30 gives a 50 px strip and an amplitude of 100 * 15 / 120 = 12. The height must
    * not be zero, because it divides 1800.
    */
   private void drawStrip(Graphics var1, int var2, int var3, int var4, SpriteSheet var5, int var6, int var7, int var8, int var9, int var10, int var11, int var12, int var13, int var14, int var15) {
      int var16 = var13 - var11;
      int var17 = var14 - var12;
      int var18 = var16 / 2;
      int var19 = var17;
      int var20 = var16 * var2 / var3;
      int var21 = var16 * (var3 - var2) / (var3 << 2);
      int var22 = var2 * 360 / var3;
      int var23 = 1800 / var19;

      // draws one scaled row per line, shifted sideways by a cosine wave
      for(int var24 = 0; var24 < var19; ++var24) {
         // The cosine result is treated as 10-bit fixed point, so this product scaled down by 10
         // bits is in pixels.
         int var25 = var21 * RenderUtil.cosine(var22);
         var25 >>= 10;
         var5.drawClipped(var1, var9 + var25, var10, var6, var7, var8, var9 + var11 + var18 - var20 / 2 + var25, var10 + var12 + var24, var9 + var11 + var18 - var20 / 2 + var25 + var20, var10 + var12 + var24 + 1);
         var22 += var23;
      }

   }
}
