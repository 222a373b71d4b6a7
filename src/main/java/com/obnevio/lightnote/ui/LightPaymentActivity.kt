/*
 * Shows a purchase page where the user picks a subscription SKU, creates an order through the
 * shared PaymentService singleton, pays it, and then polls the order status until it settles.
 * onCreate takes the offer and promo codes from the intent, builds the user header, the privilege
 * list and the SKU list, observes the view model's LiveData and asks it to load data. Choosing a
 * payment way submits an order, and payOrder pays it; the service then reports back through
 * onPaid, onPayPending, onPayError or onCancel. While a poll is running, mHandler holds the next
 * queryOrder and the PAYSTATE_DIALOG progress dialog stays shown, so each exit path clears both.
 */
package com.obnevio.lightnote.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.paymentNew.PayTab.common.PaymentCommonUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.SubscriptionInstructionsActivity
import com.obnevio.lightnote.adapter.PrivilegeListAdapter
import com.obnevio.lightnote.adapter.SkuListAdapter
import com.obnevio.lightnote.membership.LightUserInfoManager
import com.obnevio.lightnote.membership.bean.LightSkuDetail
import com.obnevio.lightnote.ui.dialog.LightPaymentDialog
import com.obnevio.lightnote.ui.dialog.PayResultDialog
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.viewmodel.LightPaymentViewModel
import com.obnevio.wallet.PaymentService
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.reply.model.Order
import java.text.DecimalFormat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.device.LogcatLogger
import term.TermUtil
import buildinfo.BuildInfo
import pay.PayType
import android.util.Log

/**
 * 轻笔记支付页面
 * 处理商品购买、支付流程
 */
class LightPaymentActivity : EvernoteFragmentActivity(), LightPaymentDialog.PurchaseCallback, PaymentService.PaymentCallback {
    /**
     * Passed to every submitOrder, queryOrder and createThirdPartyOrder call, and used as the
     * page-shown tracking label; set in onCreate from the intent extra or the launch URI.
     */
    private var offerCode: String? = null
    private var promoCode: String? = null
    internal var skuAdapter: SkuListAdapter? = null
    internal var privilegeAdapter: PrivilegeListAdapter? = null
    /**
     * Counts the queryOrder polls that onPayPending has actually sent since the last reset; it is
     * compared with the service's maxPollCount.
     */
    private var retryCount = 0
    /**
     * Assigned at the start of onCreate, before any observer, listener or companion helper reads
     * it.
     */
    internal lateinit var viewModel: LightPaymentViewModel
    override fun initToolbar() {
        super.initToolbar()
        val toolbar = findViewById<Toolbar>(R.id.light_payment_toolbar)
        // The navigation icon closes the page, as the home icon does below.
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onActionBarHomeIconClicked() {
        super.onActionBarHomeIconClicked()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return with RESULT_CANCELED, or with request code 1006, shows the progress dialog and
        // asks for the order status; the answer arrives through the PaymentCallback methods of
        // this class.
        if (resultCode == RESULT_CANCELED || requestCode == 1006) {
            betterShowDialog(PAYSTATE_DIALOG)
            PaymentService.getInstance().queryOrder(offerCode)
        }
    }

    override fun onCancel() {
        // Stops any queued poll before the dialog is removed, so a late query cannot reopen the
        // flow.
        resetPolling(1)
        betterRemoveDialog(PAYSTATE_DIALOG)
        ToastUtils.showToast(R.string.yx_payment_cancelled)
    }

    /**
     * The order is null when this is reached from the free-trial-already-exists path in
     * onPaymentWaySelected.
     */
    override fun onPaid(order: Order?) {
        betterRemoveDialog(PAYSTATE_DIALOG)
        // 支付成功后延迟刷新用户信息
        lifecycleScope.launch {
            // The wait runs in lifecycleScope, so the refresh is dropped if the activity is
            // destroyed first.
            delay(500)
            LightUserInfoManager.fetch()
        }
        // 显示支付成功弹窗
        val config = PayResultDialog.PayResultConfig().apply {
            logoRes = R.drawable.logo_pay_result_success
            title = getString(R.string.pay_result_success_title)
            desc = getString(R.string.pay_result_success_desc)
            actionText = getString(R.string.pay_result_success_action)
            actionBgRes = R.drawable.background_pay_success
            actionTextColor = Color.parseColor("#ffffff")
            // Both actions receive this activity, so the dialog buttons can finish or reset this
            // page.
            primaryAction = PaymentFinishResetAction(this@LightPaymentActivity)
            secondaryAction = PaymentFinishAction(this@LightPaymentActivity)
        }
        PayResultDialog(config).show(supportFragmentManager, "PayResultDialog")
        // 应用日志
        LightNoteTracker.track(UpgradeSuccessLogger(this))
    }

    override fun onPayError(code: String) {
        resetPolling(2)
        betterRemoveDialog(PAYSTATE_DIALOG)
        // When showNotInstalledToast returns true, its toast is the only feedback and no failure
        // dialog is shown.
        if (PaymentCommonUtils.showNotInstalledToast(code)) {
            return
        }
        showPayFailureDialog()
    }

    override fun onPayPending() {
        // Drops any poll that is already queued, so only one queryOrder waits at a time.
        mHandler.removeCallbacksAndMessages(null)
        // With a maxPollCount of 5, five polls are sent about one second apart; the sixth pending
        // reply then hides the dialog, resets the counter and shows the failure dialog.
        if (retryCount >= PaymentService.getInstance().maxPollCount) {
            betterRemoveDialog(PAYSTATE_DIALOG)
            retryCount = 0
            showPayFailureDialog()
            return
        }
        mHandler.postDelayed({
            PaymentService.getInstance().queryOrder(offerCode)
            // The counter rises only after the query is sent, so a poll cancelled before it runs
            // is not counted.
            retryCount++
        }, 1000L)
    }

    override fun onStop() {
        // Leaving the screen stops polling and hides the dialog; polling restarts only through
        // onActivityResult or a new payment selection.
        mHandler.removeCallbacksAndMessages(null)
        betterRemoveDialog(PAYSTATE_DIALOG)
        super.onStop()
    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        // Detaches from the singleton service so it cannot call back into a destroyed activity.
        PaymentService.getInstance().setCallback(null)
        betterRemoveDialog(PAYSTATE_DIALOG)
        super.onDestroy()
    }

    override fun onPaymentWaySelected(paymentWay: PaymentWay) {
        mHandler.removeCallbacksAndMessages(null)
        resetPolling(0)
        // Registers this activity for the callbacks of the coming order; onDestroy removes it
        // again.
        PaymentService.getInstance().setCallback(this)
        betterShowDialog(PAYSTATE_DIALOG)

        val selectedSku = viewModel.getSelectedSkuLive().value
        val tierData = viewModel.getTierDataLive().value

        // A missing tier or SKU becomes empty strings and a non-trial order.
        val redemptionCode = tierData?.redemptionCode ?: ""
        val skuCode = selectedSku?.skuCode ?: ""
        val isFreeTrialSku = selectedSku?.isFreeTrialSku ?: false
        // The pay type is sent as a string and falls back to the default PayType when none is
        // chosen.
        val payType = viewModel.getPayTypeLive().value?.toString() ?: PayType.ALIPAY_APP.payType().toString()

        // Free-trial SKUs drop the redemption code and send the literal "3" and the pay type
        // instead; other SKUs send the redemption code and leave those two arguments null.
        PaymentService.getInstance().submitOrder(
            skuCode,
            offerCode,
            if (isFreeTrialSku) null else redemptionCode,
            null,
            null,
            if (isFreeTrialSku) "3" else null,
            if (isFreeTrialSku) payType else null,
            object : PaymentService.OrderCallback {
                override fun onOrderCreated(result: OrderResult) {
                    // An existing free-trial order counts as success, so the success dialog is
                    // shown without paying.
                    if ("FREE_TRIAL_ORDER_EXISTED" == result.code) {
                        betterRemoveDialog(PAYSTATE_DIALOG)
                        onPaid(null)
                    } else {
                        // An empty order number goes through onPayError with an empty code. A null
                        // order is not caught here and reaches payOrder as "", which only removes
                        // the dialog.
                        if (result.order?.orderNumber?.isEmpty() == true) {
                            onPayError("")
                            return
                        }
                        payOrder(result.order?.orderNumber ?: "")
                    }
                }

                override fun onOrderFailed() {
                    // A failed order only removes the dialog; no toast or failure dialog is shown
                    // here.
                    betterRemoveDialog(PAYSTATE_DIALOG)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content is drawn edge to edge, and the toolbar gets its status bar padding from
        // StatusBarInsetsListener below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[LightPaymentViewModel::class.java]
        // Non-empty extras win; otherwise the offerCode and promoCode query parameters of the
        // launch URI are used, which leaves the field null when the intent has no URI.
        offerCode = intent.getStringExtra("OFFER_CODE_INTENT_EXTRA") ?: ""
        promoCode = intent.getStringExtra("PROMO_CODE_INTENT_EXTRA") ?: ""
        if (offerCode == null || offerCode!!.isEmpty()) {
            offerCode = intent.data?.getQueryParameter("offerCode")
        }
        if (promoCode == null || promoCode!!.isEmpty()) {
            promoCode = intent.data?.getQueryParameter("promoCode")
        }
        // Passing false gives light status bar icons over the transparent status bar set in
        // setStatusBarColor.
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(false)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<Toolbar>(R.id.light_payment_toolbar), StatusBarInsetsListener)
        initToolbar()
        val userInfo = Global.accountManager().getAccount().info()
        // 用户名称
        val userNameView = findViewById<TextView>(R.id.light_user_name)
        // Business users see their business name instead of their user name.
        userNameView.text = if (userInfo.isBusinessUser) userInfo.businessName else userInfo.username

        // 用户头像
        val userAvatarView = findViewById<AvatarImageView>(R.id.light_user_avatar)
        userAvatarView.loadAvatar(userInfo.getAvatarUrl())

        // 用户当前等级
        val upgradeView = findViewById<TextView>(R.id.light_user_level)
        val isPremium = Global.accountManager().getAccount().info().isPremium
        upgradeView.text = getString(if (isPremium) R.string.premium else R.string.basic)

        //权益列表
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.privileges_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.privileges_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.privileges_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Kotlin's indexed set on Rect is set(left, top, right, bottom), so each privilege
                // row gets a 10dp gap above and below.
                outRect[0, resources.getDimensionPixelSize(R.dimen.ui_10_dp), 0] = resources.getDimensionPixelSize(R.dimen.ui_10_dp)
            }
        })
        // Reuses an adapter that already exists instead of creating a second one.
        privilegeAdapter = privilegeAdapter ?: PrivilegeListAdapter(this)
        findViewById<RecyclerView>(R.id.privileges_list).adapter = privilegeAdapter

        // 更多权益
        findViewById<TextView>(R.id.more_privileges_btn).setOnClickListener(PrivilegeClickListener(this))
        privilegeAdapter?.listener = PrivilegeAdapterCallback()

        // 等级卡片列表
        val layoutManagerH = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.sku_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.sku_list).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.sku_list).layoutManager = layoutManagerH
        // 2个item的宽度
        val itemSpacing: Int = resources.getDimensionPixelSize(R.dimen.sku_item_width) * 2
        // 剩余空间，均分3份
        val spaceLeft: Float = (NetworkUtils.getScreenWidth() - itemSpacing).toFloat()
        findViewById<RecyclerView>(R.id.sku_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val minWidth = 10
                val pos = parent.getChildAdapterPosition(view)
                val itemCount = state.getItemCount()
                val margin: Int
                // With more than 10 px left over, each card gets spaceLeft/3 on its left and the
                // last card also gets it on its right. For example, 1080 px screen with 400 px
                // cards gives 280 left over and 93 px per gap: 93+400+93+400+93. With no room to
                // spare, the first card gets 20dp, the others 16dp, and the last card gets 20dp on
                // its right.
                margin = if (spaceLeft > minWidth) {
                    (spaceLeft / 3).toInt()
                } else {
                    if (itemCount > 0 && pos == 0) {
                        // 第一个
                        resources.getDimensionPixelSize(R.dimen.ui_20_dp)
                    } else {
                        resources.getDimensionPixelSize(R.dimen.ui_16_dp)
                    }
                }
                val marginRight: Int
                marginRight = if (spaceLeft > minWidth) {
                    if (itemCount > 0 && pos == itemCount - 1) {
                        // 最后一个
                        (spaceLeft / 3).toInt()
                    } else {
                        0
                    }
                } else {
                    if (itemCount > 0 && pos == itemCount - 1) {
                        // 最后一个
                        resources.getDimensionPixelSize(R.dimen.ui_20_dp)
                    } else {
                        0
                    }
                }
                // Sets left and right spacing only; top and bottom stay 0.
                outRect[margin, 0, marginRight] = 0
            }
        })
        skuAdapter = skuAdapter ?: SkuListAdapter(this)
        findViewById<RecyclerView>(R.id.sku_list).adapter = skuAdapter
        skuAdapter?.listener = SkuSelectListener(this)

        // 隐私条款
        applyPrivacyTips()

        // 升级按钮
        val upgradeNowContainer = findViewById<LinearLayout>(R.id.upgrade_now_container)
        // UpgradeClickListener receives this activity, as do the other listener and observer
        // classes below.
        upgradeNowContainer.setOnClickListener(UpgradeClickListener(this))

        // Observers are attached before requestForData, so they receive the data it loads.
        viewModel.getUserProfileLive().observe(this, LightPaymentProfileObserver(this))
        viewModel.getQuotaTypesLive().observe(this, PrivilegeListObserver(this))
        viewModel.getSkuListLive().observe(this, SkuListObserver(this))
        viewModel.getSelectedSkuLive().observe(this, SelectedSkuObserver(this))
        viewModel.getDiscountBadgesLive().observe(this, SkuPriceMapObserver(this))
        // The membership level is observed on the account itself, not through the view model.
        getAccount().info().getMembershipLevelLiveData().observe(this, PaymentStateObserver(this))
        viewModel.requestForData(promoCode)

        // 应用日志
        LightNoteTracker.track {
            setCategory("payment")
            setAction("page_shown")
            // A single space stands in for a missing offer code in the label.
            setLabel(offerCode ?: " ")
            setType("show")
        }

    }

    /**
     * Pays an order that submitOrder has created; an empty number only removes the progress
     * dialog.
     */
    private fun payOrder(orderNum: String) {
        if (orderNum.isEmpty()) {
            betterRemoveDialog(PAYSTATE_DIALOG)
            return
        }
        // Uses the same pay type default as onPaymentWaySelected, but as an Int.
        val payType: Int = viewModel.getPayTypeLive().value ?: PayType.ALIPAY_APP.payType()
        // PlaceOrderCallback gets the order number to use when the third-party order result comes
        // back.
        PaymentService.getInstance().createThirdPartyOrder(orderNum, offerCode, payType, PlaceOrderCallback(this, orderNum))
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun setStatusBarColor() {
        val window = getWindow()
        // The transparent bar works with the edge-to-edge layout set at the start of onCreate.
        window?.statusBarColor = Color.TRANSPARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_payment_light_note
    }

    companion object {
        /**
         * The companion helpers take the activity as an argument so that outside listener and
         * observer classes can reach its private state.
         */
        fun getOfferCode(activity: LightPaymentActivity): String? = activity.offerCode

        fun getViewModel(activity: LightPaymentActivity): LightPaymentViewModel = activity.viewModel

        /**
         * Dialog id used with betterShowDialog and betterRemoveDialog for the payment progress
         * dialog.
         */
        private const val PAYSTATE_DIALOG = 7052

        /**
         * Opens the subscription instructions with the selected SKU's recurring flag, annual-term
         * flag and price; any failure is logged at ERROR level instead of being thrown.
         */
        private fun launchRenewal(activity: LightPaymentActivity) {
            runCatching {
                val isAutoRenew = activity.viewModel.getSelectedSkuLive().value?.isRecurring ?: false
                val isYearSku = TermUtil.isAnnualTerm(activity.viewModel.getSelectedSkuLive().value?.term)
                val sku = activity.viewModel.getSelectedSkuLive().value?.price ?: ""

                val intent = Intent(activity, SubscriptionInstructionsActivity::class.java)
                intent.putExtra("extra_is_recurring", isAutoRenew)
                intent.putExtra("extra_is_year_sku", isYearSku)
                intent.putExtra("extra_price", sku)
                activity.startActivity(intent)
            }.onFailure {
                if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                    LogcatLogger.log(Log.ERROR, null, null, "launchRenewal error:$it")
                }
            }
        }

        internal fun updateSkuSelection(activity: LightPaymentActivity, skuList: List<LightSkuDetail>) {
            // The first SKU flagged selected becomes the current selection, and the list scrolls
            // to it. If no SKU is flagged, the selection stays as it was and the list scrolls to
            // 0. An empty list sets a blank LightSkuDetail, so observers get a non-null value.
            var scrollToIndex = 0
            if (!skuList.isEmpty()) {
                for ((index, sku) in skuList.withIndex()) {
                    if (sku.selected) {
                        activity.viewModel.getSelectedSkuLive().value = sku
                        scrollToIndex = index
                        break
                    }
                }
                val rv_sku_list = activity.findViewById<RecyclerView>(R.id.sku_list)
                rv_sku_list?.smoothScrollToPosition(scrollToIndex)
            } else {
                activity.viewModel.getSelectedSkuLive().value = LightSkuDetail()
            }
        }

        internal fun trackUpgradeClick(activity: LightPaymentActivity) {
            val isAutoRenew = activity.viewModel.getSelectedSkuLive().value?.isRecurring ?: false
            val isYearSku = TermUtil.isAnnualTerm(activity.viewModel.getSelectedSkuLive().value?.term)
            // For example, a recurring SKU with a non-annual term gives
            // "click_upgrade_premium_month_auto_renew".
            val type = when {
                isAutoRenew && isYearSku -> "click_upgrade_premium_year_auto_renew"
                isAutoRenew && !isYearSku -> "click_upgrade_premium_month_auto_renew"
                !isAutoRenew && isYearSku -> "click_upgrade_premium_year"
                else -> "click_upgrade_premium_month"
            }
            LightNoteTracker.track(PaymentClickTracker(activity, type))
        }

        internal fun updatePriceDescriptionVisibility(activity: LightPaymentActivity) {
            // A list that has not loaded yet (null) is not treated as empty, so the text is shown
            // and built.
            if (activity.viewModel.getSkuListLive().value?.isEmpty() == true) {
                activity.findViewById<TextView>(R.id.price_description_text).visibility = View.GONE
            } else {
                activity.findViewById<TextView>(R.id.price_description_text).visibility = View.VISIBLE
                // applyPrivacyTips then rebuilds the same text and replaces it with the version
                // that has clickable spans.
                activity.findViewById<TextView>(R.id.price_description_text).text = activity.buildPriceDescription()
                activity.applyPrivacyTips()
            }
        }
    }

    /**
     * Cancels any queued poll and starts the retry count again from zero.
     */
    private fun resetPolling(count: Int) {
        mHandler.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    internal fun showPayFailureDialog() {
        val config = PayResultDialog.PayResultConfig().apply {
            logoRes = R.drawable.logo_pay_result_failure
            title = getString(R.string.pay_result_failure_title)
            desc = getString(R.string.pay_result_failure_desc)
            actionText = getString(R.string.pay_result_failure_action)
            actionBgRes = R.drawable.background_pay_failure
            actionTextColor = ContextCompat.getColor(this@LightPaymentActivity, R.color.light_note_yellow_h32)
            // Retry runs the whole order flow again with the last chosen payment way, or the
            // default one.
            primaryAction = { onPaymentWaySelected(viewModel.getPaymentWayLive().value ?: PaymentWay.ALI_PAY) }
        }
        PayResultDialog(config).show(supportFragmentManager, "PayResultDialog")
    }

    /**
     * Apart from returning the text, this also sets the text size of the price description view
     * for the chosen case.
     */
    private fun buildPriceDescription(): String {
        val sb = StringBuilder()
        val isAutoRenew = viewModel.getSelectedSkuLive().value?.isRecurring ?: false
        if (isAutoRenew) {
            // A null channel is treated as "No_Channel" and so never matches.
            if ((BuildInfo.getInstance(this).getChannel() ?: "No_Channel") == "yx-huawei-cn-lightnote") {
                findViewById<TextView>(R.id.price_description_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                var priceText = viewModel.getSelectedSkuLive().value?.price ?: ""
                // The currency sign is removed and the price is shown as a whole number, for
                // example "¥30.00" to "30". DecimalFormat rounds half-even, so "29.9" gives "30".
                // If parsing fails, the string without the sign is kept.
                priceText = priceText.replace("¥", "")
                try {
                    val df = DecimalFormat("#0")
                    priceText = df.format(priceText.toDouble())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val isYearSku = TermUtil.isAnnualTerm(viewModel.getSelectedSkuLive().value?.term)
                priceText = if (isYearSku) {
                    getString(R.string.time_price_description_recurring_huawei_year, priceText)
                } else {
                    getString(R.string.time_price_description_recurring_huawei_month, priceText)
                }
                sb.append(priceText)
            } else {
                findViewById<TextView>(R.id.price_description_text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                sb.append(getString(R.string.time_price_description_recurring))
            }
        } else {
            findViewById<TextView>(R.id.price_description_text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            sb.append(getString(R.string.time_price_description))
        }
        return sb.toString()
    }

    private fun applyPrivacyTips() {
        // Finds the first occurrence of each hot word in the rebuilt text; a word that is not in
        // the text gets no span.
        val fullText = buildPriceDescription()
        val serviceHotWords = getString(R.string.time_price_description_commercial_terms)
        val termsHotWords = getString(R.string.time_price_description_auto_renewal_terms)
        val ssb = SpannableStringBuilder(fullText)

        val serviceSpanClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                runCatching {
                    // Opens the commercial terms page with a VIEW intent; if no app can handle it,
                    // the error is logged.
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://www.company.example/legal/commercial_terms.php")))
                }.onFailure {
                    if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                        LogcatLogger.log(Log.ERROR, null, null, "open commercial terms error: $it")
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@LightPaymentActivity, R.color.light_note_yellow)
                ds.isUnderlineText = false
            }
        }

        val termsSpanClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The auto-renewal terms open the in-app instructions page instead of a web page.
                launchRenewal(this@LightPaymentActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@LightPaymentActivity, R.color.light_note_yellow)
                ds.isUnderlineText = false
            }
        }

        // Any failure while adding spans or setting the text is logged, and the view keeps its
        // earlier text.
        runCatching {
            val serviceStart = ssb.indexOf(serviceHotWords)
            val termsStart = ssb.indexOf(termsHotWords)
            if (serviceStart > -1) {
                ssb.setSpan(serviceSpanClick, serviceStart, serviceStart + serviceHotWords.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (termsStart > -1) {
                ssb.setSpan(termsSpanClick, termsStart, termsStart + termsHotWords.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val scale: Int
                // The terms phrase gets its own size. On the matching channel it is 14sp for
                // recurring SKUs and 10sp otherwise; on other channels it is 11sp.
                // getDimensionPixelSize returns pixels, which is the unit AbsoluteSizeSpan(int)
                // expects.
                if ((BuildInfo.getInstance(this).getChannel() ?: "No_Channel") == "yx-huawei-cn-lightnote") {
                    if (viewModel.getSelectedSkuLive().value?.isRecurring == true) {
                        scale = resources.getDimensionPixelSize(R.dimen.size_14_sp)
                    } else {
                        scale = resources.getDimensionPixelSize(R.dimen.size_10_sp)
                    }
                } else {
                    scale = resources.getDimensionPixelSize(R.dimen.size_11_sp)
                }

                ssb.setSpan(AbsoluteSizeSpan(scale), termsStart, termsStart + termsHotWords.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            findViewById<TextView>(R.id.price_description_text).text = ssb
            // LinkMovementMethod is what passes taps on the text to the ClickableSpans.
            findViewById<TextView>(R.id.price_description_text).movementMethod = LinkMovementMethod.getInstance()
        }.onFailure {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, null, "updatePrivacyTips error:$it")
            }
        }
    }

}
