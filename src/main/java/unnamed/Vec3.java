package unnamed;

/**
 * Mutable float triple; the fields are public and changed in place.
 */
public class Vec3 {
    public float x;
    public float y;
    public float z;

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
