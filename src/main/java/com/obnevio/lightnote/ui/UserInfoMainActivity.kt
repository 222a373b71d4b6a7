/*
 * Shows a drawer-style account screen with cached usage stats, shortcut entries that close it with
 * a chosen note filter, and a collapsible tag tree. onCreate wires the tag adapter and observers
 * on the memo and tag view models, then requests counts and stats. onResume refreshes the user
 * name, system bar styling, membership badge and root tags, and sets needScrollToTop so the next
 * tag list emission scrolls the nested view to the top. The caller receives an Intent holding
 * extra_note_type and, when given, extra_filter_param.
 */
package com.obnevio.lightnote.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.RightDrawerPopupActivity
import com.evernote.util.Global
import com.evernote.util.ToolbarUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.BelvoRoTreeAdapter
import com.obnevio.lightnote.bean.FilterParam
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.bean.UserStats
import com.obnevio.lightnote.livedata.MemoViewModel
import com.obnevio.lightnote.repository.BelvoRoSyncService
import com.obnevio.lightnote.util.CountFormatter
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.lightnote.viewmodel.LightNoteMembershipDisplayInfoVM
import com.obnevio.lightnote.viewmodel.BelvoRoViewModel
import com.obnevio.lightnote.widget.IconTitleClickLayout
import com.obnevio.lightnote.widget.NumberAndTitleTextView
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.utils.gson
import app.util.AppUtils
import treeview.TreeLayoutConfig
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

class UserInfoMainActivity : RightDrawerPopupActivity() {

    companion object {
        const val REQUEST_CODE = 0
    }

    /**
     * Activity-scoped view models from viewModels(); each is created on first access and kept
     * across configuration changes.
     */
    private val memoViewModel: MemoViewModel by viewModels()

    private val memberViewModel: LightNoteMembershipDisplayInfoVM by viewModels()

    private val belvoRoViewModel: BelvoRoViewModel by viewModels()

    // *** 标签列表相关 ***
    // Sizes the tag tree adapter uses to lay out its rows
    private val tagLayoutConfig by lazy {
        object : TreeLayoutConfig {
            override fun getItemWidth(): Int {
                // Full screen width minus 13 dp; e.g. on a 1080 px wide screen where 13 dp is 39
                // px, rows are 1041 px wide.
                return resources.displayMetrics.widthPixels - CalendarUtils.dpToPx(13)
            }

            override fun getContentMaxWidth(): Int {
                return CalendarUtils.dpToPx(144)
            }

            override fun getLevelIndent(): Int {
                // Each tree level shifts its row by a further 26 dp.
                return CalendarUtils.dpToPx(26)
            }

            override fun getStartLevel(): Int {
                return 1
            }
        }
    }

    /**
     * One adapter instance is shared by the RecyclerView, the click and expand listeners and
     * TagListObserver, so all of them see the same nodes.
     */
    private val tagAdapterDeferred by lazy {
        BelvoRoTreeAdapter(tagLayoutConfig)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_user_info_main
    }

    /**
     * Set on every resume and cleared by the first tag list emission after it, so each resume
     * causes at most one delayed scroll.
     */
    private var needScrollToTop: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tagRecyclerView = findViewById<RecyclerView>(R.id.rv_alltaglist)
        tagRecyclerView.layoutManager = LinearLayoutManager(tagRecyclerView.context)
        // The adapter is attached before any observer is registered, so the first tag emission
        // already has a list to fill.
        tagRecyclerView.adapter = getTagAdapter()
        // Shows the stats cached in prefs right away, before any fresh fetch is made.
        updateStats()
        findViewById<IconTitleClickLayout>(R.id.view_click_allnote).setOnClickListener {
            // Every shortcut below ends the screen with RESULT_OK and a filter type; none of them
            // pass a filter param.
            finishWithResult(NoteFilterType.ALL_NOTES, null)
        }
        findViewById<IconTitleClickLayout>(R.id.view_click_image_lib).setOnClickListener {
            finishWithResult(NoteFilterType.IMAGE_LIB, null)
        }
        findViewById<IconTitleClickLayout>(R.id.view_click_note_replay).setOnClickListener {
            finishWithResult(NoteFilterType.REVIEW, null)
        }
        findViewById<IconTitleClickLayout>(R.id.view_click_note_recycle_bin).setOnClickListener {
            finishWithResult(NoteFilterType.RECYCLE_BIN, null)
        }
        findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            finishWithResult(NoteFilterType.SETTING, null)
        }
        findViewById<IconTitleClickLayout>(R.id.view_click_note_journey).setOnClickListener {
            finishWithResult(NoteFilterType.JOURNEY, null)
        }
        findViewById<ConstraintLayout>(R.id.mine_msg_container).setOnClickListener {
            finishWithResult(NoteFilterType.MESSAGE, null)
        }

        // Node clicks and expand events from the tree are routed back through this activity.
        getTagAdapter().setNodeClickListener(
            TagItemClickListener(this)
        )

        getTagAdapter().setExpandListener(
            TagListCallback(this)

        )

        // These observers are bound to this activity's lifecycle and stop receiving values once it
        // is destroyed.
        getMemoViewModel().getQuoteNote().observe(
            this, QuoteNoteObserver(
                this
            )
        )

        getMemoViewModel().getUserStats().observe(
            this,
            UserStatsObserver(
                this
            )
        )

        getTagViewModel().getTagTreeNodes().observe(
            this,
            TagListObserver(
                context = this
            ))

        val syncService = BelvoRoSyncService
        // BelvoRoSyncService is an object, so its syncing LiveData is shared app-wide; only this
        // observer is tied to the activity.
        syncService.syncing.observe(this, UserInfoChangeObserver(this))
        getMemoViewModel().fetchMemoCount()
        getMemoViewModel().fetchUserStats()
        // The page_shown event is sent once per creation, not on each resume.
        LightNoteTracker.track {
            category("menu")
            action("page_shown")
            type("show")
        }
    }

    private fun getTagAdapter() = tagAdapterDeferred

    private fun getTagViewModel() = belvoRoViewModel

    private fun getMemoViewModel() = memoViewModel

    private var userStats: UserStats? = null

    /**
     * Reads the stats JSON cached in MemoPrefs; a null or empty value leaves every counter as laid
     * out, and a parse that yields null is skipped by the ?.also.
     */
    private fun updateStats() {
        val userDataTotal = MemoPrefs.getUserDataTotal()
        if (!userDataTotal.isNullOrEmpty()){
            userStats = gson.fromJson(userDataTotal,UserStats::class.java)
            userStats?.also {
                AppUtils.logInfo("UserInfoMainActivity_ userStats is $it")
                findViewById<NumberAndTitleTextView>(R.id.user_count_lightnote).setCount(CountFormatter.formatCount(it.numOfMemo))
                findViewById<NumberAndTitleTextView>(R.id.user_count_tagging).setCount(CountFormatter.formatCount(it.numOfTags))
                // The word count goes through formatLargeCount, while the other five counters use
                // formatCount.
                findViewById<NumberAndTitleTextView>(R.id.user_count_chart).setCount(CountFormatter.formatLargeCount(it.numOfWords))
                findViewById<NumberAndTitleTextView>(R.id.user_count_use_day).setCount(CountFormatter.formatCount(it.daysOfUsage))
                findViewById<NumberAndTitleTextView>(R.id.user_count_current_continuity_day).setCount(CountFormatter.formatCount(it.currentLastingDays))
                findViewById<NumberAndTitleTextView>(R.id.user_count_current_longest_day).setCount(CountFormatter.formatCount(it.maxLastingDays))
            }
        }

    }


    /**
     * extra_note_type is always put, even when null; extra_filter_param is added only for a
     * non-empty param wrapped in FilterParam, which no caller here passes.
     */
    private fun finishWithResult(noteListType: NoteFilterType?, filterParam: String?) {
        val noteListIntent = Intent()
        noteListIntent.putExtra("extra_note_type", noteListType)
        if (!filterParam.isNullOrEmpty()) {
            val param = FilterParam(filterParam)
            noteListIntent.putExtra("extra_filter_param", param)
        }

        // The result is set before finish so it reaches the caller.
        setResult(Activity.RESULT_OK, noteListIntent)
        finish()
    }

    /**
     * Applies each non-null tag tree emission: it syncs the tag toggle, replaces the adapter's
     * nodes, publishes the empty state and, if a resume asked for it, schedules a scroll to the
     * top.
     */
    private class TagListObserver(private val context: UserInfoMainActivity):Observer<Any> {
        override fun onChanged(value: Any?) {
            value?.also {
                @Suppress("UNCHECKED_CAST")
                val tagList = value as List<Nothing>

                // Each emission marks the toggle selected when the tag list is showing and sets a
                // fresh click listener in place of the last one.
                context.findViewById<IconTitleClickLayout>(R.id.view_click_more_tag)
                    .getLeftView().isSelected =
                    context.findViewById<RecyclerView>(R.id.rv_alltaglist).visibility == View.VISIBLE
                // The selected state drives visibility: when selected, a click hides the list and
                // deselects; when unselected, it shows the list and selects.
                context.findViewById<IconTitleClickLayout>(R.id.view_click_more_tag)
                    .setOnClickListener {
                        val isSelected = context.findViewById<IconTitleClickLayout>(R.id.view_click_more_tag)
                            .getLeftView().isSelected
                        val tagView = context.findViewById<RecyclerView>(R.id.rv_alltaglist)
                        tagView.visibility = if (isSelected) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        context.findViewById<IconTitleClickLayout>(R.id.view_click_more_tag)
                            .getLeftView().isSelected = !isSelected
                    }

                val tagTreeAdapter = context.getTagAdapter()
                tagTreeAdapter.replaceNodes(tagList)
                // An empty state is reported when the adapter has zero items after replacement; it
                // is sent with postValue, so observers get it on a later main-thread pass.
                context.getTagViewModel().getEmptyState().postValue(tagTreeAdapter.itemCount <= 0)

                // The flag is cleared first, so later emissions in the same resume do not scroll
                // again.
                if (context.needScrollToTop) {
                    context.needScrollToTop = false
                    // The timer fires on an io thread, so the scroll is moved back to the main
                    // thread through runOnUiThread; it runs 400 ms after the nodes were replaced.
                    Observable.timer(400L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer<Long> {
                            context.runOnUiThread {
                                context.findViewById<NestedScrollView>(R.id.nested_scroll_view)
                                    .smoothScrollTo(0,0)
                            }
                        }
                            , Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                        )
                }

            }

        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        val accountManager = Global.accountManager()
        val accountInfo = accountManager.account.info()
        // Business accounts show the business name, and all others show the username.
        if (accountInfo.isBusinessUser) {
            findViewById<TextView>(R.id.tv_user_name).text = accountInfo.businessName
        }else{
            findViewById<TextView>(R.id.tv_user_name).text = accountInfo.username
        }
        BelvoRoSyncService.putSyncState(true)
        // Drawing system bar backgrounds is what lets statusBarColor take effect; with a
        // transparent status bar and LAYOUT_FULLSCREEN, content draws beneath it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(Evernote.getEvernoteApplicationContext(), android.R.color.transparent)
        window.navigationBarColor = Color.BLACK
        var decorView = window.decorView
        // Plain assignment replaces any systemUiVisibility flags set earlier.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR

        // Removing first keeps repeated resumes from stacking badge observers on the same
        // LiveData.
        memberViewModel.getMembershipLiveData().removeObservers(this)
        memberViewModel.getMembershipLiveData().observe(this, MembershipBadgeObserver(this))
        // A new click listener replaces the old one on each resume.
        findViewById<View>(R.id.response_membership_click).setOnClickListener(PrivilegeClickListener2(this))

        getTagViewModel().loadRootTags()
        // Arms the one-shot scroll that TagListObserver performs on the next tag emission.
        needScrollToTop = true
        // scroll_view is scrolled at once, separately from the delayed nested_scroll_view scroll.
        findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0,0)
    }

    /**
     * Paints the system bars with the main background color in place of the base gray.
     */
    override fun setStatusBarGrayBg() {
        ToolbarUtils.setSystemBarColors(this, ContextCompat.getColor(this, R.color.kollector_main_bg))
    }

    override fun onDrawerOpened(view: View) {
        super.onDrawerOpened(view)

    }

    override fun onDrawerSlide(view: View, offset: Float) {
        // An offset below 0.01 counts as closed; e.g. 0.005 finishes the activity without a
        // transition, while 0.5 only logs.
        if (offset < 0.01) {
            finish()
            overridePendingTransition(0, 0)
        }
        AppUtils.logInfo("onDrawerSlide offset = $offset")
        view.width
    }

}
