import javax.microedition.lcdui.Image;

/**
 * Holds sprite frame information
 */
public class SpriteFrame
{
    /* Frame X position */
    public int x = 0;

    /* Frame Y position */
    public int y = 0;

    /* Frame index */
    public int frameIndex = 0;

    /* Frame pivot */
    public int pivot = 0;

    /* Frame anchor */
    public int anchor = 0;

    /* Frame count */
    public int count = 0;

    /* Frame speed */
    public int speed = 0;

    /* Frame delay */
    public int delay = 0;

    /* Frame image */
    public Image image = Image.createImage(1, 1);
}
