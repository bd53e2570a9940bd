import javax.microedition.rms.RecordStore;

/**
 * Manages persistent storage via RMS
 */

public class RecordStoreUtil
{
   /**
    * Open or create record store
    * @param name Store name
    * @return RecordStore instance, or null on error
    */
   public static RecordStore openStore(String name)
   {
      try
      {
         return RecordStore.openRecordStore(name, true);
      }
      catch (Exception ex)
      {
         // Callers must check for null; closeStore with null hits a NullPointerException that is
         // silently caught.
         return null;
      }
   }

   /**
    * Close record store
    * @param rs RecordStore instance
    */
   public static void closeStore(RecordStore rs)
   {
      try
      {
         rs.closeRecordStore();
      }
      catch (Exception ex)
      {
         return;
      }
   }

   /**
    * Delete record store
    * @param name Store name
    */
   public static void deleteStore(String name)
   {
      try
      {
         RecordStore.deleteRecordStore(name);
      }
      catch (Exception ex)
      {
         return;
      }
   }

   /**
    * Add string to record store
    * @param rs RecordStore instance
    * @param str String to add
    * @return Record ID, or -1 on error
    */
   public static int addString(RecordStore rs, String str)
   {
      try
      {
         // Uses the platform default encoding, the same one readString decodes with, so text only
         // round-trips on the same platform.
         byte[] bytes = str.getBytes();
         // Returns the new record ID for use with readString.
         return rs.addRecord(bytes, 0, bytes.length);
      }
      catch (Exception ex)
      {
         return -1;
      }
   }

   /**
    * Read string from record store
    * @param rs RecordStore instance
    * @param recordId Record ID
    * @return String value or empty string on error
    */
   public static String readString(RecordStore rs, int recordId)
   {
      try
      {
         byte[] data = rs.getRecord(recordId);
         // A record added from "" has no data, so getRecord returns null, which is mapped to "".
         if (data == null)
         {
            return "";
         }
         return new String(data);
      }
      catch (Exception ex)
      {
         return "";
      }
   }
}
