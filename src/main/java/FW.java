
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * Program A's MIDlet: makes the canvas M.T and its off-screen image M.I, then runs M.R in the
 * game thread. The game polls LC, the last command fired, and clears it.
 */
public class FW extends MIDlet implements CommandListener {
public static FW fw;
public static Displayable CD;
public static volatile Command LC;
public static Form F;
public static TextBox TB;

public void startApp() {
// after a pause only the current screen comes back
if (fw!=null) { Display.getDisplay(this).setCurrent(CD); return; }
fw=this;
F=new Form("");
M.T=new M();
M.I=Image.createImage(M.T.getWidth(),M.T.getHeight());
M.G=M.I.getGraphics();
CD=M.T;
M.T.setCommandListener(this);
Display.getDisplay(this).setCurrent(M.T);
new Thread(M.T).start(); }

public void pauseApp() {}

// called from the game thread too, so it must not wait for it
public void destroyApp(boolean unconditional) {
SoundPlayer.stop();
notifyDestroyed(); }

public void commandAction(Command c,Displayable d) { LC=c; }
}
