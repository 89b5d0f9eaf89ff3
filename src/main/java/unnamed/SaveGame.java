/*
 * save gathers the player, weapon slots and counts, switches, quest states, portals, explored
 * grids, room counts, kept actor states and challenge level into one byte record. load reads the
 * same layout back through locals, then commits to the same statics. load sizes its arrays from
 * the live statics (Quest.quests, ScriptEngine.switches, GridBoard.grids, Weapons.counts), so
 * ScriptEngine.init must have filled them first, and a changed length breaks older saves.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.rms.RecordStore;

/**
 * The saved game: record 1 of the RMS store "EE_GAME", written by a save point and read by
 * the main menu's continue. save and load walk the same fields in the same order.
 */
public class SaveGame {
    // Filled by load; finishLoading copies it into the live player.
    public static Player player;
    /**
     * The loaded player's properties[37], kept apart from player by load.
     */
    public static int playerState;

    /**
     * Only the store's name is checked, not whether record 1 exists; listRecordStores gives null
     * when the phone has no stores, which the loop's null test covers.
     */
    public static boolean exists() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals("EE_GAME")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing store throws, and that is ignored, so deleting twice does no harm.
     */
    public static void delete() {
        try {
            RecordStore.deleteRecordStore("EE_GAME");
        } catch (Exception e) {
        }
    }

    /**
     * Any exception drops the whole save silently; the store is touched only after every field is
     * written to memory, so a failure there leaves the previous record as it was.
     */
    public static void save() {
        // The kept objects of the map being played are in their records; putting them into
        // persistentStates now is what leaving the map would do.
        MainCanvas.savePersistentActors(MainCanvas.currentMap);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Player p = MainCanvas.player;
            // Written as a signed byte and read back with readByte, so a map id only returns
            // unchanged within -128..127.
            out.writeByte(MainCanvas.currentMap);
            out.writeInt(p.posX);
            out.writeInt(p.posY);
            out.writeByte(p.facing);
            out.writeInt(p.money);
            for (int i = 0; i < p.stats.length; i++) {
                out.writeInt(p.stats[i]);
            }
            for (int i = 0; i < p.properties.length; i++) {
                out.writeShort(p.properties[i]);
            }
            // Each of the five slots is always 8 bytes; an empty slot is id -1, level 0, exp 0,
            // which load turns back into null.
            for (int i = 0; i < 5; i++) {
                Item item = Weapons.slots[i];
                out.writeShort(item == null ? -1 : item.id);
                out.writeShort(item == null ? 0 : item.level);
                out.writeInt(item == null ? 0 : item.exp);
            }
            // Two rows are written, but load sizes both by counts[0].length, so the rows must be
            // the same length.
            for (int k = 0; k < 2; k++) {
                for (int i = 0; i < Weapons.counts[k].length; i++) {
                    out.writeShort(Weapons.counts[k][i]);
                }
            }
            for (int i = 0; i < ScriptEngine.switches.length; i++) {
                out.writeInt(ScriptEngine.switches[i]);
            }
            for (int i = 0; i < Quest.quests.length; i++) {
                // A missing quest is written as state 0; readUnsignedByte on load gives 0..255, so
                // state 99 returns unchanged.
                out.writeByte(Quest.quests[i] == null ? 0 : Quest.quests[i].state);
            }
            out.writeByte(Portal.maxReached);
            for (int i = 0; i < 9; i++) {
                out.writeBoolean(Portal.visited[i]);
            }
            // Each map's explored-room cells, a length of -1 for a map not loaded yet.
            for (int m = 0; m < GridBoard.grids.length; m++) {
                int[] cells = GridBoard.grids[m];
                out.writeShort(cells == null ? -1 : cells.length);
                for (int i = 0; cells != null && i < cells.length; i++) {
                    out.writeShort(cells[i]);
                }
            }
            out.writeShort(Records.visitedRooms);
            out.writeShort(Records.secretRooms);
            // Entry count, then per entry its key, its length and its shorts; enumeration order
            // does not matter because load refills a Hashtable.
            out.writeShort(MainCanvas.persistentStates.size());
            for (Enumeration e = MainCanvas.persistentStates.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                short[] state = (short[]) MainCanvas.persistentStates.get(key);
                out.writeUTF(key);
                out.writeShort(state.length);
                for (int i = 0; i < state.length; i++) {
                    out.writeShort(state[i]);
                }
            }
            // The last field; load treats any byte after it as corruption.
            out.writeByte(MainCanvas.challengeLevel);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("EE_GAME", true);
            // The first addRecord in a new store gets id 1, which every later save overwrites with
            // setRecord.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the save into SaveGame.player and the game's statics. False when the store or record
     * is missing or the data does not read to its exact end (corrupt). Everything is read into
     * locals first and set only once the whole record has read, so a failed load changes nothing.
     */
    public static boolean load(String name, int record) {
        // A missing store or record, or data that runs out early (EOFException), ends here as
        // false.
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(record);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The Player's own stats and properties lengths decide how many values are read, so
            // they must match those of the writer.
            Player p = new Player();
            int map = in.readByte();
            p.posX = in.readInt();
            p.posY = in.readInt();
            p.facing = in.readByte();
            p.money = in.readInt();
            for (int i = 0; i < p.stats.length; i++) {
                p.stats[i] = in.readInt();
            }
            for (int i = 0; i < p.properties.length; i++) {
                p.properties[i] = in.readShort();
            }
            Item[] slots = new Item[5];
            for (int i = 0; i < 5; i++) {
                short id = in.readShort();
                // level and exp are read even for an empty slot to keep the stream aligned; they
                // apply only when an item was built.
                Item item = id < 0 ? null : Item.get((short) 0, id);
                int level = in.readShort();
                int exp = in.readInt();
                if (item != null) {
                    item.level = level;
                    item.exp = exp;
                }
                slots[i] = item;
            }
            int[][] counts = new int[2][Weapons.counts[0].length];
            for (int k = 0; k < 2; k++) {
                for (int i = 0; i < counts[k].length; i++) {
                    counts[k][i] = in.readShort();
                }
            }
            int[] switches = new int[ScriptEngine.switches.length];
            for (int i = 0; i < switches.length; i++) {
                switches[i] = in.readInt();
            }
            // The quest count comes from the loaded quest table, not from the save.
            int[] states = new int[Quest.quests.length];
            for (int i = 0; i < states.length; i++) {
                states[i] = in.readUnsignedByte();
            }
            int maxReached = in.readByte();
            boolean[] visited = new boolean[9];
            for (int i = 0; i < 9; i++) {
                visited[i] = in.readBoolean();
            }
            int[][] grids = new int[GridBoard.grids.length][];
            for (int m = 0; m < grids.length; m++) {
                int length = in.readShort();
                // A length of -1 leaves the map's grid null, and the loop below then runs zero
                // times.
                grids[m] = length < 0 ? null : new int[length];
                for (int i = 0; i < length; i++) {
                    // Cells were written as shorts: 40000 is stored as -25536, and & 0xffff turns
                    // it back into 40000.
                    grids[m][i] = in.readShort() & 0xffff;
                }
            }
            int visitedRooms = in.readShort();
            int secretRooms = in.readShort();
            Hashtable kept = new Hashtable();
            // A count of zero or less reads no entries.
            for (int n = in.readShort(); n > 0; n--) {
                String key = in.readUTF();
                short[] state = new short[in.readShort()];
                for (int i = 0; i < state.length; i++) {
                    state[i] = in.readShort();
                }
                kept.put(key, state);
            }
            int challengeLevel = in.readByte();
            // A byte after challengeLevel means the record is longer than this layout, so nothing
            // is committed.
            if (in.read() >= 0) {
                return false;
            }
            // From here on nothing can fail. slots, switches and visited are copied into the
            // existing arrays, while counts, grids and persistentStates are replaced by the new
            // objects.
            MainCanvas.currentMap = map;
            System.arraycopy(slots, 0, Weapons.slots, 0, 5);
            Weapons.counts = counts;
            System.arraycopy(switches, 0, ScriptEngine.switches, 0, switches.length);
            for (int i = 0; i < states.length; i++) {
                // Only quests that exist now get a state; a null entry keeps none.
                if (Quest.quests[i] != null) {
                    Quest.quests[i].state = states[i];
                }
            }
            Portal.maxReached = maxReached;
            System.arraycopy(visited, 0, Portal.visited, 0, 9);
            GridBoard.grids = grids;
            Records.visitedRooms = visitedRooms;
            Records.secretRooms = secretRooms;
            MainCanvas.persistentStates = kept;
            MainCanvas.challengeLevel = challengeLevel;
            // finishLoading later copies player into MainCanvas.player; until then the live player
            // is unchanged.
            player = p;
            playerState = p.properties[37];
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
