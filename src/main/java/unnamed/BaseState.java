package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Default implementation of {@link Renderer}: drawing, updating and service
 * binding do nothing. Basis for the various {@link Renderer}s.
 */
public class BaseState implements Renderer {

    protected GameStateManager game;
    protected boolean active = false;

    /**
     * The listener must be a GameStateManager, otherwise the cast throws ClassCastException.
     */
    public void addListener(ChildNode l) {
        game = (GameStateManager) l;
    }

    /**
     * Subclasses override only the hooks they need.
     */
    public void bindServices() {}

    public void unbindServices() {}

    public void render(Graphics g, Canvas c) {}

    public void update(float dt) {}

    public void show() {}

    public void hide() {}

    protected void pause() {
        active = false;
    }

    protected void resume() {
        active = true;
    }
}
