package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Hit and damage effects in world pixels. Each entry is int[]{x, y, value, age}: value > 0 is a
 * damage number rising from (x, y), 0 a hit spark, -1 the level-up text. Each lives 12 frames.
 */
public class Effects {
    public static Vector list = new Vector();

    public static void add(int x, int y, int value) {
        list.addElement(new int[]{x, y, value, 0});
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        for (int i = list.size() - 1; i >= 0; i--) {
            int[] e = (int[]) list.elementAt(i);
            int x = e[0] - Camera.x;
            int y = e[1] - Camera.y;
            int age = e[3];
            if (e[2] == 0) {
                g.setColor(16776960);
                g.drawArc(x - 2 - age, y - 2 - age, 4 + age * 2, 4 + age * 2, 0, 360);
            } else {
                ImageUtil.drawText(g, e[2] > 0 ? String.valueOf(e[2]) : "L\u00ean c\u1ea5p!", x, y - age * 2,
                        Graphics.BOTTOM | Graphics.HCENTER, e[2] > 0 ? 16777215 : 16764672, 16711680);
            }
            if (++e[3] > 12) {
                list.removeElementAt(i);
            }
        }
    }
}
