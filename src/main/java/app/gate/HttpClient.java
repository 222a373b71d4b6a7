package app.gate;

import app.log.AppLogger;

import okhttp3.b0_2;
import okhttp3.y_2;

public class HttpClient {

    protected final y_2 client;

    static {
        AppLogger.forClass(HttpClient.class);
    }

    public HttpClient() {
        // Uses cache key "011200", so every HttpClient shares one client instance.
        client = OkHttpClients.getClient(false, true, true, 20, 0, 0);
    }

    public okhttp3.e_2 execute(b0_2 request) {
        return client.b(request);
    }

}
