import static org.junit.Assert.*;

import emu.Emu;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

public class FWPlayTest {
    @Test
    public void walkJumpClimbSwimCrossTheEdgeAndMobs() throws Exception {
        AGame.toMainMenu();
        File level0 = new File(AGame.newWorld(1, 0), "R0.level");
        byte[] saved = Files.readAllBytes(level0.toPath());
        standing();
        int x = pers._pos.x;

        clear(map.dsx - 1, map.dsx + 3, map.dsy);                     // no tree in the way
        AGame.touch('6', "walking", () -> pers._pos.x > x + F.fI(16));
        standing();                                             // the start may be a block higher up
        int ground = pers._pos.y, feet = map.dsy;
        Emu.keyDown(AGame.UP);                                  // jump, and land again
        Emu.waitFor("jump", 5000, () -> pers._pos.y < ground - F.fI(8));
        Emu.keyUp(AGame.UP);
        Emu.waitFor("landing", 5000, () -> pers._pos.y == ground);

        for (int y = map.dsy - 8; y < map.dsy; y++) map.map[map.dsx - 1][y] = 5;   // a ladder
        AGame.touch('2', "climbing", () -> pers._pos.y < ground - F.fI(48));
        for (int y = map.dsy - 10; y < feet; y++) {             // the ladder becomes a pool of water
            for (int c = map.dsx - 4; c < map.dsx + 3; c++) map.map[c][y] = 4;
        }
        Emu.waitFor("sinking", 5000, () -> pers._pos.y > ground - F.fI(16));
        Emu.keyDown(AGame.UP);                                  // swim up
        Emu.waitFor("swimming up", 5000, () -> pers._pos.y < ground - F.fI(48));
        Emu.keyUp(AGame.UP);

        map.global_world_time = F.fI(4002);                     // 4000: the day's mobs come
        Emu.waitFor("a mob", 3000, () -> mob() > 0);
        int m = mob(), mx = mobs.mobz[m].posx;
        Emu.waitFor("the mob moving", 5000, () -> mobs.mobz[m].posx != mx);

        clear(120, 128, feet);
        pers._pos.x = F.fI(122 * 16);                           // off the right edge: level 0 saved, 1 loaded
        AGame.touch('6', "level 1", () -> map.now_level == 1);
        Emu.waitFor("level 1 made", 5000, () -> !AGame.in("worldsave.wgoright"));
        assertFalse(Arrays.equals(saved, Files.readAllBytes(level0.toPath())));
        assertTrue(new File(level0.getParentFile(), "R1.level").isFile());
    }

    /** Waits until the player stands on the ground below it, and still does after a whole step of play. */
    static void standing() throws Exception {
        do {
            Emu.waitFor("standing", 5000, () -> pers._pos.y == F.fI(pers._target.y));
            for (int i = 0; i < 2; i++) {                       // the world clock moves once a step
                int t = map.global_world_time;
                Emu.waitFor("a step", 20000, () -> map.global_world_time != t);
            }
        } while (pers._pos.y != F.fI(pers._target.y));
    }

    /** Empties four rows above the ground in these columns (1-based; feet: the player's map.dsy). */
    static void clear(int from, int to, int feet) {
        for (int c = from; c <= to; c++) {
            for (int y = feet - 4; y < feet; y++) map.map[c - 1][y] = map.mapc[c - 1][y] = 0;
        }
    }

    static int mob() {
        for (int n = 1; n <= 24; n++) if (mobs.mobz[n].num != 0) return n;
        return 0;
    }
}
