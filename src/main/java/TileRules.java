/**
 * Static rules that turn a tile id, often paired with a second subinfo value, into a replacement
 * id, an adjusted offset, a step count or a delay. Two further methods edit the shared grids
 * map.map and map.mapc. Each lookup starts from a default and runs a chain of independent if
 * statements, so a later match overrides an earlier one and the order of the checks decides the
 * result. The grid methods take 1-based coordinates and subtract one before indexing. placeBlock
 * calls fillBlock to stamp a 2 by 3 patch of tile 153.
 */
public class TileRules 
{
    /**
     * Returns tileid unchanged unless a rule below matches. Tiles 8 and 60 draw from M.RNG, so
     * repeated calls with the same arguments can give different ids.
     */
    public static int mapTileId (int tileid, int subinfo)
    {
        int    goodid;

        goodid = tileid;

        // Check tiles for mapping.
        if (tileid == 49)  goodid = 137;
        if (tileid == 64)  goodid = 170;
        if (tileid >= 95   &&   tileid < 98)    goodid = 138;
        if (tileid >= 91   &&   tileid < 95)    goodid = 139;

        // These ids are cleared to 0 here. The subinfo block below runs afterwards and can restore
        // or replace some of them. For example, tile 3 with subinfo 106 becomes 0 here and then
        // 15.
        if (tileid == 10  ||  tileid == 99  ||
            tileid == 98  ||  tileid == 11  ||
            tileid == 39  ||  tileid == 38  ||
            tileid == 3   ||  tileid == 21  ||
            tileid == 22  ||  tileid == 29  ||
            tileid == 53) 
        {
            goodid = 0;
        }

        if (tileid == 2  ||  tileid == 28)
        {
            goodid = 1;
        }

        // Randomly choose between two ids.
        if (tileid == 8)
        {
            // Remainders 16 to 19 out of 0..19 give 37, so about 4 in 20 calls map tile 8 to 37.
            // Subinfo 134 then forces 37 whatever was drawn.
            if ((M.RNG.nextInt () & 0x7fffffff) % 20 > 15) goodid = 37;
                else goodid = 0;

            if (subinfo == 134) goodid = 37; 
        }

        // With one of these five subinfo values, tile 11 survives for every value except 106. Tile
        // 10 becomes 100. Tile 21 becomes 102 only for 118, 165 or 194. Tile 53 is kept only for
        // 165.
        if (subinfo == 106  ||  subinfo == 110  ||
            subinfo == 118  ||  subinfo == 165  ||
            subinfo == 194)
        {
            if (tileid == 11   &&   (subinfo == 110  ||  subinfo == 118  ||
                                     subinfo == 165  ||  subinfo == 194))
                goodid = 11;
            else
            {
                if (tileid == 11) goodid = 0;
            }

            if (tileid == 3)  goodid = 15;
            if (tileid == 10)  goodid = 100;
            if (tileid == 22)  goodid = 22;
            if (tileid == 50)  goodid = 50;
            if (tileid == 19)  goodid = 19;

            if (tileid == 21  &&  (subinfo == 118  ||  subinfo == 165  ||
                                   subinfo == 194)) goodid = 102;

            if (tileid == 16  &&  (subinfo == 118  ||  subinfo == 165  ||
                                   subinfo == 194)) goodid = 16;
            if (tileid == 53  &&  subinfo == 165) goodid = tileid;
        }

        // This runs after the subinfo block, so tile 22 always ends as 168, overriding the 0 from
        // the clearing list and the 22 set above.
        if (tileid == 22)
        {
            goodid = 168;
        }

        // Tile 29 was cleared to 0 above; this later rule makes it 138.
        if (tileid == 29)  goodid = 138;

        if (tileid == 87  ||  tileid == 65)  goodid = 65;
        if (tileid == 86  ||  tileid == 66)  goodid = 66;
        // Ids 175 to 178 share the result of 85.
        if (tileid == 85  ||  (tileid >= 175  &&  tileid <= 178)) 
            goodid = 67;
        if (tileid == 84)  goodid = 68;

        if (tileid == 78)  goodid = 0;
        if (tileid == 79)  goodid = 172;

        if (tileid == 80  ||  tileid == 81)  goodid = 0;
        if (tileid == 82  ||  tileid == 83)  goodid = 0;

        if (tileid == 15)  goodid = tileid;

        // Randomly choose between two ids.
        if (tileid == 60)
        {
            // Remainders 71 to 99 give 148, so about 29 in 100 calls replace tile 60; the rest
            // keep 60.
            if ((M.RNG.nextInt () & 0x7fffffff) % 100 > 70) goodid = 148; 
                else goodid = tileid;
        }

        return goodid;
    }

    /**
     * For positive tileid and offset, subtracts a fixed amount per id range and never goes below
     * 1. For example, tile 105 with offset 5 gives 5 - 8 = -3, which is raised to 1. A negative
     * offset is returned unchanged.
     */
    public static int adjustOffset (int tileid, int offset)
    {
        int    goodoffset;

        goodoffset = offset;

        if (tileid > 0  &&  offset > 0)
        {
            if (tileid >= 104  &&  tileid <= 107)
                goodoffset = offset - 8;
            if (tileid >= 108  &&  tileid <= 111)
                goodoffset = offset - 4;
            if (tileid >= 116  &&  tileid <= 119)
                goodoffset = offset - 2;
            if (tileid >= 163  &&  tileid <= 166)
                goodoffset = offset - 1;
            if (tileid >= 192  &&  tileid <= 195)
                goodoffset = offset - 6;

            if (goodoffset <= 0) goodoffset = 1;
        }

        // A zero offset becomes 250 for ids 104–111, 116–119 and 163–166. Ids 192–195 are not in
        // this check and keep 0.
        if ((tileid >= 104  &&  tileid <= 111)   ||
            (tileid >= 116  &&  tileid <= 119)   ||
            (tileid >= 163  &&  tileid <= 166))
        {
            if (offset == 0)  goodoffset = 250;
        }

        return goodoffset;
    }

    /**
     * Only the first id of each range, 104, 108, 116 or 163, gets a step above 1. Ids such as 105
     * fall through to 1.
     */
    public static int getStep (int tileid)
    {
        int      step;

        step = 1;

        if (tileid == 104)  step = 2;
        if (tileid == 108)  step = 3;
        if (tileid == 116)  step = 4;
        if (tileid == 163)  step = 5;

        return step;
    }

    /**
     * Starts at 60 and each later matching block overwrites it. Tile and subinfo pairs that no
     * rule covers keep 60.
     */
    public static int getDelay (int tileid, int subinfo)
    {
        int delay;

        delay = 60;

        if (tileid == 3    || tileid == 15   ||
            tileid == 19   || tileid == 22   ||
            tileid == 10   || tileid == 11)
        {
            if (subinfo == 106) delay = 40;
            if (subinfo == 110) delay = 30;
            if (subinfo == 194) delay = 20;
            if (subinfo == 118) delay = 20;
            if (subinfo == 165) delay = 10;
        }

        // Tile 8 is also in the block at the end, so its delay always ends as 10 and the 20 set
        // here never survives.
        if (tileid == 8)
        {
            delay = 20;
            if (subinfo == 134) delay = 10;
        }

        // Tiles 1, 2 and 28 get 35 for any subinfo, then a lower value for the five listed subinfo
        // values.
        if (tileid == 1  ||  tileid == 2  ||
            tileid == 28)
        {
            delay = 35;

            if (subinfo == 105) delay = 25;
            if (subinfo == 109) delay = 20;
            if (subinfo == 117) delay = 15;
            if (subinfo == 193) delay = 12;
            if (subinfo == 164) delay = 10;
        }

        if (tileid == 7    || tileid == 9    ||
            tileid == 32   || tileid == 7    ||
            tileid == 20   || tileid == 18)
        {
            if (subinfo == 107) delay = 40;
            if (subinfo == 111) delay = 30;
            if (subinfo == 119) delay = 20;
            if (subinfo == 195) delay = 18;
            if (subinfo == 166) delay = 10;
        }

        // Placed last, so this list overrides every earlier delay for these tiles.
        if (tileid == 23   || tileid == 29   ||
            tileid == 30   || tileid == 8    ||
            tileid == 78)
        {
            delay = 10;
        }

        return delay;
    }

    // Resets the data value of certain tiles at the given 1-based position.
    public static void updateFlags (int x, int y)
    {
        // x and y must be at least 1 and within the grid, or the array access throws. Cells
        // holding any id not listed here keep their mapc value.
        if (map.map [x - 1][y - 1] == 13)  map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 30)  map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 4)  map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 5)  map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 41) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 42) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 43) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 91) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 92) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 93) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 94) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 95) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 96) map.mapc [x - 1][y - 1] = 0;
        if (map.map [x - 1][y - 1] == 97) map.mapc [x - 1][y - 1] = 0;
        // Ids 66, 67, 68, 84 and 175 to 178 get -1 instead of 0.
        if (map.map [x - 1][y - 1] == 66) map.mapc [x - 1][y - 1] = -1;
        if (map.map [x - 1][y - 1] == 67) map.mapc [x - 1][y - 1] = -1;
        if (map.map [x - 1][y - 1] == 84) map.mapc [x - 1][y - 1] = -1;
        if (map.map [x - 1][y - 1] == 68) map.mapc [x - 1][y - 1] = -1;
        if (map.map [x - 1][y - 1] >= 175  &&  map.map [x - 1][y - 1] <= 178) 
            map.mapc [x - 1][y - 1] = -1;

    }

    // Fills a 2 x 3 area starting at the given 1-based position with tile 153.
    private static void fillBlock (int x, int y)
    {
        // Covers columns x..x+1 and rows y..y+2. For example, fillBlock(4, 7) writes map indices
        // [3..4][6..8], so those cells must exist.
        for (int xi = x; (x + 1) >= xi; xi++)
          for (int yi = y; (y + 2) >= yi; yi++)
          {
            map.map [xi - 1][yi - 1] = 153;
            map.mapc [xi - 1][yi - 1] = 0;
          }
    }

    /**
     * Looks for tile 53 directly left of (x, y), then directly right, and stamps a 2 by 3 patch of
     * 153 next to it. The patch always includes (x, y). Needs x and y of at least 2 so the
     * neighbour reads stay in the array.
     */
    public static void placeBlock (int x, int y)
    {
        // With 53 on the left, the patch spans columns x..x+1. Its top row is y if the cell at y-1
        // is 53, y-2 if the cell at y+1 is 53, and otherwise y-1. For example, (5, 5) with 53
        // below gives fillBlock(5, 3), covering rows 3 to 5.
        if (map.map [x - 1 - 1][y - 1] == 53)
        {
            if ( map.map [x - 1][y - 1 - 1] == 53)
                fillBlock (x, y);
            else
            {
                if (map.map [x - 1][y + 1 - 1] == 53)
                    fillBlock (x, y - 2);
                else fillBlock (x, y - 1);
            }
        }

        // With 53 on the right, the same row choice applies to columns x-1..x. If both sides hold
        // 53, both fills run, so the patch overlaps column x twice.
        if (map.map [x + 1 - 1][y - 1] == 53)
        {
            if ( map.map [x - 1][y - 1 - 1] == 53)
                fillBlock (x - 1, y);
            else
            {
                if (map.map [x - 1][y + 1 - 1] == 53)
                    fillBlock (x - 1, y - 2);
                else fillBlock (x - 1, y - 1);
            }
        }
    }
}
