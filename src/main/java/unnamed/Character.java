/*
 * Builds an enemy-style actor's stats from the shared GameScene tables and the hero's level, then
 * resolves its side of combat: damage taken, element effects, drops, talk zones and timed hit
 * reactions. clearState and init both call updateDifficulty first to set rank, category and base
 * stats. They then add the first matching enemyTable and levelTable increments and rescale
 * scoreReward by the level gap to the hero. init also reads the spawn record and can drop one-time
 * actors already listed in GameScene.chestFlags. updateAction steps the reaction chosen by
 * actionMode and actionStep until acting is cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Character extends Actor
{
	public Character( int id, SpriteSheet ss )
	{
		super( id, ss );
	}
	
	/**
	 * Rebuilds the stats the way init does, but with no spawn record: there is no one-time check,
	 * no stat-table or skill override, and talkable stays false.
	 */
	public void clearState()
	{
		super.clearState();
		
		talkable = false;
		bonusTier = 0;
		
		// Must run before the table loop because it resets attackPower, defense, scoreReward,
		// bonus and health, which the loop then adds to.
		updateDifficulty();

		// The first layout row matching type supplies skill, absorbed element, weak element and a
		// stat-table id.
		// The matched stat row's increments scale by (lvl/10)+1, so lvl 25 gives x3. Rows before
		// index 50 use rank, later rows use the hero's count.
		for( int i = 0; i < GameScene.enemyTable.length; i++ )
		{
			if( GameScene.enemyTable[i][0] == type )
			{
				skillId = GameScene.enemyTable[i][1];
				absorbElement = GameScene.enemyTable[i][2];
				weakElement = GameScene.enemyTable[i][3];
				int statTableId = GameScene.enemyTable[i][4];
				
				for( int j = 0; j < GameScene.levelTable.length; j++ )
				{
					if( GameScene.levelTable[j][0] == statTableId )
					{
						int lvl = (j < 50) ? rank : Actor.hero.experienceLevel;
						scoreReward += GameScene.levelTable[j][1] * ((lvl/10)+1);
						health += GameScene.levelTable[j][2] * ((lvl/10)+1);
						// maxHealth is copied after the increment, so it equals the boosted health
						// rather than the base value.
						maxHealth = health;
						attackPower += GameScene.levelTable[j][3] * ((lvl/10)+1);
						defense += GameScene.levelTable[j][4] * ((lvl/10)+1);
						bonus += GameScene.levelTable[j][5] * ((lvl/10)+1);
						// Only the first levelTable row with the stat-table id is applied.
						break;
					}
				}
				// Only the first enemyTable row for this type is used.
				break;
			}
		}
		
		// More than four levels behind the hero gives scoreReward/10. One to four behind removes
		// levelGap/5 of scoreReward, so levelGap 2 leaves 60%. Otherwise the excess over
		// 19*count/5+8 is divided by (rank-count+1): count 10, rank 12, scoreReward 80 gives
		// 46+34/3 = 57.
		int gapBeyondFour = Actor.hero.experienceLevel - (rank + 4);
		int levelGap = Actor.hero.experienceLevel - rank;
		if( gapBeyondFour > 0 )
			scoreReward /= 10;
		else if( levelGap > 0 )
			scoreReward -= levelGap*scoreReward/5;
		else
			scoreReward = 19*Actor.hero.experienceLevel/5 + 8 + (scoreReward - 19*Actor.hero.experienceLevel/5 - 8)/(rank - Actor.hero.experienceLevel + 1);
		// Type 25 keeps half of its computed health, so 301 becomes 150.
		if( type == 25 )
			maxHealth = health = maxHealth / 2;
		// Floors health at 1, so a computed zero or negative value still spawns a living actor.
		if( health <= 0 )
		{
			health = 1;
			maxHealth = 1;
		}
	}

	/**
	 * Returns false on every path.
	 */
	public boolean init( byte[] data )
	{
		super.init( data );

		// Record bytes 12 to 14 are read only from records longer than 14 bytes and only for
		// platform types; otherwise bonusTier keeps its current value.
		if( data.length > 14 && isPlatformType() )
		{
			bonusTier = data[12];
			scriptMode = data[13];
			scriptStage = data[14];
		}
		// Any positive bonusTier makes the actor talkable; in this class only clearState sets
		// talkable back to false.
		if( bonusTier > 0 )
			talkable = true;

		updateDifficulty();
		
		for( int i = 0; i < GameScene.enemyTable.length; i++ )
		{
			if( GameScene.enemyTable[i][0] == type )
			{
				skillId = GameScene.enemyTable[i][1];
				absorbElement = GameScene.enemyTable[i][2];
				weakElement = GameScene.enemyTable[i][3];
				int statTableId = GameScene.enemyTable[i][4];

				// A nonzero column 11 enables per-record extras at offset 7 plus column 12. Byte
				// +3 equal to 1 marks a one-time actor. Byte +0 equal to 100 makes bytes +1 and +2
				// replace the stat-table id and skill. With column 12 equal to 2, bytes 9, 10, 11
				// and 12 are used.
				if( GameScene.enemyTable[i][11] != 0 && data.length > 10 )
				{
					// one-time actor: drop it if this stage/slot pair is already recorded, else record it
					if( data[7 + GameScene.enemyTable[i][12] + 3] == 1 )
					{
						// chestFlags holds (stage, slot) byte pairs, and both values are cast to
						// byte before comparing. A matching pair means this actor was already
						// recorded, so its slot is released and no stats are built.
						for( int j = 0; j < GameScene.chestFlags.length/2; j++ )
						{
							if( (byte) GameScene.stage == GameScene.chestFlags[j*2] && (byte) slot == GameScene.chestFlags[j*2+1] )
							{
								releaseSlot();
								return false;
							}
						}

						// The first pair whose stage byte is 0 counts as free. If none is free,
						// nothing is recorded.
						for( int k = 0; k < GameScene.chestFlags.length/2; k++ )
						{
							if( GameScene.chestFlags[k*2] != 0 )
								continue;
							
							GameScene.chestFlags[k*2] = (byte) GameScene.stage;
							GameScene.chestFlags[k*2+1] = (byte) slot;
							break;
						}
					}
					if( data[7 + GameScene.enemyTable[i][12]] == 100 )
					{
						// The override comes before the levelTable lookup, so the replacement
						// stat-table id is the one that gets applied.
						statTableId = data[7 + GameScene.enemyTable[i][12] + 1];
						skillId = data[7 + GameScene.enemyTable[i][12] + 2];
					}	
				}
				
				for( int j = 0; j < GameScene.levelTable.length; j++ )
				{
					if( GameScene.levelTable[j][0] == statTableId )
					{
						int lvl = (j < 50) ? rank : Actor.hero.experienceLevel;
						scoreReward += GameScene.levelTable[j][1] * ((lvl/10)+1);
						health += GameScene.levelTable[j][2] * ((lvl/10)+1);
						maxHealth = health;
						attackPower += GameScene.levelTable[j][3] * ((lvl/10)+1);
						defense += GameScene.levelTable[j][4] * ((lvl/10)+1);
						bonus += GameScene.levelTable[j][5] * ((lvl/10)+1);
						break;
					}
				}
				break;
			}
		}

		int gapBeyondFour = Actor.hero.experienceLevel - (rank + 4);
		int levelGap = Actor.hero.experienceLevel - rank;
		if( gapBeyondFour > 0 )
			scoreReward /= 10;
		else if( levelGap > 0 )
			scoreReward -= levelGap*scoreReward/5;
		else
			scoreReward = 19*Actor.hero.experienceLevel/5 + 8 + (scoreReward - 19*Actor.hero.experienceLevel/5 - 8)/(rank - Actor.hero.experienceLevel + 1);
		if( type == 25 )
			maxHealth = health = maxHealth / 2;
		if( health <= 0 )
		{
			health = 1;
			maxHealth = 1;
		}
			
		return false;
	}
	
	/**
	 * rank and category come from the first levelSettings row for the current stage and keep their
	 * old values if none matches. Health is the hero's best attack * 2250 / ((level - rank - 1)*20
	 * + 1101). For best attack 100 with level and rank both 10, that is 225000/1081 = 208. A hero
	 * further above rank makes the denominator larger and the health smaller.
	 */
	private void updateDifficulty()
	{
		for( int i = 0; i < GameScene.levelSettings.length; i++ )
		{
			if( GameScene.stage == GameScene.levelSettings[i][0] )
			{
				rank = GameScene.levelSettings[i][1];
				category = GameScene.levelSettings[i][2];
				break;
			}
		}
	
		health = Actor.hero.getBestAttack() * 2250 / ((Actor.hero.experienceLevel - rank - 1)*20 + 50+1051);
		maxHealth = health;
	
		// Base stats are linear in rank; rank 10 gives attackPower 120, defense 50,
		// scoreReward 66.
		attackPower = 10 + rank*11;
		defense = rank*5;
		scoreReward = rank*29/5 + 8;
		// Clearing this lets tryCounter grant a card again after a reset.
		cardRewarded = false;
		bonus = 0;
	}
	public final int getAttackPower() { return attackPower; }
	/**
	 * While blinkCounter is positive, each paint decrements it and draws only when the new value
	 * is even. A count of 4 skips, draws, skips, draws, and after that every paint draws.
	 */
	public void paintSprite(Graphics g, int cx, int cy)
	{
		if( blinkCounter <= 0 || (--blinkCounter & 0x1) == 0 )
		{
			drawMark(g);
			super.paintSprite(g, cx, cy);
		}
	}

	/**
	 * Runs in place of the fight of an Enemy or Predator whose record set bonusTier (talkable).
	 * While the hero overlaps, it is in zone 7 (fire: dialog 103) with the pending script
	 * (scriptMode, scriptStage), and the fire prompt (combo 5) is queued once. Leaving the overlap
	 * clears the zone and the pending combo.
	 */
	protected final void updateTalk()
	{
		// targetState is 0 while the hero is outside the box and 1 while overlapping, so the combo
		// prompt is queued on entry only.
		switch (targetState)
		{
			case 0:
				if( this.hitsBox(Actor.hero, 0) )
				{
					Actor.hero.setTarget(scriptMode, scriptStage);
					Actor.hero.setCombo( 5, -1, -1, -1);
					targetState = 1;
				}
				break;
			case 1:
				if( !this.hitsBox(Actor.hero, 0) )
				{
					Actor.hero.clearZone();
					Actor.hero.hasPendingCombo = false;
					targetState = 0;
				}
				else
				{
					// setTarget is repeated on every tick of overlap, but the combo is not queued
					// again.
					Actor.hero.setTarget(scriptMode, scriptStage);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Offsets are shifted left by 10, the same 1024-unit scale used for positions elsewhere in
	 * this class, so a roll of 5 moves 5120 units. Points popups show getSkillPower, which is 0
	 * for types not listed there.
	 */
	public final void spawnEffects()
	{
		RandomUtil rdm = new RandomUtil();
		spawnPointsPopup( getSkillPower(), posX + (rdm.nextBounded(80) << 10), posY );
		spawnPointsPopup( getSkillPower(), posX + (rdm.nextBounded(15) << 10), posY );
		spawnPointsPopup( getSkillPower(), posX - (rdm.nextBounded(30) << 10), posY );
		spawnPointsPopup( getSkillPower(), posX - (rdm.nextBounded(60) << 10), posY );
		spawnPointsPopup( getSkillPower(), posX + (rdm.nextBounded(40) << 10), posY );
		spawnPickup( posX + (rdm.nextBounded(60) << 10), posY, rdm.nextBounded(3), rollTier() );
		spawnPickup( posX + (rdm.nextBounded(15) << 10), posY, rdm.nextBounded(3)+4, rollTier() );
		spawnPickup( posX - (rdm.nextBounded(20) << 10), posY, rdm.nextBounded(2)+5, rollTier() );
		spawnPickup( posX - (rdm.nextBounded(45) << 10), posY, rdm.nextBounded(2), rollTier() );
	}

	public final void tryCounter( Actor target, int hitType, int element, int forceReaction)
	{
		// Only non-forced hits qualify (forceReaction 0 or more), only while no card has been
		// granted, and only when the element is absorbed.
		if ( forceReaction >= 0 && !cardRewarded && isAbsorbed(target, hitType, element) )
		{
			RandomUtil rdm = new RandomUtil();
			int probability = ( rdm.nextBounded(100) + 1);
			// Any roll above 2 ends the attempt; otherwise phase 1 of chooseSkill picks the skill.
			if (probability > 2) return;
			int skill = chooseSkill(1);
			if( skill >= 0 )
			{
				if( Actor.hero.canReceive(skill) )
				{
					Actor.hero.queueCardReward( skill, rollTier());
					// The flag is set only when the hero accepts the skill, so a refused skill can
					// be tried again on later hits.
					cardRewarded = true;
				}		
			}
		}
	}
	
	public final int getScoreReward() {return scoreReward;}
	
	/**
	 * Platform types always pay 10*rank + 1 + a bounded roll + bonus, so rank 3 with bonus 4 pays
	 * 35 plus the roll. Other types pay the same only if the 1-based roll is at most hero gold
	 * plus itemTable column 4 for a row of this category. Each matching row is tested against the
	 * same roll, and 0 is returned when all of them fail.
	 */
	public final int rollReward()
	{
		if (isPlatformType()) 
		{
			RandomUtil rdm = new RandomUtil();
			return 10 * rank + (1 + rdm.nextBounded(5)) + bonus;
		}
	
		RandomUtil rdm = new RandomUtil();
		int probability = (rdm.nextBounded(100) + 1);
	
		for (int i = 0; i < GameScene.itemTable.length; i++)
		{
			if (category == GameScene.itemTable[i][0])
			{
				if( probability <= Actor.hero.getGold() + GameScene.itemTable[i][4] )
				{
					rdm = new RandomUtil();
					return 10 * rank + (1 + rdm.nextBounded(5)) + bonus;
				}
			}
		}
		return 0;
	}
	
	public final int rollTier() 
	{
		RandomUtil  rdm = new RandomUtil();
		int probability =  rdm.nextBounded(100);
		// Below rank 10, rolls under 85 give tier 1 and rolls under 95 give tier 2. Ranks 10 to 19
		// move the cut points to 70 and 90, and rank 20 and above to 55 and 85, widening the
		// ranges for tiers 2 and 3.
		if( rank < 10  )
		{
			if( probability < 85 )
				return 1;
			else if( probability < 95)
				return 2;
			else
				return 3;
		}
		else if( rank < 20  )
		{
			if( probability < 70 )
				return 1;
			else if( probability < 90)
				return 2;
			else
				return 3;
		}
		else
		{
			if( probability < 55 )
				return 1;
			else if( probability < 85)
				return 2;
			else
				return 3;
		}
	}
	
	/**
	 * Stops without writing if the type is found before the first 0 entry. Otherwise the type goes
	 * into that first 0 entry, and a full array with no match is left unchanged.
	 */
	public final void addToInventory()
	{
		for(int i = 0; i < Actor.hero.unlockFlags.length; i++)
		{
			if( Actor.hero.unlockFlags[i] == type )
				break;
			if( Actor.hero.unlockFlags[i] == 0)
			{
				Actor.hero.unlockFlags[i] = type;
				return; 
			}		
		}
	}
	
	/**
	 * The dropTable row whose column 0 equals skillId supplies the rates, and phase shifts the
	 * columns by 4. Phase 0 uses fail rate 2, fail result 1, success rate 4 and success result 3.
	 * Phase 1 uses columns 6, 5, 8 and 7. Hero gold bonus adds two thirds to the fail rate and one
	 * third to the success rate, so a bonus of 9 adds 6 and 3.
	 */
	public final int chooseSkill(int phase)
	{
		RandomUtil rdm = new RandomUtil();
		int probability = (rdm.nextBounded(100) + 1);
		
		int resultSkill = -1;
		
		for( int i = 0; i < GameScene.dropTable.length; i++)
		{
			if( skillId == GameScene.dropTable[i][0] )
			{
				// set only when this actor type gets recorded for the first time
				boolean flag = false;
				// flag becomes true the first time a platform type's type is looked for in
				// optionFlags, even when no free 0 entry was found to store it.
				if (isPlatformType())
				{
					boolean known = false;
					for( int j = 0; j < GameScene.optionFlags.length; j++)
					{
						if( GameScene.optionFlags[j] == type )
						{
							known = true;
							break;
						}
					}
					if( !known )
					{
						for( int j = 0; j < GameScene.optionFlags.length; j++)
						{
							if( GameScene.optionFlags[j] == 0 )
							{
								GameScene.optionFlags[j] = (byte) type;
								break;
							}
						}
						flag = true;
					}
				}
				// On that first encounter, phase 0 returns column 3 without rolling.
				if (flag && phase == 0)
				{
					resultSkill = GameScene.dropTable[i][3];
				}
				else
				{
					int failRate = GameScene.dropTable[i][2 + (phase<<2)] + (Actor.hero.getGoldBonus()<<1)/3;
					int successRate = GameScene.dropTable[i][4 + (phase<<2)] + Actor.hero.getGoldBonus()/3;
			
					switch( phase )
					{
						case 0:
						case 1:
							// The ranges stack on one roll. With success 10 and fail 20, rolls 1
							// to 10 give the success result and 11 to 30 the fail result. Higher
							// rolls fall through to the category's itemTable rates, and
							// resultSkill stays -1 past all of them.
							if( probability <= successRate )
							{
								resultSkill = GameScene.dropTable[i][3 + (phase<<2)];
							}
							else if( probability <= failRate + successRate ) 
							{
								resultSkill = GameScene.dropTable[i][1 + (phase<<2)];
							}
							else
							{
								for( int j = 0; j < GameScene.itemTable.length; j++)
								{
									if( GameScene.itemTable[j][0] == category )
									{
										int samoureiRate = GameScene.itemTable[j][3];
										int archerRate = GameScene.itemTable[j][5];
										int trickRate = GameScene.itemTable[j][7];
										int iaijutsuRate = GameScene.itemTable[j][9];
										int evilRate = GameScene.itemTable[j][11];
										
										if( probability <= failRate + successRate + samoureiRate )
										{
											resultSkill = GameScene.itemTable[j][2];
										}
										else if( probability <= failRate + successRate + samoureiRate + archerRate )
										{
											resultSkill = GameScene.itemTable[j][4];
										}
										else if( probability <= failRate + successRate + samoureiRate + archerRate + trickRate )
										{
											resultSkill = GameScene.itemTable[j][6];
										}
										else if( probability <= failRate + successRate + samoureiRate + archerRate + trickRate + iaijutsuRate )
										{
											resultSkill = GameScene.itemTable[j][8];
										}
										else if( probability <= failRate + successRate + samoureiRate + archerRate + trickRate + iaijutsuRate + evilRate)
										{
											resultSkill = GameScene.itemTable[j][10];
										}
										
										break;
									}
								}
							}
						default:
							break;
					}
				}
				break;
			}
		}
		
		// Results 44 and 49 are replaced by 30 plus a bounded roll.
		if( resultSkill == 44 || resultSkill == 49 )
		{
				resultSkill = new RandomUtil().nextBounded(14) + 30;
		}
		
		// While MenuScreen.tScreen is set, any skill above 7 becomes -1.
		if( MenuScreen.tScreen && resultSkill > 7 )
		{
			return -1;
		}
		
		return resultSkill;
	}

	/**
	 * When the hero is 1 to 4 levels above rank, the base is 6 minus the gap, so a gap of 3 gives
	 * 3. More than 4 above gives 2. Otherwise the base is 6 + 2*(rank - level)/3, so rank 5 above
	 * gives 9. The base then goes through hero.addHealthBonus, and platform types add column 13 of
	 * their enemyTable row.
	 */
	public final int getAccuracy()
	{
		int min = 0;
		if( Actor.hero.experienceLevel - rank > 0 && Actor.hero.experienceLevel - rank <= 4 )
			min = 6 + rank - Actor.hero.experienceLevel;	
		else if( Actor.hero.experienceLevel - rank > 4 )
			min = 2;
		else
			min = 6 + ((rank - Actor.hero.experienceLevel)<<1)/3;
		
		if( isPlatformType() )
		{
			for( int i = 0; i < GameScene.enemyTable.length; i++ )
			{
				if( GameScene.enemyTable[i][0] == type )
					return Actor.hero.addHealthBonus(min) + GameScene.enemyTable[i][13];
			}
		}
		
		return Actor.hero.addHealthBonus(min);
	}
	
	/**
	 * Absorption is checked before counterStance, so an absorbed hit reports 2 even during a
	 * counter.
	 */
	public final int getHitResult( Actor actor, int hitType, int element)
	{
		if( getElementEffect(actor, hitType, element) == 1 )
				return 2;
		if( counterStance )
				return 1;
		return 0;
	}
	
	/**
	 * Groups types into classes: 1 for types 10 to 16, 27 and 61; 2 for 20 to 24; 3 for 25, 28 and
	 * 29; 0 for all others.
	 */
	final int getTypeClass()
	{
		switch (type)
		{
			case 10:
			case 14:
			case 15:
			case 16:
			case 13:
			case 12:
			case 11:
			case 27:
			case 61:
				return 1;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				return 2;
			case 25:
			case 28:
			case 29:
				return 3;
			default:
				return 0;
		}
	}
	
	public final void onAttackHit( int power, Actor actor, int hitType, int element, int forceReaction )
	{
		// Only hits whose actor is a PlayScene have any effect here.
		if( actor instanceof PlayScene )
		{
			if( forceReaction == -1 && type != 34 )
			{
				((PlayScene)actor).addExp( power );
			}
			
			// A non-absorbed hit registers on the attacker and returns; an absorbed one triggers
			// hero event (5, 18) instead.
			if( !isAbsorbed( actor, hitType, element ) )
			{
				((PlayScene)actor).registerHit();
				return;
			}
			
			Actor.hero.triggerEvent( 5, 18, -1 );
		}
	}
	
	/**
	 * For a PlayScene attacker with hitType 0, damage is 60% of (atk - defense) plus
	 * levelBonus*(level - rank). levelBonus is 2 or 4 when the hero is at or above rank, and 9 or
	 * 18 when below, depending on whether rank is under 10. With atk 200, defense 50, level 12 and
	 * rank 10 that gives 90 + 8 = 98. hitType 6 returns atkPoint unchanged, and every other case
	 * returns 1.
	 */
	public final int calcDamage(int atkPoint, Actor attacker, int hitType, boolean unCrushing, int element)
	{
		int damage = 1;
		switch( hitType )
		{
			case 0:
				if( attacker instanceof PlayScene )
				{
					
					int levelBonus = 0;
					
					if( rank < 10 )
					{
						levelBonus = ((((PlayScene)attacker).experienceLevel >= rank) ? 2 : 9);
					}
					else
					{
						levelBonus = ((((PlayScene)attacker).experienceLevel >= rank) ? 4 : 18);
					}
					
					damage = (atkPoint - defense)*60/100 + levelBonus * (((PlayScene)attacker).experienceLevel - rank);
				
					if( damage <= 0 )
						damage = 1;
					
					// The stored flag is read later by getHitResult and by the flash checks in
					// updateAction. The periodic damage in updateAction passes false, which clears
					// it.
					counterStance = unCrushing;	
					
					if( counterStance ) 
						damage *= 2;
					
					// The penalties compound after the floor at 1, so 98 doubles to 196 and then
					// becomes 294 for a weak element.
					if( getElementEffect(attacker, hitType, element) == 2 )
						damage = damage*3/2;
				}	
				break;
			case 6:
				damage = atkPoint;
				break;
			default:
				break;
		}
		return damage;
	}
	
	public final boolean isAbsorbed(Actor actor, int hitType, int element)
	{
		if( getElementEffect(actor, hitType, element) == 1 )
			return true;

		return false;
	}
	
	/**
	 * Popup value per type; unlisted types give 0.
	 */
	protected int getSkillPower()
	{
		switch( type )
		{
			case 20:
				return 20;
			case 25:
				return 80;
			case 26:
				return 40;
			case 28:
				return 60;
			case 29:
				return 100;
			default:
				return 0;
		}	
	}

	/**
	 * With scheduledFlip, the actor mirrors when the hero is to its left. Mirrored frames set the
	 * sign bit on the anim id. setFrame runs only when frameFlags differs, so repeating the same
	 * anim does not restart it.
	 */
	protected final void setAnim(int anim, boolean scheduledFlip)
	{	
		if( scheduledFlip )
			super.mirrored = (Actor.hero.posX < posX);
		
		if (!super.mirrored)
		{	
			if (frameFlags != anim)
				setFrame(anim);
		} 
		else if (frameFlags != (anim | 0x80000000))
			setFrame(anim | 0x80000000);
	}
	
	
	/**
	 * Decrements before testing, so a timer of 8 expires on the 9th call.
	 */
	private boolean timerExpired()
	{
		if( --timer < 0 ) 
			return true;
		else
			return false;
	}
	
	public int getElementEffect(Actor actor, int hitType, int element)
	{	
		int combatEffectivePoint = 0;
		// Any actor that is not a PlayScene gets 0.
		if( actor instanceof PlayScene )
		{	
			int heroElement = ((PlayScene)actor).getElement();
			// The weakElement test precedes the absorbElement test, so a value matching both yields 2.
			if(  element == 5 || element == weakElement || heroElement == 5 )
				combatEffectivePoint = 2;
			else
			{
				if( element == absorbElement )
				{	
					return 1;
				}
				return 0;
				
			}
		}
		return combatEffectivePoint;
	}
	
	/**
	 * actionMode selects the reaction and -1 matches no case. Step 0 starts effects and sets
	 * timer, and step 1 waits for timerExpired before clearing acting. Mode 1 finishes in a single
	 * tick, and mode 3 calls updateStun every tick.
	 */
	public final void updateAction()
	{
		
		switch (actionMode)
		{
			case 0:
				switch( actionStep )
				{
					case 0:
					
						if( Actor.hero.weaponLevel > 2 )
						{
							GameScene.shake( 8, 3 );
						}
						else
						{
							GameScene.shake( 8, 2 );
						}
					

						// The frame is capped at 12, so typeClass 3 uses the same frame as
						// typeClass 2.
						int frame = 10 + typeClass;
						if (frame > 12) frame = 12;
						spawnPooled(frame, 59, posX, posY - 40*1024);
						timer = 8;
						actionStep++;
						break;
					case 1:
						if( timerExpired() ) 
						{
							acting = false;
						}
					default:
						break;	
				}
				break;
			case 1:
				acting = false;
				if (Actor.hero.weaponLevel == 0)
				{
					GameScene.shake( 8, 2 );
				}
				else
				{
					GameScene.shake( 8, Actor.hero.weaponLevel+1 );
				}
				break;
			case 2:
				switch( actionStep )
				{
					case 0:
						if( counterStance != true )
							GameScene.flash( 8, 16777215 );
						// The shake amplitude is 2*weaponLevel - 1, so weaponLevel 2 gives 3.
						GameScene.shake( 8, (Actor.hero.weaponLevel<<1)-1 );
						// Type 28 places its effect 20 units left and 20 units down, and the
						// effect id typeClass+4 is capped at 6.
						if( this.type == 28 )
							spawnEffect(45, attackPower, 0, posX - 20*1024, posY + 20*1024, 59, (typeClass + 4 > 6) ? 6 : typeClass + 4, false);
						else
							spawnEffect(45, attackPower, 0, posX, posY, 59, (typeClass + 4 > 6) ? 6 : typeClass + 4, false);
						// The timer hits a multiple of 6 (weaponLevel+7) times before expiring, for
						// example 7 ticks at weaponLevel 0.
						timer = (6*(Actor.hero.weaponLevel+6));
						actionStep++;
						break;
					case 1:
						// The multiplier passed to calcDamage is weaponLevel+1 below level 3 and
						// weaponLevel from 3 up, and only 20% of the result applies. Health is
						// floored at 1, so this reaction never kills.
						if( timer % 6 == 0 )
						{
							int damage;
							if( Actor.hero.weaponLevel < 3 )
							{
								damage = this.calcDamage(Actor.hero.attack * (Actor.hero.weaponLevel+1), Actor.hero, 0, false, 2) * 20 / 100;
							}
							else
							{
								damage = this.calcDamage(Actor.hero.attack * Actor.hero.weaponLevel, Actor.hero, 0, false, 2) * 20 / 100;
							}
							if( damage == 0 ) damage = 1;
							health -= damage;
							if( health <= 0 ) health = 1;
							// typeClass 0 shows the number 25 units below the actor, other classes
							// 12 units above.
							if( typeClass == 0 ) 
							{
								level.addEffect( posX, posY + 25*1024, damage, 0, super.mirrored ? 0 : 1);
							}
							else
							{
								level.addEffect( posX, posY - 12*1024, damage, 0, super.mirrored ? 0 : 1);
							}
						}
						
						if( timerExpired() ) 
						{
							acting = false;
						}
					default:
						break;	
				}
				break;
			case 3:
				updateStun();
				break;
			case 4:
				switch( actionStep )
				{
					case 0:
						slowed = true;
						// + binds tighter than <<, so the amplitude is 2*(weaponLevel+1)-1 below
						// level 2 and 2*weaponLevel-1 from level 2 up: levels 0 to 3 give 1, 3, 3,
						// 5.
						if (Actor.hero.weaponLevel < 2)
							GameScene.shake( 8, ((Actor.hero.weaponLevel + 1<<1)-1) );
						else
							GameScene.shake( 8, ((Actor.hero.weaponLevel<<1)-1) );
						if( counterStance != true )
							GameScene.flash( 8, 16777215 );
						spawnEffect(45, attackPower, 0, posX, posY, 59, (typeClass + 7 > 9) ? 9 : typeClass + 7, false);
						// slowed stays true until the 31st tick, when the timer expires.
						timer = 30;
						actionStep++;
						break;
					case 1:
						if( timerExpired() ) 
						{
							slowed = false;
							acting = false;
						}
					default:
						break;	
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Does nothing here; mode 3 of updateAction calls it every tick.
	 */
	public void updateStun()
	{
	}
	
	protected boolean talkable;
	public boolean counterStance;
	public boolean acting;
	/**
	 * Remaining paints of a blink; 0 or less draws every frame.
	 */
	int blinkCounter = 0;
	int typeClass;
	protected int attackPower;
	protected int defense; 
	protected int scoreReward;
	protected int rank;
	protected int maxHealth;
	
	protected int reserved;
	/**
	 * Copied from record byte 12; positive makes the actor talkable.
	 */
	private int bonusTier;
	private int scriptMode, scriptStage;
	private int targetState;
	
	protected int weakElement;
	private int absorbElement;
	/**
	 * -1 selects no reaction in updateAction.
	 */
	public int actionMode = -1;
	public int actionStep;
	private int bonus;
	private int category;
	private boolean cardRewarded;
	private int skillId;
	/**
	 * Counted down by timerExpired; it expires once it goes negative.
	 */
	private int timer = 0;
	boolean slowed;
	protected int homeX, homeY;
	protected int summonTimer;
	// Cleared by script command 12.
	public boolean following;

}
