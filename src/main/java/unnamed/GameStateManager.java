package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Drives the active game state held by {@link StateStack}. Each frame it
 * forwards {@code draw} and {@code advance} to the current state.
 */
public class GameStateManager extends StateStack implements Animatable {

    public GameStateManager() {
        ClassRegistry.register(Animatable.class, this);
    }

    public void draw(Graphics g, Canvas c) {
        Renderer r = currentState();
        if (r != null) r.render(g, c);
    }

    /** Returns the active (top of the stack) state, cast as a {@link Renderer}. */
    public Renderer currentState() {
        // An empty stack gives null, and draw and advance then do nothing. The top entry must
        // implement both Lifecycle and Renderer, or the cast throws.
        Lifecycle s = (Lifecycle) top();
        if (s == null) {
            return null;
        } else {
            return (Renderer) s;
        }
    }

    public void advance(float dt) {
        Renderer r = currentState();
        if (r != null) r.update(dt);
    }
}
