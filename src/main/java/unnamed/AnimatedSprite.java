/*
 * Sprite drawn by its reference pixel through paintAt, which steps to the next frame each time a
 * countdown of frameDelay seconds runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite extends Sprite {
    public float frameDelay = 0.15f;
    private float timer = 0.0F;

    public AnimatedSprite(Image image, int frameWidth, int frameHeight, int paintX, int paintY) {
        super(image, frameWidth, frameHeight);
        defineReferencePixel(paintX, paintY);
    }

    public void paintAt(Graphics g, int x, int y) {
        setRefPixelPosition(x, y);
        paint(g);
    }

    public void resetTimer() {
        // Starting the countdown at a random fraction of one delay staggers frame changes between
        // sprites that are reset together.
        timer = RandomUtil.random.nextFloat() * frameDelay;
    }

    public void update(float delta) {
        timer -= delta;

        if (timer <= 0.0F) {
            timer = frameDelay;
            nextFrame();
        }
    }
}
