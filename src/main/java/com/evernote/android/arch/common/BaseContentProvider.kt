package com.evernote.android.arch.common

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

/**
 * Base of the app's content providers: every operation a provider does not override is refused
 * for the URI it was asked about.
 */
abstract class BaseContentProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throwUnsupported(uri)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throwUnsupported(uri)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throwUnsupported(uri)

    /** For an operation or a URI that this provider does not serve. */
    protected fun throwUnsupported(uri: Uri): Nothing =
        throw UnsupportedOperationException("Unsupported operation for uri: $uri")

    /** For a URI that the caller may not access. */
    protected fun rejectUri(uri: Uri): Nothing =
        throw SecurityException("Access denied for uri: $uri")
}
