package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed-size array of item stacks in which a null entry is an empty slot. The three subsystems are
 * fetched from ClassRegistry when an instance is built.
 */
public class Inventory
{
    /**
     * Sentinel meaning no slot. findEmptySlot returns it when the inventory is full, and it is the
     * initial selection.
     */
    private static final int NO_SLOT = -1;

    /// Provides access to the defined block types.
    private BlockRegistry itemTable;

    /// Draws images for items based on their block type.
    private ItemRenderer renderer;

    /// Graphics for the inventory.
    private GuiTextures palette;

    /// Array of the slots.
    private final ItemStack[] slots;

    /// The index of the selected slot.
    private int selected = NO_SLOT;

    /// The coordinates of the selected slot in the last shown inventory.
    public int highlightX;
    public int highlightY;

    public Inventory(final int size)
    {
        // Initialize subsystems.

        itemTable = (BlockRegistry) ClassRegistry.getFirst(BlockRegistry.class);

        renderer = (ItemRenderer) ClassRegistry.getFirst(ItemRenderer.class);

        palette = (GuiTextures) ClassRegistry.getFirst(GuiTextures.class);

        // Create the slots.

        slots = new ItemStack[size];

        for (int i = 0; i < size; i++)
        {
            // Java already fills a new object array with null, so this loop only makes the empty
            // starting state explicit.
            slots[i] = null;
        }
    }

    /**
     * Adds a number of items to the inventory. If no existing stack can take
     * them and no slot is empty, the new items are discarded.
     * 
     * @param iStack The type and amount of items to add.
     */
    public void addItem(final ItemStack iStack)
    {
        // Get the max stack size.

        final ItemType bType = itemTable.getBlock(iStack.typeId);

        // The stack limit comes from the block type, so an unknown type id is logged and the items
        // are dropped.
        if (bType == null)
        {
            System.out.println("Cannot add to inventory non-stored item: " + iStack.typeId);
            return;
        }

        // Try to add to an existing stack first.

        for (int i = 0, sZ = slots.length; i < sZ; i++)
        {
            // Merges into the first stack of the same type only if the whole amount fits within
            // maxStack. With a limit of 64, a stack of 60 cannot take 5 more, so the search moves
            // on. Stacks are never split across slots.
            if (slots[i] != null && slots[i].typeId == iStack.typeId
                    && slots[i].count + iStack.count <= bType.maxStack)
            {
                slots[i].count += iStack.count;
                return;
            }
        }

        // Find an empty slot, if any.

        final int slot = findEmptySlot();

        if (slot != NO_SLOT)
        {
            // A copy is stored so later changes to the caller's stack do not alter the slot.
            slots[slot] = iStack.copy();
        }
    }

    /**
     * Returns the item in a slot.
     * 
     * @param slot The slot to get an item from.
     * @return The item in that slot. If the slot is invalid or empty, null.
     */
    public ItemStack getItem(final int slot)
    {
        if (isValidSlot(slot))
        {
            // Returns the stored stack itself, so changes to it change the inventory.
            return slots[slot];
        }
        else
        {
            return null;
        }
    }

    /**
     * Sets the item in a slot.
     * 
     * @param slot The slot to set an item into.
     * @param iStack The item stack, if any, to add to the slot. Null items are
     * accepted.
     */
    public void setItem(final int slot, final ItemStack iStack)
    {
        if (isValidSlot(slot))
        {
            // An invalid index is ignored without error.
            slots[slot] = iStack;
        }
    }

    /**
     * Removes a number of items from a slot, emptying it when none remain.
     * 
     * @param slot The slot to remove items from.
     * @param quantity The number of items to remove.
     * @return True if the slot held enough items and they were removed.
     */
    public boolean removeItems(final int slot, final int quantity)
    {
        // If the slot holds fewer items than requested, nothing is removed; partial removal never
        // happens.
        if (isValidSlot(slot) && slots[slot] != null
                && slots[slot].count >= quantity)
        {
            slots[slot].count -= quantity;

            // A stack emptied to zero is replaced by null, because findEmptySlot only treats null
            // as empty.
            if (slots[slot].count <= 0)
            {
                slots[slot] = null;
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks whether or not the slot index is valid.
     * 
     * @param slot The slot index to check.
     * @return True if the slot index is at least zero and below the length
     * of the array.
     */
    public boolean isValidSlot(final int slot)
    {
        // getItem, setItem and removeItems all rely on this check before indexing slots.
        if (slot < 0 || slot >= slots.length)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Renders slots from the inventory array onto a grid.
     * 
     * @param g The graphics to render onto.
     * @param first The first slot to render.
     * @param last The past-end slot to render.
     * @param offsetX The screen x position for the first slot and most of the
     * slots.
     * @param offsetY The screen y position for the first slot and most of the
     * slots.
     * @param slotSize The width/height in pixels of each slot.
     * @param width The width available in pixels. A new row is started if there
     * is not sufficient width for another slot.
     * @param active If true, the selected slot is tracked for input-rendering
     * purposes.
     */
    public void drawSlots(final Graphics g, final int first, final int last,
            final int offsetX, final int offsetY, final int slotSize, final int width,
            final boolean active)
    {
        // Validate.

        int rFirst = first;
        int rLast = last;

        // first is clamped into 0 to slots.length - 1 and last into 0 to slots.length so the loop
        // never indexes outside the array. If first is not below last, nothing is drawn.
        if (rFirst < 0)
        {
            rFirst = 0;
        }
        else if (rFirst > slots.length - 1)
        {
            rFirst = slots.length - 1;
        }

        if (rLast < 0)
        {
            rLast = 0;
        }
        else if (rLast > slots.length)
        {
            rLast = slots.length;
        }

        // Set up some state variables.

        int drawX = offsetX;
        int drawY = offsetY;

        // -100 marks the selected slot as not drawn; the cursor check below only accepts a
        // non-negative x.
        int selectX = -100;
        int selectY = -100;

        final Image slotBox = palette.getInventoryCell();
        final Image selectBox = palette.getInventorySelected();

        // Loop and render cells.

        for (int i = rFirst; i < rLast; i++)
        {
            if (slots[i] != null)
            {
                // The item is drawn before the cell image so the cell frame lies on top of it.
                renderer.drawItem(slots[i], g, drawX, drawY, slotSize);
            }

            g.drawImage(slotBox, drawX, drawY, 0);

            if (selected == i)
            {
                selectX = drawX;
                selectY = drawY;
            }

            drawX += slotSize;

            // Wraps when the next slot would pass the right edge. With offsetX 10, width 100 and
            // slotSize 24, a row holds x = 10, 34, 58, 82; the next slot would end at 130, past
            // 110.
            if (drawX + slotSize > offsetX + width)
            {
                drawX = offsetX;
                drawY += slotSize;
            }
        }

        // Render the selected slot cursor, if active and the selected slot was drawn.

        if (active && selectX >= 0)
        {
            // The cursor is drawn after all cells so it is on top, shifted one pixel up and left.
            // The highlight is only updated when the cursor is drawn, so otherwise it keeps its
            // last position.
            g.drawImage(selectBox, selectX - 1, selectY - 1, 0);

            highlightX = selectX;
            highlightY = selectY;
        }
    }

    /**
     * Finds the first empty inventory slot, if any.
     * 
     * @return The index of the first empty slot in the inventory, or -1 if the
     * inventory is full.
     */
    private int findEmptySlot()
    {
        for (int i = 0, sLen = slots.length; i < sLen; i++)
        {
            if (slots[i] == null)
            {
                return i;
            }
        }

        return NO_SLOT;
    }

    public int getSelected()
    {
        return selected;
    }

    public void setSelected(int selected)
    {
        // Not range-checked; a selection outside the drawn range simply draws no cursor.
        this.selected = selected;
    }

    public int getSize()
    {
        return slots.length;
    }
}
