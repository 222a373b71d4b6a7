/*
 * Shows a subscription checkout screen. It reads SKU and tier data from the fragment arguments,
 * and lets the user pick a yearly or monthly plan, recurring or one-time billing, WeChat or
 * Alipay, and optional bundled products. The selection lives in the views themselves:
 * `yearSku.isSelected`, the recurring check box and the two radios. It also lives in
 * `selectedProductCodes`. `refreshPriceViews` reads all of these to redraw prices, explanations
 * and the renewal tip, and every selection change has to be followed by it. `startPayment` hands
 * the chosen SKU and bundle codes to `PaymentManager`, and `paymentCallback` turns the result into
 * a finish screen, a toast, a retry panel or further order queries. `onCreateView` must bind every
 * `lateinit` view before the first refresh, and `initSelection` then resets the defaults and
 * renders again.
 */
package com.evernote.payment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import bus.RxBus
import buildinfo.BuildInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.TransitionOptions
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.SkuRealPrice
import com.evernote.ui.new_tier.TierData
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import app.remoteconfig.ConfigManager
import component.ComponentRegistry
import imageload.PictureLoadListener
import app.note.ServiceLevel
import java.math.BigDecimal
import java.text.DecimalFormat
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

/**
 * Holds the whole checkout state. Listener classes and `PaymentPresenter` receive this fragment
 * and call back into its internal members.
 */
class NewPaymentFragment : EvernoteFragment() {
    /**
     * Parcelable SKU catalogue from the "paymentData" argument. Almost every price and selection
     * method dereferences it with `!!`, so it must be non-null after `onCreateView` passes its
     * early-exit check.
     */
    internal var skuData: ServiceLevelSkuData? = null
    /**
     * Credit-plan and days-left data from the "tierData" argument. It only affects the
     * premium-to-pro yearly upgrade texts and the credit tips.
     */
    private var tierData: TierData? = null

    /**
     * Target level being purchased, read from the "servicelevel" argument. The account's own level
     * is compared against it to detect upgrades.
     */
    private var serviceLevel: ServiceLevel? = null
    /**
     * String resource used only by `refreshRecurringText`. `refreshPriceViews` picks the check-box
     * text from the selected radio instead.
     */
    private var recurringDescRes = R.string.yx_alipay_recurring_description

    internal lateinit var presenter: PaymentPresenter
    private lateinit var rootView: View
    private lateinit var yearSku: View
    private lateinit var monthSku: View
    private lateinit var monthLayout: View
    private lateinit var yearLayout: View
    private lateinit var needPayLayout: View

    /**
     * Looked up in the host activity rather than in this fragment's layout. Once inflated, a
     * ViewStub leaves its parent, so the non-null parent check lets it inflate only once and later
     * errors reuse `errorView`.
     */
    private var errorViewStub: ViewStub? = null
    private var errorView: View? = null
    private lateinit var yearMonthlyPrice: TextView
    private lateinit var monthMonthlyPrice: TextView
    private lateinit var yearMonthNumber: TextView
    private lateinit var monthMonthNumber: TextView
    private lateinit var finalOrderPrice: TextView
    private lateinit var finalOrderExplain: TextView
    private lateinit var paymentButton: Button
    internal lateinit var recurringCheckBox: CheckBox
    private lateinit var bundleContainer: LinearLayout
    private lateinit var pictureRequest: RequestBuilder<PictureDrawable>

    private lateinit var yearDiscount: TextView
    private lateinit var monthDiscount: TextView
    private lateinit var finalTip: TextView
    private lateinit var noNeedPayTip: TextView

    /**
     * Counts `onPending` callbacks since the last `startPayment`, which caps how many follow-up
     * order queries are sent.
     */
    private var retryCount = 0

    internal lateinit var alipayRadio: RadioButton
    internal lateinit var wechatRadio: RadioButton

    private lateinit var unsupportContainer: LinearLayout
    /**
     * Codes of the bundle products currently ticked, rebuilt on every `refreshBundleProducts`. It
     * feeds the price text, the explanation text and the comma-joined codes sent with a payment.
     */
    private val selectedProductCodes = ArrayList<String>()
    /**
     * Remembers each product's last check-box state across rebuilds, so a user's choice overrides
     * the product's default `selected` flag when the list is redrawn for another period or payment
     * way.
     */
    private val productCheckedStates = HashMap<String, Boolean?>()
    /**
     * Fetched once at construction from the application context. It formats the renewal and
     * upgrade tips, whose templates use named placeholders such as "N", "T", "P", "L" and "M".
     */
    internal val plurals: PluralFormatter =
        ComponentRegistry.INSTANCE.obtain(Evernote.getAppContext(), PluralFormatterProvider::class.java)
            .pluralFormatter

    /**
     * Single listener passed to every `PaymentManager` payment call. Every branch of
     * `onPaymentSuccess`, `onPaymentError` and `onCancel2` removes the dialog 828 that
     * `startPayment` shows.
     */
    internal val paymentCallback: PaymentListener = object : PaymentListener {
        override fun onPaymentSuccess(checkout: CheckoutInfo?) {
            // Assumes the host is always a `NewPaymentActivity`. Any other host makes this cast
            // throw.
            val paymentActivity = mActivity as NewPaymentActivity
            val serviceLevel = serviceLevel
            // The finish screen is only swapped in while the activity is alive. The dialog removal
            // and bus event below still run when it is finishing.
            if (!paymentActivity.isFinishing) {
                val paymentFinishFragment = PaymentFinishFragment()
                val bundle = Bundle()
                bundle.putSerializable("SERVICE_LEVEL", serviceLevel)
                bundle.putString("ORDER_NUMBER", checkout!!.orderId)
                // Picks the Chinese plan name when the device locale is Chinese and the checkout
                // carries a name, and the English name otherwise.
                if (checkout.name != null
                    && ChinaNetworkUtil.isChineseLocale(paymentActivity.resources.configuration.locale)
                ) {
                    bundle.putString("COMBO_NAME", checkout.name.cn)
                } else {
                    bundle.putString("COMBO_NAME", checkout.name.en)
                }
                val skuPeriod = checkout.period
                bundle.putString("COMBO_PRICE", checkout.orderDebit)
                bundle.putString("TOTAL_PRICE", checkout.orderTotal)
                bundle.putBoolean("RECURRING", checkout.isRecurring)
                paymentFinishFragment.setArguments(bundle)
                // `commitAllowingStateLoss` does not throw if the result arrives after the
                // activity has saved its state, unlike `commit`.
                paymentActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, paymentFinishFragment).commitAllowingStateLoss()
            }
            mActivity.betterRemoveDialog(828)
            // Announces the successful outcome on the bus. `onPaymentError` posts the same type
            // with the failing code and message.
            RxBus.getInstance().post(PaymentOptions(true, null, null))
        }

        override fun onPaymentError(errorCode: String?, errorMessage: String?) {
            // The failure is posted to the bus before any UI reaction. Codes "1001", "1005" and
            // "6001" only toast, and "1001" also logs an analytics event. Codes "1006" and "1007"
            // open the retry panel, and any other code shows the generic failure toast.
            RxBus.getInstance().post(PaymentOptions(false, errorCode, errorMessage))
            if ("1001" == errorCode) {
                ToastUtils.showToastWithGravity(R.string.yx_payment_wechat_not_installed, 1, 0)
                AnalyticsTracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null)
            } else if ("1005" == errorCode) {
                ToastUtils.showToast(R.string.yx_payment_alipay_not_installed)
            } else if ("6001" == errorCode) {
                ToastUtils.showToastWithGravity(R.string.yx_payment_cancelled, 1, 0)
            } else if ("1006" == errorCode) {
                // Posted through `runOnUiThread` because it inflates and changes views. When the
                // fragment has no host activity nothing is shown.
                hostActivity?.runOnUiThread {
                    if (errorViewStub != null && errorViewStub!!.parent != null) {
                        errorView = errorViewStub!!.inflate()
                    }
                    if (errorView != null) {
                        errorView!!.visibility = View.VISIBLE
                        errorView!!.findViewById<View>(R.id.close_btn).setOnClickListener {
                            hostActivity!!.finish()
                        }
                        // For "1006", refresh hides the panel and runs the whole payment again,
                        // which resets `retryCount` and shows the dialog again.
                        errorView!!.findViewById<View>(R.id.refresh).setOnClickListener(
                            View.OnClickListener {
                                errorView!!.visibility = View.GONE
                                startPayment()
                            })
                    }
                }
            } else if ("1007" == errorCode) {
                hostActivity?.runOnUiThread {
                    if (errorViewStub != null && errorViewStub!!.parent != null) {
                        errorView = errorViewStub!!.inflate()
                    }
                    if (errorView != null) {
                        errorView!!.visibility = View.VISIBLE
                        errorView!!.findViewById<View>(R.id.close_btn)
                            .setOnClickListener { hostActivity!!.finish() }
                        // For "1007", refresh only re-queries the existing order:
                        // `queryCurrentOrder` when Alipay is selected and `queryOrderZero`
                        // otherwise.
                        errorView!!.findViewById<View>(R.id.refresh).setOnClickListener(
                            View.OnClickListener {
                                errorView!!.visibility = View.GONE
                                if (alipayRadio.isChecked) {
                                    PaymentManager.getInstance(account.info()).queryCurrentOrder()
                                } else {
                                    PaymentManager.getInstance(account.info()).queryOrderZero()
                                }
                            })
                    }
                }
            } else {
                ToastUtils.showToastWithGravity(R.string.yx_payment_failed, 1, 0)
            }
            mActivity.betterRemoveDialog(828)
        }

        override fun onCancel2() {
            ToastUtils.showToastWithGravity(R.string.yx_payment_cancelled, 1, 0)
            mActivity.betterRemoveDialog(828)
        }

        override fun onPending() {
            // Caps polling. `retryCount` starts at 0 in `startPayment`, and each call below 21
            // increments it, so at most 21 calls reach the query and the 22nd returns early.
            if (retryCount > 20) {
                return
            }
            retryCount++
            if (currentPaymentWay() == PaymentWay.WX_PAY
                && isRecurringChecked
            ) {
                val paymentManager = PaymentManager.getInstance(account.info())
                paymentManager.queryOrderFour()
            }
        }
    }

    /**
     * Sends the current selection to `PaymentManager` through one of four calls: WeChat recurring,
     * WeChat one-time, Alipay signing for recurring, or plain Alipay. Each call gets the SKU code
     * for the recurring flag and period, plus the joined bundle codes. The dialog shown here stays
     * up until `paymentCallback` removes it.
     */
    private fun startPayment() {
        retryCount = 0
        mActivity.betterShowDialog(828)
        if (wechatRadio.isChecked) {
            if (recurringCheckBox.isChecked) {
                // For WeChat recurring, the real price for this exact selection is looked up
                // first. Its comparison with zero becomes the fourth argument, while the other
                // three calls always pass `true`.
                val skuRealPrice = skuData!!.getSkuRealPrice(
                    recurringCheckBox.isChecked,
                    yearSku.isSelected,
                    currentPaymentWay()
                )
                PaymentManager.getInstance(account.info()).payWechatOrderRecurring(
                    mActivity, skuData!!.getSkuCode(
                        recurringCheckBox.isChecked,
                        yearSku.isSelected
                    ), selectedProductCodesString(), skuRealPrice == 0, paymentCallback
                )
            } else {
                PaymentManager.getInstance(account.info()).payWechatOrder(
                    mActivity, skuData!!.getSkuCode(
                        recurringCheckBox.isChecked,
                        yearSku.isSelected
                    ), selectedProductCodesString(), true, paymentCallback
                )
            }
        } else if (recurringCheckBox.isChecked) {
            PaymentManager.getInstance(account.info()).payByAlipaySign(
                mActivity, skuData!!.getSkuCode(
                    recurringCheckBox.isChecked,
                    yearSku.isSelected
                ), selectedProductCodesString(), true, paymentCallback
            )
        } else {
            PaymentManager.getInstance(account.info()).payByAlipay(
                mActivity, skuData!!.getSkuCode(
                    recurringCheckBox.isChecked,
                    yearSku.isSelected
                ), selectedProductCodesString(), true, paymentCallback
            )
        }

        // After the request is sent, the click is logged under an event name for the target level.
        // Levels other than plus, premium and pro log nothing.
        if (serviceLevel == ServiceLevel.PLUS) {
            val params: MutableMap<String, Any?>? = null
            AnalyticsTracker.trackEvent("TSD", "click_pay_plus", "android", params)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            val params: MutableMap<String, Any?>? = null
            AnalyticsTracker.trackEvent("TSD", "click_pay_premium", "android", params)
        } else if (serviceLevel == ServiceLevel.PRO) {
            val params: MutableMap<String, Any?>? = null
            AnalyticsTracker.trackEvent("TSD", "click_pay_professional", "android", params)
        }

    }

    /**
     * Maps a level to its display string. Null or any other level falls back to the plus label.
     */
    private fun serviceLevelName(serviceLevel: ServiceLevel?): String {
        if (serviceLevel === ServiceLevel.PLUS) {
            return getString(R.string.plus)
        } else if (serviceLevel === ServiceLevel.PREMIUM) {
            return getString(R.string.premium)
        } else if (serviceLevel === ServiceLevel.PRO) {
            return getString(R.string.pro)
        }
        return getString(R.string.plus)
    }

    val isRecurringChecked: Boolean
        get() = recurringCheckBox.isChecked

    /**
     * 这里判断下当前是 付费用户升级，而不是免费用户进行激活
     */
    private val isCreditPlanUpgrade: Boolean
        get() = account.info().serviceLevel == ServiceLevel.PREMIUM &&
                serviceLevel == ServiceLevel.PRO && yearSku.isSelected && tierData != null && tierData!!.creditPlan == 1

    /**
     * Same test as `isCreditPlanUpgrade`, but without requiring tier data or credit plan 1. It
     * decides whether `tierData.creditPlan` drives the explanation and tip texts.
     */
    private val isPremiumToProUpgrade: Boolean
        get() = account.info().serviceLevel == ServiceLevel.PREMIUM &&
                serviceLevel == ServiceLevel.PRO && yearSku.isSelected

    /**
     * Marks the month card as the selection. For premium it also clears both cards' activated
     * state, while plus and pro only toggle `isSelected`. A card event is then logged when the
     * level maps to a key. Callers must refresh bundles and prices afterwards.
     */
    private fun selectMonthlyPlan() {
        if (serviceLevel == ServiceLevel.PREMIUM) {
            monthSku.isSelected = true
            monthSku.isActivated = false
            yearSku.isSelected = false
            yearSku.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            monthSku.isSelected = true
            yearSku.isSelected = false
        } else if (serviceLevel == ServiceLevel.PRO) {
            monthSku.isSelected = true
            yearSku.isSelected = false
        }
        val eventKey = when (serviceLevel!!) {
            ServiceLevel.PLUS -> "click_pay_plus_monthly"
            ServiceLevel.PREMIUM -> "click_pay_premium_monthly"
            ServiceLevel.PRO -> "click_pay_professional_monthly"
            else -> ""
        }
        if (!TextUtils.isEmpty(eventKey)) {
            val params: MutableMap<String, Any?>? = null
            AnalyticsTracker.trackEvent("cashier", eventKey, "android", params)
        }
    }

    /**
     * Derives the payment way from the radios. With neither checked it yields `UNKNOWN`, which the
     * SKU lookups receive unchanged.
     */
    private fun currentPaymentWay(): PaymentWay? {
        return if (wechatRadio.isChecked) {
            PaymentWay.WX_PAY
        } else if (alipayRadio.isChecked) {
            PaymentWay.ALI_PAY
        } else {
            PaymentWay.UNKNOWN
        }
    }

    /**
     * Fills `finalOrderExplain` for yearly plans only; monthly plans hide it. The case comes from
     * `tierData.creditPlan` for a premium-to-pro yearly upgrade and is 3 otherwise. Case 1 shows
     * the days-left explanation, case 2 shows the original price times the discount percent, and
     * case 3 shows the monthly price times the period, minus credit, plus bundle text.
     */
    private fun showDiscountExplain(
        model: IncentiveListModel?,
        originPrice: String?,
        paymentWay: PaymentWay?,
        originMonthlyPrice: String?,
        recurringYearlyPriceAsMonthly: String?,
        creditAmount: String?,
        year: Boolean
    ) {
        if (year) {
            val discount = model!!.getDiscountedValue(paymentWay)
            val creditPlan = if (isPremiumToProUpgrade) {
                tierData!!.creditPlan
            } else {
                3
            }
            when (creditPlan) {
                1 -> {
                    finalOrderExplain.setTextColor(Color.parseColor("#E76D00"))
                    var discountText =
                        getString(R.string.yx_payment_final_price_explanation, tierData!!.daysLeft)
                    // The discount is on a scale of ten, turned into a percent. For example, "8.5"
                    // gives 85.0, which is trimmed to "85%". For "9", `stripTrailingZeros` yields
                    // 9E+1, and `toPlainString` still prints "90".
                    if (!TextUtils.isEmpty(discount) && discount!!.toFloat() < 10f) {
                        val discountFloat = discount.toFloat()
                        val temp = BigDecimal((discountFloat * 10f).toString())
                        val percent = temp.stripTrailingZeros()
                        discountText += " * " + percent.toPlainString() + "%"
                    }
                    finalOrderExplain.text = discountText
                    finalOrderExplain.visibility = View.VISIBLE
                }

                2 -> {
                    if (!TextUtils.isEmpty(discount)) {
                        var discountFloat: Float
                        try {
                            discountFloat = discount!!.toFloat()
                        } catch (e: NumberFormatException) {
                            // A non-numeric discount leaves the explanation view exactly as the
                            // previous refresh left it.
                            return
                        }
                        // Only discounts strictly between 0 and 10 count as a reduction. Values of
                        // 0, 10 or more hide the line.
                        if (discountFloat > 0f && discountFloat < 10f) {
                            val temp = BigDecimal((discountFloat * 10f).toString())
                            val percent = temp.stripTrailingZeros()
                            val discountText = "$originPrice * ${percent.toPlainString()}%"
                            finalOrderExplain.text = "($discountText)"
                            finalOrderExplain.visibility = View.VISIBLE
                        } else {
                            finalOrderExplain.visibility = View.GONE
                        }
                    } else {
                        finalOrderExplain.visibility = View.GONE
                    }
                }

                3 -> {
                    // The caller passes the incentive yearly-as-monthly price in this slot and the
                    // plain yearly-as-monthly price as `originMonthlyPrice`, so a promotional
                    // monthly price wins whenever one exists.
                    val price = if (!TextUtils.isEmpty(recurringYearlyPriceAsMonthly)) {
                        recurringYearlyPriceAsMonthly
                    } else {
                        originMonthlyPrice
                    }
                    if (TextUtils.isEmpty(price)) {
                        // With no monthly figure at all, the view keeps its previous text and
                        // visibility.
                        return
                    }
                    finalOrderExplain.visibility = View.VISIBLE
                    var content = ""
                    val bonus = model.getBonusPeriodDesc(paymentWay)
                    // The result reads like "price * period": the bonus period description when
                    // the incentive has one, otherwise the twelve-month string. The credit amount
                    // and the selected bundle products' description are appended after it.
                    content += "$price * " + if (TextUtils.isEmpty(bonus)) {
                        getString(R.string.yx_payment_twelve_month)
                    } else {
                        bonus
                    }
                    if (!TextUtils.isEmpty(creditAmount)) {
                        content += "- $creditAmount"
                    }
                    content += skuData!!.getSelectedBundleProductsDesc(
                        isRecurringChecked,
                        currentPaymentWay(),
                        yearSku.isSelected,
                        selectedProductCodes
                    )
                    finalOrderExplain.text = content
                }

                else -> {
                }
            }
        } else {
            finalOrderExplain.visibility = View.GONE
        }
    }

    /**
     * Shows the total for the chosen SKU and payment way. It returns early, leaving the view
     * untouched, when the SKU has no incentive data. A null price or a zero amount hides the view,
     * which `refreshPriceViews` later reads as "nothing to pay".
     */
    private fun bindFinalPrice(price: SkuRealPrice?, paymentWay: PaymentWay?, view: TextView) {
        val data =
            skuData!!.getIncentiveData(isRecurringChecked, yearSku.isSelected) ?: return
        val bonus = data.isIncentiveTypeBonus(
            data.findIncentiveModelByPaymentWay(
                paymentWay
            )
        )
        // no period suffix for credit upgrades and bonus incentives
        val noSuffix = isCreditPlanUpgrade || bonus
        if (price == null || price.getPriceByPaymentWay(paymentWay) == 0) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            val format = DecimalFormat("0.00")
            // The price is stored as an integer in hundredths. For example, 12900 / 100 formatted
            // with "0.00" gives "￥129.00", followed by the per-year or per-month suffix unless
            // `noSuffix` is set, and then the bundle price text.
            view.text = "￥" + format.format((1f * price.getPriceByPaymentWay(paymentWay) / 100f).toDouble()) + (if (noSuffix) "" else getString(
                if (yearSku.isSelected) R.string.suffix_per_year else R.string.suffix_per_month
            )) + skuData!!.getSelectedBundleProductsPriceDesc(
                isRecurringChecked,
                currentPaymentWay(),
                yearSku.isSelected, selectedProductCodes
            )
        }
    }

    /**
     * Shows the incentive's promotion label for this payment way on a plan card, and hides the
     * card badge when the model is null or has no name.
     */
    private fun bindPromotionName(
        model: IncentiveListModel?,
        paymentWay: PaymentWay?,
        view: TextView
    ) {
        val promotionName =
            model?.getPromotionName(paymentWay)
        if (!TextUtils.isEmpty(promotionName)) {
            view.visibility = View.VISIBLE
            view.text = promotionName
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Writes the per-month figure on a plan card. A discounted monthly price from the incentive
     * model wins. It is skipped for the yearly card during a credit-plan upgrade, where the plain
     * `price` is used instead.
     */
    private fun bindMonthlyPrice(
        model: IncentiveListModel?,
        price: String?,
        paymentWay: PaymentWay?,
        view: TextView,
        year: Boolean
    ) {
        var discountPrice: String? = null
        val checkCreditPlanUpgrade = year && isCreditPlanUpgrade
        if (model != null && !checkCreditPlanUpgrade) {
            discountPrice = model.getDiscountedPriceAsMonthly(
                model.findIncentiveModelByPaymentWay(paymentWay)
            )
            if (!TextUtils.isEmpty(discountPrice)) {
                view.text = discountPrice + getString(R.string.suffix_per_month)
            } else {
                // The text is cleared here, so if `price` is also empty the card shows nothing.
                // With a null model and an empty `price`, the old text stays.
                view.text = ""
            }
        }
        if (!TextUtils.isEmpty(price) && TextUtils.isEmpty(discountPrice)) {
            view.text = price + getString(R.string.suffix_per_month)
        }
    }

    /**
     * Yearly counterpart of `selectMonthlyPlan`, with the same per-level handling of the selected
     * and activated states and its own analytics keys.
     */
    private fun selectAnnualPlan() {
        if (serviceLevel === ServiceLevel.PREMIUM) {
            yearSku.isSelected = true
            yearSku.isActivated = false
            monthSku.isSelected = false
            monthSku.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            yearSku.isSelected = true
            monthSku.isSelected = false
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearSku.isSelected = true
            monthSku.isSelected = false
        }
        val eventKey = when (serviceLevel!!) {
            ServiceLevel.PLUS -> "click_pay_plus_annually"
            ServiceLevel.PREMIUM -> "click_pay_premium_annually"
            ServiceLevel.PRO -> "click_pay_professional_annually"
            else -> ""
        }
        if (!TextUtils.isEmpty(eventKey)) {
            val params: MutableMap<String, Any?>? = null
            AnalyticsTracker.trackEvent("cashier", eventKey, "android", params)
        }
    }

    /**
     * Joins the selected codes with commas and drops the trailing separator. For example,
     * ["a","b"] gives "a,b", and an empty list gives "" with no separator to delete.
     */
    private fun selectedProductCodesString(): String {
        if (selectedProductCodes.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        for (code in selectedProductCodes) {
            builder.append(code).append(',')
        }
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    /**
     * Re-renders everything that depends on the selection: which plan cards are offered, the
     * badges and monthly prices, the final price, the explanation and the renewal tip. It finally
     * switches between the pay and no-pay layouts. Callers must update the selection fields first.
     */
    fun refreshPriceViews() {
        val descRes =
            if (wechatRadio.isChecked) R.string.yx_wechat_pay_recurring_description else R.string.yx_alipay_recurring_description
        recurringCheckBox.setText(descRes)
        if (recurringCheckBox.isChecked) {
            // A card is shown only when the SKU catalogue enables that period for the current
            // billing mode, recurring or one-time.
            monthLayout.visibility = if (skuData!!.isRecurringMonthSkuEnable) View.VISIBLE else View.GONE
            yearLayout.visibility = if (skuData!!.isRecurringYearSkuEnable) View.VISIBLE else View.GONE
        } else {
            monthLayout.visibility = if (skuData!!.isOneTimeMonthSkuEnable) View.VISIBLE else View.GONE
            yearLayout.visibility = if (skuData!!.isOneTimeYearSkuEnable) View.VISIBLE else View.GONE
        }

        // The recurring and one-time branches below are identical except for which catalogue
        // fields they read, so both cards and the final price always come from the same billing
        // mode.
        val yearIncentiveModel: IncentiveListModel?
        val monthIncentiveModel: IncentiveListModel?
        val yearPrice: SkuRealPrice?
        val monthPrice: SkuRealPrice?
        var yearPriceText: String?
        var yearPriceAsMonthlyText: String?
        var monthPriceText: String?
        if (recurringCheckBox.isChecked) {
            yearIncentiveModel = skuData!!.recurringYearSkuIncentiveData
            monthIncentiveModel = skuData!!.recurringMonthSkuIncentiveData
            yearPrice = skuData!!.recurringYearSkuRealPrice
            monthPrice = skuData!!.recurringMonthSkuRealPrice
            yearPriceText = skuData!!.recurringYearSkuPrice
            yearPriceAsMonthlyText = skuData!!.recurringYearSkuPriceAsMonthly
            monthPriceText = skuData!!.recurringMonthSkuPrice
            bindPromotionName(yearIncentiveModel, currentPaymentWay(), yearDiscount)
            bindPromotionName(monthIncentiveModel, currentPaymentWay(), monthDiscount)
            bindMonthlyPrice(yearIncentiveModel, yearPriceAsMonthlyText, currentPaymentWay(), yearMonthlyPrice, true)
            bindMonthlyPrice(monthIncentiveModel, monthPriceText, currentPaymentWay(), monthMonthlyPrice, false)
            // The final price, explanation and credit follow whichever card `yearSku.isSelected`
            // marks. The other card only gets its badge and monthly price.
            val skuRealPrice = if (!yearSku.isSelected) monthPrice else yearPrice
            bindFinalPrice(skuRealPrice, currentPaymentWay(), finalOrderPrice)
            showDiscountExplain(
                if (yearSku.isSelected) yearIncentiveModel else monthIncentiveModel,
                if (yearSku.isSelected) yearPriceText else monthPriceText,
                currentPaymentWay(),
                yearPriceAsMonthlyText,
                skuData!!.getRecurringYearSkuIncentivePriceAsMonthly(currentPaymentWay()),
                skuData!!.getCreditAmount(yearSku.isSelected, isRecurringChecked, currentPaymentWay()),
                yearSku.isSelected
            )
        } else {
            yearIncentiveModel = skuData!!.oneTimeYearSkuIncentiveData
            monthIncentiveModel = skuData!!.oneTimeMonthSkuIncentiveData
            yearPrice = skuData!!.oneTimeYearSkuRealPrice
            monthPrice = skuData!!.oneTimeMonthSkuRealPrice
            yearPriceText = skuData!!.oneTimeYearSkuPrice
            yearPriceAsMonthlyText = skuData!!.oneTimeYearSkuPriceAsMonthly
            monthPriceText = skuData!!.oneTimeMonthSkuPrice
            bindPromotionName(yearIncentiveModel, currentPaymentWay(), yearDiscount)
            bindPromotionName(monthIncentiveModel, currentPaymentWay(), monthDiscount)
            bindMonthlyPrice(yearIncentiveModel, yearPriceAsMonthlyText, currentPaymentWay(), yearMonthlyPrice, true)
            bindMonthlyPrice(monthIncentiveModel, monthPriceText, currentPaymentWay(), monthMonthlyPrice, false)
            val skuRealPrice = if (!yearSku.isSelected) monthPrice else yearPrice
            bindFinalPrice(skuRealPrice, currentPaymentWay(), finalOrderPrice)
            showDiscountExplain(
                if (yearSku.isSelected) yearIncentiveModel else monthIncentiveModel,
                if (yearSku.isSelected) yearPriceText else monthPriceText,
                currentPaymentWay(),
                yearPriceAsMonthlyText,
                skuData!!.getOneTimeYearSkuIncentivePriceAsMonthly(currentPaymentWay()),
                skuData!!.getCreditAmount(yearSku.isSelected, isRecurringChecked, currentPaymentWay()),
                yearSku.isSelected
            )
        }

        // Renewal and credit tip, built as HTML and rendered with `Html.fromHtml` at the end. It
        // stays empty when there is no tier data.
        var tip2: String = ""
        tierData?.let { tierData ->
            val skuPeriod = skuData!!.getServicePeriodSku(isRecurringChecked, yearSku.isSelected) ?: return
            val paymentWayText = resources.getString(if (currentPaymentWay() == PaymentWay.WX_PAY) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)
            val renewGoodsName = skuData!!.getServicePeriodSku(isRecurringChecked, yearSku.isSelected).price
            val model = skuData!!.getIncentiveData(isRecurringChecked, yearSku.isSelected) ?: return
            val bonus = model.isIncentiveTypeBonus(
                model.findIncentiveModelByPaymentWay(
                    currentPaymentWay()
                )
            )
            val renewTime = skuData!!.getProperRenewalDate(skuPeriod, currentPaymentWay())
            // A bonus incentive renders the renewal date in a colored font tag that
            // `Html.fromHtml` turns into a span.
            val renewTime2 =
                if (bonus) "<font color='#2DBE60'>" + renewTime + "</font>"
                else renewTime

            // Same case rule as `showDiscountExplain`: the tier's credit plan applies only to a
            // premium-to-pro yearly upgrade, and every other selection uses case 3.
            val creditPlan = if (isPremiumToProUpgrade) {
                tierData.creditPlan
            } else {
                3
            }

            when (creditPlan) {
                1 -> {
                    noNeedPayTip.setTextColor(Color.parseColor("#E76D00"))
                    finalTip.setTextColor(Color.parseColor("#E76D00"))
                    // The upgrade-with-credit prefix is added only when the account's current
                    // level differs from the target level. It names both levels and the days left.
                    tip2 =
                        if (account.info().serviceLevel != serviceLevel) {
                            plurals.format(
                                R.string.yx_payment_upgrade_with_credit_pay_description_new,
                                "L", serviceLevelName(account.info().serviceLevel),
                                "M", tierData.daysLeft.toString(),
                                "T", serviceLevelName(serviceLevel)
                            )
                        } else {
                            ""
                        }
                    // Recurring billing appends a renewal sentence, chosen by period and by
                    // whether the recurring SKU is discounted, and filled with the SKU's price
                    // text, the renewal date and the payment way name. One-time billing appends
                    // the fixed no-recurring sentence.
                    if (isRecurringChecked) {
                        val id = if (yearSku.isSelected) {
                            if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                    isRecurringChecked, true,
                                    currentPaymentWay()
                                )
                            ) {
                                R.string.yx_payment_recurring_yearly_description
                            } else {
                                R.string.yx_payment_recurring_yearly_nodiscount_description
                            }
                        } else {
                            if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                    isRecurringChecked, false,
                                    currentPaymentWay()
                                )
                            ) {
                                R.string.yx_payment_recurring_monthly_description
                            } else {
                                R.string.yx_payment_recurring_monthly_nodiscount_description
                            }
                        }
                        tip2 += plurals.format(
                            id,
                            "N", renewGoodsName,
                            "T", renewTime2,
                            "P", paymentWayText
                        )
                    } else {
                        tip2 += getString(R.string.yx_payment_no_recurring_description)
                    }
                }

                2 -> {
                    // Case 2 builds the same text as case 1, but uses the no-pay upgrade template
                    // and keeps the default text colors.
                    tip2 =
                        if (account.info().serviceLevel != serviceLevel) {
                            plurals.format(
                                R.string.yx_payment_upgrade_with_credit_no_pay_description_new,
                                "L", serviceLevelName(account.info().serviceLevel),
                                "M", tierData.daysLeft.toString(),
                                "T", serviceLevelName(serviceLevel)
                            )
                        } else {
                            ""
                        }
                    if (isRecurringChecked) {
                        val id =
                            if (yearSku.isSelected) {
                                if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                        isRecurringChecked, true,
                                        currentPaymentWay()
                                    )
                                ) {
                                    R.string.yx_payment_recurring_yearly_description
                                } else {
                                    R.string.yx_payment_recurring_yearly_nodiscount_description
                                }
                            } else {
                                if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                        isRecurringChecked, false,
                                        currentPaymentWay()
                                    )
                                ) {
                                    R.string.yx_payment_recurring_monthly_description
                                } else {
                                    R.string.yx_payment_recurring_monthly_nodiscount_description
                                }
                            }
                        tip2 += plurals.format(
                            id,
                            "N", renewGoodsName,
                            "T", renewTime2,
                            "P", paymentWayText
                        )
                    } else {
                        tip2 += getString(R.string.yx_payment_no_recurring_description)
                    }
                }

                3 -> {
                    // Case 3 starts from the SKU's credited amount for the selected way, when it
                    // reports a credit. Without one, the tip is just the renewal or no-recurring
                    // sentence.
                    val amount = skuPeriod.creditAmount
                    if (amount != null && amount.isCredited(wechatRadio.isChecked)) {
                        tip2 = skuPeriod.creditAmount.getCreadit(wechatRadio.isChecked)
                    }
                    tip2 =
                        if (TextUtils.isEmpty(tip2)) {
                            if (isRecurringChecked) {
                                val id = if (yearSku.isSelected) {
                                    if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                            isRecurringChecked, true,
                                            currentPaymentWay()
                                        )
                                    ) {
                                        R.string.yx_payment_recurring_yearly_description
                                    } else {
                                        R.string.yx_payment_recurring_yearly_nodiscount_description
                                    }
                                } else {
                                    if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                            isRecurringChecked, false,
                                            currentPaymentWay()
                                        )
                                    ) {
                                        R.string.yx_payment_recurring_monthly_description
                                    } else {
                                        R.string.yx_payment_recurring_monthly_nodiscount_description
                                    }
                                }
                                plurals.format(
                                    id,
                                    "N", renewGoodsName,
                                    "T", renewTime2,
                                    "P", paymentWayText
                                )
                            } else {
                                getString(R.string.yx_payment_no_recurring_description)
                            }
                        } else {
                            val skuRealPrice: SkuRealPrice? = if (yearSku.isSelected) {
                                if (recurringCheckBox.isChecked) skuData!!.recurringYearSkuRealPrice else skuData!!.oneTimeYearSkuRealPrice
                            } else {
                                if (recurringCheckBox.isChecked) skuData!!.recurringMonthSkuRealPrice else skuData!!.oneTimeMonthSkuRealPrice
                            }
                            // When a credit exists, the wording depends on whether anything is
                            // still due. A null real price or an amount above zero uses the "pay"
                            // template, and zero uses the "no pay" template. For example, a price
                            // of 0 for the chosen way picks
                            // `yx_payment_upgrade_with_credit_no_pay_description`.
                            tip2 = if (skuRealPrice == null || skuRealPrice.getPriceByPaymentWay(
                                    currentPaymentWay()
                                ) > 0
                            ) {
                                plurals.format(
                                    R.string.yx_payment_upgrade_with_credit_pay_description,
                                    "M", tierData.daysLeft.toString(),
                                    "N", tip2,
                                    "L", serviceLevelName(account.info().serviceLevel),
                                    "T", serviceLevelName(serviceLevel)
                                )
                            } else {
                                plurals.format(
                                    R.string.yx_payment_upgrade_with_credit_no_pay_description,
                                    "M", tierData.daysLeft.toString(),
                                    "N", tip2,
                                    "L", serviceLevelName(account.info().serviceLevel),
                                    "T", serviceLevelName(serviceLevel)
                                )
                            }
                            // The recurring renewal sentence for credit upgrades uses the
                            // credit-specific resources. One-time billing adds nothing further
                            // here.
                            if (isRecurringChecked) {
                                val desc: Int = if (yearSku.isSelected) {
                                    if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                            isRecurringChecked, true,
                                            currentPaymentWay()
                                        )
                                    ) {
                                        R.string.yx_payment_upgrade_with_credit_pay_yearly_description
                                    } else {
                                        R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                                    }
                                } else {
                                    if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                            isRecurringChecked, false,
                                            currentPaymentWay()
                                        )
                                    ) {
                                        R.string.yx_payment_upgrade_with_credit_pay_monthly_description
                                    } else {
                                        R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description
                                    }
                                }
                                tip2 += plurals.format(
                                    desc,
                                    "N", renewGoodsName,
                                    "T", renewTime2,
                                    "P", paymentWayText
                                )
                                tip2
                            } else {
                                tip2
                            }
                        }
                }

                else -> {
                }
            }
        }
        // An empty or hidden final price means nothing is due. The tip then moves into
        // `noNeedPayTip` and the button switches to its confirm-without-payment label. Otherwise
        // the tip goes under the price in `needPayLayout`.
        if (finalOrderPrice.visibility == View.GONE || TextUtils.isEmpty(finalOrderPrice.text)) {
            needPayLayout.visibility = View.GONE
            noNeedPayTip.visibility = View.VISIBLE
            noNeedPayTip.text = Html.fromHtml(tip2)
            paymentButton.setText(R.string.yx_confirm_no_payment)
        } else {
            needPayLayout.visibility = View.VISIBLE
            noNeedPayTip.visibility = View.GONE
            finalTip.text = Html.fromHtml(tip2)
            paymentButton.setText(R.string.yx_confirm_payment)
        }
    }

    /**
     * Resets the recurring check box to `recurringDescRes`, replacing the per-payment-way text
     * that `refreshPriceViews` sets.
     */
    fun refreshRecurringText() {
        val recurringText = resources.getString(recurringDescRes)
        recurringCheckBox.text = recurringText
    }

    /**
     * Applies the default selection after the views exist. Recurring billing starts checked only
     * when the remote recurring config is not enabled and some recurring SKU exists. The check box
     * is disabled when the other billing mode has no SKU at all. The payment way and period then
     * come from remote config and the arguments, followed by a full price refresh.
     */
    internal fun initSelection() {
        recurringCheckBox.isEnabled = true
        if (!isRecurringConfigEnabled && (skuData!!.isRecurringMonthSkuEnable || skuData!!.isRecurringYearSkuEnable)
        ) {
            recurringCheckBox.isChecked = true
            if (!(skuData!!.isOneTimeMonthSkuEnable || skuData!!.isOneTimeYearSkuEnable)) {
                recurringCheckBox.isEnabled = false
            }
        } else {
            recurringCheckBox.isChecked = false
            if (!(skuData!!.isRecurringMonthSkuEnable || skuData!!.isRecurringYearSkuEnable)) {
                recurringCheckBox.isEnabled = false
            }
        }
        // The remote "prefer_payment_method" value 2 selects WeChat. Any other value, including
        // the default 1, selects Alipay.
        val preferValue =
            ConfigManager.getInstance().getValue("prefer_payment_method", 1)
        if (preferValue == 2) {
            wechatRadio.isChecked = true
            alipayRadio.isChecked = false
        } else {
            wechatRadio.isChecked = false
            alipayRadio.isChecked = true
        }

        // Only the exact "paymentMethod" argument value "paymentIntentExtraMontyly" starts on the
        // monthly card. Anything else, including no arguments, starts on the yearly card.
        if (arguments != null && !TextUtils.isEmpty(arguments!!.getString("paymentMethod"))
            && "paymentIntentExtraMontyly" == arguments!!.getString("paymentMethod")
        ) {
            selectMonthlyPlan()
            refreshPriceViews()
        } else {
            selectAnnualPlan()
            refreshPriceViews()
        }
    }

    /**
     * Rebuilds the bundle-product list for the current billing mode, payment way and period. It
     * clears `selectedProductCodes` first and refills it from saved check states or product
     * defaults. It hides the container when the catalogue returns no bundle, and returns after the
     * title when the product list is null or empty.
     */
    fun refreshBundleProducts() {
        bundleContainer.removeAllViews()
        selectedProductCodes.clear()
        val bundleProducts = skuData!!.getBundledProducts(isRecurringChecked, currentPaymentWay(), yearSku.isSelected)
        if (bundleProducts == null) {
            bundleContainer.visibility = View.GONE
            return
        }
        bundleContainer.visibility = View.VISIBLE
        // The promotion header row is added only when both the title and the name are present.
        if (!TextUtils.isEmpty(bundleProducts.promotionTitle)
            && !TextUtils.isEmpty(bundleProducts.promotionName)
        ) {
            val title = LayoutInflater.from(context).inflate(R.layout.product_bundle_title_layout, null)
            title.findViewById<TextView>(R.id.promotion_title).text = bundleProducts.promotionTitle
            title.findViewById<TextView>(R.id.promotion_name).text =
                Html.fromHtml(bundleProducts.promotionName)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(
                    requireContext(), 34f
                )
            )
            params.leftMargin = DisplayUtil.dpToPx(requireContext(), 12f)
            params.rightMargin = DisplayUtil.dpToPx(requireContext(), 12f)
            params.bottomMargin = DisplayUtil.dpToPx(requireContext(), 5f)
            bundleContainer.addView(title, params)
        }

        if (bundleProducts.products == null || bundleProducts.products.isEmpty()) {
            return
        }
        for (product in bundleProducts.products) {
            val root = LayoutInflater.from(context).inflate(R.layout.product_bundle_item_layout, null)
            val checkBox = root.findViewById<CheckBox>(R.id.bundle_item_check_box)
            // A stored state wins over the product's default. A stored null counts as unchecked
            // and is not added to the selection.
            if (productCheckedStates.containsKey(product.productCode)) {
                val checked = productCheckedStates[product.productCode]
                if (checked == null) {
                    checkBox.isChecked = false
                } else {
                    checkBox.isChecked = checked
                    if (checked) {
                        selectedProductCodes.add(product.productCode)
                    }
                }
            } else {
                if (product.selected) {
                    selectedProductCodes.add(product.productCode)
                }
                checkBox.isChecked = product.selected
            }
            // Tapping anywhere on the row toggles the check box through its own click, so the
            // listener below runs.
            root.setOnClickListener { checkBox.performClick() }
            // The listener is attached only after the initial `isChecked` is set, so building the
            // list neither records a state nor triggers a price refresh. Later toggles record the
            // choice, update the selection without duplicates, and re-render prices.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                productCheckedStates[product.productCode] = isChecked
                if (isChecked) {
                    if (!selectedProductCodes.contains(product.productCode)) {
                        selectedProductCodes.add(product.productCode)
                    }
                } else {
                    selectedProductCodes.remove(product.productCode)
                }
                refreshPriceViews()
            }
            val title = root.findViewById<TextView>(R.id.bundle_item_title)
            val agreement = root.findViewById<TextView>(R.id.bundle_item_agreement)
            val icon = root.findViewById<ImageView>(R.id.bundle_item_logo)
            title.text = Html.fromHtml(product.promotionName)
            val agreementName = getString(R.string.product_bundle_agreement_highlight)
            val agreementText = getString(R.string.product_bundle_purchasing_agreement)
            val style = SpannableStringBuilder(agreementText)
            // Colors and makes clickable only the highlight phrase inside the agreement sentence.
            // Tapping it opens the product's agreement URL in the in-app web view.
            val startIndex = agreementText.indexOf(agreementName)
            style.setSpan(
                ForegroundColorSpan(Color.parseColor("#3B99FC")),
                startIndex,
                startIndex + agreementName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // `LinkMovementMethod` is what lets a `TextView` route taps to its `ClickableSpan`.
            // Without it, the agreement link would not respond.
            agreement.movementMethod = LinkMovementMethod.getInstance()
            style.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(
                        WebActivity.createPlainUrlIntent(
                            context,
                            Uri.parse(product.agreementUrl)
                        )
                    )
                }
            }, startIndex, startIndex + agreementName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            agreement.text = style
            // Reuses the picture request built in `onCreateView`, so every icon gets the same
            // cross-fade and load listener.
            pictureRequest.load(Uri.parse(product.iconUrl)).into(icon)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(
                    requireContext(), 42f
                )
            )
            params.leftMargin = DisplayUtil.dpToPx(requireContext(), 10f)
            params.rightMargin = DisplayUtil.dpToPx(requireContext(), 10f)
            params.topMargin = DisplayUtil.dpToPx(requireContext(), 5f)
            params.bottomMargin = DisplayUtil.dpToPx(requireContext(), 5f)
            bundleContainer.addView(root, params)
        }
    }

    /**
     * Card taps change the period, then rebuild the bundle list, because bundles depend on the
     * period. Prices are re-rendered last, because they include `selectedProductCodes`.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.sku_by_year -> {
                selectAnnualPlan()
                refreshBundleProducts()
                refreshPriceViews()
            }

            R.id.sku_by_month -> {
                selectMonthlyPlan()
                refreshBundleProducts()
                refreshPriceViews()
            }

            R.id.payment_button -> {
                startPayment()
            }

            // Opens the commercial terms page in whatever app handles `ACTION_VIEW` for that URI.
            R.id.payment_recurring_agreement -> startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/legal/commercial_terms.php"))
            )

            R.id.payment_unsupport_back -> finishActivity()

            else -> {
            }
        }
    }

    /**
     * Reads the arguments, binds every view field, themes the screen per target level, wires the
     * listeners, builds the picture loader and renders once. It then creates the presenter and
     * applies `initSelection`. The arguments must exist, because `this.arguments!!` throws
     * otherwise.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false)
        val arguments: Bundle = this.arguments!!
        val paymentOfferCode =
            arguments.getString("paymentOfferCode")
        serviceLevel =
            arguments.getSerializable("servicelevel") as ServiceLevel?
        skuData = arguments.getParcelable("paymentData")
        tierData = arguments.getParcelable("tierData")
        // Without SKU or tier data the host is finished, and the bare layout is returned before
        // any `lateinit` view is assigned.
        if (skuData == null || tierData == null) {
            hostActivity?.finish()
            return rootView
        }
        errorViewStub = hostActivity!!.findViewById<ViewStub>(R.id.payment_error_view_stub)
        yearSku = rootView.findViewById(R.id.sku_by_year)
        yearLayout = rootView.findViewById(R.id.sku_by_year_layout)
        needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout)
        // The yearly card is preselected, so the first bundle and price render below has a period
        // to read.
        yearSku.isSelected = true
        monthSku = rootView.findViewById(R.id.sku_by_month)
        monthLayout = rootView.findViewById(R.id.sku_by_month_layout)
        yearSku.setOnClickListener(this)
        monthSku.setOnClickListener(this)

        if (serviceLevel == ServiceLevel.PLUS) {
            monthSku.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
            yearSku.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            monthSku.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
            yearSku.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
        } else if (serviceLevel == ServiceLevel.PRO) {
            monthSku.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
            yearSku.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
        }

        yearMonthlyPrice = rootView.findViewById(R.id.monthly_price_year)
        yearMonthNumber = rootView.findViewById(R.id.month_number_year)
        monthMonthlyPrice = rootView.findViewById(R.id.monthly_price_month)
        monthMonthNumber = rootView.findViewById(R.id.month_number_month)
        finalOrderPrice = rootView.findViewById(R.id.payment_final_order)
        finalOrderExplain = rootView.findViewById(R.id.payment_final_order_explain)
        paymentButton = rootView.findViewById(R.id.payment_button)
        paymentButton.setOnClickListener(this)
        yearDiscount = rootView.findViewById(R.id.payment_year_discount)
        monthDiscount = rootView.findViewById(R.id.payment_month_discount)
        finalTip = rootView.findViewById(R.id.payment_final_tip)
        noNeedPayTip = rootView.findViewById(R.id.payment_no_need_pay_tip)
        recurringCheckBox = rootView.findViewById(R.id.payment_recurring_checkbox)
        // Billing-mode changes, the cover over the check box and the two radios are handled by
        // separate listener objects that receive this fragment.
        recurringCheckBox.setOnCheckedChangeListener(AutoRenewCheckListener(this))
        val tencentRecurringLayout: ConstraintLayout = rootView.findViewById(R.id.payment_recurring_layout)
        rootView.findViewById<View>(R.id.payment_recurring_checkbox_cover)
            .setOnClickListener(CheckboxCoverClickListener(this))

        val paymentContainer: RelativeLayout = rootView.findViewById(R.id.payment_container)
        unsupportContainer = rootView.findViewById(R.id.payment_unsupport_container)
        val backToHome: Button = rootView.findViewById(R.id.payment_unsupport_back)
        backToHome.setOnClickListener(this)
        val unsupportDesc: TextView = rootView.findViewById(R.id.payment_unsupport_desc)
        // A catalogue marked not selectable shows the unsupported panel, whose back button
        // finishes the activity through `onClick`.
        if (!skuData!!.selectable) {
            unsupportContainer.visibility = View.VISIBLE
        }

        // Colors the price texts, explanation and buttons per target level. Pro also changes the
        // payment button's text color, and uses different colors for the final price and the
        // explanation.
        if (serviceLevel == ServiceLevel.PLUS) {
            yearMonthlyPrice.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            yearMonthNumber.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            monthMonthlyPrice.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            monthMonthNumber.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))

            finalOrderPrice.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            finalOrderExplain.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            paymentButton.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.payment_plus_title_color
                )
            )
            backToHome.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.payment_plus_title_color
                )
            )
        } else if (serviceLevel === ServiceLevel.PREMIUM) {
            yearMonthlyPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            yearMonthNumber.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            monthMonthlyPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            monthMonthNumber.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))

            finalOrderPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            finalOrderExplain.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            paymentButton.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.payment_premium_title_color
                )
            )
            backToHome.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.payment_premium_title_color
                )
            )
        } else if (serviceLevel === ServiceLevel.PRO) {
            yearMonthlyPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))
            yearMonthNumber.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))
            monthMonthlyPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))
            monthMonthNumber.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))

            finalOrderPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_wechat_color))
            finalOrderExplain.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_explain_color))
            paymentButton.setTextColor(mActivity.resources.getColor(R.color.pro_light_gold))
            paymentButton.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.payment_pro_text_color
                )
            )
            backToHome.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.payment_pro_text_color
                )
            )
        }
        rootView.findViewById<View>(R.id.payment_recurring_agreement).setOnClickListener(this)
        alipayRadio = rootView.findViewById(R.id.payment_cb_alipay)
        wechatRadio = rootView.findViewById(R.id.payment_cb_wechat)
        alipayRadio.setOnCheckedChangeListener(AlipayCheckedListener(this))
        wechatRadio.setOnCheckedChangeListener(WechatCheckedListener(this))
        bundleContainer = rootView.findViewById(R.id.product_bundle_container)
        // Builds one Glide request for `PictureDrawable` targets with a cross-fade and
        // `PictureLoadListener`. `refreshBundleProducts` loads every icon through it.
        val requestBuilder = Glide.with(this)
            .`as`(PictureDrawable::class.java)
        val transcodeOptions: TransitionOptions<com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions, Drawable> = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions()
        transcodeOptions.transition(com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().build())
        pictureRequest = requestBuilder.transition(transcodeOptions)
            .listener(PictureLoadListener())
        // The first render needs both radios and the bundle container to be bound, so it must stay
        // after the lines above. `initSelection` then renders again with the configured defaults.
        refreshBundleProducts()
        selectAnnualPlan()
        refreshPriceViews()
        presenter = PaymentPresenter(this)
        ComponentRegistry.INSTANCE.obtain(this, PluralFormatterProvider::class.java).pluralFormatter
        presenter.fragment.initSelection()
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getDialogId(): Int = 0
    override fun getFragmentName(): String? = null

    companion object {

        /**
         * Decides from remote config whether the recurring config applies to this build. It parses
         * the "recurring_config" JSON with Gson and requires `enable`, the matching version code,
         * and the build channel in `channels`. A build with no channel is matched as "No_Channel".
         * An empty config string yields false.
         */
        @JvmStatic
        val isRecurringConfigEnabled: Boolean
            get() {
                val versionConfig = ConfigManager.getInstance().getValue("recurring_config", "")
                var recurringConfig: RecurringConfig? = null
                if (!TextUtils.isEmpty(versionConfig)) {
                    recurringConfig = Gson().fromJson(versionConfig, RecurringConfig::class.java)
                }
                // the remote recurring config only applies to build 1656 and the listed channels
                return (recurringConfig != null && recurringConfig.enable &&
                        recurringConfig.versionCode == 1656L &&
                        recurringConfig.channels != null && recurringConfig.channels.contains(
                    (BuildInfo.getInstance(Evernote.getAppContext()).getChannel() ?: "No_Channel")
                ))
            }

        /**
         * Fills the period labels on both plan cards from the catalogue's HTML text for the
         * current billing mode and payment way. It falls back to the twelve-month and one-month
         * strings when the catalogue returns nothing.
         */
        @JvmStatic
        fun updateSkuPeriodTexts(fragment: NewPaymentFragment) {
            val yearTxt: String? = fragment.skuData!!.geSkuPeriodCount(
                fragment.recurringCheckBox.isChecked, fragment.currentPaymentWay(), true
            )
            if (!TextUtils.isEmpty(yearTxt)) {
                fragment.yearMonthNumber.text = Html.fromHtml(yearTxt)
            } else {
                fragment.yearMonthNumber.text = fragment.getString(R.string.yx_payment_twelve_month)
            }
            val monthTxt: String? = fragment.skuData!!.geSkuPeriodCount(
                fragment.recurringCheckBox.isChecked, fragment.currentPaymentWay(), false
            )
            if (!TextUtils.isEmpty(monthTxt)) {
                fragment.monthMonthNumber.text = Html.fromHtml(monthTxt)
            } else {
                fragment.monthMonthNumber.text = fragment.getString(R.string.yx_payment_one_month)
            }
        }
    }
}
