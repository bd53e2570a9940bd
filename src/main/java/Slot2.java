/**
 * Holds information to define a slot
 */
public class Slot2
{
    /* Slot X position */
    public int x = 0;

    /* Slot Y position */
    public int y = 0;

    /* Slot anchor */
    public int anchor = 0;

    /* Slot size */
    public int size = 0;
}
