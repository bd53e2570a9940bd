/*
 * Runs program B's menu jobs on one boot in name order, and each test starts on the screen the
 * previous one left, mostly MainMenu. Keys go in through Game's helpers, which wait for the named
 * screen after pressing. Results are read from GameConfig's static fields, from the
 * "rescraft_settings" RMS records, and from colour counts on the emulator's screen image.
 */
package com.meltatra.rescraft;

import static com.meltatra.rescraft.Game.*;
import static org.junit.Assert.*;

import emu.Emu;
import javax.microedition.midlet.MIDlet;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import unnamed.*;

/** Jobs 1, 7, 8 and the exit from the main menu, on one boot, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    static MIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emu.boot(RescraftMIDlet.class.getName());
    }

    @Test
    public void a_bootShowsSplashThenMainMenuWithTipAndTitle() throws Exception {
        assertTrue(screen() instanceof SplashScreen);
        waitScreen(MainMenu.class);
        // Both rectangles span the bottom 30 rows: columns 0 to 88 hold the tip and columns 120 to
        // 176 hold the title.
        int h = Emu.screen().getHeight();
        // the tip bottom left and the title bottom right, both in yellow
        Emu.waitFor("tip and title", 5000, () -> count(0xFFEE00, 0, h - 30, 88, h) > 20
                && count(0xFFEE00, 120, h - 30, 176, h) > 5);
        // every line of the strings file can come up as the tip, the last one too
        ScrollingTitle tips = (ScrollingTitle) ClassRegistry.getFirst(ScrollingTitle.class);
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Makes two hundred random picks, and the set goes into the failure message, so a miss
        // shows which lines did come up.
        for (int i = 0; i < 200; i++) seen.add(tips.pickLine());
        assertTrue(seen.toString(), seen.contains("Torches light caves."));
    }

    @Test
    public void b_settingsGraphicsThemeShowAtOnceAndAreStored() throws Exception {
        keys(SettingsMenu.class, DOWN, FIRE);
        keys(SettingsMenu.class, RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT);
        assertEquals("de", GameConfig.languageCode);
        assertEquals(0, GameConfig.cameraMode);
        assertEquals(3, GameConfig.destroyDepth);
        assertTrue(GameConfig.debugMode);
        keys(GraphicsMenu.class, DOWN, FIRE);
        keys(GraphicsMenu.class, LEFT, DOWN, RIGHT);
        assertEquals(2, GameConfig.quality);
        assertEquals(30, GameConfig.fps);
        keys(SettingsMenu.class, UP, UP, FIRE);
        keys(ThemeMenu.class, DOWN, FIRE);
        // Counts pixels of the current theme colour over the whole 176 by 220 screen before the
        // hue changes; more than 1000 shows the theme is drawn.
        int before = count(Colors.hsvToRgb(GameConfig.colorHue, GameConfig.colorSaturation, GameConfig.colorBrightness), 0, 0, 176, 220);
        hold(RIGHT, "hue", () -> GameConfig.colorHue > 0.7f);
        assertTrue(before > 1000);
        Emu.waitFor("the new theme drawn", 5000, () -> count(Colors.hsvToRgb(0.622f, 0.595f, 0.454f), 0, 0, 176, 220) == 0);
        keys(SettingsMenu.class, UP, FIRE);
        // Back on the settings menu saves them all
        keys(MainMenu.class, DOWN, DOWN, FIRE);
        // Saving can lag the screen change, so the wait polls record 4; records 2, 9 and 5 then
        // hold the fps, the debug flag and the hue as text.
        Emu.waitFor("saved", 3000, () -> "de".equals(Emu.record("rescraft_settings", 4)));
        assertEquals("30", Emu.record("rescraft_settings", 2));
        assertEquals("true", Emu.record("rescraft_settings", 9));
        assertEquals(String.valueOf(GameConfig.colorHue), Emu.record("rescraft_settings", 5));
        assertEquals("Einstellungen", Translations.translate("settings"));
        // the next start reads them back
        GameConfig.languageCode = "en";
        GameConfig.debugMode = false;
        ((GameConfig) ClassRegistry.getFirst(GameConfig.class)).loadSettingsAsync();
        Emu.waitFor("read back", 3000, () -> GameConfig.languageCode.equals("de") && GameConfig.debugMode);
        // reset goes back to the defaults, and the rebuilt list shows them
        keys(SettingsMenu.class, FIRE);
        // The reset replaces the SettingsMenu with a new one, so the old instance is kept in order
        // to wait for a different screen object.
        Object set = screen();
        keys(SettingsMenu.class, UP, UP, FIRE);
        Emu.waitFor("rebuilt", 3000, () -> screen() != set);
        assertEquals("Language: English\nCamera: AREA (new)\nDestroy depth: x2 (default)\nDebug: Off\n",
                shown("language", "camera", "destroyDepth", "debug"));
        keys(MainMenu.class, UP, FIRE);
    }

    /** What the settings list's selectors show, each as "label: choice", one per line. */
    static String shown(String... selectors) throws Exception {
        // Reads private fields by reflection: each named field of the SettingsMenu on screen is an
        // OptionSelector, and its label text sits in MenuButton's field.
        StringBuilder b = new StringBuilder();
        for (String n : selectors) {
            Object s = field(SettingsMenu.class, n, screen());
            b.append(field(MenuButton.class, "text", s)).append(": ").append(((OptionSelector) s).getValue().label).append('\n');
        }
        return b.toString();
    }

    static Object field(Class<?> c, String name, Object of) throws Exception {
        // getDeclaredField only finds fields declared on c itself, which is why the text field is
        // looked up on MenuButton.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void c_aboutAndBack() throws Exception {
        Object menu = screen();
        keys(AboutScreen.class, DOWN, FIRE);
        keys(MainMenu.class, FIRE);
        assertSame(menu, screen());
    }

    @Test
    public void d_exit() throws Exception {
        keys(MainMenu.class, DOWN);
        // No keyUp follows, because the MIDlet ends while FIRE is down; the wait needs both no
        // screen and no context.
        Emu.keyDown(FIRE);
        Emu.waitFor("exit", 5000, () -> screen() == null && MIDletBridge.getMIDletContext(midlet) == null);
    }
}
