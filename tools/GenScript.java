/*
 * Writes /bin/script.bin by hand as a row of length-prefixed blocks. run first assembles map 0's
 * script with map0Script, because the choice block needs the label offsets it fills in. For each
 * block, run calls begin to point the shared stream out at a fresh buffer, fills it through
 * shorts, text, quest and region, and calls end to copy it to the file behind its byte length.
 * Every writer goes through the static out, so anything written between an end and the next begin
 * is lost.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * /bin/script.bin, read by ScriptEngine and GameData.loadTexts: a row of blocks, each an int byte
 * length then its data. Block 0: switch types, quests, quest boards. Block 1: the choices.
 * Block 2 + m: map m's texts (with marks), events, scripts and region scripts.
 * Texts are written with marks inline: | a line break, {n} text style n, {} back to style 0,
 * [n] the speaker shows frame n - 1.
 */
class GenScript {
    // ScriptEngine's commands.
    static final int END = 0, DIALOG = 1, CHOICE = 2, BRANCH = 3, BOARD = 4, CAMERA = 5, REGION = 6,
            SET = 7, IF = 8, JUMP = 9, MAP = 10, ENDING = 11;
    /** Portrait frames (GameData.portraitId's animation, GenWorld): the player, the village elder. */
    static final int P_PLAYER = 0, P_ELDER = 1;
    /** Map 0's region actor and region 1's trigger (record ids, GenWorld). */
    static final int REGION_ACTOR = 3, REGION_TRIGGER = 6;
    /**
     * OWNER and PLAYER are the two actor references the scripts pass. NONE is the smallest short
     * and fills an unused reward slot in a quest.
     */
    static final int OWNER = -1, PLAYER = 0;
    static final int NONE = -32768;

    /**
     * The block being filled; begin replaces both, and every helper writes through out.
     */
    static DataOutputStream out;
    static ByteArrayOutputStream block;
    // The script being assembled; values -1000 - n stand for label n until it is done.
    static int[] code;
    /**
     * The number of words in code so far; label stores it as the offset of the next op.
     */
    static int len;
    /**
     * labels[n] is label n's word offset into the finished script, set by label.
     */
    static int[] labels;

    static void run() throws IOException {
        short[] map0 = map0Script();
        // This must run after map0Script, since labels is only filled there. With the offsets
        // traced in map0Script it comes to {50, 53, 71, 81}, the jump targets of the four options
        // in order.
        int[] answer = {labels[1], labels[2], labels[6], labels[3]};
        DataOutputStream file = Generate.bin("script.bin");

        begin();
        shorts(new int[] {4}); // switch 0, "talked to the elder", kept (type 1)
        // The quest count, matching the four quest calls below.
        out.writeShort(4);
        quest(0, 1, "\u0110\u01b0\u1eddng t\u1edbi l\u00e0ng tuy\u1ebft",
                "\u0110i v\u1ec1 ph\u00eda \u0111\u00f4ng, qua c\u00e1nh c\u1eeda t\u1edbi l\u00e0ng tuy\u1ebft.",
                "H\u00e3y \u0111i v\u1ec1 ph\u00eda \u0111\u00f4ng, qua c\u00e1nh c\u1eeda l\u00e0 t\u1edbi l\u00e0ng tuy\u1ebft.",
                "Ch\u00e1u \u0111\u00e3 t\u1edbi l\u00e0ng tuy\u1ebft an to\u00e0n. L\u00e0m t\u1ed1t l\u1eafm!",
                14, 300, 35, 50, NONE, 0, NONE, 0);
        quest(0, 2, "V\u00f9ng \u0111\u1ea5t b\u00e3o t\u1ed1",
                "V\u01b0\u1ee3t qua l\u00e0ng tuy\u1ebft, t\u00ecm t\u1edbi v\u00f9ng \u0111\u1ea5t b\u00e3o t\u1ed1.",
                "V\u00f9ng \u0111\u1ea5t b\u00e3o t\u1ed1 \u1edf sau l\u00e0ng tuy\u1ebft. \u0110\u1eebng ch\u1ee7 quan!",
                "Ch\u00e1u \u0111\u00e3 v\u01b0\u1ee3t qua b\u00e3o t\u1ed1. Nh\u1eadn l\u1ea5y v\u0169 kh\u00ed n\u00e0y!",
                35, 150, NONE, 0, NONE, 0, 18, 1);
        quest(1, -1, "L\u1eddi ch\u00e0o tr\u01b0\u1edfng l\u00e0ng",
                "N\u00f3i chuy\u1ec7n v\u1edbi Tr\u01b0\u1edfng l\u00e0ng th\u00eam m\u1ed9t l\u1ea7n n\u1eefa.",
                "Ta c\u00f3 chuy\u1ec7n mu\u1ed1n n\u00f3i, h\u00e3y t\u1edbi g\u1eb7p ta.",
                "C\u1ea3m \u01a1n ch\u00e1u \u0111\u00e3 gh\u00e9 th\u0103m ta!",
                14, 200, NONE, 0, 0, 2, NONE, 0);
        quest(1, 13, "C\u1eeda v\u00e0o Luy\u1ec7n ng\u1ee5c",
                "T\u00ecm \u0111\u01b0\u1eddng t\u1edbi Luy\u1ec7n ng\u1ee5c.",
                "Luy\u1ec7n ng\u1ee5c \u1edf cu\u1ed1i con \u0111\u01b0\u1eddng, sau r\u1ea5t nhi\u1ec1u c\u00e1nh c\u1eeda.",
                "Ch\u00e1u \u0111\u00e3 t\u1edbi \u0111\u01b0\u1ee3c Luy\u1ec7n ng\u1ee5c. Th\u1eadt d\u0169ng c\u1ea3m!",
                14, 1000, NONE, 0, 3, 3, NONE, 0);
        // One quest board, listing all four quests by index.
        out.writeShort(1);
        shorts(new int[] {0, 1, 2, 3}); // board 1
        end(file);

        // Block 1 holds one choice: its prompt text, then for each option its label and a one-word
        // list holding the script offset that option jumps to.
        begin();
        out.writeShort(1);
        text("Ch\u00e1u mu\u1ed1n {4}l\u00e0m g\u00ec{} b\u00e2y gi\u1edd?");
        String[] options = {"Xem nhi\u1ec7m v\u1ee5", "Nh\u00ecn quanh l\u00e0ng", "T\u1edbi l\u00e0ng tuy\u1ebft",
                "T\u1ea1m bi\u1ec7t"};
        out.writeShort(options.length);
        for (int i = 0; i < options.length; i++) {
            out.writeUTF(options[i]);
            shorts(new int[] {answer[i]});
        }
        end(file);

        // Blocks 2 to 15, one per map, each made of four counted sections in this order: texts,
        // events, scripts, regions. The last operand of a DIALOG command indexes the map's own
        // text section.
        for (int m = 0; m < 14; m++) {
            begin();
            if (m == 0) {
                out.writeShort(7);
                text("[1]Ch\u00e0o ch\u00e1u, ta l\u00e0 {4}Tr\u01b0\u1edfng l\u00e0ng{} B\u00ecnh Minh.|Qu\u00e1i v\u1eadt t\u1eeb "
                        + "Luy\u1ec7n ng\u1ee5c \u0111\u00e3 tr\u00e0n xu\u1ed1ng kh\u1eafp n\u01a1i, d\u00e2n l\u00e0ng kh\u00f4ng ai "
                        + "d\u00e1m ra kh\u1ecfi nh\u00e0. Ch\u00e1u l\u00e0 hi\u1ec7p s\u0129 M\u00e3 T\u01b0 Nh\u0129 ph\u1ea3i "
                        + "kh\u00f4ng? Ta c\u00f3 vi\u1ec7c mu\u1ed1n nh\u1edd ch\u00e1u.");
                text("Ch\u00e1u s\u1eb5n s\u00e0ng gi\u00fap, th\u01b0a {4}Tr\u01b0\u1edfng l\u00e0ng{}!");
                text("L\u1ea1i l\u00e0 ch\u00e1u \u00e0? Ta c\u00f3 th\u1ec3 gi\u00fap g\u00ec?");
                text("Ch\u00e1u \u0111\u00e3 quay l\u1ea1i!|H\u00e3y t\u1edbi {4}b\u1ea3ng nhi\u1ec7m v\u1ee5{} \u0111\u1ec3 nh\u1eadn th\u01b0\u1edfng.");
                text("Ph\u00eda \u0111\u00f4ng l\u00e0 con \u0111\u01b0\u1eddng t\u1edbi l\u00e0ng tuy\u1ebft. H\u00e3y c\u1ea9n th\u1eadn!");
                text("L\u00ean \u0111\u01b0\u1eddng b\u00ecnh an, ch\u00e0ng trai!");
                text("\u0110\u01b0\u1ee3c, ta s\u1ebd \u0111\u01b0a ch\u00e1u t\u1edbi {4}l\u00e0ng tuy\u1ebft{}!");
                out.writeShort(1);
                shorts(new int[] {0, 1, 0}); // event 0: talking to the elder, script 0
                out.writeShort(1);
                shorts(map0);
                // Region 0 (the trigger's): the actor walks 40 px right, then stands. Region 1
                // (the elder's "look around"): it walks 24 px left and back, so it ends where it began.
                out.writeShort(2);
                region(new int[] {2, 20, 0, 10}, new int[] {1, 0});
                region(new int[] {-2, 12, 2, 12, 0, 6}, new int[] {1, 1, 0});
            } else if (m == 13) {
                out.writeShort(2);
                text("Kh\u00f4ng th\u1ec3 n\u00e0o... Ta l\u00e0 {4}L\u1ed9 T\u00e2y Ph\u00e1p{}, ch\u1ee7 nh\u00e2n Luy\u1ec7n ng\u1ee5c!|"
                        + "Hoa L\u00e0i... ta s\u1ebd quay l\u1ea1i...");
                text("Tr\u01b0\u1edfng l\u00e0ng nh\u1edd ta \u0111\u1ee3i ch\u00e1u \u1edf \u0111\u00e2y. H\u00e3y t\u1edbi "
                        + "{4}b\u1ea3ng nhi\u1ec7m v\u1ee5{} \u0111\u1ec3 nh\u1eadn th\u01b0\u1edfng.");
                out.writeShort(2);
                shorts(new int[] {1, 20, 0}); // event 0: the boss's defeat, a cutscene of 20 frames
                shorts(new int[] {0, 1, 1}); // event 1: talking to the envoy, script 1
                out.writeShort(2);
                // Script 0 shows text 0 with portrait -1 and then runs ENDING; script 1 shows the
                // envoy's text 1 and opens board 1.
                shorts(new int[] {DIALOG, 1, OWNER, 0, -1, 0, ENDING});
                shorts(new int[] {DIALOG, 0, OWNER, 0, P_ELDER, 1, BOARD, 1, END});
                out.writeShort(0);
            } else {
                // The other maps write four zero counts so the reader still finds every section.
                for (int i = 0; i < 4; i++) {
                    out.writeShort(0);
                }
            }
            end(file);
        }
        file.close();
    }

    /** The elder's talk: greeting (first time, again, or finishing quest 2), a choice, its answer. */
    static short[] map0Script() {
        // These are reset on each call; 200 words leaves room for the 88 this script takes.
        code = new int[200];
        len = 0;
        labels = new int[8];
        // The quest test comes before the repeat-visit test, so it wins when both hold; each IF
        // ends with the label it jumps to.
        op(new int[] {IF, 1, 2, 1, labelRef(4)});
        op(new int[] {IF, 0, 0, 1, labelRef(5)});
        op(new int[] {DIALOG, 0, OWNER, 0, P_ELDER, 0});
        op(new int[] {DIALOG, 0, PLAYER, 1, P_PLAYER, 1});
        op(new int[] {SET, 0, 0, 1});
        // After the first greeting, skip the other two greetings and go to the shared choice at
        // label 0.
        op(new int[] {JUMP, labelRef(0)});
        label(4);
        op(new int[] {DIALOG, 0, OWNER, 0, P_ELDER, 3});
        op(new int[] {SET, 1, 2, 99});
        op(new int[] {JUMP, labelRef(0)});
        label(5);
        op(new int[] {DIALOG, 0, OWNER, 0, P_ELDER, 2});
        label(0);
        op(new int[] {CHOICE, 0, BRANCH, 0});
        label(1);
        op(new int[] {BOARD, 1, END});
        label(2);
        op(new int[] {CAMERA, OWNER, 200, -60, REGION, 1, REGION_TRIGGER, CAMERA, PLAYER, 0, -16});
        op(new int[] {DIALOG, 0, OWNER, 0, P_ELDER, 4, END});
        label(6);
        // MAP 1, 2, 78 sends the player to map 1 at tile 2, 78, the same target as map 0's door in
        // GenWorld.
        op(new int[] {DIALOG, 0, OWNER, 0, P_ELDER, 6, MAP, 1, 2, 78});
        label(3);
        op(new int[] {DIALOG, 0, OWNER, 0, P_ELDER, 5, END});
        // Label references are resolved only once every label is known, so forward jumps work.
        // Counting words gives labels 4, 5, 0, 1, 2, 6, 3 at 28, 40, 46, 50, 53, 71, 81 and a
        // length of 88, so -1004 becomes 28. Any plain operand at or below -1000 would be taken
        // for a label too.
        short[] s = new short[len];
        for (int i = 0; i < len; i++) {
            s[i] = (short) (code[i] <= -1000 ? labels[-1000 - code[i]] : code[i]);
        }
        return s;
    }

    /**
     * Encodes label n as a word the script's real operands stay above; map0Script replaces it at
     * the end.
     */
    static int labelRef(int n) {
        return -1000 - n;
    }

    static void label(int n) {
        labels[n] = len;
    }

    static void op(int[] words) {
        for (int i = 0; i < words.length; i++) {
            code[len++] = words[i];
        }
    }

    static void begin() {
        block = new ByteArrayOutputStream();
        out = new DataOutputStream(block);
    }

    /**
     * Writes the block's byte size as an int, then its bytes; the next begin drops this buffer.
     */
    static void end(DataOutputStream file) throws IOException {
        file.writeInt(block.size());
        block.writeTo(file);
    }

    /**
     * Writes a short count, then the values. Each value is cut to 16 bits, so it must lie within
     * short range.
     */
    static void shorts(int[] a) throws IOException {
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeShort(a[i]);
        }
    }

    static void shorts(short[] a) throws IOException {
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeShort(a[i]);
        }
    }

    /** The text without its inline marks, then the marks as (position, kind, value) triples. */
    static void text(String s) throws IOException {
        // Strips each mark and records where it stood, counted in chars of the stripped text. For
        // "ab{4}cd{}e|f" the text is "abcdef" and the marks are 2,2,4 then 4,3,0 then 5,0,0. A '{'
        // or '[' without its closer makes indexOf return -1 and substring throw, and more than 20
        // marks overflow the 60-slot array.
        StringBuffer t = new StringBuffer();
        int[] marks = new int[60];
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '|' || c == '{' || c == '[') {
                int j = c == '|' ? i : s.indexOf(c == '{' ? '}' : ']', i);
                String v = c == '|' ? "" : s.substring(i + 1, j);
                marks[n++] = t.length();
                marks[n++] = c == '|' ? 0 : c == '[' ? 1 : v.length() == 0 ? 3 : 2;
                marks[n++] = v.length() == 0 ? 0 : Integer.parseInt(v);
                i = j;
            } else {
                t.append(c);
            }
        }
        out.writeUTF(t.toString());
        int[] m = new int[n];
        System.arraycopy(marks, 0, m, 0, n);
        shorts(m);
    }

    /**
     * Writes the kind, the goal map and four texts, then eight reward words with no count.
     */
    static void quest(int kind, int goalMap, String title, String description, String accept, String complete,
            int stat1, int value1, int stat2, int value2, int item, int itemCount, int equip, int equipCount)
            throws IOException {
        out.writeShort(kind);
        out.writeShort(goalMap);
        out.writeUTF(title);
        out.writeUTF(description);
        out.writeUTF(accept);
        out.writeUTF(complete);
        shortsRaw(new int[] {stat1, value1, stat2, value2, item, itemCount, equip, equipCount});
    }

    /**
     * Like shorts but with no count, for fixed-length runs such as a quest's eight reward words.
     */
    static void shortsRaw(int[] a) throws IOException {
        for (int i = 0; i < a.length; i++) {
            out.writeShort(a[i]);
        }
    }

    /**
     * One region of map 0's region actor: moves is (dx per step, steps) pairs, actions the action
     * of each pair. Three words a step: dx, dy, action.
     */
    static void region(int[] moves, int[] actions) throws IOException {
        // Names the actor the region moves, then expands each (dx, steps) pair into per-step
        // triples. For example, {2, 20, 0, 10} with actions {1, 0} gives 30 steps: twenty of (2,
        // 0, 1), then ten of (0, 0, 0). dy is always 0, and actions needs one entry per pair.
        shorts(new int[] {REGION_ACTOR});
        int steps = 0;
        for (int i = 1; i < moves.length; i += 2) {
            steps += moves[i];
        }
        out.writeShort(steps);
        int[] d = new int[steps * 3];
        int k = 0;
        for (int i = 0; i < moves.length; i += 2) {
            for (int j = 0; j < moves[i + 1]; j++) {
                d[k++] = moves[i];
                d[k++] = 0;
                d[k++] = actions[i / 2];
            }
        }
        shorts(d);
    }
}
