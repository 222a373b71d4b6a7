/*
 * Owns the OkHttp client for clip image downloads and wraps each load in a Single backed by an
 * ImageDownloadSubscriber, which reuses this client and the stripWebpParams extension.
 */
package com.obnevio.clipper

import android.net.Uri
import app.remoteconfig.ConfigManager
import com.obnevio.clipper.bean.ClipImageBean
import io.reactivex.Single
import org.jetbrains.anko.AnkoLogger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * description: Repository API to get image from url,
 * Also responsible for strip webp parameter
 **/
class WebClipImageLoader : AnkoLogger {
    /**
     * The client is built on the first access to client, not when the loader is created.
     */
    private val lazyClient = lazy(HttpClientFactory)
    internal val client: OkHttpClient by lazyClient

    private object HttpClientFactory : () -> OkHttpClient {
        override fun invoke() = OkHttpClient.Builder().run {
            connectTimeout(45, TimeUnit.SECONDS)
            // A zero read or write timeout means no timeout, so only connecting is limited, to 45
            // seconds.
            readTimeout(0, TimeUnit.SECONDS)
            writeTimeout(0, TimeUnit.SECONDS)
            build()
        }
    }

    /** Downloads the image to cachePath, sending the page it came from as the referer. */
    fun load(cachePath: String, imageUrl: String, referer: String?): Single<ClipImageBean> =
            Single.create(ImageDownloadSubscriber(this, cachePath, imageUrl, referer))

    /**
     * When the remote flag is on (default true), drops every query parameter whose value equals
     * webp ignoring case, e.g. img.jpg?fmt=WEBP&w=100 becomes img.jpg?w=100; a name repeated in
     * the query keeps only its first value.
     */
    internal fun String.stripWebpParams(): String {
        val uri = Uri.parse(this)
        if (uri != null &&
                ConfigManager.getInstance().getValue("webclip_strip_webp_param",
                        true)) {
            val newBuilder = uri.buildUpon()?.run {
                clearQuery()
            }
            uri.queryParameterNames.forEach { name ->
                val query = uri.getQueryParameter(name)?.let {
                    if (it.compareTo("webp", true) == 0) {
                        return@forEach
                    }
                    it
                }
                if (name != null && query != null) newBuilder?.appendQueryParameter(name, query)
            }
            val newUri = newBuilder?.build()
            return newUri?.toString() ?: this
        }
        return this
    }
}
