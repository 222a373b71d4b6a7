/*
 * Shows purchasable SKUs as cards in a RecyclerView and reports taps to an OnSkuClickListener. The
 * caller fills it through setSkus and, optionally, setDiscountBadges, a map keyed by skuCode.
 * onBindViewHolder takes one of two paths: free-trial SKUs show the trial length, while other SKUs
 * work out yearly and monthly prices, a struck-through original price and a description from the
 * SKU's incentive for the fixed paymentWay. Both paths call bindDiscountBadge, which prefers the
 * incentive's promotion name over the badge map, and both mark the card selected from the SKU's
 * own selected flag.
 */
package com.obnevio.lightnote.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.IncentiveModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ChinaNetworkUtil
import com.obnevio.lightnote.R
import com.obnevio.lightnote.membership.bean.LightSkuDetail
import com.obnevio.lightnote.membership.bean.SkuDiscountBadge
import term.TermUtil

class SkuListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val skus = mutableListOf<LightSkuDetail>()
    /**
     * Keyed by skuCode; bindDiscountBadge reads it only when the incentive gives no promotion
     * name.
     */
    private val discountBadges = hashMapOf<String, SkuDiscountBadge>()
    /**
     * Every incentive, promotion and bonus lookup in this class uses this one value.
     */
    private val paymentWay = PaymentWay.ALI_PAY


    internal var listener: OnSkuClickListener? = null

    override fun getItemCount(): Int {
        return skus.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSkus(skus: List<LightSkuDetail>) {
        this.skus.clear()
        this.skus.addAll(skus)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDiscountBadges(discountBadges: Map<String, SkuDiscountBadge>?) {
        // A null map leaves the current badges and the display as they are, while an empty map
        // clears them.
        if (discountBadges == null) {
            return
        }
        this.discountBadges.clear()
        this.discountBadges.putAll(discountBadges)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnSkuClickListener?) {
        this.listener = listener
    }

    /**
     * Converts the tapped SKU into the flags the listener expects, with isAnnual derived from the
     * term through TermUtil.
     */
    internal fun notifySkuClick(position: Int, skuDetail: LightSkuDetail) {
        listener?.onSkuClick(
            position,
            skuDetail.isRecurring,
            TermUtil.isAnnualTerm(skuDetail.term),
            skuDetail.isFreeTrialSku
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SkuViewHolder

        val skuDetail = skus[position]
        // Free-trial cards show the trial days in the month slot with no unit and hide the
        // original price; the yearly line appears only for annual terms, as the price after the
        // trial.
        if (skuDetail.isFreeTrialSku) {
            val isAnnualTerm = TermUtil.isAnnualTerm(skuDetail.term)

            bindDiscountBadge(skuDetail.incentive, skuDetail, holder)
            holder.priceMonth.visibility = View.VISIBLE
            holder.priceMonthUnit.visibility = View.GONE
            holder.priceMonth.text = context.getString(
                R.string.free_trial_day,
                skuDetail.freeTrialDays,
            )
            
            // Visibility and background are set in both branches on every bind, because a recycled
            // holder still carries the previous SKU's state.
            if (skuDetail.selected) {
                holder.select.visibility = View.VISIBLE
                holder.container.setBackgroundResource(R.drawable.bg_sku_card_selected)
            } else {
                holder.select.visibility = View.GONE
                holder.container.setBackgroundResource(R.drawable.bg_sku_card_unselect)
            }

            val desText = context.getString(
                if (isAnnualTerm) {
                    R.string.recurring_annual
                } else {
                    R.string.recurring_monthly
                }
            )
            holder.description.text = desText
            holder.originPriceYear.visibility = View.GONE

            if (isAnnualTerm) {
                holder.priceYear.visibility = View.VISIBLE
                holder.priceYear.text = context.getString(R.string.after_free_price, skuDetail.price)
            } else {
                holder.priceYear.visibility = View.GONE
            }

            holder.itemView.setOnClickListener { notifySkuClick(position, skuDetail) }
        } else {
            val skuIncentive: IncentiveListModel? = skuDetail.incentive
            // Null at least when the SKU has no incentive; it then disables the
            // discount-as-monthly price and the bonus text below.
            val incentiveModel: IncentiveModel? = skuIncentive?.findIncentiveModelByPaymentWay(paymentWay)

            val isAnnualTerm = TermUtil.isAnnualTerm(skuDetail.term)
            bindDiscountBadge(skuIncentive, skuDetail, holder)

            if (skuDetail.selected) {
                holder.select.visibility = View.VISIBLE
                holder.container.setBackgroundResource(R.drawable.bg_sku_card_selected)
            } else {
                holder.select.visibility = View.GONE
                holder.container.setBackgroundResource(R.drawable.bg_sku_card_unselect)
            }

            // A null or empty value here means there is no discounted yearly price.
            val priceYear: String? = skuIncentive?.getDiscountedPrice(incentiveModel)

            var originPriceYear: String?

            var priceMonth: String?

            if (isAnnualTerm) {
                // For annual terms, the month slot shows the incentive's discount as a monthly
                // amount when both a discounted yearly price and an incentive model exist, and
                // otherwise the SKU's own monthly equivalent; monthly terms put the plain price
                // there and have no original yearly price.
                priceMonth = if (priceYear.isNullOrEmpty()) {
                    skuDetail.priceAsMonthlyAmount
                } else {
                    if (incentiveModel != null) {
                        skuIncentive?.getDiscountedPriceAsMonthly(incentiveModel)
                    } else {
                        skuDetail.priceAsMonthlyAmount
                    }
                }
                // Annual SKUs keep the undiscounted price here so it can be struck through next to
                // the discount.
                originPriceYear = skuDetail.price
            } else {
                originPriceYear = null
                priceMonth = skuDetail.price
            }

            // Without a discount, the original price, if any, shows per year with no strike; with
            // a discount, the discounted price shows per year beside the original struck through.
            // For example, an annual SKU priced X with discount Y shows Y plus the per-year
            // suffix, next to X struck through.
            if (priceYear.isNullOrEmpty()) {
                holder.originPriceYear.visibility = View.GONE
                if (originPriceYear.isNullOrEmpty()) {
                    holder.priceYear.visibility = View.GONE
                } else {
                    holder.priceYear.visibility = View.VISIBLE
                    holder.priceYear.text = originPriceYear + context.getString(R.string.suffix_per_year)
                }
            } else {
                holder.priceYear.visibility = View.VISIBLE
                holder.originPriceYear.visibility = View.VISIBLE

                holder.priceYear.text = priceYear + context.getString(R.string.suffix_per_year)
                holder.originPriceYear.text = originPriceYear ?: ""
                holder.originPriceYear.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }

            // The monthly amount and its unit are shown or hidden together.
            if (priceMonth.isNullOrEmpty()) {
                holder.priceMonth.visibility = View.GONE
                holder.priceMonthUnit.visibility = View.GONE
            } else {
                holder.priceMonth.visibility = View.VISIBLE
                holder.priceMonthUnit.visibility = View.VISIBLE
                holder.priceMonth.text = priceMonth
                holder.priceMonthUnit.text = context.getString(R.string.suffix_per_month)
            }


            // A bonus text is used only when an incentive model exists and the incentive reports
            // it as a bonus type.
            val bonusStr = if (incentiveModel != null && skuIncentive?.isIncentiveTypeBonus(incentiveModel) == true) {
                skuIncentive?.getBonus(paymentWay)
            } else null

            // Recurring SKUs always get the recurring wording; one-off SKUs get the bonus when
            // there is one, else a one- or twelve-month label.
            val descriptionText = if (skuDetail.isRecurring) {
                val resId = if (isAnnualTerm) {
                    R.string.recurring_annual
                } else {
                    R.string.recurring_monthly
                }
                context.getString(resId)
            } else {
                if (bonusStr.isNullOrEmpty()) {
                    val resId = if (isAnnualTerm) {
                        R.string.yx_payment_twelve_month
                    } else {
                        R.string.yx_payment_one_month
                    }
                    context.getString(resId)
                } else {
                    // The bonus is parsed as HTML into a Spanned, so its markup renders as styled
                    // text in the description.
                    Html.fromHtml(bonusStr, Html.FROM_HTML_MODE_LEGACY)
                }
            }

            holder.description.text = descriptionText

            holder.itemView.setOnClickListener { notifySkuClick(position, skuDetail) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sku_card, parent, false)
        return SkuViewHolder(view)
    }

    /**
     * Uses the incentive's promotion name for paymentWay when it is non-empty; otherwise it falls
     * back to the badge stored for skuCode, in Chinese when ChinaNetworkUtil judges the
     * configuration locale Chinese and in English otherwise; with neither, the badge view is
     * hidden. For example, with no promotion name, an English locale and a stored badge whose en
     * text is set, the card shows that en text.
     */
    private fun bindDiscountBadge(
        skuIncentive: IncentiveListModel?,
        skuDetail: LightSkuDetail,
        holder: SkuViewHolder
    ) {
        val discountText = skuIncentive?.getPromotionName(paymentWay)
        if (discountText.isNullOrEmpty()) {
            val skuCode = skuDetail.skuCode
            // Hides the badge for a SKU with no code or no map entry, and returns before the map
            // is read.
            if (skuCode.isNullOrEmpty() || !discountBadges.containsKey(skuCode)) {
                holder.discount.visibility = View.GONE
                return
            }

            val badge = discountBadges[skuCode]
            val badgeText = badge?.discountText?.let { discountText ->
                if (ChinaNetworkUtil.isChineseLocale(context.resources.configuration.locale)) {
                    discountText.zh
                } else {
                    discountText.en
                }
            }

            if (badgeText.isNullOrEmpty()) {
                holder.discount.visibility = View.GONE
            } else {
                holder.discount.text = badgeText
                holder.discount.visibility = View.VISIBLE
            }
        } else {
            holder.discount.visibility = View.VISIBLE
            holder.discount.text = discountText
        }
    }

    /**
     * Looks every view up once per holder, so each bind reuses these references.
     */
    class SkuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById(R.id.item_sku_container)

        val discount: TextView = view.findViewById(R.id.item_sku_discount)

        val description: TextView = view.findViewById(R.id.item_sku_description)

        val priceMonth: TextView = view.findViewById(R.id.item_sku_price_month)

        val priceMonthUnit: TextView = view.findViewById(R.id.item_sku_price_month_unit)

        val priceYear: TextView = view.findViewById(R.id.item_sku_price_year)

        val originPriceYear: TextView = view.findViewById(R.id.item_sku_origin_price_year)

        val select: ImageView = view.findViewById(R.id.item_sku_select)
    }

    /**
     * The flags come from the tapped SKU, so the receiver need not look it up by position.
     */
    interface OnSkuClickListener {
        fun onSkuClick(position: Int, isRecurring: Boolean, isAnnual: Boolean, isFreeTrial: Boolean)
    }

    /**
     * Runs after the property initializers above, so both collections already exist and are empty
     * when cleared; skuDetail is local to this block.
     */
    init {
        skus.clear()
        discountBadges.clear()
        val skuDetail = LightSkuDetail()
        skuDetail.defaultSelected = false
        skuDetail.selected = false
        skuDetail.term = "ANNANLY"
        skuDetail.isRecurring = true
    }
}
