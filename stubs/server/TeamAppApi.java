/*
 * Stand-in for the business service of the app's server (see StandInServer), its team-app paths:
 * /third/businessService/business/getConnection answers whether the business of the account whose
 * token is the body's personalAuthToken has the team app connected (UserAccount.teamAppConnected),
 * and /third/businessService/syncImport takes the note or material of the body's type and guid,
 * from the account of the "auth" header, into its business's team app, recorded there
 * (UserAccount.teamAppImports); with no connected business it is refused.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class TeamAppApi {
    private final StandInServer server;

    private TeamAppApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        TeamAppApi api = new TeamAppApi(server);
        server.addRestHandler("/third/businessService/business/getConnection", api::connection);
        server.addRestHandler("/third/businessService/syncImport", api::syncImport);
    }

    private void connection(HttpExchange exchange) throws IOException {
        JsonObject body = StandInServer.readJson(exchange);
        UserAccount account = server.accountForToken(body.has("personalAuthToken") ? body.get("personalAuthToken").getAsString() : null);
        if (account == null) {
            StandInServer.reply(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        UserAccount business = server.businessOf(account);
        JsonObject data = new JsonObject();
        data.addProperty("hasConnection", business != null && business.teamAppConnected);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void syncImport(HttpExchange exchange) throws IOException {
        JsonObject body = StandInServer.readJson(exchange);
        UserAccount account = server.accountForToken(exchange.getRequestHeaders().getFirst("auth"));
        UserAccount business = account == null ? null : server.businessOf(account);
        if (business == null || !business.teamAppConnected) {
            StandInServer.reply(exchange, 403, "text/plain", "No team app connected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (business) {
            business.teamAppImports.put(body.get("guid").getAsString(), body.get("type").getAsInt());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
