/*
 * Writes the static GameConfig fields to the settings record store. It deletes the store and
 * appends each value in a fixed order, so each value's record id is its position, from quality at
 * 1 to destroyDepth at 13, as SettingsLoader expects. It runs on a worker thread started by
 * saveSettingsAsync.
 */
package unnamed;

/**
 * Saves Game Settings to the record store.
 */
class SettingsSaver implements Runnable {
    final GameConfig outer;

    SettingsSaver(GameConfig outer) {
        this.outer = outer;
    }

    /**
     * Store the game settings.
     */
    public void run() {
        // Deleting first means the appended records line up with the ids the loader reads, rather
        // than following records from an earlier save.
        Storage.delete("rescraft_settings");

        // Store Settings

        Storage store = Storage.open("rescraft_settings");

        // Record 1 is quality. The fields continue in order through fps, saveTo, languageCode and
        // the three theme values (ids 2 to 7).
        store.addStringRecord(String.valueOf(GameConfig.quality));

        store.addStringRecord(String.valueOf(GameConfig.fps));
        store.addStringRecord(String.valueOf(GameConfig.saveTo));

        store.addStringRecord(GameConfig.languageCode);

        store.addStringRecord(String.valueOf(GameConfig.colorHue));
        store.addStringRecord(String.valueOf(GameConfig.colorSaturation));
        store.addStringRecord(String.valueOf(GameConfig.colorBrightness));

        // Records 8 to 13 follow: cameraMode, debugMode, light, fontSize, uiSize and destroyDepth.
        store.addIntRecord(GameConfig.cameraMode);
        store.addStringRecord(GameConfig.debugMode ? "true" : "false");
        store.addIntRecord(GameConfig.light);
        store.addIntRecord(GameConfig.fontSize);
        store.addIntRecord(GameConfig.uiSize);
        store.addIntRecord(GameConfig.destroyDepth);

        store.close();
    }
}
