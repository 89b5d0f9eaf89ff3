package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {
    public static Image loadImage(String name) { return null; }

    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) { }

    public static void drawDialog(Graphics g, String text, String left, String right, int color, int outlineColor) { }

    public static void drawLines(String[] lines, int x, int y, int color, int outlineColor, int anchor) { }

    public static void drawTextBox(Graphics g, String s, int x, int y, int w, int h, int color, int outlineColor) { }

    public static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) { }

    public static boolean intersects(short[] a, short[] b) { return false; }

    public static int random(int min, int max) { return min; }

    public static int atan2(int dx, int dy) { return 0; }

    public static int scaleCos(int v, int angle) { return v; }

    public static int scaleSin(int v, int angle) { return 0; }

    public static int distance(int dx, int dy) { return dx + dy; }

    public static String[] splitLines(String text, Font font, int width) { return new String[]{text}; }

    public static boolean contains(int x, int y, short[] rect) { return false; }
}
