package unnamed;

import javax.microedition.lcdui.Image;

/** An image of equal frames side by side: frame i is the frameWidth x frameHeight box at x = i * frameWidth. */
public class SpriteSheet {
    public String name;
    /** Null after release until AnimationLoader.refresh reads it again. */
    public Image image;
    public int frameWidth;
    public int frameHeight;

    public SpriteSheet(String name, int frameWidth, int frameHeight) {
        this.name = name;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void release() {
        image = null;
    }
}
