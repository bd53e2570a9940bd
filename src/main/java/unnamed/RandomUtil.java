/*
 * Shared Random, plus a helper giving an int from min inclusive to max exclusive.
 */
package unnamed;

import java.util.Random;

public class RandomUtil {
    public static final Random random = new Random();

    public static int nextIntInRange(int min, int max) {
        return random.nextInt(max - min) + min;
    }
}
