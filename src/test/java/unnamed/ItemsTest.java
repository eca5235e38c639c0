package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class ItemsTest {

	/**
	 * Reads one of the hero's int fields by name; the field's value must be an Integer.
	 */
	private static int field(String name) throws Exception {
		return ((Integer) User.get(Actor.hero, name)).intValue();
	}

	@Test
	public void theShopsItemsTakeEffectAndTheReservesPourBackOnTheirKeys() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		final PlayScene hero = Actor.hero;
		User.toShop();
		assertTrue(menu.popupVisible);
		// A retry is taken once; a second is refused, as at most one is held.
		User.choose(menu, 4);
		User.press(User.FIRE);
		assertEquals(1, field("retryCount"));
		User.press(User.FIRE);
		assertEquals(1, field("retryCount"));
		// A heal and a mana item that overflow fill to the maximum, and what they give past it goes
		// into their reserves: the item less the room left, which the walk here may have opened
		// (play stands still while the shop is open).
		int heal = GameScene.skillInfos[User.choose(menu, 0)].power - (hero.maxHealth - hero.health);
		User.press(User.FIRE);
		assertEquals(heal, field("healthReserve"));
		int mana = GameScene.skillInfos[User.choose(menu, 2)].power - (hero.maxMana - hero.mana);
		User.press(User.FIRE);
		assertEquals(mana, field("manaReserve"));
		// A stat item raises the attack (the Status page's frame), a level item the level.
		int attack = hero.attack;
		// The attack should rise by exactly the item's power.
		int power = GameScene.skillInfos[User.choose(menu, 7)].power;
		User.press(User.FIRE);
		assertEquals(attack + power, hero.attack);
		User.choose(menu, 41);
		User.press(User.FIRE);
		assertEquals(2, hero.experienceLevel);
		// Closes the shop.
		User.press(User.RIGHT_SOFT);

		// '*' pours the health reserve back once an enemy has hurt the hero (before the '0' special:
		// after it, the first enemy was at times gone).
		final Actor enemy = GameScene.actors[9];
		new User() {
			protected boolean reached() {
				// Positions carry 10 fraction bits, so 60 << 10 is 60 pixels.
				return Math.abs(enemy.posX - hero.posX) < 60 << 10;
			}
		}.walking(60, "the enemy");
		new User() {
			protected boolean reached() throws Exception {
				// Notices, dialogs, the popup and the map stop play, so each one is closed while
				// waiting.
				if (GameScene.noticeOpen) {
					User.press('0');
				} else if (GameScene.getInstance().dialogOpen || menu.popupVisible || ((Boolean) get(menu, "mapOpen")).booleanValue()) {
					User.press(RIGHT_SOFT);
				}
				// Counts as hurt once the hero has lost at least 50 health.
				return hero.health <= hero.maxHealth - 50;
			}
		}.within(120, "the hero hurt by the enemy");
		int hurt = hero.health;
		User.press('*');
		assertTrue(hero.health > hurt);
		assertTrue(field("healthReserve") < heal);

		// '#' pours the mana reserve back after the '0' special spent mana ('0' again while a blow
		// staggers the hero, as the special waits for it to stand).
		new User() {
			protected boolean reached() throws Exception {
				if (hero.mana == hero.maxMana) {
					User.press('0');
				}
				return hero.mana < hero.maxMana && !GameScene.overlayFlag;
			}
		}.within(10, "the hero's mana spent");
		int spent = hero.mana;
		User.press('#');
		assertTrue(hero.mana > spent);
		assertTrue(field("manaReserve") < mana);
	}
}
