package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

// A run of its own: the code ends the title (TitleCodesTest has the others).
@RunWith(Play.class)
public class TitleCodesCheatGameTest {

	@Test
	public void theCheatGameCodeStartsPlayWithItemsGearAndGold() throws Exception {
		final PlayScene hero = TitleCodesTest.gameOf("373746");
		assertEquals(23550, hero.getGold());
		// items 0 to 43, one slot each but for the five that take effect instead, and five pieces
		// of gear
		assertEquals(39, hero.inventory.items.size());
		// The gear is counted in the hand, not in the inventory's slots.
		assertEquals(5, hero.hand.items.size());
		// The game started by the code must also play on.
		TitleCodesTest.walks(hero);
	}
}
