/*
 * Checks that choosing the title menu's sound entry turns sound on with music mode 1, and that
 * choosing exit ends the MIDlet, reaching the title through the splash with the right soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Play.class)
public class TitleTest {

	private static final int ITEM_SOUND = 2, ITEM_EXIT = 3;

	// Moves the title's cursor down to the entry and takes it.
	private static void choose(final MenuScreen menu, final int item) throws Exception {
		// Reads menuIndex again on each pass, since every down press moves it.
		while (((int[]) User.get(menu, "titleItems"))[((Integer) User.get(menu, "menuIndex")).intValue()] != item) {
			User.press(User.DOWN);
		}
		User.press(User.FIRE);
	}

	@Test
	public void soundTurnsOnFromTheTitleAndExitEndsTheMidlet() throws Exception {
		MenuScreen menu = User.toTitle(User.RIGHT_SOFT);
		assertFalse(MenuScreen.soundEnabled);
		choose(menu, ITEM_SOUND);
		assertTrue(MenuScreen.soundEnabled);
		assertEquals(1, menu.musicMode);
		choose(menu, ITEM_EXIT);
		new User() {
			protected boolean reached() {
				// Polls until the current MIDlet is no longer the game.
				return !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
			}
		}.within(10, "the MIDlet ended");
	}
}
