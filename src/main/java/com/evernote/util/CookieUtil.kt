package com.evernote.util

import android.webkit.CookieManager
import app.log.AppLogger
import com.evernote.client.Account
import io.reactivex.Completable

/**
 * Puts the account's auth token into the web view cookie store for the account's service host,
 * so pages loaded from that host are signed in.
 */
object CookieUtil {
    @JvmField
    val logger: AppLogger = AppLogger.forClass(CookieUtil::class.java)

    private fun cookie(account: Account): String = "auth=" + account.authToken

    /** Sets the auth cookie on [url], or on the account's service URL when [url] is null. */
    @JvmStatic
    fun setAuthCookie(tag: String, url: String?, account: Account?): Completable = Completable.fromAction {
        if (account == null || account.authToken.isEmpty()) {
            logger.logDebug("$tag: no account, no auth cookie", null)
            return@fromAction
        }
        val manager = CookieManager.getInstance()
        manager.setCookie(url ?: account.info.getServiceUrl(), cookie(account))
        manager.flush()
    }

    @JvmStatic
    fun syncCookies(tag: String, url: String?, account: Account?): Completable = setAuthCookie(tag, url, account)

    @JvmStatic
    fun isAuthCookieSet(account: Account?): Boolean {
        if (account == null) return false
        val cookies = CookieManager.getInstance().getCookie(account.info.getServiceUrl()) ?: return false
        return cookies.split(";").any { it.trim() == cookie(account) }
    }
}
