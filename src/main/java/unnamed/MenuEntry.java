package unnamed;

/**
 * An integer setting with its bounds, default, current value and label.
 */
public interface MenuEntry
{
    public int getMinimum();
    public int getMaximum();
    public int getDefault();
    public int getCurrent();
    public String getLabel();
}
