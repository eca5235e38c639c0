package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class GameOverTest {

	@Test
	public void aDeathWithoutRetryVibratesShowsGameOverAndTheTitleFollowsOnTheZeroKey() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		// A blow as heavy as the hero's health (the raw damage kind water deals); a new game
		// holds no retry.
		Actor.hero.handleCollision(Actor.hero.health, 0, null, 6, -1, false, -1);
		assertTrue(GameScene.vibration > 0);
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
