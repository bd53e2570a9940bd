/*
 * A menu row that holds a float value between minValue and maxValue (0 to 1). The label goes on
 * the left 40% and a control on the right 60%. The control is a background, two arrows and a
 * track; drawTrack is empty here, so subclasses supply the track drawing. advance moves the value
 * by a multiple of step and clamps it, while setValue stores the value as given, without clamping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SliderWidget extends MenuButton implements Adjustable {

    protected float minValue = 0F;

    protected float maxValue = 1F;

    protected float value;

    protected float step;

    public SliderWidget(String label, float defaultValue, float step) {
        super(label);

        this.value = defaultValue;
        this.step = step;
    }

    public void advance(float step) {
        // The argument is a count of steps. For example, with a step of 0.1, advance(-1) from 0.05
        // gives -0.05, which is then clamped to 0.
        value += step * this.step;

        if (value < minValue) {
            value = minValue;
        }

        if (value > maxValue) {
            value = maxValue;
        }
    }

    public void paint(int x, int y, int width, Graphics g) {
        // Draw the label side

        g.setColor(0);
        // The label is drawn in black one pixel up and to the left first, as a shadow under the
        // coloured copy.
        g.drawString(text, x - 1, y - 1, 0);

        g.setColor(selected ? 0xFFFFFF : 0xAAAAAA);
        g.drawString(text, x, y, 0);

        // Draw the control side

        drawLabel(x + (int)(width * 0.4F), y, (int)(width * 0.6F), g);
    }

    /**
     * Draw the slider control with its track and arrows.
     * @param x
     * @param y
     * @param width
     * @param g
     */
    protected void drawLabel(int x, int y, int width, Graphics g) {
        drawBackground(g, x, y, width, height);

        // The track is inset 4 paddings plus one arrow width on each side. With the defaults it
        // starts 14 px in and is 28 px narrower than the control.
        drawTrack(x + padding * 4 + arrowWidth, y, width - padding * 8 - arrowWidth * 2, g);

        g.setColor(selected ? 0x000000 : 0xAAAAAA);
        g.fillTriangle(x + padding, y + padding + fontHeight / 2, x + padding + arrowWidth, y + padding + 1, x + padding + arrowWidth, y + padding + fontHeight - 1);
        g.fillTriangle(x + width - padding, y + padding + fontHeight / 2, x + width - padding - arrowWidth, y + padding + 1, x + width - padding - arrowWidth, y + padding + fontHeight - 1);
    }

    protected void drawTrack(int x, int y, int width, Graphics g) {

    }

    public float getValue() {
        return this.value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
