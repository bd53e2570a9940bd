/*
 * Draws a title image centred in the given width, with the label text centred beneath it. The
 * large title image and a torch animation on each side are used only when the canvas is more than
 * 32 px wider than that image; otherwise the small image is used without torches. Sizes come once
 * from the Graphics font and GuiTextures found in ClassRegistry, so both must be registered before
 * construction. A colour of -1 makes the text cycle its hue with the attached ItemList's time, so
 * attach must come before paint in that case.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class ImageLabel implements Item {

    private GuiTextures panel;

    private Image image;

    private String text;

    private int imageWidth;

    private int imageHeight;

    private int textWidth;

    private int color;

    private int textHeight;

    private ItemList handler;

    // Wide enough screens get the large image with a torch on each side.

    private boolean hasBorder;

    public ImageLabel(String text, int color) {
        Graphics g = (Graphics)ClassRegistry.getFirst(Graphics.class);
        GameCanvas canvas = (GameCanvas)ClassRegistry.getFirst(GameCanvas.class);
        this.panel = (GuiTextures)ClassRegistry.getFirst(GuiTextures.class);

        // The 32 px margin makes room for the torches, which paint 20 px left of the image and 4
        // px past its right edge.
        this.hasBorder = canvas.getWidth() > panel.titleImage.getWidth() + 32;
        this.image = hasBorder ? panel.titleImage : panel.titleImageSmall;
        this.color = color;
        this.text = text;
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.textWidth = g.getFont().stringWidth(text);
        this.textHeight = g.getFont().getHeight();
    }

    public int getHeight() {
        // Image and text are stacked with no gap between them.
        return imageHeight + textHeight;
    }

    public void setText(String text) {
        Graphics g = (Graphics)ClassRegistry.getFirst(Graphics.class);

        this.text = text;
        this.textWidth = g.getFont().stringWidth(text);
    }

    public void paint(int x, int y, int width, Graphics g) {
        // This centres the image. If the image is wider than the row, the offset falls left of x.
        int offset = x + (width - imageWidth) / 2;

        g.drawImage(image, offset, y, 0);

        if (hasBorder) {
            panel.torchAnim.paintAt(g, offset - 20, y);
            panel.torchAnim.paintAt(g, offset + imageWidth + 4, y);
        }

        offset = x + (width - textWidth) / 2;

        g.setColor(0);

        int textColor = color;

        // -1 is the special value for animated text. Any other value is used as a fixed RGB
        // colour.
        if (color == -1) {
            // The hue advances at half the rate of the list's time, with saturation 0.5 and full
            // brightness.
            textColor = Colors.hsvToRgb(handler.getTime() * 0.5F, 0.5F, 1.0F);
        }

        g.setColor(textColor);
        g.drawString(text, offset, y + imageHeight, 0);
    }

    public void attach(ItemList handler) {
        this.handler = handler;
    }
}
