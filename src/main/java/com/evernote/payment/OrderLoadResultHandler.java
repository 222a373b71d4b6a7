package com.evernote.payment;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/** Shows the loaded order, in place of the loading dialog. */
class OrderLoadResultHandler implements Consumer<JSONObject> {
    private final GridDownloadClickListener loader;

    OrderLoadResultHandler(GridDownloadClickListener loader) {
        this.loader = loader;
    }

    @Override
    public void accept(JSONObject orderInfo) {
        loader.fragment.betterRemoveDialog(828);
        loader.fragment.bindOrder(orderInfo);
    }
}
