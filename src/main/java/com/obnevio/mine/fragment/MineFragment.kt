/*
 * Builds and keeps current the account screen: avatar and name, remaining storage for the billing
 * cycle, account tier, sync status, app version, a rotating ad banner and entries to settings,
 * help, wallet and promotions. onViewCreated sets up the fading toolbar, the remote-config-driven
 * entries and one shared click listener. onResume calls updateAccountInfo, which redraws every
 * section and starts async work (background-image request, unread count, promotion updaters) that
 * receives this fragment. A tab-index observer added in onActivityCreated refreshes the screen and
 * starts or stops the banner loop and page callback as the tab changes. Wallet and membership
 * listeners live from onActivityCreated to onDestroy, and the sync-done subscription ends in
 * onDestroyView.
 */
package com.obnevio.mine.fragment

import app.util.AppUtils2
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.AppPreferences
import com.evernote.client.Account
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.AboutPreferenceFragment
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.PromotionListActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.AppUpdateUtils
import com.evernote.util.BillingCycleUtil
import com.evernote.util.StorageUtil
import com.evernote.util.Global
import com.evernote.util.ColorUtil
import com.obnevio.base.BaseFragment
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.main.view.MainTabIndexModel
import com.obnevio.membership.model.MembershipType
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.ad.AdFrameLayout
import com.obnevio.mine.ad.AdsAdapter
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletActivity
import com.obnevio.wallet.WalletManager
import com.obnevio.utils.isEnglishDark
import com.obnevio.websocket.db.WebSocketDbHelper
import com.zhpan.indicator.IndicatorView
import app.remoteconfig.ConfigManager
import image.ImageLoader
import app.membership.MembershipListener
import app.membership.MembershipManager
import app.network.timeout.ErrorLogger
import org.jetbrains.anko.doAsync
import paywall.PaywallConfig
import buildinfo.BuildInfo
import app.note.ServiceLevel
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

/**
 * 我的页面
 */
class MineFragment : BaseFragment(), WalletManager.WalletListener, WalletManager.WalletObserver, MembershipListener {

    fun getPageName() = ""

    /**
     * Finds the manager's account that matches this fragment's account. If it is already the
     * manager's current account, the host activity is rebound to it with true as the second
     * argument. Otherwise it is made the active account.
     */
    internal fun switchToAccount() {
        var acct = Global.accountManager().findAccount(account)
        if (Global.accountManager().account == acct) {
            mActivity.setAccount(acct, true)
        } else {
            Global.accountManager().setActiveAccount(acct)
        }
        mHandler.post { }
    }

    /**
     * Created by updateAccountInfo only when it first gives a fresh pager its adapter and there is
     * more than one ad. The tab observer registers it while its tab is shown and unregisters it
     * otherwise. While it is null, nothing keeps the indicator in step with the pager. The private
     * setter means only this class assigns it.
     */
    var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
        private set
    /**
     * openPromotionList saves this value under PROMOTION_DOT when the promotion list opens. It
     * stays 0 unless something assigns it.
     */
    var promotionDot = 0

    /**
     * Subscription to SyncDone events made by the sync click. It is disposed before each new one
     * so that only one is live, and disposed in onDestroyView.
     */
    private var syncDoneDisposable: Disposable? = null

    init {
        WalletManager.getInstance()
    }

    /**
     * Moves the banner one page ahead every 1500 ms. It only reposts itself while the view exists,
     * the pager has an adapter and there are at least two ads, so failing any check ends the loop
     * until the tab observer posts it again. The page index only grows; the page callback maps it
     * back to an ad with modulo, so with 3 ads page 7 is ad 1.
     */
    internal val autoScrollTask: Runnable = object : Runnable {
        override fun run() {
            // view?. guards against the view being destroyed between posting and running, since
            // requireView would throw then.
            if (view?.findViewById<ViewPager2>(R.id.mine_area_ad) != null && requireView().findViewById<ViewPager2>(R.id.mine_area_ad)!!.adapter != null && adsAdapter.getAdCount() > 1) {
                // While the user's finger is on the ad area, the advance is skipped but the task
                // still reposts, so the carousel pauses without stopping.
                val currentTouchStatus = requireView().findViewById<AdFrameLayout>(R.id.ad_layout).isTouching

                // 无触摸
                if (!currentTouchStatus) {
                    requireView().findViewById<ViewPager2>(R.id.mine_area_ad)!!
                        .setCurrentItem(requireView().findViewById<ViewPager2>(R.id.mine_area_ad)!!.currentItem + 1, true)
                }
                // Reposting from inside run keeps the loop going. The observer calls
                // removeCallbacks before each post so that two loops never run at once.
                requireView().findViewById<ViewPager2>(R.id.mine_area_ad)!!.postDelayed(this, 1500)
            }
        }
    }

    /**
     * One adapter for the fragment's lifetime, reused when the view is rebuilt. Its itemCount
     * decides whether the ad area shows, and getAdCount is the real ad count used for modulo and
     * the indicator.
     */
    val adsAdapter = AdsAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host is that activity type. mActivity is
        // later used for resources, intents and starting activities.
        mActivity = hostActivity as EvernoteFragmentActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching to the container; the view is wired in onViewCreated.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * Undoes the three registrations from onActivityCreated. They follow the fragment's lifetime,
     * not the view's, so they outlive a rebuilt view.
     */
    override fun onDestroy() {
        super.onDestroy()
        WalletManager.getInstance().removeListener(this)
        WalletManager.getInstance().removeObserver(this)
        MembershipManager.getInstance().removeMaterialVipListener(this)
    }

    override fun onDestroyView() {
        // Disposed before super so that no SyncDone callback reaches view code after the view is
        // gone.
        syncDoneDisposable?.dispose()
        syncDoneDisposable = null
        super.onDestroyView()
    }

    private fun setupToolbar() {
        // The toolbar starts hidden, untitled and fully transparent. It fades in as the content
        // scrolls past the user-name label.
        val toolbar = requireView().findViewById<Toolbar>(R.id.mine_toolbar)
        setToolbar(toolbar)
        getToolbar().visibility = View.GONE
        getToolbar().setTitle("")
        getToolbar().findViewById<TextView>(R.id.mine_toolbar_title).text = ""
        getToolbar().alpha = 0F
        requireView().findViewById<NestedScrollView>(R.id.mine_scroll_view).setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            val progress = scrollY * 1.0f / requireView().findViewById<TextView>(R.id.mine_user_name).y
            if (progress > 0.5) {
                // This shadows the outer progress. It maps 0.5..0.833 onto alpha 0..1 and clamps
                // above that, so at 0.84 alpha is already 1.
                val progress = (progress - 0.5f) * 3
                getToolbar().alpha = if (progress > 1) 1F else progress
                getToolbar().setTitle("")
            }
            // Visibility uses the outer, unscaled progress, so at 0.5 or below the toolbar is
            // gone.
            getToolbar().visibility = if (progress > 0.5) View.VISIBLE else View.GONE

            // icon
            if (progress >= 0.6f) {
                requireView().findViewById<ImageView>(R.id.mine_msg_icon).setImageResource(R.drawable.redesign_vd_mine_message_black)
                requireView().findViewById<TextView>(R.id.mine_msg_count).setBackgroundResource(R.drawable.redesign_bg_circle_black)
            } else {
                requireView().findViewById<ImageView>(R.id.mine_msg_icon).setImageResource(R.drawable.redesign_vd_mine_message_white)
                requireView().findViewById<TextView>(R.id.mine_msg_count).setBackgroundResource(R.drawable.redesign_bg_circle_mime)
            }

            // 标题
            if (progress >= 0.84f) {
                // The title comes from the manager's current account, not from this fragment's
                // account.
                val name = Global.accountManager().account.info().displayName
                getToolbar().findViewById<TextView>(R.id.mine_toolbar_title).text = name
            } else {
                getToolbar().findViewById<TextView>(R.id.mine_toolbar_title).text = ""
            }
        }
    }

    private fun updateAvatar() {
        // The avatar URL comes from the manager's current account. The badge shows only when this
        // fragment's account is a business user and is also restricted.
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar).loadAvatar(Global.accountManager().account.info().avatarUrl)
        requireView().findViewById<View>(R.id.mine_user_avatar_badge).visibility = if (account.info().isBusinessUser && account.isRestricted()) View.VISIBLE else View.GONE
    }

    /**
     * The main refresh, run from onResume and the tab observer. Order: date and storage text,
     * background request, account label, upgrade button, sync status, banner setup, version, then
     * the async unread and promotion fetches.
     */
    private fun updateAccountInfo() {
        updateAvatar()
        // Creation date is formatted with a pattern from resources in the default locale.
        requireView().findViewById<TextView>(R.id.mine_user_start_time).text = getString(R.string.redesign_mine_start_use_time, SimpleDateFormat(getString(R.string.expunge_user_account_create_time_format), Locale.getDefault()).format(account.info().accountCreatedDate))
        // Restricted accounts count the business upload size, other accounts the personal one.
        // Remaining is limit minus used: a 60 MB limit with 15 MB used formats 45 MB into the
        // summary. Nothing stops the difference from going negative.
        val userAllotTraffic = if (account.isRestricted()) account.info().bizUploadedSize else account.info().uploaded
        val userMaxTraffic = account.info().uploadLimit


        // Remaining days of the billing cycle, shown in the usage line set below.
        val billingDay = BillingCycleUtil.getRemainingBillingDays(account)

        val userMaxTrafficString = StorageUtil.formatSize(userMaxTraffic)
        var temp = mActivity!!.resources.getString(R.string.redesign_mine_remain_summary, StorageUtil.formatSize(userMaxTraffic - userAllotTraffic))
        val sec = getString(R.string.redesign_mine_remain_summary_prefix)
        temp = temp!!
        val bigSize = mActivity!!.resources.getDimensionPixelSize(R.dimen.size_15_sp)
        val littleSize = mActivity!!.resources.getDimensionPixelSize(R.dimen.size_12_sp)
        val detailSpanned = SpannableString(temp)
        // The summary is split around the prefix string: text before it at 15sp, the prefix at
        // 12sp, the rest at 15sp, all dark gray. Example: index 3 and prefix length 2 give [0,3)
        // large, [3,5) small and [5,end) large. If a translation lacks the prefix, index is -1 and
        // the text shows with no spans.
        val index = temp.indexOf(sec!!)
        if (index > -1) {
            detailSpanned.setSpan(AbsoluteSizeSpan(bigSize), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            detailSpanned.setSpan(AbsoluteSizeSpan(littleSize), index, index + sec.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            detailSpanned.setSpan(AbsoluteSizeSpan(bigSize), index + sec.length, temp.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            detailSpanned.setSpan(ForegroundColorSpan(mActivity!!.resources.getColor(R.color.gray_33)), 0, temp.length, 0)
        }
        // The limit part, " / " plus the formatted limit, is small and lighter and is joined after
        // the summary.
        val maxSizeSpanned = SpannableString(" / " + userMaxTrafficString)

        maxSizeSpanned.setSpan(ForegroundColorSpan(mActivity!!.resources.getColor(R.color.yxcommon_day_ff7a8083_4)), 0, maxSizeSpanned.length, 0)
        maxSizeSpanned.setSpan(AbsoluteSizeSpan(littleSize), 0, maxSizeSpanned.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(R.id.mine_account_remain_space).text = TextUtils.concat(detailSpanned, "", maxSizeSpanned)
        requireView().findViewById<TextView>(R.id.mine_account_usage_desc).text = String.format(mActivity!!.resources.getString(R.string.redesign_mine_usage_desc), billingDay)

        // background image
        val mHomePageListRequest = ErrorLogger.getInstance().newGetRequest()
        // GET to the account's own service URL with its auth token, asking for 10 notes for this
        // user. The callback holds this fragment; loadBackgroundImage in the companion applies a
        // URL to the background view.
        mHomePageListRequest.setUrl(account.info().serviceUrl + "/third/discovery/client/restful/public/blog-user/homepage")
        mHomePageListRequest.addHeader("auth", account.info().authToken)
        mHomePageListRequest.addQueryParam("notePageSize", 10.toString())
        mHomePageListRequest.addQueryParam("userId", account.userId.toString())
        mHomePageListRequest.enqueue(MineHomeBackgroundCallback(this))

        updateAccountType()
        // Hidden only for an account that is super VIP and not pro; every other mix, including pro
        // super VIP, shows the upgrade button.
        requireView().findViewById<ConstraintLayout>(R.id.mine_btn_account_upgrade).visibility = if (!account.info().isPro && account.info().isSuperVip) View.GONE else View.VISIBLE
        updateSyncStatus()

        // The ad area hides when there is no banner list or the adapter is empty; this method
        // never fills the adapter.
        if (AppUtils2.getAdBannerList() == null || adsAdapter.itemCount == 0) {
            requireView().findViewById<AdFrameLayout?>(R.id.ad_layout).visibility = View.GONE
        } else {
            requireView().findViewById<AdFrameLayout?>(R.id.ad_layout).setOnUserTouchListener(MineAdVisibilityListener(this))
            requireView().findViewById<View>(R.id.ad_layout).visibility = View.VISIBLE
            // A new view brings a new pager with no adapter, so this setup runs once per view, and
            // later onResume calls skip it.
            if (requireView().findViewById<ViewPager2>(R.id.mine_area_ad).adapter == null) {
                requireView().findViewById<ViewPager2>(R.id.mine_area_ad).orientation = ViewPager2.ORIENTATION_HORIZONTAL
                requireView().findViewById<ViewPager2>(R.id.mine_area_ad).adapter = adsAdapter

                // With zero or one ad there is nothing to page between, so the indicator hides and
                // no page callback is built.
                if (adsAdapter.getAdCount() <= 1) {
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).visibility = View.GONE
                } else {
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).visibility = View.VISIBLE
                    // call following methods to ensure indicator View's methods can work correctly
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).setSliderColor(
                        Color.parseColor("#D8D8D8"),
                        Color.parseColor(if (isEnglishDark()) "#313131" else "#00B548")
                    )
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).setSliderWidth(DisplayUtil.dpToPx(requireView().findViewById<IndicatorView>(R.id.indicator_view).context, 6f), DisplayUtil.dpToPx(requireView().findViewById<IndicatorView>(R.id.indicator_view).context, 16f))
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).setSliderHeight(DisplayUtil.dpToPx(requireView().findViewById<IndicatorView>(R.id.indicator_view).context, 6f))
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).setIndicatorStyle(4)
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).setSlideMode(4)
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).setPageSize(adsAdapter.getAdCount())
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).notifyDataChanged()

                    // Built here but registered by the tab observer. Each position is reduced with
                    // modulo ad count, so with 4 ads page 9 moves the indicator to slot 1.
                    pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                            // Passing the offset on lets the indicator slide along with the swipe
                            // instead of jumping.
                            requireView().findViewById<IndicatorView>(R.id.indicator_view).onPageScrolled(
                                position % adsAdapter.getAdCount(),
                                positionOffset,
                                positionOffsetPixels
                            )

                        }

                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)

                            requireView().findViewById<IndicatorView>(R.id.indicator_view).onPageSelected(position % adsAdapter.getAdCount())

                            // 轮播展示上报
                            val map = HashMap<String, String?>().apply {
                                put("carousels", "${(position % adsAdapter.getAdCount() + 1)}")
                            }
                            AnalyticsTracker.trackEventWithParams("my_banner", "show_banner", "", null, map)
                        }
                    }

                }
            }
        }
        updateVersionText()

        // The unread message count loads asynchronously; the listener holds this fragment.
        WebSocketDbHelper.fetchUnreadCount(MineMsgCountListener(this))
        // doAsync runs both promotion updaters off the main thread.
        doAsync(task = PromotionBannerUpdater(this))
        doAsync(task = PromotionDotUpdater(this))
        if (!account.info().isBusinessUser && account.info().canPurchaseAny()) {
            Objects.requireNonNull(WalletManager.getInstance())
            Objects.requireNonNull(WalletManager.getInstance())
            Objects.requireNonNull(WalletManager.getInstance())
            Objects.requireNonNull(WalletManager.getInstance())
        }
    }

    private fun updateAccountType() {
        // Also called from onActiveAccountChanged, which refreshes only the label, icon and
        // account rows.
        updateAccountInfoText()
    }

    // 更新账户信息文本和图标
    private fun updateAccountInfoText() {
        updateAvatar()
        // Super VIP wins over any service level. BASIC and PLUS_MINUS share the basic label, and a
        // restricted business user at PREMIUM sees the business email instead. With no else
        // branch, this when expression must list every ServiceLevel constant.
        requireView().findViewById<TextView>(R.id.mine_account_type).text = if (account.info().isSuperVip) {
            getString(R.string.master)
        } else when (account.info().serviceLevel) {
            ServiceLevel.BASIC -> {
                getString(R.string.redesign_account_basic)
            }
            ServiceLevel.PLUS_MINUS -> {
                getString(R.string.redesign_account_basic)
            }
            ServiceLevel.PLUS -> {
                getString(R.string.redesign_account_plus)
            }
            ServiceLevel.PREMIUM -> {
                if (account.info().isBusinessUser && account.isRestricted()) {
                    account.info().businessUserEmail
                } else {
                    getString(R.string.redesign_account_premium)
                }
            }
            ServiceLevel.PRO -> {
                getString(R.string.redesign_account_pro)
            }
            ServiceLevel.BUSINESS -> {
                getString(R.string.redesign_account_business)
            }
        }
        // The icon follows the default account, not this fragment's. BUSINESS, and PLUS_MINUS
        // through else, give null, so the run block is skipped and the drawables from an earlier
        // call remain.
        when (Global.defaultAccount().info().serviceLevel) {
            ServiceLevel.BASIC -> {
                R.drawable.ic_account_basic
            }
            ServiceLevel.PLUS -> {
                R.drawable.ic_account_plus
            }
            ServiceLevel.PREMIUM -> {
                R.drawable.ic_account_premium
            }
            ServiceLevel.PRO -> {
                if (Global.defaultAccount().info().isSuperVip) {
                    R.drawable.ic_aacount_super_vip
                } else {
                    R.drawable.ic_account_pro
                }
            }
            ServiceLevel.BUSINESS -> {
                null
            }
            else -> null
        }?.run {
            // Inside run, this is the chosen drawable id. The right arrow is always set, and the
            // left tier icon is dropped for restricted business users.
            val rightDrawable = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
            val leftDrawable = if (!account.info().isBusinessUser || !account.isRestricted()) {
                resources.getDrawable(this, null)!!.apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
            } else {
                null
            }
            requireView().findViewById<TextView>(R.id.mine_account_type).setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null)
        }

        // 商业版
        if (account.info().isBusinessUser) {
            // Business users get both account rows with the same display name. The business row
            // shows the business email and is checked when restricted; the personal row shows the
            // personal email and is checked when isLocal. refresh follows the setters, and each
            // row's click listener holds this fragment.
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.VISIBLE
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setMName(account.info().displayName)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setMName(account.info().displayName)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setMAvatar("")
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setMAvatar("")
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setMEmail(account.info().businessUserEmail)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setMEmail(account.info().email)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setChecked(account.isRestricted())
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setChecked(account.isLocal)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setBusiness(true)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setBusiness(false)
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).refresh()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).refresh()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).setOnClickListener(PersonalAccountClickListener(this))
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).setOnClickListener(BusinessAccountClickListener(this))
        }
        // 个人
        else {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.GONE
        }

        // This method always hides the homepage entry, even though onViewCreated gives it an arrow
        // and a click listener.
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).visibility = View.GONE
    }

    private fun updateSyncStatus() {
        // Hides the spinner that the sync click shows and shows the account's stored status
        // message. refreshSyncStatus exposes this to outside callers.
        requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.mine_btn_sync_desc).text = account.info().syncStatus.statusMsg
    }

    private fun updateVersionText() {
        // The installed package versionName gets a suffix from the first true flag: isDismissed
        // gives CI, isEligible gives Dev, isTrialActive gives Beta. A CI or Beta build also gets "
        // <build line/hash>", so Beta becomes "X Beta <build line/hash>".
        var versionName = ""
        try {
            versionName = mActivity!!.packageManager.getPackageInfo(mActivity!!.packageName, 0).versionName

            when {
                Global.features().isDismissed -> versionName = "$versionName CI"
                Global.features().isEligible -> versionName = "$versionName Dev"
                Global.features().isTrialActive -> versionName = "$versionName Beta"
                else -> {
                    // Not changing the version name.
                }
            }

            if (Global.features().isDismissed || Global.features().isTrialActive) {
                val info = BuildInfo.getInstance(Evernote.getEvernoteApplicationContext())
                val buildLine = mActivity!!.resources.getString(R.string.build, info.get(BuildInfo.Section.BUILD, BuildInfo.Key.REVISION))
                val hash = info.get(BuildInfo.Section.BUILD, BuildInfo.Key.GIT_HASH)
                versionName += " <$buildLine/$hash>"
            }
        } catch (e: Exception) {
            // Any exception is printed and versionName keeps whatever it held, possibly empty, so
            // the label is still set below.
            e.printStackTrace()
        }
        requireView().findViewById<TextView>(R.id.mine_current_version).text = mActivity!!.resources.getString(R.string.version_number, versionName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These three registrations are undone in onDestroy.
        WalletManager.getInstance().addListener(this)
        WalletManager.getInstance().addObserver(this)
        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, this)
        // The observer is tied to this fragment's view lifecycle, so it is removed when the view
        // is destroyed. Each branch needs the fragment's view, and requireView throws when none
        // exists.
        ViewModelProvider(hostActivity!!, ViewModelProvider.AndroidViewModelFactory.getInstance(Evernote.getEvernoteApplicationContext() as android.app.Application)).get(MainTabIndexModel::class.java).tabIndex.observe(viewLifecycleOwner) { tabIndex ->
            if (tabIndex == 3) {
                // When tab value 3 arrives, the whole screen refreshes, the page callback is
                // registered if one exists, and the auto-scroll restarts after 1500 ms. It is
                // removed first so that repeated values don't start a second loop.
                refreshAccountInfo(this)
                if (pageChangeCallback != null) {
                    requireView().findViewById<ViewPager2?>(R.id.mine_area_ad).registerOnPageChangeCallback(
                        pageChangeCallback ?: throw NullPointerException()
                    )
                }
                requireView().findViewById<ViewPager2?>(R.id.mine_area_ad).removeCallbacks(autoScrollTask)
                requireView().findViewById<ViewPager2?>(R.id.mine_area_ad).postDelayed(autoScrollTask, 1500L)
            } else {
                // On any other tab the callback is unregistered and auto-scroll stops, so a hidden
                // banner neither pages nor logs show events.
                if (pageChangeCallback != null) {
                    requireView().findViewById<ViewPager2?>(R.id.mine_area_ad).unregisterOnPageChangeCallback(
                        pageChangeCallback ?: throw NullPointerException()
                    )
                }
                requireView().findViewById<ViewPager2?>(R.id.mine_area_ad).removeCallbacks(autoScrollTask)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume redraws everything and repeats the background request and async fetches.
        updateAccountInfo()
    }

    /** 点击监听 */
    private val clickListener = View.OnClickListener { v: View ->
        when (v.id) {
            // 用户头像
            R.id.mine_user_avatar, R.id.mine_user_name, R.id.mine_user_start_time, R.id.mine_area_account_info, R.id.mine_account_type -> {
                // Opens the preference activity on the account-info fragment through the standard
                // ":android:show_fragment" extra, with account data attached. CLEAR_TOP reuses an
                // existing instance in the task.
                val intent = Intent()
                intent.setClass(requireContext(), EvernotePreferenceActivity::class.java)
                intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
                Global.accountManager().putAccountInfo(intent, account)
                AnalyticsTracker.trackValueEvent("internal_android_click", "NoteListFragment", "accountInfo", 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // 优惠活动
            R.id.mine_activities_layout -> openPromotionList(this)
            // 同步
            R.id.mine_area_sync -> {
                // The spinner and syncing text show at once. A manual sync starts only when none
                // is running for the current account; otherwise an immediate sync is requested.
                // The start notice is sent either way.
                requireView().findViewById<View>(R.id.mine_btn_sync_pb).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mine_btn_sync_desc).text = getString(R.string.redesign_mine_syncing)
                if (!SyncService.isSyncInProgress(Global.accountManager().account)) {
                    Log.d(BaseFragment.logTag, "startManualSync()")
                    app.text.InfoLogHelper.requestSyncFrom(MineFragment::class.java, "manual sync via redesign mime,", context, SyncService.SyncOptions(false, SyncService.SyncType.MANUAL))
                } else {
                    SyncService.requestImmediateSync()
                }
                Global.syncEventSender().notifySyncStarted()

                // 注册监听
                syncDoneDisposable?.dispose()
                // Any earlier subscription is disposed first so repeated taps don't stack
                // handlers. Events are watched on io and delivered on the main thread, because the
                // consumers receive this fragment.
                syncDoneDisposable = SyncService.observeEvents(SyncEvent.SyncDone::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UserUpdateConsumer<Any>(this), ErrorConsumer<Any>(this), Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }
            // 升级账户
            R.id.mine_btn_account_upgrade -> {
                // An account that can buy and is pro gets the pro label; every other case,
                // including accounts that can't buy, gets the perm label.
                val position = if (account.info().canPurchaseAny()) {
                    if (account.info().isPro) "pro_account_button_settings" else "perm_account_button_settings"
                } else {
                    "perm_account_button_settings"
                }
                var intent: Intent?
                intent = DisplayUtil.createTierIntent(account, mActivity, null, position)
                startActivity(intent)
            }
            // 消息
            R.id.mine_msg_container -> MineMessageActivity.createIntent(mActivity).run {
                mActivity!!.startActivity(this)
            }
            // 设置
            R.id.mine_settings -> {
                // Records a paywall visit and a click, then opens the preference activity on its
                // default screen.
                PaywallConfig.trackVisit()
                AnalyticsTracker.trackValueEvent("internal_android_click", "HomeDrawerFragment", "settings", 0)
                val intent = Intent()
                intent.setClass(requireActivity(), EvernotePreferenceActivity::class.java)
                startActivity(intent)
            }
            // 帮助
            R.id.mine_help -> {
                AnalyticsTracker.trackEvent("redesign", "my_account", "help_click", null as String?)
                val intent = Intent()
                intent.setClass(requireActivity(), EvernotePreferenceActivity::class.java)
                intent.putExtra(":android:show_fragment", HelpPreferenceFragment::class.java.name)
                Global.accountManager().putAccountInfo(intent, account)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // 关于
            R.id.mine_about -> {
                AnalyticsTracker.trackEvent("redesign", "my_account", "about_click", null as String?)
                val intent = Intent()
                intent.setClass(context!!, EvernotePreferenceActivity::class.java)
                intent.putExtra(":android:show_fragment", AboutPreferenceFragment::class.java.name)
                Global.accountManager().putAccountInfo(intent, account)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            // 检查更新
            R.id.mine_update_check_layout -> {
                AnalyticsTracker.trackValueEvent("update", "click_update", "update_entrance", 1)
                // The version label shows a checking message. With no network it is replaced at
                // once and logged; otherwise the update check runs with a callback that holds this
                // fragment.
                requireView().findViewById<TextView>(R.id.mine_current_version).text = getString(R.string.checking_for_updates)
                if (NetworkUtils.isNetworkUnreachable(mActivity)) {
                    requireView().findViewById<TextView>(R.id.mine_current_version).text = getString(R.string.network_is_unreachable)
                    AnalyticsTracker.trackValueEvent("settings", "support", "check_update", 0)
                } else {
                    AppUpdateUtils.checkForUpdate(hostActivity, MineUpdateCallback(this), 2)
                }
            }
            // 笔记时光轴
            R.id.mine_yx_homepage -> {
                // This click is only tracked; nothing opens.
                AnalyticsTracker.trackEvent("redesign", "my_account", "my_homepage_click", null as String?)
            }
            // 赚返现金
            R.id.my_rewards -> {
                // The rewards URL comes from remote config, with "" as default. An empty value
                // makes the click do nothing, with no tracking.
                val rewardsUrl = ConfigManager.getInstance().getValue("my_rewards_url", "")
                if (!TextUtils.isEmpty(rewardsUrl)) {
                    startActivity(WebActivity.createCookieIntent(mActivity, Uri.parse(rewardsUrl), true, true))
                    AnalyticsTracker.trackEvent("2020_double_11_promotion", "click_home_lottery_5", "", null as String?)
                }
            }
            //我的钱包
            R.id.wallet_layout -> {
                // The wallet and transcription rows are shown only to non-business accounts that
                // can buy.
                mActivity!!.startActivity(Intent(mActivity, WalletActivity::class.java))
                AnalyticsTracker.trackEvent("wallet", "entrance", "click", null as String?)
            }
            //语音转写
            R.id.transcriptions -> {
                TranscriptionsPaymentActivity.createIntent(mActivity).run {
                    mActivity!!.startActivity(this)
                }
                AnalyticsTracker.trackEvent("transcriptions", "entrance", "click", null as String?)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Entry visibility is decided here once per view, from remote config and the account, and
        // is not rechecked on resume.
        setupToolbar()
        val promissionDrawable = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
        ColorUtil.tint(promissionDrawable, resources.getColor(R.color.redesign_yx_homepage_color), true)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setCompoundDrawablesWithIntrinsicBounds(null, null, promissionDrawable, null)
        // The promotion icon needs a non-empty logo URL, a non-business account that can buy, the
        // entrance flag and an active promotion. Glide then loads the URL into that same view.
        val url = ConfigManager.getInstance().getValue("promotion_activity_logo", "")
        if (TextUtils.isEmpty(url) || account.info().isBusinessUser || !account.info().canPurchaseAny()) {
            requireView().findViewById<View>(R.id.promotion_icon).visibility = View.GONE
        } else {
            val enable = ConfigManager.getInstance().getValue("promotion_entrance_enable", false)
            if (enable && DisplayUtil.isPromotionActive()) {
                requireView().findViewById<ImageView>(R.id.promotion_icon)!!.visibility = View.VISIBLE
                Glide.with(requireView().findViewById<ImageView>(R.id.promotion_icon)!!).load(url).into(requireView().findViewById<ImageView>(R.id.promotion_icon)!!)
                AnalyticsTracker.trackEvent("2020_double_11_promotion", "show_home_lottery_4", "", null as String?)
            } else {
                requireView().findViewById<View>(R.id.promotion_icon)!!.visibility = View.GONE
            }
        }
        // Rewards shows only when the config flag is on, the promotion is active, the account is
        // non-business and can buy, and ENABLE_PROMOTION_FLOAT is not false (it defaults to true).
        if (ConfigManager.getInstance().getValue("my_rewards_entrance", false) && DisplayUtil.isPromotionActive()) {
            if (!account.info().isBusinessUser && account.info().canPurchaseAny()) {
                if (AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("ENABLE_PROMOTION_FLOAT", true)) {
                    requireView().findViewById<TextView>(R.id.my_rewards)!!.visibility = View.VISIBLE
                    AnalyticsTracker.trackEvent("2020_double_11_promotion", "show_home_lottery_5", "", null as String?)
                } else {
                    requireView().findViewById<View>(R.id.my_rewards)!!.visibility = View.GONE
                }
            } else {
                requireView().findViewById<View>(R.id.my_rewards)!!.visibility = View.GONE
            }
        } else {
            requireView().findViewById<View>(R.id.my_rewards)!!.visibility = View.GONE
        }
        if (!account.info().isBusinessUser && account.info().canPurchaseAny()) {
            requireView().findViewById<View>(R.id.wallet_layout)!!.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.transcriptions_layout)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.wallet_layout)!!.visibility = View.GONE
            requireView().findViewById<View>(R.id.transcriptions_layout)!!.visibility = View.GONE
        }
        // The course entry is always hidden.
        requireView().findViewById<View?>(R.id.my_course)!!.visibility = View.GONE
        // 钱包活动入口
        val walletPromotionEnable = ConfigManager.getInstance().getValue("mine_wallet_promotion_enable", false)
        // The flag controls visibility, while the text is set either way, defaulting to empty.
        requireView().findViewById<TextView>(R.id.promotion_text)!!.visibility = if (walletPromotionEnable) View.VISIBLE else View.GONE
        // 钱包活动入口文案
        val walletPromotionText = ConfigManager.getInstance().getValue("mine_wallet_promotion_text", "")
        requireView().findViewById<TextView>(R.id.promotion_text)!!.text = walletPromotionText
        // Every clickable view shares clickListener, which dispatches on the view id. The
        // transcription listener goes on R.id.transcriptions, while visibility is switched on its
        // layout.
        requireView().findViewById<View?>(R.id.mine_user_avatar).setOnClickListener(clickListener)
        requireView().findViewById<TextView?>(R.id.mine_user_name).setOnClickListener(clickListener)
        requireView().findViewById<TextView?>(R.id.mine_user_start_time).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout?>(R.id.mine_area_account_info).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_account_type).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_msg_container).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.my_rewards)!!.setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_btn_account_upgrade).setOnClickListener(clickListener)
        requireView().findViewById<RelativeLayout>(R.id.wallet_layout)!!.setOnClickListener(clickListener)
        requireView().findViewById<TextView>(R.id.transcriptions)!!.setOnClickListener(clickListener)
        requireView().findViewById<View?>(R.id.mine_activities_layout).setOnClickListener(clickListener)
        requireView().findViewById<TextView?>(R.id.mine_settings).setOnClickListener(clickListener)
        requireView().findViewById<TextView?>(R.id.mine_help).setOnClickListener(clickListener)
        requireView().findViewById<TextView?>(R.id.mine_about).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.mine_update_check_layout).setOnClickListener(clickListener)
        requireView().findViewById<ConstraintLayout?>(R.id.mine_area_sync).setOnClickListener(clickListener)
    }

    /**
     * Helpers take the fragment as an argument. The public ones let other classes reach private
     * refresh and account methods.
     */
    companion object {
        private fun refreshAccountInfo(fragment: MineFragment) {
            fragment.updateAccountInfo()
        }

        private fun openPromotionList(fragment: MineFragment) {
            // 引导跳转埋点
            AnalyticsTracker.trackEvent("internal_android_click", "enter_perk_list", "promotions", null as String?)
            val intent = Intent()
            intent.setClass(fragment.requireActivity(), PromotionListActivity::class.java)
            fragment.startActivity(intent)
            // After the list opens, the current promotionDot is saved to global prefs with apply,
            // which writes asynchronously.
            AppPreferences.getGlobalPrefs().edit().putInt("PROMOTION_DOT", fragment.promotionDot).apply()
        }

        fun refreshSyncStatus(fragment: MineFragment) {
            fragment.updateSyncStatus()
        }

        fun refreshVersionText(fragment: MineFragment) {
            fragment.updateVersionText()
        }

        fun loadBackgroundImage(fragment: MineFragment, url: String?) {
            // A null or empty URL, or an exception from ImageLoader, leaves the default drawable
            // as the view's background. Otherwise the image loads with the account's auth token as
            // header and the same drawable as default.
            if (!TextUtils.isEmpty(url)) {
                try {
                    ImageLoader.load(
                        fragment.requireView().findViewById(R.id.mine_bg_image),
                        mapOf("auth" to fragment.account.authToken),
                        url,
                        R.drawable.homepage_default_bg
                    )
                } catch (e: Exception) {
                    fragment.requireView().findViewById<ImageView>(R.id.mine_bg_image).setBackgroundResource(R.drawable.homepage_default_bg)
                }
            } else {
                fragment.requireView().findViewById<ImageView>(R.id.mine_bg_image).setBackgroundResource(R.drawable.homepage_default_bg)
            }
        }

        fun switchAccount(fragment: MineFragment) {
            fragment.switchToAccount()
        }
    }

    override fun onActiveAccountChanged(account: Account) {
        // Refreshes only the tier label, icon and account rows. Storage, banner and version wait
        // for the next updateAccountInfo.
        updateAccountType()
    }
}
