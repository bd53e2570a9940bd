/*
 * Recomputes per-tile type bits in square blocks, margin tiles on a side, moving a cursor up a
 * column band from the bottom row and then stepping right. Each scanned tile takes 2 on the bottom
 * row, else the nonzero value of an unflagged tile below, else 1 for a nonzero unflagged side
 * neighbour, else 1 near a cached point. setView keeps the cached points and cursor in step with
 * the view. update runs the scan GameConfig.light times per call, at least once.
 */
package unnamed;

import java.util.Vector;

/**
 * Incrementally updates spreading tiles around the view, a few columns at a time.
 */
public class SpreadTracker
{
    public static final int BASE_MARGIN = 4;

    public int viewX = 0;
    public int viewY = 0;
    public int viewWidth = 3;
    public int viewHeight = 3;

    public int cursorX = 0;
    public int cursorY = 0;

    public int margin = BASE_MARGIN;

    private TileGrid world;
    private Level bounds;

    /**
     * Holds a Point2i for each in-view tile with a positive packed value and type bits of 3, and
     * is refilled only by rebuildPoints.
     */
    private Vector points = new Vector();

    public SpreadTracker(final TileGrid world, final Level bounds)
    {
        this.world = world;
        this.bounds = bounds;

        // Start at the bottom row of the 128-row world.
        cursorY = 128 - 1;
    }

    public void setView(final int viewX, final int viewY,  final int viewWidth, final int viewHeight)
    {
        boolean moved = false;
        if (this.viewX != viewX || this.viewY != viewY)
        {
            moved = true;
        }
        this.viewX = viewX;
        this.viewY = viewY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        if (moved)
        {
            // Only a change of origin rebuilds the points; a change of size alone keeps the old
            // list.
            rebuildPoints();
        }

        // With viewX 10, width 20 and margin 4, a cursor outside columns 6 to 34 restarts at
        // column 10 on the bottom row.
        if (cursorX < viewX - margin || cursorX > viewX + viewWidth + margin)
        {
            cursorX = viewX;
            cursorY = 128 - 1;
        }
    }

    public void rebuildPoints()
    {
        points.removeAllElements();
        for (int x = viewX; x < viewX + viewWidth; x++)
        {
            for (int y = viewY; y < viewY + viewHeight; y++)
            {
                if (bounds.inBounds(x, y))
                {
                    if (world.getPackedValue(x, y, true) > 0)
                    {
                        if (world.getTypeBits(x, y) == 3)
                        {
                            points.addElement(new Point2i(x, y));
                        }
                    }
                }
            }
        }
    }

    public void update(final float secondsSpent)
    {
        // In total, GameConfig.light blocks are scanned per update, and always at least one.
        advanceScan(); // Scan at least one margin-sized block of tiles.

        if (GameConfig.light > 1)
        {
            for (int i = 1; i < GameConfig.light; i++)
            {
                advanceScan();
            }
        }
    }

    private void advanceScan()
    {
        // With the cursor at (8, 127) and margin 4, the block covers columns 8 to 11 and rows 127
        // down to 124.
        int maxX = cursorX + margin;
        int minY = cursorY - margin;
        int maxY = 128 - 1;

        int tuple; // Tile value read during spread checks.

        for (int currentX = cursorX; currentX < maxX; currentX++)
        {
            for (int currentY = cursorY; currentY > minY; currentY--)
            {
                int ptCount = points.size();
                // Tiles whose type bits are 3 are never rewritten, so they stay fixed while the
                // tiles around them are recomputed.
                if (bounds.inBounds(currentX, currentY) && world.getTypeBits(currentX, currentY) != 3)
                {
                    int nextVal = 0;

                    if (currentY >= maxY)
                    {
                        nextVal = 2;
                    }
                    else
                    {
                        // A nonzero, unflagged tile below passes its own value up unchanged.
                        if ((tuple = world.getTypeBits(currentX, currentY + 1)) > 0
                                && !world.hasFlag(currentX, currentY + 1))
                        {
                            nextVal = tuple;
                        }
                        else if (bounds.inBounds(currentX + 1, currentY)
                                && !world.hasFlag(currentX + 1, currentY))
                        {
                            // The left neighbour is looked at only when the right one is out of
                            // bounds or flagged, so an unflagged right neighbour of 0 leaves
                            // nextVal at 0.
                            if ((tuple = world.getTypeBits(currentX + 1, currentY))
                                    > nextVal)
                            {
                                nextVal = 1;
                            }
                        }
                        else if (bounds.inBounds(currentX - 1, currentY)
                                && !world.hasFlag(currentX - 1, currentY))
                        {
                            if ((tuple = world.getTypeBits(currentX - 1, currentY))
                                    > nextVal)
                            {
                                nextVal = 1;
                            }
                        }
                        if (nextVal == 0)
                        {
                            for (int i = 0; i < ptCount; i++)
                            {
                                Point2i nearbyPt = (Point2i) points.elementAt(i);
                                // Quality 3 uses a round radius of 4, while other settings use a 9
                                // by 9 square; a point at offset (3, 3) lies about 4.24 away, so
                                // only the square counts it.
                                if(GameConfig.quality == 3)
                                {
                                    if(Math.sqrt((nearbyPt.x - currentX)
                                            * (nearbyPt.x - currentX) + (nearbyPt.y - currentY)
                                            * (nearbyPt.y - currentY)) <= 4)
                                    {
                                        nextVal = 1;
                                    }
                                }
                                else
                                if (Math.abs(nearbyPt.x - currentX) <= 4
                                        && Math.abs(nearbyPt.y - currentY) <= 4)
                                {
                                    nextVal = 1;
                                }
                            }
                        }
                    }
                    
                    // The result is written even when it is 0, which clears tiles that no longer
                    // have a source.
                    world.setTypeBits(nextVal, currentX, currentY);
                }
            }
        }

        cursorY -= margin;
        // The next block starts margin rows higher. Once the cursor falls below margin or viewY,
        // it returns to the bottom row one block to the right. Past two columns beyond the view's
        // right edge, it wraps to two columns left of the view.
        if (cursorY < margin || cursorY < viewY)
        {
            cursorY = 128 - 1;
            cursorX += margin;
            if (cursorX > viewX + viewWidth + 2)
            {
                cursorX = viewX - 2;
            }
        }

    }
}
