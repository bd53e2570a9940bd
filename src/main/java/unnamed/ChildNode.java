/*
 * Declares a getter and a setter that link a child to its parent Lifecycle.
 */
package unnamed;

public interface ChildNode
{
    public Lifecycle getParent();
    public void setParent(Lifecycle parent);
}
