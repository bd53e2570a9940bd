/*
 * Static helpers that read big-endian ints and longs, decode UTF-8 text, and copy or join byte
 * arrays. Every method works on an array and offset that the caller supplies. Ranges are not
 * checked here, so bad offsets or lengths fail with the JVM's array index exceptions.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class ByteUtil
{
    public static int readInt(byte[] data, int offset)
    {
        // Big-endian order: the byte at offset is the most significant. Masking with 0xFF stops
        // sign extension, so the bytes 0x00 0x00 0x01 0xFF give 511.
        return (data[offset]   & 0xFF) << 24 |
               (data[offset+1] & 0xFF) << 16 |
               (data[offset+2] & 0xFF) << 8  |
               (data[offset+3] & 0xFF);
    }

    public static long readLong(byte[] data, int offset)
    {
        // Each byte is widened to long before it is shifted, because an int shift by 32 or more
        // would wrap. The last byte needs no cast, since the OR promotes it to long.
        return (long)(data[offset]   & 0xFF) << 56 |
               (long)(data[offset+1] & 0xFF) << 48 |
               (long)(data[offset+2] & 0xFF) << 40 |
               (long)(data[offset+3] & 0xFF) << 32 |
               (long)(data[offset+4] & 0xFF) << 24 |
               (long)(data[offset+5] & 0xFF) << 16 |
               (long)(data[offset+6] & 0xFF) << 8  |
                     (data[offset+7] & 0xFF);
    }

    public static String decodeUtf8(byte[] data, int offset, int length)
    {
        try
        {
            return new String(data, offset, length, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // If the encoding is unsupported, the stack trace is printed and an empty string is
            // returned instead of an exception.
            e.printStackTrace();
            return "";
        }
    }

    public static byte[] copyRange(byte[] data, int offset, int length)
    {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    public static byte[] concat(byte[] a, byte[] b, int length)
    {
        int lengthA = a.length;
        int lengthB = b.length;

        // When b is empty, a itself is returned; when a is empty, the first length bytes of b are copied.
        if (lengthA == 0) return copyRange(b, 0, length);
        if (lengthB == 0) return a;

        // The length argument, not b.length, decides how much of b is appended. It must not exceed
        // b.length, or arraycopy throws.
        byte[] result = new byte[lengthA + length];
        System.arraycopy(a, 0, result, 0, lengthA);
        System.arraycopy(b, 0, result, lengthA, length);
        return result;
    }
}
