import static org.junit.Assert.*;

import emu.Emu;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Online jobs from the login screen and the settings, against the stand-in with a newer version. */
public class FWApogeeTest {
    @BeforeClass
    public static void toLogin() throws Exception {
        AGame.standIn(200);
        AGame.toLogin();
    }

    @AfterClass
    public static void stop() {
        AGame.server.destroy();
    }

    @Test
    public void registerShowNickUpdateAndLogOut() throws Exception {
        AGame.type("abc");                                    // Username
        AGame.keys(AGame.DOWN);
        AGame.type("pass1");                                  // Password
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE);       // Register
        AGame.message(tmenu.lang(42));                        // "Short username or password!"
        assertFalse(AGame.requests.toString(), AGame.requests.toString().contains("users.php"));

        AGame.keys(AGame.UP, AGame.UP, AGame.UP);
        AGame.type("alice");
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.DOWN, AGame.FIRE);
        AGame.waitIn("tmenu.menu4");
        assertTrue(AGame.requests.toString().contains("users.php?c=1&d1=alice&d2=pass1"));
        assertEquals("alice", net.username);
        assertEquals("\u0001cnkeg", Emu.record("apogee", 1)); // each char + 2 after a 1

        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE);       // Settings
        AGame.waitIn("tmenu.menun");
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE);       // Apogee
        AGame.waitIn("tmenu.menu5");
        AGame.keys(AGame.FIRE);                               // Show nick
        Emu.waitFor("nick on", 3000, () -> map.isnick == -1);
        AGame.keys(AGame.FIRE);
        Emu.waitFor("nick off", 3000, () -> map.isnick == 0);

        AGame.keys(AGame.DOWN, AGame.FIRE);                   // Update game
        Emu.waitFor("update link", 5000, () -> Emu.platformRequest != null);
        assertEquals("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/update", Emu.platformRequest);

        Emu.waitFor("menu", 5000, () -> !AGame.in("net.update"));
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.DOWN, AGame.FIRE); // Exit out of Apogee
        Emu.waitFor("log out", 3000, () -> net.username.isEmpty());
        assertEquals("\u0001", Emu.record("apogee", 1));
    }
}
