/*
 * Mutable integer x/y pair; YamlConfig.getPoint returns one.
 */
package unnamed;

public class Point2i {
    public int x;
    public int y;

    public Point2i() {
    }

    public Point2i(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
