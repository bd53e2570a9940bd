package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws multi-digit numbers using the digit sprite images. Digit breakdowns
 * are cached per value.
 */
public class NumberRenderer implements Component {

    public static final int DIGITS_PLAIN = 1;
    public static final int DIGITS_GREEN = 2;

    private static final int SPACING = 4;

    private GuiTextures digitSource;
    private Hashtable digitCache = new Hashtable();

    public NumberRenderer() {
        ClassRegistry.register(Component.class, this);
    }

    public void init() {
        digitSource = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
    }

    /** Returns the pixel width occupied by a number of the given magnitude. */
    public int digitWidth(int num) {
        if (num >= 1000) return SPACING * 4;
        if (num >= 100) return SPACING * 3;
        if (num >= 10) return SPACING * 2;
        return SPACING;
    }

    /**
     * Renders the number at (x, y) with the digit sprites selected by the last
     * argument, pulling the digit breakdown from the cache if it has been seen
     * before.
     */
    public void drawNumber(Graphics g, int x, int y, Integer num, int digitSet) {
        // Keyed by Integer value. The shown code only ever adds entries, so the cache grows with
        // each distinct value drawn.
        if (!digitCache.containsKey(num)) {
            Vector digits = new Vector();
            int value = num.intValue();
            // Digits are stored least significant first, so 307 becomes [7,0,3]. Zero or a
            // negative value yields an empty vector and nothing is drawn.
            while (value > 0) {
                int digit = value % 10;
                digits.addElement(new Integer(digit));
                value = value / 10;
            }
            digitCache.put(num, digits);
            drawDigits(g, digits, x, y, digitSet);
        } else {
            drawDigits(g, (Vector) digitCache.get(num), x, y, digitSet);
        }
    }

    private void drawDigits(Graphics g, Vector digits, int x, int y, int digitSet) {
        int step = 0;
        int size = digits.size();
        // Walks the vector backwards so the most significant digit is drawn at x.
        for (int i = size - 1; i >= 0; i--) {
            Integer digit = (Integer) digits.elementAt(i);
            // digitSet picks the sprite set, and both cases draw left to right from x. Any other
            // value draws nothing but still advances.
            switch (digitSet) {
                case DIGITS_PLAIN:
                    digitSource.numbersAnim.setFrame(digit.intValue());
                    digitSource.numbersAnim.paintAt(g, x + step, y);
                    break;
                case DIGITS_GREEN:
                    digitSource.numbersGreenAnim.setFrame(digit.intValue());
                    digitSource.numbersGreenAnim.paintAt(g, x + step, y);
                    break;
            }
            // Each digit advances 5 px.
            step += SPACING + 1;
        }
    }
}
