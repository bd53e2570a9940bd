package unnamed;

public interface DialogListener
{
    /**
     * Receives an Editable result along with its key, value, action and id.
     */
    public void onDialogResult(Editable dialog, String key, String value, String action, String id);
}
