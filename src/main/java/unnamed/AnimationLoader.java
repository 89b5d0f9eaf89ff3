package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads the animations a map needs from animation.bin: sheet, animation and map counts; per map
 * the ids of its animations; per sheet its name and frame size; per animation its sheet and
 * (frame, ticks) pairs. Sheet images are read by refresh.
 */
public class AnimationLoader {
    /** The animations map mapId uses that the current map does not: loader step 1 frees them. */
    public static int[] getUsage(int mapId) {
        int[] ids = getRequired(mapId);
        int[] keep = getRequired(MainCanvas.currentMap);
        int n = 0;
        for (int i = 0; i < ids.length; i++) {
            boolean kept = false;
            for (int j = 0; j < keep.length; j++) {
                kept |= keep[j] == ids[i];
            }
            if (!kept) {
                ids[n++] = ids[i];
            }
        }
        int[] unused = new int[n];
        System.arraycopy(ids, 0, unused, 0, n);
        return unused;
    }

    public static int[] getRequired(int mapId) {
        try {
            DataInputStream in = GameData.open("/bin/animation.bin");
            in.skipBytes(6);
            for (int m = 0; m < mapId; m++) {
                in.skipBytes(in.readShort() * 2);
            }
            int[] ids = new int[in.readShort()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readShort();
            }
            in.close();
            return ids;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Makes the listed animations that are not loaded yet, and the sheets they draw from. */
    public static void load(String path, int[] ids, Animation[] animations, SpriteSheet[] sprites) {
        try {
            DataInputStream in = GameData.open(path);
            int sheetCount = in.readShort();
            int count = in.readShort();
            int maps = in.readShort();
            for (int m = 0; m < maps; m++) {
                in.skipBytes(in.readShort() * 2);
            }
            String[] names = new String[sheetCount];
            int[] sizes = new int[sheetCount * 2];
            for (int s = 0; s < sheetCount; s++) {
                names[s] = in.readUTF();
                sizes[s * 2] = in.readShort();
                sizes[s * 2 + 1] = in.readShort();
            }
            boolean[] wanted = new boolean[count];
            for (int i = 0; i < ids.length; i++) {
                wanted[ids[i]] = true;
            }
            for (int a = 0; a < count; a++) {
                int s = in.readShort();
                byte[] frames = new byte[in.readByte()];
                byte[] ticks = new byte[frames.length];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = in.readByte();
                    ticks[i] = in.readByte();
                }
                if (wanted[a] && animations[a] == null) {
                    if (sprites[s] == null) {
                        sprites[s] = new SpriteSheet(names[s], sizes[s * 2], sizes[s * 2 + 1]);
                    }
                    animations[a] = new Animation(s, sprites[s], frames, ticks);
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Frees the listed animations, then every sheet no loaded animation draws from any more. */
    public static void release(int[] ids, Animation[] animations, SpriteSheet[] sprites) {
        for (int i = 0; i < ids.length; i++) {
            if (animations[ids[i]] != null) {
                animations[ids[i]].release();
                animations[ids[i]] = null;
            }
        }
        for (int s = 0; s < sprites.length; s++) {
            boolean used = false;
            for (int a = 0; a < animations.length; a++) {
                used |= animations[a] != null && animations[a].sheetId == s;
            }
            if (sprites[s] != null && !used) {
                sprites[s].release();
                sprites[s] = null;
            }
        }
    }

    /** Reads the image of every loaded sheet that has none (new, or released since). */
    public static void refresh(SpriteSheet[] sprites) {
        for (int s = 0; s < sprites.length; s++) {
            if (sprites[s] != null && sprites[s].image == null) {
                sprites[s].image = ImageUtil.loadImage(sprites[s].name);
            }
        }
    }
}
