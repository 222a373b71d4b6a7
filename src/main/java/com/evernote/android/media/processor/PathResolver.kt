package com.evernote.android.media.processor

import android.net.Uri

/** Finds the file path behind a media URI, or null when it has none. */
interface PathResolver {
    fun resolve(uri: Uri): String?
}
