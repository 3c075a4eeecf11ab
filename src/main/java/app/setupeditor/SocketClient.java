package app.setupeditor;

import java.net.http.WebSocket;
import java.nio.ByteBuffer;

/**
 * sends one-byte binary messages over a WebSocket.
 */
public class SocketClient {
    private final WebSocket sock;

    public SocketClient(WebSocket sock) {
        this.sock = sock;
    }

    /**
     * sends the byte as a one-byte binary message and waits until it is sent.
     */
    public void send(byte b) {
        // join waits for the send to finish, and a WebSocket allows only one outstanding send. A
        // failed send surfaces as CompletionException.
        sock.sendBinary(ByteBuffer.wrap(new byte[] { b }), true).join();
    }
}
