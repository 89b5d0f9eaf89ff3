package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusMenu {
    public static Player player;
    public static int cursor;
    public static AnimPlayer preview;
    public static Image gemImage;
    public static boolean pendingReturn;

    public static void open(int page) { }

    public static void update() { }

    public static void paint(Graphics g) { }

    public static void pointerPressed(int x, int y) { }
}
