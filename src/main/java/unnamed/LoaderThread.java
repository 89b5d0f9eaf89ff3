package unnamed;

/** Runs the loading screen's map load beside the frame loop, one step a call, up to step 100. */
public class LoaderThread extends Thread {
    public void run() {
        while (MainCanvas.loadNextStep() < 100) {
            Thread.yield();
        }
    }
}
