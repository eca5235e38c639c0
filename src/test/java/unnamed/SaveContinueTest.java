package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class SaveContinueTest {

	private static int state(MenuScreen menu) throws Exception {
		return ((Integer) User.get(menu, "state")).intValue();
	}

	private static int tileX() {
		return (Actor.hero.posX >> 10) / 16;
	}

	@Test
	public void aSaveIsOfferedOnTheTitleAndContinuesOnItsStageWhereTheHeroWas() throws Exception {
		final MenuScreen menu = User.toTitle(User.RIGHT_SOFT);
		// No save yet: New game, Sound, Exit.
		assertEquals(3, ((int[]) User.get(menu, "titleItems")).length);
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 4 && Actor.hero.onGround;
			}
		}.within(30, "the hero standing on the first stage");
		new User() {
			protected boolean reached() {
				return tileX() == 3;
			}
		}.holding(User.RIGHT, 10, "the hero on tile 3");
		new User() {
			protected boolean reached() {
				return Actor.hero.onGround && Actor.hero.command == 0;
			}
		}.within(10, "the hero standing");
		final int saved = tileX();
		// What the in-game menu and the inn (issue 11) call.
		menu.save();
		new User() {
			protected boolean reached() {
				return tileX() >= saved + 3;
			}
		}.holding(User.RIGHT, 10, "the hero walking on");
		menu.returnToTitle();
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 2;
			}
		}.within(10, "the title");
		int[] items = (int[]) User.get(menu, "titleItems");
		assertEquals(4, items.length);
		// Continue (ITEM_CONTINUE) is the second entry.
		assertEquals(1, items[1]);
		User.press(User.DOWN);
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 4 && Actor.hero.onGround;
			}
		}.within(30, "the saved stage");
		assertEquals(141, GameScene.stage);
		// On the saved tile's left edge (loadSave keeps the tile, not the pixel).
		assertEquals(saved * 16, Actor.hero.posX >> 10);
	}
}
