/*
 * Serves read-only note, resource and attribute data of the signed-in account to other apps, and
 * also serves note resource files. Each entry point runs a shared access check, then finds the
 * current account and injects that account's database and file helper into this instance before
 * using them, so the lateinit fields are read only after inject. Queries are chosen by exact URI
 * string and run as strict single-table SQLiteQueryBuilder queries. File requests are matched by
 * the UriMatcher filled in attachInfo and resolved through NoteFileHelper. Preference lookups and
 * file paths use the URI with its authority rewritten.
 */
package com.evernote.provider

import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.evernote.AppComponent
import com.evernote.android.arch.common.BaseContentProvider
import com.evernote.client.Account
import dagger.Lazy
import component.ComponentRegistry
import java.io.File

class ThirdPartyIntegrationProvider : BaseContentProvider() {

    /**
     * Filled by inject for the current account; reading it before inject has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: SQLiteDatabase

    lateinit var fileHelper: Lazy<NoteFileHelper>

    /**
     * URIs that were never registered match NO_MATCH (-1) and fall to the unsupported branch.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Looked up again on every read; context!! throws if the provider is not yet attached.
     */
    private inline val appComponent
        get() = ComponentRegistry.instance.get(context!!, AppComponent::class.java)

    private inline val component
        get() = appComponent.accountManager()

    /**
     * Builds a fresh account component on each call and overwrites database and fileHelper with
     * that account's instances.
     */
    private fun inject(account: Account) {
        appComponent.newAccountComponentBuilder().setAccount(account).build().injectThirdPartyProvider(this)
    }

    /**
     * Swaps the public authority text for the other provider's authority wherever it occurs in the
     * URI string, and leaves the path segments unchanged.
     */
    private fun toObnevioUri(uri: Uri) = Uri.parse(
        uri.toString()
            .replace("com.evernote.evernoteprovider", "com.obnevio.kollector.yinxiangprovider"))

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        // Uses the authority the provider was declared with, and each * matches a single path
        // segment, so notes/a/resources/b gives code 1.
        uriMatcher.addURI(info.authority, "notes/*/resources/*", 1)
    }

    /**
     * An offset of 0 with a length of -1 (UNKNOWN_LENGTH) exposes the whole file from its start.
     */
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? =
        AssetFileDescriptor(openFile(uri, mode), 0L, -1L)

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // Only the exact mode string "r" passes; "w", "rw" and similar modes go to
        // throwUnsupported before any access check.
        if (mode != "r") {
            throwUnsupported(uri)
        }

        EvernoteProvider.enforceAccess(context, uri, mode)

        return when (uriMatcher.match(uri)) {
            // A missing account or an unresolved path yields null, which reaches the outer elvis
            // and goes to throwUnsupported.
            1 -> component.account?.also(::inject)?.run {
                val fileHelper = this@ThirdPartyIntegrationProvider.fileHelper.get()
                val filePath = fileHelper.resolveUriPath(toObnevioUri(uri), mode)
                filePath?.let { ParcelFileDescriptor.open(File(it), ParcelFileDescriptor.MODE_READ_ONLY) }
            }
            else -> throwUnsupported(uri)
        } ?: throwUnsupported(uri)
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        EvernoteProvider.enforceAccess(context, uri, "r")

        // Matching is by exact string, so a query parameter, a trailing slash or a different
        // authority falls to else and returns null.
        return when (uri.toString()) {
            "content://com.evernote.evernoteprovider/allaccountnotes/contentclass/lg.qmemo",
            "content://com.evernote.evernoteprovider/allaccountnotes" -> {
                component.account?.also(::inject)?.run {
                    val dbNoteTable = "notes"
                    // Each requested name is qualified with the notes table, so the map holds only
                    // the columns the caller asked for.
                    val projectionMap = projection?.associate {
                        when (it) {
                            // linked_notebook_guid is always returned as null
                            "linked_notebook_guid" -> it to "null as $it"
                            else -> it to "$dbNoteTable.$it"
                        }
                    } ?: emptyMap()

                    // The same fixed filter applies to both note URIs, so the plain one also
                    // returns only active, unrestricted lg.qmemo notes. For example, the selection
                    // "title LIKE ?" becomes "...note_restrictions=0 AND (title LIKE ?)", and the
                    // parentheses stop a caller's OR from widening the result past the filter.
                    val noteRestriction = "$dbNoteTable.content_class='lg.qmemo'" +
                            " AND $dbNoteTable.is_active=1 AND $dbNoteTable.note_restrictions=0 "
                    val actualSelection =
                            noteRestriction + if (selection != null) "AND ($selection)" else ""

                    SQLiteQueryBuilder().run {
                        // Strict mode also checks the selection on its own and rejects one that
                        // would break out of the parentheses wrapped around it.
                        isStrict = true
                        tables = dbNoteTable
                        setProjectionMap(projectionMap)
                        query(database, projection, actualSelection, selectionArgs, null, null, sortOrder)
                    }
                }
            }
            "content://com.evernote.evernoteprovider/resources" -> {
                component.account?.also(::inject)?.run {
                    val dbResourceTable = "resources"
                    val projectionMap = projection?.associate {
                        it to "$dbResourceTable.$it"
                    } ?: emptyMap()

                    SQLiteQueryBuilder().run {
                        isStrict = true
                        tables = dbResourceTable
                        setProjectionMap(projectionMap)
                        // Unlike the notes route, the caller's selection is passed through as
                        // given, with no row filter added.
                        query(database, projection, selection, selectionArgs, null, null, sortOrder)
                    }
                }
            }
            "content://com.evernote.evernoteprovider/noteattrdata" -> {
                component.account?.also(::inject)?.run {
                    val dbNoteAttribDataTable = "note_attribs_map_data"
                    val projectionMap = projection?.associate {
                        it to "$dbNoteAttribDataTable.$it"
                    } ?: emptyMap()

                    SQLiteQueryBuilder().run {
                        isStrict = true
                        tables = dbNoteAttribDataTable
                        setProjectionMap(projectionMap)
                        query(database, projection, selection, selectionArgs, null, null, sortOrder)
                    }
                }
            }
            "content://com.evernote.evernoteprovider/preference/username" -> EvernoteProvider.queryPreference(toObnevioUri(uri))
            "content://com.evernote.evernoteprovider/preference/is_loggedin" -> EvernoteProvider.queryPreference(toObnevioUri(uri))
            else -> null
        }
    }
}
