package unnamed;

/**
 * The game's settings as MainCanvas.config; nothing reads a setting yet, so it holds none.
 */
public class Config {
}
