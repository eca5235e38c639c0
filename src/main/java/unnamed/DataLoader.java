package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fills the game's static tables (GameScene) and text tables (MenuScreen) from plain data files
 * under /res. GameScene.loadStageAssets step 5 calls the ten load*Table methods in one try, in
 * the order below, so the first missing or short file skips every later table; skillInfos is
 * read right after that try. The map screen calls loadWorldMap when it opens.
 *
 * Every file is read whole (not a pack) with DataInputStream, so numbers are big-endian and text
 * is readUTF (u16 length + modified UTF-8), as in the scripts and the record classes. Three forms
 * recur:
 *   ints    = s16 n, then n x s32
 *   strings = s16 n, then n x UTF
 *   table   = s16 rows, then per row: s16 n, then n x s32     (rows may differ in length)
 *
 * Files, each a sequence in this order, with what the readers need:
 *   /res/stage.dat     table   levelSettings  rows {stageId, rank, characterIndex 0..5}, one per
 *                              stage entered (first stage, prologue 141)
 *                      strings levelNames     one per levelSettings row, same order
 *   /res/text.dat      strings MenuScreen.texts        >= 157 (0..4 title menu, 58/59 soft keys)
 *                      strings MenuScreen.messages     >= 200
 *                      strings MenuScreen.labels       >= 31
 *                      strings MenuScreen.storyTexts   every pos a script's playStory passes
 *                      strings MenuScreen.endingTexts  >= 35 (31..34)
 *                      strings MenuScreen.hints        >= 10 (9)
 *   /res/skill.dat     s16 n, then n SkillInfo records -> skillInfos, by item id (n >= 44: the
 *                      cheat game adds ids 0..43); record i writes its label to skillNames[i]
 *                      and must have nameIndex == i:
 *                      s8 nameIndex, UTF description, UTF label, s16 power, s8 tier+1,
 *                      s16 rawCost, s8 actorType, s8 actorFrame, s8 category, s8 (skipped), s8 sortOrder
 *   /res/weapon.dat    s16 n, then n ItemTemplate records -> weaponTypes (one per skill slot id):
 *                      s8, UTF name, UTF description, UTF tag, s8, s16, s8 costType, s16 cost,
 *                      s16 cooldown, s16 height
 *   /res/creature.dat  s16 n, then n CharacterInfo records -> creatures, the gear by item id
 *                      (n >= 21: a new game adds id 20; >= 50 for the cheat games):
 *                      s8, UTF name, s8 index+1, UTF, s8 group+1, s8 type, s16 cost, s8 rarity,
 *                      s8 element, s16 exp, s16 attack, s8 level, s16 defense, s16 speed, s8 flags
 *   /res/enemy.dat     table   enemyTable  >= 14 columns, [0] actor type, found by that
 *                              column; [13] a platform type's accuracy bonus
 *                      table   levelTable  >= 6 columns {key, scoreReward, health, attackPower, defense,
 *                              bonus}
 *                      table   dropTable   >= 9 columns {skillId, then per phase 0, 1:
 *                              failSkill, failRate, successSkill, successRate}
 *   /res/item.dat      strings itemNames
 *                      table   itemTable   >= 12 columns {area, ., five (skill, rate) pairs}
 *   /res/shop.dat      table   shopTable   skill bonus per level: >= 11 columns {nameIndex, 1..10}
 *                      ints    priceTable  >= 11
 *   /res/progress.dat  table   stageData   >= 6 rows (chapters), triplets {stageId, ., .}
 *                      ints    expTable
 *   /res/map.dat       s16 rows, then per row: strings -> areaNames, 2 rows x 6 (titles,
 *                      subtitles), indexed by characterIndex
 *   /res/world<c>.dat  (c = characterIndex 0..5) s16 n (at most 31), then n areas of 16 x s16:
 *                      8 area values {stageId, x1, y1, x2, y2, kind 0..2, ., .} -> worldMapAreas[i][0],
 *                      8 link values {x1, y1, x2, y2, ...} with -1 after the last link
 *                      -> worldMapAreas[i][1]; n -> worldMapAreaCount
 */
public final class DataLoader {

	/**
	 * The leading slash makes the path absolute, so it does not matter which class resolves it. A
	 * missing file gives a null stream, and the first read then throws NullPointerException rather
	 * than IOException.
	 */
	private static DataInputStream open(String path) {
		return new DataInputStream(path.getClass().getResourceAsStream(path));
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		// The count is a signed s16, so a count above 32767 reads as negative and the allocation
		// throws NegativeArraySizeException. A count of 0 reads nothing further. For example, a
		// count of 3 takes 2 + 3 x 4 = 14 bytes.
		int[] values = new int[in.readShort()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	private static String[] readStrings(DataInputStream in) throws IOException {
		// Each string carries its own u16 byte length, so one wrong length shifts every value read
		// after it.
		String[] values = new String[in.readShort()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readUTF();
		}
		return values;
	}

	private static int[][] readTable(DataInputStream in) throws IOException {
		// Rows are allocated without a length because each row reads its own count, so rows can
		// differ in length.
		int[][] rows = new int[in.readShort()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = readInts(in);
		}
		return rows;
	}

	public static void loadStageTable() throws IOException {
		DataInputStream in = open("/res/stage.dat");
		// The table comes first in the file, and the names follow it directly.
		GameScene.levelSettings = readTable(in);
		GameScene.levelNames = readStrings(in);
		in.close();
	}

	public static void loadTextTable() throws IOException {
		DataInputStream in = open("/res/text.dat");
		// The six lists lie back to back with no markers between them, so a wrong count in one
		// list misreads every list after it.
		MenuScreen.texts = readStrings(in);
		MenuScreen.messages = readStrings(in);
		MenuScreen.labels = readStrings(in);
		MenuScreen.storyTexts = readStrings(in);
		MenuScreen.endingTexts = readStrings(in);
		MenuScreen.hints = readStrings(in);
		in.close();
	}

	public static void loadSkillTable() throws IOException {
		DataInputStream in = open("/res/skill.dat");
		// The count is read once and sizes both skillNames and skillInfos, so the two arrays
		// always have the same length.
		int count = in.readShort();
		// The SkillInfo constructor stores each record's label at its slot, so the label table
		// must exist before the first record is read.
		GameScene.skillNames = new String[count];
		GameScene.skillInfos = new SkillInfo[count];
		for (int i = 0; i < count; i++) {
			// The index lets the record write its label to skillNames[i].
			GameScene.skillInfos[i] = new SkillInfo(in, i);
		}
		in.close();
	}

	public static void loadWeaponTable() throws IOException {
		DataInputStream in = open("/res/weapon.dat");
		GameScene.weaponTypes = new ItemTemplate[in.readShort()];
		for (int i = 0; i < GameScene.weaponTypes.length; i++) {
			GameScene.weaponTypes[i] = new ItemTemplate(in, 0);
		}
		in.close();
	}

	public static void loadCreatureTable() throws IOException {
		DataInputStream in = open("/res/creature.dat");
		GameScene.creatures = new CharacterInfo[in.readShort()];
		for (int i = 0; i < GameScene.creatures.length; i++) {
			// Each record is given its own index, which is also its item id.
			GameScene.creatures[i] = new CharacterInfo(in, i);
		}
		in.close();
	}

	public static void loadEnemyTable() throws IOException {
		DataInputStream in = open("/res/enemy.dat");
		// The three tables are read in file order: enemyTable, levelTable, then dropTable.
		GameScene.enemyTable = readTable(in);
		GameScene.levelTable = readTable(in);
		GameScene.dropTable = readTable(in);
		in.close();
	}

	public static void loadItemTable() throws IOException {
		DataInputStream in = open("/res/item.dat");
		GameScene.itemNames = readStrings(in);
		GameScene.itemTable = readTable(in);
		in.close();
	}

	public static void loadShopTable() throws IOException {
		DataInputStream in = open("/res/shop.dat");
		GameScene.shopTable = readTable(in);
		GameScene.priceTable = readInts(in);
		in.close();
	}

	public static void loadProgressTable() throws IOException {
		DataInputStream in = open("/res/progress.dat");
		GameScene.stageData = readTable(in);
		GameScene.expTable = readInts(in);
		in.close();
	}

	public static void loadMapTable() throws IOException {
		DataInputStream in = open("/res/map.dat");
		// Rows are allocated empty, and each row gets as many names as its own count says.
		GameScene.areaNames = new String[in.readShort()][];
		for (int i = 0; i < GameScene.areaNames.length; i++) {
			GameScene.areaNames[i] = readStrings(in);
		}
		in.close();
	}

	/**
	 * Fills the world map of one character into worldMapAreas, which the caller has just
	 * allocated as short[31][2][8]. It runs outside any try, so it catches its own read errors,
	 * as the record readers do.
	 */
	public static void loadWorldMap(int characterIndex) {
		// Any exception, a missing file included, ends the load without a report. Areas read so
		// far stay in place, and worldMapAreaCount keeps the count already read, or its earlier
		// value if the first read failed.
		try {
			DataInputStream in = open("/res/world" + characterIndex + ".dat");
			// The count is stored before any area is read. It must not exceed 31, the first
			// dimension of worldMapAreas.
			GameScene.worldMapAreaCount = in.readShort();
			for (int i = 0; i < GameScene.worldMapAreaCount; i++) {
				for (int j = 0; j < 8; j++) {
					// Each area takes 16 x 2 = 32 bytes, so area i starts at byte 2 + 32 i (area 2
					// at byte 66).
					GameScene.worldMapAreas[i][0][j] = in.readShort();
				}
				for (int j = 0; j < 8; j++) {
					GameScene.worldMapAreas[i][1][j] = in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * All members are static, so no instance is ever made.
	 */
	private DataLoader() {
	}
}
