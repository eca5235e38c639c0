package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

// A run of its own: the code ends the title (TitleCodesTest has the others).
@RunWith(Play.class)
public class TitleCodesDebugGameTest {

	@Test
	public void theDebugGameCodeStartsPlayWithGoldScoreAndItems() throws Exception {
		// Typed on the title, this code leaves it at once, so gameOf waits for play.
		final PlayScene hero = TitleCodesTest.gameOf("282837");
		assertEquals(50000, hero.getGold());
		assertEquals(50000, hero.score);
		// items 30 to 34, one each
		assertEquals(5, hero.inventory.items.size());
		// The game started by the code must also play on.
		TitleCodesTest.walks(hero);
	}
}
