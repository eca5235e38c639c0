package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.class)
public class SpriteBehaviourTest {

	// Has a boss spawn the sprites of an attack; returns the first with that behaviour.
	private static GameSprite spawn(int attack, int effect) {
		GameScene scene = User.prologue();
		// The boss sits in the last actor slot; the sprites it spawns take slots from actorSlots
		// on.
		Actor.create(29, SpriteSheet.sheets[29]).attachTo(scene, scene.actorSlots - 1).spawnEffect(attack, 0, 0, 0, 0, effect, 4, false);
		// This loop has no bound. It ends only at a match, or with an
		// ArrayIndexOutOfBoundsException past the last actor.
		for (int i = scene.actorSlots;; i++) {
			if (GameScene.actors[i] instanceof GameSprite && ((GameSprite) GameScene.actors[i]).behavior == attack) {
				return (GameSprite) GameScene.actors[i];
			}
		}
	}

	// A type 48 object in state 4 on a mirrored frame pushes what it overlaps out past the
	// mirrored box's right edge: a box from -4 to 8 mirrored runs from -8 to 4.
	@Test
	public void aMirroredObjectPushesOutByItsMirroredBox() {
		GameScene scene = User.prologue();
		SpriteSheet sheet = SpriteSheet.sheets[48];
		short left = sheet.hitLefts[21];
		// The sheets are shared statics, so the changed box edge is restored in finally.
		sheet.hitLefts[21] = -4;
		try {
			Actor block = Actor.create(48, sheet).attachTo(scene, scene.actorSlots - 1);
			// body 48 at (100, 240) px, frame 21 mirrored, no object it waits for
			block.init(new byte[] { 48, 100, 0, (byte) 240, 0, (byte) (21 | 0x80), 0, 0 });
			Actor[] pushed = { Actor.hero, Actor.create(1, SpriteSheet.sheets[1]).attachTo(scene, 1) };
			// The second actor is put in slot 1 so the block finds it among the actors.
			GameScene.actors[1] = pushed[1];
			GameScene.stage = 35;
			for (int i = 0; i < pushed.length; i++) {
				pushed[i].setFrame(0);
				// Each actor starts 10 px right of the block.
				pushed[i].posX = block.posX + (10 << 10);
				pushed[i].posY = block.posY;
				pushed[i].nextVelX = 0;
			}
			block.update();
			for (int i = 0; i < pushed.length; i++) {
				// The shift binds after + and -, so this is (5 - hitLeft) px. The actor's left
				// edge lands one pixel past the box's right edge at 4. With hitLeft -6 that is 11
				// px right of the block.
				assertEquals(block.posX + (4 - pushed[i].hitLeft + 1 << 10), pushed[i].posX);
			}
		} finally {
			sheet.hitLefts[21] = left;
			GameScene.actors[1] = null;
			GameScene.stage = 141;
		}
	}

	// The boss's row of flat shots (attack 24) fires on every second count, the boss's own tick
	// running first each frame.
	@Test
	public void theFlatShotsFireOnEverySecondCount() {
		GameSprite row = spawn(24, 36);
		StringBuffer fired = new StringBuffer();
		// stepCount is advanced by hand before the row's update, as the boss's own tick would be.
		for (int count = 0; count < 12; count++) {
			GameSprite.stepCount++;
			int before = shots();
			row.update();
			if (shots() > before) {
				fired.append(count).append(' ');
			}
		}
		assertEquals("0 2 4 6 8 10 ", fired.toString());
	}

	private static int shots() {
		int count = 0;
		for (int i = 0; i < GameScene.actors.length; i++) {
			// The row's shots are counted as the sprites with behaviour 20.
			if (GameScene.actors[i] instanceof GameSprite && ((GameSprite) GameScene.actors[i]).behavior == 20) {
				count++;
			}
		}
		return count;
	}

	// Attack 33's sprites play animations 10, 11 and 12 in turn, one after the other ends.
	@Test
	public void attack33PlaysEachOfItsAnimationsInTurn() {
		GameSprite wave = spawn(33, 55);
		// The first animation is recorded up front; only changes are appended.
		StringBuffer shown = new StringBuffer("10");
		// Bounded at 40 frames, and stops once the sprite is detached.
		for (int frame = 0; frame < 40 && wave.attached; frame++) {
			int before = wave.frameIndex;
			wave.update();
			wave.updateMotion();
			if (wave.frameIndex != before) {
				shown.append(' ').append(wave.frameIndex);
			}
		}
		assertEquals("10 11 12", shown.toString());
		assertTrue(!wave.attached);
	}
}
