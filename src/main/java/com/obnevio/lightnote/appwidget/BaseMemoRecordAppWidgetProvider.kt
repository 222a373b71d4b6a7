/*
 * Gives each record widget a tap target that opens MemoMainActivity and asks it to start a new
 * memo. Subclasses only choose the layout and the tapped view. onUpdate builds the views and
 * pushes them for every widget id the system passes.
 */
package com.obnevio.lightnote.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.obnevio.lightnote.ui.MemoMainActivity

abstract class BaseMemoRecordAppWidgetProvider : AppWidgetProvider() {
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
    }

    /**
     * The intent is the same for every id, so with request code 0 and FLAG_UPDATE_CURRENT all
     * instances share one PendingIntent. An empty id array updates nothing.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val size = appWidgetIds.size
        for (i in 0 until size) {
            val intent = Intent(context, MemoMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("start_create_memo_extra", true)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val remoteViews = RemoteViews(context.packageName, getLayoutId())
            remoteViews.setOnClickPendingIntent(getClickTargetId(), pendingIntent)
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews)
        }
    }

    // 小组件布局
    abstract fun getLayoutId(): Int

    // 点击后打开记录页面的 View id
    abstract fun getClickTargetId(): Int
}
