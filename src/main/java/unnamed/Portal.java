package unnamed;

public class Portal extends Actor {
    public static int target;
    public static int maxReached;
    public static boolean[] visited = new boolean[9];
    public static boolean triggered;
    public static int[] destinations = new int[18];
    public static boolean hintShown;
    public static boolean hudHidden;
}
