package unnamed;

import javax.microedition.lcdui.Graphics;

public class Button {
    public static void draw(Graphics g, String text, Rect pos, int borderColor, int color, int index) { }

    public static void setFocus(int index) { }
}
