package unnamed;

/**
 * Equipment (kind 0): id 0 the sword, the weapon of slot 0 (4 attack per weapon level); ids 18
 * and 22 gems inlaid into slots 1-4 (ruby +5 attack, sapphire +3 defence). Consumables (kind 1):
 * id 0 HP potion (+50 HP), id 3 MP potion (+30 MP). Chests and quests give only these ids.
 */
public class Item {
    // Rows: kind, id, attack, defence, HP, MP.
    private static final short[][] table = {{0, 0, 4, 0, 0, 0}, {0, 18, 5, 0, 0, 0}, {0, 22, 0, 3, 0, 0},
            {1, 0, 0, 0, 50, 0}, {1, 3, 0, 0, 0, 30}};
    private static final String[] names = {"Ki\u1ebfm", "H\u1ed3ng b\u1ea3o th\u1ea1ch", "Lam b\u1ea3o th\u1ea1ch",
            "B\u00ecnh m\u00e1u", "B\u00ecnh ph\u00e9p"};
    public int kind;
    public int id;
    public int attack;
    public int defence;
    public int hp;
    public int mp;
    public int level;
    public int exp;
    private int row;

    public static Item get(short kind, int id) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == kind && table[i][1] == id) {
                Item item = new Item();
                item.row = i;
                item.kind = kind;
                item.id = id;
                item.attack = table[i][2];
                item.defence = table[i][3];
                item.hp = table[i][4];
                item.mp = table[i][5];
                return item;
            }
        }
        return null;
    }

    public String getName() {
        return names[row];
    }
}
