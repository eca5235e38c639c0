package unnamed;

import javax.microedition.lcdui.Graphics;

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
	
	private int scale;
	
	/** 伤害累积器.*/
	private int damageAccum;
	
	/** 受击特效种类.*/
	private int hitEffectType;
	
	private int jumpVariant;
	
	private int idleCounter;
	
	/** 蓄力攻击的种类.*/
	private int chargeKind;
	
	private int shotCount;
	
	private int landingCount;

	private boolean justTurned;
	
	/** 召唤出的minion的序号.*/
	private int minionIndex;
	
	private int minionTick;
	
	/** owner */
	private Actor owner;
	
	/** 公共变量,为了其它类可以在攻击前发出信号.*/
	public static boolean attackReady = false;
	
	private int zone1Left;
	
	private int zone2Left;
	
	private int zone1Right;
	
	private int zone2Right;
	
	private int zoneTop;
	
	/** 爆发模式计时器2.*/
	private int burstTimer2 = 0;
	
	/** 远程攻击种类.*/
	private byte attackKind;
	
	/** 是否是 召唤出来的minion.*/
	boolean isMinion = false;
	
	/** 保存的X轴方向速度.*/
	private int savedVelX;
	
	/** 保存的Y轴方向速度.*/
	private int savedVelY;
	
	/** 各类型、各动画中可以造成伤害的帧.*/
	private static final int[][] attackFramesByType = { new int[0], {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2}, {2},
			{5, 6, 7}, {5, 6, 7}, {2}, {2}, {2}, {1}, {1}, {2}, {2}, {2}, new int[0], new int[0], new int[0],
			new int[0], new int[0], {2}, {7}, {9}, {2}, {2}, {2}, {2} };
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
	
	private int animLength = 7;
	
	private int mainFrame = 3;
	
	private boolean animating2 = false;
	
	private int chargeStep;
	
	private int effectTimer;
	
	/** 两个特效的x坐标.*/
	private int effectX1, effectX2;
	
	private int effectY;
	private int effectAnim;
	private Sprite effectSprite;
	
	public Enemy(int id, Sprite sprite)
	{
		super(id, sprite);
		random = new RandomUtil();
	}
	
	public final void reset()
	{
		super.reset();
		timer = 0;
		animTimer = 0;
		delayTimer = 0;
		subState = 0;
		changeState(0);
		setWait(0);
		level = getInitialLevel();
		stunned = false;
		idleCounter = 0;
	}
	
	public final boolean init(byte[] attribs)
	{
		super.init(attribs);
		homeX = x;
		facingLeft = Actor.player.x < x;
		if (type == 20)
		{
			if (attribs.length > 7)
			{
				// The zone bounds come from attribs 7 to 11 and are set only when attribs has more
				// than 7 entries, so it needs at least 12. Otherwise they stay 0.
				zone1Left = attribs[7] * map.getScale();
				zone1Right = attribs[8] * map.getScale();
				zone2Left = attribs[9] * map.getScale();
				zone2Right = attribs[10] * map.getScale();
				zoneTop = attribs[11] * map.getScale();
			}
		}
		else if (type == 15 || type == 16)
		{
			setAnim(0, false);
			frame = frameCount - 1;
		}
		else if (type == 1 || type == 2 || type == 3)
		{
			// About 30 percent start idle and the rest patrol.
			if ((new RandomUtil()).nextInt(10) < 3)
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
	
	public final void updateAI()
	{
		// All timers count down every tick before any branch runs, so they can go negative and are
		// tested with <= 0.
		effectTimer--;
		timer--;
		animTimer--;
		delayTimer--;
		pauseTimer--;

		showHitEffect();
		
		if (!active)
		{
			if (type == 15 || type == 16)
			{
				setAnim(0, false);
				idleCounter = 0;
				changeState(1);
			}
			return;
		}

		// While a stun animation is running, the type AI is skipped for this tick.
		if (stunned)
		{
			processStun();
			if (animating2) return;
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
						vx = 0;
						vy = 0;
						// Distances are fixed point with 10 fractional bits; 120<<10 is 120 units.
						if (isNearX(120 << 10))
						{
							changeState(1);
						}
						break;
					}
					case 1:
					{
						setAnim(5, false);

						walk(4096);

						if (isNearY())
						{
							tickWait();
							// The long jump needs the player between 90 and 110 units away and a
							// clear landing 90 units ahead, plus a coin flip. The short jump fires
							// within 50 units.
							if (getWait() < 0 && isNearX(110 << 10) && !isNearX(90 << 10) &&
									isPathClear(Actor.player.x < x ? x - (90 << 10) : x + (90 << 10), y) &&
									random.nextInt(10) < 5)
							{
								vx = 0;
								jumpVariant = 0;
								changeState(6);
								setWait(10);
								break;
							}
							if (getWait() < 0 && isNearX(50 << 10) &&
									isPathClear(Actor.player.x < x ? x - (60 << 10) : x + (60 << 10), y))
							{
								vx = 0;
								jumpVariant = 1;
								changeState(6);
								setWait(7);
								break;
							}

							if (!isNearX(120 << 10))
							{
								facingLeft = Actor.player.x < x;
							}

							break;
						}

						changeState(4);
						break;
					}
					case 3:
					{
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
						if (tickWait())
						{
							if (jumpVariant == 0)
							{
								vy = -25600;
								ay = 4096;
								setWalkSpeed(8192);
								// setState is used here, not changeState, so the jump animation
								// set next is kept.
								setState(9);
								setAnim(2, false);
							}
							else
							{
								vy = -8533;
								ay = 8192 / (RandomUtil.randomInt(3) + 3);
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
						tryHitPlayer(false);
						if (vy < 0)
						{
							frame = 1;
							// Hitting a ceiling while rising makes vy 1, so the enemy starts to
							// fall.
							if (contact != 0)
							{
								vy = 1;
							}
						}
						else if (vy > 0)
						{
							frame = 2;
						}
						else
						{
							changeState(0);
							setWait(40);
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
						walk((2 + RandomUtil.randomInt(2)) << 10);
						if (isNearY())
						{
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
						walk((3 + RandomUtil.randomInt(2)) << 10);
						setAnim(1, false);
						if (isNearY())
						{
							tickWait();
							if (isNearX(70 << 10) && !isNearX(50 << 10) &&
									getWait() <= 0 && type == 10)
							{
								vx = 0;
								changeState(11);
								break;
							}
							else if (isNearX(60 << 10) && getWait() <= 0)
							{
								changeState(2);
								vx = 0;
								break;
							}

							if (!isNearX(80 << 10))
							{
								facingLeft = Actor.player.x < x;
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
						if (collidesWith(Actor.player, 1) && isAttackFrame())
						{
							if (!Actor.player.isInvincible())
							{
								Actor.player.onHit(getAttack(), 0, this, 0, -1, false, -1);

								spawnEffect(random.nextInt(4), 59, Actor.player.x,
										Actor.player.y - (40 << 10));

								if (type == 11)
								{
									// Negative values pack a mirror flag in the high bit, e.g.
									// MIN_VALUE|13 for the left-facing effect.
									spawnEffect(facingLeft ? -2147483635 : 13, 55, x, y);
								}
							}

						}

						if (isAnimEnd())
						{
							setWait(16);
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
						transform = (facingLeft) ? Integer.MIN_VALUE : 0;
						// 第5帧时发射子弹
						if (frame == 5)
						{
							fire(52, getAttack(), 0, x, y, 55, 4, false);
						}
						else if (isAnimEnd())
						{
							setWait(15);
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
						setAnim(4, false);
						if (isNearY())
						{
							// If hiding is not allowed the enemy surfaces at once. Otherwise it
							// waits until the player is within 30 units.
							if (!world.isHidingAllowed())
							{
								timer = 10;
								setAnim(1, true);
								changeState(7);
								break;
							}
							if (isNearX(30 << 10))
							{
								timer = 10;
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
						if (RandomUtil.randomInt(100) < 1 && idleCounter > 80 && world.isHidingAllowed())
						{
							setAnim(2, false);
							timer = 15;
							setWait(20);
							vx = 0;
							idleCounter = 0;
							changeState(24);
							break;
						}
						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 8, 40);
						if (animTimer <= 0)
						{
							changeState(1);
						}
						break;
					}
					case 7:
					{
						if (frame == 1)
						{
							setAnim(1, true);
						}
						if (isAnimEnd())
						{
							timer = 0;
							frame = frameCount - 1;
							idleCounter = 0;
							changeState(1);
						}
						break;
					}
					case 24:
					{
						if (isAnimEnd())
						{
							setAnim(4, false);
						}
	
						if (tickWait())
						{
							timer = 10;
							// Resurfaces under the player when the player stands on ground within
							// 10 units vertically, otherwise at home.
							if (Actor.player.contact == 1 &&
									(Math.abs(Actor.player.y - y) >> 10) < 10)
							{
								x = Actor.player.x;
							}
							else
							{
								x = homeX;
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
						vy = 0;
						if (isNearY() && tickWait() && isNearX(85 << 10))
						{
							if (random.nextInt(10) < 5)
							{
								changeState(9);
								break;
							}
							setWait(20);
							break;
						}
						break;
					}
					case 2:
					{
						tryHitPlayer(false);
						if (isAnimEnd())
						{
							vx = 0;
							setWait(20);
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
						if (tickWait() && isNearX(20 << 10))
						{
							vx = 0;
							setState(2);
							facingLeft = Actor.player.x < x;
							if (!facingLeft)
							{
								setAnimPacked(1);
							}
							else
							{
								// Mirrored animation 1, with the flip bit in the high bit.
								setAnimPacked(-2147483647);
							}
						}
						if (vy == 0)
						{
							if (isNearY())
							{
								facingLeft = Actor.player.x < x;
								setAnim(1, false);
								vy = -17066;
								ay = 5461;
								if (isPathClear(Actor.player.x < x ? x - (55 << 10) : x + (55 << 10), y))
								{
									setWalkSpeed(6826);
									break;
								}
								if (isPathClear(Actor.player.x < x ? x - (30 << 10) : x + (30 << 10), y))
								{
									setWalkSpeed(3413);
									break;
								}
								if (isPathClear(Actor.player.x < x ? x - (10 << 10) : x + (10 << 10), y))
								{
									vx = 0;
									break;
								}
								break;
							}
							vx = 0;
							changeState(0);
						}
						break;
					}
				}
				break;
			case 20:
			{
				if (dying)
				{
					updateDying();
					return;
				}
				burstTimer2--;
				switch (state)
				{
					case 0:
					case 1:
					case 4:
					{
						setAnim(1, false);
						
						if (burstTimer2 > 0)
						{
							walk(4096);
						}
						else
						{
							walk(6144);
						}
						
						if (isNearY())
						{
							tickWait();
							if (isNearX(90 << 10) && !isNearX(30 << 10) && isNearY() && getWait() < 0)
							{
								int rand = random.nextInt(10);
								
								// Above 70 percent hp, type 20 slams instead of charging. Between
								// 30 and 70 percent it charges 3 times in 10, and below 30 percent
								// 6 times in 10 with more summons.
								if (hp > maxHp * 7 / 10)
								{
									if (isInFlyZone() && rand < 5)
									{
										jumpUp();
									}
									else if (rand < 3)
									{
										vx = 0;
										setAnim(6, true);
										setWait(30);
										changeState(17);
									}
									else if (rand < 5 && contact == 1)
									{
										startSummon();
									}
									else if (isNearX(75 << 10))
									{
										vx = 0;
										setWait(6);
										changeState(2);
									}
								}
								else if (hp > maxHp * 3 / 10)
								{
									if (isInFlyZone() && rand < 5)
									{
										jumpUp();
									}
									else if (rand < 3)
									{
										startCharge();
									}
									else if (rand < 5 && contact == 1)
									{
										startSummon();
									}
									else if (isNearX(75 << 10))
									{
										vx = 0;
										setWait(6);
										changeState(2);
									}
								}
								else
								{
									if (isInFlyZone() && rand < 5)
									{
										jumpUp();
									}
									else if (rand < 6)
									{
										startCharge();
									}
									else if (rand < 8 && contact == 1)
									{
										startSummon();
									}
									else if (isNearX(75 << 10))
									{
										vx = 0;
										setWait(6);
										changeState(2);
									}
								}
							}
							else if (!isNearX(90 << 10))
							{
								facingLeft = Actor.player.x < x;
							}
						}
						else
						{
							if (contact == 2)
							{
								changeState(12);
							}
							else if (Actor.player.contact == 2 && isInFlyZone())
							{
								if (random.nextInt(10) < 5)
								{
									jumpUp();
								}
							}
						}
						return;
					}
					case 2:
						if (tickWait())
						{
							tryHitPlayer(false);
							if (isAnimEnd())
							{
								setWait(30);
								changeState(0);
							}
							return;
						}
						// Holds frame 3 as a wind-up pose until the wait ends.
						frame = 3;
						return;
					case 3:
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
						if (vy == 0)
						{
							if (isNearY())
							{
								vx = 0;
							}
							changeState(0);
						}
						return;
					case 10:
						dashAttack();
						return;
					case 11:
						if (attackReady && tickWait())
						{
							// Fires once per tick spent on frame 4. After the animation ends with
							// exactly three shots counted, the volley ends.
							if (frame == 4)
							{
								shotCount++;
								fire(21, getAttack(), 0, Actor.player.x, Actor.player.y, 55, 2, false);
								return;
							}
							if (isAnimEnd() && shotCount == 3)
							{
								setAnim(8, false);
								attackReady = false;
								shotCount = 0;
								setWait(20);
								delayTimer = 20;
								changeState(22);
								return;
							}
						}
						return;
					case 12:
						attackReady = false;
						setAnim(1, false);
						if (burstTimer2 > 0)
						{
							walk(2457);
						}
						else
						{
							walk(4096);
						}
						if (!isNearY())
						{
							if (Actor.player.y > y && contact == 2)
							{
								if (tickWait())
								{
									vx = 0;
									setAnim(4, true);
									delayTimer = 35;
									chargeKind = 12;
									changeState(18);
									landingCount++;
									setWait(30);
								}
								// After repeated landings the boss may leap with upward
								// acceleration. justTurned keeps checkCollision from cancelling
								// this on the first tick.
								if (landingCount > 1 && random.nextInt(10) < 5)
								{
									idleOnDeactivate = false;
									justTurned = true;
									vy = 25600;
									ay = -8192;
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
						if (isOnGround())
						{
							vx = 0;
							if (!isNearY())
							{
								setWait(16);
								changeState(12);
								return;
							}
							break;
						}
						return;
					case 16:
						if (attackReady)
						{
							if (frame == 9)
							{
								GameScene.shake(10, 2);
								if (isNearY() && !Actor.player.isInvincible())
								{
									Actor.player.onHit(getAttack(), 0, this, 0, 6, false, -1);
								}
							}
	
							if (tickWait())
							{
								// The slam leads into a dash only below y 450 when the player is
								// not within 80 units. Otherwise burst mode starts.
								if (!isNearX(80 << 10) && y > (450 * 1024))
								{
									GameScene.shake(5, 1);
									attackReady = false;
									changeState(10);
									dash();
									return;
								}
								attackReady = false;
								burstTimer2 = 30;
								delayTimer = 0;
								break;
							}
						}
						return;
					case 17:
						if (collidesWith(Actor.player, 1) && isAttackFrame())
						{
							if (!Actor.player.isInvincible())
							{
								Actor.player.onHit(getAttack(), 0, this, 0, 6, false, -1);
								spawnHitSparks();
							}
						}
	
						if (frame == 2)
						{
							GameScene.shake(2, 2);
						}
	
						if (tickWait())
						{
							if (y < (450 * 1024))
							{
								setWait(10);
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
						if (chargeKind == 12)
						{
							frame = 1;
							castAt(x, y, 1);
							if (tickWait())
							{
								triggerScreenAttack(1);
								transform = facingLeft ? Integer.MIN_VALUE : 0;
								changeState(11);
							}
							return;
						}
						if (chargeKind == 19)
						{
							frame = 1;
							castAt(x, y, 4);
							if (tickWait())
							{
								setAnim(4, true);
								transform = facingLeft ? Integer.MIN_VALUE : 0;
								setWait(35);
								triggerScreenAttack(4);
								// 召唤8个minion
								for (int i = 0; i < 8; i++)
								{
									Enemy minion;
									if ((minion = (Enemy) world.spawn(21, -1)) != null)
									{
										minion.reset();
										minion.minionIndex = i;
										minion.x = 0;
										minion.y = 0;
										minion.transform = transform;
										minion.owner = this;
										minion.isMinion = true;
										minion.stunType = 3;
										minion.minionTick = 0;
									}
								}
								changeState(19);
							}
							return;
						}
						castAt(x, y, 2);
	
						if (tickWait())
						{
							setAnim(10, true);
							if (frame == 2)
							{
								setWait(60);
								triggerScreenAttack(2);
								changeState(16);
							}
						}
						return;
					case 19:
						if (attackReady)
						{
							frame = 1;
							if (tickWait())
							{
								attackReady = false;
								burstTimer2 = 30;
								delayTimer = 0;
								break;
							}
						}
						return;
					case 20:
						dashAttackReturn();
						return;
					case 21:
						frame = 1;
						if (tickWait())
						{
							setAnim(2, false);
							changeState(20);
						}
						return;
					case 22:
						if (tickWait())
						{
							setAnim(1, false);
							burstTimer2 = 30;
							setWait(30);
							delayTimer = 0;
							changeState(12);
						}
						return;
					case 23:
						frame = 7;
						if (contact == 1)
						{
							vx = 0;
							if (!isNearY())
							{
								setWait(16);
								changeState(12);
								return;
							}
							break;
						}
						return;
					default:
						return;
				}
				
				// Cases that break here fall back to walking state 1.
				changeState(1);
				break;
			}
			case 21:
				if (isMinion)
				{
					if (collidesWith(Actor.player, 1) && (frame == 2 || frame == 3 || frame == 1))
					{
						Actor.player.onHit(getAttack(), 0, this, 0, 6, false, -1);
						spawnHitSparks();
					}
	
					if (frame == 1)
					{
						GameScene.shake(1, 2);
					}
					
					// 按序号依次从屏幕两侧冲出
					if (minionTick == 3 + minionIndex * 3)
					{
						RandomUtil random = new RandomUtil();
						
						if (transform == 0)
						{
							setAnimPacked(2);
							x = -30720 + world.scrollX;
						}
						else
						{
							setAnimPacked(-2147483646);
							x = 276480 + world.scrollX;
						}
						
						y = owner.y;
						// The shift binds after the addition, giving 20 to 34 units per tick.
						vx = (transform == 0) ? random.nextInt(15) + 20 << 10 : -(random.nextInt(15) + 20) << 10;
						
					}
					
					minionTick++;
					
					if (minionTick > 3 + minionIndex * 3)
					{
						// If launch speed was lost, a fixed 30 units per tick is used so the
						// minion always leaves the screen.
						if (vx == 0)
						{
							vx = (transform == 0) ? 30720 : -30720;
						}
					}
					
					if (collideLeft() || collideRight())
					{
						destroy();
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

						walk((4 + RandomUtil.randomInt(2)) << 10);

						if (isNearY())
						{
							tickWait();

							if (isNearX(100 << 10) && !isNearX(40 << 10) && isNearY() && getWait() < 0
									&& random.nextInt(10) < 5
									&& isPathClear(Actor.player.x < x ? x - (70 << 10) : x + (70 << 10), y))
							{
								int rand = random.nextInt(10);
								if (rand < 3 && hp < maxHp * 3 / 10)
								{
									vx = 0;
									setAnim(8, true);
									setWait(30);
									delayTimer = 35;
									chargeKind = 1;
									changeState(18);
									break;
								}
								else if (rand < 3)
								{
									vx = 0;
									setAnim(6, true);
									setWait(30);
									changeState(17);
									break;
								}
								else if (isNearX(75 << 10))
								{
									vx = 0;
									setWait(10);
									changeState(2);
									break;
								}
								break;
							}
							else if (!isNearX(110 << 10))
							{
								facingLeft = Actor.player.x < x;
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
						attackUntilDone();
						setWait(random.nextInt(4) + 13);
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
						if (attackReady)
						{
							if (frame == 9)
							{
								GameScene.shake(10, 2);
								if (isNearY())
								{
									if (!Actor.player.isInvincible())
									{
										Actor.player.onHit(getAttack(), 0, this, 0, 7, false, -1);
									}
								}
	
							}
	
							if (tickWait())
							{
								GameScene.shake(5, 1);
								attackReady = false;
								changeState(10);
								dash();
							}
						}
						break;
					case 17:
						if (frame == 2)
						{
							GameScene.shake(2, 2);
						}
	
						if (tickWait())
						{
							GameScene.shake(5, 1);
							changeState(10);
							dash();
						}
						break;
					case 18:
						castAt(x, y, 2);
						if (tickWait())
						{
							setAnim(9, true);
							if (frame == 2)
							{
								setWait(60);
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
						frame = 1;
						if (tickWait())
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
						walk((3 + RandomUtil.randomInt(2)) << 10);
						setAnim(1, false);
						if (isNearY())
						{
							tickWait();
							if (getWait() < 0 && isNearX(75 << 10))
							{
								vx = 0;
								changeState(2);
							}
							else if (!isNearX(90 << 10))
							{
								facingLeft = Actor.player.x < x;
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
						if ((type == 23 && frame == 14) ||
								(type == 22 && frame == 10))
						{
							GameScene.shake(5, 2);
						}
						if (isAnimEnd())
						{
							setWait(16);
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
						walk((3 + RandomUtil.randomInt(2)) << 10);
						if (isNearY())
						{
							tickWait();
							if (isNearX(75 << 10) && !isNearX(60 << 10) && getWait() < 0)
							{
								if (random.nextInt(10) < 7)
								{
									vx = 0;
									changeState(2);
								}
								else
								{
									timer = 30;
									vx = 0;
									changeState(14);
								}
							}
							else if (isNearX(90 << 10) &&
									Actor.player.action > 12 &&
									Actor.player.action < 23 &&
									getWait() < 0)
							{
								if (random.nextInt(10) < 3)
								{
									timer = 30;
									vx = 0;
									changeState(14);
								}
							}
							else if (!isNearX(100 << 10))
							{
								facingLeft = Actor.player.x < x;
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
						if (frame == 8)
						{
							GameScene.shake(5, 2);
						}
						if (isAnimEnd())
						{
							setWait(16);
							changeState(1);
						}
						break;
					case 3:
						knockBack(getKnockbackSpeed() + 1, 40);
						break;
					case 14:
						if (--timer < 0)
						{
							changeState(1);
							setWait(20);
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
							if (isOnGround())
							{
								vx = 0;
								vy = 0;
								x = Actor.player.x;
								y = Actor.player.y;
								// Keeps only the flip bits of transform when the animation is set.
								setAnimPacked(2 | (transform & 0xf0000000));
								subState++;
								setWait(18);
							}
							break;
						}
						case 1:
						{
							if (isAnimEnd())
							{
								frame = sprite.frameCounts[anim] - 1;
							}
							if (tickWait())
							{
								// The damage comes from the player's power; the cast must be
								// Player2 or it throws.
								fire(38, ((Player2) Actor.player).power, 0, Actor.player.x, Actor.player.y, 55, 14, false);
								GameScene.shake(10, 2);
								subState++;
							}
							break;
						}
						case 2:
						{
							if (isAnimEnd())
							{
								frame = sprite.frameCounts[anim] - 1;
							}
							
							// minionTick counts down from a value set outside this method; at zero
							// the minion turns and retraces its saved velocity.
							if (--minionTick <= 0)
							{
								if (transform == Integer.MIN_VALUE)
								{
									transform = 0;
								}
								else
								{
									transform = Integer.MIN_VALUE;
								}
								
								setAnimPacked(5 | (transform & 0xf0000000));
								vx = -savedVelX;
								vy = -savedVelY;
								setWait(5);
								subState++;
							}
							
							break;
						}
						case 3:
						{
							if (tickWait())
							{
								isMinion = false;
								world.remove(slot);
							}
							break;
						}
					}
				}
				else
				{
					if (dying)
					{
						updateDying();
						return;
					}

					switch (state)
					{
						case 0:
						case 4:
						{
							patrol(120, 100);
							break;
						}
						case 1:
						{
							setWalkSpeed(10240);
							setAnim(1, false);
							if (isNearY())
							{
								tickWait();
								if (getWait() < 0 && isNearX(80 << 10) && !isNearX(30 << 10))
								{
									vx = 0;
									int rand = random.nextInt(10);
									if (rand < 3)
									{
										vx = 0;
										setWait(20);
										setAnim(0, true);
		
										RandomUtil r = new RandomUtil();

										if (r.nextInt(10) < 5)
										{
											if (!facingLeft)
											{
												startEffect(30, 25, 14, (y >> 10) - 20,
														32);
											}
											else
											{
												startEffect(30, 215, 227, (y >> 10) - 20,
														33);
											}
											attackKind = 0;
										}
										else
										{
											if (!facingLeft)
											{
												startEffect(30, 25, 14, (y >> 10) - 60,
														32);
											}
											else
											{
												startEffect(30, 215, 227, (y >> 10) - 60,
														33);
											}
											attackKind = 1;
										}
										changeState(18);
										break;
									}
									else if (rand < 7 &&
											isPathClear(Actor.player.x < x ? x - (60 << 10) : x + (60 << 10), y))
									{
										changeState(9);
										vy = -12800;
										ay = 4096;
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
									facingLeft = Actor.player.x < x;
								}
							}
							break;
						}
						case 2:
						{
							tryHitPlayer(false);
							if (isAnimEnd())
							{
								setWait(12);
								if (random.nextInt(10) < 2)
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
							setAnim(3, false);
							if (tickWait())
							{
								setWait(12);
								changeState(1);
							}
							break;
						case 9:
							if (tickWait() && isNearX(50 << 10))
							{
								vx = 0;
								changeState(2);
							}

							if (vy == 0 && isOnGround())
							{
								if (isPathClear(Actor.player.x < x ? x - (40 << 10) : x + (40 << 10), y)
										&& random.nextInt(10) < 3)
								{
									facingLeft = Actor.player.x < x;
									setAnim(5, false);
									setWalkSpeed(10240);
									vy = -17066;
									ay = 5461;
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
								tickWait();
								transform = (facingLeft) ? Integer.MIN_VALUE : 0;

								// Fires on frame 9 or when the wait reaches 2, and ends on frame
								// 11 or when the wait reaches 0.
								if (frame == 9 || getWait() == 2)
								{
									GameScene.flash(10, 0xffffff);
									
									if (attackKind == 0)
									{
										fire(48, getAttack(), 0, Actor.player.x, Actor.player.y, 55, 7, false);
									}
									else
									{
										fire(53, getAttack(), 0, Actor.player.x, Actor.player.y, 55, 7, false);
									}
									
									break;
								}
								else if (frame == 11 || getWait() == 0)
								{
									setWait(35);
									attackReady = false;
									changeState(6);
									break;
								}
							}
							break;
						}
						case 18:
						{
							if (attackKind == 0)
							{
								castAt(x, y, 1);
							}
							else
							{
								castAt(x, y, 0);
							}
							if (tickWait())
							{
								setWait(20);
								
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
							tickWait();
							if (isNearX(80 << 10) && !isNearX(55 << 10) && getWait() <= 0
									&& random.nextInt(10) < 4)
							{
								vx = 0;
								setWait(15);
								changeState(11);
								break;
							}
							else if (isNearX(55 << 10) && !isNearX(30 << 10) && getWait() <= 0)
							{
								vx = 0;
								changeState(2);
							}
							else if (!isNearX(90 << 10))
							{
								facingLeft = Actor.player.x < x;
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
						setWait(16);
						break;
					}
					case 3:
					{
						knockBack(getKnockbackSpeed() + 8, 45);
						break;
					}
					case 11:
					{
						transform = (facingLeft) ? Integer.MIN_VALUE : 0;
						tickWait();
						if (frame == 11 || getWait() == 3)
						{
							fire(51, getAttack(), 0, Actor.player.x, Actor.player.y, 55, 7, false);
						}
						else if (frame == 13 || getWait() <= 0)
						{
							setWait(25);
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
						// About one tick in ten of patrol triggers a hop.
						if ((new RandomUtil()).nextInt(50) < 5)
						{
							vx = 0;
							setAnim(7, false);
							setWait(35);
							afterHopState = 4;
							changeState(6);
							return;
						}
						break;
					}
					case 1:
						// The shift binds after the addition, so the speed is 1 to 3 units.
						setWalkSpeed(RandomUtil.randomInt(3) + 1 << 10);
						setAnim(3, false);
						if (isNearY())
						{
							tickWait();
							if (getWait() <= 0 && isNearX(70 << 10) && !isNearX(30 << 10))
							{
								vx = 0;
								changeState(2);
								return;
							}
							if (getWait() <= 0 && isNearX(30 << 10) && random.nextInt(10) < 3)
							{
								vx = 0;
								setAnim(7, false);
								afterHopState = 1;
								changeState(6);
								return;
							}
							if (!isNearX(90 << 10))
							{
								facingLeft = Actor.player.x < x;
								return;
							}
							break;
						}
						changeState(4);
						return;
					case 2:
					{
						if (collidesWith(Actor.player, 1) && frame == 6 && !Actor.player.isInvincible())
						{
							Actor.player.onHit(getAttack(), 0, this, 0, -1, false, -1);
							spawnHitSparks();
						}
						if (isAnimEnd())
						{
							setWait(20);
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
						if (isAnimEnd())
						{
							setAnim(0, false);
							changeState(24);
							return;
						}
						break;
					case 7:
						if (isAnimEnd())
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
						if (tickWait())
						{
							setAnim(1, false);
							changeState(7);
							return;
						}
						break;
					case 24:
						if (isNearX(50 << 10) && isNearY())
						{
							tryHitPlayer(true);
							setWait(20);
							changeState(14);
							return;
						}
						if (tickWait())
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
		// Level with the player means less than 20 units apart after dropping the 10 fractional
		// bits.
		if (Math.abs(Actor.player.y - y) >> 10 < 20)
		{
			return true;
		}
		return  false;
	}
	
	/**
	 * 判断X方面是否接近.
	 * @param dis 要判断的距离
	 */
	private boolean isNearX(int dis)
	{
		if (Math.abs(Actor.player.x - x) < dis)
		{
			return true;
		}
		return  false;
	}
	
	/**
	 * 生成速度
	 * @param i 速度
	 */
	private void setWalkSpeed(int i)
	{
		// Speed is signed by facing. Slowed enemies move at two fifths, e.g. 4096 becomes 1638.
		vx = facingLeft ? -i : i;
		if (slowed)
		{
			vx = (vx << 1) / 5;
		}
	}
	
	private void walk(int i)
	{
		setWalkSpeed(i);
		checkWall();
	}
	
	/**
	 * 生成 setWalkSpeed()和checkWall() 匀速一体
	 */
	private void dash()
	{
		setWalkSpeed(10240);
		checkWall();
	}
	
	private void attackUntilDone()
	{
		tryHitPlayer(false);

		//硬直结束
		if (isAnimEnd())
		{
			changeState(0);
		}
	}

	/** 冲撞直到撞墙 */
	private void dashAttack()
	{
		// Damage is limited to 5 per dash. The counter resets when a wall ends the dash.
		if (collidesWith(Actor.player, 1) && isAttackFrame() && hitCount < 5)
		{
			hitCount++;

			if (type == 20)
			{
				Actor.player.onHit(getAttack(), 0, this, 0, 6, false, -1);
			}
			else
			{
				Actor.player.onHit(getAttack(), 0, this, 0, 7, false, -1);
			}

			spawnHitSparks();
		}

		if (frame == 1)
		{
			GameScene.shake(1, 2);
		}

		dash();

		if (collideLeft())
		{
			facingLeft = false;
			hitCount = 0;
			changeState(21);
			vx=0;
			setWait(20);
			GameScene.shake(10, 3);
		}

		if (collideRight())
		{
			facingLeft = true;
			hitCount = 0;
			changeState(21);
			vx=0;
			setWait(20);
			GameScene.shake(10, 3);
		}
	}
	
	/** 冲撞, 撞墙后回到巡逻 */
	private void dashAttackReturn()
	{
		if (collidesWith(Actor.player, 1) && isAttackFrame() && hitCount < 5)
		{
			hitCount++;

			Actor.player.onHit(getAttack(), 0, this, 0, 6, false, -1);
			spawnHitSparks();
		}

		if (frame == 1)
		{
			GameScene.shake(1, 2);
		}

		dash();

		// The direction checks keep a wall behind the enemy from ending the return dash.
		if (collideLeft() && vx <= 0)
		{
			burstTimer2 = 30;
			changeState(1);
			GameScene.shake(10, 3);
			facingLeft = false;
			delayTimer = 0;
			hitCount = 0;
		}

		if (collideRight() && vx >= 0)
		{
			hitCount = 0;
			burstTimer2 = 30;
			changeState(1);
			GameScene.shake(10, 3);
			facingLeft = true;
			delayTimer = 0;
		}
	}
	
	/**
	 * Patrol sets state 4 and switches to chase state 1 once the player is level and within 120
	 * units. It turns back toward homeX when farther than range units from home, e.g. range 60
	 * turns at 61440 in fixed point. duration is unused.
	 */
	private void patrol(int duration, int range)
	{
		changeState(4);
		walk((3 + RandomUtil.randomInt(2)) << 10);
		if (isNearY())
		{
			if (isNearX(120 << 10))
			{
				changeState(1);
			}
		}

		// 离出生点太远时转身
		if ((Math.abs(x - homeX) < range << 10) == false)
		{
			facingLeft = homeX < x;
		}
	}
	
	/**
	 * 设置攻击状态.
	 * @param act
	 */
	private void setState(int act)
	{
		// subState is reset even when the state is unchanged.
		if(state != act)
		{
			state = act;
		}
		subState = 0;
	}
	
	/**
	 * 设置状态.
	 * @param newState
	 */
	private void changeState(int newState)
	{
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
	 * Minions skip wall turns, landing and destruction. justTurned skips landing for one tick so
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
			facingLeft = false;
		}

		if (collideRight())
		{
			facingLeft = true;
		}
		if (justTurned)
		{
			justTurned = false;
		}
		else
		{
			if (isOnGround())
			{
				ay = 0;
				vy = 0;
			}
		}
		if(contact == 5)
		{
			destroy();
		}
	}
	
	/**
	 * Movement for one tick: the displacement uses the old velocity and gravity is added
	 * afterwards, so a new vy takes effect on the next tick. Collision may shorten dx before the
	 * position is applied.
	 */
	public final void updatePosition()
	{
		savePosition();
		dx = vx;
		dy = vy;
		vy += ay;

		checkCollision();

		// While the camera is locked, enemies other than minions are held inside the locked
		// screen. A zero lockWidth is replaced by the screen width first.
		if (active && world.isCameraLocked() && !isMinion)
		{
			if (world.lockWidth == 0)
			{
				world.lockWidth = world.screenWidth;
			}
			// 不让敌人走出锁定的画面
			if ((x + (boxLeft << 10) <= world.lockX && vx < 0))
			{
				// A dash (state 10) that reaches the left edge turns into the state-21 recovery. A
				// return dash (state 20) ends back in walking state 1.
				if (state == 10)
				{
					hitCount = 0;
					changeState(21);
					setWait(20);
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

				dx = 0;
				vx = 0;
				facingLeft = false;
			}
			else if ((x + (boxRight << 10) > world.lockX + world.lockWidth && vx > 0))
			{
				if (state == 10)
				{
					hitCount = 0;
					changeState(21);
					setWait(20);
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
				dx = 0;
				vx = 0;
				facingLeft = true;
			}
		}

		x += dx;
		y += dy;
	}
	
	/**
	 * Turns the enemy around when the tile it is about to step into is solid (tile 0, 3, 5 or 6).
	 * x1 always equals x2, so only one column is tested. A zero vx skips the test.
	 */
	private void checkWall()
	{
		int x1 = 0;
		int y1 = y + vy >> 10;
		int x2 = 0;
		int ts = map.getTileWidth();
		if (vx < 0)
		{
			x1 = (x + vx >> 10) + boxLeft;
			x2 = (x + vx >> 10) + boxLeft;
		}
		else if(vx > 0)
		{
			x1 = (x + vx >> 10) + boxRight;
			x2 = (x + vx >> 10) + boxRight;
		}
		else
		{
			return;
		}
		for (int x = x1; x <= x2; x += ts)
		{
			int tile = map.getTile(x, y1);
			if (tile == 0 || tile == 5 || tile == 6 || tile == 3)
			{
				// During knockback (state 3) the enemy stops at the wall instead of turning.
				// States 12 and 4 keep their state after turning.
				if (state == 3)
				{
					vx = 0;
				}
				else
				{
					facingLeft = !facingLeft; //变向
					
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
	 * Probes the tile at the front edge of a point offset by the current vx. With vx at zero both
	 * x values stay 0, so column 0 is probed.
	 */
	private boolean isPathClear(int px, int py)
	{
		int x1 = 0;
		int x2 = 0;
		int y1 = py >> 10;
		int ts = map.getTileWidth();
		if (vx < 0)
		{
			x1 = (px + vx >> 10) + boxLeft;
			x2 = (px + vx >> 10) + boxLeft;
		}
		else if (vx > 0)
		{
			x1 = (px + vx >> 10) + boxRight;
			x2 = (px + vx >> 10) + boxRight;
		}
		for (int x = x1; x <= x2; x += ts)
		{
			int tile = map.getTile(x, y1);
			if (tile == 0 || tile == 5 || tile == 6 || tile == 3)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Applies a hit unless the enemy is ignoring damage: while timer is positive, as a minion, in
	 * state 24, while dying, or for types 15/16 showing anim 4. Type 24 still shows a spark when
	 * the hit is ignored. Damage is computed, optionally turned into healing, then either a
	 * reaction or the death sequence runs.
	 */
	public final void onHit(int damage, int dir, Actor boss, int spawnX, int gs,
			boolean noise, int idx)
	{
		if (timer > 0 || isMinion || state == 24 || dying || ((type == 15 || type == 16) && anim == 4))
		{
			if (type == 24)
			{
				spawnEffect(facingLeft ? -2147483628 : 20, 59, x + (random.nextSigned(10) << 10),
						y - ((40 + random.nextSigned(10)) << 10));
			}
			return;
		}

		if (burstTimer2 > 0)
		{
			Actor.player.setHitPause(30);
		}
		else
		{
			Actor.player.setHitPause(0);
		}

		lastDamage = calcDamage(damage, boss, spawnX, noise, idx);

		applyDamage(lastDamage, boss, spawnX, idx, gs);

		// Effect scale is at least 1; zero or negative dir values are raised to 1 before being
		// stored in scale.
		if(dir < 1)
		{
			dir = 1;
		}

		scale = dir;

		if (isHealingHit(boss, spawnX, idx))
		{
			// Bosses heal by zero on a healing hit, so hp stays unchanged; hp is then capped at
			// maxHp.
			if (isBoss())
			{
				lastDamage = 0;
			}

			hp += lastDamage;
			if (hp > maxHp)
			{
				hp = maxHp;
			}
		}
		else
		{
			if (delayTimer > 0)
			{
				// While delayTimer is positive, damage and effect scale drop to 60 percent with
				// integer truncation, e.g. 25 damage becomes 15, and damage is not accumulated.
				lastDamage = lastDamage * 60 / 100;
				scale = scale * 60 / 100;
			}
			else
			{
				damageAccum += lastDamage;

				// Type 26 enters a 50-tick delayTimer once accumulated damage exceeds a fifth of
				// maxHp, e.g. more than 40 when maxHp is 200, and the accumulator restarts at
				// zero.
				if (type == 26 && damageAccum > (maxHp << 1) / 10)
				{
					status = 50;
					delayTimer = 50;
					damageAccum = 0;
				}
			}

			hp -= lastDamage;
		}
		hitEffectType = getHitEffect(boss, spawnX, idx);

		if (type == -2)
		{
			if (level==0)
			{
				world.addHitEffect(x, y + 15 * 1024, scale, hitEffectType,
						facingLeft ? 0 : 1);
			}
			else
			{
				world.addHitEffect(x, y, scale, hitEffectType,
						facingLeft ? 0 : 1);
			}

		}
		else
		{
			showHitEffect();
		}

		if (hp > 0)
		{
			reactToHit(boss, spawnX, idx, gs);

			if (critical && gs != -2)
			{
				GameScene.shake(8, 2);
				gs = Actor.player.level;
			}

			if (getHitEffect(boss, spawnX, idx) == 2)
			{
				//不中断
				stunned = false;
			}
			else if (gs >= 0 && stunned == false && delayTimer <= 0 &&
					((gs != 3 && gs != 2) || random.nextInt(100) <=
					Actor.player.getStunChance()))
			{
				stunStep = 0;
				stunned = true;
				stunType = gs;
			}

			animTimer = animLength;

			// Outside the idle/walk/patrol states, or while delayed or paused, the hit only spawns
			// a spark and does not knock the enemy back.
			if ((state != 1 && state != 0 && state != 4 && stunType != 1) || delayTimer > 0 || pauseTimer > 0)
			{
				if (delayTimer > 0)
				{
					spawnEffect(facingLeft ? -2147483628 : 20, 59, x + (random.nextSigned(10) << 10), y - ((45 + random.nextSigned(10)) << 10));
				}
				else
				{
					if (type == 26 && state != 6 && state != 11
							&& state != 18 && pauseTimer <= 0)
					{
						playHurtAnim();
					}

					spawnEffect(0, 59, x + (random.nextSigned(10) << 10), y - ((30 + random.nextSigned(10)) << 10));
				}
			}
			else
			{
				// Type 20 outside burst mode flinches in place and returns early, so vx and state
				// are kept.
				if (type == 20 && burstTimer2 <= 0)
				{
					spawnEffect(0, 59, x + (random.nextSigned(10) << 10), y - ((30 + random.nextSigned(10)) << 10));
					playHurtAnim();
					return;
				}

				vx = 0;
				if (level == 0)
				{
					spawnEffect(0, 59, x + (random.nextSigned(10) << 10), y - ((5 + random.nextSigned(15)) << 10));
				}
				else
				{
					spawnEffect(0, 59, x + (random.nextSigned(10) << 10), y - ((40 + random.nextSigned(15)) << 10));
				}

				// About one hit in ten pauses the enemy for 10 ticks instead of entering knockback
				// state 3.
				if (random.nextInt(20) < 2)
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
			// On death, level 0 and 1 enemies get the effect 15 units up and larger ones 30 units
			// up; rewards drop, then the slot is freed last.
			if (level <= 1)
			{
				world.addHitEffect(x, y - 15 * 1024, dir,
					getHitEffect(boss, spawnX, idx), facingLeft ? 0 : 1);
			}
			else
			{
				world.addHitEffect(x, y - 30 * 1024, dir,
					getHitEffect(boss, spawnX, idx), facingLeft ? 0 : 1);
			}

			if (isBoss())
			{
				GameScene.bossKilled = true;
			}

			Actor.player.addScore(getScore());
			if (isBoss())
			{
				onBossDeath();
			}

			dropItem(getDropType(), x, y);
			dropCoins(x, y, getCoinCount(0), getCoinType());
			dropBonus(x, y, getBonusType(), false);
			int fxType = 3;
			switch (level)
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
			spawnEffect(fxType, 50, x, y);
			onDeath();
			world.remove(slot);
		}
	}
	
	/**
	 * Deactivating stops horizontal motion. The idle animation is used only if idleOnDeactivate is
	 * still set, which type 20 clears before its drop.
	 */
	public final void setActive(boolean active)
	{
		this.active = active;

		if (!this.active)
		{
			vx = 0;

			if (idleOnDeactivate && !isMinion)
			{
				setAnim(0, false);
			}
		}
	}
	
	private void triggerScreenAttack(int kind)
	{
		GameScene.screenAttack = true;
		world.startScreenAttack(this, kind);
		world.screenAttackTimer = 0;
	}

	private boolean isInFlyZone()
	{
		// The fly zone is either stored zone shrunk by 40 units on each side, and only below
		// zoneTop. The zone bounds are already scaled by the map scale.
		if ((x >= ((zone1Left + 40) << 10) && x <= ((zone1Right - 40) << 10)) 
		|| (x >= ((zone2Left + 40) << 10) && x <= ((zone2Right - 40) << 10))
		)
		{
			if( y > zoneTop<<10)
			{
				return true;
			}
		}
		
		return false;
	}
	
	private void jumpUp()
	{
		vy=-38400;
		ay = 8192;
		changeState(15);
		setWalkSpeed(10240);
	}
	
	private void startCharge()
	{
		vx = 0;
		setAnim(9, true);
		setWait(30);
		delayTimer = 35;
		chargeKind = 1;
		changeState(18);
	}
	
	private void startSummon()
	{
		vx = 0;
		setAnim(4, true);
		setWait(20);
		delayTimer = 25;
		chargeKind = 19;
		changeState(18);
	}
	
	/**
	 * Saves the velocity so that minion subState 2 can send the minion back along the reversed
	 * path.
	 */
	public final void becomeMinion()
	{
		isMinion = true;

		// 设置子Enemy 的X轴 Y轴方向的瞬时速度.
		savedVelX = vx;
		savedVelY = vy;

		setAnimPacked(5 | (transform & 0xf0000000));
	}
	
	/**
	 * Types 10,11 and 20-24 and 61 look up damaging frames per animation. Other types look up per
	 * type, indexed by type, so type must be below 32.
	 */
	private boolean isAttackFrame()
	{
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
			if (frame == attackFramesByType[type][i])
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * anim must be a valid row of the table, or the lookup throws.
	 */
	private boolean matchesFrame(int[][] ary)
	{
		for (int i = 0; i < ary[anim].length; i++)
		{
			if (frame == ary[anim][i])
			{
				return true;
			}
		}
		return false;
	}
	
	private void tryHitPlayer(boolean counter)
	{
		if (collidesWith(Actor.player, 1) && isAttackFrame())
		{
			if (!Actor.player.isInvincible())
			{
				if (counter)
				{
					Actor.player.onHit(getAttack(), 0, this, 0, 6, false, -1);
				}
				else
				{
					Actor.player.onHit(getAttack(), 0, this, 0, -1, false, -1);
				}

				spawnHitSparks();
			}
		}
	}
	
	private void spawnHitSparks()
	{
		int x = Actor.player.x;
		int y = Actor.player.y - (40 << 10);
		spawnEffect(random.nextInt(2), 59, x, y);
		x = Actor.player.x + (20 << 10);
		y = Actor.player.y - (40 << 10);
			// The second spark uses frame 2 or 3 and is mirrored (high bit set) when the player is
			// flipped.
			spawnEffect(Actor.player.transform == Integer.MIN_VALUE ? random.nextInt(2) + 2 | 0x80000000 : random.nextInt(2) + 2, 59, x, y);
	}
	
	/**
	 * Draws the hit effect on the tick after a hit, when animTimer equals animLength-1 after
	 * updateAI decremented it. Level 0 draws it 15 units lower.
	 */
	private void showHitEffect()
	{
		if (animTimer == animLength - 1)
		{
			if (level==0)
			{
				world.addHitEffect(x, y + 15 * 1024, scale,
						hitEffectType, facingLeft ? 0 : 1);
			}
			else
			{
				world.addHitEffect(x, y, scale,
						hitEffectType, facingLeft ? 0 : 1);
			}
				
		}
	}

	/**
	 * Knockback runs on animTimer, which is set to animLength (7) on a hit and counts down. At 6
	 * the enemy is pushed at half speed; at 5 it reverses, at 4 it stops, at 3 it gets a
	 * full-speed shove and at 2 it stops. When the timer runs out the enemy goes back to state 0.
	 */
	private void knockBack(int speed, int range)
	{
		if (animTimer <= 0)
		{
			changeState(0);
		}

		facingLeft = Actor.player.x < x;

		if (animTimer == animLength - 1)
		{
			// Half speed in fixed point, e.g. speed 12 gives 12<<10/2 = 6144 away from the player.
			vx = facingLeft ? (speed << 10) / 2 : -(speed << 10) / 2;

			if (!animating2)
			{
				spawnEffect(facingLeft ? -2147483646 : 2, 59, x + (random.nextSigned(10) << 10), y - ((range + random.nextSigned(15)) << 10));
			}
		}
		else if (animTimer == animLength - 2)
		{
			vx = -vx;
		}
		else if (animTimer == animLength - 3)
		{
			vx = 0;
		}
		else if (animTimer == mainFrame)
		{
			vx = facingLeft ? speed << 10 : -(speed << 10);
			checkWall();
		}
		else if (animTimer == mainFrame - 1)
		{
			vx = 0;
			checkWall();
		}
	}
	
	/**
	 * Stun runs in three steps: hurt animation plus effect, then a 30-tick wait, then a return to
	 * walking. If the effect cannot be spawned, the stun ends at once. States 12 and 4 are kept
	 * when the stun ends.
	 */
	public final void updateStun()
	{
		vx = 0;
		ax = 0;
		animating2 = true;
		
		switch (stunStep)
		{
			case 0:
			{
				boolean err = false;
				playHurtAnim();
				if (level < 2)
				{
					// Level 0 uses effect 13 and level 1 uses 15. Level 2 and above also use 15.
					// The follow-up effect in step 1 is (level<<1)+14.
					err = spawnStunEffect((level << 1) + 13);
				}
				else
				{
					err = spawnStunEffect(15);
				}
				if (err)
				{
					if (state != 12 && state != 4)
					{
						changeState(1);
					}
					stunned = false;
					animating2 = false;
					break;
				}
				else
				{
					setWait(30);
					if (!critical)
					{
						GameScene.flash(10, 0xffffff);
					}
					
					GameScene.shake(10, Actor.player.status * 2 - 1);
					stunStep++;
					break;
				}
			}
			case 1:
			{
				if (tickWait())
				{
					spawnEffect((level << 1) + 14, 59, x, y);
					stunStep++;
				}
				break;
			}
			case 2:
			{
				if (state != 12 && state != 4)
				{
					changeState(1);
				}
				animating2 = false;
				stunned = false;
				break;
			}
		}
	}
	
	/**
	 * @return <code>true</code> 无法生成特效时
	 */
	private boolean spawnStunEffect(int kind)
	{
		// Returns true when no effect slot is free, and the caller then cancels the stun. Resets
		// the shared GameSprite count.
		GameSprite sprite = (GameSprite)world.spawn(59, -1);
		if (sprite != null)
		{
			sprite.reset();
			sprite.target = this;
			GameSprite.count = 0;
			sprite.status = 0;
			sprite.life = 36;
			sprite.x = x;
			sprite.y = y;
			sprite.vy = vy;
			sprite.ay = ay;
			sprite.setAnimPacked(kind);
			return false;
		}
		return true;
	}

	/**
	 * Knockback speed depends on the stun type; stun type -1 depends on the player's level
	 * instead. Unknown types give -1, so callers that add a constant get a smaller push.
	 */
	private int getKnockbackSpeed()
	{
		switch (stunType)
		{
			case -1:
				switch (Actor.player.level)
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
	
	/**
	 * Moves the left edge toward the tiles the current dx would enter. On a hit, dx is cut so the
	 * left edge stops just right of the solid tile. Contact 2 ignores side walls and reports no
	 * hit.
	 */
	protected final boolean collideLeft()
	{
		if (dx >= 0)
		{
			return false;
		}

		int tileSize = world.getMap().getTileWidth();
		int rowSize = world.getMap().getTileHeight();

		// Tile coordinates are rounded down to tile boundaries. The vertical range is trimmed by 2
		// at top and bottom so that floor and ceiling tiles do not count as walls.
		int hitX1 = ((x >> 10) + boxLeft) / tileSize * tileSize;
		int hitX2 = ((x + dx >> 10) + boxLeft) / tileSize * tileSize;

		int hitY1 = ((y + dy >> 10) + boxTop + 2) / rowSize * rowSize;
		int hitY2 = ((y + dy >> 10) + boxBottom - 2) / rowSize * rowSize;

		int[] hitRet = { 0, 0 };
		for (int row = hitY1; row <= hitY2; row += rowSize)
		{
			if (traceTiles(hitX1, row, hitX2, row, -tileSize, 0, hitRet))
			{
				if (contact == 2)
				{
					return false;
				}
				else
				{
					dx = ((hitRet[0] + tileSize) << 10) -
							(x + (boxLeft << 10));

					return true;
				}

			}
		}

		return false;
	}
	
	/**
	 * Mirror of collideLeft: dx is cut so the right edge stops one unit before the tile that was
	 * hit.
	 */
	protected final boolean collideRight()
	{
		if (dx <= 0)
		{
			return false;
		}

		int tileSize = world.getMap().getTileWidth();
		int rowSize = world.getMap().getTileHeight();

		int hitX1 = ((x >> 10) + boxRight) / tileSize * tileSize;
		int hitX2 = ((x + dx >> 10) + boxRight) / tileSize * tileSize;

		int hitY1 = ((y + dy >> 10) + boxTop + 2) / rowSize * rowSize;
		int hitY2 = ((y + dy >> 10) + boxBottom - 2) / rowSize * rowSize;

		int[] hitRet = { 0, 0 };
		for (int row = hitY1; row <= hitY2; row += rowSize)
		{
			if (traceTiles(hitX1, row, hitX2, row, tileSize, 0, hitRet))
			{
				if (contact == 2)
				{
					return false;
				}
				else
				{
					dx = ((hitRet[0] - 1) << 10) -
											(x + (boxRight << 10));
					return true;
				}

			}
		}

		return false;
	}
	
	/**
	 * Two-step walk to tx. Step 0 sets direction and animation. Step 1 reports arrival once within
	 * 11 units, then rearms for the next call.
	 */
	protected final boolean walkTo(int tx, int ty)
	{
		switch (chargeStep)
		{
			case 0:
			{
				changeState(1);

				facingLeft = tx < x;

				if (!facingLeft)
				{
					vx = 10240;
				}
				else
				{
					vx = -10240;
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

				chargeStep++;
				break;
			}

			case 1:
			{
				if (Math.abs(tx - x) < (11 << 10))
				{
					vx = 0;
					chargeStep = 0;
					setAnimPacked(facingLeft ? Integer.MIN_VALUE : 0);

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
	private void startEffect(int timer, int x1, int x2, int y, int type)
	{
		effectTimer = 30;
		this.effectX1 = x1;
		this.effectX2 = x2;
		effectY = y;
		effectAnim = type;
	}
	
	/**
	 * The paired effect draws at screen x values (not camera-offset) while effectTimer is
	 * positive. The frame cycles as effectTimer modulo the animation length.
	 */
	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		super.paint(g, offsetX, offsetY);

		if (effectTimer > 0)
		{
			if (effectSprite == null)
			{
				effectSprite = Sprite.sprites[37];
			}

			effectSprite.drawFrame(g, effectX1, effectY - offsetY + 49, effectAnim, effectTimer % effectSprite.frameCounts[effectAnim], 0);
			effectSprite.drawFrame(g, effectX2, effectY - offsetY + 49, effectAnim, effectTimer % effectSprite.frameCounts[effectAnim], 0);
		}
	}
	
	/**
	 * Pushes the enemy out of a blocking actor only when it moves into it, and turns it away. With
	 * attached set, it is snapped to the blocker's edge.
	 */
	public final void onBlocked(Actor boss, int offset, int boundary, int attr,
			int direction, boolean attached)
	{
		int distance = boss.x + (offset << 10);
		int right = boss.x + (attr << 10);
		if (x > boss.x)
		{
			if (vx <= 0)
			{
				ax = 0;
				dx = 0;
				vx = 0;
				facingLeft = false;
				changeState(1);

				if (attached)
				{
					x = right - ((boxLeft - 1) << 10);
				}
			}
		}
		else
		{
			if (vx >= 0)
			{
				ax = 0;
				dx = 0;
				vx = 0;
				facingLeft = true;
				changeState(1);

				if (attached)
				{
					x = distance - ((boxRight + 1) << 10);
				}
			}
		}
	}
	
}
