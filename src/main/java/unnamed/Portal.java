package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The objects the player uses by pressing fire beside them: save points (class 3), transfer
 * points (4), doors (7) and chests (8). The other Portal classes have no behaviour in this game's
 * data and only stand and draw.
 */
public class Portal extends Actor {
    public static int target;
    // maxReached is the highest target (map - 3) entered, raised by finishLoading. visited[t] is
    // set when a transfer point on the map before map t + 3 is used, which opens map t + 3 to the
    // choice before the player has been there; that is how the transfer points lead onward.
    public static int maxReached;
    public static boolean[] visited = new boolean[9];
    public static boolean triggered;
    // Tile x, y for targets 0..8 (maps 3..11): where the map's player record stands, column 2 of
    // its first room just above the floor (tools/GenWorld.java places it there).
    public static int[] destinations = {47, 18, 77, 18, 17, 18, 77, 18, 47, 18, 2, 18, 2, 18, 2, 18, 77, 18};
    public static boolean hintShown;
    public static boolean hudHidden;
    // Targets offered by the open destination choice.
    private static int[] choices = new int[9];
    private static int choiceCount;
    // Index into choices while this transfer point's choice is open, else -1.
    private int cursor = -1;
    private boolean hint;
    private String message;
    private int messageTimer;

    private int word(int i) {
        return GameData.actorData[GameData.actorOffsets[actorId] + i];
    }

    public void think() {
        Player p = MainCanvas.player;
        if (messageTimer > 0) {
            messageTimer--;
        }
        // Painted over the player (depth 2) while its message or choice shows.
        depth = messageTimer > 0 || cursor >= 0 ? 3 : 1;
        if (cursor >= 0) {
            choose();
            return;
        }
        // Beside: the player's feet inside the object's box (record words 10-13, its sprite), in
        // play and alive (fire is the revive request then). An opened chest is no object any more.
        boolean near = ImageUtil.contains(p.posX >> 8, (p.posY >> 8) - 1, MainCanvas.getActorBounds(actorId, tmpBounds))
                && MainCanvas.screen == 4 && p.stats[0] > 0 && (classId != 8 || (flags & 0x80) == 0);
        // Only the first object the player comes near after a load shows the hint, while near.
        if (near && !hintShown) {
            hintShown = true;
            hint = true;
        }
        hint = hint && near;
        if (!near || !Input.isPressed(16384)) {
            return;
        }
        switch (classId) {
            case 3:
                SaveGame.save();
                show("\u0110\u00e3 l\u01b0u tr\u00f2 ch\u01a1i");
                break;
            case 4:
                if (MainCanvas.currentMap >= 2 && MainCanvas.currentMap <= 10) {
                    visited[MainCanvas.currentMap - 2] = true;
                }
                choiceCount = 0;
                for (int t = 0; t < 9; t++) {
                    if (t <= maxReached || visited[t]) {
                        choices[choiceCount++] = t;
                    }
                }
                cursor = 0;
                hudHidden = true;
                break;
            case 7:
                MainCanvas.changeMap(word(4), word(5) * 16 + 8, word(6) * 16 + 8, p.getDirection(), false);
                break;
            case 8:
                if (word(4) == 2) {
                    p.money += word(5);
                    show("Nh\u1eadn \u0111\u01b0\u1ee3c " + word(5) + " v\u00e0ng");
                } else {
                    Weapons.add(word(4), word(5), word(6));
                    show("Nh\u1eadn \u0111\u01b0\u1ee3c " + Item.get((short) word(4), word(5)).getName());
                }
                // The spent bit goes into the record too: savePersistentActors keeps it from there.
                flags |= 0x80;
                Actor.setProperty(actorId, (short) 2, flags);
                break;
            default:
                return;
        }
        // The press is used up here. The player thinks after every other actor (it is the first
        // activated, so the last in the active list), so it does not also attack with it.
        Input.clear();
        hint = false;
    }

    // Runs the open destination choice. Keys are consumed after, so neither the player nor the
    // pause and status keys of updateGameScreen see them; a press that comes later in the frame
    // still moves the list in the next.
    private void choose() {
        if (Input.isPressed(5)) {
            cursor = (cursor + choiceCount - 1) % choiceCount;
        } else if (Input.isPressed(10)) {
            cursor = (cursor + 1) % choiceCount;
        } else if (Input.isPressed(20480)) {
            target = choices[cursor];
            triggered = true;
            cursor = -1;
        } else if (Input.isPressed(8192)) {
            cursor = -1;
        }
        hudHidden = cursor >= 0;
        Input.consume();
    }

    private void show(String text) {
        message = text;
        messageTimer = 40;
    }

    public void paint(Graphics g) {
        // An opened chest is gone; restorePersistentActors likewise switches a spent one off.
        if (classId != 8 || (flags & 0x80) == 0) {
            super.paint(g);
        }
        int x = (posX >> 8) - Camera.x;
        int y = (posY >> 8) - Camera.y;
        // paintScene loads hintIcon after the actors, so it is still null in the first frame.
        if (hint && MainCanvas.hintIcon != null) {
            g.drawImage(MainCanvas.hintIcon, x, y - 40, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setClip(0, 0, 176, 208);
        if (messageTimer > 0) {
            ImageUtil.drawDialog(g, message, null, null, 16777215, 0);
        }
        if (cursor >= 0) {
            int top = 96 - choiceCount * 9;
            PanelRenderer.fillPanel(g, 28, top - 22, 120, choiceCount * 18 + 30, 0xC0000000, 1);
            ImageUtil.drawText(g, "Ch\u1ecdn n\u01a1i \u0111\u1ebfn", 88, top - 18, Graphics.TOP | Graphics.HCENTER,
                    16764672, -1);
            for (int i = 0; i < choiceCount; i++) {
                ImageUtil.drawText(g, MainCanvas.mapTitles[choices[i] + 3], 88, top + i * 18,
                        Graphics.TOP | Graphics.HCENTER, i == cursor ? 16777215 : 16764672,
                        i == cursor ? 10441728 : -1);
            }
        }
    }
}
