package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
    public static short[] tmpBounds = new short[4];
    public static int frameCounter;
    public int actorId = -1;
    public int posX;
    public int posY;
    public int depth;
    public int flags;
    public int action;
    public int facing;
    public short[] properties = new short[40];
    public AnimPlayer animation;
    public int pendingState = -1;
    public int scriptIndex = -1;
    public int scriptStep;
    public boolean inCutscene;
    public boolean inEvent;
    public boolean blocking;

    public static void setProperty(int actorId, short word, int value) { }

    public static byte[][] getSaveLayout() { return null; }

    public boolean init(int shell, int actorId, boolean force) { this.actorId = actorId; return true; }

    public void activate() { }

    public boolean release() { return true; }

    public void onDeactivate() { }

    public void tick() { }

    public void think() { }

    public void move() { }

    public void paint(Graphics g) { }

    public boolean hasFlag(int mask) { return (flags & mask) == mask; }

    public void setActive(boolean active) { }

    public void setFlags(int mask) { flags |= mask; }

    public int getProperty(int id) { return 0; }

    public void runScript() { }

    public void stopScript() { }

    public void runCutscene() { }

    public void runEvent() { }

    public void showFrame(int frame) { }

    public void setAction(int a) { action = a; }

    public void setFacing(int f) { facing = f; }

    public void followCamera() { }

    public void setAnimation(int id, int frame, boolean loop) { }

    public void setPosition(int x, int y) { }

    public void turnTo(int direction) { }

    public int directionFromCode(int code) { return code; }

    public int getDirection() { return facing; }

    public void changeState(int state, boolean force) { }
}
