package unnamed;

import javax.microedition.lcdui.Graphics;

public class SmsPayment {
    public static String[] links = {};
    public static String[] notices = {};
    public static String[] urls = new String[8];
    public static boolean[] mapPurchased = new boolean[20];
    public static boolean menuEnabled;
    public static int state;

    public static void request(byte offer, boolean atNewGame) { }

    public static void paint(Graphics g, int w, int h) { }

    public static void keyPressed(int code) { }
}
