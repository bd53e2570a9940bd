/*
 * A static service locator that maps a Class key to the instances registered under it, kept in
 * registration order. Other classes fetch shared objects such as the Graphics or the GameCanvas
 * through getFirst, which returns the earliest registered instance or null, so registration must
 * happen before those lookups. unregister drops a class's entry once its list becomes empty.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ClassRegistry {
    private static Hashtable registry = new Hashtable();
    /**
     * Returned for every class that has no entry, so callers always get a Vector rather than null.
     */
    private static Vector emptyList = new Vector();

    public static void register(Class cls, Object instance) {
        // An instance registered twice appears twice, and each unregister call removes only one
        // occurrence.
        if (registry.containsKey(cls)) {
            ((RegistryEntry) registry.get(cls)).getItems().addElement(instance);
            return;
        }
        RegistryEntry entry = new RegistryEntry(cls);
        entry.getItems().addElement(instance);
        registry.put(cls, entry);
    }

    public static void unregister(Class cls, Object instance) {
        if (registry.containsKey(cls)) {
            Vector items = ((RegistryEntry) registry.get(cls)).getItems();
            items.removeElement(instance);
            if (items.size() <= 0) {
                items.removeAllElements();
                registry.remove(cls);
            }
        }
    }

    public static Vector getListeners(Class cls) {
        // Hands back the registry's own Vector rather than a copy, so callers see later
        // registrations and removals.
        return registry.containsKey(cls) ? ((RegistryEntry) registry.get(cls)).getItems() : emptyList;
    }

    public static Object getFirst(Class cls) {
        Vector items = getListeners(cls);
        if (items.isEmpty()) {
            return null;
        }
        return items.firstElement();
    }
}
