package unnamed;

/**
 * Focusable value adjusted continuously by left and right keys.
 */
public interface Animatable2 {
    float getValue();

    void advance(float deltaTime);
}
