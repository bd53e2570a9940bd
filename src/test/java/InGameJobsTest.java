import static org.junit.Assert.*;

import emu.Emu;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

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
        AGame.hold('0', 2600);                         // more than 50 frames
        AGame.waitIn("tmenu.menu5", "worldgen.debuga");
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE); // Start rain
        waitPlaying();
        assertEquals(-1, map.brain);
    }

    @Test
    public void b_deathAndRespawn() throws Exception {
        if (tmenu.mode == 2) AGame.keys('0');          // back from the block cursor
        // hold the touch button 6 (or 4 if a block stands to the right): walk off the respawn column
        int q = Math.min(M.I.getWidth(), M.I.getHeight()) / 8, y = M.I.getHeight() - q * 5 / 2;
        int x = map.mapc[map.dsx][map.dsy - 1] == 0 && map.mapc[map.dsx][map.dsy - 2] == 0 ? q * 5 / 2 : q / 2;
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        da.pointerPressed(x, y);
        Thread.sleep(1500);
        da.pointerReleased(x, y);
        assertNotEquals(map.swx + 1, map.dsx);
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
        AGame.keys(-6);
        AGame.pick(6, 3);                              // Creative on/off
        waitPlaying();
        assertEquals(1, map.gamemode);
        int stars = map.b_1;
        AGame.keys(-6);
        AGame.pick(6, 4);                              // Stars on/off
        waitPlaying();
        assertEquals(~stars, map.b_1);
        File main = new File(world, "main.map");
        assertTrue(main.delete());
        AGame.keys(-6);
        AGame.pick(6, 2);                              // Save
        AGame.waitIn("worldgen.getmapname");
        AGame.keys(AGame.FIRE);                        // this world
        waitPlaying();
        assertTrue(main.length() > 0);
        AGame.keys(-6);
        AGame.pick(6, 5);                              // Main menu
        AGame.waitIn("tmenu.menu4", "M.menuzz");
        assertEquals(0, map.gamemode);
    }
}
