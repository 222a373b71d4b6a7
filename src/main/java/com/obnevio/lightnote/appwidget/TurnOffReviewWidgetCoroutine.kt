/*
 * Clears the saved UI update time, stops the hourly timer, then refreshes the widget UI.
 */
package com.obnevio.lightnote.appwidget

import android.content.Intent
import com.obnevio.lightnote.util.MemoPrefs

/**
 * 回顾笔记组件未解锁时，需要清除 UI 更新定时器，并更新UI
 */
suspend fun MemoAppWidgetService.turnOffReviewWidget(intent: Intent) {
    MemoPrefs.setAppWidgetUiUpdateTime(0L)
    HourlyTimer.stopTiming()
    updateUiIfNeed(intent, true)
}
