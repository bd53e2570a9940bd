/*
 * A row that shows a shadowed caption in the left 40% of its width and a boxed, underlined value
 * in the remaining 60%, cut off with an ellipsis when the value is too wide. Activating it hands
 * the caption and the current value to the first registered DialogListener. setValueAndSchedule
 * stores a new value and passes this field to handler.setPendingAction. The value's pixel width is
 * cached and refreshed on each change, so painting never measures text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class EditField extends MenuButton implements Editable, Activatable {
    private static final String ELLIPSIS = "...";
    private String value;
    private int valueWidth;

    public EditField(String text, String value) {
        super(text);
        this.value = value;
        measureValue();
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
        measureValue();
    }

    /**
     * Needs a Graphics registered in ClassRegistry; its current font is the one used for
     * measuring.
     */
    private void measureValue() {
        Graphics g = (Graphics) ClassRegistry.getFirst(Graphics.class);
        this.valueWidth = g.getFont().stringWidth(this.value);
    }

    public void paint(int x, int y, int width, Graphics g) {
        g.setClip(x, y, width, this.height);
        g.setColor(0);
        // A black copy one pixel up and to the left acts as a drop shadow under the caption.
        g.drawString(this.text, x - 1, y - 1, 0);
        g.setColor(this.selected ? Colors.WHITE : Colors.GRAY);
        g.drawString(this.text, x, y, 0);
        // For a 200-pixel row the value box starts 80 pixels in and is 120 pixels wide.
        int labelX = x + (int) (width * 0.4f);
        int labelWidth = (int) (width * 0.6f);
        drawLabel(labelX, y, labelWidth, g);
    }

    protected void drawLabel(int x, int y, int width, Graphics g) {
        drawBackground(g, x, y, width, this.height);
        // The clip is inset by two paddings on each side, so a long value is cut at the box edge
        // instead of spilling over.
        g.setClip(x + this.padding * 2, y, width - (this.padding * 4), this.height);
        g.setColor(this.selected ? 0 : Colors.GRAY);
        g.drawLine(x + this.padding * 2, y + this.fontHeight, (x + width) - (this.padding * 2), y + this.fontHeight);
        g.drawString(this.value, x + this.padding * 2, y + this.padding, 0);
        // The ellipsis appears once the value is wider than the box minus six paddings; with
        // padding 2 and a 120-pixel box that means wider than 108 pixels. A filled patch eight
        // paddings wide covers the cut text before "..." is drawn on it.
        if (this.valueWidth > width - (this.padding * 6)) {
            g.setColor(this.selected ? Colors.LIGHT_GRAY : Colors.DARK_GRAY);
            g.fillRect((x + width) - (this.padding * 8), y + this.padding, this.padding * 8, this.height - (this.padding * 2));
            g.setColor(this.selected ? 0 : Colors.GRAY);
            g.drawString(ELLIPSIS, (x + width) - (this.padding * 7), y + this.padding, 0);
        }
    }

    public void setValueAndSchedule(String name, String value) {
        this.value = value;
        measureValue();
        this.handler.setPendingAction(this);
    }

    /**
     * Requires a DialogListener to be registered; the field passes itself along with its caption
     * and current value.
     */
    public void activate() {
        ((DialogListener) ClassRegistry.getFirst(DialogListener.class)).onDialogResult(this, "input", "Enter text", this.text, this.value);
    }
}
