/*
 * Checks WebSocketPlayer.sendAck on the wire. A Java-WebSocket server on a free localhost port
 * records every binary message it gets, and the JDK's HttpClient opens a WebSocket to it. The test
 * expects the first message received to be the single byte 76. Text messages and the other server
 * callbacks are ignored.
 */
package app.setupeditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.Test;

class WebSocketPlayerTest {

    @Test
    void sendAckSendsTheOneByteMessage76() throws Exception {
        final BlockingQueue<byte[]> received = new ArrayBlockingQueue<byte[]>(4);
        // start() runs the server on its own thread; the latch holds the client back until onStart
        // reports it is listening.
        final CountDownLatch started = new CountDownLatch(1);
        final WebSocketServer server = new WebSocketServer(new InetSocketAddress("localhost", 0)) {
            @Override
            public void onMessage(final org.java_websocket.WebSocket conn, final ByteBuffer message) {
                // Copies the remaining bytes into an array the test can compare after the callback
                // returns.
                final byte[] bytes = new byte[message.remaining()];
                message.get(bytes);
                received.add(bytes);
            }

            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(final org.java_websocket.WebSocket conn, final ClientHandshake handshake) {
            }

            @Override
            public void onClose(final org.java_websocket.WebSocket conn, final int code, final String reason,
                    final boolean remote) {
            }

            @Override
            public void onMessage(final org.java_websocket.WebSocket conn, final String message) {
            }

            @Override
            public void onError(final org.java_websocket.WebSocket conn, final Exception ex) {
            }
        };
        server.start();
        try {
            assertTrue(started.await(10, TimeUnit.SECONDS));
            // The listener keeps every default callback; join waits until the opening handshake is
            // done.
            final WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create("ws://localhost:" + server.getPort()), new WebSocket.Listener() {
                    }).join();
            new WebSocketPlayer(socket).sendAck();
            // poll gives null after 10 seconds with nothing received, so a missing message fails
            // the assertion rather than hanging.
            assertArrayEquals(new byte[] { 76 }, received.poll(10, TimeUnit.SECONDS));
        } finally {
            // In finally so the server thread stops even when an assertion fails; stop waits up to
            // 1000 ms.
            server.stop(1000);
        }
    }
}
