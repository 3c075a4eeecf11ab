/*
 * Wraps a WebSocket as a SocketClient that can send a fixed one-byte message.
 */
package app.setupeditor;

import java.net.http.WebSocket;

public class WebSocketPlayer extends SocketClient {
    public WebSocketPlayer(WebSocket sock) {
        super(sock);
    }

    /**
     * sends the one-byte message 76.
     */
    public void sendAck() {
        send((byte) 76);
    }
}
