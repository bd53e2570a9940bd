/*
 * Float interpolation and truncation helpers, plus a shared phase that advancePhase advances and
 * wraps for animation.
 */
package unnamed;

public class MathUtil {
    public static final float PI = 3.14159265F;
    public static final float TWO_PI = 2.0F * PI;
    public static final float QUARTER_PI = 0.785398196F;

    public static float phase = 0.0F;

    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * Truncates toward zero rather than rounding: round(2.789, 2) scales by 100 to 278.9, cuts
     * that to 278 and returns 2.78.
     */
    public static float round(float n, int places) {
        if (places <= 0) {
            return (float) (int) n;
        } else {
            float p = 10.0F;
            for (int i = 2; i <= places; i++) {
                p *= 10.0F;
            }

            return (float) ((int) (n * p)) / p;
        }
    }

    public static float inverseLerp(float value, float min, float max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }

        return (value - min) / (max - min);
    }

    /**
     * Only one turn is subtracted per call, so a delta above 2π leaves phase over 2π for a while.
     */
    public static void advancePhase(float delta) {
        phase += delta;
        if (phase > TWO_PI) {
            phase -= TWO_PI;
        }
    }
}
