package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Play.class)
public class SaveContinueTest {

	private static int tileX() {
		// posX >> 10 gives pixels, and 16 pixels make a tile. For example, posX of 50 << 10 is 50
		// px, which is tile 3.
		return (Actor.hero.posX >> 10) / 16;
	}

	// A static field of the given class of the new run (its own class loader).
	private static Object field(ClassLoader run, String type, String name) throws Exception {
		// The class comes from the new run's loader, so these are that run's statics, not the ones
		// this test sees.
		Field f = run.loadClass(type).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static int runState(Object menu) throws Exception {
		return ((Integer) User.get(menu, "state")).intValue();
	}

	private static void runKey(Object game, String method, int key) throws Exception {
		// Objects of the new run belong to another class loader and cannot be cast to this test's
		// classes, so they are called by reflection.
		game.getClass().getMethod(method, new Class[] { int.class }).invoke(game, new Object[] { new Integer(key) });
	}

	private static void runPress(Object game, int key) throws Exception {
		runKey(game, "keyPressed", key);
		// Each key is held 200 ms, then there is a 200 ms gap before the next key.
		Thread.sleep(200);
		runKey(game, "keyReleased", key);
		Thread.sleep(200);
	}

	@Test
	public void aSaveIsContinuedFromTheTitleOfANewRunOnItsStageWhereTheHeroWas() throws Exception {
		final MenuScreen menu = User.toTitle(User.RIGHT_SOFT);
		// No save yet: New game, Sound, Exit.
		assertEquals(3, ((int[]) User.get(menu, "titleItems")).length);
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				// State 4 is play.
				return state(menu) == 4 && Actor.hero.onGround;
			}
		}.within(30, "the hero standing on the first stage");
		new User() {
			protected boolean reached() {
				return tileX() == 3;
			}
		}.holding(User.RIGHT, 10, "the hero on tile 3");
		new User() {
			protected boolean reached() {
				// Command 0 while on the ground is taken as standing.
				return Actor.hero.onGround && Actor.hero.command == 0;
			}
		}.within(10, "the hero standing");
		final int saved = tileX();
		// The in-game menu's entry before the last saves; the last leads to the title.
		User.press(User.LEFT_SOFT);
		User.press(User.UP);
		User.press(User.UP);
		User.press(User.FIRE);
		// The menu is opened again and its last entry taken, which leads to the title.
		User.press(User.LEFT_SOFT);
		User.press(User.UP);
		User.press(User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				// State 2 is the title.
				return state(menu) == 2;
			}
		}.within(10, "the title");
		// Exit, the last entry, ends this run.
		User.press(User.UP);
		User.press(User.FIRE);

		// A new run of the MIDlet on the same record store, started as the host started the
		// first (its classes are those of the host, outside the MIDlet's class loader).
		final Class bridge = getClass().getClassLoader().getParent().loadClass("org.microemu.MIDletBridge");
		final Object first = GameMidlet.getInstance();
		Object emulator = bridge.getMethod("getMicroEmulator", new Class[0]).invoke(null, new Object[0]);
		emulator.getClass().getMethod("initMIDlet", new Class[] { boolean.class }).invoke(emulator, new Object[] { Boolean.TRUE });
		new User() {
			protected boolean reached() throws Exception {
				Object midlet = bridge.getMethod("getCurrentMIDlet", new Class[0]).invoke(null, new Object[0]);
				// Waits for a MIDlet of the same class that is not the first run's instance.
				return midlet != first && midlet != null && midlet.getClass().getName().equals("com.obvilio.test.GMidlet");
			}
		}.within(20, "the new run");
		final ClassLoader run = bridge.getMethod("getCurrentMIDlet", new Class[0]).invoke(null, new Object[0]).getClass().getClassLoader();
		// The new run has its own class loader, so none of its statics are shared with the first
		// run.
		assertNotSame(getClass().getClassLoader(), run);
		new User() {
			protected boolean reached() throws Exception {
				Object game = field(run, "unnamed.Game", "instance");
				// Waits until the splash has run past frame 31, where it shows its prompt.
				return game != null && ((Integer) get(game, "frameCounter")).intValue() > 31;
			}
		}.within(20, "the new run's splash prompt");
		final Object game = field(run, "unnamed.Game", "instance");
		final Object runMenu = User.get(game, "menuScreen");
		// The key is held until the menu leaves state 0, then released.
		runKey(game, "keyPressed", User.RIGHT_SOFT);
		new User() {
			protected boolean reached() throws Exception {
				return runState(runMenu) > 0;
			}
		}.within(20, "the end of the new run's splash");
		runKey(game, "keyReleased", User.RIGHT_SOFT);
		new User() {
			protected boolean reached() throws Exception {
				return runState(runMenu) == 2;
			}
		}.within(30, "the new run's title");
		int[] items = (int[]) User.get(runMenu, "titleItems");
		assertEquals(4, items.length);
		// Continue (ITEM_CONTINUE) is the second entry.
		assertEquals(1, items[1]);
		runPress(game, User.DOWN);
		runPress(game, User.FIRE);
		new User() {
			protected boolean reached() throws Exception {
				Object hero = field(run, "unnamed.Actor", "hero");
				return runState(runMenu) == 4 && ((Boolean) get(hero, "onGround")).booleanValue();
			}
		}.within(30, "the saved stage");
		assertEquals(141, ((Integer) field(run, "unnamed.GameScene", "stage")).intValue());
		// On the saved tile's left edge (loadSave keeps the tile, not the pixel).
		Object hero = field(run, "unnamed.Actor", "hero");
		// The hero stands on the saved tile's left pixel. For example, tile 3 gives 48 px.
		assertEquals(saved * 16, ((Integer) User.get(hero, "posX")).intValue() >> 10);
	}
}
