package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class EndingTest {

	private static int state(MenuScreen menu) throws Exception {
		return ((Integer) User.get(menu, "state")).intValue();
	}

	@Test
	public void theEndingZoneOfTheSecondStagePlaysTheEndingPagesThenTheTitle() throws Exception {
		final MenuScreen menu = User.toTitle(User.RIGHT_SOFT);
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 4 && Actor.hero.onGround;
			}
		}.within(30, "the first stage");
		// Through the door to stage 0 and on to its ending zone: '0' closes the notices on the
		// way, and right is pressed again when a new stage has cleared the keys.
		final User ending = new User() {
			protected boolean reached() throws Exception {
				GameScene scene = GameScene.getInstance();
				return GameScene.stage == 0 && ((Boolean) get(scene, "storyActive")).booleanValue()
						&& ((Integer) get(scene, "storyMode")).intValue() == 7;
			}
		};
		for (int tries = 0; !ending.reached(); tries++) {
			assertTrue("the ending within 20 walks", tries < 20);
			new User() {
				protected boolean reached() throws Exception {
					return ending.reached() || GameScene.noticeOpen || Game.getInstance().getLastKey() == 0;
				}
			}.holding(User.RIGHT, 40, "the ending");
			if (GameScene.noticeOpen) {
				User.press('0');
			}
		}
		assertNotNull(GameScene.stageTitles);
		final GameScene scene = GameScene.getInstance();
		new User() {
			protected boolean reached() throws Exception {
				return ((Integer) get(scene, "endingPage")).intValue() == 1;
			}
		}.within(20, "the second ending page");
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 2;
			}
		}.within(60, "the title after the last page");
		assertNotNull(GameScene.logoImage);
	}
}
