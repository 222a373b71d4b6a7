package request;

import app.http.callback.ResponseCallback;
import app.network.timeout.CallbackAdapter;
import app.network.timeout.ErrorLogger;

import android.net.Uri;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest extends RequestBuilder<GetRequest> {

    private OkHttpClient client;
    public GetRequest(OkHttpClient client) {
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

        StringBuilder url = new StringBuilder(this.url);
        if(queryParams != null && !queryParams.isEmpty()) {
            String seperator="?";
            for(String key: queryParams.keySet()) {
                // This runs before every key. Once the URL holds a ?, the separator becomes & and
                // stays that way.
                if(seperator.equals("?") && url.toString().contains(seperator)) {
                    seperator = "&";
                }
                app.text.ValueTextHelper.appendThree(url, seperator, key, "=");
                // Values are URL encoded. A null value is sent as an empty value.
                Object value = queryParams.get(key);
                url.append(value == null ? "" : Uri.encode(String.valueOf(value)));
            }
        }

        // The expanded URL is kept local, so any later buildRequest starts from the
        // original url.
        String fullUrl = url.toString();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(fullUrl);
        requestBuilder.headers(headers);
        requestBuilder.tag(tag);
            requestBuilder.method("GET", null);
        request = requestBuilder.build();
        return request;
    }




    public void enqueue(ResponseCallback callback) {
        try {
            client.newCall(buildRequest()).enqueue(new CallbackAdapter(callback));
        } catch (Exception e) {
            // Build and enqueue failures are logged and reach onFailure on the main thread with
            // status -1, as a call that failed to complete does.
            ErrorLogger.instance.logError(e, null);
            ErrorLogger.handler.post(() -> callback.onFailure(-1, String.valueOf(e.getMessage())));
        }
    }
}
