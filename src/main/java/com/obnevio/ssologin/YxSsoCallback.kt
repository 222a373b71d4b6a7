package com.obnevio.ssologin

/** Told the companion app's answer to a single sign-on request: the code (empty when none) and the result code. */
interface YxSsoCallback {
    fun callback(authCode: String, errorCode: Int)
}
