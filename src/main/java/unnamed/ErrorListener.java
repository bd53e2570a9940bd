package unnamed;

/**
 * Reports a load or unload outcome: a failure with its exception, or completion.
 */
public interface ErrorListener {

    /**
     * Performed on load/unload error.
     * @param e The exception
     */
    void onFailure(Exception e);


    /**
     * Callback executed on success loading/unloading.
     */
    void onComplete();
}
