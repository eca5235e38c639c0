/*
 * Runs pooled attack and effect sprites whose integer behavior selects what they do each frame.
 * updateMotion moves the sprite with the previous frame's speeds and applies the behavior's
 * acceleration, screen-edge release or attachment. update first resolves hits for the behaviors
 * that can deal damage, then runs that behavior's timed script. Many scripts are invisible
 * emitters: they count updates in counter or extra and, on set steps, claim actors through
 * level.spawnActorAt, clear them, and copy target, ownerId and usually zone into them before
 * giving each its own behavior, so one attack fans out into chains of sprites. Damage lands only
 * when animTick is listed for the current frame in the table chosen by the actor type;
 * attackTarget then calls handleCollision and sets hitPending, which later behavior code turns
 * into impact effects. The static tick and stepCount are shared by all instances, and several
 * scripts report their end through Predator.setAttackFinished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameSprite extends Actor {
    /**
     * Shared by all instances and only read in this class: case 25 turrets fire outward while it
     * is below 80, fire back the other way from 80 to 144, and stop firing from 145 on.
     */
    public static int tick = 0;
    
    /**
     * Shadows Actor.type. Plain type is this sprite's own subtype, passed as the fifth
     * handleCollision argument, while super.type is the actor type that isHitFrame, getZone and
     * several update cases test.
     */
    public int type;
    /**
     * Copied into each child this class sets up. computeDamage takes it as the attacker id, case
     * 37 uses it as the item id for canAddItems, and case 46 uses it as the gold amount.
     */
    public int ownerId;
    /**
     * Step index for behavior 34. Case 27 sets it back to 0 when it releases its sprite.
     */
    public int phase;
    /**
     * Step counter for behaviors 1 to 6, 23, 24, 26 and 45; the other scripts count in the
     * inherited extra. For behavior 34 the spawner presets it, and phase 0 counts it down.
     */
    public int counter;
    /**
     * Passed to computeDamage, to handleCollision and to the follow-up attack spawned when a
     * behavior 1 to 3 sprite reaches destX.
     */
    public boolean critical;
    /**
     * Passed through to the damage calculations and handleCollision, and copied into most
     * children; spawnEnemy children get 5 instead. getZone works out its own value and does not
     * read this field.
     */
    public int zone;
    /**
     * For the damaging behaviors it decides whom update attacks, and computeDamage receives it as
     * the attacker. Behaviors 37 and 39, and the motion of 45, read its position directly.
     */
    public Actor target;
        
    /**
     * Used only as an argument to the damage calculations.
     */
    public int hitType;
    /**
     * Delays the one-shot spawn of behaviors 9 and 23.
     */
    public int spawnIndex;
    /**
     * For spawnAt, 0 places children on the +X side of destX and any other value on the -X side.
     */
    public int side;
    /**
     * Selects the case run by updateMotion, update, paintSprite and getZone; one number means the
     * same behavior in all four switches.
     */
    public int behavior;
    
    /**
     * Set true only on the centre sprite of spawnPair; in case 25 only such turrets spawn further
     * pairs.
     */
    protected boolean isTurret;
    /**
     * Set by attackTarget when a hit lands, and cleared by the behaviors that turn it into impact
     * effects.
     */
    private boolean hitPending = false;
    /**
     * Counts landed hits; together with isPersistent it limits the sprite to one hit.
     */
    private int hitsLanded;
    protected boolean isPersistent;
    /**
     * Y position at which a behavior 42 sprite stops moving; spawnWave sets it to the sprite's
     * target point.
     */
    private int limitY;

    /**
     * Each row is an {x, y} offset in units, shifted left by 10 before use, and x is mirrored when
     * facing is nonzero. Behaviors 1, 2 and 3 fire one shot per update from their own table, so
     * the row counts fix how long they last: 8, 12 and 15 updates.
     */
    private static int[][] waypointsA = {{50, -30}, {70, -50}, {60, -40}, {80, -60}, {50, -60}, {70, -40}, {60, -50}, {80, -30}};
    private static int[][] waypointsB = {{88, -30}, {66, -70}, {55, -33}, {90, -55}, {54, -60}, {54, -60}, {95, -71}, {55, -40}, {68, -48}, {88, -30}, {50, -50}, {80, -60}};
    private static int[][] waypointsC = {{60, -60}, {70, -60}, {65, -45}, {65, -45}, {80, -45}, {50, -60}, {65, -75}, {80, -75}, {95, -60}, {50, -60}, {95, -30}, {65, -45}, {80, -60}, {50, -75}, {95, -30}};
    /**
     * Hit tables. Each row is indexed by frameIndex and lists the animTick values on which that
     * frame deals damage. isHitFrame uses hitTable for actor type 35, targetTable for 36,
     * stepTable for 55 and triggerTable for 59. For example, a type 55 sprite on frame 10 damages
     * only at animTick 6, because stepTable[10] is {6}.
     */
    private static int[][] hitTable = {{4}, {4}, {4, 5}, {3}, {3, 5}, {3, 4, 5}, {3, 6}, {3, 6}, {2, 4, 7}, {2}, {2, 3, 4}, {2, 3, 4, 5}, {4}, {4, 5}, {4, 5, 6}};
    private static int[][] targetTable = {{-1}, {4}, {0}, {4}, {4}, {2, 4, 6}, {2}, {2}, {3, 5}, {0, 2, 4, 6}};
    private static int[][] stepTable = {{0}, {0, 1, 2, 3, 4, 5, 6, 7, 8}, {0}, {3, 4, 5, 6, 7, 8, 9, 10}, {0}, {1}, {0}, {0}, {0}, {10, 11, 12}, {6}, {0}, {-1}, {6}, {0}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}};
    private static int[][] triggerTable = {{-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {0}, {1}, {-1}};
    /**
     * Shared by all instances. Case 28 sprites each add one per update and retarget when it is a
     * multiple of 20, case 24 reads it to place its strikes, and spawnBonus sets it back to 0.
     */
    public static int stepCount;
    
    /**
     * type starts at -1 and stays there until a spawner assigns a subtype.
     */
    public GameSprite(final int spriteId, final SpriteSheet sprite) {
        super(spriteId, sprite);
        this.type = -1;
    }
    
    /**
     * Called once per frame. velX and velY take the speeds left by the previous call before the
     * behavior switch changes nextVelX and verticalSpeed, so an acceleration added now moves the
     * sprite only from the next frame on.
     */
    public final void updateMotion() {
        advanceAnim();
        velX = nextVelX;
        velY = verticalSpeed;
        switch (behavior) {
            case 35: {
                // 266240 is 260 << 10 and 327680 is 320 << 10, so the sprite is released once it
                // is more than 260 units right of cameraX or 320 units below cameraY.
                if (posX > super.level.cameraX + 266240 || posY > super.level.cameraY + 327680) {
                    releaseSlot();
                    break;
                }
                break;
            }
            case 1:
            case 2:
            case 3: {
                // destX is the point where the sprite stops travelling. Reaching or passing it
                // in the direction of motion ends the sprite and spawns the follow-up attack
                // there.
                if ((nextVelX > 0 && posX >= destX) || (nextVelX < 0 && posX <= destX)) {
                    animTick = frameCount - 1;
                    releaseSlot();
                    spawnEffect(20, ownerId, 0, posX, posY, 36, 1, critical);
                    break;
                }
                break;
            }
            case 21:
            case 29:
            case 30: {
                if (expired()) {
                    releaseSlot();
                }
                break;
            }

            case 46: {
                // lives is reused here as a state flag: 0 while airborne and 1 once landed, and
                // update case 46 bobs the sprite in state 1.
                switch (lives) {
                    case 0: {
                        // While rising, each frame takes 3072 off the upward speed, so a start of
                        // -9216 reaches 0 after three frames; a ceiling contact stops the rise at
                        // once.
                        if (verticalSpeed < 0) {
                            if (resolveCeiling()) {
                                verticalSpeed = 0;
                                break;
                            }
                            verticalSpeed += 3072;
                            break;
                        } else {
                            // While falling, 2048 is added each frame until isOnGround reports
                            // contact, and then both speeds are cleared so the sprite rests where
                            // it landed.
                            verticalSpeed += 2048;
                            if (isOnGround()) {
                                lives = 1;
                                verticalSpeed = 0;
                                nextVelX = 0;
                                break;
                            }
                            break;
                        }
                    }
                    case 1: {
                        break;
                    }
                }
                break;
            }
            case 34: {
                nextVelX += accelX;
                verticalSpeed += gravity;
                // The limits depend on direction. Moving right, the sprite leaves past 260 units
                // right of cameraX or 340 units below cameraY; moving left, past cameraX itself or
                // 330 units below. With nextVelX at 0, neither test runs.
                if (nextVelX > 0) {
                    if (posX > super.level.cameraX + 266240 || posY > super.level.cameraY + 348160) {
                        releaseSlot();
                    }
                }
                else if (nextVelX < 0 && (posX < super.level.cameraX || posY > super.level.cameraY + 337920)) {
                    releaseSlot();
                }
                break;
            }
            case 16:
            case 54:
            case 55: {
                // A facing of 0 travels right and is released 240 units past cameraX; any other
                // facing is released 20 units left of cameraX. The acceleration below is still
                // added on the frame of release.
                if (facing == 0) {
                    if (posX > super.level.cameraX + 245760) {
                        animTick = frameCount - 1;
                        releaseSlot();
                    }
                }
                else if (posX < super.level.cameraX - 20480) {
                    animTick = frameCount - 1;
                    releaseSlot();
                }
                nextVelX += accelX;
                verticalSpeed += gravity;
                break;
            }
            case 52: {
                verticalSpeed += gravity;
                if (isOnGround()) {}
                break;
            }
            // Behaviors without a case here drift by accelX and gravity. clearState sets both to 0
            // unless the spawner gives them values afterwards.
            default: {
                nextVelX += accelX;
                verticalSpeed += gravity;
                break;
            }
        }
        posX += velX;
        posY += velY;
        // Actor type 35 stays attached to the player. The movement applied above is overwritten
        // every frame.
        if (super.type == 35) {
            posX = Actor.hero.posX;
            posY = Actor.hero.posY;
            return;
        }
        // Behavior 45 follows its target, and the target must not be null here. The vertical
        // offset depends on the animation and on the target's actor type.
        if (behavior == 45) {
            posX = target.posX;
            // Frames 10 to 12 sit 40 units above the target, a target of actor type 28 places the
            // sprite 20 units below and 20 units to the left, and otherwise it sits exactly on the
            // target.
            if (frameIndex > 9 && frameIndex < 13) {
                posY = target.posY - 40960;
                return;
            }
            if (target.type == 28) {
                posY = target.posY + 20480;
                posX = target.posX - 20480;
                return;
            }
            posY = target.posY;
        }
    }

    /**
     * A sprite deals damage only on a listed hit frame. A persistent sprite lands at most one hit
     * in its whole life. Every hit sets hitPending, and update later consumes it to spawn
     * effects.
     */
    private void attackTarget(final Actor actor) {
        if (!isHitFrame()) {
            return;
        }
        if (this.isPersistent && this.hitsLanded >= 1) {
            return;
        }
        if (hitsBox(actor, 1)) {
            this.hitPending = true;
            ++this.hitsLanded;
            // The first damage value is computed with primary true and the second with primary false. Both
            // use the sprite's own stored target as the attacker argument.
            actor.handleCollision(computeDamage(this.ownerId, this.target, actor, this.hitType, this.critical, this.zone, true), computeDamage(this.ownerId, this.target, actor, this.hitType, this.critical, this.zone, false), this.target, 6, this.type, this.critical, this.zone);
            // The extra effects depend on the behavior. Behaviors 21 and 52 place one 40 units
            // above the struck actor, and 54 and 55 place one there and a second at this sprite.
            switch (this.behavior) {
                case 21: {
                    this.spawnPooled(0, 59, actor.posX, actor.posY - 40960);
                    break;
                }
                case 52: {
                    this.spawnPooled(3, 59, actor.posX, actor.posY - 40960);
                    return;
                }
                case 54:
                case 55: {
                    if (actor.type == 26) {
                        break;
                    }
                    this.spawnPooled(10, 59, actor.posX, actor.posY - 40960);
                    // The first argument is 2 plus nextStaticBounded(2). Integer.MIN_VALUE is
                    // OR-ed in when the hero's facing equals that same high-bit value, which is
                    // the bit case 42 passes to setFrame for a mirrored sprite.
                    this.spawnPooled(((Actor.hero.facing == Integer.MIN_VALUE) ? (RandomUtil.nextStaticBounded(2) + 2 | Integer.MIN_VALUE) : (RandomUtil.nextStaticBounded(2) + 2)), 59, this.posX, this.posY);
                    break;
                }
            }
        }
    }
    
    /**
     * This clears all per-use state, because pooled actors are reused through level.spawnActorAt.
     * Every spawn path calls clearState() before setting its own fields.
     */
    public final void clearState() {
        // The superclass resets its own state first. This method does not reset target, behavior,
        // type, zone, phase, isTurret, side, spawnIndex or critical, so each spawner assigns what
        // its child needs; spawnPair sets isTurret on each of its three sprites.
        super.clearState();
        this.counter = 0;
        this.extra = 0;
        this.limitY = 0;
        this.extra = 0;
        this.hitPending = false;
        this.isPersistent = false;
        this.hitsLanded = 0;
        this.nextVelX = 0;
        this.verticalSpeed = 0;
        this.gravity = 0;
        this.accelX = 0;
        this.lives = 0;
    }
    
    /**
     * Each behavior maps to a zone from 0 to 4, and 5 is used for anything unmapped. For actor type
     * 35 with behavior 20, the zone comes from groups of three animation indices.
     */
    public final int getZone() {
        switch (behavior) {
            case 10:
            case 11:
            case 12:
            case 16: {
                return 0;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 2;
            }
            case 19: {
                return 2;
            }
            case 13: {
                return 1;
            }
            case 14: {
                return 1;
            }
            case 15: {
                return 1;
            }
            case 18: {
                return 1;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 4;
            }
            case 6: {
                return 4;
            }
            case 7: {
                return 3;
            }
            case 8: {
                return 3;
            }
            case 9: {
                return 3;
            }
            case 17: {
                return 3;
            }
            case 20: {
                // For this actor type, the zone follows the animation in blocks of three frames:
                // for example, frameIndex 7 falls in the 6 to 8 block and gives 3. Any other actor
                // type with behavior 20 gets 5.
                if (super.type == 35) {
                    if (frameIndex < 3) {
                        return 2;
                    }
                    if (frameIndex < 6) {
                        return 4;
                    }
                    if (frameIndex < 9) {
                        return 3;
                    }
                    if (frameIndex < 12) {
                        return 0;
                    }
                    return 1;
                }
                break;
            }
        }
        return 5;
    }
    
    public final void update() {   
        // The behaviors in this list resolve hits at the top of each update, before their script
        // runs, so a hitPending set by attackTarget is seen by the same call's case below.
        boolean hasTarget = false;
        switch (behavior) {
            case 4:
            case 5:
            case 6:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 34:
            case 35:
            case 43:
            case 44:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55: {
                hasTarget = true;
                break;
            }
        }
        
        // Hits are only resolved for the behaviors listed above. A hostile target means the sprite
        // attacks the player. A target with actor type 0 means the sprite sweeps every live hostile
        // actor, plus any hittable obstacle.
        if (hasTarget) {
            if (target.isMobile()) {
                this.attackTarget(Actor.hero);
            }
            else if (this.target.type == 0) {
                // The sweep visits each non-null slot, and a hazard actor must be a BattleSprite
                // for the cast. A persistent sprite stops after its first hit, so it strikes at
                // most one actor even when several overlap on the same frame.
                for (int i = 0; i < GameScene.actors.length; ++i) {
                    if (GameScene.actors[i] == null) {
                        continue;
                    }
                    if (GameScene.actors[i].isMobile() || (GameScene.actors[i].isHazardType() && ((BattleSprite)GameScene.actors[i]).isDestructible())) {
                        this.attackTarget(GameScene.actors[i]);
                    }
                }
            }
        }
        
        switch (behavior) {
            case 0: {
                // An actor of type 59 holding frame 13, 15 or 17 stays up for 30 updates, and type
                // 55 on frame 19 for 65, both counted in extra. In all other cases the sprite ends
                // when its animation does.
                if (super.type == 59 && (frameIndex == 13 || frameIndex == 15 || frameIndex == 17)) {
                    ++extra;
                    if (extra == 30) {
                        animTick = frameCount - 1;
                        releaseSlot();                       
                    }
                    return;
                }
                if (super.type == 55 && frameIndex == 19) {
                    ++extra;
                    if (extra == 65) {
                        animTick = frameCount - 1;
                        releaseSlot();                    
                    }
                    
                    return;
                }
                if (isAnimDone()) {
                    animTick = frameCount - 1;
                    releaseSlot();                    
                    return;
                }
                return;
            }
            
            case 1: {
                
                // Each update fires the next waypoint. The first six shots use frame 1 and the
                // last two frame 8, and the update that fires the eighth shot also releases the
                // sprite.
                if (this.counter < 6) {
                	this.spawnShot(waypointsA[this.counter][0], waypointsA[this.counter][1], false);
                }
                else {
                	this.spawnShot(waypointsA[this.counter][0], waypointsA[this.counter][1], true);
                }
                
                ++this.counter;
                if (this.counter >= waypointsA.length) {
                	this.releaseSlot();
                }
                return;
            }
            
            case 2: {
                
                // Only the first of the 12 waypoints uses frame 1; the rest use frame 8.
                if (this.counter < 1) {
                	this.spawnShot(waypointsB[this.counter][0], waypointsB[this.counter][1], false);
                }
                else {
                	this.spawnShot(waypointsB[this.counter][0], waypointsB[this.counter][1], true);
                }
                
                ++this.counter;
                if (this.counter >= waypointsB.length) {
                	this.releaseSlot();
                }
                return;
            }
            
            case 3: {
                
                // All 15 waypoints use frame 8. After the last shot, one behavior 20 strike of
                // subtype 2 follows.
                this.spawnShot(waypointsC[this.counter][0], waypointsC[this.counter][1], true);
                
                ++this.counter;
                if (this.counter >= waypointsC.length) {
                    GameSprite effect;
                    if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
                        effect.clearState();
                        // The strike is placed 100 units ahead when facing is 0 and 50 units
                        // behind otherwise, 20 units up, and takes this sprite's x as its destX.
                        effect.posX = ((facing == 0) ? (posX + 102400) : (posX - 51200));
                        effect.posY = posY - 20480;
                        effect.setFrame(9);
                        effect.target = target;
                        effect.ownerId = ownerId;
                        effect.destX = posX;
                        effect.behavior = 20;
                        effect.type = 2;
                        effect.zone = zone;
                    }
                    this.releaseSlot();
                }
                return;
            }
            
            case 4: {                
                // Five strikes three updates apart, at offsets 0 to 40 through spawnAt, and the
                // fifth at counter 12 releases the sprite. With side 0, spawnAt(20) lands at destX
                // plus 65 units.
                if (counter == 0) {
                    spawnAt(0);
                }
                else if (counter == 3) {
                    spawnAt(10);
                }
                else if (counter == 6) {
                    spawnAt(20);
                }
                else if (counter == 9) {
                    spawnAt(30);
                }
                else if (counter >= 12) {
                    spawnAt(40);
                    
                    releaseSlot();
                }
                counter++;
                
                return;
            }
            
            case 5: {
                // Pairs go out on the odd counters 1 to 9, and the even counters spawn nothing.
                // Because spawnAt adds 45 before applying side, a pair is not mirrored about
                // destX: with side 0, spawnAt(20) lands 65 units ahead, spawnAt(-20) 25 units
                // ahead, and spawnAt(-60) 15 units behind.
                if (counter == 1) {
                    spawnAt(20);
                    spawnAt(-20);
                } else if (counter == 2) {

                } else if (counter == 3) {
                    spawnAt(30);
                    spawnAt(-30);
                } else if (counter == 4) {

                } else if (counter == 5) {
                    spawnAt(40);
                    spawnAt(-40);
                } else if (counter == 6) {

                } else if (counter == 7) {
                    spawnAt(50);
                    spawnAt(-50);
                }
                else if (counter == 8) {

                }
                else if (counter == 9) {
                    spawnAt(60);
                    spawnAt(-60);
                    
                    releaseSlot();
                }                
                counter++;
                
                return;
            }
            
            case 6: {
                // Counters 0 to 9 cycle the offsets 0, 20 and 10 three times and end on 0.
                // Counters 10 to 19 fire pairs widening by 5 from 20 to 65, and counter 19
                // releases the sprite after 20 updates.
                if (counter == 0) {
                    spawnAt(0);
                }
                else if (counter == 1) {
                    spawnAt(20);
                } else if (counter == 2) {
                    spawnAt(10);
                } else if (counter == 3) {
                    spawnAt(0);
                }
                else if (counter == 4) {
                    spawnAt(20);
                } else if (counter == 5) {
                    spawnAt(10);
                } else if (counter == 6) {
                    spawnAt(0);
                }
                else if (counter == 7) {
                    spawnAt(20);
                } else if (counter == 8) {
                    spawnAt(10);
                } else if (counter == 9) {
                    spawnAt(0);
                } else if (counter == 10) {
                    spawnAt(20);
                    spawnAt(-20);
                }
                else if (counter == 11) {
                    spawnAt(25);
                    spawnAt(-25);
                }
                else if (counter == 12) {
                    spawnAt(30);
                    spawnAt(-30);
                }
                else if (counter == 13) {
                    spawnAt(35);
                    spawnAt(-35);
                }
                else if (counter == 14) {
                    spawnAt(40);
                    spawnAt(-40);
                }
                else if (counter == 15) {
                    spawnAt(45);
                    spawnAt(-45);
                }
                else if (counter == 16) {
                    spawnAt(50);
                    spawnAt(-50);
                }
                else if (counter == 17) {
                    spawnAt(55);
                    spawnAt(-55);
                }
                else if (counter == 18) {
                    spawnAt(60);
                    spawnAt(-60);
                }
                else if (counter == 19) {
                    spawnAt(65);
                    spawnAt(-65);
                    
                    releaseSlot();
                }
                counter++;
                
                return;
            }
            
            case 7: {
                // The check comes before the increment, so the pickup appears on the third update
                // (extra 0, 1, 2). Case 8 increments first and fires on the second.
                if (extra == 2) {
                    spawnPickup();

                    animTick = frameCount - 1;
                    releaseSlot();
                }
                ++extra;
                return;
            }
            
            case 8: {
                ++extra;
                if (extra == 2) {
                    spawnPickup();

                    animTick = frameCount - 1;
                    releaseSlot();
                }
                return;
            }
            
            case 9: {
                ++extra;
                // A higher spawnIndex delays the pickup. At spawnIndex 2 it appears on the 8th update.
                if (extra == 6 + spawnIndex) {
                    spawnPickup();

                    animTick = frameCount - 1;
                    releaseSlot();
                }
                return;
            }
            
            case 10: {
                ++extra;
                // The odd values of extra (1, 3, 5, 7, 9 and 11) each spawn a sprite, six in all,
                // and the update that spawns the sixth also releases this one.
                if (extra % 2 == 1) {
                    GameSprite effect;
                    if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
                        effect.clearState();
                        // Children start off screen, 20 units left of cameraX for facing 0 or 260
                        // units right of it otherwise, and cross at 35 units per frame; behavior
                        // 16 in updateMotion releases them at the far side.
                        effect.posX = ((facing == 0) ? (super.level.cameraX - 20480) : (super.level.cameraX + 266240));
                        final int heightOffset = new RandomUtil().nextIntMod(45);
                        // Addition binds tighter than the shift, so this is (heightOffset + 48)
                        // units above posY: with heightOffset 10 it is 58 units, or 59392.
                        effect.posY = posY - (heightOffset + 48 << 10);
                        effect.nextVelX = ((facing == 0) ? 35840 : -35840);
                        effect.facing = facing;
                        effect.setFrame(0x6 | facing);
                        effect.target = target;
                        effect.ownerId = ownerId;
                        effect.behavior = 16;
                        effect.type = 0;
                        effect.zone = zone;
                    }
                }
                if (extra == 11) {
                    releaseSlot();
                }
                return;
            }
            
            case 11: {
                ++extra;
                // extra runs from 1 to 23, so 23 projectiles go out, cycling (40, 15), (40, -15),
                // (60, 30), (60, -30) and then (20, 0) as extra mod 5 goes 1, 2, 3, 4, 0.
                if (extra % 5 == 0) {
                    spawnProjectile(20, 0);
                }
                else if (extra % 5 == 1) {
                    spawnProjectile(40, 15);
                }
                else if (extra % 5 == 2) {
                    spawnProjectile(40, -15);
                }
                else if (extra % 5 == 3) {
                    spawnProjectile(60, 30);
                }
                else if (extra % 5 == 4) {
                    spawnProjectile(60, -30);
                }
                if (extra == 23) {
                    releaseSlot();
                }
                return;
            }
            
            case 12: {
                // A random column, counted in units from cameraX.
                final int columnX = new RandomUtil().nextBounded(240);

                // first empty tile in the column, then the first solid tile below it
                int gapY = 0;
                int floorY = 0;
                // The scan runs down the column in tile-sized steps within the first 320 units
                // below the camera. It records the first tile that is 0. If none is found, gapY is
                // left at 160.
                for (int scanY = 0; scanY < 320; scanY += super.level.getMap().getOffsetY()) {
                    // getTileAt takes unit coordinates, hence the >> 10 on the camera position.
                    // The loop step comes from getMap().getOffsetY() and has to be positive for
                    // the scan to end.
                    final int tile = tileMap.getTileAt((columnX + (super.level.cameraX >> 10)), (scanY + (super.level.cameraY >> 10)));
                    gapY = 160;
                    if (tile == 0) {
                        gapY = scanY;
                        break;
                    }
                }

                // From that tile the scan looks for the first solid tile. It uses 320 when none is
                // found, so floorY is never below gapY.
                for (int i = gapY; i < 320; i += super.level.getMap().getOffsetY()) {
                    final int tile = tileMap.getTileAt((columnX + (super.level.cameraX >> 10)), (i + (super.level.cameraY >> 10)));
                    floorY = 320;
                    if (isSolidTile(tile)) {
                        floorY = i;
                        break;
                    }
                }
                if (floorY >= 320) {
                    System.out.println("downline: " + floorY);
                    floorY = 320;
                }
                // rowY is picked between gapY and floorY. When the two are equal the bound would
                // be 0, so 1 is passed instead.
                final int rowY = gapY + RandomUtil.nextStaticBounded(((floorY - gapY) == 0) ? 1 : (floorY - gapY));
                
                GameSprite effect;
                if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
                    effect.clearState();
                    effect.setFrame(0x7 | facing);
                    effect.facing = facing;
                    int min;
                    if (facing == 0) {
                        // The spawn is pulled back along a 45-degree diagonal by min, so it starts
                        // at the screen edge or on row gapY. For example, with columnX = 30 and rowY = 50,
                        // min is 30: the sprite spawns at column 0, 20 rows higher, and
                        // accelerates equally on both axes back onto the point.
                        min = Math.min(columnX, rowY);
                        effect.posX = super.level.cameraX + (columnX - min << 10);
                        final int acceleration = 3072;
                        effect.gravity = acceleration;
                        effect.accelX = acceleration;
                    }
                    else {
                        // Mirrored form of the pull-back: the start moves right by min so it stays
                        // within column 240. With columnX 200 and rowY 50, min is 40 and the start
                        // is column 240, row 10.
                        min = Math.min(240 - columnX, rowY);
                        effect.posX = super.level.cameraX + (columnX + min << 10);
                        final int acceleration = -3072;
                        // acceleration is negative, so gravity ends up as +3072, pointing down, while accelX
                        // is -3072.
                        effect.gravity = -acceleration;
                        effect.accelX = acceleration;
                    }
                    effect.posY = super.level.cameraY + (rowY - min + 49 << 10);
                    effect.nextVelX = 0;
                    effect.verticalSpeed = 0;
                    effect.target = target;
                    effect.behavior = 16;
                    effect.type = 0;
                    effect.ownerId = ownerId;
                    effect.zone = zone;
                }
                
                ++extra;
                // One diagonal sprite per update; the release comes once extra passes 30, after 31
                // spawns.
                if (extra > 30) {
                    releaseSlot();
                }
                return;
            }
            
            case 13: {
                // Three darts, three updates apart. spawnDart places each one 50 units plus the
                // offset in front, so the dart at extra 3 lands 75 units ahead.
                if (extra == 0) {
                    spawnDart(0);
                }
                else if (extra == 3) {
                    spawnDart(25);
                }
                else if (extra == 6) {
                    spawnDart(50);
                    
                    releaseSlot();
                }
                ++extra;
                return;
            }
            
            case 14: {
                // One shake, then six darts on every other update stepping out by 20 units; the
                // sixth, at extra 10, also releases the sprite.
                if (extra == 0) {
                    GameScene.shake(10, 2);
                    spawnDart(0);
                }
                else if (extra == 2) {
                    spawnDart(20);
                }
                else if (extra == 4) {
                    spawnDart(40);

                }
                else if (extra == 6) {
                    spawnDart(60);

                }
                else if (extra == 8) {
                    spawnDart(80);

                }
                else if (extra == 10) {
                    spawnDart(100);
                    
                    releaseSlot();
                }
                ++extra;
                return;
            }
            
            case 15: {             
                // A stronger shake, then two sweeps from 0 to 100. Extra 10 fires both the last
                // dart of the first sweep and the first of the second, for twelve darts in all,
                // and extra 20 releases the sprite.
                if (extra == 0) {
                    GameScene.shake(20, 4);
                    spawnDart(0);
                }
                else if (extra == 2) {
                    spawnDart(20);
                }
                else if (extra == 4) {
                    spawnDart(40);
             
                }
                else if (extra == 6) {
                    spawnDart(60);
                  
                }
                else if (extra == 8) {
                    spawnDart(80);
                    
                }
                else if (extra == 10) {
                    spawnDart(0);
                    spawnDart(100);
                }
                else if (extra == 12) {
                    spawnDart(20);
                }
                else if (extra == 14) {
                    spawnDart(40);
                    
                }
                else if (extra == 16) {
                    spawnDart(60);
                  
                }
                else if (extra == 18) {
                    spawnDart(80);
                  
                }
                else if (extra == 20) {
                    spawnDart(100);

                    
                    releaseSlot();
                }
                ++extra;
                
                return;
            }
            case 17:
            case 18:
            case 19: {
                // This adds an impact effect on the hero on each overlapping hit frame, separately
                // from attackTarget, which deals the damage for these behaviors at the top of
                // update and is the part limited by isPersistent.
                if (target instanceof Character) {
                    if (isHitFrame() && hitsBox(Actor.hero, 1)) {
                        this.spawnPooled(0, 59, Actor.hero.posX, Actor.hero.posY);
                    }
                }
                if (isAnimDone()) {
                    animTick = frameCount - 1;
                    releaseSlot();
                }
                return;
            }
            
            case 20: {
                // A type 35 sprite whose target is a busy PlayScene is dropped if this check finds
                // it within its first three ticks.
                if (super.type == 35 && animTick < 3 && target instanceof PlayScene && ((PlayScene)target).isBusy()) {
                    releaseSlot();
                    return;
                }
                if (target instanceof Character) {
                    if (isHitFrame() && hitsBox(Actor.hero, 1)) {
                        this.spawnPooled(0, 59, Actor.hero.posX, Actor.hero.posY);
                    }
                }
                if (isAnimDone()) {
                    animTick = frameCount - 1;
                    releaseSlot();                    
                }
                return;
            }
            
            case 21:
            case 29:
            case 30: {
                // attackTarget set this flag earlier in the same call. Two effects at the hero's x
                // and this sprite's y mark the hit.
                if (hitPending) {
                    hitPending = false;
                    
                    spawnPooled(0, 59, Actor.hero.posX, posY);
                    spawnPooled(3, 59, Actor.hero.posX, posY);
                }
                return;
            }
            
            case 22: {
                // Four hits land on the player's ground position, 14 frames apart.
                // Predator.setAttackFinished marks the sequence finished when it ends or when the boss is
                // interrupted.
                if (extra == 0 || extra == 14 || extra == 28 || extra == 42) {
                    GameSprite effect;
                    // Each strike is persistent, so it damages at most once, and it runs behavior
                    // 43 from the hero's ground height.
                    if ((effect = (GameSprite)super.level.spawnActorAt(55, -1)) != null) {
                        effect.clearState();
                        effect.posX = Actor.hero.posX;
                        effect.posY = findGroundY(Actor.hero);
                        effect.setFrame(10);
                        effect.target = target;
                        effect.destX = posX;
                        effect.ownerId = ownerId;
                        effect.isPersistent = true;
                        effect.behavior = 43;
                        effect.type = 2;
                        effect.zone = zone;
                    }
                }
                // Even without an interruption, the sprite stays until extra reaches 45, after the
                // fourth strike at 42.
                if (extra >= 45 || Predator.isInterrupted()) {
                    Predator.setAttackFinished(true);
                    releaseSlot();                    
                }
                ++extra;
                
                return;
            }
            
            case 23: {
            	counter++;
                // The delay grows by 10 frames per spawnIndex. At spawnIndex 1 the spawn happens on counter
                // 13.
                if (counter == 3 + (spawnIndex * 10)) {
                    GameSprite effect;
                    // The child runs behavior 26: it hangs still until its own counter reaches 10
                    // and then falls.
                    if ((effect = (GameSprite)super.level.spawnActorAt(59, -1)) != null) {
                        effect.clearState();
                        effect.posX = posX;
                        effect.posY = posY;
                        effect.isPersistent = true;
                        effect.setFrame(17);
                        effect.target = target;
                        effect.ownerId = ownerId;
                        effect.behavior = 26;
                        effect.counter = 0;
                        effect.isPersistent = true;
                        effect.type = 3;
                        effect.zone = zone;
                    }
                    animTick = frameCount - 1;
                    releaseSlot();
                }
                return;
            }
            
            case 24: {
                // Strikes go out on even counters. Below counter 12 they sit at 20 or 25 units
                // plus 60 for each four of stepCount; from 12 on they count back from 225 and 220.
                // With stepCount 16, for example, the first half uses 260 and 265 and the second
                // half 225 and 220.
                if (counter < 12) {
                    if (counter % 4 == 0) {
                        spawnFlat(20 + (stepCount / 4) * 60);
                    }
                    else if (counter % 4 == 2) {
                        spawnFlat(25 + (stepCount / 4) * 60);
                    }
                } else {
                    if ((counter % 4) == 0) {
                        spawnFlat(225 - (stepCount / 4 - 4) * 60);
                    }
                    else if (counter % 4 == 2) {
                        spawnFlat(220 - (stepCount / 4 - 4) * 60);
                    }
                }
                // The release check comes after the spawn, so counter 28 still places a strike, 15
                // strikes in all.
                if (counter == 28 || Predator.isInterrupted()) {
                    Predator.setAttackFinished(true);
                    releaseSlot();                    
                }
                counter++;
                return;
            }
            
            case 25: {
                // Only turrets fire, three ticks before the end of their animation. While tick is
                // below 80 the pair steps 25 units right when posX is past the threshold and left
                // otherwise. From 80 to 144 the sign flips and the step is 30 units. The threshold
                // is 693248 in hard mode and 401408 otherwise.
                if (isTurret && animTick == frameCount - 3 && tick < 80) {
                    if (Predator.isHardMode()) {
                        if (posX > 693248) {
                            spawnPair(25);
                        } else {
                            spawnPair(-25);
                        }
                    }
                    else if (posX > 401408) {
                        spawnPair(25);
                    } else {
                        spawnPair(-25);
                    }
                }
                if (isTurret && animTick == frameCount - 3 && tick < 145 && tick >= 80) {
                    if (Predator.isHardMode()) {
                        if (posX > 693248) {
                            spawnPair(-30);
                        } else {
                            spawnPair(30);
                        }
                    }
                    else if (posX > 401408) {
                        spawnPair(-30);
                    } else {
                        spawnPair(30);
                    }
                }
                // Any sprite with this behavior, turret or not, marks the attack finished when its
                // own animation ends.
                if (Predator.isInterrupted() || isAnimDone()) {
                    Predator.setAttackFinished(true);
                    releaseSlot();                    
                }
                return;
            }
            
            case 26: {
            	counter++;
                // Nine updates in place, then at counter 10 the sprite starts falling at 5 units
                // per frame and, through gravity in updateMotion, gains 5 more each frame.
                if (counter == 10) {
                    gravity = (verticalSpeed = 5120);
                }
                // The sprite lands on frame 18 once it is below 200 units in hard mode, or 457
                // units otherwise, and touching ground. A pending hit also makes it land at once;
                // landing stops the fall and shakes the scene.
                if (Predator.isHardMode()) {
                    if ((posY > 204800 && frameIndex != 18 && isOnGround()) || hitPending) {
                        if (hitPending) {
                            this.spawnPooled(0, 59, Actor.hero.posX, posY);
                        }
                        GameScene.shake(2, 2);
                        verticalSpeed = 0;
                        gravity = 0;
                        setFrame(18);
                        hitPending = false;
                    }
                }
                else {
                    if ((posY > 467968 && frameIndex != 18 && isOnGround()) || hitPending) {
                        if (hitPending) {
                            this.spawnPooled(0, 59, Actor.hero.posX, posY);
                        }
                        GameScene.shake(2, 2);
                        verticalSpeed = 0;
                        gravity = 0;
                        setFrame(18);
                        hitPending = false;
                    }
                }
                if ((frameIndex == 18 && isAnimDone()) || Predator.isInterrupted()) {                    
                    animTick = frameCount - 1;
                    releaseSlot();                    
                }
                return;
            }
            
            case 0x1B: {
                if (hitPending) {
                    hitPending = false;
                    
                    spawnPooled(0, 59, Actor.hero.posX, posY);
                    spawnPooled(3, 59, Actor.hero.posX, posY);
                }
                
                if (isAnimDone()) {
                    animTick = frameCount - 1;
                    releaseSlot();                    
                    // phase is cleared after releaseSlot(), so a pooled sprite starts over from phase
                    // 0.
                    phase = 0;
                }
                return;
            }
            
            case 0x1C: {
                if (Predator.isInterrupted()) {
                    releaseSlot();                    
                    return;
                }
                // The shared stepCount, which each homing sprite increments, decides when
                // retargeting happens, and spawnBonus resets it to 0.
                if (stepCount % 20 == 0) {
                    // A dx of zero only sets the vertical speed and keeps the previous nextVelX,
                    // which also keeps framesLeft from being 0 as a divisor below.
                    if (Actor.hero.posX - this.posX == 0) {
                        this.verticalSpeed = ((Actor.hero.posY - this.posY < 0) ? -5120 : 5120);
                    }
                    else {
                        this.nextVelX = ((Actor.hero.posX - this.posX < 0) ? -7168 : 7168);
                        
						final int framesLeft;
                        // The sign of nextVelX matches the sign of dx, so this quotient is the number
                        // of frames left, and it is positive. When two or fewer frames remain, the
                        // sprite snaps the rest of dx in one step. Otherwise it divides dy (raised
                        // by 35840) over those frames.
                        if (Math.abs(framesLeft = (Actor.hero.posX - this.posX) / this.nextVelX) <= 2) {
                            this.nextVelX = Actor.hero.posX - this.posX;
                            this.verticalSpeed = ((Actor.hero.posY - this.posY < 0) ? -5120 : 5120);
                        }
                        else {
                            // For dx of 100 units and dy of 0, framesLeft is 102400 / 7168 = 14,
                            // so verticalSpeed becomes -35840 / 14 = -2560.
                            this.verticalSpeed = (Actor.hero.posY - this.posY - 35840) / framesLeft;
                        }
                    }
                }
                // gravity and accelX are re-rolled each update as nextStaticBounded(2) << 10, so
                // the drift that updateMotion adds changes from frame to frame.
                this.gravity = RandomUtil.nextStaticBounded(2) << 10;
                this.accelX = RandomUtil.nextStaticBounded(2) << 10;
                // Contact leaves an effect and ends the sprite. The damage itself comes from
                // attackTarget, because 28 is in the hit list.
                if (this.hitsBox(Actor.hero, 1)) {
                    this.spawnPooled(0, 59, this.posX, this.posY);
                    this.releaseSlot();
                }
                stepCount++;
                
                return;
            }
            
            case 50:
            case 33:{
                if (isAnimDone()) {
                    // The mask compares only the low 16 bits of frameIndex. Frames go 10, 11, 12,
                    // each time the animation ends, with a shake on entering 11, and the sprite
                    // goes after 12.
                    if ((frameIndex & 0xFFFF) == 10) {
                        GameScene.shake(3, 2);
                        setFrame(11);
                    }
                    else if ((frameIndex & 0xFFFF) == 11) {
                        setFrame(12);
                    }
                    else if ((frameIndex & 0xFFFF) == 12) {
                        animTick = frameCount - 1;
                        releaseSlot();                        
                    }
                }
                return;
            }
            
            case 34: {
                // Phase 0 counts the preset counter down and freezes the sprite when it reaches
                // zero. Phase 1 waits for expired() and then aims at the player. Every later phase
                // returns at once. The phase only advances on the frame a case falls through to
                // the increment, so a phase that is still waiting returns early and stays where it
                // is.
                switch (this.phase) {
                    case 0: {
                        if (--this.counter <= 0) {
                            this.nextVelX = 0;
                            this.verticalSpeed = 0;
                        }
                        else {
                            return;
                        }
                        break;
                    }
                    case 1: {
                        if (this.expired()) {
                            // Phase 1 aims to cover one eighth of the distance per frame. Above
                            // the 25-unit cap, the cap is used instead and dy is spread over the
                            // same number of frames: for dx of 400 units, framesNeeded is 409600 /
                            // 25600 = 16. The cap applies only when |dx| is at least eight cap
                            // lengths, so framesNeeded is at least 8 and never 0.
                            this.nextVelX = Actor.hero.posX - this.posX >> 3;
                            this.verticalSpeed = Actor.hero.posY - this.posY >> 3;
                            if (Math.abs(this.nextVelX) > 25600) {
                                if (this.nextVelX > 0) {
                                    this.nextVelX = 25600;
                                }
                                else {
                                    this.nextVelX = -25600;
                                }
                                // frames needed to cover the horizontal distance at the capped speed
                                final int framesNeeded = Math.abs(Actor.hero.posX - this.posX) / 25600;
                                this.verticalSpeed = (Actor.hero.posY - this.posY) / framesNeeded;
                            }
                        }
                        else {
                            return;
                        }
                        break;
                    }
                    default: {
                        return;
                    }
                }
                ++this.phase;
                return;
            }
            
            case 35: {
                if (hitPending) {
                    hitPending = false;
                    spawnPooled(0, 59, Actor.hero.posX, posY);
                }
                // Twelve ticks before the end, a copy with this same behavior is placed 30 units
                // to the right. Each copy repeats this step in turn, so the chain advances in
                // 30-unit steps until updateMotion's camera bounds release it.
                if (animTick == frameCount - 12) {
                    GameSprite effect;
                    if ((effect = (GameSprite)super.level.spawnActorAt(55, -1)) != null) {
                        effect.clearState();
                        effect.isPersistent = true;
                        effect.posX = posX + 30720;
                        effect.posY = posY;
                        effect.setFrame(3);
                        effect.target = target;
                        effect.ownerId = ownerId;
                        effect.behavior = behavior;
                        GameScene.shake(4, 2);
                    }
                }
                if (isAnimDone()) {
                    animTick = frameCount - 1;
                    releaseSlot();                    
                    return;
                }
                return;
            }
            
            case 36: {
                // The sprite lives for 31 updates, or ends as soon as target is null.
                if (extra > 30 || target == null) {
                    releaseSlot();
                }
                ++extra;
                return;
            }
            
            case 37: {
                // frameIndex drives a small state machine: frame 3 follows the target 10 units
                // right and 20 up, frame 5 sits on it, and frame 4 plays out and releases. A
                // detached target sends both states to frame 4, and frame 3 moves to 5 when the
                // target, cast to Creature, is attacking.
                if (this.frameIndex == 3) {
                    this.posX = this.target.posX + 10240;
                    this.posY = this.target.posY - 20480;
                    if (!this.target.attached) {
                        this.setFrame(4);
                        return;
                    }
                    if (((Creature)this.target).isAttacking()) {
                        this.setFrame(5);
                        return;
                    }
                }
                else {
                    if (this.frameIndex == 5) {
                        if (!this.target.attached) {
                            this.setFrame(4);
                            return;
                        }
                        this.posX = this.target.posX;
                        this.posY = this.target.posY;
                        // On frame 5, when the target touches the hero and the inventory can take
                        // one of item ownerId, the sprite moves to frame 4.
                        if (this.target.hitsBox(Actor.hero, 0) && Actor.hero.inventory.canAddItems(this.ownerId, 1)) {
                            this.setFrame(4);
                            return;
                        }
                    }
                    else if (this.frameIndex == 4 && this.isAnimDone()) {
                        this.releaseSlot();
                    }
                }
                return;
            }
            
            case 38: {
                final RandomUtil random;
                // Two enemies per update: one at the camera edge and one shifted by spread - 15
                // units, each at 50 units plus nextBounded(150) below cameraY. The release comes
                // after 31 updates.
                final int spread = (random = new RandomUtil()).nextBounded(60);
                this.spawnEnemy(0, random.nextBounded(150) + 50);
                this.spawnEnemy(spread - 15, random.nextBounded(150) + 50);
                ++extra;
                if (extra > 30) {
                    this.releaseSlot();
                }
                return;
            }
            
            case 39: {
                // lives is reused as an init flag. The first update only sets a countdown of 38;
                // the sprite then follows the target for 39 more updates, since extra-- releases
                // on the update where it reads 0.
                switch (this.lives) {
                    case 0: {
                        this.extra = 38;
                        this.lives = 1;
                        return;
                    }
                    case 1: {
                        this.posX = this.target.posX + 10240;
                        this.posY = this.target.posY - 20480;
                        if (this.extra-- == 0) {
                            this.releaseSlot();
                            return;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            
            case 40: {
                // The emitter is pinned at 0, 0 and is not drawn. It spawns a bonus on its first
                // update and again whenever extra mod frameCount is 8, so frameCount must not be
                // 0. It stops after 44 updates or on interruption.
                posX = 0;
                posY = 0;
                if (this.extra == 0) {
                    this.spawnBonus();
                }
                else if (this.extra % frameCount == 8) {
                    this.spawnBonus();
                }
                ++this.extra;
                if (Predator.isInterrupted() || this.extra >= 44) {
                    Predator.setAttackFinished(true);
                    this.releaseSlot();
                }
                return;
            }
            
            case 41: {
                // Every eighth update, four wave sprites go out at alternating x bases 10 and 100
                // and y bases 50 to 170. Extra 80 still spawns before the release, giving 11
                // rounds of four.
                if ((this.extra & 0x7) == 0x0) {
                    this.spawnWave(1, 10, 50);
                    this.spawnWave(1, 100, 90);
                    this.spawnWave(1, 10, 130);
                    this.spawnWave(1, 100, 170);
                }
                if (this.extra >= 80 || Predator.isInterrupted()) {
                    Predator.setAttackFinished(true);
                    this.releaseSlot();
                }
                ++this.extra;
                return;
            }
            
            case 42: {
                // frameIndex holds only the low 16 bits of the frame, so the mask leaves it
                // unchanged.
                final int frame = this.frameIndex &= 0xFFFF;
                // Motion stops when the next vertical step would reach limitY.
                if (this.posY + this.verticalSpeed >= this.limitY) {
                    this.nextVelX = 0;
                    this.verticalSpeed = 0;
                }
                // frame was read before setFrame, so switching to frame 1 cannot release the
                // sprite in the same update. The Integer.MIN_VALUE high bit keeps a mirrored
                // sprite mirrored.
                if (this.expired() && this.isAnimDone()) {
                    if (frame == 0) {
                        if (this.mirrored) {
                            this.setFrame(0x80000001);
                        }
                        else {
                            this.setFrame(1);
                        }
                    }
                    if (frame == 1) {
                        this.releaseSlot();
                        return;
                    }
                }
                return;
            }
            
            case 43: {
                if (this.hitPending) {
                    this.hitPending = false;
                    this.spawnPooled(0, 59, Actor.hero.posX, this.posY);
                    this.spawnPooled(3, 59, Actor.hero.posX, this.posY);
                }
                // Frame 10 hands over to frame 11, which rises by 6826 per frame. The case 22
                // spawn leaves gravity at 0, so that rise is steady. extra++ > 7 first holds on
                // the ninth update on frame 11, which switches to 12, and frame 12 releases when
                // its animation is done.
                if (this.frameIndex == 10 && this.isAnimDone()) {
                    this.setFrame(11);
                    this.verticalSpeed = -6826;
                }
                if (this.frameIndex == 11 && this.extra++ > 7) {
                    this.setFrame(12);
                }
                if (this.frameIndex == 12 && this.isAnimDone()) {
                    this.releaseSlot();
                }
                return;
            }
            
            case 44: {
                if (this.hitPending) {
                    this.hitPending = false;
                    this.spawnPooled(3, 59, Actor.hero.posX, this.posY);
                }
                if (this.isAnimDone()) {
                    this.releaseSlot();
                }
                return;
            }
            case 45: {
                // Frames 4 to 6 last (weaponLevel + 6) * 6 updates, which is 48 at weaponLevel 2;
                // other frames last 30. A null target releases the sprite on the update that sees
                // it.
                if (frameIndex >= 4 && frameIndex <= 6) {
                    if (counter == (Actor.hero.weaponLevel + 6) * 6 || target == null) {
                        releaseSlot();
                    }
                }
                else if (counter == 30 || target == null) {
                    releaseSlot();
                }
                counter++;
                return;
            }
            
            case 46: {
                switch (this.lives) {
                    // Once landed (lives 1), the sprite bobs: two frames at -1024 and two at 1024
                    // as frameCounter mod 4 cycles.
                    case 1: {
                        if (Game.getInstance().frameCounter % 4 < 2) {
                            this.verticalSpeed = -1024;
                            break;
                        }
                        this.verticalSpeed = 1024;
                        break;
                    }
                }
                // Touching the hero pays ownerId as gold and shows that amount after message 129.
                if (this.hitsBox(Actor.hero, 0)) {
                    super.level.showMessage(MenuScreen.messages[129] + this.ownerId, 10, 16624725, 16624725, false);
                    Actor.hero.addGold(this.ownerId);
                    this.spawnPooled(4, 54, this.posX, this.posY);
                    this.lives = 0;
                    this.releaseSlot();
                }
                return;
            }
            
            case 47: {
                // Counts extra down and releases the sprite on the update where it reads 0; the
                // break leaves the switch just as a return would.
                if (extra-- == 0) {
                    this.releaseSlot();                    
                }
                break;
            }
            
            case 48: {
                // Spawns on extra 0 to 7 and 23 to 31, 17 enemies with a pause between. Each row
                // is 15 units above the target's y plus nextIntMod(30), measured in units from
                // cameraY. The update at extra 31 also releases the sprite.
                if (this.extra < 8 || this.extra > 22) {
                    this.spawnEnemy(0, (this.target.posY >> 10) - 15 + new RandomUtil().nextIntMod(30) - (super.level.cameraY >> 10));
                }
                if (this.extra > 30) {
                    this.releaseSlot();
                }
                ++this.extra;
                return;
            }
            
            case 49: {
                // Each update until an interruption places a behavior 50 strike at the target's x
                // and this sprite's y, starting at animTick 3; this emitter itself is not drawn.
                if (Predator.isInterrupted()) {
                    this.releaseSlot();
                    return;
                }
                final GameSprite effect;
                if ((effect = (GameSprite)super.level.spawnActorAt(55, -1)) != null) {
                    effect.clearState();
                    effect.posX = target.posX;
                    effect.posY = this.posY;
                    effect.setFrame(10);
                    effect.animTick = 3;
                    effect.target = this.target;
                    effect.ownerId = this.ownerId;
                    effect.behavior = 50;
                    effect.type = 2;
                    return;
                }
                return;
            }
            case 51: {
                if (extra > 20) {
                    this.releaseSlot();
                }
                ++this.extra;
                return;
            }
            
            case 52: {
                // Once vertical speed is 0, the sprite stops and plays frame 20, calling setFrame
                // only on the first such update, then releases when that animation ends.
                if (verticalSpeed == 0) {
                    nextVelX = 0;
                    if (frameIndex != 20) {
                        setFrame(20);
                    }
                    if (isAnimDone()) {
                        animTick = frameCount - 1;
                        releaseSlot();                        
                    }
                }
                break;
            }
            
            case 53: {
                // Same timing as case 48, but each row starts 75 units above the target's y.
                if (this.extra < 8 || this.extra > 22) {
                    this.spawnEnemy(0, (this.target.posY >> 10) - 75 + new RandomUtil().nextIntMod(30) - (super.level.cameraY >> 10));
                }
                if (this.extra > 30) {
                    this.releaseSlot();
                }
                ++this.extra;
                return;
            }
        }
    }
    
    /**
     * Places a behavior 42 sprite at cameraX, at a random height up to 50 units down, aimed at a
     * random point within a 100 by 80 unit box whose corner is (baseX, baseY) from the camera.
     */
    private void spawnWave(final int n, final int baseX, final int baseY) {
        for (int i = 0; i < 1; ++i) {
        	final int targetX = super.level.cameraX + (RandomUtil.nextStaticBounded(100) + baseX << 10);
        	final int targetY = super.level.cameraY + (RandomUtil.nextStaticBounded(80) + baseY << 10);
            GameSprite effect;
            if ((effect = (GameSprite)super.level.spawnActorAt(78, -1)) != null) {
                effect.clearState();
                effect.posX = super.level.cameraX;
                effect.posY = super.level.cameraY + (RandomUtil.nextStaticBounded(50) << 10);
                effect.extra = 0;
                // The sprite travels from the camera's left edge to its random target point in 10
                // steps, and limitY stops it there.
                effect.nextVelX = (targetX - effect.posX) / 10;
                effect.verticalSpeed = (targetY - effect.posY) / 10;
                effect.limitY = targetY;
                // A leftward step uses Integer.MIN_VALUE, which is frame 0 with the high mirroring
                // bit set.
                if (effect.nextVelX > 0) {
                    effect.setFrame(0);
                }    
                else {
                    effect.setFrame(Integer.MIN_VALUE);
                }
                effect.target = target;
                effect.behavior = 42;
                effect.type = 0;
                effect.drawLayer = 10;
                effect.ownerId = ownerId;
                effect.zone = zone;
            }
        }
    }
    
    /**
     * Places one behavior 20 strike of subtype 4 on frame 4 at this sprite's y. For side 0 and an
     * offset of 10, it lands 55 units, or 56320, past destX.
     */
    private void spawnAt(int offset) {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            // side selects the direction along the line measured from destX. The 45-unit base
            // gap comes before the added offset.
            effect.posX = ((side == 0) ? (destX + (offset + 45 << 10)) : (destX - (offset + 45 << 10)));
            effect.posY = posY;
            effect.setFrame(4);
            effect.target = target;
            effect.behavior = 20;
            effect.type = 4;
            effect.ownerId = ownerId;
            effect.zone = zone;
        }
    }
    
    /**
     * x is measured in units from cameraX rather than from this sprite, so the strike's place does
     * not follow the emitter's x.
     */
    private void spawnFlat(final int x) {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            effect.posX = super.level.cameraX + (x << 10);
            effect.posY = posY;
            effect.setFrame(4);
            effect.ownerId = ownerId;
            effect.target = target;
            effect.behavior = 20;
            effect.type = 4;
            effect.zone = zone;
        }
    }
    public final void paintSprite(final Graphics g, final int cameraX, final int cameraY) {
        // The emitter behaviors listed here only spawn other sprites and draw nothing; all other
        // behaviors use the superclass drawing.
        switch (behavior) {
            case 40:
            case 22:
            case 41:
            case 24:
            case 48:
            case 53:
            case 49:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 4:
            case 6:
            case 3:
            case 5:
            case 1:
            case 2: {
                return;
            }
            default: {
                super.paintSprite(g, cameraX, cameraY);
                return;
            }
        }
    }
    
    /**
     * Places a persistent behavior 44 sprite 7 units right of and 31 units above the hero. It also
     * sets the shared stepCount back to 0, which changes where case 24 puts its strikes and when
     * case 28 retargets.
     */
    private void spawnBonus() {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(55, -1)) != null) {
            effect.clearState();
            effect.posX = Actor.hero.posX + 7168;
            effect.posY = Actor.hero.posY - 31744;
            effect.target = target;
            effect.behavior = 44;
            effect.setFrame(9);
            effect.ownerId = ownerId;
            stepCount = 0;

            effect.counter= 0;
            effect.isPersistent = true;
        }
    }
    
    /**
     * distance pushes the start further off screen. With distance 40, the projectile begins 40
     * units left of cameraX for facing 0, and 280 units right of it otherwise. heightOffset raises
     * it above posY by heightOffset plus 48 units.
     */
    private void spawnProjectile(int distance, int heightOffset) {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            effect.posX = ((facing == 0) ? (super.level.cameraX - (distance << 10)) : (super.level.cameraX + ((distance + 240) << 10)));
            effect.posY = posY - (heightOffset + 48 << 10);
            effect.nextVelX = ((facing == 0) ? 35840 : -35840);
            effect.facing = facing;
            effect.setFrame(0x6 | facing);
            effect.target = target;
            effect.ownerId = ownerId;
            effect.behavior = 16;
            effect.type = 0;
            effect.zone = zone;
        }
    }
    
    /**
     * Leaves a behavior 20 sprite of subtype 3 on frame 3 at this sprite's position, with destX
     * set to that x.
     */
    private void spawnPickup() {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            effect.posX = posX;
            effect.posY = posY;
            effect.setFrame(3);
            effect.target = target;
            effect.destX = posX;
            effect.behavior = 20;
            effect.type = 3;
            effect.ownerId = ownerId;
            effect.zone = zone;
        }
    }
    
    /**
     * offsetX is mirrored by facing and offsetY is added as it is. waypointsA's first row {50,
     * -30} gives a shot 50 units ahead and 30 units up. The shot runs behavior 19 and takes this
     * sprite's x as destX.
     */
    private void spawnShot(int offsetX, int offsetY, final boolean alternate) {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            effect.posX = ((facing == 0) ? (posX + (offsetX << 10)) : (posX - (offsetX << 10)));
            effect.posY = posY + (offsetY << 10);
            if (alternate) {
            	effect.setFrame(8);
            }
            else {
            	effect.setFrame(1);
            }
            effect.target = target;
            effect.ownerId = ownerId;
            effect.destX = posX;
            effect.behavior = 19;
            effect.type = 2;
            effect.zone = zone;
        }
    }
    
    /**
     * This spawns three sprites, one centred on offset and one 15 units to either side. Only the centre
     * one is a turret that can spawn further pairs.
     */
    private void spawnPair(final int offset) {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            effect.posX = posX + (offset << 10);
            effect.posY = posY;
           
            effect.setFrame(5);
            // The centre starts at animTick 1 and the side sprite nearer posX at 2. With offset
            // -25, that nearer sprite is the one at -10 units.
            effect.animTick = 1;
            effect.isTurret = true;
            effect.target = target;
            effect.ownerId = ownerId;
            effect.behavior = 25;
            effect.type = 1;
            effect.zone = zone;
        }
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            effect.posX = posX + (offset + 15 << 10);
            effect.posY = posY;
            
            effect.setFrame(5);
            if (offset < 0) {
            	effect.animTick = 2;
            }
            effect.isTurret = false;
            effect.target = target;
            effect.behavior = 25;
            effect.type = 1;
            effect.ownerId = ownerId;
            effect.zone = zone;
        }
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            effect.posX = posX + (offset - 15 << 10);
            effect.posY = posY;
            effect.isTurret = false;
            effect.setFrame(5);
            if (offset > 0) {
            	effect.animTick = 2;
            }
            effect.target = target;
            effect.behavior = 25;
            effect.type = 1;
            effect.ownerId = ownerId;
            effect.zone = zone;
        }
        // The scene shakes each time this runs, even when no pooled slot was free.
        GameScene.shake(4, 2);
    }
    
    private void spawnDart(int offset) {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(36, -1)) != null) {
            effect.clearState();
            // Darts land 50 units plus the offset ahead of posX, mirrored by facing; an offset of
            // 20 gives 70 units.
            effect.posX = ((facing == 0) ? (posX + (offset + 50 << 10)) : (posX - (offset + 50 << 10)));
            effect.posY = posY;
            effect.setFrame(5);
            effect.target = target;
            effect.behavior = 18;
            effect.type = 1;
            effect.ownerId = ownerId;
            effect.zone = zone;
        }
    }
    
    /**
     * Enemies enter from the camera edge on the side they face and move 40 units per frame. Facing
     * 0 starts at offsetX units from cameraX; other facings start 240 units further on and use the
     * mirrored frame 0x80000007. y is measured in units below cameraY.
     */
    private void spawnEnemy(int offsetX, int y) {
        GameSprite effect;
        if ((effect = (GameSprite)super.level.spawnActorAt(55, -1)) != null) {
            effect.clearState();
            effect.facing = facing;
            if (facing == 0) {
                effect.setFrame(7);
                effect.posX = (super.level.cameraX + (offsetX << 10));
                effect.nextVelX = 40960;
            }
            else {
                effect.setFrame(0x80000007);
                effect.posX = (super.level.cameraX + (offsetX + 240 << 10));
                effect.nextVelX = -40960;
            }
            effect.posY = (super.level.cameraY + (y << 10));
            effect.target = target;
            // Emitter 38 gives its enemies behavior 55, whose damage computeDamage divides by 12;
            // the other emitters give behavior 54.
            if (behavior == 38) {
            	effect.behavior = 55;
            }
            else {
            	effect.behavior = 54;
            }
            effect.type = -2;
            effect.ownerId = ownerId;
            effect.zone = 5;
        }
    }
    
    /**
     * Each actor type has its own table of damaging frames. Sprites not listed here never deal hits.
     */
    private boolean isHitFrame() {
        switch (super.type) {
            case 35: {
                return matchesStep(hitTable);
            }
            case 36: {
                return matchesStep(targetTable);
            }
            case 55: {
                return matchesStep(stepTable);
            }
            case 59: {
                return matchesStep(triggerTable);
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * The damage is computed twice per hit, once with primary true and once with primary false. For actor
     * type 35 the primary false result first subtracts 115. For both results the damage is split across the
     * hit frames listed for the current animation, so a multi-frame hit totals roughly one hit's
     * damage. A random amount from -3 to +6 is then added, and the result is floored at 1. With a
     * null attacker or target the result is always 1.
     */
    private int computeDamage(final int attackerId, final Actor attacker, final Actor target, final int hitType, final boolean critical, final int zone, final boolean primary) {
        int damage = 1;
        // If the target is neither a Character nor a PlayScene, the base damage stays 1 before the
        // random term.
        if (attacker != null && target != null) {
            if (target instanceof Character) {
                damage = ((Character)target).calcDamage(attackerId, attacker, hitType, critical, zone);
            }
            if (target instanceof PlayScene) {
                damage = ((PlayScene)target).calcDamage(attackerId, attacker, hitType);
            }
            // For actor type 35 on frameIndex 5, whose hitTable row {3, 4, 5} has three entries, a
            // base of 300 gives 100 for primary and (300 - 115) / 3 = 61 otherwise, before the
            // random term.
            switch (super.type) {
                case 35: {
                    if (primary) {
                        damage /= hitTable[frameIndex].length;
                        break;
                    }
                    damage = (damage - 115) / hitTable[frameIndex].length;
                    break;
                }
            }
            if (behavior == 55) {
                damage /= 12;
            }
            if ((damage += RandomUtil.nextStaticBounded(10) - 3) <= 0) {
                damage = 1;
            }
            return damage;
        }
        return 1;
    }
    
    /**
     * This returns true only when the current frame appears in the table row for frameIndex.
     * Every frameIndex used with a sprite must have a row in that table, or the lookup throws.
     * Rows that hold only -1 never match, because frames are not negative.
     */
    private boolean matchesStep(final int[][] array) {
        for (int i = 0; i < array[frameIndex].length; ++i) {
            if (animTick == array[frameIndex][i]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Tile codes 1, 2, 3, 5, 6 and 10 count as solid for the floor scan in case 12, while that
     * case's gap scan looks for tile 0.
     */
    protected final boolean isSolidTile(final int tile) {
        return tile == 2 || tile == 1 || tile == 10 || tile == 3 || tile == 6 || tile == 5;
    }
}
