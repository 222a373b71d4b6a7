/*
 * Stand-in for the official material service of the app's server (fonts, backgrounds, sharing
 * themes and watermarks): /third/official-material-service/material/..., answered in memory.
 * Its catalog holds what publish added, each type's list versioned by the number of materials
 * published for it; materials are bought only through payments, which the stand-in never
 * confirms, so no account has purchased any.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MaterialCatalogApi {
    private static final Map<StandInServer, MaterialCatalogApi> catalogs = new ConcurrentHashMap<>();
    private final Map<Integer, JsonArray> materials = new ConcurrentHashMap<>();

    static void register(StandInServer server) {
        MaterialCatalogApi api = new MaterialCatalogApi();
        catalogs.put(server, api);
        server.addRestHandler("/third/official-material-service/material/", api::material);
    }

    /** Publishes a material of this type, as the service's editors do. */
    public static void publish(StandInServer server, int materialType, JsonObject material) {
        material.addProperty("materialType", materialType);
        catalogs.get(server).materials.computeIfAbsent(materialType, type -> new JsonArray()).add(material);
    }

    private void material(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject asked = StandInServer.readJson(exchange);
        JsonObject reply = new JsonObject();
        JsonObject result = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "");
        if (path.endsWith("/getlastMaterial")) {
            JsonArray list = materials.getOrDefault(asked.get("materialType").getAsInt(), new JsonArray());
            result.addProperty("version", String.valueOf(list.size()));
            result.add("material", list);
            reply.add("result", result);
        } else if (path.endsWith("/getPurchasedMaterial")) {
            result.addProperty("version", "");
            result.add("material", new JsonArray());
            reply = result;
        } else if (path.endsWith("/getlastGroup")) {
            JsonArray list = materials.getOrDefault(asked.get("type").getAsInt(), new JsonArray());
            JsonObject group = new JsonObject();
            group.addProperty("id", asked.get("type").getAsInt());
            group.addProperty("name", "");
            group.add("childGroup", new JsonArray());
            JsonArray ids = new JsonArray();
            for (JsonElement material : list) {
                ids.add(material.getAsJsonObject().get("id"));
            }
            group.add("materialIds", ids);
            JsonArray groups = new JsonArray();
            groups.add(group);
            result.addProperty("version", String.valueOf(list.size()));
            result.add("groupinfo", groups);
            reply.addProperty("code", "0");
            reply.add("result", result);
        } else {
            StandInServer.reply(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
