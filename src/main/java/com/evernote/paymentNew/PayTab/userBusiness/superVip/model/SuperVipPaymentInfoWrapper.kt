/*
 * Adapts super-VIP purchase state to the BasePaymentInfo contract. Both lateinit fields must be
 * assigned before any override that reads them. Every sku query goes through targetSkuData, which
 * returns the master entry of skuData. Banner, redemption and pay-type queries return fixed null
 * or false values. The price explanation, tips and visibility pick a branch from
 * tierData.creditPlan when isUseCreditPlan holds for the chosen frequency, and otherwise follow
 * the plan 3 path. Discount strings are read as tenths, so "8.5" is shown as 85%.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.payment.NewPaymentFragment
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuListModel
import com.evernote.ui.new_tier.TierData
import com.evernote.util.Global
import com.obnevio.lightnote.R
import component.ComponentRegistry
import app.note.ServiceLevel
import java.math.BigDecimal

@Keep
open class SuperVipPaymentInfoWrapper : BasePaymentInfo() {

    /**
     * Read by isSupport and, through targetSkuData, by most overrides; reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var skuData: ServiceLevelSkuListModel

    /**
     * Supplies the current payment type, the days left and the credit plan number that select
     * branches below.
     */
    lateinit var tierData: TierData


    override fun currentPayType(): String? {
        return null
    }

    override fun redemptionCode(): String? {
        return null
    }

    override fun proBannerContent(): String? {
        return null
    }

    override fun proBannerPromoContent(): String? {
        return null
    }

    override fun proBannerDeepLink(): String? {
        return null
    }

    override fun isProBannerVisible(): Boolean {
        return false
    }

    override fun isSupport(): Boolean {
        // A payment type starting with ITUNES blocks purchase even when the master sku is
        // selectable; isITunesPay tests the same prefix.
        return skuData.master.selectable && !tierData.currentPaymentType.startsWith("ITUNES")
    }

    override fun isITunesPay(): Boolean {
        return tierData.currentPaymentType.startsWith("ITUNES")
    }

    override fun daysLeft(): Int {
        return tierData.daysLeft
    }

    override fun isCurrentRecurring(): Boolean {
        return false
    }

    override fun unSupportText(): String {
        return Evernote.getAppContext().getString(R.string.super_vip_payment_unsupport_text)
    }

    override fun finalOrderExplain(
        isMonthFrequency: Boolean,
        isOneTimePay: Boolean,
        paymentWay: PaymentWay,
        frequencyStr: String,
        currencySymbol: String,
        priceStr: String,
    ): String {
        var sb = ""
        val discountStr = discountedValue(isMonthFrequency, isOneTimePay, paymentWay)

        // Without a credit plan, plan 3 (the base explanation) applies
        when (if (isUseCreditPlan(isMonthFrequency)) tierData.creditPlan else 3) {
            1 -> {
                // Plan 1 puts the days left into the explanation and appends the discount only
                // when it parses below 10, e.g. "8.5" gives 8.5 * 10 = 85 and " * 85%"; an empty
                // or unparsable value leaves the plain explanation.
                sb = Evernote.getAppContext().getString(R.string.yx_payment_final_price_explanation, daysLeft())
                if (!TextUtils.isEmpty(discountStr) && discountStr.toFloatOrNull()?.let { it < 10 } == true) {
                    // Going through the float's string form and stripTrailingZeros makes 80.0
                    // print as 80 and 85.0 as 85.
                    val bg = BigDecimal((discountStr.toFloat() * 10).toString()).stripTrailingZeros()
                    sb += " * ${bg.toPlainString()}%"
                }
            }
            2 -> {
                // An empty or unparsable discount counts as 0, which the range checks below treat
                // as no discount.
                val evernoteDiscount = if (TextUtils.isEmpty(discountStr)) 0F else {
                    try { discountStr.toFloat() } catch (exception: NumberFormatException) {
                        exception.printStackTrace()
                        0F
                    }
                }
                val creditDiscount = creditAmountDiscountedValue(isMonthFrequency, isOneTimePay, paymentWay)
                val creditAmountDiscount = if (TextUtils.isEmpty(creditDiscount)) 0F else {
                    try { creditDiscount.toFloat() } catch (exception: NumberFormatException) {
                        exception.printStackTrace()
                        0F
                    }
                }

                // A discount counts only when it lies strictly between 0 and 10. If neither
                // discount counts, sb stays empty.
                val evernotePV = evernoteDiscount > 0 && evernoteDiscount < 10
                val creditAmountPV = creditAmountDiscount > 0 && creditAmountDiscount < 10
                when {
                    evernotePV && creditAmountPV -> {
                        val evDiscount = BigDecimal((evernoteDiscount * 10).toString()).stripTrailingZeros()
                        val creditDis = BigDecimal((creditAmountDiscount * 10).toString()).stripTrailingZeros()
                        // For example, discounts 8 and 9 with frequencyStr X give "(X * 80% *
                        // 90%)".
                        sb = "(${frequencyStr} * ${evDiscount.toPlainString()}% * ${creditDis.toPlainString()}%)"
                    }
                    evernotePV -> {
                        val evDiscount = BigDecimal((evernoteDiscount * 10).toString()).stripTrailingZeros()
                        sb = "(${frequencyStr} * ${evDiscount.toPlainString()}%)"
                    }
                    creditAmountPV -> {
                        val creditDis = BigDecimal((creditAmountDiscount * 10).toString()).stripTrailingZeros()
                        sb = "(${frequencyStr} * ${creditDis.toPlainString()}%)"
                    }
                }
            }
            3 -> {
                // Plan 3, or any plan when credit is not used, takes the base explanation. A
                // creditPlan outside 1 to 3 matches no branch and returns an empty string.
                sb = super.finalOrderExplain(isMonthFrequency, isOneTimePay, paymentWay, frequencyStr, currencySymbol, priceStr)
            }
        }
        return sb
    }

    override fun finalOrderTips(
        isMonthFrequency: Boolean,
        isOneTimePay: Boolean,
        paymentWay: PaymentWay,
    ): String {
        // The formatter is called below with a string id followed by placeholder-name and value
        // pairs.
        val pluralFormatterProvider = ComponentRegistry.component(
            Evernote.getAppContext(), PluralFormatterProvider::class.java
        )
        val formatter = pluralFormatterProvider.pluralFormatter
        val isSuperVip = Global.accountManager().account.info().isSuperVip()
        val currentUserLevel = Global.accountManager().account.info().getServiceLevel()
        val context = Evernote.getAppContext()
        var sb = ""
        // The empty tip is returned before any sku period or price lookup.
        if (targetSkuData() == null) return ""
        // The renewal date and price both come from the sku period that matches the one-time flag
        // and the frequency.
        val currentInfo = targetSkuData().getProperRenewalDate(targetSkuData().getServicePeriodSku(isOneTimePay, isMonthFrequency), paymentWay)
        val period = targetSkuData().getServicePeriodSku(isOneTimePay, isMonthFrequency).price
        // Only WX_PAY gets the WeChat label; every other payment way gets the Alipay label.
        val pay = context.getString(if (paymentWay == PaymentWay.WX_PAY) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)

        when (if (isUseCreditPlan(isMonthFrequency)) tierData.creditPlan else 3) {
            2 -> {
                // Plan 2 adds an upgrade note for users who are not yet super VIP. The note holds
                // their current level, the days left and the master level name. Super VIP users
                // get no prefix.
                val moveToSuperVipDescription = if (isSuperVip) "" else formatter.format(R.string.yx_payment_upgrade_with_credit_no_pay_description_new, "L", getCurrentUserLevel(currentUserLevel), "M", daysLeft().toString(), "T", Evernote.getAppContext().getString(R.string.master))

                sb = StringBuilder(moveToSuperVipDescription).append(
                    when {
                        // When isOneTimePay is false the no-recurring text is appended. Otherwise
                        // the frequency flag chooses between the yearly and monthly string pairs,
                        // each in a discount or no-discount form.
                        !isOneTimePay
                        -> context.getString(R.string.yx_payment_no_recurring_description)
                        isMonthFrequency
                        -> formatter.format(
                            if (targetSkuData().isRecurringServicePeriodSkuDiscount(isOneTimePay, true, paymentWay)
                            ) R.string.yx_payment_recurring_yearly_description else R.string.yx_payment_recurring_yearly_nodiscount_description, "N", period, "T", currentInfo, "P", pay
                        )
                        else -> formatter.format(
                            if (targetSkuData().isRecurringServicePeriodSkuDiscount(isOneTimePay, false, paymentWay)
                            ) R.string.yx_payment_recurring_monthly_description else R.string.yx_payment_recurring_monthly_nodiscount_description, "N", period, "T", currentInfo, "P", pay
                        )
                    }
                ).toString()
            }
            1 -> {
                // Plan 1 differs from plan 2 only in the prefix string. It also passes the current
                // level, not the master name, for placeholder T.
                val toMasterDescription = if (isSuperVip) "" else formatter.format(
                    R.string.yx_payment_upgrade_svip_with_credit_pay_description_new, "L", getCurrentUserLevel(currentUserLevel), "M", daysLeft().toString(), "T", getCurrentUserLevel(currentUserLevel)
                )
                sb = StringBuilder(toMasterDescription).append(
                    when {
                        !isOneTimePay -> context.getString(R.string.yx_payment_no_recurring_description)
                        isMonthFrequency -> formatter.format(
                            if (targetSkuData().isRecurringServicePeriodSkuDiscount(isOneTimePay, true, paymentWay)
                            ) R.string.yx_payment_recurring_yearly_description else R.string.yx_payment_recurring_yearly_nodiscount_description, "N", period, "T", currentInfo, "P", pay
                        )
                        else -> formatter.format(
                            if (targetSkuData().isRecurringServicePeriodSkuDiscount(isOneTimePay, false, paymentWay)
                            ) R.string.yx_payment_recurring_monthly_description else R.string.yx_payment_recurring_monthly_nodiscount_description, "N", period, "T", currentInfo, "P", pay
                        )
                    }
                ).toString()
            }
            3 -> {
                // Plan 3, or any plan when credit is not used, returns the base tips unchanged.
                sb = super.finalOrderTips(isMonthFrequency, isOneTimePay, paymentWay)
            }
        }
        return sb
    }

    override fun isFinalOrderExplainVisible(
        isMonthFrequency: Boolean,
        isOneTimePay: Boolean,
        paymentWay: PaymentWay,
    ): Boolean {
        // For levels above PLUS, the incentive of the chosen sku is checked first. A negative
        // percentSaved hides the explanation at once.
        val serviceLevel = Global.accountManager().account.info().getServiceLevel().value

        if (serviceLevel > ServiceLevel.PLUS.value) {
            val incentiveListModel: IncentiveListModel? = when {
                // The flags map to one of four incentive lists, e.g. month frequency with
                // isOneTimePay true reads the recurring year list.
                isMonthFrequency -> if (isOneTimePay) targetSkuData().recurringYearSkuIncentiveData else targetSkuData().oneTimeYearSkuIncentiveData
                else -> if (isOneTimePay) targetSkuData().recurringMonthSkuIncentiveData else targetSkuData().oneTimeMonthSkuIncentiveData
            }
            if (incentiveListModel != null) {
                val oldPrice = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay).percentSaved
                try {
                    // A percentSaved that is not an integer string is logged and ignored, so the
                    // checks below decide.
                    val oldValue = oldPrice.toInt()
                    if (oldValue < 0) return false
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        // Without a credit plan the explanation is always visible.
        if (!isUseCreditPlan(isMonthFrequency)) return true

        return when (tierData.creditPlan) {
            // Plan 3 is always visible. Any other plan needs a service-level or credit discount
            // strictly between 0 and 10, and the base payment-visibility check must also pass.
            3 -> true

            else -> {
                val serviceLevelDiscount = discountedValue(isMonthFrequency, isOneTimePay, paymentWay)
                var validType = if (!TextUtils.isEmpty(serviceLevelDiscount)) {
                    val serviceLevelDis = try {
                        serviceLevelDiscount.toFloat()
                    } catch (exception: NumberFormatException) {
                        0F
                    }
                    serviceLevelDis > 0F && serviceLevelDis < 10F
                } else false

                if (!validType) {
                    // The credit discount is checked only when the service-level discount is
                    // empty, unparsable or out of range.
                    val creditDiscount = creditAmountDiscountedValue(isMonthFrequency, isOneTimePay, paymentWay)
                    val creditAmountDiscount = try { creditDiscount.toFloat() } catch (exception: NumberFormatException) {
                        exception.printStackTrace()
                        0F
                    }
                    val creditValid = creditAmountDiscount > 0F && creditAmountDiscount < 10F

                    validType = creditValid
                }
                validType && super.isFinalOrderPaymentVisible(isMonthFrequency, isOneTimePay, paymentWay)
            }
        }
    }

    /**
     * Recurring starts checked only when the fragment's recurring config flag is off and at least
     * one recurring sku is enabled. Neither parameter is used.
     */
    override fun isRecurringCheckOn(isMonthFrequency: Boolean, isOneTimePay: Boolean) =
        !NewPaymentFragment.isRecurringConfigEnabled &&
                (targetSkuData().isRecurringMonthSkuEnable || targetSkuData().isRecurringYearSkuEnable)

    override fun isRecurringEnable(isMonthFrequency: Boolean, isOneTimePay: Boolean): Boolean {
        // In that same state, the switch is enabled only if a one-time sku is available. Otherwise
        // it is enabled when any recurring sku is enabled.
        return if (!NewPaymentFragment.isRecurringConfigEnabled &&
            (targetSkuData().isRecurringMonthSkuEnable
                    || targetSkuData().isRecurringYearSkuEnable)
        ) {
            targetSkuData().isOneTimeMonthSkuEnable || targetSkuData().isOneTimeYearSkuEnable
        } else {
            targetSkuData().isRecurringMonthSkuEnable || targetSkuData().isRecurringYearSkuEnable
        }
    }

    /**
     * Every sku lookup in this class reads this master entry.
     */
    override fun targetSkuData() = skuData.master

}
