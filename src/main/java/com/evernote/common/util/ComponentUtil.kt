package com.evernote.common.util

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/** Turns parts of the app on while they are in use and off otherwise. */
object ComponentUtil {
    enum class AppComponent(val className: String) {
        /** The service behind the app's widgets: needed while a widget is placed. */
        EVERNOTE_WIDGET("com.evernote.widget.EvernoteWidgetListService")
    }

    @JvmStatic
    fun updateComponentState(context: Context, component: AppComponent) {
        val widgets = AppWidgetManager.getInstance(context)
        val inUse = widgets.getInstalledProvidersForPackage(context.packageName, null)
            .any { widgets.getAppWidgetIds(it.provider).isNotEmpty() }
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, component.className),
            if (inUse) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
