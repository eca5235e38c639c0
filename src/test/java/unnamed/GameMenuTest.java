package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class GameMenuTest {

	@Test
	public void theSoftKeyMenuShowsStatusDropsAnItemAndGoesBackToTheTitle() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		final PlayScene hero = Actor.hero;
		// The pickup at tile 11 puts an item in the bag.
		new User() {
			protected boolean reached() {
				// Also waits for the overlay to close and the scene to go idle before the menu is
				// opened.
				return hero.inventory.items.size() == 1 && !GameScene.overlayFlag && GameScene.getInstance().isIdle();
			}
		}.walking(30, "an item in the bag");
		User.press(User.LEFT_SOFT);
		assertTrue(menu.menuVisible && menu.pauseRequested);
		// Keys the game presses itself, as scripts do, with no key held: the soft keys act as when typed.
		Game.getInstance().pressKey(0x20000);
		assertFalse(menu.pauseRequested);
		Game.getInstance().pressKey(0x10000);
		assertTrue(menu.menuVisible && menu.pauseRequested);
		// The scene holds still under the menu.
		int x = hero.posX;
		User.press(User.RIGHT);
		assertEquals(x, hero.posX);

		// Down then fire opens the status view.
		User.press(User.DOWN);
		User.press(User.FIRE);
		assertTrue(menu.statusVisible);
		User.press(User.RIGHT_SOFT);
		User.press(User.DOWN);
		User.press(User.DOWN);
		User.press(User.FIRE);
		// The item list; fire drops one of the selected item.
		assertTrue(User.get(menu, "menuList") == hero.inventory);
		User.press(User.FIRE);
		assertEquals(0, hero.inventory.items.size());

		User.press(User.RIGHT_SOFT);
		// Up then fire leaves for the title.
		User.press(User.UP);
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 2;
			}
		}.within(10, "the title");
	}
}
