import static org.junit.Assert.*;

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
        AGame.keys(AGame.FIRE);                        // the target: feet row, then the row above
        map.global_world_time = F.fI(4002);            // 4000: the day's clock event turns dirt to grass
        Thread.sleep(4000);                            // a damage tick: the breath check looks above the feet
        int t = map.gtime;
        Thread.sleep(200);
        assertTrue(AGame.game.isAlive());
        assertNotEquals(t, map.gtime);
        assertEquals(1, map.dsy);
    }
}
