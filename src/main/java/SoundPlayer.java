import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one sound at a time from the resources: 0 the music, 1 a hit, 2 a miss. A new sound stops
 * the one before. Where the machine has no audio device, the failure is printed and play goes on.
 */
final class SoundPlayer {

    private static final String[] FILES = {"/music.wav", "/hit.wav", "/miss.wav"};
    private Player player;
    /**
     * The sound last asked for and its loop count, whether or not the device could play it.
     */
    int sound = -1;
    int loops;

    void play(int id) {
        play(id, 1);
    }

    /**
     * A loop count of -1 repeats the sound until another one is played.
     */
    void play(int id, int loopCount) {
        sound = id;
        loops = loopCount;
        try {
            if (player != null) {
                player.close();
                player = null;
            }
            InputStream in = getClass().getResourceAsStream(FILES[id]);
            player = Manager.createPlayer(in, "audio/x-wav");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception ex) {
            System.out.println("Error in playing sound " + id + " " + ex);
        }
    }
}
