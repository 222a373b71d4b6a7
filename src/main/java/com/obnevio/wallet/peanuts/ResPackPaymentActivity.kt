package com.obnevio.wallet.peanuts

import app.network.timeout.ErrorLogger
import app.note.ServiceLevel
import app.text.CommonUtils
import app.text.StringUtil2
import androidx.appcompat.widget.Toolbar
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.paymentNew.PayTab.common.PaymentCommonUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.SkuRealPrice
import com.evernote.util.ColorUtil
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.lightnote.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.wallet.PaymentService
import com.obnevio.wallet.WalletManager
import com.obnevio.wallet.peanuts.model.PeanutsTierData
import com.obnevio.wallet.peanuts.request.LoadMaterialMembershipDataRequest
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.ClientType
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.PayInfo
import app.membership.MembershipManager
import pay.PayType
import component.ComponentRegistry
import java.text.DecimalFormat
import org.json.JSONException
import org.json.JSONObject
import androidx.camera.view.R as CameraR

/**
 * Handles clicks on the payment button, the agreement link and both period views, and receives
 * payment results from PaymentService once onCreate has registered it with setCallback(this).
 */
class ResPackPaymentActivity : EvernoteFragmentActivity(), View.OnClickListener, PaymentService.PaymentCallback {

    companion object {
        /**
         * Value placed in the "PAYMENT_STATE" extra of the RESULT_OK intent that onPaid returns to
         * the caller.
         */
        const val successCode = 0

        /**
         * Fills the year and month period labels from skuData for the current recurring flag and
         * payment way; the last argument is true for the year label and false for the month label.
         * The text is parsed as HTML, and an empty result falls back to the fixed twelve-month or
         * one-month string. skuData must be non-null.
         */
        @JvmStatic
        fun refreshPeriodCounts(activity: ResPackPaymentActivity) {
            var text =
                activity.skuData!!.geSkuPeriodCount(activity.recurringCheckBox.isChecked, activity.selectedPaymentWay, true)
            if (!TextUtils.isEmpty(text)) {
                activity.yearPeriodText.text = Html.fromHtml(text)
            } else {
                activity.yearPeriodText.text = activity.getString(R.string.yx_payment_twelve_month)
            }

            text = activity.skuData!!.geSkuPeriodCount(
                activity.recurringCheckBox.isChecked,
                activity.selectedPaymentWay, false
            )
            if (!TextUtils.isEmpty(text)) {
                activity.monthPeriodText.text = Html.fromHtml(text)
            } else {
                activity.monthPeriodText.text = activity.getString(R.string.yx_payment_one_month)
            }
        }

        // Checks and inflates the unsupported stub
        @JvmStatic
        fun bindUnsupportedBack(activity: ResPackPaymentActivity) {
            // A ViewStub has no parent once it has been inflated, so the parent check makes a
            // second call a no-op rather than an IllegalStateException from inflating twice.
            if (activity.unsupportedViewStub != null && activity.unsupportedViewStub.parent != null) {
                val view = activity.unsupportedViewStub.inflate()
                val backView = view.findViewById<View>(CameraR.id.back)
                // The back control is looked up in the inflated layout through the camera
                // library's R class, aliased CameraR in the imports.
                backView.setOnClickListener(CloseActivityClickListener(activity))
            }
        }

        @JvmStatic
        fun hideErrorViewButtons(activity: ResPackPaymentActivity) {
            // The same parent check keeps the error stub from being inflated twice; onOrderFailed
            // calls this so the error page appears without its close button, divider and refresh
            // control.
            if (activity.errorViewStub != null && activity.errorViewStub.parent != null) {
                val view = activity.errorViewStub.inflate()
                val closeBtn = view.findViewById<View>(R.id.close_btn)
                closeBtn.visibility = View.GONE
                val divider = view.findViewById<View>(R.id.divider)
                divider.visibility = View.GONE
                val refresh = view.findViewById<View>(R.id.refresh)
                refresh.visibility = View.GONE
            }
        }
    }

    /**
     * Inflated only through hideErrorViewButtons.
     */
    private lateinit var errorViewStub: ViewStub

    private lateinit var unsupportedViewStub: ViewStub

    private lateinit var yearSkuView: View

    private lateinit var yearSkuLayout: View

    private lateinit var needPayLayout: View

    private lateinit var monthSkuView: View

    private lateinit var monthSkuLayout: View

    private lateinit var yearDiscountText: TextView

    private lateinit var monthDiscountText: TextView

    /**
     * Decides which selection branch the period clicks take, which analytics event name is sent
     * and which level name the tip shows; a null or unlisted level changes no selection and sends
     * no event.
     */
    @JvmField
    var targetLevel: ServiceLevel? = null

    /**
     * Public so outside listeners can reach it; updateBalanceOption also checks it as the fallback
     * when the balance option becomes disabled.
     */
    lateinit var alipayRadio: RadioButton

    /**
     * Hidden in onCreate, but its checked state is still read by selectedPaymentWay, createOrder
     * and refreshPrices.
     */
    private lateinit var wechatRadio: RadioButton

    private lateinit var yearMonthlyPriceText: TextView

    private lateinit var yearPeriodText: TextView

    private lateinit var monthMonthlyPriceText: TextView

    private lateinit var monthPeriodText: TextView

    private lateinit var finalOrderText: TextView

    private lateinit var finalOrderExplainText: TextView

    private lateinit var finalTipText: TextView

    private lateinit var noNeedPayTipText: TextView

    /**
     * Its checked state chooses between the recurring and one-time SKU sets in every price, order
     * and description method.
     */
    lateinit var recurringCheckBox: CheckBox

    private lateinit var paymentButton: Button

    /**
     * Holds prices, incentives and SKU codes for both periods and both billing modes.
     */
    @JvmField
    var skuData: ServiceLevelSkuData? = null

    /**
     * Read from the "OFFER_CODE" intent extra; passed to order creation and to every queryOrder
     * call.
     */
    private var offerCode: String? = null

    /**
     * Read only by updateRecurringDescription; refreshPrices sets the checkbox text directly and
     * does not use it.
     */
    private var recurringDescriptionRes = R.string.yx_alipay_recurring_description

    lateinit var balanceRadio: RadioButton

    private lateinit var balanceText: TextView

    lateinit var balanceCostText: TextView

    lateinit var balanceDesc: TextView

    /**
     * When null, refreshPrices skips the whole description block, so the tip text it shows stays
     * empty.
     */
    @JvmField
    var tierData: PeanutsTierData? = null

    /**
     * Obtained from ComponentRegistry when the activity is constructed; format takes a string
     * resource followed by placeholder-key and value pairs.
     */
    val plurals: PluralFormatter = ComponentRegistry.INSTANCE
        .get(Evernote.getEvernoteApplicationContext(), PluralFormatterProvider::class.java).pluralFormatter

    /**
     * Counts delayed order queries made while a payment is pending; onPayPending resets it to zero
     * when it gives up.
     */
    private var retryCount = 0

    /**
     * A null or unknown level gets the plus name, so the upgrade sentences always have some level
     * text.
     */
    private fun getLevelName(level: ServiceLevel?): String {
        return when (level) {
            ServiceLevel.PLUS -> getString(R.string.plus)
            ServiceLevel.PREMIUM -> getString(R.string.premium)
            ServiceLevel.PRO -> getString(R.string.pro)
            else -> getString(R.string.plus)
        }
    }

    /**
     * Computed again on every read, in this order of precedence: WeChat, then Alipay, then
     * balance; if no radio is checked the result is UNKNOWN.
     */
    private val selectedPaymentWay: PaymentWay
        get() {
            if (wechatRadio.isChecked) {
                return PaymentWay.WX_PAY
            }
            if (alipayRadio.isChecked) {
                return PaymentWay.ALI_PAY
            }
            return if (balanceRadio.isChecked) {
                PaymentWay.BALANCE_PAY
            } else PaymentWay.UNKNOWN
        }

    /**
     * Called from onActivityResult with the order number returned by request 1. Pay type when
     * recurring: WeChat gives WXPAY_APP_RECURRING, Alipay gives ALIPAY_APP_RECURRING, and balance
     * or no radio gives BALANCE_PAY_WITH_ALIPAY_APP_SIGN. When one-time: WXPAY_APP, ALIPAY_APP,
     * otherwise BALANCE_NON_ITUNES. Example: recurring unchecked and balance checked gives
     * BALANCE_NON_ITUNES, so onOrderCreated calls payByBalance with the same order number.
     */
    fun createOrder(orderNumber: String?) {
        PaymentService.getInstance().createThirdPartyOrder(orderNumber, offerCode,
            if (recurringCheckBox.isChecked()) {
                if (wechatRadio.isChecked()) {
                    PayType.WXPAY_APP_RECURRING.payType()
                } else if (alipayRadio.isChecked()) {
                    PayType.ALIPAY_APP_RECURRING.payType()
                } else if (balanceRadio.isChecked()) {
                    PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType()
                } else {
                    PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType()
                }
            } else {
                if (wechatRadio!!.isChecked()) {
                    PayType.WXPAY_APP.payType()
                } else if (alipayRadio!!.isChecked()) {
                    PayType.ALIPAY_APP.payType()
                } else if (balanceRadio!!.isChecked()) {
                    PayType.BALANCE_NON_ITUNES.payType()
                } else {
                    PayType.BALANCE_NON_ITUNES.payType()
                }
            }
            ,
            object : PaymentService.ThirdPartyOrderCallback {
                // Branches on the pay type of the returned order, not on the current radio state,
                // and compares enum constants by identity.
                override fun onOrderCreated(res: OrderWithPayInfo) {
                    val payType = res.order.payType
                    if (payType === PayType.WXPAY_APP) {
                        // The WeChat payload is a JSON string mapped onto PayInfo with Gson.
                        val payInfo = Gson().fromJson(
                            res.payInfo,
                            PayInfo::class.java
                        )
                        PaymentService.getInstance().payWithWeChat(this@ResPackPaymentActivity, payInfo)
                    } else if (payType === PayType.ALIPAY_APP) {
                        // A payload that is not valid JSON is only printed, so no payment starts
                        // and order dialog 2 stays on screen.
                        try {
                            val info = JSONObject(res.payInfo)
                            PaymentService.getInstance().payWithAlipay(this@ResPackPaymentActivity, info)
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }
                    } else if (payType === PayType.ALIPAY_APP_RECURRING
                        || payType === PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN
                    ) {
                        // The recurring Alipay type and the balance-with-signing type both go
                        // through the QR code payment path.
                        try {
                            PaymentService.getInstance()
                                .payWithAlipayQrCode(this@ResPackPaymentActivity, JSONObject(res.payInfo))
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }
                    } else if (payType === PayType.BALANCE_NON_ITUNES) {
                        // Balance payment uses the order number instead of the payInfo payload.
                        PaymentService.getInstance().payByBalance(orderNumber)
                    }
                }

                // Removes the order progress dialog and shows the error page without its buttons.
                override fun onOrderFailed() {
                    betterRemoveDialog(2)
                    hideErrorViewButtons(this@ResPackPaymentActivity)
                }
            })
    }

    /**
     * Shows the balance cost of the selected period and billing mode, with balancepay divided by
     * 100. Example: balancepay 1990 becomes 1.0f * 1990 / 100 = 19.9, so the string receives
     * "19.9", which is Float.toString output rather than a fixed two-decimal form. skuData must be
     * non-null.
     */
    fun updateBalanceCost() {
        var price: SkuRealPrice
        if (yearSkuView.isSelected()) {
            price =
                if (recurringCheckBox!!.isChecked()) skuData!!.recurringYearSkuRealPrice else skuData!!.oneTimeYearSkuRealPrice
        } else {
            price =
                if (recurringCheckBox!!.isChecked()) skuData!!.recurringMonthSkuRealPrice else skuData!!.oneTimeMonthSkuRealPrice
        }
        balanceCostText!!.text = Html.fromHtml(
            getString(
                R.string.pay_by_balance_cost,
                (1.0f * price.balancepay / 100).toString()
            )
        )
    }

    /**
     * Builds the breakdown line under the final price, used only for the year SKU. The incentive
     * price wins over the plain monthly figure. If both are empty the method returns before
     * touching visibility, so an earlier breakdown stays visible. Example: price "8.25", no period
     * description and credit "5" give "（8.25 * " + twelve-month string + "- 5)".
     */
    private fun updateBonusText(
        incentiveListModel: IncentiveListModel?,
        yearPriceAsMounth: String?,
        incentivePrice: String?,
        creditAmount: String?,
        isYearSku: Boolean
    ) {
        val yearPrice: String? = if (TextUtils.isEmpty(incentivePrice)) yearPriceAsMounth else incentivePrice
        if (isYearSku) {
            if (TextUtils.isEmpty(yearPrice)) {
                return
            }
            finalOrderExplainText!!.visibility = View.VISIBLE
            val periodDesc = incentiveListModel?.getBonusPeriodDesc(selectedPaymentWay)
            var explain =
                com.evernote.util.EditionHelper.newBuilderOfThree("（", yearPrice, " * ")
                    .append(if (TextUtils.isEmpty(periodDesc)) getString(R.string.yx_payment_twelve_month) else periodDesc)
                    .toString()
            if (!TextUtils.isEmpty(creditAmount)) {
                explain = explain + "- " + creditAmount!!
            }
            explain += ")"
            finalOrderExplainText!!.text = explain
        } else {
            // A month selection always hides the breakdown.
            finalOrderExplainText!!.visibility = View.GONE
        }
    }

    fun refreshPrices() {
        // The checkbox label follows the WeChat or Alipay wording from the radio state, whatever
        // recurringDescriptionRes holds.
        recurringCheckBox!!.setText(if (wechatRadio!!.isChecked()) R.string.yx_wechat_pay_recurring_description else R.string.yx_alipay_recurring_description)
        // This null check covers only the layout visibility; everything after it dereferences
        // skuData with !!, so skuData must be set before this method runs.
        if (skuData != null) {
            if (recurringCheckBox!!.isChecked()) {
                monthSkuLayout!!.visibility =
                    if (skuData!!.isRecurringMonthSkuEnable) View.VISIBLE else View.GONE
                yearSkuLayout!!.visibility =
                    if (skuData!!.isRecurringYearSkuEnable) View.VISIBLE else View.GONE
            } else {
                monthSkuLayout!!.visibility =
                    if (skuData!!.isOneTimeMonthSkuEnable) View.VISIBLE else View.GONE
                yearSkuLayout!!.visibility =
                    if (skuData!!.isOneTimeYearSkuEnable) View.VISIBLE else View.GONE
            }
        }

        // Both branches fill the promotion and monthly labels of both periods but the final price
        // of the selected period only; they differ only in reading the recurring or one-time SKU
        // data.
        if (recurringCheckBox!!.isChecked()) {
            val yearSkuIncentiveListModel = skuData!!.recurringYearSkuIncentiveData
            val monthSkuIncentiveListModel = skuData!!.recurringMonthSkuIncentiveData
            val yearRealPrice = skuData!!.recurringYearSkuRealPrice
            val monthRealPrice = skuData!!.recurringMonthSkuRealPrice
            val yearPrice = skuData!!.recurringYearSkuPrice
            val yearPriceAsMonth = skuData!!.recurringYearSkuPriceAsMonthly
            val monthPrice = skuData!!.recurringMonthSkuPrice

            setPromotionText(yearSkuIncentiveListModel, selectedPaymentWay, yearDiscountText!!)
            setPromotionText(monthSkuIncentiveListModel, selectedPaymentWay, monthDiscountText!!)
            setMonthlyPriceText(yearSkuIncentiveListModel, yearPriceAsMonth, selectedPaymentWay, yearMonthlyPriceText!!, true)
            setMonthlyPriceText(monthSkuIncentiveListModel, monthPrice, selectedPaymentWay, monthMonthlyPriceText!!, false)
            setRealPriceText(
                if (!yearSkuView.isSelected()
                ) monthRealPrice
                else yearRealPrice, selectedPaymentWay, finalOrderText!!
            )

            // The incentive model follows the selected period, but the prices passed are always
            // the year figures, because updateBonusText shows text only for the year SKU.
            val showOrderIncentiveListModel = if (yearSkuView.isSelected()) yearSkuIncentiveListModel else monthSkuIncentiveListModel
            updateBonusText(
                showOrderIncentiveListModel, yearPriceAsMonth,
                skuData!!.getRecurringYearSkuIncentivePriceAsMonthly(selectedPaymentWay),
                skuData!!.getCreditAmount(yearSkuView.isSelected(), recurringCheckBox!!.isChecked(), selectedPaymentWay),
                yearSkuView.isSelected()
            )

        } else {
            val yearSkuIncentiveListModel = skuData!!.oneTimeYearSkuIncentiveData
            val monthSkuIncentiveListModel = skuData!!.oneTimeMonthSkuIncentiveData
            val yearRealPrice = skuData!!.oneTimeYearSkuRealPrice
            val monthRealPrice = skuData!!.oneTimeMonthSkuRealPrice
            val yearPrice = skuData!!.oneTimeYearSkuPrice
            val yearPriceAsMonth = skuData!!.oneTimeYearSkuPriceAsMonthly
            val monthPrice = skuData!!.oneTimeMonthSkuPrice

            setPromotionText(yearSkuIncentiveListModel, selectedPaymentWay, yearDiscountText!!)
            setPromotionText(monthSkuIncentiveListModel, selectedPaymentWay, monthDiscountText!!)
            setMonthlyPriceText(yearSkuIncentiveListModel, yearPriceAsMonth, selectedPaymentWay, yearMonthlyPriceText!!, true)
            setMonthlyPriceText(monthSkuIncentiveListModel, monthPrice, selectedPaymentWay, monthMonthlyPriceText!!, false)
            setRealPriceText(
                if (!yearSkuView.isSelected()
                )
                    monthRealPrice
                else
                    yearRealPrice,
                selectedPaymentWay, finalOrderText!!
            )
            val showOrderIncentiveListModel = if (yearSkuView.isSelected()) yearSkuIncentiveListModel else monthSkuIncentiveListModel
            updateBonusText(
                showOrderIncentiveListModel, yearPriceAsMonth,
                skuData!!.getOneTimeYearSkuIncentivePriceAsMonthly(selectedPaymentWay),
                skuData!!.getCreditAmount(yearSkuView.isSelected(), recurringCheckBox!!.isChecked(), selectedPaymentWay),
                yearSkuView.isSelected()
            )
        }

        // Copies the mutable property into a local so Kotlin can smart-cast it to non-null inside
        // the block.
        val tierData = tierData
        var rawDesc = ""
        if (tierData != null) {
            // If there is no service-period SKU or no incentive data, the balance option is
            // refreshed and the method returns before the layout switch, so the tip and
            // pay-or-no-pay layout from the previous run stay as they were.
            val servicePeriodSku = skuData!!.getServicePeriodSku(recurringCheckBox.isChecked, yearSkuView.isSelected)
            if (servicePeriodSku == null) {
                updateBalanceOption()
                return
            }
            val payment =
                resources.getString(if (wechatRadio.isChecked) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)
            // Despite the local name, this is the price of the SKU for the selected period and
            // recurring flag, used as the "N" value in the period descriptions.
            val yearPrice = skuData!!.getServicePeriodSku(recurringCheckBox.isChecked, yearSkuView.isSelected).price
            // Only a PREMIUM account moving to PRO on the year SKU counts as an upgrade; only then
            // does tierData.creditPlan pick the branch, and every other case uses branch 3. A
            // creditPlan other than 1, 2 or 3 leaves rawDesc empty.
            val isUpgrade = account.info().getServiceLevel() == ServiceLevel.PREMIUM && targetLevel == ServiceLevel.PRO && yearSkuView.isSelected
            val incentiveData = skuData!!.getIncentiveData(recurringCheckBox.isChecked, yearSkuView.isSelected)
            if (incentiveData == null) {
                updateBalanceOption()
                return
            }
            // The bonus check reads the WeChat entry when that radio is checked and the Alipay
            // entry otherwise, balance included.
            val isBonus = incentiveData.isIncentiveTypeBonus(if (wechatRadio.isChecked) incentiveData.wxpay else incentiveData.alipay)
            val tempDate = skuData!!.getProperRenewalDate(servicePeriodSku, selectedPaymentWay)
            // A bonus renewal date is wrapped in a font tag so Html.fromHtml shows it in a
            // different colour.
            val date = if (isBonus) app.text.TextJoinHelper.concatThree("<font color='#2DBE60'>", tempDate, "</font>") else tempDate
            // Default for a discounted month SKU; the nested checks below replace it with the
            // yearly, yearly no-discount or monthly no-discount string.
            var descriptionRes = R.string.yx_payment_recurring_monthly_description
            when (if (isUpgrade) tierData.creditPlan else 3) {
                // Credit plan that still needs payment: both tip views get a warning colour, an
                // upgrade sentence naming the current level, days left and target level comes
                // first when the levels differ, then the recurring period description or the
                // no-recurring text is appended.
                1 -> {
                    finalTipText.setTextColor(Color.parseColor("#E76D00"))
                    noNeedPayTipText.setTextColor(Color.parseColor("#E76D00"))
                    if (account.info().getServiceLevel() != targetLevel) {
                        rawDesc = plurals.format(
                            R.string.yx_payment_upgrade_with_credit_pay_description_new, "L",
                            getLevelName(account.info().getServiceLevel()), "M", tierData.daysLeft.toString(), "T",
                            getLevelName(targetLevel)
                        )
                    }
                    if (recurringCheckBox.isChecked) {
                        if (yearSkuView.isSelected) {
                            descriptionRes = if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                    recurringCheckBox.isChecked,
                                    true,
                                    selectedPaymentWay
                                )
                            ) R.string.yx_payment_recurring_yearly_description else R.string.yx_payment_recurring_yearly_nodiscount_description
                        } else if (!skuData!!.isRecurringServicePeriodSkuDiscount(
                                recurringCheckBox.isChecked,
                                false,
                                selectedPaymentWay
                            )
                        ) {
                            descriptionRes = R.string.yx_payment_recurring_monthly_nodiscount_description
                        }
                        rawDesc = CommonUtils.newStringBuilder(rawDesc).append(
                            plurals.format(
                                descriptionRes, "N", yearPrice, "T", date,
                                "P", payment
                            )
                        ).toString()
                    } else {
                        rawDesc =
                            CommonUtils.newStringBuilder(rawDesc).append(getString(R.string.yx_payment_no_recurring_description))
                                .toString()
                    }
                }
                // Same assembly as plan 1 but with the no-pay upgrade sentence, and the tip
                // colours are left unchanged.
                2 -> {
                    if (account.info().getServiceLevel() != targetLevel) {
                        rawDesc =
                            plurals.format(
                                R.string.yx_payment_upgrade_with_credit_no_pay_description_new,
                                "L",
                                getLevelName(account.info().getServiceLevel()),
                                "M",
                                tierData.daysLeft.toString(),
                                "T",
                                getLevelName(targetLevel)
                            )
                    }
                    if (recurringCheckBox.isChecked()) {
                        if (yearSkuView.isSelected) {
                            descriptionRes = if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                    recurringCheckBox.isChecked,
                                    true,
                                    selectedPaymentWay
                                )
                            ) R.string.yx_payment_recurring_yearly_description else R.string.yx_payment_recurring_yearly_nodiscount_description
                        } else if (!skuData!!.isRecurringServicePeriodSkuDiscount(
                                recurringCheckBox.isChecked,
                                false,
                                selectedPaymentWay
                            )
                        ) {
                            descriptionRes = R.string.yx_payment_recurring_monthly_nodiscount_description
                        }
                        rawDesc = CommonUtils.newStringBuilder(rawDesc).append(
                            plurals.format(
                                descriptionRes, "N", yearPrice, "T", date,
                                "P", payment
                            )
                        ).toString()
                    } else {
                        rawDesc = CommonUtils.newStringBuilder(rawDesc)
                            .append(getString(R.string.yx_payment_no_recurring_description))
                            .toString()
                    }
                }
                // Default path: a credit string is read only when the SKU's credit amount reports
                // itself credited for the current WeChat flag.
                3 -> {
                    val credit = servicePeriodSku.creditAmount
                    var creditString = ""
                    if (credit != null && credit.isCredited(wechatRadio.isChecked)) {
                        creditString = servicePeriodSku.creditAmount.getCreadit(wechatRadio.isChecked)
                    }
                    // Without credit the tip is only the recurring period description or the
                    // no-recurring text, with no upgrade sentence.
                    if (TextUtils.isEmpty(creditString)) {
                        if (recurringCheckBox.isChecked) {
                            if (yearSkuView.isSelected) {
                                descriptionRes = if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                        recurringCheckBox.isChecked,
                                        true, selectedPaymentWay
                                    )
                                ) R.string.yx_payment_recurring_yearly_description else R.string.yx_payment_recurring_yearly_nodiscount_description
                            } else if (!skuData!!.isRecurringServicePeriodSkuDiscount(
                                    recurringCheckBox.isChecked,
                                    false, selectedPaymentWay
                                )
                            ) {
                                descriptionRes = R.string.yx_payment_recurring_monthly_nodiscount_description
                            }
                            rawDesc = plurals.format(
                                descriptionRes,
                                "N",
                                yearPrice,
                                "T",
                                date,
                                "P",
                                payment
                            )
                        } else {
                            rawDesc = getString(R.string.yx_payment_no_recurring_description)
                        }
                    } else {
                        // With credit, the real price of the selected period and billing mode
                        // decides the wording: a null price or a positive price for the checked
                        // way (WeChat, otherwise Alipay) gives the pay sentence. Example: Alipay
                        // checked with an Alipay price of 0 gives the no-pay sentence.
                        val skuRealPrice =
                            if (yearSkuView.isSelected) if (recurringCheckBox.isChecked) skuData!!.recurringYearSkuRealPrice else skuData!!.oneTimeYearSkuRealPrice else if (recurringCheckBox.isChecked) skuData!!.recurringMonthSkuRealPrice else skuData!!.oneTimeMonthSkuRealPrice
                        rawDesc = if (null == skuRealPrice || (if (wechatRadio.isChecked()) skuRealPrice.wxpay else skuRealPrice.alipay) > 0) {
                            plurals.format(
                                R.string.yx_payment_upgrade_with_credit_pay_description,
                                "M",
                                tierData.daysLeft.toString(),
                                "N",
                                creditString,
                                "L",
                                getLevelName(account.info().getServiceLevel()),
                                "T",
                                getLevelName(targetLevel)
                            )
                        } else {
                            plurals.format(
                                R.string.yx_payment_upgrade_with_credit_no_pay_description,
                                "M",
                                tierData.daysLeft.toString(),
                                "N",
                                creditString,
                                "L",
                                getLevelName(account.info().getServiceLevel()),
                                "T",
                                getLevelName(targetLevel)
                            )
                        }
                        // Recurring purchases append a credit-specific yearly or monthly
                        // description; one-time purchases keep only the upgrade sentence.
                        if (recurringCheckBox.isChecked()) {
                            val creditDescriptionRes = if (yearSkuView.isSelected()) {
                                if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                        recurringCheckBox.isChecked(),
                                        true,
                                        selectedPaymentWay
                                    )
                                ) R.string.yx_payment_upgrade_with_credit_pay_yearly_description else R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                            } else {
                                if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                        recurringCheckBox.isChecked(),
                                        false,
                                        selectedPaymentWay
                                    )
                                ) R.string.yx_payment_upgrade_with_credit_pay_monthly_description else R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description
                            }
                            rawDesc = StringUtil2.concat(
                                rawDesc, plurals.format(
                                    creditDescriptionRes, "N", yearPrice, "T",
                                    date, "P", payment
                                )
                            )
                        }
                    }
                }
            }
        }
        // setRealPriceText hides the final price when it is zero, so a free order shows the
        // no-need-pay tip and the no-payment button label; in both branches rawDesc becomes the
        // HTML tip.
        if (finalOrderText!!.visibility != View.GONE && !TextUtils.isEmpty(finalOrderText!!.text)) {
            needPayLayout.visibility = View.VISIBLE
            noNeedPayTipText!!.visibility = View.GONE
            finalTipText!!.text = Html.fromHtml(rawDesc)
            paymentButton!!.setText(R.string.yx_confirm_payment)
        } else {
            needPayLayout.visibility = View.GONE
            noNeedPayTipText!!.visibility = View.VISIBLE
            noNeedPayTipText!!.text = Html.fromHtml(rawDesc)
            paymentButton!!.setText(R.string.yx_confirm_no_payment)
        }

        updateBalanceOption()
    }

    /**
     * A discounted monthly price from the incentive model wins, followed by the per-month suffix.
     * With a model but no discounted price the text is cleared, then refilled from priceAsMonth if
     * that is non-empty. With no model and an empty priceAsMonth the view keeps its old text.
     */
    private fun setMonthlyPriceText(
        incentiveListModel: IncentiveListModel?,
        priceAsMonth: String?, paymentWay: PaymentWay,
        price: TextView, isYearly: Boolean
    ) {
        var incentiveMonthsPrice: String? = null
        if (incentiveListModel != null) {
            val targetIncentiveItemModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay)
            incentiveMonthsPrice = incentiveListModel.getDiscountedPriceAsMonthly(targetIncentiveItemModel)
            if (!TextUtils.isEmpty(incentiveMonthsPrice)) {
                price.text = CommonUtils.newStringBuilder(incentiveMonthsPrice)
                    .append(getString(R.string.suffix_per_month))
                    .toString()
            } else {
                price.text = ""
            }
        }
        if (!TextUtils.isEmpty(priceAsMonth) && TextUtils.isEmpty(incentiveMonthsPrice)) {
            price.text = CommonUtils.newStringBuilder(priceAsMonth!!)
                .append(getString(R.string.suffix_per_month))
                .toString()
        }
    }

    /**
     * Formats a price given in cents as "￥" plus two decimals. Example: 1990 becomes "￥19.90" plus
     * the per-year or per-month suffix of the selected period. The suffix is dropped when the
     * incentive is a bonus. A null real price or a zero price for the way hides the view. The
     * incentive lookup uses the current selection rather than realPrice, and a missing model
     * returns without changing the view.
     */
    private fun setRealPriceText(realPrice: SkuRealPrice?, paymentWay: PaymentWay, priceText: TextView) {
        val incentiveListModel = skuData!!.getIncentiveData(
            recurringCheckBox!!.isChecked, yearSkuView.isSelected
        ) ?: return
        val isBonus = incentiveListModel.isIncentiveTypeBonus(
            incentiveListModel.findIncentiveModelByPaymentWay(paymentWay)
        )
        if (realPrice != null && realPrice.getPriceByPaymentWay(paymentWay) != 0) {
            priceText.visibility = View.VISIBLE
            val priceFormat = DecimalFormat("0.00")
            val showText = CommonUtils.newStringBuilder("￥")
                .append(priceFormat.format(realPrice.getPriceByPaymentWay(paymentWay) * 1.0f / 100))
                .append(if (isBonus) "" else getString(if (yearSkuView.isSelected) R.string.suffix_per_year else R.string.suffix_per_month))
               .toString()
            priceText.text = showText
        } else {
            priceText.visibility = View.GONE
        }
    }

    /**
     * Shows the promotion name for the payment way, and hides the label when there is no model or
     * the name is empty.
     */
    private fun setPromotionText(
        incentiveListModel: IncentiveListModel?,
        way: PaymentWay,
        discount: TextView
    ) {
        if (incentiveListModel != null) {
            val discountText = incentiveListModel.getPromotionName(way)
            if (!TextUtils.isEmpty(discountText)) {
                discount.visibility = View.VISIBLE
                discount.text = discountText
            } else {
                discount.visibility = View.GONE
            }
        } else {
            discount.visibility = View.GONE
        }
    }

    /**
     * Enables the balance radio only when the non-store balance in cents covers the selected SKU's
     * balancepay, so equal amounts are enough. Example: a balance of 1500 against 1990 disables it
     * and greys both labels. If balance was checked, Alipay becomes checked instead, so a disabled
     * option is never left selected. skuData and the wallet balance info must be non-null.
     */
    fun updateBalanceOption() {
        var realPrice: SkuRealPrice
        if (yearSkuView.isSelected)
            realPrice = if (recurringCheckBox!!.isChecked()) skuData!!.recurringYearSkuRealPrice else skuData!!.oneTimeYearSkuRealPrice
        else {
            realPrice =
                    if (recurringCheckBox!!.isChecked()) skuData!!.recurringMonthSkuRealPrice else skuData!!.oneTimeMonthSkuRealPrice
        }
        if (WalletManager.getInstance().getBalanceInfo().nonITunesBalanceInCents >= realPrice.balancepay) {
            balanceRadio.isEnabled = true
            balanceText.setTextColor(resources.getColor(R.color.yxcommon_day_ff333333_7))
            balanceRadio.setTextColor(resources.getColor(R.color.payment_balance_order))
        } else {
            balanceRadio.isEnabled = false
            balanceText.setTextColor(Color.parseColor("#BDBDBD"))
            balanceRadio.setTextColor(Color.parseColor("#BDBDBD"))
            if (balanceRadio.isChecked) {
                alipayRadio.isChecked = true
            }
        }
    }

    /**
     * PREMIUM also clears the activated state of both period views, while PLUS and PRO only swap
     * the selected state. Any other level leaves the selection alone but still refreshes prices
     * and sends no analytics event.
     */
    fun selectYearly() {
        if (targetLevel == ServiceLevel.PREMIUM) {
            yearSkuView!!.isSelected = true
            yearSkuView!!.isActivated = false
            monthSkuView!!.isSelected = false
            monthSkuView!!.isActivated = false
        } else if (targetLevel == ServiceLevel.PLUS) {
            yearSkuView!!.isSelected = true
            monthSkuView!!.isSelected = false
        } else if (targetLevel == ServiceLevel.PRO) {
            yearSkuView!!.isSelected = true
            monthSkuView!!.isSelected = false
        }
        refreshPrices()
        //-------------------------------- 会员升级 打点-------------------------------------------------
        var button = ""
        if (targetLevel == ServiceLevel.PLUS) {
            button = "click_pay_plus_annually"
        } else if (targetLevel == ServiceLevel.PREMIUM) {
            button = "click_pay_premium_annually"
        } else if (targetLevel == ServiceLevel.PRO) {
            button = "click_pay_professional_annually"
        }
        if (!TextUtils.isEmpty(button)) {
            AnalyticsTracker.trackEvent("cashier", button, "android", null)
        }
        //-------------------------------- 会员升级 打点-------------------------------------------------
    }

    /**
     * When showNotInstalledToast handles the message, the method returns without removing the
     * dialog or showing the failure dialog. Otherwise it shows a failure dialog whose title and
     * description use the same string.
     */
    override fun onPayError(message: String) {
        if (PaymentCommonUtils.showNotInstalledToast(message)) {
            return
        }
        betterRemoveDialog(2)
        val builder = PayStatusDialogInfo.Builder()
        builder.setPageTitle(getString(R.string.upgrade_account))
        builder.setTitle(getString(R.string.yx_payment_failed))
        builder.setDesc(getString(R.string.yx_payment_failed))
        builder.setNotice(getString(R.string.please_try_again_later))
        val payStatusDialogInfo = builder.build()
        CommonPayResultDialog.showFailure(
            supportFragmentManager,
            payStatusDialogInfo,
            null
        )
    }

    /**
     * Each pending result schedules one queryOrder call a second later on the activity's mHandler
     * and counts it. Once ten queries have been counted, the next pending result resets the
     * counter and shows the failure dialog instead of polling again.
     */
    override fun onPayPending() {
        if (retryCount >= 10) {
            retryCount = 0
            betterRemoveDialog(2)
            val builder = PayStatusDialogInfo.Builder()
            builder.setPageTitle(getString(R.string.upgrade_account))
            builder.setTitle(getString(R.string.yx_payment_failed))
            builder.setDesc(getString(R.string.yx_payment_failed))
            builder.setNotice(getString(R.string.please_try_again_later))
            val payStatusDialogInfo = builder.build()
            CommonPayResultDialog.showFailure(
                supportFragmentManager,
                payStatusDialogInfo,
                null
            )
            return
        }
        mHandler.postDelayed({
            PaymentService.getInstance().queryOrder(offerCode)
            retryCount++
        }, 1000)
    }

    /**
     * The icon is tinted white after it is set, then assigned back so the toolbar shows the tinted
     * drawable.
     */
    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.payment_toolbar)
        val title = findViewById<TextView>(R.id.payment_toolbar_title)

        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setBackgroundColor(Color.parseColor("#FF4E28"))
        title.setTextColor(resources.getColor(R.color.white))
        title.setText(R.string.res_pack)

        val navigationIcon = toolbar.navigationIcon

        ColorUtil.tint(
            navigationIcon,
            resources.getColor(R.color.white),
            false
        )
        toolbar.navigationIcon = navigationIcon
    }

    fun updateRecurringDescription() {
        val string = resources.getString(recurringDescriptionRes)
        recurringCheckBox.text = string
    }

    /**
     * The payment button shows order dialog 2 and creates an order for the SKU code of the current
     * recurring flag and period, with offerCode and tierData's redemption code, so tierData must
     * be non-null here. Both period clicks recompute the balance cost after refreshPrices.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.payment_button // 支付按钮
            -> {
                betterShowDialog(2)
                PaymentService.getInstance().createOrder(
                    skuData!!.getSkuCode(recurringCheckBox!!.isChecked, yearSkuView!!.isSelected),
                    offerCode, tierData!!.redemptionCode, null,
                    null, PeanutsOrderCallback(this@ResPackPaymentActivity)
                )
            }
            R.id.payment_recurring_agreement // 连续协议
            ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri
                            .parse("https://www.terms.example/legal/commercial_terms.php")
                    )
                )
            R.id.sku_by_year // 按年购买
            -> {
                selectYearly()
                updateBalanceCost()
            }

            R.id.sku_by_month // 按月购买
            -> {
                // Mirrors selectYearly for the month SKU, including the PREMIUM-only reset of the
                // activated state.
                if (targetLevel == ServiceLevel.PREMIUM) {
                    monthSkuView!!.isSelected = true
                    monthSkuView!!.isActivated = false
                    yearSkuView!!.isSelected = false
                    yearSkuView!!.isActivated = false
                } else if (targetLevel == ServiceLevel.PLUS) {
                    monthSkuView!!.isSelected = true
                    yearSkuView!!.isSelected = false
                } else if (targetLevel == ServiceLevel.PRO) {
                    monthSkuView!!.isSelected = true
                    yearSkuView!!.isSelected = false
                }
                refreshPrices()
                //-------------------------------- 会员升级 打点-------------------------------------------------
                var button = ""
                if (targetLevel == ServiceLevel.PLUS) {
                    button = "click_pay_plus_monthly"
                } else if (targetLevel == ServiceLevel.PREMIUM) {
                    button = "click_pay_premium_monthly"
                } else if (targetLevel == ServiceLevel.PRO) {
                    button = "click_pay_professional_monthly"
                }
                if (!TextUtils.isEmpty(button)) {
                    AnalyticsTracker.trackEvent("cashier", button, "android", null)
                }
                //-------------------------------- 会员升级 打点-------------------------------------------------

                updateBalanceCost()
            }
        }
    }

    /**
     * Views are looked up before any listener can fire, and the year SKU is selected by default
     * before the first price refresh. Loading dialog 1 stays up while the membership request runs,
     * and cancelling it finishes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.res_pack_payment_layout)
        initToolbar()
        errorViewStub = findViewById(R.id.payment_error_view_stub)
        unsupportedViewStub = findViewById(R.id.payment_unsupported_view_stub)
        yearSkuView = findViewById(R.id.sku_by_year)

        yearSkuLayout = findViewById(R.id.sku_by_year_layout)

        needPayLayout = findViewById(R.id.payment_need_pay_layout)

        yearSkuView!!.isSelected = true
        monthSkuView = findViewById(R.id.sku_by_month)

        monthSkuLayout = findViewById(R.id.sku_by_month_layout)

        yearSkuView!!.setOnClickListener(this)
        monthSkuView!!.setOnClickListener(this)

        monthSkuView!!.setBackgroundResource(R.drawable.res_pack_payment_price_selection_selector)
        yearSkuView!!.setBackgroundResource(R.drawable.res_pack_payment_price_selection_selector)

        yearMonthlyPriceText = findViewById(R.id.monthly_price_year)

        yearPeriodText = findViewById(R.id.month_number_year)

        monthMonthlyPriceText = findViewById(R.id.monthly_price_month)

        monthPeriodText = findViewById(R.id.month_number_month)

        finalOrderText = findViewById(R.id.payment_final_order)
        finalOrderExplainText = findViewById(R.id.payment_final_order_explain)
        paymentButton = findViewById(R.id.payment_button)
        paymentButton!!.setOnClickListener(this)
        yearDiscountText = findViewById<TextView>(R.id.payment_year_discount)
        monthDiscountText = findViewById<TextView>(R.id.payment_month_discount)

        finalTipText = findViewById(R.id.payment_final_tip)
        noNeedPayTipText = findViewById(R.id.payment_no_need_pay_tip)

        recurringCheckBox = findViewById(R.id.payment_recurring_checkbox)
        recurringCheckBox!!.setOnCheckedChangeListener(
            AutoRenewCheckedListener(
                this@ResPackPaymentActivity
            )
        )
        yearMonthlyPriceText!!.setTextColor(resources.getColor(R.color.payment_pro_text_color))
        yearPeriodText!!.setTextColor(resources.getColor(R.color.payment_pro_text_color))
        monthMonthlyPriceText!!.setTextColor(resources.getColor(R.color.payment_pro_text_color))
        monthPeriodText!!.setTextColor(resources.getColor(R.color.payment_pro_text_color))
        finalOrderText!!.setTextColor(resources.getColor(R.color.payment_wechat_color))
        finalOrderExplainText!!.setTextColor(resources.getColor(R.color.payment_wechat_color))
        paymentButton!!.setBackgroundColor(Color.parseColor("#FF4E28"))
        paymentButton!!.setTextColor(resources.getColor(R.color.white))
        findViewById<View>(R.id.payment_recurring_agreement)!!.setOnClickListener(this)

        alipayRadio = findViewById(R.id.payment_cb_alipay)
        alipayRadio!!.setOnCheckedChangeListener(
            PlusSkuCheckedListener(this@ResPackPaymentActivity)
        )

        wechatRadio = findViewById(R.id.payment_cb_wechat)
        // The WeChat option is hidden on this screen, leaving Alipay and balance as the visible
        // choices.
        wechatRadio.visibility = View.GONE

        balanceRadio = findViewById(R.id.payment_cb_balance)
        balanceRadio.visibility = View.VISIBLE
        balanceRadio.setOnCheckedChangeListener(PeanutsTierCheckedListener(this@ResPackPaymentActivity))
        balanceText = findViewById(R.id.balance)
        balanceText.visibility = View.VISIBLE
        // The balance label is filled only when both the balance text and the balance info are
        // available; otherwise it keeps its layout text.
        if (!TextUtils.isEmpty(WalletManager.getInstance().getNonITunesBalanceText()) && WalletManager.getInstance().getBalanceInfo() != null) {
            balanceText.text = WalletManager.getInstance().getNonITunesBalanceText() + " " + getString(R.string.ever_coin)
        }
        balanceCostText = findViewById(R.id.balance_cost)
        balanceDesc = findViewById(R.id.balance_desc)
        betterShowDialog(1)

        val auth = Global.accountManager().account.info().getAuthToken()

        val promoCode = intent.getStringExtra("PROMO_CODE")
        offerCode = intent.getStringExtra("OFFER_CODE")

        LoadMaterialMembershipDataRequest().clientType = ClientType.ANDROID

        // The membership query carries the account auth token as a header and the client, platform
        // and optional promo code as query parameters, against the account's service URL.
        val getRequest = ErrorLogger.getInstance().newGetRequest()
        getRequest.addHeader("auth", auth)
        getRequest.addQueryParam("clientType", "ANDRIOD")
        getRequest.addQueryParam("platform", "PLATFORM_UN_ITUNES")
        if (!TextUtils.isEmpty(promoCode)) {
            getRequest.addQueryParam("promoCode", promoCode)
        }
        getRequest.setUrl(account.info().getServiceUrl() + "/third/wallet/balances/v1/membership")
        getRequest.enqueue(PeanutsInfoHandler(this))

        // Registers this activity as the receiver of PaymentService results for the payment
        // callbacks below.
        PaymentService.getInstance().setCallback(this)
        AnalyticsTracker.trackEvent("upgrade_peanuts", "saw_tierselection_peanuts", "", null)
    }

    /**
     * Ids 1 and 2 are the ids this class passes to betterShowDialog and betterRemoveDialog. Dialog
     * 1 is the initial loading spinner, and cancelling it finishes the activity. Dialog 2 is the
     * order-query spinner, and cancelling it only closes the dialog.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            1 -> {
                val d = ProgressDialog(this)
                d.setMessage(getString(R.string.loading))
                d.isIndeterminate = true
                d.setCancelable(true)
                d.setCanceledOnTouchOutside(false)
                d.setOnCancelListener { finish() }
                return d
            }
            2 -> {
                val dialog = ProgressDialog(this)
                dialog.setMessage(getString(R.string.order_query_tip))
                dialog.isIndeterminate = true
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(false)
                return dialog
            }
        }
        return super.onCreateDialog(id)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun isPinLockable(): Boolean = false

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1006 with result 0, the value of RESULT_CANCELED, triggers an order query.
        // Request 1 with RESULT_OK creates the third-party order from the "ORDER_NUMBER" extra,
        // which needs a non-null data intent. Any other result for request 1 just removes the
        // order dialog.
        if (resultCode == 0
            && requestCode == 1006
        ) {
            PaymentService.getInstance().queryOrder(offerCode)
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                val orderNumber = data!!.getStringExtra("ORDER_NUMBER")
                createOrder(orderNumber)
            } else {
                betterRemoveDialog(2)
            }
        }
    }

    /**
     * Removes the order dialog and tells the user the payment was cancelled with a long toast.
     */
    override fun onCancel() {
        betterRemoveDialog(2)
        ToastUtils.makeToast(R.string.yx_payment_cancelled, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * After the success dialog's callback runs, the activity returns RESULT_OK with PAYMENT_STATE
     * set to successCode and finishes.
     */
    override fun onPaid(order: Order) {
        betterRemoveDialog(2)
        MembershipManager.getInstance()
        AnalyticsTracker.trackEvent("upgrade_peanuts", "upgrade_success_peanuts", "", null)
        CommonPayResultDialog.showSuccess(
            supportFragmentManager,
            PayStatusDialogInfo.Builder().build()) {
            setResult(RESULT_OK, Intent().apply {
                putExtra("PAYMENT_STATE", successCode)
            })
            finish()
        }
    }
}
