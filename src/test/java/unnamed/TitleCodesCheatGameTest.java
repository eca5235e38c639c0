package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

// A run of its own: the code ends the title (TitleCodesTest has the others).
@RunWith(Play.class)
public class TitleCodesCheatGameTest {

	@Test
	public void theCheatGameCodeStartsPlayWithItemsGearAndGold() throws Exception {
		final MenuScreen menu = User.toTitle(User.RIGHT_SOFT);
		TitleCodesTest.type("373746");
		final PlayScene hero = Actor.hero;
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 4 && hero.onGround && hero.command == 0;
			}
		}.within(30, "the cheat game on the first stage");
		assertEquals(23550, hero.getGold());
		// items 0 to 43, one slot each, and five pieces of gear
		assertEquals(44, hero.inventory.items.size());
		assertEquals(5, hero.hand.items.size());
		final int x = hero.posX;
		new User() {
			protected boolean reached() {
				return hero.posX > x + (8 << 10);
			}
		}.holding(User.RIGHT, 10, "the hero walking right");
	}
}
