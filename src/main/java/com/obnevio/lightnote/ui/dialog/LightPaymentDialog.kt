/*
 * Shows a bottom-anchored sheet where the user picks one of two payment ways and confirms a
 * purchase, with its state kept in a LightPaymentViewModel shared with the host activity. Choosing
 * a radio button writes the way into the view model's payment-way LiveData, and an observer on
 * that LiveData checks the matching button again, so the selection flows from view to view model
 * and back. A second observer on the selected SKU recomputes the price and the renewal description
 * each time the SKU changes. Pressing purchase hands the current way to the listener, and all
 * views are looked up through findCachedView.
 */
package com.obnevio.lightnote.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evernote.ui.new_tier.PaymentWay
import com.obnevio.lightnote.R
import com.obnevio.lightnote.viewmodel.LightPaymentViewModel
import java.util.regex.Pattern

class LightPaymentDialog : DialogFragment() {

    /**
     * Maps view ids to views under the fragment's root; it is created on first lookup and emptied
     * in onDestroyView so views from an earlier hierarchy are not handed out again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Obtained from the activity's ViewModelProvider, so other screens of the same activity read
     * and set the same payment way and SKU.
     */
    private lateinit var timePaymentViewModel: LightPaymentViewModel

    /**
     * Set by the caller; while it is null, pressing purchase does nothing.
     */
    var listener: PurchaseCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.public_notebook_dialog_style)

        // runCatching swallows any failure here, such as requireActivity throwing when no activity
        // is attached, and the property then stays unset.
        runCatching {
            timePaymentViewModel = ViewModelProvider(requireActivity()).get(LightPaymentViewModel::class.java)
        }

        arguments?.getString("EXTRA_OFFER_CODE")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_payment_light_note, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new view hierarchy has new View objects, so the cache must be emptied here or
        // findCachedView would return views from the destroyed layout.
        viewCache?.clear()
    }

    override fun onStart() {
        super.onStart()
        runCatching {
            // Runs in onStart because the dialog window exists by then; the sheet spans the full
            // width, is as tall as its content and sits at the bottom.
            val params = dialog?.window?.attributes
            params?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = params
            dialog?.setCanceledOnTouchOutside(true)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findCachedView(R.id.dialog_time_payment_btn_close)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        findCachedView(R.id.dialog_payment_btn_purchase)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Falls back to ALI_PAY when the LiveData has no value yet, the same fallback used
                // when the price is rendered.
                listener?.onPaymentWaySelected(timePaymentViewModel.getPaymentWayLive().value ?: PaymentWay.ALI_PAY)
            }
        })

        // Syncs the buttons before the group listener is attached, so this first check does not
        // write back into the view model.
        checkPaymentWay(timePaymentViewModel.getPaymentWayLive().value)

        (findCachedView(R.id.time_payment_rg) as? RadioGroup)?.setOnCheckedChangeListener { _, checkedId ->
            timePaymentViewModel.getPaymentWayLive().value = if (checkedId == R.id.time_payment_cb_wechat) {
                // Any other checked id, including -1 when the group is cleared, maps to ALI_PAY.
                PaymentWay.WX_PAY
            } else {
                PaymentWay.ALI_PAY
            }
            // Setting the value also fires the payment-way observer below, which checks the same
            // button again.
            timePaymentViewModel.updatePayType()
        }

        runCatching {
            // The observer is tied to the activity's lifecycle, so once this view is destroyed
            // findCachedView returns null and these updates do nothing.
            timePaymentViewModel.getSelectedSkuLive().observe(requireActivity(), Observer { skuDetail ->
                if (skuDetail == null) return@Observer
                val incentive = skuDetail.incentive
                val paymentWay = timePaymentViewModel.getPaymentWayLive().value ?: PaymentWay.ALI_PAY
                val paymentWayText = when(paymentWay) {
                    PaymentWay.WX_PAY -> context?.getString(R.string.yx_wechat_payment_way) ?: ""
                    else -> context?.getString(R.string.yx_alipay_payment_way) ?: ""
                }

                // An incentive is looked up per payment way; a null or empty discounted price
                // means no discount applies.
                val currentIncentiveModel = incentive?.findIncentiveModelByPaymentWay(paymentWay)
                val discountedPrice = incentive?.getDiscountedPrice(currentIncentiveModel)

                val price: String?
                val renewalDate: String
                // With no discount, a free-trial SKU priced "$30" matches the whole pattern and
                // shows "$0", while "￥30.00" fails the match because of its decimals and shows
                // "￥0".
                if (discountedPrice.isNullOrEmpty()) {
                    if (skuDetail.isFreeTrialSku) {
                        // 免费试用显示为 0，保留货币符号
                        val pattern = Pattern.compile("([￥\$])(\\d+)")
                        val matcher = pattern.matcher(skuDetail.price ?: "")
                        price = if (matcher.matches()) {
                            matcher.group(1) + "0"
                        } else {
                            "￥0"
                        }
                    } else {
                        price = skuDetail.price
                    }
                    renewalDate = skuDetail.renewalDate ?: ""
                } else {
                    price = discountedPrice
                    // A discounted offer prefers its own renewal date, then the SKU's date, then
                    // an empty string.
                    renewalDate = currentIncentiveModel?.renewalDate ?: skuDetail.renewalDate ?: ""
                }

                findCachedView(R.id.dialog_time_payment_price)?.let { priceView ->
                    if (priceView is TextView) {
                        priceView.text = price ?: ""
                    }
                }

                // A recurring SKU hides the WeChat option and shows a description made from the
                // renewal date, the undiscounted SKU price and the payment-way text; any other SKU
                // shows WeChat again and hides the description.
                if (skuDetail.isRecurring) {
                    findCachedView(R.id.time_payment_cb_wechat)?.let { view ->
                        if (view is RadioButton) {
                            view.isVisible = false
                        }
                    }

                    findCachedView(R.id.dialog_time_payment_description)?.let { view ->
                        if (view is TextView) {
                            view.text = context?.getString(R.string.dialog_payment_description, renewalDate, skuDetail.price ?: "", paymentWayText) ?: ""
                        }
                    }

                    findCachedView(R.id.dialog_time_payment_description)?.visibility = View.VISIBLE
                } else {
                    findCachedView(R.id.time_payment_cb_wechat)?.let { view ->
                        if (view is RadioButton) {
                            view.isVisible = true
                        }
                    }

                    findCachedView(R.id.dialog_time_payment_description)?.let { view ->
                        if (view is TextView) {
                            view.text = ""
                        }
                    }

                    findCachedView(R.id.dialog_time_payment_description)?.visibility = View.GONE
                }
            })

            timePaymentViewModel.getPaymentWayLive().observe(requireActivity(), Observer { paymentWay ->
                checkPaymentWay(paymentWay)
            })
        }
    }

    /**
     * A null way leaves the buttons as they are. Checking a button fires the group listener, which
     * sets the same way again; the loop ends because RadioGroup reports a change only when the
     * checked id actually changes.
     */
    private fun checkPaymentWay(paymentWay: PaymentWay?) {
        if (paymentWay == null) return

        try {
            findCachedView(R.id.time_payment_cb_alipay)?.let { view ->
                if (view is RadioButton) {
                    view.isChecked = paymentWay == PaymentWay.ALI_PAY
                }
            }

            findCachedView(R.id.time_payment_cb_wechat)?.let { view ->
                if (view is RadioButton) {
                    view.isChecked = paymentWay == PaymentWay.WX_PAY
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null before the view exists or after it is destroyed. A null lookup result is
     * stored, but since null counts as a miss it is searched for again on the next call.
     */
    fun findCachedView(id: Int): View? {
        val cacheMap = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cacheMap[id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            cacheMap[id] = view
        }
        return view
    }

    interface PurchaseCallback {
        fun onPaymentWaySelected(paymentWay: PaymentWay)
    }

}
