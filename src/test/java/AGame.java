import emu.Emu;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** Program A test helper: boots FW and tells which screen its game thread is in from its stack. */
final class AGame {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static Thread game;
    static Process server;
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private AGame() {
    }

    /** Boots FW and answers the sound prompt, the login (Offline), up to the main menu. */
    static void toMainMenu() throws Exception {
        toLogin();
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);            // Offline
        waitIn("tmenu.menu4");
    }

    /** Main menu -> New game -> flat (1) or random (2) -> "New map" with the offered name -> mode 0..2. */
    static File newWorld(int kind, int mode) throws Exception {
        keys(FIRE);
        waitIn("tmenu.menu3");
        for (int i = 1; i < kind; i++) keys(DOWN);
        keys(FIRE);
        waitIn("worldgen.getmapname");
        for (String w : new File(Emu.fsRoot, "c/rescraft/maps").list()) keys(DOWN);
        keys(FIRE);                                    // the last row, "New map"
        textBox("map.givetext");
        String name = FW.TB.getString();
        command("Ok");                                 // there once the box has its listener
        waitIn("tmenu.menu3");                         // difficulty
        for (int i = 0; i < mode; i++) keys(DOWN);
        keys(FIRE);
        waitIn("M.mainproc");
        return new File(Emu.fsRoot, "c/rescraft/maps/" + name + ".map");
    }

    /** Boots FW up to its first question, "Sounds on|off" (the stored login is read after it). */
    static void toSounds() throws Exception {
        Emu.boot("FW");
        Emu.waitFor("game thread", 5000, () -> (game = thread()) != null);
        waitIn("tmenu.menun", "M.R");
    }

    /** Fires the command labelled so on the current screen (a TextBox's "Ok", the chat's "Send"). */
    static void command(String label) throws Exception {
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Command[] c = new Command[1];
        Emu.waitFor("command " + label, 5000, () -> {
            for (Object o : da.getCurrentUI().getCommandsUI()) {
                if (((CommandUI) o).getCommand().getLabel().equals(label)) c[0] = ((CommandUI) o).getCommand();
            }
            return c[0] != null;
        });
        da.commandAction(c[0], da.getCurrent());
    }

    /** FIRE on a text row (tmenu.getmenustring): types text into its TextBox and confirms. */
    static void type(String text) throws Exception {
        keys(FIRE);
        textBox("tmenu.getmenustring");
        FW.TB.setString(text);
        command("Ok");
        Emu.waitFor("text typed", 5000, () -> !in("tmenu.getmenustring"));
    }

    /** Waits until the game thread is in these frames and has put its TextBox (FW.TB, new each time) on the screen. */
    static void textBox(String... frames) throws Exception {
        waitIn(frames);
        Emu.waitFor("text box", 5000, () -> FW.TB != null && FW.TB.isShown());
    }

    /** Waits for tmenu.messdel's band to show a line as wide as text, at its place, then for its end. */
    static void message(String text) throws Exception {
        int w = M.I.getWidth(), top = M.I.getHeight() / 2 - tmenu.sh * 3 / 2, tw = M.G.getFont().stringWidth(text);
        Emu.waitFor("message " + text, 10000, () -> {
            int min = w, max = -1;
            for (int y = top + 1; y < top + tmenu.sh * 3; y++) {
                for (int x = 0; x < w; x++) {
                    if ((Emu.screen().getRGB(x, y) & 0xFFFFFF) != 0) {
                        min = Math.min(min, x);
                        max = Math.max(max, x);
                    }
                }
            }
            return in("tmenu.messdel") && Math.abs(min - (w - tw) / 2) <= 2 && Math.abs(max + 1 - min - tw) <= 3;
        });
        Emu.waitFor("message gone", 5000, () -> !in("tmenu.messdel"));
    }

    /** Boots FW and answers the sound prompt, up to the online login. */
    static void toLogin() throws Exception {
        toSounds();
        keys(FIRE);                                    // on
        waitIn("M.galzurisload");                      // studio splash
        waitIn("net.alogin");
    }

    /** Starts stubs/apogee/server.py (the online service's stand-in) as this JVM's HTTP proxy; its
     *  request lines go to {@code requests}. */
    static void standIn(int version) throws Exception {
        server = new ProcessBuilder("python3", "stubs/apogee/server.py", "--port", "0", "--version", "" + version).start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1];
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        BufferedReader log = new BufferedReader(new InputStreamReader(server.getErrorStream()));
        Thread t = new Thread(() -> {
            try {
                for (String l; (l = log.readLine()) != null; ) requests.add(l);
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Holds the on-screen game button '2', '4', '6' or '8' (touch build) until the condition holds. */
    static void touch(char button, String what, BooleanSupplier until) throws Exception {
        int w = M.I.getWidth(), h = M.I.getHeight(), q = Math.min(w, h) / 8;
        int i = "4628".indexOf(button);                // as tmenu.drawsensorlayer_game lays them out
        int x = (i < 2 ? 2 * q * i : q) + q / 2;
        int y = (i < 2 ? h - 3 * q : h - q * (i == 2 ? 4 : 2)) + q / 2;
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        da.pointerPressed(x, y);
        try {
            Emu.waitFor(what, 15000, until);
        } finally {
            da.pointerReleased(x, y);
        }
    }

    /** In a world: pause (the "Pause" command) -> Save -> the world's own row. */
    static void save() throws Exception {
        pause();
        keys(DOWN, FIRE);
        waitIn("worldgen.getmapname");
        keys(FIRE);
        waitIn("M.mainproc");
    }

    /** In a world: pause -> "Main menu" (no save). */
    static void quit() throws Exception {
        pause();
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitIn("tmenu.menu4");
    }

    static void pause() throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(tmenu.c_pause, M.T);
        waitIn("tmenu.menun", "worldsave.gamemenu");
    }

    /** Presses each key and holds it until the game has taken it (read and cleared M.KC), so none is lost on a slow frame. */
    static void keys(int... ks) throws Exception {
        for (int k : ks) {
            Emu.keyDown(k);
            Emu.waitFor("key " + k + " read", 20000, () -> M.KC != k);
            Emu.keyUp(k);
        }
    }

    /** Waits until the game has drawn n more frames: what it does after a key it read shows by then. */
    static void frames(int n) throws Exception {
        int f = Emu.frames;
        Emu.waitFor(n + " frames", 20000, () -> Emu.frames - f >= n);
    }

    /**
     * Waits for a tmenu.menun list of n items (n tells the lists apart), then picks item i (from 1),
     * going up past the first item when that is shorter: the list wraps.
     */
    static void pick(int n, int i) throws Exception {
        Emu.waitFor(n + "-item list", 20000, () -> in("tmenu.menun") && Lib_parse.len() == n);
        int down = i - 1, up = n - i + 1;
        for (int k = 0; k < Math.min(down, up); k++) keys(down <= up ? DOWN : UP);
        keys(FIRE);
    }

    static void waitIn(String... frames) throws Exception {
        Emu.waitFor(String.join(" in ", frames), 20000, () -> in(frames));
    }

    /** True when the game thread's stack holds these methods, innermost first ("cls.method"). */
    static boolean in(String... frames) {
        int i = 0;
        for (StackTraceElement e : game.getStackTrace()) {
            if (i < frames.length && (e.getClassName() + "." + e.getMethodName()).equals(frames[i])) i++;
        }
        return i == frames.length;
    }

    private static Thread thread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("M") && e.getMethodName().equals("run")) return t;
            }
        }
        return null;
    }
}
