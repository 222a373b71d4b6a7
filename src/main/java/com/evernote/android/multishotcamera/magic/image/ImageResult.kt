package com.evernote.android.multishotcamera.magic.image

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** An image that a capture screen returns, saved at imagePath. */
abstract class ImageResult : Parcelable {
    abstract val imagePath: String
}

/** An image that the multi-shot camera took. */
@Parcelize
data class MagicImageResult(override val imagePath: String) : ImageResult()
