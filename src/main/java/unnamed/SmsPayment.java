package unnamed;

import javax.microedition.lcdui.Graphics;

public class SmsPayment {
    // Title and address pairs of the link list (screen 29), opened through the host's browser.
    public static String[] links = {"Tr\u00f2 ch\u01a1i m\u1edbi", "http://portal.example/games",
            "Tin t\u1ee9c", "http://portal.example/news", "Di\u1ec5n \u0111\u00e0n", "http://portal.example/forum",
            "H\u1ed7 tr\u1ee3", "http://portal.example/help"};
    public static String[] notices = {"C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 ch\u01a1i! ",
            "Gh\u00e9 th\u0103m portal.example \u0111\u1ec3 c\u00f3 th\u00eam tr\u00f2 ch\u01a1i."};
    // Read at 2 (main menu link), 4 (help's left soft key) and 6 (exit without the link list).
    public static String[] urls = {"", "", "http://portal.example/games", "", "http://portal.example/help", "",
            "http://portal.example"};
    public static boolean[] mapPurchased = new boolean[20];
    // On: leaving from the exit screen goes through the link list.
    public static boolean menuEnabled = true;
    public static int state;

    public static void request(byte offer, boolean atNewGame) { }

    public static void paint(Graphics g, int w, int h) { }

    public static void keyPressed(int code) { }
}
