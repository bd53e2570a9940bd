/*
 * A menu row that shows its label on the left 40% and the current Option on the right 60%, between
 * left and right arrows. selectedIndex indexes the options vector. scroll moves it with
 * wrap-around, selectByValue jumps to the first option with a matching value, and getValue returns
 * the current option. The vector must be non-empty and the index in range, because painting and
 * getValue read elementAt(selectedIndex) without a check.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class OptionSelector extends MenuButton implements Scrollable {

    private Vector options;

    private int selectedIndex = 0;

    public OptionSelector(String label, Vector options) {
        super(label);

        this.options = options;
    }

    public OptionSelector(String label, Vector options, int defaultIndex) {
        super(label);

        this.options = options;
        this.selectedIndex = defaultIndex;
    }

    public void paint(int x, int y, int width, Graphics g) {
        g.setColor(0);
        // The label is drawn in black one pixel up and to the left first, so the coloured copy on
        // top gets a shadow.
        g.drawString(text, x - 1, y - 1, 0);

        g.setColor(selected ? 0xFFFFFF : 0xAAAAAA);
        g.drawString(text, x, y, 0);

        drawLabel(x + (int)(width * 0.4F), y, (int)(width * 0.6F), g);
    }

    protected void drawLabel(int x, int y, int width, Graphics g) {
        Option option = (Option)options.elementAt(selectedIndex);

        drawBackground(g, x, y, width, height);

        g.setColor(selected ? 0x000000 : 0xAAAAAA);
        // With the default padding of 2 and an arrowWidth of 6, the option text starts 14 px in,
        // clear of the left arrow.
        g.drawString(option.label, x + padding * 4 + arrowWidth, y + padding, 0);
        // Both triangles have their tip at the vertical middle of the text line. The first points
        // left from x + padding; the second mirrors it at the right edge.
        g.fillTriangle(x + padding, y + padding + fontHeight / 2, x + padding + arrowWidth, y + padding + 1, x + padding + arrowWidth, y + padding + fontHeight - 1);
        g.fillTriangle(x + width - padding, y + padding + fontHeight / 2, x + width - padding - arrowWidth, y + padding + 1, x + width - padding - arrowWidth, y + padding + fontHeight - 1);
    }

    public void selectByValue(int value) {
        Option option;

        for (int i = 0, l = options.size(); i < l; i += 1) {
            option = (Option)options.elementAt(i);

            // If no option has the value, selectedIndex is left unchanged.
            if (option.value == value) {
                selectedIndex = i;
                break;
            }
        }
    }

    public Option getValue() {
        return (Option)options.elementAt(selectedIndex);
    }

    public void scroll(int step) {
        // With 3 options: index 2 plus 1 gives 3, which wraps to 0, and index 0 minus 1 gives -1,
        // which wraps to 2. Larger steps do not wrap modulo the size; from index 2 a step of 2
        // jumps to 0, not 1.
        this.selectedIndex += step;

        if (selectedIndex < 0) {
            selectedIndex = options.size() - 1;
        } else if (selectedIndex > options.size() - 1) {
            selectedIndex = 0;
        }
    }
}
