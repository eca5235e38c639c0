package unnamed;

public final class Unit extends Character {

    // ── Field declarations ──────────────────────────────────
    private int mode;
    protected int stage;                   // current step inside the active mode

    private boolean settled;
    private boolean acquired;             // true while this unit leads its group or squad
    private int sightRange;
    private int moveRange;
    private int chaseRange;
    private int retreatRange;
    protected int groupIndex;
    private int targetX;
    private int targetY;
    protected int homeY;
    protected int homeX;
    private int offsetX;
    private int offsetY;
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

    private static Predator playerUnit = null;

    private static RandomUtil rng = new RandomUtil();

    private boolean aggressive;

    private static RandomUtil sharedRng = new RandomUtil();

    private byte[] packet = new byte[8];

    private int savedSpeed;
    private int attackTicks = -1;
    private byte clickCount = 0;
    private int patrolY;

    private boolean turnedOnce;

    /**
     * state saved while recoiling from a hit
     */
    private int savedStage;

    private int savedMode;

    /**
     * saved timer value
     */
    private int savedDirection;

    /**
     * saved transform flags
     */
    private int savedFacing;

    private int savedSpeedX;

    private int savedSpeedY;

    public static boolean playerCommand = false;

    private int rallyX;

    private int rallyY;

    private int dashSpeedY;

    private int dashSpeedX;

    private int maxSpeed;

    /**
     * player position captured while aiming
     */
    private int formX = -1;

    private int formY = -1;
    private boolean capturing = false;

    public Unit(int type, Sprite sprite) {
        super(type, sprite);
    }

    public final void reset() {
        super.reset();
        setMode(0);
        stateTime = 0;
        x = 0;
        y = 0;
        // Speeds and ranges are fixed point, 1024 per pixel: 15360 = 15 px per tick, 245760 = 240
        // px sight, 153600 = 150 px chase.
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
        setTimer(0);
        groupIndex = -1;
        acquired = false;
        settled = false;
        if (type != 34) {
            homeY = y;
            homeX = x;
        } else {
            // Squad units take team 1 and keep their home offset unchanged on reset.
            team = 1;
        }
        active = shouldActivate();
        attackTicks = -1;
        cacheBox();
    }

    /**
     * load unit data; a group leader of type 4-6 also spawns its members
     */
    public final boolean load(byte[] data) {
        super.load(data);
        groupIndex = -1;
        acquired = false;
        settled = false;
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
                // Only records with at least 8 bytes and a nonzero byte 7 form a group. Other
                // units of types 4 to 6 stay ungrouped.
                if (data.length >= 8 && data[7] != 0) {
                    if (data[7] >= 1 && tryAcquire()) {
                        byte[] bytes = data;
                        Unit unit = this;
                        // Members are loaded from a copy of this record with byte 7 set to -1. The
                        // copy is not treated as a new group, so a member cannot spawn members of
                        // its own.
                        System.arraycopy(bytes, 0, unit.packet, 0, 6);
                        unit.packet[7] = -1;
                        // data[7] is a 1-based group number and becomes the 0-based index into
                        // groups and groupBounds, so values 1 to 4 are valid.
                        int groupIdx = bytes[7] - 1;
                        int created;
                        if (groups[groupIdx] == null) {
                            // Layout: [1] holds count including the leader, [2] the leader id,
                            // [3..] the bytes[8] spawned members. A group index already in use
                            // makes the load fail.
                            groups[groupIdx] = new int[bytes[8] + 3];
                            unit.groupIndex = groupIdx;
                            // The box edges from bytes 9 to 12 are in pixels and are shifted into
                            // fixed point, 1024 units per pixel.
                            groupBounds[groupIdx][3] = unit.x - (bytes[9] << 10);
                            groupBounds[groupIdx][4] = unit.x + (bytes[10] << 10);
                            groupBounds[groupIdx][5] = unit.y - (bytes[11] << 10);
                            groupBounds[groupIdx][6] = unit.y + (bytes[12] << 10);
                            groups[groupIdx][0] = 0;
                            groups[groupIdx][1] = bytes[8] + 1;
                            groups[groupIdx][2] = unit.id;
                            for (int i = 3; i < bytes[8] + 3; i++) {
                                Unit member = (Unit) unit.world.createActor(unit.type, -1);
                                member.load(unit.packet);
                                // Members scatter right and down from the leader by up to bytes[9]
                                // and bytes[11] pixels. Their offset to the leader is kept so they
                                // can rejoin formation later.
                                member.x = unit.x + (sharedRng.nextIntMod(bytes[9]) << 10);
                                member.y = unit.y + (sharedRng.nextIntMod(bytes[11]) << 10);
                                member.homeX = unit.x;
                                member.homeY = unit.y;
                                member.offsetX = unit.x - member.x;
                                member.offsetY = unit.y - member.y;
                                member.setMode(0);
                                member.groupIndex = groupIdx;
                                groups[groupIdx][i] = member.id;
                            }
                            created = 1;
                        } else {
                            created = 0;
                        }
                        if (created != 0) {
                            System.out.println(new StringBuffer().append("生成成功：").append(groupIndex)
                                    .toString());
                            break;
                        }
                        // Returning false signals that a group with this index already exists and
                        // this unit was not set up as its leader.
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
                // The squad table is created once and shared by every type 34 unit. Slot 2 is the
                // leader, and slots past the count are kept at -1.
                if (squadSlots == null) {
                    squadSlots = new int[13];
                    for (int i = 2; i < 13; i++) {
                        squadSlots[i] = -1;
                    }
                }
                for (int i = 2; i < 13; i++) {
                    if (squadSlots[i] == -1) {
                        squadSlots[i] = id;
                        // The first unit that takes slot 2 becomes the squad leader.
                        if (i == 2) {
                            ((Unit) GameScene.actors[id]).tryAcquire();
                        }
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
        setTimer(0);
        if (type == 34) {
            // For squad units, home is stored as an offset from the player, not as a world point.
            // playerUnit must already be set through setTarget before a type 34 unit loads.
            homeY = playerUnit.y - y;
            homeX = playerUnit.x - x;
        } else {
            homeY = y;
            homeX = x;
        }
        attackTicks = -1;
        active = shouldActivate();
        cacheBox();
        return true;
    }

    public static void setTarget(Predator target) {
        Unit.playerUnit = target;
    }

    /**
     * marks this unit as leader; false if it already was
     */
    protected final boolean tryAcquire() {
        if (!acquired) {
            acquired = true;
            return true;
        }
        return false;
    }

    public final void updateSpecial() {
        if (!((Actor) this).active) {
            return;
        }
        if (held && hp > 0) {
            processHeld();
            // During the capture sequence the unit is frozen in place.
            if (capturing) {
                vx = 0;
                vy = 0;
            }
            if (slowed) {
                // While slowed, the held unit moves at 2/5 of the speed saved before the slow
                // began. Example: 10 px becomes 4 px.
                vx = (savedSpeed << 1) / 5;
            } else {
                savedSpeed = vx;
            }
        }
        dispatch:
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 14:
            case 18:
                if (groupIndex >= 0) {
                    // The leader runs the normal state machine and then publishes its motion into
                    // groupBounds for the members to copy.
                    if (acquired) {
                        updateState();
                        updateGroup();
                        return;
                    }
                    if (inGroupBounds()) {
                        // A member inside the box copies the leader's velocity plus 0 to 9 px of
                        // jitter, so the formation drifts together.
                        vx = groupBounds[groupIndex][0] + (rng.nextIntMod(10) << 10);
                        vy = groupBounds[groupIndex][1] + (rng.nextIntMod(10) << 10);
                        if (animationDone()) {
                            setAnimation(groupBounds[groupIndex][2], true);
                        }
                    } else if (groups[groupIndex][2] != -1) {
                        Actor actor;
                        if ((actor = GameScene.actors[groups[groupIndex][2]]) == null) {
                            // leader is gone: remove the whole group
                            for (int i = 3; i < groups[groupIndex][1] + 2; i++) {
                                if (GameScene.actors[groups[groupIndex][i]] != null) {
                                    GameScene.actors[groups[groupIndex][i]].remove();
                                }
                            }
                            groups[groupIndex] = null;
                            return;
                        }
                        if (actor instanceof Unit) {
                            // A member outside the box closes a quarter of the gap to its
                            // formation spot each tick (box center minus its offset).
                            vx = groupBounds[groupIndex][7] - offsetX - x >> 2;
                            vy = groupBounds[groupIndex][8] - offsetY - y >> 2;
                            if (animationDone()) {
                                if (vx >= 0) {
                                    setTransform(0);
                                } else {
                                    // Integer.MIN_VALUE sets only the sign bit of the transform;
                                    // it is used as the mirrored or facing-left flag.
                                    setTransform(Integer.MIN_VALUE);
                                }
                            }
                        }
                    }
                    if (touches(Actor.player, 1) && !Actor.player.isInvincible()) {
                        hitPlayer(getAttack() >> 2, 0);
                        spawnEffect(3, 59, x, y);
                    }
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
                updateState();
                return;
            case 9: {
                Unit unit = this;
                switch (mode) {
                    case 0: {
                        unit.wander();
                        int px = unit.x >> 10;
                        int py = unit.y >> 10;
                        // An aggressive unit of type 9 switches to its dive once, the first time
                        // the player comes within 60 px. clickCount counts those sightings, so
                        // later sightings do nothing.
                        if (unit.aggressive && Actor.player.intersects(px - 60, py - 60, px + 60, py + 60) && ++unit.clickCount == 1) {
                            unit.setMode(4);
                        }
                        if (unit.touches(Actor.player, 1)) {
                            // attackTicks starts at -1, so damage lands only on the first tick of
                            // contact. It is reset to -1 once contact ends.
                            if (!Actor.player.isInvincible() && ++unit.attackTicks == 0) {
                                unit.hitPlayer(unit.getAttack(), 0);
                                unit.spawnEffect(3, 59, unit.x, unit.y);
                                break dispatch;
                            }
                            break;
                        }
                        unit.attackTicks = -1;
                        break dispatch;
                    }
                    case 4: {
                        Unit other = unit;
                        switch (unit.stage) {
                            case 0:
                                other.approachTarget();
                                break dispatch;
                            case 1:
                                if (other.timerDone()) {
                                    int px = other.x >> 10;
                                    int py = other.y >> 10;
                                    // After the dive timer runs out, the unit explodes. It hurts
                                    // the player only within 40 px, then removes itself.
                                    if (Actor.player.intersects(px - 40, py - 40, px + 40, py + 40) && !Actor.player.isInvincible()) {
                                        other.spawnEffect(3, 59, other.x, other.y);
                                        other.hitPlayer(other.getAttack(), 0);
                                    }
                                    other.spawnEffect(4, 50, other.x, other.y);
                                    other.remove();
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    case 6:
                        unit.finishDeath();
                        break dispatch;
                    case 7:
                        unit.handleHit();
                        break dispatch;
                    case 8:
                        unit.retreat();
                        break dispatch;
                    default:
                        break;
                }
                return;
            }
            case 17: {
                Unit unit = this;
                switch (mode) {
                    case 0:
                        unit.wander();
                        // Type 17 chases while the player is within 130 px on both axes (133120 =
                        // 130 << 10) and falls back to wandering outside that range.
                        if (unit.playerWithin(133120, 133120)) {
                            unit.setMode(4);
                            break dispatch;
                        }
                        break;
                    case 4: {
                        Unit other = unit;
                        switch (unit.stage) {
                            case 0:
                                if (other.timerDone()) {
                                    other.approachTarget();
                                }
                                break;
                            case 1:
                                if (other.timerDone()) {
                                    other.vx = 0;
                                    other.vy = 0;
                                    other.setTimer(5);
                                    other.stage = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        if (other.touches(Actor.player, 1)) {
                            if (!Actor.player.isInvincible() && ++other.attackTicks == 0) {
                                other.hitPlayer(other.getAttack(), 0);
                                other.spawnEffect(3, 59, other.x, other.y);
                            }
                        } else {
                            other.attackTicks = -1;
                        }
                        if (!other.playerWithin(133120, 133120)) {
                            other.setTimer(0);
                            other.setMode(0);
                        }
                        break;
                    }
                    case 6:
                        unit.finishDeath();
                        break dispatch;
                    case 7:
                        unit.handleHit();
                        break dispatch;
                    case 8:
                        unit.retreat();
                        break dispatch;
                    default:
                        break;
                }
                return;
            }
            case 34:
                // Only the squad leader runs commands, and only while a player command is active.
                // Its transform is then copied into the group so followers match its facing.
                if (acquired && playerCommand && groupIndex >= 0) {
                    Unit unit = this;
                    switch (mode) {
                        case 0: {
                            Unit other = unit;
                            // The enclosing condition already requires playerCommand, so this
                            // branch always takes the else path: stop and switch to mode 2.
                            if (!playerCommand) {
                                other.vx = playerUnit.vx;
                                other.vy = playerUnit.vy;
                                break;
                            }
                            other.vx = 0;
                            other.vy = 0;
                            other.mode = 2;
                            other.stage = 0;
                            break;
                        }
                        case 1:
                            // Mode 1 snaps the leader back to its offset from the player and ends
                            // the command.
                            unit.x = playerUnit.x - unit.homeX;
                            unit.y = playerUnit.y - unit.homeY;
                            playerCommand = false;
                            unit.mode = 0;
                            break;
                        case 2:
                            unit.attackMove();
                            break;
                        case 5:
                            unit.moveToTargetStep();
                            break;
                        case 6:
                            unit.moveToTarget();
                            break;
                        case 7:
                            unit.handleHit();
                            break;
                        case 8:
                            unit.pause();
                            break;
                        default:
                            break;
                    }
                    updateGroup();
                    groupBounds[groupIndex][2] = transform;
                    return;
                }
                if (inGroupBounds()) {
                    vx = groupBounds[groupIndex][0] + (sharedRng.nextIntMod(10) << 10);
                    vy = groupBounds[groupIndex][1] + (sharedRng.nextIntMod(10) << 10);
                    if (animationDone()) {
                        if (playerCommand) {
                            setAnimation(1, true);
                        } else {
                            setAnimation(0, true);
                        }
                    }
                } else if (squadSlots[2] != -1) {
                    Actor actor = GameScene.actors[squadSlots[2]];
                    Object unusedRef = null;
                    if (!(actor instanceof Unit)) {
                        return;
                    }
                    Actor leader = (Unit) actor;
                    if (playerCommand) {
                        vx = leader.x - x >> 2;
                        vy = leader.y - y >> 2;
                    } else {
                        // Followers without a command trail the player at their stored offset,
                        // shifted 15 px up and left, closing a quarter of the gap per tick.
                        vx = playerUnit.x - homeX - 15360 - x >> 2;
                        vy = playerUnit.y - homeY - 15360 - y >> 2;
                    }
                    if (animationDone()) {
                        if (vx >= 0) {
                            setTransform(0);
                        } else {
                            setTransform(Integer.MIN_VALUE);
                        }
                    }
                }
                if (mode == 7) {
                    handleHit();
                } else if (mode == 6) {
                    moveToTarget();
                }
                // A shielded player is immune to squad contact. Contact during a command hits for
                // 45, otherwise for 10.
                if (touches(Actor.player, 1) && !Actor.player.isInvincible() && !playerUnit.shielded) {
                    if (playerCommand) {
                        hitPlayer(45, 6);
                        spawnEffect(3, 59, x, y);
                        return;
                    }
                    hitPlayer(10, 6);
                    spawnEffect(3, 59, x, y);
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
        groupBounds[groupIndex][3] += vx;
        groupBounds[groupIndex][4] += vx;
        groupBounds[groupIndex][5] += vy;
        groupBounds[groupIndex][6] += vy;
        // The center is the midpoint of the box edges and is refreshed after the box moves by this
        // tick's velocity.
        groupBounds[groupIndex][7] = groupBounds[groupIndex][3] + groupBounds[groupIndex][4] >> 1;
        groupBounds[groupIndex][8] = groupBounds[groupIndex][5] + groupBounds[groupIndex][6] >> 1;
        groupBounds[groupIndex][0] = vx;
        groupBounds[groupIndex][1] = vy;
        groupBounds[groupIndex][2] = transform;
    }

    /**
     * set group bounding box around this unit
     */
    public final void setBounds(int groupId, int halfW, int halfH) {
        groupBounds[groupId][3] = x - (halfW << 10);
        groupBounds[groupId][4] = x + (halfW << 10);
        groupBounds[groupId][5] = y - (halfH << 10);
        groupBounds[groupId][6] = y + (halfH << 10);
    }

    /**
     * check if unit is within group bounding box
     */
    private boolean inGroupBounds() {
        if (groupIndex < 0) {
            return false;
        }
        if (x >= groupBounds[groupIndex][3] && x <= groupBounds[groupIndex][4] && y >= groupBounds[groupIndex][5] && y <= groupBounds[groupIndex][6]) {
            return true;
        }
        return false;
    }

    /**
     * Wandering patrol.
     */
    private void wander() {
        switch (stage) {
            case 0:
                // Patrol starts only once the player is within 300 px horizontally and 200 px
                // vertically.
                if (Math.abs(x - Actor.player.x) <= 307200 && Math.abs(y - Actor.player.y) <= 204800) {
                    stage++;
                    return;
                }
                break;
            // One pass of the patrol: turn around 600 px from home, then sink for 8 ticks, pause
            // for 2, and rise to a random height 0 to 19 px below home.
            case 1:
                vy = 3072;
                setTimer(3);
                if (Math.abs(x - homeX) >= 614400) {
                    if (!((Actor) this).facingLeft) {
                        vx = -4096;
                        setTransform(Integer.MIN_VALUE);
                    } else {
                        vx = 4096;
                        setTransform(0);
                    }
                } else if (Math.abs(x - homeX) <= Math.abs(vx)) {
                    if (!turnedOnce) {
                        turnedOnce = true;
                        if (((Actor) this).facingLeft) {
                            vx = -4096;
                        } else {
                            vx = 4096;
                        }
                        stage++;
                        return;
                    }
                    if (((Actor) this).facingLeft) {
                        vx = 4096;
                    } else {
                        vx = -4096;
                        setTransform(Integer.MIN_VALUE);
                    }
                    setTransform(0);
                }
                stage++;
                return;
            case 2:
                if (timerDone()) {
                    vy = 4096;
                    setTimer(8);
                    stage++;
                    return;
                }
                break;
            case 3:
                if (timerDone()) {
                    vy = 0;
                    setTimer(2);
                    stage++;
                    return;
                }
                break;
            case 4:
                if (timerDone()) {
                    vy = -4096;
                    stage++;
                    patrolY = homeY + (rng.nextIntMod(20) << 10);
                    return;
                }
                break;
            case 5:
                // The rise ends one step before reaching patrolY, so the next move cannot
                // overshoot it.
                if (y <= patrolY - vy) {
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
    private void retreat() {
        switch (stage) {
            case 0:
                setTimer(2);
                spawnEffect(1, 59, x, y);
                spawnEffect(3, 59, x, y);
                stage++;
                return;
            case 1:
                if (timerDone() && animationDone()) {
                    Unit unit = this;
                    // Restores the mode, stage, timer, transform and velocity saved in attack
                    // before the recoil started.
                    stage = unit.savedStage;
                    unit.mode = unit.savedMode;
                    unit.setTimer(unit.savedDirection);
                    unit.setTransform(unit.savedFacing);
                    unit.vx = unit.savedSpeedX;
                    unit.vy = unit.savedSpeedY;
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
        if (Actor.player.x - x >= 0) {
            vx = 2048;
        } else {
            vx = -2048;
        }
        if (vx > 0) {
            ((Actor) this).facingLeft = false;
        } else {
            ((Actor) this).facingLeft = true;
        }
        int dist;
        // Vertical speed is chosen so the unit reaches 30 px above the player by the time it
        // closes the horizontal gap at 2 px per tick.
        if ((dist = Math.abs(Actor.player.x - x) / 2048) == 0) {
            if (vy >= 0) {
                vy = 2048;
            } else {
                vy = -2048;
            }
        } else {
            vy = (Actor.player.y - 30720 - y) / dist;
        }
        // Vertical speed is kept between 2 and 4 px per tick with its sign kept; values outside
        // that range become exactly 2 px.
        if (Math.abs(vy) < 2048 || Math.abs(vy) > 4096) {
            if (vy >= 0) {
                vy = 2048;
            } else {
                vy = -2048;
            }
        }
        setAction(2, true);
        setTimer(30);
        stage++;
    }

    /**
     * check if player is within the given range
     */
    private boolean playerWithin(int rangeX, int rangeY) {
        if (Math.abs(Actor.player.x - x) < rangeX && Math.abs(Actor.player.y - y) < rangeY) {
            return true;
        }
        return false;
    }

    /**
     * Update state machine.
     */
    private void updateState() {
        dispatch:
        switch (mode) {
            case 0: {
                Unit unit = this;
                switch (stage) {
                    case 0:
                        unit.vx = 0;
                        // settled remembers that the player was spotted, so the unit does not need
                        // to see the player again before its next move.
                        if (!unit.settled) {
                            unit.setAction(0, true);
                            if (Math.abs(Actor.player.x - unit.x) < unit.sightRange) {
                                unit.settled = true;
                                unit.stage++;
                                break dispatch;
                            }
                            break;
                        }
                        unit.stage++;
                        break dispatch;
                    case 1:
                        if (unit.timerDone()) {
                            unit.startMove();
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 1: {
                Unit unit = this;
                switch (stage) {
                    case 0:
                        if (unit.timerDone()) {
                            ((Actor) unit).facingLeft = !((Actor) unit).facingLeft;
                            unit.setAction(1, true);
                            if (unit.type != 12 && unit.type != 13 && unit.type != 14) {
                                unit.moveForward(6144);
                            } else {
                                unit.moveForward(10240);
                            }
                            if (unit.type != 4 && unit.type != 5 && unit.type != 6) {
                                unit.setTimer(15);
                            } else {
                                unit.setTimer(5);
                            }
                            if (unit.playerWithin(unit.chaseRange, unit.retreatRange)) {
                                // Types 4, 5, 6 and 18 move on to an attack only while the player
                                // is attackable; other types attack whenever the player is in
                                // range.
                                if (unit.type != 4 && unit.type != 5 && unit.type != 6 && unit.type != 18) {
                                    unit.stage++;
                                    break dispatch;
                                }
                                if (Actor.player.isAttackable()) {
                                    unit.stage++;
                                    break dispatch;
                                }
                                break;
                            }
                            unit.vx = 0;
                            unit.vy = 0;
                            unit.settled = false;
                            unit.setMode(0);
                            break dispatch;
                        }
                        break;
                    case 1:
                        if (unit.timerDone()) {
                            unit.setMode(3);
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
                Unit unit = this;
                setAction(1, true);
                switch (unit.stage) {
                    case 0:
                        unit.waitRandom(5);
                        break dispatch;
                    case 1:
                        if (unit.timerDone()) {
                            unit.setMode(2);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 4: {
                Unit unit = this;
                if (!Actor.player.isAttackable()) {
                    unit.startMove();
                    break;
                }
                unit.vx = 0;
                switch (unit.stage) {
                    case 0:
                        // Six frames before the end of the attack animation the player's position
                        // is sampled. If the player is not below the unit, the attack is dropped.
                        if (unit.frame == unit.frameCount - 6) {
                            unit.formX = Actor.player.x;
                            unit.formY = Actor.player.y;
                            if (unit.formY <= unit.y) {
                                unit.formX = 0;
                                unit.formY = 0;
                                unit.stage++;
                                break dispatch;
                            }
                        }
                        // ranged units fire near the end of the attack animation
                        switch (unit.type) {
                            case 12:
                                if (unit.frame == unit.frameCount - 2) {
                                    unit.fireBullet(29, unit.getAttack(), 0, unit.rallyX, unit.rallyY, 55, 5, false);
                                    unit.rallyX = 0;
                                    unit.rallyY = 0;
                                    unit.waitRandom(5);
                                    unit.setAction(1, true);
                                }
                                break;
                            case 13:
                                if (unit.frame == unit.frameCount - 2) {
                                    // Type 13 fires three shots, 5 px apart, aimed 115 px above
                                    // the stored ground point.
                                    unit.fireBullet(20, unit.getAttack(), 0, unit.rallyX, unit.rallyY - 117760, 36, 4, false);
                                    unit.fireBullet(20, unit.getAttack(), 0, unit.rallyX + 5120, unit.rallyY - 117760, 36, 4, false);
                                    unit.fireBullet(20, unit.getAttack(), 0, unit.rallyX - 5120, unit.rallyY - 117760, 36, 4, false);
                                    unit.formX = 0;
                                    unit.formY = 0;
                                    unit.waitRandom(5);
                                    unit.setAction(1, true);
                                    return;
                                }
                                break;
                            case 14:
                                if (unit.frame == unit.frameCount - 2) {
                                    unit.fireBullet(30, unit.getAttack(), 0, unit.formX, unit.formY, 55, 6, false);
                                    unit.formX = 0;
                                    unit.formY = 0;
                                    unit.waitRandom(5);
                                    unit.setAction(1, true);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        break dispatch;
                    case 1:
                        if (unit.timerDone()) {
                            unit.startMove();
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 5:
                moveToTargetStep();
                return;
            case 6:
                finishDeath();
                return;
            case 7:
                handleHit();
                break;
            case 8:
                pause();
                return;
            case 9: {
                Unit unit = this;
                if (timerDone()) {
                    if (unit.acquired) {
                        // The first free group slot is filled with the player's seven squad
                        // members, each placed at a random offset of 0 to 29 px inside a 30 px box
                        // around this unit.
                        for (int i = 0; i < 4; i++) {
                            if (groups[i] == null) {
                                groups[i] = new int[9];
                                for (int j = 0; j < 7; j++) {
                                    groups[i][j + 2] = playerUnit.squadMembers[j].id;
                                    playerUnit.squadMembers[j].homeX = unit.x;
                                    playerUnit.squadMembers[j].homeY = unit.y;
                                    playerUnit.squadMembers[j].offsetX = rng.nextIntMod(30) << 10;
                                    playerUnit.squadMembers[j].offsetY = rng.nextIntMod(30) << 10;
                                }
                                unit.groupIndex = i;
                                unit.setBounds(i, 30, 30);
                                unit.updateGroup();
                                groups[i][1] = 7;
                                break;
                            }
                        }
                    }
                    unit.homeX = unit.x;
                    unit.homeY = unit.y;
                    unit.vx = 0;
                    unit.vy = 0;
                    // This assumes the player's first squad member already has a group index.
                    unit.groupIndex = playerUnit.squadMembers[0].groupIndex;
                    unit.setMode(0);
                    unit.setAnimation(0, true);
                }
                return;
            }
            case 10: {
                Unit unit = this;
                switch (stage) {
                    case 0:
                        if (unit.timerDone()) {
                            unit.setMode(5);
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
    private void moveToTarget() {
        if (animationDone()) {
            Actor self = this;
            // Removes this id from the squad list, closes the gap and clears the slots past the
            // new count. The new slot 2 then becomes leader.
            for (int i = 2; i < squadSlots[1] + 2; i++) {
                if (squadSlots[i] == self.id) {
                    squadSlots[i] = -1;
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
            for (int j = squadSlots[1] + 2; j < 13; j++) {
                squadSlots[j] = -1;
            }
            // Leadership passes to whoever is now in slot 2.
            if (acquired) {
                acquired = false;
                if (squadSlots[2] != -1) {
                    Actor leader;
                    if ((leader = GameScene.actors[squadSlots[2]]) instanceof Unit) {
                        ((Unit) leader).tryAcquire();
                    }
                }
            }
            updateSpawn();
        }
    }

    private void pause() {
        if (timerDone()) {
            setTimer(0);
            setMode(1);
            ax = 0;
            vx = 0;
        }
    }

    private void startMove() {
        setAction(1, true);
        if (type != 12 && type != 13 && type != 14) {
            moveForward(6144);
        } else {
            moveForward(10240);
        }
        setTimer(15);
        vy = 0;
        setMode(1);
    }

    /**
     * Pick a spot near the player, dash there and attack.
     */
    private void attackMove() {
        switch (stage) {
            case 0: {
                if (type == 4 || type == 5 || type == 6 || type == 18) {
                    setAction(7, true);
                    setTimer(10);
                }
                Unit unit = this;
                Unit other = this;
                int started;
                // Plans a dash only when the player is less than moveRange below this unit and the
                // player is attackable. A unit level with or below the player qualifies only as
                // type 18. Otherwise it goes back to walking.
                if ((Actor.player.y - other.y < other.moveRange ? other.y >= Actor.player.y ? other.type == 18 ? 1 : 0 : 1 : 0) != 0 && Actor.player.isAttackable()) {
                    if (unit.type != 12 && unit.type != 13 && unit.type != 14) {
                        if (unit.x < Actor.player.x) {
                            unit.targetX = Actor.player.x + (RandomUtil.nextStaticBounded(20) << 10);
                        } else {
                            unit.targetX = Actor.player.x - (RandomUtil.nextStaticBounded(20) << 10);
                        }
                        if (unit.type != 4 && unit.type != 5 && unit.type != 6) {
                            // The shift binds after the addition, so this is (10 + r) << 10: 10 to
                            // 29 px above the player.
                            unit.targetY = Actor.player.y - (10 + RandomUtil.nextStaticBounded(20) << 10);
                        } else if (Math.abs(Actor.player.y - unit.y) < 51200) {
                            unit.targetY = unit.y;
                        } else {
                            unit.targetY = Actor.player.y - (30 + RandomUtil.nextStaticBounded(20) << 10);
                        }
                    } else {
                        if (unit.x < Actor.player.x) {
                            // Ranged types keep their distance: 63 to 87 px on the near side, or
                            // 73 to 97 px on the far side, and 65 to 84 px above the ground point.
                            unit.targetX = Actor.player.x - (63 + RandomUtil.nextStaticBounded(25) << 10);
                        } else {
                            unit.targetX = Actor.player.x + (73 + RandomUtil.nextStaticBounded(25) << 10);
                        }
                        if (Actor.player.grounded) {
                            unit.targetY = Actor.player.y - (65 + RandomUtil.nextStaticBounded(20) << 10);
                        } else {
                            // When the player is airborne, the height is measured from the ground
                            // under the player, so the unit does not climb after a jump.
                            unit.targetY = unit.getGroundY(Actor.player) - (65 + RandomUtil.nextStaticBounded(20) << 10);
                        }
                    }
                    started = 1;
                } else {
                    unit.startMove();
                    started = 0;
                }
                if (started != 0) {
                    stage++;
                    return;
                }
                break;
            }
            case 1:
                if (timerDone()) {
                    // Splits the distance into 8 equal steps. If a speed would pass maxSpeed, it
                    // is clamped and the step count is recomputed so both axes still arrive
                    // together. Example: 100 px down with maxSpeed 15 px gives vy 15 px and 6
                    // steps.
                    vx = (targetX - x) / 8;
                    vy = (targetY - y) / 8;
                    int steps = 8;
                    if (vy > maxSpeed) {
                        vy = maxSpeed;
                        // Integer division can give 0 steps when the distance is under one
                        // maxSpeed; the x division below then divides by that value.
                        steps = Math.abs((targetY - y) / maxSpeed);
                        vx = (targetX - x) / steps;
                    } else if (Math.abs(vx) > maxSpeed) {
                        if (vx > 0) {
                            vx = maxSpeed;
                        } else {
                            vx = -maxSpeed;
                        }
                        // Same recomputation for x; steps becomes the timer length of the dash in
                        // stage 2.
                        steps = Math.abs((targetX - x) / maxSpeed);
                        vy = (targetY - y) / steps;
                    }
                    dashSpeedX = vx;
                    dashSpeedY = vy;
                    if (vx > 0) {
                        ((Actor) this).facingLeft = false;
                    } else {
                        ((Actor) this).facingLeft = true;
                    }
                    setAction(5, false);
                    setTimer(steps);
                    stage++;
                    return;
                }
                break;
            case 2:
                if (touches(Actor.player, 1) && !Actor.player.isInvincible() && ++attackTicks == 0) {
                    hitPlayer(getAttack(), 0);
                    spawnEffect(3, 59, x, y);
                }
                if (type == 34) {
                    // Squad units jitter their dash by 0 to 9 px per tick on each axis.
                    vy = dashSpeedY + (rng.nextIntMod(10) << 10);
                    vx = dashSpeedX + (rng.nextIntMod(10) << 10);
                }
                if (timerDone()) {
                    vy = 0;
                    attackTicks = -1;
                    stage++;
                    setAction(1, false);
                    if (type == 4) {
                        setTimer(15);
                    } else {
                        setTimer(8);
                    }
                    // Leaves a slow 4 px drift in the dash direction for the cooldown in stage 3.
                    vx = vx >= 0 ? 4096 : -4096;
                    return;
                }
                break;
            case 3:
                vy = 0;
                if (type == 14) {
                    vx = 0;
                }
                if (timerDone()) {
                    vx = 0;
                    if (type != 12 && type != 13 && type != 14) {
                        // Melee types return home through mode 5; ranged types go on to the attack
                        // in mode 4.
                        setMode(5);
                        break;
                    }
                    setMode(4);
                    setAction(2, true);
                    // Stores the player's x and ground height when the dash ends; types 12 and 13
                    // fire at this point in mode 4.
                    rallyX = Actor.player.x;
                    rallyY = getGroundY(Actor.player);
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
    private void moveToTargetStep() {
        switch (stage) {
            case 0:
                if (type == 34) {
                    setAction(1, true);
                    moveForward(6144);
                    vy = (homeY - y) / 8;
                } else {
                    vx = (homeX - x) / 8;
                    vy = (homeY - y) / 8;
                    int steps = 8;
                    // Same 8-step split as the dash in attackMove, aimed at the home point instead
                    // of the target.
                    if (vy > maxSpeed) {
                        vy = maxSpeed;
                        steps = Math.abs((homeY - y) / maxSpeed);
                        vx = (homeX - x) / steps;
                    } else if (Math.abs(vx) > maxSpeed) {
                        if (vx >= 0) {
                            vx = maxSpeed;
                        } else {
                            vx = -maxSpeed;
                        }
                        steps = Math.abs((homeX - x) / maxSpeed);
                        vy = (homeY - y) / steps;
                    }
                    setTimer(steps);
                    if (vx > 0) {
                        ((Actor) this).facingLeft = false;
                    } else {
                        ((Actor) this).facingLeft = true;
                    }
                    setAction(1, false);
                }
                stage++;
                return;
            case 1:
                if (type == 34) {
                    if (y + vy < playerUnit.y) {
                        vy = playerUnit.y - y;
                        stage++;
                        return;
                    }
                    break;
                }
                if (timerDone()) {
                    vy = homeY - y;
                    stage++;
                    return;
                }
                break;
            case 2:
                if (type == 34) {
                    vx = (playerUnit.x - x) / 6;
                    if (vx > 0) {
                        setTransform(0);
                    } else {
                        setTransform(Integer.MIN_VALUE);
                    }
                    stage++;
                    return;
                }
                startMove();
                return;
            case 3:
                vy = 0;
                if (vx > 0) {
                    if (x >= playerUnit.x) {
                        vx = playerUnit.x - x;
                        stage++;
                        return;
                    }
                    break;
                }
                if (vx < 0 && x <= playerUnit.x) {
                    vx = playerUnit.x - x;
                    stage++;
                    return;
                }
                break;
            case 4:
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
        switch (action) {
            case 0:
                setAnimation(0, loop);
                return;
            case 1:
                setAnimation(0, loop);
                return;
            case 2:
                if (type != 34 && type != 17) {
                    if (type != 4 && type != 5 && type != 6) {
                        setAnimation(1, loop);
                        return;
                    }
                    setAnimation(2, loop);
                    return;
                }
                setAnimation(0, loop);
                return;
            case 3:
                if (type != 4 && type != 5 && type != 6) {
                    if (type == 18) {
                        setAnimation(0, loop);
                        return;
                    }
                    if (type == 34) {
                        setAnimation(0, loop);
                        return;
                    }
                    return;
                }
                setAnimation(1, loop);
                return;
            case 4:
                if (type != 34 && type != 9) {
                    if (type != 17) {
                        if (type != 4 && type != 5 && type != 6) {
                            setAnimation(2, loop);
                            return;
                        }
                        setAnimation(3, loop);
                        return;
                    }
                    break;
                }
                setAnimation(0, loop);
                return;
            case 5:
                if (type == 34) {
                    setAnimation(0, loop);
                    return;
                }
                if (type != 12 && type != 13 && type != 14) {
                    if (type != 4 && type != 5 && type != 6) {
                        setAnimation(1, loop);
                        return;
                    }
                    setAnimation(2, loop);
                    return;
                }
                setAnimation(0, loop);
                return;
            case 6:
                if (type == 34) {
                    setAnimation(0, loop);
                    return;
                }
                if (type != 17) {
                    if (type != 4 && type != 5 && type != 6) {
                        if (type == 9) {
                            setAnimation(2, true);
                            return;
                        }
                        setAnimation(2, loop);
                        return;
                    }
                    setAnimation(3, loop);
                    return;
                }
                break;
            case 7:
                break;
            default:
                return;
        }
        setAnimation(1, loop);
    }

    /**
     * release group slots and remove the unit
     */
    private void finishDeath() {
        // Grouped units with an index above 0 leave at once; others wait for the death animation
        // to finish.
        if (animationDone() || groupIndex > 0) {
            if (groupIndex >= 0) {
                Unit unit = this;
                // This scan starts at index 2, so it also matches a leader id and shifts the next
                // member into the leader slot.
                for (int i = 2; i < groups[unit.groupIndex][1] + 2; i++) {
                    if (groups[unit.groupIndex][i] == unit.id) {
                        groups[unit.groupIndex][i] = -1;
                        if (i != groups[unit.groupIndex][1] + 1) {
                            for (int j = i + 1; j < groups[unit.groupIndex][1] + 2; j++) {
                                groups[unit.groupIndex][j - 1] = groups[unit.groupIndex][j];
                            }
                            groups[unit.groupIndex][1]--;
                            break;
                        } else {
                            groups[unit.groupIndex][1]--;
                        }
                        break;
                    }
                }
                if (acquired) {
                    Unit other = this;
                    // The group table is dropped when no members remain; otherwise the new id in
                    // slot 2 is made leader.
                    if (groups[other.groupIndex][1] <= 0) {
                        groups[other.groupIndex] = null;
                    }
                    acquired = false;
                    if (groups[groupIndex] != null && GameScene.actors[groups[groupIndex][2]] instanceof Unit) {
                        ((Unit) GameScene.actors[groups[groupIndex][2]]).tryAcquire();
                    }
                }
            }
            updateSpawn();
        }
    }

    /**
     * hit reaction: dying or knockback
     */
    private void handleHit() {
        // Grouped units of types 4 to 6, and squad units, die on any hit. Other units either die
        // or recoil.
        if (type != 4 && type != 5 && type != 6 && type != 34 || groupIndex < 0) {
            if (hp <= 0) {
                if (type == 9) {
                    vy = 0;
                    vx = 0;
                }
                if (type == 17) {
                    if (vx > 0) {
                        setTransform(1);
                    } else {
                        // This value is the sign bit plus 1: a mirrored transform with flag 1 set.
                        setTransform(-2147483647);
                    }
                    vy = 0;
                    vx = 0;
                }
                if (type != 12 && type != 13 && type != 14) {
                    spawnEffect(2, 50, x, y);
                } else {
                    spawnEffect(4, 50, x, y);
                }
                vx = 0;
                setMode(6);
            } else {
                spawnEffect(1, 59, x, y);
                setMode(8);
                setTimer(3);
                // The recoil pushes away from the player at 7 px per tick, with 2 px per tick of
                // opposing acceleration that slows it.
                if (Actor.player.x > x) {
                    vx = -7168;
                    ax = 2048;
                } else {
                    vx = 7168;
                    ax = -2048;
                }
            }
        } else {
            vx = 0;
            vy = 0;
            spawnEffect(2, 50, x, y);
            setMode(6);
            if (type == 34) {
                setAnimation(0, false);
            } else {
                setAnimation(1, false);
            }
        }
    }

    /**
     * stop and wait a random time
     */
    private void waitRandom(int ticks) {
        vx = 0;
        // The wait lasts 5 to 14 ticks; the argument does not affect it.
        setTimer(5 + RandomUtil.nextStaticBounded(10));
        stage++;
    }

    /**
     * Set mode and reset step.
     */
    protected final void setMode(int mode) {
        // The stage is reset even when the mode does not change, so re-entering a mode restarts
        // it.
        if (this.mode != mode) {
            this.mode = mode;
        }
        stage = 0;
    }

    /**
     * Set speed by facing direction.
     */
    private void moveForward(int speed) {
        if (((Actor) this).facingLeft) {
            vx = -speed;
        } else {
            vx = speed;
        }
    }

    public final void attack(int damage, int hitEffect, Actor attacker, int hitType, int grabType, boolean forced, int hitParam) {
        Unit unit = this;
        // Hits are ignored on dead units, on squad units while the player is shielded, and on type
        // 18 while it is in mode 9.
        if (!(hp > 0 && (unit.type != 34 || !playerUnit.shielded) && (unit.mode != 9 || unit.type != 18))) {
            return;
        }
        super.grabType = grabType;
        damageTaken = calcDamage(damage, attacker, hitType, forced, hitParam);
        onDamaged(damageTaken, attacker, hitType, hitParam, grabType);
        if (grabType >= 0) {
            held = true;
            applyGrab(attacker, hitType, hitParam, grabType);
        }
        boolean heal;
        if (heal = isHeal(attacker, hitType, hitParam)) {
            hp += damageTaken;
            // Healing is capped at maxHp.
            hp = hp >= maxHp ? maxHp : hp;
        } else {
            hp -= damageTaken;
        }
        int fromRight = Actor.player.x > x ? 1 : 0;
        world.showHit(x, y, hitEffect, hitStyle(attacker, hitType, hitParam), fromRight);
        if ((type != 4 && type != 5 && type != 6 || groupIndex < 0) && type != 34) {
            if (hp <= 0) {
                onDeath();
                setMode(7);
                setAction(4, ((Actor) this).facingLeft);
                return;
            }
            if (type != 9 && type != 17) {
                if (type != 4 && type != 5 && type != 6) {
                    setTransform(1 | baseTransform);
                } else {
                    // Types 4 to 6 shrug off hits during a dash, showing only the effect.
                    if (mode == 2) {
                        spawnEffect(1, 59, x, y);
                        return;
                    }
                    setTransform(2 | baseTransform);
                }
                vx = 0;
                vy = 0;
                setMode(7);
                setAction(6, true);
                return;
            }
            // The state is saved only when not already recoiling, so a second hit does not
            // overwrite the state to return to.
            if (mode != 8) {
                Unit other = this;
                savedStage = other.stage;
                savedMode = other.mode;
                savedDirection = other.getTimer();
                savedFacing = other.transform;
                savedSpeedX = other.vx;
                savedSpeedY = other.vy;
            }
            setMode(8);
            setAction(6, false);
            vx = 0;
            vy = 0;
            return;
        }
        // grouped and squad units die from any damaging hit
        if (!heal) {
            if (type != 34) {
                onDeath();
            }
            setMode(7);
            setAction(4, ((Actor) this).facingLeft);
        }
    }

    /**
     * Keep the unit inside the locked screen and the map.
     */
    public final void updateEdges() {
        if (((Actor) this).active && world.isScrollLocked()) {
            if (world.lockWidth == 0) {
                world.lockWidth = world.screenWidth;
            }
            // When the screen is locked, the unit stops at the lock edges and turns to face back
            // inside. A lockWidth of 0 is replaced by the screen width.
            if (x + dx + (boundLeft << 10) < world.lockX) {
                vx = 0;
                dx = 0;
                ((Actor) this).facingLeft = false;
            } else if (x + dx + (boundRight << 10) > world.lockX + world.lockWidth) {
                vx = 0;
                dx = 0;
                ((Actor) this).facingLeft = true;
            }
        }
        // At the map edge, walkers reverse. Types 9, 17 and 34 keep their velocity as the step
        // instead.
        if (x + dx + (boundLeft << 10) <= 0 || x + dx + (boundLeft << 10) >= world.getMap().getWidth() << 10) {
            dx = 0;
            if (vx == 0) {
                return;
            }
            Unit unit = this;
            if (type != 9 && unit.type != 34 && unit.type != 17) {
                unit.vx = -unit.vx;
                ((Actor) unit).facingLeft = !((Actor) unit).facingLeft;
                unit.setAnimation(unit.animation, false);
            } else {
                unit.dx = unit.vx;
            }
        }
        if (y + dy >= world.getMap().getHeight() << 10) {
            dy = 0;
        }
        // Acceleration is applied here to both velocity and this tick's step; the recoil relies on
        // this to slow down.
        vx += ax;
        dx += ax;
    }

    private void hitPlayer(int damage, int hitType) {
        Actor.player.attack(damage, 0, this, hitType, -1, false, -1);
    }

    /**
     * cache entity bounding box offsets.
     */
    private void cacheBox() {
        boxLeft = boundLeft;
        boxRight = boundRight;
        boxTop = boundTop;
        boxBottom = boundBottom;
    }

    /**
     * true if the center is free and fewer than three box corners are solid
     */
    private boolean hasOpenSpace() {
        int hits = 0;
        // Tiles are checked in pixel space: the center plus the four corners of the box cached at
        // load.
        int tx = x >> 10;
        int ty = y >> 10;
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
        // Drops appear only when at least two corners are open.
        if (hits >= 3) {
            return false;
        }
        return true;
    }

    /**
     * award score, drop loot and remove the unit
     */
    private void updateSpawn() {
        if (type == 34) {
            Actor.player.addScore(1);
            if (RandomUtil.nextStaticBounded(10) < 5) {
                spawnCoins(x, y - 20480, 1, false);
            }
            remove();
            return;
        }
        // Grouped units give one sixteenth of the score and a single coin.
        if (groupIndex >= 0) {
            Actor.player.addScore(getScore() >> 4);
            if (hasOpenSpace()) {
                spawnDrop(x, y, dropKind(0), dropAmount());
                spawnBonus(bonusKind(), x, y);
            }
            spawnCoins(x, y - 20480, 1, false);
        } else {
            Actor.player.addScore(getScore());
            if (hasOpenSpace()) {
                spawnDrop(x, y, dropKind(0), dropAmount());
                spawnBonus(bonusKind(), x, y);
            }
            spawnCoins(x, y - 20480, coinCount(), false);
        }
        remove();
    }

    /**
     * get squad leader.
     */
    public static Unit getLeader() {
        // Ids of 0 or below count as no leader.
        if (squadSlots[2] <= 0) {
            return null;
        }
        return (Unit) GameScene.actors[squadSlots[2]];
    }

    /**
     * toggle active state.
     */
    public final void setActive(boolean active) {
        ((Actor) this).active = active;
        if (!((Actor) this).active) {
            vx = 0;
            vy = 0;
            setAction(0, true);
        }
    }

    /**
     * Sequence played while the unit is held.
     */
    public final void updateHeld() {
        vx = 0;
        ax = 0;
        capturing = true;
        // Capture sequence: flash and shot, then a 30 tick hold, an effect, and release after 10
        // more ticks.
        switch (grabPhase) {
            case 0:
                setAnimation(0, false);
                fireBullet(36, 0, 0, x, y, 59, 17, false);
                setTimer(30);
                GameScene.triggerFlash(10, 16777215);
                // The facing of 0 or 1 becomes a direction of -1 or +1.
                GameScene.scheduleFlash(10, (Actor.player.facing << 1) - 1);
                grabPhase++;
                return;
            case 1:
                if (timerDone()) {
                    spawnEffect(18, 59, x, y);
                    setTimer(10);
                    grabPhase++;
                    return;
                }
                break;
            case 2:
                if (timerDone()) {
                    held = false;
                    capturing = false;
                    setAction(0, true);
                }
                break;
            default:
                break;
        }
    }
}
