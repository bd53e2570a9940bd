/*
 * A selectable menu row that fills its width with a background and centres its label. measure()
 * caches the font height, the text width and a height of font height plus twice the padding, all
 * from the registered Graphics font. So a Graphics must be in ClassRegistry before construction,
 * and text changes must go through setText to keep the sizes in step. Subclasses reuse
 * drawBackground, drawLabel and the protected size fields to draw their own controls. When
 * selected, the row is light with black text; otherwise it is near-black with grey text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuButton implements Item, Selectable {

    /** Default button padding. */
    protected static final int PADDING = 2;

    /** Default button border radius. */
    protected static final int CORNER_RADIUS = 8;

    /** Default button width ratio. */
    protected static final float WIDTH_RATIO = 0.4F;

    /**
     * Indicates cursor location.
     */
    protected boolean selected = false;

    /**
     * The label text.
     */
    protected String text;

    protected ItemList handler;

    protected int height = 30;

    protected int fontHeight;

    protected int padding = PADDING;

    protected int arrowWidth = 6;

    /**
     * Holds -1 only until measure() runs. Both constructors and setText call measure().
     */
    private int textWidth = -1;

    public MenuButton(String text) {
        this.text = text;
        this.padding = PADDING;

        measure();
    }

    public MenuButton(String text, int padding) {
        this.text = text;
        this.padding = padding;

        measure();
    }

    public void setText(String text) {
        this.text = text;

        measure();
    }

    /**
     * Measure sizes.
     */
    private void measure() {
        Graphics g = (Graphics)ClassRegistry.getFirst(Graphics.class);

        fontHeight = g.getFont().getHeight();
        // For example, a 14 px font with the default padding of 2 gives an 18 px row.
        height = fontHeight + padding * 2;
        textWidth = g.getFont().stringWidth(text);
    }

    public int getHeight() {
        return height;
    }

    public void paint(int x, int y, int width, Graphics g) {
        drawBackground(g, x, y, width, height);
        drawLabel(x, y, width, g);
    }

    protected void drawBackground(Graphics g, int x, int y, int width, int height) {
        // Draw the background

        if (selected) {
            g.setColor(0xEEEEEE);
        } else {
            g.setColor(0x111111);
        }

        // Rounded corners are drawn only above the lowest quality mode. MODE_ONE falls back to a
        // plain rectangle.
        if (GameConfig.quality > GameConfig.MODE_ONE) {
            g.fillRoundRect(x, y, width, height, CORNER_RADIUS, CORNER_RADIUS);
        } else {
            g.fillRect(x, y, width, height);
        }
    }

    protected void drawLabel(int x, int y, int width, Graphics g) {
        // When the text is wider than the row, the offset is negative and the text starts left of
        // x.
        int offset = (width - textWidth) / 2;

        g.setColor(selected ? 0x000000 : 0xAAAAAA);
        g.drawString(text, x + offset, y + padding, 0);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void select() {
        this.selected = true;
    }

    public void deselect() {
        this.selected = false;
    }

    public void attach(ItemList handler) {
        this.handler = handler;
    }
}
