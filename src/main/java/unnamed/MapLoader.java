package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one map's tiles out of map.bin. Per map the file holds its width and height in tiles,
 * the length of its data, then run-length pairs (count, tile); tile 0 is empty, others solid.
 */
public class MapLoader {
    /** The whole of map.bin, read once and kept for the next map; releaseAnimations frees it. */
    public static byte[] cache;
    private static MapLoader instance;
    public int columns;
    public int rows;
    public byte[] tiles;

    public static MapLoader getInstance() {
        if (instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    public void load(int mapId, String path) {
        try {
            if (cache == null) {
                InputStream file = getClass().getResourceAsStream(path);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = file.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                file.close();
                cache = out.toByteArray();
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(cache));
            for (int m = 0; m < mapId; m++) {
                in.skipBytes(4);
                in.skipBytes(in.readInt());
            }
            columns = in.readShort();
            rows = in.readShort();
            in.readInt();
            tiles = new byte[columns * rows];
            for (int i = 0; i < tiles.length;) {
                int count = in.readUnsignedByte();
                byte tile = in.readByte();
                while (count-- > 0) {
                    tiles[i++] = tile;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
