package com.metaforge.olg.ws;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * client of the game's player service: downloads, saves and deletes the player's setups.
 * <P>
 * Setups travel as text, one a line: the name, the byte, then one index:x:y field per piece,
 * separated by commas.
 */
public class PlayerServiceClient {

    /** endpoint on the game's host */
    private static final String DEFAULT_ENDPOINT = "http://www.games.example/player.srv";

    private final Logger logger;
    private final String endpoint;
    /**
     * Replaced as a whole by a successful download, so a map got earlier from getSetups is no
     * longer updated.
     */
    private HashMap<String, Setup> setups = new HashMap<String, Setup>();
    /**
     * Used by save and delete. downloadSetups takes its own credentials and does not store them.
     */
    private String user, password;
    private String lastError;

    public PlayerServiceClient(final Logger logger) {
        this(logger, DEFAULT_ENDPOINT);
    }

    public PlayerServiceClient(final Logger logger, final String endpoint) {
        this.logger = logger;
        this.endpoint = endpoint;
    }

    /** set the credentials used by save and delete */
    public void setCredentials(final String user, final String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * download the player's setups; on 200 they replace those held.
     *
     * @return the HTTP response code
     */
    public int downloadSetups(final String user, final String password) throws IOException {
        final HttpURLConnection c = send("", "GET", user, password, null);
        final int code = c.getResponseCode();
        // Any other code leaves the setups held unchanged.
        if (code == 200) {
            final HashMap<String, Setup> read = new HashMap<String, Setup>();
            final String body;
            try (InputStream in = c.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Lines are trimmed, so "\r\n" endings and blank lines do no harm. A repeated name
            // keeps the later line.
            for (final String line : body.split("\n")) {
                if (!line.trim().isEmpty()) {
                    // A malformed line throws and ends the whole download before the held setups
                    // are replaced.
                    final Setup s = parse(line.trim());
                    read.put(s.getName(), s);
                }
            }
            setups = read;
        }
        return code;
    }

    /** @return the setups held, by name */
    public HashMap<String, Setup> getSetups() {
        return setups;
    }

    /** @return the setup of that name, or null */
    public Setup getSetup(final String name) {
        return setups.get(name);
    }

    /**
     * store the setup under its own name in place of the one named slotName.
     *
     * @return true when the server took it
     */
    public boolean saveSetup(final String slotName, final Setup setup) throws IOException {
        // The slot name is URL-encoded. The setups held change only on 200.
        final boolean saved = send("?slot=" + URLEncoder.encode(slotName, StandardCharsets.UTF_8), "PUT", user,
                password, format(setup)).getResponseCode() == 200;
        if (saved) {
            // Remove comes before put, so saving under the slot's own name keeps the setup.
            setups.remove(slotName);
            setups.put(setup.getName(), setup);
        }
        return saved;
    }

    /** @return true when the server deleted the setup */
    public boolean deleteSetup(final String name) throws IOException {
        final boolean deleted = send("?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8), "DELETE", user,
                password, null).getResponseCode() == 200;
        if (deleted) {
            setups.remove(name);
        }
        return deleted;
    }

    /** write the setup to the file name.setup in the user's home folder */
    public boolean saveLocalSetup(final String name, final Setup setup) throws IOException {
        try {
            // Creates the file or overwrites an existing one. It returns true or throws; it never
            // returns false.
            Files.write(new File(System.getProperty("user.home"), name + ".setup").toPath(),
                    (format(setup) + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (final IOException e) {
            lastError = e.getMessage();
            throw e;
        }
    }

    /** @return why the last call failed */
    public String getLastError() {
        return lastError;
    }

    /**
     * send one request with the given credentials and body, if any.
     *
     * @return the connection, its response read; a code other than 200 leaves its status line as the last error
     */
    private HttpURLConnection send(final String query, final String method, final String user, final String password,
            final String body) throws IOException {
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(endpoint + query).openConnection();
            c.setRequestMethod(method);
            // Basic authentication of user:password in Base64. A null user or password is sent as
            // the text "null".
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if not yet sent. Header field 0 is the status
            // line, e.g. "HTTP/1.1 404 Not Found".
            if (c.getResponseCode() != 200) {
                lastError = c.getHeaderField(0);
                logger.log(Level.WARNING, "{0} {1}: {2}", new Object[] { method, c.getURL(), lastError });
            }
            return c;
        } catch (final IOException e) {
            lastError = e.getMessage();
            throw e;
        }
    }

    private static String format(final Setup setup) {
        // Example: name "a", byte 0 and piece 11 at (2, 1) give "a,0,11:2:1". parse splits on ','
        // and lines, so a name holding a comma or newline does not read back.
        final StringBuilder line = new StringBuilder(setup.getName()).append(',').append(setup.getByte());
        for (final SetupPiece p : setup.getPieces()) {
            line.append(',').append(p.getPieceIndex()).append(':').append(p.getX()).append(':').append(p.getY());
        }
        return line.toString();
    }

    private static Setup parse(final String line) {
        final String[] fields = line.split(",");
        // Byte.parseByte accepts only -128 to 127 and throws NumberFormatException otherwise.
        final Setup setup = new Setup(fields[0], Byte.parseByte(fields[1]));
        for (int i = 2; i < fields.length; i++) {
            final String[] p = fields[i].split(":");
            setup.addPiece(Byte.parseByte(p[0]), Byte.parseByte(p[1]), Byte.parseByte(p[2]));
        }
        return setup;
    }
}
