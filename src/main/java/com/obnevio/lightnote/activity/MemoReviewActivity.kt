/*
 * Sets up three tabs over a ViewPager2, each holding one review-setting fragment and titled from a
 * parallel array of strings. The back, upgrade and paywall-mask taps go to their own listeners.
 * Membership data from LightNoteMembershipDisplayInfoVM is observed by PaywallVisibilityObserver,
 * which is handed this activity.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.fragment.ReviewRemindFragment
import com.obnevio.lightnote.fragment.WidgetReviewSettingFragment
import com.obnevio.lightnote.fragment.WxReviewSettingFragment
import com.obnevio.lightnote.viewmodel.LightNoteMembershipDisplayInfoVM

/**
 * Reviewing old memos: how they come back, as reminders, through the WeChat account or on the
 * home-screen widget, one tab each. Members only: others see the upgrade mask over the tabs.
 */
class MemoReviewActivity : BaseActivity() {

    private val membershipViewModel by viewModels<LightNoteMembershipDisplayInfoVM>()

    override fun getLayoutId(): Int = R.layout.activity_memo_review

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(MemoReviewCloseListener(this))
        findViewById<TextView>(R.id.upgrade_now).setOnClickListener(ReviewUpgradeClickListener(this))
        // A click listener makes the mask clickable, so taps on it are consumed there and do not
        // reach the tabs underneath.
        findViewById<android.view.View>(R.id.paywall_mask).setOnClickListener(PaywallMaskClickListener)
        val pager = findViewById<ViewPager2>(R.id.review_view_pager)
        // The order of this list must match titles below: page i is titled titles[i].
        pager.adapter = FragmentListPagerAdapter(listOf(ReviewRemindFragment(), WxReviewSettingFragment(), WidgetReviewSettingFragment()), this)
        val titles = intArrayOf(R.string.memo_review_tab_remind, R.string.memo_review_tab_wechat, R.string.memo_review_tab_widget)
        // Called for each page when the mediator attaches; titles has three entries, so the
        // adapter must offer no more than three pages.
        TabLayoutMediator(findViewById<TabLayout>(R.id.review_tab_layout), pager) { tab, position ->
            tab.setText(titles[position])
            TabIndicatorRemover.onConfigureTab(tab, position)
        }.attach()
        // Observed with this activity as the lifecycle owner, so updates arrive only while it is
        // started and the observer is removed on destroy.
        membershipViewModel.membershipLiveData.observe(this, PaywallVisibilityObserver(this))
    }

    override fun isPinLockable(): Boolean = false
}
