package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws an item stack at a given screen position: icon plus optional
 * durability bar and stack count.
 */
public class ItemRenderer implements Component {

    private BlockRegistry itemSource;
    private NumberRenderer gauge;

    public ItemRenderer() {
        ClassRegistry.register(Component.class, this);
    }

    public void init() {
        itemSource = (BlockRegistry) ClassRegistry.getFirst(BlockRegistry.class);
        gauge = (NumberRenderer) ClassRegistry.getFirst(NumberRenderer.class);
    }

    /**
     * Renders an item stack into the square slot defined by maxSize.
     * The damage bar is drawn for damaged stacks, the count for stacks of
     * more than one item.
     */
    public void drawItem(ItemStack stack, Graphics g, int sx, int sy, int maxSize) {
        if (stack == null) return;
        ItemType bt = itemSource.getBlock(stack.typeId);
        if (bt == null) return;

        // Centres the uiSize icon inside the slot. For example, maxSize 24 and uiSize 16 give a 4
        // px inset on each side.
        int offset = (maxSize - GameConfig.uiSize) / 2;
        g.drawImage(bt.icon, sx + offset, sy + offset, 0);

        if (stack.damage > 0) {
            // pct is the remaining durability. A black full-width track is drawn first and the
            // filled part is drawn over it.
            float pct = 1.0f - stack.getDamageFraction();
            int barY = sy + maxSize - 4;
            // For example, maxSize 24 gives a 16 px bar, and pct 0.5 fills 8 px.
            int barWidth = maxSize - 8;
            int filled = (int) (pct * barWidth);
            g.setColor(0x000000);
            g.drawLine(sx + 3, barY, sx + 3 + barWidth, barY);
            g.setColor(0xEE33);
            // The default colour is used from 0.66 up, yellow below 0.66 and red below 0.33.
            if (pct < 0.33f) {
                g.setColor(0xFF0000);
            } else if (pct < 0.66f) {
                g.setColor(0xFFEE00);
            }
            g.drawLine(sx + 3, barY, sx + 3 + filled, barY);
        }

        if (stack.count > 1) {
            gauge.drawNumber(g, sx + 2, sy + 2, stack.boxCount(), NumberRenderer.DIGITS_PLAIN);
        }
    }
}
