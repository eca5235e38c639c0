/*
 * Keeps a bag of item slots, each an 8-byte record held in a Vector, up to a fixed capacity.
 * getItemField decodes a record's bytes by field number, and the queries, counters and sorter read
 * records through it. Mutators edit the byte arrays in place. addItems and canAddItems walk the
 * stacks the same way: first they fill matching stacks, then they open new slots until capacity.
 * Categories 1, 2 and 8 are not stored; they go through applyItemEffect to Actor.hero.
 * Definitions, creatures and prices come from GameScene's static tables.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {

    // 物品栏格子数量
    private int capacity = 0;

    // 背包物品格子
    public Vector items;

    /**
     * 物品
     */
    public Inventory(int size) {
        // Vector's argument is only an initial allocation; the real size limit is the capacity
        // field, which addNewItem, addItemsOfKind, canAddItems and addItems check, while
        // addRawItem appends without checking it.
        items = new Vector(size);
        capacity = size;
    }

    /**
     * 获取物品包裹中某件物品的信息
     * 0：物品id
     * 1: 数量
     * 2：类型
     */
    public final int getItemField(int field, int slot) {
        // Throws if slot is out of range; callers that need a soft failure check bounds
        // first.
        byte[] item = (byte[]) this.items.elementAt(slot);
        // Record layout these cases read: byte 0 count, byte 1 item id, byte 2 type, byte 3 ready
        // flag, byte 4 level, byte 5 definition id, byte 6 power, byte 7 flag; fields 3 and 12
        // read the same byte, field 13 asks for two bytes from offset 4 (the pair setDurability
        // writes), and field 5 or any unlisted number prints a message and returns 0.
        switch (field) {
            case 0:
                return StreamUtil.readField(item, 1, 1);
            case 1:
                return StreamUtil.readField(item, 0, 1);
            case 2:
                return StreamUtil.readField(item, 2, 1);
            case 3:
                return StreamUtil.readField(item, 3, 1);
            case 4:
                return StreamUtil.readField(item, 4, 1);
            case 6:
                return StreamUtil.readField(item, 5, 1);
            case 7:
                return StreamUtil.readField(item, 6, 1);
            case 8:
                return StreamUtil.readField(item, 7, 1);
            case 12:
                return StreamUtil.readField(item, 3, 1);
            case 13:
                return StreamUtil.readField(item, 4, 2);
            default:
                System.out.println("提取包裹信息参数不正确");
                return 0;
        }
    }

    // 武器耐久度
    public final int getDurability(int slot) {
        // Reads only byte 4, one byte wide; the two-byte value written by setDurability is read
        // through field 13 instead.
        return getItemField(4, slot);
    }

    /**
     * True only for a weapon-type slot whose byte 3 is set and whose byte 7 (field 8) is nonzero;
     * equipItem sets both bytes and resetFlags clears byte 7.
     */
    private boolean isSpecial(int slot) {
        if (isWeaponType(slot) && isReady(slot)) {
            if (getItemField(8, slot) == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public final int getFlags(int slot) {
        // Field 7 maps to byte 6, which addItems fills from the definition's power.
        return getItemField(7, slot);
    }

    /**
     * Uses field 4 as an index into priceTable and returns half that entry, or 0 when field 4 is
     * outside the table.
     */
    public final int getScaledValue(int index) {
        int dura = getItemField(4, index);
        // The loop only matches field 4 against each table index, so it acts as a bounds check: a
        // field 4 of 3 returns priceTable[3] / 2 with integer division, and a value at or past the
        // table length returns 0.
        for (int i = 0; i < GameScene.priceTable.length; i++) {
            if (i == dura) {
                return GameScene.priceTable[i] / 2;
            }
        }
        return 0;
    }

    public final int getTableEntry(int idx) {
        // Only the upper end is clamped, so 14 reads entry 10, which therefore has to exist in
        // priceTable.
        if (idx > 10) {
            idx = 10;
        }
        return GameScene.priceTable[idx];
    }

    public final byte[] getRawItem(int i) {
        // Unlike getItemField, an out-of-range index yields null instead of throwing.
        if (i < 0 || i >= this.items.size()) {
            return null;
        }
        return (byte[]) this.items.elementAt(i);
    }

    public final void addRawItem(byte[] data) {
        // Appends as given, so the caller must supply an array in the 8-byte layout getItemField
        // reads.
        this.items.addElement(data);
    }

    /**
     * 装备数据的element非零且与字段13一致
     */
    public final boolean isUpgradable(int slot) {
        CharacterInfo slotItem;

        // With gotId, getGearAt looks up creatures by the slot's item id; a negative slot gives
        // null.
        if ((slotItem = getGearAt(slot, true)) == null) {
            return false;
        }

        int exp = getItemField(13, slot);

        // The slot is upgradable only when the creature has a nonzero element and its exp equals
        // the two-byte value stored at bytes 4 and 5.
        if (slotItem.element == 0) {
            return false;
        }

        if (exp != slotItem.exp) {
            return false;
        }

        return true;

    }

    public final boolean isEquipped(int slot) {
        if (slot < 0 || slot >= this.items.size()) {
            return false;
        }

        // Any nonzero byte 3 counts as equipped; equipItem sets it to 1.
        if (getItemField(12, slot) != 0) {
            return true;
        }

        return false;
    }

    /**
     * 寻找类别为7的物品定义，返回其nameIndex
     */
    public final int findCurrencyId() {
        // Returns the nameIndex of the first definition with category 7, or -1 when none has that
        // category.
        int currencyId = -1;
        for (int i = 0; i < GameScene.skillInfos.length; i++) {
            if (GameScene.skillInfos[i].category == 7) {
                currencyId = GameScene.skillInfos[i].nameIndex;
                break;
            }
        }

        return currencyId;
    }

    public final int getCurrencyTotal() {
        int totalCurrency = 0;
        for (int i = 0; i < this.items.size(); i++) {
            // Sums the byte 0 counts of every slot of type 7, so separate stacks add up, e.g.
            // stacks of 40 and 99 give 139.
            if (getItemField(2, i) == 7) {
                totalCurrency += getItemField(1, i);
            }
        }

        return totalCurrency;
    }

    /**
     * 计算某类型某id物品
     */
    public final int countItems(int type, int id) {
        int num = 0;
        for (int i = 0; i < this.items.size(); i++) {
            // Both type and id must match; counts from separate stacks of the same item are added
            // together.
            if (getItemField(2, i) == type && getItemField(0, i) == id) {
                num += getItemField(1, i);
            }
        }

        return num;
    }

    /**
     * 寻找已装备的物品
     */
    public final int findEquipped(boolean gotId) {
        boolean match;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.elementAt(i) != null) {

                match = false;
                // Returns on the first slot whose byte 3 is exactly 1, giving its item id when
                // gotId is set and its slot index otherwise; -1 means no slot matched.
                if (getItemField(12, i) == 1) {
                    match = true;
                }

                if (match) {
                    if (gotId) {
                        return getItemField(0, i);
                    } else {
                        return i;
                    }
                }
            }
        }
        System.out.println("没有武器已装备。");
        return -1;
    }

    /**
     * 升级
     */
    public final void upgradeItem(int slot) {

        // The replacement record keeps only the slot position: the id is incremented, the count
        // set to 1 and the type to 20, and bytes 3 to 7 are zeroed, so ready state and flags are
        // cleared.
        int itemId = getItemField(0, slot) + 1;

        byte[] updatedWeapon = new byte[8];
        updatedWeapon[0] = 1;
        updatedWeapon[1] = (byte) itemId;
        updatedWeapon[2] = 20;

        for (int i = 3; i < 8; ++i) {
            updatedWeapon[i] = 0;
        }

        this.items.setElementAt(updatedWeapon, slot);
    }

    /**
     * 设置耐久字段
     */
    public final void setDurability(int slot, int max) {
        if (slot < 0 || slot >= this.items.size()) {
            return;
        }

        byte[] slotItem = (byte[]) this.items.elementAt(slot);
        // Stores max as 16 bits, low byte first; e.g. 300 puts 44 in byte 4 and 1 in byte 5. Field
        // 13 reads this pair, and bits above 16 are dropped.
        slotItem[4] = (byte) max;
        slotItem[5] = (byte) (max >> 8);
        this.items.setElementAt(slotItem, slot);
    }

    public final void addNewItem(int tag) {
        if (tag < 0) {
            return;
        }

        // Full means the size has reached capacity; the item is dropped with only a console
        // message.
        if (this.items.size() >= this.capacity) {
            System.out.println("物品栏已满。");
            return;
        }

        // New records hold count 1, id tag and type 20, the type that getSlotObject resolves
        // through creatures.
        byte[] itemData = new byte[8];
        itemData[0] = 1;
        itemData[1] = (byte) tag;
        itemData[2] = 20;
        for (int i = 3; i < 8; i++) {
            itemData[i] = 0;
        }

        this.items.addElement(itemData);
    }

    /**
     * Applies the consumable effect selected by the definition's tier; itemLevel is used as a level
     * clamped to at least 1.
     */
    private void applyItemEffect(int typeId, int itemLevel) {

        if (typeId < 0) {
            return;
        }

        SkillInfo item = GameScene.skillInfos[typeId];

        // level is used only by tiers 12 to 25; every other tier ignores it.
        int level = itemLevel;

        if (level < 1) {
            level = 1;
        }

        // Tiers 0 to 9 and 41 act on Actor.hero directly, while 10, 11 and unlisted tiers do
        // nothing.
        switch (item.tier) {
            case 0:
                Actor.hero.heal(item.power, true);
                break;
            case 1:
                Actor.hero.refill(true, false);
                break;
            case 2:
                Actor.hero.restoreMana(item.power, true);
                break;
            case 3:
                Actor.hero.refill(false, true);
                break;
            case 4:
                Actor.hero.addRetry();
                break;
            case 5:
                Actor.hero.addStat(14, item.power);
                break;
            case 6:
                Actor.hero.addStat(15, item.power);
                break;
            case 7:
                Actor.hero.addStat(16, item.power);
                break;
            case 8:
                Actor.hero.addStat(17, item.power);
                break;
            case 9:
                Actor.hero.addStat(18, item.power);
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                // Tiers 12 to 25 mutate the shared definition, so every later stack created from
                // it sees this itemLevel, id and power.
                item.itemLevel = level;
                item.id = item.nameIndex;
                // power becomes the lookup result scaled by bonus percent with integer division,
                // e.g. a lookup of 250 with bonus 4 gives 10.
                int bonus = RandomUtil.nextStaticBounded(11);
                item.power = item.lookup(item.id - 30, level, false) * bonus / 100;
                break;
            }
            case 41:
                Actor.hero.levelUp(true);
                break;

            default:
                break;
        }

    }

    public final void addItemsOfKind(byte[] itemData, int pos) {
        // pos must be below capacity; a pos at or past the current size appends at the end, so
        // with 3 slots a pos of 5 lands at index 3.
        if (pos < 0 || pos >= this.capacity) {
            return;
        }

        if (pos < this.items.size()) {
            this.items.setElementAt(itemData, pos);
        } else {
            this.items.addElement(itemData);
        }

        // Stats are recalculated after every stored change.
        Actor.hero.recalcStats(false, true);
    }

    public final boolean hasItemKind(int exclude, int category) {
        for (int i = 0; i < this.items.size(); i++) {
            int itemId;
            SkillInfo item;
            if (i != exclude) {
                // Finds the definition by item id through findItemDef and compares its tier, not
                // its category, with the argument; the slot equal to exclude is skipped.
                item = findItemDef(itemId = getItemField(0, i));
                if (item.tier == category) {
                    return true;
                }
            }
        }

        return false;
    }

    public final String describeItem(int itemIndex) {
        SkillInfo item = GameScene.skillInfos[itemIndex];
        // Chooses a message by tier; tiers 1, 3, 4, 5 to 9 and 41 put the definition's own
        // description in front of it.
        switch (item.tier) {
            case 0:
                return MenuScreen.messages[123];
            case 1:
                return item.description + MenuScreen.messages[126];
            case 2:
                return MenuScreen.messages[124];
            case 3:
                return item.description + MenuScreen.messages[126];
            case 4:
                return item.description + MenuScreen.messages[125];
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return item.description + MenuScreen.messages[127];
            case 41:
                return item.description + MenuScreen.messages[127];
            default:
                return MenuScreen.messages[128];
        }
    }

    /**
     * Returns 1 when a tier-0 item's power passes wouldOverheal, 2 when a tier-2 item
     * passes wouldOverfillMana, else 0.
     */
    public final int reserveOverflowKind(int itemIndex, int itemCode) {
        boolean usable = false;
        SkillInfo ref = GameScene.skillInfos[itemIndex];
        switch (ref.tier) {
            case 0:
                if (Actor.hero.wouldOverheal(ref.power * 1)) {
                    usable = true;
                }
                break;
        }
        if (usable) {
            return 1;
        }

        usable = false;
        ref = GameScene.skillInfos[itemIndex];
        switch (ref.tier) {
            case 2:
                if (Actor.hero.wouldOverfillMana(ref.power * 1)) {
                    usable = true;
                }
                break;
        }
        if (usable) {
            return 2;
        }

        return 0;
    }

    public final boolean canAddItems(int itemIndex, int itemCode) {

        int stackLimit = 1;
        SkillInfo ref = GameScene.skillInfos[itemIndex];
        int availSlots = ref.category;
        // Categories 1, 2 and 8 are used on pickup rather than stored, so the check is whether the
        // hero can take the effect itemCode times.
        switch (availSlots) {
            case 1:
            case 2:
            case 8:

                availSlots = itemCode;
                int itemType = itemIndex;

                ref = GameScene.skillInfos[itemType];

                // A count below 1 is always accepted.
                if (availSlots < 1) {
                    return true;
                }

                switch (ref.tier) {
                    case 0:
                        // The check covers itemCode - 1 uses, e.g. 3 items of power 50 test an
                        // overflow of 100.
                        if (Actor.hero.isHealOverflow(ref.power * (availSlots - 1))) {
                            return false;
                        }
                        return true;
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 41:
                        // These tiers accept exactly one use per call.
                        if (availSlots != 1) {
                            return false;
                        }
                        return true;
                    case 2:
                        if (Actor.hero.isManaOverflow(ref.power * (availSlots - 1))) {
                            return false;
                        }
                        return true;
                    case 4:
                        if (!Actor.hero.canAddRetry(availSlots)) {
                            return false;
                        }
                        return true;

                    default:
                        return false;
                }

        }

        // availSlots still holds the category here: categories 4 and 7 stack to 99 and all others
        // to 1.
        switch (availSlots) {
            case 3:
            case 5:
            case 6:
            case 9:
            case 10:
                stackLimit = 1;
                break;
            case 4:
            case 7:
                stackLimit = 99;
                break;
            default:
                stackLimit = 1;
                break;
        }

        // Mirrors addItems without changing anything: matching stacks absorb what fits, then each
        // empty position up to capacity takes stackLimit. E.g. with limit 99, a stack of 90 and
        // itemCode 20, 9 fit, leaving 11 for the first free slot.
        if (countItems(availSlots, itemIndex) != 0) {
            for (int i = 0; i < this.items.size(); i++) {
                if (getItemField(2, i) != availSlots || getItemField(0, i) != itemIndex) {
                    continue;
                }

                if (getItemField(1, i) + itemCode <= stackLimit) {
                    return true;
                }

                itemCode -= stackLimit - getItemField(1, i);
            }
        }

        // Returns false when the remaining count exceeds what the free positions can hold.
        for (int i = this.items.size(); i < this.capacity; i++) {
            if (itemCode <= stackLimit) {
                return true;
            }

            itemCode -= stackLimit;
        }

        return false;

    }

    public final void addItems(int itemIndex, int itemCode, int itemLevel) {

        // The level is clamped to 1..10 before it reaches applyItemEffect.
        if (itemLevel < 1) {
            itemLevel = 1;
        } else if (itemLevel >= 10) {
            itemLevel = 10;
        }

        int stackLimit = 1;
        SkillInfo ref = GameScene.skillInfos[itemIndex];
        int availSlots = ref.category;
        switch (availSlots) {
            case 1:
            case 2:
            case 8:
                // Consumables apply their effect once per unit and are never stored; stats are
                // recalculated and the method returns.
                for (int i = 0; i < itemCode; i++) {
                    applyItemEffect(itemIndex, itemLevel);
                }
                Actor.hero.recalcStats(false, true);
                return;
            case 3:
            case 5:
            case 6:
            case 9:
            case 10:
                stackLimit = 1;
                break;
            case 4:
            case 7:
                stackLimit = 99;
                break;
            default:
                stackLimit = 1;
                break;
        }

        // Existing stacks are topped up first: byte 0 is raised in place, and a stack that would
        // overflow is set to stackLimit while the rest carries on.
        if (countItems(availSlots, itemIndex) != 0) {
            for (int i = 0; i < this.items.size(); i++) {
                if (getItemField(2, i) != availSlots || getItemField(0, i) != itemIndex) {
                    continue;
                }
                byte[] existingItem = (byte[]) this.items.elementAt(i);
                if (getItemField(1, i) + itemCode <= stackLimit) {
                    existingItem[0] += (byte) itemCode;
                    this.items.setElementAt(existingItem, i);
                    return;
                }

                itemCode -= stackLimit - getItemField(1, i);
                existingItem[0] = (byte) stackLimit;
                this.items.setElementAt(existingItem, i);
            }
        }

        // applyItemEffect runs once per new slot before the record is built, so for tiers 12 to 25
        // each new stack copies freshly rolled itemLevel, id and power into bytes 4 to 6; byte 3
        // starts at 0, so weapon-type stacks begin not ready.
        for (int i = this.items.size(); i < this.capacity; i++) {
            byte[] newItem = new byte[8];
            ref = GameScene.skillInfos[itemIndex];
            int count = 0;

            applyItemEffect(itemIndex, itemLevel);

            if (itemCode <= stackLimit) {
                newItem[0] = (byte) itemCode;
                newItem[1] = (byte) itemIndex;
                newItem[2] = (byte) availSlots;
                newItem[3] = (byte) count;
                // The casts keep only the low 8 bits of these definition values.
                newItem[4] = (byte) ref.itemLevel;
                newItem[5] = (byte) ref.id;
                newItem[6] = (byte) ref.power;
                newItem[7] = 0;
                this.items.addElement(newItem);
                return;
            }

            itemCode -= stackLimit;
            newItem[0] = (byte) stackLimit;
            newItem[1] = (byte) itemIndex;
            newItem[2] = (byte) availSlots;
            newItem[3] = (byte) count;
            newItem[4] = (byte) ref.itemLevel;
            newItem[5] = (byte) ref.id;
            newItem[6] = (byte) ref.power;
            newItem[7] = 0;
            this.items.addElement(newItem);
        }

        // A leftover count means capacity ran out; the excess is discarded with a console message.
        if (itemCode != 0) {
            System.out.println("物品栏已满。");
        }

    }

    public final void removeItems(int itemIndex, int itemCode) {

        // itemIndex is a slot position here, not an item id, and only that slot is touched.
        if (itemCode == 0) {
            return;
        }

        for (int i = 0; i < this.items.size(); i++) {
            if (i != itemIndex) {
                continue;
            }

            byte[] itemToRemove = (byte[]) this.items.elementAt(i);
            if (this.items.elementAt(i) == null) {
                continue;
            }
            // 物品数量处理
            if (getItemField(1, i) <= itemCode) {
                // 物品消耗完毕
                this.items.removeElementAt(i);
                break;
            }

            // A request of at least the stack size deletes the slot; otherwise byte 0 is reduced,
            // e.g. a stack of 5 minus 2 leaves 3.
            itemToRemove[0] -= (byte) itemCode;
            this.items.setElementAt(itemToRemove, i);
            break;

        }

    }

    public final void removeItemsOfType(int itemIndex, int itemCode) {
        if (itemCode == 0) {
            return;
        }

        // Spends itemCode across every stack with this item id in slot order, whatever its type.
        for (int i = 0; i < this.items.size(); i++) {

            byte[] currentItem = (byte[]) this.items.elementAt(i);
            if (this.items.elementAt(i) == null) {
                continue;
            }

            if (getItemField(0, i) != itemIndex) {
                continue;
            }

            if (getItemField(1, i) > itemCode) {
                currentItem[0] -= (byte) itemCode;
                this.items.setElementAt(currentItem, i);
                break;
            }

            // A stack no larger than the remainder is deleted, and i-- revisits the index the next
            // element shifted into. E.g. with stacks of 3 and 5 and a request of 4, the 3-stack
            // goes and 1 is taken from the 5-stack, leaving 4.
            itemCode -= getItemField(1, i);
            this.items.removeElementAt(i);
            i--;
        }
    }

    /**
     * Type 20 slots resolve to creatures, every other type to skillInfos, both indexed by the item
     * id.
     */
    public final Object getSlotObject(int slotIndex) {
        if (slotIndex >= this.items.size()) {
            return null;
        }
        if (this.items.elementAt(slotIndex) != null) {
            int category = getItemField(2, slotIndex);
            int itemId = getItemField(0, slotIndex);
            switch (category) {
                case 20: {
                    return GameScene.creatures[itemId];
                }

                default: {
                    return GameScene.skillInfos[getItemField(0, slotIndex)];
                }
            }
        }
        return null;
    }

    public static SkillInfo findItemDef(int itemId) {
        SkillInfo item = null;
        // Linear scan for a matching nameIndex; when none matches, the last definition checked is
        // returned, and null comes back only for an empty table.
        for (int i = 0; i < GameScene.skillInfos.length; i++) {
            item = GameScene.skillInfos[i];
            if (item.nameIndex == itemId) {
                break;
            }
        }
        return item;
    }

    /**
     * With gotId the slot's item id indexes creatures; otherwise slot itself is the index.
     */
    public final CharacterInfo getGearAt(int slot, boolean gotId) {
        if (slot < 0) {
            return null;
        }
        if (gotId) {
            int id = getItemField(0, slot);
            return GameScene.creatures[id];
        }
        return GameScene.creatures[slot];
    }

    /**
     * 可装备武器计数。
     */
    public final int countEquippable() {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (isEquippable(i)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * 计算可装备且非特殊的物品数量。
     */
    public final int countStandard2() {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            // Counts weapon-type slots that are ready and whose byte 7 is zero.
            if (!(isEquippable(i) && !isSpecial(i))) {
                continue;
            }
            ++count;
        }
        return count;
    }

    /**
     * 计算不可用装备
     */
    public final int countUnusable() {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            // Counts slots that are weapon-type but not ready, or special; special slots are
            // always ready, so the two groups never overlap.
            if (!isUnequippable(i) && !isSpecial(i)) {
                continue;
            }
            ++count;
        }

        return count;
    }

    public final boolean isWeaponType(int slot) {
        if (slot < 0 || slot >= this.items.size()) {
            return false;
        }

        // Types 3, 5, 6, 9 and 10 are the categories that addItems stacks to 1.
        switch (getItemField(2, slot)) {
            case 3:
            case 5:
            case 6:
            case 9:
            case 10: {
                return true;
            }
        }

        return false;

    }

    /**
     * 武器类物品需字段3非零；其他物品总是返回true
     */
    public final boolean isReady(int slot) {
        if (slot < 0 || slot >= this.items.size()) {
            return false;
        }

        if (isWeaponType(slot)) {
            if (getItemField(3, slot) == 0) {
                return false;
            }
            return true;
        }

        return true;

    }

    public final void sortItems() {
        int minIndex = 0;

        // 1. Sort by sort order value, then by field 4 descending
        for (int i = 0; i < this.items.size() - 1; i++) {
            // Selection sort: each pass finds the smallest sortOrder among the remaining slots,
            // prefers the larger field 4 on ties, and swaps it into position i.
            int currentId = getItemField(0, i);
            int currentDura = getItemField(4, i);
            minIndex = i;
            int currentOrder = findItemDef(currentId).sortOrder;
            for (int j = i + 1; j < this.items.size(); j++) {
                int nextId = getItemField(0, j);
                int nextDura = getItemField(4, j);
                int nextOrder = findItemDef(nextId).sortOrder;
                if (currentOrder > nextOrder || (currentOrder == nextOrder && currentDura < nextDura)) {
                    minIndex = j;
                    currentOrder = nextOrder;
                    currentDura = nextDura;
                }
            }
            if (i != minIndex) {
                byte[] moved = (byte[]) this.items.elementAt(minIndex);
                byte[] old = (byte[]) this.items.elementAt(i);
                this.items.setElementAt(moved, i);
                this.items.setElementAt(old, minIndex);
            }
        }

        // 2. Move items whose field 3 is set towards the front
        for (int i = 0; i < this.items.size(); i++) {
            // Second pass: each slot with byte 3 zero swaps with the next later slot whose byte 3
            // is set, so every ready slot ends up in front but the order among the others can
            // change, e.g. flags 0,1,0,1 on A,B,C,D become B,D,C,A.
            boolean currentReady = false;
            if (getItemField(3, i) == 0) {
                currentReady = false;
            } else {
                currentReady = true;
            }
            if (currentReady) {
                continue;
            }
            for (int j = i + 1; j < this.items.size(); j++) {
                boolean laterReady = false;
                if (getItemField(3, j) == 0) {
                    laterReady = false;
                } else {
                    laterReady = true;
                }
                if (!laterReady) {
                    continue;
                }
                byte[] moved = (byte[]) this.items.elementAt(j);
                byte[] old = (byte[]) this.items.elementAt(i);
                this.items.setElementAt(moved, i);
                this.items.setElementAt(old, j);
                break;
            }
        }

    }

    /**
     * 重置武器标志字段，并重新排序物品
     */
    public final void resetFlags() {
        for (int i = 0; i < this.items.size(); ++i) {
            byte[] item = (byte[]) this.items.elementAt(i);
            // Clears byte 7 (field 8) on every slot, so isSpecial turns false everywhere before
            // the re-sort.
            item[7] = 0;
            this.items.setElementAt(item, i);
        }

        sortItems();
    }

    /**
     * 设置已装备字段
     */
    public final void equipItem(int slot) {
        byte[] item;
        if (slot < 0 || slot >= this.items.size()) {
            return;
        }
        // Non-weapon slots are ignored; weapons get byte 3 and byte 7 set, which makes isReady,
        // isEquipped and isSpecial true for them.
        if (isWeaponType(slot)) {
            item = (byte[]) this.items.elementAt(slot);
            item[3] = 1;
            item[7] = 1;
            this.items.setElementAt(item, slot);
        }

    }

    /**
     * 是否为武器类且已就绪
     */
    public final boolean isEquippable(int slot) {
        if (isWeaponType(slot) && isReady(slot)) {
            return true;
        }
        return false;
    }

    /**
     * 是否为武器类但未就绪
     */
    public final boolean isUnequippable(int slot) {
        if (isWeaponType(slot) && !isReady(slot)) {
            return true;
        }
        return false;
    }

}
