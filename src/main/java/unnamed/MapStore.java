/*
 * Keeps map entries as separator-delimited text records in the store named maps. getEntries parses
 * every record into a TileInfo. storePiece ignores the piece and its coordinates and rewrites the
 * entry list, replacing the record whose current value matches or appending a new one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class MapStore implements ResourceSet, Component {

  private static final String MAP_STORE_NAME = "maps";
  /**
   * Field separator within one record.
   */
  private static final char SEPARATOR = '\0';

  public MapStore() {
    ClassRegistry.register(Component.class, this);
  }

  public void init() {

  }

  /**
   * Returns an empty array when the store has no records.
   */
  public MenuEntry[] getEntries() {
    MenuEntry[] entries = new TileInfo[0];
    Storage store = Storage.open(MAP_STORE_NAME);
    int count = store.getRecordCount();
    if (count > 0) {
      entries = new TileInfo[count];
      for (int i = 0; i < count; i++) {
        entries[i] = parseMapEntry(
                store.getStringRecord(i, "")
        );
      }
    }
    store.close();
    return entries;
  }

  /**
   * Always returns null, because no piece data is read.
   */
  public ResourcePiece loadPiece(MenuEntry entry, int x, int y) {
    return null;
  }

  public void storePiece(MenuEntry entry, int x, int y, ResourcePiece piece) {
    saveEntry(entry);
  }

  /**
   * Rebuilds the whole record set: existing entries are collected, the store is deleted and
   * reopened, and every line is written back in order. Entries are matched on getCurrent alone.
   */
  private void saveEntry(MenuEntry newEntry) {
    MenuEntry[] entries = getEntries();
    int count = entries.length;
    boolean found = false;
    Vector vector = new Vector();
    for (int i = 0; i < count; i++) {
      if (entries[i].getCurrent() == newEntry.getCurrent()) {
        found = true;
        vector.addElement(formatEntry(newEntry));
      } else {
        vector.addElement(formatEntry(entries[i]));
      }
    }

    if (!found) {
      vector.addElement(formatEntry(newEntry));
    }

    Enumeration en = vector.elements();
    Storage.delete(MAP_STORE_NAME);
    Storage store = Storage.open(MAP_STORE_NAME);
    while (en.hasMoreElements()) {
      store.addStringRecord((String) en.nextElement());
    }
    store.close();
  }

  /**
   * Expects five fields. The fourth field is passed to the TileInfo constructor before the third.
   */
  private TileInfo parseMapEntry(String data) {
    Vector parts = TextUtil.split(data, SEPARATOR, true);
    int x = Integer.parseInt((String) parts.elementAt(0));
    int z = Integer.parseInt((String) parts.elementAt(1));
    int height = Integer.parseInt((String) parts.elementAt(2));
    int size = Integer.parseInt((String) parts.elementAt(3));
    String label = (String) parts.elementAt(4);

    return new TileInfo(x, z, size, height, label);
  }

  /**
   * Writes minimum, maximum, current, default and label in that order, joined by the separator.
   */
  private String formatEntry(MenuEntry entry) {
    Vector parts = new Vector();
    parts.addElement(String.valueOf(entry.getMinimum()));
    parts.addElement(String.valueOf(entry.getMaximum()));
    parts.addElement(String.valueOf(entry.getCurrent()));
    parts.addElement(String.valueOf(entry.getDefault()));
    parts.addElement(entry.getLabel());

    return TextUtil.join(parts, SEPARATOR, true);
  }

}
