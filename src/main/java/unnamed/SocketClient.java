/*
 * Reads length-prefixed messages from a TCP socket on a background thread and passes each payload
 * to a DataListener. connect stores the endpoint and starts the thread; run opens the socket,
 * appends reads to a buffer and cuts out each complete frame; disconnect stops the loop and closes
 * the socket. Listener calls happen on the reader thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketClient implements Runnable {
    private static final int READ_BUFFER_SIZE = 1024;
    private static final int MAX_MESSAGE_SIZE = 10240;

    private SocketConnection connection = null;
    private Thread thread = null;
    /**
     * Shared between threads: disconnect clears it to end the loop and to mark a later read
     * failure as expected.
     */
    private boolean running = false;
    private String host;
    private int port;

    private DataListener listener = null;
    private ErrorListener errorListener = null;

    public SocketClient() {
    }

    /**
     * onComplete fires once the thread starts, before the socket opens, so connection errors come
     * later through onFailure; with a thread already running, only host and port change.
     */
    public void connect(String host, int port) {
        try {
            this.host = host;
            this.port = port;
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
            if (errorListener != null) {
                errorListener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onFailure(e);
            }
        }
    }

    public void disconnect() {
        running = false;
        // Nulling thread lets a later connect start a fresh reader; closing the socket makes a
        // blocked read fail.
        thread = null;

        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(DataListener value) {
        listener = value;
    }

    public void setErrorListener(ErrorListener value) {
        errorListener = value;
    }

    public void run() {
        running = true;

        try {
            connection = (SocketConnection) Connector.open("socket://" + host + ":" + port);
            InputStream ir = connection.openDataInputStream();
            byte[] readBufferRef = new byte[READ_BUFFER_SIZE];
            int readed = 0;
            byte[] buffer = new byte[0];
            int length;
            int responseLength;

            while (running) {
                readed = ir.read(readBufferRef);

                // End of stream (-1) or an empty read counts as a failure.
                if (readed <= 0) throw new Exception("read error");

                buffer = ByteUtil.concat(buffer, readBufferRef, readed);
                // need at least 4 bytes to read response length
                length = buffer.length;
                System.out.println("read " + readed + " bytes");
                if (length < 4) continue;
                // stack overflow
                if (length >= MAX_MESSAGE_SIZE) {
                    throw new Exception("stack overflow");
                }
                // Frame example: 10 buffered bytes whose length prefix is 3 yield bytes 4 to 6; 7
                // bytes are consumed, and the other 3 wait for the next read.
                while (true) {
                    bool:
                    {
                        // read response length
                        responseLength = ByteUtil.readInt(buffer, 0);
                        // each message is a 4-byte length followed by that many bytes
                        // incomplete message
                        if (length < 4 + responseLength || responseLength <= 0)
                            break bool;
                        // read full message
                        byte[] message = ByteUtil.copyRange(buffer, 4, responseLength);
                        // hand off message to receiver
                        if (this.listener != null) {
                            listener.onData(message);
                        }
                        // update buffer and length
                        responseLength += 4;
                        length = buffer.length - responseLength;
                        if (length <= 0) {
                            buffer = new byte[0];
                        } else {
                            buffer = ByteUtil.copyRange(buffer, responseLength, length);
                        }
                        // if there's stuff left, keep going!
                        if (length >= 5) continue;
                    }
                    // Fewer than 5 bytes left, or an incomplete frame, ends parsing until the next
                    // read; a prefix of zero or less is never consumed, so the buffer grows until
                    // the size check throws.
                    Thread.sleep(5);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A deliberate disconnect has already closed the socket and is not reported.
            if (!running) return;
            // An unexpected failure tears down the connection before reporting it.
            disconnect();
            if (this.errorListener != null) {
                this.errorListener.onFailure(e);
            }
            return;
        }
    }
}
