/*
 * Stand-in for the game's server: serves /player.srv on localhost, keeping each account's setups in
 * memory, in the client's text form (one setup a line: name,byte,index:x:y,...).
 *
 * java stubs/PlayerServer.java PORT user:password ...
 *
 *   GET                returns the caller's setups
 *   PUT    ?slot=NAME  drops the setup NAME, if any, and keeps the body's setup under its own name
 *   DELETE ?name=NAME  removes the setup NAME (404 when there is none)
 * Every request needs HTTP Basic credentials of one of the accounts given (401 otherwise).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerServer {

    /** password of each account */
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** setups of each account: name to line */
    private final Map<String, Map<String, String>> setups = new HashMap<String, Map<String, String>>();

    public static void main(final String[] args) throws IOException {
        final PlayerServer server = new PlayerServer();
        for (int i = 1; i < args.length; i++) {
            final int colon = args[i].indexOf(':');
            server.passwords.put(args[i].substring(0, colon), args[i].substring(colon + 1));
            server.setups.put(args[i].substring(0, colon), new LinkedHashMap<String, String>());
        }
        final HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        http.createContext("/player.srv", server::handle);
        http.start();
        System.out.println("player service on http://localhost:" + http.getAddress().getPort() + "/player.srv");
    }

    private synchronized void handle(final HttpExchange exchange) throws IOException {
        final String user = account(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"player\"");
            reply(exchange, 401, "");
            return;
        }
        final Map<String, String> mine = setups.get(user);
        final String method = exchange.getRequestMethod();
        if (method.equals("GET")) {
            reply(exchange, 200, String.join("\n", mine.values()));
        } else if (method.equals("PUT")) {
            final String line = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            mine.remove(query(exchange, "slot"));
            mine.put(line.split(",", 2)[0], line);
            reply(exchange, 200, "");
        } else if (method.equals("DELETE")) {
            reply(exchange, mine.remove(query(exchange, "name")) != null ? 200 : 404, "");
        } else {
            reply(exchange, 405, "");
        }
    }

    /** @return the account named by valid Basic credentials, or null */
    private String account(final String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        final String pair;
        try {
            pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        } catch (final IllegalArgumentException e) {
            return null;
        }
        final int colon = pair.indexOf(':');
        final String user = colon < 0 ? pair : pair.substring(0, colon);
        return colon >= 0 && pair.substring(colon + 1).equals(passwords.get(user)) ? user : null;
    }

    private static String query(final HttpExchange exchange, final String name) {
        final String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (final String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void reply(final HttpExchange exchange, final int code, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
