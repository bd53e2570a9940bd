/*
 * Runs the whole game on one thread. run resets the shared static state, loads settings, images
 * and mob data, plays the intro and then hands control to runMainMenu, whose choices load or
 * generate a map and call runGameLoop until MapControl.exitState becomes -1. Every screen draws
 * into the offscreen image screen through graphics and then calls repaint and serviceRepaints, so
 * paint only copies that image and each frame is shown before the code goes on. Key events arrive
 * on the event thread and reach the game through lastKey, which takeLastKey reads and clears under
 * the class lock, and heldKey, which stays set until a release. Flags here and in World, Game and
 * GameMenus use 0 for off and -1 for on, so &, | and ~ combine and flip them. run reads instance,
 * screen and graphics but never assigns them, so all three must be set before it starts.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas implements Runnable
{
    /**
     * Shared generator. Callers mask nextInt() with 2147483647 to clear the sign bit before %, so
     * (r & 2147483647) % n always lies in 0..n-1.
     */
    static public Random random;
    /**
     * Offscreen image that every screen draws into. paint copies it to the display at 0,0, so
     * nothing appears until repaint and serviceRepaints are called after drawing.
     */
    static public Image screen;

    /**
     * The one canvas. The static methods reach repaint, serviceRepaints and getGameAction through
     * it.
     */
    static public MainCanvas instance;
    /**
     * Drawing context used by all the static drawing code. paint only shows screen, so this must
     * draw into screen for anything to appear.
     */
    static public Graphics graphics;
    /**
     * Raw code of the most recent key press, or 0 once it has been consumed. keyPressed writes it
     * on the event thread, and it is read and cleared only through takeLastKey, so a newer press
     * replaces an older one that was not read.
     */
    static public int lastKey;
    /**
     * Raw code of the key currently held, or 0 after a release. runGameLoop reads it every frame
     * for continuous actions such as walking, aiming and digging.
     */
    static public int heldKey;
    static public int[] slots;

    /**
     * Scratch value in runGameLoop. Within one frame it holds, in order: heldKey, then that key's
     * game action, then the one-shot press from takeLastKey, then that press's game action.
     * keyPressed's parameter and the locals in takeLastKey and waitForKey shadow it.
     */
    private static int keyCode;
    /**
     * Mob slot counter used when mounting, starting at 1. It also receives the result of
     * World.markNearby.
     */
    private static int mobIndex;
    /**
     * Inventory slot counter from 1 to 42, used when items are scattered on death.
     */
    private static int dropIndex;
    /**
     * 0 normally, and -1 for the frame after a screenshot item is used. While it is -1, the HUD,
     * armour icons, aim line, cursor and creative overlays are not drawn. Late in that frame
     * saveScreenshot captures the screen and the flag goes back to 0.
     */
    private static int screenshotRequested;
    /**
     * Chooses the screenshot format: 0 writes only a BMP and -1 writes only a PNG. saveScreenshot
     * resets it to 0.
     */
    private static int screenshotPng;
    /**
     * 0 when sounds are off, -1 when on. The prompt in run sets it, and showCredits forces it on
     * while the credits play.
     */
    private static int soundEnabled;
    /**
     * Scratch row counter used when a column of tile 64 is cleared. The settings menu also stores
     * RmsStorage.makeDirectory results in it.
     */
    private static int rowIndex;
    /**
     * Name of the last effect that playSound started successfully. A repeat request for that name
     * restarts the loaded player instead of loading the file again.
     */
    private static String currentSound;

    public MainCanvas()
    {
        // false keeps key events flowing to keyPressed and keyReleased; passing true would make
        // GameCanvas suppress them for the game keys.
        super(false);
        super.setFullScreenMode(true);
    }

    public void paint(Graphics g)
    {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the offscreen image is copied with its
        // top-left corner at the canvas origin.
        g.drawImage(screen, 0, 0, 20);
    }

    /**
     * Entry point of the game thread. It sets defaults, asks whether to play sounds and shows the
     * intro. It then loads options, sky images and mob data, sizes the tile and sky grids from the
     * screen, and stays in runMainMenu.
     */
    public void run()
    {
        // Any exception during start-up or play is printed, and the application is then closed
        // through destroyApp.
        try {
            random = new Random();

            slots = new int[25];
            lastKey = 0;
            heldKey = 0;
            keyCode = 0;
            mobIndex = 0;
            dropIndex = 0;
            rowIndex = 0;
            screenshotRequested = 0;
            screenshotPng = 0;
            currentSound = new String();
            soundEnabled = 0;
            // The creative-mode frame colour starts as white; runGameLoop draws it as a border
            // around the screen in creative mode.
            World.borderRed = 255;
            World.borderGreen = 255;
            World.borderBlue = 255;
            // loadSettings runs before the assignments that follow, so any of those fields it sets
            // is overwritten by them.
            GameMenus.loadSettings();
            GameMenus.statusTimer = 0;
            GameMenus.skyPhase = 0;
            World.apogeeEnabled = 0;
            screenshotRequested = 0;
            GameMenus.menuState = 0;
            // Default map name, used until the main menu chooses or creates a map.
            World.mapName = new String("test.map");
            // Called with 999 here. runMainMenu later calls it with 1 for the basic world, or with
            // a random 1 to 5 for a generated one.
            World.setSpawnTable(999);

            // Setup order is MapControl, then World, then Game. Game.position is read and written
            // just below, after all three have run.
            MapControl.init();

            World.load();

            Game.init();

            // The commands are created once and reused. runGameLoop adds pauseCommand to the
            // display and compares each command it receives with it.
            GameMenus.menuCommand = new Command("Menu", Command.OK, 1);
            GameMenus.pauseCommand = new Command("Pause", Command.OK, 1);
            GameMenus.selectCommand = new Command("Select", Command.OK, 1);

            // Font.getFont(FACE_MONOSPACE, STYLE_PLAIN, SIZE_SMALL). All later stringWidth
            // measurements use this font.
            graphics.setFont(Font.getFont(32, 0, 8));

            // The player starts at pixel column 50, with y taken from World.groundY for that same
            // column.
            Game.position.x = MathUtil.toFixed(50);
            Game.position.y = MathUtil.toFixed(World.groundY(MathUtil.fromFixed(Game.position.x), 30));
            Game.hunger = 10;

            // Rain is drawn only when raining & rainEnabled is nonzero. With -1 for both flags,
            // that expression gives -1.
            World.raining = 0;
            World.cloudsEnabled = -1;
            World.rainEnabled = -1;

            World.creativeMode = 0;

            // The clock starts at 4400 in both the integer copy and the fixed-point copy.
            // runGameLoop counts dayTimeFixed down each frame, derives dayTime from it, and wraps
            // -4500 back to 4500.
            World.dayTime = 4400;

            World.dayTimeFixed = MathUtil.toFixed(4400);
            GameMenus.breakTime = 20;

            // selectFromList returns a 1-based index. Choosing the first entry, on, gives 1 and
            // turns sounds on; any other result leaves them off.
            if(GameMenus.selectFromList("Sounds", "on|off") == 1) {
                soundEnabled = -1;
            } else {
                soundEnabled = 0;
            }

            // The sound question comes before the intro because showIntro starts the menu music,
            // which plays only when soundEnabled is nonzero.
            showIntro();

            // Reads the quality and vibration records. Both settings keep their on defaults unless
            // a matching record value turns them off.
            loadOptions();
            loadVibrationSetting();

            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();

            // Image.createImage throws IOException when a resource is absent. That exception lands
            // in the catch below and closes the application.
            GameMenus.starsImage = Image.createImage("/stars.png");
            GameMenus.skyImage1 = Image.createImage("/sv1.png");
            GameMenus.skyImage2 = Image.createImage("/sv2.png");
            GameMenus.cloudImage1 = Image.createImage("/obl1.png");
            GameMenus.cloudImage2 = Image.createImage("/obl2.png");
            GameMenus.cloudImage3 = Image.createImage("/obl3.png");

            DragonGame.loadMobs("/Mobs.inf");

            // Screen size in 32-pixel tiles, plus one. A 240 by 320 screen gives 240/32+1 = 8
            // columns and 320/32+1 = 11 rows; the camera clamps in runGameLoop use these counts.
            World.screenTilesX = (MainCanvas.screen.getWidth() / 32) + 1;
            World.screenTilesY = (MainCanvas.screen.getHeight() / 32) + 1;

            // Sky grid in 48-pixel cells, plus one. A 240 by 320 screen gives 6 columns and 7
            // rows.
            GameMenus.skyCols = (MainCanvas.screen.getWidth() / 48) + 1;
            GameMenus.skyRows = (MainCanvas.screen.getHeight() / 48) + 1;

            GameMenus.initMenu();

            // Stays in the main menu loop for the rest of the session. The menu's exit choice
            // closes the application itself.
            runMainMenu();

            DisplayBridge.midlet.destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
            try { DisplayBridge.midlet.destroyApp(true); } catch (Exception ex) { }
        }
    }

    /**
     * lastKey is written under the MainCanvas.class lock, the same lock the static synchronized
     * takeLastKey holds, and that shared lock is what makes its read-and-clear atomic. heldKey is
     * written without the lock and stays set until keyReleased.
     */
    public void keyPressed(int keyCode)
    {
        synchronized (MainCanvas.class) {
            lastKey = keyCode;
        }
        heldKey = keyCode;
    }

    // Reads and clears lastKey in one step, so a press that arrives in between is not lost
    static synchronized int takeLastKey()
    {
        // Returns 0 when nothing has been pressed since the last call. Only the newest press is
        // kept.
        int keyCode = lastKey;
        lastKey = 0;
        return keyCode;
    }

    /**
     * Any release clears heldKey, whichever key it was. With two keys down, releasing the first
     * one stops the held action of the second.
     */
    public void keyReleased(int keyCode)
    {
        heldKey = 0;
    }

    /**
     * Plays a named effect when sounds are on. A name equal to currentSound only restarts the
     * player that is already loaded. Otherwise it loads "/" + name + ".mp3" as audio/mpeg, so
     * "set" becomes "/set.mp3". If playFile returns 0, nothing plays and currentSound keeps its
     * old name.
     */
    private static void playSound(String sound)
    {
        if(soundEnabled != 0)
        {
            if(currentSound.compareTo(sound) == 0)
            {
                SoundPlayer.start();
                return;
            }

            String mapPrefix = String.valueOf('/');
            String url = (mapPrefix + sound);

            if(SoundPlayer.playFile(url + ".mp3", "audio/mpeg") != 0)
            {
                if(sound.compareTo("step") == 0)
                {
                    // The walking sound loops until stopSound is called; every other effect plays
                    // once. A loop count of -1 means endless, as with the MIDP media Player.
                    SoundPlayer.setLoopCount(-1);
                } else {
                    SoundPlayer.setLoopCount(1);
                }
                SoundPlayer.start();
                // The name is recorded only after a successful start. runGameLoop relies on it to
                // tell that "step" is playing and to stop it when walking ends.
                currentSound = new String(sound);
            }
        }
    }

    /**
     * Stops whatever SoundPlayer is playing and leaves currentSound unchanged. A later request for
     * the same name therefore restarts that player without reloading.
     */
    private static void stopSound()
    {
        SoundPlayer.stop();
    }

    /**
     * Saves the current screen into the screenshot directory built from pathPrefix. A number kept
     * in the ".id" store is read, raised by one and written back. The screen is then captured with
     * ScreenGrab, saved as imgN.bmp or imgN.png, and a white flash is shown. If the ".id" store
     * does not exist yet, the number stays 0, so the first file is img1.bmp.
     */
    private static void saveScreenshot() {
        try {
            Image scr = Image.createImage(1, 1);

            String pathPrefix = World.pathPrefix;

            String scrDir = new String(pathPrefix + "rescraft/scr/");

            // exists returns 1 when the path is present. For any other value the directory is
            // created first.
            if(RmsStorage.exists(scrDir) != 1)
            {
                RmsStorage.makeDirectory(scrDir);
            }

            int lastNumber = 0;

            if(RmsStorage.exists(scrDir + ".id") == 1 && RmsStorage.open(scrDir + ".id") == 1)
            {
                lastNumber = LevelStorage.readNumber();

                new StringBuffer().append(scrDir).append(".id");
                RmsStorage.closeStore();
            }

            // The counter store is deleted and cleared before it is reopened, so only the new
            // number is written into it.
            int numScr = lastNumber + 1;

            RmsStorage.deleteStore(scrDir + ".id");
            RmsStorage.clearStore(scrDir + ".id");

            if(RmsStorage.open(scrDir + ".id") == 1)
            {
                LevelStorage.writeNumber(numScr);

                new StringBuffer().append(scrDir).append(".id");
                RmsStorage.closeStore();
            }

            // The capture origin is shifted to 10,10 only for this capture and set back to 0,0
            // afterwards. The two flushes bracket the capture call.
            ScreenGrab.setOrigin(10, 10);

            ScreenGrab.flush();
            scr = ScreenGrab.capture();
            ScreenGrab.flush();

            ScreenGrab.setOrigin(0, 0);

            // With screenshotPng at 0 only the BMP branch runs, and with -1 only the PNG branch
            // runs, because each test excludes the other value.
            if(screenshotPng != -1)
            {
                String fname = new StringBuffer().append(scrDir).append("img").toString();
                String scrName = new StringBuffer().append(fname).append(numScr).toString();

                BmpWriter.write(scr, scrName + ".bmp");
            }

            if(screenshotPng != 0)
            {
                String fname = new StringBuffer().append(scrDir).append("img").toString();
                String scrName = new StringBuffer().append(fname).append(numScr).toString();

                ImageFileSaver.saveImage(scr, scrName + ".png");
            }

            // A white full-screen flash, shown for about 50 ms, marks the capture. It is drawn
            // after the capture, so it is not in the saved image.
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();

            Thread.sleep(50);

            // Resets the format so a later BMP screenshot does not inherit PNG.
            screenshotPng = 0;
        } catch (Throwable th) { throw rethrow(th); }
    }

    /**
     * Looks for the first living mob of type 137 within 32 pixels horizontally and 40 vertically
     * of the player, checking mob slots 0 to 24. The first match gets a timer of 40..56 if it has
     * none. That timer is passed as the first argument to Game.openScreen, and the method returns
     * -1. With no match it returns 0, which lets runGameLoop go on to the held item's own action.
     */
    private static int findNearbyMob()
    {
        int success = 0;

        for(int k = 0; k <= 24; k++)
        {
            if(DragonGame.mobs[k].alive > 0 & DragonGame.mobs[k].type == 137)
            {
                if(Math.abs(MathUtil.fromFixed((Game.position.x - DragonGame.mobs[k].posX))) < 32 & Math.abs(MathUtil.fromFixed((Game.position.y - DragonGame.mobs[k].posY))) < 40)
                {
                    if(DragonGame.mobs[k].timer == 0)
                    {
                        // (r & 2147483647) % 17 is 0..16, so the timer is 40..56. It is only set
                        // while it is 0, so a mob keeps the same value on later visits.
                        DragonGame.mobs[k].timer = (random.nextInt()&2147483647) % 17 + 40;
                    }

                    Game.openScreen(DragonGame.mobs[k].timer, World.playerTileX, World.playerTileY);

                    success = -1;
                    break;
                }
            }
        }

        return success;
    }

    /**
     * For each living mob of type 132 within 32 by 40 pixels of the player, every inventory slot
     * holding item 156 with a positive count loses one. Item 186 is added once for each slot
     * changed, so two such mobs in range take two from each of those slots. A slot that reaches 0
     * is emptied to id 0. runGameLoop calls this only when the selected slot holds 156.
     */
    private static void hitMobsNearby()
    {
        for(int k = 0; k <= 24; k++)
        {
            if(DragonGame.mobs[k].alive > 0 & DragonGame.mobs[k].type == 132)
            {
                if(Math.abs(MathUtil.fromFixed((Game.position.x - DragonGame.mobs[k].posX))) < 32 & Math.abs(MathUtil.fromFixed((Game.position.y - DragonGame.mobs[k].posY))) < 40)
                {
                    // Slots are numbered from 1 and stored at index i-1. The loop covers all 42
                    // inventory slots, not only the six that slot selection cycles through.
                    for(int i = 1; i <= 42; i++)
                    {
                        if(Game.slots[i-1].x == 156 & Game.slots[i-1].y > 0) {
                            Game.slots[i-1].y = Game.slots[i-1].y - 1;

                            if(Game.slots[i-1].y <= 0) Game.slots[i-1].x = 0;
                            Game.addItem(186, 1, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays a colour-cycling screen for 300 frames of about 20 ms each. Localized string 9 is
     * centred in the inverse colour, with black bands over the top and bottom fifths. Each of the
     * three colour components starts at 0..154 and moves by its own random step of 1..5. Going
     * past 255 resets a component to 155 and reverses its step; going below 0 resets it to 0 and
     * reverses the step again.
     */
    private static void cycleBackground()
    {
        try {
            int fgcolor = (random.nextInt()&2147483647) % 155;
            int y = (random.nextInt()&2147483647) % 5 + 1;

            int gcolor = (random.nextInt()&2147483647) % 155;
            int x = (random.nextInt()&2147483647) % 5 + 1;

            int bcolor = (random.nextInt()&2147483647) % 155;
            int z = (random.nextInt()&2147483647) % 5 + 1;

            for(int a = 1; a <= 300; a++)
            {
                MainCanvas.graphics.setColor(fgcolor, gcolor, bcolor);
                MainCanvas.graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());

                MainCanvas.graphics.setColor(255 - fgcolor, 255 - gcolor, 255 - bcolor);
                MainCanvas.graphics.drawString(GameMenus.getLocalizedString(9), ((MainCanvas.screen.getWidth() - MainCanvas.graphics.getFont().stringWidth(GameMenus.getLocalizedString(9))) /2), ((MainCanvas.screen.getHeight() / 2) - GameMenus.sh /2), 20);

                MainCanvas.graphics.setColor(0, 0, 0);
                MainCanvas.graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight() / 5);
                MainCanvas.graphics.fillRect(0,MainCanvas.screen.getHeight() - MainCanvas.screen.getHeight() / 5, MainCanvas.screen.getWidth(),MainCanvas.screen.getHeight() / 5);

                MainCanvas.instance.repaint();
                MainCanvas.instance.serviceRepaints();

                Thread.sleep(20);

                fgcolor = fgcolor + y;
                gcolor = gcolor + x;
                bcolor = bcolor + z;

                // Example: red at 253 with step 4 reaches 257, so it becomes 155 and its step
                // becomes -4. Values are clamped before the next draw, so setColor always receives
                // 0..255, for each value and for 255 minus it.
                if(fgcolor > 255)  {  fgcolor = 155; y = -y;}
                if(fgcolor < 0)  {  fgcolor = 0; y = -y;}
                if(gcolor > 255)  {  gcolor = 155; x = -x;}
                if(gcolor < 0)  {  gcolor = 0; x = -x;}
                if(bcolor > 255)  {  bcolor = 155; z = -z;}
                if(bcolor < 0)  {  bcolor = 0; z = -z;}
            }
        } catch (Throwable th) { throw rethrow(th); }
    }

    /**
     * Shows World.drawMap with a prompt at the bottom and the current level number. It then polls
     * every 100 ms until FIRE or the configured fire key is pressed. A pointer press counts as key
     * 53, KEY_NUM5, which ends the wait only if getGameAction maps it to FIRE or it equals
     * keyFireCode.
     */
    private static void waitForKey()
    {
        try {
            int keyCode = 0;

            graphics.setColor(0, 0, 0);
            // A black strip across the bottom, two pixels taller than the prompt, so the text is
            // readable over whatever is drawn underneath.
            graphics.fillRect(0,(MainCanvas.screen.getHeight() - GameMenus.sh) - 2,MainCanvas.screen.getWidth(),(GameMenus.sh) + 2);

            graphics.setColor(255, 255, 255);
            graphics.drawString(GameMenus.getLocalizedString(8), (5), (MainCanvas.screen.getHeight() - GameMenus.sh), 20);
            World.drawMap();

            graphics.setColor(220, 220, 220);
            // The level text is drawn twice, light grey first and then black one pixel up and
            // left. Both positions are relative to a 128-pixel-wide area centred on the screen.
            graphics.drawString("Level = "+World.levelIndex, ((MainCanvas.screen.getWidth()-128) /2) + 2, ((MainCanvas.screen.getHeight() / 2) + 68), 20);

            graphics.setColor(0, 0, 0);
            graphics.drawString("Level = "+World.levelIndex, ((MainCanvas.screen.getWidth()-128) /2) + 1, ((MainCanvas.screen.getHeight() / 2) + 67), 20);

            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();

            do {
                Thread.sleep(100);

                keyCode = MainCanvas.takeLastKey();
                GameMenus.pollPointer();

                if(GameMenus.isPointerPressed() != 0) keyCode = 53;

                GameMenus.resetPointer();

            } while(!(((keyCode != 0 ? MainCanvas.instance.getGameAction(keyCode) : 0) == 8) | (keyCode == GameMenus.keyFireCode)));
        } catch (Throwable th) { throw rethrow(th); }
    }

    /**
     * Loops /fon.mid without end when sounds are on and the file loaded. currentSound is not
     * changed, so it still names the last effect.
     */
    private static void playMenuMusic()
    {
        if(soundEnabled != 0 && (SoundPlayer.playFile("/fon.mid", "audio/midi") != 0))
        {
            SoundPlayer.setLoopCount(-1);
            SoundPlayer.start();
        }
    }

    private static void stopMusic()
    {
        SoundPlayer.stop();
    }

    /**
     * Draws one message. If chars fits the screen width, it is drawn once, centred both ways.
     * Otherwise chars itself is not drawn: the rows already held in StringSplitter are drawn
     * left-aligned at x = 8, as a block centred vertically but starting no higher than y = 40. The
     * caller must therefore split the same text first.
     */
    private static void drawCenteredLine(String chars) {

        if(graphics.getFont().stringWidth(chars) <= MainCanvas.screen.getWidth()) {
            graphics.drawString(chars, ((MainCanvas.screen.getWidth() - graphics.getFont().stringWidth(chars)) /2), ((MainCanvas.screen.getHeight() - GameMenus.sh) /2), 20);
            return;
        }

        int fontHeight = graphics.getFont().getHeight();
        // Example: 4 rows of a 16-pixel font on a 320-pixel screen start at (320 - 64) / 2 = 128.
        // Five such rows on a 100-pixel screen would start at 10, so they are moved down to 40.
        int startY = (MainCanvas.screen.getHeight() - (StringSplitter.count() * fontHeight)) / 2;

        if(startY < 40) startY = 40;

        for(int i = 0; i <= StringSplitter.count() - 1; i++)
        {
            graphics.drawString(StringSplitter.get(i), 8, startY + (i * fontHeight), 20);
        }
    }

    /**
     * Shows 77 story lines one at a time on a black screen with the title image and three footer
     * lines. Menu music is forced on, and the original sound setting is restored at the end. Each
     * line is wrapped to width minus 20, split on '|', faded in, held for 100 frames per row and
     * faded out. FIRE skips to the next line.
     */
    private static void showCredits() {
        try {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();

            Thread.sleep(4000);

            // The saved setting is put back after the loop, so the credits play music whatever the
            // player chose.
            int origSound = soundEnabled;
            soundEnabled = -1;

            playMenuMusic();

            // Two pixels less than the font height. It spaces the three footer lines up from the
            // bottom edge.
            int fontHeight = (graphics.getFont().getHeight() - 2);

            for(int lines = 1; lines <= 77; lines++)
            {
                String textLine = new String(NarrativeText.getStoryLine(lines));
                String wrapped = new String("");
                String current = new String("");

                // wrap the line at the screen width, separating rows with '|'
                for(int i = 0; i <= textLine.length() - 1; i++)
                {
                    int ch = StringUtil.charCodeAt(textLine, i);
                    String probe = new StringBuffer().append(current).append((char)ch).toString();

                    // A row is closed before the character that would push it past width - 20, so
                    // on a 240-pixel screen rows stay within 220 pixels. The appended '|' marks
                    // the break for StringSplitter.
                    if(graphics.getFont().stringWidth(probe) > MainCanvas.screen.getWidth() - 20)
                    {
                        String s4 = new StringBuffer().append(wrapped).append(current).toString();
                        s4 = new StringBuffer().append(s4).append('|').toString();
                        wrapped = new String(s4);
                        current = new String("");
                    }

                    String s5 = new StringBuffer().append(current).append((char)ch).toString();
                    current = new String(s5);
                }

                String joined = new StringBuffer().append(wrapped).append(current).toString();

                String s2 = new String(joined);
                StringSplitter.clear();
                StringSplitter.split(s2, "|");

                // brightness is a fixed-point factor from 0 to toFixed(1) that scales each colour
                // component of the text.
                int brightness = MathUtil.toFixed(0);
                int curTime;

                // Display time is 1000 per row and falls by 10 each frame, so one row lasts 100
                // frames and three rows last 300. When there are no rows, the else branch still
                // gives 1000.
                if(StringSplitter.count() > 0) {
                    curTime = 1000 + (StringSplitter.count() - 1) * 1000;
                } else {
                    curTime = 1000;
                }

                int x = 0;

                do
                {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());

                    // The title image is drawn, and then a black band from y = 32 down to 32
                    // pixels above the bottom hides any part of it below y = 32.
                    graphics.drawImage(GameMenus.titleImage, ((MainCanvas.screen.getWidth()-128) /2), 6, 20);

                    graphics.setColor(0,0,0);
                    graphics.fillRect(0, 32, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight() - 64);

                    // lines & 1 is 1 for odd lines, so odd lines use 200,255,200 and even lines
                    // use 200,200,255, each scaled by brightness.
                    if(-(lines & 1) != 0) {
                        graphics.setColor(MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.toFixed(200),brightness))
                            ,MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.toFixed(255),brightness)),
                            MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.toFixed(200),brightness)));

                    } else {
                        graphics.setColor(
                            MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.toFixed(200),brightness)),
                            MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.toFixed(200),brightness)),
                            MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.toFixed(255),brightness)));
                    }

                    // A line that fits is passed whole and drawn centred. A longer line passes the
                    // wrapped text, and drawCenteredLine then draws the rows split just above.
                    if(graphics.getFont().stringWidth(textLine) <=  MainCanvas.screen.getWidth()) {
                        drawCenteredLine(textLine);
                    } else {
                        drawCenteredLine(s2);
                    }

                    graphics.setColor(0, 0, 0);
                    // Clears the footer area before the three fixed footer lines are drawn, one
                    // font row apart.
                    graphics.fillRect(0, (MainCanvas.screen.getHeight() - (fontHeight*3)), MainCanvas.screen.getWidth(), (fontHeight * 3) - 5);

                    graphics.setColor(230, 230, 230);
                    graphics.drawString("Maker42:", 6, (MainCanvas.screen.getHeight() - (fontHeight*3)) - 4, 20);

                    graphics.setColor(150, 150, 150);
                    graphics.drawString("Examplesoft 2008-2013", 14, (MainCanvas.screen.getHeight() - (fontHeight << 1)) - 4, 20);
                    graphics.drawString("Sampleworks 2014", 14, (MainCanvas.screen.getHeight() - fontHeight) - 4, 20);

                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();

                    Thread.sleep(7);

                    // fade in during the first frames, fade out near the end
                    if(x <= 10)
                    {
                        // Fade-in runs for the first 11 frames, x from 0 to 10, adding one step
                        // per frame and holding at toFixed(1) once that is reached. Fade-out
                        // starts when 100 or less remains, which is roughly the last ten frames.
                        if(brightness < MathUtil.toFixed(1))
                        {
                            brightness = brightness + MathUtil.fromDecimal(0, 10000);
                        } else {
                            brightness = MathUtil.toFixed(1);
                        }
                    }

                    if(curTime <= 100)
                    {
                        if(brightness > MathUtil.toFixed(0))
                        {
                            brightness = brightness - MathUtil.fromDecimal(0, 10000);
                        } else {
                            brightness = MathUtil.toFixed(0);
                        }
                    }

                    // FIRE sets the remaining time to 0, so after the -10 below it is -10. The
                    // loop then ends after this frame and the next line begins.
                    int keyPressed = MainCanvas.takeLastKey();
                    if((keyPressed != 0 ? MainCanvas.instance.getGameAction(keyPressed) : 0) == 8) curTime = 0;

                    curTime = curTime - 10;
                    x = x + 1;
                } while (curTime > 0);
            }

            // The music is stopped before the sound setting is put back.
            SoundPlayer.stop();

            soundEnabled = origSound;
        } catch (Throwable th) { throw rethrow(th); }
    }

    /**
     * Runs after a tile 199 is placed at (x, y). It looks for another 199 exactly four columns
     * away on the same row, with the three cells between them empty (0). The right side is tried
     * first; on a match those three cells become 197 and the left side is not checked. Only 10 < x
     * < 118 is handled, which keeps x - 4 and x + 4 between 7 and 121. Tile 197 is one of the ids
     * that sends a player standing on it through LevelStorage.enterPortal.
     */
    private static void markWall(int x, int y) {
        if(x > 10 & x < 118)
        {
            boolean match = true;

            // Coordinates are 1-based, hence the -1 on every index. Example: placing 199 at x =
            // 20, with 199 at x = 24 and cells 21..23 empty, turns 21, 22 and 23 into 197.
            if(World.tiles[(x+4)-1][y-1] != 199) match = false;

            for(int i = x+1; i <= (x+4) - 1; i++)
            {
                if(World.tiles[i-1][y-1] != 0) match = false;
            }

            if(match) {
                for(int i = x+1; i <= (x+4) - 1; i++)
                {
                    World.tiles[i-1][y-1] = 197;
                }

                return;
            }

            match = true;
            if(World.tiles[(x-4)-1][y-1] != 199) match = false;

            for(int i = x-1; i >= (x-4) + 1; i--)
            {
                if(World.tiles[i-1][y-1] != 0) match = false;
            }

            if(match)  {
                for(int i = x-1; i >= (x-4) + 1; i--)
                {
                    World.tiles[i-1][y-1] = 197;
                }
            }
        }
    }

    /**
     * Runs play until MapControl.exitState becomes -1. Each frame draws the sky, background, mobs,
     * world, player and HUD into screen, updates the world and the player, and shows the frame.
     * Input is then handled in two passes: held keys from heldKey for walking, climbing, aiming
     * and digging, then one press from takeLastKey for slot changes, placing, using items and
     * menus. Death, the camera, three countdown timers, the day clock and moves to neighbouring
     * levels are handled at the end of the frame.
     */
    private static void runGameLoop()
    {
        try {
            // fixed-point pi
            int pi = MathUtil.fromDecimal(3, 14149);
            GameMenus.resetGameScreen();

            // Three fixed-point countdowns, each lowered every frame by fromDecimal(0, 10000)
            // times World.speedFactor. tickTimer resets to 3 and drives mob AI, damage and
            // regeneration. itemTimer resets to fromDecimal(0, 30000) and drives breaking, pickups
            // and particles. hungerTimer resets to 8 and drives the frame tick and the hunger
            // effect.
            int tickTimer = MathUtil.toFixed(5);
            int itemTimer = MathUtil.toFixed(2);
            int hungerTimer = MathUtil.toFixed(5);

            // exitState must be 0 on entry, or the loop below would end after its first frame.
            MapControl.exitState = 0;

            // In mode 1 the target is the cell beside the player in its facing direction. In mode
            // 2 a free cursor (px, py) is moved with the direction keys.
            GameMenus.mode = 1;

            MapControl.modeKeyHold = 0;
            GameMenus.inGame = 1;
            GameMenus.aimAngle = 0;

            // The pause command is shown during play. A triggered command is later taken from
            // DisplayBridge.activeCommand and compared with it.
            Command commandProxy = GameMenus.pauseCommand;
            DisplayBridge.displayable.addCommand(commandProxy);

            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();

            // detailLevel starts at 1 and is raised or lowered each frame from the measured fps.
            GameMenus.detailLevel = 1;

            Game.updateSelectedIcon();

            int r = 1;
            int g = 1;
            int b = 1;

            // Resynchronised here because the menus set dayTime before calling this method.
            World.dayTimeFixed = MathUtil.toFixed(World.dayTime);
            System.out.println("STARTMAIN");

            do
            {
                // A player x of exactly 0 is moved to pixel 1024 before anything else happens in
                // the frame.
                if(Game.position.x == MathUtil.toFixed(0)) Game.position.x = MathUtil.toFixed(1024);

                // Sky gradient colour from the clock t. Below 0 it is 1,1,1. From 0 to 255 it is
                // 1, t/2, t, so t = 100 gives 1,50,100. Above 255 it is 0,128,255. Below -4245 it
                // is 0, (|t|-4245)/2, |t|-4245, which reaches 0,127,255 at -4500.
                if(World.dayTime < 0)  {r = 1;g = 1;b = 1; }
                if(World.dayTime >= 0 & World.dayTime <= 255) {r = 1;g = World.dayTime / 2;b = World.dayTime; }
                if(World.dayTime > 255)  {r = 0;g = 128;b = 255; }
                if(World.dayTime < -4245)  {r = 0;g = ((Math.abs(World.dayTime) - 4245)/2);b = Math.abs(World.dayTime) - 4245; }

                // Base fill for every zone. Dimensions 66 and 33 then paint their own gradients,
                // and zone 0 paints the clock gradient over whatever came before.
                graphics.setColor(1, 50, 100);
                graphics.fillRect(0, 0, MainCanvas.screen.getWidth(),  MainCanvas.screen.getHeight());

                if(World.dimension == 66)  GameMenus.drawGradient(0,0,0,150,0,0);

                if(World.dimension == 33)  {
                    GameMenus.drawGradient(0,0,0,40,40,40);
                }

                if(World.zone == 0)
                {
                    GameMenus.drawGradient(r,g,b,r/2,g/2,b/2);

                    // Clouds are drawn only while the clock is below 200 and cloudsEnabled is
                    // nonzero.
                    if((World.dayTime < 200) & (World.cloudsEnabled != 0))
                    {
                        GameMenus.drawClouds();
                    }

                    // the sky body follows a sine arc across the screen
                    if(World.dayTime < 0)
                    {
                        // Negative clock: x runs from -60 at 0 to width - 10 at -4500. With width
                        // 240 and t = -2250, 290 * 2250 / 4500 = 145, so x = 85. The product is
                        // taken before the division and stays far inside int range.
                        GameMenus.orbX = World.roundFixed(
                            MathUtil.toFixed(
                                (MainCanvas.screen.getWidth()+50) * Math.abs(World.dayTime) / 4500)) - 60;

                        int baseY = (MainCanvas.screen.getHeight() / 4) + 20;
                        int arcHeight = MainCanvas.screen.getHeight() / 4;
                        // The sine of |t| * pi / 4500 is 0 at both ends of the range and 1 at |t|
                        // = 2250. So y goes from height/4 + 20 at the ends to a peak of 20 at
                        // mid-arc.
                        int arc = MathUtil.sin(
                            MathUtil.fixedDiv(
                                MathUtil.fixedMul(MathUtil.toFixed(Math.abs(World.dayTime)), pi),
                                MathUtil.toFixed(4500)));
                        int lift = MathUtil.fixedMul(MathUtil.toFixed(arcHeight), arc);
                        GameMenus.orbY = World.roundFixed(MathUtil.toFixed(baseY) - lift);

                        graphics.drawImage(GameMenus.skyImage2, GameMenus.orbX, GameMenus.orbY, 20);

                    } else {

                        // Positive clock: x = (width + 60) * (4500 - t) / 4500 - 60, so t = 4500
                        // puts the image at -60 and t = 0 at the right edge. Width 240 with t =
                        // 4400 gives 300 * 100 / 4500 = 6, so x = -54. The arc uses 4500 - t in
                        // the same way.
                        GameMenus.orbX = World.roundFixed(
                            MathUtil.toFixed(
                                ((MainCanvas.screen.getWidth()+60)*(4500-World.dayTime)) / 4500)) -60;

                        int baseY = (MainCanvas.screen.getHeight() / 4) + 20;
                        int arcHeight = MainCanvas.screen.getHeight() / 4;
                        int arc = MathUtil.sin(
                            MathUtil.fixedDiv(
                                MathUtil.fixedMul(MathUtil.toFixed(4500-World.dayTime), pi),
                                MathUtil.toFixed(4500)));
                        int lift = MathUtil.fixedMul(MathUtil.toFixed(arcHeight), arc);
                        GameMenus.orbY = World.roundFixed(MathUtil.toFixed(baseY) - lift);

                        graphics.drawImage(GameMenus.skyImage1, GameMenus.orbX, GameMenus.orbY, 20);
                    }
                }

                // The extra sky layer is drawn only for a positive clock in zone 0.
                if((World.dayTime > 0) & (World.zone == 0))
                {
                    GameMenus.drawSkyLayer();
                }

                // Rain needs both raining and rainEnabled set. Lightning then has a 9 in 1000
                // chance per frame (values 991..999) in dimensions 0, 1 and 3, and rain is drawn
                // only in zone 0.
                if((World.raining & World.rainEnabled) != 0)
                {
                    if((random.nextInt()&2147483647) % 1000 > 990
                            && ((World.dimension == 0) | (World.dimension == 1) | (World.dimension == 3)))
                    {
                        GameMenus.drawLightning();
                    }

                    if(World.zone == 0) World.drawRain(World.cameraX, World.cameraY);
                }

                // Rain starts with a 9 in 20000 chance per frame and stops with a 5 in 10000
                // chance. A shower therefore lasts about 2000 frames on average.
                if((random.nextInt()&2147483647)%20000 > 19990)
                {
                    World.raining = -1;
                }

                if(World.raining != 0 && (random.nextInt()&2147483647)%10000 < 5)
                {
                    World.raining = 0;
                }

                World.drawBackgroundLayer(World.cameraX, World.cameraY);

                // The crack overlay needs break progress, a target row above 0 and a non-empty
                // tile. The && keeps the tiles lookup from running while py holds the -1000
                // no-target value.
                if(((GameMenus.breakProgress > MathUtil.toFixed(0)) & (GameMenus.py > 0))
                        && World.tiles[GameMenus.px-1][GameMenus.py-1] > 0)
                {
                    World.drawBreakProgress(
                        MathUtil.fromFixed(GameMenus.breakProgress),
                        GameMenus.px,
                        GameMenus.py,
                        World.cameraX,
                        World.cameraY
                    );
                }

                // Draw order sets the layering: back mobs, world objects and mobs first, then the
                // player, with tiles, lighting, signs and effects drawn over it.
                DragonGame.drawBackMobs(World.cameraX, World.cameraY);
                World.drawWorldObjects(World.cameraX, World.cameraY);
                DragonGame.drawMobs(World.cameraX, World.cameraY);

                // ~dragonDefeated != 0 holds unless dragonDefeated is -1. The red part of the bar
                // is 78 * health / 100 pixels wide, so 50 health fills 39 of the 78 inner pixels.
                if(((World.zone == 2) & (~DragonGame.dragonDefeated != 0)) && DragonGame.dragon.health > 0)
                {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(((MainCanvas.screen.getWidth() - 80) /2), 40, 80, 12);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(((MainCanvas.screen.getWidth() - 80) /2) + 1, 41, 78, 10);

                    graphics.setColor(255, 0, 0);
                    graphics.fillRect(((MainCanvas.screen.getWidth() - 80) /2) + 1, 41, (78 * DragonGame.dragon.health) / 100, 10);

                    graphics.setColor(200, 200, 200);
                    graphics.drawString("Dragon", ((MainCanvas.screen.getWidth() - 80) /2), 52, 20);
                }

                if((World.zone == 2) & (~DragonGame.dragonDefeated != 0))
                {
                    MathUtil.fromFixed(MathUtil.toFixed(DragonGame.dragon.health));
                    DragonGame.drawDragon(World.cameraX, World.cameraY);

                    // Once the dragon is dead and its death timer passes toFixed(7), the defeat is
                    // recorded, switchLevel(0, 0) runs, the player is put on the ground and the
                    // credits play. With dragonDefeated at -1, tiles 197 and 198 no longer trigger
                    // enterPortal later in the loop.
                    if((DragonGame.dragon.health <= 0) & (DragonGame.dragonDeathTimer > MathUtil.toFixed(7)))
                    {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());

                        MainCanvas.instance.repaint();
                        MainCanvas.instance.serviceRepaints();

                        DragonGame.dragonDefeated = -1;

                        LevelStorage.switchLevel(0,0);

                        Game.position.y = MathUtil.toFixed(World.groundY(MathUtil.fromFixed(Game.position.x), 128));
                        showCredits();
                    }
                }

                // The player is drawn before the tile layer and the lighting, so both are painted
                // over the sprite.
                Game.drawPlayer(World.cameraX, World.cameraY, MathUtil.fromFixed(GameMenus.breakProgress));
                World.drawTiles(World.cameraX, World.cameraY);
                World.drawLighting(World.cameraX, World.cameraY);
                World.drawSigns();

                World.drawEffects(
                    MathUtil.fromFixed(Game.position.x) + World.cameraX,
                    MathUtil.fromFixed(Game.position.y) + World.cameraY
                );

                // qualityMedium is 0 only for the "00" quality option, and that setting covers the
                // top 32 rows with black.
                if(World.qualityMedium != -1)
                {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), 32);
                }

                // screenshotRequested is -1 only on the frame that ends in saveScreenshot, so the
                // HUD is left out of the image. The same test guards the other overlays below.
                if(screenshotRequested != -1) Game.drawHud();

                World.updateTiles();

                // Light is added at the tile above the player's tile before applyLighting runs, so
                // it is part of this frame's lighting.
                World.addLight(World.playerTileX, World.playerTileY-1, 4);
                World.applyLighting();

                // With item 146 selected and in stock, a short aim line is drawn 20 pixels above
                // the player, running from facing*24 to facing*16 pixels out. Its two ends are
                // shifted down by aimAngle*4 and aimAngle*2, so aimAngle 3 gives +12 and +6. Item
                // 146 is also the item that shoots arrows later in the frame.
                if(screenshotRequested != -1 && ((Game.slots[Game.selectedSlot - 1].x == 146) & (Game.slots[Game.selectedSlot - 1].y > 0)))
                {
                    graphics.setColor(255,255,255);
                    graphics.drawLine(
                        MathUtil.fromFixed(Game.position.x + MathUtil.toFixed(World.cameraX) + MathUtil.toFixed(Game.facing * 24)),
                        MathUtil.fromFixed(Game.position.y + MathUtil.toFixed(World.cameraY) - MathUtil.toFixed(20) + MathUtil.toFixed(GameMenus.aimAngle << 2)),
                        MathUtil.fromFixed(Game.position.x + MathUtil.toFixed(World.cameraX) + MathUtil.toFixed(Game.facing << 4)),
                        MathUtil.fromFixed(Game.position.y + MathUtil.toFixed(World.cameraY) - MathUtil.toFixed(20) + MathUtil.toFixed(GameMenus.aimAngle << 1))
                    );
                }

                if(screenshotRequested != -1)
                {
                    // updateFps runs only on frames drawn with overlays, so screenshot frames are
                    // not counted.
                    World.updateFps();
                    // Armour frames sit at the right edge at y 0, 13, 28 and 42. Each is covered
                    // by the image of the item in that equipment slot when its id is above 0.
                    graphics.drawImage(World.headFrame, MainCanvas.screen.getWidth() - 16,0 , 20);
                    graphics.drawImage(World.chestFrame, MainCanvas.screen.getWidth() - 16,13 , 20);
                    graphics.drawImage(World.legsFrame, MainCanvas.screen.getWidth() - 16,28 , 20);
                    graphics.drawImage(World.feetFrame, MainCanvas.screen.getWidth() - 16,42 , 20);

                    if(Game.headSlot.x > 0)
                    {
                        graphics.drawImage(World.itemImages[Game.headSlot.x], MainCanvas.screen.getWidth() - 16,0 , 20);
                    }

                    if(Game.chestSlot.x > 0)
                    {
                        graphics.drawImage(World.itemImages[Game.chestSlot.x], MainCanvas.screen.getWidth() - 16,13 , 20);
                    }

                    if(Game.legsSlot.x > 0)
                    {
                        graphics.drawImage(World.itemImages[Game.legsSlot.x], MainCanvas.screen.getWidth() - 16,28 , 20);
                    }

                    if(Game.feetSlot.x > 0)
                    {
                        graphics.drawImage(World.itemImages[Game.feetSlot.x], MainCanvas.screen.getWidth() - 16,42 , 20);
                    }

                    // Adaptive detail: fps above 20 raises the level by one each frame, fps below
                    // 20 lowers it but not below 0, and exactly 20 leaves it unchanged.
                    if(World.fps > 20) GameMenus.detailLevel++;
                    if(World.fps < 20 && GameMenus.detailLevel > 0) GameMenus.detailLevel--;
                }

                if(GameMenus.mode == 2 && screenshotRequested != -1)
                {
                    // The cursor is red on the player's own cell or the cell above it, or wherever
                    // collision is not -1, and green otherwise.
                    if(((GameMenus.px == World.playerTileX) & ((GameMenus.py == World.playerTileY) | (GameMenus.py == World.playerTileY-1))) | (World.collision[GameMenus.px-1][GameMenus.py-1] != -1))
                    {
                        graphics.setColor(255, 0, 0);
                    } else {
                        graphics.setColor(0, 250, 0);
                    }

                    // Cells are 16 pixels, so px = 10 with cameraX = -40 puts the cursor at 9*16 -
                    // 40 = 104. The bracket draws full side edges and 4-pixel ticks along the top
                    // and bottom.
                    GameMenus.cursorX = ((GameMenus.px - 1)<<4) + World.cameraX;
                    GameMenus.cursorY = ((GameMenus.py - 1)<<4) + World.cameraY;

                    graphics.drawLine(GameMenus.cursorX, GameMenus.cursorY, GameMenus.cursorX, GameMenus.cursorY + 15);
                    graphics.drawLine(GameMenus.cursorX + 15, GameMenus.cursorY, GameMenus.cursorX + 15, GameMenus.cursorY + 15);

                    graphics.drawLine(GameMenus.cursorX, GameMenus.cursorY, GameMenus.cursorX + 4, GameMenus.cursorY);
                    graphics.drawLine(GameMenus.cursorX, GameMenus.cursorY + 15, GameMenus.cursorX + 4, GameMenus.cursorY + 15);
                    graphics.drawLine(GameMenus.cursorX + 15, GameMenus.cursorY, GameMenus.cursorX + 11, GameMenus.cursorY);
                    graphics.drawLine(GameMenus.cursorX + 15, GameMenus.cursorY + 15, GameMenus.cursorX + 11, GameMenus.cursorY + 15);
                }

                if(World.zone != 2)
                {
                    // updateEndZone runs in every zone except 2.
                    World.updateEndZone();
                }

                // Movement, mobs, particles and the world are updated after drawing, so each frame
                // shows the state from before its own update.
                Game.updateMovement(World.creativeMode);

                DragonGame.updateMobs();

                DragonGame.updateParticles();
                World.updateWorld();

                // Standing in tile 13 adds effect 1 with 100; standing in tile 4 adds effect 1
                // with -1.
                if(World.tiles[World.playerTileX-1][World.playerTileY-1] == 13)
                {
                    World.addEffect(1, 100);
                }

                if(World.tiles[World.playerTileX-1][World.playerTileY-1] == 4)
                {
                    World.addEffect(1, -1);
                }

                // Standing in tile 197 or 198 while the dragon is undefeated enters the portal,
                // then places the player at World.groundY for its column with 128.
                if(((World.tiles[World.playerTileX-1][World.playerTileY-1] == 197) | (World.tiles[World.playerTileX-1][World.playerTileY-1] == 198))
                        && DragonGame.dragonDefeated != -1)
                {
                    LevelStorage.enterPortal();
                    Game.position.y = MathUtil.toFixed(World.groundY(MathUtil.fromFixed(Game.position.x), 128));
                }

                // Hunger is kept at 0 or above. Creative mode keeps health full, and in cursor
                // mode it also cancels vertical velocity.
                if(Game.hunger < 0) Game.hunger = 0;

                if(World.creativeMode == 1) Game.health = MathUtil.toFixed(10);

                if((GameMenus.mode == 2) & (World.creativeMode == 1))
                {
                    Game.velocity.y = MathUtil.toFixed(0);
                }

                World.updateFallingTiles();

                // portalTimer counts consecutive frames on tile 153 or 154, and stepping off
                // resets it. At 101 frames the player switches level: from any zone except 1 it
                // calls switchLevel(0, 1) and saves levelIndex in returnLevel, and from zone 1 it
                // calls switchLevel(0, 0).
                if((World.tiles[World.playerTileX-1][World.playerTileY-1] == 153) | (World.tiles[World.playerTileX-1][World.playerTileY-1] == 154))
                {
                    GameMenus.portalTimer++;
                } else {
                    GameMenus.portalTimer = 0;
                }

                if(GameMenus.portalTimer > 100)
                {
                    if(World.zone != 1)
                    {
                        World.returnLevel = World.levelIndex;
                        LevelStorage.switchLevel(0,1);

                        GameMenus.portalTimer = 0;
                    } else {
                        LevelStorage.switchLevel(0,0);
                        World.returnLevel = 0;

                        GameMenus.portalTimer = 0;
                    }
                }

                // Health is capped at toFixed(10), the same value it is reset to on respawn.
                if(Game.health > MathUtil.toFixed(10)) Game.health = MathUtil.toFixed(10);

                // Runs when itemTimer has run out, in this order: breaking update, item pickup,
                // clearing tile markers, active items, then particles.
                if(itemTimer <= MathUtil.toFixed(0))
                {
                    Game.updateBreaking(MathUtil.fromFixed(GameMenus.breakProgress));

                    Game.pickUpNearbyItem();

                    World.clearTileMarkers();

                    DragonGame.spawnActiveItems();
                    World.bobParticles();

                    itemTimer = MathUtil.fromDecimal(0, 30000);
                }

                if(tickTimer <= MathUtil.toFixed(0))
                {
                    DragonGame.updateMobAi(World.creativeMode);

                    // A spawn queued in World is handled on the tick timer, at its tile position
                    // times 16, and then cleared.
                    if(World.pendingSpawn != 0) {
                        System.out.println("Обработка спавна..");
                        DragonGame.spawnMob(World.pendingSpawnId, World.pendingSpawnX<<4, World.pendingSpawnY<<4);
                        World.pendingSpawn = 0;
                        System.out.println("обработка закончена");
                    }

                    // Outside creative mode, tile 23 under the player costs 2 health per tick. It
                    // also throws the player up with velocity -4 and a 2-pixel lift.
                    if(World.creativeMode == 0 && World.tiles[World.playerTileX-1][World.playerTileY+1-1] == 23)
                    {
                        Game.health = Game.health - MathUtil.toFixed(2);
                        Game.velocity.y = MathUtil.toFixed(-4);

                        Game.position.y = Game.position.y - MathUtil.toFixed(2);
                    }

                    Game.tickHealthRegen();
                    World.clearChestSlots();

                    DragonGame.randomizeMobDirection();

                    World.mergeMobs();

                    // Per tick, having no hunger left costs 1 health and an active effect 0 costs
                    // 2.
                    if(Game.hunger <= 0)
                    {
                        Game.health = Game.health - MathUtil.toFixed(1);
                    }

                    if(World.effectLevels[0] > MathUtil.toFixed(0)) Game.health = Game.health - MathUtil.toFixed(2);

                    // Breath: while the tile above the player's tile is 4, each tick uses one of 8
                    // breaths. Once they are gone each tick costs 1 health, so damage starts on
                    // the ninth tick. Any other tile refills breath to 8.
                    if(World.tiles[World.playerTileX-1][World.playerTileY-1-1] == 4)
                    {
                        if(Game.breath <= 0)
                        {
                            Game.health = Game.health - MathUtil.toFixed(1);
                        } else {
                            Game.breath--;
                        }
                    } else {
                        Game.breath = 8;
                    }

                    tickTimer = MathUtil.toFixed(3);
                }

                if(hungerTimer <= MathUtil.toFixed(0))
                {
                    DragonGame.advanceFrameTick();

                    if(World.effectLevels[2] > MathUtil.toFixed(0)) Game.hunger--;
                    hungerTimer = MathUtil.toFixed(8);
                }

                // Held-key pass: keyCode starts as the raw held key. '2' (50) or keyUpCode lowers
                // aimAngle, and '8' (56) or keyDownCode raises it, one step per frame within
                // -3..3.
                keyCode = heldKey;

                if(((keyCode == 50) | (keyCode == GameMenus.keyUpCode)) && (GameMenus.aimAngle > -3))
                {
                    GameMenus.aimAngle--;
                }

                if(((keyCode == 56) | (keyCode == GameMenus.keyDownCode)) && (GameMenus.aimAngle < 3))
                {
                    GameMenus.aimAngle++;
                }

                if(World.creativeMode == 1 && screenshotRequested != -1)
                {
                    // Creative overlay: a border in the configured colour, plus the id of the tile
                    // under px, py in the bottom-right corner when a target row is set.
                    graphics.setColor(World.borderRed, World.borderGreen, World.borderBlue);
                    graphics.drawRect(0, 0, MainCanvas.screen.getWidth()-1, MainCanvas.screen.getHeight()-1);

                    graphics.setColor(180, 180, 180);
                    if(GameMenus.py > 0) graphics.drawString("ID: "+World.tiles[GameMenus.px-1][GameMenus.py-1], MainCanvas.screen.getWidth() - graphics.getFont().stringWidth("ID: "+World.tiles[GameMenus.px-1][GameMenus.py-1]) - 4, MainCanvas.screen.getHeight() - GameMenus.sh, 20);
                }

                // holding the mode key opens the quick menu
                if((keyCode == 48) | (keyCode == GameMenus.keyModeCode))
                {
                    // Counts frames with '0' (48) or keyModeCode held; after more than 50 frames
                    // the quick menu opens. A short press of the same key toggles the mode later
                    // in the frame.
                    MapControl.modeKeyHold++;
                } else {
                    MapControl.modeKeyHold = 0;
                }

                if(MapControl.modeKeyHold > 50)
                {
                    MapControl.openQuickMenu();
                }

                // The finished frame is shown here, before input is processed, so changes made by
                // the input code below appear on the next frame.
                MainCanvas.instance.repaint();
                MainCanvas.instance.serviceRepaints();

                // The pending command is taken and cleared, so each command is handled once. It is
                // kept in lastCommand for the pause test near the end of the frame.
                Command keyInputLoop = DisplayBridge.activeCommand;
                DisplayBridge.activeCommand = null;
                GameMenus.lastCommand = keyInputLoop;

                // rawKey keeps the raw code for comparison with the configurable key codes.
                // keyCode becomes the game action: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8. Each
                // movement test below accepts either form.
                GameMenus.rawKey = keyCode;
                int rawKey = keyCode;
                keyCode = rawKey != 0 ? MainCanvas.instance.getGameAction(rawKey) : 0;

                // The looping "step" sound plays while LEFT or RIGHT is held as a game action in
                // mode 1, and stops once neither is held. Keys matched only through keyLeftCode or
                // keyRightCode do not start it.
                if(GameMenus.mode == 1)
                {
                    if((keyCode == 2) | (keyCode == 5)) {
                        playSound("step");
                    } else if(currentSound.compareTo("step") == 0) {
                        stopSound();
                    }
                }

                // Horizontal speed is cleared when vertical speed is under 2 pixels, unless the
                // player is in a boat or riding. ~(inBoat | riding) != 0 holds unless inBoat |
                // riding is -1.
                if((Math.abs(MathUtil.fromFixed(Game.velocity.y)) < 2) & (~(World.inBoat | World.riding) != 0))
                {
                    Game.velocity.x = MathUtil.toFixed(0);
                }

                if(GameMenus.mode == 1)
                {
                    // A jump needs UP while the player's pixel y equals Game.groundPoint.y and the
                    // player is neither in a boat nor riding. It sets velocity -6 and lifts the
                    // player by speedFactor.
                    if((((keyCode == 1) | (GameMenus.rawKey == GameMenus.keyUpCode)) & (MathUtil.fromFixed(Game.position.y) == Game.groundPoint.y))
                            && ~(World.inBoat | World.riding) != 0)
                    {
                        Game.velocity.y = MathUtil.toFixed(-6);
                        Game.position.y = Game.position.y - MathUtil.fixedMul(MathUtil.toFixed(1), World.speedFactor);
                    }

                    // Moving left is allowed while x > 16 pixels. Speed is -2, or -3 in a boat, -4
                    // in creative, and 0 when riding, because the mount's position is copied
                    // instead.
                    if(((keyCode == 2) | (GameMenus.rawKey == GameMenus.keyLeftCode)) & (Game.position.x > MathUtil.toFixed(16)))
                    {
                        Game.velocity.x = MathUtil.toFixed(-2);
                        if(World.inBoat != 0 && Game.velocity.x > MathUtil.toFixed(-4))
                        {
                            Game.velocity.x = Game.velocity.x - MathUtil.toFixed(1);
                        }

                        if(World.creativeMode == 1)
                        {
                            Game.velocity.x = MathUtil.toFixed(-4);
                        }

                        if(World.riding != 0) Game.velocity.x = MathUtil.toFixed(0);
                    }

                    // Moving right mirrors moving left, up to x < 2027 pixels: speed 2, 3 in a
                    // boat, 4 in creative, 0 when riding.
                    if(((keyCode == 5) | (GameMenus.rawKey == GameMenus.keyRightCode)) & (Game.position.x < MathUtil.toFixed(2027)))
                    {
                        Game.velocity.x = MathUtil.toFixed(2);
                        if(World.inBoat != 0 && Game.velocity.x < MathUtil.toFixed(4))
                        {
                            Game.velocity.x = Game.velocity.x + MathUtil.toFixed(1);
                        }

                        if(World.creativeMode == 1)
                        {
                            Game.velocity.x = MathUtil.toFixed(4);
                        }

                        if(World.riding != 0) Game.velocity.x = MathUtil.toFixed(0);
                    }

                    // With no horizontal key held, horizontal speed is zeroed unless inBoat is -1;
                    // in a boat the current speed is kept.
                    if((keyCode != 2) & (keyCode != 5) & (GameMenus.rawKey != GameMenus.keyLeftCode) & (GameMenus.rawKey != GameMenus.keyRightCode) & (~World.inBoat != 0))
                    {
                        Game.velocity.x = MathUtil.toFixed(0);
                    }

                    GameMenus.currentTile = World.tiles[World.playerTileX-1][World.playerTileY-1];

                    // climbing and swimming
                    if((World.creativeMode == 1) | (GameMenus.currentTile == 5) | (GameMenus.currentTile == 4) | (GameMenus.currentTile == 84))
                    {
                        // In creative mode, or when standing in tile 5, 4 or 84, break time
                        // becomes 5 and the keys set vertical speed directly. UP gives -2 in tile
                        // 4 and -4 elsewhere, DOWN gives 4, and with neither pressed speed is 0,
                        // except in tile 4, where the current speed is kept.
                        GameMenus.breakTime = 5;
                        if((keyCode == 1) | (GameMenus.rawKey == GameMenus.keyUpCode))
                        {
                            if(GameMenus.currentTile == 4)
                            {
                                Game.velocity.y = MathUtil.toFixed(-2);
                            } else {
                                Game.velocity.y = MathUtil.toFixed(-4);
                            }
                        }

                        if((keyCode == 6) | (GameMenus.rawKey == GameMenus.keyDownCode))
                        {
                            Game.velocity.y = MathUtil.toFixed(4);
                        }

                        if((keyCode != 1) & (keyCode != 6) & (GameMenus.rawKey != GameMenus.keyUpCode) & (GameMenus.rawKey != GameMenus.keyDownCode) & (GameMenus.currentTile != 4))
                        {
                            Game.velocity.y = MathUtil.toFixed(0);
                        }
                    }
                }

                // Read again because cursor mode skips the block above.
                GameMenus.currentTile = World.tiles[World.playerTileX-1][World.playerTileY-1];

                // In a boat, no upward speed is kept. In tile 4 the player rises by 2*speedFactor
                // with speed -1. Resting on top of tile 4 stops vertical motion. Above another
                // liquid, horizontal speed stops. Above any other tile in creative, the player is
                // pushed down at 4. ~isLiquidTileAt(...) != 0 holds unless it returns -1.
                if(World.inBoat != 0)
                {
                    if(Game.velocity.y < MathUtil.toFixed(0)) Game.velocity.y = MathUtil.toFixed(0);

                    if(GameMenus.currentTile == 4)
                    {
                        Game.position.y = Game.position.y - MathUtil.fixedMul(MathUtil.toFixed(2), World.speedFactor);
                        Game.velocity.y = MathUtil.toFixed(-1);
                    }

                    if((GameMenus.currentTile != 4) & (World.tiles[World.playerTileX-1][World.playerTileY+1-1] == 4))
                    {
                        Game.velocity.y = MathUtil.toFixed(0);
                    }

                    if((GameMenus.currentTile != 4) & (World.tiles[World.playerTileX-1][World.playerTileY+1-1] != 4) & (World.isLiquidTileAt(World.playerTileX, World.playerTileY+1) != 0))
                    {
                        Game.velocity.x = MathUtil.toFixed(0);
                    }

                    if((GameMenus.currentTile != 4) & (World.tiles[World.playerTileX-1][World.playerTileY+1-1] != 4) & (~World.isLiquidTileAt(World.playerTileX, World.playerTileY+1) != 0) & (World.creativeMode > 0))
                    {
                        Game.velocity.y = MathUtil.toFixed(4);
                    }
                }

                // While the mount is alive, its position is copied to the player, the player's
                // speed is zeroed and riddenDirection takes the mount's state. When the mount has
                // died, it is set to mode 1 and all riding fields are cleared, which also skips
                // steering.
                if(World.riding != 0)
                {
                    if(DragonGame.mobs[World.riddenMob].alive > 0)
                    {
                        Game.position.x = DragonGame.mobs[World.riddenMob].posX;
                        Game.position.y = DragonGame.mobs[World.riddenMob].posY;

                        Game.velocity.x = MathUtil.toFixed(0);
                        Game.velocity.y = MathUtil.toFixed(0);

                        World.riddenDirection = DragonGame.mobs[World.riddenMob].state;
                    } else  {
                        DragonGame.mobs[World.riddenMob].mode = 1;

                        World.riddenMob = 0;
                        World.riding = 0;
                        World.riddenDirection = 0;
                        World.steering = 0;
                    }

                    // Steering is set only for type 179 mounts. It puts the mount in mode 2, and
                    // LEFT then sets its state to 2 and RIGHT to 1.
                    if(World.steering != 0)
                    {
                        DragonGame.mobs[World.riddenMob].mode = 2;

                        if((keyCode == 2) | (GameMenus.rawKey == GameMenus.keyLeftCode))
                        {
                            DragonGame.mobs[World.riddenMob].state = 2;
                        }

                        if((keyCode == 5) | (GameMenus.rawKey == GameMenus.keyRightCode))
                        {
                            DragonGame.mobs[World.riddenMob].state = 1;
                        }
                    }
                }

                // digging
                if((keyCode == 8) | (GameMenus.rawKey == GameMenus.keyFireCode))
                {
                    // Digging animation: walkPhase grows on even clock values and wraps to 0 after
                    // passing 2.
                    if(World.dayTime % 2 == 0) Game.walkPhase = Game.walkPhase + MathUtil.fixedMul(MathUtil.toFixed(1), World.speedFactor);

                    if(Game.walkPhase > MathUtil.toFixed(2)) Game.walkPhase = MathUtil.toFixed(0);

                    // Progress grows by fromDecimal(1, 50000)*speedFactor per frame while the
                    // target cell's collision is nonzero. At this point px and py still hold the
                    // target from before this frame's mode-1 update just below.
                    if(GameMenus.py > 0 && World.collision[GameMenus.px-1][GameMenus.py-1] != 0)
                    {
                        GameMenus.breakProgress += MathUtil.fixedMul(MathUtil.fromDecimal(1, 50000), World.speedFactor);
                    }

                    // Mode-1 target: the column beside the player in its facing direction. py
                    // starts at -1000, meaning no target. The foot row is taken when its tileData
                    // is nonzero, and the head row overrides it, so when both are filled the upper
                    // cell is dug first. Facing 0 leaves no target.
                    if(GameMenus.mode == 1)
                    {
                        GameMenus.px = World.playerTileX + Game.facing;
                        GameMenus.py = -1000;

                        if(Game.facing != 0)
                        {
                            if(World.tileData[GameMenus.px-1][World.playerTileY-1] != 0) GameMenus.py = World.playerTileY;
                            if(World.tileData[GameMenus.px-1][World.playerTileY-1-1] != 0) GameMenus.py = World.playerTileY-1;
                        }
                    }

                    // In survival, the threshold comes from BlockInfo.getDelay for the target tile
                    // and the held item id. In creative, the value set earlier stays.
                    if((GameMenus.py > 0) & (World.creativeMode == 0))
                    {
                        GameMenus.breakTime = 16;
                        GameMenus.currentTile = World.tiles[GameMenus.px-1][GameMenus.py-1];
                        GameMenus.breakTime = BlockInfo.getDelay(GameMenus.currentTile, Game.slots[Game.selectedSlot - 1].x);
                    }

                    // Breaking completes once progress exceeds breakTime. Progress restarts at 0
                    // and the target cell is processed below.
                    if(GameMenus.breakProgress > MathUtil.toFixed(GameMenus.breakTime))
                    {
                        playSound("set");
                        GameMenus.breakProgress = MathUtil.toFixed(0);

                        if(GameMenus.py > 0)
                        {
                            // Tiles 98 and 99 come in vertical pairs: item 133 places two 99s, and
                            // using one swaps 99 and 98. So the cell and any 98 or 99 directly
                            // above or below it are cleared, and one item 133 drops. Drops land at
                            // px*16 - 10 plus 0..9 pixels, so px = 10 gives x 150..159, with y =
                            // py*16 - 8.
                            if((World.tiles[GameMenus.px-1][GameMenus.py-1] == 99) | (World.tiles[GameMenus.px-1][GameMenus.py-1] == 98))
                            {
                                if(GameMenus.py > 1 && ((World.tiles[GameMenus.px-1][GameMenus.py-1-1] == 99) | (World.tiles[GameMenus.px-1][GameMenus.py-1-1] == 98)))
                                {
                                    World.placeTile(GameMenus.px, GameMenus.py-1, 0, 0);
                                }

                                World.placeTile(GameMenus.px, GameMenus.py, 0, 0);

                                if(GameMenus.py < 128 && ((World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 99) | (World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 98)))
                                {
                                    World.placeTile(GameMenus.px, GameMenus.py+1, 0, 0);
                                }

                                World.dropItem(
                                    133, 1, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4) - 8, 0, 0
                                );
                            }

                            // The generic drop id comes from BlockInfo.mapTileId for this tile and
                            // the held item.
                            GameMenus.dropId = BlockInfo.mapTileId(World.tiles[GameMenus.px-1][GameMenus.py-1], Game.slots[Game.selectedSlot - 1].x);

                            // Extra drops: tile 29 gives item 138 with a 29 in 100 chance (values
                            // 71..99). A drop id of 137 gives four of that item plus one 138.
                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 29
                                    && ((random.nextInt()&2147483647) % 100) > 70)
                            {
                                World.dropItem(
                                    138, 1, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4) - 8, 0, 0
                                );
                            }

                            if(GameMenus.dropId == 137)
                            {
                                World.dropItem(
                                    GameMenus.dropId, 4, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4) - 8, 0, -1
                                );

                                World.dropItem(
                                    138, 1, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4) - 8, 0, -1
                                );
                            }

                            // Tiles 47, 79 and 89 drop 2-3 of item 140, 2-3 of item 172 and 3-6 of
                            // item 189 respectively. Each is cleared together with its tileData,
                            // which also skips the generic drop below.
                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 47)
                            {
                                World.dropItem(140, ((random.nextInt()&2147483647) % 2)+2, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4)-8, 0, -1);
                                World.tileData[GameMenus.px-1][GameMenus.py-1] = 0;
                                World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                            }

                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 79)
                            {
                                World.dropItem(172, ((random.nextInt()&2147483647) % 2)+2, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4)-8, 0, -1);
                                World.tileData[GameMenus.px-1][GameMenus.py-1] = 0;
                                World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                            }

                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 89)
                            {
                                World.dropItem(189, ((random.nextInt()&2147483647) % 4)+3, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4)-8, 0, -1);
                                World.tileData[GameMenus.px-1][GameMenus.py-1] = 0;
                                World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                            }

                            // Tiles 91 to 94 add one item 139, which is the item that plants tile
                            // 91 in cursor mode.
                            if((World.tiles[GameMenus.px-1][GameMenus.py-1] > 90) & (World.tiles[GameMenus.px-1][GameMenus.py-1] < 95))
                            {
                                World.dropItem(139, 1, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4) - 8, 0,-1);
                            }

                            // Tile 8 adds item 184 with a 10 in 100 chance (values 90..99).
                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 8
                                    && ((random.nextInt()&2147483647) % 100) >= 90)
                            {
                                World.dropItem(184, 1, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4) - 8, 0,-1);
                            }

                            // Generic break, for a cell with tileData set that is not tile 14. The
                            // held tool's data goes through BlockInfo.adjustOffset, and the tool
                            // is removed when the result is 1. One item of dropId drops and
                            // tileData is cleared. The chain below then decides the tile: most
                            // listed ids become 0, tiles 10 and 11 become 3, and an unlisted id
                            // keeps its value with only its tileData cleared.
                            if((World.tileData[GameMenus.px-1][GameMenus.py-1] != 0) & (World.tiles[GameMenus.px-1][GameMenus.py-1] != 14))
                            {
                                Game.slots[Game.selectedSlot - 1].data = BlockInfo.adjustOffset(Game.slots[Game.selectedSlot - 1].x, Game.slots[Game.selectedSlot - 1].data);

                                if(Game.slots[Game.selectedSlot - 1].data == 1)
                                {
                                    Game.slots[Game.selectedSlot - 1].x = 0;
                                    Game.slots[Game.selectedSlot - 1].data = 0;

                                    Game.updateSelectedIcon();
                                }

                                World.dropItem(
                                    GameMenus.dropId, 1, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4) - 8, 0,-1
                                );

                                World.tileData[GameMenus.px-1][GameMenus.py-1] = 0;

                                // Chest and sign cells also remove their stored chest or sign
                                // before the tile is cleared.
                                if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 17)
                                {
                                    Game.removeChest(GameMenus.px, GameMenus.py, World.levelIndex);
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                }

                                if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 43)
                                {
                                    World.removeSign(GameMenus.px, GameMenus.py);
                                }

                                if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 8)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 32)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 17)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 38)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 39)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 40)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 5)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 19)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 43)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 33)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 98)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 99)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 34)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 41)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 64)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;

                                    // clear the column above until a non-64 tile is reached
                                    rowIndex = GameMenus.py-1;

                                    // Example: tile 64 at rows 50, 49 and 48, with row 47 holding
                                    // something else. Breaking row 50 clears rows 49 and 48, drops
                                    // item 170 for each, prints each row, and stops at 47. Row 1
                                    // is the last row checked.
                                    while(rowIndex > 0)
                                    {
                                        if(rowIndex > 0)
                                        {
                                            if(World.tiles[GameMenus.px-1][rowIndex-1] != 64) break;

                                            if(World.tiles[GameMenus.px-1][rowIndex-1] == 64)
                                            {
                                                World.tiles[GameMenus.px-1][rowIndex-1] = 0;
                                                World.tileData[GameMenus.px-1][rowIndex-1] = 0;

                                                World.dropItem(
                                                    170, 1, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (rowIndex<<4) - 8, 0, -1
                                                );

                                                String a1 = new StringBuffer().append("del 64 = ").append(GameMenus.px).toString();
                                                a1 = new StringBuffer().append(a1).append('/').toString();
                                                a1 = new StringBuffer().append(a1).append(rowIndex).toString();

                                                System.out.println(a1);
                                            }
                                        }
                                        rowIndex = rowIndex - 1;
                                    }

                                } else if((World.tiles[GameMenus.px-1][GameMenus.py-1] >= 200) & (World.tiles[GameMenus.px-1][GameMenus.py-1] <= 203))
                                {
                                    // Tiles 200 to 203 drop 2-3 of item 204, the item that plants
                                    // tile 200 on top of tile 48.
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                    World.tileData[GameMenus.px-1][GameMenus.py-1] = 0;

                                    World.dropItem(
                                        204, ((random.nextInt()&2147483647) % 2)+2, ((GameMenus.px<<4) - 10) + ((random.nextInt()&2147483647) % 10), (GameMenus.py<<4) - 8, 0, -1
                                    );
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 65)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 66)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 87)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 86)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 67)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 85)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 84)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 68)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 79)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 78)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 77)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if((World.tiles[GameMenus.px-1][GameMenus.py-1] >= 175) & (World.tiles[GameMenus.px-1][GameMenus.py-1] <= 178))
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if((World.tiles[GameMenus.px-1][GameMenus.py-1] > 90) & (World.tiles[GameMenus.px-1][GameMenus.py-1] < 100))
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 7)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 10)
                                {
                                    // Tiles 10 and 11 turn into tile 3 instead of being cleared.
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 3;
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 11)
                                {
                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 3;
                                }

                            } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] != 14)
                            {
                                // A cell with no tileData is cleared without any drop. Tile 14 is
                                // never removed by digging.
                                World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                            }
                        }
                    }
                } else {
                    // When no digging key is held, the animation phase returns to 0.
                    Game.walkPhase = MathUtil.toFixed(0);
                }

                // Progress is kept only while DOWN or FIRE is held as a game action, or while the
                // fire key is held. Anything else resets it, so digging has to be continuous.
                if((keyCode != 6) & (keyCode != 8) & (GameMenus.rawKey != GameMenus.keyFireCode)) GameMenus.breakProgress = MathUtil.toFixed(0);

                // Press pass: keyCode now holds the raw code of one key press from takeLastKey, or
                // 0, so each action below fires once per press.
                int keyPressed = MainCanvas.takeLastKey();
                keyCode = keyPressed;

                // '*' (42) or keyPrevCode and '#' (35) or keyNextCode cycle the selected slot
                // through 1..6 with wrap-around, so 1 goes to 6 and 6 goes to 1.
                if((keyCode == 42) | (keyCode == GameMenus.keyPrevCode))
                {
                    if(Game.selectedSlot == 1) {
                        Game.selectedSlot = 6;
                    } else {
                        Game.selectedSlot--;
                    }
                    Game.updateSelectedIcon();
                }

                if((keyCode == 35) | (keyCode == GameMenus.keyNextCode))
                {
                    if(Game.selectedSlot == 6) {
                        Game.selectedSlot = 1;
                    } else {
                        Game.selectedSlot++;
                    }
                    Game.updateSelectedIcon();
                }

                // '3' (51) or keyMenuCode opens screen 0 in survival and screen 5 in creative.
                if((keyCode == 51) | (keyCode == GameMenus.keyMenuCode))
                {
                    if(World.creativeMode == 0)
                    {
                        Game.openScreen(0,0,0);
                    } else {
                        Game.openScreen(5,0,0);
                    }
                }

                // '0' (48) or keyModeCode toggles between the two modes. Entering cursor mode puts
                // the cursor on the player's tile.
                if((keyCode == 48) | (keyCode == GameMenus.keyModeCode))
                {
                    if(GameMenus.mode == 1)
                    {
                        GameMenus.mode = 2;
                        GameMenus.px = World.playerTileX;
                        GameMenus.py = World.playerTileY;
                    } else {
                        GameMenus.mode = 1;
                    }
                }

                // '9' (57) or keySetBgCode opens screen 20 in mode 1. In cursor mode the same key
                // places a background tile further down.
                if(((keyCode == 57) | (keyCode == GameMenus.keySetBgCode)) & (GameMenus.mode == 1))
                {
                    Game.openScreen(20,0,0);
                }

                // placing a block in front of the player
                if(((keyCode == 55) | (keyCode == GameMenus.keySetCode)) & (GameMenus.mode == 1))
                {
                    // '7' (55) or keySetCode in mode 1 places into the cell beside the player: the
                    // foot row when its tileData is not -1, otherwise the head row. -1000 means
                    // neither row qualifies.
                    GameMenus.placeX = World.playerTileX + Game.facing;
                    GameMenus.placeY = -1000;

                    if(Game.facing != 0)
                    {
                        if(~World.tileData[GameMenus.placeX-1][World.playerTileY-1] != 0) {
                            GameMenus.placeY = World.playerTileY;
                        } else if(~World.tileData[GameMenus.placeX-1][World.playerTileY-1-1] != 0) {
                            GameMenus.placeY = World.playerTileY-1;
                        }

                        // & binds tighter than |. The test therefore passes when a row was found
                        // and either the slot holds a positive count of an id below 100, or the id
                        // is 196 to 199, with no count test for those ids.
                        if((GameMenus.placeY > 0) & ((Game.slots[Game.selectedSlot - 1].y > 0) & (Game.slots[Game.selectedSlot - 1].x < 100) | (Game.slots[Game.selectedSlot - 1].x >= 196) & (Game.slots[Game.selectedSlot - 1].x <= 199)))
                        {
                            playSound("set");

                            World.placeTile(
                                GameMenus.placeX,
                                GameMenus.placeY,
                                Game.slots[Game.selectedSlot - 1].x, -1
                            );

                            // Survival placement uses one item from the stack. A chest creates its
                            // storage, tile 41 adds light of 6, tile 199 may close a gap through
                            // markWall, and an empty stack clears the slot id.
                            if(World.creativeMode == 0) Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;

                            if(Game.slots[Game.selectedSlot - 1].x == 17)
                            {
                                Game.createChest(GameMenus.placeX, GameMenus.placeY);
                            }

                            if(Game.slots[Game.selectedSlot - 1].x == 41)
                            {
                                World.addLight(GameMenus.placeX, GameMenus.placeY, 6);
                            }

                            if(Game.slots[Game.selectedSlot - 1].x == 199)
                            {
                                markWall(GameMenus.placeX, GameMenus.placeY);
                            }

                            if(Game.slots[Game.selectedSlot - 1].y <= 0)
                            {
                                Game.slots[Game.selectedSlot - 1].x = 0;
                            }

                            BlockInfo.updateFlags(GameMenus.placeX, GameMenus.placeY);
                        }

                        if(Game.slots[Game.selectedSlot - 1].y <= 0)
                        {
                            Game.updateSelectedIcon();
                        }
                    }
                }

                // A screenshot requested on the previous frame is taken now, after this frame was
                // drawn without overlays. The request is then cleared, and may be set again just
                // below.
                if(screenshotRequested != 0) {
                    saveScreenshot();
                    GameMenus.resetPointer();
                }

                screenshotRequested = 0;

                // using the selected item
                if((keyCode == 49) | (keyCode == GameMenus.keyUseCode))
                {
                    // Use key '1' (49) or keyUseCode. Items 182 and 181 request a BMP or a PNG
                    // screenshot for the next frame. Otherwise a nearby type 137 mob takes
                    // priority, and the held item acts only when none is found.
                    if((Game.slots[Game.selectedSlot - 1].x == 182) & (Game.slots[Game.selectedSlot - 1].y > 0))
                    {
                        screenshotRequested = -1;

                    } else if((Game.slots[Game.selectedSlot - 1].x == 181) & (Game.slots[Game.selectedSlot - 1].y > 0))
                    {
                        screenshotRequested = -1;
                        screenshotPng = -1;

                    } else if(findNearbyMob() != -1)
                    {
                        // Item 156 near type 132 mobs trades through hitMobsNearby.
                        if((Game.slots[Game.selectedSlot - 1].x == 156) & (Game.slots[Game.selectedSlot - 1].y > 0)) hitMobsNearby();

                        // Mounting: with item 179 and not riding, mob slots 1 to 24 are scanned
                        // for a living type 114 or 179 within 32 by 48 pixels. The first match
                        // becomes the mount, a type 179 also allows steering, and one 179 is used
                        // even in creative. Using any other item while riding dismounts and
                        // returns one 179; using 179 while riding does nothing.
                        if((Game.slots[Game.selectedSlot - 1].x == 179) & (Game.slots[Game.selectedSlot - 1].y > 0))
                        {
                            if(World.riding != -1)
                            {
                                mobIndex = 1;
                                while(mobIndex <= 24)
                                {
                                    if(((DragonGame.mobs[mobIndex].alive > 0) & ((DragonGame.mobs[mobIndex].type == 114) | (DragonGame.mobs[mobIndex].type == 179)))
                                            && ((Math.abs(MathUtil.fromFixed(DragonGame.mobs[mobIndex].posX - Game.position.x)) < 32) & (Math.abs(MathUtil.fromFixed(DragonGame.mobs[mobIndex].posY - Game.position.y)) < 48)))
                                    {
                                        World.riding = -1;
                                        World.riddenMob = mobIndex;

                                        if(DragonGame.mobs[mobIndex].type == 179)
                                        {
                                            World.steering = -1;
                                        }

                                        Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;

                                        if(Game.slots[Game.selectedSlot - 1].y <= 0)
                                        {
                                            Game.slots[Game.selectedSlot - 1].x = 0;
                                        }
                                        break;
                                    }
                                    mobIndex++;
                                }
                            }
                        } else if(World.riding != 0)
                        {
                            World.riding = 0;
                            World.steering = 0;

                            Game.addItem(179,1,0);
                        }

                        // Boat: using item 174 in tile 4 while not in a boat enters one and uses
                        // up the item. Using any other item while in a boat leaves it and returns
                        // one 174.
                        if((Game.slots[Game.selectedSlot - 1].x == 174) & (Game.slots[Game.selectedSlot - 1].y > 0))
                        {
                            if(World.inBoat != -1 && World.tiles[World.playerTileX-1][World.playerTileY-1] == 4)
                            {
                                World.inBoat = -1;
                                Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;
                            }
                        } else if(World.inBoat != 0)
                        {
                            World.inBoat = 0;
                            Game.addItem(174,1,0);
                        }

                        // Item 167 shows the map screen and waits for FIRE.
                        if((Game.slots[Game.selectedSlot - 1].x == 167) & (Game.slots[Game.selectedSlot - 1].y > 0)) {
                            waitForKey();
                        }

                        // Item 146 shoots when consumeArrow succeeds or the game is in creative. |
                        // evaluates both sides, so consumeArrow is called in creative too. The
                        // shot starts 8 pixels out and 20 pixels up, with speed 10*facing and
                        // vertical aimAngle*2.
                        if(Game.slots[Game.selectedSlot - 1].x == 146 && ((Game.consumeArrow() != 0) | (World.creativeMode == 1)))
                        {
                            DragonGame.shootArrow(
                                MathUtil.fromFixed(Game.position.x + MathUtil.toFixed(Game.facing << 3)),
                                MathUtil.fromFixed(Game.position.y - MathUtil.toFixed(20)),
                                10 * Game.facing,
                                GameMenus.aimAngle << 1,
                                -1
                            );
                        }

                        // eating
                        if((((Game.slots[Game.selectedSlot - 1].x >= 113) & (Game.slots[Game.selectedSlot - 1].x <= 115)
                                | (Game.slots[Game.selectedSlot - 1].x >= 140) & (Game.slots[Game.selectedSlot - 1].x <= 141)
                                | (Game.slots[Game.selectedSlot - 1].x == 144) | (Game.slots[Game.selectedSlot - 1].x == 184)
                                | (Game.slots[Game.selectedSlot - 1].x == 185) | (Game.slots[Game.selectedSlot - 1].x == 145)
                                | (Game.slots[Game.selectedSlot - 1].x == 186) | (Game.slots[Game.selectedSlot - 1].x == 187))
                                & (Game.slots[Game.selectedSlot - 1].y > 0)))
                        {
                            // Eating needs hunger below 10. Restored amounts: 113 gives +1 with
                            // effect 3; 114 and 141 give +2; 115 gives +4; 140, 144 and 184 give
                            // +1; 145 gives +3; 185 gives +10 and 10 exp; 186 gives +1 with
                            // effects 2 and 3 and returns a 156; 187 gives +5. Nothing caps the
                            // result here, so hunger 9 plus item 115 gives 13.
                            if(Game.hunger < 10)
                            {
                                if(Game.slots[Game.selectedSlot - 1].x == 113)
                                {
                                    Game.hunger++;
                                    World.addEffect(3, 100);
                                }

                                if(Game.slots[Game.selectedSlot - 1].x == 114) Game.hunger = Game.hunger + 2;
                                if(Game.slots[Game.selectedSlot - 1].x == 141) Game.hunger = Game.hunger + 2;
                                if(Game.slots[Game.selectedSlot - 1].x == 115) Game.hunger = Game.hunger + 4;
                                if(Game.slots[Game.selectedSlot - 1].x == 140) Game.hunger++;
                                if(Game.slots[Game.selectedSlot - 1].x == 144) Game.hunger++;
                                if(Game.slots[Game.selectedSlot - 1].x == 145) Game.hunger = Game.hunger + 3;
                                if(Game.slots[Game.selectedSlot - 1].x == 184) Game.hunger++;
                                if(Game.slots[Game.selectedSlot - 1].x == 185)
                                {
                                    Game.hunger = Game.hunger + 10;
                                    Game.exp = Game.exp + 10;

                                    World.addEffect(3, -1);
                                }

                                if(Game.slots[Game.selectedSlot - 1].x == 186)
                                {
                                    Game.hunger++;

                                    World.addEffect(2, -1);
                                    World.addEffect(3, -1);

                                    Game.addItem(156, 1, 0);
                                }

                                if(Game.slots[Game.selectedSlot - 1].x == 187)
                                {
                                    Game.hunger = Game.hunger + 5;
                                }

                                Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y - 1;

                                Game.updateSelectedIcon();
                            }

                        } else if(GameMenus.py > 0)
                        {
                            // Otherwise the item acts on the target cell px, py. In mode 1 that is
                            // the last digging target; in cursor mode it is the cursor.
                            Game.updateSelectedIcon();

                            // Using the target toggles tile 66 and tile 86.
                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 66) {
                                World.tiles[GameMenus.px-1][GameMenus.py-1] = 86;
                            } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 86) {
                                World.tiles[GameMenus.px-1][GameMenus.py-1] = 66;
                            }

                            // Item 135 on tile 1, 2 or 28 with tileData set turns the cell into
                            // tile 48, the tile that items 204, 138 and 139 need underneath them.
                            if(((World.tiles[GameMenus.px-1][GameMenus.py-1] == 1) | (World.tiles[GameMenus.px-1][GameMenus.py-1] == 2) | (World.tiles[GameMenus.px-1][GameMenus.py-1] == 28))
                                    & (World.tileData[GameMenus.px-1][GameMenus.py-1] != 0)
                                    & (Game.slots[Game.selectedSlot - 1].y > 0) & (Game.slots[Game.selectedSlot - 1].x == 135))
                            {
                                World.placeTile(GameMenus.px, GameMenus.py, 48, -1);
                            }

                            // The actions below need a cell that is not one of the player's own
                            // two cells and that has nonzero collision.
                            if(!((GameMenus.px == World.playerTileX) & ((GameMenus.py == World.playerTileY) | (GameMenus.py == World.playerTileY-1))) & (World.collision[GameMenus.px-1][GameMenus.py-1] != 0))
                            {
                                // Item 156 picks up tile 4 as item 157 or tile 13 as item 158,
                                // clearing the cell. Items 157 and 158 put those tiles back on a
                                // cell whose tileData is not -1, and return a 156.
                                if((Game.slots[Game.selectedSlot - 1].x == 156) & (Game.slots[Game.selectedSlot - 1].y > 0))
                                {
                                    if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 4)
                                    {
                                        Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y - 1;
                                        Game.addItem(157,1,0);

                                        World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                    }

                                    if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 13)
                                    {
                                        Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y - 1;
                                        Game.addItem(158,1,0);

                                        World.tiles[GameMenus.px-1][GameMenus.py-1] = 0;
                                    }
                                }

                                // Item 173 spawns at the cell's pixel position, px*16 - 8 and (py
                                // - 1)*16.
                                if((Game.slots[Game.selectedSlot - 1].x == 173) & (Game.slots[Game.selectedSlot - 1].y > 0))
                                {
                                    DragonGame.spawnAt(
                                        (GameMenus.px<<4) - 8, ((GameMenus.py-1)<<4)
                                    );
                                    if(World.creativeMode == 0) Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;
                                }

                                if(((Game.slots[Game.selectedSlot - 1].x == 157) & (Game.slots[Game.selectedSlot - 1].y > 0))
                                        && ~World.tileData[GameMenus.px-1][GameMenus.py-1] != 0)
                                {
                                    Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y - 1;
                                    Game.addItem(156,1,0);

                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 4;
                                }

                                if(((Game.slots[Game.selectedSlot - 1].x == 158) & (Game.slots[Game.selectedSlot - 1].y > 0))
                                        && ~World.tileData[GameMenus.px-1][GameMenus.py-1] != 0)
                                {
                                    Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y - 1;
                                    Game.addItem(156,1,0);

                                    World.tiles[GameMenus.px-1][GameMenus.py-1] = 13;
                                }

                                // Item 152 goes through BlockInfo.placeBlock. If that leaves tile
                                // 35 with tileData set, nearby cells are marked, the player loses
                                // 1 health, and DragonGame.damageMobsAt runs for the cell with 4.
                                if((Game.slots[Game.selectedSlot - 1].x == 152) & (Game.slots[Game.selectedSlot - 1].y > 0))
                                {
                                    BlockInfo.placeBlock(GameMenus.px, GameMenus.py);

                                    if((World.tiles[GameMenus.px-1][GameMenus.py-1] == 35) & (World.tileData[GameMenus.px-1][GameMenus.py-1] != 0))
                                    {
                                        mobIndex = World.markNearby(GameMenus.px, GameMenus.py);

                                        Game.health = Game.health - MathUtil.toFixed(1);

                                        DragonGame.damageMobsAt(((GameMenus.px-1)<<4), ((GameMenus.py-1)<<4), 4);
                                    }
                                }

                                // Tiles 99 and 98 toggle as a pair together with the cells
                                // directly above and below. 99 becomes 98, with placeTile's last
                                // argument 0 and the open sound; 98 becomes 99, with -1 and the
                                // close sound.
                                if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 99)
                                {
                                    playSound("door_open");

                                    if(GameMenus.py > 1 && World.tiles[GameMenus.px-1][GameMenus.py-1-1] == 99)
                                    {
                                        World.placeTile(GameMenus.px, GameMenus.py-1, 98, 0);
                                    }

                                    World.placeTile(GameMenus.px, GameMenus.py, 98, 0);

                                    if(World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 99)
                                    {
                                        World.placeTile(GameMenus.px, GameMenus.py+1, 98, 0);
                                    }
                                } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 98)
                                {
                                    playSound("door_close");

                                    if(GameMenus.py > 1 && World.tiles[GameMenus.px-1][GameMenus.py-1-1] == 98)
                                    {
                                        World.placeTile(GameMenus.px, GameMenus.py-1, 99, -1);
                                    }

                                    World.placeTile(GameMenus.px, GameMenus.py, 99, -1);

                                    if(World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 98)
                                    {
                                        World.placeTile(GameMenus.px, GameMenus.py+1, 99, -1);
                                    }
                                }
                            }

                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 74)
                            {
                                Game.openScreen(30,0,0);
                            }

                            // Tiles 84 and 68 toggle the same way, as single cells.
                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 84)
                            {
                                playSound("door_close");

                                World.tiles[GameMenus.px-1][GameMenus.py-1] = 68;
                            } else if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 68)
                            {
                                playSound("door_open");

                                World.tiles[GameMenus.px-1][GameMenus.py-1] = 84;
                            }

                            // Item 150 advances the target tile through World.advanceTile, using
                            // one item outside creative.
                            if((Game.slots[Game.selectedSlot - 1].x == 150) & (Game.slots[Game.selectedSlot - 1].y > 0))
                            {
                                World.advanceTile(GameMenus.px, GameMenus.py);

                                if(World.creativeMode == 0) Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y - 1;
                            }

                            // sleeping in a bed
                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 39)
                            {
                                // In dimension 66, using a bed causes the same damage as the tile
                                // 35 case above.
                                if(World.dimension == 66)
                                {
                                    mobIndex = World.markNearby(GameMenus.px, GameMenus.py);

                                    Game.health = Game.health - MathUtil.toFixed(1);

                                    DragonGame.damageMobsAt(((GameMenus.px-1)<<4), ((GameMenus.py-1)<<4), 4);
                                }

                                // Sleeping needs a clock between -4245 and 0, outside dimensions
                                // 66 and 33. The bed and its level become the respawn point, a
                                // panel is shown, and cycleBackground plays for about 300 frames.
                                // The clock then jumps to -4245, the edge of the range where the
                                // sky gradient ramps up.
                                if((World.dayTime > -4245) & (World.dayTime < 0) & (World.dimension != 66) & (World.dimension != 33))
                                {
                                    World.bedX = GameMenus.px;
                                    World.bedY = GameMenus.py;

                                    World.bedLevel = World.levelIndex;

                                    graphics.setColor(0, 0, 0);
                                    graphics.fillRect(0, (MainCanvas.screen.getHeight() / 4), MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight() / 4);
                                    graphics.setColor(255, 255, 255);

                                    graphics.drawRect(0, MainCanvas.screen.getHeight() / 4, MainCanvas.screen.getWidth()-1, (MainCanvas.screen.getHeight() / 4) - 1);
                                    graphics.setColor(200, 200, 200);

                                    graphics.drawString(GameMenus.getLocalizedString(9), 5, (MainCanvas.screen.getHeight() / 4) + 5, 20);

                                    MainCanvas.instance.repaint();
                                    MainCanvas.instance.serviceRepaints();

                                    graphics.setColor(0, 255, 0);

                                    World.dayTime = GameMenus.py;

                                    cycleBackground();

                                    GameMenus.py = MathUtil.fromFixed(MathUtil.toFixed(World.dayTime));
                                    World.dayTime = -4245;
                                    World.dayTimeFixed = MathUtil.toFixed(-4245);
                                }
                            }

                            // Fishing with item 143 on tile 4: after a wait of 1000-1499 ms,
                            // values 501..999 catch item 144 and give 1 exp, a 499 in 1000 chance.
                            // A 1-second pause follows.
                            if((World.tiles[GameMenus.px-1][GameMenus.py-1] == 4) & (Game.slots[Game.selectedSlot - 1].x == 143) & (Game.slots[Game.selectedSlot - 1].y > 0))
                            {
                                graphics.setColor(0, 150, 250);
                                graphics.fillRect(0,0,MainCanvas.screen.getWidth(),80);

                                graphics.setColor(255, 255, 255);
                                graphics.drawString("Fishing...", 20, 20, 20);
                                MainCanvas.instance.repaint();
                                MainCanvas.instance.serviceRepaints();

                                Thread.sleep(((random.nextInt()&2147483647) % 500) + 1000);

                                if(((random.nextInt()&2147483647) % 1000) > 500)
                                {
                                    Game.addItem(144, 1, 0);
                                    Game.exp = Game.exp + 1;

                                    graphics.drawString("Fish was caught!", 20, 50, 20);
                                } else {
                                    graphics.drawString("Fish not caught", 20, 50, 20);
                                }

                                MainCanvas.instance.repaint();
                                MainCanvas.instance.serviceRepaints();

                                Thread.sleep(1000);
                            }

                            // Tiles 20, 19 and 17 open screens 1, 2 and 17 with the cell position.
                            // For chests, the open sound plays before the openScreen call and the
                            // close sound after it returns.
                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 20)
                            {
                                Game.openScreen(1, GameMenus.px, GameMenus.py);
                            }

                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 19)
                            {
                                Game.openScreen(2, GameMenus.px, GameMenus.py);
                            }

                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 17)
                            {
                                playSound("copen");

                                Game.openScreen(17, GameMenus.px, GameMenus.py);

                                playSound("cclosed");
                            }

                            // Tile 196 opens the same screen 17, with Game.enderMode set to -1
                            // during the call and set back to 0 afterwards.
                            if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 196)
                            {
                                playSound("copen");
                                Game.enderMode = -1;
                                Game.openScreen(17, GameMenus.px, GameMenus.py);

                                Game.enderMode = 0;
                                playSound("cclosed");
                            }
                        }
                        Game.updateSelectedIcon();
                    }
                }

                // Cursor-mode placement with '7' (55) or keySetCode. It needs a positive stack of
                // an id below 100 or from 196 to 199, a target cell whose tileData is not -1, a
                // cell other than the player's own two, and nonzero collision.
                if(((keyCode == 55) | (keyCode == GameMenus.keySetCode)) & (GameMenus.mode == 2))
                {
                    if(((Game.slots[Game.selectedSlot - 1].x > 0) & (Game.slots[Game.selectedSlot - 1].y > 0) & (~World.tileData[GameMenus.px-1][GameMenus.py-1] != 0)
                            & ((Game.slots[Game.selectedSlot - 1].x < 100) | (Game.slots[Game.selectedSlot - 1].x >= 196) & (Game.slots[Game.selectedSlot - 1].x <= 199)))
                            && (!((GameMenus.px == World.playerTileX) & ((GameMenus.py == World.playerTileY) | (GameMenus.py == World.playerTileY-1))) & (World.collision[GameMenus.px-1][GameMenus.py-1] != 0)))
                    {
                        World.placeTile(GameMenus.px, GameMenus.py, Game.slots[Game.selectedSlot - 1].x, -1);
                        playSound("set");

                        if(World.creativeMode == 0)
                        {
                            Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y -1;
                        }

                        if(Game.slots[Game.selectedSlot - 1].x == 199)
                        {
                            markWall(GameMenus.px, GameMenus.py);
                        }

                        // Item 67 picks its tile from its support: 67 when the cell below has
                        // tileData, otherwise 176 when the left cell has it, otherwise 175 when
                        // the right cell does. py < 128 and 1 < px < 128 keep those neighbours in
                        // range.
                        if(Game.slots[Game.selectedSlot - 1].x == 67 && ((GameMenus.py < 128) & (GameMenus.px > 1) & (GameMenus.px < 128)))
                        {
                            if(World.tileData[GameMenus.px-1][GameMenus.py+1-1] != 0)
                            {
                                World.placeTile(GameMenus.px, GameMenus.py, 67, -1);
                            } else if(World.tileData[GameMenus.px-1-1][GameMenus.py-1] != 0) {
                                World.placeTile(GameMenus.px, GameMenus.py, 176, -1);
                            } else if(World.tileData[GameMenus.px+1-1][GameMenus.py-1] != 0) {
                                World.placeTile(GameMenus.px, GameMenus.py, 175, -1);
                            }
                        }

                        // Tile 41 placed at the cursor adds light 4, compared with 6 when placed
                        // in mode 1 or as background.
                        if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 41)
                        {
                            World.addLight(GameMenus.px, GameMenus.py, 4);
                        }

                        BlockInfo.updateFlags(GameMenus.px, GameMenus.py);
                    }

                    // Ids above 100 place other tiles. 204 becomes 200, 138 becomes 95 and 139
                    // becomes 91, each on top of tile 48. 170 becomes 64 on top of 6 or 64. 133
                    // places a 99 pair.
                    if((Game.slots[Game.selectedSlot - 1].x > 0) & (Game.slots[Game.selectedSlot - 1].y > 0) & (~World.tileData[GameMenus.px-1][GameMenus.py-1] != 0) & (Game.slots[Game.selectedSlot - 1].x > 100)) {

                        if(Game.slots[Game.selectedSlot - 1].x == 204 && ((World.tileData[GameMenus.px-1][GameMenus.py+1-1] != 0) & (World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 48)))
                        {
                            World.placeTile(GameMenus.px, GameMenus.py, 200, 0);
                            playSound("set");

                            if(World.creativeMode == 0) Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;

                            BlockInfo.updateFlags(GameMenus.px, GameMenus.py);
                        }

                        if(Game.slots[Game.selectedSlot - 1].x == 138 && ((World.tileData[GameMenus.px-1][GameMenus.py+1-1] != 0) & (World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 48)))
                        {
                            World.placeTile(GameMenus.px, GameMenus.py, 95, 0);

                            if(World.creativeMode == 0) Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;

                            BlockInfo.updateFlags(GameMenus.px, GameMenus.py);
                        }

                        if(Game.slots[Game.selectedSlot - 1].x == 139 && ((World.tileData[GameMenus.px-1][GameMenus.py+1-1] != 0) & (World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 48)))
                        {
                            World.placeTile(GameMenus.px, GameMenus.py, 91, 0);
                            playSound("set");

                            if(World.creativeMode == 0) Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;

                            BlockInfo.updateFlags(GameMenus.px, GameMenus.py);
                        }

                        if(Game.slots[Game.selectedSlot - 1].x == 170 && ((World.tileData[GameMenus.px-1][GameMenus.py+1-1] != 0) & ((World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 6) | (World.tiles[GameMenus.px-1][GameMenus.py+1-1] == 64))))
                        {
                            World.placeTile(GameMenus.px, GameMenus.py, 64, -1);

                            if(World.creativeMode == 0) Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;

                            BlockInfo.updateFlags(GameMenus.px, GameMenus.py);
                        }

                        // For the 99 pair, ~above & below is nonzero when the cell above is free
                        // and the cell below is set, given tileData values of 0 or -1. py > 1
                        // keeps the cell above on the map.
                        if(Game.slots[Game.selectedSlot - 1].x == 133 && GameMenus.py > 1 && (~World.tileData[GameMenus.px-1][GameMenus.py-1-1] & World.tileData[GameMenus.px-1][GameMenus.py+1-1]) != 0)
                        {
                            World.placeTile(GameMenus.px, GameMenus.py, 99, -1);
                            World.placeTile(GameMenus.px, GameMenus.py-1, 99, -1);

                            playSound("set");

                            if(World.creativeMode == 0) Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;
                        }
                    }

                    // A spent stack has its id cleared and the slot icon refreshed.
                    if(Game.slots[Game.selectedSlot - 1].y <= 0)
                    {
                        Game.slots[Game.selectedSlot - 1].x = 0;
                    }

                    if(Game.slots[Game.selectedSlot - 1].y <= 0) Game.updateSelectedIcon();
                }

                // '9' (57) or keySetBgCode in cursor mode places ids below 100 with placeTile's
                // last argument 0. In survival only tiles 5, 4, 13, 17, 41 and 43 use up an item;
                // other ids are placed without using one.
                if(((keyCode == 57) | (keyCode == GameMenus.keySetBgCode)) & (GameMenus.mode == 2))
                {
                    if((Game.slots[Game.selectedSlot - 1].x > 0) & (Game.slots[Game.selectedSlot - 1].y > 0) & (~World.tileData[GameMenus.px-1][GameMenus.py-1] != 0) & (Game.slots[Game.selectedSlot - 1].x < 100))
                    {
                        World.placeTile(GameMenus.px, GameMenus.py, Game.slots[Game.selectedSlot - 1].x, 0);

                        if(((World.tiles[GameMenus.px-1][GameMenus.py-1] == 5) | (World.tiles[GameMenus.px-1][GameMenus.py-1] == 4)
                                | (World.tiles[GameMenus.px-1][GameMenus.py-1] == 13) | (World.tiles[GameMenus.px-1][GameMenus.py-1] == 17)
                                | (World.tiles[GameMenus.px-1][GameMenus.py-1] == 41) | (World.tiles[GameMenus.px-1][GameMenus.py-1] == 43))
                                && World.creativeMode == 0)
                        {
                            Game.slots[Game.selectedSlot - 1].y = Game.slots[Game.selectedSlot - 1].y-1;
                        }

                        if(World.tiles[GameMenus.px-1][GameMenus.py-1] == 41)
                        {
                            World.addLight(GameMenus.px, GameMenus.py, 6);
                        }
                    }

                    if(Game.slots[Game.selectedSlot - 1].y <= 0)
                    {
                        Game.slots[Game.selectedSlot - 1].x = 0;
                    }

                    if(Game.slots[Game.selectedSlot - 1].y <= 0) Game.updateSelectedIcon();
                }

                // After any placing key, BlockInfo.updateFlags runs for the target cell whenever a
                // target row is set.
                if(((keyCode == 57) | (keyCode == GameMenus.keySetCode) | (keyCode == GameMenus.keySetBgCode) | (keyCode == 55)) && (GameMenus.py > 0))
                {
                    BlockInfo.updateFlags(GameMenus.px, GameMenus.py);
                }

                // The pause command, raw key -6 or -7, or a touch reported by
                // GameMenus.isMenuTouched opens LevelStorage.handleMenu.
                if((GameMenus.lastCommand == GameMenus.pauseCommand) | (keyCode == -6) | (keyCode == -7) | (GameMenus.isMenuTouched() != 0))
                {
                    LevelStorage.handleMenu();
                }

                // The press is turned into a game action. A FIRE press, or the fire key held
                // (rawKey), hits mobs at the player's position, with BlockInfo.getStep of the held
                // item as the last argument.
                int pressedKey = keyCode;
                keyCode = pressedKey != 0 ? MainCanvas.instance.getGameAction(pressedKey) : 0;

                if((GameMenus.rawKey == GameMenus.keyFireCode) | (keyCode == 8) | ((0 & GameMenus.isPointerPressed()) != 0))
                {
                    DragonGame.damageMobsAt(MathUtil.fromFixed(Game.position.x), MathUtil.fromFixed(Game.position.y), BlockInfo.getStep(Game.slots[Game.selectedSlot - 1].x));
                }

                // moving the cursor
                if(GameMenus.mode == 2)
                {
                    // The cursor moves one cell per frame while a configured direction key is held
                    // (rawKey), and one cell per press for game-action directions, within 1..128
                    // on both axes. The player faces right when the cursor is right of its column
                    // and left otherwise.
                    GameMenus.pointerHeld = GameMenus.isPointerPressed();

                    if(((keyCode == 2) | (GameMenus.rawKey == GameMenus.keyLeftCode) | ((0 & GameMenus.pointerHeld) != 0)) & (GameMenus.px > 1))
                    {
                        GameMenus.px--;
                    }

                    if(((keyCode == 5) | (GameMenus.rawKey == GameMenus.keyRightCode) | ((0 & GameMenus.pointerHeld) != 0)) & (GameMenus.px < 128))
                    {
                        GameMenus.px++;
                    }

                    if(((keyCode == 1) | (GameMenus.rawKey == GameMenus.keyUpCode) | ((0 & GameMenus.pointerHeld) != 0)) & (GameMenus.py > 1))
                    {
                        GameMenus.py--;
                    }

                    if(((keyCode == 6) | (GameMenus.rawKey == GameMenus.keyDownCode) | ((0 & GameMenus.pointerHeld) != 0)) & (GameMenus.py < 128))
                    {
                        GameMenus.py++;
                    }

                    if(GameMenus.px > World.playerTileX)
                    {
                        Game.facing = 1;
                    } else {
                        Game.facing = -1;
                    }
                }

                // death; some items save the player once
                if(Game.health <= MathUtil.toFixed(0))
                {
                    // Each chest item 121, 125, 129 or 160, and each legs item 122, 126, 130 or
                    // 161, adds 1 to 4 health. For example, chest 125 with legs 161 adds 3 + 4 =
                    // 7. Both slots are emptied whenever this block runs.
                    if(Game.chestSlot.x == 121) Game.health += MathUtil.toFixed(1);
                    if(Game.chestSlot.x == 125) Game.health += MathUtil.toFixed(3);
                    if(Game.chestSlot.x == 129) Game.health += MathUtil.toFixed(2);
                    if(Game.chestSlot.x == 160) Game.health += MathUtil.toFixed(4);
                    if(Game.legsSlot.x == 122) Game.health += MathUtil.toFixed(1);
                    if(Game.legsSlot.x == 126) Game.health += MathUtil.toFixed(3);
                    if(Game.legsSlot.x == 130) Game.health += MathUtil.toFixed(2);
                    if(Game.legsSlot.x == 161) Game.health += MathUtil.toFixed(4);
                    Game.chestSlot.x = 0;
                    Game.legsSlot.x = 0;

                    if(Game.health <= MathUtil.toFixed(0))
                    {
                        // Still dead: outside zone 0, switchLevel(bedLevel, 0) runs first.
                        // RumbleStub.vibrate(500) runs when vibration is enabled, and then the
                        // death screen is shown with the experience.
                        if(World.zone != 0)
                        {
                            LevelStorage.switchLevel(World.bedLevel, 0);

                            Game.position.y = MathUtil.toFixed(World.groundY(MathUtil.fromFixed(Game.position.x), 128));
                        }

                        if(World.vibrationEnabled != 0)
                        {
                            RumbleStub.vibrate(500);
                        }

                        World.cameraX = GameMenus.showDeathScreen(Game.exp);

                        World.cameraX = 0;

                        // Respawn resets health and hunger to 10, experience to 0, and effects 0
                        // and 1. All four armour pieces are then dropped and cleared.
                        Game.health = MathUtil.toFixed(10);
                        Game.hunger = 10;

                        Game.exp = 0;

                        World.effectLevels[0] = MathUtil.toFixed(0);
                        World.effectLevels[1] = MathUtil.toFixed(0);

                        if(Game.headSlot.x > 0)
                        {
                            World.dropItem(Game.headSlot.x, 1, MathUtil.fromFixed(Game.position.x), MathUtil.fromFixed(Game.position.y - MathUtil.toFixed(2)), 0, -1);
                        }

                        if(Game.chestSlot.x > 0)
                        {
                            World.dropItem(Game.chestSlot.x, 1, MathUtil.fromFixed(Game.position.x), MathUtil.fromFixed(Game.position.y - MathUtil.toFixed(2)), 0, -1);
                        }

                        if(Game.legsSlot.x > 0)
                        {
                            World.dropItem(Game.legsSlot.x, 1, MathUtil.fromFixed(Game.position.x), MathUtil.fromFixed(Game.position.y - MathUtil.toFixed(2)), 0, -1);
                        }

                        if(Game.feetSlot.x > 0)
                        {
                            World.dropItem(Game.feetSlot.x, 1, MathUtil.fromFixed(Game.position.x), MathUtil.fromFixed(Game.position.y - MathUtil.toFixed(2)), 0, -1);
                        }

                        Game.headSlot.x = 0;
                        Game.chestSlot.x = 0;
                        Game.legsSlot.x = 0;
                        Game.feetSlot.x = 0;

                        // Each of the 42 slots is dropped whole, with its count and data, at a 49
                        // in 100 chance (values 51..99), up to 7 pixels right of the player.
                        dropIndex = 1;
                        while(dropIndex <= 42)
                        {
                            if((random.nextInt()&2147483647) % 100 > 50)
                            {
                                World.dropItem(Game.slots[dropIndex - 1].x, Game.slots[dropIndex - 1].y,
                                    MathUtil.fromFixed(Game.position.x + MathUtil.toFixed((random.nextInt()&2147483647) % 8)), MathUtil.fromFixed(Game.position.y - MathUtil.toFixed(2)),
                                    Game.slots[dropIndex - 1].data, 0);
                                Game.slots[dropIndex - 1].x = 0;
                                Game.slots[dropIndex - 1].y = 0;
                                Game.slots[dropIndex - 1].data = 0;
                            }
                            dropIndex++;
                        }

                        // Without a bed (bedX or bedY is 0), the player respawns at spawnX*16 + 8
                        // on the ground. With a bed, the game switches to bedLevel and places the
                        // player at bedX*16 - 8, bedY*16, so bedX = 20 gives x 312.
                        if((World.bedX == 0) | (World.bedY == 0))
                        {
                            Game.position.x = MathUtil.toFixed((World.spawnX<<4)+8);
                            Game.position.y = MathUtil.toFixed(World.groundY(MathUtil.fromFixed(Game.position.x), 128));
                        } else {
                            LevelStorage.switchLevel(World.bedLevel, 0);

                            Game.position.x = MathUtil.toFixed((World.bedX<<4) - 8);
                            Game.position.y = MathUtil.toFixed(World.bedY<<4);
                        }

                        Game.refreshEquipImages();

                        World.cameraX = -MathUtil.fromFixed(Game.position.x);

                        Game.pullEquipFromSlots();
                        Game.updateSelectedIcon();
                    }
                }

                // camera follows the player
                if((World.playerTileX > World.screenTilesX) & (World.playerTileX <= (128-World.screenTilesX)))
                {
                    // The camera centres on the player while its tile column is between
                    // screenTilesX + 1 and 128 - screenTilesX, using cameraX = width/2 - x; x =
                    // 800 on a 240-pixel screen gives -680. Vertically it follows while
                    // playerTileY is at most 129 - screenTilesY.
                    World.cameraX = MathUtil.fromFixed((-Game.position.x)+MathUtil.toFixed(MainCanvas.screen.getWidth() / 2));
                }

                if(World.playerTileY <= (128 - World.screenTilesY + 1))
                {
                    World.cameraY = MathUtil.fromFixed((-Game.position.y)+MathUtil.toFixed(MainCanvas.screen.getHeight() / 2));
                }

                // Edge clamps: within 5 pixels of the left screen edge the camera becomes -8. Past
                // width - 5 it jumps to -(128 - 2*screenTilesX)*16 + 10, which is -1782 for 8
                // columns. Below height - 16, cameraY drops by 32 per frame.
                if(Game.position.x + MathUtil.toFixed(World.cameraX) < MathUtil.toFixed(5))
                {
                    World.cameraX = -8;
                }

                if(Game.position.x + MathUtil.toFixed(World.cameraX) > MathUtil.toFixed(MainCanvas.screen.getWidth() - 5))
                {
                    World.cameraX = (-(128-(World.screenTilesX << 1)) << 4) + 10;
                }

                if(Game.position.y + MathUtil.toFixed(World.cameraY) > MathUtil.toFixed(MainCanvas.screen.getHeight() - 16))
                {
                    World.cameraY -= 32;
                }

                // All three timers count down at the same rate, scaled by speedFactor, so their
                // periods differ only by their reset values.
                tickTimer -= MathUtil.fixedMul(MathUtil.fromDecimal(0, 10000), World.speedFactor);
                itemTimer -= MathUtil.fixedMul(MathUtil.fromDecimal(0, 10000), World.speedFactor);
                hungerTimer -= MathUtil.fixedMul(MathUtil.fromDecimal(0, 10000), World.speedFactor);

                // Sky offset changes only on odd clock values; -(t & 1) is -1 for odd t, negative
                // values included. With h as the screen height, it rises for 0 < t < 2h and for t
                // < -(4500 - 2h), and falls for -2h < t < 0 and for t > 4500 - 2h. On a 320-pixel
                // screen those windows are 0..640, below -3860, -640..0 and above 3860. The offset
                // is then kept within 0..h.
                if(((World.dayTime < MainCanvas.screen.getHeight() << 1) & (World.dayTime > 0)) && -(World.dayTime & 1) != 0)
                {
                    GameMenus.skyOffset++;
                }

                if(((World.dayTime > -MainCanvas.screen.getHeight() << 1) & (World.dayTime < 0)) && -(World.dayTime & 1) != 0)
                {
                    GameMenus.skyOffset--;
                }

                if(((World.dayTime < -(4500 - (MainCanvas.screen.getHeight() << 1))) & (World.dayTime < 0)) && -(World.dayTime & 1) != 0)
                {
                    GameMenus.skyOffset++;
                }

                if(((World.dayTime > 0) & (World.dayTime > 4500 - (MainCanvas.screen.getHeight() << 1))) && -(World.dayTime & 1) != 0)
                {
                    GameMenus.skyOffset--;
                }

                if(GameMenus.skyOffset > MainCanvas.screen.getHeight())
                {
                    GameMenus.skyOffset = MainCanvas.screen.getHeight();
                }

                if(GameMenus.skyOffset < 0)
                {
                    GameMenus.skyOffset = 0;
                }

                // After the four tests, skyPhase is 1 above 4200, 0 from 200 to 4200, and 2 below
                // 200, negative clock values included.
                if(World.dayTime > 0)
                {
                    GameMenus.skyPhase = 0;
                }

                if(World.dayTime > 4200)
                {
                    GameMenus.skyPhase = 1;
                }

                if(World.dayTime < 0)
                {
                    GameMenus.skyPhase = 1;
                }

                if(World.dayTime < 200)
                {
                    GameMenus.skyPhase = 2;
                }

                // The clock falls by speedFactor per frame, and dayTime is its integer part.
                World.dayTimeFixed = World.dayTimeFixed - MathUtil.fixedMul(MathUtil.toFixed(1), World.speedFactor);
                World.dayTime = MathUtil.fromFixed(World.dayTimeFixed);

                // Events fire on each frame whose dayTime equals a mark. 0, -1000, -2000 and -3000
                // call spawnNightMobs; 1000 to 4000 call spawnDayMobs and advanceTileCycle. Both
                // kinds cost 1 hunger and call replaceTiles. A speed that jumps over a mark does
                // not fire it, and a dayTime that stays on a mark for several frames fires it on
                // each of them.
                if((World.dayTime == 0) | (World.dayTime == -1000) | (World.dayTime == -2000) | (World.dayTime == -3000))
                {
                    DragonGame.spawnNightMobs();

                    Game.hunger--;

                    World.replaceTiles();
                }

                if((World.dayTime == 1000) | (World.dayTime == 2000) | (World.dayTime == 3000) | (World.dayTime == 4000))
                {
                    DragonGame.spawnDayMobs();

                    Game.hunger--;

                    World.replaceTiles();

                    World.advanceTileCycle();
                }

                // walking off the map edge moves to the neighbouring level
                if(World.zone != 2)
                {
                    // Outside zone 2, moving left with playerTileX below 4 loads the previous
                    // level at x 2016. Moving right with it above 124 loads the next level at x
                    // 32.
                    if((Game.velocity.x < MathUtil.toFixed(0)) & (World.playerTileX < 4))
                    {
                        LevelStorage.previousLevel();

                        Game.position.x = MathUtil.toFixed(2016);
                    }

                    if((Game.velocity.x > MathUtil.toFixed(0)) & (World.playerTileX > 124))
                    {
                        LevelStorage.nextLevel();

                        Game.position.x = MathUtil.toFixed(32);
                    }
                }

                // The clock wraps from -4500 to 4500. Both copies are checked so that the
                // fixed-point value wraps too.
                if(World.dayTime <= -4500)
                {
                    World.dayTime = 4500;
                }

                if(World.dayTimeFixed <= MathUtil.toFixed(-4500))
                {
                    World.dayTimeFixed = MathUtil.toFixed(4500);
                }

            } while(MapControl.exitState != -1);
        } catch (Throwable th) { throw rethrow(th); }
    }

    /**
     * Shows an about box until FIRE, a pointer press or the fire key. The box is black, up to 240
     * pixels wide and at most the screen width minus 10, and holds a logo and three text lines,
     * with a prompt and a rule at the bottom. A 176-pixel screen gives a 166-pixel box at x = 5.
     */
    private static void showAbout()
    {
        try {
            Image.createImage(1,1);

            int boxWidth = 240;

            if(boxWidth > (MainCanvas.screen.getWidth() - 10))
            {
                boxWidth = MainCanvas.screen.getWidth() - 10;
            }

            int boxX = (MainCanvas.screen.getWidth() - boxWidth) / 2;
            Image logo = Image.createImage("/am1.png");

            int boxY = (MainCanvas.screen.getHeight() / 2) - 30;
            int fontHeight = MainCanvas.graphics.getFont().getHeight();

            MainCanvas.graphics.setColor(255, 255, 255);
            MainCanvas.graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());

            int key;
            do {
                GameMenus.pollPointer();
                GameMenus.advanceFrame();

                MainCanvas.graphics.setColor(0, 0, 0);
                MainCanvas.graphics.fillRect(boxX, boxY, boxWidth, fontHeight + 60);

                MainCanvas.graphics.drawImage(logo, boxX + 5, boxY + 5, 20);

                MainCanvas.graphics.setColor(250,250,250);

                MainCanvas.graphics.drawString(GameMenus.getLocalizedString(3)+": Maker42", boxX + 60, boxY + 5, 20);

                MainCanvas.graphics.setColor(150,150,150);

                MainCanvas.graphics.drawString(GameMenus.getLocalizedString(8), (5), (MainCanvas.screen.getHeight() - fontHeight) - 5, 20);

                MainCanvas.graphics.drawLine(5, (MainCanvas.screen.getHeight() - fontHeight) - 7, MainCanvas.screen.getWidth() - 10, (MainCanvas.screen.getHeight() - fontHeight) - 7);

                MainCanvas.graphics.setColor(250,100,0);

                MainCanvas.graphics.drawString("http://maker42.example", boxX + 60, boxY + 5 + fontHeight, 20);
                MainCanvas.graphics.drawString("http://rescraft.maker42.example", boxX + 65, boxY + 5 + (fontHeight<<1), 20);

                MainCanvas.instance.repaint();
                MainCanvas.instance.serviceRepaints();

                Thread.sleep(30);

                key = MainCanvas.takeLastKey();
            } while(!((((key != 0) ? MainCanvas.instance.getGameAction(key) : 0) == 8) | (GameMenus.isPointerPressed() != 0) | (key == GameMenus.keyFireCode)));
        } catch (Throwable th) { throw rethrow(th); }
    }

    /**
     * Reads the quality record "q172356". "00" sets both flags to 0, "10" sets qualityMedium to -1
     * and qualityHigh to 0, and "11" sets both to -1. Any other value keeps the -1 defaults set
     * first.
     */
    private static void loadOptions()
    {
        World.qualityMedium = -1;
        World.qualityHigh = -1;

        String gap = new String(GameMenus.readRecord("q172356"));

        if(gap.compareTo("00") == 0)
        {
            World.qualityMedium = 0;
            World.qualityHigh = 0;
        }

        if(gap.compareTo("10") == 0)
        {
            World.qualityMedium = -1;
            World.qualityHigh = 0;
        }

        if(gap.compareTo("11") == 0)
        {
            World.qualityMedium = -1;
            World.qualityHigh = -1;
        }
    }

    /**
     * Writes the flags back in the same three forms. The combination qualityMedium 0 with
     * qualityHigh -1 matches no branch, so an empty string is written.
     */
    private static void saveOptions()
    {
        String gap = new String();

        // With flags of 0 or -1, ~medium & ~high is nonzero only when both are 0.
        if((~World.qualityMedium & ~World.qualityHigh) != 0) {
            gap = new String("00");
        } else if((World.qualityMedium & ~World.qualityHigh) != 0) {
            gap = new String("10");
        } else if((World.qualityMedium & World.qualityHigh) != 0) {
            gap = new String("11");
        }

        GameMenus.writeRecord("q172356", gap);
    }

    /**
     * Vibration defaults to on; only the exact text "off" in record "v1234" turns it off.
     */
    private static void loadVibrationSetting()
    {
        World.vibrationEnabled = -1;

        if(GameMenus.readRecord("v1234").compareTo("off") == 0) World.vibrationEnabled = 0;
    }

    /**
     * Any nonzero flag is stored as "on", and 0 is stored as "off".
     */
    private static void saveVibrationSetting()
    {
        if(World.vibrationEnabled != 0)
        {
            GameMenus.writeRecord("v1234", "on");
            return;
        }

        GameMenus.writeRecord("v1234", "off");
    }

    /**
     * Main menu loop for the rest of the session. Choice 2 loads a map picked with
     * MapControl.chooseMapFile. Choice 1 creates a basic or generated world and saves it. Choice 3
     * opens the settings list, and choice 4 closes the application. Each play path resets the
     * clock, effects, zone, level and player stats, stops the music, runs runGameLoop, and
     * restarts the menu music when it returns.
     */
    private static void runMainMenu()
    {
        try {
            int subChoice = 0;

            MapControl.prepareMenu();

            // LoginAccess.load runs before the name is read from LoginAccess.username.
            LoginAccess.load();

            String k4 = LoginAccess.username;
            Game.playerName = new String(k4);

            String k5 = Game.playerName;

            String k6 = String.valueOf('[');
            k5 = new StringBuffer().append(k6).append(k5).toString();
            k5 = new StringBuffer().append(k5).append(']').toString();

            // Half the pixel width of the player name wrapped in square brackets, stored as
            // Game.nameOffset.
            Game.nameOffset = MainCanvas.graphics.getFont().stringWidth(k5) / 2;

            World.inBoat = 0;
            World.riding = 0;

            while(true) {
                int k = GameMenus.selectMenu5("ResCraft", GameMenus.getLocalizedString(1), GameMenus.getLocalizedString(2), GameMenus.getLocalizedString(19), GameMenus.getLocalizedString(4));

                if(k == 2)
                {
                    World.effectLevels[0] = MathUtil.toFixed(0);
                    World.effectLevels[1] = MathUtil.toFixed(0);

                    World.zone = 0;
                    World.levelIndex = 0;

                    // The loaded map goes through resetWorldState and then LevelStorage.loadMap,
                    // after the clock and player stats are reset.
                    String k7 = MapControl.chooseMapFile(-1);
                    World.mapName = new String(k7);

                    World.dayTime = 4400;

                    World.dayTimeFixed = MathUtil.toFixed(4400);

                    World.resetWorldState();
                    Game.hunger = 10;
                    Game.health = MathUtil.toFixed(10);

                    Game.position.y = MathUtil.toFixed(World.groundY(MathUtil.fromFixed(Game.position.x), 30));

                    LevelStorage.loadMap(World.mapName);

                    stopMusic();
                    runGameLoop();
                    playMenuMusic();
                }

                if(k == 1)
                {
                    // Both new-world paths start from the stored spawn tile, at spawnX*16 + 8 and
                    // spawnY*16, before any world is generated.
                    Game.position.x = MathUtil.toFixed((World.spawnX<<4) + 8);
                    Game.position.y = MathUtil.toFixed(World.spawnY<<4);

                    // Entry 1 builds a basic world, and entry 2 builds a generated one with a
                    // random spawn table. Any other result returns to the main menu.
                    int p2 = GameMenus.selectMenu4(GameMenus.getLocalizedString(1), GameMenus.getLocalizedString(5), GameMenus.getLocalizedString(6), GameMenus.getLocalizedString(7));

                    if(p2 == 1)
                    {
                        World.effectLevels[0] = MathUtil.toFixed(0);
                        World.effectLevels[1] = MathUtil.toFixed(0);

                        World.zone = 0;
                        World.levelIndex = 0;

                        String k7 = MapControl.chooseMapFile(0);

                        World.mapName = new String(k7);
                        // worldPreset is the choice from the preset submenu minus one, so the
                        // first entry gives 0.
                        World.worldPreset = GameMenus.selectMenu4(GameMenus.getLocalizedString(22), GameMenus.getLocalizedString(23), GameMenus.getLocalizedString(24), GameMenus.getLocalizedString(25)) -1;

                        // The basic world always uses spawn table 1; the generated world below
                        // picks 1 to 5 at random.
                        World.setSpawnTable(1);

                        MapControl.generateBasicMap();
                        World.resetWorldState();

                        Game.hunger = 10;
                        Game.health = MathUtil.toFixed(10);

                        Game.position.y = MathUtil.toFixed(World.groundY(MathUtil.fromFixed(Game.position.x), 30));

                        // A new world is saved under the chosen name right after generation,
                        // before play starts.
                        LevelStorage.saveMap(World.mapName);

                        stopMusic();
                        runGameLoop();
                        playMenuMusic();
                    }

                    if(p2 == 2)
                    {
                        World.effectLevels[0] = MathUtil.toFixed(0);
                        World.effectLevels[1] = MathUtil.toFixed(0);

                        World.zone = 0;
                        World.levelIndex = 0;

                        String k7 = MapControl.chooseMapFile(0);
                        World.mapName = new String(k7);
                        World.worldPreset = GameMenus.selectMenu4(GameMenus.getLocalizedString(22), GameMenus.getLocalizedString(23), GameMenus.getLocalizedString(24), GameMenus.getLocalizedString(25)) -1;

                        World.setSpawnTable((random.nextInt()&2147483647) % 5+1);

                        MapControl.generateMap();
                        World.resetWorldState();

                        Game.hunger = 10;
                        Game.health = MathUtil.toFixed(10);

                        Game.position.y = MathUtil.toFixed(World.groundY(MathUtil.fromFixed(Game.position.x), 30));

                        LevelStorage.saveMap(World.mapName);

                        stopMusic();
                        runGameLoop();
                        playMenuMusic();
                    }
                }

                if(k == 3)
                {
                    int b;
                    // Settings list entries 1 to 9 are: language, about, the third entry's
                    // submenu, keys, background colour, storage folder, quality, vibration and
                    // back. The list reopens after each choice until back (9) is chosen.
                    do {
                        String k8 = GameMenus.getLocalizedString(19);

                        String k9 = GameMenus.getLocalizedString(20);
                        k9 = new StringBuffer().append(k9).append('|').toString();

                        String k10 = GameMenus.getLocalizedString(3);

                        k9 = new StringBuffer().append(k9).append(k10).toString();
                        k9 = new StringBuffer().append(k9).append("|Apogee|").toString();

                        String k11 = GameMenus.getLocalizedString(26);

                        k9 = new StringBuffer().append(k9).append(k11).toString();
                        k9 = new StringBuffer().append(k9).append('|').toString();

                        String k12 = GameMenus.getLocalizedString(27);

                        k9 = new StringBuffer().append(k9).append(k12).toString();
                        k9 = new StringBuffer().append(k9).append('|').toString();

                        String k13 = GameMenus.getLocalizedString(28);

                        k9 = new StringBuffer().append(k9).append(k13).toString();
                        k9 = new StringBuffer().append(k9).append('|').toString();

                        String k14 = GameMenus.getLocalizedString(47);
                        k9 = new StringBuffer().append(k9).append(k14).toString();
                        k9 = new StringBuffer().append(k9).append('|').toString();

                        String k15 = GameMenus.getLocalizedString(51);

                        k9 = new StringBuffer().append(k9).append(k15).toString();
                        k9 = new StringBuffer().append(k9).append('|').toString();

                        String k16 = GameMenus.getLocalizedString(10);

                        b = GameMenus.selectFromList(k8, new StringBuffer().append(k9).append(k16).toString());

                        if(b == 1)
                        {
                            String title = GameMenus.getLocalizedString(20);
                            String back = GameMenus.getLocalizedString(10);
                            // Entries 1 to 12 map, in order, to the language codes passed to
                            // setLanguage below. Entry 13 returns without a change.
                            int k3 = GameMenus.selectFromList(title, "+ English"+"|"+"+ Русский"+"|"+"+ Polski"+"|"+"+ Українська"+"|"+"+ Azərbaycan"+"|"+"+ Português"+"|"+"+ Español"+"|"+"+ Deutsch"+"|"+"+ Français"+"|"+"+ Ελληνική"+"|"+"+ Slovenský"+"|"+"+ Român"+"|"+ back);

                            if(k3 == 1)
                            {
                                GameMenus.setLanguage("EN");
                            }
                            if(k3 == 2)
                            {
                                GameMenus.setLanguage("RU");
                            }
                            if(k3 == 3)
                            {
                                GameMenus.setLanguage("POL");
                            }
                            if(k3 == 4)
                            {
                                GameMenus.setLanguage("UA");
                            }
                            if(k3 == 5)
                            {
                                GameMenus.setLanguage("AZ");
                            }
                            if(k3 == 6)
                            {
                                GameMenus.setLanguage("POR");
                            }
                            if(k3 == 7)
                            {
                                GameMenus.setLanguage("ESP");
                            }
                            if(k3 == 8)
                            {
                                GameMenus.setLanguage("DE");
                            }
                            if(k3 == 9)
                            {
                                GameMenus.setLanguage("FR");
                            }
                            if(k3 == 10)
                            {
                                GameMenus.setLanguage("GRE");
                            }
                            if(k3 == 11)
                            {
                                GameMenus.setLanguage("SL");
                            }
                            if(k3 == 12)
                            {
                                GameMenus.setLanguage("RUM");
                            }
                        }

                        if(b == 2)
                        {
                            showAbout();
                        }

                        if(b == 3)
                        {
                            do {
                                // The first entry shows string 30 or string 31 depending on the
                                // flag. Choice 1 flips the flag with ~ between 0 and -1, 2 checks
                                // for an update, 3 opens GameMenus.chatUrl, 4 logs out and clears
                                // the flag, and 5 leaves the submenu.
                                if(World.apogeeEnabled != 0)
                                {
                                    String k17 = GameMenus.getLocalizedString(29);

                                    k17 = new StringBuffer().append(k17).append(": ").toString();

                                    String k18 = GameMenus.getLocalizedString(30);

                                    subChoice = GameMenus.selectMenu6("-- APOGEE --", new StringBuffer().append(k17).append(k18).toString(), GameMenus.getLocalizedString(32), GameMenus.getLocalizedString(33), GameMenus.getLocalizedString(34), GameMenus.getLocalizedString(10));
                                } else {
                                    String k17 = GameMenus.getLocalizedString(29);
                                    k17 = new StringBuffer().append(k17).append(": ").toString();

                                    String k18 = GameMenus.getLocalizedString(31);

                                    subChoice = GameMenus.selectMenu6("-- APOGEE --", new StringBuffer().append(k17).append(k18).toString(), GameMenus.getLocalizedString(32), GameMenus.getLocalizedString(33), GameMenus.getLocalizedString(34), GameMenus.getLocalizedString(10));
                                }

                                if(subChoice == 1)
                                {
                                    World.apogeeEnabled = ~World.apogeeEnabled;
                                }

                                if(subChoice == 2)
                                {
                                    LoginAccess.checkForUpdate();
                                }

                                if(subChoice == 3)
                                {
                                    LoginAccess.openLink(GameMenus.chatUrl);
                                }

                                if(subChoice == 4)
                                {
                                    LoginAccess.logout();
                                    GameMenus.showToast(GameMenus.getLocalizedString(34));

                                    World.apogeeEnabled = 0;
                                }

                            } while(subChoice != 5);
                        }

                        if(b == 4)
                        {
                            GameMenus.configureKeys();
                        }

                        if(b == 5)
                        {
                            GameMenus.editBackgroundColor();
                        }

                        if(b == 6)
                        {
                            // The storage root becomes "/" plus the chosen folder, so a folder
                            // "data/" gives "/data/". The game and maps directories are created
                            // under it when absent, and rowIndex only receives the results.
                            MapControl.folderChosen = -1;
                            String folder = MapControl.selectFolder(RmsStorage.getType());
                            String mapPrefix = String.valueOf('/');
                            String fullPath = (mapPrefix + folder);
                            World.pathPrefix = new String(fullPath);

                            String k7 = World.pathPrefix;

                            if(RmsStorage.exists(k7+"rescraft/") != 1)
                            {
                                String k17 = World.pathPrefix;
                                rowIndex = RmsStorage.makeDirectory(k17+"rescraft/");
                            }

                            String k18 = World.pathPrefix;

                            if(RmsStorage.exists(k18+"rescraft/maps/") != 1)
                            {
                                String k19 = World.pathPrefix;
                                rowIndex = RmsStorage.makeDirectory(k19+"rescraft/maps/");
                            }
                        }

                        if(b == 7)
                        {
                            loadOptions();

                            // The current quality is marked with "> " and " <" in the list.
                            // Choices 1, 2 and 3 store "00", "10" and "11".
                            if((~World.qualityMedium & ~World.qualityHigh) != 0)
                            {
                                String k17 = GameMenus.getLocalizedString(47);

                                String k18 = GameMenus.getLocalizedString(48);
                                k18 = new StringBuffer().append("> ").append(k18).toString();

                                subChoice = GameMenus.selectMenu4(k17, new StringBuffer().append(k18).append(" <").toString(), GameMenus.getLocalizedString(49), GameMenus.getLocalizedString(50));
                            }

                            if((World.qualityMedium & ~World.qualityHigh) != 0)
                            {
                                String k18 = GameMenus.getLocalizedString(47);

                                String k19 = GameMenus.getLocalizedString(48);

                                String k20 = GameMenus.getLocalizedString(49);
                                k20 = new StringBuffer().append("> ").append(k20).toString();

                                subChoice = GameMenus.selectMenu4(k18, k19, new StringBuffer().append(k20).append(" <").toString(), GameMenus.getLocalizedString(50));
                            }

                            if((World.qualityMedium & World.qualityHigh) != 0)
                            {
                                String k17 = GameMenus.getLocalizedString(47);
                                String k18 = GameMenus.getLocalizedString(48);

                                String k19 = GameMenus.getLocalizedString(49);

                                String k20 = GameMenus.getLocalizedString(50);
                                k20 = new StringBuffer().append("> ").append(k20).toString();

                                subChoice = GameMenus.selectMenu4(k17, k18, k19, new StringBuffer().append(k20).append(" <").toString());
                            }

                            if(subChoice == 1)
                            {
                                World.qualityMedium = 0;
                                World.qualityHigh = 0;
                            }

                            if(subChoice == 2)
                            {
                                World.qualityMedium = -1;
                                World.qualityHigh = 0;
                            }

                            if(subChoice == 3)
                            {
                                World.qualityMedium = -1;
                                World.qualityHigh = -1;
                            }

                            saveOptions();
                        }

                        if(b == 8)
                        {
                            loadVibrationSetting();

                            // The current vibration setting is marked in a two-entry list. Choice
                            // 1 turns vibration on, 2 turns it off, and the result is saved at
                            // once.
                            if(World.vibrationEnabled != 0)
                            {
                                String k17 = GameMenus.getLocalizedString(51);

                                String k18 = GameMenus.getLocalizedString(30);

                                k18 = new StringBuffer().append("> ").append(k18).toString();
                                k18 = new StringBuffer().append(k18).append(" <|").toString();

                                String k19 = GameMenus.getLocalizedString(31);
                                subChoice = GameMenus.selectFromList(k17, new StringBuffer().append(k18).append(k19).toString());
                            }
                            if(World.vibrationEnabled != -1)
                            {
                                String k17 = GameMenus.getLocalizedString(51);

                                String k18 = GameMenus.getLocalizedString(30);
                                k18 = new StringBuffer().append(k18).append("|> ").toString();

                                String k19 = GameMenus.getLocalizedString(31);
                                k18 = new StringBuffer().append(k18).append(k19).toString();
                                subChoice = GameMenus.selectFromList(k17, new StringBuffer().append(k18).append(" <").toString());
                            }

                            if(subChoice == 1)
                            {
                                World.vibrationEnabled = -1;
                            }

                            if(subChoice == 2)
                            {
                                World.vibrationEnabled = 0;
                            }

                            saveVibrationSetting();
                        }

                    } while(b != 9);
                }

                if(k == 4)
                {
                    // Closes the application and then joins the current thread. A thread joining
                    // itself waits forever, so this call does not return.
                    DisplayBridge.midlet.destroyApp(true);
                    Thread.currentThread().join();
                    Thread.sleep(1000);
                }
            }
        } catch (Throwable th) { throw rethrow(th); }
    }

    /**
     * Intro animation of 60 frames at about 18 ms each, over a grid of random dark-grey cells,
     * followed by one second of black. A three-by-three block of squares, each width/10 wide, is
     * centred on the screen with a black centre. Its brightness fc rises by 20 per frame to 255,
     * and once fc reaches 150 the four corner squares slide outward. In the last 12 frames the
     * logo flickers.
     */
    private static void showIntro()
    {
        try {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());

            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();

            // Cells are width/20 + 1 by height/20 + 1, so the 21 by 21 grid drawn below always
            // covers the whole screen.
            int cellWidth = MainCanvas.screen.getWidth() / 20 +1;
            int cellHeight = MainCanvas.screen.getHeight() / 20 +1;

            playMenuMusic();

            int sizeValue = MathUtil.fromFixed(MathUtil.toFixed(MainCanvas.screen.getWidth() / 10));

            // Example: width 240 gives sizeValue 24, a 72-pixel logo and px = (240 - 72) / 2 = 84.
            int px = (MainCanvas.screen.getWidth() - (sizeValue * 3)) / 2;
            int py = (MainCanvas.screen.getHeight() - (sizeValue * 3)) / 2;

            int fc = 0;

            int spread = 0;
            boolean logoVisible = true;

            for(int animTile = 1; animTile <= 60; animTile++)
            {
                MainCanvas.graphics.setColor(0, 0, 0);
                MainCanvas.graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());

                // background noise
                for(int x = 0; x <= 20; x++)
                {
                    for(int y = 0; y <= 20; y++)
                    {
                        // Each cell gets a new grey of 0..39 every frame.
                        int grey = (random.nextInt()&2147483647) % 40;
                        MainCanvas.graphics.setColor(grey, grey, grey);
                        MainCanvas.graphics.fillRect(x * cellWidth, y * cellHeight, cellWidth, cellHeight);
                    }
                }

                // logo flickers during the last frames
                if(animTile > 48)
                {
                    // From frame 49 onward the logo shows with a 12 in 20 chance per frame (values
                    // 8..19).
                    if((random.nextInt()&2147483647) % 20 >= 8)
                    {
                        logoVisible = true;
                    } else {
                        logoVisible = false;
                    }
                }

                if(logoVisible)
                {
                    MainCanvas.graphics.setColor(fc,fc,fc);

                    MainCanvas.graphics.fillRect(px,py, sizeValue * 3, sizeValue * 3);

                    // Corner squares move out diagonally by spread*3/5. With sizeValue 24, spread
                    // grows 8, 16, 24, so the offset ends at 14.
                    int offset = spread * 3 / 5;

                    MainCanvas.graphics.fillRect(px, py - offset, sizeValue, sizeValue);
                    MainCanvas.graphics.fillRect(px + (sizeValue<<1) + offset, py, sizeValue, sizeValue);
                    MainCanvas.graphics.fillRect(px + (sizeValue<<1), py + (sizeValue<<1) + offset, sizeValue, sizeValue);
                    MainCanvas.graphics.fillRect(px - offset, py + (sizeValue<<1), sizeValue, sizeValue);

                    MainCanvas.graphics.setColor(0, 0, 0);

                    MainCanvas.graphics.fillRect(px + sizeValue, py + sizeValue, sizeValue, sizeValue);

                    // The caption colour fc, fc/2, 0 follows the same fade.
                    MainCanvas.graphics.setColor(fc,fc / 2,0);

                    MainCanvas.graphics.drawString("SAMPLEWORKS.EXAMPLE",(MainCanvas.screen.getWidth()-MainCanvas.graphics.getFont().stringWidth("SAMPLEWORKS.EXAMPLE")) / 2,(MainCanvas.screen.getHeight()+(sizeValue * 6)) / 2 , 20);
                }

                MainCanvas.instance.repaint();
                MainCanvas.instance.serviceRepaints();

                Thread.sleep(18);

                // fc goes 0, 20, ..., 240, then 255 on the 13th step. spread starts growing on the
                // frame fc passes 150 (160, after 8 steps) and stops at sizeValue.
                if(fc < 255) fc = fc+20;

                if(fc > 255)
                {
                    fc = 255;
                }

                if(fc >= 150 & spread < sizeValue)
                {
                    spread = spread + 8;
                }

                if(spread > sizeValue) spread = sizeValue;
            }

            MainCanvas.graphics.setColor(0, 0, 0);
            MainCanvas.graphics.fillRect(0,0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());

            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();

            Thread.sleep(1000);
        } catch (Throwable th) { throw rethrow(th); }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, and T is inferred as RuntimeException at each
        // call. The original throwable is therefore thrown unchanged, including checked ones such
        // as InterruptedException from Thread.sleep. Callers write throw rethrow(th) so the
        // compiler sees that path end. In run, only an Exception reaches the catch.
        throw (T) thrown;
    }
}
