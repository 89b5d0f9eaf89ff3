package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.pauseLoop;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A new game reaches play on map 0; every map loads, draws and keeps the camera inside. */
public class WorldTest {
    private static boolean playing;

    private static void play() {
        if (!playing) {
            GameHarness.newGame();
            playing = true;
        }
    }

    /** Draws the scene on an offscreen image, as the game screen does, and returns its pixels. */
    private static int[] drawScene() {
        Image img = Image.createImage(176, 208);
        MainCanvas.paintScene(img.getGraphics());
        int[] rgb = new int[176 * 208];
        img.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    @Test
    public void newGameShowsMapZeroWithThePlayerAtItsSpawn() {
        play();
        assertEquals(4, MainCanvas.screen);
        assertEquals(0, MainCanvas.currentMap);
        int x = GameData.actorData[GameData.actorOffsets[0] + 8];
        int y = GameData.actorData[GameData.actorOffsets[0] + 9];
        assertEquals(x, MainCanvas.player.posX >> 8);
        assertEquals(y, MainCanvas.player.posY >> 8);
        pauseLoop(true);
        int[] rgb = drawScene();
        // The floor tile under the feet is drawn in the tile colour, the air above the head is not.
        assertEquals(0x707888, rgb[(y + 8 - Camera.y) * 176 + x - Camera.x] & 0xffffff);
        assertTrue((rgb[(y - 48 - Camera.y) * 176 + x - Camera.x] & 0xffffff) != 0x707888);
        pauseLoop(false);
    }

    @Test
    public void everyMapLoadsDrawsAndKeepsTheCameraInside() {
        play();
        for (int i = 1; i <= 14; i++) {
            int m = i % 14;
            int[] level = GridBoard.levelData[m];
            int room = 0;
            while (level[2 + room] == 0) {
                room++;
            }
            // Map 2 is entered at the challenge restart point, tile (21, 13), which must hold the player up.
            int x = m == 2 ? 344 : room % level[1] * 240 + 40;
            int y = m == 2 ? 216 : room / level[1] * 320 + 296;
            pauseLoop(true);
            MainCanvas.changeMap(m, x, y, 0, false);
            pauseLoop(false);
            GameHarness.waitScreen(4, 300);
            GameHarness.frames(10);
            pauseLoop(true);
            assertEquals(m, MainCanvas.currentMap);
            assertEquals(level[1] * 240, TileMap.current.width);
            assertEquals(level[0] * 320, TileMap.current.height);
            assertEquals(x, MainCanvas.player.posX >> 8);
            assertEquals(y + 8, MainCanvas.player.posY >> 8);
            assertTrue(ImageUtil.contains(x, y - 16, Camera.view));
            drawScene();
            Camera.moveTo(-999, -999);
            assertEquals(0, Camera.x);
            assertEquals(0, Camera.y);
            Camera.moveTo(99999, 99999);
            assertEquals(TileMap.current.width - 176, Camera.view[0]);
            assertEquals(TileMap.current.height - 208, Camera.view[1]);
            pauseLoop(false);
        }
    }
}
