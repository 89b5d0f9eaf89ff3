package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The start: the host loads this MIDlet, which creates the one MainCanvas and shows it.
 */
public class CMIDlet extends MIDlet {
    public static CMIDlet instance;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause; the canvas is made only once.
        if (MainCanvas.instance == null) {
            new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(MainCanvas.instance);
    }

    // The host's pause (a minimized window) pauses the game as losing the display does.
    protected void pauseApp() {
        MainCanvas.instance.hideNotify();
    }

    // Public because MainCanvas.exitGame ends the game through it.
    public void destroyApp(boolean unconditional) {
        MainCanvas.running = false;
        notifyDestroyed();
    }
}
