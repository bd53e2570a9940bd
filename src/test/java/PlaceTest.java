import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** Placing blocks (a sign asks for its text) and using hotbar items: door, bucket, food, bed, bow. */
public class PlaceTest {
    static final int PLACE = 55, USE = 49, NEXT = 35, CURSOR = 48;

    @Test
    public void placeAndUse() throws Exception {
        AGame.toMainMenu();
        AGame.newWorld(1, 0);
        AJobs.bareGround();
        int x = map.dsx, y = map.dsy;
        AJobs.give(1, 1, 3, 0);                        // dirt
        AJobs.give(2, 43, 1, 0);                       // sign
        AJobs.give(3, 133, 1, 0);                      // door
        AJobs.give(4, 157, 1, 0);                      // bucket of water
        AJobs.give(5, 114, 2, 0);                      // pork
        AJobs.give(6, 39, 1, 0);                       // bed
        map.map[x + 3][y - 9] = 6;                     // sand in the air falls onto the ground
        map.mapc[x + 3][y - 9] = -1;
        Emu.waitFor("the sand down", 5000, () -> map.map[x + 3][y - 1] == 6 && map.mapc[x + 3][y - 1] == -1);

        AJobs.tap(PLACE);                             // in front of the player, who faces left
        assertEquals(1, map.map[x - 2][y - 1]);
        AJobs.tap(CURSOR, PLACE);                     // wrong input: the cursor is on the player itself
        assertEquals(0, map.map[x - 1][y - 1]);
        assertEquals(2, pers.item[0].y);

        AJobs.tap(NEXT, AGame.RIGHT);
        AGame.keys(PLACE);                             // the text box takes the focus: no frame follows
        AGame.textBox("map.givetext");
        assertEquals("Text:", FW.TB.getTitle());
        FW.TB.setString("Hi");
        AGame.command("Ok");
        Emu.waitFor("the sign's text", 3000, () -> "Hi".equals(map.sings[0].t));
        assertEquals(43, map.map[x][y - 1]);

        AJobs.tap(NEXT, AGame.RIGHT, PLACE);          // a door is two blocks high
        assertEquals(99, map.map[x + 1][y - 1]);
        assertEquals(99, map.map[x + 1][y - 2]);
        AJobs.tap(USE);
        assertEquals("opened", 98, map.map[x + 1][y - 1]);
        scan(x + 2, y - 1);                            // the check for blocks 98/99 with nothing below
        assertEquals("stays on its ground", 98, map.map[x + 1][y - 2]);
        map.map[x + 1][y] = 0;
        map.mapc[x + 1][y] = 0;
        scan(x + 2, y - 1);
        assertEquals(0, map.map[x + 1][y - 1] + map.map[x + 1][y - 2]);
        map.map[x + 1][y] = 2;
        map.mapc[x + 1][y] = -1;

        AJobs.tap(NEXT, AGame.RIGHT, USE);            // pour the water out
        assertEquals(4, map.map[x + 2][y - 1]);
        assertEquals(1, AJobs.count(156));

        pers._hun = 5;
        AJobs.tap(NEXT, USE);                         // eat
        assertEquals(7, pers._hun);
        assertEquals(1, pers.item[4].y);

        map.global_world_time = F.fI(-2000);           // night
        AJobs.tap(NEXT, AGame.LEFT, AGame.LEFT, AGame.LEFT, AGame.LEFT, AGame.LEFT, PLACE, USE);
        assertEquals(39, map.map[x - 3][y - 1]);
        AGame.waitIn("M.imsleep");
        Emu.waitFor("the night skipped", 10000, () -> map.gtime < -4240);
        assertEquals(x - 2, map.spawn_x);
        assertEquals(y, map.spawn_y);

        AJobs.give(1, 146, 1, 0);                      // bow
        AJobs.give(7, 147, 3, 0);                      // arrows
        map.spawn_gen_id = 1; map.spawn_gen_x = x - 5; map.spawn_gen_y = y; map.spawn_gen_mob = -1;
        Emu.waitFor("pig", 3000, () -> map.spawn_gen_mob == 0);
        R_501 pig = mobs.mobz[mobs.nwspwnidmob];
        AJobs.tap(NEXT, USE, USE);                    // shoot left twice: 6 a hit, 10 life
        Emu.waitFor("pig shot", 3000, () -> pig.num == 0);
        assertEquals(1, AJobs.count(147));
    }

    /** Starts the game's one-cell-a-frame map check at column cx, row cy, and waits until it has passed rows cy and cy + 1. */
    static void scan(int cx, int cy) throws Exception {
        do {
            map.deli_x = cx;
            map.deli_y = cy;
            Emu.waitFor("the check going on", 3000, () -> map.deli_x != cx || map.deli_y >= cy + 2);
        } while (map.deli_x != cx || map.deli_y > cy + 8);
    }
}
