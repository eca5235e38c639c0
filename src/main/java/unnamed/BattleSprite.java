/*
 * Runs scripted stage objects (types 37, 42, 45, 46, 48, 58, 62 and 63) as small per-object state
 * machines. init reads the placement record, picks a behaviour `state` from the type and starting
 * frame, and reads extra parameters from byte 7 onward. It also checks GameScene.eventFlags so
 * that objects already used on this stage start in their finished phase 2. update runs each tick:
 * it first damages actors touched in damaging states, then advances the current state's phase.
 * handleCollision only records hits in pendingAction, hitCount and wrongHit for update to act on
 * later; finished objects are saved through claimSlot, and states 3, 8 and 10 use sendAction to
 * give the hero a combo and change stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleSprite
extends Actor
{
    /**
     * Per-type option, read from data[7] or set from the starting frame range; in several states 0
     * leaves the object inert.
     */
    private int mode;
    /**
     * When nonzero, completion is never written to eventFlags, because every claimSlot call here
     * is guarded by slot2 == 0.
     */
    private int slot2;
    /**
     * 0 waits for a trigger, 1 is triggered, 3 records the slot on the next tick, and 2 is
     * finished; init sets 2 directly for objects already used.
     */
    private int phase;
    /**
     * Destination handed to level.changeStage once the hero's combo completes in sendAction.
     */
    private int targetStage, targetTileX, targetTileY, targetDirection;
    /**
     * Behaviour chosen in init; update and handleCollision switch on it.
     */
    private int state;
    /**
     * Set by handleCollision on a matching hit and cleared by the update branch that consumes it.
     */
    private boolean pendingAction;
    private boolean wrongHit;
    /**
     * Counted in handleCollision; state 9 uses 1 and 2 to change the frame and 3 to pay out.
     */
    private int hitCount;
    /**
     * Ticks spent in resetState phase 0 before a trigger with triggerKind 0 is checked.
     */
    private int waitTicks;
    /**
     * Index into GameScene.actors of the object this one waits on; 0 means no target.
     */
    private byte targetIndex;
    /**
     * Selects the reward spawned on payout: 0 burst, 1 points popup, 2 pickup.
     */
    private byte moveKind;
    /**
     * Scales the reward; for example 2 gives a burst of 6 or a popup of 10.
     */
    private int speedFactor2;
    /**
     * True while sendAction or state 9 has given the hero a combo, so it is cleared only once
     * after the hero leaves.
     */
    private boolean engaged;
    private byte variant;
    /**
     * Any nonzero value keeps states 12 and 17 from running their cycles.
     */
    private byte ready;
    /**
     * Starting frame of a type 37 object, restored when its target is cleared.
     */
    private int pendingState;
    /**
     * Step of the landing sequence in states 7 and 16; spawnFalling resets it to 0.
     */
    private int subState;
	
	public BattleSprite(int type, SpriteSheet sheet) {
		super(type, sheet);
		new RandomUtil();
	}
	
	public final void updateMotion() {
        // Velocities for this step come from nextVelX and verticalSpeed before they are
        // accelerated, so acceleration takes effect next step. With verticalSpeed 10240 and
        // gravity 4096 the object moves 10240, then 14336, then 18432. stopOnLanding runs before
        // the move, so its zeroing shows up in the next step's velY.
        advanceAnim();
        velX = nextVelX;
        velY = verticalSpeed;
        nextVelX += accelX;
        verticalSpeed += gravity;
        stopOnLanding();
        posX += velX;
        posY += velY;		
	}
	
	protected final void stopOnLanding() {
		// Only the falling pieces in states 16 and 7 are stopped on landing; other states keep
		// accelerating.
		if((16 == state || 7 == state) && isOnGround())
			verticalSpeed = 0;
	}

    // whether the current type and frame can be hit
	public final boolean isDestructible(){
		boolean destructible = false;
		if(48 == type)
		{
			// && binds tighter than ||, so the mode check applies only to frames 0 to 2; frames
			// 11, 26 and 28 can be hit in any mode. For example frame 1 with mode 0 gives false,
			// while frame 11 with mode 0 gives true.
			if((0 == frameIndex || 1 == frameIndex || 2 == frameIndex) && mode > 0
					|| 11 == frameIndex || 26 == frameIndex || 28 == frameIndex)
				destructible = true;
        } 
		else if(45 == type)
		{
			if(frameIndex > 3 && 0 < mode)
				destructible = true;
        } 
		else if(58 == type)
		{
			if(5 == frameIndex || 6 == frameIndex)
				destructible = true;
        } 
		else if(46 == type)
		{
			if(0 == frameIndex && 0 < mode)
				destructible = true;
        } 
		else if(63 == type && 1 == frameIndex && 1 == mode)
			destructible = true;
		// Types not listed, and frames outside these sets, are never destructible.
		return destructible;
	}
	
	public final boolean init (byte data[]) {
        // Only these three counters are cleared here; mode, slot2, pendingAction and the others
        // keep their old values unless a case below writes them.
        phase = 0;
        hitCount = 0;
        waitTicks = 0;
        super.init(data);
        // The high bit of frameFlags marks a mirrored frame. Copying it into facing lets later
        // setFrame calls OR 0x80000000 into the frame number to keep the orientation.
        if((frameFlags & 0x80000000) != 0)
            facing = 0x80000000;
		// Layer -1 is the default; only type 37 and type 45 frames 0 to 3 change it.
		drawLayer = -1;
		switch(type){
			case 37:
				drawLayer = 1;
			// Frames 1 to 4 become state 24. The parameters at bytes 7 to 9 are read only from
			// longer records; frame 42 is shown unless slot2 is 0 and the slot was already
			// recorded, in which case phase 2 marks it done.
			if(frameIndex > 0 && frameIndex < 5)
            {
                state = 24;
                pendingState = frameIndex;
                if(data.length > 7)
                {
                    mode = data[7];
                    targetIndex = data[8];
                    slot2 = data[9];
                    if(0 != slot2)
                        setFrame(42);
                    else
                    if(isSlotTaken())
                        phase = 2;
                    else
                        setFrame(42);
                }
            }
				break;
			case 42:
				// A type 42 object is an exit point; the hero's zone is cleared at load so it
				// starts outside it.
				state = 23;
				if(data.length > 7)
					targetIndex = data[7];
				Actor.hero.clearZone();
				break;
			case 45:
				// Frames 0 to 3 are decoration in state 22 with a draw layer; 4 to 7 are the
				// hit-to-reward object of state 9; 8 and above are the short-lived shots of state
				// 21.
				if(frameIndex < 4){
					switch(frameIndex){
						case 0:
							drawLayer = 2;
							break;
						case 1:
						case 3:
							drawLayer = -2;
							break;	
						case 2:
							drawLayer = 2;
							break;
						default:
	                        break;
					}
					
					state = 22;
				}else if(frameIndex < 8){
					state = 9;
					mode = data[7];
					if(1 == mode || 2 == mode)
					{
						moveKind = data[8];
						speedFactor2 = data[9];
						slot2 = data[10];
						// An already recorded reward object in mode 1 or 2 is released at once so
						// the reward cannot be collected twice.
						if(0 == slot2 && isSlotTaken())
							releaseSlot();
					}
				} else
					state = 21;
				break;
			
			case 46:
				// Frames 0 and 1 are the state 6 dropper; frames 2 to 4 are the state 7 falling
				// piece, in mode 0 for frames 2 and 3 and mode 1 for frame 4.
				if(frameIndex < 2){
					state = 6;
					mode = data[7];
					switch(mode)
					{
						case 1:
							slot2 = data[8];
							break;
					}
				}else if(frameIndex < 5){
					state = 7;
					if(frameIndex < 4)
						mode = 0;
					else
						mode = 1;
				}
				break;
			
			case 58:
				// Frames 4 to 7 become state 8; mode 1 reads a destination and slot2, and an
				// already used object starts on frame 4 (mirrored if facing) in phase 2.
				if(frameIndex >= 4 && frameIndex < 8)
				{
					state = 8;
					mode = data[7];
					switch(mode)
					{
						case 1:
							targetStage = data[8];
							targetTileX = data[9];
							targetTileY = data[10];
							targetDirection = data[11];
							slot2 = data[12];
							break;
					}
					if(1 == mode && 0 == slot2 && isSlotTaken())
					{
						if(facing == 0x80000000)
							setFrame(0x80000004);
						else
							setFrame(4);
						phase = 2;
					}
				}
				break;
				
			case 62:
				state = 10;
				targetIndex = data[7];
				targetStage = data[8];
				targetTileX = data[9];
				targetTileY = data[10];
				targetDirection = data[11];
				slot2 = data[12];
				// Three cases: a target with slot2 0 starts on frame 0 and is finished only if
				// recorded; no target starts finished on frame 2; a target with nonzero slot2
				// keeps its frame and waits in phase 0.
				if(0 != targetIndex && 0 == slot2)
				{
					setFrame(0);
					if(isSlotTaken())
					{
						if(facing == 0x80000000)
							setFrame(0x80000002);
						else
							setFrame(2);
						phase = 2;
					}
				} 
				else if(0 == targetIndex)
				{
					if(facing == 0x80000000)
						setFrame(0x80000002);
					else
						setFrame(2);
					phase = 2;
				}
				break;
			case 63:
				if(frameIndex < 3)
				{
					state = 3;
					mode = data[7];
					targetIndex = data[8];
					targetStage = data[9];
					targetTileX = data[10];
					targetTileY = data[11];
					targetDirection = data[12];
					slot2 = data[13];
					// Mode 0 starts finished on frame 0; any other mode starts on frame 1 and is
					// finished only if slot2 is 0 and the slot is recorded.
					if(0 != mode)
					{
						setFrame(1);
						if(0 == slot2 && isSlotTaken())
						{
							phase = 2;
							setFrame(0);
						}
					}
					else
					{
						setFrame(0);
						phase = 2;
					}
				}
				break;
			case 48:
				// The starting frame picks the behaviour, and the chain order matters: frames 11,
				// 28 and 29 are tested before the later ranges. Frames 24, 25 and 30 upward match
				// no branch and keep the previous state.
				if(frameIndex < 3)
				{
					state = 0;
					mode = data[7];
					switch(mode)
					{
						case 1:
							moveKind = data[8];
							speedFactor2 = data[9];
							slot2 = data[10];
							break;
					}
					if(1 == mode && 0 == slot2 && isSlotTaken())
						releaseSlot();
				}
				else if(frameIndex < 7)
				{
					// Turret: frames 3 and 4 give mode 0, frames 5 and 6 give mode 1.
					state = 17;
					if(frameIndex < 5)
						mode = 0;
					else
						mode = 1;
					variant = data[7];
					ready = data[8];
				}
				else if(frameIndex < 9)
					state = 20;
				else if(frameIndex < 11)
					state = 19;
				else
				if(11 == frameIndex || 28 == frameIndex || 29 == frameIndex)
				{
					// Frame 29 is the used look, so it starts inert in mode 0; frames 11 and 28
					// start live in mode 1 unless the slot was already recorded.
					if(29 == frameIndex)
					{
						phase = 2;
						mode = 0;
					} else
					{
						mode = 1;
					}
					state = 15;
					moveKind = data[8];
					speedFactor2 = data[9];
					slot2 = data[10];
					if(0 == slot2 && 1 == mode && isSlotTaken())
					{
						setFrame(29);
						phase = 2;
					}
				}
				else if(frameIndex < 14)
					state = 16;
				else if(frameIndex < 20)
				{
					// Crusher: frames 14 to 16 give mode 0 and frames 17 to 19 give mode 1.
					state = 12;
					if(frameIndex < 17)
						mode = 0;
					else
						mode = 1;
					ready = data[7];
				} else if(frameIndex < 24)
				{
					state = 4;
					if(isSlotTaken())
					{
						if(facing == 0x80000000)
							setFrame(0x80000014);
						else
							setFrame(20);
						phase = 2;
					}
					targetIndex = data[7];
				} else if(frameIndex >= 26 && frameIndex < 28)
				{
					state = 5;
					if(isSlotTaken())
					{
						setFrame(27);
						phase = 2;
					}
				}
				break;
		}
		// init reports success for every record.
		return true;
	}
	
	private void setPhase(int newPhase)
    {
        phase = newPhase;
    }

	public final void update () {
        // States 19, 20, 7 and 16 always damage; state 12 damages only on frames 16 and 19, its
        // striking frames.
        boolean damaging = false;
		switch(state){
			case 20:
			case 19:
            case 7:
            case 16:
				damaging = true;
			break;
		}

        if(12 == state && (16 == frameIndex || 19 == frameIndex))
            damaging = true;
        // damaging states hurt whatever they touch
        if(damaging)
        {
            // Only mobile actors and type 0 are tested. PlayScene actors are hit when not locked
            // and isNewInstance(this) holds; the rest only when animTick equals 2. Each hit spawns
            // two pooled effects with id 59 at this position.
            for(int i = 0; i < GameScene.actors.length; i++)
                if(GameScene.actors[i] != null && (GameScene.actors[i].isMobile() || GameScene.actors[i].type == 0))
                {
                    Actor actor = GameScene.actors[i];
                    if(this.hitsBox(actor, 1))
                        if(actor instanceof PlayScene)
                        {
                            if(!((PlayScene) actor).isLocked() && this.isNewInstance(this))
                            {
                                actor.handleCollision(120, 120, this, 6, 6, false, -1);
                                this.spawnPooled(0, 59, this.posX, this.posY);
                                this.spawnPooled(2, 59, this.posX, this.posY);
                            }
                        } else
                        if(this.animTick == 2)
                        {
                            actor.handleCollision(120, 120, this, 6, -1, false, -1);
                            this.spawnPooled(0, 59, this.posX, this.posY);
                            this.spawnPooled(2, 59, this.posX, this.posY);
                        }
                }

        }
		
		switch(state)
        {
        case 21: // '\025'
            // The animation is held on its last frame before the slot is released.
            if(isAnimDone())
            {
                animTick = frameCount - 1;
                releaseSlot();
            }
            break;

        case 19: // '\023'
        case 20: // '\024'
            // extra counts ticks; from 0 it passes 40 on the 41st tick, when the object is
            // released.
            extra++;
            if(extra > 40)
            {
                extra = 0;
                releaseSlot();
            }
            break;

        case 3: // '\003'
            // Mode 1 waits for a hit, mode 2 waits for the target, and any other mode never
            // advances on its own.
            switch(mode)
            {
            case 1: // '\001'
                resetState(1, 0, 0);
                break;

            case 2: // '\002'
                resetState(0, 0, 0);
                break;
            }
            if(phase == 2)
            {
                sendAction(2);
            }
            break;

        case 4: // '\004'
            // Waits for the target, plays frame 22, then rests on frame 20 (mirrored variants when
            // facing left).
            if(facing == 0x80000000)
            {
                resetState(0, 0x80000016, 0x80000014);
            } else
            {
                resetState(0, 22, 20);
            }
            // Frames 21 to 23 are solid, and the actors overlapping them are pushed with snap on.
            if(frameIndex > 20 && frameIndex < 24)
            {
                blockActors(true);
            }
            break;

        case 5: // '\005'
            // A matching hit shows frame 27 and sets phase 3; the next tick records the slot and
            // finishes. No reward or stage change follows.
            switch(phase)
            {
            case 0: // '\0'
                if(pendingAction)
                {
                    setFrame(27);
                    pendingAction = false;
                    setPhase(3);
                }
                break;

            case 3: // '\003'
                claimSlot();
                setPhase(2);
                break;
            }
            break;

        case 6: // '\006'
            switch(phase)
            {
            case 0: // '\0'
                // Mode 1 triggers when the hero is within 20480 horizontally and has a larger
                // posY; the drop is spawned on the next tick, and phase 2 keeps it from repeating.
                if(mode == 1 && Math.abs(Actor.hero.posX - posX) < 20480 && Actor.hero.posY > posY)
                {
                    setFrame(1);
                    setPhase(1);
                }
                break;

            case 1: // '\001'
                spawnFalling(46, 2, 1, 7);
                setPhase(2);
                break;
            }
            break;

        case 7: // '\007'
            switch(mode)
            {
            case 0: // '\0'
                // Mode 0 falls on frame 2, shows frame 3 on landing, then blocks on frame 4 after
                // that animation ends.
                switch(subState)
                {
                case 0: // '\0'
                    setFrame(2);
                    if(isOnGround())
                    {
                        // Lands once: subState advances, so the shake is started only on the
                        // first grounded tick.
                        GameScene.shake(10, 2);
                        setFrame(3);
                        subState++;
                    }
                    break;

                case 1: // '\001'
                    if(isAnimDone())
                    {
                        setFrame(4);
                        blockActors(false);
                    }
                    break;
                }
                break;

            case 1: // '\001'
                // Mode 1 has already landed and only blocks each tick.
                blockActors(false);
                break;
            }
            break;

        case 23: // '\027'
            switch(phase)
            {
            case 0: // '\0'
                // The exit opens when there is no target, the target slot is empty, or the target
                // is a hazard in phase 2. The cast assumes hazard actors are BattleSprite. Then a
                // grounded hero inside is given combo 5.
                if(targetIndex == 0 || GameScene.actors[targetIndex] == null || GameScene.actors[targetIndex].isHazardType() && ((BattleSprite) GameScene.actors[targetIndex]).phase == 2)
                {
                    setFrame(1);
                    if(hitsBox(Actor.hero, 0) && Actor.hero.onGround)
                    {
                        Actor.hero.enterExitZone();
                        Actor.hero.setCombo(5, -1, -1, -1);
                        phase = 2;
                    }
                }
                break;

            case 2: // '\002'
                // The zone lasts while the grounded hero stays inside; on leaving, phase returns
                // to 0 so the exit can trigger again.
                if(hitsBox(Actor.hero, 0) && Actor.hero.onGround)
                {
                    Actor.hero.enterExitZone();
                } else
                {
                    Actor.hero.clearZone();
                    phase = 0;
                    Actor.hero.hasPendingCombo = false;
                }
                break;
            }
            break;

        case 24: // '\030'
            // Only mode 1 reacts: once the target is cleared the starting frame is restored and
            // the next tick records the slot unless slot2 is nonzero.
            if(mode == 1)
            {
                switch(phase)
                {
                case 0: // '\0'
                    if((targetIndex == 0 || GameScene.actors[targetIndex] == null || GameScene.actors[targetIndex].isHazardType() && ((BattleSprite) GameScene.actors[targetIndex]).phase == 2)
                    		)
                    {
                        setFrame(pendingState);
                        setPhase(3);
                    }
                    break;

                case 3: // '\003'
                    if(slot2 == 0)
                    {
                        claimSlot();
                    }
                    setPhase(2);
                    break;
                }
            }
            break;

        case 10: // '\n'
            // With no target, init has already set phase 2, so only the action below runs.
            if(targetIndex != 0)
            {
                if(facing == 0x80000000)
                {
                    resetState(0, 0x80000001, 0x80000002);
                } else
                {
                    resetState(0, 1, 2);
                }
            }
            if(phase == 2)
            {
                // Action 8 also makes sendAction put the hero in the block zone.
                sendAction(8);
            }
            break;

        case 8: // '\b'
            // Mode 1 waits for a matching hit, plays frame 6, then rests on frame 4 and offers
            // action 2.
            switch(mode)
            {
            case 1: // '\001'
                if(facing == 0x80000000)
                {
                    resetState(1, 0x80000006, 0x80000004);
                } else
                {
                    resetState(1, 6, 4);
                }
                if(phase == 2)
                {
                    sendAction(2);
                }
                break;
            }
            break;

        case 9: // '\t'
            // In mode 2 overlapping the hero gives it combo 5 each tick, and engaged makes the
            // combo clear only once after the hero leaves.
            if(mode == 2)
            {
                if(hitsBox(Actor.hero, 0))
                {
                    engaged = true;
                    Actor.hero.setCombo(5, -1, -1, -1);
                } else
                if(engaged)
                {
                    engaged = false;
                    Actor.hero.hasPendingCombo = false;
                }
            }
            if(mode == 1 || mode == 2)
            {
                switch(phase)
                {
                case 0: // '\0'
                    // hitCount 1 and 2 only change the frame. The payout happens once, at 3. Any
                    // other count returns from update, which is safe only because this is the
                    // last step.
                    switch(hitCount)
                    {
                    default:
                        return;

                    case 1: // '\001'
                        setFrame(5);
                        break;

                    case 2: // '\002'
                        setFrame(6);
                        break;

                    case 3: // '\003'
                        setPhase(2);
                        switch(moveKind)
                        {
                        case 0: // '\0'
                            // The reward scales with speedFactor2: for example 4 gives a burst of
                            // 12 with moveKind 0, or a popup of 20 with moveKind 1.
                            spawnBurst(posX, posY, speedFactor2 * 3, false);
                            break;

                        case 1: // '\001'
                            spawnPointsPopup(speedFactor2 * 5, posX, posY);
                            break;

                        case 2: // '\002'
                            spawnPickup(posX, posY, speedFactor2, 1);
                            break;
                        }
                        if(slot2 == 0)
                        {
                            claimSlot();
                        }
                        Actor.hero.hasPendingCombo = false;
                        releaseSlot();
                        break;
                    }
                    break;
                }
            }
            break;

        case 15: // '\017'
            // Mode 0 is the already used look and does nothing.
            if(mode == 0)
            {
                break;
            }
            switch(phase)
            {
            case 0: // '\0'
                // A matching hit shows frame 29 and drops a piece on the next tick. A wrong hit
                // shows frame 28 for 20 ticks, counted in extra, then returns to frame 11.
                if(pendingAction)
                {
                    setFrame(29);
                    setPhase(1);
                    pendingAction = false;
                } else
                if(wrongHit)
                {
                    if(frameFlags != 28)
                    {
                        setFrame(28);
                    }
                    extra++;
                    if(extra == 20)
                    {
                        wrongHit = false;
                        extra = 0;
                        setFrame(11);
                    }
                }
                break;

            case 1: // '\001'
                // The dropped piece is type 48 on frame 12 in state 16, which lands and then
                // releases itself.
                spawnFalling(48, 12, 1, 16);
                setPhase(3);
                break;

            case 3: // '\003'
                if(slot2 == 0)
                {
                    claimSlot();
                }
                setPhase(2);
                break;
            }
            break;

        case 0: // '\0'
            switch(phase)
            {
            case 0: // '\0'
                // Three ticks after a matching hit: phase 3 is set, then the slot is recorded and
                // phase 2 set, then the reward spawns and the actor is removed from the level.
                if(mode != 0 && pendingAction)
                {
                    pendingAction = false;
                    setPhase(3);
                }
                break;

            case 2: // '\002'
                switch(moveKind)
                {
                case 0: // '\0'
                    spawnBurst(posX, posY, speedFactor2 * 3, false);
                    break;

                case 1: // '\001'
                    spawnPointsPopup(speedFactor2 * 5, posX, posY);
                    break;

                case 2: // '\002'
                    spawnPickup(posX, posY, speedFactor2, 1);
                    break;
                }
                // Removing the actor here ends phase 2, so the reward is spawned only once.
                level.removeActor(slot);
                break;

            case 3: // '\003'
                if(slot2 == 0)
                {
                    claimSlot();
                }
                setPhase(2);
                break;
            }
            break;

        case 16: // '\020'
            // Falls on frame 12 until grounded, then shows frame 13 with vertical speed zeroed and
            // releases when that animation ends.
            switch(subState)
            {
            case 0: // '\0'
                setFrame(12);
                if(isOnGround())
                {
                    setFrame(13);
                    verticalSpeed = 0;
                    subState++;
                }
                break;

            case 1: // '\001'
                if(isAnimDone())
                {
                    animTick = frameCount - 1;
                    releaseSlot();
                }
                break;
            }
            break;

        case 17: // '\021'
            // A cycle of three timers: phase 0 waits for the timer and the hero within 0x2d000
            // horizontally, then winds up for 5; phase 1 fires and waits 10; phase 2 shows the
            // idle frame and cools down for 40.
            if(ready == 0)
            {
                switch(phase)
                {
                case 0: // '\0'
                    if(expired() && Math.abs(Actor.hero.posX - posX) < 0x2d000)
                    {
                        if(mode == 0)
                        {
                            setFrame(4);
                        } else
                        {
                            setFrame(6);
                        }
                        setLife(5);
                        setPhase(1);
                    }
                    break;

                case 1: // '\001'
                    if(expired())
                    {
                        // Mode 0 fires to the right (facingBase 1) and mode 1 to the left; variant
                        // 2 spawns effect 27 instead of a projectile, mirrored for mode 1 by the
                        // 0x80000001 argument.
                        if(mode == 0)
                        {
                            switch(variant)
                            {
                            case 0: // '\0'
                                spawnProjectile(48, 9, 1, 19);
                                break;

                            case 1: // '\001'
                                spawnProjectile(48, 7, 1, 19);
                                break;

                            case 2: // '\002'
                                spawnEffect(27, 100, 0, 0, 0, 55, 1, false);
                                break;
                            }
                        } else
                        {
                            switch(variant)
                            {
                            case 0: // '\0'
                                spawnProjectile(48, 9, 0, 19);
                                break;

                            case 1: // '\001'
                                spawnProjectile(48, 7, 0, 19);
                                break;

                            case 2: // '\002'
                                spawnEffect(27, 100, 0, 0, 0, 55, 0x80000001, false);
                                break;
                            }
                        }
                        setPhase(2);
                        setLife(10);
                    }
                    break;

                case 2: // '\002'
                    if(expired())
                    {
                        if(mode == 0)
                        {
                            setFrame(3);
                        } else
                        {
                            setFrame(5);
                        }
                        setLife(40);
                        setPhase(0);
                    }
                    break;
                }
            }
            break;

        case 12: // '\f'
            // Same three phases as state 17 with range 0x32000: wind up on frame 15 or 18, strike
            // on damaging frame 16 or 19 once that animation ends, then rest on 14 or 17 for 15.
            if(ready == 0)
            {
                switch(phase)
                {
                case 0: // '\0'
                    if(expired() && Math.abs(Actor.hero.posX - posX) < 0x32000)
                    {
                        if(mode == 0)
                        {
                            setFrame(15);
                        } else
                        {
                            setFrame(18);
                        }
                        setLife(10);
                        setPhase(1);
                    }
                    break;

                case 1: // '\001'
                    if(isAnimDone())
                    {
                        if(mode == 0)
                        {
                            setFrame(16);
                        } else
                        {
                            setFrame(19);
                        }
                        setPhase(2);
                    }
                    break;

                case 2: // '\002'
                    // The strike frame stays damaging until the timer set in phase 0 expires.
                    if(expired())
                    {
                        if(mode == 0)
                        {
                            setFrame(14);
                        } else
                        {
                            setFrame(17);
                        }
                        setLife(15);
                        setPhase(0);
                    }
                    break;
                }
            }
            break;
        }
    }

    // spawns a sideways projectile; always type 48 in state 19
	private void spawnProjectile(final int spawnType, final int frame, final int facingBase, final int stateId)
    {
        BattleSprite battlesprite;
        // Nothing is spawned when the level has no free actor.
        if((battlesprite = (BattleSprite)level.spawnActorAt(48, -1)) != null)
        {
            battlesprite.clearState();
            battlesprite.posY = posY;
            // facingBase 0 places the shot 20480 to the left with nextVelX -15360 and a mirrored
            // frame; any other value places it 20480 to the right moving +15360. updateMotion
            // copies nextVelX into velX.
            if(facingBase == 0) {
            	battlesprite.posX = posX - 20480;
            	battlesprite.nextVelX = -15360;
            	battlesprite.setFrame(frame | 0x80000000);
            } else {
            	battlesprite.posX = posX + 20480;
            	battlesprite.nextVelX = 15360;
            	battlesprite.setFrame(frame);
            }
            battlesprite.state = 19;
        }
    }

    // spawns an object that drops from below this one
	private void spawnFalling(int spawnType, int frame, int facingBase, int state)
    {
		BattleSprite battlesprite;
		// The piece starts 20480 below this object, falling at 10240 with gravity 4096; mode 0 and
		// subState 0 make state 7 and state 16 run their landing steps from the start.
		if((battlesprite = (BattleSprite)level.spawnActorAt(spawnType, -1)) != null){
			battlesprite.clearState();
			battlesprite.posX = posX;
			battlesprite.posY = posY + 20480;
			battlesprite.verticalSpeed = 10240;
			battlesprite.gravity = 4096;
			battlesprite.setFrame(frame);
			battlesprite.mode = 0;
			battlesprite.subState = 0;
			battlesprite.state = state;
		}
    }
	
	public final void handleCollision (int direction, int forceDown, Actor attacker, int facingY, int attackFlag, boolean forceGrounded, int attackKind) {
        // A repeat hit from the same attacker, or any hit during phase 1, is ignored.
        if(!isNewInstance(attacker) || 1 == phase)
            return;
		if(45 == type){
				spawnPooled(0, 59, posX, posY - 0x14000);
                pendingAction = true;
				// Type 45 counts hits while below 4, each spawning a shot on frame hitCount + 7,
				// mirrored when the hero is to the right. For example the first hit spawns frame
				// 8. State 9 pays out at hitCount 3.
				if((1 == mode || 2 == mode) && hitCount < 4)
                {  
                    hitCount++;
                    if(posX < Actor.hero.posX)
                        spawnShot(hitCount + 7 | 0x80000000, 45, posX, posY, 21, 0);
                    else
                        spawnShot(hitCount + 7, 45, posX, posY, 21, 0);
                 
                }
		} else if(isDestructible()){
			spawnPooled(0, 59, posX, posY - 0x14000);
			// attack kind this object reacts to
			int castType = -1;
            // Each state accepts one attack kind: states 6 and 15 take 0, 9 and 3 take 1, 8 and 2
            // take 2, state 0 takes 3 in mode 1 and 2 otherwise, and 5 takes 4. Other states keep
            // -1.
            switch(state)
            {
            case 6: // '\006'
            case 15: // '\017'
                castType = 0;
                break;

            case 9: // '\t'
            case 3: // '\003'
                castType = 1;
                break;

            case 8: // '\b'
            case 2: // '\002'
                castType = 2;
                break;

            case 0: // '\0'
                if(mode == 1)
                    castType = 3;
                else
                    castType = 2;
                break;

            case 5: // '\005'
                castType = 4;
                break;
            }
            // A mismatch sets wrongHit, which only state 15 acts on.
            if(attackKind == castType)
            {
                pendingAction = true;
                hitCount++;
            } else
            {
                wrongHit = true;
            }
        } 
	}
	
	private BattleSprite spawnShot(int startFrame, int unused, int posX, int posY, int initialState, int subState)
    {
        BattleSprite battlesprite;
        // The shot is a type 45 in state 21, so update plays it once and releases it; null is
        // returned when no actor was free.
        if((battlesprite = (BattleSprite)level.spawnActorAt(45, -1)) != null)
        {
            battlesprite.clearState();
            battlesprite.posX = posX;
            battlesprite.posY = posY;
            battlesprite.setFrame(startFrame);
            battlesprite.drawLayer = 1;
            battlesprite.state = 21;
            battlesprite.mode = 0;
        }
        return battlesprite;
    }
	
	private void resetState(int triggerKind, int waitForPhase, int fallbackState)
    {
        // waitForPhase and fallbackState are both passed to setFrame. With triggerKind 0 the
        // object waits at least level.actorSlots ticks, then opens once a nonzero target is gone
        // or finished, so targetIndex 0 never opens here. Any other triggerKind opens on a
        // matching hit. For example state 4 unmirrored plays frame 22 and then rests on frame 20.
        switch(phase)
        {
        case 0: // '\0'
            if(triggerKind == 0)
            {
                waitTicks++;
                if(waitTicks < level.actorSlots)
                {
                    return;
                }
                if(targetIndex != 0 && (GameScene.actors[targetIndex] == null || GameScene.actors[targetIndex].isHazardType() && ((BattleSprite) GameScene.actors[targetIndex]).phase == 2))
                {
                    setFrame(waitForPhase);
                    GameScene.shake(10, 3);
                    setPhase(1);
                }
                break;
            }
            if(pendingAction)
            {
                pendingAction = false;
				GameScene.shake(10, 3);
                setFrame(waitForPhase);
                setPhase(1);
			}
            break;

        case 1: // '\001'
            
            // After the opening animation, the resting frame and indicator are shown, phase 2 ends
            // the sequence and the slot is recorded unless slot2 is nonzero.
            if(isAnimDone())
            {
                setFrame(fallbackState);
                startIndicator(true, 17, 40, 61440);
                setPhase(2);
                if(slot2 == 0)
                {
                    claimSlot();
                }
            }
            break;
        }
    }

	private void blockActors(boolean snap)
    {
        // On stage 35 actor slot 1, cast to Enemy, is also pushed out of this object's box.
        if(GameScene.stage == 35 && GameScene.actors[1] != null && hitsBox(GameScene.actors[1], 0))
        {
           // The box comes from the sprite sheet's hit edges for the current frame.
           int attackLeft = sheet.hitLefts[frameIndex];
            int attackRight = sheet.hitRights[frameIndex];
            int attackTop = sheet.hitTops[frameIndex];
            int attackBottom = sheet.hitBottoms[frameIndex];
            if((frameFlags & 0x80000000) != 0)
            {
                // Mirrors the box about the origin by swapping the two edges and negating both.
                // For example, left -4 and right 10 become left -10 and right 4. The next test
                // does the same for top and bottom when bit 0x40000000 is set.
                attackLeft = -attackRight;
                attackRight = -sheet.hitLefts[frameIndex];
            }
            if((frameFlags & 0x40000000) != 0)
            {
               attackTop = -attackBottom;
               attackBottom = -sheet.hitTops[frameIndex];
            }
            ((Enemy) GameScene.actors[1]).onBlocked(this, attackLeft, attackTop, attackRight, attackBottom, snap);
        }
        // The hero gets the same box computed the same way, with snap passed through.
        if(hitsBox(Actor.hero, 0))
        {
            int attackLeft = sheet.hitLefts[frameIndex];
            int attackRight = sheet.hitRights[frameIndex];
            int attackTop = sheet.hitTops[frameIndex];
            int attackBottom = sheet.hitBottoms[frameIndex];
            if((frameFlags & 0x80000000) != 0)
            {
                attackLeft = -attackRight;
                attackRight = -sheet.hitLefts[frameIndex];
            }
            if((frameFlags & 0x40000000) != 0)
            {
               attackTop = -attackBottom;
               attackBottom = -sheet.hitTops[frameIndex];
            }
            Actor.hero.blockAgainst(this, attackLeft, attackTop, attackRight, attackBottom, snap);
        }
    }

    public final void setActive(boolean active) {
        // Only visibility is switched; the state machine keeps running.
        super.visible = active;
    }

    public final void paintSprite(Graphics g, int cameraX, int cameraY)
    {
        super.paintSprite(g, cameraX, cameraY);
        // The indicator is drawn after the sprite so it appears on top.
        drawIndicator(g);
    }

    // records this object as used in the first free (stage, slot) pair
	private void claimSlot()
    {
		// eventFlags holds byte pairs; a stage byte of 0 marks a free pair. When no pair is free
		// nothing is recorded.
		for(int i = 0; i < GameScene.eventFlags.length; i += 2)
            if(GameScene.eventFlags[i] == 0)
            {
                GameScene.eventFlags[i] = (byte)GameScene.stage;
                GameScene.eventFlags[i + 1] = (byte)slot;
                return;
            }

    }
	
	private boolean isSlotTaken()
    {
        // Matches the same byte encoding claimSlot writes: the stage is cast to byte and compared
        // with the first byte, and the slot with the second.
        for(int i = 0; i < GameScene.eventFlags.length; i += 2)
            if(GameScene.eventFlags[i] == (byte)GameScene.stage && GameScene.eventFlags[i + 1] == slot)
                return true;

        return false;
    }

	private void sendAction(int action)
    {
        // While the hero overlaps, its combo is set again each tick; leaving clears the combo and
        // zone only once, guarded by engaged.
        if(hitsBox(Actor.hero, 0))
        {
        	engaged = true;
        Actor.hero.setCombo(action, -1, -1, -1);
        if(action == 8)
        	Actor.hero.enterBlockZone();
         // Once the hero's combo is complete, the hero is reset and the stage switches using the
         // four target fields read at init. The method returns at once after that.
         if(Actor.hero.isComboComplete())
         {
             Actor.hero.hasPendingCombo = false;
             Actor.hero.clearZone();

             level.changeStage(targetStage, targetTileX, targetTileY, targetDirection);
             return;
         }
        }
        else if(engaged)
        {
            engaged = false;
            Actor.hero.hasPendingCombo = false;
            Actor.hero.clearZone();
        }
	}

}
