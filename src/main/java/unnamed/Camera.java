package unnamed;

/**
 * The 176x208 view on the map: x, y its top-left in map pixels, view the same box as x1, y1, x2,
 * y2. It centres on (targetX, targetY), which Actor.followCamera sets, and stays inside the map.
 */
public class Camera {
    public static int x;
    public static int y;
    public static short[] view = new short[4];
    /** While set, update leaves the view where it is. */
    public static boolean locked;
    public static Actor target;
    public static int targetX;
    public static int targetY;

    /**
     * smooth: play, the view eases a quarter of the way to the target each frame. Otherwise it
     * goes there at once, as after placing the player on a new map.
     */
    public static void update(boolean smooth) {
        if (locked) {
            return;
        }
        int dx = targetX - 88 - x;
        int dy = targetY - 104 - y;
        if (smooth) {
            // The extra pixel toward the target lets the view arrive instead of stopping short.
            dx = dx / 4 + (dx > 0 ? 1 : dx < 0 ? -1 : 0);
            dy = dy / 4 + (dy > 0 ? 1 : dy < 0 ? -1 : 0);
        }
        setView(x + dx, y + dy);
    }

    /**
     * Centres the view on a point at once. The point becomes the target too, so the update(false)
     * of each camera-travel frame keeps it there.
     */
    public static void moveTo(int cx, int cy) {
        targetX = cx;
        targetY = cy;
        setView(cx - 88, cy - 104);
    }

    private static void setView(int left, int top) {
        x = Math.max(0, Math.min(left, TileMap.current.width - 176));
        y = Math.max(0, Math.min(top, TileMap.current.height - 208));
        view[0] = (short) x;
        view[1] = (short) y;
        view[2] = (short) (x + 176);
        view[3] = (short) (y + 208);
    }
}
