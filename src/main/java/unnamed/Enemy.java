package unnamed;

public class Enemy extends Actor {
    public static boolean bossEnabled = true;
    public static boolean frozen;
}
