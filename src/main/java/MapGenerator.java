/*
 * Builds and resets a 128-column tile world stored in WorldMap's grids: fAnimations holds each
 * cell's tile id, and solidTiles holds a solid flag that this code writes as -1 or 0. Truth values
 * are carried as 0 or -1 ints and combined with &, | and ~. generateMap picks a spawn table and
 * then runs either the flat generator or the height-profile terrain generator. Both generators end
 * in placeMapFeatures, which scatters tiles and adds surface decorations. The same file also holds
 * a debug menu that edits the grids in place, plus the folder and map-file pickers drawn on
 * MainCanvas.graphics. Grid loops count from 1 and index with x - 1 and y - 1.
 */
import javax.microedition.lcdui.Graphics;

public class MapGenerator {
    public static int pendingState = 0;
    /**
     * applyMenuChoice sets this back to 0 after handling any choice, including one that matches no
     * branch.
     */
    public static int pendingCommand = 0;
    public static int spareValue;
    /**
     * buildRandomDigits sets this to 20 and uses it as the bound of its loop.
     */
    private static int digitCount = 0;

    /**
     * Debug menu: clear the map, regenerate resources, start rain,
     * jump to the edge level, or toggle the quality setting.
     */
    public static void applyMenuChoice() {
        // Choices are numbered 1 to 5 in menu order; any other result matches no branch below and
        // only clears pendingCommand.
        int choice = GameMenus.selectMenu6("DEBUG", "Clear map", "Res.regeneration", "Start rain", "\u0412 \u043a\u0440\u0430\u0439", "\u0421\u043c\u0435\u043d\u0438\u0442\u044c \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u043e");
        if (choice == 1) {
            // Sets each visited cell to tile 0, not solid, with tileState -1.
            for (int x = 1; 128 >= x; ++x) {
                for (int y = 1; 127 >= y; ++y) {
                    WorldMap.fAnimations[x - 1][y - 1] = 0;
                    WorldMap.solidTiles[x - 1][y - 1] = 0;
                    WorldMap.tileState[x - 1][y - 1] = -1;
                }
            }
        }

        if (choice == 2) {
            // Tiles 10, 11, 21, 16, 60, 22 and 89 go back to 3, and decorations 47, 31, 64 and 79
            // (79 only on type 66) are removed with their solid flag. These are the same ids that
            // placeMapFeatures places, so the call below lays them out again on the cleared cells.
            for (int x = 1; 128 >= x; ++x) {
                for (int y = 1; 128 >= y; ++y) {
                    // A cell set to 3 or 0 matches none of the values tested after it, so each
                    // cell changes at most once per visit.
                    if (WorldMap.fAnimations[x - 1][y - 1] > 0) {
                        if (WorldMap.fAnimations[x - 1][y - 1] == 10) {
                            WorldMap.fAnimations[x - 1][y - 1] = 3;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 11) {
                            WorldMap.fAnimations[x - 1][y - 1] = 3;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 21) {
                            WorldMap.fAnimations[x - 1][y - 1] = 3;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 16) {
                            WorldMap.fAnimations[x - 1][y - 1] = 3;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 60) {
                            WorldMap.fAnimations[x - 1][y - 1] = 3;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 22) {
                            WorldMap.fAnimations[x - 1][y - 1] = 3;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 89) {
                            WorldMap.fAnimations[x - 1][y - 1] = 3;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 47) {
                            WorldMap.fAnimations[x - 1][y - 1] = 0;
                            WorldMap.solidTiles[x - 1][y - 1] = 0;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 31) {
                            WorldMap.fAnimations[x - 1][y - 1] = 0;
                            WorldMap.solidTiles[x - 1][y - 1] = 0;
                        }
                        if (WorldMap.fAnimations[x - 1][y - 1] == 64) {
                            WorldMap.fAnimations[x - 1][y - 1] = 0;
                            WorldMap.solidTiles[x - 1][y - 1] = 0;
                        }
                        if (WorldMap.worldType == 66 && WorldMap.fAnimations[x - 1][y - 1] == 79) {
                            WorldMap.fAnimations[x - 1][y - 1] = 0;
                            WorldMap.solidTiles[x - 1][y - 1] = 0;
                        }
                    }
                }
            }

            placeMapFeatures();
        }

        if (choice == 3) {
            WorldMap.ticks = -1;
            WorldMap.cameraY = -1;
        }

        if (choice == 4) {
            // Switches the world to type 33 and builds a new flat map over the current one.
            startStandardLevel();
        }

        if (choice == 5) {
            // With the flag held as 0 or -1, bitwise NOT swaps it: ~0 is -1 and ~-1 is 0.
            WorldMap.lightEnabled = ~WorldMap.lightEnabled;
        }

        pendingCommand = 0;
    }

    public static void buildRandomDigits() {
        digitCount = 20;
        String outerPrefix = new String("");

        // Appends twenty random decimal digits, one per pass, to outerPrefix.
        for (int digits = 1; digitCount >= digits; ++digits) {
            String prefix = new StringBuffer().append(outerPrefix).append("").toString();
            // Masking off the sign bit keeps the value non-negative, so % 10 gives 0..9. A plain %
            // on a negative int would give -9..0.
            int digit = (MainCanvas.random.nextInt() & 2147483647) % 10;
            String appended = new StringBuffer().append(prefix).append(digit).toString();
            outerPrefix = new String(appended);
        }
    }

    private static int randomDigit() {
        // generateTerrain uses this 0..9 value for heights, positions and odds.
        return (MainCanvas.random.nextInt() & 2147483647) % 10;
    }

    public static void generateRandomMap() {
        int column;

        for (column = 1; 128 >= column; ++column) {
            // Every column gets the same height of 68, which gives a level surface.
            WorldMap.generateColumn(column, 68);
        }

        // Both sides of & are evaluated. generateMap only reaches this method with type 0, so this
        // branch runs when the type was set elsewhere first, as startStandardLevel does with 33.
        if ((WorldMap.worldType != 0) & (WorldMap.worldMode == 0)) {
            for (column = 1; 10 >= column; ++column) {
                // x falls in 5..122, which keeps plants away from the map edges; the row is fixed
                // at 87.
                WorldMap.growTree((MainCanvas.random.nextInt() & 2147483647) % 118 + 5, 87);
                WorldMap.growBush((MainCanvas.random.nextInt() & 2147483647) % 118 + 5, 87);
            }
        }

        // % 100 > 80 holds for 81..99, so the chance is 19 in 100.
        if (WorldMap.worldMode == 1 && (MainCanvas.random.nextInt() & 2147483647) % 100 > 80) {
            column = (MainCanvas.random.nextInt() & 2147483647) % 128 + 1;
            // Starts at a random row from 20 to 39 and places tile 53 in every row down to 67.
            for (int y = 20 + (MainCanvas.random.nextInt() & 2147483647) % 20; 67 >= y; ++y) {
                WorldMap.placeTile(column, y, 53, 0);
            }
        }

        placeMapFeatures();
    }

    private static void placeMapFeatures() {
        // Types other than 0 also get tiles 21 and 16, and they pass 15 instead of 60 as the third
        // argument for tiles 60 and 89.
        WorldMap.scatterFeatures(10, 20, 88, 127);
        WorldMap.scatterFeatures(11, 10, 40, 127);

        if (WorldMap.worldType != 0) {
            WorldMap.scatterFeatures(21, 3, 118, 127);
        }

        if (WorldMap.worldType != 0) {
            WorldMap.scatterFeatures(16, 4, 108, 123);
        }

        if (WorldMap.worldType != 0) {
            WorldMap.scatterFeatures(60, 40, 15, 127);
        } else {
            WorldMap.scatterFeatures(60, 40, 60, 127);
        }

        if (WorldMap.worldType != 0) {
            WorldMap.scatterFeatures(89, 20, 15, 127);
        } else {
            WorldMap.scatterFeatures(89, 20, 60, 127);
        }

        WorldMap.scatterFeatures(22, 6, 118, 127);

        // y starts at 2 because three of the checks write to index y - 2, the row before the
        // current one.
        for (int x = 1; 128 >= x; ++x) {
            for (int y = 2; 128 >= y; ++y) {
                // The ternary turns "tile is 2" into -1 or 0, which is then ANDed with this cell's
                // solid flag and with the complement of the previous row's flag. The result is
                // non-zero only for a solid tile 2 with an open cell before it. % 1000 > 950
                // passes 49 of 1000 draws.
                if (((WorldMap.fAnimations[x - 1][y - 1] == 2 ? -1 : 0) & WorldMap.solidTiles[x - 1][y - 1] & ~WorldMap.solidTiles[x - 1][y - 1 - 1]) != 0
                        && (MainCanvas.random.nextInt() & 2147483647) % 1000 > 950) {
                    WorldMap.fAnimations[x - 1][y - 1 - 1] = 47;
                    WorldMap.solidTiles[x - 1][y - 1 - 1] = -1;
                }

                // This repeats the same test. If the step above just placed 47, the previous row
                // is now solid, so the test fails and a cell never gets both 47 and 31.
                if (((WorldMap.fAnimations[x - 1][y - 1] == 2 ? -1 : 0) & WorldMap.solidTiles[x - 1][y - 1] & ~WorldMap.solidTiles[x - 1][y - 1 - 1]) != 0
                        && (MainCanvas.random.nextInt() & 2147483647) % 1000 > 950) {
                    WorldMap.fAnimations[x - 1][y - 1 - 1] = 31;
                    WorldMap.solidTiles[x - 1][y - 1 - 1] = -1;
                }

                // Only on type 66 and for rows before 64: a tile 61 followed by an empty cell gets
                // 79 in that next cell on 99 of 1000 draws (values 901..999).
                if (WorldMap.worldType == 66 && y < 64
                        && ((WorldMap.fAnimations[x - 1][y - 1] == 61) & (WorldMap.fAnimations[x - 1][y + 1 - 1] == 0))
                        && (MainCanvas.random.nextInt() & 2147483647) % 1000 > 900) {
                    WorldMap.fAnimations[x - 1][y + 1 - 1] = 79;
                    WorldMap.solidTiles[x - 1][y + 1 - 1] = -1;
                }

                // On any type other than 0, a solid tile 6 with an open cell before it gets
                // decoration 64 there, with the same 99-in-1000 odds.
                if (WorldMap.worldType != 0
                        && ((WorldMap.fAnimations[x - 1][y - 1] == 6 ? -1 : 0) & WorldMap.solidTiles[x - 1][y - 1] & ~WorldMap.solidTiles[x - 1][y - 1 - 1]) != 0
                        && (MainCanvas.random.nextInt() & 2147483647) % 1000 > 900) {
                    WorldMap.fAnimations[x - 1][y - 1 - 1] = 64;
                    WorldMap.solidTiles[x - 1][y - 1 - 1] = -1;
                }
            }
        }
    }

    public static void resetEntities() {
        // Clears position and amount for all 42 inventory slots, then the four worn slots and xp.
        for (int i = 1; 42 >= i; ++i) {
            Game.slots[i - 1].x = 0;
            Game.slots[i - 1].y = 0;
            Game.slots[i - 1].amount = 0;
        }
        Game.headSlot.x = 0;
        Game.headSlot.y = 0;
        Game.chestSlot.x = 0;
        Game.chestSlot.y = 0;
        Game.legsSlot.x = 0;
        Game.legsSlot.y = 0;
        Game.feetSlot.x = 0;
        Game.feetSlot.y = 0;
        Game.xp = 0;
        WorldMap.spawnEnabled = 0;
    }

    public static void generateMap() {
        // The spawn table (0..5) is chosen before either generator runs.
        WorldMap.setSpawnTable((MainCanvas.random.nextInt() & 2147483647) % 6);

        if (WorldMap.worldType == 0) {
            generateRandomMap();
            return;
        }
        generateTerrain();
    }

    public static void generateTerrain() {
        // Holds one height per column, at index x - 1. The values are adjusted in several passes
        // and then handed to generateColumn.
        int[] surface = new int[128];

        // Random base height per column
        for (int x = 1; 128 >= x; ++x) {
            // Base height 10..19, plus 10 when a second digit is 5 or more, giving 10..29.
            int height = randomDigit() + 10;
            if (randomDigit() >= 5) {
                height += 10;
            }
            surface[x - 1] = height;
        }

        for (int x = 1; 128 >= x; ++x) {
            // Because & does not short-circuit, both draws always happen. When the add case fails,
            // a further draw may subtract instead, so heights end up in 1..38.
            if ((randomDigit() >= 5) & (randomDigit() >= 3)) {
                surface[x - 1] = surface[x - 1] + randomDigit();
            } else if (randomDigit() >= 5) {
                surface[x - 1] = surface[x - 1] - randomDigit();
            }
        }

        if (((WorldMap.worldType == 1) | (WorldMap.worldType == 2)) && (MainCanvas.random.nextInt() & 2147483647) % 20 < 7) {
            // For types 1 and 2, with a chance of 7 in 20, one column at index 0, 10, ..., 90
            // becomes a spike of 118, which is 158 after the offset below.
            surface[randomDigit() * 10 + 1 - 1] = 118;
        }

        for (int x = 1; 128 >= x; ++x) {
            // The +40 offset moves ordinary heights to 41..78.
            surface[x - 1] = surface[x - 1] + 40;
        }

        // Smooth the height profile by averaging neighbours
        if ((WorldMap.worldType == 1) | (WorldMap.worldType == 2) | (WorldMap.worldType == 5)) {
            // Each pass runs left to right, and each column averages with its already smoothed
            // left neighbour; index 0 never changes. Example: a 158 spike at index 30 between 60s
            // becomes (158+60)/2 = 109 on the first pass, and index 31 becomes (60+109)/2 = 84.
            for (int pass = 1; 8 >= pass; ++pass) {
                for (int x = 1; 128 >= x; ++x) {
                    if (x > 1) {
                        surface[x - 1] = (surface[x - 1] + surface[x - 1 - 1]) / 2;
                    }
                }
            }
        } else {
            // Other types get four passes instead of eight, so their profile stays rougher.
            for (int pass = 1; 4 >= pass; ++pass) {
                for (int x = 1; 128 >= x; ++x) {
                    if (x > 1) {
                        surface[x - 1] = (surface[x - 1] + surface[x - 1 - 1]) / 2;
                    }
                }
            }
        }

        for (int x = 1; 128 >= x; ++x) {
            // Heights below 20 are raised to 20, and heights above 123 drop to 118. A spike at
            // index 0 is never smoothed, so it reaches this point at 158 and leaves as 118.
            if (surface[x - 1] < 20) {
                surface[x - 1] = 20;
            }
            if (surface[x - 1] > 123) {
                surface[x - 1] = 118;
            }
            WorldMap.generateColumn(x, surface[x - 1]);
        }

        if ((WorldMap.worldType != 33) & (WorldMap.worldType != 2)) {
            for (int i = 1; 16 >= i; ++i) {
                // Sixteen blobs at coordinates 4, 16, ..., 112, with size 2 for digits 0..5 and 3
                // for digits 6..9. Types 33 and 2 get none.
                WorldMap.generateBlob(12 * randomDigit() + 4, 12 * randomDigit() + 4, randomDigit() / 6 + 2);
            }
        }

        // The mask starts with 0, so this block never runs
        if ((0 & (WorldMap.worldType == 33 ? 0 : -1) & (WorldMap.worldType == 66 ? 0 : -1) & (WorldMap.worldType == 2 ? 0 : -1)) != 0) {
            int deepestX = 64;
            // Finds the column with the greatest height within 5..123, then spreads tile 4
            // sideways along row 128 - height - 1 until a solid cell or the edge stops it.
            for (int x = 5; 123 >= x; ++x) {
                if (surface[deepestX - 1] < surface[x - 1]) {
                    deepestX = x;
                }
            }
            int fillX = deepestX;
            int fillY = 128 - surface[fillX - 1] - 1;
            WorldMap.fAnimations[fillX - 1][fillY - 1] = 4;
            WorldMap.solidTiles[fillX - 1][fillY - 1] = 0;
            for (int x = fillX; fillX - 64 <= x; --x) {
                if (x > 1) {
                    if (WorldMap.solidTiles[x - 1][fillY - 1] != 0) {
                        break;
                    }
                    WorldMap.fAnimations[x - 1][fillY - 1] = 4;
                    WorldMap.solidTiles[x - 1][fillY - 1] = 0;
                }
            }
            for (int x = fillX; fillX + 64 >= x; ++x) {
                if (x < 128) {
                    if (WorldMap.solidTiles[x - 1][fillY - 1] != 0) {
                        break;
                    }
                    WorldMap.fAnimations[x - 1][fillY - 1] = 4;
                    WorldMap.solidTiles[x - 1][fillY - 1] = 0;
                }
            }
        }

        // The bound is drawn again on every test, so the number of passes is not fixed by the
        // first draw.
        for (int i = 1; (MainCanvas.random.nextInt() & 2147483647) % 8 + 3 >= i; ++i) {
            int startX = (MainCanvas.random.nextInt() & 2147483647) % 120 + 1;
            // rowY falls in 91..120. Index rowY - 2 gets tile 3 across nine columns, and index
            // rowY - 1 gets tile 13 across the inner seven, all not solid. startX of at most 120
            // keeps startX + 8 within 128.
            int rowY = 120 - (MainCanvas.random.nextInt() & 2147483647) % 30;
            for (int x = startX; startX + 8 >= x; ++x) {
                WorldMap.fAnimations[x - 1][rowY - 1 - 1] = 3;
                WorldMap.solidTiles[x - 1][rowY - 1 - 1] = 0;
            }
            for (int x = startX + 1; startX + 7 >= x; ++x) {
                WorldMap.fAnimations[x - 1][rowY - 1] = 13;
                WorldMap.solidTiles[x - 1][rowY - 1] = 0;
            }
        }

        // Types 3, 4 and 6 get 32 plants. A digit above 5 (6..9, four in ten) makes a tree,
        // otherwise a bush.
        if ((WorldMap.worldType == 3) | (WorldMap.worldType == 4) | (WorldMap.worldType == 6)) {
            for (int i = 1; 32 >= i; ++i) {
                int x = (MainCanvas.random.nextInt() & 2147483647) % 118 + 5;
                if (randomDigit() > 5) {
                    // The floor search starts one row before the column's height, and the plant
                    // goes one row before the row it returns.
                    WorldMap.growTree(x, WorldMap.findFloorRow(x, surface[x - 1] - 1) - 1);
                } else {
                    WorldMap.growBush(x, WorldMap.findFloorRow(x, surface[x - 1] - 1) - 1);
                }
            }
        }

        for (int x = 1; 128 >= x; ++x) {
            // y is one less than the row findFloorRow returns when searching from row 1. If the
            // next row holds tile 1 or 2 and y is not solid, y becomes tile 29 and its solid flag
            // is left as it was.
            int y = WorldMap.findFloorRow(x, 1) - 1;
            if ((((WorldMap.fAnimations[x - 1][y + 1 - 1] == 2 ? -1 : 0) | (WorldMap.fAnimations[x - 1][y + 1 - 1] == 1 ? -1 : 0))
                    & ~WorldMap.solidTiles[x - 1][y - 1]) != 0) {
                WorldMap.fAnimations[x - 1][y - 1] = 29;
            }
        }

        if (WorldMap.worldMode == 0) {
            // Only mode 0 gets scattered features here. Mode 1 gets the solid band below instead.
            placeMapFeatures();
        }

        if (WorldMap.worldMode == 1) {
            for (int x = 1; 128 >= x; ++x) {
                // Index 0 becomes solid tile 14. Rows 2 up to a bound of 4..8, drawn again on each
                // test, become solid with surfaceTiles[0].
                WorldMap.solidTiles[x - 1][0] = -1;
                WorldMap.fAnimations[x - 1][0] = 14;
                for (int y = 2; 4 + (MainCanvas.random.nextInt() & 2147483647) % 5 >= y; ++y) {
                    WorldMap.solidTiles[x - 1][y - 1] = -1;
                    int tile = WorldMap.surfaceTiles[0];
                    WorldMap.fAnimations[x - 1][y - 1] = tile;
                }
            }
        }

        // A few small structures standing on the surface
        if ((WorldMap.worldMode == 0) & (WorldMap.worldType == 1)) {
            // i starts at 2 and the bound is 2..4, drawn again on each test, so at least one and
            // at most three structures are built.
            for (int i = 2; (MainCanvas.random.nextInt() & 2147483647) % 3 + 2 >= i; ++i) {
                // startX falls in 10..107, so even the seven-column variant ends by column 113.
                int startX = (MainCanvas.random.nextInt() & 2147483647) % 98 + 10;
                int floorY = WorldMap.findFloorRow(startX, 1);
                // Values 6..9 (four in ten) build the seven-column variant; the rest build the
                // five-column one.
                if ((MainCanvas.random.nextInt() & 2147483647) % 10 > 5) {
                    // Each column gets a solid floor of tile 15 and three rows of tile 9 before
                    // it; only the outermost of those three rows is solid.
                    for (int x = startX; startX + 6 >= x; ++x) {
                        WorldMap.fAnimations[x - 1][floorY - 1] = 15;
                        WorldMap.solidTiles[x - 1][floorY - 1] = -1;
                        WorldMap.fAnimations[x - 1][floorY - 1 - 1] = 9;
                        WorldMap.solidTiles[x - 1][floorY - 1 - 1] = 0;
                        WorldMap.fAnimations[x - 1][floorY - 2 - 1] = 9;
                        WorldMap.solidTiles[x - 1][floorY - 2 - 1] = 0;
                        WorldMap.fAnimations[x - 1][floorY - 3 - 1] = 9;
                        WorldMap.solidTiles[x - 1][floorY - 3 - 1] = -1;
                    }
                    // Solid tile 7 walls replace tile 9 in the first and last columns across all
                    // three rows.
                    WorldMap.fAnimations[startX - 1][floorY - 1 - 1] = 7;
                    WorldMap.solidTiles[startX - 1][floorY - 1 - 1] = -1;
                    WorldMap.fAnimations[startX - 1][floorY - 2 - 1] = 7;
                    WorldMap.solidTiles[startX - 1][floorY - 2 - 1] = -1;
                    WorldMap.fAnimations[startX - 1][floorY - 3 - 1] = 7;
                    WorldMap.solidTiles[startX - 1][floorY - 3 - 1] = -1;
                    WorldMap.fAnimations[startX + 6 - 1][floorY - 1 - 1] = 7;
                    WorldMap.solidTiles[startX + 6 - 1][floorY - 1 - 1] = -1;
                    WorldMap.fAnimations[startX + 6 - 1][floorY - 2 - 1] = 7;
                    WorldMap.solidTiles[startX + 6 - 1][floorY - 2 - 1] = -1;
                    WorldMap.fAnimations[startX + 6 - 1][floorY - 3 - 1] = 7;
                    WorldMap.solidTiles[startX + 6 - 1][floorY - 3 - 1] = -1;
                    // Two non-solid tile 12 cells sit in the middle row at columns startX + 2 and
                    // startX + 4.
                    WorldMap.fAnimations[startX + 2 - 1][floorY - 2 - 1] = 12;
                    WorldMap.solidTiles[startX + 2 - 1][floorY - 2 - 1] = 0;
                    WorldMap.fAnimations[startX + 4 - 1][floorY - 2 - 1] = 12;
                    WorldMap.solidTiles[startX + 4 - 1][floorY - 2 - 1] = 0;
                } else {
                    // The narrow variant has five columns, walls at startX and startX + 4, and a
                    // single tile 12 at startX + 2.
                    for (int x = startX; startX + 4 >= x; ++x) {
                        WorldMap.fAnimations[x - 1][floorY - 1] = 15;
                        WorldMap.solidTiles[x - 1][floorY - 1] = -1;
                        WorldMap.fAnimations[x - 1][floorY - 1 - 1] = 9;
                        WorldMap.solidTiles[x - 1][floorY - 1 - 1] = 0;
                        WorldMap.fAnimations[x - 1][floorY - 2 - 1] = 9;
                        WorldMap.solidTiles[x - 1][floorY - 2 - 1] = 0;
                        WorldMap.fAnimations[x - 1][floorY - 3 - 1] = 9;
                        WorldMap.solidTiles[x - 1][floorY - 3 - 1] = -1;
                    }
                    WorldMap.fAnimations[startX - 1][floorY - 1 - 1] = 7;
                    WorldMap.solidTiles[startX - 1][floorY - 1 - 1] = -1;
                    WorldMap.fAnimations[startX - 1][floorY - 2 - 1] = 7;
                    WorldMap.solidTiles[startX - 1][floorY - 2 - 1] = -1;
                    WorldMap.fAnimations[startX - 1][floorY - 3 - 1] = 7;
                    WorldMap.solidTiles[startX - 1][floorY - 3 - 1] = -1;
                    WorldMap.fAnimations[startX + 4 - 1][floorY - 1 - 1] = 7;
                    WorldMap.solidTiles[startX + 4 - 1][floorY - 1 - 1] = -1;
                    WorldMap.fAnimations[startX + 4 - 1][floorY - 2 - 1] = 7;
                    WorldMap.solidTiles[startX + 4 - 1][floorY - 2 - 1] = -1;
                    WorldMap.fAnimations[startX + 4 - 1][floorY - 3 - 1] = 7;
                    WorldMap.solidTiles[startX + 4 - 1][floorY - 3 - 1] = -1;
                    WorldMap.fAnimations[startX + 2 - 1][floorY - 2 - 1] = 12;
                    WorldMap.solidTiles[startX + 2 - 1][floorY - 2 - 1] = 0;
                }
            }
        }
    }

    public static void startSpecialLevel() {
        // The type and surface tiles are set before generateTerrain, which reads surfaceTiles[0]
        // in mode 1. In mode 0, generateTerrain already calls placeMapFeatures, so features are
        // scattered twice on this path.
        WorldMap.worldType = 66;
        WorldMap.surfaceTiles[0] = 61;
        WorldMap.surfaceTiles[1] = 13;
        WorldMap.surfaceTiles[2] = 61;
        generateTerrain();
        placeMapFeatures();
    }

    public static void startStandardLevel() {
        // Setting type 33 first lets generateRandomMap take its tree and bush branch when the mode
        // is 0.
        WorldMap.worldType = 33;
        WorldMap.surfaceTiles[0] = 63;
        WorldMap.surfaceTiles[1] = 53;
        WorldMap.surfaceTiles[2] = 63;
        generateRandomMap();
    }

    public static String selectFolder(String folders) {
        // Clearing before the split keeps entries from an earlier split out of this list.
        StringSplitter.clear();
        StringSplitter.split(folders, "|");
        int count = StringSplitter.count();
        int savedLineHeight = GameMenus.lineHeight;
        int selected;
        // The list is shown only for more than one folder; a single folder is chosen as index 0
        // without a menu.
        if (count > 1) {
            GameMenus.nightFlag = 3;
            int savedRed = WorldMap.unusedFlag;
            int savedGreen = WorldMap.scrollY;
            int savedBlue = WorldMap.scrollX;
            // These three values are the red, green and blue that chooseMapFile passes to
            // setColor. They are set to 250 while the list is open and restored afterwards.
            WorldMap.unusedFlag = 250;
            WorldMap.scrollY = 250;
            WorldMap.scrollX = 250;
            // selectFromList counts from 1, so subtracting 1 turns its result into a splitter
            // index.
            selected = GameMenus.selectFromList("Select a Folder", folders) - 1;
            WorldMap.unusedFlag = savedRed;
            WorldMap.scrollY = savedGreen;
            WorldMap.scrollX = savedBlue;
        } else {
            selected = 0;
        }

        String folder = StringSplitter.get(selected);
        System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Sel catalog: \"").append(folder).toString()).append("\" (").toString()).append(selected).toString()).append(')').toString());
        // The entry is read before the clear below empties the splitter.
        String entry = StringSplitter.get(selected);
        String result = new String(entry);
        StringSplitter.clear();
        // Restores the line height saved on entry, whichever branch ran.
        GameMenus.lineHeight = savedLineHeight;
        return result;
    }

    public static void initMapFolders() {
        String folder = selectFolder(RmsStorage.getType());
        // pathPrefix becomes "/" followed by the chosen folder.
        WorldMap.pathPrefix = new String(new StringBuffer().append(String.valueOf('/')).append(folder).toString());
        // A result other than 1 resets the store. "rescraft/" is checked before "rescraft/maps/".
        if (RmsStorage.hasRecord(new StringBuffer().append(WorldMap.pathPrefix).append("rescraft/").toString()) != 1) {
            RmsStorage.resetStore(new StringBuffer().append(WorldMap.pathPrefix).append("rescraft/").toString());
        }

        if (RmsStorage.hasRecord(new StringBuffer().append(WorldMap.pathPrefix).append("rescraft/maps/").toString()) != 1) {
            RmsStorage.resetStore(new StringBuffer().append(WorldMap.pathPrefix).append("rescraft/maps/").toString());
        }
    }

    public static String chooseMapFile(int loadMode) {
        try {
            int selected = 0;
            int listTop = 20;
            new StringBuffer().append(WorldMap.pathPrefix).append("rescraft/maps/");
            // The listing is a "|"-separated string of entries. It is split only when it is not
            // empty.
            String slotPrefix = RmsStorage.getSlotPrefix();
            String listing = new String(slotPrefix);
            if (listing.compareTo("") != 0) {
                StringSplitter.clear();
                StringSplitter.split(listing, "|");
            }

            GameMenus.idle();
            GameMenus.idle();
            GameMenus.idle();
            GameMenus.idle();
            GameMenus.idle();
            // loadMode acts as a 0 or -1 flag: ~loadMode is 0 only when loadMode is -1. The menu
            // runs when entries exist or when not loading, so loading with an empty listing skips
            // straight to the default name.
            if (((listing.compareTo("") == 0 ? 0 : -1) | ~loadMode) != 0) {
                int action;
                do {
                    GameMenus.drawScene();
                    GameMenus.idle();
                    MainCanvas.graphics.setColor(0, 0, 0);
                    MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), GameMenus.lineHeight);
                    MainCanvas.graphics.setColor(255, 255, 255);
                    if (loadMode != 0) {
                        MainCanvas.graphics.drawString(GameMenus.getLocalizedString(15), 5, 2, 20);
                    } else {
                        MainCanvas.graphics.drawString(GameMenus.getLocalizedString(16), 5, 2, 20);
                    }

                    int row;
                    // Rows are 34 pixels apart with 30-pixel boxes starting at listTop + 5.
                    // Example: with listTop 20, row 2 spans y 93 to 123.
                    for (row = 0; StringSplitter.count() - 1 >= row; ++row) {
                        if (selected == row) {
                            MainCanvas.graphics.setColor(100, 100, 100);
                        } else {
                            MainCanvas.graphics.setColor(0, 0, 0);
                        }
                        MainCanvas.graphics.fillRect(5, listTop + 5 + row * 34, MainCanvas.screen.getWidth() - 10, 30);
                        MainCanvas.graphics.setColor(200, 200, 200);
                        if (selected == row) {
                            MainCanvas.graphics.drawRect(5, listTop + 5 + row * 34, MainCanvas.screen.getWidth() - 10, 30);
                        }

                        MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
                        MainCanvas.graphics.fillRect(10, listTop + 10 + row * 34, 20, 20);
                        MainCanvas.graphics.setColor(0, 0, 0);
                        MainCanvas.graphics.drawRect(10, listTop + 10 + row * 34, 20, 20);
                        MainCanvas.graphics.setColor(255, 255, 255);
                        Graphics g = MainCanvas.graphics;
                        g.drawString(new StringBuffer().append(String.valueOf(' ')).append(row + 1).toString(), 12, listTop + 12 + row * 34, 20);
                        MainCanvas.graphics.setColor(255, 255, 255);
                        MainCanvas.graphics.drawString(StringSplitter.get(row), 35, listTop + 10 + row * 34, 20);
                        // Hovering the pointer strictly inside a row's 34-pixel band selects that
                        // row.
                        if ((GameMenus.getPointerY() > listTop + 5 + row * 34) & (GameMenus.getPointerY() < listTop + 5 + (row + 1) * 34)) {
                            selected = row;
                        }
                    }

                    // Extra entry for creating a new map
                    if (~loadMode != 0) {
                        if (selected == StringSplitter.count()) {
                            MainCanvas.graphics.setColor(WorldMap.unusedFlag / 3, WorldMap.scrollY / 3, WorldMap.scrollX / 3);
                        } else {
                            MainCanvas.graphics.setColor(WorldMap.unusedFlag / 5, WorldMap.scrollY / 5, WorldMap.scrollX / 5);
                        }
                        MainCanvas.graphics.fillRect(5, listTop + 5 + row * 34, MainCanvas.screen.getWidth() - 10, 30);
                        MainCanvas.graphics.setColor(200, 200, 200);
                        MainCanvas.graphics.drawRect(5, listTop + 5 + row * 34, MainCanvas.screen.getWidth() - 10, 30);
                        MainCanvas.graphics.setColor(255, 255, 255);
                        MainCanvas.graphics.drawString(GameMenus.getLocalizedString(17), 35, listTop + 10 + row * 34, 20);
                        if ((GameMenus.getPointerY() > listTop + 5 + row * 34) & (GameMenus.getPointerY() < listTop + 5 + (row + 1) * 34)) {
                            selected = row;
                        }
                    }

                    // Scrolls 5 pixels per frame so the selected box stays between y 25 and the
                    // screen height minus 50.
                    if (listTop + 5 + selected * 34 > MainCanvas.screen.getHeight() - 50) {
                        listTop -= 5;
                    }

                    if (listTop + 5 + selected * 34 < 25) {
                        listTop += 5;
                    }

                    MainCanvas canvas = MainCanvas.instance;
                    canvas.repaint();
                    canvas.serviceRepaints();
                    // The 50 ms sleep limits the loop to about twenty frames per second.
                    Thread.sleep(50L);
                    int key = MainCanvas.takeLastKey();
                    // Game action 1 is Canvas.UP. A key code of 0 means no key was pressed and
                    // maps to action 0.
                    if ((action = key != 0 ? MainCanvas.instance.getGameAction(key) : 0) == 1 && selected > 0) {
                        --selected;
                    }

                    // Game action 6 is Canvas.DOWN. Load mode stops at the last listed entry;
                    // otherwise the cursor can reach the extra entry at index count.
                    if (action == 6) {
                        if (loadMode != 0) {
                            if (selected < StringSplitter.count() - 1) {
                                ++selected;
                            }
                        } else if (selected < StringSplitter.count()) {
                            ++selected;
                        }
                    }
                } while (((action != 8 ? 0 : -1) | GameMenus.zero()) == 0);
            }

            String fileName = new String("map1.map");
            if (((listing.compareTo("") == 0 ? 0 : -1) & loadMode) != 0) {
                // Entries end in one extra character, which is cut off to get the file name.
                String trimmed = StringSplitter.get(selected).substring(0, StringSplitter.get(selected).length() - 1);
                fileName = new String(trimmed);
            }

            // Outside load mode, a selection past the last listed entry asks for a new name. The
            // default is "World_" plus 0..9999, and ".map" is appended.
            if ((~loadMode & (selected <= StringSplitter.count() - 1 ? 0 : -1)) != 0) {
                String prompt = GameMenus.getLocalizedString(18);
                int number = (MainCanvas.random.nextInt() & 2147483647) % 10000;
                String name = WorldMap.promptText(prompt, new StringBuffer().append("World_").append(number).toString(), 30);
                name = new StringBuffer().append(name).append(".map").toString();
                fileName = new String(name);
            } else if ((selected >= 0) & (selected < StringSplitter.count())) {
                String trimmed = StringSplitter.get(selected).substring(0, StringSplitter.get(selected).length() - 1);
                fileName = new String(trimmed);
            }

            return fileName;
        } catch (Throwable thrown) {
            // Rethrows unchanged, so checked exceptions such as Thread.sleep's
            // InterruptedException leave without a throws clause.
            throw throwUnchecked(thrown);
        }
    }

    public static void resetSlots() {
        // Clears the lifetime of all 10 particles, then the position and text of all 12 signs.
        for (int i = 1; 10 >= i; ++i) {
            WorldMap.particles[i - 1].lifetime = 0;
            WorldMap.particles[i - 1].lifetime = 0;
        }

        for (int i = 1; 12 >= i; ++i) {
            WorldMap.signs[i - 1].x = 0;
            WorldMap.signs[i - 1].y = 0;
            WorldMap.signs[i - 1].text = "";
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown as it is. The
     * RuntimeException return type lets callers write "throw throwUnchecked(...)" so the compiler
     * sees that path end.
     */
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
