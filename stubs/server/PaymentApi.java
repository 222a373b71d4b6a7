/*
 * Stand-in for the checkout paths of the app's server: which checkout the app shows, priced under
 * the promotion that the offer or promo code asked for names, orders placed for Alipay or WeChat
 * Pay, their status, and app-store purchases to verify. Nothing can be paid on this machine (no
 * payment app and no store account), so orders stay unpaid and store receipts are refused.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentApi {
    /** The order types the app reads: 0 pays with WeChat Pay, 4 with the Alipay app (its QR code link). */
    static final String WECHAT_PAY = "0";
    static final String ALIPAY_APP = "4";
    /** Checkout status of an order: 0 paid, 1 waiting for payment. */
    static final String UNPAID = "1";

    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final AtomicLong nextOrder = new AtomicLong(1);
    /** The promotions the service runs, by the code that asks for them: {name, tenths of the price paid}. */
    private final Map<String, String[]> promotions = new ConcurrentHashMap<>();
    private static PaymentApi current;

    private PaymentApi() {
    }

    static void register(StandInServer server) {
        PaymentApi api = new PaymentApi();
        current = api;
        server.addRestHandler("/third/payment/AndroidPaymentConfig", api::config);
        server.addRestHandler("/third/payment/LoadAndroidDisplayData", api::displayData);
        server.addRestHandler("/third/payment/PlaceAndroidOrder", api::placeOrder);
        server.addRestHandler("/third/payment/QueryAndroidOrderStatus", api::queryOrder);
        server.addRestHandler("/third/billing/completePurchase", api::completePurchase);
        server.addRestHandler("/thirdpartypay/AndroidPayment.action", api::paymentAction);
    }

    /** Runs a promotion under a code, as the service's marketing would: a checkout asked for with it pays tenths/10 of each price. */
    public static void runPromotion(String code, String name, int tenths) {
        current.promotions.put(code, new String[] {name, String.valueOf(tenths)});
    }

    private void config(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("isNewPaymentEnabled", true);
        reply(exchange, answer);
    }

    /** Tier prices on sale, in cents: month, then year. */
    static final String[][] TIERS = {{"plus", "1500", "14800"}, {"premium", "2800", "26800"},
            {"pro", "4500", "43800"}, {"master", "8800", "79800"}};

    /**
     * The checkout's catalogue: the account's subscription (none, so no credit) and, per tier, a
     * one-time and a recurring SKU for a month and a year, payable with Alipay or WeChat Pay, under
     * the promotion of the first of its promo, super-VIP promo and offer codes that names one.
     */
    private void displayData(HttpExchange exchange) throws IOException {
        JsonObject request = StandInServer.readJson(exchange);
        String[] promotion = null;
        for (String code : new String[] {"promoCode", "superPromoCode", "offer"}) {
            if (promotion == null && request.has(code) && !request.get(code).isJsonNull()) {
                promotion = promotions.get(request.get(code).getAsString());
            }
        }
        JsonObject tierData = new JsonObject();
        tierData.addProperty("currentPaymentType", "NONE");
        tierData.addProperty("daysLeft", 0);
        tierData.addProperty("creditPlan", 3);
        JsonObject skuData = new JsonObject();
        for (String[] tier : TIERS) {
            skuData.add(tier[0], level(tier, promotion));
        }
        JsonObject info = new JsonObject();
        info.add("tierData", tierData);
        info.add("skuData", skuData);
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", 0);
        answer.addProperty("result", info.toString());
        reply(exchange, answer);
    }

    /** A tier's one-time and recurring SKUs for a month and a year, under the promotion if there is one. */
    static JsonObject level(String[] tier, String[] promotion) {
        JsonObject level = new JsonObject();
        level.addProperty("selectable", true);
        if (promotion != null) {
            level.addProperty("promotionName", promotion[0]);
        }
        for (String kind : new String[] {"oneTime", "recurring"}) {
            JsonObject periods = new JsonObject();
            periods.add("monthSku", sku(tier[0] + "_" + kind + "_month", Integer.parseInt(tier[1]), 1, promotion));
            periods.add("yearSku", sku(tier[0] + "_" + kind + "_year", Integer.parseInt(tier[2]), 12, promotion));
            level.add(kind, periods);
        }
        return level;
    }

    private static String yuan(double cents) {
        return String.format(java.util.Locale.ROOT, "\uFFE5%.2f", cents / 100.0);
    }

    /** A SKU at its list price; a promotion lowers what each way of paying charges to tenths/10 of it. */
    private static JsonObject sku(String code, int cents, int months, String[] promotion) {
        JsonObject sku = new JsonObject();
        sku.addProperty("skuCode", code);
        sku.addProperty("price", yuan(cents));
        sku.addProperty("priceAsMonthlyAmount", yuan((double) cents / months));
        sku.addProperty("selectable", true);
        // The memo membership's page reads each SKU's term and whether it renews.
        sku.addProperty("term", months == 12 ? "ANNUAL" : "MONTHLY");
        sku.addProperty("isRecurring", code.contains("_recurring_"));
        if (code.contains("_recurring_")) {
            // A renewing plan renews when its term from today ends.
            sku.addProperty("renewalDate", java.time.LocalDate.now().plusMonths(months).toString());
        }
        int charged = promotion == null ? cents : cents * Integer.parseInt(promotion[1]) / 10;
        JsonObject realPrice = new JsonObject();
        realPrice.addProperty("alipay", charged);
        realPrice.addProperty("wxpay", charged);
        realPrice.addProperty("balancepay", charged);
        sku.add("realPrice", realPrice);
        JsonObject incentive = new JsonObject();
        for (String way : new String[] {"alipay", "wxpay", "balancepay"}) {
            JsonObject savings = new JsonObject();
            if (promotion != null) {
                savings.addProperty("incentiveType", "SAVINGS");
                savings.addProperty("promotionName", promotion[0]);
                savings.addProperty("discountedValue", promotion[1]);
                savings.addProperty("discountedPrice", yuan(charged));
                savings.addProperty("discountedPriceAsMonthly", yuan((double) charged / months));
                savings.addProperty("amountSaved", yuan(cents - charged));
                savings.addProperty("percentSaved", String.valueOf(100 - 10 * Integer.parseInt(promotion[1])));
            }
            incentive.add(way, savings);
        }
        sku.add("incentive", incentive);
        return sku;
    }

    /** An order for the SKU on the requested channel (0 and 4 and 5 are WeChat Pay, others the Alipay app). */
    private void placeOrder(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        int channel = request.has("channel") ? request.get("channel").getAsInt() : 1;
        boolean wechat = channel == 0 || channel == 4 || channel == 5;
        JsonObject payment = new JsonObject();
        payment.addProperty("type", wechat ? WECHAT_PAY : ALIPAY_APP);
        payment.add("value", newOrder(request.has("sku") ? request.get("sku").getAsString() : "", wechat));
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", 0);
        answer.addProperty("result", payment.toString());
        reply(exchange, answer);
    }

    /** The order's status: known orders are still unpaid, as nothing can pay them here. */
    private void queryOrder(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        String orderId = request.has("mOrderNumber") ? request.get("mOrderNumber").getAsString() : "";
        JsonObject data = new JsonObject();
        data.addProperty("checkoutStatus", orders.containsKey(orderId) ? UNPAID : "");
        JsonObject result = new JsonObject();
        result.add("data", data);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result.toString());
        reply(exchange, answer);
    }

    /**
     * The form-posted checkout: placeOrder=true places an order, for WeChat Pay (channels 0 and 4,
     * type 0) or for the Alipay app (type 4, opened with the order's QR code link);
     * queryOrder=true tells the order's status, unpaid.
     */
    private void paymentAction(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountApi.form(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
        JsonObject answer = new JsonObject();
        if ("true".equals(form.get("placeOrder"))) {
            String channel = form.getOrDefault("channel", "1");
            boolean wechat = "0".equals(channel) || "4".equals(channel);
            answer.addProperty("type", wechat ? WECHAT_PAY : ALIPAY_APP);
            answer.add("value", newOrder(form.getOrDefault("sku", ""), wechat));
        } else {
            JsonObject order = orders.get(form.getOrDefault("orderId", ""));
            answer.addProperty("checkoutStatus", order == null ? "" : UNPAID);
        }
        reply(exchange, answer);
    }

    /** A new unpaid order for the SKU, with what its pay app reads: WeChat Pay's orderInfo, or the QR code link that the Alipay app opens. */
    private JsonObject newOrder(String sku, boolean wechat) {
        String orderId = "order-" + nextOrder.getAndIncrement();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("sku", sku);
        order.addProperty("checkoutStatus", UNPAID);
        if (wechat) {
            order.add("orderInfo", wechatPayInfo(orderId));
        } else {
            order.addProperty("qrCodeSrc", "http://127.0.0.1/pay/" + orderId);
        }
        orders.put(orderId, order);
        return order;
    }

    /** The fields WeChat Pay's app takes to pay the order; unsigned, as no WeChat app can pay here. */
    static JsonObject wechatPayInfo(String orderId) {
        JsonObject payInfo = new JsonObject();
        payInfo.addProperty("appid", "wx-stand-in");
        payInfo.addProperty("partnerid", "stand-in");
        payInfo.addProperty("prepayid", orderId);
        payInfo.addProperty("package", "Sign=WXPay");
        payInfo.addProperty("noncestr", UUID.randomUUID().toString());
        payInfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        payInfo.addProperty("sign", "unsigned");
        return payInfo;
    }

    /** No app store can vouch for a receipt on this machine. */
    private void completePurchase(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", "INVALID_RECEIPT");
        answer.addProperty("purchaseState", "");
        reply(exchange, answer);
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        StandInServer.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
