/*
 * Reads the settings record store into the static GameConfig fields, using defaults for records
 * that are missing. It then reloads the translations for the language just read and rebuilds the
 * shared font. Record ids 1 to 13 match the order in which SettingsSaver appends the values, so
 * the two must change together. It runs on a worker thread from loadSettingsAsync, or on the
 * caller's thread from resetSettings.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Loads the Game Settings asynchronously from the record store.
 */
class SettingsLoader implements Runnable {
    final GameConfig outer;

    SettingsLoader(GameConfig outer) {
        this.outer = outer;
    }

    /**
     * Load Game Settings.
     */
    public void run() {
        // Get save Settings

        Storage store = Storage.open("rescraft_settings");

        // If a stored value is not a number, parseInt throws and run stops before the remaining
        // fields and the font are set.
        GameConfig.quality = Integer.parseInt(store.getStringRecord(1, String.valueOf(GameConfig.MODE_THREE)));
        GameConfig.fps = Integer.parseInt(store.getStringRecord(2, String.valueOf(25)));
        GameConfig.saveTo = Integer.parseInt(store.getStringRecord(3, String.valueOf(2)));
        GameConfig.languageCode = store.getStringRecord(4, "en");

        GameConfig.colorHue = Float.parseFloat(store.getStringRecord(5, String.valueOf(GameConfig.defaultHue)));
        GameConfig.colorSaturation = Float.parseFloat(store.getStringRecord(6, String.valueOf(GameConfig.defaultSaturation)));
        GameConfig.colorBrightness = Float.parseFloat(store.getStringRecord(7, String.valueOf(GameConfig.defaultBrightness)));
        GameConfig.cameraMode = Integer.parseInt(store.getStringRecord(8, String.valueOf(2)));
        // Only the text "true", in any letter case, turns debug mode on; any other text turns it
        // off.
        GameConfig.debugMode = store.getStringRecord(9, "false").equalsIgnoreCase("true");
        GameConfig.light = store.getIntRecord(10, 1);

        // The default is the current fontSize, so the size chosen by init for the screen width
        // stays when no record exists.
        GameConfig.fontSize = store.getIntRecord(11, GameConfig.fontSize);
        GameConfig.uiSize = store.getIntRecord(12, 16);

        GameConfig.destroyDepth = store.getIntRecord(13, 2);

        store.close();

        // This must come after languageCode is read, because reload picks the language file from
        // GameConfig.languageCode.
        Translations.reload();

        // The stored fontSize is passed to Font.getFont as the size constant, and the font is also
        // applied to the shared Graphics.
        GameConfig.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, GameConfig.fontSize);
        GameConfig.getGraphics().setFont(GameConfig.font);
    }
}
