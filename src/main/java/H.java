import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP request. No method throws: a failure gives 0 or "".
 */
public class H {
HttpConnection hc;
InputStream is;
OutputStream os;

// opens the connection, 0 on failure
public int L(String url) {
try { hc=(HttpConnection)Connector.open(url); return 1; } catch(Exception e) { return 0; } }

public void L(String k,String v) {
try { hc.setRequestProperty(k,v); } catch(Exception e) {} }

public void c(String m) {
try { hc.setRequestMethod(m); } catch(Exception e) {} }

public void o(String body) {
try { os=hc.openOutputStream(); os.write(body.getBytes()); os.flush(); } catch(Exception e) {} }

// response code, 0 on failure
public int o() {
try { return hc.getResponseCode(); } catch(Exception e) { return 0; } }

// the whole body as sent, in UTF-8
public String j() {
try {
is=hc.openInputStream();
java.io.ByteArrayOutputStream b=new java.io.ByteArrayOutputStream();
int c;
while ((c=is.read())!=-1) b.write(c);
return new String(b.toByteArray(),"UTF-8");
} catch(Exception e) { return ""; } }

public void c() {
try { if (is!=null) is.close(); } catch(Exception e) {}
try { if (os!=null) os.close(); } catch(Exception e) {}
try { hc.close(); } catch(Exception e) {} }
}
