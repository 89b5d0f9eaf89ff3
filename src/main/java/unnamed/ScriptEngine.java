package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Runs the scripts of the maps' actors. An actor starts one with startEvent (an NPC talked to, the final
 * boss defeated); updateActorStates then lets its owner run runEvent or runCutscene until
 * updateEvent or updateCutscene answers false, and the script takes screen 16, where update runs
 * its commands. A command that needs another screen (dialog 15, choice 18, quest board 14, camera
 * travel 17, region script 19) switches there, and that screen comes back to 16 to go on.
 *
 * /bin/script.bin is a row of blocks, each an int byte length then its data: block 0 the switch
 * types, quests and quest boards (init), block 1 the choices (GameData.loadTexts), block 2 + m the
 * texts, events, scripts and region scripts of map m (load).
 */
public class ScriptEngine {
    // Script commands; each is followed by its arguments in the same short[]. 0 (and any other
    // value) ends the script.
    /** type, actor, side, portrait frame, text id: MainCanvas's dialog fields, then screen 15. */
    static final int DIALOG = 1;
    /** choice id: screen 18 stores the answer in GameData.choices. */
    static final int CHOICE = 2;
    /** choice id: goes on at the position the answer holds in GameData.dialogOptionData. */
    static final int BRANCH = 3;
    /** board id (1-based): screen 14. */
    static final int BOARD = 4;
    /** actor, dx, dy: the camera travels to that point beside the actor (screen 17). */
    static final int CAMERA = 5;
    /** region, script actor: the region script runs on screen 19, then the script goes on. */
    static final int REGION = 6;
    /** kind (0 switch, 1 quest state), id, value. */
    static final int SET = 7;
    /** kind (0 switch, 1 quest state), id, value, position: jumps there when equal. */
    static final int IF = 8;
    static final int JUMP = 9;
    /** map, tile x, tile y: ends the script and changes map. */
    static final int MAP = 10;
    /** ends the script and shows the ending story (story 1, then the challenge screen 28). */
    static final int ENDING = 11;

    public static Actor owner;
    public static int eventCount;
    public static int cutsceneCount;
    public static boolean paused;
    /** Switch values; switches of type 2 are cleared on every map load (finishLoading). */
    public static int[] switches = new int[64];
    public static int[] switchTypes = new int[64];
    /** The map's scripts: commands, see the constants above. */
    public static short[][] scriptData;
    /** The map's events, by the id in an actor's record word 14: kind (0 event, 1 cutscene), frames
     * the owner plays before the script takes the screen, script id. */
    public static short[][] eventData;
    public static String[] texts;
    /** Per text, triples: position, kind (0 break, 1 actor frame, 2 style, 3 style 0), value. */
    public static short[][] textMarks;
    /** Quest -> map whose loading completes it (state 1 to 99), -1 for none. */
    static int[] goalMaps;
    static short[] script;
    static int pc;
    /** Frames left before the started script needs screen 16. */
    static int lead;

    static DataInputStream open(int block) throws IOException {
        DataInputStream in = GameData.open("/bin/script.bin");
        for (int i = 0; i < block; i++) {
            in.readFully(new byte[in.readInt()]);
        }
        in.readInt();
        return in;
    }

    static short[] readShorts(DataInputStream in) throws IOException {
        short[] a = new short[in.readShort()];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readShort();
        }
        return a;
    }

    /** Switch types, quests and quest boards: once, at start. Quest states start at 0. */
    public static void init() {
        try {
            DataInputStream in = open(0);
            short[] types = readShorts(in);
            for (int i = 0; i < types.length; i++) {
                switchTypes[i] = types[i];
            }
            Quest.quests = new Quest[in.readShort()];
            goalMaps = new int[Quest.quests.length];
            for (int i = 0; i < Quest.quests.length; i++) {
                Quest q = new Quest();
                q.kind = in.readShort();
                goalMaps[i] = in.readShort();
                q.title = in.readUTF();
                q.description = in.readUTF();
                q.acceptText = in.readUTF();
                q.completeText = in.readUTF();
                q.rewardStat1 = in.readShort();
                q.rewardValue1 = in.readShort();
                q.rewardStat2 = in.readShort();
                q.rewardValue2 = in.readShort();
                q.rewardItem = in.readShort();
                q.rewardItemCount = in.readShort();
                q.rewardEquip = in.readShort();
                q.rewardEquipCount = in.readShort();
                Quest.quests[i] = q;
            }
            QuestBoard.boards = new QuestBoard[in.readShort()];
            for (int i = 0; i < QuestBoard.boards.length; i++) {
                QuestBoard b = new QuestBoard();
                short[] ids = readShorts(in);
                b.count = ids.length;
                b.questIds = new int[ids.length];
                for (int j = 0; j < ids.length; j++) {
                    b.questIds[j] = ids[j];
                }
                QuestBoard.boards[i] = b;
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** The map's texts, events, scripts and region scripts (loader step 15); reaching a quest's
     * goal map completes it. */
    public static void load(int mapId) {
        try {
            DataInputStream in = open(2 + mapId);
            texts = new String[in.readShort()];
            textMarks = new short[texts.length][];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = in.readUTF();
                textMarks[i] = readShorts(in);
            }
            eventData = new short[in.readShort()][];
            for (int i = 0; i < eventData.length; i++) {
                eventData[i] = readShorts(in);
            }
            scriptData = new short[in.readShort()][];
            for (int i = 0; i < scriptData.length; i++) {
                scriptData[i] = readShorts(in);
            }
            // Per region: its actors' record ids, its step count, then per actor three words a
            // step (see Actor.runScript).
            GameData.regionCount = in.readShort();
            GameData.regionSizes = new int[GameData.regionCount];
            GameData.regionActors = new int[GameData.regionCount][];
            GameData.regionData = new short[GameData.regionCount][][];
            GameData.scriptLengths = new int[GameData.regionCount];
            for (int r = 0; r < GameData.regionCount; r++) {
                short[] ids = readShorts(in);
                GameData.regionSizes[r] = ids.length;
                GameData.regionActors[r] = new int[ids.length];
                GameData.regionData[r] = new short[ids.length][];
                GameData.scriptLengths[r] = in.readShort();
                for (int i = 0; i < ids.length; i++) {
                    GameData.regionActors[r][i] = ids[i];
                    GameData.regionData[r][i] = readShorts(in);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        for (int i = 0; i < goalMaps.length; i++) {
            if (goalMaps[i] == mapId && Quest.quests[i].state == 1) {
                Quest.quests[i].state = 99;
            }
        }
    }

    /**
     * Starts the map's event eventId (an actor's record word 14) owned by actor: called by an NPC
     * the player talks to with fire, and by the final boss when it is defeated. The owner stops
     * its own play from the next frame (updateActorStates), and the player waits.
     */
    public static void startEvent(Actor actor, int eventId) {
        short[] e = eventData[eventId];
        owner = actor;
        actor.blocking = true;
        if (e[0] == 0) {
            actor.inEvent = true;
            eventCount = 1;
        } else {
            actor.inCutscene = true;
            cutsceneCount = 1;
        }
        lead = e[1];
        script = scriptData[e[2]];
        pc = 0;
    }

    /**
     * False once the event's lead frames are over: updateActorStates then gives screen 16 to the
     * script. On the camera travel screen (17) the script is already running and waits for it.
     */
    public static boolean updateEvent() {
        return MainCanvas.screen == 17 || --lead > 0;
    }

    public static boolean updateCutscene() {
        return updateEvent();
    }

    /** Screen 16: runs commands until one hands the screen over or the script ends. */
    public static void update() {
        short[] s = script;
        while (true) {
            switch (s[pc]) {
                case DIALOG:
                    MainCanvas.dialogType = s[pc + 1];
                    MainCanvas.dialogActorId = (short) actorOf(s[pc + 2]);
                    MainCanvas.dialogSide = s[pc + 3];
                    MainCanvas.dialogFrame = s[pc + 4];
                    MainCanvas.dialogTextId = s[pc + 5];
                    pc += 6;
                    MainCanvas.switchScreen(15);
                    return;
                case CHOICE:
                    MainCanvas.cutsceneId = (byte) s[pc + 1];
                    pc += 2;
                    MainCanvas.switchScreen(18);
                    return;
                case BRANCH:
                    pc = GameData.dialogOptionData[s[pc + 1]][GameData.choices[s[pc + 1]]][0];
                    break;
                case BOARD:
                    MainCanvas.questBoardId = s[pc + 1];
                    pc += 2;
                    MainCanvas.switchScreen(14);
                    return;
                case CAMERA: {
                    Actor a = findActor(actorOf(s[pc + 1]));
                    MainCanvas.cameraDestX = a.posX + (s[pc + 2] << 8);
                    MainCanvas.cameraDestY = a.posY + (s[pc + 3] << 8);
                    pc += 4;
                    MainCanvas.switchScreen(17);
                    return;
                }
                case REGION:
                    // The script actor stands in for a walked-in trigger: its record word 15
                    // gives the camera mode, and endScript sets it inactive when the script is
                    // over. So it is a record meant to go, not one of the actors the region moves.
                    MainCanvas.scriptRegion = s[pc + 1];
                    MainCanvas.scriptActorId = s[pc + 2];
                    MainCanvas.scriptActor = MainCanvas.getActor(MainCanvas.scriptActorId);
                    MainCanvas.scriptStep = -1;
                    pc += 3;
                    MainCanvas.switchScreen(19);
                    return;
                case SET:
                    if (s[pc + 1] == 0) {
                        switches[s[pc + 2]] = s[pc + 3];
                    } else {
                        Quest.quests[s[pc + 2]].state = s[pc + 3];
                    }
                    pc += 4;
                    break;
                case IF: {
                    int v = s[pc + 1] == 0 ? switches[s[pc + 2]] : Quest.quests[s[pc + 2]].state;
                    pc = v == s[pc + 3] ? s[pc + 4] : pc + 5;
                    break;
                }
                case JUMP:
                    pc = s[pc + 1];
                    break;
                case MAP:
                    finish();
                    MainCanvas.changeMap(s[pc + 1], s[pc + 2] * 16 + 8, s[pc + 3] * 16 + 8,
                            MainCanvas.player.getDirection(), false);
                    return;
                case ENDING:
                    finish();
                    MainCanvas.storyIndex = 1;
                    MainCanvas.switchScreen(27);
                    return;
                default: // 0, the end
                    finish();
                    MainCanvas.switchScreen(4);
                    return;
            }
        }
    }

    /** Actor -1 in a command is the script's owner. */
    static int actorOf(int id) {
        return id < 0 ? owner.actorId : id;
    }

    static void finish() {
        owner.inEvent = false;
        owner.inCutscene = false;
        owner.blocking = false;
        eventCount = 0;
        cutsceneCount = 0;
    }

    /** The active actor of record actorId, null while that record is not active. */
    public static Actor findActor(int actorId) {
        short shell = MainCanvas.actorShell[actorId];
        return shell < 0 ? null : MainCanvas.actors[shell];
    }

    /** Gives a handed-in quest's reward: money, experience, consumables and equipment. */
    public static void giveReward(int questId) {
        Quest q = Quest.quests[questId];
        addStat(q.rewardStat1, q.rewardValue1);
        addStat(q.rewardStat2, q.rewardValue2);
        if (q.rewardItem != -32768) {
            Weapons.add(1, q.rewardItem, q.rewardItemCount);
        }
        if (q.rewardEquip != -32768) {
            Weapons.add(0, q.rewardEquip, q.rewardEquipCount);
        }
    }

    // Rewards use money (14) and experience (35, which can level up); Weapons.refresh derives
    // the other stats from the level, so a reward added to them would not last.
    static void addStat(int stat, int value) {
        if (stat == 14) {
            MainCanvas.player.money += value;
        } else if (stat == 35) {
            MainCanvas.player.addExp(value);
        }
    }
}
