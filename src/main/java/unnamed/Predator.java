/*
 * Runs the per-tick behaviour of four kinds of character in one class, chosen by the inherited
 * type field: 25, 28, 29 and 67. update drives a state machine for each type, keyed by state and a
 * sub-counter step. setState resets step and motion when the state changes and picks the animation
 * through playAnim, while timers come from the inherited setLife and expired. Type 29 moves
 * through difficulty stages as its health falls, taking its attack sequence and element weaknesses
 * from the static tables, and handleCollision applies hits and can raise its stage. Positions,
 * offsets and speeds use 10 fractional bits (1024 units per pixel), so 6144 means 6 pixels per
 * tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Predator extends Character {

    /**
     * Attack being prepared or carried out, with -1 for none. For type 29, -10 summons minions.
     * For type 25, -11 sends it toward dashX/dashY and -12 starts its grab. The positive ids go to
     * spawnEffect: 22 to 25, 40 and 41 for type 29, 41 also for type 25, and 33 to 35 for type 28.
     */
    private int attackId;
    /**
     * setDifficulty sets weakType and immuneType from WEAK_TYPES and IMMUNE_TYPES for the current
     * normal stage, and getElementEffect compares the hitting weapon with both.
     */
    private byte weakType;
    private byte immuneType;
    /**
     * IMMUNE_TYPES and WEAK_TYPES are indexed by the normal stage 0..6, and HARD_WEAK_TYPES by the
     * hard stage 0..2. getElementEffect treats -1 in the hard table as matching any weapon, and -2
     * as a weak type that makes every non-immune weapon yield 0.
     */
    private static final byte[] IMMUNE_TYPES = {4, 0, 1, 2, 3, -1, -2};
    private static final byte[] WEAK_TYPES = {0, 1, 2, 3, 4, -1, -2};
    private static final byte[] HARD_WEAK_TYPES = {1, 4, -1};
    /**
     * Hard-mode counterpart of weakType, taken from HARD_WEAK_TYPES; getElementEffect reads it
     * only while hardMode is set.
     */
    private int hardWeakType;
    /**
     * Copy of the hit box edges taken at the end of init, in pixels relative to the position.
     * dieSequence adds them to the pixel position of type 67 to probe the tiles around its body.
     */
    private int boundLeft;
    private int boundRight;
    private int boundTop;
    private int boundBottom;
    /**
     * Source of the nextIntMod values behind type 29's jitter in state 1; the other rolls in this
     * class use the static RandomUtil.nextStaticBounded.
     */
    private static RandomUtil random = new RandomUtil();
    /**
     * These flags are static, so every instance shares them. Other classes set and read them
     * through setAttackFinished, isInterrupted, setShielded and isHardMode.
     */
    private static boolean hardMode;
    /**
     * Kept only on acting ticks that are not slowed, so a slowed tick scales from the full speed
     * and the slowdown does not compound. While slowed, nextVelX becomes (savedVelocityX * 2) / 5,
     * so 6144 gives 2457.
     */
    private int savedVelocityX;
    /**
     * State last passed to setState. A call with the same state does nothing, so no step, motion
     * or animation reset happens, and callers that need step back at 0 must set it themselves.
     */
    private int lastState;
    /**
     * Damage taken since the last reset. For types other than 29, reaching 15% of maxHealth sets
     * interrupted and clears the count; for type 29 the count is cleared whenever the stage
     * changes.
     */
    private int damageTaken;
    private int damage;
    private int state;
    private int cooldown;
    private static boolean interrupted = false;
    private static boolean attackFinished = false;
    private static boolean shielded = false;
    private GameSprite shieldEffect = null;
    /**
     * Current stage of type 29: 0..6 in normal mode or 0..2 in hard mode, used to index PATTERNS
     * or HARD_PATTERNS. handleCollision only teleports at stages 5 and 6, and state 10 picks its
     * attack from the stage.
     */
    private int stage = 0;
    /**
     * Stage last acted on. It starts at -1, so the first setDifficulty from init is accepted;
     * handleCollision compares it with stage after each hit to detect a rise.
     */
    private int lastStage = -1;
    /**
     * Sub-state within the current state. What each value means depends on type and state;
     * negative values are used by type 25's attack state.
     */
    private int step;
    /**
     * Horizontal distance of 240 pixels within which the hero wakes patrol and type 28's step 0.
     */
    private int detectRange;
    /**
     * Ticks type 29 waits in state 1 after patrol hands over: 40 from init, and 10 once hard-mode
     * health falls to 30% or less.
     */
    private int idleDelay;
    /**
     * Counts type 25's direction changes in state 1; at 2 it moves on to attack state 3.
     */
    private int turnCount = 0;
    /**
     * Ticks type 25 has spent in state 1, cleared by setState(1). At 150 it moves to state 3 even
     * without two turns.
     */
    private int patrolTicks;
    /**
     * Random value 0..9 drawn in type 25's attack step 0 and compared with grabChance and
     * dashChance in step 1; set back to -1 after use.
     */
    private int roll = -1;
    private int waitTicks = 0;
    /**
     * Counted out of ten: rolls below grabChance pick the grab, the next dashChance values pick
     * the dash, and any remaining roll picks attack 41. Above 15% health the two add up to 10, so
     * attack 41 only comes at 15% or less, on a roll of 9.
     */
    private int grabChance;
    private int dashChance;
    /**
     * Ticks type 25 has waited in step -4 without attackReady; once it passes 40 the attack goes
     * ahead anyway.
     */
    private int delayTicks;
    /**
     * Hero position recorded when type 25's dash ends; swoop aims type 25 at this point rather
     * than at the hero's live position.
     */
    private int targetX;
    private int targetY;
    /**
     * Fixed dash destination of attack -11, at 316 by 50 pixels.
     */
    private int dashX = 323584;
    private int dashY = 51200;
    /**
     * Dive destination worked out in swoop step 0. Step 1 ends when posY reaches diveY, and step 2
     * waits until it has risen 10 pixels above it.
     */
    private int diveX;
    private int diveY;
    /**
     * Per-tick speed cap used by swoop: 12 pixels for type 67 and 15 for type 25. It is only set
     * for those two types, which are the only ones that enter swoop.
     */
    private int maxSpeed;
    /**
     * Ticks since nextPattern chose attack 23; that attack may end once this passes 100.
     */
    private int ticker = 0;
    /**
     * Companion actor of type 29, spawned as actor kind 75 and kept 40 pixels below it each tick;
     * dieSequence releases it.
     */
    private Actor aura = null;
    /**
     * Pre-incremented in type 29's state 1. Starting from -1, the first tick gives 0 and picks a
     * new random velocity, and so does every eighth tick after that.
     */
    private int jitterTicks = -1;
    /**
     * Attacks chained while enraged. At 15% health or less, type 29 skips its wander and goes
     * straight into another attack until rageCount reaches 2; then both rageCount and enraged are
     * cleared.
     */
    private int rageCount;
    private boolean enraged = false;
    /**
     * Byte counter for the sparks type 29 shows while flashing. A spark pair appears when the low
     * three bits are 0, and wrapping from 127 to -128 keeps the every-eighth rhythm.
     */
    private byte sparkTicks;
    // Attack sequences, one per difficulty stage
    private static final int[][] PATTERNS = {{22, -10, 23, 22, 25, 22, 23, 22, 25}, {23, -10, 24, 23, 22, 24, 22}, {23, -10, 24, 23, 22, 40, 23, 41}, {-10, 40, 41, 24, 23, 25, 40, 23}, {-10, 41, 25, 22, 40, 22, 25, 22}, {40, 40, 23, 23, 24, 25, 23, 24, 22, 41}, {41, 40, 23, 24, 22, 25, 41, 24, 25, 23}};
    /**
     * Hard-mode counterparts of PATTERNS, indexed by the hard stage 0..2.
     */
    private static final int[][] HARD_PATTERNS = {{-10, 22, 23, 24, -10, 23, 22}, {24, 22, 24, 23, 40, -10}, {24, 25, 40, 41}};
    /**
     * Effect id and argument passed as the last two values to spawnEffect when type 29 fires a
     * pattern attack. nextPattern or state 10 sets them, and attackEffect is set back to -1 after
     * firing.
     */
    private int attackEffect = -1;
    private int attackEffectArg = -1;
    /**
     * Attack sequence for the current stage. nextPattern reads it at patternIndex, which wraps to
     * 0 at the end and is reset to 0 on each stage change.
     */
    private int[] pattern = null;
    private int patternIndex = 0;
    /**
     * Slot shown by setMark and passed to level.startFlash; releaseAttack sets it back to -1.
     */
    private int attackSlot;
    /**
     * False while type 29 is hidden for a teleport, so paintSprite draws nothing.
     */
    private boolean drawn = true;
    /**
     * Static and public, so it is shared and can be written from outside. Type 28's attack step
     * only runs while it is true, and type 29 waits for it before firing. Type 25 sets it itself
     * before a dash.
     */
    public static boolean attackReady = false;
    /**
     * Minions summoned by type 29 through attack -10. There are 15 slots, filled by addPursuer.
     */
    private Character[] minions;
    /**
     * Number of attached entries at the last removeDeadPursuers call; the same field serves both
     * minions and spawnedEnemies.
     */
    private int minionCount = 0;
    /**
     * Pixel rows of the sprite drawn so far while the lift is active; paintSprite adds 2 per drawn
     * frame.
     */
    private int meltHeight = 0;
    /**
     * Scratch buffer that sheet.getFrameBounds fills with left, top, right and bottom. It is
     * static, so all instances share it.
     */
    private static byte[] frameBox = new byte[4];
    /**
     * Ticks counted by type 28 on stage 68. A spawn wave comes on the first tick and on every 80th
     * tick after that.
     */
    private int spawnTicks;
    private int spawned;
    /**
     * Set once type 28's attack 33 lands. On the next update on stage 68, every attached enemy in
     * spawnedEnemies is released with an effect and the flag is cleared.
     */
    private boolean clearMinions = false;
    /**
     * Enemies spawned by type 28 on stage 68, seven slots filled through addPursuer.
     */
    private Enemy[] spawnedEnemies = new Enemy[7];
    Unit[] projectiles = null;
    /**
     * Start offsets for each projectile in type 67's volley: row 0 holds x and row 1 holds y, for
     * projectiles 0..6. Both are negated when the character is mirrored.
     */
    private static int[][] projectileOffsets = {{25600, 16384, 34816, 3072, -7168, 25600, 16384}, {-22528, -7168, -14336, -7168, -15360, -23552, -9216}};
    /**
     * Volleys fired by type 67. A volley only starts while this is 0, so it fires once per init.
     */
    private byte volleyCount = 0;
    /**
     * Hero flash countdown, decremented by update on every tick. While it is positive,
     * hero.paletteIndex swaps between p and 50 - p on each tick, and it is set to 0 on the tick
     * the countdown reaches 0. While it is positive, isFlashing is true, which halves type 25's
     * speeds and lets type 29 show sparks.
     */
    private int flashTicks = 0;

    public Predator(int id, SpriteSheet spr) {
        super(id, spr);
    }

    // ── init ──
    public final boolean init(byte[] data) {
        super.init(data);
        volleyCount = 0;
        // typeClass sets the effect indices chosen in updateStun.
        typeClass = getTypeClass();

        // maxHp and hardMode must be set before updateDifficulty, which divides by the one and
        // picks the tables by the other. lastStage is still -1 here, so setDifficulty accepts
        // stage 0, and lastStage is then set to 0 to match.
        if (type == 29) {
            minions = new Character[15];
            maxHealth = health;
            startIndicator(true, 17, 40, 81920);
            idleDelay = 40;
            // Stage 80 means hard mode. hardMode is static, so this init switches it for every
            // instance.
            if (GameScene.stage != 80) {
                hardMode = false;
            } else {
                hardMode = true;
                hardWeakType = HARD_WEAK_TYPES[0];
            }
            updateDifficulty();
            lastStage = 0;
        }

        setState(0, true);
        // For types other than 29, maxHealth is set here. Health percentages throughout are
        // computed as health * 100 / maxHealth, so health must be above 0 at init.
        maxHealth = health;
        // Static, so clearing it here also clears it for any other Predator alive.
        interrupted = false;
        // homeX and homeY are where retreat heads back to and where type 25's flight is measured
        // from; resetHome replaces them later for type 25.
        homeX = posX;
        homeY = posY;

        if (type == 67) {
            // 12 pixels per tick, the cap used by swoop.
            maxSpeed = 12288;
        }
        if (type == 28) {
            startIndicator(true, 17, 40, 81920);
        }
        if (type == 25) {
            // Registers this character as the Unit commander and fills Unit.groupBounds[0] at
            // once, before the first update.
            Unit.setCommander(this);
            updateSquadBounds();
            maxSpeed = 15360;
            startIndicator(true, 17, 40, 81920);
        }
        minionCount = 0;
        shielded = false;
        detectRange = 245760;

        boundLeft = hitLeft;
        boundRight = hitRight;
        boundTop = hitTop;
        boundBottom = hitBottom;
        return true;
    }

    // ── update ──
    public final void update() {
        // Hidden characters skip everything below, including the flash countdown and the state
        // machine.
        if (!visible) return;
        // While acting after a hit with a positive hit kind, updateAction runs before the normal
        // states.
        if (acting && health > 0) {
            updateAction();
            if (slowed) {
                nextVelX = (savedVelocityX << 1) / 5;
            } else {
                savedVelocityX = nextVelX;
            }
        }
        if (shieldEffect != null) {
            // A shield effect that is still attached with behavior 0 follows this character, 40
            // pixels above it for type 25 and 10 above otherwise, the same offsets handleCollision
            // spawns it at. Once it is detached the reference is dropped.
            if (shieldEffect.attached && shieldEffect.behavior == 0) {
                if (type == 25) {
                    shieldEffect.posX = posX;
                    shieldEffect.posY = posY - 40960;
                } else {
                    shieldEffect.posX = posX;
                    shieldEffect.posY = posY - 10240;
                }
            } else if (!shieldEffect.attached) {
                shieldEffect = null;
            }
        }
        // Pre-decrement: with flashTicks at 25, the palette flips on 24 ticks and is restored to 0
        // on the 25th.
        if (--flashTicks > 0) {
            Actor.hero.paletteIndex = 50 - Actor.hero.paletteIndex;
        } else if (flashTicks == 0) {
            Actor.hero.paletteIndex = 0;
        }
        switch (type) {
        case 25:
            // While talkable, the character only runs its talk logic and skips every state below.
            if (talkable) {
                updateTalk();
                return;
            }
            // Publishes this character's box to the squad, except while a grab has set
            // Unit.commandActive.
            if (!Unit.commandActive) updateSquadBounds();
            // Tops the squad up when it has fewer than 4 members. squadSlots[1] is raised for each
            // unit placed, and slots 2..12 hold actor slots, with -1 for a free one. The loop
            // bound is read once, so a count of 2 gives 10 spawn attempts; a failed spawn still
            // uses up an attempt, and the unit placed in slot 2 takes the lead.
            if (Unit.squadSlots[1] < 4 && state != 11) {
                for (int n = Unit.squadSlots[1]; n <= 11; n++) {
                    Unit unit = (Unit) level.spawnActorAt(34, -1);
                    if (unit != null) {
                        unit.clearState();
                        for (int slot = 2; slot < 13; slot++) {
                            if (Unit.squadSlots[slot] == -1) {
                                Unit.squadSlots[slot] = unit.slot;
                                if (slot == 2) ((Unit) GameScene.actors[unit.slot]).takeLead();
                                Unit.squadSlots[1]++;
                                unit.groupIndex = 0;
                                break;
                            }
                        }
                    }
                }
            }

            switch (state) {
            case 0:
                patrol();
                break;
            case 1:
                // Type 25's flight. Step 0 picks the horizontal direction. It turns left once it
                // is 630 pixels past homeX or one move from the right map margin, and turns right
                // when it is back at or left of homeX. Each turn counts, and two turns end the
                // flight. Steps 1 to 4 move away from homeY vertically and back, at half speed
                // while flashing.
                switch (step) {
                case 0:
                    verticalSpeed = 6144;
                    setLife(3);
                    if ((posX - homeX < 645120) && (posX + 6144 < (level.getMap().getPixelWidth() - 90) << 10)) {
                        if (posX <= homeX) {
                            turnCount++;
                            if (isFlashing()) nextVelX = 3072;
                            else nextVelX = 6144;
                        }
                    } else {
                        turnCount++;
                        if (isFlashing()) nextVelX = -3072;
                        else nextVelX = -6144;
                    }
                    if (turnCount >= 2) {
                        setState(3, true);
                        turnCount = 0;
                    } else {
                        // setFrame(0) faces right. Integer.MIN_VALUE is frame 0 with only bit 31
                        // set, the bit paintSprite reads from frameFlags as a horizontal flip.
                        if (nextVelX > 0) setFrame(0);
                        else setFrame(Integer.MIN_VALUE);
                        step++;
                    }
                    break;
                case 1:
                    if (expired()) {
                        if (isFlashing()) verticalSpeed = 3072;
                        else verticalSpeed = 6144;
                        setLife(8);
                        step++;
                    }
                    break;
                case 2:
                    if (expired()) {
                        verticalSpeed = 0;
                        setLife(2);
                        step++;
                    }
                    break;
                case 3:
                    if (expired()) {
                        if (isFlashing()) verticalSpeed = -3072;
                        else verticalSpeed = -6144;
                        step++;
                    }
                    break;
                case 4:
                    // verticalSpeed is negative here, so this waits until posY is within one
                    // tick's move of homeY before starting the next leg.
                    if (posY <= homeY - verticalSpeed) step = 0;
                    break;
                }
                patrolTicks++;
                if (patrolTicks >= 150) setState(3, true);
                break;
            case 3:
                switch (step) {
                case -5:
                    // While the grab holds, animation 2 gives way to animation 0 once it finishes.
                    if ((frameFlags & 0xffff) == 2 && isAnimDone()) {
                        setAnim(0, true);
                    }
                    if (expired()) {
                        // After the grab, waits for Unit.commandActive to clear, forcing it off after
                        // more than 30 timed-out ticks.
                        if (waitTicks++ >= 30) {
                            Unit.commandActive = false;
                        }
                        if (!Unit.commandActive) {
                            flashTicks = 25;
                            resetHome();
                            setState(0, true);
                        }
                    }
                    break;
                case -4:
                    // A dash sets attackReady itself in step 2, so it goes on at once. Other
                    // attacks wait here for attackReady to be set from elsewhere, for at most 41
                    // ticks; delayTicks only counts while attackReady is false.
                    if (!attackReady && delayTicks++ <= 40) {
                        break;
                    }
                    switch (attackId) {
                    case -12:
                        if ((frameFlags & 0xffff) == 6 && isAnimDone()) {
                            setAnim(2, true);
                        }
                        // Grab: sets Unit.commandActive, which pauses updateSquadBounds and which
                        // step -5 waits to see cleared. It also sets the leader's bounds and holds
                        // for 25 ticks.
                        Unit.commandActive = true;
                        Unit.getLeader().setBounds(0, 60, 60);
                        setLife(25);
                        waitTicks = 0;
                        step = -5;
                        break;
                    case -11: {
                        // Dash: moves 6 pixels per tick toward dashX. The tick count also sets the
                        // vertical speed, so both axes arrive together. From posX 204800 the gap
                        // of 118784 takes 19 ticks. A gap shorter than one move still gets 1 tick,
                        // which keeps ticks from being 0 in the division.
                        nextVelX = dashX - posX > 0 ? 6144 : -6144;
                        if (nextVelX > 0) {
                            setFrame(0);
                        } else {
                            setFrame(Integer.MIN_VALUE);
                        }
                        int ticks = Math.abs((dashX - posX) / nextVelX);
                        if (ticks == 0) ticks = 1;
                        verticalSpeed = (dashY - posY) / ticks;
                        setLife(ticks);
                        step = -1;
                        break;
                    }
                    // Attack 41 charges for 20 ticks in step -2.
                    case 41:
                        setLife(20);
                        step = -2;
                        break;
                    default:
                        break;
                    }
                    // Cleared whichever branch ran; step -2 sets 41 again when the attack fires.
                    attackId = -1;
                    break;
                case -3:
                    if (expired()) {
                        // hitPlayer lets this hit through for any type, because attackId is 41
                        // throughout this step.
                        hitPlayer(getAttackPower(), -1);
                    }
                    // After the timer, hits the player every tick until attackFinished or interrupted
                    // is set.
                    if (!attackFinished && !interrupted) {
                        break;
                    }
                    // Reached as soon as either flag is set, whether or not the timer has run out.
                    attackId = -1;
                    resetHome();
                    setState(0, true);
                    break;
                case -2:
                    if (expired()) {
                        // Fires attack 41 and clears both shared flags, which step -3 then waits
                        // on.
                        spawnEffect(41, getAttackPower(), 0, 0, 0, 78, 0, false);
                        nextVelX = 0;
                        verticalSpeed = 0;
                        attackFinished = false;
                        interrupted = false;
                        setLife(10);
                        step = -3;
                        attackId = 41;
                    }
                    break;
                case -1:
                    // During the dash the charge mark stays on slot 1. On arrival the attack is
                    // released and the hero's position is saved for the swoop.
                    setMark(posX, posY, 1);
                    if (expired()) {
                        releaseAttack();
                        targetX = Actor.hero.posX;
                        targetY = Actor.hero.posY;
                        setState(7, true);
                    }
                    break;
                case 0:
                    // Above 15% health the grab takes rolls 0..4 and the dash takes 5..9. At 15%
                    // or less the dash shrinks to 5..8 and a roll of 9 picks attack 41. With
                    // maxHealth 200, a health of 30 gives 15 and counts as low.
                    if (health * 100 / maxHealth > 15) {
                        grabChance = 5;
                        dashChance = 5;
                    } else {
                        grabChance = 5;
                        dashChance = 4;
                    }
                    roll = RandomUtil.nextStaticBounded(10);
                    step++;
                    break;
                case 1:
                    // Returns to patrol unless the hero is less than 240 pixels away horizontally
                    // and less than 320 vertically.
                    if (!isPlayerNear(245760, 327680)) {
                        setState(0, true);
                        break;
                    }
                    if (roll < grabChance) {
                        attackSlot = 4;
                        attackId = -12;
                        setAnim(1, true);
                    } else if (roll >= grabChance && roll < grabChance + dashChance) {
                        attackSlot = 1;
                        attackId = -11;
                    } else {
                        attackSlot = 2;
                        attackId = 41;
                    }
                    setLife(17);
                    step++;
                    roll = -1;
                    break;
                case 2:
                    // Shows the charge mark for the chosen slot for 17 ticks. A dash releases
                    // nothing yet and marks itself ready; every other attack is released now and
                    // must then wait in step -4 for attackReady.
                    setMark(posX, posY, attackSlot);
                    if (isAnimDone() && (frameFlags & 0xffff) == 1) {
                        setAnim(6, true);
                    }
                    if (expired()) {
                        if (attackId != -11) {
                            releaseAttack();
                            attackReady = false;
                        } else {
                            attackReady = true;
                        }
                        delayTicks = 0;
                        step = -4;
                    }
                    break;
                default:
                    break;
                }
                break;
            case 4:
                // After a swoop, the strike animation plays and an effect fires two frames before
                // its end. After a 20 tick pause, type 25 picks a new home and retreats.
                switch (step) {
                case 0:
                    if (isAnimDone()) {
                        playAnim(4, true);
                        setLife(20);
                        step++;
                    }
                    break;
                case 1:
                    if (animTick == frameCount - 2) {
                        spawnEffect(27, getAttackPower(), 0, 0, 0, 55, 1, false);
                    }
                    if (isAnimDone()) {
                        playAnim(0, true);
                        step++;
                    }
                    break;
                case 2:
                    if (expired()) {
                        resetHome();
                        setState(6, true);
                    }
                    break;
                default:
                    break;
                }
                break;
            case 6:
                retreat();
                break;
            case 7:
                swoop();
                break;
            case 11:
                dieSequence();
                break;
            default:
                break;
            }
            break;

        case 28:
            if (talkable) {
                updateTalk();
                return;
            }
            // On stage 68, type 28 spawns enemies in waves. Because the counter is
            // post-incremented, the first tick is a wave and so is every 80th tick after it.
            // Detached enemies are cleared first, and a wave adds at most 2 while fewer than 7 are
            // attached.
            if (GameScene.stage == 68 && !clearMinions && spawnTicks++ % 80 == 0 && spawnTicks != 0) {
                spawned = 0;
                removeDeadPursuers(spawnedEnemies);
                if (minionCount < 7) {
                    for (int n = minionCount; n <= 7; n++) {
                        Enemy enemy = (Enemy) level.spawnActorAt(16, -1);
                        if (enemy != null) {
                            addPursuer(enemy, spawnedEnemies);
                            enemy.clearState();
                            enemy.setAnim(1, true);
                            // Places the enemy 100 to 249 pixels right of this character; the
                            // addition is done before the shift.
                            enemy.posX = posX + (100 + RandomUtil.nextStaticBounded(150) << 10);
                            enemy.posY = 430080;
                            if (++spawned >= 2) break;
                        }
                    }
                }
            }
            if (GameScene.stage == 68 && clearMinions) {
                releasePursuers(spawnedEnemies, true);
                clearMinions = false;
            }
            switch (state) {
            case 0:
                switch (step) {
                case 0:
                    // Wakes when the character is attached and the hero is within detectRange
                    // horizontally, then waits 40 ticks before choosing an attack.
                    if (attached && Math.abs(Actor.hero.posX - posX) < detectRange) {
                        setLife(40);
                        step++;
                    }
                    break;
                case 1:
                    if (expired()) {
                        nextVelX = 0;
                        verticalSpeed = 0;
                        // Rolls 0..2 pick attack 34 on slot 0, 6..9 pick attack 35 on slot 1, and
                        // 3..5 pick attack 33 on slot 2. A mirrored character always uses 33.
                        int chance = RandomUtil.nextStaticBounded(10);
                        if (chance < 3) {
                            attackId = 34;
                            attackSlot = 0;
                        } else if (chance >= 6) {
                            attackId = 35;
                            attackSlot = 1;
                        } else {
                            attackId = 33;
                            attackSlot = 2;
                        }
                        if (mirrored) attackId = 33;
                        // For type 28, setState(3) releases the attack mark and sets a 50 tick
                        // timer.
                        setState(3, true);
                        if (attackId == 33) playAnim(2, false);
                    }
                    break;
                default:
                    break;
                }
                break;
            case 2:
                // Releases the mark on every tick spent in state 2.
                releaseAttack();
                break;
            case 3:
                // Nothing here advances until attackReady is set. Once it is, the 50 tick timer
                // can end step 0 before the attack frame is reached, and then the attack does not
                // fire.
                if (attackReady) {
                    switch (step) {
                    case 0:
                        switch (attackId) {
                        case 33:
                            // Attack 33 runs in two phases. While animation 1 plays, it waits for
                            // the end, spawns the effect and switches to animation 5 through
                            // playAnim(3). On the next tick the low 16 bits no longer read 1, so
                            // the shake and the ground hit land.
                            if ((frameFlags & 0xffff) == 1) {
                                if (isAnimDone()) {
                                    spawnEffect(attackId, 0, 0, 0, 0, 0, 0, false);
                                    playAnim(3, true);
                                }
                                break;
                            }
                            GameScene.shake(6, 4);
                            if (Actor.hero.onGround) {
                                if (!Actor.hero.isLocked()) {
                                    spawnPooled(3, 59, Actor.hero.posX, Actor.hero.posY - 40960);
                                    spawnPooled(1, 59, Actor.hero.posX, Actor.hero.posY - 40960);
                                }
                                hitPlayer(getAttackPower(), -1);
                            }
                            // Releases the stage 68 wave enemies on the next update.
                            clearMinions = true;
                            attackId = -1;
                            interrupted = false;
                            setLife(20);
                            step++;
                            break;
                        case 34:
                            // Attacks 34 and 35 fire on a single frame near the end of their
                            // animation, 10 and 14 frames before the last. Attack 35 is aimed at
                            // the hero's position on that tick.
                            if (animTick == frameCount - 10) {
                                spawnEffect(attackId, getAttackPower(), 0, 0, 0, 55, 0, false);
                                GameScene.shake(4, 4);
                                attackId = -1;
                                interrupted = false;
                                setLife(20);
                                step++;
                            }
                            break;
                        case 35:
                            if (animTick == frameCount - 14) {
                                spawnEffect(attackId, getAttackPower(), 0, Actor.hero.posX, Actor.hero.posY, 0, 0, false);
                                GameScene.shake(4, 4);
                                attackId = -1;
                                interrupted = false;
                                setLife(20);
                                step++;
                            }
                            break;
                        default:
                            break;
                        }
                        if (expired()) step++;
                        break;
                    case 1:
                        if (isAnimDone()) playAnim(0, true);
                        if (expired()) setState(0, true);
                        break;
                    default:
                        break;
                    }
                }
                break;
            case 11:
                dieSequence();
                break;
            default:
                break;
            }
            // Touching the hero with box 1 hurts it on every tick, in any state, with hit kind 6.
            if (hitsBox(Actor.hero, 1)) {
                if (!Actor.hero.isLocked()) {
                    spawnPooled(3, 59, Actor.hero.posX, Actor.hero.posY - 40960);
                    spawnPooled(1, 59, Actor.hero.posX, Actor.hero.posY - 40960);
                }
                hitPlayer(getAttackPower(), 6);
            }
            break;

        case 29:
            if (talkable) {
                updateTalk();
                return;
            }
            switch (state) {
            case -1:
                // State -1 follows a stage rise. It plays animation 8 and after 50 ticks returns
                // to patrol; hits in this state only spawn the shield effect.
                switch (step) {
                case 0:
                    if (isAnimDone()) {
                        setAnim(8, false);
                        setLife(50);
                    }
                    step++;
                    break;
                case 1:
                    if (expired()) {
                        setState(0, true);
                    }
                    break;
                default:
                    break;
                }
                break;
            case 0:
                patrol();
                break;
            case 1:
                switch (step) {
                case 0:
                    // While flashing, a spark pair appears 20 and 40 pixels below on every eighth
                    // tick, until the idle timer set by patrol runs out.
                    if (isFlashing() && (sparkTicks++ & 7) == 0) {
                        spawnPooled(4, 54, posX, posY + 20480);
                        spawnPooled(4, 54, posX, posY + 40960);
                    }
                    if (expired()) {
                        // While enraged no new timer is set, so the timer that has already run out
                        // ends step 1 on its first tick and the jitter below is skipped.
                        if (!enraged) setLife(40);
                        step++;
                    }
                    break;
                case 1:
                    // Picks a new random drift on every eighth tick; the acceleration and gravity
                    // below are randomised on every tick.
                    if ((++jitterTicks & 7) == 0 && !enraged) {
                        nextVelX = random.nextIntMod(15) << 10;
                        verticalSpeed = random.nextIntMod(15) << 10;
                        playAnim(1, true);
                    }
                    accelX = random.nextIntMod(5) << 10;
                    gravity = random.nextIntMod(5) << 10;
                    if (expired()) {
                        // Each wander that ends at 15% health or less counts one rage. For
                        // example, health 30 out of 200 gives 15.
                        int fraction = health * 100 / maxHealth;
                        if (fraction <= 15) {
                            enraged = true;
                            rageCount++;
                        }
                        nextPattern();
                    }
                    break;
                default:
                    break;
                }
                break;
            case 2:
                // The mark is drawn 50 pixels below the body. Attacks 40 and 22 use slots 6 and 5
                // instead of attackSlot.
                if (attackId == 40) setMark(posX, posY + 51200, 6);
                else if (attackId == 22) setMark(posX, posY + 51200, 5);
                else setMark(posX, posY + 51200, attackSlot);
                // The timer was set by nextPattern: 30 ticks for attack 41 and 20 otherwise.
                if (expired()) {
                    setState(3, true);
                    attackReady = false;
                    releaseAttack();
                }
                break;
            case 3:
                switch (step) {
                case 0:
                    // Fires once attackReady has been set from outside and the timer has run out.
                    // Minions are recounted first, so the -10 limit only counts attached ones.
                    if (attackReady && expired()) {
                        removeDeadPursuers(minions);
                        if (attackId == -10) {
                            // With 12 or more attached minions the summon is skipped and the next
                            // pattern entry starts at once.
                            if (minionCount >= 12) {
                                nextPattern();
                            } else {
                                // 16777215 is 0xFFFFFF, white.
                                GameScene.flash(4, 16777215);
                                for (int n = 0; n < 3; n++) {
                                    // Makes three summon tries, each drawing a kind from 0..2. A
                                    // kind-0 draw spawns actor kind 10 or 11 at level.cameraX plus
                                    // 90 pixels, on the ground under the hero. If that spot is
                                    // within 80 pixels of the map bottom, it is moved to 500
                                    // pixels.
                                    int kind = RandomUtil.nextStaticBounded(3);
                                    if (kind == 0) {
                                        Enemy enemy = (Enemy) level.spawnActorAt(10 + RandomUtil.nextStaticBounded(2), -1);
                                        if (enemy != null) {
                                            enemy.clearState();
                                            enemy.setFrame(0);
                                            enemy.posX = level.cameraX + 92160;
                                            enemy.posY = findGroundY(Actor.hero);
                                            enemy.homeX = enemy.posX;
                                            enemy.summonTimer = 10;
                                            if (enemy.posY >= (level.getMap().getPixelHeight() - 80) << 10) enemy.posY = 512000;
                                            addPursuer(enemy, minions);
                                        } else {
                                            Character minion;
                                            if (kind == 1) {
                                                minion = (Unit) level.spawnActorAt(12 + RandomUtil.nextStaticBounded(3), -1);
                                                if (minion == null) {
                                                    continue;
                                                }
                                                minion.clearState();
                                                minion.setFrame(0);
                                                minion.homeX = minion.posX = level.cameraX + 51200;
                                                minion.posY = 260096;
                                                minion.homeY = 260096;
                                            } else {
                                                if (kind != 2) {
                                                    continue;
                                                }
                                                minion = (Enemy) level.spawnActorAt(22 + RandomUtil.nextStaticBounded(3), -1);
                                                if (minion == null) {
                                                    continue;
                                                }
                                                minion.clearState();
                                                minion.setFrame(0);
                                                minion.posX = level.cameraX + 92160;
                                                minion.posY = findGroundY(Actor.hero);
                                                minion.homeX = minion.posX;
                                                if (minion.posY >= (level.getMap().getPixelHeight() - 80) << 10) minion.posY = 512000;
                                            }
                                            minion.summonTimer = 10;
                                            addPursuer(minion, minions);
                                        }
                                    }
                                }
                                // With attackId at -1, step 1 runs the end-of-attack branch as
                                // soon as the timer is found expired.
                                step++;
                                attackId = -1;
                            }
                        } else {
                            // Fires the pattern attack with its effect, clears the shared flags
                            // that step 1 waits on, and gives it 10 ticks before they are checked.
                            spawnEffect(attackId, getAttackPower(), 0, 0, 0, attackEffect, attackEffectArg, false);
                            attackEffect = -1;
                            attackFinished = false;
                            interrupted = false;
                            setLife(10);
                            step++;
                        }
                    }
                    break;
                case 1:
                    // Each attack ends by setting attackId to -1; case -1 then runs on a later
                    // tick once the timer has expired.
                    if (expired()) {
                        switch (attackId) {
                        case -1:
                            // Enraged chain: with rageCount 1 it goes straight back to state 1
                            // with a zero timer for a second attack. At 2, both values are
                            // cleared, and the next expired tick returns to patrol with a 58 tick
                            // flash.
                            if (enraged) {
                                if (rageCount < 2) {
                                    setLife(0);
                                    setState(1, true);
                                    break;
                                }
                                enraged = false;
                                rageCount = 0;
                                break;
                            }
                            flashTicks = 58;
                            setState(0, true);
                            break;
                        case 22:
                        case 40:
                        case 41:
                            // Attack 41 hurts the hero on every expired tick until attackFinished
                            // is set; hitPlayer accepts the hit because attackId is 41.
                            if (attackId == 41) {
                                if (!Actor.hero.isLocked()) spawnPooled(0, 59, Actor.hero.posX, posY);
                                hitPlayer(getAttackPower(), -1);
                            }
                            if (attackFinished) attackId = -1;
                            break;
                        case 23:
                            // && binds first, so this ends after more than 100 ticks once the
                            // animation is done, or at once when interrupted is set.
                            if (ticker > 100 && isAnimDone() || interrupted) attackId = -1;
                            break;
                        case 24:
                            if (attackFinished && isAnimDone()) attackId = -1;
                            break;
                        case 25:
                            // GameSprite.tick is advanced once per tick by this update.
                            if (attackFinished && isAnimDone() && GameSprite.tick > 145) attackId = -1;
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            case 10:
                // Teleport: step 0 hides the character and moves it to a random point 40..249
                // pixels right of and 60..169 pixels below the camera origin, pulled in from the
                // right and bottom map margins. Five ticks later it reappears with animation 4,
                // and then it picks an attack.
                switch (step) {
                case 0:
                    if (isAnimDone()) {
                        setLife(5);
                        // The shift applies to the sum, so the random pixel offset is turned into
                        // fixed point before level.cameraX is added.
                        posX = RandomUtil.nextStaticBounded(210) + 40 << 10;
                        posX += level.cameraX;
                        posY = RandomUtil.nextStaticBounded(110) + 60 << 10;
                        posY += level.cameraY;
                        // Within 80 pixels of the right map edge, it is placed 90 pixels from it.
                        // For the bottom, the hit box bottom is counted against a 200 pixel
                        // margin, and the position moves to 210 pixels above the map bottom.
                        posX = (posX >= (level.getMap().getPixelWidth() - 80) << 10) ? (level.getMap().getPixelWidth() - 90) << 10 : posX;
                        posY = (posY + (hitBottom << 10) >= (level.getMap().getPixelHeight() - 200) << 10) ? (level.getMap().getPixelHeight() - 210) << 10 : posY;
                        drawn = false;
                        step++;
                    }
                    break;
                case 1:
                    if (expired()) {
                        drawn = true;
                        setAnim(4, true);
                        step++;
                    }
                    break;
                case 2:
                    if (isAnimDone()) {
                        int chance = RandomUtil.nextStaticBounded(100);
                        // At stage 5 and in hard mode it is an even split between attacks 24 and
                        // 22. At stage 6, rolls 0..24 give 24, 25..49 give 22, 51..75 give 25, and
                        // 50 or 76..99 give 40.
                        if (stage == 5 || hardMode) {
                            if (chance < 50) {
                                attackId = 24;
                            } else {
                                attackId = 22;
                            }
                        } else if (stage == 6) {
                            if (chance < 25) {
                                attackId = 24;
                            } else if (chance >= 25 && chance < 50) {
                                attackId = 22;
                            } else if (chance > 50 && chance <= 75) {
                                attackId = 25;
                            } else {
                                attackId = 40;
                            }
                        }
                        // The same effect and slot values that nextPattern uses for these ids.
                        switch (attackId) {
                        case 22:
                            attackEffect = 55;
                            attackEffectArg = 10;
                            attackSlot = 2;
                            break;
                        case 24:
                            attackEffect = 36;
                            attackEffectArg = 4;
                            attackSlot = 4;
                            break;
                        case 25:
                            attackEffect = 36;
                            attackEffectArg = 5;
                            attackSlot = 1;
                            break;
                        case 40:
                            attackEffect = 55;
                            attackEffectArg = 9;
                            attackSlot = 0;
                            break;
                        default:
                            break;
                        }
                        // Unlike state 2, the attack is released at once, with no timed charge
                        // mark.
                        attackReady = false;
                        releaseAttack();
                        setState(3, true);
                    }
                    break;
                default:
                    break;
                }
                break;
            case 11:
                dieSequence();
                break;
            default:
                break;
            }
            // The aura is spawned on the first tick a slot is available and is then moved to 40
            // pixels below each tick. It is released once this character is no longer attached.
            if (aura == null) {
                aura = level.spawnActorAt(75, -1);
                if (aura != null) {
                    aura.clearState();
                    aura.setFrame(3);
                    aura.drawLayer = 1;
                }
            }
            if (aura != null) {
                aura.setActive(false);
                aura.posX = posX;
                aura.posY = posY + 40960;
                if (!attached) aura.releaseSlot();
            }
            // The counters in GameSprite advance with type 29, and ticker times attack 23.
            GameSprite.tick++;
            GameSprite.stepCount++;
            ticker++;
            break;

        case 67:
            switch (state) {
            case 0:
                // Below half health, while no volley has been fired, type 67 fires its volley
                // instead of patrolling.
                if (volleyCount == 0 && health * 100 / maxHealth < 50) {
                    switch (step) {
                    case 0:
                        projectiles = new Unit[7];
                        playAnim(3, true);
                        step++;
                        break;
                    case 1:
                        // The seven projectiles launch six frames before the end of animation 3.
                        // Projectile n gets a timer of 2n + 5 ticks and a speed of n + 12 pixels
                        // per tick, so projectile 0 gets 5 ticks at 12 pixels and projectile 6
                        // gets 17 ticks at 18.
                        if (animTick == frameCount - 6) {
                            for (int n = 0; n < 7; n++) {
                                projectiles[n] = (Unit) level.spawnActorAt(18, -1);
                                if (projectiles[n] != null) {
                                    projectiles[n].clearState();
                                    projectiles[n].setLife((n << 1) + 5);
                                    projectiles[n].setMode(9);
                                    projectiles[n].setAnim(0, false);
                                    if (!mirrored) {
                                        projectiles[n].nextVelX = n + 12 << 10;
                                        projectiles[n].verticalSpeed = 0;
                                        projectiles[n].posX = posX + projectileOffsets[0][n];
                                        projectiles[n].posY = posY + projectileOffsets[1][n];
                                    } else {
                                        // The unary minus is applied before the shift, so this is
                                        // -(n + 12) pixels per tick.
                                        projectiles[n].nextVelX = -(n + 12) << 10;
                                        projectiles[n].verticalSpeed = 0;
                                        projectiles[n].posX = posX - projectileOffsets[0][n];
                                        projectiles[n].posY = posY - projectileOffsets[1][n];
                                    }
                                    projectiles[n].stage = 0;
                                    // Each spawned projectile registers this character again as
                                    // the Unit commander.
                                    Unit.setCommander(this);
                                }
                            }
                            // The first projectile leads the group if it spawned.
                            if (projectiles[0] != null) {
                                projectiles[0].takeLead();
                            }
                        }
                        if (isAnimDone()) {
                            playAnim(0, true);
                            step++;
                        }
                        break;
                    case 2:
                        // setState(0) is ignored because the state is already 0, so step is reset
                        // by hand. Raising volleyCount stops the volley from repeating.
                        setState(0, true);
                        step = 0;
                        volleyCount++;
                        break;
                    default:
                        break;
                    }
                } else {
                    patrol();
                }
                break;
            case 1:
                switch (step) {
                // Each time the timer runs out, the character turns round and moves 6 pixels per
                // tick on a 17 tick leg. With the hero close below, it waits 10 more ticks and
                // then swoops.
                case 0:
                    if (expired()) {
                        mirrored = !mirrored;
                        setAnim(0, false);
                        setHorizontalSpeed(6144);
                        setLife(17);
                        if (isPlayerNear(245760, 327680)) {
                            setLife(10);
                            step++;
                        }
                    }
                    break;
                case 1:
                    if (expired()) {
                        setState(3, true);
                    }
                    break;
                default:
                    break;
                }
                break;
            case 3:
                // Goes straight into the swoop. playAnim(2) gives type 67 animation 4, and swoop
                // step 0 waits for that to end.
                setState(7, true);
                playAnim(2, true);
                break;
            case 6:
                retreat();
                break;
            case 7:
                swoop();
                break;
            case 11:
                dieSequence();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    private void setState(int newState, boolean force) {
        // A call with the current state returns with nothing changed.
        if (lastState != newState) {
            state = newState;
            lastState = state;
            // Every branch sets step to 0, and most also stop motion and gravity. State 1 keeps
            // the current motion, except that type 25 starts moving at 6 pixels per tick and
            // clears its flight counters.
            switch (newState) {
            case 0:
                step = 0;
                gravity = 0;
                nextVelX = 0;
                verticalSpeed = 0;
                break;
            case 1:
                if (type == 25) {
                    nextVelX = 6144;
                    verticalSpeed = 0;
                    patrolTicks = 0;
                    turnCount = 0;
                }
                step = 0;
                break;
            case 7:
                step = 0;
                gravity = 0;
                nextVelX = 0;
                verticalSpeed = 0;
                break;
            case 3:
                step = 0;
                gravity = 0;
                nextVelX = 0;
                verticalSpeed = 0;
                // Entering state 3, type 28 releases its attack mark and allows 50 ticks; type 29
                // gets 15 ticks for attack 41.
                if (type == 28) {
                    releaseAttack();
                    setLife(50);
                }
                if (type == 29) {
                    if (attackId == 41) {
                        setLife(15);
                    }
                }
                break;
            case 4:
                step = 0;
                gravity = 0;
                nextVelX = 0;
                verticalSpeed = 0;
                break;
            default:
                step = 0;
                gravity = 0;
                nextVelX = 0;
                verticalSpeed = 0;
                break;
            }
            // playAnim maps the state to an animation for each type.
            playAnim(newState, true);
        }
    }

    public final void handleCollision(int power, int impact, Actor source, int weapon, int hitKind, boolean flag, int extra) {
        // Hits are ignored by a character to talk to (talkable) and while type 29 is teleporting.
        if (talkable || (state == 10 && type == 29)) return;
        actionMode = hitKind;
        if (type == 29) {
            // During the stun after a stage rise, a hit only spawns a shield effect and does no
            // damage.
            if (state == -1) {
                int effect = 20;
                // Integer.MIN_VALUE + 20 is effect id 20 with bit 31 set, the bit this class uses
                // for a horizontal flip; it is chosen when the hitter is mirrored.
                if (source.mirrored) effect = -2147483628;
                shieldEffect = spawnPooled(effect, 59, posX, posY);
                return;
            }
            // Chance to teleport away instead of taking the hit
            if (stage == 5 && RandomUtil.nextStaticBounded(10) == 1) {
                // Stage 5 dodges on a roll of exactly 1 out of 10. Stage 6 dodges on 0..25 out of
                // 100, which is 26%.
                setState(10, true);
                return;
            }
            if (stage == 6 && RandomUtil.nextStaticBounded(100) <= 25) {
                setState(10, true);
                return;
            }
        }

        // calcDamage and onAttackHit run before the shield reduction, so onAttackHit sees the full
        // damage.
        this.damage = calcDamage(power, source, weapon, flag, extra);
        onAttackHit(this.damage, source, weapon, extra, hitKind);
        if (shielded) {
            int effect = 20;
            if (source.mirrored) effect = -2147483628;
            int spawnX = posX;
            int spawnY = posY - 10240;
            if (type == 25) {
                spawnY = posY - 40960;
            }
            // The shield keeps 60%, rounded down but at least 1: 7 becomes 4 and 1 stays 1.
            this.damage = this.damage * 6 / 10;
            if (this.damage == 0) this.damage = 1;
            shieldEffect = spawnPooled(effect, 59, spawnX, spawnY);
        } else if (type == 25) {
            if (mirrored) {
                spawnPooled(3, 59, posX - 15360, posY - 30720);
                spawnPooled(0, 59, posX - 15360, posY - 30720);
            } else {
                spawnPooled(3, 59, posX + 15360, posY - 30720);
                spawnPooled(0, 59, posX + 15360, posY - 30720);
            }
        } else if (type == 67) {
            if (mirrored) {
                spawnPooled(3, 59, posX - 15360, posY - 15360);
                spawnPooled(0, 59, posX - 15360, posY - 15360);
            } else {
                spawnPooled(3, 59, posX + 15360, posY - 15360);
                spawnPooled(0, 59, posX + 15360, posY - 15360);
            }
        } else {
            if (mirrored) {
                spawnPooled(3, 59, posX - 15360, posY + 15360);
                spawnPooled(0, 59, posX - 15360, posY + 15360);
            } else {
                spawnPooled(3, 59, posX + 15360, posY + 15360);
                spawnPooled(0, 59, posX + 15360, posY + 15360);
            }
        }
        tryCounter(source, weapon, extra, hitKind);
        // A guarded hit deals no damage and shows 0 in the hit effect, though the spawned effects
        // and tryCounter above have already run.
        boolean guarded = isAbsorbed(source, weapon, extra);

        int shown = impact;
        int dealt = damage;
        if (!guarded) {
            health -= dealt;
            // A positive hit kind starts the reaction that update runs through updateAction.
            if (hitKind > 0) {
                acting = true;
                actionStep = 0;
            }
        } else {
            dealt = 0;
            shown = 0;
        }
        // With hit kind 1 or 3, the source must be a PlayScene. Outside hard mode, a weapon level
        // of 1 or more knocks the character back to state 0 and interrupts the current attack.
        if (!guarded && (hitKind == 1 || hitKind == 3) && ((PlayScene) source).weaponLevel >= 1 && !hardMode) {
            setState(0, true);
            interrupted = true;
        }
        // 1 when the hero is to the right, passed as the direction of the effect.
        int direction = Actor.hero.posX > posX ? 1 : 0;
        level.addEffect(posX, posY, shown, getHitResult(source, weapon, extra), direction);
        // Death clears the rage chain, sets the shared interrupted flag and hands over to
        // dieSequence through state 11. Type 67 raises no alert.
        if (health <= 0) {
            addToInventory();
            if (type != 67) GameScene.triggerAlert(this);
            enraged = false;
            rageCount = 0;
            interrupted = true;
            setState(11, true);
            return;
        }
        if (!guarded) {
            damageTaken += dealt;
            if (type == 29) {
                updateDifficulty();
                // A stage rise ends the current attack: the stun state -1 starts, the pattern
                // restarts at its first entry and the damage count is cleared.
                if (lastStage != stage) {
                    spawnPooled(4, 54, posX, posY - 30720);
                    setState(-1, true);
                    lastStage = stage;
                    damageTaken = 0;
                    enraged = false;
                    rageCount = 0;
                    interrupted = true;
                    patternIndex = 0;
                    return;
                }
            } else {
                // Other types interrupt their attack once the damage since the last interrupt
                // reaches 15% of maxHealth; with maxHealth 200 that is 30.
                int damagePercent = damageTaken * 100 / maxHealth;
                if (damagePercent >= 15) {
                    damageTaken = 0;
                    interrupted = true;
                }
            }
        }
    }

    // Picks the difficulty stage from the remaining hit points
    private void updateDifficulty() {
        // An integer percent, rounded down: health 31 out of 200 gives 15, which is stage 6.
        int pct = health * 100 / maxHealth;
        if (!hardMode) {
            // Normal mode: above 85% is stage 0, and stages 1 to 4 each cover a 15 point band down
            // to 26%. Stage 5 covers 16..25% and stage 6 is 15% or less, so 50% is stage 3. A
            // percent above 100 changes nothing.
            if (pct <= 15) { setDifficulty(6); return; }
            if (pct > 15 && pct <= 25) { setDifficulty(5); return; }
            if (pct > 25 && pct <= 40) { setDifficulty(4); return; }
            if (pct > 40 && pct <= 55) { setDifficulty(3); return; }
            if (pct > 55 && pct <= 70) { setDifficulty(2); return; }
            if (pct > 70 && pct <= 85) { setDifficulty(1); return; }
            if (pct > 85 && pct <= 100) { setDifficulty(0); return; }
        } else {
            // Hard mode: above 50% is stage 0, 31..50% is stage 1, and 30% or less is stage 2,
            // which also sets idleDelay to 10 on every call.
            if (pct <= 30) {
                setDifficulty(2);
                idleDelay = 10;
                cooldown = 700;
                return;
            }
            if (pct > 30 && pct <= 50) { setDifficulty(1); return; }
            if (pct > 50) { setDifficulty(0); return; }
        }
    }

    private void setDifficulty(int newStage) {
        // Only a rise past lastStage is applied, so healing never lowers the stage and repeated
        // calls at the same stage change nothing.
        if (lastStage < newStage) {
            if (!hardMode) {
                immuneType = IMMUNE_TYPES[newStage];
                weakType = WEAK_TYPES[newStage];
                pattern = PATTERNS[newStage];
            } else {
                pattern = HARD_PATTERNS[newStage];
                hardWeakType = HARD_WEAK_TYPES[newStage];
            }
            stage = newStage;
        }
    }

    private void patrol() {
        // Stands still until the character is attached and the hero is within detectRange
        // horizontally, then starts state 1 after 6 ticks.
        switch (step) {
        case 0:
            nextVelX = 0; verticalSpeed = 0;
            if (attached && Math.abs(Actor.hero.posX - posX) < detectRange) {
                setLife(6);
                step++;
            }
            break;
        case 1:
            if (expired()) {
                setState(1, true);
                // Type 29 replaces the 6 tick wait with idleDelay for its state 1.
                if (type == 29) setLife(idleDelay);
            }
            break;
        }
    }

    private void updateSquadBounds() {
        // Writes Unit.groupBounds[0] from this character: velocity, then a box 20 px to each side. Index
        // 2 is not touched.
        Unit.groupBounds[0][0] = nextVelX;
        Unit.groupBounds[0][1] = verticalSpeed;
        Unit.groupBounds[0][3] = this.posX - 20480;
        Unit.groupBounds[0][4] = this.posX + 20480;
        Unit.groupBounds[0][5] = this.posY - 20480;
        Unit.groupBounds[0][6] = this.posY + 20480;
    }

    private void resetHome() {
        // Picks one of three home points by the current height band: up to 202 pixels, up to 311
        // pixels, or lower.
        if (posY <= 206848) { homeX = 143360; homeY = 136192; }
        else if (posY <= 318464) { homeX = 143360; homeY = 245760; }
        else { homeX = 141312; homeY = 337920; }
    }

    private boolean isPlayerNear(int maxX, int maxY) {
        // Both distances must be strictly inside the limits. Type 67 also needs the hero below it,
        // at a larger posY, so a hero level with it or above it does not count.
        if (type != 67) {
            if (Math.abs(Actor.hero.posX - posX) < maxX && Math.abs(Actor.hero.posY - posY) < maxY) return true;
            return false;
        } else if (Actor.hero.posY <= posY || Math.abs(Actor.hero.posX - posX) >= maxX || Math.abs(Actor.hero.posY - posY) >= maxY) return false;
        return true;
    }

    // Dives at the player, then pulls back up
    private void swoop() {
        switch (step) {
        case 0:
            // Waits for the wind-up animation to end before working out the dive.
            if (isAnimDone()) {
                boolean inReach;
                int floorY = findGroundY(Actor.hero);
                // If the ground under the hero is more than 320 pixels below the camera's top, the
                // dive is dropped and the character goes back to patrol.
                if (floorY - level.cameraY >> 10 > 320) {
                    inReach = false;
                } else {
                    // The x target is 15 pixels past the hero on the far side; type 25 measures
                    // from targetX and the others from the hero's live x. The y target is 25
                    // pixels above the ground when the hero stands on it; otherwise it is 25
                    // pixels above targetY for type 25 and above the hero for the others.
                    if (posX < Actor.hero.posX) {
                        if (type == 25) diveX = targetX + 15360;
                        else diveX = Actor.hero.posX + 15360;
                    } else if (type == 25) diveX = targetX - 15360;
                    else diveX = Actor.hero.posX - 15360;
                    if (Actor.hero.onGround) diveY = floorY - 25600;
                    else if (type == 25) diveY = targetY - 25600;
                    else diveY = Actor.hero.posY - 25600;
                    inReach = true;
                }
                if (inReach) {
                    // Type 25 travels at least 150 pixels sideways, toward the hero's side.
                    if (type == 25 && Math.abs(diveX - posX) < 153600) {
                        if (posX <= Actor.hero.posX) diveX = posX + 153600;
                        else diveX = posX - 153600;
                    }
                    // By default the dive covers the gap in 8 ticks. If a speed would pass
                    // maxSpeed, it is capped and the tick count is stretched. The distance is then
                    // at least eight times maxSpeed, so ticks is at least 8 and never 0. Example
                    // for type 67, with maxSpeed 12288: a dy of 163840 gives 20480, so the
                    // vertical speed becomes 12288 and ticks 13, and a dx of 81920 gives 6301.
                    int ticks = 8;
                    nextVelX = diveX - posX >> 3;
                    verticalSpeed = diveY - posY >> 3;
                    // Only a positive vertical speed is compared, so a dive toward smaller y is
                    // not capped here.
                    if (verticalSpeed > maxSpeed) {
                        verticalSpeed = maxSpeed;
                        ticks = Math.abs((diveY - posY) / maxSpeed);
                        nextVelX = (diveX - posX) / ticks;
                        if (type == 67 && Math.abs(nextVelX) > maxSpeed) {
                            nextVelX = nextVelX > 0 ? maxSpeed : -maxSpeed;
                        }
                    } else if (Math.abs(nextVelX) > maxSpeed) {
                        if (nextVelX > 0) nextVelX = maxSpeed;
                        else nextVelX = -maxSpeed;
                        ticks = Math.abs((diveX - posX) / maxSpeed);
                        verticalSpeed = (diveY - posY) / ticks;
                        if (type == 67 && verticalSpeed > maxSpeed) verticalSpeed = maxSpeed;
                    }
                    // Faces the direction of travel; a horizontal speed of 0 counts as mirrored.
                    if (nextVelX > 0) mirrored = false;
                    else mirrored = true;
                    setLife(ticks);
                    playAnim(5, false);
                    if (type == 25) {
                        // Type 25 also spawns effect 49 at the ground under the hero and clears
                        // interrupted, which step 2 sets again.
                        spawnEffect(49, getAttackPower(), 2, 0, findGroundY(Actor.hero), 55, 0, false);
                        interrupted = false;
                    }
                    step++;
                } else {
                    setState(0, true);
                }
            }
            break;
        case 1:
            // Hurts the hero on contact during the dive.
            if (hitsBox(Actor.hero, 1)) {
                if (!Actor.hero.isLocked()) {
                    spawnPooled(3, 59, Actor.hero.posX, Actor.hero.posY - 40960);
                    spawnPooled(1, 59, Actor.hero.posX, Actor.hero.posY - 40960);
                }
                hitPlayer(getAttackPower(), -1);
            }
            // Keeps diving until the timer runs out or posY reaches diveY.
            if (!expired() && posY < diveY) break;
            step++;
            if (type == 25) {
                setLife(50);
                playAnim(0, true);
            } else setLife(30);
            // Gravity is set opposite to the dive speed at one eighth of it, so a dive at 12288
            // gets -1536. The horizontal speed drops to 6 pixels per tick in the same direction.
            gravity = -verticalSpeed >> 3;
            nextVelX = nextVelX < 0 ? -6144 : 6144;
            break;
        case 2:
            // Set on every tick of the climb.
            interrupted = true;
            // Waits until it has climbed 10 pixels above diveY or the timer has run out, then
            // stops. If it gets there first, it stays still until the timer runs out.
            if (posY > diveY - 10240 && !expired()) break;
            nextVelX = 0; verticalSpeed = 0; gravity = 0;
            if (expired()) {
                // Type 67 retreats. The other types release slot 0 and go to state 4 to strike.
                if (type == 67) {
                    setState(6, true);
                    setLife(10);
                } else {
                    attackSlot = 0;
                    releaseAttack();
                    setState(4, true);
                    playAnim(2, true);
                }
            }
        }
    }

    private void playAnim(int animState, boolean force) {
        // Maps a logical state to a sheet animation for this type. Type 67's state 3 falls through
        // into case 4, and both end at animation 2.
        switch (animState) {
        case -1:
            if (type == 29) setAnim(6, force);
            return;
        case 0: case 1:
            setAnim(0, force);
            return;
        case 2:
            if (type == 67) setAnim(4, force);
            else if (type == 29) setAnim(5, force);
            else setAnim(1, force);
            return;
        case 3:
            if (type == 29) {
                switch (attackId) {
                case -10: case 22: case 23: case 24: case 25: case 41:
                    setAnim(1, force);
                    break;
                case 40:
                    setAnim(2, force);
                    break;
                }
            } else if (type == 25) setAnim(0, force);
            else if (type == 28) {
                switch (attackId) {
                case 33: setAnim(5, force); break;
                case 34: setAnim(3, force); break;
                case 35: setAnim(2, force); break;
                }
            }
            if (type != 67) return;
        case 4:
            break;
        case 5:
            if (type == 67) setAnim(1, force);
            else setAnim(4, force);
            return;
        case 6:
            if (type == 67) setAnim(0, force);
            return;
        case 7:
            if (type == 25) setAnim(3, force);
            return;
        case 8:
            setAnim(0, force);
            return;
        case 10:
            setAnim(3, force);
            return;
        case 11:
            // Death: each type plays its own animation and spawns effect 9 at its own offset.
            switch (type) {
            case 29: setAnim(7, force); spawnPooled(9, 36, posX, posY + 20480); break;
            case 25: setAnim(5, force); spawnPooled(9, 36, posX + 10240, posY); break;
            case 28: setAnim(3, force); spawnPooled(9, 36, posX + 71680, posY); break;
            case 67: setAnim(3, force); spawnPooled(9, 36, posX + 10240, posY); break;
            }
            return;
        default:
            return;
        }
        setAnim(2, force);
    }

    private void setHorizontalSpeed(int speed) {
        // Sets 6 pixels per tick in the facing direction, toward smaller x when mirrored.
        if (mirrored) nextVelX = -6144;
        else nextVelX = 6144;
    }

    private void releaseAttack() {
        GameScene.overlayFlag = true;
        // startFlash must read the slot before it is set back to -1 below.
        level.startFlash(this, attackSlot);
        attackSlot = -1;
        level.flashPhase = 0;
    }

    private void nextPattern() {
        // Reads the next entry, sets its effect and slot, starts the charge timer and enters state
        // 2.
        attackId = pattern[patternIndex];
        switch (attackId) {
        // Attack 40 falls through into -10 to share slot 0; -10 leaves attackEffect as it was.
        case 40: attackEffect = 55; attackEffectArg = 9;
        case -10: attackSlot = 0;
        break;
        case 22: attackEffect = 55; attackEffectArg = 10; attackSlot = 2;
        break;
        case 23: attackEffect = 59; attackEffectArg = 17; attackSlot = 3; ticker = 0;
        break;
        case 24: attackEffect = 36; attackEffectArg = 4; attackSlot = 4;
        break;
        case 25: attackEffect = 36; attackEffectArg = 5; attackSlot = 1;
        break;
        case 41: attackEffect = 78; attackEffectArg = 0; attackSlot = 2;
        break;
        }
        // Wraps round: PATTERNS[0] has 9 entries, so after index 8 it starts again at 0.
        if (++patternIndex >= pattern.length) patternIndex = 0;
        // Attack 41 charges for 30 ticks and every other attack for 20.
        if (attackId == 41) setLife(30);
        else setLife(20);
        setState(2, true);
    }

    public static void setAttackFinished(boolean value) {
        attackFinished = value;
    }

    public static boolean isInterrupted() {
        return interrupted;
    }

    private void addPursuer(Character pursuer, Character[] pursuers) {
        // Stores the character in the first free slot; when every slot is full it is not stored.
        int len = pursuers.length;
        for (int i = 0; i < len; i++) {
            if (pursuers[i] == null) {
                pursuers[i] = pursuer;
                return;
            }
        }
    }

    private void removeDeadPursuers(Character[] pursuers) {
        // minionCount is reset first, so it counts only the attached entries of this array;
        // entries that are no longer attached are cleared.
        minionCount = 0;
        int len = pursuers.length;
        for (int i = 0; i < len; i++) {
            if (pursuers[i] != null) {
                if (!pursuers[i].attached) pursuers[i] = null;
                else if (pursuers[i].attached) minionCount++;
            }
        }
    }

    private void releasePursuers(Character[] pursuers, boolean showEffect) {
        if (pursuers == null) return;
        int len = pursuers.length;
        for (int i = 0; i < len; i++) {
            // Releases only attached entries and leaves the array entries in place.
            if (pursuers[i] != null && pursuers[i].attached) {
                if (showEffect) spawnPooled(4, 50, pursuers[i].posX, pursuers[i].posY);
                pursuers[i].releaseSlot();
            }
        }
    }

    // Moves back up to the home height
    private void retreat() {
        switch (step) {
        case 0:
            // Step 0 starts moving toward homeY at one sixth of the gap per tick for 6 ticks. Step
            // 1 sets the whole remaining gap as the speed, covering what integer division left
            // over: a gap of 102400 gives 17066, and 6 times that is 102396, 4 short. Step 2 ends
            // with a 25 tick flash and patrol.
            playAnim(0, true);
            setHorizontalSpeed(6144);
            verticalSpeed = (homeY - posY) / 6;
            setLife(6);
            step++;
            break;
        case 1:
            if (expired()) {
                verticalSpeed = homeY - posY;
                step++;
            }
            break;
        case 2:
            flashTicks = 25;
            setState(0, true);
            break;
        }
    }

    private void dieSequence() {
        switch (step) {
        case 0:
            // Once the death animation ends, type 25 releases every Unit in the scene and type 29
            // releases its minions and aura. The last frame is then held for 5 ticks.
            if (isAnimDone()) {
                setLife(5);
                if (type == 25) {
                    int len = GameScene.actors.length;
                    for (int n = 0; n < len; n++) {
                        Actor actor = GameScene.actors[n];
                        if (actor != null && actor instanceof Unit) actor.releaseSlot();
                    }
                } else if (type == 29) {
                    releasePursuers(minions, false);
                    if (aura != null) aura.releaseSlot();
                    aura = null;
                }
                // animTick is pinned to the last frame, and step 1 repeats this on each tick so
                // the pose holds.
                animTick = frameCount - 1;
                step++;
            }
            break;
        case 1:
            animTick = frameCount - 1;
            if (expired()) {
                spawnPooled(4, 50, posX, posY);
                Actor.hero.addScore(getScoreReward());
                // Type 67 only drops its reward if the tile at its top centre is free and fewer
                // than two of the tiles at bottom centre, right middle and left middle are solid.
                // All coordinates are in pixels.
                if (type == 67) {
                    int blocked = 0;
                    int leftX = posX >> 10;
                    int topY = posY >> 10;
                    int midY = topY + (boundBottom + boundTop) / 2;
                    int midX = leftX + (boundLeft + boundRight) / 2;
                    int canDrop;
                    if (isSolidAt(midX, topY + boundTop)) {
                        canDrop = 0;
                    } else {
                        if (isSolidAt(midX, topY + boundBottom)) blocked++;
                        if (isSolidAt(leftX + boundRight, midY)) blocked++;
                        if (isSolidAt(leftX + boundLeft, midY)) blocked++;
                        canDrop = blocked >= 2 ? 0 : 1;
                    }
                    if (canDrop != 0) {
                        spawnPointsPopup(getSkillPower(), posX, posY);
                        spawnPickup(posX, posY, chooseSkill(0), rollTier());
                    }
                } else {
                    spawnPointsPopup(getSkillPower(), posX, posY);
                    spawnPickup(posX, posY, chooseSkill(0), rollTier());
                    spawnEffects();
                }
                // Every type spawns the burst 20 pixels above its position and then frees its
                // slot.
                spawnBurst(posX, posY - 20480, rollReward(), false);
                releaseSlot();
            }
            break;
        }
    }

    public final void clampPosition() {
        // Type 29 floats: in the air its gravity is cleared, and on the ground or at a wall this
        // tick's move is cancelled. The isOnGround call here also clears gravity.
        if (type == 29) {
            if (!isOnGround() && !isTouchingWall()) {
                gravity = 0;
            } else {
                velX = 0; velY = 0;
            }
            if (!hardMode) {
                // On stage 76 in normal mode, it stops and turns round 50 pixels from the left map
                // edge, 50 from the right edge and 190 from the bottom.
                if (GameScene.stage == 76 && (posX + velX <= 51200
                        || posX + velX >= (level.getMap().getPixelWidth() - 50) << 10
                        || posY + velY >= (level.getMap().getPixelHeight() - 190) << 10)) {
                    velX = 0; nextVelX = 0; velY = 0; verticalSpeed = 0;
                    mirrored = !mirrored;
                    setAnim(frameIndex, false);
                }
            } else if (posX + velX <= 354304
                    || posX + velX >= 940032
                    || posY + velY <= 132096
                    || posY + velY >= 274432) {
                // Hard mode uses a fixed box from 346 to 918 pixels across and 129 to 268 pixels
                // down; reaching its edge stops and turns the character.
                velX = 0; nextVelX = 0; velY = 0; verticalSpeed = 0;
                mirrored = !mirrored;
                setAnim(frameIndex, false);
            }
        }
        // Type 25 turns 90 pixels from the left edge and 80 from the right.
        if (type == 25 && (posX + velX <= 92160
                || posX + velX >= (level.getMap().getPixelWidth() - 80) << 10)) {
            velX = 0; nextVelX = 0;
            mirrored = !mirrored;
            setAnim(frameIndex, false);
        }
        if (type == 67) {
            // Type 67 turns back at 20 pixel margins measured from its hit box edges. When it is
            // not moving sideways, the method returns at once and skips every check below.
            if (posX + velX + (hitLeft << 10) <= 20480 || posX + velX + (hitRight << 10) >= (level.getMap().getPixelWidth() - 20) << 10) {
                if (nextVelX == 0) return;
                nextVelX = -nextVelX;
                mirrored = !mirrored;
                setAnim(frameIndex, false);
            }
            // Cancels this tick's fall at the map bottom.
            if (posY + velY >= level.getMap().getPixelHeight() << 10) velY = 0;
            if (visible && level.isTargetLocked()) {
                // An unset lock width defaults to the screen width, 240 px.
                if (level.viewWidth == 0) level.viewWidth = 240 << 10;
                // Inside a target lock, the hit box is kept between level.targetX and
                // level.targetX plus viewWidth; at either edge the character stops and turns to
                // face inward.
                if (posX + velX + (hitLeft << 10) <= level.targetX && nextVelX < 0) {
                    velX = 0; nextVelX = 0; mirrored = false;
                } else if (posX + velX + (hitRight << 10) > level.targetX + level.viewWidth && nextVelX > 0) {
                    velX = 0; nextVelX = 0; mirrored = true;
                }
            }
        }
        // While the lift is active, types 28 and 29 rise 2 pixels per tick.
        if ((type == 28 || type == 29) && level.liftActive) velY = -2048;
        // An invisible type 25 holds still for this tick; other invisible types drop their
        // requested speeds.
        if (!visible) {
            if (type == 25) {
                velX = 0; velY = 0;
                return;
            }
            nextVelX = 0; verticalSpeed = 0;
        }
    }

    // ── paintSprite ──
    public final void paintSprite(Graphics graphics, int camX, int camY) {
        // Nothing is drawn while hidden for a teleport, not even the mark.
        if (!drawn) return;
        drawMark(graphics);
        // Draws normally unless type 28 or 29 is on an active lift; in that case the sprite is
        // revealed from the top down.
        if (type != 28 && type != 29
                || (type == 28 && !level.liftActive)
                || (type == 29 && !level.liftActive)) {
            super.paintSprite(graphics, camX, camY);
            drawIndicator(graphics);
            return;
        }
        // While blinkTimer runs, a frame is drawn only when the decremented value is still
        // positive and odd; at 0 the frame is always drawn.
        if (blinkTimer == 0 || --blinkTimer > 0 && (blinkTimer & 1) != 0) {
            // Screen position in pixels, drawn 49 pixels lower than posY.
            int screenX = (posX >> 10) - camX;
            int screenY = (posY >> 10) - camY + 49;
            int flipX = frameFlags & 0x80000000;
            int flipY = frameFlags & 0x40000000;
            int left, right;
            // The sheet extents, flipped along with the frame flags, are used to skip drawing
            // outside the 240 by 320 screen.
            if (flipX != 0) { left = -sheet.maxX; right = -sheet.minX; }
            else { left = sheet.minX; right = sheet.maxX; }
            if (screenX + right < 0 || screenX + left > 240) return;
            int top, bottom;
            if (flipY != 0) { top = -sheet.maxY; bottom = -sheet.minY; }
            else { top = sheet.minY; bottom = sheet.maxY; }
            if (screenY + bottom < 0 || screenY + top > 320) return;
            sheet.getFrameBounds(frameFlags, animTick, frameBox);
            int frameLeft = frameBox[0];
            int frameTop = frameBox[1];
            int frameRight = frameBox[2];
            // When mirrored, the frame's left and right swap and change sign.
            if (mirrored) { frameLeft = -frameBox[2]; frameRight = -frameBox[0]; }
            if (meltHeight == 0) {
                // On the first revealed frame, spawns an effect 25 pixels above the frame top,
                // converted back to fixed point: screenX + camX is posX in pixels, and the 49
                // pixel draw offset is taken off again.
                spawnPooled(19, 55, screenX + camX << 10, screenY + frameTop + camY - 49 - 25 << 10);
            }
            // Reveals 2 more pixel rows on each drawn frame; the clip below is the frame's width
            // by meltHeight rows.
            meltHeight += 2;
            sheet.drawClipped(graphics, screenX, screenY, frameFlags, animTick, paletteIndex,
                    screenX + frameLeft, screenY + frameTop, screenX + frameRight, screenY + frameTop + meltHeight);
            // Restores the full screen clip for the drawing that follows.
            graphics.setClip(0, 0, 240, 320);
        }
    }

    private boolean isTouchingWall() {
        // The || short-circuits, so the right wall check is skipped when the left one reports
        // contact.
        return resolveLeftWall() || resolveRightWall();
    }

    public final boolean isOnGround() {
        boolean result = super.isOnGround();
        // Clears gravity on every call, whether the character is grounded or not.
        gravity = 0;
        return result;
    }

    private void hitPlayer(int power, int hitKind) {
        boolean canHit = false;
        // Whether the hit can land depends on the frame: type 25 only on frame index 4, type 28 on
        // any frame, and type 67 on index 0 or on index 1 at animTick 1 or 2. Type 29 has no case,
        // so its hits only get through with attackId 41, which works for any type.
        switch (type) {
        case 25:
            if (frameIndex == 4) canHit = true;
            break;
        case 28:
            canHit = true;
            break;
        case 67:
            if (frameIndex == 1 && (animTick == 1 || animTick == 2)) {
                canHit = true;
            } else if (frameIndex == 0) {
                canHit = true;
            }
            break;
        }
        if (canHit || attackId == 41) {
            Actor.hero.handleCollision(power, 0, this, 0, hitKind, false, -1);
        }
    }

    public final void setActive(boolean value) {
        visible = value;
        // Hiding also sets the idle animation, without forcing it.
        if (!visible) playAnim(0, false);
    }

    public final int getElementEffect(Actor source, int part, int weapon) {
        switch (type) {
        case 29:
            switch (part) {
            // Part 6 of type 29 takes its result from the stage tables; every other part and type
            // uses the inherited rule.
            case 6:
                // Normal mode counts only a PlayScene hitter and returns 0 for any other. Element
                // 5, weapon 5 or the immune weapon give 2. The weak weapon gives 0, a weakType of
                // -2 gives 0 to every other weapon, and the rest give 1. At stage 0, immune 4 and
                // weak 0: weapon 4 gives 2, weapon 0 gives 0 and weapon 2 gives 1.
                if (!hardMode) {
                    if (source instanceof PlayScene) {
                        if (((PlayScene) source).getElement() == 5) return 2;
                        if (weapon != 5 && weapon != immuneType) {
                            if (weapon != weakType && weakType != -2) return 1;
                            return 0;
                        }
                        return 2;
                    }
                    return 0;
                }
                // Hard mode: the hard weak weapon gives 1, as does any weapon when hardWeakType is
                // -1; everything else gives 0.
                if (source instanceof PlayScene) {
                    if (weapon == hardWeakType) return 1;
                    if (hardWeakType == -1) return 1;
                }
                return 0;
            default:
                return super.getElementEffect(source, part, weapon);
            }
        default:
            break;
        }
        return super.getElementEffect(source, part, weapon);
    }

    protected final boolean isSolidType(int kind) {
        // Only tile kind 1 makes this return true.
        return kind == 1;
    }

    public final void updateStun() {
        // Type 28 returns at once, so its motion and actionStep are left unchanged.
        if (type == 28) return;
        // Stops motion on every tick of the stun.
        nextVelX = 0; accelX = 0; verticalSpeed = 0;
        switch (actionStep) {
        case 0:
            // The effect index is (typeClass << 1) + 11, then +12 after 30 ticks; typeClass 1 gives
            // 13 and 14. The stun clears 10 ticks later.
            spawnEffect(36, 0, 0, posX, posY, 59, (typeClass << 1) + 11, false);
            setLife(30);
            GameScene.flash(10, 16777215);
            // The shake strength is twice the hero's weapon level minus one, so level 2 gives 3.
            GameScene.shake(10, (Actor.hero.weaponLevel << 1) - 1);
            actionStep++;
            break;
        case 1:
            if (expired()) {
                spawnPooled((typeClass << 1) + 12, 59, posX, posY);
                setLife(10);
                actionStep++;
            }
            break;
        case 2:
            if (expired()) {
                // Clearing acting hands control back to the normal states in update.
                acting = false;
            }
            break;
        }
    }

    public static void setShielded(boolean flag) {
        // Static, so one call changes the shield for every instance; while it is set,
        // handleCollision cuts damage to 60%.
        shielded = flag;
    }

    private boolean isFlashing() {
        // True while flashTicks is counting down above 0.
        return flashTicks > 0;
    }

    /**
     * True while a charge mark has raised the shield (see Actor.setMark and drawMark).
     */
    public static boolean isShielded() {
        return shielded;
    }

    public static boolean isHardMode() {
        return hardMode;
    }
}
