package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class LockedScreenTest {

	// A script's camera target with no view size pins the camera to the target while the hero is
	// in the air. The check of the locked screen's enemies counts them on a screen-sized view,
	// and leaves the view size unset, so the camera stays pinned.
	@Test
	public void theEnemiesCheckLeavesTheCameraTargetWithoutAViewSize() throws Exception {
		User.newGame(User.RIGHT_SOFT);
		GameScene scene = GameScene.getInstance();
		// With the camera at the origin, the prologue's enemies lie outside the screen-sized view.
		scene.moveCameraTo(0, 0, 0);
		// The prologue's enemies stand far right of the view.
		assertEquals(1, scene.checkCondition("锁屏怪全死"));
		assertEquals(0, ((Integer) User.get(scene, "viewWidth")).intValue());
		assertEquals(0, ((Integer) User.get(scene, "viewHeight")).intValue());
	}
}
