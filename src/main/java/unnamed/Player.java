package unnamed;

public class Player extends Actor {
    public static boolean paymentPending;
    public static boolean showCharge;
    public static int charge;
    public int[] stats = new int[40];
    public int money;
    public int regenTimer;

    public void regenerate() { }

    public void startNewGame() { }

    public void copyFrom(Player other) { }

    public void handlePointer(int x, int y) { }
}
