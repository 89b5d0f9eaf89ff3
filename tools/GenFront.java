import java.io.IOException;

class GenFront {
    static void run() throws IOException {
    }
}
