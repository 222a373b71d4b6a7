package com.evernote.billing.prices;

import org.json.JSONObject;

/** A price from the app's web store, as its price list gives it. */
public class WebPrice extends Price {
    public WebPrice(String internalSku, JSONObject price) {
        super(internalSku, price.optString("price"), price.optLong("amountMicros"), price.optString("currency", null));
    }
}
