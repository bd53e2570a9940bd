/*
 * Runs the mob layer of the game. loadMobs fills up to 13 mob templates from a text list,
 * preferring a stored mobs.inf record over the bundled resource. Mobs spawned from those templates
 * live in 24 shared slots, where they are moved, damaged and drawn. The class also drives one
 * dragon mob and a five-entry projectile pool kept in WorldMap.panels. loadMobs must run before
 * spawning or drawing, because items and mobSprites are indexed by a template's active number.
 * Per-frame methods scale motion by WorldMap.frameDelta and share the static mobs array, the
 * dragon fields, and Player's position and health.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class DragonGame {

    /**
     * Live mob slots. The shown loops use indices 1 to 24: slots 1 to 12 take templates with a
     * nonzero flag and slots 13 to 24 take templates whose flag is 0.
     */
    public static Mob[] mobs = new Mob[25];

    static {
        // The loop counter is the shared static MainCanvas.slots[0], so each of these static
        // initializers overwrites whatever value it held.
        for(MainCanvas.slots[0] = 0; MainCanvas.slots[0] <= 24; MainCanvas.slots[0]++) {
            mobs[MainCanvas.slots[0]] = new Mob();
        }
    }

    /**
     * Written only by spawnInSlot, with the slot it filled; spawnMob leaves it unchanged.
     */
    public static int lastSpawnSlot;

    /**
     * Holds 0 until loadMobs sets it to 191. Mob types are compared against it to exempt that type
     * from state 4 in updateMobs and to give it the contact effect in handleMobCollisions.
     */
    private static int dragonId;

    /**
     * The dragon's body. Its health decides which branch drawDragon takes, and its x and y are
     * fixed-point pixel coordinates.
     */
    public static Mob player;//дракон

    /**
     * Four frames per template slot. Slot n uses indices (n-1)*4 to (n-1)*4+3: the first two are
     * mirrored walking frames and the last two are unmirrored.
     */
    private static Image[] mobSprites;
    /**
     * Grows only while the dragon's health is 0 or below, by frameDelta divided by 50 on each
     * drawDragon call.
     */
    public static int shakeCounter;
    private static Image dragonImageRight;
    private static Image dragonImageLeft;
    private static Image[] wingImagesRight;
    /**
     * Fixed-point wing animation position. In the animated branch of drawDragon it is clamped so
     * its integer part is 1 to 4 before it indexes the wing arrays with minus one.
     */
    private static int wingFrame;
    private static Image[] wingImagesLeft;
    /**
     * Signed fixed-point step added to wingFrame each frame. It flips sign at either end, so the
     * wings ping-pong through frames 1 to 4.
     */
    private static int wingPhase;
    /**
     * Phase for the sine bob of body and wings. It is wrapped by subtracting Fixed.of(3,14000)
     * once it goes past that value.
     */
    private static int bobAngle;
    /**
     * Fixed-point horizontal speed of the dragon. Its sign also picks which body and wing images
     * are drawn.
     */
    public static int velocityX;
    private static int velocityY;
    public static int hitCounter;

    static {
        lastSpawnSlot = 0;
        dragonId = 0;
        player = new Mob();
        // Every image field and array slot starts as a 1x1 image; loadMobs and parseMobLine later
        // overwrite them with cropped sprites.
        dragonImageRight = Image.createImage(1, 1);
        dragonImageLeft = Image.createImage(1, 1);
        wingImagesRight = new Image[4];
        for(MainCanvas.slots[0] = 0; MainCanvas.slots[0] <= 3; MainCanvas.slots[0]++) {
            wingImagesRight[MainCanvas.slots[0]] = Image.createImage(1, 1);
        }
        wingImagesLeft = new Image[4];
        for(MainCanvas.slots[0] = 0; MainCanvas.slots[0] <= 3; MainCanvas.slots[0]++) {
            wingImagesLeft[MainCanvas.slots[0]] = Image.createImage(1, 1);
        }
        wingFrame = 0;
        wingPhase = 0;
        bobAngle = 0;
        velocityX = 0;
        velocityY = 0;
        shakeCounter = 0;
        hitCounter = 0;
        //массив для хранения изображений мобов (по 4 кадра на вид)
        mobSprites = new Image[13*4+1];
        // Allocates 13*4+1 = 53 entries. Template slot 13 uses indices 48 to 51.
        for(MainCanvas.slots[0] = 0; MainCanvas.slots[0] <= 13*4; MainCanvas.slots[0]++) {
            mobSprites[MainCanvas.slots[0]] = Image.createImage(1, 1);
        }
    }

    /**
     * Spawns a mob from template itemIndex (1 to 13) at the given pixel position. Any other index
     * is ignored. A template that was never filled has active 0, so the copied slot stays
     * inactive.
     */
    public static void spawnDrop(int itemIndex, int posX, int posY) {
        if ((itemIndex > 0) & (itemIndex <= 13)) {
            spawnInSlot(items[itemIndex - 1], posX, posY);
        }
    }

    /**
     * Mob templates parsed from the list. A filled template's active field holds its own 1-based
     * index, which later selects its sprite set; 0 marks the template as free.
     */
    private static Mob[] items;
    /**
     * Counts templates with a nonzero flag. parseMobLine increments it, and spawnHostileMobs
     * recomputes it before dividing 12 by it.
     */
    private static int activeItemCount;
    private static int inactiveItemCount;
    /**
     * The flag of the mob last placed by spawnInSlot. When it is nonzero, spawnMob draws one extra
     * random number and then clears it.
     */
    private static int lastSpawnType;
    private static int edgeColumn;
    /**
     * Fixed-point animation clock. drawMobs adds its integer part to a frame index and uses it to
     * choose between the two flame images.
     */
    private static int frameTick;

    static {
        items = new Mob[13];
        for(MainCanvas.slots[0] = 0; MainCanvas.slots[0] <= 12; MainCanvas.slots[0]++) {
            items[MainCanvas.slots[0]] = new Mob();
        }
        activeItemCount = 0;
        inactiveItemCount = 0;
        edgeColumn = 0;
        frameTick = 0;
        lastSpawnType = 0;
    }

    /**
     * Loads the dragon and wing images, clears all 13 templates, and then parses one template per
     * line. Lines come from the stored record if hasRecord returns 1; otherwise they come from the
     * resource mobFile. A missing image makes the IOException escape unchecked through
     * sneakyThrow.
     */
    public static void loadMobs(String mobFile) {
        String str = null;
        Image image;
        Image image2;
        Image image3;
        image = Image.createImage(1, 1);

        // Fixes the type number that the collision and state code treat as the dragon.
        dragonId = 191;

        try {
            dragonImageRight = Image.createImage("/dragon.png");
            // Transform argument 2 produces the mirrored copy of the body, used when velocityX is
            // not negative.
            dragonImageLeft = ImageUtil.cropImage(dragonImageRight, 0, 0, dragonImageRight.getWidth(), dragonImageRight.getHeight(), 2);

            String wingsRight = "/dragon_wings.png";
            image = Image.createImage(wingsRight);
        } catch(IOException e) {
            throw sneakyThrow(e);
        }

        for (int i = 0; i <= 3; i++) {
            // The wing sheet holds four 24x64 frames side by side, so frame i starts at x = i*24;
            // for example i = 2 crops from x = 48. Each frame is stored both unmirrored (transform
            // 0) and mirrored (transform 2).
            image2 = ImageUtil.cropImage(image, i * 24, 0, 24, 64, 0);
            wingImagesRight[i] = image2;
            image3 = ImageUtil.cropImage(image, i * 24, 0, 24, 64, 2);
            wingImagesLeft[i] = image3;
        }
        // A 240-pixel-wide screen gives 240/32 - 3 = 4.
        edgeColumn = MainCanvas.screen.getWidth() / 32 - 3;
        frameTick = Fixed.fromInt(0);
        image = Image.createImage(1, 1);
        // The counts restart at 0 because parseMobLine increments them once per template it fills.
        activeItemCount = 0;
        inactiveItemCount = 0;
        // Clears the fields that mark a template as used. Speed and variant are not cleared here,
        // but parseMobLine overwrites them in every template it fills.
        for (int i = 1; i <= 13; i++) {
            items[i - 1].type = 0;
            items[i - 1].active = 0;
            items[i - 1].damage = 0;
            items[i - 1].health = 0;
            items[i - 1].flag = 0;
        }
        MemoryUtil.collectGarbage();
        // A user-stored list takes precedence. Each newline-separated piece is passed to
        // parseMobLine with no stop marker, and the method returns so the bundled resource is
        // never opened.
        if ((RmsStorage.hasRecord(new StringBuffer().append(WorldMap.pathPrefix).append("rescraft/").append("mobs").append(".inf").toString()) == 1)) {
            StringSplitter.clear();
            StringSplitter.split(RmsStorage.readString(new StringBuffer().append(WorldMap.pathPrefix).append("rescraft/").append("mobs").append(".inf").toString()), "\n");
            for (int i = 0; i <= StringSplitter.count() - 1; i++) {
                str = StringSplitter.get(i);
                parseMobLine(str);
            }
            return;
        }
        InputStream stream;
        if (((stream = StringUtil.openResource(mobFile)) != null)) {
            do {
                // Reading stops at "#end", at a line whose first character is '#' (code 35), or at
                // an empty line, and the stopping line itself is not parsed.
                str = new String(StringUtil.readLine(stream));
                // чтение прекращается на "#end" и на строке-комментарии
                if (!((str.compareTo("#end") != 0) & (StringUtil.charAt(str, 0) != 35) & (str.compareTo("") != 0))) {
                    break;
                }
                parseMobLine(str);
            } while (!((str.compareTo("#end") == 0) | (str.compareTo("") == 0)));
        }
        StringUtil.closeStream(stream);
    }

    /**
     * Parses one line of the form name(type,health,speed,damage,variant) into the first free
     * template. If all 13 templates are taken, the line is dropped. For example, "abc(7,10,2,3,0)"
     * landing in template 1 loads "/abc.png" into mobSprites 0 to 3, stores type 7, health 10,
     * speed 2, damage 3 and variant 0, sets flag to -1 because damage is above 0, and raises
     * activeItemCount.
     */
    private static void parseMobLine(String str) {
        String str2;
        int slots0;
        Mob mobEntry;
        int i;
        int c;
        int animPhase = 1;
        mobEntry = new Mob();
        str2 = new String("");
        slots0 = 0;
        // A template is free when its active field is 0; the scan takes the lowest such index.
        for (i = 1; i <= 13; i++) {
            if (!(items[i - 1].active != 0)) {
                slots0 = i;
                break;
            }
        }
        if (((slots0 > 0) & (slots0 <= 13))) {
            // Characters are collected into str2 until one of '(', ',' or ')' is reached.
            // animPhase counts which field that delimiter closes: 1 is the name and 2 to 6 are the
            // numbers.
            for (i = 0; i <= str.length(); i++) {
                if (((((c = StringUtil.charAt(str, i)) == '(') | (c == ',')) | (c == ')'))) {
                    if ((animPhase == 1)) {
                        String name = str2;
                        int index = slots0;

                        Image.createImage(1, 1);
                        // Base index into mobSprites for this template. Template 3, for example,
                        // starts at (3-1)<<2 = 8.
                        int baseIndex = (index - 1) << 2;
                        String path = String.valueOf('/') + name;

                        // Встроенный спрайт моба: слеш + имя + .png
                        Image spriteSource;
                        try {
                            spriteSource = Image.createImage(path + ".png");
                        } catch(IOException e) {
                            throw sneakyThrow(e);
                        }

                        // Спрайт из пользовательской папки, если он там есть
                        String customPath = WorldMap.pathPrefix + "rescraft/mobs/" + name;
                        // A PNG stored under the user path with the same name replaces the bundled
                        // sprite just loaded.
                        if (RmsStorage.hasRecord(customPath + ".png") == 1) {
                            spriteSource = ImageLoader.loadImage(customPath + ".png");
                        }

                        // The sprite is split into two halves of equal width, each cropped 32
                        // pixels high; a 32-pixel-wide image yields two 16-pixel frames.
                        int frameWidth = spriteSource.getWidth() / 2;
                        // Левый кадр (0,0) – отражённый
                        Image frame1 = ImageUtil.cropImage(spriteSource, 0, 0, frameWidth, 32, 2);
                        mobSprites[baseIndex] = frame1;
                        // Правый кадр (frameWidth, 0) – отражённый
                        Image frame2 = ImageUtil.cropImage(spriteSource, frameWidth, 0, frameWidth, 32, 2);
                        mobSprites[baseIndex+1] = frame2;
                        // Те же два кадра без отражения
                        Image frame3 = ImageUtil.cropImage(spriteSource, 0, 0, frameWidth, 32, 0);
                        mobSprites[baseIndex+2] = frame3;
                        Image frame4 = ImageUtil.cropImage(spriteSource, frameWidth, 0, frameWidth, 32, 0);
                        mobSprites[baseIndex+3] = frame4;

                        str2 = new String("");
                    }
                    if ((animPhase == 2)) {
                        mobEntry.type = StringUtil.parseInt(str2);
                        str2 = new String("");
                    }
                    if ((animPhase == 3)) {
                        mobEntry.health = StringUtil.parseInt(str2);
                        str2 = new String("");
                    }
                    if ((animPhase == 4)) {
                        mobEntry.speed = StringUtil.parseInt(str2);
                        str2 = new String("");
                    }
                    if ((animPhase == 5)) {
                        mobEntry.damage = StringUtil.parseInt(str2);
                        str2 = new String("");
                    }
                    if ((animPhase == 6)) {
                        mobEntry.variant = StringUtil.parseInt(str2);
                        str2 = new String("");
                    }
                    // The closing parenthesis ends parsing, so anything after it on the line is
                    // ignored.
                    if ((c == ')')) {
                        break;
                    }
                    animPhase++;
                } else {
                    String str4 = new StringBuffer().append(str2).append((char) c).toString();
                    str2 = new String(str4);
                }
            }
            // Field values come from mobEntry. A line missing some numbers therefore leaves those
            // fields at whatever a fresh Mob holds.
            items[slots0 - 1].type = mobEntry.type;
            items[slots0 - 1].health = mobEntry.health;
            items[slots0 - 1].speed = mobEntry.speed;
            items[slots0 - 1].damage = mobEntry.damage;
            // Storing the template's own index in active lets spawned copies carry it, and
            // drawMobs turns it back into a sprite base.
            items[slots0 - 1].active = slots0;
            items[slots0 - 1].variant = mobEntry.variant;
            // A damage above 0 marks the template with flag -1, which routes its mobs to slots 1
            // to 12 and makes them chase the player in updateMobs.
            if ((mobEntry.damage > 0)) {
                items[slots0 - 1].flag = -1;
            } else {
                items[slots0 - 1].flag = 0;
            }
            if ((items[slots0 - 1].flag != 0)) {
                activeItemCount++;
            } else {
                inactiveItemCount++;
            }
        }
    }

    /**
     * Copies a template into the first free slot of its half of mobs and places it at pixel (posX,
     * posY). If that half is full, nothing is spawned.
     */
    private static void spawnInSlot(Mob sourceMob, int posX, int posY) {
        System.out.println("Спавн моба по запросу");
        int second;
        int validation;
        // A nonzero flag uses slots 1 to 12 and a zero flag uses slots 13 to 24, so the two groups
        // never compete for a slot.
        if((sourceMob.flag != 0)) {
            second = 1;
            validation = 12;
        } else {
            second = 13;
            validation = 24;
        }
        // Free means active is 0, and the lowest free index wins.
        for(int slot = second; slot <= validation; slot++) {
            if(!(mobs[slot].active != 0)) {
                lastSpawnSlot = slot;
                mobs[slot].flag = sourceMob.flag;
                lastSpawnType = sourceMob.flag;
                mobs[slot].active = sourceMob.active;
                mobs[slot].health = sourceMob.health;
                mobs[slot].damage = sourceMob.damage;
                mobs[slot].speed = sourceMob.speed;
                mobs[slot].type = sourceMob.type;
                // Speeds above 5 are reset to 1, not capped at 5; a template speed of 9 spawns
                // with speed 1.
                if((mobs[slot].speed > 5)) {
                    mobs[slot].speed = 1;
                }
                // Masking off the sign bit keeps the random value non-negative before the modulo,
                // giving state 1 or 2, so the mob starts walking right or left.
                mobs[slot].state = (MainCanvas.random.nextInt() & 2147483647) % 2+1;
                mobs[slot].x = Fixed.fromInt(posX);
                mobs[slot].y = Fixed.fromInt(posY);
                mobs[slot].carried = 0;
                // Only type 137 gets a carried value, a random number from 40 to 56.
                if((sourceMob.type == 137)) {
                    mobs[slot].carried = (MainCanvas.random.nextInt() & 2147483647) % 17+40;
                }
                return;
            }
        }
    }

    /**
     * Modal picker that blocks in its own loop until FIRE is pressed. It shows the sprite of
     * template 1 to 13 with arrows, then spawns the chosen template at (anchorX, anchorY) through
     * spawnInSlot. Any Throwable, including the InterruptedException from sleep, is rethrown
     * unchecked.
     */
    public static void chooseOption(int anchorX, int anchorY) {
        try {
            int spriteIndex = 0;//анимация спрайта
            int textY = MainCanvas.screen.getHeight() / 2 + 30;//отрисовка надписи OK
            boolean selectionDone = false;
            int cumulative = 1;
            int itemSelection = 1;
            int arrowWidth = MainCanvas.graphics.getFont().stringWidth(">");
            do {
                Gui.drawBackground();
                Gui.drawPanel();
                // Shows frame spriteIndex (0 or 1) of the selected template. Anchor 4|16 is
                // LEFT|TOP, so the image's top-left corner is 8 pixels left of centre and 16 above
                // it.
                MainCanvas.graphics.drawImage(mobSprites[((itemSelection - 1 << 2) + spriteIndex)], MainCanvas.screen.getWidth() / 2 - 8, MainCanvas.screen.getHeight() / 2 - 16, 4 | 16);
                MainCanvas.graphics.setColor(255, 255, 255);
                MainCanvas.graphics.drawString("<", (MainCanvas.screen.getWidth() / 2 - 30) - arrowWidth, MainCanvas.screen.getHeight() / 2 - 10, 4 | 16);
                MainCanvas.graphics.drawString(">", MainCanvas.screen.getWidth() / 2 + 30, MainCanvas.screen.getHeight() / 2 - 10, 4 | 16);
                Gui.drawCenteredText("OK", textY, 1);
                MainCanvas.instance.repaint();
                MainCanvas.instance.serviceRepaints();
                Thread.sleep(20);
                // cumulative starts at 1 and trips when it reaches 13, so the preview frame
                // toggles every 12 passes of the roughly 20 ms loop.
                if((++cumulative > 0xc)) {
                    spriteIndex++;
                    if((spriteIndex == 2)) {
                        spriteIndex = 0;
                    }
                    cumulative = 1;
                }
                // Only one key is consumed per pass. A keyCode of 0 leaves gameAction at 0, which
                // matches none of the tests below.
                int keyCode = MainCanvas.takeLastKey();
                int gameAction = 0;
                if((keyCode != 0)) {
                    gameAction = MainCanvas.instance.getGameAction(keyCode);
                }
                // The selection is bounded to 1 to 13 by refusing to step past either end.
                if(((gameAction == Canvas.LEFT) && (itemSelection > 1))) {
                    itemSelection--;
                }
                if(((gameAction == Canvas.RIGHT) && (itemSelection < 13))) {
                    itemSelection++;
                }
                if((gameAction == Canvas.FIRE)) {
                    selectionDone = true;
                }
            } while(!(selectionDone));
            Gui.restoreScreen();
            // The screen is restored before spawning, and the template is taken as is, even if
            // that slot was never filled.
            spawnInSlot(items[itemSelection - 1], anchorX, anchorY);
        } catch(Throwable programmerException) {
            // sneakyThrow lets a checked exception leave a method that declares none.
            throw sneakyThrow(programmerException);
        }
    }

    /**
     * Clears projectile slot idx (1-based). An x of 0 is what addParticle treats as free and what
     * updateParticles and drawParticles skip.
     */
    private static void resetParticle(int idx) {
        WorldMap.panels[idx-1].x = Fixed.fromInt(0);
        WorldMap.panels[idx-1].y = Fixed.fromInt(0);
        WorldMap.panels[idx-1].sx = Fixed.fromInt(0);
        WorldMap.panels[idx-1].sy = Fixed.fromInt(0);
        WorldMap.panels[idx-1].alignment = 0;
    }

    /**
     * Steps each of the five projectiles in WorldMap.panels and then resolves its hits. A nonzero
     * alignment targets the dragon first and then the mobs in slots 1 to 24; alignment 0 targets
     * Player.
     */
    public static void updateParticles() {
        for(int index = 1; index <= 5; index++) {
            // Only slots with x above 0 are live. A projectile placed at x 0 is treated as empty.
            if(WorldMap.panels[index-1].x > Fixed.fromInt(0)) {
                // Gravity adds 1 to sy each frame up to 4, but only while sx is 0, so projectiles
                // moving sideways fly straight.
                if(((WorldMap.panels[index-1].sy < Fixed.fromInt(4)) & (WorldMap.panels[index-1].sx == Fixed.fromInt(0)))) {
                    WorldMap.panels[index-1].sy = WorldMap.panels[index-1].sy+Fixed.fromInt(1);
                }
                // Each axis is tested separately at the next position along that axis, and a
                // nonzero map state there zeroes the speed on that axis alone.
                if(WorldMap.getStateAtPixel(Fixed.toInt(WorldMap.panels[index-1].x+WorldMap.panels[index-1].sx),Fixed.toInt(WorldMap.panels[index-1].y)) != 0) {
                    WorldMap.panels[index-1].sx = Fixed.fromInt(0);
                }
                if(WorldMap.getStateAtPixel(Fixed.toInt(WorldMap.panels[index-1].x),Fixed.toInt(WorldMap.panels[index-1].y+WorldMap.panels[index-1].sy)) != 0) {
                    WorldMap.panels[index-1].sy = Fixed.fromInt(0);
                }
                // Motion is velocity times frameDelta, matching the other per-frame updates.
                WorldMap.panels[index-1].y = WorldMap.panels[index-1].y+Fixed.mul(WorldMap.panels[index-1].sy,WorldMap.frameDelta);
                WorldMap.panels[index-1].x = WorldMap.panels[index-1].x+Fixed.mul(WorldMap.panels[index-1].sx,WorldMap.frameDelta);
                // A projectile that has stopped on both axes is removed. With spawnEnabled 0 and a
                // nonzero alignment it also leaves a particle of type 147 where it stopped.
                if(((WorldMap.panels[index-1].sx == Fixed.fromInt(0))&(WorldMap.panels[index-1].sy == Fixed.fromInt(0)))) {
                    if((WorldMap.spawnEnabled == 0) && WorldMap.panels[index-1].alignment != 0) {
                        WorldMap.spawnParticles(147,1,Fixed.toInt(WorldMap.panels[index-1].x),Fixed.toInt(WorldMap.panels[index-1].y),0,0);
                    }
                    resetParticle(index);
                }
                // Positions below 0 or above 2048 pixels on either axis remove the projectile.
                if(((WorldMap.panels[index-1].x < Fixed.fromInt(0))| (WorldMap.panels[index-1].y < Fixed.fromInt(0)))) {
                    resetParticle(index);
                }
                if(((WorldMap.panels[index-1].x > Fixed.fromInt(2048))| (WorldMap.panels[index-1].y > Fixed.fromInt(2048)))) {
                    resetParticle(index);
                }
                if(WorldMap.panels[index-1].alignment != 0) {
                    // Hitting the dragon costs it 2 health and returns from the method at once, so
                    // slots after this one skip their update this frame.
                    if(player.health > 0 && ((Math.abs(Fixed.toInt(WorldMap.panels[index-1].x-player.x)) < 50) & (Math.abs(Fixed.toInt(WorldMap.panels[index-1].y-player.y)) < 26))) {
                        player.health-=1+1;
                        resetParticle(index);
                        return;
                    }
                    // Only the first active mob within 8 pixels horizontally and 30 vertically is
                    // hit. It loses 4 health and shows -4 for a popup timer of 30.
                    for(int mobIndex = 1; mobIndex <= 24; mobIndex++) {
                        if(mobs[mobIndex].active > 0 && ((Math.abs(Fixed.toInt(mobs[mobIndex].x-WorldMap.panels[index-1].x)) < 8) & (Math.abs(Fixed.toInt(mobs[mobIndex].y-WorldMap.panels[index-1].y)) < 30))) {
                            resetParticle(index);
                            mobs[mobIndex].health-=4;
                            mobs[mobIndex].popupValue = -4;
                            mobs[mobIndex].popupTimer = Fixed.fromInt(30);
                            // A kill grants 1 xp, frees the slot and spawns particles of the mob's
                            // type 8 pixels above its feet.
                            if(mobs[mobIndex].health <= 0) {
                                Player.xp+=1;
                                mobs[mobIndex].active = 0;
                                WorldMap.spawnParticles(mobs[mobIndex].type,1,Fixed.toInt(mobs[mobIndex].x),Fixed.toInt(mobs[mobIndex].y-Fixed.fromInt(8)),0,-1);
                            }
                            break;
                        }
                    }
                } else if((Math.abs(Fixed.toInt(Player.playerPos.x-WorldMap.panels[index-1].x)) < 8) & (Math.abs(Fixed.toInt(Player.playerPos.y-WorldMap.panels[index-1].y)) < 30)) {
                    resetParticle(index);
                    // Damage to Player is 3 times WorldMap.killCount, converted to fixed point.
                    Player.health-=Fixed.fromInt(3*WorldMap.killCount);
                }
            }
        }
    }

    /**
     * Places a projectile, given in whole pixels and pixels per step, into the first free pool
     * slot. If all five are in use, the request is dropped.
     */
    public static void addParticle(int posX, int posY, int velX, int velY, int group) {
        for(int index = 1; index <= 5; index++) {
            // Free is tested as x equal to fixed 0, the same marker resetParticle writes.
            if((WorldMap.panels[index-1].x == Fixed.fromInt(0))){
                WorldMap.panels[index-1].x = Fixed.fromInt(posX);
                WorldMap.panels[index-1].y = Fixed.fromInt(posY);
                WorldMap.panels[index-1].sx = Fixed.fromInt(velX);
                WorldMap.panels[index-1].sy = Fixed.fromInt(velY);
                WorldMap.panels[index-1].alignment = group;
                return;
            }
        }
    }

    /**
     * Draws each live projectile offset by the camera shift (destX, destY).
     */
    public static void drawParticles(int destX, int destY) {
        for(int index = 1; index <= 5; index++) {
            if((WorldMap.panels[index-1].x > Fixed.fromInt(0))) {
                MainCanvas.graphics.setColor(130,80,0);
                // The brown trail runs from the current point back to where the projectile was one
                // velocity step earlier, so faster projectiles leave longer lines.
                MainCanvas.graphics.drawLine(Fixed.toInt(WorldMap.panels[index-1].x+Fixed.fromInt(destX)),Fixed.toInt(WorldMap.panels[index-1].y+Fixed.fromInt(destY)),Fixed.toInt((WorldMap.panels[index-1].x-WorldMap.panels[index-1].sx)+Fixed.fromInt(destX)),Fixed.toInt((WorldMap.panels[index-1].y-WorldMap.panels[index-1].sy)+Fixed.fromInt(destY)));
                MainCanvas.graphics.setColor(255,255,255);
                // A white 1x1 dot marks the head over the trail.
                MainCanvas.graphics.fillRect(Fixed.toInt(WorldMap.panels[index-1].x+Fixed.fromInt(destX)),Fixed.toInt(WorldMap.panels[index-1].y+Fixed.fromInt(destY)),1,1);
            }
        }
    }

    /**
     * Draws the dragon and, while it is alive, also animates and steers it. The body's top-left
     * corner is 48 pixels left of and 32 above player.x/y, and the wings sit 21 pixels right and
     * 17 up from that corner.
     */
    public static void drawDragon(int destX, int destY) {
        // At health 0 or below, the dragon is drawn without bobbing or wing animation, with a glow
        // and a random white spark, and it does not move.
        if(!(player.health > 0)) {
            Gui.drawGlow(Fixed.toInt(player.x+Fixed.fromInt(destX)-Fixed.fromInt(10)),Fixed.toInt(player.y+Fixed.fromInt(destY)-Fixed.fromInt(5)),MainCanvas.screen.getWidth()+MainCanvas.screen.getHeight());

            if((velocityX < Fixed.fromInt(0))) {
                MainCanvas.graphics.drawImage(dragonImageRight,Fixed.toInt(player.x+Fixed.fromInt(destX)-Fixed.fromInt(48)),Fixed.toInt((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)),4 | 16);
                MainCanvas.graphics.drawImage(wingImagesRight[Fixed.toInt(wingFrame)-1],Fixed.toInt(((player.x+Fixed.fromInt(destX)-Fixed.fromInt(48))+Fixed.fromInt(21))),Fixed.toInt(((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)-Fixed.fromInt(17))),4 | 16);
            } else {
                MainCanvas.graphics.drawImage(dragonImageLeft,Fixed.toInt(player.x+Fixed.fromInt(destX)-Fixed.fromInt(48)),Fixed.toInt((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)),4 | 16);
                MainCanvas.graphics.drawImage(wingImagesLeft[Fixed.toInt(wingFrame)-1],Fixed.toInt(((player.x+Fixed.fromInt(destX)-Fixed.fromInt(48))+Fixed.fromInt(21))),Fixed.toInt(((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)-Fixed.fromInt(17))),4 | 16);
            }
            MainCanvas.graphics.setColor(255,255,255);
            // The spark is placed randomly inside a 96x60 pixel box starting at the body's corner.
            MainCanvas.graphics.fillRect(Fixed.toInt(((player.x+Fixed.fromInt(destX)-Fixed.fromInt(48))+Fixed.fromInt((MainCanvas.random.nextInt() & 2147483647) % 96))),Fixed.toInt(((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)+Fixed.fromInt((MainCanvas.random.nextInt() & 2147483647) % 60))),2,2);
            shakeCounter+=Fixed.div(WorldMap.frameDelta,Fixed.fromInt(50));
        } else {
            // Wing and bob phases advance by frameDelta, so the animation speed follows the frame
            // time.
            wingFrame+=Fixed.mul(wingPhase,WorldMap.frameDelta);
            bobAngle+=Fixed.mul(Fixed.of(0,10000),WorldMap.frameDelta);
            // When wingFrame passes either end it is clamped to 1 or 4 and the step is reversed.
            // The array index, toInt(wingFrame)-1, therefore stays 0 to 3 in this branch.
            if((Fixed.toInt(wingFrame) <= 0)) {
                wingFrame = Fixed.fromInt(1);
                wingPhase = Fixed.of(0,20000);
            }
            if((Fixed.toInt(wingFrame) > 4)) {
                wingFrame = Fixed.fromInt(4);
                wingPhase = -Fixed.of(0,20000);
            }
            if((bobAngle > Fixed.of(3,14000))) {
                bobAngle = bobAngle-Fixed.of(3,14000);
            }
            // State 0 is promoted to 1, so a new dragon starts out chasing.
            if((player.state == 0)) {
                player.state = 1;
            }
            if((velocityX < Fixed.fromInt(0))) {
                // The same sine offset bobs the body by up to 8 pixels and the wings by up to 5.
                MainCanvas.graphics.drawImage(dragonImageRight,Fixed.toInt(player.x+Fixed.fromInt(destX)-Fixed.fromInt(48)),Fixed.toInt((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)+Fixed.mul(Fixed.sin(bobAngle),Fixed.fromInt(8))),4 | 16);
                MainCanvas.graphics.drawImage(wingImagesRight[Fixed.toInt(wingFrame)-1],Fixed.toInt(((player.x+Fixed.fromInt(destX)-Fixed.fromInt(48))+Fixed.fromInt(21))),Fixed.toInt((((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)-Fixed.fromInt(17))+Fixed.mul(Fixed.sin(bobAngle),Fixed.fromInt(5)))),4 | 16);
            } else {
                MainCanvas.graphics.drawImage(dragonImageLeft,Fixed.toInt(player.x+Fixed.fromInt(destX)-Fixed.fromInt(48)),Fixed.toInt((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)+Fixed.mul(Fixed.sin(bobAngle),Fixed.fromInt(8))),4 | 16);
                MainCanvas.graphics.drawImage(wingImagesLeft[Fixed.toInt(wingFrame)-1],Fixed.toInt(((player.x+Fixed.fromInt(destX)-Fixed.fromInt(48))+Fixed.fromInt(21))),Fixed.toInt((((player.y-Fixed.fromInt(32))+Fixed.fromInt(destY)-Fixed.fromInt(17))+Fixed.mul(Fixed.sin(bobAngle),Fixed.fromInt(5)))),4 | 16);
            }
            //extrait du mécanisme de contrôle de dragon
            if((player.state == 1)) {
                // In state 1 the dragon steers toward a point 18 pixels above Player. Horizontally
                // there is a 30-pixel dead zone on each side. The speed limit of 2 is checked
                // before each change of frameDelta, so a speed can end up to one frameDelta beyond
                // 2.
                if(((player.x > Player.playerPos.x+Fixed.fromInt(30)))&&(velocityX > Fixed.fromInt(-2))) {
                    velocityX-=WorldMap.frameDelta;
                }
                if(((player.x < Player.playerPos.x-Fixed.fromInt(30)))&&(velocityX < Fixed.fromInt(2))) {
                    velocityX+=WorldMap.frameDelta;
                }
                // Smaller y is higher on screen, so a dragon above the target accelerates downward
                // and one below it accelerates upward.
                if(((player.y < Player.playerPos.y-Fixed.fromInt(18)))&&(velocityY < Fixed.fromInt(2))) {
                    velocityY+=WorldMap.frameDelta;
                }
                if(((player.y > Player.playerPos.y-Fixed.fromInt(18)))&&(velocityY > Fixed.fromInt(-2))) {
                    velocityY-=WorldMap.frameDelta;
                }
                // Contact within 20 pixels horizontally and 40 vertically costs Player 6 fixed
                // health. It switches to state 2 with an upward speed of 1, so the dragon climbs
                // away instead of hitting again each frame.
                if(((Math.abs(Fixed.toInt(player.x-Player.playerPos.x)) < 20)&(Math.abs(Fixed.toInt(player.y-Player.playerPos.y)) < 40))) {
                    Player.health-=Fixed.fromInt(6);
                    player.state = 2;
                    velocityY = Fixed.fromInt(-1);
                }
            } else if((player.state == 2) && (player.y < Player.playerPos.y-Fixed.fromInt(128))) {
                // Once the dragon is more than 128 pixels above Player, it stops climbing and
                // resumes the chase.
                player.state = 1;
                velocityY = Fixed.fromInt(0);
            }
            // Position is integrated after the state logic, using the velocities just updated.
            player.x = player.x+Fixed.mul(velocityX,WorldMap.frameDelta);
            player.y = player.y+Fixed.mul(velocityY,WorldMap.frameDelta);
        }
    }

    /**
     * Applies gravity, landing damage, chase decisions and walking to every active mob in slots 1
     * to 24. Map bounds are taken in pixels: the world spans about 2048 pixels horizontally and
     * the cells are 16 pixels.
     */
    public static void updateMobs() {
        int floorY;
        for(int index = 1; index <= 24; index++) {
            if((mobs[index].active > 0)) {
                // Mobs outside x 64 to 1984 are removed unless their type is 179. The rest of this
                // pass still runs for the removed slot.
                if((((mobs[index].x < Fixed.fromInt(64)) | (mobs[index].x > Fixed.fromInt(1984))) && (mobs[index].type != 179))) {
                    mobs[index].active = 0;
                    String str3 = new StringBuffer().append("Моб под номером ").append(index).toString();
                    String str4 = new StringBuffer().append(str3).append(" вышел за пределы карты и был удален").toString();
                    System.out.println(str4);
                }
                floorY = WorldMap.findFloorY(Fixed.toInt(mobs[index].x+Fixed.fromInt(2)),Fixed.toInt(mobs[index].y-Fixed.fromInt(2)));
                // fallTimer grows by 1 per frame up to 20 and doubles as the fall speed. After
                // damageMobsAt sets it to -2, the next two frames move the mob up by 1×frameDelta
                // and then by 0 before it falls again, which gives a small hop.
                if((mobs[index].fallTimer < 20)) {
                    mobs[index].fallTimer+=1;
                }
                if((mobs[index].y < Fixed.fromInt(floorY))) {
                    mobs[index].y = mobs[index].y+Fixed.mul(Fixed.fromInt(mobs[index].fallTimer),WorldMap.frameDelta);
                } else {
                    // A landing after more than 10 frames of fall costs 4 health. More than 19
                    // frames costs another 4, and the popup then reads -8; landing with fallTimer
                    // 15 costs 4, and with 20 it costs 8.
                    if((mobs[index].fallTimer > 10)) {
                        mobs[index].health-=4;
                        mobs[index].popupValue = -4;
                        mobs[index].popupTimer = Fixed.fromInt(35);
                    }
                    if((mobs[index].fallTimer > 19)) {
                        mobs[index].health-=4;
                        mobs[index].popupValue = -8;
                        mobs[index].popupTimer = Fixed.fromInt(35);
                    }
                    mobs[index].y = Fixed.fromInt(floorY);
                    mobs[index].fallTimer = 0;
                }
                // Flag is -1 or 0, so the bitwise test passes only for mobs with a nonzero flag
                // that are not already in state 4.
                if((mobs[index].flag & (mobs[index].state != 4 ? -1 : 0)) != 0) {
                    // While WorldMap.animFrame is positive, these mobs are set to state 4. Type
                    // 151, the dragonId type and levels 33 and 66 are exempt.
                    if((WorldMap.animFrame > 0) && ((mobs[index].type != 151)&(mobs[index].type != dragonId)&(WorldMap.currentLevel != 33)&(WorldMap.currentLevel != 66))) {
                        mobs[index].state = 4;
                    }
                    // The chase only starts within 96 pixels on both axes. A mob to the right
                    // walks left (state 2), and one to the left walks right (state 1).
                    if(((Math.abs(Fixed.toInt(mobs[index].x-Player.playerPos.x)) <= 96)&(Math.abs(Fixed.toInt(mobs[index].y-Player.playerPos.y)) <= 96))) {
                        if((mobs[index].x > Player.playerPos.x)) {
                            // The neighbouring cell is looked up around WorldMap.blockX and
                            // blockY. A state other than 0 there stops the mob (state 0) instead
                            // of walking.
                            if((WorldMap.getCellState(WorldMap.blockX-1,WorldMap.blockY-1) == 0)) {
                                mobs[index].state = 2;
                            } else {
                                mobs[index].state = 0;
                            }
                        }
                        if((mobs[index].x < Player.playerPos.x)) {
                            if((WorldMap.getCellState(WorldMap.blockX+1,WorldMap.blockY-1) == 0)) {
                                mobs[index].state = 1;
                            } else {
                                mobs[index].state = 0;
                            }
                        }
                        // Type 142 halts within 64 pixels horizontally, leaving its attack to
                        // updateMobSpecials.
                        if(((mobs[index].type == 142)&(Math.abs(Fixed.toInt(mobs[index].x-Fixed.fromInt(Fixed.toInt(Player.playerPos.x)))) <= 64))) {
                            mobs[index].state = 0;
                        }
                        // Within 6 pixels horizontally every chasing mob stops, so it does not
                        // jitter across the player's x.
                        if((Math.abs(Fixed.toInt(mobs[index].x-Player.playerPos.x)) <= 6)) {
                            mobs[index].state = 0;
                        }
                    }
                }
                // Walking only happens while WorldMap.blockX and blockY are both between 3 and
                // 125.
                if((((WorldMap.blockX > 2)&(WorldMap.blockX < 126)&(WorldMap.blockY > 2)&(WorldMap.blockY < 126)))) {
                    if((mobs[index].state == 1)) {
                        // A move of speed×frameDelta is skipped when the cell ahead has state -1.
                        // At the map edges x is pinned to 2031 or 17.
                        if((mobs[index].x < Fixed.fromInt(2032))) {
                            if(WorldMap.getCellState(WorldMap.blockX+1,WorldMap.blockY-1) != -1) {
                                mobs[index].x = mobs[index].x+Fixed.mul(Fixed.fromInt(mobs[index].speed),WorldMap.frameDelta);
                            }
                        } else {
                            mobs[index].x = Fixed.fromInt(2031);
                        }
                    }
                    if((mobs[index].state == 2)) {
                        if((mobs[index].x > Fixed.fromInt(16))) {
                            if(WorldMap.getCellState(WorldMap.blockX-1,WorldMap.blockY-1) != -1) {
                                mobs[index].x = mobs[index].x-Fixed.mul(Fixed.fromInt(mobs[index].speed),WorldMap.frameDelta);
                            }
                        } else {
                            mobs[index].x = Fixed.fromInt(17);
                        }
                    }
                    // The final clamp keeps x within 17 to 2031 pixels; a mob at or below 16 is
                    // set to 20.
                    if((mobs[index].x <= Fixed.fromInt(16))) {
                        mobs[index].x = Fixed.fromInt(20);
                    }
                    if((mobs[index].x >= Fixed.fromInt(2032))) {
                        mobs[index].x = Fixed.fromInt(2031);
                    }
                }
            }
        }
    }

    /**
     * Places one mob from a template into a free slot of its half, at a random map column off
     * screen and on the floor found from y 160. Nothing spawns on level 0, when deathCount is 2,
     * or when that half is full.
     */
    private static void spawnMob(Mob sourceMob) {
        int cumulative;
        int cumulative2;
        int minColumn;
        int maxColumn;
        if(((WorldMap.currentLevel != 0)&(WorldMap.deathCount != 2))) {
            int second;
            int validation;
            if((sourceMob.flag != 0)) {
                second = 1;
                validation = 12;
            } else {
                second = 13;
                validation = 24;
            }
            for(int slot = second; slot <= validation; slot++) {
                if(!(mobs[slot].active != 0)) {
                    mobs[slot].flag = sourceMob.flag;
                    mobs[slot].active = sourceMob.active;
                    mobs[slot].health = sourceMob.health;
                    mobs[slot].damage = sourceMob.damage;
                    mobs[slot].speed = sourceMob.speed;
                    mobs[slot].type = sourceMob.type;
                    if((mobs[slot].speed > 5)) {
                        mobs[slot].speed = 1;
                    }
                    mobs[slot].state = (MainCanvas.random.nextInt() & 2147483647) % 2+1;
                    // Columns within width/32+3 of WorldMap.selectedX are rejected. A 240-pixel
                    // screen with selectedX 60 gives 10, so the random column (5 to 122) must fall
                    // below 50 or above 70.
                    cumulative=MainCanvas.screen.getWidth() / 32+3;
                    minColumn = WorldMap.selectedX-cumulative;
                    maxColumn = WorldMap.selectedX+cumulative;
                    // столбец выбирается за пределами видимой области
                    while(!(((cumulative2 = (MainCanvas.random.nextInt() & 2147483647) % 118+5) < minColumn)| (cumulative2 > maxColumn)));
                    // Columns are 16 pixels wide, so column 80 becomes x = 1280.
                    mobs[slot].x = Fixed.fromInt(cumulative2<<4);
                    // After a spawnInSlot with a nonzero flag, one random number is drawn and
                    // discarded; the marker is then cleared.
                    if((lastSpawnType != 0)) {
                        MainCanvas.random.nextInt();
                    }
                    // The mob is placed 4 pixels above the floor found below x, so updateMobs lets
                    // it drop onto the ground.
                    mobs[slot].y = Fixed.fromInt(WorldMap.findFloorY(Fixed.toInt(mobs[slot].x),160)-4);
                    lastSpawnType = 0;
                    mobs[slot].carried = 0;
                    return;
                }
            }
        }
    }

    /**
     * Spawns mobs from the qualifying templates with a nonzero flag, splitting the 12 slots evenly
     * among them.
     */
    public static void spawnHostileMobs() {
        int count = 0;
        for(int i = 1; i <= 13; i++) {
            // A template qualifies when its variant is 0 or 33 and deathCount is 0, or when its
            // variant equals the current level.
            if((items[i-1].flag & (items[i-1].active > 0 ? -1 : 0)) != 0
                    && ((((items[i-1].variant == 0) | (items[i-1].variant == 33)) & (WorldMap.deathCount == 0)) | (items[i-1].variant == WorldMap.currentLevel))) {
                count++;
            }
        }
        // The count is stored first, because the second pass divides by it.
        activeItemCount = count;
        for(int i = 1; i <= 13; i++) {
            if((items[i-1].flag & (items[i-1].active != 0 ? -1 : 0)) != 0
                    && ((((items[i-1].variant == 0) | (items[i-1].variant == 33)) & (WorldMap.deathCount == 0)) | (items[i-1].variant == WorldMap.currentLevel))
                    && (activeItemCount != 0)) {
                // Each qualifying template gets 12/count spawns, rounded down. Three templates get
                // 4 each and fill slots 1 to 12, five get 2 each, and 13 would get none.
                for(int n = 1; n <= 12 / activeItemCount; n++) {
                    spawnMob(items[i-1]);
                }
            }
        }
    }

    /**
     * Mirror of spawnHostileMobs for templates whose flag is 0, filling slots 13 to 24.
     */
    public static void spawnPassiveMobs() {
        int count = 0;
        for(int i = 1; i <= 13; i++) {
            // For flag 0, ~flag is -1, so the test passes; for flag -1, ~flag is 0, so it fails.
            if((~items[i-1].flag & (items[i-1].active > 0 ? -1 : 0)) != 0
                    && ((((items[i-1].variant == 0) | (items[i-1].variant == 33)) & (WorldMap.deathCount == 0)) | (items[i-1].variant == WorldMap.currentLevel))) {
                count++;
            }
        }
        inactiveItemCount = count;
        for(int i = 1; i <= 13; i++) {
            if((~items[i-1].flag & (items[i-1].active != 0 ? -1 : 0)) != 0
                    && ((((items[i-1].variant == 0) | (items[i-1].variant == 33)) & (WorldMap.deathCount == 0)) | (items[i-1].variant == WorldMap.currentLevel))
                    && (inactiveItemCount != 0)) {
                // With four qualifying templates, each gets 12/4 = 3 spawns.
                for(int n = 1; n <= 12 / inactiveItemCount; n++) {
                    spawnMob(items[i-1]);
                }
            }
        }
    }

    /**
     * Gives each active mob a random state from 0 to 2 (idle, right or left). Mobs with flag -1
     * and the slot equal to WorldMap.selectedMob are skipped.
     */
    public static void randomizeMobStates() {
        for(int i = 1; i <= 24; i++) {
            // The index is compared with selectedMob as a slot number from 1 to 24.
            if(((mobs[i].active != 0) & (WorldMap.selectedMob != i)) && mobs[i].flag != -1) {
                mobs[i].state = (MainCanvas.random.nextInt() & 2147483647) % 3;
            }
        }
    }

    /**
     * Draws every active mob with the camera shift (destX, destY), picking frames by state and
     * frameTick, plus a rising damage number while popupTimer is positive.
     */
    public static void drawMobs(int destX, int destY) {
        for(int i = 1; i <= 24; i++) {
            if(mobs[i].active != 0) {
                // Shift binds looser than minus, so this is (active-1)<<2; an active value of 3
                // gives base 8.
                int spriteBase = mobs[i].active - 1 << 2;
                // A carrying type 151 shows its carried block image 26 pixels up: 20 pixels to the
                // left when walking left (state 2), otherwise 2 pixels to the right.
                if((mobs[i].type == 151) & (mobs[i].carried > 0)) {
                    if(mobs[i].state == 2) {
                        MainCanvas.graphics.drawImage(WorldMap.blockImages[mobs[i].carried], Fixed.toInt(mobs[i].x - Fixed.fromInt(20) + Fixed.fromInt(destX)),
                                Fixed.toInt(mobs[i].y - Fixed.fromInt(26) + Fixed.fromInt(destY)), 4 | 16);
                    }
                    if((mobs[i].state == 1) | (mobs[i].state == 0)) {
                        MainCanvas.graphics.drawImage(WorldMap.blockImages[mobs[i].carried], Fixed.toInt(mobs[i].x + Fixed.fromInt(destX) + Fixed.fromInt(2)),
                                Fixed.toInt(mobs[i].y - Fixed.fromInt(26) + Fixed.fromInt(destY)), 4 | 16);
                    }
                }
                // State 0 draws the first frame only, so idle mobs do not animate.
                if(mobs[i].state == 0) {
                    MainCanvas.graphics.drawImage(mobSprites[spriteBase], Fixed.toInt(mobs[i].x - Fixed.fromInt(8) + Fixed.fromInt(destX)),
                            Fixed.toInt(mobs[i].y - Fixed.fromInt(32) + Fixed.fromInt(destY)), 4 | 16);
                }
                // State 1 uses the mirrored pair (base, base+1) and state 2 uses the unmirrored
                // pair (base+2, base+3), stepped by the integer part of frameTick.
                if(mobs[i].state == 1) {
                    MainCanvas.graphics.drawImage(mobSprites[spriteBase + Fixed.toInt(frameTick)], Fixed.toInt(mobs[i].x - Fixed.fromInt(8) + Fixed.fromInt(destX)),
                            Fixed.toInt(mobs[i].y - Fixed.fromInt(32) + Fixed.fromInt(destY)), 4 | 16);
                }
                if(mobs[i].state == 2) {
                    MainCanvas.graphics.drawImage(mobSprites[spriteBase + 2 + Fixed.toInt(frameTick)], Fixed.toInt(mobs[i].x - Fixed.fromInt(8) + Fixed.fromInt(destX)),
                            Fixed.toInt(mobs[i].y - Fixed.fromInt(32) + Fixed.fromInt(destY)), 4 | 16);
                }
                // State 4 draws the idle frame with one of two flame images 16 pixels up,
                // alternating on frameTick.
                if(mobs[i].state == 4) {
                    MainCanvas.graphics.setColor(255, 255, 255);
                    MainCanvas.graphics.drawImage(mobSprites[spriteBase], Fixed.toInt(mobs[i].x - Fixed.fromInt(8) + Fixed.fromInt(destX)),
                            Fixed.toInt(mobs[i].y - Fixed.fromInt(32) + Fixed.fromInt(destY)), 4 | 16);
                    if(Fixed.toInt(frameTick) == 0) {
                        MainCanvas.graphics.drawImage(WorldMap.flameImage1, Fixed.toInt(mobs[i].x - Fixed.fromInt(8) + Fixed.fromInt(destX)),
                                Fixed.toInt(mobs[i].y - Fixed.fromInt(16) + Fixed.fromInt(destY)), 4 | 16);
                    } else {
                        MainCanvas.graphics.drawImage(WorldMap.flameImage2, Fixed.toInt(mobs[i].x - Fixed.fromInt(8) + Fixed.fromInt(destX)),
                                Fixed.toInt(mobs[i].y - Fixed.fromInt(16) + Fixed.fromInt(destY)), 4 | 16);
                    }
                }
                if(mobs[i].popupTimer > Fixed.fromInt(0)) {
                    // всплывающее число урона поднимается над мобом
                    MainCanvas.graphics.setColor(200, 0, 0);
                    // The number rises as the timer runs down: its y is the mob's y minus 30 minus
                    // (30 - timer). A timer of 30 draws it 30 pixels up, and 10 draws it 50 pixels
                    // up.
                    MainCanvas.graphics.drawString(new StringBuffer().append("").append(mobs[i].popupValue).toString(),
                            Fixed.toInt(mobs[i].x - Fixed.fromInt(8) + Fixed.fromInt(destX)),
                            Fixed.toInt(mobs[i].y - Fixed.fromInt(30) - (Fixed.fromInt(30) - mobs[i].popupTimer) + Fixed.fromInt(destY)), 4 | 16);
                    // The popup countdown happens here during drawing, by frameDelta on each call.
                    mobs[i].popupTimer = mobs[i].popupTimer - Fixed.mul(Fixed.fromInt(1), WorldMap.frameDelta);
                }
            }
        }
    }

    /**
     * Advances the clock that animates walking frames and flames, scaled by frameDelta and
     * wrapping to 0 at Fixed.of(1,50000).
     */
    public static void advanceFrameTick() {
        frameTick+=Fixed.mul(WorldMap.frameDelta,Fixed.of(0,69999));
        if((frameTick >= Fixed.of(1,50000))) {
            frameTick = Fixed.fromInt(0);
        }
    }

    /**
     * Applies damage from tiles to Player and to each active mob, and contact damage from mobs
     * with a nonzero flag to Player when value is 0. Tile 13 sets mobs burning (state 4) and
     * drains 6 health per call, and tile 4 puts them out.
     */
    public static void handleMobCollisions(int value) {
        int column;
        int row;
        // The tile under WorldMap.selectedX/selectedY, both 1-based, is the one checked for
        // Player.
        if((WorldMap.tiles[WorldMap.selectedX-1][WorldMap.selectedY-1] == 13)) {
            Player.health-=Fixed.fromInt(4);
            WorldMap.eventTimer = 0;
        }
        if((WorldMap.tiles[WorldMap.selectedX-1][WorldMap.selectedY-1] == 4)) {
            WorldMap.addEffect(1,-1);
        }
        for(int index = 1; index <= 24; index++) {
            if((mobs[index].active != 0)) {
                // The mob's cell is its pixel position divided by 16 plus 1, clamped to 2 to 126;
                // x 100 gives column 7, and x 8 gives 1, which is clamped to 2.
                column = (Fixed.toInt(mobs[index].x) / 16)+1;
                row = (Fixed.toInt(mobs[index].y) / 16)+1;
                if((column < 2)) {
                    column = 2;
                }
                if((column > 126)) {
                    column = 126;
                }
                if((row < 2)) {
                    row = 2;
                }
                if((row > 126)) {
                    row = 126;
                }
                // Tiles are sampled 8 pixels above the mob's feet. The tile 4 check runs before
                // the tile 13 check, so tile 13 always wins.
                if(((WorldMap.getTileAtPixel(Fixed.toInt(mobs[index].x),Fixed.toInt(mobs[index].y-Fixed.fromInt(8))) == 4)&(mobs[index].state == 4))) {
                    mobs[index].state = 1;
                }
                if((WorldMap.getTileAtPixel(Fixed.toInt(mobs[index].x),Fixed.toInt(mobs[index].y-Fixed.fromInt(8))) == 13)) {
                    mobs[index].state = 4;
                }
                if((mobs[index].state == 4)) {
                    mobs[index].health-=6;
                }
                // Tile damage can kill a mob here without granting xp.
                if((mobs[index].health <= 0)) {
                    mobs[index].active = 0;
                }
                // Contact means within 16 pixels horizontally and 26 vertically of Player.
                if((mobs[index].flag != 0) && (value == 0) && ((Math.abs(Fixed.toInt(mobs[index].x-Player.playerPos.x)) < 16)&(Math.abs(Fixed.toInt(mobs[index].y-Player.playerPos.y)) < 26))) {
                    if((WorldMap.flags != 0)) {
                        VibrationHelper.vibrate(50);
                    }
                    // Contact drains damage×killCount×frameDelta per call. The camera y is set to
                    // -4 and Player is pushed 1 pixel up, and the mob stops.
                    Player.health = Player.health-Fixed.mul(Fixed.fromInt(mobs[index].damage*WorldMap.killCount),WorldMap.frameDelta);
                    Player.cameraPos.y = Fixed.fromInt(-4);
                    Player.playerPos.y-=Fixed.fromInt(1);
                    mobs[index].state = 0;
                    // Type 40 also jumps 3 pixels and triggers effect 2 with value 200.
                    if((mobs[index].type == 40)) {
                        mobs[index].y-=Fixed.fromInt(3);
                        WorldMap.addEffect(2,200);
                    }
                    // The dragonId type marks the map around its clamped cell and then removes
                    // itself on contact.
                    if((mobs[index].type == dragonId)) {
                        WorldMap.drawDamageOverlay(column,row,35,-1);
                        WorldMap.markNearby(column,row);
                        mobs[index].active = 0;
                    }
                }
            }
        }
    }

    /**
     * Runs type-specific behaviour. Type 142 shoots projectiles at Player, and type 151 teleports
     * at random and picks up or puts down blocks.
     */
    public static void updateMobSpecials() {
        int variantIndex;
        int limit;
        int column;
        int row;
        for(int slot = 1; slot <= 24; slot++) {
            if((mobs[slot].active != 0)) {
                // Range is 112 pixels horizontally and 48 vertically. A projectile is requested on
                // every call while in range, and addParticle drops it when all five slots are
                // busy.
                if((mobs[slot].type == 142) && ((Math.abs(Fixed.toInt(Player.playerPos.x-mobs[slot].x)) < 112)&(Math.abs(Fixed.toInt(Player.playerPos.y-mobs[slot].y)) < 48))) {
                    variantIndex = -5;
                    if((mobs[slot].x < Player.playerPos.x)) {
                        variantIndex = 5;
                    }
                    // Horizontal speed is 5 toward Player, and vertical speed is the height gap
                    // divided by 5, truncated; a gap of 30 pixels gives 6. Since sx is not 0,
                    // updateParticles applies no gravity.
                    limit = Fixed.toInt(Fixed.div(Player.playerPos.y-mobs[slot].y,Fixed.fromInt(Math.abs(variantIndex))));
                    int index2 = Fixed.toInt(mobs[slot].x);
                    int index = Fixed.toInt(mobs[slot].y-Fixed.fromInt(20));
                    // Group 0 makes the projectile hit Player and not the mobs.
                    addParticle(index2,index,variantIndex,limit,0);
                }
                if((mobs[slot].type == 151)) {
                    // A random value above 35 out of 0 to 49 (14 in 50) moves the mob to a random
                    // column from 5 to 122, 4 pixels above the floor found from y 16.
                    if(((MainCanvas.random.nextInt() & 2147483647) % 50 > 35)) {
                        mobs[slot].x = Fixed.fromInt(((MainCanvas.random.nextInt() & 2147483647) % 118+5)<<4);
                        mobs[slot].y = Fixed.fromInt(WorldMap.findFloorY(Fixed.toInt(mobs[slot].x),16)-4);
                    }
                    // A block action happens when the random value from 0 to 299 is above 295, 4
                    // times in 300.
                    if(((MainCanvas.random.nextInt() & 2147483647) % 300 > 295)) {
                        column = (Fixed.toInt(mobs[slot].x) / 16)+1;
                        row = (Fixed.toInt(mobs[slot].y) / 16)+1;
                        if((column < 2)) {
                            column = 2;
                        }
                        if((column > 127)) {
                            column = 127;
                        }
                        if((row < 2)) {
                            row = 2;
                        }
                        if((row > 126)) {
                            row = 126;
                        }
                        // An empty-handed mob takes a tile of value 1, 2 or 28 from its own cell
                        // and clears that cell.
                        if((mobs[slot].carried == 0)) {
                            if(((WorldMap.tiles[column-1][row-1] == 1)|(WorldMap.tiles[column-1][row-1] == 2)|(WorldMap.tiles[column-1][row-1] == 28))) {
                                mobs[slot].carried = WorldMap.tiles[column-1][row-1];
                                WorldMap.tiles[column-1][row-1] = 0;
                                WorldMap.tileData[column-1][row-1] = 0;
                            }
                        } else {
                            // A carrying mob writes tile 1, with tileData -1, into the cell one
                            // row above its own, and its hands are cleared.
                            WorldMap.tileData[(column-1)][(row-1-1)] = -1;
                            WorldMap.tiles[(column-1)][(row-1-1)] = 1;
                            mobs[slot].carried = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Deals damageAmount around pixel (anchorX, anchorY): to the dragon within 40 by 28 pixels,
     * and to each active mob within 24 by 28. A kill updates the durability of Player's selected
     * slot and grants xp.
     */
    public static void damageMobsAt(int anchorX, int anchorY, int damageAmount) {
        if((player.health > 0)) {
            if((Math.abs(Fixed.toInt(Fixed.fromInt(anchorX)-player.x)) < 40)&(Math.abs(Fixed.toInt(Fixed.fromInt(anchorY)-player.y)) < 28)) {
                // Integer division comes first, so damage 6 on health 20 gives 20 - 3 + 1 = 18.
                player.health = Fixed.toInt(Fixed.fromInt(player.health-damageAmount/2+1));
            }
        }
        for(int slot = 1; slot <= 24; slot++) {
            // Every mob in range is hit; the loop does not stop at the first.
            if((mobs[slot].active != 0) && ((Math.abs(Fixed.toInt(mobs[slot].x-Fixed.fromInt(anchorX))) < 24)&(Math.abs(Fixed.toInt(mobs[slot].y-Fixed.fromInt(anchorY))) < 28))) {
                mobs[slot].health-=damageAmount;
                mobs[slot].popupValue = -damageAmount;
                // Setting fallTimer to -2, together with the 2×frameDelta lift below, makes
                // updateMobs play a short upward hop.
                if((mobs[slot].fallTimer >= 0)) {
                    mobs[slot].fallTimer = -2;
                }
                mobs[slot].y-=Fixed.mul(Fixed.fromInt(1+1),WorldMap.frameDelta);
                // Hitting type 151 or 155 turns it against the player with damage 2 or 4 and flag
                // -1. It keeps its slot even though the slot range is tied to the flag.
                if((mobs[slot].type == 151)) {
                    mobs[slot].damage = 1+1;
                    mobs[slot].flag = -1;
                }
                if((mobs[slot].type == 155)) {
                    mobs[slot].damage = 4;
                    mobs[slot].flag = -1;
                }
                // Mobs with a flag other than -1 run away from Player: right when they are to its
                // right, otherwise left.
                if(mobs[slot].flag != -1) {
                    if((mobs[slot].x > Player.playerPos.x)) {
                        mobs[slot].state = 1;
                    } else {
                        mobs[slot].state = 2;
                    }
                }
                mobs[slot].popupTimer = Fixed.fromInt(20+15);
                if((mobs[slot].health <= 0)) {
                    // isLiquidTile's result is ANDed bitwise with -1, so the durability becomes
                    // 250 only when it was 0 and that result is nonzero.
                    if((((Player.slots[Player.selectedSlot-1].durability == 0) ? -1 : 0) & WorldMap.isLiquidTile(Player.slots[Player.selectedSlot-1].x)) != 0) {
                        Player.slots[Player.selectedSlot-1].durability = 250;
                    }
                    Player.slots[Player.selectedSlot-1].durability = MathUtilAdjust.adjustOffset(Player.slots[Player.selectedSlot-1].x,Player.slots[Player.selectedSlot-1].durability);
                    // A durability of 1 after adjustOffset empties the selected slot by zeroing
                    // its x, durability and y.
                    if((Player.slots[Player.selectedSlot-1].durability == 1)) {
                        Player.slots[Player.selectedSlot-1].x = 0;
                        Player.slots[Player.selectedSlot-1].durability = 0;
                        Player.slots[Player.selectedSlot-1].y = 0;
                    }
                    Player.updateSelectedIcon();
                    // The kill grants 1 xp and frees the slot, and particles of the mob's type
                    // appear 8 pixels above its feet.
                    Player.xp+=1;
                    mobs[slot].active = 0;
                    WorldMap.spawnParticles(mobs[slot].type,1,Fixed.toInt(mobs[slot].x),Fixed.toInt(mobs[slot].y-Fixed.fromInt(8)),0,-1);
                }
            }
        }
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is rethrown unchanged without
     * being declared. The RuntimeException return type only lets callers write throw so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
