/*
 * Paints a keypad panel centred in its row: 3 columns of 20 px by 6 rows of 10 px. It draws a
 * themed background, a pulsing highlight at the cursor, grid lines, a small square in the top
 * middle cell, coloured marker lines in the top-side cells, and labels in rows 2 to 5 through
 * GuiTextures.drawNumber. No method in this class changes the cursor fields, so the highlight
 * always covers the top-left cell. All colours except the markers come from the theme hue and
 * saturation in GameConfig.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class KeypadPanel implements Item {

    private ItemList handler;

    private int cellSize = 10;

    private int cellWidth = 20;

    private int cursorX = 0;

    private int cursorY = 0;

    private int cursorWidth = 2;

    private int cursorHeight = 1;

    private GuiTextures panel;

    public KeypadPanel() {
        this.panel = (GuiTextures)ClassRegistry.getFirst(GuiTextures.class);
    }

    public void attach(ItemList handler) {
        this.handler = handler;
    }

    public int getHeight() {
        // Six rows of 10 px give a panel height of 60 px.
        return 6 * cellSize;
    }

    public void paint(int x, int y, int width, Graphics g) {
        // The 60 px wide panel is centred in the row. For a 176 px row at x = 0, x0 is (176 - 60)
        // / 2 = 58.
        int x0 = (width - 3 * cellWidth) / 2 + x;
        int pw = 3 * cellWidth;
        int ph = 6 * cellSize;
        // cx is 0.3 * 20 = 6. It is used both as the inset and as the size base of the centre
        // square, which ends up 8 px across.
        int cx = (int)(0.3F * cellWidth);

        // Draw the background

        g.setColor(Colors.hsvToRgb(GameConfig.colorHue, GameConfig.colorSaturation, 0.6F));
        g.fillRect(x0, y, pw, ph);

        //  Draw the cursor

        if (cursorX >= 0 && cursorY >= 0) {
            // Brightness swings between 0.25 and 0.65 around 0.45, following the sine of the
            // shared MathUtil.phase times 10.
            float cs = MathUtil.phase * 10.0F;
            float b = 0.45F + (float)Math.sin(cs) * 0.2F;

            g.setColor(Colors.hsvToRgb(GameConfig.colorHue, GameConfig.colorSaturation, b));
            // Cursor coordinates and sizes are counted in cellSize units on both axes. A cursor
            // width of 2 therefore spans 20 px, which is exactly one column.
            g.fillRect(x0 + cursorX * cellSize, y + cursorY * cellSize, cursorWidth * cellSize, cursorHeight * cellSize);
        }

        // Draw the outline

        g.setColor(Colors.hsvToRgb(GameConfig.colorHue, GameConfig.colorSaturation, 0.4F));
        g.drawRect(x0, y, pw - 1, ph - 1);

        // Draw an internal splittings

        g.drawLine(x0 + cellWidth, y, x0 + cellWidth, y + ph - 1);
        g.drawLine(x0 + cellWidth * 2, y, x0 + cellWidth * 2, y + ph- 1);

        // Horizontal lines start at row 2, at y+20 through y+50. Row 0 and row 1 therefore have no
        // line between them.
        for (int i = 2; i < 6; i += 1) {
            g.drawLine(x0, y + i * cellSize, x0 + pw - 1, y + i * cellSize);
        }

        // Draw the center

        g.drawRect(x0 + cellWidth + cx, y + cx, cx + 2, cx + 2);

        // Draw the marker lines in the top two rows

        int cs = cellSize / 2;

        g.setColor(0xFFFFFF);
        g.drawLine(x0 + cs, y + cs, x0 + cellWidth - cs, y + cs);
        g.drawLine(x0 + cellWidth * 2 + cs, y + cs, x0 + cellWidth * 3 - cs, y + cs);

        g.setColor(0x00EE33);
        g.drawLine(x0 + cs, y + cs + cellSize, x0 + cellWidth - cs, y + cs + cellSize);

        g.setColor(0xFF0000);
        g.drawLine(x0 + cellWidth * 2 + cs, y + cs + cellSize, x0 + cellWidth * 3 - cs, y + cs + cellSize);

        // Draw numbers

        panel.drawNumber(1, g, x0 + cellSize - 2, y + cellSize * 2 + 2);
        // Each label sits cellSize - 2 = 8 px right of its column's left edge and 2 px below its
        // row top. Rows 2 to 4 hold 1 to 9 from left to right, and row 5 holds 10, 0 and 11.
        panel.drawNumber(2, g, x0 + cellSize + cellWidth - 2, y + cellSize * 2 + 2);
        panel.drawNumber(3, g, x0 + cellSize + cellWidth * 2 - 2, y + cellSize * 2 + 2);
        panel.drawNumber(4, g, x0 + cellSize - 2, y + cellSize * 3 + 2);
        panel.drawNumber(5, g, x0 + cellSize + cellWidth - 2, y + cellSize * 3 + 2);
        panel.drawNumber(6, g, x0 + cellSize + cellWidth * 2 - 2, y + cellSize * 3 + 2);
        panel.drawNumber(7, g, x0 + cellSize - 2, y + cellSize * 4 + 2);
        panel.drawNumber(8, g, x0 + cellSize + cellWidth - 2, y + cellSize * 4 + 2);
        panel.drawNumber(9, g, x0 + cellSize + cellWidth * 2 - 2, y + cellSize * 4 + 2);
        panel.drawNumber(10, g, x0 + cellSize - 2, y + cellSize * 5 + 2);
        panel.drawNumber(0, g, x0 + cellSize + cellWidth - 2, y + cellSize * 5 + 2);
        panel.drawNumber(11, g, x0 + cellSize + cellWidth * 2 - 2, y + cellSize * 5 + 2);
    }
}
