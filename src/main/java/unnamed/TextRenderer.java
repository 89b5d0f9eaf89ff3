package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    public static void drawScrollString(Graphics g, String text, int a, int color, int b, short[] clip, int dx, int dy) { }
}
