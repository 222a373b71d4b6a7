/*
 * Models each step of a sync run as an immutable event object that can turn itself into a
 * broadcast Intent. The twelve subclasses that implement ProgressProvider also build a SyncStatus
 * that a sync indicator can show. A producer creates one subclass instance per milestone, such as
 * sync start, chunk or content download, upload, completion or error. buildIntent packs the
 * constructor fields into extras under a fixed action string. Progress events compute their
 * notification once, during construction, from the same fields plus string resources read through
 * the shared application context. Percentages come from integer division of an index by a total,
 * and out-of-range inputs give a status without a progress value.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.SyncStatus
import com.obnevio.lightnote.R
import app.note.ServiceLevel

/**
 * account is nullable here, and several subclasses narrow it to non-null by overriding it.
 * persistent defaults to false and is passed as true only by SyncDone and SyncError.
 */
sealed class SyncEvent(open val account: Account?, open val persistent: Boolean = false) {

    /**
     * Provides some extra information that the UI sync indicator could use to display progress to the user
     */
    interface ProgressProvider {
        /**
         * Each implementing event assigns this in its own property initializer, so the value
         * reflects resources (and, for SyncError, network state) at the moment the event is
         * constructed, not when it is read. Because it is a body property, it is left out of the
         * data class equals, hashCode and copy.
         */
        val notification: SyncStatus
    }

    /**
     * Returns null for LinkedNotebookUpdated and AccountSyncCompleted, so callers must handle a
     * missing Intent. Many events add nullable fields only when they are non-null, while others,
     * such as NoteUploaded, put them even when null. Receivers should therefore treat optional
     * keys as either absent or null.
     */
    internal abstract fun buildIntent(): Intent?

    protected val context: Context = Evernote.getAppContext()

    /**
     * Announces the start of a sync. Its status has a message but no progress value, and its
     * intent carries no extras.
     */
    data class SyncStarted(override val account: Account?):SyncEvent(account, false), ProgressProvider{
        // context is set in the SyncEvent constructor, which runs before any subclass property
        // initializer, so notification can read it here. Each notification is built once, when the
        // event is created, and its text does not change after that.
        override val notification = SyncStatus(account = account, statusMsg = context.getString(R.string.sync_started))
        override fun buildIntent(): Intent = Intent("com.obnevio.action.SYNC_STARTED")
    }

    data class ChunkStarted(override val account: Account,
                            private val startUsn: Int,
                            private val maxUsn: Int,
                            private val notebookName: String?,
                            private val linkedNotebookGuid: String?,
                            private val business: Boolean):SyncEvent(account, false), ProgressProvider{

        /**
         * The ints and the business flag are always added. The notebook name and linked notebook
         * guid are added only when set, so an unnamed chunk has no notebook_name key rather than a
         * null one.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.CHUNK_STARTED").apply {
            putExtra("start_usn", startUsn)
            putExtra("max_usn", maxUsn)
            notebookName?.let { putExtra("notebook_name", it) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
            putExtra("is_business", business)
        }

        /**
         * Progress is startUsn as a whole percent of maxUsn: startUsn 250 with maxUsn 1000 gives
         * 25000 / 1000 = 25. A startUsn of -1, or a maxUsn of zero or less, skips the division and
         * so avoids dividing by zero. That case falls back to a status with only a message.
         */
        override val notification: SyncStatus = when {
            startUsn != -1 && maxUsn > 0 -> {
                val progress = startUsn.times(100).div(maxUsn)
                // business takes priority over any notebook name. A null or blank name gives the
                // plain headers text. Otherwise sync_status formats the headers text together with
                // the notebook name.
                val message = when {
                    business -> context.getString(R.string.business_sync_status)
                    notebookName.isNullOrBlank() -> context.getString(R.string.downloading_headers)
                    else -> context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
                }
                SyncStatus(account = account, progress = progress, statusMsg = message)
            }
            else -> SyncStatus(account = account, statusMsg = when {
                business -> context.getString(R.string.business_sync_status)
                notebookName.isNullOrBlank() -> context.getString(R.string.downloading_headers)
                else -> context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
            })
        }
    }

    data class ChunkDone(override val account: Account,
                         private val usn: Int,
                         private val startUsn: Int,
                         private val maxUsn: Int,
                         private val notebookName: String?,
                         private val linkedNotebookGuid: String?,
                         private val business: Boolean): SyncEvent(account, false), ProgressProvider{

        override fun buildIntent(): Intent = Intent("com.obnevio.action.CHUNK_DONE").apply {
            putExtra("usn", usn)
            putExtra("start_usn", startUsn)
            putExtra("max_usn", maxUsn)
            notebookName?.let { putExtra("notebook_name", it) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
            putExtra("is_business", business)
        }

        /**
         * Same message rules as ChunkStarted, with the percentage also taken from startUsn and
         * maxUsn. usn is sent only as an intent extra and does not affect the status.
         */
        override val notification: SyncStatus = when {
            startUsn != -1 && maxUsn > 0 -> {
                val progress = startUsn.times(100).div(maxUsn)
                val message = when {
                    business -> context.getString(R.string.business_sync_status)
                    notebookName.isNullOrBlank() -> context.getString(R.string.downloading_headers)
                    else -> context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
                }
                SyncStatus(account = account, progress = progress, statusMsg = message)
            }
            else -> SyncStatus(account = account, statusMsg = when {
                business -> context.getString(R.string.business_sync_status)
                notebookName.isNullOrBlank() -> context.getString(R.string.downloading_headers)
                else -> context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
            })
        }

    }

    data class MetadataDone(override val account: Account?,
                            private val firstSync: Boolean):SyncEvent(account, false), ProgressProvider{
        /**
         * firstSync picks between the metadata-complete and headers-downloaded strings, and the
         * same flag is sent as is_first_sync.
         */
        override val notification: SyncStatus = SyncStatus(account = account, statusMsg = context.getString(if (firstSync) R.string.sync_meta_complete else R.string.headers_downloaded))
        override fun buildIntent(): Intent = Intent("com.obnevio.action.METADATA_DONE").apply {
            putExtra("is_first_sync", firstSync)
        }
    }

    data class PlaceDone(override val account: Account?,
                         private val index: Int,
                         private val count: Int): SyncEvent(account, false), ProgressProvider{
        override fun buildIntent(): Intent = Intent("com.obnevio.action.PLACE_DONE").apply {
            putExtra("index", index)
            putExtra("count", count)
        }

        /**
         * index 3 of count 12 gives 300 / 12 = 25 percent with the location message. An index of
         * -1, or a count of zero or less, yields a SyncStatus carrying only the account, with no
         * message.
         */
        override val notification: SyncStatus = when {
            index != -1 && count > 0 -> {
                val progress = index.times(100).div(count)
                SyncStatus(account = account, progress = progress, statusMsg = context.getString(R.string.downloading_location))
            }
            else -> SyncStatus(account = account)
        }
    }

    /**
     * notebookGuid and linkedNotebookGuid are public, unlike the other fields, so code holding the
     * event object can read them directly.
     */
    data class ContentDone(override val account: Account,
                           private val guid: String,
                           private val usn: Int,
                           private val index: Int,
                           private val count: Int,
                           private val title: String?,
                           val notebookGuid: String?,
                           private val notebookName: String?,
                           val linkedNotebookGuid: String?,
                           private val taskType: Int) : SyncEvent(account, false), ProgressProvider {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.CONTENT_DONE").apply {
            putExtra("guid", guid)
            // title is put even when null, while the notebook fields below are added only when
            // set.
            putExtra("title", title)
            putExtra("usn", usn)
            putExtra("index", index)
            putExtra("count", count)
            notebookGuid?.let { putExtra("notebook_guid", it) }
            notebookName?.let { putExtra("notebook_name", it) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
            // A negative taskType leaves task_type out of the intent entirely.
            if (taskType >= 0) {
                putExtra("task_type", taskType)
            }
        }

        /**
         * Only task types 1 and 2 set a message and a percentage; for example, type 1 with index 5
         * of count 20 gives 25. For any other type, progress stays -1 and the message stays empty.
         * A notebook name is then still formatted in, with an empty lead text.
         */
        override val notification: SyncStatus = when {
            index != -1 && count > 0 -> {
                var indeterminateProgress = -1
                var message = ""
                // task type 1 downloads note text, 2 downloads snippets
                if (taskType == 1) {
                    message = context.getString(R.string.notebook_downloading_text)
                    indeterminateProgress = index.times(100).div(count)
                } else if (taskType == 2) {
                    message = context.getString(R.string.notebook_downloading_snippets)
                    indeterminateProgress = index.times(100).div(count)
                }
                if (!notebookName.isNullOrBlank()) {
                    message = String.format(context.getString(R.string.sync_status), message, notebookName)
                }
                // The progress passed here is -1 whenever taskType was neither 1 nor 2.
                SyncStatus(account = account, progress = indeterminateProgress, statusMsg = message)
            }
            else -> SyncStatus(account = account)
        }

    }

    data class NoteUploaded(override val account: Account?,
                            private val guid: String?,
                            private val oldGuid: String?,
                            private val title: String?,
                            private val usn: Int,
                            private val index: Int,
                            private val count: Int,
                            private val noteType: Int,
                            private val linkedNotebookGuid: String?,
                            private val contentClass: String?,
                            private val hash: String?,
                            private val editable: Boolean,
                            private val noteResourcesUpdated: Boolean,
                            private val active: Boolean,
                            private val notebookGuid: String?): SyncEvent(account, false), ProgressProvider {
        /**
         * active selects NOTE_UPLOADED versus NOTE_DELETED. Both actions receive every field under
         * the same keys, whether the value is null or not.
         */
        override fun buildIntent() = Intent(if (active) "com.obnevio.action.NOTE_UPLOADED" else "com.obnevio.action.NOTE_DELETED").apply {
            putExtra("guid", guid)
            putExtra("old_guid", oldGuid)
            putExtra("title", title)
            putExtra("usn", usn)
            putExtra("index", index)
            putExtra("count", count)
            putExtra("note_type", noteType)
            putExtra("linked_notebook_guid", linkedNotebookGuid)
            putExtra("CONTENT_CLASS", contentClass)
            putExtra("hash", hash)
            putExtra("is_editable", editable)
            putExtra("EXTRA_NOTE_RESOURCES_UPDATED", noteResourcesUpdated)
            putExtra("notebook_guid", notebookGuid)
        }

        /**
         * A percentage is shown only when count is greater than 2; for one or two notes the status
         * shows only the per-note message. index 3 of count 3 gives 100, which switches to status
         * 2 and the notes-uploaded text. index 1 of 4 gives 25, with status 0 and the title in the
         * uploading text.
         */
        override val notification: SyncStatus = when {
            index != -1 && count > 2 -> {
                val progress = index.times(100).div(count)
                when {
                    progress >= 100 -> SyncStatus(account = account, progress = progress, status = 2, statusMsg = context.getString(R.string.notes_uploaded))
                    else -> SyncStatus(account = account, progress = progress, status = 0, statusMsg = context.getString(R.string.uploading_notes, title))
                }
            }
            else -> SyncStatus(account = account, status = 0, statusMsg = context.getString(R.string.uploading_notes, title))
        }
    }

    data class WorkspaceUploaded(override val account: Account,
                                 val oldGuid: String,
                                 val newGuid: String): SyncEvent(account, false){
        /**
         * Only broadcasts, with no status. The new guid goes under the plain guid key and the
         * previous one under old_guid.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.WORKSPACE_UPLOADED").apply {
            putExtra("guid", newGuid)
            putExtra("old_guid", oldGuid)
        }
    }

    data class ResourceUploaded(override val account: Account?,
                                private val resGuid: String,
                                private val noteGuid: String,
                                private val isLinked: Boolean,
                                private val hash: String,
                                private val uploadStatus: Int): SyncEvent(account){
        /**
         * An uploadStatus of 0 selects the uploading action; every other value selects the
         * uploaded action. isLinked is sent as the int 1 or 0 rather than a boolean, so receivers
         * must read it as an int extra.
         */
        override fun buildIntent(): Intent = Intent(if (uploadStatus == 0) "com.obnevio.action.ACTION_RESOURCE_UPLOADING" else "com.obnevio.action.ACTION_RESOURCE_UPLOADED").apply {
            putExtra("note_guid", noteGuid)
            putExtra("guid", resGuid)
            putExtra("hash", hash)
            putExtra("is_linked_flag", if (isLinked) 1 else 0)
        }
    }

    data class NotebookUploaded(override val account: Account,
                                private val notebookGuid: String,
                                private val oldNotebookGuid: String): SyncEvent(account){
        /**
         * Sends both the current and the previous notebook guid, and produces no status.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.NOTEBOOK_UPLOADED").apply {
            putExtra("notebook_guid", notebookGuid)
            putExtra("old_notebook_guid", oldNotebookGuid)
        }
    }

    /**
     * Passes persistent as true, as SyncError does. Its status is built from the outcome flag and
     * the finish time.
     */
    data class SyncDone(override val account: Account,
                        private val usn: Int,
                        val success: Boolean,
                        private val syncType: SyncService.SyncType?,
                        private val timeFinished: Long,
                        private val hasOfflineSearchableChanges: Boolean,
                        private val lowMemory: Boolean,
                        private val emptyTrashCount: Int): SyncEvent(account, true), ProgressProvider{
        override fun buildIntent(): Intent = Intent("com.obnevio.action.SYNC_DONE").apply {
            putExtra("usn", usn)
            putExtra("time_finished", timeFinished)
            putExtra("success", success)
            // The sync type travels as its enum ordinal and is omitted when null. Reordering the
            // SyncService.SyncType constants therefore changes what receivers decode.
            syncType?.let { putExtra("sync_type", it.ordinal) }
            putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
            putExtra("EXTRA_LOW_MEMORY", lowMemory)
            // A negative emptyTrashCount leaves the extra out, so receivers see no count instead
            // of -1.
            if (emptyTrashCount >= 0) {
                putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
        }

        /**
         * progress is -1 in both branches. On success, the message shows the finish time as an
         * abbreviated date without the year plus a short time, with status 2. When success is
         * false, status 3 goes with the cancelled text.
         */
        override val notification: SyncStatus = when {
            success -> {
                val dateStr = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH)
                val timeStr = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)
                SyncStatus(account = account, progress = -1, status = 2, lowMemory = lowMemory, statusMsg = String.format(context.getString(R.string.last_sync_completed), dateStr, timeStr))
            }
            else -> SyncStatus(account = account, progress = -1, status = 3, lowMemory = lowMemory, statusMsg = context.getString(R.string.sync_cancelled))
        }
    }

    /**
     * Every field except account has a default, so Kotlin callers can report an error with only
     * the account, or name just the fields they need.
     */
    data class SyncError(override val account: Account,
                         private val message: String? = null,
                         private val type: String? = null,
                         private val timeFinished: Long = System.currentTimeMillis(),
                         private val hasOfflineSearchableChanges: Boolean = false,
                         private val lowMemory: Boolean = false,
                         private val source: String? = null,
                         private val emptyTrashCount: Int = -1,
                         private val linkedNotebookGuid: String? = null): SyncEvent(account, true), ProgressProvider{

        /**
         * Supplies the same values as the primary constructor's defaults. Java cannot use Kotlin
         * default arguments without JvmOverloads, so this three-argument form is the short one
         * available there.
         */
        constructor(account: Account, message: String?, type: String?): this(account, message, type, System.currentTimeMillis(), false, false, null, -1, null)

        override val notification: SyncStatus = run {
            // The error text passed to the constructor is not used for the status. The only detail
            // shown is the no-network string, and only if the device is offline when the event is
            // constructed; otherwise this is empty.
            val status = when {
                NetworkUtils.isOffline(context) -> context.getString(R.string.no_network)
                else -> ""
            }
            val dateStr = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH)
            val timeStr = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)
            // This local message shadows the message property inside the block, and buildIntent
            // still reads the property. An empty or whitespace-only status selects the
            // without-error format, which takes only the date and time.
            val message = when {
                status.isNotEmpty() && TextUtils.getTrimmedLength(status) != 0 -> String.format(context.getString(R.string.last_sync_failed_with_error), dateStr, timeStr, status)
                else -> String.format(context.getString(R.string.last_sync_failed_without_error), dateStr, timeStr)
            }
            // status 1 marks an error. No progress value is passed.
            SyncStatus(account = account, status = 1, lowMemory = lowMemory, statusMsg = message)
        }

        /**
         * Unlike the notification, the intent carries the caller's message, type and source when
         * they are set.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.SYNC_ERROR").apply {
            putExtra("time_finished", timeFinished)
            putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
            putExtra("EXTRA_LOW_MEMORY", lowMemory)
            message?.let { putExtra("message", it) }
            type?.let { putExtra("type", it) }
            source?.let { putExtra("source", it) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
            if (emptyTrashCount >= 0) {
                putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
        }

    }

    data class ResourceDone(override val account: Account,
                            private val guid: String,
                            private val noteGuid: String,
                            private val usn: Int,
                            private val index: Int,
                            private val count: Int,
                            private val notebookName: String?,
                            val notebookGuid: String?,
                            val linkedNotebookGuid: String?): SyncEvent(account, false), ProgressProvider {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.RESOURCE_DONE").apply {
            putExtra("guid", guid)
            putExtra("note_guid", noteGuid)
            putExtra("usn", usn)
            putExtra("index", index)
            putExtra("count", count)
            notebookName?.let { putExtra("notebook_name", it) }
            notebookGuid?.let { putExtra("notebook_guid", it) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
        }

        /**
         * The attachments text is assigned before the branch, so both cases have a message. The
         * notebook name is appended only when a percentage can be computed: index 2 of count 8
         * gives 200 / 8 = 25.
         */
        override val notification: SyncStatus = run {
            var message = context.getString(R.string.notebook_downloading_attachments)
            if (index != -1 && count > 0) {
                val progress = index.times(100).div(count)
                message = context.getString(R.string.notebook_downloading_attachments)
                if (!notebookName.isNullOrBlank()) {
                    message = context.getString(R.string.sync_status, message, notebookName)
                }
                SyncStatus(account = account, progress = progress, statusMsg = message)
            } else {
                SyncStatus(account = account, statusMsg = message)
            }
        }
    }

    data class RecoDone(override val account: Account,
                        private val guid: String,
                        private val noteGuid: String,
                        private val index: Int,
                        private val count: Int,
                        private val notebookName: String?,
                        private val linkedNotebookGuid: String?): SyncEvent(account), ProgressProvider{

        override fun buildIntent() = Intent("com.obnevio.action.RECO_DONE").apply {
            putExtra("guid", guid)
            putExtra("note_guid", noteGuid)
            putExtra("index", index)
            putExtra("count", count)
            // notebook_name is put even when null, while the linked notebook guid is added only
            // when set.
            putExtra("notebook_name", notebookName)
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
        }

        /**
         * Same percentage rule as the download events. With an index of -1 or a non-positive
         * count, the status carries only the account and no message.
         */
        override val notification: SyncStatus = when {
            index != -1 && count > 0 -> {
                val progress = index.times(100).div(count)
                var message = context.getString(R.string.notebook_downloading_reco)
                if (!notebookName.isNullOrBlank()) {
                    message = context.getString(R.string.sync_status, message, notebookName)
                }
                SyncStatus(account = account, progress = progress, statusMsg = message)
            }
            else -> SyncStatus(account = account)
        }
    }

    data class TagUploaded(override val account: Account?,
                           private val guid: String,
                           private val name: String,
                           private val usn: Int,
                           private val index: Int,
                           private val count: Int): SyncEvent(account, false), ProgressProvider{
        override fun buildIntent(): Intent = Intent("com.obnevio.action.TAG_UPLOADED").apply {
            putExtra("guid", guid)
            putExtra("name", name)
            putExtra("usn", usn)
            putExtra("index", index)
            putExtra("count", count)
        }

        /**
         * Same threshold as NoteUploaded: a percentage only for more than two tags, with 100 or
         * more switching to the tags-uploaded text. Unlike NoteUploaded, no status code is passed.
         */
        override val notification: SyncStatus = when {
            index != -1 && count > 2 -> {
                val progress = index.times(100).div(count)
                when {
                    progress >= 100 -> SyncStatus(account = account, progress = progress, statusMsg = context.getString(R.string.tags_uploaded))
                    else -> SyncStatus(account = account, progress = progress, statusMsg = context.getString(R.string.uploading_tags, name))
                }
            }
            else -> SyncStatus(account = account, statusMsg = context.getString(R.string.uploading_tags, name))
        }
    }

    data class NotebookRenamed(override val account: Account?,
                               val guid: String?,
                               private val newNotebookName: String?): SyncEvent(account){
        /**
         * Either extra is missing when its value is null, so a receiver may get a guid without a
         * name or a name without a guid.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.NOTEBOOK_RENAMED").apply {
            guid?.let { putExtra("notebook_guid", it) }
            newNotebookName?.let { putExtra("notebook_new_name", it) }
        }
    }

    data class NotebookLocalDeleted(override val account: Account,
                                    private val guid: String): SyncEvent(account){
        /**
         * The guid is non-null here, so notebook_guid is always present.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED").apply {
            putExtra("notebook_guid", guid)
        }
    }

    data class NotebookUpdated(override val account: Account): SyncEvent(account){
        override fun buildIntent(): Intent = Intent("com.obnevio.action.NOTEBOOK_UPDATED")
    }

    data class LinkedNotebookUpdated(override val account: Account?,
                                     val guid: String): SyncEvent(account) {
        /**
         * Produces no broadcast; the event only carries the public guid for code that receives the
         * object itself.
         */
        override fun buildIntent(): Intent? = null
    }

    data class LinkedNotebookAdded(override val account: Account?): SyncEvent(account) {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    data class SessionLogged(override val account: Account?,
                             private val count: Int): SyncEvent(account) {
        /**
         * This action uses the com.evernote prefix, unlike the com.obnevio actions used by the
         * other events here.
         */
        override fun buildIntent(): Intent = Intent("com.evernote.session.SESSION_LOGGED").apply {
            // Sends the logged session count, and produces no status.
            putExtra("EXTRA_SESSION_COUNT_LOGGED", count)
        }
    }

    data class QuotaStatus(override val account: Account?,
                           private val uploadRatio: Int): SyncEvent(account) {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.QUOTA_STATUS").apply {
            // The upload ratio is sent under the time_taken key, so receivers must read that key
            // to get it.
            putExtra("time_taken", uploadRatio)
        }
    }

    data class ServiceLevelChanged(override val account: Account?,
                                   private val newServiceLevel: ServiceLevel,
                                   private val oldServiceLevel: ServiceLevel): SyncEvent(account) {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED").apply {
            // Only each level's value is sent, not the ServiceLevel object, so receivers get the
            // raw new and old values.
            putExtra("EXTRA_SERVICE_LEVEL_NEW", newServiceLevel.value)
            putExtra("EXTRA_SERVICE_LEVEL_OLD", oldServiceLevel.value)
        }
    }

    data class AccountSyncCompleted(override val account: Account): SyncEvent(account) {
        /**
         * Produces no broadcast, and carries nothing but the account.
         */
        override fun buildIntent(): Intent? = null
    }

    data class ShortcutsUpdated(override val account: Account): SyncEvent(account) {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
    }
}
