package unnamed;

import javax.microedition.lcdui.Graphics;

public class PanelRenderer {
    public static int[] flags = new int[16];
    public static int dialogWindow = -1;
    public static int choiceWindow = -1;
    public static int infoWindow = -1;
    public static int windowColor;
    public static boolean windowOpen;
    public static int scrollX;
    public static int scrollY;
    public static boolean slowMotion;

    public static void fillPanel(Graphics g, int x, int y, int w, int h, int argb, int border) { }

    public static void fillBorder(Graphics g, int x, int y, int w, int h, int argb) { }

    public static int openWindow(int x, int y, int w, int h, int a, int color, int b) { return 0; }

    public static void closeWindow(int handle) { }

    public static void hideWindow(int handle) { }

    public static void paint(Graphics g) { }

    public static void update() { }

    public static void paintOverlay(Graphics g) { }

    public static void setMode(int a, int b) { }

    public static int[] getFlags() { return flags; }

    public static void reset() { }

    public static void release() { }

    public static void setHudMode(int mode) { }

    public static void paintBackground(Graphics g) { }

    public static void paintWeather(Graphics g) { }
}
