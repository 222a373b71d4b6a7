/*
 * Supplies URL stream handlers that open http and https connections through OkHttp's
 * HttpURLConnection wrappers, but only once an account exists or an agreement broadcast has
 * arrived. Each handler's openConnection calls createConnection, which checks that gate. If the
 * gate is closed, it registers a one-shot receiver and returns null. The receiver sets the shared
 * userAgreed flag, which later connections read. receiverRegistered keeps registration to a single
 * time.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.evernote.Evernote
import com.evernote.util.Global
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory
import okhttp3.OkHttpClient
import okhttp3.internal.huc.OkHttpURLConnection
import okhttp3.internal.huc.OkHttpsURLConnection

/**
 * 使用OkhttpUrlConnection 代替URLConnection
 */
class YXURLStreamHandlerFactory : URLStreamHandlerFactory {

    /**
     * Written by the broadcast receiver and read on whichever thread opens a connection, hence
     * volatile.
     */
    @Volatile
    private var userAgreed = false
    private var receiverRegistered = false
    private val httpClient by lazy {
        OkHttpClient.Builder()
                .build()
    }

    /**
     * Builds an http or https connection, each from a new builder of the shared lazy client with
     * the given proxy. Until an account exists or agreement arrives, it only ensures the receiver
     * is registered and then returns null.
     */
    private fun createConnection(url: URL, proxy: Proxy?): HttpURLConnection? {
        val user = Global.accountManager()
        if (user.hasAccount() || userAgreed) {
            return when (url.protocol) {
                "http" -> OkHttpURLConnection(url, httpClient.newBuilder()
                        .proxy(proxy)
                        .build())
                "https" -> OkHttpsURLConnection(url, httpClient.newBuilder()
                        .proxy(proxy)
                        .build())
                else -> throw IllegalArgumentException("Unexpected protocol: " + url.protocol)
            }
        }else{
            registerAgreeReceiver()
        }
        return null
    }

    @Synchronized
    private fun registerAgreeReceiver(){
        // Because the method is synchronized, the receiver is registered at most once. The
        // receiver unregisters itself after its first broadcast.
        if(receiverRegistered)return
        receiverRegistered = true
        val agreeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                userAgreed = true
                Evernote.getEvernoteApplicationContext().unregisterReceiver(this)
            }
        }
        Evernote.getEvernoteApplicationContext().registerReceiver(agreeReceiver, IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY"))
    }

    /**
     * Returns a handler only for http and https. For other protocols, null lets java.net.URL fall
     * back to its default handler.
     */
    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? {
        return when (protocol) {
            "http", "https" -> object : URLStreamHandler() {
                override fun getDefaultPort(): Int {
                    return when (protocol) {
                        "http" -> 80
                        "https" -> 443
                        else -> throw AssertionError()
                    }
                }

                override fun openConnection(url: URL): URLConnection? {
                    return createConnection(url, null)
                }

                override fun openConnection(url: URL, proxy: Proxy): URLConnection? {
                    return createConnection(url, proxy)
                }
            }
            else -> null
        }
    }
}
