package unnamed;

public class Records {
    public static void reset() { }

    public static void addVisitedRoom() { }

    public static void addSecretRoom() { }
}
