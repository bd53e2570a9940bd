
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import javax.microedition.io.Connector;

class Lib_imloadjsr75 {
public static Image img;

public static Image loadimage
	(String name) {
	// On any failure img keeps its previous image, or stays null.
	try {
	FileConnection f =
(FileConnection)Connector.open("file://"+name, Connector.READ);
	InputStream is = f.openInputStream();
	try {
	img = Image.createImage(is);
	} finally {
	is.close();
	f.close();
	}
	} catch (Exception e) {}
	return img; }
}
