/*
 * Shows the memos carrying one tag as a paged list with pull-to-refresh and load-more, opened
 * through one of the two companion start methods with either a memo tag or a journey tag. onCreate
 * reads the tag from the intent and asks the tag view model for the tag's full name; each posted
 * name sets the title and requests memos from the aggregate view model. That view model's
 * refreshing, memos and endReached LiveData then drive memoRelations, the list the adapter reads,
 * and each change is followed by a notify call. The activity is registered on RxBus from onCreate
 * until onDestroy and handles delete and share events in between.
 */
package com.obnevio.lightnote.activity

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.observe
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.observeShareLiveData
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.BelvoRo
import com.evernote.util.ToolbarUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.MemoFeedsAdapter
import com.obnevio.lightnote.bean.JourneyTag
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.bean.PageType
import com.obnevio.lightnote.livedata.MemoViewModel
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.lightnote.util.isValidIndex
import com.obnevio.lightnote.viewmodel.MemoAggregateTagViewModel
import com.obnevio.lightnote.viewmodel.BelvoRoViewModel
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.rxbus.RxBusSubscribe
import bus.RxBus
import org.jetbrains.anko.intentFor
import app.util.AppUtils

class MemoAggregateTagActivity : BaseActivity() {

    /**
     * Each of the three lazies uses this activity's own store and default factory, so a view model
     * is created on first access and lives as long as that store.
     */
    private val tagViewModelLazy = ViewModelLazy(BelvoRoViewModel::class, {
        viewModelStore
    }, {
        defaultViewModelProviderFactory
    })
    private val aggregateViewModelLazy = ViewModelLazy(MemoAggregateTagViewModel::class, {
        viewModelStore
    }, {
        defaultViewModelProviderFactory
    })

    private val memoViewModelLazy = ViewModelLazy(MemoViewModel::class, {
        viewModelStore
    }, {
        defaultViewModelProviderFactory
    })

    internal val aggregateViewModel by aggregateViewModelLazy
    internal val tagViewModel by tagViewModelLazy
    
    /**
     * Filled from the "memo_tag" extra, then replaced whenever currentTag posts a non-null tag.
     */
    private var belvoRo: BelvoRo? = null
    private var journeyTag: JourneyTag? = null
    private lateinit var noteFeedsAdapter: MemoFeedsAdapter
    /**
     * Set once in onCreate from whichever tag arrived, and handed to the adapter as currentTagId.
     */
    private var tagId = 0L
    /**
     * Stays true until the first non-empty page arrives.
     */
    private var firstLoad = true
    /**
     * The same list instance is given to noteFeedsAdapter, and the observers and receiveMainAction
     * change it in place, so it must not be reassigned.
     */
    private val memoRelations: MutableList<MemoRelation> = ArrayList()

    companion object {
        @JvmStatic
        fun startWithBelvoRo(activity: Activity?, tag: BelvoRo?) {
            if (activity != null && !activity.isFinishing) {
                val intent = activity.intentFor<MemoAggregateTagActivity>()
                tag?.run {
                    tagEmoji = ""
                    intent.putExtra("memo_tag", this)
                }
                activity.startActivity(intent)
            }
        }
        
        @JvmStatic
        fun startWithJourneyTag(activity: Activity, tag: JourneyTag) {
            // Unlike startWithBelvoRo, this one takes non-null arguments and only checks
            // isFinishing.
            if (!activity.isFinishing) {
                val intent = activity.intentFor<MemoAggregateTagActivity>()
                intent.putExtra("memo_journey_tag", tag)
                activity.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        ToolbarUtils.setSystemBarColors(this, resources.getColor(R.color.light_note_main_bg))
        belvoRo = intent.getParcelableExtra<BelvoRo?>("memo_tag")
        val journeyTag = intent.getParcelableExtra<JourneyTag?>("memo_journey_tag")
        this.journeyTag = journeyTag
        // A journey tag wins over a memo tag. Without one, the "memo_tag" extra must be present,
        // or the belvoRo!! calls below throw.
        if (journeyTag != null) {
            tagViewModel.searchTagById(journeyTag.tagId)
            tagViewModel.tagFullname.postValue(journeyTag.tagName)
            tagId = journeyTag.tagId
        } else {
            tagViewModel.loadTagFullname(belvoRo!!.tagId)
            tagViewModel.searchTagById(belvoRo!!.tagId)
            tagId = belvoRo!!.tagId
        }
        LightNoteTracker.track(AllTagsTracker)
        findViewById<TextView>(R.id.tv_title)?.apply {
            // The title is set up to three times: here from belvoRo, next from the journey tag,
            // and again each time tagFullname posts.
            text = "# ${belvoRo?.tagName}"
        }
        
        this.journeyTag?.run {
            findViewById<TextView>(R.id.tv_title)?.apply {
                text =
                    "# $tagName"
            }
        }

        // Subtitle and top image are hidden for the whole life of this screen.
        findViewById<AppCompatTextView>(R.id.tv_sub_title).isVisible = false
        findViewById<AppCompatImageView>(R.id.iv_top).isVisible = false

        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(FinishOnClickListener(this))
        // The back and search listeners each receive this activity.
        findViewById<AppCompatImageView>(R.id.iv_search).setOnClickListener(TagSearchClickListener(this))

        noteFeedsAdapter = MemoFeedsAdapter(
            this,
            memoRelations,
            PageType.PAGE_TAG_DETAIL_LIST,
            BelvoRoItemClickAction(this)
        )
        noteFeedsAdapter.showEndFooter = true
        noteFeedsAdapter.currentTagId = tagId

        val llm = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rv_feeds).apply {
            adapter = noteFeedsAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Every item gets a 5 dp gap on its right and bottom, with no left or top
                    // offset.
                    outRect.right =
                        CalendarUtils.dpToPx(5)
                    outRect.bottom =
                        CalendarUtils.dpToPx(5)
                }
            })
            layoutManager = llm
        }
        
        noteFeedsAdapter.layoutType = LayoutMode.LIST
        
        // Load-more and refresh both go through listener objects that are given this activity.
        findViewById<SmartRefreshLayout>(R.id.list_content).setOnLoadMoreListener(AggregateTagLoadListener(this))

        findViewById<SmartRefreshLayout>(R.id.list_content).setOnRefreshListener(AggregateTagRefreshListener(this))

        // Every non-null name, including the one posted in the journey branch above, retitles the
        // screen and calls requestMemos with that name and true.
        tagViewModel.tagFullname.observe(this) {
            it?.let {
                findViewById<TextView>(R.id.tv_title)?.apply {
                    text = "# $it"
                }
                aggregateViewModel.requestMemos(it, true)
            }
        }

        // True empties the list and redraws it before new pages arrive; either value stops the
        // refresh animation.
        aggregateViewModel.refreshing.observe(this) {
            it?.run {
                if (this) {
                    memoRelations.clear()
                    noteFeedsAdapter.notifyDataSetChanged()
                }
                findViewById<SmartRefreshLayout>(R.id.list_content).finishRefresh()
            }
        }

        // Pages are appended, never replaced, since only a true refreshing value clears the list.
        // Each page also ends the load-more animation.
        aggregateViewModel.memos.observe(this) {
            it?.run {
                findViewById<SmartRefreshLayout>(R.id.list_content).finishLoadMore()
                memoRelations.addAll(this)
                noteFeedsAdapter.notifyDataSetChanged()
                // Tracked only once, on the first non-empty page
                if (firstLoad && this.isNotEmpty()) {
                    firstLoad = false
                    LightNoteTracker.track(TagsPageTracker)
                }
            }
        }

        // True turns load-more off and shows the adapter's description footer; false turns
        // load-more back on and hides that footer.
        aggregateViewModel.endReached.observe(this) {
            it?.run {
                findViewById<SmartRefreshLayout>(R.id.list_content).setEnableLoadMore(!this)
                noteFeedsAdapter.showDescFooter = this
            }
        }

        // Once searchTagById resolves, belvoRo is set even on the journey tag path, where it
        // started as null.
        tagViewModel.currentTag.observe(this) {
            it?.run {
                belvoRo = it
            }
        }

        // Share links posted by the memo view model are observed here. receiveMainAction asks for
        // them below.
        observeShareLiveData(this, this, memoViewModelLazy.value.memoLink)
        
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_memo_aggregate_tag
    }

    /**
     * Unregistering here pairs with the register call in onCreate, so no bus events reach this
     * activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }
    
    @RxBusSubscribe
    @Keep
    fun receiveMainAction(memoEventBean: MemoEventBean) {
        val memoRelation = memoEventBean.memoRelation
        var memo: Memo = memoRelation.memo
        when (memoEventBean.operateType) {
            MemoOperateType.DELETE_MEMO -> {
                val memoIndex = memoRelations.indexOfFirst {
                    memo.guid == it.memo.guid
                }
                if (memoIndex.isValidIndex()) {
                    memoRelations.removeAt(memoIndex)
                    noteFeedsAdapter.notifyItemRemoved(memoIndex)
                } else {
                    AppUtils.logInfo("LightNoteFeedsFragment 未找到此轻记")
                }
                MemoSyncService.startSync()
            }
            MemoOperateType.SHARE_MEMO -> {
                memoViewModelLazy.value.postMemoLink(memoRelation.memo)
            }
            else ->{

            }
        }

    }
}
