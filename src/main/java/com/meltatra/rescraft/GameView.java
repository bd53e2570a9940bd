/*
 * Full-screen canvas owned by the game loop that forwards key presses and releases to the
 * registered KeyHandler, both as raw key codes and as game actions. It also records the last key
 * code, which the loop's debug overlay shows, and it logs pointer presses.
 */
package com.meltatra.rescraft;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.ClassRegistry;
import unnamed.KeyHandler;

class GameView extends GameCanvas {
    private KeyHandler keys;
    public int lastKey;
    final GameLoop owner;

    protected GameView(GameLoop owner) {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        this.owner = owner;
        this.keys = null;
        this.lastKey = 0;
        System.out.println((new StringBuffer()).append("isTouch: ").append(this.hasPointerEvents() ? "true" : "false").toString());
    }

    /**
     * Public so the loop and its registration can reach the canvas's Graphics.
     */
    public Graphics getGraphics() {
        return super.getGraphics();
    }

    protected void keyPressed(int key) {
        this.lastKey = key;
        this.dispatchKey(key, true);
    }

    protected void keyReleased(int key) {
        this.lastKey = key;
        this.dispatchKey(key, false);
    }

    protected void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        System.out.println((new StringBuffer()).append("x=").append(x).append(", y=").append(y).toString());
    }

    private void dispatchKey(int key, boolean pressed) {
        if (this.keys == null) {
            // The handler is looked up on first use, since it may not be registered yet when the
            // canvas is built.
            this.keys = (KeyHandler) ClassRegistry.getFirst(KeyHandler.class);
        }

        this.keys.setKeyState(key, pressed);
        int action = this.getGameAction(key);
        // getGameAction gives 0 for keys with no game action, so only mapped keys change game-key
        // state.
        if (action != 0) {
            this.keys.setGameKeyState(action, pressed);
        }

    }
}
