
/*
 * Keeps one static image II that callers create, read, set or trade with M.I. replace needs II to
 * be non-null, since it asks II for its Graphics and hands that to M.G.
 */
import javax.microedition.lcdui.Image;

public class Lib_beta {
public static Image II;

public static void createimage (int width,int height) {
if (width!=0  && height!=0) {
II = Image.createImage(width,height);
} else {
II=null;
System.gc();
}
}

public static Image getimage () {
return II;
}

public static void putimage (Image i) {
II=i;
}

// swaps the screen buffer with the back image
public static void replace () {
Image i=M.I;
M.I=II;
M.G=II.getGraphics();
II=i;
i=null; }
}
