package com.evernote.ui.gallery

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A note whose pictures the gallery shows, when it shows those of several notes. */
@Parcelize
class GalleryNoteInformation(@JvmField val mNoteGuid: String?, @JvmField val mIsLinked: Boolean) : Parcelable
