/*
 * Builds a full-screen game canvas and registers this loop, the canvas and its Graphics in
 * ClassRegistry, then runs the frame loop on its own thread. Each frame it waits while paused,
 * draws through the state manager, and flushes to the screen. After that it advances every
 * Animatable listener, every Tickable listener and the MathUtil phase, then latches key states. It
 * then sleeps out the rest of the frame budget and measures the real elapsed time as the next
 * delta. The methods start, stop, pause, resume and setPaused share the stopped and paused flags,
 * and use this object's monitor to wake the loop.
 */
package com.meltatra.rescraft;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Animatable;
import unnamed.ClassRegistry;
import unnamed.Colors;
import unnamed.Component;
import unnamed.GameConfig;
import unnamed.GameStateManager;
import unnamed.KeyHandler;
import unnamed.MathUtil;
import unnamed.Tickable;

public class GameLoop implements Component, Runnable {
    private final GameView view;
    private boolean paused;
    // true while the loop thread is not running
    private boolean stopped;
    // the thread currently allowed to run the loop
    private volatile Thread thread;
    private final GameStateManager game;
    private KeyHandler keys;
    /**
     * Reused snapshot array for entity updates; it is reallocated only when the number of
     * Animatable listeners changes.
     */
    private Object[] updateBuffer = new Object[0];

    protected GameLoop(GameStateManager game) {
        this.view = new GameView(this);
        this.view.setFullScreenMode(true);
        this.game = game;
        Graphics g = this.view.getGraphics();

        // Registration lets other components find these objects by type, as Camera.init does with
        // getFirst(GameCanvas.class).
        ClassRegistry.register(GameLoop.class, this);
        ClassRegistry.register(GameCanvas.class, this.view);
        ClassRegistry.register(Graphics.class, g);
        ClassRegistry.register(Component.class, this);

        // Starts out stopped so that the first start() call creates a thread.
        this.stopped = true;
        System.gc();
    }
    
    public void init() {
        // Must run before the first unpaused frame, because run calls keys.latchStates() every
        // frame and only InterruptedException is caught there.
        this.keys = (KeyHandler) ClassRegistry.getFirst(KeyHandler.class);
    }

    public Displayable getDisplay() {
        return this.view;
    }

    public void start() {
        // A new thread replaces the field, and any older loop exits at its next check because run
        // continues only while thread is the current thread.
        if (this.stopped) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Sets the flag and wakes a paused loop. The loop exits after finishing its current frame,
     * including that frame's sleep.
     */
    public void stop() {
        synchronized (this) {
            if (!this.stopped) {
                this.stopped = true;
            }
            this.notifyAll();
        }
    }

    public void resume() {
        synchronized (this) {
            if (this.paused) {
                this.paused = false;
            }

            this.notifyAll();
        }
    }

    /**
     * No notify is needed; the loop sees the flag at the start of its next frame and waits there.
     */
    public void pause() {
        synchronized (this) {
            if (!this.paused) {
                this.paused = true;
            }

        }
    }

    /**
     * Unpausing also sets full-screen mode again before waking the loop.
     */
    public void setPaused(boolean p) {
        synchronized (this) {
            this.paused = p;
            if (!this.paused) {
                this.view.setFullScreenMode(true);
                this.notifyAll();
            }
        }
    }

    public void run() {
        this.stopped = false;
        long renderQuota = 1L;
        long frameStart = 1L;
        Graphics g = this.view.getGraphics();
        float delta = 1.0E-4F;
        g.setFont(GameConfig.font);

        while (!this.stopped && this.thread == Thread.currentThread()) {
            try {
                synchronized (this) {
                    // A single wait rather than a loop: after any notify the frame goes on, and
                    // the paused check below skips drawing if the loop is still paused.
                    if (this.paused && !this.stopped) {
                        this.wait();
                    }
                }

                // target duration of one frame in milliseconds
                double frameTime = 1000.0 / (GameConfig.fps * 1.0);
                frameStart = System.currentTimeMillis();

                if (!this.paused) {
                    this.game.draw(g, this.view);
                    
                    // Debug overlay: a black 20x20 square holding the last raw key code, drawn
                    // before the flush so it shows in this frame.
                    if (GameConfig.debugMode) {
                       g.setColor(0);
                       g.fillRect(0, 0, 20, 20);
                       g.setColor(Colors.TEAL);
                       g.drawString((new StringBuffer()).append(this.view.lastKey).toString(), 0, 0, 0);
                    }
                    
                    this.view.flushGraphics();
                    // Updates run after the flush, so each frame on screen shows the state
                    // produced by the previous frame's updates.
                    this.updateEntities(delta);
                    this.updateBehaviors(delta);
                    MathUtil.advancePhase(delta);
                    this.keys.latchStates();
                }

                // Time left in the budget, for example 33.3 - 20 = 13 ms; an overrun gives a
                // negative value, and the sleep is then 0.
                renderQuota = (long) (frameTime - (System.currentTimeMillis() - frameStart));

                Thread.sleep(renderQuota > 0L ? renderQuota : 0L);
                // Delta is measured in seconds over the whole frame, sleep included; the first
                // frame uses the 1.0E-4 start value.
                delta = (float) ((System.currentTimeMillis() - frameStart) / 1000.0);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop goes on to its next frame.
                e.printStackTrace();
            }
        }

        // Only the owning thread clears the running state; a replaced thread leaves the flag to
        // the newer one.
        if (this.thread == Thread.currentThread()) {
            this.stopped = true;
        }
    }

    private void updateEntities(float delta) {
        Vector objs = ClassRegistry.getListeners(Animatable.class);

        try {
            int size = objs.size();
            if (this.updateBuffer.length != size) {
                this.updateBuffer = new Object[size];
            }

            // The loop then works on elements taken before any advance call runs.
            for(int i = 0; i < size; ++i) {
                this.updateBuffer[i] = objs.elementAt(i);
            }

            for(int i = 0; i < size ; ++i) {
                ((Animatable) this.updateBuffer[i]).advance(delta);
            }

        } catch (Exception e) {
            // Any exception ends the remaining entity updates for this frame only; the tag tells
            // this path apart from the behavior path.
            System.out.println((new StringBuffer()).append("EX(U): ").append(e.toString()).toString());
            e.printStackTrace();
        }

    }

    private void updateBehaviors(float delta) {
        Vector objs = ClassRegistry.getListeners(Tickable.class);

        try {
            int size = objs.size();

            // Size is read once before the loop, and elements are read straight from the vector.
            for(int i = 0; i < size; ++i) {
                ((Tickable)objs.elementAt(i)).update(delta);
            }

        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("EX(A): ").append(e.toString()).toString());
            e.printStackTrace();
        }

    }
}
