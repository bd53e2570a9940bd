package unnamed;

public interface DialogListener
{
    /**
     * Receives a DialogBox result along with its key, value, action and id.
     */
    public void onDialogResult(DialogBox dialog, String key, String value, String action, String id);
}
