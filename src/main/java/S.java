import java.io.InputStream;

/**
 * String and stream helpers.
 */
public class S {

// char code at i, 0 outside the string
public static int gc(String s,int i) {
if (i<0 || i>=s.length()) return 0;
return s.charAt(i); }

// decimal value, 0 when the text is no number
public static int parseInt(String s) {
try { return Integer.parseInt(s.trim()); } catch(Exception e) { return 0; } }

// resource stream, null when missing
public static InputStream r(String n) {
return S.class.getResourceAsStream(n); }

public static void r(InputStream is) {
try { if (is!=null) is.close(); } catch(Exception e) {} }

// next line without its end of line, "" at the end of the stream
public static String nl(InputStream is) {
StringBuffer b=new StringBuffer();
try {
int c=is.read();
while (c!=-1 && c!='\n') { if (c!='\r') b.append((char)c); c=is.read(); }
} catch(Exception e) {}
return b.toString(); }
}
