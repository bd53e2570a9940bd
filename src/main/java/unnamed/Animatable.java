/*
 * Declares a single method that advances an implementer by a float delta.
 */
package unnamed;

public interface Animatable
{
    public void advance(float delta);
}
