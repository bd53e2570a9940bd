package com.meltatra.rescraft;

import emu.Emu;
import unnamed.Animatable;
import unnamed.ClassRegistry;
import unnamed.GameStateManager;

/** Program B driven through its MIDlet: the current screen, keys, screen pixels. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Game() {
    }

    /** The current screen (the state the state manager draws), or null. */
    static Object screen() {
        return ((GameStateManager) ClassRegistry.getFirst(Animatable.class)).top();
    }

    static void waitScreen(Class<?> type) throws InterruptedException {
        Emu.waitFor(type.getSimpleName(), 5000, () -> type.isInstance(screen()));
        // a menu takes its focus when first drawn, so give it a frame or two, as a player would
        Thread.sleep(150);
    }

    /** Presses the keys in turn, then waits for the given screen. */
    static void keys(Class<?> then, int... keys) throws InterruptedException {
        for (int k : keys) {
            Emu.press(k);
        }
        waitScreen(then);
    }

    /** Holds a key down for ms milliseconds. */
    static void hold(int key, long ms) throws InterruptedException {
        Emu.hold(key, ms);
        Thread.sleep(100);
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
