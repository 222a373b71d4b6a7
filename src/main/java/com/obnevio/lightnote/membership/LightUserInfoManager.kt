/*
 * Fetches the signed-in user's membership from the server and stores it in the current account's
 * info. fetch returns at once when no one is signed in; otherwise it launches
 * fetchAccountInfoSuspend on the IO dispatcher, which calls getMembership and passes a successful
 * payload to handleUserInfo. handleUserInfo compares the stored memo level with the new one first,
 * asks the widget service to refresh on a change, then writes the fields. Unsuccessful responses
 * and thrown errors are only logged.
 */
package com.obnevio.lightnote.membership

import android.content.Intent
import com.evernote.util.Global
import com.obnevio.lightnote.appwidget.MemoAppWidgetService
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.repository.UserMemoApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.device.LogcatLogger
import android.util.Log

object LightUserInfoManager {

    /**
     * A null payload is ignored and leaves the account info unchanged.
     */
    private fun handleUserInfo(info: LightUserInfo?) {

        info?.let {
            if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                LogcatLogger.log(Log.DEBUG, null, null, "LightUserInfoManager handleUserInfo $it")
            }

            val accountInfo = Global.accountManager().account.info()

            // This check must run before setMemoLevel below, or the old level would already be
            // overwritten and no change would ever be seen.
            if (it.level != accountInfo.memoLevel) {//会员等级变化时通知小组件刷新
                MemoAppWidgetService.enqueueWork(Intent("user_update_config"))
            }

            accountInfo.apply {
                setMemoLevel(info.level)
                setPresentSource(info.presentSource)
                setPurchaseType(info.purchaseType)
                setNpd(info.npd)
                setPaymentMode(info.paymentMode)
                setAutoRenew(it.autorenewStatus == AutorenewStatus.RECURRING.value) //是否是周期购买
                //云笔记套餐容量
                setSpaceTotal(info.spaceTotal)
                setSpaceUsed(info.spaceUsed)
            }
            if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                LogcatLogger.log(Log.DEBUG, null, null, "LightUserInfoManager info saved ")
            }
        }
    }

    /**
     * 获取会员信息，存入账户信息
     *
     */
    fun fetch() {
        val account = Global.accountManager().account
        if (!account.isSignedIn) return
        // The launch is not tied to any caller's lifecycle, and fetch returns before the info is
        // saved.
        GlobalScope.launch(Dispatchers.IO) {
            fetchAccountInfoSuspend()
        }
    }

    /**
     * Catches every Throwable, so a failed request only produces a log entry and the account info
     * keeps its old values.
     */
    internal suspend fun fetchAccountInfoSuspend() {
        try {
            ServiceFactory.getService(UserMemoApi::class.java).getMembership().run {
                if (isSuccess()) {
                    handleUserInfo(data as LightUserInfo?)
                } else {
                    if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                        LogcatLogger.log(Log.ERROR, null, null, "LightUserInfoManager .fetch error $message")
                    }
                }
            }
        } catch (error: Throwable) {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, error, "LightUserInfoManager .fetch error")
            }
        }
    }
}
