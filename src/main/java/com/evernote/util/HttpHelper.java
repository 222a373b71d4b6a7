package com.evernote.util;

import com.evernote.thrift.transport.TTransportException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's JSON calls to its server: request builders, and requests run on the shared client
 * with their JSON replies parsed.
 */
public class HttpHelper {

    public static Request.Builder newRequestBuilder(String url) {
        return new Request.Builder().url(url).header("Accept", "application/json");
    }

    public static Request.Builder createRequestBuilder(String url) {
        return newRequestBuilder(url);
    }

    /** Runs the request and parses its reply; a failed reply or an empty body is a transport failure. */
    public static JSONObject executeForJson(Request request) throws IOException, JSONException, TTransportException {
        try (Response response = Global.httpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new TTransportException("HTTP " + response.code() + " for " + request.url());
            }
            return new JSONObject(body.string());
        }
    }
}
