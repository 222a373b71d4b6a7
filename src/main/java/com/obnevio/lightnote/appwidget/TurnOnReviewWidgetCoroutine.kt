/*
 * Runs pullDataIfNeed, refreshWidgets and updateUi in that order, each finishing before the next
 * starts.
 */
package com.obnevio.lightnote.appwidget

import android.content.Intent

/**
 * 回顾笔记组件解锁时，需要更新UI
 */
suspend fun MemoAppWidgetService.turnOnReviewWidget(intent: Intent) {
    pullDataIfNeed(false)
    refreshWidgets()
    updateUi(intent, false)
}
