/*
 * Chooses the app's night mode from preferences and reports the choice to analytics. Before
 * Android 10 only the manual dark-theme preference counts. From Android 10 on, the follow-system
 * preference takes precedence when it is set. applyDefaultNightMode sets the AppCompat default
 * mode and then sends an event, while currentThemeName and isDarkMode read the same preferences to
 * name the active theme as dark or light.
 */
@file:JvmName("DarkModeKt")
package com.obnevio.utils

import android.app.UiModeManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.tracker.AnalyticsTracker
import com.obnevio.privacy.PrivacyManager
import app.context.isNightModeEnabled

const val THEME_DARK = "dark"
const val THEME_LIGHT = "light"

fun applyDefaultNightMode() {
    // runCatching swallows any failure in setting the mode or tracking, so callers never see an
    // exception.
    runCatching {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            applyManualNightMode()
        } else {
            if (AppPrefs.useFollowSystem.value) {
                // 跟随系统
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
                // 夜间开启或者关闭
                applyManualNightMode()
            }
        }

        // Runs after the mode is applied in every branch, but sends nothing until privacy consent
        // is given.
        trackUiModeFollowSystem()
    }
}

private fun applyManualNightMode() {
    if (AppPrefs.useDarkTheme.value) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    } else {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}

// Return the current theme name
fun currentThemeName(): String {
    // Follows the same branches as applyDefaultNightMode. When following the system, the answer
    // comes from the context's current night mode, not useDarkTheme: for example, useDarkTheme
    // true with a light system gives light.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        currentManualTheme()
    } else {
        if (AppPrefs.useFollowSystem.value) {
            if (Evernote.getEvernoteApplicationContext().isNightModeEnabled())  THEME_DARK else THEME_LIGHT
        } else {
            currentManualTheme()
        }
    }
}

private fun currentManualTheme(): String {
    return if (AppPrefs.useDarkTheme.value)  THEME_DARK else THEME_LIGHT
}

fun isDarkMode(): Boolean = currentThemeName() == THEME_DARK

// 是否开启了跟随系统
private fun trackUiModeFollowSystem() {
    // Sends the follow-system event only on Android 10 or later with that preference on. Every
    // other case sends the manual event.
    if (!PrivacyManager.isPrivacyAgreed()) return
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        trackUiModeManual()
    }else {
        if (AppPrefs.useFollowSystem.value) {
            val resultMap: HashMap<String, String> = HashMap()
            val uiModeManager: UiModeManager? = Evernote.getEvernoteApplicationContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            // A missing UiModeManager counts as normal mode.
            if (uiModeManager != null && uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES) {
                resultMap["ui_mode"] = "dark_system_mode"
            } else {
                resultMap["ui_mode"] = "normal_system_mode"
            }
            resultMap["android_system_version"] =
                StringBuilder().append("Android ").append(android.os.Build.VERSION.RELEASE)
                    .toString()
            AnalyticsTracker.trackEvent(
                "android_darkmode",
                "app_darkmode",
                "app_follow_system_on",
                null, resultMap
            )
        } else {
            trackUiModeManual()
        }
    }
}

/**
 * Reports the manual choice together with the system night mode, so a pair such as
 * dark_manully_mode with normal_system_mode can be seen.
 */
private fun trackUiModeManual() {
    val resultMap: HashMap<String, String> = HashMap()
    if (AppPrefs.useDarkTheme.value) {
        resultMap["ui_mode"] = "dark_manully_mode"
    } else {
        resultMap["ui_mode"] = "normal_manully_mode"
    }

    val uiModeManager: UiModeManager? = Evernote.getEvernoteApplicationContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    if (uiModeManager != null && uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES) {
        resultMap["android_system_ui_mode"] = "dark_system_mode"
    } else {
        resultMap["android_system_ui_mode"] = "normal_system_mode"
    }

    resultMap["android_system_version"] =
        StringBuilder().append("Android ").append(Build.VERSION.RELEASE).toString()

    AnalyticsTracker.trackEvent(
        "android_darkmode",
        "app_darkmode",
        "app_follow_system_off",
        null, resultMap
    )
}

/** Dark mode on a device set to English, where the app keeps its grey accents instead of green. */
fun isEnglishDark(): Boolean = isDarkMode() && java.util.Locale.getDefault().language == "en"
