package unnamed;

/**
 * Represents a cursor that can pick up or place items from the inventory. Only
 * one held item is supported at a time.
 */
public class InventoryCursor
{
    /**
     * A null held means nothing is held; heldSlot only matters while something is held.
     */
    private Inventory inventory;
    private ItemStack held;
    private int heldSlot;
    
    public InventoryCursor(final Inventory inventory)
    {
        this.inventory = inventory;
    }
    
    public void pickOrPlace(final int slot)
    {
        if(isHolding())
        {
            if(heldSlot == slot)
            {
                // Place into the slot it was taken from.
                
                inventory.setItem(slot, held);
            }
            else
            {
                // Place into a different slot.
                
                final ItemStack previous = inventory.getItem(slot);
                // The target's previous contents are read before being overwritten and then moved
                // to the slot the held stack came from, so nothing is lost.
                inventory.setItem(slot, held);
                inventory.setItem(heldSlot, previous);
            }
            
            held = null;
        }
        else
        {
            heldSlot = slot;
            // Picking an empty slot leaves held null, so the next call picks again.
            held = inventory.getItem(slot);
            inventory.setItem(slot, null);
        }
    }
    
    public boolean isHolding()
    {
        if(held != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public ItemStack getHeld()
    {
        return held;
    }
}
