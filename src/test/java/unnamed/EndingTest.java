package unnamed;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class EndingTest {

	@Test
	public void theEndingZoneOfTheSecondStagePlaysTheEndingPagesThenTheTitle() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		// Through the door to stage 0 and on, past its goal exit, to its ending zone.
		new User() {
			protected boolean reached() throws Exception {
				GameScene scene = GameScene.getInstance();
				// storyMode 7 with storyActive set is taken as the ending.
				return GameScene.stage == 0 && ((Boolean) get(scene, "storyActive")).booleanValue()
						&& ((Integer) get(scene, "storyMode")).intValue() == 7;
			}
		}.walking(240, "the ending");
		// By the ending, the stage titles have been loaded.
		assertNotNull(GameScene.stageTitles);
		final GameScene scene = GameScene.getInstance();
		new User() {
			protected boolean reached() throws Exception {
				return ((Integer) get(scene, "endingPage")).intValue() == 1;
			}
		}.within(20, "the second ending page");
		// The '0' key skips to the last page; the title follows it.
		new User() {
			protected boolean reached() throws Exception {
				// State 2 is the title.
				return User.state(menu) == 2;
			}
		}.holding('0', 30, "the title after the last page");
		// The logo image is loaded again for the title.
		assertNotNull(GameScene.logoImage);
	}
}
