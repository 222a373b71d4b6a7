/*
 * Stand-in for the note sharing service of the app's server: the /third/share/note/v1/<operation>
 * REST paths (a JSON body of named arguments and the account's authToken), answered in memory from
 * what the app sent: who each note is shared with and at which privilege, the people each account
 * shared with, and each note's public link (also the pre-share's, for a long image) and what the link allows.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SharingApi {
    private static final String PREFIX = "/third/share/note/v1/";

    private final StandInServer server;
    /** Members of each shared note, by note guid: recipient key (user id, email or phone) to member. */
    private final Map<String, Map<String, JsonObject>> members = new ConcurrentHashMap<>();
    /** People each account shared with, newest last, by user id. */
    private final Map<Integer, Map<String, JsonObject>> contacted = new ConcurrentHashMap<>();
    /** What each note's public link allows, by note guid: {privilege, permission}. */
    private final Map<String, int[]> linkPrivileges = new ConcurrentHashMap<>();

    private SharingApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        SharingApi api = new SharingApi(server);
        server.addRestHandler(PREFIX, api::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] raw = StandInServer.readBody(exchange);
        JsonObject body = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        UserAccount account = server.accountForToken(text(body, "authToken"));
        if (account == null) {
            StandInServer.reply(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String operation = exchange.getRequestURI().getPath().substring(PREFIX.length());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        String guid = text(body, "guid");
        switch (operation) {
            case "saveSharedPrivilege": {
                JsonArray recipients = JsonParser.parseString(text(body, "saveData")).getAsJsonObject().getAsJsonArray("recipientList");
                Map<String, JsonObject> noteMembers = members.computeIfAbsent(guid, g -> new LinkedHashMap<>());
                Map<String, JsonObject> people = contacted.computeIfAbsent(account.id, id -> new LinkedHashMap<>());
                synchronized (noteMembers) {
                    for (JsonElement element : recipients) {
                        JsonObject recipient = element.getAsJsonObject();
                        String key = recipientKey(recipient);
                        JsonObject member = new JsonObject();
                        member.addProperty("sharerUserId", String.valueOf(account.id));
                        member.addProperty("recipientUserId", recipient.has("userId") ? recipient.get("userId").getAsInt() : 0);
                        member.addProperty("privilege", recipient.get("privilege").getAsInt());
                        member.addProperty("displayName", key);
                        noteMembers.put(key, member);
                        JsonObject person = new JsonObject();
                        person.addProperty("userId", recipient.has("userId") ? recipient.get("userId").getAsString() : "0");
                        person.addProperty("nickName", key);
                        person.addProperty("email", text(recipient, "email"));
                        person.addProperty("phone", text(recipient, "phone"));
                        synchronized (people) {
                            people.remove(key);
                            people.put(key, person);
                        }
                    }
                }
                break;
            }
            case "fetchValidSharedPrivilegeList": {
                JsonArray list = new JsonArray();
                Map<String, JsonObject> noteMembers = members.getOrDefault(guid, new LinkedHashMap<>());
                synchronized (noteMembers) {
                    noteMembers.values().forEach(list::add);
                }
                JsonObject data = new JsonObject();
                data.add("memberships", list);
                reply.add("data", data);
                break;
            }
            case "quitSharing": {
                Map<String, JsonObject> noteMembers = members.getOrDefault(guid, new LinkedHashMap<>());
                synchronized (noteMembers) {
                    noteMembers.remove(String.valueOf(account.id));
                }
                break;
            }
            case "fetchContactedUserList": {
                List<JsonObject> people = new ArrayList<>(contacted.getOrDefault(account.id, new LinkedHashMap<>()).values());
                java.util.Collections.reverse(people);
                int offset = number(body, "offset", 0);
                int pageSize = number(body, "pageSize", people.size());
                JsonArray page = new JsonArray();
                for (int i = offset; i < people.size() && i < offset + pageSize; i++) {
                    page.add(people.get(i));
                }
                JsonObject data = new JsonObject();
                data.addProperty("totalCount", people.size());
                data.add("contactedUsers", page);
                reply.add("data", data);
                break;
            }
            case "getPublicLink":
                linkPrivileges.put(guid, new int[]{number(body, "linkPrivilege", 1), number(body, "permission", 0)});
                reply.addProperty("publicLink", server.url() + "/shard/s1/sh/" + guid + "?guid=" + guid);
                reply.addProperty("title", text(body, "title"));
                reply.addProperty("content", "");
                reply.addProperty("owner", account.username);
                break;
            case "updatePublicLinkPrivilege":
                linkPrivileges.put(guid, new int[]{number(body, "privilege", 1), number(body, "editPermission", 0)});
                break;
            case "fetchSharedPublicLinkPrivilege": {
                int[] link = linkPrivileges.getOrDefault(guid, new int[]{1, 0});
                JsonObject data = new JsonObject();
                data.addProperty("privilege", link[0]);
                data.addProperty("permission", link[1]);
                reply.add("data", data);
                break;
            }
            case "joinSharedNote": {
                JsonObject member = new JsonObject();
                member.addProperty("sharerUserId", "");
                member.addProperty("recipientUserId", account.id);
                member.addProperty("privilege", 1);
                members.computeIfAbsent(guid, g -> new LinkedHashMap<>()).putIfAbsent(String.valueOf(account.id), member);
                break;
            }
            case "preShare": {
                // The note's public page, for the long image's QR code.
                String note = text(body, "noteGuid");
                JsonObject content = new JsonObject();
                content.addProperty("status", 1);
                content.addProperty("shareUrlForPublic", server.url() + "/shard/s1/sh/" + note + "?guid=" + note);
                content.addProperty("pendingShareNoteId", note);
                reply.add("content", content);
                break;
            }
            case "sendNotification":
                break;
            default:
                reply.addProperty("code", 404);
        }
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String recipientKey(JsonObject recipient) {
        if (recipient.has("userId")) {
            return recipient.get("userId").getAsString();
        }
        return recipient.has("phone") ? text(recipient, "phone") : text(recipient, "email");
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject object, String name, int fallback) {
        String value = text(object, name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
