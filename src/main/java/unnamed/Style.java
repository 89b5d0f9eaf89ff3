package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Fonts, colours and labels shared by the screens.
 */
public class Style {
    public static Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static Font titleFont = largeFont;
    public static int lineHeight = normalFont.getHeight();
    // MainCanvas sizes listBox for 12 characters of this width.
    public static int charWidth = 10;
    public static String linkLabel = "H\u1ed7 tr\u1ee3";
    public static String[] softKeys = {"X\u00e1c nh\u1eadn", "Quay l\u1ea1i"};
    // Text-mark colours by the colour index of GameData.textStyles; index 0 is white in
    // getMarkColor and not read here.
    public static int[] colors = {0xFFFFFF, 0xFFCC00, 0xFF4040, 0x40FF40, 0x00FFFF};
    // getAnchor: 0 top-left (answered there), 1 top-centre, 2 top-right.
    public static int[] anchors = {Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.HCENTER,
            Graphics.TOP | Graphics.RIGHT};
}
