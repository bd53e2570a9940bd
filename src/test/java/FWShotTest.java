import static org.junit.Assert.*;

import emu.Emu;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** A start with a stored login, then screenshots and the vibration on death in a world. */
public class FWShotTest {
    @BeforeClass
    public static void toWorld() throws Exception {
        AGame.toSounds();
        RecordStore rs = RecordStore.openRecordStore("apogee", true); // the login a former start kept
        rs.addRecord("\u0001cnkeg".getBytes(), 0, 6);
        rs.closeRecordStore();
        AGame.keys(AGame.FIRE);
        AGame.waitIn("tmenu.menu4");
        AGame.newWorld(1, 0);
    }

    @Test
    public void storedLoginIsUsed() {
        assertEquals("alice", net.username);
        assertEquals("User: alice", tmenu.show_text);
    }

    @Test
    public void key1WritesBmpAndPngOfTheScreen() throws Exception {
        File scr = new File(Emu.fsRoot, "c/rescraft/scr");
        shoot(182, new File(scr, "img1.bmp"));
        shoot(181, new File(scr, "img2.png"));
        assertArrayEquals(new byte[] {0, 0, 2}, Files.readAllBytes(new File(scr, ".id").toPath()));
        for (String f : new String[] {"img1.bmp", "img2.png"}) {
            BufferedImage im = ImageIO.read(new File(scr, f));
            assertEquals(f, M.I.getWidth(), im.getWidth());
            assertEquals(f, M.I.getHeight(), im.getHeight());
        }
    }

    static void shoot(int item, File f) throws Exception {
        pers.item[pers.itemsel - 1].x = item;
        pers.item[pers.itemsel - 1].y = 1;
        AGame.keys(49);                                       // key 1: use
        Emu.waitFor(f.getName(), 5000, () -> f.length() > 0 && !AGame.in("M.take_screen"));
    }

    @Test
    public void deathVibrates() throws Exception {
        pers._life = F.fI(-100);
        AGame.waitIn("tmenu.imdied");
        assertEquals(500, Emu.vibrated);
        AGame.keys(AGame.FIRE);                               // Respawn
        Emu.waitFor("respawn", 5000, () -> !AGame.in("tmenu.imdied"));
    }
}
