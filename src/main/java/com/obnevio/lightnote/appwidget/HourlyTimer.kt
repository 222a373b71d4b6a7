/*
 * Keeps one hour-long alarm for the whole process. startTiming registers TimerReceiver at runtime
 * for the timer action and arms an exact wakeup alarm; stopTiming unregisters the receiver and
 * cancels the alarm. The timing flag turns each call into a no-op when the timer is already in the
 * requested state. Both calls build the same PendingIntent, so cancel matches the alarm that was
 * set. The alarm fires once, and the receiver decides what happens next.
 */
package com.obnevio.lightnote.appwidget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.evernote.Evernote
import app.util.AppUtils

/**
 * 通过 AlarmManager 在一小时后发送广播的定时器。
 */
object HourlyTimer {
    @Volatile
    private var timing = false

    /**
     * Holds a single instance, so unregisterReceiver gets the same object that was registered.
     */
    private val timerReceiverLazy = lazy { TimerReceiver() }

    @JvmStatic
    fun startTiming() {
        // While timing is true, nothing is registered or armed again.
        if (timing) {
            return
        } else {
            try {
                Evernote.getAppContext().registerReceiver(timerReceiverLazy.value, IntentFilter("time_interval_hour_receive_action"))
            } catch (t: Throwable) {
                // 注册失败时忽略
            }
        }
        AppUtils.logInfo("MemoAppWidgetService_: startTiming")
        val pendingIntent = createTimerIntent("time_interval_hour_receive_action")
        // 一小时后触发
        getAlarmManager()
            .setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, 3600000L + SystemClock.elapsedRealtime(), pendingIntent)
        timing = true
    }

    @JvmStatic
    fun stopTiming() {
        if (!timing) {
            return
        }
        AppUtils.logInfo("MemoAppWidgetService_: stopTiming")
        try {
            Evernote.getAppContext().unregisterReceiver(timerReceiverLazy.value)
        } catch (t: Throwable) {
            // 注销失败时忽略
        }
        val pendingIntent = createTimerIntent("time_interval_hour_receive_action")
        try {
            getAlarmManager().cancel(pendingIntent)
        } catch (t: Throwable) {
            // 取消失败时忽略
        }
        timing = false
    }

    private fun createTimerIntent(action: String): PendingIntent {
        return PendingIntent.getBroadcast(Evernote.getAppContext(),
            999, Intent(action).apply {
                addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            }, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private val alarmManagerLazy = lazy {
        Evernote.getAppContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    private fun getAlarmManager(): AlarmManager {
        return alarmManagerLazy.value
    }
}
