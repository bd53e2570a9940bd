/*
 * Declares drawing onto an LCDUI Graphics context for a given Canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public interface Renderable
{
    public void render(Graphics graphics, Canvas canvas);
}
