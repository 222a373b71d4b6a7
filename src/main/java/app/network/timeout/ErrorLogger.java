package app.network.timeout;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import request.GetRequest;
import request.PostRequest;

/**
 * The app's HTTP client for its REST calls: hands out GET and POST request builders that share
 * one OkHttpClient (with the per-path timeouts of TimeoutInterceptor), cancels calls by tag, and
 * delivers callbacks on the main thread through {@link #handler}. Errors in building, sending or
 * handling a call are logged through {@link #logError}.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    /** Runs the response callbacks on the main thread. */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static final ErrorLogger instance = new ErrorLogger();

    public static final ErrorLogger logger = instance;

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TimeoutInterceptor()).build();

    private ErrorLogger() {
    }

    public static ErrorLogger getInstance() {
        return instance;
    }

    public static ErrorLogger getClient() {
        return instance;
    }

    public static ErrorLogger client() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void logError(Throwable throwable, String message) {
        Log.e(TAG, message == null ? String.valueOf(throwable) : message, throwable);
    }

    public PostRequest newPostRequest() {
        return new PostRequest(client);
    }

    public PostRequest post() {
        return newPostRequest();
    }

    public PostRequest newRequest() {
        return newPostRequest();
    }

    public PostRequest newPost() {
        return newPostRequest();
    }

    public PostRequest postRequest() {
        return newPostRequest();
    }

    public PostRequest postString() {
        return newPostRequest();
    }

    public PostRequest createPostRequest() {
        return newPostRequest();
    }

    public GetRequest newGetRequest() {
        return new GetRequest(client);
    }

    public GetRequest get() {
        return newGetRequest();
    }

    /** Cancels every queued or running call whose request carries this tag. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Starts a new round of calls under this tag: those still pending under it are cancelled. */
    public void register(Object tag) {
        cancelTag(tag);
    }
}
