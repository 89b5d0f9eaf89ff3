/*
 * Checks the status pages, the sound menu, the pause menu, the shop and its payment flow, and
 * revive and death on one game. The game is started once before the class and shared by the tests
 * in name order, where a0_ runs before a_ because '0' sorts before '_'. status opens the status
 * screen (20) and turns the ring of five pages: 0 shows the figures, 1 uses a potion, 2 a gem, -1
 * opens sound and -2 the map. h_ buys map 0's reveal, which j_ expects to find applied in a later
 * new game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Status screen, sound settings, pause menu, shop and payment, from a new game on map 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusTest {
    @BeforeClass
    public static void play() {
        newGame();
    }

    // Right soft key in play, then the page turns with left (negative) or right (positive) presses.
    private static void status(int turns) {
        press(RIGHT_SOFT);
        waitScreen(20, 20);
        for (int i = 0; i < Math.abs(turns); i++) {
            // A negative count turns left, for example -2 is two LEFT presses. Zero stays on the
            // first page.
            press(turns < 0 ? LEFT : RIGHT);
        }
    }

    private static void back() {
        press(RIGHT_SOFT);
        waitScreen(4, 20);
    }

    @Test
    public void a0_hiddenGamePausesUntilAKey() {
        MainCanvas.instance.hideNotify();
        // Hiding and showing again, as the platform does when the application loses the display,
        // leaves the game paused until a key.
        MainCanvas.instance.showNotify();
        frames(2);
        assertTrue(MainCanvas.paused);
        press(FIRE);
        assertFalse(MainCanvas.paused);
        assertEquals(4, MainCanvas.screen);
    }

    @Test
    public void a_statusShowsFiguresAndPages() {
        status(0);
        frames(5);
        Player p = MainCanvas.player;
        // A new game starts with 500 money.
        assertTrue(p.stats[19] >= 1 && p.stats[1] > 0 && p.stats[4] > 0 && p.money == 500);
        assertTrue(StatusMenu.preview != null);
        // Five pages in a ring: one left of the first is the sound page.
        press(LEFT);
        press(FIRE);
        waitScreen(21, 20);
        press(RIGHT_SOFT);
        waitScreen(20, 20);
        back();
    }

    @Test
    public void b_potionRaisesHp() {
        Player p = MainCanvas.player;
        p.stats[0] = 10;
        int potions = Weapons.counts[1][0];
        status(1);
        press(FIRE);
        // One potion on 10 HP gives 60, a rise of 50.
        assertEquals(60, p.stats[0]);
        assertEquals(potions - 1, Weapons.counts[1][0]);
        back();
    }

    @Test
    public void c_gemRaisesAttack() {
        int attack = MainCanvas.player.stats[4];
        status(2);
        press(FIRE);
        assertTrue(MainCanvas.player.stats[4] > attack);
        assertTrue(Weapons.slots[1] != null);
        back();
    }

    @Test
    public void d_mapPageReturnsToStatus() {
        status(-2);
        press(FIRE);
        waitScreen(26, 20);
        press(RIGHT_SOFT);
        waitScreen(20, 20);
        // Leaving the map page clears pendingReturn, so the next back leaves the status screen.
        assertFalse(StatusMenu.pendingReturn);
        back();
    }

    @Test
    public void e_soundOnAndOff() {
        status(-1);
        press(FIRE);
        waitScreen(21, 20);
        press(UP);
        // UP then FIRE turns sound on, and DOWN then FIRE turns it off. Each choice returns to the
        // status screen.
        press(FIRE);
        waitScreen(20, 20);
        assertTrue(SoundPlayer.enabled);
        press(FIRE);
        waitScreen(21, 20);
        press(DOWN);
        press(FIRE);
        waitScreen(20, 20);
        assertFalse(SoundPlayer.enabled);
        back();
    }

    @Test
    public void f_pauseMenuEntries() {
        press(LEFT_SOFT);
        waitScreen(7, 20);
        // The pause menu opens on entry 0, the shop (screen 30). Entry 2 leads to screen 9 and
        // entry 1 resumes play.
        assertEquals(0, MainCanvas.menuIndex);
        press(FIRE);
        waitScreen(30, 20);
        press(RIGHT_SOFT);
        waitScreen(7, 20);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitScreen(9, 20);
        press(RIGHT_SOFT);
        waitScreen(7, 20);
        press(DOWN);
        press(FIRE);
        waitScreen(4, 20);
        // On maps 12 and 13 the shop entry is skipped.
        MainCanvas.currentMap = 12;
        press(LEFT_SOFT);
        waitScreen(7, 20);
        assertEquals(1, MainCanvas.menuIndex);
        press(UP);
        assertEquals(3, MainCanvas.menuIndex);
        press(DOWN);
        assertEquals(1, MainCanvas.menuIndex);
        press(FIRE);
        waitScreen(4, 20);
        MainCanvas.currentMap = 0;
    }

    @Test
    public void g_shopOffersStayUnpaid() {
        int money = MainCanvas.player.money;
        press(LEFT_SOFT);
        waitScreen(7, 20);
        press(FIRE);
        waitScreen(30, 20);
        for (int i = 0; i < 3; i++) {
            press(FIRE);
            waitScreen(24, 20);
            press(FIRE);
            waitFor("the send to fail", new Condition() {
                public boolean holds() {
                    // State 2 means the send failed. RIGHT_SOFT then returns to the shop, and
                    // state goes back to 0.
                    return SmsPayment.state == 2;
                }
            }, 40);
            press(RIGHT_SOFT);
            waitScreen(30, 20);
            assertEquals(0, SmsPayment.state);
            press(DOWN);
        }
        assertEquals(money, MainCanvas.player.money);
        // No failed send pays or grants anything.
        assertFalse(SmsPayment.mapPurchased[0]);
        press(RIGHT_SOFT);
        waitScreen(7, 20);
        press(RIGHT_SOFT);
        waitScreen(4, 20);
    }

    @Test
    public void h_grantedRevealShowsAllRooms() {
        SmsPayment.grant((byte) 6);
        int[] cells = GridBoard.grids[0];
        for (int i = 0; i < cells.length; i++) {
            // Bit 0x0008 is cleared in every cell of map 0.
            assertEquals(0, cells[i] & 0x0008);
        }
        // Kept in RMS: read again at the next start.
        SmsPayment.mapPurchased[0] = false;
        // The constructor reads the purchases back from the store, restoring map 0's flag.
        new SmsPayment();
        assertTrue(SmsPayment.mapPurchased[0]);
        press(LEFT_SOFT);
        waitScreen(7, 20);
        press(FIRE);
        waitScreen(30, 20);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitScreen(31, 20);
        press(RIGHT_SOFT);
        waitScreen(30, 20);
    }

    @Test
    public void i_refusedReviveLeadsToDeath() {
        press(RIGHT_SOFT);
        waitScreen(7, 20);
        press(RIGHT_SOFT);
        waitScreen(4, 20);
        // Far more damage than any HP in play kills the player. FIRE then opens the revive offer
        // on screen 24.
        MainCanvas.player.hurt(100000);
        assertTrue(MainCanvas.isTouchDead);
        press(FIRE);
        waitScreen(24, 20);
        // Shortens the 10 s countdown, which halts while the offer is shown.
        MainCanvas.timeInSecond = 500;
        frames(20);
        press(RIGHT_SOFT);
        waitScreen(4, 20);
        // Refusing the offer clears both flags and returns to play. The game then moves on to
        // screen 23, and FIRE from there reaches the main menu.
        assertFalse(Player.paymentPending || MainCanvas.isActiveKeyDownRespawn);
        waitScreen(23, 40);
        press(FIRE);
        waitScreen(2, 20);
    }

    @Test
    public void j_boughtRevealAppliesOnceItsMapHasLoaded() {
        // h bought map 0's reveal; a new game loads map 0 after emptying the rooms. The host
        // prints an exception thrown while painting a frame to System.err.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Anything printed to the error stream during the map loads is captured here and checked
        // for "Exception" below.
        System.setErr(new PrintStream(log, true));
        try {
            newGame();
            MainCanvas.changeMap(1, 40, 1256, 0, false);
            waitScreen(4, 300);
            // Marks map 2 bought just before entering it, so its reveal must apply as the map
            // loads.
            SmsPayment.mapPurchased[2] = true;
            MainCanvas.changeMap(2, 344, 216, 0, false);
            waitScreen(4, 300);
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString(), log.toString().indexOf("Exception") >= 0);
        assertEquals(0, GridBoard.grids[0][0] & 0x0008);
        // Map 1 was not bought, so cell 0 keeps bit 0x0008.
        assertTrue("the map left keeps its unentered rooms", (GridBoard.grids[1][0] & 0x0008) != 0);
        for (int i = 0; i < GridBoard.grids[2].length; i++) {
            assertEquals(0, GridBoard.grids[2][i] & 0x0008);
        }
    }
}
