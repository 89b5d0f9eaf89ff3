import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The world: map.bin (tiles of maps 0..13 built from GridBoard.levelData), actors.bin (the actor
 * records of each map), animation.bin (sprite sheets, animations and each map's animation list),
 * tables.bin (type tables, text styles, map titles) and the world's placeholder images.
 */
class GenWorld {
    // Sprite sheets: name, frame width, frame height, frame count, colour. Frames lie side by side.
    static final String[] SHEETS = {"player", "npc", "save", "transfer", "door", "chest", "enemy0", "enemy1",
            "enemy2", "boss", "portrait", "effect"};
    static final int[][] SHEET_SPECS = {{16, 32, 2, 0x3060ff}, {16, 32, 2, 0x30c030}, {16, 32, 1, 0xffff60},
            {24, 32, 1, 0x60ffff}, {32, 48, 1, 0x8b5a2b}, {16, 16, 1, 0xc08000}, {16, 16, 2, 0xe04040},
            {24, 24, 2, 0xc02080}, {24, 32, 2, 0x802020}, {48, 48, 2, 0x600060}, {48, 48, 4, 0xd0b090},
            {16, 16, 2, 0xffffff}};
    // Record type -> class id and -> sprite sheet. Type t's animations are 6t..6t+5.
    static final int[] CLASS_IDS = {0, 1, 2, 3, 4, 7, 8, 100, 101, 102, 125, 1};
    static final int[] TYPE_SHEET = {0, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1};
    // Actions 0 stand, 1 walk, 2 jump, 3 attack, 4 hurt, 5 die: frames (mod the sheet's count) and ticks each.
    static final int[][] ACTION_FRAMES = {{0}, {0, 1}, {1}, {0, 1}, {1}, {0, 1}};
    static final int[] ACTION_TICKS = {10, 4, 10, 2, 4, 4};
    // After the 12 types' animations: 72 the portraits, 73 and 74 the effects (hit, magic).
    static final int PORTRAIT = 72, ANIMATIONS = 75;
    static final String[] TITLES = {"Kh\u1edfi \u0111\u1ea7u", "\u0110\u00e8o Tuy\u1ebft", "Thung l\u0169ng Gi\u00f3",
            "R\u1eebng C\u1ed5", "Hang \u0110\u00e1", "\u0110\u1ea7m L\u1ea7y", "N\u00fai L\u1eeda", "Th\u00e0nh C\u1ed5",
            "Sa M\u1ea1c", "H\u1ed3 B\u0103ng", "Th\u00e1p Gi\u00f3", "\u0110\u1ec1n Thi\u00eang", "C\u1ed5ng \u00c1c ma",
            "\u0110i\u1ec7n \u00c1c ma"};

    static int[][] levels;
    static short[][] records = new short[100][];
    static int recordCount;

    static void run() throws IOException {
        readLevels();
        DataOutputStream map = Generate.bin("map.bin");
        DataOutputStream act = Generate.bin("actors.bin");
        int[][] used = new int[levels.length][];
        for (int m = 0; m < levels.length; m++) {
            writeTiles(map, levels[m]);
            placeActors(m, levels[m]);
            act.writeShort(recordCount);
            boolean[] types = new boolean[CLASS_IDS.length];
            for (int r = 0; r < recordCount; r++) {
                types[records[r][0]] = true;
                for (int w = 0; w < 16; w++) {
                    act.writeShort(records[r][w]);
                }
            }
            // Every map loads the animations of the types it holds, the portraits and the effects.
            int[] ids = new int[ANIMATIONS];
            int n = 0;
            for (int a = 0; a < ANIMATIONS; a++) {
                if (a >= PORTRAIT || types[a / 6]) {
                    ids[n++] = a;
                }
            }
            used[m] = new int[n];
            System.arraycopy(ids, 0, used[m], 0, n);
        }
        map.close();
        act.close();
        writeAnimations(used);
        writeTables();
        for (int i = 0; i < SHEETS.length; i++) {
            int[] s = SHEET_SPECS[i];
            Generate.image(SHEETS[i], s[0] * s[2], s[1], s[3]);
        }
        // One 16x16 wall tile per map, side by side (TileMap draws map m's from x = 16m).
        Generate.image("tiles", 16 * levels.length, 16, 0x707888);
        Generate.image("UI2", 176, 32, 0x202040);
        Generate.image("lvnum", 50, 10, 0xffffff);
        Generate.image("system", 36, 14, 0x404060);
        Generate.image("menu", 36, 14, 0x404060);
        Generate.image("s1", 3, 3, 0xffffff);
        Generate.image("s2", 4, 4, 0xeeeeff);
        Generate.image("s3", 2, 2, 0xffffff);
        Generate.image("HintIcon", 16, 16, 0xffd000);
        Generate.image("Loading", 64, 16, 0x808080);
    }

    /** levelData is read from GridBoard's source, so the maps follow it without a copy. */
    static void readLevels() throws IOException {
        String src = new String(Files.readAllBytes(Paths.get("src/main/java/unnamed/GridBoard.java")), "UTF-8");
        int start = src.indexOf("levelData = new int[][]{");
        String[] groups = src.substring(start + 24, src.indexOf("};", start)).split("\\}");
        levels = new int[groups.length - 1][];
        for (int m = 0; m < levels.length; m++) {
            String[] nums = groups[m].substring(groups[m].indexOf('{') + 1).replaceAll("\\s", "").split(",");
            levels[m] = new int[nums.length];
            for (int i = 0; i < nums.length; i++) {
                levels[m][i] = Integer.parseInt(nums[i]);
            }
        }
    }

    /**
     * A room is 15x20 tiles. Walls are one tile thick: row 0, row 19, column 0, column 14. A side
     * doorway opens rows 15..18 (64 px above the floor); an open bottom leaves a hole of columns
     * 5..9 in the floor; an open top removes row 0, so the room above's floor divides them. Rooms
     * open above get a ladder of 4-tile platforms on rows 15, 12, 9, 6, 3 (48 px apart, 64 px
     * above the floor and 64 px below the floor above), columns 3..6 and 8..11 in turn; closed
     * rooms get one platform on row 14, columns 5..8. Cells of 0 are solid.
     */
    static boolean solid(int f, int x, int y) {
        if (f == 0) {
            return true;
        }
        boolean hole = x >= 5 && x <= 9;
        boolean door = y >= 15 && y <= 18;
        if (y == 0 && (f & 0x40) == 0 && !(hole && (f & 0x400) != 0)
                || y == 19 && !(hole && (f & 0x880) != 0)
                || x == 0 && (f & 0x100) == 0 && !(door && (f & 0x1000) != 0)
                || x == 14 && (f & 0x200) == 0 && !(door && (f & 0x2000) != 0)) {
            return true;
        }
        if ((f & 0x440) != 0) {
            int left = y % 2 == 1 ? 3 : 8;
            return y % 3 == 0 && y >= 3 && y <= 15 && x >= left && x < left + 4;
        }
        return (f & 0xcc0) == 0 && y == 14 && x >= 5 && x <= 8;
    }

    /** Per map: width and height in tiles, the length of the run-length data, then (count, tile) pairs. */
    static void writeTiles(DataOutputStream out, int[] level) throws IOException {
        int rows = level[0], cols = level[1], w = cols * 15, h = rows * 20;
        byte[] runs = new byte[w * h * 2];
        int n = 0, count = 0, last = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int t = solid(level[2 + y / 20 * cols + x / 15], x % 15, y % 20) ? 1 : 0;
                if (t != last || count == 255) {
                    if (count > 0) {
                        runs[n++] = (byte) count;
                        runs[n++] = (byte) last;
                    }
                    last = t;
                    count = 0;
                }
                count++;
            }
        }
        runs[n++] = (byte) count;
        runs[n++] = (byte) last;
        out.writeShort(w);
        out.writeShort(h);
        out.writeInt(n);
        out.write(runs, 0, n);
    }

    /**
     * One record: type, sub-kind, flags, facing, p1..p3, action, x, y (feet, px), activation box
     * (the sprite's box), event id, camera mode.
     */
    static void add(int type, int sub, int flags, int x, int y, int p1, int p2, int p3, int event) {
        int[] s = SHEET_SPECS[TYPE_SHEET[type]];
        int hw = type == 2 ? 32 : s[0] / 2, h = type == 2 ? 64 : s[1];
        records[recordCount++] = new short[] {(short) type, (short) sub, (short) flags, (short) (type == 1 ? 1 : 0), (short) p1,
                (short) p2, (short) p3, 0, (short) x, (short) y, (short) (x - hw), (short) (y - h), (short) (x + hw),
                (short) y, (short) event, 0};
    }

    /** Columns 2, 11 and 13 of every room stand on its floor, beside any floor hole. */
    static int roomX(int[] level, int room, int col) {
        return room % level[1] * 240 + col * 16 + 8;
    }

    static int roomY(int[] level, int room) {
        return room / level[1] * 320 + 304;
    }

    static void door(int[] level, int room, int map, int tileX, int tileY) {
        add(5, 0, 8, roomX(level, room, 13), roomY(level, room), map, tileX, tileY, -1);
    }

    static void placeActors(int m, int[] level) {
        recordCount = 0;
        int cells = level.length - 2, first = 0, last = cells - 1, plain = 0;
        while (level[2 + first] == 0) {
            first++;
        }
        while (level[2 + last] == 0) {
            last--;
        }
        add(0, 0, 4 | 8, roomX(level, first, 2), roomY(level, first), 0, 0, 0, -1);
        if (m == 0) {
            // Fixed ids for the scripts: 1 NPC (event 0), 2 trigger (region 0), 3 region actor, 4 door,
            // 6 region 1's trigger. The region actor stands where the view centred on either
            // trigger shows all its walk.
            add(1, 0, 8, 160, 304, 0, 0, 0, 0);
            add(2, 0, 0, 360, 304, 0, 0, 0, 0);
            add(11, 0, 4 | 8, 380, 304, 0, 0, 0, -1);
            door(level, 2, 1, 2, 78);
            add(7, 0, 8, 600, 304, 20, 3, 10, -1);
            // Suppressed (flag 2): only the elder's script makes it, and endScript switches it off
            // as it does a walked-in trigger. Camera mode 2 keeps the view where the elder's
            // camera travel left it.
            add(2, 0, 2, 360, 304, 0, 0, 0, 1);
            records[recordCount - 1][15] = 2;
            return;
        }
        if (m == 13) {
            // The final boss (sub-kind 1): its defeat runs event 0, the ending.
            add(10, 1, 8, roomX(level, 2, 9), 304, 1500, 40, 0, 0);
            // The elder's envoy (event 1) opens quest board 1 where the quests done on the way
            // (maps 1, 2 and 13) can be handed in, since no door leads back to map 0.
            add(1, 0, 8, 160, 304, 0, 0, 0, 1);
            return;
        }
        boolean boss = false;
        for (int i = 0; i < cells; i++) {
            int f = level[2 + i], x = roomX(level, i, 11), y = roomY(level, i);
            if ((f & 0x04) != 0) {
                add(3, 0, 8, x, y, 0, 0, 0, -1);
            } else if ((f & 0x10) != 0) {
                add(4, 0, 8, x, y, 0, 0, 0, -1);
            } else if ((f & 0x02) != 0) {
                int kind = i % 3;
                add(6, 0, 0x14 | 8, x, y, kind, kind == 0 ? 18 : kind == 1 ? 3 : 300, kind == 2 ? 0 : 1, -1);
            } else if ((f & 0x20) != 0) {
                if (!boss) {
                    add(10, 0, 8, x, y, 300 + m * 50, 15 + m * 4, 200 + m * 40, -1);
                }
                boss = true;
            } else if (f != 0 && i != first && plain++ % 2 == 0) {
                int kind = plain % 3;
                add(7 + kind, kind, 8, x, y, 30 + m * 15, 5 + m * 3, 10 + m * 5, -1);
            }
        }
        if (m == 1) {
            door(level, 0, 2, 21, 13);
        } else if (m == 11 || m == 12) {
            door(level, last, m + 1, 2, 18);
        }
    }

    /**
     * Sheet count, animation count, map count; each map's animation ids (short count, shorts);
     * each sheet (name, frame width, frame height); each animation (sheet, frame count, then
     * frame index and ticks as bytes).
     */
    static void writeAnimations(int[][] used) throws IOException {
        DataOutputStream out = Generate.bin("animation.bin");
        out.writeShort(SHEETS.length);
        out.writeShort(ANIMATIONS);
        out.writeShort(used.length);
        for (int m = 0; m < used.length; m++) {
            out.writeShort(used[m].length);
            for (int i = 0; i < used[m].length; i++) {
                out.writeShort(used[m][i]);
            }
        }
        for (int i = 0; i < SHEETS.length; i++) {
            out.writeUTF(SHEETS[i]);
            out.writeShort(SHEET_SPECS[i][0]);
            out.writeShort(SHEET_SPECS[i][1]);
        }
        for (int t = 0; t < CLASS_IDS.length; t++) {
            for (int a = 0; a < 6; a++) {
                int sheet = TYPE_SHEET[t];
                out.writeShort(sheet);
                out.writeByte(ACTION_FRAMES[a].length);
                for (int f = 0; f < ACTION_FRAMES[a].length; f++) {
                    out.writeByte(ACTION_FRAMES[a][f] % SHEET_SPECS[sheet][2]);
                    out.writeByte(ACTION_TICKS[a]);
                }
            }
        }
        // 72: the portraits, one frame per speaker (0 hero, 1 NPC, 2 boss, 3 other); 73 hit, 74 magic.
        int[][] extra = {{10, 0, 1, 2, 3}, {11, 0, 1}, {11, 1, 0}};
        for (int x = 0; x < extra.length; x++) {
            int[] e = extra[x];
            out.writeShort(e[0]);
            out.writeByte(e.length - 1);
            for (int i = 1; i < e.length; i++) {
                out.writeByte(e[i]);
                out.writeByte(e[0] == 10 ? 10 : 2);
            }
        }
        out.close();
    }

    /**
     * Type count, then per type its class id and base animation; features (int); the portrait
     * animation; text styles (colour index, font index); map titles.
     */
    static void writeTables() throws IOException {
        DataOutputStream out = Generate.bin("tables.bin");
        out.writeByte(CLASS_IDS.length);
        for (int t = 0; t < CLASS_IDS.length; t++) {
            out.writeShort(CLASS_IDS[t]);
            out.writeShort(t * 6);
        }
        out.writeInt(0);
        out.writeShort(PORTRAIT);
        int[][] styles = {{0, 0}, {0, 1}, {0, 2}, {1, 0}, {2, 1}};
        out.writeByte(styles.length);
        for (int i = 0; i < styles.length; i++) {
            out.writeShort(styles[i][0]);
            out.writeShort(styles[i][1]);
        }
        out.writeByte(TITLES.length);
        for (int i = 0; i < TITLES.length; i++) {
            out.writeUTF(TITLES[i]);
        }
        out.close();
    }
}
