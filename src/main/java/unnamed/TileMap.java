package unnamed;

import javax.microedition.lcdui.Graphics;

public class TileMap {
    public static TileMap current;
    public static boolean dirty;
    public int width;
    public int height;

    public static void init() { }

    public TileMap(MapLoader loader) { current = this; }

    public static void loadMap(int mapId) { }

    public void update(int x, int y, boolean force) { }

    public void paint(Graphics g, int x, int y) { }

    public void release(boolean all) { }
}
