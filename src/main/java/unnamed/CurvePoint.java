/*
 * One FloatCurve keyframe, with x as the time and y as the value.
 */
package unnamed;

class CurvePoint {
    public float x;
    public float y;

    final FloatCurve owner;

    public CurvePoint(FloatCurve owner, float x, float y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }
}
