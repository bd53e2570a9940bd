/*
 * Turns an Image into PNG bytes. Each row is read as ARGB ints and repacked as a filter byte
 * followed by RGBA bytes. That buffer is wrapped in a zlib stream of stored blocks ending with the
 * checksum from Adler32, then written as signature, IHDR, IDAT and IEND chunks, each closed by a
 * CRC-32. The CRC table is built on first use and shared by all later calls.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

/**
 * Encodes an image as a PNG: 8-bit RGBA, zlib stream of stored (uncompressed) deflate blocks.
 */
public class ImageEncoder
{
    private static int[] crcTable;

    public static byte[] encode(Image image)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] row = new int[w];
        // One filter byte plus four bytes a pixel per row, so w 10 and h 2 give 2 * 41 = 82 bytes.
        byte[] raw = new byte[h * (w * 4 + 1)];
        int p = 0;
        for (int y = 0; y < h; y++)
        {
            image.getRGB(row, 0, w, 0, y, w, 1);
            raw[p++] = 0; // filter: none
            for (int x = 0; x < w; x++)
            {
                // getRGB yields 0xAARRGGBB, so the bytes are reordered to R, G, B, then alpha from
                // the top byte.
                raw[p++] = (byte) (row[x] >> 16);
                raw[p++] = (byte) (row[x] >> 8);
                raw[p++] = (byte) row[x];
                raw[p++] = (byte) (row[x] >> 24);
            }
        }

        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // 0x78 0x01 is a deflate header whose value 0x7801 is divisible by 31, as zlib's header
        // check requires.
        z.write(0x78);
        z.write(0x01);
        // A stored block holds at most 65535 bytes; raw of 70000 bytes gives blocks of 65535 and
        // 4465, and only the second gets the final flag.
        for (int off = 0; off < raw.length; off += 65535)
        {
            int len = Math.min(65535, raw.length - off);
            z.write(off + len >= raw.length ? 1 : 0);
            z.write(len);
            z.write(len >> 8);
            // LEN and its complement go out little-endian; write keeps only the low 8 bits of each
            // value.
            z.write(~len);
            z.write(~len >> 8);
            z.write(raw, off, len);
        }
        writeInt(z, (int) new Adler32().adler32(1L, raw, 0, raw.length));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(8);     // bit depth
        ihdr.write(6);     // colour type RGBA
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        writeChunk(out, "IHDR", ihdr.toByteArray());
        writeChunk(out, "IDAT", z.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v)
    {
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data)
    {
        byte[] t = type.getBytes();
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        // The CRC covers type and data but not the length, starts at all ones and is inverted at
        // the end.
        int c = crc(0xffffffff, t);
        writeInt(out, ~crc(c, data));
    }

    private static int crc(int c, byte[] data)
    {
        if (crcTable == null)
        {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++)
            {
                int k = n;
                for (int i = 0; i < 8; i++)
                    k = (k & 1) != 0 ? 0xedb88320 ^ (k >>> 1) : k >>> 1;
                crcTable[n] = k;
            }
        }
        for (int i = 0; i < data.length; i++)
            c = crcTable[(c ^ data[i]) & 0xff] ^ (c >>> 8);
        return c;
    }
}
