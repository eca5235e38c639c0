/*
 * Base game object for a scene. It holds a fixed-point position and speeds, a sprite frame whose
 * hit boxes are copied from its SpriteSheet (mirrored or flipped as needed), and an animation tick
 * counter. create maps a type code to a subclass; type 0 returns the shared hero kept in a static
 * field, creating it on first request. attachTo binds an actor to a scene, and it must run before
 * init or clearState because both read the scene's palette category: init loads a level record,
 * while clearState and resetState reset pooled sprites. updateMotion latches the speeds, calls the
 * clampPosition hook where the wall, ground and ceiling sweeps can trim them, and then moves the
 * actor. The spawn helpers ask the scene for a slot and configure the GameSprite, Creature or
 * Enemy it returns, and the drawing code covers blinking sprites, a ground mark, off-screen arrows
 * and a strip fade.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
   /**
    * Each constructor call takes the current value as its uid and then adds 1,000,000, so actors
    * start a million apart. setFrame adds one to uid on every accepted frame change, so an actor's
    * uid stays inside its own band until it has changed frame a million times.
    */
   private static int idCounter = 0;
   public boolean attached;
   public boolean wasOnGround;
   public boolean onGround;
   protected int type;
   protected int blinkTimer;
   /**
    * The full value last passed to setFrame: the low 16 bits are the frame index, bit 31 mirrors
    * the hit boxes horizontally and bit 30 flips them vertically.
    */
   protected int frameFlags;
   protected int frameIndex;
   /**
    * The top four bits of frameFlags (mask -268435456). mirrored is true when any of them is set,
    * so a vertical flip alone also makes it true.
    */
   protected int highBits;
   protected boolean mirrored;
   private boolean animEnded;
   private boolean looping;
   protected int animTick;
   /**
    * The tick count of the current frame, from sheet.frameCounts; advanceAnim wraps or holds
    * animTick when it reaches this value.
    */
   protected short frameCount;
   /**
    * Pixel offsets of the main hit box from the whole-pixel position, already swapped and negated
    * by setFrame for the mirror and flip bits, so left never exceeds right when the sheet's values
    * are ordered.
    */
   protected int hitLeft;
   protected int hitRight;
   protected int hitTop;
   protected int hitBottom;
   /**
    * A second box with the same mirroring rules, tested by hitsBox when mode is 1.
    */
   private int altLeft;
   private int altRight;
   private int altTop;
   private int altBottom;
   /**
    * The scene slot index given to attachTo; releaseSlot hands it back to level.removeActor.
    */
   public int slot;
   // positions and speeds are fixed point with 10 fractional bits
   public int posX;
   public int posY;
   /**
    * Target position in fixed point, set by setupTarget, spawnByType and spawn mode 4.
    */
   public int destX;
   public int destY;
   /**
    * The speeds actually applied in updateMotion. They are copied from nextVelX and verticalSpeed,
    * and the collision helpers may rewrite them before they are added to the position.
    */
   public int velX;
   public int velY;
   public int nextVelX;
   /**
    * Grows by gravity on every updateMotion call, after it has been copied into velY.
    */
   public int verticalSpeed;
   public int horizontalAccel;
   public int gravity;
   public int accelX;
   /**
    * Reset to 15360 (15 px) and 20480 (20 px) by init, resetState and clearState.
    */
   public int fallLimit;
   public int runSpeed;
   /**
    * The gravity that isOnGround and resolveCeiling install when nothing solid holds the actor.
    * init and resetState set it to 8192, 8 px per frame per frame; clearState leaves it unchanged.
    */
   protected int fallSpeed;
   /**
    * Passed to SpriteSheet.drawFrame. init and clearState look it up with
    * level.getActorCategory(type), while resetState sets it to 0.
    */
   protected int paletteIndex;
   /**
    * Set per type by init and clearState and overridden by the spawners; the values assigned in
    * this class run from -2 to 3.
    */
   public int drawLayer;
   /**
    * Some code here compares it with 0 and other code with Integer.MIN_VALUE, the same value as
    * the mirror bit of frameFlags.
    */
   public int facing;
   public int lives;
   public int health;
   public int extra;
   /**
    * The last tile code read by sweepTiles, even when the sweep found nothing solid;
    * resolveCeiling tests it for 2 right after a hit.
    */
   public int tileType;
   /**
    * Set to 4 by setupTarget and to 16 for a dropped type-33 creature in spawnByType.
    */
   protected int bounces;
   public boolean visible;
   /**
    * Reassigned to SpriteSheet.sheets[37] each time drawIndicator draws an arrow.
    */
   private SpriteSheet arrowSheet;
   private int uid;
   /**
    * The other actor's uid seen on the last isNewInstance call; one value is kept, whichever actor
    * was checked.
    */
   private int lastUid;
   protected SpriteSheet sheet;
   protected GameScene level;
   public MenuScreen engine;
   public MapRenderer tileMap;
   /**
    * Static, so every actor reaches the same hero. create(0) fills it, and drawIndicator,
    * findGroundY in mode 25, and spawn modes 38 and 40 read it.
    */
   public static PlayScene hero;
   /**
    * Countdown set by setLife and decremented by expired.
    */
   private int lifeTicks;
   /**
    * Row 0 holds horizontal and row 1 vertical speeds in whole pixels, indexed by sprite number in
    * spawn mode 34 and shifted into fixed point there.
    */
   private static final byte[][] directionSpeeds = new byte[][]{{0, 6, 8, 6, 0, -6, -8, -6}, {-8, -6, 0, 6, 8, 6, 0, -6}};
   /**
    * The frame for each of the five sparks made by spawnSparks, by spark index.
    */
   private static final int[] sparkFrames = new int[]{2, 5, 8, 11, 14};
   /**
    * Seven rows of four colours. drawMark picks a row by markColor, so markColor must lie in 0 to
    * 6, and it cycles the four entries across its rings.
    */
   private static int[][] colorPalettes = new int[][]{{14417648, 10812634, 6291390, 61076}, {16708059, 16571812, 16762184, 16752456}, {16703456, 16557476, 16736097, 16718361}, {16055807, 10220031, 3467007, 2787071}, {14475007, 12165119, 9394687, 9709028}, {16708863, 16764159, 16738008, 16722085}, {16448250, 10132122, 4605510, 131586}};
   /**
    * The mark requested by setMark, drawn by drawMark at most once per request.
    */
   private int markX;
   private int markY;
   private boolean markVisible;
   private int markColor;
   /**
    * Advanced by each drawMark call to rotate the ring colours.
    */
   private int animStep;
   /**
    * 20480 is 20 px. When the target is this close to the hero horizontally, drawIndicator points
    * straight up or down; when it is this close vertically, the arrow points left or right.
    */
   private int nearRangeX = 20480;
   private int nearRangeY = 20480;
   /**
    * Frame indices in sprite sheet 37 for the four arrow directions.
    */
   private int leftArrowFrame = 33;
   private int rightArrowFrame = 32;
   private int topArrowFrame = 34;
   private int bottomArrowFrame = 35;
   /**
    * Pixels by which each arrow is pulled in from its screen-edge position.
    */
   private int arrowInset = 23;
   /**
    * Set by startIndicator and cleared by init and clearState; drawIndicator draws nothing while
    * it is false.
    */
   private boolean indicatorOn;
   private int indicatorMarginX;
   private int indicatorMarginTop;
   private int indicatorOffset;
   /**
    * fadeLevel steps between 0 and fadeMax (30): up in mode 0 and down in mode 1, one step per
    * drawFade call.
    */
   private int fadeLevel;
   private int fadeMax;
   private int fadeMode;
   private boolean fadeDone;
   public boolean fading;
   public byte[] frameBounds = new byte[4];

   /**
    * A new actor is not attached. attachTo has to supply level before init or clearState, which
    * both call level.getActorCategory.
    */
   public Actor(int type, SpriteSheet sheet) {
      this.type = type;
      this.sheet = sheet;
      this.attached = false;
      this.uid = idCounter;
      idCounter += 1000000;
   }

   /**
    * Repeated calls with type 0 return the same hero, and after the first call the sheet argument
    * is not used for it. Type codes not listed give a plain Actor; for example, create(25) gives a
    * Predator and create(40) an Actor.
    */
   public static final Actor create(int type, SpriteSheet sheet) {
      switch (type) {
         case 0:
            if (hero == null) {
               hero = new PlayScene(type, sheet);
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
            return new Enemy(type, sheet);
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
            return new Unit(type, sheet);
         case 25:
         case 28:
         case 29:
         case 67:
            return new Predator(type, sheet);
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
            return new Creature(type, sheet);
         case 35:
         case 36:
         case 50:
         case 54:
         case 55:
         case 59:
         case 78:
            return new GameSprite(type, sheet);
         case 37:
         case 42:
         case 45:
         case 46:
         case 48:
         case 58:
         case 62:
         case 63:
            return new BattleSprite(type, sheet);
         default:
            return new Actor(type, sheet);
      }
   }

   /**
    * Decrements before it compares, so after setLife(40) the first 40 calls return false and the
    * 41st and every later call return true.
    */
   protected final boolean expired() {
      return --this.lifeTicks < 0;
   }

   protected final void setLife(int ticks) {
      this.lifeTicks = ticks;
   }

   protected final int getLife() {
      return this.lifeTicks;
   }

   /**
    * Reads a level record. The 2-byte fields read at offsets 1 and 3 are pixel coordinates, byte 5
    * holds the frame and flip bits, and for type 84 an optional byte 7 picks the layer. It always
    * returns true.
    */
   public boolean init(byte[] record) {
      // clearState runs first, so the type-specific drawLayer values below override the ones
      // clearState sets.
      this.clearState();
      this.visible = true;
      // Pixel values are shifted into fixed point; for example, an x field of 100 becomes 102400.
      this.posX = StreamUtil.readField(record, 1, 2) << 10;
      this.posY = StreamUtil.readField(record, 3, 2) << 10;
      this.paletteIndex = this.level.getActorCategory(this.type);
      // Only the low 6 bits of byte 5 pick the frame. That leaves bits 6 and 7 free for the flip
      // flags.
      int frame = record[5] & 63;
      // Types not listed keep the drawLayer that clearState chose. For type 42 only frames 0 and 1
      // change it. Type 84 keeps clearState's -1 unless byte 7 exists and equals 2.
      switch (this.type) {
         case 34:
            this.drawLayer = 2;
            break;
         case 42:
            switch (frame) {
               case 0:
                  this.drawLayer = -2;
                  break;
               case 1:
                  this.drawLayer = -2;
            }
            break;
         case 43:
            this.drawLayer = -1;
            break;
         case 51:
            switch (frame) {
               case 0:
               case 5:
               case 6:
               case 7:
               case 29:
               case 30:
               case 34:
               case 35:
                  this.drawLayer = 1;
                  break;
               default:
                  this.drawLayer = -2;
            }
            break;
         case 77:
            this.drawLayer = 1;
            break;
         case 84:
            if (record.length > 7) {
               switch (record[7]) {
                  case 1:
                     this.drawLayer = -1;
                     break;
                  case 2:
                     this.drawLayer = 2;
                     break;
                  default:
                     this.drawLayer = -1;
               }
            }
      }

      // Bit 7 of byte 5 becomes the mirror bit (bit 31) and bit 6 the vertical flip bit (bit 30).
      // For example, byte 5 = 0xC3 gives frame 3 with both flags set.
      if ((record[5] & 128) != 0) {
         frame |= Integer.MIN_VALUE;
      }

      if ((record[5] & 64) != 0) {
         frame |= 1073741824;
      }

      // The indicator is switched off before setFrame recomputes the hit boxes from the flagged
      // frame.
      this.indicatorOn = false;
      this.setFrame(frame);
      this.velY = 0;
      this.velX = 0;
      this.verticalSpeed = 0;
      this.nextVelX = 0;
      this.gravity = 0;
      this.horizontalAccel = 0;
      this.fallLimit = 15360;
      this.runSpeed = 20480;
      this.blinkTimer = 0;
      this.onGround = true;
      this.looping = true;
      // fallSpeed is set here because clearState does not touch it.
      this.fallSpeed = 8192;
      return true;
   }

   /**
    * A lighter reset for pooled sprites that are already attached. It takes pixel coordinates,
    * sets paletteIndex to 0 instead of looking it up, and leaves drawLayer and visible as they
    * were.
    */
   private void resetState(int frame, int pixelX, int pixelY) {
      this.posX = pixelX << 10;
      this.posY = pixelY << 10;
      this.paletteIndex = 0;
      this.velY = 0;
      this.velX = 0;
      this.verticalSpeed = 0;
      this.nextVelX = 0;
      this.gravity = 0;
      this.horizontalAccel = 0;
      this.fallLimit = 15360;
      this.runSpeed = 20480;
      this.blinkTimer = 0;
      this.onGround = true;
      this.looping = true;
      this.fallSpeed = 8192;
      this.setFrame(frame);
   }

   /**
    * Caches the scene's engine and map so later calls can use tileMap without going through level.
    * It returns this so the call can be chained.
    */
   public final Actor attachTo(GameScene scene, int slot) {
      this.slot = slot;
      this.attached = true;
      this.level = scene;
      this.engine = scene.getEngine();
      this.tileMap = scene.getMap();
      return this;
   }

   public final void releaseSlot() {
      this.level.removeActor(this.slot);
   }

   /**
    * Accepts frame indices 0 through sheet.frameCount inclusive. frameFlags is stored before the
    * range test, so a rejected index still changes the flags that paintSprite passes on, while the
    * boxes, tick and uid stay as they were.
    */
   public final void setFrame(int frameAndFlags) {
      this.frameFlags = frameAndFlags;
      int frame = frameAndFlags & 0xffff;
      if (frame >= 0 && frame <= this.sheet.frameCount) {
         if ((this.frameFlags & Integer.MIN_VALUE) == 0) {
            this.hitLeft = this.sheet.hitLefts[frame];
            this.hitRight = this.sheet.hitRights[frame];
            this.altLeft = this.sheet.altLefts[frame];
            this.altRight = this.sheet.altRights[frame];
         } else {
            this.hitLeft = -this.sheet.hitRights[frame];
            this.hitRight = -this.sheet.hitLefts[frame];
            this.altLeft = -this.sheet.altRights[frame];
            this.altRight = -this.sheet.altLefts[frame];
         }

         if ((this.frameFlags & 1073741824) == 0) {
            this.hitTop = this.sheet.hitTops[frame];
            this.hitBottom = this.sheet.hitBottoms[frame];
            this.altTop = this.sheet.altTops[frame];
            this.altBottom = this.sheet.altBottoms[frame];
         } else {
            this.hitTop = -this.sheet.hitBottoms[frame];
            this.hitBottom = -this.sheet.hitTops[frame];
            this.altTop = -this.sheet.altBottoms[frame];
            this.altBottom = -this.sheet.altTops[frame];
         }

         // A new frame restarts its animation at tick 0 and clears the ended flag.
         this.frameCount = this.sheet.frameCounts[frame];
         this.animTick = 0;
         this.animEnded = false;
         this.frameIndex = frame;
         this.highBits = this.frameFlags & -268435456;
         this.mirrored = (this.frameFlags & -268435456) != 0;
         // Bumping uid makes the next isNewInstance check against this actor return true.
         ++this.uid;
      }
   }

   /**
    * When animTick reaches frameCount, a looping animation wraps to 0 and any other holds at
    * frameCount - 1; either way animEnded stays true until the next setFrame. For example, with
    * frameCount 4, ticks go 1, 2, 3 and then back to 0.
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
    * The speeds are latched before gravity is added, so gravity shows up one call later: with
    * verticalSpeed 0 and gravity 8192, velY is 0 now and 8 px on the next call.
    */
   public void updateMotion() {
      this.advanceAnim();
      this.velX = this.nextVelX;
      this.velY = this.verticalSpeed;
      this.verticalSpeed += this.gravity;
      this.clampPosition();
      this.posX += this.velX;
      this.posY += this.velY;
   }

   /**
    * Runs between latching velX and velY and adding them to the position, so an override can
    * shorten them, for example with the wall, ground and ceiling helpers below. The base version
    * leaves them unchanged.
    */
   protected void clampPosition() {
   }

   public void setActive(boolean visible) {
      this.visible = visible;
   }

   /**
    * The base version accepts every pair.
    */
   protected boolean canCollideWith(int var1, int var2) {
      return true;
   }

   public void update() {
   }

   /**
    * The base version returns true without moving.
    */
   protected boolean walkTo(int targetX, int targetY) {
      return true;
   }

   /**
    * With blinkTimer nonzero, each call decrements it and draws only while the remainder is
    * positive and odd. For example, 4 gives draw, skip, draw, skip, and then normal drawing
    * resumes once the timer is 0.
    */
   public void paintSprite(Graphics g, int cameraX, int cameraY) {
      // while blinking, only every other frame is drawn
      if (this.blinkTimer == 0 || --this.blinkTimer > 0 && (this.blinkTimer & 1) != 0) {
         // cameraX and cameraY are subtracted from whole-pixel positions here, so they are pixel
         // values, and the vertical position is moved down by a further 49 px.
         int screenX = (this.posX >> 10) - cameraX;
         int screenY = (this.posY >> 10) - cameraY;
         screenY += 49;
         int mirrorBit = this.frameFlags & Integer.MIN_VALUE;
         int flipBit = this.frameFlags & 1073741824;
         int left;
         int right;
         // Culling uses the sheet-wide bounds rather than the frame's own, mirrored and flipped
         // the same way as the hit boxes. A frame lying wholly outside x 0 to 240 or y 0 to 320 is
         // not drawn.
         if (mirrorBit != 0) {
            left = -this.sheet.maxX;
            right = -this.sheet.minX;
         } else {
            left = this.sheet.minX;
            right = this.sheet.maxX;
         }

         if (screenX + right < 0 || screenX + left > 240) {
            return;
         }

         int top;
         int bottom;
         if (flipBit != 0) {
            top = -this.sheet.maxY;
            bottom = -this.sheet.minY;
         } else {
            top = this.sheet.minY;
            bottom = this.sheet.maxY;
         }

         if (screenY + bottom < 0 || screenY + top > 320) {
            return;
         }

         this.sheet.drawFrame(g, screenX, screenY, this.frameFlags, this.animTick, this.paletteIndex);
      }
   }

   /**
    * A box with zero width or height on either side never overlaps. The edges are inclusive, so a
    * box spanning 10 to 20 and a query spanning 20 to 30 count as overlapping.
    */
   public final boolean overlaps(int left, int top, int right, int bottom) {
      if (this.hitLeft != this.hitRight && this.hitTop != this.hitBottom && left != right && top != bottom) {
         int boxLeft = (this.posX >> 10) + this.hitLeft;
         int boxRight = (this.posX >> 10) + this.hitRight;
         int boxTop = (this.posY >> 10) + this.hitTop;
         int boxBottom = (this.posY >> 10) + this.hitBottom;
         return boxRight >= left && boxLeft <= right && boxBottom >= top && boxTop <= bottom;
      } else {
         return false;
      }
   }

   /**
    * Mode 0 tests the main box and mode 1 the alternate box; any other mode leaves a zero box and
    * returns false. Either way the test is made against the other actor's main box.
    */
   protected final boolean hitsBox(Actor other, int mode) {
      int left = 0;
      int right = 0;
      int top = 0;
      int bottom = 0;
      if (mode == 0) {
         left = this.hitLeft;
         right = this.hitRight;
         top = this.hitTop;
         bottom = this.hitBottom;
      } else if (mode == 1) {
         left = this.altLeft;
         right = this.altRight;
         top = this.altTop;
         bottom = this.altBottom;
      }

      if (left != right && top != bottom) {
         int boxLeft = left + (this.posX >> 10);
         int boxRight = right + (this.posX >> 10);
         int boxTop = top + (this.posY >> 10);
         int boxBottom = bottom + (this.posY >> 10);
         return other.overlaps(boxLeft, boxTop, boxRight, boxBottom);
      } else {
         return false;
      }
   }

   /**
    * Returns posX less half of offset; for example, an offset of 10240 gives posX - 5120.
    */
   public int followCameraX(int offset) {
      return this.posX - offset / 2;
   }

   /**
    * 50176 is 49 px in fixed point, the same 49 px that paintSprite adds. The offset's distance
    * from it is scaled by 4/5, so an offset of exactly 50176 returns posY unchanged.
    */
   public int followCameraY(int offset) {
      return this.posY - (offset - 50176 << 2) / 5;
   }

   public void drawExtra(Graphics g) {
   }

   /**
    * Returns true the first time a given uid of the other actor is seen. Because setFrame changes
    * uid, the same actor yields true again after each frame change. Only one uid is remembered, so
    * alternating between two actors gives true every time.
    */
   protected final boolean isNewInstance(Actor other) {
      int otherUid = other.uid;
      if (otherUid != this.lastUid) {
         this.lastUid = otherUid;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only leftward motion is checked. The leading edge before and after the move is rounded down
    * to tile columns, and each tile row the box covers after the vertical move, inset 2 px top and
    * bottom, is swept from the current column leftward. The starting column is included, so a tile
    * the edge already overlaps counts.
    */
   protected boolean resolveLeftWall() {
      if (this.velX >= 0) {
         return false;
      } else {
         int cellWidth = this.level.getMap().getOffsetX();
         int cellHeight = this.level.getMap().getOffsetY();
         // Java integer division truncates toward zero, so the rounding down to the grid holds
         // only for non-negative pixel coordinates.
         int fromX = ((this.posX >> 10) + this.hitLeft) / cellWidth * cellWidth;
         int toX = ((this.posX + this.velX >> 10) + this.hitLeft) / cellWidth * cellWidth;
         int firstRowY = ((this.posY + this.velY >> 10) + this.hitTop + 2) / cellHeight * cellHeight;
         int lastRowY = ((this.posY + this.velY >> 10) + this.hitBottom - 2) / cellHeight * cellHeight;
         int[] hit = new int[]{0, 0};

         for(int rowY = firstRowY; rowY <= lastRowY; rowY += cellHeight) {
            if (this.sweepTiles(fromX, rowY, toX, rowY, -cellWidth, 0, hit)) {
               // The new left edge is the first pixel right of the solid tile. For example, with
               // 16 px cells, a left edge at 92 and a hit at 80, velX becomes +4 px, from 92 to
               // 96.
               this.velX = (hit[0] + cellWidth << 10) - (this.posX + (this.hitLeft << 10));
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Mirrors resolveLeftWall for rightward motion, using the right edge and sweeping right.
    */
   protected boolean resolveRightWall() {
      if (this.velX <= 0) {
         return false;
      } else {
         int cellWidth = this.level.getMap().getOffsetX();
         int cellHeight = this.level.getMap().getOffsetY();
         int fromX = ((this.posX >> 10) + this.hitRight) / cellWidth * cellWidth;
         int toX = ((this.posX + this.velX >> 10) + this.hitRight) / cellWidth * cellWidth;
         int firstRowY = ((this.posY + this.velY >> 10) + this.hitTop + 2) / cellHeight * cellHeight;
         int lastRowY = ((this.posY + this.velY >> 10) + this.hitBottom - 2) / cellHeight * cellHeight;
         int[] hit = new int[]{0, 0};

         for(int rowY = firstRowY; rowY <= lastRowY; rowY += cellHeight) {
            if (this.sweepTiles(fromX, rowY, toX, rowY, cellWidth, 0, hit)) {
               // The new right edge is the last pixel before the solid tile's column start, hit[0]
               // - 1.
               this.velX = (hit[0] - 1 << 10) - (this.posX + (this.hitRight << 10));
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Rising motion only records the previous onGround and marks the actor airborne. Otherwise the
    * columns under the box after the horizontal move, inset 3 px each side, are swept from the
    * current bottom row down to the row reached after the vertical move.
    */
   protected boolean isOnGround() {
      if (this.velY < 0) {
         this.wasOnGround = this.onGround;
         this.onGround = false;
         return false;
      } else {
         int cellWidth = this.level.getMap().getOffsetX();
         int cellHeight = this.level.getMap().getOffsetY();
         int left = (this.posX + this.velX >> 10) + this.hitLeft + 3;
         int right = (this.posX + this.velX >> 10) + this.hitRight - 3;
         int firstColumnX = cellWidth * (left / cellWidth);
         int lastColumnX = cellWidth * (right / cellWidth);
         int fromY = (this.posY >> 10) + this.hitBottom;
         int toY = (this.posY + this.velY >> 10) + this.hitBottom;
         int fromRowY = cellHeight * (fromY / cellHeight);
         int toRowY = cellHeight * (toY / cellHeight);
         // wasOnGround keeps the previous value so callers can detect landing or walking off an
         // edge.
         this.wasOnGround = this.onGround;
         int[] hit = new int[]{0, 0};

         for(int columnX = firstColumnX; columnX <= lastColumnX; columnX += cellWidth) {
            if (this.sweepTiles(columnX, fromRowY, columnX, toRowY, 0, cellHeight, hit)) {
               this.gravity = 0;
               this.verticalSpeed = 0;
               // The bottom is placed at hit[0] + 1. For example, with 16 px rows, a bottom at 158
               // moving 6 px and a solid row starting at 160, velY becomes 3 px and the bottom
               // ends at 161.
               this.velY = (hit[0] + 1 << 10) - (this.posY + (this.hitBottom << 10));
               this.onGround = true;
               return true;
            }
         }

         // Nothing solid below, so fallSpeed becomes the gravity for the next updateMotion.
         this.gravity = this.fallSpeed;
         this.onGround = false;
         return false;
      }
   }

   /**
    * Checked when velY is zero or negative. Columns under the box after the horizontal move, inset
    * 2 px each side, are swept upward from the current top row to the row reached after the move.
    */
   protected boolean resolveCeiling() {
      if (this.velY > 0) {
         return false;
      } else {
         int cellWidth = this.level.getMap().getOffsetX();
         int cellHeight = this.level.getMap().getOffsetY();
         int left = (this.posX + this.velX >> 10) + this.hitLeft + 2;
         int right = (this.posX + this.velX >> 10) + this.hitRight - 2;
         int firstColumnX = cellWidth * (left / cellWidth);
         int lastColumnX = cellWidth * (right / cellWidth);
         int fromY = (this.posY >> 10) + this.hitTop;
         int toY = (this.posY + this.velY >> 10) + this.hitTop;
         int fromRowY = cellHeight * (fromY / cellHeight);
         int toRowY = cellHeight * (toY / cellHeight);
         int[] hit = new int[]{0, 0};

         for(int columnX = firstColumnX; columnX <= lastColumnX; columnX += cellWidth) {
            if (this.sweepTiles(columnX, fromRowY, columnX, toRowY, 0, -cellHeight, hit)) {
               // A type-2 tile ends the scan without changing velY, so the actor keeps rising into
               // it and only gravity is set below. Any other solid tile stops the rise and places
               // the top one pixel below that tile row's bottom.
               if (this.tileType != 2) {
                  this.verticalSpeed = 0;
                  this.gravity = 8192;
                  this.velY = (hit[0] + cellHeight + 1 << 10) - (this.posY + (this.hitTop << 10));
                  return true;
               }
               break;
            }
         }

         // This runs both when nothing was hit and after a type-2 tile.
         this.gravity = this.fallSpeed;
         return false;
      }
   }

   /**
    * Walks tile by tile from (x, y) to (endX, endY), inclusive. It moves along x when stepX
    * is nonzero and otherwise along y by stepY. stepY must then be nonzero, or the loop never
    * advances. On the first solid tile, out[0] gets that x or y and out[1] its tile type.
    * this.tileType is left at the last tile read even when nothing matches.
    */
   protected final boolean sweepTiles(int x, int y, int endX, int endY, int stepX, int stepY, int[] out) {
      // Callers pass grid-aligned starts and one-cell steps, so each loop pass samples one tile,
      // and a start and end in the same cell give exactly one sample.
      boolean found = false;
      MapRenderer map = this.level.getMap();
      if (stepX != 0) {
         if (stepX < 0) {
            while(x >= endX) {
               this.tileType = map.getTileAt(x, y);
               if (this.isSolidType(this.tileType)) {
                  out[0] = x;
                  out[1] = this.tileType;
                  found = true;
                  break;
               }

               x += stepX;
            }
         } else {
            while(x <= endX) {
               this.tileType = map.getTileAt(x, y);
               if (this.isSolidType(this.tileType)) {
                  out[0] = x;
                  out[1] = this.tileType;
                  found = true;
                  break;
               }

               x += stepX;
            }
         }
      } else if (stepY < 0) {
         while(y >= endY) {
            this.tileType = map.getTileAt(x, y);
            if (this.isSolidType(this.tileType)) {
               out[0] = y;
               out[1] = this.tileType;
               found = true;
               break;
            }

            y += stepY;
         }
      } else {
         while(y <= endY) {
            this.tileType = map.getTileAt(x, y);
            if (this.isSolidType(this.tileType)) {
               out[0] = y;
               out[1] = this.tileType;
               found = true;
               break;
            }

            y += stepY;
         }
      }

      return found;
   }

   /**
    * Takes pixel coordinates, unlike the fixed-point positions.
    */
   protected final boolean isSolidAt(int x, int y) {
      int tile = this.level.getMap().getTileAt(x, y);
      return this.isSolidType(tile);
   }

   /**
    * Not final, so a subclass can change which tile codes stop it; findGroundY asks the probed
    * actor rather than this one.
    */
   protected boolean isSolidType(int tile) {
      return tile == 2 || tile == 1 || tile == 10 || tile == 3 || tile == 6;
   }

   /**
    * x and y arrive in fixed point and go to resetState as pixels, which drops the fraction:
    * 102900 becomes 100 px and then 102400. The scene must return a GameSprite for actorType or
    * the cast fails.
    */
   public final GameSprite spawnPooled(int frame, int actorType, int x, int y) {
      GameSprite sprite;
      if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
         ((Actor)sprite).resetState(frame, x >> 10, y >> 10);
         sprite.drawLayer = 1;
         sprite.behavior = 0;
      }

      return sprite;
   }

   /**
    * Spawns effect sprites. power is the attack value the sprites carry in ownerId (the points
    * for the popup mode 46), hitType the kind of hit they deal, targetX and targetY a fixed-point
    * target point, and critical the critical-hit flag for mode 20. Any sprite the scene cannot allocate
    * is skipped without error.
    * GameSprite.stepCount is static, so each spawn that resets it affects every GameSprite.
    */
   public final void spawnEffect(int mode, int power, int hitType, int targetX, int targetY, int actorType, int frame, boolean critical) {
      // Mode values without a case spawn nothing.
      switch (mode) {
         case 1:
         case 2:
         case 3:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         // These modes start at the owner's position. Modes 10 and 12 get type 0, modes 13 to 15
         // type 1, and the rest type 2. zone is computed last, once position, frame and type are
         // set.
         case 15: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.posX = this.posX;
               sprite.posY = this.posY;
               sprite.setFrame(frame);
               sprite.target = this;
               sprite.facing = this.facing;
               sprite.behavior = mode;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.hitType = hitType;
               if (sprite.behavior != 10 && sprite.behavior != 12 && sprite.behavior != 12) {
                  if (sprite.behavior != 13 && sprite.behavior != 14 && sprite.behavior != 15) {
                     sprite.type = 2;
                  } else {
                     sprite.type = 1;
                  }
               } else {
                  sprite.type = 0;
               }

               sprite.zone = sprite.getZone();
            }
            break;
         }
         // Placed 50 px in front of the owner for facing 0 and 50 px behind otherwise, and 125 px
         // above it; destX remembers the owner's x.
         case 4:
         case 5:
         case 6: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.posX = this.facing == 0 ? this.posX + 51200 : this.posX - 51200;
               sprite.posY = this.posY - 128000;
               sprite.setFrame(frame);
               sprite.target = this;
               sprite.behavior = mode;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.hitType = hitType;
               sprite.type = 4;
               sprite.destX = this.posX;
               sprite.side = this.facing;
               sprite.zone = sprite.getZone();
            }
            break;
         }
         // Six sprites in a row, 30, 50 and so on up to 130 px out on the facing side, and 40 px
         // above the owner; for example, index 2 sits 70 px out.
         case 7:
            for(int i = 0; i < 6; ++i) {
               GameSprite sprite;
               if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
                  sprite.clearState();
                  sprite.spawnIndex = i;
                  sprite.posX = this.facing == 0 ? this.posX + (30 + i * 20 << 10) : this.posX - (30 + i * 20 << 10);
                  sprite.posY = this.posY - 40960;
                  sprite.facing = this.facing;
                  sprite.setFrame(frame);
                  sprite.target = this;
                  sprite.behavior = mode;
                  sprite.ownerId = power;
                  sprite.hitType = hitType;
                  sprite.type = 3;
                  sprite.zone = sprite.getZone();
               }
            }
            return;
         // Twelve sprites in two rows of six, spaced 20 px apart horizontally. In the first row
         // each further sprite is 3 px higher, starting 48 px up; in the second row each is 3 px
         // lower, starting 33 px up. For example, the last of each row sits 63 and 18 px above the
         // owner.
         case 8:
            for(int i = 0; i < 12; ++i) {
               GameSprite sprite;
               if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
                  sprite.clearState();
                  sprite.posX = this.facing == 0 ? this.posX + (30 + i % 6 * 20 << 10) : this.posX - (30 + i % 6 * 20 << 10);
                  if (i / 6 == 0) {
                     sprite.posY = this.posY - (48 + i % 6 * 3 << 10);
                  } else if (i / 6 == 1) {
                     sprite.posY = this.posY + (-33 + i % 6 * 3 << 10);
                  }

                  sprite.facing = this.facing;
                  sprite.setFrame(frame);
                  sprite.target = this;
                  sprite.behavior = mode;
                  sprite.ownerId = power;
                  sprite.hitType = hitType;
                  sprite.type = 3;
                  sprite.zone = sprite.getZone();
               }
            }
            return;
         // Twenty-four sprites in four rows of six. The first row rises from 75 px to 105 px above
         // the owner, the second and third sit at 55 and 35 px above, and the fourth runs from 15
         // px above to 15 px below.
         case 9:
            for(int i = 0; i < 24; ++i) {
               GameSprite sprite;
               if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
                  sprite.clearState();
                  sprite.spawnIndex = i % 6;
                  sprite.posX = this.facing == 0 ? this.posX + (30 + i % 6 * 20 << 10) : this.posX - (30 + i % 6 * 20 << 10);
                  if (i / 6 == 0) {
                     sprite.posY = this.posY - (75 + i * 6 << 10);
                  } else if (i / 6 == 1) {
                     sprite.posY = this.posY - 56320;
                  } else if (i / 6 == 2) {
                     sprite.posY = this.posY - 35840;
                  } else {
                     sprite.posY = this.posY + (-15 + i % 6 * 6 << 10);
                  }

                  sprite.facing = this.facing;
                  sprite.setFrame(frame);
                  sprite.target = this;
                  sprite.behavior = mode;
                  sprite.ownerId = power;
                  sprite.hitType = hitType;
                  sprite.type = 3;
                  sprite.zone = sprite.getZone();
               }
            }
            return;
         // Placed at the target through resetState, so the sprite keeps its current type except
         // for actor type 36, where frames up to 1 give type 2 and frame 3 gives type 3.
         case 20: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               ((Actor)sprite).resetState(frame, targetX >> 10, targetY >> 10);
               sprite.drawLayer = 1;
               sprite.target = this;
               sprite.behavior = 20;
               sprite.ownerId = power;
               sprite.hitType = 0;
               sprite.critical = critical;
               sprite.zone = sprite.getZone();
               if (actorType == 36 && frame <= 1) {
                  sprite.type = 2;
               } else if (actorType == 36 && frame == 3) {
                  sprite.type = 3;
               }
            }
            break;
         }
         // Starts 65 px above the owner and 50 px out, leftward when facing equals
         // Integer.MIN_VALUE. A target more than 60 px away is covered at a seventh of the gap per
         // frame, for example 20 px for a 140 px gap; nearer targets get 12 px.
         case 21: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.setFrame(frame);
               sprite.target = this;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.behavior = mode;
               sprite.hitType = hitType;
               sprite.posY = this.posY - 66560;
               if (this.facing == Integer.MIN_VALUE) {
                  if (this.posX - targetX > 61440) {
                     sprite.nextVelX = -(this.posX - targetX) / 7;
                  } else {
                     sprite.nextVelX = -12288;
                  }

                  sprite.posX = this.posX - 51200;
               } else {
                  if (targetX - this.posX > 61440) {
                     sprite.nextVelX = (targetX - this.posX) / 7;
                  } else {
                     sprite.nextVelX = 12288;
                  }

                  sprite.posX = this.posX + 51200;
               }

               // It starts with 20 px of downward speed and a negative gravity, so the downward
               // speed drops by about 2.7 px each frame.
               sprite.verticalSpeed = 20480;
               sprite.gravity = -2730;
               sprite.setLife(40);
            }
            break;
         }
         // Always uses frame 10, whatever frame is passed.
         case 22: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.posX = this.posX;
               sprite.posY = this.posY;
               sprite.setFrame(10);
               sprite.target = this;
               sprite.behavior = mode;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.hitType = hitType;
            }
            break;
         }
         // Ten type-59 sprites around 120 px right of the camera's x, alternately left and right
         // of it by a random amount from nextStaticBounded(70), all at the fixed height 5120 (5
         // px).
         case 23:
            for(int i = 0; i < 10; ++i) {
               GameSprite sprite;
               if ((sprite = (GameSprite)this.level.spawnActorAt(59, -1)) != null) {
                  sprite.clearState();
                  sprite.spawnIndex = i;
                  if (i % 2 == 0) {
                     sprite.posX = this.level.cameraX + 122880 - (RandomUtil.nextStaticBounded(70) << 10);
                  } else {
                     sprite.posX = this.level.cameraX + 122880 + (RandomUtil.nextStaticBounded(70) << 10);
                  }

                  sprite.posY = 5120;
                  sprite.setFrame(17);
                  sprite.target = this;
                  sprite.behavior = mode;
                  GameSprite.stepCount = 0;
                  sprite.ownerId = power;
                  sprite.hitType = hitType;
               }
            }
            return;
         // One type-36 sprite 5 px right of and 85 px below the camera origin, with frame 4.
         case 24: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(36, -1)) != null) {
               sprite.clearState();
               sprite.posX = this.level.cameraX + 5120;
               sprite.posY = this.level.cameraY + 87040;
               sprite.setFrame(4);
               sprite.target = this;
               sprite.behavior = mode;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.hitType = hitType;
            }
            break;
         }
         // Two type-36 turrets 40 px apart at fixed world x: 657 and 697 px in hard mode, 372 and
         // 412 px otherwise. findGroundY runs before the slot check, so it probes down from the
         // hero even when no slot is free.
         case 25: {
            GameSprite sprite = (GameSprite)this.level.spawnActorAt(36, -1);
            int groundY = this.findGroundY(hero);
            if (sprite != null) {
               sprite.clearState();
               if (Predator.isHardMode()) {
                  sprite.posX = 672768;
               } else {
                  sprite.posX = 380928;
               }

               sprite.posY = groundY;
               sprite.setFrame(5);
               sprite.target = this;
               sprite.isTurret = true;
               sprite.behavior = mode;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.hitType = hitType;
            }

            GameSprite secondTurret;
            if ((secondTurret = (GameSprite)this.level.spawnActorAt(36, -1)) != null) {
               secondTurret.clearState();
               if (Predator.isHardMode()) {
                  secondTurret.posX = 713728;
               } else {
                  secondTurret.posX = 421888;
               }

               secondTurret.posY = groundY;
               secondTurret.setFrame(5);
               secondTurret.isTurret = true;
               secondTurret.target = this;
               secondTurret.behavior = mode;
               GameSprite.stepCount = 0;
               secondTurret.counter = 0;
               secondTurret.ownerId = power;
               secondTurret.hitType = hitType;
            }

            // The shared tick is reset once, after both attempts, whether or not either sprite was
            // made.
            GameSprite.tick = 0;
            return;
         }
         // Six persistent sprites in pairs. Indices 0 and 1 land up to 100 px right and above
         // whatever the mirroring; 2 and 3 land 50 to 150 px out on the unmirrored or mirrored
         // side and above; 4 and 5 land on that side but below.
         case 27:
            for(int i = 0; i < 6; ++i) {
               GameSprite sprite;
               if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
                  sprite.clearState();
                  switch (i) {
                     case 0:
                     case 1:
                        sprite.posX = this.posX + (RandomUtil.nextStaticBounded(100) << 10);
                        sprite.posY = this.posY - (RandomUtil.nextStaticBounded(100) << 10);
                        sprite.isPersistent = true;
                        break;
                     case 2:
                     case 3:
                        if (!this.mirrored) {
                           sprite.posX = this.posX + (RandomUtil.nextStaticBounded(100) + 50 << 10);
                        } else {
                           sprite.posX = this.posX - (RandomUtil.nextStaticBounded(100) + 50 << 10);
                        }

                        sprite.posY = this.posY - (RandomUtil.nextStaticBounded(100) << 10);
                        sprite.isPersistent = true;
                        break;
                     case 4:
                     case 5:
                        if (!this.mirrored) {
                           sprite.posX = this.posX + (RandomUtil.nextStaticBounded(100) + 50 << 10);
                        } else {
                           sprite.posX = this.posX - (RandomUtil.nextStaticBounded(100) + 50 << 10);
                        }

                        sprite.posY = this.posY + (RandomUtil.nextStaticBounded(100) << 10);
                        sprite.isPersistent = true;
                  }

                  sprite.setFrame(frame);
                  sprite.target = this;
                  sprite.behavior = mode;
                  GameSprite.stepCount = 0;
                  sprite.counter = 0;
                  sprite.ownerId = power;
                  sprite.hitType = hitType;
               }
            }
            return;
         // Starts 30 px out on the owner's side and 25 px up.
         case 29: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.setFrame(frame);
               sprite.target = this;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.behavior = mode;
               sprite.hitType = hitType;
               sprite.posX = !this.mirrored ? this.posX + 30720 : this.posX - 30720;
               sprite.posY = this.posY - 25600;
               // Aimed so that the projectile reaches (targetX, targetY) after about 6 frames of travel; a
               // downward or horizontal speed over 15 px per frame is cut to 15 px, the other scaled.
               sprite.nextVelX = (targetX - sprite.posX) / 6;
               sprite.verticalSpeed = (targetY - sprite.posY) / 6;
               // For example, a target 60 px right and 120 px down first gives 10 and 20 px; the
               // vertical speed is cut to 15 px, steps becomes 8 and the horizontal speed 7.5 px.
               // A cut happens only when a gap exceeds 90 px, so steps is at least 6.
               if (sprite.verticalSpeed > 15360) {
                  sprite.verticalSpeed = 15360;
                  int steps = Math.abs((targetY - sprite.posY) / 15360);
                  sprite.nextVelX = (targetX - sprite.posX) / steps;
               } else if (Math.abs(sprite.nextVelX) > 15360) {
                  if (targetX - sprite.posX > 0) {
                     sprite.nextVelX = 15360;
                  } else {
                     sprite.nextVelX = -15360;
                  }

                  int steps = Math.abs((targetX - sprite.posX) / 15360);
                  sprite.verticalSpeed = (targetY - sprite.posY) / steps;
               }

               sprite.setLife(40);
            }
            break;
         }
         // Starts 40 px out and 12 px up. A cut happens only when a gap exceeds 60 px, so steps is
         // at least 4.
         case 30: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.target = this;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.behavior = mode;
               sprite.hitType = hitType;
               sprite.posX = !this.mirrored ? this.posX + 40960 : this.posX - 40960;
               sprite.posY = this.posY - 12288;
               // Aimed so that the projectile reaches (targetX, targetY) after about 4 frames of travel; a
               // downward or horizontal speed over 15 px per frame is cut to 15 px, the other scaled.
               sprite.nextVelX = (targetX - sprite.posX) / 4;
               sprite.verticalSpeed = (targetY - sprite.posY) / 4;
               if (sprite.verticalSpeed > 15360) {
                  sprite.verticalSpeed = 15360;
                  int steps = Math.abs((targetY - sprite.posY) / 15360);
                  sprite.nextVelX = (targetX - sprite.posX) / steps;
               } else if (Math.abs(sprite.nextVelX) > 15360) {
                  if (targetX - sprite.posX > 0) {
                     sprite.nextVelX = 15360;
                  } else {
                     sprite.nextVelX = -15360;
                  }

                  int steps = Math.abs((targetX - sprite.posX) / 15360);
                  sprite.verticalSpeed = (targetY - sprite.posY) / steps;
               }

               sprite.isPersistent = true;
               sprite.setLife(40);
               // The frame is set last, with the mirror bit added when the owner is mirrored.
               if (!this.mirrored) {
                  sprite.setFrame(frame);
               } else {
                  sprite.setFrame(frame | Integer.MIN_VALUE);
               }
            }
            break;
         }
         // Six type-55 sprites 46 px apart, from 100 px right of the owner to 130 px left of it,
         // 42 px below. animTick is written after setFrame, which would otherwise reset it to 0.
         case 33: {
            GameSprite[] sprites = new GameSprite[6];

            for(int i = 0; i < 6; ++i) {
               sprites[i] = (GameSprite)this.level.spawnActorAt(55, -1);
               if (sprites[i] != null) {
                  sprites[i].clearState();
                  sprites[i].drawLayer = 3;
                  sprites[i].target = this;
                  sprites[i].behavior = mode;
                  sprites[i].posX = this.posX + (100 - i * 46 << 10);
                  sprites[i].posY = this.posY + 43008;
                  sprites[i].setFrame(10);
                  sprites[i].animTick = 3;
                  sprites[i].phase = 0;
               }
            }
            return;
         }
         // Eight type-55 sprites start together 29 px left of and 76 px above the owner, with
         // counter 7.
         case 34: {
            GameSprite[] sprites = new GameSprite[8];

            for(int i = 0; i < 8; ++i) {
               sprites[i] = (GameSprite)this.level.spawnActorAt(55, -1);
               if (sprites[i] != null) {
                  sprites[i].clearState();
                  sprites[i].drawLayer = 3;
                  sprites[i].target = this;
                  GameSprite.stepCount = 0;
                  sprites[i].counter = 7;
                  sprites[i].ownerId = power;
                  sprites[i].behavior = mode;
                  sprites[i].hitType = hitType;
                  sprites[i].posX = this.posX - 29696;
                  sprites[i].posY = this.posY - 77824;
                  sprites[i].setFrame(0);
                  // Each of the eight sprites flies off in its own direction from directionSpeeds.
                  // Their lifetimes are staggered at 5, 8, ... 26 frames.
                  sprites[i].nextVelX = directionSpeeds[0][i] << 10;
                  sprites[i].verticalSpeed = directionSpeeds[1][i] << 10;
                  sprites[i].phase = 0;
                  sprites[i].setLife(i * 3 + 5);
               }
            }
            return;
         }
         // Always 30 px right and 40 px below the owner. When mirrored it uses frame 3 with the
         // mirror bit, -2147483645 being Integer.MIN_VALUE | 3.
         case 35: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(55, -1)) != null) {
               sprite.clearState();
               sprite.target = this;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.ownerId = power;
               sprite.isPersistent = true;
               sprite.behavior = mode;
               sprite.hitType = hitType;
               sprite.posX = this.posX + 30720;
               sprite.posY = this.posY + 40960;
               if (!this.mirrored) {
                  sprite.setFrame(3);
               } else {
                  sprite.setFrame(-2147483645);
               }
            }
            break;
         }
         // Copies the owner's position, vertical speed and gravity, so the sprite starts moving as
         // the owner does.
         case 36: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(59, -1)) != null) {
               sprite.clearState();
               sprite.target = this;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
               sprite.behavior = mode;
               sprite.posX = this.posX;
               sprite.posY = this.posY;
               sprite.verticalSpeed = this.verticalSpeed;
               sprite.gravity = this.gravity;
               sprite.setFrame(frame);
            }
            break;
         }
         // Takes x from targetX and y from the owner.
         case 37:
         case 39: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.posX = targetX;
               sprite.posY = this.posY;
               sprite.target = this;
               sprite.ownerId = power;
               sprite.behavior = mode;
               sprite.setFrame(frame);
               sprite.lives = 0;
            }
            break;
         }
         // Enters from outside the view: 20 px left of the camera when facing equals
         // Integer.MIN_VALUE, otherwise 260 px right of it, 45 px above the owner. A minion Enemy
         // aims the sprite at the hero instead of at itself.
         case 38:
         case 48:
         case 53: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               if (this.facing == Integer.MIN_VALUE) {
                  sprite.posX = this.level.cameraX - 20480;
               } else {
                  sprite.posX = this.level.cameraX + 266240;
               }

               sprite.posY = this.posY - 46080;
               sprite.facing = this.facing;
               sprite.setFrame(frame);
               if (this instanceof Enemy && ((Enemy)this).isMinion) {
                  sprite.target = hero;
               } else {
                  sprite.target = this;
               }

               sprite.behavior = mode;
               sprite.ownerId = power;
               sprite.counter = 0;
               sprite.hitType = hitType;
               // Mode 38 uses zone 5, an owner id doubled from power, and type -2.
               if (sprite.behavior == 38) {
                  sprite.zone = 5;
                  sprite.ownerId = power << 1;
                  sprite.type = -2;
               }
            }
            break;
         }
         // Placed relative to the hero, 7 px right and 31 px up, with frame 9 whatever frame is
         // passed.
         case 40: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(55, -1)) != null) {
               sprite.clearState();
               sprite.posX = hero.posX + 7168;
               sprite.posY = hero.posY - 31744;
               sprite.target = this;
               sprite.behavior = mode;
               sprite.setFrame(9);
               sprite.ownerId = power;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
            }
            break;
         }
         // One type-78 sprite at the world origin, left on the frame 0 that clearState set.
         case 41: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(78, -1)) != null) {
               sprite.clearState();
               sprite.posX = 0;
               sprite.posY = 0;
               sprite.target = this;
               sprite.behavior = mode;
               sprite.ownerId = power;
               GameSprite.stepCount = 0;
               sprite.counter = 0;
            }
            break;
         }
         // Placed at the target through resetState, so pixel fractions are dropped.
         case 45: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               ((Actor)sprite).resetState(frame, targetX >> 10, targetY >> 10);
               sprite.counter = 0;
               sprite.target = this;
               sprite.behavior = 45;
               sprite.counter = 0;
            }
            break;
         }
         // Rises at 18 px per frame from the target point; power is the amount it carries.
         case 46: {
            if (power <= 0) {
               return;
            }

            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.setFrame(frame);
               sprite.posX = targetX;
               sprite.posY = targetY;
               sprite.behavior = mode;
               sprite.ownerId = power;
               sprite.verticalSpeed = -18432;
            }
            break;
         }
         // Only y is set, so x stays at the 0 from clearState.
         case 49: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               sprite.posY = targetY;
               sprite.behavior = mode;
               sprite.ownerId = power;
               sprite.hitType = hitType;
               sprite.target = this;
            }
            break;
         }
         // Starts 25 px out and 40 px up and travels at 20 px per frame, mirrored when facing
         // left.
         case 51: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               if (this.facing == Integer.MIN_VALUE) {
                  sprite.posX = this.posX - 25600;
                  sprite.nextVelX = -20480;
                  sprite.setFrame(frame | Integer.MIN_VALUE);
               } else {
                  sprite.posX = this.posX + 25600;
                  sprite.nextVelX = 20480;
                  sprite.setFrame(frame);
               }

               sprite.posY = this.posY - 40960;
               sprite.target = this;
               sprite.behavior = mode;
               sprite.ownerId = power;
               sprite.hitType = hitType;
            }
            break;
         }
         // A lob 30 px out and 50 px up: 7.5 px per frame sideways and an initial rise of 10 px
         // with 4 px of gravity, so velY goes -10, -6, -2, +2 px over the first four updateMotion
         // calls.
         case 52: {
            GameSprite sprite;
            if ((sprite = (GameSprite)this.level.spawnActorAt(actorType, -1)) != null) {
               sprite.clearState();
               if (this.facing == Integer.MIN_VALUE) {
                  sprite.posX = this.posX - 30720;
                  sprite.nextVelX = -7680;
               } else {
                  sprite.posX = this.posX + 30720;
                  sprite.nextVelX = 7680;
               }

               sprite.posY = this.posY - 51200;
               sprite.verticalSpeed = -10240;
               sprite.gravity = 4096;
               sprite.facing = this.facing;
               sprite.setFrame(frame);
               sprite.target = this;
               sprite.behavior = mode;
               sprite.ownerId = power;
               sprite.extra = 0;
               sprite.hitType = hitType;
            }
            break;
         }
         default:
            break;
      }

   }

   /**
    * Frames by amount: up to 100 gives 15, up to 300 gives 16, up to 500 gives 17, more gives 18;
    * for example, 250 points gives frame 16. x and y become the fixed-point start of the rising
    * mode-46 sprite.
    */
   public final void spawnPointsPopup(int points, int x, int y) {
      if (points > 0) {
         byte frame = 0;
         if (points <= 100) {
            frame = 15;
         } else if (points <= 300) {
            frame = 16;
         } else if (points <= 500) {
            frame = 17;
         } else {
            frame = 18;
         }

         this.spawnEffect(46, points, 0, x, y, 55, frame, false);
      }
   }

   /**
    * A damage of zero or less is replaced by nextStaticBounded(4) + 2. The base version ignores
    * the other arguments and does not clamp health at zero.
    */
   public void handleCollision(int damage, int var2, Actor attacker, int var4, int var5, boolean var6, int var7) {
      if (damage <= 0) {
         damage = RandomUtil.nextStaticBounded(4) + 2;
      }

      this.health -= damage;
   }

   /**
    * Types 1 to 29, 34, 61 and 67: exactly the types create turns into Enemy, Unit or Predator.
    */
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

   /**
    * All BattleSprite types from create except 37 and 42.
    */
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

   /**
    * Type 0 is the type create maps to the shared hero.
    */
   public final boolean isHero() {
      return this.type == 0;
   }

   /**
    * The same four types that spawnByType handles.
    */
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

   /**
    * Type 26 also counts as mobile, platform and flying.
    */
   public final boolean isSpecialType() {
      return this.type == 26;
   }

   // Script command 12 stops a companion following; any Character can be one.
   public final boolean isCompanion() {
      return this instanceof Character;
   }

   /**
    * Resets motion and sets up type-specific drawLayer values. fallSpeed is left as it was,
    * while init and resetState set it. level must already be set, for the palette lookup.
    */
   public void clearState() {
      this.posX = 0;
      this.posY = 0;
      this.paletteIndex = 0;
      this.drawLayer = 0;
      this.velY = 0;
      this.velX = 0;
      this.verticalSpeed = 0;
      this.nextVelX = 0;
      this.gravity = 0;
      this.horizontalAccel = 0;
      this.fallLimit = 15360;
      this.runSpeed = 20480;
      this.blinkTimer = 0;
      this.onGround = true;
      this.looping = true;
      // Types not listed keep drawLayer 0.
      switch (this.type) {
         case 37:
            this.drawLayer = 1;
            break;
         case 47:
            this.drawLayer = -2;
            break;
         case 49:
            this.drawLayer = -1;
            break;
         case 75:
            this.drawLayer = -1;
            break;
         case 77:
            this.drawLayer = 1;
            break;
         case 80:
            this.drawLayer = 1;
            break;
         case 81:
            this.drawLayer = -1;
            break;
         case 82:
            this.drawLayer = -1;
            break;
         case 84:
            this.drawLayer = -1;
      }

      this.indicatorOn = false;
      this.paletteIndex = this.level.getActorCategory(this.type);
      // Frame 0 without flags recomputes the boxes, restarts the animation and bumps uid.
      this.setFrame(0);
      this.extra = 0;
      this.visible = true;
   }

   /**
    * Spawns count type-39 Creatures at the fixed-point point (x, y). activate chooses activate()
    * over start(1). Slots the scene cannot supply are skipped.
    */
   public final void spawnBurst(int x, int y, int count, boolean activate) {
      for(int i = 0; i < count; ++i) {
         Creature creature;
         if ((creature = (Creature)this.level.spawnActorAt(39, -1)) != null) {
            creature.clearState();
            // Position and layer are assigned after activate or start, so they replace anything
            // those calls set.
            if (activate) {
               creature.activate();
            } else {
               creature.start(1);
            }

            creature.posX = x;
            creature.posY = y;
            creature.drawLayer = 1;
         }
      }

   }

   /**
    * A negative item id spawns nothing. Special items use actor type 71 with frame 14. Others take
    * their actor type from actorType and their frame from actorFrame.
    */
   public final void spawnPickup(int x, int y, int itemId, int lane) {
      if (itemId >= 0) {
         SkillInfo item = Inventory.findItemDef(itemId);
         Creature pickup;
         if (item.isSpecial()) {
            pickup = (Creature)this.level.spawnActorAt(71, -1);
         } else {
            pickup = (Creature)this.level.spawnActorAt(item.actorType, -1);
         }

         if (pickup != null) {
            pickup.clearState();
            // launchPickup runs before setFrame, so the frame change then restarts the animation
            // at tick 0; position and layer come last.
            pickup.launchPickup(itemId, lane);
            if (item.isSpecial()) {
               pickup.setFrame(14);
            } else {
               pickup.setFrame(item.actorFrame);
            }

            pickup.posX = x;
            pickup.posY = y;
            pickup.drawLayer = -1;
         }

      }
   }

   /**
    * Five type-70 Creatures, each with the frame at the same index of sparkFrames and its own
    * orbit index.
    */
   public final void spawnSparks() {
      for(int i = 0; i < 5; ++i) {
         Creature spark;
         if ((spark = (Creature)this.level.spawnActorAt(70, -1)) != null) {
            spark.clearState();
            spark.setFrame(sparkFrames[i]);
            // The orbit index matches the spark's frame index, so each spark's frame and orbit
            // stay paired.
            spark.spawnOrbit(i);
            spark.drawLayer = 1;
         }
      }

   }

   /**
    * Handles types 26, 30, 32 and 33; any other type spawns nothing. Types 26 and 30 use timer,
    * type 32 always gets 5, and type 33 treats -1 as its own case.
    */
   public final void spawnByType(int type, int x, int y, int facing, int timer) {
      switch (type) {
         case 26:
            Enemy minion;
            if ((minion = (Enemy)this.level.spawnActorAt(26, -1)) != null) {
               minion.clearState();
               ((Actor)minion).setupTarget(x, y, facing);
               minion.becomeMinion();
               minion.extra = timer;
            }
            break;
         case 30:
            Creature creature30;
            if ((creature30 = (Creature)this.level.spawnActorAt(type, -1)) != null) {
               creature30.clearState();
               ((Actor)creature30).setupTarget(x, y, facing);
               creature30.setAction(8, true);
               creature30.timer = timer;
            }
            break;
         case 32:
            Creature creature32;
            if ((creature32 = (Creature)this.level.spawnActorAt(type, -1)) != null) {
               creature32.clearState();
               ((Actor)creature32).setupTarget(x, y, facing);
               creature32.setAction(0, true);
               creature32.timer = 5;
            }
            break;
         case 33:
            Creature creature33;
            if ((creature33 = (Creature)this.level.spawnActorAt(33, -1)) != null) {
               creature33.clearState();
               creature33.posX = x;
               creature33.destX = x;
               creature33.posY = y;
               creature33.destY = y;
               creature33.nextVelX = 0;
               creature33.facing = facing;
               creature33.drawLayer = 1;
               // timer of -1 puts the creature straight into action 4 where it stands. Any other
               // value drops it from 80 px above with 16 bounces and uses it as its timer.
               if (timer == -1) {
                  creature33.setAction(4, true);
               } else {
                  creature33.posY -= 81920;
                  creature33.verticalSpeed = 5120;
                  creature33.bounces = 16;
                  // The landing point is moved 60 px to the facing side when that spot is solid at
                  // y but clear 20 px higher, the same test setupTarget uses.
                  if (facing == 0) {
                     if (creature33.isSolidAt(x - 61440 >> 10, y >> 10) && !creature33.isSolidAt(x - 61440 >> 10, y - 20480 >> 10)) {
                        creature33.posX = x - 61440;
                     }
                  } else if (creature33.isSolidAt(x + 61440 >> 10, y >> 10) && !creature33.isSolidAt(x + 61440 >> 10, y - 20480 >> 10)) {
                     creature33.posX = x + 61440;
                  }

                  creature33.setAction(1, false);
                  creature33.timer = timer;
               }
            }
      }

   }

   /**
    * Enters from the left edge of the camera when facing is 0, otherwise 240 px to the right. It
    * starts 100 px above the target height. Its horizontal speed covers the gap in 5 frames; for
    * example, a 150 px gap gives 30 px per frame.
    */
   private void setupTarget(int x, int y, int facing) {
      this.destY = y;
      if (facing == 0) {
         this.posX = this.level.cameraX;
         // The destination shifts 60 px outward when the tile there is solid at the target height
         // and open 20 px above it. isSolidAt takes pixels, hence the shifts.
         if (this.isSolidAt(x - 61440 >> 10, y >> 10) && !this.isSolidAt(x - 61440 >> 10, y - 20480 >> 10)) {
            this.destX = x - 61440;
         } else {
            this.destX = x;
         }
      } else {
         // 245760 is 240 px, so here cameraX is in fixed point, unlike the pixel camera passed to
         // paintSprite.
         this.posX = this.level.cameraX + 245760;
         if (this.isSolidAt(x + 61440 >> 10, y >> 10) && !this.isSolidAt(x + 61440 >> 10, y - 20480 >> 10)) {
            this.destX = x + 61440;
         } else {
            this.destX = x;
         }
      }

      this.posY = y - 102400;
      this.nextVelX = (this.destX - this.posX) / 5;
      this.verticalSpeed = 20480;
      this.bounces = 4;
      this.facing = facing;
      this.drawLayer = 1;
   }

   /**
    * Null until create(0) has run.
    */
   public final Actor getHero() {
      return hero;
   }

   /**
    * The probe starts at the given actor's position after its pending speeds. It needs a solid tile somewhere
    * below, because the loop only stops when it finds one. Both the step and the rounding use the
    * tile width.
    */
   public final int findGroundY(Actor actor) {
      int cellWidth = this.tileMap.getOffsetX();
      int x = actor.posX + actor.nextVelX >> 10;
      int y = actor.posY + actor.verticalSpeed >> 10;
      int tile = 0;

      // step down half a tile at a time until a solid tile is found
      do {
         tile = this.tileMap.getTileAt(x, y);
         y += cellWidth >> 1;
      } while(!actor.isSolidType(tile));

      // The result is the tile boundary at or above the last sample point, in fixed point. For
      // example, with 16 px tiles and a first solid sample at 116, y has moved on to 124 and the
      // method returns 112 px.
      return y / cellWidth * cellWidth << 10;
   }

   /**
    * Sets the shield flag on Predator, which drawMark clears after it has drawn the mark once.
    */
   public final void setMark(int x, int y, int color) {
      this.markX = x;
      this.markY = y;
      this.markVisible = true;
      this.markColor = color;
      Predator.setShielded(true);
   }

   /**
    * Four concentric ellipses, 82 by 22 down to 32 by 8 px, centred on the mark 49 px lower on
    * screen. The colour indices start one apart and all advance each call, so every ring steps
    * through the row's four colours.
    */
   public final void drawMark(Graphics g) {
      if (this.markVisible) {
         int outerShade = ++this.animStep & 3;
         int secondShade = this.animStep + 1 & 3;
         int thirdShade = this.animStep + 2 & 3;
         int innerShade = this.animStep + 3 & 3;
         g.setColor(colorPalettes[this.markColor][outerShade]);
         g.fillArc((this.markX - this.level.cameraX >> 10) - 41, (this.markY - this.level.cameraY >> 10) - 11 + 49, 82, 22, 0, 360);
         g.setColor(colorPalettes[this.markColor][secondShade]);
         g.fillArc((this.markX - this.level.cameraX >> 10) - 36, (this.markY - this.level.cameraY >> 10) - 9 + 49, 72, 18, 0, 360);
         g.setColor(colorPalettes[this.markColor][thirdShade]);
         g.fillArc((this.markX - this.level.cameraX >> 10) - 29, (this.markY - this.level.cameraY >> 10) - 6 + 49, 58, 12, 0, 360);
         g.setColor(colorPalettes[this.markColor][innerShade]);
         g.fillArc((this.markX - this.level.cameraX >> 10) - 16, (this.markY - this.level.cameraY >> 10) - 4 + 49, 32, 8, 0, 360);
         // The mark shows for a single draw unless setMark runs again.
         this.markVisible = false;
         Predator.setShielded(false);
      }

   }

   protected final void drawIndicator(Graphics g) {
      if (this.indicatorOn) {
         // Nothing is drawn while the target is within 17 px of the view horizontally and 40 px at
         // the top.
         if (this.isOffscreen(this.posX, this.posY, this.indicatorMarginX, this.indicatorMarginTop)) {
            this.arrowSheet = SpriteSheet.sheets[37];
            // Arrows are placed relative to the hero: a vertical arrow at the hero's screen x, 287
            // px down or 82 px down, and a horizontal arrow at the hero's screen y, at x 207 or
            // 33.
            if (Math.abs(this.posX - hero.posX) <= this.nearRangeX) {
               if (this.posY + this.indicatorOffset > hero.posY) {
                  // The arrow's animation tick is the global frame counter modulo the arrow
                  // frame's tick count.
                  this.arrowSheet.drawFrame(g, hero.posX - this.level.cameraX >> 10, 310 - this.arrowInset, this.bottomArrowFrame, Game.getInstance().frameCounter % this.arrowSheet.frameCounts[this.bottomArrowFrame], 0);
               } else {
                  this.arrowSheet.drawFrame(g, hero.posX - this.level.cameraX >> 10, 59 + this.arrowInset, this.topArrowFrame, Game.getInstance().frameCounter % this.arrowSheet.frameCounts[this.topArrowFrame], 0);
               }
            } else if (Math.abs(this.posY + this.indicatorOffset - hero.posY) <= this.nearRangeY) {
               if (this.posX - hero.posX > 0) {
                  this.arrowSheet.drawFrame(g, 230 - this.arrowInset, hero.posY - this.level.cameraY >> 10, this.rightArrowFrame, Game.getInstance().frameCounter % this.arrowSheet.frameCounts[this.rightArrowFrame], 0);
               } else {
                  this.arrowSheet.drawFrame(g, 10 + this.arrowInset, hero.posY - this.level.cameraY >> 10, this.leftArrowFrame, Game.getInstance().frameCounter % this.arrowSheet.frameCounts[this.leftArrowFrame], 0);
               }
            } else {
               // intersect the line to the hero with the screen edges
               int riseY = this.posY + this.indicatorOffset - hero.posY << 10;
               int slope = 0;
               // slope is rise over run scaled by 1024, and intercept uses the same scale. For
               // example, a target 100 px right of and 50 px below the hero gives slope 512. The
               // run is never zero here, because the horizontal gap is over 20 px.
               slope = riseY / (this.posX - hero.posX);
               int intercept = (this.posY + this.indicatorOffset << 10) - slope * this.posX;
               // The left crossing is tested 10 px inside the camera, the right at 230 px, the top
               // at 59 px and the bottom at 310 px. The first crossing that is on screen and lies
               // on the target's side gets the arrow.
               int crossX = this.level.cameraX + 10240;
               int crossY = slope * crossX + intercept >> 10;
               int edgeTerm;
               if (this.posX <= hero.posX && !this.isOffscreen(crossX, crossY, 0, 0)) {
                  this.arrowSheet.drawFrame(g, 10 + this.arrowInset, crossY - this.level.cameraY >> 10, this.leftArrowFrame, Game.getInstance().frameCounter % this.arrowSheet.frameCounts[this.leftArrowFrame], 0);
               } else if (this.posX > hero.posX && !this.isOffscreen(edgeTerm = this.level.cameraX + 235520, crossY = slope * edgeTerm + intercept >> 10, 0, 0)) {
                  this.arrowSheet.drawFrame(g, 230 - this.arrowInset, crossY - this.level.cameraY >> 10, this.rightArrowFrame, Game.getInstance().frameCounter % this.arrowSheet.frameCounts[this.rightArrowFrame], 0);
               } else {
                  int topY = this.level.cameraY + 60416;
                  edgeTerm = (topY << 10) - intercept;
                  crossX = edgeTerm / slope;
                  if (this.posY <= hero.posY && !this.isOffscreen(crossX, topY, 0, 0)) {
                     this.arrowSheet.drawFrame(g, crossX - this.level.cameraX >> 10, 59 + this.arrowInset, this.topArrowFrame, Game.getInstance().frameCounter % this.arrowSheet.frameCounts[this.topArrowFrame], 0);
                  } else {
                     int bottomY = this.level.cameraY + 317440;
                     edgeTerm = (bottomY << 10) - intercept;
                     crossX = edgeTerm / slope;
                     if (this.posY > hero.posY && !this.isOffscreen(crossX, bottomY, 0, 0)) {
                        this.arrowSheet.drawFrame(g, crossX - this.level.cameraX >> 10, 310 - this.arrowInset, this.bottomArrowFrame, Game.getInstance().frameCounter % this.arrowSheet.frameCounts[this.bottomArrowFrame], 0);
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * marginX widens the horizontal bounds and marginTop the top bound, both in pixels. The bottom bound is
    * always 320 px below the camera, and the top test uses the position shifted by velY.
    */
   private boolean isOffscreen(int x, int y, int marginX, int marginTop) {
      // 327680 is 320 px. With a 17 px margin, x counts as visible only strictly between 17 px
      // left of the camera and 257 px right of it.
      return x <= this.level.cameraX - (marginX << 10) || x >= this.level.cameraX + (marginX + 240 << 10) || y + this.velY <= this.level.cameraY - (marginTop << 10) || y >= this.level.cameraY + 327680;
   }

   /**
    * Only offsetY, the vertical offset of the aimed point, is used. The margins are always 17 px
    * horizontally and 40 px vertically.
    */
   public final void startIndicator(boolean enabled, int marginX, int marginTop, int offsetY) {
      this.indicatorOn = true;
      this.indicatorMarginX = 17;
      this.indicatorMarginTop = 40;
      this.indicatorOffset = offsetY;
   }

   /**
    * Mode 0 counts up from 0 and mode 1 down from 30. Any other mode keeps the old level, and
    * drawFade then does nothing for it.
    */
   public final void setFadeMode(int mode) {
      this.fadeMode = mode;
      this.fading = true;
      this.fadeDone = false;
      switch (mode) {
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

   /**
    * Each call advances one step and draws one strip frame, so a fade takes 30 calls. Mode 0
    * clears fading when it finishes, mode 1 only sets fadeDone. The drawing always uses this
    * actor's own sheet.
    */
   public final void drawFade(Graphics g, int x, int y, int anim, int frame, int palette, int clipLeft, int clipTop, int clipRight, int clipBottom) {
      switch (this.fadeMode) {
         case 0:
            if (this.fadeLevel < 30) {
               ++this.fadeLevel;
               this.drawStrip(g, this.fadeLevel, this.fadeMax, 0, this.sheet, anim, frame, palette, x, y, clipLeft, clipTop, clipRight, clipBottom, 5);
            }

            if (this.fadeLevel == 30) {
               this.fadeDone = true;
               this.fading = false;
            }
            break;
         case 1:
            if (this.fadeLevel > 0) {
               --this.fadeLevel;
               this.drawStrip(g, this.fadeLevel, this.fadeMax, 0, this.sheet, anim, frame, palette, x, y, clipLeft, clipTop, clipRight, clipBottom, 5);
            }

            if (this.fadeLevel == 0) {
               this.fadeDone = true;
            }
      }

   }

   /**
    * Redraws the region row by row, width scaled by fadeStep/fadeSteps and centred. Each row is shifted
    * sideways along a cosine whose size shrinks as fadeStep nears fadeSteps. For example, a width of 100 at
    * level 15 of 30 gives a 50 px strip and an amplitude of 100 * 15 / 120 = 12. The height must
    * not be zero, because it divides 1800.
    */
   private void drawStrip(Graphics g, int fadeStep, int fadeSteps, int ignored, SpriteSheet sheet, int anim, int frame, int palette, int x, int y, int clipLeft, int clipTop, int clipRight, int clipBottom, int ignoredLast) {
      // The strip widens with fadeStep while the wave amplitude shrinks to zero at fadeSteps.
      int width = clipRight - clipLeft;
      int height = clipBottom - clipTop;
      int halfWidth = width / 2;
      int stripWidth = width * fadeStep / fadeSteps;
      int amplitude = width * (fadeSteps - fadeStep) / (fadeSteps << 2);
      // The phase starts at fadeStep/fadeSteps of a full turn and advances 1800/height degrees per
      // row, about five cycles over the height; for example, a height of 60 gives 30 degrees per
      // row. Integer division makes the step 0 for heights above 1800.
      int angle = fadeStep * 360 / fadeSteps;
      int angleStep = 1800 / height;

      // draws one scaled row per line, shifted sideways by a cosine wave
      for(int row = 0; row < height; ++row) {
         int shift = amplitude * RenderUtil.cosine(angle);
         // The shift of 10 treats the cosine result as scaled by 1024.
         shift >>= 10;
         // The clip is one row high and stripWidth wide, centred in the region and moved by the
         // same shift as the draw position.
         sheet.drawClipped(g, x + shift, y, anim, frame, palette, x + clipLeft + halfWidth - stripWidth / 2 + shift, y + clipTop + row, x + clipLeft + halfWidth - stripWidth / 2 + shift + stripWidth, y + clipTop + row + 1);
         angle += angleStep;
      }

   }
}
