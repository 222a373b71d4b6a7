/*
 * Shows the image attachments of one note, or of a list of notes, as pages in a swipeable pager
 * with a toolbar menu for details, download, OCR, sharing and markup. onCreateView builds the
 * progress dialog, pager and adapter, copies any saved state back into activityIntent, and then
 * queues initializeAdapter on a single-thread executor. initializeAdapter reads its input only
 * from activityIntent, queries the note provider for resource URIs and posts them to the adapter
 * on the UI thread. Sync broadcasts for the shown note write a new position and guid into the
 * intent and queue the same reload. A markup result arriving in onActivityResult opens dialogs
 * 307, 308 and 309, whose worker threads replace or append a resource through DraftNoteEditor. The
 * executor, worker threads, timer and UI thread all share the volatile fields.
 */
package com.evernote.ui.gallery

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import app.text.IntTextHelper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.AppComponent
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.note.composer.NoteSizeException
import com.evernote.note.composer.NoteSizeUpgradeException
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.AttachmentQueries
import com.evernote.ui.helper.LinkedNoteHelper
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteListCache
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.DeviceUtils
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.lightnote.R
import component.ComponentRegistry
import errors.ResourceParseException
import app.sharing.SharingIntentHelper
import intents.NoteListIntents
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.log.AppLogger
import app.note.SharingRestrictions
import content.ContentClasses
import app.tasks.OcrManager
import org.json.JSONObject

/** Fragment show user gallery of note stored attachments to view.
 *
 *  This note id for this fragment is passed in intent as GUID.
 */
open class  GalleryFragment : EvernoteFragment() {
    /**
     * Static helpers shared by every instance; LOGGER is also used by the copy job in
     * downloadResource, which outlives no particular fragment.
     */
    companion object{
        protected val LOGGER = AppLogger.forClass(GalleryFragment::class.java)

        /**
         * Copies the attachment into the device's Downloads off the main thread, named after its uri
         * and its type, and says how it went.
         */
        @JvmStatic
        fun downloadResource(activity: Activity, uri: String, noteGuid: String?) {
            val resolver = activity.contentResolver
            val source = Uri.parse(uri)
            Completable.fromAction {
                // An unknown type falls back to a generic binary type, so MimeTypeMap then usually
                // finds no extension and the name has no suffix.
                val mime = resolver.getType(source) ?: "application/octet-stream"
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
                // The base name is the uri's last path segment, else the note guid, else a fixed
                // word. For example, a last segment "abc" with type image/png gives "abc.png", and
                // an unmapped type gives just "abc".
                val name = (source.lastPathSegment ?: noteGuid ?: "attachment") + if (extension != null) ".$extension" else ""
                // From Android Q the file goes through a MediaStore Downloads row. Older releases
                // write straight into the public Downloads folder, which needs storage permission
                // there.
                val output = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues()
                    values.put(MediaStore.Downloads.DISPLAY_NAME, name)
                    values.put(MediaStore.Downloads.MIME_TYPE, mime)
                    // A null row or stream throws inside fromAction, so it reaches the error
                    // callback below rather than crashing the caller.
                    resolver.openOutputStream(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!)!!
                } else {
                    FileOutputStream(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name))
                }
                // use closes both streams even when the copy throws. The copy runs on the io
                // scheduler, and both callbacks run on the main thread.
                output.use { out -> resolver.openInputStream(source)!!.use { it.copyTo(out) } }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { ToastUtils.showToastWithGravity(R.string.save_success, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY) },
                { e ->
                    LOGGER.logError("downloadResource failed", e)
                    // Any failure, whether it comes from the resolver, the insert or the copy,
                    // ends here with one generic toast and a logged exception.
                    ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                })
        }
    }

    /**
     * This is true only when the multiple-note extra is non-empty and no single GUID was given.
     * initializeAdapter clears it whenever a GUID is present.
     */
    @Volatile
    protected var hasMultipleNotes: Boolean = false

    /**
     * Used in scenarios where a single note is being viewed only.
     * Contains the guid for single NoteView case.
     */
    @Volatile
    protected var noteGuid: String? = null
    /** Optional linked notebook guid for linked note.   */
    @Volatile
    protected var linkedNotebookGuid: String? = null
    /**
     * Notes whose images are shown when no single note guid is given.
     */
    @Volatile
    protected var multipleNoteInfos: ArrayList<GalleryNoteInformation>? = null
    /**
     * This holds the last menu passed to prepareOptionsMenu, and it may be null.
     */
    @Volatile
    protected var optionsMenu: Menu? = null
    /**
     * This is set from the note's content class in initializeAdapter and forced to false by
     * EXTRA_NOTE_NOT_EDITABLE. The skitch menu item needs it to be true.
     */
    @Volatile
    protected var noteEditable: Boolean = false
    /**
     * This is first taken from noteInfo when the note loads and then recomputed from noteInfo on
     * each page change in onPageChanged.
     */
    @Volatile
    protected var readOnly: Boolean = false
    /**
     * This is read from the launching intent in handleNewIntent. finishGallery uses it to decide
     * whether to reopen the note screen.
     */
    @Volatile
    protected var returnToNoteView: Boolean = false
    /**
     * The share action replaces this with a new instance each time, after calling onDestroy on the
     * old one. onDestroy releases the last one.
     */
    @Volatile
    protected var shareUtils: ShareUtils? = null
    /**
     * This generic "processing" dialog is created in onCreateView and is shown and dismissed only
     * through startProgress and endProgress, except in the skitch task.
     */
    @Volatile
    protected var progressDialog: ProgressDialog? = null

    /**
     * Set in onDestroy. Background completions check it so they do not touch the UI of a torn-down
     * fragment.
     */
    @Volatile
    protected var destroyed: Boolean = false

    // local cache of data for skitch result.
    @Volatile
    protected var sourceUri: Uri? = null
    /**
     * In the event of a replacement, this holds a local "pointer"
     * to the result of the user's mark up operation.
     */
    @Volatile
    protected var draftResource: DraftResource? = null
    /**
     * This is the uri of the resource that a markup replaces. It is kept across recreation under
     * SRC_URL, and sourceUri is kept under DST_URL.
     */
    @Volatile
    protected var srcUri: Uri? = null
    /**
     * This becomes true once a linked notebook guid is seen and is passed into every
     * DraftNoteEditor built by the replace and add flows.
     */
    @Volatile
    protected var linkedNote: Boolean = false
    /**
     * This is true while dialog 307 should be on screen. onResume and onActivityResult use it to
     * rebuild that dialog instead of stacking a second one.
     */
    @Volatile
    protected var replaceDialogShown: Boolean = false
    /**
     * Only touched while holding timerLock, except in onDestroy, which cancels it directly.
     */
    @Volatile
    protected var hideTimer: Timer? = null
    /**
     * Restrictions of the linked notebook, keyed by its guid.
     */
    protected var noteResourceCache: MutableMap<String?, SharingRestrictions?>? = null
    /** Permissions of the loaded note.  */
    @Volatile
    protected var noteInfo: NotePermissions? = null
    /**
     * This is assigned in onCreateView. Sync events, saving state and page changes all read it, so
     * they need the view to exist.
     */
    @Volatile
    protected lateinit var viewPager: GalleryViewPager
    /**
     * This is created in onCreateView together with viewPager. initializeAdapter later fills it on
     * the UI thread through setItems.
     */
    @Volatile
    protected lateinit var adapter: GalleryAdapter

    /**
     * At most one details lookup runs at a time: a new request cancels the previous task, and
     * onDestroy cancels the current one.
     */
    @Volatile
    protected var detailsTask: AsyncTask<Void, Void, Array<CharSequence?>?>? = null
    /**
     * Like detailsTask, a new share request cancels the previous share task before starting its
     * own.
     */
    @Volatile
    protected var shareTask: AsyncTask<Uri, Void, Uri>? = null

    /**
     * Guards creation and cancellation of hideTimer, because scheduleHideTimer can be reached from
     * more than one thread.
     */
    protected val timerLock = Any()

    protected val syncLock = SyncLock()

    /**
     * A value of -1 means no position is pending. The add flow sets it to the current page count
     * so that the next reload opens on the appended page: with 3 pages it becomes 3, the index of
     * the new fourth page. It is reset to -1 on failure or once a sync event copies it into the
     * intent.
     */
    @Volatile
    protected var pendingImagePosition = -1

    /**
     * Read once when the fragment is built. It chooses the pager's offscreen page limit in
     * onCreateView.
     */
    protected val isLargeScreen: Boolean = DeviceUtils.isTablet()

    /**
     * A single thread makes queued reloads run one at a time, in the order they were submitted.
     * onDestroy calls shutdownNow on it, which interrupts a running reload.
     */
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Keeps the new intent as activityIntent, so the next initializeAdapter reads its extras, and
     * returns true to report that the intent was handled.
     */
    override fun handleNewIntent(intent: Intent?): Boolean {
        activityIntent = intent
        if (intent != null) {
            returnToNoteView = intent.getBooleanExtra("EXTRA_RETURN_TO_NOTEVIEW", false)
        }
        return true
    }

    /**
     * Posts to the UI thread so worker threads can call it. The single button finishes the whole
     * activity, so this dialog is a dead end for the gallery.
     */
    protected fun showErrorDialog(@StringRes resId: Int) {
        mActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    if (!isAttachedToActivity())
                        return
                    try {
                        val ab = AlertDialog.Builder(mActivity)
                        ab.setTitle(mActivity.resources.getString(R.string.error))
                        val data = arrayOf<CharSequence>(mActivity.resources.getString(resId))
                        ab.setItems(data, null)
                        ab.setNeutralButton(R.string.details_ok, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                mActivity.finish()
                            }
                        })
                        ab.show()
                    } catch (e: IllegalStateException) {
                        // If building or showing the dialog throws IllegalStateException, no
                        // dialog is shown and the activity stays open.
                        return
                    }

                }
            })
    }


    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        intent ?: return false
        val action = intent.action

        // Only the three actions registered in registerSyncActions reach this method. It always
        // returns false.
        if ("com.obnevio.action.NOTE_UPLOADED" == action) {

            app.text.InfoLogHelper.logInfoWithValue("handleSyncEvent():: action =", action, LOGGER, null)
            // A missing note_type reads as -1 and is ignored. Type 1 reloads under the new guid,
            // and type 2 reloads under the unchanged old guid.
            val note_type = intent.getIntExtra("note_type", -1)
            if (note_type == 1 || note_type == 2) {
                val old_guid = intent.getStringExtra("old_guid")
                val guid = intent.getStringExtra("guid")
                androidx.appcompat.view.a_2.appendAndLogDebug(androidx.appcompat.view.a_2.k("handleSyncEvent():: oldguid = ",
                        old_guid, " new guid = ", guid, " currentguid = "), noteGuid, LOGGER, null)
                // Only a broadcast for the note being shown triggers a reload. In the
                // multiple-note view noteGuid is null, so uploads never match.
                if (old_guid != null && old_guid == noteGuid) {
                    startProgress()
                    // initializeAdapter reads all of its input back from activityIntent, so every value
                    // it needs must be written into the intent before the reload is queued.
                    activityIntent.putExtra("LINKED_NB", linkedNotebookGuid)
                    // A position left by the add flow wins over the current page, so the reload
                    // lands on the appended resource. The pending value is consumed here.
                    if (pendingImagePosition != -1) {
                        activityIntent.putExtra("EXTRA_IMAGE_POSITION", pendingImagePosition)
                        pendingImagePosition = -1
                    } else {
                        activityIntent.putExtra("EXTRA_IMAGE_POSITION", viewPager.currentItem)
                    }
                    if (note_type == 1) {
                        LOGGER.logInfo("handleSyncEvent():: Note guid has been changed, reinitializing", null)
                        activityIntent.putExtra("GUID", guid)
                    } else {
                        LOGGER.logInfo("handleSyncEvent():: Note has been updated, reinitializing", null)
                        activityIntent.putExtra("GUID", old_guid)
                    }
                    // The reload goes through the same single-thread executor as the first load,
                    // so it cannot overlap another initializeAdapter call.
                    executor.submit(object : Runnable {
                        override fun run() {
                            try {
                                if (isAttachedToActivity()) {
                                    initializeAdapter()
                                }
                            } catch (e: Exception) {
                                LOGGER.logError("error in initializing adapter,", e)
                            } finally {
                                // endProgress runs even if the fragment has detached or the load
                                // throws, which balances the startProgress call above.
                                endProgress()
                            }
                        }
                    })
                }
            }

        } else if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {

            app.text.InfoLogHelper.logInfoWithValue("handleSyncEvent():: action =", action, LOGGER, null)
            // Only a note_type of 2 on a save broadcast causes a reload; other values and a
            // missing extra (-1) do nothing.
            val note_type = intent.getIntExtra("note_type", -1)
            if (note_type == 2) {
                val guid = intent.getStringExtra("note_guid")
                androidx.appcompat.view.a_2.appendAndLogDebug(com.evernote.util.EditionHelper.newBuilderOfThree("handleSyncEvent():: guid = ",
                        guid, " currentguid = "), noteGuid, LOGGER, null)
                // Unlike the upload branch, this one does not rewrite GUID or LINKED_NB, so the
                // reload keeps the extras already in activityIntent.
                if (guid != null && guid == noteGuid) {
                    LOGGER.logInfo("handleSyncEvent():: Note has been edited, reinitializing", null)
                    if (pendingImagePosition != -1) {
                        activityIntent.putExtra("EXTRA_IMAGE_POSITION", pendingImagePosition)
                        pendingImagePosition = -1
                    } else {
                        activityIntent.putExtra("EXTRA_IMAGE_POSITION", viewPager.currentItem)
                    }
                    // Here the progress dialog starts after the position is stored. The reload
                    // below is queued and dismisses it in its finally block.
                    startProgress()
                    executor.submit(object : Runnable {
                        override fun run() {
                            try {
                                if (isAttachedToActivity()) {
                                    initializeAdapter()
                                }
                            } catch (e: Exception) {
                                LOGGER.logError("error in initializing adapter,", e)
                            } finally {
                                endProgress()
                            }
                        }
                    })
                }
            }
        } else if ("com.obnevio.action.NOTE_DELETED" == action) {
            // This branch reads no guid from the broadcast. The error dialog's button finishes the
            // activity.
            LOGGER.logInfo("handleSyncEvent():: note has been deleted", null)
            showErrorDialog(R.string.note_not_found)
        }
        // Returning false for every action, handled or not, leaves any further handling to the
        // base class's rules.
        return false
    }

    /**
     * Runs on the executor thread. It rebuilds the whole gallery from the extras in activityIntent:
     * either one note (GUID, optionally LINKED_NB) or a list of notes. Only the final adapter
     * update is posted to the UI thread. Any failure to load shows an error dialog whose button
     * finishes the activity.
     */
    @WorkerThread
    @Throws(Exception::class)
    protected fun initializeAdapter() {
        // Reloads can stay queued after onDestroy, so this check stops one from running against a
        // destroyed or detached fragment.
        if (destroyed || !isAttachedToActivity()) {
            LOGGER.logError("initializeAdapter: fragment destroyed, cannot initialize", null)
            return
        }
        val inputIntent = activityIntent
        if (inputIntent != null) {
            // Each run overwrites noteGuid, linkedNotebookGuid and the list of notes from the
            // current intent. That is why sync events edit the intent before they queue a reload.
            noteGuid = inputIntent.getStringExtra("GUID")
            linkedNotebookGuid = inputIntent.getStringExtra("LINKED_NB")
            // linkedNote is only ever set to true here, never reset. It is read by the replace and
            // append flows to build DraftNoteEditor.
            if (linkedNotebookGuid != null) {
                linkedNote = true
            }
            multipleNoteInfos = inputIntent.getParcelableArrayListExtra<GalleryNoteInformation>("EXTRA_MULTIPLE_NOTE_GUIDS")
            val startingUri = inputIntent.getStringExtra("EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI")
            // A present but empty list counts as no list, so the gallery then relies on GUID
            // alone.
            hasMultipleNotes = multipleNoteInfos != null && multipleNoteInfos!!.size > 0
            // A value of -1 means no starting page was requested. It may later be replaced by the
            // matched starting resource, or by EXTRA_START_URI on the UI thread.
            var imagePosition = inputIntent.getIntExtra("EXTRA_IMAGE_POSITION", -1)

            if (noteGuid != null && hasMultipleNotes) {
                // a single note guid takes precedence over the list of notes
                hasMultipleNotes = false
                multipleNoteInfos = null
            }
            // If there is neither a GUID nor a non-empty list, nothing is loaded and no error
            // dialog appears. Only the progress dialog is dismissed by the caller.
            if (noteGuid != null || hasMultipleNotes) {
                var result: List<Uri>? = null

                if (noteGuid != null) {
                    var notehelper: NoteListCache? = null
                    try {
                        var loaded: Boolean
                        var isLinked: Boolean
                        // An empty or null linked notebook guid selects the personal notes table,
                        // and anything else selects the linked notes table. The choice is
                        // remembered in isLinked for the retry.
                        if (TextUtils.isEmpty(linkedNotebookGuid)) {
                            notehelper = NoteListCache(account)
                            loaded = notehelper.loadFromUri(
                                    ProviderUris.Notes.notesUri.buildUpon().appendEncodedPath(noteGuid).build())
                            isLinked = false
                        } else {
                            notehelper = LinkedNoteHelper(account)
                            loaded = notehelper.loadFromUri(
                                    ProviderUris.LinkedNotes.linkedNotesUri.buildUpon().appendEncodedPath(noteGuid).build())
                            isLinked = true
                        }
                        // A load counts as failed when it returns no row, or when the first row
                        // belongs to a different guid than the one requested.
                        if (notehelper!!.count == 0) {
                            LOGGER.logError("createNoteHelper()::Cursor is null or 0 length", null)
                            loaded = false
                        } else if (noteGuid != notehelper.getGuid(0)) {
                            LOGGER.logError("createNoteHelper()::Wrong note guid returned from NoteHelper", null)
                            loaded = false
                        }
                        if (!loaded) {
                            notehelper.close()
                            // After a failed load, the note is looked up once more under the guid
                            // the service reports as its replacement. A null, empty or identical
                            // guid skips the retry and ends in the error dialog.
                            val updatedGuid = EvernoteService.getUpdatedGuid(account, noteGuid, 0)
                            if (!TextUtils.isEmpty(updatedGuid) && updatedGuid != noteGuid) {
                                noteGuid = updatedGuid
                                //we have a brand new guid or a corrupt note. try again
                                if (!isLinked) {
                                    notehelper = NoteListCache(account)
                                    loaded = notehelper.loadFromUri(
                                            ProviderUris.Notes.notesUri.buildUpon().appendEncodedPath(noteGuid).build())
                                } else {
                                    notehelper = LinkedNoteHelper(account)
                                    loaded = notehelper.loadFromUri(
                                            ProviderUris.LinkedNotes.linkedNotesUri.buildUpon().appendEncodedPath(noteGuid).build())
                                }
                                // On the retry only the row count is checked, and the guid of the
                                // first row is not compared again.
                                if (notehelper!!.count == 0) {
                                    LOGGER.logError("createNoteHelper()::Cursor is still null or 0 length", null)
                                    loaded = false
                                }
                            }
                        }

                        if (loaded) {
                            var sharingRestrictions: SharingRestrictions? = null

                            // For a linked note the notebook's sharing restrictions are fetched
                            // with a blocking call, which is allowed because this runs on the
                            // executor thread, and are cached by notebook guid.
                            if (isLinked) {
                                sharingRestrictions = NotePermissionHelper.getNotebookRestrictions(account, linkedNotebookGuid).blockingGet()
                                noteResourceCache = HashMap()
                                noteResourceCache!![linkedNotebookGuid] = sharingRestrictions
                            }
                            // Permissions are built from the first row's notebook and the
                            // restrictions, which are null for personal notes. readOnly follows
                            // them until the next page change.
                            noteInfo = NotePermissionHelper.buildPermissions(notehelper!!.getNotebook(0), sharingRestrictions, isLinked)
                            readOnly = noteInfo!!.readOnly
                        }

                        // When both the first load and the retry fail, the error dialog ends the
                        // activity, and the finally block still invalidates the helper.
                        if (!loaded) {
                            //catastrophic error. just leave activity
                            LOGGER.logError("createNoteHelper()::Some problem in DB creation", null)
                            showErrorDialog(R.string.operation_failed)
                            return
                        }

                        // A note counts as editable when its content class reports itself editable
                        // or equals the EDITABLE class.
                        val contentClassType = notehelper!!.getContentClassType(0)
                        noteEditable = contentClassType.isEditable() || ContentClasses.EDITABLE == contentClassType
                        notehelper.getTitle(0)

                        // Only image resources are listed, and rows with an ink signature are
                        // filtered out by the selection string.
                        result = notehelper.getImageResourceUris(0, "ink_signature IS NULL ")
                    } finally {
                        // invalidate runs on every path out of the try block, including the early
                        // return after the error dialog.
                        notehelper?.invalidate()
                    }
                } else {

                    // Builds one "IN (?, ?, ...)" clause for personal notes and one for linked
                    // notes. For example, the entries [A personal, B linked, C personal] give
                    // personal "?,?" with args [A, C] and linked "?" with args [B].
                    val size = multipleNoteInfos!!.size
                    val guidSelectionValLocal = StringBuilder()
                    val guidSelectionValLinked = StringBuilder()
                    val guidArgsLocal = ArrayList<String?>()
                    val guidArgsLinked = ArrayList<String?>()
                    val list2 = ArrayList<Uri>()
                    result = list2
                    var isLocal = true
                    var foundLocal = false
                    var foundLinked = false
                    for (i in 0 until size) {
                        val info = multipleNoteInfos!![i]
                        if (info.mIsLinked) {
                            foundLinked = true
                            // isLocal starts true and turns false after the first linked entry, so
                            // only the first linked placeholder has no comma before it.
                            guidSelectionValLinked.append(if (isLocal) "" else ",").append("?")
                            guidArgsLinked.add(info.mNoteGuid)
                            isLocal = false
                        } else {
                            foundLocal = true
                            guidSelectionValLocal.append(if (guidSelectionValLocal.length == 0) "" else ",").append("?")
                            guidArgsLocal.add(info.mNoteGuid)
                        }
                    }

                    // This is the index in the combined list of the first resource whose guid
                    // equals the starting uri extra, or -1 if none matches.
                    var startIndex = -1
                    if (foundLocal) {
                        val selection = "note_guid IN ( $guidSelectionValLocal )"
                        var cursor: Cursor? = null
                        try {
                            val resList = arrayOf<String?>("guid")
                            // Personal resources are queried first and sorted by note guid, so
                            // they fill the list before any linked ones.
                            cursor = account.noteProvider.query(
                                    ProviderUris.Resources2.contentUri, resList, selection, guidArgsLocal.toTypedArray(), "note_guid")
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    val guid = cursor.getString(0)
                                    list2.add(ProviderUris.ResourceUris.resourceUri(account.info().getAccountType(), false, guid))
                                    // Only the first match is recorded. A starting uri that
                                    // matches no guid leaves imagePosition as it came from the
                                    // intent.
                                    if (startingUri != null && startIndex == -1 && startingUri == guid) {
                                        startIndex = list2.size - 1
                                    }
                                } while (cursor.moveToNext())
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close()
                            }
                        }
                    }
                    if (foundLinked) {
                        val selection = "note_guid IN ( $guidSelectionValLinked )"
                        var cursor: Cursor? = null
                        try {
                            val resList = arrayOf<String?>("guid")
                            cursor = account.noteProvider.query(
                                    ProviderUris.LinkedResources.contentUri, resList, selection, guidArgsLinked.toTypedArray(), "note_guid")
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    val guid = cursor.getString(0)
                                    // Linked resources are added after all personal ones, and the
                                    // second argument marks their URIs as linked.
                                    list2.add(ProviderUris.ResourceUris.resourceUri(account.info().getAccountType(), true, guid))
                                    if (startingUri != null && startIndex == -1 && startingUri == guid) {
                                        startIndex = list2.size - 1
                                    }
                                } while (cursor.moveToNext())
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close()
                            }
                        }
                    }

                    if (list2.size > 0) {
                        if (startIndex != -1) {
                            imagePosition = startIndex
                        }
                    } else {
                        // An empty combined list becomes null, so it takes the same "cannot be
                        // loaded" path as a single note with no images.
                        result = null
                    }
                }
                // The extra can only turn editing off. It never makes a read-only or non-editable
                // note editable.
                if (noteEditable && inputIntent.getBooleanExtra("EXTRA_NOTE_NOT_EDITABLE", false)) {
                    noteEditable = false
                }

                // With no images, the error dialog tells the user and its button finishes the
                // activity.
                if (result == null || result.size == 0) {
                    LOGGER.logError("notes uri is null or 0, exiting gallery", null)
                    showErrorDialog(R.string.image_cannot_be_loaded)
                } else {
                    val uris = result

                    // Copied into local vals because the runnable below runs later on the UI
                    // thread, after the volatile fields may have changed.
                    val i = imagePosition
                    mActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (!isAttachedToActivity()) {
                                return
                            }
                            // The adapter's items are replaced on the UI thread. The adapter is
                            // attached to the pager only on the first load, and later reloads
                            // reuse it.
                            adapter.setItems(uris)

                            if (viewPager.adapter == null) {
                                viewPager.setAdapter(adapter)
                            }
                            IntTextHelper.appendIntAndLogDebug(StringBuilder("initializeAdapter():: imagePosition = "), i, LOGGER, null)
                            var position = i
                            // EXTRA_START_URI is used only when no positive position was given.
                            // Its uri is turned into a page index by the adapter.
                            if (i <= 0 && activityIntent.hasExtra("EXTRA_START_URI")) {
                                LOGGER.logDebug("initializeAdapter():: EXTRA_START_URI = " + activityIntent.getParcelableExtra<Parcelable>("EXTRA_START_URI"), null)
                                position = adapter.getItemPosition(activityIntent.getParcelableExtra<Parcelable>("EXTRA_START_URI"))
                                app.text.TrackingTextHelper.logDebugWithInt("initializeAdapter():: imagePosition from EXTRA_START_URI = ",
                                        position, LOGGER, null)
                            }
                            // Out-of-range positions are ignored and the pager keeps its page.
                            // With 5 URIs only 0 to 4 are applied, so -1 or 5 leave it as it is.
                            if (position >= 0 && position <= uris.size - 1) {
                                viewPager.currentItem = position
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Each call cancels any pending timer. With show true it schedules a new check after 5000 ms,
     * and with show false it only cancels.
     */
    fun scheduleHideTimer(show: Boolean, force: Boolean) {
        synchronized(timerLock) {
            if (hideTimer != null) {
                hideTimer!!.cancel()
                hideTimer = null
            }
            if (show) {
                hideTimer = Timer()
                hideTimer!!.schedule(AttachmentCheckTask(this), 5000)
            }
        }

    }

    /** Timer task that checks on the UI thread whether the fragment is still attached.   */
    internal class AttachmentCheckTask(fragment: GalleryFragment) : TimerTask() {
        protected val fragment: GalleryFragment

        init {
            this.fragment = fragment
        }

        override fun run() {
            // The check runs on the Timer's own thread first, then again inside the posted
            // runnable on the handler's thread.
            if (!fragment.isAttachedToActivity()) {
                return
            }

            fragment.mHandler.post(object : Runnable {
                override fun run() {
                    fragment.isAttachedToActivity()
                }
            })
        }
    }

    /**
     * An instance of this empty inner class is held in syncLock.
     */
    protected inner class SyncLock

    /**
     * Updates the title, the menu and the progress state for the newly selected page.
     */
    fun onPageChanged(position: Int) {
        // The title counts from 1. Page index 2 of 7 whose file name is null gives "(3/7)"
        // followed by the hash with no space between them.
        var title: String = ""
        val data = adapter.getItemData(position)
        if (data != null) {
            title = "(" + (position + 1) + "/" + adapter.items.size + ")" + if (data.fileName == null) data.hash else data.fileName
        }
        setToolbarTitle(title)

        val item = adapter.getItemData(position)
        // A page without data still refreshes the toolbar and restarts the hide timer before it
        // returns, so the menu hides its data-dependent items.
        if (item == null) {
            refreshToolbar()
            scheduleHideTimer(true, false)
            LOGGER.logError("takePageChangeAction: data is null", null)
            return
        }
        // readOnly is recomputed from the note permissions on every page change, so a value set by
        // an earlier page does not carry over.
        readOnly = false
        if (noteInfo != null && noteInfo!!.readOnly) {
            readOnly = true
        }
        refreshToolbar()
        scheduleHideTimer(true, false)

        val loading: Boolean
        // loading is read while holding the item's lock, because the adapter's loaders may change
        // it from another thread.
        synchronized(item) {
            loading = item.loading
        }
        if (loading) {
            val adapter = this.adapter
            adapter.loadingIndicator?.show()
            adapter.fragment.endProgress()
        } else {
            val adapter = this.adapter
            adapter.loadingIndicator?.cancel()
        }

        // find the view and its hires info:
        val v = viewPager.getViewAt(position)
        if (v == null) {
            endProgress()
            LOGGER.logError("onPageSelected: view is null, cannot load hires", null)
            return
        }

        val tag = v.tag as GalleryItemTag?
        if (tag == null) {
            LOGGER.logError("onPageSelected: tag information is null, cannot load hires into:" + v, null)
            endProgress()
            return
        }
        // The tag is locked while its flag is read. Progress is dismissed only when neither the
        // high-resolution image nor the item is still loading.
        synchronized(tag) {
            if (!tag.hiresLoaded && !item.loading) {
                endProgress()
            }
        }
    }

    /**
     * Any thread may call this, because it posts to the UI thread. It does nothing once the
     * fragment has detached.
     */
    fun startProgress() {
        mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                LOGGER.logDebug("startProgress", null)
                if (!isAttachedToActivity()) {
                    return
                }
                progressDialog?.show()
            }
        })
    }

    /**
     * This is the counterpart of startProgress. It dismisses only a dialog that is showing, so
     * extra calls do no harm.
     */
    fun endProgress() {
        mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                LOGGER.logDebug("endProgress", null)
                if (!isAttachedToActivity()) {
                    return
                }
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        })
    }

    /**
     * The gallery is finished first. When the launching intent asked for it, the note screen is
     * then opened with this note's GUID and linked notebook guid, using request code -1.
     */
    fun finishGallery() {
        mActivity.finish()
        if (returnToNoteView) {
            val intent = Intent()
            intent.putExtra("LINKED_NB", linkedNotebookGuid)
            intent.putExtra("GUID", noteGuid)
            intent.setClass(mActivity.applicationContext, NoteListIntents.noteActivityClass())
            launchActivityForResult(intent, -1)
        }
    }

    /**
     * Sets each menu item's visibility from the current page. Until the adapter has items, every
     * item is hidden.
     */
    override fun prepareOptionsMenu(menu: Menu?) {
        optionsMenu = menu
        if (menu == null) {
            return
        }
        val items = ToolbarUtils.getMenuItems(menu)

        val dataAvailable = adapter.items != null
        val data = if (dataAvailable) adapter.getCurrentItemData() else null

        for (item in items) {
            if (dataAvailable) {
                when (item.itemId) {

                    // Details, share and download need a current item. Download is also hidden
                    // whenever the download-disabled feature flag is on.
                    R.id.details, R.id.share, R.id.download -> {
                        if (data == null) {
                            item.isVisible = false
                        } else {
                            item.isVisible = true
                        }
                        if (item.itemId == R.id.download) {
                            if (Global.features().isDownloadDisabled()) {
                                item.isVisible = false
                            }
                        }
                    }

                    // OCR is shown only when the edition check returns true.
                    R.id.ocr -> if (!com.evernote.util.EditionHelper.isChinaEdition()) {
                        item.isVisible = false
                    } else {
                        item.isVisible = true
                    }

                    // Skitch needs a current item, an editable note that is not read-only, markup
                    // enabled on the item, and an item that has finished loading.
                    R.id.skitch -> if (data == null || !noteEditable || readOnly) {
                        item.isVisible = false
                    } else {
                        if (!data.skitchEnabled) {
                            item.isVisible = false
                        } else if (data.loading) {
                            item.isVisible = false
                        } else {
                            item.isVisible = true
                        }
                    }
                }


            } else {
                item.isVisible = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Request code 2 is the markup result. Other codes and non-OK results are passed to the
        // base class.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.hasExtra("RESOURCE")) {
                val resourceJsonString = intent.getStringExtra("RESOURCE")
                if (resourceJsonString != null) {
                    try {
                        // The RESOURCE extra is JSON for the edited resource. If it fails to
                        // parse, or has no uri, the error is reported, draftResource is cleared
                        // and no dialog appears.
                        val resourceJson = JSONObject(resourceJsonString)
                        draftResource = DraftResource(resourceJson)

                        if (null == draftResource!!.uri) {
                            throw IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.")
                        }
                    } catch (e: Exception) {
                        LOGGER.logError("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e)
                        ErrorReporter.report(ResourceParseException(e))
                        draftResource = null
                        return
                    }

                }
            }

            // Showing the dialog is posted through the handler so it happens after the result is
            // delivered and only while the fragment is still attached.
            mHandler.post(object : Runnable {
                override fun run() {
                    if (!isAttachedToActivity()) {
                        return
                    }
                    // An open replace dialog is removed first, so onCreateDialog builds a fresh
                    // one instead of reusing the cached instance.
                    if (replaceDialogShown) {
                        removeDialog(307)
                    }
                    showDialog(307)
                    replaceDialogShown = true
                }
            })
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Passing true makes the adapter redraw its page views for the new configuration.
        adapter.refreshViews(true)
    }

    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            // Dialog 308 confirms discarding the markup. OK or Back drops it, and Cancel returns
            // to the replace-or-add dialog 307.
            308 -> return AlertDialog.Builder(mActivity)
                            .setTitle(R.string.discard_markup_title)
                            .setMessage(R.string.discard_markup_text)
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    removeDialog(308)
                                }
                            }).setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    removeDialog(308)
                                    showDialog(307)

                                }
                            }).setOnCancelListener(object : DialogInterface.OnCancelListener {
                                override fun onCancel(dialog: DialogInterface) {
                                    removeDialog(308)
                                }
                            }).create()

            // Dialog 307 offers replacing the shown resource or adding the markup as a new one.
            // Both choices run the save on a new thread behind the saving dialog 309.
            307 -> return AlertDialog.Builder(mActivity)
                            .setTitle(R.string.replace_res_title).setCancelable(true)

                            .setPositiveButton(R.string.replace_res_btn, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    replaceDialogShown = false
                                    removeDialog(307)


                                    // The editor save does disk and provider work, so it runs off
                                    // the UI thread. Outcomes are reported back through the
                                    // handler.
                                    Thread(Runnable {
                                        try {
                                            if (!isAttachedToActivity()) {
                                                return@Runnable
                                            }
                                            // replace the resource:
                                            if ("file" == sourceUri!!.scheme) {

                                                // The resource being replaced comes from srcUri. Its
                                                // replacement is the parsed draftResource when
                                                // present, otherwise a plain resource built from
                                                // sourceUri.
                                                val srcContentUri = srcUri
                                                val dr = DraftResource(srcContentUri, null, null)
                                                val helper = DraftNoteEditor(mActivity, noteGuid, linkedNotebookGuid, linkedNote, null, account)
                                                if (draftResource != null) {
                                                    helper.replaceResource(
                                                            mActivity, dr,
                                                            draftResource,
                                                            account.info())
                                                    // Cleared after use, so a later replace or add does
                                                    // not apply the same markup twice.
                                                    draftResource = null // clear since we've used it
                                                } else {
                                                    val drn = DraftResource(sourceUri, null, null)
                                                    helper.replaceResource(
                                                            mActivity, dr, drn,
                                                            account.info())
                                                }
                                                // Nothing is saved unless sourceUri has the file
                                                // scheme. With any other scheme the thread only
                                                // removes the saving dialog.
                                                helper.save()
                                            }

                                            removeDialog(309)

                                        } catch (ex: NoteSizeUpgradeException) {
                                            // A size limit that needs an account upgrade closes
                                            // the saving dialog and is reported, but no message is
                                            // shown to the user.
                                            LOGGER.logError("note size requires premium,", ex)
                                            mHandler.post(object : Runnable {
                                                override fun run() {
                                                    if (!isAttachedToActivity()) {
                                                        return
                                                    }
                                                    removeDialog(309)
                                                    val errorMessage = "Hit NoteSizeUpgradeException in GalleryFragment's NegativeButton"
                                                    val exception = Exception(errorMessage)
                                                    ErrorReporter.report(exception)
                                                }
                                            })
                                        } catch (er: NoteSizeException) {
                                            // A note that would grow past its size limit gets a
                                            // short toast after the saving dialog closes.
                                            LOGGER.logError("note size would exceed max length,", er)
                                            mHandler.post(object : Runnable {
                                                override fun run() {
                                                    if (!isAttachedToActivity()) {
                                                        return
                                                    }
                                                    removeDialog(309)
                                                    ToastUtils.showToastWithGravity(R.string.note_size_exceeded, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                                                }
                                            })
                                        } catch (e: Exception) {
                                            // Any other failure, including a null sourceUri, ends
                                            // with a long generic failure toast.
                                            LOGGER.logError("replaceResource(),", e)
                                            mHandler.post(object : Runnable {
                                                override fun run() {
                                                    if (!isAttachedToActivity()) {
                                                        return
                                                    }
                                                    removeDialog(309)
                                                    if (null != mActivity) {
                                                        ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                                                    }
                                                }
                                            })
                                        }
                                    }).start()
                                    // The saving dialog is requested right after the thread
                                    // starts. Each outcome removes it again.
                                    showDialog(309)
                                }
                            }).setNegativeButton(R.string.add_res_btn, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    replaceDialogShown = false
                                    removeDialog(307)

                                    val savingProgressTask = Thread(Runnable {
                                        try {
                                            if (!isAttachedToActivity()) {
                                                return@Runnable
                                            }
                                            val src = sourceUri!!.toString()
                                            val filePath = if (src.indexOf("file:/") != -1) src.substring("file://".length) else src
                                            val sizeKb = File(filePath).length()

                                            // This is read before the save. With 4 pages the value
                                            // 4 is the index of the page being added, which the
                                            // next reload after the save will select.
                                            pendingImagePosition = adapter.getCount()
                                            val helper = DraftNoteEditor(mActivity, noteGuid, linkedNotebookGuid, linkedNote, null, account)
                                            val draftResourceToSave: DraftResource
                                            if (draftResource != null) {
                                                draftResourceToSave = draftResource as DraftResource
                                                draftResource = null // clear
                                            } else {
                                                draftResourceToSave = DraftResource(sourceUri, null, null)
                                            }

                                            // The parsed markup result is appended when present,
                                            // otherwise sourceUri is appended. draftResource has
                                            // already been cleared in either case.
                                            helper.appendResource(mActivity, draftResourceToSave)
                                            helper.save()

                                            removeDialog(309)

                                        } catch (ex: NoteSizeUpgradeException) {
                                            LOGGER.logError("note size requires premium,", ex)
                                            // When the add fails, the pending position is dropped,
                                            // so a later reload does not jump to a page that was
                                            // never added.
                                            pendingImagePosition = -1
                                            mActivity.runOnUiThread(object : Runnable {
                                                override fun run() {
                                                    if (!isAttachedToActivity()) {
                                                        return
                                                    }
                                                    removeDialog(309)
                                                    val errorMessage = "Hit NoteSizeUpgradeException in GalleryFragment's NegativeButton"
                                                    val exception = Exception(errorMessage)
                                                    ErrorReporter.report(exception)
                                                }
                                            })
                                        } catch (er: NoteSizeException) {
                                            LOGGER.logError("note size would exceed max length,", er)
                                            pendingImagePosition = -1
                                            mActivity.runOnUiThread(object : Runnable {
                                                override fun run() {
                                                    if (!isAttachedToActivity()) {
                                                        return
                                                    }
                                                    removeDialog(309)
                                                    ToastUtils.showToastWithGravity(R.string.note_size_exceeded, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                                                }
                                            })
                                        } catch (e: Exception) {
                                            LOGGER.logError("appendResource(),", e)
                                            pendingImagePosition = -1
                                            mHandler.post(object : Runnable {
                                                override fun run() {
                                                    if (!isAttachedToActivity()) {
                                                        return
                                                    }
                                                    removeDialog(309)
                                                    if (null != mActivity) {
                                                        ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                                                    }
                                                }
                                            })
                                        }
                                    })
                                    savingProgressTask.start()
                                    showDialog(309)
                                }
                            }).setOnCancelListener(object : DialogInterface.OnCancelListener {
                                override fun onCancel(dialog: DialogInterface) {
                                    replaceDialogShown = false
                                    showDialog(308)
                                }
                            }).create()

            // Dialog 309 is the indeterminate saving dialog. It cannot be cancelled, so only the
            // worker thread's outcome handlers remove it.
            309 -> {
                val progressDialog = ProgressDialog(mActivity)
                progressDialog.setMessage(mActivity.getString(R.string.saving))
                progressDialog.isIndeterminate = true
                progressDialog.setCancelable(false)
                return progressDialog
            }
            else -> return null
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // This is the generic progress dialog used by startProgress and endProgress, created
        // without a title bar.
        val dlg = ProgressDialog(mActivity)
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dlg.setMessage(mActivity.getString(R.string.processing))
        progressDialog = dlg

        val fullview = inflater.inflate(R.layout.gallery_layout, container, false) as ViewGroup

        val toolbar = fullview.findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar)
        viewPager = fullview.findViewById<GalleryViewPager>(R.id.gallery_view_pager)

        // The container's context is used with !!, so this view must be inflated into a parent.
        adapter = GalleryAdapter(container!!.context, this, viewPager)
        // Pages are separated by 20 dp, converted to pixels for the current screen.
        val pageMargin = NetworkUtils.dpToPx(20.0f)
        viewPager.setPageMargin(pageMargin)

        // large screens keep no pages off screen
        if (isLargeScreen) {
            viewPager.setOffscreenPageLimit(0)
        } else {
            viewPager.setOffscreenPageLimit(1)
        }
        // Restored values are written back into activityIntent because initializeAdapter reads the
        // starting position from there. A missing position stays -1.
        val sourceBundle = savedInstanceState
        // Restored state is copied back only when it holds entries. Any of the stored keys may be
        // absent.
        if (sourceBundle != null && !sourceBundle.isEmpty) {
            val pos = sourceBundle.getInt("EXTRA_IMAGE_POSITION", -1)
            if (pos != -1) {
                activityIntent.putExtra("EXTRA_IMAGE_POSITION", pos)
            }

            val srcStr = sourceBundle.getString("SRC_URL")
            if (srcStr != null) {
                srcUri = Uri.parse(srcStr)
            }

            val dstStr = sourceBundle.getString("DST_URL")
            if (dstStr != null) {
                sourceUri = Uri.parse(dstStr)
            }

            // This is null when no markup result was pending at the time the state was saved.
            draftResource = sourceBundle.getParcelable<DraftResource>("DST_RESOURCE")
        }

        mActivity.resources.getString(R.string.note_size_exceeded_detailed)
        shareUtils = ShareUtils(mActivity, account)
        // The progress dialog is shown before the first load is queued. The load's finally block
        // dismisses it whether or not the load succeeds.
        startProgress()
        // initialize the adapter off the UI thread
        executor.submit(object : Runnable {
            override fun run() {
                try {
                    if (!isAttachedToActivity()) {
                        return
                    }
                    initializeAdapter()
                } catch (e: Exception) {
                    LOGGER.logError("error in initializing adapter,", e)
                } finally {
                    endProgress()
                }
            }
        })

        // Every page selection goes through onPageChanged, which updates the title, the menu and
        // the progress state.
        viewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageChanged(position)
            }
        })

        return fullview
    }

    override fun getDialogId(): Int {
        // The base class receives this fixed id from getDialogId.
        return 1200
    }

    override fun onDestroy() {
        super.onDestroy()
        // Set first so that queued reloads and AsyncTask completions see it and stop before
        // touching the UI.
        destroyed = true
        //clear bitmap memory cache
        adapter.bitmapCache.evictAll()
        // Cancelling the timer drops any pending attachment check.
        if (hideTimer != null) {
            hideTimer!!.cancel()
        }

        if (detailsTask != null) {
            detailsTask!!.cancel(true)
        }


        // removed cached items:
        if (adapter != null) {
            adapter.loadingIndicator?.cancel()
            // The cache is evicted under its own lock because adapter loaders may be writing to it
            // at the same time.
            synchronized(adapter.bitmapCache) {
                adapter.bitmapCache.evictAll()
            }
            // shutdownNow interrupts the adapter's loaders and this fragment's reload thread. Work
            // still waiting in their queues is dropped.
            adapter.executor.shutdownNow()
            adapter.hiresExecutor?.shutdownNow()
        }

        progressDialog?.dismiss()

        shareUtils?.onDestroy()
        executor.shutdownNow()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        val data = adapter.getCurrentItemData()
        // Every action below needs the current page's item. Without one the user gets a failure
        // toast, and true is returned so the click is consumed.
        if (data == null) {
            LOGGER.logError("onOptionsItemSelected() item data = null", null)

            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
            return true
        }

        when (id) {
            R.id.details -> {
                LOGGER.logInfo("handleDetails::uri " + data.uri, null)
                if (detailsTask != null) {
                    detailsTask!!.cancel(true)
                }
                // Builds four lines for the details dialog off the UI thread, because reverse
                // geocoding may block.
                detailsTask = object : AsyncTask<Void, Void, Array<CharSequence?>?>() {
                    override fun onPreExecute() {
                        super.onPreExecute()
                        startProgress()
                    }

                    override fun onCancelled() {
                        endProgress()
                    }

                    override fun doInBackground(vararg params: Void): Array<CharSequence?>? {

                        val r = mActivity.resources
                        val texts = arrayOfNulls<CharSequence>(4)
                        texts[0] = r.getString(R.string.title) + ": " + if (data.fileName == null) data.hash else data.fileName
                        val mimeType = data.mimeType
                        var resType = ""
                        if (mimeType != null) {
                            // The type shows the subtype in upper case, so "image/jpeg" becomes
                            // "JPEG". For "image/" the slash is the last character, so the whole
                            // string is upper-cased to "IMAGE/".
                            val slash = mimeType.indexOf('/')
                            if (slash != -1 && slash + 1 < mimeType.length) {
                                resType = mimeType.substring(slash + 1).toUpperCase()
                            } else {
                                resType = mimeType.toUpperCase()
                            }
                        }
                        texts[1] = r.getString(R.string.type) + ": " + resType

                        val df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                        // A dateTaken of 0 means the date is unknown. Other values are epoch
                        // milliseconds, formatted with a medium date and a short time.
                        if (data.dateTaken == 0L) {
                            texts[2] = r.getString(R.string.taken_on) + ": " + r.getString(R.string.date_unknown)
                        } else {
                            texts[2] = r.getString(R.string.taken_on) + ": " + df.format(Date(data.dateTaken))
                        }

                        val lat = data.latitude
                        val lng = data.longitude

                        // reverse-geocode the position into a readable address line
                        val context = mActivity.applicationContext
                        var location: String? = null
                        // Latitude and longitude both 0 are treated as no position, so no lookup
                        // is made.
                        if (lat != 0.0 || lng != 0.0) {
                            try {
                                var address: Address? = null
                                try {
                                    val geocoder = Geocoder(context)
                                    // getFromLocation is called only when a geocoder service is
                                    // present. Only the first address is used.
                                    val addresses = if (Geocoder.isPresent()) geocoder.getFromLocation(lat, lng, 1) else null
                                    if (addresses != null && !addresses.isEmpty()) {
                                        address = addresses[0]
                                    }
                                } catch (e: Exception) {
                                    LocationUtils.LOGGER.logError(e.toString(), e)
                                }
                                if (address != null) {
                                    var line = address.getAddressLine(0)
                                    // The literal text "null" counts as missing. The fallbacks are
                                    // the first address line, then the street, then the feature
                                    // name.
                                    if (line == null || "null" == line) {
                                        line = address.thoroughfare
                                        if (line == null || "null" == line) {
                                            line = address.featureName
                                        }
                                    }
                                    location = line
                                }
                            } catch (e: Exception) {
                                LocationUtils.LOGGER.logError(e.toString(), e)
                            }
                        }
                        texts[3] = r.getString(R.string.location) + ": " + if (location == null || location.isEmpty()) r.getString(R.string.location_unknown) else location

                        return texts
                    }

                    override fun onPostExecute(texts: Array<CharSequence?>?) {
                        // A destroyed or detached fragment gets no dialog. In that case
                        // endProgress is not called either.
                        if (destroyed || !isAttachedToActivity()) {
                            return
                        }

                        endProgress()

                        if (texts != null) {
                            val ab = AlertDialog.Builder(mActivity)
                            ab.setTitle(mActivity.resources.getString(R.string.details))
                            ab.setItems(texts, null)
                            ab.setNeutralButton(R.string.details_ok, null)
                            ab.show()
                        } else {
                            ToastUtils.showToastWithGravity(R.string.details_failure, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                        }
                    }
                }
                detailsTask!!.execute()
                return true
            }

            R.id.download -> {
                // The copy runs on the io scheduler, so this returns at once, and the result
                // arrives later as a toast.
                downloadResource(mActivity, data.uri.toString(), noteGuid)
                return true
            }
            R.id.ocr -> {
                // The callback is cleared before recognition starts, so this screen receives no
                // OCR result through it.
                OcrManager.getInstance().setCallback(null)
                OcrManager.getInstance().recognizeUri(data.uri.toString())
                AnalyticsTracker.trackEvent("note", "click_ocr_btn", "photo_preview", null)
                return true
            }
            R.id.share -> {
                LOGGER.logInfo("handleShare::", null)
                // The previous share task and its ShareUtils are released before a new pair is
                // built, so only one share can be in flight.
                if (shareTask != null) {
                    shareTask!!.cancel(true)
                }
                if(shareUtils!=null) {
                    shareUtils!!.onDestroy()
                }
                shareUtils = ShareUtils(mActivity, account)
                shareTask = object : AsyncTask<Uri, Void, Uri>() {
                    override fun onPreExecute() {
                        super.onPreExecute()
                        startProgress()
                    }

                    override fun onCancelled() {
                        endProgress()
                    }

                    // Creates a read-only content uri for the item's file off the UI thread. An
                    // item without a uri yields null, which leads to the failure message.
                    override fun doInBackground(vararg uris: Uri): Uri? {
                        return if (data.uri != null) {
                            ComponentRegistry.get(this@GalleryFragment, AppComponent::class.java)
                                    .getFileSharing()
                                    .createContentUri(File(data.filePath), SharingIntentHelper.AccessMode.READ)
                        } else null
                    }

                    override fun onPostExecute(uri: Uri?) {
                        if (destroyed || !isAttachedToActivity()) {
                            return
                        }
                        endProgress()
                        if (uri != null) {
                            var mimeType: String? = data.mimeType
                            val shareIntent = Intent()
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            var newUri: Uri? = null

                            // A missing MIME type is treated as JPEG. Text types share the uri as
                            // plain text, and every other type shares a copy of the file.
                            if (mimeType == null)
                                mimeType = "image/jpeg"
                            if (mimeType.contains("text")) {
                                shareIntent.action = Intent.ACTION_SEND
                                shareIntent.type = mimeType
                                shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString())
                            } else {
                                val path = data.filePath
                                val name = data.fileName
                                // Without a file path or name there is nothing to copy, so the
                                // share fails at once.
                                if(TextUtils.isEmpty(path)|| TextUtils.isEmpty(name)){
                                    endProgress()
                                    shareUtils!!.showShareFailure()
                                    return
                                }
                                val origin = File(path)
                                // The file is copied into the app's external cache under its own
                                // name, and that copy is exposed through FileProvider with the
                                // app's authority.
                                val target = File(mActivity.externalCacheDir,name)
                                FileUtils.copyFile(origin,target)
                                newUri = FileProvider.getUriForFile(mActivity, "com.obnevio.lightnote", target)
                                // Read permission on the copy is granted directly to one fixed
                                // package, in addition to the intent's read flag.
                                mActivity.grantUriPermission("com.tencent.mm", newUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                shareIntent.action = Intent.ACTION_SEND
                                shareIntent.putExtra(Intent.EXTRA_STREAM, newUri)
                                shareIntent.type = mimeType
                            }

                            // The new FileProvider uri is passed along for streamed content. For
                            // text types it stays null.
                            shareUtils!!.startShare(shareIntent, true, null, null, mimeType, newUri)
                            return
                        }

                        endProgress()
                        shareUtils!!.showShareFailure()
                    }
                }
                shareTask!!.execute()
                return true
            }

            R.id.skitch -> {
                object : AsyncTask<GalleryNoteItem?, Void, GalleryNoteItem?>() {

                    override fun onPreExecute() {
                        progressDialog!!.show()
                    }

                    override fun doInBackground(vararg data: GalleryNoteItem?): GalleryNoteItem? {
                        if (data == null || data.size == 0) {
                            return null
                        }

                        val datum = data[0]
                        val path = Uri.parse(datum!!.uri.toString().replace("/data", ""))

                        Uri.withAppendedPath(
                                if (datum.linked)
                                    ProviderUris.LinkedNotes.linkedNotesUri
                                else
                                    ProviderUris.Notes.notesUri,
                                noteGuid + "/resources/" + if (TextUtils.isEmpty(datum.hash))
                                    AttachmentQueries.getHash(account, path)
                                else
                                    datum.hash)

                        return datum
                    }

                    override fun onPostExecute(drn: GalleryNoteItem?) {
                        super.onPostExecute(drn)
                        // hide, not dismiss, is used here, so the same dialog can later be shown
                        // again by startProgress.
                        progressDialog!!.hide()
                        if (drn == null) {
                            return
                        }

                        LOGGER.logInfo("handleSkitch::uri " + drn.uri, null)
                    }
                }.execute(data)

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Dialog 307 is rebuilt on resume when it was open, so its buttons use the current
        // fragment state.
        if (replaceDialogShown) {
            removeDialog(307)
            showDialog(307)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val position = viewPager.currentItem
        // Page 0 is not stored. On restore a missing key reads as -1, and initializeAdapter then
        // tries EXTRA_START_URI or keeps the first page.
        if (position > 0) {
            outState.putInt("EXTRA_IMAGE_POSITION", position)
        }
        if (srcUri != null) {
            outState.putString("SRC_URL", srcUri.toString())
        }
        if (sourceUri != null) {
            outState.putString("DST_URL", sourceUri.toString())
        }
        if (draftResource != null) {
            // A pending markup result is kept, so dialog 307 can still replace or add it after the
            // activity is recreated.
            outState.putParcelable("DST_RESOURCE", draftResource)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Drops the cached bitmaps of pages that are shown by a SubsamplingScaleImageView.
     */
    override fun onStop() {
        super.onStop()
        if (adapter != null && adapter.bitmapCache != null) {
            // The loop index is used as the cache key. Entries are removed only for pages whose
            // current view is a SubsamplingScaleImageView.
            for (ii in 0 until adapter.getCount()) {

                val view = viewPager.getViewAt(ii)
                if (view is SubsamplingScaleImageView) {
                    adapter.bitmapCache.remove(ii)
                }
            }
        }
    }

    override fun registerSyncActions(filter: IntentFilter) {
        // These must stay in step with the actions handled in handleSyncEvent.
        filter.addAction("com.obnevio.action.NOTE_UPLOADED")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.NOTE_DELETED")
    }

    override fun getFragmentName(): String {
        // This is the fixed name reported through getFragmentName.
        return "GalleryFragment"
    }

    @Deprecated("Deprecated in Java")
    override fun shouldToolbarCastShadow(): Boolean {
        // Returning false tells the base class not to draw a shadow under this screen's toolbar.
        return false
    }

    override fun getOptionMenuResId(): Int {
        // R.menu.gallery supplies the items whose visibility prepareOptionsMenu sets and whose
        // clicks onOptionsItemSelected handles.
        return R.menu.gallery
    }

}
