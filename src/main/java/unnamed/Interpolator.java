package unnamed;

public interface Interpolator
{
    /**
     * Combines a and b into one float, steered by type and value.
     */
    public float interpolate(float a, float b, byte type, float value);
}
