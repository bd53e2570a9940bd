/*
 * Follows the registered Player in world units and converts world coordinates to screen pixels.
 * init must run before advance or either conversion, because it sets the target, the half-screen
 * offsets, tileSize and the dead zones. Each advance moves the camera in one of three ways chosen
 * by GameConfig.cameraMode. The conversions scale by GameConfig.uiSize around the screen centre
 * and flip y, so larger world y draws higher on screen.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public class Camera implements Component, Animatable {
    public float cameraX = 0.0F;
    public float cameraY = 0.0F;
    public float deadZoneY = 4.0F;
    public float deadZoneX = 1.0F;
    public int tileSize = 1;
    private Player target;
    private int halfWidth;
    private int halfHeight;

    private final int sentinel = -1;

    public Camera() {
        ClassRegistry.register(Component.class, this);
    }

    public void advance(float deltaTime) {
        // The mode comes from GameConfig.cameraMode: 0 snaps, 1 follows smoothly, 2 follows outside
        // a dead zone. Any other value leaves the camera still.
        switch (GameConfig.cameraMode) {
            case 0:
                this.cameraX = this.target.x;
                // Snap mode aims one unit above the target's y.
                this.cameraY = this.target.y + 1.0F;
                break;
            case 1:
                // The blend fraction passed to lerp is twice the frame delta, so it follows the
                // frame rate.
                this.cameraX = MathUtil.lerp(this.cameraX, this.target.x, deltaTime * 2.0F);
                this.cameraY = MathUtil.lerp(this.cameraY, this.target.y + 1.0F, deltaTime * 2.0F);
                break;
            case 2:
                float diffX = this.target.x - this.cameraX;
                float diffY = this.target.y - this.cameraY;
                // Only the part of the offset past the dead zone is chased; for example, diffX 1.5
                // with deadZoneX 0.3 aims 1.2 ahead. This mode compares against the raw target y,
                // without the +1.
                if (diffX > this.deadZoneX) {
                    this.cameraX = MathUtil.lerp(this.cameraX, this.cameraX + (diffX - this.deadZoneX), deltaTime * 2.0F);
                }

                if (diffX < -this.deadZoneX) {
                    this.cameraX = MathUtil.lerp(this.cameraX, this.cameraX + (diffX + this.deadZoneX), deltaTime * 2.0F);
                }

                if (diffY > this.deadZoneY) {
                    this.cameraY = MathUtil.lerp(this.cameraY, this.cameraY + (diffY - this.deadZoneY), deltaTime * 2.0F);
                }

                if (diffY < -this.deadZoneY) {
                    this.cameraY = MathUtil.lerp(this.cameraY, this.cameraY + (diffY + this.deadZoneY), deltaTime * 2.0F);
                }
        }

    }

    public void init() {
        this.target = (Player) ClassRegistry.getFirst(Player.class);

        GameCanvas canvas = (GameCanvas)ClassRegistry.getFirst(GameCanvas.class);
        this.halfWidth = canvas.getWidth() / 2;
        this.halfHeight = canvas.getHeight() / 2;

        // Forty percent of the shorter screen side, halved; for example, 240x320 gives 96 / 2 =
        // 48.
        this.tileSize = (int)((float)Math.min(canvas.getWidth(), canvas.getHeight()) * 0.4F) / 2;

        this.deadZoneY = (float)(this.tileSize / GameConfig.uiSize);
        // Scales the current value, so each further init call shrinks it again: 1.0, then 0.3,
        // then 0.09.
        this.deadZoneX = this.deadZoneX * 0.3F;
    }

    public int toScreenX(float worldX) {
        // For example, a world x 2 units right of the camera with uiSize 16 and halfWidth 120 maps
        // to pixel 152.
        return (int)((worldX - this.cameraX) * (float)GameConfig.uiSize + (float)this.halfWidth);
    }

    public int toScreenY(float worldY) {
        // The scaled offset is negated before centring, which flips the y axis.
        return (int)((worldY - this.cameraY) * (float)GameConfig.uiSize * -1.0F + (float)this.halfHeight);
    }
}
