/*
 * Runs the per-tick behaviour of enemy units as a state machine: mode picks a behaviour, stage is
 * the step inside it, and most steps wait on a timer set through setLife and checked with
 * expired(). update dispatches by type. Types 4-6, 12-14 and 18 use updateState, where a group
 * leader also moves a shared box that its members follow. Types 9 and 17 wander and dive at the
 * player, and type 34 units form a squad tied to a shared commander. Groups live in the static
 * groups and groupBounds tables and the squad in squadSlots. Hits enter through handleCollision;
 * handleHit, finishDeath and leaveSquad then remove the unit from those tables, pass leadership on
 * and call rewardAndRemove, which frees the slot. setCommander must be called before any type 34
 * unit loads.
 */
package unnamed;

/**
 * Positions, speeds and ranges are in 1/1024-pixel units throughout (posX >> 10 gives pixels), so
 * 15360 is 15 px and 4096 is 4 px. nextVelX and verticalSpeed are the per-tick speeds the state
 * machine writes.
 */
public final class Unit extends Character {

    // ── Field declarations ──────────────────────────────────
    private int mode;
    protected int stage;                   // current step inside the active mode

    /**
     * Set once the player comes within sightRange on the x axis. It is cleared only when the
     * player leaves the chase area during a walk.
     */
    private boolean playerSpotted;
    private boolean leading;             // true while this unit leads its group or squad
    /**
     * sightRange is checked on x only. chaseRange (x) and retreatRange (y) bound the chase check
     * in mode 1. moveRange limits how far the player may be ahead in y before attackMove dashes.
     */
    private int sightRange;
    private int moveRange;
    private int chaseRange;
    private int retreatRange;
    /**
     * Index into groups and groupBounds, or -1 when ungrouped. Type 34 units set it to 0, so the
     * squad leader's updateGroup writes into groupBounds[0].
     */
    protected int groupIndex;
    /**
     * Dash destination picked in attackMove stage 0 and reached over the steps worked out in stage
     * 1.
     */
    private int targetX;
    private int targetY;
    /**
     * Leader position minus member position, taken when the member is placed. A member steers to
     * the group center minus this offset, which keeps the formation shape.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Copy of the hit box edges in pixels relative to the position, taken by cacheBox.
     * hasOpenSpace uses it to test the corners.
     */
    private int boxLeft;
    private int boxRight;
    private int boxTop;
    private int boxBottom;

    /**
     * Group member tables, 4 groups: [0] unused, [1] member count, [2] leader id, [3..] member ids.
     */
    public static int[][] groups = new int[4][];

    /**
     * Group movement data, 4 groups: [0] speed x, [1] speed y, [2] leader transform,
     * [3] left, [4] right, [5] top, [6] bottom, [7] center x, [8] center y.
     */
    public static int[][] groupBounds = new int[4][9];

    /**
     * Squad table for type 34: [1] unit count, [2] leader id, [3..12] member ids, -1 when free.
     */
    public static int[] squadSlots = null;

    private static Predator commander = null;

    /**
     * Both generators are shared by every unit. rng drives group and dash jitter, wander heights
     * and mode 9 offsets; sharedRng drives member scatter at spawn and squad jitter.
     */
    private static RandomUtil rng = new RandomUtil();

    /**
     * Rolled once in init for type 9: true when nextStaticBounded(10) returns below 3. It lets the
     * unit start a dive when the player comes near.
     */
    private boolean aggressive;

    private static RandomUtil sharedRng = new RandomUtil();

    /**
     * Record passed to init for each spawned member: the leader's first six bytes with byte 7 set
     * to -1. A member therefore enters the grouping branch but fails data[7] >= 1, keeps
     * groupIndex -1 from init and spawns nothing.
     */
    private byte[] memberRecord = new byte[8];

    /**
     * Last horizontal speed seen while not slowed. While slowed, update uses two fifths of it.
     */
    private int savedSpeed;
    /**
     * -1 while not touching the player. Each tick of contact increments it, and damage lands only
     * on the tick it reaches 0, so a continuous contact hits once.
     */
    private int attackTicks = -1;
    private byte sightingCount = 0;
    /**
     * Target height for the end of wander's stage 5: homeY plus nextIntMod(20) pixels, rolled in
     * stage 4.
     */
    private int patrolY;

    /**
     * Set the first time wander finds the unit back at home x. Later returns take the other
     * branch.
     */
    private boolean turnedOnce;

    /**
     * state saved while recoiling from a hit
     */
    private int savedStage;

    private int savedMode;

    /**
     * saved timer value
     */
    private int savedTimer;

    /**
     * saved transform flags
     */
    private int savedFrameFlags;

    private int savedSpeedX;

    private int savedSpeedY;

    /**
     * Shared by every type 34 unit. While true the leader runs its command modes, followers chase
     * the leader instead of the commander, and contact damage is 45 instead of 10. The leader's
     * mode 1 clears it.
     */
    public static boolean commandActive = false;

    /**
     * Player x and ground height under the player, captured when attackMove moves a ranged type
     * into mode 4. Types 12 and 13 aim their shots at this point.
     */
    private int groundTargetX;

    private int groundTargetY;

    /**
     * Dash speed from attackMove stage 1. Type 34 adds fresh jitter to it on every tick of stage
     * 2, so the jitter does not build up.
     */
    private int dashSpeedY;

    private int dashSpeedX;

    /**
     * Per-axis cap on dash and return speed: 15 px per tick by default, 12 px for types 4-6.
     */
    private int maxSpeed;

    /**
     * player position captured while aiming
     */
    private int aimX = -1;

    /**
     * aimX and aimY are the player position sampled six frames before the end of the attack
     * animation in mode 4. Type 14 fires at it, and both are reset to 0 after firing or
     * cancelling.
     */
    private int aimY = -1;
    /**
     * True while updateStun runs. update zeroes both speeds after updateAction so the held unit
     * stays in place.
     */
    private boolean capturing = false;

    private int damageTaken;

    private int stateTime;

    private int team;

    public Unit(int type, SpriteSheet sprite) {
        super(type, sprite);
    }

    /**
     * Resets to spawn defaults: mode 0 at stage 0, position 0,0, default ranges by type and no
     * group. Types other than 34 take the zeroed position as home. Type 34 keeps its stored home
     * offset and gets team 1.
     */
    public final void clearState() {
        super.clearState();
        setMode(0);
        stateTime = 0;
        posX = 0;
        posY = 0;
        maxSpeed = 15360;
        sightRange = 245760;
        chaseRange = 153600;
        switch (type) {
            case 4:
            case 5:
            case 6:
                maxSpeed = 12288;
                moveRange = 277504;
                retreatRange = 173440;
                break;
            default:
                moveRange = 277504;
                retreatRange = 277504;
                break;
        }
        // Clears the step timer so the first idle step does not wait on a leftover count.
        setLife(0);
        groupIndex = -1;
        leading = false;
        playerSpotted = false;
        if (type != 34) {
            homeY = posY;
            homeX = posX;
        } else {
            team = 1;
        }
        visible = shouldActivate();
        attackTicks = -1;
        // Runs after super.clearState, so the cached box matches the hit box in force after the
        // reset.
        cacheBox();
    }

    /**
     * load unit data; a group leader of type 4-6 also spawns its members
     */
    public final boolean init(byte[] data) {
        super.init(data);
        groupIndex = -1;
        leading = false;
        playerSpotted = false;
        // Unlike clearState, retreatRange defaults here to 173440 (about 169 px) for every type.
        // Types 4-6 then lower maxSpeed to 12 px.
        moveRange = 277504;
        retreatRange = 173440;
        maxSpeed = 15360;
        sightRange = 245760;
        chaseRange = 153600;
        switch (type) {
            case 4:
            case 5:
            case 6:
                maxSpeed = 12288;
                // Byte 7 controls grouping. 0 or a record shorter than 8 bytes means ungrouped
                // (groupIndex -1). A positive n makes this unit lead group n-1 if it is not
                // leading already. A negative value, as in memberRecord, leaves groupIndex as it
                // was.
                if (data.length >= 8 && data[7] != 0) {
                    if (data[7] >= 1 && takeLead()) {
                        System.arraycopy(data, 0, memberRecord, 0, 6);
                        memberRecord[7] = -1;
                        // Bytes 9-12 give the box extents left, right, up and down in pixels.
                        // Example: a leader at x 100 px with data[9] = 20 gets a left edge at 80
                        // px.
                        int groupIdx = data[7] - 1;
                        int created;
                        if (groups[groupIdx] == null) {
                            // Layout: [1] holds count including the leader, [2] the leader id,
                            // [3..] the data[8] spawned members. A group index already in use
                            // makes the load fail.
                            groups[groupIdx] = new int[data[8] + 3];
                            groupIndex = groupIdx;
                            groupBounds[groupIdx][3] = posX - (data[9] << 10);
                            groupBounds[groupIdx][4] = posX + (data[10] << 10);
                            groupBounds[groupIdx][5] = posY - (data[11] << 10);
                            groupBounds[groupIdx][6] = posY + (data[12] << 10);
                            groups[groupIdx][0] = 0;
                            groups[groupIdx][1] = data[8] + 1;
                            groups[groupIdx][2] = slot;
                            // Byte 8 is the member count. Each member is a fresh actor of the same
                            // type, loaded from memberRecord and then placed by hand.
                            for (int i = 3; i < data[8] + 3; i++) {
                                Unit member = (Unit) level.spawnActorAt(type, -1);
                                member.init(memberRecord);
                                // Members scatter right and down from the leader by up to data[9]
                                // and data[11] pixels. Their offset to the leader is kept so they
                                // can rejoin formation later.
                                member.posX = posX + (sharedRng.nextIntMod(data[9]) << 10);
                                member.posY = posY + (sharedRng.nextIntMod(data[11]) << 10);
                                // Members share the leader's spawn point as home. Their own
                                // position is set apart from it by the scatter above.
                                member.homeX = posX;
                                member.homeY = posY;
                                member.offsetX = posX - member.posX;
                                member.offsetY = posY - member.posY;
                                // Also resets the member's stage to 0, after the member's own
                                // init.
                                member.setMode(0);
                                member.groupIndex = groupIdx;
                                groups[groupIdx][i] = member.slot;
                            }
                            created = 1;
                        } else {
                            created = 0;
                        }
                        if (created != 0) {
                            // Prints a log line with the new group index. created is 1 only on
                            // this path.
                            System.out.println(new StringBuffer().append("生成成功：").append(groupIndex)
                                    .toString());
                            break;
                        }
                        // A taken group slot makes init return false here, so the mode, timer,
                        // home and box setup below are not reached for this unit.
                        return false;
                    }
                    break;
                }
                groupIndex = -1;
                break;
            case 9:
                aggressive = RandomUtil.nextStaticBounded(10) < 3;
                break;
            case 34:
                // The first type 34 unit to load creates the table. Entries 2-12 start at -1, so
                // up to 11 units can join.
                if (squadSlots == null) {
                    squadSlots = new int[13];
                    for (int i = 2; i < 13; i++) {
                        squadSlots[i] = -1;
                    }
                }
                // Each unit takes the first free entry, and the one landing in entry 2 becomes
                // leader. When all 11 are taken, the unit joins nothing and groupIndex stays -1.
                for (int i = 2; i < 13; i++) {
                    if (squadSlots[i] == -1) {
                        squadSlots[i] = slot;
                        if (i == 2) {
                            ((Unit) GameScene.actors[slot]).takeLead();
                        }
                        // Entry 1 counts the units in entries 2 onward. leaveSquad keeps them
                        // packed from entry 2 so this count stays accurate.
                        squadSlots[1]++;
                        groupIndex = 0;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        setMode(0);
        stateTime = 0;
        setLife(0);
        if (type == 34) {
            // For squad units, home is stored as an offset from the commander, not as a world point.
            // commander must already be set through setCommander before a type 34 unit loads.
            homeY = commander.posY - posY;
            homeX = commander.posX - posX;
        } else {
            homeY = posY;
            homeX = posX;
        }
        attackTicks = -1;
        // Units always start active, whether or not a group was formed above.
        visible = shouldActivate();
        cacheBox();
        return true;
    }

    /**
     * Units start active and drawn, as clearState leaves every actor.
     */
    private boolean shouldActivate() {
        return true;
    }

    public static void setCommander(Predator commander) {
        Unit.commander = commander;
    }

    /**
     * marks this unit as leader; false if it already was
     */
    protected final boolean takeLead() {
        if (!leading) {
            leading = true;
            return true;
        }
        return false;
    }

    /**
     * Per-tick entry point. An inactive unit does nothing. A living unit in a scripted action runs
     * that first, and the type switch then runs its behaviour.
     */
    public final void update() {
        if (!this.visible) {
            return;
        }
        if (acting && health > 0) {
            updateAction();
            if (capturing) {
                nextVelX = 0;
                verticalSpeed = 0;
            }
            // Slowed units move at two fifths of the last unslowed speed: savedSpeed 10240 (10 px)
            // gives nextVelX 4096 (4 px). savedSpeed is refreshed only while not slowed, so the
            // slow does not compound.
            if (slowed) {
                nextVelX = (savedSpeed << 1) / 5;
            } else {
                savedSpeed = nextVelX;
            }
        }
        // break dispatch leaves the type switch. The plain breaks inside the nested switches only
        // leave the inner switch.
        dispatch:
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 14:
            case 18:
                // Grouped units: a leader runs the full state machine and then moves the shared
                // box. Members skip the state machine and either drift with the box or steer back
                // into it.
                if (groupIndex >= 0) {
                    if (leading) {
                        updateState();
                        updateGroup();
                        return;
                    }
                    // Inside the box a member copies the leader's last published speed plus
                    // nextIntMod(10) px of jitter on each axis. When its animation ends it passes
                    // the leader's published frame flags to setAnim.
                    if (inGroupBounds()) {
                        nextVelX = groupBounds[groupIndex][0] + (rng.nextIntMod(10) << 10);
                        verticalSpeed = groupBounds[groupIndex][1] + (rng.nextIntMod(10) << 10);
                        if (isAnimDone()) {
                            setAnim(groupBounds[groupIndex][2], true);
                        }
                    } else if (groups[groupIndex][2] != -1) {
                        Actor leader;
                        if ((leader = GameScene.actors[groups[groupIndex][2]]) == null) {
                            // leader is gone: remove the whole group
                            for (int i = 3; i < groups[groupIndex][1] + 2; i++) {
                                if (GameScene.actors[groups[groupIndex][i]] != null) {
                                    GameScene.actors[groups[groupIndex][i]].releaseSlot();
                                }
                            }
                            groups[groupIndex] = null;
                            return;
                        }
                        if (leader instanceof Unit) {
                            nextVelX = groupBounds[groupIndex][7] - offsetX - posX >> 2;
                            verticalSpeed = groupBounds[groupIndex][8] - offsetY - posY >> 2;
                            if (isAnimDone()) {
                                // Facing follows direction: frame 0 when moving right or standing,
                                // Integer.MIN_VALUE (the sign bit alone) when moving left.
                                if (nextVelX >= 0) {
                                    setFrame(0);
                                } else {
                                    setFrame(Integer.MIN_VALUE);
                                }
                            }
                        }
                    }
                    // Members deal a quarter of their attack power on contact. This check is not
                    // gated by attackTicks, so it repeats on every tick of overlap.
                    if (hitsBox(Actor.hero, 1) && !Actor.hero.isLocked()) {
                        hitPlayer(getAttackPower() >> 2, 0);
                        spawnPooled(3, 59, posX, posY);
                    }
                    // Members never reach updateState, so the hit (7) and death (6) modes that
                    // handleCollision sets are serviced here.
                    if (mode == 7) {
                        handleHit();
                        return;
                    }
                    if (mode == 6) {
                        finishDeath();
                        return;
                    }
                    break;
                }
                // Units of these types with no group run the state machine alone.
                updateState();
                return;
            case 9: {
                switch (mode) {
                    case 0: {
                        wander();
                        // Pixel coordinates for the 60 px box test around the unit.
                        int px = posX >> 10;
                        int py = posY >> 10;
                        // An aggressive unit of type 9 switches to its dive once, the first time
                        // the player comes within 60 px. sightingCount counts those sightings, so
                        // later sightings do nothing.
                        if (aggressive && Actor.hero.overlaps(px - 60, py - 60, px + 60, py + 60) && ++sightingCount == 1) {
                            setMode(4);
                        }
                        // While the player is touched, attackTicks keeps counting after the one
                        // hit. Leaving contact resets it to -1, ready for the next hit.
                        if (hitsBox(Actor.hero, 1)) {
                            if (!Actor.hero.isLocked() && ++attackTicks == 0) {
                                hitPlayer(getAttackPower(), 0);
                                spawnPooled(3, 59, posX, posY);
                                break dispatch;
                            }
                            break;
                        }
                        attackTicks = -1;
                        break dispatch;
                    }
                    case 4: {
                        switch (stage) {
                            case 0:
                                // Sets the dive speed and a 30-tick timer, and moves on to stage
                                // 1.
                                approachTarget();
                                break dispatch;
                            case 1:
                                // When the dive timer ends the unit blows up. The player takes
                                // damage if within 40 px on both axes, then an effect spawns and
                                // the slot is released.
                                if (expired()) {
                                    int px = posX >> 10;
                                    int py = posY >> 10;
                                    if (Actor.hero.overlaps(px - 40, py - 40, px + 40, py + 40) && !Actor.hero.isLocked()) {
                                        spawnPooled(3, 59, posX, posY);
                                        hitPlayer(getAttackPower(), 0);
                                    }
                                    spawnPooled(4, 50, posX, posY);
                                    releaseSlot();
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    case 6:
                        finishDeath();
                        break dispatch;
                    case 7:
                        handleHit();
                        break dispatch;
                    case 8:
                        recoil();
                        break dispatch;
                    default:
                        break;
                }
                return;
            }
            // Type 17 wanders until the player is within 130 px on both axes. It then dives
            // repeatedly, with 5-tick pauses, until the player leaves that range and it goes back
            // to wandering.
            case 17: {
                switch (mode) {
                    case 0:
                        wander();
                        if (playerWithin(133120, 133120)) {
                            setMode(4);
                            break dispatch;
                        }
                        break;
                    case 4: {
                        switch (stage) {
                            case 0:
                                if (expired()) {
                                    approachTarget();
                                }
                                break;
                            case 1:
                                // After the 30-tick dive it stops, waits 5 ticks and returns to
                                // stage 0 to aim a new dive.
                                if (expired()) {
                                    nextVelX = 0;
                                    verticalSpeed = 0;
                                    setLife(5);
                                    stage = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        if (hitsBox(Actor.hero, 1)) {
                            if (!Actor.hero.isLocked() && ++attackTicks == 0) {
                                hitPlayer(getAttackPower(), 0);
                                spawnPooled(3, 59, posX, posY);
                            }
                        } else {
                            attackTicks = -1;
                        }
                        if (!playerWithin(133120, 133120)) {
                            setLife(0);
                            setMode(0);
                        }
                        break;
                    }
                    case 6:
                        finishDeath();
                        break dispatch;
                    case 7:
                        handleHit();
                        break dispatch;
                    case 8:
                        recoil();
                        break dispatch;
                    default:
                        break;
                }
                return;
            }
            case 34:
                // Only the squad leader runs commands, and only while commandActive is set.
                // Its transform is then copied into the group so followers match its facing.
                if (leading && commandActive && groupIndex >= 0) {
                    switch (mode) {
                        case 0: {
                            // The enclosing condition already requires commandActive, so this
                            // branch always takes the else path: stop and switch to mode 2.
                            if (!commandActive) {
                                nextVelX = commander.nextVelX;
                                verticalSpeed = commander.verticalSpeed;
                                break;
                            }
                            nextVelX = 0;
                            verticalSpeed = 0;
                            mode = 2;
                            stage = 0;
                            break;
                        }
                        case 1:
                            // Mode 1 snaps the leader back to its offset from the commander and ends
                            // the command.
                            posX = commander.posX - homeX;
                            posY = commander.posY - homeY;
                            commandActive = false;
                            mode = 0;
                            break;
                        case 2:
                            attackMove();
                            break;
                        case 5:
                            returnHome();
                            break;
                        case 6:
                            leaveSquad();
                            break;
                        case 7:
                            handleHit();
                            break;
                        case 8:
                            pause();
                            break;
                        default:
                            break;
                    }
                    updateGroup();
                    groupBounds[groupIndex][2] = frameFlags;
                    return;
                }
                // Followers, and a leader while no command is active, end up here.
                if (inGroupBounds()) {
                    nextVelX = groupBounds[groupIndex][0] + (sharedRng.nextIntMod(10) << 10);
                    verticalSpeed = groupBounds[groupIndex][1] + (sharedRng.nextIntMod(10) << 10);
                    if (isAnimDone()) {
                        // Animation 1 is shown while a command is active, animation 0 otherwise.
                        if (commandActive) {
                            setAnim(1, true);
                        } else {
                            setAnim(0, true);
                        }
                    }
                } else if (squadSlots[2] != -1) {
                    Actor leader = GameScene.actors[squadSlots[2]];
                    if (!(leader instanceof Unit)) {
                        return;
                    }
                    if (commandActive) {
                        // Under a command, followers close a quarter of their gap to the leader
                        // each tick.
                        nextVelX = leader.posX - posX >> 2;
                        verticalSpeed = leader.posY - posY >> 2;
                    } else {
                        // Followers without a command trail the commander at their stored offset,
                        // shifted 15 px up and left, closing a quarter of the gap per tick.
                        nextVelX = commander.posX - homeX - 15360 - posX >> 2;
                        verticalSpeed = commander.posY - homeY - 15360 - posY >> 2;
                    }
                    if (isAnimDone()) {
                        if (nextVelX >= 0) {
                            setFrame(0);
                        } else {
                            setFrame(Integer.MIN_VALUE);
                        }
                    }
                }
                // Followers never run updateState, so hit (7) and removal (6) are serviced here.
                if (mode == 7) {
                    handleHit();
                } else if (mode == 6) {
                    leaveSquad();
                }
                // No contact damage while Predator reports a shield. Otherwise a touch deals 45
                // under a command or 10 without one, with hit type 6, on every tick of overlap.
                if (hitsBox(Actor.hero, 1) && !Actor.hero.isLocked() && !Predator.isShielded()) {
                    if (commandActive) {
                        hitPlayer(45, 6);
                        spawnPooled(3, 59, posX, posY);
                        return;
                    }
                    hitPlayer(10, 6);
                    spawnPooled(3, 59, posX, posY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the group box with the leader and publishes the leader's motion.
     */
    private void updateGroup() {
        // Must run after the leader has set this tick's speed. The box edges shift by that speed
        // and the center becomes the midpoint, so a left edge of 80 px and a right edge of 120 px
        // give a center of 100 px. Members read the published speed, flags and center when they
        // update.
        groupBounds[groupIndex][3] += nextVelX;
        groupBounds[groupIndex][4] += nextVelX;
        groupBounds[groupIndex][5] += verticalSpeed;
        groupBounds[groupIndex][6] += verticalSpeed;
        groupBounds[groupIndex][7] = groupBounds[groupIndex][3] + groupBounds[groupIndex][4] >> 1;
        groupBounds[groupIndex][8] = groupBounds[groupIndex][5] + groupBounds[groupIndex][6] >> 1;
        groupBounds[groupIndex][0] = nextVelX;
        groupBounds[groupIndex][1] = verticalSpeed;
        groupBounds[groupIndex][2] = frameFlags;
    }

    /**
     * set group bounding box around this unit
     */
    public final void setBounds(int groupId, int halfW, int halfH) {
        // Half extents are in pixels. Center and speed are not touched here, so mode 9 calls
        // updateGroup right after.
        groupBounds[groupId][3] = posX - (halfW << 10);
        groupBounds[groupId][4] = posX + (halfW << 10);
        groupBounds[groupId][5] = posY - (halfH << 10);
        groupBounds[groupId][6] = posY + (halfH << 10);
    }

    /**
     * check if unit is within group bounding box
     */
    private boolean inGroupBounds() {
        // Ungrouped units are never inside a box. The edges count as inside.
        if (groupIndex < 0) {
            return false;
        }
        if (posX >= groupBounds[groupIndex][3] && posX <= groupBounds[groupIndex][4] && posY >= groupBounds[groupIndex][5] && posY <= groupBounds[groupIndex][6]) {
            return true;
        }
        return false;
    }

    /**
     * Wandering patrol.
     */
    private void wander() {
        // Stage 0 waits until the player is within 300 px across and 200 px vertically. Stages 1-5
        // then loop: +3 px vertical speed for 3 ticks, +4 px for 8, a 2-tick hold, then -4 px
        // until patrolY is reached, and back to stage 1.
        switch (stage) {
            case 0:
                if (Math.abs(posX - Actor.hero.posX) <= 307200 && Math.abs(posY - Actor.hero.posY) <= 204800) {
                    stage++;
                    return;
                }
                break;
            case 1:
                verticalSpeed = 3072;
                setLife(3);
                // At 600 px or more from home, the direction comes from the mirrored flag: 4 px
                // left with the sign-bit frame when not mirrored, 4 px right otherwise.
                if (Math.abs(posX - homeX) >= 614400) {
                    if (!this.mirrored) {
                        nextVelX = -4096;
                        setFrame(Integer.MIN_VALUE);
                    } else {
                        nextVelX = 4096;
                        setFrame(0);
                    }
                } else if (Math.abs(posX - homeX) <= Math.abs(nextVelX)) {
                    if (!turnedOnce) {
                        turnedOnce = true;
                        if (this.mirrored) {
                            nextVelX = -4096;
                        } else {
                            nextVelX = 4096;
                        }
                        stage++;
                        return;
                    }
                    if (this.mirrored) {
                        nextVelX = 4096;
                        setFrame(0);
                    } else {
                        nextVelX = -4096;
                        setFrame(Integer.MIN_VALUE);
                    }
                }
                stage++;
                return;
            case 2:
                if (expired()) {
                    verticalSpeed = 4096;
                    setLife(8);
                    stage++;
                    return;
                }
                break;
            case 3:
                if (expired()) {
                    verticalSpeed = 0;
                    setLife(2);
                    stage++;
                    return;
                }
                break;
            case 4:
                if (expired()) {
                    verticalSpeed = -4096;
                    stage++;
                    patrolY = homeY + (rng.nextIntMod(20) << 10);
                    return;
                }
                break;
            case 5:
                // Ends once posY is at most patrolY + 4 px (patrolY minus the -4096 speed), one
                // step before reaching it.
                if (posY <= patrolY - verticalSpeed) {
                    stage = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recoil after a hit, then restore the saved state.
     */
    private void recoil() {
        // Stage 0 shows the hit effects and waits 2 ticks. Stage 1 waits for both the timer and
        // the animation, then restores the snapshot taken in handleCollision, including mode and
        // stage.
        switch (stage) {
            case 0:
                setLife(2);
                spawnPooled(1, 59, posX, posY);
                spawnPooled(3, 59, posX, posY);
                stage++;
                return;
            case 1:
                if (expired() && isAnimDone()) {
                    stage = savedStage;
                    mode = savedMode;
                    setLife(savedTimer);
                    setFrame(savedFrameFlags);
                    nextVelX = savedSpeedX;
                    verticalSpeed = savedSpeedY;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dive toward the player.
     */
    private void approachTarget() {
        // Horizontal speed is a fixed 2 px toward the player. The vertical speed spreads the gap
        // to a point 30 px short of the player's y over the number of 2 px steps needed, then is
        // clamped to 2..4 px in magnitude, keeping its sign. Example: 100 px apart on x gives 50
        // steps, and a y gap of 80 px gives (80 - 30) px / 50 = 1 px, raised to 2 px.
        if (Actor.hero.posX - posX >= 0) {
            nextVelX = 2048;
        } else {
            nextVelX = -2048;
        }
        if (nextVelX > 0) {
            this.mirrored = false;
        } else {
            this.mirrored = true;
        }
        int dist;
        // When the player is within 2 px on x, dist is 0. The division is skipped and the current
        // vertical direction is kept at 2 px.
        if ((dist = Math.abs(Actor.hero.posX - posX) / 2048) == 0) {
            if (verticalSpeed >= 0) {
                verticalSpeed = 2048;
            } else {
                verticalSpeed = -2048;
            }
        } else {
            verticalSpeed = (Actor.hero.posY - 30720 - posY) / dist;
        }
        if (Math.abs(verticalSpeed) < 2048 || Math.abs(verticalSpeed) > 4096) {
            if (verticalSpeed >= 0) {
                verticalSpeed = 2048;
            } else {
                verticalSpeed = -2048;
            }
        }
        setAction(2, true);
        // The dive lasts 30 ticks, and the caller's next stage waits on this timer.
        setLife(30);
        stage++;
    }

    /**
     * check if player is within the given range
     */
    private boolean playerWithin(int rangeX, int rangeY) {
        // Both bounds are strict, so a player exactly at the range is outside.
        if (Math.abs(Actor.hero.posX - posX) < rangeX && Math.abs(Actor.hero.posY - posY) < rangeY) {
            return true;
        }
        return false;
    }

    /**
     * Update state machine.
     */
    private void updateState() {
        // Main cycle: mode 0 watches, 1 walks and checks range, 3 pauses, and 2 dashes. Melee
        // types then return home in mode 5; types 12-14 fire in mode 4. Both paths get back to
        // walking through startMove.
        dispatch:
        switch (mode) {
            case 0: {
                switch (stage) {
                    case 0:
                        nextVelX = 0;
                        // playerSpotted remembers that the player was spotted, so the unit does not need
                        // to see the player again before its next move.
                        if (!playerSpotted) {
                            setAction(0, true);
                            if (Math.abs(Actor.hero.posX - posX) < sightRange) {
                                playerSpotted = true;
                                stage++;
                                break dispatch;
                            }
                            break;
                        }
                        stage++;
                        break dispatch;
                    case 1:
                        // Once the idle timer ends, the unit starts a walk leg.
                        if (expired()) {
                            startMove();
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 1: {
                switch (stage) {
                    case 0:
                        if (expired()) {
                            // Every walk leg begins by reversing facing, so units pace back and
                            // forth.
                            mirrored = !mirrored;
                            setAction(1, true);
                            if (type != 12 && type != 13 && type != 14) {
                                moveForward(6144);
                            } else {
                                moveForward(10240);
                            }
                            // Legs last 15 ticks, or 5 for types 4-6.
                            if (type != 4 && type != 5 && type != 6) {
                                setLife(15);
                            } else {
                                setLife(5);
                            }
                            // Player within chaseRange on x and retreatRange on y: most types go
                            // on to the attack pause, while 4-6 and 18 do so only if the player is
                            // not locked and otherwise keep walking. Out of range, the unit stops,
                            // forgets the sighting and goes back to watching.
                            if (playerWithin(chaseRange, retreatRange)) {
                                if (type != 4 && type != 5 && type != 6 && type != 18) {
                                    stage++;
                                    break dispatch;
                                }
                                if (!Actor.hero.isLocked()) {
                                    stage++;
                                    break dispatch;
                                }
                                break;
                            }
                            nextVelX = 0;
                            verticalSpeed = 0;
                            playerSpotted = false;
                            setMode(0);
                            break dispatch;
                        }
                        break;
                    case 1:
                        // After this last walk leg the unit moves to the attack pause.
                        if (expired()) {
                            setMode(3);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 2:
                attackMove();
                return;
            case 3: {
                // The walk animation is set each tick. waitRandom stops the unit and waits 5 plus
                // nextStaticBounded(10) ticks.
                setAction(1, true);
                switch (stage) {
                    case 0:
                        waitRandom(5);
                        break dispatch;
                    case 1:
                        if (expired()) {
                            setMode(2);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 4: {
                // A locked player cancels the shot and the unit walks instead.
                if (Actor.hero.isLocked()) {
                    startMove();
                    break;
                }
                nextVelX = 0;
                switch (stage) {
                    case 0:
                        // Six frames before the attack animation ends the player's position is
                        // sampled. If the player is not greater in y (aimY <= posY), the shot is
                        // dropped: the aim is cleared and stage 1 walks once the timer ends.
                        if (animTick == frameCount - 6) {
                            aimX = Actor.hero.posX;
                            aimY = Actor.hero.posY;
                            if (aimY <= posY) {
                                aimX = 0;
                                aimY = 0;
                                stage++;
                                break dispatch;
                            }
                        }
                        // ranged units fire near the end of the attack animation
                        switch (type) {
                            case 12:
                                if (animTick == frameCount - 2) {
                                    // Type 12 fires one shot at the captured ground point, then
                                    // clears it and waits.
                                    spawnEffect(29, getAttackPower(), 0, groundTargetX, groundTargetY, 55, 5, false);
                                    groundTargetX = 0;
                                    groundTargetY = 0;
                                    waitRandom(5);
                                    setAction(1, true);
                                }
                                break;
                            case 13:
                                if (animTick == frameCount - 2) {
                                    // Type 13 fires three shots spaced 5 px apart, 115 px above
                                    // the ground point.
                                    spawnEffect(20, getAttackPower(), 0, groundTargetX, groundTargetY - 117760, 36, 4, false);
                                    spawnEffect(20, getAttackPower(), 0, groundTargetX + 5120, groundTargetY - 117760, 36, 4, false);
                                    spawnEffect(20, getAttackPower(), 0, groundTargetX - 5120, groundTargetY - 117760, 36, 4, false);
                                    aimX = 0;
                                    aimY = 0;
                                    waitRandom(5);
                                    setAction(1, true);
                                    return;
                                }
                                break;
                            case 14:
                                if (animTick == frameCount - 2) {
                                    // Type 14 fires one shot at the sampled aim point.
                                    spawnEffect(30, getAttackPower(), 0, aimX, aimY, 55, 6, false);
                                    aimX = 0;
                                    aimY = 0;
                                    waitRandom(5);
                                    setAction(1, true);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        break dispatch;
                    case 1:
                        if (expired()) {
                            startMove();
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 5:
                returnHome();
                return;
            case 6:
                finishDeath();
                return;
            case 7:
                handleHit();
                break;
            case 8:
                // Here mode 8 is a plain hold that ends in walking, unlike the recoil used by
                // types 9 and 17.
                pause();
                return;
            case 9: {
                if (expired()) {
                    if (leading) {
                        // The first free group slot is filled with the commander's seven squad
                        // members, each placed at a random offset of 0 to 29 px inside a 30 px box
                        // around this unit.
                        for (int i = 0; i < 4; i++) {
                            if (groups[i] == null) {
                                // Nine entries: [1] the count 7 and [2..8] the commander's seven
                                // members. This unit is not listed.
                                groups[i] = new int[9];
                                for (int j = 0; j < 7; j++) {
                                    groups[i][j + 2] = commander.projectiles[j].slot;
                                    commander.projectiles[j].homeX = posX;
                                    commander.projectiles[j].homeY = posY;
                                    commander.projectiles[j].offsetX = rng.nextIntMod(30) << 10;
                                    commander.projectiles[j].offsetY = rng.nextIntMod(30) << 10;
                                }
                                groupIndex = i;
                                // The box reaches 30 px on each side of this unit. updateGroup
                                // then publishes its center and this unit's speed.
                                setBounds(i, 30, 30);
                                updateGroup();
                                groups[i][1] = 7;
                                break;
                            }
                        }
                    }
                    // The regroup spot becomes the new home.
                    homeX = posX;
                    homeY = posY;
                    nextVelX = 0;
                    verticalSpeed = 0;
                    // This assumes the commander's first squad member already has a group index.
                    groupIndex = commander.projectiles[0].groupIndex;
                    setMode(0);
                    setAnim(0, true);
                }
                return;
            }
            case 10: {
                // Waits for the timer, then flies home.
                switch (stage) {
                    case 0:
                        if (expired()) {
                            setMode(5);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Leave the squad once the animation ends and pass leadership on.
     */
    private void leaveSquad() {
        // After the animation ends, this unit's entry is removed by shifting later entries down
        // one. Unused tail entries are reset, and the unit now in entry 2 takes the lead. Example:
        // A, B, C with count 3; removing B leaves A, C, -1 with count 2.
        if (isAnimDone()) {
            for (int i = 2; i < squadSlots[1] + 2; i++) {
                if (squadSlots[i] == slot) {
                    squadSlots[i] = -1;
                    // When the entry was the last one, clearing it and lowering the count is
                    // enough.
                    if (i != squadSlots[1] + 1) {
                        for (int j = i + 1; j < squadSlots[1] + 2; j++) {
                            squadSlots[j - 1] = squadSlots[j];
                        }
                        squadSlots[1]--;
                        break;
                    } else {
                        squadSlots[1]--;
                    }
                    break;
                }
            }
            // Resetting entries past count + 1 to -1 lets init reuse them.
            for (int j = squadSlots[1] + 2; j < 13; j++) {
                squadSlots[j] = -1;
            }
            if (leading) {
                leading = false;
                if (squadSlots[2] != -1) {
                    Actor leader;
                    if ((leader = GameScene.actors[squadSlots[2]]) instanceof Unit) {
                        ((Unit) leader).takeLead();
                    }
                }
            }
            rewardAndRemove();
        }
    }

    private void pause() {
        // Ends a hold. When the timer expires, both speed and acceleration are cleared and the
        // unit walks. This stops the knockback from handleHit: -7 px with +2 px acceleration over
        // 3 ticks.
        if (expired()) {
            setLife(0);
            setMode(1);
            accelX = 0;
            nextVelX = 0;
        }
    }

    private void startMove() {
        // Starts a 15-tick walk leg at 6 px (10 px for types 12-14) in the facing direction, with
        // no vertical speed. It enters mode 1 at stage 0, whose timer end flips facing for the
        // next leg.
        setAction(1, true);
        if (type != 12 && type != 13 && type != 14) {
            moveForward(6144);
        } else {
            moveForward(10240);
        }
        setLife(15);
        verticalSpeed = 0;
        setMode(1);
    }

    /**
     * Pick a spot near the player, dash there and attack.
     */
    private void attackMove() {
        switch (stage) {
            case 0: {
                // Types 4-6 and 18 play action 7 and wait 10 ticks before the dash.
                if (type == 4 || type == 5 || type == 6 || type == 18) {
                    setAction(7, true);
                    setLife(10);
                }
                int started;
                // Dash only if the player is less than moveRange ahead in y, the unit is behind
                // the player in y (type 18 is exempt from this), and the player is not locked.
                // Otherwise the unit walks.
                if ((Actor.hero.posY - posY < moveRange ? posY >= Actor.hero.posY ? type == 18 ? 1 : 0 : 1 : 0) != 0 && !Actor.hero.isLocked()) {
                    if (type != 12 && type != 13 && type != 14) {
                        // Melee types aim 0-19 px past the player on the far side. In y they aim
                        // 10-29 px short of the player; types 4-6 keep their own y when within 50
                        // px, otherwise 30-49 px short.
                        if (posX < Actor.hero.posX) {
                            targetX = Actor.hero.posX + (RandomUtil.nextStaticBounded(20) << 10);
                        } else {
                            targetX = Actor.hero.posX - (RandomUtil.nextStaticBounded(20) << 10);
                        }
                        if (type != 4 && type != 5 && type != 6) {
                            targetY = Actor.hero.posY - (10 + RandomUtil.nextStaticBounded(20) << 10);
                        } else if (Math.abs(Actor.hero.posY - posY) < 51200) {
                            targetY = posY;
                        } else {
                            targetY = Actor.hero.posY - (30 + RandomUtil.nextStaticBounded(20) << 10);
                        }
                    } else {
                        // Ranged types stay on their own side: 63-87 px short of the player when
                        // coming from the left, 73-97 px when from the right. In y they stop 65-84
                        // px short of the player, or of the ground under an airborne player.
                        if (posX < Actor.hero.posX) {
                            targetX = Actor.hero.posX - (63 + RandomUtil.nextStaticBounded(25) << 10);
                        } else {
                            targetX = Actor.hero.posX + (73 + RandomUtil.nextStaticBounded(25) << 10);
                        }
                        if (Actor.hero.onGround) {
                            targetY = Actor.hero.posY - (65 + RandomUtil.nextStaticBounded(20) << 10);
                        } else {
                            targetY = findGroundY(Actor.hero) - (65 + RandomUtil.nextStaticBounded(20) << 10);
                        }
                    }
                    started = 1;
                } else {
                    startMove();
                    started = 0;
                }
                if (started != 0) {
                    stage++;
                    return;
                }
                break;
            }
            case 1:
                if (expired()) {
                    // Covers the gap in 8 steps unless a per-tick speed would pass maxSpeed. In
                    // that case the axis is capped and the step count comes from it. Example: a y
                    // gap of 200 px gives 25 px per step, over 15 px, so the speed becomes 15 px
                    // and 204800 / 15360 = 13 steps, with x spread over 13.
                    nextVelX = (targetX - posX) / 8;
                    verticalSpeed = (targetY - posY) / 8;
                    int steps = 8;
                    if (verticalSpeed > maxSpeed) {
                        verticalSpeed = maxSpeed;
                        steps = Math.abs((targetY - posY) / maxSpeed);
                        nextVelX = (targetX - posX) / steps;
                    } else if (Math.abs(nextVelX) > maxSpeed) {
                        if (nextVelX > 0) {
                            nextVelX = maxSpeed;
                        } else {
                            nextVelX = -maxSpeed;
                        }
                        steps = Math.abs((targetX - posX) / maxSpeed);
                        verticalSpeed = (targetY - posY) / steps;
                    }
                    dashSpeedX = nextVelX;
                    dashSpeedY = verticalSpeed;
                    if (nextVelX > 0) {
                        this.mirrored = false;
                    } else {
                        this.mirrored = true;
                    }
                    // The non-looping dash animation plays while the timer counts down the
                    // computed steps.
                    setAction(5, false);
                    setLife(steps);
                    stage++;
                    return;
                }
                break;
            case 2:
                // Each contact during the dash hits once, through attackTicks.
                if (hitsBox(Actor.hero, 1) && !Actor.hero.isLocked() && ++attackTicks == 0) {
                    hitPlayer(getAttackPower(), 0);
                    spawnPooled(3, 59, posX, posY);
                }
                if (type == 34) {
                    verticalSpeed = dashSpeedY + (rng.nextIntMod(10) << 10);
                    nextVelX = dashSpeedX + (rng.nextIntMod(10) << 10);
                }
                // When the dash ends, vertical speed stops and contact is reset. The unit then
                // coasts at 4 px in its last direction for 15 ticks (type 4) or 8.
                if (expired()) {
                    verticalSpeed = 0;
                    attackTicks = -1;
                    stage++;
                    setAction(1, false);
                    if (type == 4) {
                        setLife(15);
                    } else {
                        setLife(8);
                    }
                    nextVelX = nextVelX >= 0 ? 4096 : -4096;
                    return;
                }
                break;
            case 3:
                verticalSpeed = 0;
                // Type 14 stands still while the coast timer runs.
                if (type == 14) {
                    nextVelX = 0;
                }
                if (expired()) {
                    nextVelX = 0;
                    // Melee types fly home in mode 5. Ranged types start the attack animation in
                    // mode 4 and capture the player's x and ground height as the target.
                    if (type != 12 && type != 13 && type != 14) {
                        setMode(5);
                        break;
                    }
                    setMode(4);
                    setAction(2, true);
                    groundTargetX = Actor.hero.posX;
                    groundTargetY = findGroundY(Actor.hero);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * move to home position step.
     */
    private void returnHome() {
        // Types other than 34 fly home with the same capped 8-step plan as the dash, then close
        // the last vertical gap and walk. Type 34 walks at 6 px while moving vertically, stops at
        // the commander's y, closes a sixth of the x gap per tick until it reaches the commander's
        // x, and finally enters mode 1.
        switch (stage) {
            case 0:
                if (type == 34) {
                    setAction(1, true);
                    moveForward(6144);
                    verticalSpeed = (homeY - posY) / 8;
                } else {
                    nextVelX = (homeX - posX) / 8;
                    verticalSpeed = (homeY - posY) / 8;
                    int steps = 8;
                    if (verticalSpeed > maxSpeed) {
                        verticalSpeed = maxSpeed;
                        steps = Math.abs((homeY - posY) / maxSpeed);
                        nextVelX = (homeX - posX) / steps;
                    } else if (Math.abs(nextVelX) > maxSpeed) {
                        if (nextVelX >= 0) {
                            nextVelX = maxSpeed;
                        } else {
                            nextVelX = -maxSpeed;
                        }
                        steps = Math.abs((homeX - posX) / maxSpeed);
                        verticalSpeed = (homeY - posY) / steps;
                    }
                    setLife(steps);
                    if (nextVelX > 0) {
                        this.mirrored = false;
                    } else {
                        this.mirrored = true;
                    }
                    setAction(1, false);
                }
                stage++;
                return;
            case 1:
                if (type == 34) {
                    // The next step would pass the commander's y, so the speed is set to land on
                    // it exactly.
                    if (posY + verticalSpeed < commander.posY) {
                        verticalSpeed = commander.posY - posY;
                        stage++;
                        return;
                    }
                    break;
                }
                if (expired()) {
                    // The whole remaining vertical gap becomes this tick's speed, so the unit
                    // lands on homeY.
                    verticalSpeed = homeY - posY;
                    stage++;
                    return;
                }
                break;
            case 2:
                if (type == 34) {
                    nextVelX = (commander.posX - posX) / 6;
                    if (nextVelX > 0) {
                        setFrame(0);
                    } else {
                        setFrame(Integer.MIN_VALUE);
                    }
                    stage++;
                    return;
                }
                startMove();
                return;
            case 3:
                verticalSpeed = 0;
                if (nextVelX > 0) {
                    // Once the commander's x is reached or passed, the speed becomes the exact
                    // remaining gap.
                    if (posX >= commander.posX) {
                        nextVelX = commander.posX - posX;
                        stage++;
                        return;
                    }
                    break;
                }
                if (nextVelX < 0 && posX <= commander.posX) {
                    nextVelX = commander.posX - posX;
                    stage++;
                    return;
                }
                break;
            case 4:
                // mode is written directly rather than through setMode, leaving stage at 5. The
                // squad leader's mode 1 does not look at stage.
                mode = 1;
                stage++;
                break;
            default:
                break;
        }
    }

    /**
     * Pick the animation for an action, depending on the unit type.
     */
    private void setAction(int action, boolean loop) {
        // Maps an action to an animation index by type. Actions 0 and 1 always use animation 0.
        // Types 4-6 mostly use one index above other types. Action 3 sets nothing for types other
        // than 4-6, 18 and 34. Action 7, and actions 4 and 6 for type 17, fall through to
        // animation 1.
        switch (action) {
            case 0:
                setAnim(0, loop);
                return;
            case 1:
                setAnim(0, loop);
                return;
            case 2:
                if (type != 34 && type != 17) {
                    if (type != 4 && type != 5 && type != 6) {
                        setAnim(1, loop);
                        return;
                    }
                    setAnim(2, loop);
                    return;
                }
                setAnim(0, loop);
                return;
            case 3:
                if (type != 4 && type != 5 && type != 6) {
                    if (type == 18) {
                        setAnim(0, loop);
                        return;
                    }
                    if (type == 34) {
                        setAnim(0, loop);
                        return;
                    }
                    return;
                }
                setAnim(1, loop);
                return;
            case 4:
                if (type != 34 && type != 9) {
                    if (type != 17) {
                        if (type != 4 && type != 5 && type != 6) {
                            setAnim(2, loop);
                            return;
                        }
                        setAnim(3, loop);
                        return;
                    }
                    break;
                }
                setAnim(0, loop);
                return;
            case 5:
                if (type == 34) {
                    setAnim(0, loop);
                    return;
                }
                if (type != 12 && type != 13 && type != 14) {
                    if (type != 4 && type != 5 && type != 6) {
                        setAnim(1, loop);
                        return;
                    }
                    setAnim(2, loop);
                    return;
                }
                setAnim(0, loop);
                return;
            case 6:
                if (type == 34) {
                    setAnim(0, loop);
                    return;
                }
                if (type != 17) {
                    if (type != 4 && type != 5 && type != 6) {
                        if (type == 9) {
                            // Type 9 loops this animation whatever the caller passes.
                            setAnim(2, true);
                            return;
                        }
                        setAnim(2, loop);
                        return;
                    }
                    setAnim(3, loop);
                    return;
                }
                break;
            case 7:
                break;
            default:
                return;
        }
        setAnim(1, loop);
    }

    /**
     * release group slots and remove the unit
     */
    private void finishDeath() {
        // Runs once the death animation ends, or at once when groupIndex is above 0. The id is
        // removed from the group as in leaveSquad, entry 2 included, so when a leader dies the
        // first member moves into entry 2 and takes the lead. Example: L, M1, M2 with count 3
        // become M1, M2 with count 2.
        if (isAnimDone() || groupIndex > 0) {
            if (groupIndex >= 0) {
                for (int i = 2; i < groups[groupIndex][1] + 2; i++) {
                    if (groups[groupIndex][i] == slot) {
                        groups[groupIndex][i] = -1;
                        if (i != groups[groupIndex][1] + 1) {
                            for (int j = i + 1; j < groups[groupIndex][1] + 2; j++) {
                                groups[groupIndex][j - 1] = groups[groupIndex][j];
                            }
                            groups[groupIndex][1]--;
                            break;
                        } else {
                            groups[groupIndex][1]--;
                        }
                        break;
                    }
                }
                if (leading) {
                    // A leader leaving its group empty drops the table entry, so the index can be
                    // used for a new group.
                    if (groups[groupIndex][1] <= 0) {
                        groups[groupIndex] = null;
                    }
                    leading = false;
                    if (groups[groupIndex] != null && GameScene.actors[groups[groupIndex][2]] instanceof Unit) {
                        ((Unit) GameScene.actors[groups[groupIndex][2]]).takeLead();
                    }
                }
            }
            rewardAndRemove();
        }
    }

    /**
     * hit reaction: dying or knockback
     */
    private void handleHit() {
        // Grouped types 4-6 and squad type 34 die at once (mode 6, non-looping death animation).
        // For the rest, zero health stops the unit (for types 9 and 17), spawns a burst and enters
        // mode 6. A unit that survives gets knocked back 7 px away from the player, slowing by 2
        // px per tick in a 3-tick mode 8.
        if (type != 4 && type != 5 && type != 6 && type != 34 || groupIndex < 0) {
            if (health <= 0) {
                if (type == 9) {
                    verticalSpeed = 0;
                    nextVelX = 0;
                }
                if (type == 17) {
                    if (nextVelX > 0) {
                        setFrame(1);
                    } else {
                        // -2147483647 is Integer.MIN_VALUE | 1: frame 1 with the sign-bit facing
                        // flag.
                        setFrame(-2147483647);
                    }
                    verticalSpeed = 0;
                    nextVelX = 0;
                }
                if (type != 12 && type != 13 && type != 14) {
                    spawnPooled(2, 50, posX, posY);
                } else {
                    spawnPooled(4, 50, posX, posY);
                }
                nextVelX = 0;
                setMode(6);
            } else {
                spawnPooled(1, 59, posX, posY);
                setMode(8);
                setLife(3);
                if (Actor.hero.posX > posX) {
                    nextVelX = -7168;
                    accelX = 2048;
                } else {
                    nextVelX = 7168;
                    accelX = -2048;
                }
            }
        } else {
            nextVelX = 0;
            verticalSpeed = 0;
            spawnPooled(2, 50, posX, posY);
            setMode(6);
            if (type == 34) {
                setAnim(0, false);
            } else {
                setAnim(1, false);
            }
        }
    }

    /**
     * stop and wait a random time
     */
    private void waitRandom(int ticks) {
        // Stops horizontally, waits 5 plus nextStaticBounded(10) ticks and advances the stage.
        nextVelX = 0;
        setLife(5 + RandomUtil.nextStaticBounded(10));
        stage++;
    }

    /**
     * Set mode and reset step.
     */
    protected final void setMode(int mode) {
        // stage is reset to 0 even when the mode does not change, so calling this restarts the
        // current mode.
        if (this.mode != mode) {
            this.mode = mode;
        }
        stage = 0;
    }

    /**
     * Set speed by facing direction.
     */
    private void moveForward(int speed) {
        if (this.mirrored) {
            nextVelX = -speed;
        } else {
            nextVelX = speed;
        }
    }

    public final void handleCollision(int damage, int hitEffect, Actor attacker, int hitType, int grabType, boolean forced, int hitParam) {
        // Hits are ignored on dead units, on type 34 while Predator reports a shield, and on type
        // 18 in mode 9.
        if (!(health > 0 && (type != 34 || !Predator.isShielded()) && (mode != 9 || type != 18))) {
            return;
        }
        super.actionMode = grabType;
        damageTaken = calcDamage(damage, attacker, hitType, forced, hitParam);
        onAttackHit(damageTaken, attacker, hitType, hitParam, grabType);
        // A grab (grabType >= 0) puts the unit into a scripted action that update runs first.
        if (grabType >= 0) {
            acting = true;
            tryCounter(attacker, hitType, hitParam, grabType);
        }
        boolean heal;
        // An absorbed hit heals by the damage amount, capped at maxHealth. Any other hit subtracts
        // it, with no lower bound here.
        if (heal = isAbsorbed(attacker, hitType, hitParam)) {
            health += damageTaken;
            health = health >= maxHealth ? maxHealth : health;
        } else {
            health -= damageTaken;
        }
        // 1 when the player is to the right, passed to the hit effect.
        int fromRight = Actor.hero.posX > posX ? 1 : 0;
        level.addEffect(posX, posY, hitEffect, getHitResult(attacker, hitType, hitParam), fromRight);
        // Ungrouped or non-group types, except 34: zero health starts the dying reaction, and
        // others stagger or recoil.
        if ((type != 4 && type != 5 && type != 6 || groupIndex < 0) && type != 34) {
            if (health <= 0) {
                addToInventory();
                setMode(7);
                setAction(4, this.mirrored);
                return;
            }
            // Types other than 9 and 17 stagger: frame 1 (2 for types 4-6) keeps the highBits
            // flags, the unit stops and enters mode 7, which handleHit turns into knockback or
            // death. A type 4-6 unit mid-dash (mode 2) only shows a spark and keeps dashing.
            if (type != 9 && type != 17) {
                if (type != 4 && type != 5 && type != 6) {
                    setFrame(1 | highBits);
                } else {
                    if (mode == 2) {
                        spawnPooled(1, 59, posX, posY);
                        return;
                    }
                    setFrame(2 | highBits);
                }
                nextVelX = 0;
                verticalSpeed = 0;
                setMode(7);
                setAction(6, true);
                return;
            }
            // While already in mode 8 the snapshot is not retaken, so repeated hits during a
            // recoil keep the state from before the first hit.
            if (mode != 8) {
                savedStage = stage;
                savedMode = mode;
                savedTimer = getLife();
                savedFrameFlags = frameFlags;
                savedSpeedX = nextVelX;
                savedSpeedY = verticalSpeed;
            }
            setMode(8);
            setAction(6, false);
            nextVelX = 0;
            verticalSpeed = 0;
            return;
        }
        // grouped and squad units die from any damaging hit
        if (!heal) {
            if (type != 34) {
                addToInventory();
            }
            setMode(7);
            setAction(4, this.mirrored);
        }
    }

    /**
     * Keep the unit inside the locked screen and the map.
     */
    public final void clampPosition() {
        // While the screen is locked, a hit box that would cross a view edge stops horizontal
        // motion and faces the unit back inward.
        if (this.visible && level.isTargetLocked()) {
            if (level.viewWidth == 0) {
                // A view width of 0 is replaced with 240 px before the edge test.
                level.viewWidth = 240 << 10;
            }
            if (posX + velX + (hitLeft << 10) < level.targetX) {
                nextVelX = 0;
                velX = 0;
                this.mirrored = false;
            } else if (posX + velX + (hitRight << 10) > level.targetX + level.viewWidth) {
                nextVelX = 0;
                velX = 0;
                this.mirrored = true;
            }
        }
        // At a map edge, most types reverse speed and facing and restart the current animation.
        // Types 9, 17 and 34 keep their planned speed.
        if (posX + velX + (hitLeft << 10) <= 0 || posX + velX + (hitRight << 10) >= level.getMap().getPixelWidth() << 10) {
            velX = 0;
            if (nextVelX == 0) {
                return;
            }
            if (type != 9 && type != 34 && type != 17) {
                nextVelX = -nextVelX;
                mirrored = !mirrored;
                setAnim(frameIndex, false);
            } else {
                velX = nextVelX;
            }
        }
        if (posY + velY >= level.getMap().getPixelHeight() << 10) {
            velY = 0;
        }
        // Acceleration is applied last, so the knockback from handleHit goes -7, -5, -3 px over
        // its ticks.
        nextVelX += accelX;
        velX += accelX;
    }

    private void hitPlayer(int damage, int hitType) {
        Actor.hero.handleCollision(damage, 0, this, hitType, -1, false, -1);
    }

    /**
     * cache entity bounding box offsets.
     */
    private void cacheBox() {
        boxLeft = hitLeft;
        boxRight = hitRight;
        boxTop = hitTop;
        boxBottom = hitBottom;
    }

    /**
     * true if the center is free and fewer than three box corners are solid
     */
    private boolean hasOpenSpace() {
        // Open means the center pixel is free and at most two of the four box corners are solid.
        // For example, two solid corners still count as open.
        int hits = 0;
        int tx = posX >> 10;
        int ty = posY >> 10;
        if (isSolidAt(tx, ty)) {
            return false;
        }
        if (isSolidAt(tx + boxLeft, ty + boxBottom)) {
            hits++;
        }
        if (isSolidAt(tx + boxLeft, ty + boxTop)) {
            hits++;
        }
        if (isSolidAt(tx + boxRight, ty + boxBottom)) {
            hits++;
        }
        if (isSolidAt(tx + boxRight, ty + boxTop)) {
            hits++;
        }
        if (hits >= 3) {
            return false;
        }
        return true;
    }

    /**
     * award score, drop loot and remove the unit
     */
    private void rewardAndRemove() {
        // Type 34 scores 1 point and spawns a burst when nextStaticBounded(10) is below 5. Grouped
        // units score a sixteenth of their reward (160 gives 10) and one burst. Ungrouped units
        // score the full reward and a rolled burst. A pickup appears only when hasOpenSpace allows
        // it.
        if (type == 34) {
            Actor.hero.addScore(1);
            if (RandomUtil.nextStaticBounded(10) < 5) {
                spawnBurst(posX, posY - 20480, 1, false);
            }
            releaseSlot();
            return;
        }
        if (groupIndex >= 0) {
            Actor.hero.addScore(getScoreReward() >> 4);
            if (hasOpenSpace()) {
                spawnPickup(posX, posY, chooseSkill(0), rollTier());
                spawnPointsPopup(getSkillPower(), posX, posY);
            }
            spawnBurst(posX, posY - 20480, 1, false);
        } else {
            Actor.hero.addScore(getScoreReward());
            if (hasOpenSpace()) {
                spawnPickup(posX, posY, chooseSkill(0), rollTier());
                spawnPointsPopup(getSkillPower(), posX, posY);
            }
            spawnBurst(posX, posY - 20480, rollReward(), false);
        }
        releaseSlot();
    }

    /**
     * get squad leader.
     */
    public static Unit getLeader() {
        // Returns null when entry 2 holds no leader id (-1).
        if (squadSlots[2] <= 0) {
            return null;
        }
        return (Unit) GameScene.actors[squadSlots[2]];
    }

    /**
     * toggle active state.
     */
    public final void setActive(boolean active) {
        // Deactivating also stops motion and shows the idle animation. update skips inactive
        // units.
        this.visible = active;
        if (!this.visible) {
            nextVelX = 0;
            verticalSpeed = 0;
            setAction(0, true);
        }
    }

    /**
     * Sequence played while the unit is held.
     */
    public final void updateStun() {
        // Steps through actionStep while held. Step 0 starts the animation, effect, flash and
        // shake and waits 30 ticks. Step 1 spawns an effect and waits 10. Step 2 ends the hold by
        // clearing acting and capturing.
        nextVelX = 0;
        accelX = 0;
        capturing = true;
        switch (actionStep) {
            case 0:
                setAnim(0, false);
                spawnEffect(36, 0, 0, posX, posY, 59, 17, false);
                setLife(30);
                GameScene.flash(10, 16777215);
                // The hero's weaponLevel of 0 or 1 becomes a shake of -1 or +1, as in Character.
                GameScene.shake(10, (Actor.hero.weaponLevel << 1) - 1);
                actionStep++;
                return;
            case 1:
                if (expired()) {
                    spawnPooled(18, 59, posX, posY);
                    setLife(10);
                    actionStep++;
                    return;
                }
                break;
            case 2:
                if (expired()) {
                    acting = false;
                    capturing = false;
                    setAction(0, true);
                }
                break;
            default:
                break;
        }
    }
}
