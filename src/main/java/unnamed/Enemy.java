package unnamed;

/**
 * Enemies: record words 4-6 are HP, attack and experience, all raised with the challenge level.
 * Class 102 flies (no gravity); 101 and the boss (125) walk 2 px a frame, the others 1. Walkers
 * patrol; the boss walks at the player. Touching the player hurts it.
 */
public class Enemy extends Actor {
    public static boolean bossEnabled = true;
    public static boolean frozen;
    private int hp;
    private int attack;
    private int exp;
    private int dir;
    private int vy;
    private int hurtTimer;
    private int dying;
    private int half;
    private int height;

    public boolean init(int shell, int actorId, boolean force) {
        if (!super.init(shell, actorId, force)) {
            return false;
        }
        int o = GameData.actorOffsets[actorId];
        int level = MainCanvas.challengeLevel;
        hp = GameData.actorData[o + 4] * (1 + level);
        attack = GameData.actorData[o + 5] * (2 + level) / 2;
        exp = GameData.actorData[o + 6] * (1 + level);
        dir = facing == 1 ? -1 : 1;
        half = classId == 125 ? 16 : 8;
        height = classId == 125 ? 48 : 24;
        return true;
    }

    public void tick() {
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        super.tick();
    }

    public void think() {
        if (!hasFlag(0x80000000)) {
            return;
        }
        if (dying > 0) {
            // The death animation plays 10 frames, then the enemy is no longer drawn.
            if (--dying == 0) {
                setActive(false);
            }
            return;
        }
        Player p = MainCanvas.player;
        int dx = (p.posX - posX) >> 8;
        if (classId == 125) {
            dir = dx < 0 ? -1 : 1;
        }
        if (dx > -half - 6 && dx < half + 6 && p.posY - (28 << 8) < posY && posY - (height << 8) < p.posY) {
            p.hurt(attack);
        }
    }

    public void move() {
        if (!hasFlag(0x80000000) || dying > 0) {
            return;
        }
        boolean ground = false;
        if (classId != 102) {
            if (vy < 12) {
                vy++;
            }
            if ((moveBy(0, vy, half, height) & 2) != 0) {
                ground = vy > 0;
                vy = 0;
            }
        }
        int speed = hurtTimer > 0 ? 0 : classId == 101 || classId == 125 ? 2 : 1;
        // Patrols turn at walls, ledges and 64 px from the record's x.
        int away = ((posX >> 8) - getProperty(0x4000 | 8)) * dir;
        if ((moveBy(dir * speed, 0, half, height) & 1) != 0 || away > 64
                || ground && !TileMap.isSolid((posX >> 8) + dir * half, posY >> 8)) {
            dir = -dir;
        }
        facing = dir < 0 ? 1 : 0;
        int a = hurtTimer > 0 ? 4 : 1;
        if (a != action) {
            setAction(a);
        }
        setFacing(facing);
    }

    /** A hit from the player: the damage number shows, and at 0 HP the enemy dies. */
    public void hit(int damage) {
        if (dying > 0 || !hasFlag(0x80000000)) {
            return;
        }
        hp -= damage;
        hurtTimer = 4;
        Effects.add(posX >> 8, (posY >> 8) - height / 2, 0);
        Effects.add(posX >> 8, (posY >> 8) - height, damage);
        if (hp <= 0) {
            die();
        }
    }

    private void die() {
        dying = 10;
        setAction(5);
        // Suppressed in the record, so it is not created again; flag 0x40 in the data lets it
        // come back after leaving the view (updateActorStates).
        setProperty(actorId, (short) 2, GameData.actorData[GameData.actorOffsets[actorId] + 2] | 2);
        Player p = MainCanvas.player;
        p.money += exp;
        p.addExp(exp);
        Weapons.addExp(classId == 125 ? 5 : 1);
        if (classId == 125) {
            bossEnabled = false;
        }
        // An enemy with an event runs it when defeated: the final boss's (map 13) shows the
        // ending through ScriptEngine's ENDING command.
        int event = getProperty(0x4000 | 14);
        if (event >= 0) {
            ScriptEngine.startEvent(this, event);
        }
    }
}
