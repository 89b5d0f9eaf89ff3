import java.io.DataOutputStream;
import java.io.IOException;

/** The status menu's gem picture (StatusMenu.gemImage) and the bundled sound SoundPlayer.play(0) plays. */
public class GenStatus {
    static void run() throws IOException {
        Generate.image("ScrollGem", 12, 12, 0x33ccff);
        // A standard MIDI file, format 0, 96 ticks a quarter note: one track playing a C major scale
        // (eight quarter notes) on the default piano at the default 120 beats a minute.
        int[] notes = {60, 62, 64, 65, 67, 69, 71, 72};
        DataOutputStream out = Generate.bin("sound0.mid");
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(notes.length * 8 + 4);
        for (int i = 0; i < notes.length; i++) {
            // Delta 0, note on (velocity 100); delta 96, note off.
            out.write(new byte[] {0, (byte) 0x90, (byte) notes[i], 100, 96, (byte) 0x80, (byte) notes[i], 0});
        }
        // Delta 0, end of track.
        out.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
        out.close();
    }
}
