import static org.junit.Assert.*;

import emu.Emu;
import java.io.File;
import org.junit.Test;

public class FWLoadTest {
    @Test
    public void savedWorldComesBackAtItsPlaceLevelAndInventory() throws Exception {
        AGame.toMainMenu();
        // Load before any world was saved: no list to choose from, "map1.map" is asked its mode and
        // played from a generated level, and nothing is written for it.
        AGame.keys(AGame.DOWN, AGame.FIRE);
        AGame.waitIn("tmenu.menu3", "worldsave.wload");
        AGame.keys(AGame.FIRE);
        AGame.waitIn("M.mainproc");
        assertEquals("map1.map", map.now_name);
        assertFalse(new File(Emu.fsRoot, "c/rescraft/maps/map1.map").exists());
        AGame.quit();

        AGame.newWorld(1, 2);
        FWPlayTest.standing();
        int sx = pers._pos.x, sy = pers._pos.y;
        AGame.quit();                                          // unsaved: the save made at its start
        load();
        assertEquals(sx, pers._pos.x);                         // at the start column, on the ground
        assertEquals(sy, pers._pos.y);
        FWPlayTest.clear(120, 128, map.dsy);
        pers._pos.x = F.fI(122 * 16);                          // near the right edge of level 0
        AGame.touch('6', "level 1", () -> map.now_level == 1);
        FWPlayTest.standing();                                 // at level 0's height, maybe in level 1's ground
        FWPlayTest.clear(map.dsx - 1, map.dsx + 1, map.dsy);
        FWPlayTest.standing();
        pers.item[2].x = 20;                                   // 5 crafting tables in slot 3
        pers.item[2].y = 5;
        for (int r = 125; r < 128; r++) {                      // the column's last three cells alike
            map.map[5][r] = 0;
            map.mapc[5][r] = 0;
        }
        AGame.save();
        int x = map.dsx, y = map.dsy;
        AGame.quit();
        pers.item[2].x = 0;
        pers._pos.x = F.fI(60 * 16);
        map.map[5][127] = 7;

        load();
        assertEquals(1, map.now_level);
        assertEquals(2, map.now_mode);
        assertEquals(x, map.dsx);
        assertEquals(y, map.dsy, 1);                           // the saved tile's top, then it may fall
        assertEquals(20, pers.item[2].x);
        assertEquals(5, pers.item[2].y);
        assertEquals(0, map.map[5][127]);
    }

    static void load() throws Exception {
        AGame.keys(AGame.DOWN, AGame.FIRE);                    // Load -> the one world
        AGame.waitIn("worldgen.getmapname");
        AGame.keys(AGame.FIRE);
        AGame.waitIn("M.mainproc");
        FWPlayTest.standing();
    }
}
