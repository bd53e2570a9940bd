package unnamed;

/**
 * A service that GameLoader initializes once, in registration order, after every service is
 * registered.
 */
public interface Component
{
    public void init();
}
