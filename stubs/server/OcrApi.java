/*
 * Stand-in for the OCR service of the app's server: /third/ocr/v1/getLimit and /third/ocr/v1/ocr.
 * Each account may have QUOTA images read per period, and each image read counts against it. No
 * OCR engine runs here: an image the service can decode is answered as one in which no words were
 * found; anything else is refused as bad data.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OcrApi {
    static final int QUOTA = 50;
    private static final Map<StandInServer, OcrApi> apis = new ConcurrentHashMap<>();
    /** Images read, by account id. */
    private final Map<Integer, Integer> used = new ConcurrentHashMap<>();
    private final StandInServer server;

    private OcrApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        OcrApi api = new OcrApi(server);
        apis.put(server, api);
        server.addRestHandler("/third/ocr/v1/", api::handle);
    }

    /** How many images this account has had read. */
    public static int used(StandInServer server, int accountId) {
        return apis.get(server).used.getOrDefault(accountId, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = StandInServer.readJson(exchange);
        UserAccount account = body.has("authToken") ? server.accountForToken(body.get("authToken").getAsString()) : null;
        JsonObject reply = new JsonObject();
        if (account == null) {
            reply.addProperty("code", 401);
            reply.addProperty("message", "authToken");
        } else if (path.endsWith("/getLimit")) {
            JsonObject limit = new JsonObject();
            limit.addProperty("uid", account.getId());
            limit.addProperty("quota", QUOTA);
            limit.addProperty("used", used.getOrDefault(account.getId(), 0));
            limit.addProperty("periodEndTimestamp", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
            reply.addProperty("code", 200);
            reply.add("content", limit);
        } else if (path.endsWith("/ocr")) {
            byte[] image = body.has("image") ? Base64.getMimeDecoder().decode(body.get("image").getAsString()) : new byte[0];
            if (javax.imageio.ImageIO.read(new ByteArrayInputStream(image)) == null) {
                reply.addProperty("code", 400);
                reply.addProperty("message", "image");
            } else {
                int count = used.merge(account.getId(), 1, Integer::sum);
                JsonObject words = new JsonObject();
                words.addProperty("log_id", count);
                words.addProperty("words_result_num", 0);
                words.add("words_result", new JsonArray());
                JsonObject content = new JsonObject();
                content.addProperty("result", words.toString());
                reply.addProperty("code", 200);
                reply.add("content", content);
            }
        } else {
            StandInServer.reply(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
