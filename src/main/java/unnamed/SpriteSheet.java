package unnamed;

public class SpriteSheet {
    public void release() { }
}
