/*
 * Plays one game on map 0 from the first talk with the elder to the final boss, in test-name
 * order. Each test leaves the screen that the next one expects: a_ ends in the choice window
 * (screen 18) that b_ answers, and f_ ends on map 1. talk places the player beside the first
 * type-1 record of the current map's data and waits for dialog (screen 15). fire and fireUntil
 * wait for each window to open before pressing, because keys pressed before that are ignored. The
 * quest board is screen 14 and play is screen 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Map 0's village elder (dialog, choice, quest board, camera travel, region script), its trigger's
 * region script, and the final boss's ending. One game runs through the tests in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    static int record(int type) {
        // A linear search over the current map's records that returns the first id whose word 0
        // equals type, or -1 if none does.
        for (int i = 0; i < GameData.actorCount; i++) {
            if (GameData.actorData[GameData.actorOffsets[i]] == type) {
                return i;
            }
        }
        return -1;
    }

    static int word(int id, int w) {
        return GameData.actorData[GameData.actorOffsets[id] + w];
    }

    /** Test shortcut: the player stands beside the elder, then presses fire as a player would. */
    static void talk() {
        final int npc = record(1);
        // Positions are fixed point with 8 fraction bits. With the elder at x = 100, the player is
        // placed 16 px to the right, at 116 << 8 = 29696.
        MainCanvas.player.posX = (word(npc, 8) + 16) << 8;
        MainCanvas.player.posY = word(npc, 9) << 8;
        waitFor("the elder in view", new Condition() {
            public boolean holds() {
                // findActor returns null until the elder is loaded, so the key is pressed only
                // once it is.
                return ScriptEngine.findActor(npc) != null;
            }
        }, 60);
        frames(1);
        press(FIRE);
        waitScreen(15, 40);
    }

    /** Fire once the screen's window has opened (the screens ignore keys before). */
    static void fire() {
        waitWindow();
        press(FIRE);
    }

    static void waitWindow() {
        waitFor("window", new Condition() {
            public boolean holds() {
                return PanelRenderer.windowOpen;
            }
        }, 40);
    }

    static void fireUntil(final int screen) {
        // At most ten presses, stopping as soon as the screen is reached. The final wait covers a
        // screen that appears only after the last press.
        for (int i = 0; i < 10 && MainCanvas.screen != screen; i++) {
            fire();
        }
        waitScreen(screen, 40);
    }

    @Test
    public void a_dialogPagesAndPortrait() {
        newGame();
        talk();
        assertEquals(0, MainCanvas.dialogTextId);
        assertEquals(0, MainCanvas.dialogSide);
        assertNotNull("portrait", MainCanvas.portrait);
        int pages = 0;
        // Text 0 is the elder's. Each FIRE turns one page until the text changes to 1, the
        // player's reply.
        while (MainCanvas.dialogTextId == 0) {
            fire();
            pages++;
        }
        assertTrue("pages " + pages, pages >= 2);
        assertEquals(1, MainCanvas.dialogTextId);
        assertEquals("the player answers from the right", 1, MainCanvas.dialogSide);
        fireUntil(18);
    }

    @Test
    public void b_choiceLooksAroundWithCameraAndRegionScript() {
        waitWindow();
        // From the first answer, UP wraps to the last and DOWN returns to the first. The second
        // DOWN selects answer 1, which choices[0] records.
        press(UP); // wraps to the last answer
        press(DOWN); // and back to the first
        press(DOWN);
        int camX = Camera.x;
        int actor = GameData.regionActors[0][0];
        press(FIRE);
        assertEquals(1, GameData.choices[0]);
        waitScreen(17, 40);
        // Screen 17 comes first and then the region script's screen 19, which allows up to 200
        // while the camera travels.
        waitScreen(19, 200);
        assertTrue("camera travelled", Camera.x > camX + 60);
        Actor a = ScriptEngine.findActor(actor);
        final int x0 = a.posX;
        waitFor("region actor moving", new Condition() {
            public boolean holds() {
                // Also true once screen 19 has ended, so the wait still finishes if the actor
                // moved and returned between two checks.
                return MainCanvas.screen != 19 || ScriptEngine.findActor(GameData.regionActors[0][0]).posX != x0;
            }
        }, 40);
        waitScreen(15, 300);
        assertEquals("region script back where it began", x0, a.posX);
        assertTrue("the region actor stays active and drawn", a.hasFlag(0x80000008));
        assertTrue("camera came back", Math.abs(Camera.x - camX) < 40);
        assertEquals(4, MainCanvas.dialogTextId);
        fireUntil(4);
    }

    @Test
    public void c_questBoardAcceptsAndRefuses() {
        talk();
        // Switch 0, set by the first talk, makes the elder open with text 2 instead of 0.
        assertEquals("second talk, switch 0 set", 2, MainCanvas.dialogTextId);
        fireUntil(18);
        fire();
        waitScreen(14, 40);
        assertEquals(4, MainCanvas.questCount);
        fire();
        assertTrue(MainCanvas.askAccept);
        // The first FIRE opens the question. DOWN and FIRE refuse, so quest 0 stays 0. The next
        // FIRE opens the question again with the cursor on the first answer, and FIRE accepts,
        // moving quest 0 to state 1.
        press(DOWN); // Không
        press(FIRE);
        assertEquals(0, Quest.quests[0].state);
        press(FIRE);
        press(FIRE); // Có
        assertEquals(1, Quest.quests[0].state);
        fire(); // closes the accept text
        press(FIRE);
        assertTrue("already accepted", MainCanvas.alreadyAccepted);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(1, Quest.quests[2].state);
        fire();
        press(DOWN);
        // Moving onto the fourth quest scrolls the list by one.
        assertEquals("four quests scroll", 1, MainCanvas.questScroll);
        press(RIGHT_SOFT);
        waitScreen(4, 40);
    }

    /** A '#' in a quest message ends the line: it is not drawn and does not swallow a letter. */
    @Test
    public void c1_questMessageBreaksTheLineAtHash() {
        // In name order this runs between b_ and c_, because '1' sorts before '_'. It draws
        // straight to a stub Graphics and needs no keys.
        start();
        final StringBuffer lines = new StringBuffer();
        // Records the lines drawn; the base class only logs the setters it leaves to a display.
        Graphics g = new Graphics() {
            public void setClip(int x, int y, int w, int h) {
            }

            public void setFont(Font font) {
            }

            public void setColor(int rgb) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                lines.append(s).append('|');
            }
        };
        MainCanvas.drawMessage(g, "ab#cd", new int[] {0, 0, 0, 176, 60}, 0, 0, false);
        // The '|' marks where each drawString call ended.
        assertEquals("ab|cd|", lines.toString());
    }

    @Test
    public void d_talkingAgainCompletesQuestAndHandsIn() {
        talk();
        assertEquals(3, MainCanvas.dialogTextId);
        fireUntil(18);
        // The third talk moves quest 2 to 99, done but not handed in. FIRE on it then hands it in
        // as 100.
        assertEquals(99, Quest.quests[2].state);
        fire();
        waitScreen(14, 40);
        press(DOWN);
        press(DOWN);
        int money = MainCanvas.player.money;
        int potions = Weapons.counts[1][0];
        fire();
        assertEquals(100, Quest.quests[2].state);
        assertTrue(MainCanvas.showCompleteText);
        press(FIRE);
        assertTrue(MainCanvas.showReward);
        press(FIRE);
        // Hand-in pays 200 money and two potions, at counts[1][0].
        assertEquals(money + 200, MainCanvas.player.money);
        assertEquals(potions + 2, Weapons.counts[1][0]);
        fire();
        assertTrue("already completed", MainCanvas.alreadyCompleted);
        press(FIRE);
        press(RIGHT_SOFT);
        waitScreen(4, 40);
        // The last answer: the goodbye shows with the elder's portrait until fire.
        talk();
        fireUntil(18);
        waitWindow();
        // UP wraps to the last answer, the goodbye, which is text 5.
        press(UP);
        press(FIRE);
        waitScreen(15, 40);
        assertEquals(5, MainCanvas.dialogTextId);
        waitWindow();
        frames(30);
        assertEquals("waits for fire", 15, MainCanvas.screen);
        assertNotNull("portrait", MainCanvas.portrait);
        fireUntil(4);
    }

    @Test
    public void e_triggerRegionScriptIsSkipped() {
        // Word 10 and word 12 give the horizontal extent and word 13 the bottom. With 100 and 140,
        // the player is placed at x = 120 px, 1 px above the bottom edge. The shift binds after
        // the division and subtraction.
        int trigger = record(2);
        final int x0 = ScriptEngine.findActor(GameData.regionActors[0][0]).posX;
        MainCanvas.player.posX = (word(trigger, 10) + word(trigger, 12)) / 2 << 8;
        MainCanvas.player.posY = word(trigger, 13) - 1 << 8;
        waitFor("region script", new Condition() {
            public boolean holds() {
                return MainCanvas.scriptRegion == 0;
            }
        }, 20);
        press(LEFT_SOFT);
        // LEFT_SOFT skips the script: no region or step stays set, and play goes on.
        assertEquals(-1, MainCanvas.scriptRegion);
        assertEquals(-1, MainCanvas.scriptStep);
        assertEquals("skip stays in play", 4, MainCanvas.screen);
        // The skip jumps the region actor to where the script would leave it, 40 px right of its
        // start.
        assertEquals(x0 + (40 << 8), ScriptEngine.findActor(GameData.regionActors[0][0]).posX);
        frames(10);
        assertEquals("the trigger is spent", -1, MainCanvas.scriptRegion);
    }

    @Test
    public void f_elderSendsToMap1WhichCompletesQuest() {
        talk();
        fireUntil(18);
        waitWindow();
        // The third answer sends the player on. Screen 3 comes before play on map 1.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitScreen(15, 40);
        assertEquals(6, MainCanvas.dialogTextId);
        fireUntil(3);
        waitScreen(4, 300);
        assertEquals(1, MainCanvas.currentMap);
        // Arriving at map 1 completes accepted quest 0 (state 99). Quest 1 was never accepted, so
        // it stays 0.
        assertEquals(99, Quest.quests[0].state);
        assertEquals("not taken", 0, Quest.quests[1].state);
    }

    static void beatBoss() {
        MainCanvas.changeMap(13, 40, 280, 0, false);
        waitScreen(4, 300);
        final int boss = record(10);
        // The boss is type 10. The player is placed 40 px to its left, close enough to load it.
        MainCanvas.player.posX = (word(boss, 8) - 40) << 8;
        MainCanvas.player.posY = word(boss, 9) << 8;
        waitFor("the boss", new Condition() {
            public boolean holds() {
                return ScriptEngine.findActor(boss) != null;
            }
        }, 60);
        ((Enemy) ScriptEngine.findActor(boss)).hit(30000);
        waitFor("the ending", new Condition() {
            public boolean holds() {
                return MainCanvas.screen == 15 || MainCanvas.screen == 27;
            }
        }, 100);
        fireUntil(27);
        // The ending sets storyIndex 1 on screen 27. RIGHT_SOFT then reaches the challenge
        // question, screen 28.
        assertEquals(1, MainCanvas.storyIndex);
        press(RIGHT_SOFT);
        waitScreen(28, 40);
    }

    @Test
    public void g_envoyOnMap13HandsInAQuestDoneOnTheWay() {
        MainCanvas.changeMap(13, 40, 280, 0, false);
        waitScreen(4, 300);
        talk();
        fireUntil(14);
        int money = MainCanvas.player.money;
        // Quest 0, completed on map 1 in f_, is handed in here on map 13 for 300 money.
        fire(); // quest 0, done on map 1
        assertEquals(100, Quest.quests[0].state);
        press(FIRE);
        press(FIRE);
        assertEquals(money + 300, MainCanvas.player.money);
        press(RIGHT_SOFT);
        waitScreen(4, 40);
    }

    @Test
    public void h_finalBossEndingAndChallenge() {
        beatBoss();
        assertEquals("not taken, so not done at its goal map", 0, Quest.quests[3].state);
        press(FIRE); // Có
        waitScreen(4, 300);
        // Accepting starts challenge level 1 at map 2. Refusing the second time returns to the
        // main menu, screen 2.
        assertEquals(1, MainCanvas.challengeLevel);
        assertEquals(2, MainCanvas.currentMap);
        beatBoss();
        press(DOWN); // Không
        press(FIRE);
        waitScreen(2, 40);
    }
}
