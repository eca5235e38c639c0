package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

// A run of its own: the code ends the title (TitleCodesTest has the others).
@RunWith(Play.class)
public class TitleCodesDebugGameTest {

	@Test
	public void theDebugGameCodeStartsPlayWithGoldScoreAndItems() throws Exception {
		final MenuScreen menu = User.toTitle(User.RIGHT_SOFT);
		TitleCodesTest.type("282837");
		final PlayScene hero = Actor.hero;
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 4 && hero.onGround && hero.command == 0;
			}
		}.within(30, "the debug game on the first stage");
		assertEquals(50000, hero.getGold());
		assertEquals(50000, hero.score);
		// items 30 to 34, one each
		assertEquals(5, hero.inventory.items.size());
		final int x = hero.posX;
		new User() {
			protected boolean reached() {
				return hero.posX > x + (8 << 10);
			}
		}.holding(User.RIGHT, 10, "the hero walking right");
	}
}
