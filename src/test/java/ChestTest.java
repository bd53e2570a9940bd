/*
 * Plays a new flat world in mode 0, places a chest from hotbar slot 1 and moves five dirt and a
 * worn sword into it. It then saves, quits and loads the world, and checks that the chest tile and
 * both items come back with the sword's durability.
 */
import static org.junit.Assert.*;

import emu.Emu;
import java.io.File;
import org.junit.Test;

/** Chests: what is put in a chest is there again after the world is saved and loaded. */
public class ChestTest {
    static final int D = AGame.DOWN, U = AGame.UP, R = AGame.RIGHT, F = AGame.FIRE;
    static final int CURSOR = 48, PLACE = 55, USE = 49;

    @Test
    public void keepsItsItemsOverSaveAndLoad() throws Exception {
        AGame.toMainMenu();
        File world = AGame.newWorld(1, 0);
        AJobs.bareGround();
        AJobs.give(1, 17, 1, 0);                       // chest
        AJobs.give(7, 1, 5, 0);                        // dirt
        AJobs.give(8, 104, 1, 200);                    // a worn sword

        AJobs.tap(CURSOR, R, PLACE, USE);
        AGame.waitIn("pers.openr");
        AJobs.tap(D, F, D, D, D, F, U, U, U, R, F, D, D, D, F, CURSOR);   // into chest cells 25 and 26
        AGame.waitIn("M.mainproc");
        while (AGame.in("pers.openr")) Thread.sleep(20);
        assertEquals(0, AJobs.count(1) + AJobs.count(104));
        assertTrue(new File(world, "R0_" + tmenu.px + "_" + tmenu.py + ".chest").isFile());

        AGame.save();
        AGame.quit();
        AJobs.tap(D, F);                               // Load -> the one world
        AGame.waitIn("worldgen.getmapname");
        AJobs.tap(F);
        AGame.waitIn("M.mainproc");

        AJobs.tap(CURSOR, R, USE);
        AGame.waitIn("pers.openr");
        assertEquals(17, map.map[tmenu.px - 1][tmenu.py - 1]);
        // Indexes 24 and 25 are chest cells 25 and 26, counted from 1.
        Emu.waitFor("the chest's items", 2000, () -> pers.item[24].x == 1 && pers.item[24].y == 5);
        assertEquals(104, pers.item[25].x);
        assertEquals(200, pers.item[25].r);
        AJobs.tap(CURSOR);
    }
}
