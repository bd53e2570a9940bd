import emu.Emu;
import java.io.File;
import javax.microedition.lcdui.Command;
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
        while (!in("map.givetext")) keys(UP, FIRE);     // the last row, "New map"
        String name = FW.TB.getString();
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(new Command("Ok", Command.OK, 1), FW.TB);
        waitIn("tmenu.menu3");                         // difficulty
        for (int i = 0; i < mode; i++) keys(DOWN);
        keys(FIRE);
        waitIn("M.mainproc");
        return new File(Emu.fsRoot, "c/rescraft/maps/" + name + ".map");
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
