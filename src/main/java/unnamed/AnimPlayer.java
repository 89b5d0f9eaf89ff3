package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** Plays an Animation; frames are drawn with their bottom centre at (x, y), the feet on screen. */
public class AnimPlayer {
    public int x;
    public int y;
    private Animation anim;
    private int frame;
    // The frame held for good, or -1 to play all frames in a loop.
    private int held;
    private int tick;
    // Updates since the start.
    private int time;
    private int transform;

    public AnimPlayer(Animation anim, int x, int y, int frame) {
        this.anim = anim;
        this.x = x;
        this.y = y;
        held = frame;
        this.frame = frame < 0 ? 0 : frame;
    }

    public void update() {
        time++;
        if (held < 0 && ++tick >= anim.ticks[frame]) {
            tick = 0;
            frame = (frame + 1) % anim.frames.length;
        }
    }

    public void paint(Graphics g) {
        paintFrame(g, null);
    }

    /** offset, when given, moves the frame by (offset[0], offset[1]). */
    public void paintFrame(Graphics g, int[] offset) {
        SpriteSheet sheet = anim.sheet;
        if (sheet == null || sheet.image == null) {
            return;
        }
        int px = x;
        int py = y;
        if (offset != null) {
            px += offset[0];
            py += offset[1];
        }
        g.drawRegion(sheet.image, anim.frames[frame] * sheet.frameWidth, 0, sheet.frameWidth, sheet.frameHeight,
                transform, px, py, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** True once one pass of the frames has played and `extra` more updates have passed. */
    public boolean isDone(int extra) {
        return time >= anim.length + extra;
    }

    /** -1 mirrors the frames; other values are Sprite transforms (0 none). */
    public void setTransform(int transform) {
        this.transform = transform < 0 ? Sprite.TRANS_MIRROR : transform;
    }

    public void release() {
        anim = null;
    }
}
