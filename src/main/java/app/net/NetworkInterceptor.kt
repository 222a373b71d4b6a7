package app.net

import android.util.Log
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request that goes out on the network: its method, url, answer code and time taken. */
class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        Logger.log(Log.DEBUG, "Network", null,
            "${request.method()} ${request.url()} -> ${response.code()} in ${System.currentTimeMillis() - start} ms")
        return response
    }
}
