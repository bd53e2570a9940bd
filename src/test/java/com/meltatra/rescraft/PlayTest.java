/*
 * Plays program B on one boot, with the tests in name order handing the running game on to each
 * other: a enters a world, b to f play it, and g quits from the pause menu. The Player and Level
 * are fetched once from ClassRegistry and read or changed directly. Positions are cells of a 128
 * by 128 grid with y growing upward, as the jump and fly checks show.
 */
package com.meltatra.rescraft;

import static com.meltatra.rescraft.Game.*;
import static org.junit.Assert.*;

import emu.Emu;
import java.lang.reflect.Field;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import unnamed.*;

/** Jobs 2 to 6 and the quit from the pause menu, on one boot, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static MIDlet midlet;
    static Player p;
    static Level level;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emu.boot(RescraftMIDlet.class.getName());
        waitScreen(MainMenu.class);
        p = (Player) ClassRegistry.getFirst(Player.class);
        level = (Level) ClassRegistry.getFirst(Level.class);
    }

    /**
     * Counts the cells holding id across the whole grid, so a single place or dig shows as a
     * change of one.
     */
    static int cells(int id) {
        int n = 0;
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) {
                n += level.getBlock(x, y, true) == id ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void a_testMapIsAGeneratedWorldWithThePlayerOnTheSurface() throws Exception {
        keys(WorldMenu.class, FIRE);
        keys(GameStart.class, FIRE);
        int low = 128, high = 0, caves = 0;
        for (int x = 0; x < 128; x++) {
            // Finds the column's surface row with the same raycast from row 127 that the player
            // check below uses; rows 1 to top - 4 are then scanned for air, which leaves the rows
            // just under the surface out.
            int top = level.raycast(x, 127, (byte) 3, 128);
            low = Math.min(low, top);
            high = Math.max(high, top);
            for (int y = 1; y < top - 3; y++) {
                caves += level.getBlock(x, y, true) == 0 ? 1 : 0;
            }
        }
        // Passes when the highest surface reaches row 40 and the surface height varies by at least
        // two rows.
        assertTrue(high >= 40 && high - low >= 2);
        assertTrue(caves > 0);
        Emu.waitFor("landed", 5000, () -> p.isOnGround());
        assertEquals(-1, level.raycast(p.getTileX(), p.getTileY(), (byte) 1, 128));
        assertEquals(level.raycast(p.getTileX(), 127, (byte) 3, 128) + 1, p.getTileY());
        Emu.waitFor("the hotbar", 5000, () -> count(0x222222, 0, 180, 176, 220) > 100);
    }

    @Test
    public void b_walkJumpHotbarPlaceAndDig() throws Exception {
        float y0 = p.y;
        Emu.keyDown(UP);
        Emu.waitFor("jump", 5000, () -> p.y > y0 + 0.5f);
        Emu.keyUp(UP);
        Emu.waitFor("landed", 5000, () -> p.isOnGround());
        float x0 = p.x;
        hold(RIGHT, "walking right", () -> p.x > x0 + 0.1f);
        float x1 = p.x;
        hold(LEFT, "walking left", () -> p.x < x1 - 0.1f);

        Inventory inv = p.getInventory();
        // Selection steps by one and wraps: '#' takes 0 to 1, two '*' take 1 back through 0 to 5,
        // and '#' takes 5 on to 0.
        press('#');
        assertEquals(1, inv.getSelected());
        press('*');
        press('*');
        assertEquals(5, inv.getSelected());
        press('#');
        assertEquals(9, inv.getItem(0).typeId);
        // room in front: the two columns the player faces, feet and head rows
        for (int i = 1; i <= 2; i++) {
            // Clears the feet and head rows of the two columns ahead, so the place below has an
            // empty target; facing sets the sign of the offset.
            level.removeBlock(p.getTileX() + p.facing * i, p.getTileY(), true);
            level.removeBlock(p.getTileX() + p.facing * i, p.getTileY() + 1, true);
        }
        int wood = cells(9);
        press('7');
        assertEquals(63, inv.getItem(0).count);
        assertEquals(wood + 1, cells(9));
        // FIRE is held, not pressed, until the dug block is back in the stack (63 to 64), and the
        // cell count then returns to its start.
        Emu.keyDown(FIRE);
        Emu.waitFor("dug", 5000, () -> inv.getItem(0).count == 64);
        Emu.keyUp(FIRE);
        assertEquals(wood, cells(9));
    }

    @Test
    public void c_pauseBackSettingsCreativeFlyMainMenu() throws Exception {
        Object game = screen();
        // Pausing and resuming returns to the same GameStart instance, not a new game.
        keys(PauseMenu.class, SOFT_RIGHT);
        keys(GameStart.class, FIRE);
        assertSame(game, screen());
        keys(SettingsMenu.class, SOFT_RIGHT, DOWN, FIRE);
        keys(PauseMenu.class, UP, FIRE);
        keys(PauseMenu.class, DOWN, RIGHT);
        assertTrue(p.creativeMode);
        keys(GameStart.class, UP, UP, FIRE);
        float y0 = p.y;
        hold(UP, "flying up", () -> p.y > y0 + 1);
        float y1 = p.y;
        hold(DOWN, "flying down", () -> p.y < y1);
        keys(PauseMenu.class, SOFT_RIGHT, DOWN, DOWN, LEFT);
        assertFalse(p.creativeMode);
        // A new world is entered from the main menu, so test d runs in a game started after
        // creative was turned off.
        keys(MainMenu.class, DOWN, FIRE);
        keys(WorldMenu.class, FIRE);
        keys(GameStart.class, FIRE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void d_mobsWanderDayPassesHungerHealsVoidKills() throws Exception {
        Field f = MobManager.class.getDeclaredField("mobs");
        f.setAccessible(true);
        Vector<Critter> mobs = (Vector<Critter>) f.get(ClassRegistry.getFirst(MobManager.class));
        assertEquals(4, mobs.size());
        float[] x = new float[4];
        for (int i = 0; i < 4; i++) {
            x[i] = mobs.get(i).x;
        }
        DayClock clock = (DayClock) ClassRegistry.getFirst(DayClock.class);
        float day = clock.getProgress();
        Emu.waitFor("the day going on", 5000, () -> clock.getProgress() > day);
        // each mob walks or stands for 3 to 9 s at a time, at random, and a blocked walk stops
        Emu.waitFor("a mob walks", 120000, () -> {
            for (int i = 0; i < 4; i++) {
                if (Math.abs(mobs.get(i).x - x[i]) > 0.5f) {
                    return true;
                }
            }
            return false;
        });

        // A damage of 2 leaves 4 health; the wait then needs one point healed, with hunger at 5.
        p.damage((byte) 2, (byte) 0);
        assertTrue(p.flashing);
        assertEquals(4, p.health);
        Emu.waitFor("healed", 10000, () -> p.health == 5 && p.hunger == 5);

        // Moving the player left of column 0 leads to the death screen; keys with no keys only
        // waits for that screen.
        p.x = -3;
        keys(DeathScreen.class);
        assertEquals(0, p.health);
    }

    @Test
    public void e_deathScreenRespawn() throws Exception {
        keys(GameStart.class, FIRE);
        assertEquals(6, p.health);
        assertTrue(p.x > 60 && p.x < 68);
        Emu.waitFor("landed", 5000, () -> p.isOnGround());
    }

    @Test
    public void f_keysWithoutActionChangeNothing() throws Exception {
        Object game = screen();
        float x = p.x, y = p.y;
        // Presses keys the game gives no action in play, so the screen, the position and the
        // selected slot must all stay as they were.
        for (int k : new int[] {'1', '3', '9', '0', SOFT_LEFT, 12345}) {
            press(k);
        }
        assertSame(game, screen());
        assertEquals(x, p.x, 0.01f);
        assertEquals(y, p.y, 0.01f);
        assertEquals(0, p.getInventory().getSelected());
    }

    @Test
    public void g_quitFromPause() throws Exception {
        keys(PauseMenu.class, SOFT_RIGHT);
        press(UP);
        // No keyUp follows, because the MIDlet ends while FIRE is down.
        Emu.keyDown(FIRE);
        Emu.waitFor("quit", 5000, () -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
