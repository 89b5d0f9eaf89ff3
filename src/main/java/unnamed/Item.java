package unnamed;

public class Item {
    public int level;
    public int exp;

    public static Item get(short kind, int id) { return new Item(); }

    public String getName() { return ""; }
}
