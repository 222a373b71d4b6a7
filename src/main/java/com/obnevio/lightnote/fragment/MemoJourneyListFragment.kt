/*
 * Shows a vertical RecyclerView of journey cards fed by an activity-scoped view model, with
 * pull-to-refresh and load-more handled by listeners that receive this fragment. View model
 * LiveData streams replace the cards, scroll to a position, toggle load-more, hide the list on
 * failure and remove single cards; while scrolling, the fragment posts the first visible card back
 * through selectedLiveData. A main-looper Handler runs delayed visibility checks, scroll-into-view
 * checks and refreshes, and every pending task is dropped in onDestroyView. Between onCreate and
 * onDestroy it is registered on RxBus, where memo create, delete and update events edit adapter
 * data in place and non-empty sync diffs schedule a refresh.
 */
package com.obnevio.lightnote.fragment

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bus.RxBus
import com.bumptech.glide.Glide
import com.evernote.android.room.entity.MemoRelation
import com.evernote.ui.EvernoteFragment
import com.evernote.util.DateTimeUtils
import com.evernote.util.MimeTypeUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.calendarview.CalendarDay
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.MemoJourneyAdapter
import com.obnevio.lightnote.adapter.viewholder.BaseMemoJourneyViewHolder
import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.JourneyResource
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.lightnote.viewmodel.CloseCardCoroutine
import com.obnevio.lightnote.viewmodel.MemoJourneyViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.lightnote.widget.layoutmanager.MemoJourneyLayoutManager
import com.obnevio.rxbus.RxBusSubscribe
import java.io.File
import java.util.Calendar
import kotlin.math.abs
import app.util.AppUtils

class MemoJourneyListFragment : EvernoteFragment() {

    /**
     * The lambdas read viewModel, mainHandler and scrollToPositionTask, which are declared after
     * this property; because the value is built on first access through noteAdapter (in
     * onViewCreated), those fields are already initialised by then. The first callback runs
     * CloseCardCoroutine in viewModelScope, so the work is bound to the activity-scoped view model
     * rather than to this view. The second stores the reported position and checks it 15 ms later,
     * after the current main-thread message has finished.
     */
    private val adapterLazy = lazy(LazyThreadSafetyMode.NONE) {
        MemoJourneyAdapter({ journey ->
            viewModel.viewModelScope.launch { CloseCardCoroutine(viewModel, journey)() }
        }, { _, position ->
            this@MemoJourneyListFragment.position = position
            mainHandler.postDelayed(scrollToPositionTask, 15)
        })
    }

    /**
     * activityViewModels shares one instance with the hosting activity and any other fragment that
     * asks for it the same way.
     */
    internal val viewModel: MemoJourneyViewModel by activityViewModels()

    /**
     * Written only by the adapter's second callback and read by scrollToPositionTask; the two are
     * linked only through this field.
     */
    private var position: Int = 0

    private val mainHandler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    /**
     * view is null once the view is destroyed; checkVisibleItems accepts null and then does
     * nothing.
     */
    private val visibilityCheckTask = Runnable {
        checkVisibleItems(view?.findViewById(R.id.rv_flow_time))
    }

    private val refreshTask = Runnable {
        viewModel.refresh(true)
    }

    /**
     * Scrolls only when the stored position lies outside the visible range, where partly visible
     * items count as visible. Example: visible items 3..6 and position 8 puts item 8 at the top
     * with offset 0; position 5 causes no scroll.
     */
    private val scrollToPositionTask = Runnable {
        val journeyStreamView = view?.findViewById<RecyclerView>(R.id.rv_flow_time)
        val layoutManager = journeyStreamView?.layoutManager as? LinearLayoutManager
        layoutManager?.apply {
            val firstVisibleItemPosition = findFirstVisibleItemPosition()
            val lastVisibleItemPosition = findLastVisibleItemPosition()
            AppUtils.logInfo("Fold memo summary list : position = $position , firstVisibleIndex = $firstVisibleItemPosition , lastIndex = $lastVisibleItemPosition")
            if (firstVisibleItemPosition > position || lastVisibleItemPosition < position) {
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, longer than the view, so bus events can
        // arrive while view is null.
        RxBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_light_note_time_flow_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        // Runs before super so that no delayed visibility, scroll or refresh task fires against a
        // view that is being torn down.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun getFragmentName(): String {
        return "MemoJourneyListFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val journeyStreamView = view.findViewById<RecyclerView>(R.id.rv_flow_time)
        // The first item gets 40 dp above it; the add-note card gets 12 dp below it and every
        // other card 20 dp. The view type is compared to a layout id, so the adapter returns
        // layout ids as view types.
        journeyStreamView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    outRect.top = CalendarUtils.dpToPx(40)
                }

                val itemViewType = noteAdapter.getItemViewType(position)
                if (itemViewType == R.layout.item_add_light_note_layout) {
                    outRect.bottom = CalendarUtils.dpToPx(12)
                } else {
                    outRect.bottom = CalendarUtils.dpToPx(20)
                }
            }
        })

        journeyStreamView.layoutManager = MemoJourneyLayoutManager(journeyStreamView.context)
        journeyStreamView.adapter = noteAdapter

        journeyStreamView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                AppUtils.logInfo("newState = $newState")
                // Idle and dragging both resume Glide and re-run the visibility check; settling (a
                // fling coasting) pauses image loading until the next idle or drag.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // start
                        updateGlideState(true)
                        checkVisibleItems(recyclerView)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // start
                        updateGlideState(true)
                        checkVisibleItems(recyclerView)
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        // stop
                        updateGlideState(false)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                AppUtils.logInfo("onScrolled dy = $dy")
                // Only vertical movement republishes the selected card; a layout pass that reports
                // dy = 0 does not.
                if (abs(dy) > 0) {
                    publishFirstVisibleJourney(recyclerView)
                }
            }
        })

        val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)

        viewModel.journeyLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                noteAdapter.replaceJourneys(it)
                // The 200 ms delay lets the replaced items lay out before checkVisibleItems reads
                // the visible positions.
                mainHandler.postDelayed(visibilityCheckTask, 200)
            }
        })

        // Both spinners are stopped for any response. Load-more stays on only while isBeforeStart
        // accepts the returned day; a null day turns it off. A failed response hides the list.
        viewModel.firstCreateResponseLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                val responseData: CalendarDay? = it.data
                if (responseData != null) {
                    refreshLayout.setEnableLoadMore(viewModel.isBeforeStart(responseData))
                } else {
                    refreshLayout.setEnableLoadMore(false)
                }

                journeyStreamView.visibility = if (!it.isSuccess()) View.GONE else View.VISIBLE
            }
        })

        viewModel.positionLiveData.observe(viewLifecycleOwner, Observer { position ->
            if (position != null && position >= 0 && position < noteAdapter.itemCount) {
                val layoutManager = journeyStreamView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        })

        viewModel.firstCreateTimeLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                noteAdapter.removeJourneyById(it)
            }
        })

        // Auto load-more is off, so more items load only on an explicit pull-up, which
        // JourneyLoadMoreListener handles.
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener(JourneyRefreshListener(this))
        refreshLayout.setOnLoadMoreListener(JourneyLoadMoreListener(this))
    }

    /**
     * Calls Glide only on a real state change, tracked in glideResumed; two settling events in a
     * row pause requests once, and an idle after a drag does not resume twice.
     */
    private fun updateGlideState(isResumed: Boolean) {
        if (glideResumed) {
            if (!isResumed) {
                glideResumed = false
                Glide.with(this).pauseRequests()
            }
        } else {
            if (isResumed) {
                glideResumed = true
                Glide.with(this).resumeRequests()
            }
        }
    }

    /**
     * Starts true, so the first settling state pauses requests.
     */
    private var glideResumed = true

    /**
     * Assumes child i of the RecyclerView is adapter position firstVisible + i. Only fully visible
     * positions are passed on, and getGlobalVisibleRect then picks onVisible or onHidden. Example:
     * first visible 4, fully visible 5..6, four children, so children 1 and 2 are checked. With no
     * fully visible item both bounds are -1 and nothing matches.
     */
    private fun checkVisibleItems(journeyStreamView: RecyclerView?) {
        val layoutManager = journeyStreamView?.layoutManager as? LinearLayoutManager
        layoutManager?.apply {
            val firstItemVisiblePos = findFirstVisibleItemPosition()
            val firstCompletelyPos = findFirstCompletelyVisibleItemPosition()
            val lastCompletelyPos = findLastCompletelyVisibleItemPosition()
            val lastItemVisiblePos = findLastVisibleItemPosition()
            AppUtils.logInfo("firstIndex = $firstItemVisiblePos - firstCompletelyIndex = $firstCompletelyPos")
            AppUtils.logInfo("lastIndex = $lastItemVisiblePos - lastCompletelyIndex = $lastCompletelyPos")
            // The !! holds because this block runs only when layoutManager, and so
            // journeyStreamView, is non-null.
            for (i in 0 until journeyStreamView!!.childCount) {
                val current = firstItemVisiblePos + i
                if (firstCompletelyPos <= current && lastCompletelyPos >= current) {
                    val firstItemView = journeyStreamView.getChildAt(i)
                    val globalVisibleRect = Rect()
                    val visible = firstItemView.getGlobalVisibleRect(globalVisibleRect)
                    AppUtils.logInfo("view is visible = $visible , index = $current")
                    val viewHolder = journeyStreamView.getChildViewHolder(firstItemView)
                    if (viewHolder is BaseMemoJourneyViewHolder) {
                        if (visible) {
                            viewHolder.onVisible()
                        } else {
                            viewHolder.onHidden()
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the first visible item, even if only partly visible, despite the local names. postValue
     * delivers the card on the main thread later, not during this scroll callback. An empty list
     * yields -1 and is skipped.
     */
    private fun publishFirstVisibleJourney(journeyStreamView: RecyclerView?) {
        val firstView = journeyStreamView?.layoutManager as? LinearLayoutManager
        firstView?.apply {
            val firstCompletelyPos = findFirstVisibleItemPosition()
            if (firstCompletelyPos >= 0 && firstCompletelyPos < noteAdapter.itemCount) {
                val journeyBean = noteAdapter.journeys[firstCompletelyPos]
                AppUtils.logInfo("firstCompletely card journey date = ${journeyBean.journeyDate}")
                viewModel.selectedLiveData.postValue(journeyBean)
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun receiveMainAction(memoOperation: MemoEventBean) {
        AppUtils.logInfo("action is ${memoOperation.operateType}")
        when {
            // Event types are compared by identity (===), not equals.
            memoOperation.operateType === MemoOperateType.NEW_MEMO || memoOperation.operateType === MemoOperateType.DELETE_MEMO -> {
                // 清除新建笔记卡片
                if (!DateTimeUtils.isToday(memoOperation.memoRelation.memo.createTime)) {
                    val dayOfYear = DateTimeUtils.startOfDay(Calendar.getInstance())
                    val journey = noteAdapter.journeys.find {
                        if (it.type == FeedCardType.ADD_LIGHT_NOTE) {
                            val calendar = Calendar.getInstance()
                            it.journeyDate
                            DateTimeUtils.startOfDay(calendar) == dayOfYear
                        } else {
                            false
                        }
                    }
                    noteAdapter.removeJourney(journey)
                }
                // Runs for both new and deleted memos whatever their creation day, after the
                // optional removal of the add-note card.
                viewModel.fetchRange(memoOperation.memoRelation)
            }
            // Text and images are updated in place on the first NOTE_RECORD card that holds a
            // summary with the memo's guid; the return statements leave the whole function, so
            // later cards are not visited.
            memoOperation.operateType === MemoOperateType.UPDATE_MEMO -> {
                val memoRelation = memoOperation.memoRelation
                AppUtils.logInfo("更新轻记 guid = ${memoRelation.memo.guid}; summary = ${memoRelation.memo.summary}")
                // 更新文字
                noteAdapter.journeys.forEachIndexed { index, journeyBean ->
                    if (journeyBean.type == FeedCardType.NOTE_RECORD) {
                        val memo = memoRelation.memo
                        val memoSummary = journeyBean.journeyDetail?.memoSummaries?.find {
                            it.guid == memo.guid
                        }
                        // Falls back to -1 when the card has no detail or summary list.
                        val summaryIndex = journeyBean.journeyDetail?.memoSummaries?.indexOfFirst {
                            it == memoSummary
                        } ?: -1
                        if (memoSummary != null) {
                            AppUtils.logInfo("更新轻记内容")
                            memoSummary.summary = memo.summary
                            var imageList: ArrayList<JourneyResource>? = null
                            // Only resources with an image MIME type are kept; null resources
                            // leave imageList null, and the summary's old list is replaced either
                            // way.
                            memoRelation.resources?.filter {
                                MimeTypeUtil.isImageMimeType(it.mime)
                            }?.map {
                                val storage = MemoResourceStorage
                                val journeyResource = JourneyResource(
                                    "",
                                    storage.buildResourceUrl(it, true),
                                    it.width,
                                    it.height,
                                    it.duration.toInt() * 1000,
                                    it.voiceText
                                )

                                // The local path prefers the thumbnail file, then the full
                                // resource file, and stays unset when neither exists on disk.
                                val thumbnailFilePath = storage.getThumbnailFilePath(it.memoGuid, it)
                                val thumbnailFile = File(thumbnailFilePath)
                                if (thumbnailFile.exists()) {
                                    journeyResource.localFilePath = thumbnailFile.absolutePath
                                } else {
                                    val resourceFilePath = storage.getResourceFilePath(it.memoGuid, it)
                                    val resourceFile = File(resourceFilePath)
                                    if (resourceFile.exists()) {
                                        journeyResource.localFilePath = resourceFile.absolutePath
                                    }
                                }
                                journeyResource
                            }.let {
                                imageList = if (it != null) ArrayList(it) else null
                            }
                            memoSummary.imageList = imageList

                            // refresh the card's memo list only if the card is on screen
                            val journeyStreamView = view?.findViewById<RecyclerView>(R.id.rv_flow_time) ?: return
                            val layoutManager = journeyStreamView.layoutManager as LinearLayoutManager
                            val noteListFirstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()
                            val noteListLastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
                            // Off-screen cards get no notify; only their data objects were changed
                            // above.
                            if (noteListFirstVisibleItemPos > index || noteListLastVisibleItemPos < index) {
                                return
                            }

                            // The child index is the card index minus the first visible position:
                            // card 7 with first visible 5 is child 2, and that card's inner memo
                            // list is told to redraw row summaryIndex.
                            AppUtils.logInfo("更新轻记内容 第${index + 1}个卡片，第${summaryIndex + 1}条轻记")
                            (journeyStreamView.getChildAt(index - noteListFirstVisibleItemPos)
                                ?.findViewById<RecyclerView>(R.id.rv_light_note)
                                ?.adapter)?.notifyItemChanged(summaryIndex)
                            return
                        }
                    }
                }
            }
            else -> return
        }
    }

    @Keep
    @RxBusSubscribe
    fun receiveSyncMemoDiffAction(syncMemoDiff: List<MemoRelation>) {
        // An empty diff is ignored. Each non-empty diff posts its own refresh 200 ms later;
        // repeated posts of the same Runnable are not merged.
        if (syncMemoDiff.isEmpty()) return

        mainHandler.postDelayed(refreshTask, 200)
    }

    /**
     * Every use goes through adapterLazy, so the first read creates the adapter and later reads
     * return the same instance.
     */
    private val noteAdapter: MemoJourneyAdapter
        get() = adapterLazy.value
}
