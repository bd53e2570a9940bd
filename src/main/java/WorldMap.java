/*
 * Keeps a 128 by 128 tile world in three parallel static grids and runs its generation, simulation
 * and drawing. tiles holds each cell's type, tileData a 0/-1 flag that getCellState reports as
 * solidity for most types, and collision a 0/-1 reveal flag that the drawing code uses to hide
 * cells. The static initializer fills every image slot and object pool with placeholders, and
 * load() then crops the real images from resource sheets. Per frame, updateFps sets frameDelta for
 * time-scaled effects, while most simulation steps work inside a window around selectedX/selectedY
 * given by minCol, maxCol, minRow and maxRow, so findGroundY, which moves that point, steers where
 * the world updates. Generators mostly write through placeBlock, which also moves the updateTiles
 * scan block next to each written cell.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Tile world: map storage, simulation and rendering.
 * Tile coordinates are 1-based (1..128); flags stored in ints use 0 for false and -1 for true.
 */
public class WorldMap {
    public static int scrollX;
    public static Image placeholderImage;
    public static Entity[] entities;
    public static Image helmetImage;
    public static Image chestplateImage;
    public static Image leggingsImage;
    public static Image bootsImage;
    private static Image ashadowImage;
    public static Image spareImage;
    public static int scrollY;
    public static int spawnTimer;
    /**
     * Column of the cell updateSpawnCursor inspects on its next call; with cursorY it walks the
     * whole map one cell per call, down each column and then on to the next, wrapping back to (1,
     * 1).
     */
    private static int cursorX;
    /**
     * Three tile ids chosen by setSpawnTable and consumed by setupColumn: index 2 fills a column
     * from the surface to the bottom, index 0 replaces the surface cell, and index 1 overwrites a
     * few cells just below the surface.
     */
    public static int[] spawnTypes;
    public static Image[] tileImages;
    /**
     * Number of 32-pixel weather tiles spanning the screen, plus one; drawBackground loops
     * 0..visibleCols inclusive and starts one tile left of the screen, so the scrolled layer
     * leaves no gap at either edge.
     */
    private static int visibleCols;
    private static int visibleRows;
    private static Image backgroundImage;
    private static Sign[] spareSigns;
    /**
     * Half the screen size in 16-pixel tiles, plus one, fixed in the static initializer; minCol,
     * maxCol, minRow and maxRow use it to bound the window of cells processed around
     * selectedX/selectedY. A 240 by 320 screen gives 240/2/16+1 = 8 columns and 320/2/16+1 = 11
     * rows.
     */
    private static int viewRadiusX;
    private static int viewRadiusY;
    public static int pendingSpawns;
    private static int cursorY;
    private static Image[] damageImages;
    /**
     * Fixed-point frame-time factor written by updateFps as 25 divided by the measured fps and
     * capped at 2.0; it is 1.0 at 25 fps and 0.5 at 50 fps, so speeds multiplied by it stay
     * roughly per-second rather than per-frame.
     */
    public static int frameDelta;
    public static Image firImage;
    /**
     * Pool of ten particles, addressed as slot - 1 by 1-based loops; a slot is free while its
     * anchor is 0, and otherwise anchor holds the tile id the particle shows.
     */
    public static Particle[] particles;
    /**
     * Tile coordinates written by findGroundY from a pixel position; they centre the processing
     * window of minCol..maxCol and minRow..maxRow, place the red 2x2 marker on the minimap and
     * pick the cell drawSignText checks.
     */
    public static int selectedX;
    public static int selectedY;
    /**
     * Tile coordinates last computed by findFloorY; updateParticles reads them right after that
     * call to test the particle's own cell.
     */
    public static int blockX;
    public static int blockY;
    /**
     * Three fixed-point countdowns set by addEffect for ids 1..3 and run down by drawEffects while
     * they stay above zero.
     */
    public static int[] effectLevels;
    public static int dx;
    public static int dy;
    public static Image firLitImage;
    public static int fps;
    private static int lastFrameTime;
    // A non-zero value suppresses spawnParticles.
    public static int spawnEnabled;
    public static int eventTimer;
    public static int dayTime;
    public static int eventCooldown = 0;
    /**
     * Treated as a 0/-1 flag: at -1 minRow drops its two-row margin, and any non-zero value makes
     * drawBackground trace rain per column instead of tiling rainImage and lets
     * drawTilesWithOverlays add drop shadows and edge darkening.
     */
    public static int lightEnabled;
    public static int debugFlag;
    public static int animFrame;
    public static int eventIndex;
    public static Image guiTopImage;
    public static Image guiMidImage;
    public static Image guiBottomImage;
    public static int eventCount;
    public static int eventLevel;
    public static int eventFlagA;
    public static int eventFlagB;
    public static int killCount;
    public static int deathCount;
    public static int mapSeed;
    public static int currentLevel;
    /**
     * Top-left corner of the 5x5 block updateTiles handles next; updateTiles steps it by 4 through
     * the window, and placeBlock moves it to 4 cells up and left of any cell it writes so that
     * area is refreshed on the next call.
     */
    private static int scanStartX;
    /**
     * Pixel x that findGroundY uses on slope tiles 33 and 34 to find the ground height inside the
     * cell.
     */
    public static int playerOffset;
    private static int scanStartY;
    /**
     * Tile type per cell, indexed [x - 1][y - 1] from 1-based coordinates; 0 is the empty type,
     * which the minimap draws as sky and placeBlock writes when carving.
     */
    public static int[][] tiles;
    private static Image lightTileImage;
    /**
     * Compared with selectedX in minCol and maxCol to widen the window by a further viewRadiusX on
     * one side; mapMaxY does the same for minRow.
     */
    public static int mapMaxX;
    private static Image lavaLightImage;
    public static int mapMaxY;
    public static Image[] shadowImages;
    private static Image[] lightImages;
    /**
     * Per-cell 0/-1 flag parallel to tiles; getCellState returns it as the cell's solidity except
     * for the tile types it lists, and several passes read it directly, for example a cell with 0
     * is drawn darker and lets tiles above it fall.
     */
    public static int[][] tileData;
    /**
     * Per-cell reveal flag, -1 when revealed: drawFogOfWar blacks out any window cell that is not
     * -1, the minimap shows such cells black, and updateTiles, revealCircle and setupColumn set
     * it.
     */
    public static int[][] collision;
    public static Image bufferImage;
    public static String playerName;
    public static int cameraX;
    public static int cameraY;
    /**
     * Column mergeSigns processes on its next call; it moves right by one per call and restarts at
     * minCol when it leaves the window.
     */
    private static int mobSweepColumn;
    public static int signIndex;
    public static String pathPrefix;
    private static Image rainImage;
    private static Image lightImage;
    private static Image rainImage2;
    private static Image rainImage3;
    /**
     * Fixed-point vertical phase of the weather layer, advanced each frame by drawBackground and
     * reset to 0 once it passes 31 so it stays within one 32-pixel tile.
     */
    private static int snowOffset;
    public static Sign[] signs;
    public static Image[] ambientImages;
    /**
     * 1-based index into signs of the label drawSignText shows, 0 when none is shown.
     */
    private static int activeSignIndex;
    private static Image snowImage;
    public static int shakeX;
    public static int shakeY;
    /**
     * lastSpawnDir, lastSpawnId, lastSpawnX and lastSpawnY hold the last spawn request
     * updateSpawnCursor found at a tile 25.
     */
    public static int lastSpawnDir;
    public static int lastSpawnId;
    public static int lastSpawnX;
    public static int lastSpawnY;
    public static int ticks;
    private static Image[] ssaoImages;
    public static int spawnPosX;
    public static int spawnPosY;
    public static int extraFlag;

    static {
        dayTime = 0;
        eventTimer = 0;
        lightEnabled = 0;
        debugFlag = 0;
        extraFlag = 0;
        eventCount = 0;
        scrollX = 0;
        eventLevel = 0;
        eventFlagA = 0;
        eventFlagB = 0;
        killCount = 0;
        deathCount = 0;
        mapSeed = 0;
        cursorX = 0;
        cursorY = 0;
        playerName = new String();
        cameraX = 0;
        currentLevel = 0;
        cameraY = 0;
        spawnTypes = new int[3];
        pathPrefix = new String();
        scanStartX = 0;
        scanStartY = 0;
        mobSweepColumn = 0;
        // Every image slot gets a 1x1 placeholder, so slots that load() never assigns, such as 90
        // and 205, still hold a drawable image.
        tileImages = new Image[206];
        // These loops count through the shared static cell MainCanvas.loopIndex[0]; each do-while
        // runs its body before testing and the bound is the last index, so 0..205 fills all 206
        // slots.
        MainCanvas.loopIndex[0] = 0;
        do {
            tileImages[MainCanvas.loopIndex[0]] = Image.createImage(1, 1);
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 205);
        damageImages = new Image[3];
        MainCanvas.loopIndex[0] = 0;
        do {
            damageImages[MainCanvas.loopIndex[0]] = Image.createImage(1, 1);
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 2);
        firImage = Image.createImage(1, 1);
        firLitImage = Image.createImage(1, 1);
        Image.createImage(1, 1);
        spareImage = Image.createImage(1, 1);
        fps = 0;
        entities = new Entity[5];
        MainCanvas.loopIndex[0] = 0;
        do {
            entities[MainCanvas.loopIndex[0]] = new Entity();
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 4);
        // The three grids start zero-filled: every cell empty, non-solid and unrevealed until
        // generation writes it.
        tiles = new int[128][128];
        tileData = new int[128][128];
        collision = new int[128][128];
        // Twelve sign records, each free while its x is 0; placeBlock claims them and removeSign
        // frees them.
        signs = new Sign[12];
        MainCanvas.loopIndex[0] = 0;
        do {
            signs[MainCanvas.loopIndex[0]] = new Sign();
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 11);
        spareSigns = new Sign[12];
        MainCanvas.loopIndex[0] = 0;
        do {
            spareSigns[MainCanvas.loopIndex[0]] = new Sign();
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 11);
        particles = new Particle[10];
        MainCanvas.loopIndex[0] = 0;
        do {
            particles[MainCanvas.loopIndex[0]] = new Particle();
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 9);
        bufferImage = Image.createImage(1, 1);
        rainImage = Image.createImage(1, 1);
        helmetImage = Image.createImage(1, 1);
        chestplateImage = Image.createImage(1, 1);
        leggingsImage = Image.createImage(1, 1);
        bootsImage = Image.createImage(1, 1);
        snowImage = Image.createImage(1, 1);
        lightTileImage = Image.createImage(1, 1);
        Image.createImage(1, 1);
        lightImage = Image.createImage(1, 1);
        spawnEnabled = 0;
        shakeX = 0;
        ticks = 0;
        shakeY = 0;
        shadowImages = new Image[6];
        MainCanvas.loopIndex[0] = 0;
        do {
            shadowImages[MainCanvas.loopIndex[0]] = Image.createImage(1, 1);
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 5);
        ambientImages = new Image[6];
        MainCanvas.loopIndex[0] = 0;
        do {
            ambientImages[MainCanvas.loopIndex[0]] = Image.createImage(1, 1);
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 5);
        lightImages = new Image[4];
        MainCanvas.loopIndex[0] = 0;
        do {
            lightImages[MainCanvas.loopIndex[0]] = Image.createImage(1, 1);
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 3);
        ssaoImages = new Image[4];
        MainCanvas.loopIndex[0] = 0;
        do {
            ssaoImages[MainCanvas.loopIndex[0]] = Image.createImage(1, 1);
            MainCanvas.loopIndex[0]++;
        } while (MainCanvas.loopIndex[0] <= 3);
        selectedX = 0;
        selectedY = 0;
        blockX = 0;
        blockY = 0;
        lastFrameTime = 0;
        animFrame = 0;
        viewRadiusX = 0;
        viewRadiusY = 0;
        spawnPosX = 0;
        spawnPosY = 0;
        playerOffset = 0;
        mapMaxX = 0;
        mapMaxY = 0;
        signIndex = 0;
        snowOffset = 0;
        visibleCols = 0;
        visibleRows = 0;
        activeSignIndex = 0;
        pendingSpawns = 0;
        scrollY = 0;
        spawnTimer = 0;
        frameDelta = 0;
        eventIndex = 0;
        guiTopImage = Image.createImage(1, 1);
        guiMidImage = Image.createImage(1, 1);
        guiBottomImage = Image.createImage(1, 1);
        Image.createImage(1, 1);
        rainImage2 = Image.createImage(1, 1);
        rainImage3 = Image.createImage(1, 1);
        lavaLightImage = Image.createImage(1, 1);
        ashadowImage = Image.createImage(1, 1);
        backgroundImage = Image.createImage(1, 1);
        effectLevels = new int[3];
        dx = 0;
        dy = 0;
        lastSpawnDir = 0;
        lastSpawnX = 0;
        lastSpawnY = 0;
        lastSpawnId = 0;
        // visibleCols/visibleRows and viewRadiusX/viewRadiusY are computed only here, from the
        // screen size at class load.
        visibleCols = MainCanvas.screen.getWidth() / 32 + 1;
        visibleRows = MainCanvas.screen.getHeight() / 32 + 1;
        // Each particle gets a random bob direction of +1 or -1 in frameIndex; the mask clears the
        // sign bit so % 2 yields 0 or 1, and bobParticles later reverses the direction at the ends
        // of the swing.
        for (int index = 1; 10 >= index; index++) {
            if ((MainCanvas.random.nextInt() & 0x7fffffff) % 2 == 1) {
                particles[index - 1].frameIndex = 1;
            } else {
                particles[index - 1].frameIndex = -1;
            }
        }
        viewRadiusX = MainCanvas.screen.getWidth() / 2 / 16 + 1;
        viewRadiusY = MainCanvas.screen.getHeight() / 2 / 16 + 1;
        MainCanvas.graphics.getFont().stringWidth("X");
        scanStartX = 1;
        scanStartY = 1;
        // Resource loads throw checked exceptions; rethrow passes them on unchecked, so a missing
        // image makes class initialization fail instead of leaving the 1x1 placeholder in place.
        try {
            lavaLightImage = Image.createImage("/lava_light.png");
            backgroundImage = Image.createImage("/bg01.png");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Clamps a 1-based coordinate to 1..128 so coordinates derived from pixels always index the
     * grids. Pixel -5 gives -5/16+1 = 1, since Java division truncates toward zero, and pixel 2100
     * gives 132, clamped to 128.
     */
    private static int clampCoord(int value) {
        int result;
        if (value <= 0) {
            result = 1;
        } else if (value > 128) {
            result = 128;
        } else {
            result = value;
        }
        return result;
    }

    /**
     * Splits a fixed-point value: MathUtil.toInt gives the whole part, and the leftover fraction
     * xp - toFixed(level) rounds it up when it beats a random threshold from
     * MathUtil.randomBetween(0, 50000), so larger fractions round up more often.
     */
    public static int xpToLevel(int xp) {
        int level = MathUtil.toInt(xp);
        if (xp - MathUtil.toFixed(level) > MathUtil.randomBetween(0, 50000)) {
            level++;
        }
        return level;
    }

    /**
     * Ids outside 1..3 are only logged; a valid id stores time converted to fixed point in slot id
     * - 1, replacing any remaining time rather than adding to it.
     */
    public static void addEffect(int effectId, int time) {
        System.out.println("Add effect ID: " + effectId);
        if (effectId > 0 & effectId < 4) {
            effectLevels[effectId - 1] = MathUtil.toFixed(time);
        }
    }

    /**
     * Runs the three effect countdowns and draws the first two around the point (x, y). Each
     * active slot loses a random amount scaled by frameDelta per call, so an effect lasts about
     * the same wall time at any frame rate and stops once its value falls to zero or below.
     */
    public static void drawEffects(int x, int y) {
        if (effectLevels[0] > MathUtil.toFixed(0)) {
            effectLevels[0] = effectLevels[0] - MathUtil.scale(MathUtil.randomBetween(0, 50000), frameDelta);
            // Alternates firImage and firLitImage on the parity of animFrame so the image
            // flickers; anchor 20 is Graphics.TOP | Graphics.LEFT, as in every drawImage call in
            // this class.
            if ((animFrame & 1) != 0) {
                MainCanvas.graphics.drawImage(firImage, x - 8, y - 16, 20);
            } else {
                MainCanvas.graphics.drawImage(firLitImage, x - 8, y - 16, 20);
            }
        }
        if (effectLevels[1] > MathUtil.toFixed(0)) {
            effectLevels[1] = effectLevels[1] - MathUtil.scale(MathUtil.randomBetween(0, 50000), frameDelta);
            // Slot 1 shows backgroundImage in a 60x60 window whose top-left is (x - 30, y - 46)
            // and paints black around it with four rectangles: left of the window, right of it,
            // above it and below it; the last one may run past the screen bottom and is clipped.
            int left = x - 30;
            int top = y - 30 - 16;
            MainCanvas.graphics.drawImage(backgroundImage, left, top, 20);
            MainCanvas.graphics.setColor(0, 0, 0);
            MainCanvas.graphics.fillRect(0, 0, left, MainCanvas.screen.getHeight());
            MainCanvas.graphics.fillRect(left + 60, 0, MainCanvas.screen.getWidth() - left - 60, MainCanvas.screen.getHeight());
            MainCanvas.graphics.fillRect(left, 0, 60, top);
            MainCanvas.graphics.fillRect(left, top + 60, 60, MainCanvas.screen.getHeight());
        }
        // Slot 2 only counts down here; nothing is drawn for it.
        if (effectLevels[2] > MathUtil.toFixed(0)) {
            effectLevels[2] = effectLevels[2] - MathUtil.scale(MathUtil.randomBetween(0, 50000), frameDelta);
        }
    }

    /**
     * Examines one cell per call at (cursorX, cursorY) and then advances the cursor, so one full
     * map pass takes 16384 calls. A visit may record a spawn request, clear an unsupported run of
     * tiles 98/99, or remove a tile 8 or 78 with no 7, 32 or 77 nearby.
     */
    public static void updateSpawnCursor() {
        minCol();
        minRow();
        // Guards the first call, when both cursor fields are still 0, before they are used as
        // indexes.
        if (cursorX <= 0) {
            cursorX = 1;
        }
        if (cursorY <= 0) {
            cursorY = 1;
        }
        int tileType = tiles[cursorX - 1][cursorY - 1];
        // A tile 25 with a row below it is a spawn request: the id of the tile beneath goes to
        // lastSpawnId, the cell above to lastSpawnX/lastSpawnY and -1 to lastSpawnDir, and a log
        // line with the id and cursor position is printed.
        if (tileType == 25 & cursorY < 128) {
            int mobId = tiles[cursorX - 1][cursorY + 1 - 1];
            lastSpawnDir = -1;
            lastSpawnX = cursorX;
            lastSpawnY = cursorY - 1;
            lastSpawnId = mobId;
            System.out.println("\u0437\u0430\u043f\u0440\u043e\u0448\u0435\u043d \u0441\u043f\u0430\u0432\u043d \u043c\u043e\u0431\u0430 ID:"
                    + mobId + " \u0432 \u043f\u043e\u0437\u0438\u0446\u0438\u0438 [" + cursorX + ';' + cursorY + ']');
        }
        // When the cell below is not solid and is not an open door's lower half (98), the unbroken
        // run of 98/99 from this cell upward is cleared, except that row 1 is never cleared.
        // cursorY < 128 must stay first so that row + 1 is never read off the map.
        if (cursorY < 128 && getCellState(cursorX, cursorY + 1) != -1 && (tileType == 99 | tileType == 98) && tiles[cursorX - 1][cursorY] != 98) {
            for (int row = cursorY; row > 0; row--) {
                if (row > 1) {
                    if (!(tiles[cursorX - 1][row - 1] == 99 | tiles[cursorX - 1][row - 1] == 98)) {
                        break;
                    }
                    tiles[cursorX - 1][row - 1] = 0;
                    tileData[cursorX - 1][row - 1] = 0;
                }
            }
        }
        if (tileType == 8 | tileType == 78) {
            // Leaves without a trunk in a 5x5 area disappear.
            boolean trunkNearby = false;
            // Searches the 5x5 block centred on the cursor; cells outside columns 1..128 and rows
            // 1..127 are skipped by the bounds test rather than read.
            for (int x = cursorX - 2; cursorX + 2 >= x; x++) {
                for (int y = cursorY - 2; cursorY + 2 >= y; y++) {
                    int nearTile;
                    if ((x > 0 & x <= 128 & y > 0 & y < 128)
                            && ((nearTile = tiles[x - 1][y - 1]) == 7 | nearTile == 32 | nearTile == 77)) {
                        trunkNearby = true;
                    }
                }
            }
            if (!trunkNearby) {
                tiles[cursorX - 1][cursorY - 1] = 0;
                tileData[cursorX - 1][cursorY - 1] = 0;
            }
        }
        // Moves down the column first: (5, 128) becomes (6, 1), and after (128, 128) the column
        // overflows to 129 and the next test restarts at (1, 1).
        cursorY++;
        if (cursorY > 128) {
            cursorX++;
            cursorY = 1;
        }
        if (cursorX > 128) {
            cursorX = 1;
            cursorY = 1;
        }
    }

    /**
     * Membership test in this class's 0/-1 style: -1 for ids 104..111, 116..119, 163..166 and
     * 192..195, else 0. The & and | here are non-short-circuit boolean operators with & binding
     * tighter, so each pair of comparisons forms one range.
     */
    public static int isLiquidTile(int tileId) {
        return (tileId >= 104 & tileId <= 111 | tileId >= 116 & tileId <= 119
                | tileId >= 163 & tileId <= 166 | tileId >= 192 & tileId <= 195) ? -1 : 0;
    }

    /**
     * -1 for ids 120..131 and 159..162, else 0, using the same range-pair pattern as isLiquidTile.
     */
    public static int isFoliageTile(int tileId) {
        return (tileId >= 120 & tileId <= 131 | tileId >= 159 & tileId <= 162) ? -1 : 0;
    }

    /**
     * Draws the whole map at one pixel per cell, centred on screen over a white backing 137 pixels
     * wide and captionHeight taller than wide. Each cell starts as sky or grey and is overridden
     * by every later matching rule, so the last applicable one wins: tile colours, then halving
     * for background cells, black for unrevealed cells, and red for the marker at the selected
     * position.
     */
    public static void drawMinimap() {
        int captionHeight = MainCanvas.graphics.getFont().getHeight() + 2;
        int left = (MainCanvas.screen.getWidth() - 128) / 2;
        int top = (MainCanvas.screen.getHeight() - 128) / 2;
        MainCanvas.graphics.setColor(255, 255, 255);
        MainCanvas.graphics.fillRect(left - 3, top - 3, 137, captionHeight + 137);
        for (int pixelX = 0; 127 >= pixelX; pixelX++) {
            for (int pixelY = 0; 127 >= pixelY; pixelY++) {
                // Skips column 128 and rows 1 and 128; drawn cells sit 2 pixels inside the
                // backing's top-left corner.
                if (pixelX + 1 > 0 & pixelX + 1 < 128 & pixelY + 1 > 1 & pixelY + 1 < 128) {
                    int red;
                    int green;
                    int blue;
                    if (tiles[pixelX + 1 - 1][pixelY + 1 - 1] == 0) {
                        // Empty cells get a vertical gradient that darkens with depth and clamps
                        // at 0: pixelY 30 gives (20, 190, 220) and pixelY 60 gives (0, 160, 190).
                        red = 50 - pixelY;
                        green = 220 - pixelY;
                        blue = 250 - pixelY;
                        if (red < 0) {
                            red = 0;
                        }
                        if (green < 0) {
                            green = 0;
                        }
                        if (blue < 0) {
                            blue = 0;
                        }
                    } else {
                        red = 100;
                        green = 100;
                        blue = 100;
                    }
                    int tileId = tiles[pixelX + 1 - 1][pixelY + 1 - 1];
                    if (tileId == 1 | tileId == 7 | tileId == 78) {
                        red = 140;
                        green = 90;
                        blue = 0;
                    }
                    // Tile 78 matches both this rule and the previous one; this later rule wins.
                    if (tileId == 2 | tileId == 8 | tileId == 78) {
                        red = 0;
                        green = 170;
                        blue = 0;
                    }
                    if (tileId == 32 | tileId == 28 | tileId == 26 | tileId == 27) {
                        red = 230;
                        green = 230;
                        blue = 230;
                    }
                    if (tileId == 3 | tileId == 10 | tileId == 11 | tileId == 15 | tileId == 16 | tileId == 22
                            | tileId == 52) {
                        red = 150;
                        green = 150;
                        blue = 150;
                    }
                    if (tileId == 6 | tileId == 51 | tileId == 79) {
                        red = 210;
                        green = 210;
                        blue = 0;
                    }
                    if (tileId == 4) {
                        red = 0;
                        green = 150;
                        blue = 255;
                    }
                    if (tileId == 13) {
                        red = 250;
                        green = 180;
                        blue = 0;
                    }
                    // Halves the colour of a non-empty cell whose tileData is 0: ~0 is -1, which
                    // survives the & with the -1 mask, while a tileData of -1 becomes 0 and leaves
                    // the colour alone.
                    if ((~tileData[pixelX + 1 - 1][pixelY + 1 - 1] & (tileId != 0 ? -1 : 0)) != 0) {
                        red /= 2;
                        green /= 2;
                        blue /= 2;
                    }
                    // Any cell not revealed, meaning collision other than -1, turns black and
                    // hides its tile colour.
                    if (collision[pixelX + 1 - 1][pixelY + 1 - 1] != -1) {
                        red = 0;
                        green = 0;
                        blue = 0;
                    }
                    // These four tests paint a 2x2 block with the selected cell at its top-left:
                    // pixelX + 1 - 1 == selectedX picks cell column selectedX + 1, and the row
                    // tests work the same way.
                    if (pixelX + 1 == selectedX & pixelY + 1 == selectedY) {
                        red = 255;
                        green = 0;
                        blue = 0;
                    }
                    if (pixelX + 1 - 1 == selectedX & pixelY + 1 == selectedY) {
                        red = 255;
                        green = 0;
                        blue = 0;
                    }
                    if (pixelX + 1 == selectedX & pixelY + 1 - 1 == selectedY) {
                        red = 255;
                        green = 0;
                        blue = 0;
                    }
                    if (pixelX + 1 - 1 == selectedX & pixelY + 1 - 1 == selectedY) {
                        red = 255;
                        green = 0;
                        blue = 0;
                    }
                    MainCanvas.graphics.setColor(red, green, blue);
                    MainCanvas.graphics.fillRect(left + pixelX + 2, top + pixelY + 2, 1, 1);
                }
            }
        }
        // Active particles appear as green 2x2 dots; their pixel position divided by 16 gives
        // their cell offset on the map.
        for (int index = 1; 10 >= index; index++) {
            if (particles[index - 1].anchor > 0) {
                int dotX = (MainCanvas.screen.getWidth() - 128) / 2 + particles[index - 1].x / 16 + 1;
                int dotY = (MainCanvas.screen.getHeight() - 128) / 2 + particles[index - 1].y / 16 + 1;
                MainCanvas.graphics.setColor(0, 255, 0);
                MainCanvas.graphics.fillRect(dotX - 1, dotY - 1, 2, 2);
            }
        }
    }

    /**
     * For cells in a window narrowed inside minCol..maxCol and minRow..maxRow, reveals a radius-4
     * circle around any tile 41 or any cell just below a tile 87, and a radius-5 circle around any
     * tile 79. Starting rows at minRow() + 3 keeps the index of the cell above inside the grid.
     */
    public static void scatterTiles() {
        for (int col = minCol() + 1; maxCol() - 2 >= col; col++) {
            for (int row = minRow() + 3; maxRow() - 3 >= row; row++) {
                if (tiles[col - 1][row - 1] == 41 | tiles[col - 1][row - 1 - 1] == 87) {
                    revealCircle(col, row, 4);
                }
                if (tiles[col - 1][row - 1] == 79) {
                    revealCircle(col, row, 5);
                }
            }
        }
    }

    /**
     * -1 for tiles 175, 176 and 67, else 0; returned as an int so it can be &-combined with
     * tileData flags.
     */
    private static int isWallTile(int tileType) {
        return (tileType == 175 | tileType == 176 | tileType == 67) ? -1 : 0;
    }

    /**
     * Refreshes one 5x5 block per call at (scanStartX, scanStartY): recomputes reveal flags, lets
     * neighbours reshape some tiles, grows tile 37 through growTree and toggles tiles 153/154 and
     * 197/198. The block then advances by 4, so successive calls sweep the window around the
     * selected cell in columns of blocks.
     */
    public static void updateTiles() {
        for (int tileX = scanStartX; scanStartX + 4 >= tileX; tileX++) {
            for (int tileY = scanStartY; scanStartY + 4 >= tileY; tileY++) {
                // Border cells are skipped, so the reads of neighbours one step away in every
                // direction stay inside the grid.
                if (tileX > 1 & tileX < 128 & tileY > 1 & tileY < 128) {
                    if (tileX > 0 & tileX <= 128 & tileY == 1) {
                        collision[tileX - 1][tileY - 1] = -1;
                    }
                    if (tileX > 1 & tileX < 128 & tileY > 1 & tileY <= 128) {
                        // The reveal flag is rebuilt on every visit. It becomes -1 when this cell
                        // is open (state 0, so ~state is -1) and the cell above is revealed or
                        // holds tile 13; otherwise when an open neighbour above, left or right is
                        // revealed. Light thus spreads down through open cells and onto the first
                        // solid cell beside a revealed open one.
                        collision[tileX - 1][tileY - 1] = 0;
                        if ((~getCellState(tileX, tileY) & (collision[tileX - 1][tileY - 1 - 1]
                                | (tiles[tileX - 1][tileY - 1 - 1] == 13 ? -1 : 0))) != 0) {
                            collision[tileX - 1][tileY - 1] = -1;
                        } else if (tileY > 1) {
                            if ((~getCellState(tileX, tileY - 1) & collision[tileX - 1][tileY - 1 - 1]
                                    | ~getCellState(tileX - 1, tileY) & collision[tileX - 1 - 1][tileY - 1]
                                    | ~getCellState(tileX + 1, tileY) & collision[tileX + 1 - 1][tileY - 1]) != 0) {
                                collision[tileX - 1][tileY - 1] = -1;
                            } else {
                                collision[tileX - 1][tileY - 1] = 0;
                            }
                        }
                    }
                    // A cell holding 41, 67, 85 or 175..178 directly under a tile 4 or 13 is
                    // cleared to empty.
                    if ((tiles[tileX - 1][tileY - 1 - 1] == 4 | tiles[tileX - 1][tileY - 1 - 1] == 13)
                            && (tiles[tileX - 1][tileY - 1] == 41 | tiles[tileX - 1][tileY - 1] == 67
                            | tiles[tileX - 1][tileY - 1] == 85
                            | tiles[tileX - 1][tileY - 1] >= 175 & tiles[tileX - 1][tileY - 1] <= 178)) {
                        tiles[tileX - 1][tileY - 1] = 0;
                        tileData[tileX - 1][tileY - 1] = 0;
                    }
                    // Inside the map, a tile 175, 176 or 67 turns a 65 just above it into 87, and
                    // turns a 67 two cells up into 85 when the cell in between has its tileData
                    // flag set.
                    if ((isWallTile(tiles[tileX - 1][tileY - 1])
                            & (tileY > 1 & tileX > 1 & tileX < 128 & tileY < 128 ? -1 : 0)) != 0) {
                        if (tiles[tileX - 1][tileY - 1 - 1] == 65) {
                            tiles[tileX - 1][tileY - 1 - 1] = 87;
                        }
                        if (tileY > 2
                                && (tileData[tileX - 1][tileY - 1 - 1] & (tiles[tileX - 1][tileY - 2 - 1] == 67 ? -1 : 0)) != 0) {
                            tiles[tileX - 1][tileY - 2 - 1] = 85;
                        }
                    }
                    // Only one of these per-type rules runs per cell per visit; tile pairs 153/154
                    // and 197/198 swap on every visit, so they alternate as often as the scan
                    // block passes over them.
                    if (tiles[tileX - 1][tileY - 1] == 37) {
                        growTree(tileX, tileY);
                    } else if (tiles[tileX - 1][tileY - 1] == 153) {
                        tiles[tileX - 1][tileY - 1] = 154;
                    } else if (tiles[tileX - 1][tileY - 1] == 154) {
                        tiles[tileX - 1][tileY - 1] = 153;
                    } else if (tiles[tileX - 1][tileY - 1] == 197) {
                        tiles[tileX - 1][tileY - 1] = 198;
                    } else if (tiles[tileX - 1][tileY - 1] == 198) {
                        tiles[tileX - 1][tileY - 1] = 197;
                    } else if (tiles[tileX - 1][tileY - 1] == 86 & tileY < 127) {
                        // A tile 86 changes a 175 below-left into 177, a 176 below-right into 178
                        // and a 65 directly below into 87.
                        if (tileX > 1) {
                            if (tiles[tileX - 1 - 1][tileY + 1 - 1] == 175) {
                                tiles[tileX - 1 - 1][tileY + 1 - 1] = 177;
                            }
                            if (tiles[tileX + 1 - 1][tileY + 1 - 1] == 176) {
                                tiles[tileX + 1 - 1][tileY + 1 - 1] = 178;
                            }
                        }
                        if (tiles[tileX - 1][tileY + 1 - 1] == 65) {
                            tiles[tileX - 1][tileY + 1 - 1] = 87;
                        }
                    } else if (tiles[tileX - 1][tileY - 1] == 87 & tileY > 1 & tileY < 127) {
                        // Tile 87 reverts to 65 unless it still has 86 above it or 67, 175 or 176
                        // below it.
                        if (tiles[tileX - 1][tileY - 1 - 1] != 86 & tiles[tileX - 1][tileY + 1 - 1] != 67
                                & tiles[tileX - 1][tileY + 1 - 1] != 176 & tiles[tileX - 1][tileY + 1 - 1] != 175) {
                            tiles[tileX - 1][tileY - 1] = 65;
                        }
                    } else if ((tiles[tileX - 1][tileY - 1] == 85 | tiles[tileX - 1][tileY - 1] == 67) & tileY < 126) {
                        // Tiles 85 and 67 are normalised to 67 and become 85 only when the cell
                        // below has tileData set and the cell two below is 175, 176 or 67; the
                        // 176/178 and 175/177 rules below apply the same test to the left and
                        // right neighbour instead.
                        tiles[tileX - 1][tileY - 1] = 67;
                        if ((tileData[tileX - 1][tileY + 1 - 1] & isWallTile(tiles[tileX - 1][tileY + 2 - 1])) != 0) {
                            tiles[tileX - 1][tileY - 1] = 85;
                        }
                    } else if ((tiles[tileX - 1][tileY - 1] == 176 | tiles[tileX - 1][tileY - 1] == 178)
                            & tileX > 1 & tileY < 126) {
                        tiles[tileX - 1][tileY - 1] = 176;
                        if ((tileData[tileX - 1 - 1][tileY - 1] & isWallTile(tiles[tileX - 1 - 1][tileY + 1 - 1])) != 0) {
                            tiles[tileX - 1][tileY - 1] = 178;
                        }
                    } else if ((tiles[tileX - 1][tileY - 1] == 175 | tiles[tileX - 1][tileY - 1] == 177)
                            & tileX < 128 & tileY < 126) {
                        tiles[tileX - 1][tileY - 1] = 175;
                        if ((tileData[tileX + 1 - 1][tileY - 1] & isWallTile(tiles[tileX + 1 - 1][tileY + 1 - 1])) != 0) {
                            tiles[tileX - 1][tileY - 1] = 177;
                        }
                    }
                }
            }
        }
        // Moves the block down by 4, so 5-row blocks overlap by one row: rows 10..14 are followed
        // by 14..18. Past maxRow() - 4 the block restarts at minRow() one step right, and past
        // maxCol() - 4 the sweep restarts at the window's top-left.
        scanStartY += 4;
        if (scanStartY > maxRow() - 4) {
            scanStartY = minRow();
            scanStartX += 4;
        }
        if (scanStartX > maxCol() - 4) {
            scanStartX = minCol();
            scanStartY = minRow();
        }
    }

    /**
     * Picks the three generation tile ids for a level and stores the level in currentLevel, which
     * drawBackground and replaceTiles read. Levels 1 and 3 and any level outside 0..5 keep the
     * defaults 2, 1, 3; level 0 gives 4, 4, 6, level 2 gives 6, 51, 3, and levels 4 and 5 give 28,
     * 1, 3.
     */
    public static void setSpawnTable(int level) {
        spawnTypes[0] = 2;
        spawnTypes[1] = 1;
        spawnTypes[2] = 3;
        currentLevel = level;
        if (level == 0) {
            spawnTypes[0] = 4;
            spawnTypes[1] = 4;
            spawnTypes[2] = 6;
        }
        if (level == 1) {
            spawnTypes[0] = 2;
            spawnTypes[1] = 1;
            spawnTypes[2] = 3;
        }
        if (level == 2) {
            spawnTypes[0] = 6;
            spawnTypes[1] = 51;
            spawnTypes[2] = 3;
        }
        if (level == 3) {
            spawnTypes[0] = 2;
            spawnTypes[1] = 1;
            spawnTypes[2] = 3;
        }
        if (level == 4) {
            spawnTypes[0] = 28;
            spawnTypes[1] = 1;
            spawnTypes[2] = 3;
        }
        if (level == 5) {
            spawnTypes[0] = 28;
            spawnTypes[1] = 1;
            spawnTypes[2] = 3;
        }
    }

    /**
     * Advances timed tile chains over the whole map in one pass: 95→96→97→49, 91→92→93→94→47 and
     * 200→201→202→203→31, the last two setting tileData to -1. Each chain is an if/else, so a cell
     * moves at most one step per call; the outer test lets only ids above 90 or equal to 64
     * through.
     */
    public static void advanceTileCycle() {
        for (int col = 1; 128 >= col; col++) {
            for (int row = 1; 128 >= row; row++) {
                if (tiles[col - 1][row - 1] > 90 | tiles[col - 1][row - 1] == 64) {
                    if (tiles[col - 1][row - 1] == 95) {
                        tiles[col - 1][row - 1] = 96;
                    } else if (tiles[col - 1][row - 1] == 96) {
                        tiles[col - 1][row - 1] = 97;
                    } else if (tiles[col - 1][row - 1] == 97) {
                        tiles[col - 1][row - 1] = 49;
                    }
                    if (tiles[col - 1][row - 1] == 91) {
                        tiles[col - 1][row - 1] = 92;
                    } else if (tiles[col - 1][row - 1] == 92) {
                        tiles[col - 1][row - 1] = 93;
                    } else if (tiles[col - 1][row - 1] == 93) {
                        tiles[col - 1][row - 1] = 94;
                    } else if (tiles[col - 1][row - 1] == 94) {
                        tiles[col - 1][row - 1] = 47;
                        tileData[col - 1][row - 1] = -1;
                    }
                    if (tiles[col - 1][row - 1] == 200) {
                        tiles[col - 1][row - 1] = 201;
                    } else if (tiles[col - 1][row - 1] == 201) {
                        tiles[col - 1][row - 1] = 202;
                    } else if (tiles[col - 1][row - 1] == 202) {
                        tiles[col - 1][row - 1] = 203;
                    } else if (tiles[col - 1][row - 1] == 203) {
                        tiles[col - 1][row - 1] = 31;
                        tileData[col - 1][row - 1] = -1;
                    }
                    // A tile 64 in rows 2..122 extends into a non-solid cell above while the cell
                    // three below is not 64, so a column grows one cell per call and stops at four
                    // cells. A lone 64 at row 50 becomes rows 49..50, then 48..50, then 47..50,
                    // where the top cell sees 64 at row 50 and stops.
                    if ((tiles[col - 1][row - 1] == 64 & row > 1) && row < 123
                            && tiles[col - 1][row + 3 - 1] != 64 && getCellState(col, row - 1) != -1) {
                        tiles[col - 1][row - 1 - 1] = 64;
                        tileData[col - 1][row - 1 - 1] = -1;
                    }
                }
            }
        }
    }

    /**
     * Single-cell form of the first two chains in advanceTileCycle (95..97 and 91..94), moving the
     * cell at (x, y) one step; tile 64 and the 200..203 chain are not handled here.
     */
    public static void advanceTile(int x, int y) {
        if (tiles[x - 1][y - 1] > 90) {
            if (tiles[x - 1][y - 1] == 95) {
                tiles[x - 1][y - 1] = 96;
            } else if (tiles[x - 1][y - 1] == 96) {
                tiles[x - 1][y - 1] = 97;
            } else if (tiles[x - 1][y - 1] == 97) {
                tiles[x - 1][y - 1] = 49;
            }
            if (tiles[x - 1][y - 1] == 91) {
                tiles[x - 1][y - 1] = 92;
            } else if (tiles[x - 1][y - 1] == 92) {
                tiles[x - 1][y - 1] = 93;
            } else if (tiles[x - 1][y - 1] == 93) {
                tiles[x - 1][y - 1] = 94;
            } else if (tiles[x - 1][y - 1] == 94) {
                tiles[x - 1][y - 1] = 47;
                tileData[x - 1][y - 1] = -1;
            }
        }
    }

    /**
     * Combines nearby particles of the same type: for each active source it takes the first other
     * slot with the same anchor closer than 16 pixels whose combined count stays at most 64, adds
     * the source count to it and frees the source. Counts 40 and 30 would make 70 and stay apart,
     * while 40 and 20 merge into 60.
     */
    public static void mergeMobs() {
        for (int sourceIndex = 1; 10 >= sourceIndex; sourceIndex++) {
            if (particles[sourceIndex - 1].anchor > 0) {
                for (int index = 1; 10 >= index; index++) {
                    if (sourceIndex != index & particles[index - 1].anchor == particles[sourceIndex - 1].anchor) {
                        int deltaX = particles[sourceIndex - 1].x - particles[index - 1].x;
                        int deltaY = particles[sourceIndex - 1].y - particles[index - 1].y;
                        // The distance is compared in fixed point: the squared pixel distance goes
                        // through toFixed and MathUtil.sqrt and is compared with toFixed(16).
                        if (MathUtil.sqrt(MathUtil.toFixed(deltaX * deltaX + deltaY * deltaY)) < MathUtil.toFixed(16)
                                && particles[index - 1].count + particles[sourceIndex - 1].count <= 64) {
                            particles[index - 1].count = particles[index - 1].count + particles[sourceIndex - 1].count;
                            particles[sourceIndex - 1].anchor = 0;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the active sign's label in a tan box centred horizontally just below mid-screen. With
     * no active sign, a selected tile 43 is matched against the sign records by position and
     * activated, so its label appears from the next call; moving the selection onto any other tile
     * clears it.
     */
    public static void drawSignText() {
        if (activeSignIndex > 0) {
            MainCanvas.graphics.setColor(220, 180, 120);
            String label = signs[activeSignIndex - 1].label;
            MainCanvas.graphics.fillRect(
                    (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(label)) / 2 - 10,
                    MainCanvas.screen.getHeight() / 2 + 5,
                    MainCanvas.graphics.getFont().stringWidth(label) + 20, 25);
            MainCanvas.graphics.setColor(0, 0, 0);
            MainCanvas.graphics.drawString(label,
                    (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(label)) / 2,
                    MainCanvas.screen.getHeight() / 2 + 5, 20);
        } else if ((selectedX > 0 & selectedY > 0) && tiles[selectedX - 1][selectedY - 1] == 43) {
            // signIndex is a shared static used as the loop counter; it ends at 13 when no record
            // matches.
            signIndex = 1;
            while (12 >= signIndex) {
                if (signs[signIndex - 1].x == selectedX & signs[signIndex - 1].y == selectedY) {
                    activeSignIndex = signIndex;
                    break;
                }
                signIndex++;
            }
        }
        if ((selectedX > 0 & selectedY > 0) && tiles[selectedX - 1][selectedY - 1] != 43) {
            activeSignIndex = 0;
        }
    }

    /**
     * Frees the first sign record at the given position: x and y back to 0 mark the slot free for
     * placeBlock, and the label becomes "1". Does nothing when no record matches.
     */
    public static void removeSign(int signX, int signY) {
        for (int index = 1; 12 >= index; index++) {
            if (signs[index - 1].x == signX & signs[index - 1].y == signY) {
                signs[index - 1].label = "1";
                signs[index - 1].x = 0;
                signs[index - 1].y = 0;
                return;
            }
        }
    }

    /**
     * Draws the weather layer for currentLevel behind the tiles: levels 4 and 5 tile snowImage,
     * levels 0, 1 and 3 either trace rain per map column or tile rainImage, and other levels draw
     * nothing. x % 32 keeps the tiled layer's horizontal phase locked to the camera offset.
     */
    public static void drawBackground(int x, int y) {
        int offsetX = x % 32;
        if (currentLevel == 4 | currentLevel == 5) {
            for (int col = 0; visibleCols >= col; col++) {
                for (int row = 0; visibleRows >= row; row++) {
                    MainCanvas.graphics.drawImage(snowImage, (col - 1 << 5) + offsetX,
                            (row << 5) + MathUtil.toInt(snowOffset) - 32, 20);
                }
            }
            // The snow drifts by a random fixed-point step scaled by frameDelta, so its speed
            // varies from frame to frame.
            snowOffset += MathUtil.scale(MathUtil.randomBetween(0, 50000), frameDelta);
        }
        if (currentLevel == 0 | currentLevel == 1 | currentLevel == 3) {
            if (lightEnabled != 0) {
                int top = minRow();
                int bottom = maxRow();
                for (int col = minCol(); maxCol() >= col; col++) {
                    int row = 1;
                    while (bottom >= row) {
                        // Each cell with tileData 0 from the top of the column down gets
                        // lightImage one tile higher, shifted by snowOffset; only rows from
                        // minRow() are drawn, but the scan starts at row 1 so a flagged cell above
                        // the window still ends the column.
                        if (tileData[col - 1][row - 1] == 0) {
                            if (row >= top) {
                                MainCanvas.graphics.drawImage(lightImage, x + (col - 1 << 4),
                                        y + (row - 2 << 4) + MathUtil.toInt(snowOffset), 20);
                            }
                            row++;
                            continue;
                        }
                        // Splash on the first solid tile of the column.
                        if ((MainCanvas.random.nextInt() & 0x7fffffff) % 100 > 50) {
                            // A random pick between rainImage2 (49 in 100, for values 51..99) and
                            // rainImage3 varies the splash from frame to frame.
                            MainCanvas.graphics.drawImage(rainImage2, x + (col - 1 << 4), y + (row - 2 << 4), 20);
                        } else {
                            MainCanvas.graphics.drawImage(rainImage3, x + (col - 1 << 4), y + (row - 2 << 4), 20);
                        }
                        break;
                    }
                }
                snowOffset += MathUtil.scale(MathUtil.toFixed(2), frameDelta);
            } else {
                for (int col = 0; visibleCols >= col; col++) {
                    for (int row = 0; visibleRows >= row; row++) {
                        MainCanvas.graphics.drawImage(rainImage, (col - 1 << 5) + offsetX,
                                (row << 5) + MathUtil.toInt(snowOffset) - 32, 20);
                    }
                }
                snowOffset += MathUtil.scale(MathUtil.toFixed(2), frameDelta);
            }
        }
        // Wraps the phase once it passes 31 pixels in fixed point, so the offset stays within one
        // 32-pixel weather tile.
        if (snowOffset > MathUtil.toFixed(31)) {
            snowOffset = MathUtil.toFixed(0);
        }
    }

    /**
     * Measures the time since the previous call, draws the fps in the bottom-left corner (red
     * below 10, green above 25, otherwise white) and derives frameDelta. Elapsed 50 ms gives fps
     * 20 and frameDelta 25/20 = 1.25; elapsed 200 ms gives fps 5, whose 5.0 is capped to 2.0.
     */
    public static void updateFps() {
        // The int truncation still gives the right difference for intervals under about 24 days,
        // since two's-complement subtraction wraps consistently.
        int currentTime = (int) System.currentTimeMillis();
        int elapsed = currentTime - lastFrameTime;
        // A zero interval would divide by zero; treating it as 1 ms caps fps at 1000.
        if (elapsed == 0) {
            elapsed = 1;
        }
        fps = 1000 / elapsed;
        lastFrameTime = currentTime;
        MainCanvas.graphics.setColor(255, 255, 255);
        if (fps < 10) {
            MainCanvas.graphics.setColor(255, 0, 0);
        }
        if (fps > 25) {
            MainCanvas.graphics.setColor(0, 255, 0);
        }
        MainCanvas.graphics.drawString("" + fps, 2, MainCanvas.screen.getHeight() - 22, 20);
        // Intervals longer than a second give fps 0; forcing 1 keeps MathUtil.divide from dividing
        // by zero, and the cap below limits the result to 2.0 anyway.
        if (fps == 0) {
            fps = 1;
        }
        int fixedFps = MathUtil.toFixed(fps);
        frameDelta = MathUtil.divide(MathUtil.toFixed(25), fixedFps);
        if (frameDelta > MathUtil.toFixed(2)) {
            frameDelta = MathUtil.toFixed(2);
        }
    }

    /**
     * Puts a particle showing tileType into the first free slot; when all ten are busy it is
     * dropped. With spawnSpark non-zero some types add a second particle 2 pixels right: 142 adds
     * 147 with count 2, 132 adds 114 and 136 adds 149. The while loop replaces a final recursive
     * call for 136: it reruns the body with the new arguments and spawnSpark 0, which returns
     * after placing it.
     */
    public static void spawnParticles(int tileType, int count, int x, int y, int speed, int spawnSpark) {
        while (true) {
            // Any non-zero spawnEnabled makes every call a no-op, including the follow-up
            // particles.
            if (spawnEnabled != 0) {
                return;
            }
            if (tileType != 0) {
                for (int slot = 1; 10 >= slot; slot++) {
                    if (particles[slot - 1].anchor == 0) {
                        particles[slot - 1].anchor = tileType;
                        particles[slot - 1].count = count;
                        particles[slot - 1].x = x;
                        particles[slot - 1].y = y;
                        // The particle keeps its own image, made by ImageUtil.copyImage from the
                        // tile image with arguments 8, 8.
                        particles[slot - 1].image = ImageUtil.copyImage(tileImages[tileType], 8, 8);
                        particles[slot - 1].pivot = (MainCanvas.random.nextInt() & 0x7fffffff) % 3;
                        // pivot starts at 0, 1 or 2 as the vertical bob offset, and delay is the
                        // lifetime counted in updateParticles calls.
                        particles[slot - 1].delay = 2400;
                        particles[slot - 1].speed = speed;
                        break;
                    }
                }
            }
            if (spawnSpark == 0) {
                return;
            }
            if (tileType == 142) {
                spawnParticles(147, 2, x + 2, y, 0, 0);
            }
            if (tileType == 132) {
                spawnParticles(114, 1, x + 2, y, 0, 0);
            }
            if (tileType != 136) {
                break;
            }
            spawnSpark = 0;
            speed = 0;
            x += 2;
            count = 1;
            tileType = 149;
        }
    }

    /**
     * Frees all ten slots; the other fields stay as they are until a slot is reused.
     */
    public static void clearParticles() {
        for (int slot = 1; 10 >= slot; slot++) {
            particles[slot - 1].anchor = 0;
        }
    }

    /**
     * Moves each active particle down 4 pixels per call until it reaches the top of the first
     * solid cell below, then snaps it there. A particle whose cell holds tile 13, or whose delay
     * has dropped below zero, is freed; with delay 2400 that happens on the 2401st call.
     */
    public static void updateParticles() {
        for (int slot = 1; 10 >= slot; slot++) {
            if (particles[slot - 1].anchor != 0) {
                // x - 4 probes the column under the sprite's left edge; findFloorY also sets
                // blockX/blockY, which the tile 13 test below reads, so the two must stay in this
                // order.
                int floorY = findFloorY(particles[slot - 1].x - 4, particles[slot - 1].y);
                if (particles[slot - 1].y < floorY) {
                    particles[slot - 1].y = particles[slot - 1].y + 4;
                } else {
                    particles[slot - 1].y = floorY;
                }
                if (tiles[blockX - 1][blockY - 1] == 13) {
                    particles[slot - 1].anchor = 0;
                }
                particles[slot - 1].delay = particles[slot - 1].delay - 1;
                if (particles[slot - 1].delay < 0) {
                    particles[slot - 1].anchor = 0;
                }
            }
        }
    }

    /**
     * Swings each active particle's pivot by frameIndex and reverses direction once pivot goes
     * above 0 or below -1; starting from 0 with direction +1 the values run 0, 1, 0, -1, -2, -1,
     * 0, 1, swinging between -2 and 1.
     */
    public static void bobParticles() {
        for (int slot = 1; 10 >= slot; slot++) {
            if (particles[slot - 1].anchor != 0) {
                particles[slot - 1].pivot = particles[slot - 1].pivot + particles[slot - 1].frameIndex;
                if (particles[slot - 1].pivot > 0 | particles[slot - 1].pivot < -1) {
                    particles[slot - 1].frameIndex = -particles[slot - 1].frameIndex;
                }
            }
        }
    }

    /**
     * Draws each active particle 4 pixels left of and 8 pixels above its position plus the camera
     * offset (x, y), with pivot added for the bob.
     */
    public static void drawParticles(int x, int y) {
        for (int index = 1; 10 >= index; index++) {
            if (particles[index - 1].anchor != 0) {
                MainCanvas.graphics.drawImage(particles[index - 1].image, particles[index - 1].x - 4 + x,
                        particles[index - 1].y - 8 + y + particles[index - 1].pivot, 20);
            }
        }
    }

    /**
     * Top row of the processing window: selectedY - viewRadiusY, extended up by another radius
     * when selectedY > 128 - mapMaxY, clamped to at least 1, then moved down 2 unless lightEnabled
     * is -1. selectedY 40 and viewRadiusY 11 with mapMaxY 0 and lightEnabled 0 give 29 + 2 = 31;
     * the +2 follows the clamp, so the result can be 3.
     */
    private static int minRow() {
        int boundY = selectedY - viewRadiusY;
        if (selectedY > 128 - mapMaxY) {
            boundY -= viewRadiusY;
        }
        if (boundY <= 0) {
            boundY = 1;
        }
        if (lightEnabled != -1) {
            boundY += 2;
        }
        return boundY;
    }

    /**
     * Bottom row of the window, capped at 127 rather than 128 while minRow is floored at 1, so
     * window rows never include row 128.
     */
    private static int maxRow() {
        int boundY = selectedY + viewRadiusY;
        if (boundY > 127) {
            boundY = 127;
        }
        return boundY;
    }

    /**
     * Left column of the window: selectedX - viewRadiusX, widened by another radius when selectedX
     * > 128 - mapMaxX, and clamped to at least 1.
     */
    private static int minCol() {
        int boundX = selectedX - viewRadiusX;
        if (selectedX > 128 - mapMaxX) {
            boundX -= viewRadiusX;
        }
        if (boundX <= 0) {
            boundX = 1;
        }
        return boundX;
    }

    /**
     * Right column: selectedX + viewRadiusX, widened by another radius when selectedX < mapMaxX,
     * capped at 128. With mapMaxX 0 neither widening applies, so selectedX 60 and radius 8 give
     * columns 52..68.
     */
    private static int maxCol() {
        int boundX = selectedX + viewRadiusX;
        if (selectedX < mapMaxX) {
            boundX += viewRadiusX;
        }
        if (boundX > 128) {
            boundX = 128;
        }
        return boundX;
    }

    /**
     * Chooses a crack overlay by damage: 11..24 gives the first stage, 25..39 the second, 40 and
     * up the third, and 10 or less nothing. The cell's pixel origin is (tileX - 1) * 16 via the
     * shift, plus the camera offset.
     */
    public static void drawDamage(int damage, int tileX, int tileY, int offsetX, int offsetY) {
        if (damage > 10 & damage < 25) {
            MainCanvas.graphics.drawImage(damageImages[0], (tileX - 1 << 4) + offsetX, (tileY - 1 << 4) + offsetY, 20);
        }
        if (damage >= 25 & damage < 40) {
            MainCanvas.graphics.drawImage(damageImages[1], (tileX - 1 << 4) + offsetX, (tileY - 1 << 4) + offsetY, 20);
        }
        if (damage >= 40) {
            MainCanvas.graphics.drawImage(damageImages[2], (tileX - 1 << 4) + offsetX, (tileY - 1 << 4) + offsetY, 20);
        }
    }

    /**
     * Solidity of a cell as a 0/-1 flag: the listed tile types always count as open (0) whatever
     * their tileData, and every other type reports its tileData. Callers test != 0 for solid and
     * != -1 for open.
     */
    public static int getCellState(int tileX, int tileY) {
        int tileId = tiles[tileX - 1][tileY - 1];
        int state;
        if (tileId >= 37 & tileId <= 40 | tileId == 30 | tileId == 84 | tileId >= 175 & tileId <= 178
                | tileId == 82 | tileId == 83 | tileId == 80 | tileId == 81 | tileId == 77 | tileId == 78
                | tileId == 17 | tileId == 67 | tileId == 85 | tileId == 64 | tileId == 25 | tileId == 20
                | tileId == 7 | tileId == 32 | tileId == 197 | tileId == 198 | tileId == 8 | tileId == 19
                | tileId == 66 | tileId == 86) {
            state = 0;
        } else {
            state = tileData[tileX - 1][tileY - 1];
        }
        return state;
    }

    /**
     * Maps a pixel to its clamped cell without any vertical lift: pixel (40, 100) gives cell (3,
     * 7).
     */
    public static int getStateAtPixel(int pixelX, int pixelY) {
        int tileX = pixelX / 16 + 1;
        int tileY = pixelY / 16 + 1;
        return getCellState(clampCoord(tileX), clampCoord(tileY));
    }

    /**
     * Returns the pixel y of the ground under a point, or 0 when no solid cell lies below. As a
     * side effect it sets selectedX/selectedY to the point's cell, which recentres the window
     * every window-based method uses. The 8-pixel lift means a point up to 8 pixels into a cell
     * still counts as the cell above.
     */
    public static int findGroundY(int pixelX, int pixelY) {
        int groundY = 0;
        selectedX = pixelX / 16 + 1;
        selectedY = (pixelY - 8) / 16 + 1;
        selectedX = clampCoord(selectedX);
        selectedY = clampCoord(selectedY);
        for (int row = selectedY; 128 >= row; row++) {
            if (getCellState(selectedX, row) != 0) {
                groundY = row - 1 << 4;
                // Slopes.
                if (tiles[selectedX - 1][row - 1] == 34) {
                    // On tile 34 the ground drops as x grows: with selectedX 5 (pixels 64..79) and
                    // row 10, playerOffset 64 gives 143 and 79 gives 158, one pixel above the
                    // cell's diagonal.
                    groundY = (row << 4) + (playerOffset - (selectedX << 4)) - 1;
                }
                if (tiles[selectedX - 1][row - 1] == 33) {
                    // Tile 33 mirrors it and rises as x grows: the same cell gives 159 at
                    // playerOffset 64 and 144 at 79.
                    groundY = (row - 1 << 4) + ((selectedX << 4) - playerOffset) - 1;
                }
                break;
            }
        }
        return groundY;
    }

    /**
     * Tile id at a pixel, using the same 8-pixel lift and clamping as findGroundY but without
     * touching selectedX/selectedY.
     */
    public static int getTileAtPixel(int pixelX, int pixelY) {
        return tiles[clampCoord(pixelX / 16 + 1) - 1][clampCoord((pixelY - 8) / 16 + 1) - 1];
    }

    /**
     * Flat version of findGroundY used for particles: no slope handling, and it writes
     * blockX/blockY instead of the selection.
     */
    public static int findFloorY(int pixelX, int pixelY) {
        int floorY = 0;
        blockX = clampCoord(pixelX / 16 + 1);
        blockY = clampCoord((pixelY - 8) / 16 + 1);
        for (int row = blockY; 128 >= row; row++) {
            if (getCellState(blockX, row) != 0) {
                floorY = row - 1 << 4;
                break;
            }
        }
        return floorY;
    }

    /**
     * Takes tile coordinates rather than pixels and returns the row of the first solid cell at or
     * below tileY, or 0 when the column is open to the bottom.
     */
    public static int findFloorRow(int tileX, int tileY) {
        int floorRow = 0;
        int col = clampCoord(tileX);
        for (int row = clampCoord(tileY); 128 >= row; row++) {
            if (getCellState(col, row) != 0) {
                floorRow = row;
                break;
            }
        }
        return floorRow;
    }

    /**
     * Covers every unrevealed cell in the window with a black 16x16 square at its screen position.
     */
    public static void drawFogOfWar(int x, int y) {
        MainCanvas.graphics.setColor(0, 0, 0);
        for (int col = minCol(); maxCol() >= col; col++) {
            for (int row = minRow(); maxRow() >= row; row++) {
                if (collision[col - 1][row - 1] != -1) {
                    MainCanvas.graphics.fillRect((col - 1 << 4) + x, (row - 1 << 4) + y, 16, 16);
                }
            }
        }
    }

    /**
     * Marks as revealed every cell strictly closer than radius tiles to the centre, within a
     * bounding box clamped to the map. With radius 4 around (10, 10), cell (13, 12) at distance
     * about 3.6 is revealed while (14, 10) at exactly 4 is not. Cells already revealed are
     * skipped, and nothing is hidden here.
     */
    public static void revealCircle(int tileX, int tileY, int radius) {
        int left = tileX - radius - 1;
        if (left <= 0) {
            left = 1;
        }
        int right = tileX + radius + 1;
        if (right > 128) {
            right = 128;
        }
        int top = tileY - radius - 1;
        if (top <= 0) {
            top = 1;
        }
        int bottom = tileY + radius + 1;
        if (bottom > 128) {
            bottom = 128;
        }
        for (int col = left; right >= col; col++) {
            for (int row = top; bottom >= row; row++) {
                if (collision[col - 1][row - 1] != -1) {
                    int deltaX = col - tileX;
                    int deltaY = row - tileY;
                    if (MathUtil.sqrt(MathUtil.toFixed(deltaX * deltaX + deltaY * deltaY)) < MathUtil.toFixed(radius)) {
                        collision[col - 1][row - 1] = -1;
                    }
                }
            }
        }
    }

    /**
     * Draws only tiles 4, 13, 38 and 40 in revealed window cells, culling anything more than 16
     * pixels off screen and leaving out the window's last row; tile 13 also gets lavaLightImage
     * drawn 8 pixels up and left of the cell.
     */
    public static void drawTiles(int x, int y) {
        for (int col = minCol(); maxCol() >= col; col++) {
            for (int row = minRow(); maxRow() - 1 >= row; row++) {
                if (collision[col - 1][row - 1] != 0) {
                    int screenX = (col - 1 << 4) + x;
                    int screenY = (row - 1 << 4) + y;
                    int tileId = tiles[col - 1][row - 1];
                    if (screenX > -17 & screenX < MainCanvas.screen.getWidth() + 16 & screenY > -17
                            & screenY < MainCanvas.screen.getHeight() + 16 & tileId > 0
                            & (tileId == 4 | tileId == 13 | tileId == 38 | tileId == 40)) {
                        MainCanvas.graphics.drawImage(tileImages[tileId], screenX, screenY, 20);
                        if (tileId == 13) {
                            MainCanvas.graphics.drawImage(lavaLightImage, screenX - 8, screenY - 8, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Main tile pass for the window: draws each revealed, on-screen, non-empty cell and layers its
     * overlays, then with debugFlag set draws ssao edge images in a second pass. Tile 4 uses the
     * image of tile 6, and tile 13 becomes a flat rectangle in whatever colour is currently set on
     * the graphics.
     */
    public static void drawTilesWithOverlays(int x, int y) {
        int top = minRow();
        int bottom = maxRow();
        for (int col = minCol(); maxCol() >= col; col++) {
            for (int row = top; bottom >= row; row++) {
                if (collision[col - 1][row - 1] != 0) {
                    int screenX = (col - 1 << 4) + x;
                    int screenY = (row - 1 << 4) + y;
                    int tileId = tiles[col - 1][row - 1];
                    if (screenX > -17 & screenX < MainCanvas.screen.getWidth() + 16 & screenY > -17
                            & screenY < MainCanvas.screen.getHeight() + 16 & tileId > 0) {
                        if (tileId == 4) {
                            MainCanvas.graphics.drawImage(tileImages[6], screenX, screenY, 20);
                        } else if (tileId != 13) {
                            // Under debugFlag a tile 5 is drawn over its neighbour's tile image,
                            // the right neighbour winning when both exist, darkened twice by
                            // tileImages[0]; this happens only for a neighbour id of 1..84.
                            if ((debugFlag & (tileId == 5 ? -1 : 0)) != 0) {
                                int adjacentTile = 0;
                                if (col > 1 && tiles[col - 1 - 1][row - 1] > 0) {
                                    adjacentTile = tiles[col - 1 - 1][row - 1];
                                }
                                if (col < 128 && tiles[col + 1 - 1][row - 1] > 0) {
                                    adjacentTile = tiles[col + 1 - 1][row - 1];
                                }
                                if (adjacentTile > 0 & adjacentTile < 85) {
                                    MainCanvas.graphics.drawImage(tileImages[adjacentTile], screenX, screenY, 20);
                                    MainCanvas.graphics.drawImage(tileImages[0], screenX, screenY, 20);
                                    MainCanvas.graphics.drawImage(tileImages[0], screenX, screenY, 20);
                                }
                            }
                            MainCanvas.graphics.drawImage(tileImages[tileId], screenX, screenY, 20);
                            // A drop shadow goes one cell below a cell whose tileData is set, or
                            // below a tile 8 or 78, when the cell below has tileData 0; this needs
                            // lightEnabled, a row above 124 and a tile other than 12.
                            if (((row < 124 ? -1 : 0) & lightEnabled) != 0
                                    && ((tileData[col - 1][row - 1] | (tileId == 8 ? -1 : 0) | (tileId == 78 ? -1 : 0))
                                    & ~tileData[col - 1][row + 1 - 1]) != 0
                                    && tileId != 12) {
                                MainCanvas.graphics.drawImage(ashadowImage, screenX, screenY + 16, 20);
                            }
                        } else {
                            MainCanvas.graphics.fillRect(screenX, screenY, 16, 16);
                        }
                        // Background tiles are drawn darker.
                        if ((~tileData[col - 1][row - 1] & (tileId != 82 & tileId != 83 & tileId != 80 & tileId != 81
                                & tileId != 13 & tileId < 90 & tileId != 49 & tileId != 38 & tileId != 39
                                & tileId != 36 & tileId != 43 & tileId != 4 & tileId != 5 & tileId != 29
                                & tileId != 30 & tileId != 41 & tileId != 42 ? -1 : 0)) != 0) {
                            // Two passes of tileImages[0] (b0.png) darken background cells:
                            // tileData 0 with an id below 90 and not in the listed exceptions.
                            MainCanvas.graphics.drawImage(tileImages[0], screenX, screenY, 20);
                            MainCanvas.graphics.drawImage(tileImages[0], screenX, screenY, 20);
                        }
                        // With lightEnabled, a solid cell touching an unrevealed neighbour gets
                        // one extra dark pass; neighbours are tried left, right, above, below, and
                        // the first unrevealed one decides, so this adds at most one pass per
                        // cell. Column 1 is skipped.
                        if (lightEnabled != 0 && getCellState(col, row) != 0 && col > 1) {
                            if (collision[col - 1 - 1][row - 1] != -1) {
                                MainCanvas.graphics.drawImage(tileImages[0], screenX, screenY, 20);
                            } else if (col < 128) {
                                if (collision[col + 1 - 1][row - 1] != -1) {
                                    MainCanvas.graphics.drawImage(tileImages[0], screenX, screenY, 20);
                                } else if (row > 1) {
                                    if (collision[col - 1][row - 1 - 1] != -1) {
                                        MainCanvas.graphics.drawImage(tileImages[0], screenX, screenY, 20);
                                    } else if (row < 128 && collision[col - 1][row + 1 - 1] != -1) {
                                        MainCanvas.graphics.drawImage(tileImages[0], screenX, screenY, 20);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Second debug pass: for each revealed solid cell, ssaoImages 2, 3, 0 and 1 are drawn into
        // the left, right, upper and lower neighbour when that neighbour holds a tile other than
        // 0, 4 or 13 and is not solid.
        if (debugFlag != 0) {
            for (int col = minCol(); maxCol() >= col; col++) {
                for (int row = top; bottom >= row; row++) {
                    if (collision[col - 1][row - 1] != 0 && getCellState(col, row) != 0) {
                        int screenX = (col - 1 << 4) + x;
                        int screenY = (row - 1 << 4) + y;
                        if (col > 1 && (tiles[col - 1 - 1][row - 1] != 0 & tiles[col - 1 - 1][row - 1] != 4
                                & tiles[col - 1 - 1][row - 1] != 13) && getCellState(col - 1, row) != -1) {
                            MainCanvas.graphics.drawImage(ssaoImages[2], screenX - 16, screenY, 20);
                        }
                        if (col < 128 && (tiles[col + 1 - 1][row - 1] != 0 & tiles[col + 1 - 1][row - 1] != 4
                                & tiles[col + 1 - 1][row - 1] != 13) && getCellState(col + 1, row) != -1) {
                            MainCanvas.graphics.drawImage(ssaoImages[3], screenX + 16, screenY, 20);
                        }
                        if (row > 1 && (tiles[col - 1][row - 1 - 1] != 0 & tiles[col - 1][row - 1 - 1] != 4
                                & tiles[col - 1][row - 1 - 1] != 13) && getCellState(col, row - 1) != -1) {
                            MainCanvas.graphics.drawImage(ssaoImages[0], screenX, screenY - 16, 20);
                        }
                        if (row < 128 && (tiles[col - 1][row + 1 - 1] != 0 & tiles[col - 1][row + 1 - 1] != 4
                                & tiles[col - 1][row + 1 - 1] != 13) && getCellState(col, row + 1) != -1) {
                            MainCanvas.graphics.drawImage(ssaoImages[1], screenX, screenY + 16, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns every tile 36 inside the window back into an empty cell with tileData 0, undoing the
     * marks markNearby spreads; rows are walked bottom-up.
     */
    public static void clearTileMarkers() {
        for (int col = minCol(); maxCol() >= col; col++) {
            for (int row = maxRow(); minRow() <= row; row--) {
                if (tiles[col - 1][row - 1] == 36) {
                    tiles[col - 1][row - 1] = 0;
                    tileData[col - 1][row - 1] = 0;
                }
            }
        }
    }

    /**
     * Returns 1 when the selected cell lies within 3 tiles of (tileX, tileY), else 0, and stamps
     * tile 36 on the 13 cells of a radius-2 diamond around it. Because placeBlock answers a 36
     * landing on a 35 by calling this method again, the marks flood through every connected 35
     * cell; cells already 36 are refused, which ends the recursion.
     */
    public static int markNearby(int tileX, int tileY) {
        int deltaX = selectedX - tileX;
        int deltaY = selectedY - tileY;
        int showBorder;
        if (MathUtil.sqrt(MathUtil.toFixed(deltaX * deltaX + deltaY * deltaY)) <= MathUtil.toFixed(3)) {
            showBorder = 1;
        } else {
            showBorder = 0;
        }
        placeBlock(tileX, tileY, 36, 0);
        placeBlock(tileX, tileY - 1, 36, 0);
        placeBlock(tileX, tileY - 2, 36, 0);
        placeBlock(tileX, tileY + 1, 36, 0);
        placeBlock(tileX, tileY + 2, 36, 0);
        placeBlock(tileX - 1, tileY, 36, 0);
        placeBlock(tileX - 2, tileY, 36, 0);
        placeBlock(tileX + 1, tileY, 36, 0);
        placeBlock(tileX + 2, tileY, 36, 0);
        placeBlock(tileX - 1, tileY - 1, 36, 0);
        placeBlock(tileX + 1, tileY - 1, 36, 0);
        placeBlock(tileX - 1, tileY + 1, 36, 0);
        placeBlock(tileX + 1, tileY + 1, 36, 0);
        return showBorder;
    }

    /**
     * Drops unsupported tiles in the window, walking from the bottom row up so a tile moved down
     * this call is not handled again. Tiles 95..97 and 91..94 vanish into particles 138 and 139
     * when the cell below has tileData other than -1, tile 29 simply vanishes, and 6, 60 and 74
     * fall one cell when their own tileData is set and the cell below has 0.
     */
    public static void updateFallingTiles() {
        for (int col = minCol(); maxCol() >= col; col++) {
            for (int row = maxRow() - 1; row > 0; row--) {
                if ((tiles[col - 1][row - 1] > 94 & tiles[col - 1][row - 1] < 98)
                        && tileData[col - 1][row + 1 - 1] != -1) {
                    tiles[col - 1][row - 1] = 0;
                    tileData[col - 1][row - 1] = 0;
                    // The particle's x lands on pixels 6..15 of the cell's 16-pixel span and its y
                    // on the cell's bottom edge.
                    spawnParticles(138, 1, (col << 4) - 10 + (MainCanvas.random.nextInt() & 0x7fffffff) % 10, row << 4, 0, -1);
                }
                if ((tiles[col - 1][row - 1] > 90 & tiles[col - 1][row - 1] < 95)
                        && tileData[col - 1][row + 1 - 1] != -1) {
                    tiles[col - 1][row - 1] = 0;
                    tileData[col - 1][row - 1] = 0;
                    spawnParticles(139, 1, (col << 4) - 10 + (MainCanvas.random.nextInt() & 0x7fffffff) % 10, row << 4, 0, -1);
                }
                if (tiles[col - 1][row - 1] == 29 && tileData[col - 1][row + 1 - 1] != -1) {
                    tiles[col - 1][row - 1] = 0;
                    tileData[col - 1][row - 1] = 0;
                }
                // A falling 6 or 60 writes its id into the cell below with tileData -1 and keeps
                // its id in the old cell with tileData 0; a falling 74 clears the old cell
                // instead.
                if (((tiles[col - 1][row - 1] == 6 ? -1 : 0) & ~tileData[col - 1][row + 1 - 1] & tileData[col - 1][row - 1]) != 0) {
                    tiles[col - 1][row + 1 - 1] = 6;
                    tileData[col - 1][row - 1] = 0;
                    tiles[col - 1][row - 1] = 6;
                    tileData[col - 1][row + 1 - 1] = -1;
                }
                if (((tiles[col - 1][row - 1] == 60 ? -1 : 0) & ~tileData[col - 1][row + 1 - 1] & tileData[col - 1][row - 1]) != 0) {
                    tiles[col - 1][row + 1 - 1] = 60;
                    tileData[col - 1][row - 1] = 0;
                    tiles[col - 1][row - 1] = 60;
                    tileData[col - 1][row + 1 - 1] = -1;
                }
                if (((tiles[col - 1][row - 1] == 74 ? -1 : 0) & ~tileData[col - 1][row + 1 - 1] & tileData[col - 1][row - 1]) != 0) {
                    tiles[col - 1][row + 1 - 1] = 74;
                    tileData[col - 1][row - 1] = 0;
                    tiles[col - 1][row - 1] = 0;
                    tileData[col - 1][row + 1 - 1] = -1;
                }
            }
        }
    }

    /**
     * One step of a two-direction flow, called from mergeSigns with (80, 13, 81) and (82, 4, 83).
     * A cell holding fromLeft or fromRight fills an open cell below with toTile and becomes toTile
     * itself when toTile sits above it. A toTile cell spreads sideways when the cell below is
     * solid and flows into the cell below otherwise; meeting the other kind turns cells into 15 or
     * 53 with tileData -1.
     */
    private static void propagateTile(int tileX, int tileY, int fromLeft, int toTile, int fromRight) {
        boolean isLiquid = false;
        if (tiles[tileX - 1][tileY - 1] == fromLeft | tiles[tileX - 1][tileY - 1] == fromRight) {
            isLiquid = true;
            // The reads of the rows above and below the cell rely on mergeSigns keeping calls
            // inside rows 2..127.
            if (tileY < 128 && getCellState(tileX, tileY + 1) != -1) {
                tiles[tileX - 1][tileY + 1 - 1] = toTile;
                tileData[tileX - 1][tileY + 1 - 1] = 0;
            }
            if (tiles[tileX - 1][tileY - 1 - 1] == toTile) {
                tiles[tileX - 1][tileY - 1] = toTile;
                tileData[tileX - 1][tileY - 1] = 0;
            }
        } else if (tiles[tileX - 1][tileY - 1] == toTile) {
            isLiquid = true;
            if (getCellState(tileX, tileY + 1) != 0) {
                // Blocked below: spread sideways.
                if (tileX > 1 && (~getCellState(tileX - 1, tileY) & (tiles[tileX - 1 - 1][tileY - 1] != 4
                        & tiles[tileX - 1 - 1][tileY - 1] != 13 ? -1 : 0)) != 0) {
                    // Left spread: an open neighbour that is not already 4 or 13 becomes toTile
                    // when it held the right-moving form or has toTile above it, otherwise the
                    // left-moving form. On a floor, a 13 at (10, 20) with empty neighbours turns
                    // (9, 20) into 80 and (11, 20) into 81.
                    if (tiles[tileX - 1 - 1][tileY - 1] == fromRight) {
                        tiles[tileX - 1 - 1][tileY - 1] = toTile;
                    } else if (tiles[tileX - 1 - 1][tileY - 1 - 1] == toTile) {
                        tiles[tileX - 1 - 1][tileY - 1] = toTile;
                    } else {
                        tiles[tileX - 1 - 1][tileY - 1] = fromLeft;
                    }
                    tileData[tileX - 1 - 1][tileY - 1] = 0;
                }
                if (tileX < 128 && (~getCellState(tileX + 1, tileY) & (tiles[tileX + 1 - 1][tileY - 1] != 4
                        & tiles[tileX + 1 - 1][tileY - 1] != 13 ? -1 : 0)) != 0) {
                    if (tiles[tileX + 1 - 1][tileY - 1] == fromLeft) {
                        tiles[tileX + 1 - 1][tileY - 1] = toTile;
                    } else {
                        tiles[tileX + 1 - 1][tileY - 1] = fromRight;
                    }
                    tileData[tileX + 1 - 1][tileY - 1] = 0;
                }
            } else if (tileY < 128) {
                // Flowing into the other kind: 13 onto 4 makes 15 and 4 onto 13 makes 53, both
                // with tileData -1, which getCellState reports as solid; otherwise the cell below
                // becomes toTile with tileData 0.
                if (toTile == 13 & tiles[tileX - 1][tileY + 1 - 1] == 4) {
                    tiles[tileX - 1][tileY + 1 - 1] = 15;
                    tileData[tileX - 1][tileY + 1 - 1] = -1;
                } else if (toTile == 4 & tiles[tileX - 1][tileY + 1 - 1] == 13) {
                    tiles[tileX - 1][tileY + 1 - 1] = 53;
                    tileData[tileX - 1][tileY + 1 - 1] = -1;
                } else {
                    tiles[tileX - 1][tileY + 1 - 1] = toTile;
                    tileData[tileX - 1][tileY + 1 - 1] = 0;
                }
            }
        }
        // Contact rules after any flow: a 4 cell beside a 13 becomes 53, and a 4 above 80, 13 or
        // 81 turns that lower cell into 53; the 13 rules below mirror this with 15.
        if (toTile == 4 & isLiquid) {
            if (tileX > 1 && tiles[tileX - 1 - 1][tileY - 1] == 13) {
                tiles[tileX - 1][tileY - 1] = 53;
                tileData[tileX - 1][tileY - 1] = -1;
            }
            if (tileX < 128 && tiles[tileX + 1 - 1][tileY - 1] == 13) {
                tiles[tileX - 1][tileY - 1] = 53;
                tileData[tileX - 1][tileY - 1] = -1;
            }
            if (tileY < 128 && (tiles[tileX - 1][tileY + 1 - 1] == 80 | tiles[tileX - 1][tileY + 1 - 1] == 13
                    | tiles[tileX - 1][tileY + 1 - 1] == 81)) {
                tiles[tileX - 1][tileY + 1 - 1] = 53;
                tileData[tileX - 1][tileY + 1 - 1] = -1;
            }
        }
        if (toTile == 13 & isLiquid) {
            if (tileX > 1 && tiles[tileX - 1 - 1][tileY - 1] == 4) {
                tiles[tileX - 1][tileY - 1] = 15;
                tileData[tileX - 1][tileY - 1] = -1;
            }
            if (tileX < 128 && tiles[tileX + 1 - 1][tileY - 1] == 4) {
                tiles[tileX - 1][tileY - 1] = 15;
                tileData[tileX - 1][tileY - 1] = -1;
            }
            if (tileY < 128 && (tiles[tileX - 1][tileY + 1 - 1] == 82 | tiles[tileX - 1][tileY + 1 - 1] == 4
                    | tiles[tileX - 1][tileY + 1 - 1] == 83)) {
                tiles[tileX - 1][tileY + 1 - 1] = 15;
                tileData[tileX - 1][tileY + 1 - 1] = -1;
            }
        }
    }

    /**
     * Runs the flow step on one column per call, sweeping the window left to right; each visit
     * walks rows from maxRow() up to minRow() - 1 and applies both flow pairs to interior cells.
     * Going bottom-up means a cell filled below during this visit has already been passed, so
     * flows advance at most one row per visit.
     */
    public static void mergeSigns() {
        int minX = minCol();
        int maxX = maxCol();
        // Keeps the sweep in the current window: a column behind it snaps to minCol, one past it
        // wraps to minCol, and the last two tests keep it a valid map column.
        if (mobSweepColumn < minX) {
            mobSweepColumn = minX;
        }
        if (mobSweepColumn > maxX) {
            mobSweepColumn = minX;
        }
        if (mobSweepColumn <= 0) {
            mobSweepColumn = 1;
        }
        if (mobSweepColumn > 128) {
            mobSweepColumn = 128;
        }
        int col = mobSweepColumn;
        for (int row = maxRow(); minRow() - 1 <= row; row--) {
            if (col > 1 & col < 128 & row > 1 & row < 128) {
                propagateTile(col, row, 80, 13, 81);
                propagateTile(col, row, 82, 4, 83);
            }
        }
        mobSweepColumn++;
    }

    /**
     * Over every column but only the window's rows, a tile 1 whose upper neighbour has tileData 0
     * becomes 28 on levels 4 and 5, and 2 on any other level except 2, 33 and 66, where it stays
     * 1.
     */
    public static void replaceTiles() {
        for (int col = 1; 128 >= col; col++) {
            for (int row = maxRow(); minRow() <= row; row--) {
                // row > 1 is evaluated before the && so the read of the row above never leaves the
                // grid.
                if (tiles[col - 1][row - 1] == 1 & row > 1 && tileData[col - 1][row - 1 - 1] == 0) {
                    if (currentLevel == 4 | currentLevel == 5) {
                        tiles[col - 1][row - 1] = 28;
                    } else if (currentLevel != 66 & currentLevel != 33 & currentLevel != 2) {
                        tiles[col - 1][row - 1] = 2;
                    }
                }
            }
        }
    }

    /**
     * Shows a TextBox with the given title, default text and maximum size, registers the midlet as
     * its command listener, then blocks the calling thread, polling every 100 ms, until
     * DisplayBridge.pendingCommand becomes non-null. It clears that field, switches the display
     * back to MainCanvas and returns a copy of the entered text; placeBlock calls it when a tile
     * 43 is placed.
     */
    public static String promptText(String title, String defaultText, int maxSize) {
        try {
            new Command(new String(), 1, 1);
            Display.getDisplay(DisplayBridge.midlet).setCurrent(DisplayBridge.gameCanvas);
            DisplayBridge.currentDisplayable = DisplayBridge.gameCanvas;
            // Constraint 0 is TextField.ANY, and command type 4 below is Command.OK.
            DisplayBridge.textBox = new TextBox(title, defaultText, maxSize, 0);
            Display.getDisplay(DisplayBridge.midlet).setCurrent(DisplayBridge.textBox);
            DisplayBridge.currentDisplayable = DisplayBridge.textBox;
            DisplayBridge.textBox.setCommandListener(DisplayBridge.midlet);
            Command command = new Command("Ok", 4, 1);
            DisplayBridge.currentDisplayable.addCommand(command);
            MainCanvas canvas = MainCanvas.instance;
            canvas.repaint();
            canvas.serviceRepaints();
            // Wait until the command listener stores a command.
            Command pending;
            // Any stored command ends the wait, and clearing the field right after reading it
            // keeps the same command from ending the next prompt at once.
            do {
                Thread.sleep(100L);
                pending = DisplayBridge.pendingCommand;
                DisplayBridge.pendingCommand = null;
            } while (pending == null);
            Display.getDisplay(DisplayBridge.midlet).setCurrent(MainCanvas.instance);
            DisplayBridge.currentDisplayable = MainCanvas.instance;
            String text = DisplayBridge.textBox.getString();
            return new String(text);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes a tile and its tileData at a 1-based cell, ignoring coordinates outside 1..128. Cells
     * holding 14 or 36 are never overwritten, even with 0, so generation cannot carve them. Every
     * in-map call also moves the updateTiles scan block to start 4 cells up and left, so the next
     * updateTiles call revisits this area.
     */
    public static void placeBlock(int tileX, int tileY, int blockType, int blockMeta) {
        if (tileX > 0 & tileX <= 128 & tileY > 0 & tileY <= 128) {
            int scanY = tileY - 4;
            scanStartX = tileX - 4;
            scanStartY = scanY;
            // Stamping 36 onto a 35 converts it and calls markNearby, which stamps 36 around it
            // and so floods through connected 35 cells.
            if (blockType == 36 & tiles[tileX - 1][tileY - 1] == 35) {
                tiles[tileX - 1][tileY - 1] = 36;
                tileData[tileX - 1][tileY - 1] = blockMeta;
                markNearby(tileX, tileY);
            } else if (tiles[tileX - 1][tileY - 1] != 14 & tiles[tileX - 1][tileY - 1] != 36) {
                tiles[tileX - 1][tileY - 1] = blockType;
                tileData[tileX - 1][tileY - 1] = blockMeta;
                // Tiles 4 and 13 always get tileData 0 whatever blockMeta says.
                if (blockType == 4 | blockType == 13) {
                    tileData[tileX - 1][tileY - 1] = 0;
                }
            }
            // Placing 43 claims a sign record even when the cell write above was refused: the
            // first slot that is free (x == 0) or already at this cell, since & binds tighter than
            // |. Its label comes from promptText, which blocks until the user answers; with all 12
            // slots taken elsewhere no record is made.
            if (blockType == 43) {
                for (int index = 1; 12 >= index; index++) {
                    if (signs[index - 1].x == 0 | signs[index - 1].x == tileX & signs[index - 1].y == tileY) {
                        signs[index - 1].x = tileX;
                        signs[index - 1].y = tileY;
                        signs[index - 1].label = promptText("Text:", "Hello", 40);
                        return;
                    }
                }
            }
        }
    }

    private static void placeDirt(int tileX, int tileY) {
        // Writes tile 7 with tileData -1; placeStone below does the same with 32, and both serve
        // growTree and growBush.
        placeBlock(tileX, tileY, 7, -1);
    }

    private static void placeStone(int tileX, int tileY) {
        placeBlock(tileX, tileY, 32, -1);
    }

    /**
     * Writes 8 with tileData -1 unless the cell holds 77, 7 or 32, so it never overwrites those
     * three. An off-map cell keeps tileType -1, passes the test and is then ignored by placeBlock.
     */
    private static void placeOreIfEmpty(int tileX, int tileY) {
        int tileType = -1;
        if (tileX > 0 & tileX <= 128 & tileY > 0 & tileY <= 128) {
            tileType = tiles[tileX - 1][tileY - 1];
        }
        if (tileType != 77 & tileType != 7 & tileType != 32) {
            placeBlock(tileX, tileY, 8, -1);
        }
    }

    /**
     * Same as placeOreIfEmpty but writes 78.
     */
    private static void placeSeedIfEmpty(int tileX, int tileY) {
        int tileType = -1;
        if (tileX > 0 & tileX <= 128 & tileY > 0 & tileY <= 128) {
            tileType = tiles[tileX - 1][tileY - 1];
        }
        if (tileType != 77 & tileType != 7 & tileType != 32) {
            placeBlock(tileX, tileY, 78, -1);
        }
    }

    /**
     * Builds a column of 7 with an 8 canopy on a cell standing on 1, 2 or 28: height is 2..6 and
     * rows tileY - height through tileY (height + 1 cells) become 7. Height 3 at (20, 50) gives 7
     * on rows 47..50 and 8 at (20, 46), (19, 47), (21, 47), (19, 48) and (21, 48); the canopy
     * calls that land on 7 are skipped. Heights 5 and 6 add side 7s at top + 2 with 8 beyond them,
     * and height 6 widens the canopy at top + 1.
     */
    public static void growTree(int tileX, int tileY) {
        if (tileY < 128 && (tiles[tileX - 1][tileY + 1 - 1] == 1 | tiles[tileX - 1][tileY + 1 - 1] == 2
                | tiles[tileX - 1][tileY + 1 - 1] == 28)) {
            int height = (MainCanvas.random.nextInt() & 0x7fffffff) % 5 + 2;
            int top = tileY - height;
            for (int row = top; tileY >= row; row++) {
                placeDirt(tileX, row);
            }
            placeOreIfEmpty(tileX, top - 1);
            placeOreIfEmpty(tileX, top);
            placeOreIfEmpty(tileX, top + 1);
            placeOreIfEmpty(tileX - 1, top);
            placeOreIfEmpty(tileX + 1, top);
            placeOreIfEmpty(tileX - 1, top + 1);
            placeOreIfEmpty(tileX + 1, top + 1);
            if (height > 4) {
                placeDirt(tileX - 1, top + 2);
                placeDirt(tileX + 1, top + 2);
                placeOreIfEmpty(tileX - 2, top + 2);
                placeOreIfEmpty(tileX + 2, top + 2);
                placeOreIfEmpty(tileX - 1, top + 3);
                placeOreIfEmpty(tileX + 1, top + 3);
            }
            if (height > 5) {
                placeOreIfEmpty(tileX - 2, top + 1);
                placeOreIfEmpty(tileX + 2, top + 1);
            }
        }
    }

    /**
     * Same footing test as growTree. About 4 times in 10 (random % 10 giving 6..9) it builds
     * growTree's shape with 32 in place of 7; otherwise it builds a column of 77 with a 78 canopy
     * that reaches further down the column as height grows.
     */
    public static void growBush(int tileX, int tileY) {
        if (tileY < 128 && (tiles[tileX - 1][tileY + 1 - 1] == 1 | tiles[tileX - 1][tileY + 1 - 1] == 2
                | tiles[tileX - 1][tileY + 1 - 1] == 28)) {
            if ((MainCanvas.random.nextInt() & 0x7fffffff) % 10 > 5) {
                int height = (MainCanvas.random.nextInt() & 0x7fffffff) % 5 + 2;
                int top = tileY - height;
                for (int row = top; tileY >= row; row++) {
                    placeStone(tileX, row);
                }
                placeOreIfEmpty(tileX, top - 1);
                placeOreIfEmpty(tileX, top);
                placeOreIfEmpty(tileX, top + 1);
                placeOreIfEmpty(tileX - 1, top);
                placeOreIfEmpty(tileX + 1, top);
                placeOreIfEmpty(tileX - 1, top + 1);
                placeOreIfEmpty(tileX + 1, top + 1);
                if (height > 4) {
                    placeStone(tileX - 1, top + 2);
                    placeStone(tileX + 1, top + 2);
                    placeOreIfEmpty(tileX - 2, top + 2);
                    placeOreIfEmpty(tileX + 2, top + 2);
                    placeOreIfEmpty(tileX - 1, top + 3);
                    placeOreIfEmpty(tileX + 1, top + 3);
                }
                if (height > 5) {
                    placeOreIfEmpty(tileX - 2, top + 1);
                    placeOreIfEmpty(tileX + 2, top + 1);
                }
                return;
            }
            int height = (MainCanvas.random.nextInt() & 0x7fffffff) % 5 + 2;
            int top = tileY - height;
            for (int row = top; tileY >= row; row++) {
                placeBlock(tileX, row, 77, -1);
            }
            placeSeedIfEmpty(tileX, top - 1);
            placeSeedIfEmpty(tileX, top);
            placeSeedIfEmpty(tileX - 1, top);
            placeSeedIfEmpty(tileX + 1, top);
            if (height > 2) {
                placeSeedIfEmpty(tileX - 1, top + 1);
                placeSeedIfEmpty(tileX + 1, top + 1);
            }
            if (height > 3) {
                placeSeedIfEmpty(tileX - 1, top + 2);
                placeSeedIfEmpty(tileX + 1, top + 2);
            }
            if (height > 4) {
                placeSeedIfEmpty(tileX - 1, top + 3);
                placeSeedIfEmpty(tileX + 1, top + 3);
                placeSeedIfEmpty(tileX - 2, top + 3);
                placeSeedIfEmpty(tileX + 2, top + 3);
            }
            if (height > 5) {
                placeSeedIfEmpty(tileX - 1, top + 4);
                placeSeedIfEmpty(tileX + 1, top + 4);
            }
            if (height > 6) {
                placeSeedIfEmpty(tileX - 2, top + 4);
                placeSeedIfEmpty(tileX + 2, top + 4);
            }
        }
    }

    /**
     * Over columns 2..127 and rows startY..endY - 1, each cell holding 3 with tileData set becomes
     * tileType with probability chance/500, so chance 5 gives 1%. Above chance 3 the left and
     * lower neighbours also convert with 4 in 10 odds if they hold 3, and above 4 so does the
     * lower-left one; these neighbour tests do not check tileData. endY must be at most 128, since
     * the row below is read up to endY.
     */
    public static void scatterFeatures(int tileType, int chance, int startY, int endY) {
        for (int col = 2; 127 >= col; col++) {
            for (int row = startY; endY - 1 >= row; row++) {
                if ((((MainCanvas.random.nextInt() & 0x7fffffff) % 500 < chance & tiles[col - 1][row - 1] == 3 ? -1 : 0)
                        & tileData[col - 1][row - 1]) != 0) {
                    placeBlock(col, row, tileType, -1);
                    if (chance > 3) {
                        if ((MainCanvas.random.nextInt() & 0x7fffffff) % 10 > 5 && tiles[col - 1 - 1][row - 1] == 3) {
                            placeBlock(col - 1, row, tileType, -1);
                        }
                        if ((MainCanvas.random.nextInt() & 0x7fffffff) % 10 > 5 && tiles[col - 1][row + 1 - 1] == 3) {
                            placeBlock(col, row + 1, tileType, -1);
                        }
                        if (chance > 4 && (MainCanvas.random.nextInt() & 0x7fffffff) % 10 > 5
                                && tiles[col - 1 - 1][row + 1 - 1] == 3) {
                            placeBlock(col - 1, row + 1, tileType, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one terrain column with its surface at startY from the spawnTypes table. Rows above
     * startY become empty and revealed; rows startY..128 are filled bottom-up with spawnTypes[2]
     * and marked unrevealed, with 14 forced at row 128 and placed at row 127 4 times in 10, and
     * startY gets spawnTypes[0]. A final loop reveals rows from 1 downward and gives rows below
     * startY spawnTypes[1].
     */
    public static void setupColumn(int tileX, int startY) {
        for (int row = 1; startY - 1 >= row; row++) {
            tiles[tileX - 1][row - 1] = 0;
            collision[tileX - 1][row - 1] = -1;
            tileData[tileX - 1][row - 1] = 0;
        }
        for (int row = 128; startY <= row; row--) {
            collision[tileX - 1][row - 1] = 0;
            placeBlock(tileX, row, spawnTypes[2], -1);
            // & binds tighter than |, so row 128 always gets 14 and only row 127 depends on the
            // roll; since placeBlock never overwrites 14, later placeBlock writes leave these
            // cells alone.
            if (row == 128 | row == 127 & (MainCanvas.random.nextInt() & 0x7fffffff) % 10 > 5) {
                placeBlock(tileX, row, 14, -1);
            }
            if (row == startY) {
                placeBlock(tileX, row, spawnTypes[0], -1);
            }
        }
        // The bound calls random.nextInt() on every test, so the depth is decided row by row: row
        // startY + k continues only if that test's roll is at least k; rows up to startY always
        // pass and startY + 5 never does.
        for (int row = 1; startY + (MainCanvas.random.nextInt() & 0x7fffffff) % 5 >= row; row++) {
            collision[tileX - 1][row - 1] = -1;
            if (row > startY) {
                placeBlock(tileX, row, spawnTypes[1], -1);
            }
        }
    }

    /**
     * Carves an irregular empty region with placeBlock(..., 0). Every cell within radius of the
     * centre, plus about a quarter of the rest of the square (random % 200 above 150), is cleared,
     * and each cleared cell may clear 1 and 2 cells to each side with just under even odds. Then
     * with 49 in 100 odds it recurses to a blob radius / 2 to the left, and with 49 in 100 odds
     * the loop repeats as a tail call radius / 2 to the right, each radius rescaled by a random
     * MathUtil factor.
     */
    public static void generateBlob(int centerX, int centerY, int radius) {
        while (true) {
            for (int col = centerX - radius; centerX + radius >= col; col++) {
                for (int row = centerY - radius; centerY + radius >= row; row++) {
                    int deltaX = centerX - col;
                    int deltaY = row - centerY;
                    if (MathUtil.sqrt(MathUtil.toFixed(deltaX * deltaX + deltaY * deltaY)) <= MathUtil.toFixed(radius)
                            | (MainCanvas.random.nextInt() & 0x7fffffff) % 200 > 150) {
                        placeBlock(col, row, 0, 0);
                        if ((MainCanvas.random.nextInt() & 0x7fffffff) % 200 > 100) {
                            placeBlock(col - 1, row, 0, 0);
                            placeBlock(col + 1, row, 0, 0);
                        }
                        if ((MainCanvas.random.nextInt() & 0x7fffffff) % 200 > 100) {
                            placeBlock(col - 2, row, 0, 0);
                            placeBlock(col + 2, row, 0, 0);
                        }
                    }
                }
            }
            if ((MainCanvas.random.nextInt() & 0x7fffffff) % 100 > 50) {
                int leftX = centerX - radius / 2;
                int factor = MathUtil.randomBetween(0, 80000);
                generateBlob(leftX, centerY, MathUtil.toInt(MathUtil.scale(MathUtil.toFixed(radius), factor)));
            }
            if ((MainCanvas.random.nextInt() & 0x7fffffff) % 100 <= 50) {
                return;
            }
            int rightX = centerX + radius / 2;
            int factor = MathUtil.randomBetween(1, 20000);
            radius = MathUtil.toInt(MathUtil.scale(MathUtil.toFixed(radius), factor));
            centerX = rightX;
        }
    }

    /**
     * Loads every image the world draws and then sets the spawn position. The loading screen is
     * painted and flushed first, so it shows while the sheets are decoded. Tile images are 16x16
     * cells cropped from terrain, plant, item and armor sheets into tileImages by id, and slots
     * never assigned keep their 1x1 placeholder; any failure propagates unchecked through rethrow.
     */
    public static void load() {
        try {
            Image.createImage(1, 1);
            Image.createImage(1, 1);
            Image.createImage(1, 1);
            drawLoadingScreen();
            Image terrain = Image.createImage("/terrainm.png");
            // An RMS record at pathPrefix + "rescraft/terrainm.png" replaces the bundled sheet
            // when RmsStorage.hasRecord returns 1; items.png below works the same way.
            if (RmsStorage.hasRecord(pathPrefix + "rescraft/terrainm.png") == 1) {
                terrain = ImageLoader.loadImage(pathPrefix + "rescraft/terrainm.png");
            }
            tileImages[0] = Image.createImage("/b0.png");
            tileImages[1] = ImageUtil.crop(terrain, 32, 0, 16, 16, 0);
            tileImages[2] = ImageUtil.crop(terrain, 48, 0, 16, 16, 0);
            tileImages[3] = ImageUtil.crop(terrain, 16, 0, 16, 16, 0);
            tileImages[4] = ImageUtil.crop(terrain, 32, 48, 16, 16, 0);
            tileImages[5] = ImageUtil.crop(terrain, 16, 64, 16, 16, 0);
            tileImages[6] = ImageUtil.crop(terrain, 32, 16, 16, 16, 0);
            tileImages[7] = ImageUtil.crop(terrain, 0, 48, 16, 16, 0);
            tileImages[8] = ImageUtil.crop(terrain, 48, 48, 16, 16, 0);
            tileImages[9] = ImageUtil.crop(terrain, 48, 16, 16, 16, 0);
            tileImages[10] = ImageUtil.crop(terrain, 32, 32, 16, 16, 0);
            tileImages[11] = ImageUtil.crop(terrain, 16, 32, 16, 16, 0);
            tileImages[12] = ImageUtil.crop(terrain, 64, 0, 16, 16, 0);
            tileImages[13] = ImageUtil.crop(terrain, 16, 48, 16, 16, 0);
            tileImages[14] = ImageUtil.crop(terrain, 16, 16, 16, 16, 0);
            tileImages[15] = ImageUtil.crop(terrain, 0, 16, 16, 16, 0);
            tileImages[16] = ImageUtil.crop(terrain, 0, 32, 16, 16, 0);
            tileImages[17] = ImageUtil.crop(terrain, 64, 16, 16, 16, 0);
            tileImages[18] = ImageUtil.crop(terrain, 48, 32, 16, 16, 0);
            tileImages[19] = ImageUtil.crop(terrain, 64, 32, 16, 16, 0);
            tileImages[20] = ImageUtil.crop(terrain, 64, 64, 16, 16, 0);
            tileImages[21] = ImageUtil.crop(terrain, 32, 64, 16, 16, 0);
            tileImages[22] = ImageUtil.crop(terrain, 48, 64, 16, 16, 0);
            tileImages[23] = ImageUtil.crop(terrain, 0, 64, 16, 16, 0);
            tileImages[24] = ImageUtil.crop(terrain, 0, 80, 16, 16, 0);
            tileImages[25] = ImageUtil.crop(terrain, 16, 80, 16, 16, 0);
            tileImages[26] = ImageUtil.crop(terrain, 32, 80, 16, 16, 0);
            tileImages[27] = ImageUtil.crop(terrain, 48, 80, 16, 16, 0);
            tileImages[28] = ImageUtil.crop(terrain, 64, 80, 16, 16, 0);
            tileImages[29] = ImageUtil.crop(terrain, 80, 0, 16, 16, 0);
            tileImages[30] = ImageUtil.crop(terrain, 80, 16, 16, 16, 0);
            tileImages[31] = ImageUtil.crop(terrain, 80, 32, 16, 16, 0);
            tileImages[32] = ImageUtil.crop(terrain, 80, 48, 16, 16, 0);
            tileImages[33] = ImageUtil.crop(terrain, 80, 64, 16, 16, 0);
            // Slot 34 crops the same cell as 33 with final argument 2 instead of 0; slots 81 and
            // 83 pair with 80 and 82 the same way.
            tileImages[34] = ImageUtil.crop(terrain, 80, 64, 16, 16, 2);
            tileImages[35] = ImageUtil.crop(terrain, 48, 96, 16, 16, 0);
            tileImages[36] = ImageUtil.crop(terrain, 80, 96, 16, 16, 0);
            tileImages[37] = ImageUtil.crop(terrain, 64, 48, 16, 16, 0);
            tileImages[38] = ImageUtil.crop(terrain, 96, 0, 16, 16, 0);
            tileImages[39] = ImageUtil.crop(terrain, 96, 16, 16, 16, 0);
            tileImages[40] = ImageUtil.crop(terrain, 96, 32, 16, 16, 0);
            tileImages[41] = ImageUtil.crop(terrain, 80, 80, 16, 16, 0);
            tileImages[42] = ImageUtil.crop(terrain, 96, 48, 16, 16, 0);
            tileImages[43] = ImageUtil.crop(terrain, 96, 96, 16, 16, 0);
            tileImages[44] = ImageUtil.crop(terrain, 0, 112, 16, 16, 0);
            tileImages[45] = ImageUtil.crop(terrain, 16, 112, 16, 16, 0);
            tileImages[46] = ImageUtil.crop(terrain, 32, 112, 16, 16, 0);
            tileImages[47] = ImageUtil.crop(terrain, 48, 112, 16, 16, 0);
            tileImages[48] = ImageUtil.crop(terrain, 64, 112, 16, 16, 0);
            tileImages[50] = ImageUtil.crop(terrain, 64, 96, 16, 16, 0);
            tileImages[51] = ImageUtil.crop(terrain, 96, 112, 16, 16, 0);
            tileImages[52] = ImageUtil.crop(terrain, 112, 0, 16, 16, 0);
            tileImages[53] = ImageUtil.crop(terrain, 112, 16, 16, 16, 0);
            tileImages[54] = ImageUtil.crop(terrain, 112, 32, 16, 16, 0);
            // Slots 55..59 come from the column at x 112, rows 48 to 112.
            for (int index = 1; 5 >= index; index++) {
                tileImages[index + 54] = ImageUtil.crop(terrain, 112, 32 + (index << 4), 16, 16, 0);
            }
            tileImages[60] = ImageUtil.crop(terrain, 0, 0, 16, 16, 0);
            tileImages[61] = ImageUtil.crop(terrain, 0, 128, 16, 16, 0);
            tileImages[62] = ImageUtil.crop(terrain, 16, 128, 16, 16, 0);
            tileImages[63] = ImageUtil.crop(terrain, 32, 128, 16, 16, 0);
            tileImages[64] = ImageUtil.crop(terrain, 16, 96, 16, 16, 0);
            tileImages[99] = ImageUtil.crop(terrain, 96, 64, 16, 16, 0);
            tileImages[98] = ImageUtil.crop(terrain, 96, 80, 16, 16, 0);
            Image plants = Image.createImage("/plant.png");
            tileImages[49] = ImageUtil.crop(plants, 48, 0, 16, 16, 0);
            // The plant sheet supplies the frames of advanceTileCycle's chains: row 0 gives
            // 95..97, row 16 gives 91..94 and row 32 gives 200..203, with 49 taken from row 0 at x
            // 48.
            for (int index = 0; 2 >= index; index++) {
                tileImages[index + 95] = ImageUtil.crop(plants, index << 4, 0, 16, 16, 0);
            }
            for (int index = 0; 3 >= index; index++) {
                tileImages[index + 91] = ImageUtil.crop(plants, index << 4, 16, 16, 16, 0);
            }
            for (int index = 0; 3 >= index; index++) {
                tileImages[index + 200] = ImageUtil.crop(plants, index << 4, 32, 16, 16, 0);
            }
            Image armor = Image.createImage("/armor.png");
            helmetImage = ImageUtil.crop(armor, 0, 0, 16, 16, 0);
            chestplateImage = ImageUtil.crop(armor, 0, 16, 16, 16, 0);
            leggingsImage = ImageUtil.crop(armor, 0, 32, 16, 16, 0);
            bootsImage = ImageUtil.crop(armor, 0, 48, 16, 16, 0);
            Image items = Image.createImage("/items.png");
            if (RmsStorage.hasRecord(pathPrefix + "rescraft/items.png") == 1) {
                items = ImageLoader.loadImage(pathPrefix + "rescraft/items.png");
            }
            tileImages[100] = ImageUtil.crop(items, 0, 0, 16, 16, 0);
            tileImages[101] = ImageUtil.crop(items, 16, 0, 16, 16, 0);
            tileImages[102] = ImageUtil.crop(items, 32, 0, 16, 16, 0);
            tileImages[103] = ImageUtil.crop(items, 48, 0, 16, 16, 0);
            tileImages[104] = ImageUtil.crop(items, 0, 16, 16, 16, 0);
            tileImages[105] = ImageUtil.crop(items, 16, 16, 16, 16, 0);
            tileImages[106] = ImageUtil.crop(items, 32, 16, 16, 16, 0);
            tileImages[107] = ImageUtil.crop(items, 48, 16, 16, 16, 0);
            tileImages[108] = ImageUtil.crop(items, 0, 32, 16, 16, 0);
            tileImages[109] = ImageUtil.crop(items, 16, 32, 16, 16, 0);
            tileImages[110] = ImageUtil.crop(items, 32, 32, 16, 16, 0);
            tileImages[111] = ImageUtil.crop(items, 48, 32, 16, 16, 0);
            tileImages[112] = ImageUtil.crop(items, 0, 48, 16, 16, 0);
            tileImages[113] = ImageUtil.crop(items, 16, 48, 16, 16, 0);
            tileImages[114] = ImageUtil.crop(items, 32, 48, 16, 16, 0);
            tileImages[115] = ImageUtil.crop(items, 48, 48, 16, 16, 0);
            tileImages[116] = ImageUtil.crop(items, 0, 64, 16, 16, 0);
            tileImages[117] = ImageUtil.crop(items, 16, 64, 16, 16, 0);
            tileImages[118] = ImageUtil.crop(items, 32, 64, 16, 16, 0);
            tileImages[119] = ImageUtil.crop(items, 48, 64, 16, 16, 0);
            tileImages[120] = ImageUtil.crop(armor, 16, 0, 16, 16, 0);
            tileImages[121] = ImageUtil.crop(armor, 16, 16, 16, 16, 0);
            tileImages[122] = ImageUtil.crop(armor, 16, 32, 16, 16, 0);
            tileImages[123] = ImageUtil.crop(armor, 16, 48, 16, 16, 0);
            tileImages[124] = ImageUtil.crop(armor, 32, 0, 16, 16, 0);
            tileImages[125] = ImageUtil.crop(armor, 32, 16, 16, 16, 0);
            tileImages[126] = ImageUtil.crop(armor, 32, 32, 16, 16, 0);
            tileImages[127] = ImageUtil.crop(armor, 32, 48, 16, 16, 0);
            tileImages[128] = ImageUtil.crop(armor, 48, 0, 16, 16, 0);
            tileImages[129] = ImageUtil.crop(armor, 48, 16, 16, 16, 0);
            tileImages[130] = ImageUtil.crop(armor, 48, 32, 16, 16, 0);
            tileImages[131] = ImageUtil.crop(armor, 48, 48, 16, 16, 0);
            tileImages[132] = ImageUtil.crop(items, 64, 0, 16, 16, 0);
            tileImages[133] = ImageUtil.crop(items, 64, 64, 16, 16, 0);
            tileImages[134] = ImageUtil.crop(items, 80, 0, 16, 16, 0);
            tileImages[135] = ImageUtil.crop(items, 80, 16, 16, 16, 0);
            tileImages[136] = ImageUtil.crop(items, 80, 32, 16, 16, 0);
            tileImages[137] = ImageUtil.crop(items, 80, 48, 16, 16, 0);
            tileImages[138] = ImageUtil.crop(items, 80, 64, 16, 16, 0);
            tileImages[139] = ImageUtil.crop(items, 16, 80, 16, 16, 0);
            tileImages[140] = ImageUtil.crop(items, 0, 80, 16, 16, 0);
            tileImages[141] = ImageUtil.crop(items, 32, 80, 16, 16, 0);
            tileImages[142] = ImageUtil.crop(items, 48, 80, 16, 16, 0);
            tileImages[143] = ImageUtil.crop(items, 64, 80, 16, 16, 0);
            tileImages[144] = ImageUtil.crop(items, 80, 80, 16, 16, 0);
            tileImages[145] = ImageUtil.crop(items, 96, 0, 16, 16, 0);
            tileImages[146] = ImageUtil.crop(items, 96, 16, 16, 16, 0);
            tileImages[147] = ImageUtil.crop(items, 96, 32, 16, 16, 0);
            tileImages[148] = ImageUtil.crop(items, 96, 48, 16, 16, 0);
            tileImages[149] = ImageUtil.crop(items, 96, 64, 16, 16, 0);
            tileImages[150] = ImageUtil.crop(items, 96, 80, 16, 16, 0);
            tileImages[151] = ImageUtil.crop(items, 0, 96, 16, 16, 0);
            tileImages[152] = ImageUtil.crop(items, 16, 96, 16, 16, 0);
            tileImages[153] = ImageUtil.crop(items, 32, 96, 16, 16, 0);
            tileImages[154] = ImageUtil.crop(items, 48, 96, 16, 16, 0);
            tileImages[155] = ImageUtil.crop(items, 64, 96, 16, 16, 0);
            tileImages[156] = ImageUtil.crop(items, 64, 16, 16, 16, 0);
            tileImages[157] = ImageUtil.crop(items, 64, 32, 16, 16, 0);
            tileImages[158] = ImageUtil.crop(items, 64, 48, 16, 16, 0);
            tileImages[159] = ImageUtil.crop(armor, 64, 0, 16, 16, 0);
            tileImages[160] = ImageUtil.crop(armor, 64, 16, 16, 16, 0);
            tileImages[161] = ImageUtil.crop(armor, 64, 32, 16, 16, 0);
            tileImages[162] = ImageUtil.crop(armor, 64, 48, 16, 16, 0);
            tileImages[163] = ImageUtil.crop(items, 0, 112, 16, 16, 0);
            tileImages[164] = ImageUtil.crop(items, 16, 112, 16, 16, 0);
            tileImages[165] = ImageUtil.crop(items, 32, 112, 16, 16, 0);
            tileImages[166] = ImageUtil.crop(items, 48, 112, 16, 16, 0);
            tileImages[167] = ImageUtil.crop(items, 64, 112, 16, 16, 0);
            tileImages[168] = ImageUtil.crop(items, 80, 96, 16, 16, 0);
            tileImages[169] = ImageUtil.crop(items, 96, 96, 16, 16, 0);
            tileImages[170] = ImageUtil.crop(items, 80, 112, 16, 16, 0);
            tileImages[171] = ImageUtil.crop(items, 96, 112, 16, 16, 0);
            tileImages[65] = ImageUtil.crop(terrain, 48, 128, 16, 16, 0);
            tileImages[87] = ImageUtil.crop(terrain, 64, 128, 16, 16, 0);
            tileImages[66] = ImageUtil.crop(terrain, 80, 128, 16, 16, 0);
            tileImages[86] = ImageUtil.crop(terrain, 96, 128, 16, 16, 0);
            tileImages[67] = ImageUtil.crop(terrain, 112, 128, 16, 16, 0);
            tileImages[85] = ImageUtil.crop(terrain, 0, 144, 16, 16, 0);
            tileImages[68] = ImageUtil.crop(terrain, 32, 144, 16, 16, 0);
            tileImages[84] = ImageUtil.crop(terrain, 16, 144, 16, 16, 0);
            tileImages[69] = ImageUtil.crop(terrain, 48, 144, 16, 16, 0);
            tileImages[70] = ImageUtil.crop(terrain, 64, 144, 16, 16, 0);
            tileImages[71] = ImageUtil.crop(terrain, 80, 144, 16, 16, 0);
            tileImages[72] = ImageUtil.crop(terrain, 96, 144, 16, 16, 0);
            tileImages[73] = ImageUtil.crop(terrain, 112, 144, 16, 16, 0);
            tileImages[74] = ImageUtil.crop(terrain, 128, 144, 16, 16, 0);
            tileImages[172] = ImageUtil.crop(items, 112, 0, 16, 16, 0);
            tileImages[173] = ImageUtil.crop(items, 112, 16, 16, 16, 0);
            // Slot 74 was already cropped a few lines earlier; this later assignment is the one
            // kept.
            tileImages[74] = ImageUtil.crop(terrain, 128, 0, 16, 16, 0);
            tileImages[75] = ImageUtil.crop(terrain, 128, 16, 16, 16, 0);
            tileImages[76] = ImageUtil.crop(terrain, 128, 32, 16, 16, 0);
            tileImages[77] = ImageUtil.crop(terrain, 128, 48, 16, 16, 0);
            tileImages[78] = ImageUtil.crop(terrain, 128, 64, 16, 16, 0);
            tileImages[79] = ImageUtil.crop(terrain, 128, 80, 16, 16, 0);
            tileImages[80] = ImageUtil.crop(terrain, 128, 96, 16, 16, 0);
            tileImages[81] = ImageUtil.crop(terrain, 128, 96, 16, 16, 2);
            tileImages[82] = ImageUtil.crop(terrain, 128, 112, 16, 16, 0);
            tileImages[83] = ImageUtil.crop(terrain, 128, 112, 16, 16, 2);
            tileImages[174] = ImageUtil.crop(items, 112, 32, 16, 16, 0);
            tileImages[175] = ImageUtil.crop(items, 112, 48, 16, 16, 0);
            tileImages[176] = ImageUtil.crop(items, 112, 64, 16, 16, 0);
            tileImages[177] = ImageUtil.crop(items, 112, 80, 16, 16, 0);
            tileImages[178] = ImageUtil.crop(items, 112, 96, 16, 16, 0);
            tileImages[179] = ImageUtil.crop(items, 112, 112, 16, 16, 0);
            tileImages[180] = ImageUtil.crop(items, 32, 128, 16, 16, 0);
            tileImages[181] = ImageUtil.crop(items, 48, 128, 16, 16, 0);
            tileImages[182] = ImageUtil.crop(items, 64, 128, 16, 16, 0);
            tileImages[183] = ImageUtil.crop(items, 80, 128, 16, 16, 0);
            tileImages[184] = ImageUtil.crop(items, 96, 128, 16, 16, 0);
            tileImages[185] = ImageUtil.crop(items, 112, 128, 16, 16, 0);
            tileImages[186] = ImageUtil.crop(items, 0, 128, 16, 16, 0);
            tileImages[187] = ImageUtil.crop(items, 16, 128, 16, 16, 0);
            tileImages[188] = ImageUtil.crop(items, 0, 144, 16, 16, 0);
            tileImages[88] = ImageUtil.crop(terrain, 32, 96, 16, 16, 0);
            tileImages[89] = ImageUtil.crop(terrain, 128, 128, 16, 16, 0);
            tileImages[189] = ImageUtil.crop(items, 16, 144, 16, 16, 0);
            tileImages[190] = ImageUtil.crop(items, 32, 144, 16, 16, 0);
            tileImages[191] = ImageUtil.crop(items, 48, 144, 16, 16, 0);
            for (int index = 0; 3 >= index; index++) {
                tileImages[index + 192] = ImageUtil.crop(items, 64 + (index << 4), 144, 16, 16, 0);
            }
            tileImages[196] = ImageUtil.crop(terrain, 128, 144, 16, 16, 0);
            tileImages[197] = ImageUtil.crop(items, 128, 0, 16, 16, 0);
            tileImages[198] = ImageUtil.crop(items, 128, 16, 16, 16, 0);
            tileImages[199] = ImageUtil.crop(items, 128, 32, 16, 16, 0);
            tileImages[204] = ImageUtil.crop(items, 128, 48, 16, 16, 0);
            // rainImage serves as a scratch sheet: it holds light.png for the four 32x32
            // lightImages, then ssao.png for the four 16x16 ssaoImages, and finally rain.png,
            // which it keeps for the tiled rain in drawBackground, so this order must stay.
            // lightImage is the top-left 16x16 of rain.png.
            rainImage = Image.createImage("/light.png");
            for (int index = 0; 3 >= index; index++) {
                lightImages[index + 1 - 1] = ImageUtil.crop(rainImage, index << 5, 0, 32, 32, 0);
            }
            rainImage = Image.createImage("/ssao.png");
            for (int index = 0; 3 >= index; index++) {
                // drawTilesWithOverlays uses ssaoImages 0..3 for the cell above, below, left and
                // right respectively.
                ssaoImages[index + 1 - 1] = ImageUtil.crop(rainImage, index << 4, 0, 16, 16, 0);
            }
            rainImage = Image.createImage("/rain.png");
            lightImage = ImageUtil.crop(rainImage, 0, 0, 16, 16, 0);
            rainImage2 = Image.createImage("/rain11.png");
            rainImage3 = Image.createImage("/rain12.png");
            snowImage = Image.createImage("/snow.png");
            guiTopImage = Image.createImage("/gui_1.png");
            guiMidImage = Image.createImage("/gui_2.png");
            guiBottomImage = Image.createImage("/gui_3.png");
            Image.createImage("/gui_233.png");
            ashadowImage = Image.createImage("/ashadow.png");
            lightTileImage = Image.createImage("/light_2.png");
            ImageUtil.crop(lightTileImage, 0, 0, 40, 40, 2);
            firImage = Image.createImage("/fir.png");
            // firLitImage is the 16x16 top-left of fir.png with final argument 2; drawEffects
            // alternates it with firImage.
            firLitImage = ImageUtil.crop(firImage, 0, 0, 16, 16, 2);
            for (int index = 1; 3 >= index; index++) {
                // dm1.png..dm3.png become the three stages drawDamage chooses from.
                damageImages[index - 1] = Image.createImage("/dm" + index + ".png");
            }
            spawnPosX = 64;
            spawnPosY = 83;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void drawLoadingScreen() {
        // Paints the whole screen black with a framed "loading..." label in the centre, then
        // forces an immediate repaint of MainCanvas.
        int panelWidth = MainCanvas.graphics.getFont().stringWidth("loading...") + 4;
        int panelHeight = MainCanvas.graphics.getFont().getHeight() + 4;
        int panelX = (MainCanvas.screen.getWidth() - panelWidth) / 2;
        int panelY = (MainCanvas.screen.getHeight() - panelHeight) / 2;
        MainCanvas.graphics.setColor(0, 0, 0);
        MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
        MainCanvas.graphics.setColor(255, 255, 255);
        MainCanvas.graphics.drawRect(panelX, panelY, panelWidth, panelHeight);
        MainCanvas.graphics.drawString("loading...", panelX + 2, panelY + 2, 20);
        MainCanvas canvas = MainCanvas.instance;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable leaves
        // unchanged; declaring a RuntimeException return lets callers write throw rethrow(e) so
        // the compiler sees that path end.
        throw (T) thrown;
    }
}
