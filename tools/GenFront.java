import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The front screens' data: /bin/help_about.bin and the placeholder images of the logo, sound
 * prompt, main menu, link list and pause screens.
 */
class GenFront {
    // Help (one entry, '\n' breaks lines; the help screen pages it 7 lines at a time).
    static final String HELP = "\u0110I\u1ec0U KHI\u1ec2N\n"
            + "Ph\u00edm m\u0169i t\u00ean ho\u1eb7c 2, 4, 6, 8: di chuy\u1ec3n.\n"
            + "2 (l\u00ean): nh\u1ea3y; nh\u1ea5n l\u1ea7n n\u1eefa khi \u0111ang nh\u1ea3y \u0111\u1ec3 nh\u1ea3y k\u00e9p.\n"
            + "5 (ph\u00edm gi\u1eefa): t\u1ea5n c\u00f4ng, n\u00f3i chuy\u1ec7n, ch\u1ecdn.\n"
            + "Gi\u1eef 9: t\u1ee5 l\u1ef1c, h\u1ed3i s\u1ee9c l\u1ef1c; \u0111\u1ee7 l\u1ef1c th\u00ec ph\u00e1t Ma ph\u00e1p.\n"
            + "0: xem b\u1ea3n \u0111\u1ed3.\n"
            + "Ph\u00edm m\u1ec1m tr\u00e1i: menu t\u1ea1m d\u1eebng.\n"
            + "Ph\u00edm m\u1ec1m ph\u1ea3i: tr\u1ea1ng th\u00e1i nh\u00e2n v\u1eadt.\n"
            + "\n"
            + "M\u1eb8O\n"
            + "Kh\u1ea3m b\u1ea3o th\u1ea1ch v\u00e0o V\u0169 kh\u00ed \u0111\u1ec3 t\u0103ng s\u1ee9c c\u00f4ng ph\u00e1.\n"
            + "T\u00ecm \u0111i\u1ec3m l\u01b0u tr\u1eef \u0111\u1ec3 l\u01b0u tr\u00f2 ch\u01a1i, \u0111i\u1ec3m chuy\u1ec3n d\u1ecbch \u0111\u1ec3 \u0111i t\u1edbi c\u00e1c v\u00f9ng \u0111\u00e3 \u0111\u1ebfn.";
    static final String ABOUT = "Game h\u00e0nh \u0111\u1ed9ng phi\u00eau l\u01b0u cho \u0111i\u1ec7n tho\u1ea1i 176x208 (MIDP 2.0).\n"
            + "Phi\u00ean b\u1ea3n 1.0\n"
            + "\n"
            + "M\u00e3 T\u01b0 Nh\u0129 l\u00ean \u0111\u01b0\u1eddng ch\u1eb7n b\u01b0\u1edbc L\u1ed9 T\u00e2y Ph\u00e1p, Luy\u1ec7n Ng\u1ee5c Chi Ch\u1ee7, k\u1ebb \u0111em tai h\u1ecda c\u1ee7a Luy\u1ec7n ng\u1ee5c r\u1ea3i kh\u1eafp nh\u00e2n gian.\n"
            + "\n"
            + "H\u00ecnh \u1ea3nh trong b\u1ea3n n\u00e0y l\u00e0 h\u00ecnh gi\u1eef ch\u1ed7 m\u1ed9t m\u00e0u.\n"
            + "C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 ch\u01a1i!";

    static void run() throws IOException {
        // MainCanvas.loadTextResources: int count + readUTF strings for help, then for about.
        DataOutputStream out = Generate.bin("help_about.bin");
        out.writeInt(1);
        out.writeUTF(HELP);
        out.writeInt(1);
        out.writeUTF(ABOUT);
        out.close();

        Generate.image("logo_1", 120, 60, 0xC03030);
        Generate.image("logo_2", 120, 60, 0x30A040);
        Generate.image("logo_3", 120, 60, 0x3050C0);
        Generate.image("fengmian", 176, 208, 0x402060);
        Generate.image("ifm", 120, 60, 0x306080);
        Generate.image("Yes", 32, 16, 0x20A020);
        Generate.image("no", 32, 16, 0xA02020);
        // The top-left corner of the link list's panel; MainCanvas turns it for the other three.
        Generate.image("border", 10, 10, 0xE0B040);
        Generate.image("001", 16, 16, 0x808000);
        Generate.image("002", 16, 16, 0x008080);
        Generate.image("003", 16, 16, 0x800080);
        Generate.image("ui", 176, 20, 0x404040);
        Generate.image("pause", 100, 50, 0x606060);
    }
}
