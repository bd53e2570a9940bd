package unnamed;

/**
 * A value that a text input dialog reads and writes back.
 */
public interface Editable
{
    public String getValue();
    public void setValue(String value);
    public void setValueAndSchedule(String name, String value);
}
