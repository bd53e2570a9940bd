package unnamed;

/**
 * Supplies the short title drawn at the bottom right of the menu backgrounds.
 */
public interface TitleSource
{
    public String getTitle();
}
