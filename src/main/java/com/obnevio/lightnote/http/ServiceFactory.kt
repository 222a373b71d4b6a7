/*
 * Builds one Retrofit implementation per service interface and caches it; all of them share a
 * lazily created OkHttpClient. Each request gets a JSON content-type header and, when signed in,
 * the account's auth token. A second interceptor shows a network-error toast on non-200 responses
 * or connection failures, unless the request carries a DISALLOW-TIP-NET-ERROR header. The base URL
 * is fixed when a service is first built, so a cached service keeps that host until evict or
 * clearAll removes it.
 */
package com.obnevio.lightnote.http

import java.net.HttpURLConnection
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.GsonBuilder
import com.obnevio.lightnote.R
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object ServiceFactory {
    /**
     * Keyed by interface class. getService fills the cache, and evict or clearAll empty it so the
     * next getService rebuilds with the current host.
     */
    private val serviceCache = ConcurrentHashMap<Class<*>, CachedService>()

    //懒加载
    private val okHttpClient: OkHttpClient by lazy {
        // Connect timeout is 60 s, while reads and writes each allow 600 s (10 minutes).
        OkHttpClient.Builder()
            .connectTimeout(60000, TimeUnit.MILLISECONDS)
            .readTimeout(600000, TimeUnit.MILLISECONDS)
            .writeTimeout(600000, TimeUnit.MILLISECONDS)
            .addInterceptor(object : Interceptor{
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response? {
                    val request = chain.request()

                    val mRequest = request.newBuilder()
                        .addHeader("Content-Type", "application/json")
                    // The token is read on every request, so sign-in changes reach new requests
                    // even on cached services. A signed-in account with a null token sends an
                    // empty auth header.
                    if (Global.accountManager().account.isSignedIn) {
                        val auth = Global.accountManager().account.info().authToken
                        mRequest.addHeader("auth", auth ?: "")
                    }

                    return chain.proceed(mRequest.build())

                }

            })
            .addInterceptor(object : Interceptor{
                override fun intercept(chain: Interceptor.Chain): Response? {
                    val request = chain.request()
                    var proceed: Response? = null
                    try {
                        proceed = chain.proceed(request)
                        // Any status other than 200 counts, so a 201 or 204 also shows the tip;
                        // the response is still returned unchanged.
                        if (proceed?.code() != HttpURLConnection.HTTP_OK && request.header("DISALLOW-TIP-NET-ERROR") == null) {
                            ToastUtils.showToast(R.string.memo_net_error_tip)
                        }
                    } catch (e: Exception){
                        // Only these connection-level exceptions show the tip, but every exception
                        // is rethrown so the call itself still fails.
                        if ((e is SocketTimeoutException || e is ConnectException || e is SocketException || e is UnknownHostException || e is UnknownServiceException) && request.header("DISALLOW-TIP-NET-ERROR") == null) {
                            ToastUtils.showToast(R.string.memo_net_error_tip)
                        }
                        throw  e
                    }

                    return proceed
                }
            })
            .build()
    }

    @JvmStatic
    fun <T : CachedService> evict(
        serviceClass: Class<T>
    ) {
        serviceCache.remove(serviceClass)
    }

    fun clearAll() {
        serviceCache.clear()
    }

    fun <T : CachedService> getService(
        serviceClass: Class<T>
    ): T {
        // A cache hit returns the existing instance, built with whatever host was current when it
        // was created.
        serviceCache[serviceClass]?.let {
            return it as T
        }

        var host: String
        val accountMannager = Global.accountManager()
        // Signed-in users go to the account's service URL (empty if missing); others use the
        // protocol plus the bootstrap service host.
        if (accountMannager.account.isSignedIn) {
            host = Global.accountManager().account.info().serviceUrl ?: ""
        } else {
            host = EvernoteService.getProtocol() + BootstrapManager.getInstance().serviceHost
        }

        // Lenient number parsing is registered only for primitive long, int, double and float;
        // boxed types keep Gson's default handling.
        var gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(java.lang.Long.TYPE, NumberDeserializer())
        gsonBuilder.registerTypeAdapter(Integer.TYPE, NumberDeserializer())
        gsonBuilder.registerTypeAdapter(java.lang.Double.TYPE, NumberDeserializer())
        gsonBuilder.registerTypeAdapter(java.lang.Float.TYPE, NumberDeserializer())
        val gson = gsonBuilder.create()

        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(host)
            .build()

        val service = retrofit.create(serviceClass)
        serviceCache[serviceClass] = service

        return service
    }
}
