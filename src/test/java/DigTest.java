import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

/** Dig and attack: a block breaks after its tool's time and drops an item that is picked up; tools wear; mobs die. */
public class DigTest {
    /** Holds FIRE on the cursor tile until it breaks; returns the break time the game used. */
    static int dig() throws Exception {
        int x = tmenu.px, y = tmenu.py, q = 0, seen = -1;
        Emu.keyDown(AGame.FIRE);
        for (long end = System.currentTimeMillis() + 20000; map.map[x - 1][y - 1] != 0; Thread.sleep(1)) {
            if (tmenu.power > 0 && tmenu.q == seen) q = seen;   // q reads 16 for a moment each frame before it is set
            seen = tmenu.q;
            assertTrue("tile broke", System.currentTimeMillis() < end);
        }
        Emu.keyUp(AGame.FIRE);
        return q;
    }

    @Test
    public void digAndAttack() throws Exception {
        AGame.toMainMenu();
        AGame.newWorld(1, 0);                          // flat, peaceful
        AJobs.bareGround();
        AJobs.give(1, 104, 1, 250);                    // wooden sword
        AJobs.give(3, 105, 1, 250);                    // wooden shovel

        map.spawn_gen_id = 3; map.spawn_gen_x = map.dsx; map.spawn_gen_y = map.dsy; map.spawn_gen_mob = -1;
        Emu.waitFor("zombie", 3000, () -> map.spawn_gen_mob == 0);
        R_501 zombie = mobs.mobz[mobs.nwspwnidmob];
        for (int life = 20; life > 0; life -= 2) {     // 2 a sword hit
            final int before = life;
            AJobs.tap(AGame.FIRE);
            Emu.waitFor("a hit", 2000, () -> zombie.life < before);
            assertEquals(life - 2, zombie.life);
        }
        assertEquals(0, zombie.num);
        assertEquals(242, pers.item[0].r);
        Emu.waitFor("its drop picked up", 5000, () -> AJobs.count(141) == 1);

        AJobs.tap(35, 48, AGame.DOWN);               // empty hand, block cursor, onto the grass below
        assertEquals(35, dig());
        Emu.waitFor("dirt picked up", 5000, () -> AJobs.count(1) == 1);
        AJobs.tap(35, AGame.LEFT);                   // shovel, grass beside the hole
        assertEquals(25, dig());
        assertEquals(242, pers.item[2].r);
    }
}
