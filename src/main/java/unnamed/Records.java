package unnamed;

/**
 * Exploration counts of the current game, shown on the status screen; GridBoard.revealCell adds
 * to them on maps 2..11.
 */
public class Records {
    public static int visitedRooms;
    public static int secretRooms;

    public static void reset() {
        visitedRooms = 0;
        secretRooms = 0;
    }

    public static void addVisitedRoom() {
        visitedRooms++;
    }

    public static void addSecretRoom() {
        secretRooms++;
    }
}
