/*
 * Derives terrain height and cave decisions from Noise samples seeded by column position.
 */
package unnamed;

public class TerrainNoise {

  public static final int BASE_HEIGHT = 64;

  public static final int SCALE_SMALL = 20;
  public static final int DETAIL_FACTOR = 4;

  public static final float HEIGHT_SCALE = 80.0f;
  public static final float CAVE_SCALE = 20.0f;
  public static final float CAVE_THRESHOLD = 0.4f;

  /**
   * Height is 40 plus the absolute value of a coarse sample times 20 plus that of a four-times
   * finer sample times 4. y / HEIGHT_SCALE is float division, so y is not truncated.
   */
  public int getHeight(int x, int z, int y) {
    long seed = mixSeed(x, z);

    float baseHeight = 40.0f;
    float smooth = Math.abs(Noise.sample(seed, y / HEIGHT_SCALE, 0.0)) * SCALE_SMALL;
    float detail = Math.abs(Noise.sample(seed, (y * DETAIL_FACTOR) / HEIGHT_SCALE, 0.0)) * DETAIL_FACTOR;
    baseHeight = baseHeight + smooth + detail;
    return (int) baseHeight;
  }

  /**
   * Blends three scales of noise weighted 0.5, 0.2 and 0.3 and reports a cave where the blend
   * exceeds 0.4.
   */
  public boolean isCave(int x, int z, int y, int w) {
    long seed = mixSeed(x, z);

    float large  = Noise.sample(seed, y / CAVE_SCALE, w / CAVE_SCALE);
    float medium = Noise.sample(seed, (y * 2) / CAVE_SCALE, (w * 2) / CAVE_SCALE);
    float small  = Noise.sample(seed, (y * DETAIL_FACTOR) / CAVE_SCALE, (w * DETAIL_FACTOR) / CAVE_SCALE);

    float value = large * 0.5f + medium * 0.2f + small * 0.3f;

    if (value > CAVE_THRESHOLD) {
      return true;
    }

    return false;
  }

  /**
   * Combines x and z as x*10000+z, so pairs such as (1, 0) and (0, 10000) share a seed.
   */
  private long mixSeed(int x, int z) {
    return x * 10000 + z;
  }

}
