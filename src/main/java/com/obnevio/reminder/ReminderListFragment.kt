/*
 * Shows a filtered reminder list. onViewCreated builds a NoteFilter and ReminderDisplayOptions
 * from arguments and preferences, and a NotesListPresenter loads matching notes; its callbacks
 * fill the adapter, the empty-state views and a two-style count title. Tapping a row opens a date
 * picker whose result changes the due date. Checking a row marks the reminder done or undone
 * through ReminderAsyncTask. A long press opens the note and reloads on return. Sort popup choices
 * come back through applyDisplayOptions, which persists them and reloads. onViewCreated must run
 * before any other callback, because it creates the adapter, presenter and options the others use.
 */
package com.obnevio.reminder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.internal.functions.Functions
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NoteListCache
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ReminderPopupHelper
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import content.ContentClasses
import app.notelist.NoteItemListener
import app.notelist.NotesListPresenter
import app.notelist.NotesListView
import noteview.NoteActivityClasses
import io.reactivex.Observable

class ReminderListFragment : EvernoteFragment(), NotesListView<NoteListCache>, NoteItemListener {

    /**
     * Request code for the date picker started by onItemClick. onActivityResult sends results with
     * this code to changeDueDate and results with 2101 to a list reload.
     */
    private val dateRequestCode = 4

    /**
     * Built when the fragment is constructed, from the inherited account. onViewCreated narrows it
     * from the arguments, and every loadNotes call and the long-press business check read it.
     */
    private var currentFilter = NoteFilter(account)

    /**
     * Set in onViewCreated before the first load and replaced by applyDisplayOptions. The sort
     * popup and every reload read it, so nothing may touch it before onViewCreated.
     */
    private lateinit var displayOptions: ReminderDisplayOptions

    /**
     * Assigned only in onNotesLoaded. The row handlers read note columns from it by position, so
     * they rely on a load having finished first.
     */
    private lateinit var dataSource: NoteListCache

    // 判断通知是否关联笔记本
    private var linked: Boolean = false

    /**
     * Created in onViewCreated with this fragment as its view. It answers through onNotesLoaded,
     * onEmptyList or onLoadFailed.
     */
    private lateinit var presenter: NotesListPresenter

    /**
     * Takes the count argument of onNotesLoaded and is reset to zero by onEmptyList. The title
     * subtracts it from totalCount.
     */
    private var hiddenCount = 0

    /**
     * Total reported by onNotesLoaded or onEmptyList and shown in the toolbar subtitle.
     */
    private var totalCount = 0

    // 存储定制化区域url
    private var storeUrl: String? = null

    private lateinit var adapter: ReminderListAdapter

    /**
     * 存储全部笔记勾选状态
     */
    private var doneStates: HashMap<String, Boolean> = HashMap()

    // The note whose reminder date is being picked, and its notebook for linked lists.
    private var dateGuid: String? = null
    /**
     * Stays null unless the list is linked. It is passed with dateGuid to ReminderAsyncTask when
     * the picker returns.
     */
    private var dateNotebookGuid: String? = null

    /**
     * Returns only the plain text of the spanned title, so its colors and sizes are dropped.
     * updateToolbarTitle sets the styled version.
     */
    override fun getTitleText(): String {
        return buildToolbarTitle().toString()
    }

    override fun getOptionMenuResId(): Int {
        return R.menu.redesign_menu_reminder
    }

    /**
     * Builds the reminders label followed by a count subtitle. For example, totalCount 10 and
     * hiddenCount 3 give availableCount 7, so the subtitle is redesign_reminder_title_desc
     * formatted with 10 and 7. With totalCount 0 and hiddenCount 0, availableCount is 0 and the
     * subtitle stays "(0)".
     */
    private fun buildToolbarTitle(): SpannableStringBuilder {
        val title = (mActivity as EvernoteFragmentActivity).getString(R.string.reminders)
        val availableCount = totalCount - hiddenCount
        var subTitle = "($hiddenCount)"
        if (availableCount > 0) {
            subTitle = (mActivity as EvernoteFragmentActivity).getString(R.string.redesign_reminder_title_desc, totalCount, availableCount)
        }
        val totalTitle: String = title + subTitle
        val primaryColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_33)
        val secondaryColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_a6)
        val primarySize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_18_sp)
        val secondarySize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_14_sp)
        val builder = SpannableStringBuilder(totalTitle)
        // Spans are placed by character index. The range from 0 to title.length gets the primary
        // color and size, and the range from title.length to the end gets the secondary ones.
        builder.setSpan(ForegroundColorSpan(primaryColor), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
            AbsoluteSizeSpan(primarySize), 0, title.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(secondaryColor), title.length, totalTitle.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            AbsoluteSizeSpan(secondarySize), title.length, totalTitle.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return builder
    }

    /**
     * Order matters here. The adapter must exist before loadNotes, because onNotesLoaded hands the
     * cursor to it. The filter and displayOptions must be complete before that first load.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setToolbar(requireView().findViewById<Toolbar>(R.id.reminder_toolbar))
        requireView().findViewById<RecyclerView>(R.id.reminder_list).layoutManager = LinearLayoutManager(mActivity)
        adapter = ReminderListAdapter(mActivity, this)
        requireView().findViewById<RecyclerView>(R.id.reminder_list).adapter = adapter
        // Arguments may narrow the filter by content classes, location and a FILTER_BY key.
        // Without arguments, the filter only gets this show-all-notes setting.
        currentFilter.setShowAllNotes(false)
        val arguments = arguments
        if (arguments != null) {
            linked = arguments.getBoolean("IS_LINKED")
            val key = arguments.getString("KEY")
            val name = arguments.getString("NAME")
            val key1 = !TextUtils.isEmpty(arguments.getString("LINKED_NB"))
            val noKey = !TextUtils.isEmpty(key)
            val listExtra = ContentClasses.listFromBundle(arguments)
            currentFilter.setContentClasses(listExtra.map { it.value() })
            currentFilter.setLocationFilter(arguments.getString("LOCATION_FILTER"))
            // A filter is applied when KEY or NAME is non-empty or FILTER_BY is present; a missing
            // FILTER_BY reads as 0. A non-empty LINKED_NB selects the linked filter for that
            // notebook instead of the plain one.
            if (noKey || !TextUtils.isEmpty(name) || arguments.containsKey("FILTER_BY")) {
                val filterBy = arguments.getInt("FILTER_BY")
                if (TextUtils.isEmpty(arguments.getString("LINKED_NB"))) {
                    currentFilter.setFilter(filterBy, key, key1)
                } else {
                    currentFilter.setLinkedFilter(filterBy, key, arguments.getString("LINKED_NB"))
                }
            }
        }
        // The sort order is loaded under the same key that applyDisplayOptions saves to, with
        // BY_REMINDER_NOTEBOOK as the fallback. Both show flags default to true when no preference
        // is stored.
        val sortOrder = NoteListCache.SortOrder.load("NoteListFragmentREMINDER", NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK)
        var filterOptions: ReminderDisplayOptions = ReminderDisplayOptions(sortOrder, false, false)
        val preferences = AppPreferences.getPreferences(mActivity)
        filterOptions = filterOptions.copy(
            filterOptions.sort,
            preferences.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true),
            preferences.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true)
        )
        displayOptions = filterOptions
        presenter = NotesListPresenter(this)
        presenter.loadNotes(displayOptions, currentFilter, linked)
        val intent = (mActivity as EvernoteFragmentActivity).intent
        intent.extras

        // 若intent中含有定制化区域url则保存
        if (intent.hasExtra("NOTE_STOREURL")) {
            storeUrl = intent.getStringExtra("NOTE_STOREURL")
        }
    }


    /**
     * Uses requireView, so it throws IllegalStateException when the fragment has no view.
     * showProgress does nothing in that case.
     */
    private fun setEmptyListVisible(isVisible: Boolean) {
        val holder = requireView().findViewById<View>(R.id.empty_list_holder) as LinearLayout
        holder.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.redesign_fragment_reminder, group, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The more icon opens the sort popup, built from the current displayOptions. Popup errors are
     * replaced by an empty stream, and each emitted choice goes through DisplayOptionsConsumer to
     * applyDisplayOptions. Other items fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = false
        if (item.itemId == R.id.menu_reminder_icon_more) {
            ReminderPopupHelper.showSortPopup(getToolbar(), displayOptions)
                .onErrorResumeNext(Observable.empty())
                .subscribe(
                    DisplayOptionsConsumer(this),
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION, Functions.emptyConsumer()
                )
            handled = true
        }
        return if (handled) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * A failed load is shown as an empty list with total 0, so the title ends in "(0)".
     */
    public override fun onLoadFailed() {
        onEmptyList(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Looks the view up on each call and does nothing when the fragment's view is null.
     */
    private fun showProgress(show: Boolean) {
        view?.findViewById<View>(R.id.reminder_progress)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Column 20 is read as the current reminder time and passed to the picker; 0 is tracked as
     * set_date and anything else as change_date. The guid, and for linked lists the notebook guid,
     * are kept in fields because the picker result arrives later in onActivityResult.
     */
    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        val time = dataSource.getLong(position, 20)
        intent.putExtra("EXTRA_DATE", time)
        dateGuid = dataSource.getStringColumn(position, 0)
        dateNotebookGuid = if (linked) dataSource.getNotebookGuid(position) else null
        AnalyticsTracker.trackEvent("reminder", "reminder_action", if (0L == time) "set_date" else "change_date", 0L)
        startActivityForResult(intent, dateRequestCode)
    }

    /**
     * Column 21 gives the stored done value. A value of 0 makes this tap mark the reminder done;
     * any other value marks it undone.
     */
    override fun onItemCheckChanged(view: View, position: Int, checked: Boolean) {
        AnalyticsTracker.trackEvent("reminder", "reminder_action", "mark_done", 0L)
        var done = dataSource.getLong(position, 21)
        val guid = dataSource.getStringColumn(position, 0)
        val notebookGuid = if (linked) dataSource.getNotebookGuid(position) else null
        // 避免出现重复调用，记录上次点击勾选状态
        if (!TextUtils.isEmpty(guid)) {
            val remove = doneStates[guid]
            // The cursor may still hold the value from before the previous tap. When a recorded
            // state exists and differs, the checkbox decides: checked gives 0 and unchecked gives
            // 1. For example, if a row is checked and then unchecked before a reload, the stored
            // value is true and checked is false, so done becomes 1 and markUndone runs. An empty
            // guid skips this and is not recorded.
            if (remove != null && checked != remove) {
                done = if (!checked) 1L else 0L
            }
            doneStates.put(guid, checked)
        }
        // The progress view is shown first. If building or starting the task throws, the catch
        // below hides it and shows the failure toast, and the recorded doneStates entry is kept.
        try {
            showProgress(true)
            // Captured as a val so the callback's toast reports the direction that was requested.
            val doneTime = done
            val task = ReminderAsyncTask(Evernote.getEvernoteApplicationContext(), account, guid, notebookGuid, object : AsyncCallback<Any> {
                override fun onResult(exception: Exception?, result: Any?) {
                    try {
                        // The task can finish after the fragment leaves its activity. In that case
                        // the callback returns without touching views or showing toasts.
                        if (!isAttachedToActivity) {
                            return
                        }
                        showProgress(false)
                        if (exception != null) {
                            ToastUtils.showToastWithGravity(R.string.operation_failed, 1, 0)
                        } else {
                            if (doneTime == 0L) {
                                ToastUtils.showToastWithGravity(R.string.reminder_done, 1, 0)
                            } else {
                                ToastUtils.showToastWithGravity(R.string.reminder_undone, 1, 0)
                            }
                            // Only a successful change calls onReminderStateChanged.
                            ReminderUtil.onReminderStateChanged()
                        }
                    } catch (e: Exception) {
                        showProgress(false)
                        ToastUtils.showToastWithGravity(R.string.operation_failed, 1, 0)
                    }
                }

                override fun onCancelled() {
                    try {
                        // 将guid从map中删除，不影响下次勾选
                        doneStates.remove(guid)
                        // The guid is removed before the attachment check, so the map is cleared
                        // even when the fragment is detached.
                        if (!isAttachedToActivity) {
                            return
                        }
                        showProgress(false)
                        ToastUtils.showToastWithGravity(R.string.operation_failed, 1, 0)
                    } catch (e: Exception) {
                        showProgress(false)
                        ToastUtils.showToastWithGravity(R.string.operation_failed, 1, 0)
                    }

                }
            })
            if (done == 0L) {
                task.markDone(true, true)
                AnalyticsTracker.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0L)
            } else {
                task.markUndone(true, true)
                AnalyticsTracker.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0L)
            }
        } catch (e: Exception) {
            showProgress(false)
            ToastUtils.showToastWithGravity(R.string.operation_failed, 1, 0)
            return
        }

    }

    /**
     * Opens the note activity with the note's guid, name, restrictions and content class. Negative
     * positions are ignored, and any exception is logged instead of thrown.
     */
    override fun onItemLongClick(position: Int, view: View) {
        if (position < 0) {
            return
        }
        try {
            // Column 16 is parsed first. If it yields the default class, column 33 is tried
            // through parseFallback.
            var type = ContentClasses.parse(dataSource.getStringColumn(position, 16))
            if (type.isDefault()) {
                type = ContentClasses.parseFallback(dataSource.getStringColumn(position, 33))
            }
            val intent = Intent()
            intent.putExtra("note_guid", dataSource.getStringColumn(position, 0))
            intent.putExtra("NOTE_TYPE", 4)
            intent.putExtra("NAME", dataSource.getStringColumn(position, 1))
            intent.putExtra("NOTE_RESTRICTIONS", dataSource.getIntColumn(position, 25))
            // 定制化区域url
            if (!TextUtils.isEmpty(storeUrl)) {
                intent.putExtra("NOTE_STOREURL", storeUrl)
            }
            // 15: 商务笔记本筛选
            val isBiz = currentFilter.getFilterBy() == 15
            intent.putExtra("ACTION_CAUSE", 0)
            // Linked lists and the business filter both pass the notebook guid, and getBaseOffset
            // as LINKED_NB_RESTRICTIONS. Only the business case adds IS_BUSINESS_NB and its
            // analytics event.
            if (linked || isBiz) {
                intent.putExtra("LINKED_NB", dataSource.getNotebookGuid(position))
                intent.putExtra("LINKED_NB_RESTRICTIONS", dataSource.getBaseOffset(position))
                if (isBiz) {
                    intent.putExtra("IS_BUSINESS_NB", true)
                    AnalyticsTracker.trackEvent("internal_android_show", "/businessNoteView", "", 0L)
                }
            }
            intent.putExtra(ContentClasses.EXTRA_CONTENT_CLASS, type.value())
            intent.setClass(mActivity, NoteActivityClasses.getNoteActivityClass())
            // Request code 2101 makes onActivityResult reload the list with the current options
            // when the note screen returns.
            startActivityForResult(intent, 2101)
            // The analytics label depends on whether the filter has a non-empty search query.
            if (!TextUtils.isEmpty(currentFilter.getSearchQuery())) {
                AnalyticsTracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity).javaClass.simpleName, "note_search", 0L)
            } else {
                AnalyticsTracker.trackEvent("internal_android_click", (mActivity as EvernoteFragmentActivity).javaClass.simpleName, "note", 0L)
                return
            }
        } catch (error: Exception) {
            Log.e(ReminderListFragment.TAG, "handleNoteClick()::error= $error")
        }

    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Counts are stored and the title updated before the cursor goes to the adapter. dataSource is
     * replaced here, so the row handlers index the same data the adapter shows.
     */
    override fun onNotesLoaded(cursor: NoteListCache, count: Int, total: Int) {
        hiddenCount = count
        totalCount = total
        updateToolbarTitle()
        setEmptyListVisible(false)
        dataSource = cursor
        adapter.swapData(cursor)
    }

    public override fun updateToolbarTitle() {
        val title = buildToolbarTitle()
        val toolbar = getToolbar()
        toolbar.setTitle(title)
    }

    /**
     * Code 4 with RESULT_OK sets the due date of dateGuid to EXTRA_RESULT_DATE, or 0 if that extra
     * is absent, with no callback; the intent must be non-null then. Code 2101 reloads with the
     * current filter and options. Other codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == dateRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                ReminderAsyncTask(Evernote.getEvernoteApplicationContext(), account, dateGuid, dateNotebookGuid, null)
                    .changeDueDate(intent!!.getLongExtra("EXTRA_RESULT_DATE", 0L), true, true, false)
            }
        } else if (requestCode == 2101) {
            presenter.loadNotes(displayOptions, currentFilter, linked)
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun getFragmentName(): String {
        return ReminderListFragment.TAG
    }

    /**
     * Shows the empty state with the image and title and hides the icon and text views. It resets
     * hiddenCount, so the subtitle comes from totalCount alone. For example, totalCount 5 gives
     * availableCount 5 and the formatted subtitle.
     */
    override fun onEmptyList(totalCount: Int) {
        hiddenCount = 0
        this.totalCount = totalCount
        updateToolbarTitle()
        setEmptyListVisible(true)
        requireView().findViewById<TextView>(R.id.empty_list_icon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_text).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).setImageResource(R.drawable.redesign_shortcut_empty)
        requireView().findViewById<TextView>(R.id.empty_list_title).text = getString(R.string.redesign_empty_reminder)
    }

    companion object {

        /**
         * Used both as the log tag and as the fragment name; it is the fully qualified class name.
         */
        private val TAG = ReminderListFragment::class.java.getName()

        /**
         * Compares the new options with fragment.displayOptions. A changed sort or upcoming flag
         * is tracked, saved and notified. The completed flag is tracked, saved and notified on
         * every call, changed or not. Then the options are stored on the fragment and the list is
         * reloaded.
         */
        internal fun applyDisplayOptions(fragment: ReminderListFragment, options: ReminderDisplayOptions) {
            val sort = options.sort
            val oSort = fragment.displayOptions.sort
            if (oSort != sort) {
                // Only the two reminder sort orders are handled. Any other value throws
                // NoWhenBranchMatchedException before anything is saved.
                when (sort) {
                    NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK -> {
                        AnalyticsTracker.trackEvent("reminder", "reminder_organization", "sort_date_off", 0L)
                    }
                    NoteListCache.SortOrder.BY_REMINDER_DATE_SECTIONS -> {
                        AnalyticsTracker.trackEvent("reminder", "reminder_organization", "sort_date_on", 0L)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                // Saved under the key that onViewCreated loads from, so the choice carries over to
                // the next creation.
                NoteListCache.SortOrder.save("NoteListFragmentREMINDER", sort)
                ReminderUtil.notifyRemindersChanged(Evernote.getEvernoteApplicationContext())
            }
            val showUpcomingReminders = options.showUpcoming
            if (showUpcomingReminders != fragment.displayOptions.showUpcoming) {
                if (showUpcomingReminders) {
                    AnalyticsTracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_on", 0L)
                } else {
                    AnalyticsTracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_off", 0L)
                }
                // Written under the preference key that onViewCreated reads. apply writes it
                // asynchronously.
                val edit = AppPreferences.getPreferences(fragment.mActivity).edit()
                edit.putBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", showUpcomingReminders)
                edit.apply()
                ReminderUtil.notifyRemindersChanged(Evernote.getEvernoteApplicationContext())
            }
            val showCompletedReminders = options.showCompleted
            if (showCompletedReminders) {
                AnalyticsTracker.trackEvent("reminder", "reminder_organization", "sort_completed_on", 0L)
            } else {
                AnalyticsTracker.trackEvent("reminder", "reminder_organization", "sort_completed_off", 0L)
            }
            val edit = AppPreferences.getPreferences(fragment.mActivity).edit()
            edit.putBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", showCompletedReminders)
            edit.apply()
            ReminderUtil.notifyRemindersChanged(Evernote.getEvernoteApplicationContext())
            // Assigned only after every comparison above, because those comparisons read the
            // previous options.
            fragment.displayOptions = options
            fragment.presenter.loadNotes(options, fragment.currentFilter, fragment.linked)
        }
    }
}
