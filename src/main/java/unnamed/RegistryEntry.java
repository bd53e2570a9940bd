/*
 * Holds one class key and the live Vector of instances registered under it; ClassRegistry changes
 * that Vector directly.
 */
package unnamed;

import java.util.Vector;

public class RegistryEntry {
    private Class type;
    private Vector items = new Vector();

    public RegistryEntry(Class cls) {
        this.type = cls;
    }

    public Class getType() {
        return this.type;
    }

    public Vector getItems() {
        return this.items;
    }
}
