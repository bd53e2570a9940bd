/*
 * Implemented by rows that act on fire; ItemList calls activate instead of notifying its item
 * listener.
 */
package unnamed;

public interface Activatable {
    void activate();
}
