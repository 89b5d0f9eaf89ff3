package unnamed;

public class Weapons {
    public static Item[] slots = new Item[5];

    public static void add(int kind, int id, int count) { }

    public static void upgrade(int slot) { }

    public static void refresh() { }

    public static void reset() { }
}
