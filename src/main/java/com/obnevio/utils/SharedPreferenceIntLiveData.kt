/*
 * Integer variant of the preference-backed LiveData, which reads its key with getInt and the given
 * default.
 */
package com.obnevio.utils

import android.content.SharedPreferences

class SharedPreferenceIntLiveData(sharedPrefs: SharedPreferences, key: String, defValue: Int):
        SharedPreferenceLiveData<Int>(sharedPrefs, key, defValue) {

    override fun readValue(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

}
