import emu.Emu;
import java.io.File;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Program A test helper: boots FW and tells which screen its game thread is in from its stack. */
final class AGame {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static Thread game;

    private AGame() {
    }

    /** Boots FW and answers the sound prompt, the login (Offline), up to the main menu. */
    static void toMainMenu() throws Exception {
        Emu.boot("FW");
        Emu.waitFor("game thread", 5000, () -> (game = thread()) != null);
        waitIn("tmenu.menun", "M.R");                  // "Sounds on|off"
        Emu.press(FIRE);                               // on
        waitIn("M.galzurisload");                      // studio splash
        waitIn("net.alogin");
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
        waitIn("map.givetext");
        String name = FW.TB.getString();
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(new Command("Ok", Command.OK, 1), FW.TB);
        waitIn("tmenu.menu3");                         // difficulty
        for (int i = 0; i < mode; i++) keys(DOWN);
        keys(FIRE);
        waitIn("M.mainproc");
        return new File(Emu.fsRoot, "c/rescraft/maps/" + name + ".map");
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
            Emu.waitFor(what, 8000, until);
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

    static void keys(int... ks) throws Exception {
        for (int k : ks) Emu.press(k);
    }

    static void hold(int key, long ms) throws Exception {
        Emu.keyDown(key);
        Thread.sleep(ms);
        Emu.keyUp(key);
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
