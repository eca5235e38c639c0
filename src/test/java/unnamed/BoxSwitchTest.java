/*
 * Plays the prologue from a new game through a breakable box and a switch-opened door. It walks to
 * the object in slot 6 and presses fire until that slot is emptied, then checks that the door in
 * slot 13 is still at phase 0. It then walks to the lever in slot 7 and strikes it until both
 * lever and door reach phase 2. First-time notices met on the way are closed with '0'.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class BoxSwitchTest {

	// Walks up to the prologue's object in the slot until it stands just ahead of the hero.
	private static Actor walkTo(int slot) throws Exception {
		final Actor target = GameScene.actors[slot];
		new User() {
			protected boolean reached() {
				// Positions are in 1/1024 px, so this holds once the target is less than 14 px
				// ahead of the hero.
				return target.posX - Actor.hero.posX < 14 << 10;
			}
		}.walking(30, "the object of slot " + slot);
		return target;
	}

	@Test
	public void blowsBreakTheBoxAndAStruckSwitchOpensTheDoor() throws Exception {
		User.newGame(User.RIGHT_SOFT);
		walkTo(6);
		// A first-time notice on the way holds play until '0'.
		new User() {
			protected boolean reached() throws Exception {
				if (GameScene.noticeOpen) {
					User.press('0');
				} else if (GameScene.actors[6] != null) {
					User.press(FIRE);
				}
				// A broken box frees its slot, so an empty slot 6 ends the loop.
				return GameScene.actors[6] == null;
			}
		}.within(20, "the box broken by blows");

		final Actor door = GameScene.actors[13];
		assertEquals(0, ((Integer) User.get(door, "phase")).intValue());
		final Actor lever = walkTo(7);
		new User() {
			protected boolean reached() throws Exception {
				if (GameScene.noticeOpen) {
					User.press('0');
				} else if (((Integer) get(lever, "phase")).intValue() != 2) {
					User.press(FIRE);
				}
				return ((Integer) get(lever, "phase")).intValue() == 2 && ((Integer) get(door, "phase")).intValue() == 2;
			}
		}.within(20, "the switch struck and the door open");
	}
}
