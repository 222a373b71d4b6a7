package com.evernote.publicinterface

import android.net.Uri

/** The app's own link schemes: links into the app begin with one of these. */
object EvernoteContract {
    @JvmField
    val EVERNOTE_SCHEME_URI: Uri = Uri.parse("evernote:///")

    @JvmField
    val OBNEVIO_SCHEME_URI: Uri = Uri.parse("obnevio:///")
}
