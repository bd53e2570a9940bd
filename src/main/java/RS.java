
/*
 * Wraps RecordStore calls and swallows every exception. Failures return null from openStore, -1
 * from addRecord and nextRecordId, an empty string from readRecord and 0 from countRecords.
 */
import javax.microedition.rms.RecordStore;

public class RS {

public static RecordStore openStore(String n) {
try {
// The true flag creates the store if it does not exist yet.
return RecordStore.openRecordStore(n,true);
} catch(Exception e) { return null; } }

public static void closeStore(RecordStore r) {
try { r.closeRecordStore(); } catch(Exception e) {} }

public static void deleteStore(String n) {
try { RecordStore.deleteRecordStore(n); } catch(Exception e) {} }

public static void deleteRecord(RecordStore r,int i) {
try { r.deleteRecord(i); } catch(Exception e) {} }

public static int addRecord(RecordStore r,String s) {
// Text is stored with getBytes and read back with new String, both using the platform default
// encoding.
try { byte [] b=s.getBytes(); return r.addRecord(b,0,b.length); } catch(Exception e) { return -1; } }

public static void setRecord(RecordStore r,String s,int i) {
try { r.setRecord(i,s.getBytes(),0,s.getBytes().length); } catch(Exception e) {} }

public static int nextRecordId(RecordStore r) {
try { return r.getNextRecordID(); } catch (Exception e) { return -1;} }

public static String readRecord(RecordStore r,int i) {
try {
byte [] b=r.getRecord(i);
if (b==null) return "";
return new String(b);
} catch(Exception e) { return ""; } }

public static int countRecords(RecordStore r) {
try { return r.getNumRecords(); } catch(Exception e) { return 0; } }

}
