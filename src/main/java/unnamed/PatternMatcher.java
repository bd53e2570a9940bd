package unnamed;

/**
 * A small pattern of cell values. Slides the pattern over a larger grid to
 * see if any placement of it matches the grid exactly.
 */
public class PatternMatcher {

    public static final byte SOLID   = 1;
    public static final byte OUTLINE = 2;

    public Point2i size;
    public int[] cells;

    public int resultId = 0;
    public int resultCount = 0;
    public byte kind = SOLID;

    private int total = 0;

    public int getTotal() {
        return total;
    }

    /**
     * Must be called after cells change, otherwise getTotal returns the old sum.
     */
    public void computeTotal() {
        int size = cells.length;
        total = 0;
        for (int i = 0; i < size; i++) {
            total += cells[i];
        }
    }

    /**
     * Tests whether this pattern matches anywhere within the given grid.
     */
    public boolean matches(int[] grid, int w, int h) {
        if (grid.length < size.x * size.y) return false;
        Point2i cst = new Point2i(0, 0);
        Point2i ced = new Point2i(w - size.x, h - size.y);

        int area = w * h;
        int max = cells.length;
        int[] mb = new int[area];

        // my is the horizontal offset (0..w-size.x) and mx the vertical one.
        for (int my = cst.x; my <= ced.x; my++) {
            for (int mx = cst.y; mx <= ced.y; mx++) {
                for (int i = 0; i < area; i++) {
                    mb[i] = 0;
                }

                int dx = my;
                int dy = mx;
                for (int i = 0; i < max; i++) {
                    // Rows use a stride of w.
                    int zi = dx + dy * w;
                    if (zi < area) {
                        mb[zi] = cells[i];
                    } else {
                        break;
                    }

                    dx++;
                    // Wraps to the next row after size.x cells.
                    if (dx > w || dx >= size.x + my) {
                        dx = my;
                        dy++;
                    }
                }

                boolean match = true;
                for (int i = 0; i < area; i++) {
                    if (mb[i] != grid[i]) {
                        match = false;
                        break;
                    }
                }
                if (match) return true;
            }
        }
        return false;
    }
}
