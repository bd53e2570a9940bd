/*
 * Named colors stored as packed 0xRRGGBB ints, plus an HSV-to-RGB conversion used for the theme
 * tint. Hue, saturation and value are fractions where 1.0 is full, and the hue is split into six
 * sextants of roughly 0.166 each.
 */
package unnamed;

public class Colors {
    /**
     * -1 is not a real color; PulsingLabel treats it as a request for an animated hue.
     */
    public static final int NONE        = -1;
    public static final int RED         = 16711680;
    public static final int YELLOW      = 16772608;
    public static final int TEAL        = 60979;
    public static final int TEAL_DARK   = 13294;

    public static final int DARK_GRAY   = 1118481;
    public static final int LIGHT_GRAY  = 15658734;
    public static final int WHITE       = 16777215;
    public static final int BLACK       = 0;
    public static final int GRAY        = 11184810;
    public static final int PALE_GRAY   = 15658734;

    public static final int DARK_GRAY_ALT   = 1118481;
    public static final int GRAY_ALT        = 11184810;
    public static final int PALE_GRAY_ALT   = 15658734;
    public static final int BLACK_ALT       = 0;

    public static final int MID_GRAY = 13421772;
    public static final int DARK_MID_GRAY = 8947848;
    public static final int DEEP_GRAY = 2236962;
    public static final int OLIVE_GRAY = 3359778;
    public static final int SLATE_GRAY = 4469538;


    public static int hsvToRgb(float h, float s, float v) {
        float r = 0.0f;
        float g = 0.0f;
        float b = 0.0f;
        // A hue above 1 or below -1 keeps only its fractional part, and a negative result is
        // shifted up by 1: 2.3 becomes about 0.3 and -1.25 becomes 0.75. Values between -1 and 1
        // pass through unchanged.
        if (Math.abs(h) > 1.0f) {
            h -= (int) h;
            if (h < 0.0f) {
                h += 1.0f;
            }
        }
        float chroma = s * v;
        float offset = v - chroma;
        // The second-strongest channel falls off linearly within each sextant. At h = 0.25, 0.25 /
        // 0.166 ≈ 1.506, which gives secondary ≈ 0.494 × chroma; the 0.33 branch then puts that in
        // red beside full green.
        float secondary = chroma * (1.0f - Math.abs((h / 0.166f) % 2.0f - 1.0f));
        if (h <= 0.16f) {
            r = chroma;
            g = secondary;
        } else if (h <= 0.33f) {
            r = secondary;
            g = chroma;
        } else if (h <= 0.5f) {
            g = chroma;
            b = secondary;
        } else if (h <= 0.66f) {
            g = secondary;
            b = chroma;
        } else if (h <= 0.83f) {
            r = secondary;
            b = chroma;
        } else if (h <= 1.0f) {
            r = chroma;
            b = secondary;
        }
        // Each channel adds the offset, is scaled to 0..255 and is shifted into place. With h = 0,
        // s = 1 and v = 1, chroma is 1 and both secondary and offset are 0, so the result is 255
        // << 16 = 16711680, the RED constant.
        return (((int) (255.0f * (r + offset))) << 16) | (((int) (255.0f * (g + offset))) << 8) | ((int) (255.0f * (b + offset)));
    }

}
