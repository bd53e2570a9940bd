import static org.junit.Assert.*;

import emu.Emu;
import java.io.InputStream;
import java.net.URL;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Login with a user the stand-in holds, its update check at the game's own version, and the chat. */
public class FWChatTest {
    @BeforeClass
    public static void toLogin() throws Exception {
        AGame.standIn(199);
        get("users.php?c=1&d1=alice&d2=pass%261&d3=");
        get("apogee_chat.php?d=1&game=rescraft&lang=&login=bob&text=hi%20all");
        AGame.toLogin();
    }

    @AfterClass
    public static void stop() {
        AGame.server.destroy();
    }

    /** Another player's request to the stand-in, through the same proxy setting as the game. */
    static void get(String path) throws Exception {
        try (InputStream in = new URL("http://game-server.example/apogee/" + path).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void loginUpdateAndChat() throws Exception {
        AGame.type("alice");
        AGame.keys(AGame.DOWN);
        AGame.type("wrong");
        AGame.keys(AGame.DOWN, AGame.FIRE);                   // Login
        AGame.message(tmenu.lang(37));                        // "Username/password is invalid"
        assertEquals("", net.username);
        AGame.keys(AGame.UP);
        AGame.type("pass&1");                                 // a '&' must reach the server inside the password
        AGame.keys(AGame.DOWN, AGame.FIRE);
        AGame.waitIn("tmenu.menu4");
        assertEquals("\u0001cnkeg", Emu.record("apogee", 1));

        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE);       // Settings
        AGame.waitIn("tmenu.menun");
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.FIRE);       // Apogee
        AGame.waitIn("tmenu.menu5");
        AGame.keys(AGame.DOWN, AGame.FIRE);                   // Update game
        AGame.waitIn("net.update");
        Emu.waitFor("update checked", 5000, () -> !AGame.in("net.update"));
        assertTrue(AGame.requests.toString().contains("version.php?name=rescraft"));
        assertFalse(AGame.requests.toString().contains("version.php?url="));
        assertNull(Emu.platformRequest);
        AGame.keys(AGame.DOWN, AGame.DOWN, AGame.DOWN, AGame.DOWN, AGame.FIRE); // Back
        AGame.waitIn("tmenu.menun");
        AGame.keys(AGame.UP, AGame.FIRE);                     // Back (the list wraps)
        AGame.waitIn("tmenu.menu4");

        AGame.newWorld(1, 0);
        AGame.pause();
        AGame.keys(AGame.UP, AGame.FIRE);                     // Open chat (the last row)
        AGame.waitIn("net.openchat");
        Emu.waitFor("held lines", 5000, () -> Lib_parse.p.contains("bob: hi all"));
        AGame.command(tmenu.lang(43));                        // Send
        AGame.textBox();
        FW.TB.setString("hello there");
        AGame.command("Ok");
        Emu.waitFor("own line", 5000, () -> Lib_parse.p.contains("alice: hello there"));
        get("apogee_chat.php?d=1&game=rescraft&lang=&login=bob&text=anyone%3F");
        Emu.waitFor("refresh", 20000, () -> Lib_parse.p.contains("bob: anyone?"));
        AGame.command(tmenu.lang(10));                        // Back
        Emu.waitFor("back in the world", 5000, () -> !AGame.in("net.openchat"));
    }
}
