/*
 * The contract for a row in an ItemList: a fixed height, painting at a given position and width,
 * and a link back to its list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Item {
    int getHeight();

    void paint(int x, int y, int width, Graphics g);

    void attach(ItemList panel);
}
