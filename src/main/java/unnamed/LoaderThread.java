package unnamed;

public class LoaderThread extends Thread {
    public void run() {
        while (MainCanvas.nextLoadStep() <= 100) {
        }
    }
}
