/*
 * Draws one line of centred text with a one-pixel black shadow, sized to the font height. A fixed
 * color is used as given. The value -1 makes the hue cycle with the owning ItemList's elapsed
 * time, so in that case attach must run before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PulsingLabel implements Item {
    private String text;
    private ItemList panel;
    private int textWidth;
    private int textHeight;
    private int color;

    public PulsingLabel(String text, int color) {
        this.text = text;
        this.color = color;
        Graphics g = (Graphics) ClassRegistry.getFirst(Graphics.class);
        this.textHeight = g.getFont().getHeight();
        // The width is cached for centring; setText measures the new text again.
        this.textWidth = g.getFont().stringWidth(text);
    }

    public void setText(String text) {
        this.text = text;
        this.textWidth = ((Graphics) ClassRegistry.getFirst(Graphics.class)).getFont().stringWidth(text);
    }

    public int getHeight() {
        return this.textHeight;
    }

    public void paint(int x, int y, int width, Graphics g) {
        g.setColor(0);
        // Centres the text within the row: a 60-pixel text in a 180-pixel row starts 60 pixels in.
        int centeredX = x + (width - this.textWidth) / 2;
        g.drawString(this.text, centeredX - 1, y - 1, 0);
        int drawColor = this.color;
        if (this.color == -1) {
            float hue = this.panel.getTime();
            // The hue advances 0.2 per unit of list time, so the color repeats every 5 units.
            // hsvToRgb wraps values above 1; for example, time 6 gives 1.2, which becomes about
            // 0.2.
            drawColor = Colors.hsvToRgb(hue * 0.2f, 0.5f, 1.0f);
        }
        g.setColor(drawColor);
        g.drawString(this.text, centeredX, y, 0);
    }

    public void attach(ItemList panel) {
        this.panel = panel;
    }
}
