/*
 * Wandering creature that, each time its timer runs out, randomly chooses to walk in a random
 * direction or to stand still. Each choice lasts a random 3 to 9 seconds, and a walk ends early
 * when the body makes no horizontal progress. It is drawn through its camera only when it falls
 * inside a 10-pixel screen margin.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Critter extends PhysicsBody {
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_MOVING = 1;
    public Camera camera;
    public int maxHealth = 6;
    public SpriteDef type;
    public float moveTimer = 0.0F;
    private float prevX = 0.0F;
    private byte state = 0;

    public void step(float delta) {
        super.step(delta);
        this.sprite.update(delta);
        this.moveTimer -= delta;
        if (this.moveTimer < 0.0F) {
            // Walking uses the walkFrames sequence and standing uses idleFrames. Walk speed is
            // type.speed in the facing direction.
            if (RandomUtil.nextIntInRange(0, 100) > 50) {
                this.state = 1;
                // Puts prevX 10 units away so the blocked check below can't fire on the step that
                // starts the walk.
                this.prevX = this.x + 10.0F;
                // Each direction has an even chance; the facing sign also sets the sprite
                // transform and the sign of the velocity.
                this.facing = RandomUtil.nextIntInRange(0, 100) > 50 ? (byte) -1 : (byte) 1;
                this.sprite.setFrameSequence(this.type.walkFrames);
                this.sprite.setTransform(this.facing < 0 ? 0 : 2);
                this.velocityX = this.type.speed * (float)this.facing;
            } else {
                this.state = 0;
                this.velocityX = 0.0F;
                this.sprite.setFrameSequence(this.type.idleFrames);
            }

            // Next decision comes after a whole number of seconds drawn by nextIntInRange(3, 9).
            this.moveTimer = (float)RandomUtil.nextIntInRange(3, 9);
        }

        // stop walking when blocked
        if (this.state == 1 && Math.abs(this.prevX - this.x) < 0.001F) {
            this.velocityX = 0.0F;
            this.sprite.setFrameSequence(this.type.idleFrames);
            this.state = 0;
        }

        this.prevX = this.x;
    }

    public void snapToGround(Level level) {
        int probeX = (int)(this.x + 0.1F);
        int probeY = (int)this.y;
        int hitY = level.raycast(probeX, probeY, (byte)3, 128);
        // A hit at 0 or below leaves y unchanged.
        if (hitY > 0) {
            this.y = (float)hitY;
        }

    }

    public void draw(Graphics g, Canvas canvas) {
        int sx = this.camera.toScreenX(this.x);
        int sy = this.camera.toScreenY(this.y);
        // Sprites within 10 pixels of any screen edge are skipped.
        if (sx >= 10 && sx <= canvas.getWidth() - 10
            && sy >= 10 && sy <= canvas.getHeight() - 10) {
            this.sprite.paintAt(g, sx, sy);
        }

    }
}
