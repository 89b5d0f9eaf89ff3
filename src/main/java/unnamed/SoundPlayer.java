package unnamed;

public class SoundPlayer {
    public static boolean enabled;

    public static void play(int id) { }

    public static void stop() { }
}
