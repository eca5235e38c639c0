/*
 * Pauses the running game as an interruption would, then checks that the menu goes to state 6 with
 * sound stopped. A held right key must then move nothing, and '0' must return play to state 4,
 * where walking works again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class PauseTest {

	@Test
	public void anInterruptionPausesPlayUntilTheZeroKey() throws Exception {
		final MenuScreen menu = User.newGame(User.LEFT_SOFT);
		GameMidlet.getInstance().pauseApp();
		assertEquals(6, User.state(menu));
		assertFalse(MenuScreen.sound.isStarted());
		final int x = Actor.hero.posX;
		Game.getInstance().keyPressed(User.RIGHT);
		Thread.sleep(1000);
		Game.getInstance().keyReleased(User.RIGHT);
		assertEquals(x, Actor.hero.posX);
		User.press('0');
		assertEquals(4, User.state(menu));
		new User() {
			protected boolean reached() {
				return Actor.hero.posX > x + (8 << 10);
			}
		}.holding(User.RIGHT, 10, "the hero walking again");
	}
}
