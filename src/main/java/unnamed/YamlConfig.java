/*
 * Holds settings as dotted keys mapped to raw text values, plus the top-level section names, as
 * YamlParser fills them. Each getter parses the text when called and returns the caller's default
 * if the key is absent or the text does not parse.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class YamlConfig {
    /**
     * Keys look like server.port; YamlParser stores only non-empty trimmed values, taken from the
     * text after each line's first colon.
     */
    public Hashtable values = new Hashtable();
    /**
     * Top-level keys in file order, including those with nested children; a repeated one appears
     * twice.
     */
    public Vector sections = new Vector();

    public int getInt(String key, int defaultValue) {
        if (!values.containsKey(key)) return defaultValue;
        try {
            return Integer.parseInt((String) values.get(key));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public float getFloat(String key, float defaultValue) {
        if (!values.containsKey(key)) return defaultValue;
        try {
            return Float.parseFloat((String) values.get(key));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        if (!values.containsKey(key)) return defaultValue;
        try {
            return (String) values.get(key);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Only true, 1 or yes, in any case, give true; any other text gives false rather than the
     * default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (!values.containsKey(key)) return defaultValue;
        try {
            String value = (String) values.get(key);
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Splits at the first comma: "3, 4" gives (3, 4), while no comma or a non-number gives the
     * default, and "1,2,3" fails on its y part.
     */
    public Point2i getPoint(String key, Point2i defaultValue) {
        if (!values.containsKey(key)) return defaultValue;

        try {
            String value = (String) values.get(key);
            int split = value.indexOf(',');
            if (split < 0) return defaultValue;
            String x = value.substring(0, split);
            String y = value.substring(split + 1);
            Point2i result = new Point2i();
            result.x = Integer.parseInt(x.trim());
            result.y = Integer.parseInt(y.trim());
            return result;
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Splits at every comma and skips empty parts, so "1, ,2," gives [1, 2]; a single part that is
     * not a number makes the whole call return the default.
     */
    public int[] getIntArray(String key, int[] defaultValue) {
        if (!values.containsKey(key)) {
            System.out.println("key " + key + " not found");
            return defaultValue;
        }

        try {
            String value = (String) values.get(key);
            int split = -1;
            split = value.indexOf(',');
            int currentIndex = 0;
            Vector parts = new Vector();
            while (split >= 0) {
                String part = value.substring(currentIndex, split);
                part = part.trim();
                if (part.length() > 0) {
                    parts.addElement(part);
                }
                currentIndex = split + 1;
                split = value.indexOf(',', currentIndex);
            }
            String part = value.substring(currentIndex).trim();
            if (part.length() > 0) {
                parts.addElement(part);
            }
            Enumeration enumer = parts.elements();
            int[] result = new int[parts.size()];
            int in = 0;
            while (enumer.hasMoreElements()) {
                part = (String) enumer.nextElement();
                result[in++] = Integer.parseInt(part);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    public void dump() {
        System.out.println("Yaml Debug");
        // Prints every pair in the Hashtable's own order, not file order.
        Enumeration enumer = values.keys();
        while (enumer.hasMoreElements()) {
            String key = (String) enumer.nextElement();
            String value = (String) values.get(key);
            System.out.println(key + " = " + value);
        }
    }
}
