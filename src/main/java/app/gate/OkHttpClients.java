/*
 * Builds OkHttp clients and keeps one per distinct combination of flags and timeouts in a static
 * map, so callers asking with equal arguments share an instance. A new client copies the builder
 * of an already cached client, clears its interceptors, and then installs a fixed sequence of
 * application and network interceptors chosen from the account, privacy, feature and debug
 * settings read at that moment. Those settings are read only when a client is first built, so
 * clearCache is the way to rebuild clients after they change. Two helpers close response bodies
 * quietly and recognise errors that mean the peer dropped the connection.
 */
package app.gate;

import app.log.AppLogger;
import app.net.NetworkInterceptor;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.obnevio.privacy.PrivacyInterceptor;
import com.obnevio.privacy.PrivacyManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.CacheControl;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpClients {
    public static final int FLAG_NONE = 0;
    protected final static AppLogger LOG = new AppLogger(OkHttpClients.class.getSimpleName(), null);

    /**
     * Added only to clients built while the account is not restricted and privacy mode is off.
     */
    private static Interceptor authInterceptor = new PrivacyInterceptor();
    private static Interceptor userAgentInterceptor = new UserAgentInterceptor();
    private static NetworkInterceptor networkInterceptor = new NetworkInterceptor();
    /**
     * Rewrites each request passing through it to use the force-cache directive; installed as the
     * last network interceptor unless the caller asks for noCache.
     */
    private static Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
        }
    };
    static {
        // Runs once when the class loads, before any client in this class is built.
        System.setProperty("http.keepAliveDuration", "40000");
    }

    private static Map<String, OkHttpClient> clientCache; // the OkHttpClient cache
    static {
        clientCache = new HashMap<String, OkHttpClient>();
    }

    /**
     * The next getClient call starts from a fresh builder because the map is empty, and it
     * re-reads the auth, privacy and debug settings.
     */
    public static void clearCache() {
        clientCache.clear();
    }

    /**
     * Any exception thrown while closing is logged rather than rethrown, so this can be called
     * from cleanup code; a null response or a response without a body is ignored.
     */
    public static void closeResponse(@Nullable Response response) {
        try {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            LOG.logError("closeResponse - exception thrown: ", e);
        }
    }

    /**
     * True for an SSLException whose message reports the peer closing or resetting the connection,
     * or for an IOException saying "unexpected end of stream" either as the exception itself or as
     * its direct cause. A cause nested two levels deep is not detected.
     */
    public static boolean isConnectionClosed(Throwable exception) {
        boolean closedByPeer = exception instanceof SSLException && (exception.getMessage() != null
                && (exception.getMessage().contains("Connection closed by peer")
                    || exception.getMessage().contains("Connection reset by peer")));
        boolean unexpectedEndOfStream = isEndOfStreamException(exception)
                || isEndOfStreamException(exception.getCause());
        return closedByPeer || unexpectedEndOfStream;
    }

    private static boolean isEndOfStreamException(Throwable e) {
        return e instanceof IOException && e.getMessage() != null && e.getMessage().contains("unexpected end of stream");
    }


    /**
     * @param noCache - when {@code true} the client built WILL NOT contain a cacheInterceptor
     * @param retryOnConnFailure - when {@code true} the client built WILL retry the request when encountering connection failures
     * @param followRedirects - when {@code true} the client built WILL follow redirects to other URLs and hosts
     * @param connectTimeoutSeconds - connect timeout, in seconds
     * @param readTimeoutSeconds - read timeout, in seconds
     * @param writeTimeoutSeconds - write timeout, in seconds
     * @return the client matching the specified parameters
     */
    public static OkHttpClient getClient(boolean noCache, boolean retryOnConnFailure, boolean followRedirects,
                                                long connectTimeoutSeconds, long readTimeoutSeconds, long writeTimeoutSeconds) {
        // search client cache for client with the same parameters
        String key = (noCache?"1":"0") + (retryOnConnFailure?"1":"0") + (followRedirects?"1":"0") + ":" +
                Long.toString(connectTimeoutSeconds) + ":" + Long.toString(readTimeoutSeconds) + ":" + Long.toString(writeTimeoutSeconds);

        // For HttpClient's arguments (false, true, true, 20, 0, 0) the key is "011:20:0:0". A hit
        // returns the cached instance unchanged, so interceptors decided at first build stay in
        // place until clearCache.
        if (!clientCache.containsKey(key)) {
            // Taking newBuilder from an existing client lets the new client share that client's
            // connection pool and dispatcher. Only the first client of all starts from a blank
            // builder.
            final OkHttpClient.Builder builder = clientCache.size() == 0 ? new OkHttpClient.Builder()
                    : clientCache.values().iterator().next().newBuilder();
            // The copied builder carries the other client's interceptors. Clearing both lists
            // stops them from being doubled, and stops a cache interceptor from reaching a noCache
            // client.
            builder.interceptors().clear();
            builder.networkInterceptors().clear();
            builder.connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
            builder.readTimeout(readTimeoutSeconds, TimeUnit.SECONDS);
            builder.writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS);


            // The auth interceptor is application-level, so it sees each request once, before
            // retries and redirects.
            if (!Global.accountManager().isRestricted() && !PrivacyManager.isPrivacyMode()) {
                builder.addInterceptor(authInterceptor);
            }

            // Adds appropriate user-agent header
            builder.addNetworkInterceptor(userAgentInterceptor);

            // The order of network interceptors is fixed: user agent, network, the optional debug
            // inspector, then cache last.
            builder.addNetworkInterceptor(networkInterceptor);

            try {
                if (Global.features().isStethoEnabled()) {
                    // The interceptor class is loaded by name through reflection, so it does not
                    // have to be present at compile time. Any failure, including a missing class,
                    // is reported and the build carries on without it.
                    builder.addNetworkInterceptor(
                            (Interceptor) Class
                                    .forName("com.facebook.stetho." + "okhttp3.StethoInterceptor")
                                    .newInstance()
                    );
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }

            try {
                // Requires both the testing feature and the debug preference to be on.
                if (Global.features().isTestingEnabled() && AppPrefs.Debug.useTestInterceptor.value()) {
                    LOG.logWarn("Installing interceptor for testing", null);
                    builder.addInterceptor(TestPreferenceActivity.testInterceptor);
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }

            if (!noCache) {
                builder.addNetworkInterceptor(cacheInterceptor);
            }

            // This flag and followRedirects are always set explicitly, because the copied builder
            // would otherwise inherit the source client's values.
            builder.retryOnConnectionFailure(retryOnConnFailure);

            builder.followRedirects(followRedirects);

            // build a client with the specified parameters
            final OkHttpClient okHttpClient = builder.build();

            // add the new client to a client cache
            clientCache.put(key, okHttpClient);
        }

        // return the OkHttp Client
        return clientCache.get(key);
    }

}
