import static org.junit.Assert.*;

import emu.Emu;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Program A in a new flat world: the debug menu (hold 0), death and respawn, the pause menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameJobsTest {
    static File world;

    @BeforeClass
    public static void boot() throws Exception {
        AGame.toMainMenu();
        world = AGame.newWorld(1, 0);                  // flat, peaceful
    }

    static void waitPlaying() throws Exception {
        Emu.waitFor("play", 20000, () -> AGame.in("M.mainproc")
                && !AGame.in("worldsave.gamemenu") && !AGame.in("worldgen.debuga") && !AGame.in("tmenu.imdied"));
    }

    @Test
    public void a_debugMenuByHoldingZero() throws Exception {
        Emu.keyDown('0');                            // for more than 50 frames
        AGame.waitIn("tmenu.menu5", "worldgen.debuga");
        Emu.keyUp('0');
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE); // Start rain
        waitPlaying();
        assertEquals(-1, map.brain);
    }

    @Test
    public void b_deathAndRespawn() throws Exception {
        if (tmenu.mode == 2) AGame.keys('0');          // back from the block cursor
        // walk off the respawn column, to the right unless a block stands there
        char side = map.mapc[map.dsx][map.dsy - 1] == 0 && map.mapc[map.dsx][map.dsy - 2] == 0 ? '6' : '4';
        AGame.touch(side, "walking", () -> map.dsx != map.swx + 1);
        pers.additem(35, 4, 0);                        // TNT in slot 1, flint and steel in slot 2
        pers.additem(152, 1, 0);
        // TNT two cells above the feet, lit: the blast takes 5 life a second tick until it is cleared
        for (int i = 0; i < 4 && !AGame.in("tmenu.imdied"); i++) {
            AGame.keys('0', AGame.UP, AGame.UP, '7', '#', '1', '*', '0');
            for (int t = 0; t < 20 && !AGame.in("tmenu.imdied"); t++) Thread.sleep(100);
        }
        AGame.waitIn("tmenu.imdied");
        AGame.keys(AGame.FIRE);                        // Respawn
        waitPlaying();
        assertEquals(F.fI(10), pers._life);
        assertEquals(F.fI(map.swx * 16 + 8), pers._pos.x);
    }

    @Test
    public void c_pauseMenu() throws Exception {
        AGame.pause();
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE); // Creative on/off
        waitPlaying();
        assertEquals(1, map.gamemode);
        int stars = map.b_1;
        AGame.pause();
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.DOWN, AGame.FIRE); // Stars on/off
        waitPlaying();
        assertEquals(~stars, map.b_1);
        File main = new File(world, "main.map");
        assertTrue(main.delete());
        AGame.save();
        Emu.waitFor("main.map saved", 5000, () -> main.length() > 0);
        AGame.quit();
        assertEquals(0, map.gamemode);
    }
}
