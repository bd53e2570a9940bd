/*
 * Receives each complete message payload that the socket reader extracts.
 */
package unnamed;

public interface DataListener {
    void onData(byte[] value);
}
