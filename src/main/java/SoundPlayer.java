import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Handles audio playback from resources
 */

public class SoundPlayer
{
    /**
     * A single player is shared, so loading a new file replaces the current one.
     */
    private static Player audioPlayer = null;

    /**
     * Load audio resource
     * @param filename Audio resource name
     * @param format Content type string
     * @return -1 on success, 0 on error
     */
    public static int playFile(String filename, String format)
    {
        try
        {
            /* Close existing player */
            if (audioPlayer != null)
            {
                // Frees the previous player's resources before a new one is created.
                audioPlayer.close();
            }

            /* Create player from resource */
            audioPlayer = Manager.createPlayer(((Object) FW.fw).getClass().getResourceAsStream(filename), format);
            // Realizing and prefetching here moves the loading cost out of start().
            audioPlayer.realize();
            audioPlayer.prefetch();
            
            // In this class -1 means success and 0 means failure.
            return -1;
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * Start playback
     * @return -1 on success, 0 on error
     */
    public static int start()
    {
        try
        {
            if (audioPlayer == null)
            {
                /* No player initialized */
                return 0;
            }

            /* Play */
            audioPlayer.start();
            return -1;
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * Stop playback
     */
    public static void stop()
    {
        try
        {
            if (audioPlayer != null)
            {
                audioPlayer.stop();
            }
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Set loop count
     * @param loops Number of loops
     * @return -1 on success, 0 on error
     */
    public static int setLoopCount(int loops)
    {
        try
        {
            if (audioPlayer != null)
            {
                /* If the player is in the STARTED state, we can't set
                 * the loopcount.
                 */
                if (audioPlayer.getState() == Player.STARTED)
                {
                    /* Failure */
                    return 0;
                }
                else
                {
                    /* Set the loop count */
                    audioPlayer.setLoopCount(loops);
                    return -1;
                }
            }
            else
            {
                /* Player is not initialized */
                return 0;
            }
        }
        catch (Exception ex)
        {
            return 0;
        }
    }
}
