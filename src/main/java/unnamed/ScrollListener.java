package unnamed;

/**
 * Told each time ItemList moves a focused slider.
 */
public interface ScrollListener
{
    public void handle(Adjustable slider);
}
