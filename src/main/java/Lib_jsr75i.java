
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * JSR-75 files. Paths start with the root, as "/c/rescraft/"; folders end in "/".
 * One file is open at a time, for reading and writing.
 */
public class Lib_jsr75i {
static FileConnection fc;
static InputStream is;
static OutputStream os;
static boolean failed;

static FileConnection fopen(String name) throws Exception {
return (FileConnection)Connector.open("file://"+name); }

public static int file_exists(String name) {
try { FileConnection f=fopen(name); boolean b=f.exists(); f.close(); return b?1:0; } catch(Exception e) { return 0; } }

public static int create_folder(String name) {
try { FileConnection f=fopen(name); f.mkdir(); f.close(); return 1; } catch(Exception e) { return 0; } }

public static int file_create(String name) {
try { FileConnection f=fopen(name); f.create(); f.close(); return 1; } catch(Exception e) { return 0; } }

public static int delete_file(String name) {
try { FileConnection f=fopen(name); if (f.exists()) f.delete(); f.close(); return 1; } catch(Exception e) { return 0; } }

// 1 when the file exists; the streams open on first use
public static int open_file(String name) {
close_file(name);
try { fc=fopen(name); if (fc.exists()) return 1; fc.close(); } catch(Exception e) {}
fc=null;
return 0; }

public static int close_file(String name) {
int r=fc!=null&&!failed?1:0;
try { if (os!=null) { os.flush(); os.close(); } } catch(Exception e) { r=0; }
try { if (is!=null) is.close(); } catch(Exception e) {}
try { if (fc!=null) fc.close(); } catch(Exception e) {}
os=null; is=null; fc=null; failed=false;
return r; }

// the next byte, 0..255, or -1 at the end
public static int read_byte() {
try { if (is==null) is=fc.openInputStream(); return is.read(); } catch(Exception e) { return -1; } }

public static void write_byte(int b) {
try { if (os==null) os=fc.openOutputStream(); os.write(b); } catch(Exception e) { failed=true; } }

public static void flush() {
try { if (os!=null) os.flush(); } catch(Exception e) {} }

// the whole file, one char a byte; "" when missing
public static String read_file(String name) {
StringBuffer b=new StringBuffer();
if (open_file(name)==1) { int c; while ((c=read_byte())!=-1) b.append((char)c); }
close_file(name);
return b.toString(); }

public static int write_file(String name,String s) {
delete_file(name);
file_create(name);
if (open_file(name)!=1) return 0;
for (int i=0;i<s.length();i++) write_byte(s.charAt(i));
return close_file(name); }

// roots joined by "|", each ending in "/"
public static String get_roots() {
return join(FileSystemRegistry.listRoots(),false); }

// the sub-folders of a folder, joined by "|", each ending in "/"
public static String get_dirs(String dir) {
try { FileConnection f=fopen(dir); try { Enumeration en=f.list(); f.close(); return join(en,true); } catch(Exception e) { f.close(); return ""; } } catch(Exception e) { return ""; } }

static String join(Enumeration en,boolean dirs) {
StringBuffer b=new StringBuffer();
while (en.hasMoreElements()) {
String n=(String)en.nextElement();
if (dirs && !n.endsWith("/")) continue;
if (b.length()>0) b.append('|');
b.append(n); }
return b.toString(); }
}
