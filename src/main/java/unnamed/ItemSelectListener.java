package unnamed;

/**
 * Same shape as ItemEventListener, but it receives an Activatable rather than a Selectable.
 */
public interface ItemSelectListener {

    /**
     * Handle item selected events.
     * @param item
     */
    void handle(Activatable item);
}
