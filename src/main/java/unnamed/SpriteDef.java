/*
 * Holds the settings for one sprite type: image strip, frame sequences for walking and standing,
 * speed and stats. createAnimation cuts the image into frameCount equal horizontal frames and
 * returns a sprite for them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class SpriteDef {
    public String name;
    public Image image;
    public byte rows = 4;
    public byte startFrame = 0;
    public float speed = 1.0F;
    public float rotation = 0.0F;
    public float height = 1.0F;
    public int frameCount = 1;
    public float duration = 1.0F;
    public int[] walkFrames = new int[1];
    public int[] idleFrames = new int[1];
    public byte life = 6;
    public byte attack = 0;
    public int spawn = 0;

    public SpriteDef() {
        this.walkFrames[0] = 0;
        this.idleFrames[0] = 0;
    }

    public AnimatedSprite createAnimation() {
        // For example, a 64-pixel image with frameCount 4 gives 16-pixel frames; frameCount must
        // not be zero.
        int tileWidth = this.image.getWidth() / this.frameCount;
        int tileHeight = this.image.getHeight();
        AnimatedSprite sprite = new AnimatedSprite(this.image, tileWidth, tileHeight, tileWidth / 2, tileHeight);
        // Every sprite gets a fixed 0.25 frame delay, whatever the duration field holds.
        sprite.frameDelay = 0.25F;
        sprite.resetTimer();
        return sprite;
    }
}
