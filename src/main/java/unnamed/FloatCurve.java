/*
 * Piecewise-linear float curve; points are never sorted, so valueAt needs them added in ascending
 * time order.
 */
package unnamed;

import java.util.Vector;

public class FloatCurve {
    private Vector points = new Vector();

    public void addPoint(float time, float value) {
        points.addElement(new CurvePoint(this, time, value));
    }

    public void clear() {
        points.removeAllElements();
    }

    /**
     * Clamps to the first or last key's value outside the keys and returns the fallback when there
     * are none; keys (0,10) and (2,30) at time 1 give 20.
     */
    public float valueAt(float time, float value) {
        CurvePoint prev = null;
        int size = points.size();

        for (int i = 0; i < size; i++) {
            CurvePoint cur = (CurvePoint) points.elementAt(i);

            if (time < cur.x && prev == null) {
                return cur.y;
            }
            if (prev != null && prev.x <= time && time <= cur.x) {
                float u = (time - prev.x) / (cur.x - prev.x);
                return MathUtil.lerp(prev.y, cur.y, u);
            }

            prev = cur;
        }

        if (prev != null && time >= prev.x) {
            return prev.y;
        }

        return value;
    }
}
