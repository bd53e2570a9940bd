/*
 * Saves and restores the game as tagged byte streams in record stores under WorldMap.pathPrefix +
 * "rescraft/maps/<name>/". Map-wide state (player position, inventory, armour slots, world flags,
 * xp, health, hunger) goes into a "main.map" store. Each level's tile grid, particles, signs and
 * mobs go into its own ".level" store, whose letter R, N or E comes from WorldMap.deathCount.
 * saveMap and loadMap finish by saving or loading the level numbered by WorldMap.eventCooldown.
 * Every level change saves the current level before updating eventCooldown or deathCount, then
 * loads or generates the target level.
 */
import javax.microedition.lcdui.Command;

public class LevelStorage {

    /**
     * Runs the pause menu. It hides the menu command and shows six pipe-separated options: text
     * entries 10 to 14 plus "Open chat". It then acts on the returned choice. Only values 2 to 6
     * trigger an action; any other value just restores the resume command and repaints.
     */
    public static void handleMenu() {
        Command cmd = GameMenus.menuCommand;

        DisplayBridge.display.removeCommand(cmd);
        String title = GameMenus.getText(21);
        // The option string is built by appending each label and a '|' separator in turn, so the
        // final string reads "t10|t11|t12|t13|t14|Open chat".
        String optionA = (GameMenus.getText(10) + '|');
        String optionB = (optionA + GameMenus.getText(11));
        String optionC = (optionB + '|');
        String optionD = (optionC + GameMenus.getText(12));
        String optionE = (optionD + '|');
        String optionF = (optionE + GameMenus.getText(13));
        String optionG = (optionF + '|');
        String optionH = (optionG + GameMenus.getText(14));
        String optionI = (optionH + '|');
        String optionJ = (optionI + "Open chat");
        int choice = GameMenus.showMenu(title, optionJ);
        
        // Picks a map file, makes it the current map name and saves the whole game under it.
        if (choice == 2) {
            String selectedFile = WorldGenerator.chooseMapFile(0);
            WorldMap.playerName = new String(selectedFile);
            LevelStorage.saveMap(WorldMap.playerName);
        }
        if (choice == 3) {
            // Toggles between 0 and 1. Any stored value other than 1, including garbage from an
            // old save, becomes 1.
            if (WorldMap.spawnEnabled == 1) {
                WorldMap.spawnEnabled = 0;
            } else {
                WorldMap.spawnEnabled = 1;
            }
        }
        if (choice == 4) {
            // Bitwise complement gives -x-1, for example 5 becomes -6 and -6 becomes 5, so
            // choosing this option twice restores the original camera values.
            WorldMap.cameraX = ~WorldMap.cameraX;
            WorldMap.cameraY = ~WorldMap.cameraY;
        }
        if (choice == 5) {
            WorldGenerator.pendingState = -1;
            WorldGenerator.resetEntities();
        }
        if (choice == 6) {
            GameClient.runChatScreen(GameMenus.chatData);
        }

        // Adds the resume command in place of the menu command removed at the start. repaint plus
        // serviceRepaints forces the frame to be drawn before menuState is reset to 0.
        DisplayBridge.display.addCommand(GameMenus.resumeCommand);
        MainCanvas canvas = MainCanvas.instance;
        canvas.repaint();
        canvas.serviceRepaints();
        Game.menuState = 0;
    }

    /**
     * hitCounter holds the value saved and restored through writeSign/readSign, so after a load it
     * is 0 or -1. Any value other than -1 moves the player to level 0 of the E variant and resets
     * position and motion.
     */
    public static void initGame() {
        if (DragonGame.hitCounter != -1) {
            LevelStorage.switchLevel(0, 2);
            System.out.println("Дракон не был убит, инициализация");
            DragonGame.player.hp = 100;
            DragonGame.player.posX = MathUtil.toFixed(1024);
            DragonGame.player.posY = MathUtil.toFixed(984);
            // Masking with Integer.MAX_VALUE makes the random value non-negative, so % 4 gives
            // 0..3 and the velocity lands in -2..1 before fixed-point conversion.
            DragonGame.velocityX = MathUtil.toFixed((MainCanvas.random.nextInt() & Integer.MAX_VALUE) % 4 - 2);
            DragonGame.shakeCounter = MathUtil.toFixed(0);
        }
    }

    // Flags are stored as 5 (set) or 1 (clear); any value above 1 reads back as -1.
    private static int readSign() {
        // Any byte of 0 or 1 yields 0, so a missing or cleared flag reads as unset.
        int sign = 0;
        if (RmsStorage.readByte() > 1) {
            sign = -1;
        }
        return sign;
    }

    /**
     * Writes 5 for any non-zero value, including -1 from readSign, and 1 for zero. readSign turns
     * these back into -1 and 0.
     */
    private static void writeSign(int num) {
        if (num != 0) {
            RmsStorage.writeByte(5);
        } else {
            RmsStorage.writeByte(1);
        }
    }

    // Stored as three bytes: thousands, hundreds and the remaining two digits.
    public static void writeNumber(int num) {
        // Example: 2345 is written as 2, 3, 45 and readNumber rebuilds 2*1000 + 3*100 + 45 = 2345.
        // The last byte always holds 0..99.
        int hundredsThousands = num / 1000;
        int rest = num % 1000;
        int hundreds = rest / 100;
        int rest2 = rest % 100;
        int tens = rest2;

        RmsStorage.writeByte(hundredsThousands);
        RmsStorage.writeByte(hundreds);
        RmsStorage.writeByte(tens);
    }

    /**
     * Must read exactly the three bytes writeNumber writes, in the same order; Java evaluates the
     * operands left to right, which keeps the order.
     */
    public static int readNumber() {
        return RmsStorage.readByte() * 1000 + RmsStorage.readByte() * 100 + RmsStorage.readByte();
    }

    /**
     * Writes main.map for the current map, then saves the active level. The levelID argument only
     * picks the directory tested first. All later paths use WorldMap.playerName, so callers that
     * save a different map must set playerName first.
     */
    public static void saveMap(String levelID) {
        int ix2 = 0;
        int progress = 0;
        String saveName = levelID;

        String mapDir = new String(WorldMap.pathPrefix + "rescraft/maps/" + saveName + '/');

        // When the map has no store yet, the reserved names "test.map" and the empty name are
        // replaced by a freshly chosen map file before the store is created.
        if (RmsStorage.hasRecord(mapDir) != 1) {
            if ((saveName.compareTo("test.map") == 0) | (saveName.compareTo("") == 0)) {
                WorldMap.playerName = new String(WorldGenerator.chooseMapFile(0));
                mapDir = new String(WorldMap.pathPrefix + "rescraft/maps/" + WorldMap.playerName + '/');
            }
            RmsStorage.resetStore(mapDir);
        }
        // Rebuilt from playerName so the path matches any name chosen just above.
        mapDir = new String(WorldMap.pathPrefix + "rescraft/maps/" + WorldMap.playerName + '/');
        // Any old main.map is deleted and recreated empty, so the tagged sections below never mix
        // with stale data.
        if (RmsStorage.hasRecord(mapDir + "main.map") == 1) {
            RmsStorage.deleteStore(mapDir + "main.map");
        }
        RmsStorage.clearStore(mapDir + "main.map");

        // Tagged sections, terminated by 199.
        if (RmsStorage.openForRead(mapDir + "main.map") == 1) {
            System.out.println("wSave: begin");
            // Section 8 records format version 3. loadMap uses it to pick the position/cooldown
            // layout and to decide whether to prompt for killCount.
            RmsStorage.writeByte(8);
            RmsStorage.writeByte(3);
            // Section 1: selected tile coordinates, then eventCooldown as thousands, hundreds and
            // remainder bytes plus a sign flag. This matches the layout loadMap expects when the
            // version is 2 or higher.
            RmsStorage.writeByte(1);
            RmsStorage.writeByte(WorldMap.selectedX);
            RmsStorage.writeByte(WorldMap.selectedY);
            RmsStorage.writeByte(Math.abs(WorldMap.eventCooldown) / 1000);
            RmsStorage.writeByte(Math.abs(WorldMap.eventCooldown) % 1000 / 100);
            RmsStorage.writeByte(Math.abs(WorldMap.eventCooldown) % 1000 % 100);
            writeSign((WorldMap.eventCooldown >= 0 ? 0 : -1));
            // Section 2: 24 inventory slots, three bytes each (x, y, count).
            RmsStorage.writeByte(2);
            for (int ix = 1; ix <= 24; ix++) {
                RmsStorage.writeByte(Game.slots[ix - 1].x);
                RmsStorage.writeByte(Game.slots[ix - 1].y);
                RmsStorage.writeByte(Game.slots[ix - 1].count);
            }
            // Section 3: head, chest, legs and feet slots, two bytes each.
            RmsStorage.writeByte(3);
            RmsStorage.writeByte(Game.headSlot.x);
            RmsStorage.writeByte(Game.headSlot.y);
            RmsStorage.writeByte(Game.chestSlot.x);
            RmsStorage.writeByte(Game.chestSlot.y);
            RmsStorage.writeByte(Game.legsSlot.x);
            RmsStorage.writeByte(Game.legsSlot.y);
            RmsStorage.writeByte(Game.feetSlot.x);
            RmsStorage.writeByte(Game.feetSlot.y);
            // Section 4 keeps only whole thousands of animFrame plus its sign: 2750 is stored as 2
            // and read back as 2000.
            RmsStorage.writeByte(4);
            RmsStorage.writeByte(Math.abs(WorldMap.animFrame) / 1000);
            writeSign((WorldMap.animFrame >= 0 ? 0 : -1));
            RmsStorage.writeByte(5);
            RmsStorage.writeByte(WorldMap.pendingSpawns);
            RmsStorage.writeByte(WorldMap.weatherType);
            RmsStorage.writeByte(WorldMap.dayTime);
            RmsStorage.writeByte(6);
            RmsStorage.writeByte(WorldMap.spawnEnabled);
            RmsStorage.writeByte(7);
            RmsStorage.writeByte(WorldMap.spawnTimer);
            RmsStorage.writeByte(9);
            RmsStorage.writeByte(WorldMap.killCount);
            RmsStorage.writeByte(10);
            writeSign(WorldMap.eventTimer);
            RmsStorage.writeByte(11);
            writeSign(WorldMap.eventLevel);
            RmsStorage.writeByte(WorldMap.eventCount);
            RmsStorage.writeByte(12);
            writeSign(WorldMap.eventFlagA);
            RmsStorage.writeByte(13);
            // Section 13 uses writeNumber's three-byte split, so xp up to several hundred thousand
            // fits in the stream.
            writeNumber(Game.xp);
            RmsStorage.writeByte(14);
            RmsStorage.writeByte(WorldMap.deathCount);
            RmsStorage.writeByte(15);
            // Health is fixed-point in memory and stored as a plain integer byte; loadMap converts
            // it back with toFixed.
            RmsStorage.writeByte(MathUtil.toInt(Game.health));
            RmsStorage.writeByte(16);
            RmsStorage.writeByte(MathUtil.toInt(MathUtil.toFixed(Game.hunger)));
            RmsStorage.writeByte(17);
            writeSign(DragonGame.hitCounter);
            // 199 is the terminator loadMap's read loop stops on; every section must be written
            // before it.
            RmsStorage.writeByte(199);
            RmsStorage.flush();
            mapDir += "main.map";
            RmsStorage.closeStore();
        }
        // Saves the active level's tiles under the level number held in eventCooldown and the
        // variant in deathCount.
        LevelStorage.saveLevel(WorldMap.eventCooldown);
        System.out.println("wSave: end");
    }

    /**
     * Reads main.map section by section until the 199 terminator, then loads or generates the
     * level named by eventCooldown. Unknown keys are skipped without consuming their payload, so
     * every key written by saveMap needs a matching branch here.
     */
    public static void loadMap(String levelID) {
        int ix2 = 0;
        int progress = 0;
        int key = 0;
        int sub = 0;
        // Version stays 1 when the store cannot be opened or has no section 8. That selects the
        // old single-byte cooldown layout and triggers the killCount prompt.
        int version = 1;

        // -1 marks killCount as not yet read, so a save without section 9 triggers the prompt
        // after the loop.
        WorldMap.killCount = -1;
        String mapDir = new String(WorldMap.pathPrefix + "rescraft/maps/" + levelID + '/');
        System.out.println("wLoad: " + mapDir + "main.map");
        if (RmsStorage.openForRead(mapDir + "main.map") == 1) {
            do {
                key = RmsStorage.readByte();

                if (key == 8) {
                    version = RmsStorage.readByte();
                }
                if (key == 9) {
                    WorldMap.killCount = RmsStorage.readByte();
                }
                if (key == 10) {
                    WorldMap.eventTimer = readSign();
                }
                if (key == 1) {
                    // Tile coordinates become pixel positions: a stored x of 10 gives toFixed(152)
                    // and a stored y of 10 gives toFixed(160).
                    Game.playerPos.x = MathUtil.toFixed((RmsStorage.readByte() << 4) - 8);
                    Game.playerPos.y = MathUtil.toFixed(RmsStorage.readByte() << 4);
                    // Version 1 saves held the cooldown in one byte; later versions use the
                    // three-byte split written by saveMap.
                    if (version < 2) {
                        WorldMap.eventCooldown = RmsStorage.readByte();
                        if (readSign() != 0) {
                            WorldMap.eventCooldown = -WorldMap.eventCooldown;
                        }
                    } else {
                        WorldMap.eventCooldown = RmsStorage.readByte() * 1000 + RmsStorage.readByte() * 100 + RmsStorage.readByte();
                        if (readSign() != 0) {
                            WorldMap.eventCooldown = -WorldMap.eventCooldown;
                        }
                    }
                }
                if (key == 2) {
                    for (int ix = 1; ix <= 24; ix++) {
                        Game.slots[ix - 1].x = RmsStorage.readByte();
                        Game.slots[ix - 1].y = RmsStorage.readByte();
                        Game.slots[ix - 1].count = RmsStorage.readByte();
                    }
                }
                if (key == 3) {
                    Game.headSlot.x = RmsStorage.readByte();
                    Game.headSlot.y = RmsStorage.readByte();
                    Game.chestSlot.x = RmsStorage.readByte();
                    Game.chestSlot.y = RmsStorage.readByte();
                    Game.legsSlot.x = RmsStorage.readByte();
                    Game.legsSlot.y = RmsStorage.readByte();
                    Game.feetSlot.x = RmsStorage.readByte();
                    Game.feetSlot.y = RmsStorage.readByte();
                }
                if (key == 4) {
                    WorldMap.animFrame = RmsStorage.readByte() * 1000;
                    if (readSign() != 0) {
                        WorldMap.animFrame = -WorldMap.animFrame;
                    }
                }
                if (key == 5) {
                    WorldMap.pendingSpawns = RmsStorage.readByte();
                    WorldMap.weatherType = RmsStorage.readByte();
                    WorldMap.dayTime = RmsStorage.readByte();
                }
                if (key == 6) {
                    WorldMap.spawnEnabled = RmsStorage.readByte();
                }
                if (key == 7) {
                    WorldMap.spawnTimer = RmsStorage.readByte();
                }
                if (key == 11) {
                    WorldMap.eventLevel = readSign();
                    WorldMap.eventCount = RmsStorage.readByte();
                }
                if (key == 12) {
                    WorldMap.eventFlagA = readSign();
                }
                if (key == 13) {
                    Game.xp = readNumber();
                }
                if (key == 14) {
                    WorldMap.deathCount = RmsStorage.readByte();
                }
                if (key == 15) {
                    // Stored as a plain integer, so it is converted back to fixed-point on load.
                    Game.health = MathUtil.toFixed(RmsStorage.readByte());
                }
                if (key == 16) {
                    Game.hunger = RmsStorage.readByte();
                }
                if (key == 17) {
                    DragonGame.hitCounter = readSign();
                }
            } while (key != 199);
        }
        mapDir += "main.map";
        RmsStorage.closeStore();
        System.out.println("wLoad: end;");

        // Non-short-circuit '|' evaluates both tests. Older saves, or ones lacking section 9, ask
        // the player to pick one of three options, and the 1-based answer is stored as 0-based.
        if ((version < 3) | (WorldMap.killCount < 0)) {
            WorldMap.killCount = GameMenus.askChoice(GameMenus.getText(22), GameMenus.getText(23), GameMenus.getText(24), GameMenus.getText(25)) - 1;
        }
        // Loads the level store for the restored eventCooldown and deathCount. loadLevel generates
        // and saves the level if no store exists yet.
        LevelStorage.loadLevel(WorldMap.eventCooldown);

        // Equipment images are refreshed last, after section 3 has restored the armour slot
        // contents.
        Game.refreshEquipImages();
    }

    /**
     * Writes the active level to the store chosen by buildLevelPath(levelID, deathCount),
     * replacing any earlier copy. The header is key 100 with version 5, then key 1 with
     * currentLevel. Keys 2, 5, 6 and 7 carry tiles, particles, signs and mobs, ending with 199.
     */
    private static void saveLevel(int levelID) {
        int progress = 0;
        int value1 = 0;
        int value2 = 0;
        int value3 = 0;
        int value4 = 0;
        int runLen = 0;
        int row2 = 0;
        int tileData = 0;
        String saveDir = new String(WorldMap.pathPrefix + "rescraft/maps/" + WorldMap.playerName + "/R" + levelID + ".level");
        saveDir = LevelStorage.buildLevelPath(levelID, WorldMap.deathCount);
        RmsStorage.deleteStore(saveDir);
        RmsStorage.clearStore(saveDir);
        if (RmsStorage.openForRead(saveDir) == 1) {
            RmsStorage.writeByte(100);
            RmsStorage.writeByte(5);
            RmsStorage.writeByte(1);
            RmsStorage.writeByte(WorldMap.currentLevel);
            RmsStorage.writeByte(2);

            // Each column is written as run-length encoded (tile, data flag, count) triples.
            for (int col = 1; col <= 128; col++) {
                // Progress is redrawn every 8 columns: column 8 shows 6% and column 128 shows
                // 100%.
                if (col % 8 == 0) {
                    progress = col * 100 / 128;
                    GameMenus.showProgress("Save level: " + progress + '%', progress);
                    MainCanvas canvas = MainCanvas.instance;
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
                int row = 1;
                while (row <= 128) {
                    int tileID = WorldMap.tiles[col - 1][row - 1];
                    tileData = WorldMap.tileData[col - 1][row - 1];

                    int runLen2 = 0;
                    // Counts how many cells from the current row share both tile id and data flag.
                    // On the first mismatch the scan resumes from that row. A run reaching row 128
                    // leaves row2 at 129.
                    for (row2 = row; row2 <= 128; row2++) {
                        if (!((WorldMap.tiles[col - 1][row2 - 1] == tileID) & (WorldMap.tileData[col - 1][row2 - 1] == tileData))) {
                            row = row2;
                            break;
                        }
                        runLen2++;
                    }
                    RmsStorage.writeByte(tileID);
                    writeSign(tileData);
                    RmsStorage.writeByte(runLen2);
                    // A run that reached the bottom of the column pushes row past 128, which ends
                    // the while loop for this column.
                    if ((row == 128) | (row2 > 128)) {
                        row = 130;
                    }
                    if (row == 127) {
                        row = 128;
                    }
                }
            }
            RmsStorage.writeByte(5);
            for (int ix = 1; ix <= 10; ix++) {
                RmsStorage.writeByte(WorldMap.particles[ix - 1].kind);
                // Positions are stored as tile units (x / 16); loadLevel multiplies back and adds
                // a small random offset.
                RmsStorage.writeByte(WorldMap.particles[ix - 1].x / 16);
                RmsStorage.writeByte(WorldMap.particles[ix - 1].y / 16);
                RmsStorage.writeByte(WorldMap.particles[ix - 1].frame);
                RmsStorage.writeByte(WorldMap.particles[ix - 1].value);
            }
            RmsStorage.writeByte(6);
            for (int ix = 1; ix <= 12; ix++) {
                RmsStorage.writeByte(WorldMap.signs[ix - 1].x);
                RmsStorage.writeByte(WorldMap.signs[ix - 1].y);
                // Each sign is x, y, label length, then every character as a three-byte
                // writeNumber value. This lets codes above 255 survive, which loadLevel reads back
                // for versions 3 and later.
                RmsStorage.writeByte(WorldMap.signs[ix - 1].label.length());
                for (int ix2 = 1; ix2 <= WorldMap.signs[ix - 1].label.length(); ix2++) {
                    LevelStorage.writeNumber(StringUtil.charCode(WorldMap.signs[ix - 1].label, ix2 - 1));
                }
            }

            RmsStorage.writeByte(7);
            // Mob entries are read from indices 1 to 24 of the mobs array, not 0 to 23.
            for (int ix = 1; ix <= 24; ix++) {
                RmsStorage.writeByte(DragonGame.mobs[ix].state);
                RmsStorage.writeByte(MathUtil.toInt(DragonGame.mobs[ix].posX) / 16);
                RmsStorage.writeByte(MathUtil.toInt(DragonGame.mobs[ix].posY) / 16);
                RmsStorage.writeByte(DragonGame.mobs[ix].extra);
            }
            RmsStorage.writeByte(199);
            RmsStorage.flush();
            RmsStorage.closeStore();
            System.out.println("SaveLevel: end;");
        }
    }

    private static void resetSpriteStates() {
        // Clears the state of mobs 1 to 24 so no mob from the previous level stays active when the
        // next level is loaded or generated.
        for (int ix = 1; ix <= 24; ix++) {
            DragonGame.mobs[ix].state = 0;
        }
    }

    /**
     * Resets slots and mobs, then fills the level from its store. A missing store is generated
     * instead, for variant 0 or 1, and saved at once so the next visit loads it. Reading stops at
     * the 199 terminator or a -1 key.
     */
    private static void loadLevel(int levelID) {
        int value1 = 0;
        int value2 = 0;
        int value3 = 0;
        int value4 = 0;
        int runLen = 0;
        int value5 = 0;
        int value6 = 0;
        int runLen2 = 0;
        int x = 0;
        int y = 0;
        int version = 0;

        WorldGenerator.resetSlots();
        resetSpriteStates();
        String loadDir = new String(WorldMap.pathPrefix + "rescraft/maps/" + WorldMap.playerName + "/R" + levelID + ".level");
        loadDir = LevelStorage.buildLevelPath(levelID, WorldMap.deathCount);
        if (RmsStorage.hasRecord(loadDir) != 1) {
            if (WorldMap.deathCount == 0) {
                WorldGenerator.generateMap();
            }
            if (WorldMap.deathCount == 1) {
                WorldGenerator.startSpecialLevel();
            }
            LevelStorage.saveLevel(levelID);
        } else {
            // If the open fails, the do-loop is skipped and the level keeps the cleared slots and
            // mobs.
            if (RmsStorage.openForRead(loadDir) == 1) {
                int key;
                do {
                    key = RmsStorage.readByte();

                    if (key == 100) {
                        version = RmsStorage.readByte();
                    }
                    if (key == 1) {
                        WorldMap.currentLevel = RmsStorage.readByte();
                        WorldMap.setSpawnTable(WorldMap.currentLevel);
                    }
                    if (key == 2) {
                        for (int col = 1; col <= 128; col++) {
                            // Every 8 columns the progress is shown and the thread sleeps 20 ms so
                            // the repaint can be seen. The percentage is kept in
                            // WorldMap.signIndex.
                            if (col % 8 == 0) {
                                WorldMap.signIndex = col * 100 / 128;
                                GameMenus.showProgress("Load level: " + WorldMap.signIndex + '%', WorldMap.signIndex);
                                MainCanvas canvas = MainCanvas.instance;
                                canvas.repaint();
                                canvas.serviceRepaints();
                                // Thread.sleep throws a checked exception that this method does
                                // not declare. sneakyThrow rethrows it unchanged as if unchecked.
                                try {
                                    Thread.sleep(20L);
                                } catch (InterruptedException e) {
                                    throw sneakyThrow(e);
                                }
                            }
                            int row = 1;
                            // Runs are applied until the row passes 127. Example: runs of 5 then
                            // 123 fill rows 1–5, then 6–128, leaving row at 129. A zero-length run
                            // ends the column early, and runEnd clips a run that would overshoot
                            // row 128.
                            while (row < 128) {
                                int tileID = RmsStorage.readByte();
                                int tileData = LevelStorage.readSign();
                                runLen = RmsStorage.readByte();
                                if (runLen < 1) {
                                    break;
                                }
                                int runEnd = Math.min(row + runLen - 1, 128);
                                for (int ix2 = row; ix2 <= runEnd; ix2++) {
                                    WorldMap.tiles[col - 1][ix2 - 1] = tileID;
                                    WorldMap.tileData[col - 1][ix2 - 1] = tileData;
                                    // Non-short-circuit '|' calls getCellState for every cell. A
                                    // cell gets collision -1 when its state is not -1 or its tile
                                    // equals spawnTypes[1], otherwise 0.
                                    if ((WorldMap.getCellState(col, ix2) != -1) | (WorldMap.tiles[col - 1][ix2 - 1] == WorldMap.spawnTypes[1])) {
                                        WorldMap.collision[col - 1][ix2 - 1] = -1;
                                    } else {
                                        WorldMap.collision[col - 1][ix2 - 1] = 0;
                                    }
                                }
                                row += runLen;
                            }
                        }
                    }
                    if (key == 5) {
                        for (int ix = 1; ix <= 10; ix++) {
                            WorldMap.particles[ix - 1].kind = RmsStorage.readByte();
                            // Restores the pixel x from tile units plus 3 to 12 pixels of random
                            // jitter. A stored 3 gives 48 + 3 + (0..9).
                            WorldMap.particles[ix - 1].x = (RmsStorage.readByte() << 4) + 3 + (MainCanvas.random.nextInt() & Integer.MAX_VALUE) % 10;
                            WorldMap.particles[ix - 1].y = RmsStorage.readByte() << 4;
                            WorldMap.particles[ix - 1].frame = RmsStorage.readByte();
                            WorldMap.particles[ix - 1].value = RmsStorage.readByte();
                            WorldMap.particles[ix - 1].lifetime = 2400;
                            // Kind 0 gets no image; other kinds take an 8x8 crop of their tile
                            // image.
                            if (WorldMap.particles[ix - 1].kind != 0) {
                                WorldMap.particles[ix - 1].image = ImageUtil.cropImage(WorldMap.tileImages[WorldMap.particles[ix - 1].kind], 8, 8);
                            }
                        }
                    }
                    if (key == 6) {
                        for (int ix = 1; ix <= 12; ix++) {
                            WorldMap.signs[ix - 1].x = RmsStorage.readByte();
                            WorldMap.signs[ix - 1].y = RmsStorage.readByte();
                            int labelLen = RmsStorage.readByte();
                            WorldMap.signs[ix - 1].label = "";
                            for (int ix2 = 1; ix2 <= labelLen; ix2++) {
                                // Version 3 and later store each label character with writeNumber
                                // (three bytes). Older files used one byte per character.
                                if (version < 3) {
                                    WorldMap.signs[ix - 1].label += (char) RmsStorage.readByte();
                                } else {
                                    WorldMap.signs[ix - 1].label += (char) LevelStorage.readNumber();
                                }
                            }

                        }
                    }
                    if (key == 7) {
                        for (int ix = 1; ix <= 24; ix++) {
                            int mobType = RmsStorage.readByte();
                            int mobx = (RmsStorage.readByte() << 4) + 8;
                            int moby = (RmsStorage.readByte() << 4) - 4;
                            // Only stream versions above 3 carry the extra byte per mob, so older
                            // files read just three bytes per entry and spawn nothing. Mobs of
                            // type 0 are not spawned, but their extra byte is still consumed.
                            if (version > 3) {
                                if (mobType > 0) {
                                    DragonGame.spawnDrop(mobType, mobx, moby);
                                }
                                int mobExtra = RmsStorage.readByte();
                                // The extra value goes to the slot spawnDrop last used, and only
                                // when that slot is within 0..24. Non-short-circuit '&' evaluates
                                // all three tests.
                                if ((mobExtra > 0) & (DragonGame.lastSpawnSlot >= 0) & (DragonGame.lastSpawnSlot <= 24)) {
                                    DragonGame.mobs[DragonGame.lastSpawnSlot].extra = mobExtra;
                                }
                            }
                        }
                    }
                } while ((key != 199) & (key != -1));
            }
            // Closing happens after both a successful read and a failed open.
            RmsStorage.closeStore();
            System.out.println("SaveLevel: end;");
        }
    }

    /**
     * The current level must be saved before eventCooldown changes, since saveLevel files it under
     * that number. The neighbouring level is then loaded or generated.
     */
    public static void previousLevel() {
        LevelStorage.saveLevel(WorldMap.eventCooldown);
        WorldMap.eventCooldown--;
        LevelStorage.loadLevel(WorldMap.eventCooldown);
    }

    public static void nextLevel() {
        LevelStorage.saveLevel(WorldMap.eventCooldown);
        WorldMap.eventCooldown++;
        LevelStorage.loadLevel(WorldMap.eventCooldown);
    }

    /**
     * Uses 1-based coordinates. It fills 4 columns by 5 rows with tile 53 and data 0, then sets
     * the inner 2 by 3 to tile 153. baseX 10 and baseY 20 cover columns 10–13 and rows 20–24, with
     * columns 11–12 and rows 21–23 inside.
     */
    private static void fillTileBlock(int baseX, int baseY) {
        for (int ix2 = baseX; ix2 <= baseX + 3; ix2++) {
            for (int iy2 = baseY; iy2 <= baseY + 4; iy2++) {
                WorldMap.tiles[ix2 - 1][iy2 - 1] = 53;
                WorldMap.tileData[ix2 - 1][iy2 - 1] = 0;
            }
        }
        for (int ix2 = baseX + 1; ix2 <= baseX + 2; ix2++) {
            for (int iy2 = baseY + 1; iy2 <= baseY + 3; iy2++) {
                WorldMap.tiles[ix2 - 1][iy2 - 1] = 153;
                WorldMap.tileData[ix2 - 1][iy2 - 1] = 0;
            }
        }
    }

    /**
     * Variant 0, 1 and 2 give the letters R, N and E. Level 3 with variant 1 becomes prefix +
     * "rescraft/maps/<playerName>/N3.level". Any other variant returns an empty string.
     */
    private static String buildLevelPath(int levelID, int variant) {
        String path = new String();

        if (variant == 0) {
            path = new String(WorldMap.pathPrefix + "rescraft/maps/" + WorldMap.playerName + "/R" + levelID + ".level");
        }

        if (variant == 1) {
            path = new String(WorldMap.pathPrefix + "rescraft/maps/" + WorldMap.playerName + "/N" + levelID + ".level");
        }

        if (variant == 2) {
            path = new String(WorldMap.pathPrefix + "rescraft/maps/" + WorldMap.playerName + "/E" + levelID + ".level");
        }
        return new String(path);
    }

    /**
     * Saves the level being left under the old eventCooldown and deathCount, then makes levelID
     * and variant current. Variant 0 loads through loadLevel, which generates when needed.
     * Variants 1 and 2 load an existing store, or else build a special or standard level and save
     * it.
     */
    public static void switchLevel(int levelID, int variant) {
        LevelStorage.saveLevel(WorldMap.eventCooldown);
        WorldGenerator.resetSlots();
        WorldMap.deathCount = variant;
        WorldMap.eventCooldown = levelID;
        String levelPath = LevelStorage.buildLevelPath(levelID, variant);
        String levelPath2 = new String(levelPath);
        if (WorldMap.deathCount == 0) {
            LevelStorage.loadLevel(levelID);
        }

        if (variant == 1) {
            LevelStorage.resetSpriteStates();
            if (RmsStorage.hasRecord(levelPath2) != 1) {
                WorldGenerator.startSpecialLevel();
                // The 4 by 5 block covers columns selectedX-1 to selectedX+2 and rows selectedY-3
                // to selectedY+1 around the selected tile. It is placed before the first save, so
                // it is stored with the new level.
                LevelStorage.fillTileBlock(WorldMap.selectedX - 1, WorldMap.selectedY - 3);
                LevelStorage.saveLevel(levelID);
            } else {
                LevelStorage.loadLevel(levelID);
            }
        }

        if (variant == 2) {
            LevelStorage.resetSpriteStates();
            if (RmsStorage.hasRecord(levelPath2) != 1) {
                WorldGenerator.startStandardLevel();
                LevelStorage.saveLevel(levelID);
            } else {
                LevelStorage.loadLevel(levelID);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
