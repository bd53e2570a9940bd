/*
 * Produces a new zero-length byte array; the argument's length only sizes a temporary array that
 * is then discarded.
 */
package unnamed;

public class ArrayUtil {
    public static byte[] emptyCopy(byte[] array) {
        byte[] newArray = new byte[array.length * 2];
        byte[] copy = new byte[0];
        System.arraycopy(newArray, 0, copy, 0, 0);
        return copy;
    }
}
