package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Breaks blocks over time. A block's destroyTime sets how long breaking takes;
 * fast mode uses a fixed short duration instead.
 */
public class Harvester {

    private static final float FAST_DURATION = 0.2f;

    private final Level level;
    private final BlockRegistry blockRegistry;
    private final ParticleSystem particleSystem;
    private final GuiTextures textures;

    public int tileX = -1;
    public int tileY = -1;
    public int itemType;

    public boolean active = false;
    public boolean finished = false;
    public boolean reversed = false;
    public boolean fast = false;

    private float progress = 0f;
    private float duration = 1f;
    private DigListener listener = null;

    public Harvester(Level level) {
        this.level = level;
        particleSystem = (ParticleSystem) ClassRegistry.getFirst(ParticleSystem.class);
        textures = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);
        blockRegistry = (BlockRegistry) ClassRegistry.getFirst(BlockRegistry.class);
    }

    /**
     * Checks the background layer first, then the nearest column outward up to destroyDepth tiles in
     * dir, and the upper row before y. Only the first non-empty cell found is ticked.
     */
    public void searchAndStart(int x, int y, int dir, float dt) {
        for (int j = 1; j >= 0; j--) {
            for (int i = 1; i <= GameConfig.destroyDepth; i++) {
                for (int h = 1; h >= 0; h--) {
                    int ix = x + dir * i;
                    int iy = y + h;
                    if (level.inBounds(ix, iy)) {
                        if (level.getBlock(ix, iy, j == 1) > 0) {
                            tick(ix, iy, dt);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The first call only records the tile and starts. While active, x and y are ignored and the
     * original tile keeps being harvested.
     */
    public void tick(int x, int y, float dt) {
        if (!active) {
            tileX = x;
            tileY = y;
            startHarvest();
            return;
        }

        progress += dt;
        // The finished flag keeps complete from running twice for one harvest.
        if (progress >= duration && !finished) {
            complete();
        }
    }

    public void drawProgress(Graphics g, int x, int y) {
        if (active) {
            // Clamped below 1 so the frame index stays within 0..3.
            float res = progress / duration;
            if (res > 0.99f) res = 0.99f;
            textures.destroyAnim.setFrame((int) (res * 4));
            textures.destroyAnim.paintAt(g, x, y);
        }
    }

    /**
     * Order matters: the block is removed and stop runs before the column above is cleared.
     */
    private void complete() {
        BlockRegistry bm = (BlockRegistry) ClassRegistry.getFirst(BlockRegistry.class);
        ItemType bt = bm.getBlock(itemType);

        level.removeBlock(tileX, tileY, reversed);
        particleSystem.emitBlock(bt, tileX + 0.5f, tileY + 0.5f, 5, RandomUtil.nextIntInRange(10, 30) * 0.1f);
        stop(true);
        harvestColumn(bm);
    }

    public void setListener(DigListener r) {
        listener = r;
    }

    /**
     * Harvests the vertical column above the broken block until an empty
     * cell or a block flagged as floating is reached.
     */
    private void harvestColumn(BlockRegistry bm) {
        // Rows are limited to 128. Blocks with no registered type are left in place and scanning
        // continues past them.
        if (tileY < 128 - 1) {
            for (int duY = tileY + 1; duY < 128; duY++) {
                int inBlock = level.getBlock(tileX, duY, reversed);
                if (inBlock == 0) break;

                ItemType bt = bm.getBlock(inBlock);
                if (bt != null) {
                    if (bt.mapFloating == true) break;
                    level.removeBlock(tileX, duY, reversed);
                    particleSystem.emitBlock(bt, tileX + 0.5f, duY + 0.5f, 2, RandomUtil.nextIntInRange(5, 10) * 0.1f);
                }
            }
        }
    }

    private void startHarvest() {
        int bgBlock = level.getBlock(tileX, tileY, true);
        int fgBlock = level.getBlock(tileX, tileY, false);
        ItemType bt;

        // A background block takes precedence, and reversed records that layer for removal. An
        // unknown type falls back to 1 s, and fast mode overrides destroyTime with 0.2 s.
        if (bgBlock != 0) {
            reversed = true;
            itemType = bgBlock;
            bt = blockRegistry.getBlock(bgBlock);
            if (bt != null) {
                duration = fast ? FAST_DURATION : bt.destroyTime;
            } else {
                duration = 1f;
            }
        } else if (fgBlock != 0) {
            reversed = false;
            itemType = fgBlock;
            bt = blockRegistry.getBlock(fgBlock);
            if (bt != null) {
                duration = fast ? FAST_DURATION : bt.destroyTime;
            } else {
                duration = 1f;
            }
        } else {
            // An empty cell leaves the harvester inactive, so the next tick tries to start again.
            return;
        }

        progress = 0f;
        active = true;
        finished = false;
        if (listener != null) listener.onDigStart();
    }

    /**
     * Sets finished so a later tick cannot complete until startHarvest runs again.
     */
    public void stop(boolean broken) {
        active = false;
        finished = true;
        progress = 0f;
        if (listener != null) listener.onDigEnd(broken);
    }
}
