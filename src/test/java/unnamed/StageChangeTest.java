/*
 * Walks the hero from a new game through the door to stage 0 and on to stage 0's goal exit, where
 * fire leads to stage 141.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class StageChangeTest {

	@Test
	public void theDoorLeadsToStageZeroAndItsGoalExitToTheNextStage() throws Exception {
		final MenuScreen menu = User.newGame(User.RIGHT_SOFT);
		final GameScene prologue = GameScene.getInstance();
		new User() {
			protected boolean reached() throws Exception {
				return GameScene.stage == 0 && state(menu) == 4;
			}
		}.walking(180, "stage 0 through the door's zone");
		// The prologue's scene was released; the hero starts on the door's spawn tile (2, 15).
		assertNull(User.get(prologue, "map"));
		// posX >> 14 is the tile column, from ten fraction bits plus sixteen pixels a tile. Any
		// posX from 32768 to 49151 gives 2.
		assertEquals(2, Actor.hero.posX >> 14);

		new User() {
			protected boolean reached() {
				return Actor.hero.zone == 3;
			}
		}.walking(30, "stage 0's goal exit");
		// The hero is in zone 3, the goal exit, so fire takes the exit here instead of attacking.
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				return GameScene.stage == 141 && state(menu) == 4;
			}
		}.within(20, "the stage after stage 0");
	}
}
