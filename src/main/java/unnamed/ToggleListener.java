/*
 * Receives a toggle notification with an Integer key and a held flag.
 */
package unnamed;

public interface ToggleListener
{
    public void onToggle(Integer key, boolean isHeld);
}
