/*
 * Pairs an integer value with its display label; both fields are public and can be changed.
 */
package unnamed;

public class Option {
    public int value;
    public String label;

    public Option(int value, String label) {
        this.value = value;
        this.label = label;
    }
}
