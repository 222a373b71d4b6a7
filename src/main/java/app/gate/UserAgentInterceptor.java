/*
 * Builds a User-Agent string from a key, the build revision, the default locale, the OS release,
 * the device model and the SDK level, and caches the result per key. The interceptor builds its
 * string once, at construction, and puts it on every request.
 */
package app.gate;

import buildinfo.BuildInfo;
import app.log.AppLogger;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evernote.Evernote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * Sets the application's User-Agent header on every request.
 */
public class UserAgentInterceptor implements Interceptor {

    public static final int FLAG = 0;
    /**
     * Maps each non-empty key to its finished string; a null or empty key is rebuilt on every call
     * and never stored.
     */
    private static Map<String, String> userAgentCache = new HashMap<>();

    static {
        new AppLogger(UserAgentInterceptor.class.getSimpleName(), null);
    }

    /**
     * Builds and returns the base User-Agent string of this application.
     */
    public static String buildUserAgent() {
        return getUserAgent("YXBJ");
    }

    /**
     * With key "K", revision "100", locale en_US, release "13", model "M1" and SDK 33, the result
     * is "K Lightnote Android New/100.1656 (en_US); Android/13; M1/33; " followed by the fixed
     * version tag.
     */
    public static String getUserAgent(final String authKey) {
        if (!TextUtils.isEmpty(authKey) && userAgentCache.containsKey(authKey))
            return userAgentCache.get(authKey);

        final Context context = Evernote.getAppContext();
        final StringBuilder sb = new StringBuilder();
        sb.append(authKey).append(" Lightnote ").append("Android").append(" ").append("New")
            .append("/").append(BuildInfo.getInstance(context).get(BuildInfo.Key.REVISION));
        String build = sb.toString();
        try {
            build = build + ".1656";
        } catch (Exception e) {
            /* unused */
        }

        final StringBuilder userAgent = new StringBuilder();
        Locale locale = Locale.getDefault();
        // A null default locale falls back to Locale.US.
        if (locale == null) {
            userAgent.append(build).append(" (").append(Locale.US).append(");").toString();
        } else {
            userAgent.append(build).append(" (").append(locale.toString()).append("); ").toString();
        }

        userAgent.append("Android").append("/")
                .append(Build.VERSION.RELEASE).append("; ")
                .append(Build.MODEL).append("/")
                .append(Build.VERSION.SDK_INT).append("; ");
        userAgent.append("EDAMVersion=V2;");
        String result = userAgent.toString();

        if (!TextUtils.isEmpty(authKey))
            userAgentCache.put(authKey, result);

        return result;
    }

    /**
     * Because this field is set when the instance is created, every request through one
     * interceptor carries the same string.
     */
    private final String userAgent = buildUserAgent();

    public UserAgentInterceptor() {}

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Interceptor.Chain ctx = chain;
        final Request.Builder builder = ctx.request().newBuilder();
        // The existing header is removed before the new one is added, so exactly one User-Agent
        // reaches the server even if the caller set its own.
        builder.removeHeader("User-Agent");
        builder.addHeader("User-Agent", this.userAgent);
        return ctx.proceed(builder.build());
    }
}
