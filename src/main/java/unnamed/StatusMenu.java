package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The status screen (20), over the scene. Left and right turn its pages, up and down move the
 * cursor over the page's rows, fire (or the left soft key) acts on the row, the right soft key goes
 * back to play. Pages: 0 the player's figures and records, 1 the consumables, 2 the weapon and its
 * gems, 3 the map (screen 26), 4 sound (screen 21).
 */
public class StatusMenu {
    public static Player player;
    public static int cursor;
    public static AnimPlayer preview;
    public static Image gemImage;
    // Set by the map page, so the map's back key (GridBoard.handleInput) returns here, not to play.
    public static boolean pendingReturn;
    private static int page;
    private static String[] titles = {"Nh\u00e2n v\u1eadt", "V\u1eadt ph\u1ea9m", "V\u0169 kh\u00ed",
            "B\u1ea3n \u0111\u1ed3", "\u00c2m thanh"};
    // The ids behind the rows of pages 1 and 2 (carried consumables or gems), filled by rows().
    private static int[] ids = new int[23];
    // Rows start at y 44, one every LINE px.
    private static final int LINE = Style.lineHeight + 5;

    public static void open(int page) {
        StatusMenu.page = page;
        cursor = 0;
        if (preview == null) {
            // The player walking, freed with the map's animations (releaseMap).
            preview = new AnimPlayer(GameData.animations[player.animBase + 1], 150, 110, -1);
        }
    }

    public static void update() {
        preview.update();
        handle(Input.isPressed(4) ? 4 : Input.isPressed(8) ? 8 : Input.isPressed(1) ? 1 : Input.isPressed(2) ? 2
                : Input.isPressed(20480) ? 16384 : Input.isPressed(8192) ? 8192 : 0);
    }

    // Taps: the title's halves turn the page, the bottom corners are the soft keys, a row is chosen
    // by the first tap and acted on by a second.
    public static void pointerPressed(int x, int y) {
        int row = (y - 44) / LINE;
        if (y < 24 || y > 208 - Style.lineHeight) {
            handle(y < 24 ? (x < 88 ? 4 : 8) : (x < 88 ? 16384 : 8192));
        } else if (y >= 44 && row == cursor) {
            handle(16384);
        } else if (y >= 44 && row < rows()) {
            cursor = row;
        }
    }

    // One key's work; key is an Input action bit, 0 for none.
    private static void handle(int key) {
        int n = rows();
        if (key == 4 || key == 8) {
            page = (page + (key == 4 ? 4 : 1)) % 5;
            cursor = 0;
        } else if (key == 1 && cursor > 0) {
            cursor--;
        } else if (key == 2 && cursor < n - 1) {
            cursor++;
        } else if (key == 8192) {
            MainCanvas.switchScreen(4);
        } else if (key == 16384 && cursor < n) {
            if (page == 1) {
                Weapons.use(ids[cursor]);
            } else if (page == 2) {
                Weapons.inlay(ids[cursor]);
            } else if (page == 3) {
                pendingReturn = true;
                MainCanvas.switchScreen(26);
            } else {
                MainCanvas.switchScreen(21);
            }
            // The last one of a kind used up takes its row away.
            cursor = Math.max(0, Math.min(cursor, rows() - 1));
        }
    }

    // The number of rows the page has; on pages 1 and 2 they are the carried kinds (consumables,
    // gems: equipment other than the sword, id 0), put in ids.
    private static int rows() {
        if (page == 0) {
            return 0;
        }
        if (page > 2) {
            return 1;
        }
        int kind = page == 1 ? 1 : 0;
        int n = 0;
        for (int id = 1 - kind; id < Weapons.counts[kind].length; id++) {
            if (Weapons.counts[kind][id] > 0) {
                ids[n++] = id;
            }
        }
        return n;
    }

    public static void paint(Graphics g) {
        MainCanvas.paintScene(g);
        g.setClip(0, 0, 176, 208);
        ImageUtil.fillAlpha(g, 0, 0, 176, 208, 1614823488);
        PanelRenderer.fillPanel(g, 4, 22, 168, 166, 0x80000000, 1);
        ImageUtil.drawText(g, "< " + titles[page] + " >", 88, 4, Graphics.TOP | Graphics.HCENTER, 16777215, 10441728);
        int[] s = player.stats;
        int n = rows();
        String[] lines;
        if (page == 0) {
            lines = new String[]{"C\u1ea5p: " + s[19], "HP: " + s[0] + "/" + s[1], "MP: " + s[2] + "/" + s[3],
                    "C\u00f4ng: " + s[4], "Th\u1ee7: " + s[5], "Kinh nghi\u1ec7m: " + s[35] + "/" + player.properties[11],
                    "Ti\u1ec1n: " + player.money, "Ph\u00f2ng \u0111\u00e3 qua: " + Records.visitedRooms,
                    "Ph\u00f2ng b\u00ed m\u1eadt: " + Records.secretRooms};
            for (int i = 0; i < lines.length; i++) {
                ImageUtil.drawText(g, lines[i], 10, 26 + i * (Style.lineHeight + 2), Graphics.TOP | Graphics.LEFT,
                        16764672, 0);
            }
            preview.paint(g);
        } else if (page < 3) {
            ImageUtil.drawText(g, page == 1 ? "D\u00f9ng v\u1eadt ph\u1ea9m" : "Kh\u1ea3m b\u1ea3o th\u1ea1ch v\u00e0o V\u0169 kh\u00ed",
                    88, 26, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            lines = new String[n];
            for (int i = 0; i < n; i++) {
                lines[i] = Item.get((short) (page == 1 ? 1 : 0), ids[i]).getName() + " x"
                        + Weapons.counts[page == 1 ? 1 : 0][ids[i]];
            }
        } else {
            lines = new String[]{page == 3 ? "Xem b\u1ea3n \u0111\u1ed3"
                    : "\u00c2m thanh: " + SoundMenu.options[SoundPlayer.enabled ? 0 : 1]};
        }
        for (int i = 0; page > 0 && i < n; i++) {
            ImageUtil.drawText(g, lines[i], 88, 44 + i * LINE, Graphics.TOP | Graphics.HCENTER,
                    i == cursor ? 16777215 : 16764672, i == cursor ? 10441728 : 9262607);
        }
        if (page == 2) {
            // The weapon, its level and experience, and its four gem slots.
            Item w = Weapons.slots[0];
            ImageUtil.drawText(g, w.getName() + " c\u1ea5p " + w.level + " (" + w.exp + "/" + w.level * 10 + ")", 88, 126,
                    Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            ImageUtil.drawText(g, "C\u00f4ng: " + s[4] + "  Th\u1ee7: " + s[5], 88, 142,
                    Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            for (int i = 1; i < 5; i++) {
                g.setColor(16764672);
                g.drawRect(14 + i * 28, 162, 20, 20);
                if (Weapons.slots[i] != null) {
                    g.drawImage(gemImage, 24 + i * 28, 172, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        MainCanvas.drawBottomButtons(g, "Ch\u1ecdn", "Quay l\u1ea1i", 16764672, 0);
    }
}
