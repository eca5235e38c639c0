package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class FightTest {

	// The items the prologue's enemies drop (enemy.dat's drop row of skill 0).
	private static int drops() {
		// Both categories are counted, so a drop of either kind raises the total.
		return Actor.hero.inventory.countItems(GameScene.skillInfos[0].category, 0)
				+ Actor.hero.inventory.countItems(GameScene.skillInfos[1].category, 1);
	}

	@Test
	public void theHeroKillsTheFirstEnemyByBlowsAndPicksUpItsDrop() throws Exception {
		User.newGame(User.RIGHT_SOFT);
		final Actor enemy = GameScene.actors[9];
		new User() {
			protected boolean reached() {
				// 60 << 10 is 60 px, in either direction.
				return Math.abs(enemy.posX - Actor.hero.posX) < 60 << 10;
			}
		}.walking(60, "the enemy");
		final int score = ((Integer) User.get(Actor.hero, "score")).intValue();
		final int dropped = drops();
		// Turns to face the enemy, steps toward it while it is far or while a shop or inn zone would
		// take the fire key, and strikes when it comes in reach; a dialog or popup the fire key
		// opened, or the map of the zone before the enemy, is closed. The enemy walks off and back
		// at random between blows, so the fight takes from about half a minute to two.
		final MenuScreen menu = (MenuScreen) User.get(Game.getInstance(), "menuScreen");
		new User() {
			protected boolean reached() throws Exception {
				int dx = enemy.posX - Actor.hero.posX;
				// ahead is positive when the enemy is on the side the hero faces; facing 0 is
				// toward larger x.
				int ahead = Actor.hero.facing == 0 ? dx : -dx;
				// Once slot 9 no longer holds this enemy, it counts as killed.
				if (GameScene.actors[9] != enemy) {
					return true;
				} else if (GameScene.noticeOpen) {
					User.press('0');
				} else if (GameScene.getInstance().dialogOpen || menu.popupVisible || ((Boolean) get(menu, "mapOpen")).booleanValue()) {
					User.press(RIGHT_SOFT);
				} else if (ahead < 0 || ahead > 100 << 10 || Actor.hero.zone != 0) {
					User.tap(dx > 0 ? RIGHT : LEFT);
				} else if (ahead < 36 << 10) {
					User.tap(FIRE);
				}
				return false;
			}
		}.within(240, "the enemy killed");
		assertTrue(enemy.health <= 0);
		// The reward: experience from the blows (a new game is at level 1) and the kill's score.
		assertTrue(Actor.hero.experienceLevel > 1);
		assertTrue(((Integer) User.get(Actor.hero, "score")).intValue() > score);

		// The drop, a pickup (body 68) spawned past the map's slots, falls by the enemy's body;
		// walking over it puts it in the bag.
		new User() {
			protected boolean reached() throws Exception {
				// Drops are spawned at or after actorSlots, so only those slots are searched.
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
