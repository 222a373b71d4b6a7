package com.evernote.preferences

import android.content.SharedPreferences
import com.evernote.AppPreferences

/**
 * The app's preference files, as the locator hands them out: the test switches have a file of
 * their own.
 */
open class PreferenceHelper {
    open fun test(): SharedPreferences = AppPreferences.testPreferences()
}
