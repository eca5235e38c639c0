package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class WorldMapTest {

	@Test
	public void aScriptOpensTheMapWhichSwitchesViewAndClosesWithItsSoftKey() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		final GameScene scene = GameScene.getInstance();
		// The zone at tile 22 runs a script whose command 13, sub-command 10, opens the map; it
		// loads the world map of the stage's chapter.
		new User() {
			protected boolean reached() throws Exception {
				return ((Boolean) get(menu, "mapOpen")).booleanValue();
			}
		}.walking(60, "the map");
		new User() {
			protected boolean reached() {
				return GameScene.worldMapAreaCount == 2;
			}
		}.within(5, "the world map loaded");
		// The position before the map view, to prove below that the scene held still.
		final int x = Actor.hero.posX;
		// '0' switches the map to the stage view (mapViewMode 1).
		User.press('0');
		new User() {
			protected boolean reached() throws Exception {
				return ((Integer) get(scene, "mapViewMode")).intValue() == 1;
			}
		}.within(5, "the stage map view");
		Thread.sleep(300);
		final int left = ((Integer) User.get(scene, "minimapX")).intValue();
		new User() {
			protected boolean reached() throws Exception {
				// While the map is open, holding right scrolls the stage map instead of walking
				// the hero.
				return ((Integer) get(scene, "minimapX")).intValue() > left;
			}
		}.holding(User.RIGHT, 5, "the stage map scrolling");
		// The scene holds still under the map, and walks on once the soft key has closed it.
		assertEquals(x, Actor.hero.posX);
		User.press(User.RIGHT_SOFT);
		// A single press of the right soft key closes the map.
		assertFalse(((Boolean) User.get(menu, "mapOpen")).booleanValue());
		new User() {
			protected boolean reached() {
				// Walking resumes from the position held under the map.
				return Actor.hero.posX > x;
			}
		}.holding(User.RIGHT, 10, "the hero walking again");
	}
}
