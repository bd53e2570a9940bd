/*
 * A continuous value control: ItemList calls advance with a signed deltaTime while left or right
 * is held.
 */
package unnamed;

public interface Adjustable {
    float getValue();

    void advance(float deltaTime);
}
