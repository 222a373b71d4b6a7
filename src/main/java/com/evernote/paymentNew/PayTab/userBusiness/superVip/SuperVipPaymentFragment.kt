/*
 * Runs the premium-tier payment screen, and the fragment is also its own PaymentListener.
 * startPayment opens a progress dialog and sends the selected SKU to one of four PaymentManager
 * calls: WeChat or Alipay, each recurring or one-off. The listener callbacks then close that
 * dialog and show a success dialog, a toast or onOrderFailed. retryCount2 is reset by startPayment
 * and limits how many pending notifications onPending acts on. onPaymentChanged loads display data
 * with its own JSON POST, whose "result" field is parsed into SuperVipPaymentInfoWrapper and
 * passed to onDisplayDataLoaded.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.payment.CheckoutInfo
import com.evernote.payment.PaymentListener
import com.evernote.payment.PaymentManager
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.request.LoadAndroidDisplayDataForSuperVipRequest
import com.evernote.paymentNew.PayTab.userBusiness.superVip.model.SuperVipPaymentInfoWrapper
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.lightnote.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import app.http.callback.ResponseCallback
import app.network.timeout.ErrorLogger
import org.json.JSONException
import org.json.JSONObject
import app.gate.UserAgentInterceptor

class SuperVipPaymentFragment : CommonPaymentFragment(), PaymentListener {
    override fun getPaymentInfoClass(): Class<out BasePaymentInfo> {
        return SuperVipPaymentInfoWrapper::class.java
    }

    override fun getTabCount(): Int {
        return R.drawable.super_vip_payment_price_selection_selector
    }

    override fun getCurrentTab(): Int {
        return Color.parseColor("#371A0C")
    }

    /**
     * Returns a color int, which onUpgradeSuccess uses for the bottom button text.
     */
    override fun getPageLimit(): Int {
        return Color.parseColor("#F9D8A7")
    }

    /**
     * One fixed id is used to show the progress dialog in startPayment and to remove it in
     * onPaymentSuccess, onPaymentError and onCancel2.
     */
    override fun getDialogId(): Int {
        return 7052
    }

    /**
     * Nothing happens until display data has set paymentInfo.
     */
    override fun startPayment() {
        if (paymentInfo == null) {
            return
        }
        // Resets the pending counter, so each new attempt gets its own budget of order queries.
        retryCount2 = 0
        AnalyticsTracker.track(
            "TSD",
            "click_pay_master",
            "android",
            null
        )
        betterShowDialog(dialogId)
        // The SKU code depends on both the yearly selection and the recurring flag, so each of the
        // four combinations can resolve to a different code.
        val selectedSkuCode = paymentInfo.skuCode(
            isYearlySelected,
            isRecurringChecked
        )
        // This is an identity check on the enum constant; any payment way other than WX_PAY takes
        // the Alipay branches.
        if (paymentWay === PaymentWay.WX_PAY) {
            if (isRecurringChecked) {
                // Only recurring WeChat looks up the price, and its boolean argument is true only
                // when the price is exactly 0, while the other three routes always pass true.
                val price = paymentInfo.realPriceByPaymentWay(
                    isYearlySelected,
                    isRecurringChecked,
                    paymentWay
                )
                PaymentManager.getInstance(account.accountInfo)
                    .payWechatOrderRecurring(
                        mActivity, selectedSkuCode,
                        "", price == 0, this
                    )
            } else {
                PaymentManager.getInstance(account.accountInfo).payWechatOrder(
                    mActivity,
                    selectedSkuCode, "", true, this
                )
            }
        } else {
            if (isRecurringChecked) { // 支付宝订阅
                PaymentManager.getInstance(account.accountInfo)
                    .payByAlipaySign(
                        mActivity,
                        selectedSkuCode, "", true, this
                    )
            } else { // 支付宝 非订阅
                PaymentManager.getInstance(account.accountInfo)
                    .payByAlipay(
                        mActivity,
                        selectedSkuCode, "", true, this
                    )
            }
        }
    }

    /**
     * Runs after the base setup, then reveals svip_desc and preselects Alipay and recurring.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.svip_desc).visibility = View.VISIBLE
        alipayButton.isChecked = true
        recurringCheckBox.isChecked = true
    }

    /**
     * Counts pending callbacks since the last startPayment; onPending stops acting once the count
     * passes 20.
     */
    private var retryCount2 = 0

    /**
     * The progress dialog is removed before the success dialog shows. The tracked label depends on
     * the bound mobile number, and TextUtils.isEmpty treats null and empty as having none.
     */
    override fun onPaymentSuccess(info: CheckoutInfo) {
        betterRemoveDialog(dialogId)
        onUpgradeSuccess()
        AnalyticsTracker.track(
                "upgrade_master", "show_success_purchase_page",
                if (TextUtils.isEmpty(account.accountInfo.userBoundMobile)) "without_phone_number" else "with_phone_number", null)
    }

    /**
     * The count is checked before it is incremented, so callbacks arriving at counts 0 through 20
     * pass, which is 21 per attempt. The count rises for every payment way, but an order query is
     * sent only for recurring WeChat, and the progress dialog stays open.
     */
    override fun onPending() {
        if (retryCount2 > 20) {
            return
        }
        retryCount2++
        if (paymentWay === PaymentWay.WX_PAY && isRecurringChecked) {
            PaymentManager.getInstance(account.accountInfo).queryOrderFour()
        }
    }

    /**
     * Kotlin's equals on a nullable String is null-safe, so a null code falls through to the
     * generic failure toast. Codes 1006 and 1007 both run onOrderFailed on the UI thread, and only
     * while the fragment still has a host activity.
     */
    override fun onPaymentError(code: String?, msg: String?) {
        betterRemoveDialog(dialogId)
        if (code.equals("1001")) {
            ToastUtils.showToastWithGravity(R.string.yx_payment_wechat_not_installed,
                    Toast.LENGTH_LONG, 0)
            AnalyticsTracker.track("payment", "pay_fail_wechatNotExist", "android", null)
        } else if (code.equals("1005")) {
            ToastUtils.showToast(R.string.yx_payment_alipay_not_installed)
        } else if (code.equals("6001")) {
            ToastUtils.showToastWithGravity(R.string.yx_payment_cancelled,
                    Toast.LENGTH_LONG, 0)
        } else if (code.equals("1006")) {
            val activity = hostActivity
            if (activity != null) {
                hostActivity
                    .runOnUiThread { onOrderFailed() }
            }
        } else if (code.equals("1007")) {
            val activity = hostActivity
            if (activity != null) {
                hostActivity
                    .runOnUiThread { onOrderFailed() }
            }
        } else {
            ToastUtils.showToastWithGravity(R.string.yx_payment_failed,
                    Toast.LENGTH_LONG, 0)
        }
    }

    /**
     * Closes the progress dialog and shows the same cancel toast as error code 6001.
     */
    override fun onCancel2() {
        betterRemoveDialog(dialogId)
        ToastUtils.showToastWithGravity(R.string.yx_payment_cancelled,
                Toast.LENGTH_LONG, 0)
    }

    /**
     * The base click handling runs first; a click on the yearly SKU is also tracked.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.sku_by_year) {
            AnalyticsTracker.track(
                "cashier",
                "click_pay_master_annually",
                "android",
                null
            )
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.track(
            "cashier",
            "show_checkout_master",
            "android",
            null
        )
    }

    /**
     * Uses a background drawable rather than a flat color. The title and button background take
     * getCurrentTab's color, and the button text takes getPageLimit's color. Closing the dialog
     * finishes the host activity.
     */
    override fun onUpgradeSuccess() {
        val infoBuilder = PayStatusDialogInfo.Builder()
            .setBackground(R.drawable.bg_super_pay_success)
            .setCloseBtnResId(R.drawable.ic_pay_result_close_black)
            .setLogoResID(R.drawable.ic_super_pay_success)
            .setTitle(getString(R.string.super_vip_upgrade_success_title))
            .setTitleColor(currentTab)
            .setDesc(getString(R.string.super_vip_upgrade_success_desc))
            .setDescColor(Color.parseColor("#A36B33"))
            .setBottomBtnColor(currentTab)
            .setBottomBtnText(getString(R.string.back))
            .setBottomBtnTextColor(pageLimit)
            .build()
        val fragmentManager = childFragmentManager
        val onClose = {
            finishActivity()
        }
        CommonPayResultDialog.showSuccess(fragmentManager, infoBuilder, onClose)
    }

    override  fun onPaymentChanged() {
        // Builds the request directly instead of using the shared loader, with the auth token,
        // offer code, promo code and version 5.
        val body = LoadAndroidDisplayDataForSuperVipRequest()
        body.auth = account.authToken
        body.offer = getOfferCode()
        body.superPromoCode = getPromoCode()
        body.version = 5
        val request = ErrorLogger.getInstance().post()
        // The Gson-serialized body is sent as a raw string, with the User-Agent header set
        // explicitly.
        request.setRawBody(true)
        request.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent())
        request.setStringBody(Gson().toJson(
            body,
            LoadAndroidDisplayDataForSuperVipRequest::class.java
        ))
        // The endpoint is the account's service URL plus a fixed path, so requests go to the
        // service the account belongs to.
        request.setUrl(
            account.accountInfo.serviceUrl + "/third/payment/LoadAndroidDisplayData/super")
        request.enqueue(object : ResponseCallback() {
            // Logs the status code and message, then reports the failure through
            // onDisplayDataFailed.
            override fun onFailure(statusCode: Int, errorMessage: String?) {
                val logger = EvernoteFragment.LOG
                val builder = StringBuilder()
                app.text.TrackingTextHelper.appendFour(
                    builder, "TAG_PAYMENT",
                    " loadDisplayData failed！statusCode =======", statusCode, "   error =======  "
                )
                androidx.appcompat.view.a_2.appendAndLogDebug(builder, errorMessage, logger, null)
                onDisplayDataFailed(statusCode, errorMessage)
            }

            override fun onSuccess(statusCode: Int, response: String) {
                try {
                    val jsonObject = JSONObject(response)
                    // optString returns an empty string when "result" is missing, and Gson then
                    // returns null. A null wrapper calls neither onDisplayDataLoaded nor
                    // onDisplayDataFailed.
                    val responseJson = jsonObject.optString("result")
                    EvernoteFragment.LOG.logInfo(
                        "TAG_PAYMENT RES_PACK loadDisplayData success : "
                                + responseJson, null
                    )
                    val paymentInfoWrapper = Gson()
                        .fromJson(
                            responseJson, SuperVipPaymentInfoWrapper::class.java
                        )
                    if (paymentInfoWrapper != null) {
                        onDisplayDataLoaded(paymentInfoWrapper)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    onDisplayDataFailed(statusCode, e.message)
                }
            }
        })
    }
}
