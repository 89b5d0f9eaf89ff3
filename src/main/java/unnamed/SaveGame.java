package unnamed;

public class SaveGame {
    public static Player player;
    public static int playerState;

    public static boolean exists() { return false; }

    public static void delete() { }

    public static boolean load(String name, int record) { return false; }
}
