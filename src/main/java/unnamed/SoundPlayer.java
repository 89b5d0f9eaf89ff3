package unnamed;

import javax.microedition.media.Manager;

public class SoundPlayer {
    public static boolean enabled;
    private static javax.microedition.media.Player player;

    // Plays the bundled sound id (/bin/soundN.mid) in a loop until stop. A phone or emulator without
    // a MIDI device throws here, and the game then simply stays silent.
    public static void play(int id) {
        stop();
        try {
            player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/bin/sound" + id + ".mid"),
                    "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
