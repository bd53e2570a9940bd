import emu.Emu;

/** Set-up shared by the program A job tests: hotbar items and a bare patch of the flat world. */
final class AJobs {
    private AJobs() {
    }

    /** Puts n of item id (durability r) into slot 1..42, as the catalogue would. */
    static void give(int slot, int id, int n, int r) {
        pers.item[slot - 1].x = id;
        pers.item[slot - 1].y = n;
        pers.item[slot - 1].r = r;
    }

    /** Presses each key as AGame.keys does, then waits out the frame in which the game acts on it. */
    static void tap(int... keys) throws Exception {
        for (int k : keys) {
            AGame.keys(k);
            AGame.frames(1);
        }
    }

    /** How many of item id the 24 inventory slots hold. */
    static int count(int id) {
        int n = 0;
        for (int i = 0; i < 24; i++) if (pers.item[i].x == id) n += pers.item[i].y;
        return n;
    }

    /** Clears the grass tufts and trees beside the player in a flat world; waits until it stands on row 68. */
    static void bareGround() throws Exception {
        Emu.waitFor("first frame", 3000, () -> map.dsx > 0);
        for (int x = map.dsx - 6; x <= map.dsx + 6; x++) {
            for (int y = 30; y <= 67; y++) {
                map.map[x - 1][y - 1] = 0;
                map.mapc[x - 1][y - 1] = 0;
            }
        }
        Emu.waitFor("player on the ground", 3000, () -> map.dsy == 67);
    }
}
