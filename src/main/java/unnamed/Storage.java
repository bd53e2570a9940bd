/*
 * A thin wrapper over a MIDP RecordStore that opens the named store at construction, creating it
 * if needed. It reads and writes whole records as bytes, strings or decimal ints. The add, set and
 * get record methods never throw: adds return -1, reads fall back to an empty array or a caller
 * default, and writes only print the stack trace. Integer records are stored as text, so
 * getIntRecord and getStringRecord read the same data.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Storage {
    protected final String name;
    protected RecordStore store;

    public Storage(String name) {
        this.name = name;
        // If opening fails, the store stays null and later record calls end in their catch blocks.
        openStore();
    }

    public static Storage open(String name) {
        return new Storage(name);
    }

    /**
     * Static and works by name, so it can remove a store without opening it first.
     */
    public static void delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int addRecord(byte[] data) {
        try {
            // Returns the ID that RecordStore assigns to the new record, which setRecord and
            // getRecord then take.
            return this.store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void setRecord(int recordId, byte[] data) {
        try {
            this.store.setRecord(recordId, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getRecord(int recordId) {
        try {
            return this.store.getRecord(recordId);
        } catch (Exception e) {
            // A missing ID or a closed store yields an empty array, with nothing printed.
            return new byte[0];
        }
    }

    public int addStringRecord(String text) {
        try {
            // getBytes and new String both use the platform's default encoding, so text
            // round-trips only on the same platform.
            byte[] data = text.getBytes();
            return this.store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void setStringRecord(int recordId, String text) {
        try {
            byte[] data = text.getBytes();
            this.store.setRecord(recordId, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getStringRecord(int recordId, String defaultValue) {
        try {
            byte[] data = this.store.getRecord(recordId);
            // RecordStore.getRecord returns null for a record that holds no data, and that case
            // also gets the default.
            return data == null ? defaultValue : new String(data);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The value is stored as decimal text; for example, 42 becomes the two bytes of "42". No
     * record ID is returned.
     */
    public void addIntRecord(int value) {
        addStringRecord(String.valueOf(value));
    }

    public int getIntRecord(int recordId, int defaultValue) {
        try {
            // The default is passed in as text too, so a missing record parses back to the
            // default, and text that cannot be parsed falls back to it.
            return Integer.parseInt(getStringRecord(recordId, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getRecordCount() {
        try {
            return this.store.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            return 0;
        }
    }

    /**
     * The true flag creates the store if it does not exist yet.
     */
    public void openStore() {
        try {
            this.store = RecordStore.openRecordStore(this.name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if opening had failed and the store is still null.
     */
    public void close() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
