package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class GameOverTest {

	@Test
	public void aDeathByEnemyBlowsWithoutRetryVibratesShowsGameOverAndTheTitleFollowsOnTheZeroKey() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		// The hero stands among the prologue's enemies, between the Predator and the boss, without
		// striking back; a new game holds no retry.
		new User() {
			protected boolean reached() {
				return Actor.hero.posX > 600 << 10;
			}
		}.walking(60, "the enemies");
		final int health = Actor.hero.health;
		new User() {
			protected boolean reached() {
				return Actor.hero.health <= 0 && GameScene.vibration > 0;
			}
		}.within(180, "the hero's death by enemy blows, vibrating");
		assertTrue(health > 0);
		new User() {
			protected boolean reached() {
				return GameScene.vibration == 0;
			}
		}.within(10, "the vibration running out");
		new User() {
			protected boolean reached() throws Exception {
				return User.state(menu) == 5;
			}
		}.within(10, "the game-over screen");
		User.press('0');
		new User() {
			protected boolean reached() throws Exception {
				return User.state(menu) == 2;
			}
		}.within(10, "the title");
	}
}
