package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one player object, kept in shell 0 across maps. Box: 12 px wide, 28 px tall above the
 * feet. Per 50 ms frame: walks 4 px, gravity adds 1 px/frame to the fall speed (at most 12), a
 * jump starts at 11 px/frame up, so one jump rises 55 px (3 tiles) and a second jump pressed in
 * the air rises 55 px more: up to 110 px (6 tiles) with the double jump.
 */
public class Player extends Actor {
    // Input bit of key 9, held to charge.
    private static final int KEY_CHARGE = 32;
    public static boolean paymentPending;
    public static boolean showCharge;
    public static int charge;
    public int[] stats = new int[40];
    public int money;
    public int regenTimer;
    private int vx;
    private int vy;
    private int jumps;
    private boolean onGround;
    private int attackTimer;
    private int hurtTimer;

    public void activate() {
        vy = 0;
        jumps = 0;
        attackTimer = 0;
        hurtTimer = 0;
        showCharge = false;
        charge = 0;
        super.activate();
    }

    // Level 1 with no experience; the equipment comes after (giveStartingItems).
    public void startNewGame() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        stats[19] = 1;
        properties[11] = 30;
        properties[37] = 0;
        money = 0;
        paymentPending = false;
        Weapons.refresh();
        stats[0] = stats[1];
        stats[2] = stats[3];
    }

    public void copyFrom(Player other) {
        System.arraycopy(other.stats, 0, stats, 0, stats.length);
        System.arraycopy(other.properties, 0, properties, 0, properties.length);
        money = other.money;
        facing = other.facing;
    }

    public void regenerate() {
        if (stats[0] > 0) {
            stats[0] = Math.min(stats[1], stats[0] + 2);
            stats[2] = Math.min(stats[3], stats[2] + 1);
        }
    }

    /**
     * A touch holds the key of the part of the screen it lands on until pointerReleased clears
     * Input: the bottom corners are the soft keys, the side thirds walk, the middle jumps (upper
     * half) or attacks (lower half).
     */
    public void handlePointer(int x, int y) {
        MainCanvas.pressKey(y > 188 && x < 40 ? 4096 : y > 188 && x > 136 ? 8192
                : x < 59 ? 4 : x > 117 ? 8 : y < 104 ? 1 : 16384);
    }

    public void tick() {
        frameCounter++;
        if (attackTimer > 0) {
            attackTimer--;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        super.tick();
    }

    public void think() {
        vx = 0;
        if (stats[0] <= 0) {
            // Dead: fire during the countdown asks for the revive offer, which updateWorld
            // requests while paymentPending is set.
            if (MainCanvas.isTouchDead && !MainCanvas.isActiveKeyDownRespawn && Input.isPressed(16384)) {
                MainCanvas.isActiveKeyDownRespawn = true;
                paymentPending = true;
            }
            return;
        }
        boolean play = MainCanvas.screen == 4;
        int keys = play ? Input.keys : 0;
        if ((keys & KEY_CHARGE) != 0 && onGround) {
            // Holding 9 fills the bar in 15 frames. A full bar restores HP and MP when HP is not
            // full, otherwise it releases a magic attack on every enemy in view for 10 MP.
            showCharge = true;
            if (++charge >= 15) {
                charge = 0;
                if (stats[0] < stats[1]) {
                    regenTimer = 30;
                } else if (stats[2] >= 10) {
                    stats[2] -= 10;
                    strike(Camera.x, Camera.y, Camera.x + 176, Camera.y + 208, stats[4] * 2);
                }
            }
            return;
        }
        showCharge = false;
        charge = 0;
        if ((keys & 4) != 0) {
            vx = -4;
            facing = 1;
        } else if ((keys & 8) != 0) {
            vx = 4;
            facing = 0;
        }
        // Walking off a ledge leaves only the second jump.
        if (play && Input.isPressed(1) && jumps < 2) {
            jumps = onGround ? 1 : 2;
            vy = -11;
        }
        if (play && Input.isPressed(16384) && attackTimer == 0) {
            attackTimer = 6;
            int x = posX >> 8;
            int y = posY >> 8;
            strike(facing == 0 ? x - 8 : x - 40, y - 40, facing == 0 ? x + 40 : x + 8, y + 8, stats[4]);
        }
    }

    // Hits every enemy whose point 8 px above the feet lies in the box (world px).
    private void strike(int x1, int y1, int x2, int y2, int damage) {
        for (int i = MainCanvas.firstActive; i >= 0; i = MainCanvas.nextActor[i]) {
            Actor a = MainCanvas.actors[i];
            int x = a.posX >> 8;
            int y = (a.posY >> 8) - 8;
            if (a instanceof Enemy && x >= x1 && x < x2 && y >= y1 && y < y2) {
                ((Enemy) a).hit(damage + ImageUtil.random(0, damage / 4));
            }
        }
    }

    public void move() {
        if (vy < 12) {
            vy++;
        }
        if ((moveBy(vx, vy, 6, 28) & 2) != 0) {
            if (vy > 0) {
                onGround = true;
                jumps = 0;
            }
            vy = 0;
        } else {
            onGround = false;
        }
        int a = stats[0] <= 0 ? 5 : hurtTimer > 14 ? 4 : attackTimer > 0 ? 3 : !onGround ? 2 : vx != 0 ? 1 : 0;
        if (a != action) {
            changeState(a, false);
        }
        setFacing(facing);
        GridBoard.revealCell((posX >> 8) / 240, (posY >> 8) / 320);
    }

    public void paint(Graphics g) {
        // Blinks while hurt and not yet hittable again.
        if (hurtTimer % 4 < 2) {
            super.paint(g);
        }
    }

    /** An enemy's hit: attack less defence, at least 1; 20 frames without further hits. */
    public void hurt(int attack) {
        if (hurtTimer > 0 || stats[0] <= 0) {
            return;
        }
        int damage = Math.max(1, attack - stats[5]);
        stats[0] -= damage;
        hurtTimer = 20;
        Effects.add(posX >> 8, (posY >> 8) - 32, damage);
        if (stats[0] <= 0) {
            // drawWorld counts the 10 s down and then shows the death screen.
            stats[0] = 0;
            showCharge = false;
            MainCanvas.isTouchDead = true;
            MainCanvas.timeInSecond = 10000;
        }
    }

    /** Experience to the next level is 30 per level; a level raises the stats and refills HP/MP. */
    public void addExp(int exp) {
        stats[35] += exp;
        while (stats[35] >= properties[11]) {
            stats[35] -= properties[11];
            stats[19]++;
            properties[11] = (short) (30 * stats[19]);
            Weapons.refresh();
            stats[0] = stats[1];
            stats[2] = stats[3];
            Effects.add(posX >> 8, (posY >> 8) - 40, -1);
        }
    }
}
