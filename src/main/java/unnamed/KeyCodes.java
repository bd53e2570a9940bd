/*
 * Defines the key codes that input handling compares against. The digit, star and pound keys take
 * their character values as codes. The left and right soft keys use fixed negative codes, so they
 * never collide with any character-based key.
 */
package unnamed;

/**
 * Holds common key mappings.
 */
public class KeyCodes
{
    public static final int KEY_1 = '1';
    public static final int KEY_2 = '2';
    public static final int KEY_3 = '3';
    public static final int KEY_4 = '4';
    public static final int KEY_5 = '5';
    public static final int KEY_6 = '6';
    public static final int KEY_7 = '7';
    public static final int KEY_8 = '8';
    public static final int KEY_9 = '9';

    public static final int KEY_0 = '0';

    public static final int KEY_STAR = '*';
    public static final int KEY_POUND = '#';

    // Left and right soft keys.
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
}
