package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class StartTest {

	@Test
	public void theSplashPromptLeadsThroughLoadingToTheTitleWithSoundOn() throws Exception {
		// The left soft key answers the splash prompt with sound on; TitleTest takes the right one
		// and finds sound off.
		MenuScreen menu = User.toTitle(User.LEFT_SOFT);
		assertTrue(MenuScreen.soundEnabled);
		// Loading filled the tables: the title's entries are the text table's strings.
		assertEquals("New game", MenuScreen.texts[0]);
		assertNotNull(GameScene.skillInfos[0]);
		assertNotNull(SpriteSheet.sheets[0]);
	}
}
