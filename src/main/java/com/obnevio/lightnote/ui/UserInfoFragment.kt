/*
 * Renders the user's profile screen: account name, membership info, cached usage statistics, a
 * collapsible tag tree and entry points to other note views. onViewCreated binds the tag list to a
 * lazily built adapter, shows stats cached in MemoPrefs, attaches the click listeners and
 * subscribes observers tied to the view lifecycle before asking memoViewModel for fresh counts.
 * onResume runs after it on every return to the foreground, refreshing the name, starting a tag
 * sync and re-requesting tags, whose result arrives through the tagTreeNodes observer already in
 * place. Side-bar selections go through an activity-scoped view model, so other screens in the
 * same activity share them.
 */
package com.obnevio.lightnote.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.LayoutInsets
import app.util.AppUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.BelvoRoTreeAdapter
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.bean.UserStats
import com.obnevio.lightnote.livedata.MemoViewModel
import com.obnevio.lightnote.repository.BelvoRoSyncService
import com.obnevio.lightnote.util.CountFormatter
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.lightnote.viewmodel.LightNoteMembershipDisplayInfoVM
import com.obnevio.lightnote.viewmodel.MemoSideBarViewModel
import com.obnevio.lightnote.viewmodel.BelvoRoViewModel
import com.obnevio.lightnote.widget.IconTitleClickLayout
import com.obnevio.lightnote.widget.NumberAndTitleTextView
import com.obnevio.lightnote.widget.calendar.dpToPx
import com.obnevio.utils.gson
class UserInfoFragment : EvernoteFragment() {

    /**
     * The companion functions let outside callers reach the private adapter and the side-bar
     * selection through a given fragment instance.
     */
    companion object {
        const val INITIAL_INDEX = 0

        /**
         * The first call builds the adapter lazily, and with it tagSpec.
         */
        fun getTagAdapter(fragment: UserInfoFragment): BelvoRoTreeAdapter = fragment.tagTreeAdapter

        /**
         * Forwards to the instance method, which posts to the activity-scoped sideBarViewModel.
         */
        fun selectSideBarItem(fragment: UserInfoFragment, filterType: NoteFilterType, identifier: String? = null) =
            fragment.selectSideBarItem(filterType, identifier)
    }

    // ViewModel
    private val memoViewModel: MemoViewModel by viewModels()
    internal val membershipViewModel: LightNoteMembershipDisplayInfoVM by viewModels()
    internal val tagViewModel: BelvoRoViewModel by viewModels()
    /**
     * Scoped to the activity, unlike the three fragment-scoped models above, so whatever
     * selectSideBarItem posts reaches every observer of the same activity instance.
     */
    private val sideBarViewModel: MemoSideBarViewModel by activityViewModels()

    // 标签树适配器
    private val tagSpec by lazy { TagSpec() }
    private val tagTreeAdapter by lazy { BelvoRoTreeAdapter(tagSpec) }
    /**
     * Set only by loadUserStats from cached JSON; it stays null, or keeps its last value, when the
     * cache is empty.
     */
    internal var userStats: UserStats? = null

    override fun getDialogId(): Int = -1

    override fun getFragmentName(): String = "UserInfoFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // 更新用户名
        val accountInfo = Global.accountManager().account.info()
        // The display name wins when present; otherwise the username is shown.
        requireView().findViewById<TextView>(R.id.tv_user_name).setText(
            if (accountInfo.hasDisplayName()) accountInfo.getDisplayName() else accountInfo.getUsername()
        )

        // 同步标签数据
        BelvoRoSyncService.syncTags(true)

        // 订阅会员信息 LiveData
        membershipViewModel.membershipLiveData.removeObservers(this)
        // onResume runs on every return to the foreground, and this observer is tied to the
        // fragment rather than its view, so the removeObservers call above keeps callbacks from
        // stacking up one per resume.
        membershipViewModel.membershipLiveData.observe(this, UserInfoMembershipObserver(this))

        // 处理升级按钮点击
        requireView().findViewById<View>(R.id.response_membership_click).setOnClickListener(UserInfoUpgradeClickListener(this))

        // 请求所有标签
        tagViewModel.requestAllTags()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化标签树
        val tagRecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_alltaglist)
        // The layout manager is set before the adapter so the list can lay out as soon as nodes
        // arrive.
        tagRecyclerView.layoutManager = LinearLayoutManager(tagRecyclerView.context)
        tagRecyclerView.adapter = tagTreeAdapter

        // 加载用户统计数据
        loadUserStats()

        // 设置各项点击事件
        requireView().findViewById<IconTitleClickLayout>(R.id.view_click_allnote).setOnClickListener(AllNoteClickListener(this))
        requireView().findViewById<IconTitleClickLayout>(R.id.view_click_image_lib).setOnClickListener(AlbumClickListener(this))
        requireView().findViewById<IconTitleClickLayout>(R.id.view_click_note_replay).setOnClickListener(SideBarReviewClickListener(this))
        requireView().findViewById<IconTitleClickLayout>(R.id.view_click_note_recycle_bin).setOnClickListener(RecycleBinClickListener(this))
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener(SettingsClickListener(this))

        requireView().findViewById<IconTitleClickLayout>(R.id.view_click_note_journey).setOnClickListener(JourneyClickListener(this))

        requireView().findViewById<ConstraintLayout>(R.id.mine_msg_container).setOnClickListener(MessageClickListener(this))

        // 订阅数据
        tagTreeAdapter.nodeClickListener = SideBarTagClickListener(this)
        tagTreeAdapter.setNodeChangeListener(TagSelectionListener(this))
        // Observers tied to viewLifecycleOwner are dropped when the view is destroyed, so
        // re-adding them on each onViewCreated does not duplicate them.
        memoViewModel.memoCountLiveData.observe(viewLifecycleOwner, UserInfoMemoCountObserver(this))
        memoViewModel.userStatsLiveData.observe(viewLifecycleOwner, UserInfoStatsObserver(this))
        // Each emission syncs the tag icon with the list's visibility and re-attaches the toggle,
        // so a refresh keeps the toggle matching the list. Null emissions are ignored.
        tagViewModel.tagTreeNodes.observe(viewLifecycleOwner) {
            it ?: return@observe
            requireView().findViewById<IconTitleClickLayout>(R.id.view_click_more_tag).getIconView().setSelected(requireView().findViewById<RecyclerView>(R.id.rv_alltaglist).visibility == View.VISIBLE)

            requireView().findViewById<IconTitleClickLayout>(R.id.view_click_more_tag).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The icon's selected flag serves as the expanded state: if it is true, the
                    // list becomes GONE and the flag false; if false, the list becomes VISIBLE and
                    // the flag true.
                    val expanded = requireView().findViewById<IconTitleClickLayout>(R.id.view_click_more_tag).getIconView().isSelected()
                    requireView().findViewById<RecyclerView>(R.id.rv_alltaglist).visibility = if (!expanded) View.VISIBLE else View.GONE
                    requireView().findViewById<IconTitleClickLayout>(R.id.view_click_more_tag).getIconView().isSelected = !expanded
                }
            })

            tagTreeAdapter.replaceNodes(it)
            // Posted after replaceNodes so itemCount reflects the new nodes; a count of 0 posts
            // true.
            tagViewModel.emptyState.postValue(tagTreeAdapter.itemCount <= 0)
        }
        BelvoRoSyncService.syncing.observe(viewLifecycleOwner, UserInfoRefreshObserver(this))

        // 初始化获取数据
        memoViewModel.getMemoCount()
        memoViewModel.getUserStats()

        // 数据收集
        LightNoteTracker.track {
            // Logs one "menu"/"page_shown" event of type "show" each time the view is created.
            setCategory("menu")
            setAction("page_shown")
            setType("show")
        }
    }

    /**
     * Getters run on every read, so leftInset follows the current screen width (width minus
     * 13.dpToPx()), while rightInset stays a fixed 1 with no dp conversion.
     */
    private inner class TagSpec : LayoutInsets {
        override val leftInset: Int
            get() = resources.displayMetrics.widthPixels - 13.dpToPx()

        override val topInset: Int
            get() = 144.dpToPx()

        override val rightInset: Int
            get() = 1

        override val bottomInset: Int
            get() = 26.dpToPx()
    }

    /**
     * Null or empty cached JSON leaves the counters and userStats untouched. Otherwise Gson parses
     * it into UserStats and six counters are filled: word count goes through formatLargeCount, the
     * other five through formatCount.
     */
    internal fun loadUserStats() {
        val total = MemoPrefs.getUserDataTotal()
        if (!total.isNullOrEmpty()) {
            userStats = gson.fromJson(total, UserStats::class.java)
            // fromJson may return null, so the counters are only written for a parsed object.
            userStats?.let {
                AppUtils.logInfo("UserInfoFragment userStats is $it")
                requireView().findViewById<NumberAndTitleTextView>(R.id.user_count_lightnote).setCount(CountFormatter.formatCount(it.numOfMemo))
                requireView().findViewById<NumberAndTitleTextView>(R.id.user_count_tagging).setCount(CountFormatter.formatCount(it.numOfTags))
                requireView().findViewById<NumberAndTitleTextView>(R.id.user_count_chart).setCount(CountFormatter.formatLargeCount(it.numOfWords))
                requireView().findViewById<NumberAndTitleTextView>(R.id.user_count_use_day).setCount(CountFormatter.formatCount(it.daysOfUsage))
                requireView().findViewById<NumberAndTitleTextView>(R.id.user_count_current_continuity_day).setCount(CountFormatter.formatCount(it.currentLastingDays))
                requireView().findViewById<NumberAndTitleTextView>(R.id.user_count_current_longest_day).setCount(CountFormatter.formatCount(it.maxLastingDays))
            }
        }
    }

    /**
     * identifier defaults to null, so callers can select a filter type without naming a specific
     * item.
     */
    fun selectSideBarItem(filterType: NoteFilterType, identifier: String? = null) {
        sideBarViewModel.postNoteTypeAndFilter(filterType, identifier)
    }
}
