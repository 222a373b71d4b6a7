package requests;

import android.text.TextUtils;

import com.evernote.util.HttpHelper;

import okhttp3.Request;

/** Builds requests to the app's server, carrying the account's auth token when one is given. */
public final class RequestFactory {

    private RequestFactory() {
    }

    public static Request.Builder createRequest(String url, String authToken) {
        Request.Builder builder = HttpHelper.newRequestBuilder(url);
        if (!TextUtils.isEmpty(authToken)) {
            builder.header("Cookie", "auth=" + authToken);
        }
        return builder;
    }
}
