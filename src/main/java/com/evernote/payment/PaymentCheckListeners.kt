package com.evernote.payment

import android.view.View
import android.widget.CompoundButton

/** Choosing Alipay unchooses WeChat Pay; prices and periods follow the chosen way. */
internal open class AlipayCheckedListener(
    private val fragment: NewPaymentFragment,
    private val otherWay: () -> CompoundButton = { fragment.wechatRadio }
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            otherWay().isChecked = false
            fragment.refreshBundleProducts()
            fragment.refreshPriceViews()
            NewPaymentFragment.updateSkuPeriodTexts(fragment)
        }
    }
}

/** Choosing WeChat Pay unchooses Alipay. */
internal class WechatCheckedListener(fragment: NewPaymentFragment) : AlipayCheckedListener(fragment, { fragment.alipayRadio })

/** The area over the auto-renew box toggles it, while the plan lets the user choose. */
internal class CheckboxCoverClickListener(private val fragment: NewPaymentFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.recurringCheckBox.isEnabled) {
            fragment.recurringCheckBox.toggle()
        }
    }
}

/** Holds the payment screen for the work it starts. */
internal class PaymentPresenter(val fragment: NewPaymentFragment)
