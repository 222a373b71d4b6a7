/*
 * Shows the memos of one category, passed in the launch intent, as a paged list, and reacts to
 * memo delete and share events from the event bus. onCreate registers with the bus, requests the
 * first page, wires the RecyclerView with a scroll listener that asks for further pages, and
 * observes the view model's count and list LiveData to fill the shared feeds list. Delete events
 * remove the matching item and start a sync. Share events hand the memo to MemoViewModel, whose
 * link LiveData onCreate observes for sharing. The bus registration from onCreate is undone in
 * onDestroy.
 */
package com.obnevio.lightnote.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.observeShareLiveData
import bus.RxBus
import app.util.AppUtils
import com.evernote.android.room.entity.EntityData
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.EntityFeedsAdapter
import com.obnevio.lightnote.bean.EntityCategoryBean
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.bean.ListDataWrapper
import com.obnevio.lightnote.livedata.MemoViewModel
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.util.ImageLoadUtils
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.lightnote.viewmodel.MemoEntityViewModel
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.rxbus.RxBusSubscribe

class MemoAggregateEntityActivity : BaseActivity() {
  //region 属性
  private val entityViewModel: MemoEntityViewModel by viewModels()
  private val memoViewModel: MemoViewModel by viewModels()
  private lateinit var noteFeedsAdapter: EntityFeedsAdapter
  /**
   * The adapter holds this same list, so every change to it must be followed by a notify call on
   * the adapter.
   */
  private val feeds = mutableListOf<EntityData>()
  private var layoutManager: LinearLayoutManager? = null
  private var scrollListener: RecyclerView.OnScrollListener? = null
  /**
   * When the extra is missing this stays null, so no page is ever requested and the title is set
   * to null.
   */
  private var category: EntityCategoryBean? = null//集合
  //endregion

  //region 生命周期
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    //注册事件总线
    RxBus.getInstance().register(this)
    ToolbarUtils.setSystemBarColors(this, resources.getColor(R.color.light_note_main_bg))
    category = intent.getParcelableExtra("memo_entity")
    //先加载指定集合数据
    category?.let {
      // The second argument is true for this first request and false for the later page requests
      // made by the scroll listener.
      entityViewModel.loadEntityList(it.name, true) }
    //初始化控件
    findViewById<TextView>(R.id.tv_title)?.text = category?.name
    findViewById<ImageView>(R.id.iv_top).visibility = View.GONE
    findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
      finish()
    }
    findViewById<ImageView>(R.id.iv_search).setOnClickListener {
      //跳转到便签内搜索页面
      startActivity(Intent(this@MemoAggregateEntityActivity, MemoSearchActivity::class.java))
    }
    noteFeedsAdapter = EntityFeedsAdapter(this, feeds, AggregateEntityAddLambda(this))
    findViewById<RecyclerView>(R.id.rv_feeds).apply {
      adapter = noteFeedsAdapter
      addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
          outRect: Rect,
          view: View,
          parent: RecyclerView,
          state: RecyclerView.State
        ) {
          // Adds 5dp of spacing to the right and bottom of every item.
          outRect.right = CalendarUtils.dpToPx(5)
          outRect.bottom = CalendarUtils.dpToPx(5)
        }
      })
      // The activity field is assigned before the listener is built and installed, because the
      // listener dereferences it with !!.
      this@MemoAggregateEntityActivity.layoutManager = LinearLayoutManager(this@MemoAggregateEntityActivity)
      scrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)
          // For example, with 20 items loaded, the next page is requested when position 19 is
          // visible after a scroll state change and the view model still reports more.
          if (this@MemoAggregateEntityActivity.layoutManager!!.findLastVisibleItemPosition() == noteFeedsAdapter.itemCount - 1 && entityViewModel.hasMore) {//分页加载(根据条件)
            category?.let {
              entityViewModel.loadEntityList(it.name, false)
            }
          }
        }
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)
        }
      }
      addOnScrollListener(scrollListener as RecyclerView.OnScrollListener)
      layoutManager = this@MemoAggregateEntityActivity.layoutManager
    }
    noteFeedsAdapter.setLayoutType(LayoutMode.LIST)
    entityViewModel.totalCount.observe(this, Observer {
      if (it != null) {
        // The plural resource picks its form from the count and also formats the count into the
        // text.
        findViewById<TextView>(R.id.tv_sub_title)?.text =
          resources.getQuantityString(R.plurals.memo_count, it, it)
      }
    })
    entityViewModel.listData.observe(this, Observer {
      if (it != null) {
        // A refresh replaces the list, while any other operation appends the new page to the items
        // already shown.
        if (it.operate == ListDataWrapper.DATA_REFRESH) {//数据刷新则是清空所有
          feeds.clear()
        }
        // The flag is copied before the notify call so that the adapter has the current value when
        // it rebinds.
        noteFeedsAdapter.hasMore = entityViewModel.hasMore
        feeds.addAll(it.mList)
        noteFeedsAdapter.notifyDataSetChanged()
      }
    })
    //分享订阅
    observeShareLiveData(this, this, memoViewModel.memoLink)
  }

  override fun onDestroy() {
    super.onDestroy()
    //反注册
    RxBus.getInstance().unregister(this)
  }
  //endregion

  //region 公共方法
  override fun getLayoutId() = R.layout.activity_memo_aggregate_tag
  //endregion

  //region 注解相关

  /**
   * 便签操作事件
   */
  @[RxBusSubscribe Keep]
  /**
   * The bus calls this for posted MemoEventBean objects while the activity is registered. It is
   * reached through its annotation rather than a direct call, which is why it is marked to be
   * kept.
   */
  fun receiveMainAction(memoOperation: MemoEventBean) {//事件总线
    val memoRelation = memoOperation.memoRelation
    val memo = memoRelation.memo
    when (memoOperation.operateType) {
      MemoOperateType.DELETE_MEMO -> {// 删除便签时，删除相应便签
        //查找有无此便签
        var position = -1
        feeds.forEachIndexed { index, one ->
          if (position == -1 && memo.guid == one.memoGuid) {
            position = index
            // This only ends the current lambda call and the loop goes on, but the position == -1
            // check keeps the first match.
            return@forEachIndexed
          }
        }
        if (ImageLoadUtils.isValidIndex(position)){
          feeds.removeAt(position)
          noteFeedsAdapter.notifyItemRemoved(position)
        } else {
          AppUtils.logInfo("LightNoteFeedsFragment 未找到此轻记")
        }
        // The sync is started whether or not the memo was found in this list.
        MemoSyncService.startSync()
      }
      // Posting the memo updates memoLink, which onCreate observes to run the share flow.
      MemoOperateType.SHARE_MEMO -> memoViewModel.postMemoLink(memoRelation.memo)//分享
      else -> {}
    }
  }
  //endregion
  companion object {
    const val DEFAULT_VALUE = 0
  }
}
