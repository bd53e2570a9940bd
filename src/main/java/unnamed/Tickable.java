/*
 * Declares a single update method that takes a float delta.
 */
package unnamed;

public interface Tickable
{
    public void update(float delta);
}
