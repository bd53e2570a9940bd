/*
 * String helpers for splitting on and joining with a single character, and for reading a classpath
 * resource as text; ScrollingTitle and YamlParser use them.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

public class TextUtil {
    public static final char NEWLINE = '\n';
    public static final char SPACE = ' ';

    public static final String ENCODING = "UTF-8";

    public static Vector split(String source, char delimiter) {
        return split(source, delimiter, true);
    }

    /**
     * Cuts at each delimiter and drops empty tokens, so "a,,b," on ',' gives [a, b]; with trim,
     * whitespace-only tokens drop too and the rest lose their outer spaces.
     */
    public static Vector split(String source, char delimiter, boolean trim) {
        Vector result = new Vector();
        int length = source.length();
        String token = "";

        for (int i = 0; i < length; i++) {
            if (source.charAt(i) == delimiter) {
                if (trim) {
                    token = token.trim();
                }
                if (token.length() > 0) {
                    result.addElement(token);
                }
                token = "";
            } else {
                token = String.valueOf(token) + source.charAt(i);
            }
        }

        // Flushes the text after the last delimiter, which the loop never adds.
        if (trim) {
            token = token.trim();
        }
        if (token.length() > 0) {
            result.addElement(token);
        }

        return result;
    }

    /**
     * Adds the delimiter only between elements; an empty vector gives an empty string.
     */
    public static String join(Vector lines, char delimiter, boolean trim) {
        StringBuffer result = new StringBuffer();
        Enumeration elements = lines.elements();

        while (elements.hasMoreElements()) {
            String line = (String) elements.nextElement();
            result.append(trim ? line.trim() : line);
            if (elements.hasMoreElements()) {
                result.append(delimiter);
            }
        }

        return result.toString();
    }

    /**
     * Decodes the whole resource in 10-character chunks; any exception, including a missing
     * resource, gives an empty string, because content is set only after the full read.
     */
    public static String readResource(String resourcePath, String encoding) {
        String content = "";

        try {
            InputStream stream = TextUtil.class.getResourceAsStream(resourcePath);
            Reader reader = new InputStreamReader(stream, encoding);
            StringBuffer buffer = new StringBuffer(10);
            char[] chunk = new char[10];
            int bytesRead;

            while ((bytesRead = reader.read(chunk, 0, chunk.length)) != -1) {
                buffer.append(chunk, 0, bytesRead);
            }

            content = buffer.toString();
            reader.close();
            stream.close();
        } catch (Exception x) {
        }

        return content;
    }
}
