/*
 * Keeps two static tables. entries holds one TranslationEntry per line of the language index
 * resource, keyed by its lowercased code. overrides maps text keys to the strings loaded from
 * language files. reload rebuilds both tables: it parses the index, loads the English file, then
 * loads the chosen language's file over it, so keys missing from the chosen language keep their
 * English text. translate returns the override or a caller-supplied default. Everything is static;
 * an instance only registers itself as a Component.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manage translations for a language.
 */
public class Translations implements Component {

    public static final String GAME_EDITION = "game.edition";

    public static final String GAME_WORLDS_MY = "game.worlds.my";

    public static final String GAME_NEW = "game.new";

    public static final String GAME_LOAD = "game.load";

    public static final String SETTINGS = "settings";

    public static final String DESTROY_DEPTH = "destroy.depth";

    public static final String EXIT = "exit";

    public static final String EXIT_GAME = "exit.game";

    public static final String EXIT_MENU = "exit.menu";

    public static final String BACK = "back";

    public static final String BACK_GAME = "back.game";

    public static final String ABOUT = "about";

    public static final String THEME = "theme";

    public static final String RESET = "reset";

    public static final String LANG = "lang";

    public static final String GRAPHICS = "graphics";

    public static final String GRAPHICS_LOW = "graphics.low";

    public static final String GRAPHICS_NORMAL = "graphics.normal";

    public static final String GRAPHICS_HIGH = "graphics.high";

    public static final String GRAPHICS_FPS = "graphics.fps";

    public static final String GRAPHICS_QUALITY = "graphics.quality";

    public static final String GRAPHICS_SCALE = "graphics.scale";

    public static final String SAVE_TO = "save.to";

    public static final String SAVE_RMS = "save.rms";

    public static final String SAVE_SDCARD = "save.sdcard";

    public static final String CAMERA = "camera";

    public static final String DEBUG = "debug";

    public static final String LIGHT = "light";

    public static final String FONT = "font";

    public static final String FONT_SMALL = "font.small";

    public static final String FONT_MEDIUM = "font.medium";

    public static final String FONT_BIG = "font.big";

    public static final String FONT_NOTIFY = "font.notify";

    public static final String PAUSE = "pause";

    public static final String INVENTORY_TITLE = "inventory.title";

    public static final String INVENTORY_TITLE_CREATIVE = "inventory.title.creative";

    public static final String INVENTORY_TITLE_ARMOR = "inventory.title.armor";

    public static final String INVENTORY_TITLE_WORKBENCH = "inventory.title.workbench";

    public static final String INVENTORY_TITLE_FURNACE = "inventory.title.furnace";

    public static final String INVENTORY_PADDLE = "inventory.paddle";

    public static final String WORLD_NEW = "world.new";

    public static final String WORLD_DELETE = "world.delete";

    public static final String RESPAWN = "respawn";

    public static final String DEAD = "dead";

    public static final String TRANSLATIONS_PATH = "/configs/translations.txt";

    private static final Hashtable entries = new Hashtable();

    private static final Hashtable overrides = new Hashtable();

    public Translations() {
        ClassRegistry.register(Component.class, this);
    }

    public void init() {
    }

    public static int size() {
        return entries.size();
    }

    public static Enumeration keys() {
        return entries.keys();
    }

    public static TranslationEntry getEntry(String key) {
        return (TranslationEntry)entries.get(key);
    }

    /**
     * Scans every entry and compares the hash of its code with the argument. It returns the first
     * match in Hashtable order, or null when none matches.
     */
    public static TranslationEntry findEntryByHash(int code) {
        Enumeration e = entries.keys();

        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            TranslationEntry entry = (TranslationEntry)entries.get(key);

            if (entry.code.hashCode() == code) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Translate by key. If not - fallback to key itself.
     */
    public static String translate(String key) {
        // Passing the key as the default means an untranslated key is shown as its raw text, such
        // as "game.new".
        return translate(key, key);
    }

    /**
     * Translate by key with custom default.
     */
    public static String translate(String key, String defaultText) {
        // The lookup is case-sensitive, while loaded keys are lowercased. Keys passed in must
        // therefore be lowercase, as the constants above are.
        if (overrides.containsKey(key)) {
            return (String)overrides.get(key);
        }

        return defaultText;
    }

    /**
     * Reload translations entries.
     */
    public static void reload() {
        // Only entries is cleared here. overrides keeps its old contents until the index has been
        // parsed.
        entries.clear();

        Vector lines = TextUtil.split(TextUtil.readResource(TRANSLATIONS_PATH, "UTF-8"), '\n');
        Enumeration e = lines.elements();

        String first = null;
        String fallback = null;

        while (e.hasMoreElements()) {
            String data = ((String)e.nextElement()).trim();

            // Each line is trimmed before the test, so blank lines and lines starting with '#' are
            // skipped even when they are indented.
            if (data.length() > 0 && data.charAt(0) != '#') {
                Vector record = TextUtil.split(data, '|');

                // Lines need at least three '|'-separated fields: code, label and the path of the
                // language file. Lines with fewer fields are ignored, and any extra fields are
                // dropped.
                if (record.size() >= 3) {
                    TranslationEntry entry = new TranslationEntry();
                    entry.code = ((String)record.elementAt(0)).trim().toLowerCase(); // Always lowercase
                    entry.label = ((String)record.elementAt(1)).trim();
                    entry.value = ((String)record.elementAt(2)).trim();

                    // first takes the first entry's path, and any entry whose code matches
                    // languageCode then replaces it. With the index lines en and de and
                    // languageCode "de", first is the de path. With "xx", first stays on the first
                    // line's path.
                    if (first == null || GameConfig.languageCode.equalsIgnoreCase(entry.code)) {
                        first = entry.value;
                    }

                    if (entry.code.equalsIgnoreCase("en")) {
                        fallback = entry.value;
                    }

                    // If two lines share a code, the later line replaces the earlier one in
                    // entries.
                    entries.put(entry.code, entry);
                }
            }
        }

        overrides.clear();

        // First load fallback (English)

        if (fallback != null) {
            System.out.println("Load fallback locale: " + fallback);
            loadOverrides(fallback);
        }

        // And then load user locale

        if (first != null && first != fallback) {
            // first and fallback are compared as references. When the chosen entry is the English
            // one, they are the same String, so the English file is not loaded a second time.
            System.out.println("Load locale: " + first);
            loadOverrides(first);
        }
    }

    /**
     * Load translation overrides.
     */
    private static void loadOverrides(String path) {
        // path is the third field of an index line and is read as a UTF-8 resource.
        Vector lines = TextUtil.split(TextUtil.readResource(path, "UTF-8"), '\n');
        Enumeration e = lines.elements();

        while (e.hasMoreElements()) {
            String data = (String)e.nextElement();

            // Unlike the index, lines are not trimmed before this test, so only a '#' in the very
            // first column marks a comment.
            if (data.length() > 0 && data.charAt(0) != '#') {
                int index = data.indexOf(':');

                // Splitting at the first colon allows colons in the text. "game.new: New game"
                // gives the key "game.new" and the text "New game". A line starting with ':' is
                // skipped.
                if (index > 0) {
                    String code = data.substring(0, index).trim().toLowerCase(); // Always lowercase

                    data = data.substring(index + 1).trim();

                    // A later line, or the later language file, replaces the text for the same
                    // key.
                    overrides.put(code, data);
                }
            }
        }
    }
}
