/*
 * Lists MenuEntry items, and loads or stores a ResourcePiece for each entry, frame and offset.
 */
package unnamed;

public interface ResourceSet
{
    public MenuEntry[] getEntries();
    public ResourcePiece loadPiece(MenuEntry entry, int frame, int offset);
    public void storePiece(MenuEntry entry, int frame, int offset, ResourcePiece piece);
}
