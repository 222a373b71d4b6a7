/*
 * Shows one list of notebooks inside a parent NotebookFragment: the business list, the personal
 * list, or the notebooks of one stack, chosen by the fragment arguments. onCreate reads the
 * arguments and any saved state, and registers a broadcast receiver. onCreateView builds the
 * search or filter header and the trash footer, then calls loadData. loadData runs the query in a
 * GenericAsyncTask, stores the cursor in queryResult, and creates or refills the
 * NotebookListAdapter. A row click goes through onNotebookClicked, which either launches an intent
 * in place or posts a HomeRxBusBean and finishes the host activity. selectedNotebook is mirrored
 * into the parent and is the notebook that context-menu actions and dialogs work on.
 */
package com.evernote.ui.notebook

import app.mask.MaskController
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.ActionMode
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import attachment.AttachmentType
import com.evernote.Evernote
import com.evernote.android.room.types.ShortcutType
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.BackgroundTaskCallback
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.help.Tutorial.HelpAction
import com.evernote.help.Tutorial.HelpListener
import com.evernote.help.Tutorial.HelpTarget
import com.evernote.messaging.MessageComposerIntent
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePageFragment
import com.evernote.ui.SearchModeHelper
import com.evernote.ui.SearchModeHelper.InsetProvider
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.notebook.NotebookQueries.NotebookCursorResult
import com.evernote.ui.notebook.NotebookQueries.NotebookQueryState
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EditTextContainerView
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.DeviceUtils
import com.evernote.util.FeatureFlags
import com.evernote.util.Global
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.ShortcutHost
import com.evernote.util.ToastUtils
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.lightnote.R
import com.obnevio.login.LoginGate
import com.obnevio.mindmap.generate.MindmapGenerator
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.notebookstack.NotebookStackActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import app.log.AppLogger
import app.util.AppUtils2
import app.note.SharingRestrictions
import bus.RxBus
import types.NotificationLevel
import types.ShareLevel

/**
 * Notebook list fragment.
 */
open class NotebookListPageFragment : EvernotePageFragment(), ShortcutHost.ActivityCallback, HelpListener,
    ViewTreeObserver.OnGlobalLayoutListener, MaskController.Listener {

    /**
     * Application context taken in onCreate and used for strings and shortcut tasks. Because it is
     * lateinit, nothing may read it before onCreate has run.
     */
    protected lateinit var appContext: Context
    /**
     * Passed to the list queries. It is true on a fresh creation and is restored from saved state
     * with true as the default.
     */
    @JvmField
    protected var showAllNotebooks = false
    /**
     * Stays null until the first load succeeds. After that, each reload calls swapData on this
     * same adapter instead of building a new one.
     */
    @JvmField
    protected var listAdapter: NotebookListAdapter? = null
    /**
     * Caches the tutorial steps that loadTutorialStep has built, keyed by target. A step removes
     * its own entry when dismissed, so the next request builds a new one.
     */
    protected val tutorialSteps: MutableMap<HelpTarget, HelpAction?> = HashMap(2)
    /**
     * The parent fragment, cast in onCreate. Hosting this page under any other parent type throws
     * a ClassCastException at that cast.
     */
    protected lateinit var notebookFragment: NotebookFragment
    /**
     * Last root width seen by onGlobalLayout on tablets. It lets repeated layouts at the same
     * width be ignored.
     */
    var lastWidth = 0
    /**
     * Filter type taken from argument "2" or from setFilterType, and passed to every query and to
     * the adapter. prepareStackItems hides all stack actions when the value is 2, 3 or 5.
     */
    protected var stackFilter = 0
    @JvmField
    var listType = 0
    /**
     * Set for the business list (listType 1) and kept across saved state. The filter focus
     * listener uses it to pick the analytics label.
     */
    var isBusiness = false
    @JvmField
    var queryResult: NotebookCursorResult? = null
    private var searchContainer: ViewGroup? = null
    /**
     * Footer spacer that exists only while the filter is active. updateFooterSpacer creates it,
     * sizes it and removes it.
     */
    private var spacerView: View? = null
    /**
     * When true, loadData runs filter queries using filterText instead of the plain list queries.
     * It also controls the footer spacer and the empty-state view.
     */
    @JvmField
    protected var filterActive = false
    protected var searchButton: View? = null
    private var filterContainerView: EditTextContainerView? = null
    private var filterEditText: EditText? = null
    /**
     * Search-mode controller built only on phones. It stays null on tablets, which is why every
     * use checks for null.
     */
    @JvmField
    var searchBar: SearchModeHelper? = null
    /**
     * From argument "4". When true, a click posts a type 1 event and finishes the host activity,
     * and no trash footer is added.
     */
    private var launchedFromHome = false
    /**
     * Registered for "NOTE_LIST_FRAGMENT_DETACHED" in onCreate and unregistered in onDestroy. It
     * only rebinds the current rows through refreshData; it does not run a new query.
     */
    private val changeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshData()
        }
    }
    /**
     * Footer row that opens the trash note list. It is created once and kept, so a recreated view
     * reuses the same footer instance.
     */
    private var trashFooter: View? = null
    protected lateinit var listView: ListView
    /**
     * Starts as the filter container and is replaced by the search container on phones.
     * setListHeaderVisible toggles its first child, and getHeaderHeight reports its height.
     */
    protected lateinit var headerContainer: ViewGroup
    /**
     * Attached to the parent's search field and handed to SearchModeHelper. Empty text outside
     * search mode turns the filter off, hides the cancel button and shows the trash footer. Any
     * text, or empty text while search mode is open, keeps the filter on, shows cancel and hides
     * the footer. In every case the list reloads, and errors are logged rather than thrown.
     */
    private val filterWatcher: TextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            try {
                setFilterActive(true)
                filterText = editable.toString()
                if (TextUtils.isEmpty(filterText)) {
                    val searchModeHelper = searchBar
                    if (searchModeHelper == null || !searchModeHelper.isSearchMode) {
                        setFilterActive(false)
                        //unhide trash footer when filter is nil and search is not active
                        notebookFragment.searchCancelButton.visibility = View.GONE
                        showTrashFooter()
                    } else {
                        setFilterActive(true)
                        notebookFragment.searchCancelButton.visibility = View.VISIBLE
                        hideTrashFooter()
                    }
                } else {
                    setFilterActive(true)
                    notebookFragment.searchCancelButton.visibility = View.VISIBLE
                    hideTrashFooter()
                }
                // loadData copies filterActive and filterText at call time, so both must be set
                // above before this call.
                loadData(null)
            } catch (th: Throwable) {
                LOG.logError("", th)
            }
        }
    }
    /**
     * Installed on every context-menu item in onCreateContextMenu. It sends the click to
     * onContextItemSelected and always reports the click as handled.
     */
    private val menuItemClickListener: MenuItem.OnMenuItemClickListener = object : MenuItem.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            onContextItemSelected(item)
            return true
        }
    }
    /**
     * Last window height that onGlobalLayout used to size the spacer while filtering.
     */
    private var lastHeight = 0
    private var rootView: View? = null
    private var isTablet = false
    protected var filterText: String? = null
    protected var stackName: String? = null
    /**
     * A clone of the notebook last clicked or long-pressed. The context menu, its actions and the
     * dialogs the parent shows all work on this value.
     */
    protected var selectedNotebook: NotebookQueryState? = null
    /**
     * Inflated only once. loadData may switch its layout to the SSO screen before that first
     * inflation; after inflation, emptyView is used instead.
     */
    private var emptyStateStub: ViewStub? = null
    private var emptyView: View? = null
    /**
     * Replaced in loadData's doInBackground from the provider. The business context menu treats
     * any key equal to the notebook's guid as "has shares" and shows configure_sharing.
     */
    protected var sharedNotebookGuids: MutableMap<String, Int> = HashMap()

    /**
     * setSelection is posted so that it runs after any pending layout of the list.
     */
    private fun scrollToPosition(position: Int) {
        listView.post(object : Runnable {
            override fun run() {
                listView.setSelection(position)
            }
        })
    }

    private fun prepareRenameItem(menu: ContextMenu) {
        // Rename is hidden whenever bit 0x40000 of the notebook flags is set.
        val isNotRenamable = selectedNotebook!!.flags and 0x40000 != 0
        menu.findItem(R.id.rename_notebook).isVisible = !isNotRenamable
    }

    private fun prepareStackItems(menu: ContextMenu) {
        // All three stack actions are hidden for stack filters 2, 3 and 5, and for notebooks whose
        // flags carry the isNoSetRecipientSettingsStack restriction.
        if (stackFilter == 2
            || stackFilter == 3
            || stackFilter == 5
            || AppUtils2.notebookRestrictionsFromFlags(selectedNotebook!!.flags).isNoSetRecipientSettingsStack
        ) {
            hideStackItems(menu)
            return
        }
        // remove_stack appears only when the notebook already belongs to a stack.
        if (TextUtils.isEmpty(selectedNotebook!!.stackName)) {
            menu.findItem(R.id.remove_stack).isVisible = false
        } else {
            menu.findItem(R.id.remove_stack).isVisible = true
        }
        val result = queryResult
        // With no stack counts there is nowhere to move to, so move_stack is hidden.
        if (result == null || result.stackCounts == null || result.stackCounts.size <= 0) {
            menu.findItem(R.id.move_stack).isVisible = false
            return
        }
        // Example: stackCounts holds only "Work". A notebook in "Work" has no other stack to move
        // to, so the item is hidden. A notebook in no stack still sees it, with "Work" as the
        // target.
        if (queryResult!!.stackCounts.containsKey(selectedNotebook!!.stackName) && queryResult!!.stackCounts.size == 1) {
            menu.findItem(R.id.move_stack).isVisible = false
        } else {
            menu.findItem(R.id.move_stack).isVisible = true
        }
    }

    private fun getItemGuid(cursor: Cursor): String? {
        // In the business list the guid is read from column 8. selectNotebook stores that same
        // column as ownerName, so business matches compare against the owner value.
        return if (listType == 1) {
            cursor.getString(8)
        } else cursor.getString(2)
    }

    /**
     * Gets the searchHint to be used.
     */
    private fun getSearchHint(): String? {
        // Business users whose account has a non-empty business name get the business-specific
        // hint. Everyone else gets the generic one.
        if (notebookFragment != null && notebookFragment.isBusinessUser()) {
            val businessName = account.info().businessName
            if (!TextUtils.isEmpty(businessName)) {
                return appContext.getString(R.string.find_an_business_notebook, businessName)
            }
        }
        return appContext.getString(R.string.find_nb)
    }

    private fun hideStackItems(menu: ContextMenu) {
        menu.findItem(R.id.remove_stack).isVisible = false
        menu.findItem(R.id.move_stack).isVisible = false
        menu.findItem(R.id.new_stack).isVisible = false
    }

    /**
     * Send intent to save notebook
     */
    private fun sendSaveNotebookIntent(stackName: String?) {
        // Does nothing without a selection. Otherwise it copies the notebook's identity and type
        // flags into a save intent, attaches the account and queues the intent on the service.
        if (selectedNotebook != null) {
            val intent = Intent("com.obnevio.action.SAVE_NOTEBOOK")
            Global.accountManager().attachAccount(intent, account)
            intent.putExtra("guid", selectedNotebook!!.guid)
            intent.putExtra("name", selectedNotebook!!.name)
            TextUtils.isEmpty(null)
            // The stack extra is always null. In this class the only caller is the remove_stack
            // menu action.
            intent.putExtra("stack", null as String?)
            intent.putExtra("is_linked", selectedNotebook!!.isLinked)
            intent.putExtra("is_business", selectedNotebook!!.isBusiness)
            intent.putExtra("workspace", selectedNotebook!!.workspace)
            EvernoteService.enqueueWork(intent)
        }
    }

    /**
     * Sets the filter type - all, recent, etc.
     */
    fun setFilterType(filterType: Int) {
        // Stores the new filter type, shows progress, clears any text left in the filter field and
        // reloads.
        stackFilter = filterType
        setProgressBarVisible(true)
        // start off by clearing the filter
        if (filterEditText != null && !TextUtils.isEmpty(filterEditText!!.text)) {
            filterEditText!!.setText(null)
        }
        loadData(null)
    }

    /**
     * Selects and optionally scrolls to the notebook
     */
    fun selectNotebook(notebookState: NotebookQueryState, scrollIfSelected: Boolean): Boolean {
        // Returns true only when a matching row is found. A notebook can be matched by guid or,
        // with no guid, by name from column 1.
        val guidNotEmpty = !TextUtils.isEmpty(notebookState.guid)
        val nameNotEmpty = !TextUtils.isEmpty(notebookState.name)
        if (queryResult == null || queryResult!!.cursor == null || !guidNotEmpty && !nameNotEmpty) {
            return false
        }
        // A name-only lookup is allowed only for business notebooks in the business list, or for
        // plain notebooks (neither business nor linked) in the other lists. Any other name-only
        // request returns false.
        if (!guidNotEmpty
            && (listType != 1 || !notebookState.isBusiness)
            && (listType == 1 || notebookState.isBusiness || notebookState.isLinked)
        ) {
            return false
        }
        var position: Int
        val cursor = queryResult!!.cursor
        // A merged result skips its first three rows. Moving to row 2 means the first moveToNext
        // lands on row 3, and position then equals the cursor row. An unmerged result starts at
        // -1, so scanning begins at row 0.
        position = if (queryResult!!.isMerged) {
            2
        } else {
            -1
        }
        cursor.moveToPosition(position)
        while (cursor.moveToNext()) {
            position++
            if (if (guidNotEmpty) notebookState.guid == getItemGuid(cursor) else notebookState.name == (if (listType == 1) cursor.getString(1) else cursor.getString(1))) {
                break
            }
        }
        // The loop ran off the end without a break, so nothing matched.
        if (cursor.isAfterLast) {
            // If we can't find a matching notebook, don't try to scroll
            // to the position.
            return false
        }
        // Copies the matched row into the caller's state. The business branch forces isBusiness
        // and reads hasShares from column 12 equal to 1. The other branch sets isShared, reads
        // hasShares from column 12 or, if that is zero, column 13, and also reads level.
        if (listType == 1) {
            notebookState.isBusiness = true
            notebookState.isMerged = queryResult!!.isMergedPosition(position)
            notebookState.hasShares = cursor.getInt(12) == 1
            notebookState.guid = cursor.getString(2)
            notebookState.isAvailableOffline = cursor.getInt(11) > 0
            notebookState.lastChange = cursor.getLong(23)
            notebookState.isActive = cursor.getInt(25) > 0
            val shareLevel = ShareLevel.fromValue(cursor.getInt(5))
            notebookState.accessLevel = shareLevel ?: ShareLevel.NONE
            notebookState.ownerName = cursor.getString(8)
            notebookState.name = cursor.getString(1)
            notebookState.stackName = cursor.getString(10)
            notebookState.flags = cursor.getInt(6)
            val notificationLevel = NotificationLevel.fromValue(cursor.getInt(16))
            notebookState.syncMode = notificationLevel ?: NotificationLevel.NONE
            notebookState.updatedTime = cursor.getLong(22)
            notebookState.isSynced = cursor.getInt(9) > 0
        } else {
            val notebookName = cursor.getString(1)
            notebookState.isShared = true
            notebookState.isMerged = queryResult!!.isMergedPosition(position)
            notebookState.name = notebookName
            notebookState.stackName = cursor.getString(10)
            notebookState.guid = cursor.getString(2)
            val notificationLevel = NotificationLevel.fromValue(cursor.getInt(16))
            notebookState.syncMode = notificationLevel ?: NotificationLevel.NONE
            notebookState.isAvailableOffline = cursor.getInt(11) > 0
            notebookState.lastChange = cursor.getLong(23)
            notebookState.isActive = cursor.getInt(25) > 0
            val shareLevel = ShareLevel.fromValue(cursor.getInt(5))
            notebookState.accessLevel = shareLevel ?: ShareLevel.NONE
            notebookState.hasShares = cursor.getInt(12) > 0
            if (!notebookState.hasShares) {
                notebookState.hasShares = cursor.getInt(13) > 0
            }
            notebookState.level = cursor.getInt(14)
            notebookState.ownerName = cursor.getString(8)
            notebookState.isSynced = cursor.getInt(9) > 0
            notebookState.flags = cursor.getInt(6)
            notebookState.updatedTime = cursor.getLong(22)
        }
        // Without scrollIfSelected the state is only filled in. With it, the list also scrolls and
        // the notebook opens as if clicked.
        if (scrollIfSelected) {
            // if we found it, scroll to the position
            scrollToPosition(position)
            onNotebookClicked(notebookState)
        }
        return true
    }

    /**
     * When notebook item is clicked in the list.
     */
    fun onNotebookClicked(notebookState: NotebookQueryState) {
        try {
            LOG.logDebug("handleClick()", null)
            // A clone is stored so that later changes to the caller's object do not alter the
            // selection that the menus and dialogs use.
            selectedNotebook = notebookState.clone()
            notebookFragment.selectedNotebook = selectedNotebook
            // Hidden entries open the trash. They are checked before launchedFromHome, so the
            // trash opens even when the page was launched from home.
            if (notebookState.isHidden) {
                LOG.logDebug("handleClick(): Opening trash of type business:" + notebookState.isBusiness, null)
                notebookFragment.applyNotebookUpdate(notebookState)
                val intent = account.providerHelper
                    .getTrashIntent(notebookState.isBusiness)
                notebookFragment.launchFragmentIntent(intent)
                return
            } else if (launchedFromHome) {
                val homeRxBusBean = HomeRxBusBean()
                // Type 1 carries only the guid; no intent is attached.
                homeRxBusBean.type = 1
                homeRxBusBean.notebookGuid = notebookState.guid
                RxBus.getInstance().post(homeRxBusBean)
                getHostActivity().finish()
                return
            } else if (notebookState.isBusiness) {
                // REVOKED access shows dialog 88, NONE and NEVER show dialog 87, and any other
                // level opens the notebook.
                when (notebookState.accessLevel) {
                    ShareLevel.REVOKED -> {
                        mActivity.showDialog(88)
                    }

                    ShareLevel.NONE -> {
                        mActivity.showDialog(87)
                    }

                    ShareLevel.NEVER -> {
                        mActivity.showDialog(87)
                    }
                    else -> {
                        val businessNotebookIntent = account.providerHelper.getBusinessNotebookIntent(
                            notebookState.guid,
                            notebookState.name,
                            notebookState.flags,
                            notebookState.hasShares
                        )
                        // The business intent also carries the owner value under
                        // ORIGINAL_NOTEBOOK_GUID.
                        businessNotebookIntent.putExtra("ORIGINAL_NOTEBOOK_GUID", notebookState.ownerName)
                        notebookFragment.refreshPending = true
                        // Inside NotebookStackActivity the notebook opens in place and the method
                        // returns before applyNotebookUpdate. In any other host, a type 0 event
                        // with the intent is posted and the host finishes.
                        if (mActivity is NotebookStackActivity) {
                            notebookFragment.launchFragmentIntent(businessNotebookIntent)
                            AnalyticsTracker.trackEvent("business", "notebook_click", "", 0L)
                            return
                        } else {
                            val homeRxBusBean = HomeRxBusBean()
                            homeRxBusBean.type = 0
                            homeRxBusBean.notebookGuid = notebookState.guid
                            homeRxBusBean.intent = businessNotebookIntent
                            RxBus.getInstance().post(homeRxBusBean)
                            getHostActivity().finish()
                            AnalyticsTracker.trackEvent("business", "notebook_click", "", 0L)
                        }
                    }
                }
            } else if (notebookState.isLinked) {
                when (notebookState.accessLevel) {
                    ShareLevel.REVOKED -> {
                        mActivity.showDialog(88)
                    }

                    ShareLevel.NONE -> {
                        mActivity.showDialog(87)
                    }

                    ShareLevel.NEVER -> {
                        mActivity.showDialog(87)
                    }
                    else -> {
                        val linkedNotebookIntent = account.providerHelper.getLinkedNotebookIntent(
                            notebookState.guid,
                            notebookState.name,
                            notebookState.flags
                        )
                        notebookFragment.refreshPending = true
                        if (mActivity is NotebookStackActivity) {
                            notebookFragment.launchFragmentIntent(linkedNotebookIntent)
                            return
                        } else {
                            val homeRxBusBean = HomeRxBusBean()
                            homeRxBusBean.type = 0
                            homeRxBusBean.notebookGuid = notebookState.guid
                            homeRxBusBean.intent = linkedNotebookIntent
                            RxBus.getInstance().post(homeRxBusBean)
                            getHostActivity().finish()
                        }
                    }
                }
            } else {
                var intent: Intent
                // An offline-and-locked state marks a stack header in this class, so the stack
                // opens and refreshPending is left unchanged.
                if (notebookState.isOffline && notebookState.isLocked) {
                    intent = account.providerHelper
                        .getStackIntent(notebookState.stackName, notebookState.isBusiness)
                } else {
                    notebookFragment.refreshPending = true
                    intent = account.providerHelper
                        .getNotebookIntent(notebookState.guid, notebookState.name)
                }
                if (mActivity is NotebookStackActivity) {
                    notebookFragment.launchFragmentIntent(intent)
                } else {
                    val homeRxBusBean = HomeRxBusBean()
                    homeRxBusBean.type = 0
                    homeRxBusBean.notebookGuid = notebookState.guid
                    homeRxBusBean.intent = intent
                    RxBus.getInstance().post(homeRxBusBean)
                    getHostActivity().finish()
                }
            }
            // Reached after the dialog cases, after posting an event from a non-stack host, and
            // for plain notebooks in either host. The trash branch calls it itself before it
            // returns.
            notebookFragment.applyNotebookUpdate(notebookState)
        } catch (e: Exception) {
            // Errors are logged. The selection set at the top of the method stays in place.
            LOG.logError("Exception when handling click!", e)
        }
    }

    fun hideTrashFooter() {
        if (trashFooter != null) {
            trashFooter!!.visibility = View.GONE
        }
    }

    /**
     * Show context menu associated with notebook
     */
    fun showContextMenuFor(state: NotebookQueryState) {
        // Sets the selection first, because onCreateContextMenu returns without building a menu
        // when nothing is selected.
        selectedNotebook = state.clone()
        notebookFragment.selectedNotebook = selectedNotebook
        listView.showContextMenu()
    }

    /**
     * Query data from storage and display results
     */
    fun loadData(callback: AsyncCallback<Boolean>?) {
        var isEnableSso = false
        // The business list of an account that can enable SSO shows the enable SSO empty view instead.
        if (listType == 1 && account.info().isBusinessSsoNeeded()) {
            if (emptyView == null) {
                emptyStateStub!!.layoutResource = R.layout.empty_list_enable_sso
                emptyView = emptyStateStub!!.inflate()
                val signInButton = emptyView!!.findViewById<View>(R.id.enable_sso_sign_in_button)
                signInButton.setOnClickListener(ContentStatus(this))
            }
            emptyView!!.visibility = View.VISIBLE
            isEnableSso = true
        }
        if (isEnableSso) {
            return
        }
        // Snapshots taken on the calling thread, so the query uses the filter as it was when
        // loadData was called.
        val isFilterActive = filterActive
        val filterText = filterText
        GenericAsyncTask(object : BackgroundTaskCallback<Any?> {
            override fun doInBackground(): Any? {
                // Query order: a stack name always wins and passes the filter text. Next, accounts
                // where isBobEnabled() is true use the BoB queries. Otherwise the filter or plain
                // list queries are chosen by listType.
                sharedNotebookGuids = account.providerHelper.sharedNotebookGuids
                account.storage.setSyncNeeded(false)
                notebookFragment.hideTrashFooter()
                val result: NotebookCursorResult?
                if (stackName != null) {
                    val start = System.currentTimeMillis()
                    result = account.providerHelper.queryStackNotebooks(stackFilter, stackName, filterText)
                    val end = System.currentTimeMillis()
                    LOG.logDebug("query-stack-tags: time = " + (end - start) + " count = " + result!!.totalCount, null)
                } else if (account.info().isBobEnabled()) {
                    val start = System.currentTimeMillis()
                    result = if (isFilterActive) {
                        account.providerHelper.filterNotebooks(filterText, 6, true, false)
                    } else {
                        account.providerHelper
                            .queryNotebookList(stackFilter, showAllNotebooks, true, true) // BoB
                    }
                    if (result != null) {
                        val end = System.currentTimeMillis()
                        LOG.logDebug(
                            String.format(
                                "BoB: query-filter-tags: time = %d count = %d",
                                (end - start).toInt(),
                                result.totalCount
                            ), null
                        )
                    }
                } else {
                    if (isFilterActive) {
                        val limit: Int
                        val isBusinessFilter: Boolean
                        isBusinessFilter = listType == 1 && account.info().isBusinessUserOrMember
                        // The business filter query is used only for the business list of a
                        // business user or member. The limit passed is 7 for the business list and
                        // 6 otherwise.
                        limit = if (listType == 1) 7 else 6

                        // Query filter tags
                        val ss = System.currentTimeMillis()
                        result = if (isBusinessFilter) {
                            account.providerHelper.filterBusinessNotebooks(filterText, limit, false)
                        } else {
                            account.providerHelper
                                .filterNotebooks(filterText, limit, false, false)
                        }
                        val se = System.currentTimeMillis()
                        if (result != null) {
                            LOG.logDebug("query-filter-tags: time = " + (se - ss) + " count = " + result.totalCount, null)
                        }
                    } else {
                        result = if (listType == 1) {
                            val start = System.currentTimeMillis()
                            val r = account.providerHelper
                                .queryNotebookList(stackFilter, showAllNotebooks, true, false)!!
                            val end = System.currentTimeMillis()
                            LOG.logDebug("query-biz-nb: time = " + (end - start) + " count = " + r.totalCount, null)
                            r
                        } else if (listType == 2) {
                            val start = System.currentTimeMillis()
                            val r = account.providerHelper
                                .queryAllNotebooks(stackFilter, showAllNotebooks, true, false)!!
                            val end = System.currentTimeMillis()
                            LOG.logDebug("query-pers-nb time = :" + (end - start) + " count = " + r.totalCount, null)
                            r
                        } else {
                            // Thrown in the background. onComplete then receives the exception as
                            // its error argument.
                            throw RuntimeException("invalid type")
                        }
                    }
                }
                return result
            }

            override fun onStart() {
                callback?.onStart()
            }

            override fun onComplete(error: Exception?, data: Any?) {
                val result = data as NotebookCursorResult?
                try {
                    // Results that arrive after the fragment is removed or its activity is
                    // finishing are ignored.
                    if (!notebookFragment.isAttachedToActivity()) {
                        return
                    }
                    // Outside list type 3 the header is hidden on failure. Rethrowing sends the
                    // error to the catch below, which logs it and shows the failure toast.
                    if (error != null) {
                        if (listType != 3) {
                            setListHeaderVisible(false)
                        }
                        callback?.onComplete(error, false)
                        throw error
                    }
                    queryResult = result
                    // The first successful load hides progress, shows the list and builds the
                    // adapter. Later loads only swap in the new cursor and filter state.
                    if (null == listAdapter) {
                        setProgressBarVisible(false)
                        listView.visibility = View.VISIBLE
                        listAdapter = NotebookListAdapter(
                            mActivity as EvernoteFragmentActivity,
                            notebookFragment,
                            this@NotebookListPageFragment,
                            queryResult!!,
                            listType,
                            stackFilter,
                            filterActive,
                            launchedFromHome
                        )
                        listView.adapter = listAdapter
                    } else {
                        setProgressBarVisible(false)
                        listAdapter?.swapData(queryResult, stackFilter, filterActive)
                    }
                    if (listType != 3) {
                        setListHeaderVisible(true)
                    }
                    updateEmptyState()
                    notebookFragment.refreshOptionsMenu()
                    // Data needed by a pending search or a pending notebook request is now
                    // present, so both are retried.
                    if (notebookFragment.isSearchNotFound()) {
                        notebookFragment.searchForNotebook(notebookFragment.activeSearchNotebook.guid)
                    }
                    if (notebookFragment.pendingNotebookRequest.hasPendingNotebook()) {
                        notebookFragment.pendingNotebookRequest.retryPendingNotebook()
                    }
                    callback?.onComplete(null, true)

                    // Select default opened
                    // TABLET ONLY
                    if (DeviceUtils.isTablet()
                        && listAdapter != null
                        && notebookFragment.activeSearchNotebook == null
                        && mActivity is TabletMainActivity
                        && (mActivity as TabletMainActivity).isSingleEmptyPane
                    ) {
                        listAdapter!!.getView(0, null, null)?.performClick()
                    }
                } catch (e: Throwable) {
                    LOG.logError("", e)
                    ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                    callback?.onComplete(Exception("Error processing loadData result", e), false)
                }
            }
        }).execute(null)
    }

    /**
     * Tries to fix incorrect rendering of rows when in filtered mode by rebinding current data
     */
    fun refreshData() {
        // Rebinds the existing rows without querying again, then resizes the spacer for the
        // current filter state.
        listAdapter?.notifyDataSetChanged()
        updateFooterSpacer(filterActive)
    }

    fun updateEmptyState() {
        // The "no notebook found" view appears only when the filter is active, the query returned
        // zero rows and the device is not a tablet in landscape. In every other case an inflated
        // empty view is hidden.
        val isLandscape = DeviceUtils.isTablet() && mActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (filterActive && queryResult!!.totalCount == 0 && !isLandscape) {
            if (filterActive) {
                if (emptyView == null) {
                    emptyView = emptyStateStub!!.inflate()

                    // Set the text of the empty state component
                    val emptyIcon = emptyView!!.findViewById<TextView>(R.id.empty_list_icon)
                    val emptyTitle = emptyView!!.findViewById<TextView>(R.id.empty_list_title)
                    val emptyText = emptyView!!.findViewById<TextView>(R.id.empty_list_text)
                    emptyIcon.text = "b"
                    emptyTitle.setText(R.string.help_no_notebook_title)
                    emptyText.setText(R.string.help_no_notebook_text)
                }
                emptyView!!.visibility = View.VISIBLE
            }
        } else if (emptyView != null) {
            emptyView!!.visibility = View.GONE
        }
    }

    /**
     * Shows progress, then runs a full reload with no callback.
     */
    override fun reloadData() {
        setProgressBarVisible(true)
        loadData(null)
    }

    /** How far the list is scrolled down from its top, in pixels; 0 at the top. */
    fun getListScrollOffset(): Int {
        // Only the first child's top edge is known. Once the first row has scrolled away the
        // method returns Int.MAX_VALUE, and it returns 0 when there are no children. Example:
        // position 0 with a child top of -40 gives 40.
        val first = listView.getChildAt(0) ?: return 0
        return if (listView.firstVisiblePosition > 0) Int.MAX_VALUE else -first.top
    }

    fun getHeaderHeight(): Int = headerContainer.height

    /**
     * Sets visibility of the list header.
     */
    fun setListHeaderVisible(visible: Boolean) {
        // While search mode is open the header stays hidden, whatever value is passed.
        if (searchBar != null && searchBar!!.isSearchMode) {
            headerContainer.getChildAt(0).visibility = View.GONE
        } else {
            headerContainer.getChildAt(0).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sets and reloads the filter state
     *
     * @param filterActive - true when filter is present
     */
    protected fun setFilterActive(filterActive: Boolean) {
        // Only an actual change updates the footer spacer, so repeated calls with the same value
        // cost nothing.
        if (this.filterActive != filterActive) {
            this.filterActive = filterActive
            updateFooterSpacer(this.filterActive)
        }
    }

    override fun isAttachedToActivity(): Boolean {
        // False once the fragment is removing or exited, when there is no activity, or when the
        // activity is finishing.
        return !isRemoving && !mbIsExited && mActivity != null && !(mActivity as EvernoteFragmentActivity).isFinishing
    }

    /**
     * Uses the same start-row rule as selectNotebook. It only scrolls; the state is not updated
     * and no click is performed.
     */
    fun selectByGuid(targetGuid: String): Boolean {
        if (this.queryResult == null) {
            return false
        }
        var i: Int
        val cursor = queryResult!!.cursor
        i = if (queryResult!!.isMerged) {
            2
        } else {
            -1
        }
        cursor.moveToPosition(i)
        while (cursor.moveToNext()) {
            i++
            val folio_guid = getItemGuid(cursor)
            if (targetGuid == folio_guid) {
                scrollToPosition(i)
                return true
            }
        }
        return false
    }

    fun showTrashFooter() {
        if (trashFooter != null) {
            trashFooter!!.visibility = View.VISIBLE
        }
    }

    override fun setMaskVisibility(visible: Boolean) {
        // do nothing
    }

    override fun onShortcutsChanged() {
        //do nothing
    }

    /**
     * Returns null, with a warning, when there is no activity. Otherwise a cached step is returned
     * when one exists.
     */
    override fun loadTutorialStep(id: HelpTarget, bundle: Bundle?): HelpAction? {
        val activity = mActivity ?: run {
            LOG.logWarn("loadTutorialStep mActivity is null!", null)
            return null
        }
        var step = tutorialSteps[id]
        if (step != null) {
            return step
        }
        // Only CREATE_NOTEBOOKS builds a step. Any other target caches null and returns null.
        when (id) {
            HelpTarget.CREATE_NOTEBOOKS -> step = object : HelpAction(
                id, activity.getString(R.string.tutorial_create_notebooks_title),
                activity.getString(R.string.tutorial_create_notebooks_msg)
            ) {
                override fun prepare(isNewAccount: Boolean) {
                }

                override fun show() {
                    // Posted to the list so the page view is logged and parent dialog 98 is shown
                    // after pending layout.
                    listView.post {
                        AnalyticsTracker.sendPage("/onboardingNotebooks")
                        notebookFragment.betterShowDialog(98)
                    }
                }

                override fun dismiss() {
                    super.dismiss()
                    // Removing the cache entry makes the next request build a new step.
                    tutorialSteps.remove(id)
                }
            }
            else -> {}
        }
        tutorialSteps[id] = step
        return step
    }

    /**
     * Updates the footer of the list to the correct size. This should be called after filter becomes active
     */
    protected fun updateFooterSpacer(isFilterActive: Boolean) {
        if (listView == null) {
            return
        }
        // While filtering, the spacer height is half the window's decor height; for example, a
        // 1920-pixel decor gives 960. The spacer is added once as a non-selectable footer and only
        // resized after that.
        if (isFilterActive) {
            val decorView = mActivity.window.decorView
            val height = if (decorView != null) decorView.height / 2 else 0
            if (spacerView == null) {
                spacerView = View(mActivity)
                spacerView!!.minimumHeight = height
                listView.addFooterView(spacerView, null, false)
            } else {
                spacerView!!.minimumHeight = height
            }
            val lp = spacerView!!.layoutParams
            // Layout params exist only once the spacer has been laid out. Before that, the minimum
            // height alone sets its size.
            if (lp != null) {
                lp.height = height
                spacerView!!.invalidate()
                spacerView!!.requestLayout()
            }
        } else if (spacerView != null) {
            listView.removeFooterView(spacerView)
            spacerView = null
        }
        // Redraws the visible rows so they reflect the footer change.
        listView.invalidateViews()
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // Only tablets recheck the empty state, because its rule depends on whether a tablet is in
        // landscape.
        if (DeviceUtils.isTablet()) {
            updateEmptyState()
        }
        listAdapter?.onConfigurationChanged(config)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Returns false when nothing is selected.
        val selectedNotebook = selectedNotebook ?: return false
        val ntype: ShortcutType?
        val guid: String?
        return try {
            // The shortcut type and guid follow the same rule as the shortcut key in
            // onCreateContextMenu. A stack header uses its stack name, linked or business
            // notebooks use ownerName, and other notebooks use their guid. Changing one rule
            // without the other breaks shortcut detection.
            if (selectedNotebook.isOffline && selectedNotebook.isLocked) {
                ntype = ShortcutType.STACK
                guid = selectedNotebook.stackName
            } else if (selectedNotebook.isLinked || selectedNotebook.isBusiness) {
                ntype = ShortcutType.NOTEBOOK
                guid = selectedNotebook.ownerName
            } else {
                ntype = ShortcutType.NOTEBOOK
                guid = selectedNotebook.guid
            }
            val shortcuts = account.storage.getShortcuts()
            when (item.itemId) {
                R.id.configure_sharing, R.id.share_nb -> {
                    // Sharing goes through LoginGate. If permission is granted, a composer intent
                    // is opened for this notebook with request code 2100, marked linked for linked
                    // or business notebooks.
                    LoginGate.checkPermission(getHostActivity(), object : LoginGate.Callback {
                        override fun onGranted() {
                            AnalyticsTracker.trackEvent(
                                "notebook",
                                if (item.itemId == R.id.share_nb) "share_notebook" else "modify_sharing",
                                "notebooks_list_overflow",
                                0L
                            )
                            val builder = MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                            builder.setSharing(true)
                            builder.setAttachmentType(AttachmentType.NOTEBOOK.value)
                            builder.setGuid(this@NotebookListPageFragment.selectedNotebook!!.guid)
                            builder.setTitle(this@NotebookListPageFragment.selectedNotebook!!.name)
                            val notebook = this@NotebookListPageFragment.selectedNotebook!!
                            val isBusinessNotebook = notebook.isBusiness
                            builder.setLinked(notebook.isLinked or isBusinessNotebook)
                            builder.setBusiness(this@NotebookListPageFragment.selectedNotebook!!.isBusiness)
                            builder.setFromNotebook(true)
                            builder.setRequestCode(2100)
                            val intent = builder.build()
                            mActivity.startActivity(intent)
                        }

                        override fun onDenied() {
                            // The denial dialog depends on whether the selected notebook has a
                            // guid.
                            if (TextUtils.isEmpty(this@NotebookListPageFragment.selectedNotebook!!.guid)) {
                                LoginGate.showPermissionDialog(mActivity)
                            } else {
                                LoginGate.showNotebookPermissionDialog(mActivity)
                            }
                        }
                    })
                    return true
                }
                R.id.create_shortcut -> {
                    LOG.logDebug("attempting to add shortcut...", null)
                    // At 250 or more existing shortcuts, dialog 95 is shown instead of adding
                    // another.
                    if (shortcuts.size >= 250) {
                        AnalyticsTracker.trackEvent("internal_android_option", "NotebookFragment", "tooManyShortcuts", 0L)
                        mActivity.showDialog(95)
                        return true
                    }
                    LOG.logDebug("current shortcuts: " + shortcuts.size, null)
                    AnalyticsTracker.trackEventSimple("notebook-shortcutted", "notebook_list", "add_to_shortcuts")

                    // log tracker
                    AnalyticsTracker.trackEvent("internal_android_option", "NotebookFragment", "addShortcut$ntype", 0L)
                    ShortcutAdditionTask(appContext, account, ntype, guid, null, false, this)
                        .execute()
                    return true
                }
                R.id.remove_shortcut -> {
                    AnalyticsTracker.trackEventSimple("notebook-shortcutted", "notebook_list", "remove_from_shortcuts")
                    AnalyticsTracker.trackEvent("internal_android_option", "NotebookFragment", "removeShortcut$ntype", 0L)
                    ShortcutDeletionTask(appContext, account, ntype, guid, null, false, this)
                        .execute()
                    return true
                }
                R.id.disable_offline_sync -> {
                    AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "disableOffline", 0L)
                    // The offline change runs on a new plain thread, which then reloads the list.
                    // The toast is shown right away, before that thread finishes.
                    Thread(object : Runnable {
                        override fun run() {
                            val notebook = this@NotebookListPageFragment.selectedNotebook!!
                            account.providerHelper
                                .setNotebookOffline(
                                    notebook.guid,
                                    notebook.isBusiness || notebook.isLinked,
                                    false
                                )
                            loadData(null)
                        }
                    }).start()
                    ToastUtils.showToastText(mActivity.getString(R.string.notebook_unavailable_offline), Toast.LENGTH_LONG)
                    return true
                }
                R.id.enable_offline_sync -> {
                    // When the offline-notebook feature is not enabled for this account, the
                    // upgrade dialog is shown and nothing changes.
                    if (!Global.features().isFeatureEnabledFor(FeatureFlags.Feature.OFFLINE_NOTEBOOK, account)) {
                        account.providerHelper
                            .showUpgradeDialog(mActivity, notebookFragment, 103, LOG, this.selectedNotebook!!.guid)
                        return true
                    }
                    AnalyticsTracker.trackEventNullable("notebook", "set_offline", "notebook_option_personal", null)
                    Thread(object : Runnable {
                        override fun run() {
                            val notebook = this@NotebookListPageFragment.selectedNotebook!!
                            account.providerHelper
                                .setNotebookOffline(
                                    notebook.guid,
                                    notebook.isBusiness || notebook.isLinked,
                                    true
                                )
                            loadData(null)
                        }
                    }).start()
                    ToastUtils.showToastText(mActivity.getString(R.string.notebook_available_offline), Toast.LENGTH_LONG)
                    return true
                }
                R.id.new_stack -> {
                    AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "newStack", 0L)
                    mActivity.showDialog(82)
                    return true
                }
                R.id.leave_notebook -> {
                    AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "leave_notebook", 0L)
                    mActivity.showDialog(93)
                    return true
                }
                R.id.move_stack -> {
                    AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "moveStack", 0L)
                    mActivity.showDialog(83)
                    return true
                }
                R.id.rename_notebook -> {
                    AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "renameNotebook", 0L)
                    mActivity.betterShowDialog(78)
                    return true
                }
                R.id.rename_stack -> {
                    AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "renameStack", 0L)
                    mActivity.showDialog(79)
                    return true
                }
                R.id.remove_stack -> {
                    AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "removeStack", 0L)
                    sendSaveNotebookIntent(null)
                    return true
                }
                R.id.sync_preferences -> {
                    AnalyticsTracker.trackEvent("internal_android_context", "NotebookFragment", "syncPrefs", 0L)
                    mActivity.showDialog(87)
                    return true
                }
                R.id.generate_mindmap -> {
                    try {
                        MindmapGenerator.noteBookDir(getHostActivity(), this.selectedNotebook!!.guid, null, "")
                    } catch (e: Exception) {
                        LOG.logError("generate_mindmap", e)
                        ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                    }
                    return true
                }
                R.id.delete_notebook -> {
                    AnalyticsTracker.trackEvent("notebook", "NotebookFragment", "initiate_delete_notebook", 0L)
                    // No return here, so delete_notebook, like any unmatched item, continues to
                    // the base class handler after dialog 99 is requested.
                    mActivity.showDialog(99)
                }
            }
            super.onContextItemSelected(item)
        } catch (e: Exception) {
            LOG.logError("onContextItemSelected", e)
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the page arguments. Saved state, when present, then overrides the list type,
        // filter, stack and business values.
        appContext = Evernote.getAppContext()!!
        notebookFragment = parentFragment as NotebookFragment

        // get arguments
        val arguments = arguments
        listType = arguments!!.getInt("1", -1)
        launchedFromHome = arguments.getBoolean("4")
        // A missing list type argument is a hard error.
        if (listType == -1) {
            throw RuntimeException("invalid type")
        }
        if (listType == 1) {
            isBusiness = true
        }
        stackFilter = arguments.getInt("2", -1)
        stackName = arguments.getString("3")
        if (listType == -1) {
            throw RuntimeException("invalid type")
        }
        if (savedInstanceState != null) {
            val selectedNotebookBundle = savedInstanceState.getBundle(SELECTED_NOTEBOOK_BUNDLE)
            if (selectedNotebookBundle != null) {
                selectedNotebook = NotebookQueryState.fromBundle(selectedNotebookBundle)
            }
            listType = savedInstanceState.getInt(KEY_LIST_TYPE)
            stackFilter = savedInstanceState.getInt(KEY_STACK_FILTER)
            filterActive = savedInstanceState.getBoolean(KEY_FILTER_ACTIVE)
            filterText = savedInstanceState.getString(KEY_FILTER_TEXT)
            stackName = savedInstanceState.getString(KEY_STACK_NAME)
            // isBusiness is restored only when it was saved. Otherwise it keeps the value derived
            // from listType.
            if (savedInstanceState.containsKey(KEY_IS_BUSINESS)) {
                isBusiness = savedInstanceState.getBoolean(KEY_IS_BUSINESS)
            }
            showAllNotebooks = savedInstanceState.getBoolean(KEY_SHOW_ALL_NOTEBOOKS, true)
        } else {
            showAllNotebooks = true
        }

        // refresh the list when a note list fragment gets detached
        val filter = IntentFilter()
        filter.addAction("NOTE_LIST_FRAGMENT_DETACHED")
        // Registered on the host activity, and unregistered in onDestroy.
        mActivity.registerReceiver(changeReceiver, filter)
    }

    /**
     * Creates context menu for selected notebook
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Nothing is built while the parent is in selection mode or when no notebook is selected.
        if (notebookFragment.isInSelectionMode()) {
            return
        }
        if (selectedNotebook == null) {
            // If we don't have a notebook from which to grab the context
            // menu, just return
            return
        }
        try {
            super.onCreateContextMenu(menu, v, menuInfo)
            menu.setHeaderTitle(R.string.notebook_options)
            // The menu resource and the items shown depend on the kind of notebook. guid records
            // the value used to build the shortcut key at the end of this method.
            val guid: String? // corresponding guid
            if (selectedNotebook!!.isOffline && selectedNotebook!!.isLocked) {
                // stack header
                mActivity.menuInflater.inflate(R.menu.cm_stack_header_notebook_list, menu)
                guid = selectedNotebook!!.stackName
            } else if (selectedNotebook!!.isBusiness) {
                // business notebook
                mActivity.menuInflater.inflate(R.menu.cm_business_notebook_list, menu)
                // Leave stays hidden until the restrictions query below decides whether to show
                // it.
                menu.findItem(R.id.leave_notebook).isVisible = false
                // Revoked business notebooks lose every modifying item and return early. Because
                // the return is inside try, the finally block still installs the click listeners.
                if (selectedNotebook!!.accessLevel === ShareLevel.REVOKED) {
                    // user is REVOKED from the notebook, remove modifying options
                    menu.findItem(R.id.rename_notebook).isVisible = false
                    menu.findItem(R.id.configure_sharing).isVisible = false
                    menu.findItem(R.id.share_nb).isVisible = false
                    menu.findItem(R.id.sync_preferences).isVisible = false

                    // shortcuts disabled
                    menu.findItem(R.id.create_shortcut).isVisible = false
                    menu.findItem(R.id.remove_shortcut).isVisible = false
                    menu.findItem(R.id.rename_notebook).isVisible = false
                    menu.findItem(R.id.move_stack).isVisible = false
                    menu.findItem(R.id.new_stack).isVisible = false
                    menu.findItem(R.id.remove_stack).isVisible = false
                    return
                }
                guid = selectedNotebook!!.ownerName
                prepareRenameItem(menu)
                prepareStackItems(menu)
                // Restrictions are loaded on the io scheduler and applied on the main thread. The
                // update reaches a menu that may already be on screen.
                NotePermissionHelper.getNotebookRestrictions(account, selectedNotebook!!.guid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BiConsumer<SharingRestrictions?, Throwable?> {
                        override fun accept(restrictions: SharingRestrictions?, error: Throwable?) {
                            if (restrictions != null) {
                                // apply the notebook's sharing restrictions
                                if (restrictions.isNoCreateSharedNotebooks) {
                                    menu.findItem(R.id.configure_sharing).isVisible = false
                                    menu.findItem(R.id.share_nb).isVisible = false
                                    menu.findItem(R.id.configure_sharing).isEnabled = false
                                    menu.findItem(R.id.share_nb).isEnabled = false
                                } else {
                                    // configure_sharing is turned on only when the notebook
                                    // appears in sharedNotebookGuids or has shares. Otherwise it
                                    // keeps the state the menu resource gave it.
                                    if (sharedNotebookGuids[selectedNotebook!!.guid] != null || selectedNotebook!!.hasShares) {
                                        menu.findItem(R.id.configure_sharing).isVisible = true
                                        menu.findItem(R.id.configure_sharing).isEnabled = true
                                    }
                                    menu.findItem(R.id.share_nb).isEnabled = true
                                    menu.findItem(R.id.share_nb).isVisible = true
                                }
                                menu.findItem(R.id.leave_notebook).isVisible = !restrictions.isNoSetInMyList
                            } else {
                                LOG.logInfo("No restriction was found for notebook!!! $error", null)
                            }
                        }
                    })
            } else if (selectedNotebook!!.isLinked) {
                // linked notebook
                mActivity.menuInflater.inflate(R.menu.cm_linked_notebook_list, menu)
                if (selectedNotebook!!.accessLevel === ShareLevel.REVOKED) {
                    // user is REVOKED from the notebook, remove modifying options
                    menu.findItem(R.id.configure_sharing).isVisible = false
                    menu.findItem(R.id.share_nb).isVisible = false
                    menu.findItem(R.id.sync_preferences).isVisible = false

                    // shortcuts disabled
                    menu.findItem(R.id.create_shortcut).isVisible = false
                    menu.findItem(R.id.remove_shortcut).isVisible = false
                    menu.findItem(R.id.rename_notebook).isVisible = false
                    return
                }
                guid = selectedNotebook!!.ownerName
                menu.findItem(R.id.configure_sharing).isVisible = true
                menu.findItem(R.id.share_nb).isVisible = true
                // For linked notebooks the restrictions come from the notebook flags and are
                // applied at once, without a query.
                val flags = AppUtils2.notebookRestrictionsFromFlags(selectedNotebook!!.flags)
                if (flags.isNoCreateSharedNotebooks) {
                    // sharing is disabled by the notebook restrictions
                    menu.findItem(R.id.configure_sharing).isEnabled = false
                    menu.findItem(R.id.share_nb).isEnabled = false
                } else {
                    menu.findItem(R.id.configure_sharing).isEnabled = true
                    menu.findItem(R.id.share_nb).isEnabled = true
                }
                menu.findItem(R.id.leave_notebook).isVisible = !flags.isNoSetInMyList
                prepareRenameItem(menu)
                prepareStackItems(menu)
            } else {
                // normal notebook
                mActivity.menuInflater.inflate(R.menu.cm_notebook_list, menu)
                val isOffline: Boolean
                // A plain notebook that is not shared loses rename, stack, sharing and shortcut
                // items. Its guid is null, so both offline items are hidden below.
                if (!selectedNotebook!!.isShared) {
                    // not shared
                    menu.findItem(R.id.rename_notebook).isVisible = false
                    hideStackItems(menu)
                    menu.findItem(R.id.configure_sharing).isVisible = false
                    menu.findItem(R.id.share_nb).isVisible = false
                    menu.findItem(R.id.create_shortcut).isVisible = false
                    menu.findItem(R.id.remove_shortcut).isVisible = false
                    isOffline = false
                    guid = null
                } else {
                    // shared
                    guid = selectedNotebook!!.guid
                    isOffline = selectedNotebook!!.isAvailableOffline

                    // enable renaming
                    menu.findItem(R.id.rename_notebook).isVisible = true

                    // enable stack modifications
                    menu.findItem(R.id.new_stack).isVisible = true
                    menu.findItem(R.id.configure_sharing).isVisible = selectedNotebook!!.hasShares
                    val item = menu.findItem(R.id.generate_mindmap)
                    // Mind-map generation appears only when the current account is not business,
                    // no signed-in account is business, and the account can access business.
                    item?.isVisible = when {
                        Global.accountManager().account.isBusiness -> false
                        Global.accountManager().accounts.any { it.isBusiness } -> false
                        Global.accountManager().account.info().canAccessBusiness() -> true
                        else -> false
                    }
                    prepareStackItems(menu)

                    // set up delete option
                    val deleteMenuItem = menu.findItem(R.id.delete_notebook)
                    if (deleteMenuItem != null) {
                        deleteMenuItem.isVisible = true
                        // Delete is enabled only when more than one notebook is counted or the
                        // page shows a stack. When disabled, its title is greyed with a color
                        // span.
                        val enabled = account.providerHelper.countNotebooks(true) > 1 || stackName != null
                        if (!enabled) {
                            deleteMenuItem.isEnabled = false

                            // grey out the title of the disabled item
                            val s = SpannableString(resources.getString(R.string.delete))
                            s.setSpan(
                                ForegroundColorSpan(resources.getColor(R.color.disabled_menu_text)),
                                0,
                                s.length,
                                0
                            )
                            deleteMenuItem.title = s
                        } else {
                            deleteMenuItem.isEnabled = true
                        }
                    }

                    // disable share where sharing is not allowed
                    menu.findItem(R.id.share_nb).isVisible = account.info().isBootstrapNotebookSharingEnabled
                }

                // if there's an offline guid, toggle offline/online items
                if (guid != null) {
                    // Exactly one of the two offline items is shown, according to whether the
                    // notebook is available offline.
                    if (isOffline) {
                        menu.findItem(R.id.enable_offline_sync).isVisible = false
                        menu.findItem(R.id.disable_offline_sync).isVisible = true
                    } else {
                        menu.findItem(R.id.enable_offline_sync).isVisible = true
                        menu.findItem(R.id.disable_offline_sync).isVisible = false
                    }
                } else {
                    menu.findItem(R.id.enable_offline_sync).isVisible = false
                    menu.findItem(R.id.disable_offline_sync).isVisible = false
                }
            }
            val shortcuts = account.storage.getShortcuts()
            // Shortcut keys have the form "<type value>_<guid>". Whether this key is in the stored
            // shortcuts decides whether add or remove is offered.
            val key = if (selectedNotebook!!.isOffline && selectedNotebook!!.isLocked) "${ShortcutType.STACK.value}_$guid" else "${ShortcutType.NOTEBOOK.value}_$guid"
            if (shortcuts.containsKey(key)) {
                menu.findItem(R.id.create_shortcut).isVisible = false
                menu.findItem(R.id.remove_shortcut).isVisible = true
            } else {
                menu.findItem(R.id.create_shortcut).isVisible = true
                menu.findItem(R.id.remove_shortcut).isVisible = false
            }
        } finally {
            // Every item gets the shared listener, including after an early return or an
            // exception, so clicks always reach onContextItemSelected.
            val length = menu.size()
            for (i in 0 until length) {
                menu.getItem(i).setOnMenuItemClickListener(menuItemClickListener)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater
            .inflate(R.layout.notebook_list_layout_frag, container, false) as ViewGroup
        listView = view.findViewById(R.id.list)
        listView.setFooterDividersEnabled(false)
        val context = Evernote.getAppContext()
        isTablet = DeviceUtils.isTablet()
        if (isTablet) {
            val decorView = mActivity.window.decorView
            val width = decorView.width
            val height = decorView.height
            val maxWidth = requireContext().resources.getDimension(R.dimen.max_general_list_width)
        }

        val pageMargin = requireContext().resources.getDimension(R.dimen.notebook_tag_view_pager_padding)
        LOG.logDebug("Notebook filterbar being inflated..", null)

        // The parent's search field drives filtering through filterWatcher. These listeners are
        // removed again in onDestroyView.
        notebookFragment.searchEditText.addTextChangedListener(filterWatcher)
        notebookFragment.searchEditText.hint = getSearchHint()
        // Inside NotebookActivity, focusing the search field collapses the app bar.
        notebookFragment.searchEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    val mActivity = mActivity
                    if (mActivity is NotebookActivity) {
                        mActivity.findViewById<AppBarLayout>(R.id.mAppBarLayout).setExpanded(false)
                    }
                }
            }
        }
        notebookFragment.searchCancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing the text fires filterWatcher, which turns the filter off outside search
                // mode. The keyboard is then hidden.
                notebookFragment.searchEditText.setText("")
                notebookFragment.searchEditText.clearFocus()
                val imm = notebookFragment.searchEditText.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(notebookFragment.searchEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })

        // setup filter layout
        filterContainerView = EditTextContainerView.inflate(inflater, null, false)
        // The filter container is the default header. On phones it is replaced below by the search
        // container.
        headerContainer = filterContainerView!!
        filterContainerView!!.setHint(filterText)
        filterEditText = filterContainerView!!.editText
        filterEditText!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    if (isBusiness) {
                        AnalyticsTracker.trackEvent("notebook", "filter_notebooks", "filter_business", 0L)
                    } else {
                        AnalyticsTracker.trackEvent("notebook", "filter_notebooks", "filter_personal", 0L)
                    }
                }
            }
        }

        // inflate search layout
        if (!DeviceUtils.isTablet()) {
            searchContainer = inflater
                .inflate(R.layout.list_search_layout, null, false) as ViewGroup
            headerContainer = searchContainer!!
            searchButton = searchContainer!!.findViewById(androidx.camera.view.R.id.search_button)
            val searchHint = searchContainer!!.findViewById<TextView>(R.id.search_hint)
            searchHint.ellipsize = TextUtils.TruncateAt.END
            searchHint.setSingleLine(true)
            searchHint.text = getSearchHint()
            searchBar = SearchModeHelper(
                mActivity, notebookFragment, getSearchHint(),
                filterWatcher, searchContainer, searchButton, listView
            )
            // Business users or members get a search offset of 25dp at the top and -60dp at the
            // bottom.
            if (account.info().isBusinessUserOrMember) {
                searchBar!!.setOffsetProvider(object : InsetProvider {
                    override fun getTopInset(): Int {
                        return NetworkUtils.dpToPixels(25f)
                    }

                    override fun getBottomInset(): Int {
                        return -NetworkUtils.dpToPixels(60f)
                    }
                })
            }
            searchBar!!.setOpenStartCallback(object : Runnable {
                override fun run() {
                    if (listAdapter != null) {
                        listAdapter!!.setSearchMode(true)
                        listAdapter!!.notifyDataSetChanged()
                    }
                }
            })
            searchBar!!.setAnimationEndCallback(object : Runnable {
                override fun run() {
                    listView.post {
                        // The check is repeated after posting because search mode may have closed
                        // before the animation-end callback ran.
                        if (searchBar!!.isSearchMode) {
                            setFilterActive(true)
                            setListHeaderVisible(false)
                        }
                    }
                }
            })
            searchBar!!.setCloseCallback(object : Runnable {
                override fun run() {
                    // If the multi-selection action bar is active, ignore any button clicks
                    if (notebookFragment.isInSelectionMode()) {
                        return
                    }
                    val wasFilterActive = filterActive
                    // Assigned directly rather than through setFilterActive, so the spacer is
                    // removed explicitly on the next line. The adapter then leaves search mode,
                    // the list reloads and scrolls to the top.
                    filterActive = false
                    updateFooterSpacer(false)
                    setListHeaderVisible(true)
                    if (listAdapter != null) {
                        listAdapter!!.setSearchMode(false)
                        loadData(null)
                    }
                    if (listView != null) {
                        listView.post(object : Runnable {
                            override fun run() {
                                listView.setSelection(0)
                            }
                        })
                    }
                }
            })
            searchBar!!.setActionModeCallback(object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // While the search action mode is open, the parent's action bar is hidden and
                    // the filter is marked active.
                    notebookFragment.hostActivity.setActionMode(mode)
                    notebookFragment.setActionBarHidden(true)
                    setFilterActive(true)
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    notebookFragment.hostActivity.setActionMode(null)
                    notebookFragment.setActionBarHidden(false)
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return false
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return false
                }
            })
            searchButton!!.setOnClickListener(searchBar)
            // A filter restored from saved state reopens search with the saved text once the
            // button has been laid out, and the button's parent is hidden.
            if (filterActive && !notebookFragment.isInSelectionMode()) {
                searchBar!!.isSearchMode = true
                searchButton!!.post {
                    searchBar!!.startSearch(filterText)
                    (searchButton!!.parent as View).visibility = View.GONE
                }
            }
        }

        // End filter bar.
        // Ensure we update the end target for the refresh layout
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                notebookFragment.updatePullToRefreshPosition()
            }
        })
        // Neither NotebookStackActivity nor a page launched from home gets the trash footer.
        if (mActivity is NotebookStackActivity || launchedFromHome) {
            // No trash footer in NotebookStackActivity or when launched from home
        } else {
            if (trashFooter == null) {
                trashFooter = inflater.inflate(R.layout.listview_padding_footer, null, false)
            }
            val isBusiness = Global.accountManager().account.isBusiness
            (trashFooter!!.findViewById<View>(R.id.item_notebook_trash_count) as TextView)
                .text = Global.defaultAccount().uiHelper.getTrashCount(isBusiness).toString()
            (trashFooter!!.findViewById<View>(R.id.item_notebook_trash_title) as TextView)
                .setText(if (isBusiness) R.string.business_trash else R.string.trash)
            (trashFooter!!.findViewById<View>(R.id.item_notebook_trash) as LinearLayout).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val context = getContext()
                        val trashlist = Intent()
                        trashlist.setClass(Evernote.getAppContext(), DrawerNoteListActivity::class.java)
                        val isBusiness = Global.accountManager().account.isBusiness
                        // The trash list opens with FILTER_BY 15 for a business account and 14
                        // otherwise.
                        trashlist.putExtra("FILTER_BY", if (isBusiness) 15 else 14)
                        context!!.startActivity(trashlist)
                    }
                })
            // The kept footer may already be attached from an earlier view, so it is removed
            // before being added again to avoid a duplicate.
            if (listView.footerViewsCount > 0) {
                try {
                    listView.removeFooterView(trashFooter)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            listView.addFooterView(trashFooter, null, false)
        }
        registerForContextMenu(listView)
        setProgressBarVisible(true)
        // The stub must be found before loadData, whose SSO branch inflates it.
        emptyStateStub = view.findViewById(R.id.empty_state_view_stub)
        loadData(null)
        rootView = view
        // The fragment listens for layouts itself. rootView is kept so onDestroyView can remove
        // the listener from the same tree.
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mActivity != null) {
            mActivity.unregisterReceiver(changeReceiver)
        }
        try {
            // swapData with null detaches the adapter from the cursor before that cursor is
            // closed.
            listAdapter?.swapData(null, 0, filterActive)
            if (queryResult != null) {
                val toClose = queryResult!!.cursor
                try {
                    toClose?.close()
                } catch (th: Throwable) {
                    LOG.logError("", th)
                }
            }
        } catch (th: Throwable) {
            LOG.logError("", th)
        }
    }

    override fun onDestroyView() {
        try {
            // Each listener added in onCreateView is removed here. Failures are logged, and super
            // always runs.
            rootView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            notebookFragment.searchEditText.removeTextChangedListener(filterWatcher)
            if (filterEditText != null) {
                filterEditText!!.removeTextChangedListener(filterWatcher)
                filterEditText!!.onFocusChangeListener = null
            }
        } catch (e: Exception) {
            LOG.logError("Couldn't remove listeners", e)
        }
        super.onDestroyView()
    }

    /**
     * Resizes the footer spacer when the window height (while filtering) or the list width (on tablets) changes.
     */
    override fun onGlobalLayout() {
        if (listView == null || rootView == null) {
            return
        }
        // While filtering, a change in window height resizes the spacer to half the new height.
        if (filterActive) {
            var h = 0
            val decorView = mActivity.window.decorView
            if (decorView != null) h = decorView.height
            if (h != lastHeight) {
                lastHeight = h
                updateFooterSpacer(true)
            }
        }
        if (!isTablet) {
            return
        }
        val width = rootView!!.width
        // On tablets only, a change in root width re-sizes the spacer and redraws the rows.
        if (width == lastWidth) {
            // Ignore pointless changes
            return
        }
        lastWidth = width
        updateFooterSpacer(filterActive)
        listView.invalidateViews()
    }

    override fun onResume() {
        super.onResume()
        try {
            if (trashFooter != null) {
                // The trash count is re-read on every resume.
                val isBusiness = Global.accountManager().account.isBusiness
                (trashFooter!!.findViewById<View>(R.id.item_notebook_trash_count) as TextView)
                    .text = Global.defaultAccount().uiHelper.getTrashCount(isBusiness).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (selectedNotebook != null) {
            val selectedNotebookBundle = Bundle()
            selectedNotebook!!.toBundle(selectedNotebookBundle)
            outState.putBundle(SELECTED_NOTEBOOK_BUNDLE, selectedNotebookBundle)
        }

        // store the list type and notebook filter
        outState.putInt(KEY_LIST_TYPE, listType)
        outState.putInt(KEY_STACK_FILTER, stackFilter)
        outState.putBoolean(KEY_FILTER_ACTIVE, filterActive)
        outState.putString(KEY_FILTER_TEXT, filterText)
        // An empty stack name is not saved, so on restore stackName reads back as null.
        if (!TextUtils.isEmpty(stackName)) {
            outState.putString(KEY_STACK_NAME, stackName)
        }
        outState.putBoolean(KEY_IS_BUSINESS, isBusiness)
        outState.putBoolean(KEY_SHOW_ALL_NOTEBOOKS, showAllNotebooks)
        super.onSaveInstanceState(outState)
    }

    override fun getFragmentName(): String {
        return "NotebookListPageFragment"
    }

    override fun getDialogId(): Int {
        return 4800
    }

    companion object {
        /**
         * Saved-state keys. They are separate from the argument keys "1" through "4" read in
         * onCreate.
         */
        private const val KEY_LIST_TYPE = "s1"
        private const val KEY_STACK_FILTER = "s2"
        private const val KEY_FILTER_ACTIVE = "s4"
        private const val SELECTED_NOTEBOOK_BUNDLE = "s5"
        private const val KEY_FILTER_TEXT = "s6"
        private const val KEY_STACK_NAME = "s7"
        private const val KEY_IS_BUSINESS = "s8"
        private const val KEY_SHOW_ALL_NOTEBOOKS = "s9"
        protected val LOG = AppLogger("NotebookListPageFragment", null)
    }
}
