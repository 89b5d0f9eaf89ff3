package unnamed;

import javax.microedition.lcdui.Font;

public class Style {
    public static Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static Font titleFont = largeFont;
    public static int lineHeight = normalFont.getHeight();
    public static int charWidth = 10;
    public static String linkLabel = "";
    public static String[] softKeys = {"", "Quay l\u1ea1i"};
    public static int[] colors = {16777215};
    public static int[] anchors = {20};
}
