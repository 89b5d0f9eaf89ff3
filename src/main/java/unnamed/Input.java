package unnamed;

public class Input {
    public static int keys;

    public static int mapKey(int code) { return 0; }

    public static void setKeys(int newKeys) { }

    public static void update() { }

    public static boolean isPressed(int mask) { return false; }

    public static boolean anyKeyPressed() { return false; }

    public static void clear() { }
}
