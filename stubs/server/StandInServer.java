/*
 * Stand-in for the app's own server, which cannot be had here: a plain JDK HTTP server on this
 * machine, holding everything in memory. It answers the thrift user store (<url>/edam/user: a
 * plain sign-in against the accounts registered here), note store (<url>/shard/<shard>/notestore:
 * sync from what the app uploaded), message store (<url>/shard/<shard>/messagestore: work chat) and
 * utility service (<url>/shard/<shard>/utility), and hands
 * the /third/... REST paths to the handlers that the parts of the app add. The app reaches it
 * through its service url setting.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

public final class StandInServer {
    static final String SHARD = "s1";

    private final HttpServer http;
    private final Map<String, UserAccount> accountsByName = new ConcurrentHashMap<>();
    private final Map<String, UserAccount> accountsByToken = new ConcurrentHashMap<>();
    /** Each business, held as an account of its own, by the user names of its members. */
    private final Map<String, UserAccount> businessesByMember = new ConcurrentHashMap<>();
    /** The one-time passwords sent by text message, by the session id that the sender got back. */
    final Map<String, String> oneTimeCodes = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> restHandlers = new ConcurrentSkipListMap<>();
    private final UserStore userStore = new UserStore(this);
    private final NoteStore noteStore = new NoteStore(this);
    private final Utility utility = new Utility(this);
    private final MessageStore messageStore = new MessageStore(this);
    private int nextUserId = 1;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on this machine; port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        MemoApi.register(server);
        PaymentApi.register(server);
        AccountApi.register(server);
        WalletApi.register(server);
        LibraryApi.register(server);
        MessageSocket.register(server);
        MaterialCatalogApi.register(server);
        SharingApi.register(server);
        NoteVersionsApi.register(server);
        OcrApi.register(server);
        MarketingApi.register(server);
        TeamAppApi.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The service url that the app's setting points at. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + http.getAddress().getPort();
    }

    /** Registers an account that can sign in with this password; returns its user id. */
    public synchronized int addUser(String username, String password) {
        UserAccount account = new UserAccount(nextUserId++, username, password);
        accountsByName.put(username, account);
        return account.id;
    }

    /** Makes the user of this name a member of a new business of this name; returns the business, whose notebooks its members reach. */
    public synchronized UserAccount addBusiness(String username, String businessName) {
        UserAccount business = new UserAccount(nextUserId++, businessName, null);
        businessesByMember.put(username, business);
        return business;
    }

    /** The business the account's user belongs to, or null. */
    UserAccount businessOf(UserAccount account) {
        return businessesByMember.get(account.username);
    }

    /** Serves every request whose path starts with this /third/... prefix, or is this .action page (the longest prefix wins). */
    public void addRestHandler(String pathPrefix, HttpHandler handler) {
        restHandlers.put(pathPrefix, handler);
    }

    /** The account is deleted: it can't sign in, and its sessions end. */
    synchronized void removeUser(UserAccount account) {
        accountsByName.values().remove(account);
        accountsByToken.values().removeIf(a -> a == account);
    }

    /** The handler that serves this exact prefix, or null. */
    HttpHandler restHandler(String pathPrefix) {
        return restHandlers.get(pathPrefix);
    }

    /** The account signed in with this token, or null. */
    public UserAccount accountForToken(String token) {
        return token == null ? null : accountsByToken.get(token);
    }

    UserAccount accountForName(String username) {
        return username == null ? null : accountsByName.get(username);
    }

    String newToken(UserAccount account) {
        String token = "S=" + SHARD + ":U=" + Integer.toHexString(account.id) + ":" + UUID.randomUUID();
        accountsByToken.put(token, account);
        return token;
    }

    NoteStore noteStore() {
        return noteStore;
    }

    MessageStore messageStore() {
        return messageStore;
    }

    /** The ids of the chat invitations sent to contacts that have no account, oldest first. */
    public java.util.List<String> inviteIds() {
        return messageStore.inviteIds();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/third/") || path.startsWith("/files/") || path.endsWith(".action") || path.startsWith("/material-lib-service/") || path.equals("/ws")) {
                HttpHandler handler = null;
                for (Map.Entry<String, HttpHandler> entry : restHandlers.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        handler = entry.getValue();
                    }
                }
                if (handler != null) {
                    handler.handle(exchange);
                    return;
                }
            } else if (path.endsWith("/edam/user")) {
                reply(exchange, 200, "application/x-thrift", userStore.process(readBody(exchange)));
                return;
            } else if (path.endsWith("/notestore")) {
                reply(exchange, 200, "application/x-thrift", noteStore.process(readBody(exchange)));
                return;
            } else if (path.endsWith("/messagestore")) {
                reply(exchange, 200, "application/x-thrift", messageStore.process(readBody(exchange)));
                return;
            } else if (path.endsWith("/utility")) {
                reply(exchange, 200, "application/x-thrift", utility.process(readBody(exchange)));
                return;
            }
            reply(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The whole request body. */
    public static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    /** Reads a request's JSON object; an empty body reads as an empty object. */
    public static com.google.gson.JsonObject readJson(HttpExchange exchange) throws IOException {
        byte[] raw = readBody(exchange);
        return raw.length == 0 ? new com.google.gson.JsonObject()
                : com.google.gson.JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Sends a whole reply and closes the exchange. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server until the process ends: [--port N] [--user name:password]... */
    public static void main(String[] args) throws IOException {
        int port = 0;
        StandInServer server = null;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[++i]);
            }
        }
        server = start(port);
        for (int i = 0; i < args.length; i++) {
            if ("--user".equals(args[i])) {
                String[] user = args[++i].split(":", 2);
                server.addUser(user[0], user[1]);
            }
        }
        System.out.println("Stand-in server listening on " + server.url());
    }
}
