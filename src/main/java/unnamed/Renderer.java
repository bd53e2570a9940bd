/*
 * Adds render and delta-based update methods to Lifecycle's show, hide and child hooks.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public interface Renderer extends Lifecycle
{
    public void render(Graphics graphics, Canvas canvas);
    public void update(float delta);
}
