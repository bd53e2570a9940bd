package unnamed;

public interface Lifecycle
{
    /**
     * Attaches a child node to this object.
     */
    public void addListener(ChildNode child);

    public void show();
    public void hide();
}
