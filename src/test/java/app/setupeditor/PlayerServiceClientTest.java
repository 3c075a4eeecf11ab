package app.setupeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.metaforge.olg.ws.PlayerServiceClient;
import com.metaforge.olg.ws.Setup;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * the client against the stand-in server: its setups stay in step, and a refused call says why.
 */
class PlayerServiceClientTest {

    private static PlayerServiceClient client(final String endpoint) {
        return new PlayerServiceClient(Logger.getAnonymousLogger(), endpoint);
    }

    @Test
    void saveAndDeleteKeepTheClientInStepWithTheServer() throws Exception {
        final String url = Gui.startServer("fay:pw");
        final PlayerServiceClient client = client(url + "/player.srv");
        assertEquals(200, client.downloadSetups("fay", "pw"));
        // downloadSetups takes the credentials as arguments, but the save and delete calls here
        // take none, so they are set first.
        client.setCredentials("fay", "pw");
        final Setup one = new Setup("one", (byte) 0), two = new Setup("two", (byte) 0);
        two.addPiece((byte) 11, (byte) 9, (byte) 3);
        two.addPiece((byte) 0, (byte) 1, (byte) 2);
        assertTrue(client.saveSetup("** EMPTY **", one));
        assertTrue(client.saveSetup("** EMPTY **", new Setup("three", (byte) 0)));
        // Saving two into slot "one" replaces it: the server removes "one" and stores "two",
        // leaving only "two" once "three" is deleted, as the size check below expects.
        assertTrue(client.saveSetup("one", two));
        assertTrue(client.deleteSetup("three"));

        final PlayerServiceClient fresh = client(url + "/player.srv");
        fresh.downloadSetups("fay", "pw");
        assertEquals(client.getSetups().keySet(), fresh.getSetups().keySet());
        assertEquals(1, client.getSetups().size());
        assertEquals(2, fresh.getSetup("two").getPieces().size());
        // Pieces come back in the order added; addPiece's second argument is read back as x and
        // its third as y.
        assertEquals(9, fresh.getSetup("two").getPieces().get(0).getX());
        assertEquals(2, fresh.getSetup("two").getPieces().get(1).getY());
    }

    @Test
    void aRefusedCallSaysWhy() throws Exception {
        final String url = Gui.startServer("gus:pw");
        final PlayerServiceClient client = client(url + "/player.srv");
        assertEquals(401, client.downloadSetups("gus", "wrong"));
        assertTrue(client.getLastError().contains("401"), client.getLastError());
        client.setCredentials("gus", "pw");
        assertFalse(client.deleteSetup("none"));
        assertTrue(client.getLastError().contains("404"), client.getLastError());

        // A port taken and released at once has no listener, so the connection is refused; unlike
        // the HTTP errors above, this surfaces as an IOException.
        final int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        final PlayerServiceClient unreachable = client("http://localhost:" + closed + "/player.srv");
        assertThrows(IOException.class, () -> unreachable.downloadSetups("gus", "pw"));
        assertNotNull(unreachable.getLastError());
    }
}
