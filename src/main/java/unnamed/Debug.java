package unnamed;

/**
 * Development switches and checks: logKeys prints key events, verbose the active-actor count.
 */
public class Debug {
    public static boolean logKeys;
    public static boolean verbose;
    public static int activeActors;

    // A broken invariant stops the game at once, where it happened.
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
        if (verbose) {
            log(" ++ _active_actors_count " + activeActors);
        }
    }
}
