package unnamed;

/**
 * Callback receiving a Scrollable item, such as an OptionSelector.
 */
public interface SelectionListener {

    /**
     * Handle item selected events.
     * @param scrollable
     */
    void handle(Scrollable scrollable);
}
