package unnamed;

/**
 * Mutable clip rectangle; the fields are public and changed in place.
 */
public class ClipRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public ClipRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
