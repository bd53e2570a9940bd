/*
 * Turns simple indented key: value text into a YamlConfig, naming each value by its chain of
 * parent keys joined with dots, so a port line under server becomes server.port.
 */
package unnamed;

import java.util.Vector;

public class YamlParser {
    private static final int MAX_DEPTH = 10;

    public static YamlConfig parse(String source) {
        // Splits without trimming so leading spaces survive for indentOf.
        Vector lines = TextUtil.split(source, '\n', false);
        YamlConfig config = new YamlConfig();
        String[] stack = new String[10];

        for (int n = 0, size = lines.size(); n < size; n++) {
            String line = (String) lines.elementAt(n);
            String trimmed = line.trim();

            if (trimmed.length() < 1 || trimmed.startsWith("#") || trimmed.startsWith("//")) {
                continue;
            }

            int indent = indentOf(line);
            // Levels of 10 or more are dropped, because the key stack holds 10 entries.
            if (indent >= MAX_DEPTH) {
                continue;
            }

            // Lines that are not blank or a comment but have no colon are skipped.
            int colon = line.indexOf(":");
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String val = line.substring(colon + 1).trim();

            // buildKey reads only slots up to indent, so keys left in deeper slots from earlier
            // lines are ignored.
            stack[indent] = key;

            if (indent == 0) {
                config.sections.addElement(key);
            }

            if (val.length() > 0) {
                config.values.put(buildKey(stack, indent), val);
            }
        }

        return config;
    }

    private static String buildKey(String[] stack, int depth) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i <= depth; i++) {
            sb.append(stack[i]);
            if (i < depth) {
                sb.append('.');
            }
        }

        return sb.toString();
    }

    /**
     * Counts only leading spaces, two per level, rounding down: three spaces are level 1, and a
     * leading tab gives level 0.
     */
    private static int indentOf(String line) {
        int spaces = 0;

        for (int i = 0, len = line.length(); i < len; i++) {
            if (line.charAt(i) != ' ') {
                break;
            }
            spaces++;
        }

        return spaces / 2;
    }
}
