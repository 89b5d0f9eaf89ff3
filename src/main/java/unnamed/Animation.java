package unnamed;

/** One action of an actor: frames of a sprite sheet, each shown for its own number of ticks. */
public class Animation {
    public int sheetId;
    /** Null once released; a player still holding the animation then draws nothing. */
    public SpriteSheet sheet;
    public byte[] frames;
    public byte[] ticks;
    /** Ticks of one pass through all frames. */
    public int length;

    public Animation(int sheetId, SpriteSheet sheet, byte[] frames, byte[] ticks) {
        this.sheetId = sheetId;
        this.sheet = sheet;
        this.frames = frames;
        this.ticks = ticks;
        for (int i = 0; i < ticks.length; i++) {
            length += ticks[i];
        }
    }

    public void release() {
        sheet = null;
    }
}
