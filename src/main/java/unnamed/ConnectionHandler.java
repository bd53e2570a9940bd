/*
 * Opens a socket through SocketClient and receives its data and error callbacks, keeping a
 * connected flag that onComplete sets and onFailure clears; received data is only logged by
 * length.
 */
package unnamed;

public class ConnectionHandler implements ErrorListener, DataListener {
   private SocketClient connection = null;
   private boolean connected = false;

   /**
    * Each call builds a new client; listeners are attached before connecting so early callbacks
    * reach this object.
    */
   public void connect(String host, int port) {
      this.connection = new SocketClient();
      this.connection.setListener((DataListener)this);
      this.connection.setErrorListener((ErrorListener)this);
      this.connection.connect(host, port);
   }

   public void disconnect() {
      this.connection.disconnect();
   }

   public void onData(byte[] bytes) {
      System.out.println((new StringBuffer()).append("got bytes: ").append(bytes.length).toString());
   }

   public void onComplete() {
      System.out.println("connected");
      this.connected = true;
   }

   public void onFailure(Exception error) {
      System.out.println("disconnected");
      this.connected = false;
   }

   public boolean isConnected() {
      return this.connected;
   }
}
