/*
 * One Vec3Curve keyframe: a time and the Vec3 value at that time.
 */
package unnamed;

class Vec3CurvePoint {
    public float time;
    public Vec3 value;

    final Vec3Curve owner;

    public Vec3CurvePoint(Vec3Curve owner, float time, Vec3 value) {
        this.owner = owner;
        this.time = time;
        this.value = value;
    }
}
