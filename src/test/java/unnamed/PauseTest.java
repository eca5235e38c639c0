package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class PauseTest {

	private static int state(MenuScreen menu) throws Exception {
		return ((Integer) User.get(menu, "state")).intValue();
	}

	@Test
	public void anInterruptionPausesPlayUntilTheZeroKey() throws Exception {
		final MenuScreen menu = User.toTitle(User.LEFT_SOFT);
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 4 && Actor.hero.onGround && Actor.hero.command == 0;
			}
		}.within(30, "the hero standing on the first stage");
		GameMidlet.getInstance().pauseApp();
		assertEquals(6, state(menu));
		assertFalse(MenuScreen.sound.isStarted());
		final int x = Actor.hero.posX;
		Game.getInstance().keyPressed(User.RIGHT);
		Thread.sleep(1000);
		Game.getInstance().keyReleased(User.RIGHT);
		assertEquals(x, Actor.hero.posX);
		User.press('0');
		assertEquals(4, state(menu));
		new User() {
			protected boolean reached() {
				return Actor.hero.posX > x + (8 << 10);
			}
		}.holding(User.RIGHT, 10, "the hero walking again");
	}
}
