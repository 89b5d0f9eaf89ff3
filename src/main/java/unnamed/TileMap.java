package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The loaded map's 16 px tiles. The visible tiles are kept drawn in a buffer one tile larger
 * than the screen each way, redrawn only when the view reaches another tile, the screen changes
 * (dirty) or a caller forces it; paint then only places the buffer.
 */
public class TileMap {
    public static TileMap current;
    public static boolean dirty;
    private static Image buffer;
    private static Image tileImage;
    // x of the loaded map's tile in the tile sheet, which holds one 16x16 wall tile per map.
    private static int tileX;
    // Tile column and row drawn at the buffer's top-left corner.
    private static int bufferColumn;
    private static int bufferRow;
    public int width;
    public int height;
    private int columns;
    private int rows;
    private byte[] tiles;

    public static void init() {
        buffer = Image.createImage(192, 224);
    }

    public TileMap(MapLoader loader) {
        current = this;
        columns = loader.columns;
        rows = loader.rows;
        tiles = loader.tiles;
        width = columns * 16;
        height = rows * 16;
        dirty = true;
    }

    public static void loadMap(int mapId) {
        if (tileImage == null) {
            tileImage = ImageUtil.loadImage("tiles");
        }
        tileX = mapId * 16;
    }

    /** Solid tile at a map pixel; outside the map counts as solid, so nothing leaves it. */
    public static boolean isSolid(int px, int py) {
        return current.isSolidTile(px >> 4, py >> 4);
    }

    private boolean isSolidTile(int column, int row) {
        return column < 0 || row < 0 || column >= columns || row >= rows || tiles[row * columns + column] != 0;
    }

    public void update(int x, int y, boolean force) {
        int column = x >> 4;
        int row = y >> 4;
        if (!force && !dirty && column == bufferColumn && row == bufferRow) {
            return;
        }
        dirty = false;
        bufferColumn = column;
        bufferRow = row;
        Graphics g = buffer.getGraphics();
        g.setColor(0x182040);
        g.fillRect(0, 0, 192, 224);
        for (int r = 0; r < 14; r++) {
            for (int c = 0; c < 12; c++) {
                if (isSolidTile(column + c, row + r)) {
                    g.drawRegion(tileImage, tileX, 0, 16, 16, 0, c * 16, r * 16, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /** Draws the view whose top-left is map pixel (x, y). */
    public void paint(Graphics g, int x, int y) {
        update(x, y, false);
        g.drawImage(buffer, -(x & 15), -(y & 15), Graphics.TOP | Graphics.LEFT);
    }

    /** Frees the tiles; with all, the tile sheet too (loadMap reads it again). */
    public void release(boolean all) {
        tiles = null;
        if (all) {
            tileImage = null;
        }
    }
}
