package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The live object of an actor record: NPCs (class 1), triggers (class 2) and region actors, and
 * the base of Player, Enemy and Portal. posX/posY are the feet (bottom centre) in 24.8 fixed
 * point; actors move in whole pixels, so the fraction stays 0.
 */
public class Actor {
    public static short[] tmpBounds = new short[4];
    public static int frameCounter;
    // Flags, x, y, action and facing: the words saveActorStates writes back. No properties are
    // kept, because savePersistentActors stores record words only.
    private static final byte[][] saveLayout = {{2, 8, 9, 7, 3}, null};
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
    public int classId;
    // First animation of the record's type; action a plays animations[animBase + a].
    public int animBase;

    public static void setProperty(int actorId, short word, int value) {
        GameData.actorData[GameData.actorOffsets[actorId] + word] = (short) value;
    }

    public static byte[][] getSaveLayout() {
        return saveLayout;
    }

    public boolean init(int shell, int actorId, boolean force) {
        int o = GameData.actorOffsets[actorId];
        short[] data = GameData.actorData;
        int type = data[o];
        int cls = GameData.classIds[type];
        // createActor keeps the shell's previous object for these records, so that object must
        // not change before the refusal.
        if ((data[o + 2] & 2) != 0 && !force || cls < 0 || cls == 125 && !Enemy.bossEnabled) {
            return false;
        }
        this.actorId = actorId;
        classId = cls;
        animBase = GameData.animBases[type];
        flags = data[o + 2] & 0xffff | 0x80000000;
        facing = data[o + 3];
        action = data[o + 7];
        posX = data[o + 8] << 8;
        posY = data[o + 9] << 8;
        // The player is painted over everything else.
        depth = cls == 0 ? 2 : 1;
        return true;
    }

    public void activate() {
        setAnimation(action, -1, true);
    }

    public boolean release() {
        // An actor still playing its part of a region script keeps its shell.
        if (scriptIndex >= 0) {
            return false;
        }
        if (animation != null) {
            animation.release();
            animation = null;
        }
        return true;
    }

    public void onDeactivate() {
    }

    public void tick() {
        if (animation != null) {
            animation.update();
        }
    }

    public void think() {
        if (!hasFlag(0x80000000)) {
            return;
        }
        Player p = MainCanvas.player;
        if (classId == 1) {
            // An NPC starts its event when the player presses fire standing beside it.
            int dx = (p.posX - posX) >> 8;
            int dy = (p.posY - posY) >> 8;
            int event = getProperty(0x4000 | 14);
            if (event >= 0 && dx > -32 && dx < 32 && dy > -24 && dy < 24 && MainCanvas.screen == 4
                    && Input.isPressed(16384)) {
                ScriptEngine.startEvent(this, event);
            }
        } else if (classId == 2 && MainCanvas.scriptRegion < 0 && (flags & 0x80) == 0
                && ImageUtil.contains(p.posX >> 8, (p.posY >> 8) - 1, MainCanvas.getActorBounds(actorId, tmpBounds))) {
            // A trigger starts its region script (word 14) once the player's feet enter its box
            // (words 10-13); stepScript does the rest. Marked spent so it fires once per map load.
            MainCanvas.scriptRegion = getProperty(0x4000 | 14);
            MainCanvas.scriptActorId = actorId;
            MainCanvas.scriptActor = this;
            MainCanvas.scriptStep = -1;
            setFlags(0x80);
            setProperty(actorId, (short) 2, flags);
        }
    }

    public void move() {
    }

    public void paint(Graphics g) {
        if (animation != null) {
            animation.x = (posX >> 8) - Camera.x;
            animation.y = (posY >> 8) - Camera.y;
            animation.paint(g);
        }
    }

    public boolean hasFlag(int mask) {
        return (flags & mask) == mask;
    }

    public void setActive(boolean active) {
        if (active) {
            flags |= 0x80000000;
        } else {
            flags &= 0x7fffffff;
        }
    }

    public void setFlags(int mask) {
        flags |= mask;
    }

    public int getProperty(int id) {
        if (id >= 0x4000) {
            return GameData.actorData[GameData.actorOffsets[actorId] + (id & 0xff)];
        }
        return properties[id];
    }

    /**
     * This actor's part of the running region script: GameData.regionData holds three words a
     * step, dx and dy in pixels and the action shown from that step (-1 keeps the current one).
     * Every step up to MainCanvas.scriptStep is taken once, so the three calls a step of slow
     * motion move it no faster.
     */
    public void runScript() {
        short[] d = GameData.regionData[MainCanvas.scriptRegion][scriptIndex];
        for (; scriptStep <= MainCanvas.scriptStep; scriptStep++) {
            int i = scriptStep * 3;
            posX += d[i] << 8;
            posY += d[i + 1] << 8;
            if (d[i] != 0) {
                setFacing(d[i] < 0 ? 1 : 0);
            }
            if (d[i + 2] >= 0 && d[i + 2] != action) {
                setAction(d[i + 2]);
            }
        }
    }

    public void stopScript() {
        scriptIndex = -1;
    }

    // The camera stays on the owner of a cutscene (the defeated boss) until its script runs.
    public void runCutscene() {
        followCamera();
    }

    // The owner of an event (an NPC talked to) turns to the player.
    public void runEvent() {
        setFacing(MainCanvas.player.posX < posX ? 1 : 0);
    }

    // A dialog text mark: the speaker holds frame n of its current action (-1 plays it again).
    public void showFrame(int frame) {
        setAnimation(action, frame, frame < 0);
    }

    public void setAction(int a) {
        action = a;
        setAnimation(a, -1, true);
    }

    public void setFacing(int f) {
        facing = f;
        if (animation != null) {
            animation.setTransform(f == 1 ? -1 : 0);
        }
    }

    public void followCamera() {
        // Centres on the middle of a 32 px tall body, not on the feet.
        Camera.targetX = posX >> 8;
        Camera.targetY = (posY >> 8) - 16;
    }

    public void setAnimation(int id, int frame, boolean loop) {
        if (animation != null) {
            animation.release();
        }
        animation = new AnimPlayer(GameData.animations[animBase + id], posX >> 8, posY >> 8, frame);
        setFacing(facing);
    }

    public void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    public void turnTo(int direction) {
        setFacing(direction);
    }

    // Direction codes are facings (0 right, 1 left), so spawn directions pass through unchanged.
    public int directionFromCode(int code) {
        return code;
    }

    public int getDirection() {
        return facing;
    }

    // properties[37] holds the state (an action number), so a map change can resume it.
    public void changeState(int state, boolean force) {
        if (force || state != action) {
            setAction(state);
        }
        properties[37] = (short) state;
    }

    /**
     * Moves the box (half width, height above the feet) by dx then dy pixels, one pixel at a
     * time, stopping an axis at the first solid tile. Returns bit 1 when x stopped, bit 2 when y
     * stopped.
     */
    public int moveBy(int dx, int dy, int half, int height) {
        int x = posX >> 8;
        int y = posY >> 8;
        int hit = 0;
        int s = dx < 0 ? -1 : 1;
        for (; dx != 0; dx -= s) {
            int edge = s > 0 ? x + half : x - half - 1;
            if (TileMap.isSolid(edge, y - 1) || TileMap.isSolid(edge, y - height / 2)
                    || TileMap.isSolid(edge, y - height)) {
                hit = 1;
                break;
            }
            x += s;
        }
        s = dy < 0 ? -1 : 1;
        for (; dy != 0; dy -= s) {
            int edge = s > 0 ? y : y - height - 1;
            if (TileMap.isSolid(x - half, edge) || TileMap.isSolid(x + half - 1, edge)) {
                hit |= 2;
                break;
            }
            y += s;
        }
        posX = x << 8;
        posY = y << 8;
        return hit;
    }
}
