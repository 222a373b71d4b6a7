/*
 * Runs the AI pack payment screen on top of CommonPaymentFragment, which this class fills in with
 * a model class, a color and a drawable through its getters. On view creation it preselects Alipay
 * and recurring. getPayType swaps in a WeChat signing pay type for recurring WeChat payments.
 * onPaymentChanged reloads display data for the AI_VIP membership name, and onUpgradeSuccess
 * tracks the upgrade and then shows a result dialog colored with getCurrentTab's value.
 */
package com.evernote.paymentNew.PayTab.userBusiness.aiPack

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.common.PaymentCommonUtils
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.model.WalnutAiPaymentInfo
import com.obnevio.lightnote.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.model.MembershipType
import app.membership.MembershipManager
import pay.PayType

class AiPaymentFragment : CommonPaymentFragment() {

    override fun getPaymentInfoClass(): Class<out BasePaymentInfo> {
        return WalnutAiPaymentInfo::class.java
    }

    /**
     * Both checks must hold: recurring with WeChat uses the app-sign pay type, while every other
     * combination, including recurring Alipay, uses the base class's choice.
     */
    override fun getPayType(): Int {
        if (recurringCheckBox.isChecked
            && wechatButton.isChecked
        ) {
            return PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN.payType()
        }
        return super.getPayType()
    }
    /**
     * Returns a parsed color int; onUpgradeSuccess reads it back through currentTab for the dialog
     * background and the button text.
     */
    override fun getCurrentTab(): Int {
        return Color.parseColor("#6382FF")
    }

    override fun getTabCount(): Int {
        return R.drawable.ai_pack_payment_price_selection_selector
    }

    /**
     * Runs on every resume, not only the first display, so coming back to this screen logs another
     * view event.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.track("upgrade_walnuts", "saw_tierselection_walnuts", "", null)
    }

    /**
     * The defaults are set after the base setup has run, so they replace any initial checked state
     * it applied.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        alipayButton.isChecked = true
        recurringCheckBox.isChecked = true
    }

    override fun updateMembershipType() {
        // Only obtains the manager; no membership type is applied here.
        MembershipManager.getInstance()
    }

    override fun onUpgradeSuccess() {
        AnalyticsTracker.track("upgrade_walnuts", "upgrade_success_walnuts", "", null)
        // The background and button text use getCurrentTab's color, and the title, description and
        // button background are white.
        val infoBuilder = PayStatusDialogInfo.Builder()
            .setBackgroundColor(currentTab)
            .setCloseBtnResId(R.drawable.ic_pay_result_close_white)
            .setLogoResID(R.drawable.ic_ai_pay_success)
            .setTitle(getString(R.string.ai_pack_upgrade_success_title))
            .setTitleColor(Color.parseColor("#FFFFFF"))
            .setDesc(getString(R.string.ai_pack_upgrade_success_desc))
            .setDescColor(Color.parseColor("#FFFFFF"))
            .setBottomBtnColor(Color.parseColor("#FFFFFF"))
            .setBottomBtnText(getString(R.string.back))
            .setBottomBtnTextColor(currentTab)
        val info = infoBuilder.build()
        val fragmentManager = childFragmentManager
        val onClose = {
            finishActivity()
        }
        // Closing the result dialog runs onClose, which finishes the host activity. The dialog is
        // added allowing state loss, as the success callback can arrive after state is saved.
        CommonPayResultDialog.showSuccess(fragmentManager, info, onClose)
    }

    override fun onPaymentChanged() {
        // Passes the account token, promo code and AI_VIP name, and passes this fragment to
        // receive the loaded data.
        PaymentCommonUtils.loadDisplayData(getAccount().authToken, getAccount(), getPromoCode(), MembershipType.AI_VIP.name, this)
    }
}
