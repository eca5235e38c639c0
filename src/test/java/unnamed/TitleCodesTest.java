/*
 * Drives the title screen by typing digit codes. One code unlocks everything and leaves the title
 * open, and another starts the god game. The helpers are shared with the cheat and debug game
 * tests, which each need a run of their own because their codes end the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class TitleCodesTest {

	/**
	 * Each digit is a separate press, as if typed on the keypad.
	 */
	static void type(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			User.press(digits.charAt(i));
		}
	}

	// Types a code that starts a game on the title; waits for its hero standing on the first stage.
	static PlayScene gameOf(String code) throws Exception {
		final MenuScreen menu = User.toTitle(User.RIGHT_SOFT);
		type(code);
		new User() {
			protected boolean reached() throws Exception {
				// Waiting for command 0 as well as ground contact means the hero stands still
				// before the caller starts moving it.
				return state(menu) == 4 && Actor.hero.onGround && Actor.hero.command == 0;
			}
		}.within(30, "the game of code " + code + " on the first stage");
		return Actor.hero;
	}

	// Play goes on: the hero walks right.
	static void walks(final PlayScene hero) throws Exception {
		final int x = hero.posX;
		new User() {
			protected boolean reached() {
				return hero.posX > x + (8 << 10);
			}
		}.holding(User.RIGHT, 10, "the hero walking right");
	}

	@Test
	public void snowFallsOnTheTitleWhereCodesUnlockAndStartTheGodGame() throws Exception {
		final MenuScreen menu = User.toTitle(User.RIGHT_SOFT);
		final Object snow = User.get(menu, "snow");
		// Index 49 is one flake to watch, and any change in its y shows that the snow is moving.
		final int y = ((int[]) User.get(snow, "particleY"))[49];
		new User() {
			protected boolean reached() throws Exception {
				return ((int[]) get(snow, "particleY"))[49] != y;
			}
		}.within(5, "a snowflake falling");

		assertFalse(MenuScreen.allUnlocked);
		type("646473");
		assertTrue(MenuScreen.allUnlocked);
		// The menu is still in state 2, the title, so the unlocking code does not end it and the
		// next code can be typed.
		assertEquals(2, User.state(menu));
		type("191928");
		new User() {
			protected boolean reached() throws Exception {
				return User.state(menu) == 4;
			}
		}.within(30, "the god game on the first stage");
		assertTrue(MenuScreen.godMode);
		// The god game starts the hero at experience level 31.
		assertEquals(31, Actor.hero.experienceLevel);
	}
}
