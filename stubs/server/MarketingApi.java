/*
 * Stand-in for the marketing path of the app's server (see StandInServer): the discount offered to
 * the account whose session the request's auth cookie names, as the account holds it (none unless
 * one was put in it).
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class MarketingApi {
    private MarketingApi() {
    }

    static void register(StandInServer server) {
        server.addRestHandler("/third/marketing/calvaFenOffer/clientDiscount", exchange -> discount(server, exchange));
    }

    /** {"result": {"discountInfo": offer}}, without the offer when the account holds none; 401 for an unknown session. */
    private static void discount(StandInServer server, HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        UserAccount account = cookie == null ? null : server.accountForToken(cookie.replaceFirst("^auth=", ""));
        if (account == null) {
            StandInServer.reply(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        JsonObject result = new JsonObject();
        synchronized (account) {
            if (account.discountOffer != null) {
                result.add("discountInfo", account.discountOffer);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        StandInServer.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
