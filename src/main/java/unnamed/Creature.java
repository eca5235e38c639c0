package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Creature extends Actor {
    private int mode;
    private int lane;
    private int targetX;
    private int targetY;
    private int bonus;
    private int xOffset;
    private int radius = 50;
    private int angle;
    private int angleStep = 10;
    private boolean facingLeft;
    private boolean flipY;
    private int soundId;
    private int startX;
    private int startY;
    private int relDx;
    private int relDy;
    private static int maxSpeed = 30720;
    private static int defaultTimer = 15;
    private int itemId;
    private boolean recordPending;
    private int orbitRadius;
    private int actionId;
    private int savedVx;
    private int savedVy;
    private int orbitAngle;
    private int waitTimer;
    private int stepsLeft = 0;
    private int speedSetting;
    private int startPhase = 0;
    private int targetIndex;
    private int stage;
    private String scrollText;
    int timer;
    private int phase;
    private int lastScrollPos;
    private String[] scrollLines;

    public Creature(int id, SpriteSheet sprite) {
        super(id, sprite);
    }

    public final void clearState() {
        super.clearState();
        Creature self = this;
        // Type 74 only sets speedFactor; every reset also clears the pending record flag and marks
        // the scroll text as not yet laid out.
        if (type == 74) {
            speedFactor = -2;
        } else if (type == 81) {
            self.phase = 0;
        } else if (type == 75) {
            self.phase = 0;
            self.timer = 0;
        } else if (type == 43 || type == 84) {
            self.phase = 0;
        } else if (type == 71 || type == 70 || type == 68) {
            // Item-type creatures show an effect 10 pixels right of and 20 pixels above their
            // position when reset.
            self.spawnEffect(37, self.itemId, 54, self.posX + 10240, self.posY - 20480, 54, 5, false);
            self.phase = 0;
            self.mode = 0;
        } else if (type == 33) {
            self.mode = 2;
        }
        self.recordPending = false;
        self.lastScrollPos = -1;
    }

    public final boolean init(byte[] data) {
        super.init(data);
        Creature self = this;
        if (type == 53) {
            // Target coordinates are stored shifted left by 14 and speed by 10; a target byte of 3
            // becomes 49152, which equals 48 pixels, since positions shift right by 10 when drawn.
            self.targetX = data[7] << 14;
            self.targetY = data[8] << 14;
            self.speedSetting = data[9] << 10;
            self.startPhase = data[10];
            self.stepsLeft = 0;
            self.phase = 0;
        } else if (type == 71 || type == 70 || type == 68) {
            // Only data longer than seven bytes carries an item id; shorter records leave itemId
            // untouched and recordPending false.
            if (data.length > 7) {
                self.itemId = data[7];
                self.recordPending = true;
                // The lane is taken from the current stage here, but prepareAttack can overwrite
                // it with its own argument later.
                self.lane = GameScene.stage;
                // already collected on this stage
                for (int i = 0; i < GameScene.chestFlags.length / 2; i++) {
                    // A pickup whose stage and slot pair is already stored is removed at once, so
                    // it can't be collected twice.
                    if ((byte) GameScene.stage == GameScene.chestFlags[i * 2] && (byte) self.slot == GameScene.chestFlags[i * 2 + 1]) {
                        self.releaseSlot();
                        return true;
                    }
                }
                return true;
            }
        } else if (type == 51) {
            if (GameScene.stage == 109 && GameScene.spawnTileX > 30) {
                self.posX = 686080;
                self.setFrame(0);
            }
        } else if (type == 43 || type == 84) {
            self.targetIndex = -1;
            if (data.length > 7) {
                if (self.type == 43 && self.frameIndex < 2) {
                    self.bonus = 25;
                } else if (self.type == 84 && self.frameIndex == 8) {
                    self.bonus = 22;
                }
                self.stage = data[7];
                self.targetIndex = data[8];
            }
            // stage below 2 gives speedFactor -1, stage 2 gives 1, and any other value leaves
            // speedFactor unchanged.
            if (self.stage < 2) {
                self.speedFactor = -1;
            } else if (self.stage == 2) {
                self.speedFactor = 1;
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
            self.xOffset = 20;
        }
        return true;
    }

    public final void update() {
        switch (type) {
            case 30:
            case 32:
                if (mode == 1) {
                    Creature self = this;
                    switch (self.phase) {
                        case 0:
                            // delay is post-decremented, so a delay of N waits N+1 ticks before
                            // the creature stops.
                            if (self.bounces-- == 0) {
                                self.verticalSpeed = 0;
                                self.nextVelX = 0;
                                self.phase = 1;
                                return;
                            }
                            break;
                        case 1:
                            self.setFrame(1 | self.facing & 0xf0000000);
                            self.phase = 2;
                            return;
                        case 2:
                            if (self.isAnimDone()) {
                                SpriteSheet sprite = self.sheet;
                                int subType = self.frameIndex;
                                // Pinning animTick to the last frame of the sequence holds the
                                // animation on its final pose.
                                self.animTick = sprite.frameCounts[subType] - 1;
                                self.phase = 3;
                                return;
                            } else if (self.animTick == 5) {
                                self.spawnSparks();
                                return;
                            } else {
                                return;
                            }
                        case 3:
                            SpriteSheet sprite2 = self.sheet;
                            int subType2 = self.frameIndex;
                            self.animTick = sprite2.frameCounts[subType2] - 1;
                            if (self.timer-- == 0) {
                                if (self.facing == Integer.MIN_VALUE) {
                                    self.facing = 0;
                                } else {
                                    self.facing = Integer.MIN_VALUE;
                                }
                                // facing switches between 0 and Integer.MIN_VALUE; only the
                                // top four bits are ORed into the state, so the creature turns
                                // around.
                                self.setFrame(self.actionId | self.facing & 0xf0000000);
                                self.timer = 5;
                                // The velocities saved in setAction are reversed, sending the
                                // creature back the way it came for five ticks before it finishes.
                                self.nextVelX = -self.savedVx;
                                self.verticalSpeed = -self.savedVy;
                                self.phase = 4;
                                return;
                            }
                            break;
                        case 4:
                            if (self.timer-- == 0) {
                                self.releaseSlot();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                break;
            case 33:
                if (mode != 0 && mode != 1) {
                    return;
                } else {
                    Creature self2 = this;
                    switch (self2.phase) {
                        case 0:
                            if (self2.mode == 0) {
                                if (self2.bounces-- == 0) {
                                    self2.verticalSpeed = 0;
                                    self2.nextVelX = 0;
                                    self2.phase = 2;
                                    self2.waitTimer = 3;
                                    return;
                                }
                                return;
                            } else if (self2.mode == 1 && self2.isAnimDone()) {
                                self2.releaseSlot();
                                return;
                            } else {
                                return;
                            }
                        case 2:
                            if (self2.waitTimer-- == 0) {
                                self2.setFrame(2 | self2.facing & 0xf0000000);
                                self2.phase = 3;
                                return;
                            }
                            return;
                        case 3:
                            if (self2.isAnimDone()) {
                                SpriteSheet sprite3 = self2.sheet;
                                int subType3 = self2.frameIndex;
                                self2.animTick = sprite3.frameCounts[subType3] - 1;
                                if (self2.timer-- == 0) {
                                    self2.releaseSlot();
                                    return;
                                }
                                return;
                            } else if (self2.animTick == 4) {
                                self2.spawnByType(33, self2.targetX2, self2.targetY2, self2.facing, -1);
                                return;
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                }
            case 39:
                Creature self3 = this;
                switch (self3.phase) {
                    case 0:
                        Creature other = self3;
                        if (self3.timer-- <= 0) {
                            Actor actor = other;
                            // dir is 1 when the creature is already moving toward the player,
                            // which skips the arc and goes straight to homing.
                            int dir = other.isTargetLeft() ? actor.nextVelX < 0 ? 1 : 0 : actor.nextVelX > 0 ? 1 : 0;
                            if (dir != 0) {
                                other.phase = 2;
                                return;
                            }
                            other.phase = 1;
                            if (other.isTargetLeft()) {
                                // The arc centre is placed radius pixels from the current
                                // position, on the side facing the player, so the arc starts by
                                // swinging away from that centre.
                                other.startX = other.posX - (other.radius << 10);
                            } else {
                                other.startX = other.posX + (other.radius << 10);
                            }
                            if (other.verticalSpeed < 0) {
                                other.flipY = true;
                            } else {
                                other.flipY = false;
                            }
                            other.startY = other.posY;
                            other.angle = 0;
                            return;
                        }
                        return;
                    case 1:
                        Creature other2 = self3;
                        self3.angle += other2.angleStep;
                        if (other2.facingLeft) {
                            other2.posX = other2.startX + other2.radius * RenderUtil.cosine(other2.angle);
                        } else {
                            other2.posX = other2.startX - other2.radius * RenderUtil.cosine(other2.angle);
                        }
                        if (other2.flipY) {
                            other2.posY = other2.startY - other2.radius * RenderUtil.sine(other2.angle);
                        } else {
                            other2.posY = other2.startY + other2.radius * RenderUtil.sine(other2.angle);
                        }
                        // The arc covers 45 degrees in steps of angleStep; with the default of 10
                        // that takes five ticks, ending at 50.
                        if (other2.angle >= 45) {
                            other2.phase = 2;
                            other2.aimAtTarget();
                            return;
                        }
                        return;
                    case 2:
                        Creature other3 = self3;
                        self3.aimAtTarget();
                        if (other3.hitsBox(other3.getHero(), 0)) {
                            other3.phase = 3;
                            int dir2 = 0;
                            if (other3.nextVelX < 0) {
                                dir2 = 0 | 0x80000000;
                            }
                            if (other3.verticalSpeed < 0) {
                                dir2 |= 0x40000000;
                            }
                            other3.setFrame(1 | dir2);
                            other3.relDx = other3.getHero().posX - other3.posX;
                            other3.relDy = other3.getHero().posY - other3.posY;
                            other3.nextVelX = 0;
                            other3.verticalSpeed = 0;
                            return;
                        }
                        return;
                    case 3:
                        Creature other4 = self3;
                        if (self3.mode == 0) {
                            // While mode is 0 the creature stays at a fixed offset from the
                            // target, so it moves along with the target until its animation ends.
                            other4.posX = other4.getHero().posX - other4.relDx;
                            other4.posY = other4.getHero().posY + ((other4.getHero().hitBottom - other4.getHero().hitTop) / 2 >> 10) - other4.relDy;
                        }
                        if (other4.isAnimDone()) {
                            other4.releaseSlot();
                            // releaseSlot() runs before the score call, so soundId is read after the
                            // creature has been removed.
                            Actor.hero.addScore(other4.soundId);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 43:
            case 84:
                Creature self4 = this;
                switch (self4.phase) {
                    case 0:
                        Creature other5 = self4;
                        if (!self4.hitsBox(Actor.hero, 0) || self4.targetIndex < 0 || self4.stage != 1) {
                            return;
                        }
                        Actor.hero.setSignIndex(self4.targetIndex);
                        Actor.hero.enterSignZone();
                        Actor.hero.setCombo(5, -1, -1, -1);
                        other5.phase = 1;
                        return;
                    case 1:
                        Creature other6 = self4;
                        if (self4.hitsBox(Actor.hero, 0)) {
                            Actor.hero.enterSignZone();
                            Actor.hero.setCombo(5, -1, -1, -1);
                            return;
                        }
                        Actor.hero.clearZone();
                        // Leaving the zone clears the queued combo as well as the phase, so the
                        // player doesn't act after stepping away.
                        Actor.hero.hasPendingCombo = false;
                        other6.phase = 0;
                        return;
                    default:
                        return;
                }
            case 49:
                Creature actor2 = this;
                switch (actor2.phase) {
                    case 0:
                        if (actor2.hitsBox(Actor.hero, 0)) {
                            actor2.phase = 1;
                            actor2.setFrame(1);
                            return;
                        }
                        return;
                    case 1:
                        if (actor2.isAnimDone()) {
                            actor2.setFrame(0);
                            actor2.phase = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (!actor2.hitsBox(Actor.hero, 0)) {
                            actor2.phase = 0;
                            actor2.setFrame(0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 51:
                // This runs only when the low 16 flag bits are all zero.
                if ((frameFlags & 0xffff) == 0) {
                    Creature actor3 = this;
                    if (GameScene.stage == 109 && actor3.hitsBox(Actor.hero, 0)) {
                        Actor actor4 = Actor.hero;
                        Actor.hero.velY = 0;
                        actor4.verticalSpeed = 0;
                        if (Actor.hero.facing == Integer.MIN_VALUE) {
                            Actor.hero.setActive(false);
                            // The creature and the player move together at 4 pixels per tick, in
                            // the direction the player faces, with input turned off.
                            actor3.nextVelX = -4096;
                            Actor.hero.nextVelX = -4096;
                            return;
                        }
                        Actor.hero.setActive(false);
                        actor3.nextVelX = 4096;
                        Actor.hero.nextVelX = 4096;
                        return;
                    }
                    return;
                }
                return;
            case 53:
                Creature self5 = this;
                switch (self5.phase) {
                    case 0:
                        if (self5.startPhase >= 0) {
                            self5.setLife(self5.startPhase);
                        }
                        self5.phase = 1;
                        return;
                    case 1:
                        if (self5.expired()) {
                            // A speedSetting of 0 from the data falls back to 10240, which is ten
                            // pixels per tick.
                            if (self5.speedSetting != 0) {
                                self5.nextVelX = self5.speedSetting;
                            } else {
                                self5.nextVelX = 10240;
                            }
                            // stepsLeft is computed as a whole number of steps toward targetX; an
                            // actor already within one step of targetX takes one step.
                            self5.stepsLeft = (self5.targetX - self5.posX) / self5.nextVelX;
                            if (self5.stepsLeft == 0) {
                                self5.stepsLeft = 1;
                            }
                            // The vertical speed is chosen so that targetY is reached after the
                            // same number of steps; with dy = 20480 and 4 steps, verticalSpeed is 5120.
                            self5.verticalSpeed = (self5.targetY - self5.posY) / self5.stepsLeft;
                            self5.phase = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (--self5.stepsLeft <= 0) {
                            self5.releaseSlot();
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
                    Creature self6 = this;
                    switch (self6.phase) {
                        case 0:
                            self6.phase = 1;
                            return;
                        case 1:
                            return;
                        case 2:
                            // verticalSpeed flips sign every two ticks, so the item bobs up and
                            // down by one pixel per tick while it waits to be picked up.
                            if (Game.getInstance().frameCounter % 4 < 2) {
                                self6.verticalSpeed = -1024;
                            } else {
                                self6.verticalSpeed = 1024;
                            }
                            self6.interact(self6.itemId);
                            return;
                        case 4:
                            Actor.hero.showCardPickup(self6.itemId, self6.posX, self6.posY);
                            self6.releaseSlot();
                            if (self6.recordPending) {
                                // remember the pickup in the first free slot
                                for (int i = 0; i < GameScene.chestFlags.length / 2; i++) {
                                    // A slot whose first byte is 0 counts as free; a stage whose
                                    // number truncates to byte 0 would look free as well.
                                    if (GameScene.chestFlags[i * 2] == 0) {
                                        GameScene.chestFlags[i * 2] = (byte) GameScene.stage;
                                        GameScene.chestFlags[(i * 2) + 1] = (byte) self6.slot;
                                        return;
                                    }
                                }
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } else {
                    Creature self7 = this;
                    switch (self7.phase) {
                        case 0:
                            if (self7.timer-- == 0) {
                                self7.timer = 12;
                                self7.phase = 1;
                                return;
                            }
                            return;
                        case 1:
                            // Each tick adds 40 degrees, so the twelve ticks of this phase sweep
                            // 480 degrees around the point above the player.
                            self7.orbitAngle += 40;
                            self7.posX = (Actor.hero.posX - 10240) - (self7.orbitRadius * RenderUtil.sine(self7.orbitAngle));
                            self7.posY = (Actor.hero.posY - 30720) - (self7.orbitRadius * RenderUtil.cosine(self7.orbitAngle));
                            if (self7.timer-- == 0) {
                                self7.phase = 3;
                                self7.timer = 5;
                                return;
                            }
                            return;
                        case 3:
                            // The radius starts at 40 and shrinks by 10 each tick, so after four
                            // ticks it reaches exactly 0; a start value that is not a multiple of
                            // 10 would never hit 0 and the item would never finish.
                            self7.orbitRadius -= 10;
                            self7.posX = (Actor.hero.posX - 10240) - (self7.orbitRadius * RenderUtil.sine(self7.orbitAngle));
                            self7.posY = (Actor.hero.posY - 30720) - (self7.orbitRadius * RenderUtil.cosine(self7.orbitAngle));
                            if (self7.orbitRadius == 0) {
                                self7.releaseSlot();
                                Creature other7 = self7;
                                // Once the spiral closes, a move is started from a point just
                                // above the player.
                                other7.spawnBurst(Actor.hero.posX + 5120, Actor.hero.posY - 40960, 1, true);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            case 75:
                Creature self8 = this;
                switch (self8.phase) {
                    case 0:
                        // The timer is pre-decremented, so this is true only on the tick it
                        // reaches 0; after that it keeps counting below zero until reset.
                        if (--self8.timer == 0) {
                            self8.setFrame(0);
                            SpriteSheet sprite4 = self8.sheet;
                            int subType4 = self8.frameIndex;
                            self8.animTick = sprite4.frameCounts[subType4] - 1;
                        }
                        if (self8.hitsBox(Actor.hero, 0) && Actor.hero.onGround) {
                            Actor.hero.enterInnZone();
                            Actor.hero.setCombo(5, -1, -1, -1);
                            self8.phase = 1;
                            return;
                        }
                        return;
                    case 1:
                        if (!self8.palette.finished) {
                            if (self8.hitsBox(Actor.hero, 0) && Actor.hero.onGround) {
                                Actor.hero.enterInnZone();
                                Actor.hero.setCombo(5, -1, -1, -1);
                                return;
                            }
                            Actor.hero.clearZone();
                            Actor.hero.hasPendingCombo = false;
                            self8.setFrame(0);
                            self8.phase = 0;
                            return;
                        }
                        self8.phase = 0;
                        Actor.hero.clearZone();
                        Actor.hero.hasPendingCombo = false;
                        // The finished flag is cleared by hand so the next hold starts a new
                        // animation run.
                        self8.palette.finished = false;
                        self8.setFrame(1);
                        SpriteSheet sprite5 = self8.sheet;
                        int subType5 = self8.frameIndex;
                        // The idle state lasts three ticks for each frame of the sequence before
                        // the sprite is reset again.
                        self8.timer = sprite5.frameCounts[subType5] * 3;
                        return;
                    case 2:
                        if (self8.isAnimDone()) {
                            self8.setFrame(2);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 81:
                Creature actor5 = this;
                switch (actor5.phase) {
                    case 0:
                        if (actor5.hitsBox(Actor.hero, 0) && Actor.hero.onGround) {
                            actor5.phase = 1;
                            Actor.hero.setCombo(5, -1, -1, -1);
                            Actor.hero.enterShopZone();
                            return;
                        }
                        return;
                    case 1:
                        if (actor5.hitsBox(Actor.hero, 0) && Actor.hero.onGround) {
                            Actor.hero.enterShopZone();
                            return;
                        }
                        actor5.phase = 0;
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

    public final void start(int index) {
        this.phase = 0;
        this.timer = defaultTimer;
        this.soundId = 1;
        Actor actor = this;
        // The starting speed on each axis is randomJitter(4, 5) shifted left by 10, which gives
        // 5120, -4096 or -5120.
        this.nextVelX = RenderUtil.randomJitter(4, 5) << 10;
        actor.verticalSpeed = RenderUtil.randomJitter(4, 5) << 10;
    }

    public final void activate() {
        this.phase = 3;
        this.setFrame(1);
        this.mode = 1;
        this.soundId = 1;
    }

    private void aimAtTarget() {
        int dx = this.getHero().posX - this.posX;
        // Half the target's hit box height, a pixel count, is shifted right by 10 before it is
        // added to the fixed-point Y, so it moves the aim by less than a pixel.
        int dy = this.getHero().posY + ((this.getHero().hitBottom - this.getHero().hitTop) / 2 >> 10) - this.posY;
        int steps;
        Actor actor;
        int speed;
        if (Math.abs(dx) > Math.abs(dy)) {
            // steps is |distance| / maxSpeed rounded up; dx = 61441 gives 2 + 1 = 3 steps at 30720
            // each.
            steps = Math.abs(dx) / maxSpeed + (Math.abs(dx) % maxSpeed > 0 ? 1 : 0);
            // At one step or fewer the whole distance is covered in a single move rather than
            // overshooting at maxSpeed.
            if (steps <= 1) {
                actor = this;
                speed = dx;
            } else {
                actor = this;
                speed = dx > 0 ? maxSpeed : -maxSpeed;
            }
            actor.nextVelX = speed;
            // steps is 0 only when both dx and dy are 0, and this check skips the division in that
            // case.
            if (steps != 0) {
                this.verticalSpeed = dy / steps;
            }
        } else {
            steps = Math.abs(dy) / maxSpeed + (Math.abs(dy) % maxSpeed > 0 ? 1 : 0);
            if (steps <= 1) {
                actor = this;
                speed = dy;
            } else {
                actor = this;
                speed = dy > 0 ? maxSpeed : -maxSpeed;
            }
            actor.verticalSpeed = speed;
            if (steps != 0) {
                this.nextVelX = dx / steps;
            }
        }
    }

    private boolean isTargetLeft() {
        int playerX;
        if ((playerX = Actor.hero.posX) < this.posX) {
            this.facingLeft = true;
            return true;
        }
        this.facingLeft = false;
        return false;
    }

    public final void prepareAttack(int itemId, int lane) {
        Creature self = this;
        self.itemId = itemId;
        self.nextVelX = 0;
        self.verticalSpeed = -18432;
        self.lane = lane;
        self.spawnEffect(37, self.itemId, 54, self.posX + 10240, self.posY - 20480, 54, 3, false);
    }

    public final void spawnOrbit(int index) {
        Creature self = this;
        // Spacing of 72 degrees places five orbiters evenly around a circle, with index 0 at 90
        // degrees.
        self.orbitAngle = 90 + (index * 72);
        self.orbitRadius = 40;
        // spawnOrbit uses cosine for X and sine for Y, while the orbit ticks use sine for X and
        // cosine for Y, so the axes swap once the orbit starts.
        self.posX = (Actor.hero.posX - 10240) - (self.orbitRadius * RenderUtil.cosine(self.orbitAngle));
        self.posY = (Actor.hero.posY - 30720) - (self.orbitRadius * RenderUtil.sine(self.orbitAngle));
        self.spawnEffect(39, 0, 54, self.posX + 10240, self.posY - 20480, 54, 3, false);
        self.mode = 1;
        self.timer = 17;
    }

    public final boolean isAttacking() {
        return this.phase == 2;
    }

    private void interact(int item) {
        Creature self = this;
        if (!self.hitsBox(Actor.hero, 0)) {
            return;
        }
        // When the inventory can't take the item, only a message is shown and the item stays in
        // the world.
        if (!Actor.hero.inventory.canAddItems(item, 1)) {
            level.showMessage(Actor.hero.inventory.describeItem(item), 10, 16624725, 16624725, false);
            return;
        }
        SkillInfo card = Inventory.findItemDef(item);
        if (card.isSpecial()) {
            int messageId = level.showMessage(MenuScreen.messages[116], 10, 16624725, 16624725, false);
            Actor.hero.triggerEvent(1, 14, messageId);
            Actor.hero.inventory.addItems(item, 1, self.lane);
            self.spawnPooled(4, 54, self.posX, self.posY);
            self.releaseSlot();
            if (self.recordPending) {
                int slot = 0;
                while (slot < GameScene.chestFlags.length / 2) {
                    if (GameScene.chestFlags[slot * 2] == 0) {
                        GameScene.chestFlags[slot * 2] = (byte) GameScene.stage;
                        GameScene.chestFlags[slot * 2 + 1] = (byte) self.slot;
                        break;
                    }
                    ++slot;
                }
            }
        } else if (Actor.hero.inventory.reserveOverflowKind(item, 1) != 0) {
            self.phase = 4;
        } else {
            // The shared text buffer is cleared before use, since other code writes to it too.
            MenuScreen.textBuffer.delete(0, MenuScreen.textBuffer.length());
            MenuScreen.textBuffer.append(MenuScreen.messages[117]);
            MenuScreen.textBuffer.append("\u3010");
            MenuScreen.textBuffer.append(card.description);
            MenuScreen.textBuffer.append("\u3011");
            boolean hasDetails;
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
            Actor.hero.inventory.addItems(item, 1, self.lane);
            self.spawnPooled(4, 54, self.posX, self.posY);
            self.releaseSlot();
            if (self.recordPending) {
                int slot = 0;
                while (slot < GameScene.chestFlags.length / 2) {
                    if (GameScene.chestFlags[slot * 2] == 0) {
                        GameScene.chestFlags[slot * 2] = (byte) GameScene.stage;
                        GameScene.chestFlags[slot * 2 + 1] = (byte) self.slot;
                        break;
                    }
                    ++slot;
                }
            }
        }
    }

    /**
     * The current velocities are saved so that phase 3 can later send the creature back along the
     * reverse path.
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

    public final void paintSprite(Graphics graphics, int cameraX, int cameraY) {
        super.paintSprite(graphics, cameraX, cameraY);
        switch (this.type) {
            case 43:
            case 84:
                if (this.stage == 1) {
                    SpriteSheet sprite = SpriteSheet.sheets[37];
                    int screenX = (this.posX >> 10) - cameraX;
                    int screenY = (this.posY >> 10) - cameraY + 49 + this.bonus;
                    int tick = Game.getInstance().frameCounter;
                    sprite.drawFrame(graphics, screenX, screenY, 31, tick % sprite.frameCounts[31], 0);
                }
                // falls through to the scrolling text
            case 51:
                if (this.nextVelX != 0 && GameScene.specialExitFlag == 0) {
                    if (this.scrollText == null) {
                        this.scrollText = MenuScreen.hints[9];
                    }
                    // The paint pass advances timer, so the reveal speed depends on how often
                    // paint is called.
                    ++this.timer;
                    // Text appears one character every four ticks, in lines of five characters.
                    int shown = Math.min(this.scrollText.length(), this.timer / 4);
                    if (this.lastScrollPos == -1) {
                        // Integer division drops a last partial line, so any characters after the
                        // last full group of five are never shown.
                        this.scrollLines = new String[this.scrollText.length() / 5];
                    }
                    // lastLine is capped at the last full line; when the text is shorter than five
                    // characters this is -1 and nothing is drawn.
                    int lastLine = Math.min(shown / 5, this.scrollText.length() / 5 - 1);
                    for (int line = 0; line <= lastLine; line++) {
                        // only the last two lines change while the text is revealed
                        if (shown != this.lastScrollPos && (line == lastLine || line == lastLine - 1) || this.lastScrollPos == -1) {
                            this.scrollLines[line] = this.scrollText.substring(line * 5, Math.min(shown, 5 * (line + 1)));
                        }
                        this.palette.drawText(graphics, this.scrollLines[line], 25 + line * 25, 65, MenuScreen.charWidth + 1, 16709042, 14305116, 17);
                    }
                    this.lastScrollPos = shown;
                }
                break;
            case 81: {
                SpriteSheet sprite = SpriteSheet.sheets[37];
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

    public final void update3() {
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

    public final void clampPosition() {
        Creature self = this;
        switch (self.type) {
            case 71:
            case 70:
            case 68:
                if (self.mode != 0) {
                    return;
                }
                switch (self.phase) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        self.interact(self.itemId);
                        break;
                    }
                    default: {
                        return;
                    }
                }
                // Upward motion slows by 3072 per tick until the ceiling stops it; downward motion
                // speeds up by 2048 until the item lands.
                if (self.verticalSpeed < 0) {
                    if (self.resolveFloor()) {
                        self.verticalSpeed = 0;
                        return;
                    } else {
                        self.verticalSpeed += 3072;
                        return;
                    }
                }
                self.verticalSpeed += 2048;
                if (!self.isOnGround()) {
                    return;
                }
                // Landing moves the item into its waiting phase with both speeds at zero.
                self.phase = 2;
                self.verticalSpeed = 0;
                self.nextVelX = 0;
            default: {
                return;
            }
        }
    }

    /**
     * Tile types 1, 2, 3, 5, 6 and 10 count as solid for creatures.
     */
    protected final boolean matchesType(int key) {
        return key == 2 || key == 1 || key == 10 || key == 3 || key == 6 || key == 5;
    }
}
