/*
 * Makes one flat and one random world in each mode 0..2, checks the chosen mode, a nonempty
 * main.map and R0.level's first bytes, and quits to the main menu after each.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import emu.Emu;
import org.junit.Test;

public class FWNewWorldTest {
    @Test
    public void flatAndRandomWorldsInEachMode() throws Exception {
        AGame.toMainMenu();
        for (int kind = 1; kind <= 2; kind++) {
            for (int mode = 0; mode <= 2; mode++) {
                File dir = AGame.newWorld(kind, mode);
                assertEquals(mode, map.now_mode);
                assertTrue(new File(dir, "main.map").length() > 0);
                byte[] level = Files.readAllBytes(new File(dir, "R0.level").toPath());
                assertEquals(100, level[0]);                 // version tag, then biome tag 1
                assertEquals(1, level[2]);
                if (kind == 1) assertEquals(1, level[3]);    // flat: biome 1
                else assertTrue(level[3] >= 1 && level[3] <= 5);
                AGame.quit();
            }
        }
        // One entry per world: two kinds times three modes.
        assertEquals(6, new File(Emu.fsRoot, "c/rescraft/maps").list().length);
    }
}
