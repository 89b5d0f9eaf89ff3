package unnamed;

public class ScriptEngine {
    public static Actor owner;
    public static int eventCount;
    public static int cutsceneCount;
    public static boolean paused;
    public static int[] switches = new int[64];
    public static int[] switchTypes = new int[64];
    public static short[][] scriptData;
    public static short[][] eventData;
    public static String[] texts;
    public static short[][] textMarks;

    public static void init() { }

    public static void load(int mapId) { }

    public static void update() { }

    public static boolean updateEvent() { return true; }

    public static boolean updateCutscene() { return true; }

    public static Actor findActor(int actorId) { return null; }

    public static void giveReward(int questId) { }
}
