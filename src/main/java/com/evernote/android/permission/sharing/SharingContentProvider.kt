/*
 * Serves files that other apps reach by content URI, looking each URI up in the shared companion
 * registry to find its file and the access it allows. A URI missing from the registry, or opened
 * with a mode it does not allow, goes to rejectUri in every entry point. Injected lookups are
 * wrapped in Lazy and resolved on first use. Other code fills fileRegistry, and the companion also
 * holds the authority string.
 */
package com.evernote.android.permission.sharing

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import com.evernote.android.arch.common.BaseContentProvider
import component.ComponentRegistry
import app.sharing.SharingIntentHelper.AccessMode
import app.sharing.SharingProviderBinder
import app.sharing.SharingResourceResolver
import dagger.Lazy
import java.io.File
import java.util.LinkedHashMap
import javax.inject.Inject
import util.system.MimeTypeProvider

class SharingContentProvider : BaseContentProvider() {

    /**
     * These lateinit fields must be set before getType or query runs, or reading them throws.
     */
    @Inject lateinit var mimeTypeFinder: Lazy<out MimeTypeProvider>
    @Inject lateinit var fileSharingAppAdapter: Lazy<out SharingResourceResolver>

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        // The authority goes into the companion, so the last provider attached sets the value
        // every caller sees.
        authority = info.authority;
    }

    /**
     * Registered files get the type reported for the file itself; all other URIs get the generic
     * binary type.
     */
    override fun getType(uri: Uri): String? {
        fileRegistry[uri]?.also { (file, _) ->
            return mimeTypeFinder.get().mimeTypeOf(file)
        }
        return "application/octet-stream"
    }

    override fun onCreate(): Boolean {
        ComponentRegistry.getComponent(this.context!!, SharingProviderBinder::class.java)
                .bindProvider(this)
        return true
    }

    /**
     * The requested mode must appear exactly in the entry's allowed modes, e.g. "rw" is refused
     * when only "r" is listed, before being parsed into open flags.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (file, accessMode) = fileRegistry[uri] ?: run {
            rejectUri(uri)
        }
        return if (mode in accessMode.modes) {
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        } else {
            rejectUri(uri)
        }
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val (file, _) = fileRegistry[uri] ?: run {
            rejectUri(uri)
        }
        // a requested projection always gets the _data column appended
        val columns = projection?.let { if (it.contains("_data")) it else it + "_data" } ?: DEFAULT_PROJECTION
        // For projection [DISPLAY_NAME] the columns are [DISPLAY_NAME, "_data"] and the values
        // [hash or file name, null]; any column other than name or size is null.
        val values = columns.map {
            when (it) {
                OpenableColumns.DISPLAY_NAME -> fileSharingAppAdapter.get().getFileHash(file) ?: file.name
                OpenableColumns.SIZE         -> file.length()
                else                         -> null
            }
        }
        // The cursor always holds exactly one row, whatever the projection.
        return MatrixCursor(columns, 1).apply {
            addRow(values.toTypedArray())
        }
    }

    companion object {

        lateinit var authority: String
        private val DEFAULT_PROJECTION = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "_data")

        /**
         * Keys are matched by Uri equality, so a client must use the exact URI that was
         * registered.
         */
        val fileRegistry: MutableMap<Uri, Pair<File, AccessMode>> = LinkedHashMap()
    }
}
