/*
 * Stops the hourly timer and refreshes the widget UI before resetting the saved update time to
 * zero, the opposite order from the turn-off path.
 */
package com.obnevio.lightnote.appwidget

import android.content.Intent
import com.obnevio.lightnote.util.MemoPrefs
import app.util.AppUtils

/**
 * 用户已经清除登录信息后，
 *  1、停止定时器，并更新回顾组件 UI
 *  2、重置 UI 更新时间
 */
suspend fun MemoAppWidgetService.userLogOut(intent: Intent) {
    AppUtils.logInfo("MemoAppWidgetService_: onUserLogOut")
    HourlyTimer.stopTiming()
    updateUiIfNeed(intent, true)
    MemoPrefs.setAppWidgetUiUpdateTime(0L)
}
