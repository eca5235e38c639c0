package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class FightTest {

	// The items the prologue's enemies drop (enemy.dat's drop row of skill 0).
	private static int drops() {
		return Actor.hero.inventory.countItems(GameScene.skillInfos[0].category, 0)
				+ Actor.hero.inventory.countItems(GameScene.skillInfos[1].category, 1);
	}

	@Test
	public void theHeroKillsTheFirstEnemyByBlowsAndPicksUpItsDrop() throws Exception {
		User.newGame(User.RIGHT_SOFT);
		final Actor enemy = GameScene.actors[9];
		new User() {
			protected boolean reached() {
				return Math.abs(enemy.posX - Actor.hero.posX) < 60 << 10;
			}
		}.walking(60, "the enemy");
		final int score = ((Integer) User.get(Actor.hero, "score")).intValue();
		final int dropped = drops();
		// The walk fights the enemies it meets.
		new User() {
			protected boolean reached() {
				return GameScene.actors[9] == null;
			}
		}.walking(120, "the enemy killed");
		assertTrue(enemy.health <= 0);
		// The reward: experience from the blows (a new game is at level 1) and the kill's score.
		assertTrue(Actor.hero.count > 1);
		assertTrue(((Integer) User.get(Actor.hero, "score")).intValue() > score);

		// The drop, a pickup (body 68) spawned past the map's slots, falls by the enemy's body;
		// walking over it puts it in the bag.
		new User() {
			protected boolean reached() throws Exception {
				for (int i = GameScene.getInstance().actorSlots; i < GameScene.actors.length; i++) {
					Actor drop = GameScene.actors[i];
					if (drop instanceof Creature && ((Integer) User.get(drop, "type")).intValue() == 68) {
						User.press(drop.posX > Actor.hero.posX ? RIGHT : LEFT);
					}
				}
				return drops() > dropped;
			}
		}.within(30, "the drop picked up");
		assertEquals(dropped + 1, drops());
	}
}
