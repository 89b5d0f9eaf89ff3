import java.io.IOException;

class GenScript {
    static void run() throws IOException {
    }
}
