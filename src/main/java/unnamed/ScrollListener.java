package unnamed;

/**
 * Told each time ItemList moves a focused slider.
 */
public interface ScrollListener
{
    public void handle(Animatable2 slider);
}
