package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Play from a new game on map 0 (1x3 rooms, floor top at y 304, the player at x 40, a platform
 * 80 px up at x 80..143, an enemy at x 600, a door at x 696) and the rules it rests on.
 */
public class PlayTest {
    static Player p;

    static int x() {
        return p.posX >> 8;
    }

    static int y() {
        return p.posY >> 8;
    }

    @Before
    public void play() {
        newGame();
        p = MainCanvas.player;
    }

    @After
    public void toMenu() {
        // From the ending: skip the story, decline the challenge. From play: the pause menu's
        // last entry (up wraps to it).
        if (MainCanvas.screen == 27) {
            press(RIGHT_SOFT);
            press(DOWN);
            press(FIRE);
        } else if (MainCanvas.screen == 4) {
            press(LEFT_SOFT);
            press(UP);
            press(FIRE);
        }
    }

    // Holds a key until the player reaches x (or 200 frames pass).
    static void walkTo(final int to) {
        int key = to > x() ? RIGHT : LEFT;
        MainCanvas.instance.keyPressed(key);
        waitFor("x " + to, new Condition() {
            public boolean holds() {
                return Math.abs(x() - to) < 4;
            }
        }, 200);
        MainCanvas.instance.keyReleased(key);
        frames(2);
    }

    // The highest rise of the feet over n frames after the presses of UP, `gap` frames apart.
    static int rise(int presses, int gap, int n) {
        int y0 = y();
        int top = y0;
        for (int i = 0; i < n; i++) {
            if (i % gap == 0 && i / gap < presses) {
                MainCanvas.instance.keyPressed(UP);
                MainCanvas.instance.keyReleased(UP);
            }
            frames(1);
            top = Math.min(top, y());
        }
        return y0 - top;
    }

    @Test
    public void walksAndCameraFollows() {
        assertEquals(304, y());
        walkTo(200);
        assertTrue(Camera.x > 60 && x() - Camera.x > 40 && x() - Camera.x < 136);
    }

    @Test
    public void jumpsAndDoubleJumps() {
        int single = rise(1, 30, 30);
        assertTrue("single " + single, single > 45 && single < 64);
        int twice = rise(2, 8, 40);
        assertTrue("double " + twice, twice > 90);
    }

    @Test
    public void wallsFloorsAndCeilingsStop() {
        hold(LEFT, 12);
        assertEquals(22, x());
        // Under the platform (bottom y 240) the head (28 px) stops at it.
        walkTo(110);
        assertEquals(36, rise(1, 30, 20));
        frames(20);
        assertEquals(304, y());
        // A double jump from beside it lands on it (top y 224).
        walkTo(60);
        rise(2, 8, 12);
        hold(RIGHT, 8);
        frames(20);
        assertEquals(224, y());
    }

    @Test
    public void doubleJumpsThroughTheDoorwayAbove() {
        walkTo(690);
        press(FIRE);
        waitFor("map 1", new Condition() {
            public boolean holds() {
                return MainCanvas.currentMap == 1 && MainCanvas.screen == 4;
            }
        }, 300);
        frames(10);
        // Room 3's top platform (row 3, y 1008), below the hole of room 2's floor (y 944).
        MainCanvas.paused = true;
        frames(2);
        p.setPosition(96, 1008);
        MainCanvas.instance.keyPressed(FIRE);
        frames(2);
        press(UP);
        frames(6);
        MainCanvas.instance.keyPressed(LEFT);
        press(UP);
        hold(LEFT, 12);
        frames(10);
        assertEquals(944, y());
        assertEquals(1, GridBoard.grids[1][2] & 1);
    }

    @Test
    public void mapKeyShowsEnteredRooms() {
        walkTo(270);
        press('0');
        waitScreen(26, 20);
        int[] rooms = GridBoard.grids[0];
        // Bit 1 entered, bit 8 not entered yet.
        assertTrue((rooms[0] & 9) == 1 && (rooms[1] & 9) == 1 && (rooms[2] & 9) == 8);
        press(RIGHT_SOFT);
        waitScreen(4, 20);
    }

    static int enemy() {
        for (int i = MainCanvas.firstActive; i >= 0; i = MainCanvas.nextActor[i]) {
            if (MainCanvas.actors[i] instanceof Enemy) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void enemyHitsLowerHp() {
        walkTo(540);
        waitFor("a hit", new Condition() {
            public boolean holds() {
                return p.stats[0] < p.stats[1];
            }
        }, 200);
        assertEquals(98, p.stats[0]);
    }

    @Test
    public void killingAnEnemyGivesExperienceAndLevels() {
        p.stats[35] = 25;
        walkTo(540);
        for (int i = 0; i < 100 && p.stats[19] == 1; i++) {
            press(FIRE);
        }
        // 10 experience from the enemy: 35 of 30 makes level 2 with 5 over, 60 to the next.
        assertEquals(2, p.stats[19]);
        assertEquals(5, p.stats[35]);
        assertEquals(60, p.properties[11]);
        assertEquals(p.stats[1], p.stats[0]);
        assertEquals(510, p.money);
        assertEquals(1, Weapons.slots[0].exp);
    }

    @Test
    public void dyingCountsDownThenDeathScreenThenMenu() {
        p.stats[0] = 1;
        walkTo(540);
        waitFor("death", new Condition() {
            public boolean holds() {
                return MainCanvas.isTouchDead;
            }
        }, 200);
        int t = MainCanvas.timeInSecond;
        frames(4);
        assertTrue(t > 9000 && MainCanvas.timeInSecond < t);
        // Fire asks for the revive offer (24); refusing it lets the countdown go on.
        press(FIRE);
        waitScreen(24, 20);
        assertTrue(Player.paymentPending && MainCanvas.isActiveKeyDownRespawn);
        press(RIGHT_SOFT);
        waitScreen(4, 20);
        assertTrue(!Player.paymentPending && MainCanvas.isTouchDead);
        MainCanvas.timeInSecond = 500;
        waitScreen(23, 40);
        press(FIRE);
        waitScreen(2, 20);
    }

    @Test
    public void suppressedRecordIsNotCreated() {
        // Record 5 is map 0's enemy (x 600): suppressed, it stays out when it comes into view.
        GameData.actorData[GameData.actorOffsets[5] + 2] |= 2;
        walkTo(560);
        assertTrue(Camera.x + 176 > 600 && MainCanvas.actorShell[5] < 0 && enemy() < 0);
    }

    @Test
    public void bossOnlyWhileEnabledAndItsDefeatEndsTheGame() {
        // Map 13 is map 0's shape with the final boss (record 1) at x 632.
        MainCanvas.paused = true;
        frames(2);
        MainCanvas.changeMap(13, 40, 296, 0, false);
        MainCanvas.instance.keyPressed(FIRE);
        waitFor("map 13", new Condition() {
            public boolean holds() {
                return MainCanvas.currentMap == 13 && MainCanvas.screen == 4;
            }
        }, 300);
        Enemy.bossEnabled = false;
        walkTo(560);
        assertTrue(MainCanvas.actorShell[1] < 0);
        Enemy.bossEnabled = true;
        frames(2);
        assertTrue(MainCanvas.actorShell[1] >= 0);
        p.stats[4] = 5000;
        for (int i = 0; i < 40 && MainCanvas.screen == 4; i++) {
            press(FIRE);
        }
        assertTrue(!Enemy.bossEnabled);
        // The boss's event: its last words (dialog 15), then the ending story.
        waitScreen(15, 60);
        for (int i = 0; i < 40 && MainCanvas.screen != 27; i++) {
            press(FIRE);
        }
        assertTrue(MainCanvas.screen == 27 && MainCanvas.storyIndex == 1);
    }
}
