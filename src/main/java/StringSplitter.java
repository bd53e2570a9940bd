import java.util.Vector;

/**
 * Splits strings by character and stores parts
 */

public class StringSplitter
{
    /**
     * Shared by all callers; each split replaces the results of the previous one.
     */
    private static Vector parts = new Vector();

    /**
     * Get number of parts from last split
     * @return Number of parts
     */
    public static int count()
    {
        return parts.size();
    }

    /**
     * Get a part by index
     * @param index Index of part to retrieve
     * @return String part at index
     */
    public static String get(int index)
    {
        return (String) parts.elementAt(index);
    }

    /**
     * Clear all parts and free memory
     */
    public static void clear()
    {
        parts.removeAllElements();
        System.gc();
    }

    /**
     * Split string by specified character
     * @param source Source string to split
     * @param delimiter Character to split by (first character is used)
     */
    public static void split(String source, String delimiter)
    {
        parts.removeAllElements();

        // Only the first character is used; an empty delimiter throws
        // StringIndexOutOfBoundsException.
        char delim = delimiter.charAt(0);
        int sourceLen = source.length();
        String part = "";

        /* Split, skipping empty parts */
        for (int i = 0; i < sourceLen; i++)
        {
            char c = source.charAt(i);

            // Runs of delimiters yield no empty parts, so "a,,b," with ',' gives "a" and "b".
            if (c == delim)
            {
                /* Found delimiter, output part */
                if (part.length() > 0)
                {
                    parts.addElement(part);
                    part = "";
                }
            }
            else
            {
                part = part + String.valueOf(c);
            }
        }

        /* Output final part */
        if (part.length() > 0)
        {
            parts.addElement(part);
        }
    }
}
