import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes every data file and placeholder image the game reads into src/main/resources:
 * /bin/*.bin in the DataInputStream layout the readers expect, and /img/NAME.png placeholders of
 * one flat colour each. Run tools/generate.sh after changing any of the Gen* parts.
 */
public class Generate {
    static File root;

    public static void main(String[] args) throws IOException {
        root = new File(args.length > 0 ? args[0] : "src/main/resources");
        new File(root, "bin").mkdirs();
        new File(root, "img").mkdirs();
        GenFront.run();
        GenWorld.run();
        GenScript.run();
        GenStatus.run();
    }

    /** Opens /bin/NAME for writing. */
    static DataOutputStream bin(String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(root, "bin/" + name)));
    }

    /** A placeholder: a w x h image of one opaque colour, /img/NAME.png. */
    static void image(String name, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, 0xff000000 | rgb);
            }
        }
        ImageIO.write(img, "png", new File(root, "img/" + name + ".png"));
    }
}
