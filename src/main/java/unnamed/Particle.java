/*
 * Short-lived square particle with position, velocity and remaining life in world units. Each
 * update moves it under gravity of 10 units per second squared and bounces it off flagged grid
 * cells. It is drawn only while its life is not negative.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Particle {
    public int color = Colors.YELLOW;
    public int size = 4;
    public int offset = 2;
    public float x;
    public float y;
    public float velocityX = 0.0F;
    public float velocityY = 0.0F;
    public float life = 0.2F;
    public boolean alive = false;

    public Particle(float startX, float startY, float velX, float velY, float lifetime) {
        this.x = startX;
        this.y = startY;
        this.velocityX = velX;
        this.velocityY = velY;
        this.life = lifetime;
    }

    public void draw(Graphics g, int centerX, int centerY, int scale, int offsetX, int offsetY) {
        if (this.life >= 0.0F) {
            // Screen y subtracts the offset, so larger world y draws higher.
            int screenX = (int) ((float) centerX + (this.x - (float) offsetX) * (float) scale);
            int screenY = (int) ((float) centerY - (this.y - (float) offsetY) * (float) scale);

            g.setColor(this.color);
            // With the defaults, size 4 and offset 2, the square is centred on the point.
            g.fillRect(screenX - this.offset, screenY - this.offset, this.size, this.size);
        }

    }

    public void update(Level level, TileGrid tiles, float delta) {
        this.life -= delta;
        float moveX = this.velocityX * delta;
        float moveY = this.velocityY * delta;
        int nextTileX = (int) (this.x + moveX);
        int nextTileY = (int) (this.y + moveY);
        boolean grounded = false;
        // Each axis is tested on its own against the cell it would enter, and inBounds is checked
        // before the grid is read.
        if (level.inBounds(nextTileX, (int) this.y) && tiles.hasFlag(nextTileX, (int) this.y)) {
            // A hit reverses the move and keeps 20% of it; for example, 0.5 becomes -0.1.
            moveX *= -0.2F;
        }

        if (level.inBounds((int) this.x, nextTileY) && tiles.hasFlag((int) this.x, nextTileY)) {
            moveY *= -0.2F;
            // Grounded is set only when landing while falling, and gravity is then skipped for
            // this step.
            if (this.velocityY < 0.0F) {
                grounded = true;
            }
        }

        this.x += moveX;
        this.y += moveY;
        if (!grounded) {
            this.velocityY -= 10.0F * delta;
        }

        // alive is only ever cleared here, never set.
        if (this.life < 0.0F) {
            this.alive = false;
        }

    }

    public void kill() {
        // Negative life hides the particle from draw at once; alive is cleared on the next update.
        this.life = -1.0F;
    }
}
