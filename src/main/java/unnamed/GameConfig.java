package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game settings.
 */
public class GameConfig implements Component {

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    public static final int MODE_THREE = 3;

    public static final int ALIGN_TOP = 1;

    public static final int ALIGN_BOTTOM = 2;

    public static final int ALIGN_NONE = 0;

    public static final int SIZE_SMALL = 1;

    public static final int SIZE_LARGE = 2;

    // Row heights used for the different screen widths.

    public static final int PADDING_SMALL = 16;

    public static final int PADDING_MEDIUM = 20;

    public static final int PADDING_LARGE = 24;


    // Gameplay Settings

    public static int quality = MODE_THREE;

    /**
     * Target frames per second.
     */
    public static int fps = 25;

    /**
     * Where worlds are saved: 2 the record store, 1 the memory card.
     */
    public static int saveTo = 2;

    /**
     * Initial theme. Hue.
     */
    public static float colorHue = 0.622F;

    /**
     * Initial theme. Saturation.
     */
    public static float colorSaturation = 0.595F;

    /**
     * Initial theme. Brightness.
     */
    public static float colorBrightness = 0.454F;

    public static int uiSize = 16;

    public static float dimFactor = 0.6F;

    public static int cameraMode = 2;

    /**
     * Controls the Debug Info.
     */
    public static boolean debugMode = false;

    public static int light = 1;

    /**
     * The font size.
     */
    public static int fontSize = 8;

    /**
     * Language ID.
     */
    public static String languageCode = "en";


    // Dynamic shared game values

    public static Font font;			// Font to use throughout the game.

    /**
     * Row height depends on the screen width.
     */
    public static int rowHeight = 20;

    /**
     * How far digging reaches.
     */
    public static int destroyDepth = 2;

    // Default scheme.

    public static float defaultHue = 0.622F;

    public static float defaultSaturation = 0.595F;

    public static float defaultBrightness = 0.454F;

    /**
     * The RecordStore name.
     */
    private static final String SETTINGS_STORE_NAME = "rescraft_settings";

    private static Graphics graphics = null;

    /**
     * Load Font size for restoring in case of resetting.
     */
    private static int savedFontSize = fontSize;

    public GameConfig() {
        font = Font.getDefaultFont();
        ClassRegistry.register(Component.class, this);
    }

    /**
     * Check screen width and set up UI variables.
     */
    public void init() {
        Font newFont = Font.getDefaultFont();

        // Graphics and GameCanvas must be registered before this runs. Until then getGraphics
        // returns null.
        graphics = (Graphics)ClassRegistry.getFirst(Graphics.class);
        GameCanvas canvas = (GameCanvas)ClassRegistry.getFirst(GameCanvas.class);

        // Below 130 px wide the default font stays and rows are 16 px high. From 130 to 179 px a
        // small font and 20 px rows are used. At 180 px and wider a medium font and 24 px rows are
        // used.
        if (canvas.getWidth() < 130) {
            rowHeight = 16;
        } else if (canvas.getWidth() < 180) {
            newFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            fontSize = Font.SIZE_SMALL;
            rowHeight = 20;
        } else {
            newFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            fontSize = Font.SIZE_MEDIUM;
            rowHeight = 24;
        }

        // This captures the screen-derived size, so resetSettings can restore it after the stored
        // value is wiped.
        savedFontSize = fontSize;

        font = newFont;
        graphics.setFont(newFont);

        // Loading starts only after fontSize is set, because the loader uses the current fontSize
        // as the default for record 11.
        loadSettingsAsync();
    }

    /**
     * Loads the Game Settings.
     */
    public void loadSettingsAsync() {
        // Loading runs on a separate thread, so the fields change some time after this returns.
        Thread worker = new Thread(new SettingsLoader(this));
        worker.start();
    }

    /**
     * Storage Game Settings.
     */
    public void saveSettingsAsync() {
        Thread worker = new Thread(new SettingsSaver(this));
        worker.start();
    }

    /**
     * Restores the font size, deletes the stored settings and reloads them.
     */
    public void resetSettings() {
        // The stored settings are about to be deleted. The reload will then fall back to the
        // current fontSize, so it is restored first.
        fontSize = savedFontSize;
        // SettingsLoader and SettingsSaver open this same name as a literal, so all three must
        // stay in step.
        Storage.delete(SETTINGS_STORE_NAME);
        // Reloaded on this thread, so a menu built right after reads the restored values.
        new SettingsLoader(this).run();
    }

    static Graphics getGraphics() {
        return graphics;
    }
}
