/*
 * Posts the account's auth token, the offer code and a fixed version as a JSON body to the
 * service's display-data endpoint. It returns the object carried in the answer's result field.
 */
package com.evernote.payment;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.HttpHelper;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Asks the service for the tiers on sale to this account and the offer: the order's catalogue. */
class OrderLoadTask implements Callable<JSONObject> {
    private final GridDownloadClickListener loader;

    OrderLoadTask(GridDownloadClickListener loader) {
        this.loader = loader;
    }

    @Override
    public JSONObject call() throws Exception {
        AppAccountInfo info = loader.fragment.getAccount().getAccountInfo();
        TierDataRequestParams request = new TierDataRequestParams();
        request.mAuth = info.getAuthToken();
        request.offer = loader.offerCode;
        request.version = 4;
        JSONObject answer = HttpHelper.executeForJson(HttpHelper.newRequestBuilder(
                info.getServiceUrl() + "/third/payment/LoadAndroidDisplayData/version")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(request))).build());
        // When result is an object, optString gives its JSON text, which is parsed again here. A
        // missing result yields an empty object, and text that is not an object throws a
        // JSONException out of call.
        return new JSONObject(answer.optString("result", "{}"));
    }
}
