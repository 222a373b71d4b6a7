/*
 * Configures the common payment flow for PeanutsPaymentInfo and the MATERIAL_VIP membership,
 * loading display data with the promo code taken from arguments. The screen starts with Alipay and
 * recurring checked, and analytics are recorded for the page view, the recurring agreement toggle
 * and a successful upgrade. A paid result shows a success dialog whose button finishes the
 * activity. A recurring WeChat selection switches to the app-sign pay type.
 */
package com.evernote.paymentNew.PayTab.userBusiness

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.membership.MembershipManager
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.common.PaymentCommonUtils
import com.obnevio.lightnote.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.model.MembershipType
import com.obnevio.wallet.peanuts.model.PeanutsPaymentInfo
import pay.PayType

class ResPackPaymentFragment : CommonPaymentFragment() {

    override fun getPaymentInfoClass(): Class<out BasePaymentInfo> {
        return PeanutsPaymentInfo::class.java
    }

    override fun getTabCount(): Int {
        return R.drawable.res_pack_payment_price_selection_selector
    }

    /**
     * Only the recurring checkbox produces events; other buttons are ignored.
     */
    override fun handleCheckedChange(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == recurringCheckBox) {
            if (isChecked) {
                AnalyticsTracker.trackEvent("payment", "agree_autorenew_agreement", "android", null)
            } else {
                AnalyticsTracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null)
            }
        }
    }

    /**
     * Passes this fragment as the last argument, along with the account token and the membership
     * type by name.
     */
    override fun onPaymentChanged() {
        PaymentCommonUtils.loadDisplayData(account.authToken, account, getPromoCode(), MembershipType.MATERIAL_VIP.name, this)
    }

    override fun updateMembershipType() {
        MembershipManager.getInstance()
        val type = MembershipType.MATERIAL_VIP
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.trackEvent("upgrade_peanuts", "saw_tierselection_peanuts", "", null)
    }

    /**
     * Reached from onPaid after the state becomes 3; the dialog's callback finishes the activity.
     */
    override fun onUpgradeSuccess() {
        AnalyticsTracker.trackEvent("upgrade_peanuts", "upgrade_success_peanuts", "", null)
        val title = getString(R.string.peanuts_upgrade_dialog_success_title)
        val desc = getString(R.string.peanuts_upgrade_dialog_success_desc)
        val backString = getString(R.string.back)
        val resultInfo = PayStatusDialogInfo.Builder().apply {
            setBackgroundColor(getCurrentTab())
            setCloseBtnResId(R.drawable.ic_pay_result_close_white)
            setLogoResID(R.drawable.ic_peanuts_upgrade_success)
            setTitle(title)
            setTitleColor(Color.parseColor("#FFFFFF"))
            setDesc(desc)
            setDescColor(Color.parseColor("#FFFFFF"))
            setBottomBtnColor(Color.parseColor("#FFFFFF"))
            setBottomBtnText(backString)
            setBottomBtnTextColor(getCurrentTab())
        }.build()

        val callback = {
            finishActivity()
        }
        CommonPayResultDialog.showSuccess(childFragmentManager, resultInfo, callback)
    }

    /**
     * Used as the success dialog background and as its button text color, against a white title,
     * description and button.
     */
    override fun getCurrentTab(): Int {
        return Color.parseColor("#FF4E28")
    }

    /**
     * Runs after the base init, and with Alipay and recurring preselected, getPayType returns the
     * base type until WeChat is chosen.
     */
    override fun init() {
        super.init()
        balanceButton.visibility = View.VISIBLE
        wechatButton.visibility = View.VISIBLE
        alipayButton.isChecked = true
        recurringCheckBox.isChecked = true
    }

    /**
     * For example, recurring checked with WeChat selected gives the WX app-sign type, while
     * recurring unchecked or Alipay selected falls back to the base type.
     */
    override fun getPayType(): Int {
        if (recurringCheckBox.isChecked && wechatButton.isChecked) {
            return PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN.payType()
        }
        return super.getPayType()
    }
}
