import java.io.IOException;

class GenWorld {
    static void run() throws IOException {
    }
}
