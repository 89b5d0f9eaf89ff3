package unnamed;

public class MapLoader {
    public static Object cache;

    public static MapLoader getInstance() { return new MapLoader(); }

    public void load(int mapId, String path) { }
}
