package unnamed;

/**
 * Holds the one active state. A new state replaces the current one: the old state is hidden, the
 * new one becomes current, is attached to this stack and is then shown. Being current before its
 * show() runs lets a state hand over to the next one from inside show(), as GameLoader does.
 */
public class StateStack implements ChildNode {
    private Lifecycle current = null;

    /**
     * Null only hides the current state and leaves the stack empty.
     */
    public void setState(BaseState state) {
        setParent(state);
    }

    public void setParent(Lifecycle state) {
        Lifecycle old = current;
        if (old != null) {
            old.hide();
        }
        current = state;
        if (state != null) {
            state.addListener(this);
            state.show();
        }
    }

    public Lifecycle getParent() {
        return current;
    }

    public Object top() {
        return current;
    }
}
