package unnamed;

/**
 * Told when a dig starts and when it ends.
 */
public interface DigListener
{
    public void onDigStart();
    public void onDigEnd(boolean broken);
}
