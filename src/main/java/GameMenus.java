import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public class GameMenus
{

    public static Command cmdNext = new Command(new String(), 1, 1);

    public static Command cmdPrev = new Command(new String(), 1, 1);

    public static int titleTick = 0;

    /**
     * Icon drawn at the left of the sliding notice bar in drawNotice; it starts as a 1x1
     * placeholder and the static initializer replaces it with /alogo.png.
     */
    private static Image logoImage;

    /**
     * Ground tile that drawScene repeats on every row of its lower strip except the first; loaded
     * from /bg00.png in the static initializer.
     */
    private static Image bgImage;

    public static int fxLevel;

    public static int pauseFlag;

    /**
     * Ground tile for the first row of drawScene's lower strip, the row that starts at half the
     * screen height; loaded from /bg02.png.
     */
    private static Image bgImageAlt;

    /**
     * Horizontal scroll phase in pixels shared by drawSparkles, advanceFrame, drawBackgroundTiles,
     * drawScene and drawVersionFooter. drawScene wraps it into 1..32 for its 32-pixel ground
     * tiles, while advanceFrame and drawBackgroundTiles wrap it into 1..16, so the value a reader
     * sees depends on which of them ran last.
     */
    private static int scrollX;

    /**
     * Top of the fixed-size menus, computed once in the static initializer to centre a block of
     * ten rows of lineHeight vertically; each menu copies it into menuY when it opens.
     */
    private static int menuTopY;

    /**
     * Vertical origin of the menu being drawn; every selectMenu and selectFromList call resets it
     * to menuTopY, and row positions are added to it as multiples of lineHeight.
     */
    private static int menuY;

    /**
     * Width of menu buttons and text fields, and the source of the left edge used by
     * drawCenteredLabel; the static initializer sets 200 pixels and narrows it so at least 5
     * pixels remain on each side.
     */
    private static int menuWidth;

    /**
     * Menu loops compare DisplayBridge.lastCommand with this instance by reference, so only this
     * exact object confirms a menu the way FIRE does; it has an empty label, type 1
     * (Command.SCREEN) and priority 1.
     */
    public static Command cmdSelect = new Command(new String(), 1, 1);

    public static Command cmdBack = new Command(new String(), 1, 1);

    public static int nightFlag;

    public static int difficulty;

    public static int frameCount;

    public static int lastAction;

    /**
     * Phase used by drawScene to pick the sky color and the ship's image and path. It starts at a
     * random value in -4500..4499; drawScene lowers it by 4 each call and adds 9000 once it drops
     * below -4500, so it stays in that range and one full cycle takes 2250 calls.
     */
    private static int skyAngle;

    /**
     * Count of whole 16-pixel rows in the screen height; tiling loops run from 0 to it inclusive
     * so a partial bottom row is still covered.
     */
    private static int tileRows;

    /**
     * The twelve key codes from here to keyStarCode are loaded by loadKeyBindings and rebound by
     * keys$configure. They are stored as decimal strings in the "bkeys" store, one per record, in
     * the order use, up, inv, left, fire, right, set, down, set-bg, mode, hash, star; a value of 0
     * is replaced by 0x1869f when loaded.
     */
    public static int keyUseCode;

    public static int keyModeCode;

    public static int keyUpCode;

    public static int keyInvCode;

    public static int keyLeftCode;

    public static int keyFireCode;

    public static int keyRightCode;

    public static int keySetCode;

    public static int keyDownCode;

    public static int keySetBgCode;

    public static int keyHashCode;

    public static int keyStarCode;

    /**
     * Tile repeated by drawTileGrid on a 48-pixel lattice; this class only assigns it a 1x1
     * placeholder image.
     */
    public static Image gridTile;

    public static int gridFlag;

    public static int mode;

    public static int tileCount;

    /**
     * Vertical offset of drawBackdrop's checkerboard. drawBackdrop lowers it by one per frame and
     * keeps it in -80..0, one full period of two 40-pixel squares, so the pattern scrolls up
     * without a visible jump; every menu resets it to 0 when it opens.
     */
    public static int bgScrollY;

    /**
     * Code matched exactly, case included, against the language codes in getLocalizedString; a
     * value matching none of them leaves the English texts in use.
     */
    public static String languageCode;

    public static int hudFlag;

    /**
     * Cloud parts drawn by drawClouds: a cloud of size 1 shows only this image, size 2 adds
     * cloudImage2 40 pixels to the right and size 3 adds cloudImage3 90 pixels to the right; all
     * three keep their 1x1 placeholders in this class.
     */
    public static Image cloudImage1;

    public static Image cloudImage2;

    public static Image cloudImage3;

    /**
     * Four cloud records filled in the static initializer and randomised by initClouds. Their x
     * and y are MathUtil fixed-point screen positions, locked is the fixed-point horizontal speed
     * that drawClouds scales by WorldMap.frameDelta, and size (1 to 3) is the number of cloud
     * parts drawn.
     */
    private static Slot2[] sprites;

    /**
     * Height of one menu row, set to the font height plus 6 in the static initializer; menu rows,
     * message bands, sliders and the notice text are all placed in multiples of it, so it must be
     * set before any of them is drawn.
     */
    public static int lineHeight = 0;

    public static int ticks;

    public static int cameraX;

    public static int cameraY;

    public static int spawnCount;

    public static int spawnTimer;

    public static int playerX;

    public static int waveFlag;

    /**
     * Pixel width of the word Pause in the canvas font, measured once in the static initializer;
     * isPointerInArea uses it to bound a horizontally centred strip.
     */
    private static int pauseLabelWidth;

    public static int playerY;

    public static int hitCount;

    public static int shakeX;

    public static int shakeY;

    public static int ammo;

    public static int kills;

    public static int score;

    public static int lives;

    public static int bonusTimer;

    public static int bonusCount;

    public static int coinCount;

    public static int powerLevel;

    public static int comboCount;

    private static int sliderX;

    private static int sliderY;

    public static int musicOn;

    /**
     * Last pointer position; resetState sets both coordinates to -1, which lies off the screen,
     * and getPointerY returns the y value.
     */
    private static int pointerX;

    private static int pointerY;

    /**
     * Image drawn instead of the title text when a menu's title string equals the special title
     * compared in selectMenu5, selectMenu6 and selectFromList; it is centred as if 128 pixels wide
     * and loaded from /title.png.
     */
    public static Image titleImage;

    /**
     * Sprite that drawScene uses while skyAngle is zero or positive; shipRightImage is used while
     * it is negative. Both keep their 1x1 placeholders in this class.
     */
    public static Image shipLeftImage;

    public static int mapLayer;

    public static int mapCols;

    public static int mapRows;

    /**
     * Frames left for the sliding notice: showToast sets 101 and drawNotice counts it down by one
     * per call, drawing the bar only while it is above zero.
     */
    private static int toastTimer;

    /**
     * Top edge of the 40-pixel notice bar: -40 puts it just above the screen, and drawNotice
     * clamps it to at most 0.
     */
    private static int toastY;

    /**
     * Text shown in the notice bar, copied from the showToast argument.
     */
    private static String toastText;

    /**
     * Angle base for drawWave, raised by one on every call so each wave is turned a step further
     * than the last.
     */
    private static int starOffset;

    public static Image shipRightImage;

    /**
     * Last screen position of the ship sprite as computed by drawScene; shipScreenY is set
     * together with it.
     */
    public static int shipScreenX;

    public static int shipScreenY;

    /**
     * Count of whole 16-pixel columns in the screen width; like tileRows, loops run to it
     * inclusive, so a 240-pixel width gives 15 and the loops draw 16 columns.
     */
    private static int tileCols;

    /**
     * Runs once when the class is first used. It needs MainCanvas.screen, MainCanvas.graphics,
     * MainCanvas.random and MainCanvas.loopIndex to be set up and loads several resource images;
     * if any step fails, rethrow passes the throwable on and initialisation of the class fails.
     */
    static
    {
        try
        {
            languageCode = new String();
            // Each image field first gets a 1x1 image so none of this class's image fields is
            // null; titleImage, logoImage, bgImage and bgImageAlt are replaced by resource images
            // further down, while the ship, cloud and grid images keep the placeholder here.
            titleImage = Image.createImage(1, 1);
            logoImage = Image.createImage(1, 1);
            bgImage = Image.createImage(1, 1);
            bgImageAlt = Image.createImage(1, 1);
            coinCount = 0;
            ticks = 0;
            shakeY = 0;
            powerLevel = 0;
            musicOn = 0;
            ammo = 0;
            score = 0;
            lives = 0;
            bonusTimer = 0;
            bonusCount = 0;
            comboCount = 0;
            kills = 0;
            keyUseCode = 0;
            keyUpCode = 0;
            keyInvCode = 0;
            keyLeftCode = 0;
            keyFireCode = 0;
            keyRightCode = 0;
            keySetCode = 0;
            keyDownCode = 0;
            keySetBgCode = 0;
            keyModeCode = 0;
            keyHashCode = 0;
            keyStarCode = 0;
            shipLeftImage = Image.createImage(1, 1);
            shipRightImage = Image.createImage(1, 1);
            cloudImage1 = Image.createImage(1, 1);
            cloudImage2 = Image.createImage(1, 1);
            cloudImage3 = Image.createImage(1, 1);
            gridTile = Image.createImage(1, 1);
            sprites = new Slot2[4];
            // Fills the four cloud slots using the shared counter MainCanvas.loopIndex[0]; the
            // do-while covers indices 0 to 3, leaves the counter at 4 and overwrites whatever it
            // held before.
            MainCanvas.loopIndex[0] = 0;
            do
            {
                sprites[MainCanvas.loopIndex[0]] = new Slot2();
                MainCanvas.loopIndex[0]++;
            } while(MainCanvas.loopIndex[0] <= 3);
            cameraX = 0;
            shakeX = 0;
            cameraY = 0;
            mode = 0;
            shipScreenX = 0;
            shipScreenY = 0;
            tileCount = 0;
            frameCount = 0;
            mapLayer = 0;
            mapCols = 0;
            mapRows = 0;
            spawnCount = 0;
            spawnTimer = 0;
            lastAction = 0;
            fxLevel = 0;
            hudFlag = 0;
            hitCount = 0;
            playerX = 0;
            playerY = 0;
            bgScrollY = 0;
            waveFlag = 0;
            scrollX = 0;
            tileCols = 0;
            skyAngle = 0;
            tileRows = 0;
            pointerX = 0;
            pointerY = 0;
            sliderX = 0;
            sliderY = 0;
            menuY = 0;
            pauseLabelWidth = 0;
            menuWidth = 0;
            menuTopY = 0;
            toastTimer = 0;
            toastY = 0;
            toastText = new String();
            starOffset = 0;
            // Integer division drops a partial tile: a 240x320 screen gives 15 columns and 20
            // rows, a 176-pixel width gives 11 columns.
            tileCols = MainCanvas.screen.getWidth() / 16;
            MainCanvas.screen.getWidth();
            MainCanvas.screen.getHeight();
            tileRows = MainCanvas.screen.getHeight() / 16;
            // Adds 6 pixels of padding to the font height; a 14-pixel font gives rows of 20
            // pixels.
            lineHeight = MainCanvas.graphics.getFont().getHeight() + 6;
            // These two images are stored in WorldMap fields; deathScreen tiles placeholderImage
            // over the whole screen.
            WorldMap.panelImage = Image.createImage("/b0a.png");
            WorldMap.placeholderImage = Image.createImage("/b0b.png");
            pauseLabelWidth = MainCanvas.graphics.getFont().stringWidth("Pause");
            // On a 176-pixel-wide screen 200 is too wide, so the width becomes 166, leaving 5
            // pixels each side once centred.
            menuWidth = 200;
            if(menuWidth > MainCanvas.screen.getWidth() - 10)
                menuWidth = MainCanvas.screen.getWidth() - 10;
            // Centres ten rows: a 320-pixel height with lineHeight 20 gives (320 - 200) / 2 = 60.
            // Heights between seven and ten rows give a negative top, e.g. 160 gives -20, and
            // heights of seven rows or fewer pin it to 0.
            menuTopY = (MainCanvas.screen.getHeight() - lineHeight * 10) / 2;
            if(MainCanvas.screen.getHeight() <= lineHeight * 7)
                menuTopY = 0;
            // Image.createImage with a path loads the image from the application's resources; a
            // missing file throws an IOException, which reaches rethrow.
            titleImage = Image.createImage("/title.png");
            logoImage = Image.createImage("/alogo.png");
            bgImage = Image.createImage("/bg00.png");
            bgImageAlt = Image.createImage("/bg02.png");
            // -1 has all bits set, and drawGradient, drawBackdrop and advanceFrame only test this
            // flag for non-zero, so all three take their animated branches.
            WorldMap.lightEnabled = -1;
            // Key codes are read here once; keys$configure reads them again before editing.
            loadKeyBindings();
            // Masking with 0x7fffffff clears the sign bit so the remainder is never negative;
            // every random value in this class uses the same idiom. Here it yields a start phase
            // in -4500..4499.
            skyAngle = (MainCanvas.random.nextInt() & 0x7fffffff) % 9000 - 4500;
        }
        catch(Throwable thrown)
        {
            // rethrow lets checked exceptions from sleeping or image loading leave without a
            // throws clause; the throw in front tells the compiler the block ends here.
            throw rethrow(thrown);
        }
    }

    /**
     * Draws the death screen showing the argument as the score, then blocks until FIRE is pressed
     * and returns 1. The background is WorldMap.placeholderImage tiled in 32-pixel steps; both
     * loops run to the count inclusive, so a 240x320 screen gets 8 by 11 tiles and the partial
     * edges are covered.
     */
    public static int deathScreen(int password)
    {
        try
        {
            int cols = MainCanvas.screen.getWidth() / 32;
            int rows = MainCanvas.screen.getHeight() / 32;
            for(int col = 0; col <= cols; col++)
                for(int row = 0; row <= rows; row++)
                    MainCanvas.graphics.drawImage(WorldMap.placeholderImage, col << 5, row << 5, 20);

            MainCanvas.graphics.setColor(255, 255, 255);
            // Each line is centred by subtracting its pixel width from the screen width and
            // halving; vertically the heading sits two rows above the middle, the score one row
            // above and the Respawn button one row below.
            MainCanvas.graphics.drawString("You died!", (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth("You died!")) / 2, MainCanvas.screen.getHeight() / 2 - lineHeight * 2, 20);
            MainCanvas.graphics.drawString((new StringBuffer()).append("Score: ").append(password).toString(), (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth((new StringBuffer()).append("Score: ").append(password).toString())) / 2, MainCanvas.screen.getHeight() / 2 - lineHeight, 20);
            // Drawn highlighted as the only choice; nothing can be selected, any FIRE press counts
            // as choosing it.
            drawMenuItem("Respawn", MainCanvas.screen.getHeight() / 2 + lineHeight, 1);
            MainCanvas canvas6 = MainCanvas.instance;
            canvas6.repaint();
            // serviceRepaints returns only after the pending paint has run, so the frame is on
            // screen before the wait loop starts sleeping.
            canvas6.serviceRepaints();
            int action;
            // Polls every 100 ms; a waiting key is mapped to its game action, 0 stands for no key,
            // and only action 8 (Canvas.FIRE) leaves the loop, so every other key is ignored.
            do
            {
                Thread.sleep(100L);
                int key = MainCanvas.takeLastKey();
                action = (key != 0 ? MainCanvas.instance.getGameAction(key) : 0);
            } while(action != 8);
            return 1;
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Shows a 3x3 pattern of tiles for one tile type next to a square holding that type's own
     * tile, and holds it on screen for two seconds. Each recognised type fills piece and sets ok;
     * a type with no branch draws nothing and returns at once.
     */
    public static void piecePattern(int type)
    {
        try
        {
            // piece is indexed [column][row]: the drawing loop below uses the first index for the
            // x offset and the second for the y offset. A 0 leaves the cell empty; any other value
            // is an index into WorldMap.tileImages.
            int[][] piece = new int[3][3];
            int material = 0;
            // Set to 1 by each recognised type; the drawing block runs only when it is non-zero.
            int ok = 0;
            if(type == 9)
            {
                piece[1][1] = 7;
                ok = 1;
            }
            if(type == 76)
            {
                piece[1][1] = 77;
                ok = 1;
            }
            if(type == 75)
            {
                piece[1][1] = 32;
                ok = 1;
            }
            if(type == 79)
            {
                piece[0][0] = 172;
                piece[0][1] = 172;
                piece[1][0] = 172;
                piece[1][1] = 172;
                ok = 1;
            }
            if(type == 65)
            {
                // A plus shape: the four edge-middle cells hold 168, the centre holds 79 and the
                // corners stay empty.
                piece[1][0] = 168;
                piece[1][2] = 168;
                piece[0][1] = 168;
                piece[2][1] = 168;
                piece[1][1] = 79;
                ok = 1;
            }
            if(type == 150)
            {
                piece[1][1] = 142;
                ok = 1;
            }
            if(type == 19)
            {
                // All nine cells are filled and then the centre cleared, leaving a ring of eight;
                // type 17 below builds the same ring with tile 9.
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 15;
                }

                piece[1][1] = 0;
                ok = 1;
            }
            if(type == 17)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 9;
                }

                piece[1][1] = 0;
                ok = 1;
            }
            if(type == 33)
            {
                // A stair of six cells: the full bottom row, the right column's top two cells and
                // the centre; type 34 below is its mirror image on the left.
                piece[2][0] = 9;
                piece[1][1] = 9;
                piece[2][1] = 9;
                for(int x1 = 1; x1 <= 3; x1++)
                    piece[x1 - 1][2] = 9;

                ok = 1;
            }
            if(type == 34)
            {
                piece[0][0] = 9;
                piece[1][1] = 9;
                piece[0][1] = 9;
                for(int x1 = 1; x1 <= 3; x1++)
                    piece[x1 - 1][2] = 9;

                ok = 1;
            }
            if(type == 5)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 112;
                }

                // Fills all nine cells and then clears the top and bottom of the middle column,
                // leaving both side columns full and the centre filled.
                piece[1][0] = 0;
                piece[1][2] = 0;
                ok = 1;
            }
            if(type == 112)
            {
                piece[0][0] = 9;
                piece[0][1] = 9;
                ok = 1;
            }
            if(type == 41)
            {
                piece[0][0] = 100;
                piece[0][1] = 112;
                ok = 1;
            }
            if(type == 67)
            {
                piece[0][0] = 168;
                piece[0][1] = 112;
                ok = 1;
            }
            if(type == 66)
            {
                piece[0][0] = 112;
                piece[0][1] = 15;
                ok = 1;
            }
            if(type == 50)
            {
                for(int x1 = 1; x1 <= 2; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 3;
                }

                ok = 1;
            }
            if(type == 51)
            {
                for(int x1 = 1; x1 <= 2; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 6;
                }

                ok = 1;
            }
            // These types come in five groups of four consecutive numbers; the group picks the
            // material tile and the position inside the group picks one of four shapes, each with
            // tile 112 in the lower part of the middle column. For example type 110 is third in
            // 108..111, so it uses material 15 with the full-top-row shape.
            if((type >= 104 & type <= 111) | (type >= 116 & type <= 119) | (type >= 192 & type <= 195) | (type >= 163 & type <= 166))
            {
                ok = 1;
                if(type >= 104 & type <= 107)
                    material = 9;
                if(type >= 108 & type <= 111)
                    material = 15;
                if(type >= 116 & type <= 119)
                    material = 101;
                if(type >= 192 & type <= 195)
                    material = 103;
                if(type >= 163 & type <= 166)
                    material = 102;
                // First shape of each group: material in the top and centre cells of the middle
                // column, tile 112 below them.
                if((type == 104) | (type == 108) | (type == 116) | (type == 192) | (type == 163))
                {
                    piece[1][0] = material;
                    piece[1][1] = material;
                    piece[1][2] = 112;
                }
                // Second shape: material only at the top of the middle column, tile 112 in the
                // centre and bottom cells.
                if((type == 105) | (type == 109) | (type == 117) | (type == 193) | (type == 164))
                {
                    piece[1][0] = material;
                    piece[1][1] = 112;
                    piece[1][2] = 112;
                }
                if((type == 106) | (type == 110) | (type == 118) | (type == 194) | (type == 165))
                {
                    // Third shape: material across the whole top row, tile 112 in the centre and
                    // bottom of the middle column.
                    piece[0][0] = material;
                    piece[1][0] = material;
                    piece[2][0] = material;
                    piece[1][1] = 112;
                    piece[1][2] = 112;
                }
                // Fourth shape: material in three top-left cells forming an L, tile 112 in the
                // centre and bottom of the middle column.
                if((type == 107) | (type == 111) | (type == 119) | (type == 195) | (type == 166))
                {
                    piece[0][0] = material;
                    piece[1][0] = material;
                    piece[0][1] = material;
                    piece[1][1] = 112;
                    piece[1][2] = 112;
                }
            }
            if(type == 135)
            {
                piece[0][0] = 101;
                piece[1][0] = 101;
                piece[1][1] = 112;
                piece[1][2] = 112;
                ok = 1;
            }
            if(type == 38)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 112;
                }

                ok = 1;
            }
            if(type == 174)
            {
                piece[0][0] = 9;
                piece[2][0] = 9;
                for(int x1 = 1; x1 <= 3; x1++)
                    piece[x1 - 1][1] = 9;

                ok = 1;
            }
            if(type == 39)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    piece[x1 - 1][0] = 24;
                    piece[x1 - 1][1] = 9;
                }

                ok = 1;
            }
            if(type == 24)
            {
                for(int x1 = 1; x1 <= 2; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 40;
                }

                ok = 1;
            }
            // A second family: four groups of four types, each group with its own material (132,
            // 101, 103 or 102) and the position inside the group choosing one of four shapes.
            // Example: type 125 is second in 124..127, so every cell except the top middle gets
            // tile 101.
            if((type >= 120 & type <= 131) | (type >= 159 & type <= 162))
            {
                ok = 1;
                if(type >= 120 & type <= 123)
                    material = 132;
                if(type >= 124 & type <= 127)
                    material = 101;
                if(type >= 128 & type <= 131)
                    material = 103;
                if(type >= 159 & type <= 162)
                    material = 102;
                // Five cells: the whole top row plus the left and right cells of the middle row.
                if((type == 120) | (type == 124) | (type == 128) | (type == 159))
                {
                    piece[0][0] = material;
                    piece[1][0] = material;
                    piece[2][0] = material;
                    piece[0][1] = material;
                    piece[2][1] = material;
                }
                // Eight cells: every cell except the top middle.
                if((type == 121) | (type == 125) | (type == 129) | (type == 160))
                {
                    for(int x1 = 1; x1 <= 3; x1++)
                    {
                        for(int y = 1; y <= 3; y++)
                            piece[x1 - 1][y - 1] = material;
                    }

                    piece[1][0] = 0;
                }
                // Seven cells: every cell except the centre and the bottom middle.
                if((type == 122) | (type == 126) | (type == 130) | (type == 161))
                {
                    for(int x1 = 1; x1 <= 3; x1++)
                    {
                        for(int y = 1; y <= 3; y++)
                            piece[x1 - 1][y - 1] = material;
                    }

                    piece[1][1] = 0;
                    piece[1][2] = 0;
                }
                // Four cells: the left and right cells of the middle and bottom rows.
                if((type == 123) | (type == 127) | (type == 131) | (type == 162))
                {
                    piece[0][1] = material;
                    piece[2][1] = material;
                    piece[0][2] = material;
                    piece[2][2] = material;
                }
            }
            if(type == 43)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 9;
                }

                piece[1][2] = 112;
                ok = 1;
            }
            if(type == 133)
            {
                for(int x1 = 1; x1 <= 2; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 9;
                }

                ok = 1;
            }
            if(type == 134)
            {
                piece[1][0] = 101;
                piece[2][1] = 101;
                ok = 1;
            }
            if(type == 44)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 101;
                }

                ok = 1;
            }
            if(type == 45)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 103;
                }

                ok = 1;
            }
            if(type == 46)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 102;
                }

                ok = 1;
            }
            if(type == 101)
            {
                piece[1][1] = 44;
                ok = 1;
            }
            if(type == 103)
            {
                piece[1][1] = 45;
                ok = 1;
            }
            if(type == 102)
            {
                piece[1][1] = 46;
                ok = 1;
            }
            if(type == 47)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 140;
                }

                ok = 1;
            }
            if(type == 139)
            {
                piece[1][1] = 140;
                ok = 1;
            }
            if(type == 141)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                    piece[x1 - 1][1] = 137;

                ok = 1;
            }
            if(type == 54)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 101;
                }

                ok = 1;
            }
            if(type == 143)
            {
                piece[2][0] = 112;
                piece[1][1] = 112;
                piece[0][2] = 112;
                piece[2][1] = 40;
                piece[2][2] = 40;
                ok = 1;
            }
            if(type == 146)
            {
                for(int y = 1; y <= 3; y++)
                    piece[2][y - 1] = 40;

                piece[1][0] = 112;
                piece[0][1] = 112;
                piece[1][2] = 112;
                ok = 1;
            }
            if(type == 147)
            {
                piece[1][0] = 148;
                piece[1][1] = 112;
                piece[1][2] = 149;
                ok = 1;
            }
            if(type == 152)
            {
                piece[1][0] = 101;
                piece[2][1] = 148;
                ok = 1;
            }
            if(type == 156)
            {
                piece[0][0] = 101;
                piece[2][0] = 101;
                piece[1][1] = 101;
                ok = 1;
            }
            if(type == 103)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 155;
                }

                ok = 1;
            }
            if(type == 155)
            {
                piece[1][1] = 103;
                ok = 1;
            }
            if(type == 167)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 171;
                }

                piece[1][1] = 169;
                ok = 1;
            }
            if(type == 171)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                    piece[x1 - 1][1] = 170;

                ok = 1;
            }
            if(type == 169)
            {
                piece[1][0] = 101;
                piece[0][1] = 101;
                piece[2][1] = 101;
                piece[1][2] = 101;
                piece[1][1] = 168;
                ok = 1;
            }
            if(type == 68)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 9;
                }

                ok = 1;
            }
            if(type == 173)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 102;
                }

                piece[1][1] = 136;
                ok = 1;
            }
            if(type == 179)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 132;
                }

                piece[1][2] = 0;
                ok = 1;
            }
            if(type == 180)
            {
                for(int y = 1; y <= 3; y++)
                    piece[1][y - 1] = 171;

                piece[0][2] = 132;
                ok = 1;
            }
            if(type == 18)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    piece[x1 - 1][0] = 9;
                    piece[x1 - 1][1] = 180;
                    piece[x1 - 1][2] = 9;
                }

                ok = 1;
            }
            if(type == 74)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    piece[x1 - 1][0] = 44;
                    piece[x1 - 1][2] = 101;
                }

                piece[1][1] = 101;
                ok = 1;
            }
            if(type == 188)
            {
                piece[1][1] = 170;
                ok = 1;
            }
            if(type == 187)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    piece[x1 - 1][0] = 186;
                    piece[x1 - 1][1] = 188;
                    piece[x1 - 1][2] = 137;
                }

                piece[1][1] = 136;
                ok = 1;
            }
            if(type == 88)
            {
                for(int x1 = 1; x1 <= 2; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 190;
                }

                ok = 1;
            }
            if(type == 89)
            {
                for(int x1 = 1; x1 <= 2; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 189;
                }

                ok = 1;
            }
            if(type == 189)
            {
                piece[1][1] = 89;
                ok = 1;
            }
            if(type == 35)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        if((-(x1 & 1) ^ -(y & 1)) != 0)
                            piece[x1 - 1][y - 1] = 6;
                        else
                            piece[x1 - 1][y - 1] = 191;
                }

                ok = 1;
            }
            if(type == 20)
            {
                for(int x1 = 1; x1 <= 2; x1++)
                {
                    for(int y = 1; y <= 2; y++)
                        piece[x1 - 1][y - 1] = 9;
                }

                ok = 1;
            }
            if(type == 196)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 53;
                }

                piece[1][1] = 151;
                ok = 1;
            }
            if(type == 199)
            {
                for(int x1 = 1; x1 <= 3; x1++)
                {
                    for(int y = 1; y <= 3; y++)
                        piece[x1 - 1][y - 1] = 53;
                }

                piece[0][0] = 46;
                piece[2][0] = 46;
                piece[0][2] = 46;
                piece[2][2] = 46;
                piece[1][1] = 151;
                ok = 1;
            }
            // Draws the preview: a tiled background, a 120x60 panel centred on screen, the 3x3
            // grid on its left and the type's own tile in a green square on its right. For a
            // 240x320 screen the panel starts at (60, 130) and the green square at (140, 150).
            if(ok != 0)
            {
                // Covers the screen with tileImages[0] in 16-pixel cells, running to width / 16
                // and height / 16 inclusive so partial edge cells are filled.
                for(int i10 = 0; i10 <= MainCanvas.screen.getWidth() / 16; i10++)
                {
                    for(int j10 = 0; j10 <= MainCanvas.screen.getHeight() / 16; j10++)
                    {
                        MainCanvas.graphics.drawImage(WorldMap.tileImages[0], i10 << 4, j10 << 4, 20);
                        MainCanvas.graphics.drawImage(WorldMap.tileImages[0], i10 << 4, j10 << 4, 20);
                    }

                }

                int k10 = (MainCanvas.screen.getWidth() - 120) / 2;
                int l10 = (MainCanvas.screen.getHeight() - 60) / 2;
                MainCanvas.graphics.setColor(180, 180, 180);
                // A light border one pixel larger on every side, then the darker panel inside it.
                MainCanvas.graphics.fillRect(k10 - 1, l10 - 1, 122, 62);
                MainCanvas.graphics.setColor(100, 100, 100);
                MainCanvas.graphics.fillRect(k10, l10, 120, 60);
                // Grid cells are 20 pixels apart: each gets a 19-pixel yellow square one pixel in,
                // and its tile, if any, two pixels in.
                for(int k11 = 1; k11 <= 3; k11++)
                {
                    for(int k12 = 1; k12 <= 3; k12++)
                    {
                        MainCanvas.graphics.setColor(180, 180, 0);
                        MainCanvas.graphics.fillRect(k10 + (k11 - 1) * 20 + 1, l10 + (k12 - 1) * 20 + 1, 19, 19);
                        if(piece[k11 - 1][k12 - 1] > 0)
                            MainCanvas.graphics.drawImage(WorldMap.tileImages[piece[k11 - 1][k12 - 1]], k10 + (k11 - 1) * 20 + 2, l10 + (k12 - 1) * 20 + 2, 20);
                    }

                }

                // The tile indexed by the type itself sits in a 20-pixel green square 80 pixels
                // right of the panel's left edge, level with the grid's middle row.
                MainCanvas.graphics.setColor(0, 180, 0);
                MainCanvas.graphics.fillRect(k10 + 120 - 40, l10 + 20, 20, 20);
                MainCanvas.graphics.drawImage(WorldMap.tileImages[type], k10 + 120 - 38, l10 + 22, 20);
                MainCanvas canvas6 = MainCanvas.instance;
                canvas6.repaint();
                canvas6.serviceRepaints();
                // Holds the preview for two seconds; no input is read here during that time.
                Thread.sleep(2000L);
            }
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Draws each of the four clouds and then moves it for the next frame. Positions are converted
     * from fixed point only for drawing, so sub-pixel movement keeps accumulating in x.
     */
    public static void drawClouds()
    {
        MainCanvas.graphics.setColor(0, 0, 0);
        for(int i2 = 1; i2 <= 4; i2++)
        {
            // The parts are placed relative to the cloud's y: the first and third 10 pixels up,
            // the second 15 pixels up.
            MainCanvas.graphics.drawImage(cloudImage1, MathUtil.fromFixed(sprites[i2 - 1].x), MathUtil.fromFixed(sprites[i2 - 1].y) - 10, 20);
            if(sprites[i2 - 1].size > 1)
                MainCanvas.graphics.drawImage(cloudImage2, MathUtil.fromFixed(sprites[i2 - 1].x) + 40, MathUtil.fromFixed(sprites[i2 - 1].y) - 15, 20);
            if(sprites[i2 - 1].size > 2)
                MainCanvas.graphics.drawImage(cloudImage3, MathUtil.fromFixed(sprites[i2 - 1].x) + 90, MathUtil.fromFixed(sprites[i2 - 1].y) - 10, 20);
            // Speed is scaled by WorldMap.frameDelta through fixedMul so movement follows the
            // frame time; once x passes the screen width the cloud jumps to -120, left of the
            // screen, and drifts in again.
            sprites[i2 - 1].x += MathUtil.fixedMul(sprites[i2 - 1].locked, WorldMap.frameDelta);
            if(sprites[i2 - 1].x > MathUtil.toFixed(MainCanvas.screen.getWidth()))
                sprites[i2 - 1].x = MathUtil.toFixed(-120);
        }

    }

    /**
     * Gives each cloud a random size, height, start position and speed; selectMenu4, selectMenu5,
     * selectMenu6 and selectFromList call it when they open.
     */
    public static void initClouds()
    {
        int i = WorldMap.animFrame;
        for(int i2 = 1; i2 <= 4; i2++)
        {
            // Yields 1, 2 or 3, the number of cloud parts drawn.
            sprites[i2 - 1].size = (MainCanvas.random.nextInt() & 0x7fffffff) % 3 + 1;
            // y lies in the top quarter of the screen: a 320-pixel height gives 0..79.
            sprites[i2 - 1].y = MathUtil.toFixed((MainCanvas.random.nextInt() & 0x7fffffff) % (MainCanvas.screen.getHeight() / 4));
            // x lies from -90 up to one pixel short of the width, e.g. -90..239 on a 240-pixel
            // screen, so some clouds start partly off the left edge.
            sprites[i2 - 1].x = MathUtil.toFixed((MainCanvas.random.nextInt() & 0x7fffffff) % (MainCanvas.screen.getWidth() + 90) - 90);
            // Speed is a whole number from 1 to 4 scaled by MathUtil.randomRange(0, 10000) in
            // fixed point, giving each cloud its own rate.
            sprites[i2 - 1].locked = MathUtil.fixedMul(MathUtil.toFixed((MainCanvas.random.nextInt() & 0x7fffffff) % 4 + 1), MathUtil.randomRange(0, 10000));
        }

    }

    /**
     * Fills the screen with horizontal bands fading from the from color to the to color when
     * WorldMap.lightEnabled is non-zero; otherwise it fills the screen once with the from color.
     */
    public static void drawGradient(int fromR, int fromG, int fromB, int toR, int toG, int toB)
    {
        if(WorldMap.lightEnabled != 0)
        {
            // Number of color steps: 8, or 24 when WorldMap.debugFlag is set.
            int i = 8;
            if(WorldMap.debugFlag != 0)
                i = 24;
            int fractR = MathUtil.toFixed(fromR);
            int fractG = MathUtil.toFixed(fromG);
            int fractB = MathUtil.toFixed(fromB);
            int gradHeight = MainCanvas.screen.getHeight() / i;
            // Per-band change of each channel in fixed point, (to - from) / steps; going from 0 to
            // 150 in 8 steps gives 18.75 per band.
            int fDeltaR = MathUtil.fixedDiv(MathUtil.toFixed(toR) - fractR, MathUtil.toFixed(i));
            int fDeltaG = MathUtil.fixedDiv(MathUtil.toFixed(toG) - fractG, MathUtil.toFixed(i));
            int fDeltaB = MathUtil.fixedDiv(MathUtil.toFixed(toB) - fractB, MathUtil.toFixed(i));
            // The loop runs steps + 1 times, so the last band carries the to color and starts at
            // steps times the band height, covering rows lost to integer division: with a
            // 330-pixel screen and 8 steps the bands are 41 pixels, and the ninth band starts at
            // 328 and covers the last two rows.
            for(int k = 0; k <= i; k++)
            {
                MainCanvas.graphics.setColor(MathUtil.fromFixed(fractR), MathUtil.fromFixed(fractG), MathUtil.fromFixed(fractB));
                MainCanvas.graphics.fillRect(0, k * gradHeight, MainCanvas.screen.getWidth(), gradHeight);
                fractR += fDeltaR;
                fractG += fDeltaG;
                fractB += fDeltaB;
                // The clamps keep the next band's channels within 0..255, the range setColor
                // accepts.
                if(fractR < MathUtil.toFixed(0))
                    fractR = MathUtil.toFixed(0);
                if(fractG < MathUtil.toFixed(0))
                    fractG = MathUtil.toFixed(0);
                if(fractB < MathUtil.toFixed(0))
                    fractB = MathUtil.toFixed(0);
                if(fractR > MathUtil.toFixed(255))
                    fractR = MathUtil.toFixed(255);
                if(fractG > MathUtil.toFixed(255))
                    fractG = MathUtil.toFixed(255);
                if(fractB > MathUtil.toFixed(255))
                    fractB = MathUtil.toFixed(255);
            }

        } else
        {
            MainCanvas.graphics.setColor(fromR, fromG, fromB);
            MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
        }
    }

    /**
     * Draws gridTile on a 48-pixel lattice from 0 to mapCols and mapRows inclusive, unless
     * WorldMap.ticks is -1, a value drawScene can set.
     */
    public static void drawTileGrid()
    {
        if(~WorldMap.ticks != 0)
        {
            for(int i2 = 0; i2 <= mapCols; i2++)
            {
                for(int j2 = 0; j2 <= mapRows; j2++)
                    MainCanvas.graphics.drawImage(gridTile, i2 * 48, j2 * 48, 20);

            }

        }
    }

    /**
     * Draws two separate jagged bolts from the top of the screen downwards, the first in cyan and
     * the second in white. Each bolt has ten segments, each one tenth of the screen height tall,
     * starting at a random x.
     */
    public static void drawLightning()
    {
        int i = MainCanvas.screen.getHeight() / 10;
        int j = MainCanvas.screen.getWidth();
        int i2 = (MainCanvas.random.nextInt() & 0x7fffffff) % j;
        // The first segment's lower end lies within -15..14 pixels of its start.
        int j2 = i2 + ((MainCanvas.random.nextInt() & 0x7fffffff) % 30 - 15);
        MainCanvas.graphics.setColor(0, 240, 255);
        for(int k2 = 1; k2 <= 10; k2++)
        {
            MainCanvas.graphics.drawLine(i2, (k2 - 1) * i, j2, k2 * i);
            i2 = j2;
            // After segment k the next end point shifts by a random amount in -5k..5k-1, e.g.
            // -15..14 after the third segment and -45..44 after the ninth, so the bolt zigzags
            // wider further down.
            j2 = j2 + ((MainCanvas.random.nextInt() & 0x7fffffff) % (k2 * 10) - 5 * k2);
        }

        // The second bolt repeats the same steps with fresh random values and its own start x.
        i = MainCanvas.screen.getHeight() / 10;
        j = MainCanvas.screen.getWidth();
        i2 = (MainCanvas.random.nextInt() & 0x7fffffff) % j;
        j2 = i2 + ((MainCanvas.random.nextInt() & 0x7fffffff) % 30 - 15);
        MainCanvas.graphics.setColor(255, 255, 255);
        for(int k2 = 1; k2 <= 10; k2++)
        {
            MainCanvas.graphics.drawLine(i2, (k2 - 1) * i, j2, k2 * i);
            i2 = j2;
            j2 = j2 + ((MainCanvas.random.nextInt() & 0x7fffffff) % (k2 * 10) - 5 * k2);
        }

    }

    /**
     * Reads the twelve key codes from records 1 to 12 of the "bkeys" store and closes it before
     * applying defaults. Each code that parses to 0 gets 0x1869f instead, so unbound keys share
     * that one value rather than staying 0.
     */
    private static void loadKeyBindings()
    {
        RecordStore recordstore = RecordStoreUtil.openStore("bkeys");
        keyUseCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 1));
        keyUpCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 2));
        keyInvCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 3));
        keyLeftCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 4));
        keyFireCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 5));
        keyRightCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 6));
        keySetCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 7));
        keyDownCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 8));
        keySetBgCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 9));
        keyModeCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 10));
        keyHashCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 11));
        keyStarCode = StringUtil.parseInt(RecordStoreUtil.readString(recordstore, 12));
        RecordStoreUtil.closeStore(recordstore);
        if(keyUseCode == 0)
            keyUseCode = 0x1869f;
        if(keyUpCode == 0)
            keyUpCode = 0x1869f;
        if(keyInvCode == 0)
            keyInvCode = 0x1869f;
        if(keyLeftCode == 0)
            keyLeftCode = 0x1869f;
        if(keyFireCode == 0)
            keyFireCode = 0x1869f;
        if(keyRightCode == 0)
            keyRightCode = 0x1869f;
        if(keySetCode == 0)
            keySetCode = 0x1869f;
        if(keyDownCode == 0)
            keyDownCode = 0x1869f;
        if(keySetBgCode == 0)
            keySetBgCode = 0x1869f;
        if(keyModeCode == 0)
            keyModeCode = 0x1869f;
        if(keyHashCode == 0)
            keyHashCode = 0x1869f;
        if(keyStarCode == 0)
            keyStarCode = 0x1869f;
    }

    /**
     * Redraws a "Press key" prompt over the tile backdrop every 20 ms until a key arrives, then
     * returns its raw key code rather than a game action, so bindings hold device key codes. The
     * returned code is never 0, because 0 means no key yet.
     */
    private static int waitForKey(String keyName)
    {
        try
        {
            int ret_i = 0;
            do
            {
                drawSparkles();
                MainCanvas.graphics.setColor(0, 0, 0);
                // A 30-pixel black band across the middle keeps the prompt readable over
                // drawSparkles' tiles and squares.
                MainCanvas.graphics.fillRect(0, MainCanvas.screen.getHeight() / 2 - 20, MainCanvas.screen.getWidth(), 30);
                MainCanvas.graphics.setColor(255, 255, 255);
                MainCanvas.graphics.drawString((new StringBuffer()).append((new StringBuffer()).append("Press key (").append(keyName).toString()).append(')').toString(), 5, MainCanvas.screen.getHeight() / 2 - 20, 20);
                MainCanvas canvas6 = MainCanvas.instance;
                canvas6.repaint();
                canvas6.serviceRepaints();
                Thread.sleep(20L);
                int testParam = MainCanvas.takeLastKey();
                ret_i = testParam;
                if(!(testParam != 0))
                    continue;
                return ret_i;
            } while(true);
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Lets the player rebind keys from a list until Reset keys or Back is chosen, then saves all
     * twelve codes. Choices 1 to 12 each wait for one key press and store it; the list order
     * differs from the storage order, so each branch below names its own field.
     */
    public static void keys$configure()
    {
        int j2 = 0;
        // Reloads the stored codes first so keys not rebound in this session keep their saved
        // values when everything is written back.
        loadKeyBindings();
        do
        {
            String backLabel = getLocalizedString(7);
            // The list items are separated by "|", and the localized Back label is appended as
            // item 14.
            j2 = selectFromList("Keys", (new StringBuffer()).append("KEY USE (1)|KEY INV (3)|KEY SET (7)|KEY SET.BG (9)|KEY (0)|KEY (UP)|KEY (LEFT)|KEY (RIGHT)|KEY (DOWN)|KEY #|KEY *|KEY (FIRE)|Reset keys|").append(backLabel).toString());
            if(j2 == 1)
                keyUseCode = waitForKey(" USE 1 ");
            if(j2 == 2)
                keyInvCode = waitForKey(" INV 3 ");
            if(j2 == 3)
                keySetCode = waitForKey(" SET 7 ");
            if(j2 == 4)
                keySetBgCode = waitForKey(" SET BG 9 ");
            if(j2 == 5)
                keyModeCode = waitForKey(" SET MODE 0 ");
            if(j2 == 6)
                keyUpCode = waitForKey(" UP ");
            if(j2 == 7)
                keyLeftCode = waitForKey(" LEFT ");
            if(j2 == 8)
                keyRightCode = waitForKey(" RIGHT ");
            if(j2 == 9)
                keyDownCode = waitForKey(" DOWN ");
            if(j2 == 10)
                keyHashCode = waitForKey(" # ");
            if(j2 == 11)
                keyStarCode = waitForKey(" * ");
            if(j2 == 12)
                keyFireCode = waitForKey(" FIRE ");
            // Reset keys puts every code back to 0x1869f; since 13 also ends the loop, the reset
            // is saved at once.
            if(j2 == 13)
            {
                keyUseCode = 0x1869f;
                keyUpCode = 0x1869f;
                keyInvCode = 0x1869f;
                keyLeftCode = 0x1869f;
                keyFireCode = 0x1869f;
                keyRightCode = 0x1869f;
                keySetCode = 0x1869f;
                keyDownCode = 0x1869f;
                keySetBgCode = 0x1869f;
                keyModeCode = 0x1869f;
                keyHashCode = 0x1869f;
                keyStarCode = 0x1869f;
            }
        } while(!((j2 == 13) | (j2 == 14)));
        // Deleting the store first leaves only the twelve new entries, written in the same order
        // loadKeyBindings reads them (use, up, inv, left, fire, right, set, down, set-bg, mode,
        // hash, star).
        RecordStoreUtil.deleteStore("bkeys");
        RecordStore rs = RecordStoreUtil.openStore("bkeys");
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyUseCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyUpCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyInvCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyLeftCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyFireCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyRightCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keySetCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyDownCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keySetBgCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyModeCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyHashCode).toString());
        RecordStoreUtil.addString(rs, (new StringBuffer()).append(keyStarCode).toString());
        RecordStoreUtil.closeStore(rs);
    }

    /**
     * Starts the sliding notice: drawNotice, called from the menu loops, slides a 40-pixel bar
     * down from y -40, keeps it in place, then lifts it away, over 101 frames in all.
     */
    public static void showToast(String s)
    {
        toastTimer = 101;
        toastY = -40;
        toastText = new String(s);
    }

    /**
     * Shows a native text box titled with the prompt and prefilled with the second argument, waits
     * for its Ok command, switches back to the game canvas and returns a copy of the entered text.
     * Input is limited to 200 characters with constraint 0, which is TextField.ANY.
     */
    public static String promptText(String prompt, String ok)
    {
        try
        {
            new Command(new String(), 1, 1);
            DisplayBridge.form = new Form(new String());
            DisplayBridge.form.setCommandListener(DisplayBridge.commandListener);
            // DisplayBridge.commandListener is passed to Display.getDisplay, which takes the
            // MIDlet.
            Display.getDisplay(DisplayBridge.commandListener).setCurrent(DisplayBridge.form);
            DisplayBridge.currentDisplayable = DisplayBridge.form;
            DisplayBridge.textBox = new TextBox(prompt, ok, 200, 0);
            Display.getDisplay(DisplayBridge.commandListener).setCurrent(DisplayBridge.textBox);
            DisplayBridge.currentDisplayable = DisplayBridge.textBox;
            DisplayBridge.textBox.setCommandListener(DisplayBridge.commandListener);
            // Command type 4 is Command.OK.
            Command command = new Command("Ok", 4, 1);
            DisplayBridge.currentDisplayable.addCommand(command);
            MainCanvas canvas6 = MainCanvas.instance;
            canvas6.repaint();
            canvas6.serviceRepaints();
            Command testParam;
            // Polls every 100 ms and clears DisplayBridge.lastCommand each time, so any other
            // command arriving meanwhile is discarded; only the Ok command created above, compared
            // by reference, ends the wait.
            do
            {
                Thread.sleep(100L);
                testParam = DisplayBridge.lastCommand;
                DisplayBridge.lastCommand = null;
            } while(testParam != command);
            // The canvas becomes current again before the text is read, and
            // DisplayBridge.currentDisplayable is kept in step with every setCurrent call.
            Display.getDisplay(DisplayBridge.commandListener).setCurrent(MainCanvas.instance);
            DisplayBridge.currentDisplayable = MainCanvas.instance;
            String text = DisplayBridge.textBox.getString();
            return new String(text);
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Shows s in the given color, centred in a black band three rows tall across the middle of the
     * screen, and holds it for three seconds. For a 320-pixel screen and lineHeight 20 the band
     * spans y 130..189 and the text starts at y 152.
     */
    public static void showColoredMessage(String s, int r, int g, int b)
    {
        try
        {
            MainCanvas.graphics.setColor(0, 0, 0);
            MainCanvas.graphics.fillRect(0, MainCanvas.screen.getHeight() / 2 - lineHeight * 3 / 2, MainCanvas.screen.getWidth(), lineHeight * 3);
            MainCanvas.graphics.setColor(r, g, b);
            MainCanvas.graphics.drawString(s, (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s)) / 2, MainCanvas.screen.getHeight() / 2 - lineHeight / 2 + 2, 20);
            // The outline starts 5 pixels left of the screen and is 10 pixels wider, so only its
            // top and bottom edges are visible.
            MainCanvas.graphics.drawRect(-5, MainCanvas.screen.getHeight() / 2 - lineHeight * 3 / 2, MainCanvas.screen.getWidth() + 10, lineHeight * 3);
            MainCanvas canvas6 = MainCanvas.instance;
            canvas6.repaint();
            canvas6.serviceRepaints();
            Thread.sleep(3000L);
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Same band and text as showColoredMessage, but held for dt milliseconds; a negative dt makes
     * Thread.sleep throw, and rethrow passes that on.
     */
    public static void showTimedMessage(String s, int r, int g, int b, int dt)
    {
        try
        {
            MainCanvas.graphics.setColor(0, 0, 0);
            MainCanvas.graphics.fillRect(0, MainCanvas.screen.getHeight() / 2 - lineHeight * 3 / 2, MainCanvas.screen.getWidth(), lineHeight * 3);
            MainCanvas.graphics.setColor(r, g, b);
            MainCanvas.graphics.drawString(s, (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s)) / 2, MainCanvas.screen.getHeight() / 2 - lineHeight / 2 + 2, 20);
            MainCanvas.graphics.drawRect(-5, MainCanvas.screen.getHeight() / 2 - lineHeight * 3 / 2, MainCanvas.screen.getWidth() + 10, lineHeight * 3);
            MainCanvas canvas6 = MainCanvas.instance;
            canvas6.repaint();
            canvas6.serviceRepaints();
            Thread.sleep(dt);
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Clears the screen to black and draws s centred above a progress bar; the bar frame is half
     * the screen wide, starts a quarter of the width in, and progress is read as a percentage of
     * it.
     */
    public static void drawProgressBar(String s, int progress)
    {
        int stringWidth = MainCanvas.graphics.getFont().stringWidth(s);
        int screenW = MainCanvas.screen.getWidth() / 2;
        int leftX = (MainCanvas.screen.getWidth() - stringWidth) / 2;
        int barY = MainCanvas.screen.getHeight() / 2 - lineHeight - 5;
        MainCanvas.graphics.setColor(0, 0, 0);
        MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
        MainCanvas.graphics.setColor(255, 255, 255);
        MainCanvas.graphics.drawString(s, leftX, barY + 5, 20);
        MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
        // The fill width is progress percent of half the width: on a 240-pixel screen progress 40
        // gives 120 * 40 / 100 = 48 pixels. The fill uses the background color held in
        // WorldMap.unusedFlag, scrollY and scrollX as red, green and blue.
        MainCanvas.graphics.fillRect(MainCanvas.screen.getWidth() / 4, barY + 2 + lineHeight, MathUtil.fromFixed(MathUtil.toFixed(screenW * progress / 100)), 14);
        // Halving each channel draws the frame in a darker shade of the same color.
        MainCanvas.graphics.setColor(WorldMap.unusedFlag / 2, WorldMap.scrollY / 2, WorldMap.scrollX / 2);
        MainCanvas.graphics.drawRect(MainCanvas.screen.getWidth() / 4, barY + 2 + lineHeight, screenW - 1, 14);
    }

    public static int getPointerY() { return pointerY; }

    /**
     * Clears the score-related counters and sets the pointer position to -1, off the screen.
     */
    public static void resetState()
    {
        coinCount = 0;
        ticks = 0;
        shakeY = 0;
        powerLevel = 0;
        musicOn = 0;
        ammo = 0;
        score = 0;
        lives = 0;
        bonusTimer = 0;
        bonusCount = 0;
        comboCount = 0;
        kills = 0;
        pointerX = -1;
        pointerY = -1;
    }

    public static int zero() { return 0; }

    public static int isPointerInArea()
    {
        int inArea = (pointerX <= (MainCanvas.screen.getWidth() - pauseLabelWidth) / 2 - 3 ? 0 : 0xffffffff) & (pointerX >= (MainCanvas.screen.getWidth() - pauseLabelWidth) / 2 - 3 + pauseLabelWidth + 6 ? 0 : 0xffffffff) & (pointerY >= lineHeight ? 0 : 0xffffffff);
        return 0;
    }

    public static void idle() { return; }

    /**
     * Returns a new point whose x is yOffset times the sine and whose y is yOffset times the
     * cosine of an angle built from radius times a MathUtil.randomRange value divided by 180, all
     * in fixed point. x and y each draw their own randomRange value, so they are computed
     * independently.
     */
    private static Point2 randomPoint(int radius, int yOffset)
    {
        new Point2();
        Point2 p = new Point2();
        int rand = MathUtil.randomRange(3, 14000);
        int x = MathUtil.sinFixed(MathUtil.fixedDiv(MathUtil.fixedMul(MathUtil.toFixed(radius), rand), MathUtil.toFixed(180)));
        p.x = MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.toFixed(yOffset), x));
        rand = MathUtil.randomRange(3, 14000);
        int y = MathUtil.cosFixed(MathUtil.fixedDiv(MathUtil.fixedMul(MathUtil.toFixed(radius), rand), MathUtil.toFixed(180)));
        p.y = MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.toFixed(yOffset), y));
        // The result is copied into a fresh Point2 before returning.
        Point2 result = new Point2().copyFrom(p);
        return result;
    }

    /**
     * Draws a 16-step path from a start point chosen with starOffset and scale b; each step's end
     * comes from randomPoint with angle base starOffset + 22 * i and a scale of width plus height,
     * and the segment is passed to LineRenderer.drawSegment together with r and g.
     */
    public static void drawWave(int r, int g, int b)
    {
        new Point2();
        new Point2();
        MainCanvas.screen.getWidth();
        Point2 pt1 = randomPoint(starOffset, b);
        Point2 pt2 = new Point2().copyFrom(pt1);
        for(int i = 1; i <= 16; i++)
        {
            Point2 mid = randomPoint(starOffset + i * 22, MainCanvas.screen.getWidth() + MainCanvas.screen.getHeight());
            mid = new Point2().copyFrom(mid);
            MainCanvas.graphics.setColor(94, 45, 95);
            // Only every other segment is drawn.
            if(-(i & 1) != 0)
                LineRenderer.drawSegment(r, g, pt2.x, pt2.y, mid.x, mid.y);
            // The step's end always becomes the next start, whether or not that segment was drawn,
            // so the hidden steps leave gaps in one continuous path.
            pt2.x = mid.x;
            pt2.y = mid.y;
        }
        // Advancing starOffset turns the next call's wave by one step.
        starOffset++;
    }

    /**
     * Draws the moving tile backdrop used by waitForKey and advanceFrame and now and then a random
     * square in the background color. Tiles are shifted by scrollX - 16, so with scrollX in 1..16
     * the left column starts between -15 and 0 and the left edge stays covered.
     */
    public static void drawSparkles()
    {
        for(int j = 0; j <= tileCols; j++)
        {
            for(int j1 = 0; j1 <= tileRows; j1++)
                MainCanvas.graphics.drawImage(WorldMap.tileImages[0], (j << 4) + scrollX - 16, j1 << 4, 20);

        }

        // Values 191..199 pass, 9 chances in 200 per call, about one call in 22.
        if((MainCanvas.random.nextInt() & 0x7fffffff) % 200 > 190)
        {
            int k = MainCanvas.screen.getWidth() / 8;
            // The square's side ranges from 15 up to 14 + width / 8, e.g. 15..44 on a 240-pixel
            // screen.
            int k1 = (MainCanvas.random.nextInt() & 0x7fffffff) % k + 15;
            MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
            MainCanvas.graphics.fillRect((MainCanvas.random.nextInt() & 0x7fffffff) % MainCanvas.screen.getWidth(), (MainCanvas.random.nextInt() & 0x7fffffff) % MainCanvas.screen.getHeight(), k1, k1);
        }
    }

    /**
     * One frame of the moving backdrop: draws it, then advances scrollX, wrapping 17 back to 1,
     * only when WorldMap.lightEnabled is non-zero, so the tiles stand still otherwise.
     */
    public static void advanceFrame()
    {
        drawSparkles();
        if(WorldMap.lightEnabled != 0)
        {
            scrollX++;
            if(scrollX > 16)
                scrollX = 1;
        }
    }

    /**
     * Advances the shared scroll phase with the same 1..16 wrap as advanceFrame, then covers the
     * screen with tileImages[0] on a fixed 16-pixel grid.
     */
    public static void drawBackgroundTiles()
    {
        scrollX++;
        if(scrollX > 16)
            scrollX = 1;
        for(int k = 0; k <= tileCols; k++)
        {
            for(int l1 = 0; l1 <= tileRows; l1++)
                MainCanvas.graphics.drawImage(WorldMap.tileImages[0], k << 4, l1 << 4, 20);

        }

    }

    /**
     * Draws one frame of the sky scene: a gradient chosen from skyAngle, an optional tile grid,
     * the ship, clouds and a scrolling ground strip in the lower half, then advances skyAngle and
     * scrollX. The sky gradient, ship and clouds appear only while WorldMap.deathCount is 0.
     */
    public static void drawScene()
    {
        MainCanvas.graphics.setColor(127, 233, 255);
        MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
        // Sky color by phase l: below 0 it is (1, 1, 1), from 0 to 255 it brightens as (1, l / 2,
        // l), above 255 it is (0, 128, 255). Since skyAngle falls over time, the sky dims to near
        // black and later brightens again before the wrap.
        int l = skyAngle;
        int skyR = 0;
        int skyG = 0;
        int skyB = 0;
        WorldMap.ticks = 0;
        if(l < 0)
        {
            skyR = 1;
            skyG = 1;
            skyB = 1;
        }
        if((l >= 0) & (l <= 255))
        {
            skyR = 1;
            skyG = l / 2;
            skyB = l;
        }
        if(l > 255)
        {
            skyR = 0;
            skyG = 128;
            skyB = 255;
        }
        // Overrides the dark color near the bottom of the range: l -4400 gives (0, 77, 155) and
        // -4500 gives (0, 127, 255), close to the (0, 128, 255) that follows the wrap to 4496.
        if(l < -4245)
        {
            skyR = 0;
            skyG = (Math.abs(l) - 4245) / 2;
            skyB = Math.abs(l) - 4245;
        }
        MainCanvas.graphics.setColor(1, 50, 100);
        MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
        if(WorldMap.currentLevel == 66)
            drawGradient(0, 0, 0, 150, 0, 0);
        if(WorldMap.currentLevel == 33)
            drawGradient(0, 0, 0, 40, 40, 40);
        if(WorldMap.deathCount == 0)
        {
            // The gradient fades to half of the sky color; l 100 gives (1, 50, 100) at the top
            // fading towards (0, 25, 50).
            drawGradient(skyR, skyG, skyB, skyR / 2, skyG / 2, skyB / 2);
            // The first operand is all bits when l < 200, so the grid is drawn only when l is
            // below 200 and WorldMap.cameraX is non-zero.
            if(((l < 200 ? 0xffffffff : 0) & WorldMap.cameraX) != 0)
                drawTileGrid();
            // For negative l, shipRightImage is used: its x is |l| / 4500 of the width plus 50,
            // passed through WorldMap.xpToLevel and moved 60 pixels left, and its y is h / 4 + 20
            // offset by h / 4 times a sine built from |l|, also passed through xpToLevel.
            if(l < 0)
            {
                shipScreenX = WorldMap.xpToLevel(MathUtil.toFixed((MainCanvas.screen.getWidth() + 50) * Math.abs(l) / 4500)) - 60;
                int j2 = MainCanvas.screen.getHeight() / 4 + 20;
                int k2 = MainCanvas.screen.getHeight() / 4;
                int l2 = Math.abs(l);
                int j3 = MathUtil.randomRange(3, 14159);
                int k3 = MathUtil.sinFixed(MathUtil.fixedDiv(MathUtil.fixedMul(MathUtil.toFixed(l2), j3), MathUtil.toFixed(4500)));
                int l3 = MathUtil.fixedMul(MathUtil.toFixed(k2), k3);
                shipScreenY = WorldMap.xpToLevel(MathUtil.toFixed(j2) - l3);
                MainCanvas.graphics.drawImage(shipRightImage, shipScreenX, shipScreenY, 20);
            } else
            {
                // Otherwise shipLeftImage is used, with x taken as (4500 - l) / 4500 of the width
                // plus 60 and the same 60-pixel shift and sine-based y, now built from 4500 - l.
                shipScreenX = WorldMap.xpToLevel(MathUtil.toFixed((MainCanvas.screen.getWidth() + 60) * (4500 - l) / 4500)) - 60;
                int j2 = MainCanvas.screen.getHeight() / 4 + 20;
                int k2 = MainCanvas.screen.getHeight() / 4;
                int l2 = MathUtil.randomRange(3, 14159);
                int j3 = MathUtil.sinFixed(MathUtil.fixedDiv(MathUtil.fixedMul(MathUtil.toFixed(4500 - l), l2), MathUtil.toFixed(4500)));
                int k3 = MathUtil.fixedMul(MathUtil.toFixed(k2), j3);
                shipScreenY = WorldMap.xpToLevel(MathUtil.toFixed(j2) - k3);
                MainCanvas.graphics.drawImage(shipLeftImage, shipScreenX, shipScreenY, 20);
            }
        }
        // Clouds are drawn only for l above 0 and only while WorldMap.deathCount is 0.
        if((l > 0) & (WorldMap.deathCount == 0))
            drawClouds();
        if((WorldMap.ticks & WorldMap.stormEnabled) != 0)
        {
            if((MainCanvas.random.nextInt() & 0x7fffffff) % 1000 > 990 && ((WorldMap.currentLevel == 0) | (WorldMap.currentLevel == 1) | (WorldMap.currentLevel == 3)))
                drawLightning();
            if(WorldMap.deathCount == 0)
                WorldMap.drawBackground(WorldMap.shakeX, WorldMap.shakeY);
        }
        if((MainCanvas.random.nextInt() & 0x7fffffff) % 20000 > 19990)
            WorldMap.ticks = 0xffffffff;
        if(WorldMap.ticks != 0 && (MainCanvas.random.nextInt() & 0x7fffffff) % 10000 < 5)
            WorldMap.ticks = 0;
        // One step of the phase per call, wrapped at -4500 as described at skyAngle.
        skyAngle -= 4;
        if(skyAngle < -4500)
            skyAngle += 9000;
        // Here scrollX wraps at 32 to match the 32-pixel ground tiles.
        scrollX++;
        if(scrollX > 32)
            scrollX = 1;
        // Ground columns run to tileCols / 2 + 1 at a 32-pixel pitch, shifted by scrollX - 32, so
        // with scrollX in 1..32 the left edge is covered; rows start at half the screen height,
        // the first using bgImageAlt and the rest bgImage. On a 240x320 screen that is 9 columns
        // by 11 rows.
        for(int i2 = 0; i2 <= tileCols / 2 + 1; i2++)
        {
            for(int i3 = 0; i3 <= tileRows / 2; i3++)
                if(i3 == 0)
                    MainCanvas.graphics.drawImage(bgImageAlt, (i2 << 5) - 32 + scrollX, (i3 << 5) + MainCanvas.screen.getHeight() / 2, 20);
                else
                    MainCanvas.graphics.drawImage(bgImage, (i2 << 5) - 32 + scrollX, (i3 << 5) + MainCanvas.screen.getHeight() / 2, 20);

        }

    }

    /**
     * Draws the given text bottom-left in yellow with a black shadow, and a fixed version label
     * bottom-right in white with a black shadow.
     */
    private static void drawVersionFooter(String s)
    {
        MainCanvas.graphics.setColor(0, 0, 0);
        // The x position 16 - scrollX / 8 drifts by up to 4 pixels as scrollX cycles; the two
        // black copies one pixel left, one of them also one pixel up, form the shadow.
        MainCanvas.graphics.drawString(s, 16 - scrollX / 8 - 1, MainCanvas.screen.getHeight() - lineHeight - 1, 20);
        MainCanvas.graphics.drawString(s, 16 - scrollX / 8 - 1, MainCanvas.screen.getHeight() - lineHeight, 20);
        MainCanvas.graphics.setColor(255, 255, 0);
        MainCanvas.graphics.drawString(s, 16 - scrollX / 8, MainCanvas.screen.getHeight() - lineHeight, 20);
        String s2 = new String("v2.02");
        MainCanvas.graphics.setColor(0, 0, 0);
        // Right-aligned with a 3-pixel margin for the shadow and 2 for the white text, which is
        // drawn one pixel lower.
        MainCanvas.graphics.drawString(s2, MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s2) - 3, MainCanvas.screen.getHeight() - lineHeight, 20);
        MainCanvas.graphics.setColor(255, 255, 255);
        MainCanvas.graphics.drawString(s2, MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s2) - 2, MainCanvas.screen.getHeight() - lineHeight + 1, 20);
    }

    /**
     * Fills the screen with the background color and shows it for 20 ms; each menu calls it once
     * before its first frame.
     */
    private static void clearScreen()
    {
        try
        {
            MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
            MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
            MainCanvas canvas6 = MainCanvas.instance;
            canvas6.repaint();
            canvas6.serviceRepaints();
            Thread.sleep(20L);
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Draws one rounded menu button in the menu column: light fill with black text when isHover is
     * non-zero, dark fill with light text otherwise. The text's x is centred using the width of
     * the whole string s, icon prefix included.
     */
    public static void drawMenuItem(String s, int yPos, int isHover)
    {
        int k = (MainCanvas.screen.getWidth() - menuWidth) / 2;
        int startX = (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s)) / 2;
        if(isHover == 0)
            MainCanvas.graphics.setColor(20, 20, 20);
        else
            MainCanvas.graphics.setColor(240, 240, 240);
        // Height is lineHeight - 2, leaving a 2-pixel gap between rows placed lineHeight apart;
        // corner arcs are lineHeight wide, giving round ends.
        MainCanvas.graphics.fillRoundRect(k, yPos, menuWidth, lineHeight - 2, lineHeight, lineHeight);
        MainCanvas.graphics.setColor(0, 0, 0);
        MainCanvas.graphics.drawRoundRect(k, yPos, menuWidth, lineHeight - 2, lineHeight, lineHeight);
        if(isHover == 0)
            MainCanvas.graphics.setColor(200, 200, 200);
        else
            MainCanvas.graphics.setColor(0, 0, 0);
        String label = null;
        int iconId = 0;
        // Labels of the form "_<icon>#<text>" carry a tile icon.
        if(StringUtil.charAt(s, 0) == 95)
        {
            // The text after the first '#' is the label and the digits between '_' and '#' are the
            // tile index: "_44#Stone" gives icon 44 and label Stone. A string starting with '_'
            // must contain '#', otherwise substring(1, -1) throws.
            String str = s.substring(s.indexOf("#") + 1, s.length());
            label = new String(str);
            iconId = StringUtil.parseInt(s.substring(1, s.indexOf("#")));
        } else
        {
            label = new String(s);
            iconId = 0;
        }
        // The icon is drawn at the text's start and the label moves 20 pixels right; an index of 0
        // means no icon.
        if(iconId > 0)
        {
            MainCanvas.graphics.drawImage(WorldMap.tileImages[iconId], startX, yPos, 20);
            startX += 20;
        }
        MainCanvas.graphics.drawString(label, startX, yPos, 20);
    }

    /**
     * Draws a one-line text field in the menu column: text longer than 10 characters is cut to 10,
     * and when isEmptyField is non-zero every character is shown as '*'. The border takes the
     * background color when isHover is non-zero and grey otherwise.
     */
    public static void drawTextField(String s, int k, int isHover, int isEmptyField)
    {
        String s2 = null;
        int j = (MainCanvas.screen.getWidth() - menuWidth) / 2;
        MainCanvas.graphics.setColor(0, 0, 0);
        MainCanvas.graphics.fillRect(j, k, menuWidth, lineHeight - 2);
        s2 = new String(s);
        if(s.length() > 10)
        {
            String str2 = s.substring(0, 10);
            s2 = new String(str2);
            // ~isEmptyField is 0 only for -1, so ".. " is appended for every other value. For a
            // 12-character text, isEmptyField 0 shows the first 10 characters plus ".. ", -1 shows
            // 10 asterisks, and 1 shows 13 asterisks because the suffix is masked too.
            if(~isEmptyField != 0)
            {
                String str3 = (new StringBuffer()).append(s2).append(".. ").toString();
                s2 = new String(str3);
            }
        }
        // Masking runs after the cut, so the asterisk count equals the length of the shortened
        // text.
        if(isEmptyField != 0)
        {
            String str4 = new String("");
            for(int l = 1; l <= s2.length(); l++)
            {
                String str5 = (new StringBuffer()).append(str4).append('*').toString();
                str4 = new String(str5);
            }

            s2 = new String(str4);
        }
        if(isHover == 0)
            MainCanvas.graphics.setColor(150, 150, 150);
        else
            MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
        MainCanvas.graphics.drawRect(j, k, menuWidth - 1, lineHeight - 3);
        if(isHover == 0)
            MainCanvas.graphics.setColor(210, 210, 210);
        else
            MainCanvas.graphics.setColor(255, 255, 255);
        MainCanvas.graphics.drawString(s2, j + 1, k + 1, 20);
    }

    /**
     * Draws s in near-white at the left edge of the menu column, x = (width - menuWidth) / 2, not
     * centred on the screen.
     */
    public static void drawCenteredLabel(String s, int k)
    {
        int i = (MainCanvas.screen.getWidth() - menuWidth) / 2;
        MainCanvas.graphics.setColor(250, 250, 250);
        MainCanvas.graphics.drawString(s, i, k, 20);
    }

    /**
     * Paints the menu background: with WorldMap.lightEnabled non-zero a slowly rising checkerboard
     * of 40-pixel rounded squares over a darker fill, otherwise a flat fill in the background
     * color.
     */
    private static void drawBackdrop()
    {
        if(WorldMap.lightEnabled != 0)
        {
            // Wraps the offset back by one 80-pixel period so it never drifts out of -80..0.
            if(bgScrollY < -80)
                bgScrollY += 80;
            if(bgScrollY > 0)
                bgScrollY = 0;
            int k = MainCanvas.screen.getHeight() / 40;
            int j1 = MainCanvas.screen.getWidth() / 40;
            // The base fill is four fifths of the background color, e.g. a channel of 200 becomes
            // 160, so the full-color squares stand out.
            MainCanvas.graphics.setColor((WorldMap.unusedFlag << 2) / 5, (WorldMap.scrollY << 2) / 5, (WorldMap.scrollX << 2) / 5);
            MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
            // Rows run to height / 40 + 2 so squares still reach the bottom after shifting up by
            // as much as 80 pixels, columns to width / 40 + 1; a square is drawn only where
            // exactly one of the row and column index is odd.
            for(int k1 = 0; k1 <= k + 2; k1++)
            {
                for(int l1 = 0; l1 <= j1 + 1; l1++)
                    if((-(k1 & 1) ^ -(l1 & 1)) != 0)
                    {
                        MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
                        MainCanvas.graphics.fillRoundRect(l1 * 40, k1 * 40 + bgScrollY, 40, 40, 10, 10);
                    }

            }

            bgScrollY--;
        } else
        {
            MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
            MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
        }
    }

    /**
     * Draws one frame of the notice started by showToast while its timer runs: a dark 40-pixel bar
     * with logoImage at the left and the text starting at x 44.
     */
    private static void drawNotice()
    {
        int k = 40;
        if(toastTimer > 0)
        {
            toastTimer--;
            // During the first 50 frames the bar slides down 8 pixels per frame and reaches y 0
            // after five of them; during the last 11 frames it rises 10 pixels per frame back
            // above the screen.
            if(toastTimer > 50)
                toastY += 8;
            if(toastTimer < 11)
                toastY -= 10;
            if(toastY > 0)
                toastY = 0;
            MainCanvas.graphics.setColor(20, 20, 20);
            MainCanvas.graphics.fillRect(0, toastY, MainCanvas.screen.getWidth(), k);
            MainCanvas.graphics.drawImage(logoImage, 2, toastY + 2, 20);
            MainCanvas.graphics.setColor(255, 255, 255);
            // Text is vertically centred in the 40-pixel bar: with lineHeight 20 it starts 10
            // pixels below the bar's top.
            MainCanvas.graphics.drawString(toastText, 44, toastY + (k - lineHeight) / 2, 20);
            MainCanvas.graphics.setColor(0, 0, 0);
            MainCanvas.graphics.drawRect(0, toastY, MainCanvas.screen.getWidth() - 1, k);
        }
    }

    /**
     * Shows a menu with title s and three buttons and returns the chosen position, 1 to 3. UP
     * (game action 1) and DOWN (6) move the highlight without wrapping; FIRE (8) or the cmdSelect
     * command confirms. Each frame redraws backdrop, title, buttons, footer and notice, then
     * sleeps 20 ms.
     */
    public static int selectMenu4(String s, String s1, String s2, String s3)
    {
        try
        {
            clearScreen();
            int i = 1;
            // The footer phrase is picked once per menu, so it stays the same while the menu is
            // open.
            String phrase = PhraseSource.pickPhrase();
            String ok = new String(phrase);
            int k = (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s)) / 2;
            // Title on row 1 and buttons on rows 2 to 4 below menuY: with menuTopY 60 and
            // lineHeight 20 the buttons start at y 100, 120 and 140.
            menuY = menuTopY;
            initClouds();
            bgScrollY = 0;
            do
            {
                drawBackdrop();
                MainCanvas.graphics.setColor(255, 255, 255);
                MainCanvas.graphics.drawString(s, k, lineHeight + menuY, 20);
                if(i == 1)
                    drawMenuItem(s1, (lineHeight << 1) + menuY, 1);
                else
                    drawMenuItem(s1, (lineHeight << 1) + menuY, 0);
                if(i == 2)
                    drawMenuItem(s2, lineHeight * 3 + menuY, 1);
                else
                    drawMenuItem(s2, lineHeight * 3 + menuY, 0);
                if(i == 3)
                    drawMenuItem(s3, (lineHeight << 2) + menuY, 1);
                else
                    drawMenuItem(s3, (lineHeight << 2) + menuY, 0);
                drawVersionFooter(ok);
                drawNotice();
                MainCanvas canvas = MainCanvas.instance;
                canvas.repaint();
                canvas.serviceRepaints();
                Thread.sleep(20L);
                int testParam = MainCanvas.takeLastKey();
                int action = (testParam != 0 ? MainCanvas.instance.getGameAction(testParam) : 0);
                if(action == 1 && i > 1)
                    i--;
                if(action == 6 && i < 3)
                    i++;
                // DisplayBridge.lastCommand is read and cleared every frame, so a command other
                // than cmdSelect that arrives while the menu is open is dropped.
                Command pressed = DisplayBridge.lastCommand;
                DisplayBridge.lastCommand = null;
                // There is no cancel choice, so the caller always receives a position from 1 to 3.
                if((action == 8) | (pressed == cmdSelect))
                    break;
            } while(true);
            return i;
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Same loop as selectMenu4 with four buttons, returning 1 to 4; when the title equals the
     * special title string, titleImage is drawn in its place.
     */
    public static int selectMenu5(String s, String s1, String s2, String s3, String s4)
    {
        try
        {
            clearScreen();
            int i = 1;
            String phrase = PhraseSource.pickPhrase();
            String ok = new String(phrase);
            int k = (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s)) / 2;
            menuY = menuTopY;
            initClouds();
            bgScrollY = 0;
            do
            {
                drawBackdrop();
                MainCanvas.graphics.setColor(255, 255, 255);
                if(s.compareTo("ResCraft") != 0)
                    MainCanvas.graphics.drawString(s, k, lineHeight + menuY, 20);
                else
                    MainCanvas.graphics.drawImage(titleImage, (MainCanvas.screen.getWidth() - 128) / 2, lineHeight + menuY, 20);
                if(i == 1)
                    drawMenuItem(s1, (lineHeight << 1) + menuY, 1);
                else
                    drawMenuItem(s1, (lineHeight << 1) + menuY, 0);
                if(i == 2)
                    drawMenuItem(s2, lineHeight * 3 + menuY, 1);
                else
                    drawMenuItem(s2, lineHeight * 3 + menuY, 0);
                if(i == 3)
                    drawMenuItem(s3, (lineHeight << 2) + menuY, 1);
                else
                    drawMenuItem(s3, (lineHeight << 2) + menuY, 0);
                if(i == 4)
                    drawMenuItem(s4, lineHeight * 5 + menuY, 1);
                else
                    drawMenuItem(s4, lineHeight * 5 + menuY, 0);
                drawVersionFooter(ok);
                drawNotice();
                MainCanvas canvas = MainCanvas.instance;
                canvas.repaint();
                canvas.serviceRepaints();
                Thread.sleep(20L);
                int testParam = MainCanvas.takeLastKey();
                int action = (testParam != 0 ? MainCanvas.instance.getGameAction(testParam) : 0);
                if(action == 1 && i > 1)
                    i--;
                if(action == 6 && i < 4)
                    i++;
                Command pressed = DisplayBridge.lastCommand;
                DisplayBridge.lastCommand = null;
                if((action == 8) | (pressed == cmdSelect))
                    break;
            } while(true);
            return i;
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Same as selectMenu5 with five buttons on rows 2 to 6, returning 1 to 5 straight from inside
     * the loop.
     */
    public static int selectMenu6(String s, String s1, String s2, String s3, String s4, String s5)
    {
        try
        {
            clearScreen();
            int i = 1;
            String phrase = PhraseSource.pickPhrase();
            String ok = new String(phrase);
            int k = (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s)) / 2;
            menuY = menuTopY;
            initClouds();
            bgScrollY = 0;
            do
            {
                drawBackdrop();
                MainCanvas.graphics.setColor(255, 255, 255);
                if(s.compareTo("ResCraft") != 0)
                    MainCanvas.graphics.drawString(s, k, lineHeight + menuY, 20);
                else
                    MainCanvas.graphics.drawImage(titleImage, (MainCanvas.screen.getWidth() - 128) / 2, lineHeight + menuY, 20);
                if(i == 1)
                    drawMenuItem(s1, (lineHeight << 1) + menuY, 1);
                else
                    drawMenuItem(s1, (lineHeight << 1) + menuY, 0);
                if(i == 2)
                    drawMenuItem(s2, lineHeight * 3 + menuY, 1);
                else
                    drawMenuItem(s2, lineHeight * 3 + menuY, 0);
                if(i == 3)
                    drawMenuItem(s3, (lineHeight << 2) + menuY, 1);
                else
                    drawMenuItem(s3, (lineHeight << 2) + menuY, 0);
                if(i == 4)
                    drawMenuItem(s4, lineHeight * 5 + menuY, 1);
                else
                    drawMenuItem(s4, lineHeight * 5 + menuY, 0);
                if(i == 5)
                    drawMenuItem(s5, lineHeight * 6 + menuY, 1);
                else
                    drawMenuItem(s5, lineHeight * 6 + menuY, 0);
                drawVersionFooter(ok);
                drawNotice();
                MainCanvas canvas = MainCanvas.instance;
                canvas.repaint();
                canvas.serviceRepaints();
                Thread.sleep(20L);
                int testParam = MainCanvas.takeLastKey();
                int action = (testParam != 0 ? MainCanvas.instance.getGameAction(testParam) : 0);
                if(action == 1 && i > 1)
                    i--;
                if(action == 6 && i < 5)
                    i++;
                Command pressed = DisplayBridge.lastCommand;
                DisplayBridge.lastCommand = null;
                if((action == 8) | (pressed == cmdSelect))
                    return i;
            } while(true);
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Shows a scrollable menu whose entries are the "|"-separated parts of s1 and returns the
     * chosen entry's 1-based position. UP and DOWN wrap from the first entry to the last and back;
     * FIRE or cmdSelect confirms. The list needs at least one entry because the scrollbar thumb
     * divides by the entry count.
     */
    public static int selectFromList(String s, String s1)
    {
        try
        {
            clearScreen();
            int i = 1;
            String phrase = PhraseSource.pickPhrase();
            String ok = new String(phrase);
            int k2 = (MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(s)) / 2;
            menuY = menuTopY;
            // StringSplitter holds shared static state; it is cleared and refilled here, so a
            // caller's earlier split results are replaced.
            StringSplitter.clear();
            StringSplitter.split(s1, "|");
            // Scroll offset in pixels added to every row's y; it starts at 0 on each call.
            int k3 = 0;
            // Height of the scrollbar track that starts at y 40, e.g. 250 on a 320-pixel screen.
            int k4 = MainCanvas.screen.getHeight() - 70;
            initClouds();
            bgScrollY = 0;
            do
            {
                drawBackdrop();
                // Scroll the list so the selected entry stays on screen.
                if(lineHeight * (i + 1) + k3 < 42)
                    k3 += 4;
                // The selected row sits at lineHeight * (i + 1) + k3, and the offset moves 4
                // pixels per frame until it lies between 42 and height - 50. With lineHeight 20 on
                // a 320-pixel screen, choosing entry 14 puts it at 300, so k3 steps down over 8
                // frames to -32, where the row is at 268.
                if(lineHeight * (i + 1) + k3 > MainCanvas.screen.getHeight() - 50)
                    k3 -= 4;
                // Only rows whose top lies strictly between 10 and height - 20 are drawn; the
                // black header painted afterwards hides anything reaching into the top 40 pixels.
                for(int l1 = 0; l1 <= StringSplitter.count() - 1; l1++)
                    if((lineHeight * (l1 + 2) + k3 > 10) & (lineHeight * (l1 + 2) + k3 < MainCanvas.screen.getHeight() - 20))
                        if(i == l1 + 1)
                            drawMenuItem(StringSplitter.get(l1), lineHeight * (l1 + 2) + k3, 1);
                        else
                            drawMenuItem(StringSplitter.get(l1), lineHeight * (l1 + 2) + k3, 0);

                // A black 40-pixel header with a line in the background color is painted over the
                // list, and the title or titleImage goes into it at y 10.
                MainCanvas.graphics.setColor(0, 0, 0);
                MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), 40);
                MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
                MainCanvas.graphics.drawLine(0, 40, MainCanvas.screen.getWidth(), 40);
                MainCanvas.graphics.setColor(0, 0, 0);
                // A black 4-pixel strip at the right edge forms the scrollbar track.
                MainCanvas.graphics.fillRect(MainCanvas.screen.getWidth() - 4, 40, 4, k4);
                MainCanvas.graphics.setColor(WorldMap.unusedFlag, WorldMap.scrollY, WorldMap.scrollX);
                // The thumb is track / count tall and moves down one thumb per entry: with 14
                // entries on a 250-pixel track it is 17 pixels tall and entry 5 puts it at y 40 +
                // 68 = 108.
                MainCanvas.graphics.fillRect(MainCanvas.screen.getWidth() - 4, 40 + (i - 1) * (k4 / StringSplitter.count()), 4, k4 / StringSplitter.count());
                MainCanvas.graphics.setColor(255, 255, 255);
                if(s.compareTo("ResCraft") != 0)
                    MainCanvas.graphics.drawString(s, k2, 10, 20);
                else
                    MainCanvas.graphics.drawImage(titleImage, (MainCanvas.screen.getWidth() - 128) / 2, 10, 20);
                drawVersionFooter(ok);
                drawNotice();
                MainCanvas canvas = MainCanvas.instance;
                canvas.repaint();
                canvas.serviceRepaints();
                Thread.sleep(20L);
                int testParam = MainCanvas.takeLastKey();
                int action = (testParam != 0 ? MainCanvas.instance.getGameAction(testParam) : 0);
                // Game action 1 is UP; moving up from the first entry wraps to the last.
                if(action == 1)
                {
                    if(i > 1)
                        i--;
                    else
                        i = StringSplitter.count();
                }
                // Game action 6 is DOWN; moving down from the last entry wraps to the first.
                if(action == 6)
                {
                    if(i < StringSplitter.count())
                        i++;
                    else
                        i = 1;
                }
                Command pressed = DisplayBridge.lastCommand;
                DisplayBridge.lastCommand = null;
                if((action == 8) | (pressed == cmdSelect))
                    break;
            } while(true);
            return i;
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the text for a numbered UI string in the current language. The English table is
     * applied first, so an index missing from a translation keeps its English text, and an index
     * outside 1..51 gets "New game". Each translation is an else-if chain, so it assigns at most
     * once.
     */
    public static String getLocalizedString(int index)
    {
        String text;
        text = new String("New game");
        if(index == 1)
            text = new String("New game");
        if(index == 2)
            text = new String("Load");
        if(index == 3)
            text = new String("Author");
        if(index == 4)
            text = new String("Exit");
        if(index == 5)
            text = new String("Flat map");
        if(index == 6)
            text = new String("Random map");
        if(index == 7)
            text = new String("Back");
        if(index == 8)
            text = new String("Press \"FIRE\" to return");
        if(index == 9)
            text = new String("I dream, and you?");
        if(index == 10)
            text = new String("Back");
        if(index == 11)
            text = new String("Save");
        if(index == 12)
            text = new String("Creative on/off");
        if(index == 13)
            text = new String("Stars on/off");
        if(index == 14)
            text = new String("Main menu");
        if(index == 15)
            text = new String("Load map");
        if(index == 16)
            text = new String("Save map");
        if(index == 17)
            text = new String("New map");
        if(index == 18)
            text = new String("Enter the map name");
        if(index == 19)
            text = new String("Settings");
        if(index == 20)
            text = new String("Language");
        if(index == 21)
            text = new String("Pause");
        if(index == 22)
            text = new String("Difficulty:");
        if(index == 23)
            text = new String("Peaceful");
        if(index == 24)
            text = new String("Normal");
        if(index == 25)
            text = new String("Hard");
        if(index == 26)
            text = new String("Keys");
        if(index == 27)
            text = new String("Background color");
        if(index == 28)
            text = new String("Change save folder");
        if(index == 29)
            text = new String("Show nick");
        if(index == 30)
            text = new String("YES");
        if(index == 31)
            text = new String("NO");
        if(index == 32)
            text = new String("Update game");
        if(index == 33)
            text = new String("Open chat");
        if(index == 34)
            text = new String("Exit out of Apogee");
        if(index == 35)
            text = new String("Username");
        if(index == 36)
            text = new String("Password");
        if(index == 37)
            text = new String("Username/password is invalid");
        if(index == 38)
            text = new String("Connection error");
        if(index == 39)
            text = new String("Login successfully");
        if(index == 40)
            text = new String("Username busy");
        if(index == 41)
            text = new String("Register successfully");
        if(index == 42)
            text = new String("Short username or password!");
        if(index == 43)
            text = new String("Send");
        if(index == 44)
            text = new String("Refresh");
        if(index == 45)
            text = new String("Enter message");
        if(index == 46)
            text = new String("You are not logged");
        if(index == 47)
            text = new String("Graphic quality");
        if(index == 48)
            text = new String("Low");
        if(index == 49)
            text = new String("Medium");
        if(index == 50)
            text = new String("High");
        if(index == 51)
            text = new String("Vibration");
        // This table covers indices 1 to 51; the other translations below cover 1 to 25, except
        // "DE", which stops at 20.
        if(languageCode.compareTo("RU") == 0)
        {
            if(index == 1)
                text = new String("Новая игра");
            else
            if(index == 2)
                text = new String("Загрузить");
            else
            if(index == 3)
                text = new String("Автор");
            else
            if(index == 4)
                text = new String("Выход");
            else
            if(index == 5)
                text = new String("Плоская карта");
            else
            if(index == 6)
                text = new String("Случайная");
            else
            if(index == 7)
                text = new String("Назад");
            else
            if(index == 8)
                text = new String("Жми \"FIRE\" чтобы вернуться");
            else
            if(index == 9)
                text = new String("Я мечтаю, а ты?");
            else
            if(index == 10)
                text = new String("Назад");
            else
            if(index == 11)
                text = new String("Сохранить");
            else
            if(index == 12)
                text = new String("Креатив вкл/выкл");
            else
            if(index == 13)
                text = new String("Звезды вкл/выкл");
            else
            if(index == 14)
                text = new String("Главное меню");
            else
            if(index == 15)
                text = new String("Загрузить карту");
            else
            if(index == 16)
                text = new String("Сохранить карту");
            else
            if(index == 17)
                text = new String("Новая карта");
            else
            if(index == 18)
                text = new String("Введите имя карты");
            else
            if(index == 19)
                text = new String("Настройки");
            else
            if(index == 20)
                text = new String("Язык");
            else
            if(index == 21)
                text = new String("Пауза");
            else
            if(index == 22)
                text = new String("Сложность игры:");
            else
            if(index == 23)
                text = new String("Мирная");
            else
            if(index == 24)
                text = new String("Нормальная");
            else
            if(index == 25)
                text = new String("Тяжелая");
            else
            if(index == 26)
                text = new String("Клавиши");
            else
            if(index == 27)
                text = new String("Цвет фона");
            else
            if(index == 28)
                text = new String("Сменить место сохранения");
            else
            if(index == 29)
                text = new String("Показывать ник");
            else
            if(index == 30)
                text = new String("ДА");
            else
            if(index == 31)
                text = new String("НЕТ");
            else
            if(index == 32)
                text = new String("Обновить игру");
            else
            if(index == 33)
                text = new String("Открыть чат");
            else
            if(index == 34)
                text = new String("Выйти из Apogee");
            else
            if(index == 35)
                text = new String("Логин");
            else
            if(index == 36)
                text = new String("Пароль");
            else
            if(index == 37)
                text = new String("Логин или пароль не верны");
            else
            if(index == 38)
                text = new String("Не удалось подключиться");
            else
            if(index == 39)
                text = new String("Вход выполнен");
            else
            if(index == 40)
                text = new String("Такое имя уже занято");
            else
            if(index == 41)
                text = new String("Регистрация прошла успешно");
            else
            if(index == 42)
                text = new String("Короткое имя или пароль!");
            else
            if(index == 43)
                text = new String("Отправить");
            else
            if(index == 44)
                text = new String("Обновить");
            else
            if(index == 45)
                text = new String("Введите сообщение");
            else
            if(index == 46)
                text = new String("Вы не авторизированы");
            else
            if(index == 47)
                text = new String("Качество графики");
            else
            if(index == 48)
                text = new String("Низкое");
            else
            if(index == 49)
                text = new String("Среднее");
            else
            if(index == 50)
                text = new String("Высокое");
            else
            if(index == 51)
                text = new String("Вибрация");
        }
        if(languageCode.compareTo("GRE") == 0)
        {
            if(index == 1)
                text = new String("Νέο παιχνίδι");
            else
            if(index == 2)
                text = new String("Καταβάστε");
            else
            if(index == 3)
                text = new String("συγγραφέας");
            else
            if(index == 4)
                text = new String("Αποσύνδεση");
            else
            if(index == 5)
                text = new String("Flat χάρτη");
            else
            if(index == 6)
                text = new String("Κανονική χάρτη");
            else
            if(index == 7)
                text = new String("πίσω");
            else
            if(index == 8)
                text = new String("PUSH \"φωτιά\" για να επιστρέψετε");
            else
            if(index == 9)
                text = new String("Εγώ κοιμάμαι...");
            else
            if(index == 10)
                text = new String("πίσω");
            else
            if(index == 11)
                text = new String("Save Χάρτης");
            else
            if(index == 12)
                text = new String("Creative on/off");
            else
            if(index == 13)
                text = new String("Stars on/off");
            else
            if(index == 14)
                text = new String("Κύριο μενού");
            else
            if(index == 15)
                text = new String("Καταβάστε το χάρτη");
            else
            if(index == 16)
                text = new String("Αποθήκευση Χάρτης");
            else
            if(index == 17)
                text = new String("νέος");
            else
            if(index == 18)
                text = new String("Πληκτρολογήστε το όνομα χάρτη");
            else
            if(index == 19)
                text = new String("Ρυθμίσεις");
            else
            if(index == 20)
                text = new String("γλώσσα");
            else
            if(index == 21)
                text = new String("παύση");
            else
            if(index == 22)
                text = new String("περίπλοκος από το παιχνίδι");
            else
            if(index == 23)
                text = new String("ειρήνη");
            else
            if(index == 24)
                text = new String("κανονικός");
            else
            if(index == 25)
                text = new String("Σκληρή");
        }
        if(languageCode.compareTo("FR") == 0)
        {
            if(index == 1)
                text = new String("Nouveau jeu");
            else
            if(index == 2)
                text = new String("Télécharger");
            else
            if(index == 3)
                text = new String("Auteur");
            else
            if(index == 4)
                text = new String("Déconnexion");
            else
            if(index == 5)
                text = new String("Flat map");
            else
            if(index == 6)
                text = new String("Standard map");
            else
            if(index == 7)
                text = new String("Retour");
            else
            if(index == 8)
                text = new String("Push \"FIRE\" pour revenir");
            else
            if(index == 9)
                text = new String("Je dors, et vous?");
            else
            if(index == 10)
                text = new String("Retour");
            else
            if(index == 11)
                text = new String("Save");
            else
            if(index == 12)
                text = new String("Creative on/off");
            else
            if(index == 13)
                text = new String("Stars on/off");
            else
            if(index == 14)
                text = new String("Main menu");
            else
            if(index == 15)
                text = new String("Télécharger map");
            else
            if(index == 16)
                text = new String("Save map");
            else
            if(index == 17)
                text = new String("New map");
            else
            if(index == 18)
                text = new String("Entrez le nom de map");
            else
            if(index == 19)
                text = new String("Paramètres");
            else
            if(index == 20)
                text = new String("Langue");
            else
            if(index == 21)
                text = new String("Pause");
            else
            if(index == 22)
                text = new String("La complexité du jeu");
            else
            if(index == 23)
                text = new String("Paix");
            else
            if(index == 24)
                text = new String("Normale");
            else
            if(index == 25)
                text = new String("Sévère");
        }
        if(languageCode.compareTo("POL") == 0)
        {
            if(index == 1)
                text = new String("Nowa Gra");
            else
            if(index == 2)
                text = new String("Załaduj");
            else
            if(index == 3)
                text = new String("Autor");
            else
            if(index == 4)
                text = new String("Wyjdź");
            else
            if(index == 5)
                text = new String("Płaska mapa");
            else
            if(index == 6)
                text = new String("Losowa Mapa");
            else
            if(index == 7)
                text = new String("Wstecz");
            else
            if(index == 8)
                text = new String("Wciśnij \"5\" aby wrócić");
            else
            if(index == 9)
                text = new String("Śnię,a ty ?");
            else
            if(index == 10)
                text = new String("Wstecz");
            else
            if(index == 11)
                text = new String("Zapisz");
            else
            if(index == 12)
                text = new String("Kreatywny on/off");
            else
            if(index == 13)
                text = new String("Gwiazdy on/off");
            else
            if(index == 14)
                text = new String("Menu główne");
            else
            if(index == 15)
                text = new String("Ładowanie mapy");
            else
            if(index == 16)
                text = new String("Zapisywanie mapy");
            else
            if(index == 17)
                text = new String("Nowa Mapa");
            else
            if(index == 18)
                text = new String("Zmień nazwę mapy");
            else
            if(index == 19)
                text = new String("Ustawienia");
            else
            if(index == 20)
                text = new String("Język");
            else
            if(index == 21)
                text = new String("Pauza");
            else
            if(index == 22)
                text = new String("Trudność:");
            else
            if(index == 23)
                text = new String("Spokojny");
            else
            if(index == 24)
                text = new String("Normalny");
            else
            if(index == 25)
                text = new String("Ciężko");
        }
        if(languageCode.compareTo("UA") == 0)
        {
            if(index == 1)
                text = new String("Нова гра");
            else
            if(index == 2)
                text = new String("Завантажити");
            else
            if(index == 3)
                text = new String("Автор");
            else
            if(index == 4)
                text = new String("Вихід");
            else
            if(index == 5)
                text = new String("Плоска карта");
            else
            if(index == 6)
                text = new String("Випадкова карта");
            else
            if(index == 7)
                text = new String("Назад");
            else
            if(index == 8)
                text = new String("Нажміть \"Fire\",щоб повернутися");
            else
            if(index == 9)
                text = new String("Я сплю, а ти?");
            else
            if(index == 10)
                text = new String("Назад");
            else
            if(index == 11)
                text = new String("Зберегти");
            else
            if(index == 12)
                text = new String("Креатив on/off");
            else
            if(index == 13)
                text = new String("Зірки on/off");
            else
            if(index == 14)
                text = new String("Головне меню");
            else
            if(index == 15)
                text = new String("Завантажити карту");
            else
            if(index == 16)
                text = new String("Зберегти карту");
            else
            if(index == 17)
                text = new String("Нова карта");
            else
            if(index == 18)
                text = new String("Напишіть назву карти");
            else
            if(index == 19)
                text = new String("Налаштування");
            else
            if(index == 20)
                text = new String("Мова");
            else
            if(index == 21)
                text = new String("Пауза");
            else
            if(index == 22)
                text = new String("Складність:");
            else
            if(index == 23)
                text = new String("Мирний");
            else
            if(index == 24)
                text = new String("Нормальний");
            else
            if(index == 25)
                text = new String("Жорсткий");
        }
        if(languageCode.compareTo("AZ") == 0)
        {
            if(index == 1)
                text = new String("Yeni oyun");
            else
            if(index == 2)
                text = new String("Yükləmək");
            else
            if(index == 3)
                text = new String("Avtor");
            else
            if(index == 4)
                text = new String("Aıxış");
            else
            if(index == 5)
                text = new String("Düz xəritəsi");
            else
            if(index == 6)
                text = new String("Təsadüfi xəritəsi");
            else
            if(index == 7)
                text = new String("Geri");
            else
            if(index == 8)
                text = new String("Qayıtmaq üçün \"Fire\" knopkasi basın");
            else
            if(index == 9)
                text = new String("Mən yuxu, və siz?");
            else
            if(index == 10)
                text = new String("Geri");
            else
            if(index == 11)
                text = new String("Saxlamag");
            else
            if(index == 12)
                text = new String("Yaradıcı on/off");
            else
            if(index == 13)
                text = new String("Ulduz on/off");
            else
            if(index == 14)
                text = new String("Əsas menyu");
            else
            if(index == 15)
                text = new String("Yükləmək xəritədə");
            else
            if(index == 16)
                text = new String("Saxlamag xəritədə");
            else
            if(index == 17)
                text = new String("Yeni xəritəsi");
            else
            if(index == 18)
                text = new String("Xəritədə adı daxil edin");
            else
            if(index == 19)
                text = new String("Quraşdırma");
            else
            if(index == 20)
                text = new String("Dil");
            else
            if(index == 21)
                text = new String("Pause");
            else
            if(index == 22)
                text = new String("Zorluk:");
            else
            if(index == 23)
                text = new String("Dinc");
            else
            if(index == 24)
                text = new String("Normal");
            else
            if(index == 25)
                text = new String("Sərt");
        }
        if(languageCode.compareTo("POR") == 0)
        {
            if(index == 1)
                text = new String("Novo jogo");
            else
            if(index == 2)
                text = new String("Carregar");
            else
            if(index == 3)
                text = new String("Autor");
            else
            if(index == 4)
                text = new String("Sair");
            else
            if(index == 5)
                text = new String("Mapa plano");
            else
            if(index == 6)
                text = new String("Mapa aleatório");
            else
            if(index == 7)
                text = new String("Voltar");
            else
            if(index == 8)
                text = new String("Pressione \"5 ou OK\" para voltar");
            else
            if(index == 9)
                text = new String("Eu sonho, e você?");
            else
            if(index == 10)
                text = new String("Voltar");
            else
            if(index == 11)
                text = new String("Salvar");
            else
            if(index == 12)
                text = new String("Criativo on / off");
            else
            if(index == 13)
                text = new String("Estrelas on/off");
            else
            if(index == 14)
                text = new String("Menu principal");
            else
            if(index == 15)
                text = new String("Selecione o mapa");
            else
            if(index == 16)
                text = new String("Salvar mapa");
            else
            if(index == 17)
                text = new String("Novo mapa");
            else
            if(index == 18)
                text = new String("Digite o nome do mapa");
            else
            if(index == 19)
                text = new String("Configurações");
            else
            if(index == 20)
                text = new String("Idioma");
            else
            if(index == 21)
                text = new String("Pausa");
            else
            if(index == 22)
                text = new String("Dificuldade:");
            else
            if(index == 23)
                text = new String("Pacífico");
            else
            if(index == 24)
                text = new String("Normal");
            else
            if(index == 25)
                text = new String("Duro");
        }
        if(languageCode.compareTo("ESP") == 0)
        {
            if(index == 1)
                text = new String("Nuevo juego");
            else
            if(index == 2)
                text = new String("Descargar");
            else
            if(index == 3)
                text = new String("Autor");
            else
            if(index == 4)
                text = new String("Desconectar");
            else
            if(index == 5)
                text = new String("Flat mapa");
            else
            if(index == 6)
                text = new String("Random mapa");
            else
            if(index == 7)
                text = new String("Atras");
            else
            if(index == 8)
                text = new String("Push \"FIRE\" para volver");
            else
            if(index == 9)
                text = new String("Duermo para despertar");
            else
            if(index == 10)
                text = new String("Atras");
            else
            if(index == 11)
                text = new String("Guardar");
            else
            if(index == 12)
                text = new String("Creativa on/off");
            else
            if(index == 13)
                text = new String("Stars on/off");
            else
            if(index == 14)
                text = new String("Menú principal");
            else
            if(index == 15)
                text = new String("Descargar un mapa");
            else
            if(index == 16)
                text = new String("Save mapa");
            else
            if(index == 17)
                text = new String("Nuevo mapa");
            else
            if(index == 18)
                text = new String("Introduzca name mapa");
            else
            if(index == 19)
                text = new String("Configuración");
            else
            if(index == 20)
                text = new String("Idioma");
            else
            if(index == 21)
                text = new String("Pausa");
            else
            if(index == 22)
                text = new String("Dificultad:");
            else
            if(index == 23)
                text = new String("Pacífico");
            else
            if(index == 24)
                text = new String("Normal");
            else
            if(index == 25)
                text = new String("Duro");
        }
        // Indices 21 to 51 keep the English text under this code.
        if(languageCode.compareTo("DE") == 0)
        {
            if(index == 1)
                text = new String("Neues Spiel");
            else
            if(index == 2)
                text = new String("Einlagen");
            else
            if(index == 3)
                text = new String("Verfasser");
            else
            if(index == 4)
                text = new String("Verlassen");
            else
            if(index == 5)
                text = new String("Flache Karte");
            else
            if(index == 6)
                text = new String("Standarte Karte");
            else
            if(index == 7)
                text = new String("Zurück");
            else
            if(index == 8)
                text = new String("Drücken Sie auf \"Feuer\" zurückkehren");
            else
            if(index == 9)
                text = new String("Ich träume, und du?");
            else
            if(index == 10)
                text = new String("Zurück");
            else
            if(index == 11)
                text = new String("Speichern");
            else
            if(index == 12)
                text = new String("Schöpferisch on/off");
            else
            if(index == 13)
                text = new String("Sterne on/off");
            else
            if(index == 14)
                text = new String("Hauptmenü");
            else
            if(index == 15)
                text = new String("Legen Karte");
            else
            if(index == 16)
                text = new String("Speichern Karte");
            else
            if(index == 17)
                text = new String("Neue Karte");
            else
            if(index == 18)
                text = new String("Geben Sie den Namen der Karte");
            else
            if(index == 19)
                text = new String("Einstellungen");
            else
            if(index == 20)
                text = new String("Sprache");
        }
        if(languageCode.compareTo("SL") == 0)
        {
            if(index == 1)
                text = new String("Nová hra");
            else
            if(index == 2)
                text = new String("Načítať");
            else
            if(index == 3)
                text = new String("Autor");
            else
            if(index == 4)
                text = new String("Koniec");
            else
            if(index == 5)
                text = new String("Rovný svet");
            else
            if(index == 6)
                text = new String("Náhodný svet");
            else
            if(index == 7)
                text = new String("Späť");
            else
            if(index == 8)
                text = new String("Stlač \"5\" pre návrat");
            else
            if(index == 9)
                text = new String("Ja spím, a ty?");
            else
            if(index == 10)
                text = new String("Späť");
            else
            if(index == 11)
                text = new String("Uložiť hru");
            else
            if(index == 12)
                text = new String("Creative zap/vyp");
            else
            if(index == 13)
                text = new String("Hviezdy zap/vyp");
            else
            if(index == 14)
                text = new String("Hlavné menu");
            else
            if(index == 15)
                text = new String("Načítať mapu");
            else
            if(index == 16)
                text = new String("Uložiť mapu");
            else
            if(index == 17)
                text = new String("Nová mapa");
            else
            if(index == 18)
                text = new String("Napíš meno mapy");
            else
            if(index == 19)
                text = new String("Nastavenia");
            else
            if(index == 20)
                text = new String("Jazyk");
            else
            if(index == 21)
                text = new String("Pauza");
            else
            if(index == 22)
                text = new String("Obtiažnosť:");
            else
            if(index == 23)
                text = new String("Mierumilovná");
            else
            if(index == 24)
                text = new String("Normálna");
            else
            if(index == 25)
                text = new String("Ťažká");
        }
        // Without braces, the whole else-if chain is the single statement governed by this
        // language test, so it behaves like the braced blocks above.
        if(languageCode.compareTo("RUM") == 0)
            if(index == 1)
                text = new String("Joc nou");
            else
            if(index == 2)
                text = new String("încărca");
            else
            if(index == 3)
                text = new String("Autor");
            else
            if(index == 4)
                text = new String("Ieșire");
            else
            if(index == 5)
                text = new String("Harta plat");
            else
            if(index == 6)
                text = new String("Aleatorie harta");
            else
            if(index == 7)
                text = new String("înapoi");
            else
            if(index == 8)
                text = new String("Apăsați \"foc\" pentru a reveni");
            else
            if(index == 9)
                text = new String("Visez, și tu?");
            else
            if(index == 10)
                text = new String("înapoi");
            else
            if(index == 11)
                text = new String("Salva");
            else
            if(index == 12)
                text = new String("Creative on/off");
            else
            if(index == 13)
                text = new String("Stars on/off");
            else
            if(index == 14)
                text = new String("Meniul principal");
            else
            if(index == 15)
                text = new String("Încărcați harta");
            else
            if(index == 16)
                text = new String("Salvați harta");
            else
            if(index == 17)
                text = new String("Nouă hartă");
            else
            if(index == 18)
                text = new String("Introduceți numele harta");
            else
            if(index == 19)
                text = new String("Setări");
            else
            if(index == 20)
                text = new String("Limbă");
            else
            if(index == 21)
                text = new String("Pauză");
            else
            if(index == 22)
                text = new String("Dificultate:");
            else
            if(index == 23)
                text = new String("pașnic");
            else
            if(index == 24)
                text = new String("normal");
            else
            if(index == 25)
                text = new String("greu");

        return new String(text);
    }

    /**
     * Switches the language at once and saves it, deleting the store first so it holds just this
     * one entry, which loadLanguage reads back as record 1.
     */
    public static void setLanguage(String lang)
    {
        languageCode = new String(lang);
        RecordStoreUtil.deleteStore("lang");
        RecordStore rs = RecordStoreUtil.openStore("lang");
        RecordStoreUtil.addString(rs, lang);
        RecordStoreUtil.closeStore(rs);
    }


    /**
     * Returns a copy of the string in record 1 of the named store; writeRecord is its counterpart,
     * and loadColor and editBackgroundColor use the pair.
     */
    public static String readRecord(String recordName)
    {
        RecordStore rs = RecordStoreUtil.openStore(recordName);
        String s2 = RecordStoreUtil.readString(rs, 1);
        String s = new String(s2);
        RecordStoreUtil.closeStore(rs);
        return s;
    }

    /**
     * Replaces the whole store with a single entry holding value, by deleting it and opening it
     * afresh.
     */
    public static void writeRecord(String recordName, String value)
    {
        RecordStoreUtil.deleteStore(recordName);
        RecordStore rs = RecordStoreUtil.openStore(recordName);
        RecordStoreUtil.addString(rs, value);
        RecordStoreUtil.closeStore(rs);
    }

    /**
     * Loads the background color into WorldMap.unusedFlag, scrollY and scrollX as red, green and
     * blue, but only when "gc_is" holds "true"; otherwise the current values stay.
     */
    public static void loadColor()
    {
        if(readRecord("gc_is").compareTo("true") == 0)
        {
            WorldMap.unusedFlag = StringUtil.parseInt(readRecord("gc_r"));
            WorldMap.scrollY = StringUtil.parseInt(readRecord("gc_g"));
            WorldMap.scrollX = StringUtil.parseInt(readRecord("gc_b"));
        }
    }

    /**
     * Draws one channel slider across the screen with 10-pixel margins: a black track lineHeight
     * tall, a bar in the given fill color whose length is value / 255 of the track, and a white
     * frame when isHover is 1, dark otherwise.
     */
    private static void drawColorSlider(int isHover, int fillR, int fillG, int fillB, int yPos, int value)
    {
        MainCanvas.graphics.setColor(0, 0, 0);
        MainCanvas.graphics.fillRect(10, yPos, MainCanvas.screen.getWidth() - 20, lineHeight);
        MainCanvas.graphics.setColor(fillR, fillG, fillB);
        // On a 240-pixel screen the track is 220 pixels and a value of 128 fills 220 * 128 / 255 =
        // 110 of them.
        MainCanvas.graphics.fillRect(10, yPos, MathUtil.fromFixed(MathUtil.toFixed((MainCanvas.screen.getWidth() - 20) * value / 255)), lineHeight);
        if(isHover == 1)
            MainCanvas.graphics.setColor(255, 255, 255);
        else
            MainCanvas.graphics.setColor(20, 20, 20);
        MainCanvas.graphics.drawRect(10, yPos, MainCanvas.screen.getWidth() - 20, lineHeight);
    }

    /**
     * Lets the player adjust the background color's red, green and blue with a live preview, then
     * saves them. UP and DOWN choose a channel, LEFT and RIGHT change it by 2 per 30-ms frame, and
     * FIRE ends the loop; the cmdSelect command is not read here.
     */
    public static void editBackgroundColor()
    {
        try
        {
            // Starts from the saved color if one exists, otherwise from the current WorldMap
            // values.
            loadColor();
            int i = 1;
            int doneFlag = 0;
            do
            {
                drawBackdrop();
                MainCanvas.graphics.setColor(0, 0, 0);
                MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), lineHeight + 4 + 8);
                MainCanvas.graphics.setColor(255, 255, 255);
                MainCanvas.graphics.drawString("Background RGB", 5, 10, 20);
                // Shift binds more loosely than +, so lineHeight + 5 << 1 is (lineHeight + 5) * 2;
                // the three sliders sit at 2, 3 and 4 steps of lineHeight + 5, e.g. 50, 75 and 100
                // with lineHeight 20.
                if(i == 1)
                    drawColorSlider(1, 200, 0, 0, lineHeight + 5 << 1, WorldMap.unusedFlag);
                else
                    drawColorSlider(0, 200, 0, 0, lineHeight + 5 << 1, WorldMap.unusedFlag);
                if(i == 2)
                    drawColorSlider(1, 0, 200, 0, (lineHeight + 5) * 3, WorldMap.scrollY);
                else
                    drawColorSlider(0, 0, 200, 0, (lineHeight + 5) * 3, WorldMap.scrollY);
                if(i == 3)
                    drawColorSlider(1, 0, 0, 200, lineHeight + 5 << 2, WorldMap.scrollX);
                else
                    drawColorSlider(0, 0, 0, 200, lineHeight + 5 << 2, WorldMap.scrollX);
                // The Ok button is always drawn highlighted; only FIRE acts on it.
                drawMenuItem("Ok", MainCanvas.screen.getHeight() - (lineHeight << 1), 1);
                MainCanvas canvas6 = MainCanvas.instance;
                canvas6.repaint();
                canvas6.serviceRepaints();
                Thread.sleep(30L);
                int testParam = MainCanvas.takeLastKey();
                int action = (testParam != 0 ? MainCanvas.instance.getGameAction(testParam) : 0);
                if(action == 1 && i > 1)
                    i--;
                if(action == 6 && i < 3)
                    i++;
                if(action == 8)
                    doneFlag = 0xffffffff;
                // Held keys adjust the selected channel continuously.
                testParam = MainCanvas.heldKey;
                // Game action 2 is LEFT and 5 is RIGHT; the step applies only to the channel
                // selected by i.
                action = (testParam != 0 ? MainCanvas.instance.getGameAction(testParam) : 0);
                if(action == 2)
                {
                    if((i == 1) & (WorldMap.unusedFlag > 0))
                        WorldMap.unusedFlag -= 2;
                    if((i == 2) & (WorldMap.scrollY > 0))
                        WorldMap.scrollY -= 2;
                    if((i == 3) & (WorldMap.scrollX > 0))
                        WorldMap.scrollX -= 2;
                }
                if(action == 5)
                {
                    if((i == 1) & (WorldMap.unusedFlag < 255))
                        WorldMap.unusedFlag += 2;
                    if((i == 2) & (WorldMap.scrollY < 255))
                        WorldMap.scrollY += 2;
                    if((i == 3) & (WorldMap.scrollX < 255))
                        WorldMap.scrollX += 2;
                }
                // Steps of 2 can overshoot: from 254, +2 gives 256 and from 1, -2 gives -1, so
                // each channel is clamped back into 0..255.
                if(WorldMap.unusedFlag < 0)
                    WorldMap.unusedFlag = 0;
                if(WorldMap.scrollY < 0)
                    WorldMap.scrollY = 0;
                if(WorldMap.scrollX < 0)
                    WorldMap.scrollX = 0;
                if(WorldMap.unusedFlag > 255)
                    WorldMap.unusedFlag = 255;
                if(WorldMap.scrollY > 255)
                    WorldMap.scrollY = 255;
                if(WorldMap.scrollX > 255)
                    WorldMap.scrollX = 255;
            } while(doneFlag == 0);
            // The three channels are written before "gc_is" is set to "true", so loadColor reads
            // them only once all three are stored.
            writeRecord("gc_r", (new StringBuffer()).append(WorldMap.unusedFlag).toString());
            writeRecord("gc_g", (new StringBuffer()).append(WorldMap.scrollY).toString());
            writeRecord("gc_b", (new StringBuffer()).append(WorldMap.scrollX).toString());
            writeRecord("gc_is", "true");
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the saved language code from record 1 of "lang" and applies it through setLanguage,
     * which writes the same value back to the store.
     */
    public static void loadLanguage()
    {
        RecordStore rs = RecordStoreUtil.openStore("lang");
        String s2 = RecordStoreUtil.readString(rs, 1);
        String s = new String(s2);
        RecordStoreUtil.closeStore(rs);
        setLanguage(s);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased at run time, so the original throwable, checked or
        // not, is thrown unchanged; the RuntimeException return type lets callers write throw
        // rethrow(...) to end a catch block.
        throw (T) thrown;
    }

}
