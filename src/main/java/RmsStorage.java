import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Handles persistent storage in RMS
 */

class RmsStorage
{
    /**
     * Shared state for byte I/O: only one store is open at a time, from openForRead until
     * closeStore.
     */
    private static byte[] recordData = null;
    private static ByteArrayOutputStream outputBuffer = null;
    private static RecordStore recordStore;
    private static String slotPrefix = "Slot/|";
    private static int readPos = 0;

    /**
     * Strip path from filename
     * @param name Full filename with path
     * @return Filename without path
     */
    private static String stripPath(String name)
    {
        int i;
        String result;

        /* Find last '/' character */
        if ((i = name.lastIndexOf('/')) != -1)
        {
            // Keeps only the text after the last '/', so "data/save.dat" becomes the store name
            // "save.dat".
            result = name.substring(i + 1, name.length());
        }
        else
        {
            /* No path found */
            result = name;
        }

        return result;
    }

    private static void closeQuietly(RecordStore rs)
    {
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Get record store prefix
     * @return Prefix string (default: "Slot/|")
     */
    public static String getSlotPrefix()
    {
        return slotPrefix;
    }

    /**
     * Read string from record store
     * @param name Record name
     * @return String value or empty if not found
     */
    public static String readString(String name)
    {
        RecordStore rs = null;
        try
        {
            /* Open or create record store */
            rs = RecordStore.openRecordStore(stripPath(name), true);

            // Only record ID 1 is used; it must hold a string written with writeUTF.
            if (rs.getNumRecords() == 0)
            {
                /* No records */
                rs.closeRecordStore();
                return "";
            }
            else
            {
                /* Read string from first record */
                byte[] record = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bais);
                // readUTF expects the two-byte length prefix that writeString produces; any other
                // layout throws and gives "".
                String result = dis.readUTF();
                rs.closeRecordStore();
                return result;
            }
        }
        catch (Exception ex)
        {
            // A missing store, an empty store and a bad record all return "", so callers cannot
            // tell them apart.
            closeQuietly(rs);
            return "";
        }
    }

    /**
     * Write string to record store
     * @param name Record name
     * @param value String value to write
     */
    private static void writeString(String name, String value)
    {
        try
        {
            /* Open or create record store */
            RecordStore rs = RecordStore.openRecordStore(stripPath(name), true);

            /* Write string to first record */
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(value);
            byte[] data = baos.toByteArray();

            // Each store keeps one record: the first write adds it, and later writes overwrite ID
            // 1.
            if (rs.getNumRecords() <= 0)
            {
                rs.addRecord(data, 0, data.length);
            }
            else
            {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
        }
        catch (Exception ex)
        {
            // Write failures are dropped without any signal to the caller.
            return;
        }
    }

    /**
     * Delete record store
     * @param name Record name
     */
    public static void deleteStore(String name)
    {
        try
        {
            /* Delete record store */
            RecordStore.deleteRecordStore(stripPath(name));
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Check if record has data
     * @param name Record name
     * @return 1 if data exists, 0 otherwise
     */
    public static int hasRecord(String name)
    {
        // Opening with create set to true means this check also creates an absent store.
        RecordStore rs = null;
        try
        {
            /* Open or create record store */
            rs = RecordStore.openRecordStore(stripPath(name), true);

            /* Check if first record exists and has data */
            byte[] record = rs.getRecord(1);
            rs.closeRecordStore();

            // getRecord returns null for a zero-length record; an empty store throws instead and
            // is caught below.
            if (record == null)
            {
                /* No record/data */
                return 0;
            }
            else
            {
                /* Record/data exists */
                return 1;
            }
        }
        catch (Exception ex)
        {
            /* Store could not be opened or record is missing */
            closeQuietly(rs);
            return 0;
        }
    }

    /**
     * Clear record store (set to empty string)
     * @param name Record name
     */
    public static void clearStore(String name)
    {
        // Writes a zero-length UTF string, so the record still holds its two length bytes and
        // hasRecord still returns 1.
        name = stripPath(name);
        writeString(name, "");
    }

    /**
     * Open record store for byte reading and writing
     * @param name Record store name
     * @return 1 on success, 0 on error
     */
    public static int openForRead(String name)
    {
        try
        {
            // Fails with 0 when the store has no record 1. The new buffer drops any bytes not yet
            // written back.
            recordStore = RecordStore.openRecordStore(stripPath(name), true);

            /* Load data from first record */
            recordData = recordStore.getRecord(1);
            readPos = 0;

            outputBuffer = new ByteArrayOutputStream();
            return 1;
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * Read byte from record store
     * @return Byte value as integer (0-255)
     */
    public static int readByte()
    {
        // Requires a successful openForRead. At the end the last byte is returned again rather
        // than throwing. Masking maps a stored -1 to 255.
        int value = recordData[readPos];
        
        /* Advance to next byte, staying on the last one at the end */
        if (readPos < (recordData.length - 1))
        {
            /* Advance to next byte */
            readPos++;
        }
        
        value &= 0xff;
        return value;
    }

    /**
     * Write byte to record store
     * @param b Byte value to write
     */
    public static void writeByte(int b)
    {
        // Bytes written before openForRead are ignored.
        if (outputBuffer == null)
        {
            /* No buffer allocated */
            return;
        }

        outputBuffer.write(b);
    }

    /**
     * Flush write buffer to record store
     */
    public static void flush()
    {
        try
        {
            if (outputBuffer != null)
            {
                outputBuffer.flush();
            }

            // Writes the whole buffer over record 1. The buffer is not cleared, so each flush
            // rewrites every byte written since openForRead.
            byte[] data = outputBuffer.toByteArray();

            /* Always write to first record */
            if (recordStore.getNumRecords() <= 0)
            {
                recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                recordStore.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception ex)
        {
            /* Catch exception and do nothing */
            return;
        }
    }

    /**
     * Close record store and flush data
     * @return 1 always
     */
    public static int closeStore()
    {
        try
        {
            /* Reset read data */
            if (recordData != null)
            {
                recordData = null;
            }

            /* Check if any data to write back */
            if (outputBuffer != null && outputBuffer.size() > 0)
            {
                outputBuffer.flush();
                byte[] data = outputBuffer.toByteArray();

                if (recordStore.getNumRecords() <= 0)
                {
                    recordStore.addRecord(data, 0, data.length);
                }
                else
                {
                    recordStore.setRecord(1, data, 0, data.length);
                }

                outputBuffer.close();
                outputBuffer = null;
            }

            // Returns 1 even when closing or writing back throws.
            recordStore.closeRecordStore();
            recordStore = null;
            return 1;
        }
        catch (Exception ex)
        {
            return 1;
        }
    }

    /**
     * Get storage type
     * @return "RMS"
     */
    public static String getType()
    {
        return "RMS";
    }

    /**
     * Reset record store (set to empty string)
     * @param name Record name
     * @return 1 always
     */
    public static int resetStore(String name)
    {
        // Same effect as clearStore, plus a constant result of 1.
        name = stripPath(name);
        writeString(name, "");
        return 1;
    }
}
