/*
 * Holds one skill's data read from a stream and builds its text and cost from shared tables in
 * GameScene and PlayScene. The constructor stores a string into GameScene.skillNames at its slot.
 * formatText later reads skillNames at nameIndex and passes it to MenuScreen.replaceTokens with
 * token A and a number.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Static data for a character skill.
 */
public final class SkillInfo {

    public int id;

    public int power;
    int nameIndex;

    public String description;

    private int rawCost;

    public int value;
    public int tier;

    public int category;

    public int actorType;
    public int actorFrame;

    int itemLevel;
    int sortOrder;

    /**
     * column is capped at 10, so 12 reads column 10. With byId, the row whose first entry equals
     * row is used, and 0 is returned if none does; otherwise row is a direct index.
     */
    public final int lookup(int row, int column, boolean byId) {
        int index = column;
        if (column > 10) {
            index = 10;
        }
        if (byId) {
            for (int i = 0; i < GameScene.shopTable.length; i++) {
                if (GameScene.shopTable[i][0] == row) {
                    return GameScene.shopTable[i][index];
                }
            }
            return 0;
        }
        return GameScene.shopTable[row][index];
    }

    /**
     * Only tiers up to 25 recompute power, and they store the result, so a later formatText with
     * useBonus false multiplies the new value.
     */
    public final int computeBonus(int level, int baseValue) {
        if (tier <= 25) {
            power = lookup(nameIndex, level, true) + baseValue;
        }
        return power;
    }

    public SkillInfo(DataInputStream input, int slot) {
        new StringBuffer();
        try {
            nameIndex = input.readByte();
            description = input.readUTF();
            GameScene.skillNames[slot] = input.readUTF();
            power = input.readShort();
            tier = input.readByte() - 1;
            rawCost = input.readShort();
            // Integer division: a raw cost of 125 gives value 12.
            value = rawCost / 10;
            actorType = input.readByte();
            actorFrame = input.readByte();
            category = input.readByte();
            input.readByte();
            sortOrder = input.readByte();
        } catch (Exception ignored) {
        }
    }

    public SkillInfo() {
        new StringBuffer();
    }

    public final String formatText(int level, int baseValue, boolean useBonus, int multiplier) {
        // Categories 4 and 7 show the text unchanged.
        switch(category) {
        case 4:
        case 7:
            return GameScene.skillNames[nameIndex];
        default:
            if (!useBonus) {
                return MenuScreen.replaceTokens(GameScene.skillNames[nameIndex], String.valueOf('A'), multiplier * power);
            }
            return MenuScreen.replaceTokens(GameScene.skillNames[nameIndex], String.valueOf('A'), computeBonus(level, baseValue));
        }
    }

    public final boolean isSpecial() {
        switch(category) {
        case 3:
        case 5:
        case 6:
        case 9:
        case 10:
            return true;
        default:
            return false;
        }
    }

    public final int getScaledCost() {
        // If nameIndex matches a slot flag, the cost rises by half per counter: raw cost 100 with
        // counter 3 gives (2 + 3) * 100 / 2 = 250. Otherwise the raw cost is returned.
        for (int i = 0; i < PlayScene.slotFlags.length; i++) {
            if (PlayScene.slotFlags[i] == nameIndex) {
                return (2 + PlayScene.slotCounters[i]) * rawCost / 2;
            }
        }
        return rawCost;
    }
}
