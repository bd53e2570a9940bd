/*
 * Draws a fixed 32-pixel rounded row with an icon square on the left, a left caption and an
 * optional right-aligned caption, all brightened while selected. The constructor pulls the
 * BlockRegistry and the Graphics from ClassRegistry, so both must be registered before any
 * instance is built. The fill color is recomputed from GameConfig's hue, saturation and brightness
 * on every paint, so changes there show on the next frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ActionButton implements Item, Selectable {
    protected static final int ITEM_HEIGHT = 32;
    protected static final int ARC_WIDTH = 8;
    protected static final int ARC_HEIGHT = 8;
    private String leftText;
    private String rightText;
    private int rightTextWidth = 0;
    protected ItemList panel;
    protected BlockRegistry iconSet;
    private Graphics graphics;
    private int fontHeight;
    private boolean selected;

    public ActionButton() {
        this.iconSet = (BlockRegistry) ClassRegistry.getFirst(BlockRegistry.class);
        this.graphics = (Graphics) ClassRegistry.getFirst(Graphics.class);
        this.fontHeight = this.graphics.getFont().getHeight();
    }

    public void setRightText(String text) {
        this.rightText = text;
        // The width is cached because paint draws the right caption only when it is above zero. An
        // empty string therefore hides the caption, and the text is measured once rather than on
        // every frame.
        this.rightTextWidth = this.graphics.getFont().stringWidth(text);
    }

    public void setLeftText(String text) {
        this.leftText = text;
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

    public void attach(ItemList menu) {
        this.panel = menu;
    }

    public int getHeight() {
        return 32;
    }

    public void paint(int x, int y, int width, Graphics g) {
        // Both fills share the theme hue and saturation; only brightness differs, half of
        // GameConfig's value normally and 0.65 of it when focused.
        int normalFill = Colors.hsvToRgb(GameConfig.colorHue, GameConfig.colorSaturation, GameConfig.colorBrightness * 0.5f);
        int focusFill = Colors.hsvToRgb(GameConfig.colorHue, GameConfig.colorSaturation, GameConfig.colorBrightness * 0.65f);
        g.setColor(this.selected ? focusFill : normalFill);
        g.fillRoundRect(x, y, width, 32, 8, 8);
        ItemType iconType = this.iconSet.getBlock(3);
        // Centres the icon in the 32-pixel square: a 24-pixel icon gives (32 - 24) / 2 = 4. The
        // same pad is reused as the right margin for the right caption, and it is 0 when block 3
        // is absent.
        int iconPad = iconType != null ? (32 - iconType.icon.getWidth()) / 2 : 0;
        if (iconType != null) {
            g.drawImage(this.selected ? iconType.icon : iconType.iconDimmed, x + iconPad, y + iconPad, 0);
        }
        int textY = (32 - this.fontHeight) / 2;
        g.setColor(this.selected ? Colors.WHITE : Colors.GRAY);
        // The left caption starts 32 pixels in, just past the icon square, and is centred
        // vertically using the font height read in the constructor.
        g.drawString(this.leftText, x + 32, y + textY, 0);
        if (this.rightTextWidth > 0) {
            g.setColor(this.selected ? Colors.WHITE : Colors.GRAY);
            g.drawString(this.rightText, x + width - iconPad - this.rightTextWidth, y + textY, 0);
        }
    }
}
