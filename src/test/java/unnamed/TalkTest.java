package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class TalkTest {

	@Test
	public void fireOnTheCharacterToTalkToAsksAndOkRunsItsScriptAwayFireAttacks() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		final PlayScene hero = Actor.hero;
		// Stage 0's character to talk to stands at tile 20.
		new User() {
			protected boolean reached() throws Exception {
				return GameScene.stage == 0 && state(menu) == 4 && hero.zone == 7;
			}
		}.walking(180, "the character to talk to on stage 0");
		final GameScene scene = GameScene.getInstance();
		User.press(User.FIRE);
		assertTrue(scene.dialogOpen);
		assertEquals(103, scene.dialogId);
		assertEquals("Talk?", User.get(scene, "dialogBody"));
		// Fire only asked: the hero's command stays below 13, the start of the attack range
		// checked further down.
		assertTrue(hero.command < 13);
		// The left soft key is OK, which runs the character's script.
		User.press(User.LEFT_SOFT);
		new User() {
			protected boolean reached() throws Exception {
				return scene.dialogOpen && "Stranger".equals(get(scene, "dialogTitle"));
			}
		}.within(5, "the character's script dialog");
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				// The script field drops to null once the script has run to its end.
				return get(scene, "script") == null && hero.zone == 7;
			}
		}.within(5, "the script's end, still on the character");

		// Asked again and left unanswered, then fire away from the character is a blow.
		User.press(User.FIRE);
		assertEquals(103, scene.dialogId);
		// The right soft key dismisses the question without running the script.
		User.press(User.RIGHT_SOFT);
		assertFalse(scene.dialogOpen);
		new User() {
			protected boolean reached() {
				return hero.zone == 0;
			}
		}.holding(User.RIGHT, 10, "the hero off the character");
		new User() {
			protected boolean reached() {
				return hero.command >= 13 && hero.command <= 22;
			}
		}.holding(User.FIRE, 10, "the hero attacking");

		// OK runs the script on the key's thread while the game thread runs the scene: asked
		// over and over, the game goes on.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) {
			scene.runScript(1, 3, 0);
		}
		int frame = Game.getInstance().frameCounter;
		// 500 ms is about six frames at 80 ms each, so a game thread held up by the calls would
		// leave the counter where it was.
		Thread.sleep(500);
		assertTrue(Game.getInstance().frameCounter > frame);
	}
}
