/*
 * A bar slider whose track keeps the hue given by setTint at full saturation and uses the track
 * fraction as brightness, so the colour runs from 0 to full brightness.
 */
package unnamed;

public class TintedBarSlider extends BarSlider {

    private float tint = 1.0F;

    public TintedBarSlider(String label, float defaultValue, float step) {
        super(label, defaultValue, step);
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    /**
     * Get the color for fraction (0.0 - 1.0).
     */
    protected int colorFor(float fraction) {
        return Colors.hsvToRgb(tint, 1.0F, fraction);
    }
}
