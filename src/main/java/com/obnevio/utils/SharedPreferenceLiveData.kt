/*
 * Watches the preference only while observed. onActive sets the current value directly and
 * registers the listener, and onInactive unregisters it.
 */
package com.obnevio.utils

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * A [LiveData] that wraps a [SharedPreferences].
 */
abstract class SharedPreferenceLiveData<T>(
    val prefs: SharedPreferences,
    val key: String,
    val defaultValue: T
) : LiveData<T>() {
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) {
            // Changes to other keys are ignored. postValue queues the new value for delivery on
            // the main thread.
            postValue(readValue(changedKey, defaultValue))
        }
    }

    abstract fun readValue(key: String,defaultValue: T): T

    override fun onActive() {
        super.onActive()
        value = readValue(key,defaultValue)
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }
}
