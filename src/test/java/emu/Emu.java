package emu;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: MicroEmulator booted headless in this JVM (in-memory RMS, a JSR-75 file system with the
 * single root {@code c/} in a temporary folder), one MIDlet started by class name, driven with key codes.
 * One boot per JVM: surefire runs each test class in its own JVM.
 */
public final class Emu {
    /** The file-system folder: {@code file:///c/x} is {@code new File(fsRoot, "c/x")}. */
    public static File fsRoot;
    /** The last URL the MIDlet handed to platformRequest, or null. */
    public static volatile String platformRequest;
    /** The length of the last vibration the MIDlet asked for (Display.vibrate), or 0. */
    public static volatile int vibrated;
    /** How many times the display has been repainted: program A paints once a frame. */
    public static volatile int frames;
    static final DisplayComponent display = new NoUiDisplayComponent() {
        public void repaintRequest(int x, int y, int w, int h) {
            super.repaintRequest(x, y, w, h);
            frames++;
        }
    };

    private Emu() {
    }

    /** Boots the emulator and starts the MIDlet; returns once its startApp() has run. */
    public static MIDlet boot(String midletClass) throws Exception {
        fsRoot = Files.createTempDirectory("fs").toFile();
        new File(fsRoot, "c").mkdirs();
        Common emu = new Common(new EmulatorContext() {
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n);
            }
            public boolean platformRequest(String url) {
                platformRequest = url;
                return false;
            }
        });
        emu.registerImplementation("org.microemu.cldc.file.FileSystem",
                Collections.singletonMap("fsRoot", fsRoot.getPath()), false);
        emu.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", midletClass)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                Device.class);
        emu.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The emulator's device, which also records Display.vibrate. */
    public static class Device extends J2SEDevice {
        public boolean vibrate(int duration) {
            vibrated = duration;
            return false;
        }
    }

    /** Waits up to {@code ms} for the condition; fails the test with {@code what} on time-out. */
    public static void waitFor(String what, long ms, BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    /** Puts a key down (MIDP key code: '5' = 53, FIRE/SELECT = -5, soft keys -6/-7); returns once the canvas has had it. */
    public static void keyDown(int key) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        delivered();
    }

    /** Lets a key go; returns once the canvas has had it. */
    public static void keyUp(int key) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        delivered();
    }

    /** Waits until the event thread has run past the events queued so far (callSerially runs in turn). */
    private static void delivered() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> done.set(true));
        waitFor("the key event", 5000, done::get);
    }

    /** The whole device screen as last flushed (the status bar included when not full screen). */
    public static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
    }

    /** The RMS record as text, or null if the store or record does not exist. */
    public static String record(String store, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                byte[] b = rs.getRecord(id);
                return b == null ? "" : new String(b);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
