package com.obnevio.privacy

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/** Until the user has agreed to the privacy policy, no request leaves the app. */
class PrivacyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!PrivacyManager.isPrivacyAgreed()) {
            throw IOException("Privacy policy not agreed: ${chain.request().url().host()} not contacted")
        }
        return chain.proceed(chain.request())
    }
}
