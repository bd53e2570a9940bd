package unnamed;

public class ItemStack
{
    /**
     * Scale for damage fractions.
     */
    public static final short DAMAGE_SCALE = 1024;

    public int typeId;
    public int count = 1;
    /**
     * Damage is measured in units of DAMAGE_SCALE; 256 gives a fraction of 0.25.
     */
    public short damage = 0;

    // GC reduction. Created when a comparison with the count fails.
    private Integer boxedCount = null;

    public ItemStack()
    {
    }

    public ItemStack(final int typeId, final int count)
    {
        this.typeId = typeId;
        this.count = count;
    }

    public ItemStack(final int typeId, final int count, final short damage)
    {
        this.typeId = typeId;
        this.count = count;
        this.damage = damage;
    }
    
    public ItemStack copy()
    {
        final ItemStack nItem = new ItemStack();
        nItem.typeId = this.typeId;
        nItem.count = this.count;
        nItem.damage = this.damage;
        return nItem;
    }
    
    /**
     * Boxes the item count.
     * 
     * @return A cached Integer representing the item's stack count.
     */
    public Integer boxCount()
    {
        // The cached Integer is reused while the count is unchanged. A new one is made only after
        // the count has changed.
        if (boxedCount == null || boxedCount.intValue() != count)
        {
            boxedCount = new Integer(count);
        }
        
        return boxedCount;
    }

    public float getDamageFraction()
    {
        // Multiplying by 1.0f first forces float division; integer division would give 0 for any
        // damage below 1024.
        return 1.0f * damage / ItemStack.DAMAGE_SCALE;
    }
}
