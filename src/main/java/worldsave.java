/*
 * Saves and loads a world as a folder under map.root + "rescraft/maps/<name>/". In that folder,
 * main.map holds player and world state, and one .level file per level number and world holds
 * blocks, drops, signs and mobs. Every file is a stream of one-byte tags, each followed by its
 * fields and the whole ended by tag 199. Lib_jsr75i's write_byte and read_byte take no file
 * argument, so each open_file must come before the bytes it frames. Numbers larger than a byte are
 * split into decimal digits by write_int/read_int, and flags are stored as 5 or 1 by
 * write_boolean. wsave writes main.map and then the current level, and wload reads main.map back
 * and finishes by loading that level. Moving between levels through wgoleft, wgoright or
 * wgogotolevel first saves the current level, then changes map.now_level or map.now_world, then
 * loads. All state lives in static fields of map, pers and mobs, which these methods overwrite in
 * place. savelevel2/loadlevel2 handle an older per-cell level<i>.map format.
 */
import javax.microedition.lcdui.Command;

public class worldsave
{

/**
 * Splits a chat-style command at the first space, upper-casing both halves, so "/tp" and "/TP"
 * behave alike. s must contain a space: otherwise indexOf returns -1 and substring(0, -1) throws.
 * A command matching neither /TP nor /WEATHER changes nothing.
 */
public static void command_run(String s)
throws Exception
{
    String rest = new String();
    String args = new String();
    String command = new String();
    int space = s.indexOf(String.valueOf(' '));
    command = s.substring(0, space);
    command = (new String(command)).toUpperCase();
    command = new String(command);
    args = s.substring(space + 1, s.length());
    args = new String(args);
    args = (new String(args)).toUpperCase();
    args = new String(args);
    // /TP expects three space-separated numbers: tile x, tile y, level. Trace for "/tp 2 200 5":
    // tileX is 2 and is clamped to 4, tileY is 200 and is clamped to 127, and level is 5. If the
    // current level is not 5, wgogotolevel(5, 0) runs first. The position then becomes F.fI(65),
    // F.fI(2033).
    boolean isTeleport = command.compareTo("/TP") == 0;
    if(isTeleport)
    {
        // Each number is cut off at the next space, so text with only two numbers makes the second
        // indexOf return -1 and the substring throw. The level takes all of the remaining text.
        int sep = args.indexOf(String.valueOf(' '));
        String part = args.substring(0, sep);
        part = new String(part);
        rest = args.substring(sep + 1, args.length());
        rest = new String(rest);
        int tileX = tmenu.strtoint(part);
        sep = rest.indexOf(String.valueOf(' '));
        part = rest.substring(0, sep);
        part = new String(part);
        args = rest.substring(sep + 1, rest.length());
        args = new String(args);
        int tileY = tmenu.strtoint(part);
        int level = tmenu.strtoint(args);
        // A level of magnitude 3000 or more is ignored entirely, and the player position is not
        // changed either.
        boolean levelInRange = Math.abs(level) < 3000;
        if(levelInRange)
        {
            // Only the level number is compared. wgogotolevel is always called with world 0, so a
            // teleport to a different level number lands in the overworld after the current level
            // is saved. A teleport to the same number leaves the world unchanged.
            boolean otherLevel = map.now_level != level;
            if(otherLevel)
                wgogotolevel(level, 0);
            // Clamps the tile x to 4..124 and the tile y to 6..127, inside the 128-column rows
            // that savelevel stores.
            boolean tooLeft = tileX < 4;
            if(tooLeft)
                tileX = 4;
            boolean tooRight = tileX > 128 - 4;
            if(tooRight)
                tileX = 128 - 4;
            boolean tooHigh = tileY < 6;
            if(tooHigh)
                tileY = 6;
            boolean tooLow = tileY > 128 - 1;
            if(tooLow)
                tileY = 128 - 1;
            // Tile to pixel is tile*16+1, then F.fI. For example, tile 4 gives 65.
            pers._pos.x = F.fI(tileX * 16 + 1);
            pers._pos.y = F.fI(tileY * 16 + 1);
        }
    }
    // After a /TP the args variable holds only the level text, but command is still /TP, so this
    // block cannot run on the same call.
    boolean isWeather = command.compareTo("/WEATHER") == 0;
    if(isWeather)
    {
        // CLEAR and SUNNY both set map.brain to 0, and RAIN and STORMY both set it to -1. Any
        // other word leaves map.brain as it was.
        boolean isClear = args.compareTo("CLEAR") == 0;
        if(isClear)
            map.brain = 0;
        boolean isSunny = args.compareTo("SUNNY") == 0;
        if(isSunny)
            map.brain = 0;
        boolean isRain = args.compareTo("RAIN") == 0;
        if(isRain)
            map.brain = -1;
        boolean isStormy = args.compareTo("STORMY") == 0;
        if(isStormy)
            map.brain = -1;
    }
}

/**
 * Shows the in-game menu while the menu soft command is removed and acts on the 1-based choice. It
 * then installs the pause command, forces a synchronous repaint and resets pers.is_open_game_menu.
 * Every choice, including 1 or any unexpected value, ends with the same restore steps.
 */
public static void gamemenu()
throws Exception
{
    Command pauseCommand = null;
    Command menuCommand = tmenu.c_menu;
    FW.CD.removeCommand(menuCommand);
    String title = tmenu.lang(21);
    // menun receives the six labels joined by '|'. The sixth label is the chat entry, and choice 6
    // opens chat below, so choices count from 1.
    int choice = tmenu.menun(title, (new StringBuffer()).append(tmenu.lang(10)).append('|').append(tmenu.lang(11)).append('|').append(tmenu.lang(12)).append('|').append(tmenu.lang(13)).append('|').append(tmenu.lang(14)).append('|').append("Open chat").toString());
    boolean saveChosen = choice == 2;
    if(saveChosen)
    {
        // Saving always replaces map.now_name with a freshly generated name from
        // worldgen.getmapname(0) before wsave. The save then goes to that name's folder.
        String name = worldgen.getmapname(0);
        name = new String(name);
        map.now_name = name;
        wsave(map.now_name);
    }
    boolean modeChosen = choice == 3;
    if(modeChosen)
    {
        // Any gamemode other than 1 becomes 1, so 0 becomes 1, 1 becomes 0, and 2 becomes 1.
        boolean isMode1 = map.gamemode == 1;
        if(isMode1)
            map.gamemode = 0;
        else
            map.gamemode = 1;
    }
    boolean toggleChosen = choice == 4;
    if(toggleChosen)
    {
        // XOR with -1 inverts every bit. For 0/-1 flags this swaps 0 and -1.
        map.b_1 ^= -1;
        map.b_2 ^= -1;
    }
    boolean clearChosen = choice == 5;
    if(clearChosen)
    {
        worldgen.fend = -1;
        worldgen.clearitems2();
    }
    boolean chatChosen = choice == 6;
    if(chatChosen)
        net.openchat(tmenu.now_lang);
    // The pause command is added back and the screen repainted whatever was chosen.
    // serviceRepaints makes the repaint finish before is_open_game_menu is cleared.
    pauseCommand = tmenu.c_pause;
    FW.CD.addCommand(pauseCommand);
    M.T.repaint();
    M.T.serviceRepaints();
    pers.is_open_game_menu = 0;
}

/**
 * Reads a flag written by write_boolean: a byte above 1 gives -1, anything else gives 0. So the
 * stored 5 reads back as -1 and the stored 1 reads back as 0.
 */
public static int read_bool()
throws Exception
{
    int value = Lib_jsr75i.read_byte();
    boolean isTrue = value > 1;
    return isTrue ? -1 : 0;
}

/**
 * Any nonzero value counts as true: 1, -1 and 7 all write 5, and only 0 writes 1.
 */
public static void write_boolean(int i)
throws Exception
{
    if(i != 0)
        Lib_jsr75i.write_byte(5);
    else
        Lib_jsr75i.write_byte(1);
}

/**
 * Makes sure the map folder exists before wsave writes into it. If the folder for s is missing and
 * s is "test.map" or empty, a new name is generated into map.now_name and that folder is created
 * instead. Otherwise the folder for s is created and map.now_name is not touched.
 */
public static void folder_error(String s)
throws Exception
{
    String path = new String();
    path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(s).append('/').toString();
    path = new String(path);
    boolean exists = Lib_jsr75i.file_exists(path) == 1;
    if(!exists)
    {
        // a default or empty name is replaced by a generated map name
        boolean defaultName = s.compareTo("test.map") == 0 | s.compareTo("") == 0;
        if(defaultName)
        {
            String name = worldgen.getmapname(0);
            name = new String(name);
            map.now_name = name;
            path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append('/').toString();
            path = new String(path);
        }
        Lib_jsr75i.create_folder(path);
    }
}

/**
 * Splits i into decimal pieces of one byte each. The last piece holds the final two digits
 * (0..99), not one. Example 12345: thousands is 12, remainder is 345, hundreds is 3, units is 45.
 */
public static void write_int(int i)
throws Exception
{
    int thousands = 0;
    int remainder = 0;
    int hundreds = 0;
    int units = 0;
    thousands = i / 1000;
    remainder = i % 1000;
    hundreds = remainder / 100;
    units = remainder % 100;
    Lib_jsr75i.write_byte(thousands);
    Lib_jsr75i.write_byte(hundreds);
    Lib_jsr75i.write_byte(units);
}

/**
 * Inverse of write_int: it reads the three bytes in the same order. Example: 12, 3, 45 gives
 * 12*1000 + 3*100 + 45 = 12345.
 */
public static int read_int()
throws Exception
{
    int thousands = 0;
    int hundreds = 0;
    int units = 0;
    int value = 0;
    thousands = Lib_jsr75i.read_byte();
    hundreds = Lib_jsr75i.read_byte();
    units = Lib_jsr75i.read_byte();
    value = thousands * 1000 + hundreds * 100 + units;
    return value;
}

/**
 * Writes main.map for the map named by map.now_name, then saves the current level file. The
 * directory comes from map.now_name, so s only decides which folder folder_error checks or
 * creates.
 */
public static void wsave(String s)
throws Exception
{
    String dir = new String();
    int levelRest = 0;
    // Must run before dir is built, because folder_error may replace map.now_name with a generated
    // name.
    folder_error(s);
    dir = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append('/').toString();
    dir = new String(dir);
    // An existing main.map is deleted and created again, so the new data never mixes with old
    // bytes.
    boolean exists = Lib_jsr75i.file_exists((new StringBuffer()).append(dir).append("main.map").toString()) == 1;
    if(exists)
        Lib_jsr75i.delete_file((new StringBuffer()).append(dir).append("main.map").toString());
    Lib_jsr75i.file_create((new StringBuffer()).append(dir).append("main.map").toString());
    boolean opened = Lib_jsr75i.open_file((new StringBuffer()).append(dir).append("main.map").toString()) == 1;
    if(opened)
    {
        System.out.println("wSave: begin");
        // Tag 8 and its version byte 3 go first. wload parses tag 1 differently for versions below
        // 2, so it must know the version before it reaches tag 1.
        Lib_jsr75i.write_byte(8);
        Lib_jsr75i.write_byte(3);
        Lib_jsr75i.write_byte(1);
        // Tag 1 holds dsx, dsy and the level as three digit bytes plus a sign flag. Example:
        // now_level -1234 writes 1, 2, 34, then 5 for negative.
        Lib_jsr75i.write_byte(map.dsx);
        Lib_jsr75i.write_byte(map.dsy);
        Lib_jsr75i.write_byte(Math.abs(map.now_level) / 1000);
        levelRest = Math.abs(map.now_level) % 1000;
        Lib_jsr75i.write_byte(levelRest / 100);
        Lib_jsr75i.write_byte(levelRest % 100);
        write_boolean(map.now_level < 0 ? -1 : 0);
        Lib_jsr75i.write_byte(2);
        // Tag 2 holds 24 inventory slots of three bytes each (x, y, r), in the order wload reads
        // them back.
        for(int slot = 1; 24 >= slot; slot++)
        {
            Lib_jsr75i.write_byte(pers.item[slot - 1].x);
            Lib_jsr75i.write_byte(pers.item[slot - 1].y);
            Lib_jsr75i.write_byte(pers.item[slot - 1].r);
        }

        Lib_jsr75i.write_byte(3);
        Lib_jsr75i.write_byte(pers._arm1.x);
        Lib_jsr75i.write_byte(pers._arm1.y);
        Lib_jsr75i.write_byte(pers._arm2.x);
        Lib_jsr75i.write_byte(pers._arm2.y);
        Lib_jsr75i.write_byte(pers._arm3.x);
        Lib_jsr75i.write_byte(pers._arm3.y);
        Lib_jsr75i.write_byte(pers._arm4.x);
        Lib_jsr75i.write_byte(pers._arm4.y);
        Lib_jsr75i.write_byte(4);
        // Only the thousands of gtime survive. Example: 12345 is written as 12 and loads back as
        // 12000, with the sign kept as a separate flag.
        Lib_jsr75i.write_byte(Math.abs(map.gtime) / 1000);
        write_boolean(map.gtime < 0 ? -1 : 0);
        Lib_jsr75i.write_byte(5);
        Lib_jsr75i.write_byte(map.spawn_x);
        Lib_jsr75i.write_byte(map.spawn_y);
        Lib_jsr75i.write_byte(map.spawn_level);
        Lib_jsr75i.write_byte(6);
        Lib_jsr75i.write_byte(map.gamemode);
        Lib_jsr75i.write_byte(7);
        Lib_jsr75i.write_byte(map.back_level);
        Lib_jsr75i.write_byte(9);
        Lib_jsr75i.write_byte(map.now_mode);
        Lib_jsr75i.write_byte(10);
        write_boolean(map.in_boat);
        Lib_jsr75i.write_byte(11);
        write_boolean(map.in_ahorse);
        // Tag 11 carries a flag followed by a byte id, and wload reads them in this same order.
        Lib_jsr75i.write_byte(map.in_ahorse_id);
        Lib_jsr75i.write_byte(12);
        write_boolean(map.inhorse);
        Lib_jsr75i.write_byte(13);
        // The xp value can exceed a byte, so it is stored as three write_int bytes.
        write_int(pers._xp);
        Lib_jsr75i.write_byte(14);
        Lib_jsr75i.write_byte(map.now_world);
        Lib_jsr75i.write_byte(15);
        Lib_jsr75i.write_byte(F.tI(pers._life));
        Lib_jsr75i.write_byte(16);
        Lib_jsr75i.write_byte(F.tI(F.fI(pers._hun)));
        // Tag 199 ends the file, and wload loops until it reads this byte.
        Lib_jsr75i.write_byte(199);
        Lib_jsr75i.flush();
        boolean closed = Lib_jsr75i.close_file((new StringBuffer()).append(dir).append("main.map").toString()) == 1;
        if(!closed)
            ;
    }
    // The current level is saved even when main.map could not be opened.
    savelevel(map.now_level);
    System.out.println("wSave: end");
}

/**
 * Reads main.map from the folder named s and applies each tag to map and pers fields. It then asks
 * for a mode if needed, loads the current level and refreshes armour.
 */
public static void wload(String s)
throws Exception
{
    String dir = new String();
    int tag = 0;
    // A file without tag 8 is treated as version 1, the oldest layout for tag 1.
    int version = 1;
    // now_mode starts at -1 so that a file without tag 9 triggers the mode menu after reading.
    map.now_mode = -1;
    dir = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(s).append('/').toString();
    dir = new String(dir);
    System.out.println((new StringBuffer()).append("wLoad: ").append(dir).append("main.map").toString());
    boolean opened = Lib_jsr75i.open_file((new StringBuffer()).append(dir).append("main.map").toString()) == 1;
    if(opened)
        do
        {
            // Each pass reads one tag and then all of that tag's fields. A byte that matches no
            // tag is consumed alone, and the byte after it is taken as the next tag.
            tag = Lib_jsr75i.read_byte();
            boolean isVersion = tag == 8;
            if(isVersion)
                version = Lib_jsr75i.read_byte();
            boolean isMode = tag == 9;
            if(isMode)
                map.now_mode = Lib_jsr75i.read_byte();
            boolean isBoat = tag == 10;
            if(isBoat)
                map.in_boat = read_bool();
            boolean isPosition = tag == 1;
            if(isPosition)
            {
                // dsx and dsy were stored as tile numbers, and x gets an extra -8. Example: byte
                // 10 gives x from 152 and y from 160.
                pers._pos.x = F.fI(Lib_jsr75i.read_byte() * 16 - 8);
                pers._pos.y = F.fI(Lib_jsr75i.read_byte() * 16);
                // Before version 2 the level was a single byte plus sign. From version 2 on it is
                // three digit bytes, matching wsave.
                boolean oldFormat = version < 2;
                if(oldFormat)
                {
                    map.now_level = Lib_jsr75i.read_byte();
                    boolean negative = read_bool() != 0;
                    if(negative)
                        map.now_level *= -1;
                } else
                {
                    map.now_level = Lib_jsr75i.read_byte() * 1000;
                    map.now_level += Lib_jsr75i.read_byte() * 100;
                    map.now_level += Lib_jsr75i.read_byte();
                    boolean negative = read_bool() != 0;
                    if(negative)
                        map.now_level *= -1;
                }
            }
            boolean isItems = tag == 2;
            if(isItems)
            {
                int slot = 1;
                do
                {
                    boolean inRange = slot <= 24;
                    if(!inRange)
                        break;
                    pers.item[slot - 1].x = Lib_jsr75i.read_byte();
                    pers.item[slot - 1].y = Lib_jsr75i.read_byte();
                    pers.item[slot - 1].r = Lib_jsr75i.read_byte();
                    slot++;
                } while(true);
            }
            boolean isArmor = tag == 3;
            if(isArmor)
            {
                pers._arm1.x = Lib_jsr75i.read_byte();
                pers._arm1.y = Lib_jsr75i.read_byte();
                pers._arm2.x = Lib_jsr75i.read_byte();
                pers._arm2.y = Lib_jsr75i.read_byte();
                pers._arm3.x = Lib_jsr75i.read_byte();
                pers._arm3.y = Lib_jsr75i.read_byte();
                pers._arm4.x = Lib_jsr75i.read_byte();
                pers._arm4.y = Lib_jsr75i.read_byte();
            }
            boolean isTime = tag == 4;
            if(isTime)
            {
                // Only whole thousands were stored, so the loaded time is always a multiple of
                // 1000.
                map.gtime = Lib_jsr75i.read_byte() * 1000;
                boolean negative = read_bool() != 0;
                if(negative)
                    map.gtime *= -1;
            }
            boolean isSpawn = tag == 5;
            if(isSpawn)
            {
                map.spawn_x = Lib_jsr75i.read_byte();
                map.spawn_y = Lib_jsr75i.read_byte();
                map.spawn_level = Lib_jsr75i.read_byte();
            }
            boolean isGamemode = tag == 6;
            if(isGamemode)
                map.gamemode = Lib_jsr75i.read_byte();
            boolean isBackLevel = tag == 7;
            if(isBackLevel)
                map.back_level = Lib_jsr75i.read_byte();
            boolean isAhorse = tag == 11;
            if(isAhorse)
            {
                map.in_ahorse = read_bool();
                map.in_ahorse_id = Lib_jsr75i.read_byte();
            }
            boolean isHorse = tag == 12;
            if(isHorse)
                map.inhorse = read_bool();
            boolean isXp = tag == 13;
            if(isXp)
                pers._xp = read_int();
            boolean isWorld = tag == 14;
            if(isWorld)
                map.now_world = Lib_jsr75i.read_byte();
            boolean isLife = tag == 15;
            if(isLife)
                pers._life = F.fI(Lib_jsr75i.read_byte());
            boolean isHunger = tag == 16;
            if(isHunger)
                pers._hun = Lib_jsr75i.read_byte();
        } while(tag != 199);
    // Closing is attempted even when open_file failed.
    boolean closed = Lib_jsr75i.close_file((new StringBuffer()).append(dir).append("main.map").toString()) == 1;
    if(closed)
        ;
    System.out.println("wLoad: end;");
    // Files older than version 3, or files with no tag 9, ask the player for the mode. menu3
    // counts from 1, so the first option becomes mode 0.
    boolean askMode = version < 3 | map.now_mode < 0;
    if(askMode)
        map.now_mode = tmenu.menu3(tmenu.lang(22), tmenu.lang(23), tmenu.lang(24), tmenu.lang(25)) - 1;
    // The level path comes from map.now_name and map.now_world rather than s, so both must already
    // name this map and world for the level to come from the same folder.
    loadlevel(map.now_level);
    pers.updatearm();
}

/**
 * Writes the level file for level number i in world map.now_world. The file holds a version header
 * 5, the biome, run-length-encoded blocks, 10 drops, 12 signs, 24 mobs and end tag 199.
 */
public static void savelevel(int i)
throws Exception
{
    String path = new String();
    path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append("/R").append(i).append(".level").toString();
    path = new String(path);
    // The final path comes from getlevelpath, so the file prefix (R, N or E) follows
    // map.now_world, not any argument.
    path = getlevelpath(i, map.now_world);
    path = new String(path);
    Lib_jsr75i.delete_file(path);
    Lib_jsr75i.file_create(path);
    boolean opened = Lib_jsr75i.open_file(path) == 1;
    if(opened)
    {
        Lib_jsr75i.write_byte(100);
        Lib_jsr75i.write_byte(5);
        Lib_jsr75i.write_byte(1);
        Lib_jsr75i.write_byte(map.now_biome);
        Lib_jsr75i.write_byte(2);
        for(int row = 1; 128 >= row; row++)
        {
            // Progress is drawn every 8 rows, 16 times per level. Row 64 shows 50%.
            boolean showProgress = row % 8 == 0;
            if(showProgress)
            {
                int percent = row * 100 / 128;
                tmenu.drawloading((new StringBuffer()).append("Save level: ").append(percent).append('%').toString(), percent);
                M.T.repaint();
                M.T.serviceRepaints();
            }
            // each run is stored as block id, collision flag and run length
            int col = 1;
            do
            {
                boolean rowDone = col > 128;
                if(rowDone)
                    break;
                int block = map.map[row - 1][col - 1];
                int coll = map.mapc[row - 1][col - 1];
                int runLength = 0;
                // A run extends while both the block id and the collision flag match the run's
                // first cell. Example: a row of 5 stone cells then 123 cells of another block
                // gives runs of 5 and 123, leaving col at 129.
                for(int next = col; 128 >= next; next++)
                {
                    boolean sameCell = map.map[row - 1][next - 1] == block & map.mapc[row - 1][next - 1] == coll;
                    if(!sameCell)
                    {
                        col = next;
                        break;
                    }
                    runLength++;
                    boolean runAtRowEnd = next == 128;
                    if(runAtRowEnd)
                        col = 129;
                }

                // Each run is stored as 3 bytes. The length is at most 128, so it fits in one
                // byte.
                Lib_jsr75i.write_byte(block);
                write_boolean(coll);
                Lib_jsr75i.write_byte(runLength);
                boolean atLastColumn = col == 128;
                if(atLastColumn)
                    col = 130;
                boolean atSecondLastColumn = col == 127;
                if(atSecondLastColumn)
                    col = 128;
            } while(true);
        }

        Lib_jsr75i.write_byte(5);
        int dropIndex = 1;
        do
        {
            boolean dropsDone = dropIndex > 10;
            if(dropsDone)
                break;
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].id);
            // Drop positions are stored as tiles. Example: x 50 is written as 3, and loadlevel
            // turns it back into 51..60.
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].x / 16);
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].y / 16);
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].r);
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].c);
            dropIndex++;
        } while(true);
        Lib_jsr75i.write_byte(6);
        int signIndex = 1;
        do
        {
            boolean signsDone = signIndex > 12;
            if(signsDone)
                break;
            Lib_jsr75i.write_byte(map.sings[signIndex - 1].x);
            Lib_jsr75i.write_byte(map.sings[signIndex - 1].y);
            // The length of each sign text is stored in one byte, and each character takes 3 bytes
            // from write_int. Example: 'A' (65) is written as 0, 0, 65.
            Lib_jsr75i.write_byte(map.sings[signIndex - 1].t.length());
            int charIndex = 1;
            do
            {
                boolean textDone = charIndex > map.sings[signIndex - 1].t.length();
                if(textDone)
                    break;
                write_int(S.gc(map.sings[signIndex - 1].t, charIndex - 1));
                charIndex++;
            } while(true);
            signIndex++;
        } while(true);
        Lib_jsr75i.write_byte(7);
        // Mob slots 1..24 are written, the same range that clearmobz resets. Slot 0 is never
        // stored.
        for(int mob = 1; 24 >= mob; mob++)
        {
            Lib_jsr75i.write_byte(mobs.mobz[mob - 0].num);
            Lib_jsr75i.write_byte(F.tI(mobs.mobz[mob - 0].posx) / 16);
            Lib_jsr75i.write_byte(F.tI(mobs.mobz[mob - 0].posy) / 16);
            Lib_jsr75i.write_byte(mobs.mobz[mob - 0].par);
        }

        Lib_jsr75i.write_byte(199);
        Lib_jsr75i.flush();
        boolean closed = Lib_jsr75i.close_file(path) == 1;
        if(closed)
            ;
        System.out.println("SaveLevel: end;");
    }
}

/**
 * Sets num to 0 for mob slots 1..24, the slots that savelevel writes and loadlevel refills. Slot 0
 * is left alone.
 */
public static void clearmobz()
throws Exception
{
    int mob = 1;
    do
    {
        boolean mobsDone = mob > 24;
        if(mobsDone)
            break;
        mobs.mobz[mob - 0].num = 0;
        mob++;
    } while(true);
}

/**
 * Clears the level and mobs, then either reads level i of map.now_world from its file or builds
 * the level and writes it. The missing-file path only covers worlds 0 and 1, so other worlds stay
 * cleared.
 */
public static void loadlevel(int i)
throws Exception
{
    String path = new String();
    int tag = 0;
    int version = 0;
    worldgen.clearlevel();
    clearmobz();
    path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append("/R").append(i).append(".level").toString();
    path = new String(path);
    path = getlevelpath(i, map.now_world);
    path = new String(path);
    boolean exists = Lib_jsr75i.file_exists(path) == 1;
    if(!exists)
    {
        // A missing file in world 0 is generated with worldgen.generate and one in world 1 with
        // hellgenerate. The result is saved at once so the next visit reads it from disk.
        boolean overworld = map.now_world == 0;
        if(overworld)
            worldgen.generate();
        boolean nether = map.now_world == 1;
        if(nether)
            worldgen.hellgenerate();
        savelevel(i);
    } else
    {
        boolean opened = Lib_jsr75i.open_file(path) == 1;
        if(opened)
            do
            {
                // Reading stops at end tag 199 or at -1, whichever comes first.
                tag = Lib_jsr75i.read_byte();
                boolean isVersion = tag == 100;
                if(isVersion)
                    version = Lib_jsr75i.read_byte();
                boolean isBiome = tag == 1;
                if(isBiome)
                {
                    map.now_biome = Lib_jsr75i.read_byte();
                    map.setbiome(map.now_biome);
                }
                boolean isBlocks = tag == 2;
                if(isBlocks)
                {
                    for(int row = 1; 128 >= row; row++)
                    {
                        boolean showProgress = row % 8 == 0;
                        if(showProgress)
                        {
                            // Each of the 16 progress updates also sleeps 20 ms, adding about 320
                            // ms to every load.
                            map.p = row * 100 / 128;
                            int percent = map.p;
                            tmenu.drawloading((new StringBuffer()).append("Load level: ").append(percent).append('%').toString(), map.p);
                            M.T.repaint();
                            M.T.serviceRepaints();
                            Thread.sleep(20);
                        }
                        int col = 1;
                        do
                        {
                            // A row is finished once col reaches 128. With the runs 5 and 123 from
                            // savelevel, col goes 1, then 6, then 129.
                            boolean rowDone = col >= 128;
                            if(rowDone)
                                break;
                            int block = Lib_jsr75i.read_byte();
                            int coll = read_bool();
                            int runLength = Lib_jsr75i.read_byte();
                            for(int cell = col; (col + runLength) - 1 >= cell; cell++)
                            {
                                map.map[row - 1][cell - 1] = block;
                                map.mapc[row - 1][cell - 1] = coll;
                                // The ~ operator is nonzero unless isblockcoll returns -1. So a
                                // cell is marked -1 in mapl unless isblockcoll gives -1 and the
                                // block also differs from map.biome[1].
                                boolean lit = (~map.isblockcoll(row, cell) | (map.map[row - 1][cell - 1] == map.biome[2 - 1] ? -1 : 0)) != 0;
                                if(lit)
                                    map.mapl[row - 1][cell - 1] = -1;
                                else
                                    map.mapl[row - 1][cell - 1] = 0;
                            }

                            col += runLength;
                        } while(true);
                    }

                }
                boolean isDrops = tag == 5;
                if(isDrops)
                {
                    int dropIndex = 1;
                    do
                    {
                        boolean dropsDone = dropIndex > 10;
                        if(dropsDone)
                            break;
                        map.drop[dropIndex - 1].id = Lib_jsr75i.read_byte();
                        // Masking with 0x7fffffff clears the sign, so the remainder is 0..9.
                        // Stored byte 3 becomes x = 51..60, which scatters drops within their
                        // tile.
                        map.drop[dropIndex - 1].x = Lib_jsr75i.read_byte() * 16 + 3 + ((M.RNG.nextInt() & 0x7fffffff) % 10);
                        map.drop[dropIndex - 1].y = Lib_jsr75i.read_byte() * 16;
                        map.drop[dropIndex - 1].r = Lib_jsr75i.read_byte();
                        map.drop[dropIndex - 1].c = Lib_jsr75i.read_byte();
                        // Every drop read back gets t set to 2400, whatever its state was when
                        // saved.
                        map.drop[dropIndex - 1].t = 2400;
                        boolean hasItem = map.drop[dropIndex - 1].id != 0;
                        // Only slots with a nonzero id get an 8x8 image resized from map.bi.
                        if(hasItem)
                            map.drop[dropIndex - 1].im = Lib_canvas.resize_image(map.bi[map.drop[dropIndex - 1].id - 0], 8, 8);
                        dropIndex++;
                    } while(true);
                }
                boolean isSigns = tag == 6;
                if(isSigns)
                {
                    int signIndex = 1;
                    do
                    {
                        boolean signsDone = signIndex > 12;
                        if(signsDone)
                            break;
                        map.sings[signIndex - 1].x = Lib_jsr75i.read_byte();
                        map.sings[signIndex - 1].y = Lib_jsr75i.read_byte();
                        int textLength = Lib_jsr75i.read_byte();
                        map.sings[signIndex - 1].t = "";
                        int charIndex = 1;
                        do
                        {
                            boolean textDone = charIndex > textLength;
                            if(textDone)
                                break;
                            // Sign characters take one byte each before version 3 and three bytes
                            // (read_int) from version 3 on. savelevel writes version 5, so its
                            // files use the three-byte path.
                            boolean byteChars = version < 3;
                            if(byteChars)
                                map.sings[signIndex - 1].t = (new StringBuffer()).append(map.sings[signIndex - 1].t).append((char)Lib_jsr75i.read_byte()).toString();
                            else
                                map.sings[signIndex - 1].t = (new StringBuffer()).append(map.sings[signIndex - 1].t).append((char)read_int()).toString();
                            charIndex++;
                        } while(true);
                        signIndex++;
                    } while(true);
                }
                boolean isMobs = tag == 7;
                if(isMobs)
                {
                    int mob = 1;
                    do
                    {
                        boolean mobsDone = mob > 24;
                        if(mobsDone)
                            break;
                        int mobId = Lib_jsr75i.read_byte();
                        // Tile bytes become positions: x = tile*16+8 and y = tile*16-4. Example:
                        // tiles 5, 10 give 88, 156.
                        int mobX = Lib_jsr75i.read_byte() * 16 + 8;
                        int mobY = Lib_jsr75i.read_byte() * 16 - 4;
                        // At version 3 or lower only three bytes per mob are read and no mob is
                        // spawned.
                        boolean hasMobData = version > 3;
                        if(hasMobData)
                        {
                            boolean spawnMob = mobId > 0;
                            if(spawnMob)
                                mobs.mobspawnid(mobId, mobX, mobY);
                            // The par byte is read whether or not a mob spawned, so the stream
                            // stays aligned with savelevel's four bytes per mob.
                            int par = Lib_jsr75i.read_byte();
                            boolean hasPar = par > 0;
                            if(hasPar)
                            {
                                // par goes to the slot that mobspawnid last reported in
                                // mobs.nwspwnidmob, but only if that slot is within 0..24.
                                boolean validSlot = mobs.nwspwnidmob >= 0 & mobs.nwspwnidmob <= 24;
                                if(validSlot)
                                    mobs.mobz[mobs.nwspwnidmob - 0].par = par;
                            }
                        }
                        mob++;
                    } while(true);
                }
            } while(tag != 199 & tag != -1);
        boolean closed = Lib_jsr75i.close_file(path) == 1;
        if(closed)
            ;
        System.out.println("SaveLevel: end;");
    }
}

/**
 * Writes level i in the older level<i>.map format, version 4. Every cell is stored as block plus
 * flag, 2 bytes per cell and 32768 bytes for 128 by 128. Chest positions and contents are written
 * too. The path ignores map.now_world.
 */
public static void savelevel2(int i)
throws Exception
{
    String path = new String();
    path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append("/level").append(i).append(".map").toString();
    path = new String(path);
    Lib_jsr75i.delete_file(path);
    Lib_jsr75i.file_create(path);
    boolean opened = Lib_jsr75i.open_file(path) == 1;
    if(opened)
    {
        Lib_jsr75i.write_byte(100);
        Lib_jsr75i.write_byte(4);
        Lib_jsr75i.write_byte(1);
        Lib_jsr75i.write_byte(map.now_biome);
        Lib_jsr75i.write_byte(2);
        for(int row = 1; 128 >= row; row++)
        {
            boolean showProgress = row % 8 == 0;
            if(showProgress)
            {
                int percent = row * 100 / 128;
                tmenu.drawloading((new StringBuffer()).append("Save level: ").append(percent).append('%').toString(), percent);
                M.T.repaint();
                M.T.serviceRepaints();
            }
            for(int col = 1; 128 >= col; col++)
            {
                Lib_jsr75i.write_byte(map.map[row - 1][col - 1]);
                write_boolean(map.mapc[row - 1][col - 1]);
            }

        }

        // Tag 3 holds 12 chest positions and tag 4 holds 12 slots of (x, y) for each of the 12
        // chests. Only this format and loadlevel2 carry chest data.
        Lib_jsr75i.write_byte(3);
        for(int chest = 1; 12 >= chest; chest++)
        {
            Lib_jsr75i.write_byte(pers.chest_pos[chest - 1].x);
            Lib_jsr75i.write_byte(pers.chest_pos[chest - 1].y);
        }

        Lib_jsr75i.write_byte(4);
        for(int chest = 1; 12 >= chest; chest++)
        {
            for(int slot = 1; 12 >= slot; slot++)
            {
                Lib_jsr75i.write_byte(pers.chest[chest - 1][slot - 1].x);
                Lib_jsr75i.write_byte(pers.chest[chest - 1][slot - 1].y);
            }

        }

        Lib_jsr75i.write_byte(5);
        int dropIndex = 1;
        do
        {
            boolean dropsDone = dropIndex > 10;
            if(dropsDone)
                break;
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].id);
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].x / 16);
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].y / 16);
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].r);
            Lib_jsr75i.write_byte(map.drop[dropIndex - 1].c);
            dropIndex++;
        } while(true);
        Lib_jsr75i.write_byte(6);
        int signIndex = 1;
        do
        {
            boolean signsDone = signIndex > 12;
            if(signsDone)
                break;
            Lib_jsr75i.write_byte(map.sings[signIndex - 1].x);
            Lib_jsr75i.write_byte(map.sings[signIndex - 1].y);
            Lib_jsr75i.write_byte(map.sings[signIndex - 1].t.length());
            int charIndex = 1;
            do
            {
                boolean textDone = charIndex > map.sings[signIndex - 1].t.length();
                if(textDone)
                    break;
                write_int(S.gc(map.sings[signIndex - 1].t, charIndex - 1));
                charIndex++;
            } while(true);
            signIndex++;
        } while(true);
        Lib_jsr75i.write_byte(7);
        for(int mob = 1; 24 >= mob; mob++)
        {
            Lib_jsr75i.write_byte(mobs.mobz[mob - 0].num);
            Lib_jsr75i.write_byte(F.tI(mobs.mobz[mob - 0].posx) / 16);
            Lib_jsr75i.write_byte(F.tI(mobs.mobz[mob - 0].posy) / 16);
            Lib_jsr75i.write_byte(mobs.mobz[mob - 0].par);
        }

        Lib_jsr75i.write_byte(199);
        Lib_jsr75i.flush();
        boolean closed = Lib_jsr75i.close_file(path) == 1;
        if(closed)
            ;
    }
}

/**
 * Reads level i from level<i>.map. Version 1 files carry the light flag per cell, and later
 * versions recompute it like loadlevel.
 */
public static void loadlevel2(int i)
throws Exception
{
    String path = new String();
    int tag = 0;
    int version = 0;
    worldgen.clearlevel();
    clearmobz();
    path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append("/level").append(i).append(".map").toString();
    path = new String(path);
    boolean exists = Lib_jsr75i.file_exists(path) == 1;
    if(!exists)
    {
        // A missing file is always generated as an overworld, even in other worlds. It is saved
        // through savelevel, which writes the R/N/E .level file, not level<i>.map.
        worldgen.generate();
        savelevel(i);
    } else
    {
        boolean opened = Lib_jsr75i.open_file(path) == 1;
        if(opened)
            do
            {
                tag = Lib_jsr75i.read_byte();
                boolean isVersion = tag == 100;
                if(isVersion)
                    version = Lib_jsr75i.read_byte();
                boolean isBiome = tag == 1;
                if(isBiome)
                {
                    map.now_biome = Lib_jsr75i.read_byte();
                    map.setbiome(map.now_biome);
                }
                boolean isBlocks = tag == 2;
                if(isBlocks)
                {
                    for(int row = 1; 128 >= row; row++)
                    {
                        boolean showProgress = row % 8 == 0;
                        if(showProgress)
                        {
                            map.p = row * 100 / 128;
                            int percent = map.p;
                            tmenu.drawloading((new StringBuffer()).append("Load level: ").append(percent).append('%').toString(), map.p);
                            M.T.repaint();
                            M.T.serviceRepaints();
                            Thread.sleep(20);
                        }
                        int col = 1;
                        do
                        {
                            // This format reads all 128 cells of each row one by one, so a row
                            // ends only after col passes 128.
                            boolean rowDone = col > 128;
                            if(rowDone)
                                break;
                            int block = Lib_jsr75i.read_byte();
                            map.map[row - 1][col - 1] = block;
                            int coll = read_bool();
                            map.mapc[row - 1][col - 1] = coll;
                            // files before version 2 store the light flag per cell
                            boolean storedLight = version < 2;
                            if(storedLight)
                            {
                                int light = read_bool();
                                map.mapl[row - 1][col - 1] = light;
                            } else
                            if((~map.isblockcoll(row, col) | (map.map[row - 1][col - 1] == map.biome[2 - 1] ? -1 : 0)) != 0)
                                map.mapl[row - 1][col - 1] = -1;
                            else
                                map.mapl[row - 1][col - 1] = 0;
                            col++;
                        } while(true);
                    }

                }
                // Tags 3 and 4 restore the chest positions and the 12 slots of each chest, in the
                // order savelevel2 writes them.
                boolean isChestPositions = tag == 3;
                if(isChestPositions)
                {
                    int chest = 1;
                    do
                    {
                        boolean chestsDone = chest > 12;
                        if(chestsDone)
                            break;
                        pers.chest_pos[chest - 1].x = Lib_jsr75i.read_byte();
                        pers.chest_pos[chest - 1].y = Lib_jsr75i.read_byte();
                        chest++;
                    } while(true);
                }
                boolean isChestItems = tag == 4;
                if(isChestItems)
                    for(int chest = 1; 12 >= chest; chest++)
                    {
                        for(int slot = 1; 12 >= slot; slot++)
                        {
                            pers.chest[chest - 1][slot - 1].x = Lib_jsr75i.read_byte();
                            pers.chest[chest - 1][slot - 1].y = Lib_jsr75i.read_byte();
                        }

                    }

                boolean isDrops = tag == 5;
                if(isDrops)
                {
                    int dropIndex = 1;
                    do
                    {
                        boolean dropsDone = dropIndex > 10;
                        if(dropsDone)
                            break;
                        map.drop[dropIndex - 1].id = Lib_jsr75i.read_byte();
                        map.drop[dropIndex - 1].x = Lib_jsr75i.read_byte() * 16 + 3 + ((M.RNG.nextInt() & 0x7fffffff) % 10);
                        map.drop[dropIndex - 1].y = Lib_jsr75i.read_byte() * 16;
                        map.drop[dropIndex - 1].r = Lib_jsr75i.read_byte();
                        map.drop[dropIndex - 1].c = Lib_jsr75i.read_byte();
                        map.drop[dropIndex - 1].t = 2400;
                        boolean hasItem = map.drop[dropIndex - 1].id != 0;
                        if(hasItem)
                            map.drop[dropIndex - 1].im = Lib_canvas.resize_image(map.bi[map.drop[dropIndex - 1].id - 0], 8, 8);
                        dropIndex++;
                    } while(true);
                }
                boolean isSigns = tag == 6;
                if(isSigns)
                {
                    int signIndex = 1;
                    do
                    {
                        boolean signsDone = signIndex > 12;
                        if(signsDone)
                            break;
                        map.sings[signIndex - 1].x = Lib_jsr75i.read_byte();
                        map.sings[signIndex - 1].y = Lib_jsr75i.read_byte();
                        int textLength = Lib_jsr75i.read_byte();
                        map.sings[signIndex - 1].t = "";
                        int charIndex = 1;
                        do
                        {
                            boolean textDone = charIndex > textLength;
                            if(textDone)
                                break;
                            boolean byteChars = version < 3;
                            if(byteChars)
                                map.sings[signIndex - 1].t = (new StringBuffer()).append(map.sings[signIndex - 1].t).append((char)Lib_jsr75i.read_byte()).toString();
                            else
                                map.sings[signIndex - 1].t = (new StringBuffer()).append(map.sings[signIndex - 1].t).append((char)read_int()).toString();
                            charIndex++;
                        } while(true);
                        signIndex++;
                    } while(true);
                }
                boolean isMobs = tag == 7;
                if(isMobs)
                {
                    int mob = 1;
                    do
                    {
                        boolean mobsDone = mob > 24;
                        if(mobsDone)
                            break;
                        int mobId = Lib_jsr75i.read_byte();
                        int mobX = Lib_jsr75i.read_byte() * 16 + 8;
                        int mobY = Lib_jsr75i.read_byte() * 16 - 4;
                        boolean hasMobData = version > 3;
                        if(hasMobData)
                        {
                            boolean spawnMob = mobId > 0;
                            if(spawnMob)
                                mobs.mobspawnid(mobId, mobX, mobY);
                            int par = Lib_jsr75i.read_byte();
                            boolean hasPar = par > 0;
                            if(hasPar)
                            {
                                boolean validSlot = mobs.nwspwnidmob >= 0 & mobs.nwspwnidmob <= 24;
                                if(validSlot)
                                    mobs.mobz[mobs.nwspwnidmob - 0].par = par;
                            }
                        }
                        mob++;
                    } while(true);
                }
            } while(tag != 199 & tag != -1);
        boolean closed = Lib_jsr75i.close_file(path) == 1;
        if(closed)
            ;
    }
}

/**
 * The current level must be saved before the number changes, because savelevel writes the file for
 * the number it is given. Example: from level 0 it writes R0.level, then loads or generates
 * R-1.level.
 */
public static void wgoleft()
throws Exception
{
    savelevel(map.now_level);
    map.now_level--;
    loadlevel(map.now_level);
}

/**
 * Mirror of wgoleft: it saves the current level, then loads or generates the next higher level
 * number.
 */
public static void wgoright()
throws Exception
{
    savelevel(map.now_level);
    map.now_level++;
    loadlevel(map.now_level);
}

/**
 * Fills a 4-by-5 block of cells (rows i..i+3, columns j..j+4, 1-based) with id 53 and clears their
 * collision flags. It then overwrites the inner 2-by-3 block with id 153, leaving a one-cell
 * border of 53. i and j must be at least 1 because the loops index x-1 and y-1. Example: i=10,
 * j=20 fills array rows 9..12 and columns 19..23.
 */
public static void createnecro(int i, int j)
throws Exception
{
    int x = 0;
    int y = 0;
    x = i;
    do
    {
        boolean outerDone = x > i + 3;
        if(outerDone)
            break;
        y = j;
        do
        {
            boolean columnDone = y > j + 4;
            if(columnDone)
                break;
            map.map[x - 1][y - 1] = 53;
            map.mapc[x - 1][y - 1] = 0;
            y++;
        } while(true);
        x++;
    } while(true);
    x = i + 1;
    do
    {
        boolean innerDone = x > i + 2;
        if(innerDone)
            break;
        y = j + 1;
        do
        {
            boolean columnDone = y > j + 3;
            if(columnDone)
                break;
            map.map[x - 1][y - 1] = 153;
            map.mapc[x - 1][y - 1] = 0;
            y++;
        } while(true);
        x++;
    } while(true);
}

/**
 * Builds the level file path from map.now_name, level i and world j: world 0 uses R, 1 uses N and
 * 2 uses E. Example: level -3 in world 1 gives root + "rescraft/maps/<name>/N-3.level". Any other
 * j returns an empty path.
 */
public static String getlevelpath(int i, int j)
throws Exception
{
    String path = new String();
    boolean overworld = j == 0;
    if(overworld)
    {
        path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append("/R").append(i).append(".level").toString();
        path = new String(path);
    }
    boolean nether = j == 1;
    if(nether)
    {
        path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append("/N").append(i).append(".level").toString();
        path = new String(path);
    }
    boolean end = j == 2;
    if(end)
    {
        path = (new StringBuffer()).append(map.root).append("rescraft/maps/").append(map.now_name).append("/E").append(i).append(".level").toString();
        path = new String(path);
    }
    return new String(path);
}

/**
 * Saves the current level while map.now_world still holds the old world, so it goes to the old
 * world's file. Only then are the world and level switched, and the target level is loaded or
 * generated.
 */
public static void wgogotolevel(int now_level, int now_world)
throws Exception
{
    String path = new String();
    savelevel(map.now_level);
    worldgen.clearlevel();
    map.now_world = now_world;
    map.now_level = now_level;
    path = getlevelpath(now_level, now_world);
    path = new String(path);
    // loadlevel already generates and saves a missing overworld level, so world 0 needs no
    // existence check here.
    boolean overworld = map.now_world == 0;
    if(overworld)
        loadlevel(now_level);
    boolean nether = now_world == 1;
    if(nether)
    {
        // Mobs are cleared first so a newly generated level starts with no mobs. Only this path
        // places createnecro at dsx-1, dsy-3; loadlevel's own nether generation does not.
        clearmobz();
        boolean exists = Lib_jsr75i.file_exists(path) == 1;
        if(!exists)
        {
            worldgen.hellgenerate();
            createnecro(map.dsx - 1, map.dsy - 3);
            savelevel(now_level);
        } else
        {
            loadlevel(now_level);
        }
    }
    boolean end = now_world == 2;
    // loadlevel generates nothing for world 2, so a missing end level is built here with
    // endgenerate and then saved. A world other than 0, 1 or 2 matches no branch and leaves the
    // level cleared.
    if(end)
    {
        clearmobz();
        boolean exists = Lib_jsr75i.file_exists(path) == 1;
        if(!exists)
        {
            worldgen.endgenerate();
            savelevel(now_level);
        } else
        {
            loadlevel(now_level);
        }
    }
}
}
