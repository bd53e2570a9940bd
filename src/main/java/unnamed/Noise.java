package unnamed;

/**
 * Seeded 2-D value noise: a pseudo-random value in [-1, 1] at every whole grid point, blended
 * smoothly in between, so the result is continuous and stays within [-1, 1]. The same seed and
 * point always give the same value.
 */
public class Noise {

  public static float sample(long seed, double x, double y) {
    double fx = Math.floor(x);
    double fy = Math.floor(y);
    int ix = (int) fx;
    int iy = (int) fy;
    float u = fade((float) (x - fx));
    float v = fade((float) (y - fy));

    float bottom = MathUtil.lerp(corner(seed, ix, iy), corner(seed, ix + 1, iy), u);
    float top = MathUtil.lerp(corner(seed, ix, iy + 1), corner(seed, ix + 1, iy + 1), u);
    return MathUtil.lerp(bottom, top, v);
  }

  // Smoothstep, so the slope is 0 at every grid point and the blend shows no creases.
  private static float fade(float t) {
    return t * t * (3.0f - 2.0f * t);
  }

  private static float corner(long seed, int ix, int iy) {
    long h = seed * 6364136223846793005L + ix * 374761393L + iy * 668265263L;
    h = (h ^ (h >>> 29)) * 0x5DEECE66DL;
    h = h ^ (h >>> 32);
    // 16 bits of the hash, mapped to [-1, 1].
    return ((h >>> 8) & 0xFFFF) / 32767.5f - 1.0f;
  }
}
