/*
 * Animated title screen: a coloured background with darker stripes scrolling up, a random line
 * from the strings resource at bottom left and the title at bottom right, both wobbling sideways.
 * init must run before render or update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class ScrollingTitle implements Component {
    private static final float SCROLL_SPEED = 30.0F;
    private static final int STRIPE_HEIGHT = 30;

    private float time;
    /**
     * Counts down from 1 at 0.2 per second; when it goes negative, a new line is picked.
     */
    private float fade;
    private float scrollY;
    private String currentLine;
    private Vector lines;

    private TitleSource title;
    private Graphics graphics;

    private int textWidth;
    private int maxTextWidth;
    private int lineHeight;

    public ScrollingTitle() {
        fade = 0.0F;
        scrollY = 0.0F;

        ClassRegistry.register(Component.class, this);
    }

    /**
     * Needs TitleSource, Graphics and GameCanvas registered first; the font of the registered
     * Graphics measures all the text.
     */
    public void init() {
        title = (TitleSource) ClassRegistry.getFirst(TitleSource.class);
        graphics = (Graphics) ClassRegistry.getFirst(Graphics.class);
        GameCanvas camera = (GameCanvas) ClassRegistry.getFirst(GameCanvas.class);

        textWidth = graphics.getFont().stringWidth(title.getTitle());
        lineHeight = graphics.getFont().getHeight();
        // Width left for the random line beside the title, less 20 px; a 240 px canvas with a 100
        // px title leaves 120.
        maxTextWidth = camera.getWidth() - textWidth - 20;

        lines = TextUtil.split(TextUtil.readResource("/configs/strings.txt", "UTF-8"), TextUtil.NEWLINE);
        currentLine = pickLine();
    }

    public void render(Graphics g, Canvas camera) {
        int cameraWidth = camera.getWidth();
        int cameraHeight = camera.getHeight();
        int stripeY = 0;
        int textX = 0;
        int textY = 0;

        g.setClip(0, 0, cameraWidth, cameraHeight);
        g.setColor(Colors.hsvToRgb(GameConfig.colorHue, GameConfig.colorSaturation, GameConfig.colorBrightness));
        g.fillRect(0, 0, cameraWidth, cameraHeight);

        // Stripes 30 px tall every 60 px from scrollY, which update keeps between -60 and 0, so
        // they cover the screen and wrap without a jump.
        for (stripeY = (int) scrollY; stripeY <= (float) cameraHeight + (2.0F * 30.0F); stripeY = (int) ((float) stripeY + (2.0F * 30.0F))) {
            g.setColor(Colors.hsvToRgb(GameConfig.colorHue, GameConfig.colorSaturation, Math.max(GameConfig.colorBrightness - 0.05F, 0.0F)));
            g.fillRect(0, stripeY, cameraWidth, 30);
        }

        textX = 5;
        // Sideways wobble of 0 to 4 px driven by time; the title mirrors it from the right edge.
        textX = (int) ((double) textX + Math.abs(Math.sin(time) * 4.0));
        textY = cameraHeight - lineHeight - 5;
        g.setColor(0);
        g.drawString(currentLine, textX - 1, textY - 1, 0);
        g.setColor(Colors.YELLOW);
        g.drawString(currentLine, textX, textY, 0);
        g.setColor(0);
        g.drawString(title.getTitle(), cameraWidth - textWidth - textX + 1, textY - 1, 0);
        g.setColor(Colors.YELLOW);
        g.drawString(title.getTitle(), cameraWidth - textWidth - textX, textY, 0);
    }

    public void update(float delta) {
        time += delta;
        scrollY -= delta * 30.0F * 0.5F;
        if (scrollY < (float) (-(2 * 30))) {
            scrollY += (float) (2 * 30);
        }
        fade -= delta * 0.2F;
        if (fade < 0.0F) {
            fade = 1.0F;
            currentLine = pickLine();
        }
    }

    /**
     * Tries up to 20 random lines and keeps the first one no wider than maxTextWidth, else returns
     * the fixed fallback; an empty lines vector makes nextInt(0) throw.
     */
    public String pickLine() {
        String line = "";
        int failsafe = 20;
        int maxLineIndex = lines.size() - 1;
        int lineWidth = 10000;

        while (lineWidth > maxTextWidth && failsafe > 0) {
            int i = RandomUtil.nextIntInRange(0, maxLineIndex + 1);
            line = (String) lines.elementAt(i);
            lineWidth = graphics.getFont().stringWidth(line);
            failsafe--;
        }

        if (lineWidth > maxTextWidth) {
            line = "Small screen!";
        }
        return line;
    }
}
