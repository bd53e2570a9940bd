import static org.junit.Assert.*;

import emu.Emu;
import org.junit.Test;

public class TopRowTest {
    @Test
    public void gameGoesOnWhenThePlayerIsOnTheTopRow() throws Exception {
        AGame.toMainMenu();
        AGame.newWorld(1, 0);
        AGame.pause();
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE); // Creative on
        InGameJobsTest.waitPlaying();
        AGame.touch('2', "flying to row 1", () -> map.dsy == 1);
        AJobs.give(1, 1, 10, 0);                       // dirt in the hand
        AJobs.tap('7', '7');                           // placed beside the feet, then the row above is asked for
        Emu.keyDown(AGame.FIRE);                       // the target: feet row, then the row above
        AGame.frames(2);                               // a whole frame with FIRE held
        Emu.keyUp(AGame.FIRE);
        map.global_world_time = F.fI(4002);            // 4000: the day's clock event turns dirt to grass
        AGame.frames(31);                              // a damage tick (30 frames at most): the breath check looks above the feet
        int t = map.gtime;
        Emu.waitFor("the clock going on", 5000, () -> map.gtime != t);
        assertTrue(AGame.game.isAlive());
        assertEquals(1, map.dsy);
        AJobs.give(1, 133, 1, 0);                      // a door, with the block cursor on row 1
        AJobs.tap('0', AGame.RIGHT, '7');
        AGame.frames(2);
        assertEquals(1, tmenu.py);
        assertTrue(AGame.game.isAlive());
        assertEquals(1, pers.item[0].y);
    }
}
