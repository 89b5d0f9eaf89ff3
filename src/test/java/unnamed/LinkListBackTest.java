package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.Test;

/**
 * Back on the link list ends the game; it needs a game of its own, so a VM of its own.
 */
public class LinkListBackTest {
    @Test
    public void backOnLinkListEndsTheGame() {
        toMainMenu();
        while (MainCanvas.menuIndex != 6) {
            press(UP);
        }
        press(FIRE);
        waitScreen(8, 10);
        press(FIRE);
        waitScreen(29, 10);
        assertTrue(MainCanvas.running);
        press(RIGHT_SOFT);
        waitFor("the game to end", new Condition() {
            public boolean holds() {
                return !MainCanvas.running;
            }
        }, 20);
    }
}
