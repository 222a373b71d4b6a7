/*
 * Stand-in for the note history service of the app's server: /third/note/versions?noteGuid=&page=
 * answers the versions of a note that the app uploaded to the note store (one for each time the
 * note was stored, newest first, twenty a page, each with the user who stored it), and
 * /third/user/profile?userId= the nickname of that user. The account is the one of the "auth" header.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class NoteVersionsApi {
    private static final int PAGE_SIZE = 20;

    private final StandInServer server;

    private NoteVersionsApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        NoteVersionsApi api = new NoteVersionsApi(server);
        server.addRestHandler("/third/note/versions", api::versions);
        server.addRestHandler("/third/user/profile", api::profile);
    }

    private void versions(HttpExchange exchange) throws IOException {
        UserAccount account = server.accountForToken(exchange.getRequestHeaders().getFirst("auth"));
        if (account == null) {
            StandInServer.reply(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = MemoApi.query(exchange.getRequestURI().getRawQuery());
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        JsonArray data = new JsonArray();
        synchronized (account) {
            List<long[]> stored = account.noteVersions.getOrDefault(query.get("noteGuid"), List.of());
            for (int i = stored.size() - 1 - page * PAGE_SIZE; i >= 0 && data.size() < PAGE_SIZE; i--) {
                JsonObject version = new JsonObject();
                version.addProperty("versionId", stored.get(i)[0]);
                version.addProperty("updated", stored.get(i)[1]);
                JsonObject uids = new JsonObject();
                uids.addProperty(String.valueOf(account.id), 1);
                version.add("uids", uids);
                data.add(version);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void profile(HttpExchange exchange) throws IOException {
        UserAccount account = server.accountForToken(exchange.getRequestHeaders().getFirst("auth"));
        String userId = MemoApi.query(exchange.getRequestURI().getRawQuery()).get("userId");
        if (account == null || !String.valueOf(account.id).equals(userId)) {
            StandInServer.reply(exchange, 404, "text/plain", "No such user".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", account.id);
        profile.addProperty("nickname", account.username);
        JsonObject reply = new JsonObject();
        reply.add("userProfile", profile);
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
