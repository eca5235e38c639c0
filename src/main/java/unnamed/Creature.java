/*
 * Drives a family of level objects that share one Actor subclass and pick their behaviour by the
 * numeric `type`: homing creatures, creatures that fly to a point, collectable items, signs, an
 * inn, a shop marker and scrolling text. init reads type-specific bytes from index 7 of the spawn
 * data, and clearState resets per-type fields. update then advances a per-type state machine kept
 * in `phase` once per tick, and updateMotion applies the velocities and calls clampPosition for
 * item physics. Fields such as phase, mode and timer are reused with a different meaning by each
 * type. Positions and speeds are fixed-point with 10 fractional bits: `>> 10` gives pixels, and
 * 1024 is one pixel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The fields below are shared by all behaviours. Most are read by only one or two types, so a
 * change to a field's meaning must be checked against every `type` case that touches it.
 */
public final class Creature extends Actor {
    /**
     * For types 30/32 only mode 1 runs the state machine. For types 68/70/71, mode 0 is a dropped
     * item and any other value is the orbiting effect set by spawnOrbit. Type 33 ignores every
     * mode except 0 and 1.
     */
    private int mode;
    /**
     * Level passed to inventory.addItems when the item is collected.
     */
    private int itemLevel;
    /**
     * Type 53 destination; the data byte is shifted by 14, so each unit is 16 pixels.
     */
    private int targetX;
    private int targetY;
    /**
     * Extra pixel drop for the marker drawn over type 43/84 signs.
     */
    private int yOffset;
    /**
     * Horizontal pixel offset of the marker drawn for type 81, chosen in init from frameIndex and
     * facing.
     */
    private int xOffset;
    /**
     * Arc radius in pixels for type 39; arcCenterX uses it shifted by 10 so the centre lies 50
     * pixels from the start position.
     */
    private int radius = 50;
    /**
     * Arc progress for type 39. It grows by angleStep each tick from 0, so with a step of 10 it
     * reaches 50 on the fifth tick and the arc ends.
     */
    private int angle;
    private int angleStep = 10;
    /**
     * Set as a side effect of isTargetLeft, and read in the arc phase to mirror the X motion.
     */
    private boolean facingLeft;
    /**
     * True when the creature was rising as the arc began, which bends the arc upward instead of
     * downward.
     */
    private boolean flipY;
    private int scoreValue;
    private int arcCenterX;
    private int arcCenterY;
    /**
     * Offset from the hero captured on contact; phase 3 of type 39 subtracts it each tick so the
     * creature stays stuck to the hero.
     */
    private int relDx;
    private int relDy;
    /**
     * Cap on the per-tick speed along the longer axis in aimAtTarget: 30720 is 30 pixels per tick.
     */
    private static int maxSpeed = 30720;
    private static int defaultTimer = 15;
    private int itemId;
    /**
     * Set only for items placed from level data with an item id. When set, collecting the item
     * writes its stage and slot into GameScene.chestFlags.
     */
    private boolean recordPending;
    /**
     * Orbit radius; spawnOrbit sets 40, and the closing phase removes 10 per tick, reaching
     * exactly 0 after 4 ticks.
     */
    private int orbitRadius;
    /**
     * Frame id remembered by setAction and re-applied with the new flip bits when type 30/32 turns
     * around.
     */
    private int actionId;
    /**
     * Velocities captured by setAction; the turn in phase 3 of type 30/32 launches with both
     * negated.
     */
    private int savedVx;
    private int savedVy;
    private int orbitAngle;
    private int waitTimer;
    /**
     * Remaining ticks of the straight flight of type 53, computed once from the distance to
     * targetX.
     */
    private int stepsLeft = 0;
    /**
     * Type 53 horizontal speed from data byte 9 shifted by 10, so one pixel per tick per unit; 0
     * selects the default of 10 pixels per tick.
     */
    private int speedSetting;
    /**
     * Type 53 wait before flying, passed to setLife; a negative byte skips that call.
     */
    private int startDelay = 0;
    /**
     * Sign text index; -1 marks a sign that never hands a message to the hero.
     */
    private int messageIndex;
    /**
     * Sign state from data byte 7. Only value 1 makes the sign react to the hero and draw its
     * marker; it also picks drawLayer in init.
     */
    private int stage;
    private String scrollText;
    /**
     * Package-visible countdown or counter whose meaning depends on type; paintSprite also
     * increments it for the scrolling text.
     */
    int timer;
    private int phase;
    /**
     * Number of characters shown on the last paint; -1 means the line cache must be rebuilt from
     * scratch.
     */
    private int lastScrollPos;
    /**
     * Cached five-character slices of scrollText, so unchanged lines are not re-cut each paint.
     */
    private String[] scrollLines;

    public Creature(int id, SpriteSheet sprite) {
        super(id, sprite);
    }

    public final void clearState() {
        super.clearState();
        // Type 74 only sets drawLayer; every reset also clears the pending record flag and marks
        // the scroll text as not yet laid out.
        if (type == 74) {
            drawLayer = -2;
        } else if (type == 81) {
            this.phase = 0;
        } else if (type == 75) {
            this.phase = 0;
            this.timer = 0;
        } else if (type == 43 || type == 84) {
            this.phase = 0;
        } else if (type == 71 || type == 70 || type == 68) {
            // Items spawn effect 37 10 pixels right of and 20 pixels above their position on every
            // reset. launchPickup makes the same call with 3 in place of 5.
            this.spawnEffect(37, this.itemId, 54, this.posX + 10240, this.posY - 20480, 54, 5, false);
            this.phase = 0;
            this.mode = 0;
        } else if (type == 33) {
            // Mode 2 leaves type 33 inert in update until setAction sets mode 0 or 1.
            this.mode = 2;
        }
        this.recordPending = false;
        this.lastScrollPos = -1;
    }

    public final boolean init(byte[] data) {
        // The base class consumes the common leading bytes; each branch below reads only its own
        // bytes from index 7 on.
        super.init(data);
        if (type == 53) {
            this.targetX = data[7] << 14;
            this.targetY = data[8] << 14;
            this.speedSetting = data[9] << 10;
            // data[10] is a signed byte, so values above 127 arrive negative and skip setLife in
            // update.
            this.startDelay = data[10];
            this.stepsLeft = 0;
            this.phase = 0;
        } else if (type == 71 || type == 70 || type == 68) {
            // Items spawned with seven bytes or fewer keep itemId 0 and recordPending false, so
            // their collection is never recorded.
            if (data.length > 7) {
                this.itemId = data[7];
                this.recordPending = true;
                // itemLevel is taken from the current stage here, but launchPickup can overwrite
                // it with its own argument later.
                this.itemLevel = GameScene.stage;
                // already collected on this stage
                for (int i = 0; i < GameScene.chestFlags.length / 2; i++) {
                    // A pickup whose stage and slot pair is already stored is removed at once, so
                    // it can't be collected twice.
                    if ((byte) GameScene.stage == GameScene.chestFlags[i * 2] && (byte) this.slot == GameScene.chestFlags[i * 2 + 1]) {
                        this.releaseSlot();
                        // The item is released but init still reports success.
                        return true;
                    }
                }
                return true;
            }
        } else if (type == 51) {
            // On stage 109 with a spawn tile past 30, this object starts at the fixed X 686080,
            // which is 670 pixels, showing frame 0.
            if (GameScene.stage == 109 && GameScene.spawnTileX > 30) {
                this.posX = 686080;
                this.setFrame(0);
            }
        } else if (type == 43 || type == 84) {
            this.messageIndex = -1;
            if (data.length > 7) {
                // Only these frames of the sign sheets move the marker down, by 25 or 22 pixels.
                if (this.type == 43 && this.frameIndex < 2) {
                    this.yOffset = 25;
                } else if (this.type == 84 && this.frameIndex == 8) {
                    this.yOffset = 22;
                }
                this.stage = data[7];
                this.messageIndex = data[8];
            }
            // stage below 2 gives drawLayer -1, stage 2 gives 1, and any other value leaves
            // drawLayer unchanged.
            if (this.stage < 2) {
                this.drawLayer = -1;
            } else if (this.stage == 2) {
                this.drawLayer = 1;
            }
        } else if (type == 81) {
            // The top flag bit forces facing to Integer.MIN_VALUE before xOffset is chosen.
            if ((frameFlags & 0x80000000) != 0) {
                facing = Integer.MIN_VALUE;
            }
            // The marker's X offset depends on frameIndex and facing; for frameIndex 0, a facing of
            // Integer.MIN_VALUE falls through to the offset of 20 at the end.
            if (frameIndex == 0) {
                if (facing != Integer.MIN_VALUE) {
                    xOffset = -20;
                    return true;
                }
            } else if (frameIndex == 1) {
                if (facing == Integer.MIN_VALUE) {
                    xOffset = 50;
                    return true;
                }
                xOffset = -50;
                return true;
            } else if (facing == Integer.MIN_VALUE) {
                xOffset = -20;
                return true;
            }
            // Reached for frameIndex 0 with a facing of Integer.MIN_VALUE, and for frameIndex 2 or
            // more without it.
            this.xOffset = 20;
        }
        return true;
    }

    /**
     * Called once per tick. Each branch makes at most one phase change and then returns, so a
     * multi-step sequence unfolds over successive ticks.
     */
    public final void update() {
        switch (type) {
            case 30:
            case 32:
                if (mode == 1) {
                    switch (this.phase) {
                        case 0:
                            // Post-decrement: with bounces at 2 the creature stops on the third
                            // tick (2, 1, then 0 matches). After that the phase change stops
                            // further decrements.
                            if (this.bounces-- == 0) {
                                this.verticalSpeed = 0;
                                this.nextVelX = 0;
                                this.phase = 1;
                                return;
                            }
                            break;
                        case 1:
                            // `&` binds tighter than `|`, so this is frame 1 combined with only
                            // the top four flip bits of facing.
                            this.setFrame(1 | this.facing & 0xf0000000);
                            this.phase = 2;
                            return;
                        case 2:
                            if (this.isAnimDone()) {
                                // Pinning animTick to the last frame of the sequence holds the
                                // animation on its final pose.
                                this.animTick = this.sheet.frameCounts[this.frameIndex] - 1;
                                this.phase = 3;
                                return;
                            } else if (this.animTick == 5) {
                                // The sparks fire on the one tick the animation sits at its sixth
                                // frame.
                                this.spawnSparks();
                                return;
                            } else {
                                return;
                            }
                        case 3:
                            this.animTick = this.sheet.frameCounts[this.frameIndex] - 1;
                            // Counts down while the last frame is held; with the value 15 from
                            // start, the turn happens on the sixteenth tick of this phase.
                            if (this.timer-- == 0) {
                                if (this.facing == Integer.MIN_VALUE) {
                                    this.facing = 0;
                                } else {
                                    this.facing = Integer.MIN_VALUE;
                                }
                                // facing switches between 0 and Integer.MIN_VALUE; only the
                                // top four bits are ORed into the state, so the creature turns
                                // around.
                                this.setFrame(this.actionId | this.facing & 0xf0000000);
                                // Phase 4 then lasts six more ticks (5 down to 0) before the slot
                                // is released.
                                this.timer = 5;
                                // Flies back along the opposite of the velocity captured in
                                // setAction.
                                this.nextVelX = -this.savedVx;
                                this.verticalSpeed = -this.savedVy;
                                this.phase = 4;
                                return;
                            }
                            break;
                        case 4:
                            if (this.timer-- == 0) {
                                this.releaseSlot();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                break;
            case 33:
                // Modes other than 0 and 1, such as the 2 set by clearState, do nothing at all
                // here.
                if (mode != 0 && mode != 1) {
                    return;
                } else {
                    switch (this.phase) {
                        case 0:
                            if (this.mode == 0) {
                                if (this.bounces-- == 0) {
                                    this.verticalSpeed = 0;
                                    this.nextVelX = 0;
                                    this.phase = 2;
                                    // Post-decrement of 3 gives a four-tick pause before the
                                    // attack frame.
                                    this.waitTimer = 3;
                                    return;
                                }
                                return;
                            } else if (this.mode == 1 && this.isAnimDone()) {
                                this.releaseSlot();
                                return;
                            } else {
                                return;
                            }
                        case 2:
                            if (this.waitTimer-- == 0) {
                                this.setFrame(2 | this.facing & 0xf0000000);
                                this.phase = 3;
                                return;
                            }
                            return;
                        case 3:
                            if (this.isAnimDone()) {
                                this.animTick = this.sheet.frameCounts[this.frameIndex] - 1;
                                if (this.timer-- == 0) {
                                    this.releaseSlot();
                                    return;
                                }
                                return;
                            } else if (this.animTick == 4) {
                                // Spawns another type-33 object at destX/destY, facing the same
                                // way, on the tick the animation is at its fifth frame.
                                this.spawnByType(33, this.destX, this.destY, this.facing, -1);
                                return;
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                }
            case 39:
                switch (this.phase) {
                    case 0:
                        // Post-decrement with `<= 0`, so a timer of 15 from start waits 16 ticks,
                        // and a negative timer fires at once.
                        if (this.timer-- <= 0) {
                            // towardPlayer is 1 when the creature is already moving toward the
                            // player, which skips the arc and goes straight to homing.
                            int towardPlayer = this.isTargetLeft() ? this.nextVelX < 0 ? 1 : 0 : this.nextVelX > 0 ? 1 : 0;
                            if (towardPlayer != 0) {
                                this.phase = 2;
                                return;
                            }
                            this.phase = 1;
                            if (this.isTargetLeft()) {
                                // The arc centre sits one radius horizontally toward the hero at
                                // the current height, so the creature swings out before homing.
                                this.arcCenterX = this.posX - (this.radius << 10);
                            } else {
                                this.arcCenterX = this.posX + (this.radius << 10);
                            }
                            if (this.verticalSpeed < 0) {
                                this.flipY = true;
                            } else {
                                this.flipY = false;
                            }
                            this.arcCenterY = this.posY;
                            this.angle = 0;
                            return;
                        }
                        return;
                    case 1:
                        this.angle += this.angleStep;
                        if (this.facingLeft) {
                            this.posX = this.arcCenterX + this.radius * RenderUtil.cosine(this.angle);
                        } else {
                            this.posX = this.arcCenterX - this.radius * RenderUtil.cosine(this.angle);
                        }
                        if (this.flipY) {
                            this.posY = this.arcCenterY - this.radius * RenderUtil.sine(this.angle);
                        } else {
                            this.posY = this.arcCenterY + this.radius * RenderUtil.sine(this.angle);
                        }
                        // With angleStep 10 the test first passes at 50, after five arc ticks.
                        if (this.angle >= 45) {
                            this.phase = 2;
                            // Aims immediately, so the first homing tick already moves toward the
                            // hero.
                            this.aimAtTarget();
                            return;
                        }
                        return;
                    case 2:
                        this.aimAtTarget();
                        // Phase 2 re-aims every tick, so the creature follows a moving hero until
                        // the boxes overlap.
                        if (this.hitsBox(this.getHero(), 0)) {
                            this.phase = 3;
                            // Top bit mirrors the catch frame for leftward travel, and the next
                            // bit flips it for upward travel, matching the direction of approach.
                            int flipFlags = 0;
                            if (this.nextVelX < 0) {
                                flipFlags = 0x80000000;
                            }
                            if (this.verticalSpeed < 0) {
                                flipFlags |= 0x40000000;
                            }
                            this.setFrame(1 | flipFlags);
                            this.relDx = this.getHero().posX - this.posX;
                            this.relDy = this.getHero().posY - this.posY;
                            this.nextVelX = 0;
                            this.verticalSpeed = 0;
                            return;
                        }
                        return;
                    case 3:
                        // activate sets mode 1, which plays the catch frame in place without
                        // following the hero.
                        if (this.mode == 0) {
                            this.posX = this.getHero().posX - this.relDx;
                            this.posY = this.getHero().posY + ((this.getHero().hitBottom - this.getHero().hitTop) / 2 >> 10) - this.relDy;
                        }
                        if (this.isAnimDone()) {
                            this.releaseSlot();
                            // releaseSlot() runs before the score call, so scoreValue is read after the
                            // creature has been removed.
                            Actor.hero.addScore(this.scoreValue);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 43:
            case 84:
                switch (this.phase) {
                    case 0:
                        // The sign arms only when the hero overlaps it, it has a message, and its
                        // stage is 1.
                        if (!this.hitsBox(Actor.hero, 0) || this.messageIndex < 0 || this.stage != 1) {
                            return;
                        }
                        // The message index is set once on entry; phase 1 re-asserts the zone and
                        // combo every tick the hero stays inside.
                        Actor.hero.setSignIndex(this.messageIndex);
                        Actor.hero.enterSignZone();
                        Actor.hero.setCombo(5, -1, -1, -1);
                        this.phase = 1;
                        return;
                    case 1:
                        if (this.hitsBox(Actor.hero, 0)) {
                            Actor.hero.enterSignZone();
                            Actor.hero.setCombo(5, -1, -1, -1);
                            return;
                        }
                        // Leaving the box clears the zone and pending combo and returns to phase
                        // 0, so walking back in re-arms the sign.
                        Actor.hero.clearZone();
                        Actor.hero.hasPendingCombo = false;
                        this.phase = 0;
                        return;
                    default:
                        return;
                }
            case 49:
                // A touch plate: frame 1 plays once on contact, then the plate rests on frame 0
                // until the hero leaves, and only then can it trigger again.
                switch (this.phase) {
                    case 0:
                        if (this.hitsBox(Actor.hero, 0)) {
                            this.phase = 1;
                            this.setFrame(1);
                            return;
                        }
                        return;
                    case 1:
                        if (this.isAnimDone()) {
                            this.setFrame(0);
                            this.phase = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (!this.hitsBox(Actor.hero, 0)) {
                            this.phase = 0;
                            this.setFrame(0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 51:
                // Only objects whose low 16 flag bits are zero act as this carrier.
                if ((frameFlags & 0xffff) == 0) {
                    if (GameScene.stage == 109 && this.hitsBox(Actor.hero, 0)) {
                        // While the hero overlaps, this runs every tick: the hero is stopped
                        // vertically, deactivated, and moved at the same 4-pixel-per-tick speed as
                        // the carrier in the hero's facing direction.
                        Actor.hero.velY = 0;
                        Actor.hero.verticalSpeed = 0;
                        if (Actor.hero.facing == Integer.MIN_VALUE) {
                            Actor.hero.setActive(false);
                            this.nextVelX = -4096;
                            Actor.hero.nextVelX = -4096;
                            return;
                        }
                        Actor.hero.setActive(false);
                        this.nextVelX = 4096;
                        Actor.hero.nextVelX = 4096;
                        return;
                    }
                    return;
                }
                return;
            case 53:
                switch (this.phase) {
                    case 0:
                        if (this.startDelay >= 0) {
                            // The life set here is what expired() checks in phase 1.
                            this.setLife(this.startDelay);
                        }
                        this.phase = 1;
                        return;
                    case 1:
                        if (this.expired()) {
                            // A non-zero speed also guarantees the division below never divides by
                            // zero.
                            if (this.speedSetting != 0) {
                                this.nextVelX = this.speedSetting;
                            } else {
                                this.nextVelX = 10240;
                            }
                            // stepsLeft is computed as a whole number of steps toward targetX; an
                            // actor already within one step of targetX takes one step.
                            this.stepsLeft = (this.targetX - this.posX) / this.nextVelX;
                            if (this.stepsLeft == 0) {
                                this.stepsLeft = 1;
                            }
                            // The vertical speed is chosen so that targetY is reached after the
                            // same number of steps; with dy = 20480 and 4 steps, verticalSpeed is 5120.
                            this.verticalSpeed = (this.targetY - this.posY) / this.stepsLeft;
                            this.phase = 2;
                            return;
                        }
                        return;
                    case 2:
                        // Pre-decrement: 5 steps release the object on the fifth tick of this
                        // phase.
                        if (--this.stepsLeft <= 0) {
                            this.releaseSlot();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 68:
            case 70:
            case 71:
                if (mode == 0) {
                    switch (this.phase) {
                        case 0:
                            // Phase 1 is handled in clampPosition, which runs the fall and the
                            // pickup check until the item lands and moves to phase 2.
                            this.phase = 1;
                            return;
                        case 1:
                            return;
                        case 2:
                            // verticalSpeed flips sign every two ticks, so the item bobs up and
                            // down by one pixel per tick while it waits to be picked up.
                            if (Game.getInstance().frameCounter % 4 < 2) {
                                this.verticalSpeed = -1024;
                            } else {
                                this.verticalSpeed = 1024;
                            }
                            // Landed items keep testing for the hero every tick; interact may
                            // release them or move them to phase 4.
                            this.interact(this.itemId);
                            return;
                        case 4:
                            // Phase 4 is set by interact when reserveOverflowKind reports an
                            // overflow; the item then shows a card pickup and is removed.
                            Actor.hero.showCardPickup(this.itemId, this.posX, this.posY);
                            this.releaseSlot();
                            if (this.recordPending) {
                                // remember the pickup in the first free slot
                                for (int i = 0; i < GameScene.chestFlags.length / 2; i++) {
                                    if (GameScene.chestFlags[i * 2] == 0) {
                                        GameScene.chestFlags[i * 2] = (byte) GameScene.stage;
                                        GameScene.chestFlags[(i * 2) + 1] = (byte) this.slot;
                                        return;
                                    }
                                }
                                // When every slot pair is taken, the pickup is removed without
                                // being recorded.
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } else {
                    switch (this.phase) {
                        case 0:
                            // spawnOrbit sets timer to 17, so the effect hovers 18 ticks before
                            // orbiting.
                            if (this.timer-- == 0) {
                                // The orbit then lasts 13 ticks, each adding 40 to orbitAngle.
                                this.timer = 12;
                                this.phase = 1;
                                return;
                            }
                            return;
                        case 1:
                            this.orbitAngle += 40;
                            // The orbit centre is 10 pixels left of and 30 pixels above the hero,
                            // recomputed each tick so it follows the hero.
                            this.posX = (Actor.hero.posX - 10240) - (this.orbitRadius * RenderUtil.sine(this.orbitAngle));
                            this.posY = (Actor.hero.posY - 30720) - (this.orbitRadius * RenderUtil.cosine(this.orbitAngle));
                            if (this.timer-- == 0) {
                                this.phase = 3;
                                this.timer = 5;
                                return;
                            }
                            return;
                        case 3:
                            this.orbitRadius -= 10;
                            this.posX = (Actor.hero.posX - 10240) - (this.orbitRadius * RenderUtil.sine(this.orbitAngle));
                            this.posY = (Actor.hero.posY - 30720) - (this.orbitRadius * RenderUtil.cosine(this.orbitAngle));
                            // Exact equality works because the radius starts at 40 and falls by 10
                            // per tick.
                            if (this.orbitRadius == 0) {
                                this.releaseSlot();
                                // The burst appears 5 pixels right of and 40 pixels above the hero
                                // once the orbit collapses.
                                this.spawnBurst(Actor.hero.posX + 5120, Actor.hero.posY - 40960, 1, true);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            case 75:
                switch (this.phase) {
                    case 0:
                        // Pre-decrement, so from the 0 that clearState sets it goes negative and
                        // this branch stays idle. It fires only after phase 1 sets a positive
                        // count, then holds frame 0 on its last pose.
                        if (--this.timer == 0) {
                            this.setFrame(0);
                            this.animTick = this.sheet.frameCounts[this.frameIndex] - 1;
                        }
                        if (this.hitsBox(Actor.hero, 0) && Actor.hero.onGround) {
                            Actor.hero.enterInnZone();
                            Actor.hero.setCombo(5, -1, -1, -1);
                            this.phase = 1;
                            return;
                        }
                        return;
                    case 1:
                        // engine.finished marks the end of the inn interaction. It is cleared here
                        // so the next visit starts fresh.
                        if (!this.engine.finished) {
                            if (this.hitsBox(Actor.hero, 0) && Actor.hero.onGround) {
                                Actor.hero.enterInnZone();
                                Actor.hero.setCombo(5, -1, -1, -1);
                                return;
                            }
                            Actor.hero.clearZone();
                            Actor.hero.hasPendingCombo = false;
                            this.setFrame(0);
                            this.phase = 0;
                            return;
                        }
                        this.phase = 0;
                        Actor.hero.clearZone();
                        Actor.hero.hasPendingCombo = false;
                        this.engine.finished = false;
                        this.setFrame(1);
                        // Example: a 4-frame sequence gives 12 ticks on frame 1 before phase 0
                        // switches back to frame 0.
                        this.timer = this.sheet.frameCounts[this.frameIndex] * 3;
                        return;
                    case 2:
                        if (this.isAnimDone()) {
                            this.setFrame(2);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 81:
                switch (this.phase) {
                    case 0:
                        // The shop needs the hero to be standing on the ground; the combo is set
                        // only on entry, and phase 1 just keeps the zone active.
                        if (this.hitsBox(Actor.hero, 0) && Actor.hero.onGround) {
                            this.phase = 1;
                            Actor.hero.setCombo(5, -1, -1, -1);
                            Actor.hero.enterShopZone();
                            return;
                        }
                        return;
                    case 1:
                        if (this.hitsBox(Actor.hero, 0) && Actor.hero.onGround) {
                            Actor.hero.enterShopZone();
                            return;
                        }
                        this.phase = 0;
                        Actor.hero.clearZone();
                        Actor.hero.hasPendingCombo = false;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Resets the homing sequence of type 39. The index argument is not used.
     */
    public final void start(int index) {
        this.phase = 0;
        this.timer = defaultTimer;
        this.scoreValue = 1;
        // The starting speed on each axis is randomJitter(4, 5) shifted left by 10, which gives
        // 5120, -4096 or -5120.
        this.nextVelX = RenderUtil.randomJitter(4, 5) << 10;
        this.verticalSpeed = RenderUtil.randomJitter(4, 5) << 10;
    }

    /**
     * Jumps straight to the caught state of type 39. Mode 1 keeps it from following the hero, so
     * it disappears once frame 1 finishes.
     */
    public final void activate() {
        this.phase = 3;
        this.setFrame(1);
        this.mode = 1;
        this.scoreValue = 1;
    }

    /**
     * Sets a velocity that reaches the hero's centre in a whole number of ticks. The longer axis
     * moves at up to maxSpeed, and the shorter axis is divided over the same tick count. Example:
     * dx 92160 and dy 20480 give 3 ticks, nextVelX 30720 and verticalSpeed 6826.
     */
    private void aimAtTarget() {
        int dx = this.getHero().posX - this.posX;
        // Half the target's hit box height, a pixel count, is shifted right by 10 before it is
        // added to the fixed-point Y, so it moves the aim by less than a pixel.
        int dy = this.getHero().posY + ((this.getHero().hitBottom - this.getHero().hitTop) / 2 >> 10) - this.posY;
        int steps;
        int speed;
        if (Math.abs(dx) > Math.abs(dy)) {
            // Ceiling division: a remainder adds one more tick.
            steps = Math.abs(dx) / maxSpeed + (Math.abs(dx) % maxSpeed > 0 ? 1 : 0);
            // At one tick or fewer the full distance is covered in a single move, so the creature
            // lands exactly on the target.
            if (steps <= 1) {
                speed = dx;
            } else {
                speed = dx > 0 ? maxSpeed : -maxSpeed;
            }
            this.nextVelX = speed;
            // steps is 0 only when both distances are 0, and then the other axis speed is left
            // unchanged.
            if (steps != 0) {
                this.verticalSpeed = dy / steps;
            }
        } else {
            steps = Math.abs(dy) / maxSpeed + (Math.abs(dy) % maxSpeed > 0 ? 1 : 0);
            if (steps <= 1) {
                speed = dy;
            } else {
                speed = dy > 0 ? maxSpeed : -maxSpeed;
            }
            this.verticalSpeed = speed;
            if (steps != 0) {
                this.nextVelX = dx / steps;
            }
        }
    }

    /**
     * An equal X counts as right. The facingLeft side effect is what the arc phase reads.
     */
    private boolean isTargetLeft() {
        if (Actor.hero.posX < this.posX) {
            this.facingLeft = true;
            return true;
        }
        this.facingLeft = false;
        return false;
    }

    /**
     * Pops the item upward at 18 pixels per tick. While it rises, clampPosition adds 3072 per tick
     * on top of gravity, so it stops within six ticks. The level given here replaces the one init
     * took from the stage.
     */
    public final void launchPickup(int itemId, int itemLevel) {
        this.itemId = itemId;
        this.nextVelX = 0;
        this.verticalSpeed = -18432;
        this.itemLevel = itemLevel;
        this.spawnEffect(37, this.itemId, 54, this.posX + 10240, this.posY - 20480, 54, 3, false);
    }

    /**
     * Places one orbiting effect around the hero; indices 0 to 4 give start angles 90, 162, 234,
     * 306 and 378. Mode 1 sends it through the orbit branch of update instead of the item branch.
     */
    public final void spawnOrbit(int index) {
        this.orbitAngle = 90 + (index * 72);
        this.orbitRadius = 40;
        this.posX = (Actor.hero.posX - 10240) - (this.orbitRadius * RenderUtil.cosine(this.orbitAngle));
        this.posY = (Actor.hero.posY - 30720) - (this.orbitRadius * RenderUtil.sine(this.orbitAngle));
        this.spawnEffect(39, 0, 54, this.posX + 10240, this.posY - 20480, 54, 3, false);
        this.mode = 1;
        this.timer = 17;
    }

    /**
     * Phase 2 is the homing phase for type 39. Other types also use phase 2 for their own states.
     */
    public final boolean isAttacking() {
        return this.phase == 2;
    }

    /**
     * Runs while the item is falling or resting. It does nothing unless the hero overlaps the
     * item.
     */
    private void interact(int item) {
        if (!this.hitsBox(Actor.hero, 0)) {
            return;
        }
        // A full inventory leaves the item in place with a message, so the check repeats on later
        // ticks while the hero stays on it.
        if (!Actor.hero.inventory.canAddItems(item, 1)) {
            level.showMessage(Actor.hero.inventory.describeItem(item), 10, 16624725, 16624725, false);
            return;
        }
        SkillInfo card = Inventory.findItemDef(item);
        // Special items get message 116 and an event; ordinary ones fall through to the overflow
        // check and then the built message.
        if (card.isSpecial()) {
            int messageId = level.showMessage(MenuScreen.messages[116], 10, 16624725, 16624725, false);
            Actor.hero.triggerEvent(1, 14, messageId);
            Actor.hero.inventory.addItems(item, 1, this.itemLevel);
            // The pickup effect is spawned at the item's position before the slot is released.
            this.spawnPooled(4, 54, this.posX, this.posY);
            this.releaseSlot();
            // Records stage and slot in the first free pair, so init removes this item when the
            // stage is loaded again.
            if (this.recordPending) {
                int slot = 0;
                while (slot < GameScene.chestFlags.length / 2) {
                    if (GameScene.chestFlags[slot * 2] == 0) {
                        GameScene.chestFlags[slot * 2] = (byte) GameScene.stage;
                        GameScene.chestFlags[slot * 2 + 1] = (byte) this.slot;
                        break;
                    }
                    ++slot;
                }
            }
        } else if (Actor.hero.inventory.reserveOverflowKind(item, 1) != 0) {
            this.phase = 4;
        } else {
            // The shared text buffer is emptied first, so leftovers from other screens don't leak
            // into the pickup message.
            MenuScreen.textBuffer.delete(0, MenuScreen.textBuffer.length());
            MenuScreen.textBuffer.append(MenuScreen.messages[117]);
            MenuScreen.textBuffer.append("\u3010");
            MenuScreen.textBuffer.append(card.description);
            MenuScreen.textBuffer.append("\u3011");
            boolean hasDetails;
            // Tiers in this list append the card's formatted details and stay on screen 20 ticks
            // instead of 10. They raise no hero event.
            switch (card.tier) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 41:
                    hasDetails = true;
                    break;
                default:
                    hasDetails = false;
                    break;
            }
            if (hasDetails) {
                MenuScreen.textBuffer.append(",");
                level.showMessage(new StringBuffer().append(MenuScreen.textBuffer.toString()).append(card.formatText(0, 0, false, 1)).toString(), 20,
                        16624725, 16624725, false);
            } else {
                int messageId = level.showMessage(MenuScreen.textBuffer.toString(), 10, 16624725, 16624725, false);
                Actor.hero.triggerEvent(2, 15, messageId);
            }
            Actor.hero.inventory.addItems(item, 1, this.itemLevel);
            this.spawnPooled(4, 54, this.posX, this.posY);
            this.releaseSlot();
            if (this.recordPending) {
                int slot = 0;
                while (slot < GameScene.chestFlags.length / 2) {
                    if (GameScene.chestFlags[slot * 2] == 0) {
                        GameScene.chestFlags[slot * 2] = (byte) GameScene.stage;
                        GameScene.chestFlags[slot * 2 + 1] = (byte) this.slot;
                        break;
                    }
                    ++slot;
                }
            }
        }
    }

    /**
     * Starts the throw sequence of types 30/32 from the creature's current motion. The velocities
     * are saved here so the later turn can reverse them.
     */
    public final void setAction(int actionId, boolean looping) {
        this.phase = 0;
        this.actionId = actionId;
        this.setFrame(actionId | this.facing & 0xf0000000);
        this.savedVx = this.nextVelX;
        this.savedVy = this.verticalSpeed;
        if (looping) {
            this.mode = 1;
        } else {
            this.mode = 0;
        }
    }

    /**
     * The sprite is drawn first, and type-specific overlays are painted on top of it.
     */
    public final void paintSprite(Graphics graphics, int cameraX, int cameraY) {
        super.paintSprite(graphics, cameraX, cameraY);
        switch (this.type) {
            case 43:
            case 84:
                if (this.stage == 1) {
                    SpriteSheet sprite = SpriteSheet.sheets[37];
                    int screenX = (this.posX >> 10) - cameraX;
                    // The marker sits 49 pixels below the object plus yOffset, and cycles through
                    // frame 31 of sheet 37 with the global frame counter.
                    int screenY = (this.posY >> 10) - cameraY + 49 + this.yOffset;
                    int tick = Game.getInstance().frameCounter;
                    sprite.drawFrame(graphics, screenX, screenY, 31, tick % sprite.frameCounts[31], 0);
                }
                // falls through to the scrolling text
            case 51:
                // Text scrolls only while the object is moving and the special exit flag is clear.
                if (this.nextVelX != 0 && GameScene.specialExitFlag == 0) {
                    if (this.scrollText == null) {
                        this.scrollText = MenuScreen.hints[9];
                    }
                    ++this.timer;
                    // One character appears every four paints. Example: a 12-character text with
                    // timer 36 shows 9 characters.
                    int shown = Math.min(this.scrollText.length(), this.timer / 4);
                    if (this.lastScrollPos == -1) {
                        // The line count is the text length divided by 5. A text shorter than 5
                        // characters gives no lines, and the loop below draws nothing.
                        this.scrollLines = new String[this.scrollText.length() / 5];
                    }
                    // For the 9 shown characters of a 12-character text, lastLine is min(1, 1) =
                    // 1, giving the slices 0 to 5 and 5 to 9.
                    int lastLine = Math.min(shown / 5, this.scrollText.length() / 5 - 1);
                    for (int line = 0; line <= lastLine; line++) {
                        // only the last two lines change while the text is revealed
                        if (shown != this.lastScrollPos && (line == lastLine || line == lastLine - 1) || this.lastScrollPos == -1) {
                            this.scrollLines[line] = this.scrollText.substring(line * 5, Math.min(shown, 5 * (line + 1)));
                        }
                        // Each five-character line is placed 25 pixels further right at a fixed y
                        // of 65, unaffected by the camera.
                        this.engine.drawText(graphics, this.scrollLines[line], 25 + line * 25, 65, MenuScreen.charWidth + 1, 16709042, 14305116, 17);
                    }
                    this.lastScrollPos = shown;
                }
                break;
            case 81: {
                SpriteSheet sprite = SpriteSheet.sheets[37];
                // The shop marker uses the same animated frame as the sign marker, shifted
                // horizontally by the xOffset set in init.
                int screenX = (this.posX >> 10) - cameraX + this.xOffset;
                int screenY = (this.posY >> 10) - cameraY + 49;
                int tick = Game.getInstance().frameCounter;
                sprite.drawFrame(graphics, screenX, screenY, 31, tick % sprite.frameCounts[31], 0);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Runs once per tick: the animation advances first, then this tick's movement is taken from
     * the current speeds.
     */
    public final void updateMotion() {
        this.advanceAnim();
        // The speeds from before gravity and clampPosition are what move the creature this tick, so
        // changes made in clampPosition only take effect next tick.
        this.velX = this.nextVelX;
        this.velY = this.verticalSpeed;
        this.verticalSpeed += this.gravity;
        this.clampPosition();
        this.posX += this.velX;
        this.posY += this.velY;
    }

    /**
     * Only dropped items in mode 0 get this physics. Phase 0 only falls, phase 1 also tests for
     * pickup, and later phases return at once.
     */
    public final void clampPosition() {
        switch (this.type) {
            case 71:
            case 70:
            case 68:
                if (this.mode != 0) {
                    return;
                }
                switch (this.phase) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        this.interact(this.itemId);
                        break;
                    }
                    default: {
                        return;
                    }
                }
                if (this.verticalSpeed < 0) {
                    // A ceiling hit stops the rise. Otherwise the rise slows by 3 pixels per tick
                    // on top of gravity.
                    if (this.resolveCeiling()) {
                        this.verticalSpeed = 0;
                        return;
                    } else {
                        this.verticalSpeed += 3072;
                        return;
                    }
                }
                // Falling adds an extra 2 pixels per tick of downward speed each tick.
                this.verticalSpeed += 2048;
                if (!this.isOnGround()) {
                    return;
                }
                // Landing moves the item to phase 2, where update bobs it in place.
                this.phase = 2;
                this.verticalSpeed = 0;
                this.nextVelX = 0;
            default: {
                return;
            }
        }
    }

    /**
     * Tile types 1, 2, 3, 5, 6 and 10 count as solid for creatures.
     */
    protected final boolean isSolidType(int key) {
        return key == 2 || key == 1 || key == 10 || key == 3 || key == 6 || key == 5;
    }
}
