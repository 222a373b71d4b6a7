/*
 * Stand-in for the material library service of the app's server: the metadata list and search
 * under /material-lib-service/restful/materials/, and the material files (serviceType 1) of the
 * file service under /files/common-services/, answered in memory per signed-in account (the
 * "yxbj-auth-token" header carries the account's token) from what the app uploaded.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LibraryApi {
    static final int SUCCESS = 0;
    static final int MATERIAL_NOT_EXISTS = 10002;
    /** The metadata statuses the app sends: created, updated, deleted. */
    static final int CREATE = 1;
    static final int UPDATE = 2;
    static final int DELETE = 3;
    /** The space each account may fill, in bytes. */
    static final long UPLOAD_LIMIT = 1L << 30;

    private final StandInServer server;
    private final Map<Integer, Map<String, JsonObject>> materials = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long lastTime;

    private LibraryApi(StandInServer server) {
        this.server = server;
    }

    /** Adds the library paths; file requests of other services go on to the handler that had them. */
    static void register(StandInServer server) {
        LibraryApi api = new LibraryApi(server);
        HttpHandler others = server.restHandler("/files/common-services/");
        server.addRestHandler("/material-lib-service/restful/materials/", api::materials);
        server.addRestHandler("/files/common-services/", exchange -> {
            if ("1".equals(MemoApi.query(exchange.getRequestURI().getRawQuery()).get("serviceType"))) {
                api.files(exchange);
            } else if (others != null) {
                others.handle(exchange);
            }
        });
    }

    private synchronized long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private Map<String, JsonObject> materialsOf(HttpExchange exchange) {
        UserAccount account = server.accountForToken(exchange.getRequestHeaders().getFirst("yxbj-auth-token"));
        return account == null ? null : materials.computeIfAbsent(account.id, id -> new ConcurrentHashMap<>());
    }

    private void materials(HttpExchange exchange) throws IOException {
        Map<String, JsonObject> own = materialsOf(exchange);
        if (own == null) {
            StandInServer.reply(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = MemoApi.query(exchange.getRequestURI().getRawQuery());
        List<JsonObject> sorted = new ArrayList<>(own.values());
        sorted.sort(Comparator.comparingLong((JsonObject m) -> m.get("updateTime").getAsLong())
                .thenComparing(m -> m.get("materialId").getAsString()));
        JsonObject reply = new JsonObject();
        JsonArray page = new JsonArray();
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "50"));
        if (path.endsWith("/metadatas")) {
            long after = Long.parseLong(query.getOrDefault("afterUpdateTime", "0"));
            String afterId = query.getOrDefault("afterMaterialId", "");
            sorted.removeIf(m -> m.get("updateTime").getAsLong() <= after);
            dropThrough(sorted, afterId);
            sorted.stream().limit(pageSize).forEach(page::add);
            reply.addProperty("uploadLimit", String.valueOf(UPLOAD_LIMIT));
            reply.addProperty("usedQuota", String.valueOf(usedQuota(own)));
            reply.addProperty("hasMore", sorted.size() > pageSize);
            reply.add("metadatas", page);
        } else if (path.endsWith("/search")) {
            String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            sorted.removeIf(m -> m.get("status").getAsInt() == DELETE || score(m, keyword) == 0f);
            sorted.sort(Comparator.comparingDouble((JsonObject m) -> -score(m, keyword)));
            dropThrough(sorted, query.getOrDefault("lastId", ""));
            sorted.stream().limit(pageSize).forEach(m -> {
                JsonObject result = new JsonObject();
                result.add("materialId", m.get("materialId"));
                result.add("name", m.get("name"));
                JsonArray fields = new JsonArray();
                fields.add(field(m, "name").contains(keyword) ? "name" : "content");
                result.add("matchedFields", fields);
                result.addProperty("score", score(m, keyword));
                page.add(result);
            });
            reply.addProperty("hasMore", sorted.size() > pageSize);
            reply.add("results", page);
        } else {
            StandInServer.reply(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Removes the materials up to and including the one with this id, when it is there. */
    private static void dropThrough(List<JsonObject> sorted, String id) {
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).get("materialId").getAsString().equals(id)) {
                sorted.subList(0, i + 1).clear();
                return;
            }
        }
    }

    /** A name match ranks above a match in the material's text only. */
    private static float score(JsonObject material, String keyword) {
        if (keyword.isEmpty()) {
            return 0f;
        }
        return field(material, "name").contains(keyword) ? 1f : field(material, "content").contains(keyword) ? 0.5f : 0f;
    }

    private static String field(JsonObject material, String name) {
        JsonElement value = material.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString().toLowerCase(Locale.ROOT);
    }

    private static long usedQuota(Map<String, JsonObject> own) {
        return own.values().stream().filter(m -> m.get("status").getAsInt() != DELETE)
                .mapToLong(m -> m.get("resourceSize").getAsLong()).sum();
    }

    /** Creates, updates or deletes a material by the status of the metadata sent, or sends its file. */
    private void files(HttpExchange exchange) throws IOException {
        Map<String, JsonObject> own = materialsOf(exchange);
        byte[] raw = StandInServer.readBody(exchange);
        if (own == null) {
            StandInServer.reply(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String serviceData = MemoApi.query(exchange.getRequestURI().getRawQuery()).getOrDefault("serviceData", "{}");
        // The app encodes the JSON itself before the query encodes it again.
        if (serviceData.startsWith("%")) {
            serviceData = URLDecoder.decode(serviceData, StandardCharsets.UTF_8);
        }
        JsonObject data = JsonParser.parseString(serviceData).getAsJsonObject();
        if (path.endsWith("/binary-datas")) {
            byte[] file = files.get(data.get("materialId").getAsString());
            if (file == null) {
                StandInServer.reply(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Math.min(file.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
            StandInServer.reply(exchange, 200, "application/octet-stream", Arrays.copyOfRange(file, from, file.length));
            return;
        }
        Map<String, byte[]> parts = parts(raw, exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject sent = data.getAsJsonObject("metadata");
        int status = sent.get("status").getAsInt();
        JsonElement id = sent.get("materialId");
        JsonObject stored = id == null || id.isJsonNull() ? null : own.get(id.getAsString());
        JsonObject result = new JsonObject();
        if (status != CREATE && (stored == null || stored.get("status").getAsInt() == DELETE)) {
            result.addProperty("code", MATERIAL_NOT_EXISTS);
            result.addProperty("message", "No such material");
        } else {
            if (status == CREATE) {
                stored = sent.deepCopy();
                if (id == null || id.isJsonNull()) {
                    stored.addProperty("materialId", java.util.UUID.randomUUID().toString());
                }
                byte[] file = parts.getOrDefault("file", new byte[0]);
                stored.addProperty("resourceHash", MemoApi.md5(file));
                stored.addProperty("resourceSize", file.length);
                files.put(stored.get("materialId").getAsString(), file);
                own.put(stored.get("materialId").getAsString(), stored);
            } else if (status == UPDATE) {
                for (String key : new String[]{"name", "audioLength", "mime", "extension", "clientUpdateTime"}) {
                    stored.add(key, sent.get(key));
                }
            } else {
                files.remove(stored.get("materialId").getAsString());
            }
            for (String form : new String[]{"transferType", "content", "source"}) {
                if (parts.containsKey(form)) {
                    stored.addProperty(form, new String(parts.get(form), StandardCharsets.UTF_8));
                }
            }
            stored.addProperty("status", status);
            stored.addProperty("updateTime", tick());
            result.addProperty("code", SUCCESS);
            result.addProperty("isUpdated", true);
            result.add("metadata", stored);
        }
        result.addProperty("usedQuota", String.valueOf(usedQuota(own)));
        JsonObject reply = new JsonObject();
        reply.add("serviceData", result);
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart form body by their names. */
    static Map<String, byte[]> parts(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
