/*
 * Runs the behaviour of ordinary enemies, bosses and their summoned minions as a state machine
 * keyed first by type and then by state. Each update call first counts down the shared timers. It
 * then lets a pending hit reaction run through updateAction and dispatches on type and state.
 * Transitions go through changeState, which stores the state, clears subState and picks the entry
 * animation for that type. updateMotion turns nextVelX and verticalSpeed into movement, resolves
 * walls and ground, and keeps the enemy inside a locked screen area. handleCollision applies the
 * hero's hits and leads to knockback (state 3, timed by animTimer), a stun through acting and
 * updateStun, or the death drops.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * States 1 (approach the hero), 3 (knockback, entered from handleCollision) and 4 (patrol) keep
 * one meaning for most types; other state numbers are type-specific attacks. delayTimer acts as
 * armour: while it is positive, hits do 60% damage and start no reaction. attackReady gates
 * several attack states of types 20, 21 and 26, and this class only ever clears it. Attack pacing
 * goes through the inherited setLife, getLife and expired.
 */
public final class Enemy extends Character
{
	/** 当前状态.*/
	private int state;
	
	/** 状态6结束后要回到的状态.*/
	private int afterHopState;
	
	/** 计时器.*/
	private int timer = 0;
	
	/** 状态内的步骤.*/
	private int subState;
	
	/** 随机数.*/
	private RandomUtil random;
	
	/** 冲撞时命中的次数.*/
	private int hitCount;
	
	/** 动画计时器.*/
	private int animTimer = 0;
	
	/** 暂停计时器.*/
	private int pauseTimer = 0;
	
	/** 延时计时器.*/
	private int delayTimer = 0;
	
	/** 最后受到的伤害值 .*/
	private int lastDamage;
	
	/**
	 * Effect scale of the last hit. It is at least 1 and is cut to 60% under armour, and
	 * showHitEffect passes it on to level.addEffect.
	 */
	private int scale;
	
	/** 伤害累积器.*/
	private int damageAccum;
	
	/** 受击特效种类.*/
	private int hitEffectType;
	
	/**
	 * Types 1-3 only: 0 is the long jump launched from 90-110 units away, 1 is the short hop from
	 * within 50 units.
	 */
	private int jumpVariant;
	
	/**
	 * Types 15/16: update calls spent walking in state 1; a count above 80 allows the roll to sink
	 * back into the ground.
	 */
	private int idleCounter;
	
	/** 蓄力攻击的种类.*/
	private int chargeKind;
	
	/**
	 * Shots fired by type 20 in state 11; at 3, once the animation is done, the boss moves on to
	 * state 22.
	 */
	private int shotCount;
	
	/**
	 * Type 20 increments it each time it starts a mark-and-shoot charge from state 12; a count
	 * above 1 allows the downward launch.
	 */
	private int landingCount;

	/**
	 * Set for the state 23 launch. checkCollision clears it on its next pass instead of zeroing
	 * the vertical speed.
	 */
	private boolean justLaunched;
	
	/** 召唤出的minion的序号.*/
	private int minionIndex;
	
	/**
	 * Counts update calls of a type 21 minion from 0; the minion enters the screen when it reaches
	 * 3 + 3 * minionIndex.
	 */
	private int minionTick;
	
	/** owner */
	private Actor owner;
	
	/** 公共变量,为了其它类可以在攻击前发出信号.*/
	public static boolean attackReady = false;
	
	/**
	 * Type 20 only: two horizontal ranges and a top line in pixels (tile counts from init's
	 * attribs times the tile width), tested by isInFlyZone.
	 */
	private int zone1Left;
	
	private int zone2Left;
	
	private int zone1Right;
	
	private int zone2Right;
	
	private int zoneTop;
	
	/** 爆发模式计时器.*/
	private int burstTimer = 0;
	
	/** 远程攻击种类.*/
	private byte attackKind;
	
	/** 是否是 召唤出来的minion.*/
	boolean isMinion = false;
	
	/** 失活时是否切换到待机动画.*/
	private boolean idleOnDeactivate = true;
	
	/** 保存的X轴方向速度.*/
	private int savedVelX;
	
	/** 保存的Y轴方向速度.*/
	private int savedVelY;
	
	/** 各类型、各动画中可以造成伤害的帧.*/
	private static final int[][] attackFramesByType = { new int[0], {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2}, {2},
			{5, 6, 7}, {5, 6, 7}, {2}, {2}, {2}, {1}, {1}, {2}, {2}, {2}, new int[0], new int[0], new int[0],
			new int[0], new int[0], {2}, {7}, {9}, {2}, {2}, {2}, {2} };
	/**
	 * Per-animation damage tables: the row at frameIndex lists the animTick values that can hit,
	 * and empty rows never hit. Types 10 and 11 share attackFrames10.
	 */
	private static final int[][] attackFrames10 = { new int[0], new int[0], {5, 6, 7}, {4, 5, 6} };
	private static final int[][] attackFrames20 = { new int[0], new int[0], {2, 3, 4}, {2, 3}, {5, 6, 7}, new int[0], {2, 3},
			{5, 6, 7} };
	private static final int[][] attackFrames21 = { new int[0], new int[0], {2, 3, 4}, {2, 3}, {5, 6, 7}, new int[0], new int[0],
			{5, 6, 7} };
	private static final int[][] attackFrames22 = { new int[0], new int[0], {11, 12, 13}, {7, 8, 9}, new int[0] };
	private static final int[][] attackFrames23 = { new int[0], new int[0], {12, 13, 14}, {10, 11, 12}, new int[0] };
	private static final int[][] attackFrames24 = { new int[0], new int[0], {8, 9}, new int[0], {10, 11}, new int[0] };
	private static final int[][] attackFrames61 = { new int[0], new int[0], new int[0], new int[0], {7, 8}, new int[0],
			{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16} };
	
	/**
	 * Length of the knockback timeline. handleCollision restarts animTimer at 7, and knockBack
	 * acts at 6, 5 and 4, then at mainFrame and mainFrame - 1.
	 */
	private int animLength = 7;
	
	/**
	 * animTimer value at which knockBack applies the full push (3); the push stops at 2.
	 */
	private int mainFrame = 3;
	
	/**
	 * True while updateStun runs. update returns right after updateAction while it is set, and
	 * knockBack skips its spark.
	 */
	private boolean stunned = false;
	
	/**
	 * Phase of walkTo: 0 starts walking, 1 waits for arrival.
	 */
	private int walkStep;
	
	/**
	 * Decremented at the start of each update; paintSprite draws the paired effect while it is
	 * positive.
	 */
	private int effectTimer;
	
	/** 两个特效的x坐标.*/
	private int effectX1, effectX2;
	
	/**
	 * Height of the paired effect in whole units; paintSprite subtracts offsetY and adds 49.
	 */
	private int effectY;
	/**
	 * Animation index in sheet 37 used for both halves of the pair.
	 */
	private int effectAnim;
	/**
	 * Fetched from SpriteSheet.sheets[37] on the first draw that needs it.
	 */
	private SpriteSheet effectSprite;
	
	public Enemy(int id, SpriteSheet sprite)
	{
		super(id, sprite);
		random = new RandomUtil();
	}
	
	public final void clearState()
	{
		// Shared timers go back to 0 and the enemy returns to state 0 with getLife() at 0. The
		// boss calls this on each freshly spawned minion before setting that minion's fields.
		super.clearState();
		summonTimer = 0;
		animTimer = 0;
		delayTimer = 0;
		subState = 0;
		changeState(0);
		setLife(0);
		// typeClass later selects effect heights, stun effect kinds and the death effect.
		typeClass = getTypeClass();
		acting = false;
		idleCounter = 0;
	}
	
	/**
	 * homeX is the centre that patrol keeps the enemy within range of.
	 */
	public final boolean init(byte[] attribs)
	{
		super.init(attribs);
		homeX = posX;
		// Starts facing the hero.
		mirrored = Actor.hero.posX < posX;
		if (type == 20)
		{
			if (attribs.length > 7)
			{
				// attribs 7-11 hold tile counts that are converted to pixels here; isInFlyZone
				// shifts them into fixed point.
				zone1Left = attribs[7] * tileMap.getTileWidth();
				zone1Right = attribs[8] * tileMap.getTileWidth();
				zone2Left = attribs[9] * tileMap.getTileWidth();
				zone2Right = attribs[10] * tileMap.getTileWidth();
				zoneTop = attribs[11] * tileMap.getTileWidth();
			}
		}
		else if (type == 15 || type == 16)
		{
			// Types 15/16 start on the last frame of animation 0.
			setAnim(0, false);
			animTick = frameCount - 1;
		}
		else if (type == 1 || type == 2 || type == 3)
		{
			// Draws 0-2 out of 10 start idle in state 0; all others start patrolling.
			if ((new RandomUtil()).nextBounded(10) < 3)
			{
				changeState(0);
			}
			else
			{
				changeState(4);
			}
		}
		
		return true;
	}
	
	public final void update()
	{
		// Timers count down before anything else reads them, so a value set to n stays positive
		// for the next n - 1 updates.
		effectTimer--;
		summonTimer--;
		animTimer--;
		delayTimer--;
		pauseTimer--;

		// Fires the delayed hit effect when animTimer has just dropped to animLength - 1.
		showHitEffect();
		
		// Hidden enemies do nothing else. Types 15/16 are reset to walk in state 1 when they are
		// shown again.
		if (!visible)
		{
			if (type == 15 || type == 16)
			{
				setAnim(0, false);
				idleCounter = 0;
				changeState(1);
			}
			return;
		}

		// handleCollision sets acting when a hit reaction starts. While stunned, the normal
		// behaviour below is skipped for that update.
		if (acting)
		{
			updateAction();
			if (stunned) return;
		}

		switch (type)
		{
			case 1:
			case 2:
			case 3:
				switch (state)
				{
					case 0:
					{
						setAnim(0, false);
						nextVelX = 0;
						verticalSpeed = 0;
						// Positions are fixed point with 10 fraction bits, so 120 << 10 (122880)
						// means 120 whole units.
						if (isNearX(120 << 10))
						{
							changeState(1);
						}
						break;
					}
					case 1:
					{
						setAnim(5, false);

						// 4096 is 4 units per update before any slowed scaling.
						walk(4096);

						if (isNearY())
						{
							// expired() is called here with its result ignored. The attack checks
							// below then require getLife() < 0, the cooldown that each attack
							// gives through setLife.
							expired();
							// Long jump: the hero is 90-110 units away, the column 90 units toward
							// the hero has no solid tile, and a 5-in-10 roll succeeds.
							if (getLife() < 0 && isNearX(110 << 10) && !isNearX(90 << 10) &&
									isPathClear(Actor.hero.posX < posX ? posX - (90 << 10) : posX + (90 << 10), posY) &&
									random.nextBounded(10) < 5)
							{
								nextVelX = 0;
								jumpVariant = 0;
								changeState(6);
								setLife(10);
								break;
							}
							// Short hop: the hero is within 50 units and 60 units ahead are clear;
							// no roll is needed.
							if (getLife() < 0 && isNearX(50 << 10) &&
									isPathClear(Actor.hero.posX < posX ? posX - (60 << 10) : posX + (60 << 10), posY))
							{
								nextVelX = 0;
								jumpVariant = 1;
								changeState(6);
								setLife(7);
								break;
							}

							// Facing only follows the hero beyond 120 units, so the enemy keeps
							// its heading at close range.
							if (!isNearX(120 << 10))
							{
								mirrored = Actor.hero.posX < posX;
							}

							break;
						}

						// Once it is no longer level with the hero, the enemy goes back to patrol.
						changeState(4);
						break;
					}
					case 3:
					{
						// Push speed is the reaction's base speed plus 10; 5 is the spark height
						// above posY in units.
						knockBack(getKnockbackSpeed() + 10, 5);
						break;
					}
					case 4:
					{
						patrol(120, 65);
						break;
					}
					case 6:
					{
						// Wind-up lasts until the cooldown given on entry (10 or 7) runs out.
						if (expired())
						{
							if (jumpVariant == 0)
							{
								// Long jump: -25600 with gravity 4096 rises for 7 updates (-25600
								// + 7 * 4096 = 3072) and moves 8 units per update sideways.
								// setState is used so that changeState does not pick the
								// animation.
								verticalSpeed = -25600;
								gravity = 4096;
								setWalkSpeed(8192);
								setState(9);
								setAnim(2, false);
							}
							else
							{
								verticalSpeed = -8533;
								// Short hop: gravity is 8192 / (r + 3), so draws 0, 1 or 2 give
								// 2730, 2048 or 1638, which changes how long the -8533 rise lasts.
								gravity = 8192 / (RandomUtil.nextStaticBounded(3) + 3);
								setWalkSpeed(4096);
								changeState(9);
								setAnim(1, false);
							}
							
						}
						break;
					}
					case 9:
					{
						if (jumpVariant == 0)
						{
							setAnim(2, false);
						}
						else
						{
							setAnim(1, false);
						}
						// Damage is checked throughout the airborne state, on the frames listed in
						// attackFramesByType.
						tryHitPlayer(false);
						if (verticalSpeed < 0)
						{
							animTick = 1;
							// A nonzero tileType while rising forces verticalSpeed to 1, so the
							// next update takes the falling branch.
							if (tileType != 0)
							{
								verticalSpeed = 1;
							}
						}
						else if (verticalSpeed > 0)
						{
							animTick = 2;
						}
						else
						{
							// verticalSpeed is exactly 0 only after checkCollision zeroed it on
							// the ground; the 40 cooldown spaces out the next jump.
							changeState(0);
							setLife(40);
						}
						break;
					}
				}
				break;
			case 7:
			case 8:
				switch (state)
				{
					case 1:
					case 4:
					case 0:
					{
						setAnim(0, false);
						// Speed is (2 + r) << 10 and is redrawn every update, so it alternates
						// between 2 and 3 units.
						walk((2 + RandomUtil.nextStaticBounded(2)) << 10);
						if (isNearY())
						{
							// Within 50 units and level with the hero it attacks by frame; out of
							// vertical range it patrols.
							if (isNearX(50 << 10))
							{
								tryHitPlayer(false);
								break;
							}
						}
						else
						{
							changeState(4);
							break;
						}
						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 10, 5);
						break;
					}
				}
				break;
			case 10:
			case 11:
				switch (state)
				{
					case 1:
					{
						walk((3 + RandomUtil.nextStaticBounded(2)) << 10);
						setAnim(1, false);
						if (isNearY())
						{
							expired();
							// Only type 10 fires a shot, from 50-70 units away; both types swing
							// in melee within 60 units.
							if (isNearX(70 << 10) && !isNearX(50 << 10) &&
									getLife() <= 0 && type == 10)
							{
								nextVelX = 0;
								changeState(11);
								break;
							}
							else if (isNearX(60 << 10) && getLife() <= 0)
							{
								changeState(2);
								nextVelX = 0;
								break;
							}

							if (!isNearX(80 << 10))
							{
								mirrored = Actor.hero.posX < posX;
							}

							break;
						}
						changeState(4);
						break;
					}
					case 4:
					case 0:
						patrol(120, 60);
						break;
					case 2:
					{
						// Damage lands only on the frames that attackFrames10 lists for the
						// current frameIndex.
						if (hitsBox(Actor.hero, 1) && isAttackFrame())
						{
							if (!Actor.hero.isLocked())
							{
								Actor.hero.handleCollision(getAttackPower(), 0, this, 0, -1, false, -1);

								// The spark is a random variant 0-3, drawn 40 units above the
								// hero's feet.
								spawnPooled(random.nextBounded(4), 59, Actor.hero.posX,
										Actor.hero.posY - (40 << 10));

								if (type == 11)
								{
									// -2147483635 is Integer.MIN_VALUE + 13: the sign bit marks
									// the mirrored variant of 13, the same facing bit that
									// setFrame uses elsewhere.
									spawnPooled(mirrored ? -2147483635 : 13, 55, posX, posY);
								}
							}

						}

						// The cooldown of 16 is what state 1 waits for before the next attack.
						if (isAnimDone())
						{
							setLife(16);
							changeState(1);
							break;
						}

						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 8, 40);
						break;
					}
					case 11:
					{
						// facing is brought in line with mirrored before the shot is spawned.
						facing = (mirrored) ? Integer.MIN_VALUE : 0;
						// 第5帧时发射子弹
						if (animTick == 5)
						{
							// Fires only on animTick 5. Because of the else, the end-of-animation
							// check is skipped on that frame.
							spawnEffect(52, getAttackPower(), 0, posX, posY, 55, 4, false);
						}
						else if (isAnimDone())
						{
							setLife(15);
							setAnim(1, true);
							changeState(1);
						}

						break;
					}
				}
				break;
			case 15:
			case 16:
				switch (state)
				{
					case 0:
					{
						// While frameIndex is 4, handleCollision ignores hits for these types.
						setAnim(4, false);
						if (isNearY())
						{
							// Emerges when the level is not idle or the hero comes within 30
							// units; summonTimer 10 also blocks hits while it comes up.
							if (!level.isIdle())
							{
								summonTimer = 10;
								setAnim(1, true);
								changeState(7);
								break;
							}
							if (isNearX(30 << 10))
							{
								summonTimer = 10;
								setAnim(1, true);
								changeState(7);
								break;
							}
						}
						break;
					}
					case 1:
					{
						walk(2048);
						setAnim(0, false);
						tryHitPlayer(false);
						idleCounter++;
						// 闲置太久时随机钻回地下
						if (RandomUtil.nextStaticBounded(100) < 1 && idleCounter > 80 && level.isIdle())
						{
							// Sinking needs more than 80 walking updates, a 1-in-100 roll and an
							// idle level; summonTimer 15 blocks hits while it sinks.
							setAnim(2, false);
							summonTimer = 15;
							setLife(20);
							nextVelX = 0;
							idleCounter = 0;
							changeState(24);
							break;
						}
						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 8, 40);
						// knockBack moves to state 0 when animTimer runs out, and this check
						// overrides that with state 1.
						if (animTimer <= 0)
						{
							changeState(1);
						}
						break;
					}
					case 7:
					{
						if (animTick == 1)
						{
							setAnim(1, true);
						}
						if (isAnimDone())
						{
							summonTimer = 0;
							// Jumps to the last frame before walking resumes.
							animTick = frameCount - 1;
							idleCounter = 0;
							changeState(1);
						}
						break;
					}
					case 24:
					{
						if (isAnimDone())
						{
							setAnim(4, false);
						}
	
						// After the sink cooldown it reappears under the hero if the hero stands
						// on tileType 1 within 10 units vertically, and otherwise at homeX.
						if (expired())
						{
							summonTimer = 10;
							if (Actor.hero.tileType == 1 &&
									(Math.abs(Actor.hero.posY - posY) >> 10) < 10)
							{
								posX = Actor.hero.posX;
							}
							else
							{
								posX = homeX;
							}
	
							setAnim(1, false);
							changeState(7);
						}
						break;
					}
				}
				break;
			case 19:
				switch (state)
				{
					case 0:
					{
						setAnim(0, false);
						verticalSpeed = 0;
						// Each expiry within 85 units is a coin flip: leap into state 9, or wait
						// another 20.
						if (isNearY() && expired() && isNearX(85 << 10))
						{
							if (random.nextBounded(10) < 5)
							{
								changeState(9);
								break;
							}
							setLife(20);
							break;
						}
						break;
					}
					case 2:
					{
						tryHitPlayer(false);
						if (isAnimDone())
						{
							nextVelX = 0;
							setLife(20);
							changeState(0);
						}
						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 10, 5);
						break;
					}
					case 9:
					{
						// Once the cooldown expires within 20 units it bites. setFrame(1) or
						// Integer.MIN_VALUE + 1 selects the same frame with or without the mirror
						// bit.
						if (expired() && isNearX(20 << 10))
						{
							nextVelX = 0;
							setState(2);
							mirrored = Actor.hero.posX < posX;
							if (!mirrored)
							{
								setFrame(1);
							}
							else
							{
								setFrame(-2147483647);
							}
						}
						// On landing it hops again with -17066 / 5461 (about 3 updates up). The
						// speed depends on how far ahead is clear: 55 units gives 6826, 30 gives
						// 3413, 10 gives none. If it is not level with the hero it stops in state
						// 0.
						if (verticalSpeed == 0)
						{
							if (isNearY())
							{
								mirrored = Actor.hero.posX < posX;
								setAnim(1, false);
								verticalSpeed = -17066;
								gravity = 5461;
								if (isPathClear(Actor.hero.posX < posX ? posX - (55 << 10) : posX + (55 << 10), posY))
								{
									setWalkSpeed(6826);
									break;
								}
								if (isPathClear(Actor.hero.posX < posX ? posX - (30 << 10) : posX + (30 << 10), posY))
								{
									setWalkSpeed(3413);
									break;
								}
								if (isPathClear(Actor.hero.posX < posX ? posX - (10 << 10) : posX + (10 << 10), posY))
								{
									nextVelX = 0;
									break;
								}
								break;
							}
							nextVelX = 0;
							changeState(0);
						}
						break;
					}
				}
				break;
			case 20:
			{
				// A talkable boss only runs its dialogue, and handleCollision ignores hits
				// meanwhile.
				if (talkable)
				{
					updateTalk();
					return;
				}
				// Counts down every update. The value 30 set after attacks gives about 30 updates
				// of slower walking (4096 instead of 6144).
				burstTimer--;
				switch (state)
				{
					case 0:
					case 1:
					case 4:
					{
						setAnim(1, false);
						
						if (burstTimer > 0)
						{
							walk(4096);
						}
						else
						{
							walk(6144);
						}
						
						if (isNearY())
						{
							expired();
							if (isNearX(90 << 10) && !isNearX(30 << 10) && isNearY() && getLife() < 0)
							{
								// One roll serves all branches. Inside a fly zone, draws below 5
								// always jump first.
								int rand = random.nextBounded(10);
								
								// Health tiers are above 70%, above 30%, and the rest. With
								// maxHealth 100, health 70 already falls in the middle tier
								// because 70 > 70 fails.
								if (health > maxHealth * 7 / 10)
								{
									if (isInFlyZone() && rand < 5)
									{
										jumpUp();
									}
									else if (rand < 3)
									{
										// In the top tier, the melee swing (animation 6, state 17)
										// takes the place of the charge.
										nextVelX = 0;
										setAnim(6, true);
										setLife(30);
										changeState(17);
									}
									else if (rand < 5 && tileType == 1)
									{
										// A summon starts only while tileType is 1.
										startSummon();
									}
									else if (isNearX(75 << 10))
									{
										nextVelX = 0;
										setLife(6);
										changeState(2);
									}
								}
								else if (health > maxHealth * 3 / 10)
								{
									if (isInFlyZone() && rand < 5)
									{
										jumpUp();
									}
									else if (rand < 3)
									{
										startCharge();
									}
									else if (rand < 5 && tileType == 1)
									{
										startSummon();
									}
									else if (isNearX(75 << 10))
									{
										nextVelX = 0;
										setLife(6);
										changeState(2);
									}
								}
								else
								{
									// In the lowest tier, charging takes draws up to 5 and
									// summoning takes 6-7.
									if (isInFlyZone() && rand < 5)
									{
										jumpUp();
									}
									else if (rand < 6)
									{
										startCharge();
									}
									else if (rand < 8 && tileType == 1)
									{
										startSummon();
									}
									else if (isNearX(75 << 10))
									{
										nextVelX = 0;
										setLife(6);
										changeState(2);
									}
								}
							}
							else if (!isNearX(90 << 10))
							{
								mirrored = Actor.hero.posX < posX;
							}
						}
						else
						{
							// Not level with the hero: on tileType 2 it switches to state 12;
							// otherwise it may jump when the hero is on tileType 2 and the boss is
							// in a fly zone.
							if (tileType == 2)
							{
								changeState(12);
							}
							else if (Actor.hero.tileType == 2 && isInFlyZone())
							{
								if (random.nextBounded(10) < 5)
								{
									jumpUp();
								}
							}
						}
						// return skips the changeState(1) after the switch; only cases that break
						// reach it.
						return;
					}
					case 2:
						// Held on frame 3 until the entry cooldown of 6 expires; the swing then
						// plays with damage frames from attackFrames20.
						if (expired())
						{
							tryHitPlayer(false);
							if (isAnimDone())
							{
								setLife(30);
								changeState(0);
							}
							return;
						}
						animTick = 3;
						return;
					case 3:
						// Under armour the knockback is cancelled. Either way the break falls into
						// changeState(1), unless chargeKind is 12.
						if (delayTimer > 0)
						{
							changeState(1);
						}
						else
						{
							knockBack(getKnockbackSpeed(), 45);
						}

						attackReady = false;
						if (chargeKind == 12)
						{
							changeState(12);
							return;
						}
						break;
					case 9:
						tryHitPlayer(false);
						// A verticalSpeed of 0 means checkCollision has grounded it.
						if (verticalSpeed == 0)
						{
							if (isNearY())
							{
								nextVelX = 0;
							}
							changeState(0);
						}
						return;
					case 10:
						dashAttack();
						return;
					case 11:
						// Fires on animTick 4 while attackReady is set. Each shot returns, so the
						// completion check runs on other updates. After three shots come animation
						// 8, cooldown 20, armour 20 and state 22.
						if (attackReady && expired())
						{
							if (animTick == 4)
							{
								shotCount++;
								spawnEffect(21, getAttackPower(), 0, Actor.hero.posX, Actor.hero.posY, 55, 2, false);
								return;
							}
							if (isAnimDone() && shotCount == 3)
							{
								setAnim(8, false);
								attackReady = false;
								shotCount = 0;
								setLife(20);
								delayTimer = 20;
								changeState(22);
								return;
							}
						}
						return;
					case 12:
						attackReady = false;
						setAnim(1, false);
						// Walks slower here than in state 1: 2457 during a burst, otherwise 4096.
						if (burstTimer > 0)
						{
							walk(2457);
						}
						else
						{
							walk(4096);
						}
						if (!isNearY())
						{
							// Only when the hero is lower and the boss stands on tileType 2: on
							// expiry it starts a type 12 charge and counts a landing.
							if (Actor.hero.posY > posY && tileType == 2)
							{
								if (expired())
								{
									nextVelX = 0;
									setAnim(4, true);
									delayTimer = 35;
									chargeKind = 12;
									changeState(18);
									landingCount++;
									setLife(30);
								}
								// After repeated landings the boss may leap with upward
								// acceleration. justLaunched keeps checkCollision from cancelling
								// this on the first tick.
								if (landingCount > 1 && random.nextBounded(10) < 5)
								{
									// Keeps the current animation if the boss is deactivated
									// mid-launch.
									idleOnDeactivate = false;
									justLaunched = true;
									// Positive verticalSpeed moves down. Without ground contact,
									// velY runs 25600, 17408, 9216, 1024, then -7168, so the boss
									// drops for four updates and then rises until state 23 sees
									// tileType 1.
									verticalSpeed = 25600;
									gravity = -8192;
									changeState(23);
									setAnim(3, false);
									setWalkSpeed(10240);
									landingCount = 0;
									return;
								}
							}
							return;
						}
						break;
					case 15:
						// Landed after jumpUp. Level with the hero, it breaks into changeState(1);
						// otherwise it returns to state 12 with cooldown 16.
						if (isOnGround())
						{
							nextVelX = 0;
							if (!isNearY())
							{
								setLife(16);
								changeState(12);
								return;
							}
							break;
						}
						return;
					case 16:
						if (attackReady)
						{
							// The slam lands on animTick 9 with a heavy shake, and hits with
							// reaction 6 if the hero is level and not locked, at any horizontal
							// distance.
							if (animTick == 9)
							{
								GameScene.shake(10, 2);
								if (isNearY() && !Actor.hero.isLocked())
								{
									Actor.hero.handleCollision(getAttackPower(), 0, this, 0, 6, false, -1);
								}
							}
	
							if (expired())
							{
								// If the slam time runs out 80 or more units from the hero and
								// below y 450 units, the boss dashes. Otherwise it gets a
								// 30-update burst and returns to state 1.
								if (!isNearX(80 << 10) && posY > (450 * 1024))
								{
									GameScene.shake(5, 1);
									attackReady = false;
									changeState(10);
									dash();
									return;
								}
								attackReady = false;
								burstTimer = 30;
								delayTimer = 0;
								break;
							}
						}
						return;
					case 17:
						// State 17 also spawns sparks on its hit, which the slam does not.
						if (hitsBox(Actor.hero, 1) && isAttackFrame())
						{
							if (!Actor.hero.isLocked())
							{
								Actor.hero.handleCollision(getAttackPower(), 0, this, 0, 6, false, -1);
								spawnHitSparks();
							}
						}
	
						if (animTick == 2)
						{
							GameScene.shake(2, 2);
						}
	
						// Above 450 units (smaller posY) it follows up with a melee swing; lower
						// down it dashes.
						if (expired())
						{
							if (posY < (450 * 1024))
							{
								setLife(10);
								changeState(2);
							}
							else
							{
								GameScene.shake(5, 1);
								changeState(10);
								dash();
							}
						}
						return;
					case 18:
						// chargeKind 12: frozen on frame 1 with mark 1 until the cooldown ends,
						// then screen attack 1 and the three-shot state 11.
						if (chargeKind == 12)
						{
							animTick = 1;
							setMark(posX, posY, 1);
							if (expired())
							{
								triggerScreenAttack(1);
								facing = mirrored ? Integer.MIN_VALUE : 0;
								changeState(11);
							}
							return;
						}
						if (chargeKind == 19)
						{
							animTick = 1;
							setMark(posX, posY, 4);
							if (expired())
							{
								setAnim(4, true);
								facing = mirrored ? Integer.MIN_VALUE : 0;
								setLife(35);
								triggerScreenAttack(4);
								// 召唤8个minion
								for (int i = 0; i < 8; i++)
								{
									Enemy minion;
									// A null result skips that minion. Each minion is parked at
									// 0,0 and repositions itself when its minionTick reaches 3 + 3
									// * minionIndex.
									if ((minion = (Enemy) level.spawnActorAt(21, -1)) != null)
									{
										minion.clearState();
										minion.minionIndex = i;
										minion.posX = 0;
										minion.posY = 0;
										minion.facing = facing;
										minion.owner = this;
										minion.isMinion = true;
										minion.actionMode = 3;
										minion.minionTick = 0;
									}
								}
								changeState(19);
							}
							return;
						}
						// Any other chargeKind (1 from startCharge): mark 2, then animation 10
						// until its frame 2 starts the slam of state 16 with a cooldown of 60.
						setMark(posX, posY, 2);
	
						if (expired())
						{
							setAnim(10, true);
							if (animTick == 2)
							{
								setLife(60);
								triggerScreenAttack(2);
								changeState(16);
							}
						}
						return;
					case 19:
						// Waits for attackReady while holding frame 1, then ends with a burst and
						// state 1, like the slam.
						if (attackReady)
						{
							animTick = 1;
							if (expired())
							{
								attackReady = false;
								burstTimer = 30;
								delayTimer = 0;
								break;
							}
						}
						return;
					case 20:
						dashAttackReturn();
						return;
					case 21:
						// Dazed after a dash hits a wall (dashAttack gives cooldown 20), then the
						// return dash of state 20.
						animTick = 1;
						if (expired())
						{
							setAnim(2, false);
							changeState(20);
						}
						return;
					case 22:
						// After the volley: burst 30, armour cleared, back to state 12.
						if (expired())
						{
							setAnim(1, false);
							burstTimer = 30;
							setLife(30);
							delayTimer = 0;
							changeState(12);
						}
						return;
					case 23:
						// Holds frame 7 in the air until tileType becomes 1.
						animTick = 7;
						if (tileType == 1)
						{
							nextVelX = 0;
							if (!isNearY())
							{
								setLife(16);
								changeState(12);
								return;
							}
							break;
						}
						return;
					default:
						return;
				}
				
				// Cases that break out of the switch (3, 12 when level, 15, 16, 19, 23) all go
				// back to chasing.
				changeState(1);
				break;
			}
			case 21:
				// Minions ignore state. They hit the hero on animTick 1-3 with reaction 6, stay
				// parked until their turn, and then cross the screen.
				if (isMinion)
				{
					if (hitsBox(Actor.hero, 1) && (animTick == 2 || animTick == 3 || animTick == 1))
					{
						Actor.hero.handleCollision(getAttackPower(), 0, this, 0, 6, false, -1);
						spawnHitSparks();
					}
	
					if (animTick == 1)
					{
						GameScene.shake(1, 2);
					}
					
					// 按序号依次从屏幕两侧冲出
					if (minionTick == 3 + minionIndex * 3)
					{
						// Minion 0 enters at minionTick 3 and minion 7 at 24. Depending on facing
						// it starts 30 units left of the camera or 270 units right of it, at the
						// boss's height.
						RandomUtil random = new RandomUtil();
						
						if (facing == 0)
						{
							setFrame(2);
							posX = -30720 + level.cameraX;
						}
						else
						{
							setFrame(-2147483646);
							posX = 276480 + level.cameraX;
						}
						
						posY = owner.posY;
						// + binds before <<, so the speed is (r + 20) << 10; with r from
						// nextBounded(15) that is 20-34 units per update.
						nextVelX = (facing == 0) ? random.nextBounded(15) + 20 << 10 : -(random.nextBounded(15) + 20) << 10;
						
					}
					
					minionTick++;
					
					// After entry, a speed of zero is replaced by 30 units per update in the
					// facing direction.
					if (minionTick > 3 + minionIndex * 3)
					{
						if (nextVelX == 0)
						{
							nextVelX = (facing == 0) ? 30720 : -30720;
						}
					}
					
					// Touching a wall on either side frees the minion's slot.
					if (collideLeft() || collideRight())
					{
						releaseSlot();
					}
						
					break;
				}
				switch (state)
				{
					case 0:
					case 4:
						patrol(120, 60);
						break;
					case 1:
					{
						setAnim(1, false);

						walk((4 + RandomUtil.nextStaticBounded(2)) << 10);

						if (isNearY())
						{
							expired();

							// An attack needs 40-100 units, a level hero, an expired cooldown, a
							// 5-in-10 roll and 70 units of clear path. A second roll then decides:
							// below 3 with health under 30% charges, below 3 otherwise swings
							// (state 17), and the rest use state 2 within 75 units.
							if (isNearX(100 << 10) && !isNearX(40 << 10) && isNearY() && getLife() < 0
									&& random.nextBounded(10) < 5
									&& isPathClear(Actor.hero.posX < posX ? posX - (70 << 10) : posX + (70 << 10), posY))
							{
								int rand = random.nextBounded(10);
								if (rand < 3 && health < maxHealth * 3 / 10)
								{
									nextVelX = 0;
									setAnim(8, true);
									setLife(30);
									delayTimer = 35;
									chargeKind = 1;
									changeState(18);
									break;
								}
								else if (rand < 3)
								{
									nextVelX = 0;
									setAnim(6, true);
									setLife(30);
									changeState(17);
									break;
								}
								else if (isNearX(75 << 10))
								{
									nextVelX = 0;
									setLife(10);
									changeState(2);
									break;
								}
								break;
							}
							else if (!isNearX(110 << 10))
							{
								mirrored = Actor.hero.posX < posX;
								break;
							}
						}
						else
						{
							changeState(4);
						}
						break;
					}
	
					case 2:
						// setLife runs on every update in state 2, so the cooldown starts fresh at
						// 13-16 when the swing ends.
						attackUntilDone();
						setLife(random.nextBounded(4) + 13);
						break;
					case 3:
					{
						knockBack(getKnockbackSpeed() + 5, 45);
						break;
					}
					case 10:
						dashAttack();
						break;
					case 16:
						// Same slam as type 20 but with reaction 7, and it always dashes when the
						// time runs out.
						if (attackReady)
						{
							if (animTick == 9)
							{
								GameScene.shake(10, 2);
								if (isNearY())
								{
									if (!Actor.hero.isLocked())
									{
										Actor.hero.handleCollision(getAttackPower(), 0, this, 0, 7, false, -1);
									}
								}
	
							}
	
							if (expired())
							{
								GameScene.shake(5, 1);
								attackReady = false;
								changeState(10);
								dash();
							}
						}
						break;
					case 17:
						if (animTick == 2)
						{
							GameScene.shake(2, 2);
						}
	
						if (expired())
						{
							GameScene.shake(5, 1);
							changeState(10);
							dash();
						}
						break;
					case 18:
						setMark(posX, posY, 2);
						if (expired())
						{
							setAnim(9, true);
							if (animTick == 2)
							{
								setLife(60);
								triggerScreenAttack(2);
								changeState(16);
								break;
							}
						}
						break;
					case 20:
						dashAttackReturn();
						break;
					case 21:
						animTick = 1;
						if (expired())
						{
							setAnim(2, false);
							changeState(20);
							break;
						}
						break;
					default:
						break;
				}
				break;
			case 22:
			case 23:
				switch (state)
				{
					case 1:
					{
						walk((3 + RandomUtil.nextStaticBounded(2)) << 10);
						setAnim(1, false);
						if (isNearY())
						{
							expired();
							// Swings within 75 units after the cooldown; turns toward the hero
							// only beyond 90 units.
							if (getLife() < 0 && isNearX(75 << 10))
							{
								nextVelX = 0;
								changeState(2);
							}
							else if (!isNearX(90 << 10))
							{
								mirrored = Actor.hero.posX < posX;
							}
						}
						else
						{
							changeState(4);
						}
						break;
					}
					case 4:
					case 0:
						patrol(120, 60);
						break;
					case 2:
					{
						tryHitPlayer(false);
						// Shakes on the heavy impact frame: 14 for type 23, 10 for type 22.
						if ((type == 23 && animTick == 14) ||
								(type == 22 && animTick == 10))
						{
							GameScene.shake(5, 2);
						}
						if (isAnimDone())
						{
							setLife(16);
							changeState(1);
						}
						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 1, 40);
						break;
					}
				}
				break;
			case 24:
				switch (state)
				{
					case 4:
					case 0:
					{
						patrol(120, 60);
						break;
					}
					case 1:
					{
						setAnim(1, false);
						walk((3 + RandomUtil.nextStaticBounded(2)) << 10);
						if (isNearY())
						{
							expired();
							// From 60-75 units: 7 in 10 swing, the others guard in state 14.
							if (isNearX(75 << 10) && !isNearX(60 << 10) && getLife() < 0)
							{
								if (random.nextBounded(10) < 7)
								{
									nextVelX = 0;
									changeState(2);
								}
								else
								{
									summonTimer = 30;
									nextVelX = 0;
									changeState(14);
								}
							}
							else if (isNearX(90 << 10) &&
									Actor.hero.command > 12 &&
									Actor.hero.command < 23 &&
									getLife() < 0)
							{
								// Within 90 units, a hero command value of 13-22 triggers a guard
								// on 3 in 10.
								if (random.nextBounded(10) < 3)
								{
									summonTimer = 30;
									nextVelX = 0;
									changeState(14);
								}
							}
							else if (!isNearX(100 << 10))
							{
								mirrored = Actor.hero.posX < posX;
							}
						}
						else
						{
							changeState(4);
						}
						break;
					}
					case 2:
						tryHitPlayer(false);
						if (animTick == 8)
						{
							GameScene.shake(5, 2);
						}
						if (isAnimDone())
						{
							setLife(16);
							changeState(1);
						}
						break;
					case 3:
						knockBack(getKnockbackSpeed() + 1, 40);
						break;
					// summonTimer drops both here and in update's prologue, so 30 lasts 16
					// updates. Meanwhile handleCollision ignores hits and only shows a spark.
					case 14:
						if (--summonTimer < 0)
						{
							changeState(1);
							setLife(20);
						}
						break;
				}
				break;
			case 26:
			{
				if (isMinion)
				{
					switch (subState)
					{
						case 0:
						{
							// Substate 0: on landing it snaps onto the hero and shows frame 2,
							// keeping facing's top bits, with cooldown 18.
							if (isOnGround())
							{
								nextVelX = 0;
								verticalSpeed = 0;
								posX = Actor.hero.posX;
								posY = Actor.hero.posY;
								setFrame(2 | (facing & 0xf0000000));
								subState++;
								setLife(18);
							}
							break;
						}
						case 1:
						{
							if (isAnimDone())
							{
								// Holds the last frame of the current animation once it finishes.
								animTick = sheet.frameCounts[frameIndex] - 1;
							}
							if (expired())
							{
								// The damage comes from the player's attack stat.
								spawnEffect(38, Actor.hero.attack, 0, Actor.hero.posX, Actor.hero.posY, 55, 14, false);
								GameScene.shake(10, 2);
								subState++;
							}
							break;
						}
						case 2:
						{
							if (isAnimDone())
							{
								animTick = sheet.frameCounts[frameIndex] - 1;
							}
							
							// extra counts down from the value spawnByType stored; at zero
							// the minion turns and retraces its saved velocity.
							if (--extra <= 0)
							{
								if (facing == Integer.MIN_VALUE)
								{
									facing = 0;
								}
								else
								{
									facing = Integer.MIN_VALUE;
								}
								
								setFrame(5 | (facing & 0xf0000000));
								nextVelX = -savedVelX;
								verticalSpeed = -savedVelY;
								// Five updates of flight back before substate 3 removes it.
								setLife(5);
								subState++;
							}
							
							break;
						}
						case 3:
						{
							if (expired())
							{
								// isMinion is cleared before the actor is removed.
								isMinion = false;
								level.removeActor(slot);
							}
							break;
						}
					}
				}
				else
				{
					if (talkable)
					{
						updateTalk();
						return;
					}

					switch (state)
					{
						case 0:
						case 4:
						{
							// Patrols within 100 units of home.
							patrol(120, 100);
							break;
						}
						case 1:
						{
							// Uses setWalkSpeed without checkWall, so walls only turn it through
							// checkCollision's collideLeft and collideRight.
							setWalkSpeed(10240);
							setAnim(1, false);
							if (isNearY())
							{
								expired();
								if (getLife() < 0 && isNearX(80 << 10) && !isNearX(30 << 10))
								{
									nextVelX = 0;
									// Within 30-80 units after the cooldown: draws 0-2 start the
									// ranged volley, 3-6 leap if 60 units ahead are clear, and the
									// rest swing within 50 units.
									int rand = random.nextBounded(10);
									if (rand < 3)
									{
										nextVelX = 0;
										setLife(20);
										setAnim(0, true);
		
										RandomUtil r = new RandomUtil();

										if (r.nextBounded(10) < 5)
										{
											if (!mirrored)
											{
												// The pair is drawn at screen x 25 and 14 when
												// facing right, or 215 and 227 when facing left. It
												// sits 20 units (kind 0) or 60 units (kind 1) above
												// the feet.
												startEffect(30, 25, 14, (posY >> 10) - 20,
														32);
											}
											else
											{
												startEffect(30, 215, 227, (posY >> 10) - 20,
														33);
											}
											attackKind = 0;
										}
										else
										{
											if (!mirrored)
											{
												startEffect(30, 25, 14, (posY >> 10) - 60,
														32);
											}
											else
											{
												startEffect(30, 215, 227, (posY >> 10) - 60,
														33);
											}
											attackKind = 1;
										}
										changeState(18);
										break;
									}
									else if (rand < 7 &&
											isPathClear(Actor.hero.posX < posX ? posX - (60 << 10) : posX + (60 << 10), posY))
									{
										changeState(9);
										verticalSpeed = -12800;
										gravity = 4096;
										setWalkSpeed(10240);
										break;
									}
									else if (isNearX(50 << 10))
									{
										changeState(2);
										break;
									}
								}
								else if (!isNearX(90 << 10))
								{
									mirrored = Actor.hero.posX < posX;
								}
							}
							break;
						}
						case 2:
						{
							tryHitPlayer(false);
							if (isAnimDone())
							{
								setLife(12);
								if (random.nextBounded(10) < 2)
								{
									changeState(9);
								}
								else
								{
									changeState(1);
								}
							}
							break;
						}
						case 3:
							// Armour from damageAccum (delayTimer) cancels the knockback.
							if (delayTimer > 0)
							{
								changeState(1);
							}
							else
							{
								knockBack(getKnockbackSpeed(), 45);
							}
							attackReady = false;
							break;
						case 6:
							// Recovery pose until the cooldown of 35 set by state 11 ends.
							setAnim(3, false);
							if (expired())
							{
								setLife(12);
								changeState(1);
							}
							break;
						case 9:
							// Mid-leap, within 50 units after the cooldown, it swings. On landing
							// it leaps again on a 3-in-10 roll if 40 units ahead are clear.
							if (expired() && isNearX(50 << 10))
							{
								nextVelX = 0;
								changeState(2);
							}

							if (verticalSpeed == 0 && isOnGround())
							{
								if (isPathClear(Actor.hero.posX < posX ? posX - (40 << 10) : posX + (40 << 10), posY)
										&& random.nextBounded(10) < 3)
								{
									mirrored = Actor.hero.posX < posX;
									setAnim(5, false);
									setWalkSpeed(10240);
									verticalSpeed = -17066;
									gravity = 5461;
								}
								else
								{
									changeState(1);
								}
							}
							break;
						case 11:
						{
							if (attackReady)
							{
								expired();
								facing = (mirrored) ? Integer.MIN_VALUE : 0;

								// Fires on animTick 9 or when getLife() returns 2 (from the 20 set
								// in state 18). It finishes on animTick 11 or at 0.
								if (animTick == 9 || getLife() == 2)
								{
									GameScene.flash(10, 0xffffff);
									
									if (attackKind == 0)
									{
										spawnEffect(48, getAttackPower(), 0, Actor.hero.posX, Actor.hero.posY, 55, 7, false);
									}
									else
									{
										spawnEffect(53, getAttackPower(), 0, Actor.hero.posX, Actor.hero.posY, 55, 7, false);
									}
									
									break;
								}
								else if (animTick == 11 || getLife() == 0)
								{
									setLife(35);
									attackReady = false;
									changeState(6);
									break;
								}
							}
							break;
						}
						case 18:
						{
							// Mark and screen-attack kinds follow attackKind: 1 for kind 0, 0 for
							// kind 1.
							if (attackKind == 0)
							{
								setMark(posX, posY, 1);
							}
							else
							{
								setMark(posX, posY, 0);
							}
							if (expired())
							{
								setLife(20);
								
								if (attackKind == 0)
								{
									triggerScreenAttack(1);
								}
								else
								{
									triggerScreenAttack(0);
								}
								
								changeState(11);
							}
							break;
						}
					}
				}

				break;
			}
			case 27:
			{
				switch (state)
				{
					case 1:
					{
						walk(8192);
						setAnim(1, false);
						
						if (isNearY())
						{
							expired();
							// From 55-80 units, 4 in 10 go ranged (state 11, cooldown 15); from
							// 30-55 units it swings.
							if (isNearX(80 << 10) && !isNearX(55 << 10) && getLife() <= 0
									&& random.nextBounded(10) < 4)
							{
								nextVelX = 0;
								setLife(15);
								changeState(11);
								break;
							}
							else if (isNearX(55 << 10) && !isNearX(30 << 10) && getLife() <= 0)
							{
								nextVelX = 0;
								changeState(2);
							}
							else if (!isNearX(90 << 10))
							{
								mirrored = Actor.hero.posX < posX;
							}
						}
						else
						{
							changeState(4);
							break;
						}
						break;
					}
					case 4:
					case 0:
					{
						patrol(120, 40);
						break;
					}
					case 2:
					{
						attackUntilDone();
						setLife(16);
						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 8, 45);
						break;
					}
					case 11:
					{
						facing = (mirrored) ? Integer.MIN_VALUE : 0;
						expired();
						// Fires on animTick 11 or when getLife() returns 3. It finishes on
						// animTick 13 or an expired cooldown, then sets cooldown 25.
						if (animTick == 11 || getLife() == 3)
						{
							spawnEffect(51, getAttackPower(), 0, Actor.hero.posX, Actor.hero.posY, 55, 7, false);
						}
						else if (animTick == 13 || getLife() <= 0)
						{
							setLife(25);
							setAnim(1, true);
							changeState(1);
						}
						break;
					}
				}
				break;
			}
			case 61:
			{
				switch (state)
				{
					case 0:
					case 4:
					{
						patrol(120, 40);
						// Each patrolling update has a 5-in-50 chance to start a hop (animation 7,
						// cooldown 35) that ends back in patrol.
						if ((new RandomUtil()).nextBounded(50) < 5)
						{
							nextVelX = 0;
							setAnim(7, false);
							setLife(35);
							afterHopState = 4;
							changeState(6);
							return;
						}
						break;
					}
					case 1:
						// + binds before <<, giving (r + 1) << 10, 1-3 units per update; no
						// checkWall runs here.
						setWalkSpeed(RandomUtil.nextStaticBounded(3) + 1 << 10);
						setAnim(3, false);
						if (isNearY())
						{
							expired();
							if (getLife() <= 0 && isNearX(70 << 10) && !isNearX(30 << 10))
							{
								nextVelX = 0;
								changeState(2);
								return;
							}
							// Very close (under 30 units) it hops instead on 3 in 10, then returns
							// to the chase.
							if (getLife() <= 0 && isNearX(30 << 10) && random.nextBounded(10) < 3)
							{
								nextVelX = 0;
								setAnim(7, false);
								afterHopState = 1;
								changeState(6);
								return;
							}
							if (!isNearX(90 << 10))
							{
								mirrored = Actor.hero.posX < posX;
								return;
							}
							break;
						}
						changeState(4);
						return;
					case 2:
					{
						// Only animTick 6 of the swing damages here, not the attackFrames61 table.
						if (hitsBox(Actor.hero, 1) && animTick == 6 && !Actor.hero.isLocked())
						{
							Actor.hero.handleCollision(getAttackPower(), 0, this, 0, -1, false, -1);
							spawnHitSparks();
						}
						if (isAnimDone())
						{
							setLife(20);
							changeState(1);
							return;
						}
						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 10, 45);
						if (animTimer <= 0)
						{
							changeState(1);
						}
						break;
					}
					case 6:
						// Hop sequence: 6 ends animation 7, 24 lies in wait, 14 strikes if the
						// hero comes within 50 units, 7 resurfaces, then afterHopState is
						// restored.
						if (isAnimDone())
						{
							setAnim(0, false);
							changeState(24);
							return;
						}
						break;
					case 7:
						if (isAnimDone())
						{
							if (afterHopState == 4)
							{
								changeState(4);
								return;
							}
							changeState(1);
							return;
						}
						break;
					case 14:
						tryHitPlayer(true);
						if (expired())
						{
							setAnim(1, false);
							changeState(7);
							return;
						}
						break;
					case 24:
						// A struck hero gets reaction 6. If nothing is struck before the cooldown
						// ends, it resurfaces.
						if (isNearX(50 << 10) && isNearY())
						{
							tryHitPlayer(true);
							setLife(20);
							changeState(14);
							return;
						}
						if (expired())
						{
							setAnim(1, false);
							changeState(7);
							return;
						}
						break;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 判断Y方向是否接近.
	 */
	private boolean isNearY()
	{
		// Compares whole units, because >> binds before <: a vertical gap of 19 units counts as
		// level, 20 does not.
		if (Math.abs(Actor.hero.posY - posY) >> 10 < 20)
		{
			return true;
		}
		return  false;
	}
	
	/**
	 * 判断X方面是否接近.
	 * @param distance 要判断的距离
	 */
	private boolean isNearX(int distance)
	{
		// distance is in fixed point, so callers pass units << 10.
		if (Math.abs(Actor.hero.posX - posX) < distance)
		{
			return true;
		}
		return  false;
	}
	
	/**
	 * 生成速度
	 * @param speed 速度
	 */
	private void setWalkSpeed(int speed)
	{
		// Slowed enemies move at 40%: mirrored 4096 becomes -8192 / 5 = -1638, truncated toward
		// zero.
		nextVelX = mirrored ? -speed : speed;
		if (slowed)
		{
			nextVelX = (nextVelX << 1) / 5;
		}
	}
	
	/**
	 * Sets the speed first so that checkWall can turn the enemy at a solid tile before
	 * updateMotion moves it.
	 */
	private void walk(int speed)
	{
		setWalkSpeed(speed);
		checkWall();
	}
	
	/**
	 * 生成 setWalkSpeed()和checkWall() 匀速一体
	 */
	private void dash()
	{
		// 10240 is 10 units per update, still subject to slowed.
		setWalkSpeed(10240);
		checkWall();
	}
	
	private void attackUntilDone()
	{
		// When the animation finishes it drops to state 0, and patrol takes over from there.
		tryHitPlayer(false);

		//硬直结束
		if (isAnimDone())
		{
			changeState(0);
		}
	}

	/** 冲撞直到撞墙 */
	private void dashAttack()
	{
		// At most five hits per dash; later contacts are ignored until hitCount is reset at a wall
		// or screen edge.
		if (hitsBox(Actor.hero, 1) && isAttackFrame() && hitCount < 5)
		{
			hitCount++;

			// Reaction 6 for the type 20 boss, 7 for the others.
			if (type == 20)
			{
				Actor.hero.handleCollision(getAttackPower(), 0, this, 0, 6, false, -1);
			}
			else
			{
				Actor.hero.handleCollision(getAttackPower(), 0, this, 0, 7, false, -1);
			}

			spawnHitSparks();
		}

		if (animTick == 1)
		{
			GameScene.shake(1, 2);
		}

		dash();

		// collideLeft and collideRight test velX from the last updateMotion. On a wall the enemy
		// faces away and rests in state 21 for cooldown 20, then runs dashAttackReturn.
		if (collideLeft())
		{
			mirrored = false;
			hitCount = 0;
			changeState(21);
			nextVelX=0;
			setLife(20);
			GameScene.shake(10, 3);
		}

		if (collideRight())
		{
			mirrored = true;
			hitCount = 0;
			changeState(21);
			nextVelX=0;
			setLife(20);
			GameScene.shake(10, 3);
		}
	}
	
	/** 冲撞, 撞墙后回到巡逻 */
	private void dashAttackReturn()
	{
		if (hitsBox(Actor.hero, 1) && isAttackFrame() && hitCount < 5)
		{
			hitCount++;

			Actor.hero.handleCollision(getAttackPower(), 0, this, 0, 6, false, -1);
			spawnHitSparks();
		}

		if (animTick == 1)
		{
			GameScene.shake(1, 2);
		}

		dash();

		// Stops only at a wall in the direction of travel, so the wall the dash just left does not
		// end the return.
		if (collideLeft() && nextVelX <= 0)
		{
			burstTimer = 30;
			changeState(1);
			GameScene.shake(10, 3);
			mirrored = false;
			delayTimer = 0;
			hitCount = 0;
		}

		if (collideRight() && nextVelX >= 0)
		{
			hitCount = 0;
			burstTimer = 30;
			changeState(1);
			GameScene.shake(10, 3);
			mirrored = true;
			delayTimer = 0;
		}
	}
	
	private void patrol(int duration, int range)
	{
		// Forces state 4 on every call and walks at 3-4 units. It switches to the chase when the
		// hero is level and within 120 units.
		changeState(4);
		walk((3 + RandomUtil.nextStaticBounded(2)) << 10);
		if (isNearY())
		{
			if (isNearX(120 << 10))
			{
				changeState(1);
			}
		}

		// 离出生点太远时转身
		if ((Math.abs(posX - homeX) < range << 10) == false)
		{
			// With range 60 it turns once |posX - homeX| reaches 61440; it then faces homeX.
			mirrored = homeX < posX;
		}
	}
	
	/**
	 * 设置攻击状态.
	 * @param newState
	 */
	private void setState(int newState)
	{
		if(state != newState)
		{
			state = newState;
		}
		// subState resets even when the state is unchanged.
		subState = 0;
	}
	
	/**
	 * 设置状态.
	 * @param newState
	 */
	private void changeState(int newState)
	{
		// Picks the entry animation per state and type. States or types not listed keep the
		// current animation; for example, changeState(24) leaves type 61 on animation 0.
		setState(newState);
		switch (newState)
		{
			case 0:
			{
				setAnim(0, false);
				break;
			}
			case 1:
			{
				switch (type)
				{
					case 1:
					case 2:
					case 3:
						setAnim(5, false);
						break;
					case 20:
					case 27:
						setAnim(1, false);
						break;
					case 61:
						setAnim(3, false);
						break;
					case 7:
					case 8:
					case 15:
					case 16:
						setAnim(0, false);
						break;
					default:
						setAnim(1, true);
						break;
				}
				break;
			}
			case 2:
			{
				switch (type)
				{
					case 10:
					case 22:
					case 23:
					case 24:
					case 26:
					case 27:
						setAnim(2, true);
						break;
					case 7:
					case 8:
						setAnim(0, false);
						break;
					case 19:
						setAnim(1, true);
						break;
					case 20:
						setAnim(7, true);
						break;
					case 11:
						setAnim(3, true);
						break;
					case 61:
					case 21:
						setAnim(4, true);
						break;
					default:
						break;
				}
				break;
			}
			case 3:
				playHurtAnim();
				break;
			case 4:
			{
				switch (type)
				{
					case 1:
					case 2:
					case 3:
						setAnim(5, false);
						break;
					case 7:
					case 8:
					case 15:
					case 16:
						setAnim(0, false);
						break;
					case 61:
						setAnim(3, false);
						break;
					default:
						setAnim(1, false);
						break;
				}
				break;
			}
			case 6:
			{
				switch (type)
				{
					case 1:
					case 2:
					case 3:
						setAnim(4, true);
						break;
					default:
						break;
				}
				break;
			}
			case 9:
			case 15:
			{
				switch (type)
				{
					case 1:
					case 2:
					case 3:
						setAnim(2, false);
						break;
					case 26:
						setAnim(5, true);
						break;
					case 19:
						setAnim(1, true);
						break;
					case 7:
					case 8:
						setAnim(0, true);
						break;
					case 20:
					case 21:
						setAnim(3, true);
						break;
					default:
						break;
				}
				break;
			}
			case 10:
			{
				switch (type)
				{
					case 7:
					case 8:
						setAnim(0, true);
						break;
					case 20:
					case 21:
						setAnim(2, false);
						break;
					default:
						break;
				}
				break;
			}
			case 11:
			{
				switch (type)
				{
					case 10:
						setAnim(2, true);
						break;
					case 26:
					case 27:
						setAnim(3, false);
						break;
					case 20:
					case 21:
						setAnim(4, false);
						break;
					default:
						break;
				}
				break;
			}
			case 14:
			{
				switch (type)
				{
					case 61:
						setAnim(6, true);
						break;
					case 15:
					case 16:
						setAnim(1, false);
						break;
					default:
						setAnim(3, true);
						break;
				}
				break;
			}
		}
	}
	
	/**
	 * 播放受伤动画.
	 */
	private void playHurtAnim()
	{
		// Hurt-pose animation per type; unlisted types keep their animation.
		switch (type)
		{
			case 1:
			case 2:
			case 3:
			case 16:
			case 15:
				setAnim(3, false);
				break;
			case 7:
			case 8:
				setAnim(1, false);
				break;
			case 19:
				setAnim(2, false);
				break;
			case 20:
			case 21:
			case 24:
			case 61:
				setAnim(5, false);
				break;
			case 10:
			case 11:
			case 22:
			case 23:
			case 26:
			case 27:
				setAnim(4, false);
				break;
			default:
				break;
		}

	}
	
	/**
	 * Minions skip wall turns, landing and destruction. justLaunched skips landing for one tick so
	 * an upward-launched enemy is not zeroed on the ground. Contact 5 destroys the enemy.
	 */
	public final void checkCollision()
	{
		if (isMinion)
		{
			return;
		}
		if (collideLeft())
		{
			mirrored = false;
		}

		if (collideRight())
		{
			mirrored = true;
		}
		if (justLaunched)
		{
			justLaunched = false;
		}
		else
		{
			if (isOnGround())
			{
				gravity = 0;
				verticalSpeed = 0;
			}
		}
		if(tileType == 5)
		{
			releaseSlot();
		}
	}
	
	public final void updateMotion()
	{
		// Order matters. The velocities used this update are copied before gravity is added, so a
		// jump's first step uses the full launch speed. checkCollision then trims velX before the
		// position is integrated.
		advanceAnim();
		velX = nextVelX;
		velY = verticalSpeed;
		verticalSpeed += gravity;

		checkCollision();

		// While the level is locked to an area, non-minions are kept between level.targetX and
		// targetX + viewWidth; viewWidth defaults to 240 units when it is 0.
		if (visible && level.isTargetLocked() && !isMinion)
		{
			if (level.viewWidth == 0)
			{
				level.viewWidth = 240 << 10;
			}
			// 不让敌人走出锁定的画面
			if ((posX + (hitLeft << 10) <= level.targetX && nextVelX < 0))
			{
				// A dash (state 10) meeting the locked edge is treated like a wall and leads to
				// the state 21 daze for 20. A return dash (state 20) ends in the chase.
				if (state == 10)
				{
					hitCount = 0;
					changeState(21);
					setLife(20);
					GameScene.shake(10, 3);
				}
				else if (state == 20)
				{
					hitCount = 0;
					changeState(1);
					GameScene.shake(10, 3);
				}
				else
				{
					changeState(1);
				}

				// velX is zeroed as well, so no movement is applied this update.
				velX = 0;
				nextVelX = 0;
				mirrored = false;
			}
			else if ((posX + (hitRight << 10) > level.targetX + level.viewWidth && nextVelX > 0))
			{
				if (state == 10)
				{
					hitCount = 0;
					changeState(21);
					setLife(20);
					GameScene.shake(10, 3);
				}
				else
				{
					if (state == 20)
					{
						hitCount = 0;
						GameScene.shake(10, 3);
					}
					changeState(1);
				}
				velX = 0;
				nextVelX = 0;
				mirrored = true;
			}
		}

		posX += velX;
		posY += velY;
	}
	
	/**
	 * Turns the enemy around when the tile it is about to step into is solid (tile 0, 3, 5 or 6).
	 * startX always equals endX, so only one column is tested. A zero vx skips the test.
	 */
	private void checkWall()
	{
		int startX = 0;
		// Probes the row the enemy reaches after verticalSpeed, in the single column just beyond
		// its leading hitbox edge.
		int probeY = posY + verticalSpeed >> 10;
		int endX = 0;
		int tileWidth = tileMap.getTileWidth();
		if (nextVelX < 0)
		{
			startX = (posX + nextVelX >> 10) + hitLeft;
			endX = (posX + nextVelX >> 10) + hitLeft;
		}
		else if(nextVelX > 0)
		{
			startX = (posX + nextVelX >> 10) + hitRight;
			endX = (posX + nextVelX >> 10) + hitRight;
		}
		else
		{
			return;
		}
		for (int x = startX; x <= endX; x += tileWidth)
		{
			int tile = tileMap.getTileAt(x, probeY);
			if (tile == 0 || tile == 5 || tile == 6 || tile == 3)
			{
				// During knockback a wall only stops the push.
				if (state == 3)
				{
					nextVelX = 0;
				}
				else
				{
					// Turning also puts most states into the chase; patrol (4) and type 20's state
					// 12 keep their state.
					mirrored = !mirrored; //变向
					
					switch (state)
					{
						default:
							if (state != 12 && state != 4)
							{
								changeState(1);
							}
							break;
						case 12:
						case 4:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Same probe as checkWall, but at a point px chosen by the caller and without turning. The
	 * hitbox edge follows the sign of the current nextVelX; callers pass posX plus or minus a
	 * distance toward the hero.
	 */
	private boolean isPathClear(int px, int py)
	{
		int startX = 0;
		int endX = 0;
		int probeY = py >> 10;
		int tileWidth = tileMap.getTileWidth();
		if (nextVelX < 0)
		{
			startX = (px + nextVelX >> 10) + hitLeft;
			endX = (px + nextVelX >> 10) + hitLeft;
		}
		else if (nextVelX > 0)
		{
			startX = (px + nextVelX >> 10) + hitRight;
			endX = (px + nextVelX >> 10) + hitRight;
		}
		for (int x = startX; x <= endX; x += tileWidth)
		{
			int tile = tileMap.getTileAt(x, probeY);
			if (tile == 0 || tile == 5 || tile == 6 || tile == 3)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Applies a hit unless the enemy is ignoring damage: while timer is positive, as a minion, in
	 * state 24, as a character to talk to (talkable), or for types 15/16 showing anim 4. Type 24
	 * still shows a spark when the hit is ignored. Damage is computed, optionally turned into
	 * healing, then either a reaction or the death sequence runs.
	 */
	public final void handleCollision(int damage, int effectScale, Actor attacker, int hitType,
			int forceReaction, boolean unCrushing, int element)
	{
		if (summonTimer > 0 || isMinion || state == 24 || talkable || ((type == 15 || type == 16) && frameIndex == 4))
		{
			if (type == 24)
			{
				spawnPooled(mirrored ? -2147483628 : 20, 59, posX + (random.nextIntMod(10) << 10),
						posY - ((40 + random.nextIntMod(10)) << 10));
			}
			return;
		}

		// Hits during a burst pass 30 to the hero's startShake instead of 0.
		if (burstTimer > 0)
		{
			Actor.hero.startShake(30);
		}
		else
		{
			Actor.hero.startShake(0);
		}

		// onAttackHit receives the damage before any armour reduction below.
		lastDamage = calcDamage(damage, attacker, hitType, unCrushing, element);

		onAttackHit(lastDamage, attacker, hitType, element, forceReaction);

		// Effect scale is at least 1; zero or negative effectScale values are raised to 1 before
		// being stored in scale.
		if(effectScale < 1)
		{
			effectScale = 1;
		}

		scale = effectScale;

		// Absorbed hits heal, capped at maxHealth; platform types heal by 0.
		if (isAbsorbed(attacker, hitType, element))
		{
			if (isPlatformType())
			{
				lastDamage = 0;
			}

			health += lastDamage;
			if (health > maxHealth)
			{
				health = maxHealth;
			}
		}
		else
		{
			if (delayTimer > 0)
			{
				// Armour gives 60% damage and effect scale with integer truncation: 25 becomes 15,
				// and scale 3 becomes 1.
				lastDamage = lastDamage * 60 / 100;
				scale = scale * 60 / 100;
			}
			else
			{
				damageAccum += lastDamage;

				// Type 26 gets 50 updates of armour and blinking once accumulated damage exceeds
				// 20% of maxHealth; with maxHealth 500 that means more than 100.
				if (type == 26 && damageAccum > (maxHealth << 1) / 10)
				{
					blinkCounter = 50;
					delayTimer = 50;
					damageAccum = 0;
				}
			}

			health -= lastDamage;
		}
		hitEffectType = getHitResult(attacker, hitType, element);

		if (type == -2)
		{
			if (typeClass==0)
			{
				level.addEffect(posX, posY + 15 * 1024, scale, hitEffectType,
						mirrored ? 0 : 1);
			}
			else
			{
				level.addEffect(posX, posY, scale, hitEffectType,
						mirrored ? 0 : 1);
			}

		}
		else
		{
			showHitEffect();
		}

		if (health > 0)
		{
			// tryCounter may set counterStance. The reaction then becomes the hero's
			// weaponElement, unless -2 was passed.
			tryCounter(attacker, hitType, element, forceReaction);

			if (counterStance && forceReaction != -2)
			{
				GameScene.shake(8, 2);
				forceReaction = Actor.hero.weaponElement;
			}

			if (getHitResult(attacker, hitType, element) == 2)
			{
				//不中断
				acting = false;
			}
			else if (forceReaction >= 0 && acting == false && delayTimer <= 0 &&
					((forceReaction != 3 && forceReaction != 2) || random.nextBounded(100) <=
					Actor.hero.getCritRate()))
			{
				// A reaction starts only when none is running and there is no armour. Reactions 2
				// and 3 also need a draw from 0-99 at or below the hero's crit rate.
				actionStep = 0;
				acting = true;
				actionMode = forceReaction;
			}

			// Restarts the timeline that knockBack and showHitEffect read.
			animTimer = animLength;

			// Enemies that are busy attacking (states other than 0, 1 and 4, unless actionMode is
			// 1), armoured or pausing only get a spark. Armoured sparks sit 45-54 units up.
			if ((state != 1 && state != 0 && state != 4 && actionMode != 1) || delayTimer > 0 || pauseTimer > 0)
			{
				if (delayTimer > 0)
				{
					spawnPooled(mirrored ? -2147483628 : 20, 59, posX + (random.nextIntMod(10) << 10), posY - ((45 + random.nextIntMod(10)) << 10));
				}
				else
				{
					if (type == 26 && state != 6 && state != 11
							&& state != 18 && pauseTimer <= 0)
					{
						playHurtAnim();
					}

					spawnPooled(0, 59, posX + (random.nextIntMod(10) << 10), posY - ((30 + random.nextIntMod(10)) << 10));
				}
			}
			else
			{
				// Type 20 outside a burst flinches without knockback.
				if (type == 20 && burstTimer <= 0)
				{
					spawnPooled(0, 59, posX + (random.nextIntMod(10) << 10), posY - ((30 + random.nextIntMod(10)) << 10));
					playHurtAnim();
					return;
				}

				nextVelX = 0;
				if (typeClass == 0)
				{
					spawnPooled(0, 59, posX + (random.nextIntMod(10) << 10), posY - ((5 + random.nextIntMod(15)) << 10));
				}
				else
				{
					spawnPooled(0, 59, posX + (random.nextIntMod(10) << 10), posY - ((40 + random.nextIntMod(15)) << 10));
				}

				// 2 hits in 20 pause for 10 updates instead of knocking back; the rest enter state
				// 3.
				if (random.nextBounded(20) < 2)
				{
					pauseTimer = 10;
				}
				else
				{
					changeState(3);
				}
			}
		}
		else
		{
			// Death: typeClass 0 or 1 puts the effect 15 units up, larger classes 30. Then come
			// the score, popups, drops and a death effect by typeClass (3, 5, 6 or 4) before the
			// slot is removed.
			if (typeClass <= 1)
			{
				level.addEffect(posX, posY - 15 * 1024, effectScale,
					getHitResult(attacker, hitType, element), mirrored ? 0 : 1);
			}
			else
			{
				level.addEffect(posX, posY - 30 * 1024, effectScale,
					getHitResult(attacker, hitType, element), mirrored ? 0 : 1);
			}

			if (isPlatformType())
			{
				GameScene.alertTriggered = true;
			}

			Actor.hero.addScore(getScoreReward());
			if (isPlatformType())
			{
				spawnEffects();
			}

			spawnPointsPopup(getSkillPower(), posX, posY);
			spawnPickup(posX, posY, chooseSkill(0), rollTier());
			spawnBurst(posX, posY, rollReward(), false);
			int fxType = 3;
			switch (typeClass)
			{
				case 0:
					fxType = 3;
					break;
				case 1:
					fxType = 5;
					break;
				case 2:
					fxType = 6;
					break;
				default:
					fxType = 4;
			}
			spawnPooled(fxType, 50, posX, posY);
			addToInventory();
			level.removeActor(slot);
		}
	}
	
	public final void setActive(boolean active)
	{
		// Deactivation stops horizontal motion. Unless idleOnDeactivate is cleared, it also shows
		// animation 0; minions keep theirs.
		this.visible = active;

		if (!this.visible)
		{
			nextVelX = 0;

			if (idleOnDeactivate && !isMinion)
			{
				setAnim(0, false);
			}
		}
	}
	
	private void triggerScreenAttack(int kind)
	{
		// Raises the overlay flag and starts the level's flash of this kind from phase 0; callers
		// then move on to the attack state.
		GameScene.overlayFlag = true;
		level.startFlash(this, kind);
		level.flashPhase = 0;
	}

	private boolean isInFlyZone()
	{
		// Inside either zone with a 40-pixel margin at both ends, and below zoneTop. With
		// zone1Left 320 and zone1Right 640, posX must lie between 360 << 10 and 600 << 10.
		if ((posX >= ((zone1Left + 40) << 10) && posX <= ((zone1Right - 40) << 10)) 
		|| (posX >= ((zone2Left + 40) << 10) && posX <= ((zone2Right - 40) << 10))
		)
		{
			if( posY > zoneTop<<10)
			{
				return true;
			}
		}
		
		return false;
	}
	
	private void jumpUp()
	{
		// Rises for about 5 updates (38400 / 8192 ≈ 4.7) at 10 units per update sideways; the
		// speed is set after changeState.
		verticalSpeed=-38400;
		gravity = 8192;
		changeState(15);
		setWalkSpeed(10240);
	}
	
	private void startCharge()
	{
		// Armour (delayTimer 35) covers the charge, and chargeKind 1 sends state 18 to the slam.
		nextVelX = 0;
		setAnim(9, true);
		setLife(30);
		delayTimer = 35;
		chargeKind = 1;
		changeState(18);
	}
	
	private void startSummon()
	{
		// chargeKind 19 makes state 18 summon eight minions when the cooldown of 20 expires;
		// armour lasts 25.
		nextVelX = 0;
		setAnim(4, true);
		setLife(20);
		delayTimer = 25;
		chargeKind = 19;
		changeState(18);
	}
	
	public final void becomeMinion()
	{
		// The speeds saved here are the ones a type 26 minion later reverses.
		isMinion = true;

		// 设置子Enemy 的X轴 Y轴方向的瞬时速度.
		savedVelX = nextVelX;
		savedVelY = verticalSpeed;

		setFrame(5 | (facing & 0xf0000000));
	}
	
	private boolean isAttackFrame()
	{
		// Types 10, 11, 20-24 and 61 look up the row for the current animation; other types use
		// their row in attackFramesByType.
		switch (type)
		{
			case 10:
			case 11:
			{
				return matchesFrame(attackFrames10);
			}
			case 20:
			{
				return matchesFrame(attackFrames20);
			}
			case 21:
			{
				return matchesFrame(attackFrames21);
			}
			case 22:
			{
				return matchesFrame(attackFrames22);
			}
			case 23:
			{
				return matchesFrame(attackFrames23);
			}
			case 24:
			{
				return matchesFrame(attackFrames24);
			}
			case 61: 
			{
				return matchesFrame(attackFrames61);
			}
		}

		for (int i = 0; i < attackFramesByType[type].length; i++)
		{
			if (animTick == attackFramesByType[type][i])
			{
				return true;
			}
		}
		return false;
	}
	
	private boolean matchesFrame(int[][] framesByAnim)
	{
		// Each row belongs to one animation, selected by frameIndex.
		for (int i = 0; i < framesByAnim[frameIndex].length; i++)
		{
			if (animTick == framesByAnim[frameIndex][i])
			{
				return true;
			}
		}
		return false;
	}
	
	private void tryHitPlayer(boolean counter)
	{
		// counter picks reaction 6 for the hero; otherwise -1 is passed.
		if (hitsBox(Actor.hero, 1) && isAttackFrame())
		{
			if (!Actor.hero.isLocked())
			{
				if (counter)
				{
					Actor.hero.handleCollision(getAttackPower(), 0, this, 0, 6, false, -1);
				}
				else
				{
					Actor.hero.handleCollision(getAttackPower(), 0, this, 0, -1, false, -1);
				}

				spawnHitSparks();
			}
		}
	}
	
	private void spawnHitSparks()
	{
		// Two sparks 40 units above the hero's feet. The second sits 20 units ahead and gets the
		// sign bit when the hero's facing is Integer.MIN_VALUE.
		int x = Actor.hero.posX;
		int y = Actor.hero.posY - (40 << 10);
		spawnPooled(random.nextBounded(2), 59, x, y);
		x = Actor.hero.posX + (20 << 10);
		y = Actor.hero.posY - (40 << 10);
			spawnPooled(Actor.hero.facing == Integer.MIN_VALUE ? random.nextBounded(2) + 2 | 0x80000000 : random.nextBounded(2) + 2, 59, x, y);
	}
	
	private void showHitEffect()
	{
		// animTimer equals animLength - 1 only on the first update after a hit, because update
		// decrements it before calling this.
		if (animTimer == animLength - 1)
		{
			if (typeClass==0)
			{
				level.addEffect(posX, posY + 15 * 1024, scale,
						hitEffectType, mirrored ? 0 : 1);
			}
			else
			{
				level.addEffect(posX, posY, scale,
						hitEffectType, mirrored ? 0 : 1);
			}
				
		}
	}

	/**
	 * With animLength 7 and mainFrame 3: at 6 a half push away from the hero, at 5 a half push
	 * back, at 4 a stop, at 3 a full push away with checkWall, at 2 a stop, and at 0 a return to
	 * state 0. Speed 13 gives 6656, then 13312.
	 */
	private void knockBack(int speed, int range)
	{
		if (animTimer <= 0)
		{
			changeState(0);
		}

		mirrored = Actor.hero.posX < posX;

		if (animTimer == animLength - 1)
		{
			nextVelX = mirrored ? (speed << 10) / 2 : -(speed << 10) / 2;

			if (!stunned)
			{
				spawnPooled(mirrored ? -2147483646 : 2, 59, posX + (random.nextIntMod(10) << 10), posY - ((range + random.nextIntMod(15)) << 10));
			}
		}
		else if (animTimer == animLength - 2)
		{
			nextVelX = -nextVelX;
		}
		else if (animTimer == animLength - 3)
		{
			nextVelX = 0;
		}
		else if (animTimer == mainFrame)
		{
			nextVelX = mirrored ? speed << 10 : -(speed << 10);
			checkWall();
		}
		else if (animTimer == mainFrame - 1)
		{
			nextVelX = 0;
			checkWall();
		}
	}
	
	public final void updateStun()
	{
		// actionStep 0 starts the stun visuals, 1 waits out the 30 cooldown and spawns the end
		// effect, and 2 restores the state.
		nextVelX = 0;
		accelX = 0;
		stunned = true;
		
		switch (actionStep)
		{
			case 0:
			{
				boolean noEffectSlot = false;
				playHurtAnim();
				if (typeClass < 2)
				{
					// typeClass 0 and 1 use stun kinds 13 and 15; larger classes use 15.
					noEffectSlot = spawnStunEffect((typeClass << 1) + 13);
				}
				else
				{
					noEffectSlot = spawnStunEffect(15);
				}
				// If no sprite is available, the stun ends at once.
				if (noEffectSlot)
				{
					if (state != 12 && state != 4)
					{
						changeState(1);
					}
					acting = false;
					stunned = false;
					break;
				}
				else
				{
					setLife(30);
					if (!counterStance)
					{
						GameScene.flash(10, 0xffffff);
					}
					
					// Shake strength grows with weapon level: level 2 gives 3.
					GameScene.shake(10, Actor.hero.weaponLevel * 2 - 1);
					actionStep++;
					break;
				}
			}
			case 1:
			{
				if (expired())
				{
					// (typeClass << 1) + 14 gives 14 for class 0, 16 for class 1 and 18 for class
					// 2.
					spawnPooled((typeClass << 1) + 14, 59, posX, posY);
					actionStep++;
				}
				break;
			}
			case 2:
			{
				if (state != 12 && state != 4)
				{
					changeState(1);
				}
				stunned = false;
				acting = false;
				break;
			}
		}
	}
	
	/**
	 * @return <code>true</code> 无法生成特效时
	 */
	private boolean spawnStunEffect(int kind)
	{
		// The sprite targets this enemy with behaviour 36 and takes over its vertical speed and
		// gravity; returns true only when none could be spawned.
		GameSprite sprite = (GameSprite)level.spawnActorAt(59, -1);
		if (sprite != null)
		{
			sprite.clearState();
			sprite.target = this;
			GameSprite.stepCount = 0;
			sprite.counter = 0;
			sprite.behavior = 36;
			sprite.posX = posX;
			sprite.posY = posY;
			sprite.verticalSpeed = verticalSpeed;
			sprite.gravity = gravity;
			sprite.setFrame(kind);
			return false;
		}
		return true;
	}

	private int getKnockbackSpeed()
	{
		// Base push speed per reaction; with no reaction (-1) it depends on the hero's
		// weaponElement. knockBack callers add a per-type amount, for example 2 + 10 = 12.
		switch (actionMode)
		{
			case -1:
				switch (Actor.hero.weaponElement)
				{
					case 0:
						return 3;

					case 1:
						return 4;

					case 2:
						return 3;

					case 3:
						return 2;

					case 4:
						return 6;

					default:
						return 5;
				}

			case 0:
				return 2;

			case 1:
				return 8;

			case 2:
				return 5;

			case 3:
				return 5;

			case 4:
				return 2;

			default:
				return -1;
		}
	}
	
	protected final boolean collideLeft()
	{
		// Runs only while moving left. It sweeps tile columns from the current left edge to the
		// edge after velX, over rows from 2 units below the top to 2 above the bottom, so floor
		// and ceiling contact does not count.
		if (velX >= 0)
		{
			return false;
		}

		int tileSize = level.getMap().getTileWidth();
		int rowSize = level.getMap().getTileHeight();

		int hitX1 = ((posX >> 10) + hitLeft) / tileSize * tileSize;
		int hitX2 = ((posX + velX >> 10) + hitLeft) / tileSize * tileSize;

		int hitY1 = ((posY + velY >> 10) + hitTop + 2) / rowSize * rowSize;
		int hitY2 = ((posY + velY >> 10) + hitBottom - 2) / rowSize * rowSize;

		int[] hitRet = { 0, 0 };
		for (int row = hitY1; row <= hitY2; row += rowSize)
		{
			if (sweepTiles(hitX1, row, hitX2, row, -tileSize, 0, hitRet))
			{
				// While tileType is 2, side walls are ignored.
				if (tileType == 2)
				{
					return false;
				}
				else
				{
					// The left edge stops at the right side of the blocking column. With tileSize
					// 16, hitRet[0] 80 and the edge at 100, velX becomes 98304 - 102400 = -4096.
					velX = ((hitRet[0] + tileSize) << 10) -
							(posX + (hitLeft << 10));

					return true;
				}

			}
		}

		return false;
	}
	
	protected final boolean collideRight()
	{
		if (velX <= 0)
		{
			return false;
		}

		int tileSize = level.getMap().getTileWidth();
		int rowSize = level.getMap().getTileHeight();

		int hitX1 = ((posX >> 10) + hitRight) / tileSize * tileSize;
		int hitX2 = ((posX + velX >> 10) + hitRight) / tileSize * tileSize;

		int hitY1 = ((posY + velY >> 10) + hitTop + 2) / rowSize * rowSize;
		int hitY2 = ((posY + velY >> 10) + hitBottom - 2) / rowSize * rowSize;

		int[] hitRet = { 0, 0 };
		for (int row = hitY1; row <= hitY2; row += rowSize)
		{
			if (sweepTiles(hitX1, row, hitX2, row, tileSize, 0, hitRet))
			{
				if (tileType == 2)
				{
					return false;
				}
				else
				{
					// The right edge stops one unit before the blocking column.
					velX = ((hitRet[0] - 1) << 10) -
											(posX + (hitRight << 10));
					return true;
				}

			}
		}

		return false;
	}
	
	/**
	 * Meant to be called each update until it returns true. Step 0 sets a 10-unit speed toward tx;
	 * step 1 stops within 11 units and keeps the facing.
	 */
	protected final boolean walkTo(int tx, int ty)
	{
		switch (walkStep)
		{
			case 0:
			{
				changeState(1);

				mirrored = tx < posX;

				if (!mirrored)
				{
					nextVelX = 10240;
				}
				else
				{
					nextVelX = -10240;
				}

				switch (type)
				{
					case 20:
						setAnim(2, false);
						break;

					case 26:
						setAnim(1, false);
						break;

					default:
						break;
				}

				walkStep++;
				break;
			}

			case 1:
			{
				if (Math.abs(tx - posX) < (11 << 10))
				{
					nextVelX = 0;
					walkStep = 0;
					setFrame(mirrored ? Integer.MIN_VALUE : 0);

					return true;
				}

				break;
			}
		}

		return false;
	}

	/**
	 * 启动两个并排的特效动画.
	 */
	private void startEffect(int timer, int firstX, int secondX, int y, int anim)
	{
		// The pair always runs for 30 updates and counts down in update.
		effectTimer = 30;
		this.effectX1 = firstX;
		this.effectX2 = secondX;
		effectY = y;
		effectAnim = anim;
	}
	
	public final void paintSprite(Graphics g, int offsetX, int offsetY)
	{
		super.paintSprite(g, offsetX, offsetY);

		if (effectTimer > 0)
		{
			if (effectSprite == null)
			{
				effectSprite = SpriteSheet.sheets[37];
			}

			// x ignores offsetX, so the pair stays at fixed screen positions while y follows
			// offsetY plus 49; frames cycle with effectTimer.
			effectSprite.drawFrame(g, effectX1, effectY - offsetY + 49, effectAnim, effectTimer % effectSprite.frameCounts[effectAnim], 0);
			effectSprite.drawFrame(g, effectX2, effectY - offsetY + 49, effectAnim, effectTimer % effectSprite.frameCounts[effectAnim], 0);
		}
	}
	
	/**
	 * Stops only motion toward the blocker. Right of its centre with nextVelX <= 0, the enemy
	 * halts, faces right and chases, and attached snaps it just outside the right edge; the left
	 * side is mirrored.
	 */
	public final void onBlocked(Actor blocker, int left, int top, int right,
			int bottom, boolean attached)
	{
		int leftEdge = blocker.posX + (left << 10);
		int rightEdge = blocker.posX + (right << 10);
		if (posX > blocker.posX)
		{
			if (nextVelX <= 0)
			{
				accelX = 0;
				velX = 0;
				nextVelX = 0;
				mirrored = false;
				changeState(1);

				if (attached)
				{
					posX = rightEdge - ((hitLeft - 1) << 10);
				}
			}
		}
		else
		{
			if (nextVelX >= 0)
			{
				accelX = 0;
				velX = 0;
				nextVelX = 0;
				mirrored = true;
				changeState(1);

				if (attached)
				{
					posX = leftEdge - ((hitRight + 1) << 10);
				}
			}
		}
	}
	
}
