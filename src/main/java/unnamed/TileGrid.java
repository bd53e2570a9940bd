package unnamed;

public class TileGrid {
    public static final byte KIND_EMPTY = (byte) '\u0000';
    public static final byte KIND_SOLID = (byte) '\u0001';
    private final int MASK_HIGH_FIELD = 2145386496;
    private final byte SHIFT_HIGH_FIELD = 21;
    private final int MASK_LOW_FIELD = 2095104;
    private final byte SHIFT_LOW_FIELD = 11;
    private static final int BIT_FLAG = 1;
    private static final int MASK_10BIT = 1023;
    private static final int MASK_2BIT = 3;
    private static final int BIT_FLAG_ALT = 1;
    private static final int SHIFT_TWO = 2;
    private static final int BIT_FLAG_THIRD = 1;
    private static final int SHIFT_FOUR = 4;
    private static final int SHIFT_TWO_ALT = 2;
    private static final int SHIFT_TWENTY_FOUR = 24;
    private static final int SHIFT_THREE = 3;
    private static final int MASK_96 = 96;
    private static final int SHIFT_FIVE = 5;
    private static final int MASK_128 = 128;
    private static final int SHIFT_SIX = 6;
    public final int originX;
    public final int originY;
    public final int rowCount;
    public final int columnCount;
    private final int[][] cells;
    private final int[] rowWidths;

    public TileGrid(int originX, int originY, int rowCount, int columnCount) {
        this.originX = originX;
        this.originY = originY;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.cells = new int[rowCount][columnCount];
        this.rowWidths = new int[rowCount];

        for (int r = 0; r < rowCount; ++r) {
            this.rowWidths[r] = columnCount;
        }

    }

    public void setFlag(int row, int col, boolean set) {
        if (set) {
            this.cells[row][col] |= 1;
        } else {
            this.cells[row][col] &= -2;
        }
    }

    public boolean hasFlag(int row, int col) {
        if ((this.cells[row][col] & 1) != 0) {
            return true;
        }
        return false;
    }

    // bits 21..30 hold the high field, bits 11..20 the low field
    public void setPackedValue(int value, int row, int col, boolean altField) {
        int cell = this.cells[row][col];
        if (altField) {
            value = cell & 0x801FFFFF | value << 21;
        } else {
            value = cell & ~0x1FF800 | value << 11;
        }

        this.cells[row][col] = value;
    }

    public int getPackedValue(int row, int col, boolean altField) {
        return this.cells[row][col] >>> (altField ? 21 : 11) & 1023;
    }

    public void setFlagBit(int row, int col, byte bit, boolean altBit) {
        int cell = this.cells[row][col];
        int value;
        if (altBit) {
            value = cell & -3 | bit << 1;
        } else {
            value = cell & -5 | bit << 2;
        }

        this.cells[row][col] = value;
    }

    public byte getFlagBit(int row, int col, boolean altBit) {
        return (this.cells[row][col] & (altBit ? 2 : 4)) != 0 ? (byte) 1 : (byte) 0;
    }

    public int getTypeBits(int row, int col) {
        return this.cells[row][col] >> 3 & 3;
    }

    public void setTypeBits(int value, int row, int col) {
        value = this.cells[row][col] & -25 | (value & 3) << 3;
        this.cells[row][col] = value;
    }

    public int getLevelBits(int row, int col) {
        return this.cells[row][col] >> 5 & 3;
    }

    public void setLevelBits(int value, int row, int col) {
        value = this.cells[row][col] & -97 | (value & 3) << 5;
        this.cells[row][col] = value;
    }

    public void setBit6(int row, int col, int value) {
        value = this.cells[row][col] & -65 | (value & 1) << 6;
        this.cells[row][col] = value;
    }

    public void setRowWidth(int row, int width) {
        if (row >= 0 && row < this.rowCount) {
            this.rowWidths[row] = width;
        }

    }

    public int getRowWidth(int row) {
        return row >= 0 && row < this.rowCount ? this.rowWidths[row] : 0;
    }
}
