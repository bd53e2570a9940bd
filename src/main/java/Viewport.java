/**
 * Represents a viewport with position and scroll information
 */
public class Viewport
{
    /* X position */
    public int x = 0;

    /* Y position */
    public int y = 0;

    /* Horizontal scroll position */
    public int sx = 0;

    /* Vertical scroll position */
    public int sy = 0;

    /* Alignment */
    public int alignment = 0;
}
