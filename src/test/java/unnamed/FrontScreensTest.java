package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The front screens through the running game: logos, main menu, help, about, exit and the link
 * list. One game per VM, so the tests run in name order and the one that ends the game is last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontScreensTest {
    static String request;

    static void select(int index) {
        while (MainCanvas.menuIndex != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void a_logosThenMenu() {
        start();
        // Each logo holds its 10 frames: a missing one would make frameTick jump by 10.
        int last = 0;
        while (MainCanvas.screen == 0) {
            int tick = MainCanvas.frameTick;
            assertTrue("logo frame skipped", tick - last < 10);
            last = tick;
            sleep(5);
        }
        assertTrue("third logo reached", last >= 20);
        waitScreen(2, 10);
        frames(1);
        assertNotNull(MainCanvas.backgroundImage);
        assertEquals("Ch\u01a1i m\u1edbi", MainCanvas.mainMenuItems[MainCanvas.menuIndex]);
        frames(20);
        assertTrue("menu fade done", MainCanvas.fadeAlpha <= 0);
    }

    @Test
    public void b_menuWrapsSkippingEmptyEntries() {
        toMainMenu();
        int[] keys = {DOWN, '8', DOWN, DOWN, DOWN, UP, '2', UP, UP};
        int[] expect = {1, 4, 5, 6, 0, 6, 5, 4, 1};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals("after key " + i, expect[i], MainCanvas.menuIndex);
        }
        press(UP);
        assertEquals(0, MainCanvas.menuIndex);
    }

    @Test
    public void c_helpPages() {
        toMainMenu();
        select(4);
        waitScreen(9, 10);
        int pages = (MainCanvas.textLines.length - 1) / 7 + 1;
        assertTrue("help has pages to turn", pages > 1);
        for (int i = 1; i <= pages; i++) {
            press(RIGHT);
            assertEquals(Math.min(i, pages - 1), MainCanvas.pageIndex);
        }
        press('4');
        assertEquals(pages - 2, MainCanvas.pageIndex);
        press(RIGHT_SOFT);
        waitScreen(2, 10);
    }

    @Test
    public void d_aboutScrollsAndRestarts() {
        toMainMenu();
        select(5);
        waitScreen(10, 10);
        frames(5);
        assertTrue(MainCanvas.frameTick > 4);
        // The text rises 4 px a frame and starts again from the bottom once it has left the top.
        waitFor("the about text to restart", new Condition() {
            public boolean holds() {
                return MainCanvas.frameTick < 4;
            }
        }, 300);
        press(RIGHT_SOFT);
        waitScreen(2, 10);
    }

    @Test
    public void e_exitQuestionBack() {
        toMainMenu();
        select(6);
        waitScreen(8, 10);
        press(RIGHT_SOFT);
        waitScreen(2, 10);
    }

    @Test
    public void f_tapSelects() {
        toMainMenu();
        while (MainCanvas.menuIndex != 4) {
            press(UP);
        }
        // A tap: the pointer is down for a frame, like a finger.
        MainCanvas.instance.pointerPressed(88, 100);
        frames(2);
        MainCanvas.instance.pointerReleased(88, 100);
        waitScreen(9, 10);
        press(RIGHT_SOFT);
        waitScreen(2, 10);
    }

    @Test
    public void g_pressesCountOncePerFrame() {
        toMainMenu();
        while (MainCanvas.menuIndex != 0) {
            press(UP);
        }
        // press() lets go before the frame and still moves; a key held for frames moves once.
        hold(DOWN, 6);
        assertEquals(1, MainCanvas.menuIndex);
        // A bit that code sets in keys is a press at the next frame (dialog type 2 does this).
        Input.keys |= 2;
        frames(3);
        assertEquals(4, MainCanvas.menuIndex);
        // clear() forgets held and pressed keys.
        Input.setKeys(2);
        Input.clear();
        frames(3);
        assertEquals(4, MainCanvas.menuIndex);
    }

    @Test
    public void z_linkListSelectOpensLinkAndEnds() {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                request = text;
            }
        });
        toMainMenu();
        select(6);
        waitScreen(8, 10);
        assertTrue(SmsPayment.menuEnabled);
        press(FIRE);
        waitScreen(29, 10);
        int[] keys = {DOWN, DOWN, DOWN, DOWN, UP};
        int[] expect = {2, 4, 6, 6, 4};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals(expect[i], MainCanvas.menuIndex);
        }
        MainCanvas.instance.keyPressed(FIRE);
        waitFor("the link request", new Condition() {
            public boolean holds() {
                return request != null;
            }
        }, 20);
        assertTrue(request, request.endsWith(SmsPayment.links[5]));
        waitFor("the game to end", new Condition() {
            public boolean holds() {
                return !MainCanvas.running;
            }
        }, 20);
    }
}
