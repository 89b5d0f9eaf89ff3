package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Translucent panels, the windows of the dialog, choice and quest screens, and the screen
 * effects: the menu fade, the fade-in after a map loads, the script bars and map 2's rain.
 */
public class PanelRenderer {
    /**
     * Renderer switches; only [15] is used: 1 on the menu and story screens (paintOverlay draws
     * the menu fade), 0 in play.
     */
    public static int[] flags = new int[16];
    public static int dialogWindow = -1;
    public static int choiceWindow = -1;
    public static int infoWindow = -1;
    public static int windowColor = 0xC0102050;
    /**
     * True while at least one window is up and none is still opening.
     */
    public static boolean windowOpen;
    /**
     * Drift of the map 2 rain; initWorld starts it again on every map.
     */
    public static int scrollX;
    public static int scrollY;
    /**
     * Read by stepScript: a region script takes a step every third frame.
     */
    public static boolean slowMotion;
    /**
     * Window slots, each x, y, w, h, colour, border, frames to open, frames done, closing (0/1).
     * A handle is the slot index.
     */
    private static int[][] windows = new int[8][];
    private static int fade;
    private static int fadeStep;
    private static int hudMode = 3;

    /**
     * border is the width in px of a light frame inside the edge; 0 draws none.
     */
    public static void fillPanel(Graphics g, int x, int y, int w, int h, int argb, int border) {
        ImageUtil.fillAlpha(g, x, y, w, h, argb);
        g.setColor(0xE0E0E0);
        for (int i = 0; i < border; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    /**
     * A 2 px band around the outside of the box, where paintLinkList centres its corners.
     */
    public static void fillBorder(Graphics g, int x, int y, int w, int h, int argb) {
        ImageUtil.fillAlpha(g, x - 2, y - 2, w + 4, 2, argb);
        ImageUtil.fillAlpha(g, x - 2, y + h, w + 4, 2, argb);
        ImageUtil.fillAlpha(g, x - 2, y, 2, h, argb);
        ImageUtil.fillAlpha(g, x + w, y, 2, h, argb);
    }

    /**
     * The window grows from its centre over the given frames (update) and is drawn by paint with
     * a frame of border px. Returns its handle.
     */
    public static int openWindow(int x, int y, int w, int h, int frames, int color, int border) {
        int i = 0;
        while (windows[i] != null) {
            i++;
        }
        windows[i] = new int[]{x, y, w, h, color, border, frames, 0, 0};
        windowOpen = false;
        return i;
    }

    /**
     * Shrinks the window away over the frames it took to open.
     */
    public static void closeWindow(int handle) {
        // A handle can outlive its window: reset() frees every window on a map load.
        if (windows[handle] != null) {
            windows[handle][8] = 1;
        }
    }

    /**
     * Removes the window at once.
     */
    public static void hideWindow(int handle) {
        windows[handle] = null;
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        for (int i = 0; i < windows.length; i++) {
            int[] wnd = windows[i];
            if (wnd != null && wnd[7] > 0) {
                int w = wnd[2] * wnd[7] / wnd[6];
                int h = wnd[3] * wnd[7] / wnd[6];
                fillPanel(g, wnd[0] + (wnd[2] - w) / 2, wnd[1] + (wnd[3] - h) / 2, w, h, wnd[4], wnd[5]);
            }
        }
    }

    /**
     * Once a frame (drawWorld): windows open and close a step, and windowOpen follows.
     */
    public static void update() {
        boolean shown = false;
        boolean opening = false;
        for (int i = 0; i < windows.length; i++) {
            int[] wnd = windows[i];
            if (wnd == null) {
                continue;
            }
            if (wnd[8] == 1) {
                if (--wnd[7] <= 0) {
                    windows[i] = null;
                }
                continue;
            }
            if (wnd[7] < wnd[6]) {
                wnd[7]++;
            }
            shown = true;
            opening |= wnd[7] < wnd[6];
        }
        windowOpen = shown && !opening;
    }

    /**
     * Menu and story (flags[15] 1): MainCanvas.fadeAlpha of black, lightening 8 a frame. Play: the
     * bars of a region script over the HUD and soft keys, and the fade-in of setMode.
     */
    public static void paintOverlay(Graphics g) {
        g.setClip(0, 0, 176, 208);
        if (flags[15] == 1) {
            if (MainCanvas.fadeAlpha > 0) {
                ImageUtil.fillAlpha(g, 0, 0, 176, 208, MainCanvas.fadeAlpha << 24);
                MainCanvas.fadeAlpha -= 8;
            }
            return;
        }
        if (hudMode == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 24);
            g.fillRect(0, 184, 176, 24);
        }
        if (fade > 0) {
            ImageUtil.fillAlpha(g, 0, 0, 176, 208, fade << 24);
            fade -= fadeStep;
        }
    }

    /**
     * mode 1 fades the world in from black (mode 0: no fade); speed 1 lightens it 16 a frame,
     * 16 frames in all.
     */
    public static void setMode(int mode, int speed) {
        fade = mode == 1 ? 255 : 0;
        fadeStep = speed * 16;
    }

    public static int[] getFlags() {
        return flags;
    }

    /**
     * A screen starts clean: no windows, switches off, HUD shown, normal speed. A fade started by
     * setMode goes on.
     */
    public static void reset() {
        release();
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
        hudMode = 3;
        slowMotion = false;
    }

    /**
     * Frees every window (the loading screen drops them with the old map).
     */
    public static void release() {
        windows = new int[8][];
        windowOpen = false;
    }

    /**
     * 3 shows the HUD and soft keys; 0 (a region script) covers them with black bars.
     */
    public static void setHudMode(int mode) {
        hudMode = mode;
    }

    /**
     * Behind the actors: map 2's overcast sky dims the tiles under its rain.
     */
    public static void paintBackground(Graphics g) {
        if (MainCanvas.currentMap == 2) {
            g.setClip(0, 0, 176, 208);
            ImageUtil.fillAlpha(g, 0, 0, 176, 208, 0x50000020);
        }
    }

    /**
     * Map 2's rain: 24 slanted streaks spread over the screen, falling 9 px and drifting 3 px a
     * frame.
     */
    public static void paintWeather(Graphics g) {
        scrollX += 3;
        scrollY += 9;
        g.setClip(0, 0, 176, 208);
        g.setColor(0xA0B8FF);
        for (int i = 0; i < 24; i++) {
            int x = (i * 37 + scrollX) % 176;
            int y = (i * 53 + scrollY) % 208;
            g.drawLine(x, y, x - 3, y + 9);
        }
    }
}
