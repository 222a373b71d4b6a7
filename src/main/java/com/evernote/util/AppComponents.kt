package com.evernote.util

import com.evernote.client.Account
import com.evernote.client.AccountManager
import okhttp3.OkHttpClient
import visibility.VisibilityHolder

/**
 * The application's components, as reached from code that imports this name: each accessor
 * hands on to [Global].
 */
object AppComponents {
    @JvmStatic
    fun accountManager(): AccountManager = Global.accountManager()

    @JvmStatic
    fun defaultAccount(): Account = Global.defaultAccount()

    @JvmStatic
    fun features(): FeatureAvailability = Global.features()

    @JvmStatic
    fun file(): StoragePaths = Global.file()

    @JvmStatic
    fun httpClient(): OkHttpClient = Global.httpClient()

    @JvmStatic
    fun cookieUtil(): CookieUtil = Global.cookieUtil()

    @JvmStatic
    fun visibility(): VisibilityHolder = Global.visibility()
}
