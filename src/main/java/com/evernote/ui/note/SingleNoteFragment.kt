/*
 * Provides the shared base for the screens that show one note, with abstract hooks that subclasses
 * fill in. The note is identified by guid plus the linked and business flags, and its data is
 * always row 0 of the NoteListCache held in noteList, which createNotesHelper builds and hands to
 * applyHelper. Menu items, numbered dialogs, reminder changes, conflict and lock banners, and
 * sharing all read that shared state and route results back through onActivityResult, the reminder
 * callbacks and onTaskResult. Lock polling is a self-rescheduling runnable on mHandler:
 * sendMonitorMessage starts it, isLockAllowed ends it, and onPause removes it. Reminder tasks show
 * the progress dialog through setPendingAction, and their callbacks hide it again when the task
 * reports back.
 */
package com.evernote.ui.note

import app.util.AppUtils2
import accounts.LauncherShortcuts
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.text.Html
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import io.reactivex.functions.Consumer
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.edam.HashUtils
import com.evernote.android.plurals.PluralsComponent
import com.evernote.android.room.types.ShortcutType
import com.evernote.android.state.State
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.BackgroundTaskCallback
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.asynctask.MultiNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.RestoreNoteAsyncTask
import com.evernote.client.Account
import com.evernote.client.AppAccountInfo
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.clipper.ClipReformatter
import com.evernote.common.util.MarketUtils
import com.evernote.messaging.MessageComposerIntent
import com.evernote.note.Reminder
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.Draft
import com.evernote.publicinterface.ProviderUris
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.ui.ContextActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.HomeDrawerFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NoteHeaderView
import com.evernote.ui.NoteListDialogHelper
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.avatar.AvatarInfo
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.ExportResourcesAdapter
import com.evernote.ui.helper.HelperUtils
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.NoteListCache
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.util.ReminderUtil
import com.evernote.util.DeviceUtils
import com.evernote.util.DialogFactory
import com.evernote.util.FeatureFlags
import com.evernote.util.Global
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.ShortcutHost
import com.evernote.util.TextHighlightUtil
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.evernote.util.UsageTracker
import com.evernote.util.ViewUtil
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.lightnote.R
import com.evernote.ui.WebActivity
import com.obnevio.login.LoginGate
import com.obnevio.paywall.dialog.AiPackPayWallController
import com.obnevio.share.dialog.ShareNoteDialog
import com.obnevio.utils.AccountPrefs
import component.ComponentRegistry
import bus.RxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import com.evernote.util.UpdateGuidManager
import app.log.AppLogger
import messagetype.MessageAttachmentType
import notestore.NoteStoreClientFactory
import notelock.NoteLockStore
import notelock.NoteLockResponse
import intents.NoteListIntents
import sharecallback.ShareDialogListener
import shareconfig.ShareConfig
import theme.ThemeUtils
import space.link.LinkUtils

/**
 * Handler messages for mHandler arrive in the final handleMessage, which drops them once the
 * fragment is detached or the activity is finishing. Subclasses add their own message cases by
 * overriding handleMessageInternal.
 */
abstract class SingleNoteFragment : EvernoteFragment(), Handler.Callback,
        ProgressAsyncTask.ProgressListener {

    /**
     * Variables
     */
    var unsupportedMimeType: String? = null
    /**
     * Holds the lockable flag and the last editor and time shown in the lock banner.
     * updateSharedFlags sets the flag, clearNoteLock resets it, and isLockAllowed and
     * handleMessageInternal read it to decide whether polling runs.
     */
    val lockState = NoteLockState("note_lock")
    /**
     * onCreate restores the value from saved state before the base class runs. refreshGuid can
     * replace it through setGuidValue when the service reports a newer guid, so a captured copy
     * may go stale.
     */
    var guid: String? = null
        protected set
    /**
     * Set by setNoteStoreUrl. getNoteStoreUrl returns it in preference to any account lookup, but
     * only while it is non-empty.
     */
    private var storeUrl: String? = null
    var threadName: String? = null
    var extraInfo: String? = null
    /**
     * createNotesHelper can flip this flag when the note is found only under the other provider
     * uri. Code that reads it before the helper is built may see the old value.
     */
    var isLinkedNote: Boolean = false
    protected var isBusiness: Boolean = false
    /**
     * Kept in step with the header by setDeleted. createNotesHelper uses it to choose the
     * deleted-notes uri, and the context screen receives it as an extra.
     */
    private var isDeleted: Boolean = false
    /**
     * A null value means no restrictions are known, and updateShareMenuItem then allows sharing.
     * The delete item is disabled only when this object is present and sets noExpunge.
     */
    protected var noteInfo: NotePermissions? = null
    protected var noteRestrictions: app.note.NoteRestrictions? = null
    @JvmField
    var linkedNotebookGuid: String? = null
    @JvmField
    var notebookGuid: String? = null
    protected var sharingRestrictions: app.note.SharingRestrictions? = null
    /**
     * Every read with index 0 reads the shown note's row. onDestroy closes the cache while holding
     * sessionLock, and after that hasNoteHelper reports false.
     */
    var noteList: NoteListCache? = null
    /**
     * onDestroy holds this monitor while it closes noteList.
     */
    protected val sessionLock = Any()
    /**
     * openDateTimePicker reads dueDate to seed the picker, and request code 6 reads it as the old
     * date. isSet decides whether onReminderClicked shows the menu or creates a default reminder.
     */
    var reminder: Reminder = Reminder()
    /**
     * The conflict banner's "view original note" action builds its note uri from this guid,
     * together with linkedNotebookGuid.
     */
    var originalNoteGuid: String? = null
    /**
     * Milliseconds since the epoch. showConflictBanner formats it into the banner's description.
     */
    var lastModifiedTime: Long = 0

    /**
     * dialogs
     */
    protected var progressDialog: Dialog? = null

    /**
     * Others
     */
    protected var topPaddingWithMessage: LinearLayout? = null
    protected var noteLockBannerContainer: LinearLayout? = null
    var presenceLayout: ViewPresenceLayout? = null
    protected var noteLockBannerParent: ViewGroup? = null
    protected var noteLockBanner: NoteUpdateBanner? = null

    /**
     * Note header views
     */
    @JvmField
    var noteHeaderView: NoteHeaderView? = null
    var titleEdit: EvernoteEditText? = null
    protected var tagsContainer: LinearLayout? = null
    protected var sharingContainer: FrameLayout? = null
    protected var headerTextView: TextView? = null

    /**
     * The export tasks are stored here so that cancelling loading dialog 306 can cancel them with
     * interruption.
     */
    protected var currentTask: AsyncTask<*, *, *>? = null
    protected var activeRequestCode: Int = -1
    var conflictBannerContainer: FrameLayout? = null
    /**
     * Created lazily by the first showConflictBanner call and reused by later ones.
     */
    protected var dateFormat: DateFormat? = null
    /**
     * Memo for the publicNoteUrl getter. Once the holder exists, the intent is never read again.
     */
    private var publicNoteUrlHolder: PublicNoteUrlHolder? = null
    /**
     * Memo for getSharedTemplateData. Once it is filled, later calls return the same object.
     */
    private var publicNoteUrlInfo: SharedTemplateData? = null
    /**
     * When both this path and guid are non-empty, restoreFromTrashIfNeeded starts no restore task.
     */
    var sharedNotePath: String? = null
    protected var lastTitle: String? = null
    @State
    protected var mSetUsingFirstReminder = false

    /**
     * Polls the note's lock or viewer status. Each run registers viewersListener with the
     * account's cache helper and then reposts itself after lockCheckDelay, so the chain continues
     * until isLockAllowed fails.
     */
    protected val lockCheckRunnable: Runnable = object : Runnable {
        override fun run() {
            // Removes any queued copy of this runnable first, so at most one poll stays pending
            // however the runnable was posted.
            mHandler.removeCallbacks(this)
            var reschedule = true
            try {
                // Polling stops for good when the fragment is detached, the note is not lockable,
                // or the fragment is not resumed. Only a later handleMessageInternal post starts
                // it again.
                if (isLockAllowed()) {
                    LOG.logDebug("lock:runnable invoking lock status", null)
                    val lockManager = account.getCacheHelper()
                    lockManager.registerViewersListener(guid, isLinkedNote, isBusiness, viewersListener)
                    LOG.logDebug("lock:runnable invoked lock status", null)
                } else {
                    reschedule = false
                }
            } catch (e: Throwable) {
                LOG.logError("lock:", e)
            } finally {
                if (reschedule) {
                    LOG.logDebug("lock:runnable reset", null)
                    // check the lock status again after the delay
                    mHandler.postDelayed(this, lockCheckDelay)
                }
            }
            if (!reschedule) {
                LOG.logDebug("lock:runnable NOT reset", null)
            }
        }
    }

    /**
     * Passed to ShareNoteDialog.showDialog by shareNoteWithAttachments. It maps dialog open and
     * close onto the onLockAcquired, D4 and onLockReleased hooks.
     */
    @JvmField
    internal val shareListener: ShareDialogListener = object : ShareDialogListener() {

        override fun onShareDialogShown() {
            // onLockAcquired runs before D4, so a subclass can rely on lock handling being done
            // before it prepares the share preview.
            onLockAcquired()
            D4()
        }

        override fun onShareDialogDismissed() {
            onLockReleased()
        }

        // Only a CeNoteFragment reacts to this, showing the long-image preview from height 0. For
        // other subclasses the call does nothing.
        override fun onLongImageShare() {
            (this@SingleNoteFragment as? CeNoteFragment)?.showLongImagePreviewFromHeight(0)
        }
    }

    /**
     * lockCheckRunnable registers this listener again on every poll.
     */
    protected abstract val viewersListener: NoteLockStore.ViewersListener

    /**
     * buildDialog checks this id before the fixed ids, so a subclass value wins even if it matches
     * one of the when cases.
     */
    protected abstract val tooLongDialogId: Int

    /**
     * The dialog that showQuotaDialog shows and whose visibility it checks.
     */
    protected abstract val quotaDialogId: Int

    /**
     * Used as the analytics category for the action bar and reminder events.
     */
    protected abstract val logSection: String

    /**
     * Computed once. For example, if the first call finds no valid public-note uri in the intent,
     * it stores a holder with a null url, and every later call returns null even after the intent
     * changes.
     */
    private val publicNoteUrl: PublicNoteUrl?
        get() {
            var holder: PublicNoteUrlHolder? = publicNoteUrlHolder
            if (holder != null) {
                return holder.url
            }
            holder = PublicNoteUrlHolder()
            publicNoteUrlHolder = holder

            val intent = mActivity.intent
            if (intent != null && PublicNoteUrl.isValidUri(intent.data)) {
                holder.url = PublicNoteUrl.fromUri(intent.data)
                return holder.url
            }
            return null
        }

    /**
     * createNoteHeaderView hands this listener to the header. A tap records a page view and then
     * calls the subclass's openNotebookPicker.
     */
    inner class NotebookPickerClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            AnalyticsTracker.trackPageView("/notebookPicker")
            openNotebookPicker()
        }
    }

    /** The note screens' dialogs (3378, 3420, 3440 ...) have the block of ids from 3375. */
    override fun getDialogId(): Int = 3375

    /**
     * Builds each numbered dialog. Several ids share one branch (321/3417, 314/3419, 315/3420 and
     * 303/3422), so showing either id gives the same dialog, and any id not handled here goes to
     * the base class.
     */
    override fun buildDialog(id: Int, msgStringId: Int): Dialog? {
        if (id == tooLongDialogId) {
            return ENAlertDialogBuilder(mActivity)
                    .setMessage(R.string.enml_length_too_long)
                    .setTitle(R.string.enml_length_too_long_title)
                    .setPositiveButton(R.string.ok) { _, _ -> betterRemoveDialog(id) }
                    .create()
        }
        when (id) {
            306 -> {
                // An indeterminate, cancellable loading dialog. Cancelling it cancels currentTask
                // with interruption, which is how an attachment export started from the menu can
                // be stopped.
                val progressDialog = ProgressDialog(mActivity)
                progressDialog.setMessage(mActivity.getString(R.string.loading))
                progressDialog.isIndeterminate = true
                progressDialog.setCancelable(true)
                progressDialog.setOnCancelListener {
                    val task = currentTask
                    task?.cancel(true)
                }
                return progressDialog
            }
            // Returns null directly, without consulting the base class, when unsupportedMimeType
            // is empty.
            311 -> return createAppNotFoundDialog()
            321, 3417 -> {
                // Cannot be cancelled. OK removes the dialog and finishes the activity, but only
                // while the fragment is still attached.
                val dialog = DialogFactory.createBuilder(mActivity)
                        .setMessage(mActivity.getString(R.string.note_view_image_size_over_limit))
                        .setPositiveButton(R.string.ok) { _, _ ->
                            if (isAttachedToActivity()) {
                                removeDialog(id)
                                finishActivity()
                            }
                        }
                        .setCancelable(false)
                        .create()
                // show() must come before getButton, because an AlertDialog creates its buttons
                // only when it is first shown. The same order is kept in the other branches that
                // recolor their buttons.
                dialog.show()
                val themeColor = ThemeUtils.getThemeColor(mActivity, R.attr.dialogBoxButton)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor)
                return dialog
            }
            // Lists the reclip choices. Any msgStringId other than -424242 is treated as a string
            // resource and placed as an extra first entry.
            314, 3419 -> {
                AnalyticsTracker.trackPageView("/webclipper_reclip_dialog")
                var clipAgainItems = mActivity.resources.getStringArray(R.array.clip_again_items)

                // an extra message goes in front of the standard items
                if (msgStringId != -424242) {
                    // The copy is one slot longer and starts at index 1. For example, three
                    // standard items become four, with the extra message at index 0.
                    val clipAgainItems2 = arrayOfNulls<String>(clipAgainItems.size + 1)
                    System.arraycopy(clipAgainItems, 0, clipAgainItems2, 1, clipAgainItems.size)
                    clipAgainItems2[0] = mActivity.getString(msgStringId)
                    @Suppress("UNCHECKED_CAST")
                    clipAgainItems = clipAgainItems2 as Array<String>
                }

                // A val copy captured by the click lambda, because clipAgainItems is a var. The
                // selection is matched by text, not by position.
                val finalClipAgainItems: Array<String> = clipAgainItems

                return AlertDialog.Builder(mActivity)
                        .setTitle(R.string.clip_again_title)
                        .setItems(clipAgainItems) { _, item ->
                            val selectedItem = finalClipAgainItems[item]
                            // Picking the prepended message only closes the dialog.
                            if (msgStringId != -424242 && selectedItem == mActivity.getString(msgStringId)) {
                                betterRemoveDialog(id)
                            } else if (selectedItem == mActivity.getString(R.string.clip_again_requires_login)) {
                                // Picking the login entry closes this list and shows both login
                                // dialog ids, which share one branch below.
                                betterRemoveDialog(id)
                                betterShowDialog(315)
                                betterShowDialog(3420)
                            } else {
                                // Every other choice is passed to trackReclip, which does nothing
                                // in this class. Only the bad-article entry gives "reclip_bad".
                                val location = if (selectedItem == mActivity.getString(R.string.clip_again_bad_article)) {
                                    "reclip_bad"
                                } else {
                                    "reclip_other"
                                }
                                trackReclip(location)
                            }
                        }.create()
            }
            315, 3420 -> {
                val dialog4 = AlertDialog.Builder(mActivity)
                        .setTitle(R.string.cant_clip_login_title)
                        .setMessage(R.string.cant_clip_login_message)
                        .setPositiveButton(R.string.done) { _, _ ->
                            // Login successfully returned, so reformat the note
                            val linkedNotebook = if (isLinkedNote) linkedNotebookGuid else noteList!!.getNotebookGuid(0)
                            try {
                                ClipReformatter.reformatLoginRequiredClip(account, mActivity,
                                        noteList!!.getGuid(0), linkedNotebook, isLinkedNote,
                                        noteList!!.getSourceUrl(0))
                            } catch (e: Exception) {
                                // A failed reformat is only logged, and the dialog is removed
                                // either way.
                                LOG.logError("error reformatting login required clip", null)
                            }
                            betterRemoveDialog(id)
                        }
                        .create()
                dialog4.show()
                val btn5 = ThemeUtils.getThemeColor(mActivity, R.attr.dialogBoxButton)
                dialog4.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(btn5)
                return dialog4
            }
            303, 3422 -> {
                // Without a cache, no confirmation dialog is built and null is returned.
                val title = noteList ?: return null
                val noteTitle = title.getTitle(0)
                val builder = AlertDialog.Builder(mActivity)
                        .setMessage(R.string.delete_note_confirmation)
                // The title line, with the note's title, is added only when that title is
                // non-empty; otherwise only the message shows.
                if (!TextHighlightUtil.isEmpty(noteTitle)) {
                    builder.setTitle(mActivity.resources.getString(R.string.delete_note, noteTitle))
                }
                val dialog2 = builder
                        .setPositiveButton(R.string.ok) { _, _ ->
                            removeDialog(id)
                            try {
                                noteList!!.getGuid(0)
                            } catch (e: Exception) {
                                // do nothing
                            }
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->
                            removeDialog(id)
                            // Cancelling also dismisses any progress dialog left showing.
                            dismissProgressDialog()
                        }
                        .setCancelable(false)
                        .create()
                dialog2.show()
                val themeColorBtn = ThemeUtils.getThemeColor(mActivity, R.attr.dialogBoxButton)
                dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColorBtn)
                dialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColorBtn)
                return dialog2
            }
        }
        return super.buildDialog(id, msgStringId)
    }

    /**
     * The guid is restored before super.onCreate, so it is already set when the base class's
     * creation code runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ComponentRegistry.instance.getComponent(this, PluralsComponent::class.java).plurals()
        savedInstanceState?.apply { guid = getString(SAVE_INSTANCE_STATE_KEY_GUID) }
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Polling runs only for lockable notes, so callbacks are removed only then. A non-lockable
        // note has already stopped its own runnable through isLockAllowed.
        if (lockState.isLockable) {
            mHandler.removeCallbacks(lockCheckRunnable)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers this note's guid with the share dialog each time the screen becomes visible
        // again.
        ShareNoteDialog.setCurrentGuid(guid)
        AnalyticsTracker.trackCustomEvent("SHARING_NOTE", "Sharing_note_page", "ShowPage", null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SAVE_INSTANCE_STATE_KEY_GUID, guid)
    }

    override fun onDestroy() {
        // Unregistering the header from RxBus comes first, so no bus event reaches it after the
        // cache below is closed.
        noteHeaderView?.let { RxBus.getInstance().unregister(it) }
        synchronized(sessionLock) {
            noteList?.close()
        }
        // Also clears the NoteFragmentCache singleton, which is shared beyond this fragment.
        NoteFragmentCache.instance.clear()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        AnalyticsTracker.trackCustomEvent("SHARING_NOTE", "Sharing_note_page", "ShowPage", null)
        // note page's view
        val contentView = createContentView(inflater, container, savedInstanceState)

        // The lock banner's parent is looked up in the view the subclass created.
        // inflateNoteLockBanner depends on it, so that banner can only be built after
        // onCreateView.
        noteLockBannerParent = contentView.findViewById<View>(R.id.note_lock_banner_container) as ViewGroup?

        if (savedInstanceState != null) {
            // On recreation, the header, if it already exists, has the deleted state applied
            // again.
            if (noteHeaderView != null) {
                noteHeaderView!!.setIsDeletedNote(isDeleted)
            }
        }
        return contentView
    }

    override fun handleNewIntent(data: Intent): Boolean {
        super.handleNewIntent(data)
        // A new intent without the DELETED_NOTE extra marks the note as not deleted.
        setDeleted(data.getBooleanExtra("DELETED_NOTE", false))
        if (noteHeaderView != null) {
            noteHeaderView!!.setIsDeletedNote(isDeleted)
        }
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change, such as rotation, closes an open share dialog. Errors while
        // closing are only printed.
        try {
            val dialog = ShareNoteDialog.instance
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the state of a single menu item.
     */
    protected open fun updateMenuItem(menu: Menu, item: MenuItem) {
        // Decides the visibility and enabled state of each item from the cache row, the
        // permissions and the header. Items this method does not list are left unchanged.
        when (item.itemId) {
            R.id.context -> {
                // Visible and enabled only when a cache exists and row 0 does not have context
                // hidden.
                val hasContext = noteList != null && !noteList!!.isContextHidden(0)
                item.isVisible = hasContext
                item.isEnabled = hasContext
            }
            R.id.create_android_shortcut -> {
                // Launcher shortcuts need a note that has reached the server, which means row 0
                // has a usn.
                item.isEnabled = existsOnServer()
            }
            R.id.create_shortcut -> {
                val allShortcuts = account.storage.shortcuts
                item.isEnabled = existsOnServer()
                // The shortcut key is "<type value>_<guid>". For this item the left side is false,
                // so it is visible only when no shortcut exists; the remove_shortcut branch below
                // is its mirror. For example, with a shortcut saved, create is hidden and remove
                // is shown.
                item.isVisible = (item.itemId == R.id.remove_shortcut) == allShortcuts.containsKey("${ShortcutType.NOTE.value}_$guid")
            }
            R.id.remove_shortcut -> {
                val allShortcuts = account.storage.shortcuts
                item.isEnabled = existsOnServer()
                item.isVisible = (item.itemId == R.id.remove_shortcut) == allShortcuts.containsKey("${ShortcutType.NOTE.value}_$guid")
            }
            R.id.debug_sync -> {
                item.isVisible = AppPrefs.Test.DEBUG_SYNC_MENU.value
            }
            R.id.delete -> {
                // Enabled only when permissions do not forbid expunge, the cache is open and
                // non-empty, and a guid is known.
                item.isEnabled = !(noteInfo != null && noteInfo!!.noExpunge) && hasNoteHelper() && guid != null
            }
            R.id.goto_source -> {
                // Shown only when row 0 carries a non-empty source url.
                item.isVisible = hasNoteHelper() && !TextUtils.isEmpty(noteList!!.getSourceUrl(0))
            }
            R.id.note_permissions -> {
                // Hidden for notes that are not yet synced (no usn) or have no live cache.
                if (guid == null || !hasNoteHelper() || !noteList!!.hasUsn(0)) {
                    item.isVisible = false
                    return
                }
                item.isVisible = true
                // The item is shown at once, then possibly hidden when the background check
                // finishes. An error during the check counts as false, and the result is ignored
                // once the fragment has exited.
                GenericAsyncTask(object : BackgroundTaskCallback<Boolean> {
                    override fun runInBackground(): Boolean? {
                        return try {
                            account.uiHelper.canModifySingleNoteSharePermissions(guid)
                        } catch (exception: Exception) {
                            LOG.logError("Disable note permission menu due to error in canModifySingleNoteSharePermissions",
                                    exception)
                            false
                        }
                    }

                    override fun onResult(e: Exception?, result: Boolean?) {
                        if (!mbIsExited && e == null && result != null) {
                            item.isVisible = result
                        }
                    }

                    override fun onCancelled() {}
                }).executeTask(null)
            }
            R.id.note_share_count -> {
                if (guid != null) {
                    TextUtils.isEmpty(guid)
                }
                val count = noteHeaderView!!.getSharedMemberCount()
                // Hidden when the note is not editable, or when there is at most one member and
                // the header has not loaded. For example, a count of 3 shows a badge reading "3",
                // while a count of 1 with a loaded header shows the icon with no badge.
                if (!isNoteEditable() || count <= 1 && !noteHeaderView!!.isLoaded) {
                    item.isVisible = false
                    return
                }
                item.isVisible = true
                val iconView = item.actionView
                val countView = iconView.findViewById<View>(R.id.textView_note_share_count) as TextView
                countView.text = count.toString()
                countView.visibility = if (count <= 1) View.GONE else View.VISIBLE
                // Taps on the custom action view go through onOptionsItemSelected, so they reach
                // shareNote like the menu item itself.
                iconView.setOnClickListener { onOptionsItemSelected(item) }
            }
            R.id.note_view_share -> {
                // The share configuration decides whether this item can appear at all. When it
                // can, updateShareMenuItem sets enabled without checking public sharing.
                if (ShareConfig.getInstance().isShareEnabled()) {
                    updateShareMenuItem(item, false)
                } else {
                    item.isVisible = false
                }
                hostActivity
            }
            R.id.note_view_work_chat, R.id.share -> {
                // The enabled state comes from updateShareMenuItem. Visibility is then forced off
                // for every editable note, so these items can only appear on non-editable notes.
                updateShareMenuItem(item, false)
                val count = noteHeaderView!!.getSharedMemberCount()
                if (isNoteEditable()) {
                    if (count <= 1) {
                        noteHeaderView!!.isLoaded
                    }
                    item.isVisible = false
                }
                if (item.isEnabled) {
                    hostActivity
                }
            }
        }
    }

    override fun prepareOptionsMenu(menu: Menu) {
        // Passes every item in the menu through updateMenuItem each time the menu is prepared.
        for (item in ToolbarUtils.getMenuItems(menu)) {
            updateMenuItem(menu, item)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_attachment_to_material -> {
                // The export runs on the thread pool rather than the default serial AsyncTask
                // queue, so it does not wait behind other tasks. It is kept in currentTask so
                // dialog 306 can cancel it.
                val task = ExportAttachmentsTask(this, true)
                currentTask = task
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                return true
            }
            R.id.context -> {
                // In the China edition, the paywall dialog may take over the tap. Elsewhere, an
                // account without the context feature is sent to the upgrade page; with no host
                // activity nothing opens, but the tap is still consumed.
                if (com.evernote.util.EditionHelper.isChinaEdition()) {
                    val activity = hostActivity
                    val manager = childFragmentManager
                    if (AiPackPayWallController.showSmartContextDialog(activity, manager, null, "perm_context_footer_settings")) {
                        return true
                    }
                } else {
                    if (!Global.features().isAvailable(Evernote.getAppContext(), FeatureFlags.Feature.CONTEXT,
                                    Global.accountManager().account)) {
                        if (hostActivity != null) {
                            val intent = WebActivity.createUpgradeIntent(account, hostActivity,
                                    "perm_context_footer_settings")
                            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "CONTEXT")
                            hostActivity.startActivity(intent)
                        }
                        return true
                    }
                }
                // Reached only when no gate took over. The context screen receives the guid and
                // all three note flags.
                val intent = Intent(mActivity, ContextActivity::class.java)
                intent.putExtra("EXTRA_GUID", guid)
                intent.putExtra("EXTRA_IS_LINKED", isLinkedNote)
                intent.putExtra("EXTRA_IS_BUSINESS", isBusiness)
                intent.putExtra("EXTRA_IS_DELETED", isDeleted)
                startActivity(intent)
                return true
            }
            R.id.create_android_shortcut -> {
                if (hasNoteHelper()) {
                    AnalyticsTracker.trackEvent("action bar", logSection, "createShortcut", 0L)
                    // Builds the launcher shortcut from row 0 of the cache.
                    LauncherShortcuts.create(noteList, 0, mActivity, account, isLinkedNote, true)
                }
                return true
            }
            R.id.create_shortcut -> {
                if (!hasNoteHelper()) {
                    return true
                }
                // The intent only carries the shortcut's extras (guid, linked notebook, type,
                // title) to ShortcutAdditionTask. The menu is refreshed only if the fragment is
                // still attached when the shortcuts change.
                val intent = Intent(Evernote.getAppContext(), HomeDrawerFragment::class.java)
                intent.putExtra("guid", noteList!!.getGuid(0))
                intent.putExtra("linked_notebook_guid", linkedNotebookGuid)
                intent.putExtra("TYPE", ShortcutType.NOTE.value)
                intent.putExtra("title", noteList!!.getTitle(0))
                AnalyticsTracker.trackSimpleEvent("note-shortcutted", "note_overflow", "add_to_shortcuts")
                LOG.logDebug("attempting to add shortcut...", null)
                ShortcutAdditionTask(mActivity, account, intent, object : ShortcutHost.ActivityCallback {
                    override fun onShortcutsChanged() {
                        if (isAttachedToActivity()) {
                            refreshOptionsMenu()
                        }
                    }
                }).execute()
                return true
            }
            R.id.debug_sync -> {
                SyncService.requestSync(mActivity, null, "debug-option-in-editor")
                return true
            }
            R.id.delete -> {
                // Shows both confirmation dialog ids, which buildDialog handles with one branch.
                confirmDelete()
                return true
            }
            R.id.export_res -> {
                AnalyticsTracker.trackEvent("action bar", logSection, "exportRes", 0L)
                val task = ExportAttachmentsTask(this, false)
                currentTask = task
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                return true
            }
            R.id.goto_source -> {
                AnalyticsTracker.trackEvent("action bar", logSection, "goToSource", 0L)
                try {
                    val source = noteList!!.getSourceUrl(0)
                    val url = if (!source.startsWith("http")) "http://$source" else source
                    launchActivityForResult(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)), -1)
                } catch (e: Exception) {
                    LOG.logError("Got to source error:=$e", e)
                }
                return true
            }
            R.id.note_info_button -> {
                openNoteInfo()
                return true
            }
            R.id.note_permissions, R.id.note_share_count, R.id.note_view_work_chat, R.id.share -> {
                // All four items end in shareNote. Only the usage label differs, telling the
                // action-bar work-chat entry apart from the overflow entries.
                UsageTracker.record(mActivity,
                        if (item.itemId == R.id.note_view_work_chat) "action-bar-share-workchat" else "overflow-share-workchat",
                        "action.tracker.share.note.workchat")
                shareNote()
                return true
            }
            R.id.note_reminder -> {
                onReminderClicked()
                return true
            }
            R.id.note_view_share -> {
                // The offline check comes first, so no save is started while there is no network.
                if (NetworkUtils.isOffline(context)) {
                    ToastUtils.makeToast(R.string.preview_long_image_check_network, Toast.LENGTH_SHORT).show()
                    return true
                }
                // Sharing from this item is handled only for CeNoteFragment. A note with local
                // changes starts shareAfterSave and is saved first.
                if (this is CeNoteFragment) {
                    LOG.logDebug("!!!! SingleNoteFragment isDirty() =  " + isDirty(), null)
                    val fragment = this
                    if (!isDirty()) {
                        LOG.logDebug("!!!! SingleNoteFragment note_view_share isNoteSaved ", null)
                        // Type 2 marks this entry point. For a saved note the share path starts at
                        // once; a dirty note is saved and synced first.
                        shareNoteWithAttachments(2)
                    } else {
                        fragment.shareAfterSave()
                        val toast = ToastUtils.ToastBuilder(R.string.saving_note, Toast.LENGTH_LONG)
                        toast.show()
                        fragment.saveNoteAndSync(true, true, object : Draft.DoneCallback {
                            override fun onComplete() {
                                LOG.logDebug("!!!! SingleNoteFragment note_view_share onSaveFinish ", null)
                            }
                        })
                    }
                }
                return true
            }
            R.id.relate_note -> {
                // In release builds this item does nothing visible; other builds only show a
                // toast.
                if (!Global.features().isReleaseBuild()) {
                    ToastUtils.showToastText("relate note", Toast.LENGTH_LONG)
                }
                return true
            }
            R.id.remove_shortcut -> {
                if (!hasNoteHelper()) {
                    return true
                }
                AnalyticsTracker.trackSimpleEvent("note-shortcutted", "note_overflow", "remove_from_shortcuts")
                // Deletion is keyed the same way as creation: shortcut type, guid and linked
                // notebook. The menu is refreshed once the change lands and the fragment is still
                // attached.
                ShortcutDeletionTask(mActivity, account, ShortcutType.NOTE, guid,
                        linkedNotebookGuid, isLinkedNote, object : ShortcutHost.ActivityCallback {
                    override fun onShortcutsChanged() {
                        if (isAttachedToActivity()) {
                            refreshOptionsMenu()
                        }
                    }
                }).execute()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    @CallSuper
    protected open fun loadNoteInBackground(editable: Boolean) {
        val reminderRefreshTask = ReminderRefreshTask(this, editable)
        Thread(reminderRefreshTask).start()
    }

    /** Loads the note's reminder again, off the main thread. */
    internal fun refreshReminder(editable: Boolean) {
        // Starts the same reminder task without going through the overridable load method, so no
        // note reload happens.
        Thread(ReminderRefreshTask(this, editable)).start()
    }

    /** Loads the note again, for the lock banner's "refresh now". */
    internal fun reloadForLockBanner() {
        // Reloads the note with the editable flag that isNoteEditable currently reports.
        loadNoteInBackground(isNoteEditable())
    }

    protected fun clearNoteLock() {
        // After this, the next lock poll stops rescheduling, and handleMessageInternal no longer
        // starts polling.
        lockState.isLockable = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request 5 is the one shareNote starts. Result 7 hands over to handleShareResult,
            // result 8 leaves the screen, and any other result refreshes the header's sharing
            // state.
            5, 116 -> {
                if (resultCode == 7) {
                    try {
                        handleShareResult()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else if (resultCode == 8) {
                    mActivity.onBackPressed()
                } else {
                    LOG.logDebug("onActivityResult(): REQUEST_CODE_SHARE", null)
                    if (noteHeaderView != null) {
                        LOG.logDebug("onActivityResult(): REQUEST_CODE_SHARE refreshSharing", null)
                        noteHeaderView!!.refreshSharing()
                    }
                }
            }
            6 -> {
                // Both dates are in milliseconds, and 0 stands for no date. Only a positive new
                // date schedules the reminder and marks the first reminder as set in the app's
                // preferences.
                val newDate = if (data == null) 0L else data.getLongExtra("EXTRA_NEW_REMINDER_DATE", 0L)
                val oldDate = if (reminder.dueDate != null) reminder.dueDate!!.time else 0L
                LOG.logDebug("onActivityResult(): REQUEST_FIRST_REMINDER $oldDate -> $newDate", null)
                if (newDate > 0) {
                    scheduleReminder(oldDate, newDate)
                    mSetUsingFirstReminder = true
                    AppPrefs.FIRST_REMINDER_SET.setValue(java.lang.Boolean.TRUE)
                }
            }
            // Shares with type 1, but only if the current account now has a non-empty username.
            1001 -> if (!TextUtils.isEmpty(Global.accountManager().account.info().getUsername())) {
                shareNoteWithAttachments(1)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    protected fun handleReminderDatePicked(data: Intent) {
        // Compares the time of day and the calendar day separately. For example, 09:00 to 10:00 on
        // the same day sets only timeChanged, and the same time on the next day sets only
        // dateChanged.
        val originalDate = data.getLongExtra("EXTRA_RESULT_ORIGINAL_DATE", 0L)
        val newDate = data.getLongExtra("EXTRA_RESULT_DATE", 0L)
        if (newDate != 0L) {
            val timeFormat = SimpleDateFormat("HHmmssSS")
            val timeChanged = timeFormat.format(Date(originalDate)) != timeFormat.format(Date(newDate))
            val dayFormat = SimpleDateFormat("yyyyMMdd")
            val dateChanged = dayFormat.format(Date(originalDate)) != dayFormat.format(Date(newDate))
            if (mSetUsingFirstReminder) {
                LOG.logDebug("handleReminderDatePicked(): $originalDate->$newDate $dateChanged/$timeChanged", null)
                if (dateChanged) {
                    AnalyticsTracker.trackSimpleEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_change_date")
                }
                if (timeChanged) {
                    AnalyticsTracker.trackSimpleEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_change_time")
                }
            } else if (originalDate == 0L) {
                if (timeChanged || dateChanged) {
                    AnalyticsTracker.trackSimpleEvent("reminder", "reminder_action", "set_date")
                    AnalyticsTracker.trackSimpleEvent("reminder", "reminder_action", "set_time")
                }
            } else {
                if (timeChanged) {
                    AnalyticsTracker.trackSimpleEvent("reminder", "reminder_action", "change_time")
                }
                if (dateChanged) {
                    AnalyticsTracker.trackSimpleEvent("reminder", "reminder_action", "change_date")
                }
            }
        }
        // Runs whatever the analytics branch was, so a new date of 0 ends in scheduleReminder
        // removing the reminder.
        scheduleReminder(originalDate, newDate)
    }

    /**
     * Returns (noteUpdated, refreshGuid). It first refreshes the shared note by guid. On a
     * permission error it drops the local copy and posts updateTask to the main handler, unless a
     * public shared note is being viewed.
     */
    protected fun resolveNoteUpdate(noteAccount: Account, guid: String, intent: Intent, updateTask: Runnable): Pair<Boolean, Boolean> {
        val syncHelper = noteAccount.session
        var noteUpdated = false
        var refreshGuid: Boolean
        try {
            noteUpdated = syncHelper.refreshShareByGuid(guid, true)
            refreshGuid = false
        } catch (e: Exception) {
            if (syncHelper.isPermissionError(e)) {
                account.uiHelper.invalidateNote(guid)
                if (!isViewPublicSharedNote()) {
                    // run in a background task...
                    mHandler.post(updateTask)
                    refreshGuid = true
                } else {
                    refreshGuid = false
                }
            } else {
                LOG.logError("failed to update note from server.", e)
                refreshGuid = false
            }
        }

        // Runs only when neither flag is set. For a public shared note it tries to cache the note
        // from the intent's uri, and a permission error there also posts updateTask.
        if (!noteUpdated && !refreshGuid) {
            try {
                var success = false
                if (isViewPublicSharedNote() && noteAccount.session.cachePublicNote(intent.data)) {
                    success = true
                }
                noteUpdated = success
            } catch (e: Exception) {
                if (syncHelper.isPermissionError(e)) {
                    // run in a background task...
                    mHandler.post(updateTask)
                    refreshGuid = true
                } else {
                    LOG.logError("failed to update note from server.", e)
                }
            }

            return Pair.create(noteUpdated, refreshGuid)
        }
        return Pair.create(noteUpdated, refreshGuid)
    }

    @WorkerThread
    protected fun refreshGuid(): Boolean {
        if (guid == null) {
            return false
        }
        val oldGuid = guid
        try {
            UpdateGuidManager.getInstance().lock(oldGuid)
            val newGuid = EvernoteService.resolveGuid(account, guid, 0)
            if (guid != newGuid) {
                setGuidValue(newGuid)
            }
            // True only when the guid actually changed. For example, if resolveGuid returns the
            // same value, the result is false and nothing is set.
            return !TextUtils.equals(guid, oldGuid)
        } finally {
            try {
                UpdateGuidManager.getInstance().unlock(oldGuid)
            } catch (e: IOException) {
                LOG.logError("IOException while trying to unlock guid", null)
            }
        }
    }

    protected fun confirmDelete() {
        AnalyticsTracker.trackEvent("note", "note_action", "delete", 0L)
        betterShowDialog(303)
        betterShowDialog(3422)
    }

    fun isActivityRunning(): Boolean {
        // Counts as running only while the fragment is resumed, so lock polling stops once onPause
        // has run.
        return isResumed
    }

    protected fun isLockAllowed(): Boolean {
        // The checks run in a fixed order, and each failure logs its own reason. Only when all
        // three pass is polling allowed to go on.
        if (!isAttachedToActivity()) {
            LOG.logDebug("lock:runnable fragment not attached ", null)
            return false
        } else if (!lockState.isLockable) {
            LOG.logDebug("lock:runnable note lockable check disabled", null)
            return false
        } else if (!isActivityRunning()) {
            LOG.logDebug("lock:runnable activity is not running", null)
            return false
        }
        return true
    }

    /**
     * A null holder means the intent has not been checked yet; a holder with a null url means it
     * was checked and held no public note.
     */
    private class PublicNoteUrlHolder {
        var url: PublicNoteUrl? = null
    }

    private inner class ReminderMenuItemClickListener : PopupMenu.OnMenuItemClickListener {
        /**
         * Clearing removes the reminder with markAsDone false, "mark as done" completes it, and
         * setting the date opens the picker. Any other id is not handled.
         */
        override fun onMenuItemClick(item: MenuItem): Boolean {
            val id = item.itemId
            when (id) {
                R.id.clear_reminder -> {
                    AnalyticsTracker.trackEvent("reminder", "reminder_action", "clear_reminder", 0L)
                    removeReminder(false, R.string.reminder_removed)
                    return true
                }
                R.id.mark_as_done -> {
                    AnalyticsTracker.trackEvent("reminder", "reminder_action", "mark_done", 0L)
                    markReminderDone()
                    return true
                }
                R.id.set_date -> {
                    openDateTimePicker()
                    return true
                }
                else -> return false
            }
        }
    }

    /**
     * createNotesHelper calls this only with a cache that passed isHelperValid.
     */
    protected abstract fun applyHelper(noteHelper: NoteListCache)
    protected abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
                                             savedInstanceState: Bundle?): ViewGroup

    protected open fun isNoteEditable(): Boolean {
        return true
    }

    /**
     * Called by createNotesHelper when all three attempts fail, just before it returns null.
     */
    protected abstract fun onNotesHelperError()

    @Throws(IOException::class)
    protected open fun handleShareResult() {}

    protected open fun onRestoreResult(success: Boolean) {}

    protected abstract fun onEditorReady()

    protected open fun onNoteLinkClicked() {}

    protected abstract fun openNoteInfo()

    protected abstract fun openNotebookPicker()

    /**
     * While this returns true, handleMessageInternal does not start lock polling.
     */
    protected abstract fun isNoteLocked(): Boolean

    /**
     * Both the cancel button and a back-key cancel of the decrypt dialog call this with the
     * password field.
     */
    protected abstract fun onDecryptCancelled(passwordEdit: EditText)

    protected open fun trackReclip(location: String) {}

    protected open fun isShareWithAttachments(): Boolean {
        return false
    }

    protected fun setGuidValue(g: String?) {
        LOG.logDebug("setGuid()::$g ", null)
        guid = g
    }

    protected fun setNoteStoreUrl(url: String?) {
        LOG.logDebug("setNoteStoreUrl()::$url ", null)
        storeUrl = url
    }

    protected fun getNoteStoreUrl(): String? {
        // Looks in three places in turn: the explicit url, then the session's url for this guid,
        // then, if that lookup throws, the account's default note store url.
        if (!TextUtils.isEmpty(storeUrl)) {
            return storeUrl
        }
        try {
            return Global.accountManager().account.session.getNoteStoreUrl(guid)
        } catch (e: Exception) {
            e.printStackTrace()
            return Global.accountManager().account.info().getNoteStoreUrl()
        }
    }

    protected fun setPermissions(noteInfo: NotePermissions?) {
        LOG.logDebug("setPermissions(), old = ${this.noteInfo?.toString()}, new = ${noteInfo?.toString()}", null)
        // The header mirrors the new permissions when it exists. A null value clears the
        // restrictions.
        this.noteInfo = noteInfo
        if (noteHeaderView != null) {
            noteHeaderView!!.setPermissions(noteInfo)
        }
    }

    protected fun setDeleted(isDeleted: Boolean) {
        this.isDeleted = isDeleted
        if (noteHeaderView != null) {
            noteHeaderView!!.setIsDeletedNote(isDeleted)
        }
    }

    fun isDeletedNote(): Boolean {
        return isDeleted
    }

    /**
     * Appends one entry to each list per resource row, in the same order, so the two lists stay
     * parallel. Columns are read by position 0 to 5. A failed query is only logged, and rows added
     * before the failure remain.
     */
    internal fun loadExportAttachments(exportItems: ArrayList<Attachment>,
                                  exportResourcesItems: ArrayList<ExportResourcesAdapter.ExportItem>) {
        var noteResources: Cursor? = null
        try {
            // The table is chosen by whether linkedNotebookGuid is set, not by isLinkedNote. The
            // linked query also filters on that notebook guid.
            if (linkedNotebookGuid == null) {
                noteResources = account.noteProvider.query(ProviderUris.Resources2.contentUri,
                        ExportResourcesAdapter.RESOURCE_PROJECTION,
                        "note_guid=?", arrayOf(guid), null)
                if (noteResources != null && noteResources.moveToFirst()) {
                    while (!noteResources.isAfterLast) {
                        val resGuid = noteResources.getString(0)
                        val mime = noteResources.getString(1)
                        val filepath = noteResources.getString(2)
                        val size = noteResources.getInt(3)
                        val hashbytes = noteResources.getBlob(4)
                        val hashstr = HashUtils.bytesToHex(hashbytes)
                        // Whether the resource is present is read as column 5 greater than zero.
                        val haveResource = noteResources.getInt(5) > 0
                        // The note-resource uri uses a fixed linked flag in each branch, while the
                        // resource uri below uses isLinkedNote.
                        val resUri = ProviderUris.ResourceUris.noteResourceUri(account.userId, false, guid, hashstr)
                        val attach = Attachment(mActivity, resUri, 0,
                                mime, filepath, size.toLong(), null, hashbytes)
                        exportItems.add(attach)
                        val resourceUri = ProviderUris.ResourceUris.resourceUri(account.userId, isLinkedNote, resGuid)
                        val item = ExportResourcesAdapter.ExportItem(resourceUri.toString(), size, haveResource)

                        exportResourcesItems.add(item)
                        noteResources.moveToNext()
                    }
                }
            } else {
                noteResources = account.noteProvider.query(ProviderUris.LinkedResources.contentUri,
                        ExportResourcesAdapter.RESOURCE_COLUMNS,
                        "note_guid=? AND linked_notebook_guid=?", arrayOf(guid, linkedNotebookGuid), null)
                if (noteResources != null && noteResources.moveToFirst()) {
                    while (!noteResources.isAfterLast) {
                        val resGuid = noteResources.getString(0)
                        val mime = noteResources.getString(1)
                        val filepath = noteResources.getString(2)
                        val size = noteResources.getInt(3)
                        val hashbytes = noteResources.getBlob(4)
                        val hashstr = HashUtils.bytesToHex(hashbytes)
                        val haveResource = noteResources.getInt(5) > 0
                        val resUri = ProviderUris.ResourceUris.noteResourceUri(account.userId, true, guid, hashstr)
                        val attach = Attachment(mActivity, resUri, 0,
                                mime, filepath, size.toLong(), null, hashbytes)
                        exportItems.add(attach)
                        val resourceUri = ProviderUris.ResourceUris.resourceUri(account.userId, isLinkedNote, resGuid)
                        val item = ExportResourcesAdapter.ExportItem(resourceUri.toString(), size, haveResource)

                        exportResourcesItems.add(item)
                        noteResources.moveToNext()
                    }
                }
            }
        } catch (e: Exception) {
            LOG.logError("Query Failed", e)
        } finally {
            // The cursor is closed on every path, including after an error.
            noteResources?.close()
        }
    }

    fun getSharedTemplateData(): SharedTemplateData {
        // Memoized. Without a public-note url the data is built from a null uri, and it is never
        // rebuilt later.
        if (publicNoteUrlInfo != null) {
            return publicNoteUrlInfo!!
        }

        val url_s = publicNoteUrl
        publicNoteUrlInfo = if (url_s == null) {
            SharedTemplateData.fromUri(null)
        } else {
            SharedTemplateData.fromUri(url_s.uri)
        }
        return publicNoteUrlInfo!!
    }

    @WorkerThread
    @Throws(InterruptedException::class)
    protected open fun isRetryNeeded(result: Int): Boolean {
        // Never asks for a retry here; subclasses override this to decide from the result code.
        return false
    }

    protected fun isHelperValid(tmpHelper: NoteListCache?, context: String?): Boolean {
        // A null or empty cache fails, and so does a row 0 whose guid differs from the current
        // guid. Once the cache is non-empty, guid must not be null, because it is dereferenced
        // with !!.
        if (HelperUtils.isEmptyHelper(tmpHelper)) {
            LOG.logError("isHelperValid($context)::null or empty helper", null)
            return false
        } else if (guid!! != tmpHelper!!.getGuid(0)) {
            LOG.logError("isHelperValid($context)::helper is for the wrong guid", null)
            return false
        }

        return true
    }

    protected open fun shouldShowNoteBanner(): Boolean {
        return false
    }

    protected open fun onLockAcquired() {}

    /** The share dialog has opened: the editor prepares the share preview. */
    protected open fun D4() {}

    protected open fun onLockReleased() {}

    protected fun isViewPublicSharedNote(): Boolean {
        val currentAccount = account
        // A signed-out account never counts as viewing a public shared note.
        if (!currentAccount.isSignedIn) {
            return false
        }
        try {
            if (guid != null) {
                val entry = currentAccount.uiHelper.getNoteListType(guid)
                when (entry) {
                    // If the guid is found in any of these five local list types, the note is the
                    // user's own or shared with them, so the answer is false. A failed lookup is
                    // only logged.
                    NoteListCache.NoteListType.PERSONAL, NoteListCache.NoteListType.LINKED, NoteListCache.NoteListType.BUSINESS, NoteListCache.NoteListType.SINGLE, NoteListCache.NoteListType.COOPERATION_SPACE_SHARE_NOTE -> return false
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            LOG.logWarn("isViewPublicSharedNote():", e)
        }

        val url = publicNoteUrl
        // True only when the intent carries a public-note url that does not resolve to one of the
        // user's own notes.
        return url != null && !url.resolveUserNote(currentAccount)
    }

    private fun scheduleReminder(oldDate: Long, newDate: Long) {
        val isNew = oldDate == 0L

        // Posted to the main handler, so the reminder update runs on the UI thread even when the
        // caller is elsewhere. isNew is true only when there was no old date.
        mHandler.post(object : Runnable {
            override fun run() {
                if (newDate > 0) {
                    val dueDate = Calendar.getInstance()
                    dueDate.timeInMillis = newDate
                    // Seconds and milliseconds are cleared. For example, 10:15:42.500 becomes
                    // 10:15:00.000.
                    dueDate.set(Calendar.SECOND, 0)
                    dueDate.set(Calendar.MILLISECOND, 0)

                    val date = dueDate.time
                    LOG.logDebug("reminder: adding = $isNew $date", null)
                    setReminderDueDate(date, isNew)

                } else {
                    AnalyticsTracker.trackEvent("reminder", "reminder_action", "remove_date", 0L)
                    // A zero or negative new date removes the reminder, passing markAsDone as
                    // true.
                    removeReminder(true, R.string.reminder_date_removed)
                }
            }
        })
    }

    @WorkerThread
    protected fun updateSharedFlags() {
        val tmpHelper = noteList
        val usn = tmpHelper?.getUsn(0) ?: account.uiHelper.latestUsn(guid, isLinkedNote)
        lockState.isLockable = (usn > 0 && (account.uiHelper.isInSharedNotebook(guid, isLinkedNote)
                || account.uiHelper.isSharedNote(guid)))
    }

    protected fun showConflictBanner() {

        // Requires conflictBannerContainer to be set; the banner is built from that container's
        // context.
        val conflictBanner = EvernoteBanner(conflictBannerContainer!!.context)
        conflictBanner.showUpperBanner()
        conflictBanner.showLowerBanner()
        conflictBanner.setCloseIcon(0, R.drawable.ic_banner_close)
        conflictBanner.setTitle(mActivity.getString(R.string.note_conflict_title))
        conflictBanner.setImage(R.drawable.vd_note_conflict_image)

        val listener = object : EvernoteBanner.BannerClickListener {
            override fun onBannerClick(view: View) {
                when (view.id) {
                    // Dismissing the upper part reveals the lower "not now" text, which starts
                    // hidden.
                    R.id.dismiss -> {
                        conflictBanner.setUpperBannerVisibility(View.GONE)
                        conflictBanner.setLowerBannerSecondaryTextVisibility(View.VISIBLE)
                    }
                    R.id.dismiss_lower, R.id.lower_secondary_text_button -> {
                        // Conflict resolution runs in the background. The banner is hidden and the
                        // progress dialog shown before the task starts, and on success, failure or
                        // cancel the dialog is dismissed if the fragment is still attached.
                        val task = GenericAsyncTask(object : BackgroundTaskCallback<Void> {
                            override fun runInBackground(): Void? {
                                account.uiHelper.resolveConflict(guid, isLinkedNote, null, true)
                                return null
                            }

                            override fun onCancelled() {
                                if (!isAttachedToActivity()) {
                                    return
                                }
                                dismissProgressDialog()
                            }

                            override fun onResult(e: Exception?, result: Void?) {
                                if (isAttachedToActivity()) {
                                    dismissProgressDialog()
                                    if (e != null) {
                                        ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                                        LOG.logError(e, null)
                                    }
                                }
                            }
                        })
                        hideConflictBanner()
                        showProgressDialog()
                        try {
                            task.executeTask(null)
                        } catch (t: Throwable) {
                            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                            LOG.logError(t, null)
                        }
                    }
                    R.id.lower_positive_text_button -> {
                        val intent = Intent()
                        // Opens the original note in the app's note activity. The source extra is
                        // added only if row 0 can be read.
                        intent.setClass(mActivity.applicationContext, NoteListIntents.noteActivityClass())
                        try {
                            intent.putExtra("SOURCE", noteList!!.getSource(0))
                        } catch (e: Exception) {
                            // ignore
                        }

                        intent.data = LinkUtils.noteUri(account, originalNoteGuid, linkedNotebookGuid)
                        startActivity(intent)
                    }
                }
            }
        }
        conflictBanner.setLowerBannerSecondaryAction(mActivity
                .getString(R.string.banner_not_now_text), listener, R.style.banner_grey_action_text, true)
        conflictBanner.setLowerBannerSecondaryTextVisibility(View.GONE)
        // Formats lastModifiedTime with the lazily created format, in the month, day, year and
        // 12-hour time pattern.
        if (dateFormat == null) {
            dateFormat = SimpleDateFormat("MMM d yyyy h:mm a")
        }
        val dateStr = dateFormat!!.format(Date(lastModifiedTime))
        conflictBanner.setDescription(mActivity.getString(R.string.note_conflict_detailed, dateStr))

        conflictBanner.setBannerClickListener(listener)
        conflictBanner.setLowerBannerAction(mActivity.getString(R.string.view_original_note), listener)
        ViewUtil.showInContainer(conflictBannerContainer, conflictBanner)
    }

    protected fun inflateNoteLockBanner() {
        // The banner is built once, inside noteLockBannerParent. Later calls only show it again
        // with the current HTML text from lockState.
        if (noteLockBanner == null) {
            LOG.logDebug("inflateNoteLockBanner(): start", null)
            val lockHolderNotificationBar = NoteUpdateBanner(noteLockBannerParent)
            // The "refresh now" and "refresh later" actions are bound to this fragment.
            // reloadForLockBanner is the reload path for "refresh now".
            lockHolderNotificationBar.refreshNowAction = LockBannerPrimaryAction(this)
            lockHolderNotificationBar.refreshLaterAction = LockBannerSecondaryAction(this)
            noteLockBanner = lockHolderNotificationBar
        }
        noteLockBanner!!.showBanner(Html.fromHtml(lockState.describeLastUpdate(mActivity)))
    }

    protected fun hideNoteLockBanner() {
        if (noteLockBanner != null) {
            noteLockBanner!!.hideBanner()
        }
    }

    fun hideConflictBanner() {
        // Hides and empties the container only when it is not already gone, so repeated calls do
        // nothing.
        if (conflictBannerContainer != null && conflictBannerContainer!!.visibility != View.GONE) {
            conflictBannerContainer!!.visibility = View.GONE
            conflictBannerContainer!!.removeAllViews()
        }
    }

    protected fun getThumbnailBytes(): ByteArray? {
        // Without a cache this returns an empty array rather than null. With a cache it returns
        // column 18 of row 0.
        return if (noteList != null) noteList!!.getBlob(0, 18) else ByteArray(0)
    }

    /** While a reminder change is on its way to the service, the progress dialog shows. */
    fun setPendingAction(pending: Boolean) {
        if (pending) showProgressDialog() else dismissProgressDialog()
    }

    fun showProgressDialog() {
        // Dismisses any earlier dialog first, so progressDialog refers to the only one this
        // fragment shows.
        dismissProgressDialog()
        progressDialog = mActivity.buildProgressDialog(mActivity.getString(R.string.please_wait), false)
    }

    fun dismissProgressDialog() {
        val dialog = progressDialog
        // Keeps the reference after dismissing; showProgressDialog replaces it next time.
        if (dialog != null && dialog.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    protected abstract fun decryptNote(encryptPassword: String)

    protected fun createDecryptDialog(hint: String?): AlertDialog {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.decrypt_password_dialog, null)
        val passwordEdit = view.findViewById<View>(R.id.password_edit) as EditText
        passwordEdit.imeOptions = EditorInfo.IME_ACTION_DONE
        val hintView = view.findViewById<View>(R.id.passphrase_hint) as TextView
        // The hint line is shown only for a non-empty hint that is not the literal text "null".
        if (hint != null && hint.length > 0 && hint != "null") {
            hintView.text = mActivity.getString(R.string.passphrase_hint) + " " + hint
        } else {
            hintView.visibility = View.GONE
        }
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(mActivity.getString(R.string.decrypt_selection))
        builder.setView(view)
        builder.setPositiveButton(mActivity.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            decryptNote(passwordEdit.text.toString())
        }
        builder.setNegativeButton(mActivity.getString(R.string.cancel)) { _, _ ->
            onDecryptCancelled(passwordEdit)
        }
        builder.setOnCancelListener {
            onDecryptCancelled(passwordEdit)
        }
        val dialog = builder.create()
        // The keyboard's done action dismisses the dialog and decrypts, just like OK. Returning
        // false lets the editor's default handling go on.
        passwordEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dialog.dismiss()
                decryptNote(passwordEdit.text.toString())
            }
            false
        }
        return dialog
    }

    protected fun hasNewerRemoteVersion(): Boolean {
        val tmpHelper = noteList
        return if (tmpHelper != null) {
            // For example, a row usn of 10 and a latest usn of 12 gives true. Without a cache the
            // answer is false.
            tmpHelper.getUsn(0) < account.uiHelper.latestUsn(guid, isLinkedNote)
        } else false
    }

    protected fun restoreFromTrashIfNeeded() {
        if (!TextUtils.isEmpty(sharedNotePath) && !TextUtils.isEmpty(guid)) {
            HashMap<String, String>()
        } else {
            // The restore result returns through onTaskResult as a RESTORE action, which clears
            // the deleted state.
            val task = RestoreNoteAsyncTask(
                    this@SingleNoteFragment, account, guid, isBusiness)
            task.executeMultiNoteTask()
        }
    }

    protected fun openDateTimePicker() {
        if (!isAttachedToActivity()) {
            return
        }

        // Does nothing once detached. An existing due date seeds the picker, and the picker is
        // started with request code 2.
        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        val dueData = reminder.dueDate
        if (dueData != null) {
            intent.putExtra("EXTRA_DATE", dueData.time)
        }

        startActivityForResult(intent, 2)
    }

    protected fun onReminderClicked() {
        // A set reminder only refreshes the header's reminder menu. With no reminder, a default
        // one is created 24 hours from now.
        if (reminder.isSet()) {
            updateReminderView()
            onNoteHeaderUpdated()
        } else {
            // create a default reminder one day from now
            AnalyticsTracker.trackEvent("reminder", "reminder_action", "add_reminder", 0L)
            LOG.logDebug("reminder: creating default reminder", null)
            val dueDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
            createDefaultReminder(Date(dueDate))
        }
    }

    protected fun markReminderDone() {
        try {
            // The progress dialog shows before the task starts; ReminderCompleteCallback hides it
            // when the task reports back. If the task fails to start, it is hidden here and a
            // toast appears.
            setPendingAction(true)
            val reminderAsyncTask = createReminderTask(ReminderCompleteCallback(this))
            reminderAsyncTask.complete(true, true)
            AnalyticsTracker.trackEvent("internal_android_click", logSection, "done_reminder", 0L)
        } catch (e: Exception) {
            setPendingAction(false)
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            LOG.logError("reminder could not be marked complete:", e)
        }
    }

    protected fun removeReminder(markAsDone: Boolean, @StringRes reminderStringId: Int) {
        try {
            setPendingAction(true)
            // Same pattern as markReminderDone. markAsDone is passed both to the callback and to
            // the task's clear.
            val task = createReminderTask(ReminderRemoveCallback(this, markAsDone, reminderStringId))
            task.clear(true, true, markAsDone)
        } catch (e: Exception) {
            setPendingAction(false)
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            LOG.logError("reminder could not be removed:", e)
        }
    }

    protected fun setReminderDueDate(date: Date, isNew: Boolean) {
        // The progress dialog stays up until ReminderDateCallback reports back; isNew is passed on
        // to that callback.
        setPendingAction(true)
        val task = createReminderTask(ReminderDateCallback(this, date, isNew))
        task.scheduleAt(date.time, true, true, false)
    }

    protected fun createDefaultReminder(date: Date) {
        // Shows no progress dialog. A failure to start is only logged.
        try {
            val task = createReminderTask(ReminderAddCallback(this, date))
            task.scheduleAt(date.time, true, true, true)
        } catch (e: Exception) {
            LOG.logError("createDefaultReminder()", e)
        }
    }

    protected fun createReminderTask(callback: ReminderCallback): ReminderAsyncTask {
        // The task is built with the application context rather than the activity, and gets the
        // current guid and linked notebook.
        return ReminderAsyncTask(Evernote.getAppContext(), account, guid, linkedNotebookGuid,
                callback)
    }

    protected fun switchAccountIfNeeded(newAccount: Account?): Boolean {
        // Only a different, non-null account counts. On a tablet, the finish is posted and true is
        // returned so the caller stops; otherwise the host activity switches account and false is
        // returned.
        if (newAccount != null && account != newAccount) {
            if (mActivity is TabletMainActivity) {
                mHandler.post { finishActivity() }
                return true
            } else {
                (mActivity as EvernoteFragmentActivity).setAccount(newAccount, false)
            }
        }
        return false
    }

    protected fun showNoteList() {
        NoteListDialogHelper.showNoteListDialog(this,
                Collections.singletonList(guid), isLinkedNote)
    }

    fun removeLinkedGuid(linkedGuid: String?) {
        // Runs the update with the given linked notebook guid and this note's guid.
        account.noteOperations().updateLinkedNotebook(linkedGuid, guid).execute()
    }

    fun onGuidsUpdated(updatedGuids: List<String>?, finish: Boolean) {
        // When finish is true, the screen closes whatever the list holds. Otherwise it closes only
        // if the current guid is among the updated guids.
        if (finish) {
            finishNote()
            return
        }
        if (!updatedGuids.isNullOrEmpty()) {
            for (updatedGuid in updatedGuids!!) {
                // If this note is being updated, finish it
                if (updatedGuid == guid) {
                    finishNote()
                    return
                }
            }
        }
    }

    fun getNoteGuid(): String? = guid

    fun isDirty(): Boolean {
        LOG.logDebug("####### isDirty = " + (HelperUtils.isEmptyHelper(noteList) || noteList!!.isDirty(0)), null)
        // A missing or empty cache counts as dirty, so sharing takes the save-first path in that
        // case.
        return HelperUtils.isEmptyHelper(noteList) || noteList!!.isDirty(0)
    }

    protected fun finishNote() {
        finishActivity()
    }

    fun existsOnServer(): Boolean {
        LOG.logDebug("###### isExistsOnServer = " + (!HelperUtils.isEmptyHelper(noteList) && noteList!!.hasUsn(0)), null)
        // True only when the cache is non-empty and row 0 has a usn.
        return !HelperUtils.isEmptyHelper(noteList) && noteList!!.hasUsn(0)
    }

    protected fun hasNoteHelper(): Boolean {
        // False after onDestroy closes the cache, even though noteList still refers to it.
        return !HelperUtils.isEmptyHelper(noteList) && !noteList!!.isClosed
    }

    protected fun sendMonitorMessage() {
        // Goes through the handler, so restarting lock polling always runs on the handler's
        // thread.
        mHandler.sendEmptyMessage(MSG_RESET_NOTELOCK_STATUS_RUNNABLE)
    }

    final override fun handleMessage(msg: Message): Boolean {
        LOG.logInfo("handleMessage()::" + msg.what, null)
        // Returns true, which consumes and drops the message, when detached or finishing. Only
        // otherwise does the subclass-overridable handler run.
        return !isAttachedToActivity() || mActivity.isFinishing || handleMessageInternal(msg)
    }

    protected open fun handleMessageInternal(msg: Message): Boolean {
        when (msg.what) {
            MSG_RESET_NOTELOCK_STATUS_RUNNABLE -> {
                // Removes the runnable before possibly posting it again, so only one polling chain
                // exists.
                mHandler.removeCallbacks(lockCheckRunnable)
                if (lockState.isLockable && !isNoteLocked()) {
                    LOG.logDebug("handleMessage:MSG_RESET_NOTELOCK_STATUS_RUNNABLE: post(mNotelockCheckRunnable) for guid: $guid", null)

                    mHandler.post(lockCheckRunnable)
                }
                return true
            }

            else -> return false
        }
    }

    protected fun updateLockHolder(lockAction: Int, lockResult: Int, response: NoteLockResponse) {
        // Acts only when the action and result are both 1, no lock holder is set, and viewers are
        // present. The last editor and time are cleared first, so a failed fetch leaves them
        // cleared.
        if (lockResult == 1 && lockAction == 1 && !response.lockStatus.isSetLockHolderUserId() && response.hasViewers()) {
            try {
                val queryHelper = account.uiHelper
                val state = lockState
                state.lastEditedUser = null
                state.lastEditedTime = 0L
                // Fetches the note from the service to learn the last editor. The time is the
                // note's updated time when set, otherwise the locally stored updated time.
                val note = NoteStoreClientFactory.getInstance().getNote(account, guid)
                val attributes = note.attributes
                if (attributes.isSetLastEditorId()) {
                    lockState.lastEditedUser = queryHelper.userName(attributes.lastEditorId)
                }
                val currentState = lockState
                if (currentState.lastEditedUser != null) {
                    currentState.lastEditedTime = if (note.isSetUpdated()) note.updated else queryHelper.noteUpdatedTime(guid, isLinkedNote)
                }
            } catch (e: Throwable) {
                LOG.logError(e, null)
            }
        }
    }

    override fun configureToolbar(toolbar: Toolbar) {
        // The title is cleared before the base class configures the toolbar.
        setToolbarTitle("")
        super.configureToolbar(toolbar)
    }

    protected abstract fun onPresenceSelected(avatar: AvatarInfo)

    protected open fun onPostLoad() {}

    /**
     * A restore with at least one succeeded guid clears the deleted state everywhere: field,
     * intent extra, menu and header. onRestoreResult reports whether any guid succeeded.
     */
    override fun onTaskResult(result: Any?, cancelled: Boolean) {
        // Ignored once detached. The deleted state is cleared only when a restore succeeds, while
        // onRestoreResult runs for every restore result, and an expunge closes the screen. The
        // header must exist here.
        if (result is MultiNoteAsyncTask.MultiNoteResult && isAttachedToActivity()) {
            when (result.actionType) {
                MultiNoteAsyncTask.ActionType.RESTORE -> {
                    if (!result.successes.isEmpty()) {
                        setDeleted(false)
                        activityIntent?.putExtra("DELETED_NOTE", false)

                        mActivity.invalidateOptionsMenu()
                        noteHeaderView!!.setIsDeletedNote(false)
                        onNoteHeaderUpdated()
                        result.showResultMessage(mActivity, view)
                    }
                    onRestoreResult(!result.successes.isEmpty())
                }
                MultiNoteAsyncTask.ActionType.EXPUNGE -> finishNote()
                else -> {
                }
            }
        }
    }

    protected fun createPresenceDialog(): Dialog? {
        // Returns null until a presence layout has been created. Picking an avatar calls
        // onPresenceSelected.
        return if (presenceLayout == null) null else presenceLayout!!.buildPresenceDialog(mActivity,
                R.string.view_presence, Consumer { o -> onPresenceSelected(o as AvatarInfo) })
    }

    protected fun createPresenceLayout(id: Int): ViewPresenceLayout {
        val layout = ViewPresenceLayout(mActivity)
        // Tablets and phones use different avatar and collapsed toolbar templates.
        if (DeviceUtils.isTablet()) {
            layout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar_tablet,
                    R.layout.view_presence_collapsed_toolbar_tablet)
        } else {
            layout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar, R.layout.view_presence_collapsed_toolbar)
        }
        layout.setOwner(object : ViewPresenceLayout.Owner {})
        return layout
    }

    protected fun shareNote() {

        val premium = AppUtils2.isPremiumAccount(account)
        // The note counts as shared with more than one member; this picks the analytics label and
        // the group-shareable flag.
        val isShared = noteHeaderView!!.getSharedMemberCount() > 1
        AnalyticsTracker.trackCustomEvent("SHARING_NOTE", "Sharing_note_page", if (isShared) "Click_Share_shared" else "Click_Share_unshared", null)
        LoginGate.checkLogin(hostActivity,
                object : LoginGate.LoginGateCallback() {
                    override fun onLoggedIn() {
                        // After login, nothing happens if the cache is empty. Otherwise the
                        // composer opens with request 5, which onActivityResult handles.
                        if (HelperUtils.isEmptyHelper(noteList)) {
                            return
                        }

                        val builder = MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                        builder.setShareable(true)
                        builder.setSessionId(MessageAttachmentType.NOTE.value)
                        builder.setNoteGuid(guid)
                        builder.setNoteLinkedNoteGuid(noteList!!.getNotebookGuid(0))
                        builder.setThreadName(threadName)
                        builder.setSenderName(noteList!!.getTitle(0))
                        builder.setIsLinkedNote(isLinkedNote)
                        builder.setBusinessNote(isBusiness)
                        builder.setRestrictToActiveColleagues(true)
                        builder.setAllowLinkedNotebook(true)
                        builder.setMaxContactCount(3825)
                        builder.setIsPremium(premium)
                        builder.setIsByGroupShareable(isShared)
                        builder.setTryAttachPdf(false)
                        val intent = builder.build()
                        intent.putExtra("NOTE_STOREURL", getNoteStoreUrl())
                        startActivityForResult(intent, 5)

                        AnalyticsTracker.trackEvent("share", "click_share", "share_entrance", 1L)
                    }

                    override fun onLoginRequired() {
                        LoginGate.startLogin(mActivity)
                    }
                })
    }

    protected open fun updateShareMenuItem(item: MenuItem, checkPublicSharing: Boolean) {
        // Disabled when permissions forbid sharing, or, with checkPublicSharing, public sharing
        // too. For example, noSharePublicly true with checkPublicSharing false still leaves the
        // item enabled, as long as the note is cached, on the server and has a guid.
        item.isEnabled = ((noteInfo == null || !(noteInfo!!.noShare || checkPublicSharing && noteInfo!!.noSharePublicly))
                && !HelperUtils.isEmptyHelper(noteList)
                && existsOnServer()
                && guid != null)
    }

    fun shareNoteWithAttachments(shareType: Int) {
        // When this account preference is set, the share dialog opens directly with shareListener.
        // Otherwise shared material is built on an io thread and the result is delivered on the
        // main thread to SingleNoteShareObserver with the same share type.
        if (AccountPrefs.getBoolean(mActivity, "share_note_with_attachment_file", false)) {
            ShareNoteDialog.showDialog(mActivity, guid!!, getNoteStoreUrl(),
                    isLinkedNote, noteHeaderView!!.isSharePrivilegeValid(), shareType, shareListener,
                    isShareWithAttachments())
            return
        }
        val setMaterialObservable = SetMaterialObservable(this)
        Observable.create(setMaterialObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SingleNoteShareObserver(this@SingleNoteFragment, shareType))
    }

    /**
     * Base for reminder task callbacks. Cancel and result both hide the progress dialog; cancel
     * also shows a failure toast, and result passes any exception to onReminderTaskDone. Nothing
     * runs once the fragment is detached.
     */
    abstract class ReminderCallback(private val fragment: SingleNoteFragment) : AsyncCallback<Void> {
        final override fun onCancelled() {
            if (!fragment.isAttachedToActivity()) {
                return
            }
            fragment.setPendingAction(false)
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
        }

        override fun onResult(e: Exception?, result: Void?) {
            if (fragment.isAttachedToActivity()) {
                fragment.setPendingAction(false)
                onReminderTaskDone(e)
            }
        }

        protected abstract fun onReminderTaskDone(exception: Exception?)
    }

    internal fun updateReminderView() {
        // Requires the header to exist.
        noteHeaderView!!.updateReminderMenu(reminder)
    }

    /** A reminder was set on the note: the reminder lists are told. */
    internal fun onReminderAdded() {
        // Notifies the reminder lists through ReminderUtil that reminders changed.
        ReminderUtil.notifyRemindersChanged()
    }

    protected open fun onNoteHeaderUpdated() {
    }

    protected open fun onContentReady() {
    }

    fun createAppNotFoundDialog(): Dialog? {
        // Returns null without a mime type. Launch searches the market with slashes turned into
        // spaces, for example "application/pdf" becomes "application pdf", and a toast appears
        // when no search intent can be built.
        if (TextUtils.isEmpty(unsupportedMimeType)) {
            return null
        }
        val alert = AlertDialog.Builder(mActivity)
                .setTitle(R.string.no_app_found)
                .setMessage(R.string.check_for_apps_on_market)
                .setPositiveButton(R.string.launch) { _, _ ->
                    betterRemoveDialog(311)
                    try {
                        val intent = MarketUtils.createSearchIntent(mActivity,
                                unsupportedMimeType!!.replace("/", " "))
                        if (intent != null) {
                            startActivity(intent)
                        } else {
                            ToastUtils.showToastWithGravity(R.string.no_app_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                        }
                    } catch (e: Exception) {
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ -> betterRemoveDialog(311) }.create()
        alert.show()
        val themeColor = ThemeUtils.getThemeColor(mActivity, R.attr.dialogBoxButton)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor)
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor)
        return alert
    }

    protected fun showQuotaDialog(info: AppAccountInfo?) {
        // The full dialog shows only while the shown-once preference is false, and then marks
        // itself as shown. Otherwise a banner appears in the conflict container, unless the dialog
        // is already up.
        if (info != null && info.isQuotaReached()
                && !PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(
                        "PREF_PRO_QUOTA_REACHED_DLG_SHOWN", false)) {
            betterShowDialog(quotaDialogId)
            AppAccountInfo.setProQuotaReachedDialogShown(true)
        } else {
            // one time banner
            if (!isDialogShowing(quotaDialogId)) {
                EvernoteBanner.showQuotaReachedBanner(mActivity, this, conflictBannerContainer, false)
            }
        }
    }

    protected fun checkQuota(info: AppAccountInfo?) {
        // Quota handling runs only when the choice screen is not in use, or when offline.
        if (!QuotaChoiceScreenTest.showChoiceScreen() || NetworkUtils.isOffline(mActivity)) {
            showQuotaDialog(info)
        }
    }

    /**
     * Tries three times: with the current guid; after refreshGuid, which may change it; then with
     * the linked flag flipped. Because refreshGuid blocks, this must run off the main thread.
     */
    protected fun createNotesHelper(): NoteListCache? {
        LOG.logDebug("createNotesHelper()", null)
        val linked = isLinkedNote
        var helper: NoteListCache? = NoteListCache.createForUriSegment(account,
                ProviderUris.selectNotesUri(isDeleted, linked), guid)
        if (!isHelperValid(helper, "first try")) {
            LOG.logInfo("Didn't find the guid passed in, let's see if it changed!", null)
            refreshGuid()
            helper = NoteListCache.createForUriSegment(account, ProviderUris.selectNotesUri(isDeleted, linked), guid)
            if (!isHelperValid(helper, "updated guid")) {
                LOG.logInfo("helper construction failed with linked=$linked, switching", null)
                val switchedLinked = !linked
                helper = NoteListCache.createForUriSegment(account, ProviderUris.selectNotesUri(isDeleted, switchedLinked), guid)
                if (isHelperValid(helper, "switching linked value")) {
                    // The flipped flag is kept only when that attempt succeeds. For example, a
                    // note asked for as personal but found only as linked sets isLinkedNote to
                    // true.
                    isLinkedNote = switchedLinked
                } else {
                    LOG.logInfo("helper construction still failing, revert linked=$isLinkedNote", null)
                    helper = null
                }
            }
        }
        LOG.logDebug("createNotesHelper() buildNotesHelper() done", null)
        if (helper == null) {
            LOG.logError("createNotesHelper()::Failed to create a helper", null)
            onNotesHelperError()
            return null
        }
        applyHelper(helper)
        LOG.logDebug("createNotesHelper() initDataFromHelper() done", null)
        return helper
    }

    @CallSuper
    protected open fun createNoteHeaderView() {
        LOG.logDebug("createNoteHeaderView()", null)
        val headerView = NoteHeaderView(mActivity, this, account, NotebookPickerClickListener())
        noteHeaderView = headerView
        titleEdit = headerView.titleEditText
        tagsContainer = headerView.tagsLayout
        sharingContainer = headerView.sharingLayout
        headerTextView = headerView.headerText
        headerView.setTagButtonClickListeners()
        headerView.setReminderMenuItemClickListener(ReminderMenuItemClickListener())
        headerView.setIsDeletedNote(isDeleted)
        headerView.setNoteGraphClickListener(View.OnClickListener { })
        headerView.setNoteLinkClickListener(View.OnClickListener { onNoteLinkClicked() })
        headerView.setIsDeletedNote(isDeleted)
    }

    companion object {

        val LOG = AppLogger.forClass(SingleNoteFragment::class.java)
        protected const val SAVE_INSTANCE_STATE_KEY_GUID = "save_instance_state_key_guid"
        protected const val MSG_RESET_NOTELOCK_STATUS_RUNNABLE = 1
        protected val LONG_LOCK_CHECK_DELAY = TimeUnit.HOURS.toMillis(1)
        protected val SHORT_LOCK_CHECK_DELAY = TimeUnit.SECONDS.toMillis(15)

        /**
         * @return the time between lock checks
         */
        protected val lockCheckDelay: Long
            get() = if (AppPrefs.Test.LONG_LOCK_CHECK_INTERVAL.value) {
                LONG_LOCK_CHECK_DELAY
            } else SHORT_LOCK_CHECK_DELAY
    }

}
