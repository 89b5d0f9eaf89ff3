package unnamed;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real game, CMIDlet in MicroEmulator's Headless launcher, once per test VM, and drives
 * it as a player would: key codes through MainCanvas.keyPressed/keyReleased, then waiting for
 * frames of the game's own thread.
 */
public class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "game.CMIDlet"});
        }
        waitFor("the game to start", new Condition() {
            public boolean holds() {
                return MainCanvas.instance != null;
            }
        }, 100);
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Waits for the condition, ending as soon as it holds; fails the test after four times the
     * given number of 50 ms frames and 10 s more, so a slow machine (the MIDI player can take
     * seconds to start) does not fail a correct build.
     */
    public static void waitFor(String what, Condition c, int frames) {
        long end = System.currentTimeMillis() + frames * 200L + 10000L;
        while (!c.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    public static void waitScreen(final int screen, int frames) {
        waitFor("screen " + screen + " (now " + MainCanvas.screen + ")", new Condition() {
            public boolean holds() {
                return MainCanvas.screen == screen;
            }
        }, frames);
    }

    public static void frames(int n) {
        sleep(n * 50L + 30L);
    }

    /** Pauses the frame loop (MainCanvas.paused) so the test thread can act without racing it. */
    public static void pauseLoop(boolean on) {
        MainCanvas.paused = on;
        frames(2);
    }

    /** A short press: down and up before the next frame, as a quick tap of a phone key. */
    public static void press(int code) {
        MainCanvas.instance.keyPressed(code);
        MainCanvas.instance.keyReleased(code);
        frames(2);
    }

    public static void hold(int code, int frameCount) {
        MainCanvas.instance.keyPressed(code);
        frames(frameCount);
        MainCanvas.instance.keyReleased(code);
        frames(1);
    }

    /** From wherever the game starts, on to the main menu (screen 2). */
    public static void toMainMenu() {
        start();
        waitScreen(2, 200);
    }

    /** Main menu, "Chơi mới" with no save, story skipped, loading waited for: play on map 0. */
    public static void newGame() {
        toMainMenu();
        while (MainCanvas.menuIndex != 0) {
            press(UP);
        }
        press(FIRE);
        // Without a save, the new-game offer (payment screen 24) comes first; back goes on to the story.
        waitFor("the new-game offer", new Condition() {
            public boolean holds() {
                return MainCanvas.screen == 24 || MainCanvas.screen == 27;
            }
        }, 40);
        if (MainCanvas.screen == 24) {
            press(RIGHT_SOFT);
        }
        waitScreen(27, 40);
        frames(2);
        press(RIGHT_SOFT);
        waitScreen(4, 300);
        frames(2);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
