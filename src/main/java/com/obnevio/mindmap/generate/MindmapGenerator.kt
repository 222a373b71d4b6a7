/*
 * Builds a mindmap-table note from notes in the account's note store and saves it as a new draft.
 * noteBookDir first checks that the account level grants the notebook-dir permission. It then
 * works in the activity's lifecycle scope on the IO dispatcher: it queries notes, hangs each one
 * as a child Node under a single root, and serializes that tree with Gson into an ENML document.
 * The document is written to a timestamped file in the draft directory, and a DraftNoteTask is
 * started whose save request supplies the title, content class and file URI, then tracks an
 * analytics event once the save succeeds.
 */
package com.obnevio.mindmap.generate

import android.app.Activity
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.account.AccountLevel
import app.analytics.AnalyticsField
import app.note.Note
import com.evernote.Evernote
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.note.composer.draft.DraftMeta
import com.evernote.note.composer.draft.DraftNoteTask
import com.evernote.publicinterface.ProviderUris
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.lightnote.R
import com.obnevio.mindmap.analytics.AnalyticsBuilder
import content.ContentClasses
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import permission.PermissionType
import request.AbstractSaveRequest
import space.link.LinkUtils
import java.io.File

object MindmapGenerator {

    @JvmStatic
    fun noteBookDir(
        activity: Activity,
        targetNotebook: String?,
        selectNotes: HashMap<*, *>?,
        from: String?
    ) {
        // Returns silently for a plain Activity, since lifecycleScope is only reachable through
        // the AppCompatActivity lifecycle owner.
        if (activity !is AppCompatActivity) return
        // Only the map's values are used, each cast to String, so a non-String value throws here;
        // a null map yields null, which later takes the same path as an empty selection.
        val noteGuids = selectNotes?.map { it.value as String }

        val defaultAccount = Global.defaultAccount()
        // Permissions granted by the account level: PRO gets outline, PREMIUM and PRO get image export and notebook dir
        val required = PermissionType.PERMISSION_NOTEBOOK_DIR
        val accountType = Global.accountManager().account.accountType
        val levelPermissions = if (accountType == AccountLevel.PRO) {
            PermissionType.PERMISSION_OUTLINE.value or 0
        } else {
            0
        }
        val granted = if (accountType == AccountLevel.PREMIUM || accountType == AccountLevel.PRO) {
            PermissionType.PERMISSION_EXPORT_IMG.value or levelPermissions or required.value
        } else {
            levelPermissions
        }
        // Proceeds only when every bit of required is present in granted. For a PREMIUM or PRO
        // account, granted includes required.value, so the check passes; any other level has
        // granted 0 and returns without doing anything.
        if ((required.value and granted) != required.value) {
            return
        }
        // The coroutine is tied to the activity's lifecycle, so it is cancelled if the activity is
        // destroyed before the draft task starts.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // The draft goes to the default notebook when no target is given, but the query below
            // then covers active notes from all notebooks.
            val notebookGuid = targetNotebook ?: defaultAccount.info().defaultNotebookGuid
            val root = activity.resources.getString(R.string.mindmap_node_mindmap_table)
            // The root's id "1" is the parent id passed to every child Node below.
            val root1 = Node(
                "1", root,
                children = mutableListOf()
            )
            if (noteGuids.isNullOrEmpty()) {
                val projection = arrayOf("guid", "title")
                val where = if (targetNotebook == null) {
                    Pair("is_active=?", arrayOf("1"))
                } else {
                    Pair(
                        "is_active=? AND notebook_guid=?",
                        arrayOf("1", targetNotebook)
                    )
                }
                // Sorting by updated DESC makes the children appear newest first.
                val noteCursor = defaultAccount.noteProvider.query(
                    Uri.withAppendedPath(
                        ProviderUris.authorityUri,
                        "allnotes"
                    ), projection, where.first, where.second, "updated DESC"
                )
                noteCursor.use {
                    // A null cursor or an empty result adds no children, so the note is still
                    // saved with just the root.
                    if (it?.moveToFirst() == true) {
                        do {
                            val guid = it.getString(it.getColumnIndex("guid"))
                            val title = it.getString(it.getColumnIndex("title"))
                            val relatedUrl = RelatedUrl(
                                "note",
                                LinkUtils.noteUri(Global.accountManager().account, guid, "").toString(),
                                title
                            )
                            root1.children?.add(Node(guid, title, "1", relatedUrl))
                        } while (it.moveToNext())
                    }
                }

            } else {
                // Runs one query per selected guid, so children follow the map's iteration order;
                // a guid with no active row adds nothing, and a repeated value adds the note
                // twice.
                noteGuids.forEach { guid ->
                    val noteCursor =
                        defaultAccount.noteProvider.query(
                            Uri.withAppendedPath(
                                ProviderUris.authorityUri,
                                "allnotes"
                            ), arrayOf("guid", "title"),
                            "guid=?", arrayOf(guid), "updated DESC"
                        )
                    noteCursor.use {
                        if (it?.moveToFirst() == true) {
                            do {
                                val noteGuid = it.getString(it.getColumnIndex("guid"))
                                val title = it.getString(it.getColumnIndex("title"))
                                val relatedUrl = RelatedUrl(
                                    "note",
                                    LinkUtils.noteUri(Global.accountManager().account, noteGuid, "").toString(),
                                    title
                                )
                                root1.children?.add(Node(noteGuid, title, "1", relatedUrl))
                            } while (it.moveToNext())
                        }
                    }
                }
            }
            val json = Gson().toJson(root1)
            // The JSON tree sits in a center element hidden with display:none.
            val content = """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$json</center>
             </en-note>
            """.trimIndent()
            val dir = defaultAccount.fileHelper.getDraftDirectory(notebookGuid, false, true)
            val file = File(dir)
            // Creates the draft directory and any missing parents before writing the file.
            if (!file.exists()) {
                file.mkdirs()
            }
            // The name is the current time in milliseconds; if a file with that name already
            // exists, createNewFile returns false and writeText overwrites it.
            val resPath = dir + File.separator + System.currentTimeMillis() + ".enml"
            val file1 = File(resPath)
            file1.createNewFile()
            file1.writeText(content)
            val draftNote = DraftNoteTask(
                Evernote.getInstance(), null, notebookGuid, false, true,
                object : AbstractSaveRequest() {
                    override fun onSaveFinish(
                        error: String?,
                        guid: String?,
                        wasCreated: Boolean
                    ) {
                        // A failed save skips analytics entirely.
                        if (error != null) return
                        val analyticsBuilder = AnalyticsBuilder()
                        analyticsBuilder.setScreen("mindmap_editor")
                        analyticsBuilder.setFrom(from)
                        // NOTE_ID is added only when the save returned a guid; USER_ID is always
                        // added.
                        guid?.let { analyticsBuilder.addField(AnalyticsField.NOTE_ID to it) }
                        analyticsBuilder.addField(
                            AnalyticsField.USER_ID to
                                    Global.accountManager().account.userId.toString()
                        )
                        AnalyticsTracker.trackEvent(
                            analyticsBuilder.category,
                            "click_create_mindmap_table",
                            analyticsBuilder.params,
                            analyticsBuilder.extras,
                            null
                        )
                        activity.isDestroyed
                    }

                    override fun getMetaInfo(metaInfo: DraftMeta) {
                        // The draft title is the same string resource used for the root node's
                        // label.
                        metaInfo.title = activity.resources.getString(R.string.mindmap_node_mindmap_table)
                        metaInfo.setContentClass(ContentClasses.MINDMAP_TABLE)
                    }

                    override fun getNoteContentUri(): Uri {
                        // The draft content is read from the .enml file written above.
                        return Uri.fromFile(file1)
                    }

                    override fun getSaveMode(note: Note): Int {
                        // Returns the same mode for every note.
                        return 1
                    }

                    override fun getTags(): List<String>? {
                        // Returning null supplies no tag list for the draft.
                        return null
                    }
                }, Global.defaultAccount()
            )
            // The file, request object and notebook guid must all be ready before this call,
            // because the task reads them through the save request.
            draftNote.start()
        }

    }
}
