/*
 * Works out, for a payment screen, which payment options, prices, promotion texts and order notes
 * to show for the chosen plan. Subclasses supply the account state and one ServiceLevelSkuData
 * through the abstract members. The open methods read that data, or the wallet balance and the
 * current account. Most of them take two flags, isYear and isMonthClick, which select one of four
 * variants: recurring year, one-time year, recurring month or one-time month. No state is held
 * here, so every answer is recomputed from targetSkuData() on each call.
 */
package com.evernote.paymentNew.PayTab.base.model

import app.note.ServiceLevel
import com.evernote.util.StringUtil
import app.text.StringUtil2

import android.text.TextUtils

import androidx.annotation.Keep

import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.SkuRealPrice
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.wallet.WalletManager

import component.ComponentRegistry

@Keep
abstract class BasePaymentInfo {
    abstract fun isSupport(): Boolean
    abstract fun isCurrentRecurring(): Boolean
    abstract fun unSupportText(): String
    abstract fun isITunesPay(): Boolean
    abstract fun isProBannerVisible(): Boolean
    abstract fun proBannerContent(): String?
    abstract fun proBannerPromoContent(): String?
    abstract fun daysLeft(): Int
    abstract fun currentPayType(): String?
    abstract fun redemptionCode(): String?
    abstract fun proBannerDeepLink(): String?
    abstract fun targetSkuData(): ServiceLevelSkuData

    /**
     * The incentive lookup takes its flags as (isMonthClick, isYear), the reverse of this method's
     * parameters; the option shows only when a balancepay entry exists, whatever its value.
     */
    open fun isBalancePayVisible(isYear: Boolean, isMonthClick: Boolean): Boolean {
        return when (targetSkuData().getIncentiveData(isMonthClick, isYear).balancepay) {
            null -> false
            else -> true
        }
    }

    /**
     * 余额支付的价格
     */
    open fun balancePayPrice(isYear: Boolean, isMonthClick: Boolean): Int {
        return skuRealPrice(isYear, isMonthClick).balancepay
    }

    /**
     * The option shows only for a strictly positive Alipay price in the selected variant, so a
     * zero price hides it; isMonthClick picks recurring over one-time and isYear picks year over
     * month.
     */
    open fun isAliPayVisible(isYear: Boolean, isMonthClick: Boolean): Boolean {
        return when {
            // 年付
            isYear -> {
                val skuRealPrice = if (isMonthClick) targetSkuData().recurringYearSkuRealPrice else targetSkuData().oneTimeYearSkuRealPrice
                skuRealPrice.alipay > 0
            }
            // 月付
            else -> {
                val skuRealPrice = if (isMonthClick) targetSkuData().recurringMonthSkuRealPrice else targetSkuData().oneTimeMonthSkuRealPrice
                skuRealPrice.alipay > 0
            }
        }
    }

    /**
     * Same selection as the Alipay check, but tests the wxpay price; the result matches
     * skuRealPrice(isYear, isMonthClick).wxpay > 0.
     */
    open fun isWxPayVisible(isYear: Boolean, isMonthClick: Boolean): Boolean {
        return when {
            isYear -> {
                val skuRealPrice = if (isMonthClick) targetSkuData().recurringYearSkuRealPrice else targetSkuData().oneTimeYearSkuRealPrice
                skuRealPrice.wxpay > 0
            }
            else -> {
                val skuRealPrice = if (isMonthClick) targetSkuData().recurringMonthSkuRealPrice else targetSkuData().oneTimeMonthSkuRealPrice
                skuRealPrice.wxpay > 0
            }
        }
    }

    /**
     * Central four-way pick that the balance and real-price methods build on, e.g. isYear=false,
     * isMonthClick=true gives recurringMonthSkuRealPrice.
     */
    open fun skuRealPrice(isYear: Boolean, isMonthClick: Boolean): SkuRealPrice {
        return when {
            isYear -> {
                if (isMonthClick) targetSkuData().recurringYearSkuRealPrice else targetSkuData().oneTimeYearSkuRealPrice
            }
            else -> {
                if (isMonthClick) targetSkuData().recurringMonthSkuRealPrice else targetSkuData().oneTimeMonthSkuRealPrice
            }
        }
    }

    /**
     * False when no balance info is loaded yet; otherwise the non-iTunes balance in cents must
     * cover the balance price, e.g. a balance of 3000 against a price of 2800 gives true, and an
     * equal amount also passes.
     */
    open fun isBalancePayEnable(isYear: Boolean, isMonthClick: Boolean): Boolean {
        return WalletManager.getInstance().balanceInfo != null && WalletManager.getInstance().balanceInfo.nonITunesBalanceInCents >= balancePayPrice(isYear, isMonthClick)
    }

    /**
     * Here the recurring/one-time choice comes from isRecurring rather than isMonthClick; the
     * discounted text comes from the incentive data for the given payment way.
     */
    open fun discountedValue(isYear: Boolean, isRecurring: Boolean, paymentWay: PaymentWay): String {
        val incentiveData = if (isRecurring) {
            if (isYear) {
                targetSkuData().recurringYearSkuIncentiveData
            } else {
                targetSkuData().recurringMonthSkuIncentiveData
            }
        } else {
            if (isYear) {
                targetSkuData().oneTimeYearSkuIncentiveData
            } else {
                targetSkuData().oneTimeMonthSkuIncentiveData
            }
        }
        return incentiveData.getDiscountedValue(paymentWay)
    }

    /**
     * Returns the list price of the service-period SKU picked by the two flags; the payment way
     * does not enter into it.
     */
    open fun skuPrice(isYear: Boolean, isMonthClick: Boolean, paymentWay: PaymentWay): String {
        val skuPeriod = targetSkuData().getServicePeriodSku(isMonthClick, isYear)
        return skuPeriod.price
    }

    /**
     * First picks a fallback per-month price, which is the base year price when isYear is set and
     * otherwise the year incentive price for this payment way. The year incentive per-month price
     * (recurring or one-time by isMonthClick) wins whenever it is non-empty. Null or empty results
     * both come back as "".
     */
    open fun priceStrAsMonthly(isYear: Boolean, isMonthClick: Boolean, paymentWay: PaymentWay): String {
        val priceAsMonthly = if (isMonthClick) {
            if (isYear) targetSkuData().recurringYearSkuPriceAsMonthly else targetSkuData().getRecurringYearSkuIncentivePriceAsMonthly(paymentWay)
        } else {
            if (isYear) targetSkuData().oneTimeYearSkuPriceAsMonthly else targetSkuData().getOneTimeYearSkuIncentivePriceAsMonthly(paymentWay)
        }
        val valueRes = when {
            isMonthClick -> {
                val incentivePriceAsMonthly = targetSkuData().getRecurringYearSkuIncentivePriceAsMonthly(paymentWay)
                if (TextUtils.isEmpty(incentivePriceAsMonthly)) priceAsMonthly else incentivePriceAsMonthly
            }
            else -> {
                val incentivePriceAsMonthly = targetSkuData().getOneTimeYearSkuIncentivePriceAsMonthly(paymentWay)
                if (TextUtils.isEmpty(incentivePriceAsMonthly)) priceAsMonthly else incentivePriceAsMonthly
            }
        }
        if (TextUtils.isEmpty(valueRes)) {
            return ""
        }
        return valueRes
    }

    /**
     * 选项实际支付金额
     */
    open fun realPriceByPaymentWay(isYear: Boolean, isMonthClick: Boolean, paymentWay: PaymentWay): Int {
        return skuRealPrice(isYear, isMonthClick).getPriceByPaymentWay(paymentWay)
    }

    /**
     * 当前skuCode
     */
    open fun skuCode(isYear: Boolean, isMonthClick: Boolean): String {
        return targetSkuData().getSkuCode(isMonthClick, isYear)
    }

    /**
     * A missing incentive model yields "" instead of null, so callers can bind the text directly.
     */
    open fun monthSkuPromotionDesc(isMonthClick: Boolean, paymentWay: PaymentWay): String {
        val recurringMonthSkuModel = if (isMonthClick) {
            targetSkuData().recurringMonthSkuIncentiveData
        } else {
            targetSkuData().oneTimeMonthSkuIncentiveData
        }
        return recurringMonthSkuModel?.getPromotionName(paymentWay) ?: ""
    }

    open fun yearSkuPromotionDesc(isMonthClick: Boolean, paymentWay: PaymentWay): String {
        val recurringYearIncentiveDataModel = if (isMonthClick) {
            targetSkuData().recurringYearSkuIncentiveData
        } else {
            targetSkuData().oneTimeYearSkuIncentiveData
        }
        return recurringYearIncentiveDataModel?.getPromotionName(paymentWay) ?: ""
    }

    /**
     * Uses the discounted per-month price of the year incentive that matches the payment way. When
     * that is empty or the model is missing, it falls back to the one-time year per-month price,
     * for both values of isMonthClick.
     */
    open fun yearSkuPrice(isMonthClick: Boolean, paymentWay: PaymentWay): String {
        val recurringYearIncentiveDataModel = if (isMonthClick) {
            targetSkuData().recurringYearSkuIncentiveData
        } else {
            targetSkuData().oneTimeYearSkuIncentiveData
        }
        val discountedPrice = recurringYearIncentiveDataModel?.getDiscountedPriceAsMonthly(
            recurringYearIncentiveDataModel.findIncentiveModelByPaymentWay(paymentWay)) ?: ""
        if (TextUtils.isEmpty(discountedPrice)) {
            return targetSkuData().oneTimeYearSkuPriceAsMonthly
        }
        return discountedPrice
    }

    /**
     * Mirrors yearSkuPrice for the month variants; the fallback is the one-time month price, for
     * both values of isMonthClick.
     */
    open fun monthSkuPrice(isMonthClick: Boolean, paymentWay: PaymentWay): String {
        val recurringMonthSkuIncentiveDataModel = if (isMonthClick) {
            targetSkuData().recurringMonthSkuIncentiveData
        } else {
            targetSkuData().oneTimeMonthSkuIncentiveData
        }
        val discountedPrice = recurringMonthSkuIncentiveDataModel?.getDiscountedPriceAsMonthly(
            recurringMonthSkuIncentiveDataModel.findIncentiveModelByPaymentWay(paymentWay)) ?: ""
        if (TextUtils.isEmpty(discountedPrice)) {
            return targetSkuData().oneTimeMonthSkuPrice
        }
        return discountedPrice
    }

    /**
     * 可循环套餐复选框勾选
     */
    open fun isRecurringCheckOn(isYear: Boolean, isMonthClick: Boolean): Boolean {
        return if (isYear) targetSkuData().isRecurringYear else targetSkuData().isRecurringMonth
    }

    /**
     * 可循环开关状态
     */
    open fun isRecurringEnable(isYear: Boolean, isMonthClick: Boolean): Boolean {
        return if (isYear) targetSkuData().isRecurringYearSkuEnable else targetSkuData().isRecurringMonthSkuEnable
    }


    /**
     * The payment way is not consulted; visibility follows the enable flag of the recurring or
     * one-time year SKU.
     */
    open fun isYearSkuVisible(isRecurring: Boolean, paymentWay: PaymentWay): Boolean {
        return if (isRecurring) {
            this.targetSkuData().isRecurringYearSkuEnable
        } else {
            this.targetSkuData().isOneTimeYearSkuEnable
        }
    }

    open fun isMonthSkuVisible(isRecurring: Boolean, paymentWay: PaymentWay): Boolean {
        return if (isRecurring) {
            this.targetSkuData().isRecurringMonthSkuEnable
        } else {
            this.targetSkuData().isOneTimeMonthSkuEnable
        }
    }

    /**
     * Returns false when the selected variant has no incentive data; otherwise true only if the
     * incentive for this payment way is a bonus-type incentive.
     */
    open fun removeSuffix(isYear: Boolean, isMonthClick: Boolean, paymentWay: PaymentWay): Boolean {
        val incentiveData = targetSkuData().getIncentiveData(isMonthClick, isYear) ?: return false
        return incentiveData.isIncentiveTypeBonus(
                incentiveData.findIncentiveModelByPaymentWay(
                        paymentWay
                )
        )
    }

    /**
     * Subclasses override this to preselect another payment option; the base choice is Alipay.
     */
    open fun defaultPaymentWay(): PaymentWay {
        return PaymentWay.ALI_PAY
    }

    /**
     * Same four-way pick as discountedValue, but keyed on isMonthClick; the bonus period text is
     * chosen per payment way.
     */
    open fun bonusDesc(isYear: Boolean, isMonthClick: Boolean, payWay: PaymentWay): String {
        val skuIncentive = if (isMonthClick) {
            if (isYear) {
                targetSkuData().recurringYearSkuIncentiveData
            } else {
                targetSkuData().recurringMonthSkuIncentiveData
            }
        } else {
            if (isYear) {
                targetSkuData().oneTimeYearSkuIncentiveData
            } else {
                targetSkuData().oneTimeMonthSkuIncentiveData
            }
        }
        return skuIncentive.getBonusPeriodDesc(payWay)
    }

    open fun creditAmount(isYear: Boolean, isRecurring: Boolean, paymentWay: PaymentWay): String {
        return targetSkuData().getCreditAmount(isYear, isRecurring, paymentWay)
    }

    open fun creditAmountDiscountedValue(isYear: Boolean, isRecurring: Boolean, paymentWay: PaymentWay): String {
        return targetSkuData().creditDiscountValue(isYear, isRecurring, paymentWay)
    }

    /**
     * When the SKU data gives no period count, the text falls back to a twelve-month or one-month
     * resource string chosen by isYear.
     */
    open fun monthCount(isYear: Boolean, isRecurring: Boolean, paymentWay: PaymentWay): String {
        val skuPeriodCount = this.targetSkuData().geSkuPeriodCount(isRecurring, paymentWay, isYear)
        return if (TextUtils.isEmpty(skuPeriodCount)) Evernote.getAppContext().getString(if (isYear) R.string.yx_payment_twelve_month else R.string.yx_payment_one_month) else skuPeriodCount
    }

    /**
     * Hidden only when the real price for this payment way is exactly 0.
     */
    open fun isFinalOrderPaymentVisible(isYear: Boolean, isMonthClick: Boolean, paymentWay: PaymentWay): Boolean {
        val realPrice = this.realPriceByPaymentWay(isYear, isMonthClick, paymentWay)
        return (realPrice != 0)
    }

    /**
     * 年付时展示订单费用说明，否则隐藏
     */
    open fun isFinalOrderExplainVisible(isYear: Boolean, isMonthClick: Boolean, paymentWay: PaymentWay): Boolean {
        return if (!isYear) {
            false
        } else {
            true
        }
    }

    // 订单费用说明：月均价格 * 月数，可附带节省金额
    open fun finalOrderExplain(isYear: Boolean, isMonthClick: Boolean, paymentWay: PaymentWay, serviceLevelSkuLabel: String, payMonthNum: String, monthSavePrice: String): String {
        // Builds the explanation text from the per-month price and the month count. For example,
        // per-month "12", an empty payMonthNum and monthSavePrice "20" give "（12 * <twelve-month
        // text>- 20)". The twelve-month resource stands in for a missing month count.
        var content = StringUtil2.newStringBuilder("（")
            .append(priceStrAsMonthly(isYear, isMonthClick, paymentWay))
            .append(" * ").append(if (TextUtils.isEmpty(payMonthNum)) Evernote.getAppContext().getString(R.string.yx_payment_twelve_month) else payMonthNum).toString()
        // The saving part is appended only when a saving is given; with none, the text ends right
        // after the month count.
        if (!TextUtils.isEmpty(monthSavePrice)) {
            content += "- $monthSavePrice"
        }
        content += ")"
        return content
    }

    /**
     * The base screen always shows the pay layout; subclasses override this to hide it for
     * particular variants.
     */
    open fun isPayLayoutDisplay(isYear: Boolean, isMonthClick: Boolean): Boolean {
        return true
    }

    /**
     * Composes the note under the order, filled in by the plural formatter. The note has a credit
     * part when a credit amount exists and a renewal part for recurring purchases. It returns ""
     * early when the selected variant has no service-period SKU or no incentive data.
     */
    open fun finalOrderTips(isYear: Boolean, isMonthClick: Boolean, paymentWay: PaymentWay): String {
        val pluralFormatter = (ComponentRegistry.inflater.getComponent(Evernote.getAppContext(), PluralFormatterProvider::class.java)).pluralFormatter
        var content = ""
        if (this.targetSkuData() != null) {
            val targetSkuData = this.targetSkuData()
            val servicePeriodSkuModel = targetSkuData.getServicePeriodSku(isMonthClick, isYear) ?: return ""
            // Any payment way other than WX_PAY gets the Alipay label, including balance payment.
            val paymentWayLabel = Evernote.getAppContext().resources.getString(if (paymentWay === PaymentWay.WX_PAY) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)
            val priceStr = targetSkuData.getServicePeriodSku(isMonthClick, isYear).price
            val recurringYearSkuIncentiveData = targetSkuData.getIncentiveData(isMonthClick, isYear) ?: return ""
            // The bonus check reads the incentive model that matches the label choice above: wxpay
            // for WX_PAY, alipay otherwise.
            val isPayBonus = recurringYearSkuIncentiveData.isIncentiveTypeBonus(if (paymentWay === PaymentWay.WX_PAY) recurringYearSkuIncentiveData.wxpay else recurringYearSkuIncentiveData.alipay)
            var renewServicePeriodDate = targetSkuData.getProperRenewalDate(servicePeriodSkuModel, paymentWay)
            // With a bonus incentive, the renewal date is wrapped in an HTML font tag so that it
            // shows highlighted in the formatted text.
            renewServicePeriodDate = when {
                isPayBonus -> app.text.TextJoinHelper.concatThree("<font color='#2DBE60'>", renewServicePeriodDate, "</font>")
                else -> renewServicePeriodDate
            }
            // Without credit, a recurring purchase (isMonthClick) gets the discount or no-discount
            // renewal text for year or month, filled with N = price, T = renewal date and P =
            // payment label. A one-time purchase gets a fixed description.
            content = if (TextUtils.isEmpty(creditAmount(isYear, isMonthClick, paymentWay))) {
                when {
                    isMonthClick -> {
                        val resid = when {
                            isYear -> {
                                if (targetSkuData.isRecurringServicePeriodSkuDiscount(isMonthClick, true, paymentWay)) R.string.yx_payment_recurring_yearly_description else R.string.yx_payment_recurring_yearly_nodiscount_description
                            }
                            else -> {
                                if (targetSkuData.isRecurringServicePeriodSkuDiscount(isMonthClick, false, paymentWay)) R.string.yx_payment_recurring_monthly_description else R.string.yx_payment_recurring_monthly_nodiscount_description
                            }
                        }
                        pluralFormatter.format(resid, "N", priceStr, "T", renewServicePeriodDate, "P", paymentWayLabel)
                    }
                    else -> Evernote.getAppContext().getString(R.string.yx_payment_no_recurring_description)
                }
            } else {
                // The credit text fills M with the days left, N with the credit amount, L with the
                // current level name and T with the master string.
                val lastCreditAuth = pluralFormatter.format(R.string
                    .yx_payment_upgrade_with_credit_pay_description, "M", daysLeft().toString(), "N", creditAmount(isYear, isMonthClick, paymentWay),
                    "L", getCurrentUserLevel(Global.accountManager().account.info().getServiceLevel()), "T", Evernote.getAppContext().getString(R.string.master))

                // For recurring purchases, the credit text is joined with the same kind of renewal
                // description used above; one-time purchases get the credit text alone.
                when {
                    isMonthClick -> {
                        val resid = when {
                            isYear -> {
                                if (targetSkuData.isRecurringServicePeriodSkuDiscount(isMonthClick, true, paymentWay)) R.string.yx_payment_upgrade_with_credit_pay_yearly_description else R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                            }
                            else -> {
                                if (targetSkuData.isRecurringServicePeriodSkuDiscount(isMonthClick, false, paymentWay)) R.string.yx_payment_upgrade_with_credit_pay_monthly_description else R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description
                            }
                        }
                        val lastContent = pluralFormatter.format(resid, "N", priceStr, "T", renewServicePeriodDate, "P", paymentWayLabel)
                        StringUtil.join(lastCreditAuth, lastContent)
                    }
                    else -> lastCreditAuth
                }
            }

        }
        return content
    }

    /**
     * The super-VIP check reads the account directly and comes before the passed level, so it
     * overrides it. PLUS, PREMIUM and PRO map to their names, and any other level falls back to
     * the plus name.
     */
    protected open fun getCurrentUserLevel(level: ServiceLevel): String {
        return if (Global.accountManager().account.info().isSuperVip()) {
            Evernote.getAppContext().getString(R.string.master)
        } else if (level == ServiceLevel.PLUS) {
            Evernote.getAppContext().getString(R.string.plus)
        } else if (level == ServiceLevel.PREMIUM) {
            Evernote.getAppContext().getString(R.string.premium)
        } else {
            if (level == ServiceLevel.PRO) {
                Evernote.getAppContext().getString(R.string.pro)
            } else {
                Evernote.getAppContext().getString(R.string.plus)
            }
        }
    }

    /**
     * True only when the account's service level is PREMIUM or PRO and the caller's flag is set;
     * any other level or a false flag gives false.
     */
    open fun isUseCreditPlan(creditMultiserialBank: Boolean): Boolean {
        if ((Global.accountManager().account.info().getServiceLevel() == ServiceLevel.PREMIUM || Global.accountManager().account.info().getServiceLevel() == ServiceLevel.PRO) && creditMultiserialBank) {
            return true
        }
        return false
    }
}
