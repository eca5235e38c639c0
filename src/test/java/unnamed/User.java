package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

/**
 * Drives the running game as its user does: keys through the canvas, and waits for what the game
 * reaches on its own thread.
 */
public abstract class User {

	/**
	 * These are the emulator's negative codes for the soft, arrow and fire keys. Digits are
	 * pressed as their characters.
	 */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	// What the wait is for.
	protected abstract boolean reached() throws Exception;

	// Waits up to the given seconds for it; fails the test when it never comes.
	public void within(int seconds, String what) throws Exception {
		// reached() is tried before any sleep, so a goal already met costs no wait. fail() throws,
		// which is what ends a wait that never comes true.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !reached(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("never reached: " + what);
			}
		}
	}

	// Holds a key down until the game has reached something, then lets it go.
	public void holding(int keyCode, int seconds, String what) throws Exception {
		Game.getInstance().keyPressed(keyCode);
		try {
			within(seconds, what);
		} finally {
			// The key is released even when the wait fails, so no key stays held into later steps.
			Game.getInstance().keyReleased(keyCode);
		}
	}

	public static void press(int keyCode) throws Exception {
		Game.getInstance().keyPressed(keyCode);
		// A 200 ms hold spans more than two 80 ms frames, so the game sees the press. The pause
		// after release lets it see the release too.
		Thread.sleep(200);
		Game.getInstance().keyReleased(keyCode);
		Thread.sleep(200);
	}

	// Walks from the prologue's start to its shop and enters it: fire asks, fire again opens it.
	public static void toShop() throws Exception {
		new User() {
			protected boolean reached() {
				return Actor.hero.zone == 1;
			}
		}.walking(30, "the shop");
		press(FIRE);
		press(FIRE);
	}

	// Moves the open shop's selection down to the row of the item with the given effect tier;
	// returns the item.
	public static int choose(MenuScreen menu, int tier) throws Exception {
		// Loops for as long as no shop row holds an item of that tier.
		for (;; press(DOWN)) {
			int item = GameScene.shopTable[((Integer) get(menu, "menuEntry")).intValue()][0];
			if (GameScene.skillInfos[item].tier == tier) {
				return item;
			}
		}
	}

	// A field the game keeps to itself, read as the test's view of the screen.
	public static Object get(Object owner, String name) throws Exception {
		// Walks up the superclasses because the field may be declared in a parent. Once Object has
		// no such field, the exception is rethrown.
		for (Class type = owner.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	// Takes the splash prompt with the soft key and waits for the title menu.
	public static MenuScreen toTitle(int softKey) throws Exception {
		new User() {
			protected boolean reached() {
				// Game.getInstance() is null until the game exists, so it is checked first.
				return Game.getInstance() != null && Game.getInstance().frameCounter > 31;
			}
		}.within(20, "the splash prompt");
		final MenuScreen menu = (MenuScreen) get(Game.getInstance(), "menuScreen");
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) > 0;
			}
		}.holding(softKey, 20, "the end of the splash");
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 2;
			}
		}.within(30, "the title menu");
		return menu;
	}

	// The menu screen's state: 2 the title, 4 play, 5 game over, 6 paused.
	public static int state(MenuScreen menu) throws Exception {
		return ((Integer) get(menu, "state")).intValue();
	}

	// New game from the title; waits for the hero standing still on the first stage.
	public static MenuScreen newGame(int softKey) throws Exception {
		final MenuScreen menu = toTitle(softKey);
		press(FIRE);
		new User() {
			protected boolean reached() throws Exception {
				return state(menu) == 4 && Actor.hero.onGround && Actor.hero.command == 0;
			}
		}.within(30, "the hero standing on the first stage");
		return menu;
	}

	// The prologue of a new game, loaded once by the game's own loading steps without starting
	// the game, in the host's loader (which drops @BeforeClass).
	static GameScene prologue() {
		if (GameScene.getInstance() == null) {
			// Each call does one step and returns true on the last, so the loops have no body.
			for (int step = 0; !GameScene.loadStageAssets(step); step++);
			for (int step = 0; !GameScene.loadAnimationAssets(step); step++);
			Actor.hero.newGame(true);
			for (int step = 0; !GameScene.loadScene(null, 141, step); step++);
			Actor.hero.attachTo(GameScene.getInstance(), 0);
		}
		return GameScene.getInstance();
	}

	// A key pressed for about a frame (the game runs a frame each 80 ms).
	public static void tap(int keyCode) throws Exception {
		// The key is held a little longer than one 80 ms frame.
		Game.getInstance().keyPressed(keyCode);
		Thread.sleep(100);
		Game.getInstance().keyReleased(keyCode);
		Thread.sleep(60);
	}

	// A live enemy the hero's blow can reach on either side (the blow's attack box is 32 px in
	// front of the hero, an enemy's body 16 px wide), or null. A character to talk to is none.
	static Actor foe() throws Exception {
		// GameScene.actors can be null while no scene is loaded, so it is checked on every pass.
		for (int i = 1; GameScene.actors != null && i < GameScene.actors.length; i++) {
			Actor a = GameScene.actors[i];
			if (a instanceof Character && a.health > 0 && !((Boolean) get(a, "talkable")).booleanValue()
					&& Math.abs(a.posX - Actor.hero.posX) < 36 << 10 && Math.abs(a.posY - Actor.hero.posY) < 30 << 10) {
				return a;
			}
		}
		return null;
	}

	// Walks right a step at a time until the game has reached something, answering what the
	// prologue's scripts show on the way: fire for a dialog, '0' for a notice and the story, the
	// right soft key for the map and a shop's popup; an enemy in reach is jumped over (striking
	// the prologue's Predator sets off its volley, a swarm that a walk does not get through).
	public void walking(int seconds, String what) throws Exception {
		MenuScreen menu = (MenuScreen) get(Game.getInstance(), "menuScreen");
		// The deadline is checked only while reached() is still false. Each branch then presses
		// one key or takes one step before reached() is asked again.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !reached();) {
			if (System.currentTimeMillis() > end) {
				fail("never reached: " + what);
			}
			GameScene scene = GameScene.getInstance();
			if (scene.dialogOpen) {
				press(FIRE);
			} else if (GameScene.noticeOpen || ((Boolean) get(scene, "storyActive")).booleanValue()) {
				press('0');
			} else if (((Boolean) get(menu, "mapOpen")).booleanValue() || menu.popupVisible) {
				press(RIGHT_SOFT);
			} else if (foe() != null) {
				// Up and right are held together for about four frames, carrying the hero over the
				// enemy instead of striking it.
				Game.getInstance().keyPressed(UP);
				Game.getInstance().keyPressed(RIGHT);
				Thread.sleep(300);
				Game.getInstance().keyReleased(UP);
				Game.getInstance().keyReleased(RIGHT);
				Thread.sleep(40);
			} else {
				// Short steps let reached() be checked often, so a zone is not walked past.
				Game.getInstance().keyPressed(RIGHT);
				Thread.sleep(60);
				Game.getInstance().keyReleased(RIGHT);
				Thread.sleep(40);
			}
		}
	}
}
