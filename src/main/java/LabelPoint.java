/**
 * Represents a point with a label
 */
public class LabelPoint
{
    /* X position */
    public int x = 0;

    /* Y position */
    public int y = 0;

    /* Label for this point */
    public String label = new String();
}
