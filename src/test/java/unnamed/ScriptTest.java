/*
 * Walks the hero right in a new game until a trigger zone starts a script. It then presses fire,
 * at most 60 times, until the script is released and the scene is idle again.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class ScriptTest {

	@Test
	public void aTriggerZoneRunsItsScriptThroughDialogNoticeAndStoryThenReleasesIt() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		final GameScene scene = GameScene.getInstance();
		new User() {
			protected boolean reached() throws Exception {
				return get(scene, "script") != null;
			}
		}.holding(User.RIGHT, 10, "the trigger zone's script");
		assertTrue(!scene.isIdle());
		for (int i = 0; i < 60 && User.get(scene, "script") != null; i++) {
			User.press(User.FIRE);
		}
		assertTrue(User.get(scene, "script") == null);
		assertTrue(scene.isIdle());
	}
}
