/*
 * Receives connection, incoming-data and error events from a SocketThread.
 */
package app.socket;

public interface SocketListener {
    void onConnected(SocketThread thread);
    void onData(byte[] data);
    void onError(Exception e, int code);
}
