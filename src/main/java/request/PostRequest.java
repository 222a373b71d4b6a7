/*
 * Builds and sends an HTTP POST with OkHttp from the fields collected by RequestBuilder.
 * buildRequest copies the headers, chooses one body by a fixed precedence and leaves the URL
 * unchanged, so query parameters travel in the body, not the URL. enqueue and execute both call
 * buildRequest and differ in how results and failures reach the caller.
 */
package request;

import android.text.TextUtils;

import app.http.callback.ResponseCallback;
import app.network.timeout.CallbackAdapter;
import app.network.timeout.ErrorLogger;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequest extends RequestBuilder<PostRequest>{

    private OkHttpClient client;
    public PostRequest(OkHttpClient client) {
        this.client = client;
    }

    public Request buildRequest() {

        Request request;
        Headers.Builder headerBuilder = new Headers.Builder();
        if(headers !=null && !headers.isEmpty()) {
            for(String header:headers.keySet()) {
                headerBuilder.add(header, headers.get(header));
            }
        }
        Headers headers = headerBuilder.build();

        RequestBody body;

        // Query parameters become a JSON object, e.g. addQueryParam("a","1") gives {"a":"1"}; this
        // object is sent only when no other body source is set.
        JSONObject reqObj = new JSONObject();
        try {
            if(queryParams != null && !queryParams.isEmpty()) {
                for(String key: queryParams.keySet()) {
                    reqObj.put(key, queryParams.get(key));
                }
            }
        } catch (JSONException e) {
            // A put failure is logged, and the request is still built with the entries added so
            // far.
            ErrorLogger.instance.logError(e, null);
        }



        // Precedence: rawBody sends stringBody as JSON, then jsonObject, then jsonElement, then a
        // non-empty mediaType sent as text/plain content, and last the query-parameter object.
        if(rawBody) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), stringBody);
        } else if(jsonObject !=null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } else if(jsonElement != null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonElement.toString());
        } else {
            if(mediaType!=null && !TextUtils.isEmpty(mediaType)) {
                body = RequestBody.create(MediaType.parse("text/plain"), mediaType);
            } else {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqObj.toString());
            }

        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(this.url);
        requestBuilder.headers(headers);
        requestBuilder.tag(tag);
        requestBuilder.method("POST", body);
        request = requestBuilder.build();
        return request;
    }


    public void enqueue(ResponseCallback callback) {
        try {
            client.newCall(buildRequest()).enqueue(new CallbackAdapter(callback));
        } catch (Exception e) {
            ErrorLogger.instance.logError(e, null);
            ErrorLogger.handler.post(() -> callback.onFailure(-1, String.valueOf(e.getMessage())));
        }
    }
    /**
     * Blocking call that returns null when building or executing throws, so callers must check for
     * null and close any Response returned.
     */
    public Response execute() {
        try {
            return client.newCall(buildRequest()).execute();
        } catch (Exception e) {
            ErrorLogger.instance.logError(e, null);
        }
        return null;
    }
}
