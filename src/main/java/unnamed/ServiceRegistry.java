/*
 * Maps each Class to one instance; a repeated put replaces it, get gives null when absent, and
 * put(Object) keys by runtime class.
 */
package unnamed;

import java.util.Hashtable;

public class ServiceRegistry {
    private Hashtable entries = new Hashtable();

    public void put(Class type, Object instance) {
        entries.put(type, instance);
    }

    public void put(Object instance) {
        put(instance.getClass(), instance);
    }

    public Object get(Class type) {
        return entries.containsKey(type) ? entries.get(type) : null;
    }

    public void clear() {
        entries.clear();
    }
}
