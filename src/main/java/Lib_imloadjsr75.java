
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import kavax.microedition.io.Konnector;

class Lib_imloadjsr75 {
public static Image img;

public static Image loadimage
	(String name) {
	// On any failure img keeps its previous image, or stays null.
	try {
	FileConnection f =
(FileConnection)Konnector.open("file://"+name, 1);
	InputStream is = (InputStream)f.openInputStream();
	img = Image.createImage(is);
	is.close();
	f.close();
	} catch (Exception e) {}
	return img; }
}
