/*
 * Stand-in for the wallet and voice services of the app's server: the /third/wallet/... and
 * /third/voice/... REST paths, answered in memory per signed-in account from what the app sent.
 * It is the billing stand-in too: orders stay unpaid, and a third-party payment is never
 * confirmed; only a test's own call to markPaid pays an order.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WalletApi {
    /** What the wallet sells: recharge amounts and transcription packets, in cents and seconds. */
    private static final String[][] DEPOSITS = {{"wallet_deposit_600", "600", "600"}, {"wallet_deposit_3000", "3000", "3000"}};
    /** The pay types by their numbers. */
    private static final String[] PAY_TYPES = {"", "ALIPAY_APP", "WXPAY_APP", "ALIPAY_APP_RECURRING", "WXPAY_APP_RECURRING",
            "FREE_WITH_ALIPAY_SIGN", "BALANCE_PAY_WITH_ALIPAY_APP_SIGN", "WXPAY_PAY_WITH_WXAPY_APP_SIGN", "BALANCE_NON_ITUNES"};
    private static final String[][] PACKETS = {{"voice_packet_1h", "3600", "1200", "990"}, {"voice_packet_5h", "18000", "6000", "4500"}};

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Integer> balances = new ConcurrentHashMap<>();
    private final Map<Integer, List<JsonObject>> orders = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> ordersByNumber = new ConcurrentHashMap<>();
    private final Map<Integer, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<Integer, String> signs = new ConcurrentHashMap<>();
    private final Map<Integer, String> passcodes = new ConcurrentHashMap<>();
    private static WalletApi current;

    private WalletApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        WalletApi api = new WalletApi(server);
        current = api;
        server.addRestHandler("/third/wallet/", api::wallet);
        server.addRestHandler("/third/voice/", api::voice);
    }

    /** Pays an order, as only a test may: the billing stand-in itself never does. */
    public static void markPaid(String orderNumber) {
        JsonObject order = current.ordersByNumber.get(orderNumber);
        order.addProperty("status", "PAID");
    }

    private void wallet(HttpExchange exchange) throws IOException {
        UserAccount account = server.accountForToken(exchange.getRequestHeaders().getFirst("auth-token"));
        if (account == null) {
            account = server.accountForToken(exchange.getRequestHeaders().getFirst("auth"));
        }
        if (account == null) {
            StandInServer.reply(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/third/wallet/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = StandInServer.readJson(exchange);
        JsonObject reply = new JsonObject();
        int userId = account.id;
        switch (path) {
            case "balances/v1/balance":
                reply.addProperty("totalBalanceInCents", balances.getOrDefault(userId, 0));
                reply.addProperty("nonITunesBalanceInCents", balances.getOrDefault(userId, 0));
                reply.addProperty("previousPayClient", "UNDEFINED");
                break;
            case "balances/v1/deposites": {
                JsonArray deposits = new JsonArray();
                for (String[] deposit : DEPOSITS) {
                    JsonObject item = new JsonObject();
                    item.addProperty("productCode", deposit[0]);
                    item.addProperty("price", Integer.parseInt(deposit[1]));
                    item.addProperty("amount", Integer.parseInt(deposit[2]));
                    deposits.add(item);
                }
                reply.add("balanceDeposites", deposits);
                break;
            }
            case "balances/v1/membership": {
                // The resource pack's offer: the plus tier's SKUs, of which the account has none.
                JsonObject skuData = new JsonObject();
                skuData.add("plus", PaymentApi.level(PaymentApi.TIERS[0], null));
                JsonObject offer = new JsonObject();
                offer.add("tierData", new JsonObject());
                offer.add("skuData", skuData);
                reply.add("result", offer);
                break;
            }
            case "orders/v1/create": {
                JsonObject request = body.has("order") ? body.getAsJsonObject("order") : body;
                JsonObject order = newOrder(userId, request.get("productCode").getAsString());
                reply.addProperty("code", "SUCCESS");
                reply.add("order", order);
                break;
            }
            case "orders/v1/third_party": {
                // The app's POST requests carry their parameters as fields of a JSON body.
                JsonObject order = ordersByNumber.get(body.get("orderNumber").getAsString());
                if (order == null) {
                    StandInServer.reply(exchange, 404, "text/plain", "No such order".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String payType = PAY_TYPES[body.get("payType").getAsInt()];
                order.addProperty("payType", payType);
                JsonObject payInfo = new JsonObject();
                if (payType.equals("WXPAY_APP")) {
                    payInfo = PaymentApi.wechatPayInfo(order.get("orderNumber").getAsString());
                } else {
                    payInfo.addProperty("orderStr", "out_trade_no=" + order.get("orderNumber").getAsString());
                }
                reply.add("order", order);
                reply.addProperty("payInfo", payInfo.toString());
                break;
            }
            case "balances/v1/pay": {
                JsonObject order = ordersByNumber.get(body.get("orderNumber").getAsString());
                int balance = balances.getOrDefault(userId, 0);
                if (order == null || balance < order.get("chargedPrice").getAsInt()) {
                    reply.addProperty("code", "PAY_FAILED");
                } else {
                    balances.put(userId, balance - order.get("chargedPrice").getAsInt());
                    order.addProperty("status", "PAID");
                    order.addProperty("payType", "BALANCE_NON_ITUNES");
                    order.addProperty("balanceChange", -order.get("chargedPrice").getAsInt());
                    reply.addProperty("code", "SUCCESS");
                    reply.add("order", order);
                }
                break;
            }
            case "orders/v1/list":
            case "orders/v2/list": {
                JsonObject params = body.has("commonParams") ? body.getAsJsonObject("commonParams") : new JsonObject();
                int size = params.has("pageSize") ? params.get("pageSize").getAsInt() : 10;
                int page = params.has("pageNumber") ? params.get("pageNumber").getAsInt() : 0;
                List<JsonObject> all = new ArrayList<>(orders.getOrDefault(userId, new ArrayList<>()));
                java.util.Collections.reverse(all);
                JsonArray items = new JsonArray();
                for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
                    items.add(all.get(i));
                }
                reply.add("orders", items);
                break;
            }
            case "accounts/v1/rsa/key": {
                JsonObject key = new JsonObject();
                key.addProperty("key", UUID.randomUUID().toString());
                key.addProperty("expireTime", System.currentTimeMillis() + 3600_000L);
                reply.add("rsakey", key);
                break;
            }
            case "accounts/v1/sms/send": {
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(userId, code);
                reply.addProperty("code", "SUCCESS");
                reply.addProperty("confirmationCode", code);
                break;
            }
            case "accounts/v1/sms/verify": {
                String code = body.has("code") ? body.get("code").getAsString() : "";
                String sign = code.equals(smsCodes.remove(userId)) ? UUID.randomUUID().toString() : "";
                if (!sign.isEmpty()) {
                    signs.put(userId, sign);
                }
                reply.addProperty("sign", sign);
                break;
            }
            case "accounts/v1/password/create": {
                boolean signed = body.has("sign") && body.get("sign").getAsString().equals(signs.get(userId));
                if (signed) {
                    passcodes.put(userId, body.get("passcode").getAsString());
                }
                reply.addProperty("result", signed);
                break;
            }
            case "accounts/v1/password/verify":
                reply.addProperty("result", body.has("passcode")
                        && body.get("passcode").getAsString().equals(passcodes.get(userId)));
                break;
            default:
                if (path.startsWith("orders/v1/")) {
                    JsonObject order = ordersByNumber.get(path.substring("orders/v1/".length()));
                    if (order != null) {
                        reply.addProperty("code", "SUCCESS");
                        reply.add("order", order);
                        break;
                    }
                }
                StandInServer.reply(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
        }
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A new unpaid order of a product, at the product's price. It shows that price, and a recharge
     * the amount it adds to the balance; an order paid from the balance takes its price from it.
     */
    private JsonObject newOrder(int userId, String productCode) {
        int price = 0;
        int balanceChange = 0;
        for (String[] deposit : DEPOSITS) {
            if (deposit[0].equals(productCode)) {
                price = Integer.parseInt(deposit[1]);
                balanceChange = Integer.parseInt(deposit[2]);
            }
        }
        for (String[] packet : PACKETS) {
            if (packet[0].equals(productCode)) {
                price = Integer.parseInt(packet[3]);
            }
        }
        JsonObject order = new JsonObject();
        String number = "SI" + System.nanoTime();
        order.addProperty("orderNumber", number);
        order.addProperty("orderId", ordersByNumber.size() + 1);
        order.addProperty("userId", userId);
        order.addProperty("quantity", 1);
        order.addProperty("totalPrice", price);
        order.addProperty("chargedPrice", price);
        order.addProperty("displayChange", balanceChange == 0 ? price : balanceChange);
        order.addProperty("balanceChange", balanceChange);
        order.addProperty("currency", "CNY");
        order.addProperty("createdTime", System.currentTimeMillis());
        order.addProperty("modifiedTime", System.currentTimeMillis());
        order.addProperty("status", "UNPAID");
        order.addProperty("title", productCode);
        order.addProperty("orderType", productCode.startsWith("wallet_deposit") ? "BALANCE_DEPOSIT" : "TRANSCRIPTION");
        order.addProperty("discountSource", "NONE");
        order.addProperty("payType", "BALANCE_NON_ITUNES");
        ordersByNumber.put(number, order);
        orders.computeIfAbsent(userId, id -> new ArrayList<>()).add(order);
        return order;
    }

    /**
     * The transcription packets on sale, and a page of those the account bought or of its uses of
     * transcription time, newest first (the memo service records them), from the request's
     * pageToken on.
     */
    private void voice(HttpExchange exchange) throws IOException {
        UserAccount account = server.accountForToken(exchange.getRequestHeaders().getFirst("auth"));
        JsonObject request = StandInServer.readJson(exchange);
        if (account == null) {
            StandInServer.reply(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        JsonObject reply = new JsonObject();
        JsonArray data = new JsonArray();
        if (path.endsWith("/durationPacketList")) {
            for (String[] packet : PACKETS) {
                JsonObject item = new JsonObject();
                item.addProperty("productCode", packet[0]);
                item.addProperty("duration", Long.parseLong(packet[1]));
                item.addProperty("price", Integer.parseInt(packet[2]));
                item.addProperty("discountPrice", Integer.parseInt(packet[3]));
                data.add(item);
            }
        } else if (path.endsWith("/purchasedDurationPacketList")) {
            for (JsonObject order : orders.getOrDefault(account.id, new ArrayList<>())) {
                if ("PAID".equals(order.get("status").getAsString()) && "TRANSCRIPTION".equals(order.get("orderType").getAsString())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("productCode", order.get("title").getAsString());
                    item.addProperty("name", order.get("title").getAsString());
                    data.add(item);
                }
            }
        } else if (path.endsWith("/tradeList")) {
            synchronized (account.trades) {
                for (int i = account.trades.size() - 1; i >= 0; i--) {
                    data.add(account.trades.get(i));
                }
            }
        } else {
            StandInServer.reply(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.endsWith("/durationPacketList")) {
            int from = request.has("pageToken") && !request.get("pageToken").isJsonNull() ? request.get("pageToken").getAsInt() : 0;
            int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : data.size();
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(data.size(), from + size); i++) {
                page.add(data.get(i));
            }
            data = page;
            reply.addProperty("pageToken", String.valueOf(from + page.size()));
        }
        reply.add("data", data);
        StandInServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
