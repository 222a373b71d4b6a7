/*
 * Stand-in for the message socket of the app's server (<url>/ws): the server's /ws path sends the
 * app on to this minimal RFC 6455 endpoint on a port of its own, where each signed-in account keeps
 * its sockets open (the "token" header carries the account's token). A message handed to deliver
 * goes to the receiver's open sockets as a text frame and is sent again on each new connection
 * until the app acknowledges its id; heartbeats (type "-1") are read and dropped.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a minimal WebSocket endpoint for a StandInServer on a loopback port of its own. register
 * creates it, starts a daemon thread that accepts connections, and adds a /ws handler that answers
 * 307 with a Location pointing at that port. Each connection is served on its own daemon thread:
 * it reads the upgrade headers and answers 401 unless the token header names an account and a
 * Sec-WebSocket-Key is present; otherwise it completes the handshake, adds its output stream to
 * the account's open list and resends every message still in the account's unacknowledged map.
 * deliver records a message under its id in that map and writes it as a text frame to the
 * account's open streams. A text frame from the app whose JSON carries an id removes that message
 * from the map; close and ping frames are answered with close and pong.
 */
public final class MessageSocket {
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int TEXT = 1;
    private static final int CLOSE = 8;
    private static final int PING = 9;
    private static final int PONG = 10;

    private final StandInServer server;
    private final ServerSocket listener;
    private final Map<Integer, List<OutputStream>> open = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, JsonObject>> unacknowledged = new ConcurrentHashMap<>();
    private static final Map<StandInServer, MessageSocket> endpoints = new ConcurrentHashMap<>();

    private MessageSocket(StandInServer server) throws IOException {
        this.server = server;
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(this::accept, "stand-in message socket");
        accepting.setDaemon(true);
        accepting.start();
    }

    static void register(StandInServer server) throws IOException {
        MessageSocket endpoint = new MessageSocket(server);
        endpoints.put(server, endpoint);
        server.addRestHandler("/ws", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://" + InetAddress.getLoopbackAddress().getHostName()
                    + ":" + endpoint.listener.getLocalPort() + "/ws");
            StandInServer.reply(exchange, 307, "text/plain", new byte[0]);
        });
    }

    /** The message socket of this server. */
    public static MessageSocket of(StandInServer server) {
        return endpoints.get(server);
    }

    /** Pushes a message to the account with this user id; it gets an id when it has none. */
    public String deliver(int userId, JsonObject message) {
        if (!message.has("id")) {
            message.addProperty("id", UUID.randomUUID().toString());
        }
        String id = message.get("id").getAsString();
        unacknowledged.computeIfAbsent(userId, user -> new ConcurrentHashMap<>()).put(id, message);
        for (OutputStream out : open.getOrDefault(userId, List.of())) {
            send(out, TEXT, message.toString().getBytes(StandardCharsets.UTF_8));
        }
        return id;
    }

    /** Whether the account has not yet acknowledged the message with this id. */
    public boolean isPending(int userId, String id) {
        return unacknowledged.getOrDefault(userId, Map.of()).containsKey(id);
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread connection = new Thread(() -> serve(socket), "stand-in message socket connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        int userId = -1;
        OutputStream out = null;
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            UserAccount account = server.accountForToken(headers.get("token"));
            if (account == null || !headers.containsKey("sec-websocket-key")) {
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((headers.get("sec-websocket-key") + ACCEPT_GUID).getBytes(StandardCharsets.ISO_8859_1)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            userId = account.id;
            open.computeIfAbsent(userId, user -> new CopyOnWriteArrayList<>()).add(out);
            for (JsonObject message : unacknowledged.getOrDefault(userId, Map.of()).values()) {
                send(out, TEXT, message.toString().getBytes(StandardCharsets.UTF_8));
            }
            while (true) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = first & 0x0f;
                if (opcode == CLOSE) {
                    send(out, CLOSE, payload);
                    return;
                } else if (opcode == PING) {
                    send(out, PONG, payload);
                } else if (opcode == TEXT) {
                    acknowledge(userId, new String(payload, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // The connection ended.
        } finally {
            if (userId >= 0) {
                open.get(userId).remove(out);
            }
        }
    }

    /** An acknowledgement names the id of the message it answers. */
    private void acknowledge(int userId, String text) {
        try {
            JsonElement id = JsonParser.parseString(text).getAsJsonObject().get("id");
            if (id != null && !id.isJsonNull()) {
                unacknowledged.getOrDefault(userId, Map.of()).remove(id.getAsString());
            }
        } catch (RuntimeException e) {
            // Not a message of the app's form: nothing to acknowledge.
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("Connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Sends one unmasked frame, as a server does. */
    private static void send(OutputStream out, int opcode, byte[] payload) {
        try {
            synchronized (out) {
                out.write(0x80 | opcode);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                }
                out.write(payload);
                out.flush();
            }
        } catch (IOException e) {
            // The receiver went away; the message stays unacknowledged.
        }
    }
}
