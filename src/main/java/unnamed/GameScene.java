/*
 * Runs one loaded map of the game. It streams the map, trigger and actor records from a resource
 * in steps, fills actor slots from pooled Actor objects, and then drives each frame through
 * updateScene and render. updateScene moves the actors, eases the camera toward the followed actor
 * or a script-set target, feeds the player's hit box to the trigger scripts and runs the current
 * script. render draws the background, the depth-sorted actors and a stack of overlays: stage
 * banner, queued messages, floating numbers, dialogs, notices, the weapon cutscene, story screens
 * and screen flashes. Many fields are static and shared with other classes, such as the actor
 * array and pools, the flash and shake flags and the save byte arrays. The expected order is
 * loadScene from step 0 until a step returns true, then enterStage, then repeated updateScene and
 * render calls, with release freeing the scene data; many public methods work as polls that return
 * true only once their effect has finished.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
	/**
	 * One entry per map slot; when true, spawnActorAt leaves that slot empty. enterStage clears
	 * every entry.
	 */
	private boolean[] blockedSlots;
	/**
	 * Live actors by slot. Entries below actorSlots are map slots filled from actorData, and the
	 * 45 above them take runtime spawns. Slot 0 becomes the player in enterStage. Sized actorSlots
	 * + 45 by loadScene step 3 and set to null by release.
	 */
	public static Actor[] actors;
	/**
	 * Rebuilt each tick from the non-null actors and then reordered in place by drawActors; only
	 * the first sortedCount entries are valid.
	 */
	private Actor[] sortedActors;
	public static byte[] spareFlags = new byte[40];
	/**
	 * Rows of (animation id, pool size) read in loadScene step 2; the last loadScene step preloads
	 * a pool for each of the 90 rows.
	 */
	private static int[][] sceneEntries = new int[90][2];
	/**
	 * Reusable Actor objects per animation id, built by preloadActors. An actor's attached flag
	 * marks it as taken, and spawnActorAt picks the first unattached one.
	 */
	private static Actor[][] actorPools = new Actor[90][];
	/**
	 * Raw trigger records from the scene stream; each is its stored length byte plus 22 bytes long
	 * and goes whole to TriggerScriptRunner.
	 */
	private byte[][] triggerData;
	/**
	 * Raw record per map slot, its stored length byte plus 7 bytes long. Byte 0 is the pool id
	 * that spawnActorAt uses, and the whole record goes to Actor.init.
	 */
	private byte[][] actorData;
	private int mapWidth;
	private int mapHeight;
	private int sortedCount;
	private int sceneEntryCount;
	/**
	 * Scene mode: updateScene moves actors and camera only in 0, render treats 0 to 3 alike, and 4
	 * is the creature info screen entered through runCommand 11.
	 */
	private int state;
	public int actorSlots;
	/**
	 * Top-left of the view in fixed point: pixels shifted left by 10, so 1 px is 1024 units.
	 */
	public int cameraX;
	public int cameraY;
	/**
	 * Camera as of the end of the last update. drawBackground takes its parallax from these, and
	 * during a shake they hold the shaken position on even ticks.
	 */
	private int lastCameraX;
	private int lastCameraY;
	/**
	 * Offset handed to followCameraX and followCameraY; in fixed point 15 << 14 is 240 px and 20
	 * << 14 is 320 px.
	 */
	public int followOffsetX;
	private int followOffsetY;
	/**
	 * Per-tick camera step, at most 16384 units (16 px) either way.
	 */
	private int velocityX;
	private int velocityY;
	/**
	 * Fixed-point camera target set by moveCameraTo and runCommand 1. The camera uses it only
	 * while hasTarget is set, and isInView always uses it as the origin of its rectangle.
	 */
	public int targetX;
	private int targetY;
	/**
	 * While set, updateScene pins or bounds the camera to the target region instead of plain
	 * following; enterStage and resetCameraFocus clear it.
	 */
	private boolean hasTarget;
	private MenuScreen engine;
	public MapRenderer map;
	private Actor player;
	private TriggerScriptRunner triggerScripts;
	private Rect playerHitBox;
	/**
	 * Script executed once per updateScene; null means the scene is idle.
	 */
	private ScriptRunner script;
	/**
	 * Current map id: ids below 100 come from scene.bin, others from scene2.bin at id minus 100.
	 * It also indexes the visitedStages bit set.
	 */
	public static int stage = -1;
	private static Image[] skyImages = new Image[4];
	private static Image[] groundImages = new Image[4];
	/**
	 * Up to three foreground images per tile set, loaded by loadTileImages and passed to
	 * MapRenderer.load.
	 */
	private static Image[][] frameImages = new Image[4][3];
	private int textOffset;
	public int pendingScriptMode;
	public int pendingScriptStage;
	/**
	 * Row tileSet - 1, for tile sets 1 and 2. Column 0 fills the area below the sky image, column
	 * 1 the 40 px band under the ground strip.
	 */
	private static int[][] bgColors = new int[][] { { 4651774, 131071 }, { 13302522, 13488836 } };
	public static Image skyImage;
	public static Image groundImage;
	private boolean titleShown;
	/**
	 * Counts frames of the stage banner. enterStage starts it at -10, so the banner appears 10
	 * frames after entry, and it is hidden once it reaches 20.
	 */
	private int titleTimer = 0;
	private String titleText;
	private int titleColor;
	public int characterIndex;
	public static int maxCharacter;
	/**
	 * Per chapter, a flat list of triples whose first value is a stage id; updateStageProgress
	 * reads them.
	 */
	public static int[][] stageData;
	public static int[] stageProgress = new int[6];
	private String subtitleText;
	/**
	 * Banner and title colour per characterIndex.
	 */
	private static final int[] titleColors = new int[] { 16666045, 2071353, 6900366, 9047521, 554912, 16666045 };
	private int effectStart = 0;
	private int effectEnd = 0;
	/**
	 * Floating-number buffer: row 0 value, 1 x, 2 y (fixed point), 3 frames left, 4 type, 5
	 * direction. Columns effectStart to effectEnd - 1 are live; addEffect appends and render
	 * retires them.
	 */
	private int[][] effects = new int[6][30];
	private boolean cameraLocked;
	public static int spawnTileX;
	public static int spawnTileY;
	private static int spawnDirection;
	public static int[][] enemyTable;
	public static String[] itemNames;
	public static int[][] itemTable;
	public static int[][] levelSettings;
	public static String[] levelNames;
	public static int[][] shopTable;
	public static String[][] areaNames;
	public static int[][] dropTable;
	public static int[][] levelTable;
	public static int[] expTable;
	public static int[] priceTable;
	public static String[] skillNames;
	public static SkillInfo[] skillInfos;
	public static ItemTemplate[] weaponTypes;
	public static CharacterInfo[] creatures;
	public static int[] rankValues;
	public static Sprite sparkSprite;
	public static Image sptImage;
	public static Sprite arrowSprite;
	public static Sprite iconSprite;
	public static Sprite portraitSprite;
	public static Sprite specialSprite;
	public static Sprite effectSprite;
	public static Image emblemImage;
	public static Image flashRays;
	public static Image logoImage;
	public static Image splashImage;
	public static Image stateSprite;
	public static Image titleImage;
	public static Image collisionBoxes;
	public static Image mapLimits;
	public static Image stageTitles;
	private static GameScene instance = null;
	/**
	 * Scene resource stream, open from loadScene step 0 until step 4 closes it; steps 1 to 3 read
	 * it in order.
	 */
	private InputStream dataStreamRef = null;
	private int readIndex;
	private int readCount;
	private int nextMode;
	/**
	 * Step of the circle flash run by render: 0 waits a frame, 1 shrinks the rings, 2 waits for
	 * the spawned effect actor.
	 */
	public int flashPhase;
	/**
	 * While set, updateScene stops moving attached actors. With cutsceneFlag also set it only
	 * advances their animations; otherwise it stops at the first attached actor and skips the
	 * stage counters.
	 */
	public static boolean overlayFlag;
	public static boolean cutsceneFlag;
	private static boolean flashStarted;
	private static boolean flashRunning;
	/**
	 * Five palettes of eight ARGB colours; render draws one palette's entries as nested rings,
	 * outermost first.
	 */
	private int[][] flashPalette = {
			{ -16572653, -15580626, -14056597, -12016501, -7875650, -5505025, -2951177, -1 },
			{ -12506586, -10471900, -6071771, -3635157, -2968001, -3094447, -2106189, -1183763 },
			{ -13631476, -9371647, -3670014, -514560, -36840, -486096, -199736, -393992 },
			{ -16773272, -16631912, -16753974, -16744231, -16724737, -12392449, -4327681, -397315 },
			{ -15790209, -15200326, -13955085, -10350593, -4172033, -1411073, -9473, -1 } };
	private int flashX;
	private int flashY;
	private int flashRadius;
	/**
	 * Rings still to draw; starts at the palette length and loses one each frame of phase 1.
	 */
	private int flashRingsLeft;
	private Actor flashTarget;
	private Actor flashFocus;
	private int flashPaletteIndex;
	/**
	 * One-frame white fill requested by triggerWhiteFlash; drawActors clears it once the frame is
	 * drawn.
	 */
	private static boolean flashPending;
	/**
	 * Frames left in a flash started by flash(); render fills the play area on frames where the
	 * decremented count is even.
	 */
	private static int flashSteps;
	private static int flashColor = 16777215;
	/**
	 * Shake ticks left; shake() does not replace a running shake.
	 */
	private static int shakeTime;
	private static int shakeSpeed;
	/**
	 * Set by runCommand 4 to keep the shake going: each time the count runs out it restarts at
	 * 100.
	 */
	private static boolean repeatFlag;
	private static boolean flashActive = false;
	private int minimapX;
	private int minimapY;
	private int minimapShift;
	private int minimapWidth;
	private int minimapHeight;
	private int minimapLeft;
	private int minimapTop;
	private int minimapScrollStep;
	private int worldMapScrollStep;
	/**
	 * 0 shows the world map, 1 the minimap of the current scene; key code 128 toggles it in
	 * handleMapInput.
	 */
	private static int mapViewMode;
	private int mapSetupStep;
	private int minimapMinX;
	private int minimapMaxX;
	private int minimapMinY;
	private int minimapMaxY;
	private SpriteSheet mapSprites;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int panelCenterX;
	private int panelBottom;
	private int legendTextWidth;
	private int legendX;
	private int legendY;
	private int mapTitleY = 15;
	private static int mapScreenStep;
	/**
	 * 16 x 16 translucent ARGB tiles built once by initOverlayPixels; drawDimmedFrame stamps
	 * dimPixels over the scene.
	 */
	private static int[] dimPixels;
	private static int[] darkPixels;
	/**
	 * Per area, [0] is {stage id, left, top, right, bottom, kind} and [1] holds link lines as x1,
	 * y1, x2, y2 groups ended by -1 or the array end. DataLoader.loadWorldMap fills it for one
	 * characterIndex.
	 */
	public static short[][][] worldMapAreas = null;
	/**
	 * World map width and height per characterIndex, used to clamp the world map view.
	 */
	private static short[][] worldMapSizes = new short[][] { { 1171, 210 }, { 710, 268 }, { 900, 338 }, { 414, 686 },
			{ 440, 366 }, { 577, 261 } };
	private int loadedMapArea = -1;
	public static int worldMapAreaCount;
	private int markerX;
	private int markerY;
	/**
	 * References to the area records that overlap the view, up to visibleAreaCount; rebuilt by the
	 * scan in renderMap.
	 */
	private short[][] visibleAreas;
	private int visibleScanStep;
	private int mapViewLeft;
	private int mapViewRight;
	private int mapViewTop;
	private int mapViewBottom;
	private int mapCenterX;
	private int mapCenterY;
	private int visibleAreaCount;
	private int currentAreaIndex;
	private boolean currentAreaFound = false;
	private static byte infoScreenStep;
	private int infoItemIndex;
	private int infoPanelX;
	private int infoPanelY;
	private int infoPanelWidth;
	private int infoPanelHeight;
	private int labelWidth;
	private int lineHeight;
	private CharacterInfo infoCreature = null;
	private SpriteSheet bodySprites = null;
	private SpriteSheet effectSprites = null;
	private SpriteSheet elementSprites = null;
	private SpriteSheet uiSprites = null;
	private SpriteSheet attributeSprites = null;
	private boolean bodyAnimDone;
	private boolean effectAnimDone;
	private int bodyFrame;
	private int effectFrame;
	private int previewStep;
	private int effectRow = 0;
	private int bodyAnimId = 0;
	private int effectOffsetY = 0;
	private int effectOffsetX = 0;
	private int starIconId = 0;
	private int starLevel = 0;
	private int effectAnimId = 0;
	private int effectFrameCount = 0;
	private int bodyFrameCount = 0;
	private int flashCounter;
	/**
	 * Size of the message ring. messageParams rows are 0 frames left, 1 first colour, 2 the blink
	 * flag, 3 second colour.
	 */
	private byte messageCapacity = 8;
	private int[][] messageParams = new int[4][messageCapacity];
	private boolean waitingMessage;
	private String[] messageTexts = new String[messageCapacity];
	private byte messageNextIndex = 0;
	private byte messageIndex = 0;
	private byte messageCount;
	/**
	 * Counter values from setCounterParams. updateScene moves the amount up to index 4 out of
	 * index 2 into index 5, once; index 3 only decides which branch does it.
	 */
	private int[] stageProgressTotal = new int[6];
	public boolean dialogOpen;
	private boolean dialogConfirmed;
	public int dialogId;
	private String dialogTitle;
	private String dialogBody;
	private boolean menuDialog;
	public static boolean noticeOpen;
	/**
	 * Slots recorded by spawnActorAtTile tags 2 to 12; resolveActorSlot maps script ids 200 to 210
	 * onto them.
	 */
	private int actorTag200;
	private int actorTag201;
	private int actorTag202;
	private int actorTag203;
	private int actorTag204;
	private int actorTag205;
	private int actorTag206;
	private int actorTag207;
	private int actorTag208;
	private int actorTag209;
	private int actorTag210;
	private int waitMessageId;
	private boolean storyActive;
	private int storyStep;
	private int storyAlpha;
	private int storyMode;
	private String storyText;
	private int storyTimer;
	private int storySpeed;
	private int endingPage;
	public int viewWidth;
	private int viewHeight;
	public boolean waiting;
	private int waitTimer;
	private boolean actorCommandIssued;
	/**
	 * 45 rows of 5 segments, each {x, y, width, height, colour}, drawn as the scrolling lines of
	 * the weapon cutscene.
	 */
	private static int[][][] speedLines = new int[45][5][5];
	public boolean cutsceneActive;
	// While set, Predator types 28 and 29 rise 2 px per tick and are drawn revealed from the top.
	public boolean liftActive;
	private int cutscenePhase;
	private int cutsceneTimer;
	private int cutsceneFrame;
	/**
	 * Pairs of (last timer value, sprite x). In phase 1 the first pair whose bound is at least the
	 * timer picks the sprite x, so timer 0 draws at 0, 1 at 60, 2 to 12 at 120, 13 at 180 and 14
	 * at 240, and later values draw nothing.
	 */
	private static final int[][] cutsceneKeyframes = new int[][] { { 0, 0 }, { 1, 60 }, { 12, 120 }, { 13, 180 },
			{ 14, 240 } };
	private static final int[] cutsceneSpriteY = new int[] { 175, 177, 175 };
	/**
	 * Frame counts for phase 2, indexed by selectedSlot.
	 */
	private static final int[] cutsceneDurations = new int[] { 30, 45, 30 };
	private SpriteSheet cutsceneSprite;
	private int cutsceneTextX;
	private int alertStep;
	private int alertTimer;
	public static boolean alertTriggered;
	public static int vibration = 0;
	private int storyScroll;
	private static int storyFadeAlpha = 255;
	/**
	 * Save data byte arrays shared with other classes.
	 */
	public static byte[] saveBuffer = new byte[600];
	/**
	 * 40 two-byte script codes filled from the front by markScriptSeen; an entry whose first byte
	 * is 0 counts as free.
	 */
	public static byte[] seenCodes = new byte[80];
	public static byte[] chestFlags = new byte[50];
	public static byte[] eventFlags = new byte[300];
	/**
	 * Bit set of visited stages: bit stage % 8 of byte stage / 8, so 160 stage ids fit.
	 */
	public static byte[] visitedStages = new byte[20];
	public static byte[] optionFlags = new byte[5];
	public static byte specialExitFlag = 0;

	/**
	 * Loads the images of one tile set. Sets 1 and 2 also get sky and ground images for
	 * drawBackground; the foreground images go into frameImages, with sets 0 to 3 taking tilepngf
	 * images 0, 1, 2 to 4 and 5 to 7.
	 */
	private static void loadTileImages(int tileSet) {
		switch (tileSet) {
		case 0:
			frameImages[tileSet][0] = ImageLoader.loadImage("/res/tilepngf.bin", 0);
			return;
		case 1:
			skyImages[tileSet] = ImageLoader.loadImage("/res/tilepngb.bin", tileSet);
			groundImages[tileSet] = ImageLoader.loadImage("/res/tilepngm.bin", tileSet);
			frameImages[tileSet][0] = ImageLoader.loadImage("/res/tilepngf.bin", 1);
			return;
		case 2:
			skyImages[tileSet] = ImageLoader.loadImage("/res/tilepngb.bin", tileSet);
			groundImages[tileSet] = ImageLoader.loadImage("/res/tilepngm.bin", tileSet);
			frameImages[tileSet][0] = ImageLoader.loadImage("/res/tilepngf.bin", 2);
			frameImages[tileSet][1] = ImageLoader.loadImage("/res/tilepngf.bin", 3);
			frameImages[tileSet][2] = ImageLoader.loadImage("/res/tilepngf.bin", 4);
			return;
		case 3:
			frameImages[tileSet][0] = ImageLoader.loadImage("/res/tilepngf.bin", 5);
			frameImages[tileSet][1] = ImageLoader.loadImage("/res/tilepngf.bin", 6);
			frameImages[tileSet][2] = ImageLoader.loadImage("/res/tilepngf.bin", 7);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads animations fromLoad through toLoad inclusive with load mode 2.
	 */
	private static void loadAnimations(int fromLoad, int toLoad) {
		for (int i = fromLoad; i <= toLoad; i++) {
			SpriteSheet.load("/res/ani.bin", i, 2, null);
		}
	}

	/**
	 * Private: scenes are made only by loadScene step 0, which also stores the instance.
	 */
	private GameScene(MenuScreen engine) {
		this.engine = engine;
		followOffsetX = 15 << 14;
		followOffsetY = 20 << 14;
		this.playerHitBox = new Rect();
		this.initSpeedLines();
	}

	public final MenuScreen getEngine() {
		return this.engine;
	}

	/**
	 * Returns the scene made by the latest loadScene step 0.
	 */
	public static GameScene getInstance() {
		return instance;
	}

	public final Actor getPlayer() {
		return this.player;
	}

	public final MapRenderer getMap() {
		return this.map;
	}

	/**
	 * Advances one game tick. In state 0 it snapshots the live actors, moves them, settles the
	 * stage counters, eases and clamps the camera, updates the map view, checks triggers against
	 * the player and applies any shake; in every state it then runs the script and keeps the music
	 * going.
	 */
	public final void updateScene() {
		switch (state) {
		case 0:
			// The snapshot keeps slot order; drawActors reorders it later for drawing.
			sortedCount = 0;
			int i;
			for (i = 0; i < actors.length; i++) {
				if (actors[i] != null) {
					sortedActors[sortedCount++] = actors[i];
				}
			}

			boolean skipCounters = false;
			// Only attached actors move. On ordinary ticks each gets update and then updateMotion.
			for (i = 0; i < sortedCount; i++) {
				if (sortedActors[i].attached) {
					if (overlayFlag) {
						if (!cutsceneFlag) {
							skipCounters = true;
							break;
						}
						sortedActors[i].advanceAnim();
					} else {
						sortedActors[i].update();
						sortedActors[i].updateMotion();
					}
				}
			}

			// A one-time transfer: with [2] positive and [5] below [4], [5] is raised to [4] and
			// [2] drops by the amount added. Example: [2] = 10, [4] = 3, [5] = 0 gives [5] = 3 and
			// [2] = 7, and later ticks change nothing.
			if (!skipCounters && !cutsceneFlag) {
				if (stageProgressTotal[2] > 0) {
					if (stageProgressTotal[3] <= 0) {
						for (int j = stageProgressTotal[5]; j < stageProgressTotal[4]; j++) {
							stageProgressTotal[5]++;
							stageProgressTotal[2]--;
						}
					} else if (stageProgressTotal[5] <= 0) {
						for (int j = 0; j < stageProgressTotal[4]; j++) {
							stageProgressTotal[5]++;
						}
						stageProgressTotal[2] -= stageProgressTotal[5];
					}
				}
			}

			// 镜头跟随目标
			Actor followed = player;
			int x;
			int y;
			// With a target, the camera x follows the actor only inside the region. It pins to
			// targetX when the region has no width or the actor's camera x is below targetX, and
			// it is capped so x plus the follow offset stays within targetX + viewWidth.
			if (hasTarget) {
				if (viewWidth > 0 && (x = followed.followCameraX(followOffsetX)) >= targetX) {
					if (x + followOffsetX > targetX + viewWidth) {
						x = targetX + viewWidth - followOffsetX;
					}
				} else {
					x = targetX;
				}

				// Vertically the camera holds still while the followed actor is on the ground; in
				// the air it follows, or pins to targetY when the region has no height.
				if (!followed.onGround) {
					if (viewHeight > 0) {
						y = followed.followCameraY(followOffsetY);
					} else {
						y = targetY;
					}
				} else {
					y = cameraY;
				}
			} else {
				// Frame 0 of a visible actor keeps the camera x where it is.
				if (followed.frameIndex == 0 && followed.visible) {
					x = cameraX;
				} else {
					x = followed.followCameraX(followOffsetX);
				}
				// The camera only moves vertically if the actor is airborne, inactive, or more
				// than 224 px below the camera top. Stage 0 always keeps the vertical position.
				boolean low = (followed.posY - cameraY >> 10) > 224;
				if (followed.onGround && !low && followed.visible || GameScene.stage == 0) {
					y = cameraY;
				} else {
					y = followed.followCameraY(followOffsetY);
				}
			}

			// The camera eases at most 16 px per tick and snaps once it is within that. Example:
			// 40 px away, it moves 16, then 16, then snaps the last 8.
			velocityX = 0;
			if (cameraX < x) {
				if (x - cameraX > 16384) {
					velocityX = 16384;
				} else {
					cameraX = x;
				}
			} else if (cameraX > x) {
				if (cameraX - x > 16384) {
					velocityX = -16384;
				} else {
					cameraX = x;
				}
			}

			// A locked camera keeps the vertical velocity set by setCameraLocked, scrolling down
			// 16 px per tick until the player is within 80 px of the view top.
			if (!cameraLocked) {
				velocityY = 0;
				if (cameraY < y) {
					if (y - cameraY > 16384) {
						velocityY = 16384;
					} else {
						cameraY = y;
					}
				} else if (cameraY > y) {
					if (cameraY - y > 16384) {
						velocityY = -16384;
					} else {
						cameraY = y;
					}
				}
			} else if (player.posY - cameraY <= 81920) {
				velocityY = 0;
			}

			// A velocity is nonzero only when the target was more than 16 px away, so the snap
			// above and this step never both apply on one axis.
			cameraX += velocityX;
			cameraY += velocityY;
			// Clamped before the map is told, so the map never scrolls past its edges; setCamera
			// takes whole pixels.
			this.clampCamera(map.getPixelWidth(), map.getPixelHeight());
			map.setCamera(cameraX >> 10, cameraY >> 10);

			// 把主角的碰撞框交给触发区检查
			if (triggerScripts != null) {
				// The trigger scripts get the player's hit box in map pixels, its position plus
				// its hit offsets, and run against it every tick.
				int px = player.posX >> 10;
				int py = player.posY >> 10;
				playerHitBox.left = px + player.hitLeft;
				playerHitBox.top = py + player.hitTop;
				playerHitBox.right = px + player.hitRight;
				playerHitBox.bottom = py + player.hitBottom;
				triggerScripts.runScript(playerHitBox, -1);
			}

			// Recorded before the shake; on even shake ticks they are overwritten with the shaken,
			// clamped position.
			lastCameraX = cameraX;
			lastCameraY = cameraY;
			// Each shake tick moves the camera by shakeSpeed px on both axes, forward when the
			// decremented count is even and back when odd, and shows the clamped result. Example:
			// shake(8, 2) steps back at counts 7, 5, 3, 1 and forward at 6, 4, 2, 0, so the moves
			// cancel out. The offset goes into cameraX and cameraY, so the next tick's easing
			// starts from it.
			if (shakeTime > 0 || repeatFlag) {
				if ((--shakeTime & 1) == 0) {
					if (repeatFlag && shakeTime == 0) {
						shakeTime = 100;
					}

					cameraX += shakeSpeed << 10;
					cameraY += shakeSpeed << 10;
					x = Math.max(Math.min(cameraX >> 10, this.map.getPixelWidth() - 240 - 1), 0);
					y = Math.max(Math.min(cameraY >> 10, this.map.getPixelHeight() - 271), 0);
					lastCameraX = x << 10;
					lastCameraY = y << 10;
					this.map.setCamera(x, y);
				} else {
					cameraX -= shakeSpeed << 10;
					cameraY -= shakeSpeed << 10;
					x = Math.max(Math.min(cameraX >> 10, this.map.getPixelWidth() - 240 - 1), 0);
					y = Math.max(Math.min(cameraY >> 10, this.map.getPixelHeight() - 271), 0);
					this.map.setCamera(x, y);
				}
			}
			break;
		default:
			break;
		}

		// A finished script is released, so isIdle() and the letterbox bars return to normal.
		if (script != null && script.execute()) {
			script = null;
		}
		engine.sceneActive = true;
		// In music mode 1, a track that is not playing is restarted as music id 4, with -1 as
		// play's second argument as in enterStage.
		if (engine.musicMode == 1 && !MenuScreen.sound.isStarted()) {
			MenuScreen.sound.stop();
			MenuScreen.sound.play(engine.getMusicId(4), -1);
		}
	}

	public final boolean isIdle() {
		return this.script == null;
	}

	public final boolean isTargetLocked() {
		return this.hasTarget;
	}

	/**
	 * Draws one frame. A running circle flash replaces the map with black; otherwise the
	 * background and map are drawn. States 0 to 3 then draw the actors and the overlays in a fixed
	 * order, later ones on top, and state 4 draws the creature info panel. Several overlays
	 * advance their own timers here, so they run at the rate render is called.
	 */
	public final void render(Graphics graphics) {
		if (flashStarted) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(-16777216);
			graphics.fillRect(0, 0, 240, 320);
			// Phase 1 draws one ring fewer and 40 px smaller each frame. From radius 200 the sizes
			// go 200, 160, 120, 80, 40, and the phase ends when the radius drops below 40.
			switch (flashPhase) {
			case 0:
				flashPhase++;
				break;
			case 1:
				for (int ring = 0; ring < flashRingsLeft; ring++) {
					graphics.setColor(flashPalette[flashPaletteIndex][ring]);
					// inset is ring * 8, half of the 16 px each inner ring loses, and the origin
					// moves 20 px per frame for the 40 px shrink, so the rings stay concentric.
					int inset = flashRadius / 2 - (flashRadius - (ring << 4)) / 2;
					graphics.fillArc(flashX + inset, flashY + inset, flashRadius - (ring << 4), flashRadius - (ring << 4), 0, 360);
				}
				flashRingsLeft--;
				flashRadius -= 40;
				flashX += 20;
				flashY += 20;
				// The effect actor (body 52) is placed 45 px above the focus and 15 px to the same
				// side startFlash used. If no pool actor is free, the phase still advances without
				// one.
				if (flashRadius < 40) {
					if (flashTarget == null) {
						flashTarget = this.spawnActorAt(52, -1);
					}
					if (flashTarget != null) {
						flashTarget.clearState();
						int offsetX = -15;
						if (flashFocus.facing == Integer.MIN_VALUE) {
							offsetX = 15;
						}
						flashTarget.posX = flashFocus.posX + (offsetX << 10);
						flashTarget.posY = flashFocus.posY - 46080;
					}
					flashPhase++;
				}
				break;
			case 2:
				// Phase 2 waits for the effect animation to finish, then releases the focus's held
				// attack by its kind: the hero uses its skill, while Predator and enemy types 20,
				// 21 and 26 get their attackReady flag. All flash flags are then cleared so the
				// scene runs again.
				if (flashTarget != null) {
					flashTarget.advanceAnim();
				}
				if (flashTarget != null && !flashTarget.isAnimDone()) {
					break;
				}
				if (flashFocus.type == 0) {
					Actor.hero.useSkill();
				} else if (flashFocus instanceof Predator) {
					Predator.attackReady = true;
				} else if (flashFocus.type == 21 || flashFocus.type == 20 || flashFocus.type == 26) {
					Enemy.attackReady = true;
				}
				if (flashTarget != null) {
					flashTarget.releaseSlot();
				}
				flashStarted = false;
				flashTarget = null;
				overlayFlag = false;
				cutsceneFlag = false;
				break;
			default:
				break;
			}
		} else {
			this.drawBackground(graphics);
		}

		int i;
		switch (this.state) {
		case 0:
		case 1:
		case 2:
		case 3:
			// Screen flash over the play area below the 49 px top band. A pending one-frame flash
			// wins; otherwise flash() fills on even counts. Example: flash(4, c) fills on the
			// frames that leave 2 and 0, and the frame after that clears flashActive.
			if (flashPending) {
				graphics.setClip(0, 49, 240, 320);
				graphics.setColor(flashColor);
				graphics.fillRect(0, 49, 240, 320);
				flashRunning = true;
			} else if (flashSteps == 0 && flashActive) {
				flashActive = false;
			} else if (flashSteps > 0 && (--flashSteps & 1) == 0) {
				graphics.setClip(0, 49, 240, 320);
				graphics.setColor(flashColor);
				graphics.fillRect(0, 49, 240, 320);
				flashRunning = true;
			}

			// Actors are drawn after the fill, so the kinds drawActors keeps during a flash appear
			// over it.
			this.drawActors(graphics);
			this.player.drawExtra(graphics);

			// Banner timing after the 10-frame delay: the underline grows in quarters over frames
			// 1 to 4, the text rises in quarters over 5 to 8, holds for 9 to 14 and sinks over 15
			// to 18, and the banner is dropped at 20.
			if (titleShown) {
				if (titleTimer++ >= 0 && titleTimer < 20) {
					if (titleText != null) {
						int length = titleText.length();
						// Each character is measured as one wide glyph, so the banner width is
						// that glyph width times the string length.
						int charWidth = graphics.getFont().charWidth('你');
						int height = graphics.getFont().getHeight();
						graphics.setColor(titleColor);
						if (titleTimer >= 5 && (titleTimer < 19 || titleTimer >= 23)) {
							if (titleTimer >= 5 && titleTimer < 19) {
								graphics.drawLine(120 - charWidth * length / 2, 110, 120 + charWidth * length / 2, 110);
								graphics.setColor(16777215);
								graphics.drawRect(120 - charWidth * length / 2 - 1, 109, charWidth * length + 1, 2);
							}
						} else {
							i = titleTimer >= 19 ? 23 - titleTimer : titleTimer;
							graphics.drawLine(120 - charWidth * length / 2, 110, 120 - charWidth * length / 2 + charWidth * i * length / 4, 110);
							graphics.setColor(16777215);
							graphics.drawRect(120 - charWidth * length / 2 - 1, 109, charWidth * i * length / 4 + 1, 2);
						}

						// The clip ends at the underline, so text below it stays hidden while it
						// rises and sinks.
						graphics.setClip(120 - charWidth * length / 2, 110 - height, charWidth * length, height);
						if (titleTimer >= 5 && titleTimer < 9 || titleTimer >= 15 && titleTimer < 19) {
							i = titleTimer >= 15 ? 19 - titleTimer : titleTimer - 4;
							RenderUtil.drawOutlinedText(graphics, titleText, 120, 110 - i * height / 4, 17, 16777215, titleColor);
						} else if (titleTimer >= 9 && titleTimer < 15) {
							RenderUtil.drawOutlinedText(graphics, titleText, 120, 110 - height, 17, 16777215, titleColor);
						}
					}
				} else if (titleTimer >= 20) {
					titleShown = false;
				}

				graphics.setClip(0, 0, 240, 320);
			}

			if (Actor.hero.justLeveled) {
				// The effect is placed at the hero's screen position, shifted down 49 px for the
				// top band.
				int effectX = Actor.hero.posX - instance.cameraX >> 10;
				int effectY = (Actor.hero.posY - instance.cameraY >> 10) + 49;
				SpriteSheet sheet = SpriteSheet.sheets[54];
				// The level-up effect plays one frame per call. Frame 3 adds shake, a white flash and
				// vibration. Frames 11 and 19 add another white flash.
				if (Actor.hero.levelTicks++ < sheet.frameCounts[1]) {
					sheet.draw(graphics, effectX, effectY, 1, Actor.hero.levelTicks - 1, 0);
					if (Actor.hero.levelTicks - 1 == 3) {
						shake(8, 2);
						triggerWhiteFlash();
						vibration = 23;
					} else if (Actor.hero.levelTicks - 1 == 11) {
						triggerWhiteFlash();
					} else if (Actor.hero.levelTicks - 1 == 19) {
						triggerWhiteFlash();
					}
				} else {
					Actor.hero.justLeveled = false;
				}
			} else if (engine.popupVisible) {
				engine.drawPopup(graphics);
				engine.updatePopup();
			} else if (script != null) {
				// Letterbox bars. The top bar grows 7 px per frame up to 49 px, and the bottom bar
				// is one third of that. The bars grow while the hero is inactive and shrink back
				// when it is active again.
				if (flashCounter > 0) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, flashCounter * 7);
					graphics.fillRect(0, 320 - flashCounter * 7 / 3, 240, 320);
				}
				if (!Actor.hero.visible) {
					if (flashCounter * 7 < 49) {
						flashCounter++;
					}
				} else if (flashCounter > 0) {
					flashCounter--;
				}
			}

			// Only the head of the message ring is shown, one frame per call; when its frames run
			// out, the next queued message takes over.
			if (messageCount > 0 && messageParams[0][messageIndex] > 0) {
				if (messageParams[2][messageIndex] == 1) {
					engine.drawMessage(graphics, messageTexts[messageIndex], 120, 130, 200, 33, messageParams[1][messageIndex], messageParams[3][messageIndex], false);
				} else {
					int color;
					// Without the blink flag the colour alternates each frame between the two
					// colours by the parity of the frames left.
					if ((messageParams[0][messageIndex] & 1) == 0) {
						color = messageParams[1][messageIndex];
					} else {
						color = messageParams[3][messageIndex];
					}

					engine.drawMessage(graphics, messageTexts[messageIndex], 120, 130, 200, 33, color, color, false);
				}

				if (--messageParams[0][messageIndex] <= 0) {
					--messageCount;
					++messageIndex;
					if (messageIndex > messageCapacity - 1) {
						messageIndex = 0;
					}
				}
			}

			// Each number is drawn for 8 frames. It drifts sideways by nextStaticBounded(5) + 3 px
			// a frame in its direction, rises by nextStaticBounded(7) + 4 px a frame, and over its
			// last four frames falls by nextStaticBounded(5) + 3 px instead.
			if (effectEnd - effectStart > 0) {
				for (i = effectStart; i < effectEnd; ++i) {
					int lifetime = --effects[3][i];
					if (lifetime >= 0) {
						int iconId = -1;
						int effectType = effects[4][i];
						int direction = effects[5][i];
						// Types 0, 1 and 2 choose icon frames 15, 1 and 81 of iconSprite for the
						// digits; other types pass -1.
						switch (effectType) {
						case 0:
							iconId = 15;
							break;
						case 1:
							iconId = 1;
							break;
						case 2:
							iconId = 81;
							break;
						default:
							break;
						}

						int drawX = effects[1][i] - cameraX >> 10;
						int drawY = effects[2][i] - cameraY >> 10;
						RenderUtil.drawNumberRight(graphics, GameScene.iconSprite, iconId, drawX, drawY, effects[0][i], false);
						if (direction == 1) {
							effects[1][i] -= RandomUtil.nextStaticBounded(5) + 3 << 10;
						} else {
							effects[1][i] += RandomUtil.nextStaticBounded(5) + 3 << 10;
						}

						if (lifetime < 4) {
							effects[2][i] += RandomUtil.nextStaticBounded(5) + 3 << 10;
						} else {
							effects[2][i] -= RandomUtil.nextStaticBounded(7) + 4 << 10;
						}
					} else {
						// Numbers are added in order with the same lifetime, so the oldest expires
						// first and advancing effectStart retires it.
						++effectStart;
					}
				}
			} else {
				// With nothing live, the buffer is rewound to the front.
				effectEnd = 0;
				effectStart = 0;
			}

			// Weapon cutscene: phase 0 whites out the slot icon and then a band, phase 1 slides
			// the weapon name and sprite over scrolling speed lines, phase 2 counts down the
			// slot's duration, and phase 3 applies the weapon and wakes the frozen actors.
			if (cutsceneActive) {
				switch (cutscenePhase) {
				case 1:
					graphics.setClip(0, 88, 240, 94);
					graphics.setColor(855313);
					graphics.fillRect(0, 88, 240, 2);
					graphics.fillRect(0, 180, 240, 2);
					for (i = 0; i < 45; ++i) {
						for (int j = 0; j < 5; ++j) {
							graphics.setColor(speedLines[i][j][4]);
							graphics.fillRect(speedLines[i][j][0], speedLines[i][j][1], speedLines[i][j][2], speedLines[i][j][3]);
						}
					}

					graphics.setClip(0, 0, 240, 320);
					break;
				default:
					break;
				}

				switch (cutscenePhase) {
				case 0:
					// Timer 0 whites out the selected slot icon at x 58 + slot * 18; timer 1
					// whites out the band and starts phase 1.
					if (cutsceneTimer == 0) {
						RenderUtil.fillRect(graphics, 58 + Actor.hero.selectedSlot * 18, 36, 18, 11, 16777215);
						graphics.setClip(0, 0, 240, 320);
						cutsceneTimer++;
						break;
					}
					if (cutsceneTimer == 1) {
						RenderUtil.fillRect(graphics, 0, 88, 240, 94, 16777215);
						graphics.setClip(0, 0, 240, 320);
						cutscenePhase = 1;
						cutsceneTimer = 0;
					}
					break;
				case 1:
					// Timers 15 to 17 match no keyframe, so neither text nor sprite is drawn on
					// them.
					for (i = 0; i < cutsceneKeyframes.length; ++i) {
						if (cutsceneTimer > cutsceneKeyframes[i][0]) {
							continue;
						}
						graphics.setClip(0, 88, 240, 94);
						// The name moves 20 px left per frame at timers 0 and 1, stays still from
						// 2 to 10 and moves 20 px right from 11 on; startCutscene starts it at x
						// 240.
						int step = -20;
						if (cutsceneTimer > cutsceneKeyframes[1][0] && cutsceneTimer < cutsceneKeyframes[2][0] - 1) {
							step = 0;
						} else if (cutsceneTimer >= cutsceneKeyframes[2][0] - 1) {
							step = 20;
						}

						ItemTemplate weapon = weaponTypes[Actor.hero.slots[Actor.hero.selectedSlot][0]];
						RenderUtil.drawOutlinedText(graphics, weapon.name, cutsceneTextX, 90 + (90 - MenuScreen.lineHeight) / 2, 17, 16714250, 16772785);
						cutsceneSprite.draw(graphics, cutsceneKeyframes[i][1], cutsceneSpriteY[Actor.hero.selectedSlot], cutsceneFrame, 0, 0);
						cutsceneTextX += step;
						graphics.setClip(0, 0, 240, 320);
						break;
					}

					// Timer 18 ends the slide with a white band and a 4-step flash, and loads the
					// phase 2 countdown from cutsceneDurations.
					if (cutsceneTimer == 18) {
						RenderUtil.fillRect(graphics, 0, 88, 240, 94, 16777215);
						graphics.setClip(0, 0, 240, 320);
						cutscenePhase = 2;
						graphics.setClip(0, 0, 240, 320);
						flash(4, 16777215);
						cutsceneTimer = cutsceneDurations[Actor.hero.selectedSlot];
					}

					++cutsceneTimer;
					break;
				case 2:
					// Phase 2 counts the timer down and moves to phase 3, with another flash, once
					// it reaches zero.
					if (cutsceneTimer-- == 0) {
						cutscenePhase = 3;
						flash(4, 16777215);
					}
					break;
				case 3:
					// The cutscene ends in one frame; actors frozen by startCutscene are made
					// active again below.
					cutsceneActive = false;
					// Slot 0 applies a skill (a heal) and slot 2 applies a buff (the bonus rate). Slot
					// 1 only wakes the actors.
					if (Actor.hero.selectedSlot == 0) {
						Actor.hero.healByPercent(weaponTypes[Actor.hero.slots[Actor.hero.selectedSlot][0]].skillId);
					} else if (Actor.hero.selectedSlot == 2) {
						Actor.hero.setBonusRate(weaponTypes[Actor.hero.slots[Actor.hero.selectedSlot][0]].skillId);
					}

					for (i = 0; i < actors.length; ++i) {
						if (actors[i] != null && this.isCutsceneTarget(actors[i])) {
							actors[i].setActive(true);
						}
					}
					break;
				default:
					break;
				}

				// 速度线滚动
				for (i = 0; i < 45; ++i) {
					for (int j = 0; j < 5; ++j) {
						// Unmirrored, segments move 40 px right per frame. Once one passes x 240,
						// the row's segments shift down one place and a new segment is added to
						// the left of the last, so each row stays five segments long.
						if (!Actor.hero.mirrored) {
							speedLines[i][j][0] += 40;
							if (speedLines[i][j][0] > 240) {
								int y = speedLines[i][0][1];
								int height = speedLines[i][0][3];
								int color = speedLines[i][0][4];

								for (int k = 0; k < 4; ++k) {
									speedLines[i][k][0] = speedLines[i][k + 1][0];
									speedLines[i][k][1] = speedLines[i][k + 1][1];
									speedLines[i][k][2] = speedLines[i][k + 1][2];
									speedLines[i][k][3] = speedLines[i][k + 1][3];
									speedLines[i][k][4] = speedLines[i][k + 1][4];
								}

								// The new width is 64 plus nextStaticBounded(65), as in
								// initSpeedLines.
								int randomWidth = 64 + RandomUtil.nextStaticBounded(65);
								speedLines[i][4][0] = speedLines[i][3][0] - randomWidth;
								speedLines[i][4][1] = y;
								speedLines[i][4][2] = randomWidth;
								speedLines[i][4][3] = height;
								speedLines[i][4][4] = color;
								// j is stepped back because index j now holds the next segment,
								// which has not been moved this frame.
								--j;
							}
						} else {
							// Mirrored, segments move 40 px left, and one that has fully left the
							// screen is replaced by a segment added to the right of the last.
							speedLines[i][j][0] -= 40;
							if (speedLines[i][j][0] + speedLines[i][j][2] < 0) {
								int y = speedLines[i][0][1];
								int height = speedLines[i][0][3];
								int color = speedLines[i][0][4];

								for (int k = 0; k < 4; ++k) {
									speedLines[i][k][0] = speedLines[i][k + 1][0];
									speedLines[i][k][1] = speedLines[i][k + 1][1];
									speedLines[i][k][2] = speedLines[i][k + 1][2];
									speedLines[i][k][3] = speedLines[i][k + 1][3];
									speedLines[i][k][4] = speedLines[i][k + 1][4];
								}

								int randomWidth = 64 + RandomUtil.nextStaticBounded(65);
								speedLines[i][4][0] = speedLines[i][3][0] + speedLines[i][3][2];
								speedLines[i][4][1] = y;
								speedLines[i][4][2] = randomWidth;
								speedLines[i][4][3] = height;
								speedLines[i][4][4] = color;
								--j;
							}
						}
					}
				}
			}

			// Dialog box at the bottom: menu dialogs sit at y 240 and other dialogs 16 px higher.
			if (dialogOpen) {
				i = 0;
				if (!menuDialog) {
					i = 16;
				}

				engine.drawDialogFrame(graphics, 0, 240 - i, 240, 80);
				// Title 141 draws sheet 60 on the left, frame 1 for dialog id 1. Title 142 draws
				// frame 2 of sheet 64; 142 with a trailing space, 143 and 144 draw frame 0 of
				// sheet 64 while maxCharacter is below 4 and not everything is unlocked, else
				// frame 1; 145 and 146 draw sheets 65 and 66.
				if (dialogTitle.compareTo(MenuScreen.texts[141]) == 0) {
					SpriteSheet sheet = SpriteSheet.sheets[60];
					if (dialogId == 1) {
						sheet.draw(graphics, 56, 240 - i, 1, 0, 0);
					} else {
						sheet.draw(graphics, 56, 240 - i, 0, 0, 0);
					}
				}

				if (dialogTitle.compareTo(MenuScreen.texts[142]) == 0) {
					SpriteSheet.sheets[64].draw(graphics, 184, 240 - i, 2, 0, 0);
				} else if (dialogTitle.compareTo(MenuScreen.texts[142] + " ") != 0 && dialogTitle.compareTo(MenuScreen.texts[143]) != 0 && dialogTitle.compareTo(MenuScreen.texts[144]) != 0) {
					if (dialogTitle.compareTo(MenuScreen.texts[145]) == 0) {
						SpriteSheet.sheets[65].draw(graphics, 184, 240 - i, 0, 0, 0);
					} else if (dialogTitle.compareTo(MenuScreen.texts[146]) == 0) {
						SpriteSheet.sheets[66].draw(graphics, 184, 240 - i, 0, 0, 0);
					}
				} else if (GameScene.maxCharacter < 4 && !MenuScreen.allUnlocked) {
					SpriteSheet.sheets[64].draw(graphics, 184, 240 - i, 0, 0, 0);
				} else {
					SpriteSheet.sheets[64].draw(graphics, 184, 240 - i, 1, 0, 0);
				}

				graphics.setClip(0, 0, 240, 320);
				// Dialog 103 shows soft key labels 58 and 59.
				if (dialogId == 103) {
					this.engine.drawSoftKeys(graphics, 58, 59);
				}

				RenderUtil.drawOutlinedText(graphics, dialogTitle, 24, 245 - i, 20, 22607, 16777177);
				// wrapText reports whether the text from textOffset is fully shown. Key code 16
				// then confirms the dialog, or advances textOffset by 2 to the next part.
				boolean allShown = RenderUtil.wrapText(
						graphics, dialogBody, this.textOffset,
						2, 24, 264 - i, 190, Game.getInstance().font.getHeight() + 2,
						true, 16777177, 22607);
				if (Game.getInstance().getLastKey() == 16) {
					if (allShown) {
						confirmDialog();
					} else {
						textOffset += 2;
					}
					MenuScreen.clearKeys();
				}
			}

			if (engine.menuVisible) {
				engine.drawMenu(graphics);
			}

			// A notice waits until its paired message has finished. It freezes the scene through
			// overlayFlag, and key 128 closes it and clears the event id.
			if (noticeOpen && (PlayScene.pendingKey == -1 || messageParams[0][PlayScene.pendingKey] <= 0)) {
				overlayFlag = true;
				engine.drawBox(graphics, 120, 80 + 4 * (MenuScreen.lineHeight + 2) + 10, 200, 5 * (MenuScreen.lineHeight + 2) + 10, 529699, false, false);
				graphics.setClip(0, 80 - (MenuScreen.lineHeight + 2) + 5, 240, 4 * (MenuScreen.lineHeight + 2));
				int lines = engine.drawWrappedText(graphics, dialogBody, 25, 80 - (MenuScreen.lineHeight + 2) + 5 + engine.textScrollY, 180, 16624725, 16624725, 20);
				engine.updateTextScroll(lines, MenuScreen.lineHeight + 2, 4);
				graphics.setClip(0, 0, 240, 320);
				// The prompt blinks, shown on 3 of every 6 frames.
				if (Game.getInstance().frameCounter % 6 < 3) {
					graphics.setColor(8817555);
					graphics.drawString(MenuScreen.texts[114], 120, 80 + 3 * (MenuScreen.lineHeight + 2) + 10, 17);
				}

				if (Game.getInstance().getLastKey() == 128) {
					noticeOpen = false;
					overlayFlag = false;
					Actor.hero.lastEventId = -1;
					PlayScene.pendingKey = -1;
					MenuScreen.clearKeys();
				}
			}

			// During a story screen the HUD is hidden and the engine counts the hidden frames
			// instead.
			if (!storyActive) {
				engine.drawHud(graphics);
			} else {
				engine.hiddenFrames++;
			}

			// An alert from triggerAlert runs once: step 0 starts vibration 40, a 20-step red
			// flash, a 20-tick shake and, with sound on, music id 1; step 1 waits 22 frames; step
			// 2 clears it so another alert can start.
			if (alertTriggered) {
				switch (alertStep) {
				case 0:
					vibration = 40;
					flash(20, 16711680);
					engine.playAlert();
					shake(20, 2);
					alertStep = 1;
					alertTimer = 0;
					if (MenuScreen.soundEnabled) {
						MenuScreen.sound.stop();
						MenuScreen.sound.play(engine.getMusicId(1), 1);
					}
					break;
				case 1:
					if (alertTimer++ > 20) {
						alertStep = 2;
						alertTimer = 0;
					}
					break;
				case 2:
					alertStep = 0;
					alertTriggered = false;
					break;
				default:
					break;
				}
			}

			// Story screens run as a small state machine: storyStep 0 sets up the mode, 1 runs it,
			// and 10 marks it done for isStoryDone, which playStory polls.
			if (storyActive) {
				if (storyStep == 0) {
					switch (storyMode) {
					// Mode 0 fades to black by 12 alpha a frame; past 160 it works out how long
					// the text takes to scroll.
					case 0:
						RenderUtil.fillScreenRows(graphics, 0, 0, 240, 320, storyAlpha << 24);
						storyAlpha += 12;
						if (storyAlpha > 160) {
							storySpeed = 1536;
							// Lines are the text length over the characters per 180 px line,
							// rounded up. The scroll runs until the text has moved its height plus
							// 220 px at 1.5 px per frame (1536 / 1024). Example: 15 characters per
							// line and 40 characters give 3 rows of 16 px, 48 px, and (48 + 220) *
							// 1024 / 1536 = 178 frames.
							i = 180 / MenuScreen.charWidth;
							int textLine = (storyText.length() - 1) / i + 1;
							int height = textLine * (MenuScreen.lineHeight + 2);
							storyTimer = (height + 320 - 100 << 10) / storySpeed;
							++storyStep;
						}
						break;
					case 1:
						RenderUtil.fillScreenRows(graphics, 0, 0, 240, 320, storyAlpha << 24);
						storyAlpha += 12;
						if (storyAlpha > 240) {
							storySpeed = 1536;
							i = 180 / MenuScreen.charWidth;
							int textLine = (storyText.length() - 1) / i + 1;
							int height = textLine * (MenuScreen.lineHeight + 2);
							storyTimer = (height + 320 - 100 << 10) / storySpeed;
							++storyStep;
						}
						break;
					case 2:
						{
							RenderUtil.fillRect(graphics, 0, 0, 240, 320, 0);
							storySpeed = 1536;
							i = 180 / MenuScreen.charWidth;
							int textLine = (storyText.length() - 1) / i + 1;
							int height = textLine * (MenuScreen.lineHeight + 2);
							// Mode 2 starts on a black screen without a fade and scrolls for the
							// height plus 160 px.
							storyTimer = (height + 320 - 160 << 10) / storySpeed;
							++storyStep;
							break;
						}
					// Mode 3 types the text at one character per 8 frames.
					case 3:
						storySpeed = 8;
						storyTimer = storyText.length() * storySpeed;
						++storyStep;
						break;
					// Modes 4 and 5 fade a white overlay in or out and mode 6 fades black out, by
					// 12 alpha a frame; each sets storyStep 10 once the fade completes.
					case 4:
						RenderUtil.fillScreenRows(graphics, 0, 0, 240, 320, storyAlpha << 24 | 16777215);
						storyAlpha += 12;
						if (storyAlpha > 255) {
							storyAlpha = 255;
							storyStep = 10;
						}
						break;
					case 5:
						RenderUtil.fillScreenRows(graphics, 0, 0, 240, 320, storyAlpha << 24 | 16777215);
						storyAlpha -= 12;
						if (storyAlpha < 0) {
							storyAlpha = 0;
							storyStep = 10;
						}
						break;
					case 6:
						RenderUtil.fillScreenRows(graphics, 0, 0, 240, 320, storyAlpha << 24);
						storyAlpha -= 12;
						if (storyAlpha < 0) {
							storyAlpha = 0;
							storyStep = 10;
						}
						break;
					// Mode 7 shows an ending page; the page index sets how many frames it holds
					// once fully revealed: 30, 50, or 35 for later pages.
					case 7:
						RenderUtil.fillRect(graphics, 0, 0, 240, 320, 0);
						storySpeed = 1536;
						this.drawAreaTitle(graphics, 25);
						if (endingPage == 0) {
							storyTimer = 30;
						} else if (endingPage == 1) {
							storyTimer = 50;
						} else {
							storyTimer = 35;
						}

						++storyStep;
						break;
					default:
						break;
					}
				} else if (storyStep == 1) {
					// Modes 0 and 1 scroll the text until its time runs out or key code 128 skips.
					switch (storyMode) {
					case 0:
						RenderUtil.fillScreenRows(graphics, 0, 0, 240, 320, storyAlpha << 24);
						this.drawScrollingStory(graphics);
						break;
					case 1:
						RenderUtil.fillRect(graphics, 0, 0, 240, 320, 0);
						this.drawScrollingStory(graphics);
						break;
					case 2:
						{
							RenderUtil.fillRect(graphics, 0, 0, 240, 320, 0);
							// Mode 2 scrolls inside a 160 px window below the area title and, like
							// drawScrollingStory, ends on time out or key code 128.
							if (storyTimer-- > 0) {
								i = MenuScreen.lineHeight + 2;
								this.drawAreaTitle(graphics, 25);
								graphics.setColor(207, 137, 32);
								graphics.setClip(0, 115, 240, 160);
								MenuScreen.drawTextBlock(graphics, storyText, 180, 30, 275 - (storySpeed * storyScroll++ >> 10), i, 20, 8781290, 8781290, true);
								graphics.setClip(0, 0, 240, 320);
								graphics.setColor(7583405);
								if (Game.getInstance().frameCounter % 9 < 5) {
									graphics.drawString(MenuScreen.texts[114], 120, 315, 33);
								}
								if (Game.getInstance().getLastKey() != 128) {
									break;
								}
							}
							storyStep = 10;
							break;
						}
					case 3:
						{
							// Shown characters are the length minus the frames left over 8, capped
							// at the full length. Example: 20 characters start at 160 frames, so
							// with 80 frames left 10 are shown. The timer runs on past zero to
							// -10, holding the full text for 10 frames.
							i = Math.min(storyText.length(), storyText.length() - storyTimer-- / storySpeed);
							String shownText = storyText.substring(0, i);
							graphics.setClip(0, 0, 240, 320);
							MenuScreen.drawTextBlock(graphics, shownText, 180, 30, 120, MenuScreen.lineHeight, 20, 16777215, 6900366, true);
							if (storyTimer == -10) {
								storyStep = 10;
							}
							break;
						}
					case 7:
						RenderUtil.fillRect(graphics, 0, 0, 240, 320, 0);
						this.drawAreaTitle(graphics, 25);
						// The page fades in as a black cover loses 10 alpha a frame. storyTimer
						// counts down only while the page is fully revealed; after that the cover
						// gains 10 a frame and the page ends once it passes 255.
						if (storyTimer > 0) {
							storyFadeAlpha -= 10;
						} else {
							storyFadeAlpha += 10;
						}

						if (storyFadeAlpha <= 0) {
							--storyTimer;
							storyFadeAlpha = 0;
						}

						if (storyFadeAlpha >= 0 && storyFadeAlpha <= 255) {
							graphics.setColor(207, 137, 32);
							graphics.setClip(0, 115, 240, 160);
							engine.drawCenteredText(graphics, storyText, 120, 150, 180, 6098431, 9759996, 17);
							RenderUtil.fillScreenRows(graphics, 0, 100, 240, 180, storyFadeAlpha << 24);
						}

						if (storyFadeAlpha > 255 && storyTimer <= 0) {
							storyFadeAlpha = 255;
							storyStep = 10;
						}

						graphics.setClip(0, 0, 240, 320);
						graphics.setColor(7583405);
						if (Game.getInstance().frameCounter % 9 < 5) {
							graphics.drawString(MenuScreen.texts[114], 120, 315, 33);
						}

						// Key code 128 ends this page and sets endingPage to 3, so playStory's
						// next increment reaches 4 and returns to the title.
						if (Game.getInstance().getLastKey() == 128) {
							storyStep = 10;
							endingPage = 3;
						}
						break;
					default:
						break;
					}
				} else if (storyStep == 2) {
					// Step 2 fades a black overlay out until its alpha is below 17; step 3 then
					// marks the story done on the next frame.
					RenderUtil.fillScreenRows(graphics, 0, 0, 240, 320, storyAlpha << 24);
					storyAlpha -= 12;
					if (storyAlpha < 17) {
						storyStep = 3;
					}
				} else if (storyStep != 0) {
					// Any step other than 0 to 2 is treated as done.
					storyStep = 10;
				}
			}

			// flashRunning is reset once the actors were drawn: when no flash runs, or on the even
			// frames of a flash() flash.
			if (!flashStarted && !flashActive || flashActive && (flashSteps & 1) == 0) {
				flashRunning = false;
			}
			break;
		case 4:
			switch (infoScreenStep) {
			// The panel is set up once per visit; infoScreenStep stays 1 until runCommand 11
			// resets it to 0.
			case 0:
				this.initOverlayPixels();
				this.infoPanelX = 11;
				this.infoPanelY = 54;
				this.infoPanelWidth = 240 - 2 * this.infoPanelX;
				this.infoPanelHeight = 221;
				this.bodySprites = SpriteSheet.sheets[0];
				this.effectSprites = SpriteSheet.sheets[35];
				this.elementSprites = SpriteSheet.sheets[69];
				this.attributeSprites = SpriteSheet.sheets[37];
				this.uiSprites = SpriteSheet.sheets[55];
				this.labelWidth = graphics.getFont().stringWidth("属性：雷");
				this.lineHeight = graphics.getFont().getHeight();
				this.bodyFrame = 0;
				this.effectFrame = 0;
				this.infoCreature = Actor.hero.hand.getGearAt(this.infoItemIndex, false);
				this.bodyAnimDone = false;
				this.effectAnimDone = false;
				++infoScreenStep;
				break;
			case 1:
				break;
			default:
				return;
			}

			this.drawBackground(graphics);
			this.drawActors(graphics);
			this.player.drawExtra(graphics);
			i = this.infoPanelY + this.infoPanelHeight;
			// The scene is drawn again under the panel and darkened everywhere outside it.
			this.drawDimmedFrame(graphics, 0, 0, 240, 320, dimPixels, true, this.infoPanelX, this.infoPanelY, this.infoPanelX + this.infoPanelWidth, i);
			this.engine.drawBox(graphics, 120, i, this.infoPanelWidth, this.infoPanelHeight, 1775139, false, false);
			// The creature comes from the hero's hand at the index set by runCommand 11; texts
			// from 118 and from 152 on give per-element names.
			int species = this.infoCreature.element;
			int level = this.infoCreature.level;
			int attack = this.infoCreature.attack;
			int defense = this.infoCreature.defense;
			int grade = this.infoCreature.level;
			int rank = this.infoCreature.index;
			// Two arrow frames flank the element icon, which animates with the global frame
			// counter.
			GameScene.arrowSprite.drawFrame(graphics, 90, 60, 2, 0);
			GameScene.arrowSprite.drawFrame(graphics, 150, 60, -2147483646, 0);
			this.attributeSprites.draw(graphics, 100, 64, species + 5, Game.getInstance().frameCounter % this.attributeSprites.frameCounts[species + 5], 0);
			this.drawCreaturePreview(graphics, species, level, rank, grade);
			graphics.setColor(16764533);
			graphics.drawString(MenuScreen.texts[5] + "：" + MenuScreen.texts[species + 118], 95, 90, 0);
			graphics.drawString(MenuScreen.texts[40] + " " + level, 95, 90 + this.lineHeight, 0);
			graphics.drawString(MenuScreen.texts[32] + attack, 95, 90 + (this.lineHeight << 1), 0);
			graphics.drawString(MenuScreen.texts[33] + defense, 95, 90 + this.lineHeight * 3, 0);
			graphics.drawString(MenuScreen.texts[151] + MenuScreen.texts[species + 152], 95, 90 + (this.lineHeight << 2), 0);
			RenderUtil.drawOutlinedText(graphics, MenuScreen.texts[114], 120, 288, 17, 1775139, 16761685);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the current dialog confirmed. A menu dialog closes at once and its id picks the
	 * follow-up: 100 and 102 call the engine's two accept handlers, and 103 clears the hero's
	 * pending combo and runs the pending script without the run-once check. Other dialogs stay
	 * open until the next showDialog call sees the flag.
	 */
	public final void confirmDialog() {
		dialogConfirmed = true;
		if (menuDialog) {
			closeDialog();
			if (dialogId == 100) {
				engine.acceptDialog();
				return;
			}
			if (dialogId == 102) {
				engine.acceptAltDialog();
				return;
			}
			if (dialogId == 103) {
				dialogId = 0;
				Actor.hero.hasPendingCombo = false;
				runScript(pendingScriptMode, pendingScriptStage, 0);
			}
		}
	}

	/**
	 * Clears the dialog state and unfreezes the scene that openMenuDialog froze through
	 * overlayFlag.
	 */
	public final void closeDialog() {
		dialogConfirmed = false;
		menuDialog = false;
		dialogOpen = false;
		overlayFlag = false;
	}

	/**
	 * Tile sets 1 and 2 draw a sky image under the 48 px top band and a ground strip with parallax
	 * before the map; other sets draw only the map.
	 */
	private void drawBackground(Graphics graphics) {
		int tileSet = TileMap.currentSet;
		if (tileSet == 1 || tileSet == 2) {
			GameScene.skyImage = GameScene.skyImages[tileSet];
			groundImage = GameScene.groundImages[tileSet];
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(GameScene.skyImage, 0, 48, 20);
			graphics.setColor(GameScene.bgColors[tileSet - 1][0]);
			graphics.fillRect(0, skyImage.getHeight() + 49 - 1, 240, 320 - skyImage.getHeight() - 49);
			int prevX = this.lastCameraX >> 10;
			int prevY = this.lastCameraY >> 10;
			// followY is the follow offset in pixels minus the 49 px band, 271 with the default
			// offset.
			int followY = this.followOffsetY >> 10;
			followY -= 49;

			int groundRows = 0;
			if (tileSet == 2) {
				groundRows = 5;
			}

			// cloudY and horizonY are anchored to the map bottom, with tile set 2 counting 5 rows
			// higher. The strip's screen y is cloudY - prevY - (horizonY - prevY) / 4, so it moves
			// at three quarters of the camera's vertical speed.
			int cloudY = this.map.getPixelHeight() - (groundRows + 7) * this.map.getTileHeight();
			int horizonY = this.map.getPixelHeight() - (groundRows + 4) * this.map.getTileHeight() - (followY << 2) / 5;
			int parallax = (horizonY - prevY) / 4;
			// The strip is drawn only when its top is above the screen bottom.
			if (cloudY - prevY - parallax < 320) {
				// Horizontally the strip scrolls at 1/12 of the camera speed and wraps by its own
				// width; a second copy fills the gap left on the right.
				int drawOffsetX = prevX / 12 % groundImage.getWidth();
				int skyHeight = cloudY - prevY - parallax;
				graphics.drawImage(groundImage, -drawOffsetX, skyHeight, 0);
				if (drawOffsetX > 0) {
					graphics.drawRegion(groundImage, 0, 0, groundImage.getWidth(), groundImage.getHeight(), Sprite.FLIP_TABLE[0][1], groundImage.getWidth() - drawOffsetX, skyHeight, 0);
				}

				// A 40 px band of the second colour extends the strip downward.
				graphics.setColor(GameScene.bgColors[tileSet - 1][1]);
				graphics.fillRect(0, skyHeight + groundImage.getHeight(), 240, 40);
			}
		}

		this.map.paint(graphics);
	}

	/**
	 * Sorts the snapshot into draw order with a selection sort: lower drawLayer first, and within
	 * a layer smaller posY first, so actors lower on the map are drawn over those above them.
	 * Equal keys have no fixed order. Each actor is then painted against the camera in whole
	 * pixels.
	 */
	private void drawActors(Graphics graphics) {
		int count = this.sortedCount;
		for (int j = 0; j < count - 1; ++j) {
			int minIndex = j;

			for (int k = j + 1; k < count; ++k) {
				Actor candidate = this.sortedActors[k];
				Actor minActor = this.sortedActors[minIndex];
				if (candidate != null && minActor != null && (candidate.drawLayer < minActor.drawLayer
						|| candidate.drawLayer <= minActor.drawLayer && candidate.posY < minActor.posY)) {
					minIndex = k;
				}
			}

			if (j != minIndex) {
				Actor swapped = this.sortedActors[j];
				this.sortedActors[j] = this.sortedActors[minIndex];
				this.sortedActors[minIndex] = swapped;
			}
		}

		int mapX = this.cameraX >> 10;
		int mapY = this.cameraY >> 10;

		for (int j = 0; j < this.sortedCount; ++j) {
			// During a flash frame only enemies, bosses, the hero and type 52 are drawn.
			if (!flashRunning || (flashRunning || flashActive) && (this.sortedActors[j].isMobile()
					|| this.sortedActors[j].isPlatformType() || this.sortedActors[j].isHero()
					|| this.sortedActors[j].type == 52)) {
				this.sortedActors[j].paintSprite(graphics, mapX, mapY);
			}
		}

		// A pending one-frame flash has now been drawn under the actors, so it is cleared here.
		if (flashPending) {
			flashPending = false;
			flashRunning = false;
		}
	}

	/**
	 * Sets the chapter's progress to one more than the index of the last visited stage in its
	 * triple list; a chapter already at its full count is left alone. Example: four triples with
	 * the first and third stages visited give 3.
	 */
	public final void updateStageProgress(int chapter) {
		if (stageProgress[chapter] == stageData[chapter].length / 3) {
			return;
		}

		for (int i = 0; i < stageData[chapter].length; i += 3) {
			if (this.isStageVisited(stageData[chapter][i]) != 0) {
				stageProgress[chapter] = i / 3 + 1;
			}
		}
	}

	/**
	 * Queues a floating number for 8 frames. The buffer grows at effectEnd; when that passes 30
	 * the live entries move to the front, and if all 30 are live the new number is dropped with a
	 * console message.
	 */
	public final void addEffect(int x, int y, int value, int type, int direction) {
		if (++effectEnd > 30) {
			if (effectEnd - effectStart > 30) {
				--effectEnd;
				System.out.println("伤害数已满！！");
				return;
			}

			// Example: start 10 and end 30 become end 31; the 20 live entries are copied to index
			// 0, end becomes 21, and the new number goes into index 20.
			int[][] compacted = new int[6][30];
			System.arraycopy(effects[0], effectStart, compacted[0], 0, effectEnd - effectStart - 1);
			System.arraycopy(effects[1], effectStart, compacted[1], 0, effectEnd - effectStart - 1);
			System.arraycopy(effects[2], effectStart, compacted[2], 0, effectEnd - effectStart - 1);
			System.arraycopy(effects[3], effectStart, compacted[3], 0, effectEnd - effectStart - 1);
			System.arraycopy(effects[4], effectStart, compacted[4], 0, effectEnd - effectStart - 1);
			System.arraycopy(effects[5], effectStart, compacted[5], 0, effectEnd - effectStart - 1);
			effectEnd -= effectStart;
			effectStart = 0;
			for (int i = 0; i < effects.length; i++) {
				effects[i] = null;
			}

			effects = null;
			effects = compacted;
		}

		effects[0][effectEnd - 1] = value;
		effects[1][effectEnd - 1] = x;
		effects[2][effectEnd - 1] = y;
		// 剩余帧数
		effects[3][effectEnd - 1] = 8;
		effects[4][effectEnd - 1] = type;
		effects[5][effectEnd - 1] = direction;
	}

	/**
	 * Resets the scene for play after loading: detaches every pooled actor, clears slots, trigger
	 * progress, unit groups, effects and overlay flags, picks the stage banner and character
	 * index, applies the entry effects of special stages, spawns every map slot and places the
	 * player and camera. Call it after the last loadScene step.
	 */
	public final void enterStage() {
		int index;
		// Detaching every pool entry first makes all pooled actors free for the spawns below.
		for (index = 0; index < GameScene.actorPools.length; ++index) {
			for (int i = 0; GameScene.actorPools[index] != null && i < GameScene.actorPools[index].length; ++i) {
				GameScene.actorPools[index][i].attached = false;
			}
		}

		for (index = 0; index < this.blockedSlots.length; ++index) {
			this.blockedSlots[index] = false;
		}

		if (this.triggerScripts != null) {
			this.triggerScripts.resetDone();
		}

		for (index = 0; index < actors.length; ++index) {
			actors[index] = null;
		}

		for (index = 0; index < this.sortedActors.length; ++index) {
			this.sortedActors[index] = null;
		}

		for (index = 0; index < Unit.groups.length; ++index) {
			Unit.groups[index] = null;
		}

		Unit.squadSlots = null;
		this.effectStart = 0;
		this.effectEnd = 0;
		Actor.hero.fading = false;
		noticeOpen = false;
		// A flash still running from the old scene would finish on its focus actor, which is gone.
		flashStarted = false;
		overlayFlag = false;
		cutsceneFlag = false;
		Actor.hero.clearState();
		this.engine.pauseRequested = false;
		GameScene.shakeTime = 0;
		GameScene.flashSteps = 0;
		this.engine.sceneActive = false;
		Actor.hero.lastEventId = -1;
		// The banner starts 10 frames after entry; see titleTimer.
		this.titleTimer = -10;
		this.titleShown = true;
		this.engine.statusVisible = false;

		// The stage's row in levelSettings gives the banner name, the characterIndex for colours
		// and area names, and the subtitle; a stage with no row keeps the previous values.
		for (index = 0; index < GameScene.levelNames.length; ++index) {
			if (GameScene.stage == GameScene.levelSettings[index][0]) {
				this.titleText = GameScene.levelNames[index];
				this.characterIndex = levelSettings[index][2];
				this.titleColor = GameScene.titleColors[this.characterIndex];
				this.subtitleText = areaNames[1][this.characterIndex];
				break;
			}
		}

		// maxCharacter keeps the highest characterIndex reached.
		if (this.characterIndex > GameScene.maxCharacter) {
			GameScene.maxCharacter = this.characterIndex;
		}

		MenuScreen.clearKeys(); // 清除键位缓冲
		// The prologue starts at full health and mana. The prologue and the wake-up fade the hero
		// in; the fade outlasts the command reset and respawn below.
		if (GameScene.stage == 141 && !MenuScreen.secondHalf) {
			Actor.hero.refill(true, true);
			Actor.hero.setFadeMode(0);
		} else if (GameScene.stage == 1 && MenuScreen.secondHalf) {
			Actor.hero.setArmed(false);
			Actor.hero.setFadeMode(0);
		}

		if (MenuScreen.soundEnabled) {
			MenuScreen.sound.stop();
			MenuScreen.sound.play(engine.getMusicId(3), -1);
		}

		// A hero still in a command is returned to command 0 at its first frame, keeping its
		// facing.
		if (Actor.hero.command != 0) {
			Actor.hero.setCommand(0, Actor.hero.facing);
			Actor.hero.frameIndex = 0;
			Actor.hero.animTick = 0;
		}

		// Every map slot is spawned; a blocked slot or a failed init leaves it empty.
		for (index = 0; index < this.actorSlots; ++index) {
			this.spawnActorAt(-1, index);
		}

		// Slot 0 is the player the camera follows until focusActor changes it.
		this.player = actors[0];
		Actor firstActor = actors[0];
		// A spawn tile of (0, 0) keeps the position from the slot record; otherwise the tile
		// becomes fixed point and the hero takes spawnDirection as its facing.
		if (GameScene.spawnTileX != 0 || GameScene.spawnTileY != 0) {
			firstActor.posX = GameScene.spawnTileX * this.map.getTileWidth() << 10;
			firstActor.posY = GameScene.spawnTileY * this.map.getTileHeight() << 10;
			Actor.hero.setCommand(0, GameScene.spawnDirection);
		}

		this.hasTarget = false;
		// The camera snaps straight to the follow position without easing, and the map cache is
		// dropped before the first setCamera.
		this.cameraX = firstActor.followCameraX(this.followOffsetX);
		this.cameraY = firstActor.followCameraY(this.followOffsetY);
		this.velocityY = 0;
		this.velocityX = 0;
		this.clampCamera(this.map.getPixelWidth(), this.map.getPixelHeight());
		int startX = this.cameraX >> 10;
		int startY = this.cameraY >> 10;
		this.map.invalidateCache();
		this.map.setCamera(startX, startY);
		// Marks this stage visited. Example: stage 141 sets bit 5 of byte 17.
		visitedStages[stage / 8] |= 1 << stage % 8;
		this.dialogConfirmed = false;
		this.dialogOpen = false;
	}

	/**
	 * Locking starts a downward scroll of 16 px per tick that updateScene keeps until the player
	 * is within 80 px of the view top; unlocking stops vertical motion and lets normal easing
	 * resume. A call with the current value does nothing.
	 */
	public final void setCameraLocked(boolean locked) {
		if (this.cameraLocked == locked) {
			return;
		}

		this.cameraLocked = locked;
		if (locked) {
			this.velocityY = 1 << 14;
			return;
		}
		this.velocityY = 0;
	}

	/**
	 * Clamps the camera in whole pixels to [0, width - 241] and [0, height - 271], 271 being the
	 * 320 px screen less the 49 px band. Example: a 480 x 400 map allows x up to 239 and y up to
	 * 129.
	 */
	private void clampCamera(int maxX, int maxY) {
		int x = this.cameraX >> 10;
		int y = this.cameraY >> 10;
		x = Math.max(Math.min(x, maxX - 240 - 1), 0);
		y = Math.max(Math.min(y, maxY - 271), 0);
		this.cameraX = x << 10;
		this.cameraY = y << 10;
	}

	/**
	 * Takes a free actor from the pool of bodyId. With slot < 0, it goes into the first empty
	 * entry after the map slots. Otherwise it fills that map slot from actorData, unless blockedSlots
	 * blocks it. Returns null if the pool, the table or init fails.
	 */
	public final Actor spawnActorAt(int bodyId, int slot) {
		Actor a = null;
		int i;
		// A negative bodyId takes the pool id from byte 0 of the slot's record.
		if (bodyId < 0) {
			bodyId = this.actorData[slot][0];
		}

		// Finds the first free pool entry; i equal to the pool length means every entry is
		// attached.
		for (i = 0; i < GameScene.actorPools[bodyId].length; ++i) {
			a = GameScene.actorPools[bodyId][i];
			if (!a.attached) {
				break;
			}
		}

		if (i < GameScene.actorPools[bodyId].length) {
			if (slot < 0) {
				// Runtime spawns take the first empty slot from actorSlots up; with all 45 taken,
				// the actor stays unattached and null is returned.
				for (i = this.actorSlots; i < actors.length; ++i) {
					if (actors[i] == null) {
						actors[i] = a.attachTo(this, i);
						return a;
					}
				}

				return null;
			}

			if (!this.blockedSlots[slot]) {
				actors[slot] = a.attachTo(this, slot);
				// init reads the slot's record; on failure the actor is detached and the slot
				// emptied again.
				if (actors[slot].init(this.actorData[slot])) {
					return a;
				}

				actors[slot].attached = false;
				actors[slot] = null;
			}
		}

		return null;
	}

	/**
	 * Detaches the actor back to its pool and empties the slot; an empty slot is ignored.
	 */
	public final void removeActor(int slot) {
		if (actors[slot] == null) {
			return;
		}

		actors[slot].attached = false;
		actors[slot] = null;
	}

	/**
	 * Drops the map, scripts, actor arrays, slot records and trigger records and asks for garbage
	 * collection. actors is null afterwards until loadScene step 3 creates it again.
	 */
	public final void release() {
		map.release();
		map = null;
		triggerScripts = null;
		script = null;

		int i;
		for (i = 0; i < actors.length; ++i) {
			actors[i] = null;
		}

		actors = null;
		for (i = 0; i < this.sortedActors.length; ++i) {
			this.sortedActors[i] = null;
		}

		this.sortedActors = null;

		// Pools whose animation has load mode 1 in SpriteSheet.loadModes are kept for the next
		// scene; the others are dropped.
		for (i = 0; i < GameScene.actorPools.length; ++i) {
			if (SpriteSheet.loadModes[i] != 1 && GameScene.actorPools[i] != null) {
				for (int j = 0; j < GameScene.actorPools[i].length; ++j) {
					GameScene.actorPools[i][j] = null;
				}

				GameScene.actorPools[i] = null;
			}
		}

		for (i = 0; i < this.actorData.length; ++i) {
			this.actorData[i] = null;
		}

		this.actorData = null;

		for (i = 0; i < this.triggerData.length; ++i) {
			this.triggerData[i] = null;
		}

		this.triggerData = null;
		this.blockedSlots = null;
		System.gc();
	}

	/**
	 * Ensures a pool for spriteAniId, each actor built from the loaded sheet of that id. A pool
	 * longer than count is kept; otherwise a new pool of count actors replaces it.
	 */
	private static void preloadActors(int spriteAniId, int count) {
		if (GameScene.actorPools[spriteAniId] != null && GameScene.actorPools[spriteAniId].length > count) {
			return; // 已经加载过了
		}

		// 加载这个ani, 需要加count份
		GameScene.actorPools[spriteAniId] = new Actor[count];
		for (int i = 0; i < count; ++i) {
			GameScene.actorPools[spriteAniId][i] = Actor.create(spriteAniId, SpriteSheet.sheets[spriteAniId]);
		}
	}

	/**
	 * Loads the shared assets in steps so a loader can spread the work over frames; call it with
	 * 0, 1, 2 and so on until it returns true at step 6.
	 */
	public static boolean loadStageAssets(int step) {
		switch (step) {
		case 0:
			// 90 sheet slots match the 90 pool slots of actorPools.
			SpriteSheet.sheets = new SpriteSheet[90];
			SpriteSheet.loadModes = new int[90];
			Sprite.initCache(90);
			break;
		case 1:
			SpriteSheet.load("/res/ani.bin", 0, 1, null);
			GameScene.preloadActors(0, 1);
			emblemImage = ImageLoader.loadImage("/res/cg.bin", 0);
			logoImage = ImageLoader.loadImage("/res/cg.bin", 1);
			flashRays = ImageLoader.loadImage("/res/cg.bin", 8);
			break;
		case 2:
			splashImage = ImageLoader.loadImage("/res/cg.bin", 2);
			break;
		case 3:
			arrowSprite = Sprite.get(44, 1, null);
			iconSprite = Sprite.get(39, 1, null);
			break;
		case 4:
			effectSprite = Sprite.get(71, 2, null);
			sparkSprite = Sprite.get(45, 2, null);
			break;
		case 5:
			SpriteSheet.load("/res/ani.bin", 86, 2, null);
			// The data tables load in this order; an exception stops the rest of them and is
			// ignored.
			try {
				DataLoader.loadStageTable();
				DataLoader.loadTextTable();
				DataLoader.loadSkillTable();
				DataLoader.loadWeaponTable();
				DataLoader.loadCreatureTable();
				DataLoader.loadEnemyTable();
				DataLoader.loadItemTable();
				DataLoader.loadShopTable();
				DataLoader.loadProgressTable();
				DataLoader.loadMapTable();
			} catch (Exception e) {
			}
			// rankValues takes the values of the first 15 skills of categories 1, 2 and 8, in
			// table order; with fewer such skills the rest stay 0.
			rankValues = new int[15];
			int remaining = 15;
			for (int j = 0; j < skillInfos.length; j++) {
				if (skillInfos[j].category == 1 || skillInfos[j].category == 2 || skillInfos[j].category == 8) {
					rankValues[15 - remaining] = skillInfos[j].value;
					if (remaining-- == 1) {
						break;
					}
				}
			}
			break;
		case 6:
			return true;
		default:
			break;
		}

		return false;
	}

	/**
	 * Creates the shared sound player that updateScene, enterStage and the music commands use.
	 */
	public static void loadSound() {
		MenuScreen.sound = SoundPlayer.create(1, "/res/sound.bin", 14);
	}

	/**
	 * A second stepped loader: steps 0 to 3 load all 90 animations with mode 2, steps 4 to 7 do
	 * nothing, and steps 8 to 19 load animations with mode 1 and build their pools. It returns
	 * true at step 19.
	 */
	public static boolean loadAnimationAssets(int step) {
		switch (step) {
		case 0:
			GameScene.loadAnimations(0, 20);
			break;
		case 1:
			GameScene.loadAnimations(21, 40);
			break;
		case 2:
			GameScene.loadAnimations(41, 60);
			break;
		case 3:
			GameScene.loadAnimations(61, 89);
			break;
		// These mode 1 sheets are the ones whose pools release keeps.
		case 8:
			SpriteSheet.load("/res/ani.bin", 60, 1, null);
			SpriteSheet.load("/res/ani.bin", 37, 1, null);
			SpriteSheet.load("/res/ani.bin", 59, 1, null);
			GameScene.preloadActors(59, 25);
			SpriteSheet.load("/res/ani.bin", 55, 1, null);
			GameScene.preloadActors(55, 20);
			break;
		case 9:
			SpriteSheet.load("/res/ani.bin", 36, 1, null);
			GameScene.preloadActors(36, 25);
			SpriteSheet.load("/res/ani.bin", 52, 1, null);
			GameScene.preloadActors(52, 4);
			SpriteSheet.load("/res/ani.bin", 50, 1, null);
			GameScene.preloadActors(50, 10);
			SpriteSheet.load("/res/ani.bin", 54, 1, null);
			GameScene.preloadActors(54, 25);
			SpriteSheet.load("/res/ani.bin", 39, 1, null);
			GameScene.preloadActors(39, 30);
			break;
		case 10:
			sptImage = ImageLoader.loadImage("/res/sptpng4.bin", 0);
			break;
		case 11:
			specialSprite = Sprite.get(68, 1, null);
			break;
		case 12:
			SpriteSheet.load("/res/ani.bin", 54, 1, null);
			portraitSprite = Sprite.get(64, 1, null);
			SpriteSheet.load("/res/ani.bin", 30, 1, null);
			SpriteSheet.load("/res/ani.bin", 32, 1, null);
			SpriteSheet.load("/res/ani.bin", 26, 1, null);
			SpriteSheet.load("/res/ani.bin", 33, 1, null);
			GameScene.preloadActors(30, 1);
			GameScene.preloadActors(32, 1);
			GameScene.preloadActors(26, 1);
			GameScene.preloadActors(33, 2);
			break;
		case 13:
			GameScene.loadTileImages(0);
			break;
		case 14:
			GameScene.loadTileImages(1);
			break;
		case 15:
			GameScene.loadTileImages(2);
			break;
		case 16:
			GameScene.loadTileImages(3);
			break;
		case 17:
			SpriteSheet.load("/res/ani.bin", 57, 1, null);
			SpriteSheet.load("/res/ani.bin", 76, 1, null);
			GameScene.preloadActors(57, 1);
			GameScene.preloadActors(76, 1);
			GameScene.preloadActors(37, 5);
			break;
		case 18:
			SpriteSheet.load("/res/ani.bin", 68, 1, null);
			SpriteSheet.load("/res/ani.bin", 70, 1, null);
			SpriteSheet.load("/res/ani.bin", 71, 1, null);
			SpriteSheet.load("/res/ani.bin", 69, 1, null);
			GameScene.preloadActors(68, 20);
			GameScene.preloadActors(70, 20);
			GameScene.preloadActors(71, 20);
			break;
		case 19:
			SpriteSheet.load("/res/ani.bin", 79, 1, null);
			SpriteSheet.load("/res/ani.bin", 35, 1, null);
			GameScene.preloadActors(35, 20);
			SpriteSheet.load("/res/ani.bin", 46, 1, null);
			SpriteSheet.load("/res/ani.bin", 48, 1, null);
			SpriteSheet.load("/res/ani.bin", 45, 1, null);
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Drops the title artwork; reloadCgImages restores all of it but splashImage.
	 */
	public static void releaseCgImages() {
		emblemImage = null;
		logoImage = null;
		splashImage = null;
		flashRays = null;
		effectSprite = null;
	}

	/**
	 * Like releaseCgImages, but keeps logoImage and flashRays.
	 */
	public static void releaseSomeCgImages() {
		emblemImage = null;
		splashImage = null;
		effectSprite = null;
	}

	/**
	 * Reloads emblem, logo, rays and effectSprite from the same resources as loadStageAssets steps
	 * 1 and 4.
	 */
	public static void reloadCgImages() {
		emblemImage = ImageLoader.loadImage("/res/cg.bin", 0);
		logoImage = ImageLoader.loadImage("/res/cg.bin", 1);
		flashRays = ImageLoader.loadImage("/res/cg.bin", 8);
		effectSprite = Sprite.get(71, 2, null);
	}

	/**
	 * Ending artwork from cg.bin images 3 to 7; playStory mode 7 loads it before the first page.
	 */
	public static void loadEndingImages() {
		stateSprite = ImageLoader.loadImage("/res/cg.bin", 3);
		titleImage = ImageLoader.loadImage("/res/cg.bin", 4);
		collisionBoxes = ImageLoader.loadImage("/res/cg.bin", 5);
		mapLimits = ImageLoader.loadImage("/res/cg.bin", 6);
		stageTitles = ImageLoader.loadImage("/res/cg.bin", 7);
	}

	/**
	 * Builds a scene from its resource in steps: 0 creates the instance and opens the stream, 1
	 * reads the header and tiles, 2 the pool list and trigger records, 3 the actor slot records, 4
	 * builds the trigger runner and closes the stream, and any later step preloads the pools and
	 * returns true. An exception is printed and the step returns false like a normal one.
	 */
	public static boolean loadScene(MenuScreen engine, int mapId, int step) {
		try {
			int index;
			GameScene scene;
			switch (step) {
			case 0:
				scene = new GameScene(engine);
				// The map view is 240 x 320 with its content starting 49 px down.
				scene.map = new MapRenderer(240, 320, 0, 49);
				if (mapId < 100) {
					scene.dataStreamRef = StreamUtil.openResource("/res/scene.bin", mapId);
				} else {
					scene.dataStreamRef = StreamUtil.openResource("/res/scene2.bin", mapId - 100);
				}
				GameScene.stage = mapId;
				// instance is replaced here, so the later steps and getInstance see the new scene.
				instance = scene;
				break;
			case 1:
				scene = instance;
				scene.mapWidth = StreamUtil.readShort(scene.dataStreamRef);
				scene.mapHeight = StreamUtil.readShort(scene.dataStreamRef);
				scene.nextMode = scene.dataStreamRef.read();
				// Mode 2 headers carry an extra skipped byte and a count for the tile loader;
				// other modes leave readCount at 0.
				if (scene.nextMode == 2) {
					StreamUtil.readByte(scene.dataStreamRef);
					scene.readCount = StreamUtil.readByte(scene.dataStreamRef);
				}

				StreamUtil.readByte(scene.dataStreamRef);
				// The byte before the tile index is read and discarded.
				scene.readIndex = StreamUtil.readByte(scene.dataStreamRef);
				scene.map.load(scene.readIndex, scene.readCount, scene.nextMode, GameScene.frameImages);
				break;
			case 2:
				scene = instance;
				// At most 90 pool entries fit sceneEntries.
				scene.sceneEntryCount = scene.dataStreamRef.read();
				for (index = 0; index < scene.sceneEntryCount; ++index) {
					GameScene.sceneEntries[index][0] = StreamUtil.readByte(scene.dataStreamRef);
					GameScene.sceneEntries[index][1] = StreamUtil.readByte(scene.dataStreamRef);
				}
				byte count = StreamUtil.readByte(scene.dataStreamRef);
				scene.triggerData = new byte[count][];
				for (index = 0; index < count; ++index) {
					// Each record is its length byte plus 22 bytes, read into an array of that
					// size.
					int length = StreamUtil.readByte(scene.dataStreamRef);
					length += 22;
					scene.triggerData[index] = new byte[length];
					scene.dataStreamRef.read(scene.triggerData[index]);
				}
				break;
			case 3:
				scene = instance;
				// The slot count sizes the actor arrays, with 45 extra runtime slots.
				scene.actorSlots = scene.dataStreamRef.read();
				actors = new Actor[scene.actorSlots + 45];
				scene.sortedActors = new Actor[scene.actorSlots + 45];
				scene.actorData = new byte[scene.actorSlots][];
				scene.blockedSlots = new boolean[scene.actorSlots];
				for (index = 0; index < scene.actorSlots; ++index) {
					// Actor records are their length byte plus 7 bytes.
					int length = StreamUtil.readByte(scene.dataStreamRef);
					length += 7;
					scene.actorData[index] = new byte[length];
					scene.dataStreamRef.read(scene.actorData[index]);
				}
				break;
			case 4:
				scene = instance;
				// The trigger records read in step 2 go to the runner here.
				scene.triggerScripts = new TriggerScriptRunner(null, scene.triggerData, scene);
				scene.dataStreamRef.close();
				scene.dataStreamRef = null;
				break;
			default:
				// 预加载精灵表
				for (index = 0; index < GameScene.sceneEntries.length; ++index) {
					GameScene.preloadActors(GameScene.sceneEntries[index][0], GameScene.sceneEntries[index][1]);
				}
				// Only this step reports completion.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Starts the circle flash around a focus actor: render clears the screen, shrinks the
	 * palette's rings toward the actor, spawns the effect actor and then releases the focus's
	 * attack. The 200 px circle is centred on the focus's screen position shifted 15 px, left for
	 * facing 0 and right for facing Integer.MIN_VALUE.
	 */
	public final void startFlash(Actor focus, int paletteIndex) {
		flashStarted = true;
		flashRunning = true;
		this.flashFocus = focus;
		this.flashPaletteIndex = paletteIndex;
		this.flashX = (focus.posX - this.cameraX >> 10) - 100;
		int offsetX = -15;
		if (focus.facing == Integer.MIN_VALUE) {
			offsetX = 15;
		}

		this.flashX += offsetX;
		this.flashY = (focus.posY - this.cameraY >> 10) - 100;
		this.flashRadius = 200;
		if (focus.type == 0) {
			this.flashRingsLeft = this.flashPalette[this.flashPaletteIndex].length;
			return;
		}
		this.flashRingsLeft = this.flashPalette[paletteIndex].length;
	}

	/**
	 * Requests a single white frame over the play area.
	 */
	private static void triggerWhiteFlash() {
		GameScene.flashPending = true;
		GameScene.flashColor = 16777215;
	}

	/**
	 * Starts a blinking fill of the play area; see flashSteps for which frames fill.
	 */
	public static void flash(int flashSteps, int color) {
		GameScene.flashSteps = flashSteps;
		GameScene.flashColor = color;
		GameScene.flashActive = true;
	}

	/**
	 * Starts a shake of time ticks moving speed px; ignored while another shake runs.
	 */
	public static void shake(int time, int speed) {
		if (GameScene.shakeTime <= 0) {
			GameScene.shakeTime = time;
			GameScene.shakeSpeed = speed;
		}
	}

	/**
	 * Scrolls the map screen with key codes 1, 2, 4 and 8 (x down, x up, y down, y up): the
	 * minimap by 16 px, the world map by 10 px with a rescan of visible areas. Key code 128
	 * switches views and restarts their setup.
	 */
	public final void handleMapInput() {
		switch (Game.getInstance().getLastKey()) {
		case 1:
			if (mapViewMode == 1) {
				minimapX -= minimapScrollStep;
				return;
			}
			mapViewLeft -= worldMapScrollStep;
			currentAreaFound = false;
			visibleScanStep = 0;
			return;
		case 2:
			if (mapViewMode == 1) {
				minimapX += minimapScrollStep;
				return;
			}
			mapViewLeft += worldMapScrollStep;
			currentAreaFound = false;
			visibleScanStep = 0;
			return;
		case 4:
			if (mapViewMode == 1) {
				minimapY -= minimapScrollStep;
				return;
			}
			visibleScanStep = 0;
			currentAreaFound = false;
			mapViewTop -= worldMapScrollStep;
			return;
		case 8:
			if (mapViewMode == 1) {
				minimapY += minimapScrollStep;
				return;
			}
			mapViewTop += worldMapScrollStep;
			currentAreaFound = false;
			visibleScanStep = 0;
			return;
		case 128:
			mapViewMode = (mapViewMode + 1) % 2;
			mapSetupStep = 0;
			visibleScanStep = 0;
			currentAreaFound = false;
			Game.getInstance().resetKeys();
			Game.getInstance().clearLastKey();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the map screen to the world view, with every setup step repeated on the next
	 * renderMap.
	 */
	public final void resetMapScreen() {
		mapSetupStep = 0;
		visibleScanStep = 0;
		currentAreaFound = false;
		mapViewMode = 0;
		mapScreenStep = 0;
	}

	/**
	 * Draws the scene, the dimmed panel with its borders and labels, and then the world map or the
	 * minimap inside it. Setup steps are stored, so each part is prepared once per opening.
	 */
	public final void renderMap(Graphics graphics) {
		this.drawBackground(graphics);
		this.drawActors(graphics);
		this.player.drawExtra(graphics);
		switch (mapScreenStep) {
		case 0:
			this.initOverlayPixels();
			this.panelCenterX = 120;
			this.panelBottom = 230;
			this.panelWidth = 212;
			this.panelHeight = 174;
			this.legendX = 38;
			this.legendY = 263;
			this.mapSprites = SpriteSheet.sheets[37];
			this.legendTextWidth = graphics.getFont().stringWidth(MenuScreen.texts[147]);
			mapScreenStep++;
		// Panel geometry is recomputed each frame from the stored centre, bottom and size.
		case 1:
			this.panelX = this.panelCenterX - (this.panelWidth >> 1);
			this.panelY = this.panelBottom - this.panelHeight;
			this.drawDimmedFrame(graphics, 0, 0, 240, 320, dimPixels, true, this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelBottom);
			this.engine.drawBox(graphics, this.panelCenterX, this.panelBottom, this.panelWidth, this.panelHeight, 1775139, false, false);
			this.mapSprites.draw(graphics, 12, 135, 38, Game.getInstance().frameCounter % this.mapSprites.frameCounts[38], 0);
			this.mapSprites.draw(graphics, 229, 135, 37, Game.getInstance().frameCounter % this.mapSprites.frameCounts[37], 0);
			this.mapSprites.draw(graphics, 120, 53, 39, Game.getInstance().frameCounter % this.mapSprites.frameCounts[39], 0);
			this.mapSprites.draw(graphics, 120, 234, 40, Game.getInstance().frameCounter % this.mapSprites.frameCounts[40], 0);
			// The world view adds a title box, two legend swatches, the area name and a hint; the
			// minimap view shows the stage name instead.
			if (mapViewMode == 0) {
				this.engine.drawBox(graphics, this.panelCenterX, this.panelY - 18, 80, 24, 1775139, false, false);
				this.engine.drawBox(graphics, this.panelCenterX, this.panelBottom + 50, this.panelWidth - 14, 24, 1775139, false, false);
				graphics.setColor(4194256);
				graphics.fillRect(this.legendX, this.legendY, 12, 12);
				graphics.setColor(16722031);
				int bossLegendX = this.legendX + this.legendTextWidth + 25;
				graphics.fillRect(bossLegendX, this.legendY, 12, 12);
				graphics.setColor(9040112);
				graphics.drawString(MenuScreen.texts[147], this.legendX + 12 + 5, this.legendY + 12 + 5, 36);
				graphics.drawString("头目", bossLegendX + 12 + 5, this.legendY + 12 + 5, 36);
				RenderUtil.drawOutlinedText(graphics, areaNames[1][this.characterIndex], 120, this.mapTitleY, 17, 16724655, 16773566);
				graphics.setColor(6585713);
				RenderUtil.drawOutlinedText(graphics, MenuScreen.texts[149], 120, 288, 17, 1775139, 16761685);
			} else {
				this.engine.drawBox(graphics, this.panelCenterX, this.panelY - 18, 144, 24, 1775139, false, false);
				graphics.setColor(9040112);
				graphics.drawString(this.titleText, 120, this.mapTitleY, 17);
				RenderUtil.drawOutlinedText(graphics, MenuScreen.texts[150], 120, 288, 17, 1775139, 16761685);
			}
			this.engine.drawSoftKeys(graphics, -1, 59);
			break;
		default:
			break;
		}

		switch (mapViewMode) {
		case 0:
			// 世界地图
			switch (mapSetupStep) {
			case 0:
				// Areas are reloaded only when the character index changed since the last load.
				if (worldMapAreas == null || this.loadedMapArea != this.characterIndex) {
					worldMapAreas = null;
					worldMapAreas = new short[31][2][8];
					DataLoader.loadWorldMap(this.characterIndex);
					this.visibleAreas = null;
					this.visibleAreas = new short[20][6];
					this.loadedMapArea = this.characterIndex;
				}
				this.worldMapScrollStep = 10;
				for (int i = 0; i < worldMapAreaCount; i++) {
					if (stage == worldMapAreas[i][0][0]) {
						// The marker is the centre of the current stage's area less 7; a stage
						// with no area keeps the last marker.
						this.markerX = (worldMapAreas[i][0][1] + worldMapAreas[i][0][3] >> 1) - 7;
						this.markerY = (worldMapAreas[i][0][2] + worldMapAreas[i][0][4] >> 1) - 7;
						break;
					}
				}
				this.currentAreaFound = false;
				this.mapCenterX = this.markerX + 7;
				this.mapCenterY = this.markerY + 7;
				// The view starts centred on the marker and is clamped to the world size below.
				this.mapViewLeft = this.mapCenterX - (this.panelWidth >> 1);
				this.mapViewTop = this.mapCenterY - (this.panelHeight >> 1);
				this.mapSetupStep++;
				break;
			case 1:
				break;
			default:
				return;
			}

			// Example: character 0's world is 1171 x 210, so with the 212 x 174 panel mapViewLeft
			// ranges 0 to 959 and mapViewTop 0 to 36.
			this.mapViewLeft = Math.min(this.mapViewLeft, worldMapSizes[this.characterIndex][0] - this.panelWidth);
			this.mapViewLeft = Math.max(this.mapViewLeft, 0);
			this.mapViewTop = Math.min(this.mapViewTop, worldMapSizes[this.characterIndex][1] - this.panelHeight);
			this.mapViewTop = Math.max(this.mapViewTop, 0);
			this.mapViewRight = this.mapViewLeft + this.panelWidth;
			this.mapViewBottom = this.mapViewTop + this.panelHeight;
			// The scan collects the areas overlapping the view and notes which one is the current
			// stage; it reruns only after scrolling or a reset sets visibleScanStep to 0.
			switch (this.visibleScanStep) {
			case 0:
				if (worldMapAreas != null) {
					int visibleCount = 0;
					for (int i = 0; i < worldMapAreaCount; i++) {
						short[] area = worldMapAreas[i][0];
						// Overlap test of the area box against the view; at most 20 areas fit
						// visibleAreas.
						if (area[3] >= this.mapViewLeft && area[4] >= this.mapViewTop && area[1] <= this.mapViewRight && area[2] <= this.mapViewBottom) {
							if (!this.currentAreaFound && stage == worldMapAreas[i][0][0]) {
								this.currentAreaIndex = visibleCount;
								this.currentAreaFound = true;
							}
							this.visibleAreas[visibleCount] = worldMapAreas[i][0];
							visibleCount++;
						}
					}
					this.visibleAreaCount = visibleCount;
				}
				this.visibleScanStep++;
				break;
			case 1:
				break;
			default:
				return;
			}

			graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
			if (worldMapAreas != null) {
				for (int i = 0; i < worldMapAreaCount; i++) {
					// Each link is drawn as an elbow: across to half the width, then vertically,
					// then across to the end.
					for (int j = 0; j < worldMapAreas[i][1].length && worldMapAreas[i][1][j] != -1; j += 4) {
						graphics.setColor(16711676);
						int x1 = worldMapAreas[i][1][j] - this.mapViewLeft + this.panelX;
						int y1 = worldMapAreas[i][1][j + 1] - this.mapViewTop + this.panelY;
						int x2 = worldMapAreas[i][1][j + 2] - this.mapViewLeft + this.panelX;
						int y2 = worldMapAreas[i][1][j + 3] - this.mapViewTop + this.panelY;
						int halfWidth = x2 - x1 >> 1;
						graphics.drawLine(x1, y1, x1 + halfWidth, y1);
						graphics.drawLine(x1 + halfWidth, y1, x1 + halfWidth, y2);
						graphics.drawLine(x1 + halfWidth, y2, x2, y2);
					}
				}
			}
			if (this.visibleAreas != null) {
				for (int i = 0; i < this.visibleAreaCount; i++) {
					graphics.setColor(16711676);
					graphics.drawRect(this.visibleAreas[i][1] - this.mapViewLeft + this.panelX, this.visibleAreas[i][2] - this.mapViewTop + this.panelY,
							this.visibleAreas[i][3] - this.visibleAreas[i][1], this.visibleAreas[i][4] - this.visibleAreas[i][2]);
					// Fill colour by area kind. The current area blinks white on even frames, and
					// unvisited areas are drawn in the panel colour.
					switch (this.visibleAreas[i][5]) {
					case 0:
						graphics.setColor(16761685);
						break;
					case 1:
						graphics.setColor(16722031);
						break;
					case 2:
						graphics.setColor(62393);
						break;
					default:
						graphics.setColor(16761685);
						break;
					}
					if (this.currentAreaFound && i == this.currentAreaIndex && (Game.getInstance().frameCounter & 1) == 0) {
						graphics.setColor(16777215);
					}
					if (this.isStageVisited(this.visibleAreas[i][0]) == 0) {
						graphics.setColor(1775139);
					}
					graphics.fillRect(this.visibleAreas[i][1] - this.mapViewLeft + 1 + this.panelX,
							this.visibleAreas[i][2] - this.mapViewTop + 1 + this.panelY, this.visibleAreas[i][3] - 1 - this.visibleAreas[i][1],
							this.visibleAreas[i][4] - 1 - this.visibleAreas[i][2]);
				}
				this.mapSprites.draw(graphics, this.markerX - this.mapViewLeft + this.panelX, this.markerY - this.mapViewTop + this.panelY, 36,
						Game.getInstance().frameCounter % this.mapSprites.frameCounts[36], 0);
			}
			graphics.setClip(0, 0, 240, 320);
			return;
		case 1:
			// 当前场景小地图
			switch (mapSetupStep) {
			// Minimap setup: shift 2 draws the map at quarter scale, so the 200 x 150 box covers
			// 800 x 600 map pixels, first centred on the hero.
			case 0:
				graphics.setClip(0, 0, 240, 320);
				this.minimapShift = 2;
				this.minimapWidth = 200;
				this.minimapHeight = 150;
				this.minimapLeft = 20;
				this.minimapTop = 69;
				this.minimapX = (Actor.hero.posX >> 10) - (this.minimapWidth >> 1 << this.minimapShift);
				this.minimapY = (Actor.hero.posY >> 10) - (this.minimapHeight >> 1 << this.minimapShift);
				this.minimapScrollStep = 16;
				this.minimapMinX = 0;
				this.minimapMaxX = this.map.getPixelWidth();
				this.minimapMinY = 0;
				this.minimapMaxY = this.map.getPixelHeight();
				this.mapSetupStep++;
				break;
			case 1:
				break;
			default:
				return;
			}

			// The view may extend 16 px past each map edge; a map shorter than the view is centred
			// vertically instead.
			this.minimapX = Math.max(-16, this.minimapX);
			this.minimapX = Math.min(this.minimapMaxX + 16 - (this.minimapWidth << this.minimapShift), this.minimapX);
			if (this.minimapHeight << this.minimapShift > this.minimapMaxY + 16) {
				this.minimapY = -(this.minimapHeight >> 1 << this.minimapShift) + (this.minimapMaxY >> 1);
			} else {
				this.minimapY = Math.min(this.minimapMaxY + 16 - (this.minimapHeight << this.minimapShift), this.minimapY);
				this.minimapY = Math.max(-16, this.minimapY);
			}
			int viewX = this.minimapX;
			int viewY = this.minimapY;
			int areaWidth = this.minimapWidth << this.minimapShift;
			int areaHeight = this.minimapHeight << this.minimapShift;
			int boxLeft = this.minimapLeft;
			int boxTop = this.minimapTop;
			int scaleShift = this.minimapShift;
			int tileSize = this.map.getTileWidth();
			// The tile scan starts on the tile boundary at or before the view origin and stops
			// once past the map's right or bottom edge.
			int firstTileX = viewX / tileSize * tileSize;
			int firstTileY = viewY / tileSize * tileSize;
			graphics.setClip(boxLeft, boxTop, (areaWidth >> scaleShift) + 1, (areaHeight >> scaleShift) + 1);
			graphics.setColor(2239792);
			graphics.fillRect(0, 0, 240, 320);
			for (int tx = firstTileX; tx < viewX + areaWidth; tx += tileSize) {
				for (int ty = firstTileY; ty < viewY + areaHeight; ty += tileSize) {
					int tileKind;
					// Kinds 1, 2, 3, 6 and 10 share one colour, kind 5 takes a colour chosen by
					// characterIndex, other positive kinds are drawn only near the map bounds, 0
					// is drawn in the open colour, and negative kinds leave the background.
					if ((tileKind = this.map.getTileAt(tx, ty)) > 0) {
						if (tileKind == 2 || tileKind == 1 || tileKind == 10 || tileKind == 3 || tileKind == 6) {
							graphics.setColor(4940378);
							graphics.fillRect(boxLeft + (tx - viewX >> scaleShift), boxTop + (ty - viewY >> scaleShift), tileSize >> scaleShift, tileSize >> scaleShift);
						} else if (tileKind == 5) {
							if (this.characterIndex == 0) {
								graphics.setColor(4194230);
								graphics.fillRect(boxLeft + (tx - viewX >> scaleShift), boxTop + (ty - viewY >> scaleShift), tileSize >> scaleShift, tileSize >> scaleShift);
							} else {
								graphics.setColor(16728664);
								graphics.fillRect(boxLeft + (tx - viewX >> scaleShift), boxTop + (ty - viewY >> scaleShift), tileSize >> scaleShift, tileSize >> scaleShift);
							}
						} else if (ty >= -tileSize && ty <= this.map.getPixelHeight() && tx >= -tileSize && tx <= this.map.getPixelWidth()) {
							graphics.setColor(16773039);
							graphics.fillRect(boxLeft + (tx - viewX >> scaleShift), boxTop + (ty - viewY >> scaleShift), tileSize >> scaleShift, tileSize >> scaleShift);
						}
					} else if (tileKind == 0) {
						graphics.setColor(16773039);
						graphics.fillRect(boxLeft + (tx - viewX >> scaleShift), boxTop + (ty - viewY >> scaleShift), tileSize >> scaleShift, tileSize >> scaleShift);
					}
					if (ty > this.map.getPixelHeight()) {
						break;
					}
				}
				if (tx > this.map.getPixelWidth()) {
					break;
				}
			}

			// The hero marker sits above the hero's scaled hit box and is drawn only when it fits
			// inside the box.
			int heroX = (Actor.hero.posX >> 10) - this.minimapX >> this.minimapShift;
			int heroY = (Actor.hero.posY >> 10) - this.minimapY >> this.minimapShift;
			int heroWidth = -Actor.hero.hitLeft + Actor.hero.hitRight >> this.minimapShift;
			int heroHeight = -Actor.hero.hitTop + Actor.hero.hitBottom >> this.minimapShift;
			int markLeft = this.minimapLeft + heroX - (heroWidth >> 1);
			if (markLeft >= this.minimapLeft && markLeft + 10 <= this.minimapLeft + this.minimapWidth) {
				int markTop = this.minimapTop + heroY - heroHeight - 2;
				if (markTop + 10 >= this.minimapTop && markTop <= this.minimapTop + this.minimapHeight) {
					graphics.setColor(16777215);
					this.mapSprites.draw(graphics, markLeft, markTop, 36, Game.getInstance().frameCounter % this.mapSprites.frameCounts[36], 0);
				}
			}
			// Border bars are drawn around the box after the tiles; the side bars follow the
			// hero's height.
			graphics.setColor(2569529);
			graphics.fillRect(this.minimapLeft - 10, this.minimapTop + heroY - heroHeight - 20, 10, 30);
			graphics.fillRect(this.minimapLeft + this.minimapWidth, this.minimapTop + heroY - heroHeight - 20, 10, 30);
			graphics.fillRect(this.minimapLeft, this.minimapTop - 10, this.minimapWidth, 10);
			graphics.fillRect(this.minimapLeft, this.minimapTop + this.minimapHeight, this.minimapWidth, 10);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the two 16 x 16 ARGB tiles once; they are shared and never rebuilt.
	 */
	private void initOverlayPixels() {
		if (dimPixels == null) {
			dimPixels = new int[256];
			for (int i = 0; i < 256; i++) {
				dimPixels[i] = -1726933213;
			}
		}
		if (darkPixels == null) {
			darkPixels = new int[256];
			for (int i = 0; i < 256; i++) {
				darkPixels[i] = -870640093;
			}
		}
	}

	/**
	 * Stamps pixels over the 240 x 320 screen in 16 px tiles, column by column, skipping tiles
	 * that lie strictly inside the left, top, right, bottom rectangle, so only the area around a
	 * panel is darkened.
	 */
	private void drawDimmedFrame(Graphics graphics, int x, int y, int width, int height, int[] pixels, boolean alpha,
			int left, int top, int right, int bottom) {
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 20; j++) {
				if (x > left && x + 16 < right && y > top && y + 16 < bottom) {
					y += 16;
				} else {
					graphics.drawRGB(pixels, 0, 16, x, y, 16, 16, true);
					y += 16;
				}
			}
			y = 0;
			x += 16;
		}
	}

	/**
	 * Returns the stage's bit mask, nonzero when visited rather than 1. Example: stage 10 reads
	 * byte 1 and returns 4 when set.
	 */
	private int isStageVisited(int stageId) {
		return visitedStages[stageId / 8] & 1 << stageId % 8;
	}

	/**
	 * Step 0 picks, once per visit, the body animation, effect row, star icon and effect offset
	 * for the species; step 1 draws them each frame. The body plays through once and holds its
	 * last frame until the effect animation also ends, then both restart.
	 */
	private void drawCreaturePreview(Graphics graphics, int species, int level, int rank, int grade) {
		switch (previewStep) {
		case 0:
			switch (species) {
			case 0:
				effectRow = 3;
				bodyAnimId = 21;
				starIconId = 56;
				if (grade == 0) {
					effectOffsetX = -17;
					effectOffsetY = -10;
					break;
				}
				if (grade == 1) {
					effectOffsetX = -17;
					effectOffsetY = -10;
					break;
				}
				if (grade >= 2) {
					effectOffsetX = -12;
				}
				break;
			case 1:
				effectRow = 4;
				bodyAnimId = 17;
				starIconId = 92;
				if (grade == 0) {
					effectOffsetX = -7;
					effectOffsetY = -3;
					break;
				}
				if (grade == 1) {
					effectOffsetY = -3;
					effectOffsetX = -7;
					break;
				}
				if (grade >= 2) {
					effectOffsetY = -3;
					effectOffsetX = -7;
				}
				break;
			case 2:
				effectRow = 0;
				bodyAnimId = 19;
				starIconId = 57;
				if (grade == 0) {
					effectOffsetX = -10;
					break;
				}
				if (grade == 1) {
					effectOffsetX = -10;
					break;
				}
				if (grade >= 2) {
					effectOffsetX = -10;
				}
				break;
			case 3:
				effectRow = 2;
				starIconId = 59;
				bodyAnimId = 20;
				if (grade == 0) {
					effectOffsetX = -30;
					effectOffsetY = -4;
					break;
				}
				if (grade == 1) {
					effectOffsetX = -30;
					effectOffsetY = -4;
					break;
				}
				if (grade >= 2) {
					effectOffsetX = -30;
					effectOffsetY = -4;
				}
				break;
			case 4:
				effectRow = 1;
				bodyAnimId = 18;
				starIconId = 58;
				if (grade == 0) {
					effectOffsetY = -4;
					effectOffsetX = -16;
					break;
				}
				if (grade == 1) {
					effectOffsetY = -3;
					effectOffsetX = -16;
					break;
				}
				if (grade >= 2) {
					effectOffsetY = -2;
					effectOffsetX = -16;
				}
				break;
			default:
				break;
			}
			// Grades above 2 show as 2, and the effect animation id is row * 3 + starLevel.
			// Example: species 3 at grade 4 uses row 2, star level 2, animation 8.
			if (grade > 2) {
				starLevel = 2;
			} else {
				starLevel = grade;
			}
			effectAnimId = effectRow * 3 + starLevel;
			effectFrameCount = effectSprites.frameCounts[effectAnimId];
			bodyFrameCount = bodySprites.frameCounts[bodyAnimId];
			previewStep++;
		case 1:
			elementSprites.draw(graphics, 53, 110, rank + 1, Game.getInstance().frameCounter % elementSprites.frameCounts[rank + 1], 0);
			bodySprites.draw(graphics, infoPanelX + 37 + 25, infoPanelY + 140 + 56, bodyAnimId, bodyFrame % bodyFrameCount, 0);
			if (!bodyAnimDone) {
				bodyFrame++;
			}
			if (!effectAnimDone) {
				effectSprites.draw(graphics, infoPanelX + 88 + 5 + effectOffsetX, infoPanelY + 144 + 56 + effectOffsetY, effectAnimId, effectFrame % effectFrameCount, 0);
				effectFrame++;
			}
			if (effectFrame >= effectFrameCount) {
				effectFrame = 0;
				effectAnimDone = true;
			}
			if (bodyFrame >= bodyFrameCount) {
				bodyAnimDone = true;
				bodyFrame = bodyFrameCount - 1;
			}
			if (bodyAnimDone && effectAnimDone) {
				bodyAnimDone = false;
				effectAnimDone = false;
				bodyFrame = 0;
			}
			uiSprites.draw(graphics, 64, 143 + (Game.getInstance().frameCounter & 1), 21, Game.getInstance().frameCounter % uiSprites.frameCounts[21], 0);
			// starLevel + 1 star icons are drawn side by side after the label width.
			for (byte b = 0; b < starLevel + 1; b++) {
				iconSprite.drawFrame(graphics, 95 + labelWidth + 8 + b * iconSprite.getPartWidth(starIconId), 90, starIconId, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Queues text in the 8-entry ring and returns its index, or -1 if 8 are already queued. render
	 * shows the entries one after another, each for duration frames.
	 */
	public final int showMessage(String text, int duration, int color1, int color2, boolean blink) {
		if (messageCount <= messageCapacity - 1) {
			messageTexts[this.messageNextIndex] = text;
			messageParams[0][this.messageNextIndex] = duration;
			messageParams[1][this.messageNextIndex] = color1;
			messageParams[2][this.messageNextIndex] = blink ? 1 : 0;
			messageParams[3][this.messageNextIndex] = color2;
			byte textId = this.messageNextIndex;
			++this.messageNextIndex;
			if (this.messageNextIndex > messageCapacity - 1) {
				this.messageNextIndex = 0;
			}

			messageCount++;
			return textId;
		}
		return -1;
	}

	/**
	 * Loads and starts the script /res/s<mode><stage>.s2n; for example mode 2 and stage 15 give
	 * /res/s215.s2n. With once above 0 it is skipped if the code mode * 10 + stage is already in
	 * seenCodes, and recorded otherwise.
	 */
	public final void runScript(int mode, int stage, int once) {
		StringBuffer path = new StringBuffer();
		path.append("/res/s");
		path.append(mode);
		path.append(stage);
		path.append(".s2n");
		if (once > 0) {
			int stageFlag = mode * 10 + stage;
			if (this.isScriptSeen(stageFlag)) {
				return;
			}

			this.markScriptSeen(stageFlag);
		}

		// Any running script is dropped first, even if the new one fails to load.
		this.script = null;
		// Loaded before it is handed to the scene: the game thread runs it as soon as it is set,
		// and a script that cannot be read is not run.
		ScriptRunner runner = new ScriptRunner(path.toString(), -1, this);
		if (runner.load()) {
			this.script = runner;
		}
	}

	/**
	 * Stores the code as two bytes, low byte first, in the first entry whose first byte is 0; with
	 * all 40 entries used, nothing is stored.
	 */
	private void markScriptSeen(int codeFlag) {
		for (int i = 0; i < seenCodes.length; i += 2) {
			if (GameScene.seenCodes[i] == 0) {
				GameScene.seenCodes[i] = (byte) codeFlag;
				GameScene.seenCodes[i + 1] = (byte) (codeFlag >> 8);
				return;
			}
		}
	}

	/**
	 * Compares the code with each two-byte entry read through StreamUtil.readField.
	 */
	private boolean isScriptSeen(int codeFlag) {
		for (int i = 0; i < seenCodes.length; i += 2) {
			if (StreamUtil.readField(GameScene.seenCodes, i, 2) == codeFlag) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Marks script type ids 1 and 2 as run-once.
	 */
	public final boolean runsOnce(int typeId) {
		switch (typeId) {
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Loads the counter values that updateScene settles, with the transferred amount at index 5
	 * reset to 0.
	 */
	public final void setCounterParams(int i, int j, int k, int l, int i1) {
		stageProgressTotal[0] = i;
		stageProgressTotal[1] = j;
		stageProgressTotal[2] = k;
		stageProgressTotal[3] = l;
		stageProgressTotal[4] = i1;
		stageProgressTotal[5] = 0;
	}

	/**
	 * Moves to another stage with the player spawning at a tile. Direction 0 spawns facing 0 and
	 * any other value facing Integer.MIN_VALUE. Ignored while the hero's health is not positive or
	 * a notice is open.
	 */
	public final void changeStage(int stageId, int tileX, int tileY, int direction) {
		if (this.cannotChangeStage()) {
			return;
		}
		switch (direction) {
		case 0:
			GameScene.spawnDirection = direction;
			break;
		default:
			GameScene.spawnDirection = Integer.MIN_VALUE;
			break;
		}
		GameScene.spawnTileX = tileX;
		GameScene.spawnTileY = tileY;
		this.engine.changeStage(stageId);
	}

	/**
	 * Like changeStage, but only when the player faces the required way: 0 needs facing 0, 1 needs
	 * Integer.MIN_VALUE, and other values never match. Leaving stage 109 this way sets
	 * specialExitFlag.
	 */
	public final void changeStageFacing(int stageId, int tileX, int tileY, int direction, int requiredFacing) {
		if (this.cannotChangeStage()) {
			return;
		}
		// 只有主角朝向符合时才切换
		if ((requiredFacing != 0 || this.player.facing != 0) && (requiredFacing != 1 || this.player.facing != Integer.MIN_VALUE)) {
			return;
		}

		switch (direction) {
		case 0:
			GameScene.spawnDirection = direction;
			break;
		default:
			GameScene.spawnDirection = Integer.MIN_VALUE;
			break;
		}
		GameScene.spawnTileX = tileX;
		GameScene.spawnTileY = tileY;
		if (GameScene.stage == 109 && GameScene.specialExitFlag == 0) {
			GameScene.specialExitFlag = 1;
		}
		this.engine.changeStage(stageId);
	}

	/**
	 * Deactivates the actor in that slot without removing it; the id is a slot number, with no tag
	 * lookup, and empty slots are ignored.
	 */
	public final void deactivateActor(int slot) {
		if (actors[slot] != null) {
			actors[slot].setActive(false);
		}
	}

	/**
	 * A stage change that happens at most once per code. The code is recorded before the facing
	 * test, so a call rejected by facing still records it and later calls return at once.
	 * direction serves both as the required facing and as the spawn facing.
	 */
	public final void changeStageOnce(int stageId, int tileX, int tileY, int direction, int codeFlag) {
		if (isScriptSeen(codeFlag)) {
			return;
		}
		markScriptSeen(codeFlag);

		if ((direction != 0 || this.player.facing != 0) && (direction != 1 || this.player.facing != Integer.MIN_VALUE)) {
			return;
		}

		switch (direction) {
		case 0:
			GameScene.spawnDirection = direction;
			break;
		default:
			GameScene.spawnDirection = Integer.MIN_VALUE;
			break;
		}
		GameScene.spawnTileX = tileX;
		GameScene.spawnTileY = tileY;
		this.engine.changeStage(stageId);
	}

	/**
	 * Sets a tagged or plain actor's frame from action; the sign bit picks facing
	 * Integer.MIN_VALUE, otherwise 0. Returns true even for an empty slot.
	 */
	public final boolean setActorAction(int unitId, int action) {
		int slot = this.resolveActorSlot(unitId);
		if (actors[slot] != null) {
			if ((action & 0x80000000) != 0) {
				actors[slot].facing = Integer.MIN_VALUE;
			} else {
				actors[slot].facing = 0;
			}

			actors[slot].setFrame(action);
		}

		return true;
	}

	/**
	 * Scope 0 sets every actor active or inactive; any other scope affects only slot 0.
	 */
	public final boolean setActorsActive(int active, int scope) {
		if (scope == 0) {
			for (int j = 0; j < actors.length; ++j) {
				if (actors[j] != null) {
					actors[j].setActive(active > 0);
				}
			}

			return true;
		}

		actors[0].setActive(active > 0);
		return true;
	}

	/**
	 * Opens a dialog that confirmDialog closes and dispatches by id, freezing actors through
	 * overlayFlag until closeDialog.
	 */
	public final void openMenuDialog(int id, String title, String body) {
		menuDialog = true;
		this.showDialog(id, title, body);
		overlayFlag = true;
	}

	/**
	 * Opens a notice with text unless an overlay already holds the scene, and sets a 50-unit input
	 * delay on the engine; render shows the notice until key code 128.
	 */
	public final void showNotice(String text) {
		if (!overlayFlag) {
			noticeOpen = true;
			cutsceneFlag = false;
			dialogBody = text;
			textOffset = 0;
			this.engine.setInputDelay(50);
		}
	}

	/**
	 * Works as a poll: the first call opens the dialog and returns false, later calls return false
	 * until it is confirmed, and the next call returns true and closes it. A dialog already open
	 * is not replaced.
	 */
	public final boolean showDialog(int id, String title, String body) {
		boolean confirmed = this.dialogConfirmed;
		if (!this.dialogConfirmed) {
			if (!dialogOpen) {
				dialogId = id;
				dialogOpen = true;
				dialogTitle = title;
				dialogBody = body;
				textOffset = 0;
			}
		} else {
			this.dialogConfirmed = false;
			dialogOpen = false;
		}

		return confirmed;
	}

	/**
	 * Evaluates a named condition string to 1 or 0; unknown names give 0.
	 */
	public final int checkCondition(String condition) {
		int i;
		// First name: 1 when no mobile actor other than type 34 remains anywhere.
		if (condition.compareTo("怪全死") == 0) {
			for (i = 0; i < actors.length; ++i) {
				if (actors[i] != null && actors[i].isMobile() && actors[i].type != 34) {
					return 0;
				}
			}

			return 1;
		}
		// Second name: the same test limited to actors inside the isInView rectangle.
		if (condition.compareTo("锁屏怪全死") == 0) {
			for (i = 0; i < actors.length; ++i) {
				if (actors[i] != null && actors[i].isMobile() && this.isInView(actors[i]) && actors[i].type != 34) {
					return 0;
				}
			}

			return 1;
		}
		// Third name: 1 only when the hero has exactly 1 health.
		if (condition.compareTo("主角剩1滴血") == 0) {
			if (Actor.hero.health == 1) {
				return 1;
			}
		} else if (condition.compareTo("打死大毛球") == 0) {
			// Fourth name: 1 when no mobile type 67 actor is inside the view.
			for (i = 0; i < actors.length; ++i) {
				if (actors[i] != null && actors[i].isMobile() && this.isInView(actors[i]) && actors[i].type == 67) {
					return 0;
				}
			}

			return 1;
		}
		return 0;
	}

	/**
	 * targetX, targetY, viewWidth and viewHeight are fixed point here. A zero size falls back to
	 * the screen size for this check only; the fields stay zero, so the camera still pins to the
	 * target.
	 */
	private boolean isInView(Actor actor) {
		int width = this.viewWidth;
		int height = this.viewHeight;
		if (width == 0) {
			width = 240 << 10;
		}

		if (height == 0) {
			height = 320 << 10;
		}

		return actor.posX >= this.targetX && actor.posX <= this.targetX + width
				&& actor.posY >= this.targetY && actor.posY <= this.targetY + height;
	}

	/**
	 * Maps script ids 200 to 210 to the slots recorded by spawnActorAtTile tags 2 to 12; any other
	 * id is taken as a slot number.
	 */
	private int resolveActorSlot(int objectId) {
		if (objectId == 200) {
			return actorTag200;
		} else if (objectId == 201) {
			return actorTag201;
		} else if (objectId == 202) {
			return actorTag202;
		} else if (objectId == 203) {
			return actorTag203;
		} else if (objectId == 204) {
			return actorTag204;
		} else if (objectId == 205) {
			return actorTag205;
		} else if (objectId == 206) {
			return actorTag206;
		} else if (objectId == 207) {
			return actorTag207;
		} else if (objectId == 208) {
			return actorTag208;
		} else if (objectId == 209) {
			return actorTag209;
		} else if (objectId == 210) {
			return actorTag210;
		}

		return objectId;
	}

	/**
	 * Spawns a runtime actor of bodyId at a tile with the given frame and returns whether a pool
	 * actor and slot were free.
	 */
	public final boolean spawnActorAtTile(int bodyId, int tileX, int tileY, int action, int tag) {
		Actor a = this.spawnActorAt(bodyId, -1);
		if (a != null) {
			a.clearState();
			int x = tileX * this.map.getTileWidth();
			int y = tileY * this.map.getTileHeight();
			a.posX = x << 10;
			a.posY = y << 10;
			a.setFrame(action);
			// Tag 1 puts the actor on draw layer 1 and resets its GameSprite phase, so that body
			// must be a GameSprite; tags 2 to 12 record its slot for ids 200 to 210, for example
			// tag 5 for id 203.
			if (tag != 0) {
				if (tag == 1) {
					a.drawLayer = 1;
					((GameSprite) a).phase = 0;
				} else if (tag == 2) {
					this.actorTag200 = a.slot;
				} else if (tag == 3) {
					this.actorTag201 = a.slot;
				} else if (tag == 4) {
					this.actorTag202 = a.slot;
				} else if (tag == 5) {
					this.actorTag203 = a.slot;
				} else if (tag == 6) {
					this.actorTag204 = a.slot;
				} else if (tag == 7) {
					this.actorTag205 = a.slot;
				} else if (tag == 8) {
					this.actorTag206 = a.slot;
				} else if (tag == 9) {
					this.actorTag207 = a.slot;
				} else if (tag == 10) {
					this.actorTag208 = a.slot;
				} else if (tag == 11) {
					this.actorTag209 = a.slot;
				} else if (tag == 12) {
					this.actorTag210 = a.slot;
				}
			}
		}

		if (a != null) {
			return true;
		}
		return false;
	}

	/**
	 * The first call queues the text as a message with the blink flag; later calls return true
	 * once its frames run out. A full queue returns true at once.
	 */
	public final boolean waitForMessage(int unused, int duration, String text) {
		if (!this.waitingMessage) {
			this.waitMessageId = this.showMessage(text, duration, 16624725, 16624725, true);
			if (this.waitMessageId == -1) {
				return true;
			}

			this.waitingMessage = true;
		}

		if (this.waitingMessage && messageParams[0][this.waitMessageId] <= 0) {
			this.waitingMessage = false;
			return true;
		}

		return false;
	}

	/**
	 * Converts the tile to fixed point and returns the actor's walkTo result on each call; false
	 * for an empty slot.
	 */
	public final boolean moveActorTo(int objectId, int tileX, int tileY) {
		int slot = resolveActorSlot(objectId);
		int pixelX = tileX * this.map.getTileWidth();
		int pixelY = tileY * this.map.getTileHeight();
		int destX = pixelX << 10;
		int destY = pixelY << 10;
		if (actors[slot] != null) {
			return actors[slot].walkTo(destX, destY);
		}
		return false;
	}

	/**
	 * Sets the camera target to a tile, or to the current camera when both tiles are negative, and
	 * returns true once the camera in pixels equals the target clamped like clampCamera. Example:
	 * a 300 px target on a 480 px wide map clamps to 239.
	 */
	public final boolean moveCameraTo(int tileX, int tileY, int unused) {
		int posX;
		int posY;
		if (tileX < 0 && tileY < 0) {
			posX = this.cameraX;
			posY = this.cameraY;
		} else {
			posX = tileX * this.map.getTileWidth() << 10;
			posY = tileY * this.map.getTileHeight() << 10;
		}

		this.targetX = posX;
		this.targetY = posY;
		this.hasTarget = true;
		int maxX = this.map.getPixelWidth();
		int maxY = this.map.getPixelHeight();
		posX = this.cameraX >> 10;
		posY = this.cameraY >> 10;
		int clampedX = this.targetX >> 10;
		int clampedY = this.targetY >> 10;
		clampedX = Math.max(Math.min(clampedX, maxX - 240 - 1), 0);
		clampedY = Math.max(Math.min(clampedY, maxY - 320 + 49), 0);
		return posX == clampedX && posY == clampedY;
	}

	/**
	 * Restarts the sound with musicId, passing 1 where enterStage passes -1.
	 */
	public final boolean playMusic(int musicId) {
		MenuScreen.sound.stop();
		MenuScreen.sound.play(musicId, 1);
		return true;
	}

	/**
	 * Feeds the hero a key press: index 0 presses key code 128, index 5 key code 16, and other
	 * indexes do nothing.
	 */
	public final boolean simulateKey(int keyIndex) {
		switch (keyIndex) {
		case 0:
			MenuScreen.clearKeys();
			Game.getInstance().pressKey(128);
			Actor.hero.handleKeys(true);
			break;
		case 5:
			MenuScreen.clearKeys();
			Game.getInstance().pressKey(16);
			Actor.hero.handleKeys(true);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Works as a poll: the first call starts the story and returns false, calls return false while
	 * it runs, and once storyStep reaches 10 the story is cleared and true returned. Modes 0 to 3
	 * take storyTexts[textIndex]; modes 4 to 6 reuse storyText.
	 */
	public final boolean playStory(int mode, int textIndex, int x, int y) {
		switch (mode) {
		case 0:
			if (this.storyActive) {
				if (!isStoryDone()) {
					return false;
				}

				this.storyActive = false;
				this.storyText = null;
				MenuScreen.clearKeys();
				return true;
			}

			this.storyText = MenuScreen.storyTexts[textIndex];
			this.startStory(this.storyText, 0);
			break;
		case 1:
			if (this.storyActive) {
				if (!isStoryDone()) {
					return false;
				}

				this.storyActive = false;
				this.storyText = null;
				MenuScreen.clearKeys();
				return true;
			}

			this.storyText = MenuScreen.storyTexts[textIndex];
			this.startStory(this.storyText, 1);
			break;
		case 2:
			if (this.storyActive) {
				if (!isStoryDone()) {
					return false;
				}

				this.storyActive = false;
				this.storyText = null;
				MenuScreen.clearKeys();
				return true;
			}

			this.storyText = MenuScreen.storyTexts[textIndex];
			this.startStory(this.storyText, 2);
			break;
		case 3:
			if (this.storyActive) {
				if (!isStoryDone()) {
					return false;
				}

				this.storyActive = false;
				this.storyText = null;
				MenuScreen.clearKeys();
				return true;
			}

			this.storyText = MenuScreen.storyTexts[textIndex];
			this.startStory(this.storyText, 3);
			break;
		case 4:
			if (this.storyActive) {
				if (!isStoryDone()) {
					return false;
				}

				this.storyActive = false;
				MenuScreen.clearKeys();
				this.storyText = null;
				return true;
			}

			this.startStory(this.storyText, 4);
			break;
		case 5:
			if (this.storyActive) {
				if (!isStoryDone()) {
					return false;
				}

				this.storyActive = false;
				MenuScreen.clearKeys();
				this.storyText = null;
				return true;
			}

			this.startStory(this.storyText, 5);
			break;
		case 6:
			if (this.storyActive) {
				if (!isStoryDone()) {
					return false;
				}

				this.storyActive = false;
				MenuScreen.clearKeys();
				this.storyText = null;
				return true;
			}

			this.startStory(this.storyText, 6);
			break;
		// Mode 7 runs the four ending pages, texts 31 to 34: each finished page starts the next
		// and returns false, and after the fourth the game returns to the title.
		case 7:
			if (this.storyActive) {
				if (!isStoryDone()) {
					return false;
				}

				this.storyActive = false;
				MenuScreen.clearKeys();
				++endingPage;
				if (endingPage == 1) {
					this.startStory(MenuScreen.endingTexts[32], 7);
				} else if (endingPage == 2) {
					this.startStory(MenuScreen.endingTexts[33], 7);
				} else if (endingPage == 3) {
					this.startStory(MenuScreen.endingTexts[34], 7);
				} else if (endingPage == 4) {
					// After the last page the game goes back to the title.
					this.engine.returnToTitle();
					return true;
				}

				return false;
			}

			loadEndingImages();
			endingPage = 0;
			this.startStory(MenuScreen.endingTexts[31], 7);
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Makes the tagged or plain actor the one the camera follows; an empty slot changes nothing.
	 */
	public final boolean focusActor(int unitId) {
		unitId = resolveActorSlot(unitId);
		if (actors[unitId] != null) {
			this.player = actors[unitId];
		}

		return true;
	}

	public final boolean stopMusic() {
		MenuScreen.sound.stop();
		return true;
	}

	/**
	 * Restores the default follow offsets of 240 and 320 px in fixed point and drops any camera
	 * target.
	 */
	public final boolean resetCameraFocus() {
		this.followOffsetX = 15 << 14;
		this.followOffsetY = 20 << 14;
		this.hasTarget = false;
		return true;
	}

	/**
	 * Runs numbered script commands. Commands 0, 3, 9, 11 and 13 return false until done, 6 and 12
	 * return false without a matching actor, and the others return true at once. Slot 0 must hold
	 * a PlayScene.
	 */
	public final boolean runCommand(int command, int arg1, int arg2, int arg3, int arg4) {
		PlayScene hero = (PlayScene) actors[0];
		switch (command) {
		case 0:
			boolean arrived;
			// Command 0 walks the hero to tile (arg1, arg2) and clears its pending combo on
			// arrival.
			if (arrived = hero.walkTo(arg1 * this.map.getTileWidth() << 10, arg2 * this.map.getTileHeight() << 10)) {
				hero.hasPendingCombo = false;
			}

			return arrived;
		case 1:
			// Command 1 sets a camera region of arg3 x arg4 tiles at tile (arg1, arg2); a zero
			// height becomes 1 so updateScene still follows vertically in the air.
			this.targetX = arg1 * this.map.getTileWidth() << 10;
			this.targetY = arg2 * this.map.getTileHeight() << 10;
			this.hasTarget = true;
			this.viewWidth = this.map.getTileWidth() * arg3 << 10;
			this.viewHeight = this.map.getTileHeight() * arg4 << 10;
			if (this.viewHeight == 0) {
				this.viewHeight = 1;
			}

			return true;
		case 2:
			// Command 2 adds hero slot arg1 - 1.
			Actor.hero.addSlot(arg1 - 1);
			return true;
		case 3:
			// Command 3 waits: the first call arms 61, and each later call checks and decrements
			// the timer, so true comes on the 62nd later call. Command 9 does the same with 80.
			if (waiting) {
				if (waitTimer-- == 0) {
					waiting = false;
					return true;
				}
				break;
			}
			waiting = true;
			waitTimer = 61;
			break;
		case 4:
			// Command 4 with arg1 0 starts an endless shake of arg2 px; any other arg1 stops it.
			if (arg1 == 0) {
				shakeSpeed = arg2;
				repeatFlag = true;
				shakeTime = 100;
			} else {
				repeatFlag = false;
				shakeTime = 0;
			}

			return true;
		case 5:
			// Puts actor arg2 on draw layer 0, or behind it on layer -1.
			if (arg1 == 0) {
				if (actors[arg2] != null) {
					actors[arg2].drawLayer = 0;
				}
			} else if (actors[arg2] != null) {
				actors[arg2].drawLayer = -1;
			}

			return true;
		case 6:
			{
				// Command 6 moves a tagged or plain actor to tile (arg2, arg3) at once.
				int slot = resolveActorSlot(arg1);
				int x = arg2 * this.map.getTileWidth() << 10;
				int y = arg3 * this.map.getTileHeight() << 10;
				if (actors[slot] != null) {
					actors[slot].posX = x;
					actors[slot].posY = y;
					return true;
				}

				return false;
			}
		case 7:
			// Commands 7 and 8 give the hero new hand item arg1 - 1 or inventory item arg1.
			Actor.hero.hand.addNewItem(arg1 - 1);
			return true;
		case 8:
			Actor.hero.inventory.addItems(arg1, 1, 1);
			return true;
		case 9:
			if (waiting) {
				if (waitTimer-- == 0) {
					waiting = false;
					return true;
				}
				break;
			}
			waiting = true;
			waitTimer = 80;
			break;
		case 10:
			this.engine.openMap();
			return true;
		case 11:
			// Command 11 shows the info screen for hand item arg1 - 1 until key code 128, which
			// returns to state 0 and resets the screen's steps.
			this.infoItemIndex = arg1 - 1;
			this.state = 4;
			if (Game.getInstance().getLastKey() == 128) {
				this.state = 0;
				GameScene.infoScreenStep = 0;
				this.previewStep = 0;
				Game.getInstance().resetKeys();
				Game.getInstance().clearLastKey();
				return true;
			}
			return false;
		case 12:
			// Command 12 stops a companion in slot arg1 from following.
			if (actors[arg1] != null && actors[arg1].isCompanion()) {
				((Character) actors[arg1]).following = false;
				Actor.hero.clearState();
				return true;
			}
			break;
		case 13:
			// Command 13 gives every sorted actor fade mode arg1 once, then waits for the first
			// sorted actor's fade to end.
			if (!actorCommandIssued) {
				actorCommandIssued = true;
				for (int l = 0; l < this.sortedCount; ++l) {
					this.sortedActors[l].setFadeMode(arg1);
				}
				break;
			}
			if (this.sortedActors[0].isFadeDone()) {
				actorCommandIssued = false;
				return true;
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Releases the tagged or plain actor's slot through releaseSlot; returns true in every case.
	 */
	public final boolean removeTaggedActor(int objectId, int unused) {
		objectId = resolveActorSlot(objectId);
		if (actors[objectId] != null) {
			actors[objectId].releaseSlot();
		}

		return true;
	}

	/**
	 * True while the hero's health is not positive or a notice is open.
	 */
	private boolean cannotChangeStage() {
		if (Actor.hero.health > 0 && !noticeOpen) {
			return false;
		}
		return true;
	}

	/**
	 * Same as changeStage, but returns true even when blocked, so a caller polling it moves on.
	 */
	public final boolean changeStageNow(int stageId, int tileX, int tileY, int direction) {
		if (this.cannotChangeStage()) {
			return true;
		}
		switch (direction) {
		case 0:
			GameScene.spawnDirection = direction;
			break;
		default:
			GameScene.spawnDirection = Integer.MIN_VALUE;
			break;
		}
		GameScene.spawnTileX = tileX;
		GameScene.spawnTileY = tileY;
		this.engine.changeStage(stageId);
		return true;
	}

	/**
	 * Lays out 45 rows, 2 px tall, one every 2 px from y 90, each with five segments 64 to 128 px
	 * wide placed end to end from the right screen edge leftward, or from x 0 rightward when the
	 * hero is mirrored. Each segment gets a colour picked by nextStaticBounded(6). It runs in the
	 * constructor, so the layout follows the hero's mirroring at that time.
	 */
	private void initSpeedLines() {
		for (int i = 0; i < 45; i++) {
			for (int j = 0; j < 5; j++) {
				speedLines[i][j][2] = 64 + RandomUtil.nextStaticBounded(65);
				speedLines[i][j][1] = 90 + (i << 1);
				speedLines[i][j][3] = 2;
				int color;
				switch (RandomUtil.nextStaticBounded(6)) {
				case 0:
					color = -16761857;
					break;
				case 1:
					color = -16749569;
					break;
				case 2:
					color = -16714291;
					break;
				case 3:
					color = -16732946;
					break;
				case 4:
					color = -16741633;
					break;
				case 5:
					color = -16749569;
					break;
				default:
					color = -16721665;
					break;
				}
				speedLines[i][j][4] = color;
				if (!Actor.hero.mirrored) {
					if (j == 0) {
						speedLines[i][j][0] = 240 - speedLines[i][j][2];
					} else {
						speedLines[i][j][0] = speedLines[i][j - 1][0] - speedLines[i][j][2];
					}
				} else if (j == 0) {
					speedLines[i][j][0] = 0;
				} else {
					speedLines[i][j][0] = speedLines[i][j - 1][0] + speedLines[i][j - 1][2];
				}
			}
		}
	}

	/**
	 * Cutscene targets are bosses, hazards and enemies; with selectedSlot 1, flying enemies are
	 * left out.
	 */
	private boolean isCutsceneTarget(Actor actor) {
		if (!actor.isPlatformType() && !actor.isHazardType()) {
			if (Actor.hero.selectedSlot != 1) {
				if (actor.isMobile()) {
					return true;
				}
			} else if (actor.isMobile() && !actor.isFlyingType()) {
				return true;
			}
			return false;
		}

		return true;
	}

	/**
	 * Starts the weapon cutscene for the hero's selected slot; a negative slot does nothing. The
	 * actors isCutsceneTarget picks are frozen, a helper actor is spawned 20 px from the hero, and
	 * the slot is used up; render drives the rest.
	 */
	public final void startCutscene() {
		if (Actor.hero.selectedSlot < 0) {
			return;
		}

		cutsceneActive = true;
		cutsceneTimer = 0;
		cutscenePhase = 0;
		cutsceneFrame = 0;
		for (int i = 0; i < actors.length; ++i) {
			if (actors[i] != null && isCutsceneTarget(actors[i])) {
				actors[i].setActive(false);
			}
		}

		cutsceneTextX = 0;
		// 20 px is 20480 in fixed point, negative for facing 0 and positive for facing
		// Integer.MIN_VALUE.
		int distance = -20480;
		if (Actor.hero.facing == Integer.MIN_VALUE) {
			distance = 20480;
		}

		cutsceneTextX = 240;
		// Slot 0 picks helper type 32 once maxCharacter reaches 4 and type 30 before that; each
		// spawn gets the slot's phase 2 length minus a per-slot amount.
		if (Actor.hero.selectedSlot == 0) {
			cutsceneSprite = SpriteSheet.sheets[64];
			if (GameScene.maxCharacter >= 4) {
				cutsceneFrame = 1;
				Actor.hero.spawnByType(32, Actor.hero.posX + distance, Actor.hero.posY, Actor.hero.facing, cutsceneDurations[Actor.hero.selectedSlot] - 26);
			} else {
				Actor.hero.spawnByType(30, Actor.hero.posX + distance, Actor.hero.posY, Actor.hero.facing, cutsceneDurations[Actor.hero.selectedSlot] - 26);
			}
		} else if (Actor.hero.selectedSlot == 1) {
			cutsceneSprite = SpriteSheet.sheets[65];
			Actor.hero.spawnByType(26, Actor.hero.posX + distance, Actor.hero.posY, Actor.hero.facing, cutsceneDurations[Actor.hero.selectedSlot]);
		} else if (Actor.hero.selectedSlot == 2) {
			cutsceneSprite = SpriteSheet.sheets[66];
			Actor.hero.spawnByType(33, Actor.hero.posX + distance, Actor.hero.posY, Actor.hero.facing, cutsceneDurations[Actor.hero.selectedSlot] - 5);
		}
		Actor.hero.useSlot();
	}

	/**
	 * Raises the alert that render plays from its next frame.
	 */
	public static void triggerAlert(Predator source) {
		GameScene.alertTriggered = true;
	}

	/**
	 * Sets the shared vibration time that render also sets for alerts and level-ups.
	 */
	public static void setVibration(int time) {
		GameScene.vibration = time;
	}

	/**
	 * Resets the story state for a mode; modes 5 and 6 fade out, so they start fully opaque.
	 */
	private void startStory(String text, int mode) {
		storyActive = true;
		storyMode = mode;
		storyStep = 0;
		storyAlpha = 0;
		storyText = text;
		storyScroll = 0;
		switch (storyMode) {
		case 5:
		case 6:
			storyAlpha = 255;
			break;
		default:
			break;
		}
	}

	private boolean isStoryDone() {
		if (storyStep == 10) {
			return true;
		}
		return false;
	}

	/**
	 * Scrolls the story up 1.5 px per frame from y 270 inside a window from y 50 to 270, with a
	 * blinking hint; it ends when storyTimer runs out or key code 128 is pressed.
	 */
	private void drawScrollingStory(Graphics graphics) {
		if (storyTimer-- > 0) {
			int rowHeight = MenuScreen.lineHeight + 2;
			graphics.setColor(207, 137, 32);
			graphics.setClip(0, 50, 240, 220);
			MenuScreen.drawTextBlock(graphics, storyText, 180, 30, 270 - (storySpeed * storyScroll++ >> 10), rowHeight, 20, 8781290, 8781290, true);
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(7583405);
			if (Game.getInstance().frameCounter % 9 < 5) {
				graphics.drawString(MenuScreen.texts[114], 120, 315, 33);
			}
			if (Game.getInstance().getLastKey() != 128) {
				return;
			}
		}

		storyStep = 10;
	}

	/**
	 * Draws the area name, subtitle and area emblem for characterIndex; index 5 reuses emblem
	 * frame 4.
	 */
	private void drawAreaTitle(Graphics graphics, int y) {
		RenderUtil.drawOutlinedText(graphics, areaNames[0][characterIndex], 120, 25, 17, 16777215, titleColor);
		RenderUtil.drawOutlinedText(graphics, subtitleText, 120, 50, 17, 16777215, titleColor);
		if (characterIndex == 5) {
			specialSprite.draw(graphics, 103, 75, 4, 0, 0);
			return;
		}
		specialSprite.draw(graphics, 103, 75, characterIndex, 0, 0);
	}

	/**
	 * Groups actor types: 2, 5, 7, 11, 16, 27 and 76 are category 1, 3 and 6 are category 2, and
	 * the rest are 0.
	 */
	public final int getActorCategory(int type) {
		switch (type) {
		case 2:
		case 5:
		case 7:
		case 11:
		case 16:
		case 27:
		case 76:
			return 1;
		case 3:
		case 6:
			return 2;
		default:
			return 0;
		}
	}
}
