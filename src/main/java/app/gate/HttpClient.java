/*
 * Holds one OkHttp client from the shared factory, with connection retries and redirects enabled,
 * a 20-second connect timeout and the cache interceptor, and turns requests into calls that have
 * not yet run.
 */
package app.gate;

import app.log.AppLogger;

import okhttp3.Request;
import okhttp3.OkHttpClient;
import okhttp3.Call;

public class HttpClient {

    protected final OkHttpClient client;

    static {
        AppLogger.forClass(HttpClient.class);
    }

    public HttpClient() {
        client = OkHttpClients.getClient(false, true, true, 20, 0, 0);
    }

    public Call execute(Request request) {
        return client.newCall(request);
    }

}
