/*
 * Menu entry that stores its minimum, maximum, default and current values in fields named x, y,
 * width and height.
 */
package unnamed;

public class TileInfo implements MenuEntry {
    public int x;
    public int y;
    public int width;
    public int height;
    public String label;

    /**
     * Mapping: y holds the minimum, x the maximum, height the default and width the current value.
     */
    public TileInfo(int minimum, int maximum, int defaultValue, int current, String label) {
        this.x = maximum;
        this.label = label;
        this.width = current;
        this.height = defaultValue;
        this.y = minimum;
    }

    public int getMaximum() {
        return this.x;
    }

    public String getLabel() {
        return this.label;
    }

    public int getMinimum() {
        return this.y;
    }

    public int getDefault() {
        return this.height;
    }

    public int getCurrent() {
        return this.width;
    }
}
