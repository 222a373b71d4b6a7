/*
 * Handles the hourly alarm. With a logged-in account it asks MemoAppWidgetService for the next
 * timer; otherwise stopTiming unregisters this receiver and cancels the alarm.
 */
package com.obnevio.lightnote.appwidget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.util.Global
import app.util.AppUtils

/**
 * 小时闹钟定时接收器
 */
internal class TimerReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        AppUtils.logInfo("MemoAppWidgetService_: onReceive")
        if (Global.accountManager().isLoggedIn()) {
            MemoAppWidgetService.enqueueWork(Intent("start_the_next_timer"))
        } else {
            HourlyTimer.stopTiming()
        }
    }
}
