/*
 * Receives a light and dark bitmap pair, stores both on the preview activity, and then asks it to
 * share the image.
 */
package com.evernote.ui.long_image

import android.graphics.Bitmap
import io.reactivex.functions.Consumer

internal class BitmapPairReadyConsumer<T>(private val activity: LongImagePreviewActivity) :
    Consumer<T> {
    override fun accept(t: T) {
        // An unchecked cast, so a value that is not a Pair fails here with ClassCastException.
        val pair = t as Pair<Bitmap, Bitmap>
        activity.lightBitmap = pair.first
        activity.darkBitmap = pair.second
        // Both fields are assigned before this call so that shareImage sees the new bitmaps.
        activity.shareImage()
    }
}
