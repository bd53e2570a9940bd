import javax.microedition.lcdui.Display;

/**
 * Handles vibration
 */
class VibrationHelper
{
    /**
     * Vibrate device
     * @param duration Duration in milliseconds (0 = stop)
     */
    public static void vibrate(int duration)
    {
        // The boolean from Display.vibrate is discarded, so a failure goes unreported.
        Display.getDisplay(FW.fw).vibrate(duration);
    }
}
