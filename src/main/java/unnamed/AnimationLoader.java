package unnamed;

public class AnimationLoader {
    public static int[] getUsage(int mapId) { return new int[0]; }

    public static int[] getRequired(int mapId) { return new int[0]; }

    public static void load(String path, int[] ids, Animation[] animations, SpriteSheet[] sprites) { }

    public static void release(int[] ids, Animation[] animations, SpriteSheet[] sprites) { }

    public static void refresh(SpriteSheet[] sprites) { }
}
