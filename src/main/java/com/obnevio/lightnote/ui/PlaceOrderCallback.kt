/*
 * Turns a created order into a payment call chosen by its payType: app Alipay, WeChat, Alipay QR
 * code for the recurring and signing types, or balance payment by the order guid. A missing order
 * or payInfo, an unknown type or any exception ends in onOrderFailed. That method removes the
 * dialog with id 7052 and then shows the payment failure dialog.
 */
package com.obnevio.lightnote.ui

import com.obnevio.utils.fromJson
import com.obnevio.wallet.PaymentService
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.PayInfo
import app.device.LogcatLogger
import org.json.JSONObject
import pay.PayType
import android.util.Log

class PlaceOrderCallback(
    private val activity: LightPaymentActivity,
    private val orderGuid: String
) : PaymentService.ThirdPartyOrderCallback {

    override fun onOrderCreated(orderWithPayInfo: OrderWithPayInfo?) {
        if (orderWithPayInfo == null) {
            onOrderFailed()
            return
        }
        // runCatching is inline, so the returns inside the branches leave onOrderCreated directly;
        // parse errors such as malformed JSON in payInfo are caught by onFailure below.
        kotlin.runCatching {
            when (orderWithPayInfo!!.order?.payType) {
                PayType.ALIPAY_APP -> {
                    if (orderWithPayInfo.payInfo == null) {
                        onOrderFailed()
                        return
                    }
                    PaymentService.getInstance().payWithAlipay(
                            activity, JSONObject(orderWithPayInfo.payInfo)
                    )
                }
                PayType.WXPAY_APP -> {
                    // A null result from fromJson fails the order and returns before WeChat is
                    // called.
                    val payInfo = fromJson<PayInfo>(orderWithPayInfo.payInfo, PayInfo::class.java) ?: kotlin.run {
                        onOrderFailed()
                        return
                    }
                    PaymentService.getInstance().payWithWeChat(
                            activity, payInfo
                    )
                }
                PayType.ALIPAY_APP_RECURRING,
                PayType.FREE_WITH_ALIPAY_SIGN,
                PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN -> {
                    // A payInfo that JSONObject cannot parse throws here and is handled by
                    // onFailure, which reports the order as failed.
                    val jsonObject = JSONObject(orderWithPayInfo.payInfo)
                    PaymentService.getInstance().payWithAlipayQrCode(
                            activity, jsonObject
                    )
                }
                PayType.BALANCE_NON_ITUNES -> {
                    // Balance payment uses no payInfo, only the guid given at construction.
                    PaymentService.getInstance().payByBalance(orderGuid)
                }
                else -> {
                    onOrderFailed()
                }
            }
        }.onFailure {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, null, "placeThirdPartyOrder error:${it}")
            }

            onOrderFailed()
        }
    }

    override fun onOrderFailed() {
        activity.betterRemoveDialog(7052)
        activity.showPayFailureDialog()
    }

}
