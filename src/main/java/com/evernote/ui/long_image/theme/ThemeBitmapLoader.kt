/*
 * Loads a theme's five decoration images inside a Single and emits them as one ThemeBitmaps. Each
 * present URL is fetched through Glide with AuthHeaderProvider headers, and submit().get() blocks
 * until the bitmap arrives, so subscribe must run off the main thread. Progress goes to the
 * callback in steps of 20 after each slot, whether or not that slot had a URL, reaching 100 before
 * the result is emitted.
 */
package com.evernote.ui.long_image.theme

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class ThemeBitmapLoader(
    private val theme: ThemeData,
    private val view: View,
    private val callback: ThemeDownloadCallback
) : SingleOnSubscribe<ThemeBitmaps> {

    override fun subscribe(emitter: SingleEmitter<ThemeBitmaps>) {
        // A placeholder theme that already holds bitmaps is emitted as is, with no network load
        // and no progress calls.
        if (theme.isPlaceholder() && theme.bitmaps != null) {
            emitter.onSuccess(theme.bitmaps!!)
            return
        }
        val entity = theme.materialVip.entity
        // A null entity or URL leaves the slot null; an exception from get() escapes subscribe,
        // and Single.create turns it into onError.
        val leftTop = entity?.leftUp?.let {
            Glide.with(view).asBitmap()
                .load(GlideUrl(it, AuthHeaderProvider))
                .submit().get()
        }
        callback.onProgress(20)
        val leftBottom = entity?.leftLow?.let {
            Glide.with(view).asBitmap()
                .load(GlideUrl(it, AuthHeaderProvider))
                .submit().get()
        }
        callback.onProgress(40)
        val rightTop = entity?.rightUp?.let {
            Glide.with(view).asBitmap()
                .load(GlideUrl(it, AuthHeaderProvider))
                .submit().get()
        }
        callback.onProgress(60)
        val rightBottom = entity?.rightLow?.let {
            Glide.with(view).asBitmap()
                .load(GlideUrl(it, AuthHeaderProvider))
                .submit().get()
        }
        callback.onProgress(80)
        val background = entity?.background?.let {
            Glide.with(view).asBitmap()
                .load(GlideUrl(it, AuthHeaderProvider))
                .submit().get()
        }
        callback.onProgress(100)

        val bitmaps = ThemeBitmaps(
            leftTop = leftTop,
            leftBottom = leftBottom,
            rightTop = rightTop,
            rightBottom = rightBottom,
            background = background,
            thumbnail = null
        )
        emitter.onSuccess(bitmaps)
    }
}
