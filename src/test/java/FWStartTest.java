/*
 * Boots program A to its main menu and checks the state it starts in there.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FWStartTest {
    @Test
    public void startsToTheMainMenu() throws Exception {
        AGame.toMainMenu();
        assertEquals(-1, M.isaudioplaybool);
        assertTrue(AGame.in("tmenu.menu4", "M.menuzz"));
    }
}
