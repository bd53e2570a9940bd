/*
 * Implemented by rows that step through discrete choices; ItemList calls scroll with -1 or 1 when
 * left or right is pressed.
 */
package unnamed;

public interface Scrollable {
    void scroll(int direction);
}
