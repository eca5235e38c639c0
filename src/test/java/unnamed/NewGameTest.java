/*
 * Starts a new game with the left soft key and checks that stage 141 holds one actor of each scene
 * class and that the hero's animation ticks. It then checks that holding right, up and fire makes
 * the hero walk, jump and attack. The hero must be back on the ground after each move before the
 * next one starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class NewGameTest {

	@Test
	public void newGameShowsTheFirstStageWhereTheHeroWalksJumpsAndAttacks() throws Exception {
		final MenuScreen menu = User.newGame(User.LEFT_SOFT);
		assertEquals(141, GameScene.stage);
		// The stage holds an actor of each class the scene creates.
		Actor[] actors = (Actor[]) User.get(GameScene.getInstance(), "actors");
		String[] kinds = { "Enemy", "Unit", "Predator", "Creature", "GameSprite", "BattleSprite" };
		for (int k = 0; k < kinds.length; k++) {
			boolean found = false;
			for (int i = 0; i < actors.length; i++) {
				// Comparing the exact class name, not instanceof, keeps a subclass from counting
				// for one of the other kinds.
				found |= actors[i] != null && actors[i].getClass().getName().equals("unnamed." + kinds[k]);
			}
			assertTrue(kinds[k], found);
		}
		final PlayScene hero = Actor.hero;
		final int tick = ((Integer) User.get(hero, "animTick")).intValue();
		new User() {
			protected boolean reached() throws Exception {
				return ((Integer) get(hero, "animTick")).intValue() != tick;
			}
		}.within(5, "the hero's animation advancing");

		final int x = hero.posX;
		new User() {
			protected boolean reached() {
				// 8 << 10 is 8192, which is eight pixels in position units with ten fraction bits,
				// so a nudge of a pixel or two does not pass.
				return hero.posX > x + (8 << 10);
			}
		}.holding(User.RIGHT, 10, "the hero walking right");
		new User() {
			protected boolean reached() {
				return hero.onGround;
			}
		}.within(10, "the hero stopping on the ground");

		final int y = hero.posY;
		new User() {
			protected boolean reached() {
				return hero.posY < y - (8 << 10);
			}
		}.holding(User.UP, 10, "the hero jumping");
		new User() {
			protected boolean reached() {
				return hero.onGround;
			}
		}.within(10, "the hero landing");

		final int command = hero.command;
		new User() {
			protected boolean reached() {
				return hero.command != command;
			}
		}.holding(User.FIRE, 10, "the hero attacking");
		// The hero's attack commands are 13 to 22, the same range TalkTest checks for a blow.
		assertTrue(hero.command >= 13 && hero.command <= 22);
	}
}
