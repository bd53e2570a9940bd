import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Handles image saving to a file using FileConnection
 */

public class ImageFileSaver
{
    private static FileConnection fileConnection = null;
    private static OutputStream outputStream = null;

    /**
     * Save image to file
     * @param image Image to save
     * @param path File path relative to root
     * @return 1 on success, -1 on failure
     */
    public static int saveImage(Image image, String path)
    {
        // If encoding fails, -1 is returned before the file is touched.
        byte[] imgData = null;

        try
        {
            /* Convert image to bytes */
            imgData = ImageEncoder.encode(image);
        }
        catch (Exception ex)
        {
            return -1;
        }

        try
        {
            /* Create file connection */
            fileConnection = (FileConnection) Connector.open("file://" + path);

            /* If file exists, delete it */
            if (fileConnection.exists())
            {
                // create throws if the file already exists, so an existing file is removed first.
                fileConnection.delete();
            }

            /* Create the file */
            fileConnection.create();

            /* Open output stream */
            outputStream = fileConnection.openOutputStream();

            /* Write image data */
            outputStream.write(imgData);

            /* Close streams */
            if (outputStream != null)
            {
                outputStream.close();
            }

            if (fileConnection != null)
            {
                fileConnection.close();
            }

            return 1;
        }
        catch (Exception ex)
        {
            return -1;
        }
    }
}
