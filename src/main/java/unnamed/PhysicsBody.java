/*
 * Moves a box-shaped body one frame at a time against bounds sampled from an Interpolator terrain
 * map. Each step() first refreshes minX, maxX, floorY and ceilingY through updateBounds, then
 * clamps the velocity against them, integrates the position, applies gravity and flips the sprite
 * to match the direction of travel. y is the bottom edge of the box, which spans y to y + height,
 * and x is its horizontal centre.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * 2-D physics body driven by a terrain map for collision. Gravity is applied
 * when not grounded and the sprite mirrors with the travel direction.
 */
public class PhysicsBody {

    public static final byte FACING_LEFT  = -1;
    public static final byte FACING_RIGHT = 1;

    public float x = 0;
    public float y = 0;
    public float width = 0.6f;
    public float height = 0.8f;
    public float velocityX = 0;
    public float velocityY = 0;
    public boolean collidesLeft = true;
    public boolean affectedByGravity = true;

    public Interpolator map;
    public float minX;
    public float maxX;
    public float floorY;
    public float ceilingY;

    public byte facing = FACING_LEFT;
    private byte lastFacing = 0;

    public AnimatedSprite sprite = null;
    public float previousVelocityY = 0;

    /**
     * Bounds come first so that the look-ahead position below is tested against terrain sampled
     * around the current position.
     */
    public void step(float dt) {
        updateBounds(dt);
        float lookX = x + velocityX * dt;
        float lookY = y + velocityY * dt;

        float hw = width * 0.5f;
        // A move that would take either half-width edge past a side bound cancels the whole
        // horizontal move for this step.
        if ((lookX - hw < minX) || (lookX + hw > maxX)) velocityX = 0;

        if (lookY < floorY) {
            // The downward speed at impact is kept in previousVelocityY before it is zeroed.
            previousVelocityY = velocityY;
            velocityY = 0;
            y = floorY;
        } else if (lookY + height > ceilingY) {
            velocityY = 0;
            y = ceilingY - height;
        }
        x += velocityX * dt;
        y += velocityY * dt;

        if (velocityX < 0) {
            facing = FACING_LEFT;
        } else if (velocityX > 0) {
            facing = FACING_RIGHT;
        }

        // Gravity is added only while velocityY is above -64, which caps the fall speed. With dt =
        // 0.05 each step subtracts 0.8.
        if (affectedByGravity && (velocityY > -64)) {
            if (!isOnGround()) {
                velocityY -= dt * 16.0f;
            }
        }

        // lastFacing starts at 0, so the first step that has a sprite always sets its transform.
        // While sprite is null, lastFacing is not updated and the check repeats.
        if (lastFacing != facing) {
            if (sprite != null) {
                if (facing < 0) {
                    sprite.setTransform(Sprite.TRANS_NONE);
                } else {
                    sprite.setTransform(Sprite.TRANS_MIRROR);
                }
                lastFacing = facing;
            }
        }
    }

    public boolean isOnGround() {
        if (Math.abs(y - floorY) < 0.1f) {
            return true;
        } else {
            return false;
        }
    }

    public int getTileX() {
        // The 0.01 bias puts a position such as 4.995 on tile 5. The cast truncates toward zero.
        return (int) (x + 0.01f);
    }

    public int getTileY() {
        return (int) (y + 0.01f);
    }

    /**
     * Updates the horizontal and vertical bounds from the tilemap. Bodies
     * taller than one tile also sample the side bounds at mid and upper height.
     */
    private void updateBounds(float dt) {
        // Without a map the bounds keep their previous values, which start at 0.
        if (map == null) return;

        float lookWidth = 3F;
        float lookHeight = 100F;
        float off = 10F;

        float hw = width * 0.5f;
        float hh = height * 0.5f;
        float of = height * 0.8f;

        float inX = x - lookWidth;
        float nLeft = map.interpolate(x, y,      (byte) 4, inX);
        float inRight = x + lookWidth;
        float nRight = map.interpolate(x, y,      (byte) 2, inRight);
        float inDown = y - lookHeight;
        float inUp   = y + off;

        if (height > 1f) {
            // A tall body also samples at half and 0.8 of its height, and keeps the tightest
            // result: the largest left bound and the smallest right bound.
            minX = Math.max(nLeft, Math.max(map.interpolate(x, y + of, (byte) 4, inX), map.interpolate(x, y + hh, (byte) 4, inX)));
            maxX = Math.min(nRight, Math.min(map.interpolate(x, y + of, (byte) 2, inRight), map.interpolate(x, y + hh, (byte) 2, inRight)));
        } else {
            minX = nLeft;
            maxX = nRight;
        }

        // Probing at both edges means the higher floor and the lower ceiling under either edge
        // win.
        floorY = Math.max(map.interpolate(x - hw, y, (byte) 3, inDown), map.interpolate(x + hw, y, (byte) 3, inDown));
        ceilingY = Math.min(map.interpolate(x - hw, y, (byte) 1, inUp), map.interpolate(x + hw, y, (byte) 1, inUp));
    }
}
