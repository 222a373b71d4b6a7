/*
 * Switches an activity's status bar to dark icons by trying a MIUI window flag, then a Flyme
 * layout flag, then the standard light-status-bar flag. Both vendor attempts use reflection and
 * swallow every exception, so where those hidden members are absent they do nothing and the
 * standard step still runs.
 */
package com.obnevio.lightnote.util

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtils {
    
    /**
     * 设置状态栏深色模式（适配 MIUI、Flyme、原生 Android 6.0+）
     */
    @JvmStatic
    @TargetApi(Build.VERSION_CODES.M)
    fun setDarkStatusBar(activity: Activity) {
        val clazz = activity.window.javaClass

        try {
            // MIUI 方式
            val layoutParamsClass = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            // Reads a static field, so the argument to getInt is ignored; the flag is then passed
            // as both arguments of setExtraFlags.
            val darkModeFlag = field.getInt(layoutParamsClass)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag)
        } catch (ignore: Exception) { }

        try {
            // Flyme 方式
            val layoutParams = activity.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(layoutParams)
            // The OR keeps flags already set and only adds the dark-icon bit.
            value = value or bit
            meizuFlags.setInt(layoutParams, value)
            activity.window.attributes = layoutParams
        } catch (ignore: Exception) { }

        // 通用方式（Android 6.0+）
        val decorView = activity.window.decorView
        val flags = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // Assigns exactly these two flags, replacing any others on the decor view;
        // LAYOUT_FULLSCREEN lets content draw behind the status bar.
        decorView.systemUiVisibility = flags
    }

}
