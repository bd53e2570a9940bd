/*
 * Draws the HUD: a six-slot inventory bar at bottom centre, with life and hunger icon rows, a
 * ten-segment meter and the player's counter above it, and in full mode corner bag and menu icons.
 * init fetches the Player, textures and number renderer that every paint reads, so it must run
 * first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class HudOverlay implements Component {
    /**
     * paint handles MODE_FULL and MODE_BASIC; any other value draws nothing.
     */
    public static final byte MODE_HIDDEN = 0;
    public static final byte MODE_FULL = 1;
    public static final byte MODE_BASIC = 2;
    private static final int ICON_GAP = 3;
    private static final int BOTTOM_MARGIN = 8;

    /**
     * Replaced only when player.counter changes, so an unchanged score reuses one Integer on every
     * frame.
     */
    private Integer cachedScore;
    private Player player;
    private GuiTextures assets;
    private NumberRenderer hud;
    private byte mode;

    public HudOverlay() {
        cachedScore = new Integer(25);
        mode = MODE_HIDDEN;

        ClassRegistry.register(Component.class, this);
    }

    public void init() {
        player = (Player) ClassRegistry.getFirst(Player.class);
        assets = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
        hud = (NumberRenderer) ClassRegistry.getFirst(NumberRenderer.class);
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void paint(Graphics g, Canvas camera) {
        switch (mode) {
            case MODE_FULL:
                paintBar(g, camera, true);
                paintIcons(g, camera);
                break;
            case MODE_BASIC:
                paintBar(g, camera, false);
                break;
            default:
                // MODE_HIDDEN
                break;
        }
    }

    private void paintBar(Graphics g, Canvas camera, boolean drawSlots) {
        int rightX = 0;
        int rightY = 0;
        int rightW = 0;
        int rightH = 0;
        int slotColor = 0;
        int slotSize = GameConfig.rowHeight;
        // Any row height other than 24 swaps BOTTOM_MARGIN for the tighter ICON_GAP.
        boolean shortMode = (slotSize != 24);
        int width = 6 * slotSize;
        // With rowHeight 24 on a 240x320 canvas: width 144, startX 48, startY 320-24-8 = 288.
        int startX = camera.getWidth() / 2 - width / 2;
        int startY = camera.getHeight() - slotSize - (shortMode ? ICON_GAP : BOTTOM_MARGIN);
        g.setColor(0x222222);
        g.fillRect(startX, startY, width, slotSize);
        player.getInventory().drawSlots(g, 0, 6, startX, startY, slotSize, width, drawSlots);
        int iconMargin = assets.lifeEmpty.getHeight() + 4;
        int iconWidth = assets.lifeEmpty.getWidth();
        int rightAdjust = 0;
        // shrink the icon spacing when both rows of icons don't fit beside each other
        if (slotSize * 6 < iconWidth * 6 * 2 + 8) {
            iconWidth -= 4;
            rightAdjust -= 4;
        }
        int leftX = startX;
        int leftY = startY - iconMargin - (shortMode ? ICON_GAP : BOTTOM_MARGIN);
        // Right-aligns the six hunger icons with the bar's right edge, shifted left by rightAdjust
        // when the spacing was shrunk.
        int rightOffsetX = rightAdjust + ((startX + slotSize * 6) - iconWidth * 6);
        int rightOffsetY = leftY;
        float phase = MathUtil.phase * 6.0F;
        int leftOffsetY = 0;
        int rightOffsetYShift = 0;
        for (int i = 0; i < 6; i++) {
            if (player.health <= 2) {
                // (int)(sin+1) is 0 or 1 (2 only when sin is exactly 1), so at health 2 or less
                // each icon bobs by a pixel, with neighbours a quarter turn apart.
                leftOffsetY = (int) (Math.sin((double) (phase + (float) i * 0.7853982F)) + 1.0);
            }
            if (player.hunger <= 2) {
                rightOffsetYShift = (int) (Math.cos((double) (phase + (float) i * 0.7853982F)) + 1.0);
            }
            // Fills the first health icons; health 3 shows three full and three empty.
            g.drawImage(i < player.health ? assets.lifeFull : assets.lifeEmpty, leftX + i * iconWidth, leftY - leftOffsetY, 0);
            g.drawImage(i < player.hunger ? assets.hungerFull : assets.hungerEmpty, rightOffsetX + i * iconWidth, rightOffsetY - rightOffsetYShift, 0);
        }

        // Meter of ten segments with 2 px gaps, centred over the bar; rightX holds the segment
        // width and rightW the meter's left edge.
        rightX = width / 10;
        rightW = startX + width / 2 - (rightX * 10 - 2) / 2;
        rightY = startY - (shortMode ? 6 : BOTTOM_MARGIN);
        // Lit segments are speedLevel*10/capacity truncated, so speedLevel 3 of capacity 4 lights
        // 7.
        rightH = (int) (player.speedLevel * 10.0F / player.capacity);
        for (int i = 0; i < 10; i++) {
            slotColor = i < rightH ? 65280 : 8704;
            g.setColor(slotColor);
            g.fillRect(rightW + i * rightX, rightY, rightX - 2, 3);
        }

        if (cachedScore.intValue() != player.counter) {
            cachedScore = new Integer(player.counter);
        }

        rightX = startX + (width - hud.digitWidth(player.counter)) / 2;
        // Centred by digitWidth and drawn on the same line as the icon rows.
        hud.drawNumber(g, rightX, startY - iconMargin - (shortMode ? ICON_GAP : BOTTOM_MARGIN), cachedScore, NumberRenderer.DIGITS_GREEN);
    }

    private void paintIcons(Graphics g, Canvas camera) {
        int cameraWidth = camera.getWidth();
        int cameraHeight = camera.getHeight();
        g.drawImage(assets.iconBag, 0, cameraHeight - assets.iconBag.getHeight(), 0);
        g.drawImage(assets.iconMenu, cameraWidth - assets.iconMenu.getWidth(), cameraHeight - assets.iconMenu.getHeight(), 0);
    }
}
