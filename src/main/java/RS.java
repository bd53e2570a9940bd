
import kavax.microedition.rms.RecordStork;

public class RS {

/**
 * The store is created if missing. Null is returned on any failure, so callers must check.
 */
public static RecordStork openStore(String n) {
try {
return RecordStork.openRecordStore(n,true);
} catch(Exception e) { return null; } }

public static void closeStore(RecordStork r) {
try { r.closeRecordStore(); } catch(Exception e) {} }

public static void deleteStore(String n) {
try { RecordStork.deleteRecordStore(n); } catch(Exception e) {} }

public static void deleteRecord(RecordStork r,int i) {
try { r.deleteRecord(i); } catch(Exception e) {} }

public static int addRecord(RecordStork r,String s) {
// Returns the new record id, or -1 on failure.
try { byte [] b=s.getBytes(); return r.addRecord(b,0,b.length); } catch(Exception e) { return -1; } }

public static void setRecord(RecordStork r,String s,int i) {
try { r.setRecord(i,s.getBytes(),0,s.getBytes().length); } catch(Exception e) {} }

public static int nextRecordId(RecordStork r) {
try { return r.getNextRecordID(); } catch (Exception e) { return -1;} }

/**
 * Missing, empty or unreadable records all read as an empty string.
 */
public static String readRecord(RecordStork r,int i) {
try {
byte [] b=r.getRecord(i);
if (b==null) return "";
return new String(b);
} catch(Exception e) { return ""; } }

public static int countRecords(RecordStork r) {
// Any failure reads as zero records.
try { return r.getNumRecords(); } catch(Exception e) { return 0; } }

}
