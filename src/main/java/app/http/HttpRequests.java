package app.http;

import okhttp3.Request;

/** Requests for the files the service holds, sent with the session's token. */
public final class HttpRequests {
    private HttpRequests() {
    }

    public static Request.Builder newRequestBuilder(String url, String authToken) {
        return new Request.Builder().url(url).header("authToken", authToken);
    }
}
