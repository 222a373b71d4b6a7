package com.evernote.android.multishotcamera.magic

import android.content.Intent
import com.evernote.android.multishotcamera.magic.image.MagicImageResult

/**
 * What the multi-shot camera returns: the images taken, or the wish to pick them from the album
 * instead.
 */
class MagicResultIntent private constructor(private val intent: Intent) {

    val isOpenAlbum: Boolean get() = intent.getBooleanExtra(EXTRA_OPEN_ALBUM, false)

    val imageResults: ArrayList<MagicImageResult>
        get() = intent.getParcelableArrayListExtra(EXTRA_IMAGE_RESULTS) ?: ArrayList()

    companion object {
        private const val EXTRA_OPEN_ALBUM = "EXTRA_OPEN_ALBUM"
        private const val EXTRA_IMAGE_RESULTS = "EXTRA_IMAGE_RESULTS"

        /** A result without data, e.g. a cancelled camera's, is an empty result. */
        @JvmStatic
        fun wrap(data: Intent?): MagicResultIntent = MagicResultIntent(data ?: Intent())

        @JvmStatic
        fun create(openAlbum: Boolean, images: ArrayList<MagicImageResult>): Intent =
            Intent().putExtra(EXTRA_OPEN_ALBUM, openAlbum).putParcelableArrayListExtra(EXTRA_IMAGE_RESULTS, images)
    }
}
