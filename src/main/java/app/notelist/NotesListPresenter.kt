/*
 * Loads reminder notes in the background and reports the result to a NotesListView. loadNotes
 * copies the caller's filter into six range variants and builds one group cache from the current
 * stacks. When completed or upcoming reminders are hidden, it also counts matches in a second
 * cache of completed stacks. It numbers the groups on the io scheduler and hands a SelectionState
 * to the main thread, where the view gets the loaded cache, an empty-list call or a failure call.
 */
package app.notelist

import android.util.Log
import com.evernote.ui.helper.LinkedNoteHelper
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NoteListCache
import com.evernote.ui.helper.NoteListCallbacks
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.util.Global
import io.reactivex.internal.operators.single.SingleCreate
import java.util.Calendar
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

internal class NotesListPresenter(

    private val listener: NotesListView<NoteListCache>

) : NoteListCallbacks.FilterListener {

    private var loadDisposable: Disposable? = null

    fun loadNotes(displayOptions: ReminderDisplayOptions, noteFilter: NoteFilter, forDashClock: Boolean) {
        // Cancelling the earlier load first keeps an older, slower result from arriving after a
        // newer one.
        loadDisposable?.dispose()
        loadDisposable = RxJavaPlugins.onAssembly(SingleCreate<SelectionState> {
            val account = Global.accountManager().account
            val tagFilterCurrentLocations = ArrayList<NoteListCache>()
            val tagFilterCompletedLocations = ArrayList<NoteListCache>()
            var currentFilter: NoteFilter? = null
            var upcomingFilter: NoteFilter? = null
            var tagFilter: NoteFilter? = null
            var completedFilter: NoteFilter? = null
            var upcomingCompletedFilter: NoteFilter? = null
            var tagFilterCompletedFilter: NoteFilter? = null
            try {
                // Six separate copies let each stack below carry its own range setting.
                currentFilter = noteFilter.clone()
                upcomingFilter = noteFilter.clone()
                tagFilter = noteFilter.clone()
                completedFilter = noteFilter.clone()
                upcomingCompletedFilter = noteFilter.clone()
                tagFilterCompletedFilter = noteFilter.clone()
                val now = Date()

                // When upcoming reminders are shown, the end is 0; otherwise it is today at
                // 23:59:59, with milliseconds kept from the current time. For example, at 10:15
                // the end becomes 23:59:59 the same day.
                val overdueRangeEnd: Long = if (displayOptions.showUpcoming) {
                    0
                } else {
                    val c = Calendar.getInstance()
                    c.set(Calendar.HOUR_OF_DAY, 23)
                    c.set(Calendar.MINUTE, 59)
                    c.set(Calendar.SECOND, 59)
                    c.timeInMillis // end of today
                }
                upcomingFilter!!.setDueRange(0, overdueRangeEnd, now, displayOptions.showCompleted)
                currentFilter!!.setDateRange(now, displayOptions.showCompleted)
                tagFilter!!.setNotebookRange(now, overdueRangeEnd, displayOptions.showCompleted)

                // completed stacks
                completedFilter!!.setDueRange(0, 0, now, true)
                // The completed stacks always use an end of 0 and always include completed
                // reminders, whatever the display options say.
                upcomingCompletedFilter!!.setDateRange(now, true)
                tagFilterCompletedFilter!!.setNotebookRange(now, 0, true)

                // For filter type 7, every copy is reset after its ranges were set, so none of the
                // ranges above apply.
                if (noteFilter.filterType == 7) {
                    upcomingFilter.reset()
                    currentFilter.reset()
                    tagFilter.reset()
                    completedFilter.reset()
                    upcomingCompletedFilter.reset()
                    tagFilterCompletedFilter.reset()
                }
            } catch (e: CloneNotSupportedException) {
                // A clone failure is logged but not rethrown, so the load goes on with the filters
                // made so far.
                e.printStackTrace()
                Log.e("createEntityHelper()", e.message ?: "")
            }

            var cache: NoteListCache? = null
            // The normal list builds NoteListCache stacks; the dash clock case builds
            // LinkedNoteHelper stacks from the same filters and sort orders.
            if (forDashClock.not()) {
                if (displayOptions.sort == NoteListCache.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    tagFilterCurrentLocations.add(NoteListCache(account, 0, NoteListCache.SortOrder.BY_TASK_DUE_DATE_19, upcomingFilter))
                    tagFilterCurrentLocations.add(NoteListCache(account, 0, NoteListCache.SortOrder.BY_TASK_DATE_19, currentFilter))

                    // Completed stacks are collected only when completed or upcoming reminders are
                    // hidden; with both shown, the completed list stays empty and the completed
                    // count is 0.
                    if (displayOptions.showCompleted.not() || displayOptions.showUpcoming.not()) {
                        tagFilterCompletedLocations.add(NoteListCache(account, 0, NoteListCache.SortOrder.BY_TASK_DUE_DATE_19, completedFilter))
                        tagFilterCompletedLocations.add(NoteListCache(account, 0, NoteListCache.SortOrder.BY_TASK_DATE_19, upcomingCompletedFilter))
                    }
                } else {
                    tagFilterCurrentLocations.add(
                        NoteListCache(
                            account,
                            0,
                            NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK,
                            tagFilter
                        )
                    )
                    if (displayOptions.showCompleted.not() || displayOptions.showUpcoming.not()) {
                        tagFilterCompletedLocations.add(NoteListCache(account, 0, NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK, tagFilterCompletedFilter))
                    }
                }

                // The index passed is the last stack's position: 1 for the two date-section
                // stacks, 0 for the single notebook stack.
                cache = NoteListCache(account, tagFilterCurrentLocations, tagFilterCurrentLocations.size - 1)
            } else {
                if (displayOptions.sort == NoteListCache.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    tagFilterCurrentLocations.add(LinkedNoteHelper(account, 0, NoteListCache.SortOrder.BY_TASK_DUE_DATE_19, upcomingFilter))
                    tagFilterCurrentLocations.add(LinkedNoteHelper(account, 0, NoteListCache.SortOrder.BY_TASK_DATE_19, currentFilter))

                    if (displayOptions.showCompleted.not() || displayOptions.showUpcoming.not()) {
                        tagFilterCompletedLocations.add(LinkedNoteHelper(account, 0, NoteListCache.SortOrder.BY_TASK_DUE_DATE_19, completedFilter))
                        tagFilterCompletedLocations.add(LinkedNoteHelper(account, 0, NoteListCache.SortOrder.BY_TASK_DATE_19, upcomingCompletedFilter))
                    }
                } else {
                    tagFilterCurrentLocations.add(LinkedNoteHelper(account, 0, NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK, tagFilter))
                    if (displayOptions.showCompleted.not() || displayOptions.showUpcoming.not()) {
                        tagFilterCompletedLocations.add(LinkedNoteHelper(account, 0, NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK, tagFilterCompletedFilter))
                    }
                }

                cache = LinkedNoteHelper(account, tagFilterCurrentLocations, tagFilterCurrentLocations.size - 1)
            }

            val groupCache = cache!!
            // Refreshing comes first so the groups and item counts read below reflect the stacks
            // just built.
            groupCache.refreshGroups()
            // compute positions
            var position = 0
            var index = 0
            val groups = groupCache.groups
            if (groups != null && groups.isNotEmpty()) {
                for (viewCache in groups) {
                    viewCache.rawPosition = position
                    // Each group takes its items plus one extra slot, so groups of 3 and 5 items
                    // get raw positions 0 and 4 and indexes 0 and 1.
                    position += viewCache.itemCount + 1
                    viewCache.index = index
                    index++
                }
            }

            var completedPosition = 0
            if (tagFilterCompletedLocations.size > 0) {
                // This cache is a NoteListCache even for the dash clock and starts at index 0; if
                // loadRange(0) fails, the completed count stays 0.
                val completedCache = NoteListCache(account, tagFilterCompletedLocations, 0)
                if (completedCache.loadRange(0)) {
                    completedPosition = completedCache.countMatchingChildren()
                }
            }

            val result = SelectionState()
            result.notesHelper = groupCache
            result.position = completedPosition
            it.onSuccess(result)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // On the main thread, the group cache's matching count decides which view callback
                // runs; a count of 0 or less reports an empty list but still passes the completed
                // count.
                val cache = it.notesHelper
                val completedPosition = it.position
                val count = cache.countMatchingChildren()
                if (count > 0) {
                    listener.onNotesLoaded(cache, count, completedPosition)
                } else {
                    // no notes
                    listener.onEmptyList(completedPosition)
                }
            }, {
                // Any error thrown in the background work, including from the account, cache or
                // non-null checks, ends here as a failed load.
                Log.e("li.d",  "throw error: $it")
                listener.onLoadFailed()
            })
    }

    override fun onFilterChanged(callbacks: NoteListCallbacks) {

    }

    override fun onFilterReset(callbacks: NoteListCallbacks) {

    }


    /**
     * Carries the group cache and the completed-stack count from the io thread to the main thread.
     */
    class SelectionState {
        /**
         * This is always set before onSuccess, so the subscriber can read it.
         */
        lateinit var notesHelper: NoteListCache
        var position = 0
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
