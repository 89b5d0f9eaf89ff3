package unnamed;

/**
 * Runs once at start, before the game thread: measures every font once, so the phone builds
 * their glyph metrics now and not while the first screens time their frames.
 */
public class Preloader {
    public static void load() {
        Style.normalFont.stringWidth("\u1ea0");
        Style.boldFont.stringWidth("\u1ea0");
        Style.largeFont.stringWidth("\u1ea0");
    }
}
