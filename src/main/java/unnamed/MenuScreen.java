package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's controller once the intro is done: it loads the assets a step per tick, shows the
 * title menu, loads stages and runs the scene. Game sends it the soft keys, key releases and
 * hideNotify; GameScene keeps it as engine. It also holds the text tables and the text and panel
 * drawing helpers.
 */
public class MenuScreen {
	// Text tables, filled by DataLoader.loadTextTable in loadStageAssets step 5.
	public static String[] texts;
	public static String[] messages;
	public static String[] labels;
	public static String[] storyTexts;
	public static String[] endingTexts;
	public static String[] hints;
	public static StringBuffer textBuffer = new StringBuffer();
	public static int lineHeight;
	/**
	 * Width of one full-width glyph; text wraps every width / charWidth characters.
	 */
	public static int charWidth;

	public static SoundPlayer sound;
	public static boolean soundEnabled;
	/**
	 * In mode 1 updateScene restarts the looped music whenever it has stopped; it follows the
	 * sound setting.
	 */
	public int musicMode;

	public static int currentLevel;
	public static boolean godMode;
	public static boolean infiniteMode;
	public static boolean allUnlocked;
	public static boolean demoMode;
	public static boolean tScreen;
	public static boolean secondHalf;
	// Pixel buffers filled when the hero is built.
	public static int[] pixelBuffer;
	public static int[] highScores;
	public static int[] layoutCache;

	public int textScrollY;
	public boolean sceneActive;
	public boolean pauseRequested;
	public boolean statusVisible;
	public boolean menuVisible;
	public boolean popupVisible;
	public int hiddenFrames;
	/**
	 * Read and cleared by the inn creature (Creature type 75) to end its hold.
	 */
	public boolean finished;

	/**
	 * The intro is still showing until the first tick; then the assets load, the title menu
	 * shows, a stage loads and play runs.
	 */
	private static final int STATE_INTRO = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_TITLE = 2;
	private static final int STATE_STAGE_LOADING = 3;
	private static final int STATE_PLAY = 4;
	private static final int STATE_GAME_OVER = 5;
	private static final int STATE_PAUSED = 6;

	// Title menu entries.
	private static final int ITEM_NEW_GAME = 0;
	private static final int ITEM_CONTINUE = 1;
	private static final int ITEM_SOUND = 2;
	private static final int ITEM_EXIT = 3;
	// Their labels in texts.
	private static final int TEXT_NEW_GAME = 0;
	private static final int TEXT_CONTINUE = 1;
	private static final int TEXT_SOUND_ON = 2;
	private static final int TEXT_SOUND_OFF = 3;
	private static final int TEXT_EXIT = 4;
	private static final int TEXT_GAME_OVER = 113;
	// The blinking prompt of screens that wait for key 128 (the '0' key).
	private static final int TEXT_PRESS_KEY = 114;

	private static final int DEFAULT_VOLUME = 80;
	private static final String STORE_NAME = "save";
	// loadStageAssets steps 0..6 plus loadAnimationAssets steps 0..19.
	private static final int LOADING_STEPS = 27;
	private static final int PANEL_BORDER = 16777177;

	private int state = STATE_INTRO;
	private int loadStep;
	/**
	 * A value of -1 means the stage assets are still loading. It turns to 0 once loadStageAssets
	 * reports its last step.
	 */
	private int animationStep = -1;
	private int nextStage;
	/**
	 * enterTitle replaces this list before the title is drawn.
	 */
	private int[] titleItems = new int[] { ITEM_NEW_GAME, ITEM_CONTINUE, ITEM_SOUND, ITEM_EXIT };
	private int menuIndex;
	private int scrollDelay;
	// The in-game menu: its entries, with labels texts[TEXT_MENU + entry].
	private static final int MENU_RESUME = 0;
	private static final int MENU_STATUS = 1;
	private static final int MENU_ITEMS = 2;
	private static final int MENU_EQUIPMENT = 3;
	private static final int MENU_SAVE = 4;
	private static final int MENU_TITLE = 5;
	private static final int MENU_ENTRIES = 6;
	private static final int TEXT_MENU = 6;
	// The selected menu entry, list slot or shop row.
	private int menuEntry;
	// The list the menu shows: the hero's items or equipment; null for the menu's entries.
	private Inventory menuList;
	private boolean mapOpen;
	// The hero's save is record 1, the progress record 2.
	private RecordStoreHelper store;
	// Falls behind the title menu.
	private Snow snow;

	public MenuScreen() {
		// Game paints with this font.
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		charWidth = font.charWidth('\u5b57');
	}

	/**
	 * One logic step of the current state, called by Game.tick once the intro is done.
	 */
	public void tick() {
		// GameScene.vibration is the frames left to vibrate.
		if (GameScene.vibration > 0) {
			Game.getInstance().vibrate();
			// The device vibrates on every frame while frames remain, and vibration stops only on
			// the frame where the count reaches 0.
			if (--GameScene.vibration == 0) {
				Game.getInstance().stopVibrate();
			}
		}
		switch (state) {
		case STATE_INTRO:
			// The splash prompt has set soundEnabled; the player follows it from here on.
			setSound(soundEnabled);
			// The store opens once, after the splash and before any save is read or written.
			store = new RecordStoreHelper(STORE_NAME, 3072);
			state = STATE_LOADING;
			break;
		case STATE_LOADING:
			if (animationStep < 0) {
				// Both counters are post-incremented, so each tick runs one step and moves its
				// counter past that step.
				if (GameScene.loadStageAssets(loadStep++)) {
					animationStep = 0;
				}
			} else if (GameScene.loadAnimationAssets(animationStep++)) {
				enterTitle();
			}
			break;
		case STATE_TITLE:
			switch (Game.getInstance().popKey()) {
			case 4:
				// Adding the length before subtracting 1 keeps the modulo non-negative. For
				// example, from entry 0 of 4 it gives (0 + 3) % 4 = 3.
				menuIndex = (menuIndex + titleItems.length - 1) % titleItems.length;
				break;
			case 8:
				menuIndex = (menuIndex + 1) % titleItems.length;
				break;
			case 16:
				selectTitleItem();
				break;
			default:
				break;
			}
			break;
		case STATE_STAGE_LOADING:
			if (loadStep == 0) {
				// Only the logo and rays stay, for the loading screen of the first stage after
				// the title. This runs in a tick, so no title paint is still drawing.
				GameScene.releaseSomeCgImages();
				if (GameScene.getInstance() != null) {
					GameScene.getInstance().release();
				}
			}
			// Six steps fill this bar, matching the 6 passed to drawLoading.
			if (GameScene.loadScene(this, nextStage, loadStep++)) {
				// The hero joins the new scene before enterStage resets it; on the first stage it
				// has no scene yet.
				Actor.hero.attachTo(GameScene.getInstance(), 0);
				GameScene.getInstance().enterStage();
				// The title art is dropped once play starts.
				GameScene.releaseCgImages();
				state = STATE_PLAY;
			}
			break;
		case STATE_PLAY:
			// The map and the menu hold the scene still.
			if (mapOpen) {
				GameScene.getInstance().handleMapInput();
			} else if (pauseRequested) {
				updateMenu();
			} else {
				GameScene.getInstance().updateScene();
			}
			break;
		case STATE_GAME_OVER:
			// popKey consumes the key, so one press is handled only once.
			if (Game.getInstance().popKey() == 128) {
				returnToTitle();
			}
			break;
		case STATE_PAUSED:
			// The looped music comes back with updateScene when sound is on (musicMode 1).
			if (Game.getInstance().popKey() == 128) {
				clearKeys();
				state = STATE_PLAY;
			}
			break;
		default:
			break;
		}
	}

	public void render(Graphics g) {
		// Every screen below draws within the full 240 x 320 area.
		g.setClip(0, 0, 240, 320);
		switch (state) {
		case STATE_LOADING:
			// loadStep stops at 7 once step 6 finishes, and animationStep stops at 20, so the bar
			// is full at 7 + 20 = 27 = LOADING_STEPS.
			drawLoading(g, GameScene.splashImage, null, loadStep + Math.max(animationStep, 0), LOADING_STEPS);
			break;
		case STATE_TITLE:
			drawTitle(g);
			break;
		case STATE_STAGE_LOADING:
			// The logo and rays are kept from the title for the first stage only.
			drawLoading(g, GameScene.flashRays, GameScene.logoImage, loadStep, 6);
			break;
		case STATE_PLAY:
			if (mapOpen) {
				GameScene.getInstance().renderMap(g);
			} else {
				GameScene.getInstance().render(g);
			}
			break;
		case STATE_GAME_OVER:
			drawPrompt(g, texts[TEXT_GAME_OVER]);
			break;
		case STATE_PAUSED:
			drawPrompt(g, null);
			break;
		default:
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			break;
		}
	}

	private void drawLoading(Graphics g, Image back, Image front, int step, int steps) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (back != null) {
			g.drawImage(back, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (front != null) {
			g.drawImage(front, 120, 90, Graphics.HCENTER | Graphics.VCENTER);
		}
		g.setColor(PANEL_BORDER);
		g.drawRect(20, 296, 200, 6);
		// The clamp stops the bar at 200 px. Multiplying before dividing keeps precision: step 14
		// of 27 gives 14 x 200 / 27 = 103 px.
		g.fillRect(20, 296, Math.min(step, steps) * 200 / steps, 6);
	}

	/**
	 * A black screen with an optional centred line and the blinking prompt for key 128, as the
	 * story screens show it.
	 */
	private void drawPrompt(Graphics g, String text) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (text != null) {
			RenderUtil.drawOutlinedText(g, text, 120, 150, Graphics.TOP | Graphics.HCENTER, 1775139, PANEL_BORDER);
		}
		g.setColor(7583405);
		// The prompt shows for 5 frames out of every 9.
		if (Game.getInstance().frameCounter % 9 < 5) {
			// Anchor 33 is Graphics.BOTTOM (32) | Graphics.HCENTER (1).
			g.drawString(texts[TEXT_PRESS_KEY], 120, 315, 33);
		}
	}

	private void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(GameScene.flashRays, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(GameScene.emblemImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(GameScene.logoImage, 120, 90, Graphics.HCENTER | Graphics.VCENTER);
		snow.render(g);
		int y = 200;
		for (int i = 0; i < titleItems.length; i++) {
			String label = texts[titleTextOf(titleItems[i])];
			if (i == menuIndex) {
				// Sprite 71 marks the selected entry.
				RenderUtil.drawOutlinedText(g, label, 120, y, Graphics.TOP | Graphics.HCENTER, 1775139, 16761685);
				Sprite marker = GameScene.effectSprite;
				// The marker sits 4 px left of the centred label's left edge (120 - width / 2) and
				// is centred vertically on the line.
				marker.drawFrame(g, 116 - g.getFont().stringWidth(label) / 2 - marker.widths[0], y + (lineHeight - marker.heights[0]) / 2, 0, 0);
			} else {
				RenderUtil.drawOutlinedText(g, label, 120, y, Graphics.TOP | Graphics.HCENTER, 1775139, PANEL_BORDER);
			}
			y += lineHeight + 6;
		}
	}

	private int titleTextOf(int item) {
		switch (item) {
		case ITEM_NEW_GAME:
			return TEXT_NEW_GAME;
		case ITEM_CONTINUE:
			return TEXT_CONTINUE;
		case ITEM_SOUND:
			return soundEnabled ? TEXT_SOUND_ON : TEXT_SOUND_OFF;
		default:
			return TEXT_EXIT;
		}
	}

	private void enterTitle() {
		menuIndex = 0;
		// Continue is offered only when a save exists.
		if (store.hasData(1)) {
			// menuIndex was reset to 0 above because the list can shrink from 4 entries to 3.
			titleItems = new int[] { ITEM_NEW_GAME, ITEM_CONTINUE, ITEM_SOUND, ITEM_EXIT };
		} else {
			titleItems = new int[] { ITEM_NEW_GAME, ITEM_SOUND, ITEM_EXIT };
		}
		snow = new Snow(0);
		// Cheat codes can be typed for 30 seconds from here.
		CodeEntry.begin();
		clearKeys();
		state = STATE_TITLE;
	}

	/**
	 * Back to the title menu from play: the title art comes back and the music stops.
	 */
	public void returnToTitle() {
		// The title art is reloaded before enterTitle, since drawTitle draws it on the next frame.
		sound.stop();
		GameScene.reloadCgImages();
		enterTitle();
	}

	private void selectTitleItem() {
		switch (titleItems[menuIndex]) {
		case ITEM_NEW_GAME:
			// The hero is reset before startGame queues the prologue stage.
			Actor.hero.newGame(true);
			startGame();
			break;
		case ITEM_CONTINUE:
			continueGame();
			break;
		case ITEM_SOUND:
			setSound(!soundEnabled);
			break;
		case ITEM_EXIT:
			GameMidlet.getInstance().notifyDestroyed();
			break;
		default:
			break;
		}
	}

	private void startGame() {
		secondHalf = false;
		GameScene.spawnTileX = 0;
		GameScene.spawnTileY = 0;
		// Stage 141 with secondHalf unset plays the prologue (GameScene.enterStage).
		changeStage(141);
	}

	/**
	 * loadSave puts the hero's spawn tile where it was saved and currentLevel to the saved
	 * stage.
	 */
	private void continueGame() {
		// Both records are read before changeStage, which depends on currentLevel set by loadSave.
		Actor.hero.loadSave(store.readRecord(1));
		Actor.hero.loadProgress(store.readRecord(2));
		changeStage(currentLevel);
	}

	/**
	 * Writes the hero's save (record 1) and the progress (record 2); saveProgress syncs
	 * currentLevel, which the save holds.
	 */
	public void save() {
		// The progress is built first so that currentLevel is synced before toSaveData writes it.
		// Swapping the two calls would store the previous stage.
		byte[] progress = Actor.hero.saveProgress();
		store.writeRecord(Actor.hero.toSaveData(), 1);
		store.writeRecord(progress, 2);
	}

	private void setSound(boolean on) {
		soundEnabled = on;
		musicMode = on ? 1 : 0;
		// Turning sound on does not start music here. updateScene restarts it when musicMode is 1.
		sound.setVolume(on ? DEFAULT_VOLUME : 0);
		if (!on) {
			sound.stop();
		}
	}

	/**
	 * The splash prompt's left soft key: sound on, at the default volume.
	 */
	public static void resetSound() {
		soundEnabled = true;
		sound.setVolume(DEFAULT_VOLUME);
	}

	/**
	 * Kind 1 is the alert jingle, 3 the stage music and 4 the looped music; each is the sound.bin
	 * entry of the same number.
	 */
	public int getMusicId(int kind) {
		return kind;
	}

	public void playAlert() {
		if (soundEnabled) {
			AlertType.ALARM.playSound(Display.getDisplay(GameMidlet.getInstance()));
		}
	}

	public static void clearKeys() {
		Game.getInstance().resetKeys();
	}

	/**
	 * A notice's text stays still for the given frames before it scrolls.
	 */
	public void setInputDelay(int frames) {
		textScrollY = 0;
		scrollDelay = frames;
	}

	// Left soft key.
	public void onLeftSoftKey() {
		switch (state) {
		case STATE_TITLE:
			selectTitleItem();
			break;
		case STATE_PLAY:
			GameScene scene = GameScene.getInstance();
			if (mapOpen || popupVisible) {
				// Their only soft key is the right one.
			} else if (scene.dialogOpen && scene.dialogId == 103) {
				// Dialog 103 shows OK (texts[58]) on this key.
				scene.confirmDialog();
			} else if (pauseRequested) {
				selectMenuEntry();
			} else if (!GameScene.overlayFlag) {
				menuEntry = 0;
				menuVisible = true;
				pauseRequested = true;
			}
			break;
		default:
			break;
		}
	}

	// Right soft key.
	public void onRightSoftKey() {
		if (state != STATE_PLAY) {
			return;
		}
		GameScene scene = GameScene.getInstance();
		if (mapOpen) {
			// The map shows Back (texts[59]) on this key.
			mapOpen = false;
			clearKeys();
		} else if (popupVisible) {
			popupVisible = false;
			GameScene.overlayFlag = false;
			clearKeys();
		} else if (scene.dialogOpen && scene.dialogId == 103) {
			scene.closeDialog();
		} else if (statusVisible || menuList != null) {
			statusVisible = false;
			menuList = null;
			menuEntry = 0;
		} else if (pauseRequested) {
			closeMenu();
		}
	}

	/**
	 * Up and down move through the menu's entries or list, fire selects.
	 */
	private void updateMenu() {
		// The status view has no entries, so count is 0. The guards below skip the modulo, which
		// would throw ArithmeticException on 0.
		int count = statusVisible ? 0 : menuList != null ? menuList.items.size() : MENU_ENTRIES;
		switch (Game.getInstance().popKey()) {
		case 4:
			if (count > 0) {
				menuEntry = (menuEntry + count - 1) % count;
			}
			break;
		case 8:
			if (count > 0) {
				menuEntry = (menuEntry + 1) % count;
			}
			break;
		case 16:
			selectMenuEntry();
			break;
		default:
			break;
		}
	}

	/**
	 * In the item list a weapon-kind item is equipped and any other is dropped one at a time; in
	 * the equipment list the gear is equipped, upgraded first when it is ready (its bar flashes on
	 * the HUD).
	 */
	private void selectMenuEntry() {
		PlayScene hero = Actor.hero;
		if (statusVisible) {
			return;
		}
		if (menuList != null) {
			// The list can be empty, or shorter than the selected entry, so there is nothing to
			// select.
			if (menuEntry >= menuList.items.size()) {
				return;
			}
			if (menuList == hero.hand) {
				if (menuList.isUpgradable(menuEntry)) {
					menuList.upgradeItem(menuEntry);
				}
				hero.equipSlot(menuEntry);
			} else if (menuList.isWeaponType(menuEntry)) {
				menuList.equipItem(menuEntry);
			} else {
				menuList.removeItems(menuEntry, 1);
				// The selection is clamped to the shortened list. For example, entry 3 with 3
				// items left becomes 2, and an emptied list gives 0.
				menuEntry = Math.max(Math.min(menuEntry, menuList.items.size() - 1), 0);
			}
			// Stats are recalculated after any equip, upgrade or drop.
			hero.recalcStats(false, true);
			return;
		}
		switch (menuEntry) {
		case MENU_RESUME:
			closeMenu();
			break;
		case MENU_STATUS:
			statusVisible = true;
			break;
		case MENU_ITEMS:
			// Items are sorted before the list is shown, so row indices match the drawn order.
			hero.inventory.sortItems();
			menuList = hero.inventory;
			menuEntry = 0;
			break;
		case MENU_EQUIPMENT:
			menuList = hero.hand;
			menuEntry = 0;
			break;
		case MENU_SAVE:
			save();
			closeMenu();
			break;
		case MENU_TITLE:
			closeMenu();
			// Closing the menu first clears the pause flags, so the next game does not start
			// inside the menu.
			returnToTitle();
			break;
		default:
			break;
		}
	}

	private void closeMenu() {
		menuVisible = false;
		pauseRequested = false;
		statusVisible = false;
		menuList = null;
		clearKeys();
	}

	// Every key release, with the mapped key. On the title it feeds the cheat codes: 191928 god
	// game, 282837 debug game, 373746 cheat game, 646473 all unlocked, 737382 demo mode.
	public void keyReleased(int mappedKey) {
		// matchCode is called only when pushKey returns true, and only on the title.
		if (state == STATE_TITLE && CodeEntry.pushKey(mappedKey)) {
			switch (CodeEntry.matchCode()) {
			case 0:
				Actor.hero.newGodGame();
				startGame();
				break;
			case 1:
				Actor.hero.newDebugGame();
				startGame();
				break;
			case 2:
				Actor.hero.newCheatGame();
				startGame();
				break;
			case 5:
				allUnlocked = true;
				break;
			case 6:
				demoMode = true;
				break;
			default:
				break;
			}
		}
	}

	// Play pauses until key 128; the music stops.
	public void suspend() {
		// Suspending outside play changes nothing.
		if (state == STATE_PLAY) {
			sound.stop();
			state = STATE_PAUSED;
		}
	}

	/**
	 * The caller has set the spawn tile and direction; the stage loads a step per tick.
	 */
	public void changeStage(int stageId) {
		nextStage = stageId;
		// Resetting loadStep to 0 makes the next tick release the old scene before the first load
		// step.
		loadStep = 0;
		state = STATE_STAGE_LOADING;
	}

	/**
	 * Script command 10: the scene stays still under the map until its soft key closes it.
	 */
	public void openMap() {
		GameScene.getInstance().resetMapScreen();
		mapOpen = true;
	}

	/**
	 * Dialog 100 confirmed: the shop opens as the popup and holds the scene still.
	 */
	public void acceptDialog() {
		menuEntry = 0;
		popupVisible = true;
		GameScene.overlayFlag = true;
	}

	/**
	 * Dialog 102 confirmed: the inn restores the hero and saves; finished ends the inn creature's
	 * hold.
	 */
	public void acceptAltDialog() {
		Actor.hero.refill(true, true);
		save();
		finished = true;
	}

	/**
	 * Called each play frame unless a story runs, after dialogs, menu and notices. The hero's HUD
	 * is not drawn here: GameScene draws it through player.drawExtra (PlayScene's HUD painter)
	 * right after the actors, below those overlays, and its timers step once per call.
	 */
	public void drawHud(Graphics g) {
	}

	/**
	 * The menu's entries, the hero's status (attribute, level, attack, defense) or a list with the
	 * selected item's description.
	 */
	public void drawMenu(Graphics g) {
		PlayScene hero = Actor.hero;
		drawBox(g, 120, 250, 200, 210, 1775139, false, false);
		int y = 50;
		if (statusVisible) {
			g.setColor(PANEL_BORDER);
			g.drawString(texts[5] + "：" + texts[hero.getElement() + 118], 30, y, 20);
			g.drawString(texts[40] + " " + hero.experienceLevel, 30, y + lineHeight + 2, 20);
			g.drawString(texts[32] + hero.attack, 30, y + 2 * (lineHeight + 2), 20);
			g.drawString(texts[33] + hero.defense, 30, y + 3 * (lineHeight + 2), 20);
		} else if (menuList != null) {
			// The rows that fit above the description, scrolled so that the selected one shows.
			int rows = (200 - y) / (lineHeight + 2);
			int first = Math.max(menuEntry - rows + 1, 0);
			for (int i = first; i < menuList.items.size() && i < first + rows; i++) {
				String name;
				if (menuList == hero.hand) {
					name = menuList.getGearAt(i, true).name;
				} else {
					name = GameScene.skillNames[menuList.getItemField(0, i)] + " " + menuList.getItemField(1, i);
				}
				drawMenuLine(g, name, y + (i - first) * (lineHeight + 2), i == menuEntry);
			}
			if (menuList == hero.inventory && menuEntry < menuList.items.size()) {
				drawWrappedText(g, menuList.describeItem(menuList.getItemField(0, menuEntry)), 30, 200, 180, 1775139, PANEL_BORDER, 20);
			}
		} else {
			for (int i = 0; i < MENU_ENTRIES; i++) {
				drawMenuLine(g, texts[TEXT_MENU + i], y + i * (lineHeight + 6), i == menuEntry);
			}
		}
		drawSoftKeys(g, 58, 59);
	}

	private void drawMenuLine(Graphics g, String text, int y, boolean selected) {
		RenderUtil.drawOutlinedText(g, text, 30, y, Graphics.TOP | Graphics.LEFT, 1775139, selected ? 16761685 : PANEL_BORDER);
	}

	/**
	 * The shop: one row of GameScene.shopTable per item (its key is the item id), at the hero's
	 * level and for the price table's entry of that level; the HUD shows the hero's gold.
	 */
	public void drawPopup(Graphics g) {
		PlayScene hero = Actor.hero;
		drawBox(g, 120, 250, 200, 210, 1775139, false, false);
		int y = 50;
		for (int i = 0; i < GameScene.shopTable.length; i++) {
			drawMenuLine(g, GameScene.skillNames[GameScene.shopTable[i][0]] + " " + hero.inventory.getTableEntry(hero.experienceLevel), y + i * (lineHeight + 2), i == menuEntry);
		}
		drawSoftKeys(g, -1, 59);
	}

	/**
	 * Up and down move through the shop's rows; fire buys one when the gold suffices and the bag
	 * takes it.
	 */
	public void updatePopup() {
		PlayScene hero = Actor.hero;
		int rows = GameScene.shopTable.length;
		// getLastKey does not consume the key, so each handled key is cleared below. Any other key
		// returns without clearing.
		switch (Game.getInstance().getLastKey()) {
		case 4:
			// shopTable must have at least one row, or the modulo divides by zero.
			menuEntry = (menuEntry + rows - 1) % rows;
			break;
		case 8:
			menuEntry = (menuEntry + 1) % rows;
			break;
		case 16:
			int item = GameScene.shopTable[menuEntry][0];
			int price = hero.inventory.getTableEntry(hero.experienceLevel);
			// Both checks pass before any gold is spent, so a full bag costs nothing.
			if (hero.getGold() >= price && hero.inventory.canAddItems(item, 1)) {
				hero.spendGold(price);
				hero.inventory.addItems(item, 1, hero.experienceLevel);
			}
			break;
		default:
			return;
		}
		clearKeys();
	}

	// The hero has died with no retry left (PlayScene uses a retry itself): the game-over
	// screen waits for key 128, then the title.
	public void showGameOver() {
		sound.stop();
		state = STATE_GAME_OVER;
	}

	// PlayScene holds the dying hero itself, then uses a retry or calls showGameOver.
	public void onPlayerDeath() {
	}

	/**
	 * An exit leads to the stage after this one in its chapter's stageData triplets {stageId, ., .};
	 * the hero starts where the new stage's data puts it. The chapter's last stage has no exit.
	 */
	public void enterExit() {
		int[] stages = GameScene.stageData[GameScene.getInstance().characterIndex];
		// The stopping rule i + 3 < length means the last triplet has no successor. With 9 values,
		// only the stages at 0 and 3 lead on.
		for (int i = 0; i + 3 < stages.length; i += 3) {
			if (stages[i] == GameScene.stage) {
				// The spawn tile is reset to 0 before the stage changes.
				GameScene.spawnTileX = 0;
				GameScene.spawnTileY = 0;
				changeStage(stages[i + 3]);
				return;
			}
		}
	}

	/**
	 * Brings what the save and progress records hold up to date: the stage played and the
	 * progress of its chapter.
	 */
	public void sync() {
		currentLevel = GameScene.stage;
		GameScene.getInstance().updateStageProgress(getChapter());
	}

	// The chapter is the stage's character index (stageData has a row per index).
	public int getChapter() {
		return GameScene.getInstance().characterIndex;
	}

	public int getStageIndex() {
		return GameScene.stageProgress[getChapter()];
	}

	public static void restoreProgress(int chapter, int stageIndex, int actorCount) {
		GameScene.stageProgress[chapter] = stageIndex;
	}

	/**
	 * Draws text in lines of width / charWidth characters, lineH apart from (x, y). Outlined text
	 * has outlineColor and fillColor; plain text is drawn in outlineColor. Returns the number of
	 * lines.
	 */
	private static int drawLines(Graphics g, String text, int width, int x, int y, int lineH, int anchor, int outlineColor, int fillColor, boolean outlined) {
		// width must be at least charWidth. Otherwise perLine is 0 and start never advances. For
		// example, width 180 with charWidth 12 gives 15 characters per line, so 40 characters take
		// 3 lines.
		int perLine = width / charWidth;
		int lines = 0;
		for (int start = 0; start < text.length(); start += perLine) {
			String line = text.substring(start, Math.min(start + perLine, text.length()));
			if (outlined) {
				RenderUtil.drawOutlinedText(g, line, x, y, anchor, outlineColor, fillColor);
			} else {
				g.setColor(outlineColor);
				g.drawString(line, x, y, anchor);
			}
			y += lineH;
			lines++;
		}
		return lines;
	}

	public static void drawTextBlock(Graphics g, String text, int width, int x, int y, int lineH, int anchor, int outlineColor, int fillColor, boolean outlined) {
		drawLines(g, text, width, x, y, lineH, anchor, outlineColor, fillColor, outlined);
	}

	/**
	 * Draws text top to bottom, one character every step pixels down from (x, y) in outlineColor
	 * and fillColor.
	 */
	public void drawText(Graphics g, String text, int x, int y, int step, int outlineColor, int fillColor, int anchor) {
		for (int i = 0; i < text.length(); i++) {
			RenderUtil.drawOutlinedText(g, text.substring(i, i + 1), x, y + i * step, anchor, outlineColor, fillColor);
		}
	}

	public static String replaceTokens(String template, String token, int value) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int i;
		// Every occurrence is replaced, so "a#b#" with token "#" and value 5 gives "a5b5".
		while ((i = template.indexOf(token, start)) >= 0) {
			sb.append(template.substring(start, i)).append(value);
			start = i + token.length();
		}
		sb.append(template.substring(start));
		return sb.toString();
	}

	public int drawWrappedText(Graphics g, String text, int x, int y, int width, int outlineColor, int fillColor, int anchor) {
		return drawLines(g, text, width, x, y, lineHeight + 2, anchor, outlineColor, fillColor, true);
	}

	/**
	 * Text longer than the visible lines scrolls up a pixel per frame, after the delay set by
	 * setInputDelay, until its last line shows.
	 */
	public void updateTextScroll(int lines, int lineStep, int visibleLines) {
		if (lines > visibleLines) {
			if (scrollDelay > 0) {
				scrollDelay--;
			} else if (textScrollY > -(lines - visibleLines) * lineStep) {
				textScrollY--;
			}
		}
	}

	public void drawCenteredText(Graphics g, String text, int cx, int y, int width, int outlineColor, int fillColor, int anchor) {
		drawLines(g, text, width, cx, y, lineHeight + 2, anchor, outlineColor, fillColor, true);
	}

	/**
	 * The last line ends at y, earlier lines stack above it. outlined draws the text with an
	 * outline.
	 */
	public void drawMessage(Graphics g, String text, int cx, int y, int width, int anchor, int outlineColor, int fillColor, boolean outlined) {
		int perLine = width / charWidth;
		// This is ceiling division: 31 characters at 15 per line make 3 lines, so drawing starts 2
		// line steps above y.
		int lines = (text.length() + perLine - 1) / perLine;
		drawLines(g, text, width, cx, y - (lines - 1) * (lineHeight + 2), lineHeight + 2, anchor, outlineColor, fillColor, outlined);
	}

	/**
	 * A filled panel with a light border; x is its centre and y its bottom.
	 */
	public void drawBox(Graphics g, int centerX, int bottomY, int w, int h, int color, boolean a, boolean b) {
		int x = centerX - w / 2;
		int y = bottomY - h;
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(PANEL_BORDER);
		// drawRect covers w + 1 by h + 1 pixels, so w - 1 and h - 1 keep the border inside the
		// fill.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public void drawDialogFrame(Graphics g, int x, int y, int w, int h) {
		// The top-left corner given here is converted to drawBox's centre x and bottom y.
		drawBox(g, x + w / 2, y + h, w, h, 1775139, false, false);
	}

	/**
	 * Soft key labels from texts at the bottom corners; -1 leaves a side empty.
	 */
	public void drawSoftKeys(Graphics g, int leftId, int rightId) {
		if (leftId >= 0) {
			// Labels are anchored at the bottom corners, 2 px in from each side.
			RenderUtil.drawOutlinedText(g, texts[leftId], 2, 319, Graphics.BOTTOM | Graphics.LEFT, 1775139, PANEL_BORDER);
		}
		if (rightId >= 0) {
			RenderUtil.drawOutlinedText(g, texts[rightId], 238, 319, Graphics.BOTTOM | Graphics.RIGHT, 1775139, PANEL_BORDER);
		}
	}
}
