package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Actors of the prologue's scene, loaded by the game's own loading steps, spawning shots and
 * stepping without the game loop.
 */
@RunWith(Host.class)
public class ActorEffectsTest {

	/**
	 * The search starts at actorSlots, past the map's own actors, and takes the first empty slot.
	 */
	private static int freeSlot() {
		int slot = User.prologue().actorSlots;
		while (GameScene.actors[slot] != null) {
			slot++;
		}
		return slot;
	}

	// A new actor of the type in a free slot, set up from a record of its type, x and y in px,
	// frame 0 and the extra bytes.
	private static Actor place(int type, int x, int y, byte[] extra) {
		// Record layout: byte 0 the type, bytes 1-2 x and 3-4 y as little-endian px, 5-6 the frame
		// (left 0), extras from byte 7. For example, x 300 is stored as 44, 1.
		byte[] record = new byte[7 + extra.length];
		record[0] = (byte) type;
		record[1] = (byte) x;
		record[2] = (byte) (x >> 8);
		record[3] = (byte) y;
		record[4] = (byte) (y >> 8);
		System.arraycopy(extra, 0, record, 7, extra.length);
		int slot = freeSlot();
		Actor actor = Actor.create(type, SpriteSheet.sheets[type]);
		GameScene.actors[slot] = actor.attachTo(User.prologue(), slot);
		actor.init(record);
		return actor;
	}

	// The hero's shot of the mode aimed at (dx, dy) px from where the shot starts.
	private static GameSprite shot(int mode, int dx, int dy) {
		Actor hero = Actor.hero;
		// The spawned shot is expected in the first free slot, so that slot is found before
		// spawnEffect fills it.
		int slot = freeSlot();
		// Mode 29 starts 30 px ahead of and 25 px above the spawner, mode 30 40 px and 12 px.
		int x = hero.posX + ((mode == 29 ? 30 : 40) + dx << 10);
		int y = hero.posY + ((mode == 29 ? -25 : -12) + dy << 10);
		hero.spawnEffect(mode, 10, 0, x, y, 55, 0, false);
		GameSprite shot = (GameSprite) GameScene.actors[slot];
		shot.releaseSlot();
		return shot;
	}

	@Test
	public void aimedShotsAreCutTo15PxPerFrameAndLeaveTheSpawnersSpeed() {
		User.prologue();
		Actor hero = Actor.hero;
		for (int mode = 29; mode <= 30; mode++) {
			hero.posX = 100 << 10;
			hero.posY = 200 << 10;
			// A hero running at 20 px per frame shoots at a point 12 px ahead of the shot.
			hero.nextVelX = 20 << 10;
			hero.verticalSpeed = 0;
			GameSprite near = shot(mode, 12, 0);
			assertEquals(20 << 10, hero.nextVelX);
			assertEquals(0, hero.verticalSpeed);
			// 12 px over 6 frames is 2048 per frame for mode 29; over 4 frames it is 3072 for mode
			// 30.
			assertEquals((12 << 10) / (mode == 29 ? 6 : 4), near.nextVelX);

			// Standing, at a point 180 px ahead and 30 px up: 15 px per frame for 12 frames.
			hero.nextVelX = 0;
			GameSprite far = shot(mode, 180, -30);
			assertEquals(15 << 10, far.nextVelX);
			// -30 px over 12 frames is -2560 per frame.
			assertEquals((-30 << 10) / 12, far.verticalSpeed);
			assertEquals(0, hero.nextVelX);
		}
	}

	@Test
	public void aType53CreatureWithinOneStepOfItsTargetTakesOneStep() {
		// At (105, 200) px, the target at tile bytes (7, 10) is (112, 160) px: 7 px away at the
		// default 10 px per step, no delay.
		Actor creature = place(53, 105, 200, new byte[] { 7, 10, 0, 0 });
		creature.update();
		creature.update();
		assertEquals(10 << 10, creature.nextVelX);
		assertEquals(-40 << 10, creature.verticalSpeed);
		creature.update();
		assertNull(GameScene.actors[creature.slot]);
	}

	private static int[] layoutRow(int type, int accuracy) {
		int[] row = new int[14];
		row[0] = type;
		row[13] = accuracy;
		return row;
	}

	@Test
	public void aBossAccuracyTakesTheBonusOfTheLayoutRowOfItsType() {
		Character boss = (Character) User.prologue().spawnActorAt(-1, 12);
		assertEquals(28, boss.type);
		int[][] table = GameScene.enemyTable;
		try {
			// The original table is put back in finally so other tests see it unchanged.
			GameScene.enemyTable = new int[][] { layoutRow(28, 0) };
			int plain = boss.getAccuracy();
			GameScene.enemyTable = new int[][] { layoutRow(1, 5), layoutRow(28, 3) };
			assertEquals(plain + 3, boss.getAccuracy());
		} finally {
			GameScene.enemyTable = table;
		}
	}

	@Test
	public void aType29OnTheHardStageAfterANormalOneTakesTheHardPattern() throws Exception {
		// This first type 29 is placed on the current stage, so the next one follows a normal one.
		place(29, 300, 240, new byte[0]);
		int stage = GameScene.stage;
		try {
			GameScene.stage = 80;
			Actor hard = place(29, 300, 240, new byte[0]);
			assertTrue(Predator.isHardMode());
			assertArrayEquals(new int[] { -10, 22, 23, 24, -10, 23, 22 }, (int[]) User.get(hard, "pattern"));
		} finally {
			GameScene.stage = stage;
		}
	}
}
