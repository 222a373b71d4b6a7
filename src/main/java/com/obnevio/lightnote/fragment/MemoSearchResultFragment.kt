/*
 * Shows memo search results in a refreshable list and keeps them in step with search and memo
 * events. A MemoSearchViewModel, passed in through setSearchViewModel before the view is created,
 * runs the searches. Its result LiveData appends each page to memoRelations, which the adapter
 * reads directly. Refresh and load-more listeners trigger further searches, a refresh flag clears
 * the list, and an RxBus subscription removes deleted memos or posts share links.
 */
package com.obnevio.lightnote.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bus.RxBus
import com.evernote.android.room.entity.MemoRelation
import com.evernote.ui.EvernoteFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.MemoFeedsAdapter
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.bean.PageType
import com.obnevio.lightnote.livedata.MemoViewModel
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.lightnote.util.isValidIndex
import com.obnevio.lightnote.viewmodel.MemoSearchViewModel
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.rxbus.RxBusSubscribe
import app.prefs.observeShareLiveData

class MemoSearchResultFragment : EvernoteFragment() {

    private val memoViewModel by viewModels<MemoViewModel>()

    private lateinit var searchViewModel: MemoSearchViewModel
    private lateinit var noteFeedsAdapter: MemoFeedsAdapter
    /**
     * The adapter holds this same list by reference, so every change here needs a matching notify
     * call before the rows redraw.
     */
    private val memoRelations = mutableListOf<MemoRelation>()

    internal var keyword: String = ""

    /**
     * Must run before onViewCreated, because searchViewModel is lateinit and is read there; it
     * also drops old results and restarts paging.
     */
    fun setSearchViewModel(searchViewModel: MemoSearchViewModel) {
        memoRelations.clear()
        this.searchViewModel = searchViewModel
        this.searchViewModel.resetPageNumber()
    }

    /**
     * Clears the rows and notifies first, so stale results vanish before page 0 of the new search
     * arrives through resultLiveData. The isInitialized check covers calls made before
     * onViewCreated has built the adapter.
     */
    fun updateKeyword(keyword: String) {
        memoRelations.clear()
        if (::noteFeedsAdapter.isInitialized) {
            noteFeedsAdapter.notifyDataSetChanged()
        }
        this.keyword = keyword
        this.searchViewModel.resetPageNumber()
        this.searchViewModel.search(keyword, 0, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_memo_search_result, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onViewCreated, so receiveMainAction stops being
        // delivered once the fragment is destroyed.
        RxBus.getDefault().unregister(this)
    }

    override fun getFragmentName(): String {
        return "MemoSearchResultFragment"
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.getDefault().register(this)

        searchViewModel.keywordLiveData.observe(viewLifecycleOwner, StringLogObserver)
        // Observed against the fragment's own lifecycle rather than the view's. A true value
        // empties the list, so the next result page starts from nothing; any non-null value ends
        // the refresh animation.
        searchViewModel.refreshLiveData.observe(this) {
            if (it != null) {
                if (it) {
                    memoRelations.clear()
                }
                view.findViewById<SmartRefreshLayout>(R.id.sfl_search_result).finishRefresh()
            }
        }
        // Each emission is appended to the rows already shown, so two pages of 20 give 40 rows
        // unless a true refresh value cleared the list between them.
        searchViewModel.resultLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                view.findViewById<SmartRefreshLayout>(R.id.sfl_search_result).finishLoadMore()
                it.forEach { item ->
                    memoRelations.add(item)
                }

                noteFeedsAdapter.searchKeyword = keyword
                noteFeedsAdapter.notifyDataSetChanged()
                updateEmptyState()
            }
        }
        observeShareLiveData(this, mActivity, memoViewModel.memoLink)
        searchViewModel.hasMoreLiveData.observe(this, Observer {
            if (it != null) {
                view.findViewById<SmartRefreshLayout>(R.id.sfl_search_result).setEnableLoadMore(it != true)
                noteFeedsAdapter.showDescFooter = it == true
            }
        })

        LightNoteTracker.track(SearchResultShownTracker(this))
        // Built after the observers are registered, which is still in time: LiveData delivers only
        // once the lifecycle reaches started, and that happens after onViewCreated returns.
        noteFeedsAdapter =
            MemoFeedsAdapter(mActivity, memoRelations, PageType.PAGE_SEARCH, SearchResultItemClickHandler(this))
        noteFeedsAdapter.showHtml = true
        view.findViewById<RecyclerView>(R.id.rv_feeds).apply {
            adapter = noteFeedsAdapter
            // Adds 5 dp, converted to pixels, to the right of and below every row.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View,
                    parent: RecyclerView, state: RecyclerView.State
                ) {
                    outRect.right = CalendarUtils.dpToPx(5)
                    outRect.bottom = CalendarUtils.dpToPx(5)
                }
            })
            layoutManager = LinearLayoutManager(mActivity)
        }
        noteFeedsAdapter.layoutType = LayoutMode.LIST

        view.findViewById<SmartRefreshLayout>(R.id.sfl_search_result).apply {
            setOnRefreshListener(SearchResultRefreshListener(this@MemoSearchResultFragment))
            setOnLoadMoreListener(SearchResultLoadMoreListener(this@MemoSearchResultFragment))
        }
    }

    @Keep
    @RxBusSubscribe
    fun receiveMainAction(memoOperation: MemoEventBean) {
        val memoRelation = memoOperation.memoRelation
        val memo = memoRelation.memo
        when (memoOperation.operateType) {
            MemoOperateType.DELETE_MEMO -> {
                // Matches on memo guid rather than object identity, so the row is found even if
                // the event carries a different MemoRelation object.
                val index = memoRelations.indexOfFirst {
                    memo.guid == it.memo.guid
                }

                // When no row matches, indexOfFirst gives -1 and the list is left unchanged; the
                // sync below starts in either case.
                if (index.isValidIndex()) {
                    memoRelations.removeAt(index)
                    noteFeedsAdapter.notifyItemRemoved(index)
                    // The event can arrive while the fragment has no view, and in that state
                    // requireView in updateEmptyState would throw.
                    if (view != null) {
                        updateEmptyState()
                    }
                }
                MemoSyncService.startSync()
            }
            MemoOperateType.SHARE_MEMO -> {
                memoViewModel.postMemoLink(memoRelation.memo)
            }
            else -> {}
        }
    }

    /**
     * Needs a live view. An empty memoRelations shows the empty text and hides the list; otherwise
     * the reverse.
     */
    private fun updateEmptyState() {
        requireView().findViewById<TextView>(R.id.view_empty).apply {
            visibility = if (memoRelations.isEmpty()) View.VISIBLE else View.GONE
        }
        requireView().findViewById<RecyclerView>(R.id.rv_feeds).apply {
            visibility = if (memoRelations.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /**
         * Throws if setSearchViewModel has not been called yet, because searchViewModel is
         * lateinit.
         */
        fun getViewModel(fragment: MemoSearchResultFragment): MemoSearchViewModel = fragment.searchViewModel

        // Describes the current keyword and the active filters as a string.
        fun buildSearchSummary(fragment: MemoSearchResultFragment): String {
            // For example, lastKeyword "tea" with only hasMoreResults true gives
            // "keywords=tea;pics;".
            return buildString {
                append("keywords=${fragment.searchViewModel.lastKeyword};")

                if (fragment.searchViewModel.searchHistoryLoaded) {
                    append("tags;")
                }
                if (fragment.searchViewModel.hasMoreResults) {
                    append("pics;")
                }
                if (fragment.searchViewModel.hasNoResults) {
                    append("urls;")
                }
            }
        }
    }
}
