/*
 * Drives the review widget by passing system lifecycle events to MemoAppWidgetService as actions:
 * add with a forced UI update, remove, and UI update with the widget ids. The first onUpdate after
 * the first widget is added is skipped, because the add work already asks for a forced update.
 */
package com.obnevio.lightnote.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import app.util.AppUtils

/**
 * 回顾笔记小组件
 */
class MemoReviewAppWidgetProvider : AppWidgetProvider() {
    /**
     * Lives in the companion because the system builds a new provider instance for each broadcast,
     * so the flag has to outlive onEnabled to reach the following onUpdate.
     */
    companion object {
        /**
         * 小组件是否第一次显示到桌面上
         */
        private var firstAddWidget = false
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        AppUtils.logInfo("MemoReviewAppWidget_ onDisabled")
        MemoAppWidgetService.enqueueWork(Intent("system_notify_remove_widget"))
        firstAddWidget = false
    }

    override fun onEnabled(context: Context?) {
        AppUtils.logInfo("MemoReviewAppWidget_ onEnabled")
        firstAddWidget = true
        super.onEnabled(context)
        MemoAppWidgetService.enqueueWork(Intent("system_notify_add_widget").apply {
            putExtra("key_force_update_ui", true)
        })
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        AppUtils.logInfo("MemoReviewAppWidget_ onReceive  ${intent?.action}")
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // 只有刚添加的 widget，进入 onUpdate 时候，忽略刷新
        if (firstAddWidget) {
            AppUtils.logInfo("MemoReviewAppWidget_ mFirstAddWidget=true")
            firstAddWidget = false
        } else {
            AppUtils.logInfo("MemoReviewAppWidget_ enqueueUpdateUI")
            MemoAppWidgetService.enqueueWork(Intent("system_notify_update_ui").apply {
                putExtra("appWidgetIds", appWidgetIds)
            })
        }
    }
}
