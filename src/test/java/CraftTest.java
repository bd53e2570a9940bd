import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** Inventory and crafting: 2x2 grid, crafting table, furnace, armour, and the creative catalogue. */
public class CraftTest {
    static final int D = AGame.DOWN, U = AGame.UP, L = AGame.LEFT, R = AGame.RIGHT, F = AGame.FIRE;
    static final int ONE = 42, PICK = 35, CLOSE = 48, PLACE = 55, USE = 49;

    static void screen(int... keys) throws Exception {
        AGame.waitIn("pers.openr");
        AJobs.tap(keys);
        AGame.waitIn("M.mainproc");
        while (AGame.in("pers.openr")) Thread.sleep(20);
    }

    @Test
    public void craft() throws Exception {
        AGame.toMainMenu();
        AGame.newWorld(1, 0);
        AJobs.bareGround();
        AJobs.give(7, 9, 6, 0);                        // planks
        AJobs.give(8, 112, 1, 0);                      // stick
        AJobs.give(9, 15, 1, 0);                       // cobblestone
        AJobs.give(10, 7, 1, 0);                       // log
        AJobs.give(11, 120, 1, 0);                     // helmet

        // 2x2 grid (cells 26, 27, 32, 33): four planks make a crafting table, result in cell 35
        AJobs.tap(51);
        screen(D, PICK, PICK, PICK, PICK, D, D, D, ONE, R, ONE, D, ONE, L, ONE, D, R, R, PICK, CLOSE);
        assertEquals(20, pers.item[0].x);              // into the empty hotbar slot 1
        assertEquals(2, AJobs.count(9));

        // the table placed in front, used from the block cursor: planks, planks, stick in a column make a sword
        AJobs.tap(PLACE, CLOSE, L, USE);
        screen(D, F, D, D, D, R, ONE, D, ONE, U, U, U, U, F, D, D, D, D, D, F, U, R, R, PICK, CLOSE);
        assertEquals(1, AJobs.count(104));
        assertEquals(0, AJobs.count(9) + AJobs.count(112));

        // a furnace: the log burns (cell 32) and the cobblestone (cell 33) comes out as stone (cell 35)
        AJobs.give(2, 19, 1, 0);
        AJobs.tap(35, R, R, PLACE, USE);
        AGame.waitIn("pers.openr");
        AJobs.tap(D, R, R, F, D, D, D, D, F, U, U, U, U, R, F, D, D, D, D, L, L, F);
        Emu.waitFor("stone", 5000, () -> pers.item[34].x == 3 && pers.item[34].y == 1);
        screen(R, R, R, PICK, CLOSE);
        assertEquals(1, AJobs.count(3));
        AJobs.give(9, 15, 1, 0);                       // again, closed with the stone still in cell 35
        AJobs.give(10, 7, 1, 0);
        AJobs.tap(USE);
        AGame.waitIn("pers.openr");
        AJobs.tap(D, R, R, F, D, D, D, D, F, U, U, U, U, R, F, D, D, D, D, L, L, F);
        Emu.waitFor("stone", 5000, () -> pers.item[34].x == 3 && pers.item[34].y == 1);
        screen(CLOSE);
        assertEquals(2, AJobs.count(3));

        // armour: the helmet into the head cell (25)
        AJobs.tap(CLOSE, 57);
        screen(D, R, R, R, R, F, D, D, D, L, L, L, L, F, CLOSE);
        assertEquals(120, pers._arm1.x);
        assertEquals(0, AJobs.count(120));

        // creative (pause menu), then the catalogue: its first item, dirt, into the inventory
        AGame.pause();
        AJobs.tap(D, D, F, 51);
        screen(D, D, D, D, F, U, F, CLOSE);
        assertEquals(1, map.gamemode);
        assertEquals(1, pers.item[18].x);
    }
}
