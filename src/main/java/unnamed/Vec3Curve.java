/*
 * Piecewise-linear curve of Vec3 keys in insertion order, sampled like FloatCurve but per
 * component.
 */
package unnamed;

import java.util.Vector;

public class Vec3Curve {
    private Vector keys = new Vector();
    /**
     * Reused for every interpolated sample, so each such result is overwritten by the next
     * interpolating call; copy it to keep it.
     */
    private Vec3 defaultValue = new Vec3(0.0F, 0.0F, 0.0F);

    public void addKey(float time, float x, float y, float z) {
        keys.addElement(new Vec3CurvePoint(this, time, new Vec3(x, y, z)));
    }

    public void clear() {
        keys.removeAllElements();
    }

    /**
     * Outside the keys it returns the stored key Vec3 itself, so changing the result changes the
     * curve; with no keys it returns null.
     */
    public Vec3 sample(float time) {
        float x;
        Vec3CurvePoint cur;
        Vec3CurvePoint prev = null;
        int size = keys.size();

        for (int i = 0; i < size; i++) {
            cur = (Vec3CurvePoint) keys.elementAt(i);
            x = cur.time;
            Vec3 vec = cur.value;

            if (time < x && prev == null) {
                return vec;
            }
            if (prev != null && prev.time <= time && time <= x) {
                float u = (time - prev.time) / (x - prev.time);
                defaultValue.x = MathUtil.lerp(prev.value.x, vec.x, u);
                defaultValue.y = MathUtil.lerp(prev.value.y, vec.y, u);
                defaultValue.z = MathUtil.lerp(prev.value.z, vec.z, u);
                return defaultValue;
            }

            prev = cur;
        }

        if (prev != null && time >= prev.time) {
            return prev.value;
        }

        return null;
    }
}
