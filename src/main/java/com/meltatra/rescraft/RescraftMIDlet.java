package com.meltatra.rescraft;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ClassRegistry;
import unnamed.GameLoader;
import unnamed.GameStateManager;
import unnamed.TitleSource;

/**
 * The MIDlet of the game. The first start registers it, builds the state manager and the frame
 * loop, shows the canvas, runs the boot state (which ends in the main menu) and only then starts
 * the loop, whose first frame needs what the boot registers.
 */
public class RescraftMIDlet extends MIDlet implements TitleSource {
    private GameLoop loop;

    protected void startApp() {
        if (this.loop != null) {
            this.loop.setPaused(false);
            return;
        }
        ClassRegistry.register(MIDlet.class, this);
        ClassRegistry.register(TitleSource.class, this);
        GameStateManager game = new GameStateManager();
        this.loop = new GameLoop(game);
        Display.getDisplay(this).setCurrent(this.loop.getDisplay());
        game.setState(new GameLoader());
        this.loop.start();
    }

    protected void pauseApp() {
        this.loop.pause();
    }

    protected void destroyApp(boolean unconditional) {
        this.loop.stop();
    }

    public String getTitle() {
        return "v1.0";
    }
}
