/*
 * Saves a Graphics clip rectangle into one static ClipRect and reapplies it later; each save
 * overwrites the last, so save and restore pairs cannot nest.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ClipState {
    private static final ClipRect savedClip = new ClipRect(0, 0, 1, 1);

    public static void save(Graphics g) {
        savedClip.x = g.getClipX();
        savedClip.y = g.getClipY();
        savedClip.width = g.getClipWidth();
        savedClip.height = g.getClipHeight();
    }

    public static void restore(Graphics g) {
        g.setClip(savedClip.x, savedClip.y, savedClip.width, savedClip.height);
    }
}
