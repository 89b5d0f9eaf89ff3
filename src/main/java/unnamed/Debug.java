package unnamed;

public class Debug {
    public static boolean logKeys;
    public static boolean verbose;
    public static int activeActors;

    public static void check(boolean cond, String message) {
        if (!cond) {
            throw new IllegalStateException(message);
        }
    }

    public static void log(String s) {
        System.out.println(s);
    }

    public static void onActorActivated() {
        activeActors++;
    }
}
