package app.network.timeout;

import app.http.callback.ResponseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands an OkHttp call's outcome to a ResponseCallback. A 2xx response goes to
 * onSuccess(Response), which reads it; any other status, and a call that failed to complete
 * (status -1), reach onFailure on the main thread with the body or the error's message.
 */
public class CallbackAdapter implements Callback {
    private final ResponseCallback callback;

    public CallbackAdapter(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ErrorLogger.handler.post(() -> callback.onFailure(-1, String.valueOf(e.getMessage())));
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            callback.onSuccess(response);
            return;
        }
        String body;
        try (ResponseBody responseBody = response.body()) {
            body = responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            body = String.valueOf(e.getMessage());
        }
        final String error = body;
        ErrorLogger.handler.post(() -> callback.onFailure(response.code(), error));
    }
}
