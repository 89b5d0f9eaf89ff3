/*
 * Holds the two labels for the sound setting, which the status menu reads.
 */
package unnamed;

public class SoundMenu {
    /**
     * Index 0 is shown while SoundPlayer.enabled is true, and index 1 otherwise.
     */
    public static String[] options = {"B\u1eadt", "T\u1eaft"};
}
