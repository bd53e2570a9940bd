package unnamed;

import javax.microedition.lcdui.Graphics;

public class BarSlider extends SliderWidget {

    public BarSlider(String label, float defaultValue, float step) {
        super(label, defaultValue, step);
    }

    /**
     * Draw the slider track.
     * @param x
     * @param y
     * @param width
     * @param g
     */
    protected void drawTrack(int x, int y, int width, Graphics g) {
        // There are 8 tiles per quality step, so MODE_THREE gives 24. Each tile is drawn 1 px
        // wider to close gaps from truncation.
        float total = 8 * GameConfig.quality;
        float tileWidth = ((float)width / total);
        float fraction;
        int tint;

        for (int i = 0; i < total; i += 1) {
            fraction = (i * 1.0F)/ total;
            tint = colorFor(fraction);

            g.setColor(tint);
            g.fillRect((int)(x + i * tileWidth), y + padding, (int)(tileWidth + 1.0F), fontHeight);
        }

        g.setColor(0x000000);
        g.drawRect(x, y + padding, width, fontHeight - 1);

        // The marker is a 4 px black bar centred at width * value, with a 2 px inner bar in the
        // value's colour. The value is expected to be in 0..1.
        g.fillRect(x + (int)(width * value) - 2, y, 4, fontHeight + padding * 2);
        g.setColor(colorFor(value));
        g.fillRect(x + (int)(width * value) - 1, y + 1, 2, fontHeight + (padding * 2) - 2);
    }

    /**
     * Get the color for fraction (0.0 - 1.0).
     * @param fraction
     */
    protected int colorFor(float fraction) {
        // Sweeps the hue at full saturation and brightness.
        return Colors.hsvToRgb(fraction, 1.0F, 1.0F);
    }
}
