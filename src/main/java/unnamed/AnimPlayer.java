package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimPlayer {
    public AnimPlayer(Animation anim, int x, int y, int frame) { }

    public void update() { }

    public void paint(Graphics g) { }

    public void paintFrame(Graphics g, int[] offset) { }

    public boolean isDone(int mode) { return false; }

    public void setTransform(int transform) { }

    public void release() { }
}
