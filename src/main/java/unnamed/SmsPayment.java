package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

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
    // The short code the payment SMS goes to; the text names the offer ("EE 6" is the map reveal).
    public static String number = "sms://8700";
    // Offer text and price by offer number; 4 and 5 are not offered.
    private static String[] offers = {"H\u1ed3i sinh t\u1ea1i ch\u1ed7 v\u1edbi \u0111\u1ea7y \u0111\u1ee7 sinh l\u1ef1c",
            "Mua 4000 kim ti\u1ec1n", "Mua 10000 kim ti\u1ec1n", "Mua tr\u1ecdn b\u1ed9 tr\u00f2 ch\u01a1i", null, null,
            "Mua th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3 n\u00e0y"};
    private static String[] prices = {"3000", "5000", "10000", "15000", null, null, "5000"};
    // Text of states 1 (sending), 2 (the send failed: unpaid) and 3 (paid).
    private static String[] messages = {null, "\u0110ang g\u1eedi tin nh\u1eafn...",
            "G\u1eedi tin nh\u1eafn th\u1ea5t b\u1ea1i. Ch\u01b0a thanh to\u00e1n!", "Thanh to\u00e1n th\u00e0nh c\u00f4ng!"};
    private static byte offer;
    private static int from;
    // The new-game offer once bought is not made again.
    private static boolean gameBought;

    // Reads the offers bought on this phone, kept in RMS: one byte per map reveal, then offer 3.
    public SmsPayment() {
        try {
            RecordStore rs = RecordStore.openRecordStore("EE_PAY", true);
            if (rs.getNumRecords() > 0) {
                byte[] b = rs.getRecord(1);
                for (int i = 0; i < mapPurchased.length; i++) {
                    mapPurchased[i] = b[i] != 0;
                }
                gameBought = b[mapPurchased.length] != 0;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void request(byte offer, boolean atNewGame) {
        // updateWorld asks for the revive offer on every frame while it is pending.
        if (MainCanvas.screen == 24 || offer == 3 && gameBought) {
            return;
        }
        SmsPayment.offer = offer;
        // atNewGame: asked just as the opening story (27) starts, so back goes on to that story.
        from = atNewGame ? 27 : MainCanvas.screen;
        MainCanvas.switchScreen(24);
    }

    public static void paint(Graphics g, int w, int h) {
        MainCanvas.clearScreen(g, 0);
        ImageUtil.drawDialog(g, state == 0 ? offers[offer] + ": " + prices[offer] + " \u0111\u1ed3ng (SMS)" : messages[state],
                state == 0 ? "X\u00e1c nh\u1eadn" : null, state == 1 ? null : "Quay l\u1ea1i", 16777215, 10441728);
    }

    public static void keyPressed(int code) {
        if (state == 0 && (code == -6 || code == -5 || code == '5')) {
            state = 1;
            // A phone asks the user before an SMS goes out, which needs this event thread free.
            new Thread() {
                public void run() {
                    send();
                }
            }.start();
        } else if (state != 1 && code == -7) {
            if (offer == 0) {
                // The death countdown in drawWorld goes on (after a refusal, to the death screen).
                Player.paymentPending = false;
                MainCanvas.isActiveKeyDownRespawn = false;
            }
            MainCanvas.switchScreen(from);
        }
    }

    private static void send() {
        MessageConnection c = null;
        try {
            // MicroEmulator has no sms:// connection: open throws and the offer stays unpaid.
            c = (MessageConnection) Connector.open(number);
            TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText("EE " + offer);
            c.send(m);
            grant(offer);
            state = 3;
        } catch (Exception e) {
            state = 2;
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    // An offer's work once its SMS has gone out. The bought reveals and offer 3 are kept in RMS.
    static void grant(byte offer) {
        Player p = MainCanvas.player;
        if (offer == 0) {
            p.stats[0] = p.stats[1];
            MainCanvas.isTouchDead = false;
        } else if (offer == 1) {
            p.money += 4000;
        } else if (offer == 2) {
            p.money += 10000;
        } else if (offer == 3) {
            gameBought = true;
        } else {
            mapPurchased[MainCanvas.currentMap] = true;
            GridBoard.revealAll();
        }
        byte[] b = new byte[mapPurchased.length + 1];
        for (int i = 0; i < mapPurchased.length; i++) {
            b[i] = (byte) (mapPurchased[i] ? 1 : 0);
        }
        b[mapPurchased.length] = (byte) (gameBought ? 1 : 0);
        try {
            RecordStore rs = RecordStore.openRecordStore("EE_PAY", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
