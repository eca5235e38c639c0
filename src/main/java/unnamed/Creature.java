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
    private int lastScrollPos;
    private String[] scrollLines;

    public Creature(int id, Sprite sprite) {
        super(id, sprite);
    }

    public final void resetState() {
        super.resetState();
        Creature self = this;
        // Type 74 only sets turnDir; every reset also clears the pending record flag and marks the
        // scroll text as not yet laid out.
        if (actionType == 74) {
            turnDir = -2;
        } else if (actionType == 81) {
            self.phase = 0;
        } else if (actionType == 75) {
            self.phase = 0;
            self.timer = 0;
        } else if (actionType == 43 || actionType == 84) {
            self.phase = 0;
        } else if (actionType == 71 || actionType == 70 || actionType == 68) {
            // Item-type creatures show an effect 10 pixels right of and 20 pixels above their
            // position when reset.
            self.spawnEffect(37, self.itemId, 54, self.posX + 10240, self.posY - 20480, 54, 5, false);
            self.phase = 0;
            self.mode = 0;
        } else if (actionType == 33) {
            self.mode = 2;
        }
        self.recordPending = false;
        self.lastScrollPos = -1;
    }

    public final boolean handleData(byte[] data) {
        super.handleData(data);
        Creature self = this;
        if (actionType == 53) {
            // Target coordinates are stored shifted left by 14 and speed by 10; a target byte of 3
            // becomes 49152, which equals 48 pixels, since positions shift right by 10 when drawn.
            self.targetX = data[7] << 14;
            self.targetY = data[8] << 14;
            self.speedSetting = data[9] << 10;
            self.startPhase = data[10];
            self.stepsLeft = 0;
            self.phase = 0;
        } else if (actionType == 71 || actionType == 70 || actionType == 68) {
            // Only data longer than seven bytes carries an item id; shorter records leave itemId
            // untouched and recordPending false.
            if (data.length > 7) {
                self.itemId = data[7];
                self.recordPending = true;
                // The lane is taken from the current stage here, but prepareAttack can overwrite
                // it with its own argument later.
                self.lane = GameScene.stage;
                // already collected on this stage
                for (int i = 0; i < GameScene.saveSlotsB.length / 2; i++) {
                    // A pickup whose stage and subId pair is already stored is removed at once, so
                    // it can't be collected twice.
                    if ((byte) GameScene.stage == GameScene.saveSlotsB[i * 2] && (byte) self.subId == GameScene.saveSlotsB[i * 2 + 1]) {
                        self.finish();
                        return true;
                    }
                }
                return true;
            }
        } else if (actionType == 51) {
            if (GameScene.stage == 109 && GameScene.pendingTileX > 30) {
                self.posX = 686080;
                self.setState(0);
            }
        } else if (actionType == 43 || actionType == 84) {
            self.targetIndex = -1;
            if (data.length > 7) {
                if (self.actionType == 43 && self.subType < 2) {
                    self.bonus = 25;
                } else if (self.actionType == 84 && self.subType == 8) {
                    self.bonus = 22;
                }
                self.stage = data[7];
                self.targetIndex = data[8];
            }
            // stage below 2 gives turnDir -1, stage 2 gives 1, and any other value leaves turnDir
            // unchanged.
            if (self.stage < 2) {
                self.turnDir = -1;
            } else if (self.stage == 2) {
                self.turnDir = 1;
            }
        } else if (actionType == 81) {
            // The top flag bit forces facingBits to Integer.MIN_VALUE before xOffset is chosen.
            if ((flags & 0x80000000) != 0) {
                facingBits = Integer.MIN_VALUE;
            }
            // The marker's X offset depends on subType and facing; for subType 0, a facingBits of
            // Integer.MIN_VALUE sets no offset.
            if (subType == 0) {
                if (facingBits != Integer.MIN_VALUE) {
                    xOffset = -20;
                    return true;
                }
            } else if (subType == 1) {
                if (facingBits == Integer.MIN_VALUE) {
                    xOffset = 50;
                    return true;
                }
                xOffset = -50;
                return true;
            } else if (facingBits == Integer.MIN_VALUE) {
                xOffset = -20;
                return true;
            }
            self.xOffset = 20;
        }
        return true;
    }

    public final void updateState() {
        switch (actionType) {
            case 30:
            case 32:
                if (mode == 1) {
                    Creature self = this;
                    switch (self.phase) {
                        case 0:
                            // delay is post-decremented, so a delay of N waits N+1 ticks before
                            // the creature stops.
                            if (self.delay-- == 0) {
                                self.velY = 0;
                                self.velX = 0;
                                self.phase = 1;
                                return;
                            }
                            break;
                        case 1:
                            self.setState(1 | self.facingBits & 0xf0000000);
                            self.phase = 2;
                            return;
                        case 2:
                            if (self.reachedGoal()) {
                                Sprite sprite = self.sprite;
                                int subType = self.subType;
                                // Pinning lastFrame to the last frame of the sequence holds the
                                // animation on its final pose.
                                self.lastFrame = sprite.frameCounts[subType] - 1;
                                self.phase = 3;
                                return;
                            } else if (self.lastFrame == 5) {
                                self.restart();
                                return;
                            } else {
                                return;
                            }
                        case 3:
                            Sprite sprite2 = self.sprite;
                            int subType2 = self.subType;
                            self.lastFrame = sprite2.frameCounts[subType2] - 1;
                            if (self.timer-- == 0) {
                                if (self.facingBits == Integer.MIN_VALUE) {
                                    self.facingBits = 0;
                                } else {
                                    self.facingBits = Integer.MIN_VALUE;
                                }
                                // facingBits switches between 0 and Integer.MIN_VALUE; only the
                                // top four bits are ORed into the state, so the creature turns
                                // around.
                                self.setState(self.actionId | self.facingBits & 0xf0000000);
                                self.timer = 5;
                                // The velocities saved in setAction are reversed, sending the
                                // creature back the way it came for five ticks before it finishes.
                                self.velX = -self.savedVx;
                                self.velY = -self.savedVy;
                                self.phase = 4;
                                return;
                            }
                            break;
                        case 4:
                            if (self.timer-- == 0) {
                                self.finish();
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
                                if (self2.delay-- == 0) {
                                    self2.velY = 0;
                                    self2.velX = 0;
                                    self2.phase = 2;
                                    self2.waitTimer = 3;
                                    return;
                                }
                                return;
                            } else if (self2.mode == 1 && self2.reachedGoal()) {
                                self2.finish();
                                return;
                            } else {
                                return;
                            }
                        case 2:
                            if (self2.waitTimer-- == 0) {
                                self2.setState(2 | self2.facingBits & 0xf0000000);
                                self2.phase = 3;
                                return;
                            }
                            return;
                        case 3:
                            if (self2.reachedGoal()) {
                                Sprite sprite3 = self2.sprite;
                                int subType3 = self2.subType;
                                self2.lastFrame = sprite3.frameCounts[subType3] - 1;
                                if (self2.timer-- == 0) {
                                    self2.finish();
                                    return;
                                }
                                return;
                            } else if (self2.lastFrame == 4) {
                                self2.spawnProjectile(33, self2.originX, self2.originY, self2.facingBits, -1);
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
                            int dir = other.isTargetLeft() ? actor.velX < 0 ? 1 : 0 : actor.velX > 0 ? 1 : 0;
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
                            if (other.velY < 0) {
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
                            other2.posX = other2.startX + other2.radius * Painter.cosine(other2.angle);
                        } else {
                            other2.posX = other2.startX - other2.radius * Painter.cosine(other2.angle);
                        }
                        if (other2.flipY) {
                            other2.posY = other2.startY - other2.radius * Painter.sine(other2.angle);
                        } else {
                            other2.posY = other2.startY + other2.radius * Painter.sine(other2.angle);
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
                        if (other3.isInRange(other3.getTarget(), 0)) {
                            other3.phase = 3;
                            int dir2 = 0;
                            if (other3.velX < 0) {
                                dir2 = 0 | 0x80000000;
                            }
                            if (other3.velY < 0) {
                                dir2 |= 0x40000000;
                            }
                            other3.setState(1 | dir2);
                            other3.relDx = other3.getTarget().posX - other3.posX;
                            other3.relDy = other3.getTarget().posY - other3.posY;
                            other3.velX = 0;
                            other3.velY = 0;
                            return;
                        }
                        return;
                    case 3:
                        Creature other4 = self3;
                        if (self3.mode == 0) {
                            // While mode is 0 the creature stays at a fixed offset from the
                            // target, so it moves along with the target until its animation ends.
                            other4.posX = other4.getTarget().posX - other4.relDx;
                            other4.posY = other4.getTarget().posY + (other4.getTarget().height / 2 >> 10) - other4.relDy;
                        }
                        if (other4.reachedGoal()) {
                            other4.finish();
                            // finish() runs before the score call, so soundId is read after the
                            // creature has been removed.
                            Actor.player.addScore(other4.soundId);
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
                        if (!self4.isInRange(Actor.player, 0) || self4.targetIndex < 0 || self4.stage != 1) {
                            return;
                        }
                        Actor.player.setAnimFrame(self4.targetIndex);
                        Actor.player.setPhaseWait();
                        Actor.player.queueCombo(5, -1, -1, -1);
                        other5.phase = 1;
                        return;
                    case 1:
                        Creature other6 = self4;
                        if (self4.isInRange(Actor.player, 0)) {
                            Actor.player.setPhaseWait();
                            Actor.player.queueCombo(5, -1, -1, -1);
                            return;
                        }
                        Actor.player.setPhaseNone();
                        // Leaving the zone clears the queued combo as well as the phase, so the
                        // player doesn't act after stepping away.
                        Actor.player.hasPendingCombo = false;
                        other6.phase = 0;
                        return;
                    default:
                        return;
                }
            case 49:
                Actor actor2 = this;
                switch (actor2.phase) {
                    case 0:
                        if (actor2.isInRange(Actor.player, 0)) {
                            actor2.phase = 1;
                            actor2.setState(1);
                            return;
                        }
                        return;
                    case 1:
                        if (actor2.reachedGoal()) {
                            actor2.setState(0);
                            actor2.phase = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (!actor2.isInRange(Actor.player, 0)) {
                            actor2.phase = 0;
                            actor2.setState(0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 51:
                // This runs only when the low 16 flag bits are all zero.
                if ((flags & 0xffff) == 0) {
                    Actor actor3 = this;
                    if (GameScene.stage == 109 && actor3.isInRange(Actor.player, 0)) {
                        Actor actor4 = Actor.player;
                        Actor.player.prevVelY = 0;
                        actor4.velY = 0;
                        if (Actor.player.facingBits == Integer.MIN_VALUE) {
                            Actor.player.setInputEnabled(false);
                            // The creature and the player move together at 4 pixels per tick, in
                            // the direction the player faces, with input turned off.
                            actor3.velX = -4096;
                            Actor.player.velX = -4096;
                            return;
                        }
                        Actor.player.setInputEnabled(false);
                        actor3.velX = 4096;
                        Actor.player.velX = 4096;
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
                            self5.setAnim(self5.startPhase);
                        }
                        self5.phase = 1;
                        return;
                    case 1:
                        if (self5.isReady()) {
                            // A speedSetting of 0 from the data falls back to 10240, which is ten
                            // pixels per tick.
                            if (self5.speedSetting != 0) {
                                self5.velX = self5.speedSetting;
                            } else {
                                self5.velX = 10240;
                            }
                            // stepsLeft is computed as a whole number of steps toward targetX; if
                            // the actor is already within one step of targetX it comes out 0 and
                            // the next line divides by zero.
                            self5.stepsLeft = (self5.targetX - self5.posX) / self5.velX;
                            // The vertical speed is chosen so that targetY is reached after the
                            // same number of steps; with dy = 20480 and 4 steps, velY is 5120.
                            self5.velY = (self5.targetY - self5.posY) / self5.stepsLeft;
                            self5.phase = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (--self5.stepsLeft <= 0) {
                            self5.finish();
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
                            // velY flips sign every two ticks, so the item bobs up and down by one
                            // pixel per tick while it waits to be picked up.
                            if (Clock.current().ticks % 4 < 2) {
                                self6.velY = -1024;
                            } else {
                                self6.velY = 1024;
                            }
                            self6.interact(self6.itemId);
                            return;
                        case 4:
                            Actor.player.showEffect(self6.itemId, self6.posX, self6.posY);
                            self6.finish();
                            if (self6.recordPending) {
                                // remember the pickup in the first free slot
                                for (int i = 0; i < GameScene.saveSlotsB.length / 2; i++) {
                                    // A slot whose first byte is 0 counts as free; a stage whose
                                    // number truncates to byte 0 would look free as well.
                                    if (GameScene.saveSlotsB[i * 2] == 0) {
                                        GameScene.saveSlotsB[i * 2] = (byte) GameScene.stage;
                                        GameScene.saveSlotsB[(i * 2) + 1] = (byte) self6.subId;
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
                            self7.posX = (Actor.player.posX - 10240) - (self7.orbitRadius * Painter.sine(self7.orbitAngle));
                            self7.posY = (Actor.player.posY - 30720) - (self7.orbitRadius * Painter.cosine(self7.orbitAngle));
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
                            self7.posX = (Actor.player.posX - 10240) - (self7.orbitRadius * Painter.sine(self7.orbitAngle));
                            self7.posY = (Actor.player.posY - 30720) - (self7.orbitRadius * Painter.cosine(self7.orbitAngle));
                            if (self7.orbitRadius == 0) {
                                self7.finish();
                                Creature other7 = self7;
                                // Once the spiral closes, a move is started from a point just
                                // above the player.
                                other7.startMove(Actor.player.posX + 5120, Actor.player.posY - 40960, 1, true);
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
                            self8.setState(0);
                            Sprite sprite4 = self8.sprite;
                            int subType4 = self8.subType;
                            self8.lastFrame = sprite4.frameCounts[subType4] - 1;
                        }
                        if (self8.isInRange(Actor.player, 0) && Actor.player.isHolding) {
                            Actor.player.setPhaseActive();
                            Actor.player.queueCombo(5, -1, -1, -1);
                            self8.phase = 1;
                            return;
                        }
                        return;
                    case 1:
                        if (!self8.anim.finished) {
                            if (self8.isInRange(Actor.player, 0) && Actor.player.isHolding) {
                                Actor.player.setPhaseActive();
                                Actor.player.queueCombo(5, -1, -1, -1);
                                return;
                            }
                            Actor.player.setPhaseNone();
                            Actor.player.hasPendingCombo = false;
                            self8.setState(0);
                            self8.phase = 0;
                            return;
                        }
                        self8.phase = 0;
                        Actor.player.setPhaseNone();
                        Actor.player.hasPendingCombo = false;
                        // The finished flag is cleared by hand so the next hold starts a new
                        // animation run.
                        self8.anim.finished = false;
                        self8.setState(1);
                        Sprite sprite5 = self8.sprite;
                        int subType5 = self8.subType;
                        // The idle state lasts three ticks for each frame of the sequence before
                        // the sprite is reset again.
                        self8.timer = sprite5.frameCounts[subType5] * 3;
                        return;
                    case 2:
                        if (self8.reachedGoal()) {
                            self8.setState(2);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 81:
                Actor actor5 = this;
                switch (actor5.phase) {
                    case 0:
                        if (actor5.isInRange(Actor.player, 0) && Actor.player.isHolding) {
                            actor5.phase = 1;
                            Actor.player.queueCombo(5, -1, -1, -1);
                            Actor.player.setPhaseIdle();
                            return;
                        }
                        return;
                    case 1:
                        if (actor5.isInRange(Actor.player, 0) && Actor.player.isHolding) {
                            Actor.player.setPhaseIdle();
                            return;
                        }
                        actor5.phase = 0;
                        Actor.player.setPhaseNone();
                        Actor.player.hasPendingCombo = false;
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
        // The starting speed on each axis is randomRange(4, 5) shifted left by 10, which gives
        // 4096 or 5120 if both ends are included.
        this.velX = Painter.randomRange(4, 5) << 10;
        actor.velY = Painter.randomRange(4, 5) << 10;
    }

    public final void activate() {
        this.phase = 3;
        this.setState(1);
        this.mode = 1;
    }

    private void aimAtTarget() {
        int dx = this.getTarget().posX - this.posX;
        // Half the target's height is shifted right by 10 and added to the target's Y, so the aim
        // moves down by that amount.
        int dy = this.getTarget().posY + (this.getTarget().height / 2 >> 10) - this.posY;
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
            actor.velX = speed;
            // steps is 0 only when both dx and dy are 0, and this check skips the division in that
            // case.
            if (steps != 0) {
                this.velY = dy / steps;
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
            actor.velY = speed;
            if (steps != 0) {
                this.velX = dx / steps;
            }
        }
    }

    private boolean isTargetLeft() {
        int playerX;
        if ((playerX = Actor.player.posX) < this.posX) {
            this.facingLeft = true;
            return true;
        }
        this.facingLeft = false;
        return false;
    }

    public final void prepareAttack(int itemId, int lane) {
        Creature self = this;
        self.itemId = itemId;
        self.velX = 0;
        self.velY = -18432;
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
        self.posX = (Actor.player.posX - 10240) - (self.orbitRadius * Painter.cosine(self.orbitAngle));
        self.posY = (Actor.player.posY - 30720) - (self.orbitRadius * Painter.sine(self.orbitAngle));
        self.spawnEffect(39, 0, 54, self.posX + 10240, self.posY - 20480, 54, 3, false);
        self.mode = 1;
        self.timer = 17;
    }

    public final boolean isAttacking() {
        return this.phase == 2;
    }

    private void interact(int item) {
        Creature self = this;
        if (!self.isInRange(Actor.player, 0)) {
            return;
        }
        // When the inventory can't take the item, only a message is shown and the item stays in
        // the world.
        if (!Actor.player.inventory.canAddItems(item, 1)) {
            textRenderer.addText(Actor.player.inventory.describeItem(item), 10, 16624725, 16624725, false);
            return;
        }
        Card card = Inventory.findItemDef(item);
        if (card.isSpecial()) {
            int messageId = textRenderer.addText(MenuScreen.messages[116], 10, 16624725, 16624725, false);
            Actor.player.triggerEvent(1, 14, messageId);
            Actor.player.inventory.addItems(item, 1, self.lane);
            self.spawnEffectAt(4, 54, self.posX, self.posY);
            self.finish();
            if (self.recordPending) {
                int slot = 0;
                while (slot < GameScene.saveSlotsB.length / 2) {
                    if (GameScene.saveSlotsB[slot * 2] == 0) {
                        GameScene.saveSlotsB[slot * 2] = (byte) GameScene.stage;
                        GameScene.saveSlotsB[slot * 2 + 1] = (byte) self.subId;
                        break;
                    }
                    ++slot;
                }
            }
        } else if (Actor.player.inventory.canUseItem(item, 1) != 0) {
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
                textRenderer.addText(new StringBuffer().append(MenuScreen.textBuffer.toString()).append(card.formatText(0, 0, false, 1)).toString(), 20,
                        16624725, 16624725, false);
            } else {
                int messageId = textRenderer.addText(MenuScreen.textBuffer.toString(), 10, 16624725, 16624725, false);
                Actor.player.triggerEvent(2, 15, messageId);
            }
            Actor.player.inventory.addItems(item, 1, self.lane);
            self.spawnEffectAt(4, 54, self.posX, self.posY);
            self.finish();
            if (self.recordPending) {
                int slot = 0;
                while (slot < GameScene.saveSlotsB.length / 2) {
                    if (GameScene.saveSlotsB[slot * 2] == 0) {
                        GameScene.saveSlotsB[slot * 2] = (byte) GameScene.stage;
                        GameScene.saveSlotsB[slot * 2 + 1] = (byte) self.subId;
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
        this.setState(actionId | this.facingBits & 0xf0000000);
        this.savedVx = this.velX;
        this.savedVy = this.velY;
        if (looping) {
            this.mode = 1;
        } else {
            this.mode = 0;
        }
    }

    public final void paint(Graphics graphics, int cameraX, int cameraY) {
        super.paint(graphics, cameraX, cameraY);
        switch (this.actionType) {
            case 43:
            case 84:
                if (this.stage == 1) {
                    Sprite sprite = Sprite.sprites[37];
                    int screenX = (this.posX >> 10) - cameraX;
                    int screenY = (this.posY >> 10) - cameraY + 49 + this.bonus;
                    int tick = Clock.current().ticks;
                    sprite.drawFrame(graphics, screenX, screenY, 31, tick % sprite.frameCounts[31], 0);
                }
                // falls through to the scrolling text
            case 51:
                if (this.velX != 0 && GameScene.bonusFlag == 0) {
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
                        this.anim.drawText(graphics, this.scrollLines[line], 25 + line * 25, 65, MenuScreen.charWidth + 1, 16709042, 14305116, 17);
                    }
                    this.lastScrollPos = shown;
                }
                break;
            case 81: {
                Sprite sprite = Sprite.sprites[37];
                int screenX = (this.posX >> 10) - cameraX + this.xOffset;
                int screenY = (this.posY >> 10) - cameraY + 49;
                int tick = Clock.current().ticks;
                sprite.drawFrame(graphics, screenX, screenY, 31, tick % sprite.frameCounts[31], 0);
                return;
            }
            default:
                break;
        }
    }

    public final void move() {
        this.updateAnim();
        // The speeds from before gravity and stepPhysics are what move the creature this tick, so
        // changes made in stepPhysics only take effect next tick.
        this.prevVelX = this.velX;
        this.prevVelY = this.velY;
        this.velY += this.gravity;
        this.stepPhysics();
        this.posX += this.prevVelX;
        this.posY += this.prevVelY;
    }

    public final void stepPhysics() {
        Creature self = this;
        switch (self.actionType) {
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
                if (self.velY < 0) {
                    if (self.isOnCeiling()) {
                        self.velY = 0;
                        return;
                    } else {
                        self.velY += 3072;
                        return;
                    }
                }
                self.velY += 2048;
                if (!self.isOnGround()) {
                    return;
                }
                // Landing moves the item into its waiting phase with both speeds at zero.
                self.phase = 2;
                self.velY = 0;
                self.velX = 0;
            default: {
                return;
            }
        }
    }

    /**
     * Only keys 1, 2, 3, 5, 6 and 10 are accepted.
     */
    protected final boolean isAcceptedKey(int key) {
        return key == 2 || key == 1 || key == 10 || key == 3 || key == 6 || key == 5;
    }
}
