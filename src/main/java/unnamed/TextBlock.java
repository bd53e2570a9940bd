/*
 * A paragraph row that word-wraps its text once, at construction, to the list's item width and
 * draws each line with a one-pixel black shadow. A [br] token forces a line break. Words are never
 * split, so a single word wider than the row gets a line of its own. When selected it draws a
 * dotted outline and brightens the text.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBlock implements Item, Selectable {
    private String[] lines = new String[0];
    private int lineHeight = 1;
    private boolean selected = false;

    public TextBlock(String text, ItemList panel) {
        // The font height is read once; getHeight multiplies it by the line count, so 3 lines at
        // 16 pixels give 48.
        this.lineHeight = ((Graphics) ClassRegistry.getFirst(Graphics.class)).getFont().getHeight();
        // The width is fixed here from panel.getItemWidth, which depends on the padding from the
        // list's last paint. attach ignores its panel, so the panel is not kept.
        wrapText(text, panel.getItemWidth());
    }

    public void attach(ItemList panel) {
    }

    public int getHeight() {
        return this.lines.length * this.lineHeight;
    }

    public void paint(int x, int y, int width, Graphics g) {
        if (this.selected) {
            g.setColor(0);
            int stroke = g.getStrokeStyle();
            // Stroke style 1 is Graphics.DOTTED; the previous style is restored afterwards so
            // other rows are unaffected.
            g.setStrokeStyle(1);
            g.drawRect(x, y, width, getHeight());
            g.setStrokeStyle(stroke);
        }
        int count = this.lines.length;
        for (int i = 0; i < count; i++) {
            g.setColor(0);
            g.drawString(this.lines[i], x - 1, y + (this.lineHeight * i) - 1, 0);
            g.setColor(this.selected ? Colors.WHITE : Colors.LIGHT_GRAY);
            g.drawString(this.lines[i], x, y + (this.lineHeight * i), 0);
        }
    }

    private void wrapText(String text, int maxWidth) {
        Enumeration words = TextUtil.split(text, ' ').elements();
        Font font = ((Graphics) ClassRegistry.getFirst(Graphics.class)).getFont();
        StringBuffer line = new StringBuffer("");
        Vector lines = new Vector();
        while (words.hasMoreElements()) {
            String word = (String) words.nextElement();
            // Matched case-insensitively. The current line is pushed even when it is empty, so
            // consecutive [br] tokens produce blank lines.
            if (word.equalsIgnoreCase("[br]")) {
                lines.addElement(line.toString().trim());
                line = new StringBuffer("");
            } else if (font.stringWidth(line.toString() + word + ' ') > maxWidth) {
                // Skips the empty line that would otherwise appear when the first word alone is
                // too wide.
                if (line.toString().trim().length() > 0) {
                    lines.addElement(line.toString().trim());
                }
                line = new StringBuffer(word + ' ');
            } else {
                line.append(word).append(' ');
            }
        }
        // Adds the last partial line. After a trailing [br] the buffer is empty, so no extra blank
        // line is added.
        if (line.length() > 0) {
            lines.addElement(line.toString().trim());
        }
        int lineCount = lines.size();
        this.lines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            this.lines[i] = (String) lines.elementAt(i);
        }
        lines.removeAllElements();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void select() {
        this.selected = true;
    }

    public void deselect() {
        this.selected = false;
    }
}
