/*
 * Decodes two image files, a light one and a dark one, and emits them together as a single Rx
 * success value. It is meant as the source of a Single, so the decoding runs on whatever scheduler
 * the subscription uses.
 */
package com.evernote.ui.long_image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class BitmapPairLoader<T>(private val path: String, private val darkPath: String) :
    SingleOnSubscribe<Pair<Bitmap, Bitmap>> {
    override fun subscribe(em: SingleEmitter<Pair<Bitmap, Bitmap>>) {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        // If either decode returns null, assigning it to a non-null Bitmap throws before onSuccess
        // is reached.
        val bitmap: Bitmap = BitmapFactory.decodeFile(path, options)
        val bitmapDark: Bitmap = BitmapFactory.decodeFile(darkPath, options)
        em.onSuccess(Pair(bitmap, bitmapDark))
    }
}
