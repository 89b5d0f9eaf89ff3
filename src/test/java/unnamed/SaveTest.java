/*
 * Drives the running game through GameHarness to check saving and loading in the "EE_GAME" record
 * store, map changes through doors and transfer points, and chests that stay opened. Each test
 * begins with play, which keeps a game already in play or starts a fresh one. The helpers move the
 * player straight to a map or object and then press keys as a player would. Game state is changed
 * only between pauseLoop(true) and pauseLoop(false). Most tests then leave the main menu through
 * continueGame to prove the saved values come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.pauseLoop;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Save points, transfer points, doors, chests, SaveGame and continue. */
public class SaveTest {
    private static void play() {
        // Screen 4 is play. Any other screen deletes the save before the new game, so no save left
        // by an earlier test carries into it.
        GameHarness.start();
        if (MainCanvas.screen != 4) {
            SaveGame.delete();
            GameHarness.newGame();
        }
    }

    private static void waitMap(final int map) {
        // Both the map and screen 4 must hold, with a limit of 300. The map index can change
        // before play resumes on it.
        GameHarness.waitFor("play on map " + map, new GameHarness.Condition() {
            public boolean holds() {
                return MainCanvas.currentMap == map && MainCanvas.screen == 4;
            }
        }, 300);
        // The extra frames let the new map run before the caller reads positions or presses keys.
        GameHarness.frames(4);
    }

    /** Test shortcut: a map change as a door makes it, to tile (tx, ty). */
    private static void goTo(int map, int tx, int ty) {
        pauseLoop(true);
        // Tile to pixel centre: tile (21, 13) becomes (344, 216). This matches the 344 that the
        // door test reads back as posX >> 8.
        MainCanvas.changeMap(map, tx * 16 + 8, ty * 16 + 8, 0, false);
        pauseLoop(false);
        waitMap(map);
    }

    private static int record(int id, int word) {
        // actorOffsets[id] is where actor id's record starts in the flat actorData table, and word
        // indexes into that record. Word 0 is compared with a type, and words 8 and 9 are used as
        // a position.
        return GameData.actorData[GameData.actorOffsets[id] + word];
    }

    /** Test shortcut: stands the player beside the first object of the record type; its id. */
    private static int beside(int type) {
        int id = 0;
        // Takes the lowest id whose word 0 matches. The loop has no bound, so a record of that
        // type must exist in the loaded data.
        while (record(id, 0) != type) {
            id++;
        }
        pauseLoop(true);
        MainCanvas.player.setPosition(record(id, 8), record(id, 9));
        // The camera is brought to the new spot at once, so the object is in view during the three
        // frames that follow.
        MainCanvas.player.followCamera();
        Camera.update(false);
        pauseLoop(false);
        GameHarness.frames(3);
        return id;
    }

    private static void use(int type) {
        beside(type);
        // Judging by the tests, type 3 saves, type 4 opens the transfer choice, type 5 is a door
        // and type 6 is a chest.
        GameHarness.press(GameHarness.FIRE);
    }

    /** Pause menu, its last entry: back to the main menu. */
    private static void toMenu() {
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitScreen(7, 20);
        // Presses UP until the cursor reaches entry 3, from wherever the pause menu opened. Screen
        // 2 is the main menu.
        while (MainCanvas.menuIndex != 3) {
            GameHarness.press(GameHarness.UP);
        }
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitScreen(2, 40);
    }

    private static void continueGame() {
        toMenu();
        // With a save present, the main menu opens on entry 1 (continue). Without one, the tests
        // press DOWN to reach it.
        assertEquals(1, MainCanvas.menuIndex);
        GameHarness.press(GameHarness.FIRE);
    }

    @Test
    public void saveAtSavePointThenContinueResumesThere() {
        play();
        goTo(2, 21, 13);
        Player p = MainCanvas.player;
        pauseLoop(true);
        // Several values are set before saving so that each one can be checked after loading.
        p.stats[19] = 4;
        Weapons.refresh();
        p.stats[0] = 57;
        p.money = 1234;
        Weapons.counts[1][0] = 7;
        pauseLoop(false);
        use(3);
        assertTrue(SaveGame.exists());
        int x = p.posX, y = p.posY, rooms = Records.visitedRooms, weapon = Weapons.slots[0].level;
        // Bit 0 of map 2's grid cell 1 must be set at save time and again after continue.
        assertTrue((GridBoard.grids[2][1] & 1) != 0);
        pauseLoop(true);
        // These are overwritten after the save, so the checks below pass only if continue reloads
        // the saved values.
        p.money = 1;
        Weapons.counts[1][0] = 0;
        pauseLoop(false);
        continueGame();
        waitMap(2);
        assertEquals(x, p.posX);
        assertEquals(y, p.posY);
        assertEquals(4, p.stats[19]);
        assertEquals(57, p.stats[0]);
        assertEquals(1234, p.money);
        assertEquals(7, Weapons.counts[1][0]);
        assertEquals(weapon, Weapons.slots[0].level);
        assertEquals(rooms, Records.visitedRooms);
        assertTrue((GridBoard.grids[2][1] & 1) != 0);
    }

    @Test
    public void continueWithoutSaveShowsTheMessageUntilAKey() {
        play();
        SaveGame.delete();
        toMenu();
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(5);
        // The message is shown on the main menu (screen 2) and stays until the next key.
        assertTrue(MainCanvas.noSaveMessage);
        assertEquals(2, MainCanvas.screen);
        GameHarness.press(GameHarness.FIRE);
        assertFalse(MainCanvas.noSaveMessage);
    }

    @Test
    public void newGameOverASaveWarnsCancelKeepsConfirmDeletes() {
        play();
        SaveGame.save();
        toMenu();
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(MainCanvas.confirmNewGame);
        // RIGHT_SOFT cancels the warning and leaves the save in place. FIRE on the same entry
        // raises the warning again, and a second FIRE deletes the save.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertFalse(MainCanvas.confirmNewGame);
        assertTrue(SaveGame.exists());
        GameHarness.press(GameHarness.FIRE);
        assertTrue(MainCanvas.confirmNewGame);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitScreen(27, 20);
        assertFalse(SaveGame.exists());
        // RIGHT_SOFT leaves screen 27 for play on map 0.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitMap(0);
    }

    @Test
    public void transferPointsLeadFromMapTwoToThreeAndOnward() {
        play();
        goTo(2, 21, 13);
        use(4);
        // The transfer choice hides the HUD until an entry is chosen or cancelled.
        assertTrue(Portal.hudHidden);
        GameHarness.press(GameHarness.FIRE);
        waitMap(3);
        assertFalse(Portal.hudHidden);
        // destinations[0] is a tile column. Arrival is at its pixel centre, column * 16 + 8.
        assertEquals(Portal.destinations[0] * 16 + 8, MainCanvas.player.posX >> 8);
        // Back cancels without opening the status menu; the next choice also offers map 4.
        use(4);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertFalse(Portal.hudHidden);
        assertEquals(4, MainCanvas.screen);
        use(4);
        // DOWN picks the second entry, which leads to map 4.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        waitMap(4);
    }

    @Test
    public void doorsLeadFromZeroToTwoAndElevenToThirteen() {
        play();
        goTo(0, 2, 18);
        use(5);
        waitMap(1);
        use(5);
        waitMap(2);
        // Tile 21's centre is 21 * 16 + 8 = 344.
        assertEquals(344, MainCanvas.player.posX >> 8);
        goTo(11, 2, 18);
        use(5);
        waitMap(12);
        use(5);
        waitMap(13);
    }

    @Test
    public void anOpenedChestStaysOpenedAfterLeavingAndAfterContinue() {
        play();
        // Going from 3 to 4 and back loads map 3 a second time, so the chest is seen after a
        // return and not only on first entry.
        goTo(3, Portal.destinations[0], 18);
        goTo(4, Portal.destinations[2], 18);
        goTo(3, Portal.destinations[0], 18);
        int id = beside(6);
        // Kept but not opened yet, it is still there (active and drawn) after coming back.
        assertTrue(MainCanvas.actors[MainCanvas.actorShell[id]].hasFlag(0x80000008));
        int gems = Weapons.counts[0][18];
        GameHarness.press(GameHarness.FIRE);
        assertEquals(gems + 1, Weapons.counts[0][18]);
        // Bit 0x80 of the record's word 2 marks the chest as opened. It lives in the shared record
        // table, so it survives map changes and the save.
        assertTrue((record(id, 2) & 0x80) != 0);
        goTo(4, Portal.destinations[2], 18);
        goTo(3, Portal.destinations[0], 18);
        assertTrue((record(id, 2) & 0x80) != 0);
        use(6);
        // Opening the chest again gives no second gem.
        assertEquals(gems + 1, Weapons.counts[0][18]);
        // Saves on map 3, so continue reloads the opened bit from the store and not just from
        // memory.
        use(3);
        continueGame();
        waitMap(3);
        assertTrue((record(id, 2) & 0x80) != 0);
        use(6);
        assertEquals(gems + 1, Weapons.counts[0][18]);
    }

    @Test
    public void saveAndLoadRoundTripTheProgress() {
        play();
        pauseLoop(true);
        Portal.maxReached = 5;
        Portal.visited[7] = true;
        ScriptEngine.switches[3] = 9;
        MainCanvas.challengeLevel = 1;
        // Stores state {156, 40} under makeKey(0, 9, 4). The map keys it by String.valueOf of that
        // key, as the read below does.
        MainCanvas.putState(0, 9, 4, new short[] {156, 40});
        SaveGame.save();
        Portal.maxReached = 0;
        Portal.visited[7] = false;
        ScriptEngine.switches[3] = 0;
        MainCanvas.challengeLevel = 0;
        // Everything saved is cleared first, so every check after load must come from the record.
        MainCanvas.persistentStates.clear();
        // Reads record 1 of store "EE_GAME" and returns true on success.
        assertTrue(SaveGame.load("EE_GAME", 1));
        assertEquals(5, Portal.maxReached);
        assertTrue(Portal.visited[7]);
        assertEquals(9, ScriptEngine.switches[3]);
        assertEquals(1, MainCanvas.challengeLevel);
        short[] state = (short[]) MainCanvas.persistentStates.get(String.valueOf(MainCanvas.makeKey(0, 9, 4)));
        assertEquals(40, state[1]);
        assertEquals(MainCanvas.player.money, SaveGame.player.money);
        assertEquals(MainCanvas.player.posX, SaveGame.player.posX);
        // Leaves challenge level 0, so later tests on the shared game do not run in challenge
        // mode.
        MainCanvas.challengeLevel = 0;
        pauseLoop(false);
    }

    @Test
    public void aDamagedSaveFailsToContinueAndChangesNothingSoANewGameStarts() throws Exception {
        play();
        SaveGame.save();
        RecordStore store = RecordStore.openRecordStore("EE_GAME", false);
        // Same length as the real record, but every byte is 0x7f. Only the contents are damaged,
        // not the size.
        byte[] data = new byte[store.getRecord(1).length];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0x7f;
        }
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
        int map = MainCanvas.currentMap;
        continueGame();
        GameHarness.frames(5);
        assertTrue(MainCanvas.noSaveMessage);
        // A failed load must not move the game to another map.
        assertEquals(map, MainCanvas.currentMap);
        // FIRE dismisses the message and UP moves to the new-game entry. The first FIRE then
        // raises the warning, since the store still exists, and the second confirms it.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitScreen(27, 20);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitMap(0);
    }

    @Test
    public void aMissingOrCorruptStoreDoesNotLoad() throws Exception {
        play();
        SaveGame.delete();
        assertFalse(SaveGame.exists());
        assertFalse(SaveGame.load("EE_GAME", 1));
        SaveGame.save();
        RecordStore store = RecordStore.openRecordStore("EE_GAME", false);
        byte[] data = store.getRecord(1);
        // Writes the record back one byte short, which load must reject.
        store.setRecord(1, data, 0, data.length - 1);
        store.closeRecordStore();
        assertFalse(SaveGame.load("EE_GAME", 1));
        // Removes the short record so no later test finds it.
        SaveGame.delete();
    }
}
