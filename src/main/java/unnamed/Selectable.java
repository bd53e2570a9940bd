/*
 * Holds a row's focus state; ItemList finds the focused row by asking each one whether it is
 * selected.
 */
package unnamed;

public interface Selectable {
    boolean isSelected();

    void select();

    void deselect();
}
