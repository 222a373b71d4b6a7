/*
 * Lazily builds one Retrofit LibraryApi for the signed-in account, aimed at that account's service
 * URL, with Gson bodies and RxJava 2 Observable results. getApi reuses the cached instance, and
 * clearApi drops it so the next getApi rebuilds for whichever account is current.
 */
package com.obnevio.library.http

import com.evernote.util.Global
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientProvider {

    private var instance: LibraryApi? = null

    @JvmStatic
    fun getApi(): LibraryApi {
        if (instance == null) {
            // Swallows errors RxJava cannot deliver to a subscriber instead of passing them to the
            // thread's uncaught-exception handler.
            RxJavaPlugins.setErrorHandler(IgnoreErrorConsumer)
            val account = Global.accountManager().account
            // When signed out nothing is built, instance stays null and the !! below throws
            // NullPointerException.
            if (account.isSignedIn) {
                val builder = OkHttpClient.Builder().apply {
                    // Allows 60 s to connect; reads and writes may each idle 600000 ms, that is 10
                    // minutes.
                    connectTimeout(60000L, TimeUnit.MILLISECONDS)
                    readTimeout(600000L, TimeUnit.MILLISECONDS)
                    writeTimeout(600000L, TimeUnit.MILLISECONDS)
                }
                val okHttpClient = builder.build()
                val accountInfo = Global.accountManager().account.info()
                val serviceUrl = accountInfo.serviceUrl
                Retrofit.Builder().apply {
                    client(okHttpClient)
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    addConverterFactory(GsonConverterFactory.create())
                    baseUrl(serviceUrl)
                }.build().also {
                    instance = it.create(LibraryApi::class.java)
                }
            }
        }
        return instance!!
    }

    @JvmStatic
    fun clearApi() {
        instance = null
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // ignore
        }
    }
}
