package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, text drawing, translucent fills and the integer maths the game shares.
 */
public class ImageUtil {
    private static final Random random = new Random();
    /**
     * sin of 0..90 degrees scaled by 1024. Angles are whole degrees, 0 along +x and 90 along +y
     * (down on screen), so atan2 and scaleCos/scaleSin agree with each other.
     */
    private static final int[] SIN = new int[91];

    static {
        for (int i = 0; i <= 90; i++) {
            SIN[i] = (int) (Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/img/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Text with a 1 px outline. A negative color draws the text in the Graphics' colour; a
     * negative outlineColor draws no outline.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
        int base = g.getColor();
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color >= 0 ? color : base);
        g.drawString(s, x, y, anchor);
    }

    /**
     * A message box in the middle of the screen; left and right, when not null, are drawn as the
     * soft-key labels.
     */
    public static void drawDialog(Graphics g, String text, String left, String right, int color, int outlineColor) {
        g.setFont(Style.normalFont);
        String[] lines = splitLines(text, Style.normalFont, 140);
        int h = lines.length * Style.lineHeight + 12;
        int y = 104 - h / 2;
        g.setClip(0, 0, 176, 208);
        PanelRenderer.fillPanel(g, 13, y, 150, h, 0xC0000000, 1);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], 88, y + 6 + i * Style.lineHeight, Graphics.TOP | Graphics.HCENTER, color,
                    outlineColor);
        }
        MainCanvas.drawBottomButtons(g, left, right, color, outlineColor);
    }

    /**
     * Draws on MainCanvas.currentGraphics, one line every 20 px from y.
     */
    public static void drawLines(String[] lines, int x, int y, int color, int outlineColor, int anchor) {
        Graphics g = MainCanvas.currentGraphics;
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], x, y + i * 20, anchor, color, outlineColor);
        }
    }

    /**
     * s from the top-left of the box, cut to the box.
     */
    public static void drawTextBox(Graphics g, String s, int x, int y, int w, int h, int color, int outlineColor) {
        g.setClip(x, y, w, h);
        drawText(g, s, x + 2, y, Graphics.TOP | Graphics.LEFT, color, outlineColor);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Fills the box with a translucent colour (alpha in the top byte); MIDP 2.0 fills are opaque.
     * One ARGB row goes into an image drawn once per line: drawImage blends it and keeps to the
     * clip on every host, while MicroEmulator's drawRGB stores the pixels unblended, clip or not.
     */
    public static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        Image line = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Boxes are x1, y1, x2, y2 with x2 and y2 outside the box.
     */
    public static boolean intersects(short[] a, short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static int random(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * The angle of (dx, dy) in whole degrees 0..359.
     */
    public static int atan2(int dx, int dy) {
        long ax = Math.abs(dx);
        long ay = Math.abs(dy);
        // The first angle whose tangent reaches ay / ax; 90 always does.
        int a = 0;
        while (SIN[a] * ax < SIN[90 - a] * ay) {
            a++;
        }
        if (dx < 0) {
            a = 180 - a;
        }
        return dy < 0 ? (360 - a) % 360 : a;
    }

    public static int scaleCos(int v, int angle) {
        return scaleSin(v, angle + 90);
    }

    public static int scaleSin(int v, int angle) {
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        int s;
        if (angle <= 90) {
            s = SIN[angle];
        } else if (angle <= 180) {
            s = SIN[180 - angle];
        } else if (angle <= 270) {
            s = -SIN[angle - 180];
        } else {
            s = -SIN[360 - angle];
        }
        return (int) ((long) v * s >> 10);
    }

    /**
     * Length of (dx, dy), rounded down (integer square root by Newton's method).
     */
    public static int distance(int dx, int dy) {
        long n = (long) dx * dx + (long) dy * dy;
        if (n == 0) {
            return 0;
        }
        long r = n;
        long next = (r + 1) / 2;
        while (next < r) {
            r = next;
            next = (r + n / r) / 2;
        }
        return (int) r;
    }

    /**
     * Word wrap to width; '\n' starts a new line and a word wider than the width is cut.
     */
    public static String[] splitLines(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = text.substring(start, nl < 0 ? text.length() : nl);
            StringBuffer line = new StringBuffer();
            int i = 0;
            while (i < para.length()) {
                int sp = para.indexOf(' ', i);
                String word = para.substring(i, sp < 0 ? para.length() : sp);
                i += word.length() + 1;
                String joined = line.length() == 0 ? word : line.toString() + " " + word;
                if (font.stringWidth(joined) <= width) {
                    line.setLength(0);
                    line.append(joined);
                    continue;
                }
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                while (font.stringWidth(word) > width) {
                    int n = word.length() - 1;
                    while (n > 1 && font.stringWidth(word.substring(0, n)) > width) {
                        n--;
                    }
                    lines.addElement(word.substring(0, n));
                    word = word.substring(n);
                }
                line.append(word);
            }
            lines.addElement(line.toString());
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * rect is left, top, right, bottom; right and bottom are outside it.
     */
    public static boolean contains(int x, int y, short[] rect) {
        return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3];
    }
}
