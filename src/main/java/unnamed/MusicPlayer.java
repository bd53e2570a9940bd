/*
 * Each call opens the bundled MIDI resource and starts a new player on it. Any exception is
 * printed and the stream is closed. The Player is not kept, so nothing here can stop or replace it
 * later.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music player.
 */
public class MusicPlayer {

    /**
     * Play Music.
     */
    public void play() {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/rescraft.mid");

            Player midiPlayer = Manager.createPlayer(in, "audio/midi");
            midiPlayer.start();

            in.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (Exception closeEx) {
                }
            }
        }
    }
}
