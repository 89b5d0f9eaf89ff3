package unnamed;

/**
 * The equipped things and the bag. slots[0] is the weapon, whose level multiplies its attack and
 * rises with the experience enemies give (level * 10 for the next level, at most level 99);
 * slots[1..4] hold inlaid gems. counts[kind][id] is how many the player carries: gems not inlaid
 * (kind 0) and consumables (kind 1).
 */
public class Weapons {
    public static Item[] slots = new Item[5];
    public static int[][] counts = new int[2][23];

    public static void add(int kind, int id, int count) {
        if (kind == 0 && id == 0 && slots[0] == null) {
            slots[0] = Item.get((short) 0, 0);
        } else {
            counts[kind][id] += count;
        }
    }

    public static void upgrade(int slot) {
        if (slots[slot].level < 99) {
            slots[slot].level++;
        }
        refresh();
    }

    public static void addExp(int exp) {
        Item weapon = slots[0];
        weapon.exp += exp;
        while (weapon.level < 99 && weapon.exp >= weapon.level * 10) {
            weapon.exp -= weapon.level * 10;
            upgrade(0);
        }
    }

    /** Moves one carried gem into a free gem slot; false when none is carried or no slot is free. */
    public static boolean inlay(int id) {
        for (int i = 1; i < 5 && counts[0][id] > 0; i++) {
            if (slots[i] == null) {
                slots[i] = Item.get((short) 0, id);
                counts[0][id]--;
                refresh();
                return true;
            }
        }
        return false;
    }

    /** Drinks one carried consumable; false when none is left. */
    public static boolean use(int id) {
        if (counts[1][id] <= 0) {
            return false;
        }
        counts[1][id]--;
        Item item = Item.get((short) 1, id);
        Player p = MainCanvas.player;
        p.stats[0] = Math.min(p.stats[1], p.stats[0] + item.hp);
        p.stats[2] = Math.min(p.stats[3], p.stats[2] + item.mp);
        return true;
    }

    /** The player's stats from its level, then the equipment's attack and defence added. */
    public static void refresh() {
        Player p = MainCanvas.player;
        int level = p.stats[19];
        p.stats[1] = 80 + 20 * level;
        p.stats[3] = 25 + 5 * level;
        p.stats[4] = 8 + 2 * level;
        p.stats[5] = level;
        for (int i = 0; i < 5; i++) {
            if (slots[i] != null) {
                p.stats[4] += slots[i].attack * (i == 0 ? slots[i].level : 1);
                p.stats[5] += slots[i].defence;
            }
        }
        p.stats[0] = Math.min(p.stats[0], p.stats[1]);
        p.stats[2] = Math.min(p.stats[2], p.stats[3]);
    }

    public static void reset() {
        for (int i = 0; i < 5; i++) {
            slots[i] = null;
        }
        counts = new int[2][23];
    }
}
