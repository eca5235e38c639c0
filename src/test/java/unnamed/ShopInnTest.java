package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class ShopInnTest {

	@Test
	public void theShopSellsForGoldIntoTheBagAndTheInnRestoresTheHero() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		final PlayScene hero = Actor.hero;
		User.toShop();
		assertTrue(menu.popupVisible);
		// The first row sells item shopTable[0][0] at the hero's level, for that level's price.
		int item = GameScene.shopTable[0][0];
		int count = hero.inventory.countItems(GameScene.skillInfos[item].category, item);
		int gold = hero.getGold();
		User.press(User.FIRE);
		assertEquals(count + 1, hero.inventory.countItems(GameScene.skillInfos[item].category, item));
		// The price is taken from priceTable at the hero's level.
		assertEquals(gold - GameScene.priceTable[hero.experienceLevel], hero.getGold());
		User.press(User.RIGHT_SOFT);
		assertFalse(menu.popupVisible);

		new User() {
			protected boolean reached() {
				// Zone 4 is the inn.
				return hero.zone == 4;
			}
		}.walking(10, "the inn");
		// '0' spends mana on the hero's flash attack.
		User.press('0');
		new User() {
			protected boolean reached() {
				// The overlay must be gone and the hero still in the inn's zone.
				return hero.mana < hero.maxMana && !GameScene.overlayFlag && hero.zone == 4;
			}
		}.within(10, "the hero's mana spent, back at the inn");
		// Two presses at the inn fill the mana back to the maximum.
		User.press(User.FIRE);
		User.press(User.FIRE);
		assertEquals(hero.maxMana, hero.mana);
		// The inn creature has read and cleared the finished flag.
		new User() {
			protected boolean reached() {
				return !menu.finished;
			}
		}.within(5, "the inn's hold ended");
	}
}
