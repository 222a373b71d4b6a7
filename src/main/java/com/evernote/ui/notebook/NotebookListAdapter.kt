/*
 * Feeds a ListView of notebook rows from the cursor in a NotebookCursorResult, choosing for each
 * position a plain row, a section header, a stack header, a footer or an invisible placeholder.
 * getView hands each position to getPersonalItemView or getBusinessItemView. These call
 * loadListItemForPosition, and handleStacks for stacked data, to inflate a layout carrying a fresh
 * NotebookQueryState tag, then read the notebook into that tag and bind it by
 * fragment.offlineMode: mode 1 binds offline switches, mode 2 reminder controls, mode 0 clicks,
 * option icons and offline status. Click listeners read the tag back, write choices into maps held
 * by NotebookFragment, and repaint through notifyDataSetChanged. Sizes, recent editors, trash
 * counts and offline progress load in the background; swapData closes the old cursor before
 * installing a new one and recomputes the view-type count.
 */
package com.evernote.ui.notebook

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.MergeCursor
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.asynctask.BackgroundTaskCallback
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.client.Account
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.AppPrefs
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.notebook.NotebookQueries.NotebookCursorResult
import com.evernote.ui.notebook.NotebookQueries.NotebookQueryState
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.util.ActivityHelper
import com.evernote.util.DeviceUtils
import com.evernote.util.ViewUtil
import com.obnevio.lightnote.R
import component.ComponentRegistry
import app.log.AppLogger
import app.session.SessionState
import types.NotificationLevel
import types.ShareLevel
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import io.reactivex.observers.DisposableObserver

/**
 * Positions are cursor positions, and every binding step moves the one shared cursor, so code that
 * peeks at a neighbouring row moves the cursor back to the requested position before reading that
 * row's columns. The constructor arguments are copied into fields by the init block at the end of
 * the class, which runs after all property initializers.
 */
open class NotebookListAdapter(activity: EvernoteFragmentActivity, fragment: NotebookFragment, page: NotebookListPageFragment?, initialData: NotebookCursorResult, mainFragmentType: Int, listMode: Int, searchMode: Boolean, isNewLayout: Boolean) : BaseAdapter(), ViewPresenceLayout.Owner {
    /**
     * List mode stored by setListMode. Mode 3 groups rows under headers taken from cursor column
     * 4, and mode 1 also sends personal and joined rows through handleStacks when the data has
     * stacks.
     */
    private var viewMode = 0
    /**
     * Returned by getViewTypeCount. getItemViewType returns only 0 or 1, and every branch of
     * setListMode gives fragmentType 3, the only type that returns 1, a count of at least 2.
     */
    private var viewTypeCount = 0
    protected lateinit var activity: EvernoteFragmentActivity
    protected lateinit var account: Account
    private lateinit var context: Context
    protected lateinit var fragment: NotebookFragment
    /**
     * True while search results are shown; it makes getItem, getView and loadListItemForPosition
     * read cursor column 0 as the section type.
     */
    private var filterMode = false
    /**
     * Set from isBusinessUserOrMember in init; in filtered results it decides whether section
     * headers are drawn at all.
     */
    private var isLinked = false
    /**
     * Shown as the header title over non-personal sections (section type other than 1 or 2) in
     * filtered results.
     */
    private var linkedName: String? = null
    protected var pageFragment: NotebookListPageFragment? = null
    protected var fragmentType = 0
    /**
     * Replaced through swapData, which closes the cursor it held. getView, getItem and most row
     * builders dereference it with !!, so it has to be non-null whenever the list binds rows.
     */
    protected var dataSet: NotebookCursorResult? = null
    /**
     * Held by swapData while it closes the old cursor and installs the new data.
     */
    private val cursorLock = Any()
    private lateinit var inflater: LayoutInflater
    /**
     * Set the first time getBusinessItemView absorbs a NullPointerException on a MergeCursor, so
     * only one reload is requested per data set; swapData clears it.
     */
    private var mergeCursorWarned = false

    /**
     * Last trash count read for fragmentType 2 (getTrashCount(false)); -1 means none has been
     * read. Volatile because refreshTrashState writes it from its own thread.
     */
    @Volatile
    protected var trashCountNotLinked = -1

    /**
     * Same as trashCountNotLinked, for fragmentType 1 and getTrashCount(true).
     */
    @Volatile
    protected var trashCountLinked = -1
    /**
     * Indexed by NotificationLevel.value and filled for NONE, NOTIFICATION and
     * EMAIL_AND_NOTIFICATION in init; bindReminderView shows the entry for a notebook's syncMode.
     */
    protected lateinit var reminderLabels: Array<String?>
    /**
     * Compared once in init with pageFragment.lastWidth to set isWideScreen.
     */
    private var minWideWidth = 0
    /**
     * Reminder colours: active for any level other than NONE and for emails on, inactive
     * otherwise.
     */
    private var activeColor = 0
    private var inactiveColor = 0
    private var emailsOffLabel: String? = null
    private var emailsOnLabel: String? = null
    private var isWideScreen = false
    /**
     * Read by bindSubtitle and getBusinessItemView when a row is bound, and recomputed by
     * onConfigurationChanged.
     */
    private var isLandscapeTablet = false
    /**
     * Core and maximum size are equal, so the pool never grows past THREAD_POOL_SIZE and extra
     * tasks wait in the queue. The queue is a companion value, so every adapter instance queues
     * into the same LinkedBlockingQueue. Core threads too end after a second idle, so a dropped
     * adapter leaves no threads behind.
     */
    internal var executor: ThreadPoolExecutor = ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 1, KEEP_ALIVE_UNIT, WORK_QUEUE).apply { allowCoreThreadTimeOut(true) }
    /**
     * These listeners are built once in init and shared by all rows; each finds its notebook
     * through the NotebookQueryState placed in the clicked view's tag during binding.
     */
    private val openNoteListListener: View.OnClickListener
    private val optionClickListener: View.OnClickListener
    private val itemLongClickListener: View.OnLongClickListener
    private val itemClickListener: View.OnClickListener
    private val stackToggleListener: View.OnClickListener
    private val reminderClickListener: View.OnClickListener
    private val emailReminderClickListener: View.OnClickListener
    private val offlineCheckedListener: CompoundButton.OnCheckedChangeListener
    /**
     * When true, option icons are hidden, and business titles are compared with
     * SessionState.accountId instead of SessionState.token.
     */
    protected var isNewLayout = false
    /**
     * Returns null when there is no cursor, it is closed, or the position cannot be reached. With
     * filtering or fragmentType 3, business rows (nb_type 3) are read as business notebooks and
     * personal and linked rows (1, 2) as personal, as the unfiltered pages read them, matching getView.
     */
    override fun getItem(position: Int): Any? {
        var item: Any? = null
        val cursor = dataSet!!.cursor
        if (cursor != null) {
            if (!cursor.isClosed && cursor.moveToPosition(position)) {
                val isMergedPosition = dataSet!!.isMergedPosition(position)
                item = if (filterMode || fragmentType == 3) {
                    val type = cursor.getInt(0)
                    if (type == 3) {
                        account.providerHelper.readBusinessNotebook(cursor, NotebookQueryState(), isMergedPosition)
                    } else {
                        account.providerHelper.readPersonalNotebook(cursor, NotebookQueryState(), isMergedPosition)
                    }
                } else {
                    // Outside filtering, fragmentType 2 reads personal, 1 reads business, and any
                    // other type yields null.
                    when (fragmentType) {
                        2 -> account.providerHelper.readPersonalNotebook(cursor, NotebookQueryState(), isMergedPosition)
                        1 -> account.providerHelper.readBusinessNotebook(cursor, NotebookQueryState(), isMergedPosition)
                        else -> null
                    }
                }
            } else {
                item = null
            }
        }
        return item
    }

    /**
     * Only the footer, the last position when fragmentType is 3, gets type 1, which matches the
     * footer layout chosen in inflateRowView. Every other row shares type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataSet!!.isLastPosition(position) && fragmentType == 3) 1 else 0
    }

    /**
     * Shows the notebook's size in nb_size, taken from the fragment's cache when present and
     * otherwise from a background query. The view is made invisible first so a recycled row does
     * not show the previous notebook's size while the query runs. When the query is skipped, the
     * view stays invisible.
     */
    private fun loadNotebookSize(parentView: ViewGroup, notebook: NotebookQueryState) {
        val sizeView = parentView.findViewById<TextView>(R.id.nb_size)
        sizeView.visibility = View.INVISIBLE
        val notebookName = notebook.guid
        val notebookSize = fragment.getNotebookTimestamp(notebookName)
        if (notebookSize != -1L) {
            sizeView.text = formatSize(notebookSize)
            sizeView.visibility = View.VISIBLE
            return
        }
        // Example: a published notebook with access REVOKED or NONE gets no query, while an
        // unpublished, clean notebook is always queried whatever its access level. The same flag
        // chooses the variant of queryNotebookSize.
        val isLinkedOrPublished = notebook.isPublished || notebook.isDirty
        val shouldQuerySize = !isLinkedOrPublished || notebook.accessLevel != ShareLevel.NONE && notebook.accessLevel != ShareLevel.REVOKED
        // Weak reference, so the pending task does not keep a detached row alive.
        val viewRef = WeakReference(sizeView)
        if (shouldQuerySize) {
            // The tag records which notebook this view waits for; onResult writes only while the
            // tag still matches, so a row rebound to another notebook keeps its own size.
            sizeView.tag = notebookName
            val task = GenericAsyncTask(object : BackgroundTaskCallback<Any?> {
                var loadedSize: Long = 0L
                override fun doInBackground(): Any? {
                    val cachedSize = fragment.getNotebookTimestamp(notebookName)
                    if (cachedSize != -1L) {
                        loadedSize = cachedSize
                    }
                    loadedSize = account.providerHelper.queryNotebookSize(notebookName, isLinkedOrPublished)
                    return null
                }

                override fun onResult(exc: Exception?, result: Any?) {
                    if (exc != null) {
                        logger.logError("", exc)
                    } else {
                        val size = loadedSize
                        if (size != -1L) {
                            val f = fragment
                            // The map is locked because other tasks' doInBackground read the same
                            // cache through getNotebookTimestamp off the UI thread.
                            synchronized(f.notebookTimestamps) {
                                f.notebookTimestamps.putLong(notebookName, size)
                            }
                            val sizeView = viewRef.get()
                            if (sizeView != null && notebookName == sizeView.tag) {
                                sizeView.text = formatSize(loadedSize)
                                sizeView.visibility = View.VISIBLE
                            }
                        }
                    }
                }

                override fun onCancelled() {}
            })
            // No executor is passed here, unlike fillPresenceView, which runs on the adapter's
            // shared pool.
            task.executeOn(null)
        }
    }

    /**
     * Shows sharedKey as the subtitle when it is non-empty and the device is not a landscape
     * tablet; otherwise the view is set to GONE. A null desc leaves everything unchanged.
     */
    private fun bindSubtitle(desc: TextView?, note: NotebookQueryState, visible: Boolean, countView: TextView?) {
        if (desc != null) {
            if (!TextUtils.isEmpty(note.sharedKey) && !isLandscapeTablet) {
                desc.text = note.sharedKey
                desc.visibility = View.VISIBLE
                if (visible && countView != null) {
                    countView.text = countView.text
                }
            } else {
                desc.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the trash count on a new thread and repaints only when the trash moves between empty
     * and non-empty; skipped while the fragment is in selection mode. Example: previous -1 and new
     * 0 counts as unchanged, because 0 with a previous value of 0 or less matches; previous 3 and
     * new 5 is unchanged; previous 0 and new 2 repaints. Only fragmentType 1 or 2 reads a count.
     */
    private fun refreshTrashState() {
        if (fragment.isInSelectionMode) {
            return
        }
        Thread(Runnable {
            var unchanged = true
            if (fragmentType == 2) {
                val count = account.uiHelper.getTrashCount(false)
                if (count != trashCountNotLinked) {
                    unchanged = count > 0 && trashCountNotLinked > 0 || count == 0 && trashCountNotLinked <= 0
                    trashCountNotLinked = count
                }
            } else if (fragmentType == 1) {
                val count = account.uiHelper.getTrashCount(true)
                if (count != trashCountLinked) {
                    unchanged = count > 0 && trashCountLinked > 0 || count == 0 && trashCountLinked <= 0
                    trashCountLinked = count
                }
            }
            if (!unchanged) {
                logger.logDebug("Trash state changed, repaint notebook list", null)
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // Calls BaseAdapter's notifyDataSetChanged directly, because the override
                        // would start yet another count thread for this repaint.
                        super@NotebookListAdapter.notifyDataSetChanged()
                    }
                })
            }
        }).start()
    }

    /**
     * Binds the reminder controls used in mode 2. Any level other than NONE turns the icon green.
     * Business notebooks also get the email on/off label and icon, which are on only for
     * EMAIL_AND_NOTIFICATION. Each clickable view carries the notebook as its tag. syncMode has to
     * be non-null, because its value picks the label.
     */
    private fun bindReminderView(listItemView: ViewGroup, notebook: NotebookQueryState, isBusinessNotebook: Boolean) {
        val reminderIconView = listItemView.findViewById<ImageView>(R.id.reminder_icon)
        val reminderStatusView = listItemView.findViewById<TextView>(R.id.reminder_status)
        val subscriptionStatusView = listItemView.findViewById<TextView>(R.id.subscription_status)
        val subscriptionIconView = listItemView.findViewById<TextView>(R.id.subscription_icon)
        reminderIconView.setOnClickListener(reminderClickListener)
        reminderIconView.tag = notebook
        val syncMode = notebook.syncMode
        if (syncMode === NotificationLevel.NONE) {
            reminderIconView.setImageResource(R.drawable.ic_notebook_reminder)
            reminderStatusView.setTextColor(inactiveColor)
            subscriptionStatusView.visibility = View.GONE
            subscriptionIconView.visibility = View.GONE
        } else {
            reminderIconView.setImageResource(R.drawable.ic_notebook_reminder_green)
            reminderStatusView.setTextColor(activeColor)
            if (isBusinessNotebook) {
                subscriptionStatusView.visibility = View.VISIBLE
                subscriptionIconView.visibility = View.VISIBLE
                if (syncMode === NotificationLevel.EMAIL_AND_NOTIFICATION) {
                    subscriptionStatusView.text = emailsOnLabel
                    subscriptionStatusView.setTextColor(activeColor)
                    subscriptionIconView.setTextColor(activeColor)
                } else {
                    subscriptionStatusView.text = emailsOffLabel
                    subscriptionStatusView.setTextColor(inactiveColor)
                    subscriptionIconView.setTextColor(inactiveColor)
                }
                subscriptionStatusView.tag = notebook
                subscriptionStatusView.setOnClickListener(emailReminderClickListener)
                subscriptionIconView.tag = notebook
                subscriptionIconView.setOnClickListener(emailReminderClickListener)
            } else {
                subscriptionStatusView.visibility = View.GONE
                subscriptionIconView.visibility = View.GONE
            }
        }
        reminderStatusView.text = reminderLabels[syncMode!!.value]
    }

    /**
     * Only updates the flag; rows pick it up the next time they are bound.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        // In landscape on tablets the shared-key subtitle is hidden.
        isLandscapeTablet = DeviceUtils.isTablet() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Changes filterMode without recomputing viewTypeCount; swapData does both.
     */
    fun setSearchMode(searchMode: Boolean) {
        filterMode = searchMode
    }

    /**
     * Chooses and inflates the layout for one position, returns it with a fresh NotebookQueryState
     * in its tag, and leaves the cursor on that position. Null means the cursor could not be
     * positioned or no layout applies, and callers then return the row they were given. There are
     * three paths: filtered results, the recent block of a merged cursor, and all other rows,
     * which become stack rows, plain rows or, in viewMode 3, rows under title headers. A passed
     * row only has its old state reset.
     */
    private fun loadListItemForPosition(row: ViewGroup?, cursor: Cursor, position: Int, parentView: ViewGroup?, isPersonal: Boolean): ViewGroup? {
        var newRow: ViewGroup? = null
        // Filtered path: an account that is not a business account gets plain rows, while a
        // business account gets a header wherever the list crosses between business rows (type 3)
        // and the rest.
        if (filterMode) {
            if (!cursor.moveToPosition(position)) {
                app.text.TextJoinHelper.logErrorWithInt("applyFilterHeaders - cursor could not be moved to pos: ", position, logger, null)
            } else if (!isLinked) {
                // The old tag state is reset only when it is the current mode's plain row type; a
                // new row is inflated either way.
                if (row != null) {
                    recycleIfMismatched(row.tag as NotebookQueryState)
                }
                val nonLinked = NotebookQueryState()
                newRow = inflateRowView(false, position, nonLinked, parentView)
                newRow!!.tag = nonLinked
            } else {
                val isFirst = cursor.isFirst
                val isLast = cursor.isLast
                val sectionType = cursor.getInt(0)
                val showHeader: Boolean
                if (!isFirst) {
                    val prevPos = position - 1
                    if (!cursor.moveToPosition(prevPos)) {
                        app.text.TextJoinHelper.logErrorWithInt("cursor could not be moved to prev-pos:", prevPos, logger, null)
                        return newRow
                    }
                    val prevType = cursor.getInt(0)
                    // Types 1 and 2 count as one section. Example: previous 2 and current 1 gives
                    // no header; previous 1 and current 3 gives one; previous 3 and current 3
                    // gives none.
                    showHeader = !(prevType == sectionType || prevType != 3 && sectionType != 3)
                } else {
                    showHeader = true
                }
                if (!isLast) {
                    val nextPos = position + 1
                    if (!cursor.moveToPosition(nextPos)) {
                        app.text.TextJoinHelper.logErrorWithInt("cursor could not be moved to next-pos:", nextPos, logger, null)
                        return newRow
                    }
                    cursor.getInt(0)
                }
                // The neighbour checks moved the cursor, so it is moved back before the caller
                // reads this row's columns.
                if (!cursor.moveToPosition(position)) {
                    app.text.TextJoinHelper.logErrorWithInt("cursor could not be moved to pos-again:", position, logger, null)
                } else {
                    if (row != null) {
                        val oldState = row.tag as NotebookQueryState
                        if (showHeader) {
                            // Resets the old state only when it is the header type for the current
                            // mode, which inflateRowView sets to 7 in mode 0, 9 in mode 1 and 8 in
                            // mode 2.
                            when (fragment.offlineMode) {
                                0 -> if (oldState.notebookType == 7) oldState.reset()
                                1 -> if (oldState.notebookType == 9) oldState.reset()
                                2 -> if (oldState.notebookType == 8) oldState.reset()
                            }
                        } else {
                            recycleIfMismatched(oldState)
                        }
                    }
                    val state = NotebookQueryState()
                    newRow = inflateRowView(showHeader, position, state, parentView)
                    newRow!!.tag = state
                    if (showHeader) {
                        // Personal and joined sections (types 1, 2) share the all-notebooks title;
                        // any other section type shows the business name.
                        val title = if (sectionType != 1 && sectionType != 2) {
                            linkedName
                        } else {
                            context.getString(R.string.all_notebooks)
                        }
                        val headerTxtView = newRow.findViewById<TextView>(R.id.header_title)
                        if (headerTxtView != null) {
                            headerTxtView.text = title
                            // A user font size above 0 sets the header to that size plus 10, so 4
                            // gives 14; otherwise tablets use 16 and phones keep the layout's
                            // size.
                            val userFontSize = AppPrefs.userFontSize
                            if (userFontSize.getValue()!! > 0) {
                                headerTxtView.textSize = (userFontSize.getValue()!! + 10).toFloat()
                            } else if (DeviceUtils.isTablet()) {
                                headerTxtView.textSize = 16F
                            }
                        }
                    }
                }
            }
            return newRow
        }
        if (!cursor.moveToPosition(position)) {
            app.text.TextJoinHelper.logErrorWithInt("cursor could not be moved to pos:", position, logger, null)
            return null
        }
        val data = dataSet
        // Stack handling applies only when the result has stacked notebooks and this row's column
        // 10, its stack name, is non-null.
        val hasStacks = data != null && data.stackNotebookCount > 0 && cursor.getString(10) != null
        val isMerged = dataSet!!.isMerged
        // The recent block is shown for merged cursors, except when offlineMode is 1 or 2.
        val showRecent = if (isMode(2, 1) && isMerged) false else isMerged
        var recycledRow: ViewGroup?
        if (showRecent && position <= 3) {
            // Positions 0 to 2 are the recent block: position 0 uses the header layout titled as
            // recent notebooks, and 1 and 2 are ordinary rows. Position 3 opens the full list with
            // an all-notebooks header, or with a stack header when that row is stacked.
            if (position >= 0 && position < 3) {
                if (row != null) {
                    val oldState = row.tag as NotebookQueryState
                    // The header at position 0 resets only a type 7 state, and positions 1 and 2
                    // reset only a plain type 1 state.
                    if (position == 0) {
                        if (oldState.notebookType == 7) {
                            oldState.reset()
                        }
                    } else if (oldState.notebookType == 1) {
                        oldState.reset()
                    }
                }
                val newState = NotebookQueryState()
                if (position == 0) {
                    recycledRow = inflater.inflate(R.layout.notebook_list_item_header_v6, parentView, false) as ViewGroup
                    newState.position = 0
                    newState.notebookType = 7
                } else {
                    recycledRow = inflateRowView(false, position, newState, parentView)
                }
                recycledRow!!.tag = newState
                val itemLyt = recycledRow.findViewById<ViewGroup>(R.id.lyt_item)
                if (position == 0) {
                    val headerTxtView = recycledRow.findViewById<TextView>(R.id.header_title)
                    if (headerTxtView != null) {
                        headerTxtView.setText(R.string.recent_notebooks_all_caps)
                        val userFontSize = AppPrefs.userFontSize
                        if (userFontSize.getValue()!! > 0) {
                            headerTxtView.textSize = (userFontSize.getValue()!! + 10).toFloat()
                        } else if (DeviceUtils.isTablet()) {
                            headerTxtView.textSize = 16F
                        }
                    }
                    // Top margin in dp; the all-notebooks header at position 3 uses 13.
                    setHeaderTopMargin(recycledRow, 30)
                }
            } else if (position == 3 && viewMode != 3) {
                if (hasStacks) {
                    recycledRow = handleStacks(row, cursor, position, parentView, true)
                } else {
                    if (row != null) {
                        val oldState = row.tag as NotebookQueryState
                        if (oldState.notebookType == 7) {
                            oldState.reset()
                        }
                    }
                    if (!isMode(2, 1)) {
                        val nonRecentState = NotebookQueryState()
                        recycledRow = inflater.inflate(R.layout.notebook_list_item_header_v6, parentView, false) as ViewGroup
                        nonRecentState.position = 0
                        nonRecentState.notebookType = 7
                        recycledRow.tag = nonRecentState
                    } else {
                        recycledRow = null
                    }
                }
                if (recycledRow != null) {
                    val headerTxtView = recycledRow.findViewById<TextView>(R.id.header_title)
                    if (headerTxtView != null) {
                        val string = context.getString(R.string.all_notebooks).uppercase(Locale.getDefault())
                        headerTxtView.text = string
                        val userFontSize = AppPrefs.userFontSize
                        if (userFontSize.getValue()!! > 0) {
                            headerTxtView.textSize = (userFontSize.getValue()!! + 10).toFloat()
                        } else if (DeviceUtils.isTablet()) {
                            headerTxtView.textSize = 16F
                        }
                    }
                    setHeaderTopMargin(recycledRow, 13)
                }
            } else {
                // In viewMode 3, position 3 arrives here without logging, and the null row lets
                // the title-header path below build it.
                if (viewMode != 3) logger.logError("loadListItemForRecentItemsPosition - reached end of method; this should NOT happen", null)
                recycledRow = null
            }
            // A null row falls through, so this position is then handled like any other row.
            if (recycledRow != null) return recycledRow
        } else {
            recycledRow = row
        }
        // Modes other than 3: stacked rows go to handleStacks, then viewMode 1 tries stacks for
        // personal and joined rows, and everything else gets a plain row.
        if (viewMode != 3) {
            if (hasStacks) {
                return handleStacks(recycledRow, cursor, position, parentView, false)
            }
            val type = cursor.getInt(0)
            // handleStacks returns null for an empty stack name, which falls through to a plain
            // row. If it throws because the cursor cannot be moved, that becomes a null result
            // here.
            if (viewMode == 1 && dataSet!!.stackNotebookCount > 0 && (type == 1 || type == 2)) {
                try {
                    newRow = handleStacks(recycledRow, cursor, position, parentView, false)
                    if (newRow != null) {
                        return newRow
                    }
                } catch (e: RuntimeException) {
                    logger.logError("getNonOwnerSortedViewItem - exception thrown: ", e)
                    return null
                }
            }
            if (recycledRow != null) {
                recycleIfMismatched(recycledRow.tag as NotebookQueryState)
            }
            val nonRecentState = NotebookQueryState()
            newRow = inflateRowView(false, position, nonRecentState, parentView)
            newRow!!.tag = nonRecentState
            return newRow
        }
        // viewMode 3 draws a header at the first row, at position 3 of a merged cursor, and
        // wherever the column 4 title differs from the previous row's. For fragmentType 1, the
        // data set's last position counts as last even when the cursor has further rows.
        val isFirst = cursor.isFirst
        var isLast = cursor.isLast
        if (!isLast && fragmentType == 1 && dataSet!!.isLastPosition(position)) {
            isLast = true
        }
        var showHeader = false
        val sectionType = cursor.getInt(0)
        if (dataSet!!.isMerged && position == 3) {
            showHeader = true
        }
        // Every supported fragmentType reads the title from column 4, and any other type throws.
        var currTitle: String?
        when (fragmentType) {
            2, 3 -> currTitle = cursor.getString(4)
            1 -> currTitle = cursor.getString(4)
            else -> throw RuntimeException("not handled")
        }
        if (!showHeader) {
            if (isFirst && isLast || isFirst) {
                showHeader = true
            } else {
                val prevPos = position - 1
                if (!cursor.moveToPosition(prevPos)) {
                    app.text.TextJoinHelper.logErrorWithInt("cursor could not be moved to prev-pos:", prevPos, logger, null)
                    return null
                }
                val prevTitle = when (fragmentType) {
                    2, 3 -> cursor.getString(4)
                    1 -> cursor.getString(4)
                    else -> null
                }
                // Example: titles A, A, B give headers at positions 0 and 2 only. TextUtils.equals
                // treats two null titles as equal, so consecutive untitled rows share one header.
                if (!TextUtils.equals(prevTitle, currTitle)) showHeader = true
            }
        }
        if (!isLast) {
            val nextPos = position + 1
            if (!cursor.moveToPosition(nextPos)) {
                app.text.TextJoinHelper.logErrorWithInt("cursor could not be moved to next-pos:", nextPos, logger, null)
                return null
            }
            val nextTitle = when (fragmentType) {
                2, 3 -> cursor.getString(4)
                1 -> cursor.getString(4)
                else -> null
            }
            TextUtils.equals(nextTitle, currTitle)
        }
        // The neighbour reads moved the cursor, so it is returned to this row before the row is
        // read.
        if (!cursor.moveToPosition(position)) {
            app.text.TextJoinHelper.logErrorWithInt("cursor could not be moved to pos-again:", position, logger, null)
            return null
        }
        if (recycledRow != null) {
            recycledRow.tag as NotebookQueryState
        }
        val state = NotebookQueryState()
        newRow = inflateRowView(showHeader, position, state, parentView)
        newRow!!.tag = state
        if (showHeader) {
            // A missing title falls back to a name chosen by section type: 1 my notebooks, 2
            // joined notebooks, 3 business notebooks.
            if (currTitle == null) {
                when (sectionType) {
                    1 -> currTitle = activity.resources.getString(R.string.my_notebooks)
                    2 -> currTitle = activity.resources.getString(R.string.joined_notebooks)
                    3 -> currTitle = activity.resources.getString(R.string.business_notebooks)
                }
            }
            val headerTxtView = newRow.findViewById<TextView>(R.id.header_title)
            if (headerTxtView != null) {
                headerTxtView.text = currTitle!!.uppercase(Locale.getDefault())
                val userFontSize = AppPrefs.userFontSize
                if (userFontSize.getValue()!! > 0) {
                    headerTxtView.textSize = (userFontSize.getValue()!! + 10).toFloat()
                } else if (DeviceUtils.isTablet()) {
                    headerTxtView.textSize = 16F
                }
            }
        }
        return newRow
    }

    /**
     * True when offlineMode equals either argument; isMode(0, 0) tests a single mode.
     */
    private fun isMode(pos: Int, negPos: Int): Boolean {
        return fragment.offlineMode == pos || fragment.offlineMode == negPos
    }

    /**
     * Builds a row for a notebook inside a stack named by cursor column 10. The first row of each
     * stack gets a stack header, with an extra list header when isAllRow is set, as at position 3
     * of the merged list. Later rows of a stack that fragment.expandedStacks contains become empty
     * null_item rows of type 4, and the rest become normal rows for the mode. It returns null for
     * an empty stack name and throws RuntimeException when the cursor cannot be positioned.
     */
    private fun handleStacks(row: ViewGroup?, cursor: Cursor, position: Int, parent: ViewGroup?, isAllRow: Boolean): ViewGroup? {
        var row = row
        val isMyNotebook = fragmentType == 1
        val stack = cursor.getString(10)
        if (TextUtils.isEmpty(stack)) {
            return null
        }
        var recycleRow = false
        val isFirst = cursor.isFirst
        val isCollapsed = fragment.expandedStacks.contains(stack)
        if (!isFirst) {
            // At position 3 of a merged cursor the previous row belongs to the recent block, so a
            // stack always starts a header there.
            val isFooterEntry = dataSet!!.isMerged && position == 3
            if (isFooterEntry) {
                recycleRow = true
            } else if (!cursor.moveToPosition(position - 1)) {
                logger.logError("handleStacks - cursor post not moved to " + (position - 1), null)
                throw RuntimeException("handleStacks - cursor issue")
            } else {
                // A stack header appears wherever the stack name changes. Example: stacks X, X, Y
                // give headers on the first X and on Y.
                recycleRow = !TextUtils.equals(stack, cursor.getString(10))
            }
        } else {
            recycleRow = true
        }
        var newState: NotebookQueryState
        if (row != null) {
            newState = row.tag as NotebookQueryState
            // The old state is reset only when it has the type about to be reused for this role:
            // 13 for a header with a list header, or 10, 12 and 11 for stack headers in modes 0, 1
            // and 2.
            if (recycleRow && isAllRow) {
                if (newState.notebookType == 13) {
                    newState.reset()
                }
            } else if (recycleRow) {
                if (fragment.offlineMode == 0) {
                    if (newState.notebookType == 10) {
                        newState.reset()
                    }
                } else if (fragment.offlineMode == 1) {
                    if (newState.notebookType == 12) {
                        newState.reset()
                    }
                } else if (fragment.offlineMode == 2) {
                    if (newState.notebookType == 11) {
                        newState.reset()
                    }
                }
            } else {
                if (isCollapsed) {
                    if (newState.notebookType == 4) {
                        newState.reset()
                    }
                    newState = NotebookQueryState()
                    row = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    row.tag = newState
                    newState.notebookType = 4
                    newState.isOffline = true
                    newState.stackName = stack
                    return row
                }
                recycleIfMismatched(newState)
            }
        }
        newState = NotebookQueryState()
        if (recycleRow && isAllRow) {
            row = inflater.inflate(R.layout.notebook_list_stack_header_with_header, parent, false) as ViewGroup
            newState.position = 0
            newState.notebookType = 13
        } else if (recycleRow) {
            if (fragment.offlineMode == 0) {
                row = inflater.inflate(R.layout.notebook_list_stack_header, parent, false) as ViewGroup
                newState.position = 0
                newState.notebookType = 10
            } else if (fragment.offlineMode == 1) {
                row = inflater.inflate(R.layout.notebook_list_stack_header_offline, parent, false) as ViewGroup
                newState.notebookType = 12
            } else if (fragment.offlineMode == 2) {
                row = inflater.inflate(R.layout.notebook_list_stack_header_reminder, parent, false) as ViewGroup
                newState.notebookType = 11
            } else {
                row = null
            }
        } else {
            if (fragment.offlineMode == 0) {
                if (!isCollapsed) {
                    row = inflater.inflate(R.layout.notebook_list_item_v6, parent, false) as ViewGroup
                    newState.position = 0
                    newState.notebookType = 1
                } else {
                    row = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    newState.notebookType = 4
                }
            } else if (fragment.offlineMode == 1) {
                if (!isCollapsed) {
                    row = inflater.inflate(R.layout.notebook_list_offline_item, parent, false) as ViewGroup
                    newState.notebookType = 3
                } else {
                    row = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    newState.notebookType = 4
                }
            } else if (fragment.offlineMode == 2) {
                if (!isCollapsed) {
                    row = inflater.inflate(R.layout.notebook_list_reminder_item, parent, false) as ViewGroup
                    newState.notebookType = 2
                } else {
                    row = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    newState.notebookType = 4
                }
            } else {
                row = null
            }
        }
        row!!.tag = newState
        newState.isOffline = true
        newState.isShared = !isMyNotebook
        newState.stackName = stack
        // stackTotal is the count stored for this stack in dataSet.stackCounts.
        newState.stackTotal = dataSet!!.stackCounts!![stack]!!.toInt()
        val itemLyt = row.findViewById<ViewGroup>(R.id.lyt_item)
        // Header rows wire the arrow and the header area to stackToggleListener; a collapsed stack
        // hides lyt_item and shows the down arrow. The header area carries its own state holding
        // the stack name, which the toggle and long-click listeners read.
        if (recycleRow) {
            val hdrLyt = row.findViewById<ViewGroup>(R.id.stack_hdr_lyt)
            val arrowIcon = hdrLyt.findViewById<ImageView>(R.id.expand_collapse)
            arrowIcon.tag = newState
            arrowIcon.setOnClickListener(stackToggleListener)
            if (isCollapsed) {
                itemLyt.visibility = View.GONE
                arrowIcon.setImageResource(R.mipmap.icon_notebook_item_arrow_down)
            } else {
                itemLyt.visibility = View.VISIBLE
                arrowIcon.setImageResource(R.mipmap.icon_notebook_item_arrow_up)
            }
            val stackT = hdrLyt.findViewById<TextView>(R.id.stack_title)
            stackT.text = stack
            val hdrState = NotebookQueryState()
            hdrState.isSynced = true
            hdrState.isOffline = true
            hdrState.stackName = stack
            hdrLyt.tag = hdrState
            hdrLyt.setOnClickListener(stackToggleListener)
            hdrLyt.setOnLongClickListener(itemLongClickListener)
        }
        if (!cursor.moveToPosition(position)) {
            logger.logError("handleStacks - cursor post not moved to $position", null)
            throw RuntimeException("handleStacks - cursor issue")
        }
        return row
    }

    /**
     * Inflates the layout for the current mode and writes the matching notebookType into state.
     * The footer (type 1) is used at fragmentType 3's last position; otherwise header and row
     * types are 7 and 1 in mode 0, 9 and 3 in mode 1, and 8 and 2 in mode 2. Any other offlineMode
     * returns null and leaves state untouched.
     */
    private fun inflateRowView(isHeader: Boolean, pos: Int, state: NotebookQueryState?, parent: ViewGroup?): ViewGroup? {
        var row: ViewGroup? = null
        if (fragmentType == 3 && dataSet!!.isLastPosition(pos)) {
            row = inflater.inflate(R.layout.notebook_list_item_footer_v6, parent, false) as ViewGroup
            state!!.position = 0
            row.findViewById<View>(R.id.lyt_footer).setOnClickListener(openNoteListListener)
            state.notebookType = 1
        } else if (fragment.offlineMode == 0) {
            row = inflater.inflate(if (isHeader) R.layout.notebook_list_item_header_v6 else R.layout.notebook_list_item_v6, parent, false) as ViewGroup
            state!!.position = 0
            state.notebookType = if (isHeader) 7 else 1
        } else if (fragment.offlineMode == 1) {
            row = inflater.inflate(if (isHeader) R.layout.notebook_list_offline_header_item else R.layout.notebook_list_offline_item, parent, false) as ViewGroup
            state!!.notebookType = if (isHeader) 9 else 3
        } else if (fragment.offlineMode == 2) {
            row = inflater.inflate(if (isHeader) R.layout.notebook_list_reminder_header_item else R.layout.notebook_list_reminder_item, parent, false) as ViewGroup
            state!!.notebookType = if (isHeader) 8 else 2
        }
        return row
    }

    /**
     * When notebookType is the plain row type for the current mode (1, 3 or 2), resets the state
     * and returns false. When the type differs it returns true and leaves the state alone, and any
     * other mode returns false with no change.
     */
    private fun recycleIfMismatched(state: NotebookQueryState): Boolean {
        if (fragment.offlineMode == 0) {
            if (state.notebookType != 1) {
                return true
            }
            state.reset()
        } else if (fragment.offlineMode == 1) {
            if (state.notebookType != 3) {
                return true
            }
            state.reset()
        } else if (fragment.offlineMode == 2) {
            if (state.notebookType != 2) {
                return true
            }
            state.reset()
        }
        return false
    }

    /**
     * Example: fragmentType 2 in mode 1 gives 5, and fragmentType 1 in mode 3 gives 2 + 1 = 3. A
     * filtered business account gives 2 with no increment, because the filter branch returns
     * early.
     */
    private fun setListMode(mode: Int) {
        this.viewMode = mode
        if (filterMode) {
            viewTypeCount = if (isLinked || fragmentType == 3) 2 else 1
            return
        }
        if (mode == 3) {
            viewTypeCount = 2
        } else if (fragmentType == 2 && mode == 1) {
            viewTypeCount = 5
        } else if (fragmentType == 3) {
            viewTypeCount = 2
        } else {
            viewTypeCount = 1
        }

        if (fragmentType == 1) {
            viewTypeCount++
        }
    }

    /**
     * Returns false only for a null parent; a missing child still returns true, so callers'
     * warnings fire only for a null parent.
     */
    private fun setChildVisible(parent: ViewGroup?, resId: Int, visible: Boolean): Boolean {
        if (parent == null) {
            return false
        }
        val v = parent.findViewById<View>(resId)
        if (v != null) {
            v.visibility = if (visible) View.VISIBLE else View.GONE
        }
        return true
    }

    /**
     * When offline is true, shows the offline icon, size and divider. A notebook that is offline
     * but not yet active gets a progress bar driven by observeOfflineProgress in place of the
     * icon. With offline true the notebook has to be non-null, because loadNotebookSize
     * dereferences it.
     */
    private fun showOfflineStatus(parentView: ViewGroup?, offline: Boolean, notebook: NotebookQueryState?) {
        if (parentView == null) {
            logger.logWarn("showOfflineStatus - parentView is null; aborting!", null)
            return
        }
        val pV = parentView.findViewById<ProgressBar>(R.id.offline_notebook_progress)
        setChildVisible(parentView, R.id.offline_notebook_icon, offline && (notebook == null || notebook.isActive))
        if (offline && notebook != null && !notebook.isActive) {
            if (pV != null) {
                pV.visibility = View.VISIBLE
            }
            val d = notebook.pendingSubscription
            // The state may carry a subscription from an earlier binding; disposing it stops that
            // stream from writing into these views.
            if (d != null && !d.isDisposed) {
                notebook.pendingSubscription.dispose()
            }
            val progress = account.providerHelper.observeOfflineProgress(notebook.guid, notebook.isPublished || notebook.isDirty)
            // The observer also disposes itself when the progress bar is detached from the window.
            val observer = OfflineProgressObserver(parentView.findViewById(R.id.offline_notebook_icon), pV)
            progress.subscribe(observer)
            notebook.pendingSubscription = observer
        } else {
            if (pV != null) {
                pV.visibility = View.GONE
            }
        }
        if (offline) {
            loadNotebookSize(parentView, notebook!!)
        }
        setChildVisible(parentView, R.id.nb_size, offline)
        setChildVisible(parentView, R.id.offline_notebook_divider, offline)
    }

    protected fun showSharingIcon(parentView: ViewGroup?) {
        if (!setChildVisible(parentView, R.id.share_icon, true)) {
            logger.logWarn("showSharingIcon - parentView is null; aborting!", null)
        }
    }

    /**
     * Shows recent editors only for notebooks updated within NotebookQueries.getCacheMillis() of
     * now, or for every notebook when presenceOverride is set; the editor map is loaded on the
     * shared executor. When no editors are shown and isMyNotebook is true, the share icon appears
     * instead.
     */
    private fun fillPresenceView(book: NotebookQueryState, parentView: ViewGroup?, isMyNotebook: Boolean) {
        val presenceLayout = parentView!!.findViewById<ViewPresenceLayout>(R.id.recent_updaters)
        if (presenceLayout == null) {
            logger.logWarn("fillPresenceView - presenceLayout is null; aborting", null)
            return
        }
        val OverrideTime = AppPrefs.presenceOverride.getValue()
        val didNotebookUpdateRecently = book.updatedTime > System.currentTimeMillis() - NotebookQueries.getCacheMillis()
        if (!OverrideTime && !didNotebookUpdateRecently) {
            if (isMyNotebook) {
                if (!setChildVisible(
                        parentView,
                        R.id.share_icon,
                        true
                    )
                ) logger.logWarn("showSharingIcon - parentView is null; aborting!", null)
            }
            presenceLayout.visibility = View.GONE
            return
        }
        val task = GenericAsyncTask(object : BackgroundTaskCallback<Any?> {
            override fun doInBackground(): Any? {
                return account.providerHelper.getRecentEditors(book.guid, true)
            }

            override fun onResult(e: Exception?, result: Any?) {
                val data = result as Map<*, *>?
                if (e != null) {
                    logger.logError("fillPresenceView - error in getRecentNoteEditors: ", e)
                    return
                } else if (data == null) {
                    logger.logWarn("fillPresenceView - data is null; aborting", null)
                    return
                }
                if (data.size > 0) {
                    val elementSize = activity.resources.getDimension(R.dimen.notebook_presence_element_parent_size).toInt()
                    // Width is one element for one editor and two for more, plus 2 dp for each
                    // shown element up to two. Example: with 40 px elements and 2 dp equal to 4
                    // px, three editors give 80 + 8 = 88 px wide by 40 px high.
                    val presenceSize = if (data.size == 1) {
                        elementSize
                    } else {
                        elementSize * 2
                    }
                    val spacing = Math.min(2, data.size) * activity.resources.getDimension(R.dimen.two_dp).toInt()
                    val params = LinearLayout.LayoutParams(spacing + presenceSize, elementSize)
                    presenceLayout.layoutParams = params
                    presenceLayout.setViewers(data)
                    presenceLayout.visibility = View.VISIBLE
                } else {
                    presenceLayout.visibility = View.GONE
                    if (isMyNotebook) {
                        showSharingIcon(parentView)
                    }
                }
            }

            override fun onCancelled() {}
        })
        task.executeOn(executor)
    }

    /**
     * Only in mode 0, marks the row selected when a search is active, the active search notebook's
     * name equals notebookName, and its isActive equals the passed flag. It targets lyt_item when
     * that view exists, otherwise the whole row.
     */
    private fun updateSelection(itemView: ViewGroup, notebookName: String?, allIsSelectedData: Boolean) {
        var viewObj: View = itemView
        val lytV = itemView.findViewById<View>(R.id.lyt_item)
        if (lytV != null) {
            viewObj = lytV
        }
        if (fragment.offlineMode == 0) {
            val item = fragment.getActiveSearchNotebook()
            if (fragment.isSearchActive && notebookName != null && item != null && notebookName == item.name && item.isActive == allIsSelectedData) {
                viewObj.isSelected = true
            } else {
                viewObj.isSelected = false
            }
        }
    }

    fun buildAllViewersDialog(): Dialog? {
        logger.logError("buildAllViewersDialog: mLastClickedPresenceLayout is null", null)
        return null
    }

    override fun getCount(): Int {
        val dataSet = dataSet
        return if (dataSet != null && dataSet.cursor != null) {
            dataSet.totalCount
        } else 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Moves the cursor to the position and dispatches by column 0 (3 for business, anything else
     * personal) when filtering, for fragmentType 3, or when isBobEnabled. Otherwise fragmentType 2
     * means personal, 1 means business, and any other type throws. When no row is produced, an
     * empty null_item row with a blank state is returned instead.
     */
    override fun getView(position: Int, convertView: View?, parentView: ViewGroup?): View? {
        var row: View? = convertView

        // A builder may return the passed row unchanged, so its old click listener is removed
        // first.
        if (row != null) {
            row.setOnClickListener(null)
        }

        val cursor = dataSet!!.cursor

        if (cursor != null
                && !cursor.isClosed
                && cursor.moveToPosition(position)) {
            val isMergedPosition = dataSet!!.isMergedPosition(position)
            if (filterMode || fragmentType == 3) {
                val sectionType = cursor.getInt(0)
                row = if (sectionType == 3) {
                    getBusinessItemView(row, cursor, position, parentView, isMergedPosition)
                } else {
                    getPersonalItemView(row, cursor, position, parentView, isMergedPosition)
                }
            } else if (account.info.isBobEnabled()) {
                val sectionType = cursor.getInt(0)
                row = if (sectionType == 3) {
                    getBusinessItemView(row, cursor, position, parentView, isMergedPosition)
                } else {
                    getPersonalItemView(row, cursor, position, parentView, isMergedPosition)
                }
            } else {
                when (fragmentType) {
                    2 -> row = getPersonalItemView(row, cursor, position, parentView, isMergedPosition)
                    1 -> row =
                        getBusinessItemView(row, cursor, position, parentView, isMergedPosition)
                    else -> throw RuntimeException("getView - mMainFragmentType not handled!")
                }
            }
        }

        if (row == null) {
            logger.logError("getView - convertView is null; inflating an empty view to avoid crashing", null)
            val emptyRow = inflater.inflate(R.layout.null_item, parentView, false)
            emptyRow.tag = NotebookQueryState()
            return emptyRow
        } else {

            ViewUtil.applyListItemStyle(row.findViewById<View>(R.id.lyt_item))

            val tag = row.getTag()
            // Presence layouts report to this adapter as owner and show at most two avatars, using
            // the notebook avatar templates.
            if (tag != null && tag is NotebookQueryState) {
                val presenceLayout = row.findViewById<ViewPresenceLayout>(R.id.recent_updaters)
                if (presenceLayout != null) {
                    presenceLayout.setOwner(this)
                    presenceLayout.setMaxElementsToShow(2)
                    presenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_nb, R.layout.view_presence_collapsed_nb)
                }
            }

            return row
        }
    }

    override fun getViewTypeCount(): Int {
        return viewTypeCount + 0
    }

    /**
     * Truncates to whole units: below 1024 uses size_b, below 1048576 uses size_kb, and above that
     * size_mb. Example: 500 gives size_b with 500, 1536 gives size_kb with 1, and 5,000,000 gives
     * size_mb with 4.
     */
    private fun formatSize(sizeInBytes: Long): String? {
        if (sizeInBytes == 0L) {
            return context.getString(R.string.size_b, 0)
        } else if (sizeInBytes < 1024) {
            return context.getString(R.string.size_b, sizeInBytes.toInt())
        } else if (sizeInBytes < 1048576) {
            var kb = sizeInBytes.toInt() / 1024
            if (kb == 0) kb = 1 // clamp
            return context.getString(R.string.size_kb, kb)
        } else {
            var mb = (sizeInBytes / 1048576).toInt()
            if (mb == 0) mb = 1 // clamp
            return context.getString(R.string.size_mb, mb)
        }
    }

    fun swapData(dataSet: NotebookCursorResult?, viewMode: Int, searchMode: Boolean) {
        synchronized(cursorLock) {
            if (this.dataSet != null && this.dataSet!!.cursor != null) {
                try {
                    this.dataSet!!.cursor.close()
                } catch (t: Throwable) {
                    logger.logError("notifyDataSetChanged - exception thrown closing cursor: ", t)
                }
            }
            // filterMode is set before setListMode, which reads it to choose viewTypeCount.
            filterMode = searchMode
            this.dataSet = dataSet
            if (dataSet != null) {
                setListMode(viewMode)
            }
            // A new data set may trigger the MergeCursor reload once more.
            mergeCursorWarned = false
            // super skips the override's trash refresh, so refreshTrashState runs just once, right
            // after.
            super.notifyDataSetChanged()
            refreshTrashState()
        }
    }

    /**
     * Every repaint rechecks the trash count in the background, and a change between empty and
     * non-empty triggers one more repaint.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        refreshTrashState()
    }

    /**
     * Drives one row's offline icon and progress bar from a stream of Float fractions. Its init
     * registers it for the progress bar's attach state, so the bar has to be non-null, and it
     * disposes itself when the bar is detached.
     */
    protected class OfflineProgressObserver(private var imageView: ImageView?, var progressBar: ProgressBar?) : DisposableObserver<Any>(), View.OnAttachStateChangeListener {
        override fun onNext(o: Any) {
            val progress = o as Float
            if (isDisposed) return
            // Example: 0.42 shows the in-progress icon and progress 42; a value of 1.0 or more
            // hides the bar and shows the completed icon.
            if (progress < 1f) {
                updateProgressState(false)
                progressBar?.progress = (progress * 100).toInt()
            } else {
                updateProgressState(true)
            }
        }

        /**
         * Errors leave both views as they were.
         */
        override fun onError(e: Throwable) {}
        override fun onComplete() {
            if (isDisposed) return
            updateProgressState(true)
        }

        private fun updateProgressState(complete: Boolean) {
            progressBar?.visibility = if (complete) View.GONE else View.VISIBLE
            if (imageView != null) {
                imageView!!.visibility = View.VISIBLE
                imageView!!.setImageResource(if (complete) R.drawable.ic_notebook_offlined else R.drawable.ic_notebook_offlineing)
            }
        }

        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            if (!isDisposed) {
                dispose()
            }
            // After disposal the listener is removed, so this bar stops calling back into the
            // observer.
            v.removeOnAttachStateChangeListener(this)
        }

        init {
            progressBar!!.addOnAttachStateChangeListener(this)
        }
    }

    /**
     * Replaces lyt_header's layout params with full-width, wrap-height LinearLayout params whose
     * top margin is the argument converted as dp by NetworkUtils.dpToPx. Any other margins the
     * layout had are dropped.
     */
    private fun setHeaderTopMargin(itemView: ViewGroup, px: Int) {
        val headerLytView = itemView.findViewById<View>(R.id.lyt_header)
        if (headerLytView == null) {
            logger.logWarn("setHeaderTopMargin - rootLytHeaderView is null; aborting!", null)
            return
        }
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, NetworkUtils.dpToPx(px.toFloat()), 0, 0)
        headerLytView.layoutParams = params
    }

    // MY NB
    private fun getPersonalItemView(
        row: View?,
        cursor: Cursor,
        position: Int,
        parent: ViewGroup?,
        mergedPos: Boolean
    ): View? {
        // A null result hands back the row that came in, possibly null, and getView then inflates
        // its fallback.
        val listItemView =
            loadListItemForPosition(row as ViewGroup?, cursor, position, parent, true) ?: return row
        val oldState = listItemView.tag as NotebookQueryState
        // The notebook is read into the state already in the row's tag, so listeners that read the
        // tag see this notebook.
        val notebook = account.providerHelper.readPersonalNotebook(cursor, oldState, mergedPos)

        // A status the fragment holds for this name takes priority over the stored syncMode.
        val offlineSyncMode = fragment.getNotebookSyncStatus(notebook!!.name)
        if (offlineSyncMode != null) {
            notebook.syncMode = offlineSyncMode
        }

        applyInfoAreaPadding(listItemView, notebook)

        // Rows of a stack listed in expandedStacks are hidden rows, so only the padding is
        // applied.
        if (notebook.isOffline && fragment.expandedStacks.contains(notebook.stackName)) {
            return listItemView
        }

        val notebookTitle = listItemView.findViewById<TextView>(R.id.title)
        notebookTitle.text = notebook.name

        var selected = false
        // Revoked notebooks stay unselected. Others start selected when access is ALL, and a
        // choice recorded in the fragment overrides that default.
        if (notebook.accessLevel != ShareLevel.REVOKED) {
            selected = if (notebook.accessLevel == ShareLevel.ALL) true else false
            val selectionValue = fragment.getSelectionState(notebook.guid, notebook.isPublished or notebook.isDirty)
            if (selectionValue != null) selected = selectionValue
        }

        val noteCount = listItemView.findViewById<TextView>(R.id.note_count)

        // Modes 0 and 1 show the subtitle, the note count from column 3 and recent editors. Only
        // mode 0 binds action icons, offline status and row clicks; mode 1 binds the offline
        // switch and size, and mode 2 the reminders.
        if (isMode(0, 1)) {
            val sharedByView = listItemView.findViewById<TextView>(R.id.owner)
            if (sharedByView != null) {
                if (DeviceUtils.isTablet()) {
                    sharedByView.textSize = 16F
                }
                bindSubtitle(sharedByView, notebook, false, noteCount)
            }

            noteCount?.let {
                it.text = Integer.toString(cursor.getInt(3))
                it.visibility = View.VISIBLE
            }

            fillPresenceView(notebook, listItemView, false)
        }

        if (isMode(0, 0)) {
            bindActionIcons(listItemView, notebook)
            showOfflineStatus(listItemView, notebook.accessLevel == ShareLevel.ALL, notebook)
            listItemView.setOnClickListener(itemClickListener)
            listItemView.setOnLongClickListener(itemLongClickListener)
        } else if (isMode(1, 1)) {
            showOfflineStatus(listItemView, false, null)
            val offlineSwitch = listItemView.findViewById<SwitchCompatFix>(R.id.offline_switch)
            offlineSwitch.tag = notebook
            // The listener is removed before the checked state is set, so rebinding a row never
            // records a toggle.
            offlineSwitch.setOnCheckedChangeListener(null)
            if (notebook.accessLevel != ShareLevel.REVOKED) {
                offlineSwitch.isEnabled = true
                offlineSwitch.setCheckedDontNotify(selected)
                offlineSwitch.setOnCheckedChangeListener(offlineCheckedListener)
            } else {
                offlineSwitch.isEnabled = false
            }
            loadNotebookSize(listItemView, notebook)
        } else if (isMode(2, 2)) {
            bindReminderView(listItemView, notebook, cursor.getInt(0) == 3)
            showOfflineStatus(listItemView, false, null)
        }
        updateSelection(listItemView, notebook.guid, notebook.isActive)
        return listItemView
    }

    // Business
    private fun getBusinessItemView(
        row: View?,
        cursor: Cursor,
        position: Int,
        parent: ViewGroup?,
        mergedPos: Boolean
    ): View? {
        var row = row as ViewGroup?

        try {
            // A plain View tagged false is the placeholder returned by the catch below; it holds
            // no row layout, so it is dropped instead of reused.
            if (row != null && row.tag is Boolean && !(row.tag as Boolean)) {
                row = null
            }

            val sectionType = cursor.getInt(0)
            // In reminder mode, personal rows (section 1) outside the merged block become hidden
            // null_item rows of type 4.
            if (!mergedPos && isMode(2, 2) && sectionType == 1) {
                val state = NotebookQueryState()
                val layout = inflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                state.isShared = true
                state.notebookType = 4
                layout.tag = state
                return layout
            }

            val listItemView =
                loadListItemForPosition(row, cursor, position, parent, false) ?: return row
            val oldState = listItemView.tag as NotebookQueryState
            val notebook = account.providerHelper.readBusinessNotebook(cursor, oldState, mergedPos)

            val offlineSyncMode = fragment.getNotebookSyncStatus(notebook!!.name)
            if (offlineSyncMode != null) {
                notebook.syncMode = offlineSyncMode
            }

            applyInfoAreaPadding(listItemView, notebook)

            if (notebook.isOffline && fragment.expandedStacks.contains(notebook.stackName)) {
                return listItemView
            }

            var isShared = false
            val selectionValue = fragment.getSelectionState(notebook.guid, notebook.isPublished)
            var selected = false
            // Default selection: section 1 rows are selected only when linked; other sections are
            // selected when access is ALL. REVOKED access marks the row shared, which disables its
            // offline switch in mode 1.
            if (sectionType == 1) {
                if (!notebook.isLinked) {
                    selected = false
                } else {
                    selected = true
                    isShared = false
                }
            } else {
                when (notebook.accessLevel) {
                    ShareLevel.ALL -> {
                        selected = true
                        isShared = false
                    }
                    ShareLevel.REVOKED -> {
                        isShared = true
                        selected = false
                    }
                    else -> {
                        selected = false
                        isShared = false
                    }
                }
            }

            if (selectionValue != null) {
                selected = selectionValue
            }

            val notebookTitle = listItemView.findViewById<TextView>(R.id.title)
            val noteCount = listItemView.findViewById<TextView>(R.id.note_count)

            notebookTitle.text = notebook.name
            // The title turns green when the guid equals SessionState.accountId in the new layout,
            // or SessionState.token otherwise; every other title is gray.
            if (isNewLayout) {
                if (notebook.guid == SessionState.accountId) {
                    notebookTitle.setTextColor(
                        notebookTitle.resources.getColor(R.color.new_evernote_green)
                    )
                } else {
                    notebookTitle.setTextColor(
                        notebookTitle.resources.getColor(R.color.gray_33)
                    )
                }
            } else {
                if (notebook.guid == SessionState.token) {
                    notebookTitle.setTextColor(
                        notebookTitle.resources.getColor(R.color.new_evernote_green)
                    )
                } else {
                    notebookTitle.setTextColor(
                        notebookTitle.resources.getColor(R.color.gray_33)
                    )
                }
            }

            var sharedByView: TextView? = null
            if (mergedPos || isMode(0, 1)) {
                if (isMode(0, 0)) {
                    bindActionIcons(listItemView, notebook)
                }
                val isVisible = notebook.accessLevel == ShareLevel.ALL
                val isMeta = notebook.accessLevel == ShareLevel.META

                var isNotSynced = false
                // Example: published with access META shows the count from column 3; published
                // with access NONE shows the not-synced subtitle and skips recent editors.
                isNotSynced = notebook.isPublished && !isVisible && !isMeta

                var subtitle: String?
                if (isNotSynced) {
                    subtitle = context.resources.getString(R.string.not_synced)
                } else {
                    subtitle = Integer.toString(cursor.getInt(3))
                    // Passed as isMyNotebook, so business-section rows show the share icon when
                    // there are no recent editors.
                    val isInABusiness = (sectionType == 1 && notebook.isBusiness) || sectionType == 2
                    fillPresenceView(notebook, listItemView, isInABusiness)
                }

                noteCount?.text = subtitle

                // Outside mode 1, published notebooks show as offline when access is ALL, and
                // others when they are linked.
                if (fragment.offlineMode != 1) {
                    if (!notebook.isPublished) {
                        showOfflineStatus(listItemView, notebook.isLinked, notebook)
                    } else {
                        showOfflineStatus(
                            listItemView,
                            notebook.accessLevel == ShareLevel.ALL,
                            notebook
                        )
                    }
                } else {
                    showOfflineStatus(listItemView, false, null)
                }

                sharedByView = listItemView.findViewById(R.id.owner)
                if (DeviceUtils.isTablet()) {
                    sharedByView.textSize = 16F
                }
            }
            // Mode 0 and merged rows get the subtitle and row clicks, mode 1 the offline switch
            // and size, and mode 2 the reminders.
            if (isMode(0, 0) || mergedPos) {
                if (sharedByView != null) {
                    if (!TextUtils.isEmpty(notebook.sharedKey) && !isLandscapeTablet) {
                        sharedByView.text = notebook.sharedKey
                        sharedByView.visibility = View.VISIBLE
                    } else {
                        sharedByView.visibility = View.GONE
                    }
                }
                bindSubtitle(sharedByView, notebook, true, noteCount)

                listItemView.setOnClickListener(itemClickListener)
                listItemView.setOnLongClickListener(itemLongClickListener)
            } else if (fragment.offlineMode == 1) {
                val offlineSwitch = listItemView.findViewById<SwitchCompatFix>(R.id.offline_switch)
                offlineSwitch.tag = notebook
                offlineSwitch.setOnCheckedChangeListener(null)
                if (!isShared) {
                    offlineSwitch.isEnabled = true
                    offlineSwitch.setCheckedDontNotify(selected)
                    offlineSwitch.setOnCheckedChangeListener(offlineCheckedListener)
                } else {
                    offlineSwitch.isEnabled = false
                }
                bindSubtitle(sharedByView, notebook, false, noteCount)
                loadNotebookSize(listItemView, notebook)
            } else if (fragment.offlineMode == 2) {
                showOfflineStatus(listItemView, false, null)
                bindReminderView(listItemView, notebook, sectionType == 3)
            }
            // Here mergedPos, not the notebook's isActive, is compared with the search notebook's
            // isActive.
            updateSelection(listItemView, notebook.guid, mergedPos)
            return listItemView
        } catch (e: NullPointerException) {
            // Only a NullPointerException thrown while the cursor is a MergeCursor is absorbed;
            // any other is rethrown.
            if (dataSet!!.cursor !is MergeCursor) {
                throw e
            }
            if (!mergeCursorWarned) {
                mergeCursorWarned = true
                // The first such failure asks the page fragment to reload with null, and the flag
                // stops later rows from asking again until swapData.
                pageFragment!!.loadData(null)
            }
            val view = View(activity)
            // The false tag marks this placeholder so the next bind discards it.
            view.tag = false
            return view
        }
    }

    /**
     * The option and share icons both carry the notebook as their tag and open the context menu
     * through optionClickListener. The share icon starts GONE until fillPresenceView or
     * showSharingIcon shows it. In the new layout the option icon is hidden but still wired.
     */
    private fun bindActionIcons(parent: ViewGroup, notebook: NotebookQueryState?) {
        val option = parent.findViewById<ImageView>(R.id.option_icon)
        if (isNewLayout) {
            option.visibility = View.GONE
        }
        option.setOnClickListener(optionClickListener)
        option.tag = notebook
        val share = parent.findViewById<ImageView>(R.id.share_icon)
        share.visibility = View.GONE
        share.setOnClickListener(optionClickListener)
        share.tag = notebook
    }

    /**
     * Sets the info area's left padding to 30 dp when the notebook is offline but not synced, and
     * to 0 otherwise, keeping the other three paddings as they are.
     */
    internal fun applyInfoAreaPadding(parent: ViewGroup, note: NotebookQueryState) {
        val infoParent = parent.findViewById<ViewGroup>(R.id.info_area)
        if (infoParent != null) {
            val pR = infoParent.paddingRight
            val pT = infoParent.paddingTop
            val pB = infoParent.paddingBottom
            var pL = 0
            if (!(!note.isOffline || note.isSynced)) {
                pL = NetworkUtils.dpToPx(30f)
            }
            infoParent.setPadding(pL, pT, pR, pB)
        }
    }

    companion object {
        protected val logger = AppLogger(NotebookListAdapter::class.java.simpleName, null)
        /**
         * At least one thread, even if the runtime reports no processors.
         */
        private val THREAD_POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 1)
        private val WORK_QUEUE: BlockingQueue<Runnable> = LinkedBlockingQueue()
        private val KEEP_ALIVE_UNIT = TimeUnit.SECONDS
    }

    /**
     * Builds the shared listeners first, then copies the constructor arguments into fields and
     * loads resources. setListMode runs before dataSet is assigned, and it reads only filterMode
     * and fragmentType, which are set just before it.
     */
    init {
        // The stack name comes from column 10 of the cursor's last row, the footer's, and it is sent
        // as both NAME and KEY. IS_BUSINESS_STACK is true whenever the data has any business
        // notebooks.
        openNoteListListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Moves the shared cursor to the footer row; rows bound afterwards position it
                // again themselves.
                dataSet!!.cursor.moveToLast()
                val nbGuid = dataSet!!.cursor.getString(10)
                val nbKey = nbGuid
                val intent = Intent()
                intent.putExtra("NAME", nbGuid)
                intent.putExtra("KEY", nbKey)
                intent.putExtra("FILTER_BY", 5)
                val businessCount = if (dataSet!!.businessCount > 0) 1 else 0
                intent.putExtra("IS_BUSINESS_STACK", businessCount != 0)
                intent.setClass(activity, DrawerNoteListActivity::class.java)
                fragment.launchActivityForResult(intent, -1)
            }
        }
        optionClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val q = v.tag as NotebookQueryState
                pageFragment!!.showContextMenuFor(q)
            }
        }
        // A long press opens the same context menu as the option icon and returns true to consume
        // the event.
        itemLongClickListener = object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                val q = view.tag as NotebookQueryState
                pageFragment!!.showContextMenuFor(q)
                return true
            }
        }
        itemClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val q = v.tag as NotebookQueryState
                pageFragment!!.onNotebookClicked(q)
            }
        }
        // Toggles the stack's membership in expandedStacks and repaints; handleStacks then draws
        // that stack collapsed or expanded to match.
        stackToggleListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val q = v.tag as NotebookQueryState
                if (fragment.expandedStacks.contains(q.stackName)) {
                    fragment.expandedStacks.remove(q.stackName)
                } else {
                    fragment.expandedStacks.add(q.stackName)
                }
                notifyDataSetChanged()
            }
        }
        // Starting from NONE selects NOTIFICATION for the notebook, and any other level deselects
        // it. The fragment's status for the name takes priority over the level stored in the row's
        // state.
        reminderClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val q = v.tag as NotebookQueryState
                var syncMode = fragment.getNotebookSyncStatus(q.name)
                if (syncMode == null) {
                    syncMode = q.syncMode
                }
                val f = fragment
                if (syncMode === NotificationLevel.NONE) {
                    syncMode = NotificationLevel.NOTIFICATION
                    f.selectNotebook(q.name, syncMode)
                } else {
                    f.deselectNotebook(q.name)
                }
                notifyDataSetChanged()
                f.refreshOptionsMenu()
            }
        }
        // Revoked notebooks are ignored. When account email digests are off, one
        // EmailDigestAsyncTask starts with a clone of the notebook, and none starts if one already
        // exists; no level changes here. When digests are on, the level toggles between
        // EMAIL_AND_NOTIFICATION and NOTIFICATION and is written to both the row state and the
        // fragment.
        emailReminderClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val q = v.tag as NotebookQueryState
                if (q.accessLevel === ShareLevel.REVOKED) {
                    return
                }
                val f = fragment
                // The digest flag is refreshed from account info only while the fragment has a
                // host activity; otherwise its last value is used.
                if (f.hostActivity != null) {
                    f.emailDigestsEnabled = f.getAccount().info.isReminderEmailDigestsEnabled()
                }
                if (!f.emailDigestsEnabled) {
                    if (f.emailDigestTask == null) {
                        f.selectedNotebook = q.clone()
                        f.emailDigestTask = f.EmailDigestAsyncTask(
                            Evernote.getAppContext(),
                            f.getAccount().info
                        )
                        f.emailDigestTask.execute(true)
                    }
                    return
                }
                val newSyncMode: NotificationLevel
                if (q.syncMode === NotificationLevel.EMAIL_AND_NOTIFICATION) {
                    newSyncMode = NotificationLevel.NOTIFICATION
                    q.syncMode = newSyncMode
                    f.selectNotebook(q.name, newSyncMode)
                } else {
                    newSyncMode = NotificationLevel.EMAIL_AND_NOTIFICATION
                    q.syncMode = newSyncMode
                    f.selectNotebook(q.name, newSyncMode)
                }
                notifyDataSetChanged()
                f.refreshOptionsMenu()
            }
        }
        // Records offline switch changes in the fragment's maps. Published or dirty notebooks use
        // offlineStackUnselected, offlineNotebookSelected and offlineStackSelected; others use
        // pendingOfflineStacks, offlineNotebookUnselected and pendingOfflineNotebooks.
        // offlineCount keeps the running total.
        offlineCheckedListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, checked: Boolean) {
                val q = buttonView.tag as NotebookQueryState
                val f = fragment
                val guid = q.guid
                val isLinkedNotebook = q.isPublished or q.isDirty
                if (checked) {
                    AnalyticsTracker.trackEvent("notebook", "set_offline", "offline_notebook_list", null)
                }
                if (isLinkedNotebook) {
                    val changed = f.offlineStackUnselected
                    // The guid's presence flips on each toggle, so switching on and then off again
                    // leaves it absent, which counts as no pending change.
                    if (changed.containsKey(guid)) {
                        changed.remove(guid)
                    } else {
                        changed.putBoolean(guid, true)
                    }
                    if (checked) {
                        // alreadyOn keeps offlineCount from counting the same notebook twice when
                        // it is switched on; switching off always decrements.
                        val alreadyOn = f.offlineNotebookSelected.containsKey(guid)
                        f.offlineNotebookSelected.putBoolean(guid, true)
                        f.offlineStackSelected.remove(guid)
                        if (!alreadyOn) {
                            f.offlineCount++
                        }
                    } else {
                        f.offlineStackSelected.putBoolean(guid, true)
                        f.offlineNotebookSelected.remove(guid)
                        f.offlineCount--
                    }
                } else {
                    val changed = f.pendingOfflineStacks
                    if (changed.containsKey(guid)) {
                        changed.remove(guid)
                    } else {
                        changed.putBoolean(guid, true)
                    }
                    if (checked) {
                        val alreadyOn = f.offlineNotebookUnselected.containsKey(guid)
                        f.offlineNotebookUnselected.putBoolean(guid, true)
                        f.pendingOfflineNotebooks.remove(guid)
                        if (!alreadyOn) {
                            f.offlineCount++
                        }
                    } else {
                        f.pendingOfflineNotebooks.putBoolean(guid, true)
                        f.offlineNotebookUnselected.remove(guid)
                        f.offlineCount--
                    }
                }
                val disableItem = f.offlineSortOffItem
                var hasChanges = false
                if (disableItem != null) {
                    // Each menu item's enabled state follows whether its maps hold entries;
                    // select-all and deselect-all are disabled while either change map holds a
                    // pending toggle.
                    disableItem.isEnabled = !f.offlineStackSelected.isEmpty() || !f.pendingOfflineNotebooks.isEmpty()
                }
                val enableItem = f.offlineSortOnItem
                if (enableItem != null) {
                    enableItem.isEnabled = !f.offlineNotebookSelected.isEmpty() || !f.offlineNotebookUnselected.isEmpty()
                }
                if (!f.offlineStackUnselected.isEmpty() || !f.pendingOfflineStacks.isEmpty()) {
                    hasChanges = true
                }
                val selectAllItem = f.selectAllItem
                if (selectAllItem != null) {
                    selectAllItem.isEnabled = !hasChanges
                }
                val deselectAllItem = f.deselectAllItem
                if (deselectAllItem != null) {
                    deselectAllItem.isEnabled = !hasChanges
                }
                // The action-mode title and the options menu are refreshed after every toggle.
                f.hostActivity.setActionModeTitle(f.getActionModeTitle())
                fragment.refreshOptionsMenu()
            }
        }
        this.activity = activity
        this.isNewLayout = isNewLayout
        ComponentRegistry.instance.get(activity, PluralFormatterProvider::class.java).pluralFormatter
        this.account = this.activity.getAccount()
        this.context = Evernote.getAppContext()!!
        this.fragment = fragment
        this.filterMode = searchMode
        this.isLinked = account.info.isBusinessUserOrMember()
        if (this.isLinked) {
            this.linkedName = account.info.getBusinessName()
        }
        this.pageFragment = page
        this.fragmentType = mainFragmentType
        setListMode(listMode)
        this.dataSet = initialData
        // Inflating through this wrapper applies SwitchCompatStyle to every inflated row,
        // including the offline switches.
        val contextThemeWrapper = ContextThemeWrapper(this.activity, R.style.SwitchCompatStyle)
        this.inflater = contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Three slots, so NotificationLevel values have to fall between 0 and 2 for the writes
        // below and the reads in bindReminderView.
        this.reminderLabels = arrayOfNulls(3)
        this.reminderLabels[NotificationLevel.NONE.value] = this.activity.getString(R.string.reminder_none)
        this.reminderLabels[NotificationLevel.NOTIFICATION.value] = this.activity.getString(R.string.reminder_notifications_only)
        this.reminderLabels[NotificationLevel.EMAIL_AND_NOTIFICATION.value] = this.activity.getString(R.string.reminder_notifications_emails)
        val resources = context.resources
        this.minWideWidth = this.activity.resources.getDimension(R.dimen.min_tablet_width_special_list_item).toInt()
        this.activeColor = resources.getColor(R.color.active)
        this.inactiveColor = resources.getColor(R.color.inactive)
        this.emailsOffLabel = resources.getString(R.string.reminder_emails_off)
        this.emailsOnLabel = resources.getString(R.string.reminder_emails_on)
        this.isLandscapeTablet =
            DeviceUtils.isTablet() && ActivityHelper.isLandscape(activity.applicationContext)
        val stacks = initialData.stackCounts
        // Every stack in the initial data is added to expandedStacks, which handleStacks treats as
        // collapsed, so stacks start closed.
        stacks?.also { fragment.expandedStacks.addAll(it.keys) }
        val widthSource = pageFragment
        // Wide only when a page fragment exists and its last width exceeds the minimum wide
        // dimension.
        this.isWideScreen = widthSource != null && widthSource.lastWidth > this.minWideWidth
        logger.logDebug("NotebookListAdapter - mIsWideScreen = " + this.isWideScreen, null)
        // Primes the trash counts; a first non-zero count repaints the list once.
        refreshTrashState()
    }
}
