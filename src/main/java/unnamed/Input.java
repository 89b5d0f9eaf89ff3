package unnamed;

/**
 * Key state in action bits: 1 up, 2 down, 4 left, 8 right, 16 map, 32 charge (key 9, read by the
 * player only), 4096 left soft, 8192 right soft, 16384 fire. keys holds the bits held now;
 * isPressed answers for the bits pressed since the previous frame.
 */
public class Input {
    public static int keys;
    // Bits pressed since the last update, and the held bits as last seen. Key events arrive on
    // the host's event thread while update runs on the game thread, hence the synchronized
    // methods.
    private static int latched;
    private static int seen;
    private static int pressed;

    public static int mapKey(int code) {
        switch (code) {
            case -1:
            case '2':
                return 1;
            case -2:
            case '8':
                return 2;
            // handleTouch sends the positive codes 3..7 for -3..-7, so they map the same.
            case -3:
            case 3:
            case '4':
                return 4;
            case -4:
            case 4:
            case '6':
                return 8;
            case -5:
            case 5:
            case '5':
                return 16384;
            case -6:
            case 6:
                return 4096;
            case -7:
            case 7:
                return 8192;
            case '0':
                return 16;
            case '9':
                return 32;
            default:
                return 0;
        }
    }

    public static synchronized void setKeys(int newKeys) {
        // A press is remembered until the next update, so a key released before the frame still
        // counts once.
        latched |= newKeys & ~seen;
        seen = newKeys;
        keys = newKeys;
    }

    /**
     * Once a frame. Bits that code set straight into keys (dialog type 2) count as pressed too.
     */
    public static synchronized void update() {
        latched |= keys & ~seen;
        seen = keys;
        pressed = latched;
        latched = 0;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean anyKeyPressed() {
        return pressed != 0;
    }

    /**
     * Hides this frame's presses and the held keys from the rest of the frame; a press that
     * arrived after this frame's update still counts at the next one.
     */
    public static synchronized void consume() {
        keys = 0;
        seen = 0;
        pressed = 0;
    }

    /** consume, and the press that arrived after this frame's update is forgotten too. */
    public static synchronized void clear() {
        consume();
        latched = 0;
    }
}
