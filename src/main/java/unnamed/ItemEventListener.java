package unnamed;

/**
 * Callback taking a Selectable. ItemSelectListener takes an Activatable instead.
 */
public interface ItemEventListener {

    /**
     * Handle item selected events.
     * @param item
     */
    void handle(Selectable item);
}
