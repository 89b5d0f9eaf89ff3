package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's tables: the actor records of the loaded map (/bin/actors.bin), the type tables and
 * text styles (/bin/tables.bin), the loaded animations and sprite sheets, and the script texts.
 */
public class GameData {
    private static GameData instance;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static int[] classIds;
    /** Record type -> its first animation; action a of the type is animations[animBases[type] + a]. */
    public static short[] animBases;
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

    /** A resource of the jar as a data stream. */
    static DataInputStream open(String path) {
        return new DataInputStream(GameData.class.getResourceAsStream(path));
    }

    /** animation.bin starts with its sheet and animation counts, which size the arrays once. */
    public void init() {
        try {
            DataInputStream in = open("/bin/animation.bin");
            sprites = new SpriteSheet[in.readShort()];
            animationCount = in.readShort();
            animations = new Animation[animationCount];
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The choices of screen 18 (block 1 of /bin/script.bin): per choice its question, the
     * question's marks, and its answers, each with its data: the position in the asking script
     * where that answer goes on (ScriptEngine's BRANCH). choices holds the last answer given.
     */
    public void loadTexts() {
        try {
            DataInputStream in = ScriptEngine.open(1);
            int n = in.readShort();
            dialogTexts = new String[n];
            dialogMarks = new short[n][];
            dialogOptions = new String[n][];
            dialogOptionData = new short[n][][];
            choices = new int[n];
            for (int i = 0; i < n; i++) {
                dialogTexts[i] = in.readUTF();
                dialogMarks[i] = ScriptEngine.readShorts(in);
                dialogOptions[i] = new String[in.readShort()];
                dialogOptionData[i] = new short[dialogOptions[i].length][];
                for (int j = 0; j < dialogOptions[i].length; j++) {
                    dialogOptions[i][j] = in.readUTF();
                    dialogOptionData[i][j] = ScriptEngine.readShorts(in);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Per type its class id and base animation, the feature bits, the portrait animation, the
     * text styles (colour index, font index) and the map titles.
     */
    public void loadTables() {
        try {
            DataInputStream in = open("/bin/tables.bin");
            int n = in.readByte();
            classIds = new int[n];
            animBases = new short[n];
            for (int i = 0; i < n; i++) {
                classIds[i] = in.readShort();
                animBases[i] = in.readShort();
            }
            features = in.readInt();
            portraitId = in.readShort();
            textStyles = new short[in.readByte()][2];
            for (int i = 0; i < textStyles.length; i++) {
                textStyles[i][0] = in.readShort();
                textStyles[i][1] = in.readShort();
            }
            n = in.readByte();
            for (int i = 0; i < n; i++) {
                MainCanvas.mapTitles[i] = in.readUTF();
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The map's actor records: actors.bin holds per map a record count and 16 shorts a record.
     * The shell and mask arrays are sized here and filled by initWorld.
     */
    public void loadMap(int mapId) {
        try {
            DataInputStream in = open("/bin/actors.bin");
            for (int m = 0; m < mapId; m++) {
                in.skipBytes(in.readShort() * 32);
            }
            actorCount = in.readShort();
            actorData = new short[actorCount * 16];
            actorOffsets = new int[actorCount];
            for (int i = 0; i < actorData.length; i++) {
                actorData[i] = in.readShort();
            }
            for (int i = 0; i < actorCount; i++) {
                actorOffsets[i] = i * 16;
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        MainCanvas.actorShell = new short[actorCount];
        MainCanvas.actorMasks = new long[actorCount];
    }
}
