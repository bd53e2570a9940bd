package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Per-block item metadata: icons, harvest speed, tool class, behaviour flags
 * and a colour palette sampled from the icon.
 */
public class ItemType {

    public String name;
    public Image icon;
    public Image iconDimmed;

    public byte tool = 0;
    public boolean toolOnly = false;
    public boolean gravity = false;
    public boolean collide = false;
    public boolean stack = false;
    public boolean lightSource = false;
    public boolean mapPlacing = true;
    public boolean mapFloating = true;

    public byte maxStack = 64;
    public float destroyTime = 2.0f;

    public AnimatedSprite sprite = null;
    public AnimatedSprite alternateSprite = null;

    private int[] palette = new int[0];
    private Image cachedIcon = null;
    private GuiTextures imageCache;

    public ItemType(GuiTextures src) {
        imageCache = src;
    }

    /**
     * Returns 0 while the palette is empty.
     */
    public int randomColor() {
        int size = palette.length;
        if (size < 1) return 0;
        return palette[RandomUtil.nextIntInRange(0, size - 1)];
    }

    /**
     * Samples the icon's opaque pixels at even steps into a small colour
     * palette.
     */
    public void buildPalette() {
        // Samples every step-th opaque pixel. For example, 64 opaque pixels give step 10, hits at
        // 0..60 and indices 0..6, hence res + 1 slots. Slots not reached stay 0. With fewer than 6
        // opaque pixels step is 1; indices past the last slot land in it.
        int[] colors = extractPalette();
        int data = colors.length;
        int res = 6;
        int step = Math.max(1, data / res);
        palette = new int[res + 1];

        for (int i = 0; i < data; i += step) {
            int index = Math.min(i / step, res);
            palette[index] = colors[i];
        }
    }

    /**
     * Returns only fully opaque pixels, in row order, trimmed to their count.
     */
    private int[] extractPalette() {
        int w = icon.getWidth();
        int h = icon.getHeight();
        int area = w * h;
        int[] data = new int[area];
        int[] colors = new int[area];
        icon.getRGB(data, 0, w, 0, 0, w, h);

        int k = 0;
        for (int i = 0; i < area; i++) {
            // Pixels with any transparency are dropped.
            if ((data[i] & 0xFF000000) == 0xFF000000) {
                colors[k] = data[i];
                k++;
            }
        }

        int[] opaqueColors = new int[k];
        System.arraycopy(colors, 0, opaqueColors, 0, k);
        return opaqueColors;
    }

    public Image getCachedIcon() {
        // The 8x8 copy is made on first call. Later changes to icon are not reflected.
        if (cachedIcon != null) return cachedIcon;
        cachedIcon = imageCache.scaleImage(icon, 8, 8);
        return cachedIcon;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(name);
        buff.append(" tool:").append(tool);
        buff.append(" toolOnly:").append(toolOnly);
        return buff.toString();
    }
}
