package unnamed;

/**
 * Something driven by tick() that can be switched on or off.
 */
public interface Refreshable
{
    public void tick();
    public void setEnabled(boolean isEnabled);
}
