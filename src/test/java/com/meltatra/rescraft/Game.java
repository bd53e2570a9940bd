package com.meltatra.rescraft;

import emu.Emu;
import java.util.function.BooleanSupplier;
import unnamed.Animatable;
import unnamed.ClassRegistry;
import unnamed.GameStateManager;
import unnamed.MathUtil;

/** Program B driven through its MIDlet: the current screen, keys, screen pixels. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Game() {
    }

    /** The current screen (the state the state manager draws), or null. */
    static Object screen() {
        return ((GameStateManager) ClassRegistry.getFirst(Animatable.class)).top();
    }

    /** Waits for the screen, then for the end of the frame that made it current (its show() has run). */
    static void waitScreen(Class<?> type) throws InterruptedException {
        Emu.waitFor(type.getSimpleName(), 5000, () -> type.isInstance(screen()));
        frame();
    }

    /** Presses the keys in turn, then waits for the given screen. */
    static void keys(Class<?> then, int... keys) throws InterruptedException {
        for (int k : keys) {
            press(k);
        }
        waitScreen(then);
    }

    /**
     * Presses a key and holds it until a frame has read it, then lets it go for a frame too: the
     * menus see a key as pressed when it is down at a frame's updates and was up at the last one's.
     * The key goes down just after a frame's end, not between its updates and its key latch.
     */
    static void press(int key) throws InterruptedException {
        frame();
        Emu.keyDown(key);
        frame();
        Emu.keyUp(key);
        frame();
    }

    /** Holds a key down until the condition holds, then lets it go for a frame. */
    static void hold(int key, String what, BooleanSupplier until) throws InterruptedException {
        Emu.keyDown(key);
        Emu.waitFor(what, 10000, until);
        Emu.keyUp(key);
        frame();
    }

    /** Waits for the end of a frame: the loop advances MathUtil.phase once a frame, after its updates. */
    static void frame() throws InterruptedException {
        float p = MathUtil.phase;
        for (long end = System.currentTimeMillis() + 5000; MathUtil.phase == p; Thread.sleep(1)) {
            if (System.currentTimeMillis() > end) {
                org.junit.Assert.fail("timed out waiting for a frame");
            }
        }
    }

    /** Number of pixels of this colour in the screen rectangle. */
    static int count(int rgb, int x0, int y0, int x1, int y1) {
        java.awt.image.BufferedImage s = Emu.screen();
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((s.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }
}
