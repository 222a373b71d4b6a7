/*
 * Shows memos in a two-column staggered list fed by the activity-scoped MemoViewModel.
 * onViewCreated builds the adapter over the shared memoRelationList and observes the model's list,
 * loading, error and quote data. It also registers for bus events, which onDestroyView
 * unregisters. loadMemos asks the model for memos, and observer objects given this fragment apply
 * the results to the list and adapter. The home page leaves loading to the showType observer;
 * other pages load at once, and scrolling past a new screen sends a tracking event.
 */
package com.obnevio.lightnote.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import bus.RxBus
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.TagStatus
import com.evernote.ui.EvernoteFragment
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.MemoFeedsAdapter
import com.obnevio.lightnote.bean.FilterParam
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.bean.PageType
import com.obnevio.lightnote.livedata.MemoViewModel
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.lightnote.util.MemoViewTypeNotifyEventBean
import com.obnevio.rxbus.RxBusSubscribe
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The memo feed. Its "page_type" argument chooses the page: the home feed (all memos, voice memos,
 * or the memos of a tag), or the recycle bin.
 */
class MemoFeedsFragment : EvernoteFragment() {

    /**
     * Gives helper classes in this package access to the private filter state and to loadMemos. A
     * new filter takes effect only on the next loadMemos call.
     */
    companion object {
        fun setNoteFilter(fragment: MemoFeedsFragment, noteFilter: NoteFilterType) {
            fragment.noteFilter = noteFilter
        }

        fun setFilterParam(fragment: MemoFeedsFragment, filterParam: FilterParam?) {
            fragment.filterParam = filterParam
        }

        fun getNoteFilter(fragment: MemoFeedsFragment): NoteFilterType = fragment.noteFilter

        fun invokeLoadMemos(fragment: MemoFeedsFragment) = fragment.loadMemos()
    }

    /**
     * Scoped to the host activity, so every fragment of that activity using it shares one model
     * and one memo list.
     */
    private val memoViewModel by activityViewModels<MemoViewModel>()

    private var noteFilter = NoteFilterType.ALL_NOTE
    private var filterParam: FilterParam? = null

    val pageType: PageType by lazy(LazyThreadSafetyMode.NONE) {
        // A missing or non-PageType argument falls back to the home page. The value is computed
        // once, without locking, on first read.
        arguments?.getSerializable("page_type") as? PageType ?: PageType.PAGE_HOME
    }

    /**
     * The adapter holds this same list, so each change to it needs a matching notify call, as
     * receiveMainAction does after removing an item.
     */
    val memoRelationList = mutableListOf<MemoRelation>()
    lateinit var noteFeedsAdapter: MemoFeedsAdapter

    /** The layout the feed is shown in, as the memo settings keep it. */
    val dataType: LayoutMode
        get() = if (MemoPrefs.getMemoLayoutStyle() == LayoutMode.STAGGERED_GRID.type) LayoutMode.STAGGERED_GRID else LayoutMode.LIST

    /** Screens scrolled past in the feed, for the scroll event. */
    var scrollIndex = 0
    var scrollAction = "scroll"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_memo_feeds, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.getDefault().register(this)
        noteFeedsAdapter = MemoFeedsAdapter(mActivity, memoRelationList, pageType,
            MemoFeedsRelationClickHandler(this), MemoFeedsQuoteOpenHandler(this))
        noteFeedsAdapter.layoutType = dataType
        view.findViewById<RecyclerView>(R.id.rv_feeds).apply {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = noteFeedsAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // A zero height would divide by zero on the next line.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.height == 0) return
                    // Uses integer division: an offset of 2500 on a 1000-pixel view gives screen
                    // 2. An event fires only for a screen deeper than any seen before, so
                    // scrolling back up reports nothing.
                    val screen = recyclerView.computeVerticalScrollOffset() / recyclerView.height
                    if (screen > scrollIndex) {
                        scrollIndex = screen
                        LightNoteTracker.track(MemoFeedsAnalyticsConfig(this@MemoFeedsFragment))
                    }
                }
            })
        }
        view.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setOnRefreshListener(FeedsRefreshListener(this))

        memoViewModel.memoList.observe(viewLifecycleOwner, MemoFeedsListObserver(this))
        memoViewModel.loading.observe(viewLifecycleOwner, FeedsProgressObserver(this))
        memoViewModel.error.observe(viewLifecycleOwner, ErrorToastObserver)
        memoViewModel.quoteNote.observe(viewLifecycleOwner, QuoteObserver(this))
        // Home pages wait for the showType observer; every other page loads immediately.
        if (PageType.isHome(pageType)) {
            memoViewModel.showType.observe(viewLifecycleOwner, FeedsStateObserver(this))
        } else {
            loadMemos()
        }
    }

    override fun onDestroyView() {
        // Unregistering before the view goes stops bus events from reaching an adapter whose views
        // are gone.
        RxBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun getFragmentName(): String = "MemoFeedsFragment"

    /** Loads the page's memos: the recycle bin's trashed memos, or the home feed under its filter. */
    fun loadMemos() {
        val status = if (PageType.isRecycleBin(pageType)) TagStatus.TRASHED else TagStatus.ORDINARY
        // The recycle bin ignores noteFilter and asks for all trashed memos, though filterParam is
        // still passed as it is.
        memoViewModel.fetchDaoMemoList(status, if (PageType.isRecycleBin(pageType)) NoteFilterType.ALL_NOTE else noteFilter, filterParam)
    }

    /**
     * Returns null once the view is destroyed, so invokeFinishRefresh then does nothing.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    fun invokeFinishRefresh() {
        (findCachedView(R.id.smart_refresh_layout) as? SmartRefreshLayout)?.finishRefresh()
    }

    /** Shows the quoted memo, freshly loaded, in the cards that quote it. */
    fun notifyQuote(quoteNote: MemoRelation) {
        memoRelationList.forEachIndexed { index, relation ->
            if (relation.memo.reference?.contains(quoteNote.memo.guid) == true) {
                relation.referenceMemoRelation = quoteNote
                noteFeedsAdapter.notifyItemChanged(index, quoteNote.memo.guid)
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun receiveViewType(event: MemoViewTypeNotifyEventBean) {
        // Redraws every item, since a layout change affects all of them.
        noteFeedsAdapter.layoutType = event.layoutMode
        noteFeedsAdapter.notifyDataSetChanged()
    }

    /**
     * Memo operations from other screens: a new, changed or restored memo reloads the page, a
     * deleted one leaves it, a shared one posts its link, and quoting one from its detail page
     * starts a new memo on the home page.
     */
    @Keep
    @RxBusSubscribe
    fun receiveMainAction(event: MemoEventBean) {
        val relation = event.memoRelation
        // The case numbers come from looking up the operation's ordinal in MemoOperationSwitchMap,
        // not from the enum itself.
        when (MemoOperationSwitchMap.memoOperateTypeMap[event.operateType.ordinal]) {
            1, 2, 4 -> loadMemos()
            3 -> {
                // Finds the memo by guid. If it is not on this page nothing is removed, but the
                // sync still starts.
                val index = memoRelationList.indexOfFirst { it.memo.guid == relation.memo.guid }
                if (index >= 0) {
                    memoRelationList.removeAt(index)
                    noteFeedsAdapter.notifyItemRemoved(index)
                }
                MemoSyncService.startSync()
            }
            5 -> memoViewModel.postMemoLink(relation.memo)
            else -> if (event.operateType == MemoOperateType.QUOTE_MEMO) {
                // Quoting is handled only on the home page; on other pages the event is dropped.
                if (PageType.isHome(pageType)) MemoFeedsQuoteNoteHandler(this).invoke(relation)
            } else {
                // Any other operation reloads the page.
                loadMemos()
            }
        }
    }
}
