package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The framed titles of the link list (screen 29).
 */
public class Button {
    private static int focus;

    /**
     * A frame in borderColor with the text centred in it; a negative color draws the text in
     * borderColor. The focused button also gets a light face.
     */
    public static void draw(Graphics g, String text, Rect pos, int borderColor, int color, int index) {
        if (index == focus) {
            ImageUtil.fillAlpha(g, pos.x, pos.y, pos.w, pos.h, 0x40FFFFFF);
        }
        g.setColor(borderColor);
        g.drawRect(pos.x, pos.y, pos.w - 1, pos.h - 1);
        ImageUtil.drawText(g, text, pos.x + pos.w / 2, pos.y + (pos.h - Style.lineHeight) / 2,
                Graphics.TOP | Graphics.HCENTER, color, -1);
    }

    /**
     * The row drawn with a face from the next frame on.
     */
    public static void setFocus(int index) {
        focus = index;
    }
}
