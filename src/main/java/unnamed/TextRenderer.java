package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    /**
     * Draws text inside the box clip (x1, y1, x2, y2) moved by (-dx, -dy). Text wider than the box
     * runs sideways through it, 1 px every 50 ms, and comes round again. anchor and outlineColor
     * mean what they do in ImageUtil.drawText, in the same order: GridBoard's 0s are top-left and
     * a black outline.
     */
    public static void drawScrollString(Graphics g, String text, int anchor, int color, int outlineColor, short[] clip,
            int dx, int dy) {
        int x = clip[0] - dx;
        int y = clip[1] - dy;
        int w = clip[2] - clip[0];
        int textWidth = g.getFont().stringWidth(text);
        g.setClip(x, y, w, clip[3] - clip[1]);
        if (textWidth <= w) {
            ImageUtil.drawText(g, text, x, y, anchor, color, outlineColor);
        } else {
            // A second copy follows 20 px behind, so the box is never empty.
            int period = textWidth + 20;
            int shift = (int) (System.currentTimeMillis() / 50 % period);
            ImageUtil.drawText(g, text, x - shift, y, anchor, color, outlineColor);
            ImageUtil.drawText(g, text, x - shift + period, y, anchor, color, outlineColor);
        }
        g.setClip(0, 0, 176, 208);
    }
}
