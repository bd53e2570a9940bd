/*
 * Drives program A's main menu on a single boot: the three tests run in name order, and each
 * begins on tmenu.menu4, where the previous one ended. AGame.pick is given a list's item count and
 * the item's position, as Back, item 9 of SETTINGS, shows. The settings test checks each choice
 * twice: in the RMS record it is written to, and in what the loaders read back after the fields
 * are reset.
 */
import static org.junit.Assert.*;

import emu.Emu;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Program A from its main menu: Settings (each choice kept in its RMS store), Author, Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuJobsTest {
    static final int SETTINGS = 9;                     // items of the Settings list

    /**
     * Booted once for the whole class, so each later test depends on the main menu being current
     * when the earlier one ends.
     */
    @BeforeClass
    public static void boot() throws Exception {
        AGame.toMainMenu();
    }

    @Test
    public void a_authorScreenAndBack() throws Exception {
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE);    // Settings
        AGame.pick(SETTINGS, 2);
        AGame.waitIn("M.author");
        AGame.keys(AGame.FIRE);
        AGame.pick(SETTINGS, 9);                       // Back
        AGame.waitIn("tmenu.menu4");
    }

    @Test
    public void b_settingsAreStoredAndReadBack() throws Exception {
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE);
        AGame.pick(SETTINGS, 1);
        AGame.pick(13, 8);                             // Deutsch
        AGame.pick(SETTINGS, 4);
        AGame.pick(14, 1);                             // KEY USE (1)
        AGame.waitIn("tmenu.getkeyname");
        AGame.keys('8');
        AGame.pick(14, 14);                            // Back saves the keys
        AGame.pick(SETTINGS, 5);
        AGame.waitIn("tmenu.menurgb");
        AGame.keys(AGame.RIGHT);                     // red is at its top, 255: refused
        AGame.keys(AGame.DOWN);
        // Green is held rather than pressed once, because the wait only needs it to leave 255; the
        // lowered value is later compared with its RMS record.
        Emu.keyDown(AGame.LEFT);                     // green goes down
        Emu.waitFor("green down", 5000, () -> map.gc_g < 255);
        Emu.keyUp(AGame.LEFT);
        AGame.keys(AGame.FIRE);
        // With e/ beside the single c/ root, the folder list has two entries, which the wait below
        // counts.
        new File(Emu.fsRoot, "e").mkdirs();            // a second root
        AGame.pick(SETTINGS, 6);
        Emu.waitFor("folder list", 20000, () -> AGame.in("tmenu.menun", "worldgen.getcatalog") && Lib_parse.len() == 2);
        // The order of the two roots in the list is not fixed here, so the item holding "e/" is
        // looked up before it is picked.
        AGame.pick(2, "e/".equals(Lib_parse.get(0)) ? 1 : 2);
        AGame.pick(SETTINGS, 7);
        AGame.waitIn("tmenu.menu3");
        AGame.keys(AGame.FIRE);                        // Low
        AGame.pick(SETTINGS, 8);
        AGame.pick(2, 2);                              // vibration NO
        AGame.pick(SETTINGS, 9);
        AGame.waitIn("tmenu.menu4");

        assertEquals("Einstellungen", tmenu.lang(19));
        assertEquals(255, map.gc_r);
        assertTrue(map.gc_g < 255);
        assertEquals("/e/", map.root);
        assertTrue(new File(Emu.fsRoot, "e/rescraft/maps").isDirectory());
        assertEquals("DE", Emu.record("lang", 1));
        assertEquals("56", Emu.record("bkeys", 1));
        assertEquals("" + map.gc_g, Emu.record("gc_g", 1));
        assertEquals("true", Emu.record("gc_is", 1));
        assertEquals("00", Emu.record("q172356", 1));
        assertEquals("off", Emu.record("v1234", 1));

        // what the next start reads: the loaders M.R runs
        int green = map.gc_g;
        // Each field is set to a value unlike the stored one, so every assertion after the loaders
        // proves the value came from RMS; for example, gc_g forced to 255 must come back as the
        // lowered green.
        tmenu.now_lang = "";
        tmenu.ke1 = 0;
        map.gc_g = 255;
        map.qa = -1;
        map.vibraon = -1;
        tmenu.initlang();
        tmenu.loadkeynames();
        tmenu.loadrgb();
        M.loadquality();
        M.loadvibraon();
        assertEquals("DE", tmenu.now_lang);
        assertEquals(56, tmenu.ke1);
        assertEquals(green, map.gc_g);
        assertEquals(0, map.qa);
        assertEquals(0, map.vibraon);
    }

    @Test
    public void c_exitEndsTheMidlet() throws Exception {
        AGame.waitIn("tmenu.menu4");
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.DOWN);
        Emu.keyDown(AGame.FIRE);                       // Exit: the MIDlet ends before the key comes up
        // The wait also ends when no MIDlet is current, since null is not an instance of FW.
        Emu.waitFor("FW destroyed", 5000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof FW));
    }
}
