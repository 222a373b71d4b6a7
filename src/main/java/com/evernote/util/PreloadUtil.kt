package com.evernote.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.evernote.AppPrefs

/** Whether the app came preinstalled with the system image; unknown until [init] ran. */
object PreloadUtil {
    private var preloaded: Boolean? = null

    @JvmStatic
    fun init(context: Context?) {
        if (preloaded == null && context != null) {
            preloaded = context.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
        }
    }

    @JvmStatic
    fun isPreloaded(defaultValue: Boolean): Boolean = preloaded ?: defaultValue
}

/** Records at start whether the app is a preinstalled one, in [AppPrefs.PRELOAD_FLAG]. */
object PreloadHelper {
    @JvmStatic
    fun getInstance(): PreloadHelper = this

    fun init(context: Context) {
        PreloadUtil.init(context)
        AppPrefs.PRELOAD_FLAG.set(PreloadUtil.isPreloaded(false))
    }
}
