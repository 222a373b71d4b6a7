package com.obnevio.privacy

import com.evernote.util.Global
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs the app's own requests: a request to the signed-in account's service that carries no
 * "auth" header gets the account's token. Requests to other hosts go out as they are.
 */
class PrivacyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val account = Global.accountManager().getAccount()
        val serviceHost = account.info().getServiceUrl()?.let { HttpUrl.parse(it)?.host() }
        if (!account.isSignedIn || request.header("auth") != null || request.url().host() != serviceHost) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("auth", account.authToken).build())
    }
}
