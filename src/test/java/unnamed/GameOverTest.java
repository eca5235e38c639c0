package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class GameOverTest {

	@Test
	public void aHeldRetryRevivesTheHeroAndTheNextDeathByEnemyBlowsVibratesShowsGameOverAndTheTitleFollows() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		final PlayScene hero = Actor.hero;
		// Shop entry 4 is chosen and taken with fire; the right soft key then leaves the shop.
		User.toShop();
		User.choose(menu, 4);
		User.press(User.FIRE);
		User.press(User.RIGHT_SOFT);
		// The hero stands among the prologue's enemies, between the Predator and the boss, without
		// striking back.
		new User() {
			protected boolean reached() {
				return hero.posX > 600 << 10;
			}
		}.walking(60, "the enemies");
		new User() {
			protected boolean reached() {
				return hero.health <= 0;
			}
		}.within(240, "the hero's first death by enemy blows");
		// The retry revives the hero (with full health, though blows may land in the same frame)
		// and is used up.
		new User() {
			protected boolean reached() throws Exception {
				return hero.health > 0 && ((Integer) get(hero, "retryCount")).intValue() == 0;
			}
		}.within(20, "the hero revived");
		// State 4 is play, which goes on after the revival.
		assertEquals(4, User.state(menu));
		new User() {
			protected boolean reached() {
				return hero.health <= 0 && GameScene.vibration > 0;
			}
		}.within(240, "the hero's second death by enemy blows, vibrating");
		new User() {
			protected boolean reached() {
				// The game-over screen comes only after the vibration has run out.
				return GameScene.vibration == 0;
			}
		}.within(10, "the vibration running out");
		new User() {
			protected boolean reached() throws Exception {
				// State 5 is the game-over screen.
				return User.state(menu) == 5;
			}
		}.within(10, "the game-over screen");
		User.press('0');
		new User() {
			protected boolean reached() throws Exception {
				return User.state(menu) == 2;
			}
		}.within(10, "the title");
		// A new game after it starts with the hero out of the dying state, where a blow's knockback
		// would hold it for good.
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				// onGround with command 0 shows the hero is out of the dying state.
				return User.state(menu) == 4 && hero.onGround && hero.command == 0;
			}
		}.within(30, "the hero standing in a new game");
		assertFalse(hero.inMenu);
	}
}
