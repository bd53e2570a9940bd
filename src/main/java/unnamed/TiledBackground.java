/*
 * Tiles the canvas with GuiTextures.shadowImage at 32-pixel steps. The edge tiles may overrun the
 * canvas, and a GuiTextures must already be registered when this is constructed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Fills the canvas with a repeating tile using fixed 32x32 cells.
 */
public class TiledBackground {

    private GuiTextures tileSource;

    public TiledBackground() {
        tileSource = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
    }

    public void drawTiles(Graphics g, Canvas c) {
        int w = c.getWidth();
        int h = c.getHeight();

        for (int x = 0; x < w; x += 32) {
            for (int y = 0; y < h; y += 32) {
                g.drawImage(tileSource.shadowImage, x, y, 0);
            }
        }
    }
}
