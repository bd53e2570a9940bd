/**
 * Utility for memory operations
 */

public class MemoryUtil 
{
    /**
     * Request garbage collection
     */
    public static void collectGarbage() 
    { 
        /* Collect garbage */
        System.gc();
    }
}
