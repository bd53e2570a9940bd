/*
 * A blank row that only takes up vertical space in an ItemList. Nothing is painted, attach is
 * ignored, and the default height is 5 pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Spacer implements Item {
    private int height = 5;

    public Spacer(int height) {
        this.height = height;
    }

    public Spacer() {
        this.height = 5;
    }

    public int getHeight() {
        return this.height;
    }

    public void paint(int x, int y, int width, Graphics g) {
    }

    public void attach(ItemList panel) {
    }
}
