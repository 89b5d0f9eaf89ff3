package unnamed;

public class Camera {
    public static int x;
    public static int y;
    public static short[] view = new short[4];
    public static boolean locked;
    public static Actor target;
    public static int targetX;
    public static int targetY;

    public static void update(boolean smooth) { }

    public static void moveTo(int cx, int cy) { }
}
