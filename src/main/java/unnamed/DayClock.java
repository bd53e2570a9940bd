/*
 * Counts time through a 240-unit cycle that starts at 60, and reports the position as a fraction
 * of the cycle.
 */
package unnamed;

public class DayClock {
    private static final float FULL_CYCLE = 240.0F;
    private float phase = 60.0F;

    public DayClock() {
    	phase = 60.0F;
    }

    public void advance(float dt) {
        this.phase += dt;
        // Subtracting keeps the overflow; for example, 239 + 2 becomes 1, so progress stays
        // between 0 and 1.
        if (this.phase > 240.0F) {
            this.phase -= 240.0F;
        }

    }

    public float getProgress() {
        return this.phase / 240.0F;
    }
}
