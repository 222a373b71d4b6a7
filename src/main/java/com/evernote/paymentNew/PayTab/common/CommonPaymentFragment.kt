/*
 * Drives a payment screen on top of BasePaymentFragment. It shows a loading dialog when the view
 * is created and asks the subclass to load display data through onPaymentChanged. From the
 * resulting BasePaymentInfo it renders prices and options each time an option changes. Once a
 * payment starts, it registers itself as the PaymentService callback and handles the cancel,
 * error, pending and paid results. paymentState records the outcome, while a main-thread Handler
 * created in onAttach polls pending orders; setPaymentState clears queued polls and the retry
 * counter whenever the state moves to cancelled, failed or paid.
 */
package com.evernote.paymentNew.PayTab.common

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.evernote.paymentNew.PayTab.base.BasePaymentFragment
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.model.MembershipType
import app.membership.MembershipManager
import com.obnevio.wallet.PaymentService
import com.obnevio.wallet.request.reply.model.Order
import payment.PaymentInfoProvider

abstract class CommonPaymentFragment : BasePaymentFragment(), PaymentInfoProvider {

    /**
     * Created on the main looper in onAttach and null before that, so onPayPending returns without
     * polling until the fragment is attached.
     */
    protected var mainHandler: Handler? = null
    @JvmField
    protected var paymentState = 0
    /**
     * Counts order queries posted since the last reset; onPayPending stops polling once it reaches
     * 10.
     */
    private var retryCount: Int = 0

    /**
     * Each call drops queued order queries and restarts the retry count, so an earlier poll cannot
     * run after a cancel, error or success.
     */
    private fun setPaymentState(paymentState: Int) {
        this.paymentState = paymentState
        mainHandler?.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    /**
     * Does nothing until display data has set paymentInfo. Polls from an earlier attempt are
     * cleared before the base starts payment, and the fragment then registers as the
     * PaymentService callback so the result methods below receive the outcome.
     */
    override fun startPayment() {
        paymentInfo ?: return
        mainHandler?.removeCallbacksAndMessages(null)
        super.startPayment()
        setPaymentState(0)
        PaymentService.getInstance().setCallback(this)
    }

    protected open fun onUpgradeSuccess() {
    }

    open fun updateMembershipType() {
        MembershipManager.getInstance()
        val type = MembershipType.NONE
    }


    /**
     * Replaces the payment content with the network error page and hides its close, divider and
     * refresh views, so the page offers no action.
     */
    override fun onOrderFailed() {
        viewContainer.visibility = View.VISIBLE
        viewContainer.removeAllViews()
        val view =
            LayoutInflater.from(context).inflate(R.layout.net_error_page, viewContainer, true)
        view.findViewById<View>(R.id.close_btn).visibility = View.GONE
        view.findViewById<View>(R.id.divider).visibility = View.GONE
        view.findViewById<View>(R.id.refresh).visibility = View.GONE
    }

    /**
     * If PaymentCommonUtils.showNotInstalledToast returns true for this type, the failure dialog
     * is skipped.
     */
    override fun onPayError(type: String?) {
        logPayEvent("onFailed")
        setPaymentState(2)
        betterRemoveDialog(7052)
        if (PaymentCommonUtils.showNotInstalledToast(type)) {
            return
        }
        showFailureDialog()
    }

    /**
     * Polls the order once per second while the order stays pending. paymentState is set directly
     * rather than through setPaymentState so that retryCount is kept. retryCount grows inside the
     * posted runnable, so after the tenth query the next pending reply finds 10, resets the count
     * and shows the failure dialog.
     */
    override fun onPayPending() {
        val handler = mainHandler ?: return
        paymentState = 0
        handler.removeCallbacksAndMessages(null)
        logPayEvent("reTry")
        if (retryCount >= 10) {
            betterRemoveDialog(7052)
            retryCount = 0
            showFailureDialog()
        } else {
            // Only this query stays queued, because removeCallbacksAndMessages above cleared any
            // earlier ones.
            mainHandler?.postDelayed({
                PaymentService.getInstance().queryOrder(getOfferCode())
                retryCount++
            }, 1000L)
        }
    }

    /**
     * State 3 also cancels any queued poll before subclasses react through onUpgradeSuccess.
     */
    override fun onPaid(order: Order?) {
        logPayEvent("onPayed")
        setPaymentState(3)
        betterRemoveDialog(7052)
        updateMembershipType()
        onUpgradeSuccess()
    }

    /**
     * Re-renders every price, visibility and option from paymentInfo for the current yearly,
     * recurring and payment-way selection, and returns unchanged if no data has loaded.
     */
    override fun onPaymentOptionChanged() {
        val paymentInfo = paymentInfo ?: return

        setYearMonthNumberText(paymentInfo.monthCount(true, isRecurringChecked, paymentWay))
        setMonthNumberText(paymentInfo.monthCount(false, isRecurringChecked, paymentWay))

        setMonthLayoutVisible(paymentInfo.isMonthSkuVisible(isRecurringChecked, paymentWay))
        setYearLayoutVisible(paymentInfo.isYearSkuVisible(isRecurringChecked, paymentWay))

        setYearDiscountText(paymentInfo.yearSkuPromotionDesc(isRecurringChecked, paymentWay))
        setMonthDiscountText(paymentInfo.monthSkuPromotionDesc(isRecurringChecked, paymentWay))
        // The per-month suffix is appended to each price, so a yearSkuPrice of "30" is shown as
        // "30" followed by the suffix_per_month text.
        setYearMonthlyPriceText(
            paymentInfo.yearSkuPrice(isRecurringChecked, paymentWay) + getString(R.string.suffix_per_month)
        )
        setMonthlyPriceText(
            paymentInfo.monthSkuPrice(isRecurringChecked, paymentWay) + getString(R.string.suffix_per_month)
        )

        // When recurring is not enabled, the checked state comes from isRecurringCheckOn, which is
        // called with the inverted current checkbox value.
        if (paymentInfo.isRecurringEnable(isYearlySelected, isRecurringChecked)) {
            // force enable it
            setRecurringEnabled(true)
        } else {
            // do not let user change it
            setRecurringState(
                false,
                paymentInfo.isRecurringCheckOn(isYearlySelected, !isRecurringChecked)
            )
        }

        // Balance enablement and cost are only computed while the balance option is visible.
        val balancePayVisible = paymentInfo.isBalancePayVisible(isYearlySelected, isRecurringChecked)
        setBalanceVisible(balancePayVisible)

        if (balancePayVisible) {
            val balancePayEnable = paymentInfo.isBalancePayEnable(isYearlySelected, isRecurringChecked)
            setBalanceEnabled(balancePayEnable)
            // The balance cost is forced only when balance pay is both enabled and the selected
            // payment way.
            val force = balancePayEnable && paymentWay == PaymentWay.BALANCE_PAY
            updateBalanceCost(force, paymentInfo.balancePayPrice(isYearlySelected, isRecurringChecked))
        }

        setFinalOrderPrice(
            paymentInfo.isFinalOrderPaymentVisible(isYearlySelected, isRecurringChecked, paymentWay),
            paymentInfo.removeSuffix(isYearlySelected, isRecurringChecked, paymentWay),
            paymentInfo.realPriceByPaymentWay(isYearlySelected, isRecurringChecked, paymentWay)
        )
        setFinalOrderExplain(
            paymentInfo.isFinalOrderExplainVisible(isYearlySelected, isRecurringChecked, paymentWay),
            paymentInfo.finalOrderExplain(
                isYear = isYearlySelected,
                isMonthClick = isRecurringChecked,
                paymentWay = paymentWay,
                serviceLevelSkuLabel = paymentInfo.skuPrice(isYearlySelected, isRecurringChecked, paymentWay),
                payMonthNum = paymentInfo.bonusDesc(isYearlySelected, isRecurringChecked, paymentWay),
                monthSavePrice = paymentInfo.creditAmount(isYearlySelected, isRecurringChecked, paymentWay)
            )
        )
        val text = paymentInfo.finalOrderTips(isYearlySelected, isRecurringChecked, paymentWay)
        // finalOrderTips is parsed as HTML markup.
        finalTipText.text = Html.fromHtml(text)
        // Only WX_PAY gets the WeChat recurring description; every other payment way shows the
        // Alipay text.
        recurringCheckBox.text = getString(
            if (paymentWay == PaymentWay.WX_PAY) {
                R.string.yx_wechat_pay_recurring_description
            } else {
                R.string.yx_alipay_recurring_description
            }
        )
    }

    /**
     * Color used for the failure dialog button and the unsupported view header.
     */
    override fun getCurrentTab(): Int = Color.parseColor("#FF4E28")

    /**
     * Used as the failure dialog button text color.
     */
    override fun getPageLimit(): Int = Color.parseColor("#FFFFFF")

    override fun getTabCount(): Int = R.drawable.premium_payment_price_selection_selector

    protected fun logPayEvent(msg: String) {
        EvernoteFragment.LOG.logDebug("TAG_PAYMENT ===> $msg", null)
    }

    /**
     * Returns an empty string when arguments are missing or lack the key; getPromoCode behaves the
     * same way.
     */
    fun getOfferCode(): String {
        return arguments?.getString("key_offer_code", "") ?: ""
    }

    /**
     * Throws if paymentInfo has not been set by onDisplayDataLoaded; getSkuCode has the same
     * precondition.
     */
    fun getRedemptionCode(): String? {
        return paymentInfo!!.redemptionCode()
    }

    fun getPromoCode(): String {
        return arguments?.getString("key_promo_code", "") ?: ""
    }

    fun getSkuCode(): String? {
        return paymentInfo!!.skuCode(isYearlySelected, isRecurringChecked)
    }

    /**
     * Closes loading dialog 7051 and keeps the data for later calls. It then renders either the
     * options and promo banner or the unsupported view, depending on isSupport.
     */
    fun onDisplayDataLoaded(paymentInfo: BasePaymentInfo) {
        logPayEvent("onDisplayDataLoaded")
        betterRemoveDialog(7051)
        this.paymentInfo = paymentInfo
        if (paymentInfo.isSupport()) {
            onPaymentOptionChanged()
            showPromoBanner(
                paymentInfo.isProBannerVisible(),
                paymentInfo.proBannerContent(),
                paymentInfo.proBannerPromoContent(),
                paymentInfo.proBannerDeepLink()
            )
        } else {
            showUnsupportView(paymentInfo.unSupportText())
        }
    }

    /**
     * The error code and message go unused, and the user sees the same page as onOrderFailed.
     */
    fun onDisplayDataFailed(errorCode: Int, errorMsg: String?) {
        logPayEvent("onDisplayDataLoadFailed")
        betterRemoveDialog(7051)
        onOrderFailed()
    }

    /**
     * Cancel sets state 1, which stops polling, and shows only a toast with no dialog.
     */
    override fun onCancel() {
        logPayEvent("onCancel")
        setPaymentState(1)
        betterRemoveDialog(7052)
        ToastUtils.makeToast(R.string.yx_payment_cancelled, 1).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainHandler = Handler(context.mainLooper)
    }

    /**
     * The handler is kept, but its queued queries are dropped so none run after detach.
     */
    override fun onDetach() {
        super.onDetach()
        mainHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Dialog 7051 stays open until onDisplayDataLoaded or onDisplayDataFailed removes it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        betterShowDialog(7051)
        onPaymentChanged()
    }

    protected fun showFailureDialog() {
        val pageTitle = getString(R.string.upgrade_account)
        val title = getString(R.string.yx_payment_failed)
        val notice = getString(R.string.please_try_again_later)
        val resultInfo = PayStatusDialogInfo.Builder().apply {
            setPageTitle(pageTitle)
            setTitle(title)
            setNotice(notice)
            setBottomBtnColor(getCurrentTab())
            setBottomBtnTextColor(getPageLimit())
        }.build()
        // The dialog is added allowing state loss, so a result that arrives after state is saved
        // still shows it, at the cost of losing it on restore.
        CommonPayResultDialog.showFailure(childFragmentManager, resultInfo, null)
    }

    /**
     * Replaces the payment content with the unsupported text, and the back view finishes the
     * activity.
     */
    fun showUnsupportView(text: String?) {
        viewContainer.visibility = View.VISIBLE
        viewContainer.removeAllViews()
        val contentView = LayoutInflater.from(context).inflate(R.layout.payment_unsupport_view, viewContainer, true)
        val titleView = contentView.findViewById<View>(R.id.back)
        val unsupportView = contentView.findViewById<TextView>(R.id.unsupport_text)
        unsupportView.text = text
        titleView.setBackgroundColor(getCurrentTab())

        titleView.setOnClickListener {
            finishActivity()
        }
    }

    /**
     * Queries the current order only for a WeChat recurring payment while paymentState is still 0.
     */
    fun startWxPay() {
        if (paymentWay == PaymentWay.WX_PAY) {
            if (isRecurringChecked && paymentState == 0) {
                PaymentService.getInstance().queryCurrentOrder()
            }
        }
    }

}
