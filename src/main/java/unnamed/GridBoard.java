/*
 * Keeps a map of rooms for each level as flag words and draws it as a map screen over the game
 * world. loadLevel copies a level's flags from levelData into a grids slot, building it only once,
 * and selects that level. revealCell, revealAll and drawScreen then act on grids[currentIndex]
 * using the rowCount and columnCount that loadLevel set, so loadLevel must run first. revealCell
 * turns an unentered room into an entered one and updates Records. drawScreen paints the world,
 * dims it, draws each known room with a colored fill and walls, adds a pulsing marker at the
 * player's room and a color legend, and handleInput leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GridBoard {
    /**
     * One cell array per level index, built on first use by loadLevel from levelData; flags
     * written by revealCell stay here while the class is loaded, so a level that is loaded again
     * keeps its revealed rooms.
     */
    public static int[][] grids = new int[20][];
    /**
     * Dimensions of the selected level, set by every loadLevel call; cell (x, y) lives at y *
     * columnCount + x.
     */
    private static int rowCount;
    private static int columnCount;
    /**
     * Index into grids of the level that the reveal and draw calls act on.
     */
    private static int currentIndex = 0;

    // Each entry: row count, column count, then one flag word per cell
    public static int[][] levelData = new int[][]{
        {1, 3, 520, 776, 264},
        {4, 1, 136, 200, 200, 72},
        {2, 9, 8216, 12300, 4616, 8456, 4616, 8456, 4120, 0, 0, 8216, 4616, 776, 8456, 4120, 0, 0, 0, 0},
        {
            3, 17, 0, 0, 0, 522, 8456, 4232, 0, 522,
            8456, 4616, 8456, 4616, 8456, 12424, 4616, 8456, 4120, 8216,
            4616, 8456, 4616, 8456, 12360, 4744, 392, 0, 0, 0,
            648, 8584, 4168, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 584, 8520, 4616, 776, 8456, 4680, 8520, 4108,
            0, 0, 0
        },
        {
            3, 17, 0, 0, 0, 0, 0, 8328, 4616, 4616,
            4616, 8456, 4616, 8456, 12424, 4616, 8456, 4616, 266, 8216,
            4616, 8456, 4616, 8456, 12488, 4616, 264, 0, 8328, 4616,
            8456, 12360, 4108, 0, 0, 0, 0, 0, 0, 522,
            8456, 12360, 4104, 0, 0, 8264, 4616, 8456, 4616, 8456,
            4648, 8488, 4120
        },
        {
            3, 17, 0, 680, 424, 8328, 4616, 776, 8456, 4616,
            776, 776, 8456, 4616, 776, 8456, 4744, 8584, 4106, 8216,
            4712, 8552, 12360, 4108, 648, 8584, 4616, 8456, 4616, 8456,
            4744, 392, 0, 584, 8520, 4232, 8216, 4616, 8456, 4616,
            8456, 4680, 8520, 4616, 8456, 4616, 266, 584, 8520, 4616,
            776, 8456, 4168
        },
        {
            4, 16, 0, 0, 0, 0, 0, 8328, 4616, 8456,
            4616, 266, 520, 8456, 12424, 4616, 264, 0, 8328, 4616,
            8456, 4616, 8456, 12488, 4616, 8456, 4744, 8584, 4616, 8456,
            12360, 4616, 8456, 280, 8264, 4744, 392, 520, 8456, 4168,
            648, 392, 584, 328, 648, 8584, 4616, 8456, 4120, 0,
            8202, 4680, 8520, 4616, 776, 8456, 4680, 8520, 4616, 8456,
            4680, 8520, 4108, 0, 0, 0
        },
        {
            4, 17, 0, 0, 0, 648, 8584, 4616, 8456, 4232,
            0, 0, 520, 8456, 4616, 8456, 4744, 8584, 4120, 0,
            0, 0, 584, 8520, 4744, 392, 8264, 4616, 8456, 4744,
            8584, 4616, 264, 584, 8520, 4232, 8216, 4648, 8488, 4616,
            8456, 4680, 8520, 4108, 0, 8328, 4680, 328, 0, 0,
            648, 8584, 4168, 0, 0, 0, 0, 522, 8456, 4616,
            776, 8456, 12360, 4616, 8456, 4616, 8456, 4680, 8520, 4106
        },
        {
            4, 17, 648, 8584, 4616, 776, 8456, 4616, 776, 8456,
            4744, 8584, 4616, 776, 8456, 4616, 776, 8456, 4120, 584,
            8520, 4232, 0, 0, 0, 0, 0, 584, 8520, 4616,
            8456, 4616, 8456, 4106, 0, 0, 648, 8584, 12360, 4616,
            776, 8456, 4106, 8204, 4744, 8584, 4616, 8456, 4616, 8458,
            680, 424, 0, 584, 8520, 4616, 776, 8456, 4616, 776,
            8456, 4680, 8520, 4616, 8456, 4616, 8456, 4712, 8552, 4120
        },
        {
            4, 17, 522, 8456, 4616, 8456, 12424, 4616, 776, 8456,
            4616, 266, 0, 0, 0, 0, 0, 0, 0, 522,
            8456, 4616, 8456, 12360, 4232, 8328, 4616, 776, 8456, 4616,
            776, 8456, 4744, 392, 0, 0, 8216, 4616, 8456, 4616,
            8456, 12360, 4168, 0, 8204, 4744, 8584, 4744, 392, 584,
            8520, 4744, 392, 8216, 4616, 8456, 4616, 776, 8456, 4616,
            776, 8456, 4680, 328, 584, 8520, 4616, 8456, 4680, 328
        },
        {
            4, 17, 648, 8584, 4616, 776, 8456, 4616, 776, 8456,
            4744, 8584, 4616, 776, 8456, 4616, 8456, 4106, 0, 584,
            8520, 4232, 0, 0, 0, 0, 8204, 4680, 8520, 4616,
            8456, 4616, 8456, 4648, 8488, 4120, 648, 8584, 12360, 4616,
            8456, 4106, 520, 8456, 4744, 8584, 4616, 8456, 4616, 8456,
            4744, 392, 0, 584, 8520, 4616, 776, 8456, 4616, 776,
            8456, 4680, 328, 522, 8456, 4616, 8456, 4680, 8520, 4120
        },
        {
            4, 16, 0, 0, 0, 0, 0, 8328, 4616, 8456,
            4616, 266, 0, 8204, 4232, 680, 424, 0, 8328, 4616,
            8456, 4616, 8456, 12360, 4616, 8456, 4744, 8584, 4616, 8456,
            12360, 4712, 8552, 4120, 8264, 4744, 392, 0, 0, 0,
            648, 392, 584, 328, 648, 8584, 4616, 8456, 4106, 0,
            8202, 4680, 8520, 4616, 776, 8456, 4680, 8520, 4616, 8456,
            4680, 8520, 4616, 776, 8456, 4120
        },
        {
            2, 14, 520, 8456, 4616, 776, 8456, 4616, 8456, 4616,
            776, 8456, 4616, 8456, 4744, 392, 0, 0, 0, 0,
            520, 8456, 4616, 8456, 4616, 8456, 4616, 8456, 4680, 328
        },
        {1, 3, 520, 776, 264},
    };

    /**
     * Top-left of the room grid in screen pixels; drawScreen recomputes originX to center the
     * grid, while originY stays fixed and also places the background panel.
     */
    public static int originX = 50;
    public static int originY = 30;
    /**
     * Length of each wall segment beside a doorway; with the 9-pixel wall span, a value of 4
     * leaves a one-pixel gap.
     */
    public static int lineWidth = 4;
    /**
     * Current radius of the position marker; drawPulse advances it by one on every call and keeps
     * it between 2 and 11.
     */
    private static int pulseRadius = 2;

    /**
     * A slot that is already built only restores the selection and dimensions, which leaves its
     * revealed flags intact. An index outside either array throws ArrayIndexOutOfBoundsException.
     */
    public static void loadLevel(int levelIndex) {
        if(grids[levelIndex] != null) {
            rowCount = levelData[levelIndex][0];
            columnCount = levelData[levelIndex][1];
            currentIndex = levelIndex;
            return;
        }

        currentIndex = levelIndex;

        rowCount = levelData[levelIndex][0];
        columnCount = levelData[levelIndex][1];
        grids[levelIndex] = new int[rowCount * columnCount];

        // Header words 0 and 1 are skipped, so data index i lands in cell i - 2; an entry of {1,
        // 3, a, b, c} yields the three cells a, b and c.
        for(int i = 2; i < levelData[levelIndex].length; i++) {
            grids[levelIndex][i - 2] = levelData[levelIndex][i];
        }
    }
    /**
     * Works only on the selected grid, with x as the column and y as the row.
     */
    public static void revealCell(int x, int y) {
        // 0x0008 marks a room not yet entered, 0x0001 an entered one
        if((grids[currentIndex][y * columnCount + x] & 0x0008) != 0) {
            // Clearing 0x0008 means the counting below runs at most once per room, because a
            // second call fails the test above.
            grids[currentIndex][y * columnCount + x] &= ~0x0008;
            grids[currentIndex][y * columnCount + x] |= 0x0001;

            // Records counts rooms only while MainCanvas.currentMap is 2 through 11; outside that
            // range the room is still marked as entered.
            if (MainCanvas.currentMap >= 2 && MainCanvas.currentMap <= 11) {
                Records.addVisitedRoom();
                if ((grids[currentIndex][y * columnCount + x] & 0x0002) != 0) {
                    Records.addSecretRoom();
                }
            }
        }
    }
    /**
     * Passes the column as x and the row as y, which matches the y * columnCount + x index in
     * revealCell; rooms already entered are left unchanged.
     */
    public static void revealAll() {
        for(int i = 0; i < rowCount; i++) {
            for(int j = 0; j < columnCount; j++) {
                revealCell(j, i);
            }
        }
    }
    /**
     * Key code 8192 or 16 leaves the map. When StatusMenu.pendingReturn is set, it switches to
     * screen 20, reopens the status menu at 0 and clears the flag, so the next exit goes to screen
     * 4.
     */
    public static void handleInput() {
        if (Input.isPressed(8192) || Input.isPressed(16)) {
            if (StatusMenu.pendingReturn) {
                MainCanvas.switchScreen(20);
                StatusMenu.open(0);
                StatusMenu.pendingReturn = false;
            } else {
                MainCanvas.switchScreen(4);
            }
        }
    }

    private static void drawPulse(Graphics g) {
        // Room the position lies in, rooms being 240x320 world pixels
        int relX = (MainCanvas.player.posX >> 8) / 240;
        int relY = (MainCanvas.player.posY >> 8) / 320;

        // Uses the same 7-pixel step as the room grid in drawScreen; for example, a posX of 600 <<
        // 8 gives relX 2, so centerX starts at originX + 14.
        int centerX = originX + 7 * relX;
        int centerY = originY + 7 * relY;


        // Adds 2 (minus 1 plus half of 6), which moves the point toward the middle of the room's
        // square.
        centerX = centerX - 1 + (6 / 2);
        centerY = centerY - 1 + (6 / 2);

        // drawArc takes a bounding box, so its top-left corner is the center minus the radius and
        // its size is twice the radius.
        int drawX = centerX - pulseRadius;
        int drawY = centerY - pulseRadius;

        g.setColor(0xffffff);
        g.drawArc(drawX, drawY, pulseRadius * 2, pulseRadius * 2, 0, 360);
        pulseRadius++;

        // Wraps after 11, so the circle grows from radius 2 to 11 over eleven frames and then
        // restarts.
        if (pulseRadius >= 12) {
            pulseRadius = 2;
        }
    }

    /**
     * Draws over the world render: it clips to the full 176x208 screen, dims it with a half-alpha
     * black fill, then draws a panel that starts 20 pixels above originY.
     */
    public static void drawScreen(Graphics g) {
        MainCanvas.drawWorld(g);
        g.setClip(0, 0, 176, 208);
        ImageUtil.fillAlpha(g, 0, 0, 176, 208, 0x80000000);
        PanelRenderer.fillPanel(g, 15, originY - 20, 146, 208 - (originY - 20) - 30, 0x80000000, 0);
        // Centers the grid using a 6-pixel pitch for each column plus one; for 17 columns this
        // gives (176 - 108) / 2 = 34.
        originX = (176 - (columnCount + 1) * 6) / 2;

        for(int i = 0; i < rowCount; i++) {
            for(int j = 0; j < columnCount; j++) {
                int relX = originX + 7 * j;
                int relY = originY + 7 * i;
                int cell = grids[currentIndex][i * columnCount + j];

                // Only the first matching flag sets the fill, so an unentered room shows gray
                // whatever else is set; a cell with none of these six bits is skipped entirely,
                // walls included.
                if((cell & 0x0008) != 0) {
                    g.setColor(0x808080);
                }else if((cell & 0x0004) != 0) {
                    g.setColor(0xff0000);
                } else if((cell & 0x0002) != 0) {
                    g.setColor(0x00ffff);
                } else if((cell & 0x0010) != 0) {
                    g.setColor(0xffff00);
                } else if((cell & 0x0020) != 0) {
                    g.setColor(0xff00ff);
                } else if((cell & 0x0001) != 0) {
                    g.setColor(0x8000FF);
                } else {
                    continue;
                }

                // The 8x8 fill starts one pixel up and left of relX, relY, and the walls below sit
                // on its edges.
                g.fillRect(relX - 1, relY - 1, 8, 8);
                g.setColor(0xffffff);

                // Draw borders
                if((cell & 0x0040) == 0) {
                    // Bits 0x0040, 0x0080, 0x0100 and 0x0200 remove the top, bottom, left and
                    // right wall; when a wall is drawn, 0x0400, 0x0800, 0x1000 and 0x2000 split it
                    // into two segments. For example, a cell word of 0x0208 is gray and has no
                    // right wall.
                    if((cell & 0x0400) != 0) { // doorway in top wall
                        g.fillRect(relX - 2, relY - 2, lineWidth, 2); // Left part
                        // The right segment spans relX + 3 to relX + 6 and the left one spans relX
                        // - 2 to relX + 1, which leaves relX + 2 open as the doorway.
                        g.fillRect(relX + 6 - lineWidth + 1, relY - 2, lineWidth, 2); // Right part
                    } else {
                        // The full wall covers relX - 2 through relX + 6, which overlaps the walls
                        // of neighboring cells because cells are 7 pixels apart.
                        g.fillRect(relX - 2, relY - 2, 9, 2);
                    }
                }
                if((cell & 0x0080) == 0) {
                    if((cell & 0x0800) != 0) { // doorway in bottom wall
                        // The bottom wall sits at relY + 5 and relY + 6, the last two rows of the
                        // 8x8 fill.
                        g.fillRect(relX - 2, relY + 6 - 1, lineWidth, 2); // Left part
                        g.fillRect(relX + 6 - lineWidth + 1, relY + 6 - 1, lineWidth, 2); // Right part
                    } else {
                        g.fillRect(relX - 2, relY + 6 - 1, 9, 2);
                    }
                }
                if((cell & 0x0100) == 0) {
                    if((cell & 0x1000) != 0) { // doorway in left wall
                        g.fillRect(relX - 2, relY - 2, 2, lineWidth); // Top part
                        g.fillRect(relX - 2, relY + 6 - lineWidth + 1, 2, lineWidth); // Bottom part
                    } else {
                        g.fillRect(relX - 2, relY - 2, 2, 9); // Full left border
                    }
                }
                if((cell & 0x0200) == 0) {
                    if((cell & 0x2000) != 0) { // doorway in right wall
                        // The right wall sits at relX + 5 and relX + 6, the last two columns of
                        // the 8x8 fill.
                        g.fillRect(relX + 6 - 1, relY - 2, 2, lineWidth); // Top part
                        g.fillRect(relX + 6 - 1, relY + 6 - lineWidth + 1, 2, lineWidth); // Bottom part
                    } else {
                        g.fillRect(relX + 6 - 1, relY - 2, 2, 9); // Full right border
                    }
                }
            }
        }

        // Drawn after the grid so the marker lies on top of the room squares.
        drawPulse(g);

        // One clip rectangle shared by every legend label; the offsets passed to drawScrollString
        // follow each swatch's position.
        short[] clip = new short[] {0, 0, 52, 25};

        // Legend swatches reuse the fill colors of the grid loop, laid out in two columns at x 15
        // and 88 and three rows at 60, 90 and 120 pixels above the bottom.
        g.setColor(0x00FFFF);
        g.fillRect(15, 208 - 60, 16, 16);
        TextRenderer.drawScrollString(g, "M\u1eadt th\u1ea5t", 0, 0xFFFFFF, 0, clip, -32, -148);


        g.setColor(0xFF00FF);
        g.fillRect(88, 208 - 60, 16, 16);
        TextRenderer.drawScrollString(g, "\u0110\u1ea7u m\u1ee5c", 0, 0xFFFFFF, 0, clip, -108, -148);

        g.setColor(0xFF0000);
        g.fillRect(15, 208 - 90, 16, 16);
        TextRenderer.drawScrollString(g, "\u0110i\u1ec3m l\u01b0u tr\u1eef", 0, 0xFFFFFF, 0, clip, -32, -118);

        g.setColor(0xFFFF00);
        g.fillRect(88, 208 - 90, 16, 16);
        TextRenderer.drawScrollString(g, "\u0110i\u1ec3m chuy\u1ec3n d\u1ecbch", 0, 0xFFFFFF, 0, clip, -108, -118);

        g.setColor(0x808080);
        g.fillRect(15, 208 - 120, 16, 16);
        TextRenderer.drawScrollString(g, "Ch\u01b0a v\u00e0o", 0, 0xFFFFFF, 0, clip, -32, -88);

        g.setColor(0x8000FF);
        g.fillRect(88, 208 - 120, 16, 16);
        TextRenderer.drawScrollString(g, "\u0110\u00e3 v\u00e0o", 0, 0xFFFFFF, 0, clip, -108, -88);

        // Anchored to the bottom-right corner of the 176x208 screen.
        g.drawString("Quay l\u1ea1i", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
