/**
 * 2D point with integer coordinates
 */

public class Point2
{
    /* X coordinate */
    public int x = 0;

    /* Y coordinate */
    public int y = 0;

    /**
     * Copies values from another point to this point
     * @param other Point to copy from
     * @return This point with updated values
     */
    public final Point2 copyFrom(Point2 other)
    {
        // other must not be null. Returning this allows chaining, as in p.copyFrom(a).x.
        this.x = other.x;
        this.y = other.y;
        return this;
    }
}
