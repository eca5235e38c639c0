/*
 * Holds one item template's text, cost and timing fields, which the stream constructor reads in a
 * fixed order.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemTemplate {
    public String name;
    String description;
    public String tag;

    int costType;
    int cost;
    int cooldown;
    int height;

    int manaCostType = 1;
    int goldCostType = 2;

    // Read by GameScene's weapon cutscene for slots 0 and 2.
    int skillId;

    public ItemTemplate() {
    }

    public ItemTemplate(DataInputStream ds, int lang) {
        // A failed read is swallowed, leaving later fields at their defaults; the leading byte and
        // the short after skillId are read only to skip them.
        try {
            ds.readByte();
            name = ds.readUTF();
            description = ds.readUTF();
            tag = ds.readUTF();
            skillId = ds.readByte();
            ds.readShort();
            costType = ds.readByte();
            cost = ds.readShort();
            // Cooldown and height are scaled by 8.
            cooldown = ds.readShort() << 3;
            height = ds.readShort() << 3;

        } catch (Exception e) {
        }
    }

}
