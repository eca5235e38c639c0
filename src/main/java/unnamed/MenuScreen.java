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
	private int animationStep = -1;
	private int nextStage;
	private int[] titleItems = new int[] { ITEM_NEW_GAME, ITEM_CONTINUE, ITEM_SOUND, ITEM_EXIT };
	private int menuIndex;
	private int scrollDelay;
	// The hero's save is record 1, the progress record 2.
	private RecordStoreHelper store;
	// Falls behind the title menu.
	private Snow snow;

	public MenuScreen() {
		// Game paints with this font.
		Font font = Font.getFont(0, 0, 8);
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
			if (--GameScene.vibration == 0) {
				Game.getInstance().stopVibrate();
			}
		}
		switch (state) {
		case STATE_INTRO:
			// The splash prompt has set soundEnabled; the player follows it from here on.
			setSound(soundEnabled);
			store = new RecordStoreHelper(STORE_NAME, 3072);
			state = STATE_LOADING;
			break;
		case STATE_LOADING:
			if (animationStep < 0) {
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
			GameScene.getInstance().updateScene();
			break;
		case STATE_GAME_OVER:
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
		g.setClip(0, 0, 240, 320);
		switch (state) {
		case STATE_LOADING:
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
			GameScene.getInstance().render(g);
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
		if (Game.getInstance().frameCounter % 9 < 5) {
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
		sound.stop2();
		GameScene.reloadCgImages();
		enterTitle();
	}

	private void selectTitleItem() {
		switch (titleItems[menuIndex]) {
		case ITEM_NEW_GAME:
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
		Actor.hero.loadSave(store.readRecord(1));
		Actor.hero.loadProgress(store.readRecord(2));
		changeStage(currentLevel);
	}

	/**
	 * Writes the hero's save (record 1) and the progress (record 2); saveProgress syncs
	 * currentLevel, which the save holds.
	 */
	public void save() {
		byte[] progress = Actor.hero.saveProgress();
		store.writeRecord(Actor.hero.toSaveData(), 1);
		store.writeRecord(progress, 2);
	}

	private void setSound(boolean on) {
		soundEnabled = on;
		musicMode = on ? 1 : 0;
		sound.setVolume(on ? DEFAULT_VOLUME : 0);
		if (!on) {
			sound.stop2();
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
	public void update() {
		switch (state) {
		case STATE_TITLE:
			selectTitleItem();
			break;
		default:
			break;
		}
	}

	// Right soft key.
	public void onRightSoftKey() {
	}

	// Every key release, with the mapped key. On the title it feeds the cheat codes: 191928 god
	// game, 282837 debug game, 373746 cheat game, 646473 all unlocked, 737382 demo mode.
	public void showMessage(int mappedKey) {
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
		if (state == STATE_PLAY) {
			sound.stop2();
			state = STATE_PAUSED;
		}
	}

	/**
	 * The caller has set the spawn tile and direction; the stage loads a step per tick.
	 */
	public void changeStage(int stageId) {
		nextStage = stageId;
		loadStep = 0;
		state = STATE_STAGE_LOADING;
	}

	public void openMap() {
	}

	public void acceptDialog() {
	}

	public void acceptAltDialog() {
	}

	/**
	 * Called each play frame unless a story runs, after dialogs, menu and notices. The hero's HUD
	 * is not drawn here: GameScene draws it through player.drawExtra (PlayScene's HUD painter)
	 * right after the actors, below those overlays, and its timers step once per call.
	 */
	public void drawHud(Graphics g) {
	}

	public void drawMenu(Graphics g) {
	}

	public void drawPopup(Graphics g) {
	}

	public void updatePopup() {
	}

	// The hero has died with no retry left (PlayScene uses a retry itself): the game-over
	// screen waits for key 128, then the title.
	public void showGameOver() {
		sound.stop2();
		state = STATE_GAME_OVER;
	}

	// PlayScene holds the dying hero itself, then uses a retry or calls showGameOver.
	public void onPlayerDeath() {
	}

	public void enterExit() {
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
	 * has outline c1 and fill c2; plain text is drawn in c1. Returns the number of lines.
	 */
	private static int drawLines(Graphics g, String text, int width, int x, int y, int lineH, int anchor, int c1, int c2, boolean outlined) {
		int perLine = width / charWidth;
		int lines = 0;
		for (int start = 0; start < text.length(); start += perLine) {
			String line = text.substring(start, Math.min(start + perLine, text.length()));
			if (outlined) {
				RenderUtil.drawOutlinedText(g, line, x, y, anchor, c1, c2);
			} else {
				g.setColor(c1);
				g.drawString(line, x, y, anchor);
			}
			y += lineH;
			lines++;
		}
		return lines;
	}

	public static void drawTextBlock(Graphics g, String text, int width, int x, int y, int lineH, int anchor, int c1, int c2, boolean outlined) {
		drawLines(g, text, width, x, y, lineH, anchor, c1, c2, outlined);
	}

	/**
	 * Draws text top to bottom, one character every step pixels down from (x, y); outline c1,
	 * fill c2.
	 */
	public void drawText(Graphics g, String text, int x, int y, int step, int c1, int c2, int anchor) {
		for (int i = 0; i < text.length(); i++) {
			RenderUtil.drawOutlinedText(g, text.substring(i, i + 1), x, y + i * step, anchor, c1, c2);
		}
	}

	public static String replaceTokens(String template, String token, int value) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int i;
		while ((i = template.indexOf(token, start)) >= 0) {
			sb.append(template.substring(start, i)).append(value);
			start = i + token.length();
		}
		sb.append(template.substring(start));
		return sb.toString();
	}

	public int drawWrappedText(Graphics g, String text, int x, int y, int width, int c1, int c2, int anchor) {
		return drawLines(g, text, width, x, y, lineHeight + 2, anchor, c1, c2, true);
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

	public void drawCenteredText(Graphics g, String text, int cx, int y, int width, int c1, int c2, int anchor) {
		drawLines(g, text, width, cx, y, lineHeight + 2, anchor, c1, c2, true);
	}

	/**
	 * The last line ends at y, earlier lines stack above it. The flag outlines the text.
	 */
	public void drawMessage(Graphics g, String text, int cx, int y, int width, int anchor, int c1, int c2, boolean flag) {
		int perLine = width / charWidth;
		int lines = (text.length() + perLine - 1) / perLine;
		drawLines(g, text, width, cx, y - (lines - 1) * (lineHeight + 2), lineHeight + 2, anchor, c1, c2, flag);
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
		g.drawRect(x, y, w - 1, h - 1);
	}

	public void drawDialogFrame(Graphics g, int x, int y, int w, int h) {
		drawBox(g, x + w / 2, y + h, w, h, 1775139, false, false);
	}

	/**
	 * Soft key labels from texts at the bottom corners; -1 leaves a side empty.
	 */
	public void drawSoftKeys(Graphics g, int leftId, int rightId) {
		if (leftId >= 0) {
			RenderUtil.drawOutlinedText(g, texts[leftId], 2, 319, Graphics.BOTTOM | Graphics.LEFT, 1775139, PANEL_BORDER);
		}
		if (rightId >= 0) {
			RenderUtil.drawOutlinedText(g, texts[rightId], 238, 319, Graphics.BOTTOM | Graphics.RIGHT, 1775139, PANEL_BORDER);
		}
	}
}
