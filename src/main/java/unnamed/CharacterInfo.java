/*
 * Holds one character's stats, read from a binary stream in a fixed field order; isBoss and
 * getStat answer queries on the loaded values.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Static data for a fighter character.
 */
public final class CharacterInfo {

    public String name;
    public int type;
    public int group;

    public int index;

    public int level;

    public int element;

    public int cost;
    public int rarity;

    public int exp;

    int attack;
    int defense;

    int speed;

    public int flags;

    public CharacterInfo() {
    }

    public final boolean isBoss() {
        if (type == 10) {
            return true;
        }
        return false;
    }

    /**
     * Stat code 1 gives attack and 2 gives defense; any other code, including 0, gives 0.
     */
    public final int getStat(int stat) {
        int result = 0;
        switch (stat) {
        case 1:
            result = attack;
            break;
        case 2:
            result = defense;
            break;
        }
        return result;
    }

    /**
     * Reads must follow the data layout exactly. Index and group are stored one lower than in the
     * data, so a byte 1 becomes 0. Any read failure is swallowed, which leaves the later fields at
     * 0 or null.
     */
    public CharacterInfo(DataInputStream input, int dummy) {
        try {
            input.readByte();
            name = input.readUTF();
            index = input.readByte() - 1;
            input.readUTF();
            group = input.readByte() - 1;
            type = input.readByte();
            cost = input.readShort();
            rarity = input.readByte();
            element = input.readByte();
            exp = input.readShort();
            attack = input.readShort();
            level = input.readByte();
            defense = input.readShort();
            speed = input.readShort();
            flags = input.readByte();
        } catch (Exception ignored) {
        }
    }
}
