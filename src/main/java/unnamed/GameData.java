package unnamed;

public class GameData {
    private static GameData instance;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static int[] classIds;
    public static int animationCount;
    public static Animation[] animations = new Animation[0];
    public static SpriteSheet[] sprites = new SpriteSheet[0];
    public static short portraitId = -1;
    public static int features;
    public static short[][] textStyles;
    public static String[] dialogTexts;
    public static short[][] dialogMarks;
    public static String[][] dialogOptions;
    public static short[][][] dialogOptionData;
    public static int[] choices;
    public static int regionCount;
    public static int[] regionSizes;
    public static int[][] regionActors;
    public static short[][][] regionData;
    public static int[] scriptLengths;

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    public void init() { }

    public void loadTexts() { }

    public void loadTables() { }

    public void loadMap(int mapId) { }
}
